/*
 * Popup menu that offers one item for each file type known to FileTypeUtil, with labels and icons
 * taken from localized resources, and that reports a chosen type through the fileTypeSelect hook.
 * supportType narrows the visible entries to a given set of types by first hiding every item.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * 文件类型选择菜单
 */
public class OFileTypeMenu extends OPopupMenu implements ActionListener {

	/**
	 * Items keyed by file type name, which is also each item's component name, so supportType can
	 * look them up.
	 */
	private Map<String, JMenuItem> menuItems;

	/**
	 * 构造函数
	 */
	public OFileTypeMenu() {
		super();
		init();
	}

	private void init() {

		setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		menuItems = new HashMap<String, JMenuItem>();
		Set<String> keySet = FileTypeUtil.getInstance().getFileMap().keySet();
		Map<String, String> fileIconMap = FileTypeUtil.getInstance()
				.getFileMenuIconMap();
		// Each type gets the label "Widget_File_" + type and the icon
		// /explorer/content/filetype/<icon>.png, where the icon name comes from the menu icon map
		// entry for that type.
		for (String type : keySet) {
			String fileIcon = fileIconMap.get(type);
			String text = UIAdapterUtil.getInstance().getLocalString(
					"Widget_File_" + type);
			ImageIcon icon = new ImageIcon(UIAdapterUtil.getInstance()
					.getLocalImage(
							"/explorer/content/filetype/" + fileIcon + ".png"));
			OMenuItem menuItem = new OMenuItem(text, icon, icon);
			menuItem.setName(type);
			menuItem.setEnabled(true);
			menuItem.addActionListener(this);
			this.add(menuItem);
			menuItems.put(menuItem.getName(), menuItem);
		}
	}

	/**
	 * An item whose key code is the space key is ignored; any other activation passes the item's
	 * name, which is its file type, to fileTypeSelect.
	 */
	public void actionPerformed(ActionEvent e) {
		OMenuItem menuItem = (OMenuItem) e.getSource();
		if (menuItem.getKeyCode() == KeyEvent.VK_SPACE) {
			return;
		}
		this.fileTypeSelect(menuItem.getName());
	}

	/**
	 * Empty here; a subclass can override it to act on the chosen type.
	 */
	public void fileTypeSelect(String fileType) {

	}

	/**
	 * 仅列出所支持的格式
	 */
	public void supportType(String... types) {
		// Types with no item are skipped, so calling this with no arguments, or with unknown types
		// only, leaves nothing visible.
		this.hideAllItems();
		for (String ft : types) {
			javax.swing.JMenuItem item = this.menuItems.get(ft);
			if (item != null)
				item.setVisible(true);

		}
	}

	/**
	 * 隐藏所有item，用于动态切换类型
	 */
	public void hideAllItems() {
		int count = this.getComponentCount();
		for (int i = 0; i < count; i++) {
			this.getComponent(i).setVisible(false);
		}
	}

}
