/*
 * Hosts a native Office document control inside a Swing pane so that a spreadsheet file can be
 * opened, edited and saved in place. The constructor picks the starting view from the editor
 * state. setValue loads a path and maps the control's result code either to the live editor or to
 * a tip pane, whose buttons retry, open settings or open a browser. Dirty checks combine the
 * control's own flag with the file's last-modified time, which showEditor and getValue record as a
 * baseline. Load outcomes go to registered listeners, a closed native interface swaps in a help
 * pane, and closeEditor releases the control, so it must be the last call.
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

@SuppressWarnings("serial")
public class OfficeExcelEditor extends EditorPane implements CommonEditor, IUnstruEditor, AutoSaveSupport,
        SWTNativeComponentListener, NativeInterfaceListener {
    private static Logger logger = Logger.getLogger(OfficeExcelEditor.class);

    /**
     * The native document control. closeEditor sets it to null, and refreshOffice is the only
     * method that checks for that.
     */
    private OOfficeExplorer editor;

    /**
     * Path of the open workbook, set by setValue or by loadNewDocument. Several methods build a
     * File from it, so it must be set before they run.
     */
    private String filePath;

    private EditorState editorState;

    /**
     * Last code returned by loadDocument. The tip panes read it to fetch their message text, so it
     * must be set before a pane is built.
     */
    private int loadResult = 0;

    private List<UnstruEditorListener> listeners;

    /**
     * File modification time taken as the clean baseline. It is zero until recorded, and in that
     * case isDirty relies only on the control's flag.
     */
    private long modifyTime;

    /**
     * In INIT state a fresh workbook is copied from a template and loaded at once. In LOADING only
     * a waiting pane is shown, and in END the control is embedded. The listener list is created
     * after this branch, so nothing inside the branch may fire events.
     */
    public OfficeExcelEditor(EditorState state) {
        editorState = state;
        editor = new OOfficeExplorer();
        if (state.equals(EditorState.INIT)) {
            addUnstrcEditor(editor);
            loadNewDocument();
            modifyTime = new File(filePath).lastModified();
        } else if (state.equals(EditorState.LOADING)) {
            showWaitingPane();
        } else if (state.equals(EditorState.END)) {
            addUnstrcEditor(editor);
            if (filePath != null) {
                modifyTime = new File(filePath).lastModified();
            }
        }
        listeners = new ArrayList<UnstruEditorListener>();
        editor.setSwtNativeComponentListener(this);
        NativeInterface.addNativeInterfaceListener(this);
    }

    /**
     * Runs later on the event thread. It asks the native helper whether a desktop window named
     * after the file, such as "Book1.xlsx", exists, and shows the open-help tip if it does.
     */
    private void checkExcelOpenInDesktop() {
        SwingUtilities.invokeLater(() -> {
            ONativeFunctions nat = new ONativeFunctions();
            File file = new File(this.filePath);
            String winname = file.getName();
            boolean openInDesktop = nat.isExcelInDesktopWindow(winname);
            logger.info(winname + " isInDesktopWindow " + openInDesktop);         
            if (openInDesktop) showOpenHelpPane();
        });
    }

    @Override
    public void setValue(Object data) {
        // Null, empty text and the JSON null marker are ignored, and the current document stays as
        // it is.
        if (data == null || data.toString().length() == 0 || data == JSONObject.NULL) {
            return;
        }
        filePath = data.toString();
        // Only text with a dot after its first character is loaded. For example, "a.xlsx" passes,
        // while ".xlsx" or "book" are ignored without any message.
        if (filePath.indexOf(".") > 0) {

            loadResult = editor.loadDocument(filePath);
            // Code 1 shows the editor, and codes 8, 10, 6 and 9 each pick their own tip pane. Only
            // the remaining codes log the message and notify listeners with event state 1; a
            // success sends state 0 from showEditor.
            if (loadResult == 1) {
                showEditor();
            } else if (loadResult == 8) {
                showFirstNotifiedPane();
            } else if (loadResult == 10) {
                showChangeSetPane();
            } else if (loadResult == 6) {
                showErrorMsgPane();
            } else if (loadResult == 9) {
                showNoInstallAll();
            } else {
                showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
                logger.error("OfficeExcelEditor LoadUnstruData Failed:"
                        + DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
                fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
            }
        }
    }

    /**
     * Clears any tip pane before embedding the control again and records the file time as the
     * clean baseline. It then reports state 0 to listeners and schedules a refresh and the
     * desktop-window check.
     */
    private void showEditor() {
        removeAll();
        addUnstrcEditor(editor);
        modifyTime = new File(filePath).lastModified();
        fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
        refreshOffice();
        checkExcelOpenInDesktop();
    }

    /**
     * Office接口被关闭了
     */
    public void showNativeInterfaceClosedPane() {
        // Uses message code 12 whatever loadResult holds. The help button opens the help frame
        // over the parent frame.
        OfficeTipPane pane = new OfficeTipPane(
            new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
            DsoDocObjHelper.getInstance().getMessage(12, "Excel"),
            adapter.getLocalString("Common_Button_Help"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

                DsoDocObjHelper.getInstance().showOfficeOpenHelpFrame(FrameUtil.getParentFrame(OfficeExcelEditor.this));
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * The continue button reloads with load rather than loadDocument, so no result code is checked
     * again. It then shows the editor and clears the tool manager's Excel flag if it is set. The
     * inherited loading flag is reset before the pane appears.
     */
    public void showErrorMsgPane() {
        OfficeTipPane pane = new OfficeTipPane(
            new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
            DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
            adapter.getLocalString("ToolManager_Btn_Continue"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                editor.load(filePath);
                showEditor();
                if (ToolManager.getToolManager().isExcelFlag()) {
                    ToolManager.getToolManager().setExcelFlag(false);
                }
            }
        });
        loading = false;
        removeAll();
        add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * The setting button opens the settings page. The acknowledge button clears the pane and calls
     * setValue again with the same path, which reruns the load and the code switch.
     */
    public void showFirstNotifiedPane() {
        OfficeTipPane pane = new OfficeTipPane(
            new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
            DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
            adapter.getGlobalString("Global_Topic_Setting"), adapter.getGlobalString("Global_Button_Know"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }
        });
        pane.getbNo().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                removeAll();
                setValue(filePath);
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * Shown as a separate tip window over the parent frame with message code 11; the embedded
     * editor stays in place.
     */
    public void showOpenHelpPane() {
        String alertMsg = DsoDocObjHelper.getInstance().getMessage(11, "Excel");
        DsoDocObjHelper.getInstance().showOfficeOpenErrorTip(alertMsg, FrameUtil.getParentFrame(this));
    }

    public void showChangeSetPane() {
        OfficeTipPane pane = new OfficeTipPane(
            new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
            DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
            adapter.getGlobalString("Global_Topic_Setting"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    public void showNoInstallAll() {
        OfficeTipPane pane = new OfficeTipPane(
            new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
            DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
            adapter.getGlobalString("ToolManager_Download_WPS"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openBrowserApp();
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    private void openSettingApp() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriOffice.ToolSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { msg }, true);
    }

    private void openBrowserApp() {
        OAppManager.getInstance().execApplication("OriWebBrowser", new Object[] { false });
        String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
        OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[] { webSite }, true);
    }

    @Override
    public Object getValue() {
        // Saving first makes the size and timestamp below describe the saved file. Resetting the
        // baseline makes isDirty report false afterwards unless the control itself reports
        // changes.
        editor.save();
        modifyTime = new File(filePath).lastModified();
        UnstruData unstruData = new UnstruData();
        // The format is the lowercased extension, so "Book.XLSX" yields "xlsx".
        unstruData.setFormat(OFileTool.getExtensionName(filePath).toLowerCase());
        unstruData.setPath(filePath);
        unstruData.setSize(OFileTool.getFileSize(filePath));
        return unstruData;
    }

    /**
     * Copies the template from the config folder into a tmpdata folder under the working
     * directory, naming the copy by the current time in milliseconds. A failed copy is only
     * logged, and the load is still attempted.
     */
    private void loadNewDocument() {
    	String type = ".xlsx";
        File folder = new File(System.getProperty("user.dir") + "\\tmpdata\\");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String srcFile = System.getProperty("user.dir") + "\\config\\office" + type;
        filePath = System.getProperty("user.dir") + "\\tmpdata\\" + String.valueOf(System.currentTimeMillis()) + type;
        try {
            OFileTool.copyFile(new File(srcFile), new File(filePath));
        } catch (IOException ex) {
            logger.error(ex.getMessage());
        }
        editor.load(filePath);
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(
            UIAdapterUtil.getInstance().getLocalString("ISEditor_ExcelEditor_FileNameExtensionFilter_Desc"),
            "xls", "xlsx", "xlsm");
    }

    @Override
    public void LoadFile(String path) {
        // An invalid file only produces the validator's error dialog, and the current document
        // stays loaded.
        if (FileValidator.isValidateMsOffice(path)) {
            // 验证通过
            setValue(path);
        } else {
            FileValidator.showErrorDialog(this);
        }
    }

    @Override
    public void closeEditor() {
        NativeInterface.removeNativeInterfaceListener(this);
        editor.setSwtNativeComponentListener(null);
        // The listeners are detached before the control is closed and nulled. Only refreshOffice
        // may safely run after this.
        editor.close();
        editor = null;
    }

    @Override
    public void completeLoad() {
        this.editorState = EditorState.END;
    }

    @Override
    public EditorState getEditorState() {
        return this.editorState;
    }

    @Override
    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    @Override
    public void requestEditorFocus() {

    }

    @Override
    public void reLayout() {

    }

    /**
     * 刷新Office
     */
    public void refreshOffice() {
        // Runs on the event thread and is skipped when closeEditor has already nulled the control.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (editor != null) {
                    editor.refresh();
                }

            }
        });

    }

    @Override
    public boolean isDirty() {
        // Without a baseline only the control's flag counts. Otherwise the document is also dirty
        // when the file's modification time differs from the baseline, for example when the file
        // was rewritten after the last save.
        if (modifyTime == 0) {
            return editor.isDirty();
        }
        return editor.isDirty() ? editor.isDirty() : (this.modifyTime != new File(filePath).lastModified());
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // Accepts only UnstruEditorListener instances that are not yet registered, and only when
        // eventType names a method of that interface. Anything else is ignored.
        if (listener == null || !(listener instanceof UnstruEditorListener)) {
            return;
        }
        if (!listeners.contains((UnstruEditorListener) listener)
                && ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
            this.addUnstruEditorListener((UnstruEditorListener) listener);
        }
    }

    @Override
    public void clearDirty() {
        // 不需要处理
    }

    @Override
    public int getDelayTime() {
        return 500;
    }

    @Override
    public void addUnstruEditorListener(UnstruEditorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        for (int i = 0; i < listeners.size(); i++) {
            UnstruEditorListener listener = listeners.get(i);
            listener.loadUnstruDataCompleted(e);
        }
    }

    @Override
    public void setAutoSaveSupport(boolean bln) {
        // The auto-save methods delegate straight to the control, so they must not be called after
        // closeEditor.
        editor.setAutoSaveSupport(bln);
    }

    @Override
    public boolean isAutoSaveSupport() {
        return editor.isAutoSaveSupport();
    }

    @Override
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
        this.showNativeInterfaceClosedPane();
    }

    @Override
    public void notifyOpenResult(int openRetCode) {
        // Any non-zero open code shows the same help pane as a closed interface; zero leaves the
        // view unchanged.
        if (openRetCode != 0) {
            this.showNativeInterfaceClosedPane();
        }
    }
}
