/*
 * Holds a lazily created singleton that owns one update-check thread and exposes its start and its
 * version-notification switch.
 */
package com.dordenia.framework.sysupd.service;

import com.dordenia.framework.sysupd.download.UpdateCheckAndDownloadThread;

public class SysUpdService {

	private static SysUpdService inst = null;
	private static UpdateCheckAndDownloadThread updateCheckAndDownloadThread;
	
	private SysUpdService() {
		updateCheckAndDownloadThread = new UpdateCheckAndDownloadThread();
	}

	/**
	 * Synchronized so concurrent first calls create one instance, and therefore one thread.
	 */
	public synchronized static SysUpdService getInstance() {
		if (inst == null) {
			inst = new SysUpdService();
		}
		return inst;
	}
	
	public void startSysUpdAutoCheck() {
		// A Thread can be started only once, so a second call throws IllegalThreadStateException.
		updateCheckAndDownloadThread.start();
	}
	
	public void setVersionUpdAutoCheckEnabled(boolean enabled) {
		updateCheckAndDownloadThread.setVersionUpdAutoCheckEnabled(enabled);
	}
	
}
