/*
 * Builds the time-flow screen as a stack of layers in a JLayeredPane: sky and background animation
 * at the bottom, then the node panel, the time axis, the time scale, and a search pane on top that
 * starts hidden. The constructor creates the components, sizes them from the work-pane size and
 * adapter constants, stacks them, and loads a first time area. setTimeFlowController must be
 * called next, because it installs the data loaders and registers the controller as change
 * listener, and most later methods use mController. Handlers for scale, axis and node-panel
 * changes replace the loader, reset the node panel's time area and send the axis's current point
 * date to the controller. Long-press events from the node panel drive a single current-node
 * reference through the pressed, hover, mark, delete and detail actions.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.comp.background.OBackGround;
import com.dordenia.app.timeflow.client.comp.background.OSky;
import com.dordenia.app.timeflow.client.comp.event.LongPressEvent;
import com.dordenia.app.timeflow.client.comp.event.LongPressListener;
import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.client.comp.search.SearchDataLoader;
import com.dordenia.app.timeflow.client.comp.search.SearchPane;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.OTimeAreaContentLayout;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.OTimeAreaContentPanel;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeAreaContentDataLoader;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.comp.timeaxis.OTimeAxis;
import com.dordenia.app.timeflow.client.comp.timeaxis.OTimeAxisModel;
import com.dordenia.app.timeflow.client.comp.timescale.OTimeScale;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.user.service.UserManageService;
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
 * 时间流的显示面板 负责该模块的整个显示
 */
public class TimeFlowViewPanel extends BasePanel implements LongPressListener,ActionListener {

    /** panel的位置和大小 */
    private Dimension mWorkPaneSize = null;

    /** workpane以JLayeredPane内容添加组件 */
    private JLayeredPane mLayeredPane;

    /** 自适应工具类单体 */
    private UIAdapterUtil mAdapter;

    /** 动画模块 */
    AnimationGlassPane mAnimationGlassPane;

    /** 背景面 */
    private OSky mBackPane;

    /** 查询面板 */
    private SearchPane mSearchPane;

    /** 背景动画 */
    private OBackGround mBackGround;
    
    /**时间线的数据加载器**/
    private TimeAreaContentDataLoader dLoader;
    
    /**查询面板的数据加载器**/
    private SearchDataLoader searchLoader;

    /** 时间轴 */
    private OTimeAxis mTimeAxis;

    /** 时间刻度 */
    private OTimeScale mTimeScale;

    /** 动作菜单 */
    private OPopupMenu mActionMenu;

    /** 节点面板 */
    private OTimeAreaContentPanel mTimeAreaINodePanel;

    /** 控制器的引用 */
    private TimeFlowController mController;

    /** 当前的节点 */
    private OTimeAreaINode mCurrentNode;

    /**主窗体**/
    private TimeFlowView frame;

    /**时间流模型*/
    private TimeFlowModel mModel;
    
    /**
     * 构造函数，需要传入panel的大小，以确定位置
     * 
     * @param workPaneSize
     */
    public TimeFlowViewPanel(Dimension workPaneSize,TimeFlowView frame) {
        // The size and frame are stored first because init reads mWorkPaneSize and initComponents
        // passes frame to the node panel and search pane.
        mWorkPaneSize = workPaneSize;
        this.frame = frame;
        // 构造JLayeredPane
        mLayeredPane = new JLayeredPane();
        // 模块背景透明
        setOpaque(false);
        setLayout(new BorderLayout());
        add(mLayeredPane);

        // 获取自适应类单体的实例
        mAdapter = UIAdapterUtil.getInstance();
        // init must run before initData, because refreshData reads the axis model and node panel
        // that initComponents creates; mController is still null here and refreshData does not
        // touch it.
        init();
        initData();
    }

    /**
     * 设置控制器的引用
     * 
     * @param controller
     *            the controller to set
     */
    public void setTimeFlowController(TimeFlowController controller) {
        // Granularity is set before the loader is built because the loader takes getTimeGranular()
        // cast to int; the loader gets the full work-pane height, not getViewHeight(), which
        // subtracts the bar heights.
        this.mController = controller;
        //将控制器加入为监听器，对模块模值进行改变
        // 初始化时间线的数据加载器
        mTimeAreaINodePanel.setTimeGranular(10080L);
        dLoader = new TimeAreaContentDataLoader(mWorkPaneSize.width, mWorkPaneSize.height,
                (int) mTimeAreaINodePanel.getTimeGranular());
        dLoader.setController(mController);
        mTimeAreaINodePanel.setDataLoader(dLoader);
        // 初始化查询面板加载器
        searchLoader = new SearchDataLoader();
        searchLoader.setController(mController);
        mSearchPane.setDataLoader(searchLoader);
        // The controller receives the query pane and is then registered on the axis, node panel
        // and scale, after which refreshData runs again, now with a loader in place.
        mController.setQueryPane(mSearchPane);
        this.getmTimeAxis().addChangeListener(mController);
        this.mTimeAreaINodePanel.addChangeListener(mController);
        this.mTimeScale.addChangeListener(mController);

        // 刷新数据
        refreshData();
    }
    
    
    

