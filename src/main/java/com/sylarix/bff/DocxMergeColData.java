/*
 * Marks a span of columns, fromCol to toCol, within a single row.
 */
package com.sylarix.bff;

import lombok.Data;

@Data
public class DocxMergeColData {
    private Integer row;
    private Integer fromCol;
    private Integer toCol;
    public DocxMergeColData(Integer row,Integer fromCol,Integer toCol){
        this.row=row;
        this.fromCol=fromCol;
        this.toCol=toCol;
    }
}
