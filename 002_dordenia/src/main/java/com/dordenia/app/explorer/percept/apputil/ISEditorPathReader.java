/*
 * A lazily created singleton that turns the direct children of a Percnode into DordeniaPercNode
 * view objects. Each one gets a path built from the parent path, its names, its child count, its
 * update time and its iscount value. Only one level is converted; deeper children are counted, not
 * copied.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.app.explorer.percept.model.PerceptType;

import java.util.ArrayList;
import java.util.List;

public class ISEditorPathReader {
	private static ISEditorPathReader instance;
	private IsViewComparator comparator;
	private ISEditorPathReader(){
		comparator = new IsViewComparator("serialno");
	}
	public synchronized static ISEditorPathReader getInstance(){
		if(instance==null) instance=new ISEditorPathReader();
		return instance;
	}
	public List<DordeniaPercNode> getDordeniaPercNodes(Percnode root,String path){
		return transNodes(root.getChildren(),path);
	}
	
	private List<DordeniaPercNode> transNodes(List<Percnode> childnodes,String path){
		List<DordeniaPercNode> cpNodes = new ArrayList<DordeniaPercNode>();
		for(Percnode child:childnodes){
			DordeniaPercNode cpn = new DordeniaPercNode();
			cpn.setNodeId(child.getId());
			String childpath=PercNodeHelper.getChildPath(child, path);
			cpn.setPath(childpath);//path
			cpn.setName(child.getName());
			cpn.setSname(child.getDispName());
			// The addition is the percept type's eName, looked up from the bracketed root id,
			// followed by "/" and the node id. ResourceLoader uses it as the icon file name under
			// its galaxy folder.
			String addition=PerceptType.getPerceptType("["+child.getRootId()+"]").geteName() + "/" + child.getId();
			cpn.setAddition(addition);//再次封装起来传给下层
			cpn.setChildCount(child.getChildren().size());//孩子数量
			cpn.setUpdatedtime(child.getUpdatetime());
			cpn.setIscount(child.getIscount());
			cpNodes.add(cpn);
		}
		return cpNodes;
	}
}
