/*
 * Paints an OSDDisplayUnit as one rounded gray chip across the component's width. The chip holds a
 * channel icon, a separator, the block's text and, for non-contacts, an add icon behind a second
 * separator. update turns on antialiasing and lets drawInnerObject frame the chip and icons.
 * drawInnerObject passes the remaining text width to drawLineAndWord, which may shorten the text
 * through cutString. update then restores the earlier hint.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OSDDisplayUnit;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSDDisplayUnitModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OSDDisplayUnitUI extends BasicPanelUI implements ChangeListener {

	private OSDDisplayUnit comp;
	private OSDDisplayUnitModel model;

	public static ComponentUI createUI(JComponent comp) {
		return new OSDDisplayUnitUI(comp);
	}

	public OSDDisplayUnitUI(JComponent comp) {
		this.comp = (OSDDisplayUnit) comp;
		model = this.comp.getModel();
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// The model is fetched again in case the component had none when this delegate was built.
		if (model == null) {
			model = comp.getModel();
		}
		Graphics2D g2d = (Graphics2D) g;
		Object hint = g2d
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		drawInnerObject(g2d);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

		super.update(g, c);
	}

	private void drawInnerObject(Graphics2D g2d) {
		int offsetx = 2;
		OInnerBlock obj = model.getInnerBlock();
		g2d.setFont(model.getFont());
		FontMetrics fm = g2d.getFontMetrics();
		// Text baseline: centre the line height vertically, then move down 80% of it; a 24 px
		// component with 16 px lines gives 4 + 12 - 1 = 15.
		int top = (comp.getHeight() - fm.getHeight()) / 2
				+ (int) (fm.getHeight() * 0.8) - 1;

		// Only FIXED blocks are painted; other types leave the component empty apart from
		// super.update.
		if (obj.getType() == OInnerBlock.INNERBLOCKTYPE.FIXED) {
			int blockWidth = comp.getWidth();
			int drawTextRealWidth = blockWidth;
			RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx - 2,
					(comp.getHeight() - fm.getHeight()) / 2 - 1,
					blockWidth - 2, fm.getHeight() + model.getSpace() / 2 - 1,
					model.getSpace() * 4 + 1.0, model.getSpace() * 4 + 1.0);
			g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor(
					"BACKGROUND_DISABLED_LIGHT_GRAY"));
			g2d.fill(r2d);
			g2d.setStroke(new BasicStroke(1.0F));
			g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor(
					"TEXTBORDER_DISABLED_DEEP_GRAY"));
			g2d.draw(r2d);

			int typeIconY = (int) r2d.getY()
					+ ((int) r2d.getHeight() - model.getImgWidth(comp)) / 2;
			// A null channel shows the question image; a channel other than email, IM or SNS shows
			// no icon.
			if (obj.getChannelType() != null) {
				if (obj.getChannelType().equals(ChannelType.EMAIL)) {
					OriPainter.drawImage(g2d, model.getMailimg(), offsetx,
							typeIconY);
				} else if (obj.getChannelType().equals(ChannelType.IM)) {
					OriPainter
							.drawImage(g2d, model.getQQimg(), offsetx, typeIconY);
				} else if (obj.getChannelType().equals(ChannelType.SNS)) {
					OriPainter.drawImage(g2d, model.getWeiboimg(), offsetx,
							typeIconY);
				}
			} else {
				OriPainter.drawImage(g2d, model.getQuestionimg(), offsetx,
						typeIconY);
			}

			// Text room shrinks by the mail image's width, whichever icon was drawn, plus two
			// spacings and 3 px.
			drawTextRealWidth -= model.getMailimg().getWidth()
					+ model.getSpace() * 2 + 3;

			if (!obj.isISContact()) {
				int posx = offsetx
						+ blockWidth
						- model.getAddImgWidth(comp)
						- (int) (model.getSpace() * 1.5);
				int posy = (int) r2d.getY()
						+ ((int) r2d.getHeight() - model.getAddImgWidth(comp))
						/ 2;
				OriPainter.drawImage(g2d, model.getAddimg(), posx, posy);
				int linex = posx - model.getSpace() / 2 - 2;
				g2d.drawLine(linex, (int) r2d.getY(), linex,
						(int) r2d.getY() + (int) r2d.getHeight());
				drawTextRealWidth -= model.getAddImgWidth(comp)
						+ model.getSpace() * 2;
			}
			drawLineAndWord(offsetx, r2d, g2d, obj, top, drawTextRealWidth);
		}

	}

	private void drawLineAndWord(int offsetx, RoundRectangle2D r2d,
			Graphics2D g2d, OInnerBlock obj, int top, int drawTextRealWidth) {

		int linex = offsetx + model.getImgWidth(comp);
		g2d.drawLine(linex, (int) r2d.getY(), linex,
				(int) r2d.getY() + (int) r2d.getHeight());
		g2d.setColor(Color.BLACK);
		// Text is shortened only when the block's own width exceeds the model's limit.
		if (obj.getBlockWidth() > model.getShowTextMaxWidth()) {
			OriPainter.drawString(g2d, cutString(
					obj.getText(),
					comp.getFontMetrics(model.getFont()), drawTextRealWidth),
					offsetx + model.getImgWidth(comp) + 2, top);
		} else {
			OriPainter.drawString(g2d, obj.getText(), offsetx
					+ model.getImgWidth(comp) + 2, top);
		}
	}

	/**
	 * Sums character widths until they reach or pass cutLength and returns that prefix plus an
	 * ellipsis. An exact hit keeps the characters before index i; an overrun at i keeps one fewer,
	 * with Math.max stopping a negative end. With 5 px characters and cutLength 12, the sum passes
	 * at i = 2 (15 px), leaving one character and the ellipsis. Null text, text that fits, or sums
	 * that never pass the limit come back unchanged.
	 */
	public static String cutString(String text, FontMetrics fm, int cutLength) {
		if (text != null) {
			if (fm.stringWidth(text) > cutLength) {
				int len = 0;
				for (int i = 0; i < text.length(); i++) {
					len += fm.charWidth(text.charAt(i));
					if (len == cutLength) {
						return text.substring(0, i) + "…";
					}
					if (len > cutLength) {
						return text.substring(0, Math.max(0, i - 1)) + "…";
					}
				}
			}
		}
		return text;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}

}
