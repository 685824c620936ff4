/*
 * Turns a column definition into a SQL column type string, using the caller's names for the short
 * string type and the long text type. An explicit column type takes precedence; without one, the
 * type is picked from the kind of form widget the column belongs to.
 */
package com.sylarix.helper;

import cn.hutool.core.util.StrUtil;

import com.sylarix.interfaces.Column;

public class ColumnHelper {

    /**
     * A type of "string" becomes the string type with the column's size, e.g. "varchar" and size
     * 64 give "varchar(64)"; any other non-empty type is returned as given.
     */
    public static String getDataType(Column column, String stringTypeName, String textTypeName) {
        if (StrUtil.isNotEmpty(column.getType())) {
            StringBuffer sb = new StringBuffer();
            if ("string".equals(column.getType())){
                sb.append(stringTypeName).append("(").append(column.getSize()).append(")");

            }else {
                sb.append(column.getType());
            }

            return sb.toString();
        }
        return getDataTypeByFieldType(column, stringTypeName, textTypeName);
    }

    private static String getDataTypeByFieldType(Column column, String stringTypeName, String textTypeName) {
        StringBuffer stringBuffer = new StringBuffer();

        // With no widget kind the column falls back to a 50-character string.
        if (column.getFormItemType() == null) {
            return stringTypeName + "(50)";
        }

        // Unknown widget kinds get the same 200-character string as "input".
        switch (column.getFormItemType()) {
            case "input":
                stringBuffer.append(stringTypeName).append("(200)");
                break;
            case "textarea":
                stringBuffer.append(textTypeName);
                break;
            case "numberInput":
                stringBuffer.append(stringTypeName).append("(20)");
                break;
            case "datepicker":
                stringBuffer.append(stringTypeName).append("(10)");
                break;
            case "timepicker":
                stringBuffer.append(stringTypeName).append("(5)");
                break;
            case "datetimepicker":
                stringBuffer.append(stringTypeName).append("(16)");
                break;
            case "dateRange":
                stringBuffer.append(stringTypeName).append("(21)");
                break;
            case "fileUpload":
                stringBuffer.append(textTypeName);
                break;
            default:
                stringBuffer.append(stringTypeName).append("(200)");
                break;
        }
        return stringBuffer.toString();
    }
}
