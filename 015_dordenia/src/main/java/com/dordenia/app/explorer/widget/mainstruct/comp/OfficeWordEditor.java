/*
 * Hosts a Word document inside an OOfficeExplorer control and turns each load outcome into either
 * the live control or a tip pane with follow-up actions. The constructor uses the EditorState to
 * decide what happens first: INIT starts from a copy of a template, END shows the control at once,
 * and LOADING shows a waiting pane until completeLoad adds the control. setValue and LoadFile
 * drive loading, and getValue saves the document and reports it as UnstruData. The loaders,
 * getValue and isDirty share the modifyTime field, so dirtiness can come from the control or from
 * the file's timestamp. Listeners registered through addLayoutTplListener receive load-completion
 * events and annotation requests.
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
 * Title: OfficeWordEditor.java
 * Word文档编辑器
 */
public class OfficeWordEditor extends EditorPane implements CommonEditor, IUnstruEditor, AutoSaveSupport
{

    /**
     ***********************************************************************
     * \ingroup mainstruct.view
     * \brief Office模板编辑器
     ***********************************************************************
     */
    private static Logger logger = Logger.getLogger(OfficeWordEditor.class);
        
    /**
     *Office控件
     */
    private OOfficeExplorer editor;
    
    /**
     *文件路径
     */
    private String filePath;
    
    /**
     *Editor状态
     */
    private EditorState editorState;

    /**
     * 加载结果
     */
    private int loadResult = 0;
    /**
     * 非结构化编辑器监听器列表
     */
    private List<UnstruEditorListener> listeners;
    /**
     * action Listener
     */
    private ActionListener listener;

  
    /**
     * Title:OfficeWordEditor.java
     * 构造函数
     */
    public OfficeWordEditor(EditorState state){
        //初始化编辑器包含的组件
        editorState = state;
        // The control is created in every state, but only INIT and END add it here; in LOADING it
        // stays hidden behind the waiting pane until completeLoad adds it.
        editor = new OOfficeExplorer();
        if(state.equals(EditorState.INIT)){
            //添加绘图控件到编辑器
            addUnstrcEditor(editor);
            //生成一个新的模板
            loadNewDocument();
            // loadNewDocument has just set filePath to the template copy, so that file's timestamp
            // becomes the baseline isDirty compares against.
            modifyTime = new File(filePath).lastModified();
        }
        else if(state.equals(EditorState.LOADING))
        {
            showWaitingPane();
        } else if (state.equals(EditorState.END))
        {
            addUnstrcEditor(editor);
            // filePath has not been assigned yet during construction, so this stores 0 and isDirty
            // relies only on the control's own flag until a successful load records a timestamp.
            modifyTime = filePath == null ? 0 : new File(filePath).lastModified();
        }
        // The list is created last; none of the steps above fire events, so nothing reads it
        // before this line.
        listeners = new ArrayList<UnstruEditorListener>();

    }
    
