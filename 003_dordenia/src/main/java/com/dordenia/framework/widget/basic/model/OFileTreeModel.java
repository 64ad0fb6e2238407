/*
 * Builds a Swing tree of file nodes: the constructor adds one FileNode child under the given root
 * for each FileSystemView root, and isLeaf decides whether a node can expand by inspecting the
 * file system on each call. Phone nodes are always treated as expandable.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.element.FileNode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class OFileTreeModel extends DefaultTreeModel {

  /**
   * After construction this refers to the node of the last root added.
   */
  private DefaultMutableTreeNode deskTopNode;
  private FileSystemView fileSystemView;
  private PhoneFileSystemView phoneFileSystemView;

  public OFileTreeModel(TreeNode root, FileSystemView fileSystemView2, PhoneFileSystemView phoneFileSystemView2) {
    super(root);
    this.fileSystemView = fileSystemView2;
    this.phoneFileSystemView = phoneFileSystemView2;
    File[] files = fileSystemView.getRoots();
    FileNode childFileNode = null;
    for (int i = 0; i < files.length; i++) {
      BufferedImage bImg = FileIconUtil.getSmallIcon(files[i], files[i].isDirectory());
      Icon icon = new ImageIcon(bImg);
      childFileNode = new FileNode(fileSystemView
          .getSystemDisplayName(files[i]), icon, files[i], false, files[i].getPath(), files[i]
          .isDirectory(), DataSource.System);
      deskTopNode = new DefaultMutableTreeNode(childFileNode);
      ((DefaultMutableTreeNode) root).add(deskTopNode);
    }
  }

  /**
   * 判断当前节点是否为叶子节点（没有子文件夹）
   */
  @Override
  public boolean isLeaf(Object node) {
    // Every node must be a DefaultMutableTreeNode whose user object is a FileNode, or the casts
    // fail.
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;

    FileNode fileNode = (FileNode) treeNode.getUserObject();

    if (fileNode.isIsDummyRoot()) {
      return false;
    }
    if (fileNode.getSource().equals(DataSource.System)) {
      // Hidden entries are included because file hiding is off; a local node is a leaf when its
      // listing is empty or holds only regular files, so each call costs a directory listing.
      File[] files = fileSystemView.getFiles(fileNode.getFile(),
          false);
      if (files.length == 0) {
        return true;
      } else {
        for (File file : files) {
          if (!file.isFile()) {
            return false;
          }
        }
        return true;
      }
    }
    else if (fileNode.getSource().equals(DataSource.Phone)) {
      // Phone nodes are never leaves, so they always show an expand control; sources other than
      // System and Phone are leaves.
      return  false;
    }
    return true;
  }

  public DefaultMutableTreeNode getDeskTopNode() {
    return deskTopNode;
  }

}
