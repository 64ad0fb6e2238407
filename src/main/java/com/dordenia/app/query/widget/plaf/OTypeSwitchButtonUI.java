/*
 * Swing delegate for OTypeSwitchButton: createUI gives each component its own instance, and paint
 * reads everything from the component's model, so the delegate keeps no state.
 */
package com.dordenia.app.query.widget.plaf;

import com.dordenia.app.query.widget.OTypeSwitchButton;
import com.dordenia.app.query.widget.model.TypeSwitchModel;
import com.dordenia.framework.widget.basic.element.TypeSwitchElement;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Paints the type switch: each element's name and the indicator line under the selected one.
 */
public class OTypeSwitchButtonUI extends BasicPanelUI {

    public static ComponentUI createUI(JComponent c) {
        return new OTypeSwitchButtonUI();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        TypeSwitchModel model = ((OTypeSwitchButton) c).getModel();
        // With no model, nothing is painted at all, not even the indicator.
        if (model == null) {
            return;
        }
        for (TypeSwitchElement ele : model.getElements()) {
            ele.drawElement(g);
        }
        // The rectangle is filled after the elements, so where they overlap it covers their text.
        g.setColor(model.getRectColor());
        g.fillRect(model.getRect().x, model.getRect().y, model.getRect().width, model.getRect().height);
    }
}
