/*
 * Holds the search state that the pane and controller share. This covers the type string, which
 * defaults to three comma-joined names, a time period read once at construction from the active
 * one, the keyword list, and the view and sort types.
 */
package com.dordenia.app.query.model;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索引擎的MODEL
 * 
 * 
 */
public class QueryModel {
	private String type = "localtitle,UnstructData,annotation";
	private TimePeriod tp = OISEditorProcessor.getActiveTimeperiod();
	/**
	 * Starts empty, so search() queries nothing until keywords are set.
	 */
	private List<String> keywords = new ArrayList<String>();
	private int viewType; // 视图 大卡片 小卡片 列表
	private int sortType; // 搜索引擎列表排序方式

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public TimePeriod getTp() {
		return tp;
	}

	public void setTp(TimePeriod tp) {
		this.tp = tp;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
}
