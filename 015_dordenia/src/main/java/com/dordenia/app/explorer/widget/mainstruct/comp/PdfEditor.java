/*
 * Shows a PDF file in a PdfPane and reports it as UnstruData. It uses the same EditorState
 * handling, listener list and load-event pattern as the Word editor, but never saves. setValue
 * loads the file and notifies listeners, LoadFile validates the file first, and completeLoad adds
 * the pane after a LOADING start. The editor always reports itself as clean, so getValue only
 * describes the file on disk.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * Title: PdfEditor.java
 * PDF文档编辑器
 */
public class PdfEditor extends EditorPane implements CommonEditor, IUnstruEditor

{

    /**
     ***********************************************************************
     * \ingroup mainstruct.view
     * \brief PDF编辑器
     ***********************************************************************
     */
    private static Logger logger = Logger.getLogger(PdfEditor.class);
    
    /**
     *编辑器面板
     */
    private PdfPane editor;
    
    /**
     *文件路径
     */
    private String filePath;
    
    /**
     *Editor状态
     */
    private EditorState editorState;
    
     /**
      * Each listener receives loadUnstruDataCompleted after every load attempt made by setValue.
      */
     private  List<UnstruEditorListener> listeners;
    
    /**
     * Title:PdfEditor.java
     * 构造函数
     */
    public PdfEditor(EditorState state){
        //初始化编辑器包含的组件
        editorState = state;
        // INIT and END add the pane immediately; LOADING shows the waiting pane and leaves the
        // pane for completeLoad to add.
        editor = new PdfPane();
        if(state.equals(EditorState.INIT) || state.equals(EditorState.END))
        {
            //添加PDF面板到编辑器
            this.addUnstrcEditor(editor);
        }
        else if(state.equals(EditorState.LOADING))
        {
            showWaitingPane();
        }
        listeners = new ArrayList<UnstruEditorListener>();
        
    }
    
    public void setValue(Object data){
        // Unlike the Word editor, invalid input does not return. filePath keeps its previous value
        // and the load below still runs, so a null call reloads the current file, or passes null
        // if no file was ever set.
        if(data != null && ((data.toString()).length() != 0) && (data != (JSONObject.NULL)))
        {
            //获取路径
            filePath = data.toString();
        }

        //加载文件
        boolean loadPdf = editor.loadPdf(filePath);
        // loadPdf returns false for any exception, so an unreadable path and a corrupt file take
        // the same branch.
        if(loadPdf)
        {
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
        }
        else
        {
            showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFile"));
            logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
            // Failure notifies listeners with the same code 0 as success, after the error pane has
            // replaced the view.
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
        }

    }
    
    public Object getValue(){
        //获取对应的非结构化数据模型
        UnstruData unstruData = new UnstruData();
        // With no path set, an empty UnstruData is returned and the file is not queried.
        if(filePath != null && ! filePath.isEmpty())
        {
            String exname = OFileTool.getExtensionName(filePath).toLowerCase();
            unstruData.setFormat(exname);
            unstruData.setPath(filePath);
            unstruData.setSize(OFileTool.getFileSize(filePath));
        }

        //返回值
        return unstruData;
    }
    
    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_PdfEditor_FileNameExtensionFilter_Desc"), "pdf");
    }

    @Override
    public void LoadFile(String path) {
        // Only files accepted by FileValidator.isValidatePdf reach setValue; any other file shows
        // an error dialog and the current file stays loaded.
        if(FileValidator.isValidatePdf(path))
        {
            this.setValue(path);
        }
        else
        {
            FileValidator.showErrorDialog(this);
        }
    }
    
    /**
     * @Title closeEditor
     * @Description 关闭编辑器
     */
    
    public void closeEditor()
    {
        //关闭编辑器
        editor.close();
        // editor is null from here on.
        editor = null;
    }
    
 
    /**
     * Pairs with the LOADING constructor branch: it adds the hidden pane and moves the state to
     * END.
     */
    public void completeLoad() 
    {
        //添加PDF面板到编辑器
        this.addUnstrcEditor(editor);
         //设置编辑器状态
        editorState = EditorState.END;
    }

    /**
     * @return the editorState
     */
    
    public EditorState getEditorState() {
        return editorState;
    }

    /**
     * @param editorState the editorState to set
     */
    
    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    @Override
    public void reLayout() {
    }
    @Override
    public boolean isDirty() {
        // Always reports clean, which matches the empty clearDirty.
        return false;
    }

  
    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
        // Only UnstruEditorListener registrations are handled here, and a listener already in the
        // list is skipped; ActionListeners are ignored.
        if(listener != null && listener instanceof UnstruEditorListener && ! listeners.contains((UnstruEditorListener)listener))
        {
            if(ReflectUtil.containsMethod(UnstruEditorListener.class, eventType))
            {
                this.addUnstruEditorListener((UnstruEditorListener)listener);
            }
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
        listeners.add(listener);
    }

    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        listeners.remove(listener);
    }
    @Override
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Listeners are called in registration order.
        for(int i = 0; i < listeners.size(); i ++)
        {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

}
