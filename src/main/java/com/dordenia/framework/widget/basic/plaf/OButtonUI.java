/*
 * Paints a button as a rounded rectangle filled according to its state, with centred text and an
 * optional border drawn over the fill. The shape is rebuilt from the current size on each paint,
 * and stateChanged repaints whenever the model reports a change.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OButton;
import com.dordenia.framework.widget.basic.model.OButtonModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class OButtonUI extends BasicButtonUI implements ChangeListener {

	private OButton button;
	private OButtonModel model;
	private Area fillArea;
	private Area borderArea;

	public static ComponentUI createUI(JComponent c) {
		return new OButtonUI(c);
	}

	public OButtonUI(JComponent component) {
		button = (OButton) component;
		model = button.getModel();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		if (model == null) {
			model = button.getModel();
		}
		String text = button.getText();
		int width = button.getWidth();
		int height = button.getHeight();
		// The border width counts only when the model says the button has a border.
		int borderWidth = model.isBtnHasBorder() ? (model.getBorderWidth()) : 0;

		// borderArea is cleared at the end of every paint, so this block runs each time and the
		// shape follows resizes; fillArea shares the same Area.
		if (borderArea == null) {
			int roundCornerSize = model.getRoundCornerSize();
			// Using width and height minus one keeps the right and bottom edges inside the
			// component.
			RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, roundCornerSize, roundCornerSize);
			this.borderArea = new Area(r2d);
			this.fillArea = this.borderArea;

			r2d = null;
		}

		// Background slots 1 and 2 give the hover gradient, 3 the pressed fill for FUNCTION
		// buttons, and 0 every other case, including disabled.
		if (model.isEnabled() && model.needFillGrandient() && model.isRollover() && !model.isPressed()) {
			Paint[] paint = model.getBackground();
			OriPainter.gradientFillArea(g, fillArea, (Color) paint[1], (Color) paint[2], true);

		} else if (model.isEnabled() && model.getBtnLevel().equals(OButtonModel.ButtonLevel.FUNCTION) && model.isPressed()) {
			Paint[] paint = model.getBackground();
			OriPainter.fillAreaWithSingleColor(g, fillArea, (Color) paint[3]);

		} else {
			Paint[] paint = model.getBackground();
			OriPainter.fillAreaWithSingleColor(g, fillArea, (Color) paint[0]);
		}

		if (text != null) {
			OriPainter.drawStringInAreaCenter(g, fillArea, text, model.getBtnFont(), model.getBtnFontColor());
		}

		// The border is drawn last so it stays visible over the fill.
		if (model.isBtnHasBorder()) {
			OriPainter.drawAreaBorderWithSingleColor(g, borderArea, model.getBorderColor(), borderWidth);
		}
		borderArea = null;
	}

	public void stateChanged(ChangeEvent e) {
		button.repaint();
	}
}
