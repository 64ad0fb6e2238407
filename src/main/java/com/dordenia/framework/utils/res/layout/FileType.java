/*
 * JAXB binding, by field access, for one supported file type: five required XML attributes exposed
 * through read-only getters.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder fits a type that has attributes only and no child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filetype", propOrder = {

})
public class FileType {

    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String extensions;
    @XmlAttribute(required = true)
    protected Boolean cannew;
    @XmlAttribute(required = true)
    protected Boolean editable;
    @XmlAttribute(required = true)
    protected String icon;

    public Boolean getEditable() {
        return editable;
    }

    public Boolean getCannew() {
        return cannew;
    }

    public String getExtensions() {
        return extensions;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
    
}
