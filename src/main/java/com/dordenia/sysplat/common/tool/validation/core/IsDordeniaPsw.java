/*
 * Validates a password string in three ordered steps: non-empty, letters and digits only, then a
 * length of 6 to 12. The text looked up for the first failed step is kept for getErrorMsg.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Pattern;

public class IsDordeniaPsw extends StringMatcher {

    String errormsg;

    UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    IsDordeniaPsw() {
        errormsg = "";
    }

    public static IsDordeniaPsw isDordeniaPsw() {
        return new IsDordeniaPsw();
    }

    @Override
    public boolean matches(String item) {
        String result = "";

        if (item == null || item.length() == 0) {
            result = uIAdapterUtil.getGlobalString("Common_Validation_Psw_Null");
        } else if (!Pattern.matches("[0-9a-zA-Z]+$", item)) {
            // Pattern.matches needs the whole string to match, so a single symbol, as in "abc12!",
            // fails here before the length is checked.
            result = uIAdapterUtil.getGlobalString("Common_Validation_Psw_Format");
        } else if (item.length() < 6 || item.length() > 12) {
            // Reached only for non-empty alphanumeric input: "abc12" (5) and "abcdefghijklm" (13)
            // fail, and "abc123" (6) passes.
            result = uIAdapterUtil.getGlobalString("Common_Validation_Psw_Length");
        }

        errormsg = result;

        // Pass is signalled by the message staying blank, and any non-blank message means failure.
        return result.trim().isEmpty();
    }

    @Override
    public String getName() {
        return "cydowpsw_validation";
    }

    @Override
    public String getErrorMsg() {
        return errormsg;
    }

}
