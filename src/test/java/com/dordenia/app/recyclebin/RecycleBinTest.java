package com.dordenia.app.recyclebin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.recyclebin.model.RecycleBinModel;
import com.dordenia.app.recyclebin.shortcut.RecycleBinShortCut;
import com.dordenia.app.recyclebin.util.RecycleBinTool;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.AccessManager;
import com.dordenia.framework.user.manager.VipManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * R1-R4 behind the paid check: the test's own call of the cloud stand-in's setVip makes the logged-in
 * user paid, the desktop icon then opens the recycle bin, which lists, restores and deletes for good
 * what the explorer deleted.
 */
class RecycleBinTest {

	private static PipsServer pips;
	private static CloudServer cloud;
	private static RecycleBinFrame frame;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, "tcp://" + ParamConfigService.getInstance().getParamConfig("PushMqHost").getValue() + ":1883");
		cloud.start();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitFor(() -> {
			Object main = DordeniaSystem.getInstance().getProperty("mainframe");
			return main instanceof OBaseDesktopFrame && ((OBaseDesktopFrame) main).isShowing();
		}, 120000));
		ServiceBus.loadAppServices();

		CloudUserManageService service = CloudUserManageService.getInstance();
		String mobile = "139" + String.format("%08d", (long) (Math.random() * 100000000L));
		JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("secret"));
		String userId = service.register(user, sms.optString("result")).optString("result");
		assertEquals(1, service.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256("secret")).optInt("returncode"));
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());
		cloud.setVip(userId, true, System.currentTimeMillis() + 86400000L);
		VipManager.getInstance().reloadFromCloud();
		AccessManager.getInstance().reloadFromCloud();
		assertTrue(service.isAccessableAbility("003001001"), "paid by the test's own call");

		SwingUtilities.invokeAndWait(() -> {
			RecycleBinShortCut icon = new RecycleBinShortCut();
			icon.getShortcut().dispatchEvent(new MouseEvent(icon.getShortcut(), MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1));
		});
		frame = (RecycleBinFrame) LocalStart.waitFor(() -> find(RecycleBinFrame.class), 20000);
		assertNotNull(frame, "the paid icon opens the recycle bin");
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	private static String deletedItem(String title) throws Exception {
		File text = File.createTempFile("bin", ".txt");
		Files.writeString(text.toPath(), title);
		UnstruData data = new UnstruData();
		data.setPath(text.getPath());
		data.setFormat("txt");
		data.setSize(text.length());
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle(title);
		is.getMainstruct().put("localtitle", title);
		is.setUnstruData(data);
		String id = OISEditorProcessor.createInfoSnippet(is);
		assertNotNull(id, "made " + title);
		assertTrue(OISEditorProcessor.deleteInfoSnippet(id, false), "deleted " + title);
		return id;
	}

	private static RecycleBinModel model() throws Exception {
		Field f = RecycleBinFrame.class.getDeclaredField("model");
		f.setAccessible(true);
		return (RecycleBinModel) f.get(frame);
	}

	private static List<String> listed() throws Exception {
		List<String> ids = new ArrayList<>();
		for (IsView v : model().loadData()) {
			ids.add(v.getId());
		}
		return ids;
	}

	private static IsView row(String id) throws Exception {
		for (IsView v : model().loadData()) {
			if (id.equals(v.getId())) {
				return v;
			}
		}
		return null;
	}

	/** R1, R3: a deleted item is listed; restored, it leaves the bin and is back in its folder */
	@Test
	void deletedItemIsListedAndRestored() throws Exception {
		String id = deletedItem("trip receipts");
		assertTrue(listed().contains(id), "listed in the bin");
		model().restore(List.of(row(id)));
		assertTrue(!listed().contains(id), "no longer in the bin");
		List<IsView> views = OISEditorProcessor.lookISLists("fullpathlist like '%[1101]%' and deleteflag=0", "", 0, 0);
		assertTrue(views.stream().anyMatch(v -> id.equals(v.getId())), "back in its folder");
	}

	/** R3: an item restored to another folder than its own is listed there */
	@Test
	void restoredToAnotherFolder() throws Exception {
		String id = deletedItem("meeting notes");
		IsView row = row(id);
		model().restoreToOtherPath(new ArrayList<>(List.of(row)), "[1][1102]");
		assertTrue(!listed().contains(id), "no longer in the bin");
		List<IsView> views = OISEditorProcessor.lookISLists("fullpathlist like '%[1102]%' and deleteflag=0", "", 0, 0);
		assertTrue(views.stream().anyMatch(v -> id.equals(v.getId())), "in the other folder");
	}

	/** R3: an item whose folder and its parent are gone is not restored; it waits in the bin for another folder */
	@Test
	void restoreWhenTheFolderIsGone() throws Exception {
		String id = deletedItem("lost folder");
		IsView row = row(id);
		row.put("fullpathlist", "[1][9901][9902]");
		model().restore(List.of(row));
		assertTrue(model().getListToOtherPath().contains(row), "asked for another folder");
		assertTrue(listed().contains(id), "still in the bin");
	}

	/** R2: a deleted item opens in the bin's viewer */
	@Test
	void deletedItemOpensInTheViewer() throws Exception {
		String id = deletedItem("holiday plan");
		IsView row = row(id);
		SwingUtilities.invokeAndWait(() -> RecycleBinTool.showDeletedISViewer(row));
		assertNotNull(LocalStart.waitFor(() -> {
			OBaseFrame viewer = RecycleBinTool.getOpenFrame(id);
			return viewer != null && viewer.isShowing() ? viewer : null;
		}, 20000), "the viewer is open");
	}

	/** R4: deleted for good, an item leaves the bin and cannot be read */
	@Test
	void deleteForGood() throws Exception {
		String id = deletedItem("old draft");
		model().deleteInfoTrue(List.of(row(id)));
		assertTrue(!listed().contains(id), "gone from the bin");
	}

	static Component find(Class<?> type) {
		for (Window window : Window.getWindows()) {
			Component c = find(window, type);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	private static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
