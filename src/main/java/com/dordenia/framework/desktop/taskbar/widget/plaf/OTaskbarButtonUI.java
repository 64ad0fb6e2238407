/*
 * Paints a taskbar button as a Swing look-and-feel delegate, drawing its hover and press state,
 * its icon and its text. Each paint call reads the button's model, builds rounded rectangles from
 * the component size and the model's corner size, and draws a 1-pixel outlined, filled background
 * when the model reports hover or press. It then centres the model's icon and draws the model's
 * text centred in black over it. The delegate keeps the button it was created for, so it paints
 * that button regardless of which component is passed to paint.
 */
package com.dordenia.framework.desktop.taskbar.widget.plaf;

import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarButtonModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTaskbarButtonUI extends BasicPanelUI {

	private OTaskbarButton desktopTaskBtn;

	private OTaskbarButtonModel model;

	public static ComponentUI createUI(JComponent c) {
		return new OTaskbarButtonUI(c);
	}

	public OTaskbarButtonUI(JComponent c) {

		// The cast means createUI and this constructor accept only an OTaskbarButton; any other
		// component fails here with ClassCastException.
		this.desktopTaskBtn = (OTaskbarButton) c;
	}

	@Override
	public void paint(Graphics g, JComponent c) {

		super.paint(g, c);
		// The model is fetched again on every paint, so a model replaced on the button is picked
		// up at the next repaint.
		model = desktopTaskBtn.getModel();

		// 绘制模型
		RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0,
				c.getWidth(), c.getHeight(), model.getRoundCornerSize(),
				model.getRoundCornerSize());
		// The area's bounds equal the component's, e.g. a 40x30 button gives (0,0,40,30); the
		// outer border shrinks to (0,0,39,29) so its right and bottom strokes stay inside the
		// component, and the inner one is (1,1,38,28).
		Area fillArea = new Area(r2d);
		// 绘制外边框
		RoundRectangle2D r2dOutBorder = new RoundRectangle2D.Double(fillArea
				.getBounds().x, fillArea.getBounds().y,
				fillArea.getBounds().width - 1,
				fillArea.getBounds().height - 1,
				model.getRoundCornerSize(), model.getRoundCornerSize());
		// 绘制内边框
		RoundRectangle2D r2dInBorder = new RoundRectangle2D.Double(fillArea
				.getBounds().x + 1, fillArea.getBounds().y + 1, fillArea
				.getBounds().width - 2, fillArea.getBounds().height - 2,
				model.getRoundCornerSize(), model.getRoundCornerSize());

		// Antialiasing is set on the shared Graphics, so it also applies to the icon and text
		// drawn later in this call.
		Graphics2D gtd = (Graphics2D) g;
		gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// 指示鼠标滑过?
		if (model.isHover()) {
			// 绘制外边框
			gtd.setColor(model.getBackgroundOutColor());
			// The outline is drawn first and the inner rectangle is then filled one pixel inside
			// it, leaving a 1-pixel ring in the outer colour.
			gtd.drawRoundRect(r2dOutBorder.getBounds().x, r2dOutBorder
					.getBounds().y, r2dOutBorder.getBounds().width,
					r2dOutBorder.getBounds().height,
					model.getRoundCornerSize(),
					model.getRoundCornerSize());
			// 绘制内边框
			gtd.setColor(model.getBackgroundInnerColor());
			gtd.fillRoundRect(r2dInBorder.getBounds().x, r2dInBorder
					.getBounds().y, r2dInBorder.getBounds().width,
					r2dInBorder.getBounds().height,
					model.getRoundCornerSize(),
					model.getRoundCornerSize());
		}
		// 指示鼠标按下?
		if (model.isPress()) {
			// 绘制外边框
			gtd.setColor(model.getBackgroundOutColor());
			// Pressed draws the same shapes in the same model colours as hover, so when both flags
			// are set the background is simply painted twice.
			gtd.drawRoundRect(r2dOutBorder.getBounds().x, r2dOutBorder
					.getBounds().y, r2dOutBorder.getBounds().width,
					r2dOutBorder.getBounds().height,
					model.getRoundCornerSize(),
					model.getRoundCornerSize());
			// 绘制内边框
			gtd.setColor(model.getBackgroundInnerColor());
			gtd.fillRoundRect(r2dInBorder.getBounds().x, r2dInBorder
					.getBounds().y, r2dInBorder.getBounds().width,
					r2dInBorder.getBounds().height,
					model.getRoundCornerSize(),
					model.getRoundCornerSize());
		}

		// 绘制图标
		if (model.getIcon() != null) {
			Rectangle imgRect = new Rectangle();
			// The model's icon must be a BufferedImage, otherwise this cast throws.
			BufferedImage image = (BufferedImage) model.getIcon();
			// Centres the image, e.g. a 16x16 image on a 40x30 button lands at (12,7) with its own
			// size.
			imgRect.setBounds((desktopTaskBtn.getWidth() - image.getWidth()) / 2,
					(desktopTaskBtn.getHeight() - image.getHeight()) / 2, image.getWidth(),
					image.getHeight());
			Area imgArea = new Area(imgRect);
			OriPainter.drawFitImageEx(gtd, image, imgArea);
		}
		// 绘制文本
		if (model.getText() != null && model.getText().length() > 0) {
			// Text is centred in the whole rounded area rather than beside the icon, and is drawn
			// after it, so it lies over the icon.
			Area imgArea = new Area(r2d);
			String str = model.getText();
			OriPainter.drawStringInAreaCenter(gtd, imgArea, str,
					model.getTxtFont(), Color.black);

		}
	}
}
