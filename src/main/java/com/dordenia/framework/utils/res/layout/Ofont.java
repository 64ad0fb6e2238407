/*
 * Binds a font element with text content in value and the attributes name, familyname, style and
 * size. Getters and setters cover every field, so fonts can be read from XML or built in code.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ofont", propOrder = {
    "value"
})
public class Ofont {
    // Because value takes the element's text, this type can hold attributes but no child elements.
    @XmlValue
    protected String value;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String familyname;
    // style and size are Integer, so a missing attribute reads as null rather than 0. Unboxing
    // them without a check throws NullPointerException.
    @XmlAttribute
    protected Integer style;
    @XmlAttribute
    protected Integer size;

    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }


    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }


    public String getFamilyname() {
        return familyname;
    }


    public void setFamilyname(String value) {
        this.familyname = value;
    }


    public Integer getStyle() {
        return style;
    }


    public void setStyle(Integer value) {
        this.style = value;
    }


    public Integer getSize() {
        return size;
    }


    public void setSize(Integer value) {
        this.size = value;
    }

}
