/*
 * Checks a mobile number against a fixed regular expression: an allowed three-digit prefix
 * followed by 8 digits. It stores an empty message on success and "notvalidate" on failure. Before
 * the first matches call, getErrorMsg returns the text looked up in the constructor.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsMobile extends StringMatcher
{
    /**
     * The whole string must be a listed prefix, such as 13x, 145 to 147, 166 or 18x, followed by
     * exactly 8 digits. So "13812345678" passes, while "12012345678" or a 10-digit number fails.
     */
    private static final String EMAIL_PATTERN = "^((13[0-9])|(14[5-7])|(15([0-3]|[5-9]))|(166)|(17([0-9]))|(18[0-9])|(19[8|9]))\\d{8}$";
    String errormsg;
    UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    IsMobile()
    {
        errormsg = uIAdapterUtil.getGlobalString("Common_Validation_Mobile_Errormsg");
    }

    public static IsMobile isMobile()
    {
        return new IsMobile();
    }

    @Override
    public boolean matches(String item)
    {
        // Compile regular expression
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        // Match regular expression
        Matcher matcher = pattern.matcher(item);
        // If matched, return true
        Boolean flag = matcher.find();
        if (flag)
        {
            errormsg = "";
        }
        else
        {
            errormsg = "notvalidate";
        }

        matcher = null;
        pattern = null;

        // If not matched, return false
        return flag;
    }

    @Override
    public String getName()
    {
        return "mobile_validation";
    }

    @Override
    public String getErrorMsg()
    {
        return errormsg;
    }
}
