/*
 * JAXB binding for the client side of a tool: optional toolframe, toolpane and supporttypes
 * children, written in that order by propOrder regardless of field order, plus optional lib and
 * img attributes. The three child getters substitute a new empty object when the element is
 * absent, so reading its path or type gives null rather than throwing.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "toolclient", propOrder = { "toolframe", "toolpane",
		"supporttypes" })
public class ToolClient {

	@XmlElement
	protected ToolPane toolpane;
	@XmlElement
	protected ToolFrame toolframe;
	@XmlElement
	protected SupportTypes supporttypes;
	@XmlAttribute
	protected String lib;
	@XmlAttribute
	protected String img;

	public ToolPane getToolPane() {
		if (toolpane == null) {
			toolpane = new ToolPane();
		}
		return toolpane;
	}

	public ToolFrame getToolFrame() {
		if (toolframe == null) {
			toolframe = new ToolFrame();
		}
		return toolframe;
	}

	public SupportTypes getSupportTypes() {
		if (supporttypes == null) {
			supporttypes = new SupportTypes();
		}
		return supporttypes;
	}

	public String getLib() {
		return lib;
	}

	public String getImg() {
		return img;
	}

}
