/*
 * An internal frame that shows two lists of marked time-flow entries, anchored items and untreated
 * items, with a tab strip switching which list fills a shared container. The constructor builds a
 * hidden glass pane holding a waiting indicator, then initComponents assembles the toolbar, the
 * tabs and the two CommonListPane instances. Toolbar buttons, list pane actions and tab changes
 * all call back into this frame. Batch share and batch delete are re-fired with the selected
 * entries as the event source, other actions are passed on unchanged, and curIndex decides which
 * list a selection is read from.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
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

/**
 * 快捷列表窗口. <br/>
 * 该列表窗口主要用于基于不同类型的已标注信息列表管理，包括锚点、未处理等快捷信息。
 */

public class MarkedInfoFrame extends ONormalFrame implements ActionListener, ItemSelectionListener {
    /**
     * Tab identifiers passed to addTabItem and read back from ItemSelectionEvent data; curIndex
     * holds one of these two values.
     */
    public static final int MARK_INDEX = 1;
    public static final int UNTREATED_INDEX = 2;
    private UIAdapterUtil adapter;
    // 批量分享按钮
    private OToolBarButton shareButton;
    // 批量删除按钮
    private OToolBarButton deleteButton;
    // 标签列表控件，用于切换不同标签的列表
    private OTabbedList tabbedList;
    // 快捷列表控件
    private CommonListPane markedPane;
    private CommonListPane untreatedPane;
    /**
     * Identifies the list currently placed in container; set to MARK_INDEX in initComponents and
     * changed only by itemValueChanged.
     */
    private int curIndex;

    private JPanel container;
    private OWaiting waiting;
    private JPanel glassPane;
    /**
     * Base spacing unit from the global sizes; each toolbar button gets a right gap of four times
     * this value.
     */
    private int space;
    // 事件集合
    private List<ActionListener> listeners;


