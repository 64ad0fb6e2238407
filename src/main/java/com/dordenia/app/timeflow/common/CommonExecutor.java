/*
 * Runs a subclass's work() as a Runnable and can show a waiting tip on the app frame around it.
 * Both showing and hiding are queued on the Swing event thread with invokeLater, so the show is
 * queued before work starts and the hide after it ends. Nothing is shown when no frame exists.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;

import javax.swing.SwingUtilities;

public abstract class CommonExecutor implements Runnable {
	
	/**
	 * 运行的顺序为,tip显示 --- 执行 --- 隐藏tip显示
	 */
	private boolean needShowWaiting = false;
	private String tipText = null;
	
	/**
	 * 构造方法,needShowWaiting为true时执行期间显示tipText等待提示
	 */
	public CommonExecutor(boolean needShowWaiting,String tipText){
		this.needShowWaiting = needShowWaiting;
		this.tipText = tipText;
	}

	@Override
	public void run() {
		// The waiting tip is only shown and hidden when this instance was built with
		// needShowWaiting set.
		if(needShowWaiting){
			beforeRun();
		}
		// afterRun runs even if work() throws, so the indicator is always hidden.
		try {
			this.work();
		} finally {
			if(needShowWaiting){
				afterRun();
			}
		}
	}
	
	private void beforeRun(){
		// The frame is checked when the task is queued, and it is fetched again when the task
		// runs.
		if(TimeFlowCacheManager.getAppFrame() != null){
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					TimeFlowCacheManager.getAppFrame().showWaiting(true, tipText);
				}
			});
		}
	}
	
	/**
	 * 子类实现该方法
	 */
	public abstract void work();

	private void afterRun(){
		if(TimeFlowCacheManager.getAppFrame() != null){
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					TimeFlowCacheManager.getAppFrame().showWaiting(false, null);
				}
			});
		}
	}
}
