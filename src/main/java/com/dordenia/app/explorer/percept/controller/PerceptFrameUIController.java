/*
 * Drives the explorer frame's navigation and data panes from two sources: model change events and
 * the navigation pane's animation callbacks. The constructor pulls the model, toolbar and panes
 * from the frame and registers this controller with five circle animations and the navigation
 * ball, so every callback below comes from those. explorerModelChange branches on the changed
 * field: a path change drives navigationPane.navigate and then sets data pane visibility and tab
 * menus by path level; a label change that stays within one level-4 parent reselects the tab item
 * and refreshes the selected table; a view change swaps the view-switch icon. brforeAnimation and
 * afterAnimation map each animation phase to a toolbar level, and after the move into the third
 * page they load data and set button states. curTable is shared state: it is cached during model
 * events and read later inside afterAnimation's deferred task, where it may still be null.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.event.AnimationEvent;
import com.dordenia.app.explorer.percept.event.AnimationListener;
import com.dordenia.app.explorer.percept.event.ExplorerModelEvent;
import com.dordenia.app.explorer.percept.event.ExplorerModelListener;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationEvent;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 *
 * PerceptFrame界面控制器,负责界面间的展开与关闭事件处理
 * 
 * 
 */
public class PerceptFrameUIController implements ExplorerModelListener, AnimationListener, PerceptBallAnimationListener {
	private PerceptFrame frame;
	private ExplorerModel model;
	private ExplorerUIModel uimodel;
	private TableShowPane dataShowPane;
	/**
	 * Last table taken from dataShowPane.getSelectedTable() by the "curView" and "label" branches;
	 * afterAnimation reads it without setting it.
	 */
	private OIsListPane curTable;
	private PerceptToolBar toolBar;
	private AnimationPane navigationPane;
	/**
	 * Reset on every path change to uimodel.isDirect() at that moment, then read only by the
	 * level-1 branch of the same call.
	 */
	private boolean flag;
	protected static Logger log=OriLog.getLogger(PerceptFrameUIController.class);
	/**
	 * The data and navigation panes are cast to TableShowPane and AnimationPane, so the frame must
	 * supply those types or construction fails with ClassCastException.
	 */
	public PerceptFrameUIController(PerceptFrame frame){
		this.frame=frame;
		this.model=frame.getModel();
		this.uimodel = model.getUimodel();
		this.dataShowPane = (TableShowPane)frame.getDataShowPane() ;
		this.toolBar=frame.getPercToolBar();
		this.navigationPane=(AnimationPane)frame.getNavigationPane();
		
		this.navigationPane.getFirstCircle().getfCsAnim().addAnimationListener(this);
		this.navigationPane.getFirstCircle().getFcIconAnim().addAnimationListener(this);
		this.navigationPane.getFirstCircle().getZoomAnimation().addAnimationListener(this);
		this.navigationPane.getSecondCircle().getsCsAnim().addAnimationListener(this);
		this.navigationPane.getSecondCircle().getEleSwRotateAnim().addAnimationListener(this);
		this.navigationPane.getBall().addballAnimationListener(this);
		
	}
	
	
	/**
	 * The field name must be non-null; "path" and "label" events carry String path values, while
	 * "curView" carries an Integer view type.
	 */
	public void explorerModelChange(ExplorerModelEvent e) {
		log.info("explorerModelChange");
		String fieldName = e.getFieldName();
		if(fieldName.equals("path")){
			
			// The level-4 init check on the current node runs before the same-parent test below,
			// so it happens even when that test returns early.
			if(PercNodeHelper.getPathLevel((String)e.getCurValue())==4){
				//项目信息网格，需要前期入参设置，读查询初始化模板等准备工作
				frame.getBusinessController().checkAndReadInitByNode(model.getCurNode());
			} 
			log.info("fieldName = path");
			// Moving between two level-4 paths with the same parent path (two siblings) only
			// clears the running flag, with no navigation or refresh.
			if(PercNodeHelper.getPathLevel((String)e.getOldValue())==4&&
			   PercNodeHelper.getPathLevel((String)e.getCurValue())==4){
				if(PercNodeHelper.getParentPath((String)e.getOldValue()).equals(PercNodeHelper.getParentPath((String)e.getCurValue()))){
					//避免节点的重复刷新
					ExplorerUIModel.running=false;
					return;
				}				
			}
			HashMap<String, String> message = new HashMap<String,String>();
			message.put("oldValue", (String)e.getOldValue());
			message.put("newValue", (String)e.getCurValue());
			int level = PercNodeHelper.getPathLevel((String) e.getCurValue());
			
			flag = false;
			if(model.getUimodel().isDirect()){
				flag = true;
			}
			// True when the navigation ball and the desktop ball currently show the same category;
			// only the level-1 branch reads it.
			boolean ballisSame=false;
			final PerceptBall ball = navigationPane.getBall();
			PerceptBall destopBall = PerceptBall.getDesktopBall();
			if(ball.getCutCategory().equals(destopBall.getCutCategory())){
				ballisSame=true;
			}
				
			// The data pane is hidden before navigating, and only the level-4 cases below make it
			// visible again.
			dataShowPane.setVisible(false);           
			log.info("navigationPane.navigate,message = " + message);
			navigationPane.navigate(message);
			
			boolean needRefreshBar=true;
			int oldLevel = PercNodeHelper.getPathLevel((String)e.getOldValue());
			// navigate may leave the model on a different path than the event reported; the level
			// is then recomputed from the model's path, and a level-4 result shows the pane again.
			if(!model.getPath().equals((String)e.getCurValue())){
				level = PercNodeHelper.getPathLevel(model.getPath());
				if( 4 == level ){
					dataShowPane.setVisible(true);
				}				
			}
			// Every level-1 outcome hides the data pane; the ball and old-level checks only decide
			// needRefreshBar.
			if(flag&&level==1){
				if(ballisSame){
					
					if(oldLevel==4){
						dataShowPane.setVisible(false);
						needRefreshBar=false;
						
					}else if(oldLevel==3){
						dataShowPane.setVisible(false);
						needRefreshBar=false;
						
					}else if(oldLevel==2){					
						dataShowPane.setVisible(false);
						needRefreshBar=false;
						
					}else{
						dataShowPane.setVisible(false);
			
					}
				
				}else{
					dataShowPane.setVisible(false);
		
				}
			}else if(!flag&&level==1){				
				dataShowPane.setVisible(false);
			}else if(level == 2){					
					dataShowPane.setVisible(false);
			}else if(level==3){
				
				
			}else if( 4 == level ){
				// For life or info-category dimensions, resetMenu's first argument is false for
				// life and true for info category, and its second is whether the level-4 node is
				// user defined; the popup menu and set button are on in both cases and off for any
				// other dimension.
				if(PercNodeHelper.isLifeDimension(model.getPath())||PercNodeHelper.isInfoCatDimension(model.getPath())){
					if(model.getNodes().get(4).isIsUserDefined()){
						if(PercNodeHelper.isLifeDimension(model.getPath())){
							dataShowPane.resetMenu(false, true);
						}else{
							dataShowPane.resetMenu(true, true);
						}					
						dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(true);
						dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(true);	
					}else{
						if(PercNodeHelper.isLifeDimension(model.getPath())){
							dataShowPane.resetMenu(false, false);
						}else{
							dataShowPane.resetMenu(true, false);
						}					
						dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(true);
						dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(true);	
					}
					 				
				}else{
					dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(false);
					dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(false);
				}
			}
			// Any path change that gets past the same-parent check restores the big-icon image on
			// the view switch.
			toolBar.getViewSw().setButtonIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png"));
			toolBar.getViewSw().repaint();
		}else if(fieldName.equals("curView")){
			log.info("fieldName = curView");
			curTable = dataShowPane.getSelectedTable();
			// Menu and toolbar follow the selected table's views except in the semantic dimension.
			if(!PercNodeHelper.isSementicDimension(model.getPath())){
				frame.getBusinessController().changeMenuAndToolBar(curTable.getSelectedIsViews());		
			}
			
			// Type 0 gives the list icon, 12 the big icon and 11 the small icon; any other value
			// leaves the current icon unchanged.
			Integer type = (Integer) e.getCurValue();
			Image icon = null;
			if(type==0){
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
			}else if(type==12){
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
			}else if(type==11){
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
			}
			if(null !=icon){
				toolBar.getViewSw().setButtonIcon(icon);
				toolBar.getViewSw().repaint();
			}
			
		}else if(fieldName.equals("label")){
			if(PercNodeHelper.getPathLevel((String)e.getCurValue())==4){
				//项目信息网格，需要前期入参设置，读查询初始化模板等准备工作
				frame.getBusinessController().checkAndReadInitByNode(model.getCurNode());
			} 
			// Only a level-4 to level-4 change within one parent is handled here; every other
			// label change just gets the init check above.
			if(PercNodeHelper.getPathLevel((String)e.getOldValue())==4&&
			   PercNodeHelper.getPathLevel((String)e.getCurValue())==4){
				if(PercNodeHelper.getParentPath((String)e.getOldValue()).equals(PercNodeHelper.getParentPath((String)e.getCurValue()))){
					// A direct jump clears the direct flag and always reselects the item;
					// otherwise the item is reselected only when the label value actually changed.
					if(uimodel.isDirect()){
						//这时item没有改变，双击，回车直接路径跳转
						uimodel.setDirect(false);
						String curNodeid = model.getNodes().get(4).getId();
						dataShowPane.getTabbedpane().selectItemById(curNodeid);
					}else if(!e.getOldValue().equals(e.getCurValue())){
						String curNodeid = model.getNodes().get(4).getId();
						dataShowPane.getTabbedpane().selectItemById(curNodeid);
					}
					
				    curTable = dataShowPane.getSelectedTable();
					if(PercNodeHelper.isLifeDimension(model.getPath())||PercNodeHelper.isInfoCatDimension(model.getPath())){
						if(model.getNodes().get(4).isIsUserDefined()){
							if(PercNodeHelper.isLifeDimension(model.getPath())){
								dataShowPane.resetMenu(false, true);
							}else{
								dataShowPane.resetMenu(true, true);
							}					
							dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(true);
							dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(true);	
						}else{
							if(PercNodeHelper.isLifeDimension(model.getPath())){
								dataShowPane.resetMenu(false, false);
							}else{
								dataShowPane.resetMenu(true, false);
							}					
							dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(true);
							dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(true);	
						}						 				
					}else{
						dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(false);
						dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(false);
					}
					    
					    //假如表格空的，不更换按钮权限和模式
					    if(null==curTable){
					    	uimodel.resetRunning();
					    	return; 
					    }
				
					if(!PercNodeHelper.isSementicDimension(model.getPath())){
						frame.getBusinessController().changeMenuAndToolBar(curTable.getSelectedIsViews());
						// On paths containing "[1061]" the table's model gets the model's layout
						// template and an empty column list, and each view clears and rebuilds its
						// structure from that list before the table is refocused and repainted.
						if(model.getPath().contains("[1061]")){
							curTable.getModel().setLayouttemplate(model.getLayouttpl());
							curTable.getModel().setColumnList(new ArrayList<>());
							for(int i=0;i<curTable.getViewList().size();i++){
								curTable.getViewList().get(i).clearStructure();
								curTable.getViewList().get(i).reBuildStructure(curTable.getModel().getColumnList());
							}
							
							curTable.tableRequestFocus();
							curTable.revalidate();
							curTable.repaint();
						}
					}
				    // The empty-table return above skips this.
				    int type = curTable.getCurrentViewType();
				    // Stores the selected table's current view type in the model.
				    model.setCurView(type);
				    
							curTable.tableRequestFocus();
				    // Both exits of this branch, the empty-table return and this one, call
				    // resetRunning.
				    uimodel.resetRunning();
				}
			}			
		}else if(fieldName.equals("addIsView")){
			
		}else if(fieldName.equals("deleteIsView")){
			
		}else if(fieldName.equals("updateIsView")){
			
		}else if(fieldName.equals("selectedIsViews")){
			
		}
	}
	/**
	 * 设置按钮可用
	 * @param path
	 */
	private void changeButtonEnable(String path) {
		// The search text is cleared on every call, whatever the dimension or period.
		toolBar.getSearchField().setText("");
		if(PercNodeHelper.isSementicDimension(path)){
			toolBar.setAllButtonEnabled(false);			
		}else if(ExplorerUtil.isCurrentTimePeriod()){
			toolBar.setAllButtonEnabled(true);	
			// Whether the add-snippet button is offered depends on whether the current node's
			// info-category path contains "[2005]", not on its template.
			boolean isTodolist = false;
			//addisp是否可用决不决定于当前选中节点的初始模板，而是当前浏览节点路径是否在待办事宜
			if(null!=model.getCurNode()){
				List<String> fullPathList = model.getCurNode().getFullPathList();
				String infocat = PercNodeHelper.getInfoCatPath(fullPathList);
				if(infocat.contains("[2005]")){
					log.info("changeButtonEnable ，curpath is todolist");
					isTodolist=true;
				}
			}
			if(!isTodolist){
				List<String> types = OISEditorProcessor.getCanNewFileTypes(InfoSnippetHelper.getEnableFileTypes(model.getIstpl()));
				// When unstructured data is enabled but no new-file type is available, only the
				// addIsp button is removed from the content panel; otherwise the toolbar is
				// cleared and rebuilt.
				if(InfoSnippetHelper.isEnableUnstrucData(model.getIstpl())&&
				   (types==null||types.isEmpty())){
					//infohelper可用，editorhelper无可用类则移除按钮panel的addisp按钮
					toolBar.getContentPanel().remove(toolBar.getAddIsp());						
				}else{
					//有isp或者其它可用editor类型
					toolBar.clearToolBar();
					toolBar.resetToolBar();
				}
			}else{
				toolBar.clearToolBar();
				toolBar.resetToolBar();
			}
			// The serial-number and version buttons follow the model's flags after any rebuild
			// above.
			toolBar.getAddSerialno().setEnabled(model.isCanSerialno());	
			toolBar.getAddVersion().setEnabled(model.isCanVersion());    
		}else{
        	toolBar.getAddSerialno().setEnabled(false);	
        	toolBar.getAddVersion().setEnabled(false);
        	toolBar.getAddIsp().setEnabled(false);
        	toolBar.getCopy().setEnabled(false);
        	toolBar.getDelete().setEnabled(false);
        	toolBar.getExport().setEnabled(true);
        	toolBar.getImpor().setEnabled(false);
        	toolBar.getMove().setEnabled(false);
        	toolBar.getShare().setEnabled(true);			
		}
	}
	
