/*
 * Handles the explorer's business actions on the items selected in the current list pane: copy,
 * move, import, export, share, delete, search, creating new items and adding members to serial or
 * version groups. Toolbar and menu events arrive through actionPerformed and the listener
 * callbacks, which read the selection from the TableShowPane and then open a chain of dialogs,
 * such as path or file pickers, import-way and format choosers and confirmations. The last step of
 * each chain fills an initdata map and asks OISEditorFactory for an editor frame of the matching
 * OISEditorType, which is shown and given the frame's external controller as listener. Copying
 * phone files, deleting items and checking share sizes run on a separate thread or the
 * FixedThreadPool and return to the event thread through SwingUtilities.invokeLater. The model
 * supplies the current path, node, template and a temp folder whose copied files are deleted when
 * an import fails.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.apputil.ISEditorPathReader;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.OSelectedAlertDialog;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.element.CheckBoxEle;
import com.dordenia.app.explorer.percept.importcontact.comp.CsvMatchAlertFrame;
import com.dordenia.app.explorer.percept.importcontact.comp.SelectCsvFileFrame;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvEntity;
import com.dordenia.app.explorer.percept.importcontact.util.CsvUtil;
import com.dordenia.app.explorer.percept.importcontact.util.TransContactToIs;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.widget.basic.OFileTypeMenu;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.comparator.IsViewSortnumComparator;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneLinkFilter;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterLoadGroupInfo;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseImportWayFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.WaitingFrame;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateSerialnoFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateVersionFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ExportPersonNameFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.RadioButtonEle;
import com.dordenia.app.explorer.widget.iseditor.view.share.CheckCloudAlertFrame;
import com.dordenia.app.explorer.widget.iseditor.view.share.ChooseShareTypeFrame;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.query.blutil.QueryUtil;
import com.dordenia.app.query.data.QueryBean;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.tool.frame.HtmlViewerPane;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilterImpl;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.element.FilterItem;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.framework.widget.basic.model.OFileListTableFilter;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * One instance serves as listener for toolbar buttons, menu items, the list view, the list pane
 * model and the search field document, so all these callbacks share the curTable, waitComp and
 * model state below.
 */
public class BusinessOperationController implements ActionListener, IsListViewListener, IsListPaneModelListener, SearchFieldMouseListener, DocumentListener{
	
	/**
	 * Owning explorer window: it supplies the toolbar, data pane, model, external controller and
	 * waiting overlay, and addInnerFrame locks dialogs to it.
	 */
	private PerceptFrame frame;
	private PerceptToolBar toolBar;
	/**
	 * Pane the actions work on. Most handlers reload it from tableShowPane.getSelectedTable()
	 * before reading the selection, but the delete command uses whatever an earlier event left
	 * here.
	 */
	private OIsListPane curTable;
	private TableShowPane tableShowPane;
	private ExplorerModel model;
	private ExplorerUIModel uimodel;
	/**
	 * Selection captured by isListViewClicked; on a double-click on a group it is replaced by the
	 * group's member list.
	 */
	private List<IsView> selectedItems;
	private UIAdapterUtil uIAdapterUtil;
	/**
	 * Shared ordering for IsViews. Lists are sorted in place with it throughout, so lists passed
	 * in by callers come back reordered.
	 */
	private IsViewSortnumComparator sortComparator;
	/**
	 * Component that carries the wait cursor during an action: the toolbar button itself, or the
	 * current table when the event came from a menu item.
	 */
	private JComponent waitComp;
	/**
	 * Shown by createTempFiles while phone files are copied; closing it through its cancel button
	 * sets stopLoad.
	 */
	private WaitingFrame waitingFrame;
	/**
	 * Extra listener added to import editors next to the frame's external controller.
	 */
	private IsEditorControl isEditorControl;
	

	/**
	 * Volatile because the waiting frame's close handler sets it on the event thread while
	 * createTempFiles reads it on the copying thread between files.
	 */
	private volatile boolean stopLoad;

	protected static Logger log = OriLog.getLogger(BusinessOperationController.class);
	protected static PerformLogger logger = new PerformLogger();
	
	/**
	 * Group-kind keys. Besides choosing the branch, they form localization keys such as
	 * "Pips_Group_Serial" and the help document name "SerialHelp.html".
	 */
	private final static String GROUP_SERIAL = "Serial";
	private final static String GROUP_VERSION = "Version";
	
	
	/**
	 * Needs a frame whose data pane is a TableShowPane (cast below) and whose model is ready,
	 * since model, uimodel and the temp path are read or set once here.
	 */
	public BusinessOperationController(PerceptFrame frame){
		this.frame = frame;
		this.toolBar = frame.getPercToolBar();
		this.tableShowPane = (TableShowPane)frame.getDataShowPane();
		this.model = frame.getModel();
		this.uimodel = model.getUimodel();
		sortComparator = new IsViewSortnumComparator();
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// Each controller gets its own temp folder name: the system temp directory plus the
		// current time in milliseconds, e.g. <tmpdir>/1700000000000. Phone files copied for import
		// land there.
		model.setTempPath(System.getProperty("java.io.tmpdir")+File.separator+new Date().getTime());
		initWaitingFrame();
}
	
	/**
	 * Creates the shared waiting frame once, so later imports reuse it and only rewire its cancel
	 * handling.
	 */
	private void initWaitingFrame() {
		waitingFrame = new WaitingFrame(uIAdapterUtil.getLocalString("Pips_Import_DialogWaiting"));
		isEditorControl = new IsEditorControl(frame);
	}

	/**
	 * Builds checkbox rows for a group's members, labelled so versions and serial positions can be
	 * told apart. The items list is reordered in place.
	 */
	public List<CheckBoxEle> isViewsToCheckBoxEles(List<IsView> items,boolean isSerialno){
		if(isSerialno){
			// Sorting and then reversing gives descending comparator order; the isSerialno flag
			// leads to the same ordering in both branches.
			Collections.sort(items, sortComparator);
			Collections.reverse(items);
	    }else{ //catch sort by version
	    	Collections.sort(items, sortComparator);
	        Collections.reverse(items);
	    }
	    
		List<CheckBoxEle> eles = new ArrayList<CheckBoxEle>();
		
		// Label = localtitle, then "_" + version when a version is set, then "_" + a position
		// count when serialno is not "0".
		for(int i=0;i<items.size();i++){
			IsView isv = items.get(i);
			StringBuilder extend = new StringBuilder();
			extend.append(isv.get("localtitle").toString());
			
			Object vobj = isv.get("version");
			if(vobj!=null && !vobj.toString().isEmpty()){
				extend.append("_");
				extend.append(vobj.toString());
			}
			
			// The serial suffix is the row's position counted from the end, not the stored
			// serialno: with three serial items the first row gets "_3" and the last "_1".
			Object sobj = isv.get("serialno");
			if(sobj!=null && !sobj.toString().equals("0")){
				extend.append("_");
				extend.append(items.size()-i);
			}
			
			CheckBoxEle ele = new CheckBoxEle(extend.toString(),isv);
			eles.add(ele);
		}
		
		return eles;
	}

	/**
	 * Dispatches on the action command. Selection-based commands show an alert and return on an
	 * empty selection, and every branch that sets the wait cursor clears it again before leaving.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		final String command = e.getActionCommand();
		// Every registered source is assumed to be a JComponent; the cast throws otherwise.
		JComponent comp = (JComponent)e.getSource();
		// A toolbar button shows its own wait cursor; for other sources the table does, loading
		// curTable only if no earlier event has set it.
		if(comp instanceof OToolBarButton){
			waitComp = (JComponent)e.getSource();
		}else{
			if(curTable==null)
			curTable = tableShowPane.getSelectedTable();
			waitComp = curTable;
		}
		// Anchor just below the source component, used for the sort and view-type popups.
		Point pos = new Point(0, comp.getHeight());

		// Copy and move share the same flow: reload the selection, then changePathMany with COPY
		// or MOVE opens the destination picker.
		if ("copy".equals(command)) {
			log.info("actioncommand is copy");		
			waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			curTable = tableShowPane.getSelectedTable();
			List<IsView> items = curTable.getSelectedIsViews();
			if(items.isEmpty()){
				nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Copy"), uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
				waitComp.setCursor(null);
				return;
			}
			changePathMany(items,OISEditorFactory.OISEditorType.COPY);
			waitComp.setCursor(null);
		} else if ("move".equals(command)) {
			log.info("actioncommand is move");
			waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			curTable = tableShowPane.getSelectedTable();
			List<IsView> items = curTable.getSelectedIsViews();
			if(items.isEmpty()){
				nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Move"), uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
				waitComp.setCursor(null);
				return;
			}
			changePathMany(items,OISEditorFactory.OISEditorType.MOVE);
			waitComp.setCursor(null);
			
		} else if ("import".equals(command)) {
			log.info("actioncommand is import");	
			waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// When the translated current path starts with the literal prefix "[2][2002]", a small
			// menu offers IS import or CSV contact import; both items come back to this method as
			// the "ImportIS" and "ImportCsv" commands.
			String path = OISEditorTool.translatePath(model.getCurPath());
			
			if(path.startsWith("[2][2002]")){
				showImportMenu(0,0,(JComponent)e.getSource());
			}else{
				importFile();
			}
			waitComp.setCursor(null);
			
		} else if ("export".equals(command)) {
			log.info("actioncommand is export");		
			waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			curTable = tableShowPane.getSelectedTable();
			List<IsView> items = curTable.getSelectedIsViews();
			if(items.isEmpty()){
				nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Export"), uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
				waitComp.setCursor(null);
				return;
			}
			
			exportMany(items,OISEditorFactory.OISEditorType.EXPORT);
			waitComp.setCursor(null);

			
		}else if ("delete".equals(command)) {
			// Delete reads curTable as it stands and sets no wait cursor; delMany itself only
			// opens a confirmation.
			List<IsView> items = curTable.getSelectedIsViews();
			if(items.isEmpty()){
				nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Delete"), uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
				return;
			}
			delMany(items);
		}else if ("share".equals(command)) {
			log.info("actioncommand is share");		
			waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			curTable = tableShowPane.getSelectedTable();
			List<IsView> items = curTable.getSelectedIsViews();
			if(items.isEmpty()){
				nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Share"), uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
			    waitComp.setCursor(null);
				return;
			}
			exportMany(items,OISEditorFactory.OISEditorType.SHARE);
			waitComp.setCursor(null);	
		} else if ("add".equals(command)) {
			log.info("actioncommand is add");
			add(e.getSource(),null);
		}else if(command.equals("SORT")){
			// The sort popup of the current table opens directly under the button.
			log.info("actioncommand is SORT");
    		curTable.getSortPopupMenu().show(comp, pos.x, pos.y);
		}else if(command.equals("VIEW_SWITCH")){
			log.info("actioncommand is VIEW_SWITCH");
					// Each click moves the view type along the cycle 12 → 11 → 0 → 12; any other
					// value is left unchanged.
					int viewType = curTable.getCurrentViewType();
					if(viewType == 12){
						curTable.getModel().setCurrentViewType(11);
					}else if(viewType == 11){
						curTable.getModel().setCurrentViewType(0);
					}else if(viewType == 0){
						curTable.getModel().setCurrentViewType(12);
					}
				
		}else if(command.equals("arrow")){
			// Arrow part of a drop-down button: the button's own command decides whether the
			// view-type popup or the sort popup opens.
			log.info("actioncommand is ODropDownButton.ARROW");
    		ODropDownButton bu = (ODropDownButton)comp;
    		if(bu.getActionCommand().equals("VIEW_SWITCH")){
    			curTable.getViewTypePopupMenu().show(comp, pos.x, pos.y);
    		}else{
    			curTable.getSortPopupMenu().show(comp, pos.x, pos.y);
    		}
    	}else if ("addSerialno".equals(command)) {
    		// Both group commands go to showGroupMenu, which reads the command again to pick
    		// serial or version.
    		log.info("actioncommand is addSerialno");
    		showGroupMenu(e);
    	}else if ("addVersion".equals(command)) {
    		log.info("actioncommand is addVersion");
    		showGroupMenu(e);
    	}else if("ImportIS".equals(command)){
    		// IS import and CSV contact import reached from the menu built by showImportMenu.
    		log.info("actioncommand is ImportIS");
    		waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    		importFile();
    		waitComp.setCursor(null);
    	}else if("ImportCsv".equals(command)){
    		log.info("actioncommand is ImportCsv");
    		waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    		imporContact();
    		waitComp.setCursor(null);
    	}
		
	}

	/**
	 * Refreshes toolbar state on every click and, for event id 3, opens the clicked item in an
	 * editor.
	 */
	@Override
	public void isListViewClicked(IsListViewEvent ilve) {
		log.info("isListViewClicked start");
		// Clicks are ignored while the UI model reports a running operation.
		if (ExplorerUIModel.isRunning()) {
			return;
		}
		curTable = tableShowPane.getSelectedTable();		
		selectedItems = curTable.getSelectedIsViews();
		// Delete and move are only re-evaluated outside the semantic dimension.
		if(!PercNodeHelper.isSementicDimension(model.getPath())){
			changeMenuAndToolBar(selectedItems);
		}	
		if (ilve.getEventID() == 3) {	//双击打开
			if(selectedItems.isEmpty()) return;
			IsView isView = selectedItems.get(0);
			// An empty group opens nothing. For a non-empty group, selectedItems is replaced by
			// its members.
			if(isView.isGroup()){
				if(isView.getIsViews().isEmpty()){
					return;
				}
				selectedItems = isView.getIsViews(); //in order openall,get IsView in group
			}
			logger.record("start OISEditorOpen open info");
			// What opens is taken from the clicked row's business data, not from the selection: a
			// group opens all its members, a plain item opens alone.
			if(ilve.getViewData() != null){
				List<IsView> openList = new ArrayList<IsView>();
				IsView clickOne = (IsView)ilve.getViewData().getBusinessData();
				if(clickOne.isGroup()){
					openList.addAll(clickOne.getIsViews());
				}else{
					openList.add(clickOne);
				}
				List<String> idlist = getInfoIDAppendOpen(openList);
				HashMap<String,String> map = getInfoTpidAppendOpen(openList);
				try{
					curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String showIsid = null;
					// In the semantic dimension the first id after sorting is named as the one to
					// show; elsewhere showIsid stays null.
					if(PercNodeHelper.isSementicDimension(model.getPath())){
						showIsid = idlist.get(0);
					}
					showISViewer(idlist,map,getSwitchPath(),showIsid);
					curTable.setCursor(null);
				    // Once an editor is open for the item, delete and move are disabled, matching
				    // what changeMenuAndToolBar would work out from the editor cache.
				    toolBar.getDelete().setEnabled(false);
				    toolBar.getMove().setEnabled(false);
				}catch(Exception ex){
					log.error(OriLog.logStack(ex));
				}
			}	
		}else if (ilve.getEventID() == 20) {
			
		}
		log.info("isListViewClicked end");
	}
	
	/**
	 * Shows an alert with the given title and message through addInnerFrame, so it is locked to
	 * the explorer frame; the anonymous subclass adds nothing.
	 */
	private void nullSelectedAlert(String title,String message){
		OAlertFrame alert = new OAlertFrame(title, "OriExplorerFrame", message){
			
		};
		addInnerFrame(alert);
	}
	
	/**
	 * Sorts the items ascending in place and returns their ids in that order; an empty list gives
	 * an empty result.
	 */
	private List<String> getInfoSnippetIDAppend(List<IsView> items){
		List<String> idlist = new ArrayList<String>();
		Collections.sort(items, sortComparator);
		for(IsView item:items){
			idlist.add(item.getId());
		}
		
		return idlist;
	}
	
	/**
	 * Same ascending in-place sort as getInfoSnippetIDAppend, used when opening editors so members
	 * come up in group order.
	 */
	private List<String> getInfoIDAppendOpen(List<IsView> items){
		List<String> idlist = new ArrayList<String>();
		if(isSerialnoList(items)){
			Collections.sort(items, sortComparator);
		}else{ //catch sort by version
			Collections.sort(items, sortComparator);
		}
		for(IsView item:items){
			String isid = item.getId();
			idlist.add(isid);
		}
		
		return idlist;
	}
	
	/**
	 * Starts from the model's isCanSerialno flag and returns false at once when it is off.
	 * Otherwise the first item with serialno not "0" and no version gives true, the first item
	 * with a version gives false, and if neither occurs the result stays true. Example: items
	 * (serialno "0") then (serialno "2", version "") give true; a first item with version "v1"
	 * gives false.
	 */
	private boolean isSerialnoList(List<IsView> items){
		boolean canSerialno = model.isCanSerialno();
		if(canSerialno){
			for(IsView isv:items){
				Object sobj = isv.get("serialno");
				Object vobj = isv.get("version");
				if(sobj!=null && !sobj.toString().equals("0")
						&& (vobj==null || vobj.toString().isEmpty())
						){
					canSerialno = true;
					break;
				}
				if(vobj!=null && !vobj.toString().isEmpty()){
					canSerialno = false;
					break;
				}
			}
		}
		return canSerialno;
	}
	
	/**
	 * Maps each id to its timeperiod as a string; every item must carry a timeperiod value, and a
	 * repeated id keeps the last one.
	 */
	private HashMap<String,String> getInfoTpidAppendOpen(List<IsView> items){
		HashMap<String,String> map = new HashMap<String,String>();
		for(IsView item:items){
			String isid = item.getId();
			String tpid = item.get("timeperiod").toString();
			map.put(isid, tpid);
		}
		
		return map;
	}
	
	/**
	 * Joins the titles with the full-width comma "，", e.g. ["A","B"] gives "A，B"; this text fills
	 * the file name field of the path windows. An empty list gives "".
	 */
	private String getInfoSnippetTitleAppend(List<IsView> items){
		StringBuilder builder = new StringBuilder();
		for(IsView item:items){
			String title = item.get("localtitle").toString();
			if(builder.length()!=0){
				builder.append("，");
			}
			builder.append(title);
		}
		return builder.toString();
	}
	
	/**
	 * Returns the sname of the first Td whose name equals the argument, or null for a null or
	 * empty list or when nothing matches.
	 */
	public String getLayoutName(List<Td> tds,String name){
        if(tds==null || tds.isEmpty())
            return null;
        for(Td td:tds){
            if(td.getName().equals(name))
                return td.getSname();
        }
        
      return null;       
    }
	
