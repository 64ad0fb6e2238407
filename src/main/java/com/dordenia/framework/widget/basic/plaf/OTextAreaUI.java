/*
 * Paints a rounded text-area panel from its OTextAreaModel. update fills and outlines a rounded
 * rectangle in the model's colours, draws the model's tip text while the inner text area is empty,
 * then calls the inherited update. installDefaults turns the model's spacing into an empty border.
 * stateChanged repaints the component, so changes reported to this listener appear on the next
 * paint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.model.OTextAreaModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTextAreaUI extends BasicPanelUI implements ChangeListener
{

	/** 文本域API */
	private OTextArea comp;
	private OTextAreaModel model;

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
		return new OTextAreaUI(c);
	}

	public OTextAreaUI(JComponent component)
	{
		// The cast requires an OTextArea. The model is read here once, and update fetches it again
		// only if it was null.
		this.comp = (OTextArea) component;
		this.model = comp.getModel();
		this.area = null;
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
		if (area == null)
		{
			// When focused, the outline is one pixel further in and two pixels smaller (width - 3
			// instead of width - 1). Both cases are shifted by model.getOffset().
			if (model.isFocus())
			{
				RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset() + 1, model.getOffset() + 1, width - 3, height - 3, model.getRoundCornerSize(), model.getRoundCornerSize());
				area = new Area(r2d);
				r2d = null;
			}
			else
			{
				RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(), model.getOffset(), width - 1, height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());
				area = new Area(r2d);
				r2d = null;
			}
		}

		if (area != null)
		{
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
			OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), model.getBorderSize());
		}

		String tip = model.getTip();
		String val = model.getTxtArea().getText();

		// The tip shows only when a tip is set and the inner text area's text is null or empty.
		if (tip != null && !tip.isEmpty() && (val == null || val.isEmpty()))
		{
			// contentArea is built once, at the first tip paint, from the insets, the width and
			// the tip font height, and is reused afterwards. It is not rebuilt when the component
			// is resized.
			if (contentArea == null)
			{
				Insets bound = comp.getInsets();
				int x = bound.left;

				int y = bound.top;

				int w = comp.getWidth() - bound.left - bound.right;

				FontMetrics fmt = g.getFontMetrics(model.getTipFont());
				int h = fmt.getHeight();

				contentArea = new Area(new Rectangle(x, y, w, h));
				fmt = null;
			}

			// 绘制提示文本
			OriPainter.drawString(g, model.getTipFont(), contentArea, tip, model.getTipColor());
		}

		// Resetting area makes the outline rebuild from the current size and focus on every paint.
		area = null;
		super.update(g, c);
	}

	@Override
	protected void installDefaults(JPanel p)
	{
		super.installDefaults(p);

		// The border takes the model's getSpace() as its left side. If the model is still null at
		// install time, no border is set.
		if (model != null)
		{

			comp.setBorder(BorderFactory.createEmptyBorder(model.getTopSpace(), model.getSpace(), model.getBottomSpace(), model.getRightSpace()));
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		comp.repaint();
	}

}
