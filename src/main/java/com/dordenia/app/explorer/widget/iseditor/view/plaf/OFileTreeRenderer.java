/*
 * Tree cell renderer for two kinds of tree. An OFileTree has FileNode user objects and shows their
 * own name and icon. Any other tree is cast to OPipsTree and holds PerPath user objects, whose
 * icon is chosen by path level. The default renderer's label is reused and its text, icon and
 * background are replaced. A node under the mouse gets a SOFT_BLUE background, and a selected node
 * gets DEEP_BLUE, which wins because it is applied last.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsTree;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OFileTree;
import com.dordenia.framework.widget.basic.element.FileNode;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class OFileTreeRenderer extends DefaultTreeCellRenderer{
	public Component getTreeCellRendererComponent(JTree tree, Object value,
	        boolean sel, boolean expanded, boolean leaf, int row,
	        boolean hasFocus){
		OFileTree fileTree = null;
		OPipsTree pipsTree = null;
		if(tree instanceof OFileTree){
			fileTree = (OFileTree)tree;
		}else{
			// Any tree that is not an OFileTree is cast here, so other tree types raise
			// ClassCastException.
			pipsTree = (OPipsTree)tree;
		}
		JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		if(tree instanceof OFileTree){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			FileNode fileNode = (FileNode)node.getUserObject();
			label.setText(fileNode.getName());
			label.setIcon(fileNode.getIcon());
			
			// Opacity is reset on every call because the label is shared between nodes. Without
			// the reset, a previous node's highlight would stay visible.
			label.setOpaque(false);
			if(fileTree.getMouseInPath() != null && fileTree.getMouseInPath().getLastPathComponent().equals(value)){
				label.setOpaque(true);
				label.setBackground(UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE"));
			}
			if(sel){
				label.setOpaque(true);
				label.setBackground(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
			}
		}else{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			PerPath perPath = (PerPath)node.getUserObject();
			label.setText(perPath.getPathShowName());
			
			ImageIcon imageIcon = null;
			// Level 1 and level 4 have their own icons, and every other level, including 2 and 3,
			// uses the firstPercnode image.
			int pathLevel = PercNodeHelper.getPathLevel(perPath.getPath());
			if(pathLevel == 1){
				imageIcon = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/isEditor/pernode.png"));
			}else if(pathLevel == 4){
				imageIcon = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/isEditor/leaf.png"));
			}else{
				imageIcon = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/isEditor/firstPercnode.png"));
			}
			label.setIcon(imageIcon);
			label.setOpaque(false);
			if(pipsTree.getMouseInPath() != null && pipsTree.getMouseInPath().getLastPathComponent().equals(value)){
				label.setOpaque(true);
				label.setBackground(UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE"));
			}
			if(sel){
				label.setOpaque(true);
				label.setBackground(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
			}
		}
		return label;
	}

}