	/**
	 * The level starts at 1 and stays there for any phase not matched below; for example, sCsAnim
	 * with BEFORE_GOALONG gives level 4 and BEFORE_BACK gives level 2.
	 */
	public void brforeAnimation(AnimationEvent event) {
		int curLevel = 1;
		if(event.getAnimation().equals(this.navigationPane.getFirstCircle().getZoomAnimation())){
			if(event.getAnimationID()==AnimationEvent.BEFORE_GOALONG){
			    curLevel = 1;
			}
		}else if(event.getAnimation().equals(this.navigationPane.getFirstCircle().getFcIconAnim())){
			if(event.getAnimationID()==AnimationEvent.BEFORE_GOALONG){
			    curLevel = 4;	    
			}else if(event.getAnimationID()==AnimationEvent.BEFORE_BACK){
			    curLevel = 2;
			}
		}else if(event.getAnimation().equals(this.navigationPane.getFirstCircle().getfCsAnim())){
			if(event.getAnimationID()==AnimationEvent.BEFORE_GOALONG){
				//由第一页进入第二页
				curLevel = 2;
			}else if(event.getAnimationID()==AnimationEvent.BEFORE_BACK){
			    curLevel = 1;
			}
		}else if (event.getAnimation().equals(this.navigationPane.getSecondCircle().getsCsAnim())){
			if(event.getAnimationID()==AnimationEvent.BEFORE_GOALONG){	
	
				//由第二页进入第三页
				curLevel = 4;
			}else if(event.getAnimationID()==AnimationEvent.BEFORE_BACK){
			    //返回第二页
				curLevel = 2;
			}
		}else if(event.getAnimation().equals(this.navigationPane.getSecondCircle().getEleSwRotateAnim())){
			// The element-switch rotation triggers no toolbar refresh before it runs.
			return;
		}
		final int toolBarLevel = curLevel;
		// The toolbar refresh is posted to the Swing event queue, so it runs after the current
		// event has finished.
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				toolBar.refreshForLevel(toolBarLevel);
			}
			
		});
	
	}

	public void afterAnimation(AnimationEvent event) {
		// Only AFTER_GOALONG from the second-circle switch or the element rotation leads into the
		// third-level page.
		if((event.getAnimation().equals(this.navigationPane.getSecondCircle().getsCsAnim()))||event.getAnimation().equals(this.navigationPane.getSecondCircle().getEleSwRotateAnim())){
			if(event.getAnimationID()==AnimationEvent.AFTER_GOALONG){
			     log.info("afterAnimation:second to third level page Animation ");			     
			     model.setPath(model.getPath());
			     frame.getWaiting().getModel().setTips(UIAdapterUtil.getInstance().getLocalString("Pips_UIController_OWaitingTip"));
			     // The waiting view is shown first; the deferred task loads data, refills the
			     // second circle, shows the pane, sets button states and only then hides the
			     // waiting view.
			     frame.getWaiting().setVisible(true);	 
			     SwingUtilities.invokeLater(new Runnable(){

						public void run() {
							toolBar.refreshForLevel(4);					 
							frame.getWaiting().getModel().setTips(UIAdapterUtil.getInstance().getLocalString("Pips_UIController_OWaitingTip"));
							dataShowPane.loadData(model.getPath());
							navigationPane.reFillSecondCircleElements();
							dataShowPane.setVisible(true);
							changeButtonEnable(model.getPath());			
							frame.getWaiting().setVisible(false);
							//假如不是项目信息，表格可能为空
							if(null!=curTable){
								curTable.tableRequestFocus();
							}
						}	     
			     });
			}
		}
	}

	/**
	 * The ball's state selects its out or in category; any other state gives a null path and
	 * leaves the background as it is.
	 */
	public void brforeBallAnimation(PerceptBallAnimationEvent pbae) {
		log.info("brforeBallAnimation,Dimension switch Animation");
		PerceptBallModel.ElementState state = this.navigationPane.getBall().getState();
		
		String path = null;
		if(state.equals(PerceptBallModel.ElementState.OUT)){
			path=ExplorerUtil.getCategary(this.navigationPane.getBall().getOutCategory());
		}else if (state.equals(PerceptBallModel.ElementState.IN)){
			path=ExplorerUtil.getCategary(this.navigationPane.getBall().getInCategory());
		}
		if(null==path){
			return;
		}
		uimodel.changeBackground(path);
		// paintImmediately repaints the background synchronously, so the new background shows
		// before the ball animation runs.
		navigationPane.getBackgroundPane().paintImmediately(0, 0, navigationPane.getBackgroundPane().getWidth(), navigationPane.getBackgroundPane().getHeight());
	}

	public void afterBallAnimation(PerceptBallAnimationEvent pbae) {
		
		
	}

}
