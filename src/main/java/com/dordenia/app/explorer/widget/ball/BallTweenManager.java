/*
 * Runs a tween manager on its own background thread, started by the constructor. While the shared
 * running flag is true, each loop passes the milliseconds elapsed since the previous pass to the
 * tween manager and then sleeps for the configured interval. setRunning(true) resets the timing
 * and wakes the waiting thread. An interrupt ends the thread.
 */
package com.dordenia.app.explorer.widget.ball;

import aurelienribon.tweenengine.TweenManager;

import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.platform.util.log.OriLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * 动画处理类
 */
public class BallTweenManager implements Runnable {
    private Logger log = OriLog.getLogger(AttachInfoParser.class);   
	private TweenManager manager;
	private PerceptBall ball;
	/**
	 * Pause between updates in milliseconds; it is unboxed for Thread.sleep, so it must not be
	 * null.
	 */
	private Long frequency;
	
	private AtomicBoolean running;
	private long currentTime;
	private long lastTime;
	private long deltaTime;
		
	public BallTweenManager(TweenManager manager, Long frequency,PerceptBall ball) {
		super();
		this.manager = manager;
		this.frequency = frequency;
		this.ball = ball;
		running = new AtomicBoolean(false);
		
		
		//初始化线程
		ball.setThread(new Thread(this));
		ball.getThread().setName("3D球维度切换动画线程BallTweenManager");
		ball.getThread().start();
		setRunning(false);
	}

	@Override
	public void run() {
		while (true){
			synchronized (running) {
				if (!running.get()) {
					try {
						running.wait();
					} catch (InterruptedException ex) {
						log.error(OriLog.logStack(ex));
						return;
					}
				}
				//以实际时间作为 单位update 单位：毫秒
				currentTime = System.currentTimeMillis();
				// If the last pass was at 1000 and this one starts at 1016, the tweens advance by
				// 16 ms.
				this.deltaTime = currentTime-lastTime;
				lastTime = currentTime;
				manager.update(deltaTime);
				try {
					Thread.sleep(frequency);
				} catch (InterruptedException ex) {
					log.error(OriLog.logStack(ex));
					return;
				}
			}
			
		}
		
	}
	
	public Boolean getRunning() {
		return running.get();
	}

	public void setRunning(Boolean running) {
		this.running.set(running);
		if (running) {
			synchronized (this.running) {
				this.deltaTime = 0L;
				// Resetting lastTime to now makes the first delta after a resume near zero instead
				// of the whole paused span.
				currentTime = System.currentTimeMillis();
				lastTime = currentTime;
				this.running.notifyAll();
			}
		} 
	}
	
}
