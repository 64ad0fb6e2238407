/*
 * Shows an image in an ImagePane loaded from a path and reports its format, path and size. Loaded
 * editors join the shared EditorPaneCache queue, which is used to free memory. When a load reports
 * result 4, the oldest other cached editor is freed and the load is retried. Listeners get event
 * id 0 after a load succeeds, and id 1 after a failure or after this editor's memory is freed. The
 * pane's "next" and "prev" tool commands map to ids 3 and 2.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.EditorPaneCache;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.full.ToolActionEvent;
import com.dordenia.framework.tool.toolmanager.full.ToolActionListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.image.ImagePane;
import com.dordenia.tool.image.ImageToolAccessor;
import com.dordenia.tool.image.constants.ImageHelper;
import com.dordenia.tool.office.OfficeTipPane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImageEditor extends EditorPane implements CommonEditor, IUnstruEditor, ImageToolAccessor, ToolActionListener {
    private ImagePane editor;
    private String filePath;
    private EditorState editorState;
    private List<UnstruEditorListener> listeners;

    public ImageEditor(EditorState editorState) {
        this.editorState = editorState;
        editor = new ImagePane();
        // The pane gets this object as its ImageToolAccessor, and its tool actions arrive at
        // toolActionPerformed.
        editor.setToolAccessor(this);
        if (editorState.equals(EditorState.INIT) || editorState.equals(EditorState.END)) {
            addUnstrcEditor(editor);
        } else if (editorState.equals(EditorState.LOADING)) {
            showWaitingPane();
        }
        listeners = new ArrayList<UnstruEditorListener>();
        editor.addToolActionListener(this);
    }

    public void toolActionPerformed(ToolActionEvent e) {
        // Commands other than "next" and "prev" are ignored.
        if ("next".equals(e.getCommand())) {
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 3));
        } else if ("prev".equals(e.getCommand())) {
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 2));
        }
    }

    @Override
    public void setValue(Object data) {
        // Null or empty data keeps the previous filePath, so the reload button's call and the
        // retry in case 4 both reuse the last path.
        if (data != null && data.toString().length() != 0) {
            filePath = data.toString();
        }

        // Requires a dot after the first character: "photo.png" passes with index 5, while ".png"
        // and "photo" fire id 1 without loading.
        if (filePath != null && filePath.indexOf(".") > 0) {
            // After closeEditor this returns without firing any event.
            if (editor == null)
                return;

            int result = editor.setImage(filePath, "");
            switch (result) {
                case 0:
                    // The queue holds loaded editors in load order, each at most once, so poll in
                    // case 4 returns the oldest.
                    if (!EditorPaneCache.getQueueEditorPane().contains(this))
                        EditorPaneCache.getQueueEditorPane().add(this);
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
                    break;
                case 4:
                    //内存不足时释放最早缓存的编辑器后重试
                    EditorPaneCache.getQueueEditorPane().remove(this);
                    Object o = EditorPaneCache.getQueueEditorPane().poll();
                    if (o == null) {
                        showErrorMsgPane(ImageHelper.OUT_MEMORY_TIP);
                        fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
                        break;
                    }
                    EditorPane cacheEditor = (EditorPane) o;
                    cacheEditor.freeMemory();
                    setValue(data);
                    break;
                default:
                    showErrorMsgPane(ImageHelper.UNKNOWN_TIP);
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
                    break;

            }
        } else {
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
        }
    }

    public ImagePane getImagePane() {
        return editor;
    }

    @Override
    public Object getValue() {
        UnstruData unstruData = new UnstruData();
        // The path of the pane's current image, whose format is its lowercased extension, so
        // "scan.JPG" gives "jpg"; with no image the UnstruData stays empty.
        filePath = editor.getImage();
        if (filePath != null && !filePath.isEmpty()) {
            String exname = OFileTool.getExtensionName(filePath).toLowerCase();
            unstruData.setFormat(exname);
            unstruData.setSize(OFileTool.getFileSize(filePath));
            unstruData.setPath(filePath);
        }
        return unstruData;
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_ImageEditor_FileNameExtensionFilter_Desc"),
                "jpg", "jpeg", "png", "gif", "bmp");
    }

    /*实现加载图片文件*/
    @Override
    public void LoadFile(String path) {
        if (FileValidator.isValidateImg(path)) {
            setValue(path);
        } else {
            FileValidator.showErrorDialog(this);
        }
    }

    @Override
    public void closeEditor() {
        if (editor != null) {
            // Also drops this editor from the cache queue; a second call does nothing because
            // editor is then null.
            editor.closeImage();
            EditorPaneCache.getQueueEditorPane().remove(this);
            editor = null;
        }
    }

    @Override
    public void freeMemory() {

        // Called on editors evicted by setValue or processOutOfMemory. The image memory is
        // released, a reload tip replaces the pane, and id 1 is fired.
        editor.freeImageMemory();
        super.freeMemory();
        showReloadMsgPane();
        fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
    }

    public void showReloadMsgPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), adapter.getLocalString("ISEditor_Tip_UnstrucEditorOom"),
                adapter.getLocalString("ISEditor_Button_ReloadEditor"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Reload puts the pane back and loads the last filePath again.
                removeAll();
                addUnstrcEditor(editor);
                setValue(filePath);
                editor.setFirst(true);
            }
        });
        loading = false;
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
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
        this.editorState = editorState;
    }

    @Override
    public void reLayout() {
    }

    @Override
    public boolean isDirty() {
        // Returns false once the editor has been closed.
        if (editor != null)
            return editor.isDirty();
        return false;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // Only UnstruEditorListener registration is handled here, and duplicates are skipped.
        if (listener != null && listener instanceof UnstruEditorListener && !listeners.contains((UnstruEditorListener) listener) && ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
            addUnstruEditorListener((UnstruEditorListener) listener);
        }
    }

    @Override
    public void clearDirty() {
        if (editor != null)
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
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

    public boolean processOutOfMemory() {
        // Frees the oldest cached editors one at a time until ImageHelper reports enough memory,
        // then returns true. Returns false when the queue is empty or its head is this editor; in
        // that case this editor goes back to the tail and is not freed.
        Object o = EditorPaneCache.getQueueEditorPane().poll();
        if (o == null) {
            return false;
        }

        if (o.equals(this)) {
            EditorPaneCache.getQueueEditorPane().add(this);
            return false;
        }

        EditorPane cacheEditor = (EditorPane) o;
        cacheEditor.freeMemory();
        if (!ImageHelper.isMemoryEnough()) {
            return processOutOfMemory();
        }

        return true;
    }
}
