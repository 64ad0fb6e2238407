/*
 * Supplies a tooltip's look: a JLabel, border and background colors, font, spacing between
 * neighbouring tips and an icon image, all defaulted in the constructor from the shared
 * UIAdapterUtil. None of its setters call fireStateChanged, so changes are only seen by code that
 * reads the getters afterwards. The maximum width is not stored but computed from the current
 * screen size on each call.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JLabel;

/**
 * 
 * 提供tip模型属性
 */

public class OToolTipModel extends OBaseModel {
	

	private JLabel label;
	
	private Color clrBorder;
	private Color clrBackground;
	private Font fontTip;
	
	/**
	 * Set once in the constructor from the SPACING size; there is no setter.
	 */
	private int space;
	
	private Image image;
	

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public OToolTipModel() {
		this.label = new JLabel();
	this.clrBorder = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		this.clrBackground = adapter.getGlobalColor("SOFT_YELLOW");
		this.fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
		this.space = adapter.getGlobalBaseSize("SPACING");
		this.image=adapter.getGlobalImage("/basic/widget/input_tip.png");
	}
	
	
	
	/**
	 * 取得image
	 * 
	 * @return
	 */
	public Image getImage() {
		
		return this.image;
	}
	

	/**
	 * 进行 image 进行赋值操作
	 * 
	 * @param image
	 */
	
	public void setImage(Image image) {

		this.image = image;
	}

	
	
	
	
	
	/**
	 * 取得JLabel
	 * 
	 * @return
	 */
	public JLabel getLabel() {
		
		return this.label;
	}
	

	/**
	 * 进行 JLabel 进行赋值操作
	 * 
	 * @param label
	 */
	
	public void setLabel(JLabel label) {

		this.label = label;
	}

	/**
	 * 取得边框颜色
	 * 
	 * @return 边框颜色
	 */
	public Color getClrBorder() {
		return this.clrBorder;
	}

	/**
	 * 设置边框颜色
	 * 
	 */
	public void setClrBorder(Color clrBorder) {
		this.clrBorder = clrBorder;
	}

	/**
	 * 取得背景颜色
	 * 
	 * @return 背景颜色
	 */
	public Color getClrBackground() {
		return this.clrBackground;
	}

	/**
	 * 设置背景颜色
	 * 
	 */
	public void setClrBackground(Color clrBackground) {
		this.clrBackground = clrBackground;
	}

	/**
	 * 取得tip字体
	 * 
	 * @return tip字体
	 */
	public Font getTipFont() {
		return this.fontTip;
	}

	/**
	 * 设置tip字体
	 * 
	 */
	public void setTipFont(Font fontTip) {
		this.fontTip = fontTip;
	}

	/**
	 * 取得最大显示宽度
	 * 
	 * @return 最大显示宽度
	 */
	public int getMaxWidth() {
		// Integer third of the default screen width, read fresh on each call; a 1920-pixel-wide
		// screen gives 640, and a 1366-pixel one gives 455.
		return Toolkit.getDefaultToolkit().getScreenSize().width / 3;
	}

	/**
	 * 取得相邻tip的间距
	 * 
	 * @return 相邻tip的间距
	 */
	public int getSpace() {
		return this.space;
	}
}
