/*
 * A JButton drawn as a hyperlink by OHrefUI. Its hover, enabled and underline flags live in an
 * OHrefModel, and any change event from that model triggers a repaint. Entering the button sets
 * hover; exiting or releasing the mouse clears it; moving over it sets a hand cursor. Tooltips
 * come from LocalResCache and appear 22 pixels below the pointer.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OHrefModel;
import com.dordenia.framework.widget.basic.plaf.OHrefUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 超链接按钮
 */
public class OHref extends JButton implements MouseMotionListener,
		MouseListener, ChangeListener {
	private static final String uiClassID = "OHrefUI";
	private OHrefModel model;
	/**
	 * Set to 1f in init; this class only stores and returns it.
	 */
	private float composite;

	public OHref() {
		super();
		init();
	}

	public OHref(String text) {
		super(text);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		model = new OHrefModel();
		model.addChangeListener(this);
		this.setComposite(1f);
		this.setOpaque(false);
		// The font is taken from the model created just above.
		this.setFont(model.getTextFont());
		this.setBorder(null);
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public void setUI(OHrefUI ui) {
		super.setUI(ui);
	}

	public OHrefUI getUI() {
		return (OHrefUI) ui;
	}

	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	/*
	 * @see JComponent#getToolTipLocation
	 */
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// The tooltip sits 22 pixels below the pointer; for example, (10, 5) gives (10, 27).
		return new Point(mpt.x, mpt.y + 22);
	}

	/**
	 * 模型
	 */
	public void setModel(OHrefModel model) {
		// This overloads AbstractButton.setModel(ButtonModel) rather than overriding it, which is
		// why the getter is named getHrefModel. A null model is stored without registering a
		// listener.
		this.model = model;
		if (model != null) {
			model.addChangeListener(this);
		}
	}

	/**
	 * 超链模型
	 */
	public OHrefModel getHrefModel() {
		return this.model;
	}

	public float getComposite() {
		return composite;
	}

	public void setComposite(float composite) {
		this.composite = composite;
	}

	/*
	 * @see MouseMotionListener#mouseDragged
	 */
	public void mouseDragged(MouseEvent e) {
	}

	/*
	 * @see MouseMotionListener#mouseMoved
	 */
	public void mouseMoved(MouseEvent e) {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.repaint();
	}

	/*
	 * @see MouseListener#mouseClicked
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/*
	 * @see MouseListener#mousePressed
	 */
	public void mousePressed(MouseEvent e) {

	}

	/*
	 * @see MouseListener#mouseReleased
	 */
	public void mouseReleased(MouseEvent e) {
		// Hover is cleared on release even when the pointer is still over the button.
		model.setHover(false);
	}

	/*
	 * @see MouseListener#mouseEntered
	 */
	public void mouseEntered(MouseEvent e) {
		model.setHover(true);
	}

	/*
	 * @see MouseListener#mouseExited
	 */
	public void mouseExited(MouseEvent e) {
		model.setHover(false);
	}

	/**
	 * 设置是否可操作
	 */
	@Override
	public void setEnabled(boolean b) {
		// Keeps the model's enable flag in step with the button's own enabled state.
		model.setEnable(b);
		super.setEnabled(b);
	}

	public void setShowLine(boolean showLine) {
		model.setShowLine(showLine);
	}

	/*
	 * @see javax.swing.event.ChangeListener#
	 * stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		this.repaint();
	}

}
