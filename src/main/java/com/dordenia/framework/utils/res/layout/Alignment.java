/*
 * Binds an alignment element: its text content becomes value, and its alignx and aligny attributes
 * map to the Alignx and Aligny enums. The setters let code build or change an alignment before
 * marshalling.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alignment", propOrder = {
        "value"
})
public class Alignment {

    // Because this field takes the element's text through XmlValue, the type can carry attributes
    // but no child elements.
    @XmlValue
    protected String value;
    // Null when the attribute is absent.
    @XmlAttribute
    protected Alignx alignx;
    @XmlAttribute
    protected Aligny aligny;


    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }


    public Alignx getAlignx() {
        return alignx;
    }


    public void setAlignx(Alignx value) {
        this.alignx = value;
    }


    public Aligny getAligny() {
        return aligny;
    }

    public void setAligny(Aligny value) {
        this.aligny = value;
    }

}
