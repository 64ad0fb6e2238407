/*
 * Holds one appsetting entry: the required name and path attributes and no child elements, read
 * through getters only.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appsetting", propOrder = {})
public class AppSetting {
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }


}
