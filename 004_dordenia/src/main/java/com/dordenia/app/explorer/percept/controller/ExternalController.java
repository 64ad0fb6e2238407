/*
 * Receives editor and explorer events, which may arrive on any thread, and queues them in two
 * concurrent queues. Each event schedules one Swing event-dispatch task, and that task polls and
 * handles one event. The handlers keep four things in step: the ExplorerModel's node and view
 * maps, the per-node list panes inside TableShowPane, the business controller's menu and toolbar,
 * and the AnimationPane navigation circles. Two pieces of shared state gate the work. While the
 * static ExplorerUIModel.running flag is set, events are discarded. The uimodel update flag is
 * raised while an explorer event is applied and cleared on every normal exit.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 外部事件监听
 * @see ExplorerListener
 * @see ISEditorListener
 */
public class ExternalController implements ISEditorListener, ExplorerListener{

	/**
	 * Source of the model, the data show pane, the navigation pane, the business controller and
	 * the frame-lock state; all of these are read through it on every event.
	 */
	private PerceptFrame frame;

	/** 数据模型*/
	private ExplorerModel model;

	/** UI模型*/
	private ExplorerUIModel uimodel;

	/** 当前table*/
	private OIsListPane curtable;

	/** 视图面板*/
	private TableShowPane showPane;

	/** 日志*/
	protected static Logger log = OriLog.getLogger(ExternalController.class); 

	/** executor*/
	private ExecutorService executorService = null;

	/** ExplorerEvent queue*/
	private ConcurrentLinkedQueue<ExplorerEvent> events;
	/** ISEditorEvent queue*/
	private ConcurrentLinkedQueue<ISEditorEvent> eventsISEditor;

	/**
	 * Reads the model, UI model and show pane once, so the frame must already have built them. The
	 * show pane must be a TableShowPane, or the cast throws.
	 */
	public ExternalController(PerceptFrame frame){
		this.frame = frame;
		this.model = frame.getModel();
		this.uimodel = model.getUimodel();
		this.showPane = (TableShowPane) frame.getDataShowPane();
		executorService = Executors.newSingleThreadExecutor();
		// Concurrent queues let listener calls come from any thread while polling happens on the
		// dispatch thread.
		events = new ConcurrentLinkedQueue<ExplorerEvent>();
		eventsISEditor = new ConcurrentLinkedQueue<ISEditorEvent>();
	}

