/*
 * Opens a chooser window filtered to image extensions and replaces its OK handling. When the user
 * confirms, the selection count is checked against the pane's limit, and an alert is shown if it
 * is exceeded. Otherwise the chooser closes and a pooled thread gathers paths. Existing local
 * files are used directly, while phone items are copied into a temporary folder first. The paths
 * go to the pane with mode 20, and the folder is deleted afterwards.
 */
package com.dordenia.tool.image.imagegroup;

import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 组合图本地选择文件
 *
 */
public class OLocalSelectFilesAction extends AbstractAction {
    private ImageGroupPane pane;
    private UIAdapterUtil uiAdaper = UIAdapterUtil.getInstance();
    
    public OLocalSelectFilesAction(ImageGroupPane pane, String name) {
        super(name);
        this.pane = pane;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The wait cursor covers the chooser's construction and setup, and is reset once the
        // chooser is opened and locked.
        FrameUtil.getParentFrame(pane).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        final OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(
                        uiAdaper.getLocalString("Image_Import_Local_File"),
                        uiAdaper.getLocalString("Image_Import_Local_FileName"), false, null, null,
                        uiAdaper.getGlobalString("Global_Button_Ok"), OLocalSelectFilesWindow.ChooseDataType.FILE, false, "", true,
                        true);
        
        chooseFrame.setMultipleChoice(true);
        chooseFrame.setIconifiable(true);
        chooseFrame.setFrameClass(FrameUtil.getParentFrame(pane).getFrameClass());
        chooseFrame.setFrameIcon(FrameUtil.getParentFrame(pane).getFrameIcon());
        // The chooser's own listener is removed so that pressing OK runs only the handler below,
        // not the window's default handling.
        chooseFrame.getBtnOK().removeActionListener(chooseFrame);
        chooseFrame.getBtnOK().setActionCommand("Import_Local_File");
        chooseFrame.getBtnOK().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final List<FileItem> files = chooseFrame.getSelectedFiles();
                // A null or empty selection does nothing, and the chooser stays open.
                if (files != null && !files.isEmpty()) {
                    if (pane.outOfMax(files.size())) {
                        // The localized message receives the display maximum and the number still
                        // addible as strings; the chooser is not closed, so the user can change
                        // the selection.
                        OAlertFrame alert = new OAlertFrame(uiAdaper.getGlobalString("Global_Title_Alert"), chooseFrame
                                .getFrameClass(), String.format(uiAdaper.getLocalString("Image_Import_OutOfCount"),
                                                               pane.getDisplayMax() + "", pane.getAddibleNum() + ""));
                        alert.open();
                        alert.lockFrame(chooseFrame);
                    } else {
                        chooseFrame.close();
                        // Copying from the device and adding to the group run on the pool thread;
                        // ImageGroupPane.add posts its own view swaps to the UI thread.
                        DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
                            public void run() {
                                List<String> filepaths=new ArrayList<String>();
                                List<FileItem> phoneFiles=new ArrayList<FileItem>();
                                // Phone-sourced items are collected separately. Any other item is
                                // kept only if it has a file that exists, so missing files are
                                // dropped without notice.
                                for(int i=0;i<files.size();i++){
                                    FileItem item=files.get(i);
                                    if(item.getSource().equals(DataSource.Phone)){
                                        phoneFiles.add(item);
                                    }else if(item.getFile()!=null&&item.getFile().exists()){
                                        filepaths.add(item.getFile().getAbsolutePath());
                                    }
                                }
                                // The folder name is the current time in milliseconds, appended to
                                // the temp base path, so each import gets its own folder.
                                File templatePath=new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA+new Date().getTime()+File.separator);
                                if(!templatePath.exists()){
                                    templatePath.mkdirs();
                                }
                                if(!phoneFiles.isEmpty()){
                                    FileItemManager manager=new FileItemManager();
                                    try {
                                        // Copied paths are appended after the local ones, so local
                                        // files keep their selection order ahead of phone files.
                                        List<String> templatefiles=manager.copyFilesFromDevice(phoneFiles, templatePath.getAbsolutePath());
                                        filepaths.addAll(templatefiles);
                                    } catch (Throwable ex) {
                                        Logger.getLogger(OLocalSelectFilesAction.class.getName()).log(Level.ERROR,
                                                                                                      null, ex);
                                    }
                                }
                                pane.add(filepaths, 20);
                                // The copies are deleted as soon as pane.add returns, so the group
                                // must finish reading them inside that call.
                                deleteDirectory(templatePath);
                            }
                        });
                    }
                }
            }
        });
        // Only extensions registered for "image" are listed, joined with commas into the filter's
        // format string.
        OFileListTableFileFilter filter = new OFileListTableFileFilter();
        List<String> extensions = ToolManager.getToolManager().getExtension("image");
        filter.setDformat(String.join(",", extensions));
        chooseFrame.getTablePane().getModel().addFilter(filter);
        chooseFrame.naviToDefaultPath();
        chooseFrame.open();
        // The chooser is locked to the parent frame while it is open.
        chooseFrame.lockFrame(FrameUtil.getParentFrame(pane));
        FrameUtil.getParentFrame(pane).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
    }
    
    /**
     * Deletes depth first: children are removed before their directory, since File.delete does not
     * remove a non-empty directory; a plain file is deleted directly.
     */
    private static void deleteDirectory(File file){
        if(file.isFile()){
           file.delete(); 
           return;
        }
        // Child names are turned back into full paths by joining them to the parent's absolute
        // path with "/".
        String [] childFilePaths=file.list();
        for(String childFilePath:childFilePaths){
            File childFile=new File(file.getAbsolutePath()+"/"+childFilePath);
            deleteDirectory(childFile);
        }
        file.delete();
    }
}
