/*
 * Serves as the root element named desktop, so a JAXBContext built on it can unmarshal a whole
 * document into one object. Its content is a single mixed list of child elements.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "basesizeAndPanelindexs"
})
@XmlRootElement(name = "desktop")
public class Desktop {
    // basesize and panelindexs elements share one list in document order, each becoming a Basesize
    // or PanelIndexs object. Callers must test each entry with instanceof before casting it.
    @XmlElements({
        @XmlElement(name = "basesize", type = Basesize.class, required = true),
        @XmlElement(name = "panelindexs", type = PanelIndexs.class, required = true)
    })
    protected List<Object> basesizeAndPanelindexs;

    // Creates the list on the first call; an empty list means neither element was present.
    public List<Object> getBasesizeAndPanelindexs() {
        if (basesizeAndPanelindexs == null) {
            basesizeAndPanelindexs = new ArrayList<Object>();
        }
        return this.basesizeAndPanelindexs;
    }

}
