/*
 * Wraps a Swing timer that, once started, fires every second and sends the current time text to
 * the registered listeners as a property change event.
 */
package com.dordenia.framework.desktop.widget.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Timer;

/**
 * 时间器：每秒在事件分发线程上通知监听者一次，事件的属性名为当前时间文本（HH:mm yyyy-MM-dd）
 *
 */
public class OTimer implements ActionListener {

	/** 刷新间隔（毫秒） */
	private static final int INTERVAL = 1000;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private Timer timer;

	public OTimer() {
		timer = new Timer(INTERVAL, this);
		// A zero initial delay makes the first tick come right after start instead of one interval
		// later.
		timer.setInitialDelay(0);
	}

	public void addTimerChangerListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * 启动时间器
	 */
	public void start() {
		timer.start();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String hours = new SimpleDateFormat("HH:mm yyyy-MM-dd").format(new Date());
		// The formatted time is carried as the property name, and both values are null.
		// PropertyChangeSupport does not suppress events with null values, so every tick reaches
		// the listeners.
		changeSupport.firePropertyChange(new PropertyChangeEvent(this, hours, null, null));
	}
}
