package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/** the explorer's locator moves the rings of the explorer opened on the desktop */
class ExplorerLocateTest {

	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		ServiceBus.loadAppServices();
		ExplorerCache.getInstance();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	/** from 生活 › 事务, a locate of 资料分类 › 邮件 ([2][2001]) opens the rings of 资料分类, as it does from the top */
	@Test
	void aLocateFromALifeFolderOpensTheOtherCategory() throws Exception {
		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execApplication("OriExplorer", null));
		PerceptFrame frame = LocalStart.waitFor(() -> PerceptFrame.getPerceptFrame() != null
				&& PerceptFrame.getPerceptFrame().isShowing() && !ExplorerUIModel.isRunning() ? PerceptFrame.getPerceptFrame() : null, 30000);
		assertNotNull(frame, "the explorer is open");
		SwingUtilities.invokeAndWait(() -> frame.location(new Object[] { "[1][1007]" }));
		assertNotNull(LocalStart.waitFor(() -> "[1][1007]".equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning() ? true : null, 30000), "事务 is open");

		// the jump as NodeLocateController.locate makes it for a level-2 node: marked, then to its parent
		SwingUtilities.invokeAndWait(() -> {
			frame.getModel().getUimodel().setLocate(true, "[2001]");
			frame.getModel().changePath("[2]");
		});
		assertEquals("[2]", frame.getModel().getPath());
		AnimationPane pane = (AnimationPane) frame.getNavigationPane();
		assertNotNull(LocalStart.waitFor(() -> !ExplorerUIModel.isRunning() && pane.getFirstCircle().getSortEles().stream()
				.anyMatch(e -> e.getNode() != null && "[2][2001]".equals(e.getNode().getPath())) ? true : null, 30000), "资料分类's ring holds 邮件");
	}

	/** an items-created event that carries no item leaves the rings movable: the next locate still opens its folder */
	@Test
	void aCreateEventWithoutItemsLeavesTheRingsMovable() throws Exception {
		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execApplication("OriExplorer", null));
		PerceptFrame frame = LocalStart.waitFor(() -> PerceptFrame.getPerceptFrame() != null
				&& PerceptFrame.getPerceptFrame().isShowing() && !ExplorerUIModel.isRunning() ? PerceptFrame.getPerceptFrame() : null, 30000);
		assertNotNull(frame, "the explorer is open");
		HashMap<String, Object> params = new HashMap<>();
		params.put("infos", new ArrayList<InfoSnippet>());
		frame.getExternalController().explorerStateChanged(new ExplorerEvent("OriExplorer", 20, params));
		// the controller handles the event on the event thread
		SwingUtilities.invokeAndWait(() -> { });
		String target = "[1][1007]".equals(frame.getModel().getPath()) ? "[1][1101]" : "[1][1007]";
		SwingUtilities.invokeAndWait(() -> frame.location(new Object[] { target }));
		assertNotNull(LocalStart.waitFor(() -> target.equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning() ? true : null, 30000), "the folder is open");
	}
}
