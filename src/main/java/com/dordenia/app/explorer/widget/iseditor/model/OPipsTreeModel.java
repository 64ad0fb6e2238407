package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 *该model负责PIPS面板的树数据模型
 * 
 */
public class OPipsTreeModel extends DefaultTreeModel {
    
    private DefaultMutableTreeNode rootTreeNode;
    
    /**
     * Root must be a DefaultMutableTreeNode. The PerPath is wrapped in a new child of root, and
     * getDeskTopNode returns that child, not root.
     */
    public OPipsTreeModel(TreeNode root, PerPath rootPath) {
        super(root);
       
        rootTreeNode = new DefaultMutableTreeNode(rootPath);
        ((DefaultMutableTreeNode)root).add(rootTreeNode);
    }
    
    public OPipsTreeModel(TreeNode root) {
        super(root);
       
        // In this form, the given root itself is what getDeskTopNode returns.
        rootTreeNode = (DefaultMutableTreeNode)root;
        
        DefaultMutableTreeNode per1 = new DefaultMutableTreeNode("[1]");
        DefaultMutableTreeNode per2 = new DefaultMutableTreeNode("[2]");
        DefaultMutableTreeNode per3 = new DefaultMutableTreeNode("[3]");
        
        rootTreeNode.add(per1);
        rootTreeNode.add(per2);
        rootTreeNode.add(per3);
    }
    
    
    /**
     * Every node passed in must be a DefaultMutableTreeNode. For a node holding a PerPath, leaf status
     * depends only on path level 4, never on the child count; other nodes use the default rule.
     */
    @Override
    public boolean isLeaf(Object node) {
        
       DefaultMutableTreeNode tnode = (DefaultMutableTreeNode)node;
       
       if (!(tnode.getUserObject() instanceof PerPath)) {
          return super.isLeaf(node);
       }
       
       PerPath per = (PerPath)tnode.getUserObject();
       
       if (PercNodeHelper.getPathLevel(per.getPath()) == 4) {// 路径层级为4时视为叶子节点
          return true;
       }
       
       return false;
    }
    
    
    public DefaultMutableTreeNode getDeskTopNode() {
        return rootTreeNode;
    }

}
