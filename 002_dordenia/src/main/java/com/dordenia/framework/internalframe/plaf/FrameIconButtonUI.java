/*
 * Look-and-feel delegate for FrameIconButton, created per component by createUI. The constructor
 * caches the button and its model and has the button create its inner components before
 * BasicButtonUI installs defaults, which style the popup menu. installListeners registers one
 * FrameIconButtonListener for mouse, motion, focus, property and change events. It adds that
 * listener as an action listener of both the button and its thumbnail pane only when the button
 * has no action listeners yet. Painting in display mode 0 fills the background according to state,
 * draws one to three stacked borders for grouped buttons and centers the icon.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.FrameIconButton;
import com.dordenia.framework.internalframe.controller.FrameIconButtonListener;
import com.dordenia.framework.internalframe.model.FrameIconButtonModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class FrameIconButtonUI extends BasicButtonUI {
	
	private FrameIconButton comp;
	private FrameIconButtonModel model;
	private UIAdapterUtil adapterUtil;
	
	public static ComponentUI createUI(JComponent c) {
		return new FrameIconButtonUI(c);
	}
	
	public FrameIconButtonUI(JComponent com) {
		this.comp = (FrameIconButton)com;
		this.model = comp.getModel();
		// Must run here, before installDefaults and installListeners read the popup menu and the
		// thumbnail pane.
		comp.createInnerComponents();
		adapterUtil = UIAdapterUtil.getInstance();
	}
	
	/**
	 * Factory hook, so a subclass can supply a different listener.
	 */
	protected FrameIconButtonListener createFrameIconButtonListener(AbstractButton b) {
        return new FrameIconButtonListener(b);
    }
	
	@Override
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		// Colors come from the global palette by key, so the popup matches the other themed
		// components.
		comp.getPopupMenu().setBackground(adapterUtil.getGlobalColor("BRIGHT_BLUE"));
		comp.getPopupMenu().setBorder(BorderFactory.createLineBorder(adapterUtil.getGlobalColor("BACKGROUND_BLUE")));
	}
	
	@Override
	protected void installListeners(AbstractButton b) {
        FrameIconButtonListener listener = createFrameIconButtonListener(b);
        if (listener != null) {
            b.addMouseListener(listener);
            b.addMouseMotionListener(listener);
            b.addFocusListener(listener);
            b.addPropertyChangeListener(listener);
            b.addChangeListener(listener);
            ActionListener[] listeners = b.getActionListeners();
			// The action listener goes onto the button and the thumbnail pane only if the button
			// has none, so installing this UI again does not register click handling twice.
			if (listeners == null || listeners.length == 0) {
				b.addActionListener(listener);
				comp.getThumbnailPane().addActionListener(listener);
			}

        }
    }
	
	@Override
	public void paint(Graphics g, JComponent c) {
		if(comp != null) {
			// Only display mode 0 is painted; any other mode leaves the button unpainted by this
			// delegate.
			int displayMode = model.getDisplayMode();
			if(displayMode == 0) drawIconOnly(g);
		}
	}
	
	
	public void drawIconOnly(Graphics g) {
		int buttonType = model.getButtonType();
		Graphics2D g2d = (Graphics2D)g;
		int width = comp.getWidth();
		int height = comp.getHeight();
		// 绘制背景色
		if(model.isRollover() && !model.isSelected()) {
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE3"));
		} else if(model.isSelected()) {
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_ORANGE"));
		} else {
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		}
		g2d.fillRect(0, 0, width, height);
		
		g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));
		
		// 绘制边框
		if(buttonType != 0) {
			// Grouped buttons get one border per frame, each 4 px narrower, capped at three; for 5
			// frames and width 40 the widths are 39, 35, 31, then the loop breaks at i = 2.
			int size = comp.getFrameList().size();
			for(int i=0;i<size;i++) {
				g2d.drawRect(0, 0, width - 1 - i * 4, height - 1);
				if(i >=2) {
					break;
				}
			}
		} else {
			g2d.drawRect(0, 0, width - 1, height - 1);
		}
		
		int iconWidth = comp.getIcon().getIconWidth();
		int iconHeight = comp.getIcon().getIconHeight();
		
		// Clamping keeps the centering offsets from going negative; a 32 px icon in a 24 px wide
		// button gives offset_x 0 instead of -4.
		if(width < iconWidth) {
			// 最小尺寸以缩放为准
			iconWidth = width;
		}
		if(height < iconHeight) {
			iconHeight = height;
		}

		int offset_x = (width - iconWidth) / 2;
		int offset_y = (height - iconHeight) / 2;
		// 绘制图标
		g.drawImage(((ImageIcon) (comp.getIcon())).getImage(), offset_x, offset_y, comp);
	}
}
