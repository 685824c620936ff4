/*
 * Builds a Word document with Apache POI from a DocxTemplateAO: a centered title paragraph
 * followed by a single table whose columns and rows mirror the template's grid of items. The
 * constructor gathers items, form values, approval ideas and print settings, and parse() must then
 * be called to fill the document. parseTable walks the template rows, creates table rows as it
 * goes, and fills each cell through fullCell, which styles and writes text via handlerTitle.
 * Subform blocks are expanded into one copy per record in the parent field's list. Row and column
 * cursors in the fields are shared between parseTable, fullCell and handlerMerge, and requested
 * merges are collected and applied only once every row exists.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.sylarix.bff.DocxBorder;
import com.sylarix.bff.DocxItem;
import com.sylarix.bff.DocxItemInfo;
import com.sylarix.bff.DocxMergeColData;
import com.sylarix.bff.DocxMergeRowData;
import com.sylarix.bff.DocxStamp;
import com.sylarix.bff.DocxStyle;
import com.sylarix.bff.DocxTemplateAO;
import com.sylarix.bff.PrintConfig;
import com.sylarix.bff.util.FileSizeUtil;
import com.sylarix.core.model.FlowIdea;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.compress.utils.Lists;
import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.comparator.Comparators;

/**
 * Lombok generates accessors for every field; parseTable reads the row cursor through
 * getCurrentRowNum(), and the built document is reachable through getDocument().
 */
@Data
public class DocxTemplateBuild {

    private static final Logger log = LoggerFactory.getLogger(DocxTemplateBuild.class);

    /**
     * Template grid indexed as items.get(row).get(col); entries may be null and are then treated
     * as empty cells with a default style.
     */
    private List<List<DocxItem>> items;

    private DocxTemplateAO docxTemplateAO;

    private PrintConfig printConfig;

    private XWPFDocument document;

    private Integer totalRows = 0;

    private Integer totalCols = 0;

    /**
     * Index of the table row currently being written; fullCell's subform branch and handlerMerge
     * read it instead of their row argument, so it must point at the target cell before each call.
     */
    private Integer currentRowNum = 0;

    private Integer currentColNum = 0;

    /**
     * Index of the last table row created so far; the table starts with row 0 and each insertRow
     * increments this.
     */
    private Integer currentMaxRowNum = 0;

    private Map<String, Object> formValues;

    private List<FlowIdea> ideaList;

    private XWPFTable table;

    private List<DocxStamp> docxStamps;

    /* 记录处理的元素是否在循环中 */
    private boolean isProcessSubForm = false;
    /* 述循环分支的最大行索引 */
    private Integer maxRow = 0;

    /**
     * Cells of the current subform block, each recorded with its table row in the block's first
     * repetition; parseTable fills them once per repetition.
     */
    private List<DocxItemInfo> docxItemInfoList = Lists.newArrayList();

    /**
     * Number of repetitions of the current subform block: the size of the parent field's list, or
     * 1 when that list is empty or missing.
     */
    private Integer cycleIndex;

    private int addedSubRow = 0;

    /**
     * Merges are only recorded while filling and applied after the row loop, because a vertical
     * merge can reach rows that have not been inserted yet.
     */
    private List<DocxMergeRowData> mergeRowData = Lists.newArrayList();
    private List<DocxMergeColData> mergeColData = Lists.newArrayList();


    /**
     * Expects the template's data to carry form values and idea list; the table is not built until
     * parse() is called.
     */
    public DocxTemplateBuild(DocxTemplateAO docxTemplateAO) {
        this.docxTemplateAO = docxTemplateAO;
        this.document = new XWPFDocument();
        this.printConfig = this.docxTemplateAO.getPrintConfig();
        this.formValues = this.docxTemplateAO.getData().getFormValues();
        this.ideaList = this.docxTemplateAO.getData().getIdeaList();
        this.items = docxTemplateAO.getItems();
        handlerStamps();
    }

    private void handlerStamps() {
        String stampsLable = "stamps";
        // When the form values hold "stamps", the value is serialized back to JSON and parsed as a
        // list of DocxStamp; otherwise docxStamps stays null.
        if (formValues.containsKey(stampsLable)) {
            //            表单中的印章数据
            List<DocxStamp> docxStamps = JSONArray.parseArray(JSONArray.toJSONString(formValues.get(stampsLable)), DocxStamp.class);
            this.docxStamps = docxStamps;
        }
    }

