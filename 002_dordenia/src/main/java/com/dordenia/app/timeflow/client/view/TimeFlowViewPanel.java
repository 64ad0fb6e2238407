/*
 * Builds the main time-flow screen: a JLayeredPane stacking a sky background, a second background,
 * the time-area content panel, the time axis and the time scale. The constructor creates, sizes
 * and layers the parts, then loads the axis model's time range into the content panel.
 * setTimeFlowController must follow before events arrive, since most handlers call mController.
 * The on...Changed handlers rebuild data loaders, move or rescale the axis and push the axis's
 * current date back to the controller. Long-press commands on cards become controller actions, and
 * the mark/future buttons open or refresh list frames, with two flags timing the refresh and
 * cursor changes.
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
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLayeredPane;

@SuppressWarnings("serial")
public class TimeFlowViewPanel extends BasePanel  implements  LongPressListener,ActionListener{
	/**
	 * Size handed in at construction; every bound, view height and loader size below is derived
	 * from it, so it must be set before init runs.
	 */
	private Dimension mWorkPaneSize = null;

	private JLayeredPane mLayeredPane;

	private UIAdapterUtil mAdapter;

	AnimationGlassPane mAnimationGlassPane;

	/**
	 * 背景
	 */
	private OSky mBackPane;
	
	private TimeFlowListFrame markedFrame;
	
	private TimeFlowListFrame futureFrame;

	private OBackGround mBackGround;

	private TimeAreaContentDataLoader dLoader;
	/**
	 * 下方的时间轴组件
	 */
	private OTimeAxis mTimeAxis;
	
	private OTimeScale mTimeScale;

	private OPopupMenu mActionMenu;

	private OTimeAreaContentPanel mTimeAreaINodePanel;

	private TimeFlowController mController;
	/**
	 * 当前的选中物件
	 */
	private OTimeAreaINode mCurrentNode;

	private TimeFlowView frame;
	
	private TimeFlowModel mModel;
	
	/**
	 * Set only through its setter; when true, the next "dataloadcompleted" long-press event
	 * requeries any open marked/future frames and then clears both flags.
	 */
	private boolean markedPaneChanged;
	
	/**
	 * Set true when an "anchor" command starts, so that hover commands "26"/"27" leave the wait
	 * cursor alone until the data load completes and the flag is cleared.
	 */
	private boolean markedChanged;
	
	/**
	 * Both fields are assigned before init() because initComponents passes frame to the content
	 * panel and every sizing step reads mWorkPaneSize.
	 */
	public TimeFlowViewPanel(Dimension size,TimeFlowView frame){
		mWorkPaneSize = size;
		this.frame=frame;

		mLayeredPane = new JLayeredPane();
		setOpaque(false);
		this.setLayout(new BorderLayout());
		add(mLayeredPane);

		mAdapter = UIAdapterUtil.getInstance();
		init();
		initData();
		
	}

	/**
	 * The loader here is sized with the full work-pane height, while the loaders built in the
	 * change handlers use getViewHeight(). The final refreshData reloads the time area so the
	 * newly attached loader is used.
	 */
	public void setTimeFlowController( TimeFlowController controller ){
		mController = controller;
		//设置显示颗粒大小
		mTimeAreaINodePanel.setTimeGranular(10080L);
		//初始化数据加载器
		dLoader = new TimeAreaContentDataLoader ( mWorkPaneSize.width,mWorkPaneSize.height , (int)mTimeAreaINodePanel.getTimeGranular() );
		dLoader.setController(mController);
		//对内容区域设置数据加载器
		mTimeAreaINodePanel.setDataLoader(dLoader);

		//加动态事件侦听
		getmTimeAxis().addChangeListener(mController);
		
		mTimeAreaINodePanel.addChangeListener(mController);
		mTimeScale.addChangeListener(mController);
		
		refreshData();
	}

	public TimeFlowModel getModel() {
		return mModel;
	}

	public void setModel(TimeFlowModel model) {
		this.mModel = model;
	}

	public void setAnimationGlassPane(AnimationGlassPane gPane){
		mAnimationGlassPane = gPane;
	}

	//getter
	public OTimeAreaContentPanel getmTimeAreaINodePanel() {
		return mTimeAreaINodePanel;
	}

	/**
	 * Order matters: calParameters sets bounds on the objects initComponents creates, and
	 * addComponents layers those same objects.
	 */
	private void init(){
		initComponents();
		calParameters();
		addComponents();
	}

	public void setSleep(boolean sleep){
		mBackPane.setSleep(sleep);
	}

	private void initData(){
		refreshData();
	}

	/**
	 * Copies period start/end, view start/end and granularity from the axis model into the content
	 * panel, forcing an update.
	 */
	public void refreshData(){

		mTimeAreaINodePanel.setTimeArea(getmTimeAxis().getModel().getDtTimePeriodStart(),
				getmTimeAxis().getModel().getDtTimePeriodEnd(),
				getmTimeAxis().getModel().getDtTimeViewStart(),
				getmTimeAxis().getModel().getDtTimeViewEnd(),
				getmTimeAxis().getModel().getlTimeGranular(),true);
	}

	public void initComponents() {
		//右键显示菜单
		mActionMenu = new OPopupMenu();
		mActionMenu.addMouseMotionListener(new MouseAdapter(){
			public void mouseMoved( MouseEvent e ){
				mActionMenu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		});
		//时间扭
		SimpleDateFormat Dateformat  =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"); 
		// The period begins four months before the current user's registration date. Formatting it
		// with this pattern and parsing it back keeps only whole seconds.
		Date regtime=OriDate.dateAdd( PipsUserManageService.getInstance().getCurrentUser().getRegDate(), Calendar.MONTH, -4);
		String periodStartTime  =  Dateformat.format(regtime);
		Date now=new Date();

		// The axis model receives that start, a null, the current time and the current time plus
		// one week.
		OTimeAxisModel model = new OTimeAxisModel(OriDate.getDate( periodStartTime, "yyyy-MM-dd HH:mm:ss"), null, now, OriDate.dateAdd(now,Calendar.WEEK_OF_MONTH, 1));
		mTimeAxis =  new OTimeAxis( model );
		//时间扭对应的显示面板
		mTimeAreaINodePanel =  new OTimeAreaContentPanel();
		
		mTimeAreaINodePanel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(mTimeAreaINodePanel.getViewType()==1) return;
			}
		});
		
		// View type 0 is the only type for which onTimeScaleChanged builds a new data loader.
		mTimeAreaINodePanel.setViewType(0);
		mTimeAreaINodePanel.setFrame(frame);
		mTimeAreaINodePanel.addLongPressListener(this);
		
		// The action commands set here are the strings actionPerformed switches on.
		mTimeAreaINodePanel.getMarkedButton().setActionCommand("mark");
		mTimeAreaINodePanel.getMarkedButton().addActionListener(this);
		mTimeAreaINodePanel.getFutureButton().setActionCommand("future");
		mTimeAreaINodePanel.getFutureButton().addActionListener(this);
		mTimeScale=new OTimeScale();

		//OSky背景
		mBackPane = new OSky( mWorkPaneSize.width, mWorkPaneSize.height );

		//主界面背景
		mBackGround = new OBackGround( mWorkPaneSize.width, mWorkPaneSize.height);
	}

	/**
	 * setTimeGranular runs first and calls mController, so a controller must already be set. The
	 * event's granularity is used for the content panel, the new loader and the axis level.
	 */
	public void onTimeScaleChanged( TimeFlowModelChangeEvent tfmce ) {

		//存储提醒颗粒大小  
		setTimeGranular( tfmce.getlTimeGranular().intValue() );
		if(mTimeAreaINodePanel.getViewType() == 0){
			TimeAreaContentDataLoader dLoader = new TimeAreaContentDataLoader ( getViewWidth(), getViewHeight(), tfmce.getlTimeGranular().intValue() );
			dLoader.setController(mController);
			setTAINDataLoader(dLoader);
		}
		setTimeAxisLevel( tfmce.getlTimeGranular() );
		
	}

	/**
	 * The loader's granularity is read from the content panel rather than the event. The time area
	 * is then set without forcing an update, and the axis date is pushed to the controller.
	 */
	public void onTimeAxisChanged(TimeFlowModelChangeEvent tfmce) {
		TimeAreaContentDataLoader dLoader = new TimeAreaContentDataLoader ( getViewWidth(), getViewHeight(), getTimeScaleValue() );
		dLoader.setController(mController);
		setTAINDataLoader(dLoader);
		setTimeArea( tfmce.getDtTimePeriodStart(), tfmce.getDtTimePeriodEnd(), tfmce.getDtTimeWindowStart(), tfmce.getDtTimeWindowEnd(), tfmce.getlTimeGranular(),false);
		repaintTimeAxis();
	}

	/**
	 * Moves the axis by the event's time value and then reports the resulting current date to the
	 * controller.
	 */
	public void onTimeAreaINodePanelChanged(TimeFlowModelChangeEvent e) {
		fakeMoveTimeAxis( e.getTime() );
	}

	@Override
	public void onLongPressEvent(LongPressEvent lpe) {
	
		Object target = lpe.getTarget();
		// The event's pt value is used as a command string.
		Object command = lpe.getPt();
		// The cursor is reset on every load completion, which ends the wait cursor set by
		// "anchor". Open list frames are requeried only when markedPaneChanged is set.
		if(command!=null&&command.equals("dataloadcompleted")) {
			if(markedPaneChanged){
				if(markedFrame!=null
						&& !markedFrame.isClosed()
						&&markedFrame.getPane() instanceof MarkedPane){
					MarkedPane pane = (MarkedPane)markedFrame.getPane();
					pane.doQuery(mTimeAreaINodePanel.getModel().getMarkedCards());
					markedFrame.getPane().repaint();
				}
				
				if(futureFrame!=null
						&& !futureFrame.isClosed()
						&&futureFrame.getPane() instanceof FuturePane){
					FuturePane pane = (FuturePane)futureFrame.getPane();
					pane.doQuery(mTimeAreaINodePanel.getModel().getFutureCards());
					futureFrame.getPane().repaint();
				}
				markedPaneChanged=false;
				markedChanged=false;
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		if(command!=null&&command.equals("26")){
			if(!markedChanged) setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else if(command!=null&&command.equals("27")){
			if(!markedChanged) setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// Null targets, the "none" command, targets that are not OTimeAreaINode and unmatched
		// commands are all ignored.
		if(target!=null
				&&command!=null
				&&!command.equals("none")){
			if(target instanceof OTimeAreaINode){
				OTimeAreaINode node = (OTimeAreaINode)target;
				if(command.equals("anchor")){
					//标注 或取消 标注
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					markedChanged=true;
					mController.doAnchor(node);
				}else if(command.equals("share")){
					mController.doShare(node);
				}else if(command.equals("delete")){
					mController.doDelete(node);
				}else if(command.equals("open")){
					mController.doOpen(node);
				}
			}
		}
	}



	/**
	 * With work height H, title bar T, top pane P and axis height A, the axis sits at y = H - T -
	 * P - A, on the bottom edge of the content panel, whose height is H - T - P. The scale is
	 * centred horizontally at y = 20 and is 50 pixels taller than its block height.
	 */
	public void calParameters(){
		getmTimeAxis().setBounds( 
			0,
			mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height, 
			mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").width, 
			mAdapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height);

		mTimeAreaINodePanel.setBounds(0,0, mWorkPaneSize.width,
         (mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") ));
		mTimeScale.setBounds(mWorkPaneSize.width/2- mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width/2, 20,
		mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").width, 
		mAdapter.getLocalBlockParams("TIMEFLOW.TIME_SCALE").height+50);
		
		// The scrollable content is twelve view widths wide, e.g. a width of 1000 gives 12000.
		Integer viewSize=mWorkPaneSize.width*12;

		mTimeAreaINodePanel.setViewWholeSize( viewSize, mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") );
		mTimeAreaINodePanel.setSelfLayout( new OTimeAreaContentLayout() );

		// Both backgrounds cover only the title bar offset, so they extend under the axis area as
		// well.
		mBackPane.setBounds( 0, 0,
				mWorkPaneSize.width,  mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") );

		mBackGround.setBounds( 0, 0,
				mWorkPaneSize.width,  mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") );
	}

	/**
	 * Higher layer numbers paint on top, so the scale (65) overlays the axis (60), which overlays
	 * the content panel (50).
	 */
	public void addComponents(){
		mLayeredPane.add(mBackPane, new Integer(0));
		mLayeredPane.add(mBackGround, new Integer(10));

		mLayeredPane.add(mTimeAreaINodePanel, new Integer(50));
		mLayeredPane.add(getmTimeAxis(), new Integer(60));
		mLayeredPane.add(mTimeScale, new Integer(65));

	}

	/**
	 * Does nothing until setAnimationGlassPane has supplied a pane; stopAnimation behaves the same
	 * way.
	 */
	public void startAnimation() {
		if (mAnimationGlassPane == null)
			return;
		mAnimationGlassPane.setVisible(true);
	}

	public void setFrame(TimeFlowView frame) {
		this.frame = frame;
	}

	public TimeFlowView getFrame() {
		return frame;
	}

	public void stopAnimation() {
		if (mAnimationGlassPane == null)
			return;
		mAnimationGlassPane.setVisible(false);
	}

	/**
	 * Granularity is applied to the content panel before the axis model's current date is
	 * recomputed and sent to the controller.
	 */
	public void setTimeGranular( int granular ) {
		mTimeAreaINodePanel.setTimeGranular(granular);
		mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
	}

	public void setTimeAxisLevel( Long level ) {
		getmTimeAxis().scaleTimeViewLevel(level);
		mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
	}

	public void setTAINDataLoader( TAINDataLoader loader ) {
		mTimeAreaINodePanel.setDataLoader(loader);
	}

	public void setTimeArea( Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeWindowStart,Date dtTimeWindowEnd,Long lTimeGranular,Boolean forceUpdated) {
		mTimeAreaINodePanel.setTimeArea(dtTimePeriodStart, dtTimePeriodEnd, dtTimeWindowStart,dtTimeWindowEnd,lTimeGranular,forceUpdated);
	}
	
	public void repaintTimeAxis() { 
		getmTimeAxis().repaint();
		mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
	}

	public void fakeMoveTimeAxis( Double time ) {
		getmTimeAxis().fakeMoveTimeAxis(time);
		mController.setCurrentDate(getmTimeAxis().getModel().calcCurrentDateInPoint());
	}

	/**
	 * Same height the content panel receives in calParameters: work height minus title bar and top
	 * pane heights.
	 */
	public int getViewHeight() {
		return mWorkPaneSize.height - mAdapter.getGlobalBaseSize("TITLEBAR_HEIGHT") - mAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
	}

	public int getViewWidth() {
		return mWorkPaneSize.width;
	}
	
	public int getTimeScaleValue(){
		return (int)mTimeAreaINodePanel.getTimeGranular();
	}

	public OTimeAxis getmTimeAxis() {
		return mTimeAxis;
	}


	/**
	 * For "mark" and "future", an already open frame is requeried and brought forward; otherwise a
	 * new list pane is created, wired to the controller, filled, and opened in a frame locked to
	 * the parent view.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();
		e.getSource();
		if("RETURN".equalsIgnoreCase(cmd)){
		}else if("mark".equalsIgnoreCase(cmd)){
			if(markedFrame!=null && !markedFrame.isClosed()) {
				if(markedFrame.getPane() instanceof MarkedPane){
					MarkedPane pane = (MarkedPane)markedFrame.getPane();
					pane.doQuery(mTimeAreaINodePanel.getModel().getMarkedCards());
				}
				markedFrame.active();
				return;
			}
			markedFrame=null;
			
			MarkedPane pane= new MarkedPane();
		pane.setAutoscrolls(true);
		pane.getListViewPane().addActionListener(mController);
		pane.doQuery(mTimeAreaINodePanel.getModel().getMarkedCards());
		markedFrame = createFrame(mAdapter.getLocalString("TimeFlow_Mark_Title"),pane );
			markedFrame.open();
			markedFrame.lockFrame(frame);
		}else if("future".equalsIgnoreCase(cmd)){
			if(futureFrame!=null && !futureFrame.isClosed()) {
				if(futureFrame.getPane() instanceof FuturePane){
					((FuturePane)futureFrame.getPane()).doQuery(mTimeAreaINodePanel.getModel().getFutureCards());
				}
				futureFrame.active();
				return;
			}
			FuturePane pane= new FuturePane();
			pane.setAutoscrolls(true);
			pane.getListViewPane().addActionListener(mController);
			
			pane.doQuery(mTimeAreaINodePanel.getModel().getFutureCards());
			futureFrame = createFrame(mAdapter.getLocalString("TimeFlow_Future_Title"),pane );
			futureFrame.open();
			futureFrame.lockFrame(frame);
		}

	}

	public TimeFlowListFrame getFutureFrame() {
		return futureFrame;
	}

	public TimeFlowListFrame getMarkedFrame() {
		return markedFrame;
	}
	
	/**
	 * The frame is two thirds of the screen width and four fifths of its height, e.g. 1280×864 on
	 * a 1920×1080 screen. A null pane leaves the frame without content.
	 */
	public TimeFlowListFrame createFrame(String title, BasePanel pane ) {
		
			
			TimeFlowListFrame normalframe = new TimeFlowListFrame(title, "TimeFlowFrame", true,
					new boolean[] { false, false, true });
			normalframe.setIconifiable(false);
			normalframe.setSize(UIAdapterUtil.getInstance().screenWidth*2/3, UIAdapterUtil.getInstance().screenHeight*4/5);
			if (pane != null) {
				normalframe.setPane(pane);
			}
			return normalframe;
			
		
	}

	public boolean isMarkedChanged() {
		return markedChanged;
	}

	public void setMarkedChanged(boolean markedChanged) {
		this.markedChanged = markedChanged;
	}

	public boolean isMarkedPaneChanged() {
		return markedPaneChanged;
	}

	public void setMarkedPaneChanged(boolean markedPaneChanged) {
		this.markedPaneChanged = markedPaneChanged;
	}
}
