package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The QR code of a vCard, as the vCard pane opens it for a signed-in user, names the card,
 * its type and the user's cloud id for the phone that scans it.
 */
class ContactsQRCodeTest {

	@Test
	void vcardQRCodeCarriesTheCardAndTheSignedInUser() throws Exception {
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserId("u-qr-1");
		CloudUserManageService.getInstance().setCurrentUser(user);

		List<BufferedImage> shown = new ArrayList<>();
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
				labelImages(frame, shown);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		String text = null;
		// the label shows the bare code, as drawn: read as such, each content reads
		for (BufferedImage img : shown) {
			int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			try {
				text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels))),
						Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
				break;
			} catch (ReaderException notAQRCode) {
				// the avatar or another image of the frame
			}
		}
		assertNotNull(text, "the frame shows a QR code; its label images: " + shown.stream()
				.map(i -> i.getWidth() + "x" + i.getHeight()).collect(Collectors.joining(", ")));
		JSONObject content = new JSONObject(text);
		assertEquals("vcard-7", content.optString("id"));
		assertEquals("u-qr-1", content.optString("cydowid"));
		assertEquals(2, content.optInt("cardtype"));
		assertEquals("pc", content.optString("devicetype"));
	}

	/** a card with no position or company, as the vCard made at registration, still opens its QR code */
	@Test
	void aCardWithoutPositionOrCompanyShowsItsQRCode() throws Exception {
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserId("u-qr-2");
		CloudUserManageService.getInstance().setCurrentUser(user);

		List<BufferedImage> shown = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// as the vCard pane fills it: a null position or company leaves the key out
				JSONObject qrData = new JSONObject();
				qrData.put("id", "vcard-8");
				qrData.put("name", "Han Meimei");
				qrData.put("position", (String) null);
				qrData.put("company", (String) null);
				qrData.put("avatarwidth", 48);
				qrData.put("avatar", ContactsCacheAvatarManager.getAvatar("vcard-8", 48, null));
				qrData.put("cardtype", 2);
				labelImages(new QRCodeFrame(400, 550, qrData), shown);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		assertFalse(shown.isEmpty(), "the frame shows the QR code");
	}

	/** The images the frame shows in labels: the QR code and the avatar. */
	private static void labelImages(Container c, List<BufferedImage> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getIcon() instanceof ImageIcon
					&& ((ImageIcon) ((JLabel) child).getIcon()).getImage() instanceof BufferedImage) {
				found.add((BufferedImage) ((ImageIcon) ((JLabel) child).getIcon()).getImage());
			} else if (child instanceof Container) {
				labelImages((Container) child, found);
			}
		}
	}
}
