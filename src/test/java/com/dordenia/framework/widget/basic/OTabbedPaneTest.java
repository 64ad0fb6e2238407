package com.dordenia.framework.widget.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.widget.basic.model.OTabbedListModel;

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
}