    /**
     * @return the mModel
     */
    public TimeFlowModel getModel() {
        return mModel;
    }


    /**
     * @param mModel
     *            the mModel to set
     */
    public void setModel(TimeFlowModel mModel) {
        this.mModel = mModel;
    }


    /**
     * 设置动画板
     * 
     * @param pane
     */
    public void setAnimationGlassPane(AnimationGlassPane pane) {
        mAnimationGlassPane = pane;
    }

    /**
     * @return the mTimeAreaINodePanel
     */
    public OTimeAreaContentPanel getmTimeAreaINodePanel() {
        return mTimeAreaINodePanel;
    }


    /**
     * 初始化，计算位置和大小、互相之间的依赖关系等
     */
    private void init() {
        initComponents();
        calParameters();
        addComponents();
        // The search pane stays hidden until shown elsewhere; actionPerformed hides it again on
        // RETURN.
        mSearchPane.setVisible(false);
        // The sky animation starts during construction; setSleep later forwards the sleep flag to
        // the same sky pane.
        mBackPane.startAnimation();
    }
    

    /**
     * 是否睡眠
     * 
     * @param sleep
     */
    public void setSleep(boolean sleep) {
        mBackPane.setSleep(sleep);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 刷新数据
        refreshData();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // 设置有效数据区域
        this.mTimeAreaINodePanel.setTimeArea(this.getmTimeAxis().getModel().getDtTimePeriodStart(), this.getmTimeAxis()
                .getModel().getDtTimePeriodEnd(), this.getmTimeAxis().getModel().getDtTimeViewStart(), this
                .getmTimeAxis().getModel().getDtTimeViewEnd(), this.getmTimeAxis().getModel().getlTimeGranular(), true);
    }


    /**
     * Called from init before calParameters, which sets bounds on every component created here, so
     * calling it again would replace components already added to the layered pane.
     */
    public void initComponents() {
        // 动作菜单
        mActionMenu = new OPopupMenu();
        // The hand cursor is set on every mouse move over the action menu.
        mActionMenu.addMouseMotionListener(new MouseAdapter() {
            public void mouseMoved(MouseEvent event) {
                mActionMenu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        // The period start is derived from the current user's registration date, so
        // getCurrentUser() must return a user when this panel is built, or a NullPointerException
        // follows.
        SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date regtime = OriDate.dateAdd(UserManageService.getInstance().getCurrentUser().getRegDate(), 2, -4);
        String periodStartTime = Dateformat.format(regtime);
        // 预定义的时间区域构造时间轴模型
        Date now = new Date();
        // The start is formatted to whole seconds and passed back through OriDate.getDate with the
        // same pattern; the period end is null, and the view runs from now to a date that
        // OriDate.dateAdd derives from now.
        OTimeAxisModel model = new OTimeAxisModel(OriDate.getDate(periodStartTime, "yyyy-MM-dd HH:mm:ss"), null,
                now, OriDate.dateAdd(now, 4, 1));
        // 时间轴
        mTimeAxis = new OTimeAxis(model);
        // 节点面板
        mTimeAreaINodePanel = new OTimeAreaContentPanel();
        this.mTimeAreaINodePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // 详情模式下不处理点击
                if (mTimeAreaINodePanel.getViewType() == 1) {
                    return;
                }
            }
        });
        // 初始化是全面模式
        this.mTimeAreaINodePanel.setViewType(0);
        // Registering this panel as long-press listener routes node presses, clicks and hovers to
        // onLongPressEvent.
        this.mTimeAreaINodePanel.setFrame(this.frame);
        this.mTimeAreaINodePanel.addLongPressListener(this);

        // 时间刻度
        mTimeScale = new OTimeScale();
        // 背景
        mBackPane = new OSky(mWorkPaneSize.width, mWorkPaneSize.height);
        this.mBackGround = new OBackGround(mWorkPaneSize.width, mWorkPaneSize.height);
        // This panel, which implements ActionListener and handles a RETURN command in
        // actionPerformed, is passed to the search pane's constructor.
        this.mSearchPane = new SearchPane(this);
        this.mSearchPane.setmMainPanel(frame);
        this.mSearchPane.setAutoscrolls(true);
    }

