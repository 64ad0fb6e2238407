package com.dordenia.framework.launch.user;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;

/**
 * A local PIPS server that does not answer: the user handling fails (the program then shows its
 * error and ends) and no account is logged in.
 */
class PipsDownTest {

	@Test
	void userHandlingFailsWhenThePipsServerDoesNotAnswer() throws Exception {
		StartupDialog dialog = new StartupDialog(16);
		try {
			assertFalse(new UserHandler(dialog).handleUser());
			assertNull(PipsUserManageService.getInstance().getCurrentUser());
		} finally {
			dialog.dispose();
		}
	}
}
