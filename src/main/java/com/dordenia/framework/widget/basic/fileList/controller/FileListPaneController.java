/*
 * Keeps the file list model's sort settings in step with column sorting in the table view. When a
 * row sorter reports a new sort order, the first sort key's column name and direction are stored
 * in the shared FileListPaneModel and then passed to the pane's two popup menus.
 */
package com.dordenia.framework.widget.basic.fileList.controller;

import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.fileList.model.FileListPaneModel;
import com.dordenia.framework.widget.basic.fileList.util.FileListPaneUtil;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

/**
 * 文件列表控制中心（目前控制排序）
 */
public class FileListPaneController implements RowSorterListener {

	private OFileListPane listPane;

	private FileListPaneModel model;

	/**
	 *
	 * @param listPane
	 * @param model
	 */
	public FileListPaneController(OFileListPane listPane,
			FileListPaneModel model) {
		this.listPane = listPane;
		this.model = model;
	}

	@Override
	public void sorterChanged(RowSorterEvent e) {
		// SORTED events are ignored; only a change of sort keys updates the model.
		if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
			// 非表格视图时没有列排序
			if (this.listPane.getCurrentView() == null
					|| !(this.listPane.getCurrentView() instanceof TableView)) {
				return;
			}
			RowSorter sorter = e.getSource();
			@SuppressWarnings("unchecked")
			List<? extends RowSorter.SortKey> keyList = sorter.getSortKeys();
			// An empty key list leaves the model's previous key and type in place.
			if (keyList.size() > 0) {
				// 只获取第一列的操作
				RowSorter.SortKey curKey = keyList.get(0);
				// Sort key columns are in model coordinates, so the index is looked up directly in
				// the table model.
				int column = curKey.getColumn();
				TableView view = (TableView) this.listPane.getCurrentView();
				this.model.setSortKey(view.getModel().getColumnName(column));
				// SortOrder ordinal 0 is ASCENDING; DESCENDING and UNSORTED both map to
				// SORT_DESCENDING.
				this.model.setSortType(curKey.getSortOrder().ordinal() == 0 ? IListView.SORT_ASCENDING
						: IListView.SORT_DESCENDING);
				// The blank-area menu and the sort menu both receive the same key and type.
				FileListPaneUtil.handleSortPopuMenuStatus(
						this.listPane.getBlankPopupMenu(),
						this.model.getSortKey(), this.model.getSortType());
				FileListPaneUtil.handleSortPopuMenuStatus(
						this.listPane.getSortPopupMenu(),
						this.model.getSortKey(), this.model.getSortType());
			}
		}
	}

}
