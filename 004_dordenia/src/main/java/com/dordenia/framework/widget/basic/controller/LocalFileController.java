/*
 * Keeps a local file dialog in step with the selection in its file list pane: the window's
 * selected-file list, the file-name text field, the keep-order checkbox and the OK button.
 * Selection changes arrive as list-view clicks, key releases and list-selection events. The click
 * and key paths run updateBtnOKEnable, then updateSelectedFiles, then updateName, and show the
 * joined name unless the user typed a name. Tree navigation and double-clicks on a folder change
 * the window's path. View-type changes swap the view button icon and re-register this controller
 * on the new view's selection model.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.FileTreePaneEvent;
import com.dordenia.framework.widget.basic.event.FileTreePaneListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelEvent;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 本地文件对话框控制器
 */
public class LocalFileController implements IsListViewListener, FileTreePaneListener, FileListPaneModelListener, KeyListener, ListSelectionListener {
    /**
     * 本地文件对话框窗体
     */
    private OLocalSelectFilesWindow frame;
    /**
     * 保存的文件名
     */
    private String name;
    /**
     * 列表项组件
     */
    private OFileListPane table;

    public LocalFileController(OLocalSelectFilesWindow frame) {
        this.frame = frame;
        // The table pane is cached here and in setFrame, so it always belongs to the current
        // window.
        table = frame.getTablePane();
    }

    public OLocalSelectFilesWindow getFrame() {
        return frame;
    }

    public void setFrame(OLocalSelectFilesWindow frame) {
        this.frame = frame;
        table = frame.getTablePane();
    }

    /**
     * 更新选择的文件
     */
    public void updateSelectedFiles() {
        // The loops below add files only up to the first null element and stop there.
        List<FileItem> files = table.getSelectedFiles();
        // 如果不保持排序
        if (!frame.isKeepSelectedSort()) {
            // 清除所有的选择文件
            frame.getSelectedFiles().clear();
            // 添加新选择的文件
            for (FileItem file : files) {
                if (file == null) {
                    // Returns at the first null element, leaving the list with only the files
                    // before it.
                    return;
                }
                frame.getSelectedFiles().add(file);
            }
        } else {
            // 删除没有选择的文件
            Iterator<FileItem> it = frame.getSelectedFiles().iterator();
            // Keeps the window's existing order. First it drops files that are no longer selected,
            // then it appends new ones. Example: stored [B, A] with table selection [A, C] gives
            // [A] after removal and [A, C] after the append.
            while (it.hasNext()) {
                FileItem fileItem = it.next();
                // Re-reads the table's selection on each pass instead of using the files list
                // fetched above.
                if (!table.getSelectedFiles().contains(fileItem)) {
                    it.remove();
                }
            }
            // 添加新选择的文件
            for (FileItem file : files) {
                // Skips nulls and files already stored, so the list never holds the same file
                // twice.
                if (file == null || frame.getSelectedFiles().contains(file)) {
                    continue;
                }
                frame.getSelectedFiles().add(file);
            }
        }
    }

