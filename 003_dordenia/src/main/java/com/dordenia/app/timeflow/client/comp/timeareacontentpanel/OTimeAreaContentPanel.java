/*
 * Swing component that draws a scrollable time area through a UI delegate and keeps its state in
 * an observable model, to which most setters and queries simply delegate. Every model notification
 * comes back through update. While the model is loading, update may show a waiting label. Once
 * loading ends, it refreshes the current node, the counts on the two overlay buttons and the
 * past-time flag, then tells long-press listeners that loading completed. Scrolling moves the
 * model first, then the UI, then change listeners.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.animate.MoveAnimate;
import com.dordenia.app.timeflow.client.comp.event.LongPressEvent;
import com.dordenia.app.timeflow.client.comp.event.LongPressListener;
import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
import com.dordenia.app.timeflow.client.comp.offscream.FutureButton;
import com.dordenia.app.timeflow.client.comp.offscream.MarkedButton;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.event.ChangeListener;

public class OTimeAreaContentPanel extends OComponent implements Observer
{
    private static final String uiClassID = "OTimeAreaContentPanelUI";

    /**
     * Set in init and replaceable through setModel; the panel observes whichever model is set, so
     * its notifications reach update.
     */
    private OTimeAreaContentPanelModel model;

    private TimeFlowView frame;

    /**
     * Add and remove are synchronized on the panel; notifyEvent calls listeners in the order they
     * were added.
     */
    private List<LongPressListener> listeners = new ArrayList<LongPressListener>();
    
    // 等待正在加载的控件
    private OWaiting waiting = null;
    
    private UIAdapterUtil adapter;
    
    /**
     * Both overlay buttons are placed absolutely, and their counts and past-time flag are
     * refreshed in update after each load.
     */
    private MarkedButton markedButton;
    
    private FutureButton futureButton;
    
    public OTimeAreaContentPanel()
    {
        init();
    }

    private void init()
    {
    	setOpaque(false);
    	// The adapter must be set before the waiting label and the right-hand button are built,
    	// because they read its localized text and screen width.
    	this.adapter = UIAdapterUtil.getInstance();
        // Setting the model here subscribes the panel, so update can run as soon as the model
        // notifies.
        setModel(new OTimeAreaContentPanelModel());

        setFocusable(true);
        // With no layout manager, every child needs explicit bounds, hence the setBounds and
        // setLocation calls below.
        setLayout(null);
        
        waiting = new OWaiting(adapter.getLocalString("TimeFlow_View_Label_Tip"));
        waiting.setBounds(0, 0, 400, 70);
        // Hidden until update sees the model loading at a coarse granularity.
        waiting.setVisible(false);
        add(waiting);
        
        //去掉四周的边框区域，点击不会缩放
        setResizable(false);
        
        //左边
        markedButton = new MarkedButton();
        markedButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseEntered(MouseEvent e)
            {
                // Hover commands use the long-press channel with no mouse ref or node, and both
                // buttons send the same pair of commands.
                notifyEvent(null, null, "26");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                notifyEvent(null, null, "27");
            }
            
        });
        markedButton.setLocation(50, 30);
        add(markedButton);
        
        //右边
        futureButton = new FutureButton();
        futureButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseEntered(MouseEvent e)
            {
                notifyEvent(null, null, "26"); // 一样
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                notifyEvent(null, null, "27"); // 一样
            }
            
        });
        // Right-aligned to the screen width, not the panel width, one pixel in from the edge; if
        // the button has no size yet, it lands at screenWidth minus one.
        futureButton.setLocation(adapter.screenWidth-futureButton.getSize().width-1, 30);
        add(futureButton);
        
    }
    
    protected List<ChangeListener> listenerList = new ArrayList<ChangeListener>();

    public void addChangeListener(final ChangeListener l) {
        listenerList.add(l);
    }

    public void removeChangeListener(final ChangeListener l) {
        listenerList.remove(l);
    }

    /**
     * A fresh event is built for each listener, so listeners never share an event object.
     */
    protected void fireChangedEvent(Double time) {
        for (final ChangeListener listener : listenerList) {
            final TimeAreaContentPanelChangeEvent e = new TimeAreaContentPanelChangeEvent(this, time);
            listener.stateChanged(e);
        }
    }
    
    @Override
    public OTimeAreaContentPanelUI getUI()
    {
        // The cast assumes the installed delegate is an OTimeAreaContentPanelUI, as setUI and
        // uiClassID arrange.
        return (OTimeAreaContentPanelUI) ui;
    }

    public void setUI(OTimeAreaContentPanelUI ui)
    {
        super.setUI(ui);
    }

    public String getUIClassID()
    {
        return uiClassID;
    }

    public OTimeAreaContentPanelModel getModel()
    {
        return model;
    }

    public void setModel(OTimeAreaContentPanelModel model)
    {
        this.model = model;

        // The panel registers as observer on each model it is given.
        this.model.addObserver(this);
    }

    // 1. 设置整个我显示区域ViewSize，这部分才是我除了边界的有用的视觉区域
    // 2. 需要单独刷新显示区域，即重新设置了箭头的边界
    public void setViewWholeSize(int width, int height)
    {
        model.setWholeViewSize(width, height);
    }

    public void setDataLoader(TAINDataLoader loader)
    {
        model.setDataLoader(loader);
    }

    public int getViewType()
    {
        return model.getViewType();
    }

    public void setViewType(int viewType)
    {
        model.setViewType(viewType);
    }

    public long getTimeGranular()
    {
        return model.getTimeGranular();
    }

    public void setTimeGranular(long timeGranular)
    {
        model.setTimeGranular(timeGranular);
    }

    public void setSelfLayout(TimeAreaContentLayout layout)
    {
        model.setLayout(layout);
    }

    @Override
    public boolean isFocusTraversable()
    {
        return true;
    }

    // 左右滑动, 需要依托到父窗口的滑动部分
    public void scrollView(Double space, Double time)
    {
        // 滑动时间范围
        model.scrollView(time);
        // 需要对view进行重新绘制
        getUI().scrollView(space);
        // Order matters: the model's time range moves first, so the UI redraws against the new
        // range, and change listeners hear the time only after both are done.
        fireChangedEvent(time);
    }

    // 时间View有效范围
    // 时间视窗范围
    // 时间粒度
    // 时间段
    public void setTimeArea(Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeWindowStart,
            Date dtTimeWindowEnd, Long lTimeGranular, Boolean forceUpdated)
    {
        model.setTimeArea(dtTimePeriodStart, dtTimePeriodEnd, dtTimeWindowStart, dtTimeWindowEnd,
                lTimeGranular, forceUpdated);
    }

    // 当前正在选的哪个Element
    public OTimeAreaINode fakeChooseElement(Point pt)
    {
        return model.fakeChooseElement(pt);
    }

    // Mark 按钮，mark状态切换
    public OTimeAreaINode fakeClickMarkerIcon(Point pt)
    {
        return model.fakeClickMarkerIcon(pt);
    }

    // Delete 按钮，删除某个数据
    public OTimeAreaINode fakeClickDelIcon(Point pt)
    {
        return model.fakeClickDelIcon(pt);
    }
    
    // 计算某个point的时间
    public Date getDateByPoint(int x)
    {
        // Maps an x pixel to a date using the panel's current width, so the same x gives a
        // different date after a resize.
        return model.calcTime(x, this.getWidth());
    }
    
    // 在屏幕中间显示等待界面
    public void showWaiting()
    {
        // Centres on the whole screen, though the location is applied in this panel's coordinates;
        // for a 1920x1080 screen and a 400x70 minimum size, offsetx is (1920-400)/2 = 760 and
        // offsety is (1080-70-70)/2 = 470.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = waiting.getMinimumSize();
        int offsetx = (screenSize.width - size.width) / 2;
        int height = 70;
        int offsety = (screenSize.height - height - size.height) / 2;
        waiting.setLocation(offsetx, offsety);
        waiting.setVisible(true);
    }
    
    public void hideWaiting()
    {
        waiting.setVisible(false);
    }
    
    public synchronized void addLongPressListener(LongPressListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void rmvLongPressListener(LongPressListener listener)
    {
        listeners.remove(listener);
    }

    public void notifyEvent(MouseEventRef type, OTimeAreaINode block, String command)
    {
        // One event object is shared by all listeners in this call.
        LongPressEvent event = new LongPressEvent(type, block, command);
        for (LongPressListener listener : listeners)
        {
            listener.onLongPressEvent(event);
        }
    }
    
    public void notifyEvent(MouseEventRef type, OTimeAreaINode block, String command, Point p)
    {
        // Same as the three-argument form, but the event also carries the point.
        LongPressEvent event = new LongPressEvent(type, block, command, p);
        for (LongPressListener listener : listeners)
        {
            listener.onLongPressEvent(event);
        }
    }

    /**
     * 手工触发绘画，比如先刷数据，然后数据刷到后刷新ui
     */
    public void forceRedraw()
    {
        // The redraw goes through the UI delegate's forceUpdate rather than a plain repaint.
        getUI().forceUpdate();
    }
    
    // ════════════════════════════════════════════════════════════════════════════════
    // 响应Model的数据变化
    // ════════════════════════════════════════════════════════════════════════════════
    @SuppressWarnings("unused")
	@Override
    public void update(Observable o, Object arg)
    {
        // Only notifications from the panel's model type are handled; others are ignored,
        // including the repaint.
        if (o instanceof OTimeAreaContentPanelModel)
        {
            if (model.isLoadingData())
            {
            	// The waiting label appears only at granularities of 50400 and above; finer
            	// granularities load without it.
            	if(model.getTimeGranular()>= 50400L){
            		showWaiting();
            	}
            }
            else
            {
            	hideWaiting();
            	// After the current node is refreshed, the marked count is the number of distinct
            	// pipsid values among marked cards plus every untreated card; marked ids a, a, b
            	// and three untreated cards give 2 + 3 = 5.
            	getUI().updateCurrentNode();
            	//更新mark信息
            	markedButton.setMarkedCount(
            			calculateAnchorCount(this.model.getMarkedCards())+this.model.getUntreatedCards().size()
            	);
            	
            	//更新视线控件
            	Date viewEnd = this.model.getDtTimeViewEnd();
            	Date viewStart = this.model.getDtTimeViewStart();
            	// The same unit code 12 is used for the difference and for both additions below,
            	// so the quarter and the delay share one unit.
            	Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, 12);//视线内的总分钟数
            	// Integer division truncates, so a span of 4003 gives a quarter of 1000.
            	lDateDiff = lDateDiff/4;//四分之一时间  
            	Date curDate = new Date();//当前时间
            	Date viewStart_temp;//开始时间后四分之一时间
            	viewStart_temp = OriDate.dateAdd(viewStart, 12, lDateDiff.intValue());//原开始时间后四分之一时间
            	long timeGranular = this.getModel().getTimeGranular();
            	// Granularities other than the four listed keep a delay of zero, so the check
            	// point is exactly one quarter in.
            	int delay=0;
            	//day
            	if(timeGranular == 1440l){
            		delay=30;	//半个小时偏移
            	}else if(timeGranular == 10080l){	//week
            		delay=360;	//六个小时偏移
            	}else if(timeGranular == 50400l){	//month 
            		delay=1440;	//一天偏移
            	}else if(timeGranular == 525600l){	//year
            		delay=43200;	//三十天偏移
            	}
            	// Worked example: a view spanning 4000 units at granularity 1440 gives a quarter
            	// of 1000 and a delay of 30, so the check point is viewStart + 1030.
            	viewStart_temp = OriDate.dateAdd(viewStart_temp, 12, delay);
            	// If the check point equals the current time, before is false and the button is
            	// marked as not in the past.
            	if(viewStart_temp.before(curDate)){	//如果view内1/4处时间比当前时间早，则标记为历史时间
            		futureButton.setInPastTime(true);//距离视线左侧线四分之一处比当前时间早
            	}
            	else
            	{
            		futureButton.setInPastTime(false);//距离视线左侧线四分之一处比当前时间晚
				}
            	
            	// The future count is set before the completion notice, so listeners reacting to
            	// it see updated buttons.
            	futureButton.setFutureCount(this.model.getFutureCards().size());
            	//通知主页面关闭“正在查询事件”显示
            	notifyEvent(null, null, "dataloadcompleted");
            	      	
            }  
            // Runs on both the loading and the loaded branch.
            repaint();
        }
    }
    
    public TimeFlowView getFrame() {
		return frame;
	}

	public void setFrame(TimeFlowView frame) {
		this.frame = frame;
	}
	
	public FutureButton getFutureButton(){
		return this.futureButton;
	}
	public MarkedButton getMarkedButton(){
		return this.markedButton;
	}
	
	
    /***************************************************************************************************************
     * 方法功能：OverRide paint function 方法功能： 若移动终点未赋值，先赋值 参数描述： null 返回描述：null
     * ****************************************************************************************************************/
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        MoveAnimate moveAnimate = TimeFlowCacheManager.getMoveAnimate();
        if (moveAnimate != null)
        {
            // The end point is filled in only once; later paints find it set and leave it alone,
            // even if the panel has moved.
            if (moveAnimate.getEndOnScreen() == null)
            {
                // The mark image size locates the button's centre in screen coordinates, and the
                // point is then moved down by the TF_SUM_CIRCLE_RADIUS base size.
                BufferedImage markedImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/mark/markButton.png");
                Point pOnScreen = getLocationOnScreen();
                Point endOnScreen = new Point(pOnScreen.x + markedButton.getLocation().x + markedImg.getWidth()/2,
            		  pOnScreen.y+ markedButton.getLocation().y + markedImg.getHeight()/2 + adapter.getLocalBaseSize("TF_SUM_CIRCLE_RADIUS"));
                moveAnimate.setEndOnScreen(endOnScreen);
            }
        }
    }
    
    /*******************************************************************************************************
     * 方法功能：求包含pipisid的不同种类的card数 方法功能：求包含pipisid的不同种类的card数 参数描述：包含pipisid的cardlist 
     * 				    返回描述：不同种类的卡片数量
     ******************************************************************************************************/
    private int calculateAnchorCount(List<TimeFlowISNode> list)
	{
    	// A null list counts as zero; otherwise duplicate pipsid values collapse, and a null
    	// pipsid counts as one distinct value because HashSet accepts null.
    	if(list!=null)
    	{
    	  	Set<String> pipsList = new HashSet<>();
        	for(TimeFlowISNode node:list)
        	{
        		pipsList.add(node.getPipsid());
        	}
        	return pipsList.size();
    	}
    	return 0;
	}

}
