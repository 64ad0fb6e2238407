/*
 * Makes a flat, transparent, left-aligned button that behaves like a hyperlink and gets its look
 * from the delegate registered under the "OHrefUI" key. The component listens to its own mouse
 * events and pushes hover and enable state into its OHrefModel. It also registers as the model's
 * change listener, so any change the model reports leads to a repaint. Tooltips come from a shared
 * cache and appear just below the pointer.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OHrefModel;
import com.dordenia.framework.widget.basic.plaf.OHrefUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 超文件窗口组件。
 * 
 */
public class OHref extends JButton implements MouseMotionListener, MouseListener, ChangeListener {

    /**
     * getUIClassID returns this key, so Swing's UIManager looks up the delegate registered under
     * it instead of the default button delegate.
     */
    private static final String uiClassID = "OHrefUI";

    private OHrefModel model;

    // 透明度
    private float composite;

    public OHref() {
        super();
        init();
    }

    public OHref(String text) {
        super(text);
        init();
    }

    /**
     * 初始化组件
     */
    private void init() {
        model = new OHrefModel();
        model.addChangeListener(this);
        // The composite value is only stored here; it starts at 1.
        setComposite(1);
        // Non-opaque with no border, so the parent's background shows around the text.
        setOpaque(false);
        this.setFont(model.getTextFont());
        setBorder(null);
        setHorizontalAlignment(SwingConstants.LEFT);
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    /**
     * 获取用户接口的类ID。
     * 
     * @see OHrefUI
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public void setUI(OHrefUI ui) {
        super.setUI(ui);
    }

    @Override
    public OHrefUI getUI() {
        // The cast assumes the installed delegate is an OHrefUI; any other delegate throws
        // ClassCastException here.
        return (OHrefUI) ui;
    }

    @Override
    public JToolTip createToolTip() {
        // Every tooltip shown by this component is the instance handed out by the shared cache.
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        // The tooltip sits 22 pixels below the pointer, for example a pointer at (10, 5) puts it
        // at (10, 27).
        return new Point(mpt.x, mpt.y + 22);
    }

    /**
     * Swaps the reference and registers this component as change listener on the new model, as
     * init does on the model it creates.
     */
    public void setModel(OHrefModel model) {
        this.model = model;
        if (model != null) {
            model.addChangeListener(this);
        }
    }

    public OHrefModel getHrefModel() {
        return model;
    }

    public float getComposite() {
        return composite;
    }

    public void setComposite(float composite) {
        this.composite = composite;
    }

    @Override
    public void mouseDragged(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseMoved(java.awt.event.MouseEvent e) {
        // The hand cursor is set again on every move, followed by a repaint.
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        repaint();
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
        // Releasing the button also clears hover, so after a click the hover state stays off until
        // the pointer exits and enters again.
        model.setHover(false);
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
        model.setHover(true);
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
        model.setHover(false);
    }

    @Override
    public void setEnabled(boolean b) {
        // The model's enable flag is kept in step with the button's own enabled state.
        model.setEnable(b);
        super.setEnabled(b);
    }

    public void setShowLine(boolean showLine) {
        model.setShowLine(showLine);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        repaint();
    }

}
