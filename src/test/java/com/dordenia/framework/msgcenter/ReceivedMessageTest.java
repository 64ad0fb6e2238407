/*
 * Exercises the message centre against a local PIPS server and a cloud server on the addresses the
 * program is configured with, after one set-up in signedIn. The set-up logs in the local account,
 * loads the app services, then registers and signs in a cloud user with a random mobile number, so
 * each run makes a new cloud account. The TimeFlow tests send a message from that user to itself
 * through TransmitService; joinTimeFlow must run first so that push delivers it, and
 * LocalStart.waitFor polls for its arrival. The list, model and channel tests build their messages
 * directly.
 */
package com.dordenia.framework.msgcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.channel.toinfo.ChnlEnableConsumer;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.timeflow.cloud.listener.TimeFlowTransmitListener;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowSingleNewMsgFrame;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.msgcenter.comp.MessageComp;
import com.dordenia.framework.desktop.msgcenter.comp.MessageList;
import com.dordenia.framework.desktop.msgcenter.comp.MessageListFrame;
import com.dordenia.framework.desktop.msgcenter.model.MessageListModel;
import com.dordenia.framework.desktop.msgcenter.model.MessageView;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.msgcenter.core.MessageChannel;
import com.dordenia.framework.msgcenter.core.MessageManager;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The message centre with a local account and a cloud user signed in: a TimeFlow card shared by
 * the cloud reaches the TimeFlow tab, told by the cloud's push as the desktop joins it; each message
 * lands under the tab of its group.
 */
class ReceivedMessageTest {

	private static PipsServer pips;
	private static CloudServer cloud;

