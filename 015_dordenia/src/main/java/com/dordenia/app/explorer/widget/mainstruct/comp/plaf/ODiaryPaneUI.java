/*
 * Paints a diary header onto the panel: the day of the month in the title font, the weekday, a
 * date formatted with a localized pattern and, when set, a city name. Each string is drawn at
 * fixed pixel coordinates in the model's text colour with anti-aliasing on. The model is read from
 * the pane on every paint.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.plaf;

import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.ODiaryPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class ODiaryPaneUI extends BasicPanelUI {

	/**
	 * Swing UI factory; each component gets its own UI instance tied to that pane.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new ODiaryPaneUI(c);
	}

	private ODiaryPane pane;
	private ODiaryPaneModel model;

	public ODiaryPaneUI(JComponent c) {
		// The component must be an ODiaryPane, otherwise the cast throws ClassCastException.
		pane = (ODiaryPane) c;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, pane);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Re-read on every paint so a model swapped on the pane is picked up without rebuilding
		// the UI.
		model = pane.getModel();
		Date date = model.getCurDate();

		String day = OriDate.formatDate(date, "dd");
		OriPainter.drawString(g2d, day, model.getFontTitle(),
				model.getColorText(), 10, 100);

		String week = pane.getWeekOfDate(date);
		OriPainter.drawString(g2d, week, model.getFontApp(),
				model.getColorText(), 100, 65);

		// The date pattern comes from a localized string resource, so the text and its width vary
		// by locale while the draw position stays fixed.
		String year = OriDate.formatDate(
				date,
				UIAdapterUtil.getInstance().getLocalString(
						"ISEditor_ODiaryPaneUI_DateFormat"));
		OriPainter.drawString(g2d, year, model.getFontBody(),
				model.getColorText(), 100, 95);

		// The city line is skipped only when the city is null; an empty string is still passed to
		// the painter.
		if (model.getCity() != null) {
			OriPainter.drawString(g2d, model.getCity(), model.getFontBody(),
					model.getColorText(), 100, 125);
		}
	}

}
