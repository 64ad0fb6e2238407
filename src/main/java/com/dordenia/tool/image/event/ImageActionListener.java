package com.dordenia.tool.image.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 图片控件事件监听器，监听图片障件内置的动作
 */
public interface ImageActionListener extends ActionListener {

	/**
	 * 事件处理<br>
	 *
	 * @param e 事件
	 */
	public abstract void actionPerformed(ActionEvent e);

}
