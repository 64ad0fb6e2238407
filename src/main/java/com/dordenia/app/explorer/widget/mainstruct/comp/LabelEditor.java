/*
 * Read-only label that meets the CommonEditor contract by showing a value as text and handing back
 * that text; it never reports changes.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import javax.swing.JLabel;

public class LabelEditor extends JLabel implements CommonEditor {
    
    @Override
    public void setValue(Object data) {
        // String.valueOf turns null into the text "null".
        setText(String.valueOf(data));
    }

    
    @Override
    public Object getValue() {
        return getText();
    }

    
    @Override
    public boolean isDirty() {
        return false;
    }

    
    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
    }

    
    @Override
    public void clearDirty() {
    }

}
