/*
 * Runs UserHandler twice with one dialog, on a machine reset by freshMachine and with a new PIPS
 * server that is stopped in finally. The isnewuser property shows which path each run took. The
 * count of local accounts proves that the second run reused the account instead of making another
 * one.
 */
package com.dordenia.framework.launch.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The user handling at start: the first start creates the local account "default" (with its own
 * database) and logs it in; a later start finds that account and logs it in again.
 */
class UserHandlerTest {

	@Test
	void firstStartCreatesTheLocalAccountAndALaterStartLogsItIn() throws Exception {
		LocalStart.freshMachine();
		PipsServer pips = LocalStart.startPips();
		try {
			StartupDialog dialog = new StartupDialog(16);

			assertTrue(new UserHandler(dialog).handleUser());
			assertEquals(Boolean.TRUE, DordeniaSystem.getInstance().getProperty("isnewuser"));
			// The login can land after handleUser returns, so the current user is polled for.
			PipsUser created = LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000);
			assertNotNull(created, "the new account is logged in");
			assertEquals("default", created.getUserName());
			assertTrue(LocalStart.databaseExists("ci_user_" + created.getUserId()));

			assertTrue(new UserHandler(dialog).handleUser());
			assertEquals(Boolean.FALSE, DordeniaSystem.getInstance().getProperty("isnewuser"));
			PipsUser again = PipsUserManageService.getInstance().getCurrentUser();
			assertEquals(created.getUserId(), again.getUserId());
			// localAccounts counts rows with role 0, so a second account made by the second run
			// would give 2.
			assertEquals(1, LocalStart.localAccounts(), "no second account");
			dialog.dispose();
		} finally {
			pips.stop();
		}
	}
}
