/*
 * Routes editor and explorer events into the perception frame's model and its Swing views.
 * fireISEditorChanged handles path switches (type 1), node updates (0) and editor close (3). It
 * does nothing but reset the static running flag while the frame is locked. explorerStateChanged
 * adds, removes or replaces IsViews in the model for events 11, 0, 2 and 1, then queues the
 * matching table and menu changes on the event thread and refreshes the navigation circles. The
 * uimodel update flag is set while an event is being handled, and is cleared either directly or by
 * the Swing task in updateCircles.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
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

public class ExternalController implements ISEditorListener,ExplorerListener {

	private PerceptFrame frame;
	private ExplorerModel model;
	private ExplorerUIModel uimodel;
	/**
	 * The table that was selected when the latest relevant event arrived, refreshed by both
	 * handlers.
	 */
	private OIsListPane curtable;
	private TableShowPane showPane;

	protected static Logger log = OriLog.getLogger(ExternalController.class);


	/**
	 * The frame's data show pane must be a TableShowPane, or this cast throws ClassCastException.
	 */
	public ExternalController(PerceptFrame frame){

		this.frame = frame;
		this.model = frame.getModel();
		this.uimodel = model.getUimodel();
		this.showPane = (TableShowPane)frame.getDataShowPane();

	}

	@Override
	public void fireISEditorChanged(ISEditorEvent isee) {
		
		log.info("fireISEditorChanged start");
		
		if(frame.isFrameLocking()){  // 锁屏状态
			
			ExplorerUIModel.running = false;
			
			
		}else{
		
			// Taken before the branches so that the menu refreshes below use the selection as it
			// was when the event arrived.
			curtable = showPane.getSelectedTable();
			
			if(isee.getType()==1){    // EXPLORER_SWITCH：path 变化
				log.info("eventtype = EXPLORER_SWITCH");
				// Missing or empty path data ends the call early, without touching the update
				// flag.
				if(isee.getData()==null||isee.getData().toString().isEmpty()){
					return;
				}
				
				
				// 获取curpath 和 newpath
				String curpath = model.getPath();
				String newpath = (String)isee.getData();
				
				log.info("curpath="+curpath+",newpath = "+newpath);
				
				// change path
				if(!(curpath.equals(newpath))){
					
					log.info("curpath not equals newpath");
					
					// The static running flag gates path changes: if a change is already in
					// progress this switch is dropped, otherwise it claims the flag. In this class
					// the flag is cleared only on the locked-frame branch.
					if(ExplorerUIModel.isRunning()){
						return;
					}else{
						ExplorerUIModel.running = true;
					}
					uimodel.setDirect(true);
					model.changePath(newpath);
					log.info("change path and label end");
					
				}else{
					
					log.info("curpath equals newpath");
					
					// Same path: the only work is refreshing the menu and toolbar from the current
					// selection, and none is done on a semantic-dimension path.
					if(curtable!=null){
						if(PercNodeHelper.isSementicDimension(curpath)){   //当path 为语义维度是 直接不执行。
							
						}else{
							frame.getBusinessController().changeMenuAndToolBar(curtable.getSelectedIsViews());  
						}
					}
				}
				uimodel.setUpdate(false);
				
			}else
				if(isee.getType()==0){    // EXPLORER_UPDATE：node 变化
					String path = model.getPath();
					log.info("eventtype = EXPLORER_UPDATE,path = "+path);
					
					// A node update only causes a path change when the current path is a semantic
					// dimension. In that case the event data is used as the new path.
					if(PercNodeHelper.isSementicDimension(path)){
						
						log.info("path is SementicDimension,path = "+path);
						
						if(ExplorerUIModel.isRunning()){   
							
							return;
						}else{
							ExplorerUIModel.running = true;
						}
						uimodel.setDirect(true);
						model.changePath((String)isee.getData());
						log.info("change path end,path = "+(String)isee.getData());
						
					}
					uimodel.setUpdate(false);
					
					
				}else
					if(isee.getType()==3){   // ISEDITOR_CLOSE
						
						log.info("eventtype = ISEDITOR_CLOSE");
						
						// When the editor closes, the menu and toolbar are restored from the
						// current selection unless the path is a semantic dimension.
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

		



	}

	@Override
	@SuppressWarnings("unchecked")
	public void explorerStateChanged(ExplorerEvent ee) {

		
		log.info("explorerStateChanged start");
		
		// While a path change is running, explorer events are skipped entirely.
		if(ExplorerUIModel.isRunning()){
			log.info("ExplorerUIModel.isRunning() ,retrun ");
			uimodel.setUpdate(false);
			return;
		}
		
		
		
		// Only these four event types take a new table snapshot. Type 10 keeps the previous one.
		if(ee.getEventType()==11||ee.getEventType()==0
				||ee.getEventType()==2||ee.getEventType()==1){  //保留目前的table
			curtable = showPane.getSelectedTable();
		}
		
		log.info("path = "+model.getPath());
		
		uimodel.setUpdate(true);
		
		if(model.getPath()==null){
			uimodel.setUpdate(false);
			log.info("path = null,return");
			return;
		}

		HashMap<String,Object> map = ee.getParams();
		
		
		// Batch create: keeps only snippets whose node ID is a key of the model's IsView map. It
		// adds them to the model right away on this thread, and to their tables later on the event
		// thread.
		if(ee.getEventType()==11){  // 创建新的信息片
			List<InfoSnippet> infos = (List<InfoSnippet>)map.get("infos");
			if(infos!=null&&!infos.isEmpty()){
				
				
				
				final List<IsView> showNow = new ArrayList<IsView>();
				
				for(InfoSnippet is:infos){
					if(model.getIsViews().keySet().contains(is.getNodeid())){   //判断infos中的   nodeid 是否在是否在列表中， 不在就不要  
						IsView isView = OISEditorProcessor.transformInfoSnippet(is);   //信息片转 IsView
						showNow.add(isView);
						model.addIsView(isView);
					}
				}
				// Tables are changed only inside invokeLater. The menus are refreshed once if any
				// added view belongs to the current node.
				if(!showNow.isEmpty()){
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							log.info("addIsViews size "+showNow.size());
							boolean addToCur = false;
							for(IsView isView:showNow){
								String label = (String)isView.get("nodeid");
								OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
								tableByLabelName.addIsView(isView);
								if(label.equals(model.getCurNode().getId())){
									addToCur = true;
								}
							}
							if(addToCur){
								if(PercNodeHelper.isSementicDimension(model.getPath())){
									
								}else{
									frame.getBusinessController().changeMenuAndToolBar(showPane.getSelectedTable().getSelectedIsViews());
								}
							}
						}
					});
				}
				// Runs whenever the batch was non-empty, even if no snippet matched a loaded node.
				updateCircles();  //刷新第一圈和第二圈
				log.info("fireISEditorChanged end");
			}else{
				log.info("no info snippet");
				uimodel.setUpdate(false);
			}
		}else{
			
			String inhertitle = null;
			if(map.get("inhertitle")!=null){
				inhertitle = (String)map.get("inhertitle");
				// Keeps the first entry that parseNodePathList returns with "}" as the separator.
				inhertitle = PercNodeHelper.parseNodePathList(inhertitle, "}").get(0);
			}
			
			String infocat = null;
			if(map.get("infocat")!=null){
				infocat = (String)map.get("infocat");
				infocat = PercNodeHelper.parseNodePathList(infocat, "}").get(0);
			}
			
			List<String> semantic = null;
			// JSONObject.NULL is treated the same as a missing value.
			if(map.get("semantic")!=null&&map.get("semantic")!=JSONObject.NULL){
				semantic = PercNodeHelper.parseNodePathList(map.get("semantic").toString(), "}");
			}
			
			String isid = null;
			if(map.get("isid")!=null){
				isid = (String)map.get("isid");
			}
			String tpid = null;
			if(map.get("tpid")!=null&&map.get("tpid")!=JSONObject.NULL){
				tpid = (String)map.get("tpid");
			}
			log.info("inhertitle = "+inhertitle+",infocat = "+infocat+",semantic = "+semantic+",isid = "+isid+",tpid = "+tpid);

			if(ee.getEventType()==0){   //创建信息片 1个
				log.info("eventtype = INFOSNIPPET_CREATE");
				final InfoSnippet is = (InfoSnippet)map.get("info");
				
				if(model.getIsViews().keySet().contains(is.getNodeid())){
					IsView isView = OISEditorProcessor.transformInfoSnippet(is);
					model.addIsView(isView);
					final String label = is.getNodeid();
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							log.info("addIsView");
							OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
							tableByLabelName.addIsView(isView);

							if(label.equals(model.getCurNode().getId())){
								if(PercNodeHelper.isSementicDimension(model.getPath())){
									
								}else{
									frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());	
								}

							}
						}
					});
				}
				updateCircles();

			}else
				if(ee.getEventType()==2){  //删除信息片
					log.info("eventtype = INFOSNIPPET_DELETE");
					// The node ID comes from the infocat path. The model entry is deleted first,
					// and the table removal only happens if the table map holds that node.
					final String nodeid = PercNodeHelper.getNodeidByPath(infocat);
					model.deleteIsView(nodeid,isid);
					
					if(model.getIsViews().keySet().contains(nodeid)){
						final String sid = isid;
						final String label = nodeid;
						// Captures the current snapshot, because the curtable field may be
						// replaced before the Runnable runs.
						final OIsListPane table = curtable;
						log.info("delete sid = "+sid);
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run() {
								if(showPane.getTableMap().get(label)!=null){      //获取nodeid 对应的 table
									((OIsListPane)showPane.getTableMap().get(label)).deleteIsView(sid); 
								}

								if(label.equals(model.getCurNode().getId())){
									if(PercNodeHelper.isSementicDimension(model.getPath())){
										
									}else{
										if(table!=null){
											frame.getBusinessController().changeMenuAndToolBar(table.getSelectedIsViews());
										}
									}

								}
							}
						});
					}
					updateCircles();

				}else
					if(ee.getEventType()==1){  //修改信息片
						log.info("eventtype = INFOSNIPPET_UPDATE");
						final InfoSnippet is = (InfoSnippet)map.get("info");
						if(model.getIsViews().keySet().contains(is.getNodeid())){
							IsView isView = OISEditorProcessor.transformInfoSnippet(is);
							// Replaces the view in the model now and in the node's table on the
							// event thread.
							model.updateIsView(isView);
							final String label = is.getNodeid();
							SwingUtilities.invokeLater(new Runnable(){
								@Override
								public void run() {
									log.info("updateIsView");
									OIsListPane tableByLabelName = showPane.getTableByLabelName(label);
									tableByLabelName.updateIsView(isView);
									if(label.equals(model.getCurNode().getId())){
										if(PercNodeHelper.isSementicDimension(model.getPath())){
											
										}else{
											frame.getBusinessController().changeMenuAndToolBar(tableByLabelName.getSelectedIsViews());
										}

									}
								}
							});
						}
						updateCircles();

					}else
						if(ee.getEventType()==10){ //时间变化
							log.info("eventtype = TIMEPERIOD_SWITCH");
							// A time-period change stores the new tpid and returns to the "[1]"
							// path. The update flag is cleared at once, without a circle refresh.
							model.setTpid(tpid);
							model.changePath("[1]");
							uimodel.setUpdate(false);
						}else{
							uimodel.setUpdate(false);
						}

			log.info("fireISEditorChanged end");
		}
		
		
		
	}
	
	/**
	 * Refreshes the model's nodes on the calling thread and reads the path level now. It then
	 * redraws the circles on the event thread, and refills the second circle only when the level
	 * is 2 or more. Clearing the update flag is its final step.
	 */
	private void updateCircles(){   //更新第一圈和第二圈
		
		log.info("updateModel start");
		model.updateNodes();

		String path = model.getPath();
		int level = PercNodeHelper.getPathLevel(path);
		log.info("path = "+path+",level = "+level);
		
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				if(level>=2){
					log.info("level >=3 reFillSecondCircleElements");
					((AnimationPane)frame.getNavigationPane()).reFillSecondCircleElements();
				}
				log.info("reFillFirstCircleElements");
				((AnimationPane)frame.getNavigationPane()).reFillFirstCircleElements();

				uimodel.setUpdate(false);
				log.info("updateModel Runnable end");
			}
		});
		log.info("updateModel end");
		
	}

}
