/*
 * Turns the flow settings stored on a form design into typed flow objects by rendering them as
 * JSON text and parsing that text with Gson. Each method returns null for a null design. The list
 * method falls back to the single-config method when no config list is present.
 */
package com.sylarix.core.helpers;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FlowNode;
import com.sylarix.core.model.FormDesign;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormDesignCoverter {


    private static final Logger log = LoggerFactory.getLogger(FormDesignCoverter.class);


    public static FlowConfig covertBSONToFlowConfig(FormDesign formDesign) {
        if (formDesign == null) {
            return null;
        }
        log.info("转化的json，{}", formDesign.getFlowConfig().toJson());
        return new Gson().fromJson(formDesign.getFlowConfig().toJson(), FlowConfig.class);
    }


    public static List<FlowConfig> covertBSONToFlowConfigs(FormDesign formDesign) {
        if (formDesign == null) {
            return null;
        }
        //兼容老的流程设计配置
        if (CollUtil.isEmpty(formDesign.getFlowConfigs())) {
            List<FlowConfig> flowConfigList = new ArrayList<>();
            FlowConfig flowConfig = covertBSONToFlowConfig(formDesign);
            flowConfigList.add(flowConfig);
            return flowConfigList;
        }
        // Fastjson serializes the stored list, then Gson parses it with a TypeToken so that the
        // generic element type FlowConfig survives erasure.
        return new Gson().fromJson(JSON.toJSONString(formDesign.getFlowConfigs()), new TypeToken<List<FlowConfig>>() {
        }.getType());
    }


    public static List<FlowNode> covertBSONToNodes(FormDesign formDesign) {
        if (formDesign == null) {
            return null;
        }
        // Expects the flow config's "nodes" entry to hold a JSON array string, which is parsed
        // into FlowNode objects.
        return new Gson().fromJson(formDesign.getFlowConfig().getString("nodes"), TypeToken.getParameterized(List.class, FlowNode.class).getType());
    }
}
