/*
 * Collects repeated tool elements into a list of Tool objects in document order.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cydowtools", propOrder = {
    "tool"
})
public class DordeniaTools {
    @XmlElement(required = true)
    protected List<Tool> tool;

    // Creates and stores an empty list on the first call, so callers get the same live list every
    // time and never null.
    public List<Tool> getTool() {
        if (this.tool == null) {
            this.tool = new ArrayList<Tool>();
        }

        return this.tool;
    }

}
