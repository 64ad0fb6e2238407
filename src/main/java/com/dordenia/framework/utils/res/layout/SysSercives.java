/*
 * JAXB binding for an element with a lib attribute and a list of syssercive child elements.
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
@XmlType(name = "syssercives", propOrder = { "syssercive" })
public class SysSercives {

	@XmlElement(required = true)
	protected List<SysSercive> syssercive;

	@XmlAttribute(required = true)
	protected String lib;

	public List<SysSercive> getSysSercive() {
		// Created on first access, so it is never null; the live list is returned, so callers'
		// edits change this object.
		if (syssercive == null) {
			syssercive = new ArrayList<SysSercive>();
		}
		return this.syssercive;
	}

	public String getLib() {
		return lib;
	}
}
