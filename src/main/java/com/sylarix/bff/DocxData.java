/*
 * Carries form values keyed by string together with a list of FlowIdea entries.
 */
package com.sylarix.bff;

import com.sylarix.core.model.FlowIdea;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class DocxData {
    private Map<String, Object> formValues;
    private List<FlowIdea> ideaList;
}
