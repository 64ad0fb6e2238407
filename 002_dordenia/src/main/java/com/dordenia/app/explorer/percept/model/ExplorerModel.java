/*
 * Holds the explorer's navigation state: the current path, the node chain for each level, the view
 * and layout templates, the per-node lists of IsView items, the selection, and the listeners.
 * changePath calls setPath, which looks up nodes through OISEditorProcessor, picks templates by
 * level and dimension, and rebuilds or keeps the IsView lists. changePath then fills in a default
 * level-4 node and fires a "label" or "path" event. addIsView, updateIsView and deleteIsView edit
 * the cached lists in place without firing events. ExplorerUIModel gets its background switched on
 * every setPath.
 */
package com.dordenia.app.explorer.percept.model;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.percept.animation.Animation;
import com.dordenia.app.explorer.percept.event.ExplorerModelEvent;
import com.dordenia.app.explorer.percept.event.ExplorerModelListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ExplorerModel {

	private ExplorerUIModel uimodel = new ExplorerUIModel();
	// 当前的的时间周期
	private String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
	// 当前路径，进入Explorer时，默认为根目录
	private String path;
	// 当前节点的路径url，如果当前节点位于信息分类维，需要把坐标系中划分的url路径转换成数据库中的节点的url路径
	private String curPath;
	private Percnode curNode;
	// 节点的层次关系,key是层级
	private HashMap<Integer, Percnode> nodes;
	// 当前视图空间的定义模板代码实例
	private Istemplate istpl;
	// 当前视图空间的布局模板代码实例
	private Layouttemplate layouttpl;
	// 节点消息的映射关系Map,通过第四层节点的NODEID来找到该对象下的所有消息 Map<String,List<IsView>>
	private Map<String, List<IsView>> isViews = new HashMap<String, List<IsView>>();
	// 选中的节点list
	private List<IsView> selectedIsViews = new ArrayList<IsView>();
	// 当前模型下面的所有监听器
	private List<ExplorerModelListener> explorerModelListeners;
	// 动画列表
	private List<Animation> animains;
	// 线程列表
	private List<Thread> threads;
	// 当前节点是否支持编号
	private boolean canSerialno;
	// 当前节点是否支持版本
	private boolean canVersion;
	// 临时文件列表
	private List<File> tempFiles;
	// 临时文件路径
	private String tempPath;

	/**
	 * path starts as "root", but curPath and curNode stay null until the first setPath or
	 * changePath.
	 */
	public ExplorerModel() {
		nodes = new HashMap<Integer, Percnode>();
		animains = new ArrayList<Animation>();
		threads = new ArrayList<Thread>();
		tempFiles = new ArrayList<File>();
		canSerialno = false;
		canVersion = false;
		explorerModelListeners = new ArrayList<ExplorerModelListener>();
		path = "root";
	}

	/**
	 * setPath must run first because the level-3 branch below reads nodes.get(3), which setPath
	 * has just filled.
	 */
	public synchronized void changePath(String newpath) {
		int level = PercNodeHelper.getPathLevel(newpath);
		String oldPath = path;
		setPath(newpath);
		/* 关于第四层的变化 */
		// 信息分类和生命分类
		if (level == 3
				&& !PercNodeHelper.isSementicDimension(newpath)) {
			// Both dimension branches do the same thing: the first child of the level-3 node
			// becomes the level-4 entry, so a level-3 path gets a default leaf whenever children
			// exist.
			if (!nodes.get(3).getChildren().isEmpty()) {
				Percnode node = (Percnode) nodes.get(3).getChildren().get(0);
				nodes.put(4, node);
			}
			
		} else if (level == 3
				&& PercNodeHelper.isSementicDimension(newpath)) {
			if (!nodes.get(3).getChildren().isEmpty()) {
				Percnode node = (Percnode) nodes.get(3).getChildren().get(0);
				nodes.put(4, node);
			}
		}
		// Example: moving from a/b/c/x to a/b/c/y (both level 4, same parent) fires "label";
		// moving to a/b/d/y or to any other level fires "path".
		if (PercNodeHelper.getPathLevel(oldPath) == 4 && level == 4
				&& PercNodeHelper.getParentPath(oldPath).equals(PercNodeHelper.getParentPath(newpath))) {
			this.fireExplorerModelChanged(this, "label", oldPath, path);
		} else {
			this.fireExplorerModelChanged(this, "path", oldPath, path);
		}
	}

	/**
	 * For info-category paths at level 3 or deeper, curPath is the translated form and the current
	 * node is fetched by its id. The ancestors are still fetched from the untranslated path. The
	 * selection is cleared on every call, even when the path is unchanged.
	 */
	public synchronized void setPath(final String path) {
		String oldPath = this.path;
		this.path = path;
		String tag = "";
		int level = PercNodeHelper.getPathLevel(path);
		if (PercNodeHelper.isInfoCatDimension(path) && level >= 3) {
			this.curPath = OISEditorTool.translate(path);
		} else {
			this.curPath = path;
		}
		tag = path;
		Percnode node = OISEditorProcessor
				.getPercNode(tpid, PercNodeHelper.getNodeidByPath(this.curPath), false, false);
		this.curNode = node;
		nodes.put(level, node);
		// 查找所有的父节点
		if (level >= 2) {
			// Strips one segment per step, so at level 3 it fetches the parent into key 2 and the
			// grandparent into key 1.
			for (int i = level - 1; i >= 1; i--) {// 查找父节点
				tag = PercNodeHelper.getParentPath(tag);
				Percnode ancestor = OISEditorProcessor.getPercNode(tpid,
						PercNodeHelper.getNodeidByPath(tag), false, false);
				nodes.put(i, ancestor);
			}
		}
		// Templates are loaded only outside the semantic dimension. Level 3 loads templates but
		// keeps versioning and serial numbers off, and every other case clears all four fields.
		// getIstpl() must be non-null here, or getId() fails.
		if (level >= 4 && !PercNodeHelper.isSementicDimension(path)) {
			// 查找istemplate
			istpl = OISEditorProcessor.getInfoSnippetFormat(node.getId());
			layouttpl = LayoutTplManager.getInstance().getLayouttemplate(
					this.getIstpl().getId());
			canVersion = InfoSnippetHelper.isEnableVersion(istpl);
			canSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
		} else if (level == 3
				&& !PercNodeHelper.isSementicDimension(path)) {
			istpl = OISEditorProcessor.getInfoSnippetFormat(node.getId());
			layouttpl = LayoutTplManager.getInstance().getLayouttemplate(
					this.getIstpl().getId());
			canVersion = false;
			canSerialno = false;
		} else {
			istpl = null;
			layouttpl = null;
			canVersion = false;
			canSerialno = false;
		}
		// 更新isviews
		if (level >= 3) {
			if (level == 4) {
				if (PercNodeHelper.getPathLevel(oldPath) == 4) {
					String oldid = PercNodeHelper.getNodeidByPath(PercNodeHelper
							.getParentPath(oldPath));
					String newid = PercNodeHelper.getNodeidByPath(PercNodeHelper
							.getParentPath(path));
					if (!oldid.equals(newid)) {
						Percnode leveltwo = nodes.get(3);
						updateAllIsView(leveltwo);
					}else if(!oldPath.equals(path)){
						if(!isViews.keySet().contains(node.getId())){
							isViews.put(node.getId(), new ArrayList<IsView>());
						}
					}
				} else if (PercNodeHelper.getPathLevel(oldPath) == 3) {
					String oldid = PercNodeHelper.getNodeidByPath(oldPath);
					String newid = PercNodeHelper.getNodeidByPath(PercNodeHelper
							.getParentPath(path));
					if (!oldid.equals(newid)) {
						Percnode leveltwo = nodes.get(3);
						updateAllIsView(leveltwo);
					}
				} else if (PercNodeHelper.getPathLevel(oldPath) == 2) {
					Percnode leveltwo = nodes.get(3);
					updateAllIsView(leveltwo);
				} else if (PercNodeHelper.getPathLevel(oldPath) == 1) {
					Percnode leveltwo = nodes.get(3);
					updateAllIsView(leveltwo);
				}
			}
			// Re-entering the same level-3 path keeps the existing lists; any other level-3 path
			// rebuilds them for that node.
			if (level == 3
					&& !oldPath.equals(path)) {// 设置更新所有IsView
				updateAllIsView(node);
			}
		} else {
			isViews.clear();
		}
		selectedIsViews.clear();
		uimodel.changeBackground(path);
	}

	/**
	 * Rebuilds isViews for one level-3 node, choosing the query by the dimension of this.path
	 * rather than of the node passed in. Outside the semantic dimension, each child gets an empty
	 * list first and each matched view is put into a bucket by the node id from its infocat path.
	 * In the semantic dimension, all results go under the first child, and under nothing if there
	 * are no children.
	 */
	private void updateAllIsView(Percnode node) { // 更新第三层节点下的所有消息
		List<Percnode> children = node.getChildren();
		List<IsView> views = null;
		List<IsView> cviews = null;
		String nodeid = "";
		String selectsql = "";
		isViews.clear();
		if (!PercNodeHelper.isSementicDimension(path)) {
			nodeid = node.getId();
			selectsql = "fullpathlist like '%[" + nodeid
					+ "]%' and deleteflag=0 order by createdate asc";
			views = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
			Percnode child = null;
			Iterator it = children.iterator();
			while (it.hasNext()) {
				child = (Percnode) it.next();
				cviews = new ArrayList<IsView>();
				isViews.put(child.getId(), cviews);
			}
			IsView isview = null;
			String infocat = "";
			String key = "";
			Iterator<IsView> viewIt = views.iterator();
			while (viewIt.hasNext()) {
				isview = viewIt.next();
				infocat = isview.getViewfields().get("infocat").toString();
				key = PercNodeHelper.getNodeidByPath(infocat);
				// Views whose infocat does not resolve to a child of this node are dropped, so
				// only direct level-4 children receive items.
				if (isViews.containsKey(key) && isViews.get(key)!=null) { // 精确到第四层级节点
					isViews.get(key).add(isview);
				}
			}
		} else {// 如果是语义概念分类，则在语义概念下没有第四层级
			nodeid = node.getId();
			selectsql = "nodeidlist like '%[" + nodeid
					+ "]%' and deleteflag=0 order by createdate asc";
			views = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
			if (!children.isEmpty()) {
				isViews.put(children.get(0).getId(), views);
			}
		}
	}

	/**
	 * Re-fetches the current node and its ancestors for the same path without touching templates,
	 * IsView lists or listeners. Like setPath, it uses curPath for the node itself and path for
	 * the ancestors.
	 */
	public void updateNodes() {
		int level = PercNodeHelper.getPathLevel(path);
		Percnode node = OISEditorProcessor.getPercNode(tpid,
				PercNodeHelper.getNodeidByPath(curPath), false, false);
		this.curNode = node;
		nodes.put(level, node);
		String tag = path;
		// 查找所有的父节点
		if (level >= 2) {
			for (int i = level - 1; i >= 1; i--) {// 查找父节点
				tag = PercNodeHelper.getParentPath(tag);
				Percnode ancestor = OISEditorProcessor.getPercNode(tpid,
						PercNodeHelper.getNodeidByPath(tag), false, false);
				nodes.put(i, ancestor);
			}
		}
	}

	/* ---------------监听器管理开始--------------- */

	public List<ExplorerModelListener> getExplorerModelListeners() {
		return explorerModelListeners;
	}

	/**
	 * Recreates the list if it was cleared to null; duplicates are allowed, and such a listener is
	 * then notified once per registration.
	 */
	public void addExplorerModelListener(ExplorerModelListener listener) {
		if (explorerModelListeners == null) {
			explorerModelListeners = new ArrayList<ExplorerModelListener>();
		}
		explorerModelListeners.add(listener);
	}

	public void removeExplorerModelListener(ExplorerModelListener listener) {
		if (explorerModelListeners != null && !explorerModelListeners.isEmpty()) {
			explorerModelListeners.remove(listener);
		}
	}

	/**
	 * Listeners run synchronously on the calling thread, in registration order. From changePath
	 * and setSelectedIds this happens while the model's lock is still held.
	 */
	private void fireExplorerModelChanged(Object sourse, String fieldName,
			Object oldValue, Object curValue) {
		ExplorerModelEvent e = new ExplorerModelEvent(sourse, fieldName,
				oldValue, curValue);
		if (explorerModelListeners != null) {
			for (ExplorerModelListener listener : explorerModelListeners) {
				listener.explorerModelChange(e);
			}
		}
	}

	/* ---------------监听器管理结束--------------- */

	/* ---------------存取开始--------------- */

	public ExplorerUIModel getUimodel() {
		return uimodel;
	}

	public void setUimodel(ExplorerUIModel uimodel) {
		this.uimodel = uimodel;
	}

	public String getPath() {
		return path;
	}

	public HashMap<Integer, Percnode> getNodes() {
		return nodes;
	}

	public Istemplate getIstpl() {
		return istpl;
	}

	public Layouttemplate getLayouttpl() {
		return layouttpl;
	}

	public String getCurPath() {
		return curPath;
	}

	public List<Animation> getAnimains() {
		return animains;
	}

	public List<Thread> getThreads() {
		return threads;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}
	
	public boolean isCanSerialno() {
		return canSerialno;
	}

	public boolean isCanVersion() {
		return canVersion;
	}

	public int getCurView() {
		return uimodel.getCurView();
	}

	/**
	 * Fires "curView" only on a real change; the int values arrive as boxed Integers in the event.
	 */
	public void setCurView(int curView) {
		int oldView = uimodel.getCurView();
		if (oldView != curView) {
			uimodel.setCurView(curView);
			this.fireExplorerModelChanged(this, "curView", oldView, curView);
		}
	}

	public List<File> getTempFiles() {
		return tempFiles;
	}

	public void setTempFiles(List<File> tempFiles) {
		this.tempFiles = tempFiles;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public List<IsView> getSelectedIds() {
		return selectedIsViews;
	}

	/**
	 * Keeps the caller's list itself as the selection, and the event always reports null as the
	 * old value.
	 */
	public synchronized void setSelectedIds(List<IsView> selectedIds) {
		this.selectedIsViews = selectedIds;
		this.fireExplorerModelChanged(this, "selectedIsViews", null,
				selectedIds);
	}

	/* ---------------存取结束--------------- */

	public synchronized void addIsView(IsView is) {
		if (PercNodeHelper.getPathLevel(path) < 3)
			return;
		String nodeid = is.get("nodeid").toString();
		if (!getIsViews().keySet().contains(nodeid))
			return;
		Iterator it = getIsViews().keySet().iterator();
		String label = "";
		List<IsView> ises = null;
		while (it.hasNext()) {
			label = it.next().toString();
			if (label.equals(nodeid)) {
				ises = getIsViews().get(label);
				break;
			}
		}
		ises.add(is);
	}
	
	/**
	 * splitString is used as a regex, and the first character of each piece is dropped. Example:
	 * "[a][b]" split on "]" gives "[a" and "[b", so "a" and "b" are appended. Null, empty or
	 * "NULL" input leaves idList unchanged.
	 */
	public void transIdList(String idListString,List<String> idList,String splitString){
		if(idListString==null || idListString.isEmpty() || idListString.equals("NULL"))
			return;
		String[] idListArray = idListString.split(splitString);
		for(int i=0;i<idListArray.length;i++){
			String id = idListArray[i].substring(1);
			idList.add(id);
		}
	}

	/**
	 * Searches only the list under the item's own nodeid and matches by id. A found entry is
	 * removed and the new item is appended, so it moves to the end; if none is found, nothing
	 * changes.
	 */
	public synchronized void updateIsView(IsView is) {
		IsView oldIsv = null;
		String nodeid = is.get("nodeid").toString();
		Iterator it = getIsViews().keySet().iterator();
		String label = "";
		List<IsView> ises = null;
		l1: while (it.hasNext()) {
			label = it.next().toString();
			if (label.equals(nodeid)) {
				ises = getIsViews().get(label);
				Iterator isvIt = ises.iterator();
				while (isvIt.hasNext()) {
					IsView isv = (IsView) isvIt.next();
					if (isv.getId().equals(is.getId())) {
						oldIsv = isv;
						break l1;
					}
				}
			}
		}
		if (oldIsv != null) {
			ises.remove(oldIsv);
			ises.add(is);
		}
	}

	/**
	 * Removes the first entry with the given id from the list under nodeid only; unknown ids or
	 * node ids leave the map unchanged.
	 */
	public synchronized void deleteIsView(String nodeid, String id) {
		IsView deleteIsv = null;
		Iterator it = getIsViews().keySet().iterator();
		String label = "";
		List<IsView> ises = null;
		l1: while (it.hasNext()) {
			label = it.next().toString();
			if (label.equals(nodeid)) {
				ises = getIsViews().get(label);
				Iterator isvIt = ises.iterator();
				while (isvIt.hasNext()) {
					IsView isv = (IsView) isvIt.next();
					if (isv.getId().equals(id)) {
						deleteIsv = isv;
						break l1;
					}
				}
			}
		}
		if (deleteIsv != null) {
			ises.remove(deleteIsv);
		}
	}

	public Percnode getCurNode() {
		return curNode;
	}

	public void setCurNode(Percnode curNode) {
		this.curNode = curNode;
	}

	public Map<String, List<IsView>> getIsViews() {
		return isViews;
	}

}
