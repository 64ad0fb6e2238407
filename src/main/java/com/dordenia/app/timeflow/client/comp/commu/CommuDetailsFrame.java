/*
 * Builds the internal window for one subject's discussion, with a toolbar, a scrolling message
 * display and an edit area, plus a glass pane that blocks the window while loading or sending.
 * Messages and members are held in CommuDetailsModel. refleshData and the send and update handlers
 * call CommuService on worker threads, then pass every Swing change back through
 * SwingUtilities.invokeLater. The inner EventHandler takes both toolbar buttons and the panes'
 * events and dispatches on a command string. Incoming update bodies are written back into the
 * card's MainStruct by updateInfo, which reads mostly the keys that getInviteBody writes. Closing
 * the window saves or deletes the draft, removes the frame from TimeFlowCacheManager and marks the
 * subject read.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.commu.comp.ContactsCard;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.share.ShareVersionHandler;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuDraftMessage;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * 社交详情页面
 *
 */
public class CommuDetailsFrame extends ONormalFrame{
	
	/**
	 * Shared source of sizes, strings, colours, fonts and images for every component built here.
	 */
	private UIAdapterUtil adapter;
	
	private OWaiting	waiting;
	
	/**
	 * Shared by showWaiting and showSendState; each one clears it and fills it again, so only the
	 * waiting tip or the state pane shows at a time.
	 */
	private JPanel	glassPane;
	
	private CommuDispPane dispPane;
	
	private CommuEditPane editPane;
	
	/**
	 * Global SPACING size, reused as the gap between rows, toolbar buttons and edit-pane margins.
	 */
	private int		space;
	
	/**
	 * Key for every CommuService query, for the draft and for this frame's entry in
	 * TimeFlowCacheManager.
	 */
	private String	subjectId;
	
	/**
	 * Supplies the title, the type (1 selects the memorial branches) and the isid that locates the
	 * InfoSnippet read and written by getInviteBody and updateInfo.
	 */
	private TimeCard timeCard;
	
	private CommuDetailsController	controller;
	
	private CommuDetailsModel model;

	private OToolBarButton	sendModifyBtn;
	
	private OToolBarButton	membersBtn;
	
	/**
	 * A single instance listens to both toolbar buttons and to the display and edit panes.
	 */
	private EventHandler		handler;
	
	/**
	 * Shown through showSendState with a numeric state code for send progress or result.
	 */
	private CommuStatePane	statePane;
	
	private OScrollBar		vBar;
	
	/**
	 * Base label of the members button; loadData and addMessages append the member count in
	 * brackets.
	 */
	private String			memberBtnText;
	private JScrollPane		jsp;
	/**
	 * Created again for each member-info event, so only the latest contacts card is referenced
	 * here.
	 */
	private OPopupMenu		popupMenu;
	private int				menuWidth;
	private int				menuHeight;
	/**
	 * Starts at 0, so the first thumb drag after any content exists counts as a change of maximum.
	 */
	private int				vBarMax	= 0;							// 记录显示纵向滚动条最大值

