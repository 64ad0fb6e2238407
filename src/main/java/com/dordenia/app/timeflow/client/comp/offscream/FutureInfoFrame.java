/*
 * Builds an internal frame for future items: a background-image toolbar with share and delete
 * buttons above a CommonListPane that this frame configures itself, with a localised result
 * message whose label is hidden. The frame listens to its own buttons and to the pane. For the
 * share and delete commands it reuses a List already carried as the event source, or otherwise
 * reads the pane's current selection, then fires a new event with that list as source. Other pane
 * events pass through unchanged to listeners registered with addActionListener. A hidden glass
 * pane holds a waiting indicator for use as a busy overlay.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/* *
 *
 * @Description:未来列表
 */
public class FutureInfoFrame extends ONormalFrame implements ActionListener {

    private UIAdapterUtil adapter;

    private OToolBarButton shareButton;

    private OToolBarButton deleteButton;

    /**
     * The only list shown; built in initComponents from a configuration fixed here, not passed in
     * by the caller.
     */
    private CommonListPane futurePane; //主列表面板

    private JPanel container;

    private OWaiting waiting;
    private JPanel glassPane;
    /**
     * Global base spacing, doubled to give the right gap after each toolbar button.
     */
    private int space;

    /**
     * Outgoing subscribers in registration order, without duplicates; created in initComponents at
     * the end of the constructor.
     */
    private List<ActionListener> listeners;

