/*
 * Small Swing and HTML helpers: the current user id, the enclosing JFrame of a component, and
 * wrapping or unwrapping a mail body in html and body tags.
 */
package com.dordenia.app.channel.util;

import com.dordenia.framework.user.service.UserManageService;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * GUI工具类
 */
public class GUIUtilities {

	public static String getUserId() {
		return UserManageService.getInstance().getCurrentUser().getUserId();
	}

	/**
	 * 获取组件的顶层父窗口
	 * 
	 * @param comp
	 * @return
	 */
	public static JFrame getTopFrame(JComponent comp) {
		// Tries the window ancestor first, then the root; returns null for a null component or
		// when neither is a JFrame.
		if (comp != null) {
			// 获取对象的祖先节点Window
			Window win = SwingUtilities.getWindowAncestor(comp);
			if ((win != null) && (win instanceof JFrame)) {
				return (JFrame) win;
			}
			Component top = SwingUtilities.getRoot(comp);
			if ((top != null) && (top instanceof JFrame)) {
				return (JFrame) top;
			}
		}
		return null;
	}

	/**
	 * 返回邮件回复区间
	 * 
	 * @return
	 */
	public static String getMailReplyArea() {
		return "<p style='margin-top: 0'></p><p style='margin-top: 0'></p><p style='margin-top: 0'></p>";
	}

	/**
	 * 增加HTML标志
	 * 
	 * @param body
	 * @return
	 */
	public static String addHTMLFlag(String body) {
		StringBuilder html = new StringBuilder();
		html.append("<html><body>");
		html.append(body);
		html.append("</body></html>");
		return html.toString();
	}

	public static String getBody(String html) {
		if (html == null || html.isEmpty()) {
			return html;
		}
		// Only an exact lowercase <body> without attributes is found, and the 6 skipped is its
		// length. A missing </body> takes the rest and a missing <body> returns the input, so
		// getBody(addHTMLFlag(s)) gives s back when s contains no </body>.
		int index0 = html.indexOf("<body>");
		int index1 = html.indexOf("</body>");
		if (index0 != -1) {
			if (index1 == -1) {
				index1 = html.length();
			}
			html = html.substring(index0 + 6, index1);
		}
		return html;
	}
}
