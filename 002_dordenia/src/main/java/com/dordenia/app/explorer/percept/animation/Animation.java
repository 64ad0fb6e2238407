/*
 * Base for two-state Swing animations driven by the Universal Tween Engine. Each instance owns a
 * daemon thread that sleeps on the running flag and, while running, feeds elapsed milliseconds to
 * its TweenManager about every 25 ms. goAlong or back decides which endpoint is start and which is
 * end. startAnimation then runs the before hooks and listeners on the caller's thread and launches
 * a tween of one float from trStart to trEnd. Each tween step reaches setValues, which has the
 * subclass apply the value on the event thread and then queues a repaint; on completion the tween
 * callback, on the animation thread, stops the loop and runs the after hooks and listeners.
 */
package com.dordenia.app.explorer.percept.animation;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Circ;
import aurelienribon.tweenengine.equations.Linear;

import com.dordenia.app.explorer.percept.event.AnimationEvent;
import com.dordenia.app.explorer.percept.event.AnimationListener;
import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 *
 * 动画的基类，定义了动画的 * 基本抽象结构： * 开始动画-(动画执行）-动画完成 * 并定义了
 *
 * <T>
 * 表名了动画两点，animation<T> * <V> 表名了动画操作的对象，animation<V>
 *
 */
public abstract class Animation<T, V> implements Runnable, TweenAccessor<V> {

	private String threadName;

	/**
	 * Tween length in milliseconds, because run feeds the manager millisecond deltas; 800 unless
	 * set.
	 */
	private Long duration;

	private AtomicBoolean running = new AtomicBoolean(false);

	private V animationObject;

	private T start;

	private T end;

	private long currentTime;

	private long deltaTime;

	private long lastTime;

	/**
	 * Milliseconds the loop sleeps between ticks, so a tick comes about every 25 ms plus the time
	 * the update itself takes.
	 */
	private long frequency = 25;

	private TweenManager manager;

	/**
	 * The tween runs from trStart to trEnd, -1 to 1 by default; subclasses map a value in this
	 * range onto their start and end.
	 */
	private float trStart;

	private float trEnd;

	/**
	 * Latest interpolated value, written on the animation thread by setValues and read on the
	 * event thread inside startTransform.
	 */
	private float trCurval;

	private List<AnimationListener> animationListeners;

	/**
	 * goAlong copies these to start and end in this order, and back copies them swapped.
	 */
	private T first;

	private T second;

	private TweenEquation tweenEquation;

	private JComponent view;

	public static final String GOALONG = "GOALONG";

	public static final String BACK = "BACK";

	/**
	 * GOALONG or BACK, set by goAlong or back and read by before and after to choose the hooks and
	 * event types.
	 */
	private String animaType;

	private java.lang.Thread thread;

	static protected Logger log = OriLog.getLogger(Animation.class);

	/**
	 * The loop thread starts here, before any subclass constructor has run; it blocks at once
	 * because running is still false.
	 */
	public Animation() {
		this.duration = 800L;
		this.manager = new TweenManager();
		this.animationListeners = new ArrayList<AnimationListener>();
		trStart = -1;// 起点
		trEnd = 1; // 终点
		tweenEquation = Linear.INOUT;
		threadName = "";
		thread = new java.lang.Thread(this);
		thread.setDaemon(true);
		thread.setName(threadName);
		thread.start();
		this.setRunning(false);
	}

	public void setAnimationObject(V animationObject) {
		this.animationObject = animationObject;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public T getEnd() {
		return end;
	}

	public T getStart() {
		return start;
	}

	public Long getDuration() {
		return duration;
	}

	public V getAnimationObject() {
		return animationObject;
	}

	public Boolean getRunning() {
		return running.get();
	}

	/**
	 *
	 * @param running
	 *            为true 则开始动画，为false时，暂停动画
	 */
	public void setRunning(Boolean running) {
		// The flag is stored before the monitor is taken. run() holds the same monitor only to
		// check the flag and wait, so the notifyAll below does not wait for a tick.
		this.running.set(running);
		if (running) {
			// Starting resets the clock so the first tick's delta counts from now and not from the
			// last stop, which would push the tween far ahead on its first update.
			this.deltaTime = 0;
			// 当运行时的初始化
			currentTime = System.currentTimeMillis();
			lastTime = currentTime;
			synchronized (this.running) {
				this.running.notifyAll();
			}
		}
	}

	/**
	 *
	 * 添加动画监听者
	 *
	 * @param listener
	 */
	public void addAnimationListener(AnimationListener listener) {
		animationListeners.add(listener);
	}

	/**
	 *
	 * 触发事件
	 *
	 * @param eventType
	 */
	private void fireAnimationListeners(int eventType) {
		// A fresh event is built for each listener; the two AFTER_ types go to afterAnimation and
		// every other type goes to brforeAnimation.
		for (AnimationListener listener : animationListeners) {
			AnimationEvent event = new AnimationEvent(getAnimationObject(),
					eventType);
			event.setAnimation(this);
			if (eventType == AnimationEvent.AFTER_BACK
					|| eventType == AnimationEvent.AFTER_GOALONG) {
				listener.afterAnimation(event);
				continue;
			}
			listener.brforeAnimation(event);
		}

	}

	public void run() {
		while (true) {
			// Only the wait for a start holds the monitor, so a setRunning on the event thread
			// never waits for a tick that waits in invokeAndWait for that thread.
			synchronized (running) {
				if (!running.get()) {
					try {
						running.wait();
					} catch (InterruptedException ex) {
						log.error(OriLog.logStack(ex));
					}
				}
			}
			// Reached after a wake-up or when running was already true; delta is the wall time
			// since the previous tick or since setRunning(true).
			currentTime = System.currentTimeMillis();
			deltaTime = currentTime - lastTime;
			lastTime = currentTime;
			// Advancing the tween calls setValues and, on completion, the tween callback, both on
			// this thread.
			manager.update(deltaTime);// 轮询
			try {
				java.lang.Thread.sleep(frequency);
			} catch (InterruptedException ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 开始动画，动画正在运行时忽略
	 */
	public void startAnimation() {
		if (animationObject == null || manager == null) {
			return;
		}
		// A call while running is dropped, not queued.
		if (getRunning()) {
			return;
		}
		doAnimation();
	}

	/**
	 * 具体执行动画
	 */
	public void doAnimation() {
		// before runs on the caller's thread before the tween exists, so hooks that sleep or poll
		// block that thread.
		before();
		// Accessor registration is global per class, so it is repeated before each tween to make
		// this instance the accessor for it.
		Tween.registerAccessor(animationObject.getClass(), this); // 注册TweenAccess
		// Tween type 1 with a single target: the start comes from getValues (trStart), and the
		// value eases with Circ.OUT toward trEnd over duration.
		Tween tw = Tween.to(animationObject, 1, duration).ease(Circ.OUT)
				.target(trEnd).start(manager);
		tw.setCallback(new TweenCallback() {
			public void onEvent(int eventType, BaseTween<?> baseTween) {
				if (eventType == TweenCallback.COMPLETE) {
					// The flag is cleared before after(), so a hook or listener can start this
					// instance again, since startAnimation refuses while running.
					Animation.this.setRunning(false);
					Animation.this.after();
				}
			}
		});
		// Set last, so the loop only ticks once the tween is in the manager.
		this.setRunning(true);
	}

	/**
	 * 做好相关的准备 * * 与具体的动画执行动作无关
	 */
	protected void beforeGoAlong() {

	}

	/**
	 * 准备返回
	 */
	protected void beforeBack() {

	}

	/**
	 * 执行前的动作
	 */
	protected void before() {
		if (GOALONG.equals(getAnimaType())) {
			beforeGoAlong();
			fireAnimationListeners(AnimationEvent.BEFORE_GOALONG);
		} else if (BACK.equals(BACK)) {
			beforeBack();
			fireAnimationListeners(AnimationEvent.BEFORE_BACK);
		}
	}

	/**
	 * 执行完后的工作
	 */
	protected void after() {
		if (GOALONG.equals(getAnimaType())) {
			afterGoglong();
			fireAnimationListeners(AnimationEvent.AFTER_GOALONG);
		} else if (BACK.equals(BACK)) {
			afterBack();
			fireAnimationListeners(AnimationEvent.AFTER_BACK);
		}
	}

	/**
	 * 前进后执行的事情
	 */
	protected void afterGoglong() {

	}

	/**
	 * 返回后的工作
	 */
	protected void afterBack() {

	}

	/**
	 * 执行前进动作
	 */
	public void goAlong() {
		this.setAnimaType(GOALONG);
		this.start = this.first;
		this.end = this.second;
		this.startAnimation();
	}

	/**
	 * 执行返回
	 */
	public void back() {
		this.setAnimaType(BACK);
		this.end = this.first;
		this.start = this.second;
		this.startAnimation();
	}

	public float getTrCurval() {
		return trCurval;
	}

	public void setTrCurval(float trCurval) {
		this.trCurval = trCurval;
	}

	public float getTrEnd() {
		return trEnd;
	}

	public void setTrEnd(float trEnd) {
		this.trEnd = trEnd;
	}

	public float getTrStart() {
		return trStart;
	}

	public void setTrStart(float trStart) {
		this.trStart = trStart;
	}

	/**
	 * 采用真实的值来修改属性 * * @param value
	 * 
	 */

	abstract void setTransValue(float value);

	private void startTransform() {
		try {
			// invokeAndWait blocks the animation thread until the subclass has applied the value
			// on the event thread, so the next tick cannot start before that; failures are only
			// logged.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Animation.this.setTransValue(getTrCurval());
				}
			});
		} catch (InterruptedException ex) {
			log.error(OriLog.logStack(ex));
		} catch (InvocationTargetException ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Gives the tween its start value: trStart, whatever the object's state.
	 */
	public int getValues(V target, int returnType, float[] values) {
		// target对象，未使用
		values[0] = trStart;
		return 1;
	}

	public void setValues(V target, int type, float[] values) {
		// target、type 未使用，values[0] 为当前插值
		setTrCurval(values[0]);
		startTransform();
		// Repaint and validate are queued with invokeLater, so the tick does not wait for them;
		// they run after the value was applied by startTransform.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Animation.this.getRepaintView().repaint();
				Animation.this.getRepaintView().validate();
			}
		});

	}

	public float getFuncValue(float start, float end, float funcStart,
			float funcEnd, float transvalue) {
		// Linear map onto start..end of a transvalue that runs over a range of length funcEnd -
		// funcStart from 0: start 100, end 300, range 0..2 and transvalue 1 give 200/2*1+100 =
		// 200; subclasses pass value - trStart, so value 0 in -1..1 gives this midpoint.
		return (end - start) / (funcEnd - funcStart) * transvalue + start;
	}

	/**
	 * Double 版本的线性插值
	 */
	public Double getFuncValue(Double start, Double end, float funcStart,
			float funcEnd, float transvalue) {
		// Boxed variant; a null start or end fails when unboxed.
		return (end - start) / (funcEnd - funcStart) * transvalue + start;
	}

	public void setFirst(T first) {
		this.first = first;
	}

	public void setSecond(T second) {
		this.second = second;
	}

	public void setTweenEquations(TweenEquation tweenEquations) {
		this.tweenEquation = tweenEquations;
	}

	public void setRepaintView(JComponent view) {
		this.view = view;
	}

	public JComponent getRepaintView() {
		return view;
	}

	public String getAnimaType() {
		return animaType;
	}

	public void setAnimaType(String animaType) {
		this.animaType = animaType;
	}

	public void setEnd(T end) {
		this.end = end;
	}

	public void setStart(T start) {
		this.start = start;
	}

	public void setThreadName(String threadName) {
		// Renames the running thread too, since it was created with an empty name.
		this.threadName = threadName;
		thread.setName(threadName);
	}

	public Thread getThread() {
		return this.thread;
	}

	public void threadStop() {
		thread.stop();
		thread = null;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}
}
