/*
 * JAXB binding for a size element whose text becomes value, with optional val and valtype
 * attributes; all three have setters, so the object can be built in code and marshalled, not only
 * read.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "size", propOrder = { "value" })
public class Size {

	@XmlValue
	protected String value;
	// Boxed Integer, so an absent attribute stays null instead of reading as zero.
	@XmlAttribute
	protected Integer val;
	// Only the strings pixel or percent bind to this field.
	@XmlAttribute
	protected Valtype valtype;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getVal() {
		return val;
	}

	public void setVal(Integer value) {
		this.val = value;
	}

	public Valtype getValtype() {
		return valtype;
	}

	public void setValtype(Valtype value) {
		this.valtype = value;
	}

}
