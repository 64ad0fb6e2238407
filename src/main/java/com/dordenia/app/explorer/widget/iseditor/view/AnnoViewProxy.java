/*
 * Wraps the annotation pane of an info editor together with its auto-scanner and controller, and
 * opens a dialog for reviewing tags the scanner found. The constructor picks the allowed
 * annotation types from the snippet's template, gives the scanner the same filter and routes pane
 * actions to an AnnoViewController that holds this proxy. showHandleAutoScanTags builds the review
 * dialog on the Swing thread, and on confirm moves the accepted tags into the annotation pane,
 * subject to a limit of twenty user tags. close stops scanning on the pane.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.OAnnoTagPane;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.controller.AnnoViewController;
import com.dordenia.app.explorer.widget.iseditor.util.AnnoAutoScanner;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 可视化标签层代理
 * 实现标签层的维护操作
 */
public class AnnoViewProxy {
    /**
     * Created in the constructor with this proxy and registered as the annotation pane's action
     * listener.
     */
    private AnnoViewController controller;
    /**
     * 标签快照层
     */
    private OAnnotationPane annoPane;
    /**
     * 标签选择区域
     */
    private OAnnoTagPane annotagPane;
    /**
     * 自动扫描
     */
    private AnnoAutoScanner autoScanner;

    /**
     * Used to locate the parent frame that the review dialog takes its class and icon from and
     * locks.
     */
    private JPanel parentPanel;
    /**
     * 编辑的信息视块
     */
    private InfoSnippet info;
    private UIAdapterUtil adapter;

    /**
     * Both the visible tag types and the scanner filter come from the snippet's template, so the
     * info must be set before the helper calls below.
     */
    public AnnoViewProxy(InfoSnippet info, JPanel parentPanel, boolean hasTopic) {
        this.info = info;
        this.parentPanel = parentPanel;
        adapter = UIAdapterUtil.getInstance();
        controller = new AnnoViewController(this);

        List<String> permAnnoTypes = OISEditorTool.getAnnoTypesString(this.info.getIstemplate());
        annoPane = new OAnnotationPane(permAnnoTypes, hasTopic);

        autoScanner = new AnnoAutoScanner();
        autoScanner.setFilterAnnoType(OISEditorTool.getAnnoTypes(this.info.getIstemplate()));
        annoPane.setAutoScanner(autoScanner);

        // Registering the controller last means it only receives actions from a pane that already
        // has its scanner attached.
        annoPane.addActionListener(controller);
    }

    /**
     * Assigning a new pane here does not attach the scanner or the controller listener that the
     * constructor set up on the first pane.
     */
    public void setAnnoPane(OAnnotationPane annoPane) {
        this.annoPane = annoPane;
    }

    public OAnnotationPane getAnnoPane() {
        return annoPane;
    }

    /**
     * Stays null until showHandleAutoScanTags has built its dialog, and then points to that
     * dialog's tag pane.
     */
    public OAnnoTagPane getAnnotagPane() {
        return annotagPane;
    }

    public void setAnnotagPane(OAnnoTagPane annotagPane) {
        this.annotagPane = annotagPane;
    }

    public AnnoAutoScanner getAutoScanner() {
        return autoScanner;
    }

    public void setAutoScanner(AnnoAutoScanner autoScanner) {
        this.autoScanner = autoScanner;
    }

    public InfoSnippet getInfo() {
        return info;
    }

    public void setInfo(InfoSnippet info) {
        this.info = info;
    }

    public JPanel getParentPanel() {
        return parentPanel;
    }

    public void setParentPanel(JPanel parentPanel) {
        this.parentPanel = parentPanel;
    }

    public AnnoViewController getController() {
        return controller;
    }

    /**
     * 页面关闭
     */
    public void close() {
        // Stops the pane's scanning when the editor closes; a null pane is skipped.
        if (annoPane != null) {
            annoPane.stopScan();
        }

    }

