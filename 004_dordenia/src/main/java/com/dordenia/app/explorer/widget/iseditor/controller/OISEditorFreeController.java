/*
 * Controller that links an OISEditorFreePanel to an OISEditorFreeModel and reacts to the global
 * save command, to path selection and to the result of loading unstructured data. On save it shows
 * a waiting pane and reads the panel's values. It then closes the current editor and, in a later
 * event-thread task, builds an OISEditorWholeModel from the free model's state and announces it
 * through the panel. setModel and setPage must both be called before any handler runs, because
 * every handler uses both fields.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorFreePanel;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class OISEditorFreeController implements OPathSelectorListener, ActionListener, UnstruEditorListener {
    /**
     * 使用的Page
     */
    private OISEditorFreePanel page;
    /**
     * 使用的Model
     */
    private OISEditorFreeModel model;

    /**
     * Only GLOBAL_SAVE is handled; other commands do nothing. The return message is set before the
     * panel reads its values and the view switch begins.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if(command.equals("GLOBAL_SAVE")) {
            model.setReturnmsg(UIAdapterUtil.getInstance().getLocalString("ISEditor_FreeModel_Tip_Save"));
            page.showWaitingPane();
            page.getValue();
            //改变视图
            changeView();
        }
    }

    /**
     * 改变视图类型
     */
    public void changeView() {
        // The view-change flag is set and the close is requested first; the whole model is built
        // in a separate invokeLater task, which runs after the current event-thread work finishes.
        model.setViewChange(true);
        page.closeEditorInEDT();
        //切换到当前编辑器
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Map<String, Object> initdata = new HashMap<String, Object>();
                // The same model path is stored under both percpath and switchpath.
                initdata.put("percpath", model.getPath());
                initdata.put("unstrucdata", model.getUnstructData());
                initdata.put("framestate", model.getFrameState());
                initdata.put("filetype", model.getFileType());
                initdata.put("switchpath", model.getPath());
                OISEditorWholeModel wholeModel = new OISEditorWholeModel(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
                // Frame state and unstructured data are set again after construction, and the
                // dirty flag is copied so the new model keeps the free model's unsaved state.
                wholeModel.setFrameState(model.getFrameState());
                wholeModel.setUnstructData(model.getUnstructData());
                wholeModel.setDirty(model.isDirty());
                //关闭等待窗口
                page.closeWaitingPane();
                // The waiting pane is closed before either event fires; event type 5 carries the
                // path, and type 2 then carries the new whole model.
                page.fireISEditorChanged(new ISEditorEvent(5, wholeModel.getPath()));
                page.fireISEditorChanged(new ISEditorEvent(2, wholeModel));
            }
        });
    }

    public void setModel(OISEditorFreeModel model) {
        this.model = model;
    }

    public void setPage(OISEditorFreePanel page) {
        this.page = page;
    }

    public void pathSelected(OPathSelectorEvent e) {
        String wholePath = page.getSelectedPath();
        model.setPath(wholePath);
    }

    public void loadUnstruDataCompleted(UnstruEditorEvent uee) {
        // 0: 加载成功
        if(0 == uee.getLoadState()) {
            model.setEditable(true);
            page.setViewEditable(true);
        } else {
            model.setEditable(false);
            page.setViewEditable(false);
        }
    }
}