    /**
     * Title comes first so its paragraph precedes the table in the document body.
     */
    public void parse() {
        parseTitle();
        parseTable();
    }

    /**
     * Lays out the grid from the first template row, then processes template rows in order; a
     * subform row consumes its whole block and the following iterations skip the block's remaining
     * template rows.
     */
    private void parseTable() {
        table = document.createTable(1, 1);
        // Reuses the table width element if present; PCT widths are in fiftieths of a percent, so
        // 4940 makes the table 98.8% of the text width.
        CTTblWidth infoTableWidth = table.getCTTbl().getTblPr().isSetTblW() ? table.getCTTbl().getTblPr().getTblW() : table.getCTTbl().getTblPr().addNewTblW();
        infoTableWidth.setType(STTblWidth.PCT);
        infoTableWidth.setW("4940");
        table.getCTTbl().getTblPr().unsetTblBorders();
        // Column count comes from the first template row, so items must contain at least one
        // non-empty row.
        totalCols = items.get(0).size();
        CTTblGrid ctTblGrid = table.getCTTbl().addNewTblGrid();
        for (int c = 0; c < totalCols; c++) {
            // Integer division shares 8206 evenly, e.g. 4 columns get 2051 each and the remainder
            // is dropped.
            ctTblGrid.addNewGridCol().setW(8206 / totalCols);
        }

//        创建所有列
        for (int i = 0; i < totalCols - 1; i++) {
            // The new table already has one column, so only totalCols - 1 more are added.
            table.addNewCol();
        }


//        遍历所有行和列
        for (int row = 0; row < items.size(); row++) {
            log.info("遍历行:{}", row);
            //            当前是在循环中
            if (maxRow > 0 && isProcessSubForm) {
                log.info("需要跳过{}行", maxRow);
                // Skips the template rows already handled by the previous block: with maxRow 2 and
                // the block at row 4, row becomes 5 + 2 - 1 = 6 and the loop increment moves to 7.
                row = row + maxRow - 1;
                maxRow = 0;
                docxItemInfoList = Lists.newArrayList();
                //            不在循环中
            } else {
                // isProcessSubForm stays true for one iteration after a block with maxRow 0, since
                // no skip is needed; it is reset here.
                docxItemInfoList.clear();
                if (isProcessSubForm) {
                    isProcessSubForm = false;
                }
                List<DocxItem> rowItems = items.get(row);
                // Template row 0 writes into the table's initial row; every later template row
                // first appends a row and moves the cursor onto it.
                if (row!=0){
//                    新建一行
                    insertRow();
                    currentRowNum = currentMaxRowNum;
                }
                // The largest first merge value in the row, which is the number of extra rows
                // spanned vertically; for a subform row this becomes the block height minus one.
                Optional<Integer> maxOptional = rowItems.stream().filter(a -> Objects.nonNull(a) && CollUtil.isNotEmpty(a.getMerge())).map(b -> b.getMerge()).map(c -> c.get(0)).max(Comparators.comparable());
                Optional<DocxItem> anyOptional = rowItems.stream().filter(a -> Objects.nonNull(a) && Objects.nonNull(a.getIsSubForm()) && a.getIsSubForm()).findAny();
                if (anyOptional.isPresent()) {
                    isProcessSubForm = true;
                    if (maxOptional.isPresent()) {
                        maxRow = maxOptional.get();
                    }
                    DocxItem docxItem = anyOptional.get();
                    // Repetition count follows the parent field of whichever subform item findAny
                    // returns.
                    List values = (List) formValues.get(docxItem.getParentFieldName());
                    if (CollUtil.isNotEmpty(values)) {
                        cycleIndex = values.size();
                    } else {
                        cycleIndex = 1;
                    }
                }
                if (isProcessSubForm) {
//                    遍历该行的所有列,在需要的列新建行
                    int needRow = (maxRow + 1) * cycleIndex - 1;
                    for (int i = 0; i < needRow; i++) {
                        insertRow();
                    }
                    // Records every cell of the block's template rows at its first-repetition
                    // position; nothing is written yet.
                    for (int innerRow = 0; innerRow <= maxRow; innerRow++) {
                        log.info("遍历内部行");
                        //                        先保存处理的
                        List<DocxItem> innerRowItems = items.get(row + innerRow);
                        for (int innerCol = 0; innerCol < innerRowItems.size(); innerCol++) {
                            DocxItem innerDocxItem = innerRowItems.get(innerCol);
                            if(innerDocxItem == null){
                                innerDocxItem = new DocxItem();
                                innerDocxItem.setStyle(new DocxStyle());
                            }
                            log.info("遍历内部列,元素:{}", innerDocxItem);
                            // The stored text is not read when cells are filled below; fullCell
                            // derives content from the item itself.
                            if (innerDocxItem.isMainValue()) {
                                // Main values inside a block are converted to text; a missing
                                // value stays null.
                                docxItemInfoList.add(new DocxItemInfo(innerDocxItem, currentRowNum + innerRow, innerCol, Objects.toString(formValues.get(innerDocxItem.getFieldName()), null)));
                            } else {
                                docxItemInfoList.add(new DocxItemInfo(innerDocxItem, currentRowNum + innerRow, innerCol, innerDocxItem.getTitle()));
                            }

                        }
                    }
                } else {
                    // Ordinary row: each cell is written directly into the current table row.
                    for (int col = 0; col < rowItems.size(); col++) {
                        log.info("遍历列:{}", col);
                        currentColNum = col;
                        DocxItem docxItem = rowItems.get(col);
                        if (docxItem == null) {
                            docxItem = new DocxItem();
                            docxItem.setStyle(new DocxStyle());
                        }
                        log.info("单元格元素:{}", docxItem);
                        // isProcessSubForm is false in this branch, so the guard lets every cell
                        // through.
                        if (!(isProcessSubForm && Objects.nonNull(docxItem) && (docxItem.isTitle() || docxItem.isMainValue()))) {
                            fullCell(table.getRow(getCurrentRowNum()), table.getRow(getCurrentRowNum()).getCell(col), docxItem);
                        }
                    }
                }
                // Only non-empty after a subform row; each recorded cell is written once per
                // repetition.
                if (CollUtil.isNotEmpty(docxItemInfoList)) {
                    for (int j = 0; j < docxItemInfoList.size(); j++) {
                        DocxItemInfo docxItemInfo = docxItemInfoList.get(j);
                        for (int i = 0; i < cycleIndex; i++) {
                            // Repetitions are spaced by the block height, e.g. recorded row 5 with
                            // maxRow 1 and i = 2 gives row 9.
                            int finalRow = docxItemInfo.getRow() + (maxRow + 1) * i;
                            XWPFTableRow innerRow = table.getRow(finalRow);
                            innerRow.getCell(docxItemInfo.getCol());
                            // The cursors are set before fullCell because its subform branch and
                            // handlerMerge locate the cell through them.
                            currentRowNum = finalRow;
                            currentColNum = docxItemInfo.getCol();
                            // Passing i makes a subform field print the i-th record's value.
                            fullCell(table.getRow(finalRow), table.getRow(finalRow).getCell(docxItemInfo.getCol()), docxItemInfo.getDocxItem(), i);

                        }
                    }
                }

            }

        }

//        处理行列合并的情况
        if (CollUtil.isNotEmpty(mergeColData)) {
            // Horizontal merges are applied before vertical ones.
            mergeColData.forEach(a -> {
                DocxUtils.mergeCellHorizontally(table, a.getRow(), a.getFromCol(), a.getToCol());
            });
        }
        if (CollUtil.isNotEmpty(mergeRowData)) {
            mergeRowData.forEach(a -> {
                DocxUtils.mergeCellVertically(table, a.getCol(), a.getFromRow(), a.getToRow());
            });
        }
    }

