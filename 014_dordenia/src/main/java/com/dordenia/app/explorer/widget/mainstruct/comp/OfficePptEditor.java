/*
 * Embeds a native Office/WPS document control (OOfficeExplorer) in a Swing pane so a PowerPoint
 * file can be opened, edited and saved inside the explorer. The constructor chooses the initial
 * view from the EditorState. setValue then loads a path and maps the control's numeric load result
 * either to the live editor or to one of several tip panes with action buttons. getValue saves and
 * returns an UnstruData description of the file. Load success (0) or failure (1) is broadcast to
 * registered UnstruEditorListeners. closeEditor detaches the native listeners and drops the
 * control, so it must be the last call made on an instance.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener;
import chrriis.dj.nativeswing.swtimpl.core.SWTNativeComponentListener;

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

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class OfficePptEditor extends EditorPane implements CommonEditor, IUnstruEditor, AutoSaveSupport, SWTNativeComponentListener, NativeInterfaceListener {

    private static Logger logger = Logger.getLogger(OfficePptEditor.class);
    private OOfficeExplorer editor;
    private String filePath;
    private EditorState editorState;
    /**
     * Last code returned by editor.loadDocument. The tip panes read it again to choose their
     * message text, so it must be set before any of them is shown. 1 means success.
     */
    private int loadResult = 0;
    private List<UnstruEditorListener> listeners;
    /**
     * Snapshot of the file's last-modified time taken after each load or save. It stays 0 when no
     * snapshot was taken, and isDirty then relies only on the control's own flag.
     */
    private long modifyTime;

    public OfficePptEditor(EditorState state) {
        editorState = state;
        editor = new OOfficeExplorer();
        // INIT builds a new document from the template, LOADING shows only a waiting pane without
        // the control, and END attaches the control for a path supplied later through setValue.
        if (state.equals(EditorState.INIT)) {
            this.addUnstrcEditor(editor);
            // 加载文档
            loadNewDocument();
            // 获取文档的最后修改时间
            this.modifyTime = new File(filePath).lastModified();
        } else if (state.equals(EditorState.LOADING)) {
            this.showWaitingPane();
        } else if (state.equals(EditorState.END)) {
            this.addUnstrcEditor(editor);
            // 获取文档的最后修改时间
            if (filePath != null) {
                this.modifyTime = new File(filePath).lastModified();
            }
        }
        // Created after the state branches; none of them fires an event, so no fire call can reach
        // a null list during construction.
        listeners = new ArrayList<UnstruEditorListener>();
        editor.setSwtNativeComponentListener(this);
        // This is a global registration, which closeEditor undoes; without that removal, a later
        // native shutdown would still call back into this pane.
        NativeInterface.addNativeInterfaceListener(this);
    }

    private void checkPptOpenInDesktop() {
        // Deferred to the event queue so the check runs after showEditor has finished laying out
        // the control. The native lookup matches the window by the bare file name, for example
        // "123.pptx" for C:\tmpdata\123.pptx.
        SwingUtilities.invokeLater(() -> {
            ONativeFunctions nat = new ONativeFunctions();
            File file = new File(filePath);
            String winname = file.getName();
            boolean openInDesktop = nat.isPPTInDesktopWindow(winname);
            logger.info(winname + " isInDesktopWindow " + openInDesktop);
            if (openInDesktop) {
                showOpenHelpPane();
            }
        });
    }

    public void setValue(Object data) {
        // Null, an empty string and the JSON null marker are ignored, leaving the current path and
        // view unchanged.
        if (data == null || data.toString().length() == 0 || data == JSONObject.NULL) {
            return;
        }
        filePath = data.toString();
        // Requires a dot after the first character: "deck.pptx" loads, while "deck" or ".pptx" is
        // silently skipped and no listener event is fired.
        if (filePath.indexOf(".") > 0) {
            loadResult = editor.loadDocument(filePath);
            if (loadResult == 1) {
                this.showEditor();
            } else {
                // Each known code gets its own pane. Only the fallback branch below fires the
                // failure event (code 1); the other failure panes notify no listener.
                if (loadResult == 8) {//第一次通知用户
                    showFirstNotifiedPane();
                } else if (loadResult == 10) {
                    showChangeSetPane();
                } else if (loadResult == 6) {
                    showErrorMsgPane();
                } else if (loadResult == 9) {//未安装WPS和Office
                    showNoInstallAll();
                } else {
                    //其他情况，支持 不显示编辑器，进行提示
                    showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"));
                    logger.error("OfficePptEditor LoadUnstruData Failed:" + DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"));
                    this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
                }
            }
        }
    }

    /**
     * Replaces whatever pane is showing with the control and resets the modification snapshot. It
     * then reports success (code 0) and queues a refresh and the desktop-window check; both of
     * these run later on the event thread.
     */
    private void showEditor() {
        removeAll();
        this.addUnstrcEditor(editor);
        this.modifyTime = new File(filePath).lastModified();
        this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
        this.refreshOffice();
        checkPptOpenInDesktop();
    }

    public void showNativeInterfaceClosedPane() {
        // Message code 12 is requested directly rather than from loadResult, because this pane
        // reports the native side shutting down, not a load failure. The button opens the Office
        // help frame.
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
                DsoDocObjHelper.getInstance().getMessage(12, "PowerPoint"), adapter.getLocalString("Common_Button_Help"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                DsoDocObjHelper.getInstance().showOfficeOpenHelpFrame(FrameUtil.getParentFrame(OfficePptEditor.this));
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public void showOpenHelpPane() {
        // Unlike the other panes this one leaves the editor in place and only shows a tip over the
        // parent frame.
        String alertMsg = DsoDocObjHelper.getInstance().getMessage(11, "PowerPoint");
        DsoDocObjHelper.getInstance().showOfficeOpenErrorTip(alertMsg, FrameUtil.getParentFrame(this));
    }

    public void showOpenErrorPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"), adapter.getGlobalString("Global_Topic_Setting"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * The Continue button calls editor.load, which returns no result code, and then shows the
     * editor regardless. It also clears the ToolManager PPT flag when that flag is set.
     */
    public void showErrorMsgPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PowerPoint"), adapter.getLocalString("ToolManager_Btn_Continue"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                editor.load(filePath);
                showEditor();
                if (ToolManager.getToolManager().isPptFlag()) {
                    ToolManager.getToolManager().setPptFlag(false);
                }
            }
        });
        // Clears the loading flag inherited from EditorPane before the pane is swapped in.
        this.loading = false;
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public void showFirstNotifiedPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"), adapter.getGlobalString("Global_Topic_Setting"), adapter.getGlobalString("Global_Button_Know"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }
        });
        // The acknowledge button retries the same path through setValue, so a second code 8 would
        // show this pane again.
        pane.getbNo().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                removeAll();
                setValue(filePath);
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public void showChangeSetPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"), adapter.getGlobalString("Global_Topic_Setting"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public void showNoInstallAll() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"), adapter.getGlobalString("ToolManager_Download_WPS"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openBrowserApp();
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    private void openSettingApp() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        // The item id selects the Office tool page inside the settings application's left menu.
        msg.put("itemid", "OriOffice.ToolSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
    }

    private void openBrowserApp() {
        // The browser is launched first and then told to visit the site URL taken from the global
        // strings.
        OAppManager.getInstance().execApplication("OriWebBrowser", new Object[]{false});
        String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
        OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[]{webSite}, true);
    }

    public Object getValue() {
        // Saving comes first so the modification snapshot and the reported size both describe the
        // file as just written. The format is the lower-cased extension, for example "Deck.PPTX"
        // becomes "pptx".
        editor.save();
        this.modifyTime = new File(filePath).lastModified();
        UnstruData unstruData = new UnstruData();
        unstruData.setFormat(OFileTool.getExtensionName(filePath).toLowerCase());
        unstruData.setPath(filePath);
        unstruData.setSize(OFileTool.getFileSize(filePath));
        return unstruData;
    }

    /**
     * Copies the blank template into tmpdata under a millisecond-timestamp name such as
     * tmpdata\<millis>.pptx and opens the copy. The paths use backslash separators and are
     * resolved against user.dir.
     */
    private void loadNewDocument() {
        // 判断新建的文档目录是否存在，不存在先创建目录
        File folder = new File(System.getProperty("user.dir") + "\\tmpdata\\");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // 复制数据模板文件到新文档
        String srcFile = System.getProperty("user.dir") + "\\config\\office.pptx";
        filePath = System.getProperty("user.dir") + "\\tmpdata\\" + String.valueOf(System.currentTimeMillis()) + ".pptx";
        try {
            OFileTool.copyFile(new File(srcFile), new File(filePath));
        } catch (IOException ex) {
            logger.error(ex.getMessage());
        }
        editor.load(filePath);
    }

    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_PptEditor_FileNameExtensionFilter_Desc"), "ppt", "pptx");
    }

    public void LoadFile(String path) {
        // An invalid file only shows the validator's dialog; the path, view and loadResult stay as
        // they were.
        if (FileValidator.isValidateMsOffice(path)) {
            setValue(path);
        } else {
            FileValidator.showErrorDialog(this);
        }
    }

    public void closeEditor() {
        // The native callbacks are removed before the control closes, so none of them can arrive
        // during or after close. Afterwards editor is null, and any method that uses it will
        // throw.
        NativeInterface.removeNativeInterfaceListener(this);
        editor.setSwtNativeComponentListener(null);
        editor.close();
        editor = null;
    }

    public void completeLoad() {
        this.editorState = EditorState.END;
    }

    public EditorState getEditorState() {
        return editorState;
    }

    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    public void requestEditorFocus() {
    }

    public void reLayout() {
    }

    public void refreshOffice() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Needed because the task is queued and closeEditor may already have nulled the
                // control by the time it runs.
                if (OfficePptEditor.this.editor != null) {
                    OfficePptEditor.this.editor.refresh();
                }
            }
        });
    }

    public boolean isDirty() {
        if (modifyTime == 0) {
            return editor.isDirty();
        }
        // True when the control reports unsaved edits. Otherwise the file's current modification
        // time is compared with the snapshot, so a save made outside this pane (for example from
        // desktop PowerPoint) also counts as dirty.
        return editor.isDirty() ? editor.isDirty() : modifyTime != new File(filePath).lastModified();
    }

    public void addLayoutTplListener(Object listener, String eventType) {
        // Accepts only UnstruEditorListener instances and skips duplicates. eventType must be
        // reported by ReflectUtil as a method of UnstruEditorListener, otherwise the listener is
        // dropped without notice.
        if (listener == null || listener instanceof UnstruEditorListener == false) {
            return;
        }
        if (!listeners.contains((UnstruEditorListener) listener)) {
            if (ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
                this.addUnstruEditorListener((UnstruEditorListener) listener);
            }
        }
    }

    public void clearDirty() {
    }

    public int getDelayTime() {
        return 500;
    }

    public void addUnstruEditorListener(UnstruEditorListener listener) {
        listeners.add(listener);
    }

    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        listeners.remove(listener);
    }

    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Every listener gets loadUnstruDataCompleted whatever the event code; they must read the
        // code from the event to tell success from failure.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

    public void setAutoSaveSupport(boolean bln) {
        editor.setAutoSaveSupport(bln);
    }

    public boolean isAutoSaveSupport() {
        return editor.isAutoSaveSupport();
    }

    public void autoSave() {
        editor.autoSave();
    }

    @Override
    public void nativeInterfaceInitialized() {

    }

    @Override
    public void nativeInterfaceOpened() {

    }

    @Override
    public void nativeInterfaceClosed() {
        // Once the native interface closes, the control can no longer work, so the view is
        // replaced by the help pane.
        this.showNativeInterfaceClosedPane();
    }

    @Override
    public void notifyOpenResult(int openRetCode) {
        // Zero counts as a successful open; any other code shows the same pane as a native
        // shutdown.
        if (openRetCode != 0) {
            this.showNativeInterfaceClosedPane();
        }
    }
}
