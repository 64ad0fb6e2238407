/*
 * A transparent, focusable panel with no layout manager that shows the model's animated image in a
 * label when the model has one. It is drawn by the OWaitingUI delegate named by its class ID. It
 * registers itself for mouse, motion and key events, and all of those handlers are empty.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OWaitingModel;
import com.dordenia.framework.widget.basic.plaf.OWaitingUI;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class OWaiting extends JPanel implements
        MouseInputListener, KeyListener {
    private OWaitingModel model;
    private JLabel icon;

    private static final String uiClassID = "OWaitingUI";

    public OWaiting(String tips) {
        setOpaque(false);
        // The tips text goes only into the model; the delegate decides how it is shown.
        init(tips);
    }


    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    @Override
    public OWaitingUI getUI() {
        return (OWaitingUI) ui;
    }

    public void setUI(OWaitingUI ui) {
        super.setUI(ui);
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public OWaitingModel getModel() {
        return model;
    }

    public void setModel(OWaitingModel model) {
        this.model = model;
    }

    private void init(String tips) {
        //初始化数据模型
        this.setModel(new OWaitingModel(tips));
        //初始化界面，可拓展可能
        icon = new JLabel();
        // No label is added when the model has no animated image, although getIcon still returns
        // the unused label.
        if (model.getDynamicImage() != null) {
            icon.setIcon(model.getDynamicImage());
            this.add(icon);
        }

        // With a null layout the label is not sized here; its bounds must be set elsewhere before
        // it can show.
        this
                .setLayout(null);
        // Minimum size is 400x70.
        this.setMinimumSize(new Dimension(400, 70));

        this.setFocusable(true);
        // Focus is requested while the panel is being built, and isFocusTraversable returning true
        // keeps it in focus traversal.
        this.requestFocus();
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addKeyListener(this);

    }

    public void mouseClicked(MouseEvent e) {


    }

    public void mousePressed(MouseEvent e) {


    }

    public void mouseReleased(MouseEvent e) {


    }

    public void mouseEntered(MouseEvent e) {


    }

    public void mouseExited(MouseEvent e) {


    }

    public void mouseDragged(MouseEvent e) {


    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyTyped(KeyEvent pKeyEvent) {

    }

    public void keyPressed(KeyEvent pKeyEvent) {

    }

    public void keyReleased(KeyEvent pKeyEvent) {

    }


    public JLabel getIcon() {
        return icon;
    }

    /**
     * Only replaces the field; the label added in init stays in the panel.
     */
    public void setIcon(JLabel icon) {
        this.icon = icon;
    }

}
