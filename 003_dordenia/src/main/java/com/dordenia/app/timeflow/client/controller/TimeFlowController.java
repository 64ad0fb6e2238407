package com.dordenia.app.timeflow.client.controller;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.commu.CommuDetailsFrame;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.glasspane.AnimationDoneEvent;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeAreaContentPanelChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxisChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxisLightChangeEvent;
import com.dordenia.app.timeflow.client.comp.timescale.TimeScaleChangeEvent;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowFestivalPanel;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.TimeFlowViewPanel;
import com.dordenia.app.timeflow.cloud.cloudinfo.MessageListFrame;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.app.timeflow.iseditor.OIsTypeMenu;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.Cursor;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * One instance serves as model change listener, global time-flow event listener, node-panel
 * controller and action listener for buttons and menus, so all of these share the same view, panel
 * and model references.
 */
public class TimeFlowController implements ChangeListener, TimeFlowListener,TAINController, ActionListener{
	protected static Logger log = OriLog.getLogger(TimeFlowController.class);
	private TimeFlowView mMainView;
	private TimeFlowViewPanel mMainPanel;
	private TimeFlowModel mMainModel;
	private MessageListFrame messageListFrame;
	private OTimeFlowISListPane tablePane;
	private JComponent compWait;
	private Date currentDate;
	private List<OTimeAreaINode> nodes = Collections.synchronizedList(new ArrayList<OTimeAreaINode>());
	private UIAdapterUtil adapter;
	/**
	 * The model listener is attached before anything can change the model, so no
	 * TimeFlowModelChangeEvent is missed.
	 */
	public TimeFlowController(){
		currentDate = new Date();
		mMainModel = new TimeFlowModel();
		mMainModel.addChangeListener(this);
		// Any earlier controller of this class is removed before this one is added, so only the
		// newest instance reacts to time-flow events.
		TimeFlowServiceUtils.removeTimeFlowListenerByClass(TimeFlowController.class);
		TimeFlowServiceUtils.addTimeFlowListener(this);
		adapter = UIAdapterUtil.getInstance();
		// Registers this instance globally with the cache manager, so the most recently built
		// controller is the one it holds.
		TimeFlowCacheManager.setAppController(this);
	}
	

	/**
	 * Stays null until called; alerts, menus, editors and waiting indicators all go through this
	 * view.
	 */
	public void setTimeFlowView(TimeFlowView view){
		mMainView = view;
	}
	/**
	 * Must be set before model or axis events arrive, since stateChanged and the anchor and
	 * completion actions call it.
	 */
	public void setTimeFlowViewPanel(TimeFlowViewPanel panel){
		mMainPanel = panel;
	}
	
