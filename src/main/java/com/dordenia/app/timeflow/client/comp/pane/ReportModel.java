/*
 * A plain data holder that gathers one report request: report type, start and end dates, a date
 * description, an int named monthOfWeekType, category and field lists, and output format. It has
 * no logic, and ReportSelectFieldPane.updateModel fills in its fields and format.
 */
package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.app.timeflow.client.util.ReportUtil.ReportCategory;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportField;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportFormat;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportType;

import java.util.Date;
import java.util.List;

/**
 * Every field stays null, or 0 for monthOfWeekType, until its setter runs; getters return the
 * stored references as they are.
 */
public class ReportModel {
	private ReportType reportType;
	private Date startDate;
	private Date endDate;
	private int monthOfWeekType;
	private String dateDesc;
	private List<ReportCategory> categorys;
	/**
	 * ReportSelectFieldPane.updateModel sets this to either the full field list or only the
	 * checked fields in display order, which can be an empty list.
	 */
	private List<ReportField> fields;
	/**
	 * ReportSelectFieldPane.updateModel sets this only to HTML or XLSX.
	 */
	private ReportFormat format;

	public ReportModel() {
		
	}
	
	public ReportType getReportType() {
		return reportType;
	}
	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getDateDesc() {
		return dateDesc;
	}
	public void setDateDesc(String dateDesc) {
		this.dateDesc = dateDesc;
	}
	public List<ReportCategory> getCategorys() {
		return categorys;
	}
	public void setCategorys(List<ReportCategory> categorys) {
		this.categorys = categorys;
	}
	public List<ReportField> getFields() {
		return fields;
	}
	public void setFields(List<ReportField> fields) {
		this.fields = fields;
	}
	public ReportFormat getFormat() {
		return format;
	}
	public void setFormat(ReportFormat format) {
		this.format = format;
	}
	public int getMonthOfWeekType() {
		return monthOfWeekType;
	}
	public void setMonthOfWeekType(int monthOfWeekType) {
		this.monthOfWeekType = monthOfWeekType;
	}
}
