/*
 * Holds the list of app elements, one App per element in document order. Each App then leads to
 * its client and services configuration.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cydowclients", propOrder = {
        "app"
})
public class DordeniaClients {
    @XmlElement(required = true)
    protected List<App> app;

    // Creates and stores an empty list on the first call, so it never returns null.
    public List<App> getApp() {
        if (app == null) {
            app = new ArrayList<>();
        }

        return this.app;
    }

}
