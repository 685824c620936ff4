/*
 * Carries one page of to-do or done records as MongoDB BasicDBObject rows, with paging counts.
 */
package com.sylarix.data.vo;

import com.mongodb.BasicDBObject;

import java.util.List;

import lombok.Data;

/**
 * 待办/已办分页结果, 字段名与 Spring Data Page 的 JSON 一致
 */
@Data
public class FormDataResultVO {

    /**
     * 当前页(从0开始)
     */
    private int number;

    private int size;

    private long totalElements;

    private List<BasicDBObject> content;

    /**
     * content is not set here and stays null until setContent is called.
     */
    public FormDataResultVO(int number, int size, long totalElements) {
        this.number = number;
        this.size = size;
        this.totalElements = totalElements;
    }
}
