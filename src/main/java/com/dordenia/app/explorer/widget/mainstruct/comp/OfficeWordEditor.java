/*
 * Hosts a text document inside a Swing panel around an OOfficeExplorer and maps each load result
 * code either to the live editor or to a tip pane whose buttons retry, continue, open settings or
 * open a download page. Documents arrive through setValue or LoadFile, or the INIT constructor
 * copies a blank template into a temp folder. getValue saves and returns an UnstruData record of
 * path, format and size. filePath, loadResult and modifyTime link the loaders, the button
 * handlers, saving and the dirty check. Load outcomes go to UnstruEditorListener objects, and
 * annotation requests built by fireAddAnnoTag go to one ActionListener.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.office.OOfficeExplorer;
import com.dordenia.tool.office.OfficeTipPane;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.BorderLayout;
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

/**
 * word编辑器
 */
public class OfficeWordEditor extends EditorPane implements CommonEditor, IUnstruEditor, AutoSaveSupport {
    private static Logger logger = Logger.getLogger(OfficeWordEditor.class);

    private OOfficeExplorer editor;
    private String filePath;
    private EditorPane.EditorState editorState;
    /**
     * Code from the most recent loadDocument call. Tip panes built later look up their message
     * with it.
     */
    private int loadResult = 0;
    private List<UnstruEditorListener> listeners;
    /**
     * The single receiver of annotation requests from fireAddAnnoTag. Registering another one
     * replaces it.
     */
    private ActionListener listener;
    /**
     * File time captured at the last load or save. 0 means nothing was captured, and isDirty then
     * trusts only the editor.
     */
    private long modifyTime;

    /**
     * INIT loads a fresh copy of the template right away, LOADING shows a waiting pane until
     * setValue is called, and END mounts the editor with no document and, with filePath not set by
     * this constructor, a modifyTime of 0. listeners is assigned last, so none of these branches
     * may fire events.
     */
    public OfficeWordEditor(EditorPane.EditorState editorState) {
        this.editorState = editorState;
        this.editor = new OOfficeExplorer();
        if (editorState.equals(EditorPane.EditorState.INIT)) {
            this.addUnstrcEditor(this.editor);
            this.loadNewDocument();
            this.modifyTime = new File(this.filePath).lastModified();
        } else if (editorState.equals(EditorPane.EditorState.LOADING)) {
            this.showWaitingPane();
        } else if (editorState.equals(EditorPane.EditorState.END)) {
            this.addUnstrcEditor(this.editor);
            this.modifyTime = this.filePath == null ? 0 : new File(this.filePath).lastModified();
        }
        listeners = new ArrayList<>();
    }

