/*
 * Builds the main time-flow screen as a stack of absolutely placed Swing parts inside one layered
 * pane: a background, a scrollable time area with its axis, an alternative tile view, a time
 * scale, a filter button, marked and future buttons, and a move-animation layer on top.
 * Construction reads the model and controller from the owning view, sizes everything from the
 * adapter's frame metrics, lays the parts out, registers listeners, and only then loads data into
 * whichever view is visible. Most user input goes straight to the controller through listener
 * registrations, while model change events come back through the handle methods, which switch
 * views, rescale the axis and push the axis's current date to the controller. Long-press commands
 * from the time area and change events from the tile view keep the marked and future badges, and
 * any open marked or future frame, in step with TimeCardCache.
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
 * Listens to three sources itself: long presses from the time area, actions from the marked and
 * future buttons, and change events from the tile view. The other parts report to the controller
 * directly.
 */
public class TimeFlowViewPanel extends BasePanel implements LongPressListener, ActionListener, ChangeListener {

    /**
     * Supplies frame sizes, block sizes, localized strings and images for every layout and dialog
     * in this panel.
     */
    private UIAdapterUtil mAdapter;

    /**
     * The only direct child of the panel, stretched by the BorderLayout; every other part is
     * placed in it with explicit bounds, since JLayeredPane has no layout manager by default.
     */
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
    AnimationGlassPane mAnimationGlassPane;

    /**
     * Frame width by frame height minus task bar, fixed once in init; layoutComponents and the
     * view size getters all derive their sizes from it.
     */
    private Dimension mWorkPaneSize = null;
    /**
     * Created lazily by updateMark and replaced once closed, so every use first checks it is
     * non-null and not closed.
     */
    private MarkedInfoFrame fixedFrame;
    /**
     * Handled like fixedFrame, but created by updateFuture.
     */
    private FutureInfoFrame futureFrame;
    private FilterPane filterPane;

    private TimeFlowController mController;
    private TimeFlowView frame;
    private TimeFlowModel mModel;

    /**
     * These three values are read from the adapter once in init; the dialog sizes and the future
     * button's x position use the cached frame size.
     */
    private int frameWidth;
    private int frameHeight;
    private int taskBarHeight;

    /**
     * The model and controller are taken from the view before init runs, because init builds the
     * filter pane from the model and registers the controller as a listener.
     */
    public TimeFlowViewPanel(TimeFlowView frame) {
        super();
        this.frame = frame;
        this.mModel = frame.getMainModel();
        this.mController = frame.getMainController();
        init();
    }

    private void init() {
        // Starts with the layered pane. Everything after depends on the adapter sizes read below,
        // so createComponents, layoutComponents and initComponents must run in this order.
        mAdapter = UIAdapterUtil.getInstance();
        mLayeredPane = new JLayeredPane();
        setOpaque(false);
        setLayout(new BorderLayout());
        add(mLayeredPane);

        frameWidth = mAdapter.getFrameWidth();
        frameHeight = mAdapter.getFrameHeight();
        taskBarHeight = mAdapter.getTaskBarHeight();

        int workPaneWidth = frameWidth;
        // For example a 1080 frame height with a 40 pixel task bar gives a 1040 work pane height.
        int workPaneHeight = frameHeight - taskBarHeight;

        mWorkPaneSize = new Dimension(workPaneWidth, workPaneHeight);
        // This is the same model held in mModel. Its granularity decides both which parts are
        // built and which view starts visible.
        TimeGranularity granular = frame.getMainModel().getGranular();
        createComponents(granular);
        layoutComponents();
        initComponents(granular);
        // Must run after initComponents, because refreshData picks the tile view or the time area
        // from their visibility, which initComponents sets.
        refreshData(true);
    }

    /**
     * All parts must exist before layoutComponents, which sizes each of them. The filter button is
     * created after mModel is set, since it reads the model's filters.
     */
    private void createComponents(TimeGranularity granular) {
        // The tile view has no time axis of its own, but a hidden axis and time area are still
        // built, at week granularity, so switching back from tiles can show them at once. The time
        // scale below still receives the original granularity.
        if (granular == TimeGranularity.TILE) {
            createTimeAxisAndTimeArea(TimeGranularity.WEEK);
        } else {
            createTimeAxisAndTimeArea(granular);
        }
        createMoveAnimate();
        createTileView();
        createAnchorAndFuture();

        //刻度尺
        mTimeScale = new OTimeScale(granular);
        // The scale shows its VIP marker only for users who are not VIP; refreshShowVip can change
        // this later.
        mTimeScale.setShowVip(!VipUtils.isVip());
        createFilterButton();
        backGroundPane = new BackGroundPane();
    }

