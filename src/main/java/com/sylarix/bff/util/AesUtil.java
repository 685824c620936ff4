/*
 * Encrypts strings to hex and decrypts hex back to strings with Hutool AES, using one shared
 * static key for both directions.
 */
package com.sylarix.bff.util;

import cn.hutool.crypto.SecureUtil;

public class AesUtil {
    static byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,};

    public static String encrytStr(String data) {
        String encrytStr = SecureUtil.aes(key).encryptHex(data);
        return encrytStr;
    }

    public static String decryptStr(String date) {
        String decryptStr = SecureUtil.aes(key).decryptStr(date);
        return decryptStr;
    }
}
