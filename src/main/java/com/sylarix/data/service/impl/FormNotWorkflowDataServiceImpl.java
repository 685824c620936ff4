/*
 * Handles forms used without a workflow: it opens one with fixed save and print permissions and
 * saves submitted values. A save copies the request's data, search values, design id and id into a
 * FormValue and checks that the design exists. It then hands the value to DataProcessInterface and
 * writes the resulting id back onto the request and the data map.
 */
package com.sylarix.data.service.impl;

import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;
import com.sylarix.core.dao.FormDesignDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.Permission;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.core.service.impl.BaseServiceImpl;
import com.sylarix.data.ao.SaveFormDataAO;
import com.sylarix.data.dao.FormDataDao;
import com.sylarix.data.model.FormData;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.model.PermissionVO;
import com.sylarix.data.service.FormNotWorkflowDataService;
import com.sylarix.helper.InterfaceSqlHelper;
import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.interfaces.TableProcessInterface;

import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 表单服务
 */
@Service
@Slf4j
public class FormNotWorkflowDataServiceImpl extends BaseServiceImpl<FormDataDao, FormData> implements FormNotWorkflowDataService {

    @Autowired
    private FormDesignDao formDesignDao;
    @Autowired
    private FormDesignService formDesignService;
    @Autowired
    private DataProcessInterface dataProcessInterface;
    @Autowired
    private InterfaceSqlHelper interfaceSqlHelper;
    @Autowired
    private TableProcessInterface tableProcessInterface;

    /**
     * Throws FormException when the design id is unknown. Otherwise every caller gets the same
     * permissions, a save button and a print entry, with hidden and readOnly both false on the
     * PermissionVO.
     */
    @Override
    public FormData initFormData(String formDesignId, String userId, String deptId, List<String> roleList) {
        Optional<FormDesign> formDesignOptional = formDesignDao.findById(formDesignId);
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单未找到");
        }

        FormDesign formDesign = formDesignOptional.get();
        FormData formData = new FormData();
        PermissionVO permissionVO = new PermissionVO();
        Permission savePermission = new Permission();
        savePermission.setName("save");
        // The print entry is built with the three-argument constructor, while save sets only its
        // name.
        permissionVO.setItems(Lists.newArrayList(savePermission, new Permission("print", false, false)));
        permissionVO.setHidden(false);
        permissionVO.setReadOnly(false);
        formData.setPermission(permissionVO);
        formData.setFormDesign(formDesignOptional.get());
        return formData;
    }

    /**
     * The design is looked up through FormDesignService before anything is written, so an unknown
     * design id throws FormException and nothing is saved.
     */
    @Override
    public void save(SaveFormDataAO saveFormDataAO) {

        BasicDBObject data = saveFormDataAO.getFormValues();
        FormValue formValue = new FormValue();
        formValue.setData(data);
        formValue.setSearchValues(saveFormDataAO.getSearchValues());
        formValue.setFormDesignId(saveFormDataAO.getFormDesignId());
        formValue.setId(saveFormDataAO.getId());

        // 先查询表单设计, 然后再进行保存操作
        Optional<FormDesign> formDesignOptional = formDesignService.find(saveFormDataAO.getFormDesignId());
        if (!formDesignOptional.isPresent()) {
            throw new FormException("表单未找到");
        }
        FormDesign formDesign = formDesignOptional.get();
        try {
            dataProcessInterface.saveOrUpdate(formValue, formDesign);
        } catch (Exception exception) {
            // Only the message is logged; the original exception is not chained into the
            // FormException thrown in its place.
            log.error(exception.getMessage());
            throw new FormException("表单查询错误");
        }
        // The id is read after saveOrUpdate, so an id assigned during the save reaches both the
        // stored data map and the caller's request object.
        data.put("id", formValue.getId());
        saveFormDataAO.setId(formValue.getId());

    }
}
