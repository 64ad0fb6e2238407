/*
 * Exposes a button as an editor whose value is its label text. It never reports a change, and
 * listeners from the layout template are added as action listeners.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.event.ActionListener;
import java.util.Arrays;

public class ButtonEditor extends OButtonEx implements CommonEditor {

    public ButtonEditor() {
        setPreferredSize(getDefaultSize());
    }

    @Override
    public void setValue(Object data) {
        // The value must be a String or null, because of the cast.
        setText((String) data);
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
        // The listener is added only once, and only when eventType names a method of
        // ActionListener.
        if (!Arrays.asList(getActionListeners()).contains((ActionListener) listener) &&
                ReflectUtil.containsMethod(ActionListener.class, eventType)) {
            addActionListener((ActionListener) listener);

            // ActionEvent的actionCommand为name
            setActionCommand(getName());
        }
    }

    @Override
    public void clearDirty() {
    }
}
