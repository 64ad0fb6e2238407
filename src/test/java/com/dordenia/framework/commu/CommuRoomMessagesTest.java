/*
 * Checks that a message sent to a discussion room comes back into that room, and that a message
 * for other receivers is dropped. The first test builds the whole path itself: a fresh machine,
 * the PIPS stub, a cloud stub with a push address, a signed-in local user, app services, a newly
 * registered cloud user, the registered accessors, a push re-subscription, an item and a room.
 * Only then are messages sent. The second test needs none of that setup: it calls the message
 * engine directly on a list.
 */
package com.dordenia.framework.commu;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.commu.ExplorerCommuListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.commu.TimeFlowCommuAccessor;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.commu.core.MessageExecuteEngine;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * A message sent in a discussion about an item comes back into the room (fw.commu_msg) by
 * the cloud's push, with the modules' accessors registered as their desktop shortcuts do.
 */
class CommuRoomMessagesTest {

	/**
	 * Set inside aSentMessageIsListedInTheRoom rather than in a setup method; stop() ends both
	 * servers after all tests.
	 */
	private static PipsServer pips;
	private static CloudServer cloud;

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	@Test
	void aSentMessageIsListedInTheRoom() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		// The cloud stub must listen where the client will call, so the port comes from the
		// configured server URL. For example, a URL with port 8080 gives 8080, and a URL with no
		// port gives -1 from URI.getPort.
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		// The third argument is the push address: the tcp scheme, the configured PushMqHost value
		// and port 1883.
		cloud = new CloudServer(port, null, "tcp://" + ParamConfigService.getInstance().getParamConfig("PushMqHost").getValue() + ":1883");
		cloud.start();
		StartupDialog dialog = new StartupDialog(16);
		// handleUser must report success. The current user then appears asynchronously, which is
		// why the next line polls for it for up to 30 seconds.
		assertTrue(new UserHandler(dialog).handleUser());
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		dialog.dispose();
		// App services are loaded only once the local user is known, before any cloud user call.
		ServiceBus.loadAppServices();
		CloudUserManageService service = CloudUserManageService.getInstance();
		// Builds an 11-digit number that is new on each run: "136" plus eight zero-padded random
		// digits. Math.random() is below 1, so the product stays at or below 99999999. For
		// example, 0.0000123 gives 1230, which becomes "00001230" and then "13600001230".
		String mobile = "136" + String.format("%08d", (long) (Math.random() * 100000000L));
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		// Login at the next line must hash the same text the same way, or it would not match the
		// registered password.
		user.setPassword(DataStoreUtil.encryptStrBySHA256("commu-pass"));
		// The "result" field of the SMS reply is passed as register's second argument.
		service.register(user, sms.optString("result"));
		service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("commu-pass"));
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());
		// as the explorer's and then TimeFlow's desktop shortcuts register them
		ExplorerCommuListener explorer = new ExplorerCommuListener();
		// One ExplorerCommuListener object is registered as both accessor and listener under the
		// same module id.
		CommuService.getInstance().registerAccessor(ExplorerCommuListener.MODULE_ID, explorer);
		CommuService.getInstance().registerListener(ExplorerCommuListener.MODULE_ID, explorer);
		// The TimeFlow accessor goes in under this literal module id.
		CommuService.getInstance().registerAccessor("a3447940-3682-1350-c354-47e751052", new TimeFlowCommuAccessor());
		// Re-subscribing comes after the cloud user is set and the accessors are registered.
		PushService.getInstance().reSubscribePush();

		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle("周会");
		is.getMainstruct().put("localtitle", "周会");
		String item = OISEditorProcessor.createInfoSnippet(is);
		// The item string returned by createInfoSnippet ties the room to the snippet made above.
		CommuRoom room = CommuService.getInstance().createRoom("周会", item, "txt", null, null);
		assertNotNull(room, "room opened");
		// With a 2-second sleep per pass, the 20-second deadline allows about ten sends.
		long deadline = System.currentTimeMillis() + 20000;
		// the subscription is made asynchronously: send again until the push is heard
		while (CommuService.getInstance().queryMessageByRoomId(room.getRoomId()).isEmpty() && System.currentTimeMillis() < deadline) {
			CommuMessage message = new CommuMessage();
			message.setBsnType(1);
			CommuMessageContent content = new CommuMessageContent();
			content.setBody(new JSONObject().put("data", "周五交稿"));
			message.setContent(content);
			message.setDataType("text/plain");
			message.setVisitType(1);
			message.setRoomId(room.getRoomId());
			// Every send in the loop, not just the first, must report success.
			assertTrue(CommuService.getInstance().sendMessage(message), "sent");
			Thread.sleep(2000);
		}
		// If the deadline passed with the room still empty, get(0) throws, which fails the test.
		// Repeated sends can list several messages, all with the same body, so the first is enough
		// to check.
		CommuMessage listed = CommuService.getInstance().queryMessageByRoomId(room.getRoomId()).get(0);
		assertTrue(listed.getContent().getBody().optString("data").equals("周五交稿"), "listed: " + listed.getContent().getBody());
	}

	/** a room message addressed to u12 and u13 only is not received by u1 */
	@Test
	void aMessageForOthersIsNotReceived() {
		CommuMessage message = new CommuMessage();
		message.setSender("u9");
		message.setReceivers("u12,u13");
		// The list is copied into an ArrayList because receiveMessages drops filtered messages
		// from the list it is given, and a List.of list cannot be changed.
		List<CommuMessage> received = new ArrayList<>(List.of(message));
		MessageExecuteEngine.getInstance().receiveMessages(new CommuRoom(), received, "u1");
		// Sender u9 and receivers "u12,u13" do not include the current user u1, so the one message
		// is removed.
		assertEquals(0, received.size());
	}
}