	/**
	 * Like getInfoTpidAppendOpen, except an id containing commas is split and every non-empty part
	 * is mapped to the same timeperiod. Example: id "a,b," with timeperiod "1" gives {a=1, b=1}.
	 */
	private HashMap<String,String> getInfoTpidAppend(List<IsView> items){
		HashMap<String,String> map = new HashMap<String,String>();
		for(IsView item:items){
			String id = item.getId();
			String tpid = item.get("timeperiod").toString();
			if(id.contains(",")){
				String[] strs = id.split(",");
				for(String str:strs){
					if(str==null || str.equals("")) continue;
					map.put(str, tpid);
				}
			}else{
				map.put(id, tpid);
			}
				
		}
		
		return map;
	}
	
	/**
	 * Disables delete and move when any selected item, or any member of a selected group, already
	 * has an editor in OISEditorCache; an empty selection leaves both enabled.
	 */
	public void changeMenuAndToolBar(List<IsView> items) {
		curTable = tableShowPane.getSelectedTable();
		log.info("changeMenuAndToolBar  start");
		boolean openid = false;
		// The inner break only leaves the member loop, so the openid test in the loop condition is
		// what stops the outer loop after a hit inside a group.
		for(int i=0;i<items.size() && openid==false;i++){
			IsView item = items.get(i);
			if(item.isGroup()){
				if(!item.getIsViews().isEmpty()){
					for(IsView isView:item.getIsViews()){
						openid = OISEditorCache.getISEditorFromCache(isView.getId())!=null;
						if(openid){
							break;
						}
					}
				}
			}else{
				openid = OISEditorCache.getISEditorFromCache(item.getId())!=null;
				if(openid){
					break;
				}
			}
		}
		
	    toolBar.getDelete().setEnabled(!openid);
	    toolBar.getMove().setEnabled(!openid);
	    
	    log.info("changeMenuAndToolBar end");
		
	}
	
	/**
	 * Runs search() from done(), which SwingWorker calls on the event thread after the trivial
	 * background step, so the search runs after the current mouse event has been handled.
	 */
	@Override
	public void mouseClickSearch(SearchFieldMouseEvent sfme) {
        SwingWorker<Object, Integer> worker = new SwingWorker<Object, Integer>(){

            @Override
            protected Object doInBackground() throws Exception {
            	log.info("search is in explorer,doInBackground");
                return true;
            }
            
            
            @Override
            protected void done() {
            	log.info("search is in explorer,do search");
            	search();
            }
            
        };
            
        worker.execute();
		
	}

	/**
	 * Typing triggers no search; only clearing the field or the search click does.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		
	}

	/**
	 * When the field becomes empty, search() runs so the table can go back to the node's full
	 * list.
	 */
	@Override
	public void removeUpdate(final DocumentEvent e) {
		if(e.getDocument().getLength()==0){
			search();
		}
		
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		if(e.getDocument().getLength()==0){
			search();
		}
		
	}
	
	/**
	 * Opens an editor later on the event thread with open(2) and sets the explorer as owner
	 * without lockFrame. Because the open is deferred, callers that add listeners right after this
	 * call have them registered before the editor shows.
	 */
	private void addEditorFrame(final OBaseFrame innerFrame) {
		SwingUtilities.invokeLater( new Runnable(){

			@Override
			public void run() {
				innerFrame.open(2);
				innerFrame.setFrameOwner(frame);	
				log.info("addEditorFrame end,title = "+innerFrame.getTitle());
			}
			
		});
		
	}
	
	/**
	 * Common way to show a dialog: tag it with the explorer's frame class and icon, open it, then
	 * lock it to the explorer frame. Background tasks reach it through invokeLater.
	 */
	private void addInnerFrame(OBaseFrame innerFrame){
		innerFrame.setFrameClass("OriExplorerFrame");
		innerFrame.setFrameIcon(frame.getFrameIcon());
		innerFrame.open();
		innerFrame.lockFrame(frame);
	}
	
	
	/**
	 * Pops up a file-type menu whose choice opens a WHOLE_CREATE editor under the current path.
	 */
	private void showMenu(List<String> types, int x, int y,JComponent comp){
		OFileTypeMenu menu = new OFileTypeMenu(){

			public void fileTypeSelect(String type){
				// A type the processor cannot create is ignored, so picking it does nothing.
				if(OISEditorProcessor.fileTypeCanNew(FileTypeEnum.getFileTypeEnum(type))){
					newISViewer(model.getCurPath(), type,OISEditorFactory.OISEditorType.WHOLE_CREATE);
				}
				
			}
		};
		// With no creatable types every menu entry is hidden rather than the menu being skipped.
		if(types!=null && !types.isEmpty()){
			String[] filetypes = new String[types.size()];
			for(int i=0;i<types.size();i++){
				filetypes[i] = types.get(i);
			}
			menu.supportType(filetypes);
		}else{
			menu.hideAllItems();
		}
		
		// Shifts the menu left by a quarter of its extra width over the button, e.g. a 200 px menu
		// over a 40 px button moves 40 px left. Screen coordinates are then made relative to the
		// application frame by subtracting getFrameX and getFrameY.
		x += -(menu.getPreferredSize().width-comp.getWidth())/4;
		menu.show(SwingUtilities.getWindowAncestor(comp), 
       		 comp.getLocationOnScreen().x+x-uIAdapterUtil.getFrameX(), 
       		 comp.getLocationOnScreen().y+y-uIAdapterUtil.getFrameY());
		
	}
	
	/**
	 * Radio-button variant of isViewsToCheckBoxEles with the same descending in-place sort, but
	 * the serial suffix is the stored serialno itself, e.g. serialno "5" gives "Title_5".
	 */
	public List<RadioButtonEle> isViewsToRadioButtonEles(List<IsView> items){
		Collections.sort(items, sortComparator);
		Collections.reverse(items);
		    
		List<RadioButtonEle> eles = new ArrayList<RadioButtonEle>();
		
		for(int i=0;i<items.size();i++){
			IsView isv = items.get(i);
			StringBuilder extend = new StringBuilder();
			extend.append(isv.get("localtitle").toString());
			
			Object vobj = isv.get("version");
			if(vobj!=null && !vobj.toString().isEmpty()){
				extend.append("_");
				extend.append(vobj.toString());
			}
			
			Object sobj = isv.get("serialno");
			if(sobj!=null && !sobj.toString().equals("0")){
				extend.append("_");
				extend.append(sobj.toString());
			}
			
			RadioButtonEle ele = new RadioButtonEle(extend.toString(),isv);
			eles.add(ele);
		}
		
		return eles;
	}
	
	/**
	 * Both entries are wired back to this controller, so the choice is handled by actionPerformed
	 * under "ImportIS" or "ImportCsv".
	 */
	private void showImportMenu(int x, int y,JComponent comp){
		OPopupMenu menu = new OPopupMenu();
		OMenuItem importIS = new OMenuItem(uIAdapterUtil.getLocalString("Pips_ImportContact_ImportIS"));
		importIS.setActionCommand("ImportIS");
		importIS.addActionListener(this);
		OMenuItem importCsv = new OMenuItem(uIAdapterUtil.getLocalString("Pips_ImportContact_ImportCSV"));
		importCsv.setActionCommand("ImportCsv");
		importCsv.addActionListener(this);
		
		menu.add(importIS);
		menu.add(importCsv);
		
		// Places the menu below the button, with the same quarter-width centring as showMenu.
		y += comp.getHeight();
		x += -(menu.getPreferredSize().width-comp.getWidth())/4;
		menu.show(SwingUtilities.getWindowAncestor(comp), 
	       		 comp.getLocationOnScreen().x+x-uIAdapterUtil.getFrameX(), 
	       		 comp.getLocationOnScreen().y+y-uIAdapterUtil.getFrameY());
		
	}

	/**
	 * Starts a new item at the current path. For some info-category nodes the file type is fixed;
	 * otherwise it depends on whether the template allows unstructured data.
	 */
	private void add(Object souse, Point pt) {
		log.info("addbtn is clicked");
		if(model.getCurNode() != null){
			List<String> fullPathList = model.getCurNode().getFullPathList();
            String infocat = PercNodeHelper.getInfoCatPath(fullPathList);
            // A path containing "[2005]" always creates COMPRESS and one containing "[1583]"
            // always creates IMGLIST, skipping the type menu.
            if(infocat.contains("[2005]")){//压缩文件在待办箱中dformat被锁
            	log.info("add todolist,doformat is compress");
				newISViewer(model.getCurPath(), FileTypeEnum.COMPRESS.getName(), OISEditorFactory.OISEditorType.WHOLE_CREATE);
            	return;
            }
            if(infocat.contains("[1583]")){
            	newISViewer(model.getCurPath(), FileTypeEnum.IMGLIST.getName(), OISEditorFactory.OISEditorType.WHOLE_CREATE);
               	return;
            }
		}
		JComponent comp = (JComponent)souse;
		// Without an explicit point the menu opens just below the source button.
		if(pt==null){
			pt = new Point(0, comp.getHeight());
		}
		// Without unstructured data the editor opens with a null file type; otherwise the user
		// picks from the template's creatable types.
		final boolean isEnable = InfoSnippetHelper.isEnableUnstrucData(model.getIstpl());
		if (!isEnable) {
			log.info("dformat is empty");
			newISViewer(model.getCurPath(), null,OISEditorFactory.OISEditorType.WHOLE_CREATE);
		} else {
			List<String> enableFileTypes = OISEditorProcessor.getCanNewFileTypes(InfoSnippetHelper
					.getEnableFileTypes(model.getIstpl()));
			log.info("show select type menu");
			showMenu(enableFileTypes, pt.x, pt.y,comp);
		}
	}
	
	/**
	 * Opens the given ids in a viewer editor with no extra start flags.
	 */
	public void showISViewer(List<String> id, HashMap<String,String> tpid,String switchpath,String showId) {
		showISViewer(id, tpid, switchpath, showId, new HashMap<String, Object>());
	}

	/** Opens the items and adds the sender of a received message as a contact. */
	public void showISViewerAndAddContact(List<String> id, HashMap<String,String> tpid, String switchpath, String showId, TransMessage message) {
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put(OISEditorConstant.OPEN_AND_ADDCONTACT, true);
		initdata.put("TransMessage", message);
		showISViewer(id, tpid, switchpath, showId, initdata);
	}

	/** Opens the items and starts a discussion about them. */
	public void showISViewerAndCreateCommu(List<String> id, HashMap<String,String> tpid, String switchpath, String showId) {
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put(OISEditorConstant.OPEN_AND_CREATECOMMU, true);
		showISViewer(id, tpid, switchpath, showId, initdata);
	}

	/** Opens the items and shows their discussions. */
	public void showISViewerAndLookCommu(List<String> id, HashMap<String,String> tpid, String switchpath, String showId) {
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put(OISEditorConstant.OPEN_AND_LOOKCOMMU, true);
		showISViewer(id, tpid, switchpath, showId, initdata);
	}

