/*
 * A popup that wraps the date tip. It sizes itself to the tip, shows the tip with its right edge
 * at the requested x, and hides it again through a single-shot 2-second Swing Timer.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

public class ChannelListDateTipAdapter extends JPopupMenu{
	private ChannelListDateTip innerMenu ;
	private int space;
    private UIAdapterUtil adapter;
    private Thread mThread;
    private Timer timer;
	
	public ChannelListDateTipAdapter(Date listCurrentDate){
		adapter=UIAdapterUtil.getInstance();
		space=adapter.getGlobalBaseSize("SPACING");
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());
		setLayout(new BorderLayout());
		innerMenu=new ChannelListDateTip(listCurrentDate);
		setSize(innerMenu.getSize());
		setPopupSize(innerMenu.getSize());
		add(innerMenu);
			
	}
	
	public ChannelListDateTip getInnerMenu() {
		return innerMenu;
	}

	public void show(Component invoker, int x, int y){
		
		// The x argument is treated as the popup's right edge. For example, x=300 with a 120-pixel
		// tip places the popup at 180.
		final int posx=x-innerMenu.getWidth();
		final int posy=y;
		super.show(invoker,posx,posy);
		// The timer is created once, on the first show. If a show comes while the timer is still
		// running, the timer is not restarted, so the popup hides 2000 ms after the earlier start.
		if (timer == null) {
		       timer = new Timer(2000, disbleTimerAction);
		       timer.setRepeats(false);
		       timer.start();
		} else if (!timer.isRunning()) {
			 timer.restart();
		}

		
	}
	/**
	 * With x fixed at 0, the popup ends at the invoker's left edge.
	 */
	public void showByCom(Component invoker, int y){
		show(invoker,0,y);
	}
	public void setListCurrentDate(Date listCurrentDate) {
		innerMenu.setListCurrentDate(listCurrentDate);
	}
	 /**
	  * A Swing Timer fires on the event dispatch thread, so hiding the popup here is done on that
	  * thread.
	  */
	 private final ActionListener disbleTimerAction = new ActionListener() {   
         public void actionPerformed(ActionEvent e) { 
           if(isVisible()){
        	   setVisible(false);
           }
         }
       };
}
