/*
 * A Swing controller for a search pane. It registers itself as a listener on the QueryPane's query
 * field, buttons, history menu, data loader and list pane, and turns search commands into loader
 * queries. It also keeps the result list and its count label in step with explorer events.
 * setQueryPane must run first, because it caches the model and list pane that the other handlers
 * read. Double-clicking a result sends its ids and time periods to the OriExplorer application,
 * and explorer create or update events re-run the last search through a debounce.
 */
package com.dordenia.app.query.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.query.blutil.QueryUtil;
import com.dordenia.app.query.event.QueryDataLoaderEvent;
import com.dordenia.app.query.event.QueryDataLoaderListener;
import com.dordenia.app.query.model.QueryModel;
import com.dordenia.app.query.util.IsViewCreateTimeComparator;
import com.dordenia.app.query.util.IsViewSerialnoComparator;
import com.dordenia.app.query.view.QueryPane;
import com.dordenia.app.query.widget.OTypeSwitchButton;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

@SuppressWarnings({"rawtypes" , "unchecked"})
public class QueryController
implements ActionListener, 
       IsListViewListener, 
       InputClearListener, 
       IsListPaneModelListener, 
       QueryDataLoaderListener, 
       ExplorerListener,
       Callable{
	
	private QueryPane queryPane;
	private QueryModel model;
	private OIsListPane tablePane;
	
	// 等待状态的Comp
	private JComponent compWait; 

	private IsViewCreateTimeComparator comparator;
	private IsViewSerialnoComparator serialnoComparator;
	
	// False until search() first runs; until then, refreshes and type switches do not query.
	private boolean typeSearch;
	
	protected static Logger log = OriLog.getLogger(QueryController.class);
	
	public QueryController(){
		comparator=new IsViewCreateTimeComparator();
		serialnoComparator=new IsViewSerialnoComparator();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("actionPerformed start");
		String command = e.getActionCommand();
		JComponent source = (JComponent)e.getSource();
		// Popup anchor just under the bottom-left corner of the source.
		Point p = new Point(0,source.getHeight());
		
		log.info("command = " + command);
		
		if("search".equals(command)) {
			if(queryPane.getHistoryMenu().isVisible()) {
				//隐藏滑动下拉框，需要看当前是否有选中操作，（如果有，需要把选中的填充到输入框，并且搜索）
				String lightText = queryPane.getHistoryMenu().getSelectedRecord();
				// A null selection keeps the typed text as it is.
				if(lightText != null) {
					queryPane.getQueryField().setText(lightText);
				}
				queryPane.getHistoryMenu().setVisible(false);
			}
			search();
		}else if (source instanceof OTypeSwitchButton) {
			log.info("eventsource is OTypeSwitchButton,type = " + command);
			// The type is always stored, but it is only re-queried once a search has run.
			model.setType(command);
			if(typeSearch) {
				search();
			}
        }else if(command.equals("SORT")){
        	tablePane.getSortPopupMenu().show(source, p.x, p.y);
        }else if(command.equals("VIEW_SWITCH")){
        	// Each press cycles the view type from 12 to 11 to 0 and back to 12, showing the
        	// small, list and big icon in turn; any other current type leaves both the view and
        	// the icon unchanged.
        	int viewType = tablePane.getCurrentViewType();
        	Image icon = null;
        	if(viewType==12){
        		tablePane.getModel().setCurrentViewType(11);
        		icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
        	}else if(viewType==11){
        		tablePane.getModel().setCurrentViewType(0);
        		icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
        	}else if(viewType==0){
        		tablePane.getModel().setCurrentViewType(12);
        		icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
        	}
        	
			// A null icon means no switch happened, so the model and button are left alone.
			if(icon!=null){
				model.setViewType(tablePane.getCurrentViewType());
				queryPane.getViewButton().setButtonIcon(icon);
				queryPane.getViewButton().repaint();
			}
		}else if(command.equals("arrow")){
			// The arrow half of a drop-down button: the button's own action command picks which
			// popup appears.
			ODropDownButton bu = (ODropDownButton)source;
			if(bu.getActionCommand().equals("VIEW_SWITCH")){
				tablePane.getViewTypePopupMenu().show(source, p.x, p.y);
			}else{
				tablePane.getSortPopupMenu().show(source, p.x, p.y);
			}
		}
	}

	@Override
	public void inputCleared(InputClearEvent ice) {}
	
	public QueryPane getQueryPane() {
		return queryPane;
	}

	public void setQueryPane(QueryPane queryPane) {
		this.queryPane = queryPane;
		
		// Caches the pane's model, which search() and the view-type handlers read, so this setter
		// must run before any event reaches them.
		this.model = this.queryPane.getModel();

		queryPane.getBtnSearch().addActionListener(this);
		queryPane.getQueryField().addActionListener(this);
		queryPane.getQueryField().addInputClearListener(this);
		
		queryPane.getQueryField().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				
				// History is shown only for an empty field and only when it is not already
				// visible; requesting focus keeps the caret in the field while the popup is up.
				if(!queryPane.getQueryField().getText().isEmpty()) {
					return;
				}
				
				if(queryPane.getHistoryMenu().isVisible()) {
					return;
				}
				
				queryPane.getHistoryMenu().show(queryPane.getQueryField(), 0, queryPane.getQueryField().getHeight());
				queryPane.getQueryField().requestFocus();
			}
		});
		
		queryPane.getQueryField().getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				textUpdate();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				// History reopens only when the removal empties the field and the event's text
				// form starts with that Swing class prefix; other removals leave the menu alone.
				if(queryPane.getQueryField().getText().isEmpty() 
						&& e.toString().startsWith("[javax.swing.text.GapContent$RemoveUndo")) {
					
					queryPane.getHistoryMenu().show(queryPane.getQueryField(), 0, queryPane.getQueryField().getHeight());
					queryPane.getQueryField().requestFocus();
				}
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				textUpdate();
			}
		});
		
		queryPane.getDataLoader().addDataLoaderListener(this);
		queryPane.getHistoryMenu().addHistoryMenuListener(new HistoryMenuListener() {
			
			@Override
			public void menuPerformed(HistoryMenuEvent hme) {
				// Id 0 fills the field with the chosen record and searches for it at once.
				if(hme.getId() == 0) {
					queryPane.getQueryField().setText(hme.getRecord());
					search();
				} else if(hme.getId() == 1) {
					//删除数据库记录
					queryPane.delOneRecord(hme.getRecord());
				} else if(hme.getId() == 2) {
					//1、删除全部数据库记录 2、删除菜单组件的record集合
					queryPane.delAllRecords();
				}
			}
		});
		
		// tablePane is cached before listeners are added to it, because their handlers use this
		// field.
		tablePane = queryPane.getListViewPane();
		tablePane.addIsListViewListener(this);
		tablePane.addIsListPaneModelListener(this);
		queryPane.getTypeSwitchButton().getModel().addActionListener(this);
		queryPane.getViewButton().addAcionListener(this);
		queryPane.getSortButton().addAcionListener(this);
		
		// Saved records load last, after every listener is attached.
		queryPane.loadQueryRecords();
	}
	
	private void textUpdate() {
		// While the input method holds uncommitted text, its committed length lags the field
		// length, so the menu is left as it is; once text is committed, typing hides the history.
		if(queryPane.getQueryField().getInputMethodRequests().getCommittedTextLength() != 
				queryPane.getQueryField().getText().length()) {
			//正在拼音填充，过滤掉
			return;
		}
		
		if(queryPane.getHistoryMenu().isVisible()) {
			queryPane.getHistoryMenu().setVisible(false);
		}
		
	}
	
	public void reload(List<String> keywords){
		log.info("exec reload,queryPane.doQuery,keywords = " + keywords);
		queryPane.doQuery(keywords);
	}
	
	/**
	 * 打开list的全部info
	 */
	public void showISViewer(List<IsView> items, MouseEvent e) throws Exception{
		// Null or empty input does nothing. item is taken before getInfoIDAppendOpen sorts the
		// list in place, so percpath comes from the first item in the caller's original order.
		if(items != null && items.size() > 0) {
			compWait.setCursor((Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
			try {
			log.info("showISViewer start");
			IsView item = items.get(0);
			
			HashMap<String,String> tpids = getInfoTpidAppend(items);
			
			List<String> ids = getInfoIDAppendOpen(items);
			HashMap<String,Object> msg = new HashMap<String,Object>();
			msg.put("percpath", (String)item.get("inhertitle"));
			msg.put("actiontype", "open");
			HashMap<String,Object> data = new HashMap<String,Object>();
			data.put("ids", ids);
			data.put("tpids", tpids);
			msg.put("data", data);
			
			log.info("open ExplorerApp,execAction:perceptAction,msg = " + msg + ",data = " + data);
			
			// The explorer app is started before the action is sent to it; the finally block
			// restores the cursor whether or not either call throws.
			OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
			} finally {
			if(compWait != null){
				compWait.setCursor(null);
			}
			}
			log.info("showISViewer end");
		}
	}
	
	public void showEmptyGroupViewer(IsView groupView,MouseEvent e) throws Exception{
		compWait.setCursor((Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
		try {
		log.info("showEmptyGroupViewer start");
		HashMap<String,Object> msg = new HashMap<String,Object>();
		// The path is built from the group's nodeid resolved to a node; unlike showISViewer, no
		// ids are sent, only the group itself.
		msg.put("percpath", PercNodeHelper.getLifePath(OISEditorProcessor.getPercNode("1", 
				(String)groupView.get("nodeid"), false, false).getFullPathList()));
		msg.put("actiontype", OISEditorFactory.OISEditorType.OPEN);
		msg.put("group", groupView);
		
		log.info("open ExplorerApp,execAction:perceptAction,msg = " + msg);
		
		OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
		} finally {
		if(compWait != null){
			compWait.setCursor(null);
		}
		}
		log.info("showEmptyGroupViewer end");
	}
	
	
	// Synchronized with refresh(); the debounced refresh runs it on the event thread. One keyword with special
	// characters cancels the whole search before the count label changes.
	public synchronized void search(){
		log.info("search start");
		// Set before the keyword check, so even a search that is cancelled enables later refreshes
		// and type-switch searches.
		typeSearch = true;
		queryPane.getAddition();
		
		List<String> keywords = model.getKeywords();
		for (String keyword : keywords) {
			if(QueryUtil.checkSpecialChars(keyword)) {
				log.info("Keywords contains SpecialChars,return");
				return;
			}
		}
		
		queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("Query_Searching_Confirm"));
		queryPane.getCountlabel().repaint();
		reload(model.getKeywords());
	}
	
	
	
	// The pending refresh timer and its latest scheduled task; both are read and replaced under
	// this object's lock.
	private Timer refreshTimer = null;
	private TimerTask lastTimerTask = null;
	// Debounces refreshes: each call cancels the pending task and schedules a new one 1500 ms
	// ahead, so events at 0 ms and 1000 ms produce a single search at about 2500 ms.
	private synchronized void refresh(){
		if(!typeSearch){
			return;
		}
		
		if(refreshTimer != null){
			lastTimerTask.cancel();
			refreshTimer.purge();
		}else{
			refreshTimer = new Timer("QueryRefreshTimer");
		}
		
		lastTimerTask = new TimerTask() {
			@Override
			public void run() {
				// search() touches Swing components, so it is posted to the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						search();
					}
				});
				// Only the newest task cancels and clears the timer, so the next refresh builds a
				// fresh timer; a task overtaken by a newer one while running leaves the timer in
				// place.
				synchronized(QueryController.this){
					if(lastTimerTask == this){
						refreshTimer.cancel();
						refreshTimer = null;
					}
				}
			}
		};
		
		refreshTimer.schedule(lastTimerTask,1500);
	}
	
	
	// Sorts the caller's list in place, by serial number or by creation time, and returns the ids
	// in that order.
	private List<String> getInfoIDAppendOpen(List<IsView> items){
		List<String> idlist=new ArrayList<String>();
		if(isSerialnoList(items)){
			Collections.sort(items, serialnoComparator);
		}else{
			Collections.sort(items, comparator);
		}
		for (IsView item : items) {
			String isid=item.getId();
			idlist.add(isid);
		}
		return idlist;
	}
	
	// The first item that decides wins: a non-zero serialno with an empty or missing version gives
	// true, and any non-empty version gives false. Items with neither are skipped, and false is
	// the default. For [no fields, serialno 3 with empty version] the result is true.
	private boolean isSerialnoList(List<IsView> items) {
		boolean canSerialno=false;
		for (IsView is : items) {
			Object sobj=is.get("serialno");
			Object vobj=is.get("version");
			if(sobj!=null&&!sobj.toString().equals("0")&&(vobj==null||vobj.toString().isEmpty())){
				canSerialno=true;
				break;
			}else if(vobj!=null&&!vobj.toString().isEmpty()){
				canSerialno=false;
				break;
			}
		}
		
		return canSerialno;
	}

	// Maps each info id to its item's timeperiod. An id holding commas is split, so "a,b" with
	// period t yields a→t and b→t, and empty pieces are skipped. A repeated id keeps the later
	// item's period, and every item needs a timeperiod value because it is converted to text.
	private HashMap<String,String> getInfoTpidAppend(List<IsView> items){
		HashMap<String,String> map=new HashMap<String,String>();
		for (IsView fis : items) {
			String id=fis.getId();
			String tpid=fis.get("timeperiod").toString();
			if(id.contains(",")){
				String[] strs = id.split(",");//分离info id
				for (String string : strs) {
					if(string==null||string.equals("")){
						continue;
					}
					map.put(string, tpid);
				}
			}else{
				map.put(id, tpid);
			}
		}
		return map;
	}

	@Override
	public void isListViewClicked(IsListViewEvent ilve) {
		// Only event id 3, logged as a left double-click on a cell, opens anything.
		if(ilve.getEventID()==3){
			log.info("isListViewClicked,eventtype = LEFT_DBLCLICK_CELL");
			List<IsView> items = tablePane.getSelectedIsViews();
			compWait = (JComponent)ilve.getSource();
			try {
				if(!items.isEmpty()){
					IsView isView=items.get(0);
					// Only the first selected item is checked: a group opens its members, or the
					// group itself when it has none; otherwise the whole selection opens.
					if(isView.isGroup()){
						if(!isView.getIsViews().isEmpty()){
							showISViewer(isView.getIsViews(),null);
						}else{
							showEmptyGroupViewer(isView,null);
						}
					}else{
						showISViewer(items,null);
					}
				}
			}catch (Exception ex) {
				// Failures are logged and not rethrown.
				log.error(OriLog.logStack(ex));
			}
		}
	}
	
	@Override
	public void isListPaneChanged(IsListPaneModelEvent ilpme) {
		// On event 3, brings the button icon and the model in line with the pane's view type,
		// using the same type-to-icon mapping as VIEW_SWITCH.
		if(ilpme.getEventID()==3){
			log.info("isListPaneChanged,eventtype = LISTVIEW_CHANGE");
			int type = tablePane.getCurrentViewType();
			Image icon = null;
			if(type==0){
				icon=UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
			}else if(type==12){
				icon=UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
			}else if(type==11){
				icon=UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
			}
			if(icon!=null){
				model.setViewType(type);
				queryPane.getViewButton().setButtonIcon(icon);
				queryPane.getViewButton().repaint();
			}
		}
	}

	@Override
	public void dataChange(QueryDataLoaderEvent qdle) {
		// The label update is posted to the event thread, and the count is the loader's data size
		// at the moment the task runs.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				log.info("dataChange");
				String pattern = UIAdapterUtil.getInstance().getLocalString("Query_Result_HasInfo_Confirm");
				int count = queryPane.getDataLoader().getData().size();
				log.info("count = " + count);
				
				queryPane.getCountlabel().setText(String.format(pattern, count));
				queryPane.getCountlabel().repaint();
			}
		});
	}

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		log.info("explorerStateChanged");
		// Types 0, 1, 11 and 22 re-run the search through the debounce; before any search has run,
		// refresh does nothing.
		if(ee.getEventType() == 0 || ee.getEventType() == 1
				|| ee.getEventType() == 11 || ee.getEventType() == 22) {
			log.info("INFOSNIPPET_CREATE or INFOSNIPPET_UPDATE, need refresh");
			refresh();
		} else if(ee.getEventType() == 2 || ee.getEventType() == 21) {
			log.info("INFOSNIPPET_DELETE");
			HashMap<String, Object> map = ee.getParams();
			// A final copy so the posted task can read it; without an isid, nothing is removed.
			final String sid;
			if(map.get("isid") != null) {
				sid = (String) map.get("isid");
			} else {
				sid = null;
			}
			log.info("map = " + map + ",sid = " + sid);
			if(sid != null) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// First deletes a top-level item with that id, then reads the list again,
						// because the deletion changes it.
						List<IsView> dataList = tablePane.getModel().getDataList();
						for (int i = 0; i < dataList.size(); i++) {
							IsView isView = dataList.get(i);
							//判断是否为需要删除的摘要
							if(isView.getId().equals(sid)) {
								tablePane.deleteIsView(sid);
								break;
							}
						}
						
						// 从分组内移除该摘要
						dataList = tablePane.getModel().getDataList();
						// Removes the id from only the first group that contains it and redraws
						// that group; the labelled break ends both loops.
						outFor:
						for(int i=0;i<dataList.size();i++) {
							IsView isView = dataList.get(i);
							if(isView.isGroup()) {
								List<IsView> infoList = isView.getIsViews();
								for (IsView infoView : infoList) {
									if(infoView.getId().equals(sid)) {
										Iterator<IsView> it = infoList.iterator();
										while(it.hasNext())  {
											infoView = it.next();
											if( infoView.getId().equals(sid)) {
												it.remove();
												break;
											}
					        			}
										tablePane.updateIsView(isView);
										break outFor;
									}
					        	}
							}
						}
						//更新显示摘要数量
						int viewCount = tablePane.getModel().getDataList().size();
						queryPane.getCountlabel().setText(String.format(UIAdapterUtil.getInstance().getLocalString("Query_Result_HasInfo_Confirm"), viewCount));
					}
				});
				
			}
		} else if(ee.getEventType() == 12 || ee.getEventType() == 15){
			log.info("GROUPINFO_SERIAL_CREATE or GROUPINFO_VERSION_CREATE, need refresh");
			refresh();
		}else if(ee.getEventType() == 13 || ee.getEventType() == 16){
			log.info("GROUPINFO_SERIAL_UPDATE or GROUPINFO_VERSION_UPDATE, replace view");
			HashMap<String, Object> map = ee.getParams();
			
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					// Works on a clone of the event's group. The old row's members are appended
					// after whatever the clone already holds, renumbered, and then the clone
					// replaces the row.
					IsView groupView = ((IsView)map.get("group")).getClone();
					if(groupView != null){
						List<IsView> dataList = tablePane.getModel().getDataList();
						
						for (int index=0;index<dataList.size();index++) {
							IsView old=dataList.get(index);
							if(old.getId().equals(groupView.getId())){
								
								groupView.getIsViews().addAll(old.getIsViews());//先添加上元素
								
								updateGroupSortnums(groupView);
								tablePane.updateIsView(groupView);
								break;
							}
						}
						// Runs even when no row matched, renumbering the top-level items listed in
						// the group's infoIds.
						updateGroupInfoSortnum(groupView,dataList);
					}
					//更新显示摘要数量
					int viewCount = tablePane.getModel().getDataList().size();
					queryPane.getCountlabel().setText(String.format(UIAdapterUtil.getInstance().getLocalString("Query_Result_HasInfo_Confirm"), viewCount));
				}
			});
		}else if(ee.getEventType() == 14 || ee.getEventType() == 17){
			log.info("GROUPINFO_SERIAL_UPDATE or GROUPINFO_VERSION_UPDATE, delete view");
			HashMap<String, Object> map = ee.getParams();
			
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					// Dissolves the group: its row is deleted and its members are added as
					// top-level items.
					IsView groupView = (IsView)map.get("group");
					if(groupView != null){
						List<IsView> dataList = tablePane.getModel().getDataList();
						
						// 用分组内的摘要替换分组本身
						for (int index=0;index<dataList.size();index++) {
							IsView isView=dataList.get(index);
							if(isView.getId().equals(groupView.getId())){
								tablePane.deleteIsView(isView.getId());
								tablePane.addIsList(isView.getIsViews());
								break;
							}
						}
					}
					//更新显示摘要数量
					int viewCount = tablePane.getModel().getDataList().size();
					queryPane.getCountlabel().setText(String.format(UIAdapterUtil.getInstance().getLocalString("Query_Result_HasInfo_Confirm"), viewCount));
				}
			});
		}
	}
	
	// Numbers members by their position in infoIds, starting from 1. For infoIds [x, y], member y
	// gets sortnum 2, and also serialno 2 in a serial group; members that are not listed keep
	// their values.
	private void updateGroupSortnums(IsView groupView){
		List<String> infoIds=(List<String>) groupView.get("infoIds");
		if(infoIds!=null&&!infoIds.isEmpty()&&groupView.getIsViews()!=null&&!groupView.getIsViews().isEmpty()){
			for (int i = 0; i < infoIds.size(); i++) {
				String infoId=infoIds.get(i);
				for (IsView isView : groupView.getIsViews()) {
					if(!isView.getId().equals(infoId)){
						continue;
					}
					
					if(groupView.isSerialGroup()){
						isView.getViewfields().put("serialno", i+1);
					}
					isView.getViewfields().put("sortnum", i+1);
					break;
				}
			}
		}
	}

	// Applies the same numbering to top-level items and redraws each one. Serial groups also
	// rewrite localtitle to the text up to the last underscore plus the new number, so Report_3 at
	// position 0 becomes Report_1, and a title with no underscore becomes just the number.
	private void updateGroupInfoSortnum(IsView groupView,List<IsView> dataList){
		List<String> infoIds=(List<String>) groupView.get("infoIds");
		if(infoIds!=null&&!infoIds.isEmpty()&&dataList!=null&&!dataList.isEmpty()){
			for (int i = 0; i < infoIds.size(); i++) {
				String infoId=infoIds.get(i);
				for (IsView isView : dataList) {
					if(!isView.getId().equals(infoId)){
						continue;
					}
					if(groupView.isSerialGroup()){
						isView.getViewfields().put("serialno", i+1);
					}
					isView.getViewfields().put("sortnum", i+1);
					
					if(groupView.isSerialGroup()){
						String oldTitle = isView.get("localtitle").toString();
						isView.getViewfields().put("localtitle",oldTitle.substring(0, oldTitle.lastIndexOf("_")+1)+(i+1));
					}
					tablePane.updateIsView(isView);
					break;
				}
			}
		}
	}

	@Override
	public Object call()  {
		if(compWait!=null){
			compWait.setCursor(null);
		}
		return true;
	}
}
