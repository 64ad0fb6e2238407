/*
 * Decides whether an Office document may open in an embedded editor, then loads it. loadDocument
 * normalizes the path and checks, for each configured document type, whether WPS and the Microsoft
 * application are installed. It then checks for the Office ActiveX control and compares the
 * documents already running with those this tool opened, before calling load. Results come back as
 * DsoDocObjHelper codes so the calling pane can choose a prompt. A static list shared by all
 * instances records opened paths: loadDocument adds to it and close removes the instance's own
 * entry. Each instance registers for auto-save when built and deregisters in close.
 */
package com.dordenia.tool.office;

import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.ole.OleTool;
import com.dordenia.sysplat.common.tool.registery.RegisteryTool;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * 该类是Office文档编辑工具的实现类
 * 加载文档前检测 WPS 和 MS Office 的安装情况，并检测外部打开的同类文档是否与本工具冲突。
 */


public class OOfficeExplorer extends MixOfficeExplorer implements AutoSaveSupport{
    /**
     * Static, so every instance shares it. Entries are lowercased, normalized paths added by
     * loadDocument and removed one at a time by close, and the conflict scan treats any running
     * document of the same type that is not in this list as opened outside the tool.
     */
    private static ArrayList<String> openedDocumentList = new ArrayList<String>(); // 存储已经打开的office文档
    private static Logger logger = OriLog.getLogger(OOfficeExplorer.class);
    /**
     * Set only once all install checks have passed; if loadDocument returned earlier it stays null
     * and close removes nothing from the list.
     */
    private String docpath;// 存储卸载office工具条组件时要从已打开文档列表中删除的当前Office文档的路径
    /**
     * Turned on by load and never turned off, so refresh stays inactive until the first load.
     */
    private boolean canRefresh = false;
    /**
     * ToolManager singleton, used for auto-save registration and for the notified flag that
     * judgeOffice reads and sets.
     */
    public ToolManager mgr = ToolManager.getToolManager();
    private boolean dirty;

