package com.dordenia.app.recyclebin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsTree;
import com.dordenia.app.recyclebin.model.RecycleBinModel;
import com.dordenia.app.recyclebin.shortcut.RecycleBinShortCut;
import com.dordenia.app.recyclebin.util.RecycleBinTool;
import com.dordenia.app.recyclebin.view.SimpleTablePanel;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.AccessManager;
import com.dordenia.framework.user.manager.VipManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The bin's list, viewer, restore and delete, and emptying the bin, behind the paid check (only the test's own setVip call pays): the desktop icon opens
 * the bin, rows are clicked in its list, the toolbar's commands run with their dialogs, as a user does.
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
		assertNotNull(LocalStart.waitForDesktop());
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
	}

	/** Opens the bin from its desktop icon, as a click does, once it lists the items. */
	private static void open(String... ids) throws Exception {
		SwingUtilities.invokeAndWait(() -> mouse(new RecycleBinShortCut().getShortcut(), MouseEvent.MOUSE_CLICKED, 10, 10, 1));
		frame = (RecycleBinFrame) waitFor(c -> c instanceof RecycleBinFrame);
		for (String id : ids) {
			assertNotNull(LocalStart.waitFor(() -> edt(() -> row(frame.getMainPanel(), id) != null && frame.getMainPanel().isShowing()), 20000));
		}
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(frame::close);
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	/** An item with a text file, made in folder 1101 and deleted in the explorer. */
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
		assertTrue(OISEditorProcessor.deleteInfoSnippet(id, false), "deleted " + title);
		return id;
	}

	/** a listed item, selected and restored, leaves the bin and is back in its folder */
	@Test
	void restoreToItsFolder() throws Exception {
		String id = deletedItem("trip receipts");
		open(id);
		click(frame.getMainPanel(), id, 1);
		command(RecycleBinConstants.COMMAND_RESTORE);
		answer(false); // restored: open it later
		assertTrue(gone(id) && inFolder(id, "1101"), "back in its folder");
	}

	/** items whose folder and its parent are gone are picked from a list and sent to a folder of the window */
	@Test
	void restoreToAnotherFolder() throws Exception {
		List<String> ids = List.of(deletedItem("meeting notes"), deletedItem("lost folder"));
		open(ids.toArray(new String[0]));
		for (String id : ids) {
			SwingUtilities.invokeAndWait(() -> row(frame.getMainPanel(), id).put("fullpathlist", "[1][9901][9902]"));
			click(frame.getMainPanel(), id, 1);
		}
		command(RecycleBinConstants.COMMAND_RESTORE);
		answer(true); // their folders are gone: next
		Container pick = (Container) waitFor(SimpleTablePanel.class::isInstance);
		for (String id : ids) {
			click(pick, id, 1);
		}
		SwingUtilities.invokeAndWait(((ONormalFrame) SwingUtilities.getAncestorOfClass(ONormalFrame.class, pick)).getBtnYes()::doClick);
		OPipsSelectFilesWindow window = (OPipsSelectFilesWindow) waitFor(OPipsSelectFilesWindow.class::isInstance);
		SwingUtilities.invokeAndWait(() -> { // the mail folder, opened level by level in the window's tree
			OPipsTree tree = window.getPipsTree();
			for (int r = 0; r < tree.getRowCount(); r++) {
				if (((PerPath) ((DefaultMutableTreeNode) tree.getPathForRow(r).getLastPathComponent()).getUserObject()).getPath().endsWith("[1417]")) {
					tree.setSelectionRow(r);
				}
				tree.expandRow(r);
			}
			window.getBtnOK().doClick();
		});
		answer(false);
		for (String id : ids) {
			assertTrue(gone(id) && inFolder(id, "1417"), "in the chosen folder");
		}
	}

	/** an item deleted in the explorer while the bin is open is listed in it */
	@Test
	void anItemDeletedWhileTheBinIsOpenIsListed() throws Exception {
		open(deletedItem("shown first"));
		String id = deletedItem("deleted later");
		assertNotNull(LocalStart.waitFor(() -> edt(() -> row(frame.getMainPanel(), id) != null), 20000), "listed");
	}

	/** a double click on a row opens the deleted item in the bin's viewer */
	@Test
	void doubleClickOpensTheViewer() throws Exception {
		String id = deletedItem("holiday plan");
		open(id);
		click(frame.getMainPanel(), id, 2);
		assertNotNull(LocalStart.waitFor(() -> RecycleBinTool.getOpenFrame(id) != null && RecycleBinTool.getOpenFrame(id).isShowing(), 20000));
	}

	/** delete asks for a selection, then for a confirmation; deleted for good, the item leaves the bin */
	@Test
	void deleteForGood() throws Exception {
		String id = deletedItem("old draft");
		open(id);
		command(RecycleBinConstants.COMMAND_DELETE);
		answer(true); // nothing selected
		click(frame.getMainPanel(), id, 1);
		command(RecycleBinConstants.COMMAND_DELETE);
		answer(true);
		assertTrue(gone(id), "gone from the bin");
		assertFalse(inFolder(id, "1101"), "not restored either");
	}

	/** Emptying the bin deletes every item in it for good, after a confirmation */
	@Test
	void emptyTheBin() throws Exception {
		open(deletedItem("first"), deletedItem("second"));
		command(RecycleBinConstants.COMMAND_CLEAR);
		answer(true);
		assertNotNull(LocalStart.waitFor(() -> edt(() -> !frame.getMainPanel().isShowing()), 20000), "the bin shows it is empty");
		assertTrue(OISEditorProcessor.getAllDeleteRecords() == null || OISEditorProcessor.getAllDeleteRecords().isEmpty());
	}

	/** the rows a view is reading stay whole while a delete for good reloads the bin on its own thread */
	@Test
	void theRowsBeingReadStayWholeWhileADeleteReloads() throws Exception {
		String deleted = deletedItem("row deleted for good");
		open(deletedItem("kept row"), deletedItem("other kept row"), deleted);
		RecycleBinModel model = new RecycleBinModel();
		Iterator<IsView> rows = model.loadData().iterator(); // read as the view's refresh reads it
		rows.next();
		CountDownLatch reloaded = new CountDownLatch(1);
		model.addISEditorModelChangeListener(e -> { if (e.getType() == 1) reloaded.countDown(); });
		model.startDeleteTrueThread(model.getData().stream().filter(v -> deleted.equals(v.getId())).toList());
		assertTrue(reloaded.await(20, TimeUnit.SECONDS), "reloaded");
		while (rows.hasNext()) {
			rows.next();
		}
	}

	private static boolean gone(String id) throws Exception {
		return LocalStart.waitFor(() -> edt(() -> row(frame.getMainPanel(), id) == null || !frame.getMainPanel().isShowing()), 20000) != null;
	}

	private static boolean inFolder(String id, String node) {
		return OISEditorProcessor.lookISLists("fullpathlist like '%[" + node + "]%' and deleteflag=0", "", 0, 0)
				.stream().anyMatch(v -> id.equals(v.getId()));
	}

	private static void command(String command) throws Exception {
		SwingUtilities.invokeAndWait(() -> mouse(find(frame, c -> c instanceof OToolBarButton
				&& command.equals(((OToolBarButton) c).getActionCommand())), MouseEvent.MOUSE_CLICKED, 5, 5, 1));
	}

	/** Answers the dialog that is open: yes (or OK), or no. */
	private static void answer(boolean yes) throws Exception {
		OConfirmFrame dialog = (OConfirmFrame) waitFor(OConfirmFrame.class::isInstance);
		SwingUtilities.invokeAndWait((yes ? dialog.getBtnYes() : dialog.getBtnNo())::doClick);
	}

	/** Clicks (count 2: double-clicks) the item's row in the list of the container. */
	private static void click(Container in, String id, int count) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTable table = (JTable) find(in, JTable.class::isInstance);
			Rectangle cell = table.getCellRect(index(table, id), 1, true);
			mouse(table, MouseEvent.MOUSE_RELEASED, cell.x + 2, cell.y + 2, count);
		});
	}

	private static IsView row(Container in, String id) {
		JTable table = (JTable) find(in, JTable.class::isInstance);
		int r = index(table, id);
		return r < 0 ? null : (IsView) ((BasicViewData) table.getValueAt(r, 1)).getBusinessData();
	}

	private static int index(JTable table, String id) {
		for (int r = 0; r < table.getRowCount(); r++) {
			if (id.equals(((IsView) ((BasicViewData) table.getValueAt(r, 1)).getBusinessData()).getId())) {
				return r;
			}
		}
		return -1;
	}

	private static void mouse(Component c, int type, int x, int y, int count) {
		c.dispatchEvent(new MouseEvent(c, type, System.currentTimeMillis(), 0, x, y, count, false, MouseEvent.BUTTON1));
	}

	private static <T> T edt(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeLater(task);
		return task.get();
	}

	private static Component waitFor(Predicate<Component> kind) throws Exception {
		Component c = LocalStart.waitFor(() -> {
			for (Window window : Window.getWindows()) {
				Component found = find(window, x -> kind.test(x) && x.isShowing());
				if (found != null) {
					return found;
				}
			}
			return null;
		}, 20000);
		assertNotNull(c);
		return c;
	}

	private static Component find(Container c, Predicate<Component> what) {
		for (Component child : c.getComponents()) {
			if (what.test(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
