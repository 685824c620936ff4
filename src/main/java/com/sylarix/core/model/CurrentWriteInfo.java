/*
 * Lombok data holder pairing a person's name with the operating user's username.
 */
package com.sylarix.core.model;

import lombok.Data;

@Data
public class CurrentWriteInfo {
    //姓名
    private String name;
    //操作人用户名
    private String operateUserName;
}
