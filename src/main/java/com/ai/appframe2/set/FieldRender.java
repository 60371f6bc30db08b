/*
 * Builds the anchor markup for a DBLink cell, carrying the grid, column and row id as attributes.
 */
package com.ai.appframe2.set;

/**
 * 字段的HTML呈现：DBLink编辑类型的单元格输出为可点击的链接，点击时由表格触发S_OnDBLink事件
 */
public class FieldRender {
	public static String getDBLinkHTMLString(String aTableId, String aColName, String aId, String aExtend) {
		// The id doubles as the visible link text.
		return getDBLinkHTMLString(aTableId, aColName, aId, aId, aExtend);
	}

	public static String getDBLinkHTMLString(String aTableId, String aColName, String aId, String aText,
			String aExtend) {
		StringBuffer sb = new StringBuffer();
		sb.append("<a href='javascript:void(0)' DBLink='true' DBGridPK='").append(aTableId);
		sb.append("' FieldName='").append(aColName).append("' I='").append(aId).append("'");
		// aExtend is appended unchanged, after a space, only when non-empty. For example,
		// ("t1","C","5","") yields <a href='javascript:void(0)' DBLink='true' DBGridPK='t1'
		// FieldName='C' I='5'>5</a>.
		if (aExtend != null && aExtend.length() > 0)
			sb.append(" ").append(aExtend);
		sb.append(">").append(aText).append("</a>");
		return sb.toString();
	}
}
