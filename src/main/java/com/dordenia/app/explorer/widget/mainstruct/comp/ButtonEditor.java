/*
 * Treats a button as an editor whose value is its label text. It is never dirty. Layout-template
 * listeners are attached as action listeners, and the action command is set to the component's
 * name.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.event.ActionListener;
import java.util.Arrays;

/**
 * 按钮编辑器
 */
public class ButtonEditor extends OButtonEx implements CommonEditor {

    public ButtonEditor() {
        // Only the no-argument constructor applies the default preferred size.
        setPreferredSize(getDefaultSize());
    }

    public ButtonEditor(String text, OButtonExModel.ButtonLevel btnLevel, OButtonExModel.ButtonUsage btnUsage) {
        super(text, btnLevel, btnUsage);
    }

    @Override
    public void setValue(Object data) {
        // The value must be a String or null, since any other type fails this cast.
        setText((String) data);
    }

    @Override
    public Object getValue() {
        return getText();
    }

    @Override
    public void clearDirty() {
        // 无内容、不需要
    }

    @Override
    public boolean isDirty() {
        // 按钮不可编辑、不需要
        return false;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        if (!Arrays.asList(getActionListeners()).contains((ActionListener) listener)) {
            if (ReflectUtil.containsMethod(ActionListener.class, eventType)) {
                addActionListener((ActionListener) listener);
                // The action command takes the component's name at the moment of registration, so
                // a shared listener can tell which button fired.
                setActionCommand(getName());
            }
        }
    }

}
