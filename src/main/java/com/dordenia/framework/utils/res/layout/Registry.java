/*
 * Root JAXB binding for a registry element holding three required children, for services, clients
 * and tools, in that order. Each getter creates an empty child object the first time it finds the
 * field null, so callers never get null, even when the parsed XML lacked that child.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "cydowsercives", "cydowclients",
		"cydowtools" })
@XmlRootElement(name = "registry")
public class Registry {

	// Element names default to these field names, so renaming a field changes which XML element
	// binds to it.
	@XmlElement(required = true)
	protected DordeniaSercives cydowsercives;
	@XmlElement(required = true)
	protected DordeniaClients cydowclients;
	@XmlElement(required = true)
	protected DordeniaTools cydowtools;

	public DordeniaSercives getDordeniaSercives() {
		if (cydowsercives == null) {
			cydowsercives = new DordeniaSercives();
		}
		return cydowsercives;
	}

	public DordeniaClients getDordeniaClients() {
		if (cydowclients == null) {
			cydowclients = new DordeniaClients();
		}
		return cydowclients;
	}

	public DordeniaTools getDordeniaTools() {
		if (cydowtools == null) {
			cydowtools = new DordeniaTools();
		}
		return cydowtools;
	}

}
