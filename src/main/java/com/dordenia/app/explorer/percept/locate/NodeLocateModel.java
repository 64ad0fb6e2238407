/*
 * Holds the search key, the locate history and node introductions, and produces sorted lists of
 * the nodes that match the key. getNodeLocateItems walks a dimension's node tree recursively and
 * keeps nodes whose display name, name or introduction label contains a word of the key. It sorts
 * them with a comparator that reads the current path from PerceptFrame on every comparison.
 * loadCache must run before matching or any history call, because introduces and historyies start
 * null. History edits hold historyLock; addHistory and checkNodeDelLocateHistory return the
 * entries they dropped.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.app.explorer.data.constant.LocateHistoryType;
import com.dordenia.app.explorer.data.entity.LocateHistory;
import com.dordenia.app.explorer.data.entity.NodeIntroduce;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class NodeLocateModel {

	/**
	 * The search text; when it is null or empty, every search yields no items.
	 */
	private String key;
	
	private Comparator<NodeLocateItem> sorter;

	private List<LocateHistory> historyies;

	private List<NodeIntroduce> introduces;
	
	private final Object historyLock = new Object();
	
	private final Object matchLock = new Object();
	
	/**
	 * Node ids in the sorted order of the first part 1 or 2 list fetched since the last
	 * cleatSortCache.
	 */
	private List<String> sortCache;

	public NodeLocateModel() {
		createSort();
		sortCache = new ArrayList<String>();
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Loads each list only while it is still null; later calls keep the lists already held.
	 */
	public void loadCache(){
		synchronized (historyLock) {
			if (historyies == null) {
				historyies = OISEditorProcessor.getLocateHistories();
			}
		}
		synchronized (matchLock) {
			if (introduces == null) {
				introduces = OISEditorProcessor.getIntroduces();
			}
		}
	}

	public List<NodeLocateItem> getNodeLocateItems(String rootid) {
		List<NodeLocateItem> inhertitleItems = new ArrayList<NodeLocateItem>();
		Percnode percNode = OISEditorProcessor.getPercNode("1", rootid, false,
				false);
		lookNodesFull(percNode, null, inhertitleItems,rootid);
		Collections.sort(inhertitleItems, sorter);
		// The cache is filled only when it is empty and only for parts 1 or 2, after sorting.
		// During that first sort the cache is still empty, so the other comparator rules decide.
		if (sortCache.isEmpty() 
				&& (rootid.equals("1") || rootid.equals("2"))) {
			for (NodeLocateItem nodeLocateItem : inhertitleItems) {
				sortCache.add(nodeLocateItem.getPercnode().getId());
			}
		}
		return inhertitleItems;
	}

	public void cleatSortCache() {
		sortCache.clear();
	}

	/**
	 * Tries each non-empty word of the key in turn: first the display name, then the name, then
	 * the labels of introductions with this node's id; the first hit wins, and no hit gives null.
	 * Example: for key "ab cd", display name "xcdx" and name "ab", the word ab matches the name,
	 * giving DEFAULTNAME.
	 */
	private NodeLocateItem.MatchTye getMatchTye(Percnode percnode) {
		String[] split = key.split(" ");

		for (String string : split) {
			if (!string.isEmpty()) {
				if (percnode.getDispName().toLowerCase()
						.contains(string.toLowerCase())) {
					return NodeLocateItem.MatchTye.DISNAME;
				}
				if (percnode.getName().toLowerCase()
						.contains(string.toLowerCase())) {
					return NodeLocateItem.MatchTye.DEFAULTNAME;
				}
				for (NodeIntroduce introduce : introduces) {
					if (introduce.getNodeid().equals(percnode.getId())) {
						if (!introduce.getLabel().isEmpty()) {
							for (String l : introduce.getLabel()) {
								if (l.toLowerCase().contains(string.toLowerCase())) {
									return NodeLocateItem.MatchTye.LABEL;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	private void lookNodesFull(Percnode node,Percnode parent,
			List<NodeLocateItem> items,String rootid) {
		// Depth-first walk that adds each matching node, with its parent. Height-1 nodes are never
		// added, but their children are still visited.
		if (key == null || key.isEmpty()) {
			return;
		}
		if (node.getHeight() != 1) {
			NodeLocateItem.MatchTye matchTye;
			if ((matchTye=getMatchTye(node)) != null ) {
				String path = "";
				// The path depends on the part: life path for 1, info-cat path for 2, first
				// full-path entry for 3, and empty otherwise.
				if (rootid.equals("1")) {
					path = PercNodeHelper.getLifePath(node.getFullPathList());
				}else if (rootid.equals("2")) {
					path = PercNodeHelper.getInfoCatPath(node.getFullPathList());
				}else if (rootid.equals("3")){
					// For part 3, a node with iscount below 2 is kept only when its height is
					// above 3 and its parent's iscount is 2 or more. Returning here also skips
					// that node's children.
					if (node.getIscount() < 2) {
						if (node.getHeight() > 3 && parent.getIscount() >= 2) {
						}else{
							return;
						}
					}
					path = node.getFullPathList().get(0);
				}
				items.add(new NodeLocateItem(path, node,parent, matchTye));
			}		
 		}
		if (!(node.getChildren() == null || node.getChildren().isEmpty())) {
			for (Percnode child : node.getChildren()) {
				// Children with no update time inherit the parent's before they are visited.
				if (child.getUpdatetime() == null) {
					child.setUpdatetime(node.getUpdatetime());
				}
				lookNodesFull(child,node,items,rootid);
			}
		}
	}

	private void createSort() {
		sorter = new Comparator<NodeLocateItem>() {
			@Override
			public int compare(NodeLocateItem o1, NodeLocateItem o2) {
				// The current path is read on every comparison, so the order follows whatever path
				// is current.
				String curPath = PerceptFrame.getPerceptFrame().getModel()
						.getCurPath();
				int[] sortIndex;
				int curLevel=PercNodeHelper.getPathLevel(curPath);
				// Ranks are indexed by path level minus 2, so levels 2 to 4 are valid. At level 1,
				// levels 2, 3 and 4 rank 1, 2 and 3; otherwise level 2 ranks last, after levels 3
				// and 4.
				if (curLevel==1) {
					sortIndex=new int[]{1,2,3};
				}else{
					sortIndex=new int[]{3,1,2};
				}
				int level1 = PercNodeHelper.getPathLevel(o1.getPath());
				int level2 = PercNodeHelper.getPathLevel(o2.getPath());
				if (sortIndex[level1-2]!=sortIndex[level2-2]) {
					return sortIndex[level1-2]>sortIndex[level2-2] ? 1 : -1;
				}
				// When both nodes are in the cache, the cache order decides.
				if (sortCache.contains(o1.getPercnode().getId()) && sortCache.contains(o2.getPercnode().getId())) {
					return sortCache.indexOf(o1.getPercnode().getId())>sortCache.indexOf(o2.getPercnode().getId()) ? 1 : -1;
				}
				// Applies only when the current path is at level 2. Items under the current path
				// come first; then, when o1 is at level 4 under it, the item whose parent also
				// matches comes first.
				if (curLevel==2) {
					boolean isChild1 = o1.getPercnode().getFullPathList().toString().contains(curPath);
					boolean isChild2 = o2.getPercnode().getFullPathList().toString().contains(curPath);
					if (isChild1 != isChild2) {
						return isChild1 ? -2 : 2; 
					}
					if (level1 == 4  
							&& o1.getPath().contains(curPath)) {
						boolean isParentMatch1 = getMatchTye(o1.getParentPercnode()) != null;
						boolean isParentMatch2 = getMatchTye(o2.getParentPercnode()) != null;
						if (isParentMatch1 != isParentMatch2) {
							return isParentMatch1 ? -3 : 3;
						}
					}
				}
				// Ties then go by match type in enum order, then newer update time first, then
				// path text when neither item has a time. When only one time is present, the
				// result is 0.
				int matchTypeSort=o1.getMatchTye().compareTo(o2.getMatchTye());
				if (matchTypeSort != 0) {
					return matchTypeSort > 0 ? 4 : -4;
				}else {
					if (o1.getUpdateTime() != null && o2.getUpdateTime() != null) {
						return Integer.signum(o2.getUpdateTime().compareTo(o1.getUpdateTime())) * 5;
					}else if (o1.getUpdateTime() == null && o2.getUpdateTime() == null){
						return Integer.signum(o1.getPath().compareTo(o2.getPath())) * 6;
					}else {
						return 0;
					}
				}
			}
		};
	}

	/**
	 * Moves value to the newest end of its type's history and drops any equal older entry. Null or
	 * empty input returns an empty list.
	 */
	public List<LocateHistory> addHistory(String value,LocateHistoryType type){
		synchronized (historyLock) {
			// tmp collects this type's remaining entries oldest first, followed by the new entry.
			List<LocateHistory> tmp = new ArrayList<LocateHistory>();
			if (value == null || value.isEmpty() || type == null) {
				return tmp;
			}
			Iterator<LocateHistory> it = historyies.iterator();
			while (it.hasNext()) {
				LocateHistory old = it.next();
				if (old.getType().equals(type) && old.getValue().equals(value)) {
					it.remove();
				}else if (old.getType().equals(type)) {
					tmp.add(old);
				}
			}
			LocateHistory newHistory = new LocateHistory();
			newHistory.setType(type);
			newHistory.setValue(value);
			historyies.add(newHistory);
			tmp.add(newHistory);
			// Keep at most ten entries per type; the oldest overflow is removed and returned
			if (tmp.size() > 10) {
				// Example: twelve entries give subList(0, 2), the two oldest, which are removed
				// from historyies.
				tmp = tmp.subList(0, tmp.size() - 10);
				historyies.removeAll(tmp);
			}else{
				tmp.clear();
			}
			return tmp;
		}
	}

	/**
	 * Removes every entry of this type whose value equals value. Null or empty input does nothing.
	 */
	public void removeHistory(String value,LocateHistoryType type){
		synchronized (historyLock) {
			if (value == null || value.isEmpty() || type == null) {
				return;
			}
			Iterator<LocateHistory> it = historyies.iterator();
			while (it.hasNext()) {
				LocateHistory old = it.next();
				if (old.getType().equals(type) && old.getValue().equals(value)) {
					it.remove();
				}
			}
		}
	}
	
	public void clearHistory(LocateHistoryType type){
		synchronized (historyLock) {
			// A null type leaves the history unchanged; otherwise every entry of that type is
			// removed.
			if (type == null) {
				return;
			}
			Iterator<LocateHistory> it = historyies.iterator();
			while (it.hasNext()) {
				LocateHistory old = it.next();
				if (old.getType().equals(type)) {
					it.remove();
				}
			}
		}
		
	}

	public List<String> getHistoryKeywords(){
		List<String> historyKeywords = new ArrayList<String>();
		Iterator<LocateHistory> it = historyies.iterator();
		while (it.hasNext()) {
			LocateHistory old = it.next();
			if (old.getType().equals(LocateHistoryType.KEY)) {
				// Inserting at index 0 returns the keywords newest first.
				historyKeywords.add(0, old.getValue());
			}
		}
		return historyKeywords;
	}

	public List<LocateHistory> getHistoryies() {
		return historyies;
	}

	/**
	 * Returns located paths newest first as HISTORY items. Entries whose node cannot be fetched
	 * are skipped here but stay in historyies.
	 */
	public List<NodeLocateItem> getHistoryLocateItems(){
		List<NodeLocateItem> historyLocateItems = new ArrayList<NodeLocateItem>();
		Iterator<LocateHistory> it = historyies.iterator();
		while (it.hasNext()) {
			LocateHistory locateHistory = it.next();
			if (locateHistory.getType().equals(LocateHistoryType.LOCATE)) {
				String path = locateHistory.getValue();
				String nodeid = PercNodeHelper.getNodeidByPath(path); 
				Percnode percNode = OISEditorProcessor.getPercNode("1",nodeid,false,false);
				if (percNode != null) {
					historyLocateItems.add(0, new NodeLocateItem(path, percNode,null, NodeLocateItem.MatchTye.HISTORY));
				}
			}
		}
		return historyLocateItems;

	}
	
	/**
	 * Removes located entries whose node no longer resolves from historyies, and returns the
	 * removed entries.
	 */
	public List<LocateHistory> checkNodeDelLocateHistory(){
		List<LocateHistory> needDel = new ArrayList<LocateHistory>();
		Iterator<LocateHistory> it = historyies.iterator();
		while (it.hasNext()) {
			LocateHistory locateHistory = it.next();
			if (locateHistory.getType().equals(LocateHistoryType.LOCATE)) {
				String path = locateHistory.getValue();
				String nodeid = PercNodeHelper.getNodeidByPath(path); 
				Percnode percNode = OISEditorProcessor.getPercNode("1",nodeid,false,false);
				if (percNode == null) {
					it.remove();
					needDel.add(locateHistory);
				}
			}
		}
		return needDel;
	}
	
}
