/*
 * Builds the ordered list of SQL statements that save one form record and its subform records. New
 * data is detected by an empty form id; such a record gets a generated id first, because every
 * subform record is linked to the parent through that id. Existing records also get one delete per
 * subform table that removes rows no longer submitted. Building mutates formValue by writing
 * generated ids and parent links into it.
 */
package com.sylarix.helper;

import cn.hutool.core.util.IdUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.FormItem;
import com.sylarix.data.model.FormValue;
import com.sylarix.model.SqlBuilderResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.util.StringUtils;

@AllArgsConstructor
@Getter
@ToString
@EqualsAndHashCode
public class SaveFormDataSqlBuilder {

    public final FormDesign formDesign;
    public final FormValue formValue;
    /**
     * Supplies ids for new form and subform records; the two-argument constructor uses hutool's
     * ObjectId generator, while the generated all-arguments constructor lets a caller pass its
     * own.
     */
    public final Supplier<String> idGenerator;

    public SaveFormDataSqlBuilder(final FormDesign formDesign, final FormValue formValue) {
        this.formDesign = formDesign;
        this.formValue = formValue;
        this.idGenerator = IdUtil::objectId;
    }

    public List<SqlBuilderResult> build() {
        // The returned list holds the main form statement first, then the subform deletes, then
        // the subform inserts and updates.
        final boolean isNewData = StringUtils.isEmpty(formValue.getId());
        // The id must be filled before buildSaveSubformSql, which copies formValue.getId() into
        // each subform record.
        if (isNewData) {
            fillFormId();
        }
        final List<SqlBuilderResult> removeSubformSql = isNewData ? null : buildRemoveNonExistsSubformRecordsSql();
        final List<SqlBuilderResult> saveSubformSql = buildSaveSubformSql();
        final SqlBuilderResult saveFormDataSql = isNewData ? createInsertSql() : buildUpdateSql();
        return concatList(ImmutableList.of(saveFormDataSql), removeSubformSql, saveSubformSql);
    }

    @SafeVarargs
    final <T> List<T> concatList(final List<T>... lists) {
        return Arrays.stream(lists)
            .filter(Objects::nonNull)
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    }

    SqlBuilderResult createInsertSql() {
        final List<SqlBuilderHelper.Column> columns = SqlBuilderHelper.getFormColumns(formDesign, formValue);
        return SqlBuilderHelper.buildInsertSql(formDesign.getTableName(), columns);
    }

    SqlBuilderResult buildUpdateSql() {
        final List<SqlBuilderHelper.Column> columns = SqlBuilderHelper.getFormColumns(formDesign, formValue);
        return SqlBuilderHelper.buildUpdateSql(formDesign.getTableName(), columns);
    }

    List<SqlBuilderResult> buildSaveSubformSql() {
        return formDesign.getSubFormItems()
            .stream()
            .filter(formItem -> Objects.nonNull(formItem.getTableName()))
            .flatMap(formItem -> buildSaveSubformFieldSaveSql(formItem).stream())
            .collect(Collectors.toList());
    }

    /**
     * For each submitted record of the subform field, an empty id means insert with a fresh id,
     * otherwise update. Both cases write the parent form id into the link attribute named after
     * the field, e.g. field "items" gives "items_id", before the columns are taken from the
     * record.
     */
    List<SqlBuilderResult> buildSaveSubformFieldSaveSql(final FormItem formItem) {
        final String fieldName = formItem.getFieldName();
        final List<Map<String, String>> subformRecords = formValue.getSubformFieldValue(fieldName);
        if (subformRecords.isEmpty()) {
            return ImmutableList.of();
        }
        final List<SqlBuilderResult> result = Lists.newArrayList();
        for (int i = 0; i < subformRecords.size(); i++) {
            final Map<String, String> record = subformRecords.get(i);
            final boolean isNewData = StringUtils.isEmpty(record.get("id"));
            if (isNewData) {
                final String id = idGenerator.get();
                formValue.setSubformRecordAttributeValue(fieldName, i, "id", id);
            }
            formValue.setSubformRecordAttributeValue(fieldName, i, fieldName + "_id", formValue.getId());
            final List<SqlBuilderHelper.Column> columns = SqlBuilderHelper.getSubFormColumns(formItem, record);
            result.add(
                isNewData
                    ? SqlBuilderHelper.buildInsertSql(formItem.getTableName(), columns)
                    : SqlBuilderHelper.buildUpdateSql(formItem.getTableName(), columns));
        }
        return result;
    }

    List<SqlBuilderResult> buildRemoveNonExistsSubformRecordsSql() {
        return formDesign.getSubFormItems()
            .stream()
            .filter(formItem -> !StringUtils.isEmpty(formItem.getTableName()))
            .map(this::buildRemoveOneSubformNonExistsRecordsSql)
            .collect(Collectors.toList());
    }

    SqlBuilderResult buildRemoveOneSubformNonExistsRecordsSql(final FormItem formItem) {
        final List<String> recordIds = formValue.getSubformFieldValue(formItem.getFieldName())
            .stream()
            .filter(record -> !StringUtils.isEmpty(record.get("id")))
            .map(record -> record.get("id"))
            .collect(Collectors.toList());
        // the kept record ids are bound as parameters after the form id
        final List<String> params = Lists.newArrayList(formValue.getId());
        params.addAll(recordIds);
        final String subFormTableName = formItem.getTableName();
        final String relyId = formItem.getFieldName() + "_id";
        // For table t_items, field items and two kept ids this gives "delete from t_items where
        // items_id = ? and id not in (?,?)" with params form id, id1, id2; with no kept ids every
        // row of this parent is deleted.
        String sql = String.format("delete from %s where %s = ?", subFormTableName, relyId);
        if (!recordIds.isEmpty()) {
            sql += " and id not in (" + InterfaceSqlHelper.productPlaceHolder(recordIds.size()) + ")";
        }
        return new SqlBuilderResult(sql, params);
    }

    /**
     * The new id is set as the form id and put into both the data and search-value maps.
     */
    void fillFormId() {
        final String id = idGenerator.get();
        formValue.setId(id);
        formValue.getData().put("id", id);
        formValue.getSearchValues().put("id", id);
    }

}
