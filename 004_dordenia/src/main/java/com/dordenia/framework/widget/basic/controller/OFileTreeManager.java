/*
 * Fills the file tree lazily. When a node is about to expand, its children are read from the local
 * FileSystemView or the PhoneFileSystemView according to the node's data source, wrapped as
 * FileNode objects, filtered by the tree, and put in place of the node's old children. A node is
 * loaded once and then marked initialised, except one fixed local shell path, which reloads on
 * every expansion. When the tree's check mode is on, that path also receives the phone entries. As
 * a mouse listener the class also stores the row under the pointer in the tree and repaints only
 * the affected row bounds.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.io.phone.PhoneFile;
import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.framework.widget.basic.OFileTree;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItemUtil;
import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Description:手机本地文件树展示
 */
public class OFileTreeManager extends MouseAdapter implements TreeWillExpandListener {
    /**
     * 文件树
     */
    private OFileTree tree;
    /**
     * 文件系统的包装类
     */
    private FileSystemView fileSystemView;

    /**
     * 手机文件系统
     */
    private PhoneFileSystemView phoneFileSystemView;

    /**
     * The two views are used only during expansion; the tree is also used for hover tracking.
     */
    public OFileTreeManager(OFileTree tree, FileSystemView fileSystemView, PhoneFileSystemView phoneFileSystemView) {
        this.tree = tree;
        this.phoneFileSystemView = phoneFileSystemView;
        this.fileSystemView = fileSystemView;
    }

