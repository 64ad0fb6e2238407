/*
 * Paints a switch button: an image at the top-left, a horizontal line to its right, and along that
 * line one circle image with a label for each entry in showPahes, then a final circle labelled
 * with the model's title. paint and paintCircle each compute the same spacing values (space and
 * leftSpace) independently, so a change to one formula has to be mirrored in the other. The labels
 * are fitted by the model's genSuitablePrintStr.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OPercPathSwitchButtonUI extends BasicPanelUI {

	private OPercPathSwitchButton button;

	private OPercPathSwitchButtonModel model;

	public static ComponentUI createUI(JComponent c) {
		return new OPercPathSwitchButtonUI(c);
	}

	/**
	 * The model is read at construction, and paint reads it again if it was null then.
	 */
	public OPercPathSwitchButtonUI(JComponent c) {
		button = (OPercPathSwitchButton) c;
		model = button.getButtonModel();
	}

	public void paint(Graphics g, JComponent c) {
		if (model == null) {
			model = button.getButtonModel();
		}
		int compWidth = button.getWidth();
		int compHeight = button.getHeight();
		int imageWidth = model.getImage().getWidth(null);
		int imageHeight = model.getImage().getHeight(null);

		Graphics2D g2d = (Graphics2D)g;
		Stroke stroke = new BasicStroke(model.getLineWidth());
		g2d.setStroke(stroke);
		g2d.setColor(model.getLineColor());
		// The line sits near the image's vertical middle; e.g. image height 24 and line width 2
		// give 13, and the line is drawn at 10.
		int lineY = (int)((imageHeight - model.getLineWidth()) / 2f) + 2;
		int leftSpace = 0;
		
		int lineLe = button.getWidth() - model.getImage().getWidth(null) - leftSpace;
		int size = model.getShowPahes().size();
		// The length to the right of the image is split into size + 2 slots; e.g. width 240, image
		// 40 and 3 paths give 200 / 5 = 40.
		int space = lineLe/(size+2);
		// leftSpace is half of what remains after the image and 25/6 of a slot; with the numbers
		// above, (240 - 40 - 166) / 2 = 17, so the line ends at x = 223.
		leftSpace = (compWidth - imageWidth - ((25 *space)/6)) /2;
		
		g2d.drawLine(imageWidth, lineY - 3, compWidth - leftSpace, lineY - 3);

		g.drawImage(model.getImage(), 1, 1, imageWidth, imageHeight, null);

		paintCircle(g2d);
	}

	private void paintBackground(Graphics2D g2d) {
		g2d.setColor(Color.WHITE);
		g2d.fillRect(1, 1, button.getWidth(), button.getHeight());
	}

	private void paintCircle(Graphics2D g2d) {
		int leftSpace = 0;
		
		int lineLe = button.getWidth() - model.getImage().getWidth(null) - leftSpace;
		int size = model.getShowPahes().size();
		int space = lineLe/(size+2);
		leftSpace = (button.getWidth() - model.getImage().getWidth(null) - ((25 *space)/6)) /2;
		
		
		
		// The first circle is two thirds of a slot right of the image: 26 + 40 = 66 in the
		// example.
		int x = space*2/3 + model.getImage().getWidth(null);
		int imageHeight = model.getImage().getHeight(null);
		// With the same numbers y = 10, matching the line's y so circles are centred on it.
		int y = (int)((imageHeight - model.getLineWidth()) / 2f) - 1;

		
		String showStr;
		FontMetrics metrics;
		
		Image circleImage = model.getCircleImage();

		int circleImageWidth = circleImage.getWidth(null);
		int circleImageHeight = circleImage.getHeight(null);

		int imageX = 0, imageY = 0;
		int strX = 0, strY = 0;
		
		g2d.setFont(model.getFont());
		for (int i = 0; i < model.getShowPahes().size(); i++) {
			imageX = x - (circleImageWidth / 2);
			imageY = y - (circleImageHeight / 2);
			g2d.drawImage(circleImage, imageX, imageY, null);
			
			showStr = model.getShowPahes().get(i);
			metrics = g2d.getFontMetrics(model.getFont());
			showStr = model.genSuitablePrintStr(showStr,metrics,space);
			int strWidth = metrics.stringWidth(showStr);
			strX = x - strWidth / 2;
			// The label's baseline sits one font height below the circle centre, with the label
			// centred horizontally on the circle.
			strY = y + metrics.getHeight();
			OriPainter.drawString(g2d, showStr, strX, strY);

			// x advances after every circle except the last; with 3 paths it ends at 66 + 80 =
			// 146.
			if (i != (model.getShowPahes().size()-1)) {
				x = x + space;
			}
		}
		// The title circle is half a slot plus leftSpace further right: 146 + 20 + 17 = 183.
		x = x + space / 2 + leftSpace;

		imageX = x - (circleImageWidth / 2);
		imageY = y - (circleImageHeight / 2);
		g2d.drawImage(circleImage, imageX, imageY, null);
		
		showStr = model.getTitle();
		metrics = g2d.getFontMetrics(model.getFont());
		// The title gets a width of 2 * leftSpace - 20, which is zero or negative when leftSpace
		// is 10 or less.
		showStr = model.genSuitablePrintStr(showStr,metrics,2*leftSpace -20);
		int strWidth = metrics.stringWidth(showStr);
		strX = x - strWidth / 2;
		strY = y + metrics.getHeight();
		OriPainter.drawString(g2d, showStr, strX, strY);
		
	}
}
