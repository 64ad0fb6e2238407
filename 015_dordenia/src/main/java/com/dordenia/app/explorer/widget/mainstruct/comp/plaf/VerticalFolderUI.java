/*
 * Paints the fold toggle: a horizontal rule across the component's full width at the arrow's y
 * position, then the arrow image at the position stored in the model. Position, colour and image
 * are all read from the VerticalFolderModel on each paint. As a ChangeListener it repaints the
 * component whenever a model it is registered on fires a state change.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.plaf;

import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class VerticalFolderUI extends BasicPanelUI implements ChangeListener {
	public static ComponentUI createUI(JComponent c) {
		return new VerticalFolderUI(c);
	}

	private VerticalFolder comp;
	private VerticalFolderModel model;

	public VerticalFolderUI(JComponent c) {
		// The component must be a VerticalFolder or the cast throws.
		this.comp = (VerticalFolder) c;
	}

	public void update(Graphics g, JComponent c) {
		super.update(g, c);

		if (this.comp == null) {
			return;
		}

		// Fetched on each paint so the current model is always the one drawn.
		this.model = this.comp.getModel();

		Rectangle bounds = c.getBounds();
		// Only a negative width stops painting; a zero width still draws a zero-length line and
		// the image.
		if (bounds == null || bounds.width < 0) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// 画直线
		g2d.setColor(this.model.getColorLine());
		// The line runs at rectImage.y and the image's top-left corner is placed at (rectImage.x,
		// rectImage.y), so the line passes along the image's top edge.
		g2d.drawLine(0, this.model.getRectImage().y, bounds.width,
				this.model.getRectImage().y);
		g2d.drawImage(this.model.getImage(), this.model.getRectImage().x,
				this.model.getRectImage().y, null);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// repaint only schedules a paint, so several model changes in a row are painted by later
		// update calls.
		this.comp.repaint();
	}

}
