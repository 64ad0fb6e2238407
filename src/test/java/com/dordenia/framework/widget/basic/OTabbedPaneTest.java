package com.dordenia.framework.widget.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
