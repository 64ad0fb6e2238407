/*
 * Controller that receives the info editor page's UI events (buttons, group-list selection, path
 * switching, folding, maximizing, unstructured-editor loading, file choosers and conflict dialogs)
 * and turns them into calls on the OISEditorBatchModel and OISEditorBatchPanel that setModel and
 * setPanel must supply first. Actions that need saved data (add, remove, sort, export, share,
 * attach) start a save when the page is dirty and set a saveAndX flag instead of acting;
 * actionPerformed clears all those flags before each command. Saves, manual or from per-info
 * three-minute timers, are guarded by each InfoData's savelock and by title and version checks.
 * Slow work runs on pool or dedicated threads and returns to Swing through invokeLater.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.converter.LDataConverter;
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
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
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
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateSerialnoFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateVersionFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ExportPersonNameFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OInfoListPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ONameEditDialog;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.iseditor.view.share.CheckCloudAlertFrame;
import com.dordenia.app.explorer.widget.iseditor.view.share.ChooseShareTypeFrame;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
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
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.framework.widget.basic.model.OFileListTableFilter;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;
import com.dordenia.tool.image.utils.ImageMetaUtil;
import com.dordenia.tool.mindmap.MindMapUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 单一信息操作
 *
 */
public class OISEditorBatchController implements ActionListener, ISGroupSelectionListener, OPathSwitchButtonMouseListener, HorizontalFolderListener, OPercPathSwitchListener, UnstruEditorListener, ConflictResolvedListener, OPipsSelectFilesWindowListener, OLocalSelectFilesWindowListener,
        VerticalFolderListener, CustomChangeListener, MaxEditorListener, PropertyChangeListener {

    /**
     * 日志对象
     */
    private Logger log = OriLog.getLogger(OISEditorBatchController.class);
    /**
     * 页面
     */
    private OISEditorBatchPanel page;
    /**
     * 页面对应的MODEL
     */
    private OISEditorBatchModel model;
    /**
     * 更多操作面板
     */
    private ONormalFrame moreFrame;
    /**
     * Target node path chosen in a save-as window, made from the picked path by getSimplePath and
     * then translate. The completion listener of the SAVEAS editor reads it again to find the node
     * whose life path goes into the open request for the new info.
     */
    private String temppath;
    /**
     * 分享标志位
     */
    private boolean saveAndShare;
    /**
     * 导出标志位
     */
    private boolean saveAndExport;
    /**
     * These three flags mark an add, remove or sort that was postponed because the page was dirty
     * and a save was started instead. Each is set only in that case and is cleared again, together
     * with the other saveAndX flags, at the start of the next actionPerformed.
     */
    private boolean saveAndAdd;
    private boolean saveAndRemove;
    private boolean saveAndSort;
    /**
     * 显示附加信息标志位
     */
    private boolean saveAndShowAttach;
    /**
     * Relation name and destination node path stored together with saveAndShowAttach when an
     * attach request has to wait for a save. getRelation and getPathAttach hand them back, so the
     * pending attach can be run with the same values once the data is stored.
     */
    private String relation;
    private String pathAttach;
    /**
     * Singleton that supplies localized strings, global and local sizes, fonts, images and colors
     * to every dialog this controller builds.
     */
    private UIAdapterUtil adapter;
    /**
     * Extra all-buttons that showAskSave creates only when a group is shown and more than one info
     * is dirty. The dialog's layoutComponents places them to the left of the Yes button and skips
     * layout while btnNoAll is still null.
     */
    private OButtonEx btnOkAll = null, btnNoAll = null;
    /**
     * 自动保存定时器，key是InfoSnippet的id
     */
    private Map<String, Timer> mapAutoSaveTimer;
    /**
     * 标示当前操作会切换界面
     */
    private boolean changeView;
    /**
     * 选择导出部分选框
     */
    private ChooseExportFormatFrame chooseFormatframe;
    /**
     * 文件夹选择框
     */
    private OLocalSelectFilesWindow pathChooser;
    /**
     * 文件选择框是否已打开标志位
     */
    private AtomicBoolean pathChooserOpened;
    /**
     * Timing logger; a start marker is recorded each time NEW_SAVE is handled.
     */
    private PerformLogger performLogger;
    /**
     * 导入解析器
     */
    private IsFileResolverData resolver;
    /**
     * 存放导入android手机文件夹下的文件
     * 导入成功or导入失败or生命周期全部结束时清空所有
     * 要知道一共创建过多少临时文件，必须保存
     */
    private List<File> listTempImport;
    /**
     * 用于拷贝文件到临时目录时的等待框
     */
    private WaitingFrame waitingFrame;
    /**
     * 在拷贝文件过程中用户主动取消操作
     */
    private volatile boolean stopLoad;
    /**
     * 修改分组名称界面-老名称
     */
    private String oldGroupName;
    /**
     * 排序比较类
     */
    private IsViewSortnumComparator cSortnum;
    /**
     * 弹出排序面板
     */
    private OInfoListPanel listPane;
    /**
     * 当前需要加载的大图UDATA editor是否加载成功
     */
    private volatile boolean udataLoadSuc = true;
    /**
     * 弹出错误界面关闭使用
     */
    private OAlertFrame alert = null;
    /**
     * 分享渠道选择
     */
    private ChooseShareTypeFrame chooseChannel;
    /**
     * 上次选择的是否是云分享方式，为空表示尚未选择
     */
    private Boolean isDordeniaCloud = null;

    /**
     * All flags start false and all collections empty, while model and page stay null, so setModel
     * and setPanel must run before any listener method, since almost every handler dereferences
     * them. The waiting frame is built once here and reused by every device import, which is why
     * addListenerToWaitingFrame strips the old listeners before adding its own.
     */
    public OISEditorBatchController() {
        performLogger = new PerformLogger();
        adapter = UIAdapterUtil.getInstance();
        saveAndShare = false;
        saveAndExport = false;
        saveAndAdd = false;
        saveAndRemove = false;
        saveAndSort = false;
        saveAndShowAttach = false;
        changeView = false;
        stopLoad = false;
        mapAutoSaveTimer = new HashMap<>();
        listTempImport = new ArrayList<>();
        waitingFrame = new WaitingFrame(adapter.getLocalString("Pips_Import_DialogWaiting"));
        pathChooserOpened = new AtomicBoolean(false);
    }

    /**
     * The source component is disabled on entry so a second click cannot start the same command
     * while it runs; events whose source is not a JComponent are dropped without any action. Every
     * branch that returns early re-enables the component itself, and the statement after the
     * switch re-enables it for all other commands, including MORE and unknown commands.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        JComponent comp = null;
        if (e.getSource() instanceof JComponent) {
            comp = (JComponent) e.getSource();
            comp.setEnabled(false);
        }
        if (comp == null) {
            return;
        }
        // All six deferred-action flags are reset before dispatch, so the only flag present when a
        // save started below finishes is the one this command sets.
        setSaveAndAdd(false);
        setSaveAndExport(false);
        setSaveAndRemove(false);
        setSaveAndSort(false);
        setSaveAndShare(false);
        setSaveAndShowAttach(false);
        String destpath = null;
        // Attach entries are recognised before the switch: the command is looked up together with
        // the current info's life path, and a non-null destination node path means the command
        // names an attach relation, so the switch below is never reached for it.
        if ((destpath = AttachInfoParser.getInstance().getDestPercpath(PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList()), command)) != null) {
            // 按照两级节点获取跟配置文件相对应的关联关系
            String relationship = AttachInfoParser.getInstance().getRelationShip(command);
            // When the parser knows a relation for the command itself, the command string, not the
            // returned value, becomes the relationship. Otherwise the relation is looked up by the
            // bracket segment that getTwoLevelPath takes from the model's node path, and as a last
            // resort derived by getRelation from the destination node's inherited title name.
            if (relationship != null && !relationship.isEmpty()) {
                relationship = command;
            } else {
                // 按照一级节点获取跟配置文件相对应的关联关系
                relationship = AttachInfoParser.getInstance().getRelationShip(getTwoLevelPath(PercNodeHelper.getLifePath(model.getPercnode().getFullPathList())));
                if (relationship == null || relationship.isEmpty()) {
                    Percnode percnodeDest = OISEditorProcessor.getPercNode("", destpath, false, false);
                    if (percnodeDest != null) {
                        //当前信息默认的usage关系就是目标节点的反向关系
                        relationship = getRelation(percnodeDest.getInhertitleName());
                    }
                }
            }
            // 如果信息有修改，阻止事件。保存之后继续执行
            if (page.isDirty(model.getIsid())) {
                // Dirty page: the relation and destination are parked in fields and the save
                // starts; the attach is not run here. The component is re-enabled now because this
                // return bypasses the shared re-enable at the end of the method.
                setSaveAndShowAttach(true);
                setRelation(relationship);
                setPathAttach(destpath);
                saveInfoTruely();
                comp.setEnabled(true);
                return;
            }
            // Clean page: the attach runs at once with the destination and relationship resolved
            // above.
            addAttachInfo(destpath, relationship);
            comp.setEnabled(true);
            return;
        }
        switch (command) {
            // Same steps as saveInfoTruely: mark the model for a view refresh, clear the current
            // info's abilitySend, set the progress message, fire model event -1 carrying the info
            // id, then save without closing. Any exception is only logged, so the button is still
            // re-enabled after the switch.
            case "NEW_SAVE":
                // 组层级，保存修改信息，不退出，再重新加载该信息详情页
                performLogger.record("start OISEditorOpen save info");
                try {
                    log.info("Click Save in OISEditor DetailPage");
                    // 标识当前保存操作之后界面值刷新，优化保存变脏缺陷
                    model.setUpdate(true);
                    // 取消禁止感知
                    model.getCurInfoData().setAbilitySend(false);
                    model.setReturnmsg(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_GetViewData"));
                    ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(-1, this);
                    iSEditorModelChangeEvent.setData(model.getIsid());
                    model.fireISEditorModelChanged(iSEditorModelChangeEvent);
                    saveChangedInfo(false, false);
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
                break;
            // Add, remove, sort and export share one pattern: show the wait cursor, and if the
            // page is dirty set the matching flag and save instead of acting, otherwise act
            // directly. The cursor is reset right after, because the action either completes in
            // this call or continues in the dialogs it opens.
            case "action_command_add":
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (page.isDirty(model.getIsid())) {
                    setSaveAndAdd(true);
                    saveInfoTruely();
                } else {
                    addIs();
                }
                comp.setCursor(null);
                break;
            case "action_command_remove":
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (page.isDirty(model.getIsid())) {
                    setSaveAndRemove(true);
                    saveInfoTruely();
                } else {
                    removeIs();
                }
                comp.setCursor(null);
                break;
            // Rename does not check for unsaved changes; it only edits the group name through a
            // dialog.
            case "action_command_edit":
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                renameGroup(model.getInfoSnippet());
                comp.setCursor(null);
                break;
            case "action_command_sort":
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (page.isDirty(model.getIsid())) {
                    setSaveAndSort(true);
                    saveInfoTruely();
                } else {
                    sortGroup(comp);
                }
                comp.setCursor(null);
                break;
            // Save-as has no dirty check, because saveAsInfo copies the current view values into a
            // clone when the target node is picked.
            case "SAVE_AS":
                // 另存为信息
                log.info("Click SaveAs in OISEditor DetailPage");
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                saveAsInfo();
                comp.setCursor(null);
                break;
            case "EXPORT":
                // 导出信息
                log.info("Click Export in OISEditor DetailPage");
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (page.isDirty(model.getIsid())) {
                    setSaveAndExport(true);
                    saveInfoTruely();
                } else {
                    exportIs();
                }
                comp.setCursor(null);
                break;
            case "SHARE":
                // 分享信息
                shareInfo(comp);
                break;

            // ATTACH either attaches directly or opens the popup menu; clickAttachInfo re-enables
            // the button on its direct paths and the shared line below covers the popup path.
            case "ATTACH":
                // 添加附加信息
                clickAttachInfo(comp);
                break;
            // The cast is safe here because comp was non-null, which means the source is a
            // JComponent; the popup appears below it, offset by the global COMP_HEIGHT size.
            case "arrow":
                if (page.getPopupMenuAttach() != null) {
                    page.getPopupMenuAttach().show((JComponent) e.getSource(), 0, adapter.getGlobalBaseSize("COMP_HEIGHT"));
                }
                break;
            case "PROP":
                // 属性
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                showMoreTabFrame(OISTabMoreModel.MoreTabCode.PROP);
                comp.setCursor(null);
                break;
            case "USAGE":
                // 引用
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                showMoreTabFrame(OISTabMoreModel.MoreTabCode.USAGE);
                comp.setCursor(null);
                break;
            case "TRACE":
                // 痕迹
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                showMoreTabFrame(OISTabMoreModel.MoreTabCode.TRACE);
                comp.setCursor(null);
                break;
            // SHOW_VERSION and version open the same VERSION tab of the more-frame.
            case "SHOW_VERSION":
                showMoreTabFrame(OISTabMoreModel.MoreTabCode.VERSION);
                break;
            case "add_relation":
                // 添加关联
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                addISConnect();
                comp.setCursor(null);
                break;
            case "MORE":
                break;
            case "version":
                showMoreTabFrame(OISTabMoreModel.MoreTabCode.VERSION);
                break;
            case "delete":
                // 删除按钮(信息层面，不包括组件的层面)
                final OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                // The type number is appended to the message key in createDelConfirm: 6 when the
                // info is not shown as a group, 7 for a GROUP_SERIAL info shown as a group, 8 for
                // any other info shown as a group. The delete itself runs only from the Yes
                // button, on the model's delete thread.
                int type = 6;
                if (model.isNeedShowGroup()) {
                    if (model.getInfoSnippet().getInfoType().equals(InfoType.GROUP_SERIAL)) {
                        type = 7;
                    } else {
                        type = 8;
                    }
                }
                OConfirmFrame delConfirm = createDelConfirm(parentFrame, type);
                delConfirm.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        model.startDeleteInfoThread();
                    }
                });
                delConfirm.open();
                break;
        }
        // Shared re-enable for every switch case, including commands that match no case.
        comp.setEnabled(true);
    }


    /**
     * 创建删除弹出框
     *
     * @param frame 父框
     * @param type  删除类型
     * @return 删除弹出框OConfirmFrame
     */
    public OConfirmFrame createDelConfirm(final OBaseFrame frame, int type) {
        // The anonymous subclass locks the given parent frame every time open is called, so the
        // parent stays blocked while the dialog shows. The close button is hidden, and the message
        // key is the fixed prefix plus the type, so type 7 reads the key
        // Pips_Operation_Delete_Confirm7.
        final UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
        final OConfirmFrame delConfirm = new OConfirmFrame() {

            @Override
            public void open() {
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
     * 删除从回收站底部提示信息的设定
     *
     * @param delConfirm
     */
    private void setDelConfirmTip(OConfirmFrame delConfirm) {
        // The recycle-bin ability is checked by its fixed code on each call. The bottom tip text
        // follows that result, and only users without the ability get the extra bottom panel built
        // by LayoutUtil.
        boolean canAccessRecycleBin = CloudUserManageService.getInstance().isAccessableAbility("003001001");
        //信息层删除底部的tip信息，操作方式不同
        delConfirm.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
        if (!canAccessRecycleBin) {
            LayoutUtil.createDeleteBottomPanel(delConfirm.getPanelBottom());
        }
    }


    /**
     * Shared save entry for deferred actions (add, remove, sort, export, share, attach). The
     * update flag and the abilitySend change are made before the model event fires, so listeners
     * already see them; saveChangedInfo(false, false) keeps the editor open afterwards. Exceptions
     * are logged and not rethrown.
     */
    private void saveInfoTruely() {
        try {
            // 标识当前保存操作之后界面值刷新，优化保存变脏缺陷
            model.setUpdate(true);
            // 取消禁止感知
            model.getCurInfoData().setAbilitySend(false);
            model.setReturnmsg(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_GetViewData"));
            ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(-1, this);
            iSEditorModelChangeEvent.setData(model.getIsid());
            model.fireISEditorModelChanged(iSEditorModelChangeEvent);
            saveChangedInfo(false, false);
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 创建自动保存定时器(指定IS)
     *
     * @param isid 指定IS的id
     */
    public void createTimer(String isid) {
        // Starts at most one auto-save timer per info id: an existing entry returns at once, so
        // repeated calls never stack timers. The id must already be in the model's info map,
        // because its InfoSnippet is read without a null check.
        Timer saveTimer = mapAutoSaveTimer.get(isid);
        if (saveTimer != null) {
            return;
        }
        InfoSnippet info = model.getMapInfoData().get(isid).getInfo();
        // 先拿到当前信息的格式,判空
        Object objDformat = info.getProperty().get("dformat");
        if (objDformat == null) {
            return;
        }
        // 判断当前信息的格式是否被禁止新建
        String dformat = objDformat.toString().toLowerCase();
        List<String> unableNewTypes = ToolManager.getToolManager().getUnableNewExtensions();
        if (unableNewTypes == null || unableNewTypes.isEmpty()) {
            return;
        }
        if (unableNewTypes.contains(dformat)) {
            return;
        }
        //3分钟自动保存
        saveTimer = new Timer("AtuoSaveInfoTimer-" + isid);
        // java.util.Timer runs the task on its own thread, so the save is handed to the Swing
        // event thread with invokeLater, since saveInfoSimple reads the page components.
        TimerTask task = new TimerTask() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        saveInfoSimple(isid);
                    }
                });
            }
        };
        log.info("Set AutoSaveTimer in OISEditor DetailPage");
        // Delay and period are both 3 * 60 * 1000 = 180000 ms: the first save attempt comes three
        // minutes after creation and then every three minutes until cancelled. The timer is stored
        // under its id so cancelSaveTimer can find it.
        saveTimer.schedule(task, 3 * 60 * 1000, 3 * 60 * 1000);
        mapAutoSaveTimer.put(isid, saveTimer);
    }

    /**
     * 取消所有自动保存定时器
     */
    public void cancelSaveTimers() {
        // Cancels every non-null timer in the map; the entries themselves stay in place, whereas
        // cancelSaveTimer also removes the entry it cancels.
        if (mapAutoSaveTimer == null || mapAutoSaveTimer.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, Timer>> entrySet = mapAutoSaveTimer.entrySet();
        for (Map.Entry<String, Timer> entry : entrySet) {
            Timer value = entry.getValue();
            if (value != null) {
                value.cancel();
            }
        }
        log.info("Stop All AutoSaveTimer in OISEditor DetailPage");
    }

    /**
     * 取消指定信息的自动保存定时器
     *
     * @param isid 指定信息的id
     */
    public void cancelSaveTimer(String isid) {
        // Cancels the timer under isid and then removes its entry. The removal waits until after
        // the loop because removing from the map while iterating its entrySet would throw
        // ConcurrentModificationException. The log line is written even when no timer matched.
        if (mapAutoSaveTimer == null || mapAutoSaveTimer.isEmpty()) {
            return;
        }
        boolean ret = false;
        Set<Map.Entry<String, Timer>> entrySet = mapAutoSaveTimer.entrySet();
        for (Map.Entry<String, Timer> entry : entrySet) {
            Timer value = entry.getValue();
            if (value != null && entry.getKey().equals(isid)) {
                value.cancel();
                ret = true;
            }
        }
        if (ret) {
            mapAutoSaveTimer.remove(isid);
        }
        log.info("Stop AutoSaveTimer in OISEditor DetailPage:" + isid);
    }

    /**
     * Auto-save body, run on the event thread by the timer. Each guard returns silently with no
     * dialog: savelock on this id's InfoData, no current info, missing or disabled format, info
     * not savable or not dirty, blank title, a title conflict, or a version clash. Only when all
     * pass is the lock taken and the save thread started. The format guards read the model's
     * current info, not the info stored for isid.
     */
    private void saveInfoSimple(String isid) {
        //将该条数据本身的savelock引用取出来实时判断。
        if (model.getMapInfoData().get(isid).isSavelock()) {
            return;
        }
        if (model.getInfoSnippet() == null) {
            return;
        }
        // 先拿到当前信息的格式,判空
        Object objDformat = model.getInfoSnippet().getProperty().get("dformat");
        if (objDformat == null) {
            return;
        }
        // 判断当前信息的格式是否被禁止新建
        String dformat = objDformat.toString().toLowerCase();
        List<String> unableNewTypes = ToolManager.getToolManager().getUnableNewExtensions();
        if (unableNewTypes == null || unableNewTypes.isEmpty()) {
            return;
        }
        if (unableNewTypes.contains(dformat)) {
            return;
        }
        if (!model.getMapInfoData().get(isid).isCanSave() || !page.isDirty(isid)) {
            //当前信息不可保存或没做过修改
            return;
        }
        //判断当前是否有冲突的信息，有了之后就不再保存了。
        if (page.getCurTopic().isEmpty()) {
            // A blank title is skipped here without any message; the manual path in
            // saveChangedInfo shows an alert instead.
            return;
        }
        // A title conflict is only detected here: an auto-save opens no conflict dialog and simply
        // does not save this round.
        if (checkSameInfoExist()) {
            Map<String, Object> mapdata = new HashMap<>();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.OPEN);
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
        } else if (InfoSnippetHelper.isEnableVersion(model.getCurInfoData().getInfo().getIstemplate()) && InfoSnippetHelper.isEnableSerialno(model.getCurInfoData().getInfo().getIstemplate())) {
            //将一条单一信息转化为合成信息时，其serialno为0，不可直接保存。
            Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(model.getCurInfoData().getInfo());
            // Applies only when the template enables both version and serialno and the serialno is
            // 0; then the typed version must be non-blank and must not already be used by another
            // info with the same node and title.
            if (serialnoByInfo == 0) {
                String curversion = page.getCurVersion();
                // 判断当前分组下版本号是否存在(排除自己)
                //IsViewBO where clause
                String sql = String.format("nodeidlist like '%%[%s]%%' and localtitle='%s' and deleteflag=0", model.getCurInfoData().getInfo().getNodeid(), DataStoreUtil.sqlEscapeSingleQuote(page.getCurTopic()));
                // The %% in the format yields a literal %, so for nodeid 12 and title Plan the
                // clause reads nodeidlist like '%[12]%' and localtitle='Plan' and deleteflag=0;
                // the title passes through sqlEscapeSingleQuote before it is inserted.
                List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
                // The version check runs only when the query returns more than one row. The loop
                // skips the current id and rows with a blank version, and any other row carrying
                // the same version ends the auto-save.
                if (lookISLists != null && lookISLists.size() > 1) {
                    if (curversion == null || curversion.trim().isEmpty()) {
                        //当前版本号为空就不自动保存
                        return;
                    } else {
                        for (int i = 0, size = lookISLists.size(); i < size; i++) {
                            IsView view = lookISLists.get(i);
                            String id = (String) view.get("id");
                            if (id.equals(model.getIsid())) {
                                continue;
                            }
                            Object objver = view.get("version");
                            if (objver == null || objver.toString().isEmpty()) {
                                continue;
                            }
                            if (curversion.equals(objver.toString())) {
                                //版本号已存在就不自动保存
                                return;
                            }
                        }
                    }
                }
            }
        }
        // The lock is set before the view values are read and the thread starts, so later timer
        // ticks and manual saves return early meanwhile. In this controller the lock is cleared
        // only on the alert and cancel paths of saveChangedInfo, checkVersion and the save
        // conflict dialog.
        model.getMapInfoData().get(isid).setSavelock(true);
        //标识当前保存操作为自动保存，保存后刷新版本历史
        model.getMapInfoData().get(isid).setSaveAuto(true);
        // 取消禁止感知
        model.getMapInfoData().get(isid).setAbilitySend(false);
        //此处getvalue仅仅考虑复合编辑器
        page.getValue(model.getMapInfoData().get(isid).getInfo(), isid);
        log.info("AutoSaveTimer running in OISEditor DetailPage,isid:" + model.getIsid());
        // The save thread receives the InfoSnippet stored for isid, which the getValue call above
        // has just filled from that id's view.
        model.startSaveInfoThread(model.getMapInfoData().get(isid).getInfo());
    }

    /**
     * 分享信息
     *
     * @param comp
     */
    private void shareInfo(JComponent comp) {
        // 分享信息
        log.info("Click Share in OISEditor DetailPage");
        // Dirty page: flag the share and save first. Clean page: share at once as a first call
        // (isLast false), so the network check runs and no earlier contacts or note are carried
        // over.
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (page.isDirty(model.getIsid())) {
            setSaveAndShare(true);
            saveInfoTruely();
        } else {
            shareInfoSnippet(false, null, "");
        }
        comp.setCursor(null);
    }

    /**
     * 附加信息功能
     *
     * @param comp
     */
    private void clickAttachInfo(JComponent comp) {
        // Three paths. Without a popup menu the destination comes from the parser with an empty
        // command and the relation from the two-level path, falling back to the destination node's
        // inherited title. With a popup and a drop-down button the first configured relation is
        // used directly. Any other component opens the popup.
        if (page.getPopupMenuAttach() == null) {
            String percpath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
            String destPercpath = AttachInfoParser.getInstance().getDestPercpath(percpath, "");
            String relationship = AttachInfoParser.getInstance().getRelationShip(getTwoLevelPath(percpath));
            if (relationship == null || relationship.isEmpty()) {
                Percnode percnodeDest = OISEditorProcessor.getPercNode("", destPercpath, false, false);
                if (percnodeDest != null) {
                    //当前信息默认的usage关系就是目标节点的反向关系
                    relationship = getRelation(percnodeDest.getInhertitleName());
                }
            }
            // 如果信息有修改，阻止事件。保存之后继续执行
            if (page.isDirty(model.getIsid())) {
                setSaveAndShowAttach(true);
                setRelation(relationship);
                setPathAttach(destPercpath);
                saveInfoTruely();
                comp.setEnabled(true);
                return;
            }
            addAttachInfo(destPercpath, relationship);
            comp.setEnabled(true);
            return;
        } else if (comp instanceof ODropDownButton) {
            // Uses the first relation configured for the life path; the list must hold at least
            // one entry, because element 0 is read without a check.
            String percpath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
            List<String> relations = AttachInfoParser.getInstance().getRelations(percpath);
            String destpercpath = AttachInfoParser.getInstance().getDestPercpath(percpath, relations.get(0));
            // 如果信息有修改，阻止事件。保存之后继续执行
            if (page.isDirty(model.getIsid())) {
                setSaveAndShowAttach(true);
                setRelation(relations.get(0));
                setPathAttach(destpercpath);
                saveInfoTruely();
                comp.setEnabled(true);
                return;
            } else {
                addAttachInfo(destpercpath, relations.get(0));
                comp.setEnabled(true);
                return;
            }
        }
        // Reached only when a popup exists and the source is not an ODropDownButton.
        page.getPopupMenuAttach().show(comp, 0, adapter.getGlobalBaseSize("COMP_HEIGHT"));
    }

    /**
     * 添加附加信息
     *
     * @param destpath
     */
    public void addAttachInfo(String destpath, String relation) {
        // Sends an attach_wholecreate request for a new info under destpath to the explorer app. A
        // missing or disabled node shows the node-disabled tips, with an empty display name when
        // the node is null, and stops there. The node must have at least one child, since the
        // first child id is read unchecked.
        try {
            Percnode percNode = OISEditorProcessor.getPercNode("", destpath, false, true);
            // 目标节点不存在或已被禁用
            if (percNode == null || percNode.isIsDisabled()) {
                String msg = String.format(adapter.getLocalString("ISEditor_TipMsg_AddAttachErr"),
                        percNode == null ? "" : percNode.getDispName());
                final OBaseFrame parentFrame = FrameUtil.getParentFrame(page);
                ToolImportUtil.showNodeDisableTips(msg, destpath,
                        parentFrame.isShowInWindow(), parentFrame);
                return;
            }
            List<String> childrenIdList = percNode.getChildrenIdList();
            // The first child id is appended in brackets: destpath [1][20] with first child 35
            // becomes [1][20][35], and that extended path is what goes into both the message and
            // the init data.
            destpath = destpath.concat("[" + childrenIdList.get(0) + "]");
            HashMap<String, Object> msg = new HashMap<>();
            msg.put("percpath", destpath);
            msg.put("actiontype", "attach_wholecreate");
            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> initdata = new HashMap<>();
            // The init data carries a clone of the current info rather than the live object; if
            // cloning fails, the catch only logs and nothing is sent.
            initdata.put("attachInfo", model.getCurInfoData().getInfo().clone());
            initdata.put("hasAttach", true);
            initdata.put("percpath", destpath);
            // 对于附加信息点击事件，提供当前关联关系地址，后续代码根据选择的添加模式，再添加相对应的关联信息。
            initdata.put("relation", relation);
            String infoCatPath = PercNodeHelper.getInfoCatPath(percNode.getFullPathList());
            // compress is chosen when the node's info-category path contains the segment [2005];
            // otherwise the tool's default format is used.
            if (infoCatPath.contains("[2005]")) {
                initdata.put("filetype", "compress");
            } else {
                initdata.put("filetype", ToolUtility.DEFAULT_DFORMAT);
            }
            data.put("initdata", initdata);
            msg.put("data", data);
            log.info("AddPrimaryAttachInfo in OISEditor DetailPage to " + destpath);
            // The request is dispatched later on the event thread to the OriExplorer app's
            // perceptAction, after the message maps are complete.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
                }
            });
        } catch (CloneNotSupportedException ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 获取一级节点，为了获取对应的关联关系
     *
     * @param path
     * @return
     */
    private String getRelation(String path) {
        // Returns the third dash-separated piece of the given name, or an empty string for null,
        // empty or fewer than three pieces: a-b-c-d gives c, while a-b gives an empty string.
        String inhertitleName = path;
        if (inhertitleName == null || inhertitleName.isEmpty()) {
            return "";
        }
        String[] split = inhertitleName.split("-");
        if (split.length < 3) {
            return "";
        }
        return split[2];
    }

    /**
     * 获取路径的二级节点
     *
     * @param path
     * @return
     */
    public String getTwoLevelPath(String path) {
        // Splits on ] and returns the third piece with ] restored: [1][20][35][40] splits into [1,
        // [20, [35, [40 and yields [35]. A null or empty path, or fewer than three pieces as with
        // [1][20], gives an empty string, which the parser lookups then receive as their key.
        String fullpath = path;
        if (fullpath == null || fullpath.isEmpty()) {
            return "";
        }
        String[] split = fullpath.split("\\]");
        if (split.length < 3) {
            return "";
        }
        // 返回key，查询配置文件，获取命名规则
        return split[2] + "]";
    }

    /**
     * Asks whether to save before closing. No clears the current info's dirty flags and asks again
     * as long as page.handleDirtyData still reports dirty data; when none is left it switches to
     * the model's next ids if changeView is set, or closes the page. Yes saves with close
     * requested.
     */
    public void showAskSave() {
        OConfirmFrame alertFrame = new OConfirmFrame(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"),
                "OISEditor", String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseSaveAlert"), model.getCurInfoData().getFrameTitle())) {

            public void btnNoClick() {
                super.btnNoClick();
                model.getCurInfoData().setDirtyStrucData(false);
                model.getCurInfoData().setDirtyUnstrucData(false);
                if (!page.handleDirtyData().isEmpty()) {
                    showAskSave();
                } else if (isChangeView()) {
                    page.changeView(model.getIsidsNext());
                } else {
                    page.doClose();
                }
            }

            // Update off and needClose on make this a save-then-close; saveChangedInfo(true,
            // false) also clears the dirty flags before reading the view.
            public void btnOkClick() {
                super.btnOkClick();
                model.setUpdate(false);
                model.setNeedClose(true);
                saveChangedInfo(true, false);
            }

            // Places the extra buttons only while a group is shown and they exist. Each sits one
            // button width plus two spacings left of the previous one: with Yes at x 300, width 80
            // and spacing 5, No-all goes to 210 and OK-all to 120.
            protected void layoutComponents() {
                super.layoutComponents();
                if (!model.isNeedShowGroup()) {
                    return;
                }
                if (btnNoAll == null) {
                    return;
                }
                Rectangle okBounds = getBtnYes().getBounds();
                int space = adapter.getGlobalBaseSize("SPACING");
                int width = (int) okBounds.getWidth();
                int height = (int) okBounds.getHeight();
                btnNoAll.setBounds(okBounds.x - width - space * 2, okBounds.y,
                        width, height);
                btnOkAll.setBounds(btnNoAll.getBounds().x - width - space * 2, okBounds.y,
                        width, height);
            }
        };
        // The all-buttons exist only with a shown group and more than one dirty info. OK-all
        // closes the dialog and saves every dirty info through saveAllDirtyInfo; No-all closes it
        // and calls page.doClose without saving.
        if (model.isNeedShowGroup() && model.getDirtyInfoSize() > 1) {
            JPanel funcpane = alertFrame.getFuncpane();
            btnOkAll = new OButtonEx(adapter.getLocalString("ISEditor_OISEditorBatchController_Button_AllOk"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnNoAll = new OButtonEx(adapter.getLocalString("ISEditor_OISEditorBatchController_Button_AllNo"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnOkAll.setActionCommand("okAll");
            btnNoAll.setActionCommand("noAll");
            btnOkAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    alertFrame.close();
                    saveAllDirtyInfo();
                }
            });
            btnNoAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    alertFrame.close();
                    // 组件关闭之后,不会响应关闭事件
                    page.doClose();
                }
            });
            funcpane.add(btnOkAll);
            funcpane.add(btnNoAll);
        }
        alertFrame.getBtnYes().setText(
                adapter.getLocalString("ISEditor_Button_True"));
        alertFrame.getBtnNo().setText(
                adapter.getLocalString("ISEditor_Button_False"));
        alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
        // Model event 11 is fired and the parent's glass panel emptied before the dialog opens;
        // the dialog is then locked to the parent editor.
        ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(11, this);
        model.fireISEditorModelChanged(eventBlock);
        OBaseFrame editor = OISEditorTool.getParentFrame(page);
        // 弹出对话框之前清理disable panel
        editor.getGlassPanel().removeAll();
        alertFrame.open();
        alertFrame.lockFrame(editor);
    }

    /**
     * 保存所有信息
     */
    public void saveAllDirtyInfo() {
        // Batch mode, a zero saving index and needClose are set before the save starts, so they
        // are already in place when the first save runs. The current info's dirty flags are
        // cleared first, as in a normal close-save.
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
     * 保存修改信息
     *
     * @param close true-保存之后关闭，false-保存之后不关闭
     */
    public void saveChangedInfo(boolean close, boolean send) {
        // Manual save. A held savelock makes the call a no-op, so clicks during a running save are
        // ignored. The lock is taken at once, and every path that stops before the save thread
        // starts must release it, as the blank-title, group-conflict and version branches do; the
        // single-info conflict dialog releases it on cancel.
        if (model.getCurInfoData().isSavelock()) {
            return;
        }
        model.getCurInfoData().setSaveAuto(false);
        model.getCurInfoData().setSavelock(true);
        InfoSnippet info = model.getCurInfoData().getInfo();
        // A blank title cannot be saved: the page switches to the topic screen, an alert names the
        // template's title field, the lock and the close request are dropped, and a full-screen
        // UData editor is exited when the save came from it.
        if (page.getCurTopic().isEmpty()) {
            ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(11, this);
            model.fireISEditorModelChanged(eventBlock);
            //切换为信息屏
            page.selectTopicComp(model.getIsid());
            page.showAlertFrame(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                    InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()), info)));
            model.getCurInfoData().setSavelock(false);
            model.setNeedClose(false);
            if (model.isByUDataEditor()) {
                page.exitUdataEditorFullScreen();
            }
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
        // Title conflict: SINGLE infos get the conflict dialog, with close or update flags set
        // from close so the chosen resolution saves the same way; group infos only get an alert
        // and the lock is released. Without a title conflict a GROUP_VERSION info must still pass
        // checkVersion.
        if (checkSameInfoExist()) {
            Map<String, Object> mapdata = new HashMap<>();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.OPEN);
            mapdata.put("percpath", model.getPath());
            mapdata.put("localtitle", page.getCurTopic());
            mapdata.put("sergroupid", info.getSerialGroupId());
            mapdata.put("vergroupid", info.getVersionGroupId());
            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(info));
            // 非复合信息的保存也需要把dformat对应的文件类型传进来
            String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(info));
            mapdata.put("filetype", fileType);
            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();
            if (conflict.isConflict()) {
                ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(11, this);
                model.fireISEditorModelChanged(eventBlock);
                //切换为信息屏，弹出冲突页面
                page.selectTopicComp(model.getIsid());
                if (info.getInfoType() == InfoType.SINGLE) {
                    if (close) {
                        model.setUpdate(false);
                        model.setNeedClose(true);
                    } else {
                        model.setUpdate(true);
                    }
                    if (model.isByUDataEditor()) {
                        page.exitUdataEditorFullScreen();
                    }
                    showISConflictFrameSave(conflict);
                } else {
                    OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("OISEditor_Tip_Conflict_Localtitle"), page.getCurTopic()));
                    model.getCurInfoData().setSavelock(false);
                    model.setNeedClose(false);
                    if (model.isByUDataEditor()) {
                        page.exitUdataEditorFullScreen();
                    }
                }
                return;
            }
        } else {
            if (model.getCurInfoData().getInfo().getInfoType() == InfoType.GROUP_VERSION && !checkVersion()) {
                if (model.isByUDataEditor()) {
                    page.exitUdataEditorFullScreen();
                }
                return;
            }
        }
        // For a close-save the dirty flags are cleared and update turned off before the view
        // values are read.
        if (close) {
            // 标识当前保存操作之后界面值刷新，优化保存变脏缺陷
            model.getCurInfoData().setDirtyStrucData(false);
            model.getCurInfoData().setDirtyUnstrucData(false);
            model.setUpdate(false);
        }

        log.info("ClickSaveButton and start get view data");
        // View values are read on the event thread into the model's info, keyed by the current
        // info's id, before the save thread is started with that info.
        page.getValue(model.getInfoSnippet(), info.getId());
        log.info("ClickSaveButton and complete get view data,start save thread");
        model.startSaveInfoThread(model.getInfoSnippet());
    }

    /**
     * 检查当前保存的info和当前分组中的info是否有相同标题(one to localtitle)
     *
     * @return true-冲突(有相同标题) false-不冲突
     */
    public boolean checkSameInfoExist() {
        // True only when the cache holds infos under the same node with the same title and none of
        // them is the current info. Editing A with matches A and B gives false; matches B alone
        // gives true; no matches give false.
        String conflictLocaltitle = page.getCurTopic();
        List<InfoSelect> selectInfoFromCache = OISEditorProcessor.selectInfoFromCache(model.getInfoSnippet().getNodeid(), conflictLocaltitle);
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
     * true-版本号可用 false-版本号不可用
     *
     * @return
     */
    private boolean checkVersion() {
        // Checks the typed version against the version group in the cache. An empty group passes.
        // Otherwise a blank version fails, and so does a version equal to that of any other
        // member: editing v2 with members self v2 and X v1 passes, with X v2 it fails. Each
        // failure fires event 11, shows an alert, releases the save lock and drops the close
        // request.
        String curversion = page.getCurVersion();
        // 判断当前分组下版本号是否存在(排除自己)
        List<InfoSelect> lookISLists = OISEditorProcessor.selectInfoFromCache(model.getInfoSnippet().getNodeid(), "", model.getInfoSnippet().getVersionGroupId());
        if (lookISLists != null && lookISLists.size() > 0) {
            if (curversion == null || curversion.trim().isEmpty()) {
                ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(11, this);
                model.fireISEditorModelChanged(eventBlock);
                OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"));
                model.getCurInfoData().setSavelock(false);
                model.setNeedClose(false);
                return false;
            } else {
                for (int i = 0, size = lookISLists.size(); i < size; i++) {
                    InfoSelect view = lookISLists.get(i);
                    String id = view.getInfoid();
                    if (id.equals(model.getIsid())) {
                        continue;
                    }
                    String objver = view.getVersion();
                    if (objver == null || objver.isEmpty()) {
                        continue;
                    }
                    if (curversion.equals(objver)) {
                        ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(11, this);
                        model.fireISEditorModelChanged(eventBlock);
                        OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionExist"), curversion));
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
     * 添加关联
     */
    private void addISConnect() {
        // Opens a multi-select chooser for linking infos. Ids already linked in the connect pane,
        // ids in the group list and ids of loaded views are excluded; the list returned by the
        // connect pane is extended in place before it is set on the filter. This controller is the
        // window listener, so the picks arrive in actionCompleted(OPipsSelectFilesWindowEvent).
        String defaultPercPath = OISEditorProcessor.getDefaultPercPath();
        OPipsSelectFilesWindow isChoose = new OPipsSelectFilesWindow(
                adapter.getLocalString("Pips_Memo_AddContent"), defaultPercPath, 1, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "", adapter.getGlobalString("Global_Button_Ok"), false, false, "", true, true, true);
        isChoose.getPathSelector().addFilter(new OPathSelectorFilterAddRelation());
        isChoose.getPipsTree().addFilter(new OPipsTreeFilterAddRelation());
        IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
        // 关联面板中已有的信息
        List<String> filterIds = page.getConnectPane().getFilterIds();
        // 分组内的信息也加入排除的信息中
        filterIds.addAll(model.getListIsid());
        // 已加载的信息也排除
        for (int i = 0; i < model.getCurIsViews().size(); i++) {
            String id = model.getCurIsViews().get(i).getId();
            if (model.getMapInfoData().containsKey(id)) {
                InfoSnippet info = model.getMapInfoData().get(id).getInfo();
                if (info != null) {
                    filterIds.add(info.getId());
                }
            }
        }
        filter.setIds(filterIds);
        isChoose.setMultipleChoice(true);
        isChoose.setTreePath("[1]");
        isChoose.getTablePane().getModel().addFilter(filter);
        isChoose.addListeners(this);
        isChoose.open();
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        isChoose.lockFrame(parentFrame);
    }

    /**
     * A click in the group list is marked as coming neither from the UData editor nor from its
     * navigation through the group pane; image navigation sets both flags true before it switches.
     */
    @Override
    public void iSGroupSelected(ISGroupSelectionEvent selectEvent) {
        ISViewItem item = selectEvent.getItem();
        // 由分组栏点击切换,不是由UDATA编辑器切换
        model.setByUDataEditor(false);
        // 标记当前信息的editor load完成之后的toFront标志
        model.setByGroupPane(false);
        switchGroupItem(item);
    }

    /**
     * 分组栏内单击选择项 or Next/Prev 组内切换
     *
     * @param item GroupList选择的当前ISViewItem
     */
    public void switchGroupItem(ISViewItem item) {
        // Null items and the info already shown are ignored. reloadIsview is cleared before
        // setIsid, so the flag is already false when the new id is applied; addInfoPageByInfo uses
        // the same order with the flag set true.
        if (item == null || item.getObject() == null) {
            return;
        }
        String id = ((InfoSnippet) item.getObject()).getId();
        if (id == null || id.equals(model.getIsid())) {
            return;
        }
        // 切换UDATE编辑器标志
        model.setReloadIsview(false);
        model.setIsid(id);
    }


    /**
     * 分组信息列表中当前选择前后满足类型的IS
     *
     * @param curIndex 当前索引
     * @param isNext   true-下一个(正向) false-上一个(反向)
     * @param dformat  满足的文件类型
     * @return
     */
    public ISViewItem getGroupISViewItem(int curIndex, boolean isNext, List<String> dformat) {
        // Steps one place from curIndex and returns null past either end. With no format list the
        // neighbour is returned as is; otherwise items are scanned in the chosen direction,
        // skipping those without a format or with a missing or 0 dsize, until one whose file type
        // is in dformat. curIndex -1 forward starts at item 0, and curIndex equal to size backward
        // starts at the last item, which is how the select methods use it.
        List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
        int size = items.size();
        if (isNext) {
            // 后面几个
            if (++curIndex == size) {
                return null;
            }
            if (dformat == null) {
                return items.get(curIndex);
            }
            ISViewItem item = null;
            InfoSnippet info = null;
            for (int i = curIndex; i < size; i++) {
                item = items.get(i);
                info = (InfoSnippet) item.getObject();
                String format = InfoSnippetHelper.getDFormatByInfo(info);
                if (format == null) {
                    continue;
                }
                //oldfile类型判断
                Property view = info.getProperty();
                // A dsize that is absent or prints as 0 excludes the item from image navigation.
                if (view.get("dsize") == null || view.get("dsize").toString().equals("0")) {
                    //当前文件类型为oldfile 不做查看
                    continue;
                }
                if (dformat.contains(OISEditorTool.getFileTypeByName(format))) {
                    return item;
                }
            }
        } else {
            // 前面几个
            if (--curIndex < 0) {
                return null;
            }
            if (dformat == null) {
                return items.get(curIndex);
            }
            ISViewItem item = null;
            InfoSnippet info = null;
            for (int i = curIndex; i >= 0; i--) {
                item = items.get(i);
                info = (InfoSnippet) item.getObject();
                String format = InfoSnippetHelper.getDFormatByInfo(info);
                if (format == null) {
                    continue;
                }
                //判断是否是oldfile，如果是，则不能查看
                Property view = info.getProperty();
                if (view.get("dsize") == null || view.get("dsize").toString().equals("0")) {
                    //当前文件为oldfile格式 不做查看
                    continue;
                }
                if (dformat.contains(OISEditorTool.getFileTypeByName(format))) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 获得后一个满足类型的IS或前一个满足类型的IS
     *
     * @param isNext  true-获取后一个IS信息 false-前一个IS信息
     * @param dformat 满足的类型列表
     * @return
     */
    public ISViewItem getNextGroupIsView(boolean isNext, List<String> dformat) {
        // indexOf returns -1 when the selected item is not in the list, so a forward search then
        // starts at the first item while a backward one returns null.
        List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
        int size = items.size();
        //确认当前选择项在集合中的index
        ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
        int curIndex = items.indexOf(curSelItem);
        return getGroupISViewItem(curIndex, isNext, dformat);
    }

    /**
     * 将第一页满足类型的IS上屏
     *
     * @param dformat 满足的类型
     */
    public void selectFirstGroupIsView(List<String> dformat) {
        // Finds the first matching item in the group list. When that is already the selected item,
        // the page is told next instead of switching; otherwise the item is selected and shown,
        // flagged as coming from the UData editor through the group pane.
        ISViewItem groupISViewItem = getGroupISViewItem(-1, true, dformat);
        if (groupISViewItem == null) {
            return;
        }
        ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
        if (groupISViewItem.equals(curSelItem)) {
            // 一页
            page.notifyUdataEditorFullScreen("next");
            return;
        }
        // 第一页
        model.setByUDataEditor(true);
        model.setByGroupPane(true);
        page.getGroupListPane().selectItem(groupISViewItem);
        switchGroupItem(groupISViewItem);
    }

    /**
     * 将最后一页满足类型的IS上屏
     *
     * @param dformat 满足的类型
     */
    public void selectLastGroupIsView(List<String> dformat) {
        List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
        int size = items.size();
        // Starting at size makes the backward search begin with the last item; the rest mirrors
        // selectFirstGroupIsView, with prev as the notice.
        ISViewItem groupISViewItem = getGroupISViewItem(size, false, dformat);
        if (groupISViewItem == null) {
            return;
        }
        ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
        if (groupISViewItem.equals(curSelItem)) {
            page.notifyUdataEditorFullScreen("prev");
            // 最后一页
            return;
        }
        model.setByUDataEditor(true);
        model.setByGroupPane(true);
        page.getGroupListPane().selectItem(groupISViewItem);
        switchGroupItem(groupISViewItem);
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the add_info_releation property is handled; its new value is the chosen
        // BasicViewData. The result alert closes itself after 1000 ms on success or 3000 ms on
        // failure, through a one-shot Timer that cancels itself after running; the alert reference
        // is kept in a field for that task.
        if (evt.getPropertyName().equals("add_info_releation")) {
            BasicViewData data = (BasicViewData) evt.getNewValue();
            boolean add = addReleation(data.getId());
            long delay = 1000;
            if (add) {
                alert = OISEditorTool.showAlertFrame(page, adapter.getLocalString("Pips_Tip_AddContentSuc"), OConfirmFrame.ConfirmType.OK);
                log.info("Completed AddUserAttach in OISEditor SearchPage");
            } else {
                alert = OISEditorTool.showAlertFrame(page, adapter.getLocalString("Pips_Tip_AddContentFail"), OConfirmFrame.ConfirmType.INFORMATION);
                delay = 3 * 1000;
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

    @Override
    public void actionCompleted(OPipsSelectFilesWindowEvent e) {
        List<IsView> islist = (List<IsView>) e.getInfors();
        if (islist == null || islist.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        // Ids are collected from the last selected view to the first, so picks A, B, C reach the
        // connect pane as C, B, A.
        for (int i = islist.size() - 1; i >= 0; i--) {
            String id = islist.get(i).getId();
            ids.add(id);
        }
        // 该方法传递的是id,具体处理在connectpane中
        page.getConnectPane().addIsConnect(ids);
    }

    /**
     * 添加关联
     *
     * @return true-添加成功 false-添加失败
     */
    private boolean addReleation(String id) {
        //判断添加的信息是否是自己以及重复添加
        if (id.equals(model.getIsid())) {
            return false;
        }
        // After the check against the current id, ids of loaded views are rejected, then ids that
        // are already the target of a relation in the connect pane, scanning relations from the
        // end and skipping blank targets. Only a new id is added, and only then is true returned.
        for (int i = 0; i < model.getCurIsViews().size(); i++) {
            String infoid = model.getCurIsViews().get(i).getId();
            if (model.getMapInfoData().containsKey(infoid)) {
                InfoSnippet info = model.getMapInfoData().get(infoid).getInfo();
                if (info != null && info.getId().equals(id)) {
                    return false;
                }
            }
        }
        List<Relation> relations = page.getConnectPane().getRelations();
        if (!relations.isEmpty()) {
            boolean flag = false;
            String destisid = null;
            Relation rel = null;
            for (int j = relations.size() - 1; j >= 0; j--) {
                rel = relations.get(j);
                destisid = rel.getTgtInfoId();
                if (destisid == null || destisid.isEmpty()) {
                    continue;
                }
                if (destisid.equals(id)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                return false;
            }
        }
        page.getConnectPane().addIsConnect(id);
        return true;
    }

    @Override
    public void hironzontalFolded(HorizontalFolderEvent e) {
        // Stores the fold direction on the model; the max-editor button state is refreshed only
        // when the fold came from a component other than the page itself.
        model.setRight(e.isRight());
        if (!e.getSource().equals(page)) {   //不是主编辑器，则需要更改按钮状态
            page.setMaxEditorButtonState();
        }
    }

    @Override
    public void mouseClick(OPathSwitchButtonMouseEvent e) {
        // Any click refreshes the switch button of the current info.
        page.updateSwitchButton(model.getIsid(), true);
    }


    @Override
    public void pathSwitch(OPercPathSwitchEvent e) {
        // Paths missing from the current info's path map are ignored. A mapped node-id path is
        // stored both on the current InfoData, keeping it per info, and on the model, then editor
        // event 1 with that path is fired.
        if (e.getPath() == null || e.getPath().isEmpty()) {
            return;
        }
        String nodeidPercpath = model.getCurInfoData().getMapPercpath().get(e.getPath());
        if (nodeidPercpath != null && !nodeidPercpath.isEmpty()) {
            // 点击才存入map默认视图
            ((InfoData) model.getMapInfoData().get(model.getIsid())).setSwitchPath(nodeidPercpath);
            model.setSwitchPath(nodeidPercpath);
            page.fireISEditorChanged(new ISEditorEvent(1, nodeidPercpath));
        }
    }

    /**
     * 加载前一个满足类型的UDATA上屏
     */
    public void loadPrevImage() {
        // With a group shown, a previous matching item in the group list is selected and shown
        // through the group pane. If none exists, navigation leaves the group: the model's
        // last-image ids are loaded, or, when there are none, the search wraps to the last
        // matching item of the group. Without a group, prev is sent to the UData editor when the
        // list is empty, and changeToNext is called with the list in either case.
        if (model.isNeedShowGroup()) {
            ISViewItem nextIsView = getNextGroupIsView(false, model.getImageTypeList());
            if (nextIsView == null) {
                // IS信息列表
                model.setByUDataEditor(true);
                model.setByGroupPane(false);
                List<String> lastImageIsid = model.getLastImageIsid();
                if (lastImageIsid == null || lastImageIsid.isEmpty()) {
                    // 选择Last
                    selectLastGroupIsView(model.getImageTypeList());
                    return;
                }
                // The ids come from a second call to getLastImageIsid, after the first call found
                // a non-empty list.
                page.changeToNext(model.getLastImageIsid());
            } else {
                // 跳入分组栏
                model.setByUDataEditor(true);
                model.setByGroupPane(true);
                page.getGroupListPane().selectItem(nextIsView);
                switchGroupItem(nextIsView);
                return;
            }
        } else {
            // IS信息列表
            model.setByUDataEditor(true);
            model.setByGroupPane(false);
            List<String> lastImageIsid = model.getLastImageIsid();
            if (lastImageIsid == null || lastImageIsid.isEmpty()) {
                // 选择Last
                page.notifyUdataEditorFullScreen("prev");
            }
            page.changeToNext(lastImageIsid);
        }
    }

    /**
     * 加载后一个满足类型的UDATA上屏
     */
    public void loadNextImage() {
        // Mirror of loadPrevImage: forward search in the group list, the model's next-image ids, a
        // wrap to the first match, and next as the notice to the UData editor.
        if (model.isNeedShowGroup()) {
            ISViewItem nextIsView = getNextGroupIsView(true, model.getImageTypeList());
            if (nextIsView == null) {
                // IS信息列表
                model.setByUDataEditor(true);
                model.setByGroupPane(false);
                List<String> nextImageIsid = model.getNextImageIsid();
                if (nextImageIsid == null || nextImageIsid.isEmpty()) {
                    // 选择First
                    selectFirstGroupIsView(model.getImageTypeList());
                    return;
                }
                page.changeToNext(model.getNextImageIsid());
            } else {
                // 跳入分组栏
                model.setByUDataEditor(true);
                model.setByGroupPane(true);
                page.getGroupListPane().selectItem(nextIsView);
                switchGroupItem(nextIsView);
                return;
            }
        } else {
            // IS信息列表
            model.setByUDataEditor(true);
            model.setByGroupPane(false);
            List<String> nextImageIsid = model.getNextImageIsid();
            if (nextImageIsid == null || nextImageIsid.isEmpty()) {
                // 选择First
                page.notifyUdataEditorFullScreen("next");
            }
            page.changeToNext(model.getNextImageIsid());
        }
    }

    @Override
    public void loadUnstruDataCompleted(UnstruEditorEvent uee) {
        // Maps the reporting editor back to its info id through the page's editor map; events from
        // editors not in the map are ignored. State 0 completes loading on the event thread,
        // states 2 and 3 navigate to the previous or next image, and any other state disables
        // saving on the current info and editing of the view for that id.
        final String isid = (String) page.getMapUnstrucEditor().get((JComponent) uee.getSource());
        if (isid == null) {
            return;
        }
        if (0 == uee.getLoadState()) {
            // 加载完成
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    page.loadUnstrucEditorSuccess(isid, (IUnstruEditor) uee.getSource());
                }
            });

        } else if (2 == uee.getLoadState()) {
            // 前一张
            if (!udataLoadSuc) {
                // Navigation is refused while a UData editor is still loading (udataLoadSuc false)
                // or while the page is initialising; the event is only logged.
                log.info("UnstructDataEditor is loading , return event " + uee.getLoadState() + this.toString());
                return;
            }
            if (!page.isInit()) {
                log.info("page is initing , return event " + uee.getLoadState() + this.toString());
                return;
            }
            loadPrevImage();
        } else if (3 == uee.getLoadState()) {
            // 下一张
            if (!udataLoadSuc) {
                log.info("UnstructDataEditor is loading , return event " + uee.getLoadState() + this.toString());
                return;
            }
            if (!page.isInit()) {
                log.info("page is initing , return event " + uee.getLoadState() + this.toString());
                return;
            }
            loadNextImage();
        } else {
            //加载失败，禁止保存并设为不可编辑
            model.getCurInfoData().setCanSave(false);
            page.setViewEditable(isid, false);
        }
    }

    /**
     * 为组内添加信息页
     *
     * @param infos
     */
    public void addInfoPageByInfo(List<InfoSnippet> infos) {
        // Each info is reloaded by id and skipped when not found, wrapped in InfoData with an
        // empty tpid, and registered in the info map, the id list, the view list and the editor
        // cache under the parent editor. Finally reloadIsview is set and the last passed id
        // becomes current, even when that info was the one skipped.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        for (int i = 0; i < infos.size(); i++) {
            InfoSnippet tempInfoSnippet = OISEditorProcessor.getInfoSnippet(infos.get(i).getId(), "", false);
            if (tempInfoSnippet == null) {
                continue;
            }
            // setInfo must run before getPathSementicNames and getPercnode below, which read from
            // the wrapped info.
            InfoData infoData = new InfoData();
            infoData.setIsid(tempInfoSnippet.getId());
            infoData.setTpid("");
            infoData.setInfo(tempInfoSnippet);
            //初始化默认路径,解决新加信息默认路径不对问题。
            if (containsCurSwitchPath(tempInfoSnippet) || infoData.getPathSementicNames().contains(model.getPercnodeFullname(model.getSwitchPath()))) {
                // The current switch path is kept when the new info's path list contains it, or
                // when its semantic names contain the full name of that path's node; otherwise the
                // info starts at the life path of its own node.
                infoData.setSwitchPath(model.getSwitchPath());
            } else {
                infoData.setSwitchPath(PercNodeHelper.getLifePath(infoData.getPercnode().getFullPathList()));
            }
            // Unstructured data state starts as NULL for every added info.
            infoData.setStateUnstrucData(InfoData.UnstrucDataState.NULL);
            model.getMapInfoData().put(tempInfoSnippet.getId(), infoData);
            model.getListIsid().add(tempInfoSnippet.getId());
            model.getCurIsViews().add(OISEditorProcessor.transformInfoSnippet(tempInfoSnippet));
            OISEditorCache.putISEditorToCache(tempInfoSnippet.getId(), (OISEditor) OISEditorTool.getParentFrame(page));
        }
        model.setReloadIsview(true);
        model.setIsid(infos.get(infos.size() - 1).getId());
    }

    /**
     * Exact element match of the model's switch path against the info's full path list; no prefix
     * or partial match counts.
     */
    private boolean containsCurSwitchPath(InfoSnippet tempInfoSnippet) {
        String switchPath = model.getSwitchPath();
        if (tempInfoSnippet.getFullpathList().contains(switchPath)) {
            return true;
        }
        return false;
    }


    /**
     * 显示导出框
     *
     * @param path       导出的绝对路径
     * @param exportIs   是否是原格式导出
     * @param personList
     */
    private void showExportDialog(String path, boolean exportIs, List<OContactItem> personList) {
        // Builds the EXPORT editor for the current info from a single-id list, its tpid, the
        // folder, the chosen persons and the format flag. The first page listener that is not an
        // OISEditorFactory is attached to the new view, so export events reach the same listener
        // as the page's; with none found, no listener is added.
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<String, Object>();
        List<String> isid = new ArrayList<String>();
        isid.add(model.getIsid());
        initdata.put("isid", isid);
        Map<String, String> tpid = new HashMap<String, String>();
        tpid.put(model.getIsid(), model.getMapTpids().get(model.getIsid()));
        initdata.put("tpid", tpid);
        initdata.put("filepath", path);
        initdata.put("persons", personList);
        initdata.put("completeexport", exportIs);
        ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.EXPORT, initdata);
        //添加事件监听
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
     * 分享IS
     *
     * @param isLast true-已处于弹出包下级,不用再进行网络判断
     * @param items  上次填写的联系人信息
     */
    public void shareInfoSnippet(final boolean isLast, final List<OContactItem> items, final String note) {
        // isLast true means the call comes back from the send screen, so the network check is
        // skipped. Nodes recognised by isToDoNode or isCommNode are sent to the timeflow share and
        // stop here. A new channel chooser is built on a first call or when none exists yet; a
        // return call reuses the previous chooser.
        if (!isLast) {
            ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
            if (!NetWorkManager.isInternetReachable()) {
                OISEditorTool.showAlertFrame(parentFrame, adapter.getLocalString("ISEditor_Share_Tip_NoNetWork"), OConfirmFrame.ConfirmType.WARN);
                return;
            }
        }
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        String infocatPath = PercNodeHelper.getInfoCatPath(model.getPercnode().getFullPathList());
        // 如果是代办节点，通用节点，全部调到时间流分享处理
        if (PercNodeHelper.isToDoNode(infocatPath) || PercNodeHelper.isCommNode(infocatPath)) {
            ToolImportUtil.callTimeflowInfoShare(Arrays.asList(model.getIsid()), parentFrame);
            return;
        }
        if (!isLast || chooseChannel == null) {
            // 选择渠道
            chooseChannel = new ChooseShareTypeFrame(adapter.getLocalString("ISEditor_Share_Type_ChooseType"), adapter.getLocalString("ISEditor_Share_Type_ChooseTypeTip"));
        }
        chooseChannel.refreshVipStatus();
        // Every existing Yes listener is removed before adding one, because a reused chooser would
        // otherwise run each earlier listener on a single click.
        final ActionListener[] ls = chooseChannel.getBtnYes().getActionListeners();
        for (ActionListener l : ls) {
            chooseChannel.getBtnYes().removeActionListener(l);
        }
        chooseChannel.getBtnYes().addActionListener(e -> {
            boolean dordeniaCloud = chooseChannel.isDordeniaCloudType();
            boolean changeCloudType = false;
            // isDordeniaCloud keeps the last channel across calls. The note carried back from the
            // send screen is dropped when the channel differs from last time.
            if (isDordeniaCloud == null) {
                // Example: the first confirmation only records the channel and keeps the note; a
                // later return where the other channel is chosen sets changeCloudType, so an empty
                // note is passed instead.
                isDordeniaCloud = dordeniaCloud;
            } else {
                changeCloudType = (isDordeniaCloud.booleanValue() != dordeniaCloud);
                isDordeniaCloud = dordeniaCloud;
            }
            // Cloud channel: requires a logged-in user; without one, a login alert is locked over
            // the chooser, which stays open. With one, a single IsView of the current info is
            // shared.
            if (dordeniaCloud) {
                //判断是否已经登陆
                boolean canShare = CloudUserManageService.getInstance().getCurrentUser() != null;
                if (canShare) {
                    chooseChannel.close();
                    List<IsView> isViews = new ArrayList<>();
                    isViews.add(OISEditorProcessor.transformInfoSnippet(model.getInfoSnippet()));
                    shareInfoByCloud(items, isViews, false, changeCloudType ? "" : note);
                } else {
                    CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
                    alertFrame.setFrameClass(parentFrame.getFrameClass());
                    alertFrame.open();
                    alertFrame.lockFrame(chooseChannel);
                    return;
                }
            } else {
                // Mail channel: without a default mail account, an alert shown inside the chooser
                // offers to open the channel settings page of the OriSetting app; otherwise the
                // chooser closes and mail sharing starts.
                if (!OISEditorProcessor.hasDefaultEMailAccount()) {
                    OConfirmFrame alertFrame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", adapter.getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"), OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true}) {
                        @Override
                        public void btnOkClick() {
                            close();
                            HashMap msg = new HashMap();
                            msg.put("itemid", "OriChannel.ChannelSettingPage");
                            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                        }
                    };
                    alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_Add"));
                    alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
                    // 在对话框中展现
                    OISEditorTool.showDialogInDialog(chooseChannel, alertFrame);
                    return;
                }
                chooseChannel.close();
                shareInfoByEmail(items, changeCloudType ? "" : note);
            }
        });
        // 在对话框中展现
        OISEditorTool.showDialogInDialog(parentFrame, chooseChannel);
    }


    /**
     * 计算信息合计的大小
     *
     * @param view
     * @return
     */
    private long getTotalDataSize(IsView view) {
        // Sums dsize over the members of a group view, or takes the view's own dsize; values that
        // are not Long count as 0. Members holding 100L, 250L and an Integer 5 give 350.
        long ret = 0;
        if (view.isGroup()) {
            for (IsView isView : view.getIsViews()) {
                Object dsize = isView.get("dsize");
                if (dsize != null && dsize instanceof Long) {
                    ret = ret + (Long) dsize;
                }

            }

        } else {
            Object dsize = view.get("dsize");
            if (dsize != null && dsize instanceof Long) {
                ret = (Long) dsize;
            }

        }
        return ret;
    }


    /**
     * 通过云方式进行分享
     *
     * @param items
     */
    public void shareInfoByCloud(final List<OContactItem> items, final List<IsView> isViews, final boolean inOneGroup, final String note) {
        //获取可以分享的最大的大小
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Size totals are computed on the pool thread, and every UI step goes back through
                // invokeLater. If the total exceeds the cloud limit, an alert shows the limit in
                // MB by integer division, 52428800 bytes giving 50, and nothing opens; otherwise
                // the SHARE editor opens. Exceptions are logged only.
                try {
                    long totalSize = 0;
                    long allowSize = InfoDataTransUtil.getShareMaxSize(ChannelType.CYDOWCLOUD);
                    for (IsView isView : isViews) {
                        totalSize = totalSize + getTotalDataSize(isView);
                    }
                    if (totalSize > allowSize) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                OAlertFrame oAlertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), null,
                                        String.format(adapter.getLocalString("ISEditor_Tip_CloudShare_OutSize"), allowSize / 1024 / 1024),
                                        OConfirmFrame.ConfirmType.WARN);
                                oAlertFrame.open();
                                oAlertFrame.lockFrame(OISEditorTool.getParentISEditor(page));
                            }
                        });
                        return;
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            OISEditorFactory factory = new OISEditorFactory();
                            HashMap<String, Object> initdata = new HashMap<String, Object>();
                            initdata.put("isid", model.getIsid());
                            initdata.put("isviews", isViews);
                            initdata.put("share_by_dordenia", true);
                            initdata.put("in_one_group", inOneGroup);
                            // 提取方式默认是收件人信息
                            if (items == null || items.isEmpty() || !items.get(0).getContactChannelType().equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)) {
                                // Previous contacts are reused only when the first one is of the
                                // CYDOWCLOUD_OR_MOBILE type; otherwise they are taken from the
                                // info's destination-person field for that type.
                                List<OContactItem> init_contactitem = OISEditorTool.getContactItemOfDestPerson(model.getCurInfoData().getInfo(), OContactChannelType.CYDOWCLOUD_OR_MOBILE);
                                initdata.put("init_contactitem", init_contactitem);
                            } else {
                                // 沿用上次填写的联系人
                                initdata.put("init_contactitem", items);
                            }
                            // 沿用上次填写的附言
                            if (!StringUtils.isEmpty(note)) {
                                initdata.put("init_note", note);
                            }
                            log.info("createOISEditor,initdata = " + initdata);
                            final ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);
                            factory.getOISEditorView().addISEditorListener(e -> {
                                // Event type 8 from the send screen reopens channel selection as a
                                // return call, carrying back its contacts and note when the event
                                // has data, or null contacts and an empty note when it has none.
                                if (e.getType() == 8) {
                                    // 关闭发送界面，展示渠道选择界面
                                    List<OContactItem> itemsExist = null;
                                    String note1 = "";
                                    if (e.getData() != null) {
                                        Map<String, Object> eventData = (Map<String, Object>) e.getData();
                                        itemsExist = (List<OContactItem>) eventData.get("contacts");
                                        note1 = (String) eventData.get("note");
                                    }
                                    shareInfoSnippet(true, itemsExist, note1);
                                }
                            });
                            OISEditor parentISEditor = OISEditorTool.getParentISEditor(OISEditorBatchController.this.page);
                            editor.open();
                            editor.lockFrame(parentISEditor);
                        }
                    });
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
        });

    }

    /**
     * 通过email方式进行分享
     *
     * @param items
     */
    public void shareInfoByEmail(final List<OContactItem> items, final String note) {
        //获取可以分享的最大的大小
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Email size is counted per info: the unstructured dsize when the template enables
                // unstructured data and the value is a Long, plus the byte length of the info's
                // JSON in the platform default charset. The limit is checked after each info, and
                // exceeding it shows an alert in MB and stops without opening the editor.
                List<String> isids = new ArrayList<String>();
                isids.add(model.getIsid());
                long totalSize = 0;
                long allowSize = InfoDataTransUtil.getShareMaxSize(ChannelType.EMAIL);
                LDataConverter lDataConverter = new LDataConverter();
                for (String isid : isids) {
                    InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, model.getTpid(), false);
                    if (infoSnippet == null) {
                        continue;
                    }
                    //计算非结构化数据的大小和信息JSON的大小
                    boolean isEnableUnsc = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
                    if (isEnableUnsc) {
                        Object dsize = infoSnippet.getMainstruct().get("dsize");
                        if (dsize != null && dsize instanceof Long) {
                            totalSize = totalSize + (Long) dsize;
                        }
                    }
                    totalSize = totalSize + lDataConverter.EntityToJson(infoSnippet).toString().getBytes().length;
                    if (totalSize > allowSize) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                OAlertFrame oAlertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), null,
                                        String.format(adapter.getLocalString("ISEditor_Tip_EmailShare_OutSize"), allowSize / 1024 / 1024),
                                        OConfirmFrame.ConfirmType.WARN);
                                oAlertFrame.open();
                                OISEditor parentISEditor = OISEditorTool.getParentISEditor(page);
                                oAlertFrame.lockFrame(parentISEditor);
                            }
                        });
                        return;
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        OISEditorFactory factory = new OISEditorFactory();
                        Map<String, Object> initdata = new HashMap<String, Object>();
                        Map<String, String> mapTpid = new HashMap<String, String>();
                        mapTpid.put(model.getIsid(), model.getMapTpids().get(model.getIsid()));
                        initdata.put("isid", isids);
                        initdata.put("tpid", mapTpid);
                        // 获取信息中存在的收件人信息,填到标签输入框中
                        if (items == null || items.isEmpty() || !items.get(0).getContactChannelType().equals(OContactChannelType.MAIL)) {
                            // Contacts are reused only when the first one is of the MAIL type;
                            // otherwise they come from the info's destination-person field for
                            // mail.
                            List<OContactItem> getContactItemOfDestPerson = OISEditorTool.getContactItemOfDestPerson(model.getCurInfoData().getInfo(), OContactChannelType.MAIL);
                            initdata.put("init_contactitem", getContactItemOfDestPerson);
                        } else {
                            initdata.put("init_contactitem", items);
                        }
                        // 沿用上次填写的附言
                        if (!StringUtils.isEmpty(note)) {
                            initdata.put("init_note", note);
                        }
                        // ExpByOri is true exactly when the template enables unstructured data.
                        initdata.put("ExpByOri", InfoSnippetHelper.isEnableUnstrucData(model.getCurInfoData().getInfo().getIstemplate()));
                        ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);
                        //添加事件监听
                        factory.getOISEditorView().addISEditorListener(e -> {
                            if (e.getType() == 8) {
                                // 关闭发送界面，展示渠道选择界面
                                List<OContactItem> itemsExist = null;
                                String note1 = "";
                                if (e.getData() != null) {
                                    Map<String, Object> eventData = (Map<String, Object>) e.getData();
                                    itemsExist = (List<OContactItem>) eventData.get("contacts");
                                    note1 = (String) eventData.get("note");
                                }
                                shareInfoSnippet(true, itemsExist, note1);
                            }
                        });
                        OISEditor parentISEditor = OISEditorTool.getParentISEditor(page);
                        editor.open();
                        editor.lockFrame(parentISEditor);
                    }
                });
            }
        });

    }

    /**
     * 显示更多面板(属性、引用、痕迹、版本),已打开则切换到指定页签
     *
     * @param code 要显示的页签
     */
    public void showMoreTabFrame(OISTabMoreModel.MoreTabCode code) {
        // One more-frame per info, cached under the id plus the suffix more, for example abc more.
        // A cached frame only switches its OISTabMorePanel to the requested tab and comes to
        // front. A new frame removes its cache entry in doDefaultCloseAction, so the next call
        // after closing builds it again.
        String frameId = String.format("%s more", model.getIsid());
        JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
        if (compFromCache != null) {
            try {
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
                cacheFrame.setSelected(true);
                return;
            } catch (PropertyVetoException ex) {
                // A vetoed selection is logged, and the code falls through to build a fresh frame
                // under the same cache key.
                log.error(OriLog.logStack(ex));
            }
        }
        moreFrame = new OISEditorMoreFrame() {
            @Override
            public void doDefaultCloseAction() {
                super.doDefaultCloseAction();
                OISEditorCache.removeCompFromCache(frameId);
            }
        };
        // The panel gets a fresh load of the info with its tpid rather than the model's copy.
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(model.getIsid(), model.getMapTpids().get(model.getIsid()), false);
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
     * 关闭指定信息的更多面板
     *
     * @param id 信息id
     */
    public void closeMoreTabFrame(String id) {
        // Closes the cached more-frame for the given id when one exists; failures are logged only.
        String frameId = String.format("%s more", id);
        JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
        if (compFromCache == null) {
            return;
        }
        try {
            ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
            cacheFrame.close();
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 导出信息,先选择导出的文件夹
     */
    public void exportIs() {
        // Only one folder chooser at a time: the flag is set before the chooser is configured and
        // reset by its close override. The controller is its window listener, so a chosen folder
        // arrives in actionCompleted(OLocalSelectFilesWindowEvent). The default file name is the
        // info title, and opening is deferred to the event thread.
        if (pathChooserOpened.get()) {
            return;
        }
        pathChooser = new OLocalSelectFilesWindow(adapter.getLocalString("ISEditor_OISEditorBatchController_Title_ChoosePath")) {
            @Override
            public void close() {
                super.close();
                pathChooserOpened.set(false);
            }
        };
        pathChooserOpened.set(true);
        pathChooser.setIsHasCheckBox(false);
        pathChooser.addWindowListener(this);
        pathChooser.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.PATH);
        pathChooser.setFileName(InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()));
        OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
        pathChooser.getTablePane().getModel().addFilter(fileListPhoneFilter);
        OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
        pathChooser.getFileTree().addLocalFileTreeFilter(treefilter);
        final OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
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
     * Second export step: the chosen folder is passed on to the format choice.
     */
    public void actionCompleted(OLocalSelectFilesWindowEvent e) {
        showChooseFormatFrame(e.getPath());
    }

    /**
     * 选择导出格式
     *
     * @param path 导出的文件夹
     */
    private void showChooseFormatFrame(final String path) {
        // The dformat comes from a fresh load of the current info, and a missing value means an
        // empty type. Yes goes back to the folder chooser when it still exists; No, relabelled
        // next, leads to the person chooser.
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
        // 上一步:重新选择文件夹
        chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFormatframe.close();
                if (pathChooser != null) {
                    pathChooser.open();
                    OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                    pathChooser.lockFrame(parentFrame);
                }
            }
        });
        chooseFormatframe.getBtnNo().setText(adapter.getLocalString("Pips_Operation_Next"));
        // 下一步:选择联系人后导出
        chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The format choice is read before the frame closes; the person frame's callback
                // then opens the export dialog with the folder, the format flag and the chosen
                // persons.
                final boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
                chooseFormatframe.close();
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
     * 另存为信息
     */
    private void saveAsInfo() {
        // Save-as requires a non-blank title. The chooser starts at the current node's life path,
        // with tree root [1] and the current title as file name.
        if (page.getCurTopic().isEmpty()) {
            page.showAlertFrame(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                    InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()), model.getInfoSnippet())));
            return;
        }
        String pathchoole = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
        OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"),
                pathchoole, 1, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
                adapter.getGlobalString("Global_Button_Save"), true, false, null, false, false);
        infoChoose.setFileName(page.getCurTopic());
        infoChoose.setTreePath("[1]");
        infoChoose.addListeners(new OPipsSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent e) {
                String wholePath = e.getPath();
                temppath = OISEditorTool.translate(PercNodeHelper.getSimplePath(wholePath));
                InfoSnippet cloneInfo = null;
                try {
                    // The model's info is replaced by a fresh load before cloning, and
                    // page.getValue copies the current view into the clone under the key saveas
                    // plus the id, so unsaved edits go into the new info while the stored info is
                    // left as loaded.
                    model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(model.getIsid(), "", false));
                    cloneInfo = (InfoSnippet) model.getInfoSnippet().clone();
                } catch (CloneNotSupportedException ex) {
                    log.error(OriLog.logStack(ex));
                }
                String pageKey = "saveas" + cloneInfo.getId();
                InfoSnippet infoNew = OISEditorProcessor.saveasInfoSnippet(page.getValue(cloneInfo, pageKey), temppath);
                if (e.isInGroup() && e.getGroupView() != null) {
                    // 另存到分组中
                    IsView groupView = e.getGroupView();
                    // Serial group target: the new info joins it with serialno one above the
                    // group's maximum, 5 after a maximum of 4. Version group target: it joins and
                    // receives a default version text when its version is blank.
                    if (groupView.isSerialGroup()) {
                        infoNew.setSerialGroupId(groupView.getId());
                        infoNew.getMainstruct().put("serialno", OISEditorProcessor.getMaxSerialNo(groupView.getId()) + 1);
                    } else if (groupView.isVersionGroup()) {
                        infoNew.setVersionGroupId(groupView.getId());
                        Object objVer = infoNew.getMainstruct().get("version");
                        if (objVer == null || objVer.toString().isEmpty()) {
                            infoNew.getMainstruct().put("version", "\u7248\u672c");
                        }
                    }
                } else {
                    // Outside a group, serialno is reset to 0 and version to empty.
                    infoNew.getMainstruct().put("serialno", 0);
                    infoNew.getMainstruct().put("version", "");
                }
                OISEditorFactory factory = new OISEditorFactory();
                HashMap<String, Object> initdata = new HashMap<>();
                initdata.put("percpath", temppath);
                initdata.put("infosnippet", infoNew);
                ONormalFrame iseditor = factory.createOISEditor(OISEditorFactory.OISEditorType.SAVEAS, initdata);
                factory.getOISEditorView().addISEditorListener(new ISEditorListener() {
                    @Override
                    public void fireISEditorChanged(ISEditorEvent editorEvent) {
                        // Event type 0 from the SAVEAS editor opens the first created id in the
                        // explorer, using the life path of the node found at temppath.
                        if (editorEvent.getType() == 0) {
                            // 另存完成后打开新信息
                            SwingUtilities.invokeLater(() -> {
                                OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView().getParentModel();
                                List<String> listIids = new ArrayList<>();
                                listIids.add(importmodel.getListIsid().get(0));
                                HashMap<String, Object> msg = new HashMap<>();
                                StringBuilder percpath = new StringBuilder();
                                percpath.append(PercNodeHelper.getLifePath(OISEditorProcessor.getPercNode("", temppath, false, false).getFullPathList()));
                                msg.put("percpath", percpath.toString());
                                msg.put("actiontype", "open");
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("ids", listIids);
                                msg.put("data", data);
                                OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
                            });
                        }
                    }
                });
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
     * 将附件区的文件另存为信息
     *
     * @param filepath 文件路径
     */
    private void saveAsInfoFromFile(final String filepath) {
        // The title is the file name without its extension, report.pdf giving report. Tree and
        // path filters get only the first file type the tool manager maps the extension to, or an
        // empty type list when it maps to none.
        File temp = new File(filepath);
        final String localtitle = OFileTool.getFileNameNoEx(temp.getName());
        String defaultpath = OISEditorProcessor.getDefaultPercPath();
        OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"),
                defaultpath, 1, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
                adapter.getGlobalString("Global_Button_Save"), true, false, null, false, false);
        infoChoose.setFileName(localtitle);
        infoChoose.setTreePath("[1]");
        // 只显示支持该文件类型的节点
        OPipsTreeFilterImportImpl treefilter = new OPipsTreeFilterImportImpl();
        List<String> treetype = new ArrayList<>();
        List<String> tools = ToolManager.getToolManager().getFileType(OFileTool.getExtensionName(temp.getName()));
        if (tools.size() > 0) {
            treetype.add(tools.get(0));
        }
        treefilter.setOldertypes(treetype);
        infoChoose.getPipsTree().addFilter(treefilter);
        OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
        filter.setOldertypes(treetype);
        infoChoose.getPathSelector().addFilter(filter);
        infoChoose.addListeners(new OPipsSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent e) {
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
                // The new info is built from the file and then receives the old info's structured,
                // app and business data and its user annotations; the old info is a clone filled
                // with the current view values.
                InfoSnippet newInfo = createIsByNormalFile(filepath, temppath);
                // 将原信息的结构化数据、应用数据和业务数据转移到新信息
                OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(),
                        newInfo.getIstemplate().getMainstructtpl(), false);
                OISEditorTool.transferAppData(oldInfo, newInfo);
                OISEditorTool.handleBussinessData(oldInfo, newInfo);
                InfoSource source = new InfoSource();
                source.setSrcChannel("OriExplorer");
                newInfo.setSource(source);
                // The file-based title is written only when the title field already holds a String
                // value.
                String titleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
                Object val = newInfo.getMainstruct().get(titleKey);
                if (val instanceof String) {
                    newInfo.getMainstruct().put(titleKey, localtitle);
                }
                List<Annotation> annotations = oldInfo.getAnnotations();
                for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
                    newInfo.addAnnotation(anno);
                }
                // Group handling matches saveAsInfo, but outside a group serialno and version are
                // left as the new info was created.
                if (e.isInGroup() && e.getGroupView() != null) {
                    // 另存到分组中
                    IsView groupView = e.getGroupView();
                    if (groupView.isSerialGroup()) {
                        newInfo.setSerialGroupId(groupView.getId());
                        newInfo.getMainstruct().put("serialno", OISEditorProcessor.getMaxSerialNo(groupView.getId()) + 1);
                    } else if (groupView.isVersionGroup()) {
                        newInfo.setVersionGroupId(groupView.getId());
                        Object objVer = newInfo.getMainstruct().get("version");
                        if (objVer == null || objVer.toString().isEmpty()) {
                            newInfo.getMainstruct().put("version", "\u7248\u672c");
                        }
                    }
                }
                OISEditorFactory factory = new OISEditorFactory();
                HashMap<String, Object> initdata = new HashMap<>();
                initdata.put("percpath", temppath);
                initdata.put("infosnippet", newInfo);
                ONormalFrame iseditor = factory.createOISEditor(OISEditorFactory.OISEditorType.SAVEAS, initdata);
                factory.getOISEditorView().addISEditorListener(new ISEditorListener() {
                    @Override
                    public void fireISEditorChanged(ISEditorEvent editorEvent) {
                        if (editorEvent.getType() == 0) {
                            // 另存完成后打开新信息
                            SwingUtilities.invokeLater(() -> {
                                OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView().getParentModel();
                                List<String> listIids = new ArrayList<>();
                                listIids.add(importmodel.getListIsid().get(0));
                                HashMap<String, Object> msg = new HashMap<>();
                                StringBuilder percpath = new StringBuilder();
                                percpath.append(PercNodeHelper.getLifePath(OISEditorProcessor.getPercNode("", temppath, false, false).getFullPathList()));
                                msg.put("percpath", percpath.toString());
                                msg.put("actiontype", "open");
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("ids", listIids);
                                msg.put("data", data);
                                OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
                            });
                        }
                    }
                });
                OBaseFrame editor = OISEditorTool.getParentFrame(page);
                iseditor.open();
                iseditor.lockFrame(editor);
            }
        });
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        // An open anti-select frame on the parent is closed before the chooser opens and locks the
        // parent.
        OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
        if (lockFrame != null) {
            lockFrame.close();
        }
        infoChoose.open();
        infoChoose.lockFrame(parentFrame);
    }

    /**
     * 根据普通文件创建信息
     *
     * @param filepath 文件路径
     * @param percpath 目标节点路径
     * @return 新建的信息
     */
    private InfoSnippet createIsByNormalFile(String filepath, String percpath) {
        // Local-format files are resolved into an info, keeping the resolver for getResolver, and
        // fall back to a blank info at percpath when resolving gives nothing; other files start
        // blank and receive unstructured data built from the file.
        File file = new File(filepath);
        String exttype = OFileTool.getExtensionName(file.getName());
        InfoSnippet infoSnippet = null;
        if (exttype.toLowerCase().equals(ToolUtility.LOCAL_DFORMAT)) {
            // 本地信息文件,解析为信息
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
            // The created time comes from image metadata for jpg and jpeg when available,
            // otherwise from the file's last-modified time.
            if (exttype.equalsIgnoreCase("jpg") || exttype.equalsIgnoreCase("jpeg")) {
                createdTime = ImageMetaUtil.getImgeCreatedTime(file);
            }
            if (createdTime == null) {
                createdTime = OriDate.getDate(file.lastModified());
            }
            infoSnippet.getMainstruct().put("createdtime", createdTime);
            // These four template ids also copy the created time into eventtime.
            if (istpl.getId().equals("22501") || istpl.getId().equals("22502") || istpl.getId().equals("22601")
                    || istpl.getId().equals("22602")) {
                infoSnippet.getMainstruct().put("eventtime", createdTime);
            }
        }
        if (!exttype.toLowerCase().equals(ToolUtility.LOCAL_DFORMAT)) {
            UnstruData unstrcData = new UnstruData();
            // Extensions ending in txt or html (xhtml included) are converted to htmlx, those
            // ending in xmind to cymind; any other file is referenced in place with its own
            // extension and size.
            if (!exttype.toLowerCase().endsWith("txt") && !exttype.toLowerCase().endsWith("html")) {
                if (exttype.toLowerCase().endsWith("xmind")) {
                    // xmind转换为cymind
                    try {
                        // A missing xmind file or a failed conversion still yields cymind data,
                        // with size 0 and no path.
                        if (!file.exists()) {
                            log.error("Import file failed,xmind file donot exist:" + filepath);
                            unstrcData.setFormat("cymind");
                            unstrcData.setSize(0L);
                        } else {
                            String cymindFilePath = MindMapUtils.xmindToCymind(filepath);
                            if (cymindFilePath != null && !cymindFilePath.isEmpty()) {
                                // A converted file without an extension falls back to cymind as
                                // its format.
                                String cymindExttype = OFileTool.getExtensionName(cymindFilePath).toLowerCase();
                                if (cymindExttype == null || cymindExttype.isEmpty()) {
                                    cymindExttype = "cymind";
                                }
                                unstrcData.setFormat(cymindExttype);
                                unstrcData.setSize(OFileTool.getFileSize(cymindFilePath));
                                unstrcData.setPath(cymindFilePath);
                                // Converted files are added to the model's temp file list.
                                model.getListTempFiles().add(cymindFilePath);
                            } else {
                                log.error("MindMapUtils.xmindToCymind failed,filapath:" + filepath);
                                unstrcData.setFormat("cymind");
                                unstrcData.setSize(0L);
                            }
                        }
                    } catch (Exception ex) {
                        OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                    }
                } else {
                    unstrcData.setFormat(exttype);
                    unstrcData.setSize(OFileTool.getFileSize(filepath));
                    unstrcData.setPath(filepath);
                }
            } else {
                // 文本和网页转换为htmlx
                HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
                try {
                    String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(filepath));
                    unstrcData.setFormat("htmlx");
                    unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
                    unstrcData.setPath(htmlxFilePath);
                    // The converter's own temporary file is removed, while the produced htmlx file
                    // is kept and recorded in the model's temp list.
                    htmlUtil.deleteTempFile();
                    model.getListTempFiles().add(htmlxFilePath);
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
            infoSnippet.setUnstruData(unstrcData);
        }
        return infoSnippet;
    }

    /**
     * 显示冲突解决框(另存为)
     *
     * @param conflict
     */
    public void showISConflictFrame(ConflictResolutionEx conflict) {
        // Conflict dialog for save-as; this controller is the listener, so the choice arrives in
        // conflictResolved.
        PipsConflictResolveModel conflictmodel = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
        conflictmodel.setIsConflictSingleInfo(conflict.isConflictSingleInfo());
        OConflictResolvePanel panel = new OConflictResolvePanel(conflictmodel);
        panel.addConflictResolvedListener(this);
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.open();
        ONormalFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }

    /**
     * 显示冲突解决框(保存)
     *
     * @param conflict
     */
    public void showISConflictFrameSave(ConflictResolutionEx conflict) {
        // Conflict dialog for a normal save. On a choice the dirty flags are cleared, the model's
        // info is refilled from the view, the choice is applied and the save thread starts; on
        // cancel, a null type or value, the lock and the close request are dropped.
        PipsConflictResolveModel conflictmodel = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
        conflictmodel.setIsConflictSingleInfo(conflict.isConflictSingleInfo());
        OConflictResolvePanel panel = new OConflictResolvePanel(conflictmodel);
        panel.addConflictResolvedListener(new ConflictResolvedListener() {
            @Override
            public void conflictResolved(ConflictResolvedEvent event) {
                ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
                Object value = event.getValue();
                if (resolutionType != null && value != null) {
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
                        // COVER deletes the conflicting info by its coverid before this one is
                        // saved.
                        case COVER:
                            // 覆盖:删除冲突的信息
                            OISEditorProcessor.deleteInfoSnippet(mapdata.get("coverid").toString(), true);
                            break;
                        // MERGE2GROUP takes the serialno from the dialog and joins the given
                        // serial group, or a default serial group created from the conflicting
                        // info when no group id is given, then asks for the group view. VERSION
                        // does the same with the version and version groups.
                        case MERGE2GROUP: {
                            // 合并为次序分组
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
                            model.setSaveAndAddGroupComp(true);
                            model.setNeedShowGroup(true);
                            break;
                        }
                        case VERSION: {
                            // 合并为版本分组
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
                            model.setSaveAndAddGroupComp(true);
                            model.setNeedShowGroup(true);
                            break;
                        }
                        default:
                            break;
                    }
                    model.startSaveInfoThread(info);
                    return;
                }
                // 取消冲突解决,解除保存锁
                model.setNeedClose(false);
                model.getCurInfoData().setSavelock(false);
            }
        });
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        frame.open();
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }

    @Override
    public void conflictResolved(ConflictResolvedEvent event) {
        // Applies a save-as conflict choice to the model's save-as info; a null type or value
        // returns without other changes. Fields are set only when the mainstruct already has them,
        // which the name loops check. RENAME and COPY reset serialno to 0 and version to empty
        // where enabled, MERGE2GROUP takes serialno and clears version, VERSION takes version and
        // resets serialno. Then the waiting panel opens and the save-as thread starts.
        ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
        Object value = event.getValue();
        if (resolutionType == null || value == null) {
            return;
        }
        Map<String, Object> mapdata = (Map<String, Object>) value;
        switch (resolutionType) {
            case RENAME:
            case COPY: {
                // 改名或复制:清空次序号和版本号
                OISEditorTool.setTopicValue(model.getInfoSaveAs(), mapdata.get("localtitle"));
                if (InfoSnippetHelper.isEnableSerialno(model.getInfoSaveAs().getIstemplate())) {
                    MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("serialno")) {
                            mainstruct.put(fieldName, 0);
                            break;
                        }
                    }
                }
                if (InfoSnippetHelper.isEnableVersion(model.getInfoSaveAs().getIstemplate())) {
                    MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("version")) {
                            mainstruct.put(fieldName, "");
                            break;
                        }
                    }
                }
                break;
            }
            case MERGE2GROUP: {
                MainStruct maincontent = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : maincontent.getFieldNames()) {
                    if (fieldName.equals("serialno")) {
                        maincontent.put(fieldName, mapdata.get("serialno"));
                        break;
                    }
                }
                if (InfoSnippetHelper.isEnableVersion(model.getInfoSaveAs().getIstemplate())) {
                    MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("version")) {
                            mainstruct.put(fieldName, "");
                            break;
                        }
                    }
                }
                break;
            }
            case VERSION: {
                MainStruct maincontent = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : maincontent.getFieldNames()) {
                    if (fieldName.equals("version")) {
                        maincontent.put(fieldName, mapdata.get("version"));
                        break;
                    }
                }
                if (InfoSnippetHelper.isEnableSerialno(model.getInfoSaveAs().getIstemplate())) {
                    MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("serialno")) {
                            mainstruct.put(fieldName, 0);
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        page.openWaitingPanel();
        model.startSaveAsInfoThread();
    }

    @Override
    public void verticalFolded(VerticalFolderEvent e) {
        // The group-list folder sets down to the opposite of up and then minimises or restores the
        // list; the page itself only sets whether structured data shows, and any other folder also
        // refreshes the max-editor button.
        boolean up = e.isUp();
        if (e.getSource().equals(page.getVerticalFolder())) {
            model.setDown(!up);
            // 分组栏
            if (!model.isDown()) {
                page.minISGroupList();
            } else {
                page.resetISGroupList();
            }
        } else if (e.getSource().equals(page)) {
            model.setShowStruct(up);

        } else {
            // 结构化信息
            model.setShowStruct(up);
            page.setMaxEditorButtonState();
        }
    }

    @Override
    public void maxEditorChanged(MaxEditorEvent e) {
        // Maximising hides structured data, maximises the unstructured editor, folds a shown and
        // expanded group list, and maximises the parent frame. Restoring shows structured data and
        // the normal editor again; the group list and parent frame are not changed back here.
        model.setMaxEditor(e.isMax());
        if (e.isMax()) {
            // 最大化,不显示结构化信息
            model.setShowStruct(false);
            page.maxUnstrucEditor(true);
            // 收起分组栏
            if (model.isNeedShowGroup() && model.isDown()) {
                model.setDown(false);
                page.getVerticalFolder().getModel().setIsUp(true);
                page.minISGroupList();
            }
            // 最大化主界面
            page.maxParentFrame();
        } else {
            model.setShowStruct(true);
            page.maxUnstrucEditor(false);
        }

    }

    @Override
    public void customStateChanged(CustomChangeEvent event) {
        // openfile opens an attachment read-only, saveas turns it into a new info; null or empty
        // change types are ignored.
        String changeType = event.getChangeType();
        if (changeType == null || changeType.isEmpty()) {
            return;
        }
        Map<String, Object> data = event.getData();
        if (changeType.equals("openfile")) {
            //filepath为附件区的文件
            String filepath = data.get("filepath").toString();
            String extensionName = OFileTool.getExtensionName(filepath);
            String fileType = FileHelper.getFileTypeByName(extensionName);
            if (fileType == null) {
                log.error("Unsupport File Type,File ExtensionName:" + extensionName);
                OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_CompressEditor_Tip_NoOpen"));
                return;
            }
            File fileOpen = new File(filepath);
            // Read-only editors are cached by file path: the first open creates and caches one,
            // later opens activate the cached editor. The parent's anti-select frame is closed
            // either way before showing it.
            JComponent compFromCache = OISEditorCache.getCompFromCache(filepath);
            if (compFromCache == null) {
                Map<String, Object> initdata = new HashMap<>();
                initdata.put("filetype", fileType);
                initdata.put("filepath", filepath);
                // 窗口标题
                initdata.put("containerTitle", fileOpen.getName() + " (" + adapter.getLocalString("ISEditor_CompressEditor_Tip_ReadOnly") + ")");
                // The window title is the file name followed by the localized read-only label in
                // parentheses.
                OISEditorFactory editorFactory = new OISEditorFactory();
                OISEditor editor = (OISEditor) editorFactory.createOISEditor(OISEditorFactory.OISEditorType.READONLY, initdata);
                if (editor != null) {
                    OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                    OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                    if (lockFrame != null) {
                        lockFrame.close();
                    }
                    editor.open(2);
                    OISEditorCache.putCompToCache(filepath, editor);
                }
            } else {
                OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                if (lockFrame != null) {
                    lockFrame.close();
                }
                OISEditor editor = (OISEditor) compFromCache;
                editor.active();
            }
        } else if (changeType.equals("saveas")) {
            //filepath为附件区的文件
            String filepath = data.get("filepath").toString();
            String extensionName = OFileTool.getExtensionName(filepath);
            //另存为功能支持本地信息导入
            if (extensionName != null && extensionName.equalsIgnoreCase(ToolUtility.LOCAL_DFORMAT)) {
                // Local-format files skip the type check, while other files need a supported type;
                // both paths end in saveAsInfoFromFile.
                saveAsInfoFromFile(filepath);
            } else {
                String fileType = FileHelper.getFileTypeByName(extensionName);
                if (fileType == null) {
                    log.error("Unsupport File Type,File ExtensionName:" + extensionName);
                    OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_CompressEditor_Tip_NoSaveas"));
                    return;
                }
                saveAsInfoFromFile(filepath);
            }
        }
    }

    /**
     * true冲突,false未冲突
     *
     * @param info
     * @return
     */
    private boolean checkCycleTypeAndTimeScopeRelation(InfoSnippet info) {
        boolean ret = false;
        if (info.getFullpathList().contains("2005")) {
            // cycle_type和起止时间的关系,先拿cycle_type判断,
            // 然后用开始和结束时间相减,看是否超出范围
            Object cycletype = page.getCompositeEditor().getCompByFieldname("cycle_type").getValue();
            if (cycletype != null && cycletype instanceof String) {
                String type = (String) cycletype;
                if (type != null && !type.equals("1")) {
                    // 开始,结束时间一起转换并判断
                    Date start = (Date) page.getCompositeEditor().getCompByFieldname("procstarttime").getValue();
                    Date end = (Date) page.getCompositeEditor().getCompByFieldname("procendtime").getValue();
                    String[] arrType = type.split("-");
                    if (arrType == null || arrType.length < 1) {
                        return ret;
                    }
                    String _type = arrType[0];
                    long scope = end.getTime() - start.getTime();
                    final long daytime = 24 * 60 * 60 * 1000;
                    long typescope = daytime;
                    if (_type.equals("3")) {
                        // "一周"
                        typescope = 7 * daytime;
                    } else if (_type.equals("4")) {
                        //  "两周"
                        typescope = 14 * daytime;
                    } else if (_type.equals("5")) {
                        //  "一月"
                        typescope = 30 * daytime;
                    } else if (_type.equals("6")) {
                        //  "一季"
                        typescope = 90 * daytime;
                    } else if (_type.equals("7")) {
                        //  "半年"
                        typescope = 365 * daytime / 2;
                    } else if (_type.equals("8")) {
                        //  "一年"
                        typescope = 365 * daytime;
                    }
                    if (typescope != 0 && scope >= typescope) {
                        // 周期检测不符合
                        ret = true;
                        showAlertDialogWithRemark(adapter.getLocalString("ConflictResolveDialog_Tip_Cycle"),
                                adapter.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"), FrameUtil.getParentFrame(page));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Static alert with a message line and a gray remark below it, locked to the given frame.
     * Heights follow the frame size set first: a frame 270 high gives a 30 px top spacer and a 90
     * px remark area.
     */
    public static void showAlertDialogWithRemark(String content, String remark, OBaseFrame pane) {
        ONormalFrame alertframe = new ONormalFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                pane.getFrameClass(), true, new boolean[]{false, false, true});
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
        // The remark area is disabled so it cannot be edited, and its text color therefore comes
        // from the disabled-text color.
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
     * Shows the sort panel on the parent's glass pane for the loaded infos, in view order. Its
     * position is the button's screen point converted into glass coordinates: button x 500, frame
     * x 100, left border 4 and width offset 20 give x 376.
     */
    public void sortGroup(JComponent comp) {
        Point locationOnScreen = comp.getLocationOnScreen();
        List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
        for (int i = 0; i < model.getCurIsViews().size(); i++) {
            String id = model.getCurIsViews().get(i).getId();
            if (model.getMapInfoData().containsKey(id)) {
                InfoSnippet info = model.getMapInfoData().get(id).getInfo();
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        listPane = new OInfoListPanel(infos, model.getInfoSnippet());
        final OBaseFrame editor = OISEditorTool.getParentFrame(page);
        final JPanel glass = editor.getGlassPanel();
        // Any action empties and hides the glass pane; save also applies the new order through
        // updateInfoSortnum.
        listPane.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // GlassPanel
                glass.removeAll();
                glass.setVisible(false);
                if (e.getActionCommand().equals("save")) {
                    updateInfoSortnum();
                }

            }
        });
        glass.add(listPane);
        Point locationGlass = editor.getLocationOnScreen();
        Insets borderInsets = editor.getBorder().getBorderInsets(editor);
        listPane.setBounds(locationOnScreen.x - locationGlass.x - borderInsets.left - adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_OFFSET_W"),
                locationOnScreen.y - locationGlass.y - borderInsets.bottom - adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_OFFSET_H"),
                adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_WIDTH"), adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_HEIGHT"));
        glass.setVisible(true);
    }

    /**
     * 窗口移动后重定位排序面板
     */
    public void relocationSortPanel() {
        // Runs later on the event thread and repositions the sort panel against the group list's
        // sort button with the same formula as sortGroup; nothing happens without a group list or
        // a visible panel.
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
                listPane.setBounds(locationOnScreen.x - locationGlass.x - borderInsets.left - adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_OFFSET_W"),
                        locationOnScreen.y - locationGlass.y - borderInsets.bottom - adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_OFFSET_H"),
                        adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_WIDTH"), adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_HEIGHT"));
                editor.getGlassPanel().revalidate();
                editor.getGlassPanel().repaint();
            }
        });
    }

    /**
     * 更新信息的排序号(页面上形成顺序)
     */
    public void updateInfoSortnum() {
        // Reloads the group's stored member order and makes it the model's id list. Each view gets
        // sortnum equal to its 1-based position, so order C, A, B gives A 2, and an id missing
        // from the order gets 0. The views are then sorted, the group list and title refreshed and
        // event 4 fired.
        List<String> isids = null;
        if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
            isids = OISEditorProcessor.getSerialGroup(model.getInfoSnippet().getSerialGroupId()).getInfoids();
        } else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
            isids = OISEditorProcessor.getVersionGroup(model.getInfoSnippet().getVersionGroupId()).getInfoids();
        }
        if (isids == null || isids.isEmpty()) {
            return;
        }
        model.setListIsid(isids);
        cSortnum = new IsViewSortnumComparator();
        List<IsView> curIsViews = model.getCurIsViews();
        IsView isView = null;
        for (int i = 0; i < curIsViews.size(); i++) {
            //刷新排序号
            isView = curIsViews.get(i);
            int index = isids.indexOf(isView.getId());
            index++;
            isView.put("sortnum", index);
            InfoData infodata = model.getMapInfoData().get(isView.getId());
            if (infodata != null) {
                // Serial group members also get the position as serialno in property, mainstruct
                // and the old field, plus a refreshed frame title and switch-button title.
                if (infodata.getInfo().getInfoType() == InfoType.GROUP_SERIAL) {
                    if (isView.getId().equals(model.getInfoSnippet().getId())) {
                        model.getInfoSnippet().getProperty().put("serialno", index);
                        model.getInfoSnippet().getMainstruct().put("serialno", index);
                        model.getInfoSnippet().setSerialNo(index);    //旧属性也需要刷新
                    }
                    infodata.getInfo().getProperty().put("serialno", index);
                    infodata.getInfo().getMainstruct().put("serialno", index);
                    infodata.getInfo().setSerialNo(index);    //旧属性也需要刷新
                    infodata.updateFrameTitle();
                    if (page.getMapSwitcher().get(isView.getId()) != null) {
                        ((OPercPathSwitchButton) page.getMapSwitcher().get(isView.getId())).getButtonModel().setTitle(infodata.getFrameTitle());
                    }
                }
                // sortnum on the loaded info is set for every member, serial or not.
                infodata.getInfo().setSortnum(index); //刷新map
            }
        }
        // map中最新次序数据
        Collections.sort(model.getCurIsViews(), cSortnum);
        // ISGroupPane 排序完成
        page.refreshGroupList();
        // 显式刷新标题
        model.setFrameTitle(model.getCurInfoData().getFrameTitle());
        page.fireISEditorChanged(new ISEditorEvent(4, model));
    }


    /**
     * 修改分组名称
     */
    private void renameGroup(final InfoSnippet info) {
        // Only serial and version groups can be renamed. The old name is kept in a field, which
        // the dialog's checkString compares against.
        String infoid = info.getNodeid();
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
        String groupTypeName = adapter.getLocalString(serialGroup != null ? "Pips_Group_Serial" : "Pips_Group_Version");
        ONameEditDialog nameEditor = new ONameEditDialog(adapter.getLocalString("Pips_Group_RenameGroup"),
                String.format(adapter.getLocalString("Pips_Group_TipInput"),
                        groupTypeName), adapter.getLocalString("Pips_Group_SameName")) {
            @Override
            public boolean checkString(String str) {
                // Keeping the old name is always accepted; any other name goes through the group
                // conflict check at the info's node, and a conflict shows the same-name text and
                // rejects the input.
                if (str.equals(oldGroupName)) {
                    return true;
                }
                Map<String, Object> mapdata = new HashMap<>();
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
                    this.getCheckLabel().setText(adapter.getLocalString("Pips_Group_SameName"));
                    return false;
                }
                return true;
            }

            @Override
            public void btnOkClick() {
                // The trimmed name is set on the group object at once; the store update runs on
                // the pool, then the dialog closes on the event thread and the group list is
                // refreshed.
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
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                showWaiting("", false);
                                close();
                            }
                        });

                        // 刷新分组栏
                        page.refreshGroupList();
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
     * 添加分组成员
     */
    public void addIs() {
        // 不支持非结构化数据时直接新建,不弹出菜单
        if (!InfoSnippetHelper.isEnableUnstrucData(model.getInfoSnippet().getIstemplate())) {
            // Templates without unstructured data skip the chooser and create a member directly.
            newGroupInfo(null, null);
            return;
        }

        // Non-group infos return below. The chooser offers import, load or creation of one of the
        // listed types; the type list is empty for paths containing [1583].
        InfoSnippet info = model.getInfoSnippet();
        String groupTypeName = null;
        if (info.getInfoType() == InfoType.GROUP_SERIAL) {
            groupTypeName = adapter.getLocalString("Pips_Group_Serial");
        } else if (info.getInfoType() == InfoType.GROUP_VERSION) {
            groupTypeName = adapter.getLocalString("Pips_Group_Version");
        } else {
            return;
        }
        // 指定节点下不提供新建类型
        List<String> types = null;
        if (info.getFullpathList().contains("[1583]")) {
            types = new ArrayList<String>();
        } else {
            List<FileTypeEnum> enableFileTypes = InfoSnippetHelper.getEnableFileTypes(info.getIstemplate());
            types = OISEditorProcessor.getCanNewFileTypes(enableFileTypes);
        }

        final ChooseGroupMemberAddWayFrame selector = new ChooseGroupMemberAddWayFrame(
                String.format(adapter.getLocalString("Pips_Group_AddMember"),
                        groupTypeName),
                adapter.getLocalString("Pips_Group_Add_SelectType"), types) {

            @Override
            public void waySelected(String type) {
                // The waiting pane only covers setting up and opening the import or load window;
                // the actual work continues from those windows' callbacks.
                if (type.equals("import_member")) {
                    // 从机器导入
                    page.showWaitingPane();
                    importGroupInfo(InfoSnippetHelper.getEnableFileFormats(model.getInfoSnippet().getIstemplate()));
                    page.closeWaitingPane();

                } else if (type.equals("load_member")) {
                    // 加载已有信息
                    page.showWaitingPane();
                    loadInfoToGroup();

                    page.closeWaitingPane();
                } else {
                    //复合信息选择新建的类型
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
     * 将选择的信息添加到组内
     */
    private void loadInfoToGroup() {
        // Picks existing infos to load into the group. Already opened infos and group members are
        // hidden, with the cache's id list extended in place, and the path filter receives the
        // current group id.
        try {
            // 树的路径(固定)
            String treePath = "[1]";
            // 当前信息所在路径
            String newPath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList());
            OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(
                    adapter.getLocalString("Pips_Operation_Window_ADDNewSerino"), newPath, 1, adapter.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"), true, "", adapter.getLocalString("Pips_Operation_Next"), false, false, "", true, true);
            fileWin.setTreePath(treePath);
            // 隐藏已打开的信息和组内信息
            IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
            List<String> filterIds = OISEditorCache.getOpenedIsids();
            filterIds.addAll(model.getListIsid());
            filter.setIds(filterIds);
            fileWin.getTablePane().getModel().addFilter(filter);
            // 创建路径过滤器(分组类型)
            OPathSelectorFilterLoadGroupInfo pathSelectFilter = new OPathSelectorFilterLoadGroupInfo();
            String groupid = "";
            //设置过滤器的id
            if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
                groupid = model.getInfoSnippet().getSerialGroupId();
            } else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
                groupid = model.getInfoSnippet().getVersionGroupId();
            }
            // 将当前分组添加到分组过滤器(不在同一分组下)
            pathSelectFilter.getGroupidList().add(groupid);
            fileWin.getPathSelector().addFilter(pathSelectFilter);
            fileWin.addListeners(new OPipsSelectFilesWindowListener() {
                @Override
                public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
                    // Selected ids go to a LOAD_INFO editor with the group id and source type 1;
                    // when it reports event type 0, doAfterLoadSerialnoVersion offers to delete
                    // the originals.
                    fileWin.close();
                    List<IsView> islist = (List<IsView>) opsfwe.getInfors();
                    // 弹出加载到分组窗口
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
                    final ONormalFrame iseditor = factory.createOISEditor(OISEditorFactory.OISEditorType.LOAD_INFO, initdata);
                    //添加事件监听
                    factory.getOISEditorView().addISEditorListener(new ISEditorListener() {
                        @Override
                        public void fireISEditorChanged(ISEditorEvent iSEditorEvent) {
                            if (iSEditorEvent.getType() == 0) {
                                OISEditorImportModel parentModel = (OISEditorImportModel) factory.getOISEditorView().getParentModel();
                                // 分别处理了 序列化和版本化加载进来的信息
                                if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
                                    doAfterLoadSerialnoVersion(islist, true);
                                } else {
                                    doAfterLoadSerialnoVersion(islist, false);
                                }
                            }
                        }
                    });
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
     * 批量加载信息到分组之后,询问是否删除原信息
     *
     * @param views
     * @param isSerialno true- 次序 false-版本
     */
    private void doAfterLoadSerialnoVersion(List<IsView> views, boolean isSerialno) {
        // Several views give a message with the kind, the first view's node name and the count.
        // One view gives a message with its title, suffixed with _ and the version, or with _ and
        // the serialno when the version is blank and serialno is a non-zero Integer, so Plan with
        // serialno 3 becomes Plan_3.
        if (views == null || views.isEmpty()) {
            return;
        }

        // 从配置获取参数
        String title = adapter.getLocalString("AfterLoadSerialnoVersion_Title");
        String msg = "";
        if (views.size() > 1) {
            msg = adapter.getLocalString("AfterLoadSerialnoVersion_Tipmsg_DeleteOnes");
            String nodeid = views.get(0).get("nodeid").toString();
            Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, true, true);
            String nodename = percNode.getDispName();
            if (isSerialno) {
                msg = String.format(msg, adapter.getLocalString("AfterLoadSerialnoVersion_Tip_Serialno"), nodename, views.size());
            } else {
                msg = String.format(msg, adapter.getLocalString("AfterLoadSerialnoVersion_Tip_Version"), nodename, views.size());
            }
        } else {
            msg = adapter.getLocalString("AfterLoadSerialnoVersion_Tipmsg_DeleteOne");
            String nodeid = views.get(0).get("nodeid").toString();
            Percnode percNode = OISEditorProcessor.getPercNode("", nodeid, true, true);
            String nodename = percNode.getDispName();
            String localtitle = views.get(0).get("localtitle").toString();
            Object objVer = views.get(0).get("version");
            if (objVer != null && !objVer.toString().isEmpty()) {
                localtitle = localtitle.concat("_");
                localtitle = localtitle.concat(objVer.toString());
            } else {
                Object objSer = views.get(0).get("serialno");
                if (objSer != null && (Integer) objSer != 0) {
                    localtitle = localtitle.concat("_");
                    localtitle = localtitle.concat(objSer.toString());
                }
            }
            if (isSerialno) {
                msg = String.format(msg, adapter.getLocalString("AfterLoadSerialnoVersion_Tip_Serialno"), nodename, localtitle);
            } else {
                msg = String.format(msg, adapter.getLocalString("AfterLoadSerialnoVersion_Tip_Version"), nodename, localtitle);
            }
        }
        // 确认删除(加载到分组的原始信息)
        OConfirmFrame confirm = new OConfirmFrame(title, "", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true}) {
            @Override
            public void btnOkClick() {
                close();
                String msg = adapter.getLocalString("AfterLoadSerialnoVersion_Confirm_Delete");
                // Deletion needs a second confirmation. Its Yes swaps the work pane for a waiting
                // view, disables the buttons and deletes every view on a named thread, all under
                // one operation id from createGlobalSimpleID, then closes.
                OConfirmFrame confirmDelete = new OConfirmFrame(this.title, "", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true}) {
                    @Override
                    public void btnOkClick() {
                        final OWaiting waitpane = new OWaiting(adapter.getLocalString("AfterLoadSerialnoVersion_Tip_DeleteInfo"));
                        this.getWorkpane().removeAll();
                        this.setWorkPane(waitpane);
                        this.setCloseButtonEnabled(false);
                        this.getBtnYes().setEnabled(false);
                        this.getBtnClose().setEnabled(false);
                        revalidate();
                        repaint();
                        // 更新过程等待
                        Thread threadDelete = new Thread() {
                            @Override
                            public void run() {
                                // 生成一个操作id
                                String operid = DataStoreUtil.createGlobalSimpleID();
                                for (int i = 0; i < views.size(); i++) {
                                    OISEditorProcessor.deleteInfoSnippet(views.get(i).getId(), false, operid);
                                }
                                // 关闭删除确认框
                                close();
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
     * 从机器导入
     */
    private void importGroupInfo(final List<String> dformat) {
        // Imports local or device files as group members. The chooser allows several files and
        // filters by the template's formats. On completion the copying runs on a separate named
        // thread, so the waiting frame's cancel can be used meanwhile; on failure all temp files
        // are deleted and the list cleared, otherwise an IMPORT editor opens with the paths and
        // group settings.
        try {
            log.info("importNewSerialno start");
            OLocalSelectFilesWindow localFileWindow = new OLocalSelectFilesWindow(
                    adapter.getLocalString("Pips_Operation_Window_ImportNewSerino"),
                    adapter.getLocalString("Pips_Operation_Window_ImportAndExport_LabelText"),
                    false, null, null,
                    adapter.getLocalString("Pips_Operation_Next"),
                    OLocalSelectFilesWindow.ChooseDataType.FILE,
                    true,
                    adapter.getLocalString("Pips_Operation_Window_Import_CheckBoxText"),
                    true, true);
            localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
            localFileWindow.setMultipleChoice(true);
            localFileWindow.setIsHasCheckBox(false);
            if (!InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
                localFileWindow.setIsHasCheckBox(false);
            }
            // 创建table过滤器
            OFileListTableFilter filter = new OFileListTableFilter();
            filter.setDformat(dformat);
            localFileWindow.getTablePane().getModel().addFilter(filter);
            localFileWindow.naviToDefaultPath();
            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {
                public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
                    log.info("localFileWindow btnok clicked,exec actionCompleted");
                    Thread thread = new Thread() {
                        public void run() {
                            List<FileItem> files = olsfwe.getFiles();
                            List<String> filePathes = new ArrayList<String>();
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
                            // Source type 1 and the addgroupinfo flag are passed together with the
                            // group id for the matching group type.
                            ONormalFrame iseditor = factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
                            //添加事件监听
                            factory.getOISEditorView().addISEditorListener(new ISEditorListener() {
                                @Override
                                public void fireISEditorChanged(ISEditorEvent iSEditorEvent) {
                                    if (iSEditorEvent.getType() == 0) {
                                        OISEditorImportModel parentModel = (OISEditorImportModel) factory.getOISEditorView().getParentModel();
                                    }
                                }
                            });
                            OBaseFrame editor = OISEditorTool.getParentFrame(page);
                            iseditor.open();
                            iseditor.lockFrame(editor);
                        }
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
     * 新建
     */
    private void newGroupInfo(String filetype, List<String> filepaths) {
        // Serial groups pass the current view, group id, file type and paths to the serial frame;
        // version groups pass the node, a copy of the current views, the version group id under
        // the key sergroupid and CREATE_DEFAULT_IS. On close both delete the temp import files and
        // clear the list when data has a non-empty filepath entry and the list is not empty.
        if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
            Map<String, Object> data = new HashMap<>();
            data.put("selectedIsview", OISEditorProcessor.transformInfoSnippet(model.getInfoSnippet()));
            data.put("sergroupid", model.getInfoSnippet().getSerialGroupId());
            data.put("filetype", filetype);
            data.put("filepaths", filepaths);
            CreateSerialnoFrame serialnoFrame = new CreateSerialnoFrame(data) {
                @Override
                public void doAfterClose() {
                    if ((data.get("filepath") != null && !data.get("filepath").toString().isEmpty()) && !listTempImport.isEmpty()) {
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
            // 新建版本信息
            List<IsView> curListView = new ArrayList<IsView>();
            curListView.addAll(model.getCurIsViews());
            Map<String, Object> data = new HashMap<>();
            data.put("nodeid", model.getInfoSnippet().getNodeid());
            data.put("isviews", curListView);
            data.put("filetype", filetype);
            data.put("sergroupid", model.getInfoSnippet().getVersionGroupId());
            data.put("filepaths", filepaths);
            data.put("createtype", CreateVersionFrame.CreateVersionType.CREATE_DEFAULT_IS);
            CreateVersionFrame serialnoFrame = new CreateVersionFrame(data) {
                @Override
                public void doAfterClose() {
                    if ((data.get("filepath") != null && !data.get("filepath").toString().isEmpty()) && !listTempImport.isEmpty()) {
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
     * 拷贝文件到临时目录
     *
     * @param thread
     * @param fileItems -所有选中的文件
     * @param pathList  -将会拷贝到临时地址的文件路径列表
     * @return
     */
    private boolean createTempFiles(Thread thread, List<FileItem> fileItems, List<String> pathList) {
        // Copies selected device files one at a time into temp folders named by the current time
        // in milliseconds, and passes local files through by path; every temp copy is recorded in
        // listTempImport. It succeeds only if every item yielded a path: 3 items where one device
        // copy returns nothing give 2 paths and failure, as do items from any other source.
        stopLoad = false;
        File tempfile = null;
        List<String> filePathes = new ArrayList<>();
        List<FileItem> phoneItems = new ArrayList<>();
        boolean hasPhonefile = false;
        boolean hasException = false;
        boolean successful = true;
        FileItemManager manager = new FileItemManager();
        Iterator<FileItem> it = fileItems.iterator();
        while (it.hasNext()) {
            FileItem fileItem = it.next();
            if (fileItem.getSource().equals(DataSource.Phone)) {
                //至少有一个手机文件显示等待动画
                if (waitingFrame != null && !hasPhonefile) {
                    // The waiting frame opens at the first device file only, after its cancel
                    // handling is wired.
                    addListenerToWaitingFrame(thread);
                    OBaseFrame editor = OISEditorTool.getParentFrame(page);
                    waitingFrame.open();
                    waitingFrame.lockFrame(editor);
                }
                hasPhonefile = true;
                phoneItems.clear();
                phoneItems.add(fileItem);
                try {
                    if (!stopLoad) {
                        filePathes = manager.copyFilesFromDevice(phoneItems, DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + File.separator + (new Date().getTime()));
                        if (filePathes != null && !filePathes.isEmpty() && filePathes.get(0) != null && !filePathes.get(0).isEmpty()) {
                            tempfile = new File(filePathes.get(0));//获得拷贝到临时目录下的文件
                            listTempImport.add(tempfile);//保存文件放在了临时目录的下的文件列表下
                            pathList.add(tempfile.getPath());
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    // A copy exception ends the loop and clears the collected paths.
                    hasException = true;
                    successful = false;
                    pathList.clear();
                    log.error(e);
                    break;
                }
            } else if (fileItem.getSource().equals(DataSource.System)) {
                pathList.add(fileItem.getPath());
            }
        }
        final int totalCount = fileItems.size();
        if (pathList.size() != totalCount) {
            successful = false;
        }
        // stopLoad is volatile because the waiting frame's close sets it on the event thread while
        // this loop runs on the import thread; a cancel returns false at once.
        if (stopLoad) {
            return false;
        }
        // The waiting frame is closed normally whenever it was opened; the alert appears only on
        // failure, and the path list is emptied then.
        if (!successful) {
            if (hasPhonefile) {
                normalCloseWaitingFrame();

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
     * 普通关闭等待框
     */
    private void normalCloseWaitingFrame() {
        // A no-op executer replaces the cancel executer before closing, so a normal close does not
        // set stopLoad.
        OBaseFrameExecuter frameExecuter = new OBaseFrameExecuter() {
            public void doBeforeClose() {
            }

            public void doAfterClose() {
            }
        };
        waitingFrame.setFrameExecuter(frameExecuter);
        waitingFrame.close();
    }

    /**
     * 为等待框添加监听器
     * 在拷贝文件过程中用户主动关闭等待框时停止拷贝
     */
    private void addListenerToWaitingFrame(final Thread thread) {
        // The waiting frame is reused, so earlier cancel listeners are removed first. Cancel
        // closes the frame, and the executer's doBeforeClose sets stopLoad, which the copy loop
        // checks before its next file; the thread is only written to the log.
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
            public void doBeforeClose() {
                stopLoad = true;
                log.info("thread.stop —" + thread);
            }

            public void doAfterClose() {
            }
        };
        waitingFrame.setFrameExecuter(frameExecuter);

    }


    /**
     * 从分组中移除
     */
    public void removeIs() {
        // No is relabelled OK and does the work. The title after removal is the title plus _ and
        // the serialno or version name, Plan at serialno 2 giving Plan_2. A title conflict at the
        // model path opens the removal conflict dialog on a clone; otherwise the group id is
        // cleared, serialno or version reset, the title set and the remove thread started.
        OConfirmFrame frame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
                "OISEditor", adapter.getLocalString("OISEditor_Tip_RemoveGroupInfo"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{false, true, true}) {

            @Override
            public void btnNoClick() {
                super.btnNoClick();
                String localtitle = "";
                if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
                    localtitle = InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()) + "_" + model.getInfoSnippet().getSerialNo();
                } else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
                    localtitle = InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()) + "_" + model.getInfoSnippet().getVersionName();
                }
                Map<String, Object> mapdata = new HashMap<>();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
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
                        localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet) + "_" + infoSnippet.getSerialNo();
                        infoSnippet.setSerialGroupId("");
                        infoSnippet.getMainstruct().put("serialno", 0);
                    } else if (infoSnippet.getInfoType() == InfoType.GROUP_VERSION) {
                        localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet) + "_" + infoSnippet.getVersionName();
                        infoSnippet.setVersionGroupId("");
                        infoSnippet.getMainstruct().put("version", "");
                    }
                    String localTitleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
                    infoSnippet.getMainstruct().put(localTitleKey, localtitle);
                    model.startRemoveInfoThread();
                }
            }
        };
        frame.getBtnNo().setText(
                adapter.getGlobalString("Global_Button_Ok"));
        frame.getBtnClose().setText(
                adapter.getGlobalString("Global_Button_Cancel"));
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.open();
        frame.lockFrame(parent);
    }

    /**
     * Every choice first clears the clone's current group membership. RENAME and COPY also set the
     * chosen title, COVER deletes the conflicting info, MERGE2GROUP and VERSION join the target
     * group or a newly created default group. The clone then becomes the model's info and the
     * remove thread starts; a null choice does nothing.
     */
    public void showISConflictFrameRemove(ConflictResolutionEx conflict, final InfoSnippet info) {
        PipsConflictResolveModel conflictmodel = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
        conflictmodel.setIsConflictSingleInfo(conflict.isConflictSingleInfo());
        OConflictResolvePanel panel = new OConflictResolvePanel(conflictmodel);
        panel.addConflictResolvedListener(new ConflictResolvedListener() {
            @Override
            public void conflictResolved(ConflictResolvedEvent event) {
                ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
                Object value = event.getValue();
                if (resolutionType != null && value != null) {
                    Map<String, Object> mapdata = (Map<String, Object>) value;
                    if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME)) {
                        OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
                        if (info.getInfoType() == InfoType.GROUP_SERIAL) {
                            info.setSerialGroupId("");
                            info.getMainstruct().put("serialno", 0);
                        } else if (info.getInfoType() == InfoType.GROUP_VERSION) {
                            info.setVersionGroupId("");
                            info.getMainstruct().put("version", "");
                        }
                    } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
                        OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
                        if (info.getInfoType() == InfoType.GROUP_SERIAL) {
                            info.setSerialGroupId("");
                            info.getMainstruct().put("serialno", 0);
                        } else if (info.getInfoType() == InfoType.GROUP_VERSION) {
                            info.setVersionGroupId("");
                            info.getMainstruct().put("version", "");
                        }
                    } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COVER)) {
                        OISEditorProcessor.deleteInfoSnippet(mapdata.get("coverid").toString(), true);
                        if (info.getInfoType() == InfoType.GROUP_SERIAL) {
                            info.setSerialGroupId("");
                            info.getMainstruct().put("serialno", 0);
                        } else if (info.getInfoType() == InfoType.GROUP_VERSION) {
                            info.setVersionGroupId("");
                            info.getMainstruct().put("version", "");
                        }
                    } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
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
                            String infoidSer = (String) mapdata.get("infoid_ser").toString();
                            InfoSnippet infoSer = OISEditorProcessor.getInfoSnippet(infoidSer, "", false);
                            String defaultSerialGroup = OISEditorProcessor.createDefaultSerialGroup(infoSer);
                            if (defaultSerialGroup != null) {
                                info.setSerialGroupId(defaultSerialGroup);
                            }
                        } else {
                            info.setSerialGroupId(objSergroupid.toString());
                        }
                    } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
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
                            String infoidVer = (String) mapdata.get("infoid_ver").toString();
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
            }
        });
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        frame.open();
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }

    /**
     * Resolver set by createIsByNormalFile for each local-format file, possibly to null; files of
     * other formats leave it unchanged.
     */
    public IsFileResolverData getResolver() {
        return resolver;
    }

    /**
     * 设置模型
     *
     * @param model
     */
    public void setModel(OISEditorBatchModel model) {
        // Must be called before any event reaches this controller.
        this.model = model;
    }

    /**
     * 设置当前面板
     *
     * @param panel
     */
    public void setPanel(OISEditorBatchPanel panel) {
        // Must be called before any event reaches this controller; almost every handler reads the
        // page.
        this.page = panel;
    }

    public boolean isSaveAndShare() {
        return saveAndShare;
    }

    public void setSaveAndShare(boolean saveAndShare) {
        this.saveAndShare = saveAndShare;
    }

    public boolean isSaveAndExport() {
        return saveAndExport;
    }

    public void setSaveAndExport(boolean saveAndExport) {
        this.saveAndExport = saveAndExport;
    }

    /**
     * When true, getRelation and getPathAttach hold the attach request stored before the save.
     */
    public boolean isSaveAndShowAttach() {
        return saveAndShowAttach;
    }

    public boolean isSaveAndSort() {
        return saveAndSort;
    }

    public void setSaveAndSort(boolean saveAndSort) {
        this.saveAndSort = saveAndSort;
    }

    public void setSaveAndShowAttach(boolean saveAndShowAttach) {
        this.saveAndShowAttach = saveAndShowAttach;
    }

    public String getPathAttach() {
        return pathAttach;
    }

    public void setPathAttach(String pathAttach) {
        this.pathAttach = pathAttach;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Read by showAskSave's No branch to switch to the model's next ids instead of closing.
     */
    public boolean isChangeView() {
        return changeView;
    }

    public void setChangeView(boolean changeView) {
        this.changeView = changeView;
    }

    public boolean isSaveAndAdd() {
        return saveAndAdd;
    }

    public void setSaveAndAdd(boolean saveAndAdd) {
        this.saveAndAdd = saveAndAdd;
    }

    public boolean isSaveAndRemove() {
        return saveAndRemove;
    }

    public void setSaveAndRemove(boolean saveAndRemove) {
        this.saveAndRemove = saveAndRemove;
    }

    /**
     * Volatile flag that gates the previous and next navigation events in loadUnstruDataCompleted.
     */
    public boolean isUdataLoadSuc() {
        return udataLoadSuc;
    }

    public void setUdataLoadSuc(boolean udataLoadSuc) {
        this.udataLoadSuc = udataLoadSuc;
    }
}
