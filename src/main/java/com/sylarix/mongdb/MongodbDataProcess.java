/*
 * Routes form record reads and writes to two injected services: saves go through FormValueService,
 * while lookups, deletes and paged queries go through FormDataService. Table names and most design
 * arguments of the shared interface are dropped or reduced to the design id. The condition,
 * filter, grouping and metric hooks all return null here, so no query fragments are built for this
 * store.
 */
package com.sylarix.mongdb;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.healthmarketscience.sqlbuilder.Condition;
import com.sylarix.core.dashboard.FieldMetric;
import com.sylarix.core.model.FieldFormItem;
import com.sylarix.core.model.FormDesign;
import com.sylarix.data.ao.CombinedGroupAO;
import com.sylarix.data.model.FilterItem;
import com.sylarix.data.model.FormValue;
import com.sylarix.data.service.FormDataService;
import com.sylarix.data.service.FormValueService;
import com.sylarix.interfaces.AbstractDataProcessInterface;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public class MongodbDataProcess extends AbstractDataProcessInterface {
    private final static Logger log = LoggerFactory.getLogger(MongodbDataProcess.class);
    /**
     * Used by every read, delete and paged query below.
     */
    @Autowired
    private FormDataService formDataService;
    /**
     * Used only by saveOrUpdate, so writes and reads go through different services.
     */
    @Autowired
    private FormValueService formValueService;


    @Override
    public void saveOrUpdate(FormValue formValue, FormDesign formDesign) {
        // The form design is not used; only the value object reaches the service. A new record
        // gets its id first, so that its data carries it as in the SQL back ends.
        if (StrUtil.isEmpty(formValue.getId())) {
            // Hutool's objectId yields a 24-character hex ObjectId string, so a blank or null id
            // is replaced before saving.
            formValue.setId(IdUtil.objectId());
            // Copies the new id into the attribute map under the key "id", so the stored data and
            // the object agree.
            formValue.setAttributeValue("id", formValue.getId());
        }
        formValueService.saveOrUpdate(formValue);
    }

    @Override
    public FormValue findById(String recordid, String tableName) {
        // tableName is not used, and whatever the service returns, including null for an unknown
        // id, is passed through unchanged.
        FormValue formValue =formDataService.findById(recordid);
        return formValue;
    }

    @Override
    public List<FormValue> findByIds(List<String> recordidList, String tableName) {
        // As in findById, tableName is ignored; each record comes once, ids without a record are left out.
        return recordidList.stream().distinct().map(formDataService::findById).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public void delete(String id, FormDesign tableName) {
        // Wraps the single id in a one-element array for the service; the design argument is not
        // used.
        formDataService.delete(new Serializable[]{id});
    }

    @Override
    public Page query(Pageable pageable, FormDesign formDesign, String userId, String deptId,String queryCriteriaItems) {
        // deptId is not passed on; results are narrowed only by design id, user id and the
        // criteria string.
        return formDataService.query(pageable,formDesign.getId(),userId,queryCriteriaItems);
    }

    @Override
    public Page queryDraftList(Pageable pageable, Optional<FormDesign> formDesignOptional,String userId, String queryCriteriaItems) {
        // The Optional must be present, since get() throws NoSuchElementException when it is
        // empty.
        return formDataService.queryDraftList(pageable,formDesignOptional.get().getId(),userId,queryCriteriaItems);
    }

    @Override
    public Page queryAllWithoutWorkflow(Pageable pageable, Optional<FormDesign> formDesignOptional,String queryCriteriaItems, String userId) {
        // Passes null as the user id where querySelfWithoutWorkflow passes userId, so the two
        // differ only in that argument.
        return formDataService.query(pageable,formDesignOptional.get().getId(),null,queryCriteriaItems);
    }

    @Override
    public Page querySelfWithoutWorkflow(Pageable pageable, Optional<FormDesign> formDesignOptional,String queryCriteriaItems,String userId, String deptId) {
        // Same call as query; deptId is not used here either.
        return formDataService.query(pageable,formDesignOptional.get().getId(),userId,queryCriteriaItems);
    }


    @Override
    public Condition buildAuthSelf(String userId) {
        // Returns null, so callers get no user condition from this store.
        return null;
    }

    @Override
    public Condition buildAuth(FormDesign formDesign, String userId, String tablePrefix) {
        return null;
    }

    @Override
    public Condition buildFilter(List<FilterItem> filterItemList) {
        // Returns null for any filter list, empty or not.
        return null;
    }

    @Override
    public List<String> getOverallvalue(String tableName, String group, String optionFilter) {
        // The grouping and metric hooks from here down all return null, whatever their arguments.
        return null;
    }

    @Override
    public List<String> queryGroupValue(CombinedGroupAO combinedGroupAO,FieldFormItem xField,String whereSql) {
        return null;
    }

    @Override
    public List<FieldMetric> getMetricValueByTwoXFields(CombinedGroupAO combinedGroupAO,FieldFormItem metric, FieldFormItem firstXField, FieldFormItem secordXField,String whereSql) {
    return null;
    }

}
