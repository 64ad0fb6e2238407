package com.dordenia.framework.datasync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.core.Contacts2ExplorerManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.datasync.ContactsDataSyncAccessor;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.comm.EffectiveDevice;
import com.dordenia.framework.datasync.cloud.access.ICloudDataSyncModuleAccessor;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.UpdateRecord;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileAgent;
import com.dordenia.framework.datasync.synchronizer.mobile.MobileClient;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The cloud data sync engine puts a module's changed data to the cloud (its stand-in keeps the
 * change log and the data) and aborts a sync whose data would not fit the user's cloud space, which
 * the message centre tells. The
 * module's data comes from the module accessor an app registers; here a plain one holding notes.
 * The contacts' accessor, handed a download, keeps the items the explorer's sync brought down.
 */
class CloudDataSyncTest {

	private static final String MODULE = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
	private static PipsServer pips;
	private static CloudServer cloud;
	private static String userId;
	private static final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();
	private static final File NOTES = new File("target/test-home/sync-notes");

	@BeforeAll
	static void signedIn() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, null);
		cloud.start();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 120000));

		CloudUserManageService service = CloudUserManageService.getInstance();
		String mobile = "136" + String.format("%08d", (long) (Math.random() * 100000000L));
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("sync-pass"));
		userId = service.register(user, sms.optString("result")).optString("result");
		service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("sync-pass"));
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());

		// as the desktop's start does (ODeskTopAction.initSet)
		MessageCenter.getInstance().startMessageCenter();
		NOTES.mkdirs();
		CloudDataSyncService.getInstance().registerAccessor(MODULE, new Notes());
		CloudDataSyncService.getInstance().registerListener(MODULE, e -> events.add(e.getEventType()));
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	@Test
	void changedDataGoesToTheCloudUnlessItDoesNotFit() throws Exception {
		Files.write(new File(NOTES, "note1").toPath(), "first note".getBytes(StandardCharsets.UTF_8));
		CloudDataSyncService.getInstance().recordUpdate(MODULE, 1, "note1", "note");
		assertEquals(CloudDataSyncConstants.EVENT_COMPLETE, sync(), "finished");
		assertEquals(1, CloudDataSyncService.getInstance().getSyncInfo(MODULE).getSyncCount());
		assertTrue(CloudUserManageService.getInstance().getCloudSpaceState().getUsedSpace() >= "first note".length());

		// the cloud space is full: the next sync is aborted for lack of space (event 7)
		cloud.setTotalSpace(userId, 1);
		Files.write(new File(NOTES, "note2").toPath(), "second note".getBytes(StandardCharsets.UTF_8));
		CloudDataSyncService.getInstance().recordUpdate(MODULE, 1, "note2", "note");
		assertEquals(CloudDataSyncConstants.EVENT_ABORT_STORESPACE, sync());
		assertEquals(1, CloudDataSyncService.getInstance().getSyncInfo(MODULE).getSyncCount());
		// the user is told in the message centre (fw.message) under the module's message id
		assertNotNull(LocalStart.waitFor(() -> MessageCenter.getInstance().countMessage("id='notes-2'") == 1, 20000));
	}

	/**
	 * On a fresh machine: the explorer's sync of the same run has brought down the items of a
	 * vCard and a contact; the contacts' records, which name those items, keep them: one item each
	 */
	@Test
	void downloadedCardsKeepTheItemsTheExplorerBroughtDown() throws Exception {
		ServiceBus.loadAppServices();
		ContactsVcard vcard = new ContactsVcard();
		vcard.setId(DataStoreUtil.createGlobalID());
		vcard.setName("Card of Zhou");
		vcard.setDefaultflag(false);
		ContactsContact contact = new ContactsContact();
		contact.setId(DataStoreUtil.createGlobalID());
		contact.setName("Zhou Min");
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		vcard.setInfoId(Contacts2ExplorerManager.getInstance().addVcardToInfo(vcard, null));
		contact.setInfoId(Contacts2ExplorerManager.getInstance().addContactToInfo(contact, null));
		List<File> files = new ArrayList<>();
		List<BaseRecord> records = new ArrayList<>();
		for (Object card : Arrays.asList(vcard, contact)) {
			String id = card == vcard ? vcard.getId() : contact.getId();
			File file = new File(NOTES, id);
			Files.write(file.toPath(), ContactsDataTransUtil.getSyncJson(card).toString().getBytes(StandardCharsets.UTF_8));
			files.add(file);
			UpdateRecord record = new UpdateRecord();
			record.setDataId(id);
			record.setDataType(card == vcard ? "3" : "2");
			record.setRecordType(CloudDataSyncConstants.RECORD_TYPE_ADD);
			records.add(record);
		}
		// handed to the contacts' accessor as their download hands them, while a download of the contacts runs
		LinkedBlockingQueue<List<String>> failed = new LinkedBlockingQueue<>();
		CloudDataSyncService.getInstance().registerListener("contacts-download", e -> {
			if (e.getEventType() == CloudDataSyncConstants.EVENT_START) {
				failed.add(new ContactsDataSyncAccessor().handleBusinessDatas(files, records));
			}
		});
		SyncTaskGroup group = new SyncTaskGroup();
		group.setModuleId(MODULE);
		group.addListenModule("contacts-download");
		AppDownloadSyncTask down = new AppDownloadSyncTask();
		down.setModuleId(MODULE);
		down.setSyncTaskGroup(group);
		group.addSyncTask(1, down);
		CloudDataSyncService.getInstance().startSync(group);
		assertEquals(new ArrayList<String>(), failed.poll(60, TimeUnit.SECONDS));
		assertEquals(vcard.getInfoId(), ContactsProcessor.getVcardById(vcard.getId()).getInfoId());
		assertEquals(contact.getInfoId(), ContactsProcessor.getContactById(contact.getId()).getInfoId());
	}

	/** an agent linked to a device found on the network connects to the port its sync server listens on */
	@Test
	void agentConnectsToTheDevicesSyncServer() throws Exception {
		try (ServerSocket device = new ServerSocket(DataSyncConstants.PORT)) {
			device.setSoTimeout(10000);
			MobileAgent agent = new MobileAgent();
			agent.setClient(new MobileClient());
			EffectiveDevice found = new EffectiveDevice();
			found.setAddress("127.0.0.1");
			agent.connectDevice(found);
			device.accept().close();
			agent.getClient().closeConnect();
		}
	}

	/** runs a download and upload of the module; the last event the engine reports */
	private static int sync() throws Exception {
		events.clear();
		SyncTaskGroup group = new SyncTaskGroup();
		group.setModuleId(MODULE);
		group.addListenModule(MODULE);
		AppDownloadSyncTask down = new AppDownloadSyncTask();
		down.setModuleId(MODULE);
		down.setSyncTaskGroup(group);
		AppUploadSyncTask up = new AppUploadSyncTask();
		up.setModuleId(MODULE);
		up.setSyncTaskGroup(group);
		group.addSyncTask(1, down);
		group.addSyncTask(2, up);
		CloudDataSyncService.getInstance().startSync(group);
		Integer event;
		while ((event = events.poll(60, TimeUnit.SECONDS)) != null) {
			if (event >= CloudDataSyncConstants.EVENT_COMPLETE) {
				return event;
			}
		}
		return -1;
	}

	/** the notes module: its data are the files of NOTES named by data id */
	private static class Notes implements ICloudDataSyncModuleAccessor {
		public List<String> handleBusinessDatas(List<File> bsnFileList, List<BaseRecord> delList) {
			return new ArrayList<>();
		}

		public List<File> getBusinessDatas(List<BaseRecord> addUpdList) {
			List<File> files = new ArrayList<>();
			for (BaseRecord r : addUpdList) {
				files.add(new File(NOTES, r.getDataId()));
			}
			return files;
		}

		public void startSync() {
		}

		public void completeSync(JSONArray errIds) {
		}

		public SyncTaskGroup createSyncTaskGroup() {
			return null;
		}

		public String getMessageTitle() {
			return "notes";
		}

		public String getMessageId(int type) {
			return "notes-" + type;
		}

		public HashMap<Integer, List<BaseRecord>> pageRecords(List<BaseRecord> records) {
			return null;
		}
	}
}
