/*
 * Shows one given label in a borderless dialog whose image can be replaced.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;


import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * 显示一个标签的无边框透明对话框
 */
@SuppressWarnings({ "serial", "restriction" })
public class JLabelDialog extends JDialog {
    private JLabel label;

    public JLabelDialog(JLabel label) {
        this.label = label;
        init();
    }

    private void init() {
        setUndecorated(true);
        // Alpha zero makes the background fully transparent.
        this.setBackground(new java.awt.Color(0, 0, 0, 0));
        getContentPane().add(label);
    }

    // Does nothing when the label is null.
    public void setImage(Image image) {
        if (label != null) {
            label.setIcon(new ImageIcon(image));
        }
    }
}
