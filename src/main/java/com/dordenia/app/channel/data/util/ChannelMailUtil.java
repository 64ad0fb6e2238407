/*
 * Parses mail address strings of the form Name <addr> to pull out the address, the display name or
 * the domain, and maps a mailbox label to a vendor name.
 */
package com.dordenia.app.channel.data.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ChannelMailUtil {

	/**
	 * 从通信地址中提取邮箱地址
	 * 
	 * @param email
	 * @return
	 */
	public static String extractAddress(String email) {
		String ret = email;
		if (email == null || "".equals(email.trim())) {
			return ret;
		}
		String pattern = "([^<]*)<([^>]*)>";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(email);
		if (m.find()) {
			ret = m.group(2);

		}
		// Both the bracketed part and unmatched input are XML-escaped, but the null or blank case
		// returned above is not.
		return StringEscapeUtils.escapeXml(ret);
	}

	/**
	 * 从通信地址中提取邮箱昵称
	 * 
	 * @param email
	 * @return
	 */
	public static String extractName(String email) {
		String name = "";
		if (email == null || "".equals(email.trim())) {
			return name;
		}
		String pattern = "([^<]*)<([^>]*)>";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(email);
		if (m.find()) {
			name = m.group(1);
		}
		if (name.isEmpty()) {
			name = extractPrefix(email);
		}
		name = name.trim();
		if (!name.isEmpty()) {
			pattern = "^\".*\"$";
			p = Pattern.compile(pattern);
			m = p.matcher(name);
			if (m.find()) {
				name = name.substring(1, name.length() - 1);
			}
		}
		return name;
	}

	private static String extractPrefix(String addr) {
		if (addr == null || addr.trim().isEmpty()) {
			return "";
		}
		int index = -1;
		// Cuts at '<' when present, otherwise at the first '@'; with neither, the whole trimmed
		// string is the prefix.
		index = addr.indexOf('<');
		if (index == -1) {
			index = addr.indexOf('@');
			if (index == -1) {
				return addr.trim();
			}
		}
		return addr.substring(0, index).trim();
	}

	public static String getDomain(String addr) {
		if (addr.contains("@"))
			return StringUtils.substringAfter(addr, "@");
		return "";
	}

	public static String getEmailVendor(String emailVendor) {
		// Known mailbox labels map to vendor names; null, empty and unknown labels are returned
		// unchanged.
		String vendor = null;
		if (emailVendor == null
				|| "".equals(emailVendor)) {
			vendor = emailVendor;
		} else if ("gmail".equals(emailVendor)) {
			vendor = "google";
		} else if ("hotmail".equals(emailVendor)
				|| "live".equals(emailVendor)) {
			vendor = "microsoft";
		} else if ("126".equals(emailVendor)
				|| "163".equals(emailVendor)
				|| "yeah".equals(emailVendor)) {
			vendor = "netease";
		} else if ("sina".equals(emailVendor)) {
			vendor = "sina";
		} else if ("sohu".equals(emailVendor)) {
			vendor = "sohu";
		} else if ("qq".equals(emailVendor)) {
			vendor = "tencent";
		} else if ("yahoo".equals(emailVendor)) {
			vendor = "yahoo";
		} else if ("21cn".equals(emailVendor)) {
			vendor = "21cn";
		} else if ("tom".equals(emailVendor)) {
			vendor = "tom";
		} else if ("sogou".equals(emailVendor)) {
			vendor = "sogou";
		} else {
			vendor = emailVendor;
		}
		return vendor;
	}
}
