/*
 * Callback that receives a selected avatar image so an upper layer can apply it.
 */
package com.dordenia.framework.widget.basic.data;

import java.awt.image.BufferedImage;

/**
 * 用来处理所选择的头像对象，修改上层的头像变化。
 */
public interface HeadImageChangeHandler {

	void procSelectedImage(BufferedImage image);

}
