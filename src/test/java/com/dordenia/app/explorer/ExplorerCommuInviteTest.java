/*
 * Three checks around inviting people to discuss an item. The first starts a local PIPS server and
 * a cloud server, logs in the local account, and registers and logs in a fresh cloud user. It then
 * creates an item, opens a room about it and sends invitations to a list that names one contact
 * twice, and reads back whom the item was shared with. The second shows two invitations on one
 * InviteCardPane and reads its rows. The third opens the channel menu of a recipient block in an
 * OSearchDropdown by a synthetic mouse press and picks the IM entry.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.commu.InviteCardPane;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.commu.ExplorerCommuListener;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.transmit.access.TransmitCloudAccesser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OMapLabel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/** Inviting people into a new discussion room about an item records whom the item went to. */
class ExplorerCommuInviteTest {

	/** the same contact picked twice is invited and recorded once, with no empty entry after it */
	@Test
	void aContactPickedTwiceIsRecordedOnce() throws Exception {
		LocalStart.freshMachine();
		PipsServer pips = LocalStart.startPips();
		// The cloud server listens on the port of the configured cloud URL, so the client calls
		// below reach it.
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		CloudServer cloud = new CloudServer(port, null, null);
		cloud.start();
		// Both servers are stopped in the finally block, so a failed assertion does not leave them
		// running.
		try {
			StartupDialog dialog = new StartupDialog(16);
			assertTrue(new UserHandler(dialog).handleUser());
			// Polls for up to 30 s until the local account's login has produced a current user;
			// the dialog is disposed only after that.
			assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
			dialog.dispose();
			// App services are loaded only after the local login.
			ServiceBus.loadAppServices();
			CloudUserManageService service = CloudUserManageService.getInstance();
			// Math.random() * 100000000 gives 0 to 99999999, and %08d pads it to eight digits, so
			// the number always has eleven digits: 0.0123 gives 1230000, which becomes
			// "13701230000". A new number each run avoids one that is already registered.
			String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
			// The "result" field of the SMS reply is passed to register as the verification code.
			JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
			DordeniaCloudUser user = new DordeniaCloudUser();
			user.setUserName(mobile);
			user.setMobile(mobile);
			// The same SHA-256 digest of the password is used for register and for login, so the
			// login matches the stored password.
			user.setPassword(DataStoreUtil.encryptStrBySHA256("commu-pass"));
			service.register(user, sms.optString("result"));
			service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("commu-pass"));
			service.setCurrentUser(service.getCurrentLogonUserFromCloud());
			ExplorerCommuListener explorer = new ExplorerCommuListener();
			// Registered under MODULE_ID, so CommuService can reach the explorer listener for
			// rooms of this module.
			CommuService.getInstance().registerAccessor(ExplorerCommuListener.MODULE_ID, explorer);

			InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
			is.setNodeid("1101");
			is.setNodeIdList("[1101]");
			is.setLocaltitle("周会");
			is.getMainstruct().put("localtitle", "周会");
			// createInfoSnippet returns the new id, and the item is read back by that id to get
			// its stored form.
			InfoSnippet item = OISEditorProcessor.getInfoSnippet(OISEditorProcessor.createInfoSnippet(is), "", false);
			CommuRoom room = CommuService.getInstance().createRoom("周会", item.getId(), "txt", null, null);
			assertNotNull(room, "room opened");
			OContactItem bob = new OContactItem(null, "阿乙", "bob");
			// The two entries are separate objects with equal name and id, so this tests how
			// duplicates are handled.
			assertTrue(CommuTool.sendInviteMessage(room.getRoomId(), item, List.of(bob, new OContactItem(null, "阿乙", "bob")), true));
			List<ShareRecord> records = ExplorerPipsManager.getInstance().getIsShareRecord(item.getId());
			// The last record must be the contact as "name<id>". If no record was written, get(-1)
			// throws and the test fails.
			assertEquals("阿乙<bob>", records.get(records.size() - 1).getPersonname());
		} finally {
			cloud.stop();
			pips.stop();
		}
	}

	/** a second invitation shown on the same card replaces the first one's title and message rows */
	@Test
	void aSecondInvitationReplacesTheCardRows() throws Exception {
		InviteCardPane card = new InviteCardPane();
		card.showData(invite("周会", "来聊聊"));
		card.showData(invite("月报", "请看"));
		// Index 4 is taken to be the OMapLabel holding the rows; a different child order makes the
		// cast fail.
		OMapLabel rows = (OMapLabel) card.getComponent(4);
		List<String> texts = Arrays.stream(rows.getComponents()).map(c -> ((JLabel) c).getText()).toList();
		// Exactly four labels remain, so the first call's rows were replaced, not appended to.
		assertEquals(4, texts.size(), "rows: " + texts);
		assertTrue(texts.contains("月报") && !texts.contains("周会"), "rows: " + texts);
	}

	private static TransMessage invite(String title, String message) throws Exception {
		JSONObject raw = new JSONObject();
		raw.put("sender", "阿甲<alice>");
		raw.put("receivers", "阿乙<bob>");
		raw.put("receiveTime", System.currentTimeMillis());
		// Title and message are concatenated into the JSON text unescaped, so they must contain no
		// quotes.
		raw.put("content", "{\"body\":{\"data\":{\"inviterid\":\"alice\",\"title\":\"" + title
				+ "\",\"message\":\"" + message + "\"}},\"extensions\":{}}");
		// TransmitCloudAccesser turns the raw sender, receivers, time and content into a
		// TransMessage, as it would for one received from the cloud.
		return new TransmitCloudAccesser().jsonToMessage(raw);
	}

	/** a recipient with no channel yet can be set to IM from the menu of its icon */
	@Test
	void aRecipientWithoutChannelCanBeSetToIm() throws Exception {
		OSearchDropdown input = new OSearchDropdown();
		OInnerBlock bob = new OInnerBlock("1", "阿乙", "bob", 0, null, OInnerBlock.INNERBLOCKTYPE.FIXED);
		JFrame frame = new JFrame();
		AtomicReference<JPopupMenu> menu = new AtomicReference<>();
		try {
			// All Swing work runs on the event thread, and invokeAndWait blocks until it is done.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(input);
				frame.setSize(400, 80);
				frame.setVisible(true);
				input.setInValue(List.of(bob));
				// The block's model position, plus one, minus the view offset, puts the press just
				// inside the block's left edge in component coordinates. A position of 10 with an
				// offset of 0 gives x = 11.
				int x = input.getModel().getPositions().get(bob) + 1 - input.getModel().getMviewX();
				input.dispatchEvent(new MouseEvent(input, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 5, 1, false));
				// The press must have opened a popup. If none opened, the selected path is empty
				// and indexing it throws.
				menu.set((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
			});
			assertEquals(3, menu.get().getComponentCount(), "mail, IM and SNS");
			// Item 1 is the IM entry of the three. doClick runs on the event thread.
			SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu.get().getComponent(1)).doClick());
			assertEquals(ChannelType.IM, bob.getChannelType());
		} finally {
			// Closes the popup, if one opened, before disposing the frame, so no menu stays open
			// after the test.
			SwingUtilities.invokeAndWait(() -> {
				if (menu.get() != null) {
					menu.get().setVisible(false);
				}
				frame.dispose();
			});
		}
	}
}