	@BeforeAll
	static void signedIn() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		// The port comes from the configured cloud URL so the program's calls reach this server;
		// the push broker is the configured PushMqHost on port 1883, the usual MQTT port.
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, "tcp://" + ParamConfigService.getInstance().getParamConfig("PushMqHost").getValue() + ":1883");
		cloud.start();
		StartupDialog dialog = new StartupDialog(16);
		// The local account must be logged in before the app services load and any cloud call is
		// made.
		assertTrue(new UserHandler(dialog).handleUser());
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		dialog.dispose();
		ServiceBus.loadAppServices();
		CloudUserManageService service = CloudUserManageService.getInstance();
		// The number is zero-padded to eight digits: a random value of 0.00123 gives 123000,
		// written 00123000, which makes an eleven-digit number.
		String mobile = "138" + String.format("%08d", (long) (Math.random() * 100000000L));
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("msg-pass"));
		// The result field of the sendSms answer is passed to register as its code.
		service.register(user, sms.optString("result"));
		// Registration and login use the same SHA-256 hash of one password; changing one means
		// changing the other.
		service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("msg-pass"));
		// The current user is the cloud's record, so getUserId in the tests gives the cloud's id.
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	/** as the desktop joins them: TimeFlow's shortcut registers its listener, the desktop its push */
	private static void joinTimeFlow() throws Exception {
		CloudUtils.addTransmitListener(TimeFlowTransmitListener.getInstance());
		AtomicBoolean connected = new AtomicBoolean();
		// The listener is added before the resubscribe so that the new connection's event is seen;
		// state 1 sets true and any other state sets false.
		PushService.getInstance().addPushConnectionListener(state -> connected.set(state == 1));
		PushService.getInstance().reSubscribePush();
		// connected::get gives FALSE until a connection is made, which waitFor treats as not
		// ready; after 20 seconds it gives null and the assertion fails.
		assertNotNull(LocalStart.waitFor(connected::get, 20000), "push connected");
	}

	@Test
	void aSharedCardReachesTheTimeFlowTab() throws Exception {
		joinTimeFlow();
		String me = CloudUserManageService.getInstance().getCurrentUser().getUserId();
		TransMessage card = new TransMessage();
		card.setSubject("周会");
		card.setChannel("timeflow");
		// Sender and receiver are both the signed-in user, so the message comes back to this
		// machine.
		card.setSenderId(me);
		card.setSender(new JSONObject().put(me, "阿甲"));
		card.setReceiverId(me);
		card.setReceiver(new JSONObject().put(me, "阿乙"));
		card.setBody(new JSONObject().put("action", "share").put("data", new JSONObject().put("localtitle", "周会")));
		assertNotNull(TransmitService.getInstance().sendMessage(card), "sent");
		List<Message> got = LocalStart.waitFor(() -> {
			// Group 1 with module OriTimeFlow is what this test counts as the TimeFlow tab; an
			// empty list is mapped to null so waitFor keeps polling.
			List<Message> l = MessageCenter.getInstance().queryMessage("groupid = 1 and moduleid = 'OriTimeFlow'");
			return l.isEmpty() ? null : l;
		}, 20000);
		assertNotNull(got, "in the TimeFlow tab");
		// The title must be the sender's name from the setSender map, not the subject.
		assertEquals("阿甲", got.get(0).getTitle());
	}

	/** a to-do shared without its image is saved from its new-message frame, with no attachment to read */
	@Test
	void aToDoSharedWithoutItsImageIsSaved() throws Exception {
		List<String> errors = new CopyOnWriteArrayList<>();
		// Collects every ERROR-or-worse event of the frame's logger; the appender stays attached
		// for the rest of the run.
		Logger.getLogger(TimeFlowSingleNewMsgFrame.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					errors.add(event.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		String me = CloudUserManageService.getInstance().getCurrentUser().getUserId();
		TransMessage todo = new TransMessage();
		todo.setSubject("交房租");
		todo.setChannel("timeflow");
		todo.setSenderId(me);
		todo.setSender(new JSONObject().put(me, "阿甲"));
		todo.setReceiverId(me);
		todo.setReceiver(new JSONObject().put(me, "阿乙"));
		// The data carries a type, a title and a one-hour span, but no image.
		todo.setBody(new JSONObject().put("action", "share").put("datastructurestate", 1)
				.put("data", new JSONObject().put("type", "1138").put("localtitle", "交房租")
						.put("start", System.currentTimeMillis()).put("end", System.currentTimeMillis() + 3600000L)));
		// Joining after the message is built but before it is sent means push is up when the
		// message arrives.
		joinTimeFlow();
		String id = TransmitService.getInstance().sendMessage(todo);
		// Polls until the local copy of the sent message can be found by its id.
		TransMessage got = LocalStart.waitFor(() -> CloudUtils.getTransMessage(id), 20000);
		TimeFlowSingleNewMsgFrame[] frame = new TimeFlowSingleNewMsgFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new TimeFlowSingleNewMsgFrame();
			frame[0].showMessage(got, null);
			// Simulates the save click: actionPerformed gets a new button as its source and the
			// command "SaveToLocal".
			frame[0].actionPerformed(new ActionEvent(new OButtonEx("", OButtonExModel.ButtonLevel.FUNCTION,
					OButtonExModel.ButtonUsage.LIGHTBACKGROUND), 0, "SaveToLocal"));
		});
		// A non-null bizData on the stored message is taken as the sign that the card was saved.
		assertNotNull(LocalStart.waitFor(() -> CloudUtils.getTransMessage(id).getBizData(), 20000), "saved as a card");
		// The save must log no error at all.
		assertEquals(List.of(), errors);
	}

	/** a to-do shared by the card's 分享 › 通过Dordenia云分享 carries its travel record, and the receiver's saved copy has the sender's */
	@Test
	void aSharedToDoKeepsTheSendersTravelRecord() throws Exception {
		joinTimeFlow();
		String me = CloudUserManageService.getInstance().getCurrentUser().getUserId();
		// the sender's name, as the TimeFlow tab shows the other shares here
		CloudUserManageService.getInstance().getCurrentUser().setFullName("阿甲");
		// a to-do of the folder 1416, as the to-do editor saves it
		InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1416");
		info.setLocaltitle("交水费");
		info.getMainstruct().put("localtitle", "交水费");
		info.getMainstruct().put("procstarttime", new Date());
		info.getMainstruct().put("procendtime", new Date(System.currentTimeMillis() + 3600000L));
		TimeInfo timeInfo = new TimeInfo();
		timeInfo.setInfoSnippet(info);
		String isid = TimeFlowServiceUtils.addTimeInfo(timeInfo, false);
		// the share window's job for one receiver, started as its 继续 starts it
		ShareController share = new ShareController();
		// The card is found through the isid returned by addTimeInfo, taking the first match; its
		// contact carries this user's own id, so the share comes back here.
		share.getModel().setTimecardIds(new ArrayList<>(List.of(TimeFlowServiceUtils.getTimeCardByCondition("isid='" + isid + "'").get(0).getId())));
		share.getModel().setIsDordeniaCloudType(true);
		share.getModel().getListContact().add(new OContactItem(null, "阿乙", me));
		// The share is started through continieShare, under that name.
		share.continieShare();
		// transtype 1 with the subject picks out the received copy.
		TransMessage got = LocalStart.waitFor(() -> TransmitService.getInstance().queryMessage("transtype=1 and subject='交水费'")
				.stream().findFirst().orElse(null), 20000);
		assertNotNull(got, "received");
		// the receiver's machine has no to-do of that title
		assertTrue(TimeFlowServiceUtils.deleteTimeInfo(isid, false, false));
		TimeFlowSingleNewMsgFrame[] frame = new TimeFlowSingleNewMsgFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new TimeFlowSingleNewMsgFrame();
			frame[0].showMessage(got, null);
		});
		// The frame is built on the event thread, but the save itself runs on the test thread and
		// returns the isid of the new copy.
		String copy = frame[0].saveCurMsgToLocal(got, got.getSubject(), false, null);
		// The copy must hold a travel record with a delivery time whose channel ends with the
		// sender's id in angle brackets.
		assertTrue(TfExplorerProcessor.getInfoSnippet(copy).getTravelrecords().stream()
				.anyMatch(r -> r.getDeliverytime() != null && r.getDeliverychannel().endsWith("<" + me + ">")), "the sender's record");
	}

	@Test
	void aMessageLandsUnderTheTabOfItsGroup() throws Exception {
		// a message of the older message centre: the mail tab, shown by the system accessor
		new ChnlEnableConsumer().toMsgCenter("信息发送失败", "“周报”未成功发送给：阿乙！", null);
		// The older path stores its message under group 4 and module System; exactly one is
		// expected, so an earlier such message in the same database would break the count.
		assertEquals(1, MessageCenter.getInstance().countMessage("groupid = 4 and moduleid = 'System'"), "in the mail tab");
		// a group with no tab in the list
		Message other = new Message();
		other.setGroupId(6);
		other.setDeletable(true);
		// Group 6 has no tab in the list; the test passes as long as addMessage does not throw.
		new MessageListFrame().addMessage(other);
	}

	/** messages waiting at the start are all told in one pass, in the order they came */
	@Test
	void waitingMessagesAreToldInTheirOrder() {
		List<Message> waiting = new ArrayList<>();
		for (String title : List.of("一", "二", "三")) {
			Message m = new Message();
			m.setTitle(title);
			m.setStorage(false);
			waiting.add(m);
		}
		// The manager returns the waiting list whatever the condition is, so notifyMessage meets
		// exactly these three messages.
		MessageChannel channel = new MessageChannel(new MessageManager() {
			public List<Message> queryMessage(String condition) {
				return waiting;
			}
		});
		List<String> told = new CopyOnWriteArrayList<>();
		channel.addMessageNotifyListener(e -> {
			// Only the waiting messages are recorded; the list is safe to add to from another
			// thread.
			if (waiting.contains(e.getMessage())) {
				told.add(e.getMessage().getTitle());
			}
		});
		channel.notifyMessage();
		// The check comes right after notifyMessage returns, so every notice must have been
		// delivered by then, in list order.
		assertEquals(List.of("一", "二", "三"), told);
	}

	/** with many notices every row keeps the height of its title and two lines, and the list scrolls */
	@Test
	void manyNoticesKeepTheirHeightAndTheListScrolls() throws Exception {
		List<Message> notices = new ArrayList<>();
		// Seventeen notices with long content are more than a 400 by 300 frame can show, which
		// forces the list to scroll.
		for (int i = 0; i < 17; i++) {
			Message notice = new Message();
			notice.setId("notice-" + i);
			notice.setModuleId("System");
			notice.setGroupId(4);
			notice.setTitle("新邮件 " + i);
			notice.setContent("阿甲：“周报”已经送达，请查收附件，并在周五之前回复你对每一章的意见和修改的建议，谢谢");
			notice.setCreatetime(new Date());
			notices.add(notice);
		}
		JFrame frame = new JFrame();
		MessageList list = new MessageList(4, "邮件", null);
		SwingUtilities.invokeAndWait(() -> {
			list.loadData(notices);
			frame.add(list);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		// Three empty round trips on the event thread let the layout work queued by showing the
		// frame run before anything is measured.
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> { });
		}
		SwingUtilities.invokeAndWait(() -> {
			JViewport viewport = ((JScrollPane) list.getComponent(0)).getViewport();
			assertTrue(viewport.getView().getHeight() > viewport.getHeight(), "the list is taller than the view");
			// The least height of a row is the title line plus two content lines; with a 20-pixel
			// title and 16-pixel content lines, every row must be taller than 52.
			int lines = frame.getFontMetrics(DispParam.D_TITLEFONT).getHeight()
					+ 2 * frame.getFontMetrics(DispParam.D_CONTENTFONT).getHeight();
			int rows = 0;
			for (Component row : ((Container) viewport.getView()).getComponents()) {
				if (row instanceof MessageComp) {
					rows++;
					assertTrue(row.getHeight() > lines, "a whole row: " + row.getHeight() + " > " + lines);
				}
			}
			// All seventeen notices must be present as MessageComp rows.
			assertEquals(17, rows);
			frame.dispose();
		});
	}

	/** a message given again with a time on another day is listed once, under its new day */
	@Test
	void aMessageGivenAgainOnAnotherDayIsListedOnce() {
		MessageListModel model = new MessageListModel();
		// The same id is added first with a time two days ago (172,800,000 ms), then with the
		// current time.
		for (long ago : new long[] { 2 * 24 * 3600 * 1000L, 0 }) {
			Message notice = new Message();
			notice.setId("moved-notice");
			notice.setModuleId("System");
			notice.setGroupId(4);
			notice.setTitle("新邮件");
			notice.setContent("阿甲：“周报”已经送达");
			notice.setCreatetime(new Date(System.currentTimeMillis() - ago));
			model.addMessages(List.of(notice));
		}
		int listed = 0;
		// getGroupMap holds one list per day; adding up their sizes counts every entry, so 1 means
		// the older entry was dropped.
		for (List<MessageView> day : model.getGroupMap().values()) {
			listed += day.size();
		}
		assertEquals(1, listed);
	}
}
