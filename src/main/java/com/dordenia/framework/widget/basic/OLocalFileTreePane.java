/*
 * Shows a local folder tree in a scroll pane, with a margin strip on the left. The pane listens
 * for tree selections and turns each newly selected node into a FileItem, which it sends to every
 * registered FileTreePaneListener. System-sourced nodes pass only when they are directories and
 * meet a name check, with some paths rewritten; Phone-sourced nodes are forwarded as they are.
 * reSetFileTree swaps in a new tree that carries over the old tree's filters.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.framework.widget.basic.event.FileTreePaneEvent;
import com.dordenia.framework.widget.basic.event.FileTreePaneListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 本地文件夹树面板。
 */
public class OLocalFileTreePane extends JPanel implements TreeSelectionListener {

    /**
     * 滚动面板
     */
    private OTreeScrollPane scrollPane;
    // 默认面板高和宽
    private static final int DIALOG_WIDTH = 250;
    private static final int DIALOG_HEIGHT = 400;
    // 文件夹树组件
    private OFileTree fileTree;

    private UIAdapterUtil adapter;

    /**
     * Listeners are called in the order they were registered; adding the same listener twice makes
     * it receive each event twice.
     */
    private List<FileTreePaneListener> fileTreePaneListeners = new ArrayList<FileTreePaneListener>();

    /**
     * 构造函数
     * 
     * 
     */
    public OLocalFileTreePane() {
        // The default size constants are passed to the sized constructor.
        this(DIALOG_WIDTH, DIALOG_HEIGHT);
    }

    /**
     * 构造函数
     * 
     * @param width
     * @param height
     */
    public OLocalFileTreePane(int width, int height) {
        adapter = UIAdapterUtil.getInstance();
        setLayout(new BorderLayout());
        // 设置文件夹树
        scrollPane = new OTreeScrollPane();
        fileTree = new OFileTree();
        // The pane registers for selections before the tree is placed in the viewport, so no
        // selection is missed.
        fileTree.addTreeSelectionListener(this);
        scrollPane.setViewportView(fileTree);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // 展开所有结点
        fileTree.expandAll(new TreePath(fileTree.getModel().getRoot()), true);
        JPanel left = new JPanel();
        // The spacer is a square whose sides are the adapter's X_MARGIN size, placed in the west
        // slot to inset the tree.
        left.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("X_MARGIN"), adapter
                .getGlobalBaseSize("X_MARGIN")));
        left.setOpaque(false);
        add(left, BorderLayout.WEST);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void reSetFileTree() {
        // 设置文件夹树
        List<OLocalFileTreeFilter> filters = fileTree.getFilters();
        fileTree = new OFileTree();
        if (filters != null && !filters.isEmpty()) {
            Iterator<OLocalFileTreeFilter> it = filters.iterator();
            while (it.hasNext()) {
                OLocalFileTreeFilter filter = it.next();
                fileTree.addLocalFileTreeFilter(filter);
            }
        }
        fileTree.addTreeSelectionListener(this);
        // The new tree replaces the viewport's view; getFileTree then returns this new instance.
        scrollPane.setViewportView(fileTree);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // 展开所有结点
        fileTree.expandAll(new TreePath(fileTree.getModel().getRoot()), true);
    }

    public void addFileTreePaneListener(FileTreePaneListener listener) {
        fileTreePaneListeners.add(listener);
    }

    public void removeFileTreePaneListener(FileTreePaneListener listener) {
        fileTreePaneListeners.remove(listener);
    }

    public void fireSelectCompleted(FileItem item) {
        Iterator<FileTreePaneListener> iter = fileTreePaneListeners.iterator();
        // One event object is shared by all listeners. An exception from one listener stops
        // delivery to the rest.
        FileTreePaneEvent e = new FileTreePaneEvent(this, item);
        while (iter.hasNext()) {
            iter.next().treeChange(e);
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getPath();
        // Only additions to the selection are handled; deselections return early.
        if (!e.isAddedPath()) {
            return;
        }

        DefaultMutableTreeNode lastTreeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        // The node's user object must be a FileNode, or the cast throws ClassCastException.
        FileNode filenode = (FileNode) lastTreeNode.getUserObject();
        FileItem item = new FileItem();
        if (filenode.getSource().equals(DataSource.System)) {
            if (path != null) {

                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                FileNode fileNode = (FileNode) node.getUserObject();
                // 判断节点是否合法
                if (fileNode.getFile().isDirectory() && !fileNode.getName().contains("驱动器")) {
                    String strpath = fileNode.getFile().getAbsolutePath();
                    if (strpath.contains("::")) {
                        // Paths containing "::" are rebuilt from the file's toString plus the text
                        // after the last "}". For example, an absolute path "A::{B}\C" with
                        // toString "D" gives "D\C". If there is no "}", the whole path is
                        // appended.
                        strpath = fileNode.getFile().toString()
                                + strpath.substring(strpath.lastIndexOf("}") + 1, strpath.length());
                    }

                    // 设置选择文件路径

                    item.setId(fileNode.getId());
                    item.setUniqueId(fileNode.getUniqueId());
                    item.setSource(DataSource.System);
                    item.setPath(strpath);
                    item.setFile(fileNode.getFile());
                    fireSelectCompleted(item);
                }
            }
        } else if (filenode.getSource().equals(DataSource.Phone)) {
            // Phone nodes are forwarded with the node's own path and no directory check.
            item.setId(filenode.getId());
            item.setUniqueId(filenode.getUniqueId());
            item.setSource(DataSource.Phone);
            item.setPath(filenode.getPath());
            item.setFile(filenode.getFile());
            fireSelectCompleted(item);
        }
    }

    public boolean checkSystemRoot(String path) {
        // Returns true only when the file's parent path equals the working directory (user.dir)
        // and its own path ends with this fixed suffix. A file with no parent gives false.
        File file = FileSystemView.getFileSystemView().createFileObject(path);
        File pFile = file.getParentFile();
        if (pFile == null) {
            return false;
        }
        if (pFile.getAbsolutePath().equals(System.getProperty("user.dir"))) {
            if (file.getAbsolutePath().endsWith("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @return the scrollPane
     */
    public OTreeScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * @param scrollPane
     *            the scrollPane to set
     */
    public void setScrollPane(OTreeScrollPane scrollPane) {
        // Only the field changes; the scroll pane already added to the panel stays where it is.
        this.scrollPane = scrollPane;
    }

    /**
     * @return the fileTree
     */
    public OFileTree getFileTree() {
        return fileTree;
    }

    /**
     * @param fileTree
     *            the fileTree to set
     */
    public void setFileTree(OFileTree fileTree) {
        // Only the field changes; reSetFileTree later reads its filters from whatever tree is set
        // here.
        this.fileTree = fileTree;
    }
}
