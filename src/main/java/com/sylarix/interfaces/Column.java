package com.sylarix.interfaces;

import lombok.Data;

/**
 * One table column to create or add. An explicit type wins over the form item type (see
 * ColumnHelper.getDataType); "string" takes its length from size.
 */
@Data
public class Column {

    private String name;
    private String type;
    private String size;
    private String formItemType;

}
