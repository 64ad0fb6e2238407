/*
 * Shows a PDF file inside an editor pane and reports each load attempt to registered
 * UnstruEditorListener objects, with event code 0 on success and 1 on failure. setValue calls
 * PdfPane.loadPdf and branches on its return code. Code 0 puts this editor into the shared
 * EditorPaneCache queue. Code 5 opens a password dialog whose retries run through showPasswordPane
 * and handleFileEncrypted. Code 4 frees another cached editor and retries. Editors in the cache
 * can later be unloaded through freeMemory, which replaces the PDF with a reload prompt that calls
 * setValue again with the stored filePath.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.EditorPaneCache;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.office.OfficeTipPane;
import com.dordenia.tool.pdf.PasswordInputFrame;
import com.dordenia.tool.pdf.PdfPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * description：pdf编辑器
 */
public class PdfEditor extends EditorPane implements CommonEditor, IUnstruEditor {
    private static Logger logger = Logger.getLogger(ImageEditor.class);
    // pdf编辑器
    private PdfPane editor;
    // 文件地址
    private String filePath;
    // 编辑器状态
    private EditorPane.EditorState editorState;
    // 非结构体编辑器监听集合
    private List<UnstruEditorListener> listeners;

    public PdfEditor(EditorPane.EditorState state) {
        super();
        this.editorState = state;
        editor = new PdfPane();
        // INIT and END show the PDF pane at once; LOADING shows a waiting pane until completeLoad
        // adds the PDF pane. Other states add nothing here.
        if (state.equals(EditorPane.EditorState.INIT) || state.equals(EditorPane.EditorState.END)) {
            addUnstrcEditor(editor);
        } else if (state.equals(EditorPane.EditorState.LOADING)) {
            showWaitingPane();
        }
        listeners = new ArrayList<>();
    }

    @Override
    public void setValue(Object data) {
        // Null, empty or JSONObject.NULL data keeps the previous filePath, so setValue(null)
        // reloads the file already shown.
        if (data != null && data.toString().length() != 0 && data != JSONObject.NULL) {
            filePath = data.toString();
        }
        // Every branch below ends in a listener event except code 4, whose event comes from the
        // recursive call.
        int loadPdf = editor.loadPdf(filePath);
        // Only successfully loaded editors enter the cache, and the contains check stops a reload
        // from adding this editor twice.
        if (loadPdf == 0) {
            if (!EditorPaneCache.getQueueEditorPane().contains(this)) {
                EditorPaneCache.getQueueEditorPane().add(this);
            }
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
            return;
        }
        else if(loadPdf == 5){
            //加密文件
            handleFileEncrypted(filePath,true);
            // The warning pane sits behind the password dialog opened just above, and the failure
            // event is sent now; a later correct password sends a second event with code 0.
            showWarnMsgPane(adapter.getLocalString("ISEditor_Error_PdfFileEncrypted"));
            logger.error("PdfEditor LoadUnstruData Failed:file is encrypted！");
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
        }else if (loadPdf == 4) {
            // Each code 4 result frees one cached editor and retries, so the recursion ends either
            // on a different result or when the queue is empty.
            final Object o = EditorPaneCache.getQueueEditorPane().poll();
            if(o == null){
                showErrorMsgPane(adapter.getLocalString("ISEditor_Out_Memory_Fail"));
                fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
                return;
            }
            EditorPane cacheEditor = (EditorPane) o;
            cacheEditor.freeMemory();
            // Retries with the original argument, so the filePath rule above applies again.
            setValue(data);
        } else if (loadPdf == 2) {
            showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFileNotExist2"));
            logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
        } else {
            // Results other than 0, 2, 4 and 5 show a message chosen by whether the PdfPane
            // reports the file as encrypted.
            if(editor.isEncrypt()){
                showWarnMsgPane(adapter.getLocalString("ISEditor_Error_PdfFile_Encrypted"));
            }else{
                showWarnMsgPane(adapter.getLocalString("ISEditor_Error_PdfFile2"));
            }
            logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
            fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
        }

    }


