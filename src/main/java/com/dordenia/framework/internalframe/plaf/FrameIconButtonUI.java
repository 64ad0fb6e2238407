/*
 * Paints the taskbar button that stands for one or more internal frames and wires it to a
 * FrameIconButtonListener. The constructor captures the button's model and builds its inner
 * components. installListeners then registers one listener for mouse, focus, property, change and
 * action events, and also registers it on the button's thumbnail pane. paint draws only in icon
 * display mode: a background colored by state, one outline or up to three stacked outlines, and
 * the icon centered.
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

	public FrameIconButtonUI(JComponent component) {
		comp = (FrameIconButton) component;
		model = comp.getModel();
		comp.createInnerComponents();
		adapterUtil = UIAdapterUtil.getInstance();
	}

	protected FrameIconButtonListener createFrameIconButtonListener(
			AbstractButton button) {
		return new FrameIconButtonListener(button);
	}

	protected void installDefaults(AbstractButton button) {
		super.installDefaults(button);
		comp.setBorder(null);

		comp.getPopupMenu()
				.setBackground(
						adapterUtil.getGlobalColor("BRIGHT_BLUE"));
		comp.getPopupMenu().setBorder(BorderFactory.createLineBorder(adapterUtil.getGlobalColor("BACKGROUND_BLUE")));
	}
	
	protected void installListeners(AbstractButton button) {

		

		// super.installListeners is not called, so this listener takes the place of the default
		// BasicButtonListener.
		FrameIconButtonListener listener = createFrameIconButtonListener(button);
		if (listener != null) {
			button.addMouseListener(listener);
			button.addMouseMotionListener(listener);
			button.addFocusListener(listener);
			button.addPropertyChangeListener(listener);
			button.addChangeListener(listener);
			ActionListener[] listeners = button.getActionListeners();
			// Action listeners are added only when the button has none, so installing the UI again
			// does not register the button and pane actions twice.
			if (listeners == null || listeners.length == 0) {
				button.addActionListener(listener);
				comp.getThumbnailPane().addActionListener(listener);
			}
		}
	}

	 public void paint(Graphics g, JComponent c) {
		if (comp == null) {
			return;
		}
		int displayMode = model.getDisplayMode();
		// Only DISPLAYMODE_ICON is drawn; in other modes the button is left unpainted.
		switch (displayMode) {
		case FrameIconButtonModel.DISPLAYMODE_ICON:
			drawIconOnly(g);
			break;
		}
	}

	public void drawIconOnly(Graphics g) {
		int buttonType = model.getButtonType();

		Graphics2D g2d = (Graphics2D) g;

		//若果是单框，则画单框，若是多框，则画重叠框
		int width = comp.getWidth();
		int height = comp.getHeight();

		// 背影色
		if (model.isRollover() && !model.isSelected()) {
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor(
					"SOFT_BLUE3"));
		} else if (model.isSelected()) {
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor(
					"DEEP_ORANGE"));
		} else {
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor(
					"DEEP_BLUE"));
		}
		g2d.fillRect(0, 0, width, height);

		g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));
		if (buttonType != FrameIconButtonModel.BUTTON_SINGLE) {
			int size = comp.getFrameList().size();
			// Each extra frame draws an outline 4 px narrower, capped at three outlines. For
			// example, a 40 px wide button with 5 frames gets widths 39, 35 and 31. An empty frame
			// list draws no outline.
			for (int i = 0; i < size; i++) {
				//记得-1，否则右下边角会缺少一个点
				g2d.drawRect(0, 0, width - 1 - (i) * 4, height - 1);
				if (i >= 2)
					break;
			}
		} else {
			//记得-1，否则右下边角会缺少一个点
			g2d.drawRect(0, 0, width - 1, height - 1);
		}

		// 绘画图标
		int iconWidth = comp.getIcon().getIconWidth();
		int iconHeight = comp.getIcon().getIconHeight();

		// The icon is clamped to the button size and then centered: a 30x20 button with a 16x16
		// icon draws it at (7, 2). The icon must be an ImageIcon for the cast below.
		if (width < iconWidth)
			iconWidth = width;
		if (height < iconHeight)
			iconHeight = height;

		int offset_x = (width - iconWidth) / 2;
		int offset_y = (height - iconHeight) / 2;

		g.drawImage(((ImageIcon) comp.getIcon()).getImage(), offset_x, offset_y,
				comp);

	}

}
