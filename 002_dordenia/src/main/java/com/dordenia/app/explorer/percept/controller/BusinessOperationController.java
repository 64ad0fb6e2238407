/*
 * Drives the explorer window's business actions: create, import (information snippets or contact
 * CSV files), copy, move, export, share, delete, new serial number and new version, plus list
 * double-click opening, keyword search and view-type switching. actionPerformed dispatches on the
 * action command. For selection-based commands it reads the selected IsViews from the current
 * table and classifies them with checkIsViews. It then either shows a pick dialog, asks for
 * confirmation or acts at once, and each path ends in copy, move, export, share, delete or an
 * editor built by OISEditorFactory from an initdata map. File preparation and deletion run on
 * background threads. These share the fields stopLoad, imAsSequence, delete and deleteTrue, and
 * the model's temp file list, which createTempFiles fills and each failure or close path empties.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.apputil.FileListTableFilter;
import com.dordenia.app.explorer.percept.apputil.IsViewCreateTimeComparator;
import com.dordenia.app.explorer.percept.apputil.IsViewSerialnoComparator;
import com.dordenia.app.explorer.percept.comp.OSelectVersionDialog;
import com.dordenia.app.explorer.percept.comp.OSelectedAlertDialog;
import com.dordenia.app.explorer.percept.comp.RadioButtonEle;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.element.CheckBoxEle;
import com.dordenia.app.explorer.percept.event.OSelectedAlertDialogEvent;
import com.dordenia.app.explorer.percept.event.OSelectedAlertDialogListener;
import com.dordenia.app.explorer.percept.importcontact.comp.CsvMatchAlertFrame;
import com.dordenia.app.explorer.percept.importcontact.comp.SelectFileSrcFrame;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvEntity;
import com.dordenia.app.explorer.percept.importcontact.util.CsvUtil;
import com.dordenia.app.explorer.percept.importcontact.util.TransContactToIs;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.widget.basic.OFileTypeMenu;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneLinkFilter;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneTypeFilter;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterAddVersionImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterAddVersionImpl;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseImportWayFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.WaitingFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateSerialnoFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateVersionFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ExportPersonNameFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.query.blutil.QueryUtil;
import com.dordenia.app.query.data.QueryBean;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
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
import com.dordenia.framework.widget.basic.frame.OItemListAlertFrame;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.framework.widget.basic.model.OFileListTableFilter;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 *
 * 业务操作功能类
 * 实现新建、导入、复制、移动、删除、新版本等业务操作
 *
 */
