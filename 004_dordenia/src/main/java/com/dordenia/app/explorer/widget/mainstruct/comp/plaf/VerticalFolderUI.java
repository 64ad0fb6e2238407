/*
 * Paints a collapsible folder header on a panel and repaints it whenever a change event arrives.
 * Each paint reads a fresh model from the component. It draws a full-width line at the top of the
 * header image and then the image itself. When the model asks for a max button, it also draws a
 * hover or press highlight, a max or min icon chosen by the model's max state, and the header
 * text.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.plaf;

import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class VerticalFolderUI extends BasicPanelUI implements ChangeListener {
	/**
	 * Set once in the constructor; a component that is not a VerticalFolder fails the cast there
	 * with a ClassCastException.
	 */
	private VerticalFolder comp;
	/**
	 * Re-read from comp on every update, so a model swapped on the component takes effect at the
	 * next paint.
	 */
	private VerticalFolderModel model;

	/**
	 * Returns a new delegate for each component, so the comp field is never shared between
	 * components.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new VerticalFolderUI(c);
	}

	public VerticalFolderUI(JComponent c) {
		comp = (VerticalFolder) c;

	}

	public void update(Graphics g, JComponent c) {
		// Runs the standard panel update first, which fills the background when the component is
		// opaque; everything below paints on top of it.
		super.update(g, c);
		if (comp == null)
			return;
		model = comp.getModel();
		Graphics2D g2d = null;
		Rectangle bounds = null;
		bounds = c.getBounds();
		if (bounds == null || bounds.width < 0)
			return;
		g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(model.getColorLine());
		g2d.drawLine(0, model.getRectImage().y, bounds.width, model
				.getRectImage().y);

		model.getMaxButtonH();
		model.getMaxButtonH();

		// The inner fill and inner border share one shape grown 2 px on each side of the button
		// rectangle, and the outer border is grown 3 px; for a button at (10,5,16,16) that gives
		// (8,3,20,20) and (7,2,22,22).
		RoundRectangle2D r2dIn = new RoundRectangle2D.Double(
				model.getRectImageMaxButton().x - 2, model
						.getRectImageMaxButton().y - 2,
				model.getRectImageMaxButton().width + 4, model
						.getRectImageMaxButton().height + 4, model
						.getRoundCornerSize(), model.getRoundCornerSize());
		RoundRectangle2D r2dInBorder = new RoundRectangle2D.Double(
				model.getRectImageMaxButton().x - 2, model
						.getRectImageMaxButton().y - 2,
				model.getRectImageMaxButton().width + 4, model
						.getRectImageMaxButton().height + 4, model
						.getRoundCornerSize(), model.getRoundCornerSize());
		RoundRectangle2D r2dOutBorder = new RoundRectangle2D.Double(
				model.getRectImageMaxButton().x - 3, model
						.getRectImageMaxButton().y - 3,
				model.getRectImageMaxButton().width + 6, model
						.getRectImageMaxButton().height + 6, model
						.getRoundCornerSize(), model.getRoundCornerSize());

		Area areain = new Area(r2dIn);
		Area areainBorder = new Area(r2dInBorder);
		Area areaOutBorder = new Area(r2dOutBorder);
		// Hover draws the fill and both borders, while press below draws the fill and only the
		// outer border.
		if (model.getMouseOperTypeMaxButton() == VerticalFolderModel.MouseOperType.HOVER) {
			g.setColor(model.getBackgroundInnerColor());

			g.fillRoundRect(areain.getBounds().x, areain.getBounds().y,
					areain.getBounds().width, areain.getBounds().height, model
							.getRoundCornerSize(), model.getRoundCornerSize());

			OriPainter.drawAreaBorderWithSingleColor(g,
					areainBorder, model.getInBorderColor(), 1.0F);
			OriPainter.drawAreaBorderWithSingleColor(g,
					areaOutBorder, model.getBackgroundOutColor(), 1.0F);

		}

		if (model.getMouseOperTypeMaxButton() == VerticalFolderModel.MouseOperType.PRESS) {
			g.setColor(model.getBackgroundInnerColor());

			g.fillRoundRect(areain.getBounds().x, areain.getBounds().y,
					areain.getBounds().width, areain.getBounds().height, model
							.getRoundCornerSize(), model.getRoundCornerSize());
			OriPainter.drawAreaBorderWithSingleColor(g,
					areaOutBorder, model.getBackgroundOutColor(), 1.0F);

		}

		r2dIn = null;

		g2d.drawImage(model.getImage(), model.getRectImage().x, model
				.getRectImage().y, null);
		if (model.isNeedMaxButton()) {
			if (!model.isMax()) {
				// Both icons are shifted right by half the spacing, so with space 4 an icon sits 2
				// px right of the button rectangle's x.
				g2d.drawImage(model.getImageMax(), model
						.getRectImageMaxButton().x
						+ model.getSpace() / 2, model.getRectImageMaxButton().y, null);
			} else {
				g2d.drawImage(model.getImageMin(), model
						.getRectImageMaxButton().x
						+ model.getSpace() / 2, model.getRectImageMaxButton().y, null);

			}

			// The text is drawn only inside the max-button branch, so a header without that button
			// shows no text.
			g2d.setFont(model.getFont());
			g2d.setColor(model.getTextColor());

			// The x is button x plus button height plus one and a half spaces, e.g. 10+16+4+2=32;
			// the y centres the font height in the bounds and adds the ascent plus 2 px to get the
			// baseline.
			g2d.drawString(
					model.getText(),
					model.getRectImageMaxButton().x
							+ model.getRectImageMaxButton().height
							+ model.getSpace()+model.getSpace()/2,
					(bounds.height - g2d.getFontMetrics().getHeight()) / 2
							+ g2d.getFontMetrics().getAscent()+2);
		}
	}

	/**
	 * Any change event just repaints the component, which runs update again with the current model
	 * state.
	 */
	public void stateChanged(ChangeEvent e) {
		comp.repaint();

	}

}
