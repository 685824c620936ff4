/*
 * Bundles a title, a nested table of FormItem lists, sub-form and upload items, data and print
 * settings.
 */
package com.sylarix.bff;

import com.sylarix.core.model.FormItem;
import lombok.Data;

import java.util.List;

@Data
public class DocxParamAO {
    private String formTitle;
    /**
     * Nested list in which each inner list is a separate group of FormItem entries.
     */
    private List<List<FormItem>> mainTable;
    private List<FormItem> subFormItems;
    private List<FormItem> fileUploadItems;
    private DocxData data;
    private PrintConfig printConfig;
}
