/*
 * Binds an appservices element: repeated appservice elements followed by one appenableconsumers
 * element, plus a required lib attribute. App reaches it through getAppServices. Its getters
 * create empty members on demand, so callers can walk or fill the tree without null checks.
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
@XmlType(name = "appservices", propOrder = {
        "appservice",
        "appenableconsumers"
})
public class AppServices {
    @XmlElement(required = true)
    protected List<AppService> appservice;
    @XmlElement(required = true)
    protected AppEnableConsumers appenableconsumers;
    @XmlAttribute(required = true)
    protected String lib;

    // Creates the list lazily. The method name differs from the field, which does not matter to
    // JAXB because it binds the field directly.
    public List<AppService> getAppService() {
        if (appservice == null) {
            appservice = new ArrayList<>();
        }
        return this.appservice;
    }

    public AppEnableConsumers getAppenableconsumers() {
        if (appenableconsumers == null) {
            appenableconsumers = new AppEnableConsumers();
        }
        return this.appenableconsumers;
    }

    public String getLib() {
        return lib;
    }

    // Lets code set lib before marshalling; a null value leaves the attribute out of the output.
    public void setLib(String value) {
        this.lib = value;
    }

}
