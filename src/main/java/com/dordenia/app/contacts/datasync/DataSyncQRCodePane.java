/*
 * Shows either a sync QR code or a download image, with an HTML tip beneath it. showSyncQRCode
 * builds a JSON payload from the session id, the transfer code and the current cloud user.
 * QRCodeUtil renders that payload as a JPG in the temp directory, and the file is read back and
 * scaled to a square. A missing session id or any exception shows a text message instead of an
 * image. showDownloadQRCode restores the bundled download image, and showNetErr replaces only the
 * image area with a network error text, leaving the tip as it was.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.QRCodeUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DataSyncQRCodePane extends JPanel {

	/** UI适配工具类 */
	private UIAdapterUtil	adapterUtil	= UIAdapterUtil.getInstance();

	/** 全局间距大小 */
	private int				space		= adapterUtil.getGlobalBaseSize("SPACING");

	private JLabel			qrcode;

	private JLabel			tip;

	public DataSyncQRCodePane() {
		createComps();
	}

	private void createComps() {
		this.setBackground(adapterUtil.getGlobalColor("WHITE"));
		this.setLayout(new MigLayout("insets " + space * 2, "[100%, center]", "[66%, center][33%, center]"));
		qrcode = new JLabel(new ImageIcon(adapterUtil.getLocalImage("/contacts/datasync/download.png")));
		qrcode.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		this.add(qrcode, "span");
		tip = new JLabel();
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		this.add(tip, "span");
	}

	public void showSyncQRCode(String sessionId) {
		// Clears both icon and text first so an earlier image or message never remains next to the
		// new content.
		qrcode.setIcon(null);
		qrcode.setText("");
		String filePath = "";
		String fileName = "";
		ImageIcon icon = null;
		// A null or empty session id skips encoding and falls through to the text-only message.
		if (sessionId != null && !sessionId.isEmpty()) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("mid", "d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
				obj.put("sid", sessionId);
				obj.put("tcode", DataSyncService.getInstance().getTransCode());
				DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
				obj.put("uid", cloudUser.getUserId());
				filePath = Utils.TEMP_DIR;
				fileName = "tf_ip_qrcode";
				QRCodeUtil.encode(obj.toString(), filePath, fileName, true);
				// The path must match what encode was given: temp dir, separator and the fixed
				// file name, plus a .jpg suffix; the same name is used on every call.
				java.io.File iconImage = new java.io.File(filePath + File.separator + fileName + ".jpg");
				icon = new ImageIcon(ImageIO.read(iconImage));
				// The configured block width is used for both sides, so the image is square.
				icon.setImage(icon.getImage().getScaledInstance(
						adapterUtil.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width,
						adapterUtil.getLocalBlockParams("CONTACTS.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT));
				qrcode.setIcon(icon);
			}
			catch (Exception ex) {
				qrcode.setIcon(null);
				qrcode.setText(adapterUtil.getLocalString("Contacts_DataSync_IPNULL"));
			}
		}
		else {
			qrcode.setText(adapterUtil.getLocalString("Contacts_DataSync_IPNULL"));
		}
		// The app name is wrapped in a font tag and passed as the argument of the scan format
		// string.
		String mobileAppName = "<font color='#FC9C1E'>" + adapterUtil.getLocalString("Contacts_DataSync_tip_mobiletimeflow")
				+ "</font>";
		String scanTip = String.format(adapterUtil.getLocalString("Contacts_DataSync_tip_scan"), mobileAppName);
		String downloadTip = adapterUtil.getLocalString("Contacts_DataSync_tip_download");
		// Each tip paragraph is padded by space on top, twice space on left and right, and nothing
		// at the bottom; for example, space 5 gives 5px 10px 0 10px.
		String pStyle = "<p style='padding: " + space + "px " + space * 2 + "px 0 " + space * 2 + "px'>";
		tip.setText("<html>" + pStyle + scanTip + pStyle + downloadTip + "</html>");
	}

	public void showDownloadQRCode() {
		qrcode.setIcon(null);
		qrcode.setText("");
		qrcode.setIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/datasync/download.png")));
		String mobileAppName = "<font color='#FC9C1E'>" + adapterUtil.getLocalString("Contacts_DataSync_tip_mobiletimeflow")
				+ "</font>";
		tip.setText("<html>" + String.format(adapterUtil.getLocalString("Contacts_Download_tip_scan"), mobileAppName)
				+ "</html>");
	}

	public void showNetErr() {
		qrcode.setIcon(null);
		qrcode.setText(adapterUtil.getLocalString("Contacts_DataSync_NetErr"));
	}
}
