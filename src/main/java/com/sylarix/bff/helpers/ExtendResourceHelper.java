/*
 * Declares a static, parameterless helper method whose body performs no work.
 */
package com.sylarix.bff.helpers;

public class ExtendResourceHelper {
    public static void formDesignToExtendResource() {

    }
}
