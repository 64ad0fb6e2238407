/*
 * A Swing button that replaces its button model with an OButtonModel holding a level and a usage,
 * and reports "OButtonUI" so a matching UI delegate is looked up. Each constructor ends in the
 * four-argument one. That constructor lets JButton install text, icon and delegate first, then
 * calls init to install the model and the styling. The delegate is subscribed to model changes,
 * and setEnabled refreshes the model before repainting.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OButtonModel;
import com.dordenia.framework.widget.basic.model.OButtonModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonModel.ButtonUsage;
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
 * 
 * 按钮组件. 可根据不同颜色,字体样式,背景环境得到不同样式的按钮
 * 
 */
public class OButton extends JButton implements ComponentListener, MouseListener {

    private static final long serialVersionUID = -6497888280847098839L;
    private static final String uiClassID = "OButtonUI";
    private OButtonModel cmodel = null;

    public OButton() {
        this(null, null, ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
    }

    public OButton(String text) {
        this(text, null, ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
    }

    public OButton(String text, ButtonLevel btnLevel, ButtonUsage btnUsage) {
        this(text, null, btnLevel, btnUsage);
    }

    public OButton(String text, Icon icon, ButtonLevel btnLevel, ButtonUsage btnUsage) {
        super(text, icon);
        init(btnLevel, btnUsage);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Runs after the superclass has stored the new flag in the model, so the update sees the
        // new enabled state.
        cmodel.updateModel();
        repaint();
    }

    public void setCancelBtn(Boolean cancelBtn) {
        cmodel.setBtnIsCancelButton(cancelBtn);
    }

    public void setBtnLevel(ButtonLevel btnLevel) {
        cmodel.setBtnLevel(btnLevel);
    }

    public void setButtonUsage(ButtonUsage scenario) {
        cmodel.setScenario(scenario);
    }

    private void init(ButtonLevel btnLevel, ButtonUsage btnUsage) {
        // Subscribing the delegate after setModel means it gets change events from this model
        // rather than from the default model JButton created.
        cmodel = new OButtonModel(btnLevel, btnUsage);
        setModel(cmodel);
        cmodel.addChangeListener(getUI());

        // Insets are 10 pixels top and bottom and 12 left and right; with opacity off, Swing does
        // not fill this component's background.
        setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
        setOpaque(false);
        setSize(100, 48);
        addComponentListener(this);
        addMouseListener(this);
    }

    @Override
    public OButtonModel getModel() {
        return cmodel;
    }

    public Font getBtnFont() {
        return cmodel.getBtnFont();
    }

    public ButtonLevel getBtnLevel() {
        return cmodel.getBtnLevel();
    }

    public void setUI(OButtonUI ui) {
        super.setUI(ui);
    }

    @Override
    public OButtonUI getUI() {
        // Throws ClassCastException if the installed delegate is not an OButtonUI.
        return (OButtonUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        Point mpt = event.getPoint();
        // Places the tip 22 pixels below the pointer; for example, a pointer at (30, 10) gives
        // (30, 32).
        return new Point(mpt.x, mpt.y + 22);
    }

    @Override
    public void componentResized(ComponentEvent event) {
        Rectangle rect = getBounds();
        // A resize to zero width or height leaves the bounds alone; otherwise the current bounds
        // are set again unchanged.
        if (rect.width > 0 && rect.height > 0) {
            setBounds(rect);
        } else {
            return;
        }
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
        // The inherited model field holds cmodel after init, so the cursor follows the enabled
        // state at the moment of entry: a hand when enabled, the default arrow otherwise.
        if (model.isEnabled()) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

}
