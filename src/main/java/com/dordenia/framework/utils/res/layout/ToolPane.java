/*
 * JAXB binding for a toolpane element carrying one required path attribute; getPath returns null
 * when the XML lacks it.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "toolpane", propOrder = {})
public class ToolPane {

	@XmlAttribute(required = true)
	protected String path;

	public String getPath() {
		return path;
	}

}
