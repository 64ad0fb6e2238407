/*
 * Pairs an image radio button with its data object through ORadioButtonEle, limiting the button
 * type to ORadioButtonWithImage.
 */
package com.dordenia.app.explorer.widget.basic.contact;

import com.dordenia.app.explorer.widget.basic.ORadioButtonWithImage;
import com.dordenia.app.explorer.widget.basic.model.ORadioButtonEle;

public class ORadioButtonWithImageEle extends ORadioButtonEle {
	public ORadioButtonWithImageEle(ORadioButtonWithImage radioButton, Object data) {
		super(radioButton, data);
	}
}
