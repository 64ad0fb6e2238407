/*
 * Drives the launched desktop program end to end. signedIn starts a local PIPS stub and a cloud
 * stub on the configured port, then launches the program. It registers a fresh mobile account and
 * logs it in. shareToMe sends cards to that account through ContactsShareModel, and once the
 * transmit monitor runs, stored polls the local transmit store for each card by subject. frame and
 * find walk every window's component tree on the event thread to locate showing frames. All tests
 * share the static servers and account id, so signedIn runs before them and stop after.
 */
package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.newmsg.ContactsNewMsgs;
import com.dordenia.app.contacts.share.ContactsShareModel;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.contacts.view.msgs.ContactsMsgCardPane;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.transmit.access.TransmitCloudAccesser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * On the started program: cards shared by the cloud to the user's own account (ContactsShareModel, as the share
 * window's 分享 runs it), fetched and stored as the desktop's transmit monitor does on the cloud's push, and opened in
 * the received-card window as the message centre opens them (ContactsNewMsgs.openMessage).
 */
class ContactsReceivedCardsTest {

	private static PipsServer pips;
	private static CloudServer cloud;
	private static String me;

	@BeforeAll
	static void signedIn() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		// The cloud stub listens on the port of the configured cloud server URL, so the program's
		// cloud client reaches it unchanged.
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, null);
		cloud.start();
		// The PIPS stub must already be up; the waits that follow block until the desktop exists
		// and a local PIPS user is current, the latter for at most 30 s.
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop(), "the desktop");
		ServiceBus.loadAppServices();
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		CloudUserManageService service = CloudUserManageService.getInstance();
		// A random suffix zero-padded to 8 digits gives a new 11-digit number on each run, e.g.
		// 1230 becomes "13700001230", so registration meets no existing account.
		String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
		// The result of the registration SMS request is handed to register as its verification
		// code.
		String sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG).optString("result");
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("cards-pass"));
		// Holds the registered account's id from register's result; shareToMe addresses each card
		// to it.
		me = service.register(user, sms).optString("result");
		service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("cards-pass"));
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	/** with the window on one card, a second card already saved on another device (status 2) is refused with an alert, and the window's waiting mask is hidden again */
	@Test
	void aCardSavedElsewhereLeavesTheOpenWindowUsable() throws Exception {
		// Both cards are shared before the monitor starts, so its fetch can find both.
		shareToMe("Li Lei");
		shareToMe("Han Meimei");
		// fetched and stored as the desktop's transmit monitor does at its start
		TransmitService.getInstance().startTransMessageMonitor();
		String first = stored("Li Lei");
		String second = stored("Han Meimei");
		ContactsNewMsgs.openMessage(first, "notice-" + first, null);
		// Polls for up to 60 s until the window is showing with its glass pane hidden, meaning the
		// first card has finished loading.
		ContactsNewMsgs window = LocalStart.waitFor(() -> {
			ContactsNewMsgs w = frame(ContactsNewMsgs.class);
			return w != null && w.isShowing() && !w.getGlassPane().isVisible() ? w : null;
		}, 60000);
		assertNotNull(window, "the first card is shown");
		// saved on another device of the same account
		assertEquals(200, new TransmitCloudAccesser().updateMessageStatus(second, 2, true, null).optInt("returncode"));
		ContactsNewMsgs.openMessage(second, "notice-" + second, null);
		// A showing OConfirmFrame is taken as the alert refusing the card.
		assertNotNull(LocalStart.waitFor(() -> frame(OConfirmFrame.class), 30000), "the card is no longer there to save");
		// Two empty event-thread round trips let tasks queued around the alert, and any they queue
		// in turn, run before the window's state is checked.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(window.isShowing(), "the window stays on the first card");
		assertFalse(window.getGlassPane().isVisible(), "no waiting mask blocks the window");
	}

	/** one card shown for a contact and then for another holds only the second one's portrait */
	@Test
	void aCardShownForTwoContactsKeepsOnePortrait() throws Exception {
		// The count goes into a list because the lambda runs on the event thread and cannot assign
		// a local variable.
		List<Integer> pieces = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			ContactsMsgCardPane card = new ContactsMsgCardPane();
			for (String name : new String[] { "Li Lei", "Han Meimei" }) {
				ContactsContact contact = new ContactsContact();
				contact.setName(name);
				contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
				// showData runs twice on the same pane; if the second call kept the first
				// portrait, the image panel would hold two pieces instead of one.
				card.showData(contact);
			}
			try {
				// The private headportrait field is read by reflection; any reflective failure
				// becomes an IllegalStateException and fails the test.
				Field head = ContactsMsgCardPane.class.getDeclaredField("headportrait");
				head.setAccessible(true);
				pieces.add(((OImagePanel) head.get(card)).getImagePieces().size());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(List.of(1), pieces);
	}

	/** shares a new contact to me as the share window does */
	private static void shareToMe(String name) throws Exception {
		ContactsContact contact = new ContactsContact();
		contact.setName(name);
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		String id = ContactsProcessor.saveOne(contact, false, null);
		// The only receiver is the own account, so the shared card comes back to this same
		// machine.
		List<OContactItem> to = new ArrayList<>(Arrays.asList(new OContactItem(null, "我", me)));
		ShareResult result = new ContactsShareModel().doShare(to, new ArrayList<ContactsVcard>(),
				new ArrayList<>(Arrays.asList(ContactsProcessor.getContactById(id))), "", true);
		// With one receiver, success means exactly one entry in the success list.
		assertEquals(1, result.getSucList().size(), "sent");
	}

	/** the id of the received card's message, once the transmit monitor has stored it */
	private static String stored(String name) throws Exception {
		TransMessage stored = LocalStart.waitFor(() -> {
			// Matches incoming (transtype=1) contact-channel messages whose subject is the
			// contact's name, and returns the first one as soon as any is stored.
			List<TransMessage> got = TransmitService.getInstance().queryMessage("transtype=1 and channel='contact' and subject='" + name + "'");
			return got.isEmpty() ? null : got.get(0);
		}, 60000);
		assertNotNull(stored, "the monitor stores the card");
		return stored.getMsgid();
	}

	/**
	 * Returns the first showing instance of the type across all windows, or null; the walk runs on
	 * the event thread so the trees are not read while Swing changes them.
	 */
	private static <T> T frame(Class<T> type) throws Exception {
		List<T> found = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				find(w, type, found);
			}
		});
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T> void find(Component c, Class<T> type, List<T> found) {
		// A showing match is taken without searching its children; a match that is not showing is
		// skipped, but its children are still searched.
		if (type.isInstance(c) && c.isShowing()) {
			found.add(type.cast(c));
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
	}

	/** a contact whose origin is plain text, not a JSON object, is stored with its fields after the origin */
	@Test
	void aContactWithAPlainTextOriginKeepsItsTimes() throws Exception {
		ContactsContact contact = new ContactsContact();
		contact.setName("Zhang San");
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setOrigin("address book");
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		String id = ContactsProcessor.saveOne(contact, false, null);
		assertNotNull(id);
		HashMap<String, Object> byId = new HashMap<>();
		byId.put("id", id);
		// The row is read by id straight through DataAccess, so the assertions see the stored
		// values rather than anything ContactsProcessor derives.
		ContactsContact saved = DataAccess.getInstance().get(ContactsContact.class, byId, null).get(0); // the stored row
		assertEquals("address book", saved.getOrigin());
		assertNotNull(saved.getUpdateTime(), "the update time after the origin is stored");
	}
}
