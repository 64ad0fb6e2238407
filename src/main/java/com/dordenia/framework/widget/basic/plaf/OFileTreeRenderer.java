/*
 * Tree cell renderer that shows each FileNode's name and icon and tints the row under the mouse
 * and the selected row with global colours.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OFileTree;
import com.dordenia.framework.widget.basic.element.FileNode;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 文件树(OFileTree)的节点外观：节点的名字与图标，鼠标所在行与选中行画底色
 */
public class OFileTreeRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The default renderer reuses one label for all rows, so the settings below must be
		// reapplied on every call.
		JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Each node must be a DefaultMutableTreeNode holding a FileNode; any other value throws
		// ClassCastException.
		FileNode fileNode = (FileNode) ((DefaultMutableTreeNode) value).getUserObject();
		label.setText(fileNode.getName());
		label.setIcon(fileNode.getIcon());
		// The label is reused for every row, so the background is reset each time.
		label.setOpaque(false);
		// Only works inside an OFileTree, which tracks the hovered path.
		OFileTree fileTree = (OFileTree) tree;
		// The hover tint applies when the node under the mouse is this row's node.
		if (fileTree.getMouseInPath() != null && fileTree.getMouseInPath().getLastPathComponent().equals(value)) {
			label.setOpaque(true);
			label.setBackground(UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE"));
		}
		// Runs after the hover check, so a selected row under the mouse shows the selected colour.
		if (sel) {
			label.setOpaque(true);
			label.setBackground(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		}
		return label;
	}
}
