/*
 * Walks a node tree whose positions are given as PerPath values. getParentPath finds the parent
 * without any lookup by cutting the last segment off the bracketed path and off the dash-joined
 * full name. getChildren loads the node for a path and wraps each of its children as a PerPath. A
 * single instance is created lazily and shared.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入导出处理逻辑类
 * 
 */
public class ImExProcessor {
	/**
	 * Created on the first getInstance call; the method is synchronized, so concurrent first calls
	 * still yield one instance.
	 */
	private static ImExProcessor processor;

	public static synchronized ImExProcessor getInstance() {
		if (processor == null)
			processor = new ImExProcessor();
		return processor;
	}

	/**
	 * 获得指定节点路径的父节点路径
	 * 
	 * @param curPath
	 *            指定的节点
	 * @return 父节点路径
	 */
	public PerPath getParentPath(PerPath curPath) {
		// 节点全路径
		String path = curPath.getPath();
		// 节点中文全路径
		String fullname = curPath.getFullName();

		// 父节点全路径
		String parentPath = path.substring(0, path.lastIndexOf("["));
		// 父节点中文全路径
		String parentfullname = fullname.substring(0, fullname.lastIndexOf("-"));

		// The path must contain "[" and the full name must contain "-", or substring receives -1
		// and throws. For example, path "a[1][2]" with full name "X-Y-Z" gives parent path "a[1]",
		// full name "X-Y" and display name "Y".
		return new PerPath(parentPath, parentfullname, parentfullname.substring(parentfullname.lastIndexOf("-") + 1));
	}

	/**
	 * 获得子节点信息
	 * 
	 * @param perPath
	 *            节点信息
	 * @return 子节点信息
	 */
	public List<PerPath> getChildren(PerPath perPath) {
		List<PerPath> list = new ArrayList<PerPath>();
		String path = perPath.getPath();
		// The node id is parsed from the path, and the same parent path is then used to build each
		// child's path.
		Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(path), false, false);
		List<Percnode> children = node.getChildren();
		List<PerPath> nret = new ArrayList<PerPath>();
		String childpath = "";
		String fullname = "";
		Percnode child = null;
		for (int i = 0; i < children.size(); i++) {
			child = children.get(i);
			childpath = PercNodeHelper.getChildPath(child, path);
			// Which name becomes the child's full name depends on the parent path's dimension: the
			// inhertitle name for life, the infocat name for info-cat.
			if (PercNodeHelper.isLifeDimension(path))
				fullname = child.getInhertitleName();
			else if (PercNodeHelper.isInfoCatDimension(path))
				fullname = child.getInfocatName();
			PerPath rnode = new PerPath(childpath, fullname, child.getDispName());
			nret.add(rnode);
		}
		// Children are returned in the order the node lists them.
		return nret;
	}
}
