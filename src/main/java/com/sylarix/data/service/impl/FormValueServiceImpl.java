/*
 * Saves a form's submitted values into the table of its form design, then stores any non-empty
 * approval opinion as a temporary flow idea linked to the saved record.
 * saveOrUpdateDataAndFlowIdea looks up the FormDesign, hands the FormValue to
 * saveOrUpdateFormData, copies the record id back into the request, and only then calls
 * processIdea. The id must be copied first because the idea is linked to the record by that id. If
 * the first save fails and the table has no workflowid column, the column is added and the save is
 * tried once more.
 */
package com.sylarix.data.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.OperationUser;
import com.sylarix.core.model.User;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.impl.BaseServiceImpl;
import com.sylarix.data.ao.SaveFormDataAO;
import com.sylarix.data.dao.FormValueDao;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.service.FlowIdeaService;
import com.sylarix.data.service.FormValueService;
import com.sylarix.helper.InterfaceSqlHelper;
import com.sylarix.interfaces.Column;
import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.interfaces.TableChange;
import com.sylarix.interfaces.TableProcessInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class FormValueServiceImpl extends BaseServiceImpl<FormValueDao, FormValue> implements FormValueService {

    private static final Logger log = LoggerFactory.getLogger(FormValueServiceImpl.class);

    @Autowired
    private FormValueService formValueService;

    @Autowired
    private FlowIdeaService flowIdeaService;

    @Autowired
    private FormDesignService formDesignService;

    /**
     * Performs the actual row write for a form value, using the form design to pick the target
     * table.
     */
    @Autowired
    private DataProcessInterface dataProcessInterface;

    @Autowired
    private InterfaceSqlHelper interfaceSqlHelper;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Used only to add the workflowid column when a save fails on a table that lacks it.
     */
    @Autowired
    private TableProcessInterface tableProcessInterface;

    /**
     * Entry point for a form submission: a missing form design stops the request before anything
     * is written.
     */
    @Override
    public void saveOrUpdateDataAndFlowIdea(SaveFormDataAO saveFormDataAO) {
        BasicDBObject data = saveFormDataAO.getFormValues();
        FormValue formValue = new FormValue();
        formValue.setData(data);
        formValue.setSearchValues(saveFormDataAO.getSearchValues());
        formValue.setFormDesignId(saveFormDataAO.getFormDesignId());
        formValue.setId(saveFormDataAO.getId());
        // The design supplies the table name and is needed by both the first save and the
        // column-repair path.
        Optional<FormDesign> formDesignOptional = formDesignService.find(saveFormDataAO.getFormDesignId());
        if(!formDesignOptional.isPresent()){
            throw new RuntimeException("表单未找到");
        }
        saveOrUpdateFormData(formValue, formDesignOptional.get());
        // Reads formValue's id as it stands after the save, so the returned data and the idea both
        // carry the record id.
        data.put("id", formValue.getId());
        saveFormDataAO.setId(formValue.getId());
        processIdea(saveFormDataAO);
    }

    @Override
    public void saveOrUpdateFormData(FormValue formValue, FormDesign formDesign) {
        try {
            dataProcessInterface.saveOrUpdate(formValue, formDesign);
        }catch (Exception e){
            try {
                e.printStackTrace();
                //判断是否contain workflowid
                if(!interfaceSqlHelper.containColumn(formDesign.getTableName(), "workflowid")){
                    log.info("判断出需要新增workflowid");
                    TableChange tableChange = new TableChange();
                    tableChange.setTableName(formDesign.getTableName());
                    Column columnWorkflowid = new Column();
                    columnWorkflowid.setName("workflowid");
                    List<Column> columnList = new ArrayList<>();
                    columnList.add(columnWorkflowid);
                    tableChange.setColumns(columnList);
                    tableProcessInterface.addColumn(tableChange);
                    //新增列后重新保存
                    dataProcessInterface.saveOrUpdate(formValue, formDesign);
                    // Without this return, a successful retry would still reach the rethrow of the
                    // original failure below.
                    return;
                }
            } catch (Exception sqlException) {
                sqlException.printStackTrace();
                throw new RuntimeException(sqlException);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing when the request has no idea or its content is empty. Otherwise it stamps the
     * idea as temporary with the current time, copies the user and department from the operation
     * user, and links it to the form value id and work item before saving.
     */
    private void processIdea(SaveFormDataAO saveFormDataAO){
        FlowIdea flowIdea = saveFormDataAO.getFlowIdea();
        OperationUser operationUser = saveFormDataAO.getOperationUser();
        if(flowIdea!=null && StrUtil.isNotEmpty(flowIdea.getContent())){
            flowIdea.setType(FlowIdea.TYPE_TEMP);
            flowIdea.setCreateTime(DateUtil.formatDateTime(new Date()));
            User user = new User();
            user.setId(operationUser.getUserId());
            user.setUserName(operationUser.getUserName());
            user.setDeptId(operationUser.getDeptId());
            user.setDeptName(operationUser.getDeptName());
            flowIdea.setUser(user);
            flowIdea.setFormValueId(saveFormDataAO.getId());
            flowIdea.setWorkItemId(saveFormDataAO.getWorkItemId());
            if(StrUtil.isEmpty(flowIdea.getContent())){
                return;
            }
            //保存意见，意见类型为临时
            flowIdea.setType(FlowIdea.TYPE_TEMP);
            flowIdeaService.saveOrUpdate(flowIdea);
        }

    }

}
