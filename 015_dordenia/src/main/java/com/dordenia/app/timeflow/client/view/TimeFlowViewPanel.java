/*
 * Builds the layered time-flow browsing panel: a sky background, an overlay, the time-block
 * content panel, the time axis, the scale arrow and a search pane, stacked in a JLayeredPane at
 * fixed depths. The constructor creates and positions these components. setTimeFlowController must
 * be called before any change or long-press handler runs, because those handlers report to
 * mController. Axis, scale and content-panel changes rebuild data loaders and push the axis
 * model's period and view window into the content panel, then send the date under the axis point
 * back to the controller. Long-press commands and the mark/future buttons drive cursors,
 * controller actions and two separate list frames, coordinated by the markedChanged and
 * markedPaneChanged flags.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.comp.background.OBackGround;
import com.dordenia.app.timeflow.client.comp.background.OSky;
import com.dordenia.app.timeflow.client.comp.event.LongPressEvent;
import com.dordenia.app.timeflow.client.comp.event.LongPressListener;
import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.client.comp.offscream.FuturePane;
import com.dordenia.app.timeflow.client.comp.offscream.MarkedPane;
import com.dordenia.app.timeflow.client.comp.offscream.TimeFlowListFrame;
import com.dordenia.app.timeflow.client.comp.search.SearchDataLoader;
import com.dordenia.app.timeflow.client.comp.search.SearchPane;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.OTimeAreaContentLayout;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.OTimeAreaContentPanel;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeAreaContentDataLoader;
import com.dordenia.app.timeflow.client.comp.timeaxis.OTimeAxis;
import com.dordenia.app.timeflow.client.comp.timeaxis.OTimeAxisModel;
import com.dordenia.app.timeflow.client.comp.timescale.OTimeScale;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLayeredPane;

/**
 * view类，时间流浏览界面，继承自BasePanel。
 */
public class TimeFlowViewPanel extends BasePanel implements LongPressListener, ActionListener {

    // 工作区大小
    private Dimension mWorkPaneSize = null;

    // 多层面板，各组件按层叠放
    private JLayeredPane mLayeredPane;

    // 一些公共通用变量，宽高，在各个区域放置
    private UIAdapterUtil mAdapter;

    // 动画GlassPane
    AnimationGlassPane mAnimationGlassPane;

    // 星空背景
    private OSky mBackPane;

    /**
     * Placed on the top layer over the content area. init hides it, and the "RETURN" action hides
     * it again.
     */
    private SearchPane mSearchPane;

    /**
     * Frame that lists marked cards. It stays null until the first "mark" action and is rebuilt
     * whenever the previous one has been closed.
     */
    private TimeFlowListFrame markedFrame;

    /**
     * Frame that lists future cards, created and reused the same way as markedFrame.
     */
    private TimeFlowListFrame futureFrame;

    //时间流组件层(浮层)
    private OBackGround mBackGround;

    /**
     * Built in setTimeFlowController. The change handlers install new local loaders on the content
     * panel instead of replacing this field.
     */
    private TimeAreaContentDataLoader dLoader;

    private SearchDataLoader searchLoader;

    // 时间轴
    private OTimeAxis mTimeAxis;

    // 时间刻度箭头
    private OTimeScale mTimeScale;

    // 右键功能菜单
    private OPopupMenu mActionMenu;

    // 时间块绘制区域
    private OTimeAreaContentPanel mTimeAreaINodePanel;

    // 通讯控制器
    private TimeFlowController mController;

    // Model
    private TimeFlowModel mModel;

    private OTimeAreaINode mCurrentNode;

    /**
     * Owning view. The content panel and search pane receive it in initComponents, and the list
     * frames are locked to it.
     */
    private TimeFlowView frame;

    /**
     * While true, the next "dataloadcompleted" long-press requeries any open list frames. In this
     * class only its setter makes it true.
     */
    private boolean markedPaneChanged;

