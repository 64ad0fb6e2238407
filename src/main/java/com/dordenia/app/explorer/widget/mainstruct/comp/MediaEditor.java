/*
 * Wraps an OMediaPlayer in an editor pane with the same state setup as MindMapEditor, but
 * completeLoad adds the player right away on the calling thread. setValue loads a path into the
 * player and tells listeners code 0 or 1; LoadFile checks the file with FileValidator first. The
 * player never reports edits, so isDirty is always false and clearDirty does nothing. getValue
 * reports the stored path rather than asking the player.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.media.OMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileNameExtensionFilter;

public class MediaEditor
        extends EditorPane
        implements CommonEditor, IUnstruEditor{
    private OMediaPlayer editor;
    private String filePath;
    private EditorState editorState;
    private List<UnstruEditorListener> listeners;
    public MediaEditor(EditorState state){
        this.editorState = state;
        editor = new OMediaPlayer();
        if(state.equals(EditorState.INIT) || state.equals(EditorState.END)){
            addUnstrcEditor(editor);
        }else if(state.equals(EditorState.LOADING)){
            showWaitingPane();
        }
        listeners = new ArrayList<>();
    }

    @Override
    public void setValue(Object data) {
        // A null or empty value keeps the previous path, so setValue(null) after
        // setValue("clip.mp4") reloads clip.mp4 and fires code 0.
        if(data != null && data.toString().length() != 0){
            filePath = data.toString();
        }
        // The path needs a dot after its first character. "clip.mp4" has indexOf 4 and loads,
        // while ".mp4" (index 0) and "clip" (-1) fire code 1, as does any call after closeEditor.
        if(filePath != null && filePath.indexOf(".") > 0 && editor != null){
            editor.load(filePath);
            this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this,0));
        }else {
            this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this,1));
        }

    }

    @Override
    public Object getValue() {
        // Built from the stored filePath; with no path yet, the UnstruData has no fields set.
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
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString(
                "ISEditor_MediaEditor_FileNameExtensionFilter_Desc"),
                new String[]{"mp3","wma","wmv","avi","mpg","mp4"});
    }

    @Override
    public void LoadFile(String path) {
        // Invalid files never reach setValue, so listeners get no event; the error dialog is
        // parented to this editor.
        if(FileValidator.isValidateVideo(path)){
            setValue(path);
        }
        else {
            FileValidator.showErrorDialog(this);

        }
    }

    @Override
    public void closeEditor() {
        editor.close();
        editor = null;
    }

    @Override
    public void completeLoad() {
        // The null check keeps a closed editor from adding a player, yet the state still becomes
        // END.
        if (editor != null) {
            addUnstrcEditor(editor);
        }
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
    public void requestEditorFocus() {

    }

    @Override
    public void reLayout() {

    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
        // Same filter as MindMapEditor: only new UnstruEditorListener instances with an eventType
        // matching one of its methods are added.
        if (null != listener && listener instanceof UnstruEditorListener
                && !this.listeners.contains((UnstruEditorListener)listener) &&
                ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
            this.addUnstruEditorListener((UnstruEditorListener)listener);
        }
    }

    @Override
    public void clearDirty() {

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
        // Listeners are notified in the order they were added.
        for(int i = 0; i < this.listeners.size(); ++i) {
            this.listeners.get(i).loadUnstruDataCompleted(e);
        }
    }
}
