/*
 * Wraps an embedded office component as a presentation editor pane that loads, saves and reports
 * on .ppt and .pptx files. EditorState picks the start mode. INIT copies a template to a new temp
 * file and shows it, LOADING shows a waiting pane until completeLoad installs the editor, and END
 * installs the editor directly. setValue calls loadDocument and branches on its result code,
 * either notifying listeners of success or failure or replacing the editor with a tip pane whose
 * buttons retry, open settings or open a browser. getValue saves and returns a description of the
 * file, and the modifyTime baseline it shares with loading lets isDirty detect disk changes the
 * component does not flag.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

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

public class OfficePptEditor extends EditorPane
        implements CommonEditor, IUnstruEditor, AutoSaveSupport {
    private static Logger logger = Logger
            .getLogger(OfficePptEditor.class);
    /**
     * Embedded component; closeEditor nulls it, and from then on only refreshOffice checks for
     * null.
     */
    private OOfficeExplorer editor;
    private String filePath;// 保存完整路径
    private EditorState editorState;
    /**
     * Result of the latest loadDocument call; the tip panes use it as the key for their message,
     * so it must be assigned before they are built.
     */
    private int loadResult = 0;
    private List<UnstruEditorListener> listeners;
    /**
     * Disk timestamp after the last successful load or save; while it is 0, isDirty trusts only
     * the component flag.
     */
    private long modifyTime;

    public OfficePptEditor(EditorState state) {
        this.editorState = state;
        editor = new OOfficeExplorer();
        if (state.equals(EditorState.INIT)) {
            this.addUnstrcEditor(editor);
            // loadNewDocument sets filePath and loads the copy itself, so its timestamp can be
            // taken right away as the clean baseline.
            loadNewDocument();
            modifyTime = new File(filePath).lastModified();

        } else if (state.equals(EditorState.LOADING)) {
            this.showWaitingPane();

        } else if (state.equals(EditorState.END)) {
            this.addUnstrcEditor(editor);
            // No path has been assigned yet during construction, so in END mode this guard fails
            // and the baseline stays 0 until a load sets it.
            if (filePath != null) {
                modifyTime = new File(filePath).lastModified();
            }
        }

        // Created after the mode branches, none of which fire listener events.
        listeners = new ArrayList<UnstruEditorListener>();

    }

    @Override
    public void setValue(Object data) {

        // Null, empty input and the JSON null marker return at once with no state change.
        if (data == null || data.toString().length() == 0 || data == JSONObject.NULL)
            return;

        this.filePath = data.toString();


        // Requires a dot beyond position 0: "deck.pptx" (dot at 4) loads, but ".pptx" and "deck"
        // only update filePath.
        if (filePath.indexOf(".") > 0) {
            // result codes returned by OOfficeExplorer.loadDocument
            loadResult = editor.loadDocument(filePath);

            // Code 1 alone sets the baseline and fires type 0. Codes 8, 10, 6 and 9 show a tip
            // pane and fire nothing. Every other code shows and logs the message, then fires type
            // 1.
            if (loadResult == 1) {

                modifyTime = new File(filePath).lastModified();
                // event type 0: load succeeded
                fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
            } else if (loadResult == 8) {

                showFirstNotifiedPane();
            } else if (loadResult == 10) {
                showChangeSetPane();


            } else if (loadResult == 6) {
                showErrorMsgPane();
            } else if (loadResult == 9) {
                showNoInstallAll();
            } else if (loadResult == 6) {
                showErrorMsgPane();
            } else {

                showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"));
                logger.error("OfficePptEditor LoadUnstruData Failed:"
                        + DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"));
                // event type 1: load failed
                fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
            }

        }

    }


    public void showErrorMsgPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(
                adapter.getGlobalImage("/basic/dialog/warning.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PowerPoint"),
                adapter.getLocalString("ToolManager_Btn_Continue"));
        // Continue loads with load instead of loadDocument, bypassing the result code, then
        // installs the editor, resets the baseline and fires success as code 1 does.
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                editor.load(filePath);
                removeAll();
                addUnstrcEditor(editor);
                modifyTime = new File(filePath).lastModified();
                fireUnstruEditorStateChanged(new UnstruEditorEvent(OfficePptEditor.this, 0));
                // Resets the shared tool manager's presentation flag if it was set.
                if (ToolManager.getToolManager().isPptFlag()) {
                    ToolManager.getToolManager().setPptFlag(false);
                }
            }
        });
        // Drops the inherited loading flag before the tip pane fills the area.
        this.loading = false;
        this.removeAll();
        this.add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /***
     * 初次加载启用，设置对应默认工具
     */
    public void showFirstNotifiedPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(
                adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"),
                adapter.getGlobalString("Global_Topic_Setting"),
                adapter.getGlobalString("Global_Button_Know"));
        // Yes opens settings and keeps this tip pane showing.
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }

        });
        // No removes the pane and repeats setValue on the stored path, so the whole result-code
        // branching runs once more.
        pane.getbNo().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                removeAll();
                setValue(filePath);
            }

        });
        // Swing needs revalidate and repaint after the child swap to lay out and redraw the new
        // content.
        this.removeAll();
        this.add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    public void showChangeSetPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(
                adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"),
                adapter.getGlobalString("Global_Topic_Setting"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }

        });
        this.removeAll();
        this.add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    public void showNoInstallAll() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(
                adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "PPT"),
                adapter.getGlobalString("ToolManager_Download_WPS"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openBrowserApp();
            }

        });
        this.removeAll();
        this.add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * Asks the settings application to select a named item in its left menu.
     */
    private void openSettingApp() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriOffice.ToolSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
    }

    /**
     * Launches the browser application, then sends it the site address from the global strings to
     * visit.
     */
    private void openBrowserApp() {
        OAppManager.getInstance().execApplication("OriWebBrowser", new Object[]{false});
        String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
        OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[]{webSite}, true);
    }

    @Override
    public Object getValue() {
        // Save runs first so the new baseline and reported size reflect the saved file; isDirty
        // then reads clean until the component or the disk copy changes.
        editor.save();
        modifyTime = new File(filePath).lastModified();
        UnstruData unstruData = new UnstruData();
        // The extension is lowercased, so "Deck.PPTX" is reported as "pptx".
        unstruData.setFormat(OFileTool.getExtensionName(filePath).toLowerCase());
        unstruData.setPath(filePath);
        unstruData.setSize(OFileTool.getFileSize(filePath));

        return unstruData;
    }

    private void loadNewDocument() {

        // Temp and template paths are formed from the working directory joined with backslashes.
        File folder = new File(System.getProperty("user.dir") + "\\tmpdata\\");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        String sourcePath = System.getProperty("user.dir") + "\\config\\office.pptx";
        // The new copy is named from the current milliseconds, for example 1234567890123.pptx.
        filePath = System.getProperty("user.dir") + "\\tmpdata\\" + String.valueOf(System.currentTimeMillis()) + ".pptx";
        try {
            // A copy failure is only logged, and load is still called on the target path.
            OFileTool.copyFile(new File(sourcePath), new File(filePath));
        } catch (IOException ex) {
            logger.error(ex.getMessage());
        }
        editor.load(filePath);
    }


    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_PptEditor_FileNameExtensionFilter_Desc"), "ppt", "pptx");
    }

    @Override
    public void LoadFile(String filePath) {

        // An invalid file triggers an error dialog and leaves the path and pane as they were.
        if (FileValidator.isValidateMsOffice(filePath)) {
            this.setValue(filePath);
        } else {
            FileValidator.showErrorDialog(this);
        }

    }

    @Override
    public void closeEditor() {
        // After this, the editor-backed methods other than refreshOffice must not be called, as
        // they do not check for null.
        editor.close();
        editor = null;
    }

    @Override
    public void completeLoad() {
        // Switches out of LOADING: the editor takes the place of the waiting pane and the state
        // becomes END.
        this.addUnstrcEditor(editor);
        this.editorState = EditorState.END;
    }

    public EditorState getEditorState() {
        return editorState;
    }

    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    @Override
    public void reLayout() {
    }

    @Override
    public void refreshOffice() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs later on the event thread, where the editor may already have been closed,
                // so null is checked there.
                if (editor != null) {
                    editor.refresh();
                }
            }
        });
    }


    @Override
    public boolean isDirty() {
        // Example: a baseline of 5000 against a disk time of 7000 reports dirty even when the
        // component is clean; with baseline 0, only the component's flag decides.
        if (modifyTime == 0L) {
            return editor.isDirty();
        }

        if (editor.isDirty()) {    //判断是否在 OFISdirty
            return editor.isDirty();
        } else {
            return modifyTime != new File(filePath).lastModified(); //判断OFIS 未修改时,文档是否修改
        }
    }

    @Override
    public void addLayoutTplListener(Object listener, String methodName) {
        // Non-listener objects are ignored; a listener is added only if it is not yet present and
        // methodName exists on UnstruEditorListener.
        if (listener == null || !(listener instanceof UnstruEditorListener)) {
            return;
        }

        if (!listeners.contains((UnstruEditorListener) listener) &&
                ReflectUtil.containsMethod(UnstruEditorListener.class, methodName)) {
            this.addUnstruEditorListener((UnstruEditorListener) listener);
        }

    }

    /**
     * Left empty; getValue and successful loads reset the baseline instead.
     */
    @Override
    public void clearDirty() {
    }

    @Override
    public int getDelayTime() {
        // Constant value supplied to the auto-save support for every instance.
        return 1500;
    }

    @Override
    public void addUnstruEditorListener(UnstruEditorListener listener) {

        // Appends without checking for repeats; addLayoutTplListener is the path that filters them
        // out.
        listeners.add(listener);
    }

    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {

        listeners.remove(listener);
    }

    @Override
    public void fireUnstruEditorStateChanged(UnstruEditorEvent UnstruEditorEvent) {

        // Notifies each listener in the order added, on the caller's thread, through
        // loadUnstruDataCompleted.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).loadUnstruDataCompleted(UnstruEditorEvent);
        }

    }

    @Override
    public void setAutoSaveSupport(boolean bsupport) {
        // Auto-save settings and saving pass straight through to the embedded component.
        editor.setAutoSaveSupport(bsupport);
    }

    @Override
    public boolean isAutoSaveSupport() {

        return editor.isAutoSaveSupport();
    }

    @Override
    public void autoSave() {
        editor.autoSave();
    }
}
