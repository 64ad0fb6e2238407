/*
 * Receives change events from the item editor and from the explorer, and applies them to the
 * explorer model, the per-node tables of the data show pane, the menu and toolbar, and the
 * navigation circles. Each incoming event goes onto a concurrent queue, and a runnable is posted
 * to the Swing event thread that polls one event, so events are handled one at a time in arrival
 * order on that thread. Both handlers first check ExplorerUIModel's static running flag and drop
 * the polled event while a path change is underway. Explorer events also raise the ui model's
 * update flag for the duration of their work. Node events go to handleNodeChange, while item and
 * group events update the model and the matching table and then redraw the circles through
 * updateCircles or refreshCircles.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.InfoGroup;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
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
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.GroupIsViewTranser;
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

public class ExternalController implements ISEditorListener,ExplorerListener{

	private PerceptFrame frame;
	private ExplorerModel model;
	private ExplorerUIModel uimodel;
	
	/**
	 * 缓存ISEditor传递过来的修改事件，由于整个事件的处理比较慢，实际时需要一个异步处理队列
	 */
	private ConcurrentLinkedQueue<ISEditorEvent> eventsISEditor;
	
	/**
	 * 当前表格
	 */
	private OIsListPane curtable;
	/**
	 * 语义维度表
	 */
	private TableShowPane showPane;
	protected static Logger log = OriLog
			.getLogger(ExternalController.class);

	/**
	 * Caches the frame's model and ui model once. The frame's data show pane must be a
	 * TableShowPane, or the cast fails here.
	 */
	public ExternalController(PerceptFrame frame){
		this.frame=frame;
		this.model = frame.getModel();
		uimodel=model.getUimodel();
		showPane = (TableShowPane)frame.getDataShowPane();
		
		executorService = Executors.newSingleThreadExecutor();
		events = new ConcurrentLinkedQueue<ExplorerEvent>();
		eventsISEditor = new ConcurrentLinkedQueue<ISEditorEvent>();
	}
	
	/**
	 * 缓存ItemsisEditor的修改
	 * 1、accept 后创建指标：表格添加指标，航迹条添加指标
	 * 2、update后更新指标：如果是当前指标，航迹条更新，否则航迹条不变
	 * 3、update后删除指标：如果删除指标是当前指标，航迹条删除，否则航迹条更新
	 * 4、类型切换：类型切换
	 */
	public void fireISEditorChanged(ISEditorEvent isee) {
		// One runnable is posted per queued event, and each runnable polls exactly one event.
		// Since invokeLater keeps order, events are handled in the order they arrived.
		eventsISEditor.add(isee);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				handleISEditorChanged();
			}
		});
	}
	/**
	 * Handles one queued editor event per call. Types other than switch, update and close pass
	 * through without effect.
	 */
	public void handleISEditorChanged()
	{
		ISEditorEvent isee = eventsISEditor.poll();
		// A null poll means an earlier runnable already took the event.
		if(isee==null)return;
		
		log.info("fireISEditorChanged start");
		
		// While a path change is running, the polled event is consumed without being handled, and
		// the update flag is cleared.
		if(ExplorerUIModel.isRunning()){
			log.info("ExplorerUIModel.isRunning() ,retrun ");
			uimodel.setUpdate(false);
			return;
		}
		// A locked frame also drops the event, and lowers the static running flag instead.
		if(frame.isFrameLocking()){
			ExplorerUIModel.running = false;
			return ;
		}
		// curtable is refreshed for every event that gets this far; the same-path and close
		// branches read it.
		curtable=showPane.getSelectedTable();
		
		if(isee.getType()==ISEditorEvent.EXPLORER_SWITCH)
		{
			log.info("eventtype = EXPLORER_SWITCH");
			// A missing or empty target path ends handling here without clearing the update flag.
			if(isee.getData()==null || isee.getData().toString().isEmpty()) return ;
			String curpath = model.getPath();
			String newpath = (String)isee.getData();
			log.info("curpath="+curpath+",newpath = "+newpath);
			if(!curpath.equals(newpath)){
				log.info("curpath not equals newpath");
				if(ExplorerUIModel.isRunning())
				{
					return ;
				}
				
				// The running flag is raised before changePath, so events arriving meanwhile are
				// dropped by the checks at the top of both handlers.
				ExplorerUIModel.running = true;
				uimodel.setLocate(true, null);
				model.changePath(newpath);
				log.info("change path and label end");
			}else{
				// Same path: the selected table is stored in ExplorerCache, and outside a semantic
				// dimension path the menu and toolbar are rebuilt from its selected rows.
				log.info("curpath equals newpath");
				if(curtable!=null)
					ExplorerCache.setCurTable(curtable);
				if(curtable!=null && !PercNodeHelper.isSementicDimension(curpath)){//当前导航节点和选择的表格是一致的情况
					frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());
				}
			}
			uimodel.setUpdate(false);
		}
		
		else if(isee.getType()==ISEditorEvent.EXPLORER_UPDATE){
			// Only on a semantic dimension path does an update event move anywhere; the event data
			// is the target path, opened in direct mode.
			String path = model.getPath();
			log.info("eventtype = EXPLORER_UPDATE,path = "+path);
			if(PercNodeHelper.isSementicDimension(path)){//语义维度节点：跳转到当前语义维度节点下
				log.info("path is SementicDimension,path = "+path);
				if(ExplorerUIModel.isRunning())
				{
					return ;
				}
				ExplorerUIModel.running = true;
				uimodel.setDirect(true);
				model.changePath((String)isee.getData());
				log.info("change path end,path = "+(String)isee.getData());
			}
			uimodel.setUpdate(false);
		}else if(isee.getType() == ISEditorEvent.ISEDITOR_CLOSE){
			log.info("eventtype = ISEDITOR_CLOSE");
			// Nothing happens when no table is selected, and on a semantic dimension path the menu
			// and toolbar are left as they are.
			if(curtable!=null){
				List<IsView> items = curtable.getSelectedIsViews();
				String path = model.getPath();
				log.info("path ="+path);
				//需要判断当前导航节点和选择的表格
				if(!PercNodeHelper.isSementicDimension(path)){//非语义维度节点：更新菜单和工具栏
					log.info("path is not SementicDimension");
					frame.getBusinessController().changeMenuAndToolBar(items);
				}
			}
		}
	}
	
	/**
	 * Explorer events waiting to be drained by explorerStateChanged(), one per posted runnable.
	 */
	private ConcurrentLinkedQueue<ExplorerEvent> events;
	private ExecutorService executorService;
	public void explorerStateChanged(ExplorerEvent ee) {
		// ExplorerInfoGroupManager sends its group events as 12-17 with the group itself: they take
		// the group branch (31-36) with the group's view, as the list shows it.
		Object group = ee.getParams() == null ? null : ee.getParams().get("group");
		// Worked case: a group event of type 14 becomes type 33 carrying the group's view. The
		// params map is copied first, so the sender's map is left unchanged. Any group that is not
		// a SerialGroup goes through the version transform.
		if (group instanceof InfoGroup && ee.getEventType() >= 12 && ee.getEventType() <= 17) {
			HashMap<String, Object> params = new HashMap<String, Object>(ee.getParams());
			params.put("group", group instanceof SerialGroup ? GroupIsViewTranser.transformSerialGroup((SerialGroup) group)
					: GroupIsViewTranser.transformVersionGroup((VersionGroup) group));
			ee = new ExplorerEvent(ee.getSource(), ee.getEventType() + 19, params);
		}
		events.add(ee);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				explorerStateChanged();
			}
		});
	}
	/**
	 * Synchronized on this, the same monitor that handleNodeChange and the refill branch of
	 * refreshCircles take.
	 */
	public synchronized void explorerStateChanged()
	{
		ExplorerEvent ee = events.poll();
		if(ee==null)return;
		
		// The polled event is discarded while a path change is running.
		if(ExplorerUIModel.isRunning()){
			log.info("ExplorerUIModel.isRunning() ,retrun ");
			uimodel.setUpdate(false);
			return ;
		}
		//导航节点事件
		if(ee.getEventType()==11 ||ee.getEventType()==12 ||ee.getEventType()==13
				||ee.getEventType()==14 ||ee.getEventType()==15 ||ee.getEventType()==16||ee.getEventType()==17)
		{
			uimodel.setUpdate(false);
			handleNodeChange(ee);
			return ;
		}
		
		//得到当前选中的表格，如果当前事件不是改变导航节点，那么该选中表格不能改变
		if(ee.getEventType()==20 ||ee.getEventType()==21 ||ee.getEventType()==23
				||ee.getEventType()==22 ||ee.getEventType()==31 ||ee.getEventType()==32
				||ee.getEventType()==33 ||ee.getEventType()==34
				||ee.getEventType()==35 ||ee.getEventType()==36
				||ee.getEventType()==25||ee.getEventType()==24)
		{
			curtable=showPane.getSelectedTable();
		}
		log.info("path = "+model.getPath());

		// The flag is raised for the work below, and each branch clears it again on a normal exit,
		// either directly or through updateCircles.
		uimodel.setUpdate(true);

		if(model.getPath()==null)
		{
			uimodel.setUpdate(false);
			log.info("path = null,return");
			return ;
		}
		
		final HashMap<String,Object> map = ee.getParams();
		// Type 20 carries a batch of snippets under "infos"; an empty or missing list ends with
		// the flag cleared.
		if(ee.getEventType()==20){
			List<InfoSnippet> infos = (List<InfoSnippet>) map.get("infos");
			if(infos==null || infos.isEmpty()){
				log.info("no info snippet");
				uimodel.setUpdate(false);
				return ;
			}
			List<IsView> showNow = new ArrayList<IsView>();
			for(InfoSnippet is : infos){
				// Only snippets whose node id is a key of the model's view map are converted and
				// shown.
				if(model.getIsViews().keySet().contains(is.getNodeid())){
					IsView snippetView = OISEditorProcessor.transformInfoSnippet(is);
					showNow.add(snippetView);
				}
			}
			
			if(!showNow.isEmpty()){
				log.info("addIsViews size "+showNow.size());
				boolean addToCur = false;
				for(IsView isView : showNow){
					IsView ret = model.addIsView(isView);
					String label =(String) isView.get("nodeid");
					OIsListPane  tableByLabelName = showPane.getTableByLabelName(label);
					// addIsView's result decides the table change. The same id means the view was
					// added and its row is appended. A different id means that other view's row is
					// refreshed instead. Null leaves the table untouched.
					if(ret!=null && ret.getId().equals(isView.getId())){
						tableByLabelName.addIsView(isView);
					}else if(ret!=null){
						tableByLabelName.updateIsView(ret);
					}
					// addToCur records whether any snippet belongs to the current node, so the
					// menu and toolbar are rebuilt once, after the loop.
					if(label.equals(model.getCurNode().getId()))
						addToCur = true;
				}
				
				if(addToCur){
					if(!PercNodeHelper.isSementicDimension(model.getPath()))
						frame.getBusinessController().changeMenuAndToolBar(showPane.getSelectedTable().getSelectedIsViews());
				}
			}
			// Runs even when no snippet matched, and clears the update flag.
			updateCircles();
			log.info("fireISEditorChanged end");
			return ;
		}
		if(ee.getEventType()==31 || ee.getEventType()==32 || ee.getEventType()==33||
				ee.getEventType()==34||ee.getEventType()==35
				||ee.getEventType()==36)//组信息变更
		{
			// The model and table get the clone returned by getClone. A group without oldNode is
			// treated as staying on its node.
			ExplorerEvent e = ee;
			IsView groupView = ((IsView)map.get("group")).getClone();
			String oldNodeId = (String)map.get("oldNode");//old
			String newNodeId = (String)groupView.get("nodeid");//new
			if(oldNodeId==null)oldNodeId = newNodeId;
			
			// The group is handled in place when either its old or its new node has views in the
			// model; otherwise only a semantic dimension path is adjusted.
			if(model.getIsViews().keySet().contains(oldNodeId) || model.getIsViews().keySet().contains(newNodeId)){//在当前路径显示
				OIsListPane  tabpane = showPane.getTableByLabelName(newNodeId);
				// After the +19 shift, the pairs 31/34, 32/35 and 33/36 come from 12/15, 13/16 and
				// 14/17, and mean add, update and delete.
				if(e.getEventType()==31 || e.getEventType()==34){
					log.info("addGroupView");
					model.addIsView(groupView);
					tabpane.addIsView(groupView);
				}else if(e.getEventType()==32 || e.getEventType()==35){
					log.info("updateGroupView");
					// A group that changed node is moved by deleting it from the old node's table
					// and adding it to the new node's table. Each step is skipped when that table
					// is absent.
					if(newNodeId.equals(oldNodeId)){
						model.updateGroupView(groupView);
						tabpane.updateIsView(groupView);
					}else{
						tabpane = showPane.getTableByLabelName(oldNodeId);
						if(tabpane!=null){
							model.deleteIsView(oldNodeId,groupView.getId());
							tabpane.deleteIsView(groupView.getId());
						}
						tabpane = showPane.getTableByLabelName(newNodeId);
						if(tabpane!=null){
							model.addIsView(groupView);
							tabpane.addIsView(groupView);
						}
					}
				}else if(e.getEventType()==33 || e.getEventType()==36){
					log.info("deleteGroupView");
					model.deleteIsView(newNodeId,groupView.getId());
					tabpane.deleteIsView(groupView.getId());
				}
				if(newNodeId!=null && model.getCurNode()!=null && newNodeId.equals(model.getCurNode().getId())){
					if(!PercNodeHelper.isSementicDimension(model.getPath()))
						frame.getBusinessController().changeMenuAndToolBar(tabpane.getSelectedIsViews());
				}
			}else if(PercNodeHelper.isSementicDimension(model.getPath())){
				String semanticNodeid=PercNodeHelper.getNodeidByPath(model.getPath());
				OIsListPane  table = showPane.getTableByLabelName(semanticNodeid);
				
				if(e.getEventType()==32 || e.getEventType()==35){
					if(table!=null){
						log.info("updateGroupView in semantic");
						IsView updView = model.updateGroupView(groupView, semanticNodeid);
						if(updView!=null)
							table.updateIsView(groupView);
					}
				}else if(e.getEventType()==33 || e.getEventType()==36){
					if(table!=null){
						log.info("deleteGroupView in semantic");
						IsView delView = model.deleteIsView(semanticNodeid,groupView.getId());
						if(delView!=null)
							table.deleteIsView(groupView.getId());
					}
				}
			}
			uimodel.setUpdate(false);
			log.info("groupChanged end");
			return ;
		}

		// parseNodePathList splits each text param on "}". inhertitle and infocat keep only the
		// first entry, semantic keeps the whole list, and JSONObject.NULL counts as missing for
		// semantic and tpid.
		String inhertitle = map.get("inhertitle")==null?null:PercNodeHelper.parseNodePathList((String)map.get("inhertitle"), "}").get(0);
		String infocat = map.get("infocat")==null?null:PercNodeHelper.parseNodePathList((String)map.get("infocat"), "}").get(0);
		List<String> semantic  = map.get("semantic")==null || map.get("semantic")==JSONObject.NULL?null:PercNodeHelper.parseNodePathList(map.get("semantic").toString(), "}");
		String isid = map.get("isid")==null?null:(String)map.get("isid");
		String tpid = map.get("tpid")==null || map.get("tpid")==JSONObject.NULL?null:(String)map.get("tpid");
		
		log.info("inhertitle = "+inhertitle+",infocat = "+infocat+",semantic = "+semantic+",isid = "+isid+",tpid = "+tpid);
		
		//infosnippet 事件 单一指标事件
		if(ee.getEventType()==21||ee.getEventType()==25)
		{
			log.info("eventtype = INFOSNIPPET_CREATE");
			InfoSnippet is = (InfoSnippet) map.get("info");//创建的infosnippet
			if(model.getIsViews().keySet().contains(is.getNodeid()))//当前infosnippet属于当前节点
			{
				IsView isView = OISEditorProcessor.transformInfoSnippet(is);
				String label = is.getNodeid();
				log.info("addIsView");//创建指标
				IsView ret = model.addIsView(isView);
				OIsListPane  tableByLabelName = showPane.getTableByLabelName(label);
				if(ret!=null && ret.getId().equals(isView.getId())){
					tableByLabelName.addIsView(isView);
				}else if(ret!=null){
					tableByLabelName.updateIsView(ret);
				}
				
				if(label.equals(model.getCurNode().getId())){
					if(!PercNodeHelper.isSementicDimension(model.getPath()))
						frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
				}
			}
			updateCircles();
		}else if(ee.getEventType()==23||ee.getEventType()==24)
		{
			log.info("eventtype = INFOSNIPPET_DELETE");
			// For a delete, the owning node is the deleted snippet's folder (every item has one; a notice has no inhertitle).
			String nodeid =  ((InfoSnippet) map.get("info")).getNodeid();
			
			if(model.getIsViews().keySet().contains(nodeid))//当前infosnippet属于当前节点
			{
				// The id removed is the isid param, not an id read from the snippet object.
				String sid = isid;
				String label = nodeid;
				
				log.info("delete sid = "+sid);
				IsView ret = model.deleteIsView(nodeid, sid);
				// The table is taken from the pane's table map and skipped when absent. A returned
				// view with another id is refreshed rather than removed.
				if(showPane.getTableMap().get(label)!=null){
					if(ret!=null && ret.getId().equals(sid)){
						showPane.getTableMap().get(label).deleteIsView(sid);
					}else if(ret!=null){
						showPane.getTableMap().get(label).updateIsView(ret);
					}
				}
				// Here the menu is rebuilt from curtable, which was read when the event arrived,
				// not from the node's own table.
				if(label.equals(model.getCurNode().getId())){
					if(curtable!=null && !PercNodeHelper.isSementicDimension(model.getPath()))
						frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());
				}
			}else if(PercNodeHelper.isSementicDimension(model.getPath())){
				String semanticNodeid=PercNodeHelper.getNodeidByPath(model.getPath());
				// The delete targets the semantic node named in the current path, and the UI
				// changes only when the model returns a removed view.
				IsView ret = model.deleteIsView(semanticNodeid, isid);
				if(ret!=null){
					OIsListPane isListPane = showPane.getTableMap().get(semanticNodeid);
					if(isListPane!=null){
						isListPane.deleteIsView(isid);
						// When that table becomes empty, its tab is removed. If tabs remain, the
						// first tab is selected and the path switches to the level-3 cut of the
						// current path followed by that tab's node id.
						if(isListPane.getModel().getDataList().isEmpty()){
							log.info("removeSemanticItem ,semanticNodeid = "+semanticNodeid);
							showPane.getTabbedpane().removeItemById(semanticNodeid);
							if(showPane.getTabbedpane().getTablist().getItemSize()>0)
							{
								showPane.getTabbedpane().selectItem(0);
								String newNodeid = showPane.getTabbedpane().getSelectedItemID();
								String newPath = PercNodeHelper.cutPathByLevel(model.getPath(), 3)
										+"["+newNodeid+"]";
								log.info("after removeSemanticItem ,changePath = "+newPath);
								model.changePath(newPath);
							}
						}
						// With tabs left, needHideSementicNode decides whether to leave the
						// semantic node anyway. With none left, the path always returns to its
						// level-2 cut. Both exits rebuild the second circle.
						if(showPane.getTabbedpane().getTablist().getItemSize()>0)
						{
							if(needHideSementicNode()){
								String newPath = PercNodeHelper.cutPathByLevel(model.getPath(), 2);
								log.info("after removeSemanticItem ,back parent node = "+newPath);
								model.changePath(newPath);//返回上级指标
								refreshCircles(false, true);
							}
						}
						else{
							String newPath = PercNodeHelper.cutPathByLevel(model.getPath(), 2);
							log.info("after removeSemanticItem ,back parent node = "+newPath);
							model.changePath(newPath);//返回上级指标
							refreshCircles(false, true);
						}
					}
				}
			}
			updateCircles();
		}else if(ee.getEventType()==40)
		{
			// Type 40 switches the time period: tpid is stored and path "[1]" is reopened. tpid is
			// null when the param is missing or JSON null.
			log.info("eventtype = TIMEPERIOD_SWITCH");
			model.setTpid(tpid);
			model.changePath("[1]");
			uimodel.setUpdate(false);
		}
		else if(ee.getEventType()==22)//infosnipet 更新
		{
			// An update is applied as a delete from the old node's table followed by an add to the
			// table of the snippet's current node. When the node did not change, both steps hit
			// the same table.
			log.info("eventtype = INFOSNIPPET_UPDATE");
			InfoSnippet is = (InfoSnippet) map.get("info");
			String oldNodeId = (String) map.get("oldNode");
			String newNodeId = is.getNodeid();
			if(oldNodeId==null)oldNodeId=newNodeId;
			
			if(model.getIsViews().keySet().contains(oldNodeId) || model.getIsViews().keySet().contains(newNodeId))//当前infosnippet属于当前节点
			{
				log.info("updateIsView");
				IsView isView = OISEditorProcessor.transformInfoSnippet(is);
				String label = oldNodeId;
				OIsListPane  tableByLabelName = showPane.getTableByLabelName(label);
				if(tableByLabelName!=null){
					// The delete here uses the converted view's id, while the semantic branch
					// below uses the isid param.
					IsView ret = model.deleteIsView(label, isView.getId());
					if(ret!=null && ret.getId().equals(isView.getId())){
						tableByLabelName.deleteIsView(isView.getId());
					}else if(ret!=null){
						tableByLabelName.updateIsView(ret);
					}
					
					if(label.equals(model.getCurNode().getId())){
						if(!PercNodeHelper.isSementicDimension(model.getPath()))
							frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
					}
				}
				tableByLabelName = showPane.getTableByLabelName(is.getNodeid());
				if(tableByLabelName!=null){
					IsView ret = model.addIsView(isView);
					if(ret!=null && ret.getId().equals(isView.getId())){
						tableByLabelName.addIsView(isView);
					}else if(ret!=null){
						tableByLabelName.updateIsView(ret);
					}
					
					if(is.getNodeid().equals(model.getCurNode().getId())){
						if(!PercNodeHelper.isSementicDimension(model.getPath()))
							frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
					}
				}
			}else if(PercNodeHelper.isSementicDimension(model.getPath())){//语义维度节点下的指标
				String semanticNodeid=PercNodeHelper.getNodeidByPath(model.getPath());
				OIsListPane  tableByLabelName = showPane.getTableByLabelName(semanticNodeid);
				if(tableByLabelName!=null){
					// Deletes by isid, then re-adds the converted snippet under the semantic node
					// with the third argument true. It is shown only if the model returns a view
					// with the same id.
					IsView ret = model.deleteIsView(semanticNodeid, isid);
					if(ret!=null){
						IsView isView = OISEditorProcessor.transformInfoSnippet(is);
						showPane.getTableMap().get(semanticNodeid).deleteIsView(isid);
						tableByLabelName.deleteIsView(isid);
						IsView addView = model.addIsView(semanticNodeid, isView, true);
						if(addView!=null && addView.getId().equals(isView.getId())){
							tableByLabelName.addIsView(addView);
						}
					}
				}
			}
			updateCircles();
		}else
			uimodel.setUpdate(false);
		
		log.info("fireISEditorChanged end");
	}
	
	/**
	 * Refreshes the model's nodes, then refills the second circle's elements when the path level
	 * is 2 or more, and always refills the first circle's. The circles themselves are not rebuilt,
	 * and the update flag is cleared at the end.
	 */
	private void updateCircles()
	{
		log.info("updateModel start");
		model.updateNodes();
		String path = model.getPath();
		int level = PercNodeHelper.getPathLevel(path);
		log.info("path = "+path+",level = "+level);
		if(level>=2){
			log.info("level >=3 reFillSecondCircleElements");
			((AnimationPane) frame.getNavigationPane()).reFillSecondCircleElements();
		}
		log.info("reFillFirstCircleElements");
		((AnimationPane) frame.getNavigationPane()).reFillFirstCircleElements();
		
		uimodel.setUpdate(false);
		log.info("updateModel end");
	}
	
	
	
	/**
	 * True only when the current path is a semantic dimension path at level 4, and the level-3
	 * node lists among its child ids the leaf id that getSemanticLeafNodeid builds from its own id
	 * and the changed node's id.
	 */
	private boolean isSemanticLeafNodeChanged(Percnode node){
		boolean ret = false;
		if(!PercNodeHelper.isSementicDimension(model.getCurPath()))
			return ret;
		if(PercNodeHelper.getPathLevel(model.getCurPath())!=4)
			return false;
		Percnode parent = model.getNodes().get(3);
		if(parent.getChildrenIdList().contains(PercNodeHelper.getSemanticLeafNodeid(parent.getId(), node.getId())))
			ret = true;

		return ret;
	}
	
	/**
	 * Re-reads the level-3 node through getPercNode with an empty first argument. It returns false
	 * only when that node comes back with iscount above 1. Example: iscount 2 keeps the semantic
	 * node, while iscount 1, 0 or a null node gives true.
	 */
	private boolean needHideSementicNode()
	{
		boolean ret=true;
		Percnode parent = model.getNodes().get(3);
		Percnode percNode = OISEditorProcessor.getPercNode("", parent.getId(), false, false);
		if(percNode!=null){
			if(percNode.getIscount()>1)
				ret=false;
		}

		return ret;
	}
	
	/**
	 * 处理收到的node事件
	 * 先更新缓存，再更新内存和ui展示
	 * @param ee
	 */
	private synchronized void handleNodeChange(ExplorerEvent ee)
	{
		try {

			// A missing node param ends handling; the caller already cleared the update flag.
			Percnode node = (Percnode)ee.getParams().get("node");
			if(node==null)return ;
			
			boolean needRebuildFirstLevelCircle = false;
			boolean needRebuildSecondLevelCircle = false;
			int nodeHeight = node.getHeight();
			
			// model.getNodes() is read by height, so the node's parent on the current path is
			// looked up at its height minus one. The change is applied in place only when the node
			// lists that parent among its parents.
			Percnode parent = model.getNodes().get(nodeHeight-1);
			/**更新变化的node**/
			if(parent!=null && node.getParentIdList().contains(parent.getId()))
			{
				//语义维度节点事件
				if(ee.getEventType()==11){
					// Type 11 reloads the level-3 node with its children, stores it at key 3, and
					// inserts a tab for the new node at its position among them. index stays 0
					// when the node is not found. With locate equal to true and the current node
					// at height 4, the path moves to the new node.
					Percnode parentNode = OISEditorProcessor.getPercNode("1", parent.getId(), false, false);
					model.getNodes().put(3,parentNode);
					int index = 0;
					for(int i=0;i<parentNode.getChildren().size();i++){
						if(node.getId().equals(parentNode.getChildren().get(i).getId())){
							index = i;
							break;
						}
					}
					model.addNodeList(node.getId());
					showPane.addItem(node.getId(),node.getDispName(),index);
					
					Object needLocate = ee.getParams().get("locate");
					if(model.getCurNode().getHeight()==4 && needLocate!=null && needLocate.equals(true)){
						model.changePath(PercNodeHelper.cutPathByLevel(model.getPath(), 3)+"["+node.getId()+"]");
					}
				}else if(ee.getEventType()==12 || ee.getEventType()==14 || 
						ee.getEventType()==15 || ee.getEventType()==16||ee.getEventType()==17){
					List<Percnode> children = parent.getChildren();
					if(node.isIsDisabled()){//删除移动等操作
						for(int i=0;i<children.size();i++){
							Percnode child = children.get(i);
							if(child.getId().equals(node.getId())){
								children.remove(i);
								parent.getChildrenIdList().remove(node.getId());
								// Only heights 2 and 3 map to a circle to rebuild.
								if(nodeHeight==2){
									needRebuildFirstLevelCircle = true;
								}else if(nodeHeight==3){
									needRebuildSecondLevelCircle = true;
								}
								
								//当前路径包含被删除节点时，重新定位到同级第一个节点
								if(model.getPath().contains("["+node.getId()+"]")){
									// Pauses 200 ms, then reloads the parent to pick a target
									// path. It cuts at nodeHeight-2 when the parent is gone, and
									// at nodeHeight-1 when the parent has no children. Otherwise
									// it uses the nodeHeight-1 cut plus the first child's id and,
									// for a height-3 child, that child's first child's id.
									Thread.sleep(200);
									String locatePath = null;
									Percnode percNode = OISEditorProcessor.getPercNode("1", parent.getId(), false, false);
									if(percNode==null){
										locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), nodeHeight-2);
									}else{
										if(percNode.getChildren().isEmpty()){
											locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), nodeHeight-1);
										}else{
											Percnode targetNode = percNode.getChildren().get(0);
											if(targetNode.getHeight()==3){
												locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), nodeHeight-1)+
														"["+targetNode.getId()+"]"
														+"["+targetNode.getChildren().get(0).getId()+"]";
											}else{
												locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), nodeHeight-1)+
														"["+targetNode.getId()+"]";
											}
										}
									}
									// Falls back to the level-1 cut if no target was produced.
									if(locatePath==null)
										locatePath = PercNodeHelper.cutPathByLevel(model.getPath(), 1);
									// Locate mode is set before the path change. Both rebuild
									// flags are then cleared, so refreshCircles below only refills
									// elements.
									model.getUimodel().setLocate(true, null);
									
									Thread.sleep(100);
									model.changePath(locatePath);
									needRebuildFirstLevelCircle = false;
									needRebuildSecondLevelCircle = false;
								}
								
								break;
							}
						}
					}else{
						boolean existed = false;
						for(int i=0;i<children.size();i++){
							Percnode child = children.get(i);
							if(child.getId().equals(node.getId())){
								children.set(i, node);
								// The replacement keeps the iscount of the child it replaces.
								node.setIscount(child.getIscount());
								// The level-4 slot is replaced only when this node is current. A
								// height-4 node renames tab i, so tab order is taken to follow the
								// parent's child order.
								if(model.getNodes().get(4)!=null){
									if(model.getCurNode().getId().equals(node.getId())){
										model.getNodes().put(4, node);
									}
									if(node.getHeight()==4){
										showPane.getTabbedpane().getTablist().getModel().setTabbedItemSName(i, node.getDispName());
									}
								}
								existed = true;
								break;
							}
						}
						// A node not yet among the children is not inserted here; instead, the
						// circle at its level is rebuilt from reloaded data.
						if(!existed){
							//需要刷新一级圆环或二级圆环
							if(nodeHeight==2){
								needRebuildFirstLevelCircle = true;
							}else if(nodeHeight==3){
								needRebuildSecondLevelCircle = true;
							}
						}
					}
				}else if(ee.getEventType()==13){//节点清除
					// Type 13 removes the child and the tab whose name matches its display name.
					// It selects the first tab when the node's full path list contains the current
					// path.
					List<Percnode> children = parent.getChildren();
					for(int i=0;i<children.size();i++){
						Percnode child = children.get(i);
						if(child.getId().equals(node.getId())){
							children.remove(i);
							parent.getChildrenIdList().remove(node.getId());
							break;
						}
					}
					
					showPane.getTabbedpane().removeItem(node.getDispName());
					if(node.getFullPathList().contains(model.getPath()))
						showPane.getTabbedpane().getTablist().setSelectedIndex(0);
				}
			}else if(isSemanticLeafNodeChanged(node)){//语义维度子分类改名
				if(ee.getEventType()==12 || ee.getEventType()==14 || 
						ee.getEventType()==15 || ee.getEventType()==16||ee.getEventType()==17){
					// The changed node is matched through the leaf id derived from the level-3
					// node's id, and only its display name and tab label change.
					parent = model.getNodes().get(3);
					List<Percnode> children = parent.getChildren();
					for(int i=0;i<children.size();i++){
						Percnode child = children.get(i);
						if(child.getId().equals(PercNodeHelper.getSemanticLeafNodeid(parent.getId(), node.getId()))){
							child.setDispName(node.getDispName());
							showPane.getTabbedpane().getTablist().getModel().setTabbedItemSName(i, node.getDispName());
							break;
						}
					}
				}
			}
			
			// Reached on every path that does not return early; with neither flag set, it only
			// refills elements.
			refreshCircles(needRebuildFirstLevelCircle,needRebuildSecondLevelCircle);
			uimodel.setUpdate(false);
		}catch(Exception e){
			log.error("handleNodeChange error", e);
			uimodel.setUpdate(false);
		}
	}
	
	/**
	 * Rebuilds at most one circle, and the first-level flag wins over the second. A rebuild
	 * reloads the node at level 1 or 2 and rebuilds its circle, selecting the next level's node
	 * when the current node is deep enough. It then adjusts that circle's look to the current path
	 * level.
	 */
	public void refreshCircles(boolean needRebuildFirstLevelCircle,boolean needRebuildSecondLevelCircle){
		if(needRebuildFirstLevelCircle){
			String parentId = model.getNodes().get(1).getId();
			String curSelected=null;
			// The selection is read before the level-1 node is replaced, and is null when the
			// current node is at height 1.
			if(model.getCurNode().getHeight()>1)
				curSelected = "["+model.getNodes().get(2).getId()+"]";
			model.getNodes().put(1, OISEditorProcessor.getPercNode("1", parentId, false, false));
			((AnimationPane) frame.getNavigationPane()).buildFirstLevelCircle(curSelected);
			
			// Example: at path level 3 the first circle gets both changeForSecond and
			// changeForIcon, while at level 2 it gets only changeForSecond.
			int curLevel = PercNodeHelper.getPathLevel(model.getPath());
			if(curLevel>=2)
				((AnimationPane) frame.getNavigationPane()).getFirstCircle().changeForSecond();
			if(curLevel>=3)
				((AnimationPane) frame.getNavigationPane()).getFirstCircle().changeForIcon();
		}else if(needRebuildSecondLevelCircle){
			String parentId = model.getNodes().get(2).getId();
			String curSelected=null;
			if(model.getCurNode().getHeight()>2)
				curSelected = "["+model.getNodes().get(3).getId()+"]";
			model.getNodes().put(2, OISEditorProcessor.getPercNode("1", parentId, false, false));
			((AnimationPane) frame.getNavigationPane()).buileSecondLevelCircle(curSelected);
			
			int curLevel = PercNodeHelper.getPathLevel(model.getPath());
			// Level 2, and levels 3 and above, choose different looks for the second circle; level
			// 1 leaves it as built.
			if(curLevel==2){
				((AnimationPane) frame.getNavigationPane()).getSecondCircle().changeForSecond();
			}else if(curLevel>=3){
				((AnimationPane) frame.getNavigationPane()).getSecondCircle().changeForThird();
			}
		}else{
			// Locks on this, the same monitor as the synchronized handlers.
			synchronized(this){
				int level = PercNodeHelper.getPathLevel(model.getPath());
				if(level>=2){
					((AnimationPane) frame.getNavigationPane()).reFillSecondCircleElements();
				}
				((AnimationPane) frame.getNavigationPane()).reFillFirstCircleElements();
			}
		}
	}
}
