/*
 * Provides a title-bar button for internal frames that keeps four state images (normal, hover,
 * pressed, unselected) and its frame for the OBaseFrameButtonUI delegate to paint with. It never
 * takes focus, so clicking it leaves focus in the frame, and its tooltip comes from a shared
 * cache, shown below the cursor.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.plaf.OBaseFrameButtonUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JToolTip;

public class OBaseFrameButton extends JButton{
	
	/**
	 * UI类Id
	 */
	private static final String uiClassID = "OBaseFrameButtonUI";

	/**
	 * 正常状态时的图
	 */
	private Image normal;
	/**
	 * 鼠标停靠时的图片
	 */
	private Image hover;
	/**
	 * 按下时的图片
	 */
	private Image press;
	/**
	 * 鼠标不可选状态的图片
	 */
	private Image unselect;
	/**
	 * 父窗体
	 */
	private JInternalFrame frame;
	
	public OBaseFrameButton(JInternalFrame frame) {
		this.frame = frame;
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(null);
		setOpaque(false);
	}

	/**
	 * 获取焦点控制
	 */
	@Override
	public boolean isFocusTraversable() {
		// Together with the empty requestFocus, this keeps the button from ever taking keyboard
		// focus.
		return false;
	}

	@Override
	public void requestFocus() {
		
	}

	public Image getNormal() {
		return normal;
	}

	public void setNormal(Image normal) {
		this.normal = normal;
	}

	public Image getHover() {
		return hover;
	}

	public void setHover(Image hover) {
		this.hover = hover;
	}

	public Image getPress() {
		return press;
	}

	public void setPress(Image press) {
		this.press = press;
	}

	public Image getUnselect() {
		return unselect;
	}

	public void setUnselect(Image unselect) {
		this.unselect = unselect;
	}
	
	@Override
	public OBaseFrameButtonUI getUI(){
		// The installed delegate must be an OBaseFrameButtonUI, or this cast fails.
		return (OBaseFrameButtonUI)ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	public JInternalFrame getFrame() {
		return frame;
	}

	/*
	 * 创建toolTip
	 */
	@Override
	public JToolTip createToolTip(){
		// Returns the cached tooltip component from LocalResCache instead of a new one.
		return LocalResCache.getInstance().getTip();
	}
	
	/**
	 * 设置tip显示的位置
	 */
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// Shows the tooltip 22 pixels below the mouse point.
		return new Point(mpt.x, mpt.y + 22);
	}
	
}
