/*
 * Builds Word documents with DocxDefaultBuild from form JSON and reads them back through Apache
 * POI. Each test maps a JSON string onto DocxParamAO with param, calls parse, then inspects
 * tables, paragraphs, pictures and raw drawing XML. The cells helper flattens a row into one
 * string with merge marks, so a single assertion pins both the text and the horizontal or vertical
 * merges. DocxTemplateBuildTest reuses rows, cells and PRINT_CONFIG.
 */
package com.sylarix.bff.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylarix.bff.DocxParamAO;

import java.math.BigInteger;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;

/**
 * The default Word layout: a 24-column main table, one table per child form and attachment list,
 * then the ideas, with seals floating on the field they belong to.
 */
class DocxDefaultBuildTest {

    /**
     * Base64 image data used as the seal. The first test wraps it in a data URL and the second
     * passes it bare. The first test compares the stored picture bytes with its decoding.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /**
     * Shared print settings. Its tableMargin becomes the cell margins checked below, and its
     * default font family and size reach template cells in DocxTemplateBuildTest.
     */
    static final String PRINT_CONFIG = "{\"defaultFontFamily\":\"宋体\",\"defaultFontSize\":\"小四\",\"defaultLineHeight\":1.5,"
            + "\"tableMargin\":{\"top\":10,\"left\":20,\"bottom\":30,\"right\":40}}";

    @Test
    void mainTableMergesEachValueOverItsWidthAndFloatsTheSealOnTheTitleCell() throws Exception {
        XWPFDocument doc = new DocxDefaultBuild(param("""
                {"formTitle":"报销单","mainTable":[[{"fieldName":"f1","title":"事由","width":"24"}],
                  [{"fieldName":"f2","title":"金额","width":"6"},{"fieldName":"f3","title":"日期","width":"18"}]],
                 "data":{"formValues":{"f1":"出差","f2":1200,"f3":"2026-12-01","stamps":[{"relFieldName":"f2",
                  "url":"data:image/png;base64,%s","width":40,"height":20,"relLeft":"0.5","relTop":"2","updateTime":"2026-12-17"}]}},
                 "printConfig":%s}""".formatted(PNG, PRINT_CONFIG))).parse();

        assertThat(doc.getParagraphs().get(0).getText()).isEqualTo("报销单");
        XWPFTable table = doc.getTables().get(0);
        // 24 columns of 341 twips each make 8184 twips across the grid.
        assertThat(table.getCTTbl().getTblGrid().getGridColList()).hasSize(24)
                .allSatisfy(col -> assertThat(col.getW()).isEqualTo(BigInteger.valueOf(341)));
        // Order matters: top, left, bottom and right must come out as 10, 20, 30 and 40 from
        // tableMargin.
        assertThat(List.of(table.getCellMarginTop(), table.getCellMarginLeft(), table.getCellMarginBottom(), table.getCellMarginRight()))
                .containsExactly(10, 20, 30, 40);
        // A field takes as many grid columns as its width: one for the title and the rest merged
        // for the value. Width 24 therefore gives the title, a restart cell and 22 continuations.
        assertThat(cells(table.getRow(0))).isEqualTo("事由|出差<" + "|-".repeat(22));
        // Width 6 gives 1 + 1 + 4 cells and width 18 gives 1 + 1 + 16, which together fill the 24
        // grid columns.
        assertThat(cells(table.getRow(1))).isEqualTo("金额|1200<" + "|-".repeat(4) + "|日期|2026-12-01<" + "|-".repeat(16));
        XWPFTableCell title = table.getRow(1).getCell(0);
        assertThat(title.getWidth()).isEqualTo(1210);

        // the seal: a 40 × 20 mm picture anchored to the title, offset by relLeft/relTop, its date below it
        List<XWPFRun> runs = title.getParagraphs().get(0).getRuns();
        // The seal belongs to f2, so its anchor sits in a run of the 金额 title cell rather than in
        // a paragraph of its own.
        CTAnchor anchor = run(runs, "drawing").getCTR().getDrawingArray(0).getAnchorArray(0);
        // Millimetres go through points into EMU. 40 mm is 40 / 25.4 × 72 ≈ 113.39 pt, or
        // 1,440,000 EMU, and 20 mm is 720,000 EMU.
        assertThat(List.of(anchor.getExtent().getCx(), anchor.getExtent().getCy()))
                .containsExactly((long) Units.toEMU(40 / 25.4 * 72), (long) Units.toEMU(20 / 25.4 * 72));
        // Both offsets scale by the same factor: relLeft 0.5 × 7322 = 3661 EMU and relTop 2 × 7322
        // = 14644 EMU.
        assertThat(List.of(anchor.getPositionH().getPosOffset(), anchor.getPositionV().getPosOffset())).containsExactly(3661, 14644);
        assertThat(doc.getAllPictures().get(0).getData()).isEqualTo(Base64.getDecoder().decode(PNG));
        // The date is a VML text box. Its top margin is the vertical offset (14644 EMU ≈ 1.15 pt)
        // plus the seal height (≈ 56.69 pt), so it prints just under the picture.
        assertThat(run(runs, "pict").getCTR().getPictArray(0).xmlText()).contains("<w:t>2026-12-17</w:t>")
                .contains("margin-top:" + (Units.toPoints(14644) + 20 / 25.4 * 72) + "pt");
    }

