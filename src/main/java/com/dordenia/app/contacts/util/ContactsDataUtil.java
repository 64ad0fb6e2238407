/*
 * Static helpers for mainland mobile numbers: each strips spaces and hyphens, and the first two
 * also strip "+86" and then check an 11-digit pattern.
 */
package com.dordenia.app.contacts.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ContactsDataUtil {
    //判断全号码格式是否正确
    public static boolean isMobileNum(String origNum){
        // Null or empty input returns false.
        if(!StringUtils.isEmpty(origNum)){
            String phone = origNum;
            phone = phone.replaceAll(" ", "");
            phone = phone.replaceAll("-", "");
            // Removes every "+86", not just a leading one. For example, "+86 138-0013-8000"
            // becomes "13800138000", which matches.
            phone = phone.replace("+86", "");
            // 11 digits, starting with 1, with a second digit from 3 to 9.
            String regExp = "^[1][3-9][0-9]{9}$";
            return Pattern.matches(regExp, phone);
        }
        return false;
    }
    public static String getRealMobileNum(String origNum){
        // Null returns null. An empty or non-matching value also falls through to null.
        if(origNum != null){
            String phone = origNum;
            phone = phone.replaceAll(" ", "");
            phone = phone.replaceAll("-", "");
            phone = phone.replace("+86", "");
            String regExp = "^[1][3-9][0-9]{9}$";
            if(Pattern.matches(regExp, phone)){
                return phone;
			}
        }
        return null;
	}

    /**
     * Keeps "+86" and does no validation.
     */
    public static String handlePhoneFormat(String phone){
        if(phone != null){
            String realPhone = phone;
            realPhone = realPhone.replaceAll(" ", "");
            realPhone = realPhone.replaceAll("-", "");
            return realPhone;
        }
        return null;
    }
}
