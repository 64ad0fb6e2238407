/*
 * JAXB binding for an element with required integer x and y attributes and an optional
 * referencetype attribute, all read through getters.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referencepoint", propOrder = {})
public class Referencepoint {

	@XmlAttribute(required = true)
	protected Integer x;

	@XmlAttribute(required = true)
	protected Integer y;

	// Not required, so getReferencetype returns null when the attribute is left out.
	@XmlAttribute
	protected Referencetype referencetype;

	public Integer getX() {
		return x;
	}

	public Integer getY() {
		return y;
	}

	public Referencetype getReferencetype() {
		return referencetype;
	}
}
