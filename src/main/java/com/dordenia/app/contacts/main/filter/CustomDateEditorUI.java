/*
 * Paints a date editor as a pill-shaped field whose fill or outline follows mouse hover, with the
 * formatted date or a tip centered inside. update saves three rendering hints, turns on
 * anti-aliasing, paints, then restores the hints, leaving the caller's Graphics settings as they
 * were. The text area is rebuilt from the model on every paint and discarded at the end. The
 * displayed text follows the model's style, format strings and lunar setting.
 */
package com.dordenia.app.contacts.main.filter;

import com.dordenia.framework.common.date.DateTimeTools;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.datetime.ODatetimeEditorModel;
import com.dordenia.framework.widget.basic.datetime.ODatetimeEditorUI;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class CustomDateEditorUI extends ODatetimeEditorUI {

	public static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Static factory following the Swing convention by which a UI delegate is created per
	 * component.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new CustomDateEditorUI(c);
	}

	public CustomDateEditorUI(JComponent com) {
		super(com);
	}

	@Override
	public void update(Graphics g, JComponent c) {
		Graphics2D gtd = (Graphics2D) g;
		// A zero or negative size has nothing to paint; it returns before any hint changes, so
		// nothing needs restoring.
		if (comp.getWidth() <= 0 || comp.getHeight() <= 0) {
			return;
		}

		Object hint = gtd.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object hintTxtAntiAlia = gtd.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		Object hintTxtLCDCont = gtd.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);

		gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 160);

		// The model is re-read on every paint, and textFieldArea is set to null at the end of
		// update, so this branch runs each time and the shape follows the model's current simpArea
		// and corner radius.
		model = comp.getModel();
		if (textFieldArea == null) {
			RoundRectangle2D rect = new RoundRectangle2D.Double(model.getSimpArea().x, model.getSimpArea().y, model.getSimpArea().width, model.getSimpArea().height,
					model.getCornerradius(), model.getCornerradius());
			textFieldArea = new Area(rect);
			rect = null;
		}
		if (!comp.isEnabled()) {
			drawEditorShape(gtd, textFieldArea, model.getDisableColor(), model.getDisableColor());
		} else {
			drawEditorShape(gtd, textFieldArea, model.getBackgroundColor(), model.getBorderColor());
		}

		if (comp instanceof CustomDateEditor) {
			CustomDateEditor customComp = (CustomDateEditor) comp;
			Color tempColor = null;

			OriPainter.drawStringInAreaCenter(gtd, textFieldArea, processShowText(genShowText(model)), model.getTextFont(), tempColor != null ? tempColor : model.getTxtColor());

			// The tip is drawn only when the model date is null and a non-empty tip is set,
			// centered in the same area as the date text.
			if (comp.dateIsEmpty(model.getDate()) || !model.getIsDelete() || !model.getIsEdit()) {
				if (model.getTip() != null && !model.getTip().isEmpty() && model.getDate() == null) {
					OriPainter.drawStringInAreaCenter(g, textFieldArea, model.getTip(), model.getTipFont(), tempColor != null ? tempColor : model.getTipColor());
				}
			}

		}

		gtd.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
		gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

		textFieldArea = null;

	}

	private void drawEditorShape(Graphics g, Area area, Color bgColor, Color borderColor) {
		if (comp instanceof CustomDateEditor) {
			Color tempBgColor = null;
			Color tempBorderColor = null;
			CustomDateEditor customComp = (CustomDateEditor) comp;
			// When hovered, the field is filled with the normal colour and has no border;
			// otherwise it gets only a one-pixel outline in the deep colour. The shape sits at 0,0
			// and uses the area's height as its arc size, so a field 24 px high gets semicircular
			// ends.
			if (customComp.isHover()) {
				tempBgColor = adapter.getLocalColor("CONTACTS_MAIN_NORMAL");
				tempBorderColor = null;
			} else {
				tempBgColor = null;
				tempBorderColor = adapter.getLocalColor("CONTACTS_MAIN_DEEP");
			}
			Graphics2D g2d = (Graphics2D) g;

			Shape shape = new RoundRectangle2D.Double(0, 0, area.getBounds().width, area.getBounds().height, area.getBounds().height, area.getBounds().height);
			if (tempBgColor != null) {
				OriPainter.fillAreaWithSingleColor(g, shape, tempBgColor);
			}
			if (tempBorderColor != null) {
				OriPainter.drawAreaBorderWithSingleColor(g, new Area(shape), tempBorderColor, 1);
			}
		}
	}

	private String genShowText(ODatetimeEditorModel model) {
		// An empty date or date type 2 shows no text. Date type 1 or DATE style uses the
		// year-month-day format, TIME style the hour-minute format, and any other style both. In
		// lunar mode the lunar string is used, with the time appended only for DATETIME style.
		if (comp.dateIsEmpty(model.getDate())) {
			return "";
		} else {
			Integer dateType = comp.getDateType();
			if (dateType != null && dateType == 2) {
				return "";
			}

			String sFormat = null;
			String title = "";
			Date date = null;

			if (model.getDate() != null) {
				date = model.getDate();
			}

			if (!model.isShowLunar()) {
				if ((dateType != null && dateType == 1) || model.getStyle().equals(ODatetimePickerModel.DateTimePickerStyle.DATE)) {
					sFormat = model.getFormatYMD();
				} else if (model.getStyle().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
					sFormat = model.getFormatHM();
				} else {
					sFormat = model.getFormatYMDHM();
				}
				SimpleDateFormat fm = new SimpleDateFormat(sFormat);
				title = fm.format(date);
			} else {
				title = DateTimeTools.getInstance().getFormatLunarString(date);
				if (model.getStyle().equals(ODatetimePickerModel.DateTimePickerStyle.DATETIME)) {
					sFormat = model.getFormatHM();
					SimpleDateFormat fm = new SimpleDateFormat(sFormat);
					title += (" " + fm.format(date));
				}
			}
			return title;
		}
	}

	private void drawClearButton(Graphics2D g2d, Rectangle rect) {
		if (model.getClrButtonArea().isEmpty()) {
			return;
		}
		if (clrpath == null) {
			// Draws an X as two diagonals of a square of side clrButtonSize at rect's corner,
			// inset 2 px; size 12 at (0,0) gives lines (2,2)-(10,10) and (10,2)-(2,10).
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
		// Colour slots are index 2 for pressed, 1 for hover and 0 for default; pressed wins over
		// hover.
		if (model.isPressClrButton()) {
			g2d.setPaint(model.getColor()[2]);// 按下
		} else if (model.isHoverOnClrButton()) {
			g2d.setPaint(model.getColor()[1]);// 进入
		} else {
			g2d.setPaint(model.getColor()[0]);// 默认
		}
		if (stroke == null) {
			stroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		g2d.setStroke(stroke);
		g2d.draw(clrpath);

		// Path and stroke are dropped after each draw, so the next call rebuilds them from the
		// current rect and border size.
		clrpath = null;
		stroke = null;
	}

	private void drawIcon(Graphics2D g2d) {
		if (model.getIconArea().isEmpty()) {
			return;
		}
		Rectangle iconArea = model.getIconArea();
		// The image is drawn at its natural size from the icon area's top-left corner; the area's
		// width and height are not used for scaling.
		g2d.drawImage(model.getImage(), iconArea.x, iconArea.y, null);
	}

}
