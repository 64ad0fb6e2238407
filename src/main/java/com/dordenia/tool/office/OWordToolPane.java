/*
 * Hosts an OOfficeExplorer for Word files and maps each load result to the editor view or an
 * OfficeTipPane prompt. openTool queues task on the event thread, and task keeps the loadDocument
 * code that the prompts use to look up their text. Prompt buttons lead to the settings page, a
 * browser on the WPS site, a rerun of task, or a direct load that bypasses the checks. It mirrors
 * the PPT pane but uses the word flag on ToolManager and the "Word" message key.
 */
package com.dordenia.tool.office;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Owns one editor until closeTool releases it; later openTool calls then only log and show an init
 * error.
 */
public class OWordToolPane extends OBaseToolPane {
    private OOfficeExplorer editor;
    /**
     * Left at its default 0 until task runs; every tip pane reads it to fetch its message.
     */
    private int loadResult;
    
    /**
     * 构造函数
     */
    public OWordToolPane() {
        editor = new OOfficeExplorer();
        this.setLayout(new BorderLayout());
        // Stays visible until the deferred task swaps in the editor or a prompt.
        super.showWaitingPane();
    }
    
    /**
     * 打开工具
     */
    public void openTool(String path) {
        // A null or empty path is logged and ignored; nothing is loaded.
        if (path == null || path.equals("")){
            logger.error(adapter.getLocalString("FilePath_NULL"));
            return;
        }
        if (editor == null){
            logger.error(adapter.getLocalString("Tool_Init_Fail"));
            super.showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
            return;
        }
        // 传递文件路径
        this.filePath = path;//传给基类filePath
        // filePath must be assigned before this, since the queued task reads it on the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                task();
            }
        });
    }
    
    /**
     * 打开任务
     */
    private void task() {
        // Anything not matched below, such as an invalid path or missing ActiveX, ends in the
        // generic error pane with the Word message.
        loadResult = editor.loadDocument(filePath);
        if (loadResult == DsoDocObjHelper.SUCCESS) {
            super.showToolPane(editor);
        } else if (loadResult == DsoDocObjHelper.FAILURE_FIRST_NOTIFIED){
            // 第一次通知
            showFirstNotifiedPane();
        } else if(loadResult == DsoDocObjHelper.FAILURE_CHANGE_SET){
            // 提示去设置界面修改打开方式
            showChangeSetPane();
        } else if (loadResult == DsoDocObjHelper.FAILURE_SERVERBUSY){
            // 外部已打开同类文档，存在冲突
            showErrorMsgPane();
        }
        else if (loadResult == DsoDocObjHelper.FAILURE_NO_INSTALL_ALL){
            // WPS 和 MS Office 都没有安装
            showNoInstallAll();
        } else {
            // Other error
            super.showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"));
            logger.error("OfficeWordEditor LoadUnstruData Failed:" + DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"));
        }
    }
    
    /**
     * 展示错误信息
     */
    public void showErrorMsgPane() {
        // Used only for the conflict code; the prompt offers a single button to open anyway.
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")), 
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), 
                adapter.getLocalString("Office_Btn_Continue"));
        pane.getbYes().addMouseListener(new MouseAdapter() {  
        	public void mouseClicked(MouseEvent e){  
                // load skips loadDocument's install, ActiveX and conflict checks; the path was
                // already added to the shared list during the failed attempt.
                editor.load(filePath); // 继续打开
                removeAll();
                showToolPane(editor);
                // 继续打开后取消第一次提醒
                if(ToolManager.getToolManager().isWordFlag()){
                    // With the word flag false, loadDocument ignores later Word conflicts.
                    ToolManager.getToolManager().setWordFlag(false);
                }
           
        	}  
        });  
        this.removeAll();
        this.add(pane, BorderLayout.CENTER); 
        this.revalidate();
        this.repaint();
    }
    
    /**
     * 第一次显示的界面
     */
    public void showFirstNotifiedPane() {
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"),
                adapter.getGlobalString("Global_Topic_Setting"),
                adapter.getGlobalString("Global_Button_Know"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e){
                //打开office选择设置界面
                openSettingApp();
            }
        });
        // The second pass through loadDocument finds the notified flag already set, so the
        // both-installed case now returns SUCCESS.
        pane.getbNo().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e){
                //继续使用当前选择的office打开文件
                removeAll();
                task();
            }
        });
        this.removeAll();
        this.add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }
    /**
     * Single settings button; the user cannot continue loading from this prompt.
     */
    public void showChangeSetPane(){
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"),
                adapter.getGlobalString("Global_Topic_Setting"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e){
                //打开office选择设置界面
                openSettingApp();
            }
        });
        this.removeAll();
        this.add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }
    /**
     * Its one button opens a browser on the WPS site.
     */
    public void showNoInstallAll(){
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"),
                adapter.getGlobalString("ToolManager_Download_WPS"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e){
                openBrowserApp();
            }
        });
        this.removeAll();
        this.add(pane, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }
    
    private void openSettingApp() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        // Selects the Office page in the setting app's left menu.
        msg.put("itemid", "OriOffice.ToolSettingPage");
        OAppManager.getInstance().execAction(
                "OriSetting", "selectLeftMenuItem",
                new Object[] { msg }, true);
    }    
    /**
     * 打开浏览器访问WPS官网
     */
    private void openBrowserApp() {
        // Starts the browser app, then asks it to visit the localized site address.
        OAppManager.getInstance().execApplication("OriWebBrowser", new Object[] { false });
        String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
        OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[] { webSite }, true);
    }
    /**
     * 关闭工具
     */
    public void closeTool(){
        // Subsequent openTool calls hit the editor == null branch.
        editor.close();
        editor = null;
    }
}
