/*
 * Boots the platform against a local pips stub and a cloud stub, registers and logs in a new cloud
 * user, then checks that a delete record for a group relation, handed to the contacts accessor
 * during a download sync, removes that member. The sync listener calls the accessor when it
 * receives the start event and puts the returned list on a queue. The test thread waits on that
 * queue with a timeout, then checks the accessor's result and the group's remaining members.
 */
package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.datasync.ContactsDataSyncAccessor;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.entity.BaseRecord;
import com.dordenia.framework.datasync.cloud.entity.UpdateRecord;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * Records the contacts' download hands to their accessor while a download of the contacts runs.
 */
class ContactsSyncDownloadTest {

	private static final String MODULE = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
	private static PipsServer pips;
	private static CloudServer cloud;

	@BeforeAll
	static void signedIn() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		// The cloud stub takes the port from the configured server URL, so the client's cloud
		// requests reach it.
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, null);
		cloud.start();
		DordeniaMain.main(new String[0]);
		// Waits up to 120000 ms for pips to report a current user; a null result means the
		// platform never signed in and the assertion fails.
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 120000));
		ServiceBus.loadAppServices();
		CloudUserManageService service = CloudUserManageService.getInstance();
		// Pads a random number below 100000000 to 8 digits, e.g. 12345 becomes "00012345", so each
		// run registers a different mobile name.
		String mobile = "135" + String.format("%08d", (long) (Math.random() * 100000000L));
		// The SMS code comes from the "result" field of the stub's reply and is needed by register
		// below.
		String sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG).optString("result");
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("down-pass"));
		service.register(user, sms);
		// Login uses the same SHA-256 hash as the registration, so the stored and sent passwords
		// match.
		service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("down-pass"));
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());
	}

	@AfterAll
	static void stop() {
		// Stops both stubs started in signedIn, cloud first.
		cloud.stop();
		pips.stop();
	}

	/** a member taken out of a group on another device (a delete record of the relation) leaves the group here too */
	@Test
	void aMemberDeletedElsewhereLeavesTheGroup() throws Exception {
		ContactsGroup group = new ContactsGroup();
		group.setName("Classmates");
		// The group is saved with exactly one member relation, so the query below must find one
		// row, whose id the delete record then targets.
		group.getGroupRelations().add(new ContactsGroupRelation(null, null, "contact-d", new Date()));
		String groupId = ContactsProcessor.saveOne(group, false, null);
		assertNotNull(groupId);
		ContactsGroupRelation selective = new ContactsGroupRelation();
		selective.setGroupId(groupId);
		List<ContactsGroupRelation> members = ContactsProcessor.getGroupRelationBySelective(selective);
		assertEquals(1, members.size());

		UpdateRecord record = new UpdateRecord();
		record.setDataId(members.get(0).getId());
		record.setDataType("5");
		// A delete record pointing at the relation row's id, with data type "5" as it stands.
		record.setRecordType(CloudDataSyncConstants.RECORD_TYPE_DEL);
		List<BaseRecord> records = new ArrayList<>();
		records.add(record);
		// Hands the accessor's result from the sync thread to the test thread; poll returns null
		// after 60 s if the start event never came, and that null fails the equality check.
		LinkedBlockingQueue<List<String>> failed = new LinkedBlockingQueue<>();
		CloudDataSyncService.getInstance().registerListener("contacts-delete-download", e -> {
			if (e.getEventType() == CloudDataSyncConstants.EVENT_START) {
				// Runs the accessor with no files and the single delete record while the download
				// is starting.
				failed.add(new ContactsDataSyncAccessor().handleBusinessDatas(new ArrayList<File>(), records));
			}
		});
		// The group listens on the registered listener name, so its events reach the lambda above;
		// the download task is its only task, added at order 1.
		SyncTaskGroup taskGroup = new SyncTaskGroup();
		taskGroup.setModuleId(MODULE);
		taskGroup.addListenModule("contacts-delete-download");
		AppDownloadSyncTask down = new AppDownloadSyncTask();
		down.setModuleId(MODULE);
		down.setSyncTaskGroup(taskGroup);
		taskGroup.addSyncTask(1, down);
		CloudDataSyncService.getInstance().startSync(taskGroup);
		// An empty list from the accessor is the expected outcome for the one record.
		assertEquals(new ArrayList<String>(), failed.poll(60, TimeUnit.SECONDS));
		assertTrue(ContactsProcessor.getGroupRelationBySelective(selective).isEmpty(), "the member is gone");
	}
}
