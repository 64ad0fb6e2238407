package com.dordenia.framework.utils.verupdate.layout;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for the complex type "verObject".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "verObject", propOrder = {"fileobject",
        "path", "set"})
public class VerObject {

    // "required" only marks the element as mandatory in a generated schema; unmarshalling without
    // schema validation does not enforce it.
    @XmlElement(name = "fileobject", required = true)
    protected List<FileObject> fileobject;
    @XmlAttribute(name = "path", required = true)
    protected String path;
    @XmlAttribute(name = "set", required = true)
    protected String set;

    /**
     * Gets the value of the fileobject property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object.
     * <p>
     * Objects of the following type(s) are allowed in the list {@link FileObject }
     *
     * @return A list of each value explicitly of the fileobject property.
     */
    public List<FileObject> getFileobject() {
        // Null if the list was never set, so callers should check before iterating.
        return fileobject;
    }

    // Replaces the whole list, and the given instance becomes the live list.
    public void setFileobject(List<FileObject> fileobject) {
        this.fileobject = fileobject;
    }

    /**
     * Gets the value of the path property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * Gets the value of the set property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSet() {
        return set;
    }

    /**
     * Sets the value of the set property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSet(String value) {
        this.set = value;
    }

}
