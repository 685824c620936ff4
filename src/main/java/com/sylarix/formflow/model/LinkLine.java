package com.sylarix.formflow.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 流程连接线：连接起点(FromNode)与终点(ToNode)，
 * 记录坐标、跳转条件、发送方式、阅办类型等属性。
 */
@Data
public class LinkLine {

	private String id;// 连接线的id
	private String controlAppName = "";// 条件拟稿单位
	private String controlDeptConName = "";// 条件主办部门名称
	private String controlDraftDeptName = "";// 拟稿部门限制
	private String controlExpress = "";// 控制表达式
	private String deptLevel = "";// 部门职位类别
	private String deptLevelName = "";// 部门职位类别名称
	private String doneType = "1";// 阅办类型
	private String expression = "";// 跳转条件
	private FromNode fromNode;// 起点
	private String isFold = "";// 是否折叠
	private String jumpGrade = "1";// 跳转范围
	private String limit = "1";// 阅办限制
	private String methodSend = "";// 发送方式
	private String methodSendName = "";// 发送方式名称
	private String muchEnd = "0";// 结束点连接线数目
	private String muchStart = "0";// 起点连接线数目

	private String name;// 连接线名称
	private String relateObject = "3";// 关联对象
	private String relateRange = "";// 关联范围
	private String remark = "";// 备注
	private ToNode toNode;// 终点

	private String type = "straightLine";// 连接线类型
	/**
	 * Coordinates have no default and stay null until set, unlike the empty-string defaults above.
	 */
	private String vbNodeEnd;// 终点X轴坐标
	private String vbNodeEndY;// 终点Y轴坐标
	private String vbNodeStart;// 起点X轴坐标
	private String vbNodeStartY;// 起点Y轴坐标
	private String workflowId;// 工作流id
	private String x1;
	private String x2;
	private String y1;
	private String y2;
	private String z_status = "";// 是否重发状态 或者分支状态
	private String z_when = "";// 阅读状态发送时间
	private String z_who = "";// 发送此类文件的人员

	// 连接线的设计器代码用到的信息
	private Boolean isSelect = false;// 是否选中
	/**
	 * Both lists start empty and accept any element type, so callers must cast what they read
	 * back.
	 */
	private List subSignList = new ArrayList();// 子签批列表
	private List subIdeaList = new ArrayList();// 子意见列表
}
