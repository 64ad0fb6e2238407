/*
 * Holds a JSON value kept for one info id, under its own record id; LDataConverter.entityToJson
 * writes id, infoid and value, nesting the value as a JSONObject rather than text.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

/**
 * A value kept per info snippet (timeflow.inforecord: id, infoid, value).
 */
public class InfoRecord {

	private String id;
	private String infoId;
	private JSONObject value;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
	public JSONObject getValue() {
		return value;
	}
	public void setValue(JSONObject value) {
		this.value = value;
	}
}
