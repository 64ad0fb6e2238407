/*
 * Enumerates contact channels, each tied to a type string, and maps a string back to the first
 * constant whose string matches.
 */
package com.dordenia.app.explorer.widget.basic.model;

/**
 * 联系渠道类型
 * 
 */
public enum OContactChannelType {

	MAIL("email"), 
	CYDOWCLOUD("cydowcloud"), 
	MOBILE("mobile"),
	CYDOWCLOUD_OR_MOBILE("mobile");

	private String typeString;

	private OContactChannelType(String typeString) {
		this.typeString = typeString;
	}

	/**
	 * Scans in declaration order, so "mobile" resolves to MOBILE ahead of CYDOWCLOUD_OR_MOBILE; an
	 * unmatched or null value gives null.
	 */
	public static OContactChannelType getEnumByValue(String value) {
		OContactChannelType type = null;
		for (OContactChannelType t : values()) {
			if (t.getTypeString().equals(value)) {
				type = t;
				break;
			}
		}
		return type;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}
}
