/*
 * Builds a Word document from form data with Apache POI. The constructor copies the form layout,
 * values and print settings out of the parameter object and turns any "stamps" form value into
 * stamp objects. parse() then creates a fresh document and appends, in order, a centred title, the
 * main grid table, one table per sub-form, one table per attachment field and the approval
 * opinions; each section is added only when its list is non-empty. The private helpers all write
 * into the shared document field, so they only work after parse() has created it. A stamp whose
 * related field name matches a main-table item or sub-form is drawn as a floating image, with its
 * update time in a text box just below it.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.sylarix.bff.DocxData;
import com.sylarix.bff.DocxParamAO;
import com.sylarix.bff.DocxStamp;
import com.sylarix.bff.PrintConfig;
import com.sylarix.bff.TableMargin;
import com.sylarix.bff.util.FileSizeUtil;
import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.model.FormItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPicture;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

public class DocxDefaultBuild {

    /**
     * Parameter object as given; the title is read from it later in parse().
     */
    private DocxParamAO docxParamAO;
    /**
     * Form values keyed by field name; handlerStamps reads the "stamps" entry from this map.
     */
    private Map<String, Object> formValues;
    /**
     * Stays null when formValues has no "stamps" key, so every lookup must check isStamps first.
     */
    private List<DocxStamp> docxStamps;
    private DocxData data;
    private List<List<FormItem>> mainTable;
    private PrintConfig printConfig;
    private List<FormItem> subFormItems;
    /**
     * Created anew on each parse() call; all table and paragraph helpers append to it.
     */
    private XWPFDocument document;
    private List<FormItem> fileUploadItems;
    private List<FlowIdea> ideaList;
    /**
     * True only when the "stamps" value parsed into at least one stamp.
     */
    private boolean isStamps;

    /**
     * 构建docx文件生成器对象
     * @param docxParamAO 文件生成参数
     */
    public DocxDefaultBuild(DocxParamAO docxParamAO) {
        this.docxParamAO = docxParamAO;
        this.formValues = docxParamAO.getData().getFormValues();
        this.data = docxParamAO.getData();
        this.mainTable = docxParamAO.getMainTable();
        this.printConfig = docxParamAO.getPrintConfig();
        this.subFormItems = docxParamAO.getSubFormItems();
        this.fileUploadItems = docxParamAO.getFileUploadItems();
        this.ideaList = docxParamAO.getData().getIdeaList();
        // Must run after formValues is assigned, since it reads the stamps entry from that map.
        handlerStamps();
    }

    /**
     * 生成word文件
     */
    public XWPFDocument parse() {
        // A new document per call, so calling parse() twice gives two separate documents rather
        // than appending to the first.
        document = new XWPFDocument();

        // 增加标题
        XWPFParagraph titleParagraph = document.createParagraph();
        titleParagraph.setAlignment(ParagraphAlignment.CENTER);
        titleParagraph.setSpacingBetween(1.5, LineSpacingRule.AUTO);
        XWPFRun titleParagraphRun = titleParagraph.createRun();
        titleParagraphRun.setText(docxParamAO.getFormTitle());
        titleParagraphRun.setColor("000000");
        titleParagraphRun.setFontSize(24);
        titleParagraphRun.setFontFamily(printConfig.getDefaultFontFamily());
        // Each section is skipped when its list is null or empty; the order of these checks is the
        // order of the sections in the output.
        if (CollUtil.isNotEmpty(mainTable)) {
            mainTable();
        }
        if (CollUtil.isNotEmpty(subFormItems)) {
            subFormTable();
        }
        if (CollUtil.isNotEmpty(fileUploadItems)) {
            fileUploadTable();
        }

        if (CollUtil.isNotEmpty(ideaList)) {
            //增加换行
            DocxUtils.linefeed(document);
            // The heading is written only when there are opinions, and a blank line sits before
            // it.
            paragraph("审批意见");
            ideaListTable(ideaList);

        }
        return document;
    }

    /**
     * 附件格式定制
     */
    private void fileUploadTable() {
        fileUploadItems.forEach(formItem -> {
            DocxUtils.linefeed(document);
            fileUploadItem(formItem);
        });
    }

    /**
     * 上传文件渲染
     */
    private void fileUploadItem(FormItem formItem) {
        String title = formItem.getTitle();
        // 增加段落
        paragraph(title);
        // 获取附件数据
        List<Map<String, Object>> subValue = Optional.ofNullable((List<Map<String, Object>>) data.getFormValues().get(formItem.getFieldName())).orElse(Lists.newArrayList());
        // 保存表格总行数和列数，第一行放置表头，后续放置附件数据
        int rows = subValue.size() + 1;
        // Fixed three columns matching headerList: index, name and size. For two attachments rows
        // is 3, one header row plus two data rows.
        int cols = 3;
        // 生成表格
        XWPFTable subTable = productTable(rows, cols);
        // 单元格内边距
        TableMargin tableMargin = printConfig.getTableMargin();
        subTable.setCellMargins(tableMargin.getTop(), tableMargin.getLeft(), tableMargin.getBottom(), tableMargin.getRight());
        // 保存表头对应项
        List<String> headerList = Lists.newArrayList("序号", "附件名称", "附件大小");
        // 子表项字段对齐
        // <表头文本,表单字段名称>
        Map<String, String> relation = Maps.newHashMap();
        // 填充字段-值 映射关系
        relation.put("序号", "id");
        relation.put("附件名称", "title");
        relation.put("附件大小", "fileLength");
        // 开始渲染 表头第一行
        productTableHeaderCol(subTable, headerList);
        // 渲染附件数据
        productfileUploadColValue(subTable, headerList, subValue);
    }

    /**
     * 生成表头
     */
    private void productTableHeaderCol(XWPFTable subTable, List<String> headerList) {
        // Needs row 0 to have at least headerList.size() cells; callers make the column count
        // equal to the header count.
        XWPFTableRow headerRow = subTable.getRow(0);
        for (int i = 0; i < headerList.size(); i++) {
            headerRow.getCell(i).setText(headerList.get(i));
            // 设置表头差异化样式
            setCellStyle(headerRow.getCell(i), "c9c4c4");
        }
    }

    /**
     * 填充附件表格数据
     */
    private void productfileUploadColValue(XWPFTable subTable, List<String> headerList, List<Map<String, Object>> subValue) {
        // 表格数据填充(首行用来填充表头，所以填充数据是从第二行开始)
        for (int i = 0; i < subValue.size(); i++) {
            // 保存每一行数据
            Map<String, Object> rowData = subValue.get(i);
            // 循环打印每一行数据
            subTable.getRow(i + 1).getCell(0).setText(i + 1 + "");
            // An empty colour leaves the background unchanged, so only header cells get the grey
            // fill.
            setCellStyle(subTable.getRow(i + 1).getCell(0), "");
            subTable.getRow(i + 1).getCell(0).setWidth("1210");

            // The title is taken straight from the row map; string concatenation turns a missing
            // title into the text null.
            subTable.getRow(i + 1).getCell(1).setText(rowData.get("title") + "");
            setCellStyle(subTable.getRow(i + 1).getCell(1), "");

            // The fileLength entry is cast to Integer before being formatted, so it must hold an
            // Integer.
            subTable.getRow(i + 1).getCell(2).setText(FileSizeUtil.sizeToName((Integer) rowData.get("fileLength")));
            setCellStyle(subTable.getRow(i + 1).getCell(2), "");
            subTable.getRow(i + 1).getCell(2).setWidth("1210");
        }
    }

    /**
     * Each sub-form gets a blank line before it, then its own titled table.
     */
    private void subFormTable() {
        subFormItems.forEach(formItem -> {
            DocxUtils.linefeed(document);
            subFormItem(formItem);
        });
    }

    private void subFormItem(FormItem formItem) {
        String title = formItem.getTitle();
        // 增加段落
        XWPFParagraph paragraph = paragraph(title);
        // 获取子表项
        List<FormItem> children = formItem.getChildren();
        // 获取子表数据
        List<Map<String, Object>> subValue = (List<Map<String, Object>>) data.getFormValues().get(formItem.getFieldName());
        // With no data, one blank data row is still reserved, so the table has 2 rows and is never
        // header-only.
        boolean isEmpty = CollUtil.isEmpty(subValue);

        // 保存表格总行数和列数，第一行放置表头，后续放置子表数据
        int rows = isEmpty ? 2 : subValue.size() + 1;
        // One column per child item; a sub-form with no children gives a table with zero columns.
        int cols = children.size();
        // 生成表格
        XWPFTable subTable = productTable(rows, cols);
        // 单元格内边距
        TableMargin tableMargin = printConfig.getTableMargin();
        subTable.setCellMargins(tableMargin.getTop(), tableMargin.getLeft(), tableMargin.getBottom(), tableMargin.getRight());
        // 保存表头对应项
        List<String> headerList = children.stream().map(FormItem::getTitle).collect(Collectors.toList());
        // 子表项字段对齐
        // <表头文本,表单字段名称>
        Map<String, String> headerMap = children.stream().collect(Collectors.toMap(FormItem::getTitle, FormItem::getFieldName, (first, second) -> first));
        // 开始渲染 表头第一行
        productTableHeaderCol(subTable, headerList);
        // 渲染子表数据
        productTableColValue(subTable, headerList, subValue, headerMap);
        //渲染签章
        DocxStamp stampValue = getStampValue(formItem.getFieldName());
        // The stamp goes into the sub-form's title paragraph, not into the table.
        if (stampValue != null) {
            sign(stampValue, paragraph);
        }
    }

    /**
     * 填充生成表格数据
     */
    private void productTableColValue(XWPFTable subTable, List<String> headerList, List<Map<String, Object>> subValue, Map<String, String> relation) {
        // The data path fills rows 1..n; the else path fills only row 1, which subFormItem
        // reserved for the empty case.
        if (CollUtil.isNotEmpty(subValue)) {
            // 表格数据填充(首行用来填充表头，所以填充数据是从第二行开始)
            for (int i = 0; i < subValue.size(); i++) {
                // 保存每一行数据
                Map<String, Object> rowData = subValue.get(i);
                // 循环打印每一行数据
                for (int j = 0; j < headerList.size(); j++) {
                    String key = headerList.get(j);
                    // Header titles are turned into field names through the map; a title with no
                    // mapping is used as the key as is.
                    if (CollUtil.isNotEmpty(relation) && relation.containsKey(key)) {
                        key = relation.get(key);
                    }
                    // Null values print as an empty string, other values through their string
                    // form.
                    subTable.getRow(i + 1).getCell(j).setText(rowData.get(key) == null ? "" : rowData.get(key) + "");
                    // A null colour, like an empty one, leaves the cell background unchanged.
                    setCellStyle(subTable.getRow(i + 1).getCell(j), null);
                }
            }
        } else {
            // 无子表数据时填充一行空白数据
            for (int j = 0; j < headerList.size(); j++) {
                String key = headerList.get(j);
                if (CollUtil.isNotEmpty(relation) && relation.containsKey(key)) {
                    key = relation.get(key);
                }
                // Writes an empty text into each cell so the blank row gets the same font styling
                // as data rows.
                subTable.getRow(1).getCell(j).setText("");
                setCellStyle(subTable.getRow(1).getCell(j), null);
            }
        }
    }

    private void mainTable() {
        // 定义表格的行数和列数
        int rows = mainTable.size();
        // Each row of the main table is a grid of 24 columns. Every item spans width columns: the
        // title in the first, and the value in the rest, merged into one cell. For widths 6, 6 and
        // 12 the spans are 0-5, 6-11 and 12-23, with values in 1-5, 7-11 and 13-23. The widths in
        // a row must therefore add up to at most 24, and each must be at least 2.
        int cols = 24;
        // 创建一个表格
        XWPFTable infoTable = productTable(rows, cols);
        TableMargin tableMargin = printConfig.getTableMargin();
        // 单元格内边距(上、左、下、右)
        infoTable.setCellMargins(tableMargin.getTop(), tableMargin.getLeft(), tableMargin.getBottom(), tableMargin.getRight());
        for (int row = 0; row < mainTable.size(); row++) {
            // 每一行数据（行数据不定长）
            List<FormItem> rowData = mainTable.get(row);
            // 创建一个偏移量，用于计算单元格的合并
            int offset = 0;
            for (int col = 0; col < rowData.size(); col++) {
                FormItem formItem = rowData.get(col);
                // Width is a numeric string; a non-numeric value throws NumberFormatException and
                // stops the build.
                int width = Integer.parseInt(formItem.getWidth());
                // 计算开始列和结束列
                int startCol = offset;
                // Inclusive last column of this item's span, e.g. offset 6 with width 6 gives 11.
                int endCol = offset + width - 1;
                // 获取开始单元格
                XWPFTableCell xwpfTableCellTitle = infoTable.getRow(row).getCell(startCol);
                // 获取签章数据
                DocxStamp stampValue = getStampValue(formItem.getFieldName());
                // 设置标题
                xwpfTableCellTitle.setText(formItem.getTitle());
                // The stamp is attached to the title cell's first paragraph, after its text is
                // set.
                if (stampValue != null) {
                    sign(xwpfTableCellTitle,stampValue);
                }
                // 设置单元格宽度
                xwpfTableCellTitle.setWidth("1210");
                // 标题单元格居右
                xwpfTableCellTitle.getParagraphArray(0).setAlignment(ParagraphAlignment.RIGHT);
                setCellStyle(xwpfTableCellTitle, "");

                // 设置值
                String formItemValue = Optional.ofNullable(data.getFormValues().get(formItem.getFieldName())).map(Object::toString).orElse("");
                // The value cell is always the one right after the title, and it becomes the start
                // of the merged range.
                XWPFTableCell xwpfTableCellValue = infoTable.getRow(row).getCell(startCol + 1);
                xwpfTableCellValue.setText(formItemValue);
                setCellStyle(xwpfTableCellValue, "");

                // 合并单元格
                DocxUtils.mergeCellHorizontally(infoTable, row, startCol + 1, endCol);

                // 更新偏移量
                offset += width;
            }
        }
    }

    /**
     * 设置表格签章
     */
    private void sign(XWPFTableCell xwpfTableCellValue, DocxStamp stampValue) {
        // Table variant: the picture goes into the cell's first paragraph.
        sign(xwpfTableCellValue, stampValue, null);
    }

    /**
     * 设置段落签章
     */
    private void sign(DocxStamp stampValue, XWPFParagraph xwpfParagraph) {
        // Paragraph variant: the picture goes into the given paragraph.
        sign(null, stampValue, xwpfParagraph);
    }


    /**
     * 设置签章，未指定段落时使用单元格的首个段落
     */
    private void sign(XWPFTableCell xwpfTableCellValue, DocxStamp stampValue, XWPFParagraph xwpfParagraph) {
        // The picture is first added inline, then its graphic is moved into a floating anchor that
        // takes the stamp's size and offset. Any exception along the way is printed and the stamp
        // is skipped, so the rest of the document is still built.
        try {
            InputStream is = changeBase64ToInputStream(stampValue.getUrl());
            // An explicit paragraph wins over the cell; the cell's first paragraph is used only
            // when none is given.
            if (xwpfParagraph == null) {
                if (xwpfTableCellValue != null) {
                    xwpfParagraph = xwpfTableCellValue.getParagraphArray(0);
                }

            }

            XWPFRun targetRun = xwpfParagraph.createRun();
            // The 200 by 200 size here only serves the inline placement, which is replaced below.
            targetRun.addPicture(is, 5, "1.jpg", Units.toEMU(200), Units.toEMU(200));
            is.close();
            // addPicture leaves one inline drawing on the new run; its graphic is reused for the
            // anchor.
            CTDrawing drawing = targetRun.getCTR().getDrawingArray(0);
            CTGraphicalObject graphicalobject = drawing.getInlineArray(0).getGraphic();

            /**
             * 1mm = 0.039英寸 72 point = 1英寸
             */
            Double withdStr = stampValue.getWidth();
            // Converts millimetres to points, e.g. a 40 mm stamp gives 40 / 25.4 * 72 ≈ 113.4 pt,
            // which Units.toEMU then turns into EMU.
            Double finalWithd = withdStr / 25.4 * 72;
            Double heightStr = stampValue.getHeight();
            Double finalHeigh = heightStr / 25.4 * 72;


            // The relative offsets are parsed as doubles, scaled by a fixed factor and truncated
            // to int, then used as EMU position offsets, e.g. "0.5" gives 3661.
            int left = (int) (Double.parseDouble(stampValue.getRelLeft()) * 7322);
            int top = (int) (Double.parseDouble(stampValue.getRelTop()) * 7322);
            //处理图片位置
            CTAnchor anchor = getAnchorWithGraphic(graphicalobject, "1.jpg", Units.toEMU(finalWithd), Units.toEMU(finalHeigh), left, top, false);
            // Putting the anchor in and removing the inline turns the image into a floating shape
            // that does not push text aside.
            drawing.setAnchorArray(new CTAnchor[]{anchor});
            drawing.removeInline(0);

            // 添加文字
            addUpdTime(xwpfParagraph, stampValue.getUpdateTime(), Units.toPoints(left), Units.toPoints(top) + finalHeigh, finalWithd);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加文字
     */
    private void addUpdTime(XWPFParagraph xwpfParagraph, String updTime, double left, double top, double finalWithd) {
        // The time is a VML text box on a separate run, placed by absolute margins in points
        // relative to the text, so it does not change the line layout.
        XWPFRun updTimeRun = xwpfParagraph.createRun();
        String pictXml = "<w:pict xmlns:o=\"urn:schemas-microsoft-com:office:office\" " +
                "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\" " +
                "xmlns:w14=\"http://schemas.microsoft.com/office/word/2010/wordml\" " +
                "xmlns:pic=\"http://schemas.openxmlformats.org/drawingml/2006/picture\" " +
                "xmlns:v=\"urn:schemas-microsoft-com:vml\">" +
                "<v:shapetype id=\"_x0000_t202\" coordsize=\"21600,21600\" o:spt=\"202\" path=\"m,l,21600r21600,l21600,xe\">" +
                "<v:stroke joinstyle=\"miter\"/><v:path gradientshapeok=\"t\" o:connecttype=\"rect\"/></v:shapetype>" +
                "<v:shape id=\"_x0000_s1027\" type=\"#_x0000_t202\" style=\"position:absolute;left:0;text-align:left;" +
                "margin-left:" + left + "pt;margin-top:" + top + "pt;width:" + finalWithd + "pt;height:.05pt;z-index:251660288;" +
                "mso-position-horizontal-relative:text;mso-position-vertical-relative:text\" filled=\"f\" stroked=\"f\">" +
                "<v:textbox style=\"mso-fit-shape-to-text:t\" inset=\"0,0,0,0\"><w:txbxContent>" +
                "<w:p><w:pPr><w:jc w:val=\"center\"/><w:rPr><w:rFonts w:ascii=\"仿宋_GB2312\" w:eastAsia=\"仿宋_GB2312\" w:hAnsi=\"仿宋_GB2312\" " +
                "w:cs=\"仿宋_GB2312\" w:hint=\"eastAsia\"/><w:b/><w:bCs/><w:color w:val=\"FF0000\"/><w:noProof/>" +
                "<w:sz w:val=\"18\"/><w:szCs w:val=\"21\"/></w:rPr></w:pPr><w:r w:rsidRPr=\"00C85506\">" +
                "<w:rPr><w:rFonts w:hint=\"eastAsia\"/><w:color w:val=\"FF0000\"/><w:b/><w:bCs/><w:sz w:val=\"20\"/>" +
                "<w:szCs w:val=\"21\"/></w:rPr><w:t>" + escapeXml(updTime) + "</w:t></w:r></w:p></w:txbxContent></v:textbox></v:shape></w:pict>";

        CTPicture parse = null;
        try {
            // If the XML does not parse, the method returns and the new run is left empty.
            parse = CTPicture.Factory.parse(pictXml);
        } catch (XmlException e){
            e.printStackTrace();
            return;
        }


        // Replaces any picture elements on the run with the single parsed text box.
        updTimeRun.getCTR().setPictArray(new CTPicture[]{parse});

    }

    /**
     * 转义文本中的XML特殊字符
     */
    private static String escapeXml(String text) {
        // Ampersands are replaced first so the entities added for < and > are not escaped again; a
        // null time becomes the text null through String.valueOf.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /**
     * 图片处理
     */
    public static CTAnchor getAnchorWithGraphic(CTGraphicalObject ctGraphicalObject, String deskFileName, int width, int height, int leftOffset, int topOffset, boolean behind) {
        System.out.println(">>width>>" + width + "; >>height>>>>" + height);
        // Horizontal position is measured from the column and vertical from the paragraph, with no
        // text wrapping and the extent in EMU. behind decides whether the shape sits behind the
        // text; the only caller passes false.
        String anchorXML =
                "<wp:anchor xmlns:wp=\"http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing\" " +
                        "simplePos=\"0\" relativeHeight=\"0\" behindDoc=\"" + (behind ? 1 : 0) + "\" locked=\"0\" layoutInCell=\"1\" allowOverlap=\"1\">" +
                        "<wp:simplePos x=\"0\" y=\"0\"/>" +
                        "<wp:positionH relativeFrom=\"column\">" +
                        "<wp:posOffset>" + leftOffset + "</wp:posOffset>" +
                        "</wp:positionH>" +
                        "<wp:positionV relativeFrom=\"paragraph\">" +
                        "<wp:posOffset>" + topOffset + "</wp:posOffset>" +
                        "</wp:positionV>" +
                        "<wp:extent cx=\"" + width + "\" cy=\"" + height + "\"/>" +
                        "<wp:effectExtent l=\"0\" t=\"0\" r=\"0\" b=\"0\"/>" +
                        "<wp:wrapNone/>" +
                        "<wp:docPr id=\"1\" name=\"Drawing 0\" descr=\"" + deskFileName + "\"/>" +
                        "<wp:cNvGraphicFramePr/>" +
                        "</wp:anchor>";

        CTDrawing drawing=null;
        try {
            drawing = CTDrawing.Factory.parse(anchorXML);
        } catch (XmlException e) {
            e.printStackTrace();
        }
        CTAnchor anchor = drawing.getAnchorArray(0);
        // The graphic taken from the inline drawing is moved into the new anchor, so the anchor
        // shows the same image.
        anchor.setGraphic(ctGraphicalObject);
        return anchor;
    }


    private InputStream changeBase64ToInputStream(String url) {
        // A PNG data-URL prefix is removed if present; without it the whole string is decoded as
        // Base64.
        url = url.replace("data:image/png;base64,", "");
        byte[] decode = Base64.decode(url);
        InputStream is = new ByteArrayInputStream(decode);
        return is;
    }

    /**
     * 生成表格
     */
    private XWPFTable productTable(int rows, int cols) {
        // 创建一个表格
        XWPFTable infoTable = document.createTable(rows, cols);
        // 生成列宽
        CTTblGrid ctTblGrid = infoTable.getCTTbl().addNewTblGrid();
        for (int c = 0; c < cols; c++) {
            // Grid widths use integer division, e.g. 24 columns gives 341 each and 3 columns gives
            // 2735.
            ctTblGrid.addNewGridCol().setW(8206 / cols);
        }
        // 初始化行列
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // 设置单元格的内容
                infoTable.getRow(r).getCell(c).setText("");
            }
        }
        // 设置表格宽度
        CTTblWidth infoTableWidth = infoTable.getCTTbl().getTblPr().isSetTblW() ? infoTable.getCTTbl().getTblPr().getTblW() : infoTable.getCTTbl().getTblPr().addNewTblW();
        infoTableWidth.setType(STTblWidth.PCT);
        infoTableWidth.setW("4940");
        return infoTable;
    }

    /**
     * 设置表格样式
     */
    private void setCellStyle(XWPFTableCell cell, String backgroupColor) {

        // Only the cell's first paragraph is styled, which is where setText writes.
        XWPFParagraph paragraphArray = cell.getParagraphArray(0);

        // 设置单元格的背景色
        if (StrUtil.isNotEmpty(backgroupColor)) {
            cell.setColor(backgroupColor);
        }

        // 获取每一行的字体属性
        List<XWPFRun> runs = paragraphArray.getRuns();
        // Later setText calls add further runs beside the empty one from productTable, so every
        // run is restyled, not just the first.
        runs.forEach(runTemp -> {
            // 设置字体
            runTemp.setFontFamily(printConfig.getDefaultFontFamily());
            // 设置字体大小
            runTemp.setFontSize(DocxUtils.fontSizeMapper(printConfig.getDefaultFontSize()).doubleValue());


            // Run properties are created when missing, then clear shading is added to each run.
            CTRPr ctrPr = runTemp.getCTR().isSetRPr() ? runTemp.getCTR().getRPr() : runTemp.getCTR().addNewRPr();
            CTShd ctShd = ctrPr.addNewShd();
            ctShd.setVal(STShd.CLEAR);
        });
    }

    /**
     * 生成段落文本
     */
    private XWPFParagraph paragraph(String content) {
        // 增加段落
        XWPFParagraph subTitleParagraph = document.createParagraph();
        // 设置行间距
        subTitleParagraph.setSpacingBetween(printConfig.getDefaultLineHeight(), LineSpacingRule.AUTO);
        // 定义一个文本运行对象XWPFRun
        XWPFRun subTitleRun = subTitleParagraph.createRun();
        // 设置段落文本内容
        subTitleRun.setText(content);
        // 设置段落字体
        subTitleRun.setFontFamily(printConfig.getDefaultFontFamily());
        // 设置字体大小
        subTitleRun.setFontSize(DocxUtils.fontSizeMapper(printConfig.getDefaultFontSize()).doubleValue());

        return subTitleParagraph;
    }

    /**
     * 渲染审批意见
     * @param ideaList 审批意见
     */
    private void ideaListTable(List<FlowIdea> ideaList) {
        // Each opinion adds a line with the user name and the creation time in parentheses, such
        // as "name(time)", then the content, then a blank line.
        ideaList.forEach(idea -> {
            // 生成文本(审批人+审批时间|审批意见)
            paragraph(idea.getUser().getUserName() + "(" + idea.getCreateTime() + ")");
            paragraph(idea.getContent());
            DocxUtils.linefeed(document);
        });

    }

    /**
     * 获取表单对应的签章数据
     * @param fieldName 表单字段名称
     */
    private DocxStamp getStampValue(String fieldName) {
        // Returns null when there are no stamps or the field name is null or empty, which also
        // keeps the null docxStamps list from being read.
        if (!isStamps || StrUtil.isEmpty(fieldName)) {
            return null;
        }
        // If several stamps share a related field name, only the first is used.
        Optional<DocxStamp> docxStampOptional = docxStamps.stream().filter(stamp -> fieldName.equals(stamp.getRelFieldName())).findFirst();
        if(docxStampOptional.isPresent()){
            return docxStampOptional.get();
        }
        return null;
    }

    /**
     * 将签章数据转实体
     */
    private void handlerStamps() {
        String stampsLable = "stamps";
        if (formValues.containsKey(stampsLable)) {
            // Turning the raw value into a JSON string and back converts it, whatever its parsed
            // form, into typed DocxStamp objects.
            List<DocxStamp> docxStamps = JSONArray.parseArray(JSONArray.toJSONString(formValues.get(stampsLable)), DocxStamp.class);
            if (CollUtil.isNotEmpty(docxStamps)) {
                isStamps = true;
            }
            // The list is stored even when empty, but isStamps stays false then, so no lookups use
            // it.
            this.docxStamps = docxStamps;
        }
    }
}
