/*
 * Posts a to-do/done SQL push payload as JSON to a configured sync URL on a separate thread,
 * logging the request and the response, and skips the HTTP call when no URL is set.
 */
package com.sylarix.pushsql.manager;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.sylarix.bean.PushSqlBeanAO;
import com.sylarix.config.UrlBuild;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class PushSqlManager {

    private static final Logger log = LoggerFactory.getLogger(PushSqlManager.class);

    @Autowired
    public UrlBuild urlBuild;

    /**
     * 异步推送待办已办SQL语句，未配置地址时不做处理
     */
    @Async
    public void sendUrl(PushSqlBeanAO pushSqlBeanAO){
        String syncWorkflowItemsUrl = urlBuild.getSyncWorkflowItemsUrl();
        // A null URL and an empty URL both go to the else branch.
        if(StrUtil.isNotEmpty(syncWorkflowItemsUrl)){
            log.info("待办已办SQL语句推送。请求地址:{}，请求参数{}",syncWorkflowItemsUrl,JSONUtil.toJsonStr(pushSqlBeanAO));
            // Blocks this async worker until the remote service answers. The response body is only
            // logged and is not returned, so callers never see it.
            String responseStr = HttpUtil.post(syncWorkflowItemsUrl, JSONUtil.toJsonStr(pushSqlBeanAO));
            log.info("请求返回值:{}", responseStr);
        }else{
            log.info("待办已办SQL语句推送。请求地址:{}，请求参数{}",syncWorkflowItemsUrl,JSONUtil.toJsonStr(pushSqlBeanAO));
            log.info("syncWorkflowItemsUrl地址未配置，不做处理");
        }
    }
}