    /**
     * Cells outside a repeated block use repetition 0, so a subform field shows its first record's
     * value.
     */
    private void fullCell(XWPFTableRow row, XWPFTableCell cell, DocxItem docxItem) {
        fullCell(row, cell, docxItem, 0);
    }


    /**
     * Appends a row and writes empty text into each column, so every cell has a first paragraph
     * with a run that handlerCellContent later reuses.
     */
    private void insertRow() {
        XWPFTableRow row = table.createRow();
        for (int i = 0; i < totalCols; i++) {
            row.getCell(i).setText("");
        }
        currentMaxRowNum++;
    }

    /**
     * Chooses content by priority: a non-empty title, then a subform field, then the "ideaList"
     * type, then a main form field; an item with neither title nor field name gets empty text.
     * Each case applies the style and records the item's merge.
     */
    private void fullCell(XWPFTableRow currentRow, XWPFTableCell currentCell, DocxItem docxItem, int currentCycleIndex) {
//        对单元格进行处理
        String context = "";
        if (docxItem != null && (!StrUtil.isEmpty(docxItem.getTitle()) || !StrUtil.isEmpty(docxItem.getFieldName()))) {
//                文本项
            if (StrUtil.isNotEmpty(docxItem.getTitle())) {
                // A title wins even when the item also names a field.
                handlerTitle(currentRow, currentCell, docxItem.getStyle(), docxItem.getTitle());
                if (CollUtil.isNotEmpty(docxItem.getMerge())) {
                    handlerMerge(docxItem.getMerge());
                }
                return;
//                子表字段的处理
            } else if (Objects.nonNull(docxItem.getIsSubForm()) && docxItem.getIsSubForm()) {

                // Each record in the parent list is a map; a missing or null subfield value
                // becomes "".
                String parentFieldName = docxItem.getParentFieldName();
                List<Map<String, Object>> parentFieldValues = (List) formValues.get(parentFieldName);
                String currentSubFieldName = docxItem.getFieldName();
                List<String> subFieldValues = null;
                if (CollUtil.isNotEmpty(parentFieldValues)) {
                    subFieldValues = parentFieldValues.stream().map(a -> a.get(currentSubFieldName) == null ? "" : a.get(currentSubFieldName).toString()).collect(Collectors.toList());
                }
                if ("fileUpload".equals(docxItem.getType())) {
                    // For attachment lists the "id" column is replaced by a running number 1, 2, 3
                    // in record order.
                    if ("id".equals(currentSubFieldName)) {
                        // 附件的序号列按顺序编号
                        AtomicInteger index = new AtomicInteger(1);
                        if (CollUtil.isNotEmpty(subFieldValues)) {
                            // AtomicInteger lets the counter be updated inside the lambda.
                            subFieldValues = subFieldValues.stream().map(a -> String.valueOf(index.getAndIncrement())).collect(Collectors.toList());
                        }

                    } else if ("fileLength".equals(currentSubFieldName)) {
                        if (CollUtil.isNotEmpty(subFieldValues)) {
                            // File lengths are formatted by FileSizeUtil; an empty or non-integer
                            // value throws NumberFormatException.
                            subFieldValues = subFieldValues.stream().map(a -> FileSizeUtil.sizeToName(Integer.parseInt(a))).collect(Collectors.toList());
                        }
                    }
                }
                // The cell is taken from the cursors, not from the row and cell arguments.
                XWPFTableRow row = table.getRow(currentRowNum);
                XWPFTableCell cell = row.getCell(currentColNum);
                if (CollUtil.isNotEmpty(subFieldValues)) {
                    // The list holds one value per record and the repetition count is that same
                    // list's size when the block shares one parent, so currentCycleIndex stays in
                    // range.
                    handlerTitle(row, cell, docxItem.getStyle(), subFieldValues.get(currentCycleIndex));
                } else {
                    handlerTitle(row, cell, docxItem.getStyle(), "");
                }
                if (docxItem != null && CollUtil.isNotEmpty(docxItem.getMerge())) {
                    handlerMerge(docxItem.getMerge());
                }
                return;
//                审批意见处理
            } else if ("ideaList".equals(docxItem.getType())) {
                // Styles the cell first; handlerIdeaList then replaces its paragraphs when there
                // are ideas, otherwise the cell keeps an empty paragraph plus the one added next.
                handlerTitle(currentRow, currentCell, docxItem.getStyle(), "");
                currentCell.addParagraph();
                handlerIdeaList(currentCell, ideaList);
                if (docxItem != null && CollUtil.isNotEmpty(docxItem.getMerge())) {
                    handlerMerge(docxItem.getMerge());
                }
                return;

            } else {
//                        主表字段
                if (!Boolean.TRUE.equals(docxItem.getIsSubForm()) && StrUtil.isNotEmpty(docxItem.getFieldName())) {
                    // Numbers and other values print as their text; a missing value stays null.
                    String content = Objects.toString(formValues.get(docxItem.getFieldName()), null);
                    // A missing value reaches handlerTitle as null rather than "".
                    handlerTitle(currentRow, currentCell, docxItem.getStyle(), content);
                    if (docxItem != null && CollUtil.isNotEmpty(docxItem.getMerge())) {
                        handlerMerge(docxItem.getMerge());
                    }
                    return;
                }
            }

        } else {
            //                    单元格为空的情况
            handlerTitle(currentRow, currentCell, docxItem.getStyle(), context);
            // docxItem is already dereferenced for its style above, so it must be non-null here;
            // parseTable substitutes an empty item for nulls.
            if (docxItem != null && CollUtil.isNotEmpty(docxItem.getMerge())) {
                handlerMerge(docxItem.getMerge());
            }
        }
    }


