/*
 * Describes one panel: a name attribute, x and y attributes, and a list of desktopicon child
 * elements. PanelIndexs collects panels, and each panel collects its icons.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "panelindex", propOrder = {
        "desktopicon"
})
public class PanelIndex {
    @XmlAttribute
    protected String name;
    // x and y are ints, so a missing attribute reads as 0, the same as an explicit 0.
    @XmlAttribute
    protected int x;
    @XmlAttribute
    protected int y;
    @XmlElement(required = true)
    protected List<Desktopicon> desktopicon;

    public String getName() {
        return name;
    }


    public int getX() {
        return x;
    }


    public int getY() {
        return y;
    }


    // Creates the icon list on the first call, so it never returns null and icons the caller adds
    // are marshalled.
    public List<Desktopicon> getDesktopicon() {
        if (desktopicon == null) {
            desktopicon = new ArrayList<>();
        }

        return this.desktopicon;
    }

}