    /**
     * 处理扫描到的标签
     *
     * @param tags 扫描到的标签集
     */
    public void showHandleAutoScanTags(final List<AnnoTag> tags) {
        // The dialog is built later on the Swing event thread, so this method can be called from a
        // non-UI thread and returns at once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                JPanel workpane = new JPanel();
                workpane.setLayout(new BorderLayout());
                workpane.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));

                JPanel toppane = new JPanel();
                toppane.setLayout(new FlowLayout(FlowLayout.LEFT));
                toppane.setOpaque(false);

                JLabel labelTip1 = new JLabel(adapter.getLocalString("ISEditor_Tip_AutoScanAnno1"));
                labelTip1.setFont(adapter.getGlobalFont("BODY_FONT"));
                labelTip1.setForeground(adapter.getGlobalColor("BLACK"));

                JLabel labelTip2 = new JLabel(adapter.getLocalString("ISEditor_Tip_AutoScanAnno2"));
                labelTip2.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
                labelTip2.setForeground(adapter.getGlobalColor("WHITE"));

                toppane.add(labelTip1);
                toppane.add(labelTip2);

                // The review pane is built with the types from a null template, unlike the
                // editor's own pane, and it replaces the annotagPane field.
                final OAnnoTagPane scanTagPane = new OAnnoTagPane(OISEditorTool.getAnnoTypesString(null));
                annotagPane = scanTagPane;
                annotagPane.addTags(tags);

                final OBaseFrame parentFrame = OISEditorTool.getParentFrame(parentPanel);
                // The dialog takes the parent's frame class and icon and cannot be maximized or
                // iconified.
                final ONormalFrame frame = new ONormalFrame("", parentFrame.getFrameClass(), true, new boolean[]{true, true, false});
                frame.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
                frame.setFrameIcon(parentFrame.getFrameIcon());
                frame.setMaximizable(false);
                frame.setIconifiable(false);
                frame.setTitle(adapter.getLocalString("ISEditor_OCatTagPane_Button_Scan"));

                workpane.add(toppane, BorderLayout.NORTH);
                workpane.add(annotagPane, BorderLayout.CENTER);

                frame.setWorkPane(workpane);

                frame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        // The confirm handling is deferred again onto the event thread before it
                        // reads both tag panes.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {

                                // Only the existing user tags are counted against the limit,
                                // together with the scanned tags that pass the filter.
                                List<AnnoTag> oldtags = annoPane.getTagpane().getModel().getUserTags();
                                List<AnnoTag> newtags = scanTagPane.getTags();
                                List<AnnoTag> filierNewTags = new ArrayList<>();
                                if (!newtags.isEmpty()) {
                                    for (int i = 0; i < newtags.size(); i++) {
                                        AnnoTag tag = newtags.get(i);
                                        // Scanned tags with a null or empty category, or with the
                                        // localized "unknown" category, are dropped and never
                                        // counted.
                                        if (tag.getCategory() != null && !tag.getCategory().isEmpty()
                                                && !tag.getCategory().equals(adapter.getLocalString("Pips_AnnoType_Unknown"))) {
                                            filierNewTags.add(tag);
                                        }
                                    }
                                }

                                // For example, 15 existing tags plus 6 kept ones give 21 and are
                                // refused, while 15 plus 5 give 20 and are accepted.
                                if (oldtags.size() + filierNewTags.size() > 20) {
                                    OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "OISEditor",
                                            adapter.getLocalString("ISEditor_OCatTagPane_Tip_AnnoLimit"));
                                    alert.setFrameIcon(parentFrame.getFrameIcon());
                                    alert.setFrameClass(parentFrame.getFrameClass());
                                    if (parentFrame.isShowInWindow())
                                        alert.setShowInWindow(true);
                                    alert.open();
                                    // The alert is locked to the review dialog and the method
                                    // returns, so the dialog stays open and nothing is added.
                                    alert.lockFrame(frame);
                                    return;
                                }

                                // The pane is marked dirty only when at least one tag was actually
                                // added.
                                if (!filierNewTags.isEmpty()) {
                                    annoPane.addTags(filierNewTags);
                                    annoPane.getTagpane().getModel().setDirty(true);
                                }

                                frame.close();
                            }
                        });
                    }
                });

                // Cancel closes the dialog without touching the annotation pane.
                frame.getBtnNo().addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        frame.close();
                    }
                });

                // Window mode is copied from the parent so the dialog opens the same way the
                // parent does.
                if (parentFrame.isShowInWindow())
                    frame.setShowInWindow(true);

                frame.open();
                annotagPane.revalidate();
                annotagPane.repaint();

                // Locking the parent after opening keeps the dialog in front until it is closed.
                frame.lockFrame(parentFrame);

            }
        });

    }


}