    /**
     * 更新名称
     */
    public void updateName() {
        List<FileItem> files = frame.getSelectedFiles();
        StringBuilder builder = new StringBuilder();
        // FILE mode joins only files and FOLDER mode only folders, with " , " placed between names
        // actually appended. Example: [a.txt, dir, b.txt] in FILE mode gives "a.txt , b.txt". Any
        // other type leaves the name empty.
        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);
            if (file == null) {
                // Returns without assigning, so a null entry keeps the previous name.
                return;
            }
            String filetitle = file.getName();
            // 如果选择的数据类型是文件
            if (frame.getChooseDataType().equals(OLocalSelectFilesWindow.ChooseDataType.FILE)) {
                if (files.get(i).isIsFile()) {
                    if (builder.length() > 0) {
                        builder.append(" , ");
                    }
                    builder.append(filetitle);
                }
            } else if (frame.getChooseDataType().equals(OLocalSelectFilesWindow.ChooseDataType.FOLDER)) {
                if (!files.get(i).isIsFile()) {
                    if (builder.length() > 0) {
                        builder.append(" , ");
                    }
                    builder.append(filetitle);
                }
            } else if (frame.getChooseDataType().equals(OLocalSelectFilesWindow.ChooseDataType.FILE_AND_FOLDER)) {
                builder.append(filetitle);
                // In this mode every entry is appended, so the separator depends only on the
                // index.
                if (i < files.size() - 1) {
                    builder.append(" , ");
                }
            }
        }
        // 设置名称
        this.name = builder.toString();
    }

    /**
     * 更新确定按钮可用性
     */
    public void updateBtnOKEnable() {
        List<FileItem> files = table.getSelectedFiles();
        // In FILE and FOLDER mode, each matching item enables the button and the first item of the
        // wrong kind disables it and stops. Example: FILE mode with [a.txt, dir] ends disabled. An
        // empty selection leaves the button unchanged.
        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);
            if (file == null) {
                return;
            }
            // 如果选择的数据类型是文件
            if (frame.getChooseDataType().equals(OLocalSelectFilesWindow.ChooseDataType.FILE)) {
                if (!file.isIsFile()) {
                    // 设置不可用
                    frame.getBtnOK().setEnabled(false);
                    return;
                } else {
                    // 设置可用
                    frame.getBtnOK().setEnabled(true);
                    continue;
                }
                // 如果选择的数据类型是文件夹
            } else if (frame.getChooseDataType().equals(OLocalSelectFilesWindow.ChooseDataType.FOLDER)) {
                if (file.isIsFile()) {
                    // 设置不可用
                    frame.getBtnOK().setEnabled(false);
                    return;
                } else {
                    // 设置可用
                    frame.getBtnOK().setEnabled(true);
                    continue;
                }
            } else if (frame.getChooseDataType().equals(OLocalSelectFilesWindow.ChooseDataType.FILE_AND_FOLDER)) {
                // Decides on the first item alone: the button is disabled only at the root.
                if (frame.isRoot()) {
                    // 如果是根 则设置确定按钮不可用
                    frame.getBtnOK().setEnabled(false);
                } else {
                    // 否则设置可用
                    frame.getBtnOK().setEnabled(true);
                }
                return;
            } else {
                // Any other choose type follows the same root-only rule.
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
        // Navigates to the chosen tree node. The name field is cleared only when the user has not
        // typed a name.
        FileItem item = e.getItem();
        // 改变文件路径
        frame.changeFilePath(item.getPath(), item);
        // 如果不设置文件名
        if (!frame.isIsInputFileName()) {
            frame.getFileTextField().setText(null);
        }
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        List<FileItem> files = table.getSelectedFiles();
        // On an empty selection, updateSelectedFiles empties the stored list and updateName yields
        // "", so the field is blanked and the checkbox is unchecked and disabled.
        if (files == null || files.isEmpty()) {
            // 更新 选择的文件
            updateSelectedFiles();
            // 更新 名称
            updateName();
            // 判断用户是否输入的文件名
            if (!frame.isIsInputFileName()) {
                // 设置显示文件名
                frame.getFileTextField().setText(name);
                // 设置重绘 来重绘界面
                frame.getFileTextField().repaint();
                // 如果选择了多个文件则可以设置 checkbox保持排序
                if (files.size() > 1) {
                    frame.getCheckBox().setEnabled(true);
                } else {
                    frame.getCheckBox().setSelected(false);
                    frame.getCheckBox().setEnabled(false);
                }
            }
            // 如果没有选择的文件 则禁用确定按钮
            if (frame.getSelectedFiles().isEmpty()
                    && !frame.getChooseDataType().equals(OLocalSelectFilesWindow.ChooseDataType.PATH)) {
                frame.getBtnOK().setEnabled(false);
            }
            // The return skips updateBtnOKEnable, which would not change the button for an empty
            // list anyway.
            return;
        }
        // 更新确定按钮的可用性
        updateBtnOKEnable();
        // 更新选择的文件
        updateSelectedFiles();
        // 更新名称
        updateName();
        // 判断用户是否输入的文件名
        if (!frame.isIsInputFileName()) {
            // 设置显示文件名
            frame.getFileTextField().setText(name);
            // 设置重绘来重绘界面
            frame.getFileTextField().repaint();
            // 如果选择了多个文件 则可以设置checkbox保持排序
            if (files.size() > 1) {
                frame.getCheckBox().setEnabled(true);
            } else {
                frame.getCheckBox().setSelected(false);
                frame.getCheckBox().setEnabled(false);
            }
        }

        // 如果是双击List View
        if (event.getEventID() == 3
                && files.size() == 1
                && !files.get(0).isIsFile()) {
            FileItem file = files.get(0);
            // 改变文件路径
            String path = file.getPath();
            // 如果是所有电脑文件夹
            if (path.equals(frame.getComputerName())) {
                String driverName = file.getName();
                // 如果名称包含(
                if (driverName.contains("(") && driverName.contains(")")) {
                    // 获取盘符
                    path = driverName.substring(driverName.indexOf("(") + 1, driverName.indexOf(")")) + "\\";
                }
            }
            // 改变文件路径
            frame.changeFilePath(path, file);
            // 如果不是设置文件名
            if (!frame.isIsInputFileName()) {
                // 更新名称
                updateName();
                // 设置显示文件名
                frame.getFileTextField().setText(name);
                // 设置重绘来重绘界面
                frame.getFileTextField().repaint();
                // 如果选择的文件长度大于1 则可以选择保持排序
                if (files.size() > 1) {
                    frame.getCheckBox().setEnabled(true);
                } else {
                    frame.getCheckBox().setSelected(false);
                    // 否则 checkbox不可选
                    frame.getCheckBox().setEnabled(false);
                }
            }
        }
    }

    @Override
    public void fileListPaneChanged(FileListPaneModelEvent event) {
        // 如果是改变视图事件
        if (event.getEventID() == 3) {
            // Type codes other than 0, 12 and 11 leave icon null, so the button keeps its current
            // icon.
            int type = table.getCurrentViewType();
            Image icon = null;
            // 如果是列表视图
            if (type == 0) {
                // 获取列表图标
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
            } else if (type == 12) {
                // 如果是大图标视图
                // 获取大图标图标
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
            } else if (type == 11) {
                // 如果是小图标视图
                // 获取小图标
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
            }
            // 如果获取的图标不为空
            if (icon != null) {
                // 设置视图按钮图标
                frame.getViewButton().setButtonIcon(icon);
                // 置为禁用时 也显示图标
                frame.getViewButton().setButtonIconDisabled(icon);
                // 重绘视图按钮
                frame.getViewButton().repaint();
            }

            // 给表设置选择监听器
            IListView currentView = frame.getTablePane().getCurrentView();
            // Removing before adding means repeated view switches never register this controller
            // twice on one selection model. TableView and IconView each expose their own table.
            if (currentView instanceof TableView) {
                ((TableView) currentView).getTable().getSelectionModel().removeListSelectionListener(this);
                ((TableView) currentView).getTable().getSelectionModel().addListSelectionListener(this);
            } else if (currentView instanceof IconView) {
                ((IconView) currentView).getTable().getSelectionModel().removeListSelectionListener(this);
                ((IconView) currentView).getTable().getSelectionModel().addListSelectionListener(this);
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
        // Runs the same steps as a non-empty click. An empty selection returns at once, leaving
        // the stored files, name and button as they were.
        List<FileItem> files = table.getSelectedFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        // 更新确定按钮的可用性
        updateBtnOKEnable();
        // 更新选择的文件
        updateSelectedFiles();
        // 更新名称
        updateName();
        // 判断用户是否输入的文件名
        if (!frame.isIsInputFileName()) {
            // 设置显示文件名
            frame.getFileTextField().setText(name);
            // 设置重绘来重绘界面
            frame.getFileTextField().repaint();
            // 如果选择了多个文件 则可以设置checkbox保持排序
            if (files.size() > 1) {
                frame.getCheckBox().setEnabled(true);
            } else {
                frame.getCheckBox().setSelected(false);
                frame.getCheckBox().setEnabled(false);
            }
        }
    }

    /**
     * While a selection is still adjusting with keep-order on, new files are appended in table
     * order. Deselected files are removed only later, by updateSelectedFiles.
     */
    @Override
    public synchronized void valueChanged(ListSelectionEvent e) {
        // 如果选择的文件保持排序 并且值正在调整
        if (frame.isKeepSelectedSort() && e.getValueIsAdjusting()) {
            // 获取选择的文件
            List<FileItem> files = table.getSelectedFiles();
            // 遍历选择文件
            for (FileItem file : files) {
                if (file == null || frame.getSelectedFiles().contains(file)) {
                    // 如果当前选择的文件包含当前文件继续
                    continue;
                }
                // 否则 添加文件到选择文件列表
                frame.getSelectedFiles().add(file);
            }
        }
    }
}
