/*
 * JAXB binding for an element with two required string attributes, name and val, filled directly
 * into the fields and read through getters.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "oplaf", propOrder = {})
public class Oplaf {

	@XmlAttribute(required = true)
	protected String name;

	@XmlAttribute(required = true)
	protected String val;

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}
}
