/*
 * Binds the appclient XML element to Java: four optional child elements, written in the order
 * frame, appsettings, shortcuts, actions, plus a lib attribute. JAXB reads and writes the fields
 * directly, so the getters play no part in binding.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appclient", propOrder = {
        "frame",
        "appsettings",
        "shortcuts",
        "actions"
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
    @XmlAttribute
    protected String lib;

    // Creates an empty Frame on the first call so callers never see null. Because JAXB marshals
    // any non-null field, calling this on an object that had no frame adds an empty frame element
    // if the object is written back. The other three element getters work the same way.
    public Frame getFrame() {
        if (frame == null) {
            frame = new Frame();
        }
        return frame;
    }

    public AppSettings getAppSettings() {
        if (appsettings == null) {
            appsettings = new AppSettings();
        }
        return appsettings;
    }

    public Shortcuts getShortcuts() {
        if (shortcuts == null) {
            shortcuts = new Shortcuts();
        }

        return shortcuts;
    }

    public Actions getActions() {
        if (actions == null) {
            actions = new Actions();
        }

        return actions;
    }

    // Returns null when the lib attribute is absent; unlike the element getters, nothing is
    // created here.
    public String getLib() {
        return lib;
    }

}
