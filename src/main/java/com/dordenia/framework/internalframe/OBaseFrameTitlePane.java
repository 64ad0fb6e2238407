package com.dordenia.framework.internalframe;

import com.dordenia.framework.base.view.DordeniaBaseMetalInternalFrameTitlePane;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;

/**
 * 子窗体(OBaseFrame)的标题栏：左侧窗体图标与标题，右侧最小化、最大化/还原、关闭按钮(OBaseFrameButton)
 */
public class OBaseFrameTitlePane extends DordeniaBaseMetalInternalFrameTitlePane {

	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public OBaseFrameTitlePane(JInternalFrame f) {
		super(f);
		setOpaque(false);
	}

	@Override
	protected void createButtons() {
		iconButton = createFrameButton("icon");
		iconButton.addActionListener(iconifyAction);
		maxButton = createFrameButton("max");
		maxButton.addActionListener(maximizeAction);
		closeButton = createFrameButton("close");
		closeButton.addActionListener(closeAction);
		setButtonIcons();
	}

	/**
	 * 按钮的四张图：正常、经过、按下、窗体未选中
	 */
	private OBaseFrameButton createFrameButton(String name) {
		OBaseFrameButton button = new OBaseFrameButton(frame);
		setButtonImages(button, name);
		return button;
	}

	private void setButtonImages(OBaseFrameButton button, String name) {
		button.setNormal(adapter.getGlobalImage("basic/dialog/select/" + name + "_normal.png"));
		button.setHover(adapter.getGlobalImage("basic/dialog/select/" + name + "_hover.png"));
		button.setPress(adapter.getGlobalImage("basic/dialog/select/" + name + "_press.png"));
		button.setUnselect(adapter.getGlobalImage("basic/dialog/unselect/un" + name + ".png"));
		Image normal = button.getNormal();
		if (normal != null) {
			button.setPreferredSize(new Dimension(normal.getWidth(null), normal.getHeight(null)));
		}
	}

	/**
	 * 最大化时最大化按钮显示还原图
	 */
	@Override
	protected void setButtonIcons() {
		if (maxButton instanceof OBaseFrameButton) {
			setButtonImages((OBaseFrameButton) maxButton, frame.isMaximum() ? "restore" : "max");
			maxButton.repaint();
		}
	}

	@Override
	protected PropertyChangeListener createPropertyChangeListener() {
		final PropertyChangeListener basic = super.createPropertyChangeListener();
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				basic.propertyChange(evt);
				String name = evt.getPropertyName();
				if ("closebuttonenabled".equals(name)) {
					closeButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
				} else if ("frameiconshowed".equals(name) || JInternalFrame.IS_SELECTED_PROPERTY.equals(name)) {
					repaint();
				}
			}
		};
	}

	@Override
	protected LayoutManager createLayout() {
		return new TitlePaneLayout();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(super.getPreferredSize().width, adapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(0, adapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int space = adapter.getGlobalBaseSize("SPACING");
		int x = space * 2;
		OBaseFrame baseFrame = frame instanceof OBaseFrame ? (OBaseFrame) frame : null;
		Icon icon = frame.getFrameIcon();
		if (icon != null && (baseFrame == null || baseFrame.isFrameIconShowed())) {
			icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
			x += icon.getIconWidth() + space;
		}
		String title = frame.getTitle();
		if (title != null && !title.isEmpty()) {
			Font font = baseFrame != null && baseFrame.getTitleFont() != null ? baseFrame.getTitleFont() : adapter.getGlobalFont("SUBJECT_FONT");
			g2d.setFont(font);
			Color color = frame.isSelected() ? adapter.getGlobalColor("BLACK") : adapter.getGlobalColor("TEXT_LIGHT_GRAY");
			g2d.setColor(color);
			FontMetrics fm = g2d.getFontMetrics();
			g2d.drawString(title, x, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
		}
	}

	/**
	 * 按钮自右向左排列：关闭、最大化、最小化，只放窗体允许的按钮，垂直居中
	 */
	class TitlePaneLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component c) {
		}

		public void removeLayoutComponent(Component c) {
		}

		public Dimension preferredLayoutSize(Container c) {
			return getPreferredSize();
		}

		public Dimension minimumLayoutSize(Container c) {
			return getMinimumSize();
		}

		public void layoutContainer(Container c) {
			int x = c.getWidth() - adapter.getGlobalBaseSize("SPACING");
			x = place(closeButton, frame.isClosable(), x, c.getHeight());
			x = place(maxButton, frame.isMaximizable(), x, c.getHeight());
			place(iconButton, frame.isIconifiable(), x, c.getHeight());
		}

		private int place(JButton button, boolean shown, int right, int height) {
			button.setVisible(shown);
			if (!shown) {
				return right;
			}
			Dimension d = button.getPreferredSize();
			button.setBounds(right - d.width, (height - d.height) / 2, d.width, d.height);
			return right - d.width;
		}
	}
}
