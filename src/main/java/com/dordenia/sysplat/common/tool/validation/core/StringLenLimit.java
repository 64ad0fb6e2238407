/*
 * Checks that a string's length lies in an inclusive [min, max] range, and builds the failure
 * message by formatting looked-up text with min and max. The strlen factories give a two-sided
 * range, optionally rejecting null or empty input first. The (val, setmin) constructor gives a
 * one-sided bound by widening the other end.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 
 * @Description 字符长度限制
 */
public class StringLenLimit extends StringMatcher
{
    String errormsg;

    int min;// 最小
    int max;// 最大

    enum RangeType
    {
        GT, // >
        IN, // >= and <=
        LT, // <
    }

    RangeType type;

    String format;

    UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    boolean isNotNull = false;

    StringLenLimit(int min, int max, boolean isNotNull)
    {
        type = RangeType.IN;
        format = uIAdapterUtil.getGlobalString("Common_Validation_StringLenLimit_Middle");
        this.min = min;
        this.max = max;
        errormsg = "";
        this.isNotNull = isNotNull;
    }

    /**
     * 创建检查器 [min,max]
     */
    public static StringLenLimit strlen(int min, int max)
    {
        return new StringLenLimit(min, max, false);
    }

    /**
     * 创建检查器 [min,max]
     */
    public static StringLenLimit strlen(int min, int max, boolean isNotNull)
    {
        return new StringLenLimit(min, max, isNotNull);
    }

    /**
     * 创建检查器
     * 
     * @param setmin
     *            为true表示设置一个> 否则表示设置一个<
     */
    public StringLenLimit(int val, boolean setmin)
    {
        if (setmin)
        {
            type = RangeType.GT;
            min = val;
            // Setting max to Integer.MAX_VALUE makes this a lower bound. Because matches uses >=,
            // val 5 passes length 5 and fails length 4.
            max = Integer.MAX_VALUE;
            format = uIAdapterUtil.getGlobalString("Common_Validation_StringLenLimit_Beyond");
        }
        else
        {
            format = uIAdapterUtil.getGlobalString("Common_Validation_StringLenLimit_Less");
            type = RangeType.LT;
            // A min of -1 lets every length, including 0, pass the lower check, so only length <=
            // val is enforced.
            min = -1;
            max = val;
        }
        errormsg = "";
        isNotNull = false;
    }

    @Override
    public boolean matches(String item)
    {
        if (isNotNull && (item == null || "".equals(item) || item.length() == 0))
        {
            errormsg = uIAdapterUtil.getGlobalString("Common_Validation_StringLenLimit_Errormsg");
            return false;
        }
        // With isNotNull false, a null item reaches length() and throws NullPointerException, and
        // an empty string is measured as length 0.
        int len = item.length();
        if (len >= min && len <= max)
        {
            errormsg = "";
            return true;
        }
        else
        {
            // Both bounds are always passed. For strlen(3, 10) and "ab", the format receives 3 and
            // 10, and the looked-up text decides which of them it shows.
            errormsg = String.format(format, min, max);
            return false;
        }

    }

    @Override
    public String getName()
    {
        return "string_len_limit";
    }

    @Override
    public String getErrorMsg()
    {
        return errormsg;
    }

}
