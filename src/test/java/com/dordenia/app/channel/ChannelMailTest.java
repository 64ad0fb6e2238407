/*
 * Runs the channel's mail, cloud-message, notice, settings and editor code end to end against real
 * local services. start builds a fresh local machine, the stub servers, a logged-in user, the
 * GreenMail mailboxes and the services once for the whole class, and stop tears them down. Nothing
 * is reset between tests, so the helpers tolerate earlier tests: ensured adds an account only when
 * it is absent, and most polling tests use an account of their own. The account, draft and inbox
 * helpers build the same objects the UI would before handing them to ChannelProcessor.
 */
package com.dordenia.app.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;


import javax.mail.Part;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.channel.access.DataAccess;
import com.dordenia.app.channel.action.ChannelActionProvider;
import com.dordenia.app.channel.component.animatelist.AnimateList;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.cychnl.DordeniaChannelDbAdapter;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.util.JsonUtil;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.constant.ChannelAppConstant.MsgEditType;
import com.dordenia.app.channel.feedback.FeedbackEditorModel;
import com.dordenia.app.channel.main.message.editor.MessageEditorModel;
import com.dordenia.app.channel.main.message.editor.MessageEditorPane;
import com.dordenia.app.channel.setting.editor.CommomEditModel;
import com.dordenia.app.channel.setting.editor.MailAccountEditModel;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.res.ResLoader;
import com.dordenia.framework.widget.basic.OBigFileAttachList;
import com.dordenia.framework.widget.basic.element.BigFileAttachItem;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.main.message.save.MessageSaveModel;
import com.dordenia.app.channel.tomsgcenter.ChannelToMsgCenter;
import com.dordenia.app.channel.view.section.OChannelAccountMenu;
import com.dordenia.app.channel.view.section.OChannelPopuMenu;
import com.dordenia.app.channel.view.section.OContactFolderList;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.service.OriChannelService;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.tool.html.comp.ExtendedTextPane;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The mail jobs through the processor the app's UI calls and the bus service OriChannelService, on a
 * logged-in local account (its database holds the channel tables and the dordenia.test server
 * defaults) and GreenMail on the ports those defaults name.
 */
class ChannelMailTest {

