/*
 * Checks an e-mail address against one fixed regular expression using find. It stores an empty
 * message on success and "notvalidate" on failure. Until the first matches call, getErrorMsg
 * returns the text looked up in the constructor.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsEmail extends StringMatcher
{
    private static final String EMAIL_PATTERN = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*$";
    String errormsg;
    
    UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    IsEmail()
    {
        errormsg = uIAdapterUtil.getGlobalString("Common_Validation_Email_Errormsg");
    }

    public static IsEmail isEmail()
    {
        return new IsEmail();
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
            // After a failure, getErrorMsg returns this fixed code rather than the text looked up
            // in the constructor.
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
        return "email_validation";
    }

    @Override
    public String getErrorMsg()
    {
        return errormsg;
    }
}