	/**
	 * The three-element flag array passed to super holds only false values; maximizing is then
	 * turned off as well.
	 */
	public CommuDetailsFrame(String subId, TimeCard timeCard) {
		super("", "", false, new boolean[3]);
		setMaximizable(false);
		this.subjectId = subId;
		this.timeCard = timeCard;
		adapter = UIAdapterUtil.getInstance();
		// 设置窗口名称
		setTitle(timeCard.getTitle());
		// 设置窗口ICON
		setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));
		// 设置窗口类型
		setFrameClass("TimeFlowFrame");
		// 设置窗口初次打开尺寸
		setSize(adapter.getLocalBaseSize("COMMU_DETAILS_WIDTH"), 
				adapter.getLocalBaseSize("COMMU_DETAILS_HEIGHT"));
		space = adapter.getGlobalBaseSize("SPACING");
		menuWidth = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_WIDTH");
		menuHeight = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_HEIGHT");
		memberBtnText = adapter.getLocalString("CommuDetails_ToolBar_Members");

		// The model, controller and handler must exist before createComps, which passes the model
		// to CommuDispPane and registers the handler on the buttons and panes.
		model = new CommuDetailsModel(this.subjectId, this.timeCard);
		controller = new CommuDetailsController(this,model);
		
		handler = new EventHandler();
		
		createComps();
	}
	
	/**
	 * Builds the glass pane, then the work area with its three rows, and registers the frame in
	 * the cache along with its close handling.
	 */
	private void createComps() {
		statePane = new CommuStatePane();
		// 加载提示控件。
		waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
		waiting.setFocusable(false);
		
		// 创建模态Panel
		glassPane = new JPanel();
		glassPane.setFocusable(false);
		glassPane.setOpaque(false);
		glassPane.setVisible(false);
		// Three columns and three rows of 40/30/40 percent place the waiting tip in the centre
		// cell 1 1; showWaiting rebuilds this same layout.
		glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		
		glassPane.add(waiting, "cell 1 1");
		// 拦截所有Mouse消息。
		glassPane.addMouseListener(new MouseAdapter() {
		});
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {
		});
		// 拦截所有Key消息。
		glassPane.addKeyListener(new KeyAdapter() {
		});
		setGlassPane(glassPane);
		getGlassPanel().setFocusable(false);
		
		// 创建工作区
		JPanel workPane = new JPanel();
		// Row 0 holds the toolbar at a fixed height, row 1 the message display with 75 percent of
		// the growth, and row 2 the edit area with 25 percent, with SPACING gaps after rows 1 and
		// 2.
		workPane.setLayout(new MigLayout("inset 0", "[grow]", "[grow][grow,75%]"+ space + "[grow,25%]"+ space));
		workPane.setOpaque(true);
		workPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));

		// 创建菜单栏
		OImagePanel toolBar = new OImagePanel((BufferedImage) adapter.getLocalImage("timeflow/editor/bg.jpg"), OImagePanel.DisplayMode.STRETCH);
		toolBar.setOpaque(true);
		// A single right-aligned column puts both buttons, added to cell 0 0 in order, at the
		// right edge.
		toolBar.setLayout(new MigLayout("insets " + (space / 2), "[100%,right]", ""));
		toolBar.setPreferredSize(new Dimension(10, adapter.getGlobalBaseSize("COMP_HEIGHT") + space));
		// 分享按钮
		sendModifyBtn = new OToolBarButton();
		// The same image fills all three button icon slots, so the button looks the same in every
		// state.
		Image[] images = new Image[3];
		images[0] = adapter.getLocalImage("timeflow/content/commu/send_modify.png");
		images[1] = adapter.getLocalImage("timeflow/content/commu/send_modify.png");
		images[2] = adapter.getLocalImage("timeflow/content/commu/send_modify.png");
		sendModifyBtn.setButtonIcons(images);
		if(timeCard.getType() == 1) {// 纪念日
			sendModifyBtn.setText(adapter.getLocalString("CommuDetails_ToolBar_Memorial_SendModifyMessage"));
		} else {
			sendModifyBtn.setText(adapter.getLocalString("CommuDetails_ToolBar_Todo_SendModifyMessage"));
		}
		sendModifyBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		sendModifyBtn.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
		// These command strings are matched in EventHandler.actionPerformed.
		sendModifyBtn.setActionCommand("send_modify");
		sendModifyBtn.addActionListener(handler);
		sendModifyBtn.setSize(sendModifyBtn.getPreferredSize());
		toolBar.add(sendModifyBtn, "cell 0 0, gapright " + space);
		// 代办相关人员按钮
		membersBtn = new OToolBarButton();
		images = new Image[3];
		images[0] = adapter.getLocalImage("timeflow/content/commu/member_details.png");
		images[1] = adapter.getLocalImage("timeflow/content/commu/member_details.png");
		images[2] = adapter.getLocalImage("timeflow/content/commu/member_details.png");
		membersBtn.setButtonIcons(images);
		membersBtn.setText(memberBtnText);
		membersBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		membersBtn.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
		membersBtn.setActionCommand("members");
		membersBtn.addActionListener(handler);
		membersBtn.setSize(membersBtn.getPreferredSize());
		toolBar.add(membersBtn, "cell 0 0, gapright " + space);
		
		workPane.add(toolBar, "cell 0 0, growx, h " + adapter.getGlobalBaseSize("COMP_HEIGHT") + "!");

		// 创建展示区
		dispPane = new CommuDispPane(model);
		dispPane.addCommuListener(handler);
		jsp = new JScrollPane(dispPane);
		vBar = new OScrollBar(Adjustable.VERTICAL, Color.GRAY);
		// Reacts only to TRACK events from thumb dragging. When the maximum differs from the last
		// one recorded, the bar jumps to the bottom. Example: with vBarMax 0 and a maximum of 800,
		// a drag sets the value to 800 and records 800; later drags move normally until the
		// content grows.
		vBar.addAdjustmentListener(new AdjustmentListener() {
			
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// 拖动滚动块时，若最大值发生变化，
				// 则将滚动块定位到底部
				if(e.getAdjustmentType() == AdjustmentEvent.TRACK){
					if (vBar.getMaximum() != vBarMax) {
						vBar.setValue(vBar.getMaximum());
						vBarMax = vBar.getMaximum();
					}
				}
			}
		});
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// The custom bar replaces the default vertical bar; the horizontal bar is never shown, so
		// wide content is not scrolled sideways.
		jsp.setVerticalScrollBar(vBar);
		jsp.setBorder(null);
		jsp.getViewport().setOpaque(false);
		jsp.setOpaque(false);
		workPane.add(jsp, "cell 0 1, grow");

		// 创建编辑区
		editPane = new CommuEditPane();
		editPane.addCommuListener(handler);
		workPane.add(editPane, "cell 0 2, grow, gapleft " + space + ", gapright " + space);

		setWorkPane(workPane);
		// Registered under subjectId so other code can find this open frame; doBeforeClose removes
		// the entry.
		TimeFlowCacheManager.addCommuFrame(subjectId, this);
		this.setFrameExecuter(new OBaseFrameExecuter() {
			
			// Order matters: the edit text is saved as a draft before the frame leaves the cache.
			// The read state is then set with a main-view refresh. Before-close handling is turned
			// off and closing is enabled so the close can go ahead.
			@Override
			public void doBeforeClose() {
				// 处理草稿消息
				String text = editPane.getText();
				handleDraftMessage(text);
				// 从缓存中移除
				TimeFlowCacheManager.removeCommuFrame(subjectId);
				// 设置当前Frame中消息已读。
				handleReadState(true);
				setDoBeforeCloseEnabled(false);
				getFrame().setCloseEnabled(true);
			}
			
			@Override
			public void doAfterClose() {

			}
		});
	}
	
	/**
	 * Shows the waiting tip and does all fetching on a pool thread. The draft is loaded only when
	 * bInit is true. loadData posts its update to the event thread before showWaiting(false) is
	 * posted, so the data appears before the tip hides.
	 */
	public void refleshData(final boolean bInit) {
		showWaiting(true);
		FixedThreadPool.getInstance().execute(new Runnable(){

			@Override
			public void run() {
				// 获取草稿消息
				if (bInit) {
					final CommuDraftMessage draftMessage = CommuService.getInstance()
							.getDraftMessageBySubjectId(
							subjectId);
					// A missing draft leaves the edit pane unchanged.
					if (draftMessage != null) {
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								editPane.setText(draftMessage.getContent());
							}
						});
					}
				}
				
				CommuRoom room = CommuService.getInstance().getCommuRoomBySubjectId(subjectId);
				// Without a local room nothing is loaded, but the waiting tip is still hidden
				// below.
				if(room != null){
					List<CommuMessage> messageList = CommuService.getInstance().queryMessageBySubjectId(subjectId);
					List<CommuMember> memberList = CommuService.getInstance().queryMemberBySubjectId(subjectId);
					loadData(messageList, memberList);
				}
				showWaiting(false);
				
				//如果本地已有聊天室，就更改聊天室的阅读状态
                if( CommuService.getInstance().getCommuRoomBySubjectId(subjectId)!=null&&!CommuService.getInstance().isSubjectAlRead(subjectId))
                {
                    CommuService.getInstance().setSubjectAlRead(subjectId);
                    TimeFlowView mainView = TimeFlowCacheManager.getAppFrame();
                    if (mainView != null && !mainView.isClosed()) {
                    	mainView.getMainPane().refreshData(false);
                    } 
                }
			}
			
		});
	}
	
	/**
	 * Updates the model on the calling thread, then asks for a new layout and repaint.
	 */
	public void updateMember(CommuMember member) {
		// 更新讨论组成员
		model.updateMember(member);
		revalidate();
		repaint();
	}
	
	/**
	 * Replaces the model contents on the event thread. The button count changes only when members
	 * exist. Example: 3 members gives the base label followed by "(3)"; with 0 members the label
	 * keeps its previous text.
	 */
	public void loadData(final List<CommuMessage> messages, final List<CommuMember> members) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				model.loadData(messages, members);
				if(model.getMembers().size() > 0) {
					membersBtn.setText(memberBtnText + "(" 
							+ model.getMembers().size() + ")");
					membersBtn.revalidate();
				}
				revalidate();
				repaint();
			}
		});
	}
	
	/**
	 * Runs the member query and the model updates on the calling thread and passes only the label
	 * and repaint to the event thread. Members are queried again each time, so senders of the new
	 * messages can be resolved.
	 */
	public void addMessages(final List<CommuMessage> messages) {
		List<CommuMember> memberList = CommuService.getInstance().queryMemberBySubjectId(subjectId);
		model.addMembers(memberList);
		model.addMessages(messages);
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				if(model.getMembers().size() > 0) {
					membersBtn.setText(memberBtnText + "(" 
							+ model.getMembers().size() + ")");
					membersBtn.revalidate();
				}
				revalidate();
				repaint();
			}
		});
	}
	
	/**
	 * 处理该Frame 显示后的已读状态
	 * 由方法里控制更新主面板的通讯信息
	 * @param refleshMainView 是否同步更新主面板
	 */
	public void handleReadState(final boolean refleshMainView) {
	    //设置聊天室的阅读状态
	    FixedThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				//如果本地已有聊天室，就更改聊天室的阅读状态
		        if( CommuService.getInstance().getCommuRoomBySubjectId(subjectId)!=null&&!CommuService.getInstance().isSubjectAlRead(subjectId))
		        {
		            CommuService.getInstance().setSubjectAlRead(subjectId);
		            if (refleshMainView) {
			            TimeFlowView mainView = TimeFlowCacheManager.getAppFrame();
			            if (mainView != null && !mainView.isClosed()) {
			            	mainView.getMainPane().refreshData(false);
			            }
		            }
		        }
			
			}
		});
	}
	
	/**
	 * 处理草稿消息
	 * 
	 * @param text
	 */
	public void handleDraftMessage(String text){
		// Null, empty or whitespace-only text deletes the stored draft. Any other text updates the
		// existing draft or creates one for this subject, then stores it with replace.
		if(text!=null&&!text.trim().isEmpty())
		{
			CommuDraftMessage draft = CommuService.getInstance().getDraftMessageBySubjectId(
					subjectId);
			if (draft != null) {
				draft.setContent(text);
				
			} else {
				draft = new CommuDraftMessage();
				draft.setContent(text);
				draft.setSubjectId(subjectId);
			}
			CommuService.getInstance().replaceDraftMessageBySubjectId(draft);
		} else {
			CommuService.getInstance().deleteDraftMessageBySubjectId(this.subjectId);
		}
		// Each open TimeFlowEditor showing the same subject has its commu editor refreshed, so it
		// reflects the draft just written or removed.
		Map<String, TimeFlowEditor> editors = TimeFlowCacheManager.getEditors();
		if (editors != null) {
			for (TimeFlowEditor editor : editors.values()) {
				String id  = editor.getPanel().getSubjectId();
				if (id != null && id.equals(subjectId)) {
					editor.getPanel().refreshCommuEditor();
				}
			}
		}
	}
	
	public CommuDetailsController getController() {
		return controller;
	}

	public void setController(CommuDetailsController controller) {
		this.controller = controller;
	}

	public CommuDetailsModel getModel() {
		return model;
	}

	public void setModel(CommuDetailsModel model) {
		this.model = model;
	}

	/**
	 * 显示隐藏加载提示。
	 * 
	 * @param show
	 *            是否显示。
	 */
	public void showWaiting(final boolean show) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The pane is rebuilt on every call because showSendState replaces its layout and
				// contents; hiding also goes through this rebuild.
				glassPane.removeAll();
				glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
				glassPane.add(waiting, "cell 1 1");
				getGlassPane().setVisible(show);
				waiting.setVisible(show);
				glassPane.revalidate();
				glassPane.repaint();
			}
		});
	}
	
	public String getSubjectId() {
		return this.subjectId;
	}
	
	public void setSubjectId(String id) {
		this.subjectId = id;
	}
	
	public void showSendState(final boolean show, final JComponent syncState) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				glassPane.removeAll();
				// Fixed 30/40/30 percent columns hold the state component in the middle column,
				// with a top gap equal to the toolbar height plus SPACING so it sits below the
				// toolbar.
				glassPane.setLayout(new MigLayout("insets 0", "0[30%!]0[40%!]0[30%!]0", "[]"));
				glassPane.add(syncState, "cell 1 0, w 40%, gaptop" + 
						(adapter.getGlobalBaseSize("COMP_HEIGHT") + space));
				getGlassPane().setVisible(show);
				syncState.setVisible(show);
				glassPane.revalidate();
				glassPane.repaint();
			}
		});
	}
	
	/**
	 * Runs on the event thread. It retitles from timeCard because updateInfo may have changed the
	 * title, and restores the default cursor that commu_update set to wait.
	 */
	public void updateMessage(final CommuMessage message) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				setTitle(timeCard.getTitle());
				model.updateMessage(message);
				dispPane.refleshEditorComp();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				revalidate();
				repaint();
			}
		});
	}
	
	/**
	 * 获取邀请消息内容
	 * @return 返回邀请消息内容
	 */
	private JSONObject getInviteBody() {
		// If no InfoSnippet exists for the card's isid, this empty object is returned and the
		// message carries an empty body.
		JSONObject retBody = new JSONObject();
		JSONObject data = new JSONObject();
		InfoSnippet info = TfExplorerProcessor.getInfoSnippet(timeCard.getIsid());
		if(info != null) {
			MainStruct mainstruct = info.getMainstruct();
			Percnode pcnode = OISEditorProcessor.getPercNode("", info.getNodeid(), false, false);
			List<String> idList = pcnode.getParentIdList();
			String type = idList.get(0);
			String id = timeCard.getId();
			try {
				if(timeCard.getType() == 1) {// 纪念日
					data.put("id", id);
					data.put("type", type);
					data.put("localtitle", mainstruct.get("localtitle"));
					// A missing calendar type is sent as "0".
					if(mainstruct.get("calendartype") != null) {
						data.put("calendartype", mainstruct.get("calendartype"));
					} else {
						data.put("calendartype", "0");
					}
					
					Object commemortimeObj = mainstruct.get("commemortime");
					if(commemortimeObj != null) {
						// Dates are sent as epoch milliseconds through getTime; updateInfo turns
						// them back with OriDate.getDate.
						Date commemortime = (Date)commemortimeObj;
						data.put("commemortime", commemortime.getTime());
					}
					
					data.put("remindtime", mainstruct.get("beforetimelen"));
					data.put("affipersonal", mainstruct.get("affipersonal"));
					data.put("destpersonname", mainstruct.get("destpersonname"));
					data.put("eventname", mainstruct.get("eventname"));
					data.put("procname", mainstruct.get("procname"));
					data.put("comment", mainstruct.get("note"));
					Object createdtimeObj = mainstruct.get("labeltime");
					if(createdtimeObj != null) {
						Date createdtime = (Date)createdtimeObj;
						data.put("createdtime", createdtime.getTime());
					}
				} else {// 日程
					data.put("id", id);
					data.put("type", type);
					// Only type "1256" adds procname in this branch.
					if(type.equals("1256")) {
						data.put("procname", mainstruct.get("procname"));
					}
					data.put("title", timeCard.getTitle());
					data.put("start", timeCard.getStart().getTime());
					data.put("end", timeCard.getEnd().getTime());
					// A null after-time length is sent as -1.
					Integer afterTimeLen = timeCard.getAfterTimeLen();
					afterTimeLen = afterTimeLen != null ? afterTimeLen : -1;
					data.put("endremindtime", afterTimeLen);
					data.put("starttimetype", timeCard.getStartTimeType());
					data.put("endtimetype", timeCard.getEndTimeType());
					data.put("createby", mainstruct.get("affipersonal"));
					data.put("destpersonname", mainstruct.get("destpersonname"));
					data.put("connectby", mainstruct.get("labelpersonname"));
					data.put("connectphone", mainstruct.get("phoneno"));
					data.put("remindtime", mainstruct.get("beforetimelen"));
					data.put("location", timeCard.getAddress());
					data.put("comment", mainstruct.get("note"));
					// cycle_type is stored as "id" or "id-selection" and is split here. Example:
					// "11-3" gives cycleid 11 and selection "3", and "4" gives cycleid 4 with no
					// selection. With three or more parts, cycleid stays 0 and selection stays
					// null.
					if(mainstruct.get("cycle_type") != null) {
						JSONObject cycle = new JSONObject();
						String cycleType = (String) mainstruct.get("cycle_type");
						Date cycleendtime = (Date) mainstruct.get("cycle_endtime");
						int cType = 0;
						if(mainstruct.get("cycle_unit") != null) {
							cType = (int) mainstruct.get("cycle_unit");
						}
						int cFrequency = 0;
						if(mainstruct.get("cycle_frequency") != null) {
							cFrequency = (int) mainstruct.get("cycle_frequency");
						}
						String[] cycleTypeArr = cycleType.split("-");
						int cycleid = 0;
						String selection = null;
						if (cycleTypeArr.length == 1) {
							cycleid = new Integer(cycleTypeArr[0]);
						} else if (cycleTypeArr.length == 2) {
							cycleid = new Integer(cycleTypeArr[0]);
							selection = cycleTypeArr[1];
						}
						cycle.put("cycleid", cycleid);
						// Cycle 11 always sends unit, frequency and selection. Other cycles send a
						// cycletype object only when a selection is present.
						if (cycleid == 11) {
							JSONObject subJson = new JSONObject();
							subJson.put("type", cType);
							subJson.put("frequency", cFrequency);
							subJson.put("selection", selection);
							cycle.put("cycletype", subJson);
						} else {
							if (selection != null && !selection.isEmpty()) {
								JSONObject subJson = new JSONObject();
								subJson.put("selection", selection);
								cycle.put("cycletype", subJson);
							}
						}
						
						// A missing cycle end time is sent as 0; updateInfo treats 0 or less as no
						// end.
						if(cycleendtime != null) {
							cycle.put("cycleendtime", cycleendtime.getTime());
						} else {
							cycle.put("cycleendtime", 0);
						}
						data.put("cycle", cycle);
					} else {
						// With no cycle_type, the card is sent as cycle id 1 with no end time.
						JSONObject cycle = new JSONObject();
						cycle.put("cycleid", 1);
						cycle.put("cycleendtime", 0);
						data.put("cycle", cycle);
					}
				}
				if(timeCard.getCreateTime() != null) {
					data.put("createtime", timeCard.getCreateTime().getTime());
				}
				if(timeCard.getUpdateTime() != null) {
					data.put("updatetime", timeCard.getUpdateTime().getTime());
				}
				String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
				// A non-empty existing origin string is passed through unchanged. Otherwise the
				// origin becomes an object holding the current user's id.
				if(timeCard.getOrigin() != null && timeCard.getOrigin().length() > 0) {
					data.put("origin", timeCard.getOrigin());
				} else {
					JSONObject origin = new JSONObject();
					origin.put("userid", userId);
					data.put("origin", origin);
				}
				// presrc always records way 2 and the sending user.
				JSONObject presrc = new JSONObject();
				presrc.put("way", 2);
				presrc.put("userid", userId);
				data.put("presrc", presrc);
				data.put("morefields", timeCard.getMoreFields());
				// The versioned envelope comes from ShareVersionHandler, and the data object is
				// then placed under "data".
				retBody = ShareVersionHandler.handleSendData(data);
				
				retBody.put("data", data);
			} catch (JSONException ex) {
				// On a JSONException the error is logged and retBody is returned as it stands: the
				// empty object if the failure came before handleSendData.
				OriLog.getLogger(CommuDetailsFrame.class).error(OriLog.logStack(ex));
			}
		}
		
		return retBody;
	}
	
	/**
	 * Writes a received update body into the card's MainStruct, saves it and syncs the open
	 * editor. It returns true only when the save yields a non-empty id.
	 */
	private boolean updateInfo(JSONObject body) {
		TimeInfo info = new TimeInfo();
		
		// 根据数据版本，跟当前版本比较。保证版本兼容
		JSONObject version = body.optJSONObject("version");
		// A body without "version" skips this check. One whose minimum version is not supported is
		// rejected before anything is changed.
		if (version != null && !ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
			OriLog.getLogger(CommuDetailsFrame.class).error("the version is too lower to deal width!");
			return false;
		}
		InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(timeCard.getIsid());
		if (infoSnippet == null) {
			return false;
		}
		JSONObject obj = body.optJSONObject("data");
		MainStruct mainstruct = infoSnippet.getMainstruct();
		// The "type" written by getInviteBody decides the branch: when CloudUtils.isTodo rejects
		// it, the memorial fields are used.
		String nodeId = obj.optString("type");
		
		if(obj.has("createtime")) {
			mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createtime")));
		}
		if(obj.has("updatetime")) {
			mainstruct.put("updatedtime", OriDate.getDate(obj.optLong("updatetime")));
		}

		if (!CloudUtils.isTodo(nodeId)) {// 纪念日
			mainstruct.put("localtitle", obj.optString("localtitle"));// 标题
			mainstruct.put("destpersonname", obj.optString("destpersonname"));// 联系人员姓名
			mainstruct.put("procname", obj.optString("procname"));// 事务名称
			mainstruct.put("affipersonal", obj.optString("affipersonal"));// 联系人图象（分享者）头像、联系人图片（事务）
			mainstruct.put("note", obj.optString("comment"));// 备注
			mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));// 纪念日期
			// The calendar type is overwritten only when the body holds a non-blank value, so a
			// blank one keeps the stored value.
			if (obj.optString("calendartype") != null && !obj.optString("calendartype").trim().equals("")) {
				mainstruct.put("calendartype", obj.optString("calendartype"));
			}
			mainstruct.put("beforetimelen", obj.optInt("remindtime"));
			// Reads "createdtime", the memorial creation time set by getInviteBody, into
			// labeltime.
			mainstruct.put("labeltime", OriDate.getDate(obj.optLong("createdtime")));// 载体产生时间
			mainstruct.put("eventname", obj.optString("eventname"));
		} else {// 日程、代办
			mainstruct.put("localtitle", obj.optString("title"));// 标题
			mainstruct.put("procname", obj.optString("procname"));// 事务名称
			mainstruct.put("affipersonal", obj.optString("createby"));// 联系人图象（分享者）头像、联系人图片（事务）
			mainstruct.put("destpersonname", obj.optString("destpersonname"));// 联系人姓名
			mainstruct.put("procstarttime", OriDate.getDate(obj.optLong("start")));// 事务开始时间
			mainstruct.put("procendtime", OriDate.getDate(obj.optLong("end")));// 事务结束时间
			mainstruct.put("procstarttime_datetimetype", obj.optInt("starttimetype",0));// 事务开始时间类型
			mainstruct.put("procendtime_datetimetype", obj.optInt("endtimetype",0));// 事务结束时间类型
			mainstruct.put("labelpersonname", obj.optString("connectby"));// 联系人
			mainstruct.put("phoneno", obj.optString("connectphone"));// 联系人电话
			
			mainstruct.put("beforetimelen", obj.optInt("remindtime"));// 提前提醒时间
			mainstruct.put("labeladdress", obj.optString("location"));// 事务地点
			mainstruct.put("note", obj.optString("comment"));// 备注
			
			// Cycle fields change only when a cycle object is present; otherwise the stored cycle
			// values stay as they are.
			if(obj.optJSONObject("cycle") != null) {
				JSONObject cycleJson = obj.optJSONObject("cycle");
				int cycleid = cycleJson.optInt("cycleid");
				long cycleendtime = cycleJson.optLong("cycleendtime",0);
				// An end time of 0 or less, including an absent one, clears the stored cycle end.
				if(cycleendtime <= 0) {
					mainstruct.put("cycle_endtime", null);
				} else {
					mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
				}
				JSONObject subJson = cycleJson.optJSONObject("cycletype");
				int type = 0;
				int frequency = 0;
				String selection = null;
				if (subJson != null) {
					type = subJson.optInt("type",0);
					frequency = subJson.optInt("frequency",0);
					selection = subJson.optString("selection","");
				}
				// cycle_type is rebuilt as "id" or "id-selection". Cycle 11 also stores unit and
				// frequency. Example: cycleid 11 with selection "" stores "11".
				if (cycleid == 11) {
					if (selection != null && !selection.isEmpty()) {
						mainstruct.put("cycle_type", cycleid + "-" + selection);
					} else {
						mainstruct.put("cycle_type", cycleid + "");
					}
					mainstruct.put("cycle_unit", type);
					mainstruct.put("cycle_frequency", frequency);
				} else {
					if (selection != null && !selection.isEmpty()) {
						mainstruct.put("cycle_type", cycleid + "-" + selection);
					} else {
						// For other cycles with no selection, one is derived from the start date.
						// Example: cycleid 3 with a derived selection "2" stores "3-2"; an empty
						// result stores "3".
						String defaultSelection = TimeFlowUtil.calcDefaultSelection(
								OriDate.getDate(obj.optLong("start")), cycleid);
						if(defaultSelection != null && !defaultSelection.isEmpty()) {
							mainstruct.put("cycle_type", cycleid + "-" + defaultSelection);
						} else {
							mainstruct.put("cycle_type", cycleid + "");
						}
						
					}
				}
			}
		}
		
		// The end reminder length applies to both branches, and a missing value reads as 0.
		info.setAfterTimeLen(obj.optInt("endremindtime"));
		info.setInfoSnippet(infoSnippet);
		// The second argument is false. A null or empty returned id means the save did not take
		// effect, and the method returns false without touching the title or the editor.
		String id = TimeFlowServiceUtils.updateTimeInfo(info, false);
		if(id != null && !id.isEmpty()) {
			// Keeps the in-memory card title and any open editor for the same isid in step with
			// the saved MainStruct.
			timeCard.setTitle((String) infoSnippet.getMainstruct().get("localtitle"));
			TimeFlowEditor editor = TimeFlowCacheManager.getEditor(this.timeCard.getIsid());
			if(editor != null) {
				editor.getPanel().getModel().setInfoSnippet(infoSnippet);
				editor.setTitle((String) infoSnippet.getMainstruct().get("localtitle"));
				editor.getPanel().refreshData(false);
			}
			return true;
		}
		return false;
	}
	
	public void showCommuContactsFrame() {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// Reuses the subject's cached contacts frame if one exists. Otherwise it creates,
				// sizes and opens a new one and locks it to this frame.
				if(subjectId != null) {
					CommuContactsFrame frame = TimeFlowCacheManager.getMemberFrame(subjectId);
					if(frame == null) {
						frame = new CommuContactsFrame(subjectId, timeCard);
						frame.setSize(adapter.getLocalBaseSize("COMMU_CONTACTS_LIST_WIDTH"), 
								adapter.getLocalBaseSize("COMMU_CONTACTS_LIST_HEIGHT"));
						frame.open();
						frame.lockFrame(CommuDetailsFrame.this);
					} else {
						frame.active();
					}
				}
			}
		});
	}
	
	/**
	 * The Swing timer fires on the event thread after 1000 ms, hides the state pane and then stops
	 * itself, so it acts once.
	 */
	private void willCloseStatePane() {
		Timer t = new Timer(1000, new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        showSendState(false, statePane);
		        ((Timer)e.getSource()).stop();
		    }
		});
		t.start();
	}
	
	/**
	 * Routes pane events through executeAction and button actions through actionPerformed,
	 * dispatching on command strings. Unknown commands are ignored.
	 */
	class EventHandler implements TFCommuListener, ActionListener {

		@Override
		public void executeAction(TFCommuEvent e) {
			String cmd = e.getCommand();
			
			if("commu_send".equals(cmd)) {// 发送普通消息
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// The content is read on the event thread. Blank content shows state 13,
						// which hides itself after one second, and nothing is sent.
						final String content = (String) e.getParams().get("content");
						if(content == null || content.trim().isEmpty()) {// 内容为空
							statePane.showState(13);
							showSendState(true, statePane);
							willCloseStatePane();
							return;
						}
						// State 11 stays visible while the dedicated send thread waits for the
						// server reply.
						statePane.showState(11);
						showSendState(true, statePane);
						Thread sendThread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								// 清除草稿消息
								handleDraftMessage(null);
								
								// The draft was cleared just above, before sending, so a
								// successful send leaves no draft; a failure writes the content
								// back as a draft.
								CommuMessage message = new CommuMessage();
						        // Business type 1 with the text wrapped as {"data": content} marks
						        // a plain text message.
						        message.setBsnType(1);
						        CommuMessageContent msgContent = new CommuMessageContent();
						        JSONObject data = new JSONObject();
						        try {
									data.put("data", content);
								} catch (JSONException ex) {
									OriLog.getLogger(CommuDetailsFrame.class).error(OriLog.logStack(ex));
								}
						        msgContent.setBody(data);
						        message.setContent(msgContent);
						        message.setDataType("text/plain");
						        message.setVisitType(1);
						        message.setSubjectId(subjectId);
						        
						        // 发送消息，需要等到服务器返回。
						        boolean ret = CommuService.getInstance().sendMessage(message);
						        
						        // On failure the failure state 12 hides itself after one second
						        // and the edit text is kept. On success the edit area is cleared
						        // and the state pane hidden.
						        if(!ret) {// 发送失败
						        	handleDraftMessage(content);
						        	SwingUtilities.invokeLater(new Runnable() {
										
										@Override
										public void run() {
											statePane.showState(12);
											showSendState(true, statePane);
											willCloseStatePane();
										}
									});
						        } else {
						        	SwingUtilities.invokeLater(new Runnable() {
										
										@Override
										public void run() {
											editPane.setText("");
											showSendState(false, statePane);
										}
									});
						        }
							}
						});
						sendThread.setName("TimeFlow_Send_CommuMessage");
						sendThread.start();
					}
				});
			} else if("commu_ignore".equals(cmd)) {// 忽略消息
				// Marks the message with handle status 3, then reloads it so the display shows the
				// stored state.
				final CommuMessage message = (CommuMessage) e.getParams().get("message");
				FixedThreadPool.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						CommuService.getInstance().setMessageHandleStatus(message.getMessageId(), 
								3);
						CommuMessage newMsg = CommuService.getInstance().getMessageById(
								message.getMessageId());
						updateMessage(newMsg);
					}
				});
			} else if("commu_update".equals(cmd)) {// 处理更新
				// The wait cursor is set here and reset by updateMessage once the reloaded message
				// is shown.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				final CommuMessage message = (CommuMessage) e.getParams().get("message");
				FixedThreadPool.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {

						// The body is applied only when present. Handle status 2 is set
						// afterwards, whatever updateInfo returns.
						JSONObject body = message.getContent().getBody();
						if(body != null) {// 更新store
							updateInfo(body);
						}
						CommuService.getInstance().setMessageHandleStatus(message.getMessageId(), 
								2);
						CommuMessage newMsg = CommuService.getInstance().getMessageById(
								message.getMessageId());
						updateMessage(newMsg);
					}
				});
			} else if("commu_send_update".equals(cmd)) {
				// State 11 is shown at once on the calling thread, which is the event thread when
				// the toolbar button triggers this command.
				statePane.showState(11);
				showSendState(true, statePane);
				FixedThreadPool.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						CommuMessage message = new CommuMessage();
				        // Business type 5 carries the time card as the versioned body built by
				        // getInviteBody.
				        message.setBsnType(5);
				        CommuMessageContent msgContent = new CommuMessageContent();
				        msgContent.setBody(getInviteBody());
				        message.setContent(msgContent);
				        message.setDataType("text/plain");
				        message.setVisitType(1);
				        message.setSubjectId(subjectId);
				        
				        // 发送消息，需要等到服务器返回。
				        boolean ret = CommuService.getInstance().sendMessage(message);
				        // Failure shows state 12, which hides after one second; success hides the
				        // state pane at once.
				        if(!ret) {
				        	SwingUtilities.invokeLater(new Runnable() {
								
								@Override
								public void run() {
									statePane.showState(12);
									showSendState(true, statePane);
									willCloseStatePane();
								}
							});
				        } else {
				        	SwingUtilities.invokeLater(new Runnable() {
								
								@Override
								public void run() {
									showSendState(false, statePane);
								}
							});
				        }
						
					}
				});
			} else if("commu_member_info".equals(cmd)) {
				MessageView message = (MessageView) e.getParams().get("message_view");
				MouseEvent mEvent = (MouseEvent) e.getParams().get("old_event");
				// The click point is converted from the source component into this frame's
				// coordinates so the popup opens where the user clicked.
				Point p = SwingUtilities.convertPoint(
						(Component) mEvent.getSource(), mEvent.getPoint(), 
						CommuDetailsFrame.this);
				popupMenu = new OPopupMenu();
				popupMenu.setPopupSize(menuWidth, menuHeight);
				// Looks up the sender and the member whose id is in the sender's join way, and
				// shows both on a fresh contacts card in the popup.
				CommuMember sender = model.getMemberByUserId(message.getCommuMessage().getSender());
				String joinMemId = sender.getJoinWay().getUserId();
				CommuMember joinMem = model.getMemberByUserId(joinMemId);
				ContactsCard card = new ContactsCard(sender, joinMem, joinMemId, 
						CommuDetailsFrame.this, popupMenu, false);
				
				popupMenu.add(card);
				popupMenu.show(CommuDetailsFrame.this, p.x, p.y);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			
			if("members".equals(cmd)) {// 显示相关人员
				showCommuContactsFrame();
			} else if("send_modify".equals(cmd)) {// 发送更新
				// The toolbar button builds a synthetic commu_send_update event and reuses the
				// same send path as pane events.
				TFCommuEvent ce = new TFCommuEvent();
				ce.setCommand("commu_send_update");
				executeAction(ce);
			}
		}
		
	}

}
