package com.dordenia.app.channel.util;

import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Helpers of the first Channel views: alerts shown over the Channel frame, sizes, texts and
 * mail addresses.
 */
public class ChannelUtil {

	/** The frame that holds comp (comp itself when it is one), or null. */
	public static OBaseFrame getParentAppFrame(Component comp) {
		while (comp != null && !(comp instanceof OBaseFrame)) {
			comp = comp.getParent();
		}
		return (OBaseFrame) comp;
	}

	/** Opens a dialog as one of the Channel frame's. */
	public static void showDialogInApp(OBaseFrame dialog) {
		ChannelShowUtil.showFrameInApp(dialog);
	}

	/** Opens a dialog over another dialog, with its class and icon, and locks that one. */
	public static void showDialogInDialog(OBaseFrame parentDialog, OBaseFrame dialog) {
		dialog.setFrameClass(parentDialog.getFrameClass());
		dialog.setFrameIcon(parentDialog.getFrameIcon());
		dialog.open();
		dialog.lockFrame(parentDialog);
	}

	public static void showMessagePanel(Component parent, String title, String text, boolean lock) {
		showMessagePanel(parent, title, ConfirmType.WARN, text, lock);
	}

	/**
	 * Shows text in an alert; with lock, the frame that holds parent is locked while it is open
	 * (without a parent frame it opens as one of the Channel frame's).
	 */
	public static void showMessagePanel(Component parent, String title, ConfirmType type, String text, boolean lock) {
		OBaseFrame frame = getParentAppFrame(parent);
		OAlertFrame alert = new OAlertFrame(title, frame != null ? frame.getFrameClass() : "ChannelIFrame", text, type);
		if (frame == null) {
			showDialogInApp(alert);
			return;
		}
		alert.setFrameIcon(frame.getFrameIcon());
		alert.open();
		if (lock) {
			alert.lockFrame(frame);
		}
	}

	/** Shows the messages one a line under the title in one alert. */
	public static void showMessagesPanel(String title, List<String> msgs, boolean lock) {
		StringBuilder text = new StringBuilder();
		for (String msg : msgs) {
			text.append(text.length() > 0 ? "\n" : "").append(msg);
		}
		showMessagePanel(null, title, text.toString(), lock);
	}

	public static String byteCountToDisplaySize(long size) {
		return OFileTool.byteCountToDisplaySize(size);
	}

	/** The text cut with an ellipsis to fit width pixels of fm. */
	public static String cutString(String text, FontMetrics fm, int width) {
		if (text == null || fm.stringWidth(text) <= width) {
			return text;
		}
		int len = fm.stringWidth("…");
		for (int i = 0; i < text.length(); i++) {
			len += fm.charWidth(text.charAt(i));
			if (len > width) {
				return text.substring(0, i) + "…";
			}
		}
		return text;
	}

	public static String getEmailVendor(String vendor) {
		return ChannelMailUtil.getEmailVendor(vendor);
	}

	public static boolean isEmpty(String text, boolean trim) {
		return text == null || (trim ? text.trim() : text).isEmpty();
	}

	/** Whether text is a mail address. */
	public static boolean retrieveData(String text) {
		return text != null && IsEmail.isEmail().matches(text.trim());
	}

	/** The image in the bytes, or null. */
	public static Image transImage(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			return null;
		}
	}
}
