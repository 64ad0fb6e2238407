/*
 * Paints the selected item of a frequency combo box through the box's format string, so the shown
 * text can differ from the raw item. The renderer component gets the combo's font, a fixed gray
 * text color and a fully transparent background. It is then stamped onto the current-value pane
 * rather than added as a child.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.CycleFreqComboBox;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.plaf.OComboBoxReleUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class CycleFreqComboBoxUI extends OComboBoxReleUI {

    public CycleFreqComboBoxUI(JComponent com) {
        super(com);
    }

    public static CycleFreqComboBoxUI createUI(JComponent c) {
        return new CycleFreqComboBoxUI(c);
    }

    /**
     * Casts comp to CycleFreqComboBox, so any other combo box type fails here. With format "%s
     * days" and selected item 3, the painted text is "3 days".
     */
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus, OComboBoxNoBorder comp) {

        ListCellRenderer renderer = comp.getRenderer();
        String formatValue = ((CycleFreqComboBox) comp).getFormatValue();
        Component c;
        if (hasFocus && !isPopupVisible(comp)) {
            // Index -1 marks the display cell rather than a list row, following Swing's own combo
            // UIs.
            c = renderer.getListCellRendererComponent(listBox, String.format(formatValue, comp.getSelectedItem()), -1, true, false);
        } else {
            c = renderer.getListCellRendererComponent(listBox, String.format(formatValue, comp.getSelectedItem()), -1, false, false);
        }

        c.setFont(comp.getFont());
        c.setForeground(UIAdapterUtil.getInstance().getGlobalColor("TEXT_DEEP_GRAY"));
        c.setBackground(new Color(0, 0, 0, 0));

        // should lay out the JPanel.
        boolean shouldValidate = false;
        if (c instanceof JPanel) {
            shouldValidate = true;
        }

        // Shifts the drawing down one pixel and makes it one pixel shorter and two pixels narrower
        // than bounds.
        currentValuePane.paintComponent(g, c, comp, bounds.x - 0, bounds.y + 1,
                bounds.width - 2, bounds.height - 1, shouldValidate);
    }

}
