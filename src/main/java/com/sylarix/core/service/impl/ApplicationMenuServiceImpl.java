/*
 * Manages an application's navigation menu, a stored tree of ApplicationResourceModel entries, and
 * answers value lookups for form fields. Read paths load the ApplicationMenu through
 * ApplicationMenuDao, then walk the tree recursively to attach live FormDesign or Dashboard
 * objects and prune entries whose target is missing or filtered out. Write paths build a new
 * entry, insert it relative to a reference resource and save the whole menu through update. The
 * value lookups read stored rows through DataProcessInterface or JdbcTemplate and pass each field
 * value through getList, which keeps plain text as strings and parses JSON-looking text.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.healthmarketscience.sqlbuilder.ComboCondition;
import com.healthmarketscience.sqlbuilder.Condition;
import com.mongodb.BasicDBObject;
import com.sylarix.build.NewSqlQueryBuilder;
import com.sylarix.core.dao.ApplicationDao;
import com.sylarix.core.dao.ApplicationMenuDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.helpers.FormDesignHelper;
import com.sylarix.core.model.Application;
import com.sylarix.core.model.ApplicationMenu;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.core.model.NavigationPosition;
import com.sylarix.core.model.rescource.Dashboard;
import com.sylarix.core.service.ApplicationMenuService;
import com.sylarix.core.service.DashboardService;
import com.sylarix.core.service.FormDesignService;
import com.sylarix.data.model.FormValue;
import com.sylarix.interfaces.DataProcessInterface;
import com.sylarix.resource.model.ApplicationResourceModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring service bean; every menu read goes through getByApplicationId or the DAO, and every menu
 * write ends in update, which saves the whole ApplicationMenu document.
 */
@Service
public class ApplicationMenuServiceImpl implements ApplicationMenuService{
    @Autowired
    private ApplicationMenuDao applicationMenuDao;
    @Autowired
    private FormDesignService formDesignService;
    /**
     * Injected lazily, so Spring supplies a proxy here and resolves the real DashboardService bean
     * on its first call.
     */
    @Autowired
    @Lazy
    private DashboardService dashboardService;
    @Autowired
    private ApplicationDao applicationDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Used only by formFieldValue, to fetch a table's stored rows as JSON strings.
     */
    @Autowired
    private DataProcessInterface dataProcessInterface;
    /**
     * Throws FormException when the application has no menu; otherwise enriches the tree and saves
     * it before returning it.
     */
    @Override
    public List<ApplicationResourceModel> getMenuByApplicationId(String applicationId){
        Optional<ApplicationMenu> applicationMenuOptional=applicationMenuDao.getByApplicationId(applicationId);
        if(!applicationMenuOptional.isPresent()){
            throw new FormException("未找到应用菜单");
        }
        List<ApplicationResourceModel> menuList=applicationMenuOptional.get().getMenu();
        // The tree is enriched and pruned in place inside the ApplicationMenu, which is why saving
        // that same object on the next line persists the refreshed names, resourceIds and
        // removals.
        procellfullFormDesign(menuList);
        update(applicationMenuOptional.get());
        return menuList;
    }


    /**
     * Walks one level: "flow"/"noFlow" items are resolved as form designs and "dashboard" items as
     * dashboards, both by the item's id; an item whose target is not found is collected and
     * removed after the loop, because removing from menuList while forEach is iterating it would
     * disturb the iteration.
     */
    private void procellfullFormDesign(List<ApplicationResourceModel> menuList){
        if (CollUtil.isNotEmpty(menuList)){
            List<ApplicationResourceModel> removeList= Lists.newArrayList();
            menuList.forEach(menuItem->{
                if ("flow".equals(menuItem.getExt())||"noFlow".equals(menuItem.getExt())){
                    Optional<FormDesign> formDesignOptional=formDesignService.find(menuItem.getId());
                    if (formDesignOptional.isPresent()){
                        menuItem.setFormDesign(formDesignOptional.get());
                        // The resourceId comes from the target's NavigationPosition, and
                        // addApplicationMenu later matches reference ids against these values.
                        menuItem.setResourceId(formDesignOptional.get().getNavigationPosition().getResourceId());
                        menuItem.setName(formDesignOptional.get().getTitle());
                    }else {
                        removeList.add(menuItem);
                    }

                }
                if ("dashboard".equals(menuItem.getExt())){
                    Optional<Dashboard> dashboardOptional=dashboardService.getOptionalById(menuItem.getId());
                    if (dashboardOptional.isPresent()){
                        Dashboard dashboard=dashboardOptional.get();
                        menuItem.setDashboard(dashboard);
                        menuItem.setResourceId(dashboard.getNavigationPosition().getResourceId());
                        menuItem.setName(dashboard.getTitle());
                    }else {
                        removeList.add(menuItem);
                    }

                }
                // Recurses into every item's children, including items that are about to be
                // removed; CollUtil.isNotEmpty treats a null or empty children list as nothing to
                // do, which ends the recursion.
                procellfullFormDesign(menuItem.getChildren());
            });
            if (CollUtil.isNotEmpty(removeList)){
                menuList.removeAll(removeList);
            }

        }

    }

