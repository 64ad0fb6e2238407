/*
 * Builds the time-flow screen as a layered Swing panel that stacks a background, a content area of
 * time nodes, a time axis, a scale selector and a move-animation layer by depth. The constructor
 * creates and positions these parts and sets the initial time range. setTimeFlowController must
 * follow, because it installs the data loader and registers the controller on the axis, content
 * area and scale. The change callbacks swap in new data loaders, update the content area's time
 * window and report the axis' current point date to the controller. Long-press commands and the
 * mark and future buttons send node actions to the controller and fill two side frames with card
 * lists taken from the content area's model.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.animate.MoveAnimate;
import com.dordenia.app.timeflow.client.comp.background.BackGroundPane;
import com.dordenia.app.timeflow.client.comp.event.LongPressEvent;
import com.dordenia.app.timeflow.client.comp.event.LongPressListener;
import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.client.comp.offscream.FutureInfoFrame;
import com.dordenia.app.timeflow.client.comp.offscream.MarkedInfoFrame;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.OTimeAreaContentLayout;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.OTimeAreaContentPanel;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.ResourceUtil;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeAreaContentDataLoader;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.comp.timeaxis.OTimeAxis;
import com.dordenia.app.timeflow.client.comp.timeaxis.OTimeAxisModel;
import com.dordenia.app.timeflow.client.comp.timescale.OTimeScale;
import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class TimeFlowViewPanel extends BasePanel implements LongPressListener,ActionListener{
	
	/**
	 * Work area size given to the constructor; its width and height drive every bound set in
	 * calParameters and the size of each data loader.
	 */
	private Dimension mWorkPaneSize = null;
	
	/**
	 * Holds all child components; the depth numbers used in addComponents decide which child
	 * paints above which.
	 */
	private JLayeredPane mLayeredPane;
	
	private UIAdapterUtil mAdapter;
	
	/**
	 * Stays null until setAnimationGlassPane is called, so startAnimation and stopAnimation check
	 * it before use.
	 */
	AnimationGlassPane mAnimationGlassPane ;
	
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	/**
	 * Created on the first "mark" action and reused while still open; it is also refreshed when a
	 * long-press event reports that data loading has completed.
	 */
	private MarkedInfoFrame fixedFrame ;
	
	/**
	 * Created on the first "future" action and reused while still open, in the same way as
	 * fixedFrame.
	 */
	private FutureInfoFrame futureFrame ;
	
	
	private BackGroundPane backGroundPane;
	
	private MoveAnimate moveAnimate;
	
	/**
	 * Loader built in setTimeFlowController; the later change callbacks build local loaders and do
	 * not update this field.
	 */
	private TimeAreaContentDataLoader dLoader;
	
	private OTimeAxis mTimeAxis; 
	
	private OTimeScale mTimeScale;
	
	private OPopupMenu mActionMenu;
	
	private OTimeAreaContentPanel mTimeAreaINodePanel;
	
	private TimeFlowController mController;
	
	private OTimeAreaINode mCurrentNode;
	
	private TimeFlowView frame;
	
	private TimeFlowModel mModel;
	
	/**
	 * The order matters here: init builds and places the components before initData reads the axis
	 * model. mController is still null at this point.
	 */
	public TimeFlowViewPanel(Dimension workPaneSize ,final TimeFlowView frame) {
		mWorkPaneSize = workPaneSize ;
		this.frame = frame;
		mLayeredPane = new JLayeredPane();
		setOpaque(false);
		setLayout(new BorderLayout());
		add(mLayeredPane);
		mAdapter = UIAdapterUtil.getInstance();
		init();
		initData(true);
	}
	/**
	 * 设定Controller，并为时光轴、时光区和刻度尺注册监听
	 */
	public void setTimeFlowController(TimeFlowController controller){
		// Pushes the scale's current granularity into the content area before the loader is built
		// from the same value.
		this.mController = controller ;
		mTimeAreaINodePanel.setTimeGranular(mTimeScale.getModel().getCurGranularity().getValue());
		// This loader is sized to the full work pane; the loaders built in the change callbacks
		// use getViewHeight instead, which subtracts both bar heights.
		dLoader = new TimeAreaContentDataLoader(mWorkPaneSize.width, mWorkPaneSize.height, 
				mTimeScale.getModel().getCurGranularity().getValue().intValue());
		dLoader.setController(mController);
		mTimeAreaINodePanel.setDataLoader(dLoader);
		// Registers the controller on all three components so that their change events reach it.
		this.getmTimeAxis().addChangeListener(mController);
		this.mTimeAreaINodePanel.addChangeListener(mController);
		this.mTimeScale.addChangeListener(mController);
		// Passes true to force a reload now that a loader and a controller are in place.
		refreshData(true);
	}
	/**
	 *
	 * 说明：获取TimeFlowViewPanel持有的Model
	 */
	public TimeFlowModel getModel(){
		return this.mModel;
	}
	/**
	 *
	 * 说明：设置TimeFlowViewPanel持有的Model
	 */
	public void setModel(TimeFlowModel model){
		this.mModel = model ;
	}
	/**
	 * 设置播放动画的视图
	 */
	public void setAnimationGlassPane(AnimationGlassPane pane) {
		mAnimationGlassPane = pane;
	}
	/**
	 *
	 * 说明：获取时光区
	 */
	public OTimeAreaContentPanel getmTimeAreaINodePanel() {
		return mTimeAreaINodePanel;
	}



	/**
	 * 初始化组件
	 */
	private void init() {
		// initComponents must run first, since calParameters sets bounds on the components it
		// creates and addComponents adds them to the layered pane.
		initComponents();
		calParameters();
		addComponents();
	} 
	
	/**
	 * 加载数据
	 * @param updated 是否重新加载数据
	 */
	private void initData(boolean updated) {	
		refreshData(updated);
	}
	/**
	 * 刷新数据
	 * @param updated 是否重新加载数据
	 */
	public void refreshData(boolean updated) {
		// Copies the axis model's whole period, its visible view range and its granularity into
		// the content area; updated decides whether the data is reloaded.
		mTimeAreaINodePanel.setTimeArea(getmTimeAxis().getModel().getDtTimePeriodStart(),getmTimeAxis().getModel().getDtTimePeriodEnd(), getmTimeAxis().getModel().getDtTimeViewStart(), getmTimeAxis().getModel().getDtTimeViewEnd(), getmTimeAxis().getModel().getlTimeGranular(), updated);

	}


    /**
	 * 初始化各组件
	 */
	public void initComponents(){
		mActionMenu = new OPopupMenu();
		mActionMenu.addMouseListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent event)
			{				
				TimeFlowViewPanel.this.mActionMenu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));		        
			}
		});			
		// Uses the granularity saved under the "timescale" property and falls back to WEEK when
		// getScaleProperty returns null.
		TimeGranularity granular = getScaleProperty();
		if(granular == null){
			granular = TimeGranularity.WEEK;
		}
		SimpleDateFormat Dateformat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The period starts four months before the current user's registration date. The round
		// trip through the pattern string keeps whole seconds only, because the pattern has no
		// millisecond field.
		Date regtime = OriDate.dateAdd(PipsUserManageService.getInstance().getCurrentUser().getRegDate(),Calendar.MONTH,-4);
		String periodStartTime = Dateformat.format(regtime);
		Date now = new Date();
		// The view runs from now to now plus granularity value / 1440 days, using integer
		// division: a value of 10080 gives 7 days, while any value below 1440 gives 0, so the view
		// end equals now. The period end is passed as null.
		OTimeAxisModel model =new OTimeAxisModel(OriDate.getDate(periodStartTime,"yyyy-MM-dd HH:mm:ss"), null, now, OriDate.dateAdd(now,Calendar.DATE,granular.getValue().intValue()/1440));
		mTimeAxis = new OTimeAxis(model);
		moveAnimate = new MoveAnimate();
		// Puts the animation layer in the shared cache; onLongPressEvent later fetches it from
		// there to play the anchor animation.
		TimeFlowCacheManager.setMoveAnimate(moveAnimate);
		mTimeAreaINodePanel = new OTimeAreaContentPanel();	
		mTimeAreaINodePanel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (mTimeAreaINodePanel.getViewType() == 1) return;
			}
		});
		// View type 0 is the only mode in which onTimeScaleChanged replaces the data loader.
		mTimeAreaINodePanel.setViewType(0);
		mTimeAreaINodePanel.setFrame(frame);
		mTimeAreaINodePanel.addLongPressListener(this);
		// These action commands match the "mark" and "future" branches in actionPerformed on this
		// panel.
		mTimeAreaINodePanel.getMarkedButton().setActionCommand("mark");
		mTimeAreaINodePanel.getMarkedButton().addActionListener(this);
		mTimeAreaINodePanel.getFutureButton().setActionCommand("future");
		mTimeAreaINodePanel.getFutureButton().addActionListener(this);
		mTimeScale = new OTimeScale(granular);
		backGroundPane = new BackGroundPane();
		// calParameters later resets these bounds to the work width and to the height minus the
		// title bar.
		backGroundPane.setBounds(0,0,mWorkPaneSize.width,mWorkPaneSize.width);
	}
	/**
	 *
	 * 说明：清空背景面板
	 */
	public void clear(){
		backGroundPane.clear() ;
	}
	/**
	 * 
	 * 说明：时光轨，刻度变化监听
	 */
	public void onTimeScaleChanged(TimeFlowModelChangeEvent tfmce){
		// Applies the new granularity to the content area first, then replaces the loader only in
		// view type 0, and then rescales the axis. Both setTimeGranular and setTimeAxisLevel
		// report the axis point date to the controller.
		setTimeGranular(tfmce.getlTimeGranular().intValue());
		if(mTimeAreaINodePanel.getViewType() == 0){
			// This local loader hides the field of the same name, so the field keeps its earlier
			// loader.
			TimeAreaContentDataLoader dLoader = new TimeAreaContentDataLoader(getViewWidth(), getViewHeight(), tfmce.getlTimeGranular().intValue());
			dLoader.setController(mController);
			setTAINDataLoader(dLoader);
		}
		setTimeAxisLevel(tfmce.getlTimeGranular());
	}
	/**
	 * 
	 * 说明：时光轴，模型变化监听
	 */
	public void onTimeAxisChanged(TimeFlowModelChangeEvent tfmce){
		// The loader takes the content area's current granularity from getTimeScaleValue, not the
		// granularity carried by the event.
		TimeAreaContentDataLoader dLoader = new TimeAreaContentDataLoader(getViewWidth(), getViewHeight(), getTimeScaleValue());
		dLoader.setController(mController);
		setTAINDataLoader(dLoader);
		// Passes false, so the content area's time window changes without forcing a reload.
		this.setTimeArea(tfmce.getDtTimePeriodStart(),tfmce.getDtTimePeriodEnd(),
				  tfmce.getDtTimeWindowStart(),tfmce.getDtTimeWindowEnd(),
				  tfmce.getlTimeGranular(),false);
	
		repaintTimeAxis();
	}
	
	/**
	 * 
	 * 说明：时光区变化监听
	 */
	public void onTimeAreaINodePanelChanged(TimeFlowModelChangeEvent e){
		// Moves the axis by the event's time value and then reports the new point date.
		fakeMoveTimeAxis(e.getTime());
	}
	/**
	 * getPt carries a command string, which is checked in turn. "dataloadcompleted" refreshes any
	 * open side frames and resets the cursor, "26" and "27" switch to the hand and default
	 * cursors, and any other command except "none" is sent to the controller when the target is a
	 * TimeFlowISNode.
	 */
	public void onLongPressEvent(LongPressEvent lpe) {
		Object target = lpe.getTarget();
		Object command = lpe.getPt() ; 
		if((command != null)&&(command.equals("dataloadcompleted"))){
			// Frames that were never created or are already closed are skipped.
			if(fixedFrame!= null && !fixedFrame.isClosed()){
				fixedFrame.getMarkedPane().doQuery(mTimeAreaINodePanel.getModel().getMarkedCards(), true);
				fixedFrame.getUntreatedPane().doQuery(mTimeAreaINodePanel.getModel().getUntreatedCards(), true);
			}
			if(futureFrame != null && !futureFrame.isClosed()){
				futureFrame.getFuturePane().doQuery(mTimeAreaINodePanel.getModel().getFutureCards(), true);
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		if((command != null)&&(command.equals("26"))){
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else if((command != null)&&(command.equals("27"))){
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// Targets that are not TimeFlowISNode instances are ignored, even when they carry a
		// command.
		if((target != null)&&(command != null)&&(!command.equals("none"))){
			if(target instanceof TimeFlowISNode){
				final TimeFlowISNode node = (TimeFlowISNode)target ;
			    if(command.equals("anchor")){
			    	// The animation plays only for a node that is not yet anchored, when the event
			    	// has a point and neither editor cache holds an editor for the node id;
			    	// doAnchor runs in every case.
			    	if(!node.isAnchor()){
			    		if((lpe.getPoint() != null)&&(OISEditorCache.getISEditorFromCache(node.getId()) == null)&&(TimeFlowCacheManager.getEditor(node.getId()) == null)){
				    		TimeFlowCacheManager.getMoveAnimate().startAnimate(lpe.getPoint(),ResourceUtil.ANIMATE_ANCHOR);
				    	}
			    	}
			        mController.doAnchor(node);	
				}else if(command.equals("share")){
				    // Type 5 nodes are shared only after the user confirms with Yes; every other
				    // type is shared at once.
				    if(node.getTfisType() == 5){
				    	OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapterUtil.getLocalString("TimeFlow_ShareTip_Lesson"), adapterUtil.getLocalString("TimeFlow_Share_FrameTitle"), frame);
				    	confirmFrame.getBtnYes().addActionListener(new ActionListener(){
				    		public void actionPerformed(ActionEvent e){
				    			mController.doShare(node);
				    		}
				    	});
				    }else{
				    	mController.doShare(node);
				    }


					
				}else if(command.equals("delete")){
				    handleDelete(node);					
				}else if(command.equals("open")){
					mController.doOpen(node);
				}else if(command.equals("completed")){
				    mController.doCompleted(node);					
				}else if(command.equals("uncompleted")){
				    mController.doUnCompleted(node);
				}					
			}
		}
	}
	/**
	 * Each branch asks for confirmation or shows an alert, and the controller acts only from
	 * inside the Yes listener.
	 */
	public void handleDelete(final TimeFlowISNode node) {
		if(node.getTfisType() == 5){
			OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapterUtil.getLocalString("TimeFlow_DeleteTip_Lesson"), adapterUtil.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),this.frame);
			confirmFrame.getBtnYes().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){					
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							mController.doOpen(node);
						}
					});			
				}
			});
		}else{
			// A node that is being edited gets an alert and is not deleted; otherwise doDelete
			// runs only after the user confirms.
			if(TimeFlowUtils.checkEditing(node)){
				TimeFlowUtils.showAlertFrame(adapterUtil.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), this.frame);
			}else{
				OConfirmFrame confirmFrame = TimeFlowUtils.showConfirmFrame(adapterUtil.getLocalString("TimeFlow_Search_Delete_Confirm_Tip"), adapterUtil.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"), this.frame);						
				confirmFrame.getBtnYes().addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						mController.doDelete(node);						
					}
				});	
			}			
		}	
	}
	/**
	 * 计算各部件大小和位置
	 */
	public void calParameters() {
		
		// Places the axis against the bottom of the content area. For example, a height of 800
		// with a title bar of 30, a top pane of 50 and an axis of 100 gives y = 620.
		getmTimeAxis().setBounds(0,mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT")- mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")-mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height,
				mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").width,
				mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height);


		// The content height matches the value returned by getViewHeight.
		mTimeAreaINodePanel.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height-mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));

		// Centres the scale horizontally, 20 pixels below the top.
		mTimeScale.setBounds(mWorkPaneSize.width /2 - mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width/2, 20,
				mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width,
				mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").height);

		// The scrollable width is twelve times the visible width, so a 1000-pixel pane gives
		// 12000.
		Integer viewSize = mWorkPaneSize.width * 12;
		mTimeAreaINodePanel.setViewWholeSize(viewSize, mWorkPaneSize.height-mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));
		mTimeAreaINodePanel.setSelfLayout(new OTimeAreaContentLayout());
		// The background subtracts only the title bar, so it extends below the content area by the
		// top pane's height.
		backGroundPane.setBounds(0,0,mWorkPaneSize.width,mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
		moveAnimate.setBounds(0, 0, mWorkPaneSize.width, mWorkPaneSize.height-mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT"));
	}

	public void addComponents() {
		// Higher depth numbers paint on top: the background at 10 is lowest, and the move
		// animation at 70 covers the axis and the scale.
		mLayeredPane.add(backGroundPane,new Integer(10));
		mLayeredPane.add(mTimeAreaINodePanel, new Integer(50));
		mLayeredPane.add(getmTimeAxis(), new Integer(60));
		mLayeredPane.add(mTimeScale,new Integer(65));
		mLayeredPane.add(moveAnimate, new Integer(70));
	}
	/**
	 * 播放动画
	 */
	public void startAnimation() {
		// Does nothing until a glass pane has been set.
		if (mAnimationGlassPane == null)
			return;
		mAnimationGlassPane.setVisible(true);
	}
	
	public void setFrame(TimeFlowView frame){
		this.frame = frame;
	}
	/**
	 *
	 * 说明：获取frame
	 */
	public TimeFlowView getFrame(){
		return this.frame;
	}
	
	/**
	 * 停止动画
	 */
	public void stopAnimation() {
		if (mAnimationGlassPane == null)
			return;
		mAnimationGlassPane.setVisible(false);
	}
		
	/**
	 * 设置时光区的时刻度
	 */
	public void setTimeGranular(int granular){
		// Needs setTimeFlowController to have run first, because mController is dereferenced here.
		mTimeAreaINodePanel.setTimeGranular(granular);
		mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
	}
	/**
	 * 
	 * 说明：设置时光轴层级
	 */
	public void setTimeAxisLevel(Long level){
		// The axis changes its zoom level first, so the date reported afterwards reflects the new
		// scale.
		getmTimeAxis().scaleTimeViewLevel(level);
		mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
	}
	/**
	 * 设置加载的数据
	 */
    public void setTAINDataLoader(TAINDataLoader loader){
    	mTimeAreaINodePanel.setDataLoader(loader);
    }
	/**
	 * 设置时光区初始时间区域
	 */
	public void setTimeArea(Date dtTimePeriodStart,Date dtTimePeriodEnd,
			  Date dtTimeWindowStart,Date dtTimeWindowEnd,
			  Long lTimeGranular, Boolean forceUpdated)
	{
		mTimeAreaINodePanel.setTimeArea(dtTimePeriodStart,dtTimePeriodEnd,
				dtTimeWindowStart,dtTimeWindowEnd,lTimeGranular,forceUpdated);
	}
	/**
	 *
	 * 说明：重设时光轴
	 */
	public void repaintTimeAxis(){
		// Like the other axis methods, it reports the axis point date to the controller after the
		// change.
		getmTimeAxis().repaint();
		mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
	}
	/**
	 * 
	 * 说明：移动时光轴
	 */
	public void fakeMoveTimeAxis(Double time){
		getmTimeAxis().fakeMoveTimeAxis(time);
		mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
	}
	
	/**
	 * 获取时光轨视图高度
	 */
	 public int getViewHeight(){
		 // Height left after the title bar and the top work pane; the content area and the move
		 // layer use the same height.
		 return mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
	 }
    /**
     * 获取时光轨视图宽度
     */
	public int getViewWidth(){
		return mWorkPaneSize.width;
	}
	
	/**
	 * 获取刻度尺的当前刻度
	 */
	public int getTimeScaleValue(){
		// Narrows the content area's granularity to an int for the loader constructor.
		return (int)mTimeAreaINodePanel.getTimeGranular();
	}
	/**
	 *
	 * 说明：获取时光轴
	 */
	public OTimeAxis getmTimeAxis() {
		return mTimeAxis;
	}
	/**
	 *
	 * 说明：当点击顶部标记和未来按钮时的响应事件
	 */
	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		Object source = e.getSource();
		if("RETURN".equalsIgnoreCase(cmd)){
		}else if("mark".equalsIgnoreCase(cmd)){
			// An open frame is refreshed and brought to the front. Otherwise a new frame is
			// created, filled with the marked and untreated cards, opened and locked to the main
			// frame.
			if(fixedFrame !=null && !fixedFrame.isClosed()) {
				fixedFrame.getMarkedPane().doQuery(mTimeAreaINodePanel.getModel().getMarkedCards(), true);
				fixedFrame.getUntreatedPane().doQuery(mTimeAreaINodePanel.getModel().getUntreatedCards(), true);
				fixedFrame.active();
			}else{
				fixedFrame = null ;
				fixedFrame = createFixedFrame(mAdapter.getLocalString("TimeFlow_Mark_Title"));
				fixedFrame.getMarkedPane().doQuery(mTimeAreaINodePanel.getModel().getMarkedCards(), true);
				fixedFrame.getUntreatedPane().doQuery(mTimeAreaINodePanel.getModel().getUntreatedCards(), true);
				fixedFrame.open();
				fixedFrame.lockFrame(frame);
			}

		}else if("future".equalsIgnoreCase(cmd)){
			// Same reuse-or-create flow as the mark branch, using only the future cards.
			if(futureFrame != null && !futureFrame.isClosed()){
				futureFrame.getFuturePane().doQuery(mTimeAreaINodePanel.getModel().getFutureCards(), true);
				futureFrame.active();
			}else{
				futureFrame = createFutureFrame(mAdapter.getLocalString("TimeFlow_Future_Title"));
				futureFrame.getFuturePane().doQuery(mTimeAreaINodePanel.getModel().getFutureCards(), true);
				futureFrame.open();
				futureFrame.lockFrame(frame);
			}
		}
	}

	public FutureInfoFrame createFutureFrame(String title){
		// Sized to three quarters of the screen width and four fifths of its height, so a
		// 1920x1080 screen gives 1440x864. The controller receives the frame's actions.
		FutureInfoFrame normalframe = new FutureInfoFrame(title, "TimeFlowFrame", true ,new boolean[]{false,false ,true});
		normalframe.setIconifiable(false);
		normalframe.setSize(UIAdapterUtil.getInstance().screenWidth * 3/ 4, UIAdapterUtil.getInstance().screenHeight * 4/ 5);
		normalframe.addActionListener(mController);
		return normalframe ;
	}

	public MarkedInfoFrame createFixedFrame(String title){
		// Built the same way as the future frame, with the same size rule and the controller as
		// action listener.
		MarkedInfoFrame normalframe = new MarkedInfoFrame(title, "TimeFlowFrame", true ,new boolean[]{false,false ,true});
		normalframe.setIconifiable(false);
		normalframe.setSize(UIAdapterUtil.getInstance().screenWidth * 3/ 4, UIAdapterUtil.getInstance().screenHeight * 4/ 5);
		normalframe.addActionListener(mController);
		normalframe.addActionListener(mController);

		return normalframe ;
	}

	/**
	 *
	 * 说明：设置时光轴刻度本地化属性
	 */
	public void setScaleProperty() {
		// Stores the current granularity under "timescale". Nothing is stored when the scale has
		// not been built or when the conversion returns null.
		if(mTimeScale!=null){
			TimeGranularity granular = mTimeScale.getModel().getCurGranularity();
			String value = TimeFlowUtils.transTimeGranularToValue(granular);
			if(value != null){
				TimeFlowServiceUtils.setProperty(new AppProperty("timescale",value));
			}	    
		}
	}
	/**
	 *
	 * 说明：获取时光轴刻度的本地化属性
	 */
	public TimeGranularity getScaleProperty() {
		// Reads the value stored by setScaleProperty; initComponents calls this while building the
		// scale and falls back to WEEK on null.
		AppProperty scaleProperty=TimeFlowServiceUtils.getProperty("timescale");
		if(scaleProperty!=null){
			return TimeFlowUtils.transValueToTimeGranular(scaleProperty.getProValue());	
		}
		return null;
	}
}
