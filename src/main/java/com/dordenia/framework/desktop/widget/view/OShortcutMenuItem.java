package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.desktop.widget.model.OShortcutMenuItemModel;
import com.dordenia.framework.desktop.widget.plaf.OShortcutMenuItemUI;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 快捷菜单项组件.
 * 
 */
public class OShortcutMenuItem extends JPanel implements MouseListener,
		ChangeListener {

	/** Define the key that identifies this component in its UI Manager. */
	private static final String uiClassID = "OShortcutMenuItemUI";

	/** @serial */
	private static final long serialVersionUID = -6497888280847098839L;

	/** model. */
	private OShortcutMenuItemModel model;

	/**
	 * Instantiates a new o shortcut menu item.
	 */
	public OShortcutMenuItem() {
		super();
		init();
	}

	/**
	 * 初始化.
	 */
	private void init() {
		setLayout(null);
		setModel(new OShortcutMenuItemModel());

		// Model changes reach the view only through this listener, which repaints. setModel does
		// not move the listener, so a model set later will not trigger repaints.
		this.model.addChangeListener(this);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setOpaque(false);
		// The item listens to itself only for hover and press state; click actions are added by
		// other listeners.
		this.addMouseListener(this);
	}

	/**
	 * set UI.
	 * 
	 * @param ui
	 *            UI
	 */
	public void setUI(OShortcutMenuItemUI ui) {
		super.setUI(ui);
	}

	/**
	 * 获取 UI.
	 * 
	 * @return UI
	 */
	public OShortcutMenuItemUI getUI() {
		// This cast throws if the installed UI is not an OShortcutMenuItemUI.
		return (OShortcutMenuItemUI) ui;
	}

	/**
	 * 获取 UI类标识ID.
	 * 
	 * @return UI类标识ID
	 */
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * 设置 模型.
	 * 
	 * @param model
	 *            模型
	 */
	public void setModel(OShortcutMenuItemModel model) {
		this.model = model;
	}

	/**
	 * 获取 模型.
	 * 
	 * @return 模型
	 */
	public OShortcutMenuItemModel getModel() {
		return model;
	}

	/**
	 * 设置 组件大小.
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 */
	public void setComSize(int width, int height) {
		model.setComSize(width, height);
	}

	/**
	 * 设置 图标路径.
	 * 
	 * @param iconpath
	 *            图标路径
	 */
	public void setIconpath(String iconpath) {
		model.setIconpath(iconpath);
	}

	/**
	 * 设置 是否菜单指向左侧.
	 * 
	 * @param isLeft
	 *            是否菜单指向左侧
	 */
	public void setIsLeft(boolean isLeft) {
		model.setIsLeft(isLeft);
	}

	/**
	 * 设置 背景颜色.
	 * 
	 * @param backColor
	 *            背景颜色
	 */
	public void setBackColor(Color backColor) {
		model.setBackColor(backColor);
	}

	/**
	 * 获取 显示的Text.
	 * 
	 * @return 显示的Text
	 */
	public String getText() {

		return model.getText();
	}

	/**
	 * 设置 显示的Text.
	 * 
	 * @param text
	 *            显示的Text
	 */
	public void setText(String text) {

		model.setText(text);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// A right press never sets pressed; release below clears it for any button.
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		model.setPressed(Boolean.TRUE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// Release clears pressed for any button, even one that never set it.
		model.setPressed(Boolean.FALSE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		model.setHover(Boolean.TRUE);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		model.setHover(Boolean.FALSE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
	 * )
	 */
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	/**
	 * Checks if is enabled.
	 * 
	 * @return true, if is enabled
	 */
	@Override
	public boolean isEnabled() {
		// Enabled state lives only in the model, not in JComponent. The glass pane relies on this
		// to ignore clicks on disabled items.
		return model.isEnabled();
	}

	/**
	 * Sets the enabled.
	 * 
	 * @param enabled
	 *            the new enabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// super.setEnabled is not called, so the component's own enabled flag is left unchanged.
		model.setEnabled(enabled);
	}
}
