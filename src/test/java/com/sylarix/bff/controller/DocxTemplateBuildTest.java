/*
 * Drives DocxTemplateBuild with a template grid and form values, then checks the first table it
 * writes. build turns a compact item grid into a DocxTemplateAO by adding the flags and empty
 * styles each item needs. It then runs parse and getDocument and checks the title paragraph before
 * returning the table. Assertions reuse rows and cells from DocxDefaultBuildTest, so each row
 * reads as cell texts with merge marks.
 */
package com.sylarix.bff.controller;

import static com.sylarix.bff.controller.DocxDefaultBuildTest.PRINT_CONFIG;
import static com.sylarix.bff.controller.DocxDefaultBuildTest.cells;
import static com.sylarix.bff.controller.DocxDefaultBuildTest.rows;
import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sylarix.bff.DocxTemplateAO;

import java.math.BigInteger;
import java.util.List;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;

/**
 * A print template: a grid of items, where a row holding child-form fields is a block printed once
 * per child row, and merge [down, right] spans cells.
 */
class DocxTemplateBuildTest {

    @Test
    void childBlocksRepeatPerRowWithTheirMergesAndMainValuesPrintAsText() throws Exception {
        // Null entries are grid slots covered by a neighbour's merge. Child-form fields link to
        // their list through parentFieldName, and fileUpload fields read from each attachment
        // record.
        XWPFTable table = build("""
                [[{"title":"事由"},{"fieldName":"f1","isSubForm":false,"merge":[0,1]},null],
                 [{"title":"明细","merge":[1,0]},{"title":"项目"},{"fieldName":"f6","parentFieldName":"f5","isSubForm":true}],
                 [null,{"title":"小计"},{"fieldName":"f7","parentFieldName":"f5","isSubForm":true}],
                 [{"title":"附件"},{"fieldName":"title","parentFieldName":"files","isSubForm":true,"type":"fileUpload"},
                  {"fieldName":"fileLength","parentFieldName":"files","isSubForm":true,"type":"fileUpload"}],
                 [{"title":"金额"},{"fieldName":"f3","isSubForm":false},{"fieldName":"ideas","type":"ideaList","merge":[1,0]}],
                 [{"title":"状态"},{"fieldName":"status","isSubForm":false},null]]""", """
                {"f1":"采购","f3":560,"status":"草稿","f5":[{"f6":"纸","f7":60},{"f6":"笔","f7":100}],
                 "files":[{"title":"清单.xlsx","fileLength":2048},{"title":"报价.pdf","fileLength":300}]}""");

        // f1 merges right over the null slot. The two-row 明细 block repeats once for each of f5's
        // two child rows, and each repeat keeps its vertical merge. The files row repeats per
        // attachment: 2048 B prints as 2.00KB and 300 B stays in bytes. The ideas cell merges down
        // over the null below it, and the number 560 prints as plain text.
        assertThat(rows(table)).containsExactly(
                "事由|采购<|-",
                "明细^|项目|纸",
                "~|小计|60",
                "明细^|项目|笔",
                "~|小计|100",
                "附件|清单.xlsx|2.00KB",
                "附件|报价.pdf|300B",
                "金额|560|李四(2026-12-17 10:00:00):同意^",
                "状态|草稿|~");
        // Three columns of 2735 twips each.
        assertThat(table.getCTTbl().getTblGrid().getGridColList()).extracting(col -> col.getW()).containsOnly(BigInteger.valueOf(2735));
        // each idea: the author and time, then its text, as paragraphs of their own
        assertThat(table.getRow(7).getCell(2).getParagraphs()).extracting(XWPFParagraph::getText)
                .containsExactly("李四(2026-12-17 10:00:00):", "同意");
    }

