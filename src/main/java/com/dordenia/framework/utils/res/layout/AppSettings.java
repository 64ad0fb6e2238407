/*
 * Collects the repeated appsetting elements of an appsettings element, which AppClient reaches
 * through getAppSettings.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appsettings", propOrder = {"appsetting"})
public class AppSettings {
    @XmlElement(required = true)
    protected List<AppSetting> appsetting;

    // Creates and keeps an empty list on the first call, so it never returns null and the caller
    // can add settings directly.
    public List<AppSetting> getAppSetting() {
        if (appsetting == null) {
            appsetting = new ArrayList<>();
        }

        return this.appsetting;
    }

}
