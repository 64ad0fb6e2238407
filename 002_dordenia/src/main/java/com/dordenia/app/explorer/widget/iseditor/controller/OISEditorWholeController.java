/*
 * Acts as the event handler for an editor page that creates an info snippet: it turns button
 * commands into validated saves, save-as runs and attachment saves, and it reacts to path
 * switches, folder folding and unstructured-editor loading. A save first copies the page's field
 * values into the model's snippet and runs a title/version conflict check. It then starts the
 * model's save thread directly, or it opens a conflict-resolution frame whose callback,
 * conflictResolved, adjusts the snippet and resumes the save. The page and the model must be
 * injected through the setters before any event arrives. The saveMode and tempSwitchpath fields
 * carry the context of the interrupted save into that callback.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSwitchButtonEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSwitchButtonListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Registered as listener on several sources at once: plain action commands, conflict resolution,
 * path-switch buttons, horizontal folders, percept-path switches and unstructured-editor loading;
 * each callback reads or writes the shared page and model.
 */
public class OISEditorWholeController implements ActionListener, ConflictResolvedListener,
        OPathSwitchButtonListener, HorizontalFolderListener, OPercPathSwitchListener, UnstruEditorListener {

    /**
     * View whose field values are read on every save and whose topic field gets focus after
     * validation or conflict alerts; must be set via setPage before events arrive.
     */
    private OISEditorWholePanel page;
    /**
     * Holds the snippet being edited, the save-as copy, the send/close flags and the save threads;
     * must be set via setModel before events arrive.
     */
    private OISEditorWholeModel model;

    private UnstruData dataPack;    //非结构化数据
    private CommonEditor nonStructEditor;   //非结构化编辑器
    private static boolean saved = false;
    /**
     * Either "save" or "saveas"; set just before a conflict check so conflictResolved knows which
     * snippet to patch and which save thread to restart afterwards.
     */
    private String saveMode = "save";

    private UIAdapterUtil adapter;
    /**
     * Whole path chosen in the save-as window, kept only while a conflict frame is open so
     * conflictResolved can pass it to the model when the save-as resumes.
     */
    private String tempSwitchpath;

    /**
     * Writes start markers for the save and send flows.
     */
    private PerformLogger performLogger = new PerformLogger();

    public OISEditorWholeController() {
        adapter = UIAdapterUtil.getInstance();
    }

    public void setPage(OISEditorWholePanel page) {
        this.page = page;
    }

    public void setModel(OISEditorWholeModel model) {
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The command string selects the branch; any command not matched below is treated as an
        // attachment relation key in the final else.
        String command = e.getActionCommand();
        String destpath = null;

        if (command.equals("NEW_SAVE") || command.equals("SAVE_SEND")) {

            // Sending is cleared up front and switched back on only after every SAVE_SEND check
            // below passes, so an early return leaves the model in non-send state.
            model.setSend(false);
            if (command.equals("SAVE_SEND")) {
                performLogger.record("start OISEditorNew send info");
                // Sending needs a default mail account; without one the user is alerted and
                // nothing is saved.
                if (!OISEditorProcessor.hasDefaultEMailAccount()) {
                    OISEditorTool.showAlertFrame(page, UIAdapterUtil.getInstance().getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"));
                    return;
                }
            } else {
                performLogger.record("start OISEditorNew save info");
            }
            // An empty topic blocks both save and send; the alert names the template's title field
            // by its display name.
            if (page.getCurTopic().isEmpty()) {
                OISEditorTool.showAlertFrame(page
                        , String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null")
                        , InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()), model.getInfoSnippet())));
                return;
            }

            if (command.equals("SAVE_SEND")) {
                // The template must define a destination-person field, and the snippet's main
                // struct must contain it, or sending is refused.
                String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet().getIstemplate());
                if (destPersonnameKey == null) {
                    OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_NoDestname"));
                    return;
                } else {
                    MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, model.getInfoSnippet().getMainstruct());
                    if (mainStruct == null) {
                        OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_NoDestname"));
                        return;
                    }
                    Object get = mainStruct.get(destPersonnameKey);
                    // A missing value is turned into an empty string so it takes the single-field
                    // String branch below and is validated through its editor component.
                    if (get == null) {
                        get = "";
                    }
                    // Single destination field: the editor component's current value must be
                    // non-null and, for a String, non-empty and, for an ArrayList, non-empty; any
                    // other type passes.
                    if (get instanceof String) {
                        Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), destPersonnameKey).getValue();
                        if (value == null) {
                            OISEditorTool.showAlertFrame(page
                                    , String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null")
                                    , InfoSnippetHelper.getFieldShowName(destPersonnameKey, model.getInfoSnippet())));
                            return;
                        }
                        if (value instanceof String) {
                            if (value.toString().isEmpty()) {
                                OISEditorTool.showAlertFrame(page
                                        , String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null")
                                        , InfoSnippetHelper.getFieldShowName(destPersonnameKey, model.getInfoSnippet())));
                                return;
                            }
                        } else if (value instanceof ArrayList) {
                            if (((ArrayList) value).isEmpty()) {
                                OISEditorTool.showAlertFrame(page
                                        , String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null")
                                        , InfoSnippetHelper.getFieldShowName(destPersonnameKey, model.getInfoSnippet())));
                                return;
                            }
                        }
                    } else if (get instanceof MainStruct) {
                        MainStruct destMainStruct = (MainStruct) get;
                        boolean flag = true;
                        List<Map<String, Object>> values = null;
                        for (Map.Entry<Object, Object> entry : destMainStruct.entrySet()) {
                            String key = entry.getKey().toString();

                            if (values == null) {
                                values = new ArrayList<>();
                            }

                            StringBuilder strkey = new StringBuilder();
                            strkey.append(destPersonnameKey);
                            strkey.append(".");
                            strkey.append(key);
                            key = strkey.toString();

                            Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), key).getValue();
                            Map<String, Object> data = new HashMap<>();
                            data.put(key, value);
                            values.add(data);
                        }
                        // flag stays true only while every collected value is null, an empty
                        // String or an empty ArrayList; one filled sub-field is enough to allow
                        // sending.
                        if (values != null && !values.isEmpty()) {
                            List<String> keys = new ArrayList<>();
                            Set<Map.Entry<String, Object>> entrySet = null;
                            for (Map<String, Object> data : values) {
                                entrySet = data.entrySet();
                                for (Map.Entry<String, Object> entry : entrySet) {
                                    keys.add(entry.getKey());
                                    Object value = entry.getValue();
                                    boolean isNull = false;
                                    if (value == null) {
                                        isNull = true;
                                    } else {
                                        if (value instanceof String) {
                                            if (value.toString().isEmpty()) {
                                                isNull = true;
                                            }
                                        } else if (value instanceof ArrayList) {
                                            if (((ArrayList) value).isEmpty()) {
                                                isNull = true;
                                            }
                                        }
                                    }
                                    flag = flag && isNull;
                                }
                            }
                            // All sub-fields empty: the alert lists every sub-field display name,
                            // separated by a closing quote, the localized "or" word and an opening
                            // quote, so two fields A and B yield A”or“B inside the format string.
                            if (flag) {
                                StringBuilder text = new StringBuilder();
                                for (int i = 0; i < keys.size(); i++) {
                                    text.append(InfoSnippetHelper.getFieldShowName(keys.get(i), model.getInfoSnippet()));
                                    if (i != keys.size() - 1) {
                                        text.append("”");
                                        text.append(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Or"));
                                        text.append("“");
                                    }
                                }
                                OISEditorTool.showAlertFrame(page
                                        , String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null")
                                        , text));
                                return;
                            }
                        }
                    }
                }
                // Reached only when all send checks pass; marks the save as a send and enables
                // sending for the model.
                model.setSend(true);
                model.setAbilitySend(true);
            }
            // A plain save derives the send flag from whether the destination fields are filled
            // (see setProcessmark) and disables sending.
            if (command.equals("NEW_SAVE")) {
                String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet().getIstemplate());
                if (destPersonnameKey != null && !destPersonnameKey.isEmpty()) {
                    MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, model.getInfoSnippet().getMainstruct());
                    // Unlike the SAVE_SEND branch, a missing main struct or value is tolerated
                    // here and simply skips setProcessmark.
                    Object get = mainStruct == null ? null : mainStruct.get(destPersonnameKey);
                    if (get != null) {
                        setProcessmark(destPersonnameKey, get);
                    }
                }
                model.setAbilitySend(false);
            }
            // Editor values are written into the snippet before the conflict check so the check
            // and the later save see the current title and version.
            model.setInfoSnippet(page.getValue(model.getInfoSnippet()));

            saveMode = "save";
            boolean isconflict = false;
            // Conflict check parameters: editor type, target path, current topic as title, version
            // and file type.
            Map<String, Object> mapdata = new HashMap<String, Object>();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
            mapdata.put("percpath", model.getPath());
            mapdata.put("localtitle", page.getCurTopic());
            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
            mapdata.put("filetype", model.getFileType());
            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();
            isconflict = conflict.isConflict();
            // On conflict the save is suspended; the resolution frame calls conflictResolved,
            // which restarts the save because saveMode is "save".
            if (isconflict) {
                page.selectTopicComp();
                showISConflictFrame(conflict);
            } else {
                MainStruct mainStruct = model.getInfoSnippet().getMainstruct();
                // processmark is true only for SAVE_SEND; it is stored in the main struct right
                // before the save thread starts.
                mainStruct.put("processmark", command.equals("SAVE_SEND"));
                model.startSaveInfoThread();
            }
        } else if (command.equals("SAVE_AS")) {
            // The wait cursor is shown only while saveAsInfo runs on this thread and is reset as
            // soon as it returns.
            JComponent comp = (JComponent) e.getSource();
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            saveAsInfo();
            comp.setCursor(null);
        } else if (command.equals("ATTACH")) {
            // Without an attachment popup menu the button saves straight away: target path comes
            // from the life path with an empty relation, and the relation is looked up in turn
            // from the two-level path and from the target node's inherited title.
            if (page.getPopupMenuAttach() == null) {
                model.setSaveAndShowAttach(true);
                String perclifepath = PercNodeHelper.getLifePath(model.getPercnode().getFullPathList());
                String percpath = AttachInfoParser.getInstance().getDestPercpath(perclifepath, "");
                model.setPathAttach(percpath);
                String relationship = AttachInfoParser.getInstance().getRelationShip(getTwoLevelPath(perclifepath));
                if (relationship == null || relationship.isEmpty()) {
                    Percnode percnodeDest = OISEditorProcessor.getPercNode("", percpath, false, false);
                    if (percnodeDest != null) {
                        relationship = getRelation(percnodeDest.getInhertitleName());
                    }
                }
                model.setRelation(relationship);
                // Re-enters this method with NEW_SAVE so the attachment save goes through the same
                // validation, conflict check and save thread as a normal save.
                this.actionPerformed(new ActionEvent(this, 0, "NEW_SAVE"));
            } else {
                // With a popup menu, a click on the drop-down button's main part uses the first
                // relation configured for the life path; any other source opens the menu instead.
                if (e.getSource() instanceof ODropDownButton) {
                    model.setSaveAndShowAttach(true);
                    String perclifepath = PercNodeHelper.getLifePath(model.getPercnode().getFullPathList());
                    List<String> relations = AttachInfoParser.getInstance().getRelations(perclifepath);
                    String percpath = AttachInfoParser.getInstance().getDestPercpath(perclifepath, relations.get(0));
                    model.setPathAttach(percpath);
                    model.setRelation(relations.get(0));
                    this.actionPerformed(new ActionEvent(this, 0, "NEW_SAVE"));
                }else{
                    // Menu is placed at the source's left edge, COMP_HEIGHT pixels down, i.e. just
                    // below a control of standard height.
                    page.getPopupMenuAttach().show((JComponent) e.getSource(), 0, (int) adapter.getGlobalBaseSize("COMP_HEIGHT"));
                }
            }
        } else if (command.equals("arrow")) {
            // Arrow part of the drop-down: only opens the menu, never saves.
            if (page.getPopupMenuAttach() != null) {
                page.getPopupMenuAttach().show((JComponent) e.getSource(), 0, (int) adapter.getGlobalBaseSize("COMP_HEIGHT"));
            }
        } else {
            // Remaining commands come from the attachment menu and name a relation; a command with
            // no target path for the current life path is ignored.
            if ((destpath = AttachInfoParser.getInstance().getDestPercpath(PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()), command)) != null) {
                model.setSaveAndShowAttach(true);
                model.setPathAttach(destpath);
                // Relation fallback order: the command itself, then the two-level segment of the
                // life path, then the third dash-separated part of the target node's inherited
                // title.
                String relationship = AttachInfoParser.getInstance().getRelationShip(command);
                if (relationship == null || relationship.isEmpty()) {
                    relationship = AttachInfoParser.getInstance().getRelationShip(getTwoLevelPath(PercNodeHelper.getLifePath(model.getPercnode().getFullPathList())));
                }
                if (relationship == null || relationship.isEmpty()) {
                    Percnode percnodeDest = OISEditorProcessor.getPercNode("", destpath, false, false);
                    if (percnodeDest != null) {
                        relationship = getRelation(percnodeDest.getInhertitleName());
                    }
                }
                model.setRelation(relationship);
                this.actionPerformed(new ActionEvent(this, 0, "NEW_SAVE"));
            }
        }
    }

    private boolean doBeforeSave() {
        boolean ret = true;
        return ret;
    }


    /**
     * Sets the model's send flag from the destination field values; it only writes the flag when
     * get is a String or a MainStruct with at least one sub-field.
     */
    private void setProcessmark(String destPersonnameKey, Object get) {
        // Single field: a filled value sets send to false, an empty or null value sets it to true.
        if (get instanceof String) {
            Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), destPersonnameKey).getValue();
            if (value != null && !value.toString().isEmpty()) {
                model.setSend(false);
            } else {
                model.setSend(true);
            }
        } else if (get instanceof MainStruct) {
            // Composite field: each sub-field is read from the editor as "parentKey.subKey", as in
            // actionPerformed.
            MainStruct destMainStruct = (MainStruct) get;
            boolean flag;
            List<Map<String, Object>> values = null;
            for (Map.Entry<Object, Object> entry : destMainStruct.entrySet()) {
                String key = entry.getKey().toString();

                if (values == null) {
                    values = new ArrayList<>();
                }

                StringBuilder strkey = new StringBuilder();
                strkey.append(destPersonnameKey);
                strkey.append(".");
                strkey.append(key);
                key = strkey.toString();

                Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), key).getValue();
                Map<String, Object> data = new HashMap<>();
                data.put(key, value);
                values.add(data);
            }
            if (values != null && !values.isEmpty()) {
                flag = true;
                List<String> keys = new ArrayList<>();
                Set<Map.Entry<String, Object>> entrySet = null;
                for (Map<String, Object> data : values) {
                    entrySet = data.entrySet();
                    for (Map.Entry<String, Object> entry : entrySet) {
                        keys.add(entry.getKey());
                        Object value = entry.getValue();
                        boolean isNull = false;
                        // Emptiness here is judged by toString() being empty, for any value type.
                        if (value == null || value.toString().isEmpty()) {
                            isNull = true;
                        }
                        flag = flag && isNull;
                    }
                }
                // send becomes true only when every sub-field is empty; one filled sub-field makes
                // it false.
                if (flag) {
                    model.setSend(true);
                } else {
                    model.setSend(false);
                }
            }
        }
    }

    /**
     * Returns the third dash-separated part of path, e.g. "a-b-c-d" gives "c"; null, empty, or
     * fewer than three parts give "".
     */
    private String getRelation(String path) {
        String relationship;
        if (path == null || path.isEmpty())
            return "";
        String[] split = path.split("-");
        if (split.length < 3) {
            relationship = "";
        } else {
            relationship = split[2];
        }
        return relationship;
    }


    /**
     * Returns the third "]"-terminated segment with its bracket restored, e.g. "[a][b][c][d]"
     * splits into "[a","[b","[c","[d" and yields "[c]"; null, empty, or fewer than three segments
     * give "".
     */
    public String getTwoLevelPath(String path) {
        if (path == null || path.isEmpty())
            return "";
        String[] split = path.split("\\]");
        String percpath;
        if (split.length < 3) {
            percpath = "";
        } else {
            percpath = split[2] + "]";
        }
        return percpath;
    }

    /**
     * Opens the explorer on a new entry under destpath that carries a copy of the current snippet
     * as its attachment, with relation stored alongside it.
     */
    public void addAttachInfo(String destpath, String relation) {
        try {
            Percnode percNode = OISEditorProcessor.getPercNode("", destpath, false, true);
            // A missing or disabled target node stops here; the warning names the path or the node
            // and offers a button that jumps to the settings page instead of continuing.
            if (percNode == null || percNode.isIsDisabled()) {
                String msg = String.format(adapter.getLocalString("ISEditor_TipMsg_AddAttachErr"), percNode == null ? destpath : percNode.getDispName());
                final OConfirmFrame frame = new OConfirmFrame(
                        adapter.getGlobalString("Global_Title_Alert"), "",
                        msg,
                        OConfirmFrame.ConfirmType.WARN,
                        new boolean[]{true, false, true}, false, true);
                String msgbottom = String.format(adapter.getLocalString("ISEditor_TipBottomMsg_AddAttachErr"), percNode == null ? destpath : percNode.getInhertitleName());
                frame.setBottomTipMsg("<html>" + msgbottom + "</html>");
                frame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_GoEnable"));
                // The frame's own handler is removed so the Yes button only closes the dialog and
                // opens the settings menu item, not the frame's default confirm action.
                frame.getBtnYes().removeActionListener(frame);
                frame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        frame.close();
                        HashMap<String, Object> msg = new HashMap<String, Object>();
                        msg.put("itemid", "OriExplorer.PipsSettingPage");
                        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                    }
                });
                OISEditorTool.showDialogInDialog(FrameUtil.getParentFrame(page), frame);
                return;
            }
            List<String> childrenIdList = percNode.getChildrenIdList();
            // New entry goes under the target node's first child, e.g. destpath "[1][7]" with
            // first child id "12" becomes "[1][7][12]"; the node must have at least one child.
            destpath = destpath.concat("[" + childrenIdList.get(0) + "]");
            HashMap<String, Object> msg = new HashMap<String, Object>();
            msg.put("percpath", destpath);
            msg.put("actiontype", "attach_wholecreate");
            HashMap<String, Object> data = new HashMap<String, Object>();
            HashMap<String, Object> initdata = new HashMap<String, Object>();
            // The snippet is cloned so the new entry gets its own copy rather than the live object
            // being edited here.
            initdata.put("attachInfo", model.getInfoSnippet().clone());
            initdata.put("hasAttach", true);
            initdata.put("percpath", destpath);
            initdata.put("relation", relation);
            String infoCatPath = PercNodeHelper.getInfoCatPath(percNode.getFullPathList());
            // File type is "compress" when the target's info-category path contains the segment
            // "[2005]", otherwise the platform's default format.
            if (infoCatPath.contains("[2005]")) {
                initdata.put("filetype", "compress");
            } else {
                initdata.put("filetype", FileTypeUtil.DEFAULT_DFORMAT);
            }
            data.put("initdata", initdata);
            msg.put("data", data);
            // The explorer application is started first, then asked to run perceptAction with the
            // prepared message.
            OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
            OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
        } catch (CloneNotSupportedException e) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
        }
    }

    /**
     * Save-as: asks for a target location in a file chooser and saves a copy there, going through
     * the same conflict check as a normal save.
     */
    private void saveAsInfo() {
        // An empty topic blocks save-as; the alert puts focus back on the topic field when
        // dismissed.
        if (page.getCurTopic().isEmpty()) {
            showAlertRenameFrame(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null")
                    , InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()), model.getInfoSnippet())));
            return;
        }
        String pathchoole = PercNodeHelper.getLifePath(model.getPercnode().getFullPathList());
        OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas")
                , pathchoole, 1
                , adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename")
                , true, ""
                , adapter.getGlobalString("Global_Button_Save")
                , true, false, null, false, false);
        // Chooser opens at the snippet's life path with the current topic as file name and tree
        // path "[1]".
        infoChoose.setFileName(page.getCurTopic());
        infoChoose.setTreePath("[1]");
        infoChoose.addListeners(new OPipsSelectFilesWindowListener() {
            // Runs when the user confirms a target; everything from here on happens after
            // saveAsInfo has already returned.
            public void actionCompleted(OPipsSelectFilesWindowEvent e) {
                saveMode = "saveas";
                String wholePath = e.getPath();
                String path = OISEditorTool.translate(PercNodeHelper.getSimplePath(wholePath));
                // The copy is built from the editor's current values and the translated simple
                // form of the chosen path, and stored as the model's save-as snippet so
                // conflictResolved can patch it.
                InfoSnippet infoNew = OISEditorProcessor.saveasInfoSnippet(page.getValue(model.getInfoSnippet()), path);
                model.setInfoSaveAs(infoNew);
                String title = InfoSnippetHelper.getLocalTitleByInfo(infoNew);
                // 标题是否重复
                Map<String, Object> mapdata = new HashMap<String, Object>();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
                mapdata.put("percpath", path);
                mapdata.put("localtitle", title);
                mapdata.put("version", InfoSnippetHelper.getVersionByInfo(infoNew));
                mapdata.put("filetype", model.getFileType());
                ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
                conflict.startcheck();
                // On conflict the chosen path is kept in tempSwitchpath and the save-as resumes
                // from conflictResolved; without conflict it starts at once.
                if (conflict.isConflict()) {
                    tempSwitchpath = wholePath;
                    showISConflictFrame(conflict);
                } else {
                    model.setSwitchPath(wholePath);
                    model.startSaveAsInfoThread();
                }
            }
        });
        // Parent frame is taken before opening so the chooser can be locked to the editor frame
        // right after it opens.
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        infoChoose.open();
        infoChoose.lockFrame(parentFrame);
    }

    /**
     * Alert that, when OK is pressed, puts focus back on the topic field so the user can fill in
     * the missing title.
     */
    private void showAlertRenameFrame(String msg) {
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                parentFrame.getFrameClass(),
                msg) {
            @Override
            public void btnOkClick() {
                super.btnOkClick();
                page.selectTopicComp();
            }
        };
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * Opens the resolution dialog for a detected conflict; this controller registers as its
     * listener, so the user's choice comes back through conflictResolved.
     */
    public void showISConflictFrame(ConflictResolutionEx conflict) {
        // This local model is the dialog's own model and shadows the editor model field inside
        // this method.
        PipsConflictResolveModel model = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict
                .getMapResolutionData());
        OConflictResolvePanel panel = new OConflictResolvePanel(model);
        panel.addConflictResolvedListener(this);
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        frame.open();
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }


    @Override
    public void conflictResolved(ConflictResolvedEvent event) {
        // A null type or value means no resolution was chosen; the need-close flag is then cleared
        // and nothing is saved.
        ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
        Object value = event.getValue();
        if (resolutionType != null && value != null) {
            InfoSnippet info = null;
            // saveMode picks the snippet to patch: the edited snippet for a save, the save-as copy
            // for a save-as; no snippet also clears need-close and stops.
            if (saveMode.equals("save")) {
                info = model.getInfoSnippet();
            } else if (saveMode.equals("saveas")) {
                info = model.getInfoSaveAs();
            }
            if (info == null) {
                model.setNeedClose(false);
                return;
            }
            Map<String, Object> mapdata = (Map<String, Object>) value;

            // 重命名
            if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME)) {
                OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
                // 系列号置为0
                if (InfoSnippetHelper.isEnableSerialno(info.getIstemplate())) {
                    MainStruct mainstruct = info.getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("serialno")) {
                            mainstruct.put(fieldName, Integer.parseInt("0"));
                            break;
                        }
                    }
                }
                // 版本号置为空
                if (InfoSnippetHelper.isEnableVersion(info.getIstemplate())) {
                    MainStruct mainstruct = info.getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("version")) {
                            mainstruct.put(fieldName, "");
                            break;
                        }
                    }
                }
                // 复本
            } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
                OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
                // 系列号置为0
                if (InfoSnippetHelper.isEnableSerialno(info.getIstemplate())) {
                    MainStruct mainstruct = info.getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("serialno")) {
                            mainstruct.put(fieldName, Integer.parseInt("0"));
                            break;
                        }
                    }
                }
                // 版本号置为空
                if (InfoSnippetHelper.isEnableVersion(info.getIstemplate())) {
                    MainStruct mainstruct = info.getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("version")) {
                            mainstruct.put(fieldName, "");
                            break;
                        }
                    }
                }
                // 归入一组(系列)
            } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                MainStruct maincontent = info.getMainstruct();
                // 更新此当前信息系列号
                for (String fieldName : maincontent.getFieldNames()) {
                    if (fieldName.equals("serialno")) {
                        maincontent.put(fieldName, mapdata.get("serialno"));
                    }
                }
                //更新数据库系列号
                if (mapdata.get("isid") != null) {
                    String updateisid = mapdata.get("isid").toString();
                    InfoSnippet updateinfo = OISEditorProcessor.getInfoSnippet(updateisid, "", false);
                    MainStruct mainstruct = updateinfo.getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("serialno")) {
                            mainstruct.put(fieldName, Integer.parseInt("1"));
                            break;
                        }
                    }
                    OISEditorProcessor.updateInfoSnippet(updateinfo);
                }
                // 升级版本号
            } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
                MainStruct maincontent = info.getMainstruct();
                // 更新此当前信息版本号
                for (String fieldName : maincontent.getFieldNames()) {
                    if (fieldName.equals("version")) {
                        maincontent.put(fieldName, mapdata.get("version"));
                        break;
                    }
                }
                // 更新数据库版本号
                if (mapdata.get("isid") != null) {
                    String updateisid = mapdata.get("isid").toString();
                    InfoSnippet updateinfo = OISEditorProcessor.getInfoSnippet(updateisid, "", false);
                    MainStruct mainstruct = updateinfo.getMainstruct();
                    for (String fieldName : mainstruct.getFieldNames()) {
                        if (fieldName.equals("version")) {
                            mainstruct.put(fieldName, InfoSnippetHelper.getLocalTitleByInfo(updateinfo));
                            break;
                        }
                    }
                    OISEditorProcessor.updateInfoSnippet(updateinfo);
                }
            }
            // Restarts the save that the conflict interrupted; a save-as first restores the path
            // kept in tempSwitchpath.
            if (saveMode.equals("saveas")) {
                model.setSwitchPath(tempSwitchpath);
                model.startSaveAsInfoThread();
            } else if (saveMode.equals("save")) {
                model.startSaveInfoThread();
            }
        } else {
            model.setNeedClose(false);
        }
    }


    /**
     * Close prompt with three buttons: Yes saves and then marks the editor for closing, No closes
     * at once without saving, and the close button only dismisses the prompt.
     */
    public void showAskSave() {
        OConfirmFrame alertFrame = new OConfirmFrame(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"), "OISEditor",
                adapter.getLocalString("ISEditor_OISEditorWholeController_Tip_CloseSaveAlert"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, true}) {
            @Override
            public void btnNoClick() {
                super.btnNoClick();
                page.doClose();
            }

            @Override
            public void btnOkClick() {
                super.btnOkClick();
                // A visible waiting panel means a save is still running, so a second save is not
                // started.
                if (page.getWaitingPanel().isVisible()) {
                    return;
                }

                if (page.getCurTopic().isEmpty()) {
                    showAlertRenameFrame(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null")
                            , InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()), model.getInfoSnippet())));
                    return;
                }
                // Derives the send flag from the destination fields before saving, as a plain save
                // does.
                String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet().getIstemplate());
                if (destPersonnameKey != null && !destPersonnameKey.isEmpty()) {
                    MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, model.getInfoSnippet().getMainstruct());
                    Object get = mainStruct.get(destPersonnameKey);
                    if (get != null) {
                        setProcessmark(destPersonnameKey, get);
                    }
                }

                boolean isconflict = false;
                saveMode = "save";
                page.getValue(model.getInfoSnippet());
                Map<String, Object> mapdata = new HashMap<String, Object>();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
                mapdata.put("percpath", model.getPath());
                mapdata.put("localtitle", page.getCurTopic());
                mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
                mapdata.put("filetype", model.getFileType());
                ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
                conflict.startcheck();
                isconflict = conflict.isConflict();
                if (isconflict) {
                    page.selectTopicComp();
                    // Need-close is set on both paths; if the conflict dialog is cancelled,
                    // conflictResolved clears it again.
                    model.setNeedClose(true);
                    showISConflictFrame(conflict);
                } else {
                    model.setNeedClose(true);
                    model.startSaveInfoThread();
                }
            }
        };
        alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_True"));
        alertFrame.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_False"));
        alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
        OBaseFrame editor = OISEditorTool.getParentFrame(page);
        alertFrame.open();
        alertFrame.lockFrame(editor);
    }

    /**
     * Button path switch: ignores null or empty paths, notifies page listeners with event type 1,
     * then records the path in the model.
     */
    @Override
    public void pathSwitch(OPathSwitchButtonEvent e) {
        if (e.getPath() == null || e.getPath().isEmpty()) {
            return;
        }
        page.fireISEditorChanged(new ISEditorEvent(1, e.getPath()));
        model.setSwitchPath(e.getPath());
    }



    /**
     * Records which side the horizontal folder was folded to.
     */
    @Override
    public void hironzontalFolded(HorizontalFolderEvent e) {
        model.setRight(e.isRight());
    }

    /**
     * Percept path switch: the displayed path is mapped to its node-id path through the model's
     * map; unmapped or empty results are ignored.
     */
    @Override
    public void pathSwitch(OPercPathSwitchEvent e) {
        if (e.getPath() == null || e.getPath().isEmpty()) {
            return;
        }
        String nodeidPercpath = (String) model.getMapPercpath().get(e.getPath());
        if (nodeidPercpath != null && !nodeidPercpath.isEmpty()) {
            model.setSwitchPath(nodeidPercpath);
            page.fireISEditorChanged(new ISEditorEvent(1, nodeidPercpath));
        }
    }

    /**
     * The page is updated on the Swing event thread; load state 0 installs the loaded editor, any
     * other state makes model and view read-only.
     */
    @Override
    public void loadUnstruDataCompleted(final UnstruEditorEvent uee) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (0 == uee.getLoadState()) {
                    page.loadUnstrucEditorSuccess((IUnstruEditor) uee.getSource());
                } else {
                    model.setEditable(false);
                    page.setViewEditable(false);
                }
            }
        });
    }

    /**
     * Returns true and shows a warning when the process time span reaches the length for its cycle
     * type; applies only to snippets whose full path list contains "2005" and whose cycle_type is
     * a String other than "1".
     */
    private boolean checkCycleTypeAndTimeScopeRelation(InfoSnippet info) {
        boolean ret = false;
        if (info.getFullpathList().contains("2005")) {
            Object cycletype = page.getCompositeEditor().getCompByFieldname("cycle_type").getValue();
            if (cycletype != null && cycletype instanceof String) {
                String type = (String) cycletype;
                if (type != null && !type.equals("1")) {
                    Date start = (Date) page.getCompositeEditor().getCompByFieldname("procstarttime").getValue();
                    Date end = (Date) page.getCompositeEditor().getCompByFieldname("procendtime").getValue();
                    // Only the part of cycle_type before the first dash decides the length, e.g.
                    // "3-x" uses "3".
                    String[] arrType = type.split("-");
                    if (arrType != null && arrType.length >= 1) {
                        String _type = arrType[0];
                        // scope is end minus start in milliseconds; both dates must be set.
                        long scope = end.getTime() - start.getTime();
                        // 86400000 ms is one day; "3" gives 7 days (604800000 ms), "4" 14, "5" 30,
                        // "6" 90, "7" 182.5 days (15768000000 ms), "8" 365, and any other type one
                        // day.
                        long daytime = 86400000L;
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
                            typescope = 365 * daytime / 2;
                        } else if (_type.equals("8")) {
                            typescope = 365 * daytime;
                        }
                        if (typescope != 0 && scope >= typescope) {
                            ret = true;
                            showAlertDialogWithRemark(adapter.getLocalString("ConflictResolveDialog_Tip_Cycle"),
                                    adapter.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"), FrameUtil.getParentFrame(page));
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds a fixed-size warning dialog with a white spacer strip on top, the centred message
     * with a warning icon, and the remark as grey wrapped text below, then locks it to pane.
     */
    public static void showAlertDialogWithRemark(String content, String remark, final OBaseFrame pane) {
        ONormalFrame alertframe = new ONormalFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert")
                , pane.getFrameClass(), true
                , new boolean[] {false, false, true});
        alertframe.setSize((int) UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH")
                , (int) UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        alertframe.setFrameIconShowed(false);
        alertframe.setMaximizable(false);
        alertframe.setIconifiable(false);
        JPanel workPane = new JPanel(new BorderLayout());
        JPanel northPane = new JPanel();
        northPane.setOpaque(true);
        northPane.setBackground(Color.WHITE);
        // Spacer takes a ninth of the dialog height and the remark below takes a third; the width
        // of 1 lets BorderLayout stretch both.
        northPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));
        JLabel contentPane = new JLabel();
        contentPane.setIconTextGap(20);
        contentPane.setOpaque(true);
        contentPane.setBackground(Color.WHITE); //中间位置背景色
        // 水平对齐
        contentPane.setHorizontalAlignment(SwingConstants.CENTER);
        // 设置字体
        contentPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
        contentPane.setIcon(new ImageIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/dialog/warning.png")));
        contentPane.setText(content);
        alertframe.getContentPane().remove(contentPane);

        JTextArea remarkPane = new JTextArea(remark);
        remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
        remarkPane.setMargin(new Insets(20, 50, 0, 40));
        // Disabling the text area makes it read-only, and its text is drawn in the disabled colour
        // set below.
        remarkPane.setEnabled(false);
        remarkPane.setLineWrap(true);
        remarkPane.setFont(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT"));
        remarkPane.setDisabledTextColor(UIAdapterUtil.getInstance().getLocalColor("TIP_GRAY"));

        workPane.add(northPane, BorderLayout.NORTH); // 画布北部填充为空闲
        workPane.add(contentPane, BorderLayout.CENTER);
        workPane.add(remarkPane, BorderLayout.SOUTH);
        alertframe.setWorkPane(workPane);
        // Opened and then locked to pane, so the dialog stays tied to the given frame.
        alertframe.open(2);
        alertframe.lockFrame(pane);
    }
}
