/*
 * Text field limited to decimal input whose setValue shows null, JSONObject.NULL, "0" and "0.0" as
 * an empty field.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.platform.json.JSONObject;

public class DecimalNumberEditor extends TextFieldEditor {
    public DecimalNumberEditor() {
        super();
        this.setInputDecimalNumberOnly(true);
    }

    @Override
    public void setValue(Object data) {
        if (data!=null && data != JSONObject.NULL) {
            String numChar = String.valueOf(data);
            //针对数据让前台界面显示空值
            if(numChar.equals("0") || numChar.equals("0.0")){
            	setText("");
            }else{
            	// Drops a dot followed only by zeros at the end: "12.000" becomes "12", while
            	// "12.50" is left as is.
            	numChar = numChar.replaceAll("\\.0*$", "");
                this.setText(numChar);
            }
        } else {
            this.setText("");
        }
    }
}
