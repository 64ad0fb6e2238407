/*
 * Adds button text and an icon to DispParam's display settings; both stay null until set.
 */
package com.dordenia.framework.msgcenter.entity;

import javax.swing.ImageIcon;

/**
 * <p>
 * Description: [消息弹出菜单的显示参数: 标题、内容、按钮文字与图标]
 * </p>
 */
public class MenuDispParam extends DispParam {

	private String buttonText;

	private ImageIcon icon;

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}
}
