/*
 * JAXB binding for a shortcut element with two required attributes, path and type, exposed
 * read-only; each getter returns null when the XML lacks that attribute.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "shortcut", propOrder = {})
public class Shortcut {
	@XmlAttribute(required = true)
	protected String path;
	@XmlAttribute(required = true)
	protected String type;

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}
}
