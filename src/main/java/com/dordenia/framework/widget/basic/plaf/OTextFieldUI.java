/*
 * Paints a rounded text field from its OTextFieldModel. update draws a filled, outlined rounded
 * rectangle whose size depends on focus, shows the tip text while the field is empty, and draws an
 * X-shaped clear button when there is text and the model allows editing. Last, it lets the basic
 * text field UI paint. The clear button's rectangle, colours, and hover and press state all come
 * from the model. stateChanged repaints, so model changes show on the next paint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class OTextFieldUI extends BasicTextFieldUI implements ChangeListener
{

	/** 文本框API */
	private OTextField comp;
	private OTextFieldModel model;

	/** 画笔轮廓对象 */
	Area area;

	/** 待绘制内容区域对象 */
	Area contentArea;

	/** 画笔路径对象 */
	GeneralPath clrpath;

	/** 画笔样式 */
	BasicStroke stroke;

	public static ComponentUI createUI(JComponent c)
	{
		return new OTextFieldUI(c);
	}

	public OTextFieldUI(JComponent component)
	{
		this.comp = (OTextField) component;
		// If the model is not available yet, update fetches it lazily on the first paint.
		this.model = comp.getModel();
		this.area = new Area();
		this.contentArea = null;
		this.clrpath = null;
		this.stroke = null;
	}

	@Override
	public void update(Graphics g, JComponent c)
	{
		int width = comp.getWidth();
		int height = comp.getHeight();

		if (model == null)
		{

			model = comp.getModel();
		}
		// Focus draws the outline one pixel in and two pixels smaller. A 100 × 30 field gets a 97
		// × 27 box at (1, 1) when focused, and 99 × 29 at (0, 0) otherwise.
		if (model.isIsFocus())
		{
			RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width - 3, height - 3, model.getRoundCornerSize(), model.getRoundCornerSize());
			area = new Area(r2d);
			r2d = null;

			if (area != null)
			{
				OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
				OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), model.getBorderSize());
			}

		}
		else
		{
			RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());
			area = new Area(r2d);
			r2d = null;

			if (area != null)
			{
				OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
				OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), model.getBorderSize());
			}

		}

		String tip = model.getTip();
		String val = comp.getText();

		if (contentArea == null)
		{
			Insets bound = comp.getInsets();
			// The tip area is the inner size minus 4 px, centred vertically. With height 30 and
			// top and bottom insets of 5, h is 16 and y is 7. It is rebuilt on every paint.
			int w = comp.getWidth() - bound.left - bound.right - 4;
			int h = comp.getHeight() - bound.top - bound.bottom - 4;
			int x = bound.left;
			int y = (comp.getHeight() - h) / 2;

			contentArea = new Area(new Rectangle(x, y, w, h));

		}

		// 绘制提示文本
		if (tip != null && !tip.isEmpty() && (val == null || val.isEmpty()))
		{
			OriPainter.drawString(g, model.getTipFont(), contentArea, tip, model.getTipColor());
		}
		contentArea = null;

		// The clear button appears only when there is text and model.isCanEdited() is true.
		if (val != null && !val.isEmpty() && model.isCanEdited())
		{
			drawClearButton(g);
		}

		// The inherited update runs after the custom background, tip and clear button have been
		// painted.
		super.update(g, c);
	}

	private void drawClearButton(Graphics g)
	{
		// An empty clear-button rectangle means no button is drawn.
		if (model.getClrButtonArea().isEmpty())
			return;

		if (clrpath == null)
		{
			Rectangle rect = model.getClrButtonArea();
			int offset = 2;
			int radius = model.getClrButtonSize();

			int x = rect.x;
			int y = rect.y;

			clrpath = new GeneralPath();

			// The X is two diagonals inset by offset 2 inside a square of side getClrButtonSize at
			// the button's origin. Size 12 at (80, 9) gives lines from (82, 11) to (90, 19) and
			// from (90, 11) to (82, 19).
			clrpath.moveTo(x + offset, y + offset);
			clrpath.lineTo(x + radius - offset, y + radius - offset);

			clrpath.moveTo(x + radius - offset, y + offset);
			clrpath.lineTo(x + offset, y + radius - offset);
		}

		Graphics2D g2d = (Graphics2D) g;

		// Colour index 2 is used while pressed, 1 while hovered and 0 otherwise, with press taking
		// priority over hover. The getGlobalColor() array therefore needs at least three entries.
		if (model.isPressClrButton())
		{
			g2d.setPaint(model.getGlobalColor()[2]);

		}
		else if (model.isHoverOnClrButton())
		{
			g2d.setPaint(model.getGlobalColor()[1]);
		}
		else
		{
			g2d.setPaint(model.getGlobalColor()[0]);
		}

		if (stroke == null)
		{
			stroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}

		g2d.setStroke(stroke);
		g2d.draw(clrpath);

		// Clearing the path and stroke makes the next call rebuild both from the current button
		// area and border size.
		clrpath = null;
		stroke = null;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		comp.repaint();
	}
}
