/*
 * Contact channel kinds, each mapped to its string form; getEnumByValue looks up a constant by
 * that string.
 */
package com.dordenia.app.explorer.widget.basic.model;

public enum OContactChannelType {

	// "email", "cydowcloud", "mobile"
	MAIL("email"), CYDOWCLOUD("cydowcloud"), MOBILE("mobile"), CYDOWCLOUD_OR_MOBILE(
			"cydowcloud_or_mobile");

	private String typeString;

	private OContactChannelType(String typeString) {
		this.typeString = typeString;
	}

	public static OContactChannelType getEnumByValue(String value) {
		OContactChannelType type = null;
		for (OContactChannelType t : OContactChannelType.values()) {
			// The comparison is case-sensitive, and an unknown or null value yields null.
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

	/**
	 * The string lives on the shared constant, so changing it affects every use of the constant
	 * and lookups by the old string stop matching.
	 */
	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

}
