/*
 * Builds a two-level folder path from the MD5 hex of a file name, for example rootPath "/" plus
 * "a/3f", adding the separator to rootPath when it lacks one.
 */
package com.sylarix.intellisenseform.utils.file.util;

import cn.hutool.crypto.digest.MD5;

public class FileUtils {

    public static String getMD5Path(String rootPath, String fileName, String fileSeparator) {
        String hexCode = new MD5().digestHex(fileName);
        if (!rootPath.endsWith(fileSeparator)) {
            rootPath += fileSeparator;
        }
        return rootPath + hexCode.substring(0, 1) + fileSeparator + hexCode.substring(1, 3);
    }
}
