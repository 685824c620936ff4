/*
 * Serves theme records and the currently selected theme, with the routes declared on the
 * FormThemeApis interface it implements. Theme CRUD goes through FormThemeService. The current
 * theme lives apart from the themes as a CommonConfig entry of type "current_theme", which
 * getCurrent reads and updateCurrent writes.
 */
package com.sylarix.bff.controller;

import com.sylarix.bff.apis.FormThemeApis;
import com.sylarix.core.model.CommonConfig;
import com.sylarix.core.model.FormTheme;
import com.sylarix.core.service.CommonConfigService;
import com.sylarix.data.service.FormThemeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 主题
 **/
@RestController
public class FormThemeController implements FormThemeApis {

    private static final Logger log = LoggerFactory.getLogger(FormThemeController.class);

    @Autowired
    private FormThemeService formThemeService;
    @Autowired
    private CommonConfigService commonConfigService;

    @Override
    public ResponseEntity<Iterable<FormTheme>> getAll() {
        Iterable<FormTheme> list = formThemeService.findAll();
        return ResponseEntity.ok(list);
    }

    @Override
    public ResponseEntity<FormTheme> getById(String id) {
        FormTheme formTheme = formThemeService.getById(id);
        return ResponseEntity.ok(formTheme);
    }

    @Override
    public ResponseEntity<FormTheme> save(FormTheme formTheme) {
        formThemeService.save(formTheme);
        return ResponseEntity.ok(formTheme);
    }

    @Override
    public ResponseEntity<FormTheme> update(FormTheme formTheme) {
        formThemeService.updateById(formTheme);
        return ResponseEntity.ok(formTheme);
    }

    /**
     * Loads the theme before deleting so it can refuse default themes, and returns that loaded
     * copy once it is deleted.
     */
    @Override
    public ResponseEntity deleteById(String id) {
        FormTheme formTheme = formThemeService.getById(id);
        // Only the exact string "1" marks a default; such a theme gets a 400 with a message and is
        // left in place.
        if("1".equals(formTheme.getIsDefault())){
            return ResponseEntity.badRequest().body("默认主题不可删除");
        }
        formThemeService.deleteById(id);
        return ResponseEntity.ok(formTheme);
    }

    @Override
    public ResponseEntity getCurrent() {
        // Only the config's value goes back to the client, not the whole CommonConfig record.
        CommonConfig commonConfig = commonConfigService.getByType("current_theme");
        return ResponseEntity.ok(commonConfig.getValue());
    }

    @Override
    public ResponseEntity updateCurrent(@RequestBody CommonConfig commonConfig) {
        // The type is forced here whatever the client sent, so this endpoint can only ever write
        // the current-theme entry.
        commonConfig.setType("current_theme");
        commonConfigService.save(commonConfig);
        return ResponseEntity.ok(commonConfig.getValue());
    }
}