    private void createTimeAxisAndTimeArea(TimeGranularity granular) {

        // The axis period is anchored to the current user's registration date, so it differs from
        // user to user.
        Date regTime = PipsUserManageService.getInstance().getCurrentUser().getRegDate();
        //时间轴从注册日期前4个月开始
        Date startPoint = OriDate.dateAdd(regTime, Calendar.MONTH, -4);
        Date endPoint = null;
        // The visible window starts at the moment the panel is built.
        Date viewStart = new Date();
        // The window length in days is the granularity in minutes divided by 1440 with integer
        // division. For example 10080 gives 7 days and 525600 gives 365. Any value below 1440
        // gives 0 days, so the view ends where it starts.
        Date viewEnd = OriDate.dateAdd(viewStart, Calendar.DATE, granular.getValue().intValue() / 1440);

        // refreshData later reads these four dates back from the axis model and hands them to the
        // time area.
        OTimeAxisModel model = new OTimeAxisModel(startPoint, endPoint, viewStart, viewEnd);
        mTimeAxis = new OTimeAxis(model);
        // The time area receives the owning view directly, not this panel.
        mTimeAreaINodePanel = new OTimeAreaContentPanel(frame);
    }

    private void createMoveAnimate() {
        moveAnimate = new MoveAnimate();
        // Registered globally because onLongPressEvent and paintComponent look the animation up
        // through TimeFlowCacheManager, not through this field.
        TimeFlowCacheManager.setMoveAnimate(moveAnimate);
    }

    private void createTileView() {
        tileView = new TileView();
    }

    private void createAnchorAndFuture() {
        markedButton = new MarkedButton();
        futureButton = new FutureButton();
    }

    private void createFilterButton() {
        filterButton = new FilterButton(true);
        List<Integer> filters = mModel.getFilters();
        // The model's filter list must not be null, because isEmpty is called on it next.
        filterPane = new FilterPane(filters);
        // An empty filter list means every filter is selected.
        filterButton.setSelectAll(filters.isEmpty());
    }

