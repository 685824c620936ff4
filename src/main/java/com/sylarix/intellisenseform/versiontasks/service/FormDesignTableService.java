/*
 * Derives table definitions for published forms from form designs stored in MongoDB. Both list
 * methods run the same query, then either take each design's table name or build a Table whose
 * columns are the shared standard columns followed by the form's field names.
 */
package com.sylarix.intellisenseform.versiontasks.service;

import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.intellisenseform.utils.sql.TableColumnNameHelpers;
import com.sylarix.intellisenseform.versiontasks.v1_12_0.model.Table;
import com.sylarix.intellisenseform.versiontasks.v1_12_0.model.TableColumn;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class FormDesignTableService {
    private final MongoTemplate mongoTemplate;

    public FormDesignTableService(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }


    public List<Table> getPublishFormTables() {
        // Loads only designs marked published that also carry a tableName field.
        Criteria criteria = Criteria.where("publishStatus").is(true)
                .and("tableName").exists(true);
        Query query = new Query(criteria);
        List<FormDesign> formDesigns = mongoTemplate.find(query, FormDesign.class);
        return formDesigns.stream().map(this::getTableMetadata).collect(Collectors.toList());
    }

    public List<String> getPublishFormTableNames() {
        Criteria criteria = Criteria.where("publishStatus").is(true)
                .and("tableName").exists(true);
        Query query = new Query(criteria);
        List<FormDesign> formDesigns = mongoTemplate.find(query, FormDesign.class);
        return formDesigns.stream().map(FormDesign::getTableName).collect(Collectors.toList());
    }

    public Table getTableMetadata(FormDesign formDesign) {
        // Standard columns come first and distinct keeps the first occurrence, so a field named
        // like a standard column appears once, in its standard position.
        List<TableColumn> tableColumns = Stream.concat(TableColumnNameHelpers.STANDARD_COLUMNS.stream(),
                        formDesign.getFormItems().stream().map(FormItem::getFieldName)).distinct()
                .map(TableColumn::new).collect(Collectors.toList());

        return new Table(formDesign.getTableName(), tableColumns);
    }

}
