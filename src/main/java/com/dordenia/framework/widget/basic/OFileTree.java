/*
 * Shows local and phone files in a JTree whose hidden placeholder root holds the top-level nodes.
 * OFileTreeModel builds nodes from the local FileSystemView and a PhoneFileSystemView, and one
 * OFileTreeManager, given the same two views, handles will-expand and mouse-motion events. Callers
 * register OLocalFileTreeFilter objects that isfilter combines, and mouseInPath is a stored slot
 * that other code reads and writes.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.OFileTreeManager;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.framework.widget.basic.model.OFileTreeModel;
import com.dordenia.framework.widget.basic.plaf.OFileTreeRenderer;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class OFileTree extends JTree {

	private PhoneFileSystemView phoneFileSystemView;
	/**
	 * 本地路径 FileSystemView
	 */
	private FileSystemView fileSystemView = FileSystemView.getFileSystemView();
	/**
	 * 树,在这个点，当前存在鼠标将指针
	 */
	private TreePath mouseInPath;
	/**
	 * 本地文件树过滤器
	 */
	private List<OLocalFileTreeFilter> filters;

	public OFileTree() {
		super();
		phoneFileSystemView = new PhoneFileSystemView();
		filters = new ArrayList<>();
		// The root is a system-sourced placeholder; setRootVisible(false) below hides it so its
		// children appear as top-level entries.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new FileNode(
				"root", null, null, true,  null,true,DataSource.System));
		//创建树模型共后续使用
		OFileTreeModel model = new OFileTreeModel(root, fileSystemView, phoneFileSystemView);
		//设置树模型
		this.setModel(model);
		//创建渲染offileTree
		this.setCellRenderer(new OFileTreeRenderer());
		this.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		this.setRootVisible(false);
		OFileTreeManager  manager = new OFileTreeManager(this, fileSystemView, phoneFileSystemView);
		// As a will-expand listener, the manager runs inside setExpandedState each time a path
		// expands.
		this.addTreeWillExpandListener(manager);
		this.addMouseMotionListener(manager);
		// The casts below require the installed tree UI to extend BasicTreeUI.
		Icon collapsedIcon = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/tree/collapsed" + ".png"));
		Icon expandedIcon = new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("basic/tree/expanded" + ".png"));
		((BasicTreeUI) this.getUI()).setCollapsedIcon(collapsedIcon);
		((BasicTreeUI) this.getUI()).setExpandedIcon(expandedIcon);
	}

	public TreePath getMouseInPath() {
		return mouseInPath;
	}

	public void setMouseInPath(TreePath mouseInPath) {
		this.mouseInPath = mouseInPath;
	}

	/**
	 * 展开或折叠目录
	 * 
	 * @param parent
	 * @param expand
	 */
	public void expandAll(TreePath parent, boolean expand) {
		// Recurses depth-first over the children the node currently has, handling every descendant
		// before the node itself, so collapsing closes the deepest paths first.
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			Enumeration e = node.children();
			while (e.hasMoreElements()) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path, expand);
			}
		}

		if (expand) {
			expandPath(parent);
		} else {
			collapsePath(parent);
		}
	}

	@Override
	public void expandPath(TreePath path) {
		TreeModel model = getModel();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		try {
			// Leaf nodes are never expanded; any Throwable from the model or from will-expand
			// listeners running inside setExpandedState is logged rather than passed to the
			// caller.
			if (path != null && model != null && !(model.isLeaf(path.getLastPathComponent()))) {
					setExpandedState(path, true);
			}
		} catch (Throwable ex) {
			OriLog.getLogger(OFileTree.class).error("phone data fetch failure！", ex);
		}
	}

	public boolean isCheck() {
		// Delegates to the static PhoneFileSystemView.checkPortableDevice and uses no instance
		// state.
		return PhoneFileSystemView.checkPortableDevice();
	}
	/**
	 * 添加FileTree 过滤器
	 *
	 * @param filter 本地过滤器
	 */
	public void addLocalFileTreeFilter(OLocalFileTreeFilter filter) {
		filters.add(filter);
	}

	/**
	 * 移除FileTree 过滤器
	 *
	 * @param filter 本地过滤器
	 */
	public void removeLocalFileTreeFilter(OLocalFileTreeFilter filter) {
		// Removes one occurrence; a filter not in the list is ignored.
		if(filters.contains(filter)) filters.remove(filter);
	}

	/**
	 * 过滤在FileNode数据在本地FileTree
	 *
	 * @param node FileTree树节点
	 * @return 返回是否过滤
	 */
	public boolean isfilter(FileNode node) {
		// Combines filters with a logical AND and stops at the first false: with filter A
		// returning true and B false, the result is false and later filters are not called; with
		// no filters it returns true.
		boolean flag = true;
		if (!filters.isEmpty()) {
			for (OLocalFileTreeFilter filter :
					filters) {
				flag = filter.filterData(node);
				if (!flag) return flag;
			}
		}
		return flag;
	}

	public List<OLocalFileTreeFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<OLocalFileTreeFilter> filters) {
		// Replaces the list by reference; after setting null, add, remove and isfilter throw
		// NullPointerException.
		this.filters = filters;
	}
}
