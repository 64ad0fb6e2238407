/*
 * Builds an internal frame with a background-image toolbar holding share and delete buttons above
 * a CommonListPane made from the caller's config, plus a hidden glass pane that centres a waiting
 * indicator over the content. The frame listens both to its own buttons and to the list pane.
 * Button clicks become new events whose source is the list's current selection, while every other
 * pane event is passed on unchanged. Outside code receives both kinds only through listeners
 * registered with addActionListener.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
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
 * @Description:通用列表
 */
public class CommonListFrame extends ONormalFrame implements ActionListener {

    private UIAdapterUtil adapter;

    private OToolBarButton shareButton;

    private OToolBarButton deleteButton;

    private CommonListPane listPane; //主列表面板

    /**
     * Supplied by the caller and handed unchanged to the list pane in initComponents; the frame
     * reads nothing else from it.
     */
    private TimeFlowListConfig config;

    private JPanel container;

    private OWaiting waiting;
    private JPanel glassPane;
    /**
     * Global base spacing, doubled to give the right gap after each toolbar button.
     */
    private int space;

    /**
     * Outgoing subscribers in registration order, without duplicates; created inside
     * initComponents, which runs as the last step of the constructor.
     */
    private List<ActionListener> listeners;

    public CommonListFrame(String title, String frameclass, boolean hasFunctionPane, boolean[] btnState, TimeFlowListConfig config) {
        super(title, frameclass, hasFunctionPane, btnState);
        this.config = config;
        getFuncpane().setOpaque(true);
        this.adapter = UIAdapterUtil.getInstance();
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));
        this.getFuncpane().setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        this.waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
        this.waiting.setFocusable(false);

        // Hidden overlay that, once made visible, covers the work area and shows the waiting
        // indicator in the middle cell of a three-by-three grid.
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
        // When the overlay appears, focus moves to the frame itself, the enclosing instance,
        // taking it away from any control in the list.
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
     * Puts the toolbar in the north and the list pane in the centre, and registers this frame on
     * the pane so pane events flow through actionPerformed.
     */
    private void initComponents() {
        this.listeners = new ArrayList();
        final JPanel toolBar = createToolBar();
        final JPanel toolBarContainer = new JPanel(new BorderLayout());
        this.container = new JPanel(new BorderLayout());

        // The second argument is the pane's message text; it is empty here, while FutureInfoFrame
        // passes a localised message.
        this.listPane = new CommonListPane(this.config, "");
        listPane.setAutoscrolls(true);
        listPane.addActionListener(this);
        this.container.add(this.listPane);

        toolBarContainer.add(toolBar, BorderLayout.NORTH);
        toolBarContainer.add(this.container, BorderLayout.CENTER);
        this.setWorkPane(toolBarContainer);
    }

    /**
     * Both buttons go into the same cell 0 0 of a single right-aligned column, so they sit side by
     * side at the right edge; with a SPACING of 5, each has a 10-pixel gap on its right.
     */
    private JPanel createToolBar() {
        final JPanel toolBar = new OImagePanel((BufferedImage) adapter.getLocalImage("timeflow/editor/bg.jpg"),
                OImagePanel.DisplayMode.STRETCH);
        toolBar.setOpaque(false);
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
        // This frame fires batchdeleteone, not the batchdelete of FutureInfoFrame, so listeners
        // must match this exact string.
        deleteButton.setActionCommand("batchdeleteone");
        deleteButton.addActionListener(this);
        toolBar.add(deleteButton, "cell 0 0, gapright " + (space * 2));

        return toolBar;
    }


    /**
     * Both button commands read the pane's selection at click time and fire a fresh event with id
     * 1 whose source is that List, so listeners cast getSource() to get the items; there is no
     * check, so an empty selection still fires. Any other command, including those raised by the
     * list pane, is forwarded with its original source.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("batchshare".equals(command)) {
            List<TimeFlowISNode[]> selects = listPane.getListViewPane().getSelectedIsViews();
            ActionEvent ex = new ActionEvent(selects, 1, command);
            fireActionEvent(ex);
        } else if ("batchdeleteone".equals(command)) {
            List<TimeFlowISNode[]> selects = listPane.getListViewPane().getSelectedIsViews();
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
     * Calls listeners on the caller's thread in the order they were added; adding or removing a
     * listener from inside a callback makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : this.listeners) {
            l.actionPerformed(e);
        }
    }

    public CommonListPane getListPane() {
        return listPane;
    }

}
