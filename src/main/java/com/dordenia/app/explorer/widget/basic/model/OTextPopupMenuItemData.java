package com.dordenia.app.explorer.widget.basic.model;

import java.util.List;

/**
 * One suggestion of a text field's popup menu: its text and the typed keywords the cell renderer
 * marks in it.
 */
public class OTextPopupMenuItemData {

    private String text;
    private List<String> keys;

    public OTextPopupMenuItemData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }
}
