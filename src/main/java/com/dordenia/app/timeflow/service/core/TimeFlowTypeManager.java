/*
 * Builds and caches the category lists for to-do and commemoration cards from the explorer's node
 * tree. Each list is made from the children of one root node via getAbleNodes. Each child becomes
 * a TimeFlowType, and the results are then filtered and ordered by a fixed list of node IDs. Both
 * lists live on the lazily created singleton and are returned by reference, so a reload clears and
 * refills the same list callers already hold.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeFlowType;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;

import java.util.ArrayList;
import java.util.List;

public class TimeFlowTypeManager {
	
	/**
	 * Created on the first getInstance call; that method is synchronized, so concurrent first
	 * calls cannot build two managers.
	 */
	private static TimeFlowTypeManager instance ;
	private List<TimeFlowType> todoTypes;
	private List<TimeFlowType> commemorateTypes;
	
	
	private TimeFlowTypeManager(){
		todoTypes = new ArrayList<TimeFlowType>();
		commemorateTypes = new ArrayList<TimeFlowType>();
	}
	
	public synchronized static TimeFlowTypeManager getInstance(){
		if ( instance == null ){
			instance = new TimeFlowTypeManager();
		}
		return instance;
	}
	
	/**
	 * Returns the cached list unless reload is true or the list is empty. The deleted and disabled
	 * flags only take effect on a rebuild.
	 */
	public List<TimeFlowType> getToDoTypes(boolean reload, boolean containDeleted, boolean containDisabled){
		if ( !reload && todoTypes != null && !todoTypes.isEmpty() ){
			return todoTypes;
		}
		todoTypes.clear();
		//现在直接取得分类信息，暂没有转存
		List<Percnode> percnodes = getAbleNodes("2005", containDeleted, containDisabled);
		List<TimeFlowType> allTypes = new ArrayList<TimeFlowType>();
		TimeFlowType type;
		for ( Percnode pnode : percnodes ){
			type = new TimeFlowType();
			type.setNodeId(pnode.getId());
			type.setNodeName(pnode.getDispName());
			// The default node is the first child that is not user-defined; if there is none,
			// defaultNodeId is left unset.
			for ( Percnode p : pnode.getChildren() ){
				if ( !p.isIsUserDefined() ){
					type.setDefaultNodeId(p.getId());
					break;
				}
			}
			type.setFullPathList(listToJson(pnode.getFullPathList()));
			// Node 1256 gets template 20602; every other to-do node gets 20601.
			if ( pnode.getId().equals("1256") ){
				type.setTemplate("20602");
			} else{
				type.setTemplate("20601");
			}
			allTypes.add(type);
		}
		for ( String nodeId : TimeFlowConstants.TODO_ORDER ){
			for ( TimeFlowType t : allTypes ){
				if ( t.getNodeId().equals(nodeId) ){
					todoTypes.add(t);
					break;
				}
			}
		}
		allTypes = null;
		return todoTypes;
	}
	
	/**
	 * Wraps each element's toString in braces with no separator, so a list of a and b becomes
	 * {a}{b}. An empty list gives an empty string.
	 */
	private String listToJson(List list){
		StringBuilder builder = new StringBuilder();
		for ( Object obj : list ){
			builder.append("{").append(obj.toString()).append("}");
		}
		return builder.toString();
	}
	
	public List<TimeFlowType> getCommemorateTypes(boolean reload, boolean containDeleted, boolean containDisabled){
		if ( !reload && commemorateTypes != null && !commemorateTypes.isEmpty() ){
			return commemorateTypes;
		}
		commemorateTypes.clear();
		//现在直接取得分类信息，暂没有转存
		List<Percnode> percnodes = getAbleNodes("2003", containDeleted, containDisabled);
		List<TimeFlowType> allTypes = new ArrayList<TimeFlowType>();
		TimeFlowType type;
		for ( Percnode pnode : percnodes ){
			type = new TimeFlowType();
			type.setNodeId(pnode.getId());
			type.setNodeName(pnode.getDispName());
			for ( Percnode p : pnode.getChildren() ){
				if ( !p.isIsUserDefined() ){
					type.setDefaultNodeId(p.getId());
					break;
				}
			}
			// Every commemoration type shares template 20401.
			type.setTemplate("20401");
			type.setFullPathList(listToJson(pnode.getFullPathList()));
			allTypes.add(type);
		}
		String[] nodeIds = {"1019","1045","1068","1095","1146","1163","1173","1202","1228","1261"};
		for ( String nodeId : nodeIds ){
			for ( TimeFlowType t : allTypes ){
				if ( t.getNodeId().equals(nodeId) ){
					commemorateTypes.add(t);
					break;
				}
			}
		}
		allTypes = null;
		return commemorateTypes;
	}
	
	/**
	 * Returns the direct children of the given node, or an empty list when the explorer finds no
	 * node. Grandchildren are not added.
	 */
	public List<Percnode> getAbleNodes(String nodeId, boolean containeDeleted,
			boolean containDisabled) {
		List<Percnode> nodes = new ArrayList<Percnode>();
		Percnode percNode = TimeFlowExplorerAccess.getInstance().getPercNode(nodeId, containeDeleted, containDisabled);
		if ( percNode != null ){
			nodes.addAll(percNode.getChildren());
		}
		return nodes;
	}
	
	
}
