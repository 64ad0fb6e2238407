/*
 * Opaque gray panel used as a visual divider; it fits the editor contract with no value: getValue
 * returns null, it is never dirty and setValue ignores its input.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import java.awt.Color;

import javax.swing.JPanel;

/**
 *
 * @ocean.desc 分隔线控件
 *
 */
public class SeparateLine extends JPanel implements CommonEditor {
    
    private Color color = Color.GRAY;

    public SeparateLine() {
        setOpaque(true);
        setBackground(color);
    }
    
    public Object getValue() {
        return null;
    }

    public boolean isDirty() {
        return false;
    }

    public void clearDirty() {
    }

    public void addLayoutTplListener(Object listener, String eventType) {
    }

    public void setValue(Object data) {
    }

}