	/**
	 * Queues first and then schedules one task, so the number of tasks equals the number of events
	 * and FIFO order holds. A task whose event was discarded still consumes exactly one entry.
	 */
	public void fireISEditorChanged(final ISEditorEvent isee) {
		eventsISEditor.add(isee);
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				handleISEditorChanged();
			}
		});
	}

	/**	
	 * 事件处理
	 * <br>
	 * 抽取队列里事件，增量更新界面数据显示
	 */	
	public void handleISEditorChanged(){
		// A null poll means another task already drained the queue, so there is nothing to do.
		ISEditorEvent isee = eventsISEditor.poll();
		if(isee == null) return;
		log.info("fireISEditorChanged start");
		// The event is dropped, not requeued, while a path change is in progress; only the update
		// flag is reset.
		if(ExplorerUIModel.isRunning()) {
			log.info("ExplorerUIModel.isRunning() ,retrun ");
			uimodel.setUpdate(false);
			return;
		}
		// When the frame is locked, the running flag is cleared and the event is discarded.
		if(frame.isFrameLocking()){
			ExplorerUIModel.running = false;
			return;
		}

		// The selected table is cached before dispatch; the switch and close branches read it.
		curtable = showPane.getSelectedTable();
		// Type 1, logged as EXPLORER_SWITCH, carries the target path string as data; null or empty
		// data is ignored.
		if(isee.getType() == 1){
			log.info("eventtype = EXPLORER_SWITCH");
			if(isee.getData() == null || isee.getData().toString().isEmpty())return;
			String curpath = model.getPath();
			String newpath = (String) isee.getData();
			log.info("curpath="+curpath+",newpath = "+newpath);
			// On a real path change, running is re-checked and set before the locate state and
			// changePath; this method does not clear running afterwards.
			if(!curpath.equals(newpath)){
				log.info("curpath not equals newpath");
				if(ExplorerUIModel.isRunning()) return;
				ExplorerUIModel.running = true;
				//state
				uimodel.setLocate(true, null);
				//path & label
				model.changePath(newpath);
				log.info("change path and label end");
			}else{
				//menu and toolbar
				log.info("curpath equals newpath");
				// If the path is unchanged, only the menu and toolbar are recomputed from the
				// current selection, and never for semantic-dimension paths.
				if(curtable != null && !PercNodeHelper.isSementicDimension(curpath))
					frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());
			}
			uimodel.setUpdate(false);
		}else if(isee.getType() == 0){
			String path = model.getPath();
			log.info("eventtype = EXPLORER_UPDATE,path = "+path);
			if(PercNodeHelper.isSementicDimension(path)){
				log.info("path is SementicDimension,path = "+path);
				if(ExplorerUIModel.isRunning()) return;
				ExplorerUIModel.running = true;
				//state
				uimodel.setDirect(true);
				//path & label
				model.changePath((String)isee.getData());
				log.info("change path end,path = "+(String)isee.getData());
			}
			uimodel.setUpdate(false);
		}else if(isee.getType() == 3){
			log.info("eventtype = ISEDITOR_CLOSE");
			if(curtable != null){
				List<IsView> items =curtable.getSelectedIsViews();
				String path = model.getPath();
				log.info("path ="+path);
				if(!PercNodeHelper.isSementicDimension(path)){
					log.info("path is not SementicDimension");
					frame.getBusinessController().changeMenuAndToolBar(items);
				}
			}
		}
	}

	/**
	 * Same queue-then-schedule pattern as fireISEditorChanged, applied to explorer events.
	 */
	public void explorerStateChanged(final ExplorerEvent ee) {
		events.add(ee);
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				explorerStateChanged();
			}
		});
	}

	/**	
	 * 事件处理
	 * <br>
	 * 抽取队列里事件，增量更新界面数据显示
	 */	
	public synchronized void explorerStateChanged(){
		// Polls one event; the method is synchronized, so concurrent callers handle events one at
		// a time.
		ExplorerEvent ee = events.poll();
		if(ee == null) return;
		// Dropped while running, exactly as in the editor handler.
		if(ExplorerUIModel.isRunning()) {
			log.info("ExplorerUIModel.isRunning() ,retrun ");
			uimodel.setUpdate(false);
			return;
		}
		// Node-structure events 3, 4 and 5 clear the update flag first and are fully handled by
		// handleNodeChange.
		if(ee.getEventType() == 3
				|| ee.getEventType() == 4
		|| ee.getEventType() == 5) {
			uimodel.setUpdate(false);
			handleNodeChange(ee);
			return;
		}
		else if(ee.getEventType() == 11
				||ee.getEventType() == 0
				||ee.getEventType() == 2
				||ee.getEventType() == 1
				||ee.getEventType() == 12
				||ee.getEventType() == 13
				||ee.getEventType() == 14
				||ee.getEventType() == 15
				||ee.getEventType() == 16
				||ee.getEventType() == 17
				||ee.getEventType() == 22
				||ee.getEventType() == 21){
			// Only the listed types refresh curtable; any other type keeps the table cached by an
			// earlier event.
			curtable = showPane.getSelectedTable();
		}
		log.info("path = "+model.getPath());
		// Raised here, and every return below, including those through updateCircles, lowers it
		// again.
		uimodel.setUpdate(true);
		if(model.getPath() == null){
			uimodel.setUpdate(false);
			log.info("path = null,return");
			return;
		}
		// Parameter keys depend on the event type, for example "infos", "group", "oldNode",
		// "info", "isid" and "tpid".
		HashMap<String, Object> map = ee.getParams();
		// Type 11 is a batch of snippets. Only snippets whose node id is a key of
		// model.getIsViews(), meaning a node currently loaded, are turned into views.
		if(ee.getEventType() == 11) {
			List<InfoSnippet> infos = (List<InfoSnippet>) map.get("infos");
			if(infos ==null || infos.isEmpty()){
				log.info("no info snippet");
				uimodel.setUpdate(false);
				return;
			}
			List<IsView> showNow = new ArrayList<IsView>();
			for(InfoSnippet is : infos){
				if(model.getIsViews().keySet().contains(is.getNodeid())){
					IsView isView = OISEditorProcessor.transformInfoSnippet(is);
					showNow.add(isView);
				}
			}
			if(!showNow.isEmpty()){
				log.info("addIsViews size "+showNow.size());
				boolean addToCur = false;
				for(IsView isView : showNow){
					// The result of addIsView decides the table action. If the same id comes back,
					// a new row is added. If a different view comes back, that existing row is
					// updated. If null comes back, the table is left unchanged.
					IsView ret = model.addIsView(isView);
					String label = (String) isView.get("nodeid");
					OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
					if(ret!= null && ret.getId().equals(isView.getId())) {
						tableByLabelName.addIsView(isView);	
					}
					else if(ret != null) {
						tableByLabelName.updateIsView(ret);
					}
					// Set when any snippet belongs to the current node, so the menu and toolbar
					// are recomputed once after the loop rather than per item.
					if(label.equals(model.getCurNode().getId())){
						addToCur = true;
					}
				}
				if(addToCur && !PercNodeHelper.isSementicDimension(model.getPath())){
					frame.getBusinessController().changeMenuAndToolBar(showPane.getSelectedTable().getSelectedIsViews());
				}
			}
			// Refreshes the node counts and the circles, and also clears the update flag.
			updateCircles();
			log.info("fireISEditorChanged end");
			return;
		}
		// Group events 12 to 17. Per the logs, 12/15 add, 13/16 update and 14/17 delete a group
		// view, working on the result of getClone() rather than the event's object.
		if(ee.getEventType() == 12 
				|| ee.getEventType() == 13
				|| ee.getEventType() == 14
				|| ee.getEventType() == 15
				|| ee.getEventType() == 16
				|| ee.getEventType() == 17) {
			ExplorerEvent e = ee;
			//update view data
			// get groupview clone
			String oldNodeId = null, newNodeId = null;
			IsView groupView = ((IsView)map.get("group")).getClone();
			oldNodeId = (String) map.get("oldNode");
			newNodeId = (String) groupView.get("nodeid");
			// A missing oldNode means the group did not move, so the old and new node ids are the
			// same.
			if(oldNodeId == null) oldNodeId = newNodeId;
			// If neither node is loaded, only a semantic-dimension view reacts: it updates or
			// deletes inside the semantic node's table, and adds (12/15) are ignored there.
			if(!model.getIsViews().keySet().contains(oldNodeId) && !model.getIsViews().keySet().contains(newNodeId)){
				if(PercNodeHelper.isSementicDimension(model.getPath())){
					String semanticNodeid = PercNodeHelper.getNodeidByPath(model.getPath());
					OIsListPane tableByLabelName = showPane.getTableByLabelName(semanticNodeid);
					if(e.getEventType() == 13 || e.getEventType() == 16){
						if(tableByLabelName != null){
							log.info("updateGroupView in semantic");
							IsView updView = model.updateGroupView(groupView, semanticNodeid);
							if(updView != null){
								tableByLabelName.updateIsView(groupView);
							}
						}
					}
					else if(e.getEventType() == 14 || e.getEventType() == 17){
						if(tableByLabelName != null){
							log.info("deleteGroupView in semantic");
							IsView delView = model.deleteIsView(semanticNodeid, groupView.getId());
							if(delView != null){
								tableByLabelName.deleteIsView(groupView.getId());
							}
						}
					}
				}
			}else{
				//find table
				OIsListPane tableByLabelName = showPane.getTableByLabelName(newNodeId);
				if(e.getEventType() == 12 || e.getEventType() == 15){
					log.info("addGroupView");
					model.addIsView(groupView);
					tableByLabelName.addIsView(groupView);
				}else if(e.getEventType() == 14 || e.getEventType() == 17){
					log.info("deleteGroupView");
					model.deleteIsView(newNodeId, groupView.getId());
					tableByLabelName.deleteIsView(groupView.getId());
				}else if(e.getEventType() == 13 || e.getEventType() == 16){
					log.info("updateGroupView");
					// When the group moved between nodes, it is deleted from the old node's table
					// and added to the new one, and each step is skipped if that table is absent.
					if(newNodeId.equals(oldNodeId)){
						model.updateGroupView(groupView);
						tableByLabelName.updateIsView(groupView);
					}else{
						tableByLabelName = showPane.getTableByLabelName(oldNodeId);
						if(tableByLabelName != null){
							model.deleteIsView(oldNodeId, groupView.getId());
							tableByLabelName.deleteIsView(groupView.getId());
						}
						tableByLabelName = showPane.getTableByLabelName(newNodeId);
						if(tableByLabelName != null){
							model.addIsView(groupView);
							tableByLabelName.addIsView(groupView);
						}
					}

				}					
				//menu and toolbar
				if(newNodeId!=null && model.getCurNode()!=null && newNodeId.equals(model.getCurNode().getId()) && !PercNodeHelper.isSementicDimension(model.getPath()))
					frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());				
			}
			uimodel.setUpdate(false);
			log.info("groupChanged end");
			return;			
		}else{
			// The inhertitle and infocat values are split on "}" and only the first element is
			// kept; for semantic and tpid, JSONObject.NULL counts as absent.
			String inhertitle = null;
			if(map.get("inhertitle") != null) {
				inhertitle = (String) map.get("inhertitle");
				inhertitle = PercNodeHelper.parseNodePathList(inhertitle, "}").get(0);
			}
			String infocat = null;
			if(map.get("infocat") != null) {
				infocat = (String) map.get("infocat");
				infocat = PercNodeHelper.parseNodePathList(infocat, "}").get(0);
			}
			List<String> semantic = null;
			if(map.get("semantic") != null && map.get("semantic") != JSONObject.NULL){
				semantic = PercNodeHelper.parseNodePathList(map.get("semantic").toString(), "}");
			}
			String isid = null;
			if(map.get("isid") != null) {
				isid = (String) map.get("isid");
			}
			String tpid = null;
			if(map.get("tpid") != null && map.get("tpid") != JSONObject.NULL) {
				tpid = (String) map.get("tpid");
			}
			log.info("inhertitle = " +inhertitle + ",infocat = "+infocat+",semantic = "+semantic+",isid = "+isid+",tpid = "+tpid);
			// Create, logged as INFOSNIPPET_CREATE, for types 0 and 22; it uses the same addIsView
			// result rule as the batch case.
			if(ee.getEventType() == 0 || ee.getEventType() == 22){
				//create
				log.info("eventtype = INFOSNIPPET_CREATE");
				InfoSnippet is = (InfoSnippet) map.get("info");
				if(model.getIsViews().keySet().contains(is.getNodeid())){
					IsView isView = OISEditorProcessor.transformInfoSnippet(is);
					String label = is.getNodeid();
					log.info("addIsView");
					IsView ret = model.addIsView(isView);
					OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
					if(ret!= null && ret.getId().equals(isView.getId())) {
						tableByLabelName.addIsView(isView);	
					}
					else if(ret != null){
						tableByLabelName.updateIsView(ret);
					}
					if(label.equals(model.getCurNode().getId()) && !PercNodeHelper.isSementicDimension(model.getPath()))
						frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
				}
				// Runs even when the snippet's node is not loaded, so counts in the circles still
				// refresh.
				updateCircles();
			}else if(ee.getEventType() == 1){
				//update, 
				log.info("eventtype = INFOSNIPPET_UPDATE");
				// Update, type 1: the snippet may have moved from oldNode to its current node id.
				InfoSnippet is = (InfoSnippet) map.get("info");
				String oldNodeId = null, newNodeId = null;
				oldNodeId = (String) map.get("oldNode");
				newNodeId = is.getNodeid();
				if(oldNodeId == null) oldNodeId = newNodeId;
				// If neither node is loaded and the path is semantic, the isid row is removed and
				// the transformed view is re-added through the three-argument addIsView.
				if(!model.getIsViews().keySet().contains(oldNodeId) && !model.getIsViews().keySet().contains(newNodeId)){
					if(PercNodeHelper.isSementicDimension(model.getPath())){
						String semanticNodeid = PercNodeHelper.getNodeidByPath(model.getPath());
						OIsListPane tableByLabelName = showPane.getTableByLabelName(semanticNodeid);
						if(tableByLabelName != null){
							IsView ret = model.deleteIsView(semanticNodeid, isid);
							if(ret!=null){
								IsView isView = OISEditorProcessor.transformInfoSnippet(is);
								((OIsListPane)showPane.getTableMap().get(semanticNodeid)).deleteIsView(isid);
								tableByLabelName.deleteIsView(isid);
								IsView addView = model.addIsView(semanticNodeid, isView, true);
								if(addView != null && addView.getId().equals(isView.getId()))
									tableByLabelName.addIsView(addView);
							}
						}
					}
				}else{
					log.info("updateIsView");
					IsView isView = OISEditorProcessor.transformInfoSnippet(is);
					// If either node is loaded, the view is deleted from the old node's table and
					// then added to the new node's table. When the node did not change, this
					// removes and re-adds the same row.
					String label = oldNodeId;
					OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
					//delete old
					if(tableByLabelName != null){
						IsView ret = model.deleteIsView(label, isView.getId());
						if(ret != null && ret.getId().equals(isView.getId())) {
							tableByLabelName.deleteIsView(isView.getId());
						}
						else if(ret != null) {
							tableByLabelName.updateIsView(ret);
						}
						if(label.equals(model.getCurNode().getId()) && !PercNodeHelper.isSementicDimension(model.getPath()))
							frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
					}
					//add new
					tableByLabelName = showPane.getTableByLabelName(is.getNodeid());
					if(tableByLabelName != null){
						IsView ret = model.addIsView(isView);
						if(ret!= null && ret.getId().equals(isView.getId())) {
							tableByLabelName.addIsView(isView);	
						}
						else if(ret != null){
							tableByLabelName.updateIsView(ret);
						}
						if(is.getNodeid().equals(model.getCurNode().getId()) && !PercNodeHelper.isSementicDimension(model.getPath()))
							frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
					}
				}
				updateCircles();		
			}else if((ee.getEventType() == 2 || ee.getEventType() == 21)){
				//delete		
				log.info("eventtype = INFOSNIPPET_DELETE");
				// Delete, types 2 and 21: the node id is derived from the parsed infocat path, and
				// the snippet id comes from isid.
				String nodeid = PercNodeHelper.getNodeidByPath(infocat);
				if(model.getIsViews().keySet().contains(nodeid)){
					//find table 
					String sid = isid;
					String label = nodeid;
					log.info("delete sid = "+sid);
					IsView ret = model.deleteIsView(nodeid, sid);
					// The table is looked up through getTableMap, and no table action is taken if
					// the label has no pane.
					if(showPane.getTableMap().get(label) != null) {
						if(ret != null && ret.getId().equals(sid)){
							((OIsListPane)showPane.getTableMap().get(label)).deleteIsView(sid);
						}
						else if(ret != null) {
							((OIsListPane)showPane.getTableMap().get(label)).updateIsView(ret);
						}
					}
					if(label.equals(model.getCurNode().getId()) && !PercNodeHelper.isSementicDimension(model.getPath()))
						frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());
				}else if(PercNodeHelper.isSementicDimension(model.getPath())){
					String semanticNodeid = PercNodeHelper.getNodeidByPath(model.getPath());
					IsView ret = model.deleteIsView(semanticNodeid, isid);
					if(ret != null){
						final OIsListPane isListPane = (OIsListPane)showPane.getTableMap().get(semanticNodeid);
						if(isListPane != null){
							isListPane.deleteIsView(isid);
							if(isListPane.getModel().getDataList().isEmpty()){
								log.info("removeSemanticItem ,semanticNodeid = "+semanticNodeid);
								showPane.getTabbedpane().removeItemById(semanticNodeid);
								if(showPane.getTabbedpane().getTablist().getItemSize()>0){
									showPane.getTabbedpane().selectItem(0);
									String newNodeid = showPane.getTabbedpane().getSelectedItemID();
									String newPath = PercNodeHelper.cutPathByLevel(model.getPath(), 3)+"["+newNodeid+"]";
									log.info("after removeSemanticItem ,changePath = "+newPath);
									model.changePath(newPath);
								}
							}
							// If tabs remain, the view returns to the level-2 path only when
							// needHideSementicNode says so; if none remain, it always returns, and
							// the second circle is rebuilt.
							if(showPane.getTabbedpane().getTablist().getItemSize() > 0){
								//back to parent node when the semantic node should be hidden
								if(needHideSementicNode()){
									String newPath = PercNodeHelper.cutPathByLevel(model.getPath(), 2);
									log.info("after removeSemanticItem ,back parent node = "+newPath);
									model.changePath(newPath);
									refreshCircles(false, true);
								}
							}else{
								//no item left, back to parent node
								String newPath = PercNodeHelper.cutPathByLevel(model.getPath(), 2);
								log.info("after removeSemanticItem ,back parent node = "+newPath);
								model.changePath(newPath);
								refreshCircles(false, true);
							}
						}
					}
				}
				updateCircles();
			}else if(ee.getEventType() == 10){
				// Type 10, logged as TIMEPERIOD_SWITCH, stores the new time period and resets
				// navigation to the "[1]" path.
				log.info("eventtype = TIMEPERIOD_SWITCH");
				model.setTpid(tpid);
				model.changePath("[1]");
				uimodel.setUpdate(false);
			}else{
				// Any other event type changes nothing and only lowers the update flag.
				uimodel.setUpdate(false);
			}
			log.info("fireISEditorChanged end");
		}
	}

	/**	
	 * 更新icon和数值展示
	 * 
	 */
	private void updateCircles(){
		// Recomputes the model nodes, then refills the second circle when the path level is at
		// least 2, always refills the first circle, and clears the update flag.
		log.info("updateModel start");
		model.updateNodes();
		String path = model.getPath();
		int level = PercNodeHelper.getPathLevel(path);
		log.info("path = "+ path+",level = "+level);
		//1.update
		if(level >= 2) {
			log.info("level >=3 reFillSecondCircleElements");
			((AnimationPane)frame.getNavigationPane()).reFillSecondCircleElements();
		}
		log.info("reFillFirstCircleElements");
		((AnimationPane)frame.getNavigationPane()).reFillFirstCircleElements();
		uimodel.setUpdate(false);
		log.info("updateModel end");
	}

	/**	
	 * 判断被修改的节点是否为当前语义维度下的叶子节点
	 *
	 * @param node 被修改的节点
	 */
	private boolean isSemanticLeafNodeChanged(Percnode node) {
		// Returns true only when the current path is a semantic dimension at level 4 and the
		// level-3 node's child id list contains the id built from that parent and the changed
		// node.
		if(!PercNodeHelper.isSementicDimension(model.getCurPath())) return false;
		if(PercNodeHelper.getPathLevel(model.getCurPath())!=4) return false;
		Percnode parent = model.getNodes().get(3);
		if(parent.getChildrenIdList().contains(PercNodeHelper.getSemanticLeafNodeid(parent.getId(), node.getId())))return true;
		return false;
	}
	
	private boolean needHideSementicNode(){
		// Re-fetches the level-3 node with an empty first argument; the node is hidden unless the
		// fetch succeeds and reports a count above 1, so a null result also means hide.
		Percnode parent = model.getNodes().get(3);
		Percnode percNode = OISEditorProcessor.getPercNode("", parent.getId(), false, false);
		if(percNode != null && percNode.getIscount() > 1) return false;
		return true;
	}

	/**
	 * Node events. The model's node map is keyed by level, so the parent is the entry at node
	 * height minus 1. Any exception is logged and the update flag cleared, and a null "node"
	 * parameter returns without clearing it.
	 */
	private synchronized void handleNodeChange(ExplorerEvent ee) {
		try {
			Percnode node = (Percnode) ee.getParams().get("node");
			if(node == null) return;
			boolean needRebuildFirstLevelCircle = false;
			boolean needRebuildSecondLevelCircle = false;
			int nodeHeight = node.getHeight();
			Percnode parent = model.getNodes().get(nodeHeight - 1);
			// If the node lists the loaded parent, this is a structural change under that parent;
			// otherwise only a semantic leaf rename is handled.
			if(parent!=null && node.getParentIdList().contains(parent.getId())) {
				// Type 3 re-fetches the parent and stores it at level 3, then finds the node's
				// index among its children (0 if it is absent) and inserts a tab at that index. If
				// the current node is at height 4 and "locate" is true, the path switches to the
				// new node.
				if(ee.getEventType() == 3) {
					Percnode parentNode = (Percnode) OISEditorProcessor.getPercNode("1", parent.getId(), false, false);
					//node list
					model.getNodes().put(3, parentNode);
					int index = 0;
					for(int i = 0; i < parentNode.getChildren().size(); i++) {
						if(node.getId().equals(parentNode.getChildren().get(i).getId())) {
							index = i;
							break;
						}
					}
					//path
					model.addNodeList(node.getId());
					showPane.addItem(node.getId(), node.getDispName(),index);
					Object needLocate = ee.getParams().get("locate");
					if(model.getCurNode().getHeight() == 4 && needLocate!=null && needLocate.equals(true)) {
						model.changePath(PercNodeHelper.cutPathByLevel(model.getPath(), 3)+"[" + node.getId() + "]");
					}
				}
				else if(ee.getEventType() == 4) {
					//remove
					List<Percnode> children = parent.getChildren();
					// A disabled node is removed from the parent's child list and id list. A
					// height-2 node marks the first circle for rebuild; a height-3 node marks the
					// second.
					if(node.isIsDisabled()) {
						for(int i = 0; i < children.size(); i++) {
							Percnode child = children.get(i);
							if(child.getId().equals(node.getId())) {
								children.remove(i);
								parent.getChildrenIdList().remove(node.getId());
								if(nodeHeight == 2) needRebuildFirstLevelCircle = true;
								else if(nodeHeight == 3) needRebuildSecondLevelCircle = true;
								// If the current path shows the removed node, a new target is
								// chosen from a fresh parent fetch. A null fetch cuts the path to
								// height−2, and an empty child list cuts it to height−1. Otherwise
								// the first child is used, and when that child has height 3 its
								// own first child is appended too. The sleeps run on the dispatch
								// thread.
								if(model.getPath().contains("[" + node.getId() + "]")) {
									Thread.sleep(200);
									String locatePath = null;
									Percnode percNode = (Percnode) OISEditorProcessor.getPercNode("1", parent.getId(), false, false);
									if(percNode == null){
										locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), nodeHeight - 2);
									}else if(percNode.getChildren().isEmpty()){
										locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), nodeHeight - 1);
									}else{
										Percnode targetNode = percNode.getChildren().get(0);
										if(targetNode.getHeight() == 3) {
											locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), nodeHeight - 1)
													+ "[" + targetNode.getId() + "]" + "[" + targetNode.getChildren().get(0).getId() + "]";
										}
										else {
											locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), nodeHeight - 1)
													+ "[" + targetNode.getId() + "]";
										}
									}
									// Falls back to the level-1 cut if the chosen cut produced
									// null.
									if(locatePath == null) {
										locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), 1);
									}
									model.getUimodel().setLocate(true, null);
									Thread.sleep(100);
									model.changePath(locatePath);
									// changePath rebuilds the navigation itself, so both rebuild
									// flags are cleared.
									needRebuildFirstLevelCircle = false;
									needRebuildSecondLevelCircle = false;
								}
								break;
							}
						}
					} else {
						//edit
						boolean existed = false;
						for(int i = 0; i < children.size(); i++) {
							Percnode child = children.get(i);
							if(child.getId().equals(node.getId())) {					
								children.set(i, node);
								node.setIscount(child.getIscount());
								if(model.getNodes().get(4) != null){
									if(model.getCurNode().getId().equals(node.getId())){
										model.getNodes().put(4, node);
									}
									if(node.getHeight() ==4){
										showPane.getTabbedpane().getTablist().getModel().setTabbedItemSName(i, node.getDispName());
									}
								}
								existed = true;
								break;
							}
						}
						// An edited node not found among the children is treated as new, so its
						// level's circle is rebuilt.
						if(!existed) {
							if(nodeHeight == 2) needRebuildFirstLevelCircle = true;
							else if(nodeHeight == 3) needRebuildSecondLevelCircle = true;
						}
					}
				}
				else if(ee.getEventType() == 5) {
					//delete
					List<Percnode> children = parent.getChildren();
					// Type 5 removes the node from the parent's child list and id list and removes
					// its tab by display name; if the current path is among the node's full paths,
					// the first tab is selected.
					for(int i = 0; i < children.size(); i++) {
						Percnode child = children.get(i);
						if(child.getId().equals(node.getId())) {
							children.remove(i);
							parent.getChildrenIdList().remove(node.getId());
							break;
						}
					}
					showPane.getTabbedpane().removeItem(node.getDispName());
					if(node.getFullPathList().contains(model.getPath())) {
						showPane.getTabbedpane().getTablist().setSelectedIndex(0);
					}
				}
			} else	{
				//该情况是语义维度下叶子节点属性值被修改的情况
				if(isSemanticLeafNodeChanged(node)) {
					// A semantic leaf rename updates the matching child's display name and its tab
					// title at the same index.
					if(ee.getEventType() == 4) {
						//update name
						parent = model.getNodes().get(3);
						List<Percnode> children = parent.getChildren();
						for(int i = 0; i < children.size(); i++) {
							Percnode child = children.get(i);
							if(child.getId().equals(PercNodeHelper.getSemanticLeafNodeid(parent.getId(),node.getId()))) {
								child.setDispName(node.getDispName());
								//need change the tab title
								showPane.getTabbedpane().getTablist().getModel().setTabbedItemSName(i, node.getDispName());
								break;
							}
						}
					}
				}
			}
			// Neither flag may be set, in which case refreshCircles only refills the existing
			// circles.
			refreshCircles(needRebuildFirstLevelCircle, needRebuildSecondLevelCircle);
			uimodel.setUpdate(false);
		} catch(Exception e) {
			log.error("handleNodeChange error", e);
			uimodel.setUpdate(false);
		}
	}

	/**
	 * The first-circle flag wins over the second. Either rebuild re-fetches the parent node for
	 * that level and keeps the current child selected as a "[id]" string. The circle's mode then
	 * follows the path level: changeForSecond or changeForIcon for the first circle, and
	 * changeForSecond or changeForThird for the second.
	 */
	public void refreshCircles(boolean needRebuildFirstLevelCircle,
			boolean needRebuildSecondLevelCircle) {
		if(needRebuildFirstLevelCircle) {
			String parentId = model.getNodes().get(1).getId();
			String curSelected = null;
			if(model.getCurNode().getHeight() > 1) {
				curSelected = "[" + model.getNodes().get(2).getId() + "]";
			}
			model.getNodes().put(1, (Percnode) OISEditorProcessor.getPercNode("1", parentId, false, false));
			((AnimationPane)frame.getNavigationPane()).buildFirstLevelCircle(curSelected);
			int curLevel = PercNodeHelper.getPathLevel(model.getPath());
			if(curLevel >= 2) {
				((AnimationPane)frame.getNavigationPane()).getFirstCircle().changeForSecond();
			}
			if(curLevel >= 3) {
				((AnimationPane)frame.getNavigationPane()).getFirstCircle().changeForIcon();
			}
		}						
		else if(needRebuildSecondLevelCircle) {
			String parentId = model.getNodes().get(2).getId();
			String curSelected = null;
			if(model.getCurNode().getHeight() > 2) {
				curSelected = "[" + model.getNodes().get(3).getId() + "]";
			}
			model.getNodes().put(2, (Percnode) OISEditorProcessor.getPercNode("1", parentId, false, false));
			((AnimationPane)frame.getNavigationPane()).buileSecondLevelCircle(curSelected);
			int curLevel = PercNodeHelper.getPathLevel(model.getPath());
			if(curLevel == 2) {
				((AnimationPane)frame.getNavigationPane()).getSecondCircle().changeForSecond();
			} else if(curLevel >= 3) {
				((AnimationPane)frame.getNavigationPane()).getSecondCircle().changeForThird();
			}								
		}
		else {
			// Without a rebuild, both circles are refilled as in updateCircles, but without
			// updateNodes and without clearing the update flag.
			synchronized (this){
				int level = PercNodeHelper.getPathLevel(model.getPath());
				if(level >= 2) {
					((AnimationPane)frame.getNavigationPane()).reFillSecondCircleElements();
				}
				((AnimationPane)frame.getNavigationPane()).reFillFirstCircleElements();
			}
		}
	}	
}