    @Override
    public Optional<ApplicationMenu> getByApplicationId(String applicationId) {
        return applicationMenuDao.getByApplicationId(applicationId);
    }

    /**
     * Returns a JSON object with "type" (the field's type from the form config) and "values"
     * (every non-empty value of the field across the form's rows), or null when the form is not
     * found.
     */
    @Override
    public JSONObject formFieldValue(String formId, String field, String sort, String optionFilter) {
        // Ordering fragment handed to getOverallvalue; it stays empty when sort is not one of the
        // four codes, or is "1"/"2" for a field the config does not declare.
        String group = "";
        String type="";
        Optional<FormDesign> form= formDesignService.find(formId);
        if(form!=null&&form.isPresent()){
            FormDesign formDesign=form.get();
            String tableName=formDesign.getTableName();
            FormItem formItem= FormDesignHelper.getFormFieldInfoByfieldName(formDesign,field);
            BasicDBObject formConfig = formDesign.getFormConfig();
            // The field's type is read from the config's items list; if several items share the
            // id, the last one wins.
            List<Map<String,String>> items= (List<Map<String, String>>) formConfig.get("items");
            boolean declaredField=false;
            for (Map<String, String> map : items) {
                if(field.equals(map.get("id"))){
                    type=map.get("type");
                    declaredField=true;
                } 
            }
            // sort: 1/2 by field value asc/desc, 3/4 by creation time asc/desc
            if("1".equals(sort)&&declaredField) {
                // Text values are ordered through the GBK Chinese collation (MySQL CONVERT ...
                // USING syntax), while numberInput fields switch to field*1 so ordering is
                // numeric: "10" then sorts after "9" instead of before it.
                group = " CONVERT("+field+" USING gbk) COLLATE gbk_chinese_ci ASC";
                if("numberInput".equals(formItem.getType())){
                    group=field+"*1 ASC";
                }
            }else if("2".equals(sort)&&declaredField){
                group = " CONVERT("+field+" USING gbk) COLLATE gbk_chinese_ci desc";
                if("numberInput".equals(formItem.getType())){
                    group=field+"*1 desc";
                }
            }else if("3".equals(sort)){
                group=" createtime asc";
            }else if ("4".equals(sort)){
                group=" createtime desc";
            }
            // Each returned string is a row's JSON, whose "data" object holds the field values.
            List<String> overallvalue = dataProcessInterface.getOverallvalue(tableName, group, optionFilter);
            List<Object> list =new ArrayList<>();         
            for (String overallValueItem : overallvalue) {
                JSONObject resJson = JSONObject.parseObject(overallValueItem);
                JSONObject data=resJson.getJSONObject("data");
                // StringUtils.isEmpty(Object) is true for null or an empty String, so for a
                // JSONObject it only skips rows without "data".
                if (!StringUtils.isEmpty(data)){
                    String reslut=data.getString(field);
                    if (!StringUtils.isEmpty(reslut)){
                        // Values are appended as found, so repeated values stay repeated and the
                        // list can mix strings, objects and arrays.
                        list=getList(list,reslut);
                    }
                }
            }
            Map<String,Object> resultMap=new HashMap<>();
            resultMap.put("type",type);
            resultMap.put("values",list);
            // The JSON string round trip turns the HashMap into a JSONObject for the caller.
            return  JSONObject.parseObject(JSONObject.toJSONString(resultMap));
        }
        return null;
    }

