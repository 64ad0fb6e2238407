/*
 * A non-clickable FunctionIconLabel with the blank-info icon; because no text is set, it paints
 * nothing until setText is called.
 */
package com.dordenia.app.contacts.common.comp;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.image.BufferedImage;

public class BlankDetailPane extends FunctionIconLabel {

	public BlankDetailPane() {
		setFunctionable(false);

		setIconImage((BufferedImage) UIAdapterUtil.getInstance()
				.getLocalImage("/contacts/widget/info_blank.png"));
	}
}
