/*
 * Boots a fresh machine with the PIPS stub and the full application. It waits for the local user,
 * then starts the message centre before the test runs. The test backdates the clean-up record file
 * and starts the check, then polls the message centre for the message it produces.
 */
package com.dordenia.framework.datastore;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.service.StorageManageService;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.stubs.pips.PipsServer;

/**
 * Storage left uncleaned for more than 35 days and not told of since is told in the
 * message centre as a system message whose command opens the setting's garbage-clean page.
 */
class StorageCleanUpNoticeTest {

	private static PipsServer pips;

	@BeforeAll
	static void started() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 120000));
		MessageCenter.getInstance().startMessageCenter();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void oldCleanUpIsToldWithItsPage() throws Exception {
		// 40 days is 3,456,000,000 ms, which is more than an int can hold. The 40L literal makes
		// the whole product long.
		long longAgo = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
		// Both the last clean time and the last notice time are set to 40 days ago. Each is
		// written as a key=value line.
		Files.write(new File(DataStoreConstants.FILE_CLRECORD_PATH).toPath(),
				("cleantime=" + longAgo + "\nnotifytime=" + longAgo + "\n").getBytes(StandardCharsets.UTF_8));
		StorageManageService.getInstance().startCheckNeedCleanUp();
		// waitFor keeps polling while the lambda returns null, so an empty or missing result is
		// turned into null.
		List<Message> told = LocalStart.waitFor(() -> {
			List<Message> list = MessageCenter.getInstance().queryMessage("source='DataStoreCleanUpThread'");
			return list == null || list.isEmpty() ? null : list;
		}, 120000);
		assertNotNull(told);
		assertTrue(told.get(0).getCommand().contains("OriSetting.GarbageCleanPage"));
		// The record says 40 days ago, so the days since cleaning must come to at least 35.
		assertTrue(StorageManageService.getInstance().calculateDaysForUnclean() >= 35);
	}
}
