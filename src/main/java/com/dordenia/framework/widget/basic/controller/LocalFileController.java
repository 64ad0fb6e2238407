/*
 * Keeps the local file selection window in step with its file list pane, reacting to tree
 * navigation, list clicks, view-type changes and key releases. On each selection change it runs
 * updateBtnOKEnable, updateName and updateSelectedFiles in that order, all reading
 * table.getSelectedFiles() and ruled by the window's ChooseDataType. updateName leaves its result
 * in the name field, which the event handlers then copy into the window's text field. The text
 * field and the multi-select checkbox are touched only when the window is not in file-name input
 * mode.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow.ChooseDataType;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.FileTreePaneEvent;
import com.dordenia.framework.widget.basic.event.FileTreePaneListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelEvent;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelListener;
import com.dordenia.framework.widget.basic.listView.IListView;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

/**
 * 本地文件浏览控制器。
 */
public class LocalFileController implements IsListViewListener, FileTreePaneListener, FileListPaneModelListener, KeyListener {

	// 本地文件选择
	private OLocalSelectFilesWindow frame;
	// 文件列表面板
	private OFileListPane table;
	/**
	 * The last text built by updateName, or an empty string after an empty selection; it is what
	 * the handlers write into the file text field.
	 */
	private String name;

	/**
	 * 本地文件选择控制器。
	 */
	public LocalFileController(OLocalSelectFilesWindow frame) {
		this.frame = frame;
		// The table is always taken from the frame, and setFrame refreshes both together so they
		// come from the same window.
		this.table = frame.getTablePane();
	}

	public OLocalSelectFilesWindow getFrame() {
		return frame;
	}

	/**
	 * 设置本地选择对话框。
	 */
	public void setFrame(OLocalSelectFilesWindow frame) {
		this.frame = frame;
		this.table = frame.getTablePane();
	}

	/**
	 * 更新选择的文件。
	 */
	public void updateSelectedFiles() {
		List<FileItem> files = table.getSelectedFiles();
		// The window's list is cleared first and then refilled in order; at the first null item
		// the copy stops, so for [a, null, b] the list holds only [a].
		frame.getSelectedFiles().clear();
		for (FileItem file : files) {
			if (file == null) {
				return;
			}
			frame.getSelectedFiles().add(file);
		}
	}

	/**
	 * 更新名称。
	 */
	public void updateName() {
		List<FileItem> files = table.getSelectedFiles();
		StringBuilder builder = new StringBuilder();
		// FILE and FOLDER modes join only matching items, putting " , " before each one after the
		// first; for example, FILE mode with doc.txt, a folder and a.png gives "doc.txt , a.png".
		// FILE_AND_FOLDER joins every item with a separator after all but the last. Other types
		// give an empty string, and a null item returns early, leaving name unchanged.
		for (int i = 0; i < files.size(); i++) {
			FileItem file = files.get(i);
			if (file == null) {
				return;
			}
			String filetitle = file.getName();
			if (frame.getChooseDataType().equals(ChooseDataType.FILE)) {
				if (files.get(i).isIsFile()) {
					if (builder.length() > 0)
						builder.append(" , ");
					builder.append(filetitle);
				}
			} else if (frame.getChooseDataType().equals(ChooseDataType.FOLDER)) {
				if (!files.get(i).isIsFile()) {
					if (builder.length() > 0) {
						builder.append(" , ");
					}
					builder.append(filetitle);
				}
			} else if (frame.getChooseDataType().equals(ChooseDataType.FILE_AND_FOLDER)) {
				builder.append(filetitle);
				if (i < files.size() - 1) {
					builder.append(" , ");
				}
			}
		}
		name = builder.toString();
	}

	/**
	 * 更新确定按钮。
	 */
	public void updateBtnOKEnable() {
		List<FileItem> files = table.getSelectedFiles();
		// In FILE and FOLDER modes, OK stays enabled while items match and is disabled at the
		// first item that does not, so one mismatch is enough. Other types decide from
		// frame.isRoot() on the first item alone. An empty list leaves the button as it was.
		for (int i = 0; i < files.size(); i++) {
			FileItem file = files.get(i);
			if (file == null) {
				return;
			}
			if (frame.getChooseDataType().equals(ChooseDataType.FILE)) {
				if (!file.isIsFile()) {
					frame.getBtnOK().setEnabled(false);
					return;
				} else {
					frame.getBtnOK().setEnabled(true);
				}
			} else if (frame.getChooseDataType().equals(ChooseDataType.FOLDER)) {
				if (file.isIsFile()) {
					frame.getBtnOK().setEnabled(false);
					return;
				} else {
					frame.getBtnOK().setEnabled(true);
				}
			} else if (frame.getChooseDataType().equals(ChooseDataType.FILE_AND_FOLDER)) {
				if (frame.isRoot()) {
					frame.getBtnOK().setEnabled(false);
				} else {
					frame.getBtnOK().setEnabled(true);
				}
				return;
			} else {
				// 路径
				if (frame.isRoot()) {
					frame.getBtnOK().setEnabled(false);
				} else {
					frame.getBtnOK().setEnabled(true);
				}
				return;
			}
		}
	}

