/*
 * JAXB binding for a toolservices element: a required lib attribute and a list of toolservice
 * children. getToolService returns the backing list, made empty when null, so adding to it changes
 * what is marshalled; setLib sets the attribute before writing.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "toolservices", propOrder = { "toolservice" })
public class ToolServices {

	@XmlElement(required = true)
	protected List<ToolService> toolservice;
	@XmlAttribute(required = true)
	protected String lib;

	public List<ToolService> getToolService() {
		if (toolservice == null) {
			toolservice = new ArrayList<ToolService>();
		}
		return this.toolservice;
	}

	public String getLib() {
		return lib;
	}

	public void setLib(String value) {
		this.lib = value;
	}

}