    /**
     * 时间刻度变化
     * 
     * @param tfmce
     */
    public void onTimeScaleChanged(TimeFlowModelChangeEvent tfmce) {
        // setTimeGranular also pushes a new current date to the controller. The loader is replaced
        // only in view type 0, using the event's granularity, for example 60 becomes loader
        // granularity 60. A null granularity in the event throws here.
        this.setTimeGranular(tfmce.getlTimeGranular().intValue());
        // 当前为全面模式 通知加载器进行数据加载
        if (mTimeAreaINodePanel.getViewType() == 0) {
            TimeAreaContentDataLoader dLoader = new TimeAreaContentDataLoader(this.getViewWidth(), this.getViewHeight(),
                    tfmce.getlTimeGranular().intValue());
            dLoader.setController(mController);
            this.setTAINDataLoader(dLoader);
        }
        // The axis is rescaled after the node panel, and setTimeAxisLevel sends the controller a
        // second current-date update.
        this.setTimeAxisLevel(tfmce.getlTimeGranular());
    }


    /**
     * 时间轴变化
     * 
     * @param tfmce
     */
    public void onTimeAxisChanged(TimeFlowModelChangeEvent tfmce) {
        // Unlike the scale handler, this replaces the loader in every view type, and it takes
        // granularity from the node panel rather than from the event; the event's granularity goes
        // only to setTimeArea.
        TimeAreaContentDataLoader dLoader = new TimeAreaContentDataLoader(this.getViewWidth(), this.getViewHeight(),
                this.getTimeScaleValue());
        dLoader.setController(mController);
        this.setTAINDataLoader(dLoader);
        this.setTimeArea(tfmce.getDtTimePeriodStart(), tfmce.getDtTimePeriodEnd(), tfmce.getDtTimeWindowStart(),
                tfmce.getDtTimeWindowEnd(), tfmce.getlTimeGranular(), true);
        this.repaintTimeAxis();

    }


    /**
     * 节点位置变化
     * 
     * @param tfmce
     */
    public void onTimeAreaINodePanelChanged(TimeFlowModelChangeEvent tfmce) {
        // Only the axis pointer moves here; the node panel's own time values are left unchanged.
        this.fakeMoveTimeAxis(tfmce.getTime());
    }


    /**
     * One field, mCurrentNode, serves press, hover, mark and double-click, so each event type can
     * overwrite the node another one set.
     */
    public void onLongPressEvent(LongPressEvent lpe) {
        MouseEventRef.EventActionType eaType = lpe.getType().getType();

        // The previous node's pressed flag is cleared first; if the target is not an
        // OTimeAreaINode, mCurrentNode keeps pointing at that now-unpressed node.
        if (eaType == MouseEventRef.EventActionType.MOUSEPRESSED) {
            // 鼠标按下
            if (this.mCurrentNode != null) {
                this.mCurrentNode.setPressed(false);
            }

            if (lpe.getTarget() instanceof OTimeAreaINode) {
                this.mCurrentNode = (OTimeAreaINode) lpe.getTarget();
                this.mCurrentNode.setPressed(true);
            }
        } else if (eaType == MouseEventRef.EventActionType.MOUSELEFTCLICK) {
            // 鼠标左击
            if (lpe.getPt() instanceof Boolean) {
                System.out.println("mCurrentNode marked clicked!");
                // The mark toggle uses mCurrentNode, not the event target, so it depends on an
                // earlier press, hover or double-click having set it, and it passes null if none
                // has.
                this.mController.changeMarkedState(mCurrentNode);
                return;
            } else if (lpe.getPt() instanceof String) {
                // After the snippet is deleted, refreshData resets the node panel's time area from
                // the axis model so the node panel can drop the deleted node.
                if (lpe.getTarget() instanceof TimeFlowISNode) {
                    TimeFlowISNode node = (TimeFlowISNode) lpe.getTarget();
                    // 删除信息片段
                    TfExplorerProcessor.deleteInfoSnippet(node.getId());
                    // 刷新节点
                    this.refreshData();
                }
                return;
            }
        } else if (eaType == MouseEventRef.EventActionType.MOUSEDBLCLICK) {
            // 鼠标双击
            if (lpe.getTarget() instanceof TimeFlowISNode) {
                TimeFlowISNode node = (TimeFlowISNode) lpe.getTarget();
                // 显示节点的详细内容
                this.mController.showTimeFlowIS(node);
                // The double-clicked node becomes current without its pressed or hover flag being
                // set.
                this.mCurrentNode = node;
            }
        } else if (eaType == MouseEventRef.EventActionType.MOUSERIGHTCLICK) {
            // 鼠标右击
            if (!(lpe.getTarget() instanceof TimeFlowISNode)) {
                return;
            }
            TimeFlowISNode node = (TimeFlowISNode) lpe.getTarget();

        } else if (eaType == MouseEventRef.EventActionType.MOUSEOVER) {
            // 鼠标略过
            if (this.mCurrentNode != null) {
                // Hover moves from the old node to the new one; hovering a non-node target only
                // clears the old hover and keeps the old reference.
                this.mCurrentNode.setHover(false);
            }

            if (lpe.getTarget() instanceof OTimeAreaINode) {
                this.mCurrentNode = (OTimeAreaINode) lpe.getTarget();
                this.mCurrentNode.setHover(true);
            }
        } else if (eaType == MouseEventRef.EventActionType.MOUSERELEASED) {
            // 鼠标放开
            if (this.mCurrentNode != null) {
                // Release clears both flags but keeps the reference, so a later left click can
                // still mark that node.
                this.mCurrentNode.setHover(false);
                this.mCurrentNode.setPressed(false);
            }
        }
    }

