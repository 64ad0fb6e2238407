/*
 * Numeric-only text field that shows null, JSON null and zero as empty text and drops a trailing
 * point followed only by zeros.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.platform.json.JSONObject;

public class NumberEditor extends TextFieldEditor {

	public NumberEditor() {
		setInputNumberOnly(true);
	}

	@Override
	public void setValue(Object data) {
		if (data == null || data == JSONObject.NULL) {
			setText("");
		}
		else {
			String text = String.valueOf(data);
			// "5.0" shows as "5" and "0.00" as empty, but "2.50" stays, since a non-zero digit
			// follows the point.
			if (text.replaceAll("\\.0*$", "").equals("0")) {
				setText("");
			}
			else {
				setText(text.replaceAll("\\.0*$", ""));
			}
		}
	}

}
