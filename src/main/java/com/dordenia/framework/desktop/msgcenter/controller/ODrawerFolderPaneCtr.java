/*
 * Connects each drawer list added as a folder tab to the pane. The pane then receives the list's
 * folder updates, model changes and selections, and the list gets every read listener the pane
 * holds at that moment.
 */
package com.dordenia.framework.desktop.msgcenter.controller;

import com.dordenia.framework.desktop.msgcenter.OAnimatingFolder;
import com.dordenia.framework.desktop.msgcenter.ODrawerFolderPane;
import com.dordenia.framework.desktop.msgcenter.ODrawerItemList;
import com.dordenia.framework.desktop.msgcenter.event.ReadListener;

/**
 * <p>
 * Description: [消息文件夹面板的控制: 新加的文件夹的列表与模型把更新、变化、选择与已读事件通知面板]
 * </p>
 */
public class ODrawerFolderPaneCtr {

	private ODrawerFolderPane pane;

	public ODrawerFolderPaneCtr(ODrawerFolderPane pane) {
		this.pane = pane;
	}

	public void addTab(OAnimatingFolder tab) {
		ODrawerItemList list = tab.getDrawer().getContent();
		list.addContactFolderUpdateListener(pane);
		list.getModel().addChangeListener(pane);
		list.getModel().addSelectionListener(pane);
		// Only listeners already in pane.readList are registered here, so this call does not add
		// read listeners that join the pane later.
		for (ReadListener rl : pane.readList) {
			list.addReadListener(rl);
		}
	}
}
