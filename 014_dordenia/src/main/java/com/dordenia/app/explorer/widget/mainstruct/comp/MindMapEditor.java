/*
 * Hosts a MindMapPane and reports its file loads to UnstruEditorListener objects. The constructor
 * shows the pane at once for INIT or END and a waiting pane for LOADING. completeLoad then waits
 * in the background for the pane's load and adds the pane on the Swing event thread. setValue
 * opens a path, or a newly created file when given null, and fires a result code; getValue reads
 * the current path back from the pane as UnstruData.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.mindmap.MindMapPane;
import com.dordenia.tool.mindmap.MindMapUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class MindMapEditor extends EditorPane implements CommonEditor, IUnstruEditor{
    private static Logger logger = Logger.getLogger(MindMapEditor.class);
    private MindMapPane editor;
    private String filePath;
    private EditorState editorState;
    private List<UnstruEditorListener> listeners;

    public MindMapEditor(EditorState state){
         this.editorState = state;
         editor = new MindMapPane();
         // Other states show neither pane, so the mind map appears only once completeLoad adds it.
         if(state.equals(EditorState.INIT) || state.equals(EditorState.END)){
             addUnstrcEditor(editor);
         }else if (state.equals(EditorState.LOADING)){
             showWaitingPane();
         }
         listeners = new ArrayList<>();
    }

    @Override
    public void setValue(Object data) {
        // With no value, a new file from MindMapUtils.createCymindFile is opened in its place.
        if(null == data){
            filePath = MindMapUtils.createCymindFile(null).getAbsolutePath();
        }
        else{
            filePath = data.toString();
        }
        // Only a return of 0 counts as success and fires event code 0; any other value shows the
        // error pane and fires code 1.
        int result = editor.open(filePath);
        if(result == 0){
            this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this,0));
        }
        else{
            showErrorMsgPane("");
            this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this,1));
        }
    }

    @Override
    public Object getValue() {
        // The path is read from the pane, not kept from setValue. A null or empty path yields an
        // UnstruData with nothing set. The extension is lower-cased, so .XMIND and .xmind give one
        // format.
        filePath = editor.getData();
        UnstruData unstruData = new UnstruData();
        if(null != filePath && !filePath.isEmpty()){
                    String exname = OFileTool.getExtensionName(filePath).toLowerCase();
                    unstruData.setFormat(exname);
                    unstruData.setPath(filePath);
                    unstruData.setSize(OFileTool.getFileSize(filePath));
        }
        return unstruData;
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
       return  new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString(
                "ISEditor_MindMapEditor_FileNameExtensionFilter_Desc"),
                new String[]{"cymind","xmind"});
    }

    @Override
    public void closeEditor() {
        // Setting the pane to null makes a second call a no-op and lets a pending completeLoad
        // callback skip it.
        if (editor != null) {
            this.editor.close();
            this.editor = null;
        }
    }

    @Override
    public void completeLoad() {
        FixedThreadPool.getInstance().execute(
                () -> {
                    if (!editor.hasLoadFinished()) {
                        // The load state is checked again under the lock, so a load that finishes
                        // in between does not cause a wait.
                        synchronized (editor.getLoadLock()) {
                            try {
                                if (!editor.hasLoadFinished()) {
                                    // Waits at most 30 s for a notify on the load lock; after a
                                    // timeout or an exception the pane is still shown.
                                    editor.getLoadLock().wait(30000);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Adding the pane and moving focus are queued to the event dispatch thread.
                    SwingUtilities.invokeLater(()->{
                        // closeEditor may have run during the wait, and then nothing is shown.
                        if (editor == null) {
                            return;
                        }
                        addUnstrcEditor(editor);
                        editor.handleFocus();
                        editorState = EditorState.END;
                    });
                });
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
    public void requestEditorFocus() {

    }

    @Override
    public void reLayout() {

    }

    @Override
    public boolean isDirty() {
        return editor.isDirty();
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
        // Adds the listener only if it is an UnstruEditorListener not yet present and eventType
        // passes ReflectUtil.containsMethod for that interface. Direct addUnstruEditorListener
        // calls skip this duplicate check.
        if (null != listener && listener instanceof UnstruEditorListener
                && !this.listeners.contains((UnstruEditorListener)listener) &&
                ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
            this.addUnstruEditorListener((UnstruEditorListener)listener);
        }
    }

    @Override
    public void clearDirty() {
        editor.clearDirty();
    }

    @Override
    public int getDelayTime() {
        return 0;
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
        for(int i = 0; i < this.listeners.size(); ++i) {
            ((UnstruEditorListener)this.listeners.get(i)).loadUnstruDataCompleted(e);
        }
    }

    /**
     *显示提示框
     * @param content 提示内容
     * @param pane 父窗口
     * @return 提示框对象
     */
    public static OAlertFrame showAlertDialog(String content, OBaseFrame pane) {
        // pane must not be null, as its frame class is read here; the alert is locked to pane
        // after it opens.
        OAlertFrame alertframe = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                pane.getFrameClass(), content);
        alertframe.open(2);
        alertframe.lockFrame(pane);
        return alertframe;
    }
}
