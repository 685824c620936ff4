/*
 * Marks a span of rows, fromRow to toRow, within a single column.
 */
package com.sylarix.bff;

import lombok.Data;

@Data
public class DocxMergeRowData {
    private Integer col;
    private Integer fromRow;
    private Integer toRow;
    public DocxMergeRowData(Integer col,Integer fromRow,Integer toRow){
        this.col=col;
        this.fromRow=fromRow;
        this.toRow=toRow;
    }
}
