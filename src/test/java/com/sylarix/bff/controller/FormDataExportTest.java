/*
 * Publishes forms, stores records through the save endpoints, then downloads Word and Excel files
 * and the table script. The files are parsed with Apache POI and the script is split into
 * statements to check their contents. The cell and row text helpers and the print fixtures come
 * from DocxDefaultBuildTest, and Excel rows are read through ExcelFileBuilderTest, so assertions
 * compare rows as '|'-joined strings. record builds save bodies for workflow and no-workflow forms
 * alike, adding a workflowid only when formType is 1. excelParam builds the export request shared
 * by the Excel checks.
 */
package com.sylarix.bff.controller;

import static com.sylarix.bff.controller.DocxDefaultBuildTest.PNG;
import static com.sylarix.bff.controller.DocxDefaultBuildTest.PRINT_CONFIG;
import static com.sylarix.bff.controller.DocxDefaultBuildTest.cells;
import static com.sylarix.bff.controller.DocxDefaultBuildTest.rows;
import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.testsupport.Forms;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Word and Excel exports of stored records and the CREATE TABLE script of published forms, read
 * back from the files the endpoints answer.
 */
@SpringBootTest
@AutoConfigureMockMvc
class FormDataExportTest {

    /**
     * Maps each user id to its name, department id and department name. record reads the array by
     * index.
     */
    private static final Map<String, String[]> USERS = Map.of("u1000", new String[]{"管理员", "D100", "示例集团"},
            "u1001", new String[]{"张三", "D110", "办公室"}, "u1002", new String[]{"李四", "D120", "财务部"});
    /**
     * One approval idea, printed by both Word endpoints as the user name, the time in parentheses
     * and then the content.
     */
    private static final String IDEAS = "[{\"content\":\"同意\",\"createTime\":\"2026-12-17 10:00:00\",\"user\":{\"userName\":\"李四\"}}]";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void wordPrintsAStoredRecordInTheDefaultLayoutAndInATemplate() throws Exception {
        JSONObject form = Forms.publish(mvc, Forms.design("打印表单", null));
        JSONArray items = form.getJSONObject("formConfig").getJSONArray("items");
        String id = Forms.send(mvc, post(P + "/formData"), record(form, "u1001", "出差北京", 1200, "机票", 800, "住宿", 400))
                .getString("id");
        // The Word requests receive the record as detail returns it, and the child rows collected
        // here in that returned order are what the printed tables must show.
        JSONObject values = JSON.parseObject(mvc.perform(get(P + "/formData/detail/" + id).param("formDesignId", form.getString("id"))
                .param("userId", "u1001")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8)).getJSONObject("formValues");
        List<String> childRows = values.getJSONArray("field_5").toJavaList(JSONObject.class).stream()
                .map(row -> row.getString("field_6") + "|" + row.getString("field_7")).collect(Collectors.toList());
        assertThat(childRows).containsExactlyInAnyOrder("机票|800", "住宿|400");
        // Adds one attachment and one seal placed relative to field_3. 245760 bytes divided by
        // 1024 gives 240, which is printed as 240.00KB.
        values.fluentPut("files", JSON.parseArray("[{\"title\":\"行程单.pdf\",\"fileLength\":245760}]")).fluentPut("stamps", JSON.parseArray(
                "[{\"relFieldName\":\"field_3\",\"url\":\"" + PNG + "\",\"width\":30,\"height\":30,\"relLeft\":\"1\",\"relTop\":\"0\",\"updateTime\":\"2026-12-17\"}]"));
        JSONObject data = new JSONObject().fluentPut("formValues", values).fluentPut("ideaList", JSON.parseArray(IDEAS));

        // mainTable sets item 0 alone on the first row and items 2 and 3 side by side on the
        // second. The subform item 4 and the attachments are printed as separate tables.
        JSONObject layout = new JSONObject().fluentPut("formTitle", "出差报销").fluentPut("data", data).fluentPut("printConfig", JSON.parseObject(PRINT_CONFIG))
                .fluentPut("mainTable", List.of(List.of(items.get(0)), List.of(items.get(2), items.get(3)))).fluentPut("subFormItems", List.of(items.get(4)))
                .fluentPut("fileUploadItems", JSON.parseArray("[{\"fieldName\":\"files\",\"title\":\"附件\"}]"));
        // The download is named after formTitle plus .docx, URL-encoded as UTF-8 in
        // Content-Disposition.
        XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(download("/formData/downloadDocx", layout)
                .andExpect(header().string("Content-Disposition", "attachment; filename=" + URLEncoder.encode("出差报销.docx", "UTF-8")))
                .andReturn().getResponse().getContentAsByteArray()));
        List<XWPFTable> tables = doc.getTables();
        // the seal's date (a text box) reads as part of the title cell it floats on
        assertThat(rows(tables.get(0))).containsExactly("事由|出差北京<" + "|-".repeat(22),
                "金额 (\n2026-12-17\n)|1200<" + "|-".repeat(10) + "|日期|2026-12-01<" + "|-".repeat(10));
        // The first row of the child table is skipped, and the next two rows must equal the stored
        // child rows in order.
        assertThat(rows(tables.get(1)).subList(1, 3)).isEqualTo(childRows);
        assertThat(rows(tables.get(2))).containsExactly("序号|附件名称|附件大小", "1|行程单.pdf|240.00KB");
        assertThat(doc.getParagraphs()).extracting(XWPFParagraph::getText).contains("审批意见", "李四(2026-12-17 10:00:00)", "同意");
        // The seal is the document's only picture.
        assertThat(doc.getAllPictures()).hasSize(1);

