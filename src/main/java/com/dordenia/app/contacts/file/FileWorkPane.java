/*
 * Shows either the file list or the search results in the same layout cell, switching between them
 * on the search commands that arrive through actionPerformed. initData loads file-related contact
 * data on a pool thread, then fills the list on the event thread.
 */
package com.dordenia.app.contacts.file;

import com.dordenia.app.contacts.common.comp.BaseWorkPane;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * 文件列表的工作面板
 */
public class FileWorkPane extends BaseWorkPane{

	// 列表内容面板
	private FileContentPane contentPane;
	// 查询内容面板
	private FileSearchContentPane searchContentPane;

	public FileWorkPane() {
		super();

		searchField.setCaption(adapterUtil.getLocalString("Contacts_File_Label_SearchCaption"));
		// 列表内容面板
		contentPane = new FileContentPane();
		// 查询内容面板
		searchContentPane = new FileSearchContentPane();
		searchContentPane.setVisible(false);

		// Both panes share one cell; with hidemode 3 the hidden pane takes no space, so only the
		// visible one is laid out.
		add(contentPane, "cell 0 1,grow, hidemode 3");
		add(searchContentPane, "cell 0 1,grow, hidemode 3");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final String cmd = e.getActionCommand();
		if ("dosearch".equals(cmd)) {
			// 执行查询，显示查询结果列表
			searchContentPane.registerAppModelListener();

			// Switching views and preSearch happen only on the first search after the file list
			// was shown; later searches just rerun searchData with the new text.
			if (!searchContentPane.isVisible()) {
				contentPane.setVisible(false);
				returnBtn.setVisible(true);
				searchContentPane.setVisible(true);
				searchContentPane.preSearch();
			}
			searchContentPane.searchData(searchField.getText());
		} else if ("cancelsearch".equals(cmd)) {
			// 取消查询，显示文件列表
			searchContentPane.unRegisterAppModelListener();
			// Reverses the search branch: the listener is unregistered, the field is cleared and
			// the file list is shown again.
			clearSearchFieldSilently();
			contentPane.setVisible(true);
			returnBtn.setVisible(false);
			searchContentPane.setVisible(false);
		}
	}

	@Override
	public void initData() {
		// The list load waits until loadPersonForFileData has returned, because it is queued only
		// after that call.
		FixedThreadPool.getInstance().execute(() -> {
			// 加载文件相关的联系人数据
			ContactsCacheManager.getAppModel().loadPersonForFileData();
			// 回到事件线程加载列表数据
			SwingUtilities.invokeLater(() -> contentPane.loadData());
		});
	}

}
