/*
 * Accepts strings of exactly nine digits and records a message for the last check. matches sets
 * errormsg to "" on success or "notvalidate" on failure. getErrorMsg therefore reflects only the
 * most recent matches call on this instance.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证是否为九位数字
 */
public class IsDordeniaId extends StringMatcher {

    /**
     * Null until matches is first called.
     */
    String errormsg;

    UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();


    public static IsDordeniaId IsDordeniaId() {
        return new IsDordeniaId();
    }

    /**
     * Anchored at both ends, so find() acts as a full match. "123456789" passes, while "12345678"
     * and "1234567890" fail.
     */
    private static final String EMAIL_PATTERN = "^(\\d){9}+$";

    public boolean matches(String item) {
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        // A null item makes Pattern.matcher throw NullPointerException.
        Matcher matcher = pattern.matcher(item);
        Boolean flag = matcher.find();
        if (flag)
            errormsg = "";
        else
            errormsg = "notvalidate";
        matcher = null;
        pattern = null;
        return flag;
    }

    public String getName(){
        return "cydowid_validation";
    }

    public String getErrorMsg() {
        return errormsg;
    }

}
