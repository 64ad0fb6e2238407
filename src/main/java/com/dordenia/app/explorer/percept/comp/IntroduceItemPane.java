/*
 * Builds a two-column summary panel for one IntroduceItem. The left column holds an icon, the
 * default name and an optional current-name row; the right column holds an optional full-name row,
 * the detail text wrapped over up to three lines, and an optional row of bordered label chips. The
 * constructor creates the fixed labels, installs a custom layout manager, then calls refreshValue,
 * which sets texts and visibility from the item. Each layout pass reads that visibility, fills the
 * detail lines, places every label and stores the panel height that the preferred and minimum
 * sizes report.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.border.Border;

public class IntroduceItemPane extends JPanel {
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private Font descFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
	private Font smallFont = adapterUtil.getGlobalFont("SMALL_FONT");
	private Color gray = adapterUtil.getGlobalColor("TEXT_TIP_COLOR");

	private JLabel icon;
	private JLabel defName;
	private JLabel curNameTag;
	private JLabel curName;
	private JLabel fullNameTag;
	private JLabel fullName;
	private JLabel line1;
	private JLabel line2;
	private JLabel line3;
	private JLabel labelTag;

	/**
	 * Chips made by refreshValue are kept here so the next refresh can remove them from the panel
	 * before adding new ones.
	 */
	private List<JLabel> labels;

	private IntroduceItem item;

	/**
	 * Components must exist before refreshValue touches them, and the layout's inner class reads
	 * these same fields on every pass.
	 */
	protected IntroduceItemPane(IntroduceItem item) {
		this.item = item;
		this.labels = new ArrayList<JLabel>();

		createComps();
		createLayout();

		refreshValue();
	}

	/**
	 * The detail lines get no text here; only layoutContainer fills them, because the wrap points
	 * depend on the current width.
	 */
	private void createComps() {
		icon = new JLabel(new ImageIcon(
				adapterUtil.getLocalImage("explorer/introduce/listicon.png")));
		add(icon);

		defName = new JLabel("");
		defName.setFont(descFont.deriveFont(Font.BOLD));
		add(defName);

		curNameTag = new JLabel(
				adapterUtil.getLocalString("Pips_Introduce_Line_Tag_CurName"));
		curNameTag.setFont(smallFont);
		curNameTag.setForeground(gray);
		add(curNameTag);

		curName = new JLabel();
		curName.setFont(smallFont);
		curName.setForeground(gray);
		add(curName);

		fullNameTag = new JLabel(
				adapterUtil.getLocalString("Pips_Introduce_Line_Tag_FullName"));
		fullNameTag.setFont(descFont);
		add(fullNameTag);

		fullName = new JLabel();
		fullName.setFont(descFont.deriveFont(Font.BOLD));
		add(fullName);

		line1 = new JLabel();
		line1.setFont(descFont);
		add(line1);

		line2 = new JLabel();
		line2.setFont(descFont);
		add(line2);

		line3 = new JLabel();
		line3.setFont(descFont);
		add(line3);

		labelTag = new JLabel(
				adapterUtil.getLocalString("Pips_Introduce_Line_Tag_Label"));
		labelTag.setFont(smallFont);
		add(labelTag);
	}

	private void createLayout() {
		setLayout(new LayoutManager() {

			// Height from the last layout pass; sizes report width 0 and this height, so before
			// the first pass the panel asks for no height at all.
			private int h = 0;

			@Override
			public void addLayoutComponent(String name, Component comp) {

			}

			@Override
			public void removeLayoutComponent(Component comp) {

			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(0, h);
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension(0, h);
			}

			@Override
			public void layoutContainer(Container parent) {
				int width = parent.getWidth();

				// All spacing follows the description font height; with a height of 15, lineSpace
				// is 5, the left column is 180 wide and each side pad is 7.
				final int fontHeight = getFontMetrics(descFont).getHeight();
				final int lineSpace = fontHeight / 3;

				// left rsc
				final int leftW = fontHeight * 12;
				final int leftPadL = fontHeight / 2;
				final int leftPadR = fontHeight / 2;
				int leftNeedH = 0;

				icon.setSize(icon.getPreferredSize());
				defName.setSize(defName.getPreferredSize());
				leftNeedH += defName.getHeight() + lineSpace;

				if (curNameTag.isVisible()) {
					curNameTag.setSize(curNameTag.getPreferredSize());
					// Width left for the current name after the pad, the icon plus a third of its
					// width as gap, and the tag; with height 15, icon 24 and tag 40 it is
					// 180-7-32-40-7 = 94.
					int maxW = leftW - leftPadL - icon.getWidth() * 4 / 3
							- curNameTag.getWidth() - leftPadR;
					curName.setSize(Math.min(curName.getPreferredSize().width,
							maxW), curNameTag.getSize().height);
					curName.setMaximumSize(curName.getSize());
					leftNeedH += curNameTag.getHeight() + lineSpace;
				}

				// right rsc
				final int rightPadL = fontHeight / 2 + leftW;
				final int rightPadR = fontHeight / 2;
				int rightNeedH = 0;

				// Every detail line runs from the right column's start to the panel width minus
				// the right pad, one font height tall.
				Dimension detailLineSize = new Dimension(width - rightPadL
						- rightPadR, fontHeight);
				if (fullNameTag.isVisible()) {
					fullNameTag.setSize(fullNameTag.getPreferredSize());
					fullName.setSize(fullName.getPreferredSize());

					rightNeedH += fullNameTag.getHeight() + lineSpace;
				}

				// Lines are emptied first so each pass rebuilds them from the item, and an empty
				// line later means it is unused.
				line1.setText("");
				line1.setMaximumSize(detailLineSize);
				line1.setSize(detailLineSize);

				line2.setText("");
				line2.setMaximumSize(detailLineSize);
				line2.setSize(detailLineSize);

				if (line3.isVisible()) {
					line3.setText("");
					line3.setMaximumSize(detailLineSize);
					line3.setSize(detailLineSize);
				}

				// wrap the detail text over up to three lines, keeping
				// punctuation off line starts and opening quotes off line ends
				int cut1 = 0;
				int cut2 = 0;
				FontMetrics fm = getFontMetrics(descFont);
				String detail = item.getDetail();
				String cantStart = "，。；：’”！、？）】》,.;:'\"!?\\";
				String cantEnd = "‘“（【《'\"";
				// The first index whose prefix is too wide becomes cut1, the start of line two; it
				// steps back past closing punctuation so that stays on line one, then past any
				// opening quote before it so that moves down.
				for (int i = 0; i < detail.length(); i++) {
					if (cut1 == 0
							&& fm.stringWidth(detail.substring(0, i + 1)) > detailLineSize.width) {
						while (i > 0 && cantStart.contains(detail.substring(i,
								i + 1))) {
							i--;
						}

						while (i > 0
								&& cantEnd.contains(detail.substring(i - 1,
										i))) {
							i--;
						}

						// The floor of 1 keeps at least one character on line one and keeps cut1
						// nonzero as the mark that a break exists; for "abcdef" with room for
						// three characters, i=3 gives line one "abc".
						cut1 = Math.max(i, 1);

						// With line three hidden, the loop stops after the first break and line
						// two takes the whole rest of the text.
						if (!line3.isVisible()) {
							break;
						}
					} else if (line3.isVisible()
							&& cut1 != 0
							&& cut2 == 0
							&& fm.stringWidth(detail.substring(cut1,
									i + 1)) > detailLineSize.width) {
						while (i > 0 && cantStart.contains(detail.substring(i,
								i + 1))) {
							i--;
						}

						while (i > 0
								&& cantEnd.contains(detail.substring(i - 1,
										i))) {
							i--;
						}

						// Zero here means no third line; the remainder after cut2 goes on line
						// three.
						cut2 = i;
						break;
					}
				}

				// When cut1 is still 0 the whole detail fits and goes on line one.
				line1.setText(detail.substring(0, cut1 != 0 ? cut1 : detail
						.length()));
				rightNeedH += line1.getHeight() + lineSpace;

				if (cut1 != 0) {
					line2.setText(detail.substring(cut1, cut2 != 0 ? cut2
							: detail.length()));
					rightNeedH += line2.getHeight() + lineSpace;

					if (cut2 != 0) {
						line3.setText(detail.substring(cut2,
								detail.length()));
						rightNeedH += line3.getHeight() + lineSpace;
					}
				}

				if (labelTag.isVisible()) {
					labelTag.setSize(labelTag.getPreferredSize());

					rightNeedH += labelTag.getHeight() + lineSpace;
				}

				int oldH = h;
				// The taller column decides the height, plus one font height of margin above and
				// below.
				h = Math.max(leftNeedH, rightNeedH) + fontHeight * 2;
				boolean heightChange = oldH != h;

				int offsetY;

				// Centres the left column: its content is leftNeedH minus the trailing lineSpace,
				// so with h 80, leftNeedH 40 and lineSpace 5, offsetY is 40-17 = 23.
				offsetY = h / 2 - (leftNeedH - lineSpace) / 2;
				// The icon is centred vertically on the default-name row and the name starts a
				// third of the icon width past it.
				icon.setLocation(leftPadL,
						offsetY - (icon.getHeight() - defName.getHeight()) / 2);
				defName.setLocation(icon.getX() + icon.getWidth() * 4 / 3,
						offsetY);
				if (curNameTag.isVisible()) {
					offsetY += defName.getHeight() + lineSpace;
					curNameTag.setLocation(defName.getX(), offsetY);
					curName.setLocation(curNameTag.getX()
							+ curNameTag.getWidth(), offsetY);
				}

				offsetY = h / 2 - (rightNeedH - lineSpace) / 2;
				if (fullNameTag.isVisible()) {
					fullNameTag.setLocation(rightPadL, offsetY);
					fullName.setLocation(
							fullNameTag.getX() + fullNameTag.getWidth(),
							offsetY);

					offsetY += fullNameTag.getHeight() + lineSpace;
				}

				line1.setLocation(rightPadL, offsetY);

				offsetY += line1.getHeight() + lineSpace;

				// Only lines that received text are placed and counted toward the next row's
				// offset.
				if (!line2.getText().equals("")) {
					line2.setLocation(rightPadL, offsetY);

					offsetY += line2.getHeight() + lineSpace;
				}

				if (!line3.getText().equals("")) {
					line3.setLocation(rightPadL, offsetY);

					offsetY += line3.getHeight() + lineSpace;
				}

				if (labelTag.isVisible()) {
					labelTag.setLocation(rightPadL, offsetY);
				}

				// Chips follow the label tag on its row, each a quarter font height wider and 2 px
				// taller than its text, spaced a third of a font height apart.
				int offsetX = labelTag.getX() + labelTag.getWidth();
				for (JLabel label : labels) {
					label.setBounds(offsetX, offsetY - 1, label
							.getPreferredSize().width + fontHeight / 4, labelTag
							.getHeight() + 2);
					offsetX += label.getWidth() + fontHeight / 3;
				}

				// A new height changes the preferred size, so the RepaintManager's queue of
				// invalid components is validated at once rather than later.
				if (heightChange) {
					// 及时刷新
					RepaintManager.currentManager(parent)
							.validateInvalidComponents();
				}
			}
		});
	}

	/**
	 * Only updates texts, styles, visibility and chips; positions and the wrapped detail text come
	 * from the next layout pass.
	 */
	public void refreshValue() {
		defName.setText(item.getDefName());
		if (!item.getCurName().isEmpty()) {
			curName.setText(item.getCurName());
			// A current name that differs from the default is highlighted bold white on deep blue,
			// and made opaque so that background is painted.
			if (!item.getCurName().equals(item.getDefName())) {
				curName.setFont(smallFont.deriveFont(Font.BOLD));
				curName.setForeground(adapterUtil.getGlobalColor("WHITE"));
				curName.setBackground(adapterUtil.getGlobalColor("DEEP_BLUE"));
				curName.setOpaque(true);
			} else {
				curName.setFont(smallFont);
				curName.setForeground(gray);
				curName.setBackground(adapterUtil.getGlobalColor("WHITE"));
				curName.setOpaque(false);
			}
		} else {
			curNameTag.setVisible(false);
			curName.setVisible(false);
		}
		if (!item.getFullName().isEmpty()) {
			fullName.setText(item.getFullName());

		} else {
			fullNameTag.setVisible(false);
			fullName.setVisible(false);
			// Without a full name the third detail line is also hidden, so the detail wraps onto
			// at most two lines.
			line3.setVisible(false);
		}

		if (!labels.isEmpty()) {
			for (JLabel l : labels) {
				remove(l);
			}
			labels.clear();
		}
		if (!item.getLabel().isEmpty()) {
			labelTag.setVisible(true);
			Border labelBorder = BorderFactory.createLineBorder(adapterUtil
					.getGlobalColor("TEXT_TIP_COLOR"));
			for (String lstr : item.getLabel()) {
				JLabel l = new JLabel(lstr);
				l.setFont(smallFont);
				l.setBorder(labelBorder);
				l.setHorizontalAlignment(JLabel.CENTER);
				labels.add(l);
				add(l);
			}
		} else {
			labelTag.setVisible(false);
		}
	}
}