public class BusinessOperationController implements ActionListener,IsListViewListener,IsListPaneModelListener,
        SearchFieldMouseListener {
    /**
     * Host window for everything this controller opens. It supplies the toolbar, the table pane,
     * the model, the external controller that is added as a listener on most editors, and the
     * waiting pane used while deleting. Dialogs are locked to it.
     */
    private PerceptFrame frame;
    private PerceptToolBar toolBar;
    /**
     * Table whose selection the commands act on. Most handlers reassign it from
     * tableShowPane.getSelectedTable() before use. SORT, VIEW_SWITCH and arrow do not, so they
     * rely on a value left by an earlier handler, changeMenuAndToolBar or isListPaneChanged.
     */
    private OIsListPane curTable;
    private TableShowPane tableShowPane;
    private ExplorerModel model;
    /**
     * Only used by delteInfo, which calls setUpdate(false) on it after the background deletions
     * finish.
     */
    private ExplorerUIModel uimodel;

    /** 双击打开或点击打开按钮后的选定的Isviews */
    private List<IsView> selectedItems;
    /**
     * Shared singleton that supplies every localized string, global string, image, font and base
     * size used by this controller's windows.
     */
    private UIAdapterUtil uIAdapterUtil;
    /** Isviews时间比较器 */
    private IsViewCreateTimeComparator comparator;
    /**
     * Orders views by serial number. It is used when serial numbers decide the order:
     * isViewsToCheckBoxEles with isSerialno true, and getInfoIDAppendOpen when isSerialnoList
     * holds.
     */
    private IsViewSerialnoComparator serialnoComparator;
    /** 等待屏需要的容器组件 */
    private JComponent waitComp;
    /** 等待窗口 */
    private WaitingFrame waitingFrame;
    /** To listen events when ISEditor is created*/
    private IsEditorControl isEditorControl;
    /**选择导出格式框*/
    private ChooseExportFormatFrame chooseFormatframe;
    /**
     * Cancel flag for copying phone files. createTempFiles clears it at the start of each run. The
     * waiting frame's doBeforeClose, installed by addListenerToWaitingFrame, sets it.
     * createTempFiles checks it before each phone copy and once more after the loop, and returns
     * false when it is set.
     */
    private boolean stopLoad;
    /**
     * Kept in a field so the button listeners created in showChooseImportWayFrame can read
     * isSelectedSerialno and close it. Each multi-file import replaces it with a new frame.
     */
    private ChooseImportWayFrame chooseImportWayFrame;
    /**True means that import info snippets as sequence, False means that import
     * them as concurrency; This variable does not work when the infosnippets
     * to be imported is single.
     * */
    private boolean imAsSequence;
    /** 日志输出 */
    protected static Logger log = OriLog.getLogger(BusinessOperationController.class);
    /**
     * Records milestones of the delete flow, from the toolbar click through the confirm click to
     * the close of the waiting pane, beside the normal log output.
     */
    protected static PerformLogger logger = new PerformLogger();

    //载入序列号或版本后删除确认对话框的状态标记
    private boolean delete=false;
    /**
     * Both flags are reset at the start of each doAfterLoadSerialnoVersion. delete becomes true
     * when the first prompt's delete button is clicked, which stops that prompt's close() from
     * opening the editor. deleteTrue becomes true when the second prompt's OK starts deleting, so
     * its close() opens only the views that were not deleted.
     */
    private boolean deleteTrue=false;

    /**
     * 构造方法
     * @param frame 主窗口
     */
    public BusinessOperationController(PerceptFrame frame) {
        // The constructor takes the toolbar, data pane and model from the frame once and keeps
        // them, so later changes of those objects on the frame are not picked up here.
        this.frame = frame;
        this.toolBar = frame.getPercToolBar();
        // The cast requires the frame's data show pane to be a TableShowPane, because every
        // handler gets the current table through getSelectedTable().
        this.tableShowPane = (TableShowPane)frame.getDataShowPane();
        this.model = frame.getModel();
        this.uimodel = model.getUimodel();
        this.comparator = new IsViewCreateTimeComparator();
        this.serialnoComparator = new IsViewSerialnoComparator();
        this.uIAdapterUtil = UIAdapterUtil.getInstance();
        // Each controller gets its own temp folder under the JVM temp directory, named by the
        // current millisecond count; for example tmpdir plus separator plus 123456789.
        // createTempFiles copies phone files into this folder.
        long id = new Date().getTime();
        model.setTempPath(System.getProperty("java.io.tmpdir")+File.separator+id);
        // This must run after uIAdapterUtil is assigned, because the waiting frame's text is read
        // from it.
        this.initWaitingFrame();
    }
    /**
     *
     * 初始化等待窗口
     */
    private void initWaitingFrame() {
        // One waiting frame is built here and reused for every phone-file copy.
        // addListenerToWaitingFrame swaps its listeners on each use, and normalCloseWaitingFrame
        // swaps its executer again.
        this.waitingFrame = new WaitingFrame(uIAdapterUtil.getLocalString("Pips_Import_DialogWaiting"));
        // isEditorControl is added as an extra editor listener on the import editors opened by
        // showImportDialog and by the contact CSV import.
        isEditorControl = new IsEditorControl(this.frame);
    }

    /**
     * 把Isviews转化为CheckBoxEle排序后返回
     *
     * @param items  需要转换的Isviews
     * @param isSerialno 是否按照序列号排序，true是按序列号排序，false是按照时间排序
     * @return 转换好后的CheckBoxEle
     */
    public List<CheckBoxEle> isViewsToCheckBoxEles(List<IsView> items,boolean isSerialno){
        // Both branches sort the caller's list in place, ascending by the chosen comparator, and
        // then reverse it, so the caller's list also ends up newest or highest first.
        if(isSerialno){
            Collections.sort(items, serialnoComparator);
            Collections.reverse(items);
        }else{
            Collections.sort(items, comparator);
            Collections.reverse(items);
        }
        List<CheckBoxEle> eles=new ArrayList<CheckBoxEle>();
        // Label rule: title, then "_" and the version if it is non-empty, then "_" and a running
        // number if the serial number is not "0". The running number is size minus index, not the
        // stored serial number. For example, four items where the first has title "Plan", version
        // "2" and serial "3" give "Plan_2_4" for that first item.
        for(int i=0;i<items.size();i++){
            IsView isv=(IsView)items.get(i);
            StringBuilder extend=new StringBuilder();
            extend.append(isv.get("localtitle").toString());
            Object vobj=isv.get("version");
            if(vobj!=null && !vobj.toString().isEmpty()){
                extend.append("_");
                extend.append(vobj.toString());
            }
            Object sobj=isv.get("serialno");
            if(sobj!=null&&!sobj.toString().equals("0")){
                extend.append("_");
                extend.append(items.size()-i);
            }
            CheckBoxEle ele=new CheckBoxEle(extend.toString(),isv);
            eles.add(ele);
        }
        return eles;
    }

    /** 按钮动作监听器
     * Buttons covered currently:
     *      copy, move, import, export, delete, share, add,
     *      sort, switch view, add serialno, add version.
     */
    public void actionPerformed(ActionEvent e) {
        // waitComp decides where the wait cursor shows: on the clicked toolbar button, or on the
        // current table for any other source such as a popup menu item.
        String command=e.getActionCommand();
        JComponent com = (JComponent) e.getSource();
        if(!(com instanceof OToolBarButton)){
            this.waitComp = this.curTable;
        }else{
            this.waitComp = (JComponent) e.getSource();
        }
        // Point just under the source component. The SORT and arrow branches use it to drop their
        // popup menus below the button.
        Point p=new Point(0,com.getHeight());
        if("copy".equals(command)){
//点复制后，如果选中项内容相同，则弹出选择框，最后执行copy操作；
//如果选中项内容不相同，则不弹出选择框，直接执行copy操作
            log.info("actioncommand is copy");
            this.waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.curTable = this.tableShowPane.getSelectedTable();
            List<IsView> items=this.curTable.getSelectedIsViews();
            if(items.isEmpty()){
                this.nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Copy"),
                        uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
                this.waitComp.setCursor(null);
                return ;
            }
            // The four flags mean: all views share one time period, all share one title, some view
            // has a version, and some view has a non-zero serial number. Each flag is read with
            // auto-unboxing, and checkIsViews always fills all four keys.
            Map<String,Boolean> map=this.checkIsViews(items);
            boolean tpid=map.get("tpid");
            boolean localtitle=map.get("localtitle");
            boolean version=map.get("version");
            boolean serialno=map.get("serialno");
            log.info("copy ,map = "+map.toString());
            // Exactly one of the three branches runs, because the third condition parses as !tpid
            // || (!version && !serialno), which is the negation of the first two combined. For
            // example, two views with period T1, title "A" and one version "1" get the pick
            // dialog. Titles "A" and "B" get the confirm dialog. Different periods copy at once.
            if(tpid&&localtitle&&(version||serialno)){//标题相同，选择全部或部分复制
                final OSelectedAlertDialog dialog=new OSelectedAlertDialog(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"),
                        uIAdapterUtil.getLocalString("Pips_Operation_Copy"),
                        uIAdapterUtil.getLocalString("Pips_Operation_Dialog_CopyButton"));
                List<CheckBoxEle> eles=null;
                if(serialno){
                    eles=isViewsToCheckBoxEles(items,true);
                }else{
                    eles=isViewsToCheckBoxEles(items,false);
                }
                dialog.setEles(eles);
                dialog.getLabel().setText(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_CopyLabel"));
                dialog.addOSelectedAlertDialogListener(new OSelectedAlertDialogListener(){
                    public void alertDialogComplete(OSelectedAlertDialogEvent e) {
                        // FIRSTBUTTON copies only the rows ticked in the dialog, unwrapped back to
                        // IsViews. SECONDBUTTON ignores the ticks and copies every selected view.
                        // Any other event type does nothing.
                        if(e.getType()==OSelectedAlertDialogEvent.FIRSTBUTTON){//click the first button,copy the selected ones
                            List<Object> selectedData=dialog.getSelectedData();
                            List<IsView> result=new ArrayList<IsView>();
                            for(Object obj:selectedData){
                                result.add((IsView)obj);
                            }
                            List<String> ids=getInfoSnippetIDAppend(result);
                            HashMap<String,String> tpidmap=getInfoTpidAppend(result);
                            String titles=getInfoSnippetTitleAppend(result);
                            log.info("partial copy,ids = "+ids+" ,tpidmap = "+tpidmap+" titles = "+titles);
                            copy(ids,tpidmap,titles);
                        }else if(e.getType()==OSelectedAlertDialogEvent.SECONDBUTTON){//click the second button,copy all
                            List<String> ids=getInfoSnippetIDAppend(items);
                            HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                            String titles=getInfoSnippetTitleAppend(items);
                            log.info("Full copy,ids = "+ids+" ,tpidmap = "+tpidmap+" titles = "+titles);
                            copy(ids,tpidmap,titles);
                        }
                    }
                });
                dialog.open();
                log.info("open alertdialog,choose copy type:Full or partial ");
                // The dialog is opened first and then locked to the explorer frame, so the frame
                // cannot be used until the dialog returns.
                dialog.lockFrame(frame);//模态框，在此框未返回状态之前，不能操作外部
            }else if(tpid&&!localtitle&&(version||serialno)){
                OConfirmFrame confirmdialog = new OConfirmFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"), "OriExplorerFrame",
                        uIAdapterUtil.getLocalString("Pips_Operation_Dialog_CopyText"),
                        OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false}){
                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        List<String> ids=getInfoSnippetIDAppend(items);
                        HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                        String titles=getInfoSnippetTitleAppend(items);
                        log.info("Different title，Full copy,ids = "
                                +ids+" ,tpidmap = "+tpidmap+" titles = "+titles);
                        copy(ids,tpidmap,titles);
                    }
                };
                confirmdialog.open();
                confirmdialog.lockFrame(this.frame);
            }else if(!tpid||!version&&!serialno){//Simply Copy
                List<String> ids=getInfoSnippetIDAppend(items);
                HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                String titles=getInfoSnippetTitleAppend(items);
                log.info(" Simple copy,ids = "+ids+" ,tpidmap = "+tpidmap+" titles = "+titles);
                copy(ids,tpidmap,titles);
            }
            // The wait cursor is reset on each of the three paths; the only early return is the
            // empty-selection alert above, which resets it itself.
            this.waitComp.setCursor(null);
        }else if ("move".equals(command)) {
            log.info("actioncommand is move");
            this.waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.curTable = this.tableShowPane.getSelectedTable();
            List<IsView> items=this.curTable.getSelectedIsViews();
            if(items.isEmpty()){
                this.nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Move"),
                        uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
                this.waitComp.setCursor(null);
                return ;
            }
            // Move does not classify the selection. Every selected view is moved, with ids in
            // creation-time order from getInfoSnippetIDAppend and periods from getInfoTpidAppend.
            String titles=this.getInfoSnippetTitleAppend(items);
            List<String> ids=this.getInfoSnippetIDAppend(items);
            HashMap<String,String> tpids=this.getInfoTpidAppend(items);
            log.info(" move ,ids = "+ids+" ,tpids = "+tpids+" titles = "+titles);
           this.move(ids,tpids,titles);
           this.waitComp.setCursor(null);
        }else if("import".equals(command)){
            log.info("actioncommand is import");
            this.waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The current path is translated first, and the import-choice menu appears only for
            // translated paths that start with the prefix tested below. Every other node goes
            // straight to the information-snippet import filtered by the template's enabled types.
            String path=OISEditorTool.translatePath(model.getCurPath());
            if(path.startsWith("[2][2002]")){
                this.showImportMenu(0,0, (JComponent)e.getSource());
            }else{
                this.impor(InfoSnippetHelper.getEnableUnstrucTypes(model.getIstpl()));
            }
            this.waitComp.setCursor(null);
        }else if("export".equals(command)){
            log.info("actioncommand is export");
            this.waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.curTable = this.tableShowPane.getSelectedTable();
            List<IsView> items=this.curTable.getSelectedIsViews();
            if(items.isEmpty()){
                this.nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Export"),
                        uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
                this.waitComp.setCursor(null);
                return ;
            }
            // Export uses the same three-way classification as copy, with the same dialogs, and
            // ends in export() instead of copy().
            Map<String,Boolean> map=this.checkIsViews(items);
            boolean tpid=map.get("tpid");
            boolean localtitle=map.get("localtitle");
            boolean version=map.get("version");
            boolean serialno=map.get("serialno");
            log.info("export ,map = "+map.toString());
            if(tpid&&localtitle&&(version||serialno)){
                final OSelectedAlertDialog dialog=new OSelectedAlertDialog(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"),
                        uIAdapterUtil.getLocalString("Pips_Operation_Export"),
                        uIAdapterUtil.getLocalString("Pips_Operation_Dialog_ExportButton"));
                List<CheckBoxEle> eles;
                if(serialno){
                    eles=isViewsToCheckBoxEles(items,true);
                }else{
                    eles=isViewsToCheckBoxEles(items,false);
                }
                dialog.setEles(eles);
                dialog.getLabel().setText(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_ExportLabel"));
                dialog.addOSelectedAlertDialogListener(new OSelectedAlertDialogListener(){
                    public void alertDialogComplete(OSelectedAlertDialogEvent e) {
                        if(e.getType()==OSelectedAlertDialogEvent.FIRSTBUTTON){
                            List<Object> selectedData=dialog.getSelectedData();
                            List<IsView> result=new ArrayList<IsView>();
                            for(Object obj:selectedData){
                                result.add((IsView)obj);
                            }
                            List<String> ids=getInfoSnippetIDAppend(result);
                            HashMap<String,String> tpidmap=getInfoTpidAppend(result);
                            String titles=getInfoSnippetTitleAppend(result);
                            log.info("partial export,ids = "+ids+" ,tpidmap = "+tpidmap+" titles = "+titles);
                            export(ids,tpidmap,titles);
                        }else if(e.getType()==OSelectedAlertDialogEvent.SECONDBUTTON){
                            List<String> ids=getInfoSnippetIDAppend(items);
                            HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                            String titles=getInfoSnippetTitleAppend(items);
                            log.info("Full export,ids = "+ids+" ,tpidmap = "+tpidmap+" titles = "+titles);
                            export(ids,tpidmap,titles);
                        }
                    }
                });
                dialog.open();
                log.info("open alertdialog,choose export type:Full or partial ");
                dialog.lockFrame(frame);
            }else if(tpid&&!localtitle&&(version||serialno)){
                OConfirmFrame confirmdialog = new OConfirmFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"), "OriExplorerFrame",
                        uIAdapterUtil.getLocalString("Pips_Operation_Dialog_ExportText"),
                        OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false}){
                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        List<String> ids=getInfoSnippetIDAppend(items);
                        HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                        String titles=getInfoSnippetTitleAppend(items);
                        export(ids,tpidmap,titles);
                        log.info("Different title，Full export,ids = "
                                +ids+" ,tpidmap = "+tpidmap+" titles = "+titles);
                    }
                };
                confirmdialog.open();
                confirmdialog.lockFrame(this.frame);
            }else if(!tpid||!version&&!serialno){//Simply Export
                List<String> ids=getInfoSnippetIDAppend(items);
                HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                String titles=getInfoSnippetTitleAppend(items);
                log.info(" Simple export,ids = "+ids+" ,tpidmap = "+tpidmap+" titles = "+titles);
                export(ids,tpidmap,titles);
            }
            this.waitComp.setCursor(null);
        }else if("delete".equals(command)){
            logger.record("clicke delete info button");
            log.info("actioncommand is delete");
            // Delete sets no wait cursor, and unlike copy it ignores the time-period flag. Only
            // the title and the version or serial flags choose the path.
            this.curTable = this.tableShowPane.getSelectedTable();
            final List<IsView> items=this.curTable.getSelectedIsViews();
            if(items.isEmpty()){
                this.nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Delete"),
                        uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
                return ;
            }
            Map<String,Boolean> map=this.checkIsViews(items);
            boolean tpid=map.get("tpid");
            boolean localtitle=map.get("localtitle");
            boolean version=map.get("version");
            boolean serialno=map.get("serialno");
            log.info("delete ,map = "+map.toString());
            // With one shared title and a version or serial number, a pick dialog comes first, and
            // a second confirm follows it. With different titles, a single confirm deletes all.
            // With neither a version nor a serial number, delete() asks its own confirm. These
            // cases cover every combination.
            if(localtitle&&(version||serialno)){
                final OSelectedAlertDialog dialog=new OSelectedAlertDialog(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"),
                        uIAdapterUtil.getLocalString("Pips_Operation_Delete"),
                        uIAdapterUtil.getLocalString("Pips_Operation_Dialog_DeleteButton"));
                List<CheckBoxEle> eles=null;
                if(serialno){
                    eles=isViewsToCheckBoxEles(items,true);
                }else{//有正式版或无版本或无序列
                    eles=isViewsToCheckBoxEles(items,false);
                }
                dialog.setEles(eles);
                dialog.getLabel().setText(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_DeleteLabel"));
                dialog.addOSelectedAlertDialogListener(new OSelectedAlertDialogListener(){
                    // e is final so the confirm's btnOkClick can still tell which pick-dialog
                    // button started it. Partial deletes sort ids by creation time. Full deletes
                    // keep the selection order.
                    public void alertDialogComplete(final OSelectedAlertDialogEvent e) {
                        OConfirmFrame confirmdialog = new OConfirmFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"),
                                "OriExplorerFrame",
                                uIAdapterUtil.getLocalString("Pips_Operation_Dialog_DeleteConfirm"),
                                OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false}) {

                            @Override
                            public void btnOkClick() {
                                super.btnOkClick();
                                logger.record("btnOkClick,delete info start");
                                if(e.getType()==OSelectedAlertDialogEvent.FIRSTBUTTON){
                                    List<Object> selectedData=dialog.getSelectedData();
                                    List<IsView> result=new ArrayList<IsView>();
                                    for(Object obj:selectedData){
                                        result.add((IsView)obj);
                                    }
                                    List<String> ids=getInfoSnippetIDAppend(result);
                                    log.info("partial delete,ids = "+ids);
                                    delteInfo(ids);
                                }else if(e.getType()==OSelectedAlertDialogEvent.SECONDBUTTON){
                                    List<String> ids=new ArrayList<String>();
                                    for(IsView item:items){
                                        ids.add(item.getId());
                                    }
                                    log.info("full delete,ids = "+ids);
                                    delteInfo(ids);
                                }
                            }
                        };
                        confirmdialog.open();
                        confirmdialog.lockFrame(frame);
                    }
                });
                dialog.open();
                dialog.lockFrame(frame);
            }else if(!localtitle&&(version||serialno)){
                OConfirmFrame confirmdialog = new OConfirmFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"), "OriExplorerFrame",
                        uIAdapterUtil.getLocalString("Pips_Operation_Dialog_DeleteText"),
                        OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false}){
                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        logger.record("btnOkClick,delete info start");
                        List<String> ids=new ArrayList<String>();
                        for(IsView item:items){
                            ids.add(item.getId());
                        }
                        log.info(" Different title，Full delete,ids = "+ids);
                        delteInfo(ids);
                    }
                };
                confirmdialog.open();
                confirmdialog.lockFrame(frame);
            }else if(!version&&!serialno){ //is a new info snippet
                //simple delete
                List<String> ids=new ArrayList<String>();
                // Simple delete, for views with no version and no serial number. delete() shows
                // its own warning before anything is removed.
                for(IsView item:items){
                    ids.add(item.getId());
                }
                log.info(" Simple delete,ids = "+ids);
                this.delete(ids);
            }
        }else if("share".equals(command)){
            log.info("actioncommand is share");
            this.waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.curTable = this.tableShowPane.getSelectedTable();
            List<IsView> items=this.curTable.getSelectedIsViews();

            // The default email account is checked before the selection. With no account the user
            // gets that alert even when nothing is selected.
            if(!OISEditorProcessor.hasDefaultEMailAccount()){
                this.nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Share"),
                        UIAdapterUtil.getInstance().getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"));
                this.waitComp.setCursor(null);
                return;
            }

            if(items.isEmpty()){
                this.nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_Share"),
                        uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
                this.waitComp.setCursor(null);
                return ;
            }
            // Share classifies the selection the same way as copy, but it passes only ids and
            // periods to share(), because the share editor needs no titles.
            Map<String,Boolean> map=this.checkIsViews(items);
            boolean tpid=map.get("tpid");
            boolean localtitle=map.get("localtitle");
            boolean version=map.get("version");
            boolean serialno=map.get("serialno");
            log.info("share ,map = "+map.toString());
            if(tpid&&localtitle&&(version||serialno)){
                final OSelectedAlertDialog dialog=new OSelectedAlertDialog(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"),
                        uIAdapterUtil.getLocalString("Pips_Operation_Share"),
                        uIAdapterUtil.getLocalString("Pips_Operation_Dialog_ShareButton"));
                List<CheckBoxEle> eles=null;
                if(serialno){
                    eles=isViewsToCheckBoxEles(items,true);
                }else{//有正式版或无版本或无序列
                    eles=isViewsToCheckBoxEles(items,false);
                }
                dialog.setEles(eles);
                dialog.getLabel().setText(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_ShareLabel"));
                dialog.addOSelectedAlertDialogListener(new OSelectedAlertDialogListener(){
                    public void alertDialogComplete(OSelectedAlertDialogEvent e) {
                        if(e.getType()==OSelectedAlertDialogEvent.FIRSTBUTTON){
                            List<Object> selectedData=dialog.getSelectedData();
                            List<IsView> result=new ArrayList<IsView>();
                            for(Object obj:selectedData){
                                result.add((IsView)obj);
                            }
                            List<String> ids=getInfoSnippetIDAppend(result);
                            HashMap<String,String> tpidmap=getInfoTpidAppend(result);
                            log.info("partial share,ids = "+ids+" ,tpidmap = "+tpidmap);
                            share(ids,tpidmap);
                        }else if(e.getType()==OSelectedAlertDialogEvent.SECONDBUTTON){
                            List<String> ids=getInfoSnippetIDAppend(items);
                            HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                            log.info("full share,ids = "+ids+" ,tpidmap = "+tpidmap);
                            share(ids,tpidmap);
                        }
                    }
                });
                dialog.open();
                dialog.lockFrame(frame);
            }else if(tpid&&!localtitle&&(version||serialno)){
                OConfirmFrame confirmdialog = new OConfirmFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"), "OriExplorerFrame",
                        uIAdapterUtil.getLocalString("Pips_Operation_Dialog_ShareText"),
                        OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false}){
                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        List<String> ids=getInfoSnippetIDAppend(items);
                        HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                        log.info(" Different title，Full share,ids = "
                                +ids+" ,tpidmap = "+tpidmap);
                        share(ids,tpidmap);
                    }
                };
                confirmdialog.open();
                confirmdialog.lockFrame(this.frame);
            }else if(!tpid||!version&&!serialno){
                List<String> ids=getInfoSnippetIDAppend(items);
                HashMap<String,String> tpidmap=getInfoTpidAppend(items);
                log.info(" Simple share,ids = "+ids+" ,tpidmap = "+tpidmap);
                this.share(ids,tpidmap);
            }
            this.waitComp.setCursor(null);
        }else if ("add".equals(command)) {
            log.info("actioncommand is add");
            // The source is passed on for menu placement. A null point makes add() place the type
            // menu just under the source.
            add(e.getSource(), null);
        }else if(command.equals("SORT")){
            log.info("actioncommand is SORT");
            // The sort menu opens on curTable as it was last set. This branch does not refresh it
            // from the table pane.
            this.curTable.getSortPopupMenu().show(com, p.x,p.y);
        }else if(command.equals("VIEW_SWITCH")){
            log.info("actioncommand is VIEW_SWITCH");
            // The view type cycles 12 to 11 to 0 and back to 12. Any other current value is left
            // unchanged, and the change goes through the table's model.
            int viewType=this.curTable.getCurrentViewType();
            if(viewType==12){
                this.curTable.getModel().setCurrentViewType(11);
            }else if(viewType==11){
                this.curTable.getModel().setCurrentViewType(0);
            }else if(viewType==0){
                this.curTable.getModel().setCurrentViewType(12);
            }
        }else if(command.equals("arrow")){
            log.info("actioncommand is ODropDownButton.ARROW");
            // The arrow part of a drop-down button sends "arrow". The button's own action command
            // picks the popup: VIEW_SWITCH gets the view-type menu and anything else gets the sort
            // menu. The cast through Object is needed because the static type is JComponent.
            ODropDownButton bu=(ODropDownButton)(Object)com;
            if(bu.getActionCommand().equals("VIEW_SWITCH")){
                this.curTable.getViewTypePopupMenu().show(com, p.x,p.y);
            }else{
                this.curTable.getSortPopupMenu().show(com, p.x,p.y);
            }
        }else if("addSerialno".equals(command)){
            log.info("actioncommand is addSerialno");
            this.curTable = this.tableShowPane.getSelectedTable();
            List<IsView> items=this.curTable.getSelectedIsViews();
            if(items.isEmpty()){
                this.nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_NewSerino"),
                        uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
                return ;
            }
            // The item list is non-empty here. addSerialno and the menus it may open pass it on
            // unchanged as the parent views of the new serial number.
            addSerialno(e.getSource(), null,items);
        }else if("addVersion".equals(command)){
            log.info("actioncommand is addVersion");
            this.curTable = this.tableShowPane.getSelectedTable();
            List<IsView> items=this.curTable.getSelectedIsViews();
            if(items.isEmpty()){
                this.nullSelectedAlert(uIAdapterUtil.getLocalString("Pips_Operation_NewVersion"),
                        uIAdapterUtil.getLocalString("Pips_Operation_NullSelected"));
                return ;
            }
            // The item list is non-empty here, which importNewVersion and addInfoToNewVersion rely
            // on when they read items.get(0).
            addVersion(e.getSource(), null,items);
        }else if("ImportIS".equals(command)){
            log.info("actioncommand is ImportIS");
            this.waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // ImportIS and ImportCsv are the commands of the two items that showImportMenu adds,
            // which use this controller as their listener.
            this.impor(InfoSnippetHelper.getEnableUnstrucTypes(model.getIstpl()));
            this.waitComp.setCursor(null);
        }else if("ImportCsv".equals(command)){
            log.info("actioncommand is ImportCsv");
            this.waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.imporContact(InfoSnippetHelper.getEnableUnstrucTypes(model.getIstpl()));
            this.waitComp.setCursor(null);
        }
    }

    /** 双击打开监听事件
     *
     * 注：List有双击打开事件
     */
    @Override
    public void isListViewClicked(IsListViewEvent ilve) {
        log.info("isListViewClicked start");
        // Clicks are ignored while the UI model reports a running operation. The selection is then
        // refreshed, and the toolbar enablement is recomputed except under a semantic-dimension
        // path.
        if(ExplorerUIModel.isRunning()){
            return;
        }
        this.curTable = this.tableShowPane.getSelectedTable();
        this.selectedItems=this.curTable.getSelectedIsViews();
        if(!PercNodeHelper.isSementicDimension(this.model.getPath())){
            this.changeMenuAndToolBar(selectedItems);
        }
        // Only event id 3 opens the selection in an editor. Id 20 is accepted and does nothing.
        // After opening, the toolbar state is recomputed again, because the editor cache that
        // changeMenuAndToolBar reads may now hold the opened ids.
        if(ilve.getEventID()==3){
            logger.record("start OISEditorOpen open info");
            List<String> idlist=this.getInfoIDAppendOpen(this.selectedItems);
            HashMap<String,String> map=this.getInfoTpidAppendOpen(this.selectedItems);
            try {
                this.curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                this.showISViewer(idlist, map, this.getSwitchPath());
                this.curTable.setCursor(null);
                if(!PercNodeHelper.isSementicDimension(this.model.getPath())){
                    this.changeMenuAndToolBar(selectedItems);
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }else if(ilve.getEventID()==20){

        }
        log.info("isListViewClicked end");
    }

    /**
     * 无任何选中项时弹出提示框
     * @param title 提示框标题
     * @param message 提示框内容，如"No selected items"
     */
    private void nullSelectedAlert(String title,String message){
        // An anonymous subclass with an empty body is enough for a plain alert. Opening and then
        // locking makes it modal over the explorer frame.
        OAlertFrame alertdialog = new OAlertFrame(
                title, "OriExplorerFrame",
                message) {
        };
        alertdialog.open();
        log.info("nullSelectedAlert,title = "+title +" message="+message);
        alertdialog.lockFrame(this.frame);
    }

    /**
     * 把所选Isviews按创建时间排序后，返回其id列表
     */
    private List<String> getInfoSnippetIDAppend(List<IsView> items){
        // The caller's list is sorted in place, ascending by creation time, before the ids are
        // read, so the id list and the list itself end up in the same order.
        List<String> idlist=new ArrayList<String>();
        Collections.sort(items, comparator);
        for(IsView item:items){
            idlist.add(item.getId());
        }
        return idlist;
    }

    /**
     * 打开is时，获取其Id
     * 序列号列表按序列号排序，否则按创建时间排序
     */
    private List<String> getInfoIDAppendOpen(List<IsView> items){
        // The id order depends on isSerialnoList: serial-number order for a serial list,
        // creation-time order otherwise. The caller's list is sorted in place either way.
        List<String> idlist=new ArrayList<String>();
        if(this.isSerialnoList(items)){
            Collections.sort(items, serialnoComparator);
        }else{
            Collections.sort(items, comparator);
        }
        for(IsView item:items){
            String isid=item.getId();
            idlist.add(isid);
        }
        return idlist;
    }

    /**
     * 当前节点是否显示序列号
     */
    private boolean isSerialnoList(List<IsView> items){
        // The result starts from the model's isCanSerialno. If that is false, it stays false.
        // Otherwise the first view with a serial number other than "0" and no version makes it
        // true, and the first view with a version makes it false. Views with neither leave it
        // unchanged, and an empty list keeps the model's value. For example, with the model
        // allowing serial numbers, [serial "0", no version] followed by [version "1"] gives false.
        boolean canSerialno=this.model.isCanSerialno();
        if(canSerialno){
            for (IsView is : items) {
                Object sobj=is.get("serialno");
                Object vobj=is.get("version");
                if(sobj!=null&&!sobj.toString().equals("0")&&(vobj==null||vobj.toString().isEmpty())){
                    canSerialno=true;
                    break;
                }
                if(vobj!=null&&!vobj.toString().isEmpty()){
                    canSerialno=false;
                    break;
                }
            }
        }
        return canSerialno;
    }

    /**
     * 打开is时，返回所选Is的Id以及timeperiod
     */
    private HashMap<String, String> getInfoTpidAppendOpen(List<IsView> items) {
        // Every selected id is mapped to its time-period string, whatever the view's serial number
        // and version hold. A later duplicate id overwrites the earlier entry.
        HashMap<String, String> map = new HashMap<String, String>();
        for(IsView item:items){
            String isid=item.getId();
            String tpid=item.get("timeperiod").toString();
            if(item.get("serialno")==null&&item.get("version")!=null){
                map.put(isid, tpid);
            }else{
                map.put(isid, tpid);
            }
        }
        return map;
    }

    /**
     * 把所选的Isviews的标题信息合并并返回
     */
    private String getInfoSnippetTitleAppend(List<IsView> items){
        // Titles are joined with a full-width comma and no space. For example, "A" and "B" give
        // "A，B", and an empty list gives "". The result is shown as the file name in the copy,
        // move and export windows.
        StringBuilder builder=new StringBuilder();
        for(IsView item:items){
            String title= item.get("localtitle").toString();
            if(!(builder.length()==0)){
                builder.append("，");
            }
            builder.append(title);
        }
        return builder.toString();
    }

    public String getLayoutName(List<Td> tds,String name){
        // Returns the sname of the first Td whose name equals the argument. It returns null for a
        // null or empty list and when nothing matches.
        if(tds==null||tds.isEmpty()){
            return null;
        }
        for(Td td:tds){
            if(td.getName().equals(name)){
                return td.getSname();
            }
        }
        return null;
    }

    /**
     * 返回所选Isviews的id与timeperiod的对应关系，
     * id中含逗号时拆分为多个id
     */
    private HashMap<String,String> getInfoTpidAppend(List<IsView> items){
        // An id holding commas stands for several snippets and is split, with empty pieces
        // dropped. For example, id "a,b," with period T gives {a=T, b=T}. When an id repeats, the
        // last view's period wins.
        HashMap<String,String> map=new HashMap<String, String>();
        for(IsView item:items){
            String id= item.getId();
            String tpid=item.get("timeperiod").toString();
            if(id.contains(",")){
                String[] strs=id.split(",");
                for(String str:strs){
                    if(str!=null&&!str.equals("")){
                        map.put(str, tpid);
                    }
                }
            }else{
                map.put(id, tpid);
            }
        }
        return map;
    }

    /**
     * 根据所选中的表格数据行数，改变右键菜单和工具栏相应按钮置灰
     * @param items 选中项对应的IsViews
     */
    public void changeMenuAndToolBar(List<IsView> items){
        // The table is refreshed so that later commands act on the currently selected pane.
        this.curTable = this.tableShowPane.getSelectedTable();
        log.info("changeMenuAndToolBar  start");
        boolean timeperiod;
        timeperiod=timeperiod=ExplorerUtil.isCurrentTimePeriod();
        boolean hasOldTimeperiod=false;
        boolean openid=false;
        boolean sameLocaltitle=true;
        boolean multiple=false;
        // These flags feed the rules below: hasOldTimeperiod, when the system's current period is
        // not the default one; openid, when any selected id is already open in an editor; and
        // sameLocaltitle, when every non-empty title equals the first item's title.
        if(items.size()>1){
            multiple=true;
        }
        boolean canSerialno=false;
        boolean canVersion=false;
        String localtitle="";
        for(int i=0;i<items.size();i++){
            IsView item=items.get(i);
            // The period name is system-wide, so this test gives the same answer for every item.
            // Any name other than the fixed default name counts as an old period.
            String tpName= DordeniaSystem.getInstance().getCurTimeperiodName();//当前时间阶段的名称
            if(!tpName.equals("当前阶段")){//不是"当前阶段"
                log.info("hasOldTimeperiod = true");
                hasOldTimeperiod=true;
            }
            String id=item.getId();
            Object obj=OISEditorCache.iseditorCache.get(id);
            if(obj!=null){
                log.info("selected isviews contains opening is,openid = true");
                openid=true;
            }
            String itemtitle="";
            if(item.get("localtitle")!=null){
                itemtitle=item.get("localtitle").toString();
            }
            if(i==0){
                localtitle=itemtitle;
            }
            // Only multiple selections can differ in title. Empty titles are skipped, but an empty
            // first title becomes the reference value, so any later non-empty title then counts as
            // different.
            if(multiple&&!itemtitle.isEmpty()&&!itemtitle.equals(localtitle)){
                log.info("have different localtitle,sameLocaltitle = false");
                sameLocaltitle=false;
            }
            // The loop stops early once all three blocking conditions hold, because no further
            // item can change the result.
            if(hasOldTimeperiod&&openid&&!sameLocaltitle){
                break;
            }
        }
        log.info("openid="+openid+",timeperiod="+timeperiod+",hasOldTimeperiod="+hasOldTimeperiod+","+"sameLocaltitle="+sameLocaltitle
                +"canVersion="+canVersion+",canSerialno="+canSerialno);
        // Version and serial-number creation are considered only when nothing selected is open,
        // the period is the current one with the default name, and all titles match. Otherwise
        // both stay false and both buttons are disabled.
        if(!openid&&timeperiod&&!hasOldTimeperiod&&sameLocaltitle){
            canVersion=this.model.isCanVersion();
            canSerialno=this.model.isCanSerialno();
            // With the model allowing both, the first item that has a serial number allows only a
            // new serial number, and the first item that has a version allows only a new version.
            // Items with serial "0" and no version keep both allowed. For example, [serial "0"]
            // then [serial "2"] gives serial number only.
            if(canVersion&&canSerialno){
                for (IsView is : items) {
                    Object sobj=is.get("serialno");
                    Object vobj=is.get("version");
                    if(sobj!=null&&sobj.toString().equals("0")&&(vobj==null||vobj.toString().isEmpty())){
                        canVersion=true;
                        canSerialno=true;
                    }else if(sobj!=null&&!sobj.toString().equals("0")&&(vobj==null||vobj.toString().isEmpty())){//有序列号
                        canVersion=false;
                        canSerialno=true;
                        break;
                    }else if(vobj!=null&&!vobj.toString().isEmpty()){
                        canVersion=true;
                        canSerialno=false;
                        break;
                    }
                }
            }
        }
        // Delete and move are enabled only in the current period, when no selected view is open
        // and the period name is the default. Outside the current period this method leaves their
        // state unchanged.
        if(timeperiod){
            if(hasOldTimeperiod||openid){
                this.toolBar.getDelete().setEnabled(false);
                this.toolBar.getMove().setEnabled(false);
            }else{
                if(!hasOldTimeperiod&&!openid){
                    this.toolBar.getDelete().setEnabled(true);
                    this.toolBar.getMove().setEnabled(true);
                }
            }
        }
        if(canVersion){
            this.toolBar.getAddVersion().setEnabled(true);
        }else{
            this.toolBar.getAddVersion().setEnabled(false);
        }
        if(canSerialno){
            this.toolBar.getAddSerialno().setEnabled(true);
        }else{
            this.toolBar.getAddSerialno().setEnabled(false);
        }
        log.info("changeMenuAndToolBar end");
    }

    /**
     * 搜索事件监听
     *
     */
    @Override
    public void mouseClickSearch(SearchFieldMouseEvent sfme) {
        // The background step does nothing. done() runs on the Swing event thread, so the search
        // itself runs there, after the events already queued.
        SwingWorker<Object, Object> worker=new SwingWorker<Object, Object>(){
            @Override
            protected Object doInBackground() throws Exception {
                log.info("search is in explorer,doInBackground");
                return true;
            }
            @Override
            protected void done(){
                log.info("search is in explorer,do search");
                search();
            }
        };
        worker.execute();
    }

    /**
     * 添加一个编辑器窗体到桌面
     *
     * @param innerFrame 需要添加的Frame窗体
     */
    private void addEditorFrame(OBaseFrame innerFrame){
        // Editors are opened with the argument 2 and given the explorer as owner. Unlike
        // addInnerFrame, this does not lock the explorer frame, so the explorer stays usable while
        // editors are open.
        innerFrame.open(2);
        innerFrame.setFrameOwner(this.frame);
        log.info("addEditorFrame end,title = "+innerFrame.getTitle());
    }

    /**
     * 添加一个Frame窗体到桌面
     *
     * @param innerFrame 需要添加的Frame窗体
     */
    private void addInnerFrame(OBaseFrame innerFrame){
        // Every dialog and window here gets the explorer's frame class and icon and is locked to
        // the explorer. Callers also call it again to bring back an earlier window, for example
        // the file picker after the Back button.
        innerFrame.setFrameClass("OriExplorerFrame");
        innerFrame.setFrameIcon(this.frame.getFrameIcon());
        innerFrame.open();
        innerFrame.lockFrame(this.frame);
        log.info("addInnerFrame end,title = "+innerFrame.getTitle());
    }

    /**
     * 根据类型列表显示菜单
     *
     * @param types 类型名称列表
     * @param x 相对原点x坐标
     * @param y 相对原点y坐标
     * @param com1 参考组件 用于获取位置
     */
    private void showMenu(List<String> types,int x,int y,JComponent com1){
        // Choosing a type opens a new-snippet editor at the current path, but only when
        // ExplorerUtil.getActionType accepts that type. Other types do nothing.
        OFileTypeMenu menu=new OFileTypeMenu(){
            @Override
            public void fileTypeSelect(String type) {
                if(ExplorerUtil.getActionType(type)){
                    newISViewer(model.getCurPath(),type, OISEditorFactory.OISEditorType.WHOLE_CREATE);
                }
            }
        };
        // With no types, every item is hidden. Otherwise the list is copied into an array for
        // supportType.
        if(types==null||types.isEmpty()){
            menu.hideAllItems();
        }else{
            String[] filetypes=new String[types.size()];
            for(int i=0;i<types.size();i++){
                filetypes[i]=types.get(i);
            }
            menu.supportType(filetypes);
        }
        //居中处理
        x+=-(menu.getPreferredSize().width - com1.getWidth())/4;
        // The menu is shifted left by a quarter of the width difference. For example, a 200-pixel
        // menu under a 40-pixel button moves x by -(200-40)/4 = -40, using integer division. It is
        // positioned in screen coordinates inside the source's window.
        menu.show(SwingUtilities.getWindowAncestor(com1),com1.getLocationOnScreen().x+x, com1.getLocationOnScreen().y+y);
    }

    /**
     * 根据类型列表和is对象列表显示导入序列号和当前选中对象新建序列号菜单
     *
     * @param types 类型名称列表
     */
    private OFileTypeMenu showNewSerialno(List<String> types, final List<IsView> items){
        // Picking a type starts a new serial number of that type for the given views, with no file
        // paths, using the current switch path.
        OFileTypeMenu menu=new OFileTypeMenu(){
            @Override
            public void fileTypeSelect(String type) {
                if(ExplorerUtil.getActionType(type)){
                	newSerialno(items, type, null, getSwitchPath());
                }
            }
        };
        // The separator is added only when type items exist, so with no types the menu shows just
        // the two fixed items below.
        if(types==null || types.isEmpty()){
            menu.hideAllItems();
        }else{
            String[] filetypes = new String[types.size()];
            for(int i=0; i<types.size(); i++){
                filetypes[i]=types.get(i);
            }
            menu.supportType(filetypes);
            menu.addSeparator();
        }

        OMenuItem item = new OMenuItem(uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportNewSerino"));
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Import and add both open further windows. The wait cursor on the table covers
                // only the time taken to build those windows.
                curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                importNewSerialno(InfoSnippetHelper.getEnableUnstrucTypes(model.getIstpl()), items);
                curTable.setCursor(null);
            }
        });
        menu.add(item);

        OMenuItem itemAddInfo = new OMenuItem(uIAdapterUtil.getLocalString("Pips_Operation_Window_ADDNewSerino"));
        itemAddInfo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addInfoToNewSerialno(items);
                curTable.setCursor(null);
            }
        });
        menu.add(itemAddInfo);
        return menu;
    }

    /**
     * 根据is对象列表显示新建版本、导入版本和当前选中对象新建版本菜单
     */
    private OPopupMenu showNewVersion(final List<IsView> items ){
        // Unlike the serial-number menu, this menu has no type entries. It always offers new,
        // import and add-existing for the selected parent views.
        OPopupMenu menu = new OPopupMenu();
        OMenuItem itemNewVersion = new OMenuItem(uIAdapterUtil.getLocalString("Pips_Operation_NewVersion"));
        itemNewVersion.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                createSelectVersionFrame(items);
                curTable.setCursor(null);
            }
        });
        menu.add(itemNewVersion);

        OMenuItem itemImportVersion = new OMenuItem(uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportNewVersion"));
        itemImportVersion.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                importNewVersion(items);
                curTable.setCursor(null);
            }
        });
        menu.add(itemImportVersion);

        OMenuItem itemAddInfo = new OMenuItem(uIAdapterUtil.getLocalString("Pips_Operation_Window_ADDNewVersion"));
        itemAddInfo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                curTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addInfoToNewVersion(items);
                curTable.setCursor(null);

            }
        });
        menu.add(itemAddInfo);

        return menu;
    }

    /*
     * 创建版本选择框
     */
    private void createSelectVersionFrame(final List<IsView> items){
        // The log text says addVersion because this runs from that menu. The classification
        // decides whether the user must first choose a parent version.
        log.info("actioncommand is addVersion");
        Map<String,Boolean> map=this.checkIsViews(items);
        boolean tpid=map.get("tpid");
        boolean localtitle=map.get("localtitle");
        boolean version=map.get("version");
        boolean serialno=map.get("serialno");
        log.info("copy ,map = "+map.toString());
        // With one period, one title and an existing version or serial number, the user picks a
        // parent version. When the dialog closes, the chosen views open in an editor. In every
        // other case a default new version is created directly with an empty file type.
        if(tpid&&localtitle&&(version||serialno)){//选择父版本
            // The switch path is read before the dialog opens, so a later navigation does not
            // change where the editor returns.
            final String switchpath=getSwitchPath();
            OSelectVersionDialog dialog=new OSelectVersionDialog(null) {
                @Override
                public void doAfterClose() {
                    List<IsView> views=this.getIsViews();
                    List<String> idlist=getInfoIDAppendOpen(views);
                    HashMap<String,String> map=getInfoTpidAppendOpen(views);
                    showISViewer(idlist, map, switchpath);
                }
            };
            List<RadioButtonEle> eles=this.isViewsToRadioButtonEles(items);
            dialog.setEles(eles);
            this.addInnerFrame(dialog);
        }else{
            newVersion(items,"",null,getSwitchPath());
        }
    }

    /**
     * 把Isviews转化为RadioButtonEle排序后返回
     *
     * @param items  需要转换的Isviews
     * @return 转换好后的RadioButtonEle
     */
    public List<RadioButtonEle> isViewsToRadioButtonEles(List<IsView> items){
        // The list is always ordered by creation time, newest first, and is sorted in place.
        // Unlike the checkbox labels, the suffix here is the stored serial number. For example,
        // title "Plan", version "2" and serial "3" give "Plan_2_3".
        Collections.sort(items, comparator);
        Collections.reverse(items);
        List<RadioButtonEle> eles=new ArrayList<RadioButtonEle>();
        for(int i=0;i<items.size();i++){
            IsView isv=(IsView)items.get(i);
            StringBuilder extend=new StringBuilder();
            extend.append(isv.get("localtitle").toString());
            Object vobj=isv.get("version");
            if(vobj!=null && !vobj.toString().isEmpty()){
                extend.append("_");
                extend.append(vobj.toString());
            }
            Object sobj=isv.get("serialno");
            if(sobj!=null&&!sobj.toString().equals("0")){
                extend.append("_");
                extend.append(sobj.toString());
            }
            RadioButtonEle ele=new RadioButtonEle(extend.toString(),isv);
            eles.add(ele);
        }
        return eles;
    }

    /**
     * 根据菜单类型，显示导入contact和导入is
     *
     * @param x 相对原点x坐标
     * @param y 相对原点y坐标
     */
    private void showImportMenu(int x,int y,JComponent com1){
        OPopupMenu menu=new OPopupMenu();
        // Both items route back through actionPerformed via their commands, ImportIS and
        // ImportCsv, so their handling stays in one place.
        OMenuItem importIS=new OMenuItem(uIAdapterUtil.getLocalString("Pips_ImportContact_ImportIS"));
        importIS.setActionCommand("ImportIS");
        importIS.addActionListener(this);
        OMenuItem importCsv=new OMenuItem(uIAdapterUtil.getLocalString("Pips_ImportContact_ImportCSV"));
        importCsv.setActionCommand("ImportCsv");
        importCsv.addActionListener(this);
        menu.add(importIS);
        menu.add(importCsv);
        // The y offset moves the menu just below the component. The x offset uses the same
        // quarter-width centering as showMenu.
        y+=com1.getHeight();
        //居中处理
        x+=-(menu.getPreferredSize().width - com1.getWidth())/4;
        menu.show(SwingUtilities.getWindowAncestor(com1),com1.getLocationOnScreen().x+x, com1.getLocationOnScreen().y+y);
    }

    /**
     * 新建序列号的具体逻辑
     *
     * @param isViews 选中项对应的IsViews
     * @param filetype 类型
     */
    private void newSerialno(List<IsView> isViews,String filetype,List<String> filepaths, String switchpath){
        log.info("newSerialno start");
        // Packs the arguments into the map that CreateSerialnoFrame reads, with the
        // default-creation type. A null filepaths value is passed as it is.
        Map<String,Object> data=new HashMap<String,Object>();
        data.put("isviews",isViews);
        data.put("filetype",filetype);
        data.put("filepaths",filepaths);
        data.put("createtype",CreateVersionFrame.CreateVersionType.CREATE_DEFAULT_IS);
        log.info("newSerialno,data="+data+",switchpath="+switchpath);
        newSerialno(data,switchpath);
        log.info("newSerialno end");
    }

    /**
     * 新建版本的具体逻辑
     *
     * @param isViews 选中项对应的IsViews
     * @param filetype 类型
     */
    private void newVersion(List<IsView> isViews,String filetype,List<String> filepaths,String switchpath){
        log.info("newVersion start");
        // Same packing as newSerialno, but it goes through the version frame with no previous
        // frame, so that frame gets no Back handling.
        Map<String,Object> data=new HashMap<String,Object>();
        data.put("isviews",isViews);
        data.put("filetype",filetype);
        data.put("filepaths",filepaths);
        data.put("createtype",CreateVersionFrame.CreateVersionType.CREATE_DEFAULT_IS);
        log.info("newVersion,data="+data+",switchpath="+switchpath);
        newVersion(data,switchpath,null);
        log.info("newVersion end");
    }

    /**
     * 新建序列号的具体逻辑
     *
     * @param data 传递数据
     */
    private void newSerialno(Map<String,Object> data,String switchpath){
        log.info("newSerialno start,create CreateSerialnoWaitingFrame,data = "+data+",switchpath="+switchpath);
        // In doAfterClose, temp files are deleted and the model's list is cleared only when the
        // map has a non-empty "filepath" entry and the list is not empty. Then either the deletion
        // prompt runs for loaded views, or the created views open in an editor.
        CreateSerialnoFrame serialnoFrame=new CreateSerialnoFrame(data){

            @Override
            public void doAfterClose() {
                if(data.get("filepath")!=null
                        &&!data.get("filepath").toString().isEmpty()
                        &&!BusinessOperationController.this.model.getTempFiles().isEmpty()){
                    Iterator<File> ite=BusinessOperationController.this.model.getTempFiles().iterator();
                    while(ite.hasNext()){
                        File file=ite.next();
                        file.delete();
                    }
                    BusinessOperationController.this.model.getTempFiles().clear();
                }
                List<IsView> views=this.getIsViews();
                Object objLoadis=data.get("loadis");
                // addInfoToNewSerialno sets "loadis" to true and supplies the picked views under
                // "loadedIsviews". Those views go to the prompt that offers to delete the
                // originals.
                if(objLoadis!=null&&(Boolean)objLoadis){
                    Object objLoadisViews=data.get("loadedIsviews");
                    doAfterLoadSerialnoVersion((List<IsView>)objLoadisViews,true,views,switchpath);
                }else{
                    List<String> idlist=getInfoIDAppendOpen(views);
                    HashMap<String,String> map=getInfoTpidAppendOpen(views);
                    showISViewer(idlist, map, switchpath);
                }
            }
        };
        this.addInnerFrame(serialnoFrame);
        log.info("newSerialno end");
    }

    /*
     *
     * @see <code>CreateSerialnoFrame#doAfterClose</code> <code>CreateVersionFrame#doAfterClose</code>
     */
    private void doAfterLoadSerialnoVersion(final List<IsView> views,final boolean isSerialno,
                                            final List<IsView> viewsAfterLoad, final String switchpath){
        // The method returns at once on null or empty views, with no prompt and no editor. The
        // caller then opens nothing, because opening happens inside the prompt's close handlers.
        if(views==null||views.isEmpty()){
            return;
        }
        delete=false;
        deleteTrue=false;
        String title=uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Title");
        String msg="";
        // With several views, the message is filled with the kind word, the display name of the
        // first view's node and the count, for example the serial-number word, a node name and 3.
        if(views.size()>1){
            msg=uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tipmsg_DeleteOnes");
            String nodeid=views.get(0).get("nodeid").toString();
            Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, true, true);
            String nodename=percNode.getDispName();
            if(isSerialno){
                msg=String.format(msg, uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_Serialno"),
                        nodename,views.size());
            }else{
                msg=String.format(msg, uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_Version"),
                        nodename,views.size());
            }
        }else{
            msg=uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tipmsg_DeleteOne");
            String nodeid=views.get(0).get("nodeid").toString();
            Percnode percNode=OISEditorProcessor.getPercNode("", nodeid, true, true);
            String nodename=percNode.getDispName();
            // With one view, the message names it. Title "Plan" with version "2" becomes
            // "Plan_V2". With no version and serial "3" it becomes "Plan_3". With neither, the
            // title is used alone.
            String localtitle=views.get(0).get("localtitle").toString();
            Object objVer=views.get(0).get("version");
            if(objVer!=null&&!objVer.toString().isEmpty()){
                localtitle=localtitle.concat("_V");
                localtitle=localtitle.concat(objVer.toString());
            }else{
                Object objSer=(Object)views.get(0).get("serialno");
                if(objSer!=null&&!objSer.toString().equals("0")){
                    localtitle=localtitle.concat("_");
                    localtitle=localtitle.concat(objSer.toString());
                }
            }
            if(isSerialno){
                msg=String.format(msg, uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_Serialno"),
                        nodename,localtitle);
            }else{
                msg=String.format(msg, uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_Version"),
                        nodename,localtitle);
            }
        }
        // Closing this prompt without choosing delete opens the newly created views. btnOkClick
        // sets delete before close() so that close() skips opening, and then it asks a second
        // confirm before anything is removed.
        OConfirmFrame confirm=new OConfirmFrame(title, "",msg,
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true,false,true}){
            @Override
            public void close() {
                super.close();
                if(!delete){
                    List<String> idlist=getInfoIDAppendOpen(viewsAfterLoad);
                    HashMap<String,String> map=getInfoTpidAppendOpen(viewsAfterLoad);
                    showISViewer(idlist, map, switchpath);
                }
            }
            @Override
            public void btnOkClick() {
                delete=true;
                close();
                String msg=uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Confirm_Delete");
                final OConfirmFrame confirmDelete=new OConfirmFrame(title,"",msg,
                        OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true,false,true}){
                    // The second prompt decides what opens. After the deletion, only the created
                    // views whose ids were not among the deleted ones open. After a cancel, all
                    // created views open.
                    @Override
                    public void close() {
                        super.close();
                        if(deleteTrue){
                            List<IsView> filterDeletedInfos=filterDeletedInfos(views,viewsAfterLoad);
                            List<String> idlist=getInfoIDAppendOpen(filterDeletedInfos);
                            HashMap<String,String> map=getInfoTpidAppendOpen(filterDeletedInfos);
                            showISViewer(idlist, map, switchpath);
                        }else{
                            List<String> idlist=getInfoIDAppendOpen(viewsAfterLoad);
                            HashMap<String,String> map=getInfoTpidAppendOpen(viewsAfterLoad);
                            showISViewer(idlist, map, switchpath);
                        }
                    }
                    @Override
                    public void btnOkClick() {
                        // The buttons and the close control are disabled, and a waiting pane
                        // replaces the content, so the prompt cannot close until the thread
                        // finishes. The thread deletes each view in turn and then calls close()
                        // itself, which opens the filtered views.
                        deleteTrue=true;
                        OWaiting waitpane=new OWaiting(uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Tip_DeleteInfo"));
                        this.getWorkpane().removeAll();
                        this.setWorkPane(waitpane);
                        this.setCloseButtonEnabled(false);
                        this.getBtnYes().setEnabled(false);
                        this.getBtnClose().setEnabled(false);
                        revalidate();
                        repaint();
                        Thread threadDelete=new Thread(){
                            @Override
                            public void run() {
                                for(int i=0;i<views.size();i++){
                                    OISEditorProcessor.deleteInfoSnippet(views.get(i).getId(), true);
                                }
                                close();
                            }
                        };
                        threadDelete.setName("DeleteInfosnippetAfterLoadSerialnoVersion");
                        threadDelete.start();
                    }
                };
                confirmDelete.getBtnClose().setText(uIAdapterUtil.getGlobalString("Global_Button_Cancel"));
                confirmDelete.getBtnYes().setText(uIAdapterUtil.getGlobalString("Global_Button_Ok"));
                confirmDelete.getBtnYes().addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    }
                });
                addInnerFrame(confirmDelete);
            }
        };
        confirm.getBtnYes().setText(uIAdapterUtil.getLocalString("AfterLoadSerialnoVersion_Button_Delete"));
        confirm.getBtnClose().setText(uIAdapterUtil.getGlobalString("Global_Button_Cancel"));
        this.addInnerFrame(confirm);
    }

    private List<IsView> filterDeletedInfos(List<IsView> views, List<IsView> viewsAfterLoad) {
        // Keeps the views after loading whose ids are not in views, in their original order. For
        // example, views {a} and viewsAfterLoad {a, b} give {b}. Each id is checked by a linear
        // scan.
        List<IsView> ret=new ArrayList<IsView>();
        for(int i=0;i<viewsAfterLoad.size();i++){
            if(!this.existIsView(views,viewsAfterLoad.get(i).getId())){
                ret.add(viewsAfterLoad.get(i));
            }
        }
        return ret;
    }

    private boolean existIsView(List<IsView> views,String isid){
        // Matches by id equality only. Returns false for an empty list.
        for(int i=0;i<views.size();i++){
            if(views.get(i).getId().equals(isid)){
                return true;
            }
        }
        return false;
    }

    /**
     * 新建版本的具体逻辑
     *
     * @param data 传递数据
     */
    private void newVersion(Map<String,Object> data,String switchpath,final ONormalFrame lastframe){
        log.info("newVersion start,CreateVersionFrame");
        // doAfterClose mirrors the serial-number frame. The deletion prompt runs only when the
        // create type is LOAD_SELECTED_IS, which addInfoToNewVersion sets, and isSerialno is false
        // so the prompt uses the version wording.
        final CreateVersionFrame serialnoFrame=new CreateVersionFrame(data){

            @Override
            public void doAfterClose() {
                if(data.get("filepath")!=null
                        &&!data.get("filepath").toString().isEmpty()
                        &&!BusinessOperationController.this.model.getTempFiles().isEmpty()){
                    Iterator<File> ite=BusinessOperationController.this.model.getTempFiles().iterator();
                    while(ite.hasNext()){
                        File file=ite.next();
                        file.delete();
                    }
                    BusinessOperationController.this.model.getTempFiles().clear();
                }
                List<IsView> views=this.getIsViews();
                Object objLoadis= data.get("createtype");
                if(objLoadis!=null
                        &&((CreateVersionFrame.CreateVersionType)objLoadis).
                        equals(CreateVersionFrame.CreateVersionType.LOAD_SELECTED_IS)){
                    Object objLoadisViews=data.get("loadedIsviews");
                    doAfterLoadSerialnoVersion((List<IsView>)objLoadisViews,false,views,switchpath);
                }else{
                    List<String> idlist=getInfoIDAppendOpen(views);
                    HashMap<String,String> map=getInfoTpidAppendOpen(views);
                    showISViewer(idlist, map, switchpath);
                }
            }

        };
        // When a previous window is given, the frame's "last" action closes it and reopens that
        // window, which is how Back returns to the file or snippet picker.
        if(lastframe!=null){
            serialnoFrame.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if(e.getActionCommand().equals("last")){
                        serialnoFrame.close();
                        if(lastframe!=null){
                            addInnerFrame(lastframe);
                            log.info("newVersion click last");
                        }
                    }
                }
            });
        }
        this.addInnerFrame(serialnoFrame);
        log.info("newVersion end");
    }

    /**
     * 新建序列号时导入序列号的具体逻辑
     *
     * @param dformat 格式
     * @param items 选中的is对象
     */
    private void importNewSerialno(String dformat,final List<IsView> items){
        try {
            log.info("importNewSerialno start");
            final OLocalSelectFilesWindow localFileWindow=new OLocalSelectFilesWindow
                    (
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportNewSerino"),
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"),
                            false, null,null,
                            uIAdapterUtil.getLocalString("Pips_Operation_Import"),
                            OLocalSelectFilesWindow.ChooseDataType.FILE, true,
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_Import_CheckBoxText"),true,true);
            // The window allows several files, shows no checkbox, and lists only the template's
            // enabled types plus "is". For example, "doc,xls" becomes "doc,xls,is", and null
            // becomes "is".
            localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
            localFileWindow.setMultipleChoice(true);
            localFileWindow.setIsHasCheckBox(false);
            if(dformat==null){
                dformat="is";
            }else{
                dformat=dformat+",is";
            }
            if(!InfoSnippetHelper.isEnableSerialno(model.getIstpl())){
                localFileWindow.setIsHasCheckBox(false);
            }
            OFileListTableFilter filter=new OFileListTableFilter();
            filter.setDformat(dformat);
            localFileWindow.getTablePane().getModel().addFilter(filter);
            localFileWindow.naviToDefaultPath();
            this.addInnerFrame(localFileWindow);
            // The switch path is read now, before the user picks files, so the serial-number frame
            // returns to the node that was current when the import began.
            final String switchpath=getSwitchPath();
            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OLocalSelectFilesWindowEvent olsfwe) {
                    log.info("localFileWindow btnok clicked,exec actionCompleted");
                    // File preparation runs off the event thread, because phone files may need
                    // copying. On failure, copied temp files are deleted, the list is cleared and
                    // the window stays open. On success the window closes and the serial-number
                    // frame opens.
                    Thread thread=new Thread(){
                        public void run() {
                            List<FileItem> files = olsfwe.getFiles();
                            List<String> filePathes=new ArrayList<String>();
                            Boolean result=createTempFiles(this,files,filePathes);
                            if(!result){
                                if(!model.getTempFiles().isEmpty()){
                                    Iterator<File> ite=model.getTempFiles().iterator();
                                    while(ite.hasNext()){
                                        File file=ite.next();
                                        file.delete();
                                    }
                                    model.getTempFiles().clear();
                                }
                                return;
                            }

                            localFileWindow.close();
                            newSerialno(items, "",filePathes,switchpath);
                        }

                    };
                    thread.setName("importNewSerialno");
                    thread.start();
                }
            });
            log.info("importNewSerialno end");
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    private void importNewVersion(final List<IsView> items){
        try {
            log.info("importNewVersion start");
            final OLocalSelectFilesWindow localFileWindow=new OLocalSelectFilesWindow
                    (
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportNewVersion"),
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"),
                            false, null,null,
                            uIAdapterUtil.getLocalString("Pips_Operation_Import"),
                            OLocalSelectFilesWindow.ChooseDataType.FILE, true,
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_Import_CheckBoxText"),true,true);
            localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
            localFileWindow.setMultipleChoice(true);
            localFileWindow.setIsHasCheckBox(false);
            // The allowed types come from the first selected view's format. items must be
            // non-empty, which actionPerformed checks before addVersion.
            String dformat=items.get(0).get("dformat").toString();//get the existed dformat
            StringBuffer dataFormat = new StringBuffer();
            String tooltype = OISEditorTool.getFileTypeByName(dformat).toString();
            List<String> dataTypes = FileTypeUtil.getInstance().getDataTypes(tooltype);
            Iterator<String> it = dataTypes.iterator();
            while (it.hasNext()) {
                String type = it.next();
                dataFormat.append(type);
                dataFormat.append(",");
            }
            // supportTypes is taken before "is" is appended, so it lists only the real data types,
            // each followed by a comma. For example, ["doc", "docx"] gives "doc,docx,", while the
            // file filter gets "doc,docx,is".
            final String supportTypes=dataFormat.toString();
            dataFormat.append("is");
            OFileListTableFilter filter=new OFileListTableFilter();
            filter.setDformat(dataFormat.toString());
            localFileWindow.getTablePane().getModel().addFilter(filter);
            localFileWindow.naviToDefaultPath();
            this.addInnerFrame(localFileWindow);
            final String switchpath=getSwitchPath();
            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OLocalSelectFilesWindowEvent olsfwe) {
                    log.info("localFileWindow btnok clicked,exec actionCompleted");
                    Thread thread=new Thread(){
                        public void run() {
                            List<FileItem> files = olsfwe.getFiles();
                            List<String> filePathes=new ArrayList<String>();
                            boolean result=createTempFiles(this,files,filePathes);
                            if(!result){
                                if(!model.getTempFiles().isEmpty()){
                                    Iterator<File> ite=model.getTempFiles().iterator();
                                    while(ite.hasNext()){
                                        File file=ite.next();
                                        file.delete();
                                    }
                                    model.getTempFiles().clear();
                                }
                                return;
                            }
                            List<String> isTypeFiles=new ArrayList<String>();
                            List<String> cantImportFiles=new ArrayList<String>();
                            String filepath="";
                            String format="";
                            // Files with the "is" extension, matched in any case, are resolved to
                            // snippets so their format can be checked. Other files passed the
                            // filter already and are accepted.
                            for(int i=0;i<filePathes.size();i++){
                                filepath=filePathes.get(i);
                                format=OFileTool.getExtensionName(filepath);//file type
                                if(format!=null&&format.toLowerCase().equals("is")){//is type file
                                    isTypeFiles.add(filepath);
                                }
                            }

                            //is类型文件需要解析判断，是否支持
                            if(!isTypeFiles.isEmpty()){
                                IsFileResolverData resolver=null;
                                InfoSnippet newInfo=null;
                                String isDFormat="";
                                Iterator<String> it=isTypeFiles.iterator();
                                while(it.hasNext()){
                                    String fileString=it.next();
                                    resolver=OISEditorProcessor.resolveToInfoSnippet(fileString);
                                    isDFormat="";
                                    if(resolver!=null){
                                        newInfo=resolver.getInfo();
                                        if(newInfo.getMainstruct().get("dformat")!=null){
                                            isDFormat=newInfo.getMainstruct().get("dformat").toString();
                                        }
                                        resolver.deleteTempFiles();
                                    }
                                    // An .is file is rejected when its format is empty or is not a
                                    // substring of supportTypes. The test is a substring match, so
                                    // for example "doc" also matches inside "docx,".
                                    if((isDFormat==null||isDFormat.equals(""))
                                            |(!supportTypes.toString().contains(isDFormat))){//不支持：无格式，或格式不在支持的类型中
                                        cantImportFiles.add(fileString);
                                    }
                                }
                            }
                            // When nothing is rejected, the picker closes and becomes the Back
                            // target of the version frame. Otherwise the picker is shown again,
                            // with a list of the rejected file names taken after the last
                            // backslash, and only the confirm button visible.
                            if(cantImportFiles.isEmpty()){
                                localFileWindow.close();
                                Map<String,Object> data=new HashMap<String,Object>();
                                data.put("isviews",items);
                                data.put("createtype",CreateVersionFrame.CreateVersionType.LOAD_LOCAL_FILE);
                                data.put("filepaths",filePathes);
                                newVersion(data, switchpath,localFileWindow);
                            }else{
                                addInnerFrame(localFileWindow);
                                List<JLabel>eles=new ArrayList<JLabel>();
                                JLabel ele=null;
                                String filename="";
                                ImageIcon icon=new ImageIcon(uIAdapterUtil.
                                        getLocalImage("explorer/shortcut/menu/html.png"));
                                for(int i=0;i<cantImportFiles.size();i++){
                                    filepath=cantImportFiles.get(i);
                                    filename=filepath.substring(filepath.lastIndexOf("\\")+1);
                                    ele=new JLabel(filename,icon,SwingConstants.LEFT);
                                    ele.setFont(uIAdapterUtil.getGlobalFont("SMALL_FONT"));
                                    eles.add(ele);
                                }
                                OItemListAlertFrame dialog = new OItemListAlertFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"),
                                        uIAdapterUtil.getLocalString("Pips_Warn_Go"), uIAdapterUtil.getLocalString("Pips_Warn_Cancel"));
                                dialog.setFrameClass("OriExplorerFrame");
                                dialog.getBtnNo().setVisible(false);
                                dialog.setEles(eles);
                                dialog.getLabel().setText(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_ImportVersionText"));
                                dialog.open();
                                dialog.lockFrame(localFileWindow);
                            }
                        }

                    };
                    thread.setName("importNewVersion");
                    thread.start();

                }
            });
            log.info("importNewVersion end");
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 提供给《选择Is》模块添加Is
     *
     * 弹出一个《选择IS》界面让用户选择
     *
     * @param items 用户选中的is(is为父版本)
     */
    private void addInfoToNewSerialno(List<IsView> items){
        try {
            log.info("addInfoToNewSerialno start,items="+items);
            // The picker is rooted at the life path of model node index 4, with the tree rooted at
            // "[1]". Its list is filtered by the ids of snippets currently open in editors.
            Percnode node=(Percnode)model.getNodes().get(4);
            String treePath="[1]";
            String newPath=PercNodeHelper.getLifePath(node.getFullPathList());
            final OPipsSelectFilesWindow fileWin=new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_Operation_Window_ADDNewSerino"),
                    newPath,1,
                    uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
                    true,"",uIAdapterUtil.getLocalString("Pips_Warn_Go"),false,false,"", true,true);
            fileWin.setTreePath(treePath);
            IsListPaneLinkFilter filter=new IsListPaneLinkFilter();
            List<String> filterIds=OISEditorCache.getOpenedIsids();
            filter.setIds(filterIds);
            fileWin.getTablePane().getModel().addFilter(filter);
            this.addInnerFrame(fileWin);
            final String switchpath=getSwitchPath();
            // On OK the picked views become "loadedIsviews", and "loadis" true sends the flow
            // through the deletion prompt once the serial-number frame closes.
            fileWin.addListeners(new OPipsSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OPipsSelectFilesWindowEvent opsfwe) {
                    log.info("fileWin btnok clicked,exec actionCompleted");
                    fileWin.close();
                    List<IsView> islist=(List<IsView>)opsfwe.getInfors();
                    Map<String,Object> data=new HashMap<String,Object>();
                    data.put("isviews",items);
                    data.put("loadis",true);
                    data.put("loadedIsviews",islist);
                    newSerialno(data, switchpath);
                }
            });
            log.info("addInfoToNewSerialno end");
        } catch (Exception ex) {
            log.info(OriLog.logStack(ex));
        }
    }

    private void addInfoToNewVersion(List<IsView> items){
        try {
            log.info("addInfoToNewVersion start,items="+items);
            Percnode node=(Percnode)model.getNodes().get(4);
            String treePath="[1]";
            String newPath=PercNodeHelper.getLifePath(node.getFullPathList());
            final  OPipsSelectFilesWindow fileWin=new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_Operation_Window_ADDNewVersion"),
                    newPath,1,
                    uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
                    true,"",uIAdapterUtil.getLocalString("Pips_Warn_Go"),false,false,"", true,true);
            fileWin.setTreePath(treePath);
            IsListPaneLinkFilter filter=new IsListPaneLinkFilter();
            List<String> filterIds=OISEditorCache.getOpenedIsids();
            filter.setIds(filterIds);
            fileWin.getTablePane().getModel().addFilter(filter);
            // Beyond the open-id filter, the list, the tree and the path selector are narrowed by
            // the first selected view: the list by its type, and the tree and path selector by the
            // first tool for its format.
            IsListPaneTypeFilter typeFilter=new IsListPaneTypeFilter(items.get(0));
            fileWin.getTablePane().getModel().addFilter(typeFilter);

            OPipsTreeFilterAddVersionImpl treefilter=new OPipsTreeFilterAddVersionImpl();
            List<String> treetype=new ArrayList<String>();
            List<String> tools= FileTypeUtil.getInstance().getTools(items.get(0).get("dformat").toString());
            treetype.add(tools.get(0));
            treefilter.setOldertypes(treetype);
            fileWin.getPipsTree().addFilter(treefilter);
            OPathSelectorFilterAddVersionImpl pathfilter=new OPathSelectorFilterAddVersionImpl();
            pathfilter.setOldertypes(treetype);
            fileWin.getPathSelector().addFilter(pathfilter);

            this.addInnerFrame(fileWin);
            final String switchpath=getSwitchPath();
            // The picker is passed as the previous frame, so Back in the version frame returns
            // here. LOAD_SELECTED_IS sends the picked views through the deletion prompt.
            fileWin.addListeners(new OPipsSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OPipsSelectFilesWindowEvent opsfwe) {
                    log.info("fileWin btnok clicked,exec actionCompleted");
                    fileWin.close();
                    List<IsView> islist=(List<IsView>)opsfwe.getInfors();
                    Map<String,Object> data=new HashMap<String,Object>();
                    data.put("isviews",items);
                    data.put("createtype",CreateVersionFrame.CreateVersionType.LOAD_SELECTED_IS);
                    data.put("loadedIsviews",islist);
                    newVersion(data,switchpath,fileWin);
                }
            });
            log.info("addInfoToNewVersion end");
        } catch (Exception ex) {
            log.info(OriLog.logStack(ex));
        }
    }

    /** 添加按钮监听器
     *  如果是点击，souce是JButton，pt可为null；
     *  如果是弹出菜单项点击，souce是JMenuItem，pt是菜单项点击位置点
     *
     * @param souse 点击源
     * @param pt 位置
     */
    private void  add(Object souse,Point pt){
        log.info("addbtn is clicked");
        //新建待办窗口
        if(this.model.getCurNode()!=null){
            List<String> fullPathList=this.model.getCurNode().getFullPathList();
            String infocat=PercNodeHelper.getInfoCatPath(fullPathList);
            if(infocat.contains("[2005]")){//filetype is compress
                log.info("add todolist,doformat is compress");
                this.newISViewer(this.model.getCurPath(),"compress",  OISEditorFactory.OISEditorType.WHOLE_CREATE);
                return;
            }
        }
        JComponent com1=(JComponent)souse;
        if(pt==null){
            pt=new Point(0,com1.getHeight());
        }
        // With no enabled types, an editor opens with a null file type. Otherwise the user picks a
        // type from the menu at the given point, which defaults to just under the source.
        String dformat=InfoSnippetHelper.getEnableUnstrucTypes(this.model.getIstpl());
        List<String> types=ExplorerUtil.getNewActionTypes(dformat);
        if(dformat==null||dformat.equals("")){
            log.info("dformat is empty");
            this.newISViewer(this.model.getCurPath(),null,  OISEditorFactory.OISEditorType.WHOLE_CREATE);
        }else{
            log.info("show select type menu");
            showMenu(types,pt.x,pt.y,com1);
        }
    }

    /**
     * 显示IS编辑器
     *
     * @param id is的id的数组
     * @param tpid 相对应的tpid值
     */
    public void showISViewer(List<String> id,HashMap<String,String> tpid,String switchpath){
        log.info("showISViewer start");
        // initdata carries the id list, the id-to-period map and the switch path. The factory may
        // return null, in which case nothing opens and no listener is added.
        OISEditorFactory factory=new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<String, Object>();
        initdata.put("isid", id);
        initdata.put("tpid",tpid);
        initdata.put("switchpath", switchpath);
        log.info("createOISEditor,initdata = "+initdata);
        ONormalFrame editor=factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN, initdata);
        if(editor==null){
            log.info("editor is null");
            return;
        }
        factory.getOISEditorView().addISEditorListener(this.frame.getExternalController());
        this.addEditorFrame(editor);
        log.info("showISViewer end");
    }

    /**
     *
     * 新建类当前节点下IS
     * @param  path 路径，percpath
     * @param filetype 文件类型名称
     */
    public void newISViewer(String path,String filetype,  OISEditorFactory.OISEditorType iseType){
        try {
            log.info("newISViewer start");
            // percpath is the path given, and switchpath is always the model's path at this
            // moment. The listener is added after the frame opens.
            OISEditorFactory factory=new OISEditorFactory();
            HashMap<String, Object> initdata = new HashMap<String, Object>();
            initdata.put("filetype", filetype);
            initdata.put("percpath", path);
            initdata.put("switchpath", this.model.getPath());
            ONormalFrame editor=factory.createOISEditor(iseType, initdata);
            log.info("iseType="+iseType+",initdata"+initdata.toString());
            this.addEditorFrame(editor);
            factory.getOISEditorView().addISEditorListener(this.frame.getExternalController());
            log.info("newISViewer end");
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 根据给定的初始化数据打开IS编辑器
     *
     * @param initdata 初始化数据
     * @param iseType 编辑器类型
     */
    public void newISViewer(HashMap<String, Object> initdata, OISEditorFactory.OISEditorType iseType){
        try {
            log.info("newISViewer start,initdata = "+initdata+",iseType="+iseType);
            OISEditorFactory factory=new OISEditorFactory();
            // The caller supplies the whole initdata. Any exception, including a null editor
            // reaching addEditorFrame, is caught and logged at info level.
            ONormalFrame editor=factory.createOISEditor(iseType, initdata);
            this.addEditorFrame(editor);
            factory.getOISEditorView().addISEditorListener(this.frame.getExternalController());
            log.info("newISViewer end");
        } catch (Exception ex) {
            log.info(OriLog.logStack(ex));
        }
    }


    /**
     * 导入功能的具体执行逻辑
     *
     * @param dformat 格式
     */
    public void impor(String dformat){
        try {
            log.info("import btn is clicked,import start");
            // The button reads Next, because the flow continues to either the import-way choice or
            // the import editor. The filter adds "is" to the template's types as in
            // importNewSerialno.
            final OLocalSelectFilesWindow localFileWindow=new OLocalSelectFilesWindow
                    (
                            uIAdapterUtil.getLocalString("Pips_Operation_Import"),
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"),
                            false, null,null,
                            uIAdapterUtil.getLocalString("Pips_Operation_Next"),
                            OLocalSelectFilesWindow.ChooseDataType.FILE,false, "", true,true);
            localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
            if(dformat==null){
                dformat="is";
            }else{
                dformat=dformat+",is";
            }
            if(!InfoSnippetHelper.isEnableSerialno(model.getIstpl())){
                localFileWindow.setIsHasCheckBox(false);
            }
            OFileListTableFilter filter=new OFileListTableFilter();
            filter.setDformat(dformat);
            localFileWindow.getTablePane().getModel().addFilter(filter);
            localFileWindow.naviToDefaultPath();
            log.info("open select local files window");
            this.addInnerFrame(localFileWindow);

            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OLocalSelectFilesWindowEvent olsfwe) {
                    log.info("localFileWindow okbtn clicked,exec actionCompleted");
                    // Only multi-file imports ask between sequence and parallel import. A single
                    // file goes straight on, and imAsSequence keeps whatever value an earlier
                    // choice left.
                    if(olsfwe.getFiles().size()>1){ //prepare to show the chooseimportwayframe
                        showChooseImportWayFrame(localFileWindow, olsfwe);
                    }else{
                        showImportDialog(localFileWindow, olsfwe);
                    }
                }
            });
            log.info("import end");
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 多个文件导入时，选择按序列号或并列方式导入
     */
    private void showChooseImportWayFrame(final OLocalSelectFilesWindow localFileWindow,
                                          final OLocalSelectFilesWindowEvent olsfwe) {
        // The frame is told whether the template enables serial numbers. The No button is
        // relabelled Next and, when clicked, records the choice in imAsSequence before importing.
        // The Yes button acts as Back and re-shows the file picker.
        chooseImportWayFrame=new ChooseImportWayFrame(InfoSnippetHelper.isEnableSerialno(model.getIstpl()));
        chooseImportWayFrame.setTitle(uIAdapterUtil.getLocalString("ISEditor_FrameTitle_ChooseImportWay"));
        chooseImportWayFrame.setFrameIcon(this.frame.getFrameIcon());
        chooseImportWayFrame.setFrameClass("OriExplorerFrame");
        if(chooseImportWayFrame.getBtnNo()!=null){
            chooseImportWayFrame.getBtnNo().setText(uIAdapterUtil.getLocalString("Pips_Operation_Next"));
        }
        chooseImportWayFrame.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                chooseImportWayFrame.close();
                if(localFileWindow!=null){
                    addInnerFrame(localFileWindow);
                }
            }
        });

        chooseImportWayFrame.getBtnNo().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                imAsSequence=chooseImportWayFrame.isSelectedSerialno();
                chooseImportWayFrame.close();
                showImportDialog(localFileWindow, olsfwe);
            }
        });
        log.info("open chooseImportWayFrame");
        this.addInnerFrame(chooseImportWayFrame);
    }

    private void showImportDialog(final OLocalSelectFilesWindow localFileWindow,
                                  final OLocalSelectFilesWindowEvent olsfwe) {
        // The path is read on the calling thread before the worker starts, so a navigation during
        // file copying does not change the import target.
        final String percpath=this.model.getCurPath();
        Thread thread=new Thread(){
            public void run() {
                List<FileItem> files = olsfwe.getFiles();
                List<String> filePathes=new ArrayList<String>();
                // On failure, temp files are deleted and the picker stays visible for another try.
                // On success it is hidden, and an IMPORT editor is built with the path list, the
                // sequence flag and a source of type 1.
                boolean result=createTempFiles(this,files,filePathes);
                if(!result){
                    if(!model.getTempFiles().isEmpty()){
                        Iterator<File> ite=model.getTempFiles().iterator();
                        while(ite.hasNext()){
                            File file=ite.next();
                            file.delete();
                        }
                        model.getTempFiles().clear();
                    }
                    return;
                }
                localFileWindow.setVisible(false);
                OISEditorFactory factory=new OISEditorFactory();
                HashMap<String, Object> initdata = new HashMap<String, Object>();
                initdata.put("percpath", percpath);
                initdata.put("switchpath", model.getPath());
                initdata.put("filepath", filePathes);
                initdata.put("sequenceimport",imAsSequence);
                InfoSource source=new InfoSource();
                source.setSrcType(1);
                initdata.put("source",source);
                log.info("createOISEditor,initdata = "+initdata);
                ONormalFrame editor=factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
                log.info("open editor,editor="+editor);
                addInnerFrame(editor);
                factory.getOISEditorView().addISEditorListener(frame.getExternalController());
                factory.getOISEditorView().addISEditorListener(isEditorControl);
            }
        };
        thread.setName("importis");
        thread.start();
    }

    /**
     * 把选中的文件转为本地路径，手机上的文件先复制到临时目录
     *
     * @return 全部成功时返回true
     */
    private boolean createTempFiles(final Thread thread, List<FileItem> fileItems, List<String> pathList){
        // pathList gets one local path per item: System items as they are, and Phone items after
        // copying into the model's temp folder. Each copy is also recorded in tempFiles so callers
        // can delete it. The waiting frame opens at the first phone item only.
        stopLoad=false;
        File tempfile=null;
        List<String> filePathes=new ArrayList<String>();
        List<FileItem> phoneItems=new ArrayList<FileItem>();
        boolean hasPhonefile=false;
        boolean hasException=false;
        boolean successful=true;
        FileItemManager manager=new FileItemManager();
        Iterator<FileItem> it=fileItems.iterator();
        while(it.hasNext()){
            FileItem fileItem=it.next();
            if(fileItem.getSource().equals(DataSource.Phone)){
                if(waitingFrame!=null){
                    if(!hasPhonefile){
                        addListenerToWaitingFrame(thread);
                        addInnerFrame(waitingFrame);
                    }
                }
                hasPhonefile=true;
                // Phone items are copied one at a time, so stopLoad is checked between files. A
                // cancelled run returns false at once and leaves the waiting frame to its own
                // close.
                phoneItems.clear();
                phoneItems.add(fileItem);
                try {
                    if(!stopLoad){
                        filePathes=manager.copyFilesFromDevice(phoneItems,this.model.getTempPath());
                        if(filePathes!=null&&!filePathes.isEmpty()
                                &&filePathes.get(0)!=null&&!filePathes.get(0).isEmpty()){
                            tempfile=new File(filePathes.get(0));
                            this.model.getTempFiles().add(tempfile);
                            pathList.add(tempfile.getPath());//select local file
                        }
                    }else{
                        return false;
                    }
                } catch (Exception e) {
                    hasException=true;
                    successful=false;
                    pathList.clear();
                    log.error(e);
                    break;
                }
            }else if(fileItem.getSource().equals(DataSource.System)){
                pathList.add(fileItem.getPath());
            }
        }
        // Success requires one path per item. For example, with 3 items where one phone copy
        // returns an empty list, pathList holds 2 and the run fails. A failure shows an alert only
        // if a phone file was involved, and it always clears pathList.
        if(pathList.size()!=fileItems.size()){
            successful=false;
        }

        if(stopLoad){
            return false;
        }
        if(!successful){
            if(hasPhonefile){
                normalCloseWaitingFrame();
                nullSelectedAlert(uIAdapterUtil.getGlobalString("Global_Title_Alert"),
                        uIAdapterUtil.getGlobalString("Widget_FileList_FileAlert"));
            }
            pathList.clear();
        }else{
            if(hasPhonefile){
                normalCloseWaitingFrame();
            }
        }

        return successful;
    }
    private void normalCloseWaitingFrame() {
        // The waiting frame's executer is replaced with a no-op, so closing it after a normal
        // finish does not run the cancel hook that would set stopLoad.
        OBaseFrameExecuter frameExecuter=new OBaseFrameExecuter() {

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
    private void addListenerToWaitingFrame(final Thread thread) {
        // Old listeners are removed first so they do not pile up across reuses of the same waiting
        // frame. The new listener closes the frame, and the executer's doBeforeClose turns that
        // close into a cancel by setting stopLoad. The thread is only logged.
        ActionListener[] actionListeners=waitingFrame.getBtnNo().getActionListeners();
        for (int i = 0; i < actionListeners.length; i++) {
            ActionListener actionListener=actionListeners[i];
            waitingFrame.getBtnNo().removeActionListener(actionListener);
        }
        waitingFrame.getBtnNo().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                waitingFrame.close();
            }
        });
        OBaseFrameExecuter frameExecuter=new OBaseFrameExecuter() {

            @Override
            public void doBeforeClose() {
                stopLoad=true;
                log.info("thread.stop —"+thread);
            }

            @Override
            public void doAfterClose() {

            }
        };
        waitingFrame.setFrameExecuter(frameExecuter);
    }

    /**
     * 导入联系人功能的具体执行逻辑
     *
     * @param dformat 格式
     */
    public void imporContact(String dformat){
        try {
            log.info("import btn is clicked,import start");
            final OLocalSelectFilesWindow localFileWindow=new OLocalSelectFilesWindow
                    (
                            uIAdapterUtil.getLocalString("Pips_Operation_Import"),
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"),
                            false, null,null,
                            uIAdapterUtil.getLocalString("Pips_Operation_Import"),
                            OLocalSelectFilesWindow.ChooseDataType.FILE,true,
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_Import_CheckBoxText"),true,false);
            localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
            // With no type given, only CSV files are listed. This picker uses the explorer's own
            // FileListTableFilter and does not append "is".
            if(dformat==null){
                dformat="csv";
            }
            if(!InfoSnippetHelper.isEnableSerialno(model.getIstpl())){
                localFileWindow.setIsHasCheckBox(false);
            }
            FileListTableFilter filter=new FileListTableFilter();
            filter.setDformat(dformat);
            localFileWindow.getTablePane().getModel().addFilter(filter);
            localFileWindow.naviToDefaultPath();
            log.info("open select local files window");
            this.addInnerFrame(localFileWindow);
            final String percpath=this.model.getCurPath();
            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OLocalSelectFilesWindowEvent olsfwe) {
                    log.info("localFileWindow okbtn clicked,exec actionCompleted");
                    final Thread importThread=new Thread(){
                        public void run() {
                            // The OK button is disabled from this worker thread while the files
                            // are prepared, and enabled again when that fails.
                            localFileWindow.getBtnOK().setEnabled(false);
                            List<FileItem> files = olsfwe.getFiles();
                            List<String> filePathes=new ArrayList<String>();
                            boolean result=createTempFiles(this,files,filePathes);
                            if(!result){
                                if(!model.getTempFiles().isEmpty()){
                                    Iterator<File> ite=model.getTempFiles().iterator();
                                    while(ite.hasNext()){
                                        File file=ite.next();
                                        file.delete();
                                    }
                                    model.getTempFiles().clear();
                                }
                                localFileWindow.getBtnOK().setEnabled(true);
                                return;
                            }
                            // The source-selection dialog opens after the files are ready. Its OK
                            // reads the CSV on a named thread that the dialog keeps, so the
                            // dialog's stop state can be checked through isThreadIsStop.
                            SelectFileSrcFrame selectFileSrcFrame=new SelectFileSrcFrame
                                    (
                                            uIAdapterUtil.getLocalString("Pips_ImportContact_ChooseFileSrcFrame"),
                                            frame.getFrameClass()) {
                                @Override
                                public void btnOkClick() {
                                    // Only the first prepared path is read, whatever the number of
                                    // files selected.
                                    final String filename=filePathes.get(0);
                                    Thread thread=new Thread(){
                                        @Override
                                        public void run() {
                                            try {
                                                getWaiting().getModel().setTips(uIAdapterUtil.getLocalString("Pips_Tip_ImportCsv_Waiting"));
                                                getWaiting().setVisible(true);
                                                getBtnYes().setVisible(false);
                                                getShowHelp().setVisible(false);
                                                repaint();
                                                List<EmailCsvEntity> entitys = null;
                                                List<InfoSnippet> infoSnippets = null;
                                                boolean transContactToIsOK=false;
                                                entitys=CsvUtil.readeCsv(filename,getSelectSrc());
                                                if(entitys!=null&&!entitys.isEmpty()){
                                                    // The stop state is checked before converting and
                                                    // again before showing the editor. A stop between
                                                    // the two still builds the editor but does not open
                                                    // it.
                                                    if(!isThreadIsStop()){
                                                        infoSnippets =TransContactToIs.contactToIS(percpath, "",entitys);
                                                        transContactToIsOK=true;
                                                    }
                                                    if(infoSnippets!=null&&!infoSnippets.isEmpty()){
                                                        OISEditorFactory factory=new OISEditorFactory();
                                                        Map<String, Object> initdata = new HashMap<String, Object>();
                                                        initdata.put("infosnippet_import", true);
                                                        initdata.put("switchpath", BusinessOperationController.this.model.getPath());
                                                        initdata.put("param_showcontinuebutton",true);
                                                        initdata.put("infosnippets", infoSnippets);
                                                        ONormalFrame editor=factory.createOISEditor(
                                                                OISEditorFactory.OISEditorType.IMPORT, initdata);
                                                        log.info("open editor,editor="+editor);
                                                        close();
                                                        if(transContactToIsOK&&!isThreadIsStop()){
                                                            addInnerFrame(editor);
                                                        }
                                                        factory.getOISEditorView().addISEditorListener(BusinessOperationController.this.frame.getExternalController());
                                                        factory.getOISEditorView().addISEditorListener(isEditorControl);
                                                    }
                                                }else{
                                                    CsvMatchAlertFrame alertFrame=new CsvMatchAlertFrame(
                                                            uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title")
                                                            , BusinessOperationController.this.frame.getFrameClass(),
                                                            uIAdapterUtil.getLocalString("Pips_ImportContact_ChooseFileSrcTip")
                                                    );
                                                    alertFrame.setSize(
                                                            uIAdapterUtil.getLocalBaseSize("DIALOG_IMPORTCSVALERT_WIDTH"),
                                                            uIAdapterUtil.getLocalBaseSize("DIALOG_IMPORTCSVALERT_HEIGHT"));
                                                    getWaiting().setVisible(false);
                                                    close();
                                                    addInnerFrame(alertFrame);
                                                    alertFrame.getShowHelpFrame().setFrameIcon(alertFrame.getFrameIcon());
                                                }
                                            } catch (Exception ex) {
                                                log.error(OriLog.logStack(ex));
                                            }
                                        }
                                    };
                                    thread.setName("importcsv");
                                    this.setThread(thread);
                                    this.getThread().start();
                                }
                            };
                            selectFileSrcFrame.setSize(
                                    uIAdapterUtil.getLocalBaseSize("DIALOG_SELECTFILESRC_WIDTH"),
                                    uIAdapterUtil.getLocalBaseSize("DIALOG_SELECTFILESRC_HEIGHT"));
                            addInnerFrame(selectFileSrcFrame);
                            selectFileSrcFrame.getShowHelpFrame().setFrameIcon(selectFileSrcFrame.getFrameIcon());

                        }
                    };
                    importThread.setName("imporContact");
                    importThread.start();
                }
            });
            log.info("import end");
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * Entry point for an external application: a null path falls back to the current node. It
     * passes one file path instead of a list and, unlike showImportDialog, sets no switchpath and
     * does not add isEditorControl.
     */
    public void importIs(String path,String filePath,boolean isSequence){
        log.info("importIs for External application start");
        OISEditorFactory factory=new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<String, Object>();
        if(path==null){
            path=model.getCurPath();
        }
        initdata.put("percpath", path);
        initdata.put("filepath", filePath);
        initdata.put("sequenceimport",isSequence);
        InfoSource source=new InfoSource();
        source.setSrcType(1);
        initdata.put("source",source);
        log.info("createOISEditor,initdata = "+initdata);
        ONormalFrame editor=factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
        log.info("open editor,editor="+editor);
        this.addInnerFrame(editor);
        factory.getOISEditorView().addISEditorListener(this.frame.getExternalController());
        log.info("importIs for External application end");
    }

    /**
     * 复制功能的具体执行逻辑
     *
     * @param ids 被复制is的id的数组
     * @param titles 被复制is标题的数组
     */
    public void copy(List<String> ids,HashMap<String,String> tpidmap,final String titles){
        try {
            log.info("copy start");
            // The destination picker is rooted at the life path of model node index 4, with the
            // tree rooted at "[1]". The joined titles prefill the name field.
            Percnode node=(Percnode)this.model.getNodes().get(4);
            final String curPath=this.model.getCurPath();
            String newPath=curPath;
            String treePath="[1]";
            newPath=PercNodeHelper.getLifePath(node.getFullPathList());
            final OPipsSelectFilesWindow fileWin=new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyTitle"),
                    newPath,1,
                    uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
                    true,titles,
                    uIAdapterUtil.getLocalString("Pips_Operation_Copy"),
                    true,false,null, false,false);
            fileWin.setTreePath(treePath);
            fileWin.setFileName(titles);
            log.info("open select percpath window ,fileWin = "+fileWin);
            this.addInnerFrame(fileWin);
            fileWin.addListeners(new OPipsSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OPipsSelectFilesWindowEvent opsfwe) {
                    log.info("fileWin okbtn clicked,exec actionCompleted");
                    fileWin.setVisible(false);
                    OISEditorFactory factory=new OISEditorFactory();
                    HashMap<String, Object> initdata = new HashMap<String, Object>();
                    String path=opsfwe.getPath();
                    // Destinations at level 3 or deeper in the information-category dimension are
                    // translated before they become the copy editor's percpath. Shallower or other
                    // paths pass through unchanged.
                    int level=PercNodeHelper.getPathLevel(path);
                    if(level>=3&&PercNodeHelper.isInfoCatDimension(path)){
                        path=OISEditorTool.translate(path);
                    }
                    initdata.put("percpath",path);
                    initdata.put("isid", ids);
                    initdata.put("tpid",tpidmap);
                    log.info("createOISEditor,initdata = "+initdata);
                    ONormalFrame editor=factory.createOISEditor(OISEditorFactory.OISEditorType.COPY, initdata);
                    addInnerFrame(editor);
                    factory.getOISEditorView().addISEditorListener(frame.getExternalController());
                }
            });
            log.info("copy end");
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 分享功能的具体执行逻辑
     *
     * @param ids 被分享is的id的数组
     * @param tpidmap 被分享is的时间阶段集合
     */
    public void share(final List<String> ids,final HashMap<String,String> tpidmap){
        try {
            log.info("share start");
            OISEditorFactory factory=new OISEditorFactory();
            HashMap<String, Object> initdata = new HashMap<String, Object>();
            initdata.put("isid", ids);
            initdata.put("tpid", tpidmap);
            //根据当前节点的模板决定是否以原数据格式导出
            Istemplate isTemplate=OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(this.model.getCurPath()));
            initdata.put("ExpByOri",InfoSnippetHelper.isEnableUnstrucData(isTemplate));
            log.info("createOISEditor,initdata = "+initdata);
            ONormalFrame editor=factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);
            this.addInnerFrame(editor);
            log.info("share end");
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 删除功能的具体执行逻辑
     *
     * @param ids 被删除is的id的数组
     */
    public void delete(final List<String> ids){
        log.info("delete start");
        // The ids are deleted only after OK. The dialog is locked to the explorer, and closing it
        // without OK deletes nothing.
        OConfirmFrame confirmdialog = new OConfirmFrame(uIAdapterUtil.getLocalString("Pips_Warn_Topic_DeleteWarn"),
                "OriExplorerFrame",
                uIAdapterUtil.getLocalString("Pips_Warn_Memo_DeleteContent"),
                OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false}){
            @Override
            public void btnOkClick() {
                super.btnOkClick();
                log.info("delete confirmdialog btnOkClick,exec delteInfo");
                logger.record("btnOkClick,delete info start");
                delteInfo(ids);
            }
        };
        confirmdialog.open();
        confirmdialog.lockFrame(this.frame);
        log.info("delete end");
    }

    /**
     * 调用后台执行删除逻辑
     *
     * @param ids 要删除的对象的id的数组
     */
    private void delteInfo(final List<String> ids){
        log.info("delteInfo start,ids = "+ids);
        // The waiting pane is shown on the calling thread. The deletions run in id order on a
        // named background thread, which then hides the pane and clears the UI model's update
        // flag.
        this.frame.getWaiting().setVisible(true);
        this.frame.getWaiting().getModel().setTips(uIAdapterUtil.getLocalString("Pips_Operation_Delete_WaitingText"));
        Thread thread=new Thread(){
            public void run() {
                for(String id:ids){
                    log.info("delete info by id ,id ="+id);
                    OISEditorProcessor.deleteInfoSnippet(id,true);
                }
                frame.getWaiting().setVisible(false);
                uimodel.setUpdate(false);
                log.info("delteInfo end");
                logger.record("waiting closed,delete info end");
            }
        };
        thread.setName("delteInfo");
        thread.start();
    }

    /**
     * 移动功能的具体执行逻辑
     *
     * @param ids 被移动is的id的数组
     * @param titles 被移动is标题的数组
     */
    public void move(final List<String> ids,final HashMap<String,String> tpidmap,final String titles){
        try {
            log.info("move start");
            final String oldpath=this.model.getCurPath();
            //winpath默认为默认路径
            String winPath=OISEditorProcessor.getDefaultPercPath();
            if(oldpath.equals(winPath)){
                Percnode percNode=OISEditorProcessor.getPercNode(this.model.getTpid(), "1314", false, false);
                winPath=PercNodeHelper.getLifePath(percNode.getFullPathList());
            }
            final OPipsSelectFilesWindow fileWin=new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_Operation_Window_MoveTitle"),
                    winPath,1,
                    uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
                    true,titles,
                    uIAdapterUtil.getLocalString("Pips_Operation_Move"),
                    true,false,"", false,false);
            fileWin.setTreePath("[1]");
            log.info("open select percpath window");
            this.addInnerFrame(fileWin);

            fileWin.addListeners(new OPipsSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OPipsSelectFilesWindowEvent opsfwe) {
                    try {
                        log.info("fileWin okbtn clicked,exec actionCompleted");
                        String path=opsfwe.getPath();
                        // Choosing the same path as the source re-shows the picker and shows an
                        // alert locked to it, so the user can pick again. Any other path hides the
                        // picker and opens a MOVE editor.
                        if(oldpath.equals(path)){
                            //提示移动后路径不能一样
                            addInnerFrame(fileWin);
                            OAlertFrame alertdialog = new OAlertFrame(uIAdapterUtil.getLocalString("Pips_Operation_Dialog_Title"),
                                    "OriExplorerFrame",
                                    uIAdapterUtil.getLocalString("Pips_Operation_Dialog_MoveText")) {
                            };
                            alertdialog.open();
                            alertdialog.lockFrame(fileWin);
                            log.info("alertframe open");
                            return;
                        }
                        fileWin.setVisible(false);
                        OISEditorFactory editUtil=new OISEditorFactory();
                        HashMap<String, Object> initdata = new HashMap<String, Object>();
                        initdata.put("percpath", path);
                        initdata.put("isid", ids);
                        initdata.put("tpid",tpidmap);
                        log.info("createOISEditor,initdata = "+initdata);
                        final ONormalFrame editor=editUtil.createOISEditor(OISEditorFactory.OISEditorType.MOVE, initdata);
                        addInnerFrame(editor);
                        editUtil.getOISEditorView().addISEditorListener(frame.getExternalController());
                    } catch (Exception ex) {
                        log.error(OriLog.logStack(ex));
                    }
                    log.info("actionCompleted exec end");
                }
            });
            log.info("move end");
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 导出功能的具体执行逻辑
     *
     * @param ids 被导出is的id的数组
     * @param titles 被导出is标题的数组
     */
    public void export(List<String> ids,HashMap<String,String> tpidmap,final String titles){
        try {
            log.info(" export start");
            // The user picks a folder, not files. The titles prefill the name field, and a phone
            // filter and a local tree filter narrow what is offered.
            OLocalSelectFilesWindow localFileWindow=new OLocalSelectFilesWindow
                    (
                            uIAdapterUtil.getLocalString("Pips_Operation_Export"),
                            uIAdapterUtil.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
                            true, titles,null,
                            uIAdapterUtil.getLocalString("Pips_Operation_Next"),
                            OLocalSelectFilesWindow.ChooseDataType.PATH,false,
                            "",false,false );
            OFileListPhoneFilter fileListPhoneFilter=new OFileListPhoneFilter();
            localFileWindow.getTablePane().getModel().addFilter(fileListPhoneFilter);
            OLocalFileTreeFilter treefilter=new OLocalFileTreeFilterImpl();
            localFileWindow.getFileTree().addLocalFileTreeFilter(treefilter);
            log.info("open select local path window");
            this.addInnerFrame(localFileWindow);
            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener(){
                @Override
                public void actionCompleted(final OLocalSelectFilesWindowEvent olsfwe) {
                    log.info("localFileWindow okbtn clicked,exec actionCompleted");
                    // A backslash is appended to the chosen folder, for example "D:\out" becomes
                    // "D:\out\", before it goes into the export editor's filepath.
                    StringBuilder path=new StringBuilder(olsfwe.getPath());
                    path.append("\\") ;
                    showChooseFormatFrame(localFileWindow,ids,tpidmap,path.toString());
                    log.info("actionCompleted exec end");
                }
            });
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 选择格式框
     */
    private void showChooseFormatFrame(final OLocalSelectFilesWindow localFileWindow, final List<String> ids,
                                       final HashMap<String,String> tpidmap, final String path){
        // With more than one id the format offered is "org". With one id it is that snippet's
        // "dformat" property, or "" when the property is absent.
        String filetype="";
        if(ids.size() > 1) {
            filetype = "org";
        } else {
            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(ids.get(0), "", false);
            Object objDformat = infoSnippet.getProperty().get("dformat");
            if(objDformat == null) {
                filetype="";
            } else {
                filetype=objDformat.toString();
            }
        }

        chooseFormatframe=new ChooseExportFormatFrame(
                uIAdapterUtil.getLocalString("ISEditor_Tip_ChooseExportFormat"),
                uIAdapterUtil.getLocalString("ISEditor_RadioButton_ChooseExportFormat"),filetype);
        chooseFormatframe.setTitle(uIAdapterUtil.getLocalString("ISEditor_FrameTitle_ChooseExportFormat"));
        if(chooseFormatframe.getBtnNo()!=null){
            chooseFormatframe.getBtnNo().setText(uIAdapterUtil.getLocalString("Pips_Operation_Next"));
        }
        // Yes acts as Back: the format frame closes and the path picker is shown again.
        chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFormatframe.close();
                if(localFileWindow!=null){
                    addInnerFrame(localFileWindow);
                }
            }
        });

        chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The format choice is read before the frame closes. The local name frame hides
                // the controller's frame field inside this listener, and its getReturnValue
                // callback starts the export with the entered person name.
                final boolean dordeniaFormat=chooseFormatframe.isDordeniaFormat();
                chooseFormatframe.close();

                ExportPersonNameFrame frame = new ExportPersonNameFrame(){
                    @Override
                    public void getReturnValue(String value){
                        showExportDialog(path, dordeniaFormat, ids, tpidmap, value);
                    }
                };
                log.info("open ExportPersonNameFrame");
                addInnerFrame(frame);
            }
        });
        log.info("open chooseFormatframe");
        this.addInnerFrame(chooseFormatframe);
    }

    private void showExportDialog(String path,boolean isDordeniaFormat,List<String> ids,HashMap<String,String> tpidmap,String personName){
        log.info("showExportDialog start");
        OISEditorFactory factory=new OISEditorFactory();
        // completeexport carries the format choice made in the format frame. filepath is the
        // chosen folder ending in a backslash.
        HashMap<String, Object> initdata = new HashMap<String, Object>();
        initdata.put("isid", ids);
        initdata.put("tpid", tpidmap);
        initdata.put("filepath",path);
        initdata.put("personName", personName);
        initdata.put("completeexport", isDordeniaFormat);
        log.info("createOISEditor ,initdata = "+initdata);
        ONormalFrame editor=factory.createOISEditor(OISEditorFactory.OISEditorType.EXPORT, initdata);
        this.addInnerFrame(editor);
        factory.getOISEditorView().addISEditorListener(this.frame.getExternalController());
        log.info("showExportDialog end");
    }

    /**
     * 查询
     *
     *
     */
    private void search(){
        log.info("search start");
        // The table header is changed and the toolbar's query condition is refreshed before the
        // bean is read. With no keywords nothing else happens.
        this.curTable = this.tableShowPane.getSelectedTable();
        this.tableShowPane.changeTableHeader(this.curTable,true);
        toolBar.getQueryCondition();

        QueryBean query=toolBar.getBean();
        if(!query.getKeywords().isEmpty()){
            // One null, empty or special-character keyword ends the search silently, with the
            // table left as it was.
            for(String str:query.getKeywords()){
                if(str==null){
                    return;
                }
                if(str.isEmpty()){
                    return;
                }
                if(QueryUtil.checkSpecialChars(str)){
                    return;
                }
            }
            log.info("keywords is not empty, keywords = "+query.getKeywords().toString());
            Map<String, List<IsView>> isList=this.model.getIsViews();
            List<IsView> result=new ArrayList<IsView>();
            // Only the views cached for the current node id are scanned. The matching views are
            // handed to addIsList in their cached order.
            List<IsView> curviews=isList.get(PercNodeHelper.getNodeidByPath(this.model.getPath()));//返回当前节点下的所有IsViews
            for(IsView isv:curviews){
                if(this.conform(isv,query)){
                    result.add(isv);
                }
            }

            String resultinfo="search result is :";
            Iterator<IsView> it=result.iterator();
            while(it.hasNext()){
                IsView isView=it.next();
                resultinfo+="isid = "+isView.getId()+", title = "+isView.get("localtitle")+";" ;
            }
            log.info(resultinfo);
            this.curTable.addIsList(result);
            this.curTable.revalidate();
        }
        log.info("search end");
    }

    /**
     * 查询isv中是否符合查询条件
     *
     * @param isv 查询对象
     * @param bean 查询对象
     * @return 存在 true
     */
    private boolean conform(IsView isv, QueryBean bean) {
        // A view matches when the text test or the filter test accepts it, with the text test
        // tried first.
        List<String> keywords=bean.getKeywords();
        if(this.textsContains(keywords, isv)){
            return true;
        }
        if(this.filtersContains(bean.getFilters(), isv)){
            return true;
        }
        return false;
    }

    /**
     * 查询isv的文件过滤信息中关键字
     *
     * @param filterItems 关键字列表
     * @param isv 查询对象
     * @return 存在 true
     */
    private boolean filtersContains(List<FilterItem> filterItems,IsView isv){
        return false;
    }

    /**
     * 查询isv的主要文本信息中关键字
     *
     * @param keys 关键字列表
     * @param isv 查询对象
     * @return 存在 true
     */
    private boolean textsContains(List<String> keys,IsView isv){
        String title=null;
        // The title comes from the "localtitle" view field, either directly as a String or
        // formatted from a Date.
        Object obj=isv.getViewfields().get("localtitle");
        if(obj instanceof String){
            title=(String)isv.getViewfields().get("localtitle");
        }else if(obj instanceof Date){
            title= ExplorerUtil.dateToString((Date)isv.getViewfields().get("localtitle"),null);
        }
        String isnodeid=isv.getViewfields().get("nodeid").toString();
        String nodeid=PercNodeHelper.getNodeidByPath(this.model.getPath());
        // Any single key is enough to match. A null or empty key ends the scan with false even if
        // a later key would match. Matching is case-sensitive. For example, keys ["Pla"] match
        // "Plan" on the same node.
        for (String key : keys) {
            if(key==null||key.isEmpty()){
                return false;
            }
            if(this.model.getPath().startsWith("[3]")){//语义组织节点下,查询不作nodeid比较
                if(title.contains(key)){
                    return true;
                }
            }else if(title.contains(key)&&nodeid.equals(isnodeid)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void isListPaneChanged(IsListPaneModelEvent ilpme) {
        // Only event id 3 is handled: it stores the current table's view type in the model.
        if(ilpme.getEventID()==3){
            this.curTable = this.tableShowPane.getSelectedTable();
            int type=this.curTable.getCurrentViewType();
            this.model.setCurView(type);
            log.info("listviewchange,type="+type);
        }
    }

    public String getSwitchPath(){
        // This reads the model's current path at call time. Callers capture it before opening
        // windows that finish later, so the editor returns to the node where the action started.
        String switchpath=this.model.getPath();
        return switchpath;
    }

    private void addSerialno(Object sourse,Point pt,final List<IsView> items){
        log.info("addSerialno start");
        JComponent com1=(JComponent)sourse;
        if(pt==null){
            pt=new Point(0,com1.getHeight());
        }
        // With no enabled types, a default serial number is created directly. Otherwise the
        // serial-number menu is centered by a quarter of the width difference under the source and
        // dropped pt.y below its top.
        String dformat=InfoSnippetHelper.getEnableUnstrucTypes(this.model.getIstpl());
        List<String> types=ExplorerUtil.getNewActionTypes(dformat);
        if(dformat==null||dformat.equals("")){
            log.info("dformat is empty");
            newSerialno(items,"", null, getSwitchPath());
        }else{
            log.info("show select type menu");
            OFileTypeMenu menu=showNewSerialno(types,items);
            int x=-(menu.getPreferredSize().width - com1.getWidth())/4;
            menu.show(SwingUtilities.getWindowAncestor(com1),com1.getLocationOnScreen().x+x, com1.getLocationOnScreen().y+pt.y);
        }
    }

    private void addVersion(Object sourse,Point pt,final List<IsView> items){
        log.info("addVersion start");
        JComponent com1=(JComponent)sourse;
        if(pt==null){
            pt=new Point(0,com1.getHeight());
        }
        // With no enabled types, a default version is created directly. Otherwise the three-item
        // version menu is shown. Unlike addSerialno, the menu does not depend on the type list.
        String dformat=InfoSnippetHelper.getEnableUnstrucTypes(this.model.getIstpl());
        if(dformat==null||dformat.equals("")){
            log.info("dformat is empty");
            newVersion(items,"", null, getSwitchPath());
        }else{
            log.info("show select type menu");
            OPopupMenu menu=showNewVersion(items);
            //居中处理
            int x=-(menu.getPreferredSize().width - com1.getWidth())/4;
            menu.show(SwingUtilities.getWindowAncestor(com1),com1.getLocationOnScreen().x+x, com1.getLocationOnScreen().y+pt.y);
        }
    }

    /**
     * 检查isviews的时间阶段、标题是否都相同，是否含有版本或序列号
     * @param isViews 检查的isviews
     * @return 属性检查结果
     */
    public Map<String,Boolean> checkIsViews(List<IsView> isViews){
        log.info("checkIsViews start");
        Map<String,Boolean> map=new HashMap<String, Boolean>();
        //时间相同为真，否则为假
        boolean isTpid=true;
        String tpid=null;
        //标题相同为真，否则为假,
        boolean isLocaltitle=true;
        String localTitle=null;
        //是否包含正式版,
        boolean isVersion=false;
        boolean isSerialno=false;
        // Each view's period and title are compared with the first view's. A version counts when
        // it is non-empty, and a serial number counts when it is not "0". For example, periods T1
        // and T1, titles "A" and "B", and one version "1" give tpid=true, localtitle=false,
        // version=true, serialno=false. An empty list gives true, true, false, false.
        for(IsView isv:isViews){
            String isvTpid=isv.get("timeperiod").toString();
            if(tpid==null){
                tpid=isvTpid;
            }else if(!tpid.equals(isvTpid)){
                isTpid=false;
            }
            String isvLocaltitle=isv.get("localtitle").toString();
            if(localTitle==null){
                localTitle=isvLocaltitle;
            }else if(!localTitle.equals(isvLocaltitle)){
                isLocaltitle=false;
            }
            Object vobj=isv.get("version");
            if(vobj!=null&& !vobj.toString().isEmpty()){
                isVersion=true;
            }
            Object sobj=isv.get("serialno");
            if(sobj!=null&&!sobj.toString().equals("0")){
                isSerialno=true;
            }
        }
        map.put("tpid", isTpid);
        map.put("localtitle", isLocaltitle);
        map.put("version", isVersion);
        map.put("serialno", isSerialno);
        log.info("checkIsViews end ,map = "+map);
        return map;
    }
}