        // Each inner array is one grid row of four cells. field_1 carries a merge of [0,2] and the
        // cells after it are null. The row holding subform fields is repeated once per child row,
        // so the two child rows occupy table rows 1 and 2 and the amount row moves to row 3.
        JSONObject template = new JSONObject().fluentPut("formTitle", "出差报销").fluentPut("data", data).fluentPut("printConfig", JSON.parseObject(PRINT_CONFIG))
                .fluentPut("items", JSON.parseArray("""
                        [[{"title":"事由","isTitle":true,"style":{}},{"fieldName":"field_1","isSubForm":false,"merge":[0,2],"style":{}},null,null],
                         [{"title":"明细","isTitle":true,"style":{}},{"title":"项目","isTitle":true,"style":{}},
                          {"fieldName":"field_6","parentFieldName":"field_5","isSubForm":true,"style":{}},
                          {"fieldName":"field_7","parentFieldName":"field_5","isSubForm":true,"style":{}}],
                         [{"title":"金额","isTitle":true,"style":{}},{"fieldName":"field_3","isSubForm":false,"style":{}},
                          {"title":"意见","isTitle":true,"style":{}},{"fieldName":"ideas","type":"ideaList","style":{}}]]"""));
        XWPFTable table = new XWPFDocument(new ByteArrayInputStream(download("/formData/downloadDocxTemplate", template).andReturn()
                .getResponse().getContentAsByteArray())).getTables().get(0);
        assertThat(cells(table.getRow(0))).isEqualTo("事由|出差北京<|-|-");
        assertThat(rows(table).subList(1, 3)).isEqualTo(childRows.stream().map(row -> "明细|项目|" + row).collect(Collectors.toList()));
        // An ideaList cell prints each idea as the user name with the time in parentheses, a colon
        // and then the content.
        assertThat(cells(table.getRow(3))).isEqualTo("金额|1200|意见|李四(2026-12-17 10:00:00):同意");
    }

    @Test
    void excelHoldsTheRecordsTheCallerMaySeeWithTheirChildRowsAndFilters() throws Exception {
        JSONObject form = Forms.publish(mvc, Forms.design("导出表单", null));
        Forms.send(mvc, post(P + "/formData"), record(form, "u1001", "出差北京", 1200, "机票", 800, "住宿", 400));
        Forms.send(mvc, post(P + "/formData"), record(form, "u1001", "培训上海", 300, "培训费", 300));
        Forms.send(mvc, post(P + "/formData"), record(form, "u1002", "采购", 60, "纸", 60));

        // The two header rows come from grouping the columns that share parentTitle 明细. Each child
        // row after the first gets its own line with the parent columns left blank. Records are
        // sorted by field_1 ascending and numbered from 1, and u1002's record is not exported for
        // u1001.
        assertThat(excel("/formData", excelParam(form, "u1001", "D110"))).containsExactly("序号|事由|明细||起草人", "||项目|小计|",
                "1|出差北京|机票|800|张三", "||住宿|400", "2|培训上海|培训费|300|张三");
        assertThat(excel("/formData", excelParam(form, "u1002", "D120"))).endsWith("1|采购|纸|60|李四");
        JSONObject filtered = excelParam(form, "u1001", "D110").fluentPut("queryCriteriaItems",
                JSON.parseArray("[{\"id\":\"field_1\",\"operator\":\"contain\",\"value\":\"上海\"}]"));
        // The filter leaves the two header rows and one record, which is numbered 1 again.
        assertThat(excel("/formData", filtered)).hasSize(3).endsWith("1|培训上海|培训费|300|张三");
        // An empty column list is refused with 400 instead of producing an empty sheet.
        mvc.perform(post(P + "/formData/downloadExcel").contentType(MediaType.APPLICATION_JSON)
                        .content(excelParam(form, "u1001", "D110").fluentPut("columns", List.of()).toJSONString()))
                .andExpect(status().isBadRequest()).andExpect(content().string("导出列不可为空"));

        // without a workflow: R02 views all, u1001 manages D120's records, R01 only its own
        JSONObject noFlow = Forms.send(mvc, post(P + "/formNotWorkflowData/pub"), Forms.send(mvc, post(P + "/formDesign"),
                Forms.noFlowDesign("领用导出", null)));
        // The no-flow design's formType is not 1, so record adds no workflowid and the save goes
        // to the no-workflow endpoint.
        Forms.send(mvc, post(P + "/formNotWorkflowData"), record(noFlow, "u1002", "笔记本", 3, "纸", 1, "笔", 2));
        Forms.send(mvc, post(P + "/formNotWorkflowData"), record(noFlow, "u1000", "草稿一", 1));
        // With role R02, u1002 gets both users' records, including u1000's.
        assertThat(titles(excelParam(noFlow, "u1002", "D120", "R02"))).containsExactlyInAnyOrder("笔记本", "草稿一");
        assertThat(excel("/formNotWorkflowData", excelParam(noFlow, "u1001", "D110", "R01")))
                .containsExactly("序号|事由|明细||起草人", "||项目|小计|", "1|笔记本|纸|1|李四", "||笔|2");
        assertThat(titles(excelParam(noFlow, "u1000", "D100", "R01"))).containsExactly("草稿一");
    }

    @Test
    void exportTableScriptCreatesThePublishedFormsTables() throws Exception {
        JSONObject form = Forms.publish(mvc, Forms.design("建表表单", null));
        // Upper-cased so the names match the script's CREATE TABLE statements, which the
        // assertions below look for in upper case.
        String table = form.getString("tableName").toUpperCase();
        String childTable = form.getJSONObject("formConfig").getJSONArray("items").getJSONObject(4).getString("tableName").toUpperCase();
        // Splitting on ';' with an optional CRLF drops each statement's terminator and line break,
        // so statements compare as bare text.
        List<String> statements = Arrays.asList(mvc.perform(get(P + "/formData/export-table")).andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment; filename=\"sinoform_create_table.sql\""))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8).split(";(\r\n)?"));
        assertThat(statements).contains("CREATE TABLE " + childTable
                + " (ID varchar (24), FIELD_5_ID varchar (24), FIELD_6 varchar (200), FIELD_7 varchar (20), PRIMARY KEY (`ID`))");
        // orElseThrow fails the test when the script has no statement for the main table.
        String main = statements.stream().filter(sql -> sql.startsWith("CREATE TABLE " + table + " (")).findFirst().orElseThrow();

        // the script gives the columns publishing gave
        String copy = "X" + table;
        // The main statement is run under a copied name, so the script's column list can be
        // compared with the table that publishing created.
        jdbcTemplate.execute(main.replace(table, copy));
        // The finally block drops the copy even when the assertion fails, so a repeated run can
        // create it again.
        try {
            String columns = "SELECT CONCAT(COLUMN_NAME, ' ', COLUMN_TYPE) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE()"
                    + " AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION";
            // Columns are compared as name and type in ordinal order, so both the order and the
            // types must match the published table.
            assertThat(jdbcTemplate.queryForList(columns, String.class, copy)).contains("FIELD_1 varchar(200)", "FIELD_2 text")
                    .isEqualTo(jdbcTemplate.queryForList(columns, String.class, table));
        } finally {
            jdbcTemplate.execute("DROP TABLE " + copy);
        }
    }

    private ResultActions download(String path, JSONObject body) throws Exception {
        // Every download must answer 200. The returned ResultActions lets callers add header
        // checks and read the body bytes.
        return mvc.perform(post(P + path).contentType(MediaType.APPLICATION_JSON).content(body.toJSONString())).andExpect(status().isOk());
    }

    /** The sheet's rows as text, see ExcelFileBuilderTest. */
    private List<String> excel(String controller, JSONObject param) throws Exception {
        // Reads the first sheet of the returned workbook.
        return ExcelFileBuilderTest.rows(new XSSFWorkbook(new ByteArrayInputStream(download(controller + "/downloadExcel", param)
                .andReturn().getResponse().getContentAsByteArray())).getSheetAt(0));
    }

    /** The titles (事由) of the records in the no-flow export. */
    private List<String> titles(JSONObject param) throws Exception {
        // Skips the two header rows and takes the second column. Blank titles belong to
        // continuation lines of child rows and are dropped.
        return excel("/formNotWorkflowData", param).stream().skip(2).map(row -> row.split("\\|")[1]).filter(title -> !title.isEmpty())
                .collect(Collectors.toList());
    }

    private static JSONObject excelParam(JSONObject form, String userId, String deptId, String... roles) {
        // The roles passed become roleIds, and none gives an empty list. Sorting is always by
        // field_1 ascending, which fixes the order of rows and numbers.
        return new JSONObject().fluentPut("formDesignId", form.getString("id")).fluentPut("userId", userId).fluentPut("deptId", deptId)
                .fluentPut("roleIds", List.of(roles)).fluentPut("sort", JSON.parseObject("{\"name\":\"field_1\",\"direction\":\"ASC\"}"))
                .fluentPut("columns", JSON.parseArray("""
                        [{"fieldName":"field_1","selfTitle":"事由"},{"fieldName":"field_5.field_6","selfTitle":"项目","parentTitle":"明细"},
                         {"fieldName":"field_5.field_7","selfTitle":"小计","parentTitle":"明细"},{"fieldName":"userName","selfTitle":"起草人"}]"""));
    }

    /** A save body of the user's record with child rows given as name, amount pairs. */
    private static JSONObject record(JSONObject form, String userId, String title, int amount, Object... rows) {
        String[] user = USERS.get(userId);
        String userName = user[0];
        String deptId = user[1];
        String deptName = user[2];
        JSONObject values = new JSONObject(true).fluentPut("field_1", title).fluentPut("field_2", "说明").fluentPut("field_3", amount)
                .fluentPut("field_4", "2026-12-01").fluentPut("status", "草稿").fluentPut("userId", userId).fluentPut("userName", userName)
                .fluentPut("deptId", deptId).fluentPut("deptName", deptName);
        // Only a form with formType 1 gets a workflowid, taken from its first flow config.
        if (form.getIntValue("formType") == 1) {
            values.put("workflowid", form.getJSONArray("flowConfigs").getJSONObject(0).getString("id"));
        }
        JSONArray children = new JSONArray();
        // Rows are read in pairs of name and amount. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rows.length; i += 2) {
            children.add(new JSONObject().fluentPut("field_6", rows[i]).fluentPut("field_7", rows[i + 1]));
        }
        values.put("field_5", children);
        JSONObject operationUser = new JSONObject().fluentPut("userId", userId).fluentPut("userName", userName).fluentPut("deptId", deptId)
                .fluentPut("deptName", deptName).fluentPut("deptNameAll", "示例集团/" + deptName);
        // searchValues is a deep copy of formValues made through JSON text. No id is set, so each
        // call saves a new record.
        return new JSONObject().fluentPut("formDesignId", form.getString("id")).fluentPut("formValues", values)
                .fluentPut("searchValues", JSON.parseObject(values.toJSONString())).fluentPut("operationUser", operationUser);
    }
}
