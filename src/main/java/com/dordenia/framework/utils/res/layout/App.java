/*
 * Binds one app element: an appclient element followed by an appservices element, plus required id
 * and name attributes. DordeniaClients holds a list of these. Each App leads to its client
 * settings through AppClient and to its services through AppServices.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "app", propOrder = {
        "appclient",
        "appservices"
})
public class App {
    @XmlElement(required = true)
    protected AppClient appclient;
    @XmlElement(required = true)
    protected AppServices appservices;

    @XmlAttribute(required = true)
    protected String id;
    @XmlAttribute(required = true)
    protected String name;

    // Never returns null: a missing appclient is replaced by a new empty AppClient, which stays in
    // the field.
    public AppClient getAppClient() {
        if (appclient == null) {
            appclient = new AppClient();
        }
        return appclient;
    }

    public AppServices getAppServices() {
        if (appservices == null) {
            appservices = new AppServices();
        }

        return appservices;
    }

    // id and name are not filled lazily; each is null if its attribute was absent.
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
