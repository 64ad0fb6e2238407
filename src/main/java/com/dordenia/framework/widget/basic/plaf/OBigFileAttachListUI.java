/*
 * Paints a horizontally scrolled strip of file attachment cards under a header line, with optional
 * left and right scroll arrows. update lets the base UI paint first, then draws the header, the
 * cards and the arrows, in that order so the arrows sit on top. Cards are clipped to the strip
 * between the arrow bars and shifted by the model's horizontal scroll position. While painting
 * each card, the code also stores the rectangles of its save and open actions on the item, so
 * those hit areas track the latest layout.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OBigFileAttachList;
import com.dordenia.framework.widget.basic.element.BigFileAttachItem;
import com.dordenia.framework.widget.basic.element.NaviItem;
import com.dordenia.framework.widget.basic.model.OBigFileAttachListModel;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

@SuppressWarnings("all")
public class OBigFileAttachListUI extends BasicPanelUI {

	private OBigFileAttachList comp;
	private OBigFileAttachListModel model;

	public static ComponentUI createUI(JComponent c) {
		return new OBigFileAttachListUI(c);
	}

	public OBigFileAttachListUI(JComponent component) {
		comp = (OBigFileAttachList) component;
	}

	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		if (model == null) {
			model = comp.getModel();
		}
		Graphics2D g2d = (Graphics2D) g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		drawBackground(g2d);
		drawItems(g2d);
		drawNaviItems(g2d);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	private void drawBackground(Graphics2D g2d) {
		int w = comp.getWidth();
		int h = comp.getHeight();
		Color clr = g2d.getColor();
		Font font = g2d.getFont();
		Stroke stoke = g2d.getStroke();

		Rectangle rect = new Rectangle(0, 0, w, h);
		g2d.setColor(comp.getBackground());
		g2d.fill(rect);

		Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 3 }, 0);

		g2d.setFont(model.getBaseFont());
		// The header baseline sits one space plus 0.85 font height down; space 5 and font height
		// 20 give 22.
		Double offsety = model.getSpace() + g2d.getFontMetrics().getHeight() * 0.85;
		int offsetx = model.getSpace() * 2;

		g2d.setColor(model.getTextColor());
		// The item count is passed to String.format with a localised pattern looked up by key.
		String sTitle = String.format(UIAdapterUtil.getInstance().getGlobalString("Widget_FileAttach_ShowCount"), model.getCount());
		OriPainter.drawString(g2d, sTitle, offsetx, offsety.intValue());

		g2d.setStroke(dashed);
		g2d.setColor(model.getSepColor());

		// The dashed separator starts two spaces past the title and runs to one space from the
		// right edge. Its y is space plus half a font height, which is 15 with the numbers above.
		offsetx += g2d.getFontMetrics().stringWidth(sTitle);
		offsetx += model.getSpace() * 2;

		offsety = model.getSpace() + g2d.getFontMetrics().getHeight() * 0.50;

		g2d.drawLine(offsetx, offsety.intValue(), w - model.getSpace(), offsety.intValue());

		// Colour, font and stroke are restored so later drawing starts from the caller's settings.
		g2d.setColor(clr);
		g2d.setFont(font);
		g2d.setStroke(stoke);
	}

	private void drawNaviItems(Graphics2D g2d) {
		if (model.getNeedNavi()) {
			Color clr = g2d.getColor();
			Font font = g2d.getFont();
			g2d.setFont(model.getBaseFont());

			drawNaviItem(g2d, model.getLnaviitem());
			drawNaviItem(g2d, model.getRnaviitem());

			g2d.setColor(clr);
			g2d.setFont(font);
		}
	}

	@SuppressWarnings("rawtypes")
	private void drawNaviItem(Graphics2D g2d, NaviItem item) {
		Rectangle rect = item.getArea();
		Color borderColor = null;
		Color bgColor = null;
		Color fontColor = null;

		// Selected outranks pressed, which outranks hover. In the normal state no box is drawn,
		// only the arrow in the normal text colour.
		if (item.getSelected()) {
			borderColor = model.getItemSelectedBorderColor();
			bgColor = model.getItemSelectedBgColor();
			fontColor = model.getItemTextSelectedColor();
		} else if (item.getPressed()) {
			borderColor = model.getItemPressedBorderColor();
			bgColor = model.getItemPressedBgColor();
			fontColor = model.getItemTextPressedColor();
		} else if (item.getHover()) {
			borderColor = model.getItemHoverBorderColor();
			bgColor = model.getItemHoverBgColor();
			fontColor = model.getItemTextHoverColor();
		} else {
			fontColor = model.getItemTextNormalColor();
		}

		if (borderColor != null) {
			int borderSize = model.getItemBorderSize();
			int cornersize = model.getItemBorderCornerSize();
			RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, cornersize, cornersize);
			Area area = new Area(r2d);
			OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);

			// The inner fill is the outer shape shrunk by the item border size, so the border
			// colour shows as a ring.
			Area inner = GeomOperator.centerFixShrinkCopy(area, borderSize);
			OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
		}

		g2d.setColor(fontColor);

		// LEFT draws a < from the upper and lower quarter points, inset one space from the bar's
		// right, to the middle point inset one space from its left. The other type draws the
		// mirrored >.
		if (item.getType().equals(NaviItem.NaviType.LEFT)) {
			g2d.drawLine(rect.x + model.getNaviBarWidth() - model.getSpace(), rect.y + rect.height / 4, rect.x + model.getSpace(), rect.y + rect.height / 2);
			g2d.drawLine(rect.x + model.getSpace(), rect.y + rect.height / 2, rect.x + model.getNaviBarWidth() - model.getSpace(), rect.y + rect.height * 3 / 4);
		} else {
			g2d.drawLine(rect.x + model.getSpace(), rect.y + rect.height * 3 / 4, rect.x + model.getNaviBarWidth() - model.getSpace(), rect.y + rect.height / 2);
			g2d.drawLine(rect.x + model.getSpace(), rect.y + rect.height / 4, rect.x + model.getNaviBarWidth() - model.getSpace(), rect.y + rect.height / 2);
		}
	}

	private void drawItems(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		g2d.setFont(model.getBaseFont());
		FontMetrics fmt = g2d.getFontMetrics();

		Rectangle farea = new Rectangle();
		// With arrows, the card area starts after two spaces and one bar, and loses two bars and
		// four spaces of width. For example space 5, bar 20 and width 400 give x 30 and width 340.
		if (model.getNeedNavi()) {
			farea.setBounds(model.getSpace() * 2 + model.getNaviBarWidth(), 0, this.comp.getWidth() - model.getNaviBarWidth() * 2 - model.getSpace() * 4,
					this.comp.getHeight());
		} else {
			farea.setBounds(0, 0, comp.getWidth(), comp.getHeight());
		}
		g2d.clip(farea);
		// Shifting by minus the scroll position keeps item areas in strip coordinates. The
		// translation and clip are undone after the loop.
		g2d.translate(-model.getXscrollpos(), 0);
		for (BigFileAttachItem item : model.getItems()) {
			Rectangle rect = item.getArea();
			int offsetx;

			Color borderColor = null;
			Color bgColor = null;
			Color fontColor = null;
			Color softFontColor = null;

			if (item.getSelected()) {
				borderColor = model.getItemSelectedBorderColor();
				bgColor = model.getItemSelectedBgColor();
				fontColor = model.getItemTextSelectedColor();
				softFontColor = model.getItemTextSoftSelectedColor();
			} else if (item.getPressed()) {
				borderColor = model.getItemPressedBorderColor();
				bgColor = model.getItemPressedBgColor();
				fontColor = model.getItemTextPressedColor();
				softFontColor = model.getItemTextSoftPressedColor();
			} else if (item.getHover()) {
				borderColor = model.getItemHoverBorderColor();
				bgColor = model.getItemHoverBgColor();
				fontColor = model.getItemTextHoverColor();
				softFontColor = model.getItemTextSoftHoverColor();
			} else {
				fontColor = model.getItemTextNormalColor();
				softFontColor = model.getItemTextSoftNormalColor();
			}

			if (borderColor != null) {
				int borderSize = model.getItemBorderSize();
				int cornersize = model.getItemBorderCornerSize();
				// The highlight extends beyond the item area. The outer box is one pixel larger
				// than the inner on every side, leaving a one-pixel ring in the border colour.
				RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x - 2, rect.y - 3, rect.width + 3, rect.height + 5, cornersize, cornersize);
				Area area = new Area(r2d);
				OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);

				r2d = new RoundRectangle2D.Double(rect.x - 1, rect.y - 2, rect.width + 1, rect.height + 3, cornersize, cornersize);
				Area inner = new Area(r2d);
				OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
			}
			g2d.drawImage(model.getItemBgimage(), rect.x, rect.y, comp);

			Double offsety = rect.y + model.getSpace() * 2.0;
			offsetx = rect.x + model.getSpace();
			g2d.drawImage(item.getIcon(), offsetx, offsety.intValue(), comp);

			Double offsety2 = offsety + fmt.getHeight() * 0.75;

			// ======= linked/notlinked ======//
			String sLabel = UIAdapterUtil.getInstance().getGlobalString("Widget_FileAttach_Storage");
			if (!item.getLinked()) {
				sLabel = UIAdapterUtil.getInstance().getGlobalString("Widget_FileAttach_NoStorage");
			}
			// The storage label is right-aligned two spaces inside the card, with its baseline
			// 0.75 font height below the icon top.
			offsetx = rect.x + rect.width - model.getSpace() * 2 - fmt.stringWidth(sLabel);
			g2d.setColor(fontColor);
			OriPainter.drawString(g2d, sLabel, offsetx, offsety2.intValue());

			String sTitle = item.getTitle();
			String sAddition = OFileTool.byteCountToDisplaySize(item.getSize());

			g2d.setColor(fontColor);
			offsety += item.getIcon().getHeight(comp);
			offsety += fmt.getHeight() * 0.85;
			// The title is cut to the card width minus three spaces and drawn two spaces in, with
			// its baseline 0.85 font height below the icon's bottom.
			int lwidth = rect.width - model.getSpace() * 3;

			String sDrawTitle = fetchReadStringInArea(sTitle, lwidth, fmt);

			offsetx = rect.x + model.getSpace() * 2;
			OriPainter.drawString(g2d, sDrawTitle, offsetx, offsety.intValue());

			offsety += fmt.getHeight();
			offsety += model.getSpace();
			g2d.setColor(softFontColor);

			// The size text baseline is measured from the card bottom: up two spaces and one font
			// height, then down 0.85 of it.
			offsety = rect.y + rect.height - model.getSpace() * 2 - fmt.getHeight() + fmt.getHeight() * 0.85;

			OriPainter.drawString(g2d, sAddition, offsetx, offsety.intValue());

			// /////////////// save file and open file //////////////////////
			g2d.setColor(fontColor);
			String save = UIAdapterUtil.getInstance().getGlobalString("Widget_File_Storage");
			String open = UIAdapterUtil.getInstance().getGlobalString("Widget_File_Open");

			// offset is one action's width, save icon plus save text. Both actions are placed back
			// from the right edge by twice that plus five spaces; for example x 0, width 300, icon
			// 16, text 30, space 5 give 300-92-25 = 183.
			int offset = item.getImg_save().getWidth(comp) + fmt.stringWidth(save);

			offsetx = rect.x + rect.width - offset * 2 - model.getSpace() * 2 * 2 - model.getSpace();
			offsety = rect.y + rect.height - model.getSpace() * 2 - fmt.getHeight() + fmt.getHeight() * 0.85;

			// The icon top is chosen so that its bottom sits two spaces above the card bottom.
			Double offsety_icon = rect.y + rect.height - model.getSpace() * 2 - item.getImg_save().getHeight(comp) + 0.0;
			g2d.drawImage(item.getImg_save(), offsetx, offsety_icon.intValue(), comp);
			OriPainter.drawString(g2d, save, offsetx + item.getImg_save().getWidth(comp) + model.getSpace() / 2, offsety.intValue());

			// The hit rectangle's top is the text top (baseline minus 0.65 font height) when the
			// baseline lies below the icon top, otherwise the icon top. Its height is the icon
			// height, in the same translated coordinates as the item areas.
			Rectangle rec = new Rectangle(offsetx, offsety > offsety_icon ? (offsety.intValue() - (int) (fmt.getHeight() * 0.65))
					: offsety_icon.intValue(), item.getImg_save().getWidth(comp) + model.getSpace() / 2 + fmt.stringWidth(save), item.getImg_save().getHeight(comp));
			item.setSaveArea(rec);

			// Advances past the save entry plus two spaces to place the open action.
			offsetx += item.getImg_open().getWidth(comp) + model.getSpace() / 2 + fmt.stringWidth(save) + model.getSpace() * 2;

			g2d.drawImage(item.getImg_open(), offsetx, offsety_icon.intValue(), comp);

			OriPainter.drawString(g2d, open, offsetx + item.getImg_open().getWidth(comp) + model.getSpace() / 2, offsety.intValue());

			rec = new Rectangle(offsetx,
					offsety > offsety_icon ? (offsety.intValue() - (int) (fmt.getHeight() * 0.65)) : offsety_icon.intValue(),
					item.getImg_open().getWidth(comp) + model.getSpace() / 2 + fmt.stringWidth(open), item.getImg_open().getHeight(comp));
			item.setOpenArea(rec);
		}

		g2d.translate(model.getXscrollpos(), 0);
		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	/**
	 * Text that fits, or null, is returned unchanged. Otherwise it sums character widths: on an
	 * exact fit it keeps the characters before i, and on overflow it also drops the one before the
	 * overflowing character. With 10-pixel characters and cutLength 25, overflow comes at i = 2,
	 * giving one character plus the ellipsis, whose width is not counted.
	 */
	private String fetchReadStringInArea(String text, int cutLength, FontMetrics fm) {
		if (text != null && fm.stringWidth(text) > cutLength) {
			int len = 0;
			for (int i = 0; i < text.length(); i++) {
				len += fm.charWidth(text.charAt(i));
				if (len == cutLength) {
					return text.substring(0, i) + "…";
				} else if (len > cutLength) {
					return text.substring(0, Math.max(0, i - 1)) + "…";
				}
			}
		}
		return text;
	}

}
