/*
 * Mutable holder that bundles an application template with ids, creator details, form designs
 * keyed by string and a dashboard list; Lombok's @Data supplies the accessors.
 */
package com.sylarix.bff;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.sylarix.core.model.ApplicationTemplate;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.rescource.Dashboard;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ApplicationTemplateContext {
    /**
     * Starts as an empty HashMap, so callers can put entries without a null check.
     */
    private Map<String, FormDesign> formDesignMap = Maps.newHashMap();
    private String superId;
    private String superResourceId;
    private String applicationId;
    /**
     * Starts empty for the same reason, though a setter can still replace it with null.
     */
    private List<Dashboard> dashboardList = Lists.newArrayList();
    private String createUserId;
    private String createTime;
    private ApplicationTemplate applicationTemplate;
}
