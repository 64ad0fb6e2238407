package com.dordenia.app.explorer.percept.animation;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Circ;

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
 * Base for an animation that tweens one float from trStart to trEnd and maps it onto the target
 * through setTransValue. Each instance owns a daemon thread. While idle, that thread waits on
 * running. While running, it advances its TweenManager every frequency milliseconds by the
 * wall-clock time elapsed.
 */
public abstract class Animation<T, V> implements Runnable, TweenAccessor<V>{
    /**
     * 动画线程名称
     */
    private String threadName;

    // 周期
    private Long duration;
    

    /**
     * 动画是否在运行
     */
    private AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * 动画产生的对象
	 */
	private V animationObject;

    // 初始坐标
    private T start;
    // 结束坐标
    private T end;
    // 运行时的当前时间
    private long currentTime;
    // 两次更新之间的时间差
    private long deltaTime;
    // 更新间隔
    private long frequency = 25;
    // Tween管理器
    private TweenManager manager;
    // Tween Starting Value
    private float trStart;
    // Tween Ending Value
    private float trEnd;

    private float trCurval;
    // 动画监听器
    private List<AnimationListener> animationListeners;
    // 初始第一点
    private T first;
    // 初始第二点
    private T second;
    // TWEENEQUATION
    private TweenEquation tweenEquation;
    // repaint view
    private JComponent view;
    /**
     * 向前运行动画
     */
    public final static String GOALONG = "GOALONG";
    /**
     * 后退
     */
    public final static String BACK = "BACK";
    /**
     * 动画的类型
     */
    private String animaType;
    /**
     * 动画的线程
     */
    private Thread thread;
    protected static Logger log = OriLog.getLogger(Animation.class);
    
