package com.sylarix.data.model;

import io.swagger.annotations.ApiModel;

import lombok.Data;

/**
 * 自定义展示列中的一列; 服务端不读取其中的字段
 */
@Data
@ApiModel("展示列")
public class ShowColumn {
}
