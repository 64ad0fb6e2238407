package com.dordenia.framework.utils.verupdate.layout;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"verobject"})
@XmlRootElement(name = "version")
public class Version {

    // Root "version" element of the update layout, holding the "ver" attribute and the repeated
    // "verobject" children in document order.
    @XmlElements({@XmlElement(name = "verobject", type = VerObject.class, required = true)})
    protected List<VerObject> verobject;
    // "required" is not checked on unmarshal unless a schema is applied, so this can still be
    // null.
    @XmlAttribute(name = "ver", required = true)
    protected String ver;

    /**
     * Gets the value of the ver property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVer() {
        return ver;
    }

    /**
     * Sets the value of the ver property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVer(String value) {
        this.ver = value;
    }

    /**
     * Gets the value of the verobject property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object.
     * <p>
     * Objects of the following type(s) are allowed in the list {@link VerObject }
     *
     * @return A list of each value explicitly of the verobject property.
     */
    public List<VerObject> getVerobject() {
        // Null if never set; otherwise the live list, so any change is visible in the object.
        return verobject;
    }

    // Replaces the whole list; the given instance is kept.
    public void setVerobject(List<VerObject> verobject) {
        this.verobject = verobject;
    }

}