    /**
     * 构造函数
     */
    public OOfficeExplorer() {
        super(MixOfficeExplorer.constrainVisibility());
        // Lets the manager call autoSave on this editor; close undoes the registration.
        mgr.addAutoSave(this);
    }
    /**
     * 加载文档
     * @param resourcePath
     * @return
     */
    public int loadDocument(String resourcePath) {

        resourcePath = resourcePath.toLowerCase().replaceFirst("admini~1", "administrator");
        logger.info("load office file : " + resourcePath);
        // Returns before any shared state changes, so an invalid path is never added to the list.
        if (!DsoDocObjHelper.getInstance().isValidFilePath(resourcePath)) {
            return DsoDocObjHelper.FAILURE_INVALIDPATH;
        }
        // Read once and reused by all three type checks; isOffice is passed to judgeOffice as its
        // third argument.
        boolean isWps = RegisteryTool.checkWpsInstalled();
        boolean isOffice = RegisteryTool.checkOfficeOpenEx();
        String tmpPath = resourcePath.toLowerCase();
        //拿到文件后缀名
        String ext = OFileTool.getExtensionName(tmpPath);
        // Stays false unless the path matches a configured category. It then takes that category's
        // flag from the manager, and a later matching category overwrites it. Below, it decides
        // whether a conflict blocks loading.
        boolean isFirstNotified = false;
        // The word, ppt and excel blocks differ only in category key, flag read and Microsoft
        // install check; a null or empty extension list skips the category. Example: with "docx"
        // configured, "c:\a\b.docx" matches because it ends with ".docx".
        List<String> extension = ToolManager.getToolManager().getExtension("word");
        if(extension!=null && !extension.isEmpty()) {
            boolean flag = false;
            for(String extName : extension) {
                if(tmpPath.endsWith("." + extName.toLowerCase())) {
                    flag = true;
                    break;
                }
            }
            if(flag) {
                isFirstNotified = ToolManager.getToolManager().isWordFlag();
                boolean isMsWord = RegisteryTool.checkMsWordInstalled();
                // Passes the application-specific Microsoft check as the second argument and
                // checkOfficeOpenEx as the third; any code other than SUCCESS goes straight back
                // to the pane.
                int flagNum = judgeOffice(isWps,isMsWord,isOffice);
                if(flagNum !=DsoDocObjHelper.SUCCESS){
                    return flagNum;
                }
            }
        }
        extension = ToolManager.getToolManager().getExtension("ppt");
        if(extension!=null && !extension.isEmpty()) {
            boolean flag = false;
            for(String extName : extension) {
                if(tmpPath.endsWith("." + extName.toLowerCase())) {
                    flag = true;
                    break;
                }
            }
            if(flag) {
                isFirstNotified = ToolManager.getToolManager().isPptFlag();
                boolean isMsWord = RegisteryTool.checkMsPptInstalled();
                int flagNum = judgeOffice(isWps,isMsWord,isOffice);
                if(flagNum !=DsoDocObjHelper.SUCCESS){
                    return flagNum;
                }
            }
        }
        extension = ToolManager.getToolManager().getExtension("excel");
        if(extension!=null && !extension.isEmpty()) {
            boolean flag = false;
            for(String extName : extension) {
                if(tmpPath.endsWith("." + extName.toLowerCase())) {
                    flag = true;
                    break;
                }
            }
            if(flag) {
                isFirstNotified = ToolManager.getToolManager().isExcelFlag();
                boolean isMsWord = RegisteryTool.checkMsExcelInstalled();
                int flagNum = judgeOffice(isWps,isMsWord,isOffice);
                if(flagNum !=DsoDocObjHelper.SUCCESS){
                    return flagNum;
                }
            }
        }
        // From here on the path is registered, so the ActiveX and conflict returns below leave it
        // in the shared list until close removes it. The conflict scan depends on its presence.
        docpath = resourcePath;
        openedDocumentList.add(resourcePath);
        logger.info("ms office installed");
        if (!RegisteryTool.checkOfficeActiveXInstalled()) {
            return DsoDocObjHelper.FAILURE_NOINSTALL_OFFICEACTIVEX;
        }
        logger.info("office activex installed");
        //获取当前打开的所有的office对象路径
        String docpaths = OleTool.GetRunningDocs();
        logger.info("All running documents path ："+docpaths);
        logger.info("Dordenia running documents path : " + openedDocumentList.toString());
        // Documents under the tool's own temp folder and the unpacking folder are excluded from
        // the conflict scan.
        String userdir = System.getProperty("user.dir")+"\\temp";
        userdir = userdir.toLowerCase();
        userdir = userdir.replaceFirst("admini~1", "administrator");
        String tmpdir = System.getProperty("java.io.tmpdir")+"tmpdata";
        tmpdir = tmpdir.toLowerCase();

        tmpdir = tmpdir.replaceFirst("admini~1", "administrator");
        String[] paths = docpaths.split(",");
        boolean conflict = false;// 表示是否存在外部的OFFICE与cydow打开的office冲突
        // 检测相同类型的文档从系统外打开和从Cydow内打开是否冲突
        outer:for(String path : paths){
            path = path.toLowerCase();
            if( path.trim().equals("")){
                continue;
            }
            String pathextension = OFileTool.getExtensionName(path);
            // Only the first three characters of the extension are compared, so "doc" and "docx"
            // count as one type. A shorter ext such as "et" is compared whole.
            if(!pathextension.startsWith(ext.substring(0,Math.min(3,ext.length())))){ // 确保打开的多个Office类型相同才进行比较

                continue;
            }
            if(path.startsWith(userdir.toLowerCase())){ // 过滤掉已经打开的Cydow临时文件
                continue;
            }
            if(path.startsWith(tmpdir.toLowerCase())){ // 过滤掉解压缩文件打开的临时文件
                continue;
            }
            // Compares one running path against every registered entry; the list is not empty here
            // because the current path was added above. Example: with entries "c:/x/a.ppt" and
            // "c:/x/b.ppt", running "c:\x\a.ppt" matches at i = 0 and is accepted, while
            // "c:\x\c.ppt" matches neither and sets conflict at i = 1.
            for(int i=0;i<openedDocumentList.size();i++){
                String temp = openedDocumentList.get(i).toLowerCase().replace("/", "\\"); // 将Cydow打开的文件路径转换成反斜杠的形式
                if(temp.equals(path)){
                    break;
                }
                // Tested after the equality check, so a match on the last entry still counts as
                // registered.
                if((i==openedDocumentList.size()-1)){ // 该文档从外部打开，不在Cydow已打开文档列表中
                    conflict = true;
                    break outer;
                }
            }
        }
        logger.info("Office Conflict or not：  "+conflict);
        logger.info("Office Conflict is first notify or not： "+isFirstNotified);
        // A conflict blocks only when the flag read above is true; if it is false, or the path
        // matched no category, loading goes ahead anyway.
        if (conflict && isFirstNotified) {
            logger.info("--conflict out office and dordenia embedded office");
            return DsoDocObjHelper.FAILURE_SERVERBUSY;
        }


        // Reached only after every check has passed; load also enables refresh.
        load(resourcePath);
        logger.info("load over!");
        return DsoDocObjHelper.SUCCESS;
    }

