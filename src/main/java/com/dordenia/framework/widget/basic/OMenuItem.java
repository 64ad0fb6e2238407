/*
 * A Swing menu item whose preferred size comes from its text, its icon and the font and spacing of
 * its own OMenuItemModel, with a minimum width. Every constructor ends in the five-argument init,
 * which builds the model, installs it as the button model and sets the size. It records the key
 * code of the last menu key event it handled. It can also paint a red dot over the normal
 * painting.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.framework.widget.basic.plaf.OMenuItemUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.event.MenuKeyEvent;

public class OMenuItem extends JMenuItem {
	private static final String uiClassID = "OMenuItemUI";
	private static final long serialVersionUID = -6497888280847098839L;

	private OMenuItemModel cmodel;
	private int keyCode;
	private boolean showVip;

	public OMenuItem(String text) {
		this(text, null, null);
	}

	public OMenuItem(Action action) {
		super(action);
		// The Action constructor sizes the item for empty text and no icon.
		init("", null, null, null);
	}

	public OMenuItem(Action action, String text, Icon icon, Icon disabledicon) {
		super(action);
		super.init(text, icon);
		init(text, icon, null, disabledicon);
	}

	public OMenuItem(String text, Icon icon, Icon disabledicon) {
		super.init(text, icon);
		init(text, icon, null, disabledicon);
	}

	public OMenuItem(String text, Icon icon, Icon hoverIcon, Icon disabledicon) {
		super.init(text, icon);
		init(text, icon, hoverIcon, disabledicon);
	}

	/**
	 * minWidth takes the place of the 160 px minimum width.
	 */
	public OMenuItem(String text, int minWidth) {
		this(text, null, null, null, minWidth);
	}

	public OMenuItem(String text, Icon icon, Icon hoverIcon, Icon disabledicon, int minWidth) {
		super.init(text, icon);
		init(text, icon, hoverIcon, disabledicon, minWidth);
	}

	private void init(String text, Icon icon, Icon hoverIcon, Icon disabledicon) {
		init(text, icon, hoverIcon, disabledicon, 160);
	}

	private void init(String text, Icon icon, Icon hoverIcon, Icon disabledicon, int minWidth) {
		setDisabledIcon(disabledicon);
		cmodel = new OMenuItemModel();
		cmodel.setHoverIcon(hoverIcon);
		setFont(cmodel.getGlobalFont());
		// Height is the font size plus four spaces. Width is the text width plus four spaces, plus
		// the icon width and one more space when there is an icon. With text 80, space 3 and a 16
		// px icon, the width is 80 + 12 + 16 + 3 = 111, which the minimum then raises to 160.
		int height = cmodel.getGlobalFont().getSize() + 4 * cmodel.getSpace();
		int width = cmodel.getStringWidth(text) + 4 * cmodel.getSpace();
		if (icon != null) {
			width = width + icon.getIconWidth();
			width = width + cmodel.getSpace();
		}
		if (width < minWidth)
			width = minWidth;
		setPreferredSize(new Dimension(width, height));
		// cmodel becomes the item's button model, so getModel and getCmodel return the same
		// object.
		setModel(cmodel);
		setOpaque(false);
		setBorder(null);
	}

	public void setUI(OMenuItemUI ui) {
		super.setUI(ui);
	}

	public OMenuItemUI getUI() {
		return (OMenuItemUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// The tip always appears 22 px below the pointer, with no check against the screen edge.
		return new Point(mpt.x, mpt.y + 22);
	}

	public int getKeyCode() {
		return keyCode;
	}

	@Override
	public void processMenuKeyEvent(MenuKeyEvent e) {
		// The key is stored before the normal handling, so code reacting to this event can already
		// read it; it stays until the next menu key event.
		keyCode = e.getKeyCode();
		super.processMenuKeyEvent(e);
	}

	public OMenuItemModel getCmodel() {
		return cmodel;
	}

	public void setShowVip(boolean showVip) {
		this.showVip = showVip;
		repaint();
	}

	public boolean isShowVip() {
		return showVip;
	}

    private boolean showRedDot;

    /** A red dot at the item's right end (something unread behind it). */
    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
        repaint();
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);
        if (showRedDot) {
            // The dot is a quarter of the height, at least 6 px, vertically centered and 4 px from
            // the right. For a 32 px item it is 8 px wide and starts at width - 12.
            int d = Math.max(6, getHeight() / 4);
            g.setColor(java.awt.Color.RED);
            g.fillOval(getWidth() - d - 4, (getHeight() - d) / 2, d, d);
        }
    }
}