    /**
     * Null, empty or JSONObject.NULL input returns at once and keeps the previous filePath;
     * otherwise the path is stored and loaded, and the numeric code from loadDocument picks the
     * outcome.
     */
    public void setValue(Object data){
        if(data == null || ((data.toString()).length() == 0) || (data == (JSONObject.NULL)))
        {
            return;
        }
        //获取路径
        filePath = data.toString();

        // Only a path with a dot after its first character is loaded, so "C:\\doc\\a.docx"
        // proceeds while "readme" or ".docx" does nothing, with no pane and no event.
        if (filePath.indexOf(".") > 0)
        {//带.，说明是路径，否则可能有错误
            //加载文件
            loadResult = editor.loadDocument(filePath);
            //判断加载结果
            if(loadResult == 1)
            {
                //设置上次修改时间
                modifyTime = new File(filePath).lastModified();
                //通知监听器加载完成
                fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
            }
            else if(loadResult == 8)
            {
                // Each of these handled codes replaces the view with its own tip pane instead of
                // firing an event; that pane's buttons decide what happens next.
                showFirstNotifiedPane();
            }
            else if(loadResult == 10)
            {
                showChangeSetPane();
            }
            else if(loadResult == 6)
            {
                showErrorMsgPane();
            }
            else if(loadResult == 9)
            {
                showNoInstallAll();
            }
            else if(loadResult == 6)
            {
                showErrorMsgPane();
            }
            else
            {
                // Any other code shows the helper's message, logs it and notifies listeners with
                // code 1, while a successful load notifies them with code 0.
                showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"));
                logger.error("OfficeWordEditor LoadUnstruData Failed:"+DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"));
                this.fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
            }
        }

    }
    /**
     * Builds a warning pane with a Continue button whose handler loads through editor.load rather
     * than loadDocument, so the result code is not checked again, and then swaps the control back
     * in.
     */
    public void showErrorMsgPane(){
        //存放面板
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")), //图片
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), //描述
                adapter.getLocalString("ToolManager_Btn_Continue")); //继续按钮
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                //忽略错误，继续加载
                editor.load(filePath);
                //清空  
                removeAll();
                addUnstrcEditor(editor);
                // The timestamp and the code-0 event are set here as well, so isDirty and
                // listeners end up in the same state as after a successful setValue.
                modifyTime = new File(filePath).lastModified();
                fireUnstruEditorStateChanged(new UnstruEditorEvent(OfficeWordEditor.this, 0));
                // Clears the ToolManager word flag, but only when it is set.
                if(ToolManager.getToolManager().isWordFlag()){
                    ToolManager.getToolManager().setWordFlag(false);
                }
            }
        });
        loading = false;
        //清空  
        removeAll();
        //加载面板
        add(pane, BorderLayout.CENTER);
        //重绘界面
        revalidate();
        repaint();
    }
    /**
     * Offers two buttons: one opens the settings page, the other clears the pane and calls
     * setValue again with the same path, so this pane is rebuilt if loadDocument returns the same
     * code again.
     */
    public void showFirstNotifiedPane(){
        //存放面板
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), //图片
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), //描述
                adapter.getGlobalString("Global_Topic_Setting"), //设置按钮
                adapter.getGlobalString("Global_Button_Know")); //我知道了按钮
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                //跳转到设置页面
                openSettingApp();
            }
        });
        pane.getbNo().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                //清空  
                removeAll();
                setValue(filePath);
            }
        });
        //清空  
        removeAll();
        //加载面板
        add(pane, BorderLayout.CENTER);
        //重绘界面
        revalidate();
        repaint();
    }
    /**
     * Has only the settings button, so unlike showFirstNotifiedPane it gives no way to retry the
     * load from the pane itself.
     */
    public void showChangeSetPane(){
        //存放面板
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), //图片
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), //描述
                adapter.getGlobalString("Global_Topic_Setting")); //设置按钮
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                //跳转到设置页面
                openSettingApp();
            }
        });
        //清空  
        removeAll();
        //加载面板
        add(pane, BorderLayout.CENTER);
        //重绘界面
        revalidate();
        repaint();
    }
    /**
     * The single button opens the browser application at the address held in the global string
     * table.
     */
    public void showNoInstallAll(){
        //存放面板
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), //图片
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), //描述
                adapter.getGlobalString("ToolManager_Download_WPS")); //下载WPS按钮
        pane.getbYes().addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent e) {
                //浏览器页面
                openBrowserApp();
            }
        });
        //清空  
        removeAll();
        //加载面板
        add(pane, BorderLayout.CENTER);
        //重绘界面
        revalidate();
        repaint();
    }
    /**
     * Asks the OriSetting application to select the menu item named by the itemid entry, passing
     * the map as the only argument.
     */
    private void openSettingApp(){
        //打开设置页面
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriOffice.ToolSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);

    }
    /**
     * The browser application is started first and is then sent the visitPage action, so the page
     * request goes to a running browser.
     */
    private void openBrowserApp(){
        //启动浏览器应用
        OAppManager.getInstance().execApplication("OriWebBrowser", new Object[]
                {
                    false
                });
        String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
        OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[]{webSite}, true);
        
    }
    
    /**
     * Saves through the control before reading the file, so the reported size matches the saved
     * content; modifyTime is then refreshed so isDirty compares against this save.
     */
    public Object getValue(){
        //Office编辑器保存
        editor.save();
        //设置上次修改时间
        modifyTime = new File(filePath).lastModified();
         //获取对应的非结构化数据模型
        UnstruData unstruData = new UnstruData();
        // The extension is lower-cased, so an upper-case file extension is reported in lower case.
        unstruData.setFormat(OFileTool.getExtensionName(filePath).toLowerCase());
        unstruData.setPath(filePath);
        unstruData.setSize(OFileTool.getFileSize(filePath));
        //返回值
        return unstruData;
    }
    
    /**
     * @Title loadNewDocument
     * @Description 生成一个空的Word文档
     */
    private void loadNewDocument()
    {
        //创建临时文件夹
        File folder = new File(System.getProperty("user.dir") + "\\tmpdata\\");
        // The temporary folder is created when it is missing; all paths are built with backslash
        // separators under the working directory.
        if(!folder.exists())
        {
            folder.mkdirs();
        }

        //模板文件路径
        String srcFile = System.getProperty("user.dir") + "\\config\\office.docx";
        //生成文件路径
        filePath = System.getProperty("user.dir") + "\\tmpdata\\" + String.valueOf(System.currentTimeMillis()) + ".docx";
        //复制文件
        try
        {
            // The template under config is copied to a file named after the current time in
            // milliseconds (tmpdata\<millis>.docx), so each new document gets its own copy.
            OFileTool.copyFile(new File(srcFile), new File(filePath));
        }
        catch(IOException ex)
        {
            // A failed copy is only logged; the control is still asked to load filePath
            // afterwards.
            logger.error(ex.getMessage());
        }
        editor.load(filePath);
    }

  
    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        // The chooser accepts both doc and docx extensions.
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_WordEditor_FileNameExtensionFilter_Desc"), "doc", "docx");
    }

    @Override
    public void LoadFile(String path) {
        // FileValidator checks the file before setValue runs; a rejected file only shows an error
        // dialog and leaves the current document and filePath unchanged.
        if(FileValidator.isValidateMsOffice(path))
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
        // editor is null from here on; refreshOffice checks for null before using it.
        editor = null;
    }
    
   
    /**
     * Pairs with the LOADING constructor branch: it adds the hidden control and moves the state to
     * END.
     */
    public void completeLoad() 
    {
        //添加绘图控件到编辑器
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
    public void refreshOffice() {
        // The refresh is queued on the Swing event thread, and editor is checked when the task
        // runs because closeEditor may have cleared it in between.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if(editor != null){
                    editor.refresh();
                }
            }
        });
    }
    /**
     * Zero means no timestamp has been recorded; otherwise it holds the lastModified value of
     * filePath from the last load, save or template copy.
     */
    private long modifyTime;
    @Override
    public boolean isDirty() {
        // Without a recorded timestamp only the control's flag counts. With one, a changed file
        // also counts: if T was recorded and the file is later rewritten with a new time, this
        // returns true even though the control reports clean.
        if(modifyTime == 0){
            return editor.isDirty();
        }
        else{
            return editor.isDirty() ? editor.isDirty() : modifyTime != new File(filePath).lastModified();
        }
        
        
    }


    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // An ActionListener replaces the single stored one, and an UnstruEditorListener is
        // appended unless it is already listed. One object implementing both interfaces is
        // registered in both roles, each only when ReflectUtil.containsMethod accepts eventType
        // for that interface.
        if(listener != null && listener instanceof ActionListener)
        {
            if(ReflectUtil.containsMethod(ActionListener.class, eventType))
            {
                this.setActionListener((ActionListener)listener);
            }
        }
        if(listener != null && listener instanceof UnstruEditorListener && ! listeners.contains((UnstruEditorListener)listener))
        {
            if(ReflectUtil.containsMethod(UnstruEditorListener.class, eventType))
            {
                this.addUnstruEditorListener((UnstruEditorListener)listener);
            }
        }
    }

    public void setActionListener(ActionListener listener){
        this.listener = listener;
    }

    @Override
    public void clearDirty() {
        
    }


    @Override
    public int getDelayTime() {
        // A fixed delay value for this editor; PdfEditor returns 0.
        return 1500;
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
        // Listeners are called in registration order on the caller's thread; the event code is 0
        // on success and 1 on an unhandled failure, as set in setValue.
        for(int i = 0; i < listeners.size(); i ++)
        {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

    @Override
    public void fireAddAnnoTag(String param) {
        // Does nothing until an ActionListener has been set.
        if(listener == null) return;
        // Expects at least three "::"-separated parts: the first is ignored, the second is trimmed
        // into the value, and the third is an integer type code. For "a:: note ::2" the map holds
        // the name of the type with code 2 mapped to "note". Fewer parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric code throws NumberFormatException.
        String[] params = param.split("::");
        Map<String,StringBuilder> annoMap = new HashMap<String,StringBuilder>();
        StringBuilder annoVal = new StringBuilder();
        annoVal.append(params[1].trim());
        annoMap.put(AnnotationType.getTypeByCode(Integer.parseInt(params[2])).getName(),annoVal);
        // The annotation map is passed as the event source, together with the command
        // "ADD_ANNO_WITH_INPUT".
        ActionEvent ev = new ActionEvent(annoMap,0,"ADD_ANNO_WITH_INPUT");
        listener.actionPerformed(ev);
    }

    @Override
    public void setAutoSaveSupport(boolean bln) {
        // The auto-save methods all delegate to the control, so they depend on editor not having
        // been cleared by closeEditor.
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
}