	/**
	 * All four are made once in start. stop shuts the mail, cloud and pips servers in the reverse
	 * of their start order and then disposes the dialog.
	 */
	private static PipsServer pips;
	private static CloudServer cloud;
	private static GreenMail mail;
	private static StartupDialog dialog;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		// The stub listens on the port of the configured cloud URL, so the client and the stub
		// agree. URI.getPort gives -1 when that URL names no port.
		int cloudPort = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(cloudPort, null, "tcp://" + ParamConfigService.getInstance().getParamConfig("PushMqHost").getValue() + ":1883");
		cloud.start();
		dialog = new StartupDialog(16);
		// The login through the startup dialog's handler must succeed, and the wait must see a
		// current user, before the mailboxes and services are set up.
		assertTrue(new UserHandler(dialog).handleUser());
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		// There are three GreenMail servers on the loopback address. Each mailbox added here logs
		// in with its full address and the password that ensured hands to account().
		mail = new GreenMail(new ServerSetup[] {new ServerSetup(3025, "127.0.0.1", "smtp"),
				new ServerSetup(3110, "127.0.0.1", "pop3"), new ServerSetup(3143, "127.0.0.1", "imap")});
		mail.start();
		mail.setUser("alice@dordenia.test", "alice@dordenia.test", "secret");
		for (String user : new String[] {"bob", "erin", "frank", "gina", "hank", "ivan", "jack", "kate", "liam", "mia"}) {
			mail.setUser(user + "@dordenia.test", user + "@dordenia.test", "secret");
		}
		// These are constructed only for their effects. Later tests reach OriChannelService by
		// name through Service.execute and never touch these instances.
		new OriChannelService();
		new OriExplorerService(); // the auto-saved to-do items are the explorer's
		ChannelProcessor.initService(); // as the desktop's start does; the poll timer is made on a pool thread
		// A fixed pause, so the work initService started on pool threads can begin before the
		// first test polls.
		Thread.sleep(1000);
	}

	@AfterAll
	static void stop() {
		mail.stop();
		cloud.stop();
		pips.stop();
		dialog.dispose();
	}

	/** A mail with more attachments than the card's strip holds shows the strip's scroll arrows */
	@Test
	void manyAttachmentsShowTheScrollArrows() throws Exception {
		// The image matches the list's bounds, so painting the whole list lands inside it and the
		// pixel read later is in range.
		BufferedImage img = new BufferedImage(400, 173, BufferedImage.TYPE_INT_RGB);
		OBigFileAttachList list = new OBigFileAttachList(e -> { });
		SwingUtilities.invokeAndWait(() -> {
			list.setBackground(Color.WHITE);
			list.setBounds(0, 0, 400, 173);
			List<BigFileAttachItem> items = new ArrayList<>();
			// Six items at 400 pixels wide are what make the strip need its arrows.
			for (int i = 0; i < 6; i++) {
				items.add(new BigFileAttachItem("a" + i + ".txt", "txt", 10, "id" + i));
			}
			list.setItems(items);
			list.paint(img.getGraphics());
		});
		// The sample point lies inside the left arrow's area, shifted right by the model's spacing
		// and at half the area's height. With nothing painted there the pixel would keep the white
		// background, so a pixel that is not white shows the arrow.
		Rectangle left = list.getModel().getLnaviitem().getArea();
		assertNotEquals(Color.WHITE.getRGB(), img.getRGB(left.x + list.getModel().getSpace(), left.y + left.height / 2));
	}

	/** An account as the account editor fills it from the domain's server defaults. */
	private static UserAccount account(String address, String password, String receiveType) {
		ChannelDef def = null;
		// There is no break, so if several defaults share the domain, the last one listed wins.
		for (ChannelDef d : ChannelProcessor.getChannelDefs()) {
			if ("dordenia.test".equals(d.getDomain())) {
				def = d;
			}
		}
		assertNotNull(def, "the seeded server defaults of dordenia.test");
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("Mail_Received_Type", receiveType);
		config.put("CHANNELACCOUNT_POLL_HIS_MONTH", "1");
		config.put("Receive-Alert", "1");
		config.put("Re-Fw-Type", "0");
		for (ChannelProtocol p : def.getProtocols()) {
			// Each protocol fills one side or none: SMTP fills the Sent_ keys, and the protocol
			// named like receiveType fills the Receive_ keys. Example: with receiveType IMAP and
			// protocols SMTP, POP3 and IMAP, POP3 is skipped. The keys then become Sent_Server,
			// Sent_Port and Sent_Auth, plus Receive_Server, Receive_Port and Receive_Auth.
			String side = p.getName().equals("SMTP") ? "Sent" : p.getName().equals(receiveType) ? "Receive" : null;
			if (side != null) {
				config.put(side + "_Server", p.getServer());
				config.put(side + "_Port", p.getPort());
				config.put(side + "_Auth", p.getAuth());
			}
		}
		UserAccount acc = new UserAccount();
		acc.setAccount(address);
		// The display name is the part of the address before '@'. An address without '@' makes
		// indexOf return -1, and substring then throws.
		acc.setName(address.substring(0, address.indexOf('@')));
		acc.setPassword(password);
		acc.setChannelType(ChannelType.EMAIL);
		acc.setConfig(config);
		return acc;
	}

	private static UserAccount ensured(String address, String receiveType) {
		// Adding only when absent lets a test run before or after another test that added the same
		// address. The second lookup returns the processor's own entry, whose id the tests rely
		// on.
		if (added(address) == null) {
			assertTrue(ChannelProcessor.addAccount(account(address, "secret", receiveType)));
		}
		return added(address);
	}

	private static UserAccount added(String address) {
		// The address must match exactly and case-sensitively; the result is null when the
		// processor lists no such account.
		for (UserAccount acc : ChannelProcessor.getAccounts()) {
			if (acc.getAccount().equals(address)) {
				return acc;
			}
		}
		return null;
	}

	/** Whether the account is among those UserAccountManager loads at start (deleted = 0). */
	private static boolean stored(UserAccount acc) {
		// This reads the store directly, not the processor's list, so it sees what a restart would
		// load.
		HashMap<String, Object> live = new HashMap<String, Object>();
		live.put("deleted", 0);
		for (UserAccount a : DataAccess.getInstance().get(UserAccount.class, live, null)) {
			// The match is by id, so acc must come from the processor, not from account(), which
			// sets no id.
			if (a.getId().equals(acc.getId())) {
				return true;
			}
		}
		return false;
	}

	private static List<MessageStatus> inbox(UserAccount acc) {
		// Seen is left unset here; the read-marking test sets it to false on its own copy to count
		// unread mails. Each call builds a new status, so that change does not reach other calls.
		MessageStatus status = new MessageStatus();
		status.setUserAccId(acc.getId());
		status.setDraft(false);
		status.setTrashed(false);
		return new ArrayList<MessageStatus>(Arrays.asList(status));
	}

	private static ComMessage received(UserAccount acc, String subject) throws Exception {
		// Waits up to 30 seconds for the mail to appear; a null result means it never did.
		return LocalStart.waitFor(() -> inInbox(acc, subject), 30000);
	}

	private static ComMessage inInbox(UserAccount acc, String subject) {
		// Only what the arguments 0 and 50 select is scanned, and the first subject match is
		// returned. There is no waiting, so callers use this right after a change they expect to
		// show at once.
		for (ComMessage m : ChannelProcessor.getMessagesByStatus(inbox(acc), 0, 50)) {
			if (subject.equals(m.getSubject())) {
				return m;
			}
		}
		return null;
	}

	@Test
	void anAccountIsTestedAddedEditedAndDeleted() {
		// returncode is the string 0 on failure and 1 on success. For the right password,
		// returnmsg serves as the assertion message, so a failure shows it.
		JSONObject wrong = ChannelProcessor.connectTest(account("alice@dordenia.test", "nope", "POP3"));
		assertEquals("0", wrong.optString("returncode"), "a wrong password fails the connection test");
		JSONObject right = ChannelProcessor.connectTest(account("alice@dordenia.test", "secret", "IMAP"));
		assertEquals("1", right.optString("returncode"), right.optString("returnmsg"));

		assertTrue(ChannelProcessor.addAccount(account("carol@dordenia.test", "secret", "POP3")));
		UserAccount carol = added("carol@dordenia.test");
		assertNotNull(carol);
		// Both the processor's list and the store are checked, once after adding and again after
		// deleting.
		assertTrue(stored(carol), "the stored account is read back as the next start reads the accounts");
		carol.setName("Carol");
		assertTrue(ChannelProcessor.updateAccount(carol));
		assertEquals("Carol", added("carol@dordenia.test").getName());
		assertTrue(ChannelProcessor.delAccount(carol));
		assertEquals(null, added("carol@dordenia.test"));
		assertFalse(stored(carol), "a deleted account is not loaded again");
	}

	@Test
	void anEditSavedAfterItsAccountWasDeletedDoesNotBringItBack() {
		ensured("alice@dordenia.test", "POP3"); // the default stays alice's
		assertTrue(ChannelProcessor.addAccount(account("nina@dordenia.test", "secret", "POP3")));
		UserAccount nina = added("nina@dordenia.test");
		// Deleting a clone leaves the test's own object as a stale copy of the account, and the
		// later update on it must not re-create the account. updateAccount's own result is not
		// checked.
		assertTrue(ChannelProcessor.delAccount(nina.clone()));
		ChannelProcessor.updateAccount(nina);
		assertEquals(null, added("nina@dordenia.test"));
	}

	@Test
	void theAllAccountsItemLeadsTheAccountList() {
		ensured("alice@dordenia.test", "POP3");
		// initLoad comes before loadForApp, the order in which opening the app runs them.
		ChannelAppModel app = new ChannelAppModel();
		app.initLoad();
		app.loadForApp();
		assertEquals(ChannelAppConstant.ACCOUNT_ALL, app.getAccountItems().get(0).getAccount().getId());
	}

	@Test
	void anAccountAddedBeforeTheMainFrameHasLoadedStillGetsTheAllAccountsItem() {
		ensured("alice@dordenia.test", "POP3");
		ChannelAppModel app = new ChannelAppModel();
		// The listener is removed in finally, so this model stops receiving later tests' account
		// events even when an assertion fails.
		ChannelListener toModel = app::dataChange; // as ChannelAppController hands the events on
		ChannelProcessor.addChannelListener(toModel);
		try {
			app.initLoad(); // opening the app; the main frame's loadForApp runs later on the pool
			assertTrue(ChannelProcessor.addAccount(account("olga@dordenia.test", "secret", "POP3")));
			app.loadForApp();
		} finally {
			ChannelProcessor.removeChannelListener(toModel);
		}
		assertEquals(ChannelAppConstant.ACCOUNT_ALL, app.getAccountItems().get(0).getAccount().getId());
		assertTrue(app.getAccountItems().stream().anyMatch(i -> "olga@dordenia.test".equals(i.getAccount().getAccount())),
				"the added account is listed");
	}

	@Test
	void mailIsReceivedOverPop3AndImapAndRead() throws Exception {
		assertTrue(ChannelProcessor.addAccount(account("alice@dordenia.test", "secret", "POP3")));
		assertTrue(ChannelProcessor.addAccount(account("bob@dordenia.test", "secret", "IMAP")));
		UserAccount alice = added("alice@dordenia.test");
		UserAccount bob = added("bob@dordenia.test");
		// sendTextEmail takes recipient, sender, subject, body and server setup, in that order.
		// Both mails are sent before either account polls, so each poll finds its message waiting.
		GreenMailUtil.sendTextEmail("alice@dordenia.test", "dave@dordenia.test", "lunch", "at noon", mail.getSmtp().getServerSetup());
		GreenMailUtil.sendTextEmail("bob@dordenia.test", "dave@dordenia.test", "report", "attached below", mail.getSmtp().getServerSetup());

		ChannelProcessor.accountPoll(alice);
		ChannelProcessor.accountPoll(bob);
		ComMessage lunch = received(alice, "lunch");
		assertNotNull(lunch, "the POP3 account received the mail");
		assertTrue(lunch.getContent().getBody().contains("at noon"));
		assertNotNull(received(bob, "report"), "the IMAP account received the mail");
		// The sender of the received mail must be among the correspondents listed for the POP3
		// account's inbox filter.
		assertTrue(ChannelProcessor.getContactAccountsByStatus(inbox(alice)).stream()
				.anyMatch(c -> "dave@dordenia.test".equals(c.getConAccount())), "the sender is among alice's correspondents");
	}

	@Test
	void aMessageIsSentOverSmtp() throws Exception {
		UserAccount alice = ensured("alice@dordenia.test", "POP3");
		// The draft is saved before it is sent, the same two steps the editor takes.
		ComMessage msg = draft(alice, "minutes");
		assertTrue(ChannelProcessor.backOutMessage(msg), "saved as a draft");
		assertTrue(ChannelProcessor.sendMessage(msg, true));
		// Waits up to 10 seconds for at least one message to reach GreenMail.
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		boolean arrived = false;
		for (MimeMessage m : mail.getReceivedMessagesForDomain("bob@dordenia.test")) {
			// The |= keeps scanning every received message; any one with the subject sets the
			// flag.
			arrived |= "minutes".equals(m.getSubject());
		}
		assertTrue(arrived, "bob's mailbox holds the sent message");
		// This passes when the account's inbox filter finds any message at all, not only the one
		// just sent.
		assertFalse(ChannelProcessor.getMessagesByStatus(inbox(alice), 0, 50).isEmpty());

		UserAccount badPort = account("erin@dordenia.test", "secret", "POP3");
		// The port is one above the SMTP port 3025 set up in start, and the assertion message says
		// no server listens there, so sending must fail. The account is added first because draft
		// needs its id.
		badPort.getConfig().put("Sent_Port", 3026);
		assertTrue(ChannelProcessor.addAccount(badPort));
		assertFalse(ChannelProcessor.sendMessage(draft(added("erin@dordenia.test"), "lost"), true), "no SMTP server on that port");
	}

	/** A message as the editor leaves it: a draft of the sender's account to bob. */
	private static ComMessage draft(UserAccount sender, String subject) {
		// Subject, flags, HTML content, addresses and the account link are all filled in; no
		// message id is set here.
		ComMessage msg = new ComMessage();
		msg.setSubject(subject);
		msg.setTransType(0);
		msg.setSeen(true);
		msg.setDraft(true);
		msg.setTrashed(false);
		msg.setHasAttachments(false);
		MessageContent content = new MessageContent();
		content.setContentType("text/html");
		content.setBody("<p>the minutes</p>");
		msg.setContent(content);
		EMailMeta meta = new EMailMeta();
		meta.setFroms(new ArrayList<String>(Arrays.asList(sender.getAccount())));
		meta.setTos(new ArrayList<String>(Arrays.asList("bob@dordenia.test")));
		MsgChnlProperty prop = new MsgChnlProperty();
		prop.setChannelType(ChannelType.EMAIL);
		// The sender's id links the message to its account, so sender must be the processor's
		// entry and carry an id.
		prop.setUserAccIds(new ArrayList<String>(Arrays.asList(sender.getId())));
		prop.setChannelMeta(meta);
		msg.setMsgChnlProperties(new ArrayList<MsgChnlProperty>(Arrays.asList(prop)));
		return msg;
	}

	@Test
	void messagesWithAnAttachmentAndAGbkBodyAreMarkedTrashedRestoredSearchedAndDeleted() throws Exception {
		// The subject and body are encoded in GBK, so receiving must decode a charset other than
		// UTF-8.
		UserAccount frank = ensured("frank@dordenia.test", "IMAP");
		MimeMessage sent = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
		sent.setFrom(new InternetAddress("dave@dordenia.test"));
		sent.setRecipients(javax.mail.Message.RecipientType.TO, "frank@dordenia.test");
		sent.setSubject("budget", "GBK");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("\u9884\u7b97\u5df2\u6279\u51c6", "GBK");
		MimeBodyPart file = new MimeBodyPart();
		file.setContent("1,2,3", "text/csv");
		file.setFileName("budget.csv");
		file.setDisposition(Part.ATTACHMENT);
		// A two-part multipart: the text first, then the CSV marked as an attachment, which is
		// expected back as attachment 0.
		sent.setContent(new MimeMultipart(text, file));
		GreenMailUtil.sendMimeMessage(sent);

		ChannelProcessor.accountPoll(frank);
		ComMessage budget = received(frank, "budget");
		assertNotNull(budget);
		assertTrue(budget.getContent().getBody().contains("\u9884\u7b97\u5df2\u6279\u51c6"), "the GBK body is decoded");
		assertTrue(budget.getHasAttachments());
		assertEquals("budget.csv", budget.getAttachments().get(0).getFileName());

		// This is an inbox filter narrowed to unread mails. Marking one mail read should lower the
		// count by exactly one, for example from 3 to 2.
		List<MessageStatus> unread = inbox(frank);
		unread.get(0).setSeen(false);
		int before = ChannelProcessor.countMsgForStatus(unread);
		ComMessage seen = new ComMessage();
		seen.setSeen(true);
		// The otherwise empty message carries only the flag being changed; trashing and restoring
		// below use the same pattern.
		assertTrue(ChannelProcessor.updateMessageById(budget.getMessageId(), seen, null));
		assertEquals(before - 1, ChannelProcessor.countMsgForStatus(unread), "marked read");

		// The title search finds the subject exactly once and an unrelated word not at all.
		assertEquals(1, ChannelProcessor.searchMessage(inbox(frank), ChannelConstants.SearchType.STYPE_TITLE, "budget", 0, 10).size());
		assertEquals(0, ChannelProcessor.searchMessage(inbox(frank), ChannelConstants.SearchType.STYPE_TITLE, "holiday", 0, 10).size());

		ComMessage trash = new ComMessage();
		trash.setTrashed(true);
		assertTrue(ChannelProcessor.updateMessageById(budget.getMessageId(), trash, null));
		// inInbox does not wait, so trashing, restoring and deleting are all expected to show at
		// once.
		assertEquals(null, inInbox(frank, "budget"), "trashed messages leave the inbox");
		ComMessage restore = new ComMessage();
		restore.setTrashed(false);
		assertTrue(ChannelProcessor.updateMessageById(budget.getMessageId(), restore, null));
		assertNotNull(inInbox(frank, "budget"), "restored");
		assertTrue(ChannelProcessor.delMessageById(budget.getMessageId()));
		assertEquals(null, inInbox(frank, "budget"), "deleted");
	}

	@Test
	void cloudMessagesOfOtherAppsAreKeptAndHandledThroughTheService() throws Exception {
		DordeniaChannelDbAdapter db = new DordeniaChannelDbAdapter();
		// The nested sender, body and extensions are JSON objects written as strings inside the
		// row.
		JSONObject row = new JSONObject("{\"msgid\":\"m1\",\"channel\":\"timeflow\",\"subject\":\"shared plan\","
				+ "\"sender\":\"{}\",\"body\":\"{}\",\"extensions\":\"{}\",\"transtype\":1}");
		assertNotNull(db.addCyChnlMessage(db.toMessage(row)));
		JSONObject query = new JSONObject();
		// The condition is a where-clause fragment. handlestate=0 finds the row only while its
		// handle state is still 0.
		query.put("condition", "handlestate=0 and transtype=1 and channel='timeflow' and msgid='m1'");
		JSONArray open = (JSONArray) Service.execute("OriChannelService.queryCyChnlMessageFromLocal", query, true);
		assertEquals(1, open.length());
		DordeniaChannelMessage msg = (DordeniaChannelMessage) open.get(0);
		assertEquals("shared plan", msg.getSubject());

		// Once the save-to-cloud state is set, with onlyLocal on, the same query must find
		// nothing.
		msg.setHandleState(ChannelConstants.CYDOWCHANNEL_HANDLESTATE_SAVETOCLOUD);
		JSONObject update = new JSONObject();
		update.put("message", msg);
		update.put("onlyLocal", true);
		assertEquals(Boolean.TRUE, Service.execute("OriChannelService.updateCyChnlMessageFromLocal", update, true));
		assertEquals(0, ((JSONArray) Service.execute("OriChannelService.queryCyChnlMessageFromLocal", query, true)).length());
	}

	@Test
	void theFeedbackMailGoesFromTheDefaultAccountToTheSupportAddress() throws Exception {
		UserAccount alice = ensured("alice@dordenia.test", "POP3");
		// The account is made the default before the feedback model builds its message from the
		// default account.
		alice.setIsDefault(true);
		assertTrue(ChannelProcessor.updateAccount(alice));
		FeedbackEditorModel feedback = new FeedbackEditorModel();
		feedback.setSubject("slow inbox");
		feedback.setContent("opening takes long");
		// requireMessageData builds the message from the subject and content; every check and send
		// below uses that message.
		feedback.requireMessageData();
		assertTrue(ChannelToMsgCenter.checkIsFeedback(feedback.getMessage()), "marked as feedback to the support address");
		assertTrue(ChannelProcessor.backOutMessage(feedback.getMessage()));
		assertTrue(ChannelProcessor.sendMessage(feedback.getMessage(), true));
		MimeMessage arrived = LocalStart.waitFor(() -> {
			for (MimeMessage m : mail.getReceivedMessagesForDomain("support@dordenia.test")) {
				// The expected subject is the feedback subject, then ' -- ', then the sender's
				// name, which account() set to the local part of the address.
				if (m.getSubject().startsWith("slow inbox -- alice")) {
					return m;
				}
			}
			return null;
		}, 10000);
		assertNotNull(arrived, "the support mailbox holds the feedback");
	}

	@Test
	void anAttachmentSavedOverAnExistingFileWaitsForTheAnswerAndCoversIt() throws Exception {
		UserAccount gina = ensured("gina@dordenia.test", "POP3");
		MimeMessage sent = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
		sent.setFrom(new InternetAddress("dave@dordenia.test"));
		sent.setRecipients(javax.mail.Message.RecipientType.TO, "gina@dordenia.test");
		sent.setSubject("plan");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("see the plan");
		MimeBodyPart file = new MimeBodyPart();
		file.setContent("week 1", "text/plain");
		file.setFileName("plan.txt");
		file.setDisposition(Part.ATTACHMENT);
		sent.setContent(new MimeMultipart(text, file));
		GreenMailUtil.sendMimeMessage(sent);
		ChannelProcessor.accountPoll(gina);
		ComMessage plan = received(gina, "plan");
		assertNotNull(plan);
		MessageAttachment att = plan.getAttachments().get(0);

		// A file that already has the attachment's name but different content forces the conflict.
		File dir = Files.createTempDirectory("save").toFile();
		File target = new File(dir, "plan.txt");
		Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		MessageSaveModel save = new MessageSaveModel();
		save.resetForAttach(att, plan);
		List<Object> events = new ArrayList<Object>();
		// The thread is made before the listener so the listener can watch its state. It starts
		// only after the listener and the target path are set.
		Thread saver = new Thread(save::doSaveToLocal);
		save.setListener(e -> {
			events.add(e.getSource());
			if (e.getSource() == MessageSaveModel.EventType.CONFLICT) {
				// The answer waits until the saver is WAITING, so notifySave cannot arrive before
				// the save has begun waiting for it. Setting the new name to the current name
				// chooses to cover the file.
				new Thread(() -> { // the user answers "cover" once the save waits
					while (saver.getState() != Thread.State.WAITING) {
						Thread.yield();
					}
					save.setNewRename(save.getSavingFileName());
					save.notifySave();
				}).start();
			}
		});
		save.checkFilesForLocal();
		save.setTagPath(dir.getPath());
		saver.start();
		// There is a 20-second bound, so a save that is still waiting fails the isAlive assertion
		// instead of hanging the test.
		saver.join(20000);
		assertFalse(saver.isAlive(), "the save ends once the conflict is answered");
		assertTrue(events.contains(MessageSaveModel.EventType.CONFLICT));
		// The old content is replaced by the attachment's; trim drops any line ending.
		assertEquals("week 1", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).trim());
	}


	@Test
	void aCloudMessageToASignedInUserIsFetchedByTheMonitorAndKeptForItsApp() throws Exception {
		CloudUserManageService cloudUsers = CloudUserManageService.getInstance();
		// A random 11-digit number makes each run register a new user. For example, 42 formats as
		// 00000042, giving 13700000042.
		String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
		JSONObject sms = cloudUsers.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("msg-pass"));
		// The result of sendSms is register's second argument. Register's result is the user id,
		// used below as both sender and receiver.
		String userId = cloudUsers.register(user, sms.optString("result")).optString("result");
		// The password is hashed the same way for register and for login.
		cloudUsers.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("msg-pass"));
		cloudUsers.setCurrentUser(cloudUsers.getCurrentLogonUserFromCloud());
		// the desktop's transmit monitor fetches a channel when the cloud's push names it
		TransmitService.getInstance();
		AtomicBoolean connected = new AtomicBoolean();
		// State 1 counts as connected; any other state clears the flag.
		PushService.getInstance().addPushConnectionListener(state -> connected.set(state == 1));
		PushService.getInstance().reSubscribePush();
		assertNotNull(LocalStart.waitFor(connected::get, 20000), "push connected");

		DordeniaChannelMessage plan = new DordeniaChannelMessage();
		plan.setChannel("timeflow");
		plan.setSubject("plan for Monday");
		// Sender and receiver are the same new user, so the message must come back to this machine
		// to be kept locally.
		plan.setSender(new JSONObject().put(userId, "me"));
		plan.setReceiver(new JSONObject().put(userId, "me"));
		plan.setBody(new JSONObject().put("text", "bring the slides"));
		JSONObject send = new JSONObject();
		send.put("message", plan);
		String msgid = (String) Service.execute("OriChannelService.sendCyChnlMessage", send, true);
		assertNotNull(msgid, "the cloud took the message");
		JSONObject query = new JSONObject();
		// There is no handle-state filter, so the row is found whatever state it is stored in.
		query.put("condition", "transtype=1 and msgid='" + msgid + "'");
		JSONArray kept = LocalStart.waitFor(() -> {
			JSONArray rows = (JSONArray) Service.execute("OriChannelService.queryCyChnlMessageFromLocal", query, true);
			return rows.length() == 1 ? rows : null;
		}, 40000);
		assertNotNull(kept, "the monitor fetched it from the receiver's cache");
		assertEquals("plan for Monday", ((DordeniaChannelMessage) kept.get(0)).getSubject());
		JSONObject store = new JSONObject();
		store.put("msgid", msgid);
		assertEquals(Boolean.TRUE, Service.execute("OriChannelService.storeCyChnlMessageToCloud", store, true), "saved to the cloud archive");
		JSONObject archived = new JSONObject();
		archived.put("channel", "timeflow");
		// Exactly one archived message is expected on the channel: the one stored above.
		assertEquals(1, ((JSONArray) Service.execute("OriChannelService.queryCyChnlMessageListFromCloud", archived, true)).length());
	}


	@Test
	void aToDoNoticeIsAutoSavedAsAToDoItemWithItsTimesAsDates() throws Exception {
		UserAccount gina = ensured("gina@dordenia.test", "POP3");
		String nb = "\u00a0"; // the notice's date and time are apart by a non-breaking space
		// Labelled lines joined with HTML line breaks form the notice's body; the title and
		// start-time values are checked on the saved item.
		String body = String.join("<br />", "类别名称:待办事宜", "事项名称:季度评审", "待办创建人:bob", "待办联系人:bob",
				"待办联系人电话:123", "待办接收人:gina", "开始时间:2026-12-16" + nb + "09:00:00",
				"结束时间:2026-12-16" + nb + "10:00:00", "地点:A101", "开始提前提醒时长:0", "备注:auto", "创建人:bob",
				"创建时间:2026-12-15" + nb + "10:00:00.000");
		MimeMessage sent = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
		sent.setFrom(new InternetAddress("bob@dordenia.test"));
		sent.setRecipients(javax.mail.Message.RecipientType.TO, "gina@dordenia.test");
		sent.setSubject("通知-待办事宜-评审_1", "UTF-8");
		sent.setContent("<html><body>" + body + "</body></html>", "text/html; charset=UTF-8");
		GreenMailUtil.sendMimeMessage(sent);

		ChannelProcessor.accountPoll(gina);
		// Waits until the received mail's content lists a saved info id; a null list and an empty
		// list both count as not yet saved.
		String isid = LocalStart.waitFor(() -> {
			ComMessage m = inInbox(gina, "通知-待办事宜-评审_1");
			List<String> ids = m == null ? null : m.getContent().getSavedInfoIds();
			return ids == null || ids.isEmpty() ? null : ids.get(0);
		}, 30000);
		assertNotNull(isid, "the received notice was saved as a to-do item");
		InfoSnippet todo = OISEditorProcessor.getInfoSnippet(isid, "", false);
		assertNotNull(todo, "the to-do item is read back");
		assertEquals("季度评审", todo.getMainstruct().get("localtitle"));
		// The expected value is a Date parsed in the default time zone with no seconds, so the
		// stored start must be that instant, not a string.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-16 09:00"),
				todo.getMainstruct().get("procstarttime"), "the start is read back as a date");
	}

	@Test
	void aMessageIsMadeAToDo() throws Exception {
		JSONObject cycle = new JSONObject();
		cycle.put("cycleid", 1); // no repeat, as the to-do frame hands it on
		// The end is one hour after the start: 3600000 milliseconds.
		java.util.Date start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 09:00");
		assertTrue(ChannelProcessor.saveMessageToDo("m11-msg", "minutes to-do", start,
				new java.util.Date(start.getTime() + 3600000L), 0, cycle), "the to-do item is created");
	}

	@Test
	void aPlainTextMailKeepsItsLineBreaks() throws Exception {
		UserAccount ivan = ensured("ivan@dordenia.test", "IMAP"); // its own account, as the reply-header test's
		GreenMailUtil.sendTextEmail("ivan@dordenia.test", "alice@dordenia.test", "figures", "Hello Ivan,\nthe quarterly figures",
				mail.getSmtp().getServerSetup());
		ChannelProcessor.accountPoll(ivan);
		ComMessage figures = received(ivan, "figures");
		assertNotNull(figures);
		// (?s) lets . cross line breaks; the plain text's newline must come out as a <br> tag,
		// with any whitespace around it.
		assertTrue(figures.getContent().getBody().matches("(?s).*Hello Ivan,\\s*<br>\\s*the quarterly figures.*"),
				figures.getContent().getBody());
	}

	@Test
	void theReplysQuoteHeaderNamesTheSenderAsText() throws Exception {
		UserAccount hank = ensured("hank@dordenia.test", "POP3"); // its own account: an account's poll is skipped while its earlier mails are still being saved
		GreenMailUtil.sendTextEmail("hank@dordenia.test", "alice@dordenia.test", "agenda", "see you", mail.getSmtp().getServerSetup());
		ChannelProcessor.accountPoll(hank);
		ComMessage agenda = received(hank, "agenda");
		assertNotNull(agenda);
		new ChannelAppModel().initLoad(); // the accounts the editor takes the sender from, as opening the app loads them
		MessageEditorModel reply = new MessageEditorModel(agenda, MsgEditType.REPLY);
		ExtendedTextPane editor = new ExtendedTextPane(); // the reply editor's text, read back as the editor sends it
		// After the text goes through the pane and back, the header must show the sender's angle
		// brackets as the &lt; and &gt; entities.
		editor.setText(reply.getBody());
		assertTrue(editor.getText().contains("alice&lt;alice@dordenia.test&gt;"), editor.getText());
	}

	@Test
	void aMailsNoticeInTheMessageCentreOpensTheAppOnThatMail() throws Exception {
		UserAccount jack = ensured("jack@dordenia.test", "POP3"); // its own account: each poll here brings one mail, one notice
		// Notices are switched on before the first mail is polled, so its arrival reaches the
		// message centre.
		noticesOn();
		GreenMailUtil.sendTextEmail("jack@dordenia.test", "kate@dordenia.test", "first figures", "one", mail.getSmtp().getServerSetup());
		ChannelProcessor.accountPoll(jack);
		ComMessage first = received(jack, "first figures");
		assertNotNull(first);
		Thread.sleep(1100); // the mails' dates are in seconds: the second is the newer
		GreenMailUtil.sendTextEmail("jack@dordenia.test", "liam@dordenia.test", "second figures", "two", mail.getSmtp().getServerSetup());
		// accountPoll is retried inside the wait until it reports true and the second mail is in
		// the inbox, because a poll can be skipped while earlier mails are still being saved.
		assertNotNull(LocalStart.waitFor(() -> ChannelProcessor.accountPoll(jack) && inInbox(jack, "second figures") != null, 30000));
		Message notice = LocalStart.waitFor(() -> {
			// This channel's notices are searched by title, and the one for the first mail is
			// taken, not the newest.
			for (Message m : MessageCenter.getInstance().queryMessage("source='OriChannel'")) {
				if (m.getTitle().contains("first figures")) {
					return m;
				}
			}
			return null;
		}, 10000);
		assertNotNull(notice, "the first mail's notice");
		// The command is JSON with an action name and params; params[0] is itself a JSON string
		// holding the locate data.
		JSONObject command = new JSONObject(notice.getCommand());
		assertEquals("locateMessage", command.getString("action"));
		// the locate data the action hands on when it opens the app (ChannelAppController.openAppAndLocate)
		ChannelAppModel app = new ChannelAppModel();
		app.initLoad();
		app.setLocateJson(new JSONObject((String) command.getJSONArray("params").get(0)), false);
		app.loadForApp();
		// This passes only if the loaded message list holds the first mail.
		assertTrue(app.getMessages().stream().anyMatch(m -> m.getMessageId().equals(first.getMessageId())),
				"the app opens on the first mail's correspondent, not on the newest mail's");
	}

	/**
	 * Set once the message centre is started and ChannelToMsgCenter is listening, so a second
	 * notice test neither starts the centre again nor adds a second listener.
	 */
	private static boolean noticesOn;

	/** The message centre, and the channel's notices to it, as the desktop's start joins them. */
	private static void noticesOn() {
		if (!noticesOn) {
			MessageCenter.getInstance().startMessageCenter();
			ChannelProcessor.addChannelListener(new ChannelToMsgCenter());
			noticesOn = true;
		}
	}

	@Test
	void aNoticeOfAMailDeletedForGoodOrOfADeletedAccountShowsItsAlert() throws Exception {
		UserAccount mia = ensured("mia@dordenia.test", "POP3");
		noticesOn();
		GreenMailUtil.sendTextEmail("mia@dordenia.test", "kate@dordenia.test", "old minutes", "gone", mail.getSmtp().getServerSetup());
		ChannelProcessor.accountPoll(mia);
		ComMessage old = received(mia, "old minutes");
		assertNotNull(old);
		Message notice = LocalStart.waitFor(() -> {
			for (Message m : MessageCenter.getInstance().queryMessage("source='OriChannel'")) {
				// The notice is found by its exact title, which here is the mail's subject.
				if (m.getTitle().equals("old minutes")) {
					return m;
				}
			}
			return null;
		}, 10000);
		assertNotNull(notice, "the mail's notice");
		assertTrue(ChannelProcessor.delMessageById(old.getMessageId()), "deleted for good");
		// The same notice is clicked twice: first only the mail is gone, then the account is too,
		// and each alert's text names what no longer exists.
		assertEquals("邮件“old minutes”已被彻底删除", alertOnClick(notice));
		assertTrue(ChannelProcessor.delAccount(mia));
		assertEquals("邮箱账号“mia@dordenia.test”已不存在", alertOnClick(notice));
	}

	/** The text of the alert that a click on the notice opens: its command's action, run as the desktop runs it. */
	private static String alertOnClick(Message notice) throws Exception {
		// The two parameters the click action receives: the locate data and the notice's id.
		Object[] params = {new JSONObject(notice.getCommand()).getJSONArray("params").get(0), notice.getId()};
		List<OAlertFrame> before = alerts();
		// The action runs on the event thread, as a click would run it.
		SwingUtilities.invokeAndWait(() -> new ChannelActionProvider().locateMessage(params));
		List<OAlertFrame> now = alerts();
		// Alerts that were showing before the click are removed from the list, so exactly one new
		// alert must remain.
		now.removeAll(before);
		assertEquals(1, now.size(), "one alert opened");
		// The yes button is clicked on the event thread before the alert's text is read.
		SwingUtilities.invokeAndWait(now.get(0).getBtnYes()::doClick);
		// Tags are stripped so only the label's text remains; for example, <html>a<br>b</html>
		// becomes ab.
		return now.get(0).getMsg().getText().replaceAll("<[^>]*>", ""); // the label's HTML lines
	}

	private static List<OAlertFrame> alerts() {
		List<OAlertFrame> found = new ArrayList<OAlertFrame>();
		// Window.getWindows includes hidden windows; showingAlerts keeps only the alerts that are
		// showing.
		for (Window window : Window.getWindows()) {
			showingAlerts(window, found);
		}
		return found;
	}

	private static void showingAlerts(Container in, List<OAlertFrame> found) {
		for (Component c : in.getComponents()) {
			// A found alert is not searched further, while any other container is searched
			// recursively.
			if (c instanceof OAlertFrame && c.isShowing()) {
				found.add((OAlertFrame) c);
			} else if (c instanceof Container) {
				showingAlerts((Container) c, found);
			}
		}
	}

	@Test
	void aReplyKeepsTheQuotedMailsAngleBracketsAsText() throws Exception {
		UserAccount kate = ensured("kate@dordenia.test", "POP3");
		// The body holds a fake tag and an ampersand, text that a reply must quote without
		// treating it as HTML.
		GreenMailUtil.sendTextEmail("kate@dordenia.test", "dave@dordenia.test", "line b", "Line B: <not a tag> & more", mail.getSmtp().getServerSetup());
		ChannelProcessor.accountPoll(kate);
		ComMessage lineB = received(kate, "line b");
		assertNotNull(lineB);
		new ChannelAppModel().initLoad(); // the accounts the editor takes the sender from
		ResLoader.getInstance().loadOplaf("explorer"); // the explorer's look and feel of the address fields, loaded on the desktop
		MessageEditorPane[] reply = new MessageEditorPane[1];
		// The pane is built and used on the event thread, and the model's body is read only after
		// getEditedValue has run.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			reply[0] = new MessageEditorPane(lineB, MsgEditType.REPLY);
			reply[0].getEditedValue(); // what 发送 and 存草稿 take from the editor
		});
		String body = reply[0].getModel().getBody();
		// The bracketed text must appear as entities and never as a raw <not.
		assertTrue(body.contains("&lt;not") && body.contains("tag&gt;") && !body.contains("<not"), body);
	}

	@Test
	void theCommonTabsSaveKeepsTheNameTheAccountTabSaved() throws Exception {
		UserAccount liam = ensured("liam@dordenia.test", "POP3");
		// 账号详情 gives each tab its own copy of the account (AccountSettingPane.changeAccount)
		MailAccountEditModel accountTab = new MailAccountEditModel(liam.clone(), false);
		CommomEditModel commonTab = new CommomEditModel(liam.clone());
		// Only the account tab is initialised, and its name change is saved before the common tab,
		// made from an earlier clone, saves its own setting.
		accountTab.initData();
		accountTab.setValue(MailAccountEditModel.FIELD_NAME, "Liam Smith");
		accountTab.save();
		assertEquals("Liam Smith", added("liam@dordenia.test").getName());
		commonTab.setValue("Receive-Auto-Receipt", "1");
		// The common tab's clone still carries the old name, yet after its save the stored name
		// must stay the new one.
		commonTab.save();
		UserAccount stored = added("liam@dordenia.test");
		assertEquals("Liam Smith", stored.getName(), "the common tab's save kept the name");
		assertEquals("1", stored.getConfig().get("Receive-Auto-Receipt"));
	}

	@Test
	void anInfoItemsAttachmentFormatChoiceNamesBothFormats() throws Exception {
		UIAdapterUtil text = UIAdapterUtil.getInstance(); // read from this class, the channel's strings, as MessageEditorController reads them
		ChooseExportFormatFrame[] frame = new ChooseExportFormatFrame[1];
		// 从信息库添加 › a PNG item › 下一步: the item's dformat "png" is the format offered beside the .is file
		SwingUtilities.invokeAndWait(() -> frame[0] = new ChooseExportFormatFrame(text.getLocalString("Channel_EditMsg_AddAttach_Format"),
				text.getLocalString("Channel_EditMsg_AddAttach_Format_RadioButton"), "png"));
		List<String> radios = new ArrayList<String>();
		// The radio buttons are looked for in the first component of the frame's work pane.
		for (Component c : ((Container) frame[0].getWorkpane().getComponent(0)).getComponents()) {
			if (c instanceof JRadioButton) {
				radios.add(((JRadioButton) c).getText());
			}
		}
		assertEquals(2, radios.size());
		// The first choice must name the .is format by the explorer's own string, and the two
		// labels must differ.
		assertTrue(radios.get(0).contains((String) ResLoader.getInstance().getString("explorer").get("explorer_ISEditor_ExportFormat_IS")),
				"the default choice names the .is file: " + radios);
		assertFalse(radios.get(0).equals(radios.get(1)), radios.toString());
	}

	@Test
	void aCloudMessagesReceiverIsReadBackFromTheLocalStore() throws Exception {
		DordeniaChannelDbAdapter db = new DordeniaChannelDbAdapter();
		DordeniaChannelMessage shared = db.toMessage(new JSONObject("{\"msgid\":\"m2\",\"channel\":\"timeflow\",\"subject\":\"plan for bob\","
				+ "\"sender\":\"{}\",\"body\":\"{}\",\"extensions\":\"{}\",\"transtype\":1}"));
		shared.setReceiver(new JSONObject("{\"u-bob\":\"Bob\"}")); // as the share sets it: user id to full name
		assertNotNull(db.addCyChnlMessage(shared));
		JSONObject query = new JSONObject();
		query.put("condition", "channel='timeflow' and msgid='m2'");
		// Only the channel and msgid narrow the query, so the row is found whatever its transtype
		// or handle state.
		JSONArray kept = (JSONArray) Service.execute("OriChannelService.queryCyChnlMessageFromLocal", query, true);
		assertEquals(1, kept.length());
		JSONObject receiver = ((DordeniaChannelMessage) kept.get(0)).getReceiver();
		assertNotNull(receiver, "the receiver read back from the store");
		assertEquals("Bob", receiver.optString("u-bob"));
	}

	@Test
	void twoAttachmentsOfOneNameAreBothTakenIntoTheInfoBase() throws Exception {
		// This mailbox is created here rather than in start, as are those of the other later tests
		// with their own accounts.
		mail.setUser("nora@dordenia.test", "nora@dordenia.test", "secret");
		UserAccount nora = ensured("nora@dordenia.test", "POP3"); // its own account, as the other polls'
		String name = "notes-" + System.nanoTime() + ".txt"; // no earlier temp file of that name to reuse
		MimeMessage sent = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
		sent.setFrom(new InternetAddress("dave@dordenia.test"));
		sent.setRecipients(javax.mail.Message.RecipientType.TO, "nora@dordenia.test");
		sent.setSubject("two notes");
		MimeMultipart parts = new MimeMultipart();
		for (String week : new String[] {"week 1", "week 2"}) {
			MimeBodyPart file = new MimeBodyPart();
			file.setContent(week, "text/plain");
			// Both parts carry the same file name but different content, so the two files must not
			// collapse into one.
			file.setFileName(name);
			file.setDisposition(Part.ATTACHMENT);
			parts.addBodyPart(file);
		}
		sent.setContent(parts);
		GreenMailUtil.sendMimeMessage(sent);
		ChannelProcessor.accountPoll(nora);
		ComMessage notes = received(nora, "two notes");
		assertNotNull(notes);
		assertEquals(2, notes.getAttachments().size());

		// 保存到信息库 with both attachments chosen and the body left out
		MessageSaveModel save = new MessageSaveModel();
		save.resetForMessage(notes);
		for (MessageAttachment att : notes.getAttachments()) {
			// Each attachment is chosen by its id.
			save.addAtt(att.getAttachId());
		}
		save.setListener(e -> { });
		// The file check comes before loading the edit data; the data's filepath list names the
		// files to import.
		save.checkFilesForInfo();
		assertTrue(save.loadInfoEditData());
		List<String> contents = new ArrayList<String>();
		for (Object path : (List<?>) save.getInfoEditdata().get("filepath")) {
			contents.add(new String(Files.readAllBytes(new File((String) path).toPath()), StandardCharsets.UTF_8).trim());
		}
		// Sorting makes the result independent of import order; two distinct contents show each
		// attachment got its own file.
		contents.sort(null);
		assertEquals(Arrays.asList("week 1", "week 2"), contents, "each attachment's own file is imported");
	}

	@Test
	void aNewMailOfAnAccountWithoutASignatureStartsWithoutNullText() throws Exception {
		UserAccount pia = ensured("pia@dordenia.test", "POP3"); // its settings name no New-Mail-Signature
		new ChannelAppModel().initLoad(); // the accounts the editor takes the sender from
		ComMessage blank = draft(pia, "blank");
		blank.getContent().setBody(""); // nothing written yet, as 写邮件 opens it
		MessageEditorModel editor = new MessageEditorModel(blank, MsgEditType.EDIT);
		// The editor must pick this account as the sender, and with no signature set its body must
		// not contain the text null.
		assertEquals(pia.getId(), editor.getSender().getId());
		assertFalse(editor.getBody().contains("null"), editor.getBody());
	}

	@Test
	void aSearchKeyWithAnAsteriskCountsTheMailsItFinds() throws Exception {
		mail.setUser("omar@dordenia.test", "omar@dordenia.test", "secret");
		UserAccount omar = ensured("omar@dordenia.test", "POP3");
		// The subject holds a literal asterisk; the count must find exactly this one mail for the
		// key 5*5.
		GreenMailUtil.sendTextEmail("omar@dordenia.test", "dave@dordenia.test", "table 5*5", "25", mail.getSmtp().getServerSetup());
		ChannelProcessor.accountPoll(omar);
		assertNotNull(received(omar, "table 5*5"));
		assertEquals(1, ChannelProcessor.countSearchMessage(inbox(omar), ChannelConstants.SearchType.STYPE_TITLE, "5*5"),
				"the count the result pane shows");
	}

	/** A mail saved from an account is kept under that account, not under one whose address ends its address */
	@Test
	void aMailFromAnAccountIsKeptUnderThatAccountAndNotUnderOneWhoseAddressEndsIt() throws Exception {
		// The first account's address is a suffix of the second's: the second ends with the whole
		// first address.
		mail.setUser("ann@dordenia.test", "ann@dordenia.test", "secret");
		mail.setUser("joann@dordenia.test", "joann@dordenia.test", "secret");
		UserAccount ann = ensured("ann@dordenia.test", "POP3");
		UserAccount joann = ensured("joann@dordenia.test", "POP3");
		assertTrue(ChannelProcessor.backOutMessage(draft(joann, "agenda")), "saved as a draft");
		// One draft filter is used for both accounts; only its account id changes between the two
		// queries.
		MessageStatus drafts = new MessageStatus();
		drafts.setDraft(true);
		drafts.setTrashed(false);
		drafts.setUserAccId(joann.getId());
		assertTrue(ChannelProcessor.getMessagesByStatus(new ArrayList<MessageStatus>(Arrays.asList(drafts)), 0, 50).stream()
				.anyMatch(m -> "agenda".equals(m.getSubject())), "joann's drafts hold it");
		drafts.setUserAccId(ann.getId());
		assertFalse(ChannelProcessor.getMessagesByStatus(new ArrayList<MessageStatus>(Arrays.asList(drafts)), 0, 50).stream()
				.anyMatch(m -> "agenda".equals(m.getSubject())), "ann's drafts do not");
	}

	/** A new mail put at the top of an open message list is the list's top component, so the separators follow the shown order */
	@Test
	void aMailInsertedAtTheTopOfAListIsItsTopComponent() {
		AnimateList list = new AnimateList();
		AnimateListItem older = new AnimateListItem();
		AnimateListItem newer = new AnimateListItem();
		list.addItem(older);
		// Inserted at index 0 after the other item was added, so the view's component order must
		// be the newer item, then the older.
		list.addItem(0, newer);
		assertEquals(Arrays.asList(newer, older), Arrays.asList(((Container) list.getViewport().getView()).getComponents()));
	}

	/** A key released on the focused account list moves its selection, as the list's own key handling says */
	@Test
	void theDownKeyOnTheAccountListSelectsItsFirstAccount() throws Exception {
		OChannelAccountMenu[] menu = new OChannelAccountMenu[1];
		SwingUtilities.invokeAndWait(() -> {
			menu[0] = new OChannelAccountMenu();
			menu[0].addItem("acc-1", "Alice", "alice@dordenia.test", null, 0);
			menu[0].addItem("acc-2", "Bob", "bob@dordenia.test", null, 0);
			// The key event goes straight to the menu's key listeners, without the focus system.
			// With nothing selected, one down key must select the first item.
			KeyEvent down = new KeyEvent(menu[0], KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener listener : menu[0].getKeyListeners()) { // as the focused list hands a key on
				listener.keyReleased(down);
			}
		});
		assertNotNull(menu[0].getModel().getCurselitem(), "the down key selected an account");
		assertEquals("acc-1", menu[0].getModel().getCurselitem().getAccountID());
	}

	/** A key released on the focused folder or sort menu moves its selection, as on the account list */
	@Test
	void theDownKeyOnAPopupMenuSelectsItsFirstEntry() throws Exception {
		OChannelPopuMenu[] menu = new OChannelPopuMenu[1];
		SwingUtilities.invokeAndWait(() -> {
			menu[0] = new OChannelPopuMenu(false);
			// As on the account list: with nothing selected, one down key must select the first
			// entry.
			menu[0].addItem("inbox", null, null);
			menu[0].addItem("sent", null, null);
			KeyEvent down = new KeyEvent(menu[0], KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener listener : menu[0].getKeyListeners()) {
				listener.keyReleased(down);
			}
		});
		assertNotNull(menu[0].getModel().getCurselitem(), "the down key selected an entry");
		assertEquals("inbox", menu[0].getModel().getCurselitem().getItemName());
	}

	/** A right click on a contact folder whose operations are on opens a menu holding its operations */
	@Test
	void aRightClickOnAContactFolderOpensAMenuWithItsOperations() throws Exception {
		JFrame frame = new JFrame();
		OContactFolderList[] list = new OContactFolderList[1];
		JPopupMenu[] shown = new JPopupMenu[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				list[0] = new OContactFolderList();
				// A null layout, so the list keeps the bounds set here.
				frame.getContentPane().setLayout(null);
				frame.getContentPane().add(list[0]);
				frame.setSize(400, 400);
				list[0].setBounds(0, 0, 300, 300);
				list[0].getModel().itemheight = 56; // the contact list's row height; the layouts name none for this list
				// One contact with its operations switched on; its item's area depends on the row
				// height set above.
				list[0].addItem(Arrays.asList("c-bob"), "Bob", null, "m-1", "hello", 0, true, true, false);
				frame.setVisible(true);
			});
			SwingUtilities.invokeAndWait(() -> {
				Rectangle area = list[0].getItems().get(0).getArea();
				// A release of button 3 at the item's centre, one click and flagged as a popup
				// trigger, as a right click arrives.
				list[0].mouseReleased(new MouseEvent(list[0], MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						area.x + area.width / 2, area.y + area.height / 2, 1, true, MouseEvent.BUTTON3));
				MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
				// The shown popup is the first element of the selected menu path; an empty path,
				// or another kind of element, means no menu.
				shown[0] = path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
			});
			assertNotNull(shown[0], "a menu is shown");
			assertEquals(3, shown[0].getComponentCount(), "add contact, new message and batch delete");
		} finally {
			// Clearing the menu path and disposing the frame in finally leaves no open popup or
			// window for later tests, even after a failure.
			SwingUtilities.invokeAndWait(() -> {
				MenuSelectionManager.defaultManager().clearSelectedPath();
				frame.dispose();
			});
		}
	}

	/** A value that does not fit its field leaves only that field unset: the fields after it are still read */
	@Test
	void aValueThatDoesNotFitItsFieldLeavesTheOtherFieldsFilled() throws Exception {
		JSONObject json = new JSONObject();
		json.put("subject", "Hello");
		// A string stands where a content object is expected, and the attachments follow as a JSON
		// array written as a string.
		json.put("content", "plain text where a content object belongs");
		json.put("attachments", "[{\"attachid\":\"a-1\",\"filename\":\"a.txt\"}]");
		ComMessage message = JsonUtil.jsonToEntity(json, ComMessage.class);
		// Both the subject before the unfit field and the attachments after it must be read.
		assertEquals("Hello", message.getSubject());
		assertNotNull(message.getAttachments(), "the attachments after the unfit content are read");
		assertEquals("a.txt", message.getAttachments().get(0).getFileName());
	}
}
