/*
 * Hosts a native office document component inside a pane, loads a document file into it and swaps
 * the pane between the live editor and tip panes according to the code returned by the load. The
 * constructor's state picks the start: INIT copies a template into a new temporary file and loads
 * it, LOADING only shows a waiting pane, and END adds the editor with nothing loaded. setValue and
 * LoadFile drive loading, getValue saves and describes the file, and isDirty combines the
 * component's own flag with the file timestamp recorded at load or save. Listeners hear 0 after a
 * successful show and 1 after a failed load, and native lifecycle callbacks replace the view with
 * a help pane. closeEditor must be the last call, because it nulls the component that most methods
 * use.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener;
import chrriis.dj.nativeswing.swtimpl.core.SWTNativeComponentListener;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.office.OOfficeExplorer;
import com.dordenia.tool.office.OfficeTipPane;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class OfficeWordEditor
extends EditorPane
implements CommonEditor,IUnstruEditor,AutoSaveSupport,SWTNativeComponentListener,NativeInterfaceListener {
    private static Logger logger = Logger.getLogger(OfficeWordEditor.class);
    /**
     * Set to null by closeEditor, which is why the deferred refresh checks it before use.
     */
    private OOfficeExplorer editor;
    /**
     * Path of the current document, set by setValue or loadNewDocument; every method that builds a
     * File from it needs it to be non-null.
     */
    private String filePath;
    private EditorPane.EditorState editorState;
    /**
     * Last code returned by loadDocument; the tip panes also read it to pick the message they
     * show.
     */
    private int loadResult = 0;
    /**
     * Created only after the state branch in the constructor, so nothing run in those branches may
     * fire listener events.
     */
    private List<UnstruEditorListener> listeners;
    /**
     * Single target for annotation events from fireAddAnnoTag; each accepted registration replaces
     * the previous one.
     */
    private ActionListener listener;
    /**
     * File timestamp in milliseconds taken after each load or save; 0 means none was recorded, and
     * isDirty then relies on the component flag alone.
     */
    private long modifyTime;

    public OfficeWordEditor(EditorPane.EditorState state) {
        this.editorState = state;
        this.editor = new OOfficeExplorer();
        // A new editor starts from a blank copy of the template, and its timestamp is recorded so
        // that the untouched copy reads as clean.
        if (state.equals(EditorPane.EditorState.INIT)) {
            this.addUnstrcEditor(this.editor);
            this.loadNewDocument();
            this.modifyTime = new File(this.filePath).lastModified();
        } else if (state.equals(EditorPane.EditorState.LOADING)) {
            this.showWaitingPane();
        } else if (state.equals(EditorPane.EditorState.END)) {
            this.addUnstrcEditor(this.editor);
            if (this.filePath != null) {
                this.modifyTime = new File(this.filePath).lastModified();
            }
        }
        this.listeners = new ArrayList<>();
        // Registers for the component's open result (notifyOpenResult) and for native interface
        // lifecycle callbacks; closeEditor removes both.
        this.editor.setSwtNativeComponentListener(this);
        NativeInterface.addNativeInterfaceListener(this);
    }

    private void checkWordOpenInDesktop() {
        logger.info("start checkWordOpenInDesktop ");
        // Runs later on the event thread and looks for a desktop window named after the bare file
        // name, e.g. "a.docx" for a path ending in \a.docx; if one exists, a help tip is shown.
        SwingUtilities.invokeLater(() -> {
            ONativeFunctions nat = new ONativeFunctions();
            File file = new File(this.filePath);
            String winname = file.getName();
            boolean openInDesktop = nat.isWordInDesktopWindow(winname);
            logger.info(winname + " isInDesktopWindow " + openInDesktop);
            if (openInDesktop) {
                this.showOpenHelpPane();
            }
        });
    }

    @Override
    public void setValue(Object data) {
        // Null, an empty string or JSONObject.NULL leaves the current document and pane unchanged.
        if (data == null || data.toString().length() == 0 || data == JSONObject.NULL) {
            return;
        }
        this.filePath = data.toString();
        // Requires a dot after the first character: "report.docx" loads, while "report" or ".docx"
        // is ignored with no pane change.
        if (this.filePath.indexOf(".") > 0) {
            // Each load result code selects the pane shown to the user
            this.loadResult = this.editor.loadDocument(this.filePath);
            if (this.loadResult == 1) {
                this.showEditor();
            } else if (this.loadResult == 8) {
                this.showFirstNotifiedPane();
            } else if (this.loadResult == 10) {
                this.showChangeSetPane();
            } else if (this.loadResult == 6) {
                this.showErrorMsgPane();
            } else if (this.loadResult == 9) {
                this.showNoInstallAll();
            } else {
                this.showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(this.loadResult, "Word"));
                logger.error("OfficeWordEditor LoadUnstruData Failed:" + DsoDocObjHelper.getInstance().getMessage(this.loadResult, "Word"));
                this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
            }
        }
    }

    private void showEditor() {
        // Replaces whatever tip pane was shown, then re-reads the timestamp so the freshly shown
        // document starts clean; the refresh and the desktop check are both queued behind this on
        // the event thread.
        this.removeAll();
        this.addUnstrcEditor(this.editor);
        this.modifyTime = new File(this.filePath).lastModified();
        this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
        this.refreshOffice();
        this.checkWordOpenInDesktop();
    }

    public void showNativeInterfaceClosedPane() {
        // Shown when the native interface closes or the component reports a non-zero open code;
        // its single button opens the help frame over the parent frame.
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(this.adapter.getGlobalImage("/basic/dialog/warning.png")), DsoDocObjHelper.getInstance().getMessage(12, "Word"), this.adapter.getLocalString("Common_Button_Help"));
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                DsoDocObjHelper.getInstance();
                DsoDocObjHelper.showOfficeOpenHelpFrame(FrameUtil.getParentFrame(OfficeWordEditor.this));
            }
        });
        this.removeAll();
        this.add(pane, "Center");
        this.revalidate();
        this.repaint();
    }

    public void showOpenHelpPane() {
        // Unlike the other tip methods, this leaves the pane as it is and shows the message as a
        // separate error tip over the parent frame.
        String alertMsg = DsoDocObjHelper.getInstance().getMessage(11, "Word");
        DsoDocObjHelper.getInstance();
        DsoDocObjHelper.showOfficeOpenErrorTip(alertMsg, FrameUtil.getParentFrame(this));
    }

    public void showErrorMsgPane() {
        // Its continue button loads the file with load, not loadDocument, so no result code is
        // checked; it then shows the editor and clears the tool manager's flag if it was set.
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(this.adapter.getGlobalImage("/basic/dialog/warning.png")), DsoDocObjHelper.getInstance().getMessage(this.loadResult, "Word"), this.adapter.getLocalString("ToolManager_Btn_Continue"));
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                OfficeWordEditor.this.editor.load(OfficeWordEditor.this.filePath);
                OfficeWordEditor.this.showEditor();
                if (ToolManager.getToolManager().isWordFlag()) {
                    ToolManager.getToolManager().setWordFlag(false);
                }
            }
        });
        this.loading = false;
        this.removeAll();
        this.add(pane, "Center");
        this.revalidate();
        this.repaint();
    }

    public void showFirstNotifiedPane() {
        // The settings button opens the settings app; the second button reruns setValue on the
        // same path, so if the load returns the same code this pane comes back.
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(this.adapter.getGlobalImage("/basic/dialog/information.png")), DsoDocObjHelper.getInstance().getMessage(this.loadResult, "Word"), this.adapter.getGlobalString("Global_Topic_Setting"), this.adapter.getGlobalString("Global_Button_Know"));
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                OfficeWordEditor.this.openSettingApp();
            }
        });
        pane.getbNo().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                OfficeWordEditor.this.removeAll();
                OfficeWordEditor.this.setValue(OfficeWordEditor.this.filePath);
            }
        });
        this.removeAll();
        this.add(pane, "Center");
        this.revalidate();
        this.repaint();
    }

    public void showChangeSetPane() {
        // Offers only a button that opens the settings app.
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(this.adapter.getGlobalImage("/basic/dialog/information.png")), DsoDocObjHelper.getInstance().getMessage(this.loadResult, "Word"), this.adapter.getGlobalString("Global_Topic_Setting"));
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                OfficeWordEditor.this.openSettingApp();
            }
        });
        this.removeAll();
        this.add(pane, "Center");
        this.revalidate();
        this.repaint();
    }

    public void showNoInstallAll() {
        // Its button opens the browser app at a site taken from a localized string.
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(this.adapter.getGlobalImage("/basic/dialog/information.png")), DsoDocObjHelper.getInstance().getMessage(this.loadResult, "Word"), this.adapter.getGlobalString("ToolManager_Download_WPS"));
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                OfficeWordEditor.this.openBrowserApp();
            }
        });
        this.removeAll();
        this.add(pane, "Center");
        this.revalidate();
        this.repaint();
    }

    private void openSettingApp() {
        // Asks the settings app to select the left menu item for the office settings page.
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriOffice.ToolSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
    }

    private void openBrowserApp() {
        // The browser app is launched first so that the visitPage action that follows has a
        // target.
        OAppManager.getInstance().execApplication("OriWebBrowser", new Object[]{false});
        String webSite = this.adapter.getGlobalString("ToolManager_Wps_Official_Website");
        OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[]{webSite}, true);
    }

    @Override
    public Object getValue() {
        // Saves before describing the file, so that size and timestamp reflect the saved content;
        // refreshing modifyTime here keeps isDirty false afterwards unless the component itself is
        // dirty. The format is the lower-cased extension, e.g. "Report.DOCX" gives "docx".
        this.editor.save();
        this.modifyTime = new File(this.filePath).lastModified();
        UnstruData unstruData = new UnstruData();
        unstruData.setFormat(OFileTool.getExtensionName(this.filePath).toLowerCase());
        unstruData.setPath(this.filePath);
        unstruData.setSize(OFileTool.getFileSize(this.filePath));
        return unstruData;
    }

    private void loadNewDocument() {
        // Copies the template config\office.docx from the working directory into tmpdata under a
        // name made of the current millisecond count plus ".docx". A failed copy is only logged,
        // and the load is still attempted on the target path.
        File folder = new File(System.getProperty("user.dir") + "\\tmpdata\\");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String srcFile = System.getProperty("user.dir") + "\\config\\office.docx";
        this.filePath = System.getProperty("user.dir") + "\\tmpdata\\" + String.valueOf(System.currentTimeMillis()) + ".docx";
        try {
            OFileTool.copyFile(new File(srcFile), new File(this.filePath));
        }
        catch (IOException ex) {
            logger.error(ex.getMessage());
        }
        this.editor.load(this.filePath);
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_WordEditor_FileNameExtensionFilter_Desc"), new String[]{"doc", "docx"});
    }

    @Override
    public void LoadFile(String path) {
        // Files that fail validation get an error dialog and leave the current document loaded.
        if (FileValidator.isValidateMsOffice(path)) {
            this.setValue(path);
        } else {
            FileValidator.showErrorDialog(this);
        }
    }

    @Override
    public void closeEditor() {
        // Unregisters both callbacks before closing, so that native events do not reach a closed
        // component.
        NativeInterface.removeNativeInterfaceListener(this);
        this.editor.setSwtNativeComponentListener(null);
        this.editor.close();
        this.editor = null;
    }

    @Override
    public void completeLoad() {
        this.editorState = EditorPane.EditorState.END;
    }

    @Override
    public EditorPane.EditorState getEditorState() {
        return this.editorState;
    }

    @Override
    public void setEditorState(EditorPane.EditorState editorState) {
        this.editorState = editorState;
    }

    @Override
    public void requestEditorFocus() {
    }

    @Override
    public void reLayout() {
    }

    public void refreshOffice() {
        SwingUtilities.invokeLater(new Runnable(){

            @Override
            public void run() {
                // The queued task may run after closeEditor, so the component can already be null.
                if (OfficeWordEditor.this.editor != null) {
                    OfficeWordEditor.this.editor.refresh();
                }
            }
        });
    }

    @Override
    public boolean isDirty() {
        // With a recorded timestamp, a change to the file's lastModified since the last load or
        // save also counts as dirty, even when the component reports clean.
        if (this.modifyTime == 0L) {
            return this.editor.isDirty();
        }
        return this.editor.isDirty() ? this.editor.isDirty() : this.modifyTime != new File(this.filePath).lastModified();
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // An ActionListener is accepted when ReflectUtil.containsMethod accepts eventType for
        // ActionListener; an UnstruEditorListener is added once only, with no duplicates, under
        // the same check against its own interface.
        if (listener != null && listener instanceof ActionListener && ReflectUtil.containsMethod(ActionListener.class, eventType)) {
            this.setActionListener((ActionListener)listener);
        }
        if (listener != null && listener instanceof UnstruEditorListener && !this.listeners.contains((UnstruEditorListener)listener) && ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
            this.addUnstruEditorListener((UnstruEditorListener)listener);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Dirtiness comes from the component and the timestamp, not from a flag here, so there is
     * nothing to reset.
     */
    @Override
    public void clearDirty() {
    }

    @Override
    public int getDelayTime() {
        return 500;
    }

    @Override
    public void addUnstruEditorListener(UnstruEditorListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Listeners are notified in the order they were registered, and the size is re-read on
        // each pass.
        for (int i = 0; i < this.listeners.size(); ++i) {
            this.listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

    public void fireAddAnnoTag(String param) {
        if (this.listener == null) {
            return;
        }
        // Expects at least three "::"-separated parts: part 1, trimmed, is the text and part 2 is
        // an integer annotation code whose type name becomes the key. For example, "a:: note ::3"
        // maps the name of type 3 to "note". Fewer parts or a non-integer code throws.
        String[] params = param.split("::");
        Map<String, StringBuilder> annoMap = new HashMap<String, StringBuilder>();
        StringBuilder annoVal = new StringBuilder();
        annoVal.append(params[1].trim());
        annoMap.put(AnnotationType.getTypeByCode(Integer.parseInt(params[2])).getName(), annoVal);
        // The map travels as the event source, with id 0 and the command "ADD_ANNO_WITH_INPUT".
        ActionEvent ev = new ActionEvent(annoMap, 0, "ADD_ANNO_WITH_INPUT");
        this.listener.actionPerformed(ev);
    }

    @Override
    public void setAutoSaveSupport(boolean isThreadStart) {
        // Auto-save settings and actions are all delegated to the native component.
        this.editor.setAutoSaveSupport(isThreadStart);
    }

    public boolean isAutoSaveSupport() {
        return this.editor.isAutoSaveSupport();
    }

    public void autoSave() {
        this.editor.autoSave();
    }

    public void nativeInterfaceInitialized() {
    }

    public void nativeInterfaceOpened() {
    }

    public void nativeInterfaceClosed() {
        // Once the native side closes, the editor cannot be used, so the view is replaced with the
        // help pane.
        this.showNativeInterfaceClosedPane();
    }

    public void notifyOpenResult(int openRetCode) {
        // Code 0 keeps the current view; any other code shows the help pane.
        if (openRetCode != 0) {
            this.showNativeInterfaceClosedPane();
        }
    }

}
