/*
 * JAXB binding for a tool element with required id and name attributes and two children,
 * toolclient then toolservices. The child getters create empty objects when the element is
 * missing, so a caller can chain calls such as getToolClient().getLib() without null checks and
 * get null for the attribute instead.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tool", propOrder = { "toolclient", "toolservices" })
public class Tool {

	@XmlElement(required = true)
	protected ToolClient toolclient;
	@XmlElement(required = true)
	protected ToolServices toolservices;
	@XmlAttribute(required = true)
	protected String id;
	@XmlAttribute(required = true)
	protected String name;

	public ToolClient getToolClient() {
		if (toolclient == null) {
			toolclient = new ToolClient();
		}
		return toolclient;
	}

	public ToolServices getToolServices() {
		if (toolservices == null) {
			toolservices = new ToolServices();
		}
		return toolservices;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
