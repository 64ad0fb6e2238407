/*
 * Validation panel around a new OTextField; getInputFiled returns it already typed as OTextField.
 */
package com.dordenia.framework.widget.basic.validate;

import com.dordenia.framework.widget.basic.OTextField;

public class OValidateTextField extends OValidatePanel {

    public OValidateTextField() {
        super(new OTextField());
    }

    @Override
    public OTextField getInputFiled() {
        return (OTextField) super.getInputFiled();
    }
}
