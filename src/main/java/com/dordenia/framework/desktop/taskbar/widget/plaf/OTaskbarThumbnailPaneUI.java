/*
 * Paints the taskbar's thumbnail pane as a grid of cells, one per entry in the model's map from
 * task entity to rectangle. Each cell is filled according to the entity's selected and rollover
 * flags, then gets the entity's frame icon at the top-left margins and its frame name centred in
 * the strip below the icon. Rolled-over cells also get a close icon whose image follows the pane's
 * icon hover and press flags and whose position the pane computes from the cell. The model is
 * taken from the pane on the first paint and reused afterwards.
 */
package com.dordenia.framework.desktop.taskbar.widget.plaf;

import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarThumbnailModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarThumbnailPane;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 任务栏的缩微窗口的视图
 *
 */
public class OTaskbarThumbnailPaneUI extends BasicPanelUI {

	/**
	 * The pane this delegate was created for; paint and paintX read its model, close-icon flags
	 * and close-icon rectangle.
	 */
	private OTaskbarThumbnailPane comp = null;

	/**
	 * Cached model, set lazily on the first paint.
	 */
	private OTaskbarThumbnailModel model = null;

	public OTaskbarThumbnailPaneUI(JComponent c) {

		super();

		comp = (OTaskbarThumbnailPane) c;
	}

	public static ComponentUI createUI(JComponent c) {

		return new OTaskbarThumbnailPaneUI(c);
	}

	public void paint(Graphics g, JComponent c) {

		// Once cached the model is never re-read, so a model later replaced on the pane is not
		// seen by this delegate.
		if (model == null) {
			model = comp.getModel();
		}

		Map<OTaskbarModel, Rectangle> map = model.getEntityAreas();

		// Cells are drawn in the map's iteration order, which decides which cell is painted on top
		// if rectangles overlap.
		Iterator<OTaskbarModel> iter = map.keySet().iterator();

		while (iter.hasNext()) {
			OTaskbarModel entity = iter.next();

			drawEntity(g, map.get(entity), entity);
		}

	}

	/**
	 * 绘制一个实体
	 *
	 * @param g
	 * @param rect
	 * @param entity
	 */
	private void drawEntity(Graphics g, Rectangle rect, OTaskbarModel entity) {

		Area area = new Area(rect);
		// Three cases: selected but not rolled over gets the highlight fill and border; rolled
		// over, selected or not, gets the same plus a close icon; anything else gets only the
		// plain background colour, with no border.
		if (entity.isSelected() && !entity.isRollover()) {
			// 首先更改背景色值
			OriPainter.fillAreaWithSingleColor(g, area, model.getChangeColor());

			OriPainter.drawAreaBorderWithSingleColor(g, area,
					model.getBorderColor(), 1.2f);
		} else if (entity.isRollover()) {
			// 首先更改背景色值
			OriPainter.fillAreaWithSingleColor(g, area, model.getChangeColor());

			OriPainter.drawAreaBorderWithSingleColor(g, area,
					model.getBorderColor(), 1.2f);

			// The close icon is drawn after the highlight fill so the fill does not cover it.
			paintX(g, rect);
		} else {
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackColor());
		}

		// 绘制每个子程序的缩微窗口的图标
		drawImage(g, rect, entity.getFrameIcon());

		// 接着绘制子程序窗口的名字
		drawFrameName(g, entity, rect, model.getTextFont(), model.getColor());
	}

	/**
	 * 绘制缩微窗口的图像
	 *
	 * @param g
	 * @param rect
	 */
	private void drawImage(Graphics g, Rectangle rect, Image icon) {

		// Works on a copy so the rectangle stored in the model's map is not shifted.
		Rectangle rectImage = new Rectangle(rect);
		// 获得横纵的单位值
		int marginX = model.getMarginX();
		int marginY = model.getMarginY();

		rectImage.x += marginX;
		rectImage.y += marginY;
		// The image box has the model's fixed size rather than the cell's, e.g. a cell at (100,0)
		// with margins 4 and 4 puts the image at (104,4).
		rectImage.width = model.getImageRectangleWidth();
		rectImage.height = model.getImageRectangleHeight();

		Area area = new Area(rectImage);
		// The frame icon must be a BufferedImage for this cast.
		OriPainter.drawFitImageEx(g, (BufferedImage) icon, area);
	}

	/**
	 * 绘制名字
	 *
	 * @param g
	 * @param entity
	 * @param rect
	 * @param textFont
	 * @param color
	 */
	private void drawFrameName(Graphics g, OTaskbarModel entity,
			Rectangle rect, Font textFont, Color color) {

		Rectangle rectString = new Rectangle(rect);

		int height = model.getImageRectangleHeight();

		// The name strip starts below the image box, e.g. a 120-high cell with image height 80 and
		// marginY 5 gives a strip starting 85 below the cell top and 35 high.
		rectString.y += height + model.getMarginY();
		rectString.height -= (height + model.getMarginY());

		Area areaString = new Area(rectString);

		// The font is set before getFontMetrics so the measurements used for shortening match the
		// font the name is drawn in.
		g.setFont(textFont);

		FontMetrics fm = g.getFontMetrics();

		if (entity.getFrameName() != null) {

			// The name is shortened to fit the strip width minus four X margins, e.g. 150 wide
			// with marginX 5 leaves 130 pixels.
			String frameName = OPaintTool.fetchReadStringInArea(entity
					.getFrameName(), rectString.width - model.getMarginX() * 4, fm);

			OriPainter.drawStringInAreaCenter(g, areaString, frameName,
					textFont, color);
		}
	}

	/**
	 * 绘制关闭按钮
	 *
	 * @param g
	 */
	public void paintX(Graphics g, Rectangle rect) {

		BufferedImage image = null;

		// Hover on the close icon takes priority over press; with neither flag set the default
		// image is used.
		if (comp.isIconOver()) {
			image = (BufferedImage) model.getClose_in();
		} else if (comp.isIconPress()) {
			image = (BufferedImage) model.getClose_press();
		} else {
			image = (BufferedImage) model.getClose_default();
		}

		// The pane, not this delegate, decides where the close icon sits inside the cell.
		Rectangle rectIcon = comp.getCloseIconRectangle(rect);

		Area area = new Area(rectIcon);

		OriPainter.drawFitImage(g, image, area);
	}
}
