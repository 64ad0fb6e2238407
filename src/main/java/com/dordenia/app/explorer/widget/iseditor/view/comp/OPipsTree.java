/*
 * Shows PerPath entries as a Swing tree whose OPipsTreeModel hangs under a synthetic root node
 * labelled with the global "Global_Topic_Pips" string. Both constructors set the model first and
 * then run init, which installs the renderer, font and expand/collapse icons and registers one
 * OPipsTreeManager as both will-expand and mouse-motion listener. The PerPath constructor hides
 * the root and opens every node, while the no-argument one shows the root and expands nothing.
 * isFilter consults an ordered list of filters.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.controller.OPipsTreeManager;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilter;
import com.dordenia.app.explorer.widget.iseditor.model.OPipsTreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.ImExProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OFileTreeRenderer;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class OPipsTree extends JTree {

    /**
     * Stored and returned only through its accessors; nothing else in this class reads or writes
     * it.
     */
    private TreePath mouseInPath;
    private ImExProcessor processor;

    private List<OPipsTreeFilter> filters;

    private void init() {
        this.processor = ImExProcessor.getInstance();
        this.filters = new ArrayList<OPipsTreeFilter>();
        this.setCellRenderer(new OFileTreeRenderer());
        this.setFont(UIAdapterUtil.getInstance()
                .getGlobalFont("DESCRIPTION_FONT"));
        // One manager instance serves both listener roles and is handed this tree together with
        // the shared ImExProcessor.
        OPipsTreeManager manager = new OPipsTreeManager(this, processor);
        this.addTreeWillExpandListener(manager);
        this.addMouseMotionListener(manager);

        Icon collapsedIcon = new ImageIcon(UIAdapterUtil.getInstance()
                .getGlobalImage("/basic/tree/collapsed.png"));
        // The icons are set through the UI delegate, and the casts below require it to be a
        // BasicTreeUI or a subclass; any other delegate throws ClassCastException.
        Icon expandedIcon = new ImageIcon(UIAdapterUtil.getInstance()
                .getGlobalImage("/basic/tree/expanded.png"));
        ((BasicTreeUI) this.getUI()).setCollapsedIcon(collapsedIcon);
        ((BasicTreeUI) this.getUI()).setExpandedIcon(expandedIcon);

    }

    public OPipsTree(PerPath perPath) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new PerPath(
                "root", "root", UIAdapterUtil.getInstance().getGlobalString(
                        "Global_Topic_Pips")));
        OPipsTreeModel model = new OPipsTreeModel(root, perPath);
        this.setModel(model);
        this.init();
        this.setRootVisible(false);
        // Runs after init, so the manager is already registered and receives will-expand events
        // for these expansions; every node in the model at this moment ends up open.
        this.expandAll(new TreePath(this.getModel().getRoot()), true);
    }

    public OPipsTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new PerPath(
                "root", "root", UIAdapterUtil.getInstance().getGlobalString(
                        "Global_Topic_Pips")));
        OPipsTreeModel model = new OPipsTreeModel(root);
        this.setModel(model);
        this.init();
        this.setRootVisible(true);
    }

    public TreePath getMouseInPath() {
        return mouseInPath;
    }

    public void setMouseInPath(TreePath mouseInPath) {
        this.mouseInPath = mouseInPath;
    }

    /**
     * 展开或折叠树节点及其所有子节点
     */
    @SuppressWarnings("unchecked")
    public void expandAll(TreePath parent, boolean expand) {
        // Traverse children
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            // Depth-first, so each child's whole subtree is handled before this node and a
            // collapse closes the deepest nodes first; leaf paths reach expandPath too and stay
            // unchanged.
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(path, expand);
            }
        }

        // Expansion or collapse must be done bottom-up
        if (expand) {
            this.expandPath(parent);
        } else {
            this.collapsePath(parent);
        }
    }

    public List<OPipsTreeFilter> getFilters() {
        return filters;
    }

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it affect
     * isFilter, addFilter and removeFilter.
     */
    public void setFilters(List<OPipsTreeFilter> filters) {
        this.filters = filters;
    }

    public void addFilter(OPipsTreeFilter filter) {
        this.filters.add(filter);
    }

    public void removeFilter(OPipsTreeFilter filter) {
        this.filters.remove(filter);
    }

    /**
     * With no filters the answer is true; otherwise each filter's filterData runs in list order
     * and the first rejection returns false, so with [A accepts, B rejects, C] C is never called.
     */
    public boolean isFilter(PerPath perPath) {
        boolean flag = true;
        if (!this.filters.isEmpty()) {
            for (OPipsTreeFilter filter : this.filters) {
                flag = filter.filterData(perPath);
                if (!flag) {
                    return flag;
                }
            }
        }
        return flag;
    }

}