    @Override
    public void setValue(Object obj) {
        // Null, empty strings and the JSON null marker return early and change nothing.
        if ((obj == null) || (obj.toString().length() == 0) || (obj == JSONObject.NULL)) {
            return;
        }
        this.filePath = obj.toString();
        // The value must contain a dot past its first character: "r.docx" loads, ".docx" is
        // ignored. The first dot in the whole path is the one tested.
        int pos = this.filePath.indexOf(".");
        if (pos > 0) {
            // Code 1 mounts the editor and fires LOAD_SUCCESS. Codes 8, 10, 6 and 9 open tip panes
            // and fire nothing yet. Every other code shows and logs the helper's message and fires
            // LOAD_FAILED.
            loadResult = editor.loadDocument(this.filePath);
            if (loadResult == 1) {
                this.removeAll();
                this.addUnstrcEditor(this.editor);
                // Capturing the time here gives isDirty its starting point for this document.
                this.modifyTime = new File(this.filePath).lastModified();
                fireUnstruEditorStateChanged(new UnstruEditorEvent(this, UnstruEditorEvent.LOAD_SUCCESS));
            } else if (loadResult == 8) {
                showFirstNotifiedPane();
            } else if (loadResult == 10) {
                showChangeSetPane();
            } else if (loadResult == 6) {
                showErrorMsgPane();
            } else if (loadResult == 9) {
                showNoInstallAll();
            } else {
                this.showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"));
                logger.error("OfficeWordEditor LoadUnstruData Failed:" + DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"));
                fireUnstruEditorStateChanged(new UnstruEditorEvent(this, UnstruEditorEvent.LOAD_FAILED));
            }
        }
    }

    /**
     * Warning pane for code 6. Continue forces the load with load instead of loadDocument, puts
     * the editor back, captures the file time, fires LOAD_SUCCESS and resets the ToolManager Word
     * flag when it is set.
     */
    public void showErrorMsgPane() {
        OfficeTipPane officeTipPane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")), DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), adapter.getLocalString("ToolManager_Btn_Continue"));
        officeTipPane.getbYes().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                editor.load(filePath);
                removeAll();
                OfficeWordEditor.this.addUnstrcEditor(editor);
                modifyTime = new File(filePath).lastModified();
                fireUnstruEditorStateChanged(new UnstruEditorEvent(OfficeWordEditor.this, UnstruEditorEvent.LOAD_SUCCESS));
                if (ToolManager.getToolManager().isWordFlag()) {
                    ToolManager.getToolManager().setWordFlag(false);
                }
            }
        });
        // Clears the inherited loading field so the waiting state ends before the panel contents
        // are swapped.
        loading = false;
        this.removeAll();
        this.add(officeTipPane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * Pane for code 8. One button jumps to the settings page. The other reruns setValue on the
     * same path, which shows this pane again if the code is still 8.
     */
    public void showFirstNotifiedPane() {
        OfficeTipPane officeTipPane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), adapter.getGlobalString("Global_Topic_Setting"), adapter.getGlobalString("Global_Button_Know"));
        officeTipPane.getbYes().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                openSettingApp();

            }
        });
        officeTipPane.getbNo().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                removeAll();
                setValue(filePath);
            }
        });
        this.removeAll();
        this.add(officeTipPane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * Pane for code 10, offering only the settings page.
     */
    public void showChangeSetPane() {
        OfficeTipPane officeTipPane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), adapter.getGlobalString("Global_Topic_Setting"));
        officeTipPane.getbYes().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }
        });
        this.removeAll();
        this.add(officeTipPane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * Pane for code 9, whose button sends the user to the download site.
     */
    public void showNoInstallAll() {
        OfficeTipPane officeTipPane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), adapter.getGlobalString("ToolManager_Download_WPS"));
        officeTipPane.getbYes().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                openBrowserApp();
            }
        });
        this.removeAll();
        this.add(officeTipPane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    //提示面板中的设置按钮调用，打开设置应用的Office设置页
    private void openSettingApp() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriOffice.ToolSettingPage");
        // The settings app receives this map as its one argument and selects the named left-menu
        // item.
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
    }

    //提示面板中的下载WPS按钮调用，在浏览器中打开官网
    private void openBrowserApp() {
        // The browser is launched before visitPage is sent so the action has a running target.
        OAppManager.getInstance().execApplication("OriWebBrowser", new Object[]{Boolean.FALSE});
        String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
        OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[]{webSite}, true);
    }

    @Override
    public Object getValue() {
        // The save must come before reading the time and size so both reflect the saved file.
        // Resetting modifyTime afterwards keeps the file-time check in isDirty from counting this
        // save. filePath must already be set.
        this.editor.save();
        this.modifyTime = new File(filePath).lastModified();
        UnstruData unstruData = new UnstruData();
        unstruData.setFormat(OFileTool.getExtensionName(this.filePath).toLowerCase());
        unstruData.setPath(this.filePath);
        unstruData.setSize(OFileTool.getFileSize(this.filePath));
        return unstruData;
    }

    private void loadNewDocument() {
        // The tmpdata folder is made if missing. Paths here are joined with backslashes.
        File dir = new File(System.getProperty("user.dir") + "\\tmpdata\\");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String tempFile = System.getProperty("user.dir") + "\\config\\office.docx";
        // The file name is the current time in milliseconds plus .docx, for example <millis>.docx,
        // so new documents get separate files unless created in the same millisecond.
        this.filePath = System.getProperty("user.dir") + "\\tmpdata\\" + String.valueOf(System.currentTimeMillis()) + ".docx";

        try {
            //复制一个空模板文件到目标位置
            OFileTool.copyFile(new File(tempFile), new File(filePath));
        } catch (IOException e) {
            // Copy errors are logged only, and editor.load below still runs on the target path.
            logger.error(e.getMessage());
        }
        //把文档装入编辑器
        editor.load(this.filePath);
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_WordEditor_FileNameExtensionFilter_Desc"), "doc", "docx");//文字文件
    }

    @Override
    public void LoadFile(String filePath) {
        // setValue runs only for files FileValidator accepts; others get an error dialog over this
        // panel.
        if (FileValidator.isValidateMsOffice(filePath)) {
            this.setValue(filePath);
            return;
        } else {
            FileValidator.showErrorDialog(this);
        }

    }

    @Override
    public void closeEditor() {
        // After this the editor is null. Only refreshOffice tests for that, so other editor-backed
        // methods must not be called once closed.
        editor.close();
        editor = null;
    }


    @Override
    public void completeLoad() {
        editorState = EditorState.END;
    }

    @Override
    public EditorState getEditorState() {
        return editorState;
    }

    @Override
    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    @Override
    public void reLayout() {
    }

    public void refreshOffice() {
        // The refresh runs later on the event thread, and the null test is made then since
        // closeEditor may run before it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (OfficeWordEditor.this.editor != null)
                    editor.refresh();
            }
        });
    }

    @Override
    public boolean isDirty() {
        // Without a captured time only the editor's flag decides. With one, a changed file time
        // also counts, for example when captured as T and the file is now stamped T2.
        if (modifyTime == 0) {
            return editor.isDirty();
        } else {
            return editor.isDirty() ? editor.isDirty() : modifyTime != new File(filePath).lastModified();
        }
    }

    @Override
    public void addLayoutTplListener(Object listener, String listenerName) {
        // An object may register as both kinds of listener. The ActionListener check runs first
        // and independently, then the UnstruEditorListener check.
        if (listener != null && listener instanceof ActionListener && ReflectUtil.containsMethod(ActionListener.class, listenerName)) {
            setActionListener((ActionListener) listener);
        }
        if (!(listener != null && listener instanceof UnstruEditorListener)) {
            return;
        }
        // An UnstruEditorListener is added once only, and only if ReflectUtil finds listenerName
        // among that interface's methods.
        if (!listeners.contains((UnstruEditorListener) listener) && ReflectUtil.containsMethod(UnstruEditorListener.class, listenerName))
            addUnstruEditorListener((UnstruEditorListener) listener);
    }

    public void setActionListener(ActionListener al) {
        this.listener = al;
    }

    @Override
    public void clearDirty() {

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
        // Each listener's loadUnstruDataCompleted is called in registration order on the current
        // thread.
        for (int i = 0; i < listeners.size(); i++) {
            (listeners.get(i)).loadUnstruDataCompleted(e);
        }
    }

    /**
     * Splits param on "::", ignores the first part, trims the second as the annotation text and
     * parses the third as an AnnotationType code. For example "x:: note ::3" yields text "note"
     * keyed by the name of the type with code 3. The map becomes the source of an
     * ADD_ANNO_WITH_INPUT event. Fewer than three parts throws ArrayIndexOutOfBoundsException, and
     * a non-numeric code throws NumberFormatException.
     */
    public void fireAddAnnoTag(String param) {
        if (listener == null) {
            return;
        }
        String[] params = param.split("::");
        Map<String, StringBuilder> annoMap = new HashMap<String, StringBuilder>();
        StringBuilder annoVal = new StringBuilder();
        annoVal.append(params[1].trim());
        annoMap.put(AnnotationType.getTypeByCode(Integer.parseInt(params[2])).getName(), annoVal);
        ActionEvent ev = new ActionEvent(annoMap, 0, "ADD_ANNO_WITH_INPUT");
        listener.actionPerformed(ev);

    }

    @Override
    public void setAutoSaveSupport(boolean autoSaveSupport) {
        // Auto-save settings and autoSave are passed straight to the wrapped editor.
        this.editor.setAutoSaveSupport(autoSaveSupport);
    }

    public boolean isAutoSaveSupport() {
        return this.editor.isAutoSaveSupport();
    }

    public void autoSave() {
        this.editor.autoSave();
    }

    /** The native editor keeps its own focus. */
    public void requestEditorFocus() {
    }
}
