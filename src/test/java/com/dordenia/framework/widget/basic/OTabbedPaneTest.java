package com.dordenia.framework.widget.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.plaf.ODropdownPopupMenuUI;

/**
 * The wizard's account page (log in / register): stretched tabs share the width of the pane.
 */
class OTabbedPaneTest {

	@Test
	void stretchedTabsShareThePaneWidth() throws Exception {
		int[] widths = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			OTabbedPane pane = new OTabbedPane();
			OTabbedListModel model = pane.getTablist().getModel();
			model.setItemSpace(0);
			model.setLeftSpace(0);
			model.setHasAddBtn(false);
			model.setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);
			pane.addItem("login", "登录", new JPanel());
			pane.addItem("reg", "注册", new JPanel());
			pane.setBounds(0, 0, 480, 400);
			widths[0] = model.getItems().get(0).getArea().width;
			widths[1] = model.getItems().get(1).getArea().width;
		});
		assertEquals(240, widths[0]);
		assertEquals(240, widths[1]);
	}

	/** in a tab list scrolled to its last tab, a click selects the tab drawn under the pointer. */
	@Test
	void aClickOnAScrolledTabListSelectsTheTabUnderThePointer() throws Exception {
		int[] selected = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			OTabbedPane pane = new OTabbedPane();
			for (int i = 0; i < 10; i++) {
				pane.addItem("tab" + i, "标签" + i, new JPanel());
			}
			pane.setBounds(0, 0, 400, 300);
			OTabbedList list = pane.getTablist();
			selected[1] = list.getUI().getScrollPos();
			Rectangle tab = list.getModel().getItems().get(8).getArea();
			int x = tab.x - list.getUI().getScrollPos() + tab.width / 2;
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x,
					tab.y + tab.height / 2, 1, false, MouseEvent.BUTTON1));
			selected[0] = list.getSelectedIndex();
		});
		assertTrue(selected[1] > 0, "the list is scrolled to its last tab");
		assertEquals(8, selected[0]);
	}

	/** a new tab whose name equals an older tab's is the one selected in the strip, as its card is shown. */
	@Test
	void aNewTabWithAnExistingNameIsTheSelectedOne() throws Exception {
		int[] selected = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			OTabbedPane pane = new OTabbedPane();
			pane.addItem("note1", "笔记", new JPanel());
			pane.addItem("note2", "笔记", new JPanel());
			selected[0] = pane.getTablist().getSelectedIndex();
		});
		assertEquals(1, selected[0]);
	}

	/** after two tabs before the selected one are closed, a click selects the tab under the pointer. */
	@Test
	void aClickAfterClosingTabsBeforeTheSelectedOneSelectsThatTab() throws Exception {
		Object[] selected = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			OTabbedPane pane = new OTabbedPane();
			pane.addItem("a", "甲", new JPanel());
			pane.addItem("b", "乙", new JPanel());
			pane.addItem("c", "丙", new JPanel());
			pane.addItem("d", "丁", new JPanel());
			pane.setBounds(0, 0, 400, 300);
			pane.removeItem("甲");
			pane.removeItem("乙");
			OTabbedList list = pane.getTablist();
			Rectangle tab = list.getModel().getItems().get(0).getArea();
			int x = tab.x - list.getUI().getScrollPos() + tab.width / 2;
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x,
					tab.y + tab.height / 2, 1, false, MouseEvent.BUTTON1));
			selected[0] = list.getSelectedIndex();
			selected[1] = pane.getSelectedItemID();
		});
		assertEquals(0, selected[0]);
		assertEquals("c", selected[1]);
	}

	/** the search box's dropdown popup, opaque as installed, shows its light-gray rounded border over its background. */
	@Test
	void anOpaqueDropdownPopupShowsItsBorder() throws Exception {
		int[] rgb = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			UIManager.put("ODropdownPopupMenuUI", ODropdownPopupMenuUI.class.getName());
			ODropdownPopupMenu menu = new ODropdownPopupMenu();
			menu.setSize(80, 40);
			BufferedImage img = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			menu.paint(g);
			g.dispose();
			rgb[0] = img.getRGB(40, 0);
		});
		assertEquals(Color.LIGHT_GRAY.getRGB(), rgb[0]);
	}
}
