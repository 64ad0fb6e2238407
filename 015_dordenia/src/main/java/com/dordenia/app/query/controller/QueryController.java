/*
 * Connects a query pane's search button, search field, data loader, list pane, type switch, view
 * button and sort button to one controller, which runs searches, keeps the result-count label and
 * view-type icon current, and opens double-clicked items in the explorer app. setQueryPane must
 * run before any event arrives, since it sets the model and tablePane that every handler reads. A
 * search checks the keywords, shows a searching message and passes them to the pane's doQuery. The
 * data loader later calls dataChange to show the count. Explorer create or update events rerun the
 * search, and delete events remove one row on the Swing event thread.
 */
package com.dordenia.app.query.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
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
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 搜索引擎控制器类
 * 
 * 
 */
public class QueryController implements ActionListener, IsListViewListener,
		IsListPaneModelListener,QueryDataLoaderListener, ExplorerListener,Callable {
	private QueryPane queryPane;
	private QueryModel model;
	private OIsListPane tablePane;
	
	/**
	 * Component that received the wait cursor on the last double-click. showISViewer and call()
	 * reset its cursor.
	 */
	private JComponent compWait;
	/**
	 * Orders opened items by creation time whenever isSerialnoList returns false.
	 */
	private IsViewCreateTimeComparator comparator = new IsViewCreateTimeComparator();
	private IsViewSerialnoComparator serialnoComparator = new IsViewSerialnoComparator();//序号排序

	protected static Logger log = OriLog.getLogger(QueryController.class);

	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("actionPerformed start");
		String command = e.getActionCommand();
		JComponent component = (JComponent) e.getSource();
		// Popups open at x 0, y equal to the component height, which is just below the clicked
		// component.
		Point p = new java.awt.Point(0, component.getHeight());
		
		log.info("command = "+command);
		// Order matters: a "search" command is handled before the source-type check, so a
		// type-switch button's command only becomes the model type when it is not "search".
		if ("search".equals(command)) {// 点击查询
			search();
		} 
		
		else if (component instanceof OTypeSwitchButton) {// 切换类型
			log.info("eventsource is OTypeSwitchButton,type = "+command);
			model.setType(command);
			search();
		} 
		
		else if (command.equals("SORT")) {// 排序方式
			tablePane.getSortPopupMenu().show(component, p.x, p.y);
		} 
		
		else if (command.equals("VIEW_SWITCH")) { // 视图切换
			Image icon = null;
			int viewType = tablePane.getCurrentViewType();
			// Each click cycles 12 → 11 → 0 → 12. Any other current type leaves icon null, so
			// neither the model nor the button changes.
			if (viewType == 12) { // 当前是大图标 --> 小图标
				tablePane.getModel().setCurrentViewType(11);
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
			} else if (viewType == 11) { // 当前是小图标 --> 列表
				tablePane.getModel().setCurrentViewType(0);
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
			} else if (viewType == 0) { // 当前是列表 --> 大图标
				tablePane.getModel().setCurrentViewType(12);
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
			}

			if (icon != null) {
				model.setViewType(tablePane.getCurrentViewType());
				queryPane.getViewButton().setButtonIcon(icon);
				queryPane.getViewButton().repaint();
			}
			
		} else if (command.equals("arrow")) {// 排序方式箭头
			// "arrow" comes from a drop-down button's arrow part. The button's own action command
			// decides whether the view-type or the sort menu opens.
			ODropDownButton dropDownButton = ((ODropDownButton) (Object) component);
			if (dropDownButton.getActionCommand().equals("VIEW_SWITCH")) {
				tablePane.getViewTypePopupMenu().show(component, p.x, p.y);
			} else {
				tablePane.getSortPopupMenu().show(component, p.x, p.y);
			}
		}
	}

	public QueryPane getQueryPane() {
		return queryPane;
	}

	/**
	 * Also sets model and tablePane from the pane, and every handler depends on both.
	 */
	public void setQueryPane(QueryPane queryPane) {
		this.queryPane = queryPane;
		model = this.queryPane.getModel();
		queryPane.getBtnSearch().addActionListener(this);// 查询按钮
		queryPane.getQueryField().addActionListener(this);// 搜索框回车
		queryPane.getDataLoader().addDataLoaderListener(this);// 数据加载监听
		tablePane = this.queryPane.getListViewPane();
		tablePane.addIsListViewListener(this);// table工具条监听
		tablePane.addIsListPaneModelListener(this);// table工具条监听
		queryPane.getTypeSwitchButton().getModel().addActionListener(this);
		queryPane.getViewButton().addAcionListener(this);
		queryPane.getSortButton().addAcionListener(this);
	}
	
	public void reload(List<String> keywords){
		log.info("exec reload,queryPane.doQuery,keywords = "+keywords);
		queryPane.doQuery(keywords);
	}

	public void showISViewer(List<IsView> items , MouseEvent e) throws Exception{
		if (items != null && items.size() > 0) {
			log.info("showISViewer start,items = "+items);
			// The first item is taken before getInfoIDAppendOpen sorts the list in place, so
			// percpath comes from the first item in the caller's selection order.
			IsView item = items.get(0);
			HashMap<String, String> infoTpidAppend = getInfoTpidAppend(items);
			List<String> infoIDAppend = getInfoIDAppendOpen(items);
			HashMap<String, Object> map = new HashMap<>();
			map.put("percpath", (String) item.get("inhertitle"));
			map.put("actiontype", "open");
			HashMap<String, Object> data = new HashMap<>();
			data.put("ids", infoIDAppend);
			data.put("tpids", infoTpidAppend);
			map.put("data", data);
			
			log.info("open ExplorerApp,execAction:perceptAction,msg = "+map+",data = "+data);
			// Starts the explorer app, then runs its perceptAction with percpath, actiontype
			// "open", and data holding the sorted ids and the id-to-timeperiod map.
			OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
					new Object[] { map },true);	
			// Resets the cursor set in isListViewClicked only after the explorer action has been
			// dispatched.
			if(compWait!=null){
				compWait.setCursor(null);		
			}
			log.info("showISViewer end");
		}
	}

	/**
	 * Synchronized on the controller, so concurrent callers, such as explorer events and button
	 * clicks, run one search at a time.
	 */
	public synchronized void search() {
		log.info("search start");
		queryPane.getAddition();
		
		for(String str:model.getKeywords()){
			// A single keyword with special characters cancels the whole search, and the count
			// label stays unchanged.
			if(QueryUtil.checkSpecialChars(str)){
				log.info("Keywords contains SpecialChars,return");
				return;
			}
		}
		
		
		// With no keywords nothing is queried and the label keeps its previous text.
		if (!model.getKeywords().isEmpty()) {
			queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("Query_Searching_Confirm"));//"正在搜索..."
			queryPane.getCountlabel().repaint();
			reload(model.getKeywords());
		}

	}
	
	/**
	 * Sorts the caller's list in place, by serial number or by creation time, and returns the ids
	 * in that sorted order.
	 */
	private List<String> getInfoIDAppendOpen(List<IsView> items){
		List<String> idlist = new ArrayList<>();
		
		//排序
		if(isSerialnoList(items)){
			Collections.sort(items,serialnoComparator);
		}else{
			Collections.sort(items,comparator);
		}
		
		for(IsView item:items){
			String isid = item.getId();
			idlist.add(isid);
		}
		
		return idlist;
	}
	
	/**
	 * The first item that decides wins. For example, with items {serialno "0", version null} and
	 * then {serialno "3", version ""}, the first matches neither test, and the second has a
	 * non-zero serialno with an empty version, so the result is true. An item with a non-empty
	 * version returns false at once. If no item decides, the result is false.
	 */
	private boolean isSerialnoList(List<IsView> items){
		boolean canSerialno = false;
		for(IsView is:items){
			Object sobj = is.get("serialno");
			Object vobj = is.get("version");
			if(sobj != null && !sobj.toString().equals("0") && (vobj == null || vobj.toString().isEmpty())){
				canSerialno = true;
				break;
			}else if(vobj!=null && !vobj.toString().isEmpty()){
				canSerialno = false;
				break;
			}
		}
		return canSerialno;
	}
	
	/**
	 * Expects every item to carry a timeperiod value. An id containing commas is split, and each
	 * non-empty piece maps to that item's timeperiod, so "a,,b" with period t1 gives a→t1 and
	 * b→t1. A repeated id keeps the last item's period.
	 */
	private HashMap<String, String> getInfoTpidAppend(List<IsView> items){
		HashMap<String, String> map = new HashMap<>();
		for(IsView item:items){
			String id = item.getId();
			String tpid = item.get("timeperiod").toString();
			
			if(id.contains(",")){
				String[] strs = id.split(",");
				for(String str:strs){
					if(str!=null && !str.equals("")){
						map.put(str, tpid);
					}
				}
			}else{
				map.put(id, tpid);
			}
			
		}
		
		return map;
	}

	@Override
	public void isListViewClicked(IsListViewEvent listViewEvent) {
		// Event ID 3 is a double-click. The source keeps the wait cursor until showISViewer or
		// call() clears it, and exceptions are only logged.
		if (listViewEvent.getEventID() == 3) {// 双击显示磁贴阅读时
			log.info("isListViewClicked,eventtype = LEFT_DBLCLICK_CELL");
			List<IsView> items = tablePane.getSelectedIsViews();
			compWait = (JComponent) listViewEvent.getSource();
			compWait.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				log.info("exec showISViewer,items="+items);
				showISViewer(items , null);
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		} 
	}

	@Override
	public void isListPaneChanged(IsListPaneModelEvent listPaneEvent) {
		// Follows a view-type change made elsewhere by updating the model and button icon to
		// match, without changing the type itself the way VIEW_SWITCH does.
		if (listPaneEvent.getEventID() == 3) {// 列表切换
			log.info("isListPaneChanged,eventtype = LISTVIEW_CHANGE");
			Image icon = null;
			int type = tablePane.getCurrentViewType();
			if (type == 0) { // 列表
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/listicon.png");
			} else if (type == 12) { // 大图标
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/bigicon.png");
			} else if (type == 11) { // 小图标
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/smallicon.png");
			}

			if (icon != null) {
				model.setViewType(type);
				queryPane.getViewButton().setButtonIcon(icon);
				queryPane.getViewButton().repaint();
			}
		}
	}

	@Override
	public void dataChange(QueryDataLoaderEvent dataLoaderEvent) {
		log.info("dataChange");
		String pattern = UIAdapterUtil.getInstance().getLocalString("Query_Result_HasInfo_Confirm");//"共查询到%d条相关信息"
		// The count is the loader's current data size and fills the %d in the localized pattern,
		// so 5 results show the pattern with 5.
		int count = queryPane.getDataLoader().getData().size();
		log.info("count = "+count);
		if (count == 0) {
			queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("Query_Result_NoInfo_Confirm"));//"没有查询结果",
		} else
			queryPane.getCountlabel().setText(String.format(pattern, count));
			queryPane.getCountlabel().repaint();
	}

	@Override
	public void explorerStateChanged(ExplorerEvent explorerEvent) {
		log.info("explorerStateChanged");
		// 0: 新建, 1: 更新, 2: 删除
		if (explorerEvent.getEventType() == 0 || explorerEvent.getEventType() == 1){
			log.info("INFOSNIPPET_CREATE or INFOSNIPPET_UPDATE,do search");
			search();
		}else if (explorerEvent.getEventType() == 2) {
			log.info("INFOSNIPPET_DELETE");
			HashMap<String, Object> map = explorerEvent.getParams();//map key:isid
			String isid = null;
			if (map.get("isid") != null){
				isid =  (String)map.get("isid");
			}
			final String sid = isid;
			log.info("map = "+map+",sid = "+sid);
			if (sid != null) {
			
				// Deferred to the Swing event thread because it changes list and label components.
				// The count is read after the deletion, so removing the last row shows the
				// no-result text.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						tablePane.deleteIsView(sid);
						tablePane.repaint();
						
						int count = tablePane.getModel().getDataList().size();
						log.info("count = "+count);
						if (count == 0) {
							queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("Query_Result_NoInfo_Confirm"));//"没有查询结果",
						} else {
							String pattern = UIAdapterUtil.getInstance().getLocalString("Query_Result_HasInfo_Confirm");//"共查询到%d条相关信息"
							queryPane.getCountlabel().setText(String.format(pattern,count));
						}
						queryPane.getCountlabel().repaint();
					}
				});
			}
		}
	}

	@Override
	public Object call() {
		if(compWait!=null){
			compWait.setCursor(null);
		}
		return true;
	}
}
