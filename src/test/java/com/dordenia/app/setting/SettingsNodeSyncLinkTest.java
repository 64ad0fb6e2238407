/*
 * Builds PipsSetNodePane pages on the event thread, sizes them, lays out their whole component
 * tree, then checks the geometry that clicks and reading depend on. The checks are: the centre of
 * each children link and check box hit-tests to that component, folders and boxes stay inside the
 * viewport width, link text fits its button and no two links overlap, and a zero-children link
 * fires itemClick for a page that lays out with no items. The start method launches the app once
 * for all tests, and the stop method stops the shared pips server.
 */
package com.dordenia.app.setting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.percept.setting.PipsSetNodePane;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/** 情景设置 › 节点同步 and 节点使用: a click on a folder's children link reaches the link; its page opens and its text reads whole */
class SettingsNodeSyncLinkTest {

	/**
	 * Shared by every test; set in start and stopped in stop.
	 */
	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		// The machine is reset before the pips server starts and before the app's main runs; app
		// services are loaded only after a current user appears (waited on for up to 30,000 ms).
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		ServiceBus.loadAppServices();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	/** on the 生活 tab of 节点同步 (5) and 节点使用 (4), the centre of each children link is the link, and of each check box the box */
	@Test
	void childrenLinkTakesTheClickOnItsText() throws Exception {
		for (int type : new int[] { 5, 4 }) {
			List<LifeDomainItem> items = new ArrayList<>();
			// invokeAndWait runs the Swing work on the event thread and blocks until it ends, so
			// items is filled before the assertions below read it.
			SwingUtilities.invokeAndWait(() -> {
				PipsSetNodePane pane = new PipsSetNodePane("1", type, true);
				// The size must be set before layOut, since doLayout places children within the
				// container's current size.
				pane.setSize(900, 600);
				layOut(pane);
				collect(pane, items);
			});
			assertFalse(items.isEmpty(), "items of page " + type);
			for (LifeDomainItem item : items) {
				JComponent btn = item.getChildrenBtn();
				Container panel = item.getParent();
				// Converts the button's centre into its item's parent. If the button is 80×20 at
				// (10,5) in an item placed at (100,40), the centre (40,15) becomes (140,55). The
				// deepest component there must be the button itself, or another component would
				// take the click.
				Point p = SwingUtilities.convertPoint(btn, btn.getWidth() / 2, btn.getHeight() / 2, panel);
				assertSame(btn, SwingUtilities.getDeepestComponentAt(panel, p.x, p.y), "page " + type + ", link of " + item.getName());
				JComponent box = item.getActive();
				// Only a box that is a direct child of its item is hit-tested; others are skipped.
				if (box.getParent() == item) {
					p = SwingUtilities.convertPoint(box, box.getWidth() / 2, box.getHeight() / 2, panel);
					assertSame(box, SwingUtilities.getDeepestComponentAt(panel, p.x, p.y), "page " + type + ", box of " + item.getName());
				}
			}
		}
	}

	/** at the page's width every folder and 全选 box of 节点同步 and 节点使用 (top pages, 事务's children) lies inside the scroll pane's viewport, and 全选 has room for its text */
	@Test
	void everyColumnFitsThePageWidth() throws Exception {
		List<String> cut = new ArrayList<>();
		for (String parent : new String[] { "1", "2", "1007" }) {
			for (int type : new int[] { 5, 4 }) {
				SwingUtilities.invokeAndWait(() -> {
					PipsSetNodePane pane = new PipsSetNodePane(parent, type, true);
					pane.setSize(SettingUtil.getPageContentWidth(), 600);
					layOut(pane);
					JViewport vp = pane.getScrollPane().getViewport();
					for (Component c : pane.getCurSetNodePane().getComponents()) {
						// && binds tighter than ||. An item or box is cut if its right edge passes
						// the viewport width, for example x 700 + width 150 = 850 > 840. A box is
						// also cut if it is narrower than its preferred width.
						if ((c instanceof LifeDomainItem || c instanceof OCheckBox) && c.getX() + c.getWidth() > vp.getWidth()
								|| c instanceof OCheckBox && c.getWidth() < c.getPreferredSize().width) {
							// Offenders are gathered rather than failing at once, so one message
							// lists every page, parent and bounds.
							cut.add(type + "/" + parent + " " + c.getName() + c.getBounds() + " in " + vp.getWidth());
						}
					}
				});
			}
		}
		assertTrue(cut.isEmpty(), cut.toString());
	}

