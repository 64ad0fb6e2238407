/*
 * Push button that replaces JButton's default model with an OButtonModel holding its level, usage,
 * cancel flag and font. Painting is done by an OButtonUI delegate, looked up under the "OButtonUI"
 * class ID and registered as a change listener on that model. setEnabled asks the model to update
 * itself before repainting. The button shows a hand cursor while enabled and takes its tooltip
 * from LocalResCache.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OButtonModel;
import com.dordenia.framework.widget.basic.plaf.OButtonUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * 封装主按钮
 * 增加按钮文字标签
 */
public class OButton extends JButton implements ComponentListener, MouseListener {
    private static final String uiClassID = "OButtonUI";

    private static final long serialVersionUID = -6497888280847098839L;

    private OButtonModel cmodel;

    /**
     * Defaults: no text or icon, FUNCTION level, LIGHTBACKGROUND usage.
     */
    public OButton() {
        this(null, null, OButtonModel.ButtonLevel.FUNCTION, OButtonModel.ButtonUsage.LIGHTBACKGROUND);
    }

    public OButton(String text) {
        this(text, null, OButtonModel.ButtonLevel.FUNCTION, OButtonModel.ButtonUsage.LIGHTBACKGROUND);
    }

    public OButton(String text, OButtonModel.ButtonLevel btnLevel, OButtonModel.ButtonUsage btnUsage) {
        this(text, null, btnLevel, btnUsage);
    }

    public OButton(String text, Icon icon, OButtonModel.ButtonLevel btnLevel, OButtonModel.ButtonUsage btnUsage) {
        super(text, icon);
        init(btnLevel, btnUsage);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // updateModel runs after the enabled flag is set so it sees the new value, and the repaint
        // then draws the result.
        cmodel.updateModel();
        repaint();
    }

    public void setCancelBtn(Boolean cancelBtn) {
        cmodel.setBtnIsCancelButton(cancelBtn);
    }

    public void setBtnLevel(OButtonModel.ButtonLevel btnLevel) {
        cmodel.setBtnLevel(btnLevel);
    }

    public void setButtonUsage(OButtonModel.ButtonUsage scenario) {
        cmodel.setScenario(scenario);
    }

    private void init(OButtonModel.ButtonLevel btnLevel, OButtonModel.ButtonUsage btnUsage) {
        cmodel = new OButtonModel(btnLevel, btnUsage);
        // cmodel becomes the real button model; getUI() already returns the delegate installed by
        // the JButton constructor, which is then registered for the model's changes.
        setModel(cmodel);
        cmodel.addChangeListener(getUI());
        // The empty border adds 10 pixels of padding top and bottom and 12 left and right without
        // drawing anything.
        setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
        setOpaque(false); // 自行绘制边框
        // Starting size of 100 by 48 until a layout manager sets other bounds.
        setSize(100, 48);
        addComponentListener(this);

        addMouseListener(this);
    }

    public OButtonModel getModel() {
        return cmodel;
    }

    public Font getBtnFont() {
        return cmodel.getBtnFont();
    }

    public OButtonModel.ButtonLevel getBtnLevel() {
        return cmodel.getBtnLevel();
    }

    public void setUI(OButtonUI ui) {
        super.setUI(ui);
    }

    public OButtonUI getUI() {
        return (OButtonUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }


    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        // The tooltip appears 22 pixels below the cursor, at the same x.
        return new Point(mpt.x, mpt.y + 22);
    }


    public void componentResized(ComponentEvent e) {
        // The current bounds are reapplied only when both width and height are positive.
        Rectangle rect = getBounds();
        if (rect.width <= 0 || rect.height <= 0) {
            return;
        }
        setBounds(rect);
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Checked on each entry, so the cursor follows later enable changes: hand while enabled,
        // default otherwise.
        if (this.getModel().isEnabled()) {
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
