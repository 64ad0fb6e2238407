/*
 * Turns the children of a Percnode into DordeniaPercNode view nodes and marks which of them lead
 * to pending init info records. The single instance loads the pending records once, at
 * construction. checkNeedReadInit looks records up by tree height, and readInitCache reads a leaf
 * node's record and then drops it from the list. After that, later checks on that node and its
 * ancestors no longer report it.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.app.explorer.percept.model.PerceptType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Isedit路径读取类
 *
 */
public class ISEditorPathReader {

	private static ISEditorPathReader instance;

	/**
	 * Pending records shared by checkNeedReadInit and readInitCache; after construction the shown
	 * code only removes entries from it.
	 */
	private List<InitInfoRecord> needReadInits;

	private ISEditorPathReader() {
		needReadInits = OISEditorProcessor.getNeedReadInitInfo();
	};

	public static synchronized ISEditorPathReader getInstance() {
		if (instance == null) {
			instance = new ISEditorPathReader();
		}
		return instance;
	}

	public List<DordeniaPercNode> getDordeniaPercNodes(Percnode node, String path) {
		return transNodes(node.getChildren(), path);
	}

	private List<DordeniaPercNode> transNodes(List<Percnode> childnodes, String path) {
		List<DordeniaPercNode> cpNodes = new ArrayList<DordeniaPercNode>();
		for (Percnode child : childnodes) {
			// In a semantic dimension path, height-3 children whose iscount is below 2 are left
			// out of the result entirely.
			if (PercNodeHelper.isSementicDimension(path) && ((child.getIscount() < 2) && (child.getHeight() == 3)))
				continue;
			DordeniaPercNode cpn = new DordeniaPercNode();
			cpn.setNodeId(child.getId());
			String childpath = PercNodeHelper.getChildPath(child, path);
			cpn.setPath(childpath);
			cpn.setName(child.getName());
			cpn.setSname(child.getDispName());
			// Tags the node with the name of the percept type looked up by its root id in
			// brackets, then a slash and the node id; for example, root 5 looks up [5].
			String addition = PerceptType.getPerceptType("[" + child.getRootId() + "]").geteName() + "/"
					+ child.getId(); // 获得每个维度的标识
			cpn.setAddition(addition);
			cpn.setChildCount(child.getChildren().size());
			cpn.setUpdatedtime(child.getUpdatetime());
			cpn.setIscount(child.getIscount());
			cpNodes.add(cpn);
			// 更新初始化编辑信息
			cpn.setNeedReadInitInfo(checkNeedReadInit(child));
			// Sync state is copied only while a user is logged in; otherwise the node keeps
			// whatever DordeniaPercNode starts with.
			if (CloudUserManageService.getInstance().getCurrentUser() != null)/* 检查是否共享 */
				cpn.setEnableSync(child.isEnableSync());

		}
		return cpNodes;
	}

	/**
	 * Height 2 matches a record id among its grandchildren's ids, height 3 among its children's
	 * ids, and height 4 its own id; every other height, or an empty pending list, returns false.
	 */
	public boolean checkNeedReadInit(Percnode node) {
		if (needReadInits.isEmpty())
			return false;
		if (node.getHeight() == 2) {// 行业
			for (Percnode percnode : node.getChildren()) {
				for (InitInfoRecord initInfoRecord : needReadInits) {
					if (percnode.getChildrenIdList().contains(initInfoRecord.getNodeid())) {
						return true;
					}
				}
			}
		} else if (node.getHeight() == 3) {// 专业
			for (InitInfoRecord initInfoRecord : needReadInits) {
				if (node.getChildrenIdList().contains(initInfoRecord.getNodeid())) {
					return true;
				}
			}
		} else if (node.getHeight() == 4) {// 节点
			for (InitInfoRecord initInfoRecord : needReadInits) {
				if (node.getId().equals(initInfoRecord.getNodeid())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only height-4 nodes are read. Removing every record with this id after the read keeps
	 * checkNeedReadInit from flagging the node again.
	 */
	public void readInitCache(Percnode node) {
		if (node.getHeight() != 4)
			return;
		OISEditorProcessor.readInitInfoByNodeid(node.getId());
		Iterator<InitInfoRecord> it = needReadInits.iterator();
		while (it.hasNext()) {
			InitInfoRecord initInfoRecord = it.next();
			if (initInfoRecord.getNodeid().equals(node.getId())) {
				it.remove();
			}
		}
	}
}