	/** 节点使用 › 生活 › 旅行's link (a folder with no children) opens a page that lays out */
	@Test
	void aLeafFoldersLinkOpensItsPage() throws Exception {
		List<String> opened = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			PipsSetNodePane pane = new PipsSetNodePane("1", 4, true);
			pane.getCurSetNodePane().addPropertyChangeListener(e -> {
				if (e.getPropertyName().equals("itemClick")) {
					String command = ((ActionEvent) e.getNewValue()).getActionCommand();
					// Keeps the text after the first "_" of the action command; with no "_"
					// indexOf gives -1, so the whole command is kept.
					opened.add(command.substring(command.indexOf("_") + 1));
				}
			});
			for (LifeDomainItem item : pane.getCurSetNodePane().getAllItems()) {
				// Clicks every link whose text starts with "0"; doClick fires its listeners at
				// once on this thread, so opened is filled before invokeAndWait returns.
				if (item.getChildrenBtn().getText().startsWith("0")) {
					item.getChildrenBtn().doClick();
				}
			}
		});
		assertTrue(opened.contains("1107"), opened.toString());
		for (String nodeid : opened) {
			SwingUtilities.invokeAndWait(() -> {
				PipsSetNodePane page = new PipsSetNodePane(nodeid, 4, true);
				page.setSize(SettingUtil.getPageContentWidth(), 600);
				layOut(page);
				// Each opened node's page must build and lay out with an empty item list.
				assertTrue(page.getCurSetNodePane().getAllItems().isEmpty());
			});
		}
	}

	/** each link of 节点使用 (生活, 资料分类) shows its whole text, and no two links overlap */
	@Test
	void everyUsableLinkReadsWhole() throws Exception {
		List<String> cut = new ArrayList<>();
		for (String parent : new String[] { "1", "2" }) {
			SwingUtilities.invokeAndWait(() -> {
				PipsSetNodePane pane = new PipsSetNodePane(parent, 4, true);
				pane.setSize(SettingUtil.getPageContentWidth(), 600);
				layOut(pane);
				List<Rectangle> links = new ArrayList<>();
				for (LifeDomainItem item : pane.getCurSetNodePane().getAllItems()) {
					JComponent btn = item.getChildrenBtn();
					// Converts each button's bounds into the pane's coordinates so links from
					// different items can be compared.
					Rectangle r = SwingUtilities.convertRectangle(item, btn.getBounds(), pane);
					String text = item.getChildrenBtn().getText();
					// A link counts as cut if its text is wider than the button or its rectangle
					// meets any earlier link. It is added after the check, so it is never compared
					// with itself and each pair is compared once.
					if (btn.getFontMetrics(btn.getFont()).stringWidth(text) > btn.getWidth()
							|| links.stream().anyMatch(r::intersects)) {
						cut.add(parent + " " + text + r);
					}
					links.add(r);
				}
			});
		}
		assertTrue(cut.isEmpty(), cut.toString());
	}

	/**
	 * Calls doLayout top-down, parent before children, so each child is laid out within the size
	 * its parent has just given it.
	 */
	private static void layOut(Container c) {
		c.doLayout();
		for (Component child : c.getComponents()) {
			if (child instanceof Container) {
				layOut((Container) child);
			}
		}
	}

	/**
	 * Gathers items whose children button exists and has non-empty text, without searching inside
	 * them; any other container, including an item without such a link, is searched further.
	 */
	private static void collect(Container c, List<LifeDomainItem> items) {
		for (Component child : c.getComponents()) {
			if (child instanceof LifeDomainItem && ((LifeDomainItem) child).getChildrenBtn() != null
					&& !((LifeDomainItem) child).getChildrenBtn().getText().isEmpty()) {
				items.add((LifeDomainItem) child);
			} else if (child instanceof Container) {
				collect((Container) child, items);
			}
		}
	}
}
