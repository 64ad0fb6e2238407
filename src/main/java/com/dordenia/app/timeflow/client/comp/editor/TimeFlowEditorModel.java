/*
 * Holds the state behind the time-flow create/edit form: the info snippet, the related card, a
 * category tree loaded from the service, and the selected type/sub-type pair. Each constructor
 * resolves a snippet and hands it to init, which picks the tree to load from the snippet's path
 * and finds the matching pair. The type methods translate between the display names shown in the
 * form and the tree's nodes. Replacing the snippet notifies the ChangeListener list, while
 * relation reloads run on a pool thread and notify the ISEditorModelChangeListener list, guarded
 * by one lock.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 新建，编辑模型
 * 
 */
public class TimeFlowEditorModel {
	/**
	 * Used mainly by the background relation-loading tasks to record failures.
	 */
	Logger log = OriLog.getLogger(getClass());

	/**
	 * Stays null when init receives a null snippet, because init returns before assigning it.
	 */
	private InfoSnippet infoSnippet;
	/**
	 * Source of the color and completed flag that getColorIndex reads; the first two constructors
	 * start with an empty card.
	 */
	private TimeCard relatedCard;
	@SuppressWarnings("unused")
	private String mainCardId;
	/**
	 * currentType is mutated in place by setType, while initType keeps the pair found at load
	 * time; isChangeType compares the two, so they must be separate objects.
	 */
	private TimeEditType currentType;
	private TimeEditType initType;
	/**
	 * Maps each top-level category node to its sub-nodes; the iteration order drives getNodes and
	 * getTypeOption.
	 */
	private Map<TimePercnode, List<TimePercnode>> nodeMap;
	private Map<String, Object> currentFields;
	/**
	 * Filled by setAllFields, which merges into this map instead of replacing it.
	 */
	private Map<String, Object> allFields;
	private String filePath; // 存储路径
	private boolean readOnly;
	private List<ChangeListener> listeners;
	/**
	 * One event, with this model as source, is reused for every ChangeListener notification.
	 */
	private ChangeEvent event;
	private boolean right;

	/**
	 * Receives the events fired after relation data is reloaded.
	 */
	List<ISEditorModelChangeListener> editorModelChangeListeners;
	// 避免重复查询
	private Lock lockRefreshRelation = new ReentrantLock();

	/**
	 * readOnly must be set before init, because init passes it as the last argument of
	 * getTimePercnode.
	 */
	public TimeFlowEditorModel(InfoSnippet infosnippet, boolean readOnly) {
		this.readOnly = readOnly;
		this.relatedCard = new TimeCard();

		this.listeners = new ArrayList<>();
		this.event = new ChangeEvent(this);
		this.init(infosnippet);
	}

	/**
	 * readOnly keeps its default of false here.
	 */
	public TimeFlowEditorModel(String nodeId) {

		InfoSnippet info = TfExplorerProcessor.initInfoSnippet(nodeId);
		this.relatedCard = new TimeCard();
		this.listeners = new ArrayList<>();
		this.event = new ChangeEvent(this);
		this.init(info);
	}

	/**
	 * relatedCard must be non-null, since its isid is read to load the snippet.
	 */
	public TimeFlowEditorModel(TimeCard relatedCard) {

		this.relatedCard = relatedCard;
		this.listeners = new ArrayList<>();
		this.event = new ChangeEvent(this);
		InfoSnippet info = TfExplorerProcessor.getInfoSnippetAndHandleOldZipData(relatedCard.getIsid());
		this.init(info);
	}

