/*
 * Collects repeated syssercives elements into a list of SysSercives objects in document order,
 * bound by field under the XML type name given in the annotation.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cydowsystems", propOrder = {
    "syssercives"
})
public class DordeniaSercives {
    @XmlElement(required = true)
    protected List<SysSercives> syssercives;

    // The first call creates and keeps an empty list, and later calls return that same list, so
    // changes the caller makes are marshalled.
    public List<SysSercives> getSysSercives() {
        if (this.syssercives == null) {
            this.syssercives = new ArrayList<SysSercives>();
        }

        return this.syssercives;
    }

}
