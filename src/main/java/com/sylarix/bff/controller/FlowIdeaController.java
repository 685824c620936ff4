/*
 * Returns the flow ideas stored for one form value, passing the lookup to FlowIdeaService.
 */
package com.sylarix.bff.controller;

import com.sylarix.bff.apis.FlowIdeaApis;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.data.service.FlowIdeaService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request mappings come from the FlowIdeaApis interface.
 */
@RestController
public class FlowIdeaController implements FlowIdeaApis {

    @Autowired
    private FlowIdeaService flowIdeaService;

    @Override
    public ResponseEntity<List<FlowIdea>> query(FlowIdea flowIdea) {
        // Only the form value id of the bound FlowIdea is used, and its other fields are ignored.
        return ResponseEntity.ok(flowIdeaService.findByFormValueId(flowIdea.getFormValueId()));
    }
}
