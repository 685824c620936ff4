/*
 * Turns form column definitions plus JSON records into an XSSF workbook with one sheet. parse
 * creates the workbook and sheet, groups dotted child columns under a parent item via
 * mergeChildrenItem, puts an "index" serial column first, writes one or two header rows, then has
 * writeData append the records below them. A record can span several sheet rows when a dotted
 * field holds an array, and columns without a parent are merged down across those rows. The sheet
 * and xssfWorkbook fields are assigned in parse and used by every private method and by createRow,
 * so parse must run before them.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.sylarix.core.model.FormItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelFileBuilder {
    private List<FormItem> columns;
    private List<JSONObject> content;
    private XSSFSheet sheet;
    private XSSFWorkbook xssfWorkbook;
    /**
     * Types whose values processValue reformats; values of any other type, including null types,
     * are written unchanged.
     */
    private static final List<String> needFieldType = Lists.newArrayList(
            "dateRange",
            "fileUpload",
            "cascadeSelect",
            "addressSelect");

    public ExcelFileBuilder(List<FormItem> columns, List<JSONObject> content) {
        this.columns = columns;
        this.content = content;
    }

    public XSSFWorkbook parse() {
        xssfWorkbook = new XSSFWorkbook();
        sheet = xssfWorkbook.createSheet();
        List<FormItem> formItemList = mergeChildrenItem(columns);
        FormItem formItem = new FormItem();
        formItem.setFieldName("index");
        formItem.setSelfTitle("序号");
        // Column 0 becomes the serial number; writeData recognises it by the field name "index"
        // and writes i + 1 instead of reading the record.
        formItemList.add(0, formItem);
        // The returned header row count (1 or 2) is also the index of the first data row.
        int headerRowNum = createHeader(formItemList);

        writeData(formItemList, headerRowNum);

        return xssfWorkbook;
    }

    private void writeData(List<FormItem> formItemList, int currentRowNum) {
        XSSFCellStyle plainStyle = xssfWorkbook.createCellStyle();
        plainStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        XSSFCellStyle wrapStyle = xssfWorkbook.createCellStyle();
        wrapStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        wrapStyle.setWrapText(true);
        for (int i = 0; i < content.size(); i++) {
            JSONObject rowData = content.get(i);
            List<List<String>> rowDataValueList = new ArrayList<>();
            // Replaces each parent by its children so that position j lines up with the header
            // columns laid out by createHeaderFirstRow and createHeaderSecondRow.
            List<FormItem> allFormItemList = formItemList.stream().flatMap(formItem -> {
                if (formItem.containsChildren()) {
                    return formItem.getChildren().stream();
                } else {
                    return Stream.of(formItem);
                }
            }).collect(Collectors.toList());
            for (int j = 0; j < allFormItemList.size(); j++) {
                String filedName = allFormItemList.get(j).getFieldName();
                String type = allFormItemList.get(j).getType();
                if ("index".equals(filedName)) {
                    rowDataValueList.add(Lists.newArrayList(String.valueOf(i + 1)));
                } else {
                    rowDataValueList.add(processValue(filedName, type, rowData));
                }
            }
            // The record needs as many sheet rows as its longest value list, e.g. a dotted field
            // over a 3-element array gives 3 rows. The index column always contributes one value,
            // so the max is at least 1 and get() has a value.
            int maxRowNum = rowDataValueList.stream().map(list -> list.size()).max(Integer::compareTo).get();

            // 先创建足够多的行数
            createRow(currentRowNum, currentRowNum + maxRowNum);

            for (int j = 0; j < rowDataValueList.size(); j++) {
                List<String> valueList = rowDataValueList.get(j);
                for (int k = 0; k < valueList.size(); k++) {
                    // Rows currentRowNum to currentRowNum + maxRowNum - 1 were created just above,
                    // so getRow returns a row for every k.
                    XSSFRow row = sheet.getRow(currentRowNum + k);
                    XSSFCell cell = row.createCell(j);
                    cell.setCellValue(valueList.get(k));

                    // Only values holding "\r\n", which the fileUpload conversion produces, get
                    // the wrapping style so the line breaks show inside the cell.
                    XSSFCellStyle cs = valueList.get(k) != null && valueList.get(k).contains("\r\n") ? wrapStyle : plainStyle;
                    cell.setCellStyle(cs);
                }
            }
            if (maxRowNum > 1) {
                for (int j = 0; j < allFormItemList.size(); j++) {
                    // Columns with no parent title hold one value, so they are merged down across
                    // all rows of the record; child columns keep one value per row.
                    if (allFormItemList.get(j).getParentTitle() == null) {
                        CellRangeAddress rangeAddress = new CellRangeAddress(currentRowNum, currentRowNum + maxRowNum - 1, j, j);
                        sheet.addMergedRegion(rangeAddress);
                    }
                }
            }
            currentRowNum += maxRowNum;
        }
    }

    /**
     * A dotted name such as "items.qty" reads the array under "items" and takes "qty" from each
     * element, giving one string per element, or an empty list when the key is absent. A plain
     * name gives a one-element list whose value may be null.
     */
    private List<String> processValue(String fieldName, String type, JSONObject rowData) {
        List<String> finalValueList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();

        if (fieldName.contains(".")) {
            // 字段名中带有 . 时，前半部分为父项 key，后半部分为子项 key
            Object allChildren = rowData.get(fieldName.split("\\.")[0]);
            if (allChildren != null) {
                // The value is read back through toString, so it must print as JSON array text.
                JSONArray children = JSONArray.parseArray(allChildren.toString());
                for (int i = 0; i < children.size(); i++) {
                    JSONObject jsonObject = children.getJSONObject(i);
                    valueList.add(jsonObject.getString(fieldName.split("\\.")[1]));
                }
            }
        } else {
            valueList.add(rowData.getString(fieldName));
        }

        for (int i = 0; i < valueList.size(); i++) {
            String value = valueList.get(i);
            if (!needFieldType.contains(type)) {
                finalValueList.add(value);
            } else {
                if ("dateRange".equals(type)) {
                    // E.g. "a,b" becomes "a - b"; null or empty becomes "" for all reformatted
                    // types.
                    value = StrUtil.isNotEmpty(value) ? value.replace(",", " - ") : "";
                } else if ("fileUpload".equals(type)) {
                    // 换行符转为 \r\n，以便单元格内换行显示
                    value = StrUtil.isNotEmpty(value) ? value.replace("\n", "\r\n") : "";
                } else {
                    // Covers cascadeSelect and addressSelect: "x,y,z" becomes "x/y/z".
                    value = StrUtil.isNotEmpty(value) ? value.replace(",", "/") : "";
                }
                finalValueList.add(value);
            }
        }
        return finalValueList;
    }

    private int createHeader(List<FormItem> formItemList) {
        // 创建第一行表头
        createHeaderFirstRow(formItemList);

        // 判断是否存在父项，若存在，创建第二行表头
        Optional<FormItem> haveChildrenItem = formItemList.stream().filter(item -> item.containsChildren()).findAny();
        if (haveChildrenItem.isPresent()) {
            createHeaderSecondRow(formItemList);
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Each item takes children.size() columns, or 1, with its title in the first cell. E.g. a
     * parent with 3 children starting at column 2 is merged across columns 2 to 4 on row 0.
     */
    private void createHeaderFirstRow(List<FormItem> formItemList) {
        XSSFRow firstRow = sheet.createRow(0);
        int currentColNum = 0;
        for (int i = 0; i < formItemList.size(); i++) {
            FormItem formItem = formItemList.get(i);
            int size = 1;
            // 如果存在子项，0 行取父项名称填充
            if (formItem.containsChildren()) {
                size = formItem.getChildren().size();
                CellRangeAddress rangeAddress = new CellRangeAddress(0, 0, currentColNum, currentColNum + size - 1);
                // A parent with a single child is not merged, because its region would be one
                // cell.
                if (size > 1) {
                    sheet.addMergedRegion(rangeAddress);
                }
            }
            for (int j = 0; j < size; j++) {
                firstRow.createCell(currentColNum + j);
            }
            firstRow.getCell(currentColNum).setCellValue(formItem.getSelfTitle());
            currentColNum += size;
        }
    }

    /**
     * Walks the columns with the same width rule as the first row so that both header rows line
     * up.
     */
    private void createHeaderSecondRow(List<FormItem> formItemList) {
        XSSFRow secondRow = sheet.createRow(1);
        int currentColNum = 0;
        for (int i = 0; i < formItemList.size(); i++) {
            FormItem formItem = formItemList.get(i);
            int size = 1;
            if (formItem.containsChildren()) {
                size = formItem.getChildren().size();
                for (int j = 0; j < size; j++) {
                    XSSFCell cell = secondRow.createCell(currentColNum + j);
                    cell.setCellValue(formItem.getChildren().get(j).getSelfTitle());
                }
            } else {
                // 无子项的列与第一行纵向合并
                secondRow.createCell(currentColNum);
                // A column with no children spans both header rows.
                CellRangeAddress rangeAddress = new CellRangeAddress(0, 1, currentColNum, currentColNum);
                sheet.addMergedRegion(rangeAddress);
            }
            currentColNum += size;
        }
    }

    /**
     * 处理组件子级，为单一父级目录填充子集，子级之间使用 . 连接
     *
     * @param columns 表头集合
     * @return 归纳以后的表头集合
     */
    public List<FormItem> mergeChildrenItem(List<FormItem> columns) {
        // Each child column (non-null parent title) builds a new parent named by the prefix before
        // the dot, holding every column that shares that prefix. The parent lands at the position
        // of its first child, and distinct() keeps only one parent per prefix if FormItem equality
        // treats these new instances as equal.
        return columns.stream().map(formItem -> {
            if (formItem.getParentTitle() == null) {
                return formItem;
            } else {
                String parentItemName = formItem.getFieldName().split("\\.")[0];
                String parentItemTitle = formItem.getParentTitle();
                List<FormItem> childrenItems = columns.stream().filter(item -> item.getParentTitle() != null)
                        .filter(item -> parentItemName.equals(item.getFieldName().split("\\.")[0]))
                        .collect(Collectors.toList());
                FormItem item = new FormItem();
                item.setFieldName(parentItemName);
                item.setSelfTitle(parentItemTitle);
                item.setChildren(childrenItems);
                return item;
            }
        }).distinct().collect(Collectors.toList());
    }

    /**
     * Creates rows from start up to end - 1; end is exclusive.
     */
    public void createRow(int start, int end) {
        for (int j = start; j < end; j++) {
            sheet.createRow(j);
        }
    }
}
