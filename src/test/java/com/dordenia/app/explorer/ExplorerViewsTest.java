package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.widget.iseditor.view.comp.ONodeNameAnnoDialog;

/** The explorer's ring and its tag dialog as the program lays them out. */
class ExplorerViewsTest {

	/** E7/E11: at the size the layout gives it, the 新建标签 dialog's rows lie one under another, the annotation type last */
	@Test
	void theTagDialogsRowsDoNotOverlap() {
		ONodeNameAnnoDialog dialog = new ONodeNameAnnoDialog("新建标签", "请输入标签名称", "重名") {
			@Override
			public boolean checkString(String text) {
				return true;
			}
		};
		layout(dialog);
		Container rows = (Container) dialog.getWorkpane().getComponent(0);
		// the label, the name field, the annotation type's label and its combo box
		int[] shown = { 0, 1, 4, 6 };
		for (int i = 1; i < shown.length; i++) {
			Component above = rows.getComponent(shown[i - 1]);
			Component below = rows.getComponent(shown[i]);
			assertTrue(below.getY() >= above.getY() + above.getHeight(), above.getBounds() + " over " + below.getBounds());
		}
		Component combo = rows.getComponent(6);
		assertTrue(combo.getY() + combo.getHeight() <= rows.getHeight(), "the combo box inside the dialog");
	}

	private static void layout(Component c) {
		c.doLayout();
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				layout(child);
			}
		}
	}
}
