/*
 * Gathers the repeated action elements of an actions element into a list, in document order.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actions", propOrder = {
        "action"
})
public class Actions {
    @XmlElement(required = true)
    protected List<Action> action;

    // Returns the live list and creates an empty one on the first call, so entries the caller adds
    // are what JAXB marshals.
    public List<Action> getAction() {
        if (action == null) {
            action = new ArrayList<>();
        }
        return this.action;
    }
}
