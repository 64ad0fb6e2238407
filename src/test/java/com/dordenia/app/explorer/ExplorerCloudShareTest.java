/*
 * Registers a new cloud user against local cloud and pips servers, grants that user the share
 * ability through `setVip`, and then has each test share items to that same user. `share` builds
 * the share model's initial data, waits for its finishing change event, and fetches the newest
 * explorer message from the cloud. `save` runs ExplorerNewMsgSaver on that message, chooses the
 * folder whose path ends in "[1417]", clicks the import editor's save for each title in order, and
 * reads the saved items back from storage. The static `me`, `pips` and `cloud` fields are set in
 * `paidUser`, and every test depends on that setup having run first.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.data.constant.AccessConstants;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.share.ExplorerNewMsgSaver;
import com.dordenia.app.explorer.share.ShareNewMsgFrame;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.transmit.access.TransmitCloudAccesser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.AccessManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * On the started program: a share by the cloud as the share window starts it (OISEditorShareModel, behind the
 * paid ability of ChooseShareTypePane that only this test's setVip grants), to the user's own account; the message, fetched
 * as the desktop's transmit monitor fetches it, is saved by ExplorerNewMsgSaver as ShareNewMsgFrame's 保存 starts it, into 邮件信息 chosen in its
 * window, with the import editor's 保存 for each item.
 */
class ExplorerCloudShareTest {

	private static PipsServer pips;
	private static CloudServer cloud;
	/**
	 * The cloud user id returned by registration; it serves both as the share contact and as the
	 * user given the paid ability.
	 */
	private static String me;

