/*
 * Exercises dashboard storage and the chart aggregation endpoint over MockMvc, against five
 * records that are saved once for the whole class. The first test saves, retitles, publishes and
 * deletes a dashboard, checking the menu entry, the resource row on the remote server and the
 * asynchronous push to the portal receiver. The other tests post chart requests, built by the
 * request and chart helpers, to combinedGroup and turn the answers into lists or maps with values,
 * cells, series and slices. Every expected number is a sum, average, count or maximum over those
 * five records, so adding or changing a record changes many assertions.
 */
package com.sylarix.bff.controller;

import static com.sylarix.testsupport.Forms.P;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.testsupport.Forms;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Dashboards and their charts over five records of a published form (through the REST endpoints,
 * MariaDB, the MongoDB stand-in and the remote stand-in, whose departments give the levels):
 * 差旅 100 2024-01-15 D110 (小计 60) · 差旅 250.5 2024-02-20 D120 · 办公 80 2024-02-03 D121 ·
 * 招待 300 2024-04-10 D210 · 办公 20 2024-05-30 D110.
 */
@SpringBootTest
@AutoConfigureMockMvc
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DashboardControllerTest {
    private static final String D = P + "/dashboard";
    /**
     * Each user maps to name, department id and department name, in that order; record reads them
     * by index, and u1001 owns two of the records.
     */
    private static final Map<String, String[]> USERS = Map.of("u1001", new String[]{"张三", "D110", "办公室"},
            "u1002", new String[]{"李四", "D120", "财务部"}, "u1003", new String[]{"王五", "D121", "会计科"},
            "u1004", new String[]{"赵六", "D210", "综合部"});
    /**
     * Dimensions and metrics are single-quoted JSON fragments, which fastjson accepts; the %s
     * slots take a department level, a date group rule, or a summary such as sum, average or max.
     */
    private static final String BY_TITLE = "{'fieldName':'field_1','title':'事由','fieldType':'input'}";
    private static final String BY_DEPT = "{'fieldName':'deptName','title':'部门','deptLevel':'%s'}";
    private static final String BY_DATE = "{'fieldName':'field_4','title':'日期','fieldType':'datepicker','groupRule':'%s'}";
    /**
     * Summed over all five records, this metric gives 750.5.
     */
    private static final String AMOUNT = "{'id':'field_3','fieldName':'field_3','title':'金额','fieldType':'numberInput','summary':'%s'}";
    /**
     * Counts records through field_1, so each record adds 1 to its group.
     */
    private static final String COUNT = "{'id':'field_1','fieldName':'field_1','title':'笔数','fieldType':'input','summary':'count'}";

    @Autowired
    private MockMvc mvc;
    /**
     * Host of the server whose getDataBySql endpoint remoteRow queries.
     */
    @Value("${sinoform.workflowServerUri}")
    private String remote;
    /**
     * URL read by pushedNode to see the application trees pushed to the portal.
     */
    @Value("${url.resourcePublishUrl}")
    private String receiver;

    /**
     * Set once in fiveRecords and read by every test; the PER_CLASS lifecycle lets the BeforeAll
     * method be non-static and fill these instance fields.
     */
    private JSONObject application;
    private String formId;

    @BeforeAll
    void fiveRecords() throws Exception {
        application = Forms.application(mvc, "报表应用" + System.nanoTime());
        JSONObject form = Forms.publish(mvc, Forms.design("费用报销", application));
        formId = form.getString("id");
        // Each record is saved against the first flow of the published form.
        String flowId = form.getJSONArray("flowConfigs").getJSONObject(0).getString("id");
        // The last argument is the child-form subtotal; only this record's subtotal differs from
        // its amount, 60 against 100, which the subtotal chart relies on.
        record(flowId, "u1001", "差旅", "100", "2024-01-15", 60);
        record(flowId, "u1002", "差旅", "250.5", "2024-02-20", 250.5);
        record(flowId, "u1003", "办公", "80", "2024-02-03", 80);
        record(flowId, "u1004", "招待", "300", "2024-04-10", 300);
        record(flowId, "u1001", "办公", "20", "2024-05-30", 20);
    }

    @Test
    void dashboardIsSavedRetitledPublishedChartedAndDeleted() throws Exception {
        String appId = application.getString("id");
        // The dashboard is not public when saved; that flips on publish.
        JSONObject dashboard = Forms.send(mvc, post(D), JSON.parseObject("{'title':'费用看板','appId':'" + appId + "','createUserId':'u1000',"
                + "'createDeptId':'D100','navigationPosition':{'position':'child','ext':'dashboard','reference':'" + application.getString("resourceId")
                + "'},'viewers':[{'type':'user','id':'u1000','deptId':'D100'}],'components':[{'id':'c1','type':'column_chart','formId':'" + formId + "'}]}"));
        String id = dashboard.getString("id");
        assertThat(dashboard.getBoolean("isPublic")).isFalse();
        assertThat(dashboard.getString("sysId")).isEqualTo("sinoform-local");
        // The saved dashboard must show up in the application's menu as a dashboard node with its
        // title.
        String menu = mvc.perform(get(P + "/applicationMenu/" + appId + "/menu")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertThat(JSON.parseArray(menu).toJavaList(JSONObject.class)).anyMatch(item -> id.equals(item.getString("id"))
                && "dashboard".equals(item.getString("ext")) && "费用看板".equals(item.getString("name")));

        // Retitle takes dashboardId and newName, not the dashboard body.
        Forms.send(mvc, put(D + "/retitle"), new JSONObject().fluentPut("dashboardId", id).fluentPut("newName", "费用看板2024"));
        JSONObject stored = Forms.send(mvc, get(D + "/" + id), null);
        assertThat(stored.getString("title")).isEqualTo("费用看板2024");

        // refused once by the resource centre, the dashboard is sent again by the next publish
        Forms.whileResourceCentreFails(mvc, () -> mvc.perform(post(D + "/pub").contentType(MediaType.APPLICATION_JSON)
                .content(stored.toJSONString())).andExpect(status().isBadRequest()));
        // The second publish succeeds and assigns the navigation resource whose row is then read
        // on the remote server.
        JSONObject published = Forms.send(mvc, post(D + "/pub"), stored);
        assertThat(published.getBoolean("isPublic")).isTrue();
        String resourceId = published.getJSONObject("navigationPosition").getString("resourceId");
        // The row holds the new title, the application's resource as parent, and the dashboard's
        // route built from the application and dashboard ids.
        assertThat(remoteRow("SELECT RESOURCENAME, RESOURCECONTENT, RESOURCEPID FROM SYS_RESOURCE WHERE RESOURCEID = '" + resourceId + "'"))
                .containsEntry("resourcename", "费用看板2024").containsEntry("resourcepid", application.getString("resourceId"))
                .containsEntry("resourcecontent", "/intellisense-form/app/" + appId + "/dashboard/" + id);
        assertThat(Forms.send(mvc, get(D + "/" + id), null).getBoolean("isPublic")).isTrue();
        // The push is checked by polling, since it is sent asynchronously.
        JSONObject pushed = pushedNode(appId, id);
        assertThat(pushed).containsEntry("type", "dashboard").containsEntry("title", "费用看板2024").containsEntry("resourceId", resourceId);

        // a bar chart by 事由, a pie chart and a total of 金额
        String amount = String.format(AMOUNT, "sum");
        JSONObject bar = chart("column_chart", List.of(BY_TITLE), amount, null);
        // A column_chart puts its categories on yAxis; in the bar_chart tests they are on xAxis.
        assertThat(bar.getJSONObject("yAxis").getJSONArray("data")).containsExactly("办公", "差旅", "招待");
        // 办公 is 80 + 20, 差旅 is 100 + 250.5, and 招待 is 300.
        assertThat(values(bar, 0)).containsExactly(100.0, 350.5, 300.0);
        assertThat(bar.getJSONArray("series").getJSONObject(0)).containsEntry("type", "bar").containsEntry("name", "金额");
        JSONObject pie = chart("pie_chart", List.of(BY_TITLE), amount, null);
        assertThat(slices(pie)).containsExactly(Map.entry("办公", 100.0), Map.entry("差旅", 350.5), Map.entry("招待", 300.0));
        // A metric_chart with no dimension returns one total: 100 + 250.5 + 80 + 300 + 20 = 750.5.
        assertThat(chart("metric_chart", List.of(), amount, null).getDouble("total")).isEqualTo(750.5);
        // a metric of the child form 明细 joins its table
        JSONObject subtotal = chart("bar_chart", List.of(BY_TITLE), "{'fieldName':'field_7','fieldType':'numberInput','summary':'sum'}", null);
        // The child rows' subtotals give 差旅 60 + 250.5 = 310.5, while 办公 and 招待 equal their
        // amounts.
        assertThat(values(subtotal, 0)).containsExactly(100.0, 310.5, 300.0);

        // Delete answers with the id; afterwards both fetch and retitle give 400.
        mvc.perform(delete(D + "/" + id)).andExpect(status().isOk()).andExpect(content().string(id));
        mvc.perform(get(D + "/" + id)).andExpect(status().isBadRequest()).andExpect(content().string("仪表盘设计数据没有找到"));
        mvc.perform(put(D + "/retitle").contentType(MediaType.APPLICATION_JSON).content("{\"dashboardId\":\"" + id + "\",\"newName\":\"x\"}"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void filtersNarrowTheRecordsAndItemsWithoutValueAreDropped() throws Exception {
        String amount = String.format(AMOUNT, "sum");
        // The gte date filter keeps three records, 差旅 250.5, 招待 300 and 办公 20, because the 100 and
        // 80 records fall before the bound.
        JSONObject bar = chart("bar_chart", List.of(BY_TITLE), amount, "[{'id':'field_4','operator':'gte','value':'2024-02-10'}]");
        assertThat(values(bar, 0)).containsExactly(20.0, 250.5, 300.0);
        // The same filter on a total gives 250.5 + 300 + 20 = 570.5.
        assertThat(chart("metric_chart", List.of(), amount, "[{'id':'field_4','operator':'gte','value':'2024-02-10'}]")
                .getDouble("total")).isEqualTo(570.5);
        // userName is a column of every record; an item whose value is null is left out
        assertThat(chart("metric_chart", List.of(), amount, "[{'id':'userName','operator':'contain','value':'张'},"
                + "{'id':'field_1','operator':'equal','value':null}]").getDouble("total")).isEqualTo(120.0);
        // In the total above, 120 is u1001's 100 + 20; here only the two 差旅 records match, so the
        // count is 2.
        assertThat(chart("metric_chart", List.of(), COUNT, "[{'id':'field_1','operator':'equal','value':'差旅'}]")
                .getDouble("total")).isEqualTo(2.0);
    }

    @Test
    void datesGroupByTheRuleInTheRequestedOrderWithEachAggregate() throws Exception {
        // Three metrics on one month dimension give three series in the order listed: sum, average
        // and count. Sorting on field_4 makes the chart helper sort by the dimension, ascending.
        JSONObject line = chart("line_chart", List.of(String.format(BY_DATE, "month")),
                String.format(AMOUNT, "sum") + "," + String.format(AMOUNT, "average") + "," + COUNT, null, "field_4", "asc");
        assertThat(line.getJSONObject("xAxis").getJSONArray("data")).containsExactly("2024年01", "2024年02", "2024年04", "2024年05");
        // The second month holds 250.5 and 80, giving sum 330.5, average 165.25 and count 2.
        assertThat(values(line, 0)).containsExactly(100.0, 330.5, 300.0, 20.0);
        assertThat(values(line, 1)).containsExactly(100.0, 165.25, 300.0, 20.0);
        assertThat(values(line, 2)).containsExactly(1.0, 2.0, 1.0, 1.0);
        assertThat(line.getJSONArray("series").getJSONObject(0)).containsEntry("type", "line");

        // Sorting descending by date puts the second quarter first: 招待 and the second 办公 record
        // make 2, and the other three records make 3.
        JSONObject pie = chart("pie_chart", List.of(String.format(BY_DATE, "quarter")), COUNT, null, "field_4", "desc");
        assertThat(slices(pie)).containsExactly(Map.entry("2024年第2季度", 2.0), Map.entry("2024年第1季度", 3.0));
        // With the year rule all five records fall into one group, and max picks 300.
        JSONObject max = chart("bar_chart", List.of(String.format(BY_DATE, "year")), String.format(AMOUNT, "max"), null);
        assertThat(values(max, 0)).containsExactly(300.0);
    }

    @Test
    void departmentsGroupByTheirCodeAtTheChosenLevel() throws Exception {
        String amount = String.format(AMOUNT, "sum");
        // Level 5 keeps every department code; JT-BGS gathers u1001's two records, 100 + 20. cells
        // reads the categories from xAxis, or from yAxis when xAxis is absent.
        assertThat(cells(chart("bar_chart", List.of(String.format(BY_DEPT, "5")), amount, null), 0))
                .isEqualTo(Map.of("JT-BGS", 120.0, "JT-CW", 250.5, "JT-CW-KJ", 80.0, "FGS-ZH", 300.0));
        // level 2 leaves out 会计科 (level 3)
        assertThat(cells(chart("bar_chart", List.of(String.format(BY_DEPT, "2")), amount, null), 0))
                .isEqualTo(Map.of("JT-BGS", 120.0, "JT-CW", 250.5, "FGS-ZH", 300.0));
        // Counting at level 2, JT-BGS has u1001's two records.
        assertThat(slices(chart("pie_chart", List.of(String.format(BY_DEPT, "2")), COUNT, null)))
                .isEqualTo(Map.of("JT-BGS", 2.0, "JT-CW", 1.0, "FGS-ZH", 1.0));

        // two dimensions: one series per department, one value per quarter
        assertThat(series(chart("bar_chart", List.of(String.format(BY_DATE, "quarter"), String.format(BY_DEPT, "2")), COUNT, null)))
                .isEqualTo(Map.of("JT-BGS", Map.of("2024年第1季度", 1.0, "2024年第2季度", 1.0),
                        "JT-CW", cellsWithNull("2024年第1季度", 1.0, "2024年第2季度"), "FGS-ZH", cellsWithNull("2024年第2季度", 1.0, "2024年第1季度")));
        // the two records of 差旅 in the first quarter merge into one cell
        assertThat(series(chart("bar_chart", List.of(BY_TITLE, String.format(BY_DATE, "quarter")), String.format(AMOUNT, "sum"), null)))
                .isEqualTo(Map.of("2024年第1季度", cellsWithNull("办公", 80.0, "差旅", 350.5, "招待"),
                        "2024年第2季度", cellsWithNull("办公", 20.0, "招待", 300.0, "差旅")));
    }

    @Test
    void valueSortTopSizeAndTheRestBucket() throws Exception {
        // Sorting on the metric field, descending, orders the categories by summed amount: 350.5,
        // 300, 100.
        JSONObject bar = chart("bar_chart", List.of(BY_TITLE), String.format(AMOUNT, "sum"), null, "field_3", "desc");
        assertThat(bar.getJSONObject("xAxis").getJSONArray("data")).containsExactly("差旅", "招待", "办公");
        // sorted by the amount while showing its sum and its average
        assertThat(chart("bar_chart", List.of(BY_TITLE), String.format(AMOUNT, "sum") + "," + String.format(AMOUNT, "average"), null,
                "field_3", "desc").getJSONObject("xAxis").getJSONArray("data")).containsExactly("差旅", "招待", "办公");
        // top 1 of the counts by 事由 from SQL, the rest (其他) counts the records of the other groups
        JSONObject top = chart("pie_chart", List.of(BY_TITLE), COUNT, null, "field_1", "desc", 1);
        // With size 1 only 差旅, with 2 records, is kept; 其他 counts 办公's 2 and 招待's 1, and the axis
        // holds only the kept category.
        assertThat(slices(top)).hasSize(2).containsEntry("其他", 3.0);
        assertThat(top.getJSONObject("xAxis").getJSONArray("data")).hasSize(1);
        // top 2 departments by amount, regrouped in memory; 其他 = 120 + 80
        JSONObject depts = chart("pie_chart", List.of(String.format(BY_DEPT, "5")), String.format(AMOUNT, "sum"), null, "field_3", "desc", 2);
        // FGS-ZH 300 and JT-CW 250.5 are kept, and the rest bucket comes first in the pie.
        assertThat(slices(depts)).containsExactly(Map.entry("其他", 200.0), Map.entry("FGS-ZH", 300.0), Map.entry("JT-CW", 250.5));
        // shares rounded to 4 places, the rounding error goes to the last slice
        JSONObject percent = chart("pie_chart", List.of(BY_TITLE),
                "{'id':'field_3','fieldName':'field_3','fieldType':'numberInput','summary':'sum','calcute':'percent'}", null);
        // 100 / 750.5 rounds to 0.1332 and 350.5 / 750.5 to 0.467; the last slice becomes 1 −
        // 0.1332 − 0.467 = 0.3998 instead of its own rounded 0.3997, so the shares add up to
        // exactly 1.
        assertThat(slices(percent)).containsExactly(Map.entry("办公", 0.1332), Map.entry("差旅", 0.467), Map.entry("招待", 0.3998));
    }

    @Test
    void mistakesAreAnsweredWithAMessage() throws Exception {
        String amount = String.format(AMOUNT, "sum");
        // Each case breaks one rule of the request and expects a 400 with the server's message: an
        // unknown form, no metric, no dimension outside a metric chart, two dimensions with two
        // metrics, a metric chart with two metrics, and three dimensions.
        expectBadRequest(request("bar_chart", List.of(BY_TITLE), amount, null).fluentPut("formId", "noSuchForm"), "表单信息未找到");
        expectBadRequest(request("bar_chart", List.of(BY_TITLE), null, null), "指标值不可为空");
        expectBadRequest(request("bar_chart", List.of(), amount, null), "只有指标图，维度可以为零");
        expectBadRequest(request("bar_chart", List.of(BY_TITLE, BY_TITLE), amount + "," + COUNT, null), "二维指标，仅支持一个指标");
        expectBadRequest(request("metric_chart", List.of(), amount + "," + COUNT, null), "0维度的维度表,指标值不可为空且仅可以指定一个");
        expectBadRequest(request("bar_chart", List.of(BY_TITLE, BY_TITLE, BY_TITLE), amount, null), "维度和指标的数量暂时不支持该图标类型");
        // Publishing requires a navigationPosition; without one the answer is 400.
        mvc.perform(post(D + "/pub").contentType(MediaType.APPLICATION_JSON).content("{\"title\":\"无位置看板\",\"appId\":\""
                + application.getString("id") + "\"}")).andExpect(status().isBadRequest()).andExpect(content().string("仪表盘的位置信息不可为空"));
    }

    /**
     * Saves one record of the published form through the formData endpoint, taking the department
     * from USERS and adding one child row in field_5 that carries 明细 and the given subtotal in
     * field_7.
     */
    private void record(String flowId, String userId, String title, String amount, String date, double subtotal) throws Exception {
        String[] user = USERS.get(userId);
        JSONObject values = new JSONObject().fluentPut("field_1", title).fluentPut("field_3", amount).fluentPut("field_4", date)
                .fluentPut("workflowid", flowId).fluentPut("status", "草稿").fluentPut("userId", userId).fluentPut("userName", user[0])
                .fluentPut("deptId", user[1]).fluentPut("deptName", user[2])
                .fluentPut("field_5", List.of(Map.of("field_6", "明细", "field_7", subtotal)));
        JSONObject operationUser = new JSONObject().fluentPut("userId", userId).fluentPut("userName", user[0])
                .fluentPut("deptId", user[1]).fluentPut("deptName", user[2]).fluentPut("deptNameAll", "示例集团/" + user[2]);
        // searchValues is parsed from the serialised values, so it is a separate object with the
        // same content.
        Forms.send(mvc, post(P + "/formData"), new JSONObject().fluentPut("formDesignId", formId).fluentPut("formValues", values)
                .fluentPut("searchValues", JSON.parseObject(values.toJSONString())).fluentPut("operationUser", operationUser));
    }

    /**
     * Builds a combinedGroup request by string concatenation: xFields and metrics are joined
     * fragments, null metrics give an empty array, and a null filter becomes the JSON literal
     * null.
     */
    private JSONObject request(String type, List<String> xFields, String metrics, String filter) {
        return JSON.parseObject("{'formId':'" + formId + "','type':'" + type + "','xFields':[" + String.join(",", xFields)
                + "],'metrics':[" + Optional.ofNullable(metrics).orElse("") + "],'filter':" + filter + "}");
    }

    /**
     * Posts the request with no sorting and no size limit, and returns the parsed chart.
     */
    private JSONObject chart(String type, List<String> xFields, String metrics, String filter) throws Exception {
        return Forms.send(mvc, post(D + "/combinedGroup"), request(type, xFields, metrics, filter));
    }

    /**
     * Adds one sort entry: sorting on field_4, the date, sets xFieldSort, and any other field sets
     * metricSort. A size, when given, turns on needSize and sets how many top groups are kept;
     * only the first extra argument is read.
     */
    private JSONObject chart(String type, List<String> xFields, String metrics, String filter, String sortField, String sortType,
                             Integer... size) throws Exception {
        JSONObject request = request(type, xFields, metrics, filter).fluentPut("sort", List.of(Map.of("sortFieldId", sortField, "sortType", sortType)))
                .fluentPut("metricSort", !sortField.equals("field_4")).fluentPut("xFieldSort", sortField.equals("field_4"));
        if (size.length > 0) {
            request.fluentPut("needSize", true).fluentPut("size", size[0]);
        }
        return Forms.send(mvc, post(D + "/combinedGroup"), request);
    }

    /**
     * Sends the request and expects a 400 whose body is exactly the given message.
     */
    private void expectBadRequest(JSONObject request, String message) throws Exception {
        mvc.perform(post(D + "/combinedGroup").contentType(MediaType.APPLICATION_JSON).content(request.toJSONString()))
                .andExpect(status().isBadRequest()).andExpect(content().string(message));
    }

    /** The values of series i, in axis order (null where a cell has none). */
    private static List<Double> values(JSONObject chart, int i) {
        // Numbers are widened to double, so integer counts compare with values such as 1.0; null
        // cells stay null.
        return chart.getJSONArray("series").getJSONObject(i).getJSONArray("data").stream()
                .map(value -> value == null ? null : ((Number) value).doubleValue()).collect(Collectors.toList());
    }

    /** Axis value → value of series i. */
    private static Map<String, Double> cells(JSONObject chart, int i) {
        // Categories come from xAxis when present, otherwise from yAxis as in column_chart; the
        // map keeps axis order.
        JSONObject axis = Optional.ofNullable(chart.getJSONObject("xAxis")).orElse(chart.getJSONObject("yAxis"));
        List<Double> values = values(chart, i);
        Map<String, Double> cells = new LinkedHashMap<>();
        for (int k = 0; k < values.size(); k++) {
            cells.put(axis.getJSONArray("data").getString(k), values.get(k));
        }
        return cells;
    }

    /** Series name → its cells. */
    private static Map<String, Map<String, Double>> series(JSONObject chart) {
        // In two-dimension charts each series is one value of the second dimension, and its cells
        // are keyed by the first.
        Map<String, Map<String, Double>> series = new LinkedHashMap<>();
        for (int i = 0; i < chart.getJSONArray("series").size(); i++) {
            series.put(chart.getJSONArray("series").getJSONObject(i).getString("name"), cells(chart, i));
        }
        return series;
    }

    /**
     * Takes key/value pairs followed by an optional trailing key whose value is null: ("Q1", 1.0,
     * "Q2") gives Q1 → 1.0 and Q2 → null.
     */
    private static Map<String, Double> cellsWithNull(Object... pairsThenEmpty) {
        Map<String, Double> cells = new LinkedHashMap<>();
        for (int k = 0; k < pairsThenEmpty.length; k += 2) {
            cells.put((String) pairsThenEmpty[k], k + 1 < pairsThenEmpty.length ? (Double) pairsThenEmpty[k + 1] : null);
        }
        return cells;
    }

    /** Slice name → value, in the order of the pie. */
    private static Map<String, Double> slices(JSONObject chart) {
        // Each pie datum is an object with a name and a value; the LinkedHashMap keeps pie order
        // so that containsExactly can check it.
        Map<String, Double> slices = new LinkedHashMap<>();
        chart.getJSONArray("series").getJSONObject(0).getJSONArray("data").toJavaList(JSONObject.class)
                .forEach(slice -> slices.put(slice.getString("name"), slice.getDouble("value")));
        return slices;
    }

    /** The first row of a query on the remote stand-in's tables (lower-case column names). */
    private Map<String, Object> remoteRow(String sql) {
        // The rows come back under the answer's message array.
        String answer = HttpUtil.get("http://" + remote + "/uias/dept/getDataBySql", Map.of("sql", sql));
        return JSON.parseObject(answer).getJSONArray("message").getJSONObject(0);
    }

    /** The dashboard's node in the last push of the application to the portal (the push is asynchronous). */
    private JSONObject pushedNode(String appId, String dashboardId) throws InterruptedException {
        // Polls up to 50 times with 100 ms pauses, about five seconds in all, scanning every push
        // the receiver has recorded for the application's push whose children include the
        // dashboard.
        for (int attempt = 0; attempt < 50; attempt++) {
            Optional<JSONObject> node = JSONArray.parseArray(HttpUtil.get(receiver)).toJavaList(JSONObject.class).stream()
                    .filter(push -> appId.equals(push.getString("id"))).flatMap(push -> push.getJSONArray("children").toJavaList(JSONObject.class).stream())
                    .filter(child -> dashboardId.equals(child.getString("id"))).findFirst();
            if (node.isPresent()) {
                return node.get();
            }
            Thread.sleep(100);
        }
        // Reached only when no push of the dashboard showed up within the attempts.
        throw new AssertionError("no push of dashboard " + dashboardId);
    }
}