    public MarkedInfoFrame(String title, String frameclass, boolean hasFunctionPane,
                           boolean[] btnState) {
        super(title, frameclass, hasFunctionPane, btnState);
        getFuncpane().setOpaque(true);
        // adapter must be assigned before initComponents runs, because createToolBar and
        // createTabbedList both read it.
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));
        // 默认背景色
        getFuncpane().setBackground(adapter.getGlobalColor("SOFT_BLUE"));

        waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
        // 统一设置不能获取焦点
        waiting.setFocusable(false);
        glassPane = new JPanel();
        glassPane.setFocusable(false);
        glassPane.setOpaque(false);
        glassPane.setVisible(false);
        // A three-by-three grid whose centred middle cell, "cell 1 1", holds the waiting
        // indicator.
        glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]",
                "[40%][30%,center][40%]"));
        // Pins the indicator's preferred size to its minimum so the layout sizes it from its
        // minimum.
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // While the glass pane is visible, these empty mouse and motion listeners make it the
        // target of mouse events, so clicks and hovers do not reach the frame content beneath.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        // 按键事件直接吞掉
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // Each time the glass pane is shown, focus is requested for the frame itself, taking it
        // away from the content components.
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                MarkedInfoFrame.this.requestFocusInWindow();
            }
        });
        setGlassPane(glassPane);
        initComponents();
    }


    /**
     * Builds the tree: toolbar at the top, then the tab strip above container. container holds one
     * list pane at a time, and the listeners list is created here before any listener can be
     * registered.
     */
    private void initComponents() {
        // 事件集合
        listeners = new ArrayList<ActionListener>();
        // 工具栏
        JPanel toolBar = createToolBar();
        // 组装工具栏和列表区域
        JPanel toolBarContainer = new JPanel(new BorderLayout());
        // 列表切换
        tabbedList = createTabbedList();
        // 标签列表与快捷列表的容器
        JPanel tabbedContainer = new JPanel(new BorderLayout());
        // 快捷列表容器
        container = new JPanel(new BorderLayout());

        // 初始化标注信息面板
        TimeFlowListConfig.FunctionEnum[] markFunctions = new TimeFlowListConfig.FunctionEnum[]{
                TimeFlowListConfig.FunctionEnum.Anchor, TimeFlowListConfig.FunctionEnum.None,
                TimeFlowListConfig.FunctionEnum.More};
        // The two panes differ in their function buttons, their apply type and the key passed to
        // createComparator, "start_desc" for marks and "update_desc" for untreated items.
        TimeFlowListConfig markConfig = new TimeFlowListConfig(markFunctions, true,
                TimeFlowListConfig.ApplyEnum.Mark, TimeFlowUtils.createComparator("start_desc"));
        String markShowMsg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Mark_ResultMsg");
        markedPane = new CommonListPane(markConfig, markShowMsg);

        // 初始化未处理信息面板
        TimeFlowListConfig.FunctionEnum[] untreatedFunctions = new TimeFlowListConfig.FunctionEnum[]{
                TimeFlowListConfig.FunctionEnum.None,
                TimeFlowListConfig.FunctionEnum.Quickdo, TimeFlowListConfig.FunctionEnum.More};
        TimeFlowListConfig untreatedConfig = new TimeFlowListConfig(untreatedFunctions,
                true, TimeFlowListConfig.ApplyEnum.Untreated,
                TimeFlowUtils.createComparator("update_desc"));
        String untreatedShowMsg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Untreated_ResultMsg");
        untreatedPane = new CommonListPane(untreatedConfig, untreatedShowMsg);
        markedPane.setAutoscrolls(true);
        untreatedPane.setAutoscrolls(true);
        // Only the marked pane is added at first, matching curIndex = MARK_INDEX and the first tab
        // being selected in createTabbedList.
        container.add(markedPane);

        tabbedContainer.add(tabbedList, BorderLayout.NORTH);
        tabbedContainer.add(container, BorderLayout.CENTER);

        // 组装工具窗口
        toolBarContainer.add(toolBar, BorderLayout.NORTH);
        toolBarContainer.add(tabbedContainer, BorderLayout.CENTER);
        // 添加工作面板
        setWorkPane(toolBarContainer);
        // 默认锚点
        curIndex = MARK_INDEX;
        // 事件

        tabbedList.addItemSelectionListener(this);
        // Routing both panes' actions through this frame lets actionPerformed rewrap batch
        // commands and forward everything else to the frame's own listeners.
        markedPane.addActionListener(this);
        untreatedPane.addActionListener(this);


    }

    /**
     * Both buttons go into cell 1 0, the right-aligned 30% column, so they sit side by side; with
     * space = 5 each gets "gapright 20".
     */
    private JPanel createToolBar() {
        // 工具条
        JPanel toolBar = new OImagePanel((BufferedImage) adapter
                .getLocalImage("timeflow/editor/bg.jpg"),
                OImagePanel.DisplayMode.STRETCH);
        toolBar.setOpaque(false);
        toolBar.setLayout(new MigLayout("insets 0", "[70%,left][30%,right]", "[100%,center]"));
        toolBar.setPreferredSize(new Dimension(100, adapter
                .getGlobalBaseSize("TOP_WORKPANE_HEIGHT")));
        // 批量分享按钮
        shareButton = new OToolBarButton();
        // Three-slot icon array: the share button uses the enabled image in slots 0 and 2 and the
        // disabled image in slot 1.
        Image[] shareImgs = new Image[3];
        shareImgs[0] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
        shareImgs[1] = adapter.getLocalImage("timeflow/editor/share_disabled.png");
        shareImgs[2] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
        shareButton.setButtonIcons(shareImgs);
        shareButton.setText(adapter.getLocalString("TimeFlow_Share_Btn_Share"));
        shareButton.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        shareButton.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        // actionPerformed matches these command strings literally, so renaming one means changing
        // its check there too.
        shareButton.setActionCommand("batchshare");
        shareButton.addActionListener(this);
        // Setting the minimum to the preferred size keeps MigLayout from shrinking the button
        // below its natural size.
        shareButton.setMinimumSize(shareButton.getPreferredSize());
        toolBar.add(shareButton, "cell 1 0,gapright " + (space * 4));

        // 批量删除按钮
        deleteButton = new OToolBarButton();
        Image[] deleteImgs = new Image[3];
        deleteImgs[0] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteImgs[1] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteImgs[2] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteButton.setButtonIcons(deleteImgs);
        deleteButton.setText(adapter.getGlobalString("Global_Button_Del"));
        deleteButton.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        deleteButton.setActionCommand("batchdelete");
        deleteButton.setMinimumSize(deleteButton.getPreferredSize());
        deleteButton.addActionListener(this);
        toolBar.add(deleteButton, "cell 1 0,gapright " + (space * 4));
        return toolBar;
    }


    private OTabbedList createTabbedList() {
        // Anonymous subclass that draws an underline beneath the selected tab's text after the
        // default painting.
        OTabbedList tabs = new OTabbedList() {
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                for (OTabbedListModel.TabbedItem tabbedItem : getModel().getItems()) {
                    if (tabbedItem.getSelected()) {
                        FontMetrics fm = g.getFontMetrics(getModel().getTxtFont());
                        Rectangle r = tabbedItem.getArea();
                        // The line spans the text width, capped at the tab width minus the model
                        // space on each side, and is centred. With width 100, space 10 and text
                        // 120 wide, the length is min(80, 120) = 80 and lineX = r.x + 10.
                        int lineLength = Math
                                .min(r.width - 2 * getModel().getSpace(),
                                        fm.stringWidth(tabbedItem.getSname()));
                        int lineX = r.x + (r.width - lineLength) / 2;
                        g.setColor(getModel().getItemSelectedTxtColor());
                        // Drawn at r.y + r.height, the bottom edge of the tab's area.
                        g.drawLine(lineX, r.y + r.height, lineX + lineLength, r.y + r.height);
                    }
                }
            }
        };

        OTabbedListModel tabModel = tabs.getModel();
        tabModel.setItemWidth(adapter.getGlobalBaseSize("TAB_WIDTH"));
        Color lightBlue = adapter.getGlobalColor("LIGHT_BLUE");
        Color black = adapter.getGlobalColor("BLACK");
        Color white = adapter.getGlobalColor("WHITE");
        // Every background, hover, pressed and border colour is white, so tabs differ only by text
        // colour, bold font and the underline.
        tabModel.setBackGroundColor(white);
        tabModel.setItemNoSelectedBackColor(white);
        tabModel.setItemHoverBackColor(white);
        tabModel.setItemHoverTxtColor(lightBlue);
        tabModel.setItemPressedBackColor(white);
        tabModel.setItemSelectedBackColor(white);
        tabModel.setItemSelectedTxtColor(lightBlue);
        tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
        tabModel.setTxtColor(black);
        tabModel.setSelectedLineColor(lightBlue);
        tabModel.setBorderColor(white);
        tabModel.setNoSelectBorderColor(white);
        tabModel.setRoundSize(0);
        tabModel.setHeaderSpace(0);
        tabModel.setBottomSpace(0);
        tabs.setPreferredSize(new Dimension(100, adapter
                .getGlobalBaseSize("MSGCENTER_TABBEDLIST_HEIGHT")));
        // The values stored with each tab are what itemValueChanged later receives as event data.
        tabs.addTabItem(adapter.getLocalString("TimeFlow_Mark_TabItem_AnchorName"), MARK_INDEX);
        tabs.addTabItem(adapter.getLocalString("TimeFlow_Mark_TabItem_UntreatedName"), UNTREATED_INDEX);
        // Position 0 is the anchor tab, added first. The frame registers as selection listener
        // only later in initComponents, so this call does not reach itemValueChanged.
        tabs.setSelectedIndex(0);
        return tabs;
    }

    /**
     * For batch commands the selection comes from the event source if it is a List, otherwise from
     * the pane named by curIndex. It is re-fired as a new event whose source is that list, with id
     * 1 and the same command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("batchshare".equals(command)) {
            List<TimeFlowISNode[]> selects = null;
            if (e.getSource() instanceof List) {
                selects = (List) e.getSource();
            } else {
                // Any curIndex other than MARK_INDEX reads the untreated pane.
                if (curIndex == MARK_INDEX) {
                    selects = markedPane.getListViewPane().getSelectedIsViews();
                } else {
                    selects = untreatedPane.getListViewPane().getSelectedIsViews();
                }
            }

            // Listeners receive the selected entries through getSource(), not through the original
            // button.
            ActionEvent ex = new ActionEvent(selects, 1, command);
            fireActionEvent(ex);
        } else if ("batchdelete".equals(command)) {
            List<TimeFlowISNode[]> selects = null;
            if (e.getSource() instanceof List) {
                selects = (List) e.getSource();
            } else {
                if (curIndex == MARK_INDEX) {
                    selects = markedPane.getListViewPane().getSelectedIsViews();
                } else {
                    selects = untreatedPane.getListViewPane().getSelectedIsViews();
                }
            }

            ActionEvent ex = new ActionEvent(selects, 1, command);
            fireActionEvent(ex);
        } else {
            // Commands other than the two batch ones are forwarded as the same event object.
            fireActionEvent(e);
        }
    }

    /**
     * Duplicates are ignored, so a listener registered twice is still notified once per event.
     */
    public void addActionListener(ActionListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Notifies listeners synchronously in registration order on the calling thread.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Swaps the visible pane only when the data is one of the two tab identifiers and differs from
     * curIndex. Null, unknown values or reselecting the current tab leave everything unchanged.
     */
    public void itemValueChanged(ItemSelectionEvent e) {
        Integer index = (Integer) e.getData();
        // The null check comes first because comparing the Integer with an int unboxes it.
        if (index != null && index == MARK_INDEX && curIndex != MARK_INDEX) {
            container.removeAll();
            container.add(markedPane);
            curIndex = MARK_INDEX;
            // The container's children changed after layout, so the frame must be revalidated and
            // repainted to show the new pane.
            revalidate();
            repaint();
        } else if (index != null && index == UNTREATED_INDEX && curIndex != UNTREATED_INDEX) {
            container.removeAll();
            container.add(untreatedPane);
            curIndex = UNTREATED_INDEX;
            revalidate();
            repaint();
        }
    }

    /**
     * Returns the live pane instance held by this frame, as does getUntreatedPane.
     */
    public CommonListPane getMarkedPane() {
        return markedPane;
    }

    public CommonListPane getUntreatedPane() {
        return untreatedPane;
    }
}
