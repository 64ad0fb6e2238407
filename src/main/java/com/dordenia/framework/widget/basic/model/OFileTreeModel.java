/*
 * Builds a Swing tree model whose root gets one FileNode child for each root of the local file
 * system view, each child carrying its small system icon and display name.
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

/**
 * Filling for file tree module 
 */
public class OFileTreeModel extends DefaultTreeModel
{
	private DefaultMutableTreeNode deskTopNode;
	private FileSystemView fileSystemView;
	private PhoneFileSystemView phoneFileSystemView;
	
	public OFileTreeModel(TreeNode root,FileSystemView fileSystemView,PhoneFileSystemView phoneFileSystemView)
	{
		super(root);
		this.fileSystemView=fileSystemView;
		this.phoneFileSystemView=phoneFileSystemView;
	    
		File[] files=fileSystemView.getRoots();
		for (int i = 0; i < files.length; i++) {
			BufferedImage bImg = FileIconUtil.getSmallIcon(files[i]);
			Icon icon = new ImageIcon(bImg);
            FileNode childFileNode=new FileNode( fileSystemView.getSystemDisplayName(files[i]), icon, files[i],false,files[i].getPath(),files[i].isDirectory(), DataSource.System);
		    // deskTopNode is overwritten on each pass, so it ends up holding the node for the last
		    // root.
		    deskTopNode=new DefaultMutableTreeNode(childFileNode);
		    ((DefaultMutableTreeNode)root).add(deskTopNode);
		}
	}
	
	@Override
	public boolean isLeaf(Object node)
	{
		// Every node reports itself as not a leaf, so the tree shows expand handles before its
		// children are loaded.
		return false;
	}

	public DefaultMutableTreeNode getDeskTopNode() {
		return deskTopNode;
	}
	
}
