/*
 * Drives the batch information editor: toolbar and menu commands, group-list selections, folder
 * and maximize events, unstructured-editor callbacks and chooser results each become work on a
 * shared OISEditorBatchModel and OISEditorBatchPanel, and the panel must be set through setPanel
 * before any event arrives. Most commands first ask page.isDirty; with unsaved edits they store
 * the command through model.setEventAfterSave and save instead of acting. saveChangedInfo takes
 * the current InfoData's save lock, checks title, required fields, name conflicts and versions,
 * then calls model.startSaveInfoThread. Per-isid timers repeat a silent save every three minutes.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrame;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrameManager;
import com.dordenia.app.explorer.widget.commu.listener.CommuInfoDownloadListener;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.comparator.IsViewSortnumComparator;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneLinkFilter;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterAddRelation;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterLoadGroupInfo;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterAddRelation;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportImpl;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseGroupMemberAddWayFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.OISEditorMoreFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.WaitingFrame;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData.UnstrucDataState;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBusinessEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel.MoreTabCode;
import com.dordenia.app.explorer.widget.iseditor.util.AddAttachInfoUtil;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.InfoBussinessUtil;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateSerialnoFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateVersionFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateVersionFrame.CreateVersionType;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ExportPersonNameFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OInfoListPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ONameEditDialog;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoShareHandler;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.app.explorer.widget.sync.ExplorerAutoSyncManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.task.service.TaskService;
import com.dordenia.framework.task.util.TaskConstants;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow.ChooseDataType;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilterImpl;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionEvent;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseEvent;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseListener;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.framework.widget.basic.model.OFileListTableFilter;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;
import com.dordenia.tool.mindmap.MindMapUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Implements every listener interface the editor panel and its dialogs report to, so one instance
 * receives commands from buttons and menu items as well as events from group lists, folders, path
 * switchers, choosers, the unstructured editor and chat room frames.
 */
