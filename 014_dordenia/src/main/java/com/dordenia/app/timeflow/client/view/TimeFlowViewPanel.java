/*
 * Builds and runs the main time-flow screen, a layered Swing panel that shows cards either on a
 * scrollable time axis or in a tile view, chosen by the model's time granularity. The constructor
 * takes the model and controller from the owning view, then init creates the components, sets
 * their bounds, stacks them in a JLayeredPane, wires their listeners and loads the first data.
 * Most user input goes straight to the controller; the panel handles long-press commands on nodes,
 * the mark and future buttons, and tile-view change events. After data loads or the tile date
 * changes, it recounts the mark and future badges from TimeCardCache and re-queries any open mark
 * or future frame.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.timeflow.cache.TimeCardCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.animate.MoveAnimate;
import com.dordenia.app.timeflow.client.comp.background.BackGroundPane;
import com.dordenia.app.timeflow.client.comp.event.LongPressEvent;
import com.dordenia.app.timeflow.client.comp.event.LongPressListener;
import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.comp.offscream.FilterButton;
import com.dordenia.app.timeflow.client.comp.offscream.FilterPane;
import com.dordenia.app.timeflow.client.comp.offscream.FutureButton;
import com.dordenia.app.timeflow.client.comp.offscream.FutureInfoFrame;
import com.dordenia.app.timeflow.client.comp.offscream.MarkedButton;
import com.dordenia.app.timeflow.client.comp.offscream.MarkedInfoFrame;
import com.dordenia.app.timeflow.client.comp.tileview.TileView;
import com.dordenia.app.timeflow.client.comp.tileview.TileViewChangeEvent;
import com.dordenia.app.timeflow.client.comp.timeaxis.OTimeAxis;
import com.dordenia.app.timeflow.client.comp.timeaxis.OTimeAxisModel;
import com.dordenia.app.timeflow.client.comp.timescale.OTimeScale;
import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.app.timeflow.client.comp.timeview.OTimeAreaContentPanel;
import com.dordenia.app.timeflow.client.comp.timeview.ResourceUtil;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Root panel of the time-flow view; acts as long-press listener for the time area, action listener
 * for the mark and future buttons, and change listener for the tile view.
 */
public class TimeFlowViewPanel extends BasePanel implements LongPressListener, ActionListener, ChangeListener {
    private UIAdapterUtil mAdapter;
    private JLayeredPane mLayeredPane;
    private BackGroundPane backGroundPane;
    private OTimeAreaContentPanel mTimeAreaINodePanel;
    private TileView tileView;
    private OTimeAxis mTimeAxis;
    private OTimeScale mTimeScale;
    private FilterButton filterButton;
    private MarkedButton markedButton;
    private FutureButton futureButton;
    private MoveAnimate moveAnimate;
    /**
     * Package-private and not assigned in this class.
     */
    AnimationGlassPane mAnimationGlassPane;
    /**
     * Frame size minus the task bar, set once in init; every bound in layoutComponents and
     * getViewHeight is derived from it.
     */
    private Dimension mWorkPaneSize = null;
    /**
     * Marked/untreated list frame, created lazily by updateMark and reused while it is still open;
     * the badge refreshes re-query it only when it is non-null and not closed.
     */
    private MarkedInfoFrame fixedFrame;
    /**
     * Future list frame, created lazily by updateFuture and reused while open, like fixedFrame.
     */
    private FutureInfoFrame futureFrame;
    private FilterPane filterPane;

    private TimeFlowController mController;
    private TimeFlowView frame;
    private TimeFlowModel mModel;

    /**
     * Frame size and task-bar height from UIAdapterUtil, captured in init and reused later for
     * button placement and sizing the info frames.
     */
    private int frameWidth;
    private int frameHeight;
    private int taskBarHeight;

    /**
     * The model and controller must be taken from the frame before init runs, because
     * createFilterButton reads mModel and initComponents registers mController as a listener.
     */
    public TimeFlowViewPanel(TimeFlowView frame) {
        this.frame = frame;
        this.mModel = frame.getMainModel();
        this.mController = frame.getMainController();

        init();
    }

    /**
     * Runs in a fixed order: the components must exist before layoutComponents sets their bounds,
     * and refreshData must run after initComponents because it picks the tile view or the time
     * area by the visibility set there.
     */
    private void init() {
        mAdapter = UIAdapterUtil.getInstance();
        mLayeredPane = new JLayeredPane();

        // The root panel is transparent, and the layered pane fills it through the BorderLayout
        // centre.
        setOpaque(false);
        setLayout(new BorderLayout());
        add(mLayeredPane);

        frameWidth = mAdapter.getFrameWidth();
        frameHeight = mAdapter.getFrameHeight();
        taskBarHeight = mAdapter.getTaskBarHeight();

        int workPaneWidth = frameWidth;
        // The work pane keeps the full frame width and drops only the task-bar height; the
        // title-bar and toolbar heights are subtracted later where each component is laid out.
        int workPaneHeight = frameHeight - taskBarHeight;
        mWorkPaneSize = new Dimension(workPaneWidth, workPaneHeight);

        TimeGranularity granular = frame.getMainModel().getGranular();

        createComponents(granular);
        layoutComponents();
        initComponents(granular);

        refreshData(true);
    }

