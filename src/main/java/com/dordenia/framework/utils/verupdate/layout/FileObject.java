package com.dordenia.framework.utils.verupdate.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for the complex type "fileObject": a file of a version folder and its task (set: update or delete).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileObject")
public class FileObject {

	@XmlAttribute(name = "name", required = true)
	protected String name;

	@XmlAttribute(name = "set", required = true)
	protected String set;

	public String getName() {
		return name;
	}

	public String getSet() {
		return set;
	}
}
