/*
 * Holds two lists of strings about ancestor departments; Lombok's @Data generates the accessors.
 */
package com.sylarix.bff;

import lombok.Data;

import java.util.List;

@Data
public class AncestorDeptInfo {
    List<String> ancestorDeptStr;
    List<String> ancestorDeptNameStr;
}
