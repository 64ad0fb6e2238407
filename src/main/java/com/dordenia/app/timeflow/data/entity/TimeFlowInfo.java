/*
 * Wraps an InfoSnippet with the same extra parts a PIPSObject carries: a raw info-source map plus
 * moreFields, origin and presrc JSON. LDataConverter.entityToJson has no branch for this class and
 * returns null for it.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.platform.json.JSONObject;

import java.util.HashMap;

public class TimeFlowInfo {
	
	private InfoSnippet infoSnippet;
	/**
	 * Starts as an empty map, so getInfoSourceMap returns non-null unless a caller sets null.
	 */
	private HashMap infoSourceMap=new HashMap();
	private JSONObject moreFields;
	private JSONObject origin;
	private JSONObject presrc;



	public InfoSnippet getInfoSnippet() {
		return infoSnippet;
	}

	public void setInfoSnippet(InfoSnippet infoSnippet) {
		this.infoSnippet = infoSnippet;
	}

	public HashMap getInfoSourceMap() {
		return infoSourceMap;
	}

	public void setInfoSourceMap(HashMap infoSourceMap) {
		this.infoSourceMap = infoSourceMap;
	}

	public JSONObject getMoreFields() {
		return moreFields;
	}

	public void setMoreFields(JSONObject moreFields) {
		this.moreFields = moreFields;
	}

	public JSONObject getOrigin() {
		return origin;
	}

	public void setOrigin(JSONObject origin) {
		this.origin = origin;
	}

	public JSONObject getPresrc() {
		return presrc;
	}

	public void setPresrc(JSONObject presrc) {
		this.presrc = presrc;
	}
	
	

}