    /**
     * Runs before Swing expands the node, so children attached here appear in that expansion. It
     * never vetoes.
     */
    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        // 获取要展开的树节点
        DefaultMutableTreeNode lastTreeNode = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
        // 树节点中存放的文件节点数据
        FileNode fileNode = (FileNode) lastTreeNode.getUserObject();
        // The flag matches only a System node whose file equals the fixed shell path. It forces a
        // reload even after the node was initialised.
        boolean flag = false;
        if (fileNode.getSource().equals(DataSource.System) && fileNode.getFile().equals(new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))) {
            flag = true;
        }
        // Nodes already marked at step 354 skip all lookups, so collapsing and re-expanding them
        // reuses the existing children.
        if (flag || !fileNode.isIsInit()) {
            List<FileNode> fileNodes = new ArrayList<FileNode>();
            File[] files = null;

            if (fileNode.getSource().equals(DataSource.System)) {
                // For the dummy root, each file system root becomes one FileNode with small icon,
                // display name and path, with the folder flag set to !isFile. The file and
                // directory branches build identical nodes.
                if (fileNode.isIsDummyRoot()) {
                    // 获取所有根目录
                    files = fileSystemView.getRoots();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            // 是文件
                            BufferedImage bImg = FileIconUtil.getSmallIcon(files[i]);
                            Icon icon = new ImageIcon(bImg);
                            FileNode childFileNode = new FileNode(
                                fileSystemView.getSystemDisplayName(files[i]),
                                icon, files[i], false, files[i].getPath(),
                                !files[i].isFile(), DataSource.System);
                            fileNodes.add(childFileNode);
                        } else {
                            BufferedImage bImg = FileIconUtil.getSmallIcon(files[i]);
                            Icon icon = new ImageIcon(bImg);
                            // 是目录
                            FileNode childFileNode = new FileNode(
                                fileSystemView.getSystemDisplayName(files[i]),
                                icon, files[i], false, files[i].getPath(),
                                !files[i].isFile(), DataSource.System);

                            fileNodes.add(childFileNode);
                        }
                    }
                } else {
                    // 获取当前节点下的所有文件
                    files = fileSystemView.getFiles(((FileNode) lastTreeNode.getUserObject()).getFile(), false);
                    // 获取文件系统的第一个根目录
                    File root0 = fileSystemView.getRoots()[0];
                    for (int i = 0; i < files.length; i++) {
                        // Only folders become tree children; plain files are skipped.
                        if (files[i].isFile()) {
                            // 是文件
                            continue;
                        }

                        // Entries whose path is exactly "ShellFolder" are dropped.
                        if (files[i].getPath().equals("ShellFolder")) {
                            continue;
                        }
                        // The display name is fetched once for both the rule below and the node.
                        // Under the first root, an entry is dropped when its path contains "::{"
                        // and its name contains 库, or when its name contains 网, whatever its path.
                        String fileDisplayName = fileSystemView.getSystemDisplayName(files[i]);
                        //不显示库和网络
                        if (fileNode.getFile().equals(root0)
                            && ((files[i].getPath().contains("::{") && fileDisplayName.contains("库"))
                                || fileDisplayName.contains("网"))) {
                            continue;
                        }
                        BufferedImage bImg = FileIconUtil.getSmallIcon(files[i]);
                        Icon icon = new ImageIcon(bImg);
                        FileNode childFileNode = new FileNode(
                            fileDisplayName, icon, files[i], false,
                            files[i].getPath(),
                            !files[i].isFile(), DataSource.System);

                        fileNodes.add(childFileNode);
                    }
                    // Phone entries are added only under the fixed shell path and only in check
                    // mode. If the lookup fails, the error is logged and devices stays null, so
                    // the local children are still shown. Phone nodes have no File and a generic
                    // icon, and are marked as Phone folders, so expanding them takes the Phone
                    // branch below.
                    if (flag && tree.isCheck()) {
                        Collection<PhoneFile> devices = null;
                        try {
                            devices = phoneFileSystemView.findDataByPath("");
                        } catch (Exception ex) {
                            OriLog.getLogger(OFileTreeManager.class).error("get phone data error!", ex);
                        }

                        if (devices != null) {
                            for (PhoneFile de : devices) {
                                String name = de.getName();
                                String path = de.getPath();
                                FileNode node = new FileNode(name, FileItemUtil.getFileSmallIcon(null), null, false, path, true, DataSource.Phone);
                                fileNodes.add(node);
                            }
                        }
                    }


                }
            } else if (fileNode.getSource().equals(DataSource.Phone)) {
                // Children are looked up by the node's path, and only folders are kept, with their
                // id and unique id copied. If the lookup throws, the node gets no children yet is
                // still marked initialised, so later expansions do not retry it.
                Collection<PhoneFile> phoneFiles = null;
                try {
                    phoneFiles = phoneFileSystemView.findDataByPath(fileNode.getPath());
                } catch (Exception ex) {
                    OriLog.getLogger(OFileTreeManager.class).error("get phone data error!", ex);
                }
                if (phoneFiles != null) {
                    for (PhoneFile file : phoneFiles) {
                        if (file.isFolder()) {
                            FileNode node = new FileNode();
                            node.setId(file.getId());
                            node.setUniqueId(file.getUniqueId());
                            node.setName(file.getName());
                            node.setIsDummyRoot(false);
                            node.setPath(file.getPath());
                            node.setIsFolder(file.isFolder());
                            node.setSource(DataSource.Phone);
                            node.setFile(null);
                            node.setIcon(FileItemUtil.getFileSmallIcon(null));
                            fileNodes.add(node);
                        }
                    }
                }
            }
            // 移除节点下所有子节点
            lastTreeNode.removeAllChildren();
            // Old children were removed first, so a reload of the fixed path does not duplicate
            // entries. Blank names are skipped, and the rest are kept only when tree.isfilter
            // accepts them.
            for (int i = 0; i < fileNodes.size(); i++) {
                // 若文件名为空则不展示
                if (fileNodes.get(i).getName() == null
                    || fileNodes.get(i).getName().trim().isEmpty()) {
                    continue;
                }

                // 是否为过滤文件
                if (tree.isfilter(fileNodes.get(i))) {
                    // 通过过滤则添加到子节点中
                    DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(fileNodes.get(i));
                    // 当前树的节点下添加子树的节点
                    lastTreeNode.add(childTreeNode);
                }
            }

            // 树的节点发生改变
            DefaultTreeModel treeModel1 = (DefaultTreeModel) tree.getModel();
            // Tells model listeners that the subtree under this node was replaced; without this
            // call the view keeps showing stale rows.
            treeModel1.nodeStructureChanged(lastTreeNode);
            // Marked only after a full rebuild; the flagged node ignores this mark on later
            // expansions.
            fileNode.setIsInit(true);
        }
    }

    /**
     * Collapsing leaves loaded children in place, so the next expansion reuses them.
     */
    @Override
    public void treeWillCollapse(TreeExpansionEvent event)
        throws ExpandVetoException {

    }

    /**
     * 鼠标移动事件触发事件
     */
    public void mouseMoved(MouseEvent e) {
        // Hover tracking repaints only row bounds, never the whole tree.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // 是否是节点
        if (path != null) {
            // 鼠标所在路径是否为空
            if (tree.getMouseInPath() != null) {
                Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
                tree.setMouseInPath(path);
                Rectangle newRect = tree.getPathBounds(path);
                // Old and new rows are repainted in one call so the old highlight clears as the
                // new one draws. For example, rows at y 20 and y 38, each 18 high, give a region
                // from y 20 with height 36. If the old path has no bounds, only the new row is
                // repainted.
                tree.repaint(oldRect == null ? newRect : newRect.union(oldRect));
            } else {
                tree.setMouseInPath(path);
                // 获取路径所在区域
                Rectangle bounds = tree.getPathBounds(tree.getMouseInPath());
                // 重绘树
                tree.repaint(bounds);
            }
        } else {
            // 鼠标所在路径是否为空
            if (tree.getMouseInPath() != null) {
                // 获取原路径所在区域
                Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
                // 清除鼠标所在路径
                tree.setMouseInPath(null);
                // 重绘
                tree.repaint(oldRect);
            }
        }
    }


}
