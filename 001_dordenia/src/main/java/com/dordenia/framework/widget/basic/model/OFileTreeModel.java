/*
 * Builds a Swing tree model whose root gets one child per root returned by the given
 * FileSystemView, each wrapping a FileNode marked DataSource.System. isLeaf decides expandability
 * from the FileNode's source: System directories are listed through the FileSystemView on every
 * call, Phone nodes never count as leaves, and dummy roots are always expandable.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.element.FileNode;

import java.io.File;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class OFileTreeModel extends DefaultTreeModel {

    private DefaultMutableTreeNode deskTopNode;

    private FileSystemView fileSystemView;
    private PhoneFileSystemView phoneFileSystemView;

    public OFileTreeModel(final TreeNode root, final FileSystemView fileSystemView, final PhoneFileSystemView phoneFileSystemView) {
        super(root);
        this.fileSystemView = fileSystemView;
        this.phoneFileSystemView = phoneFileSystemView;

        final File[] files = fileSystemView.getRoots();

        // Every root becomes a direct child of root, and deskTopNode is overwritten on each pass,
        // so it ends as the node of the last root, or stays null when getRoots returns none.
        for (int i = 0; i < files.length; i++) {
            final FileNode childFileNode = new FileNode(fileSystemView.getSystemDisplayName(files[i]), fileSystemView.getSystemIcon(files[i]), files[i], false, files[i].getPath(), files[i].isDirectory(), DataSource.System);
            deskTopNode = new DefaultMutableTreeNode(childFileNode);
            ((DefaultMutableTreeNode) root).add(deskTopNode);
        }

    }

    @Override
    public boolean isLeaf(final Object node) {
        // Every node passed in must be a DefaultMutableTreeNode holding a FileNode; anything else
        // throws ClassCastException at these casts.
        final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        final FileNode fileNode = (FileNode) treeNode.getUserObject();

        if (fileNode.isIsDummyRoot()) {
            return false;
        }
        if (fileNode.getSource().equals(DataSource.System)) {
            // 只含文件（无子目录）的目录视为叶子节点
            final File[] files = fileSystemView.getFiles(fileNode.getFile(), false);
            // getFiles is called with file hiding off, so hidden entries count as well; an empty
            // listing makes the directory a leaf.
            if (files.length == 0) {
                return true;
            }

            for (final File file : files) {
                if (!file.isFile()) {
                    return false;
                }
            }
            return true;
        } else if (fileNode.getSource().equals(DataSource.Phone)) {
            return false;
        }

        // A source other than System or Phone is treated as a leaf.
        return true;

    }

    public DefaultMutableTreeNode getDeskTopNode() {
        return deskTopNode;
    }

}
