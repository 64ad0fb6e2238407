/*
 * Validation hook whose boolean result reports whether the input is valid.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

public interface BeforeGetValueInputValidator {
    public boolean handleInputValidate();
}