    /**
     * Does nothing for an empty list; otherwise clears the cell and writes two paragraphs per
     * idea: "userName(createTime):" and then the idea's content.
     */
    private void handlerIdeaList(XWPFTableCell currentCell, List<FlowIdea> ideaList) {
        if (CollUtil.isNotEmpty(ideaList)) {
//            删除原有段落
            while (CollUtil.isNotEmpty(currentCell.getParagraphs())) {
                // Removing index 0 repeatedly empties the list, as each removal shifts the rest
                // down.
                currentCell.removeParagraph(0);
            }
//            重新构建段落
            ideaList.forEach(a -> {
                String firstContent = a.getUser().getUserName() + "(" + a.getCreateTime() + "):";
                insertIntoCell(currentCell, firstContent);
                String secordContent = a.getContent();
                insertIntoCell(currentCell, secordContent);
            });


        }
    }

    /**
     * Each line uses the print config's default line height, font family and mapped font size, not
     * the template style.
     */
    private void insertIntoCell(XWPFTableCell currentCell, String firstContent) {
        XWPFParagraph first = currentCell.addParagraph();
        first.setSpacingBetween(printConfig.getDefaultLineHeight(), LineSpacingRule.AUTO);
        XWPFRun paragraphRun1 = first.createRun();
        paragraphRun1.setText(firstContent);
        paragraphRun1.setFontFamily(printConfig.getDefaultFontFamily());
        paragraphRun1.setFontSize(DocxUtils.fontSizeMapper(printConfig.getDefaultFontSize()).doubleValue());
    }


