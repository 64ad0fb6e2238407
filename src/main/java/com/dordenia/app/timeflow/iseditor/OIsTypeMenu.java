/*
 * Builds a popup menu from one of three processor lists picked by the flag, labelling each entry
 * with its text before the first hyphen. A click passes the entry's name to fileTypeSelect, and
 * supportType limits which entries are visible.
 */
package com.dordenia.app.timeflow.iseditor;

import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;

public class OIsTypeMenu extends OPopupMenu implements ActionListener {

	private Map<String, JMenuItem> menuItems;
	private Map<String, JMenuItem> menuItemsValue;

	public OIsTypeMenu(String flag) {
		init(flag);
	}

	private void init(String flag) {

		setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15)); // 留白

		menuItems = new HashMap<String, JMenuItem>();
		menuItemsValue = new HashMap<String, JMenuItem>();
		List<String> lists = null;
		if(flag.equals("todo")){
			lists = TfExplorerProcessor.getTodoList();
		}
		if(flag.equals("notice")){
			lists = TfExplorerProcessor.getNotifyList();
		}
		if(flag.equals("memorial")){
			lists = TfExplorerProcessor.getMemorialList();
		}

		
		for (String text : lists) {
	
			// Keeps the part before the first "-", so "Meeting-3" becomes "Meeting".
			String text_ = text.split("-")[0];
			OMenuItem menuItem = new OMenuItem(text_);
			menuItem.setName(text_);
			menuItem.setEnabled(true);
			menuItem.addActionListener(this);
			add(menuItem);
			// Keyed by that label; two texts with the same prefix both appear in the menu, but the
			// map keeps only the later one.
			menuItems.put(menuItem.getName(), menuItem);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		OMenuItem menuItem = (OMenuItem) e.getSource();

		// Items reporting key code 32 are ignored.
		if (menuItem.getKeyCode() == 32) {
			return;
		}

		String type = menuItem.getName();
		fileTypeSelect(type);
	}

	public void fileTypeSelect(String fileType) {
	}

	public void supportType(String... types) {
		// 首先隐藏所有按钮
		hideAllItems();

		// Names not in the map are skipped and stay hidden.
		for (String ft : types) {
			JMenuItem item = menuItems.get(ft);
			if (item != null) {
				item.setVisible(true);
			}
		}

	}

	public void hideAllItems() {
		int count = getComponentCount();
		for (int i = 0; i < count; i++) {
			getComponent(i).setVisible(false);
		}
	}

}
