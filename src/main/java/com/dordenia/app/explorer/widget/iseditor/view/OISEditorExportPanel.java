/*
 * Shows a panel for an export run: a waiting indicator, a cancel button and an error label. Setup
 * wires an OISEditorExportController to the export model, registers the panel as the model's
 * change listener and lays out the parts; it then starts the export thread when the model's return
 * code is positive, or otherwise shows the model's return message. The export model reports
 * progress, conflicts, rename prompts and completion through change events. Each event is turned
 * into UI work on the Swing thread, such as a progress message, a conflict or rename frame from
 * the controller, or a close event.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorExportController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OWaitingModel;
import com.dordenia.sysplat.common.paint.OPaintTool;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * 导出异步执行窗口
 */
public class OISEditorExportPanel extends OISEditorPanel implements ISEditorModelChangeListener {
    /**
     * The same model the superclass holds, narrowed to the export type; the constructor casts it,
     * so any other model type fails there.
     */
    private OISEditorExportModel model;
    private OISEditorExportController controller;
    private OButtonEx btnCancel;
    private JLabel error;

    public OISEditorExportPanel(OISEditorPanelModel model) {
        super(model);
        this.model = (OISEditorExportModel) parentModel;
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        controller = new OISEditorExportController();
        controller.setPage(this);
        controller.setModel(model);
        // The listener is added before the export thread starts, so events the thread fires from
        // its first step reach this panel.
        model.addISEditorModelChangeListener(this);
        // initComponents must run before calParameters, because the layout reads the cancel
        // button's default size.
        initComponents();
        calParameters();
        addComponents();
        // A return code of zero or below means the export cannot run, so no thread is started and
        // the message is shown instead.
        if (model.getReturncode() > 0) {
            model.startExportThread();
        } else {
            layeredPane.removeAll();
            error.setText(model.getReturnmsg());
            showErrorPane();
        }
    }

    @Override
    public void initComponents() {
        error = new JLabel();
        error.setHorizontalAlignment(JLabel.CENTER);
        error.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
        btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancel.setActionCommand("CANCEL_EXPORT");
        btnCancel.addActionListener(controller);
    }

    @Override
    public void calParameters() {
        // The waiting area fills the width and stops six spacing units plus a button height above
        // the bottom, e.g. work height 300, button height 30 and space 5 give 300 − 30 − 30 = 240.
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
                model.getHeightWorkPanel() - btnCancel.getDefaultSize().height - 6 * model.getSpace());

        // The button sits two spacing units in from the bottom-right corner; with width 400 and an
        // 80×30 button at space 5 its origin is (310, 260).
        btnCancel.setBounds(
                model.getWidthWorkPanel() - btnCancel.getDefaultSize().width - 2 * model.getSpace(),
                model.getHeightWorkPanel() - btnCancel.getDefaultSize().height - 2 * model.getSpace(),
                btnCancel.getDefaultSize().width, btnCancel.getDefaultSize().height);

        // The error label covers everything above the button's band, e.g. 300 − 30 − 10 = 260
        // high.
        error.setBounds(0, 0, model.getWidthWorkPanel(),
                (int) (model.getHeightWorkPanel() - btnCancel.getDefaultSize().getHeight() - 2 * model.getSpace()));

    }

    @Override
    public void addComponents() {
        // Only the cancel button is added to the layered pane here.
        layeredPane.add(btnCancel, new Integer(100));
        layeredPane.setVisible(true);

    }

    @Override
    public void doBeforeClosed() {
        // The close event is deferred to the event thread rather than fired directly.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
            }
        });

    }

    /**
     * 展示等待页面
     */
    @Override
    public void showWaitingPane() {
        waitingPanel.setVisible(true);
    }

    /**
     * 精简显示处理中止的情形
     */
    private void showErrorPane() {
        // Everything is cleared so only the centered error text remains, without the cancel button
        // or the waiting area.
        layeredPane.removeAll();
        layeredPane.add(error, 300);
    }

    public OWaiting getWaiting() {
        return waitingPanel;
    }

    @Override
    public void fireISEditorModelChanged(ISEditorModelChangeEvent event) {
        // Change types: −1 is progress, 0 is a conflict carrying a ConflictResolutionEx as source,
        // 11 is a rename prompt and 1 is completion; any other value is ignored. All UI work is
        // queued on the event thread because these events may come from the export thread.
        if (event.getChangeType() == -1) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Before the first snippet is processed, a generic start message is shown.
                    if (model.getCurInfoSnippet() == null) {
                        waitingPanel.setModel(new OWaitingModel(adapter.getLocalString("ISEditor_ExportPanel_Tip_StartExport")));
                    } else {
                        // The title is cut to fit the width left after 30 spacing units and the
                        // width of the saving template text, e.g. 400 − 150 − template width at
                        // space 5, and then formatted into that template.
                        String showmsg = OPaintTool.cutTextForWidth(InfoSnippetHelper.getLocalTitleByInfo(model.getCurInfoSnippet()),
                                model.getWidthWorkPanel() - model.getSpace() * 30 - adapter.getStringW(waitingPanel.getFont(),
                                        adapter.getLocalString("ISEditor_BatchModel_Tip_Saving")), waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
                        waitingPanel.setModel(new OWaitingModel(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), showmsg)));
                    }
                    waitingPanel.repaint();
                    showWaitingPane();
                }
            });

        } else if (event.getChangeType() == 0) {
            // The event source is cast before the Runnable is queued, so the conflict object is
            // captured as the event delivers it.
            final ConflictResolutionEx resolution = (ConflictResolutionEx) event.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    controller.showISConflictFrame(resolution);
                }
            });

        } else if (event.getChangeType() == 11) {
            // The rename alert shows the model's return message as it stands when the queued task
            // runs.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    controller.showAlertRenameFrame(model.getReturnmsg());
                }
            });

        } else if (event.getChangeType() == 1) {
            // Finishing the export closes the editor in the same way doBeforeClosed does.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
                }
            });
        }
    }
}