    public FutureInfoFrame(String title, String frameclass, boolean hasFunctionPane, boolean[] btnState) {
        super(title, frameclass, hasFunctionPane, btnState);
        getFuncpane().setOpaque(true);
        this.adapter = UIAdapterUtil.getInstance();
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));
        this.getFuncpane().setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        this.waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
        this.waiting.setFocusable(false);

        // Hidden overlay that, once visible, covers the work area with the waiting indicator in
        // the middle of a three-by-three grid.
        this.glassPane = new JPanel();
        this.glassPane.setFocusable(false);
        this.glassPane.setOpaque(false);
        this.glassPane.setVisible(false);
        this.glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
        this.waiting.setPreferredSize(this.waiting.getMinimumSize());
        this.glassPane.add(this.waiting, "cell 1 1");
        // Empty mouse listeners make the visible overlay the target of mouse presses and motion,
        // so those events do not reach the list underneath.
        this.glassPane.addMouseListener(new MouseAdapter() {
        });
        this.glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        this.glassPane.addKeyListener(new KeyAdapter() {
        });
        // When the overlay appears, focus goes to the enclosing frame, away from any control in
        // the list.
        this.glassPane.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                requestFocusInWindow();
            }
        });
        this.setGlassPane(this.glassPane);
        // Runs after the adapter and spacing are set, because the toolbar reads both.
        initComponents();
    }

    /**
     * Lays out the toolbar above the list and registers this frame on the pane so pane events flow
     * through actionPerformed.
     */
    private void initComponents() {
        this.listeners = new ArrayList();
        final JPanel toolBar = createToolBar();
        final JPanel toolBarContainer = new JPanel(new BorderLayout());
        this.container = new JPanel(new BorderLayout());

        TimeFlowListConfig.FunctionEnum[] functions = {TimeFlowListConfig.FunctionEnum.Anchor,
                TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.More};
        // The function entries, the flag, the Future apply type and the comparator for the key
        // start_asc are all handed to TimeFlowListConfig; the frame does no ordering of its own.
        TimeFlowListConfig config = new TimeFlowListConfig(functions, true, TimeFlowListConfig.ApplyEnum.Future, TimeFlowUtils.createComparator("start_asc"));
        String showMsg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Future_ResultMsg");
        this.futurePane = new CommonListPane(config, showMsg);
        // The message passed to the pane is kept, but its label is hidden straight away.
        this.futurePane.showResultLabel(false);
        futurePane.setAutoscrolls(true);
        futurePane.addActionListener(this);
        this.container.add(this.futurePane);

        toolBarContainer.add(toolBar, BorderLayout.NORTH);
        toolBarContainer.add(this.container, BorderLayout.CENTER);
        this.setWorkPane(toolBarContainer);
    }

    private JPanel createToolBar() {
        final JPanel toolBar = new OImagePanel((BufferedImage) adapter.getLocalImage("timeflow/editor/bg.jpg"),
                OImagePanel.DisplayMode.STRETCH);
        toolBar.setOpaque(false);
        // Both buttons share cell 0 0 of one right-aligned column, so they sit side by side at the
        // right edge, each followed by a gap of twice SPACING.
        toolBar.setLayout(new MigLayout("insets 0", "[100%,right]", "[100%,center]"));
        toolBar.setPreferredSize(new Dimension(100, adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")));

        /* 分享按钮 */
        this.shareButton = new OToolBarButton();
        // Three images per button; the share button repeats its enabled image in the third slot.
        Image[] shareImgs = new Image[3];
        shareImgs[0] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
        shareImgs[1] = adapter.getLocalImage("timeflow/editor/share_disabled.png");
        shareImgs[2] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
        shareButton.setButtonIcons(shareImgs);
        shareButton.setText(adapter.getLocalString("TimeFlow_Share_Btn_Share"));
        shareButton.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        shareButton.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        shareButton.setActionCommand("batchshare");
        shareButton.addActionListener(this);
        toolBar.add(shareButton, "cell 0 0, gapright " + (space * 2));

        /* 删除按钮 */
        this.deleteButton = new OToolBarButton();
        // The delete button uses the same image in all three slots.
        Image[] deleteImgs = new Image[3];
        deleteImgs[0] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteImgs[1] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteImgs[2] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteButton.setButtonIcons(deleteImgs);
        deleteButton.setText(adapter.getGlobalString("Global_Button_Del"));
        deleteButton.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        // The command here is batchdelete, unlike the batchdeleteone of CommonListFrame.
        deleteButton.setActionCommand("batchdelete");
        deleteButton.addActionListener(this);
        toolBar.add(deleteButton, "cell 0 0, gapright " + (space * 2));

        return toolBar;
    }


    /**
     * For share and delete, an event whose source is already a List supplies the items directly. A
     * click on a toolbar button has the button as source, so it falls back to the pane's current
     * selection. Either way a new event with id 1 and the list as source is fired, even when the
     * list is empty. All other commands are forwarded with their original source.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("batchshare".equals(command)) {
            List<TimeFlowISNode[]> selects = null;
            if (e.getSource() instanceof List) {
                selects = (List<TimeFlowISNode[]>) e.getSource();
            } else {
                selects = futurePane.getListViewPane().getSelectedIsViews();
            }
            ActionEvent ex = new ActionEvent(selects, 1, command);
            fireActionEvent(ex);
        } else if ("batchdelete".equals(command)) {
            List<TimeFlowISNode[]> selects = null;
            if (e.getSource() instanceof List) {
                selects = (List<TimeFlowISNode[]>) e.getSource();
            } else {
                selects = futurePane.getListViewPane().getSelectedIsViews();
            }
            ActionEvent ex = new ActionEvent(selects, 1, command);
            fireActionEvent(ex);
        } else {
            fireActionEvent(e);
        }
    }

    /**
     * Duplicates are judged by equals and ignored, so a listener added twice is called once per
     * event.
     */
    public void addActionListener(ActionListener l) {
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeActionListener(ActionListener l) {
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }

    /**
     * Calls listeners on the caller's thread in the order they were added; changing the list from
     * inside a callback makes the ArrayList iterator throw ConcurrentModificationException.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : this.listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Gives callers the same pane instance that feeds events to this frame, so changes made
     * through it show in the frame.
     */
    public CommonListPane getFuturePane() {
        return futurePane;
    }

}
