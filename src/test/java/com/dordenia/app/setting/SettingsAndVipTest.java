package com.dordenia.app.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.recyclebin.shortcut.RecycleBinShortCut;
import com.dordenia.app.setting.event.CustomChangeEvent;
import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.model.SettingObject;
import com.dordenia.app.setting.sysupd.CheckSysUpdateHandler;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.util.SettingUtil;
import com.dordenia.app.setting.view.comp.UpdateMobileFrame;
import com.dordenia.app.setting.view.page.DordeniaAccountSettingPage;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.msgcenter.DesktopMessageManager;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.db.CloudUserManageDbAccessor;
import com.dordenia.framework.user.manager.AccessManager;
import com.dordenia.framework.user.manager.VipManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.NetworkProxyPanel;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OVerifyCodeField;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.framework.widget.basic.validate.OValidateVerifyCodeField;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Settings and VIP on the started program: the desktop's head icon and the pages of the
 * settings menu, the general page's location, the VIP counter at a paid feature, an expired
 * ability and a wrong SMS code.
 */
class SettingsAndVipTest {

	private static PipsServer pips;
	private static CloudServer cloud;
	private static final CloudUserManageService service = CloudUserManageService.getInstance();

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, "tcp://" + ParamConfigService.getInstance().getParamConfig("PushMqHost").getValue() + ":1883");
		cloud.start();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop(), "the desktop");
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	/** The head icon's action opens the settings on the account page; every page of the menu that settings and VIP enter opens */
	@Test
	void headIconOpensTheAccountPageAndEachPageOpens() throws Exception {
		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { item("OriSetting.AccountSettingPage") }, true));
		assertNotNull(LocalStart.waitFor(() -> SettingCache.getCompFromCache("OriSetting.AccountSettingPage") instanceof DordeniaAccountSettingPage, 30000));
		SettingFrame frame = SettingCache.getSettingFrame();
		for (Object o : new SettingModel().getSettingList()) {
			String id = ((SettingObject) o).getId();
			if (id.startsWith("OriSetting.") || id.startsWith("OriVip.")) {
				SwingUtilities.invokeAndWait(() -> frame.selectLeftMenuItem(item(id)));
				assertNotNull(SettingCache.getCompFromCache(id), id);
			}
		}
	}

	/** the general page's location is saved to the account */
	@Test
	void generalPageSavesTheLocation() {
		GeneralPageModel model = new GeneralPageModel();
		model.setProvince("河北");
		model.setCity("保定");
		model.saveUpdate();
		PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
		assertEquals("河北", user.getProvince());
		assertEquals("保定", user.getCity());
	}

	/** a new date style and time format reach the general page's listeners as such, after the save button's event */
	@Test
	void generalPageTellsItsDateStyleAndTimeFormat() {
		GeneralPageModel model = new GeneralPageModel();
		List<CustomChangeEvent.ChangeEventType> told = new ArrayList<>();
		model.addChangeListener(e -> told.add(((CustomChangeEvent) e).getType()));
		model.setDateStyle(GeneralPageModel.DateStyle.LONG);
		model.setTimeformat(GeneralPageModel.TimeFormat.HOUR12);
		assertEquals(List.of(CustomChangeEvent.ChangeEventType.BUTTON, CustomChangeEvent.ChangeEventType.DATESTYLE,
				CustomChangeEvent.ChangeEventType.BUTTON, CustomChangeEvent.ChangeEventType.HOURS), told);
	}

	/** an unpaid user at the recycle bin (a paid ability) gets the VIP counter on that ability */
	@Test
	void unpaidUserAtAPaidFeatureGetsTheVipCounter() throws Exception {
		logIn(register(newMobile(), "secret1"));
		assertFalse(service.isAccessableAbility(CloudServer.VIP_ABILITY));
		SwingUtilities.invokeAndWait(() -> {
			RecycleBinShortCut bin = new RecycleBinShortCut();
			JComponent icon = bin.getShortcut();
			for (MouseListener l : icon.getMouseListeners()) {
				l.mouseClicked(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			}
		});
		// the counter that the VIP action opened, on the desktop
		Field only = Class.forName("com.dordenia.app.vip.action.VipActionProvider").getDeclaredField("onlyCounterFrame");
		only.setAccessible(true);
		JInternalFrame counter = LocalStart.waitFor(() -> {
			JInternalFrame f = (JInternalFrame) only.get(null);
			return f != null && f.getParent() != null ? f : null;
		}, 30000);
		assertNotNull(counter, "the VIP counter");
		assertEquals("会员权益", counter.getTitle());
	}

	/** A VIP system notice clicked in the message centre (its command as VipSysMsgHandler makes it) opens the VIP settings page */
	@Test
	void vipNoticeOpensTheVipSettings() throws Exception {
		Message notice = new Message();
		notice.setId("notice-1");
		notice.setCommand(new JSONObject().put("appname", "OriVip").put("action", "handleSysVipMsg").put("openflag", false)
				.put("params", new JSONArray().put(new JSONObject().put("msgId", "msg-1"))).toString());
		SwingUtilities.invokeAndWait(() -> DesktopMessageManager.skipToApp(notice));
		assertNotNull(LocalStart.waitFor(() -> {
			JComponent page = SettingCache.getCompFromCache("OriVip.SettingPage");
			return page != null && page.getParent() != null;
		}, 30000), "the VIP settings page shown");
	}

	/** A VIP whose time has run out has no VIP state and no ability */
	@Test
	void expiredAbilityIsNotAccessible() {
		String userId = register(newMobile(), "secret2");
		logIn(userId);
		cloud.setVip(userId, true, System.currentTimeMillis() - 86400000L);
		VipManager.getInstance().reloadFromCloud();
		AccessManager.getInstance().reloadFromCloud();
		assertFalse(service.isVip());
		assertFalse(service.isAccessableAbility(CloudServer.VIP_ABILITY));
	}

	/** changing the mobile with a wrong SMS code is refused and the mobile stays; with the code sent it changes */
	@Test
	void wrongSmsCodeKeepsTheMobile() throws Exception {
		String mobile = newMobile();
		logIn(register(mobile, "secret3"));
		String newMobile = newMobile();
		UpdateMobileFrame[] frame = new UpdateMobileFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new UpdateMobileFrame(DataStoreUtil.encryptStrBySHA256("secret3")));
		field(frame[0], "textMobilecode", OValidateTextField.class).getInputFiled().setText(newMobile);
		Constructor<?> getter = Class.forName(UpdateMobileFrame.class.getName() + "$UpdMoboleVerifyCodeGetter").getDeclaredConstructor(UpdateMobileFrame.class);
		getter.setAccessible(true);
		assertTrue(((OVerifyCodeField.VerifyCodeGetter) getter.newInstance(frame[0])).sendCheck());
		String sent = field(frame[0], "sendsms", String.class);

		OValidateVerifyCodeField code = field(frame[0], "textIdentifyCode", OValidateVerifyCodeField.class);
		code.getInputFiled().setText(sent.equals("000000") ? "111111" : "000000");
		SwingUtilities.invokeAndWait(() -> frame[0].getBtnYes().doClick());
		assertEquals(mobile, service.getCurrentLogonUserFromCloud().getMobile());

		code.getInputFiled().setText(sent);
		SwingUtilities.invokeAndWait(() -> frame[0].getBtnYes().doClick());
		assertEquals(newMobile, service.getCurrentLogonUserFromCloud().getMobile());
	}

	/** 账号与安全's 云空间 shows a size with at most two decimals */
	@Test
	void cloudSpaceShowsTwoDecimals() {
		assertEquals("1.29KB", SettingUtil.getSpaceText(1321));
	}

	/** 通用 › 网络代理设置's radio buttons have room for their whole text */
	@Test
	void proxyRadiosReadWhole() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			NetworkProxyPanel panel = new NetworkProxyPanel(NetworkProxyPanel.UseType.PAGE_SETTING);
			panel.setSize(720, 400);
			panel.doLayout();
			for (Component c : panel.getComponents()) {
				if (c instanceof ORadioButton) {
					assertTrue(c.getWidth() >= c.getPreferredSize().width, ((ORadioButton) c).getText() + " " + c.getBounds());
				}
			}
		});
	}

	/** a second version check started while the first still runs; when both have ended no waiting dialog stays open */
	@Test
	void twoUpdateChecksLeaveNoWaitingDialog() throws Exception {
		// the first check's job waits at its network probe until the second check has opened its dialog
		synchronized (NetWorkManager.class) {
			SwingUtilities.invokeAndWait(() -> {
				CheckSysUpdateHandler.getInstance().startCheck(null);
				CheckSysUpdateHandler.getInstance().startCheck(null);
			});
		}
		// each job ends in an alert once it has closed its waiting dialog
		assertNotNull(LocalStart.waitFor(() -> updateFrames().stream().filter(f -> f.getClass() != ONormalFrame.class).count() == 2, 60000),
				"both checks ended");
		Thread.sleep(500);
		long waiting = updateFrames().stream().filter(f -> f.getClass() == ONormalFrame.class).count();
		for (OBaseFrame f : updateFrames()) {
			SwingUtilities.invokeAndWait(f::close);
		}
		assertEquals(0, waiting, "waiting dialogs left open");
	}

	/** a stored guest updated with a new name keeps its row and takes the name */
	@Test
	void guestUpdateWritesItsFields() {
		CloudUserManageDbAccessor accessor = new CloudUserManageDbAccessor();
		DordeniaGuest guest = new DordeniaGuest();
		guest.setGuestName("first");
		guest.setCreateTime(new Date());
		guest.setRegisterTime(new Date());
		String id = accessor.addOrUpdateDordeniaGuest(guest, true);
		assertNotNull(id);
		guest.setGuestName("second");
		String updated = accessor.addOrUpdateDordeniaGuest(guest, false);
		JSONArray rows = SQLStorageFactory.getService(DataBaseType.USER).query("fw.user_cydowguest", "guestname", "id='" + id + "'", "").optJSONArray("result");
		// the program takes the first stored guest as its own: leave none behind
		SQLStorageFactory.getService(DataBaseType.USER).delete("fw.user_cydowguest", "id='" + id + "'");
		assertEquals(id, updated);
		assertEquals("second", rows.optJSONObject(0).optString("guestname"));
	}

	/** the open frames of the update check, on whichever desktop pane the program put them */
	private static List<OBaseFrame> updateFrames() {
		List<OBaseFrame> frames = new ArrayList<>();
		for (String pane : new String[] { "desktop", "fullscreen", "init", "session", "launch" }) {
			JDesktopPane desktop = FrameManager.getInstance().getDesktopPane(pane);
			for (JInternalFrame f : desktop == null ? new JInternalFrame[0] : desktop.getAllFrames()) {
				if ("SysUpd".equals(((OBaseFrame) f).getFrameClass())) {
					frames.add((OBaseFrame) f);
				}
			}
		}
		return frames;
	}

	private static Map<String, Object> item(String id) {
		HashMap<String, Object> msg = new HashMap<>();
		msg.put("itemid", id);
		return msg;
	}

	private static void logIn(String userId) {
		assertEquals(1, service.loginByUserIDToCloud(userId, encrypted(userId)).optInt("returncode"));
		DordeniaCloudUser user = service.getCurrentLogonUserFromCloud();
		service.setCurrentUser(user);
		VipManager.getInstance().reloadFromCloud();
		AccessManager.getInstance().reloadFromCloud();
	}

	private static final Map<String, String> passwords = new HashMap<>();

	private static String encrypted(String userId) {
		return DataStoreUtil.encryptStrBySHA256(passwords.get(userId));
	}

	private static String register(String mobile, String password) {
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256(password));
		JSONObject reg = service.register(user, sms.optString("result"));
		assertEquals(1, reg.optInt("returncode"));
		passwords.put(reg.optString("result"), password);
		return reg.optString("result");
	}

	private static String newMobile() {
		return "137" + String.format("%08d", (long) (Math.random() * 100000000L));
	}

	private static <T> T field(Object owner, String name, Class<T> type) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(owner));
	}
}
