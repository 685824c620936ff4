/*
 * Lombok data holder describing a role by code, name, resource codes, an Authorized value and a
 * type; the class constants give the three type strings and matching role-name suffixes.
 */
package com.sylarix.core.model.rescource;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RlsyInfo {

    public static final String NAME_CREATE_SUFFIX = "起草角色";
    public static final String NAME_PROCESSOR_SUFFIX = "办理角色";
    public static final String NAME_VIEW_SUFFIX = "查看角色";

    public static final String TYPE_CREATE = "create";
    public static final String TYPE_PROCESSOR = "processor";
    public static final String TYPE_VIEW = "view";

    private String rlsyCode;
    private String rlsyName;
    private List<String> resourceCode;
    private Authorized authorized;
    private String type; // create - 起草 ; processor - 办理 ; view - 查看

}