    /**
     * Needs every part already created and mWorkPaneSize set. For example, with a 1920x1040 work
     * pane, a 30 pixel title bar and a 50 pixel tool bar, each full-height part gets 1920x960.
     */
    public void layoutComponents() {
        int titleBarHeight = mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT");
        int toolBarHeight = mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        int space = mAdapter.getGlobalBaseSize("SPACING");

        // Every full-height child uses the work pane height minus the title bar and top tool bar,
        // the same value getViewHeight returns.
        backGroundPane.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - titleBarHeight - toolBarHeight);
        moveAnimate.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - titleBarHeight - toolBarHeight);

        //设置时间轴
        int axisWidth = mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").width;
        int axisHeight = mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height;
        // The axis sits flush with the bottom of that area.
        getmTimeAxis().setBounds(0, mWorkPaneSize.height - titleBarHeight - toolBarHeight - axisHeight, axisWidth, axisHeight);

        //设置时间区域
        mTimeAreaINodePanel.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height - titleBarHeight - toolBarHeight);

        //设置刻度尺
        int scaleWidth = mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width;
        int scaleHeiht = mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").height;
        // The scale is centred horizontally, 3 spacing units from the top.
        mTimeScale.setBounds((mWorkPaneSize.width - scaleWidth) / 2, space * 3, scaleWidth, scaleHeiht);

        // The filter button sits 8 spacing units right of the scale, with its bottom aligned to
        // the scale's bottom.
        filterButton.setBounds(mTimeScale.getX()+mTimeScale.getWidth()+ space * 8, mTimeScale.getY() + mTimeScale.getHeight() - filterButton.getPreferredSize().height,
                filterButton.getPreferredSize().width, filterButton.getPreferredSize().height);

        // These offsets are fixed pixel values and are not scaled through the adapter.
        int leftSpace = 50;

        // Only the location is set; each button keeps the size it gave itself, which the
        // calculations below rely on.
        markedButton.setLocation(leftSpace, 30);
        // The right edge is 1 pixel inside the frame width.
        futureButton.setLocation(frameWidth - futureButton.getSize().width - 1, 30);

        int markH = markedButton.getSize().height;
        int futureH = futureButton.getSize().height;

        // The tile view starts just below the marked button and fills the rest of the height.
        int tileViewY = markH + markedButton.getY();

        tileView.setBounds(0, tileViewY, mWorkPaneSize.width, mWorkPaneSize.height - titleBarHeight - toolBarHeight - tileViewY);
        //设置时间区域画布大小
        Integer viewSize = mWorkPaneSize.width * 12;
        mTimeAreaINodePanel.setViewWholeSize(viewSize, mWorkPaneSize.height - titleBarHeight - toolBarHeight);
    }

    /**
     * Called once from init. It stacks the parts, sets visibility from the granularity, and wires
     * every listener.
     */
    public void initComponents(TimeGranularity granular) {
        // Higher layers paint on top: background at 10 is lowest, the move animation at 70 is
        // highest so it draws over every other part.
        mLayeredPane.add(backGroundPane, new Integer(10));
        mLayeredPane.add(mTimeAreaINodePanel, new Integer(50));
        mLayeredPane.add(tileView, new Integer(55));
        mLayeredPane.add(getmTimeAxis(), new Integer(60));
        mLayeredPane.add(mTimeScale, new Integer(65));
        mLayeredPane.add(filterButton, new Integer(66));
        mLayeredPane.add(markedButton, new Integer(67));
        mLayeredPane.add(futureButton, new Integer(68));
        mLayeredPane.add(moveAnimate, new Integer(70));
        // Uses the same tile test as createComponents. The visibility set here is what refreshData
        // and updateFuture later use to decide which view is active.
        if (granular == TimeGranularity.TILE) {
            tileView.setVisible(true);
            mTimeAreaINodePanel.setVisible(false);
            mTimeAxis.setVisible(false);
        } else {
            tileView.setVisible(false);
            mTimeAreaINodePanel.setVisible(true);
            mTimeAxis.setVisible(true);
        }

        // Only the time area's long presses come to this panel. Its change events, and those of
        // the axis and scale, go to the controller.
        mTimeAreaINodePanel.addLongPressListener(this);
        mTimeAreaINodePanel.addChangeListener(mController);
        mTimeAxis.addChangeListener(mController);
        mTimeScale.addChangeListener(mController);
        // The filter button's command lets its events be told apart by the shared controller
        // listener.
        filterButton.setActionCommand("filter");
        filterButton.addActionListener(mController);
        filterPane.addActionListener(mController);
        markedButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // setCursor here is the panel's own method, since MouseAdapter has none, so the
                // hand cursor applies to the whole panel.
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
        // actionPerformed dispatches on these two commands, comparing them without regard to case.
        markedButton.setActionCommand("mark");
        markedButton.addActionListener(this);
        futureButton.setActionCommand("future");
        futureButton.addActionListener(this);

        // Tile actions go to the controller, while tile change events come back here to
        // stateChanged so the badges follow the tile's date.
        tileView.addActionListener(mController);
        tileView.addChangeListener(this);
    }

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

    /**
     * Only the background pane is cleared; the views keep their data.
     */
    public void clear() {
        backGroundPane.clear();
    }

    /**
     * The flag is passed on to the active view as its force-update flag. false is used after
     * filter changes, and init uses true.
     */
    public void refreshData(boolean updated) {
        // Exactly one of the two views is refreshed, by visibility; if neither is visible nothing
        // happens.
        if (tileView.isVisible()) {
            // The tile view reloads around its own current date.
            tileView.refreshData(tileView.getCurrentDate(), updated);
        } else if (mTimeAreaINodePanel.isVisible()) {
            //设置时间区域
            mTimeAreaINodePanel.setTimeArea(getmTimeAxis().getModel().getDtTimePeriodStart(), getmTimeAxis().getModel().getDtTimePeriodEnd(), getmTimeAxis().getModel().getDtTimeViewStart(),
                    getmTimeAxis().getModel().getDtTimeViewEnd(), mModel.getGranular().getValue(), updated);
            if (tileView != null) {
                // While the axis view is refreshed, the same force flag is also recorded on the
                // hidden tile view's model.
                tileView.getModel().setbForceUpdate(updated);
            }
        }
    }

    /**
     * The event's granularity is compared by value with TILE's value.
     */
    public void handleTimeScaleChanged(TimeFlowModelChangeEvent tfmce) {
        // Visibility is toggled only when the mode actually switches, so the tile view reloads
        // only on entering it. The axis level is reapplied on every non-tile change.
        if (TimeGranularity.TILE.getValue().equals(tfmce.getlTimeGranular())) {
            if (!tileView.isVisible()) {
                mTimeAxis.setVisible(false);
                mTimeAreaINodePanel.setVisible(false);
                tileView.setVisible(true);
                // Entering the tile view reloads it with its no-argument refresh.
                tileView.refreshData();
            }
        } else {
            if (tileView.isVisible()) {
                tileView.setVisible(false);
                mTimeAxis.setVisible(true);
                mTimeAreaINodePanel.setVisible(true);
            }
            // Both calls end by sending the axis's current date to the controller; the second does
            // this after rescaling to the new level.
            setTimeGranular(tfmce.getlTimeGranular().intValue());
            setTimeAxisLevel(tfmce.getlTimeGranular());
        }
    }

    /**
     * Passes false, so an axis change does not force the time area to reload. The repaint then
     * also syncs the controller's current date.
     */
    public void handleTimeAxisChanged(TimeFlowModelChangeEvent tfmce) {
        setTimeArea(tfmce.getDtTimePeriodStart(), tfmce.getDtTimePeriodEnd(),
                tfmce.getDtTimeWindowStart(), tfmce.getDtTimeWindowEnd(), tfmce.getlTimeGranular(), false);
        repaintTimeAxis();
    }

    /**
     * Movement in the time area is echoed on the axis by moving it to the given time, which then
     * updates the controller's date.
     */
    public void handleTimeAreaINodePanelChanged(TimeFlowModelChangeEvent e) {
        fakeMoveTimeAxis(e.getTime());
    }

    public void handleFilterChanged(TimeFlowModelChangeEvent e) {
        List<Integer> integers = e.getFilters();
        // A null filter list leaves the button state as it is; the data is refreshed either way.
        if (integers != null) {
            getFilterButton().setSelectAll(integers.isEmpty());
        }
        refreshData(false);
    }

    /**
     * The event's getPt value carries the command string and getTarget the item acted on: a node,
     * a TimeInfo, or nothing.
     */
    public void onLongPressEvent(LongPressEvent lpe) {
        Object target = lpe.getTarget();
        Object command = lpe.getPt();
        // After a data load, both badges are recounted from the card cache and any open marked or
        // future frame is queried again with fresh nodes.
        if (command != null && command.equals("dataloadcompleted")) {

            List<TimeCard> anchorCards = TimeCardCache.getInstance().getAnchorData();
            List<TimeCard> untreatedCards = TimeCardCache.getInstance().getUntreatedData();
            // The badge is distinct anchored pipsids plus every untreated card, without
            // deduplication across the two lists.
            markedButton.setMarkedCount(calculateAnchorCount(anchorCards) + untreatedCards.size());

            // Future cards are looked up from the end of the visible axis window.
            Date current = mTimeAreaINodePanel.getModel().getDtTimeViewEnd();
            List<TimeCard> futureCards = TimeCardCache.getInstance().getFutureData(current);
            // Argument 1 selects the axis rule in hideFutureButton. This branch always uses the
            // axis rule, whichever view is visible.
            futureButton.setInPastTime(hideFutureButton(1));
            futureButton.setFutureCount(calculateFutureCount(futureCards));

            if (fixedFrame != null && !fixedFrame.isClosed()) {
                List<TimeFlowISNode> anchors = ViewItemConvertor.convertCardData(anchorCards);
                List<TimeFlowISNode> untreateds = ViewItemConvertor.convertCardData(untreatedCards);
                fixedFrame.getMarkedPane().doQuery(anchors, true);
                fixedFrame.getUntreatedPane().doQuery(untreateds, true);
            }
            if (futureFrame != null && !futureFrame.isClosed()) {
                List<TimeFlowISNode> futures = ViewItemConvertor.convertCardData(futureCards);
                futureFrame.getFuturePane().doQuery(futures, true);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        if (command != null && command.equals("26")) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (command != null && command.equals("27")) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // The cursor commands above and the "dataloadcompleted" refresh run even when the target
        // is null. Only the node and time-info actions below need a target. "none" is a no-op.
        if (target == null || command == null) {
            return;
        } else if (command.equals("none")) {
            return;
        }
        // Targets that are neither nodes nor TimeInfo, and commands not listed below, are ignored.
        if (target instanceof TimeFlowISNode) {
            final TimeFlowISNode node = (TimeFlowISNode) target;
            if (command.equals("anchor")) {
                // 锚定、取消锚定
                if(!node.isAnchor() && lpe.getPoint() != null
                        && OISEditorCache.getISEditorFromCache(node.getId()) == null
                        && TimeFlowCacheManager.getEditor(node.getId()) == null){
                    //编辑器未打开时播放锚定动画
                    TimeFlowCacheManager.getMoveAnimate().startAnimate(lpe.getPoint(),ResourceUtil.ANIMATE_ANCHOR);
                }
                mController.doAnchor(node);
            } else if (command.equals("share")) {
                //课程类型先弹出确认提示
                if(node.getTfisType()==5){
                    final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(mAdapter.getLocalString(
                            "TimeFlow_ShareTip_Lesson"), mAdapter.getLocalString("TimeFlow_Share_FrameTitle"), frame);
                    // Sharing happens only on Yes, after the confirm frame is closed; any other
                    // way of leaving the frame shares nothing.
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            confirmFrame.close();
                            mController.doShare(node);
                        }
                    });
                }else{
                    // 分享
                    mController.doShare(node);
                }
            } else if (command.equals("copyOne")) {
                mController.doCopyOne(node);
            } else if (command.equals("copyAll")) {
                mController.doCopyAll(node);
            } else if (command.equals("commu_create")) {
                mController.doCommuCreate(node);
            } else if (command.equals("commu_check")) {
                mController.doCommuCheck(node);
            } else if (command.equals("delete")) {
                // Only "delete" asks for confirmation. The other delete commands go straight to
                // deletion, still subject to the type and editing checks in handleDelete.
                handleDelete(node, TimeFlowConstants.ActionType.All,true);
            } else if (command.equals("deleteOne")) {
                handleDelete(node, TimeFlowConstants.ActionType.One,false);
            } else if (command.equals("deleteOneAndAfter")) {
                handleDelete(node, TimeFlowConstants.ActionType.OneAndAfter,false);
            } else if (command.equals("deleteCompleted")) {
                handleDelete(node, TimeFlowConstants.ActionType.Completed,false);
            } else if (command.equals("deleteAll")) {
                handleDelete(node, TimeFlowConstants.ActionType.All,false);
            } else if (command.equals("open")) {
                mController.doOpen(node);
            } else if (command.equals("completed")) {
                mController.doCompleted(node);
            } else if (command.equals("uncompleted")) {
                mController.doUnCompleted(node);
            }
        } else if (target instanceof TimeInfo) {
            TimeInfo timeInfo = (TimeInfo) target;
            // The three postpone commands map one-to-one onto the controller's postpone methods,
            // each given the pressed TimeInfo.
            if (command.equals("postpone")) {
                mController.doPostponeByUpdate(timeInfo);
            } else if (command.equals("postponeOneCreate")) {
                mController.doPostponeByOneCreate(timeInfo);
            } else if (command.equals("postponeOneUpdate")) {
                mController.doPostponeByOneUpdate(timeInfo);
            }
        }
    }


    /**
     * Counts distinct pipsid values, so several cards with the same pipsid count once. A null list
     * counts 0.
     */
    private int calculateAnchorCount(List<TimeCard> list) {
        if (list != null) {
            Set<String> pipsList = new HashSet<String>();
            for (TimeCard node : list) {
                pipsList.add(node.getPipsid());
            }
            return pipsList.size();
        }
        return 0;
    }


    private int calculateFutureCount(List<TimeCard> list) {
        if (list != null) {
            int count = 0;
            Set<String> pipsList = new HashSet<String>();
            for (TimeCard node : list) {
                String type = node.getInfocat();
                if (TimeFlowUtil.checkLesson(type) || TimeFlowUtil.checkTodo(type)) {
                    pipsList.add(node.getPipsid());
                } else {
                    count++;
                }
            }
            return count + pipsList.size();
        }
        return 0;
    }

    /**
     * 判断future button是否需要显示过去时刻的样式，true为是，false为否
     *
     * @param viewType 1 时间轴视图，其他值为平铺视图
     */
    public boolean hideFutureButton(int viewType) {
        Date hideDate = null;
        if (viewType == 1) {
            Date viewEnd = mTimeAreaINodePanel.getModel().getDtTimeViewEnd();
            Date viewStart = mTimeAreaINodePanel.getModel().getDtTimeViewStart();
            // Window length in minutes, then a quarter of it by integer division.
            Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, Calendar.MINUTE);
            lDateDiff = lDateDiff / 4;
            Date viewStart_temp = OriDate.dateAdd(viewStart, Calendar.MINUTE, lDateDiff.intValue());
            long timeGranular = mTimeAreaINodePanel.getModel().getTimeGranular();
            int delay = 0;
            // Granularities other than 1440, 10080, 50400 and 525600 minutes keep a delay of 0, so
            // only the quarter-window offset applies.
            if (timeGranular == 1440L) {//天
                delay = 30;
            } else if (timeGranular == 10080L) {//周
                delay = 6 * 60;
            } else if (timeGranular == 50400L) {//月
                delay = 24 * 60;
            } else if (timeGranular == 525600L) {//年
                delay = 30 * 24 * 60;
            }
            hideDate = OriDate.dateAdd(viewStart_temp, Calendar.MINUTE, delay);
            return new Date().after(hideDate);
        } else {
            Date current = tileView.getModel().getCurrentDate();
            int delay = 30;
            hideDate = OriDate.dateAdd(current, Calendar.MINUTE, delay);
            // Midnight at the start of today in the default time zone. The result is true when the
            // tile's current date is earlier than that, meaning an earlier day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime().after(current);
        }
    }

    /**
     * Checks run in a fixed order: type 5 first, then editing, then confirmation, then direct
     * deletion. Deletion always sends a single-node list with a null third argument.
     */
    public void handleDelete(final TimeFlowISNode node, final TimeFlowConstants.ActionType actionType, boolean showConfirm) {
        // Checked before the editing check, so a node with type 5 is never deleted from here.
        // Confirming opens it instead, later on the event queue.
        if(node.getTfisType()==5){//课程类型不直接删除，确认后打开
            final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(mAdapter.getLocalString(
                    "TimeFlow_DeleteTip_Lesson"), mAdapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), this.frame);
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            mController.doOpen(node);
                        }
                    });
                }
            });
        }else if (TimeFlowUtils.checkEditing(node)) {
            // A node being edited only raises an alert; nothing is deleted.
            TimeFlowUtils.showAlertFrame(mAdapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), this.frame);
        } else if (showConfirm) {
            final OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(mAdapter.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"), mAdapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), this.frame);
            TimeFlowUtils.setDelConfirmTip(confirmFrame);
            // The node list is built only when Yes is clicked, and nothing is deleted otherwise.
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    List<TimeFlowISNode> nodes = new ArrayList<TimeFlowISNode>();
                    nodes.add(node);
                    mController.doDelete(nodes, actionType,null);
                }
            });
        } else {
            List<TimeFlowISNode> nodes = new ArrayList<TimeFlowISNode>();
            nodes.add(node);
            mController.doDelete(nodes, actionType,null);
        }
    }

    /**
     * Replaces only this field; the time area keeps the view it was built with, and mModel and
     * mController are not re-read.
     */
    public void setFrame(TimeFlowView frame) {
        this.frame = frame;
    }

    public TimeFlowView getFrame() {
        return frame;
    }

    public void setTimeGranular(int granular) {
        //设置当前时间
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * Used on every non-tile scale change in handleTimeScaleChanged.
     */
    public void setTimeAxisLevel(Long level) {
        // Rescale first, so the current date read next reflects the new level.
        getmTimeAxis().scaleTimeViewLevel(level);
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    public void setTimeArea(Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeWindowStart, Date dtTimeWindowEnd, Long lTimeGranular, Boolean forceUpdated) {
        mTimeAreaINodePanel.setTimeArea(dtTimePeriodStart, dtTimePeriodEnd, dtTimeWindowStart, dtTimeWindowEnd, lTimeGranular, forceUpdated);
    }

    public void repaintTimeAxis() {
        getmTimeAxis().repaint();
        // Keeps the controller's current date in step with the point the axis shows after every
        // axis change.
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * The time value is forwarded to the axis unchanged.
     */
    public void fakeMoveTimeAxis(Double time) {
        getmTimeAxis().fakeMoveTimeAxis(time);
        mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * Recomputed from the adapter on each call, but equal to the full-height part height used in
     * layoutComponents.
     */
    public int getViewHeight() {
        return mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
    }

    public int getViewWidth() {
        return mWorkPaneSize.width;
    }

    public int getTimeScaleValue() {
        // The panel's granularity is a long and is narrowed to int here.
        return (int) mTimeAreaINodePanel.getTimeGranular();
    }

    public OTimeAxis getmTimeAxis() {
        return mTimeAxis;
    }

    public TileView getTileView() {
        return tileView;
    }

    /**
     * Other commands are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("mark".equalsIgnoreCase(cmd)) {
            updateMark();
        } else if ("future".equalsIgnoreCase(cmd)) {
            updateFuture();
        }
    }

    /**
     * The card cache is read again on every click, so the frame always shows current data.
     */
    private void updateMark() {
        List<TimeFlowISNode> anchorList = ViewItemConvertor.convertCardData(TimeCardCache.getInstance().getAnchorData());
        List<TimeFlowISNode> untreatedList = ViewItemConvertor.convertCardData(TimeCardCache.getInstance().getUntreatedData());
        // An open frame is refreshed and brought to front; a closed or absent one is replaced by a
        // new frame, which is then locked to the main frame.
        if (fixedFrame != null && !fixedFrame.isClosed()) {
            fixedFrame.getMarkedPane().doQuery(anchorList, true);
            fixedFrame.getUntreatedPane().doQuery(untreatedList, true);
            fixedFrame.active();
        } else {
            fixedFrame = null;
            fixedFrame = createFixedFrame(mAdapter.getLocalString("TimeFlow_Mark_Title"));
            fixedFrame.getMarkedPane().doQuery(anchorList, true);
            fixedFrame.getUntreatedPane().doQuery(untreatedList, true);
            fixedFrame.open();
            // The frame is locked to the main view only after it has been opened.
            fixedFrame.lockFrame(frame);
        }
    }

    private void updateFuture() {
        // Defaults to now. In the tile view it is the end of the tile's current day; in the axis
        // view it is the end of the visible window.
        Date futureDate = new Date();
        if (tileView != null && tileView.isVisible()) {
            futureDate = TimeFlowUtils.getEndOfDay(tileView.getCurrentDate());
        } else if (mTimeAxis != null && mTimeAxis.isVisible()) {
            futureDate = mTimeAreaINodePanel.getModel().getDtTimeViewEnd();
        }
        // The future list is taken from the same cache as the badge, starting from the chosen
        // date.
        List<TimeFlowISNode> futureList = ViewItemConvertor.convertCardData(TimeCardCache.getInstance().getFutureData(futureDate));
        if (futureFrame != null && !futureFrame.isClosed()) {
            futureFrame.getFuturePane().doQuery(futureList, true);
            futureFrame.active();
        } else {
            futureFrame = createFutureFrame(mAdapter.getLocalString("TimeFlow_Future_Title"));
            futureFrame.getFuturePane().doQuery(futureList, true);
            futureFrame.open();
            futureFrame.lockFrame(frame);
        }
    }

    /**
     * The frame reports its actions to the controller, not to this panel.
     */
    public FutureInfoFrame createFutureFrame(String title) {
        FutureInfoFrame normalframe = new FutureInfoFrame(title,
                "TimeFlowFrame", true, new boolean[]{false, false, true});
        normalframe.setIconifiable(false);
        // Three quarters of the frame width and four fifths of its height. For example a 1920x1080
        // frame gives 1440x864.
        int inwidth = (frameWidth * 3 / 4);
        int inheight = (frameHeight * 4 / 5);
        normalframe.setSize(inwidth, inheight);
        normalframe.addActionListener(mController);
        return normalframe;
    }

    /**
     * Sized and wired like createFutureFrame, but shows marked and untreated panes.
     */
    public MarkedInfoFrame createFixedFrame(String title) {
        MarkedInfoFrame normalframe = new MarkedInfoFrame(title,
                "TimeFlowFrame", true, new boolean[]{false, false, true});
        normalframe.setIconifiable(false);
        int inwidth = (frameWidth * 3 / 4);
        int inheight = (frameHeight * 4 / 5);
        normalframe.setSize(inwidth, inheight);
        normalframe.addActionListener(mController);
        return normalframe;
    }

    /**
     * Stores the scale under the same "timescale" key that getScaleProperty reads.
     */
    public void setScaleProperty() {
        // The scale is stored under "timescale" only when the granularity translates to a value.
        if (mTimeScale != null) {
            TimeGranularity granular = mTimeScale.getModel().getCurGranularity();
            String value = TimeFlowUtils.transTimeGranularToValue(granular);
            if (value != null) {
                TimeFlowServiceUtils.setProperty(new AppProperty("timescale", value));
            }
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // The animation end point is computed only once, while painting, because
        // getLocationOnScreen needs the panel to be showing. The point is the centre of the
        // marked-button image, moved down by the circle radius.
        MoveAnimate moveAnimate = TimeFlowCacheManager.getMoveAnimate();
        if (moveAnimate != null && moveAnimate.getEndOnScreen() == null) {
            // Only the image's width and height are used, to find its centre.
            BufferedImage markedImg = (BufferedImage) (mAdapter.getLocalImage("/timeflow/content/mark/markButton.png"));
            Point pOnScreen = getLocationOnScreen();
            Point endOnScreen = new Point(pOnScreen.x + markedButton.getLocation().x + markedImg.getWidth() / 2,
                    pOnScreen.y + markedButton.getLocation().y + markedImg.getHeight() / 2 + mAdapter.getLocalBaseSize("TF_SUM_CIRCLE_RADIUS"));
            moveAnimate.setEndOnScreen(endOnScreen);
        }
    }

    /**
     * Returns null when no "timescale" property has been stored.
     */
    public TimeGranularity getScaleProperty() {
        // Converted back with the inverse of the translation setScaleProperty used to store it.
        AppProperty scaleProperty = TimeFlowServiceUtils.getProperty("timescale");
        if (scaleProperty != null) {
            return TimeFlowUtils.transValueToTimeGranular(scaleProperty.getProValue());
        }
        return null;
    }

    /**
     * Change events that are not TileViewChangeEvent, and types other than the two below, are
     * ignored.
     */
    public void stateChanged(ChangeEvent e) {
        if (e instanceof TileViewChangeEvent) {
            TileViewChangeEvent event = (TileViewChangeEvent) e;
            // "current_change" updates only the future button and frame; "model_change" also
            // updates the marked count and frame.
            if ("current_change".equals(event.getType())) {
                Date current = tileView.getModel().getCurrentDate();
                // Future cards are looked up from the end of the tile's current day.
                current = TimeFlowUtils.getEndOfDay(current);
                List<TimeCard> futureCards = TimeCardCache.getInstance().getFutureData(current);
                // Argument 2 selects the tile rule in hideFutureButton: the button shows the past
                // style when the tile date is before today.
                futureButton.setInPastTime(hideFutureButton(2));
                futureButton.setFutureCount(calculateFutureCount(futureCards));
                if (futureFrame != null && !futureFrame.isClosed()) {
                    List<TimeFlowISNode> futures = ViewItemConvertor.convertCardData(futureCards);
                    futureFrame.getFuturePane().doQuery(futures, true);
                }
            } else if ("model_change".equals(event.getType())) {
                List<TimeCard> anchorCards = TimeCardCache.getInstance().getAnchorData();
                List<TimeCard> untreatedCards = TimeCardCache.getInstance().getUntreatedData();
                // Uses the same badge rule as the data-load branch of onLongPressEvent: distinct
                // anchored pipsids plus all untreated cards.
                markedButton.setMarkedCount(calculateAnchorCount(anchorCards) + untreatedCards.size());

                Date current = TimeFlowUtils.getEndOfDay(tileView.getModel().getCurrentDate());
                List<TimeCard> futureCards = TimeCardCache.getInstance().getFutureData(current);
                futureButton.setInPastTime(hideFutureButton(2));
                futureButton.setFutureCount(calculateFutureCount(futureCards));
                if (fixedFrame != null && !fixedFrame.isClosed()) {
                    List<TimeFlowISNode> anchors = ViewItemConvertor.convertCardData(anchorCards);
                    List<TimeFlowISNode> untreateds = ViewItemConvertor.convertCardData(untreatedCards);
                    fixedFrame.getMarkedPane().doQuery(anchors, true);
                    fixedFrame.getUntreatedPane().doQuery(untreateds, true);
                }
                if (futureFrame != null && !futureFrame.isClosed()) {
                    List<TimeFlowISNode> futures = ViewItemConvertor.convertCardData(futureCards);
                    futureFrame.getFuturePane().doQuery(futures, true);
                }
            }
        }
    }

    /**
     * Overrides the value set from VipUtils when the scale was created.
     */
    public void refreshShowVip(boolean showVip) {
        mTimeScale.setShowVip(showVip);
    }
}
