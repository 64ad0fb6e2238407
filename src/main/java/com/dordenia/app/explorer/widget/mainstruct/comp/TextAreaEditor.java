/*
 * Multi-line text editor whose value is its trimmed text; each document change sets dirty to
 * whether the area has had focus, so text set in code before any focus does not count as a user
 * edit.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.platform.json.JSONObject;

import java.awt.event.FocusEvent;

import javax.swing.event.DocumentEvent;

/**
 *
 * @ocean.desc 文本域控件
 *
 */
public class TextAreaEditor extends OTextArea implements CommonEditor {
    
    private boolean focus = false;
    private boolean dirty = false;

    /**
     * Null and JSON null clear the text; any other non-String value is shown through
     * String.valueOf.
     */
    public void setValue(Object data) {
        if(data == null || data == JSONObject.NULL){
            this.setText("");
            return;
        }
        if(data instanceof String)
            this.setText((String)data);        
        else
            this.setText(String.valueOf(data));
    }

    /**
     * Leading and trailing whitespace is dropped, so "  hi \n" is returned as "hi".
     */
    public Object getValue() {
        return this.getText().trim();
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The super calls keep the base class's document handling; the focus check keeps programmatic
     * changes made before any focus from setting dirty.
     */
    public void insertUpdate(DocumentEvent e) {
        super.insertUpdate(e);
        dirty = focus;
    }

    public void removeUpdate(DocumentEvent e) {
        super.removeUpdate(e);
        dirty = focus;
    }

    public void changedUpdate(DocumentEvent e) {
        super.changedUpdate(e);
        dirty = focus;
    }   

    public void focusGained(FocusEvent e) {
        super.focusGained(e);
        focus = true;
    }

    public void addLayoutTplListener(Object listener, String eventType) {
    }

    /**
     * Sets focus to whether the area has it, so edits typed on in an area that keeps it still count.
     */
    public void clearDirty() {
        this.dirty = false;
        focus = getTextArea().hasFocus();
    }
}
