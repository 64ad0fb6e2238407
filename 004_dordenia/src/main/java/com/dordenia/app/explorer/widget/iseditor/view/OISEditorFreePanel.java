/*
 * Builds one editing view for unstructured content: a top bar holding a path selector and a save
 * button, with an editor chosen by file type filling the rest. Construction only wires the model
 * and controller and starts the model's first init thread. The real components are built later,
 * when the model reports change type 5 with return code 1, and that build also asks the model to
 * load the unstructured data. Model events then move the view between disabled, loading and
 * enabled states, each switched onto the Swing event thread. On close, getValue copies the chosen
 * path, dirty flag and editor value into the shared model before the controller changes view.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorFreeController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Its state lives in an OISEditorFreeModel, and the controller receives the selector, editor and
 * save-button events.
 */
public class OISEditorFreePanel extends OISEditorPanel {

    //模型
    private OISEditorFreeModel model;
    //控制器
    private OISEditorFreeController controller;
    // 选择是选择填写机构路径
    private OPathSelector selector;
    // 具体的编辑器
    private CommonEditor commonEditor;
    //保存按钮
    private OButtonEx btnSave;
    /**
     * Top bar holding the selector and save button, sized from the model's work-panel width and
     * function-panel height.
     */
    private OBackPanel panelBack;
    //初始化失败后置为true
    private boolean closed;
    // 初始化非结构化编辑器线程
    private volatile Thread threadInitUnstrucEditor;
    //非结构化编辑器
    private IUnstruEditor unstruEditor;
    //页面
    private JPanel workPanel;

    /**
     * The parent model must be an OISEditorFreeModel, because init casts it; any other model type
     * throws ClassCastException there.
     */
    public OISEditorFreePanel(OISEditorPanelModel parentmodel) {
        super(parentmodel);
        init();
    }

    //初始化
    private void init() {
        model = (OISEditorFreeModel) parentModel;
        controller = new OISEditorFreeController();
        controller.setPage(this);
        controller.setModel(model);
        // Registering before the first thread starts means events fired by that thread are not
        // missed.
        model.addISEditorModelChangeListener(this);

        // Only a return code other than 1 in the type 5 handler sets this, after which
        // doBeforeClosed skips the save prompt.
        closed = false;

        //设置默认数据
        waitingPanel.getModel().setTips(adapter.getLocalString("ISEditor_WholePanel_Tip_Init"));
        // Repaint so the new tip shows while the init thread runs.
        waitingPanel.repaint();
        //初始化首次线程
        model.startInitFirstThread();
    }