    /**
     * Relies on the cursors pointing at the cell just written.
     */
    private void handlerMerge(List<Integer> merge) {
        handlerMerge(merge, currentRowNum, currentColNum);
    }

    /**
     * merge[0] (held in col) is the number of extra rows joined downward and merge[1] (held in
     * row) the number of extra columns joined to the right. For merge [1, 2] at row 3, column 0,
     * columns 0 to 2 are each joined over rows 3 to 4, and rows 3 and 4 are each joined over
     * columns 0 to 2, covering a 2-by-3 rectangle.
     */
    private void handlerMerge(List<Integer> merge, int nowRow, int nowCol) {
        int col = merge.get(0);
        int row = merge.get(1);

        // Vertical merges, one per column of the rectangle.
        if (col > 0) {
//            普通合并,直接合并行
            for (int i = 0; i < row + 1; i++) {
                mergeRowData.add(new DocxMergeRowData(nowCol + i, nowRow, nowRow + col));
            }
        }
        // Horizontal merges, one per row of the rectangle.
        if (row > 0) {
            for (int i = 0; i < col + 1; i++) {
                mergeColData.add(new DocxMergeColData(nowRow + i, nowCol, nowCol + row));
            }
        }

    }

    /**
     * Cell-level style is applied before the text run is formatted.
     */
    private void handlerTitle(XWPFTableRow currentRow, XWPFTableCell currentCell, DocxStyle style, String title) {
        handlerCellStyle(currentRow, currentCell, style);
        handlerCellContent(currentRow, currentCell, style, title);
    }

