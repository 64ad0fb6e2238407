/*
 * Builds the cloud-user dialog frames and holds static format checks for the values those dialogs
 * take in. The alert methods look up their title and message by key through the shared
 * UIAdapterUtil instance, which the static block loads once. The check methods each compile a
 * regular expression on every call and report whether the whole input matches. getShowMobile masks
 * a phone number for display.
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
	 * Shared by every factory method; it is set once when the class loads, so any method can use
	 * it without setup.
	 */
	private static UIAdapterUtil adapter = null;

	static {
		adapter = UIAdapterUtil.getInstance();
	}

	public static OBaseFrame createNoNetworkTipFrame() {
		// Unlike createAlertFrame, this passes an empty frame class and locks no frame.
		String alertMsg = adapter.getGlobalString("CloudUser_Tip_NoNetwork");
		OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "", alertMsg,
				OConfirmFrame.ConfirmType.WARN);

		return alert;
	}

	public static LoginRegisterFrame createLoginRegCloudUserFrame() {
		LoginRegisterFrame frame = new LoginRegisterFrame();

		return frame;
	}

	public static RegisterCloudUserFrame createRegCloudUserFrame(String mobile) {
		RegisterCloudUserFrame frame = new RegisterCloudUserFrame(mobile);

		return frame;
	}

	public static LoginCloudUserFrame createLoginCloudUserFrame() {
		LoginCloudUserFrame frame = new LoginCloudUserFrame();

		return frame;
	}

	public static ReLoginCloudUserFrame createReLoginCloudUserFrame() {
		ReLoginCloudUserFrame frame = new ReLoginCloudUserFrame();

		return frame;
	}

	public static CheckedUserUnRegisteredFrame createCheckedUserUnRegisteredFrame() {
		CheckedUserUnRegisteredFrame frame = new CheckedUserUnRegisteredFrame();

		return frame;
	}

	public static OBaseFrame createAlertFrame(OBaseFrame parentframe, String alertMsg,
			OConfirmFrame.ConfirmType confirmType) {
		// With a null parent the alert gets an empty frame class and locks nothing; otherwise it
		// takes the parent's frame class and locks the parent frame.
		String frameclass = "";
		if (parentframe != null)
			frameclass = parentframe.getFrameClass();
		OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), frameclass, alertMsg,
				confirmType);
		if (parentframe != null)
			alert.lockFrame(parentframe);

		return alert;
	}

	/**
	 * 检查手机号码格式
	 * 
	 * @param cellphone
	 * @return
	 */
	public static boolean checkMobilePhone(String cellphone) {
		boolean ret = false;
		// Eleven digits, starting with 1 and then 3 to 9: "13812345678" passes, while
		// "12812345678" and "1381234567" fail. The anchors turn find() into a whole-string match,
		// and a null argument throws NullPointerException from matcher().
		String regex = "^[1][3-9][0-9]{9}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(cellphone);
		if (matcher.find()) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 检查CydowCloudID号码格式
	 * 
	 * @param dordeniaCloudID
	 * @return
	 */
	public static boolean checkDordeniaCloudID(String dordeniaCloudID) {
		boolean ret = false;
		// Exactly nine digits 0-9, so "123456789" passes and "12345678" fails.
		String regex = "^\\d{9}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(dordeniaCloudID);
		if (matcher.find()) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 校验手机验证码格式
	 * 
	 * @param identifyCode
	 * @return
	 */
	public static boolean checkIdentifyCode(String identifyCode) {
		boolean ret = false;
		// Exactly six digits, for example "042817"; any other length or a non-digit fails.
		String regex = "^\\d{6}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(identifyCode);
		if (matcher.find()) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 检查用户名格式，只允许字母，数字，下划线及汉字构成的用户名
	 * 
	 * @param username
	 * @return
	 */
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

	/**
	 * 检查邮箱格式
	 * 
	 * @param email
	 * @return
	 */
	public static boolean checkEmailFormat(String email) {
		boolean ret = false;
		String regex = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		if (matcher.find()) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 获取要显示的手机号码
	 * 
	 * @param mobile
	 * @return
	 */
	public static String getShowMobile(String mobile) {
		// Null or blank input yields an empty string; any other input is trimmed before the length
		// check.
		if (mobile == null || mobile.trim().isEmpty()) {
			return "";
		}
		mobile = mobile.trim();
		// Only values of exactly 11 characters are masked; any other length comes back trimmed but
		// unmasked.
		if (mobile.length() != 11) {
			return mobile;
		}
		StringBuilder ret = new StringBuilder();
		// Keeps the first three and last four characters, so "13812345678" becomes "138****5678".
		ret.append(mobile.substring(0, 3));
		ret.append("****");
		ret.append(mobile.substring(7, 11));

		return ret.toString();
	}
}
