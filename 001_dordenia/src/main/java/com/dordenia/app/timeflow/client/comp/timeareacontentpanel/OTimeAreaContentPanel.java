/*
 * A Swing component that shows a time-area view, passing drawing and mouse handling to its
 * pluggable UI delegate and keeping time state in a model it observes. Mouse input from the
 * operate listener installed in init reaches the proc methods, which forward it to the UI. A
 * scroll updates the model's time, then the UI's view start, then tells change listeners. Model
 * notifications come back through update, which shows or hides the loading box, recomputes the
 * view start and repaints. Change listeners and long-press listeners are kept in separate lists
 * and told separately.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.event.LongPressEvent;
import com.dordenia.app.timeflow.client.comp.event.LongPressListener;
import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.ChangeListener;

/**
 * The time area content panel, the whole view part of the control
 */
public class OTimeAreaContentPanel extends OComponent implements Observer
{
	private static final String uiClassID = "OTimeAreaContentPanelUI";
	private OTimeAreaContentPanelModel model;
	private TimeFlowView frame; 
	
	public TimeFlowView getFrame() {
		return frame;
	}
	public void setFrame(TimeFlowView frame) {
		this.frame = frame;
	}

	private OTAINDraggableWrapper dragger = null;
	private List<LongPressListener> listeners = new ArrayList<LongPressListener>();
	private TimeAreaContentPanelOperateListener controller = null;
	private OWaiting waiting = null;
	protected List<ChangeListener> listenerList = new ArrayList<ChangeListener>();

