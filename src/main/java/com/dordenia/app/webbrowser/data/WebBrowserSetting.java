/*
 * DbAccess maps name to column name, showName to sname and value to val. A null or empty id makes
 * addOrUpdateWebBrowserSetting insert the row under a newly made global id instead of updating it.
 */
package com.dordenia.app.webbrowser.data;

/**
 * One row of webbrowser.config: a named setting with a JSON value.
 */
public class WebBrowserSetting {

    private String id;
    private String name;
    private String showName;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