    @Override
    public void initComponents() {
        //默认父面板
        panelBack = new OBackPanel(new MigLayout("inset 0", "[grow,50%][grow]", "[grow]"));
        //被选择的节点
        selector = new OPathSelector(model.getPath(), 1, false);
        selector.addListeners(controller);
        OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
        List<String> types = new ArrayList<String>();
        // The filter gets a single entry, the model's file type, in its older-types list.
        types.add(model.getFileType().toString());
        filter.setOldertypes(types);
        selector.addFilter(filter);

        //非结构化编辑器
        commonEditor = LayoutUtil.createUnstrucToolByFileType(model.getFileType().toString());
      
        // Only editors implementing IUnstruEditor report to the controller; any other CommonEditor
        // is only displayed.
        if (commonEditor instanceof IUnstruEditor) {
            IUnstruEditor unstrucEditor = (IUnstruEditor) commonEditor;
            unstrucEditor.addUnstruEditorListener(controller);
        }

        //初始化保存按键
        btnSave = new OButtonEx(adapter.getGlobalString("Global_Button_Save"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnSave.setActionCommand("GLOBAL_SAVE");
        btnSave.addActionListener(controller);
        btnSave.setPreferredSize(btnSave.getDefaultSize());
        btnSave.setEnabled(model.isCansave());
        //设置大小尺寸
        panelBack.setPreferredSize(new Dimension(model.getWidthWorkPanel(), model.getHeightFuncPanel()));
        // Gaps scale with the model's spacing; with a space of 5 the selector gets a 20px left gap
        // and the button a 10px one.
        panelBack.add(selector, "growx,gapleft " + (model.getSpace() * 4) + "," + "h " + model.getHeightComp());
        panelBack.add(btnSave, "gapleft " + (model.getSpace() * 2) + "," + "left");

        //不可操作
        selector.setEnabled(false);
        // The selector stays disabled while data loads; change type 1 or loadUnstruData enables it
        // again.
        btnSave.setEnabled(model.isCansave());;

        //初始化页面
        workPanel = new JPanel();
        workPanel.setLayout(new BorderLayout());
        workPanel.add(panelBack, "North");
        // The editor fills the area below the bar; the cast requires the CommonEditor to be a
        // Component.
        workPanel.add((Component) getCommonEditor(), "Center");

        // The whole work area goes into the layered pane at layer 200.
        layeredPane.add(workPanel, new Integer(200));
        //启动加载数据线程
        model.startInitUnstrucData();
    }

    //计算组件大小
    @Override
    public void calParameters() {
        // The waiting panel is resized even before the work panel exists, so the loading overlay
        // fills the area.
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
        // workPanel stays null until initComponents has run, so a relayout before then sizes only
        // the waiting pane.
        if (workPanel == null) {
            return;
        }
        panelBack.setPreferredSize(new Dimension(model.getWidthWorkPanel(), model.getHeightFuncPanel()));
        workPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());

    }

    @Override
    public void showWaitingPane() {

        super.showWaitingPane();
        // Hides the editor area so only the waiting overlay shows; workPanel must already exist
        // here.
        workPanel.setVisible(false);

    }

    /**
     * The results go into the model, not the return value: the translated simple path, the
     * editor's dirty flag and the editor value. It always returns null.
     */
    public InfoSnippet getValue() {
        String path = getSelectedPath();
        String percpath = OISEditorTool.translate(PercNodeHelper.getSimplePath(path));
        model.setPath(percpath);
        model.setDirty(commonEditor.isDirty());
        // The editor value must be an UnstruData or null, otherwise the cast below throws
        // ClassCastException.
        Object unstructData = getCommonEditor().getValue();
        model.setUnstructData((UnstruData) unstructData);
        return null;
    }

    public String getSelectedPath() {
        return selector.getModel().getPath();
    }

    /**
     * Closing is queued onto the event thread; for editors that are not IUnstruEditor nothing is
     * done.
     */
    public void closeEditorInEDT() {
        if (getCommonEditor() instanceof IUnstruEditor) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    IUnstruEditor unstrucEditor = (IUnstruEditor) getCommonEditor();
                    unstrucEditor.closeEditor();
                }
            });
        }
    }

    @Override
    public void doBeforeClosed() {
        // After a failed init there is no editor to save, so only the close event (type 3) is
        // fired.
        if (closed) {
            // 关闭关闭操作了就可以了
            fireISEditorChanged(new ISEditorEvent(3, null));
            return;
        }

        if (model.isViewChange()) {
            // The close is handed to the whole panel cached under the string form of the integer
            // stored as "quicknew"; for example, 7 becomes key "7".
            OISEditorWholePanel newPanel = (OISEditorWholePanel) OISEditorCache.getCompFromCache(String.valueOf((Integer) OISEditorCache.getObjectFromCache("quicknew")));
            newPanel.doBeforeClosed();
        } else {
            // Prompt only when there are unsaved edits and the model is editable; otherwise close
            // at once.
            if (commonEditor.isDirty() && model.isEditable()) {
                OConfirmFrame alertFrame = new OConfirmFrame(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"),
                        "OISEditor", adapter.getLocalString("ISEditor_OISEditorWholeController_Tip_CloseSaveAlert")) {
                    // No discards the edits, closes the editor and fires the close event.
                    @Override
                    public void btnNoClick() {
                        super.btnNoClick();
                        closeEditorInEDT();
                        // 关闭关闭操作了就可以了
                        fireISEditorChanged(new ISEditorEvent(3, null));
                    }

                    // OK copies the values into the model and lets the controller switch view; no
                    // close event is fired on this path.
                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        getValue();
                        // 切换一下视图
                        controller.changeView();
                    }
                };
                alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_True"));
                alertFrame.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_False"));
                alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
                // The dialog is attached to the frame that contains this panel.
                OBaseFrame editor = OISEditorTool.getParentFrame(this);
                OISEditorTool.addInnerFrame(alertFrame, true, editor);
            } else {
                closeEditorInEDT();
                // 关闭关闭操作了就可以了
                fireISEditorChanged(new ISEditorEvent(3, null));
            }
        }
    }

    @Override
    public void relayout() {
        // Recompute the sizes first so that revalidate lays out with the new values.
        calParameters();
        revalidate();
    }

    //监听模型的状态变更，调整视图
    @Override
    public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
        int changeType = modelChangeEvent.getChangeType();
        // Type 5 signals that the first init finished; return code 1 means success and triggers
        // the one-time component build.
        if (changeType == 5) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    //根据返回码进行不同的操作
                    if (model.getReturncode() == 1) {
                        initComponents();
                        calParameters();
                        closeWaitingPane();
                    } else {
                        // Marks the failure so that doBeforeClosed only fires the close event.
                        closed = true;
                        showErrorLabel(model.getReturnmsg());
                    }
                }
            });
        } else if (changeType == -4) {
            //不可编辑
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Read-only mode: both controls are disabled.
                    selector.setEnabled(false);
                    btnSave.setEnabled(false);
                }
            });
        } else if (changeType == 4) {
            //加载非结构化数据
            startLoadUnstruDataThread();
        } else if (changeType == 1) {
            // Type 1 ends loading and enables both controls unconditionally, unlike
            // loadUnstruData, which follows the cansave flag.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    closeWaitingPane();
                    selector.setEnabled(true);
                    btnSave.setEnabled(true);
                }
            });
        }
    }

    //加载非结构化数据
    private void startLoadUnstruDataThread() {
        // Loading touches Swing components, so it is deferred to the event thread whichever thread
        // raised type 4.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                loadUnstruData();

            }
        });

    }

    //加载非结构化数据
    private void loadUnstruData() {
        // loading开始
        selector.setEnabled(false);
        btnSave.setEnabled(false);

        // Data already held by the model, such as an UnstruData stored by getValue, wins; its path
        // is reloaded instead of the original file path.
        UnstruData unstrucData = model.getUnstructData();
        String unstrucFilePath;
        if (unstrucData == null) {
            unstrucFilePath = model.getUnstructFilePath();
        } else {
            unstrucFilePath = unstrucData.getPath();
        }
        JComponent unstrucEditor = (JComponent) getCommonEditor();
        // With no editor there is nothing to load, so the controls are enabled again and the
        // method returns.
        if (unstrucEditor == null) {
            // loading结束
            selector.setEnabled(true);
            btnSave.setEnabled(model.isCansave());

            return;
        } else {
            if (unstrucEditor instanceof IUnstruEditor) {
                // The editor is kept in the field so completeLoad can be called below.
                unstruEditor = (IUnstruEditor) unstrucEditor;
            }

            // A null path leaves the editor without content.
            if (unstrucFilePath != null) {
                getCommonEditor().setValue(unstrucFilePath);

            }
            // loading结束
            selector.setEnabled(true);
            btnSave.setEnabled(model.isCansave());

            // completeLoad runs only after the controls are enabled again.
            if (unstruEditor != null) {
                unstruEditor.completeLoad();
            }

        }

    }


    /**
     * Returns early while no init thread is recorded; otherwise it marks the editor END before
     * stopping that thread, and any exception is ignored.
     */
    public synchronized void stop() {
        try {
            if (threadInitUnstrucEditor == null) {
                // 非结构化编辑器尚未初始化
                return;
            } else {
                // The END state is set before the thread is stopped, so the editor is already
                // marked as ended.
                if (getCommonEditor() instanceof IUnstruEditor) {
                    ((IUnstruEditor) getCommonEditor()).setEditorState(EditorPane.EditorState.END);
                }
            }
            threadInitUnstrucEditor.stop();
        } catch (Exception e) {
        }
    }

    public CommonEditor getCommonEditor() {
        return commonEditor;
    }

    //设置是否可编辑
    public void setViewEditable(boolean editable) {
        // Both controls follow the flag directly, regardless of the model's cansave flag.
        btnSave.setEnabled(editable);
        selector.setEnabled(editable);
    }
}
