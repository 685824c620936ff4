package com.sylarix.core.model;

import io.swagger.annotations.ApiModel;

/**
 * 打印模板上传的返回对象（上传接口尚未实现，没有调用方读取其内容）
 */
@ApiModel("打印模板")
public class PrintTemplate {
}