    /**
     * Writes into the first run of the first paragraph, creating either one when absent, so the
     * placeholder run from insertRow is reused.
     */
    private void handlerCellContent(XWPFTableRow currentRow, XWPFTableCell currentCell, DocxStyle style, String title) {
        XWPFParagraph xwpfParagraph = currentCell.getParagraphArray(0);
        if (null == xwpfParagraph) {
            xwpfParagraph = currentCell.addParagraph();
        }
        // "left" and "right" map directly, any other non-empty value centers, and an empty value
        // leaves alignment unchanged.
        if (StrUtil.isNotEmpty(style.getTextAlign())) {
            if ("left".equals(style.getTextAlign())) {
                xwpfParagraph.setAlignment(ParagraphAlignment.LEFT);
            } else if ("right".equals(style.getTextAlign())) {
                xwpfParagraph.setAlignment(ParagraphAlignment.RIGHT);
            } else {
                xwpfParagraph.setAlignment(ParagraphAlignment.CENTER);
            }
        }
        // Italic, bold, strike-through and underline are only switched on here, never off.
        XWPFRun runTemp = null;
        List<XWPFRun> runs = xwpfParagraph.getRuns();
        if (CollUtil.isNotEmpty(runs)) {
            runTemp = runs.get(0);
        } else {
            runTemp = xwpfParagraph.createRun();
        }
        if (StrUtil.isNotEmpty(style.getFontFamily())) {
            runTemp.setFontFamily(style.getFontFamily());
        } else {
            runTemp.setFontFamily(printConfig.getDefaultFontFamily());
        }
        if (StrUtil.isNotEmpty(style.getFontStyle()) && "italic".equals(style.getFontStyle())) {
            runTemp.setItalic(true);
        }
        if (StrUtil.isNotEmpty(style.getFontWeight()) && "bold".equals(style.getFontWeight())) {
            runTemp.setBold(true);
        }
        if (style.getStrike()) {
            runTemp.setStrikeThrough(true);
        }
        if (StrUtil.isNotEmpty(style.getTextDecoration()) && "underline".equals(style.getTextDecoration())) {
            runTemp.setUnderline(UnderlinePatterns.SINGLE);
        }
        //            字体颜色
        if (StrUtil.isNotEmpty(style.getColor())) {
            // Colors are stored without the hash, e.g. "#FF0000" becomes "FF0000".
            runTemp.setColor(style.getColor().replace("#", ""));
        }
        //            字号
        runTemp.setFontSize(DocxUtils.fontSizeMapper(printConfig.getDefaultFontSize()).doubleValue());

        // The font size always comes from the print config's default, regardless of the cell
        // style.
        runTemp.setText(title);
        // Adds clear shading to the run's properties, creating the properties element first when
        // missing.
        CTShd cTShd1 = (runTemp.getCTR().isSetRPr() ? runTemp.getCTR().getRPr() : runTemp.getCTR().addNewRPr()).addNewShd();
        cTShd1.setVal(STShd.CLEAR);

    }


