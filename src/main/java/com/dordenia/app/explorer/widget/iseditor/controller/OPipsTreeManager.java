/*
 * Loads tree children lazily and tracks the row under the mouse. The first time a node whose
 * PerPath is not yet initialised expands, its children are fetched from the ImExProcessor. The
 * type prefix ("[1]" or "[2]") is read from the tree's root branch, and usage-cache paths one
 * level below the expanded path are collected. Children found in that list move to the front in
 * cache order, and the rest follow. Children deeper than level 4, or rejected by tree.isFilter,
 * are dropped, and the model is told the node's structure changed. mouseMoved repaints only the
 * old and new hover rows.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.ImExProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsTree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * 负责对Tree树结点的展开和折叠做动态的设置<br>
 * 1.展开树的中间结点时，动态获得其子结点<br>
 * 2.折叠树的结点时，没有效果<br>
 */
public class OPipsTreeManager extends MouseAdapter 
implements  TreeWillExpandListener {

	/**
	 * 父组件
	 */
	private OPipsTree tree;

	//IMPEX处理器
	private ImExProcessor processor;

	public OPipsTreeManager(OPipsTree tree, ImExProcessor processor) {

		this.tree = tree;
		this.processor = processor;

	}


	//TreeWillExpandListener Event 
	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
	}
	

	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException

	{
		// 获得打开的节点
		DefaultMutableTreeNode lastTreeNode=(DefaultMutableTreeNode)event.getPath().getLastPathComponent();

		//获取节点的用户对象
		PerPath fileNode = (PerPath)lastTreeNode.getUserObject();

		// Only uninitialised nodes load children; the flag set at the end stops repeated loading
		// on later expansions.
		if(!fileNode.isIsInit())
		{
			//获得指定节点的子节点，展开子目录时，需根据缓存中信息对其所有子节点进行重排序
			List<PerPath> sonPaths = processor.getChildren(fileNode);

			//第一层节点
			String  realrootPath = "";
			// Walks up to the ancestor whose PerPath path is "root" and takes the path of that
			// root's first child. When the expanded node has no parent, the path stays "".
			if(lastTreeNode.getParent()!=null)
			{
				DefaultMutableTreeNode parenTreeNode = (DefaultMutableTreeNode) lastTreeNode.getParent();
				//--追溯寻找父根节点例如[1]c/d/
				while(!((PerPath)parenTreeNode.getUserObject()).getPath().equals("root")){
					parenTreeNode = (DefaultMutableTreeNode) parenTreeNode.getParent();
				}
				//获取根节点下的第一个子节点
				DefaultMutableTreeNode realtypepath = (DefaultMutableTreeNode) parenTreeNode.getChildAt(0);
				//获取根节点[1]c/..
				realrootPath = ((PerPath)realtypepath.getUserObject()).getPath();
			} 
			String pathType = "";

			// For a path of more than one level, the type is its root part as given by
			// PercNodeHelper.getRootPath.
			if(PercNodeHelper.getPathLevel(realrootPath) > 1)
			{
				pathType = PercNodeHelper.getRootPath(realrootPath);
			}else 
				pathType = realrootPath;

			// Any type other than "[1]" or "[2]" leaves cache null, so no reordering happens.
			ArrayList<PathUsageRecord> cache = null;
			if(pathType.equals("[1]"))
			{
				cache = ExplorerCache.getLifecontentRecord();
			}
			else if(pathType.equals("[2]"))
			{
				cache = ExplorerCache.getInfoclassRecord();
			}

			int pathLevel = PercNodeHelper.getPathLevel(fileNode.getPath());

			List<String> cacheList = new ArrayList<String>();

			if(cache !=null && !cache.isEmpty())
			{			
				Iterator<PathUsageRecord> it = cache.iterator();

				while(it.hasNext())
				{
					PathUsageRecord record = it.next();

					// At levels 2 and 3, only records whose prefix at this level matches the node
					// contribute their next-level prefix. At level 1, every record contributes its
					// level-2 prefix. Levels of 4 or more contribute nothing.
					if(pathLevel > 1 && pathLevel < 4)
					{
						if(pathType.equals("[1]")){

							//获得当前路径层级的子级路径
							if(subPathByLevel(record.getPath(),pathLevel).equals(fileNode.getPath()))
							{
								String subPath = subPathByLevel(record.getPath(),pathLevel + 1);
								// Duplicates are skipped, so cacheList keeps first-seen order.
								if(!cacheList.contains(subPath))
									cacheList.add(subPath);	
							}

						}else if(pathType.equals("[2]"))
						{
							boolean flag = false;

							// For "[2]" at level 3, the node path goes through
							// OISEditorTool.translatePath before comparison; at level 2 it is
							// compared raw.
							if(pathLevel > 2)
							{
								String curPath = OISEditorTool.translatePath(fileNode.getPath());
								flag = subPathByLevel(record.getPath(),pathLevel).equals(curPath);
							}
							else
							{
								flag = subPathByLevel(record.getPath(),pathLevel).equals(fileNode.getPath());
							}

							if(flag)
							{
								String subPath = subPathByLevel(record.getPath(),pathLevel + 1);             //获得当前路径层级的子级路径	

								if(!cacheList.contains(subPath))
									cacheList.add(subPath);
							}
						}



					}else if(pathLevel == 1){
						String subPath = subPathByLevel(record.getPath(),pathLevel + 1);             //获得第二层级的子级路径

						if(!cacheList.contains(subPath))
							cacheList.add(subPath);
					}								
				}
			}

			// 若有缓存数据将缓存中出现的节点排在前面
			if(cacheList != null && !cacheList.isEmpty())
			{
				// Splits the children into those matched by the cache list and the rest.
				List<PerPath> sonPathsFirst = new ArrayList<PerPath>();
				List<PerPath> sonPathsSecond = new ArrayList<PerPath>();	

				for(Iterator<PerPath> it = sonPaths.iterator(); it.hasNext();)
				{
					PerPath perPath = it.next();
					if(pathType.equals("[1]"))
					{										
						if(cacheList.contains(perPath.getPath()))
							sonPathsFirst.add(perPath);							//存放出现在缓存中的路径节点
						else
							sonPathsSecond.add(perPath);						//存放未出现在缓存中的路径节点
					}
					else if(pathType.equals("[2]"))
					{
						String temp = OISEditorTool.translatePath(perPath.getPath());
						if(cacheList.contains(temp))	
							sonPathsFirst.add(perPath);						
						else
							sonPathsSecond.add(perPath);	

					}			
				}

				if(cacheList != null && !cacheList.isEmpty())
				{
					// Walking cacheList backwards and inserting each match at index 0 leaves the
					// matches in cache order ahead of the rest. With cache [p, q], q is inserted
					// first, then p, giving [p, q, ...rest].
					for(int i = cacheList.size() - 1; i >= 0; i--)
					{
						String path = cacheList.get(i);
						for(int j =0; j < sonPathsFirst.size(); j++)
						{
							PerPath perPath = sonPathsFirst.get(j);

							if(pathType.equals("[1]"))
							{
								if(perPath.getPath().equals(path))
									sonPathsSecond.add(0,perPath);					//将缓存节点调整至未出现缓存中的路径节点的前面						
							}else if(pathType.equals("[2]")){
								String temp = OISEditorTool.translatePath(perPath.getPath());
								if(temp.equals(path))
									sonPathsSecond.add(0,perPath);	
							}
						}
					}
				}

				sonPaths = sonPathsSecond;
			}


			for(int i=0;i<sonPaths.size();i++){

				// 限制，最大为[1]:c/tablename/fields的结构,过滤[1]a.b.c/tablename/fields/form的结点
				int level = PercNodeHelper.getPathLevel(sonPaths.get(i).getPath());

				// Children deeper than level 4 are skipped.
				if(level <= 4){

					//对同层结点做过滤
					if(tree.isFilter(sonPaths.get(i))){
						// Each new tree node wraps the same PerPath object returned by the
						// processor.
						DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(sonPaths.get(i));
						//					沿用原来的对象
						lastTreeNode.add(childTreeNode);
					}
				}
			}
			//			                 添和完子节点后通知树模型数构发生变化			
			DefaultTreeModel treeModel1  = (DefaultTreeModel)tree.getModel();
			//			                 更新节点
			treeModel1.nodeStructureChanged(lastTreeNode);
		}
		// Runs on every expansion, so a node counts as loaded after its first one.
		fileNode.setIsInit(true);

	}

	/**
	 * Cuts a path back to the given level. Paths without "-" go to PercNodeHelper.cutPathByLevel.
	 * Otherwise, when getPathLevel reports more than level, the path is cut before the level-th
	 * "-". For "a-b-c-d" at level 2, index starts at 1, the loop moves it to 3, and the result is
	 * "a-b".
	 */
	public String subPathByLevel(String path,int level){

		if(!path.contains("-"))
		{
			return PercNodeHelper.cutPathByLevel(path,level);
		}

		if(PercNodeHelper.getPathLevel(path) > level)
		{
			int index = path.indexOf("-");
			String temp = ""; 

			for(int i = 1; i < level; i++)
			{
				temp = path.substring(index + 1, path.length());
				index = index + 1 + temp.indexOf("-");
			}


			path = path.substring(0,index);
		}

		return path;
	}
	


	@Override
	public void mouseMoved(MouseEvent e){
		TreePath path  = tree.getPathForLocation(e.getX(), e.getY());
		if(path != null){	
			
			if(tree.getMouseInPath() != null){
				Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
			
				tree.setMouseInPath(path);
				Rectangle newRect = tree.getPathBounds(path);
				// Repaints the union of the old and new row bounds. oldRect can be null when the
				// previous path is no longer visible, and then only the new row is repainted.
				tree.repaint(oldRect == null ? newRect : newRect.union(oldRect));
				
			
			}else{
				tree.setMouseInPath(path);
				Rectangle bounds = tree.getPathBounds(tree.getMouseInPath());
				tree.repaint(bounds);
				
			}
			
		}else{
			if(tree.getMouseInPath() != null){
				
				Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
				// Leaving every row clears the hover path, and the old row is repainted only if it
				// still has bounds.
				tree.setMouseInPath(null);
				if(oldRect != null)
					tree.repaint(oldRect);
				
			}
		}
	}
}
