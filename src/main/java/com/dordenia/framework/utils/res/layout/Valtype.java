/*
 * Enumeration of the two units a size value can use, bound to the XML strings pixel and percent.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "valtype")
@XmlEnum
public enum Valtype {

	@XmlEnumValue("pixel")
	PIXEL("pixel"), @XmlEnumValue("percent")
	PERCENT("percent");
	private final String value;

	Valtype(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Linear, case-sensitive lookup: fromValue("percent") gives PERCENT, while "Pixel" or null
	 * throws IllegalArgumentException.
	 */
	public static Valtype fromValue(String v) {
		for (Valtype c : Valtype.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
