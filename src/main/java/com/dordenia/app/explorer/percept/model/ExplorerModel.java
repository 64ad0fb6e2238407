/*
 * Keeps an explorer's navigation state: the current path, the node at each level of that path, the
 * snippet and layout templates and version/serial flags for the current node, and a per-node cache
 * of IsView lists in which group views carry their member views. setPath resolves nodes through
 * OISEditorProcessor, refills the level map by walking parent paths, and rebuilds the IsView cache
 * through updateAllIsView whenever the level-3 ancestor changes. changePath wraps setPath and
 * notifies registered listeners with an ExplorerModelEvent naming the changed field. The add,
 * update and delete methods for IsViews return a clone of the affected entry, or null when nothing
 * changed, and getIsViews hands out clones so callers cannot alter the cache.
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
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExplorerModel {
	private ExplorerUIModel uimodel = new ExplorerUIModel();
	private String path;
	/**
	 * Keyed by path level, with 1 as the top; each value is the node on the current path at that
	 * level. Entries deeper than the current level are never removed, and changePath may put a
	 * default child at key 4.
	 */
	private HashMap<Integer, Percnode> nodes;
	private Istemplate istpl;
	private Layouttemplate layouttpl;
	private String curPath;
	private boolean canSerialno;
	private boolean canVersion;
	private Percnode curNode;
	/**
	 * Taken once at construction from the current time period; every getPercNode lookup in this
	 * class passes it.
	 */
	private String tpid  = DordeniaSystem.getInstance().getCurTimeperiodId();

	private String tempPath;
	private List<File> tempFiles;
	private List<IsView> selectedIsViews = new ArrayList<IsView>();
	/**
	 * Node id to the top-level views filed under that node; a group view holds its members in
	 * getIsViews() rather than in this list.
	 */
	private Map<String, List<IsView>> isViews = new HashMap<String, List<IsView>>();
	private List<Animation> animains;
	private List<Thread> threads;
	
	
	public ExplorerModel() {
		
		nodes = new HashMap<Integer, Percnode>();
		animains = new ArrayList<Animation>();
		threads = new ArrayList<Thread>();
		tempFiles = new ArrayList<File>();
		
		canSerialno = false;
		canVersion = false;
		explorerModelListeners = new ArrayList<ExplorerModelListener>();
		
		// The starting path; the first setPath compares against this value's level.
		path ="root";
	}
	/**
	 * setPath returns without changing anything when the node is not found, yet an event still
	 * fires below, then with equal old and new values.
	 */
	public synchronized void changePath(String newpath){
		int level = PercNodeHelper.getPathLevel(newpath);
		String oldPath = this.path;
		setPath(newpath);
		// Both level-3 branches store the level-3 node's first child under key 4, so level-4
		// consumers have a default child.
		if(level == 3 && !PercNodeHelper.isSementicDimension(newpath)){
			
			if(nodes.get(3) != null && !nodes.get(3).getChildren().isEmpty()) {
				Percnode dimension = nodes.get(3).getChildren().get(0);
				nodes.put(4, dimension);
			}
			
			
		}else if(level == 3 && PercNodeHelper.isSementicDimension(newpath)){
			if(nodes.get(3) != null && !nodes.get(3).getChildren().isEmpty()) {
				Percnode semantic = nodes.get(3).getChildren().get(0);
				nodes.put(4, semantic);
			}
		}
		// Moving between siblings at level 4 (same parent path) is announced as "label", any other
		// move as "path".
		if(PercNodeHelper.getPathLevel(oldPath)==4 && level == 4 && PercNodeHelper.getParentPath(oldPath).equals(PercNodeHelper.getParentPath(newpath))){
			fireExplorerModelChanged(this, "label", oldPath, this.path);
		}else{
			fireExplorerModelChanged(this, "path", oldPath, this.path);	
		}

	}
	public synchronized void setPath(String path){
		int level = PercNodeHelper.getPathLevel(path);
		
		// The node is resolved first; if it does not exist the whole call is a no-op.
		Percnode node = OISEditorProcessor.getPercNode(this.tpid, PercNodeHelper.getNodeidByPath(path),false,false);
		if(node == null) {
			return;
		}
		String oldPath = this.path;
		this.path = path;
		// For info-category paths at level 3 or deeper, curPath comes from the node's full path
		// list via getLifePath; updateNodes later looks the current node up by curPath.
		if(PercNodeHelper.isInfoCatDimension(path)&&level >=3){
			curPath = PercNodeHelper.getLifePath(node.getFullPathList());
		}else {
			curPath = path;
		}
		
		
		String tag = this.path;
		
		curNode = node;
		nodes.put(level, node);
		// Walks up one parent per step, e.g. level 4 fills keys 3, 2 and 1, so nodes.get(3) below
		// is always the new path's level-3 ancestor.
		if(level >= 2){
			for(int i=level-1;i>=1;i--){
				tag = PercNodeHelper.getParentPath(tag);
				Percnode node1 = OISEditorProcessor.getPercNode(this.tpid, PercNodeHelper.getNodeidByPath(tag),false,false);
				nodes.put(i, node1);
			}
		}
		// Only non-semantic leaves at level 4 or deeper take their version and serial flags from
		// the template.
		if(level >= 4 && !PercNodeHelper.isSementicDimension(path)){

			istpl =OISEditorProcessor.getInfoSnippetFormat(node.getId());
			layouttpl = LayoutTplManager.getInstance().getLayouttemplate(getIstpl().getId());

			canVersion= InfoSnippetHelper.isEnableVersion(istpl);
			canSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
			

		}else if(level == 3 && !PercNodeHelper.isSementicDimension(path)){
			istpl =OISEditorProcessor.getInfoSnippetFormat(node.getId());
			layouttpl = LayoutTplManager.getInstance().getLayouttemplate(getIstpl().getId());

				canVersion= false;
				canSerialno = false;
			
		}else{
			this.istpl = null;
			this.layouttpl = null;

			this.canVersion = false;
			this.canSerialno = false;
		}
		// At level 4 the cache is rebuilt from the level-3 ancestor whenever the previous path was
		// not under that same ancestor.
		if(level >= 3) {
			if(level ==4){
				if (PercNodeHelper.getPathLevel(oldPath) == 4) {

					String oldid = PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(oldPath));
					String newid = PercNodeHelper.getNodeidByPath(PercNodeHelper
							.getParentPath(path));
					if (!oldid.equals(newid)) {

						Percnode leveltwo = nodes.get(3);

						updateAllIsView(leveltwo);

					} else if (!oldPath.equals(path) && !isViews.keySet().contains(node.getId())) {
						isViews.put(node.getId(), new ArrayList<IsView>());
					}

				} else if (PercNodeHelper.getPathLevel(oldPath) == 3) {

					// Coming from level 3, the old path is itself the old ancestor, so its own id
					// is compared with the new parent's id.
					String oldid = PercNodeHelper.getNodeidByPath(oldPath);
					String newid = PercNodeHelper.getNodeidByPath(PercNodeHelper
							.getParentPath(path));

					if (!oldid.equals(newid)) {

						Percnode leveltwo = nodes.get(3);

						updateAllIsView(leveltwo);

					}
				}else if(PercNodeHelper.getPathLevel(oldPath)==2)
				{
					Percnode leveltwo = nodes.get(3);

					updateAllIsView(leveltwo);
				}
				else if(PercNodeHelper.getPathLevel(oldPath)==1)
				{
					Percnode leveltwo = nodes.get(3);

					updateAllIsView(leveltwo);
				}
			}
			// At level 3 the cache is rebuilt for any actual change of path.
			if (level == 3 && !oldPath.equals(path)){
				updateAllIsView(node);
			}
		}else {
			// Above level 3 there is nothing to list, so the cache is emptied.
			isViews.clear();
		}

		// Selection is reset on every successful path change, including in place on a list a
		// caller passed to setSelectedIds.
		selectedIsViews.clear();
		uimodel.changeBackground(path);
	}
	/**
	 * Refills isViews with the views of the given node's children; which branch runs depends on
	 * whether the model's current path, not the node, is a semantic dimension.
	 */
	private void updateAllIsView(Percnode node){


		List<Percnode> children = node.getChildren();
		if (!PercNodeHelper.isSementicDimension(path)) {
			List<IsView> views = null;

			isViews.clear();
			// Fetches every undeleted view whose full path contains this node's id, oldest first.
			String condition = "fullpathlist like '%["+node.getId()+"]%' and deleteflag=0 order by createdate asc";
			views =OISEditorProcessor.lookISLists(condition, "", 0, 0);
			Percnode child = null;
			for (Iterator<Percnode> it = children.iterator(); it.hasNext();) {
				child = it.next();
				isViews.put(child.getId(), new ArrayList<IsView>());
			}
		
		
			for (Iterator<IsView> it1 = views.iterator(); it1.hasNext();) {
				IsView isView = it1.next();
				String groupId = getGroupId(isView);
				if(groupId==null||groupId.isEmpty()){
					String nodeid = (String) isView.get("nodeid");
					if (isViews.get(nodeid) != null) {
						isViews.get(nodeid).add(isView);
						// Placed views are removed, so after this loop views holds only grouped
						// views whose group view exists.
						it1.remove();
					}
				}else{	
					List<IsView> groupIsViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(groupId));
					if (groupIsViews != null && !groupIsViews.isEmpty()) {
						// left in views; attached to its group view below
					}else{
						
						String nodeid = (String) isView.get("nodeid");
						if (isViews.get(nodeid) != null) {
							isViews.get(nodeid).add(isView);
							it1.remove();
						}
					}
				}
			}
			// Second pass, e.g. group view G in child c takes each remaining view whose group id
			// equals G's id as a member, then G is appended to c's list after its ungrouped views.
			// Grouped views whose group view is in no child stay unplaced.
			for (Percnode percnode : node.getChildren()) {
				String nodeid = percnode.getId();
				List<IsView> groupIsViewsInNode = OISEditorProcessor.getGroupIsViewsInNode(nodeid);
				for (IsView groupView : groupIsViewsInNode) {
					List<IsView> subList = groupView.getIsViews();
					for (Iterator<IsView> it2 = views.iterator(); it2.hasNext();) {
						IsView isView = it2.next();
						String groupId = getGroupId(isView);
						if(groupId!=null&&groupId.equals(groupView.getId())){
							subList.add(isView);
							it2.remove();
						}
					}
					isViews.get(nodeid).add(groupView);
				}
			}
		
		}else {
			
			List<IsView> views = null;
			isViews.clear();
			// The semantic branch matches on the node id list instead of the full path.
			String condition = "nodeidlist like '%["+node.getId()+"]%' and deleteflag=0 order by createdate asc";
			views =OISEditorProcessor.lookISLists(condition, "", 0, 0);
			
			Percnode child = null;
			for (Iterator<Percnode> it = children.iterator(); it.hasNext();) {
				child = it.next();
				List<IsView> list = new ArrayList<IsView>();
				isViews.put(child.getId(), list);
			}
			// Caches each group's member list by group id so the group view is fetched and filed
			// once; later members of the same group join that list, whichever leaf they map to.
			Map<String, List<IsView>> mapGroupView  = new HashMap<String, List<IsView>>();
			for (Iterator<IsView> it1 = views.iterator(); it1.hasNext();) {
				IsView isView = it1.next();
				String fullpathlist = isView.get("fullpathlist").toString();
				String infoCatNode = getInfoCatNode(fullpathlist);
				// Views with no "[2]" segment in fullpathlist are skipped.
				if(infoCatNode==null)
					continue;
				String semanticLeafNodeid = PercNodeHelper.getSemanticLeafNodeid(node.getId(), infoCatNode);
				List<IsView> nodeViews = isViews.get(semanticLeafNodeid);
				if(nodeViews==null){
					nodeViews = new ArrayList<IsView>();
					// A leaf that is not a direct child still gets its own list.
					isViews.put(semanticLeafNodeid, nodeViews);
				}
				String groupId = getGroupId(isView);
				if(groupId==null || groupId.isEmpty()){
					nodeViews.add(isView);
				}else{
					List<IsView> groupIsViews = mapGroupView.get(groupId);
					if(groupIsViews==null){
						List<IsView> views2 = OISEditorProcessor.getGroupIsViews(Arrays.asList(groupId));
						if(views2==null||views2.isEmpty()){
							nodeViews.add(isView);
							continue;
						}
						IsView groupView = views2.get(0);
						groupIsViews = groupView.getIsViews();
						mapGroupView.put(groupId, groupIsViews);
						nodeViews.add(groupView);
					}
					groupIsViews.add(isView);
				}
			}	
			
		}
	
		
	}
	/**
	 * Takes the first id after the "[2]" marker, e.g. "{[2][a][b]}{[3][c]}" gives segment
	 * "[2][a][b]", split on "]" gives "[2", "[a", "[b", and the result is "a".
	 */
	public String getInfoCatNode(String fullpathlist){
		String infocatPath = getInfoCatPath(fullpathlist, "}");
		if(infocatPath==null)
			return null;
		String[] split = infocatPath.split("]");
		if(split.length<2){
			return null;
		}
		return split[1].substring(1);
	}
	/**
	 * Each piece drops its first character before testing; returns null for null, empty or "NULL"
	 * input and when no piece starts with "[2]".
	 */
	public String getInfoCatPath(String idListString,String splitString) {
		if (idListString == null || idListString.isEmpty() || idListString.equals("NULL")) {
			return null;
		}
		String infocatPath = null;
		String[] idListArray = idListString.split(splitString);
		for(int i=0;i<idListArray.length;i++){
			String id = idListArray[i].substring(1);
			if(id.startsWith("[2]")){
				infocatPath = id;
				break;
			}
		}
		return infocatPath;
	}
	/**
	 * A serial group id wins; the version group id is used only when the serial one is null or
	 * empty.
	 */
	private String getGroupId(IsView isView){
		String groupId = null;
		
			groupId = (String) isView.get("serialgroupid");
		
		if(groupId==null||groupId.isEmpty())
			groupId = (String) isView.get("versiongroupid");
		return groupId;
	}
	/**
	 * Unlike setPath, the current node is looked up by curPath while the parent walk starts from
	 * path, and the templates, flags and cache are left as they are.
	 */
	public void updateNodes(){
		int level = PercNodeHelper.getPathLevel(this.path);
		Percnode node = OISEditorProcessor.getPercNode(this.tpid, PercNodeHelper.getNodeidByPath(this.curPath),false,false);
		curNode = node;
		nodes.put(level, node);
		String tag = this.path;
		if(level >= 2){
			for(int i=level-1;i>=1;i--){
				tag = PercNodeHelper.getParentPath(tag);
				Percnode node1 = OISEditorProcessor.getPercNode(this.tpid, PercNodeHelper.getNodeidByPath(tag),false,false);
				nodes.put(i, node1);
			}
		}
	}
	/**
	 * Created in the constructor; addExplorerModelListener also creates it lazily.
	 */
	private List<ExplorerModelListener> explorerModelListeners;
	
	public List<ExplorerModelListener> getExplorerModelListeners() {
		return explorerModelListeners;
	}
	public void addExplorerModelListener(ExplorerModelListener listener) {
		if(explorerModelListeners==null)
			explorerModelListeners = new ArrayList<ExplorerModelListener>();
	    explorerModelListeners.add(listener);
	  }
	  public void removeExplorerModelListener(ExplorerModelListener listener) {
		  if(explorerModelListeners!=null&&!explorerModelListeners.isEmpty())
			  explorerModelListeners.remove(listener);
	  }
	  /**
	   * Listeners run synchronously in registration order on the caller's thread; an exception
	   * from one stops the rest.
	   */
	  private void fireExplorerModelChanged(Object sourse,String fieldName,Object oldValue,Object curValue) {
		  ExplorerModelEvent e = new ExplorerModelEvent(sourse, fieldName, oldValue, curValue);
		  if(explorerModelListeners!=null)
			  for (ExplorerModelListener listener : explorerModelListeners) {
				  listener.explorerModelChange(e);
			  }
	  }
	  
	public ExplorerUIModel getUimodel() {
		return uimodel;
	}

	public void setUimodel(ExplorerUIModel uimodel) {
		this.uimodel = uimodel;
	}

	public String getPath() {
		return path;
	}


	/**
	 * Returns the live map, not a copy, unlike getIsViews.
	 */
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
		return this.uimodel.getCurView();
	}
	/**
	 * Fires only on a real change; the ints are boxed into the event.
	 */
	public void setCurView(int curView) {
		int oldView = this.uimodel.getCurView();
		if(oldView!=curView){
			this.uimodel.setCurView(curView);
			fireExplorerModelChanged(this, "curView", oldView, curView);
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

	/**
	 * Returns the live list that setPath clears.
	 */
	public List<IsView> getSelectedIds() {
		return selectedIsViews;
	}
	/**
	 * Replaces the list reference; the event's old value is always null.
	 */
	public synchronized void setSelectedIds(List<IsView> selectedIds) {
		this.selectedIsViews = selectedIds;
		
		fireExplorerModelChanged(this, "selectedIsViews", null, selectedIds);
	}
	/**
	 * Registers an empty list only when the node has none, leaving existing views untouched.
	 */
	public synchronized void addNodeList(String nodeId){
		if (!isViews.containsKey(nodeId)){
			isViews.put(nodeId, new ArrayList<IsView>());
		}
	}
	/**
	 * Returns null when the path is above level 3, the node is unregistered, or the view is
	 * already present. With inGroup false the group id stays null and the view goes to the top
	 * level.
	 */
	public synchronized IsView addIsView(String nodeid,IsView is,boolean inGroup){
		if(PercNodeHelper.getPathLevel(path)<3)
			return null;
		if(!isViews.keySet().contains(nodeid))
			return null;

		String groupId = null;
		if(inGroup)
			groupId = getGroupId(is);
		List<IsView> ises = isViews.get(nodeid);
		if(ises==null)
			return null;
		// A grouped member is appended to the group view with the matching id, the group is
		// renumbered and a clone of the group is returned; if no such group is listed the call
		// falls through to null.
		if (!is.isGroup()&&groupId!=null&&!groupId.isEmpty()) {
			for (IsView isView : ises) {
				if (isView.getId().equals(groupId)) {
					for(IsView child:isView.getIsViews())
					{
						if(child.getId().equals(is.getId())){
							return null;
						}
					}
					isView.getIsViews().add(is);
					updateGroupSortnums(isView);
					return isView.getClone();
				}
			}
		}else{
			for (IsView isView : ises) {
				if (isView.getId().equals(is.getId())) {
					return null;
				}
			}
			ises.add(is);
			return is.getClone();
		}
		return null;
	}
	public synchronized IsView addIsView(IsView is){
		String nodeid = is.get("nodeid").toString();
		return addIsView(nodeid, is, true);
	}
	/**
	 * Numbers members by their position in "infoIds", e.g. infoIds [x, y] gives y sortnum 2, and
	 * serialno 2 as well for a serial group. Members missing from infoIds keep their old numbers.
	 */
	private void updateGroupSortnums(IsView groupView) {
		Object infoIdss2 = groupView.get("infoIds");
		List<String> infoIds = (List<String>) infoIdss2;
		if(infoIds==null||infoIds.isEmpty())
			return;
		if(groupView.getIsViews()==null||groupView.getIsViews().isEmpty())
			return;
		for(int i=0;i< infoIds.size();i++){
			String infoId = infoIds.get(i);
			for (IsView isView : groupView.getIsViews()) {
				if(isView.getId().equals(infoId)){
					if(groupView.isSerialGroup())
						isView.getViewfields().put("serialno", i+1);
					isView.getViewfields().put("sortnum", i+1);
					break;
				}
			}
			
		}
	}
	public synchronized IsView updateGroupView(IsView groupView){
		String nodeid = groupView.get("nodeid").toString();
		return updateGroupView(groupView, nodeid);
	}
	/**
	 * A non-group view that has a group id is rejected. The entry with the same id is replaced in
	 * place, and the old entry's members are appended after any members the new view already has
	 * before renumbering.
	 */
	public synchronized IsView updateGroupView(IsView groupView,String nodeid){
		if(PercNodeHelper.getPathLevel(path)<3)
			return null;
		if(!isViews.keySet().contains(nodeid))
			return null;
		String groupId = getGroupId(groupView);
		List<IsView> ises = isViews.get(nodeid);
		if(ises==null)
			return null;
		if (!groupView.isGroup()&&groupId!=null) {
			return null;
		}
		for(int i=0;i<ises.size();i++){
			IsView old = ises.get(i);
			if(old.getId().equals(groupView.getId())){
				ises.set(i,groupView);
				groupView.getIsViews().addAll(old.getIsViews());
				updateGroupSortnums(groupView);
				return groupView.getClone();
			}
		}
		return null;
	}
	/**
	 * A top-level match removes the whole entry, with a group's members, and returns its clone; a
	 * member match removes only that member and returns a clone of its group. Only the first match
	 * is removed.
	 */
	public synchronized IsView deleteIsView(String nodeid,String id){
		if(PercNodeHelper.getPathLevel(path)<3)
			return null;
		if(!isViews.keySet().contains(nodeid))
			return null;
		List<IsView> ises = isViews.get(nodeid);
		if(ises==null)
			return null;
		for(int i=0;i<ises.size();i++){
			IsView isView = ises.get(i);
			if(isView.getId().equals(id)){
				ises.remove(i);
				return isView.getClone();
			}else if(isView.isGroup()){
				for(int j=0;j<isView.getIsViews().size();j++)
				{
					IsView old = isView.getIsViews().get(j);
					if(old.getId().equals(id)){
						isView.getIsViews().remove(old);
						return isView.getClone();
					}
				}
			}
		}
		return null;
	}
	/**
	 * Appends each piece minus its first character, e.g. "{a}{b}" split on "}" gives "{a" and
	 * "{b", adding "a" and "b"; null, empty or "NULL" adds nothing.
	 */
	public  void transIdList(String idListString,List<String> idList,String splitString) {
		if (idListString == null || idListString.isEmpty() || idListString.equals("NULL")) {
			return;
		}
		String[] idListArray = idListString.split(splitString);
		for(int i=0;i<idListArray.length;i++){
			String id = idListArray[i].substring(1);
			idList.add(id);
		}
	}
	public Percnode getCurNode() {
		return curNode;
	}
	public void setCurNode(Percnode curNode) {
		this.curNode = curNode;
	}
	/**
	 * Builds a new map and new lists holding getClone() of each view, so edits to the result never
	 * reach the cache.
	 */
	public synchronized Map<String, List<IsView>> getIsViews() {
		Map<String, List<IsView>> ret = new HashMap<String, List<IsView>>();
		for (String key : isViews.keySet()) {
			List<IsView> list  = new ArrayList<IsView>();
			for(IsView isView:isViews.get(key)){
				list.add(isView.getClone());
			}
			ret.put(key, list);
		}
		return ret;
	}
}
