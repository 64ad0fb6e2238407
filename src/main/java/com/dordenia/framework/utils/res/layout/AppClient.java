/*
 * A JAXB binding for the appclient layout element, mapping the frame, appsettings, shortcuts,
 * actions and accessors child elements in that order, plus a lib attribute. Each of the five
 * element getters creates an empty object when the XML left the element out, so they never return
 * null. The created object then stays in its field and is written out if this instance is
 * marshalled. lib has no such default and may be null.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the protected fields directly, so unmarshalling leaves
 * omitted elements null until a getter fills them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appclient", propOrder = {
        "frame",
        "appsettings",
        "shortcuts",
        "actions",
        "accessors"
})
public class AppClient {

    @XmlElement
    protected Frame frame;
    @XmlElement
    protected AppSettings appsettings;
    @XmlElement
    protected Shortcuts shortcuts;
    @XmlElement
    protected Actions actions;
    @XmlElement
    protected Accessors accessors;
    @XmlAttribute
    protected String lib;

    /**
     * 获取frame属性的值。
     *
     * @return
     *     possible object is
     *     {@link Frame }
     *
     */
    public Frame getFrame() {
        if (frame == null){
            frame = new Frame();
        }
        return frame;
    }

    public AppSettings getAppSettings() {
        if (appsettings == null){
            appsettings = new AppSettings();
        }
        return appsettings;
    }

    /**
     * 获取shortcuts属性的值。
     *
     * @return
     *     possible object is
     *     {@link Shortcuts }
     *
     */
    public Shortcuts getShortcuts() {
        if (shortcuts == null){
            shortcuts = new Shortcuts();
        }
        return shortcuts;
    }

    /**
     * 获取actions属性的值。
     *
     * @return
     *     possible object is
     *     {@link Actions }
     *
     */
    public Actions getActions() {
        if (actions == null){
            actions = new Actions();
        }
        return actions;
    }

    /**
     * 获取accessors属性的值。
     *
     * @return
     *     possible object is
     *     {@link Accessors }
     *
     */
    public Accessors getAccessors() {
        if (accessors == null){
            accessors = new Accessors();
        }
        return accessors;
    }

    /**
     * 获取lib属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLib() {
        return lib;
    }

}
