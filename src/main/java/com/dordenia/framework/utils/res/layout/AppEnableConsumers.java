/*
 * Wraps the repeated appenableconsumer elements of an appenableconsumers element. AppServices
 * holds this object after its list of services.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appenableconsumers", propOrder = {
        "appenableconsumer"
})
public class AppEnableConsumers {
    @XmlElement(required = true)
    protected List<AppEnableConsumer> appenableconsumer;

    // Returns the live list and creates and stores an empty one on the first call. It never
    // returns null, and the caller's changes go straight into what JAXB marshals.
    public List<AppEnableConsumer> getAppenableconsumer() {
        if (appenableconsumer == null) {
            appenableconsumer = new ArrayList<>();
        }
        return this.appenableconsumer;
    }

}
