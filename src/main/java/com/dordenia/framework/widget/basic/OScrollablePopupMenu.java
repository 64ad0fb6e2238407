package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * 可滚动的弹出菜单：菜单项放在带OScrollBar的列表中
 */
public class OScrollablePopupMenu extends JPopupMenu {

	private DefaultListModel listModel;
	private JList list;
	private JScrollPane scrollPane;

	public OScrollablePopupMenu() {
		listModel = new DefaultListModel();
		list = new JList(listModel);
		list.setFocusable(false);
		scrollPane = new JScrollPane(list);
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL, UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY")));
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		setFocusable(false);
	}

	public JList getList() {
		return list;
	}

	public void addMenuItem(Object item) {
		listModel.addElement(item);
	}

	public void clearMenuItems() {
		listModel.clear();
	}
}
