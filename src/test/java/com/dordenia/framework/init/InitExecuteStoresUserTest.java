/*
 * Runs the init wizard's final step on a fresh machine with the PIPS and cloud stubs and the full
 * application started. Before any test runs, setup puts a full name and an email into the init
 * cache; the stored cloud user must later carry that name. All tests share one machine and one
 * CloudUserManageService. One test leaves a signed-in cloud user set, and another clears the
 * current user to take the guest path. The upgrade test switches the isnewuser property and
 * restores it afterwards, so the other tests still see a new account.
 */
package com.dordenia.framework.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.widget.InitExecutePane;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.execute.UpdExecute;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The wizard's last step (InitExecutePane) stores the cloud user that registered on the init
 * pane in the account's database, where the next start reads it, and registers and stores a guest
 * when the user went on without signing in. The data upgrades of DordeniaUpdExecute.xml run once.
 */
class InitExecuteStoresUserTest {

	private static PipsServer pips;
	private static CloudServer cloud;
	/**
	 * As a static initializer, this is fetched when the class loads, before firstStart runs.
	 */
	private static final CloudUserManageService service = CloudUserManageService.getInstance();

	@BeforeAll
	static void firstStart() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, null);
		cloud.start();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 120000));
		// doInit reads these cache entries; the first test checks that the full name reaches the
		// stored user.
		InitCache.putDataToCache("cache_fullname", "Li Si");
		InitCache.putDataToCache("cache_email", "lisi@example.com");
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	@Test
	void registeredUserIsStoredForTheNextStart() throws Exception {
		// Same 11-digit scheme as elsewhere, with prefix "137": eight zero-padded random digits,
		// so each run registers a new number.
		String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("secret9"));
		String userId = service.register(user, sms.optString("result")).optString("result");
		// A returncode of 1 is what this login must give before the user is taken from the cloud.
		assertEquals(1, service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("secret9")).optInt("returncode"));
		// what the personal-info page's "next" does with the user of the account pane
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());

		// Storing is not awaited here, so the next line polls the local store for up to 60
		// seconds.
		new InitExecutePane().doInit();
		DordeniaCloudUser stored = LocalStart.waitFor(() -> service.getUserFromLocal(), 60000);
		assertNotNull(stored, "fw.user_cydowclouduser holds the user");
		assertEquals(userId, stored.getUserId());
		assertEquals("Li Si", stored.getFullName());
	}

	@Test
	void goingOnWithoutSigningInStoresAGuest() throws Exception {
		// With no current cloud user, doInit takes the guest path: it registers a guest and stores
		// it locally.
		service.setCurrentUser(null);
		new InitExecutePane().doInit();
		DordeniaGuest guest = LocalStart.waitFor(() -> service.getGuestFromLocal(), 60000);
		assertNotNull(guest, "fw.user_cydowguest holds the guest");
		assertTrue(guest.getGuestId().startsWith("g"), "the id the cloud gave");
	}

	@Test
	void dataUpgradesRunOnce() throws Exception {
		UpdExecute upd = new UpdExecute();
		// A fresh account has upgrade records still to run.
		assertTrue(upd.needExecuteUpd());
		// an account made before this version: the records run
		DordeniaSystem.getInstance().putProperty("isnewuser", Boolean.FALSE);
		try {
			upd.execute();
		} finally {
			DordeniaSystem.getInstance().putProperty("isnewuser", Boolean.TRUE);
		}
		// Each applied upgrade leaves a row in fw.upd_execute, so the row count measures what ran.
		int applied = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select * from fw.upd_execute").getJSONArray("result").length();
		assertTrue(applied > 0);
		assertFalse(upd.needExecuteUpd(), "an upgrade stored in fw.upd_execute is not run again");
		// Running execute again must add no rows, which the next assertion checks by comparing
		// counts.
		upd.execute();
		assertEquals(applied, SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select * from fw.upd_execute").getJSONArray("result").length());
	}
}
