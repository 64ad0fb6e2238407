/*
 * Fills a file tree lazily and tracks which row the mouse is over. Before a node expands,
 * treeWillExpand builds its children from either the local file system view or the phone file
 * system view, depending on the node's data source, then swaps them into the node and tells the
 * tree model. A node is loaded once and marked initialized, except the fixed system node checked
 * at the top, which is rebuilt on every expansion and, when the tree's check flag is set, also
 * gets one child per phone device. mouseMoved keeps the tree's hover path current and repaints
 * only the rows whose look changes.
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

public class OFileTreeManager extends MouseAdapter implements
		TreeWillExpandListener {
	private OFileTree tree;
	private FileSystemView fileSystemView;
	private PhoneFileSystemView phoneFileSystemView;

	public OFileTreeManager(OFileTree tree, FileSystemView fileSystemView,
			PhoneFileSystemView phoneFileSystemView) {
		this.tree = tree;
		this.phoneFileSystemView = phoneFileSystemView;
		this.fileSystemView = fileSystemView;
	}

	@SuppressWarnings({ "unchecked" })
	public void treeWillExpand(TreeExpansionEvent event)
			throws ExpandVetoException {
		DefaultMutableTreeNode lastTreeNode = (DefaultMutableTreeNode) event
				.getPath().getLastPathComponent();
		FileNode fileNode = (FileNode) lastTreeNode.getUserObject();
		// "我的电脑"节点每次展开都重新加载
		boolean ismycomputer = false;
		if (fileNode.getSource().equals(DataSource.System)
				&& fileNode.getFile().equals(
						new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))) {
			ismycomputer = true;
		}
		// Already initialized nodes keep their cached children; only the first expansion, or any
		// expansion of the special node, rebuilds them.
		if (ismycomputer || !fileNode.isIsInit()) {
			List<FileNode> fileNodes = new ArrayList<FileNode>();
			File[] files = null;
			if (fileNode.getSource().equals(DataSource.System)) {
				if (fileNode.isIsDummyRoot()) {
					// The hidden root's children are the file system view's roots, with no isFile
					// check at this step.
					files = fileSystemView.getRoots();
					for (int i = 0; i < files.length; i++) {
						FileNode childFileNode = new FileNode(fileSystemView
								.getSystemDisplayName(files[i]), fileSystemView
								.getSystemIcon(files[i]), files[i], false,
								files[i].getPath(), !files[i].isFile(),
								DataSource.System);
						fileNodes.add(childFileNode);
					}
				} else {
					// The false argument asks for hidden files too; only non-file entries are kept
					// below.
					files = fileSystemView.getFiles(
							((FileNode) lastTreeNode.getUserObject()).getFile(),
							false);
					for (int i = 0; i < files.length; i++) {
						// 屏蔽根目录下的库和网络虚拟目录
						if ((!files[i].isFile())
								&& (!files[i].getPath().equals("ShellFolder"))
								&& (!fileNode.getFile().equals(
										fileSystemView.getRoots()[0])
										|| !files[i].getPath().contains("::{") || (!fileSystemView
										.getSystemDisplayName(files[i])
										.contains("库") && !fileSystemView
										.getSystemDisplayName(files[i])
										.contains("网")))) {
							FileNode childFileNode = new FileNode(fileSystemView
									.getSystemDisplayName(files[i]),
									fileSystemView.getSystemIcon(files[i]),
									files[i], false, files[i].getPath(),
									!files[i].isFile(), DataSource.System);
							fileNodes.add(childFileNode);
						}
					}
					// Device entries get no File, a folder flag of true and the phone path, so
					// their own expansions take the phone branch.
					if (ismycomputer && tree.isCheck()) {
						Collection<PhoneFile> devices = null;
						try {
							devices = phoneFileSystemView.findDataByPath("");
						} catch (Exception ex) {
							OriLog.getLogger(OFileTreeManager.class).error(
									"get phone data error!", ex);
							// Returning here skips the rebuild, so the old children stay, the
							// system entries gathered above are dropped, and the next expansion
							// tries again.
							return;
						}
						for (PhoneFile de : devices) {
							String name = de.getName();
							String path = de.getPath();
							FileNode node = new FileNode(name, FileItemUtil
									.getFileSmallIcon(null), null, false,
									path, true, DataSource.Phone);
							fileNodes.add(node);
						}
					}
				}
			} else {
				if (fileNode.getSource().equals(DataSource.Phone)) {
					Collection<PhoneFile> phoneFiles = null;
					try {
						phoneFiles = phoneFileSystemView
								.findDataByPath(fileNode.getPath());
					} catch (Exception ex) {
						OriLog.getLogger(OFileTreeManager.class).error(
								"get phone data error!", ex);
						// Same early return: children stay as they were and the node is not marked
						// initialized, so a later expansion retries.
						return;
					}
					if (phoneFiles != null) {
						for (PhoneFile file : phoneFiles) {
							// Only folders become tree nodes; phone files are not shown.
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
			}

			// Old children, including any from an earlier load, are replaced wholesale;
			// tree.isfilter decides which new ones are added.
			lastTreeNode.removeAllChildren();
			for (int i = 0; i < fileNodes.size(); i++) {
				if (tree.isfilter(fileNodes.get(i))) {
					DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(
							fileNodes.get(i));
					lastTreeNode.add(childTreeNode);
				}
			}
			DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
			// Children were added to the node directly rather than through the model, so this call
			// is what makes the tree redraw them.
			treeModel.nodeStructureChanged(lastTreeNode);
			// Set only after a full rebuild.
			fileNode.setIsInit(true);
		}
	}

	/**
	 * Collapse is never vetoed and loaded children are kept, so reopening a node needs no reload.
	 */
	@Override
	public void treeWillCollapse(TreeExpansionEvent event)
			throws ExpandVetoException {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());

		if (path != null) {
			if (tree.getMouseInPath() != null) {
				Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
				tree.setMouseInPath(path);
				// Repaints the union of old and new row bounds so the previous highlight is
				// cleared and the new one drawn in one call; if the old row has no bounds, only
				// the new bounds are used.
				tree.repaint(oldRect == null ? tree.getPathBounds(path) : tree.getPathBounds(path).union(oldRect));
			} else {
				tree.setMouseInPath(path);
				Rectangle bounds = tree.getPathBounds(tree.getMouseInPath());
				tree.repaint(bounds);
			}
		} else {
			// Leaving all rows clears the hover path and repaints the last row, if it still has
			// bounds.
			if (tree.getMouseInPath() != null) {
				Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
				tree.setMouseInPath(null);
				if (oldRect != null) {
					tree.repaint(oldRect);
				}
			}
		}

	}

}
