/*
 * Root JAXB binding for a setting element whose children may be any mix of ofont, layout, ocolor,
 * basesize and oplaf elements.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ocolorAndOfontAndBasesizeAndOplaf" })
@XmlRootElement(name = "setting")
public class Setting {

	// Each child becomes an instance of the class mapped to its element name and all share one
	// list in document order, so callers must test each item's type; a new kind of child needs
	// another entry here.
	@XmlElements({ @XmlElement(name = "ofont", required = true, type = Ofont.class),
			@XmlElement(name = "layout", required = true, type = Layout.class),
			@XmlElement(name = "ocolor", required = true, type = Ocolor.class),
			@XmlElement(name = "basesize", required = true, type = Basesize.class),
			@XmlElement(name = "oplaf", required = true, type = Oplaf.class) })
	protected List<Object> ocolorAndOfontAndBasesizeAndOplaf;

	// Returns the backing list itself, created empty on first use, so items added to it are what
	// gets marshalled.
	public List<Object> getOcolorAndOfontAndBasesizeAndOplaf() {
		if (ocolorAndOfontAndBasesizeAndOplaf == null) {
			ocolorAndOfontAndBasesizeAndOplaf = new ArrayList<Object>();
		}
		return this.ocolorAndOfontAndBasesizeAndOplaf;
	}

}
