/*
 * Passes any string that is not blank after trimming. It stores "isnull" on failure and an empty
 * message on success, and the message is "isnull" before any call.
 */
package com.dordenia.sysplat.common.tool.validation.core;

public class NotIsNull extends StringMatcher {

    String errormsg;

    NotIsNull() {
        errormsg = "isnull";
    }

    public static NotIsNull notIsNull() {
        return new NotIsNull();
    }

    @Override
    public boolean matches(String item) {
        Boolean ret = false;

        // The item must be non-null, because trim is called on it directly; "  " fails.
        if (item.trim().isEmpty()) {
            errormsg = "isnull";
        } else {
            errormsg = "";
            ret = true;
        }
        return ret;
    }

    @Override
    public String getName() {
        return "notisnull_validation";
    }

    @Override
    public String getErrorMsg() {
        return errormsg;
    }
}
