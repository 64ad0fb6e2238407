/*
 * Paints the look of the date-time editor on each repaint: a rounded box in either the enabled or
 * the disabled colours, the formatted date text, then either a clear "X" button or a tip text, and
 * finally an icon. Each `update` call reads the component's model afresh and saves the rendering
 * hints before switching on antialiasing, restoring them at the end. The shape area, the
 * clear-button path and its stroke are built during a paint and set back to null afterwards, so
 * every paint rebuilds them from the current model. A `stateChanged` event only triggers a
 * repaint.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.common.date.DateTimeTools;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class ODatetimeEditorUI extends BasicPanelUI implements ChangeListener {
	private ODatetimeEditor comp;
	private ODatetimeEditorModel model;
	/**
	 * Holds the rounded outline while the box is drawn and is then replaced by the text rectangle.
	 * It is null between paints.
	 */
	private Area textFieldArea;
	/**
	 * Built and dropped inside each `drawClearButton` call, as is `stroke`, so size or border
	 * changes in the model show on the next paint.
	 */
	GeneralPath clrpath;
	BasicStroke stroke;

	public static ComponentUI createUI(JComponent c) {
		return new ODatetimeEditorUI(c);
	}

	public ODatetimeEditorUI(JComponent component) {
		this.comp = (ODatetimeEditor) component;
		this.textFieldArea = null;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		Graphics2D gtd = (Graphics2D) g;
		// A zero-sized component paints nothing, and the hints are left untouched.
		if (comp.getWidth() <= 0 || comp.getHeight() <= 0) {
			return;
		}
		// The caller's hints are saved so the same `Graphics` is handed back unchanged once
		// painting ends.
		Object hint = gtd.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object hintTxtAntiAlia = gtd
				.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		Object hintTxtLCDCont = gtd
				.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);

		gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 160);

		model = comp.getModel();

		if (textFieldArea == null) {
			RoundRectangle2D rect = new RoundRectangle2D.Double(model
					.getSimpArea().x, model.getSimpArea().y, model
					.getSimpArea().width, model.getSimpArea().height, model
					.getCornerradius(), model.getCornerradius());
			textFieldArea = new Area(rect);
			rect = null;
		}

		if (!comp.isEnabled()) {
			this.drawEditorShape(gtd, textFieldArea, model.getDisableColor(),
					model.getDisableColor());
		} else {
			this.drawEditorShape(gtd, textFieldArea,
					model.getBackgroundColor(), model.getBorderColor());
		}

		// The text rectangle starts `leftPart` pixels to the right but keeps the full width. For
		// example, with x=0, width=100 and leftPart=20 it spans x 20 to 120.
		Rectangle lsrect = new Rectangle(model.getSimpArea().x
				+ model.getLeftPart(), model.getSimpArea().y, model
				.getSimpArea().width, model.getSimpArea().height);
		textFieldArea = new Area(lsrect);
		lsrect = null;

		// `processShowText` gets the already formatted string. An empty string comes back when no
		// date is set or the date type is 2.
		OriPainter.drawString(gtd, model.getTextFont(), textFieldArea,
				processShowText(genShowText(model)), model.getTxtColor());

		// The clear button needs a date, deletion enabled and editing enabled. Otherwise the tip
		// is drawn, but only when no date is set and the tip is non-empty.
		if (!comp.dateIsEmpty(model.getDate()) && model.getIsDelete()
				&& model.getIsEdit()) {
			drawClearButton(gtd, model.getClrButtonArea());
		} else if (comp.dateIsEmpty(model.getDate()) && model.getTip() != null
				&& !model.getTip().isEmpty()) {
			OriPainter.drawString(g, model.getTipFont(), textFieldArea,
					model.getTip(), model.getTipColor());
		}

		drawIcon(gtd);

		gtd.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
		gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
		this.textFieldArea = null;
	}

	/***
	 * Override this method such as you can process showtext in your own way
	 * 
	 * @param text
	 * @return Your processed text
	 */
	protected String processShowText(String text) {
		return text;
	}

	private void drawEditorShape(Graphics g, Area area, Color bgColor,
			Color borderColor) {
		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor,
				model.getBorderSize());
	}

	/**
	 * The pattern is chosen in this order. Date type 1 or the DATE style uses the year-month-day
	 * format, the TIME style uses hour-minute, and any other case uses the full format. In lunar
	 * mode, the hour-minute part is appended only for the DATETIME style.
	 */
	private String genShowText(ODatetimeEditorModel model) {
		if (comp.dateIsEmpty(model.getDate())) {
			return "";
		}
		Integer dateType = comp.getDateType();
		// date type 2: time part only, nothing shown
		if (dateType != null
				&& dateType.intValue() == 2) {
			return "";
		}

		String sFormat = null;
		String title = "";
		Date date = null;
		if (model.getDate() != null) {
			date = model.getDate();
		}

		if (model.isShowLunar() == false) {
			// date type 1: date part only
			if ((dateType != null && dateType.intValue() == 1)
					|| model.getStyle().equals(
							ODatetimePickerModel.DateTimePickerStyle.DATE)) {
				sFormat = model.getFormatYMD();
			} else if (model.getStyle().equals(
					ODatetimePickerModel.DateTimePickerStyle.TIME)) {
				sFormat = model.getFormatHM();
			} else {
				sFormat = model.getFormatYMDHM();
			}

			SimpleDateFormat fm = new SimpleDateFormat(sFormat);
			title = fm.format(date);
		} else {
			title = DateTimeTools.getInstance().getFormatLunarString(date);
			if (model.getStyle().equals(
					ODatetimePickerModel.DateTimePickerStyle.DATETIME)) {
				sFormat = model.getFormatHM();
				SimpleDateFormat fm = new SimpleDateFormat(sFormat);
				title = title + " " + fm.format(date);
			}
		}

		return title;
	}

	private void drawClearButton(Graphics2D g2d, Rectangle rect) {
		// The emptiness check is on the model's button area, which is the same rectangle the
		// caller passes in.
		if(model.getClrButtonArea().isEmpty()) return;
		// Draws an X inset by 2 pixels inside a square of side `getClrButtonSize()`. For example,
		// a corner at (10,5) with size 12 gives lines (12,7)-(20,15) and (20,7)-(12,15).
		if (clrpath == null) {
			int offset = 2;
			int radius = model.getClrButtonSize();
			int x = rect.x;
			int y = rect.y;
			clrpath = new GeneralPath();
			clrpath.moveTo(x + offset, y + offset);
			clrpath.lineTo(x + radius - offset, y + radius - offset);
			clrpath.moveTo(x + radius - offset, y + offset);
			clrpath.lineTo(x + offset, y + radius - offset);
		}

		// The colour array is indexed 2 for pressed, 1 for hover and 0 otherwise, so the array
		// needs at least three entries.
		if (model.isPressClrButton()) {
			g2d.setPaint(model.getColor()[2]);
		} else if (model.isHoverOnClrButton()) {
			g2d.setPaint(model.getColor()[1]);
		} else {
			g2d.setPaint(model.getColor()[0]);
		}

		if (stroke == null) {
			stroke = new BasicStroke(model.getClrButtonBorderSize(),
					BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		g2d.setStroke(stroke);
		g2d.draw(clrpath);
		clrpath = null;
		stroke = null;
	}

	private void drawIcon(Graphics2D g2d) {
		if(model.getIconArea().isEmpty()) return ;
		Rectangle iconArea = model.getIconArea();
		// The image is drawn at its natural size at the top-left corner of the icon area, and no
		// image observer is passed.
		g2d.drawImage(model.getImage(), iconArea.x, iconArea.y, null);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}
}
