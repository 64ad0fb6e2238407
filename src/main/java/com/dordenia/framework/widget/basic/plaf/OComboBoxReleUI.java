/*
 * Paints a combo box as a rounded filled shape with an optional border, and draws the selected
 * value through the list renderer when the box is not editable. It also supplies a custom popup
 * and a painted arrow button. paint re-reads the visual model from the component each time and
 * stores the shape and focus state in fields of the base UI.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OComboPopup;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;

public class OComboBoxReleUI extends OComboBoxUI {
	private OComboBoxNoBorder comp;
	private OCustomComboBoxModel model;
	private UIAdapterUtil adapter;
	private JButton innerButton;

	public static OComboBoxReleUI createUI(JComponent c) {
		return new OComboBoxReleUI(c);
	}

	public OComboBoxReleUI(JComponent c) {
		super(c);
		comp = (OComboBoxNoBorder) c;
		adapter = UIAdapterUtil.getInstance(); 		
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		model = comp.getVizModel();
		int width = comp.getWidth();
		int height = comp.getHeight();
		RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(),
				model.getOffset(), width - 1, height - 1,
				model.getRoundCornerSize(), model.getRoundCornerSize());
		// Width and height are reduced by 1 so the border stroke stays inside the component.
		fillArea = new Area(r2d);
		OriPainter.fillAreaWithSingleColor(g, fillArea,
				model.getBackGroundColor());
		hasFocus = comp.hasFocus();
		// An editable box shows its editor component instead, so the value is painted only when
		// the box is not editable.
		if (!comp.isEditable()) {
			Rectangle r = rectangleForCurrentValue(); 
			paintCurrentValue(g, r, hasFocus, comp); 
		}
		// The border is drawn while hovering or when the model asks for a permanent one.
		if (model.isHover()) {
			OriPainter.drawAreaBorderWithSingleColor(g, fillArea,
					model.getBorderColor(), model.getBorderSize());
		}
		if (model.isHasBorder()) {
			OriPainter.drawAreaBorderWithSingleColor(g, fillArea,
					model.getBorderColor(), model.getBorderSize());
		}
	}

	public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus,OComboBoxNoBorder comp) {
		ListCellRenderer renderer = comp.getRenderer();
		Component c;
		// Index -1 marks the current-value display; it is rendered selected only when focused with
		// the popup closed.
		if (hasFocus && !isPopupVisible(comp)) {
			c = renderer.getListCellRendererComponent(listBox,
					comp.getSelectedItem(), -1, true, false);
		} else {
			c = renderer.getListCellRendererComponent(listBox,
					comp.getSelectedItem(), -1, false, false);
		}
		c.setFont(comp.getFont());
		c.setForeground(model.getTxtColor());
		// A fully transparent background lets the rounded fill painted in paint show through.
		c.setBackground(new Color(0, 0, 0, 0));
		boolean shouldValidate = false;
		// JPanel renderers need validation so their children are laid out before painting.
		if (c instanceof JPanel) { 
			shouldValidate = true;
		}

		// The cell is placed 1 px lower and is 2 px narrower and 1 px shorter than the value
		// bounds.
		currentValuePane
				.paintComponent(g, c, comp, bounds.x, bounds.y+1, bounds.width-2, bounds.height-1,
						shouldValidate);
	}

	// 创建下拉列表
	protected ComboPopup createPopup() {
		return new OComboPopup(comboBox);
	}

	// 设置下拉按钮样子
	@Override
	protected JButton createArrowButton() {
		// Kept in a field for getInnerButton, which returns null until the base UI has asked for
		// an arrow button.
		innerButton = new OInnerButton();
		return innerButton;
	}

	// 设置下拉按钮
	class OInnerButton extends JButton {
		public OInnerButton() {
			setOpaque(false);
			setMargin(new Insets(0, 0, 0, 0));
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		}

		@Override
		public void paintComponent(Graphics g) {
			// Paints only the arrow, with no button face, using the global colour and border size.
			OriPainter.drawDownArrow(g, this.getBounds(),
					adapter.getGlobalColor("DEEP_BLUE"),
					adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
		}

		@Override
		public JToolTip createToolTip() {
			// Uses the shared tip component from the resource cache.
			return LocalResCache.getInstance().getTip();
		}

		@Override
		public Point getToolTipLocation(MouseEvent e) {
			Point mpt = e.getPoint();
			// The tip is placed 22 px below the pointer.
			return new Point(mpt.x, mpt.y + 22);
		}
	}

	public JButton getInnerButton() {
		return this.innerButton;
	}
}
