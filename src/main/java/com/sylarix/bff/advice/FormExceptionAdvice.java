/*
 * Catches any FormException that escapes a controller and answers HTTP 400 Bad Request, with only
 * the exception message as the body.
 */
package com.sylarix.bff.advice;

import com.sylarix.core.exception.FormException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class FormExceptionAdvice {

    @ExceptionHandler(FormException.class)
    public ResponseEntity handleFormException(FormException formException) {
        return ResponseEntity.badRequest().body(formException.getMessage());
    }
}
