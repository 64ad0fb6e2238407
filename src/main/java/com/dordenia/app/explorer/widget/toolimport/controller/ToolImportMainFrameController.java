/*
 * Drives the tool-import window by reacting to its buttons, to node picks from the category pane,
 * to Explorer state events and to files dragged onto it. Pressing ok validates the view and
 * refuses to start while the system property ispercnodeupdating is true. Otherwise it bumps the
 * usage of the chosen path in the background and opens either the import-way chooser for several
 * files or the import editor directly for one. Both dialogs get a map of init data built from the
 * model's selected Percnode and file list. The system properties istoolimportstartsave and
 * istoolimportsaving are raised when a dialog opens or the editor starts saving and cleared when
 * it closes, and failed files reported by the editor stay in the file table while the others are
 * removed.
 */
package com.dordenia.app.explorer.widget.toolimport.controller;

import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseImportWayFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.toolimport.ToolImportMainFrame;
import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectEvent;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectListener;
import com.dordenia.app.explorer.widget.toolimport.model.ToolImportMainFrameModel;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 工具导入到主界面的Controller<br>
 */
public class ToolImportMainFrameController implements ActionListener,
        PercnodeSelectListener, ExplorerListener,DropTargetListener{
    //logger
    private static Logger logger = OriLog.getLogger(ToolImportMainFrameController.class
            .getName());
    //View
    private ToolImportMainFrame view;
    //Model
    private ToolImportMainFrameModel model;

    /**
     * 构造
     * @param view View
     * @param model Model
     */
    public ToolImportMainFrameController(ToolImportMainFrame view, ToolImportMainFrameModel model) {
        // Keeps the view and model that every handler reads and updates; no listener is registered
        // here.
        this.view = view;
        this.model = model;
    }

    /**
     * 按钮点击事件响应
     * @param e 事件对象
     */
    public void actionPerformed(ActionEvent e) {
        // The action command selects the branch; commands other than ok, cancel and changerow are
        // ignored.
        String cmd = e.getActionCommand();
        //确定按钮
        if(cmd.equals("ok")){
            //检查数据正确性。
            boolean ok=view.getValue();
            // Nothing happens when the view reports invalid data.
            if(!ok){
                return;
            }
            // An absent property counts as false; while it is true, a warning built from two
            // localized strings is shown and the import does not start.
            Object property = DordeniaSystem.getInstance().getProperty("ispercnodeupdating");
            if(property!=null&&(boolean)property){
                ToolImportUtil.showToolAlertFrame(String.format(
                        UIAdapterUtil.getInstance().getLocalString(
                                "ToolImportMainFrame_Tip_ImportErr"),
                        UIAdapterUtil.getInstance().getLocalString(
                                "ToolImportMainFrame_Tip_ImportErr_PercnodeUpdating")),
                        OConfirmFrame.ConfirmType.WARN);
                return;
            }
            //修改百科使用频率
            updatePercpath();
            // The usage update starts before either dialog opens, so it runs even if the user
            // later cancels. More than one file needs a choice between single, sequence and
            // version-group import, while a single file goes straight to the editor.
            if (model.getListFile().size() > 1) {
                showChooseImportWayFrame();
            } else {
                // Relies on the model holding a selected node, since its full path list is read
                // without a check; percnodeSelected is what stores one.
                Map<String, Object> initdata = new HashMap<String, Object>();
                /*
                 * 添加初始化数据：
                 * percpath
                 * source
                 * filepath:文件路径列表
                 * openExplorerApp
                 */
                //选中的百科路径
                initdata.put("percpath", PercNodeHelper.getLifePath(
                        model.getPercnode().getFullPathList()));
                //信息源
                InfoSource source = new InfoSource();
                source.setSrcType(1);
                initdata.put("source", source);
                initdata.put("filepath", getListFilePath(model.getListFile()));
                //是否打开Explorer
                initdata.put("openExplorerApp", true);
                showImportDialog(initdata);
            }
        }else if(cmd.equals("cancel")){
            // Cancel empties the file list before closing the window.
            view.clearFileList();
            view.close();
        }else if(cmd.equals("changerow")){
            view.setButtonState();
        }
    }

    //导入时，将使用百科，加1.
    private void updatePercpath(){
        // Runs the cache update on its own named thread so the click handler returns at once; the
        // node is read from the model when the thread runs, not when ok is pressed.
        Thread thread = new Thread(){
            @Override
            public void run(){
                ExplorerCache.getInstance().updateByOKclick(PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()));
            }
        };
        thread.setName("UpdatePercPathUsageThread");
        thread.start();
    }

    //获取文件路径列表。
    private  List<String> getListFilePath(List<File> listFile){
        // Converts the files to absolute path strings in the same order; null or empty input gives
        // an empty list.
        List<String> ret = new ArrayList<String>();
        if(listFile==null||listFile.isEmpty()){
            return ret;
        }
        for(int i = 0;i < listFile.size();i++){
            ret.add(listFile.get(i).getAbsolutePath());
        }
        return ret;
    }

    /**
     * 显示选择导入方式窗口
     */
    private void showChooseImportWayFrame() {
        // Subclasses the chooser inline: closing it clears istoolimportstartsave, group names are
        // checked for conflicts, and its import button builds the editor's init data from the
        // chosen way.
        final ChooseImportWayFrame chooseImportWayFrame = new ChooseImportWayFrame(true,true,true,OISEditorFactory.OISEditorType.IMPORT){
            @Override
            public void close(){
                super.close();
                DordeniaSystem.getInstance().putProperty("istoolimportstartsave", false);
            }
            @Override
            public boolean checkGroupName(String groupName){
                // The conflict check passes the node's id, not its life path, as percpath and
                // WHOLE_CREATE as usetype; a conflict shows the localized same-name tip and
                // rejects the name.
                Map<String, Object> mapdata = new HashMap<String, Object>();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
                mapdata.put("percpath", ToolImportMainFrameController.this.model.getPercnode().getId());
                mapdata.put("localtitle", groupName);
                ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
                conflict.startcheck();
                if(conflict.isConflict()){
                    setCheckTip(ToolImportMainFrameController.this.model.getAdapter().getLocalString("Pips_Group_SameName"));
                    return false;
                }
                return true;
            }

            @Override
            public void btnImportClick(){
                super.btnImportClick();
                // Type 0 is single import, type 1 is sequence import with its group name, and any
                // other value is version-group import; each adds its own flag key, and the two
                // group imports store the name under different keys.
                int importType=this.getImportType();
                HashMap<String, Object> initdata = new HashMap<String, Object>();
                //选中的百科
                initdata.put("percpath",PercNodeHelper.getLifePath(ToolImportMainFrameController.this.model.getPercnode()
                        .getFullPathList()));
                InfoSource source=new InfoSource();
                source.setSrcType(1);
                //信息源
                initdata.put("source",source);
                if(importType==0){
                    //单个导入
                    initdata.put("singleimport",true);
                }else if(importType==1){
                    //顺序导入
                    initdata.put("sequenceimport",true);
                    initdata.put("sergroupname", getGroupName());
                }else{
                    //版本组上传
                    initdata.put("versionimport",true);
                    initdata.put("vergroupname", getGroupName());
                }
                initdata.put("filepath", ToolImportMainFrameController.this.getListFilePath(ToolImportMainFrameController.this.model.getListFile()));
                //是否打开Explorer
                initdata.put("openExplorerApp", true);
                // Opens the editor through the outer class, so the same listeners and save flags
                // apply as for a single file.
                ToolImportMainFrameController.this.showImportDialog(initdata);
            }
        };
        // The group name is seeded from the first file's name through getFileNameNoEx; this method
        // is reached only with more than one file, so index 0 exists.
        chooseImportWayFrame.setGroupName(OFileTool.getFileNameNoEx(model.getListFile().get(0).getName()));
        chooseImportWayFrame.setFrameIcon(new ImageIcon(model.getAdapter()
                .getLocalImage("/explorer/logo/pips.png")));
        chooseImportWayFrame.setShowInWindow(true);
        // With the Yes button hidden, btnImportClick is the way into the import editor.
        chooseImportWayFrame.getBtnYes().setVisible(false);
        chooseImportWayFrame.open();
        // The chooser is locked to the view, and the start-save flag is raised only after the
        // chooser is open.
        chooseImportWayFrame.lockFrame(view);
        DordeniaSystem.getInstance().putProperty("istoolimportstartsave", true);
    }
    //显示相应的导入对话框类
    private void showImportDialog(Map<String,Object> initdata) {
        // A new factory is made per import; the listeners keep it so they can reach the editor's
        // import model when events arrive.
        final OISEditorFactory factory=new OISEditorFactory();

        OISEditor isditor = factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
        //添加ISEditor的监听器
        factory.getOISEditorView().addISEditorListener(new ISEditorListener(){
            @Override
            public void fireISEditorChanged(ISEditorEvent editorEvent) {
                // Closing the editor clears both save flags. On EXPLORER_UPDATE the file list is
                // emptied, and a success alert appears only when no file failed and the editor
                // will not open Explorer.
                if (editorEvent.getType() == ISEditorEvent.ISEDITOR_CLOSE) {
                    //取消正在保存标识
                    DordeniaSystem.getInstance().putProperty("istoolimportstartsave", false);
                    DordeniaSystem.getInstance().putProperty("istoolimportsaving", false);
                } else if (editorEvent.getType() == ISEditorEvent.EXPLORER_UPDATE) {
                    //导入完成
                    view.clearFileList();
                    OISEditorImportModel importmodel = (OISEditorImportModel) factory
                            .getOISEditorView().getParentModel();
                    List<String> listErrorFilepath = importmodel.getListErrorFilepath();
                    if (listErrorFilepath == null || listErrorFilepath.isEmpty()) {
                        if(!importmodel.isOpenExplorer()){
                            ToolImportUtil.showToolAlertFrame(
                                    UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Tip_SaveSuccess"),
                                    OConfirmFrame.ConfirmType.OK);
                        }
                    }
                }
            }
        });
        //添加ISEditorModel的监听器
        factory.getOISEditorView().getParentModel()
                .addISEditorModelChangeListener(new ISEditorModelChangeListener() {
                    @Override
                    public void fireISEditorModelChanged(
                            ISEditorModelChangeEvent modelChangeEvent) {
                        // Change types -1 and 6 both mark the import as saving. Type 10 carries
                        // the failed paths, and when there are any, handleFileList trims the table
                        // down to them.
                        if (modelChangeEvent.getChangeType() == -1) {
                            //标记为保存中
                            DordeniaSystem.getInstance().putProperty("istoolimportsaving", true);
                        } else if (modelChangeEvent.getChangeType() == 6) {
                            //标记为保存中
                            DordeniaSystem.getInstance().putProperty("istoolimportsaving", true);
                        } else if (modelChangeEvent.getChangeType() == 10) {
                            //返回的失败列表文件
                            List<String> listErrorFilepath = ((OISEditorImportModel) factory
                                    .getOISEditorView().getParentModel()).getListErrorFilepath();
                            if (listErrorFilepath == null || listErrorFilepath.isEmpty()) {
                                return;
                            }
                            //将这些数据。发到这个工具导入中
                            handleFileList(listErrorFilepath);
                        }
                    }
                });
        // The editor opens in a window locked to the view, and istoolimportstartsave is raised
        // only after it is shown.
        isditor.setShowInWindow(true);
        isditor.open();
        isditor.lockFrame(view);
        //导入文件开始
        DordeniaSystem.getInstance().putProperty("istoolimportstartsave", true);
    }

    //导入的时产生的错误列表
    //参数：
    //      listErrorFilepath:失败列表文件
    private void handleFileList(List<String> listErrorFilepath){
        //总文件列表
        List<File> listFile = model.getListFile();
        //文件列表
        List<File> delFile = new ArrayList<File>();
        // Collects each file whose absolute path is not among the failures, comparing exact
        // strings: with files a, b and c and only b's path failing, a and c are removed and b
        // stays in the table.
        for(int i = 0;i < listFile.size();i++){
            if(!listErrorFilepath.contains(listFile.get(i).getAbsolutePath())){
                delFile.add(listFile.get(i));
            }
        }
        // Nothing is removed when every file failed.
        if(delFile.isEmpty()){
            return;
        }
        //移除不必要的文件
        for(int i = 0;i < delFile.size();i++){
            view.getFileTablePane().removeRow(delFile.get(i));
        }
    }

    //PercnodeSelectListener
    //添加百科选中事件
    public void percnodeSelected(PercnodeSelectEvent event){
        // Events without a node are ignored; otherwise the model and the view take the new
        // selection, and later ok clicks import into it.
        Percnode value = event.getValue();
        if(value==null){
            return;
        }
        //修改选中的百科
        model.setPercnode(value);
        view.setSelectPercnode(value);
    }

    //ExplorerListener
    @Override
    public void explorerStateChanged(ExplorerEvent e) {
        //收到相应的Explorer事件时，刷新百科列表
        if(e.getEventType()==3||(e.getEventType()==5)||(e.getEventType()==4)){
            // Event types 3, 4 and 5 reload the view's category list; other types are ignored.
            view.refreshPercnodeList();
        }
    }

    //Drag监听
    /**
     * Called when a drag operation has encountered the
     * <code>DropTarget</code>.
     *
     * @param dtde the <code>DropTargetDragEvent</code>
     */

    @Override
    public void dragEnter(DropTargetDragEvent dtde)
    {
    }
    /**
     * Called when a drag operation is ongoing on the
     * <code>DropTarget</code>.
     *
     * @param dtde the <code>DropTargetDragEvent</code>
     */
    @Override
    public void dragOver(final DropTargetDragEvent dtde) {
        // Both points are read when the event arrives, and invokeLater moves the icon on the event
        // dispatch thread to the window position plus the drag point plus localized offsets: a
        // window at (100, 200) and a drag point of (30, 40) give (130, 240) before the offsets.
        final Point locationOffset = dtde.getLocation();
        final Point location = view.getOwnerWindow().getLocation();
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                view.getTipIcon().setLocation(location.x + locationOffset.x + UIAdapterUtil.getInstance().getLocalBaseSize("DIALOG_TOOLIMPORT_DRAG_X"),
                        location.y + locationOffset.y + UIAdapterUtil.getInstance().getLocalBaseSize("DIALOG_TOOLIMPORT_DRAG_Y"));
                if (!view.getTipIcon().isVisible()) {
                    //视窗中若没有 ，则显示
                    view.getTipIcon().setVisible(true);
                }
            }
        });
    }
    /**
     * Called if the user has modified the current drop gesture.
     *
     * @param dtde the <code>DropTargetDragEvent</code>
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }
    /**
     * Called when the drag operation has terminated without a drop.
     *
     * @param dte the <code>DropTargetEvent</code>
     */
    @Override
    public void dragExit(DropTargetEvent dte) {
        // Hides the tip icon when the drag leaves without a drop.
        if(view.getTipIcon().isVisible()){
            view.getTipIcon().setVisible(false);
        }
    }
    /**
     * Called when the drag operation has terminated with a drop on
     * the operable part of the drop site for the <code>DropTarget</code>
     * registered with this listener.
     *	隐藏 tipIcon，处理文件加入tablePane
     * @param dtde the <code>DropTargetDropEvent</code>
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
        // The icon is hidden first, so it disappears whatever the outcome of the drop.
        if(view.getTipIcon().isVisible()){
            view.getTipIcon().setVisible(false);
        }
        try {
            // Only a list of files is accepted, as copy or move; any other data is rejected.
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                List<File> files = (List<File>) dtde.getTransferable()
                        .getTransferData(DataFlavor.javaFileListFlavor);
                // An empty list still completes the drop as successful without adding anything;
                // otherwise the files go to the main frame held by ToolImportManager rather than
                // to this controller's view.
                if(files == null || files.isEmpty()){
                    dtde.dropComplete(true);
                    return;
                }
                //添加拖入的文件列表。
                ToolImportManager.getInstance().getMainframe().addFiles(files);
                dtde.dropComplete(true);
            } else {
                dtde.rejectDrop();
            }
        } catch (Exception ex) {
            // Any failure while reading or adding the files is logged, and the drop is reported as
            // failed.
            logger.error(OriLog.logStack(ex));
            dtde.dropComplete(false);
        }
    }
}
