package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.contact.QRCodeFrame;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * C14: the QR code of a vCard, as the vCard pane opens it for a signed-in user, names the card,
 * its type and the user's cloud id for the phone that scans it.
 */
class ContactsQRCodeTest {

	@Test
	void vcardQRCodeCarriesTheCardAndTheSignedInUser() throws Exception {
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserId("u-qr-1");
		CloudUserManageService.getInstance().setCurrentUser(user);

		BufferedImage[] shown = new BufferedImage[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JSONObject qrData = new JSONObject();
				qrData.put("id", "vcard-7");
				qrData.put("name", "Li Lei");
				qrData.put("position", "Engineer");
				qrData.put("company", "Example Co");
				qrData.put("avatarwidth", 48);
				qrData.put("avatar", ContactsCacheAvatarManager.getAvatar("vcard-7", 48, null));
				qrData.put("cardtype", 2);
				QRCodeFrame frame = new QRCodeFrame(400, 550, qrData);
				shown[0] = qrImage(frame);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		assertNotNull(shown[0], "the frame shows a QR code");

		BufferedImage img = shown[0];
		int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
		JSONObject content = new JSONObject(text);
		assertEquals("vcard-7", content.optString("id"));
		assertEquals("u-qr-1", content.optString("cydowid"));
		assertEquals(2, content.optInt("cardtype"));
		assertEquals("pc", content.optString("devicetype"));
	}

	/** The largest image the frame shows in a label: the QR code (the avatar is smaller). */
	private static BufferedImage qrImage(Container c) {
		BufferedImage best = null;
		for (Component child : c.getComponents()) {
			BufferedImage found = null;
			if (child instanceof JLabel && ((JLabel) child).getIcon() instanceof ImageIcon
					&& ((ImageIcon) ((JLabel) child).getIcon()).getImage() instanceof BufferedImage) {
				found = (BufferedImage) ((ImageIcon) ((JLabel) child).getIcon()).getImage();
			} else if (child instanceof Container) {
				found = qrImage((Container) child);
			}
			if (found != null && (best == null || found.getWidth() > best.getWidth())) {
				best = found;
			}
		}
		return best;
	}
}
