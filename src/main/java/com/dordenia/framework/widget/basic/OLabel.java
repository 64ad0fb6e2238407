/*
 * A label that paints as a normal JLabel through OLabelUI unless wrap is on; in that case
 * paintComponent draws the text itself. wrapLines breaks the text at '\n' and at measured width
 * and caps the count at maxWrapLine, and ellipsis fits the last line with "...". The lines are
 * then placed as a block by vertical alignment, and each line by horizontal alignment inside the
 * insets.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OLabelModel;
import com.dordenia.framework.widget.basic.plaf.OLabelUI;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * 文字标签：单行时由OLabelUI画带阴影的文字；setWrap(true)后按宽度折行，最多maxWrapLine行，
 * 末行放不下时以"..."结尾
 */
public class OLabel extends JLabel {

	private OLabelModel model;
	/** 文字的不透明度 */
	private float composite = 1f;
	private boolean wrap;
	private int maxWrapLine = Integer.MAX_VALUE;

	public OLabel() {
		this("");
	}

	public OLabel(String text) {
		super(text);
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		model = new OLabelModel();
		setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		setForeground(model.getForeColor());
		setUI(new OLabelUI(this));
	}

	public OLabelModel getModel() {
		return model;
	}

	public float getComposite() {
		return composite;
	}

	public void setComposite(float composite) {
		this.composite = composite;
		repaint();
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
		repaint();
	}

	public void setMaxWrapLine(int maxWrapLine) {
		this.maxWrapLine = maxWrapLine;
		repaint();
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!wrap) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setFont(getFont());
		g2d.setColor(getForeground());
		FontMetrics fm = g2d.getFontMetrics();
		Insets in = getInsets();
		// The inner width after insets is the limit that every line is measured against.
		int width = getWidth() - in.left - in.right;
		List<String> lines = wrapLines(getText() == null ? "" : getText(), fm, width);
		int textH = lines.size() * fm.getHeight();
		int y = in.top + fm.getAscent();
		if (getVerticalAlignment() == CENTER) {
			// Example: height 60, zero insets and two lines of font height 16 give textH 32, so
			// the first baseline moves down by (60 - 32) / 2 = 14.
			y += (getHeight() - in.top - in.bottom - textH) / 2;
		} else if (getVerticalAlignment() == BOTTOM) {
			y += getHeight() - in.top - in.bottom - textH;
		}
		for (String line : lines) {
			int x = in.left;
			if (getHorizontalAlignment() == CENTER) {
				x += (width - fm.stringWidth(line)) / 2;
			} else if (getHorizontalAlignment() == RIGHT) {
				x += width - fm.stringWidth(line);
			}
			g2d.drawString(line, x, y);
			y += fm.getHeight();
		}
	}

	private List<String> wrapLines(String text, FontMetrics fm, int width) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A break comes at '\n', or before a character that would push a non-empty line past
			// width. A single character wider than width still starts its own line, because an
			// empty line is never broken.
			if (c == '\n' || (line.length() > 0 && fm.stringWidth(line.toString() + c) > width)) {
				// At the break that would open the final allowed line, the rest of the text goes
				// into that line through ellipsis. With maxWrapLine 2, the first break adds line
				// one, and the second break hands the remainder to ellipsis. With maxWrapLine 1,
				// the whole text does.
				if (lines.size() == maxWrapLine - 1) {
					lines.add(ellipsis(line.toString() + text.substring(i), fm, width));
					return lines;
				}
				lines.add(line.toString());
				line.setLength(0);
				if (c == '\n') {
					continue;
				}
			}
			line.append(c);
		}
		// The trailing line is added even when it's empty, so empty text gives one empty line.
		lines.add(line.toString());
		return lines;
	}

	private String ellipsis(String text, FontMetrics fm, int width) {
		// Remaining newlines become spaces, so the joined remainder measures and draws as one
		// line.
		String s = text.replace('\n', ' ');
		if (fm.stringWidth(s) <= width) {
			return s;
		}
		// Characters are dropped from the end until the text plus "..." fits; if none fit, the
		// result is just "...".
		while (s.length() > 0 && fm.stringWidth(s + "...") > width) {
			s = s.substring(0, s.length() - 1);
		}
		return s + "...";
	}
}