    /**
     * In tile mode the time axis and area are still created, using WEEK instead of TILE so the
     * axis model gets a real window length; initComponents then hides them until the user leaves
     * tile mode.
     */
    private void createComponents(TimeGranularity granular) {
        if (granular == TimeGranularity.TILE) {
            createTimeAxisAndTimeArea(TimeGranularity.WEEK);
        } else {
            createTimeAxisAndTimeArea(granular);
        }
        createMoveAnimate();
        createTileView();
        createAnchorAndFuture();

        // The scale gets the real granularity, TILE included, so it shows the current choice;
        // setShowVip receives the negation of VipUtils.isVip().
        mTimeScale = new OTimeScale(granular);
        mTimeScale.setShowVip(!VipUtils.isVip());

        createFilterButton();

        backGroundPane = new BackGroundPane();
    }

    /**
     * The axis period starts four months before the current user's registration date and has no
     * end; the visible window starts now and spans granular.getValue()/24/60 whole days, so a
     * value of 10080 gives a 7-day window.
     */
    private void createTimeAxisAndTimeArea(TimeGranularity granular) {
        // 创建 TimeAxisModel
        Date regTime = PipsUserManageService.getInstance().getCurrentUser().getRegDate();
        Date startPoint = OriDate.dateAdd(regTime, Calendar.MONTH, -4);
        Date endPoint = null; // 不设置结束时间

        // 设置时间轴初始化时刻
        Date viewStart = new Date();
        // The long division is truncated to int days, so any value under 1440 gives a zero-length
        // window.
        Date viewEnd = OriDate.dateAdd(viewStart, Calendar.DATE, (int) (granular.getValue() / 24 / 60));
        OTimeAxisModel model = new OTimeAxisModel(startPoint, endPoint, viewStart, viewEnd);
        mTimeAxis = new OTimeAxis(model);

        // 创建 TimeAreaINodePanel
        mTimeAreaINodePanel = new OTimeAreaContentPanel(frame);
    }

    /**
     * The animation component is kept in this panel's layered pane and also published through
     * TimeFlowCacheManager, where onLongPressEvent and paintComponent look it up again.
     */
    private void createMoveAnimate() {
        moveAnimate = new MoveAnimate();
        // 将moveAnimate存入cache中，以便标记动画使用。
        TimeFlowCacheManager.setMoveAnimate(moveAnimate);
    }
    private void createTileView() {
        tileView = new TileView();

    }
    private void createAnchorAndFuture() {
        markedButton = new MarkedButton();
        futureButton = new FutureButton();
    }
    /**
     * Filter state comes from the model: the filter pane starts with the model's filter list, and
     * an empty list marks the button as "select all".
     */
    private void createFilterButton() {
        filterButton = new FilterButton(true);

        // 获取初始化时的过滤值
        List<Integer> filters = mModel.getFilters();
        filterPane = new FilterPane(filters);
        filterButton.setSelectAll(filters.isEmpty());
    }