    /**
     * Expects a JSON body with formId, relyFieldId, relyFieldType and a filters array; returns
     * "type" and "value" (singular, unlike formFieldValue's "values"), with an empty list when the
     * form is not found.
     */
    @Override
    public JSONObject relyValue(String json) {
        JSONObject jsonObject=JSONObject.parseObject(json);
        String formId= jsonObject.getString("formId");
        String relyFieldId=jsonObject.getString("relyFieldId");
        String relyFieldType=jsonObject.getString("relyFieldType");
        JSONArray filters=jsonObject.getJSONArray("filters");
        Optional<FormDesign> form= formDesignService.find(formId);
        // Every filter is forced to an exact match before the query is built, whatever operator
        // the caller sent; this runs before the form check, so filters must be a non-null array of
        // JSON objects.
        for (int i = 0; i<filters.size(); i++){
            JSONObject opJson= (JSONObject) filters.get(i);
            opJson.put("operator","equal");
        }
        List<Object> list =new ArrayList<>();
        if(form!=null&&form.isPresent()){
            // Filters go back to JSON text because query builds its SQL condition from that
            // string.
            List<FormValue> querys= query(form,JSONObject.toJSONString(filters));
            for (FormValue formValue : querys) {
                BasicDBObject data= formValue.getData();
                String jsonString = JSONObject.toJSONString(data);
                // The BasicDBObject is re-read as a JSONObject so values of any stored type come
                // out through getString.
                JSONObject dataJson=JSONObject.parseObject(jsonString);
                if(!StringUtils.isEmpty(dataJson.getString(relyFieldId))){
                    String text=dataJson.getString(relyFieldId);
                    if(!StringUtils.isEmpty(text)){
                        list=getList(list,text);
                    }
                }
            }
        }
        JSONObject resultJson=new JSONObject();
        resultJson.put("type",relyFieldType);
        resultJson.put("value",list);
        return  resultJson;
    }

    /**
     * Same pruning as getMenuByApplicationId for forms, but drops every dashboard entry and does
     * not call update.
     */
    @Override
    public List<ApplicationResourceModel> getAllForm(String appId) {
        Optional<ApplicationMenu> applicationMenuOptional=getByApplicationId(appId);
        if(!applicationMenuOptional.isPresent()){
            throw new FormException("未找到应用菜单");
        }
        List<ApplicationResourceModel> menuList=applicationMenuOptional.get().getMenu();
        procellfullAllFormDesign(menuList);
        return menuList;
    }

    private void procellfullAllFormDesign(List<ApplicationResourceModel> menuList){
        if (CollUtil.isNotEmpty(menuList)){
            List<ApplicationResourceModel> removeList= Lists.newArrayList();
            menuList.forEach(menuItem->{
                if ("flow".equals(menuItem.getExt())||"noFlow".equals(menuItem.getExt())){
                    Optional<FormDesign> formDesignOptional=formDesignService.find(menuItem.getId());
                    if (formDesignOptional.isPresent()){
                        menuItem.setFormDesign(formDesignOptional.get());
                        menuItem.setResourceId(formDesignOptional.get().getNavigationPosition().getResourceId());
                        menuItem.setName(formDesignOptional.get().getTitle());
                    }else {
                        removeList.add(menuItem);
                    }

                }
                // Dashboards are always dropped here; their children are still walked on the next
                // line before the item is removed.
                if ("dashboard".equals(menuItem.getExt())){
                   removeList.add(menuItem);
                }
                procellfullAllFormDesign(menuItem.getChildren());
            });
            if (CollUtil.isNotEmpty(removeList)){
                menuList.removeAll(removeList);
            }

        }

    }

    /**
     * Saves the whole menu document; every insertion and the enrichment in getMenuByApplicationId
     * go through here.
     */
    @Override
    public void update(ApplicationMenu applicationMenu) {
        applicationMenuDao.save(applicationMenu);
    }

    /**
     * Throws FormException when the menu is missing; the Application itself is read with get(), so
     * it must exist too. Form type 1 becomes a "flow" entry and any other value a "noFlow" entry.
     */
    @Override
    public void addForm(FormDesign formDesign) {
        String applicationId= formDesign.getApplicationId();
        Optional<ApplicationMenu> applicationMenuOptional=getByApplicationId(applicationId);
        if (!applicationMenuOptional.isPresent()){
            throw new FormException("应用菜单未找到");
        }
        ApplicationMenu applicationMenu=applicationMenuOptional.get();
        Optional<Application> applicationOptional=applicationDao.findById(applicationId);
        Application application=applicationOptional.get();
        String ext=formDesign.getFormType()==1?"flow":"noFlow";
        addApplicationMenu(application,applicationMenu,formDesign.getNavigationPosition(),formDesign.getId(),formDesign.getTitle(),ext);

    }