	@Override
	public void treeChange(FileTreePaneEvent e) {
		FileItem item = e.getItem();
		// The window moves to the path of the item chosen in the tree, and the name field is
		// cleared unless the user is typing a file name.
		frame.changeFilePath(item.getPath(), item);
		if (!frame.isIsInputFileName()) {
			frame.getFileTextField().setText(null);
		}
	}

	@Override
	public void isListViewClicked(IsListViewEvent event) {
		List<FileItem> files = table.getSelectedFiles();
		if (files == null || files.isEmpty()) {
			frame.getSelectedFiles().clear();
			name = "";
			// In this empty-selection branch the text field is emptied, and the checkbox ends up
			// unchecked and disabled.
			if (!frame.isIsInputFileName()) {
				frame.getFileTextField().setText(name);
				frame.getFileTextField().repaint();
				if (files != null && files.size() > 1) {
					frame.getCheckBox().setEnabled(true);
				} else {
					frame.getCheckBox().setSelected(false);
					frame.getCheckBox().setEnabled(false);
				}
			}
			// 没有选择的文件，并且选择的不是路径，禁用确定按钮
			if (frame.getSelectedFiles().isEmpty()
					&& !frame.getChooseDataType().equals(ChooseDataType.PATH)) {
				frame.getBtnOK().setEnabled(false);
			}
			return;
		}
		// OK is decided first, then the name text is built, then the window's selected list is
		// copied, before the text field is written below.
		updateBtnOKEnable();
		updateName();
		updateSelectedFiles();
		if (!frame.isIsInputFileName()) {
			frame.getFileTextField().setText(name);
			frame.getFileTextField().repaint();
			// The checkbox is enabled only when several items are selected; a single selection
			// unchecks and disables it.
			if (files.size() > 1) {
				frame.getCheckBox().setEnabled(true);
			} else {
				frame.getCheckBox().setSelected(false);
				frame.getCheckBox().setEnabled(false);
			}
		}
		// On a LISTVIEW_CHANGE event with exactly one folder selected, the window opens that
		// folder.
		if (event.getEventID() == FileListPaneModelEvent.LISTVIEW_CHANGE
				&& files.size() == 1
				&& !files.get(0).isIsFile()) {
			FileItem file = files.get(0);
			String path = file.getPath();
			// When the folder's path is the computer name, the drive path comes from the text
			// inside the parentheses of its display name plus a backslash, so "Local Disk (C:)"
			// gives "C:\"; without parentheses, the path stays the computer name.
			if (path.equals(frame.getComputerName())) {
				String driverName = file.getName();
				if (driverName.contains("(") && driverName.contains(")")) {
					path = driverName.substring(driverName.indexOf("(") + 1,
							driverName.indexOf(")")) + "\\";
				}
			}
			frame.changeFilePath(path, file);
			if (!frame.isIsInputFileName()) {
				// The name is rebuilt after changeFilePath because it reads the table's selection
				// again.
				updateName();
				frame.getFileTextField().setText(name);
				frame.getFileTextField().repaint();
				if (files.size() > 1) {
					frame.getCheckBox().setEnabled(true);
				} else {
					frame.getCheckBox().setSelected(false);
					frame.getCheckBox().setEnabled(false);
				}
			}
		}
	}

	@Override
	public void fileListPaneChanged(FileListPaneModelEvent event) {
		// Only view changes are handled; the button icon follows the new view type, and unknown
		// types leave the button unchanged.
		if (event.getEventID() == FileListPaneModelEvent.LISTVIEW_CHANGE) {
			int type = table.getCurrentViewType();
			Image icon = null;
			if (type == IListView.ListView_table) {
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
			} else if (type == IListView.ListView_icon_big) {
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
			} else if (type == IListView.ListView_icon_middle) {
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
			}
			if (icon != null) {
				frame.getViewButton().setButtonIcon(icon);
				// The same image is used for the disabled state, so the button looks the same when
				// disabled.
				frame.getViewButton().setButtonIconDisabled(icon);
				frame.getViewButton().repaint();
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		List<FileItem> files = table.getSelectedFiles();
		// Keyboard selection changes get the same updates as a click, but an empty selection
		// changes nothing and no folder is opened.
		if (files == null || files.isEmpty()) {
			return;
		}
		updateBtnOKEnable();
		updateName();
		updateSelectedFiles();
		if (!frame.isIsInputFileName()) {
			frame.getFileTextField().setText(name);
			frame.getFileTextField().repaint();
			if (files.size() > 1) {
				frame.getCheckBox().setEnabled(true);
			} else {
				frame.getCheckBox().setSelected(false);
				frame.getCheckBox().setEnabled(false);
			}
		}
	}
}
