/*
 * A String-to-String converter that prints only a masked marker (or null) to standard output and
 * returns its input unchanged.
 */
package com.sylarix.bff.config;

import org.springframework.core.convert.converter.Converter;

public class PasswordConverter implements Converter<String, String> {

    @Override
    public String convert(String s) {
        // 值可能是密码，不输出原文
        System.out.println("接受到的s:" + (s == null ? null : "******"));
        return s;
    }
}
