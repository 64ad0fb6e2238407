/*
 * Static helpers that build the cloud-user dialogs and check or mask user input. The two alert
 * builders fill in the shared alert title from the global string table, and only the general one
 * ties the alert to a parent frame. The check methods each compile an anchored pattern on every
 * call and return whether the whole input matches it. Their input must not be null, because
 * `Pattern.matcher` throws on null. `getShowMobile` trims a number and masks its middle digits for
 * display.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCloudFrameFactory {
    /**
     * One adapter instance, fetched when the class loads, supplies every localized string these
     * helpers use.
     */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public static OBaseFrame createNoNetworkTipFrame() {
        // This alert gets an empty frame class and is never locked to a frame.
        String alertMsg = adapter.getGlobalString("CloudUser_Tip_NoNetwork");
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "",
                alertMsg, OConfirmFrame.ConfirmType.INFORMATION);
        return alert;
    }

    public static LoginRegisterFrame createLoginRegCloudUserFrame() {
        LoginRegisterFrame alert = new LoginRegisterFrame();
        return alert;
    }

    public static ReLoginCloudUserFrame createReLoginCloudUserFrame() {
        ReLoginCloudUserFrame alert = new ReLoginCloudUserFrame();
        return alert;
    }

    public static CheckedUserUnRegisteredFrame createCheckedUserUnRegisteredFrame() {
        CheckedUserUnRegisteredFrame alert = new CheckedUserUnRegisteredFrame();
        return alert;
    }

    public static OBaseFrame createAlertFrame(OBaseFrame parentframe, String alertMsg,
                                              OConfirmFrame.ConfirmType confirmType) {
        // With no parent the frame class stays empty and the lock step below is skipped.
        String frameclass = "";
        if (parentframe != null) {
            frameclass = parentframe.getFrameClass();
        }

        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                frameclass, alertMsg, confirmType);
        if (parentframe != null) {
            alert.lockFrame(parentframe);
        }
        return alert;
    }

    /**
     * 检查是否合法的手机号码
     */
    public static boolean checkMobilePhone(String cellphone) {
        boolean ret = false;
        // Eleven digits in all: a 1, then 3 to 9, then nine more, so 13012345678 passes and
        // 12012345678 fails. The `^` and `$` anchors make `find` test the whole string.
        String regex = "^[1][3-9][0-9]{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(cellphone);
        if (matcher.find()) {
            ret = true;
        }
        return ret;
    }

    /**
     * 检查是否合法的纯数字格式的cydow云ID
     */
    public static boolean checkDordeniaCloudID(String dordeniaCloudID) {
        boolean ret = false;
        // Exactly nine ASCII digits; eight or ten digits, or any sign or space, fail.
        String regex = "^\\d{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(dordeniaCloudID);
        if (matcher.find()) {
            ret = true;
        }
        return ret;
    }

    /**
     * 检查是否6位数验证码格式
     */
    public static boolean checkIdentifyCode(String identifyCode) {
        boolean ret = false;
        // Exactly six ASCII digits, so a leading zero is allowed.
        String regex = "^\\d{6}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(identifyCode);
        if (matcher.find()) {
            ret = true;
        }
        return ret;
    }

    public static boolean checkUsernameFormat(String username) {
        boolean ret = false;
        String regex = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(username);
        if (matcher.find()) {
            ret = true;
        }
        return ret;
    }

    public static boolean checkEmailFormat(String email) {
        boolean ret = false;
        // The local part must end in a letter, digit or plus sign, and the domain must end with a
        // dot and an all-letter label. Trailing whitespace is accepted.
        String regex = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        if (matcher.find()) {
            ret = true;
        }
        return ret;
    }

    /**
     * 对显示的手机号进行模糊展示。
     */
    public static String getShowMobile(String mobile) {
        // Null or blank input gives an empty string rather than an exception.
        if (mobile == null || mobile.trim().isEmpty()) {
            return "";
        }
        // 去首尾空格
        mobile = mobile.trim();
        // After trimming, anything not exactly 11 characters long is returned without masking.
        if (mobile.length() != 11) {
            return mobile;
        }

        StringBuilder ret = new StringBuilder();
        // Keeps the first three and last four characters, so 12345678901 becomes 123****8901.
        ret.append(mobile.substring(0, 3));
        ret.append("****");
        ret.append(mobile.substring(7, 11));
        return ret.toString();
    }
}
