package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.share.ExplorerNewMsgSaver;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.share.ShareNewMsgFrame;
import com.dordenia.app.explorer.percept.sync.ExplorerDataSyncAccessor;
import com.dordenia.app.explorer.transmit.ExplorerTransmitListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.commu.access.CloudAccessor;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.sync.PipsCloudSyncService;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.transmit.access.TransmitCloudAccesser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The explorer and the cloud, with the local account logged in, the sync accessor registered as the
 * explorer's desktop shortcut does and a cloud user signed in: the cloud sync as
 * ExplorerDataSyncController starts it (the explorer's download and upload tasks in one group), a
 * share by the cloud as OISEditorShareModel sends it, a discussion about an item.
 */
class ExplorerCloudTest {

	private static final String PIPS = "a3447940-3682-1350-c354-47e751050";
	private static PipsServer pips;
	private static CloudServer cloud;
	private static final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

	@BeforeAll
	static void signedIn() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, null);
		cloud.start();
		StartupDialog dialog = new StartupDialog(16);
		assertTrue(new UserHandler(dialog).handleUser());
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		dialog.dispose();
		ServiceBus.loadAppServices();
		// as the desktop's explorer shortcut does (ExplorerShortCutController)
		CloudDataSyncService.getInstance().registerAccessor(PIPS, new ExplorerDataSyncAccessor(PIPS));
		CloudUserManageService service = CloudUserManageService.getInstance();
		String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("sync-pass"));
		service.register(user, sms.optString("result"));
		service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("sync-pass"));
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());
		CloudDataSyncService.getInstance().registerListener(PIPS, e -> events.add(e.getEventType()));
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	@Test
	void aNewItemGoesToTheCloud() throws Exception {
		newItem("季度计划");
		assertEquals(CloudDataSyncConstants.EVENT_COMPLETE, sync(), "finished");
		// the local sync info takes the cloud's count of the records put
		JSONObject info = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select * from explorer.sync_info");
		assertTrue(info.optJSONArray("result").optJSONObject(0).optInt("lastupdcount") >= 1, "records put: " + info);
	}

	/** the first run's sync of the life-domain tree (InitExecutePane) tells its end to the listener the first run waits on */
	@Test
	void theFirstRunsSyncTellsItsEnd() throws Exception {
		LinkedBlockingQueue<Integer> initEvents = new LinkedBlockingQueue<>();
		CloudDataSyncService.getInstance().registerListener("76c295a8-c1e7-406f-8842-05149d4867af", e -> initEvents.add(e.getEventType()));
		try {
			PipsCloudSyncService.getInstance().syncSensestruNow();
			Integer event, last = -1;
			while ((event = initEvents.poll(30, TimeUnit.SECONDS)) != null && (last = event) < CloudDataSyncConstants.EVENT_COMPLETE) {
			}
			assertEquals(CloudDataSyncConstants.EVENT_COMPLETE, last, "finished");
		} finally {
			CloudDataSyncService.getInstance().unRegisterListener("76c295a8-c1e7-406f-8842-05149d4867af");
		}
	}

	/** a record the explorer's sync could not take is told with its failure's code (a folder deleted) */
	@Test
	void aRecordThatFailedIsToldWithItsCode() throws Exception {
		String id = DataStoreUtil.createGlobalID();
		JSONObject record = new JSONObject().put("dataid", id).put("datatype", DataType.INFOPIECE.getValue())
				.put("code", SyncFailedType.INFONODEISDELETED.getCode());
		SQLStorageFactory.getService(DataBaseType.USER).insert("explorer.sync_cloudrecordtmp", record);
		try {
			assertEquals(SyncFailedType.INFONODEISDELETED, OISEditorProcessor.getInfoSyncFailedTypes().get(id));
		} finally {
			SQLStorageFactory.getService(DataBaseType.USER).delete("explorer.sync_cloudrecordtmp", "dataid='" + id + "'");
		}
	}

	/** an item of the same name that another device put into the same folder comes down renamed */
	@Test
	void aNameConflictFromTheCloudIsRenamed() throws Exception {
		String mine = newItem("周计划");
		assertEquals(CloudDataSyncConstants.EVENT_COMPLETE, sync(), "uploaded");
		// the other device's item: a copy of mine under another id, as the cloud keeps it
		JSONObject record = cloud("/infosync/record/getbydataids?dataids=" + mine, null).getJSONArray("data").getJSONObject(0);
		JSONObject data = cloud("/infosync/data/getbyids?dataids=" + mine, null).getJSONArray("data").getJSONObject(0).getJSONObject("data");
		String other = DataStoreUtil.createGlobalID();
		record.put("dataid", other);
		record.put("recordtime", System.currentTimeMillis());
		JSONArray put = new JSONArray();
		put.put(new JSONObject().put("record", record).put("data", new JSONObject(data.toString().replace(mine, other))));
		cloud("/infosync/data/setdatas", new JSONObject().put("sessionid", "other-device").put("datas", put.toString()));
		assertEquals(CloudDataSyncConstants.EVENT_COMPLETE, sync(), "downloaded");
		String otherTitle = OISEditorProcessor.getInfoSnippet(other, "", false).getLocaltitle();
		String myTitle = OISEditorProcessor.getInfoSnippet(mine, "", false).getLocaltitle();
		assertTrue(!otherTitle.equals(myTitle) && otherTitle.startsWith("周计划"), myTitle + " / " + otherTitle);
	}

	/** a share by the cloud (channel explorer, an item file attached) reaches its receiver with its attachment, and is received */
	@Test
	void aShareReachesItsReceiver() throws Exception {
		DordeniaCloudUser me = CloudUserManageService.getInstance().getCurrentUser();
		File item = File.createTempFile("share", ".cyis");
		Files.write(item.toPath(), "周报的资料包".getBytes(StandardCharsets.UTF_8));
		TransMessage message = new TransMessage();
		message.setSubject("周报");
		message.setChannel("explorer");
		message.setSenderId(me.getUserId());
		message.setSender(new JSONObject().put(me.getUserId(), "我"));
		message.setMsgVersion("0.4");
		message.setReceiverId(me.getUserId());
		message.setReceiver(new JSONObject().put(me.getUserId(), "我"));
		message.setBody(new JSONObject().put("count", 1));
		message.setAttachments(new ArrayList<>(Arrays.asList(new TransMessageAttachment(null, "a1", item.getName(), item.length(), item.getPath()))));
		String msgId = TransmitService.getInstance().sendMessage(message);
		assertNotNull(msgId, "sent");
		assertEquals(1, TransmitService.getInstance().queryMessage("msgid='" + msgId + "'").size(), "kept as sent");
		TransmitCloudAccesser cloudAccesser = new TransmitCloudAccesser();
		JSONArray fetched = cloudAccesser.queryMessageFromCloud("explorer", null, null, null, true, null).optJSONArray("result");
		assertEquals(msgId, fetched.optJSONObject(fetched.length() - 1).optString("msgid"));
		TransMessage got = (TransMessage) cloudAccesser.getMessageFromCloud(msgId, true, null).opt("result");
		assertEquals("周报", got.getSubject());
		File loaded = new File(TransmitService.getInstance().loadMessageAttachment(msgId, "a1", (com.dordenia.framework.cloud.CloudClientListener) null));
		assertEquals("周报的资料包", new String(Files.readAllBytes(loaded.toPath()), StandardCharsets.UTF_8));
		// received as the desktop starts it: the transmit monitor hands it to the explorer's listener
		TransmitService.getInstance().addTransmitListener("explorer", ExplorerTransmitListener.getInstance());
		TransmitService.getInstance().startTransMessageMonitor();
		assertNotNull(LocalStart.waitFor(() -> TransmitService.getInstance().queryMessage("msgid='" + msgId + "' and transtype=1").isEmpty() ? null : true, 30000), "received");
	}

	/** a received item whose category is in no folder (infocat {[2][2000]}) is saved from a folder: the chooser starts in the life tree */
	@Test
	void aReceivedItemIsSavedFromAFolder() throws Exception {
		TransMessage message = new TransMessage();
		message.setBody(new JSONObject().put("action", "share").put("data",
				new JSONObject().put("datatype", 0).put("infocat", "{[2][2000]}").put("localtitle", "周报")));
		// the saver sets its path in steps on a pool thread, and hides its waiting mark once the path is chosen
		java.util.concurrent.CountDownLatch chosen = new java.util.concurrent.CountDownLatch(1);
		ExplorerNewMsgSaver saver = new ExplorerNewMsgSaver(message, new ShareNewMsgFrame() {
			@Override
			public void showWaiting(boolean show) {
				super.showWaiting(show);
				if (!show) {
					chosen.countDown();
				}
			}
		}, "n1", true);
		saver.saveMessage();
		assertTrue(chosen.await(10, TimeUnit.SECONDS), "chosen");
		java.lang.reflect.Field percPath = ExplorerNewMsgSaver.class.getDeclaredField("percPath");
		percPath.setAccessible(true);
		String path = (String) percPath.get(saver);
		assertTrue(PercNodeHelper.isLifeDimension(path), path);
	}

	/** a discussion opened on an item (CommuTool) takes a message as the room frame sends it; the cloud hands it back */
	@Test
	void aChatAboutAnItemKeepsItsMessages() throws Exception {
		String item = newItem("项目讨论");
		CommuRoom room = CommuService.getInstance().createRoom("项目讨论", item, "txt", null, null);
		assertNotNull(room, "room opened");
		CommuMessage message = new CommuMessage();
		message.setBsnType(1);
		CommuMessageContent content = new CommuMessageContent();
		content.setBody(new JSONObject().put("data", "明天九点碰头"));
		message.setContent(content);
		message.setDataType("text/plain");
		message.setVisitType(1);
		message.setRoomId(room.getRoomId());
		assertTrue(CommuService.getInstance().sendMessage(message), "sent");
		JSONObject fromCloud = new CloudAccessor().queryMessageBySubject(item, 0).optJSONObject("result");
		assertTrue(fromCloud.optString("data").contains("明天九点碰头"), "in the cloud: " + fromCloud);
	}

	private static String newItem(String title) {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle(title);
		is.getMainstruct().put("localtitle", title);
		String id = OISEditorProcessor.createInfoSnippet(is);
		assertNotNull(id);
		return id;
	}

	/** a call of the cloud stand-in with the signed-in user's ticket (GET, or POST of the JSON) */
	private static JSONObject cloud(String path, JSONObject post) throws Exception {
		String base = ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue();
		HttpURLConnection c = (HttpURLConnection) new URL(base.replaceAll("/$", "") + path).openConnection();
		c.setRequestProperty("ticket", CloudUserManageService.getInstance().getAccessTicket());
		if (post != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(post.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** runs the explorer's download and upload in one group; the last event the engine reports */
	private static int sync() throws Exception {
		events.clear();
		SyncTaskGroup group = new SyncTaskGroup();
		group.setSyncType(0);
		group.addListenModule(PIPS);
		group.setModuleId(PIPS);
		SyncTask down = OISEditorProcessor.createSyncTask(PIPS, 1);
		down.setModuleId(PIPS);
		down.setSyncTaskGroup(group);
		SyncTask up = OISEditorProcessor.createSyncTask(PIPS, 2);
		up.setModuleId(PIPS);
		up.setSyncTaskGroup(group);
		group.addSyncTask(1, down);
		group.addSyncTask(2, up);
		CloudDataSyncService.getInstance().startSync(group);
		Integer event, last = -1;
		while ((event = events.poll(60, TimeUnit.SECONDS)) != null && (last = event) < CloudDataSyncConstants.EVENT_COMPLETE) {
		}
		return last;
	}
}
