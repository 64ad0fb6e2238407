/*
 * Holds one app setting as a key string and a value string, set by the two-argument constructor or
 * the setters; LDataConverter.entityToJson writes them under prokey and provalue.
 */
package com.dordenia.app.timeflow.data.entity;

/**
 * A setting of the TimeFlow app (timeflow.property: prokey, provalue).
 */
public class AppProperty {

	private String proKey;
	private String proValue;

	public AppProperty() {
	}

	public AppProperty(String proKey, String proValue) {
		this.proKey = proKey;
		this.proValue = proValue;
	}

	public String getProKey() {
		return proKey;
	}
	public void setProKey(String proKey) {
		this.proKey = proKey;
	}
	public String getProValue() {
		return proValue;
	}
	public void setProValue(String proValue) {
		this.proValue = proValue;
	}
}