	UIAdapterUtil adapter;
	public OTimeAreaContentPanel()
	{
		setOpaque(false);
		init();
	}
	private void init()
	{	
		adapter = UIAdapterUtil.getInstance();
		setModel(new OTimeAreaContentPanelModel());
		setFocusable(true);
		requestFocus();
		// With no layout manager, children keep only the bounds they are given, so the waiting box
		// is sized here and moved by hand in showWaiting.
		setLayout(null);
		waiting = new OWaiting(adapter.getLocalString("TimeFlow_View_Label_Tip"));
		// Starting bounds only; showWaiting moves the box to the middle of the panel's size at the
		// time it is called.
		waiting.setBounds(0, 0, 400, 70);
		waiting.setVisible(false);
		this.add(waiting);
		setResizable(false);
		//add controller
		controller = new TimeAreaContentPanelOperateListener(this);
		addMouseListener(controller);	
		addMouseMotionListener(controller);
	}
	public void addChangeListener(ChangeListener l)
	{
		listenerList.add(l);
	}
	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(l);
	}
	protected void fireChangedEvent(Double time)
	{
		// A fresh event carrying the same time is built for each listener, so no two listeners
		// share an event instance.
		for(ChangeListener listener : listenerList)
		{
			TimeAreaContentPanelChangeEvent e = new TimeAreaContentPanelChangeEvent(this,time);
			listener.stateChanged(e);
		}
	}
	@Override
	public OTimeAreaContentPanelUI getUI()
	{
		// The cast throws ClassCastException if the installed delegate is not an
		// OTimeAreaContentPanelUI, and every proc method and scrollView rely on it.
		return (OTimeAreaContentPanelUI)ui;
	}
	public void setUI(OTimeAreaContentPanelUI ui)
	{
		super.setUI(ui);
	}
	public String getUIClassID()
	{
		return uiClassID;
	}
	public void setDragger(OTAINDraggableWrapper dragger) {
		this.dragger = dragger;
	}
	public OTAINDraggableWrapper getDragger() {
		return dragger;
	}
	public	OTimeAreaContentPanelModel getModel()
	{
		return model;
	}
	public void setModel(OTimeAreaContentPanelModel model)
	{
		this.model = model;
		// Registering here is what makes update run when the model notifies; each call adds this
		// panel to the given model's observers.
		this.model.addObserver(this);
	}
	/**
	 * set view size
	 */
	public void setViewWholeSize(int width,int height)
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
	/**
	 * scroll view, refresh UI according to the param values
	 */
	public void scrollView(Double space,Double time)
	{
		//set time
		model.scrollView(time);
		//set viewStart
		getUI().scrollView(space);
		//notify change listeners
		fireChangedEvent(time);
	};
	public void procMousePressed(MouseEvent e)
	{
		getUI().procMousePressed(e);
	}
	public void procMouseClicked(MouseEvent e)
	{
		getUI().procMouseClicked(e);
	}
	public void procMouseMoved(MouseEvent e)
	{
		getUI().procMouseMoved(e);
	}
	public void procMouseReleased(MouseEvent e)
	{
		getUI().procMouseReleased(e);
	}
	public void setTimeArea(Date dtTimePeriodStart,Date dtTimePeriodEnd,Date dtTimeWindowStart,Date dtTimeWindowEnd,Long lTimeGranular,Boolean forceUpdated)
	{
		model.setTimeArea(dtTimePeriodStart, dtTimePeriodEnd, dtTimeWindowStart, dtTimeWindowEnd, lTimeGranular, forceUpdated);
	}
	/**
	 * looks up the element at the given point through the model
	 */
	public OTimeAreaINode fakeChooseElement(Point pt)
	{
		return model.fakeChooseElement(pt);
	}
	/**
	 * looks up the element whose marker icon is at the given point through the model
	 */
	public OTimeAreaINode fakeClickMarkerIcon(Point pt)
	{
		return model.fakeClickMarkerIcon(pt);
	}
	public OTimeAreaINode fakeClickDelIcon(Point pt)
	{
		return model.fakeClickDelIcon(pt);
	}
	public Date getDateByPoint(int x)
	{
		// The current panel width is passed so the model can map the x pixel across the whole
		// visible width.
		return model.calcTime(x, getWidth());
	}
	public Integer getViewStart()
	{
		return getUI().getViewStart();
	}
	/**
	 * The box is centred on the panel size, and its location is in panel
	 * coordinates. It sits a further 70 pixels higher. With a 1920x1080 panel and a 400x70
	 * minimum size, it goes to (760, 470).
	 */
	public void showWaiting()
	{
		Dimension panelSize = getSize();
		Dimension size = waiting.getMinimumSize();
		int offsetx = (panelSize.width-size.width)/2;
		int height = 70;
		// Subtracting 70 before halving moves the box 35 pixels above true centre; for height 1080
		// and box height 70, (1080-70-70)/2 gives 470.
		int offsety = (panelSize.height-height-size.height)/2;
		waiting.setLocation(offsetx, offsety);
		waiting.setVisible(true);
	}
	public void hideWaiting()
	{
		waiting.setVisible(false);
	}
	/**
	 * Adding and removing are synchronized on the panel, but notifyEvent walks the list without
	 * that lock.
	 */
	public synchronized void addLongPressListener( LongPressListener  listener ) {
        listeners.add( listener );
    }
	public synchronized void rmvLongPressListener( LongPressListener  listener ) {
        listeners.remove( listener );
    }
	public void notifyEvent(MouseEventRef type,OTimeAreaINode block) {
		LongPressEvent  event = new LongPressEvent( type,block);
		// Every listener receives the same event instance, in the order the listeners were added.
		for (LongPressListener listener : listeners) {
			listener.onLongPressEvent( event );
		}
	}
	/**
	 * Same as the two-argument form, but the event also carries the extra point object.
	 */
	public void notifyEvent(MouseEventRef type,OTimeAreaINode block,Object pt) {
		LongPressEvent  event = new LongPressEvent( type,block,pt);
		for (LongPressListener listener : listeners) {
			listener.onLongPressEvent( event );
		}
	}
	/**
	 * forces the UI to redraw
	 */
	public void forceRedraw()
	{
		getUI().forceUpdate();
	}
	@Override
	public void update(Observable o, Object arg) {
		// Notifications from any other Observable are ignored.
		if(o instanceof OTimeAreaContentPanelModel)
		{
			//waiting when loading data
			if(model.isLoadingData())
			{
				showWaiting();
			}else{
				hideWaiting();
			}
			
			// The view start is recomputed from the model on every model notification, not only
			// when loading changes, keeping the UI scroll position tied to the model's time
			// window.
			getUI().setViewStart(model.calcViewStart());
			repaint();
		}
	}
}