	@BeforeAll
	static void paidUser() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		// The local CloudServer listens on the port of the configured cloud URL, so the client's
		// normal calls reach it.
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		cloud = new CloudServer(port, null, null);
		cloud.start();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop(), "the desktop");
		ServiceBus.loadAppServices();
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		CloudUserManageService service = CloudUserManageService.getInstance();
		// "137" followed by eight zero-padded random digits; a draw of 4213 gives "13700004213",
		// so each run registers a new 11-character number.
		String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
		// The code returned for the registration SMS is passed straight to `register`.
		String sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG).optString("result");
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserName(mobile);
		user.setMobile(mobile);
		user.setPassword(DataStoreUtil.encryptStrBySHA256("share-pass"));
		me = service.register(user, sms).optString("result");
		// Logs in with the same SHA-256 digest of the password used at registration.
		service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("share-pass"));
		service.setCurrentUser(service.getCurrentLogonUserFromCloud());
		AccessManager.getInstance().reloadFromCloud();
		// Checks that the ability is missing before it is granted, so the later assertion shows
		// the grant itself took effect.
		assertFalse(ExplorerVipUtils.hasFuncAccess(AccessConstants.ABILITY_ID_SHARE_INFO), "unpaid until the test pays");
		// Grants the share ability until one day from now (86400000 ms is 24 hours); access is
		// reloaded afterwards so `hasFuncAccess` sees the change.
		cloud.setVip(me, true, System.currentTimeMillis() + 86400000L, AccessConstants.ABILITY_ID_SHARE_INFO);
		AccessManager.getInstance().reloadFromCloud();
		assertTrue(ExplorerVipUtils.hasFuncAccess(AccessConstants.ABILITY_ID_SHARE_INFO), "paid");
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	/** one item with its text file: the message names the file's format, the saved copy keeps the file */
	@Test
	void anItemWithItsFile() throws Exception {
		String id = OISEditorProcessor.createInfoSnippet(newInfo("周报", "本周完成了三件事"));
		TransMessage message = share("周报", false, id);
		// The format is read from `data.unstruct.dformat` in the message body.
		assertEquals("txt", message.getBody().getJSONObject("data").getJSONObject("unstruct").optString("dformat"));
		InfoSnippet saved = save(message, "周报").get(0);
		File back = File.createTempFile("back", ".txt");
		// Writes the saved item's file to the temporary path; the boolean result reports whether
		// that succeeded.
		assertTrue(ExplorerPipsManager.getInstance().loadUnstruData(saved.getId(), back.getPath()));
		assertEquals("本周完成了三件事", Files.readString(back.toPath()));
	}

	/** two items of a serial group, shared as one group: both are saved in one new serial group */
	@Test
	void twoItemsOfASerialGroup() throws Exception {
		String first = OISEditorProcessor.createInfoSnippet(newInfo("月报", "一月"));
		File two = File.createTempFile("month2", ".txt");
		Files.writeString(two.toPath(), "二月");
		// Adds a second item to the first one's serial group from a new file, then reads the group
		// id back from the stored second item.
		String second = OISEditorProcessor.createSerialnoInfo(first, null, two.getPath());
		String group = OISEditorProcessor.getInfoSnippet(second, "", false).getSerialGroupId();
		// The expected subject is the group view's title, since the two items are shared in one
		// group.
		TransMessage message = share(OISEditorProcessor.getGroupIsViews(Arrays.asList(group)).get(0).get("localtitle").toString(), true, first, second);
		// Titles are given in the order the import editor is expected to show them.
		List<InfoSnippet> saved = save(message, "月报", OISEditorProcessor.getInfoSnippet(second, "", false).getLocaltitle());
		assertNotNull(saved.get(0).getSerialGroupId());
		// The saved items form a new group rather than joining the source group.
		assertFalse(group.equals(saved.get(0).getSerialGroupId()));
		assertEquals(saved.get(0).getSerialGroupId(), saved.get(1).getSerialGroupId());
	}

	/** a received share being saved: its waiting overlay keeps the keys, so Tab takes the focus to no button behind it */
	@Test
	void theWaitingOverlayKeepsTheKeys() throws Exception {
		TransMessage message = share("会议纪要", false, OISEditorProcessor.createInfoSnippet(newInfo("会议纪要", "三点开会")));
		ShareNewMsgFrame[] frame = new ShareNewMsgFrame[1];
		SwingUtilities.invokeAndWait(() -> { // as ExplorerProvider opens it, then as its 保存 starts the saver
			frame[0] = new ShareNewMsgFrame();
			frame[0].open();
			frame[0].showMessage(message, "n1");
		});
		try {
			assertNotNull(LocalStart.waitFor(() -> frame[0].isShowing() && focusOwner() != null, 20000), "shown");
			// Shows the waiting overlay as the saver does; the sleep gives it time to appear
			// before keys are sent.
			SwingUtilities.invokeAndWait(() -> frame[0].showWaiting(true));
			Thread.sleep(500);
			// Three Tabs, each sent as a press and a release to the current focus owner; after
			// each one, the focus must not be on a button inside the frame.
			for (int tab = 0; tab < 3; tab++) {
				for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
					SwingUtilities.invokeAndWait(() -> Toolkit.getDefaultToolkit().getSystemEventQueue()
							.postEvent(new KeyEvent(focusOwner(), id, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED)));
				}
				Thread.sleep(500);
				Component owner = focusOwner();
				assertFalse(owner instanceof AbstractButton && SwingUtilities.isDescendingFrom(owner, frame[0]), "the focus is on " + owner);
			}
		} finally {
			// Closed in `finally` so that a failed assertion does not leave the frame showing for
			// later tests.
			SwingUtilities.invokeAndWait(frame[0]::close);
		}
	}

	private static Component focusOwner() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	private static InfoSnippet newInfo(String title, String text) throws Exception {
		File file = File.createTempFile("share", ".txt");
		Files.writeString(file.toPath(), text);
		UnstruData data = new UnstruData();
		data.setPath(file.getPath());
		data.setFormat("txt");
		// The size is the file's length in bytes, read after the text is written.
		data.setSize(file.length());
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle(title);
		is.getMainstruct().put("localtitle", title);
		is.setUnstruData(data);
		return is;
	}

	/** shares the items to me as the share window does (BusinessOperationController.shareInfoByCloud's initdata, the contact as the page adds it); the message as the receiver fetches it */
	private static TransMessage share(String subject, boolean inOneGroup, String... ids) throws Exception {
		HashMap<String, Object> initdata = new HashMap<>();
		List<IsView> views = new ArrayList<>();
		for (String id : ids) {
			views.add(OISEditorProcessor.transformInfoSnippet(OISEditorProcessor.getInfoSnippet(id, "", false)));
		}
		// A comma-joined id list, for example "a,b" for two items.
		initdata.put("isid", String.join(",", ids));
		initdata.put("isviews", views);
		initdata.put("share_by_dordenia", true);
		initdata.put("in_one_group", inOneGroup);
		OISEditorShareModel model = new OISEditorShareModel(OISEditorFactory.OISEditorType.SHARE, initdata, 600, 400);
		// The only contact is the test's own user, so the share comes back to the sender.
		model.getListContact().add(new OContactItem(null, "我", me));
		CountDownLatch done = new CountDownLatch(1);
		model.addISEditorModelChangeListener(e -> {
			// Change type 1 is taken as the end of the share thread; the latch then releases the
			// wait below.
			if (e.getChangeType() == 1) {
				done.countDown();
			}
		});
		model.startShareThread();
		assertTrue(done.await(60, TimeUnit.SECONDS), "shared");
		// The fail list must be empty once the share has finished.
		assertTrue(model.getFailList().isEmpty(), "nothing failed");
		// fetched from the cloud as the desktop's transmit monitor fetches it
		JSONArray list = new TransmitCloudAccesser().queryMessageFromCloud("explorer", null, null, null, true, null).optJSONArray("result");
		// Takes the last entry of the returned list as the message just sent, and fetches it in
		// full by its msgid.
		TransMessage received = (TransMessage) new TransmitCloudAccesser().getMessageFromCloud(list.optJSONObject(list.length() - 1).optString("msgid"), true, null).opt("result");
		assertEquals(subject, received.getSubject());
		return received;
	}

	/** saves the message as ShareNewMsgFrame's 保存 does, into 邮件信息; the items saved there, once the saver closes its frame */
	private static List<InfoSnippet> save(TransMessage message, String... titles) throws Exception {
		CountDownLatch saved = new CountDownLatch(1);
		// An anonymous frame whose `close` counts down the latch, so the test knows when the saver
		// has closed its frame.
		new ExplorerNewMsgSaver(message, new ShareNewMsgFrame() {
			@Override
			public void close() {
				super.close();
				saved.countDown();
			}
		}, "n1", false).saveMessage();
		OPipsSelectFilesWindow window = LocalStart.waitFor(() -> find(OPipsSelectFilesWindow.class, w -> w.isShowing()), 30000);
		assertNotNull(window, "the folder window");
		SwingUtilities.invokeAndWait(() -> {
			// The row count is read again on every pass, so rows revealed by `expandRow` are also
			// visited; if more than one row ends with "[1417]", the last match stays selected.
			for (int r = 0; r < window.getPipsTree().getRowCount(); r++) {
				window.getPipsTree().expandRow(r);
				if (((PerPath) ((DefaultMutableTreeNode) window.getPipsTree().getPathForRow(r).getLastPathComponent()).getUserObject()).getPath().endsWith("[1417]")) {
					window.getPipsTree().setSelectionRow(r);
				}
			}
			window.getBtnOK().doClick();
		});
		for (String title : titles) {
			// Waits for the import page that shows this exact title, then clicks its save-or-next
			// button, found by the action command "NEXTORSAVE_IMPORT".
			OISEditorImportPanel page = LocalStart.waitFor(() -> find(OISEditorImportPanel.class, p -> p.isShowing() && title.equals(p.getCurTopic())), 30000);
			assertNotNull(page, "the import editor shows " + title);
			SwingUtilities.invokeAndWait(() -> find(page, AbstractButton.class, b -> "NEXTORSAVE_IMPORT".equals(b.getActionCommand())).doClick());
		}
		assertTrue(saved.await(30, TimeUnit.SECONDS), "saved");
		// Builds the title list as a SQL IN clause, for example ('月报','x'), and keeps only
		// undeleted items in node 1417.
		List<InfoSnippet> infos = OISEditorProcessor.lookInfosnippets("*", "nodeid='1417' and deleteflag=0 and localtitle in ('"
				+ String.join("','", titles) + "')", "", true);
		// Exactly one stored item is expected for each title.
		assertEquals(titles.length, infos.size(), "saved in 邮件信息");
		return infos;
	}

	private static <T> T find(Class<T> type, Predicate<T> which) throws Exception {
		List<T> found = new ArrayList<>();
		// Searches every frame on the event thread; the first match, in the order
		// `Frame.getFrames` returns them, wins.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				T one = find(f, type, which);
				if (one != null) {
					found.add(one);
				}
			}
		});
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Depth-first search that tests a component before its children and returns the first match,
	 * or null if there is none.
	 */
	private static <T> T find(Component c, Class<T> type, Predicate<T> which) {
		if (type.isInstance(c) && which.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, which);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
