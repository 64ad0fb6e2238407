package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Pattern;

public class IsDordeniaUser extends StringMatcher {
    
    String errormsg;
    
    UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    IsDordeniaUser() {
        errormsg = "";
    }

    public static IsDordeniaUser isDordeniaUser() {
        return new IsDordeniaUser();
    }

    @Override
    public boolean matches(String item) {
        String result = "";
        
        if (item == null || item.length() == 0) {
            result = uIAdapterUtil.getGlobalString("Common_Validation_UserName_Null");
        } else if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", item)) {
            result = uIAdapterUtil.getGlobalString("Common_Validation_UserName_Format");
        } else if (item.length() < 2 || item.length() > 12) {
            // Length counts chars, so "a" fails here, while "ab" or a two-character name from the
            // allowed range passes.
            result = uIAdapterUtil.getGlobalString("Common_Validation_UserName_Length");
        }

        errormsg = result;

        return result.trim().isEmpty();
    }

    @Override
    public String getName() {
        return "cydowuser_validation";
    }

    @Override
    public String getErrorMsg() {
        return errormsg;
    }

}
