/*
 * Presents an archive file in an ODecompressEditor inside an editor pane. setValue records the
 * path and opens it later on the Swing event thread, then tells registered UnstruEditorListeners
 * success with code 0 or failure with code 1. An optional save-as button extracts the first
 * selected entry, and when the archive editor calls decompressOver, the extracted file's absolute
 * path is sent to custom listeners under the key filepath. The EditorState given to the
 * constructor decides whether the archive view is attached at once or a waiting pane shows until
 * completeLoad.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.zip.comp.ODecompressEditor;
import com.dordenia.tool.zip.event.ODeCompressListener;
import com.dordenia.tool.zip.event.ODecompressEvent;
import com.dordenia.tool.zip.util.ZipHelper;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class CompressionEditor extends EditorPane implements CommonEditor, IUnstruEditor, ODeCompressListener, ActionListener {
    private ODecompressEditor editor;
    private EditorState editorState;
    private String filePath;
    private OToolBarButton btnSaveas;
    private List<UnstruEditorListener> listeners;
    private String command;

    public CompressionEditor(EditorState editorState) {
        this.editorState = editorState;
        listeners = new ArrayList<>();
        editor = new ODecompressEditor();
        editor.addODeCompressListener(this);
        // INIT and END attach the archive view now; LOADING shows a waiting pane until
        // completeLoad attaches it; other states do neither.
        if (editorState.equals(EditorState.INIT) || editorState.equals(EditorState.END)) {
            addUnstrcEditor(editor);
        } else if (editorState.equals(EditorState.LOADING)) {
            showWaitingPane();
        }
    }

    @Override
    public void setValue(Object data) {
        // null, JSONObject.NULL or empty text keep the previous filePath, so the open below uses
        // the earlier path.
        if (data != null && data != JSONObject.NULL && data.toString().length() != 0) {
            filePath = data.toString();
        }
        // The open runs later on the event thread and reads filePath when it runs, not when
        // setValue was called.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    int stateCode = editor.openFile(filePath);
                    // A code of 1 counts as success; every other code is turned into text by
                    // ZipHelper.getMessage for the error pane and the log.
                    if (stateCode == 1) {
                        fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 0));
                    } else {
                        showErrorMsgPane(ZipHelper.getMessage(stateCode));
                        OriLog.getLogger(getClass()).error("CompressionEditor LoadUnstruData Failed:" + ZipHelper.getMessage(stateCode));
                        fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 1));
                    }
                } catch (Exception ex) {
                    showErrorMsgPane(ex.getMessage());
                    OriLog.getLogger(getClass()).error("CompressionEditor LoadUnstruData Failed:" + ex.getMessage());
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 1));
                }
            }
        });
    }

    /**
     * Must be called to get a save-as button at all; it starts disabled and updateState enables it
     * from editor.isSaveAs().
     */
    public void addSaveasButton() {
        btnSaveas = new OToolBarButton();
        btnSaveas.setToolTipText(UIAdapterUtil.getInstance().getLocalString("ISEditor_Button_SaveAsToInfo"));
        btnSaveas.setButtonIcons(new Image[]{
                adapter.getGlobalImage("/basic/toolbar/saveasinfo_enabled.png"),
                adapter.getGlobalImage("/basic/toolbar/saveasinfo_disabled.png")
        });
        btnSaveas.addActionListener(this);
        btnSaveas.setActionCommand("saveas");
        btnSaveas.setEnabled(false);
        editor.addToolItem(btnSaveas);
    }

    @Override
    public Object getValue() {
        UnstruData unstruData = new UnstruData();
        // Without a path the data reports format zip and size 0; otherwise the extension is
        // lower-cased, e.g. Data.ZIP gives zip, and size comes from the file.
        if (filePath == null || filePath.isEmpty()) {
            unstruData.setFormat("zip");
            unstruData.setSize(0L);
        } else {
            String exname = OFileTool.getExtensionName(filePath).toLowerCase();
            unstruData.setFormat(exname);
            unstruData.setPath(filePath);
            unstruData.setSize(OFileTool.getFileSize(filePath));
        }
        return unstruData;
    }

    @Override
    public boolean isDirty() {
        // Never dirty and clearDirty does nothing, so the archive is never reported as edited
        // here.
        return false;
    }

    @Override
    public void clearDirty() {

    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // A listener is added to each interface it implements, only if not already registered and
        // only if ReflectUtil.containsMethod accepts eventType for that interface, so one object
        // can end up in both lists.
        if ((listener != null && listener instanceof CustomChangeListener)
                && !customSupport.hasCustomChangeListener((CustomChangeListener) listener)
                && ReflectUtil.containsMethod(CustomChangeListener.class, eventType)) {
            customSupport.addCustomChangeListener((CustomChangeListener) listener);
        }
        if ((listener != null && listener instanceof UnstruEditorListener)
                && !listeners.contains((UnstruEditorListener) listener)
                && ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
            addUnstruEditorListener((UnstruEditorListener) listener);
        }
    }

    @Override
    public void closeEditor() {
        editor.closeFile();
    }

    @Override
    public void completeLoad() {
        addUnstrcEditor(editor);
        editorState = EditorState.END;
    }

    @Override
    public EditorState getEditorState() {
        return editorState;
    }

    @Override
    public void setEditorState(EditorState editorState) {
    }

    @Override
    public void reLayout() {
    }

    @Override
    public int getDelayTime() {
        return 0;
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
        // Listeners are called in the order they were added, each with the same event.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if (e.getActionCommand().equals("saveas")) {
            // Only the first selected entry is extracted, and an empty selection or blank path
            // does nothing.
            List<String> selectpaths = editor.getModel().getSelectpath();
            if (selectpaths == null || selectpaths.isEmpty()) {
                return;
            }
            String selectpath = selectpaths.get(0);
            if (selectpath == null || selectpath.isEmpty()) {
                return;
            }
            String extensionName = OFileTool.getExtensionName(selectpath);
            // The entry's extension, lower-cased, must be one ToolManager lists; otherwise an
            // alert is shown and nothing is extracted.
            if (!ToolManager.getToolManager().getAllExtensions().contains(extensionName.toLowerCase())) {
                OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_CompressEditor_Tip_NoSaveas"));
                return;
            }
            if (btnSaveas != null) {
                // Wait cursor stays until decompressOver resets it.
                btnSaveas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            List<String> innerpaths = new ArrayList<>();
            innerpaths.add(selectpath);
            startCompress(innerpaths, e.getActionCommand());
        }
    }

    @Override
    public void updateState(ODecompressEvent ode) {
        boolean saveAs = editor.isSaveAs();
        if (btnSaveas != null) {
            btnSaveas.setEnabled(saveAs);
        }
    }

    private void startCompress(List<String> innerpaths, String command) {
        this.command = command;
        editor.extractFile(filePath, innerpaths, null);
    }

    @Override
    public void decompressOver(ODecompressEvent ode) {
        // The cursor is reset before the empty check so it clears even when nothing was extracted.
        List<File> extractFile = ode.getLists();
        if (btnSaveas != null) {
            btnSaveas.setCursor(null);
        }
        if (extractFile == null || extractFile.isEmpty()) {
            return;
        }
        // The event carries the command from the decompress event, and only the first extracted
        // file's path is sent.
        CustomChangeEvent event = new CustomChangeEvent(this, ode.getCommand());
        Map<String, Object> data = new HashMap<>();
        data.put("filepath", extractFile.get(0).getAbsolutePath());
        event.setData(data);
        customSupport.fireCustomStateChanged(event);
    }

    /** The editor keeps its own focus. */
    public void requestEditorFocus() {
    }
}
