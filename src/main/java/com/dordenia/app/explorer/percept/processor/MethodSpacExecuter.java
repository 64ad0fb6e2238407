/*
 * Runs reflective method calls in two queued batches on one background thread. Each execute call
 * wakes the thread, which drains the before queue, sleeps for the given milliseconds, then drains
 * the after queue. The method for each call is resolved once, when it is queued. A shared
 * AtomicBoolean serves both as the idle flag and as the monitor the thread waits on.
 */
package com.dordenia.app.explorer.percept.processor;

import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class MethodSpacExecuter extends Thread {
	private BlockingQueue<ExecutEnty> befor;
	private BlockingQueue<ExecutEnty> after;
	private Long interval;
	private AtomicBoolean wait = new AtomicBoolean(true);
	private static MethodSpacExecuter executer;
	/**
	 * 属性：log
	 * 用法：日志记录器
	 */
	protected static Logger log = OriLog.getLogger(MethodSpacExecuter.class);
	
	private MethodSpacExecuter(){
		befor = new LinkedBlockingQueue<ExecutEnty>();
		after = new LinkedBlockingQueue<ExecutEnty>();
		this.start();
	}
	/**
	 * Lazily creates the one instance, and creating it starts its thread.
	 */
	public static MethodSpacExecuter getExecuter(){
		if(executer == null){
			executer =  new MethodSpacExecuter();
		}
		return executer;
	}
	
	public void run() {
		
			while (true) {
				
				// The flag is reset to true after each wake-up, so one execute call triggers one
				// round. An execute that arrives during a round leaves the flag false, so the next
				// round starts without waiting.
				synchronized (wait) {
					if (wait.get()) {
						try {
							wait.wait();
						} catch (InterruptedException e) {
							log.error(OriLog.logStack(e));
						}
					}
					wait.set(true);
				}
				// Entries queued to before during the sleep wait for the next round, while entries
				// queued to after still run in this one. Any exception is logged, ends the round,
				// and the loop goes on.
				try {
					while (!befor.isEmpty()) {
						befor.take().execute();
					}
					this.sleep(interval);
					while (!after.isEmpty()) {
						after.take().execute();
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
				}
			}
		
	}
	
	/**
	 * The interval is stored before the thread is woken, so the round uses this call's value.
	 */
	public void execute(Long interval){
		this.interval = interval;
		synchronized (wait) {
			wait.set(false);
			wait.notifyAll();
		}
	}
	
	public MethodSpacExecuter addBeforeMethod(Object object,String method,Object... params) {
		befor.add(getExecutEnty(object, method, params));
		return this;
    }
	
	public MethodSpacExecuter addAfterMethod(Object object,String method,Object... params) {
		after.add(getExecutEnty(object, method, params));
		return this;
    }
	
	/**
	 * The null varargs array becomes an empty array in getExecutEnty, so only a no-argument method
	 * is matched.
	 */
	public MethodSpacExecuter addBeforeMethod(Object object,String method) {
		return addBeforeMethod(object, method,null);
    }
	
	public MethodSpacExecuter addAfterMethod(Object object,String method) {
		return addAfterMethod(object, method,null);
    }
	
	private ExecutEnty getExecutEnty(Object object,String method,Object... params){
		Object[] pars = null;
		if(params == null){
			pars = new Object[]{};
		}else{
			pars = params;
		}
		Method meth = getMethod(method, object, pars);
		return new ExecutEnty(meth, object, pars);
	}
	
	private Method getMethod(String method,Object object){
		try {
			return object.getClass().getMethod(method);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return null;
	}
	
	/**
	 * Matches a public method by name and argument count. An argument is checked against its
	 * parameter type only when the type is not primitive and the argument is non-null, so 5
	 * matches setX(int) but not setX(String). If nothing matches, it falls back to a no-argument
	 * lookup, which logs and returns null when that fails.
	 */
	private Method getMethod(String method,Object object,Object[] params){
		for (Method m : object.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(method) || types.length != params.length) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < types.length; i++) {
				if (!types[i].isPrimitive() && params[i] != null && !types[i].isInstance(params[i])) {
					match = false;
				}
			}
			if (match) {
				return m;
			}
		}
		return getMethod(method, object);
	}
	
	private class ExecutEnty{
		private Method method;
		private Object object;
		private Object[] params;
		public ExecutEnty(Method method,Object object,Object[] params){
			this.method = method;
			this.object = object;
			this.params = params;
		}
		public Method getMethod() {
	        return method;
        }
		public Object getObject() {
	        return object;
        }
		public Object[] getParams() {
	        return params;
        }
		
		/**
		 * A method that was not found is skipped, and invocation errors are logged so the rest of
		 * the queue still runs.
		 */
		public void execute(){
			if (method == null) {
				return;
			}
			try {
				method.invoke(object, params);
			} catch (IllegalAccessException e) {
				log.error(OriLog.logStack(e));
			} catch (IllegalArgumentException e) {
				log.error(OriLog.logStack(e));
			} catch (InvocationTargetException e) {
				log.error(OriLog.logStack(e));
			}
		}
	}

}
