/*
 * A combo box whose hover and border flags live in the visual model from OComboBox, with
 * "OComboBoxReleUI" as its delegate ID. It listens to mouse events on itself and on the delegate's
 * inner button, because events over that button go to the button and not to the combo box.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.plaf.OComboBoxReleUI;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.event.MouseInputListener;

public class OComboBoxNoBorder extends OComboBox implements MouseInputListener {

    private static final String uiClassID = "OComboBoxReleUI";

    public OComboBoxNoBorder() {
        addMouseListener(this);
        addMouseMotionListener(this);
        getUI().getInnerButton().addMouseListener(this);
        getUI().getInnerButton().addMouseMotionListener(this);
    }

    public void setUI(OComboBoxReleUI ui) {
        super.setUI(ui);
    }

    @Override
    public OComboBoxReleUI getUI() {
        return (OComboBoxReleUI) ui;
    }

    public JButton getInnerButton() {
        return getUI().getInnerButton();
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public void setHasBorder(boolean hasBorder) {
        getVizModel().setHasBorder(hasBorder);
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Moving from the combo body onto the inner button fires an exit on the combo and then an
        // enter on the button; both are handled here, so hover ends true.
        getVizModel().setHover(true);
        repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        getVizModel().setHover(false);
        repaint();
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }
}