	/**
	 * Most commands are matched case-insensitively, but batchdelete, batchshare and the two
	 * untreated_ commands must match exactly. The source object carries the target, either a
	 * single node, an array or a list, and its shape differs from command to command.
	 */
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
		}else if("NEW_LESSON".equalsIgnoreCase(cmd)){
			showNewLessonWindow();
		}else if("SHOW_FESTIVALS".equalsIgnoreCase(cmd)){
			showFestivals();
		}else if("SHOW_DATASYNC".equalsIgnoreCase(cmd)){
		
		}else if("NEW_REPORT".equalsIgnoreCase(cmd)){
			createReport();
		}else if("SETTING_BUTTON".equalsIgnoreCase(cmd)){
			openSettingApp();
		}else if("SHOW_NEWMESSAGE".equalsIgnoreCase(cmd)){
			showNewMessage();
		}else if("SHOW_CLOUDMESSAGE".equalsIgnoreCase(cmd)){
			// The cloud-message command expects its source to be a toolbar button, because the
			// wait cursor is shown on that button.
			OToolBarButton btn = (OToolBarButton)obj;
			btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Closes any message list already open, so a second click replaces the frame rather
			// than stacking a new one.
			if(messageListFrame != null){
				messageListFrame.close();
				messageListFrame = null;
			}
			boolean connect = NetWorkManager.isInternetReachable();
			// Each early return below clears the button cursor first; otherwise the wait cursor
			// would stay after the alert.
			if(!connect){
				btn.setCursor(null);
				showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
				return;
			}
			DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
			if(cloudUser == null){
				btn.setCursor(null);
				CloudUtils.showNoCloudIdAlert(mMainView);
				return;
			}
			List<DordeniaChannelMessage> list = CloudUtils.queryMessageListFromCloud();
			// The query result is used without a null check, so it is expected to be an empty list
			// when there are no messages.
			if(list.isEmpty()){
				btn.setCursor(null);
				showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_NoMsg"), OConfirmFrame.ConfirmType.WARN);
				return;
			}
			// The frame size comes from localized base sizes, and the frame is shown only once
			// there is at least one message.
			messageListFrame = new MessageListFrame(mMainView, adapter.getLocalBaseSize("TF_MSG_FRAME_WIDTH"), adapter.getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));
			messageListFrame.showMessageList(list);
			btn.setCursor(null);
		}else if("open".equalsIgnoreCase(cmd)){
			// Open accepts a node, a list of nodes or a node array; for the list and the array
			// only the first entry is opened.
			if(obj instanceof TimeFlowISNode){
				TimeFlowISNode tfNode = (TimeFlowISNode)obj;
				doOpen(tfNode);
			}else if(obj instanceof List){
				List<TimeFlowISNode> nodeList = (List<TimeFlowISNode>)obj;
				if(nodeList != null && !nodeList.isEmpty()){
					doOpen(nodeList.get(0));
				}
			}else if(obj instanceof TimeFlowISNode[]){
				TimeFlowISNode[] nodeList = (TimeFlowISNode[])obj;
				if(nodeList != null && nodeList.length > 0){
					doOpen(nodeList[0]);
				}
			}
		}else if("anchor".equalsIgnoreCase(cmd)){
			if(obj instanceof TimeFlowISNode){
				TimeFlowISNode tfNode = (TimeFlowISNode)obj;
				doAnchor(tfNode);
			}else if(obj instanceof TimeFlowISNode[]){
				// For an array only the first node is anchored.
				TimeFlowISNode[] tfNode = (TimeFlowISNode[])obj;
				doAnchor(tfNode[0]);
			}
		}else if("completed".equalsIgnoreCase(cmd)){
			if(obj instanceof TimeFlowISNode){
				TimeFlowISNode tfNode = (TimeFlowISNode)obj;
				doCompleted(tfNode);
			}
		}else if("uncompleted".equalsIgnoreCase(cmd)){
			if(obj instanceof TimeFlowISNode){
				TimeFlowISNode tfNode = (TimeFlowISNode)obj;
				doUnCompleted(tfNode);
			}
		}else if("delete".equalsIgnoreCase(cmd)){
			// Reduces every source shape to one node: for a list of arrays this is the first node
			// of the first array, and any other shape gives null, which is still passed on to
			// handleDelete.
			final TimeFlowISNode tfNode;
			if(obj instanceof TimeFlowISNode){
				tfNode = (TimeFlowISNode)obj;
			} else if(obj instanceof TimeFlowISNode[]){
				TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[])obj;
				tfNode = tfNodeArr[0];
			}else if(obj instanceof List){
				List<TimeFlowISNode[]> tfNodeList = (List<TimeFlowISNode[]>)obj;
				tfNode = tfNodeList.get(0)[0];
			}else{
				tfNode = null;
			}
			handleDelete(tfNode);
		}else if("share".equalsIgnoreCase(cmd)){
			if(obj instanceof TimeFlowISNode){
				TimeFlowISNode tfNode = (TimeFlowISNode)obj;
				doShare(tfNode);
			}
		}else if("talk".equalsIgnoreCase(cmd)){
			if(obj instanceof TimeFlowISNode){
				TimeFlowISNode tfNode = (TimeFlowISNode)obj;
				doTalk(tfNode);
			}else if(obj instanceof TimeFlowISNode[]){
				TimeFlowISNode[] tfNode = (TimeFlowISNode[])obj;
				// Talk takes the last node of an array, whereas open, anchor and the untreated
				// commands take the first.
				doTalk(tfNode[tfNode.length - 1]);
			}
		}else if("searchBtn".equalsIgnoreCase(cmd)){
			mMainView.showSearchFrame();
		}else if("batchdelete".equals(cmd)){
			if(obj instanceof List){
				List nodeList = (List)obj;
				handleBatchDelete(nodeList);
			}
		}else if("batchshare".equals(cmd)){
			if(obj instanceof List){
				List nodeList = (List)obj;
				if(nodeList == null || nodeList.isEmpty()){
					TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Search_Share_Unselect_Tip"), mMainView);
					return;
				}
				// The type of the first entry decides how the whole list is read, either as nodes
				// or as node arrays to be flattened. A list whose first entry is of neither type
				// shares nothing.
				if(nodeList.get(0) instanceof TimeFlowISNode) {
					doBatchShare(nodeList);
				} else if(nodeList.get(0) instanceof TimeFlowISNode[]){
					// flatten the node arrays into one list
					List<TimeFlowISNode[]> objList = (List<TimeFlowISNode[]>)nodeList;
					ArrayList<TimeFlowISNode> newList = new ArrayList<TimeFlowISNode>();
					for(TimeFlowISNode[] nodeArr : objList){
						Collections.addAll(newList, nodeArr);
					}
					doBatchShare(newList);
				}
			}
		}else if("untreated_todo".equals(cmd)){
			// Both untreated commands act only on array sources, using the first node.
			if(obj instanceof TimeFlowISNode[]){
				TimeFlowISNode[] tfNode = (TimeFlowISNode[])obj;
				doQuickDo(tfNode[0]);
			}
		}else if("untreated_toset".equals(cmd)){
			if(obj instanceof TimeFlowISNode[]){
				TimeFlowISNode[] tfNode = (TimeFlowISNode[])obj;
				doQuickSet(tfNode[0]);
			}
		}
	}
	
	/**
	 * The alert is opened first and then locked to the main view.
	 */
	private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type){
		OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame",msg, type);
		alertdialog.open();
		alertdialog.lockFrame(mMainView);
	}
	/**
	 * Has two stages. Component events (scale, axis, content panel, light change) write into
	 * mMainModel, and the model then fires a TimeFlowModelChangeEvent back to this method, which
	 * forwards it to the panel. The animation check stands apart from the chain below, so an
	 * AnimationDoneEvent of no other listed type also reaches the final revalidate and repaint.
	 */
	public void stateChanged(ChangeEvent e) {
		if( e instanceof AnimationDoneEvent ){
			stopAnimation();
		}
		if( e instanceof TimeScaleChangeEvent ){  //when scaleview change happen, run this code
			TimeScaleChangeEvent tsce = (TimeScaleChangeEvent) e;
			// Only the granularity value is stored; the panel's scale property is then recomputed
			// on a pool thread rather than on the thread that delivered the event.
			mMainModel.setlTimeGranular( tsce.getGranularity().getValue() );
			FixedThreadPool.getInstance().execute(new Runnable(){
				public void run(){
					mMainPanel.setScaleProperty();
				}
			});
		}else if( e instanceof TimeAxisChangeEvent ){
			TimeAxisChangeEvent tace = (TimeAxisChangeEvent) e;
			// setDtTime takes the window bounds first and the period bounds second, whereas the
			// event constructor below takes the period first.
			mMainModel.setDtTime( tace.getDtTimeWindowStart(), tace.getDtTimeWindowEnd(),
					tace.getDtTimePeriodStart(), tace.getDtTimePeriodEnd() );
		}else if( e instanceof TimeAreaContentPanelChangeEvent ){
			TimeAreaContentPanelChangeEvent tacpce = (TimeAreaContentPanelChangeEvent) e;
			mMainModel.setTime( tacpce.getTime() );
		}else if( e instanceof TimeAxisLightChangeEvent  ){ //when reLayout of TimeAreaContentPanel
			TimeAxisLightChangeEvent arge = (TimeAxisLightChangeEvent) e;
			// A light change from relayout is rebuilt as an axis change event, with granularity
			// and a final true flag, and then applied to the model just like a normal axis change.
			TimeAxisChangeEvent tace = new TimeAxisChangeEvent( arge.getSource(),
					arge.getDtTimePeriodStart(), arge.getDtTimePeriodEnd(),
					arge.getDtTimeWindowStart(), arge.getDtTimeWindowEnd(),
					arge.getlTimeGranular(), true );
			mMainModel.setDtTime( tace.getDtTimeWindowStart(), tace.getDtTimeWindowEnd(), 
					tace.getDtTimePeriodStart(), tace.getDtTimePeriodEnd());
		}else if(e instanceof TimeFlowModelChangeEvent ){
			TimeFlowModelChangeEvent tfmce = (TimeFlowModelChangeEvent)e; 
			// Fields are checked in priority order: granularity, then the axis bounds (the period
			// end is not checked), then a single time. An event that sets several fields triggers
			// only the first matching panel update.
			if( tfmce.getlTimeGranular() != null ){
				mMainPanel.onTimeScaleChanged(tfmce);
			}else if( tfmce.getDtTimePeriodStart() != null &&
				tfmce.getDtTimeWindowEnd() != null &&
				tfmce.getDtTimeWindowStart() != null ){
				mMainPanel.onTimeAxisChanged( tfmce );
			}else if( tfmce.getTime() != null ){
				mMainPanel.onTimeAreaINodePanelChanged( tfmce );
			}
		}else	{
			// Any other event only revalidates and repaints the node panel.
			mMainPanel.getmTimeAreaINodePanel().revalidate();
			mMainPanel.getmTimeAreaINodePanel().repaint();			
		}
	}
	
	public void hideFestivals(){
		mMainView.doHideFestivals();
	}
	
	/**
	 * The window runs from now to 150 days ahead. Calendar's lenient set rolls the excess day into
	 * later months; for example, 10 January plus 150 gives day 160, which is 9 June in a non-leap
	 * year.
	 */
	public void showFestivals(){
		Date start = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		int day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE,day+150);
		Date end = calendar.getTime();
		
		List<TimeFlowFestivals> days = TimeFlowServiceUtils.getTimeFlowFestivals(start, end);
		TimeFlowFestivals tff = TimeFlowServiceUtils.getRecentFestivals();
		// Besides the range, the view also gets the nearest festival and today's date from the
		// service.
		mMainView.doShowFestivals(days,tff,TimeFlowServiceUtils.getToday());
	}
	
	public void showDataSync(){
		mMainView.doshowDataSync();
	}
	// opens a new lesson editor, or tells the user that the lesson node is disabled
	public void showNewLessonWindow(){
		String percpath_1 = "1012";
		String percpath_2 = "1583";
		String percpath_3 = "1584";
		Percnode node = OISEditorProcessor.getPercNode(null, percpath_2, false, true);
		if(node == null){
			log.error("error\uff1acall OISEditorProcessor.getPercNode(null, "+percpath_2+", false, true) return null");
			return;
		}
		if(node.isIsDisabled()){
			String nodename = node.getDispName();
			Percnode nodeParent = OISEditorProcessor.getPercNode(null, percpath_1, false, true);
			if(nodeParent == null){
				log.error("error\uff1acall OISEditorProcessor.getPercNode(null, "+percpath_1+", false, true) return null");
				return;
			}
			nodename = nodeParent.getDispName()+"-"+nodename;
			mMainView.showNodeDisableTips(nodename,percpath_2);
		}else{
			JDesktopPane desktop = mMainView.getDesktopPane();
			// This lookup passes an empty string and false for its last flag, unlike the two
			// checks above, which pass null and true.
			Percnode node3 = OISEditorProcessor.getPercNode("", percpath_3, false, false);
			if(node3 != null){
				TfExplorerProcessor.newIsEditor(percpath_3, "imglist", desktop);
			}
		}
	}
	// builds a weekly report from this week's and next week's items and opens it in an editor
	public void createReport(){
		String percpath_1 = "1003";
		String percpath_2 = "1074";
		String percpath_3 = "1348";
		Percnode node = OISEditorProcessor.getPercNode(null, percpath_2, false, true);
		if(node == null){
			log.error("error\uff1acall OISEditorProcessor.getPercNode(null, "+percpath_2+", false, true) return null");
			return;
		}
		if(node.isIsDisabled()){
			String nodename = node.getDispName();
			Percnode nodeParent = OISEditorProcessor.getPercNode(null, percpath_1, false, true);
			if(nodeParent == null){
				log.error("error\uff1acall OISEditorProcessor.getPercNode(null, "+percpath_1+", false, true) return null");
				return;
			}
			nodename = nodeParent.getDispName()+"-"+nodename;
			mMainView.showNodeDisableTips(nodename,percpath_2);
		}else{
			Calendar c = Calendar.getInstance();
			// With Monday as the first day of the week, setting MONDAY moves back to this week's
			// Monday and setting SUNDAY moves forward to the Sunday that follows. On a Wednesday,
			// for example, that is two days back and four days ahead.
			c.setFirstDayOfWeek(Calendar.MONDAY);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			dateFormat.format(new Date());
			String uname = PipsUserManageService.getInstance().getCurrentUser().getFullName();
			// this week, Monday to Sunday
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Date start = c.getTime();
			// The query range is widened to cover whole days, from 00:00:00 on Monday to 23:59:59
			// on Sunday.
			start.setHours(0);start.setMinutes(0);start.setSeconds(0);
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
			// The title range runs from Monday to Friday, formatted as yyyy-MM-dd with the dashes
			// then replaced by dots.
			String start_string = format.format(start).replace("-", ".");
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			Date last = c.getTime();
			last.setHours(23);last.setMinutes(59);last.setSeconds(59);
			List<TimeCard> tfis_currweek=getRecentTimeFlows(start,last,"[1069]");
			// Friday is read after Sunday; this works because DAY_OF_WEEK is set again within the
			// same Monday-based week.
			c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			Date end = c.getTime();
			String end_string = format.format(end).replace("-", ".");
			// next week, Monday to Sunday
			c.add(Calendar.WEEK_OF_YEAR, 1);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			start=c.getTime();
			start.setHours(0);start.setMinutes(0);start.setSeconds(0);
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			last = c.getTime();last.setHours(23);last.setMinutes(59);last.setSeconds(59);
			List<TimeCard> tfis_nextweek=getRecentTimeFlows(start,last,"[1069]");
			
			InfoSnippet initInfoSnippet = OISEditorProcessor.initInfoSnippet(percpath_3);
			// The title has the form label-user(start-end), using the full name of the current
			// platform user.
			initInfoSnippet.getMainstruct().put("localtitle",adapter.getLocalString("TimeFlow_CreateReport_Label")+"-"+uname+"("+start_string+"-"+end_string+")");
			HtmlFileUtils htmlutils = new HtmlFileUtils(null);
			// The body is HTML, with one numbered line per item title, such as "1.Title;<br>", or
			// a localized nothing line when a week has no items.
			String htmltext=adapter.getLocalString("TimeFlow_CreateReport_CurrentWeek")+"\uff1a<br>";
			if(tfis_currweek!=null && tfis_currweek.size()>0)
			{
				for(int i=0;i<tfis_currweek.size();i++){
					htmltext+=(i+1+".")+tfis_currweek.get(i).getTitle()+";<br>";
				}
			}else{
				htmltext+=adapter.getLocalString("TimeFlow_CreateReport_Nothing")+"<br>";
			}
			htmltext+=adapter.getLocalString("TimeFlow_CreateReport_NextWeek")+"\uff1a<br>";
			if(tfis_nextweek!=null && tfis_nextweek.size()>0)
			{
				for(int i=0;i<tfis_nextweek.size();i++){
					htmltext+=(i+1+".")+tfis_nextweek.get(i).getTitle()+";<br>";
				}
			}else{
				htmltext+=adapter.getLocalString("TimeFlow_CreateReport_Nothing")+"<br>";
			}
			// The HTML is written to a file before the helper's temporary files are removed; the
			// returned path becomes the snippet's unstructured data.
			String createHtmlxFile = htmlutils.createHtmlxFile(htmltext);
			htmlutils.deleteTempFile();
			UnstruData uncdata = new UnstruData();
			uncdata.setPath(createHtmlxFile);
			initInfoSnippet.setUnstruData(uncdata);
			Map<String, Object> initdata = new HashMap<String, Object>();
			initdata.put("infosnippet", initInfoSnippet);			
			OISEditorFactory editorFactory = new OISEditorFactory();
			OISEditor iseditor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
			// The listener records uses only for events of type 7. The work runs on an executor
			// thread, and the report's item lists are captured from the enclosing method.
			editorFactory.getOISEditorView().addISEditorListener(new ISEditorListener(){
				@Override
				public void fireISEditorChanged(final ISEditorEvent e) {
					final int type = e.getType();
					DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable(){
						public void run(){
							if(type == 7){
								// record a local use for every item referenced by the report
								HashSet<String> set = new HashSet<String>();
								if(tfis_currweek != null){
									for(int i = 0; i < tfis_currweek.size(); i++){
										set.add(tfis_currweek.get(i).getIsid());
									}
								}
								if(tfis_nextweek != null){
									for(int i = 0; i < tfis_nextweek.size(); i++){
										set.add(tfis_nextweek.get(i).getIsid());
									}
								}
								for(String isid : set){
									addLocalRecord(isid);
								}
							}
						}
						
					});
				}
				
			});
			// The editor opens only after the listener is attached, so its events are not missed.
			iseditor.open();
		}
	}
	
	public void showNewMessage(){
	
	}
	
	/**
	 * Asks the OriSetting application to select one menu item, passing its id in a single-entry
	 * map.
	 */
	private void openSettingApp(){
		HashMap<String, Object> msg = new HashMap<String, Object>();
		String itemId = "OriExplorer.ISInitFieldValueSettingPage";
		msg.put("itemid",itemId);
		OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
	}
	
	/**
	 * Records one local use of an item for the current user at the current time. If the snippet
	 * cannot be found, nothing is recorded.
	 */
	private void addLocalRecord(String isid){
		InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, null, false);
		if(info == null){
			return;
		}
		UseRecord record = new UseRecord();
		record.setDestpersonname(PipsUserManageService.getInstance().getCurrentUser().getFullName());
		record.setLabeltime(new Date());
		// Each of the three properties is copied only when it is present, so the record leaves
		// absent ones unset.
		if(info.getProperty().get("applyevent") != null){
			record.setApplyevent((String)info.getProperty().get("applyevent"));
		}
		if(info.getProperty().get("applyproc") != null){
			record.setApplyproc((String)info.getProperty().get("applyproc"));
		}
		if(info.getProperty().get("destorganization") != null){
			record.setDestorganization((String)info.getProperty().get("destorganization"));
		}
		record.setSyscall(SysCallType.SYSTEM_3_CREATE_WORKPROGRAM);
		record.setUseFormat(0);
		OISEditorProcessor.addIsLocalRecord(info.getId(), record);
	}
	
	/**
	 * Passes the label straight to the service, which filters the cards it returns.
	 */
	public List<TimeCard> getRecentTimeFlows(Date start,Date last,String lable){
		List<TimeCard> days = TimeFlowServiceUtils.getTimeCardByDate(start,last,lable);
		return days;
	}
	
	/**
	 * Pages through festivals in 150-day blocks. The next page starts at the last shown festival's
	 * date and runs 150 days on; the previous page ends at the first shown date. For example, a
	 * last date of 1 March gives an end of 29 July.
	 */
	public void updateFestivalPanel(TimeFlowFestivals first,TimeFlowFestivals last,TimeFlowFestivalPanel.UpdateType type){
		Calendar calendar = Calendar.getInstance();
		if(type.equals(TimeFlowFestivalPanel.UpdateType.NEXT_PAGE)){
			calendar.setTime(last.getDate());
			int day = calendar.get(Calendar.DATE);
			calendar.set(Calendar.DATE, day+150);
			Date end = calendar.getTime();
			List<TimeFlowFestivals> days = TimeFlowServiceUtils.getTimeFlowFestivals(last.getDate(), end);
			mMainView.doUpdateFestivals(days,TimeFlowFestivalPanel.UpdateType.NEXT_PAGE);
		}else{
			calendar.setTime(first.getDate());
			int day = calendar.get(Calendar.DATE);
			// A negative or zero day is rolled back into earlier months by lenient Calendar, just
			// as overflow is rolled forward.
			calendar.set(Calendar.DATE,day-150);
			Date start = calendar.getTime();
			List<TimeFlowFestivals> days = TimeFlowServiceUtils.getTimeFlowFestivals(start, first.getDate());
			mMainView.doUpdateFestivals(days,TimeFlowFestivalPanel.UpdateType.PRE_PAGE);
		}
	}
	/**
	 * show new todo's menu.
	 * @param obj
	 */
	public void showNewToDoWindow( Object obj ){
		// The source must be a JComponent; the menu is placed just below it, at its left edge.
		JComponent com = (JComponent)obj;
		Point pt = new Point(0, com.getHeight());
		List<String> menuLists = TfExplorerProcessor.getTodoList();
		String flag = "todo";
		showMenu(menuLists,pt.x,pt.y,com,flag);
	}

	/**
	 * create menu and init it's data.
	 */
	private void showMenu(final List<String> types,final int x,final int y,JComponent com,final String flag){
		final JDesktopPane desktop = mMainView.getDesktopPane();
		OIsTypeMenu menu = new OIsTypeMenu(flag) {
			public void fileTypeSelect(String type) {
				String type_ = type;
				if(types != null && !types.isEmpty()){
					for(int i=0;i<types.size();i++){
						if(types.get(i).contains(type)){
							type_ = types.get(i).split("-")[1];
						}
					}
				}
				if(flag.equals("todo")){
					TimeFlowEditorFactory.newProcessEditor(type_);
				}
				if(flag.equals("notice")){
					TfExplorerProcessor.newIsEditor(type_,"html",desktop);
				}
				if(flag.equals("memorial")){
					TimeFlowEditorFactory.newProcessEditor(type_);
				}
			}
		};
		menu.show(com,x,y);
	}
	
	public void showNewNoticeWindow( Object obj ){
		JComponent com = (JComponent)obj;
		Point pt = new Point(0, com.getHeight());
		List<String> menuLists = TfExplorerProcessor.getNotifyList();
		String flag = "notice";
		showMenu(menuLists,pt.x,pt.y,com,flag);
	}
	
	public void showNewMemorialWindow(Object obj){
		JComponent com = (JComponent)obj;
		Point pt = new Point(0, com.getHeight());
		// Same menu flow, with the memorial list and flag, which opens a process editor.
		List<String> menuLists = TfExplorerProcessor.getMemorialList();
		String flag = "memorial";
		showMenu(menuLists,pt.x,pt.y,com,flag);
	}
	/**
	 * open InfoSnippet.
	 * @param node
	 */
	public void showTimeFlowIS( TimeFlowISNode node ){
		if(node != null && node instanceof TimeFlowISNode){
			TimeFlowISNode isNode = (TimeFlowISNode)node;
			TimeFlowEditor editor = TimeFlowEditorFactory.getEditor(node.getId());
			if(editor != null && !TimeFlowUtil.checkTodo(((TimeFlowISNode) isNode).getCategories())){
				editor.active();
				return;
			}
		}
		TimeCard timecard = TimeFlowServiceUtils.getTimeCardById(node.getTfId());
		if( (node.getTfisType() == 3 && 
				((TimeFlowISNode) node).getCategories() != null && 
				((TimeFlowISNode) node).getCategories().contains("2005") ) || 
				(node.getTfisType() == 1 && 
				((TimeFlowISNode) node).getCategories() != null && 
				((TimeFlowISNode) node).getCategories().contains("2003"))){
			TimeFlowEditorFactory.newProcessEditor(timecard);
		}else{
			JDesktopPane desktop = mMainView.getDesktopPane();
			TfExplorerProcessor.openIsEditor(timecard.getIsid(), desktop);
		}
	}
	
	/**
	 * Reloads cards by isid and uses the first one; if none come back, nothing opens. The type-3
	 * test reads categories from the reloaded card, while the type-1 test reads them from the card
	 * passed in.
	 */
	public void showTimeFlowIS( TimeCard timeFlowIS){
		if(timeFlowIS != null){
			TimeFlowEditor editor = TimeFlowEditorFactory.getEditor(timeFlowIS.getIsid());
			if(editor != null && !TimeFlowUtil.checkTodo(timeFlowIS.getInfocat())){
				editor.active();
				return;
			}
		}
		List<TimeCard> timeFlowList = TimeFlowServiceUtils.getTimeCardByCondition("isid ='"+timeFlowIS.getIsid()+"'");
		TimeCard tfis = null; 
		 if(timeFlowList != null && !timeFlowList.isEmpty()){
			 
			 tfis=timeFlowList.get(0);
				if((timeFlowIS.getType() == 3 && tfis.getInfocat() != null && tfis.getInfocat().contains("2005")) || (timeFlowIS.getType() == 1 && timeFlowIS.getInfocat() != null && timeFlowIS.getInfocat().contains("2003"))){
					TimeFlowEditorFactory.newProcessEditor(tfis);
				}else{
					JDesktopPane desktop = mMainView.getDesktopPane();
					TfExplorerProcessor.openIsEditor(tfis.getIsid(), desktop);
				}
		}
	}
	
	/**
	 * Intentionally empty: there is no animation work here, and stateChanged calls stopAnimation
	 * only for the done event.
	 */
	public void startAnimation(){};
	
	
	public void stopAnimation(){};
	
	/**
	 * TimeFlow control Interface.
	 * @param node
	 */
	public void changeMarkedState(OTimeAreaINode node) {		
		if(node != null && node instanceof TimeFlowISNode){
			TimeFlowISNode isNode = (TimeFlowISNode) node;
			boolean bl = TimeFlowServiceUtils.setAnchorById(isNode.getTfId(), !isNode.isAnchor());
			log.info("set anchor "+bl);
		}
	}
	
	/**
	 * Sets the completed flag to the given state by time-flow id; the result is only logged.
	 */
	public void changeCompletedState(OTimeAreaINode node,boolean state){
		if(node != null && node instanceof TimeFlowISNode){
			TimeFlowISNode isNode = (TimeFlowISNode) node;
			boolean bl = TimeFlowServiceUtils.setCompletedById(isNode.getTfId(), state);
			log.info("set Completed "+bl);
		}
	}
	
	public List<TimeCard> doFetchToDoData(Date start,Date end){
		return TimeFlowServiceUtils.getVisibleTimeCard(start, end);
	}
	
	public List<TimeCard> doFetchToDoDataByCond(String cond){
		return TimeFlowServiceUtils.getVisibleTimeCardByCondition(cond);
	}
	
	public void setCurrentDate(Date date){
		currentDate = date;
	}
	
	/**
	 * Always reports success without changing anything.
	 */
	public boolean doModifyToDo(OTimeAreaINode n){
		return true;
	}
	
	/**
	 * Only the date range is passed to the service; timeScale does not affect the result.
	 */
	public List<TimeFlowFestivals> doFetchFestivalsDate(Date dtSlideStart,Date dtSlideEnd,int timeScale){
		return TimeFlowServiceUtils.getTimeFlowFestivals(dtSlideStart, dtSlideEnd);
	}
	
	public TimeFlowFestivals doCheckOneDayIsFestivals(Date date){
		return TimeFlowServiceUtils.checkOneDayIsFestivals(date);
	}
	
	public boolean isLunarFestival(Date date){
		return TimeFlowServiceUtils.isLunarFestival(date);
	}
	
	/**
	 * Chooses the editor from the given card alone, with the same type and category rule as
	 * showTimeFlowIS, and does not look for an open editor first.
	 */
	public void showTimeFlowIS(TimeCard tfis,MouseEvent e)throws Exception{
		if((tfis.getType() == 3 && tfis.getInfocat() != null && tfis.getInfocat().contains("2005")) || (tfis.getType() == 1 && tfis.getInfocat() != null && tfis.getInfocat().contains("2003"))){
			TimeFlowEditorFactory.newProcessEditor(tfis);
		}else{
			JDesktopPane desktop = mMainView.getDesktopPane();
			TfExplorerProcessor.openIsEditor(tfis.getIsid(), desktop);
		}
	}
	
	/**
	 * Shares each item once per type. Nodes are keyed as "isid-type", and each new key queries its
	 * cards ordered by start time, taking the card flagged main or else the earliest. Two nodes of
	 * the same item and type therefore give one query and one card id. Keys whose query finds no
	 * cards are never stored, so duplicates of them are queried again and then dropped. No share
	 * dialog starts if no card id was found.
	 */
	public void  doBatchShare(List<TimeFlowISNode> nodes){
		Map<String,String> infoIds = new HashMap<String, String>();
		if(nodes == null || nodes.isEmpty()){
			return;
		}
		for(TimeFlowISNode node : nodes){
			String id = node.getId()+"-"+node.getTfisType();
			String mainCardId = infoIds.get(id);
			if(mainCardId == null){
				List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("type = "+node.getTfisType()+" and isid='"+node.getId()+"' order by starttime");
				if(list != null && !list.isEmpty()){
					mainCardId = list.get(0).getId();
					for(TimeCard card : list){
						if(card.getMain()){
							mainCardId = card.getId();
							break;
						}
					}
					infoIds.put(id, mainCardId);
				}
			}
		}
		if(!infoIds.isEmpty()){
			List<String> ids = new ArrayList<String>();
			ids.addAll(infoIds.values());
			ShareController shareController = new ShareController();
			shareController.getModel().setTimecardIds(ids);
			shareController.getModel().setJoinWay(2);
			shareController.setLockingFrame(mMainView);
			shareController.startShare();
		}
	}
	
	/**
	 * 
	 * @param node
	 */
	private void handleDelete(TimeFlowISNode node){
		if(node.getTfisType() == 5){
			final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapter.getLocalString("TimeFlow_DeleteTip_Lesson"), 
					adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mMainView);
			confirmFrame.getBtnYes().addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							doOpen(node);
						}
					});
				}
			
			});
		}else if(TimeFlowUtils.checkEditing(node)){
			TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), mMainView);
		}else{
			final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapter.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"), 
					adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mMainView);
			confirmFrame.getBtnYes().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					doDelete(node);
				}
			
			});
		}
	}
	
	/**
	 * The waiting indicator is shown on the calling thread, and deletion runs on an executor
	 * thread that also hides the indicator afterwards. Nothing happens for null.
	 */
	public void doDelete(final TimeFlowISNode node){
		if(node != null){
			final String infoId = node.getId();
			mMainView.showWaiting(true, adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
			DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable(){
				@Override
				public void run() {
					TimeFlowServiceUtils.deleteTimeInfo(infoId, false, false);
					mMainView.showWaiting(false, adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
				}
			});
		}
	}

	/**
	 * batchCount counts selection entries (list elements or arrays), not flattened nodes. A single
	 * array of several nodes therefore counts as one and goes to handleDelete with the last node.
	 * Type-5 nodes are left out of the batch, and other nodes are de-duplicated by id, keeping the
	 * first node for each id. A list whose first element is of neither type leaves the count at
	 * zero, and nothing happens.
	 */
	private void handleBatchDelete(List nodes){
		List<TimeFlowISNode> nodeList = new ArrayList<TimeFlowISNode>();
		int batchCount = 0;
		if(nodes == null || nodes.isEmpty()){
			TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Search_Delete_Unselect_Tip"), mMainView);
			return;
		}
		if(nodes.get(0) instanceof TimeFlowISNode) {
			nodeList.addAll((List<TimeFlowISNode>)nodes);
			batchCount = nodes.size();
		} else if(nodes.get(0) instanceof TimeFlowISNode[]){
			// flatten the node arrays into one list
			List<TimeFlowISNode[]> arrList = (List<TimeFlowISNode[]>)nodes;
			for(TimeFlowISNode[] nodeArr : arrList){
				Collections.addAll(nodeList, nodeArr);
			}
			batchCount = arrList.size();
		}
		boolean hasLesson = false;
		TimeFlowISNode single = null;
		List<String> infoIds = new ArrayList<String>();
		final List<TimeFlowISNode> noLessonList = new ArrayList<TimeFlowISNode>();
		for(TimeFlowISNode node : nodeList){
			if(node.getTfisType() == 5){
				hasLesson = true;
			}else if(!infoIds.contains(node.getId())){
				infoIds.add(node.getId());
				noLessonList.add(node);
			}
			single = node;
		}
		if(batchCount == 1){
			handleDelete(single);
		}else if(batchCount > 1){
			// With lessons present, the confirmation comes first and the editor-open check runs
			// afterwards on the event thread. Without lessons, the check runs before the
			// confirmation. In both paths, a single node open in an editor aborts the whole batch
			// with one alert.
			if(hasLesson){// lessons are skipped, only the other items get deleted
				final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapter.getLocalString("TimeFlow_BatchDeleteTip_Lesson"), 
						adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mMainView);
				confirmFrame.getBtnYes().addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// The confirmation is closed before the deferred work, so the editing
						// alert does not appear over it.
						confirmFrame.close();
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								if(!noLessonList.isEmpty()){
									for(TimeFlowISNode isNode : noLessonList){
										if(TimeFlowUtils.checkEditing(isNode)){
											TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), mMainView);
											return;
										}
									}
									doBatchDelete(noLessonList);
								}
							}
						});
					}
				});
			}else{
				for(TimeFlowISNode isNode : noLessonList){
					if(TimeFlowUtils.checkEditing(isNode)){
						TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), mMainView);
						return;
					}
				}
				final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapter.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"), 
						adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), mMainView);
				confirmFrame.getBtnYes().addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						doBatchDelete(noLessonList);
					}
				});
			}
		}
	}
	
	/**
	 * De-duplicates ids again, so this method can also be called directly. One background task
	 * deletes them one after another, and the waiting indicator stays up for the whole batch.
	 */
	public void doBatchDelete(List<TimeFlowISNode> nodes){
		if(nodes == null || nodes.isEmpty()){
			return;
		}
		List<String> infoIds = new ArrayList<String>();
		for(TimeFlowISNode node : nodes){
			if(!infoIds.contains(node.getId())){
				infoIds.add(node.getId());
			}
		}
		mMainView.showWaiting(true, adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
		final List<String> infos = infoIds;
		DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable(){
			@Override
			public void run() {
				for(String infoId : infos){
					TimeFlowServiceUtils.deleteTimeInfo(infoId, false, false);
				}
				mMainView.showWaiting(false, adapter.getLocalString("TimeFlow_Search_Doing_Delete_Wait_Tip"));
			}
		});
	}
	
	/**
	 * Share InfoSnippet.
	 * @param node
	 */
	public void doShare(OTimeAreaINode node){
		TimeFlowISNode tfNode = null;
		if(node != null && node instanceof TimeFlowISNode){
			tfNode = (TimeFlowISNode)node;
		}
		if( tfNode != null ){
			ShareController shareController = new ShareController();
			String maincardId = TimeFlowUtils.getMainCardIdById(tfNode.getTfId());
			if(maincardId == null){
				log.error("share fail! the id "+tfNode.getTfId()+" can't find maincard");
				return;
			}
			List<String> infoIds = new ArrayList<String>();
			infoIds.add(maincardId);
			shareController.getModel().setTimecardIds(infoIds);
			InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet((tfNode).getId(), null, false);
			if(lookInfosnippets != null){
				shareController.getModel().setListContactItemInit(OISEditorTool.getContactItemOfDestPerson(lookInfosnippets));
			}
			shareController.getModel().setJoinWay(2);
			shareController.setLockingFrame(mMainView);
			shareController.startShare();
		}
	}
	
	/**
	 * open Is.
	 * @param node
	 */
	public void doOpen( final OTimeAreaINode node ){
		if( node instanceof TimeFlowISNode){
			showTimeFlowIS((TimeFlowISNode)node);
		}
	}
	
	/**
	 * set completed
	 */
	public void doCompleted(final OTimeAreaINode node){
		final String isid = node.getId();
		if(OISEditorCache.getISEditorFromCache(isid) != null || TimeFlowCacheManager.getEditor(isid) != null){
			TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_CompletedAlert"), mMainView);
		}else{
			mMainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			FixedThreadPool.getInstance().execute(new Runnable(){
				@Override
				public void run() {
					changeCompletedState(node,true);
					mMainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});
		}
	}
	
	/**
	 * set uncompleted
	 * @param node
	 */
	public void doUnCompleted(final OTimeAreaINode node){
		final String isid = node.getId();
		if(OISEditorCache.getISEditorFromCache(isid) != null || TimeFlowCacheManager.getEditor(isid) != null){
			TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_CompletedAlert"), mMainView);
		}else{
			mMainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			FixedThreadPool.getInstance().execute(new Runnable(){
				@Override
				public void run() {
					changeCompletedState(node,false);
					mMainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});
		}
	}
	
	/**
	 * set or invert anchor of isnode.
	 * @param node
	 */
	public void doAnchor(final OTimeAreaINode node){
		final String isid = node.getId();
		if(OISEditorCache.getISEditorFromCache(isid) != null || TimeFlowCacheManager.getEditor(isid) != null){
			TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_MarckIconAlert"), mMainView);
		}else{
			mMainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			FixedThreadPool.getInstance().execute(new Runnable(){
				@Override
				public void run() {
					changeMarkedState(node);
					mMainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});
		}
	}
	
	
	/**
	 * open commu details api.
	 * @param node
	 */
	public void doTalk(OTimeAreaINode node) {
		TimeFlowISNode tfNode = null;
		if(node != null && node instanceof TimeFlowISNode){
			tfNode = (TimeFlowISNode)node;
			TimeFlowEditor editor = TimeFlowCacheManager.getEditor(tfNode.getId());
			List<TimeCard> timeFlowISList = TimeFlowServiceUtils.getTimeCardByCondition("isid ='"+tfNode.getId()+"' and type = " + tfNode.getTfisType()+" order by starttime asc");
			if(timeFlowISList != null && !timeFlowISList.isEmpty()){
				TimeCard mainCard = timeFlowISList.get(0);
				TimeCard card = timeFlowISList.get(0);
				for(TimeCard tCard : timeFlowISList){
					if(tCard.getMain()){
						mainCard = tCard;
					}
					if(tCard.getId().equals(tfNode.getTfId())){
						card = tCard;
					}
				}
				if(editor != null){
					if(TimeFlowUtil.checkTodo((card).getIsid())){
						editor.refleshData(card);
					}else{
						editor.active();
					}
				}else{
					editor = TimeFlowEditorFactory.newProcessEditor(card);
				}
				String subjectId = editor.getPanel().getSubjectId();
				if(subjectId != null){
					CommuDetailsFrame detailsFrame = TimeFlowCacheManager.getCommuFrame(subjectId);
					if(detailsFrame != null){
						detailsFrame.active();
					}else{
						detailsFrame = new CommuDetailsFrame(subjectId,mainCard);
						detailsFrame.open();
						detailsFrame.lockFrame(editor);
						detailsFrame.refleshData(true);
					}
				}
			}
		}
	}
	
	// schedules the todo to start now and end in one hour
	public void doQuickDo(TimeFlowISNode node) {
		if(OISEditorCache.getISEditorFromCache(node.getId()) != null
				|| TimeFlowCacheManager.getEditor(node.getId()) != null){
			TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_ToDo_QuickDoAlert"), mMainView);
		} else if(TimeFlowUtil.checkTodo(node.getCategories())){
			InfoSnippet info = TfExplorerProcessor.getInfoSnippet(node.getId());
			if(info != null){
				MainStruct ms = info.getMainstruct();
				Date start = new Date();
				// The end is 3,600,000 ms after the start, which is one hour.
				Date end = new Date(start.getTime()+ 3600000L);
				ms.put("procstarttime", start);
				ms.put("procendtime", end);
				ms.put("procstarttime_datetimetype",0);
				ms.put("procendtime_datetimetype",0);
				// The two type fields and beforetimelen are set to zero together with the times,
				// and the snippet is then saved in one update.
				ms.put("beforetimelen", 0);
				OISEditorProcessor.updateInfoSnippet(info);
			}
		}
	
	}
	
	/**
	 * Quick set just opens the node, so the user edits it in the usual editor.
	 */
	public void doQuickSet(TimeFlowISNode node) {
		doOpen(node);
	}
	
	public void doOpens(TimeFlowISNode[] nodes) {
		//not define
	}

	
	/**
	 * Reloads the panel on every time-flow event; the search results are refreshed only while a
	 * search frame exists and is not closed.
	 */
	@Override
	public void timeFlowChanged(TimeFlowEvent tfe) {
		mMainPanel.refreshData(true);
		if(mMainView.getSearchFrame() != null && !mMainView.getSearchFrame().isClosed()){
			mMainView.getSearchFrame().getSearchPane().refreshData();
		}
	}
	
}
