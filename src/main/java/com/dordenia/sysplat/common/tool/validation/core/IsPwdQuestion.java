package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Pattern;

public class IsPwdQuestion extends StringMatcher {

    String errormsg;
    
    UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    public IsPwdQuestion() {
        errormsg = "";
    }

    public static IsPwdQuestion isPwdQuestion() {
        return new IsPwdQuestion();
    }

    @Override
    public boolean matches(String item) {
        String result = "";

        // There is no length limit here, so any non-empty string of allowed characters passes,
        // while spaces or punctuation fail the next step.
        if (item == null || item.length() == 0) {
            result = uIAdapterUtil.getGlobalString("Common_Validation_PwdQuestion_Null");
        } else if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", item)) {
            result = uIAdapterUtil.getGlobalString("Common_Validation_PwdQuestion_Format");
        }

        errormsg = result;

        return result.trim().isEmpty();
    }

    @Override
    public String getName() {
        return "pwdquestion_validation";
    }

    @Override
    public String getErrorMsg() {
        return errormsg;
    }

}
