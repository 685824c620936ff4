/*
 * Records an audit entry for each call to a method carrying LogAnnotation, but only while
 * audit.log is true; otherwise the around advice just proceeds. The around advice first seeds
 * per-thread audit state in LogSqlTool (handleLog) and captures request parameters from a JSON
 * body, or else from the query/form parameters (getParam, getFromBody, getRequestBody). It then
 * runs the target and derives success from its return value (getOperRes). sendLog combines the
 * logged-in user, request data, annotation fields and collected SQL info into one JSON document
 * saved through LogService, after which the per-thread state is cleared. handleLog must run before
 * sendLog, because sendLog fills in the requestInfo object that handleLog stored.
 */
package com.sylarix.bff.aspect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.sylarix.annotation.LogAnnotation;
import com.sylarix.bff.util.CookieUtil;
import com.sylarix.bff.util.LogSqlTool;
import com.sylarix.bff.util.html.HttpContext;
import com.sylarix.core.service.LogService;
import com.sylarix.formflow.vo.LoginUserVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class LogAspect {

    /**
     * Used only by beforeDemo; the audit flow writes to the separate logger named auditLog.
     */
    private static final Logger log = LoggerFactory.getLogger(LogAspect.class);
    //审计日志输出
    private Logger auditLog = LoggerFactory.getLogger("auditLog");
    /**
     * Defaults to false when the property is absent, in which case around runs the target with no
     * audit work at all.
     */
    @Value("${audit.log: false}")
    private boolean auditLogStatus;
    @Autowired
    private LogService logService;
    @Value("${configs.systemId}")
    private String systemId;
    /**
     * Name of the cookie whose value is passed as the SSO id to getLoginUserV0 when building the
     * audit record.
     */
    @Value("${sso.cookieName}")
    private String cookieName;

    @Pointcut("@annotation(com.sylarix.annotation.LogAnnotation)")
    private void addLog() {
    }

    /**
     * Logs a fixed line for every matched call, whether or not auditing is enabled.
     */
    @Before("addLog()")
    public void beforeDemo(JoinPoint join) {
        log.info("我拦截到了");
    }

    /**
     * Only logs a marker line; the failed-call audit record is sent by around, which catches the
     * Exception and rethrows it.
     */
    @AfterThrowing(value = "addLog() && @annotation(logAnnotation)", throwing = "e")
    public void afterThrowing(JoinPoint joinPoint, LogAnnotation logAnnotation, Exception e) {
        auditLog.debug("=====LogAspect异常通知开始=====");
    }

    @Around("addLog() && @annotation(logAnnotation)")
    public Object around(ProceedingJoinPoint pjp, LogAnnotation logAnnotation) throws Throwable {
        if (auditLogStatus) {
            auditLog.debug("=====LogAspect 环绕通知开始=====");
            // Must precede sendLog, which reads back and fills the requestInfo object that
            // handleLog stores.
            handleLog();
            // Captured before the target runs.
            Map<String, String> reqMap = getParam();
            HttpServletRequest request = HttpContext.getRequest();
            // Holds only ip and url; sendLog merges them into requestInfo with putAll.
            Map<String, String> param = Maps.newConcurrentMap();
            param.put("ip", LogSqlTool.getIpAddress(request));
            String url = request.getRequestURL().toString();
            param.put("url", url);
            Object obj = null;
            //返回结果
            Boolean operRes = true;
            Exception error = null;
            // An Exception from the target is logged, the audit record gets operRes "0", and the
            // exception is then rethrown to the caller. Errors still propagate, and no record is
            // sent for them.
            try {
                Object[] args = pjp.getArgs();
                obj = pjp.proceed(args);
                // For example, a returned String {"flag":"0"} yields false, while a null return
                // yields true.
                operRes = getOperRes(obj);
            } catch (Exception e) {
                auditLog.error(e.getMessage(), e);
                operRes = false;
                error = e;
            }
            // The boolean from sendLog is ignored: a failed save is only logged and never changes
            // the target's result or exception.
            sendLog(logAnnotation, operRes, param, reqMap);
            // 审计上下文按线程保存, 发送后清除, 线程复用时不带到之后的请求
            LogSqlTool.setUniqueId(null);
            LogSqlTool.setRequestInfo(null);
            LogSqlTool.setSqlInfo(null);
            auditLog.debug("=====LogAspect 环绕通知结束=====");
            if (error != null) {
                throw error;
            }
            return obj;
        } else {
            // Disabled path: no per-thread audit state is set, and exceptions reach the caller
            // directly.
            return pjp.proceed(pjp.getArgs());
        }
    }

    private void handleLog() {
        JSONObject json = new JSONObject();
        try {
            //UUID生成
            String uniqueId = UUID.randomUUID().toString().replaceAll("-", "");
            auditLog.debug("uniqueId:" + uniqueId);
            LogSqlTool.setUniqueId(uniqueId);
            LogSqlTool.setRequestInfo(json);
            // Starts empty and is sent unchanged as executeInfo unless other code adds entries
            // during the call.
            LogSqlTool.setSqlInfo(new JSONArray());
            // 资源id由本次调用的控制器设置, 不沿用线程上之前请求留下的值
            LogSqlTool.setResourceId(null);
        } catch (Exception exp) {
            auditLog.error(exp.getMessage(), exp);
        }
    }

    /**
     * 日志发送
     *
     * @param logAnnotation
     */
    private Boolean sendLog(LogAnnotation logAnnotation, Boolean operRes, Map<String, String> param, Map<String, String> requestParams) {
        // Any failure, such as a null user from getLoginUserV0 making the getter calls throw, is
        // caught below and returns false.
        try {
            JSONObject json = new JSONObject();
            HttpServletRequest request = HttpContext.getRequest();
            String ssoId = CookieUtil.getCookie(request, cookieName);
            LoginUserVO loginUserVO = logService.getLoginUserV0(ssoId);
            Map<String, String> reqMap = requestParams;
            // This is the object handleLog stored for this thread; it is filled in place rather
            // than copied.
            JSONObject requestInfo = LogSqlTool.getRequestInfo();
            requestInfo.put("sysId", systemId);
            requestInfo.put("userId", loginUserVO.getUserId());
            requestInfo.put("userFullName", loginUserVO.getUserName());
            requestInfo.put("deptId", loginUserVO.getDeptId());
            requestInfo.put("deptName", loginUserVO.getDeptName());
            requestInfo.put("requestNum", LogSqlTool.getUniqueId());
            // Only requestPara is taken from the captured parameters; moduleId comes from
            // LogSqlTool.getResourceId instead.
            requestInfo.put("requestPara", reqMap.get("requestPara"));
            requestInfo.putAll(param);
            requestInfo.put("operTreeId", loginUserVO.getOperTreeId());
            requestInfo.put("unitDeptId", loginUserVO.getUnitDeptId());
            // Success is encoded as the string "1", failure as "0".
            requestInfo.put("operRes", operRes ? "1" : "0");
            JSONObject moduleInfo = new JSONObject();
            moduleInfo.put("moduleId", LogSqlTool.getResourceId());
            //从接口中获取类型
            String optype = logAnnotation.value().toLowerCase();
            //从枚举中获取类型
            String opType = logAnnotation.opType().getOpType();
            if (StringUtils.isBlank(optype)) {
                optype = opType;
            }
            moduleInfo.put("operationType", optype);
            moduleInfo.put("moduleState", logAnnotation.opName());
            json.put("requestInfo", requestInfo);
            json.put("moduleInfo", moduleInfo);
            json.put("executeInfo", LogSqlTool.getSqlInfo());
            auditLog.debug("审计日志数据：" + json.toString());
            // A null result would throw on the next line and be caught, returning false.
            JSONObject auditLogs = logService.logSave(json);
            auditLog.debug("审计日志保存结果：" + auditLogs.toJSONString());
        } catch (Exception e) {
            auditLog.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * 获取请求参数及URL资源ID
     *
     * @return
     */
    private Map<String, String> getParam() {
        // A non-empty JSON body wins and the parameter map is then not read; both paths put "" as
        // moduleId.
        Map<String, String> reqMap = new HashMap<>();
        JSONObject body = getFromBody();
        //判断是否有requestbody
        if (!body.isEmpty()) {
            reqMap.put("moduleId", body.getString("resId"));
            reqMap.put("requestPara", body.getString("paramStr"));
            return reqMap;
        }
        Map<String, String[]> map = HttpContext.getRequest().getParameterMap();
        String resId = "";
        StringBuilder requestPara = new StringBuilder();
        Set<String> keySet = map.keySet();
        // Each value of a multi-valued parameter gets its own pair, e.g. a=1 and b=[2,3] give
        // "a=1&b=2&b=3&" before trimming.
        for (String key : keySet) {
            String[] vals = map.get(key);
            for (String val : vals) {
                requestPara.append(key).append("=").append(val).append("&");
            }
        }
        String requestParaStr = "";
        // Drops the trailing "&"; an empty parameter map leaves requestPara as "".
        if (requestPara.length() > 0) {
            requestParaStr = requestPara.substring(0, requestPara.length() - 1);
        }
        reqMap.put("moduleId", resId);
        reqMap.put("requestPara", requestParaStr);
        return reqMap;
    }

    //获取请求体中的参数
    private JSONObject getFromBody() {
        // Returns an empty object when the body is empty, which makes getParam fall back to the
        // parameter map.
        JSONObject param = new JSONObject();
        Object resId = "";
        StringBuffer buffer = new StringBuffer();
        //获取请求体中的参数
        JSONObject requestBody = getRequestBody();
        //如果请求体中有参数
        if (!requestBody.isEmpty()) {
            //遍历所有成员获取key-value对
            for (Object key : requestBody.keySet()) {
                Object val = requestBody.get(key);
                // Values are appended via their string form, so {"a":1} gives "a=1&", keeping the
                // trailing "&".
                buffer.append(key).append("=").append(val).append("&");
            }
            param.put("resId", resId);
            param.put("paramStr", buffer.toString());
        }
        return param;
    }

    //获取请求体参数
    private JSONObject getRequestBody() {
        try {
            // Each call wraps the current request anew, reading the full body into memory and
            // rejoining its lines with the platform line separator.
            HttpServletRequest request = HttpContext.getRequest();
            RequestWrapper requestWrapper = new RequestWrapper(request);
            String body = requestWrapper.getReader().lines().collect(Collectors.joining(System.lineSeparator()));
            if (StringUtils.isNotBlank(body)) {
                return JSONObject.parseObject(body);
            }
        } catch (IOException | RuntimeException e) {
            auditLog.error("获取requestBody异常!");
        }
        return new JSONObject();
    }

    //通过返回结果判断操作结果，默认返回true
    private Boolean getOperRes(Object obj) {
        // Anything other than a Boolean or String, including null, counts as success.
        Boolean res = true;
        if (obj != null) {
            if (obj instanceof Boolean) {
                res = (Boolean) obj;
            } else if (obj instanceof String) {
                JSONObject json = new JSONObject();
                try {
                    // Text that is not JSON, e.g. "ok", throws and leaves json empty, so the
                    // result stays true.
                    json = JSONObject.parseObject((String) obj);
                } catch (Exception e) {

                }
                if (json.containsKey("flag")) {
                    String flag = json.getString("flag");
                    // Any flag other than "1" marks failure: {"flag":"1"} or {"flag":1} give true,
                    // {"flag":"0"} gives false; a missing flag gives true.
                    if (!"1".equals(flag)) {
                        res = false;
                    } else {
                        if ("false".equals(flag)) {
                            res = false;
                        }
                    }
                }
            }
        }
        return res;
    }

}