    /**
     * 计算组件的位置和大小
     */
    public void calParameters() {
        // 时间轴
        this.getmTimeAxis().setBounds(
                0,
                mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT")
                        - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")
                        - mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height,
                mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").width,
                mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height);
        // 节点面板
        mTimeAreaINodePanel.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height
                - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));
        // 时间刻度
        mTimeScale.setBounds(
                mWorkPaneSize.width / 2 - mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width / 2, 20,
                mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width, mAdapter.getLocalBlockParams(
                        "TIMEFLOW.TIME_SCALE").height + 50);
        // 视图总宽度为工作区宽度的12倍
        Integer viewSize = mWorkPaneSize.width * 12;
        // 辅助面板的大小
        this.mTimeAreaINodePanel.setViewWholeSize(viewSize, mWorkPaneSize.height
                - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));
        // 面板的布局
        this.mTimeAreaINodePanel.setSelfLayout(new OTimeAreaContentLayout());
        // 背景
        mBackPane.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height
                - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
        // Both background layers subtract only the title bar height, so they reach further down
        // than the node and search panes, which also subtract the top work-pane height. With a
        // 1200x800 work pane, a 30 title bar and a 50 top pane, the node panel is 1200x720, the
        // backgrounds are 1200x770, the axis sits at y = 720 minus its height, and the whole view
        // is 14400 wide.
        mBackGround.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height
                - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
        // 查询面板
        mSearchPane.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height
                - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));
    }


    /**
     * 添加组件到自身
     */
    public void addComponents() {
        // 上层加入背景板
        mLayeredPane.add(mBackPane, new Integer(0));
        // Layers are passed as Integer objects because JLayeredPane reads an Integer constraint as
        // a layer, while a plain int would select the add(Component, int) index overload. Higher
        // layers paint above lower ones, so the search pane at 70 covers everything when visible.
        mLayeredPane.add(mBackGround, new Integer(10));
        // 上层加入时间线节点面板
        mLayeredPane.add(mTimeAreaINodePanel, new Integer(50));
        // 上层加入时间轴
        mLayeredPane.add(getmTimeAxis(), new Integer(60));
        // The scale at 65 paints over the axis at 60 where their bounds overlap.
        mLayeredPane.add(mTimeScale, new Integer(65));
        // 加入查询模块
        mLayeredPane.add(mSearchPane, new Integer(70));
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Until setAnimationGlassPane supplies a pane, both start and stop do nothing; otherwise
        // they only toggle that pane's visibility.
        if (mAnimationGlassPane == null) {
            return;
        }
        mAnimationGlassPane.setVisible(true);
    }

    /**
	 * @param frame the frame to set
	 */
	public void setFrame(TimeFlowView frame) {
		// Only this field changes; the node panel and search pane keep the frame given at
		// construction.
		this.frame = frame;
	}

	/**
	 * @return the frame
	 */
	public TimeFlowView getFrame() {
		return frame;
	}


	/**
     * 停止动画
     */
    public void stopAnimation() {
        if (mAnimationGlassPane == null) {
            return;
        }
        mAnimationGlassPane.setVisible(false);
    }

    /**
     * 设置面板的颗粒度
     * 
     * @param granular
     */
    public void setTimeGranular(int granular) {
        // Requires setTimeFlowController to have run, since mController is dereferenced; the
        // current date is recomputed from the axis model, which this method does not change.
        this.mTimeAreaINodePanel.setTimeGranular(granular);
        // 对控制器的当前时间点进行更新
        this.mController.setCurrentDate(
                this.getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * 设置时间轴的级别
     * 
     * @param level
     */
    public void setTimeAxisLevel(Long level) {
        // The axis is rescaled first so that calcCurrentDateInPoint reads the new level.
        this.getmTimeAxis().scaleTimeViewLevel(level);
        // 对控制器的当前时间点进行更新
        this.mController.setCurrentDate(
                this.getmTimeAxis().getModel().calcCurrentDateInPoint());
    }


    /**
     * 设置时间面板的数据加载器
     * 
     * @param loader
     */
    public void setTAINDataLoader(TAINDataLoader loader) {
        // The panel's current loader is replaced; the handlers above build a fresh loader for each
        // change rather than reusing one.
        this.mTimeAreaINodePanel.setDataLoader(loader);
    }

    /**
     * 设置面板的有效显示时间，总是强制更新
     * 
     * @param dtTimePeriodStart
     * @param dtTimePeriodEnd
     * @param dtTimeWindowStart
     * @param dtTimeWindowEnd
     * @param lTimeGranular
     * @param forceUpdated
     */
    public void setTimeArea(java.util.Date dtTimePeriodStart, java.util.Date dtTimePeriodEnd,
            java.util.Date dtTimeWindowStart, java.util.Date dtTimeWindowEnd, Long lTimeGranular,
            java.lang.Boolean forceUpdated) {
    	// The argument is overwritten, so a caller passing false still forces the node panel to
    	// update.
    	forceUpdated = true;
        this.mTimeAreaINodePanel.setTimeArea(dtTimePeriodStart, dtTimePeriodEnd, dtTimeWindowStart, dtTimeWindowEnd,
                lTimeGranular, forceUpdated);
    }

    /**
     * 重画时间轴
     */
    public void repaintTimeAxis() {
        // The current date is read from the axis model, so any model change must come before this
        // call.
        this.getmTimeAxis().repaint();
        // 对控制器的当前时间点进行更新
        this.mController.setCurrentDate(
                this.getmTimeAxis().getModel().calcCurrentDateInPoint());
    }

    /**
     * 虚假的移动时间轴<br>
     * 用于滚动效果，移动时间轴的中心指针指向的时间直，但DateFlowPane的中心指针指向的时间值没有变化
     * 
     * @param time
     */
    public void fakeMoveTimeAxis(Double time) {
        // The axis model is moved before calcCurrentDateInPoint reads it, so the controller
        // receives the moved pointer's date.
        this.getmTimeAxis().fakeMoveTimeAxis(time);
        // 对控制器的当前时间点进行更新
        this.mController.setCurrentDate(
                this.getmTimeAxis().getModel().calcCurrentDateInPoint());
    }


    /**
     * @return the viewHeight
     */
    public int getViewHeight() {
        // Equals the node panel height set in calParameters, for example 800 minus 30 minus 50
        // gives 720.
        return mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT")
                - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
    }


    /**
     * @return the viewWidth
     */
    public int getViewWidth() {
        return mWorkPaneSize.width;
    }


    /**
     * 获得当前的时间刻度值
     * 
     * @return
     */
    public int getTimeScaleValue() {
        // The node panel's granularity is cast to int, the same form the loader constructors take.
        return (int) mTimeAreaINodePanel.getTimeGranular();
    }


    /**
     * @return the mTimeAxis
     */
    public OTimeAxis getmTimeAxis() {
        return mTimeAxis;
    }


    /**
     * @return the mSearchPane
     */
    public SearchPane getmSearchPane() {
        return mSearchPane;
    }



	public void actionPerformed(ActionEvent e) {
		final String cmd = e.getActionCommand();
		e.getSource();
		// Only RETURN, in any letter case, is handled; the literal comes first, so a null command
		// compares false instead of throwing, and other commands are ignored.
		if ("RETURN".equalsIgnoreCase(cmd)) {
			this.mSearchPane.setVisible(false);
			// After the search pane is hidden, the node panel's time area is reset from the axis
			// model.
			this.refreshData();
		}
		
	}
}
