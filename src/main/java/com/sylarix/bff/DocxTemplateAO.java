/*
 * Lombok bean bundling a docx export: a title, a nested list of items, data and print settings.
 */
package com.sylarix.bff;

import java.util.List;

import lombok.Data;

/**
 * 导出docx-模板包
 */
@Data
public class DocxTemplateAO{
    private String formTitle;
    private List<List<DocxItem>> items;
    private DocxData data;
    private PrintConfig printConfig;
}