	/**
	 * The listener list and right flag are set before the null check, so a model built with no
	 * snippet can still register listeners.
	 */
	private void init(InfoSnippet infosnippet) {
		this.right = true;
		this.editorModelChangeListeners = new ArrayList<>();
		if (infosnippet == null) {
			return;
		}

		this.infoSnippet = infosnippet;
		this.allFields = new HashMap<>();

		String fullpathList = infosnippet.getFullpathList();
		// Element 0 is matched against top-level node ids and element 1 against sub-node ids
		// below.
		String[] nodeIds = TimeFlowUtils.getNodeIds(fullpathList);
		String nodeId = nodeIds[0];
		String subNodeId = nodeIds[1];
		// This test runs before the "2003" one, so a path containing both takes this branch; a
		// path containing neither leaves nodeMap null and no type selected.
		if (fullpathList != null && fullpathList.contains("2005")) {
			if (readOnly) {
				nodeMap = TimeFlowServiceUtils.getTimePercnode(3, true, false, true);
			} else {
				nodeMap = TimeFlowServiceUtils.getTimePercnode(3, true, false, false);
			}
		} else
		if (fullpathList != null && fullpathList.contains("2003")) {
			if (readOnly) {
				nodeMap = TimeFlowServiceUtils.getTimePercnode(1, true, false, true);
			} else {
				nodeMap = TimeFlowServiceUtils.getTimePercnode(1, true, false, false);
			}
		}

		// 得到nodeId和typeId对应的分类信息
		if (nodeMap != null) {
			for (Entry<TimePercnode, List<TimePercnode>> entry : nodeMap.entrySet()) {
				if (entry.getKey().getNodeId().equals(nodeId)) {
					for (TimePercnode node : entry.getValue()) {
						if (node.getNodeId().equals(subNodeId)) {
							this.currentType = new TimeEditType(entry.getKey(), node);
							this.initType = new TimeEditType(entry.getKey(), node);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 获得layout文件的路径
	 * 
	 * @return
	 */
	public String getTplPath() {
		// For example, a current node whose path contains "2003" gives
		// "layout/timeflow/20401.xml".
		return String.format("layout/timeflow/%s.xml", this.getTemplate());
	}

	public Map<String, Object> getAllFields() {
		return allFields;
	}

	/**
	 * Keys containing "/sname" are dropped and earlier keys persist; e.g. {"a":1,"b/sname":2} only
	 * adds "a".
	 */
	public void setAllFields(Map<String, Object> allFields) {
		for (Entry<String, Object> entry : allFields.entrySet()) {
			if (!entry.getKey().contains("/sname")) {
				this.allFields.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public TimeEditType getCurrentType() {
		return currentType;
	}

	public InfoSnippet getInfoSnippet() {
		return infoSnippet;
	}

	/**
	 * Re-resolves both currentType and initType from the new snippet's path against the already
	 * loaded tree, so isChangeType restarts from the new snippet's type.
	 */
	public void setInfoSnippet(InfoSnippet infoSnippet) {

		if (infoSnippet != null && nodeMap != null) {
			String fullpathList = infoSnippet.getFullpathList();
			String[] nodeIds = TimeFlowUtils.getNodeIds(fullpathList);
			String nodeId = nodeIds[0];
			String subNodeId = nodeIds[1];
			for (Entry<TimePercnode, List<TimePercnode>> entry : nodeMap.entrySet()) {
				if (entry.getKey().getNodeId().equals(nodeId)) {
					for (TimePercnode node : entry.getValue()) {
						if (node.getNodeId().equals(subNodeId)) {
							this.currentType = new TimeEditType(entry.getKey(), node);
							this.initType = new TimeEditType(entry.getKey(), node);
							break;
						}
					}
				}
			}
		}
		// This runs before the assignment, so the cache entry removed is the one keyed by the
		// previous snippet's id.
		TimeFlowCacheManager.removeEditor(this.infoSnippet.getId());
		this.infoSnippet = infoSnippet;

		// Only ChangeListeners hear about the new snippet; the ISEditorModelChangeListeners are
		// not called here.
		this.fireChangeEvent(event);
	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 */
	public void addISEditorModelChangeListener(ISEditorModelChangeListener listener) {
		editorModelChangeListeners.add(listener);
	}

	/**
	 * 移除监听器
	 * 
	 * @param listener
	 */
	public void removeISEditorModelChangeListener(ISEditorModelChangeListener listener) {
		editorModelChangeListeners.remove(listener);
	}

	/**
	 * 移除所有监听器
	 */
	public void removeAllISEditorModelChangeListener() {
		editorModelChangeListeners.clear();
	}

	/**
	 * 触发ISEditorModelChangeEvent事件
	 * 
	 * @param e
	 */
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
		// Iterates by index from the end, so the most recently added listener is notified first.
		for (int i = editorModelChangeListeners.size() - 1; i >= 0; i--) {
			editorModelChangeListeners.get(i).fireISEditorModelChanged(e);
		}
	}

	/**
	 * 批量查询关联数据
	 * 
	 * @param info
	 */
	public void startLoadRelationDataDelay(final InfoSnippet info) {
		// The task sleeps 1.5 s on the pool thread before loading; if interrupted it logs and
		// still loads.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					log.error(OriLog.logStack(e));
				}
				loadRelationData(info);
			}
		});

	}

	/**
	 * Same as the delayed variant but queues the load immediately.
	 */
	public void startLoadRelationData(InfoSnippet infoSnippet) {
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				loadRelationData(infoSnippet);
			}
		});

	}

	public void loadRelationData(InfoSnippet info) {
		// tryLock does not wait: a call arriving while another load holds the lock only logs and
		// skips this refresh.
		if (lockRefreshRelation.tryLock()) {
			try {
				// The early returns still pass through finally, so the lock is released on every
				// path.
				if (StringUtils.isEmpty(info.getId())) {
					return;
				}
				List<Relation> relations = OISEditorProcessor.getIsRelations(info.getId());
				// When nothing changed, the snippet is left as is and no event is fired.
				if (!isRelationChanged(info.getRelations(), relations)) {
					return;
				}
				info.setRelations(relations);
				// The event is built with type 13 and the snippet id, and the id is also set as
				// its data.
				ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(13, info.getId());
				iSEditorModelChangeEvent.setData(info.getId());
				fireISEditorModelChanged(iSEditorModelChangeEvent);
			} catch (Exception e) {
				log.error(OriLog.logStack(e));
			} finally {
				lockRefreshRelation.unlock();
			}
		} else {
			log.info("正在查询，本次刷新关联失败：" + Thread.currentThread().getName());
		}
	}

	/**
	 * Null and empty lists count as equal; lists of different size count as changed; otherwise
	 * each old relation must equal some new one. E.g. old [A,B], new [B,C] gives true because A is
	 * missing, while old [A,A], new [A,B] gives false since every old entry is found.
	 */
	private boolean isRelationChanged(List<Relation> relationsOld, List<Relation> relationsNew) {
		if (relationsOld == null || relationsOld.isEmpty()) {
			if (relationsNew == null || relationsNew.isEmpty()) {
				// 都为空
				return false;
			} else {
				// 一个为空一个不为空
				return true;
			}
		} else {
			if (relationsNew == null || relationsNew.isEmpty()) {
				// 一个为空一个不为空
				return true;
			} else {
				if (relationsOld.size() != relationsNew.size()) {
					return true;
				}
				boolean changed = false;
				// 初始化后判断是否改变
				Relation rOld = null;
				for (int i = 0; i < relationsOld.size(); i++) {
					rOld = relationsOld.get(i);
					// 判断旧的关联对象在新查出来的关联中是否存在，不存在则视为已改变
					boolean hasRel = false;
					for (int j = 0; j < relationsNew.size(); j++) {
						if (relationsNew.get(j).equals(rOld)) {
							hasRel = true;
							break;
						}
					}
					if (!hasRel) {
						changed = true;
						break;
					}
				}
				return changed;
			}
		}
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fireChangeEvent(ChangeEvent e) {
		for (ChangeListener l : this.listeners) {
			l.stateChanged(e);
		}
	}

	/**
	 * 获得默认图标
	 * 
	 */
	public Integer getDefaultNode() {
		// Requires currentType to be set; the card's category path selects the type argument
		// passed to the cache lookup.
		String infocat = currentType.getNode().getFullPathList();
		int type = TimeFlowUtil.isTodo(infocat) ? 3 : 1; // 3.待办记录 1.记录
		return TimeFlowCacheManager.getDefaultNode(infocat, type);
	}

	/**
	 * 获得默认颜色的index
	 * 
	 * @return
	 */
	public int getDefaultIndex() {
		String infocat = currentType.getNode().getFullPathList();
		int type = TimeFlowUtil.isTodo(infocat) ? 3 : 1; // 3.待办记录 1.记录
		return TimeFlowCacheManager.getDefaultColor(infocat, type);
	}

	/**
	 * 获得color的index
	 * 
	 * @return
	 */

	public int getColorIndex() {
		// Without a related card, a null color and completed=false are passed on.
		JSONObject color = null;
		Boolean completed = false;
		if (relatedCard != null) {
			color = relatedCard.getColor();
			completed = relatedCard.getCompleted();
		}

		String infocat = currentType.getNode().getFullPathList();
		int type = TimeFlowUtil.isTodo(infocat) ? 3 : 1; // 3.待办记录 1.记录

		return TimeFlowUtils.getColorIndex(color, infocat, type, completed);
	}

	/**
	 * Returns only the top-level nodes, in the map's iteration order.
	 */
	public List<TimePercnode> getNodes() {
		List<TimePercnode> nodeList = new ArrayList<>();
		for (Entry<TimePercnode, List<TimePercnode>> entry : nodeMap.entrySet()) {
			nodeList.add(entry.getKey());
		}
		return nodeList;
	}

	public Map<TimePercnode, List<TimePercnode>> getTimeNodes() {
		return nodeMap;
	}

	public void setTimeNodes(Map<TimePercnode, List<TimePercnode>> nodeMap) {
		this.nodeMap = nodeMap;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public TimeEditType getInitType() {
		return initType;
	}

	public Map<String, Object> getCurrentFields() {
		return currentFields;
	}

	public void setCurrentFields(Map<String, Object> currentFields) {
		this.currentFields = currentFields;
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public TimeCard getRelatedCard() {
		return relatedCard;
	}

	public void setRelatedCard(TimeCard relatedCard) {
		this.relatedCard = relatedCard;
	}

	public boolean isChangeType() {
		// Compares node ids at both levels rather than object identity, so a pair rebuilt with
		// equal ids still counts as unchanged.
		if (initType.getNode().getNodeId().equals(currentType.getNode().getNodeId()) && initType.getSubNode().getNodeId().equals(currentType.getSubNode().getNodeId())) {
			return false;
		}
		return true;
	}

	/**
	 * 是否是循环类型的待办
	 * 
	 * @return
	 */
	public boolean isCycleTodo() {
		MainStruct ms = infoSnippet.getMainstruct();
		if (infoSnippet.getId() != null && !infoSnippet.getId().isEmpty() && TimeFlowUtil.isTodo((String) ms.get("infocat"))) {
			if (ms.containsKey("cycle_type")) {
				String cycle_type = (String) ms.get("cycle_type");
				if (cycle_type != null) {
					String[] splits = cycle_type.split("-");
					if (splits.length > 0 && !"1".equals(splits[0])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取TimePercnode，用于显示type和subType
	 * 
	 * @return
	 */
	public LinkedHashMap<String, List<String>> getTypeOption() {
		// LinkedHashMap keeps the tree order for display; keys are node names, so two top-level
		// nodes with the same name share one entry, the later one winning.
		LinkedHashMap<String, List<String>> types = new LinkedHashMap<>();
		for (Entry<TimePercnode, List<TimePercnode>> entry : nodeMap.entrySet()) {
			ArrayList<String> values = new ArrayList<>();
			for (TimePercnode node : entry.getValue()) {
				values.add(node.getNodeName());
			}
			types.put(entry.getKey().getNodeName(), values);
		}
		return types;
	}

	public List<String> getType() {
		List<String> types = new ArrayList<>();
		types.add(currentType.getNode().getNodeName());
		types.add(currentType.getSubNode().getNodeName());
		return types;
	}

	/**
	 * Looks nodes up by display name and updates currentType in place, leaving initType untouched.
	 */
	public void setType(String type, String subType) {
		TimePercnode typeNode = getTypeNode(type);
		currentType.setNodes(typeNode, getSubTypeNode(typeNode, subType));
	}

	/**
	 * 根据已选择的type名称，获取对应的TimePercnode
	 * 
	 * @param typeName
	 * @return
	 */
	public TimePercnode getTypeNode(String typeName) {
		for (Entry<TimePercnode, List<TimePercnode>> entry : nodeMap.entrySet()) {
			if (entry.getKey().getNodeName().equals(typeName)) {
				return entry.getKey();
			}
		}

		return null;
	}

	/**
	 * 根据已选择的subType名称，获取对应的TimePercnode
	 * 
	 * @param typeNode
	 * @param subTypeName
	 * @return
	 */
	public TimePercnode getSubTypeNode(TimePercnode typeNode, String subTypeName) {
		for (Entry<TimePercnode, List<TimePercnode>> entry : nodeMap.entrySet()) {
			// Matches the top-level node by name rather than by identity.
			if (entry.getKey().getNodeName().equals(typeNode.getNodeName())) {
				for (TimePercnode subNode : entry.getValue()) {
					if (subNode.getNodeName().equals(subTypeName)) {
						return subNode;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取当前的编辑框template模板界面
	 * 
	 * @return
	 */
	public String getTemplate() {
		return getTemplate(currentType.getNode());
	}

	/**
	 * 通过类型获取编辑框模板标号
	 * 
	 * @param node
	 * @return
	 */
	public String getTemplate(TimePercnode node) {
		// Paths containing "2005" choose between two templates by whether they also contain
		// "[1256]"; paths with only "2003" give "20401"; any other path gives an empty string.
		String template = "";
		if (node.getFullPathList().contains("2005")) {
			if (node.getFullPathList().contains("[1256]")) {
				template = "20602";
			} else {
				template = "20601";
			}
		} else if (node.getFullPathList().contains("2003")) {
			template = "20401";
		}
		return template;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	/**
	 * Non-static inner class pairing a top-level category node with one of its sub-nodes.
	 */
	public class TimeEditType {
		private TimePercnode node;
		private TimePercnode subNode;

		public TimeEditType(TimePercnode node, TimePercnode subNode) {
			this.node = node;
			this.subNode = subNode;
		}

		public TimePercnode getNode() {
			return node;
		}

		public TimePercnode getSubNode() {
			return subNode;
		}

		public void setNodes(TimePercnode node, TimePercnode subNode) {
			this.node = node;
			this.subNode = subNode;
		}
	}
}