    @Override
    public Object getValue() {
        UnstruData unstruData = new UnstruData();
        // With no path set the returned UnstruData is empty rather than null; for "Report.PDF" the
        // format is the extension in lower case.
        if (filePath != null && !filePath.isEmpty()) {
            String exname = OFileTool.getExtensionName(filePath).toLowerCase();
            unstruData.setFormat(exname);
            unstruData.setPath(filePath);
            unstruData.setSize(OFileTool.getFileSize(filePath));
        }
        return unstruData;
    }

    public FileNameExtensionFilter getFileNameExtensionFilter() {
        // Offers only the "pdf" extension, under a localized description.
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_PdfEditor_FileNameExtensionFilter_Desc"),
                new String[]{"pdf"});
    }

    public void LoadFile(String path) {
        // A path that fails validation leaves the current value untouched and only shows the error
        // dialog.
        if (FileValidator.isValidatePdf(path)) {
            setValue(path);
        } else {
            FileValidator.showErrorDialog(this);
        }
    }


    @Override
    public void closeEditor() {
        // The null check makes repeated calls harmless, and removing this editor from the cache
        // keeps later code 4 handling from polling and freeing it.
        if (editor != null) {
            editor.close();
            // 释放内存之后从缓存中移除
            EditorPaneCache.getQueueEditorPane().remove(this);
            editor = null;
        }
    }

    @Override
    public void freeMemory() {
        // Closes the PDF but keeps the PdfPane object and filePath, which the reload prompt needs
        // to restore the content.
        editor.close();
        super.freeMemory();
        showReloadMsgPane();
    }

    /**
     * 展示重新加载内容界面
     */
    public void showReloadMsgPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")), adapter.getLocalString("ISEditor_Tip_UnstrucEditorOom"), adapter.getLocalString("ISEditor_Button_ReloadEditor"));
        // Reload puts the same PdfPane back and runs the full setValue path, which may itself free
        // another cached editor.
        pane.getbYes().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                removeAll();
                addUnstrcEditor(editor);
                setValue(filePath);
            }
        });
        // Clears the loading flag inherited from EditorPane before the waiting content is replaced
        // by the prompt.
        loading = false;
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * 编辑器加载成功
     */
    @Override
    public void completeLoad() {
        // Called when a LOADING editor is ready, and it is what moves editorState to END.
        addUnstrcEditor(editor);
        editorState = EditorState.END;
    }

    /**
     * 获取编辑器装载状态
     */
    @Override
    public EditorState getEditorState() {
        return editorState;
    }

    /**
     * 设置编辑器装载状态
     */
    @Override
    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    /**
     * 重新布局编辑器
     */
    @Override
    public void reLayout() {

    }

    @Override
    public boolean isDirty() {
        // The PDF view is read-only here, so the editor never reports changes and clearDirty has
        // nothing to reset.
        return false;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // A listener is registered only if it implements UnstruEditorListener, is not registered
        // yet, and ReflectUtil.containsMethod accepts eventType for that interface; anything else
        // is ignored.
        if (listener != null && listener instanceof UnstruEditorListener && !listeners.contains((UnstruEditorListener) listener)) {
            if (ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
                addUnstruEditorListener((UnstruEditorListener) listener);
            }
        }
    }

    @Override
    public void clearDirty() {

    }

    /**
     * 编辑器加载延迟时间
     */
    @Override
    public int getDelayTime() {
        return 0;
    }

    /**
     * 添加非结构体监听
     */
    @Override
    public void addUnstruEditorListener(UnstruEditorListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除非结构体监听
     */
    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        listeners.remove(listener);
    }

    /**
     * 加载非结构体数据完成
     */
    @Override
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Sent for both successful and failed loads, so listeners tell them apart by the event
        // code.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
    }
    /**
     * 处理加密文件
     *
     * @param filePath 文件路径
     * @param firstPwd 是否首次输入密码
     */
    private void handleFileEncrypted(String filePath, boolean firstPwd) {
        // The first prompt opens directly; after a wrong password an alert comes first, and the
        // prompt reopens only when the alert is confirmed.
        if (firstPwd) { // 首次输入密码
            showPasswordPane(filePath);
        } else {
            // Passed on to showAlertDialog, which locks the alert onto this frame when one exists.
            OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
            final OAlertFrame alertframe = showAlertDialog(adapter.getLocalString("ISEditor_ErrorPassword"), parentFrame);
            alertframe.getBtnYes().addActionListener(e -> SwingUtilities.invokeLater(() -> {
                alertframe.close();
                showPasswordPane(filePath); // 将密码输入弹窗再呈现出来
            }));
        }
    }
    /**
     * 展示提示弹框，并将其锁在父弹窗上
     *
     * @param msg 提示内容
     * @param parentFrame 父弹窗
     */
    public static OAlertFrame showAlertDialog(String msg, OBaseFrame parentFrame) {
        // Without a parent frame, the alert takes no frame class and is opened unlocked.
        OAlertFrame alertframe = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame != null ? parentFrame.getFrameClass() : null, msg);
        alertframe.open(2); // 将其锁在该弹窗前的父弹窗上
        if (parentFrame != null) alertframe.lockFrame(parentFrame);
        // Returned so the caller can attach its own handler to the alert's confirm button.
        return alertframe;
    }
    /**
     * 展示密码输入界面
     * @param filePath 文件路径
     */
    private void showPasswordPane(String filePath){
        final PasswordInputFrame frame = new PasswordInputFrame();
        frame.getBtnYes().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The password is read before closing the frame and is passed straight to loadPdf
                // without being stored.
                final String password = frame.getPassword();
                frame.close();
                int result = editor.loadPdf(filePath,password,false);
                if (result == 0) {
                    if (!EditorPaneCache.getQueueEditorPane().contains(PdfEditor.this)) {
                        EditorPaneCache.getQueueEditorPane().add(PdfEditor.this);
                    }
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(PdfEditor.this, 0));
                    return;
                }
                else if(result == 5){
                    //加密文件,重新输入密码
                    handleFileEncrypted(filePath,false);
                    // Each wrong password repeats the cycle of alert, prompt and failure event
                    // until the file opens or the user cancels.
                    showWarnMsgPane(adapter.getLocalString("ISEditor_Error_PdfFileEncrypted"));
                    logger.error("PdfEditor LoadUnstruData Failed:file is encrypted！");
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(PdfEditor.this, 1));
                }else if (result == 4) {
                    // Mirrors the code 4 branch of setValue, but the retry goes through setValue
                    // with the stored path and no password.
                    final Object o = EditorPaneCache.getQueueEditorPane().poll();
                    if(o == null){
                        showErrorMsgPane(adapter.getLocalString("ISEditor_Out_Memory_Fail"));
                        fireUnstruEditorStateChanged(new UnstruEditorEvent(PdfEditor.this, 1));
                        return;
                    }
                    EditorPane cacheEditor = (EditorPane) o;
                    cacheEditor.freeMemory();
                    setValue(filePath);
                } else if (result == 2) {
                    showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFileNotExist2"));
                    logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(PdfEditor.this, 1));
                } else {
                    if(editor.isEncrypt()){
                        showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFile_Encrypted"));
                    }else{
                        showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFile2"));
                    }
                    logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(PdfEditor.this, 1));
                }
            }
        });

        frame.getBtnNo().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.close();
            }
        });
        // Unlike the prompt in PasswordFieldEditor, this one is opened without a system lock when
        // there is no enclosing frame.
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        if (parentFrame != null) {
            frame.setFrameClass(parentFrame.getFrameClass());
            frame.setFrameIcon(parentFrame.getFrameIcon());
        }
        frame.open();
        if(parentFrame != null) frame.lockFrame(parentFrame);
    }

}
