/*
 * Formats a byte count as a short string in B, KB or MB, dividing by powers of 1024 and rounding
 * half-up to two decimals.
 */
package com.sylarix.bff.util;

import java.math.BigDecimal;

/**
 * 主要根据文件大小返回文件大小的字符串
 */
public class FileSizeUtil {

    //根据传输过来的文件大小返回文件大小
    public static String sizeToName(int size) {
        // Negative sizes also take this branch, giving for example "-5B".
        if (size < 1024) {
            return size + "B";
        } else if (size >= 1024 && size < 1024 * 1024) {
            BigDecimal sizeBigDecimal = new BigDecimal(size);
            BigDecimal bigDecimal1024 = new BigDecimal(1024);
            // For example 1536 / 1024 gives 1.50, returned as "1.50KB".
            BigDecimal temp = sizeBigDecimal.divide(bigDecimal1024, 2, BigDecimal.ROUND_HALF_UP);
            return temp.toString() + "KB";
        } else if (size >= 1024 * 1024) {
            BigDecimal sizeBigDecimal = new BigDecimal(size);
            BigDecimal bigDecimal1048576 = new BigDecimal(1024 * 1024);
            BigDecimal temp = sizeBigDecimal.divide(bigDecimal1048576, 2, BigDecimal.ROUND_HALF_UP);
            return temp.toString() + "MB";
        } else
            return "too large";
    }
}
