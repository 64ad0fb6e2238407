/*
 * Opens the explorer on a fresh local platform, after first creating a snippet on node 1417. For
 * each non-empty category under level "2", it navigates to that category and reads its rings. It
 * follows each ring's path and checks where the explorer lands. Navigation goes through click,
 * which runs every path change on the Swing thread and waits until neither the UI model nor the
 * navigation ball's tween is running. Every mismatch is collected so one failing assertion lists
 * all wrong rings.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.apputil.ISEditorPathReader;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/** the rings under a category of 资料分类 open the 生活 folders that hold their items */
class ExplorerCategoryRingsTest {

	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		ServiceBus.loadAppServices();
		// Touches the cache singleton once so it exists before the explorer opens.
		ExplorerCache.getInstance();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	/** as NavegateController moves the explorer to the clicked rings' paths: only while no animation runs, marked running */
	private static void click(ExplorerModel model, AnimationPane nav, String... paths) throws Exception {
		for (String path : paths) {
			// Waits up to 30000 ms for the explorer to settle; a null result fails with the path
			// that was about to be opened.
			assertNotNull(LocalStart.waitFor(() -> !ExplorerUIModel.isRunning() && !nav.getBall().getTweenManager().getRunning() ? true : null,
					30000), "the explorer is still before " + path);
			SwingUtilities.invokeAndWait(() -> {
				// Marking running before changePath means the next wait cannot pass until the move
				// clears the flag, so paths are not applied on top of each other.
				ExplorerUIModel.running = true;
				model.getUimodel().setLocate(false, null);
				model.getUimodel().setDirect(false);
				model.changePath(path);
			});
		}
		// A last wait so the caller reads the model only after the final path has settled.
		assertNotNull(LocalStart.waitFor(() -> !ExplorerUIModel.isRunning() && !nav.getBall().getTweenManager().getRunning() ? true : null,
				30000), "the explorer is still");
	}

	/** each ring of each category opens a level-3 path under it, on the 生活 folder of the ring's node; 邮件信息 lists its mail */
	@Test
	void eachRingOfACategoryOpensTheFolderOfItsItems() throws Exception {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1417");
		is.setNodeid("1417");
		is.setNodeIdList("[1417]");
		is.setLocaltitle("mail plum");
		is.getMainstruct().put("localtitle", "mail plum");
		// The new snippet's id, titled "mail plum", is what the 1417 table must later list.
		String mail = OISEditorProcessor.createInfoSnippet(is);
		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execApplication("OriExplorer", null));
		// Waits up to 30000 ms for the frame to exist, be showing and be idle; returns the frame,
		// or null on timeout.
		PerceptFrame frame = LocalStart.waitFor(() -> PerceptFrame.getPerceptFrame() != null
				&& PerceptFrame.getPerceptFrame().isShowing() && !ExplorerUIModel.isRunning() ? PerceptFrame.getPerceptFrame() : null, 30000);
		assertNotNull(frame, "the explorer is open");
		ExplorerModel model = frame.getModel();
		TableShowPane pane = (TableShowPane) frame.getDataShowPane();
		AnimationPane nav = (AnimationPane) frame.getNavigationPane();
		List<String> wrong = new ArrayList<>();
		for (Percnode category : OISEditorProcessor.getPercNode(model.getTpid(), "2", false, false).getChildren()) {
			// A category with id 7 gives "[2][7]"; below, startsWith("[2][7][") then accepts
			// "[2][7][9]" but not "[2][70]".
			String at = "[2][" + category.getId() + "]";
			if (category.getChildren().isEmpty())
				continue;
			// Opens level 2 first, then the category, so the rings are read from the category's
			// own view.
			click(model, nav, "[2]", at);
			for (DordeniaPercNode ring : ISEditorPathReader.getInstance().getDordeniaPercNodes(model.getNodes().get(2), model.getPath())) {
				// An earlier ring may have moved the explorer away, so each ring starts again from
				// its category.
				if (!at.equals(model.getPath()))
					click(model, nav, at);
				// A ring with an empty path is checked where the explorer already is.
				if (!ring.getPath().isEmpty())
					click(model, nav, ring.getPath());
				// Passes when the path lies under the category, the ring's path equals that path
				// cut to level 3, the current path is under "[1]", and the ring's node is the
				// level-3 node or one of its children.
				Percnode life = model.getNodes().get(3);
				// the ring's level-3 path, and the 生活 folder it names on its first tab
				boolean ok = model.getPath().startsWith(at + "[") && ring.getPath().equals(PercNodeHelper.cutPathByLevel(model.getPath(), 3))
						&& model.getCurPath().startsWith("[1][") && (ring.getNodeId().equals(life.getId())
								|| life.getChildren().stream().anyMatch(c -> c.getId().equals(ring.getNodeId())));
				// For the 1417 ring it also waits up to 20000 ms for the table labelled "1417" to
				// list the snippet made above.
				if (ok && "1417".equals(ring.getNodeId()))
					ok = LocalStart.waitFor(() -> pane.getTableByLabelName("1417") != null && pane.getTableByLabelName("1417")
							.getModel().getDataList().stream().anyMatch(r -> mail.equals(r.getId())) ? true : null, 20000) != null;
				if (!ok)
					wrong.add(category.getName() + " › " + ring.getName() + " " + ring.getPath() + " → " + model.getPath());
			}
		}
		// All checks passed only when nothing was collected; otherwise the message lists every
		// wrong ring.
		assertEquals(List.of(), wrong, "rings that open no folder of their items");
	}
}
