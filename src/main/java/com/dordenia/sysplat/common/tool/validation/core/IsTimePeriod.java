package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Pattern;

public class IsTimePeriod extends StringMatcher
{

    String errormsg;

    UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    IsTimePeriod()
    {
        errormsg = "";
    }

    public static IsTimePeriod isTimePeriod()
    {
        return new IsTimePeriod();
    }

    @Override
    public boolean matches(String item)
    {
        String result = "";

        // A null item is handled like an empty one and reported with the null message rather than
        // raising an exception.
        if (item == null || item.length() == 0)
        {
            result = uIAdapterUtil.getGlobalString("Common_Validation_TimePeriod_Null");
        }
        else if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", item))
        {
            result = uIAdapterUtil.getGlobalString("Common_Validation_TimePeriod_Format");
        }
        else if (item.length() < 2 || item.length() > 12)
        {
            result = uIAdapterUtil.getGlobalString("Common_Validation_TimePeriod_Length");
        }

        errormsg = result;

        // Blank message means pass.
        return result.trim().isEmpty();
    }

    @Override
    public String getName()
    {
        return "cydowtimeperiod_validation";
    }

    @Override
    public String getErrorMsg()
    {
        return errormsg;
    }

}
