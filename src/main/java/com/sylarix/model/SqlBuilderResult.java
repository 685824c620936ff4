package com.sylarix.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A statement with ? placeholders and the values bound to them, in order.
 */
@Data
@AllArgsConstructor
public class SqlBuilderResult {

    private String sql;
    private List<String> params;

}
