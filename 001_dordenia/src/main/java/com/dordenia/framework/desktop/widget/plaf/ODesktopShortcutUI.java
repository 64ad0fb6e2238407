/*
 * Swing UI delegate that draws an ODesktopShortcut and turns mouse input into element state, tip
 * popups and shortcut events. The constructor registers it as the component's mouse and motion
 * listener; the model is fetched again if it was still null. Each paint pushes the component size
 * into the model, which relays out every element, then draws each image and caption at its alpha.
 * Mouse handlers find the element under the pointer with getSelectEle, ignore disabled ones, and
 * set hover or press state through the model.
 */
package com.dordenia.framework.desktop.widget.plaf;

import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.model.ODesktopShortcutModel;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

public class ODesktopShortcutUI extends PanelUI implements MouseListener, MouseMotionListener {
    private ODesktopShortcut comp;
    private ODesktopShortcutModel model;
    private UIAdapterUtil adapter;

    public static ComponentUI createUI(JComponent c) {
        return new ODesktopShortcutUI(c);
    }

    public ODesktopShortcutUI(JComponent component) {
        comp = (ODesktopShortcut) component;
        comp.addMouseListener(this);
        comp.addMouseMotionListener(this);
        model = comp.getModel();
        adapter = UIAdapterUtil.getInstance();
    }

    /**
     * Since setSize relays out on every paint, the rectangles the mouse handlers test match the
     * last painted size. The composite is restored after each element so its alpha does not carry
     * into the next one.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        if (model == null)
            model = comp.getModel();
        model.setSize(c.getWidth(), c.getHeight());
        Graphics2D g2d = (Graphics2D) g;
        List<ShortcutEle> elements = model.getElements();
        Composite coms = g2d.getComposite();
        for (ShortcutEle ele : elements) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ele.getAlph()));
            Rectangle rect = ele.getRect();
            g.drawImage((BufferedImage) ele.getImage(), rect.x, rect.y, rect.width, rect.height, c);
            int textW = adapter.getStringW(model.getFont(), ele.getText());
            int textH = adapter.getStringH(model.getFont());
            // Caption is centred under the image: a 64-wide rect at x 100 with 40-wide text gives
            // textX 112; textY is the model's space below the image bottom.
            int textX = rect.x + (rect.width - textW) / 2;
            int textY = rect.y + rect.height + model.getSpace();
            Rectangle textR = new Rectangle(textX, textY, textW, textH);
            OriPainter.drawString(g2d, model.getFont(), new Area(textR), ele.getText(), Color.WHITE);
            g2d.setComposite(coms);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Only a press on an enabled element marks it pressed and fires an event whose source is the
     * element and whose info is its getObj() value.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (model.isHaveTip()) {
            //防止出现popup闪现
            if (comp.getPopupMenu() != null)
                if (comp.getPopupMenu().isVisible())
                    comp.getPopupMenu().setVisible(false);
            comp.stopShowPopupThread();
        }
        Point p = e.getPoint();
        ShortcutEle ele = model.getSelectEle(p);
        if (ele != null && !ele.isEnabled()) {
            return;
        }
        if (ele != null){
            model.changeMouseState(ele, ShortcutEle.PRESS);
            ODesktopShortcutEvent event = new ODesktopShortcutEvent(ele);
            event.setShortcutInfo(ele.getObj());
            comp.fireODesktopShortcutListeners(event);
        }
    }

    /**
     * The tip thread restarts only when the pointer reaches an element other than model.getEle(),
     * so moving within one element keeps the pending or shown tip. The tip is placed at the rect
     * plus the element's x/y offsets, below the image. Leaving all elements hides the popup,
     * forgets the element and resets every state.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        ShortcutEle ele = model.getSelectEle(p);
        if (ele != null && !ele.isEnabled()) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        if (ele != null) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            if (model.isHaveTip()) {
                if (!ele.equals(model.getEle())){
                    comp.stopShowPopupThread();
                    if (comp.getPopupMenu() != null)
                        if (comp.getPopupMenu().isVisible())
                            comp.getPopupMenu().setVisible(false);
                    model.setEle(ele);
                    comp.startShowPopupThread(true, ele.getRect().x + ele.getX().intValue(), ele.getRect().y + ele.getY().intValue() + (ele.getImage()).getHeight(comp), ele.getTip());
                }
            }
            model.changeMouseState(ele, ShortcutEle.HOVER);
        } else {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (comp.getPopupMenu() != null)
                if (comp.getPopupMenu().isVisible())
                    comp.getPopupMenu().setVisible(false);
            model.setEle(null);
            comp.stopShowPopupThread();
            model.clearMouseState();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Releasing anywhere returns all elements to normal, ending the pressed look set on press.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        model.clearMouseState();
    }

    /**
     * Entry sets hover and starts a tip only when the model has tips; otherwise hover waits for
     * the first mouseMoved.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        if (model == null)
            model = comp.getModel();
        Point p = e.getPoint();
        ShortcutEle ele = model.getSelectEle(p);
        if (ele != null && !ele.isEnabled()) {
            return;
        }
        if (model.isHaveTip()) {
            if (ele != null) {
                model.setEle(ele);
                comp.startShowPopupThread(true, ele.getRect().x + ele.getX().intValue(), ele.getRect().y + ele.getY().intValue() + (ele.getImage()).getHeight(comp), ele.getTip());
                model.changeMouseState(ele, ShortcutEle.HOVER);
            } else {
                model.clearMouseState();
            }
        }
    }

    /**
     * Hides the popup and cancels a pending tip; the model is null-checked because the component
     * may have had none when this delegate was built.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        if (comp.getPopupMenu() != null)
            if (comp.getPopupMenu().isVisible())
                comp.getPopupMenu().setVisible(false);
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        comp.stopShowPopupThread();
        if (model != null) {
            model.setEle(null);
            model.clearMouseState();
        }
    }
}