    /**
     * Places a new entry by its NavigationPosition and saves the menu. A reference equal to the
     * application's own resourceId appends the entry at the top level. Otherwise the top level is
     * scanned: for a "group", position "child" appends it to that group's children and "after"
     * inserts it after the group or after a matching child inside it; for any other entry a match
     * inserts after it whatever the position. Only the top level and one level of group children
     * are searched; no match throws FormException. Example: menu [A(group, children [B]), C],
     * reference B, position "after" gives A's children [B, new].
     */
    private void  addApplicationMenu(Application application,ApplicationMenu applicationMenu,NavigationPosition navigationPosition,String id,String title,String ext){
        String referenceResourceId=navigationPosition.getReference();
        String applicationResourceId=application.getResourceId();
        String position=navigationPosition.getPosition();
        ApplicationResourceModel formApplicationResourceModel=new ApplicationResourceModel();
        formApplicationResourceModel.setExt(ext);
        formApplicationResourceModel.setName(title);
        formApplicationResourceModel.setId(id);
        // The reference id must be non-null, since equals is called on it.
        if (!referenceResourceId.equals(applicationResourceId)){
            List<ApplicationResourceModel> menuList=applicationMenu.getMenu();
            boolean isSuccess=false;
            for (int i = 0; i < menuList.size(); i++) {
                ApplicationResourceModel applicationResourceModel=menuList.get(i);
                if ("group".equals(applicationResourceModel.getExt())){
                    if ("child".equals(position)&&applicationResourceModel.getResourceId().equals(referenceResourceId)){
                        applicationResourceModel.getChildren().add(formApplicationResourceModel);
                        isSuccess=true;
                        break;
                    }
                    if ("after".equals(position)){
                        if (applicationResourceModel.getResourceId().equals(referenceResourceId)){
                            // Inserting into the list being indexed is harmless only because the
                            // loop breaks straight after.
                            applicationMenu.getMenu().add(i+1,formApplicationResourceModel);
                            isSuccess=true;
                            break;
                        }
                        boolean isGo=true;
                        for (int j = 0; j < applicationResourceModel.getChildren().size(); j++) {
                            ApplicationResourceModel child=applicationResourceModel.getChildren().get(j);
                            if (referenceResourceId.equals(child.getResourceId())){
                                applicationResourceModel.getChildren().add(j+1,formApplicationResourceModel);
                                isGo=false;
                                isSuccess=true;
                                break;
                            }
                        }
                        // isGo false means the entry went into this group's children, so the outer
                        // scan stops too.
                        if (!isGo){
                            break;
                        }
                    }
                }else {
                    if (referenceResourceId.equals(applicationResourceModel.getResourceId())){
                        applicationMenu.getMenu().add(i+1,formApplicationResourceModel);
                        isSuccess=true;
                        break;
                    }
                }

            }
            if (!isSuccess){
                throw new FormException("参考资源未找到:"+referenceResourceId);
            }
        }else {
            applicationMenu.getMenu().add(formApplicationResourceModel);
        }
        update(applicationMenu);
    }

    /**
     * Same flow as addForm, but the entry's ext comes from the dashboard's NavigationPosition
     * instead of a form type.
     */
    @Override
    public void addDashboard(Dashboard dashboard) {
        String applicationId= dashboard.getAppId();
        Optional<ApplicationMenu> applicationMenuOptional=getByApplicationId(applicationId);
        if (!applicationMenuOptional.isPresent()){
            throw new FormException("应用菜单未找到");
        }
        ApplicationMenu applicationMenu=applicationMenuOptional.get();
        Optional<Application> applicationOptional=applicationDao.findById(applicationId);
        Application application=applicationOptional.get();
        addApplicationMenu(application,applicationMenu,dashboard.getNavigationPosition(),dashboard.getId(),dashboard.getTitle(),dashboard.getNavigationPosition().getExt());
        update(applicationMenu);
    }

