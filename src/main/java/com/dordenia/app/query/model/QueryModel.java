/*
 * Holds the parameters of one search: a comma-separated set of content types, a time period,
 * keywords, and integer view and sort codes. Getters return the stored references, so callers
 * share the keyword list.
 */
package com.dordenia.app.query.model;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

public class QueryModel {

	private String type = "localtitle,UnstructData,annotation,userecord";
	/**
	 * Read once when the model is built, so later changes to the active period are not picked up.
	 */
	private TimePeriod tp = OISEditorProcessor.getActiveTimeperiod();
	private List<String> keywords = new ArrayList<String>();
	private int viewType;
	private int sortType;

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Substring test, so true for the default type.
	 */
	public boolean needLightKey() {
		return this.type.contains("localtitle");
	}

	public TimePeriod getTp() {
		return this.tp;
	}

	public void setTp(TimePeriod tp) {
		this.tp = tp;
	}

	public List<String> getKeywords() {
		return this.keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public int getViewType() {
		return this.viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getSortType() {
		return this.sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

}
