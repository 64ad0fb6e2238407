/*
 * Paints a password field's look on every update: a rounded background and border from the model,
 * a placeholder tip while the text is empty, a lock or unlock image when the model allows
 * revealing the password, and a clear "X" while there is text, and only then runs the base text
 * painting. The outline is rebuilt from the current size and focus state on each paint. The tip
 * box, the X path and its stroke are built on first use and kept. As a change listener it only
 * asks the component to repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.model.OPasswordFieldModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

public class OPasswordFieldUI extends BasicPasswordFieldUI implements ChangeListener {

	private OPasswordField comp;
	private OPasswordFieldModel model;

	/**
	 * Outline of the field; set back to null at the end of every update, so each paint rebuilds it
	 * for the current size and focus.
	 */
	Area area;
	Area contentArea;
	/**
	 * Built the first time the clear button is drawn and reused for all later paints, as are
	 * contentArea and stroke.
	 */
	GeneralPath clrpath;
	BasicStroke stroke;

	public static ComponentUI createUI(JComponent c) {
		return new OPasswordFieldUI(c);
	}

	public OPasswordFieldUI(JComponent component) {
		this.comp = (OPasswordField) component;
		this.model = comp.getModel();
		area = null;
		contentArea = null;
		clrpath = null;
		stroke = null;
	}

	/**
	 * 绘制背景组件
	 */
	@Override
	public void update(Graphics g, JComponent c) {

		int width = comp.getWidth();
		int height = comp.getHeight();

		// The model is read again here when it was null at construction time.
		if (model == null) {
			model = comp.getModel();
		}


		if (this.area == null) {
			// A focused outline starts one pixel further in and is two pixels smaller: a 100x30
			// field with offset 0 gives 1,1,97,27 when focused and 0,0,99,29 otherwise.
			if (model.isIsFocus()) {

				RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset() + 1, model
						.getOffset() + 1, width - 3, height - 3, model.getRoundCornerSize(), model
						.getRoundCornerSize());
				this.area = new Area(r2d);

				r2d = null;
			} else {

				RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(), model
						.getOffset(), width - 1, height - 1, model.getRoundCornerSize(), model
						.getRoundCornerSize());
				this.area = new Area(r2d);
				r2d = null;
			}
		}

		if (this.area != null) {
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
			OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), model.getBorderSize());

		}

		String tip = model.getTip();
		String val = comp.getText();

		// The tip is drawn only when it is non-empty and the field's text is null or empty.
		if (tip != null && !tip.isEmpty() && (val == null || val.isEmpty())) {

			if (contentArea == null) {
				Insets bound = comp.getInsets();
				// Box inside the insets, trimmed by 4 and centred vertically: insets of 2 on a
				// 120x30 field give x=2, y=4, w=112, h=22.
				int w = comp.getWidth() - bound.left - bound.right - 4;
				int h = comp.getHeight() - bound.top - bound.bottom - 4;
				int x = bound.left;
				int y = (comp.getHeight() - h) / 2;
				contentArea = new Area(new Rectangle(x, y, w, h));
			}

			OriPainter.drawString(g, model.getTipFont(), contentArea, tip, model.getTipColor());

		}

		// 绘制其它元素
		if(model.isCanShowPwd()&&comp.isEnabled()) {
			drawShowPasswordIcon(g);	
		}
		
		if (val != null && !val.isEmpty() &&comp.isEnabled()) {
			
			drawClearButton(g);
		}

		// Cleared so the next paint builds the outline again.
		this.area = null;
		/**基础方法需要放在后面，否则统一绘制*/
		super.update(g, c);
	}
	


	// 绘制显示密码的控制按钮
	private void drawShowPasswordIcon(Graphics g) {
		if(model.getAreaShowPassword().isEmpty()) {
			return;
		}

		Graphics2D g2d = (Graphics2D)g;
		Image image = null;
		// The unlock image is shown while the password is visible, the lock image otherwise, both
		// placed at the top-left of the model's show-password area.
		if(model.isShowPassword()) {
			image = model.getImageUnlock();
		}else {
			image = model.getImageLock();
		}
		g2d.drawImage(image, model.getAreaShowPassword().x, model.getAreaShowPassword().y, comp);

	}
	

	private void drawClearButton(Graphics g) {
		// An empty button area means no button is placed, so nothing is drawn.
		if(model.getClrButtonArea().isEmpty()) {
			return;
		}

		if (clrpath == null) {
			Rectangle rect = model.getClrButtonArea();

			// The X is inset by 2 from its box: size 12 at (80,9) gives strokes from (82,11) to
			// (90,19) and from (90,11) to (82,19).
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

		Graphics2D g2d = (Graphics2D)g;
		// Colour index 2 is used when pressed, 1 when hovered, 0 otherwise; pressed wins over
		// hover.
		if (model.isPressClrButton()) {
			g2d.setPaint(model.getGlobalColor()[2]);
		} else if (model.isHoverOnClrButton()) {
			g2d.setPaint(model.getGlobalColor()[1]);
		} else {
			g2d.setPaint(model.getGlobalColor()[0]);
		}

		if(stroke==null) {
			stroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);		        	
		}
		g2d.setStroke(stroke);
		g2d.draw(clrpath);

	}

	@Override
	public void stateChanged(ChangeEvent e) {

		// Any change the model reports leads to a full repaint.
		this.comp.repaint();
	}
}
