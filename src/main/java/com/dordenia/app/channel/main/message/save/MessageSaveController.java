/*
 * Drives the save flows for a chat message or a single attachment, either into the platform's
 * information store or to a local folder. A public entry point resets the shared MessageSaveModel
 * and shows a menu. actionPerformed then validates the chosen files and opens a destination
 * window. Completing that window hands the target path to the model, whose loading or saving work
 * runs on FixedThreadPool threads. The model reports errors, conflicts and progress back through
 * stateChanged, which re-posts each reaction onto the Swing event thread. Conflict answers from
 * conflictResolved are written into the model, which is then always told to continue via
 * notifySave.
 */
package com.dordenia.app.channel.main.message.save;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterImportSerialnoImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportSerialnoImpl;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.model.WindowsConflictResolveModel;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilterImpl;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MessageSaveController implements ActionListener, ChangeListener, ConflictResolvedListener {
    /**
     * Shared string and size lookup, taken once in the constructor.
     */
    private UIAdapterUtil adapterUtil;
    /**
     * Single model reused across every save; each entry point resets it, so only one save flow is
     * tracked at a time.
     */
    private MessageSaveModel model = new MessageSaveModel();
    private MessageSaveMenu msgSaveMenu;
    private OPopupMenu attachSaveMenu;
    /**
     * Holds whichever transient dialog is current: the partial-save confirm frame or the conflict
     * frame.
     */
    private ONormalFrame tempFrame;
    private ONormalFrame editor;
    /**
     * Progress frame for local saving, created lazily once and reused; conflict frames are shown
     * inside it.
     */
    private ONormalFrame saveingAlert;
    private OWaiting tipWaiting;
    /**
     * Reassigned each time a multi-file window is built; the window's calParameters override reads
     * this field when laying out.
     */
    private OButtonEx lastBtn;
    private OLocalSelectFilesWindow localFileWindow;
    private OPipsSelectFilesWindow fileWin;

    public MessageSaveController() {
        // Registering as listener lets the model's events reach stateChanged.
        model.setListener(this);
        adapterUtil = UIAdapterUtil.getInstance();

        // Stores this instance in ChannelCache under its class.
        ChannelCache.setClassSingle(this);
    }

    public void showMsgSaveMenu(ComMessage message) {
        // The menu is built lazily on first use and then kept; only refresh() reflects the new
        // message.
        if (msgSaveMenu == null) {
            msgSaveMenu = new MessageSaveMenu(model, this);
        }
        // The model must be reset before refresh so the menu reads the current message's data.
        model.resetForMessage(message);
        msgSaveMenu.refresh();
        ChannelShowUtil.showFrameInApp(msgSaveMenu);
    }

    public void showAttachSaveMenu(MessageAttachment attachment, ComMessage message, Component component) {
        // The popup is built once; later calls only reset the model and reposition it.
        if (attachSaveMenu == null) {
            createAttachSaveMenu();
        }
        model.resetForAttach(attachment, message);
        // The popup opens at the pointer's current position relative to the component.
        Point point = component.getMousePosition();
        attachSaveMenu.show(component, point.x, point.y);
    }

    private void createAttachSaveMenu() {
        attachSaveMenu = new OPopupMenu();

        OMenuItem msgItem = new OMenuItem(adapterUtil.getLocalString("Channel_Msg_Save_Info"));
        msgItem.setOpaque(false);
        // The action commands set here are the strings actionPerformed switches on; both items
        // route back to this controller.
        msgItem.setActionCommand("save_info");
        msgItem.addActionListener(this);
        attachSaveMenu.add(msgItem);
        attachSaveMenu.addSeparator();
        msgItem = new OMenuItem(adapterUtil.getLocalString("Channel_Msg_Save_Local"));
        msgItem.setOpaque(false);
        msgItem.setActionCommand("save_local");
        msgItem.addActionListener(this);
        attachSaveMenu.add(msgItem);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // In multi-file mode the user's ticked files are pulled from the menu into the model
        // before any check; with a single attachment the model already holds the file.
        if (!model.isOnlyOneAtt()) {
            msgSaveMenu.getSelectFiles();
        }

        if (e.getActionCommand().equals("save_info")) {
            // After this check, getCantSaveFiles holds rejected files and getShowNames the ones
            // that can be saved.
            model.checkFilesForInfo();
            if (!model.getCantSaveFiles().isEmpty()) {
                boolean hasFiles = !model.getShowNames().isEmpty();
                // Nothing is saveable, so only a warning is shown and the flow stops.
                if (!hasFiles) {

                    String tipTypes = "";
                    for (String file : model.getCantSaveFiles()) {
                        // When the extension lookup returns the whole name, the generic TypeErr1
                        // text replaces anything gathered so far and the loop stops. Otherwise
                        // each extension is appended with a leading separator, e.g. extensions x
                        // then y build "、x、y".
                        if (OFileTool.getExtensionName(file).equals(file)) {
                            tipTypes = adapterUtil.getLocalString("Channel_Attach_Save_TypeErr1");
                            break;
                        } else {
                            tipTypes += "、" + OFileTool.getExtensionName(file);
                        }
                    }
                    // Only the separator-built text starts with "、"; the first separator is
                    // dropped ("、x、y" becomes "x、y") and inserted into the TypeErr template.
                    // TypeErr1 text is shown as is.
                    if (tipTypes.startsWith("、")) {
                        tipTypes = String.format(UIAdapterUtil.getInstance().getLocalString("Channel_Attach_Save_TypeErr"), tipTypes.substring(1));
                    }
                    OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, tipTypes, OConfirmFrame.ConfirmType.WARN);
                    ChannelShowUtil.showFrameInApp(oAlertFrame);
                    return;
                }
                // Some files can be saved and some cannot: ask whether to go on with the saveable
                // ones.
                tempFrame = new OConfirmFrame(adapterUtil.getLocalString("Channel_Alert_Title"), ChannelIFrame.class.getSimpleName(),
                        adapterUtil.getLocalString("Channel_Msg_Save_Error_Attach"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
                tempFrame.getBtnYes().setText(adapterUtil.getLocalString("Channel_Save"));
                // The frame's own Yes handling is removed so that Yes closes the dialog and
                // continues to the destination window instead.
                tempFrame.getBtnYes().removeActionListener((OConfirmFrame)tempFrame);
                tempFrame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        tempFrame.close();
                        openPipsSelectFilesWindow();
                    }
                });
                ChannelShowUtil.showFrameInApp(tempFrame);
            } else {
                // Every selected file passed the check, so the destination window opens directly.
                openPipsSelectFilesWindow();
            }
        }
        else if (e.getActionCommand().equals("save_local")) {
            // Local saving skips the type-rejection dialog and goes straight to the folder window
            // after the model's check.
            model.checkFilesForLocal();
            openLocalFileWin();
        }
    }

    private void openPipsSelectFilesWindow() {
        // The menu is hidden while choosing a destination; the Last button can bring it back.
        if(!model.isOnlyOneAtt()){
            msgSaveMenu.close();
        }
        String path = model.getDefaultInfoPath();
        // A single attachment gets a plain window whose OK button finishes the flow.
        if (model.isOnlyOneAtt()) {
            fileWin = new OPipsSelectFilesWindow(adapterUtil.getLocalString("Channel_Save_To"), path, 1, adapterUtil.getLocalString("Channel_Save_FileNameLabel"),
                    true, "", adapterUtil.getGlobalString("Global_Button_Ok"), true, false, "", false, false);
        } else {
            lastBtn = new OButtonEx();
            lastBtn.setText(adapterUtil.getLocalString("Channel_Save_Last"));
            // Multi-file mode subclasses the window so every layout pass places lastBtn one margin
            // to the left of OK, with OK's size and vertical position.
            fileWin = new OPipsSelectFilesWindow(adapterUtil.getLocalString("Channel_Save_To"), path, 1, adapterUtil.getLocalString("Channel_Save_FileNameLabel"),
                    true, "", adapterUtil.getGlobalString("Global_Button_Ok"), true, false, "", false, false) {
                @Override
                public void calParameters() {
                    super.calParameters();
                    lastBtn.setBounds(getBtnOK().getX() - adapterUtil.getGlobalBaseSize("COMPONENT_MARGIN") - getBtnOK().getWidth(), getBtnOK().getY(),
                            getBtnOK().getWidth(), getBtnOK().getHeight());
                }
            };
            fileWin.getBottom().add(lastBtn);
            // OK is relabelled Next, and lastBtn closes this window and reopens the menu, making
            // it a two-step wizard.
            fileWin.getBtnOK().setText(adapterUtil.getLocalString("Channel_Save_Next"));
            lastBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fileWin.close();
                    if (!model.isOnlyOneAtt()) {
                        ChannelShowUtil.showFrameInApp(msgSaveMenu);
                    }

                }
            });
        }
        String filterpath = "[1]";
        fileWin.setTreePath(filterpath);
        // hasSome selects the serial-number variants of the tree and path filters; otherwise the
        // import and whole-new variants are used. Both receive a copy of the model's file types.
        if(model.hasSome()) {
            OPipsTreeFilterImportSerialnoImpl treefilter = new OPipsTreeFilterImportSerialnoImpl();
            List<String> treetype = new ArrayList<>();
            treetype.addAll(model.getFileTypes());
            treefilter.setOldertypes(treetype);
            fileWin.getPipsTree().addFilter(treefilter);
            OPathSelectorFilterImportSerialnoImpl selectorfilter = new OPathSelectorFilterImportSerialnoImpl();
            selectorfilter.setOldertypes(treetype);
            fileWin.getPathSelector().addFilter(selectorfilter);
        }else {
            OPipsTreeFilterImportImpl treefilter = new OPipsTreeFilterImportImpl();
            List<String> treetype = new ArrayList<>();
            treetype.addAll(model.getFileTypes());
            treefilter.setOldertypes(treetype);
            fileWin.getPipsTree().addFilter(treefilter);
            OPathSelectorFilterWholeNewImpl pathfilter = new OPathSelectorFilterWholeNewImpl();
            pathfilter.setOldertypes(treetype);
            fileWin.getPathSelector().addFilter(pathfilter);
        }
        // Prefills the file name field with the saveable names from the model.
        fileWin.setFileName(model.getShowNames());
        fileWin.setFrameOwner((OBaseFrame)ChannelCache.getClassSingle(ChannelIFrame.class));
        fileWin.addListeners(new OPipsSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
                if (!model.isOnlyOneAtt()) {
                    msgSaveMenu.close();
                }
                // The chosen destination must be in the model before loadInfoEditData runs.
                model.setTagPath(opsfwe.getPath());

                // Loading runs off the event thread; the editor is opened back on the event
                // thread, and only when loading reports success.
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean loadInfoEditData = model.loadInfoEditData();
                        if (loadInfoEditData) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    openInfoEditor();
                                }
                            });
                        }
                    }
                });
            }
        });
        ChannelShowUtil.showFrameInApp(fileWin);
    }

    private void openLocalFileWin() {
        // Same wizard pattern as the information-store window: hide the menu, and in multi-file
        // mode add a Last button left of OK.
        if(!model.isOnlyOneAtt()){
            msgSaveMenu.close();
        }

        if (!model.isOnlyOneAtt()) {
            lastBtn = new OButtonEx();
            lastBtn.setText(adapterUtil.getLocalString("Channel_Save_Last"));
            localFileWindow = new OLocalSelectFilesWindow(adapterUtil.getLocalString("Channel_Save_To")) {
                @Override
                public void calParameters() {
                    super.calParameters();
                    lastBtn.setBounds(getBtnOK().getX() - adapterUtil.getGlobalBaseSize("COMPONENT_MARGIN") - getBtnOK().getWidth(), getBtnOK().getY(),
                            getBtnOK().getWidth(), getBtnOK().getHeight());
                }
            };
            localFileWindow.getBtnOK().setText(adapterUtil.getLocalString("Channel_Save_Next"));
            lastBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    localFileWindow.close();
                    if (!model.isOnlyOneAtt()) {
                        ChannelShowUtil.showFrameInApp(msgSaveMenu);
                    }

                }
            });
            localFileWindow.getBottom().add(lastBtn);
        }else {
            localFileWindow = new OLocalSelectFilesWindow(adapterUtil.getLocalString("Channel_Save_To"));
        }

        // The window is configured to return a single folder path with no check boxes or search
        // box.
        localFileWindow.setIsHasCheckBox(false);
        localFileWindow.setMultipleChoice(false);
        localFileWindow.setIsHasSearchBox(false);
        localFileWindow.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.PATH);
        OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
        localFileWindow.getTablePane().getModel().addFilter(fileListPhoneFilter);
        OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
        localFileWindow.getFileTree().addLocalFileTreeFilter(treefilter);
        localFileWindow.setFileName(model.getShowNames());
        localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
                if (!model.isOnlyOneAtt()) {
                    msgSaveMenu.close();
                }
                // The path is stored first because doSaveToLocal reads it on the pool thread.
                model.setTagPath(olsfwe.getPath());

                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Progress, conflicts and completion from this call arrive later through
                        // stateChanged.
                        model.doSaveToLocal();
                    }
                });
            }
        });
        ChannelShowUtil.showFrameInApp(localFileWindow);
    }

    private void openInfoEditor(){
        OISEditorFactory factory = new OISEditorFactory();
        // Builds an import editor over the data prepared by loadInfoEditData.
        editor=factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, model.getInfoEditdata());
        factory.getOISEditorView().addISEditorListener(new ISEditorListener() {
            @Override
            public void fireISEditorChanged(ISEditorEvent isee) {
                // Type 0 carries the resulting id list, stored in the model and then pushed off
                // the event thread by updateMsgInfoId. Type 3 drops the editor reference. Other
                // types are ignored.
                if(isee.getType()==0) {
                    model.setInfoIds((List<String>) isee.getData());
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            model.updateMsgInfoId();
                        }
                    });
                }else if(isee.getType()==3){
                    editor = null;
                }
            }
        });

        // The editor is owned by, and locks, the frame that ChannelCache returns for ChannelIFrame
        // while it is open.
        editor.setFrameOwner((OBaseFrame)ChannelCache.getClassSingle(ChannelIFrame.class));
        editor.lockFrame((OBaseFrame)ChannelCache.getClassSingle(ChannelIFrame.class));
        editor.open();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The model signals by passing an EventType constant as the event source. Each branch
        // re-posts onto the event thread, because the model's work is started on pool threads in
        // this controller.
        if (e.getSource().equals(MessageSaveModel.EventType.CONTENT_ERROR)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {

                    OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, adapterUtil.getLocalString("Channel_Msg_Save_Content_Error"), OConfirmFrame.ConfirmType.WARN);
                    ChannelShowUtil.showFrameInApp(oAlertFrame);
                }
            });

        }else if (e.getSource().equals(MessageSaveModel.EventType.ATT_ERROR)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {

                    OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, adapterUtil.getLocalString("Channel_Msg_Save_Attach_Error"), OConfirmFrame.ConfirmType.WARN);
                    ChannelShowUtil.showFrameInApp(oAlertFrame);
                }
            });

        }else if (e.getSource().equals(MessageSaveModel.EventType.CONFLICT)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {

                    // The conflict details are read from the model when the runnable executes on
                    // the event thread.
                    showConflictFrame(model.getResolutionEx());
                }
            });

        }else if (e.getSource().equals(MessageSaveModel.EventType.LOCAL_SAVING)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {

                    showLocalSaving();
                }
            });

        }else if (e.getSource().equals(MessageSaveModel.EventType.LOCAL_SAVE_OVER)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The progress frame may never have been created or may already be closed, so
                    // it is closed only if it exists and is visible.
                    if (saveingAlert != null && saveingAlert.isVisible()) {

                        saveingAlert.close();
                    }
                }
            });

        }
    }

    private void showConflictFrame(ConflictResolutionEx conflict) {

        // The conflict frame shows the type and data maps from ConflictResolutionEx, and this
        // controller receives the user's choice.
        WindowsConflictResolveModel resolveModel = new WindowsConflictResolveModel(conflict.getMapResolutionType(),
                conflict.getMapResolutionData());
        OConflictResolvePanel panel = new OConflictResolvePanel(resolveModel);
        panel.addConflictResolvedListener(this);
        tempFrame = new OConflictResolveFrame(panel);
        tempFrame.setTitle(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"));
        // Shown inside the progress frame, which must therefore already exist, as created by a
        // prior LOCAL_SAVING event.
        ChannelShowUtil.showFrameInFrame(tempFrame, saveingAlert);
    }

    @Override
    public void conflictResolved(ConflictResolvedEvent event) {
        try {
            // A null resolution type changes nothing, but the finally block still resumes the
            // save.
            if (event.getResolutionType() != null) {
                String tagFile = null;
                Object objtitle;
                Map<String, Object> data = (Map<String, Object>)event.getValue();

                // Rename and copy build a new name from the user's "localtitle", stripped of
                // characters illegal on Windows, plus the original file's extension. E.g. title
                // "report" with extension doc gives "report.doc". With no extension no dot is
                // added.
                if(event.getResolutionType().equals(ConflictResolutionEx.ResolutionType.RENAME) || event.getResolutionType().equals(ConflictResolutionEx.ResolutionType.COPY)) {
                    objtitle = data.get("localtitle");

                    String ext = OFileTool.getExtensionName(model.getSavingFileName());
                    tagFile = OFileTool.filterIllegalCharForWindows((String) objtitle) + (ext == null || ext.isEmpty() ? "" : "." + ext);
                } else if(event.getResolutionType().equals(ConflictResolutionEx.ResolutionType.COVER)) {
                    tagFile = model.getSavingFileName();
                }
                model.setNewRename(tagFile);
            }
        } catch (Exception ex) {
            OriLog.getLogger(MessageSaveController.class).error(OriLog.logStack(ex));
        } finally {
            // Always runs, even after an exception, so the model's paused save is resumed.
            model.notifySave();
        }
    }


    private void showLocalSaving() {
        // The progress frame and its waiting widget are built once and reused for every later
        // saving event.
        if (saveingAlert == null) {
            saveingAlert = new ONormalFrame(adapterUtil.getLocalString("Channel_Msg_OPER_SAVE"), null, true, new boolean[]{false, true, false});
            saveingAlert.setIconifiable(false);
            saveingAlert.setMaximizable(false);
            // Height is two thirds of the base height, divided first: a base of 100 gives 100 / 3
            // = 33, then 66.
            saveingAlert.setSize(adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_WIDTH"), adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_HEIGHT") / 3 * 2);
            tipWaiting = new OWaiting("");
            tipWaiting.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            saveingAlert.setWorkPane(tipWaiting);
        }
        // The No button is enabled only when the model reports hasSome.
        saveingAlert.getBtnNo().setEnabled(model.hasSome());
        // The tip is refreshed on every event so it names the file currently being saved.
        tipWaiting.getModel().setTips(String.format(adapterUtil.getLocalString("Channel_Save_Local_Ing"), model.getSavingFileName()));
        tipWaiting.repaint();
        // Repeated LOCAL_SAVING events update the visible frame instead of showing it again.
        if (!saveingAlert.isVisible()) {
            ChannelShowUtil.showFrameInApp(saveingAlert);
        }

    }

}
