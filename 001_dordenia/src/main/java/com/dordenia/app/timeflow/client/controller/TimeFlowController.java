/*
 * Acts as the single coordinator between the time-flow view, its panel, its model and the business
 * layer, and routes toolbar commands, component change events, search results and list-view events
 * to the right handler. Component events such as scale, axis and content-panel changes are written
 * into the model; the model then calls back into stateChanged, which forwards each change to the
 * panel. The view, panel and search pane are injected after construction through setters, so they
 * must be set before any event arrives. Data changes reported by the business layer refresh the
 * panel and rerun the current search.
 */
package com.dordenia.app.timeflow.client.controller;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.timeflow.client.comp.glasspane.AnimationDoneEvent;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.comp.messagelist.MessageListFrame;
import com.dordenia.app.timeflow.client.comp.search.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.search.SearchDataLoaderEvent;
import com.dordenia.app.timeflow.client.comp.search.SearchDataLoaderListener;
import com.dordenia.app.timeflow.client.comp.search.SearchModel;
import com.dordenia.app.timeflow.client.comp.search.SearchPane;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeAreaContentPanelChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxisChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxisLightChangeEvent;
import com.dordenia.app.timeflow.client.comp.timescale.TimeScaleChangeEvent;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;
import com.dordenia.app.timeflow.client.view.TimeFlowFestivalPanel;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.TimeFlowViewPanel;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.app.timeflow.iseditor.OIsTypeMenu;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 *  时间流主控制器（单例）
 *      负责控件中各模块的交互处理
 */

@SuppressWarnings({ "serial", "unused"})
public class TimeFlowController implements ChangeListener,DataChangedListener, TAINController, ActionListener,SearchFieldMouseListener,SearchDataLoaderListener,IsListViewListener,IsListPaneModelListener {
	
	// Injected via setTimeFlowView; most handlers dereference it without a null check, so it must
	// be set before commands or events are dispatched.
	private TimeFlowView mMainView;
	// Injected via setTimeFlowViewPanel; it receives model-driven updates in stateChanged and
	// refreshes in dataChanged and changeMarkedState.
	private TimeFlowViewPanel mMainPanel;
	// Created in the constructor with this controller as its change listener, so every setter call
	// on it loops back into stateChanged as a model event.
	private TimeFlowModel mMainModel;
	
	// Source of festivals, time-flow items and marked-state updates; this controller is also
	// registered as its data-changed listener.
	private TimeFlowBusiness mTimeFlowBusiness;
	
	// Holds at most one open cloud message list: the SHOW_CLOUDMESSAGE branch closes and clears it
	// before building a new one.
	private MessageListFrame messageListFrame;
	
	
	// 全局搜索相关对象
	private SearchPane queryPane;
	// Taken from the search pane in setQueryPane; isListPaneChanged writes the chosen list view
	// type into it.
	private SearchModel model;
	// The search pane's list view, registered in setQueryPane for double-click and view-type
	// change events.
	private OTimeFlowISListPane tablePane;
	private JComponent compWait ;
	protected static Logger log = OriLog.getLogger(TimeFlowController.class);
	
	// Reference point for doFetchFestivalsDate; starts as construction time and changes only
	// through setCurrentDate.
	private Date currentDate; // 当前时间
	
	private List<OTimeAreaINode> nodes = Collections.synchronizedList(new ArrayList<OTimeAreaINode>());
	
	// Built eagerly when the class is loaded, which also runs the instance field initializers
	// below at that moment.
	private static final TimeFlowController mInstance = new TimeFlowController();
	
	private UIAdapterUtil adapter ;

	// Read once when the singleton is created, so a current user must already exist at class load;
	// later user switches are not reflected, and addShareRecord stamps this name on every record
	// it adds.
	String concact = UserManageService.getInstance().getCurrentUser().getUserName(); // 联系人
	
	public static TimeFlowController getInstance() {
		return mInstance;
	}
	
