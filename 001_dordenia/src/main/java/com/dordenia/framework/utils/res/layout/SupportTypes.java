/*
 * JAXB binding for an element with one required type attribute and no child elements, read through
 * getType, which returns null when the attribute is absent.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "supporttypes", propOrder = {})
public class SupportTypes {

	@XmlAttribute(required = true)
	protected String type;

	public String getType() {
		return type;
	}

}
