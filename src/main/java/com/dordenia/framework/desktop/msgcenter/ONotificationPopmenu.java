/*
 * Shows one ONoticePanel in a popup that hides itself once a set time passes without renewal.
 * showPopmenu records a start time and starts a 30 ms Swing timer; each tick compares the elapsed
 * milliseconds with animationDuration and, once that is exceeded, stops the timer and hides the
 * popup. delayAnimation resets the start time to keep the popup open longer, and
 * setONotificationPanelViewModel forwards data to the panel.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.desktop.model.NoticePanelViewModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * 通知弹出界面的弹出菜单
 */
public class ONotificationPopmenu extends OPopupMenu implements ActionListener{

	private Timer timer;

	/**
	 * Milliseconds, 10000 by default, counted from animationStartTime.
	 */
	private int animationDuration = 10000;

	private long animationStartTime;

	/**
	 * Added in the constructor and the target of setONotificationPanelViewModel.
	 */
	private ONoticePanel notePane = new ONoticePanel();

	/**
	 * 构造函数
	 */
	public ONotificationPopmenu(){
		setOpaque(false);
		setLightWeightPopupEnabled(true);
		add(notePane);
		initAnimation();
	}

	/**
	 * 弹出图层
	 * @param comp
	 * @param x
	 * @param y
	 */
	public void showPopmenu(JComponent comp,int x,int y){
	    // Does nothing while the popup is visible, so repeated calls neither restart the timer nor
	    // move the popup.
	    if (!this.isVisible()){
	      startAnimaiton();
	      this.setVisible(true);
	      this.show(comp, x, y);
	    }
	}

	/**
	 * 设置数据模型
	 *
	 */
	public void setONotificationPanelViewModel(NoticePanelViewModel viewModel){
    	if(getNotePane() != null){
    		getNotePane().setViewModel(viewModel);
    	}
	}

	private void initAnimation() {
		setTimer(new Timer(30, this));
	}

	public void startAnimaiton() {
		// nanoTime divided by a million gives monotonic milliseconds, unaffected by changes to the
		// wall clock.
		setAnimationStartTime(System.nanoTime() / 1000000);
		getTimer().start();
	}

	/**
	 * 延长动画时间
	 */
	public void delayAnimation() {
		setAnimationStartTime(System.nanoTime() / 1000000);
	}

	/**
	 * 结束动画
	 *
	 */
	public void stopAnimaiton() {
		getTimer().stop();
		this.setVisible(false);
	}

	/**
	 * time事件
	 */
	public void actionPerformed(ActionEvent ae) {
		long currentTime = System.nanoTime() / 1000000;

		long totalTime = currentTime - getAnimationStartTime();

		// Example: a popup started at 1000 ms, ticking at 11001 ms, gives 10001 > 10000 and
		// closes.
		if (totalTime > getAnimationDuration()) {
			stopAnimaiton();
		}
		repaint();
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public int getAnimationDuration() {
		return animationDuration;
	}

	public void setAnimationDuration(int animationDuration) {
		this.animationDuration = animationDuration;
	}

	public long getAnimationStartTime() {
		return animationStartTime;
	}

	public void setAnimationStartTime(long animationStartTime) {
		this.animationStartTime = animationStartTime;
	}

	public ONoticePanel getNotePane() {
		return notePane;
	}

	public void setNotePane(ONoticePanel notePane) {
		this.notePane = notePane;
	}

}
