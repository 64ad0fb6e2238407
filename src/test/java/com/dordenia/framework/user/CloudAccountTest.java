package com.dordenia.framework.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.AccessManager;
import com.dordenia.framework.user.manager.VipManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;

import java.net.URI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The account services and their cloud accessor against the cloud stand-in, started on the
 * address of the setting CloudServerUrl; push goes through the Mosquitto broker of PushMqHost.
 */
class CloudAccountTest {

	private static CloudServer server;
	private static int port;
	private static final CloudUserManageService service = CloudUserManageService.getInstance();

	@BeforeAll
	static void startCloud() throws Exception {
		port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		server = new CloudServer(port, null, "tcp://" + ParamConfigService.getInstance().getParamConfig("PushMqHost").getValue() + ":1883");
		server.start();
	}

	@AfterAll
	static void stopCloud() {
		server.stop();
	}

	/** a new user registers with the SMS code the cloud sent, then logs in with the mobile */
	@Test
	void registerWithSmsCodeThenLogIn() {
		String mobile = newMobile();
		String userId = register(mobile, "secret1");
		assertEquals(1, service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("secret1")).optInt("returncode"));
		DordeniaCloudUser cloudUser = service.getCurrentLogonUserFromCloud();
		assertEquals(userId, cloudUser.getUserId());
		assertEquals(mobile, cloudUser.getMobile());
		// the same mobile can't register twice
		assertEquals(CloudUserManageConstants.RC_SENDSMS_REG_MOBILE_ISUSED_ERR, service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG).optInt("returncode"));
	}

	/** the session pane's log-in with the user id, its device kept; log-out; a wrong password is refused with 800102; log-in again */
	@Test
	void logInWithUserIdAndWrongPassword() {
		String userId = register(newMobile(), "secret2");
		assertEquals(1, service.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256("secret2")).optInt("returncode"));
		assertEquals(1, service.getAllDevicesFromCloud().size());
		assertEquals(1, service.logout().optInt("returncode"));
		assertEquals(CloudUserManageConstants.RC_LOGIN_PASS_ERR,
				service.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256("wrong")).optInt("returncode"));
		// log in again
		assertEquals(1, service.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256("secret2")).optInt("returncode"));
	}

	@Test
	void unregisteredUserIs800101() {
		assertEquals(CloudUserManageConstants.RC_LOGIN_USER_NOTEXIST_ERR,
				service.loginByUserIDToCloud("99999999", DataStoreUtil.encryptStrBySHA256("secret")).optInt("returncode"));
	}

	/** the forgotten-password frame resets the password with an SMS code */
	@Test
	void forgottenPasswordIsResetWithSmsCode() {
		String mobile = newMobile();
		String userId = register(mobile, "old-pass");
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_RESETPASS);
		// only the code sent to this number is taken
		assertNotEquals(1, service.resetPassword(mobile, DataStoreUtil.encryptStrBySHA256("new-pass"), sms.optString("result") + "1").optInt("returncode"));
		assertEquals(1, service.resetPassword(mobile, DataStoreUtil.encryptStrBySHA256("new-pass"), sms.optString("result")).optInt("returncode"));
		assertEquals(CloudUserManageConstants.RC_LOGIN_PASS_ERR,
				service.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256("old-pass")).optInt("returncode"));
		assertEquals(1, service.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256("new-pass")).optInt("returncode"));
	}

	/** when the cloud does not answer, the code is neither 800101 nor 800102 and the local log-in decides */
	@Test
	void cloudNotAnsweringFallsBackToLocalLogIn() throws Exception {
		String userId = register(newMobile(), "secret3");
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserId(userId);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("secret3"));
		service.setCurrentUser(user);
		server.stop();
		try {
			int code = service.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256("secret3")).optInt("returncode");
			assertNotEquals(1, code);
			assertNotEquals(CloudUserManageConstants.RC_LOGIN_USER_NOTEXIST_ERR, code);
			assertNotEquals(CloudUserManageConstants.RC_LOGIN_PASS_ERR, code);
			assertTrue(service.loginByUserIDToLocal(userId, "secret3"));
			assertFalse(service.loginByUserIDToLocal(userId, "wrong"));
		} finally {
			server = new CloudServer(port, null, "tcp://" + ParamConfigService.getInstance().getParamConfig("PushMqHost").getValue() + ":1883");
			server.start();
		}
	}

	/** the cloud makes the user paid, its push reaches the program and the VIP state is reloaded */
	@Test
	void vipPushReloadsVipState() throws Exception {
		String userId = register(newMobile(), "secret4");
		assertEquals(1, service.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256("secret4")).optInt("returncode"));
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserId(userId);
		service.setCurrentUser(user);
		VipManager.getInstance().reloadFromCloud();
		AccessManager.getInstance().reloadFromCloud();
		assertFalse(service.isVip());
		assertFalse(service.isAccessableAbility(CloudServer.VIP_ABILITY));

		PushService.getInstance().reSubscribePush();
		long deadline = System.currentTimeMillis() + 20000;
		while (!(service.isVip() && service.isAccessableAbility(CloudServer.VIP_ABILITY)) && System.currentTimeMillis() < deadline) {
			// the subscription is made asynchronously: repeat the cloud's change until it is heard
			server.setVip(userId, true, System.currentTimeMillis() + 86400000L);
			Thread.sleep(1000);
		}
		assertTrue(service.isVip());
		assertTrue(service.isAccessableAbility(CloudServer.VIP_ABILITY));
	}

	private static String register(String mobile, String password) {
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		assertEquals(1, sms.optInt("returncode"));
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256(password));
		JSONObject reg = service.register(user, sms.optString("result"));
		assertEquals(1, reg.optInt("returncode"));
		return reg.optString("result");
	}

	private static String newMobile() {
		return "139" + String.format("%08d", (long) (Math.random() * 100000000L));
	}
}
