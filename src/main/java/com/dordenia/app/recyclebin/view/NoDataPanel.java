/*
 * Shown when the recycle bin holds no records: an icon, a tip, and a line naming the maximum
 * retention days, stacked and centred vertically by the inner layout manager. setLayout comes last
 * in init, after the image, fonts and spacing that the layout manager reads have been set.
 */
package com.dordenia.app.recyclebin.view;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NoDataPanel extends JPanel {

	private UIAdapterUtil adapter;
	private JLabel labelIcon;
	private JLabel label;
	private JLabel labelBottom;
	Image imageIcon;
	Font fontBody;
	Font fontDesc;
	private int space;

	public NoDataPanel() {
		init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");

		fontBody = adapter.getGlobalFont("BODY_FONT");
		fontDesc = adapter.getGlobalFont("DESCRIPTION_FONT");

		imageIcon = adapter.getLocalImage("recyclebin_tip.png");

		setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		labelIcon = new JLabel("", JLabel.CENTER);
		labelIcon.setIcon(new ImageIcon(imageIcon));

		label = new JLabel(adapter.getLocalString("Recycle_Tip_NoDeleteData"), JLabel.CENTER);
		label.setFont(fontBody);

		// The localized pattern is filled, through String.format, with the retention-day value
		// from OISEditorProcessor.
		labelBottom = new JLabel(String.format(adapter.getLocalString("Recycle_Tip_DeleteData"), OISEditorProcessor.getRecycleBinMaxRetentionDays()), JLabel.CENTER);
		labelBottom.setFont(fontDesc);

		setLayout(new NoDataPanelLayoutManager());
		add(labelIcon);
		add(label);
		add(labelBottom);
	}

	/**
	 * Stacks the icon, the tip and the bottom description vertically centered.
	 */
	class NoDataPanelLayoutManager implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {

		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Reports an empty size, so the panel's size comes from its container's layout.
			return new Dimension();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		/**
		 * Centres a block made of the image, 2 spacings, the tip, 4 spacings and the description,
		 * so its height counts 6 spacings. With height 400, image 100, spacing 8, tip 20 and
		 * description 16, the block is 184, the icon sits at y 108, the tip at 224 and the
		 * description at 276. Each label spans the full width.
		 */
		@Override
		public void layoutContainer(Container parent) {

			int width = parent.getWidth();
			int height = parent.getHeight();

			int offsetx = 0;
			int imageH = imageIcon.getHeight(null);
			int fontBodyH = adapter.getStringH(fontBody);
			int fontDescH = adapter.getStringH(fontDesc);
			int contentH = imageH;
			contentH += (space * 6);
			contentH += fontBodyH;
			contentH += fontDescH;

			int offsety = (height - contentH) / 2;
			labelIcon.setBounds(offsetx, offsety, width, imageH);
			offsety += imageH;

			offsety += (space * 2);

			label.setBounds(offsetx, offsety, width, fontBodyH);
			offsety += fontBodyH;

			offsety += (space * 4);
			labelBottom.setBounds(offsetx, offsety, width, fontDescH);
		}

	}

}