    /**
     * JLayeredPane has no layout manager by default, so these setBounds calls are the only thing
     * placing its children. The usable height is the work-pane height minus the global title-bar
     * and toolbar sizes; the background, animation and time area fill it, and the axis sits on its
     * bottom edge.
     */
    public void layoutComponents() {
        int titleBarHeight = mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT");
        int toolBarHeight = mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        int space = mAdapter.getGlobalBaseSize("SPACING");
        backGroundPane.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - titleBarHeight - toolBarHeight);
        moveAnimate.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - titleBarHeight - toolBarHeight);
        // 设置 TimeAxis 和 TimeAreaINodePanel 的位置
        int axisWidth = mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").width;
        int axisHeight = mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height;
        getmTimeAxis().setBounds(0, mWorkPaneSize.height - titleBarHeight - toolBarHeight - axisHeight, axisWidth, axisHeight);
        mTimeAreaINodePanel.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - titleBarHeight - toolBarHeight);
        // 设置 TimeScale 位置

        int scaleWidth = mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width;
        int scaleHeiht = mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").height;
        // The scale is centred horizontally and placed 3 spacing units below the top; for a
        // 1280-wide pane and an 800-wide scale, x is (1280-800)/2 = 240.
        mTimeScale.setBounds((mWorkPaneSize.width - scaleWidth) / 2,
                space * 3,
                scaleWidth,
                scaleHeiht);
        // The filter button sits 8 spacing units right of the scale, with its bottom edge aligned
        // to the scale's bottom, sized to its preferred size.
        filterButton.setBounds(mTimeScale.getX() + mTimeScale.getWidth() + space * 8,
                mTimeScale.getY() + mTimeScale.getHeight() - filterButton.getPreferredSize().height,
                filterButton.getPreferredSize().width,
                filterButton.getPreferredSize().height);
        // Marked button at a fixed (50, 30); the future button is right-aligned to the frame width
        // with a 1-pixel margin, which relies on both buttons already having a size at this point.
        markedButton.setLocation(50, 30);
        futureButton.setLocation(frameWidth - futureButton.getSize().width - 1, 30);
        int markH = markedButton.getSize().height;
        int futureH = futureButton.getSize().height;
        // The tile view starts just below the marked button and takes the rest of the usable
        // height.
        int tileViewY = markH +markedButton.getY() ;
        tileView.setBounds(0, tileViewY, mWorkPaneSize.width, mWorkPaneSize.height - titleBarHeight - toolBarHeight - tileViewY);
        // The time area's scrollable content is twelve screens wide, e.g. 1280 * 12 = 15360
        // pixels, at the full usable height.
        Integer viewSize = mWorkPaneSize.width * 12;

        mTimeAreaINodePanel.setViewWholeSize(viewSize, mWorkPaneSize.height - titleBarHeight - toolBarHeight);

    }

    /**
     * 该方法设置 TimeViewPanel 的背景和各组件的初始化
     */
    public void initComponents(TimeGranularity granular) {
        // Layer numbers set stacking order: a higher layer paints above a lower one. The
        // background is lowest, the time area and tile view share the middle, the axis, scale and
        // buttons float over them, and the move animation is on top so it draws across everything.
        mLayeredPane.add(backGroundPane, new Integer(10));
        mLayeredPane.add(mTimeAreaINodePanel, new Integer(50));
        mLayeredPane.add(tileView, new Integer(55));
        mLayeredPane.add(getmTimeAxis(), new Integer(60));
        mLayeredPane.add(mTimeScale, new Integer(65));
        mLayeredPane.add(filterButton, new Integer(66));
        mLayeredPane.add(markedButton, new Integer(67));
        mLayeredPane.add(futureButton, new Integer(68));
        mLayeredPane.add(moveAnimate, new Integer(70));


        // 根据显示尺度，确定是否显示 TIleView
        if (granular == TimeGranularity.TILE) {
            tileView.setVisible(true);
            mTimeAreaINodePanel.setVisible(false);
            mTimeAxis.setVisible(false);
        } else {
            tileView.setVisible(false);
            mTimeAreaINodePanel.setVisible(true);
            mTimeAxis.setVisible(true);
        }


        // Long presses from the time area come back to this panel's onLongPressEvent, while the
        // time area's, axis's and scale's change events go to the controller, which calls back
        // into the handle* methods below.
        mTimeAreaINodePanel.addLongPressListener(this);
        mTimeAreaINodePanel.addChangeListener(mController);
        mTimeAxis.addChangeListener(mController);
        mTimeScale.addChangeListener(mController);

        // The filter button's action command is set to "filter" before it is handed to the
        // controller, and the filter pane reports to the controller too.
        filterButton.setActionCommand("filter");
        filterButton.addActionListener(mController);
        filterPane.addActionListener(mController);

        // Both mouse adapters change the cursor of this whole panel, not of the button, so the
        // hand cursor shows over the button and is reset when the pointer leaves it.
        markedButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        futureButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        // The mark and future buttons are the only sources handled by this class's
        // actionPerformed, which tells them apart by these command strings.
        markedButton.setActionCommand("mark");
        markedButton.addActionListener(this);
        futureButton.setActionCommand("future");
        futureButton.addActionListener(this);

        // Tile view actions go to the controller, but its change events come here to stateChanged,
        // which refreshes the badges.
        tileView.addActionListener(mController);
        tileView.addChangeListener(this);
    }
    /*************************************** set and get method*************************/
    public TimeFlowModel getModel() {
        return mModel;
    }

    public OTimeAreaContentPanel getmTimeAreaINodePanel() {
        return mTimeAreaINodePanel;
    }

    public FilterPane getFilterPane() {
        return filterPane;
    }

    public FilterButton getFilterButton() {
        return filterButton;
    }

    /****************************************** 方法接口 **************************************/
    public void clear() {
        backGroundPane.clear();
    }

    /**
     * 刷新数据
     */
    public void refreshData(boolean updated) {
        if (tileView.isVisible()) {
            tileView.refreshData(tileView.getCurrentDate(), updated);
        } else if (mTimeAreaINodePanel.isVisible()) {
            mTimeAreaINodePanel.setTimeArea(
                    getmTimeAxis().getModel().getDtTimePeriodStart(),
                    getmTimeAxis().getModel().getDtTimePeriodEnd(),
                    getmTimeAxis().getModel().getDtTimeViewStart(),
                    getmTimeAxis().getModel().getDtTimeViewEnd(),
                    mModel.getGranular().getValue(),
                    updated
            );

            if (tileView != null) {
                tileView.getModel().setbForceUpdate(updated);
            }
        }
    }
    /****************************************** methods used by Listener and Command ***********************************/
    /**
     * 处理刻度改变
     */
    public void handleTimeScaleChanged(TimeFlowModelChangeEvent tfmce) {
        if (TimeGranularity.TILE.getValue().equals(tfmce.getlTimeGranular())) {
            if (!tileView.isVisible()) {
                mTimeAxis.setVisible(false);
                mTimeAreaINodePanel.setVisible(false);
                tileView.setVisible(true);

                tileView.refreshData();
            }
        } else {
            if (tileView.isVisible()) {
                tileView.setVisible(false);
                mTimeAxis.setVisible(true);
                mTimeAreaINodePanel.setVisible(true);
            }
            // setTimeGranular ignores its argument and only recomputes the controller's current
            // date from the axis; the actual rescale happens in setTimeAxisLevel.
            setTimeGranular(tfmce.getlTimeGranular().intValue());
            setTimeAxisLevel(tfmce.getlTimeGranular());
        }
    }
    /**
     * 处理时间轴改变事件：刷新时间区域并重绘时间轴。
     *
     * @param tfmce
     */
    public void handleTimeAxisChanged(TimeFlowModelChangeEvent tfmce) {
        // The area is set with force-update false, so an axis drag or scroll leaves loading
        // decisions to the time area; repaintTimeAxis then syncs the controller's current date.
        setTimeArea(
                tfmce.getDtTimePeriodStart(),
                tfmce.getDtTimePeriodEnd(),
                tfmce.getDtTimeWindowStart(),
                tfmce.getDtTimeWindowEnd(),
                tfmce.getlTimeGranular(),
                false);
        repaintTimeAxis();
    }
    /**
     * Moves the axis by the time offset reported by the time area without a full area reset, then
     * syncs the controller's current date through fakeMoveTimeAxis.
     */
    public void handleTimeAreaINodePanelChanged(TimeFlowModelChangeEvent e) {
        fakeMoveTimeAxis(e.getTime());

    }

    /**
     * A null filter list leaves the button's select-all state unchanged; an empty list selects
     * all, as in createFilterButton. The view is then refreshed without forcing an update.
     */
    public void handleFilterChanged(TimeFlowModelChangeEvent e) {
        List<Integer> integers = e.getFilters();
        if (integers != null) {
            getFilterButton().setSelectAll(integers.isEmpty());
        }

        // update timeflow view
        refreshData(false);
    }

    /**
     * 处理数据加载完成以及节点、时间信息上的操作命令
     */
    @Override
    public void onLongPressEvent(LongPressEvent lpe) {
        // The long-press command travels in the event's getPt() value and is compared by string.
        Object target = lpe.getTarget();
        Object command = lpe.getPt();
        // On "dataloadcompleted" the mark badge becomes the number of distinct anchored pipsids
        // plus every untreated card, and the future badge counts cards after the time area's view
        // end. Open mark or future frames are re-queried with the same data, and the cursor is
        // reset. The method then carries on to the target checks below.
        if(command != null && command.equals("dataloadcompleted")) {
            //获取标记的次数
            List<TimeCard> anchorCards = TimeCardCache.getInstance().getAnchorData();
            List<TimeCard> untreatedCards = TimeCardCache.getInstance().getUntreatedData();
            markedButton.setMarkedCount(calculateAnchorCount(anchorCards) + untreatedCards.size());
            //获取一下未来的事情
            Date current = mTimeAreaINodePanel.getModel().getDtTimeViewEnd();
            List<TimeCard> futureCards = TimeCardCache.getInstance().getFutureData(current);
            // Argument 1 selects the time-axis rule in hideFutureButton.
            futureButton.setInPastTime(hideFutureButton(1));
            futureButton.setFutureCount(calculateFutureCount(futureCards));
            if(fixedFrame != null && !fixedFrame.isClosed()){
                List<TimeFlowISNode> anchors = ViewItemConvertor.convertCardData(anchorCards);
                List<TimeFlowISNode> untreateds = ViewItemConvertor.convertCardData(untreatedCards);
                fixedFrame.getMarkedPane().doQuery(anchors,true);
                fixedFrame.getUntreatedPane().doQuery(untreateds,true);

            }
            if(futureFrame != null && !futureFrame.isClosed()) {
                List<TimeFlowISNode> futures = ViewItemConvertor.convertCardData(futureCards);
                futureFrame.getFuturePane().doQuery(futures, true);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // Commands without a target, and the "none" command, stop here.
        if (target == null || command == null || command.equals("none")) {
            return;
        }

        if (target instanceof TimeFlowISNode) {
            final TimeFlowISNode node = (TimeFlowISNode) target;
            // Anchoring first requires checkUser to pass. The fly-to-mark animation plays only
            // when the node is not yet anchored, a press point exists, and the node has no editor
            // open in either editor cache; doAnchor runs whenever checkUser passes.
            if (command.equals("anchor")) {
                if (!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(this))) {
                    return;
                }
                if (!node.isAnchor() && lpe.getPoint() != null
                        && OISEditorCache.getISEditorFromCache(node.getId()) == null
                        && TimeFlowCacheManager.getEditor(node.getId()) == null) {
                    TimeFlowCacheManager.getMoveAnimate().startAnimate(lpe.getPoint(), ResourceUtil.ANIMATE_ANCHOR);
                }
                mController.doAnchor(node);
            } else if (command.equals("share")) {
                // Type 5 nodes are shared only after the user confirms; the Yes handler closes the
                // dialog before calling doShare. Other node types are shared at once.
                if (node.getTfisType() == 5) {
                    final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(mAdapter.getLocalString("TimeFlow_ShareTip_Lesson"),
                            mAdapter.getLocalString("TimeFlow_Share_FrameTitle"), frame);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            confirmFrame.close();
                            mController.doShare(node);
                        }
                    });
                } else {
                    mController.doShare(node);
                }
            } else if (command.equals("copyOne")) {
                mController.doCopyOne(node);
            } else if (command.equals("copyAll")) {
                mController.doCopyAll(node);
            } else if (command.equals("commu_create")) {
                // node进行创建讨论
                mController.doCommuCreate(node);
            } else if (command.equals("commu_check")) {
                // node进行讨论查看
                mController.doCommuCheck(node);
            } else if (command.equals("delete")) {
                // Only the plain "delete" command asks for confirmation first; the variants pass
                // their action type straight through with showConfirm false.
                handleDelete(node, TimeFlowConstants.ActionType.All, true);
            } else if (command.equals("deleteOne")) {
                handleDelete(node, TimeFlowConstants.ActionType.One, false);
            } else if (command.equals("deleteOneAndAfter")) {
                handleDelete(node, TimeFlowConstants.ActionType.OneAndAfter, false);
            } else if (command.equals("deleteCompleted")) {
                handleDelete(node, TimeFlowConstants.ActionType.Completed, false);
            } else if (command.equals("deleteAll")) {
                handleDelete(node, TimeFlowConstants.ActionType.All, false);
            } else if (command.equals("open")) {
                mController.doOpen(node);
            } else if (command.equals("completed")) {
                mController.doCompleted(node);
            } else if (command.equals("uncompleted")) {
                mController.doUnCompleted(node);
            } else if (command.equals("color")) {
            }
        } else if (target instanceof TimeInfo) {
            // Postpone commands on a time entry call static controller methods, one per postpone
            // mode; other commands on a TimeInfo do nothing.
            TimeInfo timeInfo = (TimeInfo) target;
            if (command.equals("postpone")) {
                TimeFlowController.doPostponeByUpdate(timeInfo);
            } else if (command.equals("postponeOneCreate")) {
                TimeFlowController.doPostponeByOneCreate(timeInfo);
            } else if (command.equals("postponeOneUpdate")) {
                TimeFlowController.doPostponeByOneUpdate(timeInfo);
            }
        }
    }

    /**
     * Counts distinct pipsids, so several anchor cards with the same pipsid count once: pipsids A,
     * A, B give 2. A null list gives 0.
     */
    private int calculateAnchorCount(List<TimeCard> list){
        if(list != null){
            Set<String> pipsList = new HashSet<String>();
            for(TimeCard node : list){
                pipsList.add(node.getPipsid());
            }
            return pipsList.size();
        }
        return 0;
    }
    private int calculateFutureCount(List<TimeCard> list){
        if(list != null){
            int count = 0;
            Set<String> pipsList = new HashSet<String>();
            for(TimeCard node : list){
                String infocat = node.getInfocat();
                if(TimeFlowUtil.isLesson(infocat) || TimeFlowUtil.isTodo(infocat) || node.getType() == 7){
                    pipsList.add(node.getPipsid());
                }
                else{
                    count ++;
                }
            }
            return count + pipsList.size();
        }
        return 0;
    }

    /**
     * Returns whether the current time has passed a cutoff. For viewType 1 the cutoff is a quarter
     * of the way into the time area's view window plus a granularity-dependent delay. For other
     * values it checks whether the tile view's current date is before the start of today.
     */
    public boolean hideFutureButton(int viewType){
        Date hideDate = null;
        if(viewType == 1){
            Date viewEnd = mTimeAreaINodePanel.getModel().getDtTimeViewEnd();
            Date viewStart = mTimeAreaINodePanel.getModel().getDtTimeViewStart();
            // Window length in minutes, quartered with long division; a 480-minute window gives
            // 120.
            Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, Calendar.MINUTE);
            lDateDiff = lDateDiff / 4;

            Date  viewStart_temp = OriDate.dateAdd(viewStart, Calendar.MINUTE,lDateDiff.intValue());
            long timeGranular = mTimeAreaINodePanel.getModel().getTimeGranular();
            int delay = 0;
            // Granularities 1440, 10080, 50400 and 525600 get delays of 30, 360, 1440 and 43200
            // minutes; any other value gets 0. For a 480-minute window at granularity 1440 the
            // cutoff is viewStart + 120 + 30 = viewStart + 150 minutes.
            if(timeGranular == 1440L){
                delay  = 30;
            }
            else if(timeGranular == 10080L){
                delay  = 360;
            }
            else if(timeGranular == 50400L){
                delay  = 1440;
            }
            else if(timeGranular == 525600L){
                delay  = 43200;
            }
            hideDate = OriDate.dateAdd(viewStart_temp, Calendar.MINUTE, delay);
            return new Date().after(hideDate);
        }
        else{
            Date current = tileView.getModel().getCurrentDate();
            int delay = 30;
            hideDate = OriDate.dateAdd(current, Calendar.MINUTE, delay);
            // Calendar.getInstance() starts at now, and clearing the time fields gives today's
            // midnight; the result is true when the tile's current date is earlier than that.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
           return calendar.getTime().after(current);
        }
    }

    /**
     *
     * @param node：删除的节点
     */
    public void handleDelete(final TimeFlowISNode node, final TimeFlowConstants.ActionType actionType, final boolean showConfirm) {
        if (node.getTfisType() == 5) { //课程
            final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(mAdapter.getLocalString("TimeFlow_DeleteTip_Lesson"),
                    mAdapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), frame);
            // The Yes handler opens the node on a later event-dispatch cycle and does not close
            // confirmFrame itself.
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            mController.doOpen(node);
                        }
                    });

                }
            });
        } else if (TimeFlowUtils.checkEditing(node)) {
            TimeFlowUtils.showAlertFrame(mAdapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), frame);
        } else if (showConfirm) {
            if (TimeFlowUtil.isTodo(node.getCategories()) || TimeFlowUtil.isMemoDay(node.getCategories()) || TimeFlowUtil.isLesson(node.getCategories())) {
                final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(mAdapter.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"),
                        mAdapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), frame);
                // This confirm dialog gets an extra delete tip from TimeFlowUtils before the Yes
                // handler is attached.
                TimeFlowUtils.setDelConfirmTip(confirmFrame);
                confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        confirmFrame.close();
                        // The controller deletes by list, so the single node is wrapped, and the
                        // action type chosen by the long-press command is passed through.
                        List<TimeFlowISNode> nodes = new ArrayList<TimeFlowISNode>();
                        nodes.add(node);
                        mController.doDelete(nodes, actionType, null);
                    }
                });
            } else {
                final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(mAdapter.getLocalString("TimeFlow_Warn_Info_DeleteTip"),
                        mAdapter.getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"), frame);
                confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        confirmFrame.close();
                        mController.doOpen(node);
                    }
                });
            }
        } else {
            List<TimeFlowISNode> nodes = new ArrayList<TimeFlowISNode>();
            nodes.add(node);
            mController.doDelete(nodes, actionType, null);
        }
    }

    private void handleInfoDeleteTip(final TimeFlowISNode node) {
        String infocat = node.getCategories();
        if (TimeFlowUtil.isTodo(infocat) && TimeFlowUtil.isMemoDay(infocat) && !TimeFlowUtil.isLesson(infocat)) {

        }
    }

    /**
     * 设置frame
     * @param frame
     */
    public void setFrame(TimeFlowView frame) {
        this.frame = frame;
    }

    public TimeFlowView getFrame() {
        return frame;
    }

    /********************************************** 封装细节 ********************************/

    public void setTimeGranular(int granular) {
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * Rescales the axis to the given level, then pushes the date now under the axis point to the
     * controller so both agree.
     */
    public void setTimeAxisLevel(Long level) {
        getmTimeAxis().scaleTimeViewLevel(level);
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * 接受设置时间区域的请求，并设置时间区域。
     */
    public void setTimeArea(Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeWindowStart, Date dtTimeWindowEnd, Long lTimeGranular, Boolean forceUpdated) {
        mTimeAreaINodePanel.setTimeArea(dtTimePeriodStart, dtTimePeriodEnd, dtTimeWindowStart, dtTimeWindowEnd, lTimeGranular, forceUpdated);
    }

    /**
     * Repaints the axis and then re-reads the date under its point, because the axis model may
     * have moved since the last sync.
     */
    public void repaintTimeAxis() {
        getmTimeAxis().repaint();
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * Shifts the axis by time without resetting the time area, then syncs the controller's current
     * date the same way as the other axis helpers.
     */
    public void fakeMoveTimeAxis(Double time) {
        getmTimeAxis().fakeMoveTimeAxis(time);
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * Recomputes the usable height from the global sizes on every call, the same value
     * layoutComponents uses.
     */
    public int getViewHeight() {
        return mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
    }

    public int getViewWidth() {
        return mWorkPaneSize.width;
    }

    public int getTimeScaleValue() {
        // The time area's granularity narrowed to int.
        return (int)mTimeAreaINodePanel.getTimeGranular();
    }

    public OTimeAxis getmTimeAxis() {
        return mTimeAxis;
    }

    public TileView getTileView() {
        return tileView;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!TimeFlowUtils.checkUser(frame)) {
            return;
        }
        String cmd = e.getActionCommand();
        if ("mark".equalsIgnoreCase(cmd)) {
            updateMark();
        } else if ("future".equalsIgnoreCase(cmd)) {
            updateFuture();
        }
    }
    /**
     * Loads anchor and untreated cards from the cache each time. An open frame is re-queried and
     * brought forward; otherwise a new frame is created, filled, opened and locked to the owning
     * view.
     */
    private void updateMark() {
        List<TimeFlowISNode> anchorList = ViewItemConvertor.convertCardData(TimeCardCache.getInstance().getAnchorData());
        List<TimeFlowISNode> untreatedList = ViewItemConvertor.convertCardData(TimeCardCache.getInstance().getUntreatedData());
        if(fixedFrame != null && !fixedFrame.isClosed()) {
            fixedFrame.getMarkedPane().doQuery(anchorList,true);
            fixedFrame.getUntreatedPane().doQuery(untreatedList,true);
            fixedFrame.active();
        }
        else{
            fixedFrame = null;
            fixedFrame = createFixedFrame(mAdapter.getLocalString("TimeFlow_Mark_Title"));
            fixedFrame.getMarkedPane().doQuery(anchorList,true);
            fixedFrame.getUntreatedPane().doQuery(untreatedList,true);
            fixedFrame.open();
            fixedFrame.lockFrame(frame);
        }
    }
    private void updateFuture() {
        // Cutoff for future cards: the end of the tile's current day in tile mode, the time area's
        // view end when the axis is visible, otherwise now.
        Date futureDate = new Date();
        if(tileView != null && tileView.isVisible()){
            futureDate = TimeFlowUtils.getEndOfDay(tileView.getCurrentDate());
        } else if(mTimeAxis != null && mTimeAxis.isVisible()) {
            futureDate = mTimeAreaINodePanel.getModel().getDtTimeViewEnd();
        }
        List<TimeFlowISNode> futureList = ViewItemConvertor.convertCardData(TimeCardCache.getInstance().getFutureData(futureDate));
        if(futureFrame != null && !futureFrame.isClosed()) {
            futureFrame.getFuturePane().doQuery(futureList, true);
            futureFrame.active();
        }
        else{
            futureFrame = createFutureFrame(mAdapter.getLocalString("TimeFlow_Future_Title"));
            futureFrame.getFuturePane().doQuery(futureList, true);
            futureFrame.open();
            futureFrame.lockFrame(frame);
        }
    }
    /**
     * Both info-frame factories size the frame to three quarters of the frame width and four
     * fifths of its height, so 1600x900 gives 1200x720. Their actions go to the controller.
     */
    public FutureInfoFrame createFutureFrame(String title){
        FutureInfoFrame normalframe = new FutureInfoFrame(title, "TimeFlowFrame",
                true, new boolean[]{false, false, true});

        normalframe.setIconifiable(false);
        normalframe.setSize(frameWidth * 3 / 4,frameHeight * 4 / 5);

        normalframe.addActionListener(mController);
        return normalframe;
    }
    public MarkedInfoFrame createFixedFrame(String title){
        MarkedInfoFrame normalframe = new MarkedInfoFrame(title, "TimeFlowFrame",
                true, new boolean[]{false, false, true});

        normalframe.setIconifiable(false);
        normalframe.setSize(frameWidth * 3 / 4,frameHeight * 4 / 5);

        normalframe.addActionListener(mController);
        return normalframe;
    }
    /**
     * 保存当前时间刻度设置
     */
    public void setScaleProperty(){
        if (mTimeScale != null) {
            TimeGranularity granular= mTimeScale.getModel().getCurGranularity();
            String  value = TimeFlowUtils.transTimeGranularToValue(granular);
            if (value != null) {
                TimeFlowServiceUtils.setProperty(new AppProperty("timescale", value));
            }
        }
    }

    /**
     * 帮助MoveAnimate类获取动画的终止点坐标，终止点未设置时计算并设置。
     */
    @Override
    protected void paintComponent(Graphics g){
        super.paintComponent(g);
        MoveAnimate moveAnimate = TimeFlowCacheManager.getMoveAnimate();
        if(moveAnimate != null && moveAnimate.getEndOnScreen() == null){
            BufferedImage markedImg = (BufferedImage)mAdapter.getLocalImage("/timeflow/content/mark/markButton.png");
            Point pOnScreen = getLocationOnScreen();
            Point endOnScreen = new Point(pOnScreen.x + markedButton.getLocation().x + markedImg.getWidth()/2,
                    pOnScreen.y + markedButton.getLocation().y + markedImg.getHeight()/2 + mAdapter.getLocalBaseSize("TF_SUM_CIRCLE_RADIUS"));
            moveAnimate.setEndOnScreen(endOnScreen);
        }
    }
    /**
     * Reads back the "timescale" property saved by setScaleProperty; returns null when nothing is
     * stored, or whatever the converter returns for the stored value.
     */
    public TimeGranularity getScaleProperty(){
        AppProperty scaleProperty = TimeFlowServiceUtils.getProperty("timescale");
        if (scaleProperty != null ) {
            return TimeFlowUtils.transValueToTimeGranular(scaleProperty.getProValue());
        }
        return null;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only TileViewChangeEvent is handled. "current_change" refreshes just the future badge
        // and the future frame for the new day. "model_change" also recounts the mark badge and
        // re-queries an open mark frame. Both use the end of the tile's current day as the future
        // cutoff and hideFutureButton(2) for the past-time flag.
        if(e instanceof TileViewChangeEvent){
            TileViewChangeEvent event = (TileViewChangeEvent)e;
            if("current_change".equals(event.getType())) {
                Date current = tileView.getModel().getCurrentDate();
                current = TimeFlowUtils.getEndOfDay(current);
                List<TimeCard> futureCards = TimeCardCache.getInstance().getFutureData(current);
                futureButton.setInPastTime(hideFutureButton(2));
                futureButton.setFutureCount(calculateFutureCount(futureCards));
                if(futureFrame != null && !futureFrame.isClosed()) {
                    List<TimeFlowISNode> futures = ViewItemConvertor.convertCardData(futureCards);
                    futureFrame.getFuturePane().doQuery(futures, true);
                }
            }
            else if("model_change".equals(event.getType())) {
                List<TimeCard> anchorCards = TimeCardCache.getInstance().getAnchorData();
                List<TimeCard> untreatedCards = TimeCardCache.getInstance().getUntreatedData();
                //mark
                markedButton.setMarkedCount(calculateAnchorCount(anchorCards) + untreatedCards.size());
                Date current = tileView.getModel().getCurrentDate();
                current = TimeFlowUtils.getEndOfDay(current);
                List<TimeCard> futureCards = TimeCardCache.getInstance().getFutureData(current);
                futureButton.setInPastTime(hideFutureButton(2));
                futureButton.setFutureCount(calculateFutureCount(futureCards));
                if(fixedFrame != null && !fixedFrame.isClosed()){
                    List<TimeFlowISNode> anchors = ViewItemConvertor.convertCardData(anchorCards);
                    List<TimeFlowISNode> untreateds = ViewItemConvertor.convertCardData(untreatedCards);
                    fixedFrame.getMarkedPane().doQuery(anchors,true);
                    fixedFrame.getUntreatedPane().doQuery(untreateds,true);
                }
                if(futureFrame != null && !futureFrame.isClosed()) {
                    List<TimeFlowISNode> futures = ViewItemConvertor.convertCardData(futureCards);
                    futureFrame.getFuturePane().doQuery(futures, true);
                }
            }
        }
    }

    /**
     * Passes the flag straight to the time scale, which was first set from VipUtils in
     * createComponents.
     */
    public void refreshShowVip(boolean showVip) {
        mTimeScale.setShowVip(showVip);
    }
}
