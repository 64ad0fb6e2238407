/*
 * Validation panel built around a new OPasswordField, with getInputFiled narrowed to that type so
 * callers need no cast.
 */
package com.dordenia.framework.widget.basic.validate;

import com.dordenia.framework.widget.basic.OPasswordField;

public class OValidatePasswordField extends OValidatePanel {

    public OValidatePasswordField() {
        super(new OPasswordField());
    }

    @Override
    public OPasswordField getInputFiled() {
        return (OPasswordField) super.getInputFiled();
    }
}
