/*
 * Checks whether a form value may still be treated as a draft by comparing the requested status
 * with the status kept in its data.
 */
package com.sylarix.core.helpers;

import com.alibaba.fastjson.JSON;
import com.sylarix.data.model.FormValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormValueHelper  {
    private static final Logger log = LoggerFactory.getLogger(FormValueHelper.class);

    public static boolean  verifyStatus(FormValue formValue,String status) {
        //草稿状态时校验库中数据是否仍为草稿
        log.info("接受到的formValue:{},草稿状态status:{}",JSON.toJSONString(formValue),status);
        // Any requested status other than draft returns true without reading the stored data.
        if ("草稿".equals(status)) {
            String db_status = formValue.getData().getString("status");
            if (!"草稿".equals(db_status)) {
                log.info("数据库中的状态为db_status:{}",db_status);
                return false;
            }
        }
        return true;
    }
}
