/*
 * Drives the free-mode editor panel. Selecting a path stores the page's selected path in the
 * model, and the result of loading unstructured data switches both model and view between editable
 * and read-only. GLOBAL_SAVE shows a waiting pane, calls page.getValue_2 and switches to a
 * whole-editor view built from the free model's state. The model and page must be set before
 * events arrive.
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
    private OISEditorFreePanel page;
    private OISEditorFreeModel model;

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Only GLOBAL_SAVE is handled; the localized save tip is stored as the return message
        // before the waiting pane appears.
        if (command.equals("GLOBAL_SAVE")) {
            model.setReturnmsg(UIAdapterUtil.getInstance().getLocalString(
                    "ISEditor_FreeModel_Tip_Save"));
            page.showWaitingPane();
            page.getValue_2();
            this.changeView();
        }
    }

    /**
     * 切换视图
     */
    public void changeView() {
        // The view-change flag is set and the editor closed at once; the whole model is built
        // later in a task queued on the event dispatch thread, which runs after events already
        // pending.
        model.setViewChange(true);
        page.closeEditorInEDT();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The same model path is passed twice, as "percpath" and as "switchpath".
                Map<String, Object> initdata = new HashMap<>();
                initdata.put("percpath", model.getPath());
                initdata.put("unstrucdata", model.getUnstructData());
                initdata.put("framestate", model.getFrameState());
                initdata.put("filetype", model.getFileType());
                initdata.put("switchpath", model.getPath());
                // Frame state, unstructured data and the dirty flag are copied onto the whole
                // model again after construction.
                OISEditorWholeModel wholeModel = new OISEditorWholeModel(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
                wholeModel.setFrameState(model.getFrameState());
                wholeModel.setUnstructData(model.getUnstructData());
                wholeModel.setDirty(model.isDirty());
                // The waiting pane closes first, then two editor events are fired in order: code 5
                // with the path, then code 2 with the whole model.
                page.closeWaitingPane();
                page.fireISEditorChanged(new ISEditorEvent(5, wholeModel.getPath()));
                page.fireISEditorChanged(new ISEditorEvent(
                        2, wholeModel));
            }
        });
    }

    public void setModel(OISEditorFreeModel model) {
        this.model = model;
    }

    public void setPage(OISEditorFreePanel page) {
        this.page = page;
    }

    @Override
    public void pathSelected(OPathSelectorEvent e) {
        // The path is read from the page's current selection, not from the event.
        String wholePath = this.page.getSelectedPath();
        model.setPath(wholePath);
    }

    @Override
    public void loadUnstruDataCompleted(UnstruEditorEvent uee) {
        // A load state of 0 makes model and view editable; any other value makes both read-only.
        if (0 == uee.getLoadState()) {
            model.setEditable(true);
            page.setViewEditable(true);
        } else {
            model.setEditable(false);
            page.setViewEditable(false);
        }
    }
}
