/*
 * Fills a Swing file tree lazily as each node is about to expand, and keeps a hover path so the
 * rows under the mouse are redrawn. treeWillExpand reads the expanding node's FileNode user object
 * and builds child FileNodes from the desktop FileSystemView or from the PhoneFileSystemView,
 * depending on the node's DataSource. It then passes each candidate through tree.isfilter,
 * replaces the node's children and notifies the model. The isInit flag on each FileNode stops
 * later reloads, except for the node whose file equals the fixed shell path, which is rebuilt on
 * every expansion. mouseMoved stores the hovered path on the tree and repaints only the affected
 * row bounds.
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

/**
 * 树管理类。
 */
public class OFileTreeManager extends MouseAdapter implements TreeWillExpandListener {

	/**
	 * The tree whose model is changed here; its isCheck and isfilter decide which children appear,
	 * and it also stores the hover path.
	 */
	private OFileTree tree;
	private FileSystemView fileSystemView;
	/**
	 * Asked with an empty path for the device list, and with a node's path for that phone folder's
	 * contents.
	 */
	private PhoneFileSystemView phoneFileSystemView;

	/**
	 * 构造树管理器。
	 */
	public OFileTreeManager(OFileTree tree, FileSystemView fileSystemView, PhoneFileSystemView phoneFileSystemView) {
		this.tree = tree;
		this.phoneFileSystemView = phoneFileSystemView;
		this.fileSystemView = fileSystemView;
	}