    /**
     * @param isWps
     * @param isOffice
     * @param isCurrent 是否是当前选择打开方式
     * @return
     */
    private int judgeOffice(boolean isWps, boolean isOffice,boolean isCurrent){
        // With neither WPS nor the Microsoft application installed, returns
        // FAILURE_NO_INSTALL_ALL. With both, returns FAILURE_FIRST_NOTIFIED the first time and
        // SUCCESS after that. With WPS only and the third argument true, returns
        // FAILURE_CHANGE_SET. Every other case, meaning Microsoft only or WPS only with the third
        // argument false, returns SUCCESS.
        int flag = DsoDocObjHelper.SUCCESS;
        if (!isWps && !isOffice) {
            logger.info("--notify install both");
            flag = DsoDocObjHelper.FAILURE_NO_INSTALL_ALL;
        } else if (isWps && isOffice) {
            // The notified flag lives on the shared ToolManager, so the one-time prompt covers all
            // editors and all document types together.
            if (!mgr.isNotified()) {
                // 只提醒一次
                mgr.setNotified(true);
                logger.info("--notify only install one, go setting");
                flag = DsoDocObjHelper.FAILURE_FIRST_NOTIFIED;
            } else {
                flag = DsoDocObjHelper.SUCCESS;
            }
        } else if (isWps && isCurrent) {
            flag = DsoDocObjHelper.FAILURE_CHANGE_SET;
            logger.info("--notify only install one,and not use it to open");
        }
        return flag;
    }
    /**
     * 已经重载了close函数，在关闭Office文档的同时删除当前Office文档在Office文档列表中的信息
     */
    public void close() {
        // 从自动保存列表中移除
        mgr.removeAutoSave(this);
        // Deregisters from auto-save before closing. Removing the path afterwards drops a single
        // equal entry, so a path registered twice needs two closes to disappear.
        super.close();
        // 将该文档从已打开文档列表中删除
        openedDocumentList.remove(docpath);

    }
    /**
     * 重载刷新方法，仅在加载过文档后才刷新
     */
    public void refresh(){
        // Calls made before the first load are silently ignored.
        if(canRefresh){
            super.refresh();
        }
    }
    /**
     * 重载加载方法，加载后允许刷新
     */
    public int load(String resUrl) {
        // Set before delegating, and it stays true even if super.load reports a failure.
        canRefresh = true;
        return super.load(resUrl);
    }
    /***************************************************************************************
    /**
     * 是否设置了自动保存
     */
    private boolean isAutoSaveSupport = false;

    /**
     * 设置是否提供自动保存支持
     */
    public void setAutoSaveSupport(boolean support){
        this.isAutoSaveSupport = support;
    }

    /**
     * 是否提供自动保存支持
     */
    public boolean isAutoSaveSupport(){
        return isAutoSaveSupport;
    }

    /**
     * 自动保存执行方法
     */
    public void autoSave() {
        // Off the event thread, the save is queued with invokeLater and this call returns without
        // waiting. On the event thread it saves at once, and only the queued path logs.
        if(!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    // Dirtiness is checked when the queued task runs, so edits made after autoSave
                    // was called are included.
                    if (isDirty()) {
                        save();
                        logger.log(Priority.INFO,"-------- "+OOfficeExplorer.this.getClass() +"   auto save completed----------");
                    } else {
                        logger.log(Priority.INFO,"-------- "+OOfficeExplorer.this.getClass() + "   not modified and no need to saved----------");
                    }
                }
            });
        } else {
            if (isDirty()) {
                save();
            }
        }
    }
    /***************************************************************************************/
}
