/*
 * Wraps the repeated panelindex elements of a panelindexs element. Desktop stores instances of
 * this class in its mixed list.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "panelindexs", propOrder = {
        "panelindex"
})
public class PanelIndexs {
    @XmlElement(required = true)
    protected List<PanelIndex> panelindex;

    // The method name differs from the field; JAXB binds the field, so the name matters only to
    // callers. The method creates the list lazily and returns it live.
    public List<PanelIndex> getPanelIndexs() {
        if (panelindex == null) {
            panelindex = new ArrayList<>();
        }

        return this.panelindex;
    }

}