    /**
     * Set by the "anchor" command. While true, the hover commands "26" and "27" leave the cursor
     * unchanged.
     */
    private boolean markedChanged;

    /**
     * The size and frame are stored before init because calParameters reads the size and
     * initComponents passes the frame on.
     */
    public TimeFlowViewPanel(Dimension paramViewPanelSize, TimeFlowView frame) {
        super();
        mWorkPaneSize = paramViewPanelSize;
        this.frame = frame;
        mLayeredPane = new JLayeredPane();
        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        this.add(mLayeredPane);
        // init needs the adapter, because calParameters reads every global and local size from it.
        mAdapter = UIAdapterUtil.getInstance();
        /**
         * 初始化组件和数据。
         */
        init();
        // Runs before any controller is attached, so the content panel gets its time area before
        // it has a data loader.
        initData();
    }

    /**
     * Call this once after construction. It fixes the granularity at 10080 (7 × 24 × 60, one week
     * in the minutes that setTimeGranular documents) and builds the first loaders from the full
     * work-pane size.
     */
    public void setTimeFlowController(TimeFlowController controller) {
        mController = controller;
        mTimeAreaINodePanel.setTimeGranular(10080);
        dLoader = new TimeAreaContentDataLoader(mWorkPaneSize.width, mWorkPaneSize.height, (int)mTimeAreaINodePanel.getTimeGranular());
        dLoader.setController(mController);
        mTimeAreaINodePanel.setDataLoader(dLoader);
        searchLoader = new SearchDataLoader();
        searchLoader.setController(mController);
        mSearchPane.setDataLoader(searchLoader);
        // The controller keeps the search pane so it can deliver query results to it.
        mController.setQueryPane(mSearchPane);
        /**
         * listener
         */
        getmTimeAxis().addChangeListener(mController);
        // The controller becomes the change listener of the axis, the content panel and the scale,
        // so user changes on any of the three go to it.
        mTimeAreaINodePanel.addChangeListener(mController);
        mTimeScale.addChangeListener(mController);
        // Refreshes again now that a data loader is attached.
        refreshData();
    }

    public TimeFlowModel getModel() {
        return mModel;
    }

    public void setModel(TimeFlowModel model) {
        this.mModel = model;
    }

    public void setAnimationGlassPane(AnimationGlassPane pane) {
        mAnimationGlassPane = pane;
    }

    public OTimeAreaContentPanel getmTimeAreaINodePanel() {
        return mTimeAreaINodePanel;
    }

    /**
     * 初始化构件.
     */
    private void init() {
        // 初始化组件
        initComponents();
        // 计算时间区域
        calParameters();
        // 添加子层
        addComponents();
        // The search pane is added on layer 70 but stays hidden until it is shown.
        mSearchPane.setVisible(false);
    }

    /**
     * Forwards the sleep state to the sky background.
     */
    public void setSleep(boolean sleep) {
        this.mBackPane.setSleep(sleep);
    }


    private void initData() {
        refreshData();
    }

    /**
     * Copies the axis model's period start and end, view start and end, and granularity into the
     * content panel, always forcing an update.
     */
    public void refreshData() {
        mTimeAreaINodePanel.setTimeArea(getmTimeAxis().getModel().getDtTimePeriodStart(), getmTimeAxis().getModel().getDtTimePeriodEnd(),
                getmTimeAxis().getModel().getDtTimeViewStart(), getmTimeAxis().getModel().getDtTimeViewEnd(), getmTimeAxis().getModel()
                        .getlTimeGranular(), true);
    }


