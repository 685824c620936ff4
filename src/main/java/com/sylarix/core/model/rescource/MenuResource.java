package com.sylarix.core.model.rescource;

import lombok.Data;

/**
 * A page under a resource position, e.g. a form's draft, to-do, done or query list.
 */
@Data
public class MenuResource {

    private String name;
    private String code;
    private String type; // draft ; todo ; done ; query
    private String url;

}
