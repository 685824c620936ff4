package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.sylarix.bff.apis.TodoApis;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.vo.FormDataResultVO;
import com.sylarix.formflow.ao.DoneOrTodoAO;
import com.sylarix.formflow.manager.WorkFlowManager;
import com.sylarix.interfaces.DataProcessInterface;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

/**
 * 待办/已办查询接口
 *
 */
@RestController
public class TodoController implements TodoApis {

    private static final Logger log = LoggerFactory.getLogger(TodoController.class);

    /**
     * Allows only identifier-like names with optional dots, so "t.create_time" passes and
     * "name;drop" is rejected.
     */
    private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    @Autowired
    private WorkFlowManager workFlowManager;

    @Autowired
    private FormDesignService formDesignService;
    @Autowired
    private DataProcessInterface dataProcessInterface;

    @Value("${configs.systemId}")
    private String sysId;


    @Override
    public ResponseEntity doneWorkItem(DoneOrTodoAO doneOrTodoAO) {
        doneOrTodoAO.setSysId(sysId);
        StringBuffer countConditionStringBuffer = new StringBuffer();
        countConditionStringBuffer.append(" and attr = 'intellisenseForm' ");
        doneOrTodoAO.setCondition(countConditionStringBuffer.toString());
        JSONObject param = processParam(doneOrTodoAO);
        param.put("type", "2");
        // Offset is page times size, for example page 2 size 10 gives 20, so page counts from
        // zero. This overwrites the `start` copied from page in `processParam`; a non-numeric page
        // or size throws NumberFormatException.
        param.put("start", Integer.parseInt(doneOrTodoAO.getPage()) * Integer.parseInt(doneOrTodoAO.getSize()));
        String count = workFlowManager.getWRCount(param);
        FormDataResultVO formDataResultVO = new FormDataResultVO(Integer.parseInt(doneOrTodoAO.getPage()), Integer.parseInt(doneOrTodoAO.getSize()), Integer.parseInt(count));
        // Because items without a form are filtered out, the content can be shorter than `size`
        // while the total still counts them.
        List<BasicDBObject> responseList = getTodoFormNameList(workFlowManager.getDoneWorkItemList(param));
        formDataResultVO.setContent(responseList);
        return ResponseEntity.ok(formDataResultVO);
    }

    @Override
    public ResponseEntity todoWorkItem(DoneOrTodoAO doneOrTodoAO) {
        doneOrTodoAO.setSysId(sysId);
        StringBuffer countConditionStringBuffer = new StringBuffer();
        countConditionStringBuffer.append(" attr = 'intellisenseForm' ");
        doneOrTodoAO.setCondition(countConditionStringBuffer.toString());
        JSONObject param = processParam(doneOrTodoAO);
        param.put("type", "1");
        param.put("start", Integer.parseInt(doneOrTodoAO.getPage()) * Integer.parseInt(doneOrTodoAO.getSize()));
        String count = workFlowManager.getWRCount(param);
        FormDataResultVO formDataResultVO = new FormDataResultVO(Integer.parseInt(doneOrTodoAO.getPage()), Integer.parseInt(doneOrTodoAO.getSize()), Integer.parseInt(count));
        List<BasicDBObject> responseList = getTodoFormNameList(workFlowManager.getTodeWorkItemList(param));
        formDataResultVO.setContent(responseList);
        return ResponseEntity.ok(formDataResultVO);
    }

    private JSONObject processParam(DoneOrTodoAO doneOrTodoAO) {
        // `start` temporarily holds the raw page; callers replace it with the computed offset
        // after conversion.
        doneOrTodoAO.setStart(doneOrTodoAO.getPage());
        doneOrTodoAO.setRowNum(doneOrTodoAO.getSize());
        if (StrUtil.isNotEmpty(doneOrTodoAO.getEndTime())) {
            // The end date must be ISO yyyy-MM-dd, otherwise parsing throws; it is moved one day
            // later.
            LocalDate localDate = LocalDate.parse(doneOrTodoAO.getEndTime());
            localDate = localDate.plusDays(1);
            doneOrTodoAO.setEndTime(localDate.toString());
        }
        if (StrUtil.isNotEmpty(doneOrTodoAO.getSort())) {
            String[] sortArr = doneOrTodoAO.getSort().split(",");
            String sortColumn = sortArr[0].trim();
            // "name,desc" becomes "name desc", and "name" alone defaults to ascending.
            String sortDirection = sortArr.length > 1 ? sortArr[1].trim() : "asc";
            // A column or direction that fails the check leaves `orderBy` unchanged instead of
            // passing the raw sort text through.
            if (SORT_COLUMN_PATTERN.matcher(sortColumn).matches()
                    && ("asc".equalsIgnoreCase(sortDirection) || "desc".equalsIgnoreCase(sortDirection))) {
                doneOrTodoAO.setOrderBy(sortColumn + " " + sortDirection);
            }
        }
        // Serialising to a JSON string and parsing it back turns the AO's properties into a
        // mutable JSONObject.
        return JSONObject.parseObject(JSONObject.toJSONString(doneOrTodoAO));
    }

    private List<BasicDBObject> getTodoFormNameList(List<BasicDBObject> responseList) {
        if (CollUtil.isNotEmpty(responseList)) {
            // `peek` adds fields to each item in place. Items that gain `formDesign` survive the
            // filter: the design was found and the value lookup did not throw.
            return responseList.stream().peek(b -> {
                String formurl = b.getString("formurl");
                Optional<FormDesign> formDesign = formDesignService.find(formurl);
                if (formDesign.isPresent()) {
                    String id = b.getString("recordid");
                    try {
                        FormValue formValue = dataProcessInterface.findById(id, formDesign.get().getTableName());
                        b.put("formValue", formValue);
                        // Stores the Optional wrapper itself, not the unwrapped design.
                        b.put("formDesign", formDesign);
                    } catch (RuntimeException exception) {
                        log.warn("未能获取到表单数据：{}", id);
                    }
                }
            }).filter(todo -> todo.containsField("formDesign")).collect(Collectors.toList());
        }
        // An empty or null list is returned as given.
        return responseList;
    }
}
