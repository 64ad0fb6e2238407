/*
 * Describes one named block of a layout. Its child elements come in this order: a referencepoint,
 * a width and a height of type Size, a padding and an alignment; a name attribute completes it.
 * Layout holds a list of blocks and finds one through getBlockByName, which keys on name.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "block", propOrder = {
        "referencepoint",
        "width",
        "height",
        "padding",
        "alignment"
})
public class Block {
    // Unlike the container types, these getters do not create missing members. An absent element
    // leaves its field null and the getter returns that null, because required=true is not checked
    // when unmarshalling without a schema.
    @XmlElement(required = true)
    protected Referencepoint referencepoint;
    @XmlElement(required = true)
    protected Size width;
    @XmlElement(required = true)
    protected Size height;
    @XmlElement(required = true)
    protected Padding padding;
    @XmlElement(required = true)
    protected Alignment alignment;
    // Layout.getBlockByName keys on this value. When two blocks share a name, only the later one
    // is found by that name, and renaming a block through setName changes which lookup finds it.
    @XmlAttribute(required = true)
    protected String name;


    public Referencepoint getReferencepoint() {
        return referencepoint;
    }

    public void setReferencepoint(Referencepoint value) {
        this.referencepoint = value;
    }


    public Size getWidth() {
        return width;
    }


    public void setWidth(Size value) {
        this.width = value;
    }


    public Size getHeight() {
        return height;
    }


    public void setHeight(Size value) {
        this.height = value;
    }


    public Padding getPadding() {
        return padding;
    }


    public void setPadding(Padding value) {
        this.padding = value;
    }


    public Alignment getAlignment() {
        return alignment;
    }


    public void setAlignment(Alignment value) {
        this.alignment = value;
    }


    public String getName() {
        return name;
    }


    public void setName(String value) {
        this.name = value;
    }

}
