/*
 * Spring component bound to the filterlist configuration prefix; Spring fills its three string
 * lists through the setters, and callers read them back through the getters.
 */
package com.sylarix.bff.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 过滤名单配置
 */
@Component
//指定配置文件中前缀
@ConfigurationProperties(prefix = "filterlist")
public class MemoryCache {
    /**
     * Each list starts empty, so a missing property leaves an empty list rather than null.
     */
    private List<String> isfilter = new ArrayList<>(); // 是否过滤
    private List<String> nofilterlist = new ArrayList<>(); // 不过滤列表
    private List<String> authList = new ArrayList<>();

    /**
     * The stored list itself is returned, so changes made by a caller are seen by every other
     * reader.
     */
    public List<String> getAuthList() {
        return this.authList;
    }

    public void setAuthList(List<String> authList) {
        this.authList = authList;
    }

    public List<String> getIsfilter() {
        return this.isfilter;
    }

    public void setIsfilter(List<String> isfilter) {
        this.isfilter = isfilter;
    }

    public List<String> getNofilterlist() {
        return this.nofilterlist;
    }

    public void setNofilterlist(List<String> nofilterlist) {
        this.nofilterlist = nofilterlist;
    }
}
