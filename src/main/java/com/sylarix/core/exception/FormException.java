/*
 * Unchecked exception that carries only a message, for form-related failures.
 */
package com.sylarix.core.exception;

public class FormException extends RuntimeException  {
    public FormException(String msg) {
        super(msg);
    }
}