    @Test
    void childFormsAttachmentsAndIdeasFollowInTheirOwnTables() throws Exception {
        XWPFDocument doc = new DocxDefaultBuild(param("""
                {"formTitle":"报销单",
                 "subFormItems":[{"fieldName":"f5","title":"明细","children":[{"fieldName":"f6","title":"项目"},{"fieldName":"f7","title":"小计"}]},
                                 {"fieldName":"f8","title":"空明细","children":[{"fieldName":"f9","title":"备注"}]}],
                 "fileUploadItems":[{"fieldName":"files","title":"附件"}],
                 "data":{"formValues":{"f5":[{"f6":"机票","f7":800},{"f6":"住宿"}],"f8":[],
                   "files":[{"title":"行程单.pdf","fileLength":245760},{"title":"发票.jpg","fileLength":1536}],
                   "stamps":[{"relFieldName":"f5","url":"%s","width":30,"height":30,"relLeft":"1","relTop":"0","updateTime":"2026-12-18"}]},
                  "ideaList":[{"content":"同意","createTime":"2026-12-17 10:00:00","user":{"userName":"李四"}}]},
                 "printConfig":%s}""".formatted(PNG, PRINT_CONFIG))).parse();

        List<XWPFTable> tables = doc.getTables();
        // The header row comes from the children's titles, and a child row without f7 leaves that
        // cell empty.
        assertThat(rows(tables.get(0))).containsExactly("项目|小计", "机票|800", "住宿|");
        // Both columns share one width of 4103 twips.
        assertThat(tables.get(0).getCTTbl().getTblGrid().getGridColList()).extracting(col -> col.getW()).containsOnly(BigInteger.valueOf(4103));
        assertThat(tables.get(0).getRow(0).getCell(0).getColor()).isEqualToIgnoringCase("c9c4c4");
        // an empty child form still prints one blank row
        assertThat(rows(tables.get(1))).containsExactly("备注", "");
        // Attachments get a 1-based number and a size in KB with two decimals: 245760 / 1024 =
        // 240.00 and 1536 / 1024 = 1.50.
        assertThat(rows(tables.get(2))).containsExactly("序号|附件名称|附件大小", "1|行程单.pdf|240.00KB", "2|发票.jpg|1.50KB");
        // Empty body paragraphs are dropped, leaving this order: the form title, each child form
        // and attachment list title before its table, an ideas heading, and then for each idea the
        // user name with its creation time in parentheses followed by the content.
        assertThat(doc.getParagraphs().stream().map(XWPFParagraph::getText).filter(text -> !text.isEmpty()))
                .containsExactly("报销单", "明细", "空明细", "附件", "审批意见", "李四(2026-12-17 10:00:00)", "同意");
        // a child form's seal floats on its title paragraph
        XWPFParagraph childTitle = doc.getParagraphs().get(2);
        // The stamp url here is bare Base64 with no data: prefix, and it still becomes exactly one
        // anchored picture.
        assertThat(run(childTitle.getRuns(), "drawing").getCTR().getDrawingArray(0).sizeOfAnchorArray()).isOne();
    }

    static DocxParamAO param(String json) throws Exception {
        return new ObjectMapper().readValue(json, DocxParamAO.class);
    }

    /** The first run holding a w:drawing or a w:pict. */
    static XWPFRun run(List<XWPFRun> runs, String kind) {
        // Any kind other than "drawing" selects pict runs. When no run matches, orElseThrow raises
        // NoSuchElementException and the test fails.
        return runs.stream().filter(run -> "drawing".equals(kind) ? run.getCTR().sizeOfDrawingArray() > 0 : run.getCTR().sizeOfPictArray() > 0)
                .findFirst().orElseThrow();
    }

    static List<String> rows(XWPFTable table) {
        // Produces one string per table row, in order, each built by cells.
        return table.getRows().stream().map(DocxDefaultBuildTest::cells).collect(Collectors.toList());
    }

    /** The cells' text joined by |, with < and - for the start and rest of a horizontal merge, ^ and ~ for a vertical one. */
    static String cells(XWPFTableRow row) {
        return row.getTableCells().stream().map(cell -> {
            // tcPr is null for a cell with no properties, and such a cell counts as unmerged.
            CTTcPr tcPr = cell.getCTTc().getTcPr();
            String mark = "";
            if (tcPr != null && tcPr.isSetHMerge()) {
                // Any hMerge value other than restart counts as a continuation. A cell can carry
                // both an hMerge and a vMerge mark.
                mark += "restart".equals(tcPr.getHMerge().getVal().toString()) ? "<" : "-";
            }
            if (tcPr != null && tcPr.isSetVMerge()) {
                mark += "restart".equals(tcPr.getVMerge().getVal().toString()) ? "^" : "~";
            }
            return cell.getText() + mark;
        }).collect(Collectors.joining("|"));
    }
}