    /**
     * Returns the menu with dashboards removed and only published form designs kept; nothing is
     * saved.
     */
    @Override
    public List<ApplicationResourceModel> getNotDashboard(String applicationId) {
        Optional<ApplicationMenu> applicationMenuOptional=getByApplicationId(applicationId);
        if(!applicationMenuOptional.isPresent()){
            throw new FormException("未找到应用菜单");
        }
        List<ApplicationResourceModel> menuList=applicationMenuOptional.get().getMenu();
        procellfullNotDashboardAndPublishFormDesign(menuList);
        return menuList;
    }

    private void procellfullNotDashboardAndPublishFormDesign(List<ApplicationResourceModel> menuList){
        if (CollUtil.isNotEmpty(menuList)){
            List<ApplicationResourceModel> removeList= Lists.newArrayList();
            menuList.forEach(menuItem->{
                if ("flow".equals(menuItem.getExt())||"noFlow".equals(menuItem.getExt())){
                    Optional<FormDesign> formDesignOptional=formDesignService.find(menuItem.getId());
                    // An unpublished form is pruned the same way as a missing one.
                    if (formDesignOptional.isPresent()&&(formDesignOptional.get().getPublishStatus())){
                        menuItem.setFormDesign(formDesignOptional.get());
                        menuItem.setResourceId(formDesignOptional.get().getNavigationPosition().getResourceId());
                        menuItem.setName(formDesignOptional.get().getTitle());
                    }else {
                        removeList.add(menuItem);
                    }

                }
                if ("dashboard".equals(menuItem.getExt())){
                    removeList.add(menuItem);
                }
                procellfullNotDashboardAndPublishFormDesign(menuItem.getChildren());
            });
            if (CollUtil.isNotEmpty(removeList)){
                menuList.removeAll(removeList);
            }

        }
    }

    /**
     * NewSqlQueryBuilder turns the filter JSON into a condition; both Optionals are read with
     * get(), so the form and a condition must be present.
     */
    public List<FormValue> query(Optional<FormDesign> formDesignOptional,String queryCriteriaItems){
        Optional<ComboCondition> criteria=NewSqlQueryBuilder.build(queryCriteriaItems);
        return queryCriteria(formDesignOptional.get().getId(),formDesignOptional.get().getTableName(),criteria.get());
    }
    /**
     * Builds "SELECT overallvalue FROM <table> WHERE formdesignid = '<id>'" plus " AND
     * <condition>" when one is given; e.g. table t and id f1 give SELECT overallvalue FROM t WHERE
     * formdesignid =  'f1' AND (...). Each row's overallvalue column is parsed from JSON into a
     * FormValue.
     */
    private List<FormValue> queryCriteria(String formDesignId,String tableName ,Condition whereSql){
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(" FROM "+tableName +" WHERE formdesignid =  '").append(formDesignId).append("'");
        // The condition is not a String, so isEmpty here is true only for null; its SQL text comes
        // from appending the Condition object.
        if(!StringUtils.isEmpty(whereSql)){
            stringBuilder.append(" AND ").append(whereSql);
        }
        String baseSql = "SELECT overallvalue"+stringBuilder.toString();
        List<FormValue> formValues = jdbcTemplate.query(baseSql, new RowMapper<FormValue>() {
            @Override
            public FormValue mapRow(ResultSet resultSet, int i) throws SQLException {
                String result = resultSet.getString("overallvalue");
                return JSON.parseObject(result, FormValue.class);
            }
        });
        return formValues;
    }



    /**
     * Mutates and returns the given list. Text with no brace or bracket is added as-is, e.g.
     * "abc"; otherwise it is parsed, and only a JSONObject or JSONArray result is added, e.g.
     * "[1,2]" becomes one JSONArray element; any other parse result is dropped.
     */
    public List<Object> getList(List<Object> list,String text){
        if(!text.contains("{")&&!text.contains("[")){
            list.add(text);
        }else {
            Object jsonStr = JSONObject.parse(text);
            if(jsonStr instanceof JSONObject){
                JSONObject resultJson =(JSONObject)jsonStr;
                list.add(resultJson);
            }else if(jsonStr instanceof JSONArray){
                JSONArray jsonArray = (JSONArray)jsonStr;
                list.add(jsonArray);
            }
        }
        return list;
    }
}
