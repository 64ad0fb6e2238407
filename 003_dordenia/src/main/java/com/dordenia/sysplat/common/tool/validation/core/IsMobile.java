/*
 * Validates a string as an 11-digit mobile number that starts with 1 followed by a digit from 3 to
 * 9, and records an error message for each check.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机验证
 */
public class IsMobile extends StringMatcher{
	
	/** 手机号码 */
	private final static String EMAIL_PATTERN= "^[1][3-9][0-9]{9}$";
	
	String errormsg;
	
	UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
	
	IsMobile() {
		errormsg = uIAdapterUtil.getGlobalString("Common_Validation_Mobile_Errormsg");
	}
	
	public static IsMobile isMobile(){
		return new IsMobile();
	}

	@Override
	public boolean matches(String item) {
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern .matcher(item);
        // The anchors require the digits to fill the string, so "13812345678" passes while the
        // ten-digit "1381234567" fails. The message loaded in the constructor is replaced on every
        // call.
        Boolean flag = matcher.find();
        if(flag)
        	errormsg = "";
        else
        	errormsg = "notvalidate";
        	//表达式不匹配;
        matcher = null;
        pattern = null;
        return flag;
	}

	@Override
	public String getName() {
		return "mobile_validation"; // 手机号码验证
	}

	@Override
	public String getErrorMsg() {
		return errormsg;
	}
}