    /**
     * Sizes from the style are multiplied by 15, which turns pixels into twentieths of a point at
     * 96 DPI, e.g. 30 px becomes 450.
     */
    private void handlerCellStyle(XWPFTableRow currentRow, XWPFTableCell currentCell, DocxStyle style) {
        if (style.getHeight() != null) {
            Double height = style.getHeight();
            int heightFinal = (int) (height * 15);
            int currentHeight = currentRow.getHeight();
            // A row keeps the smallest height asked for by any of its cells; 0 means no height has
            // been set yet.
            if (currentHeight == 0 || currentHeight > heightFinal) {
                currentRow.setHeight(heightFinal);
            }
        }
        // Width uses the same factor and is passed to setWidth as text.
        if (style.getWidth() != null) {
            Double width = style.getWidth();
            int heightFinal = (int) (width * 15);
            currentCell.setWidth(String.valueOf(heightFinal));
        }
        if (StrUtil.isNotEmpty(style.getBackgroundColor())) {
            String backgroundColor = style.getBackgroundColor();
            currentCell.setColor(backgroundColor.replace("#", ""));
        }
        if (StrUtil.isNotEmpty(style.getVerticalAlign())) {
            XWPFTableCell.XWPFVertAlign vertAlign = handlerVerticalAlign(style.getVerticalAlign());
            currentCell.setVerticalAlignment(vertAlign);
        } else {
            // Cells without a vertical alignment are centered.
            currentCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.CENTER);
        }
        // Each side with a value other than empty or "none" gets its own border element inside the
        // cell's shared borders element.
        if (StrUtil.isNotEmpty(style.getBorderTop()) && !"none".equals(style.getBorderTop())) {
            DocxBorder top = handlerBorder(style.getBorderTop());
            CTTcBorders ctTcBorders = getTcBorders(currentCell);
            CTBorder ctBorderTop = ctTcBorders.addNewTop();
            setTcBorderStyle(ctBorderTop, top);
        }
        if (StrUtil.isNotEmpty(style.getBorderLeft()) && !"none".equals(style.getBorderLeft())) {
            DocxBorder left = handlerBorder(style.getBorderLeft());
            CTTcBorders ctTcBorders = getTcBorders(currentCell);
            CTBorder ctBorderLeft = ctTcBorders.addNewLeft();
            setTcBorderStyle(ctBorderLeft, left);
        }
        if (StrUtil.isNotEmpty(style.getBorderBottom()) && !"none".equals(style.getBorderBottom())) {
            DocxBorder bottom = handlerBorder(style.getBorderBottom());
            CTTcBorders ctTcBorders = getTcBorders(currentCell);
            CTBorder ctBorderBottom = ctTcBorders.addNewBottom();
            setTcBorderStyle(ctBorderBottom, bottom);
        }
        if (StrUtil.isNotEmpty(style.getBorderRight()) && !"none".equals(style.getBorderRight())) {
            DocxBorder right = handlerBorder(style.getBorderRight());
            CTTcBorders ctTcBorders = getTcBorders(currentCell);
            CTBorder ctBorderRight = ctTcBorders.addNewRight();
            setTcBorderStyle(ctBorderRight, right);
        }
//        单元格合并放在后面单独处理

    }

    /**
     * Splits on single spaces; DocxBorder is built from the resulting parts.
     */
    private DocxBorder handlerBorder(String border) {
        String[] s = border.split(" ");// ['2px', 'solid', '#000000']
        DocxBorder docxBorder = new DocxBorder(s);
        return docxBorder;
    }


    /**
     * Only "text-top" and "middle" are recognized; every other value, including unknown ones,
     * falls back to bottom alignment.
     */
    private XWPFTableCell.XWPFVertAlign handlerVerticalAlign(String verticalAlign) {
        if ("text-top".equals(verticalAlign)) {
            return XWPFTableCell.XWPFVertAlign.TOP;
        } else if ("middle".equals(verticalAlign)) {
            return XWPFTableCell.XWPFVertAlign.CENTER;
        } else {
            return XWPFTableCell.XWPFVertAlign.BOTTOM;
        }
    }


    /**
     * Writes the form title centered, in black at 24 points, with the default line height.
     */
    private void parseTitle() {
        String title = docxTemplateAO.getFormTitle();
        XWPFParagraph titleParagraph = document.createParagraph();
        titleParagraph.setAlignment(ParagraphAlignment.CENTER);
        titleParagraph.setSpacingBetween(printConfig.getDefaultLineHeight(), LineSpacingRule.AUTO);
        XWPFRun titleParagraphRun = titleParagraph.createRun();
        titleParagraphRun.setText(title);
        titleParagraphRun.setColor("000000");
        titleParagraphRun.setFontSize(24);
        // DocxUtils.linefeed runs after the title paragraph and before parseTable creates the
        // table.
        DocxUtils.linefeed(document);
    }

    /**
     * Gets or creates the cell properties and their borders element, so the four sides accumulate
     * on one element.
     */
    private CTTcBorders getTcBorders(XWPFTableCell currentCell) {
        CTTcPr tcPr = currentCell.getCTTc().getTcPr();
        if (tcPr == null) {
            tcPr = currentCell.getCTTc().addNewTcPr();
        }
        CTTcBorders ctTcBorders = tcPr.getTcBorders();
        if (ctTcBorders == null) {
            ctTcBorders = tcPr.addNewTcBorders();
        }
        return ctTcBorders;
    }

    /**
     * Used for every side despite the parameter name; the border type integer is turned into an
     * STBorder value with forInt.
     */
    public void setTcBorderStyle(CTBorder ctBorderBottom, DocxBorder docxBorder) {
        ctBorderBottom.setColor(docxBorder.getColor());
        ctBorderBottom.setSz(docxBorder.getSize());
        ctBorderBottom.setVal(STBorder.Enum.forInt(docxBorder.getType()));
    }

}
