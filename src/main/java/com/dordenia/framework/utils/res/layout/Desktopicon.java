/*
 * Describes one desktop icon through the attributes index, type, name, appname and show, and the
 * child elements referencepoint, width and height, in that order. PanelIndex holds these in a
 * list.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "desktopicon", propOrder = {
    "referencepoint",
    "width",
    "height"
})
public class Desktopicon {
    // index is a primitive, so it reads 0 when the attribute is absent, and an explicit 0 cannot
    // be told apart from a missing one.
    @XmlAttribute
    protected int index;
    @XmlAttribute
    protected String type;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String appname;
    // A missing show attribute leaves this false.
    @XmlAttribute
    protected boolean show;
    // These element fields stay null when absent, and the getters below return them without
    // creating defaults.
    @XmlElement(required = true)
    protected Referencepoint referencepoint;
    @XmlElement(required = true)
    protected Size width;
    @XmlElement(required = true)
    protected Size height;


    public int getIndex() {
        return index;
    }


    public String getType() {
        return type;
    }


    public String getName() {
        return name;
    }


    public String getAppname() {
        return appname;
    }


    public boolean getShow() {
        return show;
    }


    public Referencepoint getReferencepoint() {
        return referencepoint;
    }


    public Size getWidth() {
        return width;
    }


    public Size getHeight() {
        return height;
    }

}
