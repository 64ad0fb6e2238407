package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.SwitchButtonEvent;
import com.dordenia.framework.widget.basic.event.SwitchButtonListener;
import com.dordenia.framework.widget.basic.model.OSwitchButtonModel;
import com.dordenia.framework.widget.basic.plaf.OSwitchButtonUI;
import com.dordenia.framework.widget.util.DataChangeChecker;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;

/**
 * 切换按钮
 */
public class OSwitchButton extends JToggleButton implements MouseListener,
	MouseMotionListener,DataChangeChecker
{
	/**
	 * @Fields uiClassID : uiClassID
	 */ 
	private static final String uiClassID = "OSwitchButtonUI"; 
	
	/**
	 * @Fields switchButtonModel :待切换的已选和未选的Item模型
	 */
	private OSwitchButtonModel switchButtonModel;
	
	/**
	 * @Fields switchListeners : 事件监听
	 */
	private List<SwitchButtonListener> switchListeners = new ArrayList<SwitchButtonListener>();
	
	/**
	 * @Fields startPoint : 鼠标按下时记录的位置
	 */
	private Point startPoint;
	
	/**
	 * @Fields isDataChange : 判断数据是否发生变化
	 */
	private boolean isDataChange = false;
	
	private UIAdapterUtil adapter;
	
	private int switchBtnW;
	
	private int switchBtnH;
	
	public OSwitchButton()
	{
		adapter = UIAdapterUtil.getInstance();
		// Preferred size comes from the global base sizes under these two keys.
		switchBtnW = adapter.getGlobalBaseSize("SWITCH_BUTTON_WIDTH");
		switchBtnH = adapter.getGlobalBaseSize("SWITCH_BUTTON_HEIGHT");
		init();
	}
	
	
	/**
	 * @Title: OSwitchButton
	 * @Description: isDefault为false时使用指定的切换文本创建模型
	 * @param @param isDefault
	 * @param @param str
	 */
	public OSwitchButton(boolean isDefault,String[] str)
	{
		adapter = UIAdapterUtil.getInstance();
		switchBtnW = adapter.getGlobalBaseSize("SWITCH_BUTTON_WIDTH");
		switchBtnH = adapter.getGlobalBaseSize("SWITCH_BUTTON_HEIGHT");
		// When isDefault is true, str is ignored and the model gets its default texts.
		if(!isDefault)
		{
			this.setPreferredSize(new Dimension(switchBtnW, switchBtnH));
			switchButtonModel = new OSwitchButtonModel(str);
			this.addMouseListener(this); 
			this.addMouseMotionListener(this);
		}
		else
		{
			init();
		}
	}
	
    
	/**
	 * @Title: init
	 * @Description: 初始化函数
	 * @param 
	 * @return void
	 */
	private void init()
	{
		this.setPreferredSize(new Dimension(switchBtnW, switchBtnH));
		switchButtonModel = new OSwitchButtonModel();
		this.addMouseListener(this); 
		this.addMouseMotionListener(this);
	}
	
	
	
	/**
	 * @Title: setSwitchText
	 * @Description: 设置切换文本
	 * @param str 
	 * @return void
	 */
	public void setSwitchText(String str[])
	{
        switchButtonModel.setSwitchButtonText(str);
	}
    
	/**
	 * @Title：setUI
	 * @Description: 设置UI类
	 * @param @param ui　UI类
	 * @return void
	 */
	public void setUI(OSwitchButtonUI ui)
	{
		super.setUI(ui);
	}
	
	/**
	 * @Title：getUI
	 * @Description: 获取UI类
	 * @param @return UI类
	 * @return OSwitchButtonUI
	 */
	public OSwitchButtonUI getUI() 
	{
		return (OSwitchButtonUI) ui;
	}
	
	/**
	 * @Title：getUIClassID
	 * @Description: 获取UI类
	 * @param @return UI的类名
	 * @return String
	 */
	public String getUIClassID()
	{
		return uiClassID;
	}

	/**
	 * @return the switchButtonModel
	 */
	public OSwitchButtonModel getSwitchButtonModel() 
	{
		return switchButtonModel;
	}

	/**
	 * @param switchButtonModel the switchButtonModel to set
	 */
	public void setSwitchButtonModel(OSwitchButtonModel switchButtonModel) 
	{
		// Listeners and the data-changed flag are kept when the model is replaced.
		this.switchButtonModel = switchButtonModel;
	}
	
	/**
	 * @Title: addSwitchButtonListener
	 * @Description: 添加事件
	 * @param @param listener
	 * @return void
	 */
	public void addSwitchButtonListener(SwitchButtonListener listener)
	{
		switchListeners.add(listener);
	}

	/**
	 * Description: 鼠标点击
	 * @param e
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Uses Component.isEnabled; a disabled button neither toggles nor fires.
		if(!this.isEnabled())//控件不可用
		{
			return;
		}

		if(e.isMetaDown())
		{
			return;
		}
		// A click is reported after release, so this checks that the point is still inside the
		// button.
		if (contains(e.getPoint()))//如果在范围内就执行切换
		{
			boolean flag = switchButtonModel.isSwitchFlag();
			if(flag)
			{
				switchButtonModel.setSwitchFlag(false);
			}
			else
			{
				switchButtonModel.setSwitchFlag(true);
			}
			// Fired after the flag changes, so the event carries the new state.
			fireSwitchButtonChange(new SwitchButtonEvent(switchButtonModel.isSwitchFlag()));
			this.repaint();
		}
	}

	/**
	 * Description: 鼠标按下
	 * @param e
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) 
	{
		// Recorded on every press, including right presses; mouseDragged measures from here.
		startPoint = e.getPoint();
	}

	/**
	 * Description:　鼠标释放
	 * @param e
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		
	}

	/**
	 * Description: 鼠标进入
	 * @param e
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e)
	{
		if(!this.isEnabled())//控件不可用
		{
			return;
		}
		
		// The hand cursor is shown only while enabled. mouseExited always restores the default
		// cursor.
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}


	/**
	 * Description: 鼠标退出
	 * @param e
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e)
	{
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}


	/**
	 * Description: 设置按钮选中
	 * @param select
	 * @see javax.swing.AbstractButton#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean select)
	{
		// Writes only the model flag. It fires no listener event and does not mark data as
		// changed.
		this.switchButtonModel.setSwitchFlag(select);
		this.repaint();
	}


	/**
	 * Description: 鼠标滑动
	 * @param e
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		if(!this.isEnabled())//控件不可用
		{
			return;
		}
		
		if(e.isMetaDown())
		{
			 return ;
		}

		Point dragPoint = e.getPoint();
		// More than 20 px right of the press turns the switch on, and more than 20 px left turns
		// it off. Press at x=10 and drag to 31 turns it on. Every further motion past the
		// threshold fires again, even when the flag is already set.
		if(dragPoint.getX() - startPoint.getX() > 20)
		{
			switchButtonModel.setSwitchFlag(true);
			fireSwitchButtonChange(new SwitchButtonEvent(switchButtonModel.isSwitchFlag()));
			this.repaint();
		}
		else if(startPoint.getX() - dragPoint.getX() > 20)
		{
			switchButtonModel.setSwitchFlag(false);
			fireSwitchButtonChange(new SwitchButtonEvent(switchButtonModel.isSwitchFlag()));
			this.repaint();
		}
	}


	/**
	 * Description: 鼠标移动
	 * @param e
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		
	}
	
	/**
     * 界面数据变化时，调用此方法通知监听器
     * 
     * @param e 切换事件
     */
    public void fireSwitchButtonChange(SwitchButtonEvent e)
    {
		for (SwitchButtonListener l : switchListeners)
		{
			l.switchButtonChange(e);
		}
	    // Set after listeners run, whether or not any are registered. Nothing shown resets it.
	    isDataChange = true;
	}


	/**
	 * Description: 数据是否发生变化
	 */
	@Override
	public boolean isDataChanged()
	{
		// True after the first fired change, including drag events that left the flag as it was.
		return isDataChange;
	}

	

}