    @Test
    void anEmptyChildFormPrintsItsBlockOnceAndStylesShapeTheCells() throws Exception {
        // The first cell's style sets width, height, borders, shading, alignment, weight and
        // colour. The second cell adds a smaller height and a left border.
        XWPFTable table = build("""
                [[{"title":"项目","style":{"width":100,"height":30,"borderTop":"2px dashed #FF0000","borderBottom":"none",
                   "backgroundColor":"#EEEEEE","textAlign":"right","verticalAlign":"text-top","fontWeight":"bold","color":"#0000FF"}},
                  {"fieldName":"f6","parentFieldName":"f5","isSubForm":true,"style":{"height":20,"borderLeft":"1px solid #000000"}}],
                 [{"title":"合计"},{"fieldName":"f3","isSubForm":false}]]""", """
                {"f3":"0","f5":[]}""");

        // f5 is empty, yet the child block still appears once with a blank value.
        assertThat(rows(table)).containsExactly("项目|", "合计|0");
        // the row keeps the smallest height its cells ask for; pixels become twips at 15 a pixel
        assertThat(table.getRow(0).getHeight()).isEqualTo(300);
        XWPFTableCell title = table.getRow(0).getCell(0);
        // 100 px × 15 = 1500 twips.
        assertThat(title.getWidth()).isEqualTo(1500);
        assertThat(title.getColor()).isEqualToIgnoringCase("EEEEEE");
        // CSS text-top maps to Word's TOP alignment.
        assertThat(title.getVerticalAlignment()).isEqualTo(XWPFTableCell.XWPFVertAlign.TOP);
        CTTcBorders borders = title.getCTTc().getTcPr().getTcBorders();
        // Border size is in eighths of a point and a pixel is 0.75 pt, so 2px gives 12 and the 1px
        // left border checked below gives 6. The # is dropped from the colour.
        assertThat(List.of(borders.getTop().getVal(), borders.getTop().getSz(), borders.getTop().xgetColor().getStringValue()))
                .containsExactly(STBorder.DASHED, BigInteger.valueOf(12), "FF0000");
        // A side styled none gets no border element at all.
        assertThat(borders.isSetBottom()).isFalse();
        assertThat(table.getRow(0).getCell(1).getCTTc().getTcPr().getTcBorders().getLeft().getSz()).isEqualTo(BigInteger.valueOf(6));
        XWPFParagraph paragraph = title.getParagraphs().get(0);
        XWPFRun run = paragraph.getRuns().get(0);
        // Alignment, bold and colour come from the item style. The font and the 12 pt size (小四)
        // come from PRINT_CONFIG's defaults.
        assertThat(List.of(paragraph.getAlignment(), run.isBold(), run.getColor(), run.getFontFamily(), run.getFontSizeAsDouble()))
                .containsExactly(ParagraphAlignment.RIGHT, true, "0000FF", "宋体", 12.0);
        // The string "0" is kept, not treated as empty.
        assertThat(cells(table.getRow(1))).isEqualTo("合计|0");
    }

    private static XWPFTable build(String items, String formValues) throws Exception {
        // Every build shares the same single idea, so any ideaList item prints the same author
        // line and content.
        DocxTemplateAO template = new ObjectMapper().readValue("""
                {"formTitle":"打印","items":%s,"printConfig":%s,
                 "data":{"formValues":%s,"ideaList":[{"content":"同意","createTime":"2026-12-17 10:00:00","user":{"userName":"李四"}}]}}"""
                .formatted(items.replace("{\"title\"", "{\"isTitle\":true,\"style\":{},\"title\"")
                        .replace("{\"fieldName\"", "{\"style\":{},\"fieldName\""), PRINT_CONFIG, formValues), DocxTemplateAO.class);
        DocxTemplateBuild build = new DocxTemplateBuild(template);
        // parse fills the document, so it must run before getDocument.
        build.parse();
        XWPFDocument doc = build.getDocument();
        assertThat(doc.getParagraphs().get(0).getText()).isEqualTo("打印");
        return doc.getTables().get(0);
    }
}
