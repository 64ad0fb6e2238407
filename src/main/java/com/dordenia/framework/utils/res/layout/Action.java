/*
 * Holds one action entry: the required attributes path, id and method, with no child elements,
 * read through getters only.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action", propOrder = {

})
public class Action {
    // required=true shapes a generated schema only; unmarshalling without a schema leaves a
    // missing attribute null.
    @XmlAttribute(required = true)
    protected String path;
    @XmlAttribute(required = true)
    protected String id;
    @XmlAttribute(required = true)
    protected String method;

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }
}
