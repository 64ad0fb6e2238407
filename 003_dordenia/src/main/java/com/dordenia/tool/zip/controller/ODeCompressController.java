/*
 * Handles mouse events for the archive browser. Toolbar-button clicks move the view up one
 * directory level or back to the root inside the archive. Releases on the table record the
 * selected entries, and a double-click either enters a directory or opens a file through the
 * editor's extract path. Navigation state lives in the shared model as a level counter plus an
 * inner path. Each move rewrites the path, adjusts the level, then reloads the table data from the
 * model.
 */
package com.dordenia.tool.zip.controller;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.zip.comp.ODecompressEditor;
import com.dordenia.tool.zip.model.ODecompressModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * 解压缩界面的鼠标事件控制器
 */
public class ODeCompressController extends MouseAdapter {
    /**
     * Logger
     */
    private static Logger logger = OriLog.getLogger(ODeCompressController.class);
    /**
     *  UIAdaptUtil
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * 目标文件组件
     */
    private ODecompressEditor editor;

    /**
     * 模型全局定义 
     */
    private ODecompressModel model;

    /**
     * 构造函数
     * @param model ODecompressModel
     * @param editor ODecompressEditor
     */
    public ODeCompressController(ODecompressModel model, ODecompressEditor editor) {
        this.model = model;
        this.editor = editor;

    }

    /**
     * 数按钮鼠标单击事件
     * @param me MouseEvent 
     */
    public void mouseClicked(MouseEvent me) {
        Object obj = me.getSource();
        if (obj instanceof OToolBarButton) { //buttonProcess
            try {
                buttonProcess(obj);
            } catch (Exception ex) {
                logger.error(ex);
            }
            // This runs whether or not the button handler threw, so no selection survives a
            // navigation attempt; the emptied lists are then passed back through the setters.
            model.getSelectpath().clear();
            model.getSelecttype().clear();
            model.setSelectpath(model.getSelectpath());
            model.setSelecttype(model.getSelecttype());
        }
    }

    /**
     * 列表鼠标释放事件
     * @param me MouseEvent
     */
    public void mouseReleased(MouseEvent me) {
        Object obj = me.getSource();

        if (obj instanceof JTable) { //tableProcess
            tableProcess(obj, me);

        }
    }

    /**
     * 按钮事件处理
     * @param obj Object
     * @throws Exception 
     */
    private void buttonProcess(Object obj) throws Exception {
        OToolBarButton btn = (OToolBarButton) obj;
        String innerfilepath = null;
        // At level 0, the archive root, neither button has anything to do, so it returns before
        // touching the path.
        if (model.getLevel() == 0) {
            return;
        }
        if (btn.getToolTipText().equals(adapter.getLocalString("Zip_UP"))) {
            //上一层
            String[] tmp = null;
            innerfilepath = model.getInnerfilepath();
            // Splitting drops the trailing empty segment: "a/b/" gives ["a","b"], so the loop
            // rebuilds "a/" as the parent, while a single segment such as "a/" gives length 1 and
            // resets to root "".
            tmp = innerfilepath.split("/"); //数组
            if (tmp.length == 1) {
                innerfilepath = "";
            } else { //多层
                String str = "";
                for (int i = 0; i <= tmp.length - 2; i++) {
                    str = str + tmp[i] + "/";
                }
                innerfilepath = str;
            }
            model.setLevel(model.getLevel() - 1);
        } else if (btn.getToolTipText().equals(adapter.getLocalString("Zip_Back_To_Root"))) {
            innerfilepath = "";
            model.setLevel(0);
        }
        //刷新
        model.setInnerfilepath(innerfilepath);
        // Reloads entries for the path just stored; if the tooltip matched neither label, that
        // path is null and the level is unchanged.
        model.setData(model.lookFile());

    }

    /**
     * 列表事件处理
     * @param obj Object
     * @param me MouseEvent
     */
    private void tableProcess(Object obj, MouseEvent me) {
        JTable tbl = (JTable) obj;
        List<String> selectionTypes = new ArrayList<String>();
        List<String> selectionNames = new ArrayList<String>();
        int[] rows = tbl.getSelectedRows();
        String filetype = null;
        String filename = null;
        for (int i = 0; i < rows.length; i++) {
            filename = (String) tbl.getValueAt(rows[i], 0);
            // A selected directory, a name ending in "/", cancels the whole selection, so the
            // model holds only files and only when no directory is among them.
            if (filename.endsWith("/")) {
                selectionTypes.clear();
                selectionNames.clear();
                break;
            }
            selectionNames.add(filename);
            // Types are kept in step with names, index for index.
            selectionTypes.add(OFileTool.getExtensionName(filename));

        }
        model.setSelecttype(selectionTypes);
        model.setSelectpath(selectionNames);

        // A double-click acts on the row under the pointer, which may differ from the selected
        // rows handled above.
        if (me.getClickCount() == 2) {
            int row = tbl.rowAtPoint(me.getPoint());
            if (row < 0) {
                return;
            }
            String fname = (String) tbl.getValueAt(row, 0);
            if (fname.endsWith("/")) { //目录
                String oldPath = model.getInnerfilepath();
                model.setLevel(model.getLevel() + 1);
                // The clicked name from column 0 becomes the whole inner path rather than being
                // appended to the old one.
                model.setInnerfilepath(fname);
                try {
                    model.setData(model.getDataByPath(fname));
                } catch (Exception ex) {
                    // If loading fails, the level and path are restored, so the model matches the
                    // table still on screen.
                    model.setLevel(model.getLevel() - 1);
                    model.setInnerfilepath(oldPath);
                    logger.error(ex);
                }
            } else {
                //检测文件类型与工具类型是否一致
                String extensionName = OFileTool.getExtensionName(fname);
                ToolManager mgr = ToolManager.getToolManager();
                // The extension is uppercased and trimmed before lookup, so "doc " matches a
                // supported type "DOC".
                if (!mgr.getSupportTypes().contains(extensionName.toUpperCase().trim())) {
                    showAlertFrame(this.editor,"暂不支持该格式文件的打开！");
                    return;
                }
                //跳转到指定工具中进行操作
                List<String> selected = new ArrayList<String>();
                selected.add(fname);
                // The editor state is set before the one-entry extraction starts.
                editor.setState("openfile");
                editor.extractFile(null, selected, null);

            }
        }
    }

    /**
     * 在页面所在窗口上显示提示框
     * @param page JComponent
     * @param msg String
     */
    public static void showAlertFrame(JComponent page, String msg) {
        // The alert takes its frame class and icon from the enclosing frame and locks that frame
        // once opened.
        OBaseFrame frame = FrameUtil.getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), //$NON-NLS-1$
                frame.getFrameClass(), msg);
        alertFrame.setFrameIcon(frame.getFrameIcon());
        alertFrame.open();
        alertFrame.lockFrame(frame);
    }
}