    /**
     * 初始化各个组件.
     */
    public void initComponents() {
        /**
         * 初始化弹出菜单
         */
        mActionMenu = new OPopupMenu();
        // Shows a hand cursor whenever the mouse moves over the popup menu.
        mActionMenu.addMouseMotionListener(new MouseAdapter() {

            public void mouseMoved(MouseEvent event) {
                mActionMenu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        /**
         * 根据注册时间计算时间轴起点并设置
         */
        SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Shifts the current user's registration date by -4 units of the kind that OriDate.dateAdd
        // selects with code 2. Formatting and then parsing with "yyyy-MM-dd HH:mm:ss" drops the
        // milliseconds.
        Date regtime = OriDate.dateAdd(PipsUserManageService.getInstance().getCurrentUser().getRegDate(), 2, -4);
        String time = Dateformat.format(regtime);
        Date now = new Date();
        // The period runs from that shifted date with no end date. The view window starts now and
        // ends one unit later, using dateAdd code 4.
        OTimeAxisModel model = new OTimeAxisModel(OriDate.getDate(time, "yyyy-MM-dd HH:mm:ss"), null, now,
                OriDate.dateAdd(now, 4, 1));
        mTimeAxis = new OTimeAxis(model);
        /**
         * 初始化时间轴和content层
         */
        mTimeAreaINodePanel = new OTimeAreaContentPanel();
        mTimeAreaINodePanel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (mTimeAreaINodePanel.getViewType() == 1) {
                    return;
                }
            }
        });
        // View type 0 is the mode in which onTimeScaleChanged swaps in a new data loader.
        mTimeAreaINodePanel.setViewType(0);
        mTimeAreaINodePanel.setFrame(frame);
        mTimeAreaINodePanel.addLongPressListener(this);
        // Both buttons route to actionPerformed, with the commands "mark" and "future".
        mTimeAreaINodePanel.getMarkedButton().setActionCommand("mark");
        mTimeAreaINodePanel.getMarkedButton().addActionListener(this);
        mTimeAreaINodePanel.getFutureButton().setActionCommand("future");
        mTimeAreaINodePanel.getFutureButton().addActionListener(this);
        /**
         * 初始化时间轴尺度箭头
         */
        mTimeScale = new OTimeScale();
        /**
         * 初始化背景控件
         */
        mBackPane = new OSky(mWorkPaneSize.width, mWorkPaneSize.height);
        /**
         * 初始化浮层组件
         */
        mBackGround = new OBackGround(mWorkPaneSize.width, mWorkPaneSize.height);
        // The search pane receives this panel and the frame, so frame must already be assigned.
        mSearchPane = new SearchPane(frame, this);
        mSearchPane.setAutoscrolls(true);
    }

    /**
     * 时间刻度Model发生变化
     * @param tfmce
     */
    public void onTimeScaleChanged(TimeFlowModelChangeEvent tfmce) {
        // Order matters: granularity first, then the loader (only in view type 0), then the axis
        // level. Both setters call mController, so the controller must already be set.
        this.setTimeGranular(tfmce.getlTimeGranular().intValue());
        if (this.mTimeAreaINodePanel.getViewType() == 0) {
            // This loader uses the visible height (without title bar and top pane), unlike the one
            // built in setTimeFlowController.
            TimeAreaContentDataLoader dLoader = new TimeAreaContentDataLoader(getViewWidth(), getViewHeight(),
                    (int) tfmce.getlTimeGranular().intValue());
            dLoader.setController(this.mController);
            setTAINDataLoader(dLoader);
        }
        this.setTimeAxisLevel(tfmce.getlTimeGranular());
    }

    /**
     * 时间区域改变了
     * @param tfmce
     */
    @SuppressWarnings("deprecation")
    public void onTimeAxisChanged(TimeFlowModelChangeEvent tfmce) {
        /**
         * 这里需要给DataLoader重新初始化
         */
        TimeAreaContentDataLoader dLoader = new TimeAreaContentDataLoader(getViewWidth(), getViewHeight(), this.getTimeScaleValue());
        // The new loader takes its granularity from the content panel's current value rather than
        // from the event.
        dLoader.setController(this.mController);
        setTAINDataLoader(dLoader);
        // The event's window start and end become the content panel's view window. Forcing is
        // applied inside setTimeArea.
        setTimeArea(tfmce.getDtTimePeriodStart(), tfmce.getDtTimePeriodEnd(), tfmce.getDtTimeWindowStart(), tfmce.getDtTimeWindowEnd(),
                tfmce.getlTimeGranular(), true);
        this.repaintTimeAxis();
    }

