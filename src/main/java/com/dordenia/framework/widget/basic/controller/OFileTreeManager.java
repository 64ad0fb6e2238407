/*
 * Fills the file tree lazily as nodes expand and highlights the row under the mouse. On expansion,
 * a node's children are read from the local file system or the phone file view, depending on the
 * node's data source. They are then passed through the tree's filter and replace the old children.
 * A loaded node is marked initialised and is not read again, except the node whose file matches
 * the fixed special path, which reloads on every expansion and may also list phone devices. Mouse
 * movement tracks the hovered path and repaints only the rows it leaves and enters.
 */
package com.dordenia.framework.widget.basic.controller;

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
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class OFileTreeManager extends MouseAdapter implements TreeWillExpandListener {
    private OFileTree tree;

    private FileSystemView fileSystemView;

    private PhoneFileSystemView phoneFileSystemView;

    public OFileTreeManager(OFileTree tree, FileSystemView fileSystemView, PhoneFileSystemView phoneFileSystemView) {
        this.tree = tree;
        this.phoneFileSystemView = phoneFileSystemView;
        this.fileSystemView = fileSystemView;
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        DefaultMutableTreeNode lastTreeNode = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
        FileNode fileNode = (FileNode) lastTreeNode.getUserObject();

        boolean flag = false;

        // A system node for the fixed special path is rebuilt on every expansion, and it is the
        // only place phone devices are added.
        if (fileNode.getSource().equals(DataSource.System)
                && fileNode.getFile().equals(new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))) {
            flag = true;
        }

        if (flag || !fileNode.isIsInit()) {
            List<FileNode> fileNodes = new ArrayList<FileNode>();

            File[] files = null;

            if (fileNode.getSource().equals(DataSource.System)) {
                // The dummy root lists every file system root, files and folders alike.
                if (fileNode.isIsDummyRoot()) {
                    files = fileSystemView.getRoots();
                    for (int i = 0; i < files.length; i++) {
                        FileNode childFileNode = new FileNode(fileSystemView.getSystemDisplayName(files[i]),
                                fileSystemView.getSystemIcon(files[i]), files[i], false, files[i].getPath(),
                                !files[i].isFile(), DataSource.System);
                        fileNodes.add(childFileNode);
                    }
                } else {
                    // Passing false turns off file hiding, so hidden entries are listed; only
                    // non-file entries become child nodes.
                    files = fileSystemView.getFiles(((FileNode) lastTreeNode.getUserObject()).getFile(), false);
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].isFile()) {
                            // Under the first root, entries whose path contains "::{" and whose
                            // display name holds either of the two listed characters are left out.
                            if (fileNode.getFile().equals(fileSystemView.getRoots()[0]) && files[i].getPath().contains("::{") && (fileSystemView.getSystemDisplayName(files[i]).contains("库")||fileSystemView.getSystemDisplayName(files[i]).contains("网"))) {
                                continue;
                            }
                            FileNode childFileNode = new FileNode(fileSystemView.getSystemDisplayName(files[i]),
                                    fileSystemView.getSystemIcon(files[i]), files[i], false, files[i].getPath(),
                                    !files[i].isFile(), DataSource.System);
                            fileNodes.add(childFileNode);
                        }
                    }

                    // When this node is expanded and the tree's check flag is on, each device from
                    // the phone root (empty path) is added as a phone folder node with no File.
                    if (flag && tree.isCheck()) {

                        final Collection<PhoneFile> devices;
                        try {
                            devices = phoneFileSystemView.findDataByPath("");
                        } catch (Exception ex) {
                            OriLog.getLogger(OFileTreeManager.class).error("get phone data error!", ex);
                            // A failed phone read returns before the old children are removed, so
                            // the node keeps its children and its init state; the expansion is not
                            // vetoed.
                            return;
                        }

                        for (PhoneFile de : devices) {
                            String name = de.getName();
                            String path = de.getPath();
                            FileNode node = new FileNode(name, FileItemUtil.getFileSmallIcon(null), null, false, path, true,
                                    DataSource.Phone);
                            fileNodes.add(node);
                        }
                    }
                }
            } else if (fileNode.getSource().equals(DataSource.Phone)) {

                final Collection<PhoneFile> phoneFiles;
                try {
                    phoneFiles = phoneFileSystemView.findDataByPath(fileNode.getPath());
                } catch (Exception ex) {
                    OriLog.getLogger(OFileTreeManager.class).error("get phone data error!", ex);
                    return;
                }
                // A null result adds no children; only folders are kept, each copied into a phone
                // node without a File.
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

            // Children are replaced, not merged; a source that is neither system nor phone leaves
            // the node empty.
            lastTreeNode.removeAllChildren();

            for (int i = 0; i < fileNodes.size(); i++) {
                // Only nodes the tree's filter accepts are attached.
                if (tree.isfilter(fileNodes.get(i))) {
                    DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(fileNodes.get(i));
                    lastTreeNode.add(childTreeNode);
                }
            }

            DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
            // Telling the model that the structure below this node changed makes the tree redraw
            // its children; the node is marked as loaded only after that.
            treeModel.nodeStructureChanged(lastTreeNode);
            fileNode.setIsInit(true);
        }
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // JTree returns null when no row is under the point, which clears the hover.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());

        if (path != null) {
            if (tree.getMouseInPath() != null) {
                Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
                tree.setMouseInPath(path);
                // The old bounds are null when the previous row is no longer visible. Otherwise
                // both rows are repainted, so moving from a row at y 0–20 to one at y 20–40
                // repaints y 0 to 40.
                tree.repaint(oldRect == null ? tree.getPathBounds(path) : tree.getPathBounds(path).union(oldRect));
            } else {
                tree.setMouseInPath(path);
                Rectangle bounds = tree.getPathBounds(tree.getMouseInPath());
                tree.repaint(bounds);
            }

        } else {
            if (tree.getMouseInPath() != null) {
                Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
                tree.setMouseInPath(null);
                // When the mouse leaves all rows, only a still-visible old row needs repainting.
                if (oldRect != null) {
                    tree.repaint(oldRect);
                }
            }
        }
    }
}
