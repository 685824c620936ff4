/*
 * Builds workflow events for the SDK layer from models stored in the database. createEvent creates
 * the requested event class by reflection, then converts the form design, form value and idea into
 * SDK beans before setting them on the event. Each conversion first copies same-named bean
 * properties with Spring BeanUtils. It then replaces the Mongo-typed fields by serialising them to
 * JSON and parsing that text with fastjson into SDK types. A separate helper groups remote event
 * listeners by their group.
 */
package com.sylarix.bff.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.FormDesign;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.model.RemoteEventListener;
import com.sylarix.sdk.event.Event;
import com.sylarix.sdk.event.WorkFlowEvent;
import com.sylarix.sdk.model.FlowConfig;
import com.sylarix.sdk.model.FormConfig;
import com.sylarix.sdk.model.FormData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.springframework.beans.BeanUtils;

public class EventUtil {

    public static Event  createEvent(Class<? extends Event> eventClass,
                                FormDesign formDesign,
                                FormValue formValue,
                                JSONObject workFlowParam,
                                JSONObject workFlowResult,
                                FlowIdea workFlowIdea,
                                String userId,
                                String userName) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // The cast requires eventClass to be a WorkFlowEvent subtype with an accessible no-arg
        // constructor; any other Event subtype fails here with ClassCastException.
        WorkFlowEvent event  = (WorkFlowEvent) eventClass.getDeclaredConstructor().newInstance();
        event.setFormDesign(formDesignToSDKBean(formDesign));
        event.setFormValue(formValueToSDKBean(formValue));
        event.setWorkFlowParam(workFlowParam);
        event.setWorkFlowResult(workFlowResult);
        event.setWorkFlowIdea(createAndCopyObject(workFlowIdea, com.sylarix.sdk.model.FlowIdea.class));
        event.setUserId(userId);
        event.setUserName(userName);
        return event;
    }

    /**
     * Returns null for a null source; otherwise it creates targetClass through its no-arg
     * constructor and copies same-named properties. Failures are only printed, so the result may
     * be null or partly copied.
     */
    private static <T>T createAndCopyObject(Object source, Class<T> targetClass) {
        if (source == null) {
            return null;
        }
        T targetObject = null;
        try {
            targetObject = targetClass.getDeclaredConstructor().newInstance();
            BeanUtils.copyProperties(source, targetObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetObject;
    }


    /**
     * 从数据库存储结构FormValue bean转为sdk层FormValue
     */
    public static com.sylarix.sdk.model.FormValue formValueToSDKBean(FormValue formValue) {
        if (formValue == null) return null;
        com.sylarix.sdk.model.FormValue formValueSDK = new com.sylarix.sdk.model.FormValue();
        BeanUtils.copyProperties(formValue, formValueSDK);
        // The copied data field is overwritten with a FormData parsed from the stored object's
        // JSON text; a null data field throws NullPointerException here.
        formValueSDK.setData(dbObjectToSDKObject(formValue.getData(), FormData.class));
        return formValueSDK;
    }

    /**
     * 将数据库存储结构FormDesign bean转为sdk层FormDesign
     */
    public static com.sylarix.sdk.model.FormDesign formDesignToSDKBean(FormDesign formDesign) {
        if (formDesign == null) return null;
        com.sylarix.sdk.model.FormDesign formDesignSDK = new com.sylarix.sdk.model.FormDesign();
        BeanUtils.copyProperties(formDesign, formDesignSDK);
        formDesignSDK.setFormConfig(dbObjectToSDKObject(formDesign.getFormConfig(), FormConfig.class));
        // Each stored flow config Document is parsed on its own into a FlowConfig, keeping list
        // order; a null form config or flow config list throws here.
        formDesignSDK.setFlowConfigs(documentToSDKObject(formDesign.getFlowConfigs(), FlowConfig.class));
        return formDesignSDK;
    }

    public static <T> T dbObjectToSDKObject(BasicDBObject dbObject, final Class<T> sdkObjectClass) {
        return JSON.parseObject(dbObject.toJson(), sdkObjectClass);
    }

    public static <T> List<T> documentToSDKObject(List<Document> documentList, final Class<T> sdkObjectClass) {
        return documentList.stream().map(document -> documentToSDKObject(document, sdkObjectClass)).collect(Collectors.toList());
    }

    public static <T> T documentToSDKObject(Document document, final Class<T> sdkObjectClass) {
        return JSON.parseObject(document.toJson(), sdkObjectClass);
    }

    public static Map<String, List<RemoteEventListener>> listenerListToMapByGroup(List<RemoteEventListener> listenerList) {
        // Each listener starts a one-element list under its group key; on a duplicate group the
        // merge function appends the later list to the first, so order within a group follows
        // input order.
        return listenerList.stream().collect(Collectors.toMap(listener -> listener.getGroup(), listener -> new ArrayList<RemoteEventListener>() {{
            add(listener);
        }}, (value1, value2) -> {
            value1.addAll(value2);
            return value1;
        }));
    }
}