	/**
	 * 即将展开节点事件。
	 */
	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		// Swing passes the path before expansion, so the last component is the node about to open;
		// its user object must be a FileNode or the cast fails.
		DefaultMutableTreeNode lastTreeNode = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
		FileNode fileNode = (FileNode) lastTreeNode.getUserObject();
		boolean flag = false;
		// 如果节点是系统文件节点并且文件是“我的电脑”
		if (fileNode.getSource().equals(DataSource.System)
				&& fileNode.getFile().equals(new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))) {
			// The flagged node skips the isInit check, so its children, including any phone
			// devices, are rebuilt on every expansion.
			flag = true;
		}
		// “我的电脑”节点每次展开都重新加载，其他节点只加载一次
		if (flag || !fileNode.isIsInit()) {
			File[] files = null;
			List<FileNode> fileNodes = new ArrayList<FileNode>();

			if (fileNode.getSource().equals(DataSource.System)) {
				if (fileNode.isIsDummyRoot()) {
					// 虚拟根节点：列出文件系统的根目录
					files = fileSystemView.getRoots();
					// Roots are added without any filtering, and each root counts as a folder
					// whenever it is not a plain file.
					for (int i = 0; i < files.length; i++) {
						FileNode childFileNode = new FileNode(
								fileSystemView.getSystemDisplayName(files[i]),
								fileSystemView.getSystemIcon(files[i]),
								files[i],
								false,
								files[i].getPath(),
								!files[i].isFile(),
								DataSource.System);
						fileNodes.add(childFileNode);
					}
				} else {
					// 显示系统的指定路径下的文件夹（只显示文件夹）。
					files = fileSystemView.getFiles(((FileNode) lastTreeNode.getUserObject()).getFile(), false);
					// The second argument of FileSystemView.getFiles is useFileHiding, so passing
					// false also lists hidden entries.
					for (int i = 0; i < files.length; i++) {
						// 去掉文件和 ShellFolder 文件夹
						if (files[i].isFile() || files[i].getPath().equals("ShellFolder")) {
							continue;
						}
						// 在第一个根目录下，去掉名称含“库”或“网”的虚拟文件夹
						if (fileNode.getFile().equals(fileSystemView.getRoots()[0])) {
							if (files[i].getPath().contains("::{")
									&& (fileSystemView.getSystemDisplayName(files[i]).contains("库")
									|| fileSystemView.getSystemDisplayName(files[i]).contains("网"))) {
								continue;
							}
						}
						FileNode childFileNode = new FileNode(
								fileSystemView.getSystemDisplayName(files[i]),
								fileSystemView.getSystemIcon(files[i]),
								files[i],
								false,
								files[i].getPath(),
								!files[i].isFile(),
								DataSource.System);
						fileNodes.add(childFileNode);
					}
					// Phone devices are added only under the flagged node and only when
					// tree.isCheck() is true.
					if (flag && tree.isCheck()) {
						// 当前节点是“我的电脑”时，添加手机设备节点
						Collection<PhoneFile> devices = null;
						try {
							devices = phoneFileSystemView.findDataByPath("");
						} catch (Exception ex) {
							// A failed device query is only logged, so the system children still
							// appear and no devices are added.
							OriLog.getLogger(OFileTreeManager.class).error("get phone data error!", ex);
						}
						if (devices != null) {
							for (PhoneFile de : devices) {
								String name = de.getName();
								String path = de.getPath();
								// Device nodes have no File; they are marked as folders with the
								// phone path so that expanding them takes the Phone branch.
								FileNode node = new FileNode(
										name,
										FileItemUtil.getFileSmallIcon(null),
										null,
										false,
										path,
										true,
										DataSource.Phone);
								fileNodes.add(node);
							}
						}
					}
				}
			} else if (fileNode.getSource().equals(DataSource.Phone)) {
				Collection<PhoneFile> phoneFiles = null;
				try {
					// 从手机获取指定路径下的文件夹数据
					phoneFiles = phoneFileSystemView.findDataByPath(fileNode.getPath());
				} catch (Exception ex) {
					OriLog.getLogger(OFileTreeManager.class)
							.error("get phone data error!", ex);
					// Returning here skips the child replacement below, so the node's existing
					// children stay as they are.
					return;
				}
				// After a failed phone query the node is left unloaded, so it is queried again on
				// a later expansion.
				if (phoneFiles != null) {
					for (PhoneFile file : phoneFiles) {
						// Only folders from the phone are kept, so plain phone files never appear
						// in the tree.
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
			//清除在当前树结点下方所有子节点
			lastTreeNode.removeAllChildren();
			// Candidates that tree.isfilter rejects are dropped, so a node can end up with no
			// children after expanding.
			for (int i = 0; i < fileNodes.size(); i++) {
				if (tree.isfilter(fileNodes.get(i))) {
					DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(fileNodes.get(i));
					lastTreeNode.add(childTreeNode);
				}
			}
			DefaultTreeModel treeModel1 = (DefaultTreeModel) tree.getModel();
			// Tells JTree the subtree under this node was replaced; without it the view would keep
			// showing the old rows.
			treeModel1.nodeStructureChanged(lastTreeNode);
			// Set only after a successful load; later expansions reuse the cached children unless
			// the node is the flagged one.
			fileNode.setIsInit(true);
		}
	}

	/**
	 * Collapse is never vetoed, and the loaded children stay in place for the next expansion.
	 */
	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Null when the pointer is not over any row.
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path != null) {
			if (tree.getMouseInPath() != null) {
				Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
				tree.setMouseInPath(path);
				Rectangle newRect = tree.getPathBounds(path);
				// Repaints the union of the old and new row bounds, so both rows are redrawn in
				// one call; if the old row has no bounds, only the new row is repainted.
				tree.repaint(oldRect == null ? newRect : newRect.union(oldRect));
			} else {
				tree.setMouseInPath(path);
				Rectangle bounds = tree.getPathBounds(tree.getMouseInPath());
				tree.repaint(bounds);
			}
		} else {
			// Leaving every row clears the hover and redraws the last hovered row once; if there
			// is no hover, nothing happens.
			if (tree.getMouseInPath() != null) {
				Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
				tree.setMouseInPath(null);
				tree.repaint(oldRect);
			}
		}
	}
}
