/*
 * JAXB mapping for a tabletpl XML root element: its tr children become a list of Tr objects and
 * its attributes are kept as plain, unparsed strings read and written through getters and setters.
 */
package com.dordenia.sysplat.common.tablelayout.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access makes JAXB bind the fields directly, so getters are not needed for marshalling; the
 * empty type name makes the type anonymous and propOrder fixes tr as the only ordered child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tr" })
@XmlRootElement(name = "tabletpl")
public class Tabletpl {

    // Without an attribute annotation this field maps to repeated tr child elements, kept in
    // document order.
    protected List<Tr> tr;
    @XmlAttribute(name = "bgcolor")
    @XmlSchemaType(name = "anySimpleType")
    protected String bgcolor;
    @XmlAttribute(name = "bgimg")
    @XmlSchemaType(name = "anySimpleType")
    protected String bgimg;
    @XmlAttribute(name = "border")
    @XmlSchemaType(name = "anySimpleType")
    protected String border;
    // CollapsedStringAdapter trims the name and collapses inner whitespace runs to single spaces
    // when reading XML.
    @XmlAttribute(name = "name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;
    @XmlAttribute(name = "scroll")
    @XmlSchemaType(name = "anySimpleType")
    protected String scroll;
    @XmlAttribute(name = "scrollx")
    @XmlSchemaType(name = "anySimpleType")
    protected String scrollx;
    @XmlAttribute(name = "scrolly")
    @XmlSchemaType(name = "anySimpleType")
    protected String scrolly;
    @XmlAttribute(name = "display")
    @XmlSchemaType(name = "anySimpleType")
    protected String display;

    // Creates the list on first use and returns the live list, with no setter: callers add or
    // remove Tr entries on it directly, and it is never null.
    public List<Tr> getTr() {
        if (tr == null) {
            tr = new ArrayList<Tr>();
        }
        return tr;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String value) {
        bgcolor = value;
    }

    public String getBgimg() {
        return bgimg;
    }

    public void setBgimg(String value) {
        bgimg = value;
    }

    public String getBorder() {
        return border;
    }

    public void setBorder(String value) {
        border = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getScroll() {
        return scroll;
    }

    public void setScroll(String value) {
        scroll = value;
    }

    public String getScrollx() {
        return scrollx;
    }

    public void setScrollx(String value) {
        scrollx = value;
    }

    public String getScrolly() {
        return scrolly;
    }

    public void setScrolly(String value) {
        scrolly = value;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

}
