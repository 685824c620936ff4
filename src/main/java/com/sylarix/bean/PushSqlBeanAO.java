/*
 * Request parameters for a data-push call; Lombok @Data generates getters, setters, equals,
 * hashCode and toString.
 */
package com.sylarix.bean;

import lombok.Data;

import java.util.List;

/**
 * @Description: 推数接口接口请求参数类
 */

@Data
public class PushSqlBeanAO {
    private List<String> write;
    private List<String> read;
    private String formDesignId;
    private String appId;
    private String fromId;

}
