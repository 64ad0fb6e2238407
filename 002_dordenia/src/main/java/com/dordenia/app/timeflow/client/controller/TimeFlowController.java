/*
 * Coordinates the time-flow desktop screen through one shared controller: it turns toolbar and
 * node commands into actions, feeds UI change events into the model, and passes model changes back
 * to the view panel. Commands arrive as strings in actionPerformed and go to helpers that open
 * creation menus, festival lists, cloud messages, a weekly report editor, or per-node open,
 * anchor, delete and share actions. The controller listens on its own model, so
 * TimeFlowModelChangeEvent instances reach stateChanged and are forwarded to the panel.
 * Data-change notifications from the business layer refresh the panel and any open search frame.
 * setTimeFlowView and setTimeFlowViewPanel must run before any UI-facing method, because both
 * fields start null.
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
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorCache;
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
import com.dordenia.app.timeflow.client.view.TimeFlowFestivalPanel;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.TimeFlowViewPanel;
import com.dordenia.app.timeflow.cloud.cloudinfo.MessageListFrame;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.iseditor.OIsTypeMenu;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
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
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 处理TimeFlow业务的控制类，单例模式
 */

public class TimeFlowController implements ChangeListener, DataChangedListener,
		TAINController, ActionListener {

	/**
	 * 主界面容器
	 */
	private TimeFlowView mMainView;
	/**
	 * Receives the model-change callbacks forwarded from stateChanged and is refreshed on every
	 * data change.
	 */
	private TimeFlowViewPanel mMainPanel;
	private TimeFlowModel mMainModel;
	private TimeFlowBusiness mTimeFlowBusiness;
	/**
	 * Holds at most one open cloud message list; SHOW_CLOUDMESSAGE closes and clears it before
	 * building a new one.
	 */
	private MessageListFrame messageListFrame;
	private OTimeFlowISListPane tablePane;
	private JComponent compWait;

	protected static Logger log = OriLog.getLogger(TimeFlowController.class);

	private Date currentDate = null;

	private List<OTimeAreaINode> nodes = Collections
			.synchronizedList(new ArrayList<OTimeAreaINode>());

	/**
	 * Created eagerly when the class loads, so the private constructor and its listener
	 * registration run exactly once.
	 */
	private static final TimeFlowController mInstance = new TimeFlowController();
	private UIAdapterUtil adapter;

	/**
	 * Returns the one shared controller; the view and panel still have to be set on it before it
	 * can drive the UI.
	 */
	public static TimeFlowController getInstance() {
		return mInstance;
	}

	/**
	 * 构造
	 */
	private TimeFlowController() {
		// 初始化函数
		currentDate = new Date();
		// The business layer and the model are set up before listeners are attached, so both exist
		// when the first event arrives.
		mTimeFlowBusiness = TimeFlowBusiness.getInstance();
		mMainModel = new TimeFlowModel();
		mMainModel.addChangeListener(this);
		// 先移除再添加，使程序中只有一份监听
		mTimeFlowBusiness.removeDateChangeListener(TimeFlowController.class);
		mTimeFlowBusiness.addDataChangedListener(this);
		adapter = UIAdapterUtil.getInstance();
	}

	public void setTimeFlowView(TimeFlowView view) {
		this.mMainView = view;
	}

	public void setTimeFlowViewPanel(TimeFlowViewPanel panel) {
		this.mMainPanel = panel;
	}

	/**
	 * 按钮点击事件处理
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared case-insensitively, except batchdelete and batchshare, which need
		// an exact match. Each branch assumes a source type: JComponent for the new-item menus,
		// OToolBarButton for the sync and cloud commands, and a TimeFlowISNode or a List of them
		// for node actions.
		String cmd = e.getActionCommand();
		Object obj = e.getSource();

		if ("NEW_TODO".equalsIgnoreCase(cmd)) {
			showNewToDoWindow(obj);
		} else if ("NEW_NOTICE".equalsIgnoreCase(cmd)) {
			showNewNoticeWindow(obj);
		} else if ("NEW_MEMO".equalsIgnoreCase(cmd)) {
		} else if ("NEW_MEMORIAL".equalsIgnoreCase(cmd)) {
			showNewMemorialWindow(obj);
		} else if ("SHOW_FESTIVALS".equalsIgnoreCase(cmd)) {
			showFestivals();
		} else if ("SHOW_DATASYNC".equalsIgnoreCase(cmd)) {
			OToolBarButton btn = (OToolBarButton) obj;
			// A wait cursor is set on the button while the synchronous call runs and cleared to
			// null afterwards, so the button inherits its parent's cursor again.
			btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			showDataSync();
			btn.setCursor(null);
		} else if ("NEW_REPORT".equalsIgnoreCase(cmd)) {
			createReport();
		} else if ("SETTING_BUTTON".equalsIgnoreCase(cmd)) {
			openSettingApp();
		} else if ("SHOW_NEWMESSAGE".equalsIgnoreCase(cmd)) {
			showNewMessage();
		} else if ("SHOW_CLOUDMESSAGE".equalsIgnoreCase(cmd)) {
			OToolBarButton btn = (OToolBarButton) obj;
			btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Closes any earlier message frame first, so repeated clicks never leave two lists
			// open.
			if (messageListFrame != null) {
				messageListFrame.close();
				messageListFrame = null;
			}
			boolean connect = NetWorkUtils.isInternetReachable();
			// Each early return below clears the cursor first; otherwise the button would keep
			// showing the wait cursor.
			if (!connect) {
				btn.setCursor(null);
				showAlertFrame(
						adapter.getLocalString("TimeFlow_Cloud_NetWork_Failed"),
						OConfirmFrame.ConfirmType.INFORMATION);
				return;
			}
			DordeniaCloudUser cloudUser = CloudUserManageService.getInstance()
					.getCurrentUser();
			if (cloudUser == null) {
				btn.setCursor(null);
				CloudUtils.showNoCloudIdAlert(mMainView);
				return;
			}
			List<DordeniaChannelMessage> list = CloudUtils.queryMessageListFromCloud();
			// An empty result gives a warning instead of opening an empty frame.
			if (list.isEmpty()) {
				btn.setCursor(null);
				showAlertFrame(adapter
								.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_NoMsg"),
						OConfirmFrame.ConfirmType.WARN);
				return;
			}
			// Frame width and height come from localized base sizes, not from fixed pixel values.
			messageListFrame = new MessageListFrame(mMainView,
					adapter.getLocalBaseSize("TF_MSG_FRAME_WIDTH"),
					adapter.getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));
			messageListFrame.showMessageList(list);
			btn.setCursor(null);
		} else if ("open".equalsIgnoreCase(cmd)) {
			// open accepts a single node or a list; for a list only its first element is opened,
			// and an empty list does nothing.
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) obj;
				doOpen(tfNode);
			} else if (obj instanceof List<?>) {
				List<TimeFlowISNode> nodeList = (List<TimeFlowISNode>) obj;
				if (nodeList != null && !nodeList.isEmpty()) {
					doOpen(nodeList.get(0));
				}
			}
		} else if ("anchor".equalsIgnoreCase(cmd)) {
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) obj;
				doAnchor(tfNode);
			}
		} else if ("delete".equalsIgnoreCase(cmd)) {
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) obj;
				doDelete(tfNode);
			}
		} else if ("share".equalsIgnoreCase(cmd)) {
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) obj;
				doShare(tfNode);
			}
		} else if ("searchBtn".equalsIgnoreCase(cmd)) {
			this.mMainView.showSearchFrame();
		} else if ("batchdelete".equals(cmd)) {
			// For both batch commands a null or empty list shows a localized tip and stops; a
			// source that is not a List is ignored.
			if (obj instanceof List<?>) {
				List<TimeFlowISNode> nodeList = (List<TimeFlowISNode>) obj;
				if (nodeList == null || nodeList.isEmpty()) {
					showAlertFrame(adapter
							.getLocalString("TimeFlow_Search_Delete_Unselect_Tip"));
					return;
				}
				doBatchDelete(nodeList);
			}
		} else if ("batchshare".equals(cmd)) {
			if (obj instanceof List<?>) {
				List<TimeFlowISNode> nodeList = (List<TimeFlowISNode>) obj;
				if (nodeList == null || nodeList.isEmpty()) {
					showAlertFrame(adapter
							.getLocalString("TimeFlow_Search_Share_Unselect_Tip"));
					return;
				}
				doBatchShare(nodeList);
			}
		}
	}

	/**
	 * Opens an alert with the global title and then locks it to the main view; the public overload
	 * below always uses WARN and returns the frame.
	 */
	private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
		OAlertFrame alertdialog = new OAlertFrame(
				adapter.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame",
				msg, type);
		alertdialog.open();
		alertdialog.lockFrame(this.mMainView);
	}

	/**
	 * 监控事件改变处理
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Uses a separate if rather than the else-if chain, so the same event also runs through
		// the type checks that follow.
		if (e instanceof AnimationDoneEvent) {
			this.stopAnimation();
		}
		if (e instanceof TimeScaleChangeEvent) {
			TimeScaleChangeEvent tsce = (TimeScaleChangeEvent) e;
			this.mMainModel.setlTimeGranular(tsce.getTimeScale());
		} else if (e instanceof TimeAxisChangeEvent) {
			// setDtTime takes the window bounds first and the period bounds second.
			TimeAxisChangeEvent tace = (TimeAxisChangeEvent) e;
			this.mMainModel.setDtTime(tace.getDtTimeWindowStart(),
					tace.getDtTimeWindowEnd(), tace.getDtTimePeriodStart(),
					tace.getDtTimePeriodEnd());
		} else if (e instanceof TimeAreaContentPanelChangeEvent) {
			TimeAreaContentPanelChangeEvent tacpce = (TimeAreaContentPanelChangeEvent) e;
			this.mMainModel.setTime(tacpce.getTime());
		} else if (e instanceof TimeAxisLightChangeEvent) {
			// A light axis change is rebuilt as a full TimeAxisChangeEvent with its last flag set
			// to true and then applied like a normal axis change. The constructor takes period
			// bounds before window bounds, while setDtTime expects window bounds first.
			TimeAxisLightChangeEvent arge = (TimeAxisLightChangeEvent) e;
			TimeAxisChangeEvent tace = new TimeAxisChangeEvent(arge.getSource(),
					arge.getDtTimePeriodStart(), arge.getDtTimePeriodEnd(),
					arge.getDtTimeWindowStart(), arge.getDtTimeWindowEnd(),
					arge.getlTimeGranular(), true);
			mMainModel.setDtTime(tace.getDtTimeWindowStart(),
					tace.getDtTimeWindowEnd(), tace.getDtTimePeriodStart(),
					tace.getDtTimePeriodEnd());
		} else if (e instanceof TimeFlowModelChangeEvent) {
			// 当Model被改变后，通知MainPanel进行修改

			TimeFlowModelChangeEvent tfmce = (TimeFlowModelChangeEvent) e;
			// Only one panel callback runs per event, in this order: granularity first, then axis,
			// then time. The axis case needs the period start and both window bounds; the period
			// end is not checked.
			if (tfmce.getlTimeGranular() != null) {
				mMainPanel.onTimeScaleChanged(tfmce);
			} else if ((tfmce.getDtTimePeriodStart() != null)
					&& (tfmce.getDtTimeWindowEnd() != null)
					&& (tfmce.getDtTimeWindowStart() != null)) {
				mMainPanel.onTimeAxisChanged(tfmce);
			} else if (tfmce.getTime() != null) {
				mMainPanel.onTimeAreaINodePanelChanged(tfmce);
			}

		} else {
			// Any other ChangeEvent only revalidates and repaints the node panel.
			mMainPanel.getmTimeAreaINodePanel().revalidate();
			mMainPanel.getmTimeAreaINodePanel().repaint();
		}
	}

	/**
	 * 关闭节日
	 */
	public void hideFestivals() {
		mMainView.doHideFestivals();
	}

	/**
	 * 显示节日
	 */
	public void showFestivals() {
		// The range runs from now to 150 days later. Calendar.set with an out-of-range DATE rolls
		// over under the default lenient calendar: in a non-leap year, January 20 plus 150 gives
		// day 170 of January, which becomes June 19.
		Date start = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		int day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, day + 150);
		Date end = calendar.getTime();
		List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(start,
				end);
		// The most recent festival and today's date are passed along with the list.
		TimeFlowFestivals tff = mTimeFlowBusiness.getRecentFestivals();
		mMainView.doShowFestivals(days, tff, mTimeFlowBusiness.getToday());
	}

	/**
	 * 显示数据同步
	 */
	public void showDataSync() {
		mMainView.doshowDataSync();
	}

	/**
	 * Builds a weekly report: it checks that the needed node is enabled, collects the items
	 * labelled "[1069]" for this week and next week, writes their titles into HTML, and opens a
	 * creation editor on the result.
	 */
	public void createReport() {
		String percpath_1 = "1003";
		String percpath_2 = "1074";
		String percpath_3 = "1348";
		// The node for percpath_2 decides the path taken. If it is missing, the error is logged
		// and nothing happens; if it is disabled, a tip naming the unavailable node is shown
		// instead of a report.
		Percnode node = OISEditorProcessor.getPercNode(null, percpath_2, false,
				true);
		if (node == null) {
			log.error("error：call OISEditorProcessor.getPercNode(null, "
					+ percpath_2 + ", false, true) return null");
			return;
		}
		if (node.isIsDisabled()) {
			String nodename = node.getDispName();
			node = OISEditorProcessor.getPercNode(null, percpath_1, false, true);
			if (node == null) {
				log.error("error：call OISEditorProcessor.getPercNode(null, "
						+ percpath_1 + ", false, true) return null");
				return;
			}
			// If the percpath_1 node is also disabled, the tip names only that node; otherwise its
			// name is joined with "-" to the name of the disabled node.
			if (node.isIsDisabled()) {
				nodename = node.getDispName();
			} else {
				nodename = node.getDispName() + "-" + nodename;
			}
			mMainView.showNullNodeTips(nodename);
		} else {

			Calendar c = Calendar.getInstance();
			// With Monday as the first day of the week, the DAY_OF_WEEK sets below stay inside one
			// Monday-to-Sunday week. On a Wednesday, MONDAY moves back two days and SUNDAY then
			// moves forward to four days after that Wednesday, not back to the previous Sunday.
			c.setFirstDayOfWeek(Calendar.MONDAY);// 设定每星期的第一天为星期一
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			dateFormat.format(new Date());

			String uname = PipsUserManageService.getInstance().getCurrentUser()
					.getFullName();
			// The current week's query range starts at 00:00:00 on its Monday.
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Date start = c.getTime();
			start.setHours(0);
			start.setMinutes(0);
			start.setSeconds(0);
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Dashes are replaced with dots so the title shows dates as yyyy.MM.dd.
			String start_string = format.format(start).replace("-", ".");

			// The current week's range ends at 23:59:59 on Sunday.
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

			Date last = c.getTime();
			last.setHours(23);
			last.setMinutes(59);
			last.setSeconds(59);
			
			List<TimeFlowIS> tfis_currweek = getRecentTimeFlows(start, last,
					"[1069]");
			// The end date in the title is this week's Friday, while the query above runs through
			// Sunday.
			c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			Date end = c.getTime();
			String end_string = format.format(end).replace("-", ".");

			// c still sits on this week's Sunday; adding one week and setting MONDAY and then
			// SUNDAY gives the full range of next week.
			c.add(Calendar.WEEK_OF_YEAR, +1);// +1代表下一周
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			start = c.getTime();
			start.setHours(0);
			start.setMinutes(0);
			start.setSeconds(0);
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			
			last = c.getTime();
			last.setHours(23);
			last.setMinutes(59);
			last.setSeconds(59);

			List<TimeFlowIS> tfis_nextweek = getRecentTimeFlows(start, last,
					"[1069]");

			// The snippet's localtitle is the localized label, the user's full name and the dotted
			// Monday-to-Friday span, for example "label-name(start-end)".
			InfoSnippet initInfoSnippet = OISEditorProcessor
					.initInfoSnippet(percpath_3);
			initInfoSnippet.getMainstruct().put(
					"localtitle",
					adapter.getLocalString("TimeFlow_CreateReport_Label")+ "-"
							+ uname + "(" + start_string + "-" + end_string
							+ ")");

			HtmlFileUtils htmlutils = new HtmlFileUtils(null);
			// Each item becomes a numbered line such as "1.title;<br>"; a null or empty list
			// writes the localized "nothing" text instead.
			String htmltext = adapter.getLocalString("TimeFlow_CreateReport_CurrentWeek")+ "：<br>";
			if (tfis_currweek != null && tfis_currweek.size() > 0) {
				for (int i = 0; i < tfis_currweek.size(); i++) {
					htmltext += (i + 1) + "."
							+ tfis_currweek.get(i).getTITLE() + ";<br>";
				}
			} else {
				htmltext += adapter.getLocalString("TimeFlow_CreateReport_Nothing")+ "<br>";
			}
			htmltext += adapter.getLocalString("TimeFlow_CreateReport_NextWeek") + "：<br>";
			if (tfis_nextweek != null && tfis_nextweek.size() > 0) {
				for (int i = 0; i < tfis_nextweek.size(); i++) {
					htmltext += (i + 1) + "."
							+ tfis_nextweek.get(i).getTITLE() + ";<br>";
				}
			} else {
				htmltext += adapter.getLocalString("TimeFlow_CreateReport_Nothing")
						+ "<br>";
			}
			// The generated HTML file's path becomes the snippet's unstructured data, and the
			// editor receives the snippet under the "infosnippet" key.
			String createHtmlxFile = htmlutils.createHtmlxFile(htmltext);
			htmlutils.deleteTempFile();
			UnstruData uncdata = new UnstruData();
			uncdata.setPath(createHtmlxFile);
			initInfoSnippet.setUnstruData(uncdata);
			Map<String, Object> initdata = new HashMap<String, Object>();
			initdata.put("infosnippet", initInfoSnippet);
			OISEditorFactory editorFactory = new OISEditorFactory();
			OISEditor iseditor = editorFactory.createOISEditor(
					OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
			editorFactory.getOISEditorView().addISEditorListener(
					new ISEditorListener() {
						@Override
						public void fireISEditorChanged(ISEditorEvent e) {
							int type = e.getType();
							// Only on event type 7 is a use record added to every item of both
							// weeks, so items are marked only when the editor raises that event.
							if (type == 7) {
								if (tfis_currweek != null) {
									for (int i = 0; i < tfis_currweek.size(); i++) {
										addShareRecord(tfis_currweek.get(i)
												.getISID());
									}
								}
								if (tfis_nextweek != null) {
									for (int i = 0; i < tfis_nextweek.size(); i++) {
										addShareRecord(tfis_nextweek.get(i)
												.getISID());
									}
								}
							}
						}
					});
			// The listener is registered before the editor opens.
			iseditor.open();
		}
	}

	public void showNewMessage() {
		mMainView.doshowNewMessage();
	}

	// 打开设置功能应用
	private void openSettingApp() {
		// Asks the app manager to run selectLeftMenuItem in the settings app; the item id travels
		// in a map wrapped in a one-element argument array.
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("itemid", "OriExplorer.ISInitFieldValueSettingPage");
		OAppManager.getInstance().execAction("OriSetting",
				"selectLeftMenuItem", new Object[] { msg }, true);
	}

	/**
	 * Loads the snippet by id and does nothing if it is missing. Otherwise it appends a record for
	 * the current user with the current time, copying applyevent, applyproc and destorganization
	 * when they are present, and saves the snippet.
	 */
	private void addShareRecord(String isid) {
		InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, null, false);
		if (info == null) {
			return;
		}

		List<UseRecord> recordList = info.getUserecords();

		UseRecord record = new UseRecord();
		record.setDestpersonname(PipsUserManageService.getInstance()
				.getCurrentUser().getFullName());
		record.setLabeltime(new Date());

		if (info.getProperty().get("applyevent") != null) {
			record.setApplyevent((String) info.getProperty().get("applyevent"));
		}
		if (info.getProperty().get("applyproc") != null) {
			record.setApplyproc((String) info.getProperty().get("applyproc"));
		}
		if (info.getProperty().get("destorganization") != null) {
			record.setDestorganization((String) info.getProperty().get(
					"destorganization"));
		}
		record.setUseFormat(0);
		// The record is added to the list returned by getUserecords and never set back, so that
		// list must be the one the snippet keeps for the update to include it.
		recordList.add(record);

		OISEditorProcessor.updateInfoSnippet(info);
	}

	/**
	 * Passes through to the business layer; lable is a label filter string such as the "[1069]"
	 * used by createReport.
	 */
	public List<TimeFlowIS> getRecentTimeFlows(Date start, Date last,
			String lable) {
		List<TimeFlowIS> days = mTimeFlowBusiness.getTimeFlowISByDate(start,
				last, lable);
		return days;
	}

	public void updateFestivalPanel(TimeFlowFestivals first,
			TimeFlowFestivals last, TimeFlowFestivalPanel.UpdateType type) {
		// Pages in 150-day steps. NEXT_PAGE reads from the last shown festival up to 150 days
		// later; any other type reads from 150 days before the first shown festival up to that
		// festival. Only the bound that the chosen direction needs is read.
		Calendar calendar = Calendar.getInstance();
		if (type.equals(TimeFlowFestivalPanel.UpdateType.NEXT_PAGE)) {
			calendar.setTime(last.getDate());
			int day = calendar.get(Calendar.DATE);
			calendar.set(Calendar.DATE, day + 150);
			Date end = calendar.getTime();

			List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(
					last.getDate(), end);
			mTimeFlowBusiness.getRecentFestivals();
			mMainView.doUpdateFestivals(days, TimeFlowFestivalPanel.UpdateType.NEXT_PAGE);
		} else {
			calendar.setTime(first.getDate());
			int day = calendar.get(Calendar.DATE);
			calendar.set(Calendar.DATE, day - 150);
			Date start = calendar.getTime();

			List<TimeFlowFestivals> days = mTimeFlowBusiness.getAllFestivals(
					start, first.getDate());
			mTimeFlowBusiness.getRecentFestivals();
			mMainView.doUpdateFestivals(days, TimeFlowFestivalPanel.UpdateType.PRE_PAGE);
		}
	}

	/**
	 * Drops the menu just below the button: x is 0 and y is the component's height. obj must be a
	 * JComponent.
	 */
	public void showNewToDoWindow(Object obj) {
		JComponent com1 = (JComponent) obj;
		Point pt = new Point(0, com1.getHeight());
		List<String> menuLists = TfExplorerProcessor.getTodoList();
		String flag = "todo";
		showMenu(menuLists, pt.x, pt.y, com1, flag);
	}

	/**
	 * flag decides what a selection opens. Menu entries are "-"-separated, and the second part of
	 * the entry containing the selection becomes the type: selecting "abc" from "abc-xyz" gives
	 * "xyz". When several entries match, the last one wins; when none match, the raw selection is
	 * used.
	 */
	private void showMenu(final List<String> types, int x, int y,
			JComponent com1, String flag) {
		JDesktopPane desktop = this.mMainView.getDesktopPane();
		OIsTypeMenu menu = new OIsTypeMenu(flag) {
			@Override
			public void fileTypeSelect(String type) {
				// 在菜单项中查找包含所选类型的项，取“-”后的部分
				String type_ = type;
				if (types != null && !types.isEmpty()) {
					for (int i = 0; i < types.size(); i++) {
						if (types.get(i).contains(type)) {
							type_ = types.get(i).split("-")[1];
						}
					}
				}
				if (flag.equals("todo")) {
					TimeFlowEditorFactory.newProcessEditor(null, type_);
				}
				if (flag.equals("notice")) {
					TfExplorerProcessor.newIsEditor(type_, "html", desktop);
				}
				if (flag.equals("memorial")) {
					TfExplorerProcessor.newIsEditor(type_, null, desktop);
				}
			}
		};
		menu.show(com1, x, y);
	}

	public void showNewNoticeWindow(Object obj) {
		JComponent com1 = (JComponent) obj;
		Point pt = new Point(0, com1.getHeight());
		List<String> menuLists = TfExplorerProcessor.getNotifyList();
		String flag = "notice";
		showMenu(menuLists, pt.x, pt.y, com1, flag);
	}

	public void showNewMemorialWindow(Object obj) {
		JComponent com1 = (JComponent) obj;
		Point pt = new Point(0, com1.getHeight());
		List<String> menuLists = TfExplorerProcessor.getMemorialList();
		String flag = "memorial";
		showMenu(menuLists, pt.x, pt.y, com1, flag);
	}

	public void showTimeFlowIS(TimeFlowISNode node) {
		// 如果该节点的编辑器已打开，则将其激活
		if (node != null && node != null) {
			// If an editor for this node is already open, it is activated rather than opened a
			// second time.
			TimeFlowEditor editor = TimeFlowEditorFactory.getEditor(node
					.getId());
			if (editor != null) {
				editor.active();
				return;
			}
		}

		TimeFlowIS tfis = mTimeFlowBusiness.getTimeFlowByISID(node.getId());
		// Stops quietly if the business layer no longer has an item for this id.
		if (tfis == null) {
			return;
		}

		// Items of type 3 whose categories contain "2005" open in the process editor; all others
		// open in the general item editor on the desktop.
		if ((node.getTfisType() == 3)
				&& ((node.getCategories() != null) && node
						.getCategories().contains("2005"))) {
			TimeFlowEditorFactory.newProcessEditor(tfis, "");
		} else {
			JDesktopPane desktop = this.mMainView.getDesktopPane();
			TfExplorerProcessor.openIsEditor(tfis.getISID(), desktop);
		}
	}

	public void startAnimation() {

	}

	public void stopAnimation() {

	}

	/**
	 * Switches the anchor mark by storing the opposite of the node's current anchor flag as
	 * isPastAnchor in the source data map, creating the source and the map when they are missing.
	 * node must be a TimeFlowISNode for the cast.
	 */
	public void changeMarkedState(OTimeAreaINode node) {
		if (node != null) {
			InfoSnippet info = OISEditorProcessor.getInfoSnippet(node.getId(),
					null, false);
			if (info == null) {
				return;
			}
			InfoSource source = info.getSource();
			if (source == null) {
				source = new InfoSource();
				info.setSource(source);
			}
			Map map = source.getSrcData();
			if (map == null) {
				map = new HashMap();
			}
			map.put("isPastAnchor", !((TimeFlowISNode) node).isAnchor());
			source.setSrcData(map);
			// A non-empty id returned from the update is taken as success and logged.
			String isid = OISEditorProcessor.updateInfoSnippet(info);
			if (isid != null && !isid.isEmpty()) {
				log.info("update success,isid:" + isid);
			}
		}
	}

	@Override
	public void dataChanged(DataChangedEvent dce) {
		// The search pane is refreshed only if a search frame exists and is not closed; the marked
		// pane is flagged as changed afterwards.
		mMainPanel.refreshData();
		if (mMainView.getSearchFrame() != null
				&& !mMainView.getSearchFrame().isClosed()) {
			mMainView.getSearchFrame().getSearchPane().refreshData();
		}
		mMainPanel.setMarkedPaneChanged(true);
	}

	@Override
	public List<TimeFlowIS> doFetchToDoData(Date start, Date end) {
		// Delegates the range query to the business layer, returning only the items it treats as
		// visible.
		return mTimeFlowBusiness.getVisibleTimeFlowIS(start, end);
	}

	@Override
	public List<TimeFlowIS> doFetchToDoDataByCond(String cond) {
		return mTimeFlowBusiness.getVisibleTimeFlowISByCond(cond);
	}

	public void setCurrentDate(Date date) {
		currentDate = date;

	}

	@Override
	public boolean doModifyToDo(OTimeAreaINode otain) {

		return true;
	}

	@Override
	public List<TimeFlowFestivals> doFetchFestivalsDate(Date dtSlideStart,
			Date dtSlideEnd, int timeScale) {
		// The festival query uses only the two dates; timeScale does not change the result.
		return mTimeFlowBusiness.getAllFestivals(dtSlideStart, dtSlideEnd);
	}

	@Override
	public TimeFlowFestivals doCheckOneDayIsFestivals(Date date) {
		return mTimeFlowBusiness.checkOneDayIsFestivals(date);
	}

	@Override
	public boolean isLunarFestival(Date date) {
		return mTimeFlowBusiness.isLunarFestival(date);
	}

	/**
	 * Uses the same editor choice as the node overload but reads the type and category from the
	 * item itself, and does not look for an editor that is already open.
	 */
	public void showTimeFlowIS(TimeFlowIS tfis, MouseEvent e) throws Exception {
		if ((tfis.getTYPE() == 3)
				&& ((tfis.getInfocat() != null) && tfis.getInfocat().contains("2005"))) {
			TimeFlowEditorFactory.newProcessEditor(tfis, "");
		} else {
			JDesktopPane desktop = this.mMainView.getDesktopPane();
			TfExplorerProcessor.openIsEditor(tfis.getISID(), desktop);
		}
	}

	public TimeFlowBusiness getmTimeFlowBusiness() {
		return mTimeFlowBusiness;
	}

	public void doBatchShare(List<TimeFlowISNode> nodes) {
		// Collects each distinct tf id once, in first-seen order, and starts a single share for
		// all of them.
		List<String> infoIds = new ArrayList<String>();
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		for (TimeFlowISNode node : nodes) {
			if (!infoIds.contains(node.getTfId())) {
				infoIds.add(node.getTfId());
			}
		}
		if (!infoIds.isEmpty()) {
			ShareController shareController = new ShareController();
			shareController.getModel().setTimecardIds(infoIds);
			shareController.setLockingFrame(this.mMainView);
			shareController.startShare();
		}
	}

	/**
	 * If any selected node already has an open editor in either cache, the whole batch is stopped
	 * with an alert before confirmation. Ids are deduplicated, and this path uses getId whereas
	 * sharing uses getTfId.
	 */
	public void doBatchDelete(final List<TimeFlowISNode> nodes) {
		final List<String> infoIds = new ArrayList<String>();
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		for (TimeFlowISNode node : nodes) {
			if (OISEditorCache.iseditorCache.get(node.getId()) == null
					&& TimeFlowEditorCache.getEditor(node.getId()) == null) {
				if (!infoIds.contains(node.getId())) {
					infoIds.add(node.getId());
				}
			} else {
				showAlertFrame(
						adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"));
				return;
			}
		}
		OConfirmFrame alert = new OConfirmFrame(
				adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
				"TimeFlowFrame",adapter
						.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"),
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true,
						false }) {
			@Override
			public void btnOkClick() {
				super.btnOkClick();
				// Deletion runs on the shared thread pool after OK, so the event thread is not
				// held up while the snippets are removed one by one.
				DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						for (String infoId : infoIds) {
							TfExplorerProcessor.deleteInfoSnippet(infoId);
						}
					}
				});
			}
		};
		alert.open();
		alert.lockFrame(this.mMainView);
	}

	public void doDelete(OTimeAreaINode node) {
		final String isid = node.getId();
		// Deletion is offered only when neither editor cache holds an editor for this id;
		// otherwise the user is warned instead.
		if (OISEditorCache.iseditorCache.get(isid) == null
				&& TimeFlowEditorCache.getEditor(isid) == null) {
			OConfirmFrame alert = new OConfirmFrame(
					adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
					"TimeFlowFrame", adapter
							.getLocalString("TimeFlow_Warn_Memo_DeleteContent"),
					OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true,
							true, false }) {
				@Override
				public void btnOkClick() {
					super.btnOkClick();
					DordeniaThreadPoolExecutor.getExecutor().execute(
							new Runnable() {
								@Override
								public void run() {
									TfExplorerProcessor.deleteInfoSnippet(isid);
								}
							});
				}
			};
			alert.open();
			alert.lockFrame(this.mMainView);
		} else {
			showAlertFrame(
					adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"));
		}
	}

	/**
	 * Shares the node's tf id and, when the snippet can be loaded by its id, fills in the initial
	 * contacts from its destination persons.
	 */
	public void doShare(OTimeAreaINode node) {
		TimeFlowISNode tfNode = null;
		if (node == null) {
			return;
		}
		if (node instanceof TimeFlowISNode) {
			tfNode = (TimeFlowISNode) node;
		}
		if (tfNode != null) {
			ShareController shareController = new ShareController();
			List<String> infoIds = new ArrayList<String>();
			infoIds.add(tfNode.getTfId());
			shareController.getModel().setTimecardIds(infoIds);
			InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet(
					tfNode.getId(), null, false);
			if (lookInfosnippets != null) {
				shareController.getModel().setListContactItemInit(
						OISEditorTool
								.getContactItemOfDestPerson(lookInfosnippets));
			}
			shareController.setLockingFrame(this.mMainView);
			shareController.startShare();

		}
	}

	public void doOpen(OTimeAreaINode node) {
		// Only TimeFlowISNode instances are opened; other node types are ignored.
		if (node instanceof TimeFlowISNode) {
			this.showTimeFlowIS((TimeFlowISNode) node);
		}
	}

	public void doAnchor(final OTimeAreaINode node) {
		final String isid = node.getId();
		// The mark is changed only when no editor is open for the id; otherwise an alert is shown
		// and the panel cursor is set back to the default.
		if (OISEditorCache.iseditorCache.get(isid) == null
				&& TimeFlowEditorCache.getEditor(isid) == null) {
			changeMarkedState(node);
		} else {
			showAlertFrame(adapter
							.getLocalString("TimeFlow_Warn_Memo_MarckIconAlert"));
			this.mMainPanel.setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Always uses the WARN type and returns the frame, so callers can keep a reference to it.
	 */
	public OAlertFrame showAlertFrame(String alterMessage) {
		OAlertFrame alert = new OAlertFrame(
				adapter.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame", alterMessage, OConfirmFrame.ConfirmType.WARN);
		alert.open();
		alert.lockFrame(this.mMainView);
		return alert;
	}

	/**
	 * Every confirmation built here uses the delete-warning topic as its title, whatever the
	 * message is.
	 */
	public OConfirmFrame showConfirmFrame(String confirmMessage) {
		OConfirmFrame alert = new OConfirmFrame(
				adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
				"TimeFlowFrame", confirmMessage,
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true,
						false });
		alert.open();
		alert.lockFrame(this.mMainView);
		return alert;
	}
}
