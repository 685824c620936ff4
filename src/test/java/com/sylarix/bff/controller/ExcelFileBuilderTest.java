/*
 * Builds Excel workbooks with ExcelFileBuilder from FormItem columns and fastjson records, then
 * reads the first sheet back. sheet parses the column list and each record string, calls parse and
 * takes sheet 0. rows renders every sheet row as text, so header layout, record spans and value
 * formatting are checked as one list. Merged regions are checked as A1-style ranges.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.FormItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.jupiter.api.Test;

/**
 * The Excel layout: a numbered column first, child-form columns grouped under their form's title,
 * and one sheet row per child row with the record's other cells merged down.
 */
class ExcelFileBuilderTest {

    @Test
    void childColumnsGroupUnderTheirFormAndARecordSpansOneRowPerChildRow() {
        XSSFSheet sheet = sheet("""
                [{"fieldName":"f1","selfTitle":"事由"},{"fieldName":"f5.f6","selfTitle":"项目","parentTitle":"明细"},
                 {"fieldName":"f5.f7","selfTitle":"小计","parentTitle":"明细"},{"fieldName":"f2","selfTitle":"期间","type":"dateRange"}]""",
                "{\"f1\":\"出差\",\"f5\":[{\"f6\":\"机票\",\"f7\":800},{\"f6\":\"住宿\",\"f7\":400}],\"f2\":\"2026-12-01,2026-12-03\"}",
                "{\"f1\":\"培训\",\"f5\":[],\"f2\":\"\"}");

        // In the header, 序号, 事由 and 期间 merge down over two header rows, and 明细 spans its two child
        // columns above their titles. The first record has two child rows, so its other cells
        // merge over rows 3 and 4. The second record has no child rows and takes one unmerged row.
        // A dateRange "start,end" prints as "start - end".
        assertThat(rows(sheet)).containsExactly("序号|事由|明细||期间", "||项目|小计|", "1|出差|机票|800|2026-12-01 - 2026-12-03",
                "||住宿|400", "2|培训|||");
        assertThat(sheet.getMergedRegions()).extracting(CellRangeAddress::formatAsString)
                .containsExactlyInAnyOrder("A1:A2", "B1:B2", "C1:D1", "E1:E2", "A3:A4", "B3:B4", "E3:E4");
    }

    @Test
    void listedTypesAreReformattedAndOthersWrittenAsTheyAre() {
        XSSFSheet sheet = sheet("""
                [{"fieldName":"a","selfTitle":"附件","type":"fileUpload"},{"fieldName":"b","selfTitle":"地区","type":"cascadeSelect"},
                 {"fieldName":"c","selfTitle":"地址","type":"addressSelect"},{"fieldName":"d","selfTitle":"标签","type":"checkbox"}]""",
                "{\"a\":\"a.pdf\\nb.pdf\",\"b\":\"北京,海淀\",\"d\":\"x,y\"}");

        // fileUpload turns \n into \r\n and switches wrapping on. cascadeSelect joins its parts
        // with /. A missing addressSelect value prints empty, and checkbox stays as given.
        assertThat(rows(sheet)).containsExactly("序号|附件|地区|地址|标签", "1|a.pdf\r\nb.pdf|北京/海淀||x,y");
        assertThat(sheet.getRow(1).getCell(1).getCellStyle().getWrapText()).isTrue();
        assertThat(sheet.getRow(1).getCell(2).getCellStyle().getWrapText()).isFalse();
        // Without parentTitle the header is a single row, so nothing is merged.
        assertThat(sheet.getMergedRegions()).isEmpty();
    }

    private static XSSFSheet sheet(String columns, String... records) {
        List<JSONObject> content = new ArrayList<>();
        for (String record : records) {
            content.add(JSON.parseObject(record));
        }
        return new ExcelFileBuilder(JSON.parseArray(columns, FormItem.class), content).parse().getSheetAt(0);
    }

    /** Each sheet row as its cells' text joined by |. */
    static List<String> rows(Sheet sheet) {
        List<String> rows = new ArrayList<>();
        for (Row row : sheet) {
            List<String> cells = new ArrayList<>();
            // getLastCellNum is one past the last cell index and -1 on an empty row, so an empty
            // row becomes an empty string. Absent cells read as "".
            for (int i = 0; i < row.getLastCellNum(); i++) {
                Cell cell = row.getCell(i);
                // getStringCellValue throws on a numeric cell, so these checks also require every
                // value, such as 800, to be written as text.
                cells.add(cell == null ? "" : cell.getStringCellValue());
            }
            rows.add(String.join("|", cells));
        }
        return rows;
    }
}
