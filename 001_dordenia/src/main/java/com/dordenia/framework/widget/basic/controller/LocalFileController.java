/*
 * Keeps the local file picker window in step with what the user selects in its file list and
 * folder tree. List clicks and key releases run the same three steps: enable or disable OK, build
 * the name text, and copy the selection into the window's selected-files list. Unless the user is
 * typing a name, the name then goes into the file text field. The window's return mode decides
 * what counts: file mode wants files, and folder mode wants folders.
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

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

public class LocalFileController implements IsListViewListener, FileTreePaneListener, FileListPaneModelListener,
        KeyListener {
    private OLocalSelectFilesWindow frame;

    /**
     * Text built by updateName from the selected names that fit the return mode; it is what the
     * file text field shows after a list click or key release.
     */
    private String name; // 弹出窗口的传递值

    /**
     * Cached from the window's table pane and read for the current selection and view type; it
     * must always belong to the current frame.
     */
    private OFileListPane table;

    public LocalFileController(OLocalSelectFilesWindow frame) {
        this.frame = frame;
        this.table = frame.getTablePane();
    }

    public OLocalSelectFilesWindow getFrame() {
        return frame;
    }

    public void setFrame(OLocalSelectFilesWindow frame) {
        this.frame = frame;
        // Re-read the table pane so selection queries follow the new window.
        this.table = frame.getTablePane();
    }

    /**
     * Replaces the window's selected-files list with the table's selection, in order. A null entry
     * ends the copy, so only the items before it are kept.
     */
    public void updateSelectedFiles() {
        List<FileItem> files = table.getSelectedFiles();

        frame.getSelectedFiles().clear();
        for (FileItem file : files) {
            if (file == null)
                return;
            frame.getSelectedFiles().add(file);
        }
    }

    /**
     * Joins the names of the selected items that fit the return mode with " , ": files in file
     * mode, folders otherwise. In file mode, a.txt, docs (a folder) and b.txt give "a.txt ,
     * b.txt". A null entry returns before the assignment and keeps the previous name.
     */
    public void updateName() {
        List<FileItem> files = table.getSelectedFiles();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);

            if (file == null)
                return;
            String filetitle = file.getName();
            if (frame.isReturnIsFile()) {
                if (files.get(i).isIsFile()) {
                    if (builder.length() > 0)
                        builder.append(" , ");
                    builder.append(filetitle);
                }
            } else {
                if (!files.get(i).isIsFile()) {// 如果是只返回路径，则读取当前的目录路径
                    if (builder.length() > 0)
                        builder.append(" , ");
                    builder.append(filetitle);
                }
            }
        }
        name = builder.toString();
    }

    /**
     * In file mode OK stays enabled while each scanned item is a file, and the scan stops at the
     * first folder, which disables it. In folder mode only the first item is looked at, and OK
     * follows whether the window is at its root. An empty selection leaves the button untouched.
     */
    public void updateBtnOKEnable() {
        List<FileItem> files = table.getSelectedFiles();

        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);
            if (file == null)
                return;
            if (frame.isReturnIsFile()) {
                if (!file.isIsFile()) {
                    frame.getBtnOK().setEnabled(false);
                    return;
                } else {
                    frame.getBtnOK().setEnabled(true);
                }
            } else {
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
        // Opening a tree node shows its path in the list; the typed file name is cleared unless
        // the user is entering a name by hand.
        frame.changeFilePath(item.getPath(), item);
        if (!frame.isIsInputFileName()) {
            frame.getFileTextField().setText(null);
        }
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        List<FileItem> files = table.getSelectedFiles();
        // With no selection the window's list and name are emptied, the checkbox ends deselected
        // and disabled, and OK goes off in file mode.
        if (files == null || files.isEmpty()) {
            frame.getSelectedFiles().clear();
            name = "";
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
            if (frame.getSelectedFiles().isEmpty() && frame.isReturnIsFile()) {
                frame.getBtnOK().setEnabled(false);
            }
            return;
        }
        // updateName must run before the text field is filled from name below.
        updateBtnOKEnable();
        updateName();
        updateSelectedFiles();

        if (!frame.isIsInputFileName()) {
            frame.getFileTextField().setText(name);
            frame.getFileTextField().repaint();
            // The checkbox is usable only when more than one item is selected; otherwise it is
            // also unchecked.
            if (files.size() > 1) {

                frame.getCheckBox().setEnabled(true);
            } else {
                frame.getCheckBox().setSelected(false);
                frame.getCheckBox().setEnabled(false);
            }
        }

        // Event ID 3 with a single folder selected opens that folder. When its path equals the
        // computer name, the text inside the name's parentheses plus a backslash becomes the path,
        // so "Data (D:)" gives D:\.
        if (event.getEventID() == 3) {
            if (files.size() == 1 && !files.get(0).isIsFile()) {
                FileItem file = files.get(0);
                String path = file.getPath();
                if (path.equals(frame.getComputerName())) {
                    String driverName = file.getName();
                    if (driverName.contains("(") && driverName.contains(")")) {
                        path = driverName.substring(driverName.indexOf("(") + 1, driverName.indexOf(")")) + "\\";
                    }
                }
                frame.changeFilePath(path, file);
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
        // Mirrors the click handler for keyboard moves through the list, but an empty selection
        // changes nothing.
        List<FileItem> files = table.getSelectedFiles();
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

    @Override
    public void fileListPaneChanged(FileListPaneModelEvent event) {
        // Only event ID 3 refreshes the view button: view type 0 shows the list icon, 12 the big
        // icon and 11 the small icon, and any other type leaves the icon as it was.
        if (event.getEventID() == 3) {
            int type = table.getCurrentViewType();
            Image icon = null;
            if (type == 0) {
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
            } else if (type == 12) {
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
            } else if (type == 11) {
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
            }
            if (icon != null) {
                frame.getViewButton().setButtonIcon(icon);
                frame.getViewButton().setButtonIconDisabled(icon);
                frame.getViewButton().repaint();
            }
        }
    }

}
