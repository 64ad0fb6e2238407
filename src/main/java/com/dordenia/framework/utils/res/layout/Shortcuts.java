/*
 * JAXB binding for a shortcuts element holding repeated shortcut children. getShortcut returns the
 * backing list itself, made empty when null, so an element without children yields an empty list
 * rather than null.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "shortcuts", propOrder = { "shortcut" })
public class Shortcuts {

	@XmlElement(required = true)
	protected List<Shortcut> shortcut;

	public List<Shortcut> getShortcut() {
		if (shortcut == null) {
			shortcut = new ArrayList<Shortcut>();
		}
		return this.shortcut;
	}

}
