package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Root of the tile view: status bar on top, tile pane in the centre, vertical bar on the right. It
 * listens to model property changes and passes some of them on as TileViewChangeEvents to its own
 * change listeners.
 */
public class TileView extends OComponent implements PropertyChangeListener
{
	//UI adapter.整个view的ui适配器.
	private UIAdapterUtil adapter;
	
	//status bar.
	private TileStatusBar statusBar;
	
	//contain 包含所有item的容器.
	private TileViewPane tileViewPane;
	
	//默认的滚动条,该view的所有实现方法都是基于此组件的value,maximum,extent的属性而实现的.
	private OScrollBar vBar;
	
	//timeflow的核心model对象.
	private TileViewModel model;
	
	//该model控制器,用户控制命令的处理
	private TileViewController controller;
	
	private int space;
	
	private boolean init = true;
	
	private List<ChangeListener> listeners;
	
	BufferedImage wheelTipIcon;
	BufferedImage nodataTipIcon;
	
	public TileView()
	{
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		wheelTipIcon=(BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/wheelTip.png");
		nodataTipIcon=(BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/nodataTip.png");
		model = new TileViewModel();
		controller = new TileViewController(this);
		listeners = new ArrayList<ChangeListener>();
		init();
	}

	private void init()
	{
		setOpaque(false);
		setLayout(new BorderLayout());
		
		//create status bar.
		statusBar = new TileStatusBar(this);
		statusBar.setPreferredSize(new Dimension(10, TileViewUtil.statusHeight));
		
		tileViewPane = new TileViewPane(this);
		
		//create view scroll bar.
		JPanel barContainer = new JPanel(new BorderLayout());
		barContainer.setOpaque(false);
		vBar = new OScrollBar(Adjustable.VERTICAL);
		barContainer.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("SCROLLBAR_WIDTH"), 10));
		barContainer.add(vBar);
		
		add(statusBar, BorderLayout.NORTH);
		add(tileViewPane, BorderLayout.CENTER);
		add(barContainer, BorderLayout.EAST);
		
		//attach properties.
		model.addPropertyChangeListener(this);
		
		//control model.
		vBar.addAdjustmentListener(controller);
	}

	/**
	 * 刷新数据, begin 为 requery 的起点.
	 * @param begin
	 * @param forceUpdate
	 */
	public void refreshData(Date begin, boolean forceUpdate)
	{
		model.refreshData(begin, forceUpdate);
	}
	public void refreshData()
	{
		model.refreshData();
	}

	public Date getCurrentDate()
	{
		return model.getCurrentDate();
	}
	
	/**
	 * return view the vertical edge scroll bar for scroller to governor.
	 * 
	 * @return
	 */
	public JScrollBar getVBar()
	{
		return vBar;
	}

	/**
	 * @return
	 */
	public TileViewModel getModel()
	{
		return model;
	}

	/**
	 * @return
	 */
	public boolean isSelection()
	{
		return model.isSelection();
	}

	/**
	 * @param selection
	 */
	public void setSelection(boolean selection)
	{
		model.setSelection(selection);
	}

	
	/**
	 * @return
	 */
	public TileViewController getController()
	{
		return controller;
	}


	/**
	 * @return
	 */
	public TileStatusBar getStatusBar()
	{
		return statusBar;
	}

	/**
	 * 
	 * @return
	 */
	public TileViewPane getTileViewPane()
	{
		return tileViewPane;
	}

	/**
	 * @param l
	 */
	public void addActionListener(ActionListener l)
	{
		tileViewPane.addActionListener(l);
	}

	/**
	 * @param l
	 */
	public void removeActionListener(ActionListener l)
	{
		tileViewPane.removeActionListener(l);
	}

