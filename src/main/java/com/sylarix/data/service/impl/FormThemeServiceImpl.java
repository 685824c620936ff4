/*
 * Passes FormTheme CRUD and lookups by name or scope straight through to FormThemeDao, with no
 * validation of its own.
 */
package com.sylarix.data.service.impl;

import com.sylarix.core.dao.FormThemeDao;
import com.sylarix.core.model.FormTheme;
import com.sylarix.data.service.FormThemeService;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormThemeServiceImpl implements FormThemeService {
    @Autowired
    private FormThemeDao formThemeDao;

    @Override
    public Iterable<FormTheme> findAll() {
        return formThemeDao.findAll();
    }

    /**
     * Returns null instead of an empty Optional when no theme has this id.
     */
    @Override
    public FormTheme getById(String id) {
        Optional<FormTheme> formThemeOptional = formThemeDao.findById(id);
        if (formThemeOptional.isPresent()) {
            return formThemeOptional.get();
        }
        return null;
    }

    @Override
    public void save(FormTheme formTheme) {
        formThemeDao.save(formTheme);
    }

    /**
     * Uses the same save call as save, so the id on formTheme decides which record is written.
     */
    @Override
    public void updateById(FormTheme formTheme) {
        formThemeDao.save(formTheme);
    }

    @Override
    public void deleteById(String id) {
        formThemeDao.deleteById(id);
    }


    @Override
    public FormTheme getByName(String name) {
        return formThemeDao.getByName(name);
    }

    @Override
    public FormTheme getByScope(String scope) {
        return formThemeDao.getByScope(scope);
    }

}
