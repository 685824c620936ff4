package com.sylarix.data.vo;

import lombok.Data;

/**
 * @Classname UiasActionResponse
 * @Description UIAS 接口返回的操作结果
 */
@Data
public class UiasActionResponse {

    private String status;

    private String msg;

    /**
     * Only status "1" counts as success.
     */
    public boolean isSuccess() {
        return "1".equals(status);
    }
}
