package com.dordenia.app.webbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.webbrowser.controller.DigestController;
import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.model.WebBrowserModel;
import com.dordenia.app.webbrowser.model.WebFavoriteModel;
import com.dordenia.app.webbrowser.model.WebHistoryModel;
import com.dordenia.app.webbrowser.setting.model.BrowserPageModel;
import com.dordenia.app.webbrowser.setting.model.BrowserPageModel.BrowserHomePageStyle;
import com.dordenia.app.webbrowser.view.DigestPanel;
import com.dordenia.app.webbrowser.view.WebHistory;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The web browser's settings, history and favourites in the account's database, through its service on the
 * program's service bus.
 */
class WebBrowserTest {

	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 120000));
		// the desktop is up, with the apps' texts loaded
		assertNotNull(LocalStart.waitForDesktop());
		ServiceBus.loadAppServices();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	/** the home page saved on the setting page is where a new browser starts; blank starts nowhere */
	@Test
	void homePageSettingIsWhereTheBrowserStarts() {
		BrowserPageModel page = new BrowserPageModel();
		page.setHomePageStyle(BrowserHomePageStyle.CUSTOMIZED);
		page.setHomePageUrl("www.home.example/start");
		assertTrue(page.save());
		assertEquals("www.home.example/start", new WebBrowserModel().getUrlText());

		page.setHomePageStyle(BrowserHomePageStyle.BLANK);
		page.setHomePageUrl("");
		assertTrue(page.save());
		assertEquals("", new WebBrowserModel().getUrlText());
	}

	/** a visited page is kept with its title, an address without a scheme as http, the blank page not */
	@Test
	void visitedPagesAreKeptInTheHistory() {
		WebHistory history = new WebHistory(new WebBrowserModel(), null);
		history.addHistoryUrl("www.news.example/today", "News");
		history.addHistoryUrl("about:blank", "about:blank");

		List<String> kept = new ArrayList<>();
		for (HistoryRecord record : new WebHistoryModel().getHistories()) {
			kept.add(record.getUrl() + " " + record.getTitle());
		}
		assertEquals(List.of("http://www.news.example/today News"), kept);
	}

	/** a page saved as a favourite is listed by the next browser under its title, until it is taken out */
	@Test
	void favouritesAreKeptUntilTakenOut() {
		new WebFavoriteModel().addOrUpdateFavorite("www.fav.example", "Fav", null, null, null);
		List<FavoriteRecord> saved = new WebFavoriteModel().getFavoriteList();
		assertEquals(1, saved.size());
		assertEquals("http://www.fav.example", saved.get(0).getUrl());
		assertEquals("Fav", saved.get(0).getTitle());

		new WebFavoriteModel().removeFavorite("http://www.fav.example");
		assertTrue(new WebFavoriteModel().getFavoriteList().isEmpty());
	}

	/** an address typed as host and port, e.g. localhost:8080, is kept as an http address */
	@Test
	void aHostWithPortIsKeptAsHttp() {
		new WebFavoriteModel().addOrUpdateFavorite("localhost:8080/app", "App", null, null, null);
		assertEquals("http://localhost:8080/app", new WebFavoriteModel().getFavoriteList().get(0).getUrl());
		new WebFavoriteModel().removeFavorite("http://localhost:8080/app");
	}

	/** after a right click in the screenshot's area, a left drag still moves the cut */
	@Test
	void aLeftDragAfterARightClickMovesTheCut() {
		DigestPanel panel = new DigestPanel(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), new Rectangle(0, 0, 800, 600));
		DigestController digest = (DigestController) panel.getMouseListeners()[0];
		digest.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1));
		digest.mouseDragged(mouse(panel, MouseEvent.MOUSE_DRAGGED, 300, 250, MouseEvent.BUTTON1));
		digest.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 300, 250, MouseEvent.BUTTON1));
		assertEquals(new Rectangle(100, 100, 200, 150), digest.getModel().getCutArea());

		digest.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, 200, 200, MouseEvent.BUTTON3));
		digest.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 200, 200, MouseEvent.BUTTON3));
		digest.mouseClicked(mouse(panel, MouseEvent.MOUSE_CLICKED, 200, 200, MouseEvent.BUTTON3));
		digest.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, 200, 200, MouseEvent.BUTTON1));
		digest.mouseDragged(mouse(panel, MouseEvent.MOUSE_DRAGGED, 240, 230, MouseEvent.BUTTON1));
		digest.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 240, 230, MouseEvent.BUTTON1));
		assertEquals(new Rectangle(140, 130, 200, 150), digest.getModel().getCutArea());
	}

	private static MouseEvent mouse(DigestPanel panel, int id, int x, int y, int button) {
		return new MouseEvent(panel, id, System.currentTimeMillis(), 0, x, y, 1, false, button);
	}
}