    public Animation() {
        duration = 800L;
		manager = new TweenManager();
		animationListeners = new ArrayList<AnimationListener>();
		trStart = -1;
		trEnd = 1;
		tweenEquation = Circ.OUT;
		 threadName = "";
	        // The thread starts here and stays unnamed until setThreadName is called; as a daemon
	        // it does not keep the JVM alive.
	        thread = new Thread(this);
	        thread.setDaemon(true);
		thread.setName(threadName);
		thread.start();
	    setRunning(false);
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
     * 处理动画的状态
     * 
     * @param running
     */
    public void setRunning(Boolean running) {
        this.running.set(running);
        if (running) {
			// Timing is reset before the thread is woken, so the first update of a run measures
			// from now and not from the end of the previous run.
			deltaTime = 0L;
			currentTime = System.currentTimeMillis();
			lastTime = currentTime;
            // running is set before notifyAll, so the woken loop sees true. The loop holds the lock
            // only to check running and wait, so this block does not wait for a tick.
            synchronized (this.running) {
                this.running.notifyAll();
            }
        }
    }
    
    /**
     * 添加动画监听器
     * 
     * @param listener
     */
    public void addAnimationListener(AnimationListener listener) {
		animationListeners.add(listener);
	}
    
    /**
	 * Fire Animation Listeners Event happened
	 */
	private void fireAnimationListeners(int eventType) {
		// Each listener gets a fresh event, in the order listeners were added. AFTER_ types go to
		// afterAnimation and all others to brforeAnimation.
		for (AnimationListener listener : animationListeners){
			AnimationEvent event = new AnimationEvent(getAnimationObject(), eventType);
			event.setAnimation(this);
			if (eventType == AnimationEvent.AFTER_BACK || eventType == AnimationEvent.AFTER_GOALONG)
				listener.afterAnimation(event);
			else
				listener.brforeAnimation(event);
		}
	}

    /**
     * Thread run method 
     */
    public void run() {
        while (true) {
            // The lock is held only while waiting for a start. The update, and with it the tween
            // callbacks and setValues, runs on this thread outside it, so a setRunning on the event
            // thread never waits for a tick that waits in invokeAndWait for that thread.
            synchronized (running) {
                if (!running.get()) {
                    try {
                        running.wait();
                    } catch (InterruptedException ex) {
                    	log.error(OriLog.logStack(ex));
                    }
                }
            }
            currentTime = System.currentTimeMillis();
			deltaTime = currentTime - lastTime;
			lastTime = currentTime;
			// deltaTime is in milliseconds, so duration is in milliseconds too; the default
			// 800 is 0.8 s.
			manager.update(deltaTime);
            try {
                Thread.sleep(frequency);
            } catch (InterruptedException ex) {
            	log.error(OriLog.logStack(ex));
            }
        }
    }
    /**
     * Start animation 
     */
    public void startAnimation() {
    	// Does nothing without a target or while a run is in progress.
    	if (animationObject == null || manager == null)
    		return;
    	if (getRunning())
    		return;
    	doAnimation();
    }
    public void doAnimation() {
    	// before animtion,do something
    	before();
    	// Accessors are registered per class, so the engine calls the Animation registered last
    	// for a target class.
    	Tween.registerAccessor(animationObject.getClass(), this);
		// Tween type 1 runs from the getValues result (trStart) to trEnd, which default to -1 and
		// 1, eased by tweenEquation (Circ.OUT unless set through setTweenEquations).
		Tween.to(animationObject, 1, duration).ease(tweenEquation).target(trEnd)
		.start(manager).setCallback(new TweenCallback() {
			public void onEvent(int eventType, BaseTween<?> source) {
			     // Runs on the animation thread. running is cleared before after(), so hooks and
			     // listeners may start a new run.
			     if (eventType == TweenCallback.COMPLETE) {
			            setRunning(false);
			            after();
			        }
				
			}
		});
		// Set after the tween is queued, so the first update already finds it.
		setRunning(true);
    }
    protected void beforeGoAlong(){
		
	}
    protected void beforeBack(){
		
	}
	/**
	 * before animation ,do something
	 */
    protected void before(){
    	// The hook runs before listeners are told. Any type other than GOALONG, null included,
    	// takes the back branch.
    	if(GOALONG.equals(getAnimaType())){
    		beforeGoAlong();
    		fireAnimationListeners(AnimationEvent.BEFORE_GOALONG);
    	}else if(BACK.equals(BACK)){
    		beforeBack();
    		fireAnimationListeners(AnimationEvent.BEFORE_BACK);
    	}
    		
    }
    /**
     * afteranimation do something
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
	protected void afterGoglong(){
		
	}
	protected void afterBack(){
		
	}
    /**
     * 动画向前运行
     */
    public void goAlong(){
    	setAnimaType(GOALONG);
		// setTransValue reads start and end on every step, so they are set before the run starts.
		start = this.first;
		end = this.second;
    	startAnimation();
    }
    public void goAlongNoAnimation() {
    	setAnimaType(GOALONG);
		start = this.first;
		end = this.second;
    	if (animationObject == null || manager == null)
    		return;
    	if (getRunning())
    		return;
    	before();
		// Jumps straight to the final state on the calling thread. 1 is the end value only while
		// trEnd keeps its default of 1.
		setTransValue(1);
    	after();
    }
    /**
     * 动画向后运行
     */
    public void back(){
    	setAnimaType(BACK);
		// Swapped relative to goAlong, so the same trStart-to-trEnd tween plays from second back
		// to first.
		end = this.first;
		start = this.second;
    	startAnimation();
    }
    public void backNoAnimation() {
    	setAnimaType(BACK);
		end = this.first;
		start = this.second;
    	if (animationObject == null || manager == null)
    		return;
    	if (getRunning())
    		return;
    	before();
    	setTransValue(1);
    	after();
    }
	/**
	 * @return the trCurval
	 */
	public float getTrCurval() {
		return trCurval;
	}
	/**
	 * @param trCurval the trCurval to set
	 */
	public void setTrCurval(float trCurval) {
		this.trCurval = trCurval;
	}
	/**
	 * @return the trEnd
	 */
	public float getTrEnd() {
		return trEnd;
	}
	/**
	 * @param trEnd the trEnd to set
	 */
	public void setTrEnd(float trEnd) {
		this.trEnd = trEnd;
	}
	
	/**
	 * @return the trStart
	 */
	public float getTrStart() {
		return trStart;
	}
	/**
	 * @param trStart the trStart to set
	 */
	public void setTrStart(float trStart) {
		this.trStart = trStart;
	}
	/**
	 * Called with a value between trStart and trEnd. trStart must give start and trEnd must give
	 * end.
	 */
	abstract void setTransValue(float value);
	
	/**
	 * transform .
	 */
	private void startTransform() {
		try {
			// Blocks the animation thread until Swing has applied the value, so steps do not pile
			// up on the event queue. Must not be called on the event dispatch thread, where
			// invokeAndWait throws.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					setTransValue(getTrCurval());
				}
			});
		} catch (InterruptedException ex) {
			log.error(OriLog.logStack(ex));
		} catch (InvocationTargetException ex) {
			log.error(OriLog.logStack(ex));
		}
	}
	/* (non-Javadoc)
	 * @see aurelienribon.tweenengine.TweenAccessor#getValues(java.lang.Object, int, float[])
	 */
	@Override
	public int getValues(V target, int tweenType, float[] returnValues) {
		// Always reports trStart, so every run starts from the beginning whatever the last value
		// was.
		returnValues[0] = trStart;
		return 1;
	}
	/**
	 * set the value to 
	 */
	@Override
	public void setValues(V target, int tweenType, float[] newValues) {
		setTrCurval(newValues[0]);
		startTransform();
		// repaint view
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				view.repaint();
				view.validate();
			}
		});
	}
	/**
	 * get value by funcition value
	 * @param start
	 * @param end
	 * @param funcStart
	 * @param funcEnd
	 * @param transvalue
	 * @return
	 */
	public float getFuncValue(float start, float end, float funcStart, float funcEnd, float transvalue) {
		// Maps transvalue in 0..(funcEnd - funcStart) linearly onto start..end. funcStart is not
		// subtracted, so callers pass 0 and shift transvalue themselves. Example: start 100, end
		// 300, funcEnd 2, transvalue 0.5 gives 150. Equal funcStart and funcEnd divide by zero.
		return (end - start) * transvalue / (funcEnd - funcStart) + start;
	}
	// cast function
	public Double getFuncValue(Double start, Double end, float funcStart, float funcEnd, float transvalue) {
		// Same mapping on Double; a null start or end throws NullPointerException on unboxing.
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
	
	/**
	 * @return the animaType
	 */
	public String getAnimaType() {
		return animaType;
	}
	/**
	 * @param animaType the animaType to set
	 */
	public void setAnimaType(String animaType) {
		this.animaType = animaType;
	}
	public void setEnd(T end) {
		this.end = end;
	}
	public void setStart(T start) {
		this.start = start;
	}
	// 上次更新的时间
    private long lastTime;
	/**
	 * @param threadName
	 */
	public void setThreadName(String threadName) {
		 this.threadName = threadName;
		 // Renames the already running thread as well.
		 thread.setName(threadName);
	}
	public Thread getThread() {
		return thread;
	}
	public void threadStop(){
		// Afterwards thread is null, so setThreadName or another threadStop throws
		// NullPointerException.
		thread.stop();
		thread = null;
	}
	public void setThread(Thread thread) {
		this.thread = thread;
	}
}
