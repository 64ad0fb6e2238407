/*
 * Opens one file in an editor pane chosen from the file's extension, inside a frame with a save
 * button on its toolbar. init builds the toolbar and asks ToolManager for the file's type names,
 * then creates an editor for the first one with createEditorPane. If no editor is created, an
 * error pane is shown instead. The save button stays disabled until an IUnstruEditor reports load
 * state 0 through loadUnstruDataCompleted. Closing is routed through a frame executer: canClose
 * refuses while the editor is dirty, and doBeforeClose either asks to save or calls closeEditor.
 * closeEditor turns off that hook, enables closing and closes; doAfterClose then shuts the editor
 * down and removes the file's cache entry.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlQuillEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageListEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MediaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MindMapEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * 描述：非结构化数据编辑器
 */
public class UnstruDataEditor extends ONormalFrame implements UnstruEditorListener {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private OToolBar toolBar;

    private EditorPane toolPane;

    private String filepath;

    private OToolBarButton saveButton;
    /**
     * The title is kept unchanged so that each save stamp replaces the previous one instead of
     * being appended after it.
     */
    private String frameTitle;

    public UnstruDataEditor(String title, String filepath) {
        super(title, "OISEditor", false, null);
        this.frameTitle = title;
        this.filepath = filepath;
        this.setSize(adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_WIDTH"),
                adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_HEIGHT"));
        init();
    }

    private void init() {
        JPanel workPane = new JPanel();
        workPane.setLayout(new BorderLayout());

        toolBar = new OToolBar(50, 50);
        toolBar.setBackgroundImage(adapter.getGlobalImage("/basic/app/tbback.png"));
        int heightFuncPanel = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        toolBar.setPreferredSize(new Dimension(100, heightFuncPanel));
        int alignType = 4;
        saveButton = new OToolBarButton();
        String text = adapter.getLocalString("Pips_Operation_Save");
        Image[] icons = { adapter.getLocalImage("/explorer/toolbar/save_enabled.png"),
                adapter.getLocalImage("/explorer/toolbar/save_disabled.png")
        };
        saveButton.setButtonIcons(icons);
        saveButton.setText(text);
        // Order matters: saveTool pulls the value and clears the dirty flag, then listeners are
        // notified, then the title shows the save time.
        saveButton.addActionListener(e -> {
            saveTool();
            fireUnstruDataSave();
            updateSaveTime();

        });
        // This is enabled only by loadUnstrucEditorSuccess, so a failed or non-IUnstruEditor load
        // can never be saved from the toolbar.
        saveButton.setEnabled(false);
        toolBar.addItem(saveButton, alignType);
        workPane.add(toolBar, BorderLayout.NORTH);

        try {
            File file = new File(filepath);
            String extensionName = OFileTool.getExtensionName(file.getName());
            // Only the first type name in the returned list is used to pick the editor.
            List<String> fileTypeList = ToolManager.getToolManager().getFileType(extensionName);

            if (fileTypeList != null && !fileTypeList.isEmpty()) {
                JComponent createEditorPane = createEditorPane(fileTypeList.get(0));
                if (createEditorPane != null) {
                    toolPane = (EditorPane) createEditorPane;
                    // Only editors that implement IUnstruEditor get this frame as listener, which
                    // is the only path that later enables saving.
                    if (toolPane instanceof IUnstruEditor) {
                        IUnstruEditor unstruEditor = (IUnstruEditor) toolPane;
                        unstruEditor.addUnstruEditorListener(this);
                    }
                }
            }
            // An empty type list or an unmatched type leaves toolPane null, so an error pane
            // naming the file is shown instead.
            if (toolPane != null) {
                workPane.add(toolPane, BorderLayout.CENTER);
            } else {
                toolPane = new EditorPane();
                toolPane.showErrorMsgPane(filepath + "\n文件编辑工具打开失败！");
                workPane.add(toolPane, BorderLayout.CENTER);
            }
        } catch (Exception ex) {
            // The failure is only logged; the frame still opens, possibly with no centre
            // component.
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        setWorkPane(workPane);
        OBaseFrameExecuter executer = new OBaseFrameExecuter() {
            /**
             * 关闭前进行保存确认之类的操作
             */
            public void doBeforeClose() {
                // 询问是否保存
                if (toolIsDirty()) {
                    showAskSave();
                } else {
                    closeEditor();
                }
            }

            /**
             * 关闭后释放当前编辑的model
             */
            public void doAfterClose() {
                closeTool();
                OISEditorCache.removeCompFromCache(filepath);
            }

            /**
             * 是否允许关闭
             */
            public Boolean canClose() {
                return !toolIsDirty();
            }
        };
        setFrameExecuter(executer);
        // Closing stays disabled until closeEditor enables it just before calling close().
        setCloseEnabled(false);
        // Runs after the executer is installed so that close handling is already in place when
        // loading starts.
        openTool();
    }

    /**
     * Maps a type name to a new editor that starts in the LOADING state; AUDIO and VIDEO share
     * MediaEditor, and an empty or unmatched name returns null.
     */
    public JComponent createEditorPane(String type) {
        if (StringUtils.isEmpty(type)) {
            return null;
        }
        JComponent comp = null;
        EditorPane.EditorState state = EditorPane.EditorState.LOADING;
        if (type.equals(FileTypeEnum.HTML.getName())) {
            comp = new HtmlQuillEditor(state);
        } else if (type.equals(FileTypeEnum.CYMIND.getName())) {
            comp = new MindMapEditor(state);
        } else if (type.equals(FileTypeEnum.PDF.getName())) {
            comp = new PdfEditor(state);
        } else if (type.equals(FileTypeEnum.AUDIO.getName()) || type.equals(FileTypeEnum.VIDEO.getName())) {
            comp = new MediaEditor(state);
        } else if (type.equals(FileTypeEnum.IMAGE.getName())) {
            comp = new ImageEditor(state);
        } else if (type.equals(FileTypeEnum.WORD.getName())) {
            comp = new OfficeWordEditor(state);
        } else if (type.equals(FileTypeEnum.EXCEL.getName())) {
            comp = new OfficeExcelEditor(state);
        } else if (type.equals(FileTypeEnum.PPT.getName())) {
            comp = new OfficePptEditor(state);
        } else if (type.equals(FileTypeEnum.COMPRESS.getName())) {
            comp = new CompressionEditor(state);
        } else if (type.equals(FileTypeEnum.IMGLIST.getName())) {
            comp = new ImageListEditor(state);
        }
        return comp;
    }

    private void openTool() {
        if (toolPane instanceof CommonEditor) {
            // setValue runs later on the event thread, after init and any pending events, and
            // receives the file path.
            SwingUtilities.invokeLater(() -> {
                CommonEditor commonEditor = (CommonEditor) toolPane;
                commonEditor.setValue(filepath);
            });
        }
    }

    public void saveTool() {
        // Assumes toolPane is a CommonEditor; any other pane makes this cast throw
        // ClassCastException. The result of getValue is discarded, and dirty is cleared
        // afterwards.
        CommonEditor commonEditor = (CommonEditor) toolPane;
        commonEditor.getValue();
        clearDirty();
    }

    private void closeTool() {
        if (toolPane instanceof IUnstruEditor) {
            IUnstruEditor commonEditor = (IUnstruEditor) toolPane;
            commonEditor.closeEditor();
        }
    }

    public boolean toolIsDirty() {
        // Any pane that is not a CommonEditor, including the error pane, counts as never dirty, so
        // it closes without a prompt.
        if (!(toolPane instanceof CommonEditor)) {
            return false;
        }
        CommonEditor commonEditor = (CommonEditor) toolPane;
        return commonEditor.isDirty();
    }

    public void clearDirty() {
        CommonEditor commonEditor = (CommonEditor) toolPane;
        commonEditor.clearDirty();
    }

    // 通知保存完成
    public void fireUnstruDataSave() {
        // Old and new values differ, so every call reaches "save_tool" listeners.
        firePropertyChange("save_tool", false, true);
    }

    // 更新保存时间
    private void updateSaveTime() {
        String date = OriDate.formatDate(new Date(), "HH:mm:ss");
        String updateTitle = frameTitle;
        // For example, a save at 14:05:09 yields the original title followed by " [14:05:09 已保存]".
        updateTitle += " [" + date + " 已保存]";
        this.setTitle(updateTitle);
    }

    public void closeEditor() {
        // Disabling the pre-close hook stops close() from re-entering doBeforeClose and prompting
        // again.
        this.getFrameExecuter().setDoBeforeCloseEnabled(false);
        this.setCloseEnabled(true);
        this.close();
    }

    /**
     * 询问是否保存弹出框
     */
    public void showAskSave() {
        OConfirmFrame alertFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"),
                UnstruDataEditor.this.getFrameClass(), UIAdapterUtil.getInstance().getLocalString("ISEditor_OISEditorWholeController_Tip_CloseSaveAlert")) {
            @Override
            public void btnNoClick() {
                // No: changes are discarded and the editor closes without saving.
                super.btnNoClick();
                UnstruDataEditor.this.closeEditor();
            }

            @Override
            public void btnOkClick() {
                // Yes: the file is saved, listeners are notified, then the editor closes.
                super.btnOkClick();
                UnstruDataEditor.this.saveTool();
                UnstruDataEditor.this.fireUnstruDataSave();
                UnstruDataEditor.this.closeEditor();
            }
        };
        alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_True"));
        alertFrame.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_False"));
        // The third button gets the cancel label but no override here, so this class adds no
        // action to it.
        alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
        alertFrame.open();
        alertFrame.lockFrame(UnstruDataEditor.this);
    }

    @Override
    public void loadUnstruDataCompleted(UnstruEditorEvent e) {
        // Only load state 0 enables saving; any other state leaves the save button disabled.
        if (e.getLoadState() == 0 && toolPane instanceof IUnstruEditor) {
            loadUnstrucEditorSuccess((IUnstruEditor) toolPane);
        }
    }

    public void loadUnstrucEditorSuccess(IUnstruEditor unstruEditor) {
        // If completeLoad throws, the error is logged and the save button stays disabled.
        try {
            unstruEditor.completeLoad();
            saveButton.setEnabled(true);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }
}
