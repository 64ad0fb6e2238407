/*
 * JAXB binding for a toolframe element carrying one required path attribute; getPath returns null
 * when the XML lacks it.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "toolframe", propOrder = {})
public class ToolFrame {

	@XmlAttribute(required = true)
	protected String path;

	public String getPath() {
		return path;
	}

}
