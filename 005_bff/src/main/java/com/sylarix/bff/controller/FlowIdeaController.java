package com.sylarix.bff.controller;

import com.sylarix.bff.apis.FlowIdeaApis;
import com.sylarix.core.model.FlowIdea;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request mappings come from the FlowIdeaApis interface.
 */
@RestController
public class FlowIdeaController implements FlowIdeaApis {

    @Override
    public ResponseEntity<List<FlowIdea>> query(FlowIdea flowIdea) {
        return null;
    }
}