    /**
     * TimeArea内容面板产生了事件
     * @param e
     */
    @SuppressWarnings("deprecation")
    public void onTimeAreaINodePanelChanged(TimeFlowModelChangeEvent e) {
        // getTime must return a Double here, otherwise the cast throws a ClassCastException.
        this.fakeMoveTimeAxis(((Double) e.getTime()));
    }

    /**
     * The command is read from getPt and compared with plain strings. Several branches below can
     * run for one event.
     */
    public void onLongPressEvent(LongPressEvent lpe) {
        Object target = lpe.getTarget();
        Object command = lpe.getPt();
        // The cursor is reset on every completed load, but the frames are requeried and both flags
        // cleared only when markedPaneChanged is set.
        if(command != null && command.equals("dataloadcompleted")) {
            if(markedPaneChanged) {
                //mark
                if (markedFrame != null && !markedFrame.isClosed() && markedFrame.getPane() instanceof MarkedPane) {
                    ((MarkedPane)markedFrame.getPane()).doQuery(mTimeAreaINodePanel.getModel().getMarkedCards());
                    markedFrame.getPane().repaint();
                }
                //future
                if (futureFrame != null && !futureFrame.isClosed() && futureFrame.getPane() instanceof FuturePane) {
                    ((FuturePane)futureFrame.getPane()).doQuery(mTimeAreaINodePanel.getModel().getFutureCards());
                    futureFrame.getPane().repaint();
                }
                // If a completion arrives while markedPaneChanged is false, markedChanged keeps
                // its value and hover commands stay suppressed.
                markedPaneChanged = false;
                markedChanged = false;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // "26" sets the hand cursor and "27" the default cursor, but only while no anchor is
        // pending.
        if(command != null && command.equals("26")) {
            if(!markedChanged) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        } else if(command != null && command.equals("27")) {
            if(!markedChanged) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
        // Actions need a non-null target that is an OTimeAreaINode and a command other than
        // "none". Other targets and unknown commands are ignored.
        if ((target != null) && (command != null) && !command.equals("none")) {
            if (target instanceof OTimeAreaINode) {
                final OTimeAreaINode node = (OTimeAreaINode) target;
                // The move cursor and markedChanged are set before the controller call, so the
                // move cursor stays while later hover commands are ignored.
                if (command.equals("anchor")) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    // 标记
                    markedChanged = true;
                    mController.doAnchor(node);
                } else if (command.equals("share")) {
                    // 分享
                    mController.doShare(node);
                } else if (command.equals("delete")) {
                    // 删除
                    mController.doDelete(node);
                } else if (command.equals("open")) {
                    // 打开
                    mController.doOpen(node);
                }
            }
        }
    }

    /**
     * 计算一些参数：调整各个成员控件在框架中的绑定范围.
     */
    public void calParameters() {
        /**
         * 初始化时间轴
         */
        getmTimeAxis().setBounds(0, mWorkPaneSize.height
                - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT")
                - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")
                - mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height,
                mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").width,
                mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height);
        // The content panel fills the width and the height minus title bar and top pane. The axis
        // sits at the bottom of that area. Example: height 800, title 30, top 50 and axis 100 give
        // a content height of 720 and an axis y of 620.
        mTimeAreaINodePanel.setBounds(0, 0, mWorkPaneSize.width,
                mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT")
                        - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));
        /**
         * 初始化时间箭头
         */
        mTimeScale.setBounds(mWorkPaneSize.width / 2 - mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width / 2 , 20,
                mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width, mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").height + 50);
        /**
         * 给time areanode panel 初始化布局
         */
        Integer n = mWorkPaneSize.width * 12;
        // The virtual content width is twelve times the visible width, for example 1200 × 12 =
        // 14400.
        mTimeAreaINodePanel.setViewWholeSize(n, mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT")
                - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));
        mTimeAreaINodePanel.setSelfLayout(new OTimeAreaContentLayout());
        /**
         * 初始化背景控件
         */
        mBackPane.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
        // Background and overlay subtract only the title bar, so they are taller than the content
        // panel by the top-pane height.
        mBackGround.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
        // The search pane covers exactly the content panel's area.
        mSearchPane.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));
    }

    /**
     * 添加各个图层
     */
    public void addComponents() {
        // Higher JLayeredPane layers paint above lower ones: sky 0, overlay 10, content 50, axis
        // 60, scale 65, search 70.
        mLayeredPane.add(mBackPane, new Integer(0));
        mLayeredPane.add(mBackGround, new Integer(10));
        mLayeredPane.add(mTimeAreaINodePanel, new Integer(50));
        mLayeredPane.add(getmTimeAxis(), new Integer(60));
        mLayeredPane.add(mTimeScale, new Integer(65));
        mLayeredPane.add(mSearchPane, new Integer(70));
    }

    /**
     * With no glass pane set, starting or stopping the animation does nothing.
     */
    public void startAnimation() {
        if (mAnimationGlassPane == null) {
            return;
        }
        mAnimationGlassPane.setVisible(true);
    }

    public void setFrame(TimeFlowView frame) {
        this.frame = frame;
    }

    public TimeFlowView getFrame() {
        return frame;
    }

    public void stopAnimation() {
        if (mAnimationGlassPane == null) {
            return;
        }
        mAnimationGlassPane.setVisible(false);
    }

    /**
     * 设置时间刻度.
     *
     * @param value -
     *            时间刻度数，以“分钟”为单位.
     */
    public void setTimeGranular(int value) {
        // After changing the granularity, the date at the axis point is sent to the controller, so
        // mController must not be null.
        mTimeAreaINodePanel.setTimeGranular(value);
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * 切换时间轴级别.
     *
     * @param level -
     *            时间粒度.
     */
    public void setTimeAxisLevel(Long level) {
        // The axis rescales its view level, and the recomputed point date goes to the controller.
        getmTimeAxis().scaleTimeViewLevel(level);
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    public void setTAINDataLoader(TAINDataLoader loader) {
        this.mTimeAreaINodePanel.setDataLoader(loader);
    }

    /**
     * 定义显示的时间区域.
     *
     * @param dtTimePeriodStart -
     *            初始时间.
     * @param dtTimePeriodEnd -
     *            终止时间.
     * @param dtTimeWindowStart -
     *            窗口初始时间.
     * @param dtTimeWindowEnd -
     *            窗口终止时间.
     * @param lTimeGranular -
     *            时间基本单位，是时间轴滑动时的变化频率.
     * @param forceUpdated -
     *            是否强制更新.
     */
    public void setTimeArea(Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeWindowStart, Date dtTimeWindowEnd, Long lTimeGranular,
                            Boolean forceUpdated) {
        // Whatever the caller passes, the content panel always receives true.
        forceUpdated = true;
        this.mTimeAreaINodePanel.setTimeArea(dtTimePeriodStart, dtTimePeriodEnd, dtTimeWindowStart, dtTimeWindowEnd, lTimeGranular,
                forceUpdated);
    }

    /**
     * 对时间轴进行重绘.
     */
    public void repaintTimeAxis() {
        getmTimeAxis().repaint();
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * 按比例移动时间轴
     * @param time
     */
    public void fakeMoveTimeAxis(Double time) {
        // The axis moves by the given proportion, and the controller then receives the new date
        // under the axis point.
        getmTimeAxis().fakeMoveTimeAxis(time);
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * 获得面板的显示高度.
     *
     * @return int -
     */
    public int getViewHeight() {
        // Matches the content panel height from calParameters. Example: 800 - 30 - 50 = 720.
        return mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT")
                - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
    }

    /**
     * 获得面板的显示宽度.
     *
     * @return -
     */
    public int getViewWidth() {
        return mWorkPaneSize.width;
    }

    /**
     * 获得时间刻度值.
     *
     * @return -
     */
    public int getTimeScaleValue() {
        // The content panel's granularity is narrowed to int for the data-loader constructors.
        return (int) this.mTimeAreaINodePanel.getTimeGranular();
    }


    public OTimeAxis getmTimeAxis() {
        return mTimeAxis;
    }

    public SearchPane getmSearchPane() {
        return mSearchPane;
    }


    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        e.getSource();
        /**
         * 动作结果
         */
        if ("RETURN".equalsIgnoreCase(cmd)) {
            // Closing the search view re-applies the axis time area to the content panel.
            mSearchPane.setVisible(false);
            refreshData();
        } else if ("mark".equalsIgnoreCase(cmd)) {
            // An open frame is requeried with the current marked cards and brought forward. A
            // closed or missing frame is replaced with a new one.
            if(markedFrame != null && !markedFrame.isClosed()) {
                if(markedFrame.getPane() instanceof MarkedPane) {
                    ((MarkedPane)markedFrame.getPane()).doQuery(mTimeAreaINodePanel.getModel().getMarkedCards());
                }
                markedFrame.active();
            } else {
                markedFrame = null;
                MarkedPane pane = new MarkedPane();
                pane.setAutoscrolls(true);
                // The controller listens to list-view actions in the new pane.
                pane.getListViewPane().addActionListener(mController);
                pane.doQuery(mTimeAreaINodePanel.getModel().getMarkedCards());
                markedFrame = createFrame(mAdapter.getLocalString("TimeFlow_Mark_Title"), pane);
                markedFrame.open();
                // The new frame is locked to the owning view frame.
                markedFrame.lockFrame(frame);
            }
        } else if ("future".equalsIgnoreCase(cmd)) {
            if(futureFrame != null && !futureFrame.isClosed()) {
                if(futureFrame.getPane() instanceof FuturePane) {
                    ((FuturePane)futureFrame.getPane()).doQuery(mTimeAreaINodePanel.getModel().getFutureCards());
                }
                futureFrame.active();
            } else {
                // Same flow as "mark", using future cards and futureFrame.
                FuturePane pane = new FuturePane();
                pane.setAutoscrolls(true);
                pane.getListViewPane().addActionListener(mController);
                pane.doQuery(mTimeAreaINodePanel.getModel().getFutureCards());
                futureFrame = createFrame(mAdapter.getLocalString("TimeFlow_Future_Title"), pane);
                futureFrame.open();
                futureFrame.lockFrame(frame);
            }
        }
    }

    public TimeFlowListFrame getFutureFrame() {
        return futureFrame;
    }

    public TimeFlowListFrame getMarkedFrame() {
        return markedFrame;
    }

    /**
     * The frame is sized to two thirds of the screen width and four fifths of its height, for
     * example 1920 × 1080 giving 1280 × 864. A null pane leaves the frame without content.
     */
    public TimeFlowListFrame createFrame(String title, BasePanel pane) {
        TimeFlowListFrame normalframe = new TimeFlowListFrame(title,
                "TimeFlowFrame", true, new boolean[] { false, false, true });
        normalframe.setIconifiable(false);
        normalframe.setSize(UIAdapterUtil.getInstance().screenWidth * 2 / 3,
                UIAdapterUtil.getInstance().screenHeight * 4 / 5);
        if (pane != null) {
            normalframe.setPane(pane);
        }
        return normalframe;
    }

    /**
     * Read by other classes to see whether an anchor is pending.
     */
    public boolean isMarkedChanged() {
        return markedChanged;
    }

    public void setMarkedChanged(boolean markedChanged) {
        this.markedChanged = markedChanged;
    }

    public boolean isMarkedPaneChanged() {
        return markedPaneChanged;
    }

    /**
     * Setting this to true is what lets the next completed data load refresh the open list frames.
     */
    public void setMarkedPaneChanged(boolean markedPaneChanged) {
        this.markedPaneChanged = markedPaneChanged;
    }
}
