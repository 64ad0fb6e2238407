/*
 * Validation panel around an OVerifyCodeField built from the given code getter; getInputFiled
 * returns the field's inner OTextField from getInputComp rather than the whole field, so callers
 * reach the typed text directly.
 */
package com.dordenia.framework.widget.basic.validate;

import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OVerifyCodeField;

public class OValidateVerifyCodeField extends OValidatePanel {

    public OValidateVerifyCodeField(OVerifyCodeField.VerifyCodeGetter codeGetter) {
        super(new OVerifyCodeField(codeGetter));
    }

    @Override
    public OTextField getInputFiled() {
        return ((OVerifyCodeField) super.getInputFiled()).getInputComp();
    }
}
