/*
 * Holds one appenableconsumer entry, made of the required name and path attributes and no child
 * elements. AppEnableConsumers collects these in document order.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appenableconsumer", propOrder = {

})
public class AppEnableConsumer {

    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String path;

    // Both getters return null when their attribute is absent.
    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }


}