	// Private so that getInstance is the only way to obtain the controller.
	private TimeFlowController() {
		currentDate = new Date();
		mTimeFlowBusiness = new TimeFlowBusiness();
		//用于监听事件的model层
		mMainModel = new TimeFlowModel();
		// MVC中的C层用于监听M（model）层
		mMainModel.addChangeListener(this);
		
		mTimeFlowBusiness.addDataChangedListener(this);
		
		adapter = UIAdapterUtil.getInstance();
		
	}
	
	public void setTimeFlowView(TimeFlowView view) {
		mMainView = view;
	}
	
	public void setTimeFlowViewPanel(TimeFlowViewPanel panel) {
		mMainPanel = panel;
	}
	
	
	
	
	// Dispatches toolbar commands by their action command string, compared case-insensitively; the
	// event source is passed on as the component that anchors popup menus.
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object obj = e.getSource();
		if("NEW_TODO".equalsIgnoreCase(cmd)){
			showNewToDoWindow(obj);
		}else if("NEW_NOTICE".equalsIgnoreCase(cmd)){
			showNewNoticeWindow(obj);
		}else if("NEW_MEMO".equalsIgnoreCase(cmd)){
			
		}else if("NEW_MEMORIAL".equalsIgnoreCase(cmd)){
			showNewMemorialWindow(obj);
		}else if("SHOW_FESTIVALS".equalsIgnoreCase(cmd)){
			showFestivals();
		}else if("SHOW_DATASYNC".equalsIgnoreCase(cmd)){
			showDataSync();
		}else if("NEW_REPORT".equalsIgnoreCase(cmd)){
			createReport();
		}else if("SETTING_BUTTON".equalsIgnoreCase(cmd)){
			openSettingApp();
		}else if("SHOW_NEWMESSAGE".equalsIgnoreCase(cmd)){
			showNewMessage();
		}else if("SHOW_CLOUDMESSAGE".equalsIgnoreCase(cmd)){
			
			// For this command the source must be the toolbar button; it shows a wait cursor that
			// is reset on every exit path below.
			OToolBarButton btn = (OToolBarButton) obj;
			btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// 重新打开一个messageListFrame
			if (messageListFrame != null) {
				messageListFrame.close();
				messageListFrame = null;
			}
			// 查询网络信息
			boolean connect = NetWorkUtils.isInternetReachable();
			if(!connect){
				btn.setCursor(null);
				showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NetWork_Failed"),OConfirmFrame.ConfirmType.INFORMATION);
				return;
			}
			
			// The cloud account is read from a system property; without one, an HTML alert built
			// from four localized pieces is shown instead of querying.
			DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty("cydowuser");
			if (cloudUser == null) {
				String alertContent = "<html>"+adapter.getLocalString("TimeFlow_MessageList_Tip_NoDordeniaCloudID1");
				alertContent += adapter.getLocalString("TimeFlow_MessageList_Tip_NoDordeniaCloudID2");
				alertContent += adapter.getLocalString("TimeFlow_MessageList_Tip_NoDordeniaCloudID3")+"<br><br>";
				alertContent += "<font color = '#606060'>"+adapter.getLocalString("TimeFlow_MessageList_Tip_NoDordeniaCloudID4")+"</font>";
				btn.setCursor(null);
				TimeFlowCyChnlUtils.showNoCloudIdAlert(alertContent,mMainView);
				return;
			}
			List<DordeniaChannelMessage> list = TimeFlowCyChnlUtils.queryMessageListFromCloud();

			// An empty result shows a warning and leaves messageListFrame null, since the previous
			// frame was already closed above.
			if (list.isEmpty()) {
				btn.setCursor(null);
				showAlertFrame("您暂时还没有从新消息窗体中保存到云端的信息。",OConfirmFrame.ConfirmType.WARN);
				return;
			}	
			// The frame size comes from the localized base sizes for the cloud message list.
			messageListFrame = new MessageListFrame(mMainView,
					adapter.getLocalBaseSize("TF_CLOUD_MSGLIST_FRAME_WIDTH"), 
					adapter.getLocalBaseSize("TF_CLOUD_MSGLIST_FRAME_HEIGHT"));
			messageListFrame.showMessageList(list);
			btn.setCursor(null);
		}
	}

	/**
	 * 提示框
	 */
	private void showAlertFrame(String string, OConfirmFrame.ConfirmType warn) {
		// Opens a modal-style alert titled in Chinese and locks it to the main view so it stays
		// tied to that window.
		OAlertFrame alertdialog = new OAlertFrame(
                "提示", "TimeFlowFrame", string, warn);
		alertdialog.open();
		alertdialog.lockFrame(mMainView);
		
	}

	// Handles both component events and the model's own change events; component events update the
	// model, and the model's resulting event is routed to the panel here.
	@Override
	public void stateChanged(ChangeEvent e) {
		// This check is separate from the chain below, so an animation-done event also continues
		// into it and, unless it matches one of the listed types, reaches the final revalidate
		// branch.
		if (e instanceof AnimationDoneEvent) {
			stopAnimation();
		}
		if (e instanceof TimeScaleChangeEvent) {
			TimeScaleChangeEvent tsce = (TimeScaleChangeEvent)e;
			mMainModel.setlTimeGranular(tsce.getTimeScale());
		} else if (e instanceof TimeAxisChangeEvent) {
			// 根据时间轴更新model
			TimeAxisChangeEvent tace = (TimeAxisChangeEvent)e;
			mMainModel.setDtTime(tace.getDtTimeWindowStart(), tace.getDtTimeWindowEnd(),
					tace.getDtTimePeriodStart(), tace.getDtTimePeriodEnd());
					
		} 
		else if (e instanceof TimeAreaContentPanelChangeEvent) { // 待办区事件
			TimeAreaContentPanelChangeEvent tacpce = (TimeAreaContentPanelChangeEvent)e;
			mMainModel.setTime(tacpce.getTime());
		}
		
		else if (e instanceof TimeAxisLightChangeEvent) { // 根据光标点位置更新时间轴
			TimeAxisLightChangeEvent arge = (TimeAxisLightChangeEvent)e;
			// Rebuilds an axis change event from the light event's period, window and granularity,
			// then applies it the same way as a regular axis change; the constructor takes period
			// bounds before window bounds.
			TimeAxisChangeEvent tace = new TimeAxisChangeEvent(arge.getSource(),
					arge.getDtTimePeriodStart(), arge.getDtTimePeriodEnd(), arge.getDtTimeWindowStart(),
					arge.getDtTimeWindowEnd(), arge.getlTimeGranular(), true);
			mMainModel.setDtTime(tace.getDtTimeWindowStart(), tace.getDtTimeWindowEnd(),
					tace.getDtTimePeriodStart(), tace.getDtTimePeriodEnd());
		}

		else if (e instanceof TimeFlowModelChangeEvent) { // model事件
			TimeFlowModelChangeEvent tfmce = (TimeFlowModelChangeEvent)e;
			// Only one panel callback runs per model event, checked in order: granularity first,
			// then axis bounds, then the single time value.
			if (tfmce.getlTimeGranular() != null) {
				mMainPanel.onTimeScaleChanged(tfmce);
			}
			else if (tfmce.getDtTimePeriodStart() != null && tfmce.getDtTimeWindowEnd() != null
					&& tfmce.getDtTimeWindowStart() != null) {
				mMainPanel.onTimeAxisChanged(tfmce);
			} 
			else if (tfmce.getTime() != null) { // model 更新待办区
				mMainPanel.onTimeAreaINodePanelChanged(tfmce);
			} 
		} else { // 待办区向下滚动
			// Any other event, such as scrolling of the to-do area, only forces the to-do panel to
			// re-layout and repaint.
			mMainPanel.getmTimeAreaINodePanel().revalidate();
			mMainPanel.getmTimeAreaINodePanel().repaint();
		}
	}
	
	public void hideFestivals(){
		mMainView.doHideFestivals();
	}
	
	// Shows festivals from now through 150 days ahead; setting DATE to day plus 150 relies on the
	// lenient Calendar rolling past month ends, so on day 20 the field becomes 170 and the month
	// advances accordingly.
	public void showFestivals(){
		Date start = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		
		int day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, day + 150);
		Date end = calendar.getTime();
		List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(start, end);
		// The most recent festival and today's date are passed along with the list for the view to
		// highlight.
		TimeFlowFestivals tff = mTimeFlowBusiness.getRecentFestivals();
		mMainView.doShowFestivals(days,tff,mTimeFlowBusiness.getToday());
	}
	public void showDataSync(){
		mMainView.doshowDataSync();
	}
	
	/**
	 * 创建周报告
	 */
	public void createReport(){
		// Creates a weekly report snippet under this node path; if the node cannot be loaded, only
		// a tip is shown.
		String percpath = "1348";
		
		Percnode node = OISEditorProcessor.getPercNode(null, percpath, false, false);
		if (node == null){
			mMainView.showNullNodeTips();
    	}else{
    		JDesktopPane desktop = mMainView.getDesktopPane();	
    		 //获取本周信息
	        java.util.Calendar c = java.util.Calendar.getInstance(); 
	        // Monday is set as the first day of the week, so setting DAY_OF_WEEK to MONDAY or
	        // SUNDAY stays within the Monday-to-Sunday week of today.
	        c.setFirstDayOfWeek(java.util.Calendar.MONDAY);
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	        String starttime = dateFormat.format(new Date());
	        String uname = UserManageService.getInstance().getCurrentUser().getUserName();
	       
	        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
	        // getTime returns a new Date, so the hour, minute and second changes below do not
	        // alter the Calendar; on a Wednesday, start becomes that week's Monday 00:00:00 and
	        // last that week's Sunday 23:59:59.
	        Date start = c.getTime();
	        start.setHours(0);
	        start.setMinutes(0);
	        start.setSeconds(0);
	        DateFormat format =new SimpleDateFormat("yyyy-MM-dd");
	        // The title date uses dots instead of dashes, so the dashed pattern turns into a form
	        // such as 2000.01.03.
	        String start_string = format.format(start).replace("-", ".");
	        
	         c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY); 
	        Date last = c.getTime();
	        last.setHours(23);
	        last.setMinutes(59);
	        last.setSeconds(59);
	        List<TimeFlowIS> tfis_currweek =  getRecentTimeFlows(start,last,"[1069]");
	        
	        // The title's end is this week's Friday, giving a Monday-to-Friday range even though
	        // the query covers through Sunday.
	        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.FRIDAY);
	        Date end = c.getTime();
	        String end_string = format.format(end).replace("-", ".");
	        //获得下周信息
	        c.add(java.util.Calendar.WEEK_OF_YEAR, 1);
	        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
	        start = c.getTime();
	        start.setHours(0);
	        start.setMinutes(0);
	        start.setSeconds(0);
	        
	        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY); 
	        last = c.getTime();
	        last.setHours(23);
	        last.setMinutes(59);
	        last.setSeconds(59);
	        List<TimeFlowIS> tfis_nextweek =  getRecentTimeFlows(start,last,"[1069]");
	        
	        //向进程传值
	        final String percnodepath = percpath;
	        InfoSnippet initInfoSnippet = OISEditorProcessor.initInfoSnippet(percnodepath);
	        // The local title is the localized report label, the user name and the
	        // Monday-to-Friday range, such as label-name(2000.01.03-2000.01.07).
	        initInfoSnippet.getMainstruct().put("localtitle",adapter.getLocalString("TimeFlow_CreateReport_Label") +"-"+uname+"("+start_string+"-"+end_string+")");
	        HtmlFileUtils htmlutils = new HtmlFileUtils(null);
	        String htmltext = adapter.getLocalString("TimeFlow_CreateReport_CurrentWeek")+"：<br>";//本周主要工作：<br>
	        // Each week's items are listed as numbered HTML lines starting at 1, such as
	        // 1.Title;<br>; an empty or null list yields the localized nothing text instead.
	        if(tfis_currweek != null && tfis_currweek.size() >0){
	        	for(int i=0;i<tfis_currweek.size();i++){
	        		htmltext += (i+1)+"."+(tfis_currweek.get(i)).getTITLE()+";<br>";
	        	}
	        }else{
	        	htmltext += adapter.getLocalString("TimeFlow_CreateReport_Nothing")+"<br>";//无<br>
	        }
	        
	        htmltext += adapter.getLocalString("TimeFlow_CreateReport_NextWeek")+"："+"<br>";//下周主要工作
	        if(tfis_nextweek != null && tfis_nextweek.size() >0){
	        	for(int i=0;i<tfis_nextweek.size();i++){
	        		htmltext += (i+1)+"."+(tfis_nextweek.get(i)).getTITLE()+";<br>";
	        	}
	        }else{
	        	htmltext += adapter.getLocalString("TimeFlow_CreateReport_Nothing")+"<br>";//无<br>
	        }
	        // The generated HTML is written to a file whose path becomes the snippet's
	        // unstructured data, so the editor opens with the report body filled in.
	        String createHtmlxFile = htmlutils.createHtmlxFile(htmltext);
			UnstruData uncdata = new UnstruData();
			uncdata.setPath(createHtmlxFile);
			initInfoSnippet.setUnstruData(uncdata);
			
	        Map<String,Object> initdata = new HashMap<String,Object>();
	        initdata.put("infosnippet", initInfoSnippet);
	        
	        OISEditorFactory editorFactory = new OISEditorFactory();
	        OISEditor iseditor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
	        // When the editor reports event type 7, every item from both weeks gets a circulation
	        // record through addShareRecord; other event types are ignored.
	        editorFactory.getOISEditorView().addISEditorListener(new ISEditorListener(){
				@Override
				public void fireISEditorChanged(ISEditorEvent e) {
					int type = e.getType();
					if(type == 7){//关闭
						//更新本周 下周记录
						if(tfis_currweek != null){
							for(int i=0;i<tfis_currweek.size();i++){
								addShareRecord(tfis_currweek.get(i).getISID());
							}
						}
						if(tfis_nextweek != null){
							for(int i=0;i<tfis_nextweek.size();i++){
								addShareRecord(tfis_nextweek.get(i).getISID());
							}
						}
					}
				}	        	
	        });
	        iseditor.open();
    	}
	}
	
	public void showNewMessage() {
		mMainView.doshowNewMessage();
	}
	
	//打开设置
	private void openSettingApp() {
		// Asks the settings app to select the info-snippet initial field value page, passing the
		// item id in a map as its single argument.
		HashMap<String, Object> msg = new HashMap<String, Object>();
    	msg.put("itemid", "OriExplorer.ISInitFieldValueSettingPage");
    	OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
    }
	
	//更新传阅记录
	private void addShareRecord(String isid) {
		InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, null, false);
		if(info==null){
			return;
		}
		List<UseRecord> recordList = info.getUserecords();
		UseRecord record = new UseRecord();
		record.setDestpersonname(concact);
		record.setLabeltime(new Date());
		
		// The apply event, apply process and destination organization are copied only when present
		// in the snippet's properties, so absent keys leave the record fields unset.
		if(info.getProperty().get("applyevent") != null){
			record.setApplyevent((String)info.getProperty().get("applyevent"));
		}
		if(info.getProperty().get("applyproc") != null){
			record.setApplyproc((String)info.getProperty().get("applyproc"));
		}
		if(info.getProperty().get("destorganization") != null){
			record.setDestorganization((String)info.getProperty().get("destorganization"));
		}
		
		record.setUseFormat(0);
		recordList.add(record);
		OISEditorProcessor.updateInfoSnippet(info);
	}

	// Delegates to the business layer; the label string is passed through unchanged as its filter.
	public List<TimeFlowIS> getRecentTimeFlows(Date start,Date last,String lable){
        List<TimeFlowIS> days =  mTimeFlowBusiness.getTimeFlowISByDate(start,last,lable);
		return days;
	}
	
	// Pages the festival panel by 150 days: NEXT_PAGE loads from the last shown festival's date to
	// 150 days later, any other type loads from 150 days before the first shown festival up to its
	// date.
	public void updateFestivalPanel(TimeFlowFestivals first,TimeFlowFestivals last,TimeFlowFestivalPanel.UpdateType type){
		Calendar calendar = Calendar.getInstance();
		if(type.equals(TimeFlowFestivalPanel.UpdateType.NEXT_PAGE)){
			    calendar.setTime(last.getDate());
				int day = calendar.get(Calendar.DATE);
				calendar.set(Calendar.DATE, day + 150);
				Date end = calendar.getTime();
				List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(last.getDate(), end);
				TimeFlowFestivals tff = mTimeFlowBusiness.getRecentFestivals();
				mMainView.doUpdateFestivals(days, TimeFlowFestivalPanel.UpdateType.NEXT_PAGE);
		}else{
				calendar.setTime(first.getDate());
				int day = calendar.get(Calendar.DATE);
				calendar.set(Calendar.DATE, day - 150);
				Date start = calendar.getTime();
				List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(start, first.getDate());
				TimeFlowFestivals tff = mTimeFlowBusiness.getRecentFestivals();
				mMainView.doUpdateFestivals(days, TimeFlowFestivalPanel.UpdateType.PRE_PAGE);	
		}			
	}
	
	
	// Opens the to-do type menu directly below the clicked component, at x 0 and y equal to its
	// height.
	public void showNewToDoWindow(Object obj){
		JComponent com1 =(JComponent) obj;
		Point pt = new Point(0, com1.getHeight());
		List<String> menuLists = TfExplorerProcessor.getTodoList();
		String flag = "todo";
		showMenu(menuLists, pt.x, pt.y,com1,flag);
	}


	
	// Shared by the to-do, notice and memorial menus; flag selects how the editor is opened and
	// types holds entries of the form prefix-value.
	private void showMenu(final List<String> types,int x, int y, JComponent com1, final String flag) {
		final JDesktopPane desktop = mMainView.getDesktopPane();
		
		OIsTypeMenu menu = new OIsTypeMenu(flag) {

			@Override
			public void fileTypeSelect(String type) {
				String type_ = type;
				// Every entry containing the selected type replaces type_ with the text after the
				// first dash, so with entries A-1 and AB-2 a selection of A yields 2 because the
				// last match wins; with no match the selected type is used as is.
				if(types != null && !types.isEmpty()){
					for(int i = 0; i < types.size(); i++){	
						if(types.get(i).contains(type))	{
							type_ = ((String)types.get(i)).split("-")[1];
						}
					}	
				}
				if(flag.equals("todo")){
					TfExplorerProcessor.newIsEditor(type_, null,desktop);
				}
				// Only notices open the editor in html mode; to-do and memorial items pass null.
				if(flag.equals("notice")){
					TfExplorerProcessor.newIsEditor(type_, "html",desktop);
				}
				if(flag.equals("memorial")){
					TfExplorerProcessor.newIsEditor(type_, null,desktop);
				}
			}
		};
		menu.show(com1, x, y);
	}

	public void showNewNoticeWindow(Object obj){
		JComponent com1 =(JComponent) obj;
		Point pt = new Point(0, com1.getHeight());
		List<String> menuLists = TfExplorerProcessor.getNotifyList();
		String flag = "notice";
		showMenu(menuLists, pt.x, pt.y,com1,flag);
	}
	
	public void showNewMemorialWindow(Object obj){
		JComponent com1 =(JComponent) obj;
		Point pt = new Point(0, com1.getHeight());
		List<String> menuLists = TfExplorerProcessor.getMemorialList();
		String flag = "memorial";
		showMenu(menuLists, pt.x, pt.y,com1,flag);
	}
	
	
	// Looks up the item by the node's id and opens its editor on the main desktop; an unknown id
	// does nothing.
	public void showTimeFlowIS(TimeFlowISNode node){
		TimeFlowIS tfis = mTimeFlowBusiness.getTimeFlowByISID(node.getId());
		if(tfis==null){
			return;
		}
		final JDesktopPane desktop = mMainView.getDesktopPane();
		TfExplorerProcessor.openIsEditor(tfis.getISID(),desktop);
	}
	
	public void startAnimation() {
	}

	public void stopAnimation() {
	}
	
	// Toggles the item's past-anchor mark and, only when the business update succeeds, mirrors the
	// new value into the info snippet's source data and refreshes the panel; a null node or
	// unknown id does nothing.
	public void changeMarkedState(OTimeAreaINode node){
		if(node!=null){
			TimeFlowIS tfis = mTimeFlowBusiness.getTimeFlowByISID(node.getId());
			if(tfis==null){
				return;
			}
			tfis.setPastAnchor(!tfis.isPastAnchor());
			if(mTimeFlowBusiness.updateMarkedState(tfis)){
				InfoSnippet info = OISEditorProcessor.getInfoSnippet(tfis.getISID(), null, false);
				// If the snippet is missing, the marked state is still saved in the business
				// layer, so the panel is refreshed before returning.
				if(info == null){
					mMainPanel.refreshData();
					return;
				}
				InfoSource source = info.getSource();
				if(source == null){
					source = new InfoSource();
					info.setSource(source);
				}
				// A missing source or srcData map is replaced and set back, so "isPastAnchor" is
				// always stored.
				Map map = source.getSrcData();
				if(map == null){
					map = new HashMap();
				}
				map.put("isPastAnchor", tfis.isPastAnchor());
				source.setSrcData(map);						
				
				// A non-empty returned id is treated as a successful snippet save and logged; the
				// panel refreshes in either case.
				String isid = OISEditorProcessor.updateInfoSnippet(info);
				if(isid != null && !isid.isEmpty()){
					log.info("update success,isid:"+isid);
				}
				mMainPanel.refreshData();
			}	
		}
	}

	// Called by the business layer on data changes; both the panel and the search results are
	// reloaded so they match the stored data.
	@Override
	public void dataChanged(DataChangedEvent dce) {
		mMainPanel.refreshData();
		mMainPanel.getmSearchPane().doQuery();
	}

	@Override
	public List<TimeFlowIS> doFetchToDoData(Date start, Date end) {
		return mTimeFlowBusiness.getVisibleTimeFlowIS(start,end);
	}
	

	@Override
	public List<TimeFlowIS> doFetchToDoDataByCond(String cond) {
		return mTimeFlowBusiness.getVisibleTimeFlowISByCond(cond);
	}
	
	public void setCurrentDate(Date date){
		this.currentDate = date;
	}

	@Override
	public boolean doModifyToDo(OTimeAreaINode otain) {
		return true;
	}

	// Builds a view window around currentDate where timeScale is in minutes: a quarter before and
	// three quarters after, so a scale of 1440 gives 360 minutes before and 1080 after; integer
	// division makes a scale of 10 give 2 and 7.
	@Override
	public List<TimeFlowFestivals> doFetchFestivalsDate(Date dtSlideStart,
			Date dtSlideEnd, int timeScale) {
		
		
		Date dtTimeViewStart = OriDate.dateAdd(currentDate, Calendar.MINUTE, -timeScale / 4);
		Date dtTimeViewEnd = OriDate.dateAdd(currentDate, Calendar.MINUTE, (timeScale * 3) / 4);
		
		
		// When the slide start falls after the view start, both ends are shifted by the same
		// minute difference, which keeps the window length and moves its start onto the slide
		// start.
		if (OriDate.dateDiff(dtSlideStart, dtTimeViewStart, Calendar.MINUTE) < 0) {
			// 视图起点早于滑块起点时整体平移
			Long lDateDiff = OriDate.dateDiff(dtTimeViewStart, dtSlideStart, Calendar.MINUTE);
			dtTimeViewStart = OriDate.dateAdd(dtTimeViewStart, Calendar.MINUTE, lDateDiff.intValue());
			dtTimeViewEnd = OriDate.dateAdd(dtTimeViewEnd, Calendar.MINUTE, lDateDiff.intValue());
		}
		// Above this scale the festivals of the whole view window are returned; otherwise the
		// range runs from the view start to 30 days after currentDate.
		if (timeScale > 312480) {
			return mTimeFlowBusiness.getAllFestivals(dtTimeViewStart, dtTimeViewEnd);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 30);
			Date _end = calendar.getTime();
			return mTimeFlowBusiness.getAllFestivals(dtTimeViewStart, _end);
		}
	}

	@Override
	public TimeFlowFestivals doCheckOneDayIsFestivals(Date date) {
		return mTimeFlowBusiness.checkOneDayIsFestivals(date);
	}

	@Override
	public boolean isLunarFestival(Date date) {
		return mTimeFlowBusiness.isLunarFestival(date);
	}

	// Must be called before any search or list event arrives, since mouseClickSearch, dataChange
	// and the list listeners use the pane, its model and its list view set here.
	public void setQueryPane(SearchPane queryPane) {
		this.queryPane = queryPane;
		//设置查询listener
		this.model = this.queryPane.getModel();
		this.queryPane.getDataLoader().addDataLoaderListener(this);
		
		//注册事件
		tablePane = this.queryPane.getListViewPane();
		this.tablePane.addIsListViewListener(this);
		this.tablePane.addIsListPaneModelListener(this);
	}

	// The search pane is made visible on every click, but a query runs only for non-empty
	// keywords; its results arrive later through dataChange.
	public void mouseClickSearch(SearchFieldMouseEvent sfme) {
		log.info("search start");
		
		this.mMainPanel.getmSearchPane().setVisible(true);
		//查询界面
		String keywords = mMainView.getSearchField().getText();
		if(keywords!=null&&!keywords.equals("")){
			//显示正在查询
			this.queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("TimeFLow_Searching_Confirm"));
			this.queryPane.getCountlabel().repaint();
			this.queryPane.setSearchCond(keywords);
			queryPane.doQuery();
		}
	}

	// Updates the count label after the loader finishes: a null result shows the no-info text,
	// otherwise the localized pattern is formatted with the result size, so an empty list shows a
	// count of 0.
	@Override
	public void dataChange(SearchDataLoaderEvent e) {
		log.info("dataChange");
		
		String pattern = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Result_HasInfo_Confirm");
		
		List<TimeFlowIS> tfiss = queryPane.getDataLoader().getData();
		
		if(tfiss==null){
			queryPane.getCountlabel().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Result_NoInfo_Confirm"));
		}else{
			queryPane.getCountlabel().setText(String.format(pattern,tfiss.size()));
		}
		queryPane.getCountlabel().repaint();
	}

	@Override
	public void isListViewClicked(IsListViewEvent ilve) {
		if(ilve.getEventID()==3){//LEFT_DBLCLICK_CELL
			log.info("isListViewClicked,eventtype = LEFT_DBLCLICK_CELL");
			List<TimeFlowIS> items = tablePane.getSelectedIsViews();
			try {
				TimeFlowIS tfis = items.get(0);
				showTimeFlowIS(tfis, null);
			}catch(Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 打开时间流信息
	 * @param tfis 时间流
	 * @param e 鼠标事件
	 */
	public void showTimeFlowIS(TimeFlowIS tfis,MouseEvent e) throws Exception {
		JDesktopPane desktop = mMainView.getDesktopPane();
		TfExplorerProcessor.openIsEditor(tfis.getISID(), desktop);
	}

	@Override
	public void isListPaneChanged(IsListPaneModelEvent ilpme) {
		
		if(ilpme.getEventID()==3){//LISTVIEW_CHANGE
			log.info("isListPaneChanged,eventtype = LISTVIEW_CHANGE");
			int type = tablePane.getCurrentViewType();
			Image icon =null;
			if(type==0){//列表视图
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
			}else if(type==12){//大图标视图
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
			}else if(type==11){//小图表视图
				icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
			}
			if(icon!=null){//修改图标显示
				model.setViewType(type);
			}
		}
		
		
	}

}
