/*
 * Turns user actions in an info snippet editing view into model updates, dialogs and save threads.
 * It handles button commands, group selection, panel folding, path switching, attachment actions,
 * relation picking and conflict callbacks. Nearly every handler reads both page and model, so
 * setPanel and setModel must be called before any event arrives. A manual save runs validation,
 * then a duplicate title or version check, possibly a conflict dialog, then copies page values
 * into the snippet and calls model.startSaveInfoThread. A per-info save lock in InfoData keeps
 * manual saves, auto saves and conflict follow-ups from overlapping, while auto save timers hand
 * each run to the Swing event thread.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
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
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterAddRelation;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportImpl;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.OISEditorMoreFrame;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ExportPersonNameFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilterImpl;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionEvent;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseEvent;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseListener;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 批量编辑
 */
public class OISEditorBatchController implements ActionListener, ISGroupSelectionListener, OPathSwitchButtonMouseListener, HorizontalFolderListener, OPercPathSwitchListener, UnstruEditorListener, ConflictResolvedListener, OPipsSelectFilesWindowListener,
        OLocalSelectFilesWindowListener, VerticalFolderListener, CustomChangeListener {

    /**
     * Logger for this class; a few conflict branches below get a fresh logger from OriLog instead
     * of using this field.
     */
    private Logger                    log                = OriLog
                                                                 .getLogger(OISEditorBatchController.class);
    /**
     * Panel that field values, titles, versions and dirty state are read from, and over which
     * alerts are shown. It is set through setPanel and used unchecked by every handler.
     */
    private OISEditorBatchPanel                 page;
    /**
     * Shared editor state: the current isid, one InfoData per isid in getMapInfoData, tpids, the
     * save-as snippet and the save threads.
     */
    private OISEditorBatchModel                 model;
    /**
     * Holds the most recent frame built by showMoreTabFrame. A cached frame that is reused later
     * is not written back here.
     */
    private ONormalFrame              moreFrame;
    /**
     * Translated target path from the most recent save-as selector. Both save-as listeners
     * overwrite it before they build the new snippet.
     */
    private String                    temppath;
    private boolean                   saveAndShare;                                                                           // 保存信息后共享
    private boolean                   saveAndExport;                                                                          // 保存信息后导出
    private boolean                   saveAndShowAttach;                                                                      // 用于在保存信息后跳转到追加页签
    private String                    relation;                                                                               // 当前信息的关联关系（图谱）
    private String                    pathAttach;                                                                             // 当前信息追加的百科地址
    /**
     * Singleton source of localized strings and global sizes used for every label, alert and
     * layout offset here.
     */
    private UIAdapterUtil             adapter;
    /**
     * Created by showAskSave only when the model shows a group. The prompt's layoutComponents
     * places them and skips the step while btnNoAll is still null.
     */
    private OButtonEx                 btnOkAll           = null;
    private OButtonEx                 btnNoAll           = null;
    /**
     * One auto-save timer per isid. createTimer uses the key to avoid starting a second timer for
     * the same info.
     */
    private Map<String, Timer>        mapAutoSaveTimer;
    /**
     * When true, declining to save in showAskSave switches the page to model.getIsidsNext instead
     * of closing it.
     */
    private boolean                   changeView;
    /**
     * Kept in a field so the button listeners created inside showChooseFormatFrame can read the
     * format choice and close the frame.
     */
    private ChooseExportFormatFrame   chooseFormatframe;
    /**
     * Kept after exportIs so the format frame's Yes button can reopen the same chooser and go back
     * one step.
     */
    private OLocalSelectFilesWindow              pathChooser;
    /**
     * Timing recorder; only the start of a NEW_SAVE is recorded here.
     */
    private PerformLogger             performLogger      = new PerformLogger();
    /**
     * Set only by createIsByNormalFile when an .is file is processed. It keeps its last value,
     * which can be null, and is exposed through getResolver.
     */
    private IsFileResolverData        resolver;

    /**
     * Only gets the adapter singleton, clears the follow-up flags and creates an empty timer map.
     * page and model stay null until the setters run.
     */
    public OISEditorBatchController() {
        adapter = UIAdapterUtil.getInstance();
        saveAndShare = false;
        saveAndExport = false;
        saveAndShowAttach = false;
        changeView = false;
        mapAutoSaveTimer = new HashMap<String, Timer>();
    }

    /**
     * Dispatches each button command by its action command string. The source component is
     * disabled on entry so repeated clicks are blocked, and it is re-enabled either just before an
     * early return or at the end. Commands outside the fixed list are treated as attachment
     * relation keys from the attach popup menu. Several commands check page.isDirty and, when it
     * is true, record the follow-up in a flag or field and save first through saveInfoTruely.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        JComponent comp = null;
        // Only JComponent sources are disabled and re-enabled. For any other source comp stays
        // null.
        if (e.getSource() instanceof JComponent) {
            comp = (JComponent) e.getSource();
            comp.setEnabled(false);
        }
        String destpath = null;
        // A plain save marks the model as updated and turns sending off for the current info, so
        // this save never sends. The model event with code -1 carries the isid before
        // saveChangedInfo(false, false) runs. Any exception is logged and not rethrown, so the
        // button is still re-enabled at the end.
        if (command.equals("NEW_SAVE")) {// 保存信息内容
            performLogger.record("start OISEditorOpen save info");
            try {
                log.info("Click Save in OISEditor DetailPage");
                model.setUpdate(true);
                model.getCurInfoData().setAbilitySend(false);
                model.setReturnmsg(adapter
                        .getLocalString("ISEditor_OISEditorBatchController_Tip_GetViewData"));
                ISEditorModelChangeEvent iSEditorModelChangeEvent = new ISEditorModelChangeEvent(
                        -1, this);
                iSEditorModelChangeEvent.setData(model.getIsid());
                model.fireISEditorModelChanged(iSEditorModelChangeEvent);
                saveChangedInfo(false, false);
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }

        } else if (command.equals("SAVE_SEND")) {// 保存信息，并且发送信息
            // 先判断是否设置了默认邮箱
            if (!OISEditorProcessor.hasDefaultEMailAccount()) {
                log.info("Click SaveAndSend but have not set ChannelAccount in OISEditor DetailPage");
                OISEditorTool.showAlertFrame(page,
                        adapter.getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"));
                comp.setEnabled(true);
                return;
            }
            log.info("Click SaveAndSend in OISEditor DetailPage");
            model.setUpdate(true);

            // 校验ckey类型的有值的contact_item字段才允许发送
            String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet()
                    .getIstemplate());
            if (destPersonnameKey == null) {
                OISEditorTool.showAlertFrame(page,
                        adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_NoDestname"));
                comp.setEnabled(true);
                return;
            }
            MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey,
                    model.getInfoSnippet().getMainstruct());
            if (mainStruct == null) {
                OISEditorTool.showAlertFrame(page,
                        adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_NoDestname"));
                comp.setEnabled(true);
                return;
            }

            // The stored value's type decides how the page is checked. A String means one editor
            // component holds the recipient. A MainStruct means one component per subfield. Any
            // other type skips the check.
            Object get = mainStruct.get(destPersonnameKey);
            if (get == null) {
                get = "";// 赋值""，不允许空的时候进入第一个if的true语句
            }

            // 处理类型 contact_item|[ckey,cvalue]
            if (get instanceof String) {
                Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(),
                        destPersonnameKey).getValue();
                if (value == null) {
                    OISEditorTool.showAlertFrame(page, String.format(
                            adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                            InfoSnippetHelper.getFieldShowName(destPersonnameKey,
                                    model.getInfoSnippet())));
                    comp.setEnabled(true);
                    return;
                }
                if (value instanceof String && value.toString().isEmpty()) {
                    OISEditorTool.showAlertFrame(page, String.format(
                            adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                            InfoSnippetHelper.getFieldShowName(destPersonnameKey,
                                    model.getInfoSnippet())));
                    comp.setEnabled(true);
                    return;
                }
                if (value instanceof ArrayList && ((ArrayList) value).isEmpty()) {
                    OISEditorTool.showAlertFrame(page, String.format(
                            adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                            InfoSnippetHelper.getFieldShowName(destPersonnameKey,
                                    model.getInfoSnippet())));
                    comp.setEnabled(true);
                    return;
                }
            }
            else if (get instanceof MainStruct) {
                // 处理类型 contact_item|:[ckey,cvalue],[ckey,cvalue],[ckey,cvalue]
                MainStruct destMainStruct = (MainStruct) get;
                // 结构：<[key1,value1],<[key2,value2]>>
                List<Map<String, Object>> values = null;
                // Builds one single-entry map per subfield, keyed "dest.sub", and reads each value
                // from its own editor component. For example, key "to" with subfields "mail" and
                // "phone" gives keys "to.mail" and "to.phone".
                for (Entry<Object, Object> entry : destMainStruct.entrySet()) {
                    String key = entry.getKey().toString();
                    if (values == null) {
                        values = new ArrayList<Map<String, Object>>();
                    }
                    StringBuilder strkey = new StringBuilder();
                    strkey.append(destPersonnameKey);
                    strkey.append(".");
                    strkey.append(key);
                    key = strkey.toString();
                    Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), key)
                            .getValue();
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put(key, value);
                    values.add(data);
                }

                // flag starts true and is ANDed with each value's emptiness, so it stays true only
                // when every subfield is null, "" or an empty list. One filled subfield lets
                // sending go on. An empty MainStruct leaves values null and skips this check.
                if (values != null && !values.isEmpty()) {
                    boolean flag = true;
                    List<String> keys = new ArrayList<String>();
                    for (Map<String, Object> data : values) {
                        Set<Entry<String, Object>> entrySet = data.entrySet();
                        for (Entry<String, Object> entry : entrySet) {
                            keys.add(entry.getKey());
                            Object value = entry.getValue();
                            // 存在其中的一个字段不为null或者不为空字符串的情况下，允许发送
                            boolean isNull = false;
                            if (value == null) {
                                isNull = true;
                            }
                            else if (value instanceof String && value.toString().isEmpty()) {
                                isNull = true;
                            }
                            else if (value instanceof ArrayList && ((ArrayList) value).isEmpty()) {
                                isNull = true;
                            }
                            flag = flag && isNull;
                        }
                    }
                    if (flag) {
                        // Joins the display names of all subfields with a closing quote, the
                        // localized "or" and an opening quote. Two keys therefore render as A” or
                        // “B inside the Tip_Null message, with no separator after the last name.
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i < keys.size(); i++) {
                            text.append(InfoSnippetHelper.getFieldShowName(keys.get(i),
                                    model.getInfoSnippet()));
                            if (i != keys.size() - 1) {
                                text.append("\u201d");
                                text.append(adapter
                                        .getLocalString("ISEditor_OISEditorBatchController_Tip_Or"));
                                text.append("\u201c");
                            }
                        }
                        OISEditorTool.showAlertFrame(page, String.format(
                                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                                text));
                        comp.setEnabled(true);
                        return;
                    }
                }
            }
            // Passing all checks turns sending on for the current info before
            // saveChangedInfo(false, true). The true send flag also makes saveChangedInfo skip its
            // recipient handling.
            model.getCurInfoData().setAbilitySend(true);
            saveChangedInfo(false, true);

        } else if (command.equals("SAVE_AS")) {// 将信息另存到指定的百科地址
            log.info("Click SaveAs in OISEditor DetailPage");
            // The wait cursor covers only the synchronous part. saveAsInfo opens a selector and
            // returns, and the save itself happens later in the selector's listener.
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            saveAsInfo();
            comp.setCursor(null);

        } else if (command.equals("EXPORT")) {// 导出信息
            log.info("Click Export in OISEditor DetailPage");
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A dirty page is saved first, and saveAndExport records that an export should follow.
            // A clean page goes straight to the path chooser.
            if (page.isDirty()) {
                setSaveAndExport(true);
                saveInfoTruely();
            }
            else {
                exportIs();
            }
            comp.setCursor(null);

        } else if (command.equals("SHARE")) {// 共享信息
            log.info("Click Share in OISEditor DetailPage");
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Sharing needs a default mail account, as SAVE_SEND does. On a dirty page the share
            // is deferred through saveAndShare and the save runs first.
            if (!OISEditorProcessor.hasDefaultEMailAccount()) {
                log.info("Click Share and have not set ChannelAccount in OISEditor DetailPage");
                OISEditorTool.showAlertFrame(page,
                        adapter.getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"));
                comp.setCursor(null);
                comp.setEnabled(true);
                return;
            }
            if (page.isDirty()) {
                setSaveAndShare(true);
                saveInfoTruely();
            }
            else {
                shareInfoSnippet();
            }
            comp.setCursor(null);

        } else if (command.equals("MORE")) {
            // 无操作
        } else if (command.equals("ATTACH")) {// 用户追加
            // Without a popup menu there is a single attach target. The destination comes from
            // AttachInfoParser with an empty relation, and the relationship comes from the
            // second-level segment of the life path.
            if (page.getPopupMenuAttach() == null) {
                String percpath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode()
                        .getFullPathList());
                // 匹配规则，百科地址为键，返回追加地址
                String destPercpath = AttachInfoParser.getInstance().getDestPercpath(percpath,
                        "");
                String relationship = AttachInfoParser.getInstance().getRelationShip(
                        getTwoLevelPath(percpath));

                // Fallback relationship: the third "-" separated part of the destination node's
                // inherit title, taken through getRelation. It stays null or empty when the node
                // is not found.
                if (relationship == null || relationship.isEmpty()) {
                    Percnode percnodeDest = OISEditorProcessor.getPercNode("", destPercpath,
                            false, false);
                    if (percnodeDest != null) {
                        String inhertitleName = percnodeDest.getInhertitleName();
                        relationship = getRelation(inhertitleName);
                    }
                }

                // On a dirty page the relation and target path are stored in fields and the save
                // runs first. The attach itself is left to whatever reads isSaveAndShowAttach
                // after the save.
                if (page.isDirty()) {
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
            }

            // Clicking the main part of a drop-down button uses the first relation from
            // AttachInfoParser. relations must be non-empty, since get(0) is called without a
            // check.
            if (e.getSource() instanceof ODropDownButton) {
                String percpath = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode()
                        .getFullPathList());

                // 追加百科地址
                List<String> relations = AttachInfoParser.getInstance().getRelations(percpath);
                String destpercpath = AttachInfoParser.getInstance().getDestPercpath(percpath,
                        relations.get(0));

                if (page.isDirty()) {
                    setSaveAndShowAttach(true);
                    setRelation(relations.get(0));
                    setPathAttach(destpercpath);
                    saveInfoTruely();
                    comp.setEnabled(true);
                    return;
                }

                addAttachInfo(destpercpath, relations.get(0));
                comp.setEnabled(true);
                return;
            }
            // Any other source, when a popup exists, opens the menu just under the button, offset
            // by the global component height.
            page.getPopupMenuAttach().show((JComponent) e.getSource(), 0,
                    adapter.getGlobalBaseSize("COMP_HEIGHT"));

        } else if (command.equals("arrow")) {// 下拉箭头
            // The arrow only opens the popup and does nothing when no popup menu exists.
            if (page.getPopupMenuAttach() != null) {
                page.getPopupMenuAttach().show((JComponent) e.getSource(), 0,
                        adapter.getGlobalBaseSize("COMP_HEIGHT"));
            }

        } else if (command.equals("PROP")) {
            // PROP, USAGE and TRACE show a wait cursor while the more frame is built. The two
            // version commands below open the same frame without one.
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.PROP);
            comp.setCursor(null);

        } else if (command.equals("USAGE")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.USAGE);
            comp.setCursor(null);

        } else if (command.equals("TRACE")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.TRACE);
            comp.setCursor(null);

        } else if (command.equals("SHOW_VERSION")) {
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.VERSION);

        } else if (command.equals("ISADD")) {// 关联管理
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Opens the relation selector. The chosen infos arrive later through
            // actionCompleted(OPipsSelectFilesWindowEvent).
            addISConnect();
            comp.setCursor(null);
        } else if (command.equals("version")) {// 进入查看版本页签
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.VERSION);
        } else {
            // The command string is used as a relation key to look up a destination path. A null
            // destination means the command matched nothing, and only the button is re-enabled.
            destpath = AttachInfoParser.getInstance().getDestPercpath(
                    PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode()
                            .getFullPathList()), command);

            if (destpath != null) {
                // The relationship is looked up in order: by the command, then by the second-level
                // segment of the model node's life path, then by the destination node's inherit
                // title.
                String relationship = AttachInfoParser.getInstance().getRelationShip(command);

                if (relationship == null || relationship.isEmpty()) {
                    relationship = AttachInfoParser.getInstance().getRelationShip(
                            getTwoLevelPath(PercNodeHelper.getLifePath(model.getPercnode()
                                    .getFullPathList())));
                }

                if (relationship == null || relationship.isEmpty()) {
                    Percnode percnodeDest = OISEditorProcessor.getPercNode("", destpath, false,
                            false);
                    if (percnodeDest != null) {
                        String inhertitleName = percnodeDest.getInhertitleName();
                        relationship = getRelation(inhertitleName);
                    }
                }

                // Same deferral as the single-target case: a dirty page stores the relation and
                // path, then saves before attaching.
                if (page.isDirty()) {
                    setSaveAndShowAttach(true);
                    setRelation(relationship);
                    setPathAttach(destpath);
                    saveInfoTruely();
                    comp.setEnabled(true);
                    return;
                }

                addAttachInfo(destpath, relationship);
                comp.setEnabled(true);
                return;
            }
        }
        // Reached by commands without an early return, including MORE and the commands that open
        // frames.
        comp.setEnabled(true);
    }

    /**
     * 先保存信息
     */
    private void saveInfoTruely() {
        // Re-enters actionPerformed with a NEW_SAVE event whose source is the page, so the
        // deferred save goes through the same validation and model event as the Save button.
        actionPerformed(new ActionEvent(page, 0, "NEW_SAVE"));
    }

    /**
     * Starts auto save for one info at most once; an existing timer for the isid ends the call.
     * Infos with no dformat property get no timer, and neither do infos whose dformat is in the
     * list of types that cannot be newly created. A null or empty type list also means no timer.
     */
    public void createTimer(String isid) {
        Timer saveTimer = mapAutoSaveTimer.get(isid);
        if (saveTimer != null) {
            return;
        }
        // The InfoData for isid must already be in the model map, since its snippet is read
        // without a null check.
        InfoSnippet info = ((InfoData) model.getMapInfoData().get(isid)).getInfo();
        Object objDformat = info.getProperty().get("dformat");
        if (objDformat == null) {
            return;
        }
        String dformat = objDformat.toString();
        List<String> unableNewTypes = FileTypeUtil.getInstance().getUnableNewTypes();
        if (unableNewTypes == null || unableNewTypes.isEmpty()) {
            return;
        }
        // 不可新建的文件类型不自动保存
        if (unableNewTypes.contains(dformat)) {
            return;
        }

        // The task only posts saveInfoSimple to the Swing event thread, so page reads happen there
        // and not on the timer thread.
        saveTimer = new Timer("AtuoSaveInfoTimer-" + isid);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        saveInfoSimple(isid);
                    }
                });

            }
        };
        log.info("Set AutoSaveTimer in OISEditor DetailPage");
        // Delay and period are both 3 * 60 * 1000 = 180000 ms, so the first auto save runs three
        // minutes after creation and then every three minutes.
        saveTimer.schedule(task, 3 * 60 * 1000, 3 * 60 * 1000);
        mapAutoSaveTimer.put(isid, saveTimer);
    }

    // 销毁定时器
    public void cancelSaveTimers() {
        // Cancels every stored timer but leaves the entries in the map. A later createTimer for
        // the same isid therefore finds the cancelled timer and returns.
        if (mapAutoSaveTimer == null || mapAutoSaveTimer.isEmpty()) {
            return;
        }
        Set<Entry<String, Timer>> entrySet = mapAutoSaveTimer.entrySet();
        for (Entry<String, Timer> entry : entrySet) {
            Timer value = entry.getValue();
            if (value != null) {
                value.cancel(); // 取消定时器
            }
        }
        log.info("Stop AutoSaveTimer in OISEditor DetailPage");
    }

    /**
     * 简单的保存信息
     * 
     * @param isid
     */
    private void saveInfoSimple(String isid) {
        // Runs the auto save for one isid on the event thread. It returns quietly, with no alert,
        // when the info is locked, has no dformat or a non-creatable one, cannot be saved, is not
        // dirty, has an empty title, hits a title conflict, or reuses a version held by another
        // info with the same title.
        if (((InfoData) model.getMapInfoData().get(isid)).isSavelock()) {
            return;
        }
        if (model.getInfoSnippet() == null) {
            return;
        }
        Object objDformat = model.getInfoSnippet().getProperty().get("dformat");
        if (objDformat == null) {
            return;
        }
        String dformat = objDformat.toString();
        List<String> unableNewTypes = FileTypeUtil.getInstance().getUnableNewTypes();
        if (unableNewTypes == null || unableNewTypes.isEmpty()) {
            return;
        }
        // 不可新建的文件类型不自动保存
        if (unableNewTypes.contains(dformat)) {
            return;
        }
        // 用户没有保存权限
        if (!((InfoData) model.getMapInfoData().get(isid)).isCanSave()) {
            return;
        }
        // 没有数据需要保存
        if (!page.isDirty(isid)) {
            return;
        }
        if (page.getCurTopic().isEmpty()) {
            return;
        }

        // 版本、序号、重名的判断
        if (checkSameInfoExist()) {
            Map<String, Object> mapdata = new HashMap<String, Object>();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.OPEN);
            mapdata.put("percpath", model.getPath());// 保存地址
            mapdata.put("localtitle", page.getCurTopic());// 标题
            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
            String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper
                    .getDFormatByInfo(model.getInfoSnippet()));
            mapdata.put("filetype", fileType);
            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();
            if (conflict.isConflict()) {
                return;
            }
        }
        else if (InfoSnippetHelper.isEnableVersion(model.getCurInfoData().getInfo().getIstemplate())
                && InfoSnippetHelper.isEnableSerialno(model.getCurInfoData().getInfo()
                        .getIstemplate())) {
            // The version check applies only when versions and serial numbers are both enabled and
            // serialno is 0.
            Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(model.getCurInfoData()
                    .getInfo());
            if (serialnoByInfo == 0) {
                String curversion = page.getCurVersion();
                // For nodeid 42 and title Plan the query becomes nodeidlist like '%[42]%' and
                // localtitle='Plan' and deleteflag=0. The doubled %% in the format yields a
                // literal %, and single quotes in the title are escaped.
                String sql = String.format(
                        "nodeidlist like '%%[%s]%%' and localtitle='%s' and deleteflag=0",
                        model.getCurInfoData().getInfo().getNodeid(),
                        DataStoreUtil.sqlEscapeSingleQuote(page.getCurTopic()));
                List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
                // With more than one match, an empty current version stops the run, and so does a
                // version equal to that of another row. The row for the current isid is skipped,
                // and so are rows without a version.
                if (lookISLists != null && lookISLists.size() > 1) {
                    if (curversion == null || curversion.trim().isEmpty()) {
                        return;
                    }

                    for (int i = 0; i < lookISLists.size(); i++) {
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
                            return;
                        }
                    }
                }
            }
        }
        ((InfoData) model.getMapInfoData().get(isid)).setSavelock(true);
        ((InfoData) model.getMapInfoData().get(isid)).setSaveAuto(true);
        ((InfoData) model.getMapInfoData().get(isid)).setAbilitySend(false);
        // The lock is taken only after every check passes, so a skipped run leaves it free for the
        // next tick or a manual save. Page values fill this isid's snippet, which is then passed
        // to the save thread.
        page.getValue(((InfoData) model.getMapInfoData().get(isid)).getInfo(), isid);// 获取页面的信息到数据模型
        log.info("AutoSaveTimer running in OISEditor DetailPage,isid:" + model.getIsid());
        model.startSaveInfoThread(((InfoData) model.getMapInfoData().get(isid)).getInfo());
    }

    private void setProcessmark(String destPersonnameKey, Object get) {
    }

    /**
     * 添加用户追加数据
     * 
     * @param destpath
     *            主要百科地址
     * @param relation
     *            关联类型
     */
    public void addAttachInfo(String destpath, String relation) {
        // 判断目标地址是否被禁用
        Percnode percNode;
        // Opens a whole-create page for attaching the current info to destpath. The destination
        // node is looked up first; if it is missing or disabled, a warning offers to open the
        // setting page and nothing is created. Otherwise the request is sent to the OriExplorer
        // application as a perceptAction message. A clone failure is logged and the attach is
        // dropped.
        try {
            percNode = OISEditorProcessor.getPercNode("", destpath, false, true);

            if (percNode == null || percNode.isIsDisabled()) {
                // The message names the node's display name when the node exists, and the raw path
                // otherwise; the bottom tip uses the inherit title the same way.
                String msg = String.format(
                        adapter.getLocalString("ISEditor_TipMsg_AddAttachErr"),
                        percNode != null ? percNode.getDispName() : destpath);
                OConfirmFrame frame = new OConfirmFrame(
                        adapter.getGlobalString("Global_Title_Alert"), "", msg,
                        OConfirmFrame.ConfirmType.WARN, new boolean[] { true, false, true }, false, true);
                String msgbottom = String.format(
                        adapter.getLocalString("ISEditor_TipBottomMsg_AddAttachErr"),
                        percNode != null ? percNode.getInhertitleName() : destpath);
                frame.setBottomTipMsg("<html>" + msgbottom + "</html>");
                frame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_GoEnable"));
                // The default handler is removed, so Yes closes the frame and opens the
                // PipsSettingPage menu item instead of acting as a plain confirm.
                frame.getBtnYes().removeActionListener(frame);
                frame.getBtnYes().addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        frame.close();
                        HashMap<String, Object> msg = new HashMap<String, Object>();
                        msg.put("itemid", "OriExplorer.PipsSettingPage");
                        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",
                                new Object[] { msg }, true);
                    }
                });
                OISEditorTool.showDialogInDialog(FrameUtil.getParentFrame(page), frame);
                return;
            }
            List<String> childrenIdList = percNode.getChildrenIdList();
            // The first child id is appended in brackets; for example "[1][20]" with first child
            // "300" becomes "[1][20][300]". The node must have at least one child.
            destpath = destpath.concat("[" + childrenIdList.get(0) + "]");
            HashMap<String, Object> msg = new HashMap<String, Object>();
            msg.put("percpath", destpath);
            msg.put("actiontype", "attach_wholecreate");
            // 关联
            HashMap<String, Object> data = new HashMap<String, Object>();
            HashMap<String, Object> initdata = new HashMap<String, Object>();
            // A clone of the current info goes into initdata, so the new page works on a copy and
            // not on the snippet this editor holds.
            initdata.put("attachInfo", (InfoSnippet) model.getCurInfoData().getInfo().clone());
            initdata.put("hasAttach", true);
            initdata.put("percpath", destpath);
            initdata.put("relation", relation);

            String infoCatPath = PercNodeHelper.getInfoCatPath(percNode.getFullPathList());
            // Info category paths containing "[2005]" get file type "compress"; every other path
            // gets FileTypeUtil.DEFAULT_DFORMAT.
            if (infoCatPath.contains("[2005]")) {
                initdata.put("filetype", "compress");
            }
            else {
                initdata.put("filetype", FileTypeUtil.DEFAULT_DFORMAT);
            }

            data.put("initdata", initdata);
            msg.put("data", data);
            log.info("AddPrimaryAttachInfo in OISEditor DetailPage to " + destpath);
            // The explorer application is started before the action is sent to it, so the message
            // has a receiver.
            OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
            OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
                    new Object[] { msg }, true);
        } catch (CloneNotSupportedException ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns the third "-" separated part of path, or "" for null, empty or fewer than three
     * parts. "a-b-c-d" gives "c", and "a-b" gives "".
     */
    private String getRelation(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        String[] split = path.split("-");
        if (split.length < 3) {
            return "";
        }
        return split[2];
    }

    /**
     * Splits on "]" and returns the third bracketed segment with its "]" restored.
     * "[1][20][300][4]" splits into "[1", "[20", "[300", "[4" and gives "[300]". Null, empty or
     * fewer than three segments give "".
     */
    public String getTwoLevelPath(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }

        String[] split = path.split("\\]");
        if (split.length < 3) {
            return "";
        }
        return split[2] + "]";
    }

    /**
     * 显示提问是否保存信息的框架
     */
    public void showAskSave() {
        // Asks whether to save the current info before closing. No clears that info's dirty flags
        // and asks again while page.handleDirtyData still reports dirty data, so each dirty info
        // gets its own prompt. Once none remain, it either switches view or closes. Yes saves with
        // close set. When a group is shown, All Yes and All No buttons are added beside Yes.
        OConfirmFrame alertFrame = new OConfirmFrame(
                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"),
                "OISEditor", String.format(
                        adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseSaveAlert"),
                        model.getCurInfoData().getFrameTitle())) {
            public void btnNoClick() {
                super.btnNoClick();
                // The dirty flags are cleared before handleDirtyData is checked; otherwise the
                // same info would keep producing a new prompt.
                model.getCurInfoData().setDirtyStrucData(false);
                model.getCurInfoData().setDirtyUnstrucData(false);
                if (!page.handleDirtyData().isEmpty()) {
                    showAskSave();
                }
                else {
                    if (isChangeView()) {
                        page.changeView(model.getIsidsNext());
                    }
                    else {
                        page.doClose();
                    }
                }
            }

            public void btnOkClick() {
                super.btnOkClick();
                // Yes clears update and sets needClose, so the model expects to close after the
                // save instead of staying open.
                model.setUpdate(false);
                model.setNeedClose(true);
                saveChangedInfo(true, false);
            }

            protected void layoutComponents() {
                super.layoutComponents();
                // Places the two extra buttons left of Yes, each shifted by one button width plus
                // twice the spacing. With Yes at x 300, width 80 and spacing 5, All No lands at
                // 210 and All Yes at 120.
                if (model.isNeedShowGroup() && btnNoAll != null) {
                    Rectangle okBounds = getBtnYes().getBounds();
                    int space = adapter.getGlobalBaseSize("SPACING");
                    btnNoAll.setBounds(okBounds.x - okBounds.width - space * 2, okBounds.y,
                            okBounds.width, okBounds.height);
                    btnOkAll.setBounds(btnNoAll.getBounds().x - okBounds.width - space * 2,
                            okBounds.y, okBounds.width, okBounds.height);
                }
            }
        };

        if (model.isNeedShowGroup()) {
            JPanel funcpane = alertFrame.getFuncpane();
            btnOkAll = new OButtonEx(
                    adapter.getLocalString("ISEditor_OISEditorBatchController_Button_AllOk"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnNoAll = new OButtonEx(
                    adapter.getLocalString("ISEditor_OISEditorBatchController_Button_AllNo"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnOkAll.setActionCommand("okAll");
            btnNoAll.setActionCommand("noAll");
            btnOkAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    alertFrame.close();
                    // All Yes sets batch mode. It saves the current info with close only while
                    // dirty data remains; with none, it just closes the prompt.
                    model.setBatch(true);
                    model.setUpdate(false);
                    // 保存脏数据分组中的其它信息
                    if (!page.handleDirtyData().isEmpty()) {
                        model.getCurInfoData().setDirtyStrucData(false);
                        model.getCurInfoData().setDirtyUnstrucData(false);
                        model.setUpdate(false);
                        model.setNeedClose(true);
                        saveChangedInfo(true, false);
                    }
                }
            });
            btnNoAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    alertFrame.close();
                    // All No closes the page directly without clearing any dirty flags.
                    page.doClose();
                }
            });

            funcpane.add(btnOkAll);
            funcpane.add(btnNoAll);
        }

        alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_True"));
        alertFrame.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_False"));
        alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));

        // A model event with code 11 is fired before the prompt opens; the same code precedes each
        // alert in the save path below.
        ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(
                11, this);
        model.fireISEditorModelChanged(eventBlock);
        OBaseFrame editor = OISEditorTool.getParentFrame(page);

        // The prompt is opened first and then locks the editor's parent frame.
        alertFrame.open();
        alertFrame.lockFrame(editor);

    }

    /**
     * 保存修改的数据
     * 
     * @param close
     *            保存后是否关闭窗口
     * @param send
     *            保存后是否发送信息给其它的人
     */
    public void saveChangedInfo(boolean close, boolean send) {
        // Manual save. It returns at once while the save lock is held; otherwise it takes the lock
        // and marks the save as manual. The lock is released on each early failure: an empty
        // title, a failed checkVersion, or a cancelled conflict dialog. Once the save thread is
        // started, this method leaves the lock held. With close set, the dirty flags and update
        // mark are cleared before saving.
        if (model.getCurInfoData().isSavelock()) {
            return;
        }
        model.getCurInfoData().setSaveAuto(false);
        model.getCurInfoData().setSavelock(true);
        // 空值判断
        if (page.getCurTopic().isEmpty()) {
            ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(
                    11, this);
            model.fireISEditorModelChanged(eventBlock);
            page.selectTopicComp(model.getIsid());
            page.showAlertFrame(String.format(
                    adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                    InfoSnippetHelper.getFieldShowName(
                            InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet()
                                    .getIstemplate()), model.getInfoSnippet())));

            model.getCurInfoData().setSavelock(false);
            model.setNeedClose(false);
            return;
        }

        // Recipient handling runs only on a plain save. A missing MainStruct gets a placeholder
        // holding "" under the recipient key, so setProcessmark always receives a non-null value.
        if (!send) {
            // 配置了收件人字段时处理processmark
            String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet()
                    .getIstemplate());
            if (destPersonnameKey != null && !destPersonnameKey.isEmpty()) {
                MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, model
                        .getInfoSnippet().getMainstruct());
                if (mainStruct == null) {
                    mainStruct = new MainStruct();
                    mainStruct.put(destPersonnameKey, "");
                }
                Object get = mainStruct.get(destPersonnameKey);
                if (get != null) {
                    setProcessmark(destPersonnameKey, get);
                }
            }
        }

        // 版本、序号、重名的判断
        if (checkSameInfoExist()) {
            Map<String, Object> mapdata = new HashMap<String, Object>();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.OPEN);
            mapdata.put("percpath", model.getPath());// 保存地址
            mapdata.put("localtitle", page.getCurTopic());// 标题
            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
            String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper
                    .getDFormatByInfo(model.getInfoSnippet()));
            mapdata.put("filetype", fileType);
            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();
            if (conflict.isConflict()) {
                ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(
                        11, this);
                model.fireISEditorModelChanged(eventBlock);
                if (close) {
                    model.setUpdate(false);
                    model.setNeedClose(true);
                }
                else {
                    model.setUpdate(true);
                }
                showISConflictFrameSave(conflict);
                return;
            }
        }
        else {
            // When the title is unchanged, versions are checked. With serial numbers enabled, only
            // infos with serialno 0 are checked; with versions alone, every save is checked.
            if (InfoSnippetHelper.isEnableVersion(model.getCurInfoData().getInfo().getIstemplate())) {
                if (InfoSnippetHelper
                        .isEnableSerialno(model.getCurInfoData().getInfo().getIstemplate())) {
                    Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(model
                            .getCurInfoData().getInfo());
                    if (serialnoByInfo == 0 && !checkVersion()) {
                        return;
                    }
                }
                else if (!checkVersion()) {
                    return;
                }
            }
        }

        // 保存后关闭窗口时直接清除脏数据标记
        if (close) {
            // Clearing the flags before saving keeps a close after this save from asking again.
            model.getCurInfoData().setDirtyStrucData(false);
            model.getCurInfoData().setDirtyUnstrucData(false);
            model.setUpdate(false);
        }

        log.info("ClickSaveButton and start get view data");
        // Page values are copied into the current snippet under its own id just before the save
        // thread starts. The checks above read the title and version from the page, not from the
        // snippet.
        page.getValue(model.getInfoSnippet(), model.getInfoSnippet().getId());// 获取页面的信息到数据模型
        log.info("ClickSaveButton and complete get view data,start save thread");
        model.startSaveInfoThread(model.getInfoSnippet());
    }

    public boolean checkSameInfoExist() {
        // An unchanged title never conflicts. Otherwise OISEditorProcessor checks whether the
        // title already exists under the snippet's nodeid for a different isid.
        if (page.getCurTopic().equals(
                InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()))) {
            return false;
        }
        boolean ret = false;
        ret = OISEditorProcessor.checkInfosnippetExist(page.getCurTopic(), model.getIsid(), model
                .getInfoSnippet().getNodeid(), "");
        return ret;
    }

    /**
     * 检查信息片段的版本
     * 
     * @return
     */
    private boolean checkVersion() {
        // Returns false and alerts when the version would clash: more than one info with this
        // title exists under the node, and the current version is either empty or equal to another
        // info's version. Rows for the current isid and rows without a version are skipped. On
        // false it releases the save lock and clears needClose itself, so callers only need to
        // return.
        String curversion = page.getCurVersion();
        String sql = String.format(
                "nodeidlist like '%%[%s]%%' and localtitle='%s' and deleteflag=0",
                model.getCurInfoData().getInfo().getNodeid(),
                DataStoreUtil.sqlEscapeSingleQuote(page.getCurTopic()));
        List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
        if (lookISLists != null && lookISLists.size() > 1) {
            if (curversion == null || curversion.trim().isEmpty()) {
                ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(
                        11, this);
                model.fireISEditorModelChanged(eventBlock);
                OISEditorTool
                        .showAlertFrame(
                                page,
                                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"));
                model.getCurInfoData().setSavelock(false);
                model.setNeedClose(false);
                return false;
            }

            // For example, rows with versions "1.0" and "2.0" and a current version "2.0" on a
            // different isid give false with the VersionExist alert.
            for (int i = 0; i < lookISLists.size(); i++) {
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
                    ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(
                            11, this);
                    model.fireISEditorModelChanged(eventBlock);
                    OISEditorTool
                            .showAlertFrame(
                                    page,
                                    String.format(
                                            adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionExist"),
                                            curversion));
                    model.getCurInfoData().setSavelock(false);
                    model.setNeedClose(false);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 显示选择IS片段框架
     */
    private void addISConnect() {
        // Opens a multi-choice selector for adding relations. The table hides the info itself and
        // the ids the connect pane already lists. The chosen infos come back through
        // actionCompleted(OPipsSelectFilesWindowEvent), since this controller is added as
        // listener.
        String defaultPercPath = OISEditorProcessor.getDefaultPercPath();
        final OPipsSelectFilesWindow isChoose = new OPipsSelectFilesWindow(
                adapter.getLocalString("Pips_Memo_AddContent"), defaultPercPath,
                1,
                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
                adapter.getGlobalString("Global_Button_Ok"), false, false, "", true, true);
        isChoose.getPathSelector().addFilter(new OPathSelectorFilterAddRelation());
        isChoose.getPipsTree().addFilter(new OPipsTreeFilterAddRelation());

        // 已关联的资料 过滤掉
        IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
        List<String> filterIds = page.getConnectPane().getFilterIds();
        // The list returned by getFilterIds is extended in place with the current isid before it
        // is handed to the filter.
        filterIds.add(model.getIsid());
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
     * 切换信息片段时触发的事件
     */
    public void iSGroupSelected(ISGroupSelectionEvent selectEvent) {
        // Changes the model isid only for a new, non-null id. Reselecting the current info, or an
        // item without an InfoSnippet, does nothing.
        ISViewItem item = selectEvent.getItem();
        if (item == null || item.getObject() == null) {
            return;
        }
        String id = ((InfoSnippet) item.getObject()).getId();
        if (id == null || id.equals(model.getIsid())) {
            return;
        }
        model.setIsid(id);
    }

    /**
     * 选择IS片段触发的事件
     */
    public void actionCompleted(OPipsSelectFilesWindowEvent e) {
        // Adds a relation for each chosen info, walking the list from last to first. The info
        // itself and any info that is already a relation target are skipped. Each entry must carry
        // a non-null timeperiod, whose string form is passed as the tpid.
        List<IsView> islist = (List) e.getInfors();
        if (islist == null || islist.isEmpty()) {
            return;
        }
        for (int i = islist.size() - 1; i >= 0; i--) {
            String id = islist.get(i).getId();
            String tpid = islist.get(i).get("timeperiod").toString();
            // 不能与自己关联
            if (id.equals(model.getIsid())) {
                continue;
            }
            // 过滤掉已关联的
            List<Relation> relations = page.getConnectPane().getRelations();
            if (!relations.isEmpty()) {
                boolean flag = false;
                for (int j = relations.size() - 1; j >= 0; j--) {
                    Relation rel = relations.get(j);
                    String destisid = rel.getTgtInfoId();
                    if (destisid != null && !destisid.isEmpty() && destisid.equals(id)) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {// 发现相等的就不追加
                    continue;
                }
            }
            page.getConnectPane().addIsConnect(id, tpid);
            log.info("Completed AddUserAttach in OISEditor DetailPage");
        }
    }

    /**
     * 左右面板伸缩
     */
    public void hironzontalFolded(HorizontalFolderEvent e) {
        // Copies the fold direction into the model; the page reads it from there.
        model.setRight(e.isRight());
    }

    /**
     * 点击切换百科地址按钮
     */
    public void mouseClick(OPathSwitchButtonMouseEvent e) {
        // Refreshes the switch button for the current isid. No data from the event is used.
        page.updateSwitchButton(model.getIsid(), true);
    }

    /**
     * 百科地址切换
     */
    public void pathSwitch(OPercPathSwitchEvent e) {
        // Translates the displayed path into its nodeid path through the model map, and ignores
        // paths it does not know. A known path is stored in both the current InfoData and the
        // model, then announced to editor listeners with event code 1.
        if (e.getPath() == null || e.getPath().isEmpty()) {
            return;
        }
        String nodeidPercpath = (String) model.getMapPercpath().get(e.getPath());
        if (nodeidPercpath != null && !nodeidPercpath.isEmpty()) {
            ((InfoData) model.getMapInfoData().get(model.getIsid())).setSwitchPath(nodeidPercpath);
            model.setSwitchPath(nodeidPercpath);
            page.fireISEditorChanged(new ISEditorEvent(1,
                    nodeidPercpath));
        }
    }

    /**
     * 加载文档数据操作事件
     */
    public void loadUnstruDataCompleted(final UnstruEditorEvent uee) {
        // Runs on the event thread. The source editor is mapped back to its isid, and unknown
        // editors are ignored. Load state 0 finishes loading; any other state logs, forbids saving
        // for that info and makes its view read-only, which also stops saveInfoSimple through
        // isCanSave.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String isid = (String) page.getMapUnstrucEditor().get((JComponent) uee.getSource());
                if (isid == null) {
                    return;
                }
                if (0 == uee.getLoadState()) {
                    page.loadUnstrucEditorSuccess(isid, (IUnstruEditor) uee.getSource());

                }
                else {
                    log.error("UnstruEditor LoadUnstruData Failed");
                    ((InfoData) model.getMapInfoData().get(isid)).setCanSave(false);
                    page.setViewEditable(isid, false);
                }
            }

        });
    }

    /**
     * 显示导出窗口
     */
    private void showExportDialog(String path, boolean exportIs, String personName) {
        // Builds an EXPORT editor for the current info with its tpid, target path, person name and
        // completeexport flag. The first editor listener that is not an OISEditorFactory is
        // attached to the new editor's view, so export events reach the same receiver as this
        // page's events. The editor opens locked to the parent ISEditor.
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<String, Object>();

        List<String> isid = new ArrayList<String>();
        isid.add(model.getIsid());
        initdata.put("isid", isid);

        Map<String, String> tpid = new HashMap<String, String>();
        tpid.put(model.getIsid(), (String) model.getMapTpids().get(model.getIsid()));
        initdata.put("tpid", tpid);
        initdata.put("filepath", path);
        initdata.put("personName", personName);
        initdata.put("completeexport", exportIs);
        ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.EXPORT, initdata);
        List<ISEditorListener> editorListeners = page.getEditorListeners();
        ISEditorListener editorListener = null;
        for (ISEditorListener listener : editorListeners) {
            if (!(listener instanceof OISEditorFactory)) {
                editorListener = listener;
                break;
            }
        }
        if (editorListener != null)
            factory.getOISEditorView().addISEditorListener(editorListener);
        ONormalFrame parentFrame = OISEditorTool.getParentISEditor(page);
        editor.open();
        editor.lockFrame(parentFrame);
    }

    /**
     * <b>分享资料</b>，打开共享窗口
     */
    public void shareInfoSnippet() {
        // Builds a SHARE editor for the current info with its tpid and the recipient contact item
        // prefilled. ExpByOri follows whether the template enables unstructured data.
        OISEditorFactory factory = new OISEditorFactory();
        Map<String, Object> initdata = new HashMap<String, Object>();
        List<String> isids = new ArrayList<String>();
        isids.add(model.getIsid());
        Map<String, Object> mapTpid = new HashMap<String, Object>();
        mapTpid.put(model.getIsid(), model.getMapTpids().get(model.getIsid()));
        initdata.put("isid", isids);
        initdata.put("tpid", mapTpid);
        initdata.put("init_contactitem", OISEditorTool.getContactItemOfDestPerson(model
                .getCurInfoData().getInfo()));
        initdata.put("ExpByOri", InfoSnippetHelper.isEnableUnstrucData(model.getCurInfoData()
                .getInfo().getIstemplate()));// 是否可以导出/共享iS格式文件
        OISEditor isEditor = factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);
        OISEditor parentISEditor = OISEditorTool.getParentISEditor(page);
        isEditor.open();
        isEditor.lockFrame(parentISEditor);
    }

    /**
     * <b>打开更多信息管理窗口</b> <br>
     * 
     * @param code
     *            要显示的页签
     */
    public void showMoreTabFrame(OISTabMoreModel.MoreTabCode code) {
        // Frames are cached under "<isid> more", so each info has at most one more frame open. A
        // cached frame switches its OISTabMorePanel to the requested tab and comes to the front. A
        // veto on selection is logged and falls through to building a new frame.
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
                log.error(OriLog.logStack(ex));
            }
        }
        // A new frame removes its own cache entry on close, so the next call builds a fresh one.
        moreFrame = new OISEditorMoreFrame() {
            @Override
            public void doDefaultCloseAction() {
                super.doDefaultCloseAction();
                OISEditorCache.removeCompFromCache(frameId);
            }
        };
        // The panel gets a snippet loaded fresh by isid and tpid, not the one being edited.
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(model.getIsid(),
                (String) model.getMapTpids().get(model.getIsid()), false);
        OISTabMorePanel morePanel = new OISTabMorePanel(code, infoSnippet, page, model.getCurInfoData().getPercnode());

        moreFrame.setWorkPane(morePanel);

        morePanel.chengeParentFrameTitle(code);
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        // 设置父frame
        moreFrame.setFrameOwner(parentFrame);
        // 缓存更多信息窗口
        OISEditorCache.putCompToCache(frameId, moreFrame);
        moreFrame.open();
    }

    /**
     * 导出
     */
    public void exportIs() {
        // First export step: a path-only chooser without checkboxes, with the phone list filter
        // and local tree filter, and OK relabeled as Next. Its result returns through
        // actionCompleted(OLocalSelectFilesWindowEvent) to showChooseFormatFrame.
        pathChooser = new OLocalSelectFilesWindow(
                adapter.getLocalString("ISEditor_OISEditorBatchController_Title_ChoosePath"));
        pathChooser.setIsHasCheckBox(false);// 设置没有复选框
        pathChooser.addWindowListener(this);
        pathChooser.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.PATH);
        pathChooser.setFileName(InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()));

        OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();

        pathChooser.getTablePane().getModel().addFilter(fileListPhoneFilter);
        OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
        pathChooser.getFileTree().addLocalFileTreeFilter(treefilter);
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);

        pathChooser.getBtnOK().setText(adapter.getLocalString("Pips_Operation_Next"));
        pathChooser.setFrameIcon(parentFrame.getFrameIcon());
        pathChooser.setFrameClass(parentFrame.getFrameClass());
        pathChooser.open();
        pathChooser.lockFrame(parentFrame);
    }

    /**
     * The chosen path is captured by the format frame's listener and reaches showExportDialog
     * unchanged.
     */
    public void actionCompleted(OLocalSelectFilesWindowEvent e) {
        // 选择了移入路径后，弹出格式选择窗口
        showChooseFormatFrame(e.getPath());
    }

    /**
     * 展示导出格式窗框
     * 
     * @param path
     */
    private void showChooseFormatFrame(String path) {
        // The format frame starts from the info's stored dformat, or "" when it has none. Yes
        // works as Back: it closes the frame and reopens the kept path chooser. No, relabeled
        // Next, reads the format choice, closes the frame and asks for a person name. That name,
        // the path and the format flag are passed to showExportDialog.
        String filetype = "";
        // The snippet is loaded from the store by isid with an empty tpid, so unsaved page edits
        // do not affect the default format.
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(model.getIsid(), "", false);
        Object objDformat = infoSnippet.getProperty().get("dformat");
        if (objDformat == null) {
            filetype = "";
        }
        else {
            filetype = objDformat.toString();
        }
        chooseFormatframe = new ChooseExportFormatFrame(
                adapter.getLocalString("ISEditor_Tip_ChooseExportFormat"), adapter
                        .getLocalString("ISEditor_RadioButton_ChooseExportFormat"), filetype);
        chooseFormatframe.setTitle(adapter.getLocalString("ISEditor_FrameTitle_ChooseExportFormat"));
        chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {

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
        chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The flag is read before the frame closes, so the anonymous name frame can use it
                // later.
                final boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
                chooseFormatframe.close();
                // 展示输入人名页面
                ExportPersonNameFrame frame = new ExportPersonNameFrame() {
                    @Override
                    public void getReturnValue(String value) {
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
     * 另存到另外的百科地址
     */
    private void saveAsInfo() {
        // 空值判断
        if (page.getCurTopic().isEmpty()) {
            // An empty title stops save-as with the same Tip_Null alert as a manual save, but no
            // event and no lock are involved.
            page.showAlertFrame(String.format(
                    adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                    InfoSnippetHelper.getFieldShowName(
                            InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet()
                                    .getIstemplate()), model.getInfoSnippet())));
            return;
        }

        // Opens a save selector rooted at the current node's life path, with the current title as
        // file name. On completion the snippet is reloaded, cloned, filled with page values and
        // saved as a new snippet at the chosen path. A COPY conflict check then either opens
        // showISConflictFrame or starts the save-as thread behind a waiting panel.
        String pathchoole = PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode()
                .getFullPathList());
        final OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(
                adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"),
                pathchoole, 1,
                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
                adapter.getGlobalString("Global_Button_Save"), true, false, null, false, false);
        infoChoose.setFileName(page.getCurTopic());
        infoChoose.setTreePath("[1]");
        infoChoose.addListeners(new OPipsSelectFilesWindowListener() {
            public void actionCompleted(OPipsSelectFilesWindowEvent e) {
                String wholePath = e.getPath();
                temppath = OISEditorTool.translate(PercNodeHelper.getSimplePath(wholePath));

                InfoSnippet cloneInfo = null;
                try {
                    // Reloading before cloning makes the clone start from the stored snippet. Page
                    // values are applied afterwards under a key built from "saveas" and the id,
                    // not the id alone.
                    model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(model.getIsid(), "",
                            false));
                    cloneInfo = (InfoSnippet) model.getInfoSnippet().clone();
                } catch (CloneNotSupportedException ex) {
                    log.error(OriLog.logStack(ex));
                }
                // 将信息另存在另一个地址
                String pageKey = "saveas" + cloneInfo.getId();
                InfoSnippet infoNew = OISEditorProcessor.saveasInfoSnippet(
                        page.getValue(cloneInfo, pageKey), temppath);
                // The model keeps the new snippet, so conflictResolved and the save-as thread both
                // work on it.
                model.setInfoSaveAs(infoNew);
                // 重名检查
                String title = InfoSnippetHelper.getLocalTitleByInfo(infoNew);
                Map<String, Object> mapdata = new HashMap<String, Object>();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
                mapdata.put("percpath", temppath);// 保存地址
                mapdata.put("localtitle", title);// 标题
                mapdata.put("version", InfoSnippetHelper.getVersionByInfo(infoNew));
                String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper
                        .getDFormatByInfo(model.getInfoSnippet()));
                mapdata.put("filetype", fileType);
                ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
                conflict.startcheck();
                if (conflict.isConflict()) {
                    showISConflictFrame(conflict);

                }
                else {
                    model.setReturnmsg(String.format(
                            adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"),
                            page.getCurTopic()));
                    page.openWaitingPanel();
                    model.startSaveAsInfoThread();
                }
            }
        });
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        infoChoose.open();
        infoChoose.lockFrame(parentFrame);
    }

    /**
     * 根据路径另存为信息
     * 
     * @param filepath
     *            在本地的文件路径
     */
    private void saveAsInfoFromFile(final String filepath) {
        // Saves an attachment file as a new info. The selector starts at the default path with the
        // file name minus its extension as title. Tree and path filters get the first tool type
        // registered for the extension, or an empty list. On completion a new snippet is built
        // from the file and checked with COPY for conflicts, as in saveAsInfo.
        final File temp = new File(filepath);
        final String localtitle = OFileTool.getFileNameNoEx(temp.getName());
        String defaultpath = OISEditorProcessor.getDefaultPercPath();
        final OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(
                adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"),
                defaultpath, 1,
                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
                adapter.getGlobalString("Global_Button_Save"), true, false, null, false, false);
        infoChoose.setFileName(localtitle);
        infoChoose.setTreePath("[1]");
        OPipsTreeFilterImportImpl treefilter = new OPipsTreeFilterImportImpl();
        List<String> treetype = new ArrayList<String>();
        List<String> tools = FileTypeUtil.getInstance().getTools(
                OFileTool.getExtensionName(temp.getName()));
        if (tools.size() > 0)
            treetype.add(tools.get(0));
        treefilter.setOldertypes(treetype);
        infoChoose.getPipsTree().addFilter(treefilter);

        OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
        filter.setOldertypes(treetype);
        infoChoose.getPathSelector().addFilter(filter);
        infoChoose.addListeners(new OPipsSelectFilesWindowListener() {
            public void actionCompleted(OPipsSelectFilesWindowEvent e) {
                String wholePath = e.getPath();
                temppath = OISEditorTool.translate(PercNodeHelper.getSimplePath(wholePath));

                InfoSnippet oldInfo = null;
                try {
                    // The old snippet is cloned and filled from the page, so the new info receives
                    // unsaved edits.
                    oldInfo = (InfoSnippet) model.getInfoSnippet().clone();
                    String pageKey = "saveas" + oldInfo.getId();
                    oldInfo = page.getValue(oldInfo, pageKey);
                } catch (CloneNotSupportedException ex) {
                    log.error(OriLog.logStack(ex));
                }

                InfoSnippet newInfo = createIsByNormalFile(filepath, temppath);
                // Main struct fields are copied into the new snippet following the new template's
                // mainstructtpl; app data and user annotations follow.
                OISEditorTool.transferMainstruct(oldInfo.getMainstruct(),
                        newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl());
                OISEditorTool.transferAppData(oldInfo, newInfo);
                // 改变源
                InfoSource source = new InfoSource();
                source.setSrcChannel("OriExplorer");// hardcode
                newInfo.setSource(source);
                // 标题重新整理一下(类似于新建信息)
                String titleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
                Object val = newInfo.getMainstruct().get(titleKey);
                // Only a String title field is replaced. For report.pdf the title becomes report.
                if (val instanceof String) {
                    newInfo.getMainstruct().put(titleKey, localtitle);
                }
                // 处理标注
                List<Annotation> annotations = oldInfo.getAnnotations();
                for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
                    newInfo.addAnnotation(anno);
                }

                model.setInfoSaveAs(newInfo);

                Map<String, Object> mapdata = new HashMap<String, Object>();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
                mapdata.put("percpath", temppath);// 保存地址
                mapdata.put("localtitle", localtitle);// 标题
                mapdata.put("version", InfoSnippetHelper.getVersionByInfo(newInfo));
                String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper
                        .getDFormatByInfo(newInfo));
                mapdata.put("filetype", fileType);
                ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
                conflict.startcheck();
                if (conflict.isConflict()) {
                    showISConflictFrame(conflict);
                }
                else {
                    model.setReturnmsg(String.format(
                            adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"),
                            localtitle));
                    page.openWaitingPanel();
                    model.startSaveAsInfoThread();
                }
            }
        });
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        // Any frame returned by getAntiSelectFrame is closed before the selector opens and locks
        // the parent.
        OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
        if (lockFrame != null)
            lockFrame.close();
        infoChoose.open();
        infoChoose.lockFrame(parentFrame);
    }

    /**
     * 通过本地文件生成IS信息
     * 
     * @param filepath
     * @return
     */
    private InfoSnippet createIsByNormalFile(String filepath, String percpath) {
        // Builds a snippet for percpath from a local file. .is files, in any case, are resolved
        // into a snippet, falling back to an empty one when resolution returns null. Other files
        // start from an empty snippet and get the file as unstructured data. resolver keeps the
        // result: null after a failed .is resolution, unchanged for other files.
        File file = new File(filepath);
        String exttype = OFileTool.getExtensionName(file.getName());
        InfoSnippet infoSnippet = null;
        if (exttype.toLowerCase().equals("is")) {// 如果选择的文件是is文件
            resolver = OISEditorProcessor.resolveToInfoSnippetByNodeid(percpath, filepath);
            if (resolver != null)
                infoSnippet = resolver.getInfo();
            else
                infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
        }
        else {
            infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
        }
        // 处理时间字段
        Istemplate istpl = infoSnippet.getIstemplate();
        // If the property template has an archivedtime field, createdtime in the main struct is
        // set from the file's last-modified time.
        if (istpl != null) {
            Propertytpl proList = istpl.getPropertytpl();
            for (int i = 0; i < proList.getFieldNames().length; i++) {
                if (proList.getFieldNames()[i].equals("archivedtime")) {
                    infoSnippet.getMainstruct().put("createdtime", OriDate.getDate(file.lastModified()));
                    break;
                }
            }
        }

        if (!exttype.toLowerCase().equals("is")) {
            UnstruData unstrcData = new UnstruData();
            // Extensions ending in txt or html are converted: the plain text is read, written to
            // an htmlx temp file, and that file becomes the data. Its path is added to the model's
            // temp files. A conversion error is logged and leaves an empty UnstruData. Other
            // extensions point at the original file and its size.
            if (exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) {
                HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
                try {
                    String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool
                            .getPlainTxtContent(filepath));
                    unstrcData.setFormat("htmlx");
                    unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
                    unstrcData.setPath(htmlxFilePath);
                    htmlUtil.deleteTempFile();
                    model.getListTempFiles().add(htmlxFilePath);
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
            else {
                unstrcData.setFormat(exttype);
                unstrcData.setSize(OFileTool.getFileSize(filepath));
                unstrcData.setPath(filepath);
            }
            infoSnippet.setUnstruData(unstrcData);
        }
        return infoSnippet;
    }

    /**
     * 另存时冲突窗口
     * 
     * @param conflict
     */
    public void showISConflictFrame(ConflictResolutionEx conflict) {
        // Conflict dialog for save-as. The local named model is the conflict model, not the editor
        // model. Resolution comes back to this controller's conflictResolved.
        PipsConflictResolveModel model = new PipsConflictResolveModel(
                conflict.getMapResolutionType(), conflict.getMapResolutionData());
        OConflictResolvePanel panel = new OConflictResolvePanel(model);
        panel.addConflictResolvedListener(this);
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.open();
        ONormalFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }

    /**
     * 保存时冲突窗口
     * 
     * @param conflict
     */
    public void showISConflictFrameSave(ConflictResolutionEx conflict) {
        // Conflict dialog for a normal save. A null type or value means cancel: needClose is
        // cleared and the lock released. Otherwise the dirty flags are cleared, page values are
        // copied, and the chosen fix is applied before the save thread starts.
        PipsConflictResolveModel conflictmodel = new PipsConflictResolveModel(
                conflict.getMapResolutionType(), conflict.getMapResolutionData());
        OConflictResolvePanel panel = new OConflictResolvePanel(conflictmodel);

        panel.addConflictResolvedListener(new ConflictResolvedListener() {

            @Override
            public void conflictResolved(ConflictResolvedEvent event) {
                ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
                Object value = event.getValue();
                if (resolutionType == null || value == null) {
                    model.setNeedClose(false);
                    model.getCurInfoData().setSavelock(false);
                    return;
                }
                model.getCurInfoData().setDirtyStrucData(false);
                model.getCurInfoData().setDirtyUnstrucData(false);
                model.setInfoSnippet(page.getValue(model.getInfoSnippet(), model.getInfoSnippet()
                        .getId()));
                Map<String, Object> mapdata = (Map<String, Object>) value;
                // Rename and copy both set the new title, reset serialno to 0 and clear version
                // when those are enabled. They differ only in the type the dialog returns.
                if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME)) {// 重命名
                    OISEditorTool.setTopicValue(model.getInfoSnippet(), mapdata.get("localtitle"));
                    if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("serialno")) {
                                mainstruct.put(fieldName, Integer.parseInt("0"));
                                break;
                            }
                        }
                    }

                    if (InfoSnippetHelper.isEnableVersion(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("version")) {
                                mainstruct.put(fieldName, "");
                                break;
                            }
                        }
                    }
                }
                else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {// 复制

                    OISEditorTool.setTopicValue(model.getInfoSnippet(), mapdata.get("localtitle"));
                    if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("serialno")) {
                                mainstruct.put(fieldName, Integer.parseInt("0"));
                                break;
                            }
                        }
                    }

                    if (InfoSnippetHelper.isEnableVersion(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("version")) {
                                mainstruct.put(fieldName, "");
                                break;
                            }
                        }
                    }
                }
                else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {// 合并至序号组

                    // 更新序号
                    MainStruct maincontent = model.getInfoSnippet().getMainstruct();
                    for (String fieldName : maincontent.getFieldNames()) {
                        if (fieldName.equals("serialno")) {
                            maincontent.put(fieldName, mapdata.get("serialno"));
                            break;
                        }
                    }
                    if (InfoSnippetHelper.isEnableVersion(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("version")) {
                                mainstruct.put(fieldName, "");
                                break;
                            }
                        }
                    }
                    OriLog.getLogger(OISEditorBatchController.class).error(
                            "Choose MergeToSerialGroup when SaveInfoConflict,infoid\uff1a"
                                    + model.getInfoSnippet().getId() + ",version:"
                                    + model.getInfoSnippet().getMainstruct().get("version")
                                    + ",serialno:"
                                    + model.getInfoSnippet().getMainstruct().get("serialno"));
                    if (mapdata.get("isid") != null) {
                        String updateisid = mapdata.get("isid").toString();
                        InfoSnippet updateinfo = OISEditorProcessor.getInfoSnippet(updateisid, "",
                                false);
                        MainStruct mainstruct = updateinfo.getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("serialno")) {
                                mainstruct.put(fieldName, Integer.parseInt("1"));
                                break;
                            }
                        }
                        OISEditorProcessor.updateInfoSnippet(updateinfo);
                    }
                }
                else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) { // 合并至版本组

                    // 更新版本
                    MainStruct maincontent = model.getInfoSnippet().getMainstruct();
                    for (String fieldName : maincontent.getFieldNames()) {
                        if (fieldName.equals("version")) {
                            maincontent.put(fieldName, mapdata.get("version"));
                            break;
                        }
                    }
                    if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("serialno")) {
                                mainstruct.put(fieldName, Integer.parseInt("0"));
                                break;
                            }
                        }
                    }
                    OriLog.getLogger(OISEditorBatchController.class).error(
                            "Choose MergeToVersionGroup when SaveInfoConflict,version:"
                                    + model.getInfoSnippet().getMainstruct().get("version")
                                    + ",serialno:"
                                    + model.getInfoSnippet().getMainstruct().get("serialno"));
                    if (mapdata.get("isid") != null) {
                        String updateisid = mapdata.get("isid").toString();
                        InfoSnippet updateinfo = OISEditorProcessor.getInfoSnippet(updateisid, "",
                                false);
                        MainStruct mainstruct = updateinfo.getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("version")) {
                                mainstruct.put(fieldName,
                                        InfoSnippetHelper.getLocalTitleByInfo(updateinfo));
                                break;
                            }
                        }
                        OISEditorProcessor.updateInfoSnippet(updateinfo);
                    }
                }
                // The lock taken in saveChangedInfo is still held here. The save thread receives
                // the current InfoData's snippet.
                model.startSaveInfoThread(model.getCurInfoData().getInfo());
            }
        });
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        frame.open();
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }

    /**
     * 冲突解决操作事件
     */
    public void conflictResolved(ConflictResolvedEvent event) {
        // Save-as counterpart of the listener above. The same edits are applied to
        // model.getInfoSaveAs, no other info is updated, and then the waiting panel and save-as
        // thread start. On cancel it returns without starting anything.
        ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
        Object value = event.getValue();
        if (resolutionType == null || value == null) {
            return;
        }
        Map<String, Object> mapdata = (Map<String, Object>) value;
        if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME)) {// 重命名
            OISEditorTool.setTopicValue(model.getInfoSaveAs(), mapdata.get("localtitle"));
            if (InfoSnippetHelper.isEnableSerialno(model.getInfoSaveAs().getIstemplate())) {
                MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : mainstruct.getFieldNames()) {
                    if (fieldName.equals("serialno")) {
                        mainstruct.put(fieldName, Integer.parseInt("0"));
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
        }
        else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {// 复制

            OISEditorTool.setTopicValue(model.getInfoSaveAs(), mapdata.get("localtitle"));
            if (InfoSnippetHelper.isEnableSerialno(model.getInfoSaveAs().getIstemplate())) {
                MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : mainstruct.getFieldNames()) {
                    if (fieldName.equals("serialno")) {
                        mainstruct.put(fieldName, Integer.parseInt("0"));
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
        }
        else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {// 合并至序号组

            // 更新序号
            MainStruct maincontent = model.getInfoSaveAs().getMainstruct();
            // serialno is set here whenever the field exists, without checking the template's
            // serial setting.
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
        }
        else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) { // 合并至版本组

            // 更新版本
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
                        mainstruct.put(fieldName, Integer.parseInt("0"));
                        break;
                    }
                }
            }
        }
        page.openWaitingPanel();
        model.startSaveAsInfoThread();
    }

    /**
     * 上下面板折叠的事件
     */
    public void verticalFolded(VerticalFolderEvent e) {
        // Down is the opposite of up. Down restores the group list, and up minimizes it.
        boolean up = e.isUp();
        model.setDown(!up);
        if (model.isDown()) {
            page.resetISGroupList();
        }
        else {
            page.minISGroupList();
        }
    }

    /**
     * 处理附件上的定制化操作
     */
    public void customStateChanged(CustomChangeEvent event) {
        // Handles attachment actions. For openfile, unsupported types get an alert, and supported
        // files open in a read-only editor cached by path, or the cached editor is activated. For
        // saveas, .is files go straight to saveAsInfoFromFile, and other files need a known file
        // type first. data must hold filepath.
        String changeType = event.getChangeType();
        if (changeType == null || changeType.isEmpty()) {
            return;
        }
        Map<String, Object> data = event.getData();
        // 打开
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
            OISEditor editor = null;
            JComponent compFromCache = OISEditorCache.getCompFromCache(filepath);
            if (compFromCache == null) {
                Map<String, Object> initdata = new HashMap<String, Object>();
                initdata.put("filetype", fileType);
                initdata.put("filepath", filepath);
                // The title is the file name followed by the localized read-only mark in
                // parentheses.
                initdata.put("containerTitle", fileOpen.getName()
                        + " ("
                        + adapter
                                .getLocalString("ISEditor_CompressEditor_Tip_ReadOnly")
                        + ")");
                OISEditorFactory editorFactory = new OISEditorFactory();
                editor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.READONLY, initdata);
                if (editor != null) {
                    OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                    OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                    if (lockFrame != null)
                        lockFrame.close();
                    editor.open(2);
                    // The editor is cached by file path only after it opens, so later requests for
                    // the same file activate it.
                    OISEditorCache.putCompToCache(filepath, editor);
                }
            }
            else {
                OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                if (lockFrame != null)
                    lockFrame.close();
                editor = (OISEditor) compFromCache;
                editor.active();
            }

        }
        else if (changeType.equals("saveas")) {// 另存为
            String filepath = data.get("filepath").toString();
            String extensionName = OFileTool.getExtensionName(filepath);
            if ((extensionName != null && extensionName.equalsIgnoreCase("is"))) {
                saveAsInfoFromFile(filepath);
            }
            else {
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
     * <b>检测周计划开始和截至时间是否跨周期。</b>
     * <p>
     * 
     * @param info
     * @return
     */
    private boolean checkCycleTypeAndTimeScopeRelation(InfoSnippet info) {
        // Returns true and shows an alert with a remark when the span from procstarttime to
        // procendtime reaches the length chosen by cycle_type. It applies only when the full path
        // list contains "2005" and cycle_type is a String other than "1". The part before the
        // first "-" picks the length: "3" gives 7 days, "4" 14, "5" 30, "6" 90, "7" half of 365,
        // "8" 365, and anything else one day.
        boolean ret = false;
        if (info.getFullpathList().contains("2005")) {
            Object cycletype = page.getCompositeEditor().getCompByFieldname("cycle_type")
                    .getValue();
            if (cycletype != null && cycletype instanceof String) {
                String type = (String) cycletype;
                if (type != null && !type.equals("1")) {

                    // 开始和结束时间
                    Date start = (Date) page.getCompositeEditor().getCompByFieldname("procstarttime")
                            .getValue();
                    Date end = (Date) page.getCompositeEditor().getCompByFieldname("procendtime")
                            .getValue();

                    String[] arrType = type.split("-");
                    if (arrType != null && arrType.length >= 1) {
                        String _type = arrType[0];
                        // Both time fields must hold Dates, since getTime is called without a null
                        // check.
                        long scope = end.getTime() - start.getTime();
                        long daytime = (24 * 60 * 60 * 1000);
                        long typescope = daytime;
                        if (_type.equals("3")) {
                            typescope *= 7;
                        }
                        else if (_type.equals("4")) {
                            typescope *= 14;
                        }
                        else if (_type.equals("5")) {
                            typescope *= 30;
                        }
                        else if (_type.equals("6")) {
                            typescope *= 90;
                        }
                        else if (_type.equals("7")) {
                            // 365L * 86400000 / 2 = 15768000000 ms, which is 182.5 days; long
                            // arithmetic keeps it exact. For type "3-x" with end eight days after
                            // start, scope 691200000 is at least 604800000, so the result is true.
                            typescope = 365L * daytime / 2L;
                        }
                        else if (_type.equals("8")) {
                            typescope *= 365;
                        }

                        // typescope is at least one day in every branch.
                        if (typescope != 0) {
                            if (scope >= typescope) {
                                ret = true;
                                showAlertDialogWithRemark(
                                        adapter.getLocalString("ConflictResolveDialog_Tip_Cycle"),
                                        adapter.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"),
                                        FrameUtil.getParentFrame(page));
                            }
                        }
                    }
                }

            }
        }
        return ret;
    }

    /**
     * 
     * <b>显示带备注的提示窗口</b> <br>
     * 
     * @param content
     *            提示的内容
     * @param remark
     *            备注内容
     */
    public static void showAlertDialogWithRemark(String content, String remark, OBaseFrame pane) {
        // Builds a simple alert: a white north strip one ninth of the frame height, a centered
        // label with a warning icon and the content, and a disabled wrapping text area one third
        // of the height holding the remark in gray. pane supplies the frame class and is locked,
        // so it must be non-null.
        ONormalFrame alertframe = new ONormalFrame(
                UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                pane.getFrameClass(), true, new boolean[] { false, false, true });
        alertframe.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
                UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        alertframe.setFrameIconShowed(false);
        alertframe.setMaximizable(false);
        alertframe.setIconifiable(false);

        JPanel workPane = new JPanel(new BorderLayout());
        JPanel northPane = new JPanel();
        northPane.setOpaque(true);
        northPane.setBackground(Color.WHITE);
        // Heights use getHeight after setSize, so they follow DIALOG_SIMPLE_HEIGHT. The width of 1
        // is only the preferred width; BorderLayout stretches the strip.
        northPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));

        JLabel contentPane = new JLabel();
        contentPane.setIconTextGap(20);
        contentPane.setOpaque(true);
        contentPane.setBackground(Color.WHITE);
        contentPane.setHorizontalAlignment(SwingConstants.CENTER);
        contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
        contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage(
                "/basic/dialog/warning.png")));
        contentPane.setText(content);
        alertframe.getContentPane().remove(contentPane);

        JTextArea remarkPane = new JTextArea(remark);
        remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
        remarkPane.setMargin(new Insets(20, 50, 0, 40));
        // Disabled so the remark cannot be edited; the disabled text color keeps it gray.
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
     * Last resolver set by createIsByNormalFile, or null.
     */
    public IsFileResolverData getResolver() {
        return resolver;
    }

    /**
     * Must be called before any event reaches this controller, together with setPanel.
     */
    public void setModel(OISEditorBatchModel model) {
        this.model = model;
    }

    public void setPanel(OISEditorBatchPanel panel) {
        this.page = panel;
    }

    /**
     * The follow-up flags are only set to true within this class; their getters let the code that
     * runs after a save decide what follows.
     */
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

    public boolean isSaveAndShowAttach() {
        return saveAndShowAttach;
    }

    public void setSaveAndShowAttach(boolean saveAndShowAttach) {
        this.saveAndShowAttach = saveAndShowAttach;
    }

    /**
     * Target path stored when an attach is deferred behind a save.
     */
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
     * Read by showAskSave when the user declines to save.
     */
    public boolean isChangeView() {
        return changeView;
    }

    public void setChangeView(boolean changeView) {
        this.changeView = changeView;
    }

}
