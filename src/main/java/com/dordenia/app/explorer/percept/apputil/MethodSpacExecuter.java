/*
 * Runs queued reflective method calls in timed cycles on a single background thread. Callers queue
 * calls with addBeforeMethod and addAfterMethod, then call execute(interval), which wakes the
 * thread. The thread drains the before queue, sleeps for the interval, then drains the after
 * queue. Methods are looked up on the caller's thread when queued, but invoked on this thread.
 * clearExecuter stops the thread and drops the instance, so the next getExecuter starts a fresh
 * thread with empty queues.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * 异步执行，目前用来构造平滑特效。
 */
public class MethodSpacExecuter extends Thread{
	
	private  BlockingQueue<ExecutEnty> befor;
	
	private  BlockingQueue<ExecutEnty> after;
	
	private  Long interval;
	
	/**
	 * True means no cycle has been requested. The AtomicBoolean is also the monitor that run waits
	 * on and execute notifies.
	 */
	private  AtomicBoolean wait=new AtomicBoolean(true);
	
	private  static MethodSpacExecuter executer;
	
	protected static Logger log = OriLog.getLogger(MethodSpacExecuter.class);
	
	private MethodSpacExecuter(){
		befor=new LinkedBlockingQueue<ExecutEnty>();
		after=new LinkedBlockingQueue<ExecutEnty>();
		this.setName("ExplorerAppAnimationsDispatchThread");
		// The thread starts as soon as the singleton is built and then parks until the first
		// execute call.
		this.start();
	}
	
	public synchronized static MethodSpacExecuter getExecuter(){
		if(executer==null) executer=new MethodSpacExecuter() ;
		return executer;
	}
	
	public synchronized static void clearExecuter(){
		if(executer!=null){
			executer.stop();
			executer=null;
		}
	}
	
	public void run() {
		while(true){
			// The monitor is held only for the wait, so execute() does not block while a cycle
			// runs; a call made meanwhile starts the next cycle.
			synchronized(wait){
				if(wait.get()){
					try{
						wait.wait();
					}catch(InterruptedException ex){
						log.error(OriLog.logStack(ex));
					}
				}
				// Reset inside the lock, so the next loop waits again unless execute is called
				// before then.
				wait.set(true);
			}
			try{
				while(!befor.isEmpty()){
					  befor.take().execute();
				}
				// interval is whatever the latest execute call set. An interrupt here skips the
				// after queue and leaves those calls for the next cycle.
				sleep(interval);
				while(!after.isEmpty()){
					 after.take().execute();
				}
			}catch (Exception e) {
				log.error(OriLog.logStack(e));
			}
		}
	}
	
	public void execute(Long interval){
		this.interval=interval;
		synchronized(wait){
			wait.set(false);
			wait.notifyAll();
		}
	}
	
	public MethodSpacExecuter addBeforeMethod(Object object,String method,Object ...params){
		befor.add(getExecutEnty(object, method, params));
		return this;
	}
	
	public MethodSpacExecuter addAfterMethod(Object object,String method,Object ...params){
		after.add(getExecutEnty(object, method, params));
		return this;
	}
	
	public MethodSpacExecuter addBeforeMethod(Object object,String method){
		// The cast passes a null array rather than an array holding one null, and getExecutEnty
		// turns it into an empty argument list.
		return addBeforeMethod(object, method,(Object[])null);
	}
	public MethodSpacExecuter addAfterMethod(Object object,String method){
		return addAfterMethod(object, method,(Object[])null);
	}
	
	
	private ExecutEnty getExecutEnty(Object object,String method,Object ...params){
		Object[] pars=null;
		if(params==null){
			pars=new Object[0];
		}else{
			pars=params;
		}
		Method meth=getMethod(method,object,pars);
		return new ExecutEnty(meth, object, pars);
	}
	
	private Method getMethod(String method,Object object,Object[] params){
		// A null object or an empty argument list falls back to the no-argument lookup, which logs
		// and returns null on failure.
		if(params.length==0||object==null) return getMethod(method,object);
		for(Method m:object.getClass().getMethods()){
			Class<?>[] types=m.getParameterTypes();
			if(!m.getName().equals(method)||types.length!=params.length) continue;
			boolean match=true;
			for(int i=0;i<types.length&&match;i++){
				// A null argument fits any reference parameter; a non-null one fits any primitive
				// parameter, or a parameter type it is an instance of. The first method in
				// getMethods order that passes every check wins, so (3, "x") matches m(int,
				// String).
				match=params[i]==null?!types[i].isPrimitive():(types[i].isPrimitive()||types[i].isInstance(params[i]));
			}
			if(match) return m;
		}
		log.error("No public method "+method+" with "+params.length+" matching parameters");
		return null;
	}
	
	private Method getMethod(String method,Object object ){
		try {
			return object.getClass().getMethod(method);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return null;
	}
	
	private class ExecutEnty{
		
		private Method method;
		
		private Object object;
		
		private Object[] params;
		
		public ExecutEnty(Method method,Object object,Object[] params){
			this.method=method;
			this.object=object;
			this.params=params;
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

		public void execute(){
			try {
				// A failed lookup leaves method null, so the queued call is dropped silently when
				// it runs.
				if(method==null||object==null) return;
				method.invoke(object, params);
			} catch (IllegalAccessException ex) {
				log.error(OriLog.logStack(ex));
			} catch (IllegalArgumentException ex) {
				log.error(OriLog.logStack(ex));
			} catch (InvocationTargetException ex) {
				log.error(OriLog.logStack(ex));
			}
		}
		
	}
	
	
}