public class OISEditorBatchController implements ActionListener, ISGroupSelectionListener, OPathSwitchButtonMouseListener
		, HorizontalFolderListener, OPercPathSwitchListener, UnstruEditorListener, OPipsSelectFilesWindowListener
		, OLocalSelectFilesWindowListener, VerticalFolderListener, CustomChangeListener, MaxEditorListener
		, PropertyChangeListener, CommuInfoDownloadListener {
	private Logger log = OriLog.getLogger(OISEditorBatchController.class);
	/**
	 * View this controller drives; it stays null until setPanel is called, and nearly every
	 * handler dereferences it.
	 */
	private OISEditorBatchPanel page;
	/**
	 * Shared editor state: the current isid, the per-isid InfoData map, group member lists and the
	 * pending after-save event all live here.
	 */
	private OISEditorBatchModel model;
	private ONormalFrame moreFrame;
	/**
	 * Simplified, translated path chosen in a save-as picker; each save-as callback writes it, and
	 * that callback's update listener reads it when it builds the explorer open request.
	 */
	private String temppath;
	/**
	 * Relation command chosen for a new attachment, set together with pathAttach and
	 * pathSelectAttachInfo either by a relation command in actionPerformed or by clickAttachInfo,
	 * and read later by the attach_select, attach_new and attach_import branches and by
	 * selectAccachInfo.
	 */
	private String relation;
	//保存的文件需要保存到的ispath路径和选择groupinfo的ispath路径
	private String pathAttach;
	private String pathSelectAttachInfo;
	private UIAdapterUtil adapter;
	/**
	 * Save-all and discard-all buttons, created by showAskSave only in group mode with more than
	 * one dirty info and positioned by that dialog's layoutComponents.
	 */
	private OButtonEx btnOkAll = null;
	private OButtonEx btnNoAll = null;
	/**
	 * One auto-save timer per isid, filled by createTimer and emptied one entry at a time by
	 * cancelSaveTimer.
	 */
	private Map<String, Timer> mapAutoSaveTimer;
	/**
	 * When true, declining to save in showAskSave switches to the model's next isids instead of
	 * closing the editor.
	 */
	private boolean changeView;
	private ChooseExportFormatFrame chooseFormatframe;
	/**
	 * Export path chooser, kept so the format frame's back button can reopen the same window.
	 */
	private OLocalSelectFilesWindow pathChooser;
	/**
	 * Set while the export path chooser is open; exportIs returns early as long as it is true.
	 */
	private AtomicBoolean pathChooserOpened;
	private PerformLogger performLogger = new PerformLogger();
	private IsFileResolverData resolver;
	/**
	 * Temporary copies of phone files made during group import; deleted when the copy fails or
	 * when a create-member frame closes with a filepath entry in its data.
	 */
	private List<File> listTempImport;
	/**
	 * Progress frame for copying phone files during group import; created once in the constructor
	 * and reused, with its cancel behaviour rewired on each import.
	 */
	private WaitingFrame waitingFrame;
	/**
	 * Set from the waiting frame's close on the event thread while the import thread checks it
	 * between copies, hence volatile.
	 */
	private volatile boolean stopLoad;
	/**
	 * Group name as it was when the rename dialog opened; the dialog's name check accepts it
	 * without a conflict lookup.
	 */
	private String oldGroupName;
	private IsViewSortnumComparator cSortnum;
	/**
	 * Sort panel shown on the editor glass pane; relocationSortPanel moves it while it stays
	 * visible.
	 */
	private OInfoListPanel listPane;
	/**
	 * While false, previous and next image requests coming from the unstructured editor are
	 * ignored.
	 */
	private volatile boolean udataLoadSuc = true;
	/**
	 * Last add-relation alert, closed by a one-shot timer in propertyChange.
	 */
	private OAlertFrame alert = null;
	/**
	 * Created on the first share and reused afterwards with the current snippet.
	 */
	private InfoShareHandler infoShareHandler;
	private OPopupMenu popupMenuCommu;
	private OPopupMenu popupMenuMore;
	private OMenuItem menuItemStartCommu;
	private OMenuItem menuItemLookCommu;
	/**
	 * Preferred popup heights with only the look item and with both items, measured once in the
	 * constructor and used by showCommuPopupMenu.
	 */
	private int oneMenuPerferHeight = 0;
	private int twoMenuPerferHeight = 0;
	/**
	 * Button last used to open the attach menu; the add-way popup is anchored on it.
	 */
	private JComponent compAddAttachInfo;
	
	/**
	 * Three minutes in milliseconds, 3 × 1000 × 60 = 180000, used both as the first delay and as
	 * the repeat period of every auto-save timer.
	 */
	private static final long autoSaveTimerDelay = 3 * 1000 * 60;
	private static final long autoSaveTimerPeriod = 3 * 1000 * 60;

	/**
	 * Builds the chat popup with the look item above the start item and records its preferred
	 * height after each add, which showCommuPopupMenu uses when it removes or restores the look
	 * item. The popup field is always null at this point, so the branch always runs; the panel is
	 * not known yet and must be supplied through setPanel.
	 */
	public OISEditorBatchController(OISEditorBatchModel model_) {
		this.model = model_;
		this.adapter = UIAdapterUtil.getInstance();
		this.changeView = false;
		stopLoad = false;
		mapAutoSaveTimer = new HashMap<String, Timer>();
		listTempImport = new ArrayList<File>();
		waitingFrame = new WaitingFrame(adapter.getLocalString("Pips_Import_DialogWaiting"));
		this.pathChooserOpened = new AtomicBoolean(false);
		if (popupMenuCommu == null) {
			popupMenuCommu = new OPopupMenu();

			menuItemLookCommu = LayoutUtil.createMenuItem(
					adapter.getLocalString("Pips_Operation_LookCommu"), "look_commu"
					, adapter.getLocalImage("/explorer/toolbar/commu_look_enabled.png")
					, adapter.getLocalImage("/explorer/toolbar/commu_look_hover.png")
			);
			menuItemLookCommu.addActionListener(this);
			popupMenuCommu.add(menuItemLookCommu);
			oneMenuPerferHeight = popupMenuCommu.getPreferredSize().height;

			String text = adapter.getLocalString("Pips_Operation_StartCommu");
			Image image = adapter.getLocalImage("/explorer/toolbar/commu_start_enabled.png");
			menuItemStartCommu = LayoutUtil.createMenuItem(
					text, "start_commu"
					, image
					, adapter.getLocalImage("/explorer/toolbar/commu_start_hover.png")
			);
			menuItemStartCommu.addActionListener(this);
			popupMenuCommu.add(menuItemStartCommu);
			twoMenuPerferHeight = popupMenuCommu.getPreferredSize().height;
		}
	}

	/**
	 * Dispatches every command string from buttons and menu items. The source is disabled while
	 * the command runs and re-enabled at the end, so a second click cannot start the same action
	 * twice; branches that return early re-enable it themselves. Sources that are not JComponents
	 * are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		JComponent comp = null;
		if (e.getSource() instanceof JComponent) {
			comp = (JComponent) e.getSource();
			comp.setEnabled(false);
		}
		if (comp == null)
			return;

		// Clears any action left pending by an earlier command, so a save started below only
		// carries the event this command sets.
		model.setEventAfterSave(null);
		String destpath = null;
		// A command that AttachInfoParser maps to a destination path for the current life path is
		// a relation name from the attach popup, not one of the fixed commands; it sets the three
		// attachment fields and shows the add-way popup anchored on the button remembered by
		// clickAttachInfo.
		String lifepath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
		if ((destpath = AttachInfoParser.getInstance().getDestPercpath(lifepath, command)) != null) {
			pathAttach = destpath;
			relation = command;
			pathSelectAttachInfo = AttachInfoParser.getInstance().getDestSelectPercpath(lifepath, command);
			comp.setEnabled(true);
			showSelectAddAttachWay(compAddAttachInfo);
			return;
		}

		switch (command) {
		case "NEW_SAVE":// 保存按钮
			// Same sequence as saveInfoTruely, wrapped with a performance log entry.
			performLogger.record("start OISEditorOpen save info");
			try {
				log.info("Click Save in OISEditor DetailPage");
				// 设置该字段是为了正常保存
				model.setUpdate(true);
				model.getCurInfoData().setAbilitySend(false);
				saveChangedInfo(false, false);
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
			break;
		// Adding, removing, sorting, exporting and chat commands share one pattern: with unsaved
		// edits the command becomes the model's after-save event and a save starts; otherwise it
		// runs now. The wait cursor is reset as soon as either call returns.
		case "action_command_add":
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.GROUP_INFO_ADD);
				saveInfoTruely();
			} else {
				addIs();
			}
			comp.setCursor(null);
			break;
		case "action_command_remove":
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.GROUP_INFO_REMOVE);
				saveInfoTruely();
			} else {
				removeIs();
			}
			comp.setCursor(null);
			break;
		case "action_command_edit":
			//重命名
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Renaming skips the dirty check and works on the group record of the current snippet.
			renameGroup(model.getInfoSnippet());
			comp.setCursor(null);
			break;
		case "action_command_sort":
			//排序
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.GROUP_INFO_SORT);
				saveInfoTruely();
			} else {
				sortGroup(comp);
			}
			comp.setCursor(null);
			break;
		case "SAVE_AS":
			log.info("Click SaveAs in OISEditor DetailPage");
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			saveAsInfo();
			comp.setCursor(null);
			break;
		case "EXPORT":
			log.info("Click Export in OISEditor DetailPage");
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.EXPORT);
				saveInfoTruely();
			} else {
				exportIs();
			}
			comp.setCursor(null);
			break;
		case "SHARE":
			// shareInfo sets its own cursor and does its own dirty check.
			shareInfo(comp);
			break;
		case "COMMU":
			// Chat needs a signed-in user; without one the login frame opens and no popup is
			// shown.
			if (!DordeniaUtil.isLogin()) {
				comp.setEnabled(true);
				DordeniaUtil.showLoginFrame(OISEditorTool.getParentFrame(page));
				return;
			}
			showCommuPopupMenu(comp);
			break;
		case "MORE":
			showMorePopupMenu(comp);
			break;
		case "start_commu":
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.COMMU_INIT);
				saveInfoTruely();
			} else {
				createCommu();
			}
			comp.setCursor(null);
			break;
		case "look_commu":
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.COMMU_LOOK);
				saveInfoTruely();
			} else {
				lookCommu(false);
			}
			comp.setCursor(null);
			break;
		// No wait cursor here; with unsaved edits the initial record is added through the
		// after-save event.
		case "SAVE_AND_ADD_INITIALRECORD":
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.ADD_INITIAL_RECORD);
				saveInfoTruely();
			} else {
				page.addInitialRecord();
			}
			break;
		case "ATTACH":
			// For a to-do node, users who are neither VIP nor granted the named function get the
			// rights frame instead of the attach menu.
			if (PercNodeHelper.isToDoNode(model.getInfoSnippet().getMainstruct().get("infocat").toString())) {
				if (!ExplorerVipUtils.isVip() && !ExplorerVipUtils.hasFuncAccess("002002006")) {
					comp.setEnabled(true);
					ExplorerVipUtils.lookVipRights("002002006");
					return;
				}
			}
			clickAttachInfo(comp);
			break;
		case "attach_select":
			// With unsaved edits only the save starts and the selection waits for the after-save
			// event; the button is re-enabled immediately in both branches.
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.ATTACH_INFO_SELECT);
				saveInfoTruely();
				comp.setEnabled(true);
			} else {
				OBaseFrame parentFrame = FrameUtil.getParentFrame(page);
				// The filter ids keep current group members and already related items out of the
				// selection list.
				AddAttachInfoUtil.selectAttachInfo(model.getIsid(), pathAttach, relation, parentFrame, pathSelectAttachInfo,
						getAddRelationFilterIds());
				comp.setEnabled(true);
			}
			break;
		case "attach_new":
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.ATTACH_INFO_NEW);
				saveInfoTruely();
				comp.setEnabled(true);
			} else {
				AddAttachInfoUtil.newAttachInfo(pathAttach, relation, model.getCurInfoData().getInfo(),
						FrameUtil.getParentFrame(page));
				comp.setEnabled(true);
			}
			break;
		case "attach_import":
			if (page.isDirty(model.getIsid())) {
				model.setEventAfterSave(OISEditorBusinessEvent.ATTACH_INFO_IMPORT);
				saveInfoTruely();
				comp.setEnabled(true);
			} else {
				OBaseFrame parentFrame = FrameUtil.getParentFrame(page);
				AddAttachInfoUtil.importAttachInfo(model.getIsid(), pathAttach, relation, parentFrame,
						pathSelectAttachInfo);
				comp.setEnabled(true);
			}
			break;
		case "arrow":
			// Shows the attach popup just below the arrow button, one component height down.
			if (page.getPopupMenuAttach() != null) {
				page.getPopupMenuAttach().show((JComponent) e.getSource(), 0, adapter.getGlobalBaseSize("COMP_HEIGHT"));
			}
			break;
		case "PROP":
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			showMoreTabFrame(MoreTabCode.PROP);
			comp.setCursor(null);
			break;
		case "USAGE":
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			showMoreTabFrame(MoreTabCode.USAGE);
			comp.setCursor(null);
			break;
		case "TRACE":
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			showMoreTabFrame(MoreTabCode.TRACE);
			comp.setCursor(null);
			break;
		// SHOW_VERSION and version both open the version tab of the more frame.
		case "SHOW_VERSION":
			showMoreTabFrame(MoreTabCode.VERSION);
			break;
		case "add_relation":
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			addISConnect();
			comp.setCursor(null);
			break;
		case "version":
			showMoreTabFrame(MoreTabCode.VERSION);
			break;
		case "delete":
			// Deletion needs a signed-in user.
			OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
			if (!DordeniaUtil.isLogin()) {// 判断用户有无登录
				comp.setEnabled(true);
				DordeniaUtil.showLoginFrame(parentFrame);
				return;
			}
			// The type picks the confirmation text by suffix on the resource key: 6 for a single
			// info, 7 for a serial group and 8 for any other group type, so a serial group member
			// asks with key Pips_Operation_Delete_Confirm7.
			int type = 6;
			if (model.isNeedShowGroup()) {
				if (model.getInfoSnippet().getInfoType().equals(InfoType.GROUP_SERIAL)) {
					type = 7;
				} else {
					type = 8;
				}
			}

			OConfirmFrame delConfirm = createDelConfirm(parentFrame, type);
			// Deletion starts only from the Yes button, through the model's delete thread; closing
			// the dialog any other way deletes nothing.
			delConfirm.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					model.startDeleteInfoThread();
				}
			});
			delConfirm.open();
			break;
		default:
			break;
		}
		// Reached by every branch that breaks out of the switch.
		comp.setEnabled(true);
	}

	/**
	 * Refreshes the room state on a pool thread, then adjusts and shows the popup on the event
	 * thread. When the look item is enabled, meaning at least one room exists, it is put back at
	 * index 0 and the start item reads as starting a new chat; otherwise it is removed and the
	 * one-item height is used.
	 */
	private void showCommuPopupMenu(JComponent c) {
		FixedThreadPool.getInstance().execute(() -> {
			doRefreshCommuUnReadStatus(model.getIsid());
			SwingUtilities.invokeLater(() -> {
				String text = "";
				int height = twoMenuPerferHeight;
				if (menuItemLookCommu.isEnabled()) {
					text = adapter.getLocalString("Pips_Operation_StartNewCommu");
					if (popupMenuCommu.getComponentCount() == 1) {
						popupMenuCommu.add(menuItemLookCommu, 0);
					}
					height = twoMenuPerferHeight;
				} else {
					text = adapter.getLocalString("Pips_Operation_StartCommu");
					if (popupMenuCommu.getComponentCount() == 2) {
						popupMenuCommu.remove(menuItemLookCommu);
					}
					height = oneMenuPerferHeight;
				}
				menuItemStartCommu.setText(text);
				// Width is the start label's text width plus its icon width plus ten spacing
				// units, so the popup fits whichever label was just set.
				int width = adapter.getStringW(menuItemStartCommu.getFont(), text) + menuItemStartCommu.getIcon().getIconWidth() + 10 * model.getSpace();
				popupMenuCommu.setPopupSize(width, height);
				popupMenuCommu.show(c, 0, c.getHeight());
			});
		});
	}

	/**
	 * Public entry that runs the room query off the calling thread.
	 */
	public void refreshCommuUnReadStatus(String isid) {
		FixedThreadPool.getInstance().execute(() -> doRefreshCommuUnReadStatus(isid));
	}

	/**
	 * Resets the look item and the toolbar dot to the no-room state before querying, so a null or
	 * empty room list leaves them cleared; only rooms with unread messages turn the dots back on.
	 * Runs on a pool thread.
	 */
	private void doRefreshCommuUnReadStatus(String isid) {
		//查询是否有咚咚房间，该房间是否含有未读信息
		OToolBarButton btnCommu = page.getBtnCommu(isid);
		//设置红点
		if (menuItemLookCommu != null) {
			menuItemLookCommu.setShowRedDot(false);
			menuItemLookCommu.setEnabled(false);	//没有房间时，不需要显示
		}
		if (btnCommu != null) {
			btnCommu.setShowRedDot(false);
		}

		//不管是否有，均查询一下，确保数据百分百同步
		List<CommuRoom> listRoom = CommuService.getInstance().getRoomsByInfoId(isid);
		if (listRoom != null && !listRoom.isEmpty()) {
			if (menuItemLookCommu != null) {
				menuItemLookCommu.setEnabled(true);	//有房间时可点击
			}
			if (CommuTool.hasUnReadMessage(listRoom)) {
				if (menuItemLookCommu != null) {
					menuItemLookCommu.setShowRedDot(true);
				}
				if (btnCommu != null) {
					btnCommu.setShowRedDot(true);
				}
			}
		}
	}

	/**
	 * Builds the more popup once with save-as and export items and reuses it afterwards; its width
	 * is twice the save-as label width plus the icon width and ten spacing units. Both items route
	 * back into actionPerformed.
	 */
	private void showMorePopupMenu(JComponent c) {
		if (popupMenuMore == null) {
			popupMenuMore = new OPopupMenu();

			String text = adapter.getLocalString("Pips_Operation_Saveas");
			Image image = adapter.getLocalImage("/explorer/toolbar/saveas_enabled.png");
			OMenuItem menuItem = LayoutUtil.createMenuItem(
					adapter.getLocalString("Pips_Operation_Saveas"), "SAVE_AS"
					, image
					, adapter.getLocalImage("/explorer/toolbar/saveas_hover.png")
			);
			menuItem.addActionListener(this);
			popupMenuMore.add(menuItem);

			menuItem = LayoutUtil.createMenuItem(
					adapter.getLocalString("Pips_Operation_Export"), "EXPORT"
					, adapter.getLocalImage("/explorer/toolbar/export_s_enabled.png")
					, adapter.getLocalImage("/explorer/toolbar/export_s_hover.png")
			);
			menuItem.addActionListener(this);
			popupMenuMore.add(menuItem);

			int width = adapter.getStringW(popupMenuMore.getFont(), text) * 2
					+ image.getWidth(null) + 10 * model.getSpace();
			popupMenuMore.setPopupSize(width, popupMenuMore.getPreferredSize().height);
		}
		popupMenuMore.show(c, 0, c.getHeight());
	}

	/**
	 * Opens a chat room for the current snippet after the network check and the per-info room
	 * limit check; either failing check stops here. The room argument is null, and registering
	 * this controller lets commuInfoDownload reopen the editor.
	 */
	public void createCommu() {
		OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
		if (!CommuTool.checkNetwork(parentFrame)) {
			return;
		}

		//判断该信息创建的群聊数量是否超限
		if (!CommuTool.checkInfoCreateRoomCount(parentFrame, model.getIsid())) {
			return;
		}

		CommuRoomFrame commuFrame = CommuRoomFrameManager.getInstance().openCommuRoom(
				null, model.getInfoSnippet(), parentFrame
		);
		commuFrame.setCommuInfoDownloadListener(this);
	}

	/**
	 * Opens the room holding the latest message among this info's rooms, or the first room when
	 * none has messages. With no rooms it creates one only when create is true, as
	 * fireCreateOrLookCommu requests.
	 */
	public void lookCommu(boolean create) {
		List<CommuRoom> listRoom = CommuService.getInstance().getRoomsByInfoId(model.getIsid());
		if (listRoom == null || listRoom.isEmpty()) {
			if (create) {
				createCommu();
			}
			return;
		}

		//有房间的情况
		CommuMessage commuMessage = CommuTool.getLastMessageByInfoid(listRoom);
		if (commuMessage != null) {
			CommuRoom commuRoom = CommuService.getInstance().getRoom(commuMessage.getRoomId());
			CommuRoomFrame commuFrame = CommuRoomFrameManager.getInstance().openCommuRoom(commuRoom, model.getInfoSnippet()
					, OISEditorTool.getParentFrame(page));
			commuFrame.setCommuInfoDownloadListener(this);
		} else {
			//该房间从未发过信息，则取房间列表中的第一个
			CommuRoomFrame commuFrame = CommuRoomFrameManager.getInstance().openCommuRoom(listRoom.get(0), model.getInfoSnippet()
					, OISEditorTool.getParentFrame(page));
			commuFrame.setCommuInfoDownloadListener(this);
		}
	}

	/**
	 * Opens the room stored in the model, if any, passing the model's flag for showing the room
	 * list.
	 */
	public void lookThatCommu() {
		if (model.getCommuRoom() == null) {
			return;
		}
		CommuRoomFrame commuFrame = CommuRoomFrameManager.getInstance().openCommuRoom(model.getCommuRoom()
				, model.getInfoSnippet(), OISEditorTool.getParentFrame(page), model.isShowCommuRooms());
		commuFrame.setCommuInfoDownloadListener(this);
	}

	/**
	 * The fire methods are the public forms of the chat actions: each saves first with a matching
	 * after-save event when the page is dirty, otherwise it acts directly.
	 */
	public void fireCreateOrLookCommu() {
		if (page.isDirty(model.getIsid())) {
			model.setEventAfterSave(OISEditorBusinessEvent.COMMU);
			saveInfoTruely();
		} else {
			lookCommu(true);
		}
	}

	public void fireCreateCommu() {
		if (page.isDirty(model.getIsid())) {
			model.setEventAfterSave(OISEditorBusinessEvent.COMMU_INIT);
			saveInfoTruely();
		} else {
			createCommu();
		}
	}

	public void fireLookCommu() {
		if (page.isDirty(model.getIsid())) {
			model.setEventAfterSave(OISEditorBusinessEvent.COMMU_LOOK);
			saveInfoTruely();
		} else {
			lookCommu(false);
		}
	}

	public void fireLookThatCommu() {
		if (page.isDirty(model.getIsid())) {
			model.setEventAfterSave(OISEditorBusinessEvent.COMMU_LOOK_THAT);
			saveInfoTruely();
		} else {
			lookThatCommu();
		}
	}

	/**
	 * Opens the given room and starts inviting the contacts in it.
	 */
	public void openCommuAndInvite(CommuRoom commuRoom, List<OContactItem> listContact) {
		CommuRoomFrame commuRoomFrame = CommuRoomFrameManager.getInstance().openCommuRoom(commuRoom, model.getInfoSnippet()
				, OISEditorTool.getParentFrame(page));
		commuRoomFrame.setCommuInfoDownloadListener(this);
		commuRoomFrame.doInviteAfterShareInfo(listContact);
	}

	public void fireOpenCommuAndInvite(CommuRoom commuRoom, List<OContactItem> listContact) {
		if (page.isDirty(model.getIsid())) {
			model.setEventAfterSave(OISEditorBusinessEvent.COMMU_INVITE);
			saveInfoTruely();
		} else {
			openCommuAndInvite(commuRoom, listContact);
		}
	}

	/**
	 * Builds the delete confirmation without a close button and locks the given frame once it
	 * opens; the message key gets the type number appended, so callers must pass a type with a
	 * matching resource.
	 */
	public OConfirmFrame createDelConfirm(final OBaseFrame frame, int type) {
		UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
		OConfirmFrame delConfirm = new OConfirmFrame(){
			@Override 
			public void open(){
				super.open();
				lockFrame(frame);
			}
		};
		delConfirm.getBtnClose().setVisible(false);
		delConfirm.setTitle(uIAdapterUtil.getLocalString("Pips_Operation_Delete"));
		delConfirm.setAlertMsg(uIAdapterUtil.getLocalString("Pips_Operation_Delete_Confirm" + type));
		setDelConfirmTip(delConfirm);
		return delConfirm;
	}

	/**
	 * The tip text depends on whether the user may use the recycle bin; without that ability an
	 * extra bottom panel is laid out as well.
	 */
	private void setDelConfirmTip(OConfirmFrame delConfirm) {
		boolean canAccessRecycleBin = CloudUserManageService.getInstance().isAccessableAbility("003001001");
		delConfirm.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
		if (!canAccessRecycleBin) {
			LayoutUtil.createDeleteBottomPanel(delConfirm.getPanelBottom());
		}
	}

	/**
	 * Forces a full save of the current info without closing; exceptions are logged so the calling
	 * handler still reaches the line that re-enables its button.
	 */
	private void saveInfoTruely(){
		try {
			// 设置该字段是为了正常保存
			model.setUpdate(true);
			model.getCurInfoData().setAbilitySend(false);
			saveChangedInfo(false, false);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Starts at most one auto-save timer per isid, and none when the info has no dformat property,
	 * when the configured list of non-creatable extensions is null or empty, or when it contains
	 * the lower-cased dformat. The first run comes three minutes after scheduling and then every
	 * three minutes.
	 */
	public void createTimer(String isid) {
		Timer saveTimer = mapAutoSaveTimer.get(isid);
		if (saveTimer != null)
			return;
		// Assumes the isid is already in the model's InfoData map.
		InfoSnippet info = model.getMapInfoData().get(isid).getInfo();
		Object objDformat = info.getProperty().get("dformat");
		if (objDformat == null)
			return;
		String dformat = objDformat.toString().toLowerCase();
		List<String> unableNewTypes = ToolManager.getToolManager().getUnableNewExtensions();// 加载配置文件里面的不能新建的图像类型
		if (unableNewTypes == null || unableNewTypes.isEmpty())
			return;
		if (unableNewTypes.contains(dformat))
			return;
		saveTimer = new Timer("AtuoSaveInfoTimer-" + isid);
		// The timer thread only posts to the event thread; the save itself, which reads Swing
		// components, runs there.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Once no editor is cached for this isid, the timer cancels itself; its
						// map entry stays.
						if (OISEditorCache.getISEditorFromCache(isid) == null) {
							mapAutoSaveTimer.get(isid).cancel();
							return;
						}
						saveInfoSimple(isid);
					}
				});
			}
		};
		log.info("Set AutoSaveTimer in OISEditor DetailPage");
		saveTimer.schedule(task, autoSaveTimerDelay, autoSaveTimerPeriod);		
		mapAutoSaveTimer.put(isid, saveTimer);
	}

	/**
	 * Cancels every timer but leaves the entries in the map, so a later createTimer for the same
	 * isid finds an entry and returns without scheduling.
	 */
	public void cancelSaveTimers() {
		if (null == mapAutoSaveTimer || mapAutoSaveTimer.isEmpty()) {
			return;
		}
		Set<Entry<String, Timer>> entrySet = mapAutoSaveTimer.entrySet();
		Iterator<Entry<String, Timer>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<java.lang.String, Timer> entry = iterator.next();
			Timer value = entry.getValue();
			if (value != null) {
				value.cancel();
			}
		}
		log.info("Stop All AutoSaveTimer in OISEditor DetailPage");

	}

	/**
	 * Cancels and removes only the timer for isid; the log line is written whether or not one
	 * existed.
	 */
	public void cancelSaveTimer(String isid) {
		if (null == mapAutoSaveTimer || mapAutoSaveTimer.isEmpty()) {
			return;
		}
		boolean ret = false;
		Set<Entry<String, Timer>> entrySet = mapAutoSaveTimer.entrySet();
		Iterator<Entry<String, Timer>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<java.lang.String, Timer> entry = iterator.next();
			Timer value = entry.getValue();
			if (value != null) {
				if (entry.getKey().equals(isid)) {
					value.cancel();
					ret = true;
				}
			}
		}
		if (ret) {
			mapAutoSaveTimer.remove(isid);
		}
		log.info("Stop AutoSaveTimer in OISEditor DetailPage:" + isid);
	}

	/**
	 * Auto-save for one isid. Every check that would need user input ends the run silently
	 * instead: an active save lock, no current snippet, a missing or non-creatable dformat, a
	 * save-disabled or clean editor, an empty title, a name conflict or a duplicate version. Only
	 * when all pass does it lock, mark the save as automatic and start the model's save thread.
	 */
	private void saveInfoSimple(String isid) {
		if (model.getMapInfoData().get(isid).isSavelock()) {
			return;
		}
		if (model.getInfoSnippet() == null) {
			return;
		}
		Object objDformat = model.getInfoSnippet().getProperty().get("dformat");
		if (objDformat == null)
			return;
		String dformat = objDformat.toString().toLowerCase();
		List<String> unableNewTypes = ToolManager.getToolManager().getUnableNewExtensions();// 加载配置文件里面的不能新建的图像类型
		if (unableNewTypes == null || unableNewTypes.isEmpty())
			return;
		if (unableNewTypes.contains(dformat))
			return;
		if (!model.getMapInfoData().get(isid).isCanSave())// 判断是否可以保存
			return;
		if (!page.isDirty(isid))// 判断是否有数据改变
			return;
		if (page.getCurTopic().isEmpty())// 判断Topic是否为空
			return;
		// Unlike saveChangedInfo, a conflict here opens no dialog; the next timer run simply tries
		// again.
		if(checkSameInfoExist()) {
			// 同一叶子下是否存在同名的ISDATA
			// 检查有没有文件名冲突
			Map<String, Object> mapdata = new HashMap<String, Object>();
			mapdata.put("usetype", OISEditorType.OPEN);
			mapdata.put("percpath", model.getPath());
			mapdata.put("localtitle", page.getCurTopic());
			mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
			String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(model.getInfoSnippet()));
			mapdata.put("filetype", fileType);
			ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
			conflict.startcheck();
			if (conflict.isConflict()) {
				return;
			}
		}else if(InfoSnippetHelper.isEnableVersion(model.getCurInfoData().getInfo().getIstemplate())
				&& InfoSnippetHelper.isEnableSerialno(model.getCurInfoData().getInfo().getIstemplate())) {
			// For templates with both versions and serial numbers, an info without a serial number
			// is checked against others with the same title under its node.
			Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(model.getCurInfoData().getInfo());
			if (serialnoByInfo == 0 ) {
				String curversion = page.getCurVersion();
				// The doubled %% survive formatting as single % wildcards; with node id N1 and a
				// title Plan that needs no escaping, the filter reads nodeidlist like '%[N1]%' and
				// localtitle='Plan' and deleteflag=0.
				String sql = String.format("nodeidlist like '%%[%s]%%' and localtitle='%s' and deleteflag=0", model.getCurInfoData().getInfo().getNodeid()
						,DataStoreUtil.sqlEscapeSingleQuote(page.getCurTopic()));
				List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
				// More than one hit means another info shares the title; the run is then skipped
				// when the edited version is blank or equals another hit's version. A single hit
				// does not block.
				if (lookISLists != null && lookISLists.size()>1 ) {
					if (curversion == null || curversion.trim().isEmpty()) {
						// 有同名文件且版本号为空
						return;
					}
					for (int i = 0; i < lookISLists.size(); i++) {
						IsView view = lookISLists.get(i);
						String id = (String) view.get("id");
						if (!id.equals(model.getIsid())) {
							Object objver = view.get("version");
							if (objver != null && !objver.toString().isEmpty() && curversion.equals(objver.toString())) {
								// 有同名文件且版本号为同一个
								return;
							}
						}
					}
				}
			}
		}
		// The lock is set before page.getValue copies the view into the info, so a manual save
		// arriving meanwhile returns at its own lock check.
		model.getMapInfoData().get(isid).setSavelock(true);
		model.getMapInfoData().get(isid).setSaveAuto(true);
		model.getMapInfoData().get(isid).setAbilitySend(false);
		page.getValue(model.getMapInfoData().get(isid).getInfo(), isid);
		log.info("AutoSaveTimer running in OISEditor DetailPage,isid:" + model.getIsid());
		model.startSaveInfoThread(model.getMapInfoData().get(isid).getInfo());

	}

	/**
	 * Share follows the save-first pattern with SHARE as the pending event.
	 */
	private void shareInfo(JComponent comp) {
		log.info("Click Share in OISEditor DetailPage");
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (page.isDirty(model.getIsid())) {
			model.setEventAfterSave(OISEditorBusinessEvent.SHARE);
			saveInfoTruely();
		} else {
			shareInfoSnippet();
		}
		comp.setCursor(null);
	}

	private void showSelectAddAttachWay(JComponent comp) {
		page.getPopupMenuAddAttachWay().show(comp, 0, adapter.getGlobalBaseSize("COMP_HEIGHT"));
	}

	/**
	 * Collects ids to hide from relation pickers: the connect pane's ids, the model's isid list
	 * and the id of every loaded group member. Entries are appended to the list the connect pane
	 * returns, and duplicates are not removed.
	 */
	public List<String> getAddRelationFilterIds() {
		List<String> filterIds = page.getConnectPane().getFilterIds();
		filterIds.addAll(model.getListIsid());
		for (int i = 0; i < model.getCurIsViews().size(); i++) {
			String id = model.getCurIsViews().get(i).getId();
			if (model.getMapInfoData().containsKey(id)) {
				InfoSnippet info = model.getMapInfoData().get(id).getInfo();
				if (info != null)
					filterIds.add(info.getId());
			}
		}	
		return filterIds;
	}

	/**
	 * Opens the attachment selection with the fields last set by the attach menu.
	 */
	public void selectAccachInfo() {
		List<String> filterIds = getAddRelationFilterIds();
		OBaseFrame parentFrame = FrameUtil.getParentFrame(page);
		AddAttachInfoUtil.selectAttachInfo(model.getIsid(), pathAttach, relation, parentFrame, pathSelectAttachInfo, filterIds);
	}

	/**
	 * Remembers the clicked component as the anchor for the add-way popup. Without an attach popup
	 * on the page, the relation defaults to the third path segment of the life path, replaced by
	 * the first configured relation when there is one, and both paths are looked up with an empty
	 * command.
	 */
	private void clickAttachInfo(JComponent comp) {
		compAddAttachInfo = comp;
		if (page.getPopupMenuAttach() == null) {
			String percpath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
			String relationship = getTwoLevelPath(percpath);
			List<String> relations = AttachInfoParser.getInstance().getRelations(percpath);
			if (!relations.isEmpty())
				relationship = relations.get(0);
			setRelation(relationship);

			String destPercpath = AttachInfoParser.getInstance().getDestPercpath(percpath, "");
			setPathAttach(destPercpath);

			String destSelectPercpath = AttachInfoParser.getInstance().getDestSelectPercpath(percpath, "");
			setPathSelectAttachInfo(destSelectPercpath);
			showSelectAddAttachWay(comp);
			return;
		}
		// A drop-down button goes straight to the first configured relation; any other button
		// shows the relation popup, whose commands come back through actionPerformed.
		if (comp instanceof ODropDownButton) {
			String percpath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
			List<String> relations = AttachInfoParser.getInstance().getRelations(percpath);
			String destpercpath = AttachInfoParser.getInstance().getDestPercpath(percpath, relations.get(0));
			setRelation(relations.get(0));
			setPathAttach(destpercpath);

			String destSelectPercpath = AttachInfoParser.getInstance().getDestSelectPercpath(percpath,
					relations.get(0));
			setPathSelectAttachInfo(destSelectPercpath);
			showSelectAddAttachWay(comp);
		} else {
			page.getPopupMenuAttach().show(comp, 0, adapter.getGlobalBaseSize("COMP_HEIGHT"));
		}
	}

	/**
	 * Returns the third bracketed segment of a path: [a][b][c] splits on ] into [a, [b and [c, so
	 * the result is [c]. Null, empty, or fewer than three segments give an empty string.
	 */
	public String getTwoLevelPath(String path) {
		if (path == null || path.isEmpty())
			return "";
		String[] split = path.split("\\]");
		if (split.length < 3)
			return "";
		return split[2] + "]";
	}

	/**
	 * Asks whether to save before closing. No discards the current edits by clearing their dirty
	 * flags and asks again while the page still reports dirty infos, then either switches to the
	 * next view when changeView is set or closes. Yes saves with close=true and needClose set. In
	 * group mode with more than one dirty info, save-all and discard-all buttons are added.
	 */
	public void showAskSave() {
		OConfirmFrame alertFrame = new OConfirmFrame(
				adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"), "OISEditor",
				String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseSaveAlert"),
						model.getCurInfoData().getFrameTitle())) {
			@Override
			public void btnNoClick() {
				super.btnNoClick();
				model.getCurInfoData().setDirtyStrucData(false);
				model.getCurInfoData().setDirtyUnstrucData(false);
				//如果存在其它的DirtyInfo，则继续询问
				if (!page.handleDirtyData().isEmpty()) {
					showAskSave();
				} else if (isChangeView()) {
					page.changeView(model.getIsidsNext());
				} else {
					page.doClose();// 执行close逻辑
				}
			}

			@Override
			public void btnOkClick() {
				super.btnOkClick();
				model.setUpdate(false);
				model.setNeedClose(true);
				saveChangedInfo(true, false);
			}

			@Override
			protected void layoutComponents() {
				super.layoutComponents();
				//布局全部保存，全部不保存按钮
				if (model.isNeedShowGroup()) {
					if (btnNoAll != null) {
						// The extra buttons sit left of Yes, each one button width plus two
						// spacings further: with Yes at x 300, width 80 and spacing 5, discard-all
						// goes to 210 and save-all to 120.
						Rectangle okBounds = getBtnYes().getBounds();
						int space = adapter.getGlobalBaseSize("SPACING");
						btnNoAll.setBounds(okBounds.x - okBounds.width - space * 2,
								okBounds.y, okBounds.width, okBounds.height);
						btnOkAll.setBounds(btnNoAll.getBounds().x - okBounds.width - space * 2,
								okBounds.y, okBounds.width, okBounds.height);
					}
				}
			}
		};
		if (model.isNeedShowGroup()) {
			if (model.getDirtyInfoSize() > 1) {
				JPanel funcpane = alertFrame.getFuncpane();
				btnOkAll = new OButtonEx(adapter.getLocalString("ISEditor_OISEditorBatchController_Button_AllOk"), ButtonLevel.FUNCTION,
						ButtonUsage.LIGHTBACKGROUND);
				btnNoAll = new OButtonEx(adapter.getLocalString("ISEditor_OISEditorBatchController_Button_AllNo"), ButtonLevel.FUNCTION,
						ButtonUsage.LIGHTBACKGROUND);
				btnOkAll.setActionCommand("okAll");

				btnNoAll.setActionCommand("noAll");

				btnOkAll.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Save-all closes this dialog first, then runs the batch save; discard-all
						// closes the page without clearing any dirty flags.
						alertFrame.close();
						saveAllDirtyInfo();
					}
				});
				btnNoAll.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						alertFrame.close();
						page.doClose();
					}
				});
				funcpane.add(btnOkAll);
				funcpane.add(btnNoAll);
			}
		}
		alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_True"));
		alertFrame.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_False"));
		alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
		// Fires the model event of type 11, which this class's own comments call blocking, before
		// the dialog opens; the other dialogs here do the same.
		ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(11, this);
		model.fireISEditorModelChanged(eventBlock);
		OBaseFrame editor = OISEditorTool.getParentFrame(page);
		// Empties the glass panel first, which also drops an open sort panel.
		editor.getGlassPanel().removeAll();
		alertFrame.open();
		alertFrame.lockFrame(editor);
	}

	/**
	 * Switches the model to batch saving from index 0 with close requested, clears the current
	 * info's dirty flags and starts saving it; going on to the other dirty infos is left to the
	 * model's batch state.
	 */
	public void saveAllDirtyInfo() {
		model.setBatch(true);
		model.setUpdate(false);
		model.setIndexSaving(0);
		model.getCurInfoData().setDirtyStrucData(false);
		model.getCurInfoData().setDirtyUnstrucData(false);
		model.setUpdate(false);
		model.setNeedClose(true);
		saveChangedInfo(true, false);
	}
	
	/**
	 * Undoes what a failed validation left behind: releases the save lock, cancels a pending close
	 * and leaves full screen when the save came from the unstructured editor.
	 */
	private void clearSaveLock() {
		model.getCurInfoData().setSavelock(false);
		model.setNeedClose(false);
		if(model.isByUDataEditor())
			page.exitUdataEditorFullScreen();
	}
	
	/**
	 * An empty title blocks with an alert naming the title field and focuses it; then the
	 * composite editor's required-field check runs, counting a missing editor as valid. Both
	 * failures release the save lock.
	 */
	private boolean inputValidate(InfoSnippet info) {
		boolean ret = true;
		if (page.getCurTopic().isEmpty()){
			ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(11, this);
			model.fireISEditorModelChanged(eventBlock);
			page.selectTopicComp(model.getIsid());
			page.showAlertFrame(
					String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
							InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()), info)));
			clearSaveLock();
			ret = false;
			return ret;
		}
		MainContentPanel compositeEditor = page.getCompositeEditor();
		boolean mandatoryEntryValid = compositeEditor!=null?compositeEditor.beforeGetResultInputValidate():true;
		if (!mandatoryEntryValid){
			clearSaveLock();
			ret = false;
			return ret;
		}
		return ret;
	}
	
	/**
	 * Main save path. The lock is taken first so repeated clicks return at the top; from then on
	 * every branch that stops without saving must release it, which inputValidate, checkVersion,
	 * the group-conflict branch and the conflict and city dialogs do. close=true means the editor
	 * should close after saving.
	 */
	public void saveChangedInfo(boolean close, boolean send) {
		if (model.getCurInfoData().isSavelock()) {
			return;
		}
		// Marks this as a user save, as opposed to the timer's auto-save.
		model.getCurInfoData().setSaveAuto(false);
		model.getCurInfoData().setSavelock(true);
		InfoSnippet info = model.getCurInfoData().getInfo();
		// 保存时进行数据有效性验证
		if (!inputValidate(info)) {
			return;
		}
		if (!send) {
			String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(info.getIstemplate());
			if (destPersonnameKey != null && !destPersonnameKey.isEmpty()) {
				MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, info.getMainstruct());
				if (mainStruct == null) {
					mainStruct = new MainStruct();
					mainStruct.put(destPersonnameKey, "");
				}
			}
		}
		//判断当前叶子下是否有同名的信息（新建、编辑、复制），如果有则提示用户
		if(checkSameInfoExist()) {
			// 同一叶子下是否存在同名的ISDATA
			// 检查有没有文件名冲突
			Map<String, Object> mapdata = new HashMap<String, Object>();
			// Unlike the auto-save check, this one also passes the serial and version group ids.
			mapdata.put("usetype", OISEditorType.OPEN);
			mapdata.put("percpath", model.getPath());
			mapdata.put("localtitle", page.getCurTopic());
			mapdata.put("sergroupid", info.getSerialGroupId());
			mapdata.put("vergroupid", info.getVersionGroupId());
			mapdata.put("version", InfoSnippetHelper.getVersionByInfo(info));
			String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(info));
			mapdata.put("filetype", fileType);
			ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
			conflict.startcheck();
			// A single info gets the full conflict dialog, which saves later through its listener,
			// with update or needClose set to what should follow the save; a group member only
			// gets an alert, and the lock is released.
			if (conflict.isConflict()) {
				ISEditorModelChangeEvent eventBlock = // 阻塞事件
						new ISEditorModelChangeEvent(11, this);
				model.fireISEditorModelChanged(eventBlock);
				page.selectTopicComp(model.getIsid());
				if (info.getInfoType() == InfoType.SINGLE) {
					if(close) {
						model.setUpdate(false);
						model.setNeedClose(true);
					}else {
						model.setUpdate(true);
					}
					if (model.isByUDataEditor()) {
						page.exitUdataEditorFullScreen();
					}
					showISConflictFrameSave(conflict);
					return;
				} else {
					OISEditorTool.showAlertFrame(page,
							String.format(adapter.getLocalString("OISEditor_Tip_Conflict_Localtitle"), page.getCurTopic()));
					model.getCurInfoData().setSavelock(false);
					model.setNeedClose(false);
					if (model.isByUDataEditor()) {//退出全屏
						page.exitUdataEditorFullScreen();
					}
					return;
				}		
			}
		} else if (model.getCurInfoData().getInfo().getInfoType()==InfoType.GROUP_VERSION
				&& !checkVersion() ) {
			// Reached only when no same-title info exists; a version group member with a blank or
			// taken version stops here, checkVersion having already released the lock.
			if (model.isByUDataEditor()) {
				page.exitUdataEditorFullScreen();
			}
			return;
		}
		// With close requested, the dirty flags and the update flag are cleared before the save
		// starts.
		if (close) {
			model.getCurInfoData().setDirtyStrucData(false);
			model.getCurInfoData().setDirtyUnstrucData(false);
			model.setUpdate(false);
		}
		log.info("ClickSaveButton and start get view data");
		// The snapshot from before the view values are copied in lets doBeforeSave compare old and
		// new addresses; if cloning fails it stays null and that comparison is skipped.
		InfoSnippet oldInfo = null;
		try {
			oldInfo = (InfoSnippet) model.getInfoSnippet().clone();
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		// Copies the edited field values from the view into the model's snippet, keyed by its id.
		page.getValue(model.getInfoSnippet(), info.getId());
		// False means a city dialog is open and will call save itself.
		if (!doBeforeSave(oldInfo, model.getInfoSnippet())) {
			return;
		}
		log.info("ClickSaveButton and complete get view data,start save thread");
		save(model.getInfoSnippet());
	}
	
	/**
	 * Only contact and vCard nodes get a check. The save goes ahead untouched when a city district
	 * is newly set, when it changed, or when it is unchanged and neither address nor company
	 * changed; otherwise the district is extracted again from the address. A differing extraction
	 * opens a confirmation and returns false, and any other non-empty extraction is written in
	 * silently before returning true.
	 */
	private boolean doBeforeSave(InfoSnippet oldInfo, final InfoSnippet info) {
		boolean ret = true; 
		if (oldInfo == null) {
			return ret;
		}

		String infocatPath = model.getInfoSnippet().getMainstruct().get("infocat").toString();
		// 联系人数据保存时，进行地市更新的交互

		if (PercNodeHelper.isContactNode(infocatPath) || PercNodeHelper.isVcardNode(infocatPath)) {
			String oldCityDistrict = InfoBussinessUtil.getCityDistrictStr(oldInfo.getMainstruct());
			String newCityDistrict = InfoBussinessUtil.getCityDistrictStr(model.getInfoSnippet().getMainstruct());

			if (StringUtils.isEmpty(oldCityDistrict) && !StringUtils.isEmpty(newCityDistrict)) {
				// 新设置了地市，正常提交
				return ret;
			} else if (!StringUtils.isEmpty(oldCityDistrict) && !StringUtils.isEmpty(newCityDistrict)) {
				if (!oldCityDistrict.equals(newCityDistrict)) {
					// 地市变更时，正常提交
					return ret;
				} else {
					// 地市不变时，判断地址有无变更：不变更则正常提交

					if (!InfoBussinessUtil.isAddressOrCompanyChanged(oldInfo, info)) {
						return ret;
					}
				}
			}

			// 从地址中重新提取地市，与当前地市比较，不同则提示用户
			{
				// Traced case: old and new district both Eastside with a changed address reach
				// this block, and an extraction of Northside sets the alert; an empty edited
				// district with Northside extracted is replaced without asking.
				JSONObject extractCityObj = InfoBussinessUtil.extractCity(model.getInfoSnippet());
				String extractCityDistrict = InfoBussinessUtil.getCityDistrictStr(extractCityObj);
				boolean bCityAlert = false;
				boolean bCityChange = false;
				if (!StringUtils.isEmpty(newCityDistrict) && !StringUtils.isEmpty(extractCityDistrict)
						&& !newCityDistrict.equals(extractCityDistrict)) {
					bCityAlert = true;
					bCityChange = true;
				} else if (!StringUtils.isEmpty(extractCityDistrict)) {
					bCityChange = true;
				}

				if (bCityAlert) {
					OConfirmFrame confirmFrame = OISEditorTool.showConfirmFrame(page, String.format(
							adapter.getLocalString("Contacts_Alert_Msg_City_Update"), InfoBussinessUtil.getShowCityDistrictStr(extractCityObj)));
					// Yes writes the extracted district before saving; No saves the edited one.
					// Both close the dialog first.
					confirmFrame.getBtnYes().addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							confirmFrame.close();
							// 替换city
							model.replaceCity(extractCityObj);
							save(info);
						}
					});
					confirmFrame.getBtnNo().addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							confirmFrame.close();
							save(info);
						}
					});
					// A closed event from the dialog releases the save lock; the Yes and No
					// handlers call save afterwards, which takes it again.
					confirmFrame.addInternalFrameListener(new InternalFrameAdapter() {
						@Override
						public void internalFrameClosed(InternalFrameEvent e) {
							super.internalFrameClosed(e);
							model.getCurInfoData().setSavelock(false);
						}
					});
					return false;
				} else if (bCityChange) {
					// 替换city
					model.replaceCity(extractCityObj);
				}
			}
		}
		return ret;
	}

	/**
	 * Retakes the lock, which callers coming from dialogs have released, and hands the snippet to
	 * the model's save thread.
	 */
	public void save(final InfoSnippet info) {

		model.getCurInfoData().setSavelock(true);
		model.startSaveInfoThread(info);
	}

	/**
	 * True only when the cache holds infos with the current title under the snippet's node and
	 * none of them is the edited info; with hits A and B while editing A the answer is false.
	 */
	public boolean checkSameInfoExist() {
		List<InfoSelect> selectInfoFromCache = OISEditorProcessor.selectInfoFromCache(model.getInfoSnippet().getNodeid(),
				page.getCurTopic()); // currently uses topic
		if (selectInfoFromCache == null || selectInfoFromCache.isEmpty()) {
			return false;
		}
		for (int i = 0; i < selectInfoFromCache.size(); i++) {
			if (model.getIsid().equals(selectInfoFromCache.get(i).getInfoid())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For a version group member: when the cache holds members of the same version group under
	 * this node, the version must be non-blank and differ from every other member's. Each failure
	 * alerts, releases the lock and cancels a pending close.
	 */
	private boolean checkVersion(){
		String curversion = page.getCurVersion();
		List<InfoSelect> lookISLists = OISEditorProcessor.selectInfoFromCache(model.getInfoSnippet().getNodeid(),
				"", model.getInfoSnippet().getVersionGroupId()); // version comparation
		if (lookISLists != null && lookISLists.size() > 0) {
			if (curversion == null || curversion.trim().isEmpty()) {
				// 有同名文件且版本号为空
				ISEditorModelChangeEvent eventBlock = // 阻塞事件
						new ISEditorModelChangeEvent(11, this);
				model.fireISEditorModelChanged(eventBlock);
				OISEditorTool.showAlertFrame(page,
						adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"));
				model.getCurInfoData().setSavelock(false);
				model.setNeedClose(false);
				return false;
			}
			for (int i = 0; i < lookISLists.size(); i++) {
				InfoSelect view = lookISLists.get(i);
				String id = view.getInfoid();
				if (!id.equals(model.getIsid())) {
					String objver = view.getVersion();
					if (objver != null && !objver.isEmpty() && curversion.equals(objver)) {
						// 有同名文件且版本号为同一个
						ISEditorModelChangeEvent eventBlock = // 阻塞事件
								new ISEditorModelChangeEvent(11, this);
						model.fireISEditorModelChanged(eventBlock);
						OISEditorTool.showAlertFrame(page,
								String.format(
										adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionExist"),
										curversion));
						model.getCurInfoData().setSavelock(false);
						model.setNeedClose(false);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Opens a multi-select picker rooted at [1] for adding relations. The path filter is limited
	 * to the current group id, which stays empty for a single info, and the list hides the ids
	 * from getAddRelationFilterIds. Chosen items reach actionCompleted because this controller is
	 * the picker's listener.
	 */
	private void addISConnect() {
		String defaultPercPath = OISEditorProcessor.getDefaultPercPath();// 获取默认的Percpath
		OPipsSelectFilesWindow isChoose = new OPipsSelectFilesWindow(adapter.getLocalString("Pips_Memo_AddContent"),
				defaultPercPath, 1, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
				adapter.getGlobalString("Global_Button_Ok"), false, false, "", true, true, true);
		isChoose.getPathSelector().addFilter(new OPathSelectorFilterAddRelation());
		//加载指定分组的路径（用于序列和版本群）
		OPathSelectorFilterLoadGroupInfo pathSelectFilter = new OPathSelectorFilterLoadGroupInfo();
		String groupid = "";
		if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
			groupid = model.getInfoSnippet().getSerialGroupId();
		} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
			groupid = model.getInfoSnippet().getVersionGroupId();
		}
		pathSelectFilter.getGroupidList().add(groupid);
		isChoose.getPathSelector().addFilter(pathSelectFilter);
		isChoose.getPipsTree().addFilter(new OPipsTreeFilterAddRelation());
		IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
		List<String> filterIds = getAddRelationFilterIds();
		filter.setIds(filterIds);
		isChoose.setMultipleChoice(true);// 多选
		isChoose.setTreePath("[1]");
		isChoose.getTablePane().getModel().addFilter(filter);
		isChoose.addListeners(this);
		isChoose.open();
		ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
		isChoose.lockFrame(parentFrame);
	}

	/**
	 * A click in the group list counts as neither unstructured-editor nor programmatic group
	 * navigation, so both flags are cleared before switching.
	 */
	@Override
	public void iSGroupSelected(ISGroupSelectionEvent selectEvent) {
		ISViewItem item = selectEvent.getItem();
		model.setByUDataEditor(false);
		model.setByGroupPane(false);
		switchGroupItem(item);
	}

	/**
	 * Ignores empty items and the member already shown. Reloading the view list is turned off
	 * before setIsid, the call that switches the shown member.
	 */
	public void switchGroupItem(ISViewItem item) {
		if (item == null || item.getObject() == null)
			return;
		String id = ((InfoSnippet) item.getObject()).getId();
		if (id == null || id.equals(model.getIsid()))
			return;

		model.setReloadIsview(false);// 重新加载完成后也不需要对model.getCurIsViews()进行处理
		model.setIsid(id);
	}

	/**
	 * Steps curIndex once in the given direction and, with no format list, returns that neighbour;
	 * with one, it scans onward for the first member that has a format, a non-zero dsize and a
	 * file type in the list. Callers pass -1 or the size to find the first or last match. With
	 * five items and curIndex 4 going forward, the index becomes 5 and null is returned.
	 */
	public ISViewItem getGroupISViewItem(int curIndex, boolean isNext, List<String> dformat) {
		List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
		int size = items.size();
		if (isNext) {
			if (++curIndex == size) {
				return null;
			}
			if (dformat == null) {
				return items.get(curIndex);
			} else {
				ISViewItem item = null;
				InfoSnippet info = null;
				for (int i = curIndex; i < size; i++) {
					item = items.get(i);
					info = (InfoSnippet) item.getObject();
					String format = InfoSnippetHelper.getDFormatByInfo(info);
					if (format == null)
						continue;
					Property view = info.getProperty();
					if (view.get("dsize") == null)
						continue;
					if (view.get("dsize").toString().equals("0"))
						continue;
					if (dformat.contains(OISEditorTool.getFileTypeByName(format))) {
						return item;
					}
				}
			}
		} else {
			if (--curIndex < 0) {
				return null;
			}
			if (dformat == null) {
				return items.get(curIndex);
			} else {
				ISViewItem item = null;
				InfoSnippet info = null;
				for (int i = curIndex; i >= 0; i--) {
					item = items.get(i);
					info = (InfoSnippet) item.getObject();
					String format = InfoSnippetHelper.getDFormatByInfo(info);
					if (format == null)
						continue;
					Property view = info.getProperty();
					if (view.get("dsize") == null)
						continue;
					if (view.get("dsize").toString().equals("0"))
						continue;
					if (dformat.contains(OISEditorTool.getFileTypeByName(format))) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * With no selection indexOf gives -1, so a forward search starts at the first item.
	 */
	public ISViewItem getNextGroupIsView(boolean isNext, List<String> dformat) {
		List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
		ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
		int curIndex = items.indexOf(curSelItem);
		return getGroupISViewItem(curIndex, isNext, dformat);
	}

	/**
	 * When the first match is already selected, the full-screen editor is told there is no next
	 * item instead of reselecting it; otherwise the match is selected and shown as group
	 * navigation from the unstructured editor.
	 */
	public void selectFirstGroupIsView(List<String> dformat) {
		ISViewItem groupISViewItem = getGroupISViewItem(-1, true, dformat);
		if (groupISViewItem == null) {
			return;
		}
		ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
		if (groupISViewItem.equals(curSelItem)) {
			page.notifyUdataEditorFullScreen("next");
			return;
		}
		model.setByUDataEditor(true);
		model.setByGroupPane(true);
		page.getGroupListPane().selectItem(groupISViewItem);
		switchGroupItem(groupISViewItem);
	}

	/**
	 * Mirror of selectFirstGroupIsView from the end of the list, reporting prev when the last
	 * match is already selected.
	 */
	public void selectLastGroupIsView(List<String> dformat) {
		List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
		int size = items.size();
		ISViewItem groupISViewItem = getGroupISViewItem(size, false, dformat);
		if (groupISViewItem == null) {
			return;
		}
		ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
		if (groupISViewItem.equals(curSelItem)) {
			page.notifyUdataEditorFullScreen("prev");
			return;
		}
		model.setByUDataEditor(true);
		model.setByGroupPane(true);
		page.getGroupListPane().selectItem(groupISViewItem);
		switchGroupItem(groupISViewItem);
	}

	/**
	 * Handles only add_info_releation events; the result alert closes itself after one second on
	 * success or three seconds on failure, through a one-shot Timer that then cancels its own
	 * thread.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("add_info_releation")) {
			BasicViewData data = (BasicViewData) evt.getNewValue();
			boolean add = addReleation(data.getId());
			long delay = 1000;
			if (add) {
				alert = OISEditorTool.showAlertFrame(page, adapter.getLocalString("Pips_Tip_AddContentSuc"),
						ConfirmType.OK);
				log.info("Completed AddUserAttach in OISEditor SearchPage");
			} else {
				alert = OISEditorTool.showAlertFrame(page, adapter.getLocalString("Pips_Tip_AddContentFail"),
						ConfirmType.INFORMATION);
				delay = 3000;
			}
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (alert != null && !alert.isClosed()) {
						alert.close();
					}
					timer.cancel();
				}
			}, delay);
		}
	}

	/**
	 * Receives the picks from addISConnect and adds them to the connect pane in reverse order, so
	 * picks A, B, C arrive as C, B, A.
	 */
	@Override
	public void actionCompleted(OPipsSelectFilesWindowEvent e) {
		@SuppressWarnings("unchecked")
		List<IsView> islist = (List<IsView>) e.getInfors();
		if(islist==null || islist.isEmpty()) {
			return;
		}
		List<String> ids=new ArrayList<>();
		for(int i=islist.size()-1;i>=0;i--) {
			String id=islist.get(i).getId();
			ids.add(id);
		}
		page.getConnectPane().addIsConnect(ids);
	}

	/**
	 * Refuses the edited info itself, any loaded group member and any existing relation target,
	 * returning false; relations with a blank target are skipped in that search. Otherwise it adds
	 * the relation and returns true.
	 */
	private boolean addReleation(String id) {
		// 检查是否是本条信息
		if (id.equals(model.getIsid())) {
			return false;
		}
		// 检查是否已存在
		for (int i = 0; i < model.getCurIsViews().size(); i++) {
			String infoid = model.getCurIsViews().get(i).getId();
			if (model.getMapInfoData().containsKey(infoid)) {
				InfoSnippet info = model.getMapInfoData().get(infoid).getInfo();
				if (info != null) {
					if (info.getId().equals(id)) {
						return false;
					}
				}
			}
		}
		// 看是否存在联系
		List<Relation> relations = page.getConnectPane().getRelations();
		if (!relations.isEmpty()) {
			boolean flag = false;
			for (int j = relations.size() - 1; j >= 0; j--) {
				Relation rel = relations.get(j);
				String destisid = rel.getTgtInfoId();
				if (destisid == null || destisid.isEmpty()) {
					continue;
				} else {
					if (destisid.equals(id)) {
						flag = true;
						break;
					}
				}
			}
			if (flag) {
				return false;
			}
		}
		page.getConnectPane().addIsConnect(id);
		return true;
	}

	/**
	 * Stores the fold side; the max-editor button is updated only when the fold came from
	 * somewhere other than the page.
	 */
	@Override
	public void hironzontalFolded(HorizontalFolderEvent e) {
		model.setRight(e.isRight());
		if (!e.getSource().equals(page)) {
			page.setMaxEditorButtonState();
		}
	}

	@Override
	public void mouseClick(OPathSwitchButtonMouseEvent e) {
		// 设置当前的pathswitcher为选中状态
		page.updateSwitchButton(model.getIsid(), true);
	}

	/**
	 * Translates the clicked display path to its node id path through the current InfoData's map,
	 * stores it on both the InfoData and the model, and notifies listeners; unknown paths are
	 * ignored.
	 */
	@Override
	public void pathSwitch(OPercPathSwitchEvent e) {
		if (e.getPath() == null || e.getPath().isEmpty())
			return;
		String nodeidPercpath = model.getCurInfoData().getMapPercpath().get(e.getPath());
		if (nodeidPercpath != null && !nodeidPercpath.isEmpty()) {
			model.getMapInfoData().get(model.getIsid()).setSwitchPath(nodeidPercpath);
			model.setSwitchPath(nodeidPercpath);
			page.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, nodeidPercpath));
		}
	}

	/**
	 * Steps to the previous image. In group mode it first looks back through the group list for an
	 * image member; when none is left it moves to the image outside the group the model names, or
	 * wraps to the last image member when there is none. Outside group mode an empty list tells
	 * the full-screen editor there is no previous image. The group-pane flag is true only for
	 * moves within the list.
	 */
	public void loadPrevImage() {
		if (model.isNeedShowGroup()) {
			ISViewItem nextIsView = getNextGroupIsView(false, model.getImageTypeList());
			if (nextIsView == null) {
				model.setByUDataEditor(true);
				model.setByGroupPane(false);
				List<String> lastImageIsid = model.getLastImageIsid();
				if (lastImageIsid == null || lastImageIsid.isEmpty()) {
					selectLastGroupIsView(model.getImageTypeList());
					return;
				}
				page.changeToNext(model.getLastImageIsid());
			} else {
				model.setByUDataEditor(true);
				model.setByGroupPane(true);
				page.getGroupListPane().selectItem(nextIsView);
				switchGroupItem(nextIsView);
			}
		} else {
			model.setByUDataEditor(true);
			model.setByGroupPane(false);
			List<String> lastImageIsid = model.getLastImageIsid();
			if (lastImageIsid == null || lastImageIsid.isEmpty()) {
				page.notifyUdataEditorFullScreen("prev");
				return;
			}
			page.changeToNext(lastImageIsid);
		}
	}

	/**
	 * Mirror of loadPrevImage going forward: the next image inside the group, then the model's
	 * next image outside it, then a wrap to the first image member.
	 */
	public void loadNextImage() {
		if (model.isNeedShowGroup()) {
			ISViewItem nextIsView = getNextGroupIsView(true, model.getImageTypeList());
			if (nextIsView == null) {
				model.setByUDataEditor(true);
				model.setByGroupPane(false);
				List<String> nextImageIsid = model.getNextImageIsid();
				if (nextImageIsid == null || nextImageIsid.isEmpty()) {
					selectFirstGroupIsView(model.getImageTypeList());
					return;
				}
				page.changeToNext(model.getNextImageIsid());
			} else {
				model.setByUDataEditor(true);
				model.setByGroupPane(true);
				page.getGroupListPane().selectItem(nextIsView);
				switchGroupItem(nextIsView);
			}
		} else {
			model.setByUDataEditor(true);
			model.setByGroupPane(false);
			List<String> nextImageIsid = model.getNextImageIsid();
			if (nextImageIsid == null || nextImageIsid.isEmpty()) {
				page.notifyUdataEditorFullScreen("next");
				return;
			}
			page.changeToNext(model.getNextImageIsid());
		}
	}

	/**
	 * Routes load results from an unstructured editor, found by its component in the page's editor
	 * map: state 0 finishes loading on the event thread, 2 and 3 request the previous and next
	 * image, and any other state disables saving and editing for that isid.
	 */
	@Override
	public void loadUnstruDataCompleted(final UnstruEditorEvent uee) {
		final String isid = page.getMapUnstrucEditor().get((JComponent) uee.getSource());
		if (isid == null)
			return;
		if (0 == uee.getLoadState()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					page.loadUnstrucEditorSuccess(isid, (IUnstruEditor) uee.getSource());
				}
			});
		} else if (2 == uee.getLoadState()) {
			// Navigation is dropped while a load is still running or the page is still
			// initialising, which absorbs rapid repeated clicks.
			if (!udataLoadSuc) {// 防止快速点击
				log.info("UnstructDataEditor is loading , return event " + uee.getLoadState() + this.toString());
				return;
			}
			if (!page.isInit()) {// 防止快速点击
				log.info("page is initing , return event " + uee.getLoadState() + this.toString());
				return;
			}
			loadPrevImage();
		} else if (3 == uee.getLoadState()) {
			if (!udataLoadSuc) {// 防止快速点击
				log.info("UnstructDataEditor is loading , return event " + uee.getLoadState() + this.toString());
				return;
			}
			if (!page.isInit()) {// 防止快速点击
				log.info("page is initing , return event " + uee.getLoadState() + this.toString());
				return;
			}
			loadNextImage();
		} else {
			model.getMapInfoData().get(isid).setCanSave(false);
			page.setViewEditable(isid, false);
		}
	}

	/**
	 * Adds infos to the open editor, reloading each from the processor and skipping ids it cannot
	 * find. Each new InfoData keeps the model's switch path when the info lies under it, else its
	 * own life path, and is registered in the map, id list, view list and editor cache. The views
	 * are then reloaded and the last id in infos is shown.
	 */
	public void addInfoPageByInfo(List<InfoSnippet> infos) {
		if (infos == null || infos.isEmpty())
			return;
		for (int i = 0; i < infos.size(); i++) {
			InfoSnippet tempInfoSnippet = OISEditorProcessor.getInfoSnippet(infos.get(i).getId(), "", false);
			if (tempInfoSnippet == null) {
				continue;
			}
			InfoData infoData = new InfoData();
			infoData.setIsid(tempInfoSnippet.getId());
			infoData.setTpid("");
			infoData.setInfo(tempInfoSnippet);
			if (containsCurSwitchPath(tempInfoSnippet)
					|| infoData.getPathSementicNames().contains(model.getPercnodeFullname(model.getSwitchPath()))) {
				infoData.setSwitchPath(model.getSwitchPath());
			} else {
				infoData.setSwitchPath(PercNodeHelper.getLifePath(infoData.getPercnode().getFullPathList()));
			}
			infoData.setStateUnstrucData(UnstrucDataState.NULL);
			model.getMapInfoData().put(tempInfoSnippet.getId(), infoData);
			model.getListIsid().add(tempInfoSnippet.getId());
			model.getCurIsViews().add(OISEditorProcessor.transformInfoSnippet(tempInfoSnippet));
			OISEditorCache.putISEditorToCache(tempInfoSnippet.getId(), (OISEditor) OISEditorTool.getParentFrame(page));
		}
		model.setReloadIsview(true);
		model.setIsid(infos.get(infos.size() - 1).getId());
	}

	/**
	 * True when the info's full path list contains the model's switch path.
	 */
	private boolean containsCurSwitchPath(InfoSnippet tempInfoSnippet) {
		String switchPath = model.getSwitchPath();
		if (tempInfoSnippet.getFullpathList().contains(switchPath)) {
			return true;
		}
		return false;
	}

	/**
	 * Opens an export editor for the current isid and its time period id, passing the chosen path,
	 * persons and the export-format flag. The first page listener that is not an OISEditorFactory
	 * is attached to the new view too, so its events reach the same receiver.
	 */
	private void showExportDialog(String path, boolean exportIs, List<OContactItem> persons) {
		OISEditorFactory factory = new OISEditorFactory();
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		List<String> isid = new ArrayList<String>();
		isid.add(model.getIsid());
		initdata.put("isid", isid);
		Map<String, String> tpid = new HashMap<String, String>();
		tpid.put(model.getIsid(), model.getMapTpids().get(model.getIsid()));
		initdata.put("tpid", tpid);
		initdata.put("filepath", path);
		initdata.put("persons", persons);
		initdata.put("completeexport", exportIs);
		ONormalFrame editor = factory.createOISEditor(OISEditorType.EXPORT, initdata);
		List<ISEditorListener> editorListeners = page.getEditorListeners();
		ISEditorListener editorListener = null;
		for (ISEditorListener listener : editorListeners) {
			if (!(listener instanceof OISEditorFactory)) {
				editorListener = listener;
				break;
			}
		}
		if (editorListener != null) {
			factory.getOISEditorView().addISEditorListener(editorListener);
		}
		ONormalFrame parentFrame = OISEditorTool.getParentISEditor(page);
		editor.open();
		editor.lockFrame(parentFrame);
	}

	/**
	 * Reuses one share handler, pointing it at the current snippet before each share.
	 */
	public void shareInfoSnippet() {
		if (infoShareHandler == null) {
			infoShareHandler = new InfoShareHandler(model.getInfoSnippet(), OISEditorTool.getParentFrame(page));
		} else {
			infoShareHandler.setInfo(model.getInfoSnippet());
		}
		infoShareHandler.startShare();
	}

	/**
	 * The cache key is the isid plus " more", for example abc more. An open frame has its tab
	 * switched to code and is brought forward; otherwise a new frame is built on a snippet
	 * reloaded by id and time period, takes icon and class from the editor frame, and removes its
	 * cache entry when closed.
	 */
	public void showMoreTabFrame(MoreTabCode code) {
		String frameId = String.format("%s more", model.getIsid());
		JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
		if (compFromCache != null) {
			ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
			Component[] components = cacheFrame.getWorkpane().getComponents();
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof OISTabMorePanel) {
					OISTabMorePanel workpane = (OISTabMorePanel) components[i];
					workpane.showItemByCode(code);
					break;
				}
			}
			cacheFrame.toFront();
			try {
				cacheFrame.setSelected(true);
			} catch (java.beans.PropertyVetoException ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
			return;
		}
		moreFrame = new OISEditorMoreFrame() {
			@Override
			public void doDefaultCloseAction() {
				super.doDefaultCloseAction();
				OISEditorCache.removeCompFromCache(frameId);
			}
		};
		InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(model.getIsid(),
				model.getMapTpids().get(model.getIsid()), false);
		OISTabMorePanel morePanel = new OISTabMorePanel(code, infoSnippet, page, model.getCurInfoData().getPercnode());
		moreFrame.setWorkPane(morePanel);
		morePanel.chengeParentFrameTitle(code);
		ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
		moreFrame.setFrameOwner(parentFrame);
		moreFrame.setFrameClass(parentFrame.getFrameClass());
		moreFrame.setFrameIcon(parentFrame.getFrameIcon());
		OISEditorCache.putCompToCache(frameId, moreFrame);
		moreFrame.open();
	}

	/**
	 * Closes the cached more frame for id, if one is open; errors while closing are logged.
	 */
	public void closeMoreTabFrame(String id) {
		String frameId = String.format("%s more", id);
		JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
		if (compFromCache != null) {
			try {
				ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
				cacheFrame.close();
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * First export step. The flag stops a second chooser while one is open, and the overridden
	 * close clears it. The OK button reads Next and leads, through actionCompleted, to the format
	 * frame; the window opens later on the event thread.
	 */
	public void exportIs() {
		if (pathChooserOpened.get())
			return;

		pathChooser = new OLocalSelectFilesWindow(
				adapter.getLocalString("ISEditor_OISEditorBatchController_Title_ChoosePath")) {
			
			public void close() {
				super.close();
				pathChooserOpened.set(false);
			}
		};
		pathChooserOpened.set(true);
		pathChooser.setIsHasCheckBox(false);
		pathChooser.addWindowListener(this);
		pathChooser.setChooseDataType(ChooseDataType.PATH);
		pathChooser.setFileName(InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()));
		OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
		pathChooser.getTablePane().getModel().addFilter(fileListPhoneFilter);
		OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
		pathChooser.getFileTree().addLocalFileTreeFilter(treefilter);
		OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
		pathChooser.getBtnOK().setText(adapter.getLocalString("Pips_Operation_Next"));
		pathChooser.setFrameIcon(parentFrame.getFrameIcon());
		pathChooser.setFrameClass(parentFrame.getFrameClass());
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				pathChooser.open();
				pathChooser.lockFrame(parentFrame);
			}
		});
	}

	/**
	 * Called by the export path chooser once a path is picked.
	 */
	public void actionCompleted(OLocalSelectFilesWindowEvent e) {
		showChooseFormatFrame(e.getPath());// 选定好保存路径后,显示选择'导出数据包格式界面
	}

	// 显示'选择导出格式'面板
	private void showChooseFormatFrame(final String path) {
		// Second export step, fed with the chosen path. The Yes button acts as back and reopens
		// the path chooser; No, labelled Next, keeps the format choice and opens the person
		// picker, whose result calls showExportDialog. A missing dformat shows as an empty file
		// type.
		String filetype = "";
		InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(model.getIsid(), "", false);
		Object objDformat = infoSnippet.getProperty().get("dformat");
		if (objDformat == null) {
			filetype = "";
		} else {
			filetype = objDformat.toString();
		}
		chooseFormatframe = new ChooseExportFormatFrame(adapter.getLocalString("ISEditor_Tip_ChooseExportFormat"),
				adapter.getLocalString("ISEditor_RadioButton_ChooseExportFormat"), filetype);
		chooseFormatframe.setTitle(adapter.getLocalString("ISEditor_FrameTitle_ChooseExportFormat"));
		chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {// 回到上一步选择导出路径
				chooseFormatframe.close();
				if (pathChooser != null) {
					pathChooser.open();
					OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
					pathChooser.lockFrame(parentFrame);
				}
			}
		});
		chooseFormatframe.getBtnNo().setText(adapter.getLocalString("Pips_Operation_Next"));
		chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {// 进行下一步--选择导出人员
				final boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
				chooseFormatframe.close();
				// 选择人员界面
				ExportPersonNameFrame frame = new ExportPersonNameFrame() {
					@Override
					public void getReturnValue(List<OContactItem> value) {
						showExportDialog(path, dordeniaFormat, value);
					}
				};

				log.info("open ExportPersonNameFrame");
				OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
				OISEditorTool.showDialogInDialog(parentFrame, frame);
			}
		});
		log.info("open chooseFormatframe");
		OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
		OISEditorTool.showDialogInDialog(parentFrame, chooseFormatframe);
	}

	/**
	 * Save-as for the current info; a blank title gets the same alert as a normal save. The picker
	 * starts at the current life path and proposes the title as file name.
	 */
	private void saveAsInfo() {
		// 进行数据有效性验证
		if (page.getCurTopic().isEmpty()) {
			page.showAlertFrame(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
					InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()), model.getInfoSnippet())));
			return;
		}
		String pathchoole = PercNodeHelper
				.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
		OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(
				adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"), pathchoole, 1,
				adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
				adapter.getGlobalString("Global_Button_Save"), true, false, null, false, false);
		infoChoose.setFileName(page.getCurTopic());
		infoChoose.setTreePath("[1]");
		infoChoose.addListeners(new OPipsSelectFilesWindowListener() {// 增加选择路径后的回调事件

			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent e) {
				// The chosen path is simplified and translated into temppath, the snippet is
				// reloaded, cloned and filled from the view under page key saveas plus its id,
				// then copied to the new path.
				String wholePath = e.getPath();
				temppath = OISEditorTool.translate(PercNodeHelper.getSimplePath(wholePath));
				InfoSnippet cloneInfo = null;
				try {
					model.setInfoSnippet(
							OISEditorProcessor.getInfoSnippet(model.getIsid(), "", false));
					cloneInfo = (InfoSnippet) model.getInfoSnippet().clone();
				} catch (CloneNotSupportedException ex) {
					log.error(OriLog.logStack(ex));
				}
				String pageKey = "saveas" + cloneInfo.getId();
				InfoSnippet infoNew = page.getValue(cloneInfo, pageKey);
				infoNew = OISEditorProcessor.saveasInfoSnippet(infoNew, temppath);
				// Placed into a serial group, the copy takes the number after the group's highest,
				// so with highest 4 it gets 5; in a version group it gets a default version label
				// when it has none; outside a group both fields are cleared.
				if (e.isInGroup() && e.getGroupView() != null) {
					IsView groupView = e.getGroupView();
					if (groupView.isSerialGroup()) {
						infoNew.setSerialGroupId(groupView.getId());
						infoNew.getMainstruct().put("serialno",
								OISEditorProcessor.getMaxSerialNo(groupView.getId()) + 1);
					} else if (groupView.isVersionGroup()) {
						infoNew.setVersionGroupId(groupView.getId());
						Object objVer = infoNew.getMainstruct().get("version");
						if (objVer == null || objVer.toString().isEmpty()) {
							infoNew.getMainstruct().put("version", "版本");
						}
					}
				} else {
					infoNew.getMainstruct().put("serialno", 0);
					infoNew.getMainstruct().put("version", "");
				}
				OISEditorFactory factory = new OISEditorFactory();
				HashMap<String, Object> initdata = new HashMap<String, Object>();
				initdata.put("percpath", temppath);
				initdata.put("infosnippet", infoNew);
				ONormalFrame iseditor = factory.createOISEditor(OISEditorType.SAVEAS, initdata);
				factory.getOISEditorView().addISEditorListener(new ISEditorListener(){

					@Override
					public void fireISEditorChanged(ISEditorEvent editorEvent) {
						// After the save-as editor reports an update, the explorer receives an
						// open action for the new info's path and id.
						if (editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE) {
							SwingUtilities.invokeLater(()->{
								OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView()
										.getParentModel();
								List<String> listIids = new ArrayList<String>();
								listIids.add(importmodel.getListIsid().get(0));
								HashMap<String, Object> msg = new HashMap<String, Object>();
								StringBuilder percpath = new StringBuilder();
								percpath.append(PercNodeHelper
										.getLifePath(OISEditorProcessor
												.getPercNode("", temppath, false, false)
												.getFullPathList()));

								msg.put("percpath", percpath.toString());
								msg.put("actiontype", "open");
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("ids", listIids);
								msg.put("data", data);
								OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
										new Object[] { msg }, true);
							});
						}
					}});
				OBaseFrame editor = OISEditorTool.getParentFrame(page);
				iseditor.open();
				iseditor.lockFrame(editor);
			}
		});
		
		OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
		infoChoose.open();
		infoChoose.lockFrame(parentFrame);
	}

	/**
	 * Save-as starting from a file. The title is the file name without extension, so report.txt
	 * proposes report, and the picker tree is narrowed to the first folder type the tool manager
	 * lists for that extension. A lock-holding frame on the editor is closed before the picker
	 * opens.
	 */
	private void saveAsInfoFromFile(final String filepath) {
		File temp = new File(filepath);
		final String localtitle = OFileTool.getFileNameNoEx(temp.getName());
		String defaultpath = OISEditorProcessor.getDefaultPercPath();// 获取默认的Percpath
		OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(
				adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"), defaultpath, 1,
				adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
				adapter.getGlobalString("Global_Button_Save"), true, false, null, false, false);
		infoChoose.setFileName(localtitle);
		infoChoose.setTreePath("[1]");

		OPipsTreeFilterImportImpl treefilter = new OPipsTreeFilterImportImpl();// 可以添加指定的新格式文件到指定到文件节点类型
		List<String> treetype = new ArrayList<String>();
		List<String> tools = ToolManager.getToolManager().getFileType(OFileTool.getExtensionName(temp.getName()));// 根据文件格式找到对应的文件夹
		if (tools.size() > 0) {
			treetype.add(tools.get(0));
		}
		treefilter.setOldertypes(treetype);// 设置节点文件过滤条件
		infoChoose.getPipsTree().addFilter(treefilter);
		// 增加路径定位的全新的方案过滤条件
		OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
		filter.setOldertypes(treetype);
		infoChoose.getPathSelector().addFilter(filter);
		infoChoose.addListeners(new OPipsSelectFilesWindowListener() {// 增加选择路径后的回调事件

			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent e) {
				// The new info is built from the file, then takes the old info's structured
				// fields, app data, business data and user annotations, an explorer source channel
				// and the file-derived title when its title value is a string. Group placement
				// follows saveAsInfo, but outside a group nothing is reset.
				String wholePath = e.getPath();
				temppath = OISEditorTool.translate(PercNodeHelper.getSimplePath(wholePath));
				InfoSnippet oldInfo = null;
				try {
					oldInfo = (InfoSnippet) model.getInfoSnippet().clone();
					String pageKey = "saveas" + oldInfo.getId();
					oldInfo = page.getValue(oldInfo, pageKey);

				} catch (CloneNotSupportedException ex) {
					log.error(OriLog.logStack(ex));
				}
				InfoSnippet newInfo = createIsByNormalFile(filepath, temppath);
				OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl(), false);
				OISEditorTool.transferAppData(oldInfo, newInfo);
				OISEditorTool.handleBussinessData(oldInfo, newInfo);
				
				InfoSource source = new InfoSource();
				source.setSrcChannel("OriExplorer");
				newInfo.setSource(source);
				String titleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
				Object val = newInfo.getMainstruct().get(titleKey);
				if (val instanceof String) {//用户所选文件名替换
					newInfo.getMainstruct().put(titleKey, localtitle);//除标题的其他内容使用新建时继承内容
				}
				List<Annotation> annotations = oldInfo.getAnnotations();
				for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
					newInfo.addAnnotation(anno);
				}
				if (e.isInGroup() && e.getGroupView() != null) {
					IsView groupView = e.getGroupView();
					if (groupView.isSerialGroup()) {
						newInfo.setSerialGroupId(groupView.getId());
						newInfo.getMainstruct().put("serialno",
								OISEditorProcessor.getMaxSerialNo(groupView.getId()) + 1);
					} else if (groupView.isVersionGroup()) {
						newInfo.setVersionGroupId(groupView.getId());
						Object objVer = newInfo.getMainstruct().get("version");
						if (objVer == null || objVer.toString().isEmpty()) {
							newInfo.getMainstruct().put("version", "版本");
						}
					}
				}
				OISEditorFactory factory = new OISEditorFactory();
				HashMap<String, Object> initdata = new HashMap<String, Object>();
				initdata.put("percpath", temppath);
				initdata.put("infosnippet", newInfo);
				ONormalFrame iseditor = factory.createOISEditor(OISEditorType.SAVEAS, initdata);
				factory.getOISEditorView().addISEditorListener(new ISEditorListener(){

					@Override
					public void fireISEditorChanged(ISEditorEvent editorEvent) {
						if (editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE) {
							SwingUtilities.invokeLater(()->{
								OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView()
										.getParentModel();
								List<String> listIids = new ArrayList<String>();
								listIids.add(importmodel.getListIsid().get(0));
								HashMap<String, Object> msg = new HashMap<String, Object>();
								StringBuilder percpath = new StringBuilder();
								percpath.append(PercNodeHelper
										.getLifePath(OISEditorProcessor
												.getPercNode("", temppath, false, false)
												.getFullPathList()));

								msg.put("percpath", percpath.toString());
								msg.put("actiontype", "open");
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("ids", listIids);
								msg.put("data", data);
								OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
										new Object[] { msg }, true);
							});
						}
					}});
				OBaseFrame editor = OISEditorTool.getParentFrame(page);
				iseditor.open();
				iseditor.lockFrame(editor);
			}
		});
		OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
		OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
		if (lockFrame != null)
			lockFrame.close();
		infoChoose.open();
		infoChoose.lockFrame(parentFrame);
	}

	/**
	 * 根据文件创建一条新信息
	 * 
	 * @param filepath
	 * @param percpath
	 * @return
	 */
	private InfoSnippet createIsByNormalFile(String filepath, String percpath) {
		// Builds a new snippet for percpath from a file. A file in the local format is resolved
		// into a snippet, falling back to an empty one, and leaves the resolver in the field;
		// other files get an empty snippet plus unstructured data. The creation time comes from
		// JPEG or HEIC metadata when available, else from the modification time, and four template
		// ids also copy it to eventtime.
		File file = new File(filepath);
		String exttype = OFileTool.getExtensionName(file.getName());
		InfoSnippet infoSnippet = null;
		if (exttype.toLowerCase().equals(ToolUtility.LOCAL_DFORMAT)) {
			resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath, filepath);
			if (resolver != null) {
				infoSnippet = resolver.getInfo();
			} else {
				infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
			}
		} else {
			infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
		}
		Istemplate istpl = infoSnippet.getIstemplate();
		if (istpl != null) {
			Date createdTime = null;
			if (ImageUtils.isJpgFormat(exttype) || ImageUtils.isHeicFormat(exttype)) {
				createdTime = ImageUtils.getImageCreatedTime(file);
			}
			if (createdTime == null) {
				createdTime = OriDate.getDate(file.lastModified());
			}
			infoSnippet.getMainstruct().put("createdtime", createdTime);
			if (istpl.getId().equals("22501")
					|| istpl.getId().equals("22502")
					|| istpl.getId().equals("22601")
					|| istpl.getId().equals("22602")) {
				infoSnippet.getMainstruct().put("eventtime", createdTime);
			}
		}
		// 非cydow格式文件：txt/html转换为htmlx，xmind转换为cymind
		if (!exttype.toLowerCase().equals(ToolUtility.LOCAL_DFORMAT)) {
			UnstruData unstrcData = new UnstruData();
			// Text and HTML become a temporary htmlx file, with plain text parsed into content
			// first; any extension ending in txt or html takes this branch. The generated file is
			// recorded in the model's temp list.
			if (exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) {
				HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
				try {
					String htmlxFilePath = htmlUtil.createHtmlxFile(exttype.toLowerCase().endsWith("txt") ? ContentUtil.parseContent(ContentUtil.leaText(OFileTool.getPlainTxtContent(filepath))) : OFileTool.getPlainTxtContent(filepath));
					unstrcData.setFormat("htmlx");
					unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
					unstrcData.setPath(htmlxFilePath);
					htmlUtil.deleteTempFile();
					model.getListTempFiles().add(htmlxFilePath);
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			} else if (exttype.toLowerCase().endsWith("xmind")) {
				// An xmind file becomes cymind; a missing file or a failed conversion leaves
				// cymind format with size 0 and no path.
				try {
					if (!file.exists()) {
						log.error("Import file failed,xmind file donot exist:" + filepath);
						unstrcData.setFormat("cymind");
						unstrcData.setSize(0L);
					} else {
						String cymindFilePath = MindMapUtils.xmindToCymind(filepath);
						if (cymindFilePath == null || cymindFilePath.isEmpty()) {
							log.error("MindMapUtils.xmindToCymind failed,filapath:" + filepath);
							unstrcData.setFormat("cymind");
							unstrcData.setSize(0L);
						} else {
							// Falls back to cymind when the converted file has no extension.
							String cymindExttype = OFileTool.getExtensionName(cymindFilePath).toLowerCase();
							if (cymindExttype == null || cymindExttype.isEmpty()) {
								cymindExttype = "cymind";
							}
							unstrcData.setFormat(cymindExttype);
							unstrcData.setSize(OFileTool.getFileSize(cymindFilePath));
							unstrcData.setPath(cymindFilePath);
							model.getListTempFiles().add(cymindFilePath);
						}
					}
				} catch (Exception ex) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
				}
			} else {
				// Any other extension is attached as is, pointing at the original file, which is
				// not added to the temp list.
				unstrcData.setFormat(exttype);
				unstrcData.setSize(OFileTool.getFileSize(filepath));
				unstrcData.setPath(filepath);
			}
			infoSnippet.setUnstruData(unstrcData);
		}
		return infoSnippet;
	}

	/**
	 * Shows the conflict dialog for a save. Cancel releases the lock and the pending close. Any
	 * choice clears the dirty flags, copies the view into the snippet and applies the resolution
	 * before the usual city check and save: rename and copy replace the title, cover deletes the
	 * conflicting info, and merging or versioning sets the number or version and joins the given
	 * group or a default one built from the conflicting info.
	 */
	public void showISConflictFrameSave(ConflictResolutionEx conflict) {
		PipsConflictResolveModel conflictmodel = new PipsConflictResolveModel(conflict.getMapResolutionType(),
				conflict.getMapResolutionData());
		conflictmodel.setIsConflictSingleInfo(conflict.isConflictSingleInfo());
		OConflictResolvePanel panel = new OConflictResolvePanel(conflictmodel);
		panel.addConflictResolvedListener(new ConflictResolvedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void conflictResolved(ConflictResolvedEvent event) {
				ResolutionType resolutionType = event.getResolutionType();
				Object value = event.getValue();
				if (resolutionType == null || value == null) {// 即点击了取消按钮
					model.setNeedClose(false);
					model.getCurInfoData().setSavelock(false);
					return;
				}
				InfoSnippet oldInfo = null;
				try {
					oldInfo = (InfoSnippet) model.getInfoSnippet().clone();
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
				}
				InfoSnippet info = model.getInfoSnippet();
				model.getCurInfoData().setDirtyStrucData(false);
				model.getCurInfoData().setDirtyUnstrucData(false);
				model.setInfoSnippet(page.getValue(info, info.getId()));
				Map<String, Object> mapdata = (Map<String, Object>) value;
				switch (resolutionType) {
				case RENAME:
					OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
					break;
				case COPY:
					OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
					break;
				case COVER:
					OISEditorProcessor.deleteInfoSnippet(mapdata.get("coverid").toString(), true);
					break;
				case MERGE2GROUP:
					MainStruct maincontent = info.getMainstruct();
					maincontent.put("serialno", mapdata.get("serialno"));
					Object objSergroupid = mapdata.get("sergroupid");
					if (objSergroupid == null) {
						String infoidSer = mapdata.get("infoid_ser").toString();
						InfoSnippet infoSer = OISEditorProcessor.getInfoSnippet(infoidSer, "", false);
						String defaultSerialGroup = OISEditorProcessor.createDefaultSerialGroup(infoSer);
						if (defaultSerialGroup != null) {
							info.setSerialGroupId(defaultSerialGroup);
						}
					} else {
						info.setSerialGroupId(objSergroupid.toString());
					}
					// Both group choices set the model's flags for adding the group component and
					// showing the group.
					model.setSaveAndAddGroupComp(true);
					model.setNeedShowGroup(true);
					break;
				case VERSION:
					MainStruct maincontent2 = info.getMainstruct();
					maincontent2.put("version", mapdata.get("version"));
					Object objVergroupid = mapdata.get("vergroupid");
					if (objVergroupid == null) {
						String infoidVer = mapdata.get("infoid_ver").toString();
						InfoSnippet infoVer = OISEditorProcessor.getInfoSnippet(infoidVer, "", false);
						String defaultVerGroup = OISEditorProcessor.createDefaultVersionGroup(infoVer);
						if (defaultVerGroup != null) {
							info.setVersionGroupId(defaultVerGroup);
						}
					} else {
						info.setVersionGroupId(objVergroupid.toString());
					}
					model.setSaveAndAddGroupComp(true);
					model.setNeedShowGroup(true);
					break;
				default:
					break;
				}
				if (!doBeforeSave(oldInfo, info)) {
					return;
				}
				save(info);
			}
		});
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
		frame.open();
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		frame.lockFrame(parent);
	}

	/**
	 * Events from the group list folder open or fold that list, with down being the opposite of
	 * up; any other folder toggles the structured part, and the max-editor button is updated only
	 * when the event came from outside the page.
	 */
	@Override
	public void verticalFolded(VerticalFolderEvent e) {
		boolean up = e.isUp();
		if (e.getSource().equals(page.getVerticalFolder())) {
			model.setDown(!up);
			if (!model.isDown()) {
				page.minISGroupList();
			} else {
				page.resetISGroupList();
			}
		} else {
			if (e.getSource().equals(page)) {
				model.setShowStruct(up);
			} else {
				model.setShowStruct(up);
				page.setMaxEditorButtonState();
			}
		}
	}

	/**
	 * Maximizing hides the structured part and, in group mode, remembers whether the group list
	 * was folded and folds it. Restoring shows the structured part and returns the list to that
	 * remembered state, touching it only when the current state differs.
	 */
	@Override
	public void maxEditorChanged(MaxEditorEvent e) {
		model.setMaxEditor(e.isMax());
		if (e.isMax()) {
			model.setShowStruct(false);
			page.maxUnstrucEditor(true);
			if (model.isNeedShowGroup()) {
				model.setGroupFoldedBeforeMax(!model.isDown());
				if (model.isDown()) {
					model.setDown(false);
					page.getVerticalFolder().getModel().setIsUp(true);
					page.minISGroupList();
				}
			}
			page.maxParentFrame();
		} else {
			model.setShowStruct(true);
			page.maxUnstrucEditor(false);
			if (model.isNeedShowGroup()) {
				boolean groupFolded = model.isGroupFoldedBeforeMax();
				if (!groupFolded && !model.isDown()) {
					model.setDown(true);
					page.getVerticalFolder().getModel().setIsUp(false);
					page.resetISGroupList();
				} else if (groupFolded && model.isDown()) {
					model.setDown(false);
					page.getVerticalFolder().getModel().setIsUp(true);
					page.minISGroupList();
				}
			}
		}
	}

	/**
	 * openfile opens a supported file read-only, reusing an editor cached under the file path;
	 * saveas accepts the local format or any supported type and goes to saveAsInfoFromFile.
	 * Unsupported extensions log an error and show an alert.
	 */
	@Override
	public void customStateChanged(CustomChangeEvent event) {
		String changeType = event.getChangeType();
		if (changeType == null || changeType.isEmpty()) {
			return;
		}
		Map<String, Object> data = event.getData();
		if (changeType.equals("openfile")) {
			String filepath = data.get("filepath").toString();
			String extensionName = OFileTool.getExtensionName(filepath);
			String fileType = FileHelper.getFileTypeByName(extensionName);
			if (fileType == null) {
				log.error("Unsupport File Type,File ExtensionName:" + extensionName);
				OISEditorTool.showAlertFrame(page,
						adapter.getLocalString("ISEditor_CompressEditor_Tip_NoOpen"));
				return;
			}
			File fileOpen = new File(filepath);
			JComponent compFromCache = OISEditorCache.getCompFromCache(filepath);
			if (compFromCache == null) {
				Map<String, Object> initdata = new HashMap<String, Object>();
				initdata.put("filetype", fileType);
				initdata.put("filepath", filepath);
				// The read-only editor's title is the file name with a read-only suffix in
				// brackets.
				initdata.put("containerTitle", fileOpen.getName() + " ("
						+ adapter.getLocalString("ISEditor_CompressEditor_Tip_ReadOnly") + ")");
				OISEditorFactory editorFactory = new OISEditorFactory();
				OISEditor editor = editorFactory.createOISEditor(OISEditorType.READONLY, initdata);
				if (editor != null) {
					OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
					OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
					if (lockFrame != null)
						lockFrame.close();
					editor.open(2);
					OISEditorCache.putCompToCache(filepath, editor);
				}
			} else {
				OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
				OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
				if (lockFrame != null)
					lockFrame.close();
				OISEditor editor = (OISEditor) compFromCache;
				editor.active();
			}
		} else if (changeType.equals("saveas")) {
			String filepath = data.get("filepath").toString();
			String extensionName = OFileTool.getExtensionName(filepath);
			if (extensionName != null && extensionName.equalsIgnoreCase(ToolUtility.LOCAL_DFORMAT)) {
				saveAsInfoFromFile(filepath);// 另存为时选择cydow文件时，
			} else {
				String fileType = FileHelper.getFileTypeByName(extensionName);
				if (fileType == null) {
					log.error("Unsupport File Type,File ExtensionName:" + extensionName);
					OISEditorTool.showAlertFrame(page,
							adapter.getLocalString("ISEditor_CompressEditor_Tip_NoSaveas"));
					return;
				}
				saveAsInfoFromFile(filepath);
			}
		}
	}

	/**
	 * Returns true and shows an alert when a repeating item's time span is at least its repeat
	 * period. Only infos whose path list contains 2005 are checked, and a cycle type of 1 is
	 * skipped.
	 */
	private boolean checkCycleTypeAndTimeScopeRelation(InfoSnippet info) {
		boolean ret = false;
		// 周期事件，仅在todo节点下处理
		if (info.getFullpathList().contains("2005")) {
			Object cycletype = page.getCompositeEditor().getCompByFieldname("cycle_type").getValue();
			if (cycletype != null && cycletype instanceof String) {
				String type = (String) cycletype;
				if (type == null || type.equals("1")) {
					return ret;
				}
				Date start = (Date) page.getCompositeEditor().getCompByFieldname("procstarttime").getValue();
				Date end = (Date) page.getCompositeEditor().getCompByFieldname("procendtime").getValue();
				// The part before the first dash picks the period: 3 is 7 days, 4 is 14, 5 is 30,
				// 6 is 90, 7 is half of 365, 8 is 365, and anything else keeps one day of 86400000
				// ms. Type 3-x with a span of exactly 7 days gives 604800000 ms against 604800000
				// and alerts.
				String[] arrType = type.split("-");
				if (arrType == null || arrType.length < 1) {
					return ret;
				}
				String _type = arrType[0];
				long scope = end.getTime() - start.getTime();
				long daytime = 24 * 1000 * 60 * 60;
				long typescope = daytime;
				if (_type.equals("3")) {
					typescope = 7 * daytime;
				} else if (_type.equals("4")) {
					typescope = 14 * daytime;
				} else if (_type.equals("5")) {
					typescope = 30 * daytime;
				} else if (_type.equals("6")) {
					typescope = 90 * daytime;
				} else if (_type.equals("7")) {
					// 365 times a day is computed as a long and then halved, so the half-year
					// period is 182.5 days, 15768000000 ms.
					typescope = 365 * daytime / 2;
				} else if (_type.equals("8")) {
					typescope = 365 * daytime;
				}
				if (typescope != 0 && scope >= typescope) {
					// 周期分类时间范围一致性
					ret = true;
					showAlertDialogWithRemark(adapter.getLocalString("ConflictResolveDialog_Tip_Cycle"),
							adapter.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"),
							FrameUtil.getParentFrame(page));
				}
			}
		}
		return ret;
	}

	/**
	 * 显示带说明的弹框
	 * 
	 * @param content
	 * @param remark
	 * @param pane
	 */
	public static void showAlertDialogWithRemark(String content, String remark, OBaseFrame pane) {
		// Static alert with a remark below the message: a blank strip a ninth of the frame height,
		// the centred message with a warning icon, and a wrapping text area a third of the height
		// holding the remark in gray. It opens and locks the given frame.
		ONormalFrame alertframe = new ONormalFrame(
				UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), pane.getFrameClass(), true,
				new boolean[] { false, false, true });

		alertframe.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
				UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		alertframe.setFrameIconShowed(false);
		alertframe.setMaximizable(false);
		alertframe.setIconifiable(false);
		JPanel workPane = new JPanel(new BorderLayout());
		JPanel northPane = new JPanel();
		northPane.setOpaque(true);
		northPane.setBackground(Color.WHITE);
		northPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));
		JLabel contentPane = new JLabel();
		contentPane.setIconTextGap(20);
		contentPane.setOpaque(true);
		contentPane.setBackground(Color.WHITE);
		contentPane.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
		contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/dialog/warning.png")));
		contentPane.setText(content);
		alertframe.getContentPane().remove(contentPane);

		JTextArea remarkPane = new JTextArea(remark);
		remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
		remarkPane.setMargin(new Insets(20, 50, 0, 40));
		// Disabled so the remark cannot be edited; setDisabledTextColor below supplies its gray.
		remarkPane.setEnabled(false);
		remarkPane.setLineWrap(true);
		remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
		remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance().getLocalColor("TIP_GRAY"));
		workPane.add(northPane, BorderLayout.NORTH);
		workPane.add(contentPane, BorderLayout.CENTER);
		workPane.add(remarkPane, BorderLayout.SOUTH);
		alertframe.setWorkPane(workPane);
		alertframe.open(2);
		alertframe.lockFrame(pane);
	}

	/**
	 * Shows the sort panel on the editor glass pane, listing the loaded members in their current
	 * order. Any action closes the panel; only save writes the new order and starts a sync.
	 */
	public void sortGroup(JComponent comp) {
		Point locationOnScreen = comp.getLocationOnScreen();
		List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
		for (int i = 0; i < model.getCurIsViews().size(); i++) {
			String id = model.getCurIsViews().get(i).getId();
			if (model.getMapInfoData().containsKey(id)) {
				InfoSnippet info = model.getMapInfoData().get(id).getInfo();
				if (info != null)
					infos.add(info);
			}
		}
		listPane = new OInfoListPanel(infos, model.getInfoSnippet());
		OBaseFrame editor = OISEditorTool.getParentFrame(page);
		final JPanel glass = editor.getGlassPanel();
		listPane.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				glass.removeAll();
				glass.setVisible(false);
				if (e.getActionCommand().equals("save")) {
					updateInfoSortnum();
					ExplorerAutoSyncManager.getInstance().checkAndDoSync();
				}
			}
		});
		glass.add(listPane);
		Point locationGlass = editor.getLocationOnScreen();
		Insets borderInsets = editor.getBorder().getBorderInsets(editor);
		// Positions the panel relative to the clicked button: screen point minus editor origin,
		// border, title bar and offsets. A button at 500,300, editor at 100,50, border 4, title
		// bar 30 and offsets 10 and 20 give 386,196.
		listPane.setBounds(locationOnScreen.x - locationGlass.x - borderInsets.left
				- adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_OFFSET_W"),
				locationOnScreen.y - locationGlass.y - borderInsets.bottom
						- adapter.getGlobalBaseSize("TITLEBAR_HEIGHT")
						- adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_OFFSET_H"),
				adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_WIDTH"),
				adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_HEIGHT"));

		glass.setVisible(true);
	}

	/**
	 * Re-anchors a visible sort panel on the group list's sort button with the same arithmetic,
	 * later on the event thread; without a group list, or with no panel or a hidden one, it does
	 * nothing.
	 */
	public void relocationSortPanel() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (page.getGroupListPane() == null) {
					return;
				}
				if (listPane == null) {
					return;
				}
				if (!listPane.isVisible()) {
					return;
				}
				OBaseFrame editor = OISEditorTool.getParentFrame(page);
				Point locationOnScreen = page.getGroupListPane().getBtnSortItem().getLocationOnScreen();
				Point locationGlass = editor.getLocationOnScreen();
				Insets borderInsets = editor.getBorder().getBorderInsets(editor);
				listPane.setBounds(locationOnScreen.x - locationGlass.x - borderInsets.left
						- adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_OFFSET_W"),
						locationOnScreen.y - locationGlass.y - borderInsets.bottom
								- adapter.getGlobalBaseSize("TITLEBAR_HEIGHT")
								- adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_OFFSET_H"),
						adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_WIDTH"),
						adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_HEIGHT"));
				editor.getGlassPanel().revalidate();
				editor.getGlassPanel().repaint();
			}
		});
	}

	/**
	 * Reads the group's stored member order and gives each view a one-based sortnum, so the second
	 * id gets 2 and an id missing from the list gets 0. Serial groups also renumber serialno on
	 * each loaded member and on the edited snippet and retitle their switcher buttons. The view
	 * list is then sorted, the group list refreshed, and event type 4 fired.
	 */
	public void updateInfoSortnum() {
		List<String> isids = null;
		if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
			isids = OISEditorProcessor.getSerialGroup(model.getInfoSnippet().getSerialGroupId()).getInfoids();
		} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
			isids = OISEditorProcessor.getVersionGroup(model.getInfoSnippet().getVersionGroupId()).getInfoids();
		}
		if (isids == null || isids.isEmpty())
			return;
		// The model's id list now follows the stored order.
		model.setListIsid(isids);
		cSortnum = new IsViewSortnumComparator();
		List<IsView> curIsViews = model.getCurIsViews();
		IsView isView = null;
		for (int i = 0; i < curIsViews.size(); i++) {
			isView = curIsViews.get(i);
			int index = isids.indexOf(isView.getId());
			index++;
			isView.put("sortnum", index);
			InfoData infodata = model.getMapInfoData().get(isView.getId());
			if (infodata != null) {
				if (infodata.getInfo().getInfoType() == InfoType.GROUP_SERIAL) {
					if (isView.getId().equals(model.getInfoSnippet().getId())) {
						model.getInfoSnippet().getProperty().put("serialno", index);
						model.getInfoSnippet().getMainstruct().put("serialno", index);
						model.getInfoSnippet().setSerialNo(index);
					}
					infodata.getInfo().getProperty().put("serialno", index);
					infodata.getInfo().getMainstruct().put("serialno", index);
					infodata.getInfo().setSerialNo(index);
					infodata.updateFrameTitle();
					if(page.getMapSwitcher().get(isView.getId())!=null) {						
						page.getMapSwitcher().get(isView.getId()).getButtonModel().setTitle(infodata.getFrameTitle());
					}
				}
				infodata.getInfo().setSortnum(index);
			}
		}
		Collections.sort(model.getCurIsViews(), cSortnum);
		page.refreshGroupList();
		model.setFrameTitle(model.getCurInfoData().getFrameTitle());
		page.fireISEditorChanged(new ISEditorEvent(4, model));
	}

	/**
	 * Renames the group of the edited member; a single info returns at once. The dialog accepts
	 * the unchanged name and rejects names that conflict under the node. On OK the name is trimmed
	 * and set, then saved and synced on a pool thread, after which the dialog closes and the group
	 * list refreshes on the event thread.
	 */
	private void renameGroup(final InfoSnippet info) {
		info.getNodeid();
		final SerialGroup serialGroup;
		final VersionGroup versionGroup;
		if (info.getInfoType() == InfoType.GROUP_SERIAL) {
			serialGroup = OISEditorProcessor.getSerialGroup(info.getSerialGroupId());
			oldGroupName = serialGroup.getGroupName();
			versionGroup = null;
		} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
			versionGroup = OISEditorProcessor.getVersionGroup(info.getVersionGroupId());
			oldGroupName = versionGroup.getGroupName();
			serialGroup = null;
		} else {
			return;
		}
		String groupTypeName = adapter
				.getLocalString(null != serialGroup ? "Pips_Group_Serial" : "Pips_Group_Version");

		ONameEditDialog nameEditor = new ONameEditDialog(adapter.getLocalString("Pips_Group_RenameGroup"),
				String.format(adapter.getLocalString("Pips_Group_TipInput"), groupTypeName),
				adapter.getLocalString("Pips_Group_SameName")) {
			@Override
			public boolean checkString(String str) {
				if (str.equals(oldGroupName)) {
					return true;
				}
				// 判断是否重名
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.GROUP);
				mapdata.put("percpath", info.getNodeid());
				mapdata.put("localtitle", str);
				if (info.getInfoType() == InfoType.GROUP_SERIAL) {
					mapdata.put("sergroupid", info.getSerialGroupId());
				} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
					mapdata.put("vergroupid", info.getVersionGroupId());
				}
				ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
				conflict.startcheck();
				if (conflict.isConflict()) {
					getCheckLabel().setText(adapter.getLocalString("Pips_Group_SameName")); // 有冲突会显示错误提示;若没有冲突将不会显示提示文字
					return false;
				}
				return true;// 保存
			}

			@Override
			public void btnOkClick() {
				showWaiting(adapter.getLocalString("Pips_Group_RenameGroup_Waiting"), true);
				if (serialGroup != null) {
					serialGroup.setGroupName(getInput().trim());
				} else {
					versionGroup.setGroupName(getInput().trim());
				}
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						if (serialGroup != null) {
							OISEditorProcessor.updateSerialGroupName(serialGroup);
						} else {
							OISEditorProcessor.updateVersionGroupName(versionGroup);
						}
						ExplorerAutoSyncManager.getInstance().checkAndDoSync();
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								showWaiting("", false);
								close();// 重命名完成关闭窗口
								page.refreshGroupList();
							}
						});
						log.info("rename group end");
					}
				});
			}
		};
		OBaseFrame editor = OISEditorTool.getParentFrame(page);
		nameEditor.setInput(oldGroupName);
		nameEditor.setFrameIcon(editor.getFrameIcon());
		nameEditor.open();
		nameEditor.lockFrame(editor);
	}
	
	/**
	 * Entry for adding a group member. It needs a signed-in user, and insurance record nodes need
	 * VIP or the named function. A template without unstructured data creates a member straight
	 * away; otherwise the user picks import, load from existing infos, or a creatable file type
	 * for a new member.
	 */
	public void addIs() {
		if (!DordeniaUtil.isLogin()) {// 判断用户有无登录
			DordeniaUtil.showLoginFrame(OISEditorTool.getParentFrame(page));
			return;
		}
		String infocatPath = PercNodeHelper.getInfoCatPath(model.getPercnode().getFullPathList());
		if (PercNodeHelper.isInsuranceRecordNode(infocatPath)) {
			if (!ExplorerVipUtils.isVip() && !ExplorerVipUtils.hasFuncAccess("004003001")) {
				ExplorerVipUtils.lookVipRights("004003001");
				return;
			}
		}

		if (!InfoSnippetHelper.isEnableUnstrucData(model.getInfoSnippet().getIstemplate())) {
			newGroupInfo(null, null);
			return;
		}
		InfoSnippet info = model.getInfoSnippet();
		String groupTypeName = null;
		if (info.getInfoType() == InfoType.GROUP_SERIAL) {
			groupTypeName = adapter.getLocalString("Pips_Group_Serial");
		} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
			groupTypeName = adapter.getLocalString("Pips_Group_Version");
		} else {
			return;
		}
		List<String> types = null;
		List<FileTypeEnum> enableFileTypes = InfoSnippetHelper.getEnableFileTypes(info.getIstemplate());
		types = OISEditorProcessor.getCanNewFileTypes(enableFileTypes);
		ChooseGroupMemberAddWayFrame selector = new ChooseGroupMemberAddWayFrame(
				String.format(adapter.getLocalString("Pips_Group_AddMember"), groupTypeName),
				adapter.getLocalString("Pips_Group_Add_SelectType"), types) {
			@Override
			public void waySelected(String type) {
				if (type.equals("import_member")) {
					page.showWaitingPane();
					importGroupInfo(InfoSnippetHelper.getEnableFileFormats(model.getInfoSnippet().getIstemplate()));
					page.closeWaitingPane();
				} else if (type.equals("load_member")) {
					page.showWaitingPane();
					loadInfoToGroup();
					page.closeWaitingPane();
				} else {
					newGroupInfo(type, null);
				}
			}
		};
		OBaseFrame editor = OISEditorTool.getParentFrame(page);
		selector.setFrameClass(editor.getFrameClass());
		selector.setFrameIcon(editor.getFrameIcon());
		selector.open();
		selector.lockFrame(editor);
	}

	/**
	 * 加载关联is功能
	 */
	@SuppressWarnings("unchecked")
	private void loadInfoToGroup() {
		// Picks existing infos to load into the group, hiding ones open in any editor and current
		// members, with the path list limited to this group. The choice opens a load editor marked
		// with the group; once it reports an update, the originals of loaded infos whose load was
		// not cancelled are offered for deletion. Errors are logged at info level.
		try {
			String treePath = "[1]";
			String newPath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
			OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(
					adapter.getLocalString("Pips_Operation_Window_ADDNewSerino"), newPath, 1,
					adapter.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"), true, "",
					adapter.getLocalString("Pips_Operation_Next"), false, false, "", true, true);
			fileWin.setTreePath(treePath);
			// 添加filter功能
			// 文件列表过滤目前打开已经加载过的内容
			IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
			List<String> filterIds = OISEditorCache.getOpenedIsids();
			filterIds.addAll(model.getListIsid());
			filter.setIds(filterIds);
			fileWin.getTablePane().getModel().addFilter(filter);
			// 文件树根路径信息过滤
			OPathSelectorFilterLoadGroupInfo pathSelectFilter = new OPathSelectorFilterLoadGroupInfo();
			String groupid = "";
			if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
				groupid = model.getInfoSnippet().getSerialGroupId();
			} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
				groupid = model.getInfoSnippet().getVersionGroupId();
			}
			pathSelectFilter.getGroupidList().add(groupid);
			fileWin.getPathSelector().addFilter(pathSelectFilter);

			fileWin.addListeners(new OPipsSelectFilesWindowListener() {
				public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
					fileWin.close();
					List<IsView> islist = (List<IsView>) opsfwe.getInfors();
					OISEditorFactory factory = new OISEditorFactory();
					HashMap<String, Object> initdata = new HashMap<>();
					initdata.put("percpath", model.getInfoSnippet().getNodeid());
					List<String> loadisList = new ArrayList<>();
					for (int i = 0; i < islist.size(); i++) {
						loadisList.add(islist.get(i).getId());
					}
					initdata.put("loadedIs", loadisList);
					if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
						initdata.put("sequenceimport", true);
						initdata.put("sergroupid", model.getInfoSnippet().getSerialGroupId());
					} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
						initdata.put("versionimport", true);
						initdata.put("vergroupid", model.getInfoSnippet().getVersionGroupId());
					}
					InfoSource source = new InfoSource();
					source.setSrcType(1);
					initdata.put("source", source);
					ONormalFrame iseditor = factory.createOISEditor(OISEditorType.LOAD_INFO, initdata);
					factory.getOISEditorView().addISEditorListener(new ISEditorListener(){

						@Override
						public void fireISEditorChanged(ISEditorEvent editorEvent) {
							if (editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE) {
								List<IsView> willDelIslist = new ArrayList<IsView>();
								OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView()
										.getParentModel();
								List<String> listCancelLoadIs = importmodel.getListCancelLoadIs();
								// 获取已经从群中取消连接的信息群
								if (!listCancelLoadIs.isEmpty()) {
									// Keeps the loaded views whose ids are not among the cancelled
									// ones.
									for (int i = 0; i < islist.size(); i++) {
										if (!listCancelLoadIs.contains(islist.get(i).getId())) {
											willDelIslist.add(islist.get(i));
										}
									}
								} else {
									willDelIslist.addAll(islist);
								}
								if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
									doAfterLoadSerialnoVersion(willDelIslist, true);
								} else {
									doAfterLoadSerialnoVersion(willDelIslist, false);
								}
							}
						}});
					OBaseFrame editor = OISEditorTool.getParentFrame(page);
					iseditor.open();
					iseditor.lockFrame(editor);
				}
			});
			OBaseFrame editor = OISEditorTool.getParentFrame(page);
			fileWin.open();
			fileWin.lockFrame(editor);

		} catch (Exception ex) {
			log.info(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Offers to delete the originals of infos just loaded into a group, asking twice. For several
	 * infos the message names the kind, the node of the first and the count; for one it names its
	 * title with a suffix.
	 */
	private void doAfterLoadSerialnoVersion(final List<IsView> views, boolean isSerialno) {
		if (views == null || views.isEmpty())
			return;
		String title = adapter.getLocalString("AfterLoadSerialnoVersion_Title");
		String msg = "";
		if (views.size() > 1) {
			msg = adapter.getLocalString("AfterLoadSerialnoVersion_Tipmsg_DeleteOnes");
			String nodeid = views.get(0).get("nodeid").toString();
			Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, true, true);
			String nodename = percNode.getDispName();
			if (isSerialno) {
				msg = String.format(msg, adapter.getLocalString("AfterLoadSerialnoVersion_Tip_Serialno"),
						nodename, views.size());
			} else {
				msg = String.format(msg, adapter.getLocalString("AfterLoadSerialnoVersion_Tip_Version"),
						nodename, views.size());
			}
		} else {
			msg = adapter.getLocalString("AfterLoadSerialnoVersion_Tipmsg_DeleteOne");
			String nodeid = views.get(0).get("nodeid").toString();
			Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, true, true);
			String nodename = percNode.getDispName();
			String localtitle = views.get(0).get("localtitle").toString();
			// The suffix is the version, else a non-zero serial number: title Plan with an empty
			// version and serialno 3 reads Plan_3.
			Object objVer = views.get(0).get("version");
			if (objVer != null && !objVer.toString().isEmpty()) {
				localtitle = localtitle.concat("_");
				localtitle = localtitle.concat(objVer.toString());
			} else {
				Object objSer = views.get(0).get("serialno");
				if (objSer != null && (int) objSer != 0) {
					localtitle = localtitle.concat("_");
					localtitle = localtitle.concat(objSer.toString());
				}
			}
			if (isSerialno) {
				msg = String.format(msg, adapter.getLocalString("AfterLoadSerialnoVersion_Tip_Serialno"),
						nodename, localtitle);
			} else {
				msg = String.format(msg, adapter.getLocalString("AfterLoadSerialnoVersion_Tip_Version"),
						nodename, localtitle);
			}
		}
		final OConfirmFrame confirm = new OConfirmFrame(title, "", msg, 
				ConfirmType.CONFIRM, new boolean[] { true, false, true }) {
			@Override
			public void btnOkClick() {
				close();
				// 再次确认是否删除已加载到群中的原信息
				String deleteMsg = adapter.getLocalString("AfterLoadSerialnoVersion_Confirm_Delete");
				OConfirmFrame confirmDelete = new OConfirmFrame(this.title, "", deleteMsg,
						ConfirmType.CONFIRM, new boolean[] { true, false, true }) {
					@Override
					public void btnOkClick() {
						// The second confirmation turns into a waiting pane with its buttons
						// disabled, then deletes on its own thread as one batch task sharing one
						// operation id, closes itself and starts a sync.
						OWaiting waitpane = new OWaiting(adapter.getLocalString("AfterLoadSerialnoVersion_Tip_DeleteInfo"));
						getWorkpane().removeAll();
						setWorkPane(waitpane);
						setCloseButtonEnabled(false);
						getBtnYes().setEnabled(false);
						getBtnClose().setEnabled(false);
						revalidate();
						repaint();
						Thread threadDelete = new Thread() {
							@Override
							public void run() {
								TaskService.getInstance().startTask(TaskConstants.TYPE_BATCH);
								String operid = DataStoreUtil.createGlobalSimpleID();
								for (int i = 0; i < views.size(); i++) {
									OISEditorProcessor.deleteInfoSnippet(views.get(i).getId(), false, operid);
								}
								TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);
								close();
								ExplorerAutoSyncManager.getInstance().checkAndDoSync();
							}
						};
						threadDelete.setName("DeleteInfosnippetAfterLoadSerialnoVersion");
						threadDelete.start();
					}
				};
				confirmDelete.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
				confirmDelete.getBtnYes().setText(adapter.getGlobalString("Global_Button_Ok"));
				confirmDelete.getBtnYes().addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
					}
				});
				OBaseFrame editor = OISEditorTool.getParentFrame(page);
				confirmDelete.open();
				confirmDelete.lockFrame(editor);
			}
		};
		confirm.getBtnYes().setText(adapter.getLocalString("AfterLoadSerialnoVersion_Button_Delete"));
		confirm.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		OBaseFrame editor = OISEditorTool.getParentFrame(page);
		confirm.open();
		confirm.lockFrame(editor);
	}

	/**
	 * Imports files as new group members. The chooser allows several files, filtered to the
	 * template's formats. On OK a background thread copies phone files to temporary files; on
	 * failure the temporary imports are deleted, on success the chooser closes and an import
	 * editor opens with the paths and the group marking.
	 */
	private void importGroupInfo(List<String> dformat) {
		try {
			log.info("importNewSerialno start");
			final OLocalSelectFilesWindow localFileWindow = new OLocalSelectFilesWindow(
					adapter.getLocalString("Pips_Operation_Window_ImportNewSerino"), // 界面的标题
					adapter.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"),
					false, null, null,
					adapter.getLocalString("Pips_Operation_Next"), OLocalSelectFilesWindow.ChooseDataType.FILE,
					true, adapter.getLocalString("Pips_Operation_Window_Import_CheckBoxText"), true, true);
			localFileWindow.setChooseDataType(ChooseDataType.FILE);
			localFileWindow.setMultipleChoice(true);// 多选
			localFileWindow.setIsHasCheckBox(false);// CheckBox不需要显示
			if (!InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
				// 没有期次定义
				localFileWindow.setIsHasCheckBox(false);
			}
			OFileListTableFilter filter = new OFileListTableFilter();
			filter.setDformat(dformat);
			localFileWindow.getTablePane().getModel().addFilter(filter);
			localFileWindow.naviToDefaultPath();
			localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {
				public void actionCompleted(final OLocalSelectFilesWindowEvent olsfwe) {
					log.info("localFileWindow btnok clicked,exec actionCompleted");
					Thread thread = new Thread() {
						public void run() {
							List<FileItem> files = olsfwe.getFiles();
							List<String> filePathes = new ArrayList<>();
							Boolean result = createTempFiles(this, files, filePathes);
							if (!result) {
								if (!listTempImport.isEmpty()) {
									Iterator<File> ite = listTempImport.iterator();
									while (ite.hasNext()) {
										File file = ite.next();
										file.delete();
									}
									listTempImport.clear();
								}
								return;
							}
							SwingUtilities.invokeLater(() -> {
							localFileWindow.close();
							OISEditorFactory factory = new OISEditorFactory();
							HashMap<String, Object> initdata = new HashMap<>();
							initdata.put("percpath", model.getInfoSnippet().getNodeid());
							initdata.put("filepath", filePathes);
							initdata.put("addgroupinfo", true);
							if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
								initdata.put("sequenceimport", true);
								initdata.put("sergroupid", model.getInfoSnippet().getSerialGroupId());
							} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
								initdata.put("versionimport", true);
								initdata.put("vergroupid", model.getInfoSnippet().getVersionGroupId());
							}
							InfoSource source = new InfoSource();
							source.setSrcType(1);
							initdata.put("source", source);
							ONormalFrame iseditor = factory.createOISEditor(OISEditorType.IMPORT, initdata);
							factory.getOISEditorView().addISEditorListener(new ISEditorListener(){

								@Override
								public void fireISEditorChanged(ISEditorEvent editorEvent) {
									if (editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE) {
										OISEditorImportModel parentModel = (OISEditorImportModel) factory
												.getOISEditorView().getParentModel();
									}
								}});
							OBaseFrame editor = OISEditorTool.getParentFrame(page);
							iseditor.open();
							iseditor.lockFrame(editor);
							});
						};
					};
					thread.setName("importNewSerialno");
					thread.start();
				}
			});
			OBaseFrame editor = OISEditorTool.getParentFrame(page);
			localFileWindow.setFrameClass(editor.getFrameClass());
			localFileWindow.setFrameIcon(editor.getFrameIcon());
			localFileWindow.open();
			localFileWindow.lockFrame(editor);
			log.info("importNewSerialno end");
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 创建新序列群成员或版本
	 */
	private void newGroupInfo(final String filetype, List<String> filepaths) {
		// Opens the create-member frame for the group type: serial groups get the current view and
		// serial group id, version groups a copy of the current views, the node id and the version
		// group id. Closing either frame deletes recorded temporary import files when its data
		// holds a non-empty filepath entry.
		if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
			Map<String, Object> data = new HashMap<>();
			data.put("selectedIsview", OISEditorProcessor.transformInfoSnippet(model.getInfoSnippet()));
			data.put("sergroupid", model.getInfoSnippet().getSerialGroupId());
			data.put("filetype", filetype);
			data.put("filepaths", filepaths);
			final CreateSerialnoFrame serialnoFrame = new CreateSerialnoFrame(data) {
				@Override
				public void doAfterClose() {
					// 如果是导入数据则清除临时文件
					if (data.get("filepath") != null && !data.get("filepath").toString().isEmpty()) {
						if (!listTempImport.isEmpty()) {
							Iterator<File> ite = listTempImport.iterator();
							while (ite.hasNext()) {
								File file = ite.next();
								file.delete();
							}
							listTempImport.clear();
						}
					}
				}
			};
			OBaseFrame editor = OISEditorTool.getParentFrame(page);
			serialnoFrame.open();
			serialnoFrame.lockFrame(editor);
		} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
			// 创建新版本
			final List<IsView> curListView = new ArrayList<>();
			curListView.addAll(model.getCurIsViews());
			Map<String, Object> data = new HashMap<>();
			data.put("nodeid", model.getInfoSnippet().getNodeid());
			data.put("isviews", curListView);
			data.put("filetype", filetype);
			data.put("sergroupid", model.getInfoSnippet().getVersionGroupId());
			data.put("filepaths", filepaths);
			data.put("createtype", CreateVersionType.CREATE_DEFAULT_IS);
			final CreateVersionFrame serialnoFrame = new CreateVersionFrame(data) {
				@Override
				public void doAfterClose() {
					// 如果是导入数据则清除临时文件
					if (data.get("filepath") != null && !data.get("filepath").toString().isEmpty()) {
						if (!listTempImport.isEmpty()) {
							Iterator<File> ite = listTempImport.iterator();
							while (ite.hasNext()) {
								File file = ite.next();
								file.delete();
							}
							listTempImport.clear();
						}
					}
				}
			};
			OBaseFrame editor = OISEditorTool.getParentFrame(page);
			serialnoFrame.open();
			serialnoFrame.lockFrame(editor);
		}
	}

	/**
	 * 创建文件
	 * 
	 * @param thread
	 * @param fileItems
	 * @param pathList
	 */
	private boolean createTempFiles(final Thread thread, List<FileItem> fileItems, List<String> pathList) {
		// Fills pathList with one path per chosen file and reports whether every file got one.
		// Local files keep their path; phone files are copied one at a time into a temp folder
		// named by the current milliseconds, and the waiting frame opens at the first phone file.
		// A copy error clears the list and stops; an empty copy result or another source leaves a
		// gap, so three files with one empty copy give two paths and false.
		this.stopLoad = false;
		File tempfile = null;
		List<String> filePathes = new ArrayList<String>();
		List<FileItem> phoneItems = new ArrayList<FileItem>();
		boolean hasPhonefile = false;
		boolean hasException = false;
		boolean successful = true; // 文件是否创建成功
		FileItemManager manager = new FileItemManager();
		for (Iterator<FileItem> it = fileItems.iterator(); it.hasNext();) {
			FileItem fileItem = it.next();
			if (fileItem.getSource().equals(DataSource.Phone)) {// 手机文件
				if (waitingFrame != null) {
					if (!hasPhonefile) {
						addListenerToWaitingFrame(thread);
						OBaseFrame editor = OISEditorTool.getParentFrame(page);
						waitingFrame.open();
						waitingFrame.lockFrame(editor);
					}
				}
				hasPhonefile = true;
				phoneItems.clear();
				phoneItems.add(fileItem);
				try {
					// Cancelling the waiting frame sets stopLoad, checked before each copy and
					// again after the loop.
					if (!this.stopLoad) {
						filePathes = manager.copyFilesFromDevice(phoneItems, DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA
								+ File.separator + new Date().getTime());
					} else {
						return false;
					}
					if (filePathes == null || filePathes.isEmpty() || filePathes.get(0) == null
							|| filePathes.get(0).isEmpty()) {
						continue;
					}
					tempfile = new File(filePathes.get(0));
					listTempImport.add(tempfile);
					pathList.add(tempfile.getPath());
				} catch (Exception e) {
					hasException = true;
					successful = false;
					pathList.clear();
					log.error(e);
					break;
				}
			} else if (fileItem.getSource().equals(DataSource.System)) {// 本地文件
				pathList.add(fileItem.getPath());
			}
		}
		if (pathList.size() != fileItems.size()) {
			successful = false;
		}
		if (this.stopLoad) {
			return false;
		}
		// On failure with phone files the waiting frame closes and a copy-failed alert shows.
		if (!successful) {
			if (hasPhonefile) {
				normalCloseWaitingFrame();
				// 如果拷贝文件失败，提示异常信息拷贝文件失败
				OISEditorTool.showAlertFrame(page, adapter.getGlobalString("Widget_FileList_FileAlert"));
			}
			pathList.clear();
		} else {
			if (hasPhonefile) {
				normalCloseWaitingFrame();
			}
		}
		return successful;
	}
	
	/**
	 * Swaps in an executer that does nothing before closing, so a normal close does not set
	 * stopLoad the way a user cancel does.
	 */
	private void normalCloseWaitingFrame() {
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {
			}

			@Override
			public void doAfterClose() {
			}
		};
		waitingFrame.setFrameExecuter(frameExecuter);
		waitingFrame.close();
	}
	/**
	 * Replaces every earlier listener on the cancel button with one that closes the frame, and
	 * installs the executer that sets stopLoad before close; the thread is only logged, not
	 * interrupted.
	 */
	private void addListenerToWaitingFrame(final Thread thread) {
		ActionListener[] actionListeners = waitingFrame.getBtnNo().getActionListeners();
		for (int i = 0; i < actionListeners.length; i++) {
			ActionListener actionListener = actionListeners[i];
			waitingFrame.getBtnNo().removeActionListener(actionListener);
		}
		waitingFrame.getBtnNo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				waitingFrame.close();
			}
		});
		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {
				// 取消加载从手机同步来的文件
				stopLoad = true;
				log.info("thread.stop —" + thread);
			}
			@Override
			public void doAfterClose() {
			}
		};
		waitingFrame.setFrameExecuter(frameExecuter);
	}
	
	/**
	 * Takes the edited info out of its group after confirmation; the confirming button is No,
	 * relabelled OK. Its standalone title is the title plus _ and the serial number or version
	 * name, so Plan with serial 2 becomes Plan_2. On a title conflict a clone with that title goes
	 * to the conflict dialog; otherwise the snippet itself drops its group id and number or
	 * version, takes the title, and the remove thread starts.
	 */
	public void removeIs() {
		OConfirmFrame frame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "OISEditor",
				adapter.getLocalString("OISEditor_Tip_RemoveGroupInfo"), ConfirmType.CONFIRM,
				new boolean[] { false, true, true }) {
			@Override
			public void btnNoClick() {
				super.btnNoClick();
				String localtitle="";
				if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
					localtitle = InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()) + "_"
							+ model.getInfoSnippet().getSerialNo();
				} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
					localtitle = InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()) + "_"
							+ model.getInfoSnippet().getVersionName();
				}
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype", OISEditorType.WHOLE_CREATE);
				mapdata.put("percpath", model.getPath());
				mapdata.put("localtitle", localtitle);
				ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
				conflict.startcheck();
				if (conflict.isConflict()) {
					try {
						InfoSnippet info = (InfoSnippet) model.getInfoSnippet().clone();
						info.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()), localtitle);
						showISConflictFrameRemove(conflict, info);
					} catch (Exception ex) {
						log.error(OriLog.logStack(ex));
					}
				} else {
					InfoSnippet infoSnippet = model.getInfoSnippet();
					if (infoSnippet.getInfoType() == InfoType.GROUP_SERIAL) {
						localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet) + "_"
								+ infoSnippet.getSerialNo();
						infoSnippet.setSerialGroupId("");
						infoSnippet.getMainstruct().put("serialno", 0);
					} else if (infoSnippet.getInfoType() == InfoType.GROUP_VERSION) {
						localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet) + "_"
								+ infoSnippet.getVersionName();
						infoSnippet.setVersionGroupId("");
						infoSnippet.getMainstruct().put("version", "");
					}
					String localTitleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
					infoSnippet.getMainstruct().put(localTitleKey, localtitle);
					model.startRemoveInfoThread();
				}
			}
		};
		frame.getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
		frame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		frame.open();
		frame.lockFrame(parent);
	}
	
	/**
	 * Applies the chosen resolution to the detached copy: every choice first clears the old group
	 * id and number or version; rename and copy also set the chosen title, cover deletes the
	 * conflicting info, and merge or version then join the given or a newly created default group.
	 * The copy becomes the model's snippet before the remove thread starts; cancel does nothing.
	 */
	public void showISConflictFrameRemove(ConflictResolutionEx conflict, final InfoSnippet info) {
		PipsConflictResolveModel conflictmodel = new PipsConflictResolveModel(conflict.getMapResolutionType(),
				conflict.getMapResolutionData());
		conflictmodel.setIsConflictSingleInfo(conflict.isConflictSingleInfo());
		OConflictResolvePanel panel = new OConflictResolvePanel(conflictmodel);
		panel.addConflictResolvedListener(new ConflictResolvedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void conflictResolved(ConflictResolvedEvent event) {
				ResolutionType resolutionType = event.getResolutionType();
				Object value = event.getValue();
				if (resolutionType == null || value == null) {
					// 即点击了取消按钮
					return;
				}
				Map<String, Object> mapdata = (Map<String, Object>) value;
				if(resolutionType.equals(ResolutionType.RENAME))
				{
					OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
					if (info.getInfoType() == InfoType.GROUP_SERIAL) {
						info.setSerialGroupId("");
						info.getMainstruct().put("serialno", 0);
					} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
						info.setVersionGroupId("");
						info.getMainstruct().put("version", "");
					}
				}else if (resolutionType.equals(ResolutionType.COPY)){
					OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
					if (info.getInfoType() == InfoType.GROUP_SERIAL) {
						info.setSerialGroupId("");
						info.getMainstruct().put("serialno", 0);
					} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
						info.setVersionGroupId("");
						info.getMainstruct().put("version", "");
					}
				}else if (resolutionType.equals(ResolutionType.COVER)){
					OISEditorProcessor.deleteInfoSnippet(mapdata.get("coverid").toString(), true);
					if (info.getInfoType() == InfoType.GROUP_SERIAL) {
						info.setSerialGroupId("");
						info.getMainstruct().put("serialno", 0);
					} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
						info.setVersionGroupId("");
						info.getMainstruct().put("version", "");
					}
				}else if (resolutionType.equals(ResolutionType.MERGE2GROUP)){
					if (info.getInfoType() == InfoType.GROUP_SERIAL) {
						info.setSerialGroupId("");
						info.getMainstruct().put("serialno", 0);
					} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
						info.setVersionGroupId("");
						info.getMainstruct().put("version", "");
					}
					MainStruct maincontent = info.getMainstruct();
					maincontent.put("serialno", mapdata.get("serialno"));
					Object objSergroupid = mapdata.get("sergroupid");
					if (objSergroupid == null) {
						String infoidSer = mapdata.get("infoid_ser").toString();
						InfoSnippet infoSer = OISEditorProcessor.getInfoSnippet(infoidSer, "", false);
						String defaultSerialGroup = OISEditorProcessor.createDefaultSerialGroup(infoSer);
						if (defaultSerialGroup != null) {
							info.setSerialGroupId(defaultSerialGroup);
						}
					} else {
						info.setSerialGroupId(objSergroupid.toString());
					}
				}else if (resolutionType.equals(ResolutionType.VERSION)){
					if (info.getInfoType() == InfoType.GROUP_SERIAL) {
						info.setSerialGroupId("");
						info.getMainstruct().put("serialno", 0);
					} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
						info.setVersionGroupId("");
						info.getMainstruct().put("version", "");
					}
					MainStruct maincontent = info.getMainstruct();
					maincontent.put("version", mapdata.get("version"));
					Object objVergroupid = mapdata.get("vergroupid");
					if (objVergroupid == null) {
						String infoidVer = mapdata.get("infoid_ver").toString();
						InfoSnippet infoVer = OISEditorProcessor.getInfoSnippet(infoidVer, "", false);
						String defaultVerGroup = OISEditorProcessor.createDefaultVersionGroup(infoVer);
						if (defaultVerGroup != null) {
							info.setVersionGroupId(defaultVerGroup);
						}
					} else {
						info.setVersionGroupId(objVergroupid.toString());
					}
				}
				model.setInfoSnippet(info);
				model.startRemoveInfoThread();
			}
		});
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
		frame.open();
		OBaseFrame parent = OISEditorTool.getParentFrame(page);
		frame.lockFrame(parent);
	}
	
	
	/**
	 * Set only when createIsByNormalFile resolved a local-format file.
	 */
	public IsFileResolverData getResolver() {
		return resolver;
	}

	public void setModel(OISEditorBatchModel model) {
		this.model = model;
	}

	/**
	 * Must run before any event reaches this controller.
	 */
	public void setPanel(OISEditorBatchPanel panel) {
		page = panel;
	}
	
	public String getPathAttach() {
		return pathAttach;
	}

	public void setPathAttach(String pathAttach) {
		this.pathAttach = pathAttach;
	}

	public String getPathSelectAttachInfo() {
		return pathSelectAttachInfo;
	}

	public void setPathSelectAttachInfo(String pathSelectAttachInfo) {
		this.pathSelectAttachInfo = pathSelectAttachInfo;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public boolean isChangeView() {
		return changeView;
	}

	public void setChangeView(boolean changeView) {
		this.changeView = changeView;
	}
	
	public boolean isUdataLoadSuc() {
		return udataLoadSuc;
	}

	public void setUdataLoadSuc(boolean udataLoadSuc) {
		this.udataLoadSuc = udataLoadSuc;
	}

	/**
	 * Reopens the editor after a chat room download: a fresh OPEN model with the same isids, the
	 * shown isid, the current time period id for it and the switch path, inheriting frame state,
	 * temp files and layout flags, is handed to listeners in an ISEDITOR_CHANGE event.
	 */
	@Override
	public void commuInfoDownload() {
		Map<String, Object> initdata = new HashMap<String, Object>();
		initdata.put("isid", model.getListIsid());
		initdata.put("showisid", model.getIsid());
		Map<String, String> tpids = new HashMap<String, String>();
		tpids.put(model.getIsid(), DordeniaSystem.getInstance().getCurTimeperiodId());
		initdata.put("tpid", tpids);
		initdata.put("switchpath", model.getSwitchPath());
		//重新打开编辑器
		OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorType.OPEN, initdata);
		openModel.setFrameState(model.getFrameState());
		openModel.setListTempFiles(model.getListTempFiles());
		openModel.setRight(model.isRight());
		openModel.setShowStruct(model.isShowStruct());
		openModel.setMaxEditor(model.isMaxEditor());
		page.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CHANGE, openModel));
	}
}
