/*
 * Turns list-editor events and explorer events into updates of the percept frame: node switches,
 * editor updates and closes, and snippet create, delete and update, plus time-period changes. Path
 * reloads go through model.changePath and are guarded by the static ExplorerUIModel running flag,
 * so a new reload is dropped while an earlier one is still marked running. A changed snippet is
 * found through searchIsView and applied to its label table on the Swing event thread. The
 * navigation circles are then refilled by updateModel when the change is on the current level, or
 * by updateCircle otherwise.
 */
package com.dordenia.app.explorer.percept.controller;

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

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExternalController implements ISEditorListener, ExplorerListener{
	private PerceptFrame frame;
	private ExplorerModel model;
	private ExplorerUIModel uimodel;
	/**
	 * Table selected in showPane, read again at each editor event and at each snippet event; the
	 * queued delete and update tasks read this field when they run, not when they are queued.
	 */
	private OIsListPane curtable;
	private TableShowPane showPane;
	
	protected static Logger log = OriLog.getLogger(ExternalController.class);
	
	public ExternalController(final PerceptFrame frame) {
		this.frame = frame;
		model = frame.getModel();
		uimodel = model.getUimodel();
		// The cast expects the frame's data pane to be a TableShowPane; any other pane type throws
		// ClassCastException here.
		showPane = (TableShowPane) frame.getDataShowPane();
	}
	/**
	 * 清单编辑器事件：切换节点、更新、关闭时的刷新逻辑
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void fireISEditorChanged(ISEditorEvent isee) {
		log.info("fireISEditorChanged start");
		// While the frame is locked the event is ignored, and the shared running flag is cleared
		// as well.
		if(frame.isFrameLocking()){
			ExplorerUIModel.running = false;
			return;
		}
		
		//获得当前table
		curtable = showPane.getSelectedTable();
		
		if(isee.getType() == ISEditorEvent.EXPLORER_SWITCH){//更改节点
			log.info("eventtype = EXPLORER_SWITCH");
			// A missing or empty target path ends the event before the update flag is touched.
			if(isee.getData() == null || isee.getData().toString().isEmpty())
				return;
			String curpath = model.getPath();
			String newpath = (String) isee.getData();
			log.info("curpath="+curpath+",newpath = "+newpath);
			// If the editor asks for the path already shown, nothing is reloaded; only the menu
			// and tool bar follow the table selection, and that step is skipped for
			// semantic-dimension paths.
			if(!curpath.equals(newpath)){
				log.info("curpath not equals newpath");
				//前一次切换还没有走完时，本次操作不进行处理
				if(ExplorerUIModel.isRunning())
					return;
				// Set before changePath, so a second switch that arrives during the change is
				// dropped by the check above.
				ExplorerUIModel.running = true;
				
				uimodel.setDirect(true);
				model.changePath(newpath);
				log.info("change path and label end");
			}else{
				log.info("curpath equals newpath");
				if(curtable!=null){
					if(!PercNodeHelper.isSementicDimension(curpath)){//当前层级不是语义维度
						//更改菜单栏和工具栏
						frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());
					}
				}
			}
			uimodel.setUpdate(false);
		}else if(isee.getType() == ISEditorEvent.EXPLORER_UPDATE){
			String path = model.getPath();
			log.info("eventtype = EXPLORER_UPDATE,path = "+ path);
			// Editor updates reload only when the current path is a semantic dimension, and the
			// new path comes from the event data.
			if(PercNodeHelper.isSementicDimension(path)){
				log.info("path is SementicDimension,path = "+ path);
				//前一次切换还没有走完时，本次操作不进行处理
				if(ExplorerUIModel.isRunning())
					return;
				ExplorerUIModel.running = true;
				
				uimodel.setDirect(true);
				model.changePath((String) isee.getData());
				log.info("change path end,path = "+(String) isee.getData());
			}
			uimodel.setUpdate(false);
		}else if(isee.getType() == ISEditorEvent.ISEDITOR_CLOSE){
			log.info("eventtype = ISEDITOR_CLOSE");
			//关闭清单面板时更换菜单和工具栏
			if(curtable!=null){
				List<IsView> items = curtable.getSelectedIsViews();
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
	 * 新建、更新、删除、时间切换时进行的刷新逻辑
	 */
	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		log.info("explorerStateChanged start");
		// Only snippet events read the selected table again; time-period and other events keep the
		// table from the last read.
		if(ee.getEventType() == ExplorerEvent.INFOSNIPPET_CREATE || ee.getEventType() == ExplorerEvent.INFOSNIPPET_DELETE
				||ee.getEventType() == ExplorerEvent.INFOSNIPPET_UPDATE){
			//获得当前table
			curtable = showPane.getSelectedTable();
		}
		log.info("path = "+ model.getPath());
		// Raised here and cleared on each exit path below; where updateModel runs, clearing waits
		// for its queued task.
		uimodel.setUpdate(true);
		if(model.getPath() == null){
			uimodel.setUpdate(false);
			log.info("path = null,return");
			return;
		}
		
		HashMap<String, Object> map = ee.getParams();
		
		String inhertitle = null;
		if(map.get("inhertitle") != null){
			inhertitle = (String) map.get("inhertitle");
			// Only the first segment after splitting on "}" is kept; it is compared with the
			// current path to decide whether the snippet belongs to this level.
			inhertitle = (String) PercNodeHelper.parseNodePathList(inhertitle,"}").get(0);
		}
		String infocat = null;
		if(map.get("infocat") != null){
			infocat = (String) map.get("infocat");
			infocat = (String) PercNodeHelper.parseNodePathList(infocat,"}").get(0);
		}
		List<String> semantic = null;
		if(map.get("semantic") != null && map.get("semantic") != JSONObject.NULL)
			semantic = PercNodeHelper.parseNodePathList(map.get("semantic").toString(),"}");
		String isid = null;
		if(map.get("isid") != null)
			isid = (String) map.get("isid");
		String tpid = null;
		// JSONObject.NULL marks a JSON null, so such a tpid stays Java null instead of failing the
		// String cast.
		if(map.get("tpid") != null && map.get("tpid") != JSONObject.NULL)
			tpid = (String) map.get("tpid");
		
		log.info("inhertitle = "+inhertitle+",infocat = "+infocat+",semantic = "+semantic+",isid = "+isid+",tpid = "+tpid);
		
		boolean flag = false;//新建、更新、删除 是否在本层级的flag。
		
		//前一次切换还没有走完时，本次操作不进行处理
		if(ExplorerUIModel.isRunning()){
			log.info("ExplorerUIModel.isRunning() ,retrun ");
			uimodel.setUpdate(false);
			return;
		}
		
		// Example: if the current path equals the snippet's first inhertitle segment, flag is
		// true, the current level's table is changed and updateModel rebuilds the circles;
		// otherwise only label tables that already exist are touched and updateCircle refreshes
		// the circles.
		if(model.getPath().equals(inhertitle) || model.getPath().equals(infocat)){//属于本层级
			flag = true;
		}
		
		log.info("flag = "+flag);
		
		//新建
		if(ee.getEventType() == ExplorerEvent.INFOSNIPPET_CREATE){
			log.info("eventtype = INFOSNIPPET_CREATE");
			if(flag){
				IsView isv = searchIsView(isid, tpid);
				if(isv == null){
					uimodel.setUpdate(false);
					return;
				}
				// The view's nodeid names the label whose table receives it.
				String label = (String)isv.get("nodeid");
				//向对应table model添加数据
				final OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
				log.info("isv = "+isv+",label = "+label+",tableByLabelName = "+tableByLabelName);
				// invokeLater runs tasks in the order they were queued, so the row is added before
				// the circle refill that updateModel queues next.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						log.info("addIsView");
						tableByLabelName.addIsView(isv);
						//切换菜单和工具栏
						if(!PercNodeHelper.isSementicDimension(model.getPath()))
							frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
					}
				});
				updateModel(model.getPath(), ee);
			}else{
				//在它的label所在的table model中添加，如果他的label下没有table则不需要处理
				IsView isv = searchIsView(isid, tpid);
				if(isv == null){
					uimodel.setUpdate(false);
					return;
				}
				String label = (String)isv.get("nodeid");
				//向对应table model添加数据
				final OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
				
				// Off the current level a label may have no open table, and then the add is
				// skipped.
				if(tableByLabelName != null){
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							log.info("addIsView");
							tableByLabelName.addIsView(isv);
						}
					});
				}
				updateCircle();
				uimodel.setUpdate(false);
			}
		}else if(ee.getEventType() == ExplorerEvent.INFOSNIPPET_DELETE){
			log.info("eventtype = INFOSNIPPET_DELETE");
			final List<String> labelStrings = new ArrayList<String>();
			if(flag){
				//标签列表
				if(model.getNodes().get(3)!= null && !model.getNodes().get(3).getChildren().isEmpty()){
					List<Percnode> labels = model.getNodes().get(3).getChildren();
					for (Percnode label : labels) {
						labelStrings.add(label.getId());
					}
				}
				// isid is assigned more than once above, so it is copied into a final local for
				// the anonymous Runnable.
				final String sid = isid;
				log.info("delete sid = "+sid);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						//所有标签的对应表格删除数据
						for (String label : labelStrings) {
							if(showPane.getTableMap().get(label)!= null)
								showPane.getTableMap().get(label).deleteIsView(sid);
						}
						//切换菜单和工具栏
						if(curtable != null && !PercNodeHelper.isSementicDimension(model.getPath()))
							frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());
					}
				});
				updateModel(model.getPath(), ee);
			}else{
				//标签列表
				if(model.getNodes().get(3)!= null && !model.getNodes().get(3).getChildren().isEmpty()){
					List<Percnode> labels = model.getNodes().get(3).getChildren();
					for (Percnode label : labels) {
						labelStrings.add(label.getId());
					}
				}
				final String sid = isid;
				log.info("delete sid = "+sid);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for (String label : labelStrings) {
							if(showPane.getTableMap().get(label) != null)
								showPane.getTableMap().get(label).deleteIsView(sid);
						}
					}
				});
				updateCircle();
				uimodel.setUpdate(false);
			}
		}else if(ee.getEventType() == ExplorerEvent.INFOSNIPPET_UPDATE){
			log.info("eventtype = INFOSNIPPET_UPDATE");
			// The view is fetched again so the table row gets its current data and its label after
			// the change.
			IsView isv = searchIsView(isid, tpid);
			if(isv == null){
				uimodel.setUpdate(false);
				return;
			}
			String label = (String)isv.get("nodeid");
			log.info("isv = "+isv+",label = "+label);
			if(flag){
				//更新对应table model中的数据
				final OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						log.info("updateIsView");
						tableByLabelName.updateIsView(isv);
						//切换菜单和工具栏
						if(curtable != null && !PercNodeHelper.isSementicDimension(model.getPath()))
							frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());
					}
				});
				updateModel(model.getPath(), ee);
			}else{
				//利用ISEditorProcessor获得该ListView的nodeid，然后看看该nodeid所在的table,进行更新操作
				//询问OISEditorProcessor，该Table对应的ListView对应的Nodeid是什么 
				//(其实就是看这个ListView的标签，改变后是谁)
				final OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
				if(tableByLabelName != null){
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							log.info("updateIsView");
							tableByLabelName.updateIsView(isv);
						}
					});
				}
				uimodel.setUpdate(false);
			}
		}else if(ee.getEventType() == ExplorerEvent.TIMEPERIOD_SWITCH){
			log.info("eventtype = TIMEPERIOD_SWITCH");
			// A time-period switch stores the new tpid and reloads from path "[1]" instead of
			// refreshing only the current level.
			model.setTpid(tpid);
			model.changePath("[1]");
			uimodel.setUpdate(false);
		}else{
			uimodel.setUpdate(false);
		}
		log.info("fireISEditorChanged end");
	}
	
	/**
	 * 更新节点路径并刷新魔圈元素
	 * @param path
	 * @param ee
	 */
	private void updateModel( String path, ExplorerEvent ee){
		log.info("updateModel start");
		// At every call site path is model.getPath(), so setting it again refreshes the model with
		// the same path before the circles are rebuilt.
		model.setPath(path);
		final int level = PercNodeHelper.getPathLevel(path);
		log.info("path = "+path+",level = "+level);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Example: a path at level 3 or deeper refills the second circle and then the
				// first; a path at level 2 refills only the first.
				if(level >= 3){
					log.info("level >=3 reFillSecondCircleElements");
					((AnimationPane)frame.getNavigationPane()).reFillSecondCircleElements();
				}
				log.info("reFillFirstCircleElements");
				((AnimationPane)frame.getNavigationPane()).reFillFirstCircleElements();
				// The update flag raised in explorerStateChanged is cleared only after the refill
				// has run on the event thread.
				uimodel.setUpdate(false);
				log.info("updateModel Runnable end");
			}
		});
		
		log.info("updateModel end");
	}
	
	
	/**
	 * 根据isid 和tpid查找到对应的isview
	 * @param isid
	 * @param tpid
	 * @return isview 
	 */
	private IsView searchIsView(String isid, String tpid){
		log.info("searchIsView,isid = "+isid+",tpid = "+tpid);
		// Only the first match is used; a null or empty result returns null, and callers then end
		// the event with the update flag cleared.
		List<IsView> isViews = OISEditorProcessor.getListViewsByIds(isid, tpid);
		if(isViews != null && !isViews.isEmpty()){
			log.info("search end, isid = "+isViews.get(0).getId());
			return isViews.get(0);
		}else{
			return null;
		}
		
	}
	
	
	/**
	 * 对于不在本节点的isview的改变，只需要刷新魔圈的元素即可
	 */
	private void updateCircle(){
		log.info("updateCircle start");
		//前一次切换还没有走完时，本次操作不进行处理
		if(ExplorerUIModel.isRunning()){
			log.info("ExplorerUIModel.isRunning() ,return");
			return;
		}
		model.setPath(model.getPath());//重新设置当前路径以刷新
		((AnimationPane)frame.getNavigationPane()).reFillSecondCircleElements();
		((AnimationPane)frame.getNavigationPane()).reFillFirstCircleElements();
		log.info("updateCircle end");
	}
	
	
}
