package com.dordenia.app.channel.data.entity;

/**
 * One setting of the app (last account, sort order ...), stored in channel.property.
 */
public class AppProperty {

	private String prokey;
	private String provalue;

	public AppProperty() {
	}

	public AppProperty(String prokey, String provalue) {
		this.prokey = prokey;
		this.provalue = provalue;
	}

	public String getProkey() {
		return prokey;
	}

	public void setProkey(String prokey) {
		this.prokey = prokey;
	}

	public String getProvalue() {
		return provalue;
	}

	public void setProvalue(String provalue) {
		this.provalue = provalue;
	}

}
