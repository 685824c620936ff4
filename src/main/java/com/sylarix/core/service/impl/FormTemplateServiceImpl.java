/*
 * Form templates are stored and looked up by handing each call's arguments straight to
 * FormTemplateDao and returning what it gives back, with no checks or state of their own. save and
 * update make the same dao save call, so the two behave identically here and the entity passed in
 * alone decides what is written.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.FormTemplateDao;
import com.sylarix.core.model.FormTemplate;
import com.sylarix.core.service.FormTemplateService;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Thin wrapper over FormTemplateDao. Lookups return null, not an exception, when nothing matches.
 */
@Service
public class FormTemplateServiceImpl implements FormTemplateService {

    @Autowired
    private FormTemplateDao formTemplateDao;
    @Override
    public FormTemplate save(FormTemplate formTemplate) {
        return formTemplateDao.save(formTemplate);
    }

    @Override
    public FormTemplate update(FormTemplate formTemplate) {
        return formTemplateDao.save(formTemplate);
    }

    @Override
    public void deleteById(String formTemplateId) {
        formTemplateDao.deleteById(formTemplateId);
    }

    @Override
    public FormTemplate getById(String formTemplateId) {
        Optional<FormTemplate> formTemplateOptional = formTemplateDao.findById(formTemplateId);
        if(formTemplateOptional.isPresent()){
            return formTemplateOptional.get();
        }
        return null;
    }

    @Override
    public FormTemplate getByFormId(String formId) {
        Optional<FormTemplate> formTemplateOptional = formTemplateDao.findByFormId(formId);
        if(formTemplateOptional.isPresent()){
            return formTemplateOptional.get();
        }
        return null;
    }

    @Override
    public List<FormTemplate> getByUserId(String userId) {
        return formTemplateDao.findByCreateUserId(userId);
    }

    /**
     * b picks the templates whose shareable flag equals it: true lists shared ones, false lists
     * the rest.
     */
    @Override
    public List<FormTemplate> getByShareable(boolean b) {
        return formTemplateDao.findByShareable(b);
    }

    @Override
    public void updateShareable(Boolean shareable, String id) {
         formTemplateDao.updateShareable(shareable, id);
    }

    @Override
    public void updateTitilById(String title, String id) {
      // The DAO receives id first and title second, the reverse of this method's own parameter
      // order.
      formTemplateDao.updateTitilById(id, title);
    }
}