	/**
	 * Shared opener behind the public variants: the ids, shown id, timeperiod map and switch path
	 * are written into initdata, replacing any same-named keys the caller set.
	 */
	private void showISViewer(List<String> id, HashMap<String,String> tpid, String switchpath, String showId, HashMap<String, Object> initdata) {
		log.info("showISViewer start");
		OISEditorFactory factory = new OISEditorFactory();
		initdata.put("isid", id);
		initdata.put("showisid", showId);
		initdata.put("tpid", tpid);
		initdata.put("switchpath", switchpath);	
		log.info("createOISEditor,initdata = "+initdata);
		ONormalFrame editor = (ONormalFrame) factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN, initdata);
		// When the factory returns no editor nothing is shown and no listener is attached.
		if(editor == null ){
			log.info("editor is null");
			return;
		}
		factory.getOISEditorView().addISEditorListener(frame.getExternalController());
		addEditorFrame(editor);
		log.info("showISViewer end");
	}

	/**
	 * @param path : FullPathName, 用于新建文档的时候用于显示路径
	 * @param fileType 
	 */
	public void newISViewer(String path, String fileType,OISEditorFactory.OISEditorType iseType) {
		try{
			log.info("newISViewer start");
			OISEditorFactory factory = new OISEditorFactory();
			HashMap<String, Object> initdata = new HashMap<String, Object>();
			initdata.put("filetype", fileType);
			initdata.put("percpath", path);
			initdata.put("switchpath", model.getPath());
			ONormalFrame editor = (ONormalFrame) factory.createOISEditor(iseType, initdata);
			log.info("iseType="+iseType+",initdata"+initdata.toString());
			addEditorFrame(editor);
			factory.getOISEditorView().addISEditorListener(frame.getExternalController());
			log.info("newISViewer end");
		}catch(Exception ex){
			log.error(OriLog.logStack(ex));
		}
		
	}
	
	/**
	 * Variant that lets the caller supply the whole initdata; exceptions are logged at info level
	 * and no editor appears.
	 */
	public void newISViewer(HashMap<String,Object> initdata, OISEditorFactory.OISEditorType iseType){
		try{
			log.info("newISViewer start,initdata = "+initdata+",iseType="+iseType);
			OISEditorFactory factory = new OISEditorFactory();
			ONormalFrame editor = (ONormalFrame) factory.createOISEditor(iseType, initdata);
			addEditorFrame(editor);
			factory.getOISEditorView().addISEditorListener(frame.getExternalController());
			log.info("newISViewer end");
		}catch(Exception ex){
			log.info(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Turns the chosen FileItems into local paths in pathList and returns true only when every
	 * item produced a path. System files are used where they are; phone files are copied one at a
	 * time into the model's temp folder and recorded in model.getTempFiles() so failed imports can
	 * delete them. Example: three items, two system and one phone file whose copy returns an empty
	 * list, give a pathList of size 2 against 3 items, so false is returned and an alert is shown.
	 */
	private boolean createTempFiles(Thread thread, List<FileItem> fileItems, List<String> pathList){
    	// A cancel left over from an earlier run must not stop this one.
    	stopLoad = false;
    	File tempfile = null;
    	List<String> filePathes = new ArrayList<String>();
    	List<FileItem> phoneItems = new ArrayList<FileItem>();
    	boolean hasPhonefile = false;
    	boolean hasException = false;
    	boolean successful = true; 
    	FileItemManager manager = new FileItemManager();
    	
    	Iterator<FileItem> it = fileItems.iterator();
    	while(it.hasNext()){
    		FileItem fileItem = it.next();
    		// The waiting frame opens with the first phone file only; the thread argument is only
    		// used in the log line written when it is cancelled.
    		if(fileItem.getSource().equals(DataSource.Phone)){
    			if(waitingFrame!=null && !hasPhonefile){//开启等待框
    				final Thread thread0 = thread;
    				addListenerToWaitingFrame(thread0);
    				addInnerFrame(waitingFrame);
    			}
    			
    			hasPhonefile = true;
    			phoneItems.clear();
    			phoneItems.add(fileItem);
    			try {
    				// Cancel is checked before each phone copy; a cancelled run returns false at
    				// once, without closing the waiting frame, because its closing is what set the
    				// flag.
    				if(!stopLoad){
    					filePathes = manager.copyFilesFromDevice(phoneItems, model.getTempPath());
    					// Only the first path returned for the single-item copy is used, and only
    					// if it is non-empty; otherwise nothing is added and the final count check
    					// fails.
    					if(filePathes!=null && !filePathes.isEmpty() && filePathes.get(0)!=null && !filePathes.get(0).isEmpty()){
        					tempfile = new File(filePathes.get(0));
        					model.getTempFiles().add(tempfile);
        					pathList.add(tempfile.getPath());
        				}
					}else{
						//取消读取，不再继续后面的循环
						return false;
					}
					
				} catch (Exception e) {
					// The first failing copy ends the loop and empties pathList.
					hasException = true;
					successful = false;
					pathList.clear();
					log.error(e);
					break;
				}
    			
    		}else if(fileItem.getSource().equals(DataSource.System)){
    			pathList.add(fileItem.getPath());
    		}
    	}
    	
    	// Every item must yield exactly one path for success.
    	if(pathList.size()!=fileItems.size()){
    		successful = false;
    	}
        
        
    	// A cancel seen after the loop also gives false, with no alert.
    	if(stopLoad){
    		//取消读取，不再继续后面的循环
    		return false;
    	}else{
			// On failure after phone copies the waiting frame closes and one alert is shown; the
			// exception and mismatch cases use the same message keys. pathList is emptied so no
			// partial list is used.
			if(successful==false){
				if(hasPhonefile){
					normalCloseWaitingFrame();
					if(hasException){
						//所选文件格式不正确或已损坏。
						nullSelectedAlert(uIAdapterUtil.getGlobalString("Global_Title_Alert"),uIAdapterUtil.getGlobalString("Widget_FileList_FileAlert"));
					}else{
						//所选文件格式不正确
						nullSelectedAlert(uIAdapterUtil.getGlobalString("Global_Title_Alert"),uIAdapterUtil.getGlobalString("Widget_FileList_FileAlert"));
					}
				}
				pathList.clear();
				
			}else{
				if(hasPhonefile){
					normalCloseWaitingFrame();
				}
			}
    	}
    	// Callers delete model.getTempFiles() when this is false.
    	return successful;
	}

	/**
	 * Swaps in a no-op executer before closing, so a normal close does not run the cancel executer
	 * and set stopLoad.
	 */
	private void normalCloseWaitingFrame() {
   		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter(){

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
	 * Makes the waiting frame's cancel button stop the phone copy loop in createTempFiles.
	 */
	private void addListenerToWaitingFrame(final Thread thread){
		//清除waitingFrame中所有事件
		ActionListener[] actionListeners = waitingFrame.getBtnNo().getActionListeners();
		// Earlier listeners are removed first so repeated imports do not pile up handlers on the
		// shared button.
		for (int i = 0; i < actionListeners.length; i++) {
			ActionListener actionListener = actionListeners[i];
			waitingFrame.getBtnNo().removeActionListener(actionListener);
		}
		
		// The button only closes the frame; stopping happens in the executer's doBeforeClose.
		waitingFrame.getBtnNo().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				waitingFrame.close();
			}
		});

		OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter(){

			@Override
			public void doBeforeClose() {
				// Read by the copy loop before its next phone file, so a copy already running
				// finishes first.
				stopLoad = true;
				log.info("thread.stop —"+thread);
			}

			@Override
			public void doAfterClose() {
				
			}
			
		};
		waitingFrame.setFrameExecuter(frameExecuter);
   		
	}
	
	/**
	 * Imports contacts from a CSV file: the user picks a file, a worker thread copies it locally,
	 * parses it, converts the contacts to InfoSnippets under the current path and opens an
	 * IMPORT_INFO editor. Only the first chosen file is read.
	 */
	private void imporContact(){
		try{
			log.info("import btn is clicked,import start");
			final String percpath = model.getCurPath();
			
			SelectCsvFileFrame selectCsvFileFrame = new SelectCsvFileFrame(model){

				// The files arrive on the event thread; everything slow runs on a named thread,
				// with UI work sent back through invokeLater.
				@Override
				public void chooseFileCompleted(final List<FileItem> files) {
					Thread importThread = new Thread(){
						public void run(){
							SwingUtilities.invokeLater(()->showWaiting());
							List<String> filePathes = new ArrayList<String>();
							// On copy failure or cancel every temp file recorded in the model is
							// deleted and the list cleared.
							boolean result = createTempFiles(this,files,filePathes);
			    	    	if(!result){
			    	    		if(!model.getTempFiles().isEmpty()){
			    	    			Iterator<File> ite = model.getTempFiles().iterator();
			    	    			while(ite.hasNext()){
			    	    				File file = ite.next();
			    	    				file.delete();
			    	    			}
			    	    			model.getTempFiles().clear();
			    	    		}
			    	    		
			    	    		return;
			    	    	}
			    	    	try{
			    	    		// filePathes is non-empty here because createTempFiles returned
			    	    		// true.
			    	    		String filename = filePathes.get(0);
			    	    		//读取CSV文件
			    	    		List<EmailCsvEntity> entities = null;
			    	    		List<InfoSnippet> infoSnippets = null;
			    	    		
			    	    		entities = CsvUtil.readeCsv(filename);
			    	    		boolean isSuc = true;
			    	    		// A null parse result means the format did not match; an empty
			    	    		// one, or no snippets from the conversion, means no contacts. Both
			    	    		// end in an alert instead of an editor.
			    	    		if(entities!=null && !entities.isEmpty()){
			    	    			// The percpath captured before the picker opened is used, so a
			    	    			// navigation during the import does not change the target.
			    	    			infoSnippets = TransContactToIs.contactToIS(percpath, "", entities);
			    	    			if(infoSnippets!=null && !infoSnippets.isEmpty()){
			    	    				OISEditorFactory factory = new OISEditorFactory();
				               			Map<String,Object> initdata = new HashMap<String,Object>();
				               			initdata.put("switchpath", model.getPath());
				               			// The continue-button flag and the converted snippets tell
				               			// the IMPORT_INFO editor to show prepared items instead of
				               			// reading files.
				               			initdata.put("param_showcontinuebutton", true);
				               			initdata.put("infosnippets", infoSnippets);
				               			
				               			// Editor creation, closing the CSV picker and attaching
				               			// both listeners all happen together on the event thread.
				               			SwingUtilities.invokeLater(()->{
				               				ONormalFrame editor = (ONormalFrame) factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT_INFO, initdata);
				               				log.info("open editor,editor="+editor);
				               				close();
			        	    				addInnerFrame(editor);
				            				factory.getOISEditorView().addISEditorListener(frame.getExternalController());
				            				factory.getOISEditorView().addISEditorListener(isEditorControl);
				               			});
			    	    			}else{
			    	    				isSuc = false;
			    	    			}
			    	    		}else{
			    	    			isSuc = false;
			    	    		}
			    	    		
			    	    		// entities == null picks the format-mismatch text; any other
			    	    		// failure picks the no-contact text.
			    	    		if(!isSuc){
			    	    			String msg = entities==null?
			    	    					uIAdapterUtil.getLocalString("Pips_ImportContact_ImportCSV_Tip_FormatNotMatch"):
			    	    						uIAdapterUtil.getLocalString("Pips_ImportContact_ImportCSV_Tip_NoContact");
			    	    			SwingUtilities.invokeLater(()->{
			    	    				close();
			    	    				CsvMatchAlertFrame alertFrame = new CsvMatchAlertFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"),frame.getFrameClass(),msg);
			    	    				alertFrame.setSize(uIAdapterUtil.getLocalBaseSize("DIALOG_IMPORTCSVALERT_WIDTH"), uIAdapterUtil.getLocalBaseSize("DIALOG_IMPORTCSVALERT_HEIGHT"));
			    	    				addInnerFrame(alertFrame);
			    	    			});
			    	    		}
			    	    	}catch(Exception ex){
			    	    		log.error(OriLog.logStack(ex));
			    	    		SwingUtilities.invokeLater(()->close());
			    	    	}
						}
					};
					importThread.setName("imporContact");
					importThread.start();
				}
				
			};
			
			// The picker gets its size from localized base sizes and the explorer's icon and
			// class, and is locked to the explorer frame after opening.
			selectCsvFileFrame.setSize(uIAdapterUtil.getLocalBaseSize("DIALOG_SELECTFILESRC_WIDTH"),uIAdapterUtil.getLocalBaseSize("DIALOG_SELECTFILESRC_HEIGHT"));
			selectCsvFileFrame.setFrameIcon(frame.getFrameIcon());
			selectCsvFileFrame.setFrameClass(frame.getFrameClass());
			selectCsvFileFrame.open();
			selectCsvFileFrame.lockFrame(frame);

			log.info("import end");
		}catch(Exception ex){
			log.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Entry for other applications to import a file: a null path means the current path, and an
	 * IMPORT editor opens at once with sequenceimport set from the argument.
	 */
	public void importIs(String path, String filePath, boolean isSequence){
		log.info("importIs for External application start");
		OISEditorFactory factory = new OISEditorFactory();
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		if(path==null){
			path = model.getCurPath();
		}
		initdata.put("percpath", path);
		initdata.put("filepath", filePath);
		initdata.put("sequenceimport", isSequence);
		InfoSource source = new InfoSource();
		// Source type 1 is set on every import editor opened from this controller.
		source.setSrcType(1);
		initdata.put("source", source);
		log.info("createOISEditor,initdata = "+initdata);
		ONormalFrame editor = (ONormalFrame) factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
		log.info("open editor,editor="+editor);
		addInnerFrame(editor);
		factory.getOISEditorView().addISEditorListener(frame.getExternalController());
		
		log.info("importIs for External application end");
	}
	
	/**
	 * search in selected table
	 */
	private void search() {
		// Filters the current node's cached items by the toolbar's keywords and shows the matches
		// in the selected table; an empty keyword list leaves the table as it is.
		log.info("search start");
		curTable = tableShowPane.getSelectedTable();
		
		// getQueryCondition is called for its effect on the toolbar's bean before getBean reads
		// it.
		toolBar.getQueryCondition();
		QueryBean query = toolBar.getBean();
		if(query.getKeywords().isEmpty() == false){
			Map<String,List<IsView>> isList = model.getIsViews();
			
			List<IsView> result = new ArrayList<IsView>();
			// The full list comes from the model cache under the node id of the current path.
			List<IsView> curviews = isList.get(PercNodeHelper.getNodeidByPath(model.getPath()));
			for(String keyword : query.getKeywords()){ //search input is empty,reload the current table
				// A null keyword ends the search with no change to the table.
				if(keyword==null) return;
				if(keyword.isEmpty()){
					// An empty keyword restores the full list, unless the table already shows as
					// many rows as the cache, which counts as already restored.
					if(curTable.getModel().getDataList().size() == curviews.size()){
						return;
					}
					tableShowPane.changeTableHeader(curTable,true);
					curTable.addIsList(curviews);
					curTable.revalidate();
					return;
				}
				// Keywords that QueryUtil flags for special characters leave the table unchanged.
				if(QueryUtil.checkSpecialChars(keyword)){
					return;
				}
			}

			log.info("keywords is not empty, keywords = " + query.getKeywords().toString());
			// Example: keywords ["abc"] over items titled "abc1" and "xyz" in the current node
			// leave only "abc1".
			for(IsView isv:curviews){
				if(conform(isv,query)){
					result.add(isv);
				}
			}
			
			String resultinfo = "search result is :";
			for(IsView isView : result){
				resultinfo += "isid = " + isView.getId() + ", title = " + isView.get("localtitle") + ";";
			}
			log.info(resultinfo);
			// The header is refreshed before the result replaces the table rows.
			tableShowPane.changeTableHeader(curTable, true);
			curTable.addIsList(result);
			curTable.revalidate();
		}
		log.info("search end");
	}

	/**
	 * 判断isv中是否包含关键字中的关键词或者过滤器中的数据
	 * @param isv
	 * @param bean
	 * @return
	 */
	private boolean conform(IsView isv, QueryBean bean) {
		// The keyword test comes first; the filter test is consulted only when it fails, and
		// either one passing keeps the item.
		List<String> keywords = bean.getKeywords();
		if(textsContains(keywords,isv)){
			return true;
		}
		List<FilterItem> filterItems = bean.getFilters();
		if(filtersContains(filterItems,isv)){
			return true;
		}
		return false;
	}

	private boolean filtersContains(List<FilterItem> filterItems, IsView isv) {
		return false;
	}

	/**
	 * Returns true at the first non-empty key contained in the title, provided the explorer path
	 * starts with "[3]" or the item's nodeid equals the current node id. Example: key "re", title
	 * "report" and a path starting with "[3]" match whatever the nodeid is.
	 */
	private boolean textsContains(List<String> keys, IsView isv) {
		String title = null;
		// The title is the localtitle when it is a String, the formatted date when it is a Date,
		// and otherwise stays null.
		Object obj = isv.getViewfields().get("localtitle");
        if(obj instanceof String){
        	title = (String) isv.getViewfields().get("localtitle");
        }else if(obj instanceof Date){
        	title = ExplorerUtil.dateToString((Date) isv.getViewfields().get("localtitle"), null);
        }
		// Both node ids are needed for the same-node condition; the item must carry a nodeid
		// value.
		String isnodeid = isv.getViewfields().get("nodeid").toString();
		String nodeid = PercNodeHelper.getNodeidByPath(model.getPath());
    	for(String key : keys){
    		if(key!=null && !key.isEmpty()){
    			if(model.getPath().startsWith("[3]") && title.contains(key)){
    				return true;
    			}else if(title.contains(key) && nodeid.equals(isnodeid)){
    				return true;
    			}
    		}else{
    			// A null or empty key met before any match makes the whole test false.
    			return false;
    		}
    		
    	}
		return false;
	}
    
    /**
     * For event id 3 the selected table's view type is stored in the model; after any pane change
     * the toolbar state is recomputed.
     */
    @Override
	public void isListPaneChanged(IsListPaneModelEvent ilpme) {
        if(ilpme.getEventID() == 3){
        	curTable = tableShowPane.getSelectedTable();
        	int type = curTable.getCurrentViewType();
        	model.setCurView(type);
        	log.info("listviewchange,type="+type);
        }
        
        // The toolbar refresh is queued with invokeLater so it reads the selection after the pane
        // has finished updating, and it is skipped when no table is selected.
        if(!PercNodeHelper.isSementicDimension(model.getPath())){
        	SwingUtilities.invokeLater(() -> {																		  
				OIsListPane selectedTable = tableShowPane.getSelectedTable();
				if (selectedTable != null) {
					changeMenuAndToolBar(selectedTable.getSelectedIsViews());
				}
			});
        }
        
    }

	/**
	 * The model's path; editors receive it as "switchpath".
	 */
	public String getSwitchPath() {
		return model.getPath();
	}
	
	
	/**
	 * Reports four flags over the items: "tpid" and "localtitle" are true when all items share
	 * that value, "version" is true when any item has a version, "serialno" when any has serialno
	 * not "0". An empty list gives true, true, false, false.
	 */
	public Map<String,Boolean> checkIsViews(List<IsView> isViews){
		log.info("checkIsViews start");
		Map<String,Boolean> map = new HashMap<String,Boolean>();
		boolean isTpid = true;
		String tpid = null;
		boolean isLocaltitle  = true;
		String localTitle = null;
		boolean isVersion = false;
		boolean isSerialno = false;
		
		// Example: timeperiods "1" and "2" with equal titles give tpid=false, localtitle=true.
		for(IsView isv:isViews){
			String isvTpid = isv.get("timeperiod").toString();
			if(tpid == null){
				tpid = isvTpid;
			}else{
				if(!tpid.equals(isvTpid)){
					isTpid = false;
				}
			}
			
			String isvLocaltitle = isv.get("localtitle").toString();
			if(localTitle == null){
				localTitle = isvLocaltitle;
			}else{
				if(!localTitle.equals(isvLocaltitle)){
					isLocaltitle = false;
				}
			}
			Object vobj =isv.get("version");
			if(vobj != null && !vobj.toString().isEmpty()){
				isVersion = true;
			}
			Object sobj = isv.get("serialno");
			if(sobj != null && !sobj.toString().equals("0")){
				isSerialno = true;
			}
		}
		map.put("tpid", isTpid);
		map.put("localtitle", isLocaltitle);
		map.put("version", isVersion);
		map.put("serialno", isSerialno);
		log.info("checkIsViews end ,map = " + map);
		return map;
	}
	
	/**
	 * show menu in group,select type to add  new serialno/version
	 */
	private void showGroupMenu(ActionEvent e) {
		// Builds and shows the add-member menu for the current selection; the group kind is serial
		// for "addSerialno" and version for any other command.
		curTable = tableShowPane.getSelectedTable();
		final List<IsView> items = curTable.getSelectedIsViews();

		JComponent comp = (JComponent)e.getSource();
		Point pt = new Point(0, comp.getHeight());
		
		// Needs a current node, since its info-category path decides which menu variant is built.
		List<String> fullPathList = model.getCurNode().getFullPathList();
        String infocat = PercNodeHelper.getInfoCatPath(fullPathList);
        // The template's file formats decide whether the load and import entries appear.
        final List<String> enableFileFormats = InfoSnippetHelper
                .getEnableFileFormats(model.getIstpl());
        
        OPopupMenu menu = null;
        // For a "[1583]" node no new-type entries are offered, only load and import or the plain
        // new-group entry.
        if(infocat.contains("[1583]")){
        	menu = checkAndShowGroupMenu(null,items,enableFileFormats,
        			e.getActionCommand().equals("addSerialno")?GROUP_SERIAL:GROUP_VERSION);
        }else{
        	List<String> types = OISEditorProcessor.getCanNewFileTypes(InfoSnippetHelper
					.getEnableFileTypes(model.getIstpl()));
			log.info("show select type menu");
			menu = checkAndShowGroupMenu(types,items,enableFileFormats,
					e.getActionCommand().equals("addSerialno")?GROUP_SERIAL:GROUP_VERSION);
        }
		// Centred under the button the same way as the other popups.
		int x = - (menu.getPreferredSize().width - comp.getWidth())/4;
		menu.show(
				SwingUtilities.getWindowAncestor(comp),
				comp.getLocationOnScreen().x
						+ x
						- uIAdapterUtil.getFrameX(),
				comp.getLocationOnScreen().y + pt.y
						- uIAdapterUtil.getFrameY());
	}

	/**
	 * builds the menu for adding a member to a serial/version group:
	 * new (per supported type), load from the info box, import files, and help
	 * @param types
	 * @param items
	 * @param dformat
	 * @param groupType
	 * @return
	 */
	private OPopupMenu checkAndShowGroupMenu(List<String> types,
			final List<IsView> items, List<String> dformat, final String groupType) {
		// New-type entries need at least one type; load and import entries need at least one
		// format.
		boolean allowNewType = types==null || types.isEmpty()?false:true;
		boolean allowImport = dformat==null || dformat.isEmpty()?false:true;
		// Adding is allowed only with exactly one selected item that is either a plain item or a
		// group of the same kind as the menu. This check runs when an entry is clicked, so the
		// menu itself is always shown.
		final boolean selectedOne = items!=null && items.size()==1 && 
			(	(items.get(0).isGroup() == false) ||
					(items.get(0).isSerialGroup() && groupType.equals(GROUP_SERIAL)==true)
					||
					(items.get(0).isVersionGroup() && groupType.equals(GROUP_VERSION)==true)
			);
		boolean open = false;
		IsView isView = null;
		
		// open is true when the first item, or any member of it if it is a group, has an editor in
		// OISEditorCache. With an empty selection addTo stays null, but selectedOne is then false,
		// so the action code that uses addTo is never reached.
		if(!items.isEmpty()){
			isView = items.get(0);
			if(isView.isGroup()){
				for(IsView child:isView.getIsViews()){
					JComponent compFromCache = OISEditorCache.getISEditorFromCache(child.getId());
					if(compFromCache!=null){
						open = true;
						break;
					}
				}
			}else{
				JComponent compFromCache = OISEditorCache.getISEditorFromCache(isView.getId());
				open = compFromCache!=null;
			}
		}
		final boolean opened = open;//允许使用内部类
		final IsView addTo = isView;//允许使用内部类
		
		// Localized group name, reused in the header, the entry texts, the alerts and the help
		// title.
		String groupTypeName = uIAdapterUtil.getLocalString("Pips_Group_"+groupType);
		
		OPopupMenu groupMenu =  new OPopupMenu();
		
		// Spacing and component height from the global base sizes; the header label gets the fixed
		// component height.
		final int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		final int compH = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		
		//0.最前面加一个group名称/显示增加成员
		JLabel addGroupMember = new JLabel(String.format(uIAdapterUtil.getLocalString("Pips_Group_AddMember"), groupTypeName));
		addGroupMember.setIcon(new ImageIcon(getGroupMenuImage((groupType.equals(GROUP_SERIAL)?"serial":"version")+"_add")));
		addGroupMember.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		addGroupMember.setBorder(new EmptyBorder(0, space, 0, 0));	
		addGroupMember.setIconTextGap(space);
		Dimension preferredSize = addGroupMember.getPreferredSize();
		preferredSize.setSize(preferredSize.width, compH);
		addGroupMember.setPreferredSize(preferredSize);
		groupMenu.add(addGroupMember);
		//1.显示各种新建
		int typeMargin = addGroupMember.getIcon().getIconWidth()+space;
		// Entries are indented by the header icon's width plus spacing, so their icons line up
		// under the header text.
		if(allowNewType){
			for(final String type : types) {
				// Entry text is the localized "new" prefix plus the file type's name, e.g. key
				// "Widget_File_" + type.
				final String typeName = uIAdapterUtil.getLocalString("Pips_Group_AddMember_New")+uIAdapterUtil.getLocalString("Widget_File_"+type);
	            OMenuItem typeItem = getLeftMarginMenuItem(typeMargin);
	            typeItem.setText(typeName);
	            typeItem.setIcon(new ImageIcon(getGroupMenuImage("select")));
	            typeItem.getCmodel().setHoverIcon(new ImageIcon(getGroupMenuImage("select_hover")));
	            groupMenu.add(typeItem);
	            typeItem.addActionListener(new ActionListener(){
	                    @Override
	                    public void actionPerformed(ActionEvent e) {
	                    	// Each action entry applies the same checks in order: an alert when
	                    	// the selection is not exactly one suitable item, another when an
	                    	// editor is open for it, otherwise the action runs with a wait cursor
	                    	// on the table.
	                    	if(selectedOne==false) {
	                    		showAddWithoutSelect(groupType); //提示先选中对象再添加
	                    	}else if(opened) {
	                    	   	showAddWithOpend(groupType); //	已打开需要提示
	                    	}else {
	                    		curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		                        createGroupInfo(addTo,type,getSwitchPath(),groupType);
		                        curTable.setCursor(null);	
	                    	}
	                      
	                    }
	                  
	                });
			} 
		}
		
		//2.显示导入范围
		if(allowImport){
			// The separator only appears when both new-type and import entries are present.
			if(allowNewType){
				JPopupMenu.Separator separator2 = new JPopupMenu.Separator() {
					// Draws two one-pixel lines, foreground then background, starting at the left
					// inset, which is set to typeMargin so the line begins at the entries'
					// indentation.
					public void paint(Graphics g) {
						g.setColor(getForeground());
						g.drawLine(getInsets().left, 0, getWidth(), 0);
						g.setColor(getBackground());
						g.drawLine(getInsets().left, 1, getWidth(), 1);
					}

				};
				separator2
						.setForeground(uIAdapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
				separator2.setBorder(new EmptyBorder(0, typeMargin, 0, 0));
				groupMenu.add(separator2);
			}
			
			// Load entry: picks existing items from the explorer to add, handled by loadGroupInfo.
			OMenuItem loadItem = getLeftMarginMenuItem(typeMargin);
			loadItem.setText(uIAdapterUtil.getLocalString("Pips_Operation_Window_ADDNewSerino"));
			loadItem.setIcon(new ImageIcon(getGroupMenuImage("select")));
			loadItem.getCmodel().setHoverIcon(new ImageIcon(getGroupMenuImage("select_hover")));
			groupMenu.add(loadItem);
			loadItem.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						if(selectedOne==false) {
	                		showAddWithoutSelect(groupType); //提示先选中对象再添加
	                	}else if(opened) {
	                    	showAddWithOpend(groupType); //已打开需要提示
	                    }else {
	                    	curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					      	loadGroupInfo(addTo,groupType);
					       	curTable.setCursor(null);
	                    }
					}	
				});	
			// Import entry: picks local files to import into the group, handled by
			// importGroupInfo.
			OMenuItem importItem = getLeftMarginMenuItem(typeMargin);
			importItem.setText(uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportNewSerino"));
			importItem.setIcon(new ImageIcon(getGroupMenuImage("select")));
			importItem.getCmodel().setHoverIcon(new ImageIcon(getGroupMenuImage("select_hover")));
			groupMenu.add(importItem);
			importItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							if(selectedOne==false) {
		                		showAddWithoutSelect(groupType); //提示先选中对象再添加
		                	}else if(opened) {
		                    	showAddWithOpend(groupType); //已打开需要提示
		                    }else {
		                    	curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								importGroupInfo(dformat,addTo,getSwitchPath(),groupType);
								curTable.setCursor(null);
		                    }
							
						}	
					});
		}else{
			// Without import formats a single entry adds a member with an empty file type.
			final String typeName = uIAdapterUtil.getLocalString("Pips_Group_AddMember_New")+groupTypeName;
            OMenuItem typeItem = getLeftMarginMenuItem(typeMargin);
            typeItem.setText(typeName);
            typeItem.setIcon(new ImageIcon(getGroupMenuImage("select")));
            typeItem.getCmodel().setHoverIcon(new ImageIcon(getGroupMenuImage("select_hover")));
            groupMenu.add(typeItem);
            typeItem.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                    	if(selectedOne==false) {
                    		showAddWithoutSelect(groupType); //提示先选中对象再添加
                    	}else if(opened) {
                    	   	showAddWithOpend(groupType); //已打开需要提示
                    	}else {
                    		curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                        createGroupInfo(addTo,"",getSwitchPath(),groupType);
	                        curTable.setCursor(null);
                    	}
                        
                    }
                  
                });
		}
		
		
		//3.分隔栏
		JPopupMenu.Separator separator1 = new JPopupMenu.Separator();
		separator1.setForeground(uIAdapterUtil
				.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		groupMenu.add(separator1);
		
		//4.添加说明
		OMenuItem groupHelp = new OMenuItem(String.format(uIAdapterUtil.getLocalString("Pips_Group_Help"),groupTypeName));
		// Help entry with normal and hover icons, opening showGroupHelp for this group kind.
		groupHelp.setIcon(new ImageIcon(getGroupMenuImage("help")));
		groupHelp.getCmodel().setHoverIcon(new ImageIcon(getGroupMenuImage("help_hover")));
		groupHelp.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				showGroupHelp(groupType);
			}
		});
		groupMenu.add(groupHelp);
		// Icon-to-text gap = header icon width − help icon width + spacing, so the help text
		// starts where the header text does, e.g. 24 − 16 + 8 = 16.
		groupHelp.getCmodel().setIconTxtSpace(addGroupMember.getIcon().getIconWidth()-groupHelp.getIcon().getIconWidth()+space);
		
		return groupMenu;
	}
	
	/**
	 * Help frame for the group kind, filled with the localized document "<groupType>Help.html" in
	 * an HTML viewer.
	 */
	private void showGroupHelp(String groupType){
		String groupTypeName = uIAdapterUtil.getLocalString("Pips_Group_"+groupType);
		// The boolean array selects the frame's title buttons; iconify and maximize are turned off
		// below as well.
		ONormalFrame helpFrame = new ONormalFrame("", "", true, new boolean[] { false, false, true });
		helpFrame.setTitle(String.format(uIAdapterUtil.getLocalString("Pips_Group_Help_Title"), groupTypeName));
		helpFrame.setIconifiable(false);
		helpFrame.setMaximizable(false);
		helpFrame.setSize(uIAdapterUtil.getLocalBaseSize("GROUP_HELP_FRAME_WIDTH"), uIAdapterUtil.getLocalBaseSize("GROUP_HELP_FRAME_HEIGHT"));
		HtmlViewerPane viewHelpPane = new HtmlViewerPane(uIAdapterUtil.getLocalDocument(groupType+"Help.html"));
		helpFrame.setWorkPane(viewHelpPane.getScrollPane());
		addInnerFrame(helpFrame);
	}
	
	/**
	 * Menu item painted by hand so icon and text start leftMargin pixels from the left edge,
	 * aligning with the header label.
	 */
	private OMenuItem getLeftMarginMenuItem(final int leftMargin){
		OMenuItem item = new OMenuItem(""){

			@Override
	        public void paint(Graphics g) {
				// Background fills the whole item with square corners (radius 0); only content is
				// indented.
				OMenuItemModel cmodel = getCmodel();
	            int w = this.getWidth();
	            int h = this.getHeight();
	            int rounds = 0;
	            Graphics2D g2d = (Graphics2D) g;
	            g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
	                    RenderingHints.VALUE_ANTIALIAS_ON));
	            g2d.setFont(cmodel.getGlobalFont());
	            int space = cmodel.getSpace();
	            int offsetx = 0, offsety = 0;
	            offsetx += leftMargin;
	            // Width left for text = width − space − leftMargin, reduced further by the icon
	            // and gap, e.g. 200 − 8 − 32 − 16 − 4 = 140.
	            int leftwidth = w - space - leftMargin;
	            RoundRectangle2D.Double r2d = new RoundRectangle2D.Double(0, 0, w, h,
	                    rounds, rounds);

	            Color bgColor = null, txtColor = null;
	            // Armed or pressed uses the pressed colours, rollover the hover colours, otherwise
	            // normal or disabled colours by enabled state.
	            if (cmodel.isArmed() || cmodel.isPressed()) {
	                bgColor = cmodel.getBgPressedColor();
	                txtColor = cmodel.getTxtPressedColor();
	            } else if (cmodel.isArmed() || cmodel.isRollover()) {
	                bgColor = cmodel.getBgHoverColor();
	                txtColor = cmodel.getTxtHoverColor();
	            } else {
	                if (isEnabled()) {
	                    bgColor = cmodel.getBgNormalColor();
	                    txtColor = cmodel.getTxtNormalColor();
	                } else {
	                    bgColor = cmodel.getBgDisabledColor();
	                    txtColor = cmodel.getTxtDisabledColor();
	                }
	            }
	            if (bgColor != null) {
					OriPainter.fillAreaWithSingleColor(g2d, r2d, bgColor);
	            }
	            if (this.getIcon() != null) {
	                Icon icon = this.getIcon();
	                // The hover icon replaces the normal one in any active state, when one is set.
	                if (cmodel.isArmed() || cmodel.isPressed() || cmodel.isRollover()) {
	                    if (cmodel.getHoverIcon()!=null) {
	                        icon = cmodel.getHoverIcon();
	                    }
	                }
	                // Icon centred vertically; a disabled item paints the disabled icon at the
	                // same place.
	                offsety = (h - icon.getIconHeight()) / 2;
	                if (isEnabled()) {
	                    icon.paintIcon(this, g, offsetx, offsety);
	                } else {
	                    this.getDisabledIcon().paintIcon(this, g, offsetx, offsety);
	                }
	                offsetx += icon.getIconWidth();
	                offsetx += cmodel.getIconTxtSpace();
	                leftwidth-=icon.getIconWidth()+cmodel.getIconTxtSpace();
	            }
	            // Text is cut to what fits in the remaining width.
	            String text = OPaintTool.fetchReadStringInArea(this.getText(),
	                    leftwidth, g2d.getFontMetrics());
	            // Baseline = centred line height plus ascent, so the text is vertically centred.
	            offsety = (h - g2d.getFontMetrics().getHeight()) / 2
	                    + g2d.getFontMetrics().getAscent();
	            g2d.setColor(txtColor);
				OriPainter.drawString(g2d, text, offsetx, offsety);
	            // Antialiasing is switched off again after painting the text.
	            g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
	                    RenderingHints.VALUE_ANTIALIAS_OFF));


	        }
			
		};
		
		return item;
	}

	
	/**
	 * Group menu images live under "explorer/toolbar/group/<name>.png".
	 */
	private Image getGroupMenuImage(String name){
		return uIAdapterUtil.getLocalImage("explorer/toolbar/group/"+name+".png");
	}
	
	/**
	 * Warning shown when the add-member check fails on the selection; the format string takes the
	 * group name twice.
	 */
	private void showAddWithoutSelect(String groupType) {
		String groupTypeName = uIAdapterUtil.getLocalString("Pips_Group_"+groupType);
		OAlertFrame cantAdd = new OAlertFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"), 
												"OriExplorerFrame", 
												String.format(uIAdapterUtil.getLocalString("Pips_Group_Add_NeedSelect"),groupTypeName,groupTypeName),
												OConfirmFrame.ConfirmType.WARN);
		addInnerFrame(cantAdd);
	}
	
	/**
	 * Warning shown when an editor is open for the item that would get the new member.
	 */
	private void showAddWithOpend(String groupType) {
		String groupTypeName = uIAdapterUtil.getLocalString("Pips_Group_"+groupType);
		OAlertFrame cantAdd = new OAlertFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"), 
				"OriExplorerFrame", 
				String.format(uIAdapterUtil.getLocalString("Pips_Group_Add_Opened"),groupTypeName,groupTypeName),
				OConfirmFrame.ConfirmType.WARN);
		addInnerFrame(cantAdd);
	}

	/**
	 * 
	 * @param isView
	 * @param filetype
	 * @param groupType 
	 */
	private void createGroupInfo(IsView isView,String filetype,String switchpath,String groupType) {
		// Opens a dialog to create a new member for the item's serial or version group, then opens
		// all group members in a viewer when the dialog closes.
		log.info("createGroupInfo start");
		Map<String,Object> data = new HashMap<String,Object>();
		// The same list object goes into data under "isviews", so the dialog works on the current
		// members or on the single item that will start a group.
		final ArrayList<IsView> isViews = new ArrayList<IsView>();
		data.put("isviews", isViews);
		data.put("filetype", filetype);
		// For serial, a serial group passes its id and members; any other item goes in alone.
		if(groupType.equals(GROUP_SERIAL)){
			if(isView.isSerialGroup()){
				data.put("sergroupid", isView.getId());
				if(isView.getIsViews()!=null){
					isViews.addAll(isView.getIsViews());
				}
			}else if(isView.isSerialGroup()){
				return;//不允许分组中加序列图分组(不会发生)
			}else{
				isViews.add(isView);
			}
			
			// When the dialog closes, its member list is sorted ascending in place and opened,
			// showing the last id in that order; the list must not be empty then.
			CreateSerialnoFrame serialnoFrame = new CreateSerialnoFrame(data){

       			@Override
				public void doAfterClose() {
       				List<IsView> views = getIsViews();
       				List<String> idlist = getInfoIDAppendOpen(views);
       				HashMap<String,String> map = getInfoTpidAppendOpen(views);
       				showISViewer(idlist,map,switchpath,views.get(views.size()-1).getId());
				}
   			};
   			addInnerFrame(serialnoFrame);
		}else if(groupType.equals(GROUP_VERSION)){
			// A version group passes its id under the same "sergroupid" key plus its nodeid; a
			// serial group gets no dialog at all.
			if(isView.isVersionGroup()){
				data.put("sergroupid", isView.getId());
				data.put("nodeid", isView.get("nodeid"));
				if(isView.getIsViews()!=null){
					isViews.addAll(isView.getIsViews());
				}	
			}else if(isView.isSerialGroup()){
				return;//不允许分组中加版本分组
			}else{
				isViews.add(isView);
			}
			
			CreateVersionFrame versionFrame = new CreateVersionFrame(data){

       			@Override
				public void doAfterClose() {
       				List<IsView> views = getIsViews();
       				List<String> idlist = getInfoIDAppendOpen(views);
       				HashMap<String,String> map = getInfoTpidAppendOpen(views);
       				showISViewer(idlist,map,switchpath,views.get(views.size()-1).getId());
				}
   			};
   			addInnerFrame(versionFrame);
		}else{
			return;
		}
		log.info("createGroupInfo end");
	}
	
	
	/**
	 * Lets the user pick local files and imports them as new members of the item's serial or
	 * version group, or of a new group started from a plain item.
	 */
	private void importGroupInfo(List<String> dformat,final IsView isView, final String switchpath, final String groupType) {
		try {
			log.info("importNewSerialno start");
			// Multiple choice of files, filtered to the template's formats, without the
			// replace-original checkbox.
			final OLocalSelectFilesWindow localFileWindow = new OLocalSelectFilesWindow(
					uIAdapterUtil
							.getLocalString("Pips_Operation_Window_ImportNewSerino"),
					uIAdapterUtil
							.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"),
					false, null, null,
					uIAdapterUtil.getLocalString("Pips_Operation_Next"),
					OLocalSelectFilesWindow.ChooseDataType.FILE, true,
					uIAdapterUtil
							.getLocalString("Pips_Operation_Window_Import_CheckBoxText"),
					true, true);
			localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
			localFileWindow.setMultipleChoice(true);
			//导入序列图分组时不展示选择替换原文的checkBox
			localFileWindow.setIsHasCheckBox(false);
			if (!InfoSnippetHelper.isEnableSerialno(model.getIstpl())) {
				localFileWindow.setIsHasCheckBox(false);
			}
			// Only files whose format is in dformat are listed.
			OFileListTableFilter filter = new OFileListTableFilter();
			filter.setDformat(dformat);
			localFileWindow.getTablePane().getModel().addFilter(filter);
			localFileWindow.naviToDefaultPath();
			addInnerFrame(localFileWindow);

			localFileWindow
					.addWindowListener(new OLocalSelectFilesWindowListener() {
						@Override
						public void actionCompleted(
								final OLocalSelectFilesWindowEvent olsfwe) {
							log.info("localFileWindow btnok clicked,exec actionCompleted");
							// Copying can take time, so the work after OK runs on the shared
							// thread pool.
							FixedThreadPool.getInstance().execute(
									new Runnable() {
										@Override
										public void run() {
											List<FileItem> files = olsfwe.getFiles();
											List<String> filePathes = new ArrayList<String>();
											// Phone files are copied to the temp folder here; on
											// failure or cancel all recorded temp files are
											// deleted and nothing opens.
											Boolean result = createTempFiles(Thread.currentThread(),files,filePathes);
											if(!result){
												if(!model.getTempFiles().isEmpty()){
									    			Iterator<File> ite = model.getTempFiles().iterator();
									    			while(ite.hasNext()){
									    				File file = ite.next();
									    				file.delete();
									    			}
									    			model.getTempFiles().clear();
									    		}
												
												return;
											}
											// Back on the event thread the file window closes and
											// the import editor is set up.
											SwingUtilities.invokeLater(() -> {
											localFileWindow.close();
											HashMap<String,Object> initdata = new HashMap<String, Object>();
											// The target node is the item's own nodeid, so
											// imported files join the group where it lives.
											initdata.put("percpath", isView.get("nodeid"));
											initdata.put("filepath", filePathes);
											initdata.put("addgroupinfo", true);
											initdata.put("switchpath", switchpath);
											
											// Serial imports name the group by "sergroupid" when
											// the item is already a serial group and by "isid" for
											// a plain item; version imports do the same with
											// "vergroupid".
											if(groupType.equals(GROUP_SERIAL)){
												initdata.put("sequenceimport", true);
												if(isView.isSerialGroup()){
													initdata.put("sergroupid", isView.getId());
												}else{
													initdata.put("isid", isView.getId());
												}
											}else if(groupType.equals(GROUP_VERSION)){
												initdata.put("versionimport", true);
												if(isView.isVersionGroup()){
													initdata.put("vergroupid", isView.getId());
												}else{
													initdata.put("isid", isView.getId());
												}
											
											}else{
												return;
											}
											InfoSource source = new InfoSource();
							       			source.setSrcType(1);
							       			initdata.put("source", source);
							       			
							       			OISEditorFactory factory = new OISEditorFactory();
							       			ONormalFrame iseditor = (ONormalFrame) factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
							       			factory.getOISEditorView().addISEditorListener(new ISEditorListener(){

												@Override
												public void fireISEditorChanged(
														ISEditorEvent editorEvent) {
													// When the editor reports EXPLORER_UPDATE with a
													// list of ids, those ids are opened with openMany.
													if(editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE){
														String showId = null;
														if((editorEvent.getData() instanceof List)){
															List<String> list = (List<String>)editorEvent.getData();
															openMany(list);
														}
														
													}
													
												}
												
											});;
							       			// Besides the inner listener the editor gets the
							       			// external controller and isEditorControl.
							       			addInnerFrame(iseditor);
							       			factory.getOISEditorView().addISEditorListener(frame.getExternalController());
							       			factory.getOISEditorView().addISEditorListener(isEditorControl);
											});
							       			
											

										}
									});
						}// of actionCompleted

						
					});
			log.info("importNewSerialno end");
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * A null or empty list is ignored. The last id is the one shown first. Each id is mapped to
	 * timeperiod "1", which every new item gets.
	 */
	private void openMany(List<String> list){
		if(list==null || list.isEmpty()) return;
		HashMap<String,String> map = new HashMap<String,String>();
		// A repeated id collapses to one map entry but stays in the id list passed on.
		for(String isId:list){
			map.put(isId, "1");
		}
		showISViewer(list, map, getSwitchPath(), list.get(list.size()-1));
	}
	
	/**
	 * Lets the user pick existing explorer items and load them into the item's serial or version
	 * group through a LOAD_INFO editor.
	 */
	private void loadGroupInfo(IsView isView, String groupType) {
		try {
			String treePath = "[1]";
			// The picker starts at the life path of model node 4, with tree path "[1]".
			String newPath = PercNodeHelper.getLifePath(model.getNodes().get(4).getFullPathList());
			final OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(
					uIAdapterUtil
							.getLocalString("Pips_Operation_Window_ADDNewSerino"),
					newPath,
					1,
					uIAdapterUtil
							.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
					true, "",
					uIAdapterUtil.getLocalString("Pips_Operation_Next"), false,
					false, "", true, true);

			fileWin.setTreePath(treePath);

			
			IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
			// Items with open editors are hidden from the picker, and so are the group's own
			// members or the plain item itself, so nothing is loaded into the group it is already
			// in.
			List<String> filterIds = OISEditorCache.getOpenedIsids();
			filter.setIds(filterIds);
			if(isView.isGroup()){
				for(IsView groupInfo:isView.getIsViews()){
					filterIds.add(groupInfo.getId());
				}
				// For a group, its id is also given to the path selector filter.
				OPathSelectorFilterLoadGroupInfo pathSelectFilter = new OPathSelectorFilterLoadGroupInfo();
				pathSelectFilter.getGroupidList().add(isView.getId());
				fileWin.getPathSelector().addFilter(pathSelectFilter);
			}else{
				filterIds.add(isView.getId());
			}
			
			fileWin.getTablePane().getModel().addFilter(filter);

			/**
			 * 打开导入序列图窗口
			 */
			fileWin.addListeners(new OPipsSelectFilesWindowListener() {
				// The picked items become "loadedIs" and the target is the item's node, with the
				// same serial and version keys as in importGroupInfo.
				public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
					List<IsView> islist = (List<IsView>) opsfwe.getInfors();
                    OISEditorFactory factory = new OISEditorFactory();
                    HashMap<String, Object> initdata = new HashMap<String, Object>();
                    initdata.put("percpath", isView.get("nodeid"));

                    List<String> loadisList = new ArrayList<String>();

                    for (int i = 0; i < islist.size(); i++) {
                        loadisList.add(islist.get(i).getId());
                    }
                    initdata.put("loadedIs", loadisList);

                    if (groupType.equals(GROUP_SERIAL)) {
                        initdata.put("sequenceimport", true);
                        if (isView.isSerialGroup()) {
                            initdata.put("sergroupid", isView.getId());
                        } else {
                            initdata.put("isid", isView.getId());
                        }
                    } else if (groupType.equals(GROUP_VERSION)) {
                        initdata.put("versionimport", true);
                        if (isView.isVersionGroup()) {
                            initdata.put("vergroupid", isView.getId());
                        } else {
                            initdata.put("isid", isView.getId());
                        }

                    } else {
                        return;
                    }
                    InfoSource source = new InfoSource();
                    source.setSrcType(1);
                    initdata.put("source", source);
                    ONormalFrame iseditor = (ONormalFrame) factory.createOISEditor(OISEditorFactory.OISEditorType.LOAD_INFO,
                            initdata);
                    // On EXPLORER_UPDATE the user is asked whether to delete the originals just
                    // loaded; the event data is the id list to open afterwards.
                    factory.getOISEditorView().addISEditorListener(new ISEditorListener() {

						@Override
						public void fireISEditorChanged(ISEditorEvent editorEvent) {
							if(editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE){
								doAfterLoadSerialOrVersion(islist, groupType, (List<String>)editorEvent.getData());
							}
							
						}
                    
                    });
                    addInnerFrame(iseditor);
                    factory.getOISEditorView().addISEditorListener(frame.getExternalController());

				}

			});

			addInnerFrame(fileWin);
		} catch (Exception ex) {
			log.info(OriLog.logStack(ex));
		}

	}
	
	/**
	 * 如果分组中有多个对象，则显示提示个数；若有一个对象，显示名称
	 * @param views
	 */
	private void doAfterLoadSerialOrVersion(final List<IsView> views,final String groupType,final List<String> openList){
		// Asks whether the loaded originals should be deleted and always ends by opening openList,
		// minus any ids that were deleted. Nothing happens for an empty list.
		if(views==null || views.isEmpty()) return;
		String title = uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Title");
		String msg = "";
		
		// Several items give a message with the count; one item gives its title with "_version",
		// or "_serialno" when it has no version. The node name comes from the first item's node.
		if(views.size()>1){
			msg = uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tipmsg_DeleteOnes");
			String nodeid = views.get(0).get("nodeid").toString();
			Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, true, true);
			String nodename = percNode.getDispName();
			if(groupType.equals(GROUP_SERIAL)){
				msg = String.format(msg, uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_Serialno"),nodename,views.size());
			}else{
				msg = String.format(msg, uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_Version"),nodename,views.size());
			}
			
		}else{
			msg = uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tipmsg_DeleteOne");
			String nodeid = views.get(0).get("nodeid").toString();
			Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, true, true);
			String nodename = percNode.getDispName();
			String localtitle = views.get(0).get("localtitle").toString();
			Object objVer = views.get(0).get("version");
			if(objVer!=null && !objVer.toString().isEmpty()){
				localtitle =localtitle.concat("_");
				localtitle =localtitle.concat(objVer.toString());
			}else {
				Object objSer = views.get(0).get("serialno");
				if(objSer!=null && !objSer.toString().equals("0")){
					localtitle =localtitle.concat("_");
					localtitle =localtitle.concat(objSer.toString());
				}
			}
			if(groupType.equals(GROUP_SERIAL)){
				msg = String.format(msg, uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_Serialno"),nodename,localtitle);
			}else{
				msg = String.format(msg, uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_Version"),nodename,localtitle);
			}
		}
		// Yes leads to a second confirmation; No or closing opens openList.
		OConfirmFrame confirm = new OConfirmFrame(title, "", msg,OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true,true,false}){
			
			// Lets btnOkClick close this dialog without opening openList, since the second dialog
			// takes over that job.
			private boolean needOpen = true;
			
			// Every close, including cancel, opens openList unless btnOkClick has just cleared
			// needOpen.
			@Override
			public void close(){
				super.close();
				if(needOpen){
					openMany(openList);
				}
			}
			
			// needOpen is cleared only around this close and set back to true, so the second
			// dialog's close will open the list.
			public void btnOkClick(){
				needOpen = false;
				close();
				needOpen = true;
				String msg = uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Confirm_Delete");
				
				OConfirmFrame confirmDelete = new OConfirmFrame(title,"",msg,OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true,true,false}){
					public void close(){
						super.close();
						if(needOpen){
							openMany(openList);
						}
					}
					
					// Confirming shows a waiting pane with all buttons disabled, then deletes on a
					// separate thread.
					public void btnOkClick(){
						OWaiting waitpane = new OWaiting(uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_DeleteInfo"));
						getWorkpane().removeAll();
		        		setWorkPane(waitpane);
		        		setCloseButtonEnabled(false);
		        		getBtnYes().setEnabled(false);
		        		getBtnNo().setEnabled(false);
		        		this.revalidate();
		        		this.repaint();
		        		
		        		Thread threadDelete = new Thread(){
		        			@Override
		        			public void run(){
		        				// All deletions share one operation id. Each deleted id is removed
		        				// from openList so the final close does not open items that no
		        				// longer exist.
		        				String operid = DataStoreUtil.createGlobalSimpleID();
		        				for(int i=0;i<views.size();i++){
		        					OISEditorProcessor.deleteInfoSnippet(views.get(i).getId(),false,operid);
		        					Iterator<String> it = openList.iterator();
		        					while(it.hasNext()){
		        						String one = it.next();
		        						if(one.equals(views.get(i).getId())){
		        							it.remove();
		        							break;
		        						}
		        					}
		        				}
		        				// Closing on the event thread triggers the opening of whatever
		        				// stays in openList.
		        				SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										close();
									}
								});
		        			}
		        		};
		        		threadDelete.setName("DeleteInfosnippetAfterLoadSerialnoVersion");
		        		threadDelete.start();
					}
					
				};
				
				confirmDelete.getBtnNo().setText(uIAdapterUtil.getGlobalString("Global_Button_Cancel"));
				confirmDelete.getBtnYes().setText(uIAdapterUtil.getGlobalString("Global_Button_Ok"));
				setDelConfirmTip(confirmDelete);
				addInnerFrame(confirmDelete);
			}
			
		};
		// Buttons are relabelled to delete and cancel, with the recycle-bin tip below.
		confirm.getBtnYes().setText(uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Button_Delete"));
		confirm.getBtnNo().setText(uIAdapterUtil.getGlobalString("Global_Button_Cancel"));
		setDelConfirmTip(confirm);
		addInnerFrame(confirm);
	}
	
	/**
	 * Confirms and starts deletion; the number passed as type selects the confirm and waiting
	 * message keys. A null or empty list does nothing.
	 */
	public void delMany(List<IsView> isViews){
		if(isViews==null || isViews.isEmpty()) return;

		
		if(isViews.size()==1){//删除1个,可能为分组,可能为图块
			final IsView isView = isViews.get(0);
			
			// An empty group is confirmed by its title and deleted directly; a group with members
			// gets the member selection dialog.
			if(isView.isGroup()){
				if(isView.getIsViews().isEmpty()){
				    OConfirmFrame delConfirm = createDelConfirm(2,isView.get("localtitle"));
				    delConfirm.getBtnYes().addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							deleteOne(isView,3,isView.get("localtitle"));
						}
				    	
				    });
				    delConfirm.open();
				}else{
					delGroupBySelect(isView);
				}
			}else{
				// A single plain item uses message type 1.
				OConfirmFrame delConfirm = createDelConfirm(1);
			    delConfirm.getBtnYes().addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						deleteOne(isView,1);
					}
			    	
			    });
			    delConfirm.open();
			}
			
		}else{ //删除多个
			final List<IsView> isViews_final = isViews;
			// Several items use message type 1 when none is a group and 3 otherwise, while the
			// deletion itself always uses waiting type 1.
			OConfirmFrame delConfirm = createDelConfirm(isAllInfo(isViews)?1:3);
		    delConfirm.getBtnYes().addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					deleteMany(isViews_final,1);
				}
		    	
		    });
		    delConfirm.open();
		}
	}
	
	/**
	 * True when no item is a group; an empty list also counts as true.
	 */
	private boolean isAllInfo(List<IsView> isViews) {
		for(IsView isView:isViews){
			if(isView.isGroup()){
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @param isView
	 * @param names 复数提示语对应输入的names
	 */
	private void deleteOne(IsView isView, int type, Object ... names) {
		// Wraps one item in a list so it follows the same path as deleteMany.
		List<IsView> isViews = new ArrayList<IsView>();
		isViews.add(isView);
		deleteMany(isViews,type,names);
	}
	
	/**
	 * Ids deleted during the current run. It is static and only touched under the class-wide lock
	 * in deleteMany, so an item that appears twice in a run, alone and inside its group, is
	 * deleted once; it is cleared at the end of each run.
	 */
	private static Set<String> deletedIdCache = new HashSet<String>();

	/**
	 * 
	 * @param isViews
	 * @param names 复数提示语对应输入的names
	 */
	private void deleteMany(List<IsView> views,int type,Object ... names){
	    // The views are copied so changes the caller makes later do not affect the background run.
	    final List<IsView> isViews = new ArrayList<IsView>();
        if(views==null||views.isEmpty()){
            log.warn("cant delete, because no isview");
            return;
        }
        
        isViews.addAll(views);
		log.info("delete start, size = "+isViews.size());
		
		// The waiting overlay shows "Pips_Operation_Delete_Waiting<type>", formatted with names
		// when any are given.
		frame.getWaiting().setVisible(true);
		if(names!=null && names.length>0){
			frame.getWaiting().getModel().setTips(String.format(uIAdapterUtil.getLocalString("Pips_Operation_Delete_Waiting"+type), names));
        }else{
        	frame.getWaiting().getModel().setTips(uIAdapterUtil.getLocalString("Pips_Operation_Delete_Waiting"+type));
        }
		
        // Deletion runs on the pool; the class-level lock serializes concurrent deletes and guards
        // deletedIdCache.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BusinessOperationController.class) {
                    Set<IsView> deleted = new HashSet<IsView>();
                    // One operation id covers the whole batch.
                    String operid = DataStoreUtil.createGlobalSimpleID();
                    for (IsView isView : isViews) {
                        // this cmp group maybe a serial group
                        if (isView.isGroup()) {
                            // A group's members are deleted first, iterating over a copy of the
                            // member list, and each success is recorded.
                            if (isView.getIsViews().isEmpty() == false) {
                                List<IsView> children = new ArrayList<IsView>();
                                children.addAll(isView.getIsViews());
                                for (IsView child : children) {
                                    if (deletedIdCache.contains(child.getId())) {
                                        continue;
                                    }
                                    log.info("delete info in group by id ,id =" + child.getId());
                                    boolean deleteInfo = OISEditorProcessor.deleteInfoSnippet(
                                            child.getId(), false, operid);
                                    if (deleteInfo) {
                                        deleted.add(child);
                                        deletedIdCache.add(child.getId());
                                    }
                                }
                            }
                            // Then the group itself: serial groups through deleteSerialGroup,
                            // every other group through deleteVersionGroup.
                            if (isView.isSerialGroup()) {
                                if (deletedIdCache.contains(isView.getId())) {
                                    continue;
                                }
                                log.info("delete SerialGroup by id ,id =" + isView.getId());
                                boolean deleteSerialGroup = OISEditorProcessor.deleteSerialGroup(
                                        isView.getId(), false, operid);

                                if (deleteSerialGroup) {
                                    deleted.add(isView);
                                    deletedIdCache.add(isView.getId());
                                }
                            } else {
                                // Plain items are deleted by id and, like groups, only recorded
                                // when the processor reports success.
                                if (deletedIdCache.contains(isView.getId())) {
                                    continue;
                                }
                                log.info("delete VersionGroup by id ,id =" + isView.getId());
                                boolean deleteVersionGroup = OISEditorProcessor.deleteVersionGroup(
                                        isView.getId(), false, operid);
                                if (deleteVersionGroup) {
                                    deleted.add(isView);
                                    deletedIdCache.add(isView.getId());
                                }
                            }

                        } else {
                            if (deletedIdCache.contains(isView.getId())) {
                                continue;
                            }
                            log.info("delete info by id ,id =" + isView.getId());
                            boolean deleteInfo = OISEditorProcessor.deleteInfoSnippet(
                                    isView.getId(), false, operid);
                            if (deleteInfo) {
                                deleted.add(isView);
                                deletedIdCache.add(isView.getId());
                            }
                        }
                    }
                    
                    // Overlay hidden and the UI model's update flag cleared before the pause and
                    // the cache reset.
                    frame.getWaiting().setVisible(false);
                    uimodel.setUpdate(false);
                    
                    // Pauses 200 ms, and the finally block always empties the id cache, even if
                    // the sleep is interrupted.
                    try {
						Thread.sleep(200);
					} catch (Exception e) {
					} finally {
						deletedIdCache.clear();
					}
                    
                    // Removal from the model and the list panes happens on the event thread.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            for (IsView isView : deleted) {
                                try {
                                    String nodeId = (String) isView.get("nodeid");
                                    // An item is removed from the model only when the model still
                                    // caches its node, and from the pane labelled by that node id
                                    // only if the model returned a removed view.
                                    if (PerceptFrame.getPerceptFrame().getModel().getIsViews()
                                            .keySet().contains(nodeId)) {
                                        IsView deleteIsView = PerceptFrame.getPerceptFrame().getModel()
                                                .deleteIsView(nodeId,
                                                        isView.getId());
                                        if (deleteIsView != null) {
                                            OIsListPane curListPane = (((TableShowPane) PerceptFrame
                                                    .getPerceptFrame().getDataShowPane())
                                                    .getTableByLabelName(nodeId));
                                            if (curListPane != null) {
                                                curListPane.deleteIsView(isView.getId());
                                            }
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // nothing to do ,maybe isView.get("nodeId")
                                    // is null
                                }
                            }
                        }
                    });
                    log.info("delte end");
                    logger.record("waiting closed,delete info end");
                }
            }
        });
	}
	

	

	/**
	 * Builds a delete confirmation whose message key is "Pips_Operation_Delete_Confirm<type>",
	 * formatted with names when given; callers attach the yes action and call open().
	 */
	private OConfirmFrame createDelConfirm(int type,Object ...names) {
	    OConfirmFrame delConfirm = new OConfirmFrame(){
	        // Opening also locks the dialog to the explorer frame.
	        @Override
	        public  void open(){
	        	super.open();
	        	lockFrame(frame);
	        }
	    };
	    // Only the yes and no buttons remain.
	    delConfirm.getBtnClose().setVisible(false);
	    delConfirm.setTitle(uIAdapterUtil.getLocalString("Pips_Operation_Delete"));
	    if(names!=null && names.length>0){
	        delConfirm.setAlertMsg(String.format(uIAdapterUtil.getLocalString("Pips_Operation_Delete_Confirm"+type), names));
        }else{
            delConfirm.setAlertMsg(uIAdapterUtil.getLocalString("Pips_Operation_Delete_Confirm"+type));
        }
		
		setDelConfirmTip(delConfirm);
		return delConfirm;
	}

	private void setDelConfirmTip(OConfirmFrame delConfirm) {
		// The bottom tip depends on whether the user has the ability with code "003001001";
		// without it an extra bottom panel is added.
		boolean canAccessRecycleBin = CloudUserManageService.getInstance().isAccessableAbility("003001001");
		delConfirm.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
		if(!canAccessRecycleBin){
			LayoutUtil.createDeleteBottomPanel(delConfirm.getPanelBottom());
		}
	}
	
	
	/**
	 * when delete group,pop up this dialog,can select infosnippet to delete 根据图块类型选择删除
	 */
	private void delGroupBySelect(final IsView groupView) {
		// Offers to delete only the checked members (first button) or the whole group with its
		// members (second button), each behind its own confirmation.
		List<IsView> items = groupView.getIsViews();
		OSelectedAlertDialog dialog = new OSelectedAlertDialog(uIAdapterUtil
				.getLocalString("Pips_Operation_Dialog_Title"), uIAdapterUtil
				.getLocalString("Pips_Operation_Delete"), uIAdapterUtil
				.getLocalString("Pips_Operation_Delete_Group_DelFull")){
					@Override
					public void firstBtnClick(){
						// Checked rows are cast back to IsViews and deleted with message type 1.
						super.firstBtnClick();
						List<Object> datas = this.getSelectedData();
						List<IsView> isViews = new ArrayList<IsView>();
						for(Object data : datas){
							IsView isView = (IsView) data;
							isViews.add(isView);
						}
						OConfirmFrame delConfirm = createDelConfirm(1);
					    delConfirm.getBtnYes().addActionListener(new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								deleteMany(isViews,1);
							}
					    	
					    });
					    delConfirm.open();
					}
					
					// The whole group is confirmed with message type 5 and deleted with waiting
					// type 2, using the group title.
					public void secondBtnClick(){
						super.secondBtnClick();
						
						OConfirmFrame delConfirm = createDelConfirm(5,groupView.get("localtitle"));
					    delConfirm.getBtnYes().addActionListener(new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent e) {
								deleteOne(groupView,2,groupView.get("localtitle"));
							}
					    	
					    });
					    delConfirm.open();
					};
		};
		// Building the rows sorts the group's member list in place.
		List<CheckBoxEle> eles = null;
		if(groupView.isSerialGroup()){
			eles = isViewsToCheckBoxEles(items,true);
		}else{//null or versionGroup
			eles = isViewsToCheckBoxEles(items,false);
		}
		dialog.setEles(eles);
		dialog.getLabel().setText(uIAdapterUtil.getLocalString("Pips_Operation_Delete_Group_Tip"));
		addInnerFrame(dialog);
		
	}

	/**
	 * Copies or moves the selection to a destination picked in the path window; changeType is COPY
	 * or MOVE and is passed through to the editor. A null or empty list does nothing.
	 */
	public void changePathMany(List<IsView> isViews,final OISEditorFactory.OISEditorType changeType) {

		if(isViews==null || isViews.isEmpty()) return;

		if(isViews.size()==1){//change 1个,可能为分组,可能为图块
			final IsView isView = isViews.get(0);
			
			// An empty group is moved as a group object with an empty member list; a group with
			// members gets the member selection dialog.
			if(isView.isGroup()){
				if(isView.getIsViews().isEmpty()){
				    changeAfterSelectPath(isViews,getInfoSnippetTitleAppend(isViews),					
										  new ChangePathWorker(){
											  public void doChangePath(String path,ONormalFrame backTo, IsView groupViewChangeTo){
												  	OISEditorFactory factory = new OISEditorFactory();
							       	   		   	    HashMap<String, Object> initdata = new HashMap<String, Object>();
							       	   				initdata.put("percpath", path);
							       	   				Map<String,List<String>> mapLoadGroupIs = new HashMap<String,List<String>>();
							       	   				// The serial or version group record is loaded by
							       	   				// id; a group that is neither makes the worker
							       	   				// return without an editor.
							       	   				if(isView.isSerialGroup()){
							       	   					List<SerialGroup> groups = new ArrayList<SerialGroup>();
							       	   					groups.add(OISEditorProcessor.getSerialGroup(isView.getId()));
							       	   					initdata.put("loadedSerialGroup", groups);
							       	   				}else if(isView.isVersionGroup()){
							       	   					List<VersionGroup> groups = new ArrayList<VersionGroup>();
							       	   					groups.add(OISEditorProcessor.getVersionGroup(isView.getId()));
							       	   					initdata.put("loadedVersionGroup", groups);
							       	   				}else{
							       	   					return;
							       	   				}
														
														// When the destination lies inside a group, the
														// editor gets the sequence or version import flag
														// and that group's id.
														if(groupViewChangeTo!=null){
														    if(groupViewChangeTo.isSerialGroup()){
										       	   				initdata.put("sequenceimport", true);
										       	   				initdata.put("sergroupid", groupViewChangeTo.getId());
							       	   				    }else if(groupViewChangeTo.isVersionGroup()){
										       	   				initdata.put("versionimport", true);
										       	   				initdata.put("vergroupid", groupViewChangeTo.getId());
							       	   				    }
						       	   					}
							       	   				// The empty member list is mapped to the group's id
							       	   				// so the editor knows the group has no members.
							       	   				mapLoadGroupIs.put(isView.getId(), new ArrayList<String>());
								       	   			initdata.put("loadedMapGroupidIsids",mapLoadGroupIs);
														log.info("createOISEditor,initdata = "+initdata);
														ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
														addInnerFrame(editor);
														factory.getOISEditorView().addISEditorListener(frame.getExternalController());
											  }
										  },															
										  changeType);
				}else{
					changePathForGroupNotEmpty(isView,changeType);
				}
			}else{
				// A single plain item goes through the plain-items worker.
				changeAfterSelectPath(isViews, getInfoSnippetTitleAppend(isViews), changePathOnlyInfo(isViews, changeType), changeType);
			}
			
		}else{ //change多个
			// When no item is a group, all ids are loaded as plain items.
			if(isAllInfo(isViews)){
				changeAfterSelectPath(isViews, getInfoSnippetTitleAppend(isViews), changePathOnlyInfo(isViews, changeType), changeType);
			}else{
				final List<IsView> isViews_final = isViews;
				// A mixed selection passes plain ids, serial and version group records, and a map
				// from each group id to its member ids.
				changeAfterSelectPath(isViews,getInfoSnippetTitleAppend(isViews),
									  new ChangePathWorker(){
										  public void doChangePath(String path,ONormalFrame backTo, IsView groupViewChangeTo){
											    List<SerialGroup> serialGroups = new ArrayList<SerialGroup>();
			       	   				            List<VersionGroup> versionGroups = new ArrayList<VersionGroup>();
			       	   				            List<String> infos = new ArrayList<String>();
			       	   				            Map<String,List<String>> mapLoadGroupIs  = new HashMap<String,List<String>>();
			       	   				            for(IsView isView:isViews_final){
			       	   				            	  if(isView.isGroup()){
				       	   				            	if(isView.isSerialGroup()){
				       	   				            		serialGroups.add(OISEditorProcessor.getSerialGroup(isView.getId()));
				       	   				            	}else if(isView.isVersionGroup()){
				       	   				            		versionGroups.add(OISEditorProcessor.getVersionGroup(isView.getId()));
				       	   				            	}
				       	   				      	    List<String> groupInfos = new ArrayList<String>();
				   	   				                    // Member ids are taken in descending comparator
				   	   				                    // order; the group's own member list is reordered.
				   	   				                    if(isView.isSerialGroup()){
				   	   									Collections.sort(isView.getIsViews(), sortComparator);
				   	   									Collections.reverse(isView.getIsViews());
				   	   								}else{
				   	   									//catch sort by version
				   	   									Collections.sort(isView.getIsViews(), sortComparator);
				   	   									Collections.reverse(isView.getIsViews());
				   	   								}
											        for(IsView groupInfo:isView.getIsViews()){
												        groupInfos.add(groupInfo.getId());
											        }
								       	   				    	mapLoadGroupIs.put(isView.getId(),groupInfos);
			       	   				            	  }else{
			       	   				            	   	infos.add(isView.getId());;
			       	   				            	  }
			       	   				            }
			       	   				            OISEditorFactory factory = new OISEditorFactory();
			       	   				   			HashMap<String, Object> initdata = new HashMap<String, Object>();
			       	   				   			initdata.put("percpath", path);
			       	   				   			initdata.put("loadedIs", infos);
			       	   				   			initdata.put("loadedSerialGroup", serialGroups);
			       	   				   			initdata.put("loadedVersionGroup", versionGroups);
			       	   				   		    initdata.put("loadedMapGroupidIsids",mapLoadGroupIs);
												 if(groupViewChangeTo!=null){
													 if(groupViewChangeTo.isSerialGroup()){
										 				initdata.put("sequenceimport", true);
										 				initdata.put("sergroupid", groupViewChangeTo.getId());
													}else if(groupViewChangeTo.isVersionGroup()){
										 				initdata.put("versionimport", true);
										 				initdata.put("vergroupid", groupViewChangeTo.getId());
													}
												}
			       	   				   			ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
												addInnerFrame(editor);
												factory.getOISEditorView().addISEditorListener(frame.getExternalController());
										  }
									  },	
									  changeType);
			}
		}
		
	}
	/**
	 * Worker for plain items only: ids sorted ascending become "loadedIs", with group flags when
	 * the destination is inside a group.
	 */
	private ChangePathWorker changePathOnlyInfo(final List<IsView> isViews, final OISEditorFactory.OISEditorType changeType) {
		return new ChangePathWorker(){

			@Override
			public void doChangePath(String path, ONormalFrame backTo, IsView groupViewChangeTo) {
				OISEditorFactory factory = new OISEditorFactory();
   			   		HashMap<String, Object> initdata = new HashMap<String, Object>();
   			   		initdata.put("percpath", path);
   			   		List<String> ids = getInfoSnippetIDAppend(isViews);
   			   		initdata.put("loadedIs", ids);
				 if(groupViewChangeTo!=null){
				 	if(groupViewChangeTo.isSerialGroup()){
				    	initdata.put("sequenceimport", true);
				    	initdata.put("sergroupid", groupViewChangeTo.getId());
				 	}else if(groupViewChangeTo.isVersionGroup()){
				    	initdata.put("versionimport", true);
				    	initdata.put("vergroupid", groupViewChangeTo.getId());
				 	}
				 }		   				   		
   			   		log.info("createOISEditor,initdata = "+initdata);
					ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
					addInnerFrame(editor);
					factory.getOISEditorView().addISEditorListener(frame.getExternalController());
			}
			
		};
	}

	/**
	 * Worker for several members taken out of a group. With a destination inside a group they go
	 * straight into it; otherwise the user chooses how to import them.
	 */
	private ChangePathWorker changePathOneGroupInfo(final IsView groupView, final List<IsView> isViews,final OISEditorFactory.OISEditorType changeType) {
		return new ChangePathWorker(){
			@Override
			public void doChangePath(String path, ONormalFrame backTo, IsView groupViewChangeTo) {
				boolean needChooseImportWay = false;
				// A move of members into the group they came from returns without doing anything.
				if(groupViewChangeTo!=null){
					needChooseImportWay = true;
					if(	changeType.equals(OISEditorFactory.OISEditorType.MOVE) &&
							groupView.getId().equals(groupViewChangeTo.getId())){
						return;
					}
				}
				
				// Destination group known: import into it directly with the members' ids sorted
				// ascending.
				if(needChooseImportWay){
					OISEditorFactory factory = new OISEditorFactory();
   			   		HashMap<String, Object> initdata = new HashMap<String, Object>();
   			   		initdata.put("percpath", path);
   			   		if(groupViewChangeTo.isSerialGroup()){
           				initdata.put("sequenceimport", true);
           				initdata.put("sergroupid", groupViewChangeTo.getId());
	   				}else if(groupViewChangeTo.isVersionGroup()){
           				initdata.put("versionimport", true);
           				initdata.put("vergroupid", groupViewChangeTo.getId());
	   				}
	   				initdata.put("loadedIs",getInfoSnippetIDAppend(isViews));
	   		   		
					ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
					addInnerFrame(editor);
					factory.getOISEditorView().addISEditorListener(frame.getExternalController());
				}else{
					// No destination group: the frame offers single import (0), a new serial group
					// (1) or a new version group (2), with the source group's kind preselected.
					ChooseImportWayFrame wayFrame = new ChooseImportWayFrame(true,groupView.isSerialGroup(),groupView.isVersionGroup(),changeType){
						
						/**
						 * 分组名称是否存在
						 */
						@Override
						public boolean checkGroupName(String groupName) {
							// A group name is refused when ConflictResolutionEx finds the same
							// title at the destination node.
							Map<String,Object> mapdata = new HashMap<String,Object>();
				   			mapdata.put("usetype",OISEditorFactory.OISEditorType.WHOLE_CREATE);
							mapdata.put("percpath", PercNodeHelper.getNodeidByPath(path));
							mapdata.put("localtitle", groupName);
				   			ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
				   			conflict.startcheck();
				   			if(conflict.isConflict()){
				   				setCheckTip(uIAdapterUtil.getLocalString("Pips_Group_SameName"));
				   				return false;
				   			}
							return true;
						}
			
						// Going back reopens the path window handed over as backTo.
						@Override
						public void btnBackClick(){
							super.btnBackClick();
							addInnerFrame(backTo);
						}
						
						@Override
						public void btnImportClick(){
							super.btnImportClick();
							// Each import way opens an editor with the same ids; types 1 and 2 add
							// the sequence or version flag and the entered group name.
							int importType = getImportType();
							if(importType==0){
								OISEditorFactory factory = new OISEditorFactory();
							   	HashMap<String, Object> initdata = new HashMap<String, Object>();
								initdata.put("percpath", path);
								initdata.put("singleimport", true);
								initdata.put("loadedIs", getInfoSnippetIDAppend(isViews));
								ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
								addInnerFrame(editor);
								factory.getOISEditorView().addISEditorListener(frame.getExternalController());
							}else if(importType==1){
					   			OISEditorFactory factory = new OISEditorFactory();
					       	    HashMap<String, Object> initdata = new HashMap<String, Object>();
					       	    initdata.put("percpath", path);
					       	    initdata.put("sequenceimport", true);
					       	    initdata.put("sergroupname", getGroupName());
					       	    initdata.put("loadedIs", getInfoSnippetIDAppend(isViews));				       	   			
					       	    ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
					       	    addInnerFrame(editor);
					       	    factory.getOISEditorView().addISEditorListener(frame.getExternalController());
							}else if(importType==2){
					   			OISEditorFactory factory = new OISEditorFactory();
					       		HashMap<String, Object> initdata = new HashMap<String, Object>();
					       	    initdata.put("percpath", path);
					       	    initdata.put("versionimport", true);
					       	    initdata.put("vergroupname", getGroupName());
					       	    initdata.put("loadedIs", getInfoSnippetIDAppend(isViews));					       	  
					       	    ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
					       	    addInnerFrame(editor);
					       	    factory.getOISEditorView().addISEditorListener(frame.getExternalController());
							}
						}
					};
					
					// The suggested group name is the source group's title.
					wayFrame.setGroupName(groupView.get("localtitle").toString());
					addInnerFrame(wayFrame);	
				}
			}
		};
	}
	
	/**
	 * Callback run after a destination is picked: the path, the path window to return to, and the
	 * target group or null when the destination is not inside a group.
	 */
	private interface ChangePathWorker{
		public void doChangePath(String path,ONormalFrame backTo, IsView groupViewChangeTo);
	}

	/**
	 * Opens the destination path window for copy or move and hands the chosen path to the worker.
	 */
	private void changeAfterSelectPath(List<IsView> isViews, String titles,
			final ChangePathWorker copyWorker, final OISEditorFactory.OISEditorType changeType) {
		try {
			// The window starts at the life path of model node 4 with tree path "[1]".
			Percnode node = model.getNodes().get(4);
			
			String curPath = model.getCurPath();
				String newPath = curPath;
			
			String treePath = "[1]";
			newPath = PercNodeHelper.getLifePath(node.getFullPathList());
			
			// The window title uses the localized copy text for COPY and the move text for any
			// other type.
			String typeName = uIAdapterUtil
					.getLocalString(changeType.equals(OISEditorFactory.OISEditorType.COPY)?"Pips_Operation_ChangePath_Copy":"Pips_Operation_ChangePath_Move");
			
			final OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(
					String.format(uIAdapterUtil
							.getLocalString("Pips_Operation_ChangePath_To"),typeName), 
							newPath, 
					1,
					uIAdapterUtil
							.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
					true, 
					titles,
					uIAdapterUtil.getLocalString("Pips_Operation_Next"), 
					true,
					false, null, false, false);
			
			fileWin.setTreePath(treePath);

			fileWin.setFileName(titles);
			
			// For a move the selected items are hidden from the list so they cannot be picked as
			// their own destination.
			if(changeType.equals(OISEditorFactory.OISEditorType.MOVE)){
				IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
				List<String> filterIds = new ArrayList<String>();
				filter.setIds(filterIds);
				for(IsView isView:isViews){
					filterIds.add(isView.getId());
				}
				fileWin.getTablePane().getModel().addFilter(filter);
			}

			log.info("open select percpath window");
			addInnerFrame(fileWin);

			fileWin.addListeners(new OPipsSelectFilesWindowListener() {
				public void actionCompleted(final OPipsSelectFilesWindowEvent opsfwe) {	
					String path = opsfwe.getPath();
					// The target group is only passed on when the event says the destination is
					// inside a group.
					final IsView groupView = opsfwe.isInGroup()?opsfwe.getGroupView():null;

					int level = PercNodeHelper.getPathLevel(path);
					// Paths of level 3 or deeper in the info-category dimension are translated
					// before use.
					if (level >= 3 && PercNodeHelper.isInfoCatDimension(path)) {
						path = OISEditorTool.translate(path);
					}
					// Moving to the current node outside a group is refused: the path window opens
					// again with a warning locked to it, and the worker is not called.
					if(changeType.equals(OISEditorFactory.OISEditorType.MOVE) && groupView==null && 
							PercNodeHelper.getNodeidByPath(path).equals(PercNodeHelper.getNodeidByPath(model.getCurPath()))){
						OAlertFrame cantMove = new OAlertFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"), 
								"OriExplorerFrame", 
								uIAdapterUtil.getLocalString("Pips_Operation_ChangePath_CantMoveToSamePath"),OConfirmFrame.ConfirmType.WARN);
						fileWin.open();
						cantMove.open();
						cantMove.lockFrame(fileWin);
						return;
					}
					// Any other destination goes to the worker together with the window, so later
					// dialogs can return to it.
					copyWorker.doChangePath(path, fileWin,groupView);
					
				}// of actionCompleted

			});
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	
	/**
	 * Asks which members of a non-empty group to copy or move, or whether to take the whole group.
	 */
	private void changePathForGroupNotEmpty(final IsView groupView, OISEditorFactory.OISEditorType changeType) {
		List<IsView> items = groupView.getIsViews();
		final String typeName = uIAdapterUtil
				.getLocalString(changeType.equals(OISEditorFactory.OISEditorType.COPY)?"Pips_Operation_ChangePath_Copy":"Pips_Operation_ChangePath_Move");
		OSelectedAlertDialog dialog = new OSelectedAlertDialog(uIAdapterUtil
				.getLocalString("Pips_Operation_Dialog_Title"), typeName, String.format(uIAdapterUtil
					.getLocalString("Pips_Operation_ChangePathGroup_Full"),typeName)){
					@Override
					public void firstBtnClick(){
						super.firstBtnClick();
						List<Object> datas = this.getSelectedData();
						final List<IsView> isViews = new ArrayList<IsView>();
						for(Object data : datas){
							IsView isView = (IsView) data;
							isViews.add(isView);
						}
						// A single checked member is imported singly, unless the destination is a
						// serial or version group.
						if(isViews.size()==1){
							changeAfterSelectPath(isViews,getInfoSnippetTitleAppend(isViews),								
									new ChangePathWorker(){
										  public void doChangePath(String path,ONormalFrame backTo, IsView groupViewChangeTo){	
											  	OISEditorFactory factory = new OISEditorFactory();
												HashMap<String, Object> initdata = new HashMap<String, Object>();
												initdata.put("percpath", path);
												List<String> ids = getInfoSnippetIDAppend(isViews);
												initdata.put("loadedIs", ids);
												if(groupViewChangeTo!=null){
													 if(groupViewChangeTo.isSerialGroup()){
										 				initdata.put("sequenceimport", true);
										 				initdata.put("sergroupid", groupViewChangeTo.getId());
													}else if(groupViewChangeTo.isVersionGroup()){
										 				initdata.put("versionimport", true);
										 				initdata.put("vergroupid", groupViewChangeTo.getId());
													}else{
										 				initdata.put("singleimport", true);
										 			}
												}else{
										 				initdata.put("singleimport", true);
										 			}
												log.info("createOISEditor,initdata = "+initdata);
												ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
												addInnerFrame(editor);
												factory.getOISEditorView().addISEditorListener(frame.getExternalController());
										  }
									},changeType);
						}else{
							// Several checked members go through changePathOneGroupInfo, which may
							// offer to regroup them.
							changeAfterSelectPath(isViews,getInfoSnippetTitleAppend(isViews),changePathOneGroupInfo(groupView,isViews,changeType),changeType);
						}
					}
					
					// The whole group is picked as one item, and at the destination its serial or
					// version record is loaded together with all member ids; no plain ids are
					// passed.
					public void secondBtnClick(){
						super.secondBtnClick();
						changeAfterSelectPath(Arrays.asList(new IsView[]{groupView}),   //分组需要作为一个图块选择路径, 并且在新位置展开
									   			groupView.get("localtitle").toString(),
									   			new ChangePathWorker(){
										  				public void doChangePath(String path,ONormalFrame backTo, IsView groupViewChangeTo){
										  					List<SerialGroup> serialGroups = new ArrayList<SerialGroup>();
										  					List<VersionGroup> versionGroups = new ArrayList<VersionGroup>();
										  					List<String> infos = new ArrayList<String>();
										  					Map<String,List<String>> mapLoadGroupIs  = new HashMap<String,List<String>>();

								  							
									  				        if(groupView.isSerialGroup()){
									  				        	serialGroups.add(OISEditorProcessor.getSerialGroup(groupView.getId()));
									  				        }else if(groupView.isVersionGroup()){
									  				        	versionGroups.add(OISEditorProcessor.getVersionGroup(groupView.getId()));
									  				        }
									  				        List<String> groupInfos = new ArrayList<String>();
									        		        for(IsView groupInfo:groupView.getIsViews()){
									        			    	groupInfos.add(groupInfo.getId());
									        		        }
									        		        mapLoadGroupIs.put(groupView.getId(),groupInfos);
									        		        
											  	  			   
									  				        	
									  				        	OISEditorFactory factory = new OISEditorFactory();
									  				        	HashMap<String, Object> initdata = new HashMap<String, Object>();
									  				        	initdata.put("percpath", path);
									  				        	initdata.put("loadedIs", infos);
									  				        	initdata.put("loadedSerialGroup", serialGroups);
									  				        	initdata.put("loadedVersionGroup", versionGroups);
									  				        	initdata.put("loadedMapGroupidIsids", mapLoadGroupIs);
									  				        	if(groupViewChangeTo!=null){
											            			 if(groupViewChangeTo.isSerialGroup()){
											            			  initdata.put("sequenceimport", true);
											            			  initdata.put("sergroupid", groupViewChangeTo.getId());
											            			 }else if(groupViewChangeTo.isVersionGroup()){
											            			  initdata.put("versionimport", true);
											            			  initdata.put("vergroupid", groupViewChangeTo.getId());
											            			 }else{
				                                       			      	initdata.put("singleimport", true);
				                                       			 	}
											            	}
										  				        	ONormalFrame editor = (ONormalFrame) factory.createOISEditor(changeType, initdata);
											            	addInnerFrame(editor);
											            	factory.getOISEditorView().addISEditorListener(frame.getExternalController());
										  					}							  			
										  			},
									changeType);
					}
				};
			// Building the rows sorts the group's member list in place.
			List<CheckBoxEle> eles = null;
			if(groupView.isSerialGroup()){
				eles = isViewsToCheckBoxEles(items,true);
			}else{//null or versionGroup
				eles = isViewsToCheckBoxEles(items,false);
			}
			dialog.setEles(eles);
			dialog.getLabel().setText(String.format(uIAdapterUtil
					.getLocalString("Pips_Operation_ChangePath_Group_Tip"),typeName));
			addInnerFrame(dialog);
	}

	/**
	 * Routes export and share by selection shape. Export goes to selectExportPath and share to
	 * shareOnlyInfo; an empty group gets an alert.
	 */
	public void exportMany(List<IsView> isViews, final OISEditorFactory.OISEditorType exportType){

		if(isViews==null || isViews.isEmpty()) return;
		// The action name is the export text for EXPORT and the share text for any other type.
		final String exportName = uIAdapterUtil.getLocalString(exportType.equals(OISEditorFactory.OISEditorType.EXPORT)?
				"Pips_Operation_Export":"Pips_Operation_Share");
		if(isViews.size()==1){//export 1个,可能为分组,可能为图块
			final IsView isView = isViews.get(0);
			
			if(isView.isGroup()){
				if(isView.getIsViews().isEmpty()){
					nullSelectedAlert(exportName, uIAdapterUtil.getLocalString("Pips_Operation_Export_GroupEmpty"));
					return;
				}
				
				// For one group the user picks members; the first button exports or shares the
				// checked ones, the share case marking them as one group.
				OSelectedAlertDialog dialog = new OSelectedAlertDialog(uIAdapterUtil
						.getLocalString("Pips_Operation_Dialog_Title"), exportName, uIAdapterUtil
							.getLocalString("Pips_Operation_Dialog_ExportButton")){
							@Override
							public void firstBtnClick(){
								super.firstBtnClick();
								List<Object> selectedData = this.getSelectedData();
								List<IsView> result = new ArrayList<IsView>();
								for(Object obj:selectedData){
									result.add((IsView)obj);
								}
								if(exportType.equals(OISEditorFactory.OISEditorType.EXPORT)){
									selectExportPath(result);
								}else if(exportType.equals(OISEditorFactory.OISEditorType.SHARE)){
									
									shareOnlyInfo(null, result,true);
								}
							}
							
							@Override
							public void secondBtnClick(){
								super.secondBtnClick();
								// The second button, only visible when sharing, shares the whole
								// selection as is.
								if(exportType.equals(OISEditorFactory.OISEditorType.SHARE)){
									shareOnlyInfo(null, isViews,false);
								}
							}
						};
				// Building the rows sorts the group's member list in place.
				List<CheckBoxEle> eles = isViewsToCheckBoxEles(isView.getIsViews(),isView.isSerialGroup());
				dialog.setEles(eles);
				dialog.getLabel().setText(String.format(uIAdapterUtil
						.getLocalString("Pips_Operation_Export_SelectTip"),exportName));
				if(exportType.equals(OISEditorFactory.OISEditorType.SHARE)){
					dialog.getBtnNo().setText(String.format(uIAdapterUtil
							.getLocalString("Pips_Operation_ChangePathGroup_Full"),uIAdapterUtil
								.getLocalString("Pips_Operation_Share")));
				}else{
					dialog.getBtnNo().setVisible(false);
				}
				addInnerFrame(dialog);
			}else{//单个非分组图块
				// A single plain item, or several plain items, go straight to the chosen action.
				if(exportType.equals(OISEditorFactory.OISEditorType.EXPORT)){
					selectExportPath(isViews);
				}else if(exportType.equals(OISEditorFactory.OISEditorType.SHARE)){
					shareOnlyInfo(null, isViews,false);
				}
			}
			
		}else{ //转换多个
			if(isAllInfo(isViews)){
				if(exportType.equals(OISEditorFactory.OISEditorType.EXPORT)){
					selectExportPath(isViews);
				}else if(exportType.equals(OISEditorFactory.OISEditorType.SHARE)){
					
					shareOnlyInfo(null, isViews,false);
				}
			}else{
				// For a mixed selection the groups are expanded only to see whether anything
				// exportable exists; after confirmation the original selection is passed on.
				List<IsView> exIsViews = new ArrayList<IsView>();
				for(IsView isView : isViews){
					if(isView.isGroup()){
						exIsViews.addAll(isView.getIsViews());
					}else{
						exIsViews.add(isView);
					}
				}
				if(exIsViews.isEmpty() && exIsViews.isEmpty()){
					nullSelectedAlert(exportName, uIAdapterUtil.getLocalString("Pips_Operation_Export_GroupEmpty"));
					return;
				}
				String tip = String.format(uIAdapterUtil
						.getLocalString("Pips_Operation_Export_Many"),exportName,exportName);
				
				OConfirmFrame confirmdialog = new OConfirmFrame(uIAdapterUtil
						.getLocalString("Pips_Operation_Dialog_Title"), "OriExplorerFrame", tip,
						OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true,
								true, false }) {
					@Override
					public void btnOkClick() {
						// Once confirmed, the whole selection goes to export or share.
						super.btnOkClick();
						if(exportType.equals(OISEditorFactory.OISEditorType.EXPORT)){
							selectExportPath(isViews);
						}else if(exportType.equals(OISEditorFactory.OISEditorType.SHARE)){
							shareOnlyInfo(null, isViews,false);
						}
						
					}
				};
				addInnerFrame(confirmdialog);
			}
		}
	}
	
	/**
	 * Sums the Long "dsize" values of a plain item or of a group's members; other values are
	 * skipped. Example: members with 3L, 5L and a String give 8.
	 */
	private long getTotalDataSize(IsView view){
		long ret = 0;
		if(view.isGroup()){
			for(IsView isView:view.getIsViews()){
				Object dsize = isView.get("dsize");
				if(dsize!=null && dsize instanceof Long){
					ret += (Long)dsize;
				}
			}
		}else{
			Object dsize = view.get("dsize");
			if(dsize!=null && dsize instanceof Long){
				ret += (Long)dsize;
			}
		}
		return ret;
	}
	
	/**
	 * Checks the total data size against the email share limit on the pool, then on the event
	 * thread opens a SHARE editor for the items with groups expanded.
	 */
	public void shareInfoByEmail(List<OContactItem> items,final List<IsView> isViews,final String note){
		FixedThreadPool.getInstance().execute(new Runnable(){
			public void run(){
				try{
					//检查附件大小 
					long totalSize = 0;
					final long allowSize  = InfoDataTransUtil.getShareMaxSize(ChannelType.EMAIL);
					for(IsView isView:isViews){
						totalSize+=getTotalDataSize(isView);
					}
					// Over the limit, a warning shows the limit divided by 1024 twice with integer
					// division, e.g. 20971520 shows as 20, and no editor opens.
					if(totalSize > allowSize){
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								OAlertFrame oAlertFrame = new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"), null, 
										String.format(uIAdapterUtil.getLocalString("ISEditor_Tip_EmailShare_OutSize"), allowSize/1024/1024),OConfirmFrame.ConfirmType.WARN);
								oAlertFrame.open();
								oAlertFrame.lockFrame(frame);
							}
						});
						
						return;
					}
					//检查结束
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							// Groups are expanded to their members for the email share.
							List<IsView> exIsViews = new ArrayList<IsView>();
							for(IsView isView : isViews){
								if(isView.isGroup()){
									exIsViews.addAll(isView.getIsViews());
								}else{
									exIsViews.add(isView);
								}
							}
							OISEditorFactory factory = new OISEditorFactory();
							HashMap<String,Object> initdata = new HashMap<String,Object>();
							initdata.put("isid", getInfoSnippetIDAppend(exIsViews));
							initdata.put("isviews", exIsViews);
							//如果导出的是元文件
				   			Istemplate isTemplate = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(model.getCurPath()));
				   			// The ExpByOri flag comes from whether the current node's template
				   			// allows unstructured data.
				   			initdata.put("ExpByOri", InfoSnippetHelper.isEnableUnstrucData(isTemplate));
				   			// Initial contacts are passed only when the first one is a mail
				   			// contact; a non-empty note is passed along.
				   			if(items!=null && !items.isEmpty() && items.get(0).getContactChannelType().equals(OContactChannelType.MAIL)){
				   				initdata.put("init_contactitem", items);
				   			}
				   			if(!StringUtils.isEmpty(note)){
				   				initdata.put("init_note", note);
				   			}
				            log.info("createOISEditor,initdata = "+initdata);
				            ONormalFrame editor = (ONormalFrame) factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);
				            OISEditorPanel oisEditorView = factory.getOISEditorView();
				            oisEditorView.addISEditorListener((e)->{
				            	// Event type 8 from the editor reopens the channel chooser with
				            	// isLast true, carrying back the contacts and note it reports.
				            	if(e.getType() == 8){
				            		List<OContactItem> itemsExist = null;
				            		String note = "";
				            		if(e.getData() != null){
				            			Map<String,Object> eventData =  (Map<String, Object>)e.getData();
				            			itemsExist = (List<OContactItem>)eventData.get("contacts");
				            			note = (String)eventData.get("note");
				            		}
				            		shareInfoChooseChannel(true,itemsExist, isViews,false,note);
				            	}
				            });
				            addInnerFrame(editor);				
						}
					});
		            
				}catch(Exception ex){
					log.error(OriLog.logStack(ex));
				}	
				
			}
		});
	}
	
	/**
	 * Cloud counterpart of shareInfoByEmail with the cloud size limit; groups are not expanded
	 * here, and the editor also gets the cloud flag, in_one_group and the timeperiod map.
	 */
	public void shareInfoByCloud(List<OContactItem> items,final List<IsView> isViews,final boolean inOneGroup,final String note){
		FixedThreadPool.getInstance().execute(new Runnable(){
			public void run(){
				//检查附件大小 
				try{
				long totalSize = 0;
				final long allowSize  = InfoDataTransUtil.getShareMaxSize(ChannelType.CYDOWCLOUD);
				for(IsView isView:isViews){
					totalSize+=getTotalDataSize(isView);
				}
				if(totalSize > allowSize){
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							OAlertFrame oAlertFrame = new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"), null, 
									String.format(uIAdapterUtil.getLocalString("ISEditor_Tip_CloudShare_OutSize"), allowSize/1024/1024),OConfirmFrame.ConfirmType.WARN);
							oAlertFrame.open();
							oAlertFrame.lockFrame(frame);
						}
					});
					
					return;
				}
				//检查结束
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						OISEditorFactory factory = new OISEditorFactory();
						HashMap<String,Object> initdata = new HashMap<String,Object>();
						initdata.put("isid", getInfoSnippetIDAppend(isViews));
						initdata.put("isviews", isViews);
						initdata.put("share_by_dordenia", true);
						// Timeperiods are mapped with getInfoTpidAppend, so comma-joined ids are
						// split.
						initdata.put("in_one_group", inOneGroup);
						initdata.put("tpid", getInfoTpidAppend(isViews));
						//如果导出的是元文件
			   			Istemplate isTemplate = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(model.getCurPath()));
			   			initdata.put("ExpByOri", InfoSnippetHelper.isEnableUnstrucData(isTemplate));
			   			// Initial contacts are passed only when the first one is a cloud-or-mobile
			   			// contact.
			   			if(items!=null && !items.isEmpty() && items.get(0).getContactChannelType().equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)){
			   				initdata.put("init_contactitem", items);
			   			}
			   			if(!StringUtils.isEmpty(note)){
			   				initdata.put("init_note", note);
			   			}
			            log.info("createOISEditor,initdata = "+initdata);
			            ONormalFrame editor = (ONormalFrame) factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);
			            OISEditorPanel oisEditorView = factory.getOISEditorView();
			            // As with email, event type 8 reopens the channel chooser with the
			            // contacts and note.
			            oisEditorView.addISEditorListener((e)->{
			            	if(e.getType() == 8){
			            		List<OContactItem> itemsExist = null;
			            		String note = "";
			            		if(e.getData() != null){
			            			Map<String,Object> eventData = (Map<String, Object>)e.getData();
			            			itemsExist = (List<OContactItem>)eventData.get("contacts");
			            			note = (String)eventData.get("note");
			            		}
			            		shareInfoChooseChannel(true,itemsExist, isViews,inOneGroup,note);
			            	}
			            });
			            addInnerFrame(editor);
						
						
					}
				});
				}catch(Exception ex){
					log.error(OriLog.logStack(ex));
				}
				
			}
		});

		
	
	}
	
	/**
	 * Expands groups one level into their members; plain items are kept in order.
	 */
	public List<IsView> getAllIsViews(List<IsView> isViews){
		List<IsView> exIsViews = new ArrayList<IsView>();
		for(IsView isView : isViews){
			if(isView.isGroup()){
				exIsViews.addAll(isView.getIsViews());
			}else{
				exIsViews.add(isView);
			}
		}
		return exIsViews;
	}
	
	/**
	 * Starts sharing: it needs network access, and to-do or communication nodes hand the expanded
	 * ids to ToolImportUtil instead of the channel chooser.
	 */
	public void shareOnlyInfo(List<OContactItem> items,final List<IsView> isViews,final boolean inOneGroup) {
			if(!NetWorkManager.isInternetReachable()){
				OISEditorTool.showAlertFrame(frame, uIAdapterUtil.getLocalString("ISEditor_Share_Tip_NoNetWork"), OConfirmFrame.ConfirmType.WARN);
				return;
			}
			
			/**
			 * 待办/通信节点走赛程信息分享
			 */
			String infocatPath = PercNodeHelper.getInfoCatPath(model.getCurNode().getFullPathList());
			if(PercNodeHelper.isToDoNode(infocatPath) || PercNodeHelper.isCommNode(infocatPath)){
				ToolImportUtil.callTimeflowInfoShare(getInfoSnippetIDAppend(getAllIsViews(isViews)), frame);
			}else{
				shareInfoChooseChannel(false,items, isViews, inOneGroup,"");
			}
	}

	/**
	 * Last channel chosen, true for cloud; null until the first choice. Compared on each choice to
	 * detect a change of channel.
	 */
	private Boolean isDordeniaCloud = null;
	/**
	 * Chooser kept between calls so a return from a share editor reuses it.
	 */
	private ChooseShareTypeFrame chooseChannel;
	/**
	 * Shows the share channel chooser and starts the cloud or email share the user picks.
	 */
	public void shareInfoChooseChannel(boolean isLast,List<OContactItem> items,final List<IsView> isViews,final boolean inOneGroup,final String note){
		// A fresh chooser is made unless this is a return from a share editor and one already
		// exists.
		if(!isLast || chooseChannel == null){
			chooseChannel = new ChooseShareTypeFrame(uIAdapterUtil.getLocalString("ISEditor_Share_Type_ChooseType"), 
					uIAdapterUtil.getLocalString("ISEditor_Share_Type_ChooseTypeTip"));
		}
		chooseChannel.refreshVipStatus();
		// Yes-button listeners are replaced each time so only the current items and note are
		// shared.
		ActionListener[] ls = chooseChannel.getBtnYes().getActionListeners();
		for(ActionListener l:ls){
			chooseChannel.getBtnYes().removeActionListener(l);
		}
		chooseChannel.getBtnYes().addActionListener(e->{
			final boolean dordeniaCloud = chooseChannel.isDordeniaCloudType();
			boolean changeCloudType = false;
			// changeCloudType is true when the channel differs from the previous choice; the note
			// is then dropped, since it belonged to the other channel.
			if(isDordeniaCloud == null){
				isDordeniaCloud = dordeniaCloud;
			}else{
				changeCloudType = isDordeniaCloud != dordeniaCloud;
				isDordeniaCloud = dordeniaCloud;
			}
			if(dordeniaCloud){
				
				// Cloud sharing needs a signed-in user; otherwise an alert is locked to the
				// chooser, which stays open.
				boolean canShare = CloudUserManageService.getInstance().getCurrentUser()!=null;
				if(!canShare){
					CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
					alertFrame.setFrameClass(frame.getFrameClass());
					alertFrame.open();
					alertFrame.lockFrame(chooseChannel);
				}else{
					chooseChannel.close();
					shareInfoByCloud(items, isViews,inOneGroup,changeCloudType?"":note);
				}
			}else{
				//判断是否有默认邮箱
				if(!OISEditorProcessor.hasDefaultEMailAccount()){
					// Email sharing needs a default mail account; otherwise a dialog offers to
					// open the channel settings page in the settings app.
					OConfirmFrame alertFrame = new OConfirmFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"), "",
			        		uIAdapterUtil.getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"), OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true,false,true})
			        {
			        	@Override
			            public void btnOkClick() {
			        		this.close();
			        		HashMap msg = new HashMap();
			                msg.put("itemid", "OriChannel.ChannelSettingPage");
			                OAppManager.getInstance().execAction("OriSetting","selectLeftMenuItem",new Object[]{msg}, true);
			        	}
			        };
			        alertFrame.getBtnYes().setText(uIAdapterUtil.getLocalString("ISEditor_Button_Add"));
			        alertFrame.getBtnClose().setText(uIAdapterUtil.getLocalString("Pips_Warn_Cancel"));
			        OISEditorTool.showDialogInDialog(chooseChannel, alertFrame);
			        // The wait cursor is cleared here because the share flow stops at the
			        // missing-account dialog.
			        waitComp.setCursor(null);
				}else{
					chooseChannel.close();
					shareInfoByEmail(items, isViews,changeCloudType?"":note);
				}
			}
			
			 
			
		});
		addInnerFrame(chooseChannel);
	}

	/**
	 * Lets the user choose a local export folder, then continues to the format choice.
	 */
	public void selectExportPath(final List<IsView> isViews) {
		try {
			log.info(" export start");
			final OLocalSelectFilesWindow localFileWindow = new OLocalSelectFilesWindow(
					uIAdapterUtil.getLocalString("Pips_Operation_Export"),
					uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
					true, getInfoSnippetTitleAppend(isViews), null,
					uIAdapterUtil.getLocalString("Pips_Operation_Next"),OLocalSelectFilesWindow.ChooseDataType.PATH,false,"",false,false);
			// The phone file filter and local tree filter restrict what the folder window lists;
			// the file name field shows the joined titles.
			OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
			localFileWindow.getTablePane().getModel().addFilter(fileListPhoneFilter);
			OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
			localFileWindow.getFileTree().addLocalFileTreeFilter(treefilter);
			log.info("open select local path window");
			addInnerFrame(localFileWindow);
			localFileWindow
					.addWindowListener(new OLocalSelectFilesWindowListener() {
						@Override
						public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
							log.info("localFileWindow okbtn clicked,exec actionCompleted");
							// The chosen path gets a trailing separator before it is used.
							StringBuilder path = new StringBuilder(olsfwe.getPath());
							path.append(File.separator);
							selectExportFormat(localFileWindow, isViews,path.toString());
							log.info("actionCompleted exec end");
						}
					});
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * @param localFileWindow
	 */
	private void selectExportFormat(final OLocalSelectFilesWindow localFileWindow,
			final List<IsView> isViews,final String path) {
		// Multiple items suggest the "org" format; a single item suggests its stored dformat, or
		// "" when none is set.
		String filetype = "";
		if(isViews.size()>1){
			filetype = "org";
		}else{
			InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isViews.get(0).getId(), "",false);
			Object objDformat = infoSnippet.getProperty().get("dformat");
			if(objDformat==null){
				filetype = "";
			}else{
				filetype = objDformat.toString();
			}
		}

		final ChooseExportFormatFrame formatFrame = new ChooseExportFormatFrame(
				uIAdapterUtil.getLocalString("ISEditor_Tip_ChooseExportFormat"),
				uIAdapterUtil.getLocalString("ISEditor_RadioButton_ChooseExportFormat"),filetype);
		formatFrame.setTitle(uIAdapterUtil.getLocalString("ISEditor_FrameTitle_ChooseExportFormat"));
		if(formatFrame.getBtnNo()!=null){
			formatFrame.getBtnNo().setText(uIAdapterUtil.getLocalString("Pips_Operation_Next"));
		}
		
		
		// The yes button acts as back: the format frame closes and the folder window opens again.
		formatFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				formatFrame.close();
				if (localFileWindow != null){
					addInnerFrame(localFileWindow);
				}

			}
		});

		// The no button, relabelled to Next, reads the format choice before closing and asks for
		// person names.
		formatFrame.getBtnNo().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final boolean dordeniaFormat = formatFrame.isDordeniaFormat();
				formatFrame.close();
				// Once the names are returned the export editor opens with the chosen path, names
				// and format flag.
				final ExportPersonNameFrame frame = new ExportPersonNameFrame(){

					@Override
					public void getReturnValue(List<OContactItem> value) {
						exportOnlyInfo(isViews, path, value,dordeniaFormat);
					}
					
				};
				log.info("open ExportPersonNameFrame");
				addInnerFrame(frame);
				
			}
			
		});
		
		log.info("open chooseFormatframe");
		addInnerFrame(formatFrame);
	}
	
	private void exportOnlyInfo(final List<IsView> isViews,String path, 
			List<OContactItem> persons,boolean exportIs){
		// EXPORT editor with ids sorted ascending, the split timeperiod map, the target folder,
		// persons and whether to export complete data.
		OISEditorFactory factory = new OISEditorFactory();
		HashMap<String, Object> initdata = new HashMap<String, Object>();
       	initdata.put("isid", getInfoSnippetIDAppend(isViews));	
       	initdata.put("tpid", getInfoTpidAppend(isViews));	
       	initdata.put("filepath", path);
       	initdata.put("persons", persons);
       	initdata.put("completeexport", exportIs);	
       		  
       	
       	ONormalFrame editor = (ONormalFrame) factory.createOISEditor(
				OISEditorFactory.OISEditorType.EXPORT, initdata);
       	addInnerFrame(editor);
		factory.getOISEditorView().addISEditorListener(frame.getExternalController());
		
	}

	/**
	 * of importIS
	 */
	private void importFile() {
		// Lets the user pick local files to import into the current path: one file imports singly,
		// several ask for an import way first.
		final List<String> enableFileFormats = InfoSnippetHelper
				.getEnableFileFormats(model.getIstpl());
		try {
			log.info("import btn is clicked,import start");
			final OLocalSelectFilesWindow localFileWindow = new OLocalSelectFilesWindow(
					uIAdapterUtil.getLocalString("Pips_Operation_Import"),
					uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"), 
					false, null, null,
					uIAdapterUtil.getLocalString("Pips_Operation_Next"),OLocalSelectFilesWindow.ChooseDataType.FILE,false,
					"",
					true, true);
			localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);

			// The checkbox is hidden when the template does not allow serial numbers.
			if (!InfoSnippetHelper.isEnableSerialno(model.getIstpl())) {
				localFileWindow.setIsHasCheckBox(false);
			}
			OFileListTableFilter filter = new OFileListTableFilter();
			
			// Only files in the template's enabled formats are listed.
			filter.setDformat(enableFileFormats);
			localFileWindow.getTablePane().getModel().addFilter(filter);
			localFileWindow.naviToDefaultPath();
			log.info("open select local files window");
			addInnerFrame(localFileWindow);
			localFileWindow
					.addWindowListener(new OLocalSelectFilesWindowListener() {
						@Override
						public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
							log.info("localFileWindow okbtn clicked,exec actionCompleted");
							// Several files lead to the import-way frame; one file goes straight
							// to single import.
							if (olsfwe.getFiles().size() > 1) {
									selectImportWay(localFileWindow,olsfwe);
							} else {
								HashMap<String, Object> initdata = new HashMap<String, Object>();
								initdata.put("percpath", model.getCurPath());
								initdata.put("switchpath", model.getPath());
								InfoSource source = new InfoSource();
				       			source.setSrcType(1);
				       			initdata.put("source", source);
								initdata.put("singleimport", true);
								showImportDialog(olsfwe.getFiles(),initdata);
							}

						}
					});
			log.info("import end");

		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * @param localFileWindow
	 * @param olsfwe 
	 */
	private void selectImportWay(final OLocalSelectFilesWindow localFileWindow, final OLocalSelectFilesWindowEvent olsfwe) {
		// Offers single, serial or version import for several files; back reopens the file window.
		ChooseImportWayFrame wayFrame = new ChooseImportWayFrame(true,true,true,OISEditorFactory.OISEditorType.IMPORT){

			@Override
			public void btnBackClick(){
				super.btnBackClick();
				if(localFileWindow != null){
					addInnerFrame(localFileWindow);
				}
			}
			
			/**
			 * 分组名称是否存在
			 */
			@Override
			public boolean checkGroupName(String groupName) {
				// A group name is refused when the same title already exists at the current node.
				Map<String,Object> mapdata = new HashMap<String,Object>();
	   			mapdata.put("usetype",OISEditorFactory.OISEditorType.WHOLE_CREATE);
				mapdata.put("percpath", PercNodeHelper.getNodeidByPath(model.getCurPath()));
				mapdata.put("localtitle", groupName);
	   			ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
	   			conflict.startcheck();
	   			if(conflict.isConflict()){
	   				setCheckTip(uIAdapterUtil.getLocalString("Pips_Group_SameName"));
	   				return false;
	   			}
				return true;
			}
			
			@Override
			public void btnImportClick(){
				super.btnImportClick();
				int importType = getImportType();
				HashMap<String, Object> initdata = new HashMap<String, Object>();
				initdata.put("percpath", model.getCurPath());
				initdata.put("switchpath", model.getPath());
				InfoSource source = new InfoSource();
       			source.setSrcType(1);
       			initdata.put("source", source);
				// Type 0 imports singly, 1 makes a serial group and any other value a version
				// group, both named by the user.
				if(importType==0){
					initdata.put("singleimport", true);
				}else if(importType==1){
					initdata.put("sequenceimport", true);
					initdata.put("sergroupname", getGroupName());
				}else{
					initdata.put("versionimport", true);
					initdata.put("vergroupname", getGroupName());
				}
				showImportDialog(olsfwe.getFiles(),initdata);
			}
		};
		
		// The suggested group name is the first file's name without its extension, e.g.
		// "photo.jpg" gives "photo".
		wayFrame.setGroupName(OFileTool.getFileNameNoEx(olsfwe.getFiles().get(0).getName()));
		addInnerFrame(wayFrame);
	}
	
	/**
	 * Copies the files on a named thread and then opens the IMPORT editor on the event thread. The
	 * initdata map is completed here with "filepath".
	 */
	private void showImportDialog(final List<FileItem> files,final HashMap<String,Object> initdata){
		Thread thread = new Thread(){
			@Override
			public void run(){
				List<String> filePathes = new ArrayList<String>();
				// On failure or cancel all temp files recorded in the model are deleted and
				// nothing opens.
				boolean result = createTempFiles(this,files,filePathes);
		    	if(!result){
		    		if(!model.getTempFiles().isEmpty()){
		    			Iterator<File> ite = model.getTempFiles().iterator();
		    			while(ite.hasNext()){
		    				File file = ite.next();
		    				file.delete();
		    			}
		    			model.getTempFiles().clear();
		    		}
		    		
		    		return;
		    	}
		    	SwingUtilities.invokeLater(() -> {
		    	OISEditorFactory factory = new OISEditorFactory();
            	initdata.put("filepath", filePathes);
		        
            	log.info("createOISEditor,initdata = "+initdata);
		        ONormalFrame editor = (ONormalFrame) factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
		        log.info("open editor,editor="+editor);
		       
    			// The editor is locked to the explorer and gets both the external controller and
    			// isEditorControl.
    			addInnerFrame(editor);
    			factory.getOISEditorView().addISEditorListener(frame.getExternalController());
    			factory.getOISEditorView().addISEditorListener(isEditorControl);
		    	});
			
			}
		};
		thread.setName("importis");
		thread.start();
	}
	
	/**
	 * Loads the editor path cache for a height-4 node on the pool when ISEditorPathReader says it
	 * is needed.
	 */
	public void checkAndReadInitByNode(final Percnode node){
		if(node.getHeight()==4 && ISEditorPathReader.getInstance().checkNeedReadInit(node)){
			FixedThreadPool.getInstance().execute(new Runnable(){

				@Override
				public void run() {
					// The need is checked again under this controller's lock, so two tasks queued
					// for the same node read it once.
					synchronized(BusinessOperationController.this){
						if(ISEditorPathReader.getInstance().checkNeedReadInit(node)){
							ISEditorPathReader.getInstance().readInitCache(node);
							// After reading, both navigation circles are refilled and the desktop
							// refreshed on the event thread.
							SwingUtilities.invokeLater(new Runnable(){

								@Override
								public void run() {
									((AnimationPane)frame.getNavigationPane()).reFillFirstCircleElements();
									((AnimationPane)frame.getNavigationPane()).reFillSecondCircleElements();
									ODesktopManager.getInstance().refresh();
								}
								
							});
						}
					}
				}
				
			});
		}
	}
	
}
