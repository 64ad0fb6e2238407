package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/** The first ring and the element left on it keep their size after moves that end on the first level */
class ExplorerFirstRingSizeTest {

	private static PipsServer pips;
	private static ExplorerModel model;
	private static AnimationPane nav;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		ServiceBus.loadAppServices();
		ExplorerCache.getInstance();
		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execApplication("OriExplorer", null));
		PerceptFrame frame = LocalStart.waitFor(() -> PerceptFrame.getPerceptFrame() != null
				&& PerceptFrame.getPerceptFrame().isShowing() && !ExplorerUIModel.isRunning() ? PerceptFrame.getPerceptFrame() : null, 30000);
		assertNotNull(frame, "the explorer is open");
		model = frame.getModel();
		nav = (AnimationPane) frame.getNavigationPane();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	/**
	 * as NavegateController moves the explorer (to the path of the element it selects, if any): only while no animation
	 * runs, marked running; then waits for the end. Gives the first ring's radius as the move built it.
	 */
	private static double click(PerceptElement selected, String... paths) throws Exception {
		double[] built = new double[1];
		for (String path : paths) {
			assertNotNull(LocalStart.waitFor(() -> !ExplorerUIModel.isRunning() && !nav.getBall().getTweenManager().getRunning() ? true : null,
					30000), "the explorer is still before " + path);
			SwingUtilities.invokeAndWait(() -> {
				ExplorerUIModel.running = true;
				if (selected != null) {
					nav.getFirstCircle().resEleMouseState();
					selected.setSelected(true);
				}
				model.getUimodel().setLocate(false, null);
				model.getUimodel().setDirect(false);
				model.changePath(path);
				// the animations set the ring on this thread, after this
				built[0] = nav.getFirstCircle().getRadius();
			});
		}
		assertNotNull(LocalStart.waitFor(() -> !ExplorerUIModel.isRunning() && !nav.getBall().getTweenManager().getRunning() ? true : null,
				30000), "the explorer is still");
		return built[0];
	}

	private static void atLife() throws Exception {
		if (!"[1]".equals(model.getPath()))
			click(null, "[1]");
		assertEquals("[1]", model.getPath());
	}

	/** the ball's outer arc to [3] and back rebuilds the ring and zooms it out and in; it ends at the radius it was built with */
	@Test
	void theRingKeepsItsRadiusAfterTheBallsArc() throws Exception {
		atLife();
		click(null, "[3]");
		double built = click(null, "[1]");
		assertEquals(built, nav.getFirstCircle().getRadius(), 1, "the first ring's radius after [1] › [3] › [1]");
	}

	/** 生活 › 事务 › 返回上级: 事务 is drawn at the size it had on the first level before */
	@Test
	void theElementLeftHasItsSizeAfterGoingBack() throws Exception {
		atLife();
		PerceptElement affairs = nav.getFirstCircle().getShowEles().stream()
				.filter(e -> e.getNode() != null && "1007".equals(e.getNode().getNodeId())).findFirst().get();
		int width = affairs.getWidth(), height = affairs.getHeight();
		click(affairs, affairs.getNode().getPath());
		click(null, "[1]");
		assertEquals(width, affairs.getWidth(), 1, "事务's width");
		assertEquals(height, affairs.getHeight(), 1, "事务's height");
	}

	/** the ball's shape lies on its image's opaque pixels: one at (3, 2) gives the square at (3, 2) */
	@Test
	void theBallsShapeLiesOnItsOpaquePixels() {
		BufferedImage img = new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(3, 2, 0xff000000);
		assertEquals(new Rectangle(3, 2, 1, 1), nav.getBall().getModel().getImageShape(img).getBounds());
	}
}
