/*
 * Starts the program as a user would, against a database set-up reset by LocalStart.freshMachine
 * and a local PIPS server; machine() prepares both once and stop() ends the server after all
 * tests. The tests check that main() shows the desktop with a taskbar and logs in the "default"
 * account with its own database, that an account can be registered and signed into, and that log
 * pruning keeps only the thirty newest user logs. The upgrade test waits for a logged-in user,
 * which this class only brings about through the start in startShowsTheDesktopWithItsTaskbar.
 */
package com.dordenia.framework.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.pips.constants.PipsConstants;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManager;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.sysupd.execute.record.Dordenia22092_Release_20180119;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The program started as its users start it, on a machine with no local account: the local
 * account is created on the PIPS server, and the desktop frame with its taskbar is shown.
 */
class DordeniaStartTest {

	private static PipsServer pips;

	@BeforeAll
	static void machine() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void startShowsTheDesktopWithItsTaskbar() throws Exception {
		DordeniaMain.main(new String[0]);

		OBaseDesktopFrame frame = LocalStart.waitForDesktop();
		assertNotNull(frame, "desktop frame shown");
		// The taskbar is looked for under the layered pane, with find's depth-first walk over
		// every nested container.
		assertNotNull(find(frame.getLayeredPane(), OTaskbar.class), "taskbar on the desktop");

		// The login can finish after the desktop is shown, so the current user is polled for up to
		// 30 seconds.
		PipsUser user = LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000);
		assertNotNull(user, "logged in on the PIPS server");
		assertEquals("default", user.getUserName());
		// The name is built the same way freshMachine builds the names it drops.
		assertTrue(LocalStart.databaseExists("ci_user_" + user.getUserId()), "the account's database");
	}

	/** an account whose password holds a '#' is made and signs in with that password */
	@Test
	void anAccountWithAHashInItsPasswordSignsIn() throws Exception {
		PipsUserManager manager = new PipsUserManager();
		// The account is registered while signed in as the admin.
		assertTrue(manager.login(PipsConstants.USER_ADMIN_NAME, PipsConstants.USER_ADMIN_PASSWORD, true));
		String id = manager.register("hash85", "pass#85");
		assertFalse(id.isEmpty(), "account made");
		try {
			assertTrue(manager.login("hash85", "pass#85", false));
		} finally {
			// Signing back in as the admin in finally lets the account made here be deleted
			// whether or not its own sign-in worked.
			manager.login(PipsConstants.USER_ADMIN_NAME, PipsConstants.USER_ADMIN_PASSWORD, true);
			manager.deleteUser(id);
		}
	}

	@Test
	void startPruningOfLogsKeepsTheNewestThirtyUserLogs() throws Exception {
		OriLog.getLogger(getClass());
		long now = System.currentTimeMillis();
		for (int i = 0; i < 91; i++) {
			File f = new File("logs", "user_1999-" + i + ".log");
			f.createNewFile();
			// 37 and 91 share no factor, so i*37%91 gives each i from 0 to 90 a distinct age of 0
			// to 90 minutes; for example i=1 is 37 minutes old and i=5 is 185%91 = 3 minutes old.
			f.setLastModified(now - i * 37 % 91 * 60000L);
		}
		OriLog.clearRedundantLog();
		for (int i = 0; i < 91; i++) {
			File f = new File("logs", "user_1999-" + i + ".log");
			// Exactly the thirty files younger than 30 minutes must survive, so i=5 stays and i=1
			// is gone; every file is then deleted so later runs start without them.
			assertEquals(i * 37 % 91 < 30, f.exists(), f.getName());
			f.delete();
		}
	}

	/** the upgrade of TimeFlow's items (2.2.092) goes on past an item whose data is not JSON; it runs after the start (by its name) */
	@Test
	void theTimeFlowUpgradeGoesOnPastARowThatIsNotJson() throws Exception {
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		SQLStorageService db = SQLStorageFactory.getService(DataBaseType.USER);
		// The row whose infodata is not JSON goes in first, so the second row is only upgraded if
		// the run carries on past it.
		db.insert("timeflow.pipsobject", new JSONObject().put("id", "up83a").put("infodata", "not json"));
		db.insert("timeflow.pipsobject", new JSONObject().put("id", "up83b").put("infodata", "{\"srcType\":3}"));
		// The upgrade runs when the step is constructed.
		new Dordenia22092_Release_20180119();
		String infodata = db.query("timeflow.pipsobject", "infodata", "id='up83b'", "").getJSONArray("result").getJSONObject(0).getString("infodata");
		// The row with srcType 3 must come out with source "1".
		assertEquals("1", new JSONObject(infodata).optString("source"));
	}

	/**
	 * Depth-first in component order: returns the first component below c that is an instance of
	 * type, or null when there is none.
	 */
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