	/**
	 * @param l
	 */
	public void addChangeListener(ChangeListener l)
	{
		// Duplicates are ignored, so a listener gets each event once.
		if (!listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	/**
	 * @param l
	 */
	public void removeChangeListener(ChangeListener l)
	{
		listeners.remove(l);
	}

	/**
	 * @param e
	 */
	protected void fireChangeEvent(ChangeEvent e)
	{
		// The list is iterated directly, so a listener must not add or remove change listeners
		// from stateChanged.
		for (ChangeListener l : listeners)
		{
			l.stateChanged(e);
		}
	}

	public void clearSelection()
	{
		model.clearSelectItem();
		revalidate();
		repaint();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		
		if ("loading".equals(name))
		{
			// The "loading" value must be a Boolean. The frame-wide waiting overlay only appears
			// when this view is visible, the pane shows no tip of its own, and the frame exists,
			// is synced and is not already waiting.
			boolean force = (Boolean)evt.getNewValue();
			if (force&&isVisible())
			{
				if (!tileViewPane.isWaiting()&&TimeFlowCacheManager.getAppFrame()!=null&&!TimeFlowCacheManager.getAppFrame().isWaiting()&&TimeFlowCacheManager.getAppFrame().isSync())
				{
					TimeFlowCacheManager.getAppFrame().showWaiting(true, adapter.getLocalString("TimeFlow_View_Label_Tip"));
				}
			}
		}
		else if ("finish".equals(name))
		{
			if (TimeFlowCacheManager.getAppFrame()!=null)
			{
				TimeFlowCacheManager.getAppFrame().showWaiting(false, adapter.getLocalString("TimeFlow_View_Label_Tip"));
			}
		}
		else if ("current_changed".equals(name))
		{
			Date current = (Date)evt.getNewValue();
			statusBar.setCurrentDate(current);
			fireChangeEvent(new TileViewChangeEvent(this, "current_change"));
		}
		else if ("model_changed".equals(name))
		{
			handleModelChanged();
			fireChangeEvent(new TileViewChangeEvent(this, "model_change"));
		}
		else if ("future_edge".equals(name))
		{
			handleFutureEdge();
		}
		else if ("past_edge".equals(name))
		{
			handlePastEdge();
		}
		else if ("today_changed".equals(name))
		{
			// The "today_changed" value is an Integer and is used as a scroll value offset.
			int changeType = (Integer)evt.getNewValue();
			handleEmptyBlockChanged(changeType);
		}
		else if (name.equals("selection_changed"))
		{
			boolean select = (Boolean)evt.getNewValue();
			statusBar.setSelectState(select);
		}
	}

	/**
	 * model data changed, update block size.
	 */
	private void handleModelChanged()
	{
		tileViewPane.hideWaiting();
		//now we get current view width and height.
		int compWidth = tileViewPane.getWidth();
		int compHeight = tileViewPane.getHeight();
		
		//layout the blocks and get total length.
		model.layout(compWidth);
		
		//then update view length and check bounds.
		int length = model.updateHeightWidthFillSpace(compHeight, false);
		
		//configure the vertical bar.
		vBar.setVisible(false);
		// Maximum is set before the extent because the bar clamps the extent to maximum minus
		// value. For example, with the old maximum at 500 and value 0, an extent of 600 would be
		// cut to 500.
		vBar.setMaximum(length);
		vBar.setVisibleAmount(compHeight);
		vBar.setVisible(true);
		
		//calculate default scroll bar value.
		vBar.setValue(model.calculateScrollBarValue(compHeight));
		
		//display message tip.
		if (init)
		{
			tileViewPane.showWaiting(wheelTipIcon, adapter.getLocalString("TileFlow_Tile_Label_SlideTip"), TileViewPane.NORTH, true);
			init = false;
		}
		
		
		//validate this component.
		vBar.revalidate();
		tileViewPane.revalidate();
		revalidate();
		repaint();
	}

	/**
	 * display 'no data found' tip.
	 */
	private void handleFutureEdge()
	{
		tileViewPane.hideWaiting();
		//now we get current view width and height.
		int compWidth = tileViewPane.getWidth();
		int compHeight = tileViewPane.getHeight();
		
		//layout the blocks and get total length.
		model.layout(compWidth);
		
	     //then update view length and check bounds.
		int height = model.updateHeightWidthFillSpace(compHeight, true);
		
		//configure the vertical bar.
		vBar.setVisible(false);
		vBar.setMaximum(height);
		vBar.setVisibleAmount(compHeight);
		vBar.setVisible(true);
		// Keeps the current position against the new maximum and extent.
		vBar.setValue(vBar.getValue());
		tileViewPane.showWaiting(nodataTipIcon, adapter.getLocalString("TileFlow_Tile_Label_LoadNotingTip"), TileViewPane.NORTH, true);
		
		//validate this component.
		vBar.revalidate();
		tileViewPane.revalidate();
		revalidate();
		repaint();
	}

	/**
	 * when scroll bar reaches the past edge.
	 */
	private void handlePastEdge()
	{
		tileViewPane.hideWaiting();
		//now we get current view width and height.
		int compWidth = tileViewPane.getWidth();
		int compHeight = tileViewPane.getHeight();
		
		//layout the blocks and get total length.
		model.layout(compWidth);
		// Read before the update, so the bottom tip appears only when fill space holds both before
		// and after it.
		boolean fillSpace = model.isFillSpace();
		
		//then update view length and check bounds.
		int height = model.updateHeightWidthFillSpace(compHeight, true);
		
		//configure the vertical bar.
		vBar.setVisible(false);
		vBar.setMaximum(height);
		vBar.setVisibleAmount(compHeight);
		vBar.setVisible(true);
		vBar.setValue(vBar.getValue());
		if (fillSpace && model.isFillSpace())
		{
			tileViewPane.showWaiting(nodataTipIcon, adapter.getLocalString("TileFlow_Tile_Label_LoadNotingTip"), TileViewPane.SOUTH, true);
		}
		
		//validate this component.
		vBar.revalidate();
		tileViewPane.revalidate();
		revalidate();
		repaint();
	}

	/**
	 * set and change min and max empty line property.
	 */
	private void handleEmptyBlockChanged(int diff)
	{
		// The bar is shown with value diff when the length starts to exceed the pane height, hidden when
		// it stops, and otherwise has its value moved by diff.
		int length = model.layout(tileViewPane.getWidth());
		//we should update view scroll bar property here.
		if (length > tileViewPane.getHeight() && !vBar.isVisible())
		{
			vBar.setVisible(true);
			vBar.setMaximum(length);
			vBar.setValue(diff);
			revalidate();
			repaint();
		}
		else if (length <= tileViewPane.getHeight() && vBar.isVisible())
		{
			vBar.setVisible(false);
			revalidate();
			repaint();
		}
		else
		{
			if (vBar.isVisible())
			{
				vBar.setMaximum(length);
				int value = vBar.getValue() + diff;
				vBar.setValue(value);
			}
			tileViewPane.repaint();
		}
	}
}
