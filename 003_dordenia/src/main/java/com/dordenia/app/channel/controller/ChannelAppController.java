/*
 * Opens the channel app and feeds data-change events to the shared ChannelAppModel. The
 * constructor registers this controller and the cached contact helper with ChannelProcessor and
 * stores itself in ChannelCache; afterMainClose undoes those steps and clears the cache. openApp
 * reactivates a cached init or main frame if one exists. Otherwise it loads the model on the
 * shared pool, then shows the init frame when there are no user accounts and the main frame when
 * there are. Events from dataChange go through one single-thread executor, so the model handles
 * them one at a time in arrival order.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.init.ChannelInitFrame;
import com.dordenia.app.channel.main.contact.ChannelContactHelper;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.platform.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public class ChannelAppController implements ChannelListener {

	/**
	 * Taken from ChannelCache when present; otherwise the constructor creates a model.
	 */
	private ChannelAppModel appModel = ChannelCache
			.getClassSingle(ChannelAppModel.class);
	/**
	 * Written by openApp and read later by the Swing tasks in openMainFrame and openInitFrame.
	 */
	private boolean fromApp;

	/**
	 * Created by the first dataChange and shut down by afterMainClose, always under this object's
	 * lock.
	 */
	private ExecutorService changeThreadPool;

	public ChannelAppController() {
		if (appModel == null) {
			appModel = new ChannelAppModel();
		}

		ChannelProcessor.addContactsListener(ChannelCache
				.getClassSingle(ChannelContactHelper.class));
		ChannelProcessor.addChannelListener(this);
		ChannelCache.setClassSingle(this);
	}

	/**
	 * Sets the locate target and opens the app as not from the app. About three seconds later the
	 * pool thread clears the target, so it stays available only for that window; an interrupted
	 * sleep just clears it early.
	 */
	public void openAppAndLocate(final JSONObject locateJson) {
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (ChannelAppController.this) {
					appModel.setLocateJson(locateJson, false);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							openApp(false);
						}
					});
				}

				try {
					Thread.sleep(3000);
				} catch (Exception ex) {

				}
				appModel.clearLocate();
			}
		});
	}

	public synchronized void openApp(boolean fromApp) {
		this.fromApp = fromApp;

		if (ChannelCache.getClassSingle(ChannelInitFrame.class) != null) {
			ChannelCache.getClassSingle(ChannelInitFrame.class).active();
			return;
		}

		if (ChannelCache.getClassSingle(ChannelIFrame.class) != null) {
			ChannelCache.getClassSingle(ChannelIFrame.class).active();
			return;
		}

		FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {

			@Override
			public void work() {
				// The lock stops two concurrent opens from running the isInitLoaded check and
				// initLoad at the same time.
				synchronized (ChannelAppController.this) {
					if (!appModel.isInitLoaded()) {
						appModel.initLoad();
					}
				}

				// No user accounts after loading means setup is needed, so the init frame is shown
				// instead of the main frame.
				if (appModel.getUserAccounts().isEmpty()) {
					openInitFrame();
				} else {
					openMainFrame();
				}
			}
		});
	}

	private void openMainFrame() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// When the open did not come from inside the app, the app is launched through
				// OAppManager first; initState then runs off the Swing thread.
				if (!fromApp) {
					OAppManager.getInstance().execApplication("OriChannel");
				}

				FixedThreadPool.getInstance().execute(new ChannelExecutor(true) {

					@Override
					public void work() {
						appModel.initState();
					}

				});
			}
		});
	}

	private void openInitFrame() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				ChannelInitFrame initFrame = ChannelCache
						.getClassSingle(ChannelInitFrame.class);
				if (initFrame == null) {
					initFrame = new ChannelInitFrame();
					initFrame.open();
				} else {
					initFrame.active();
				}

				// When the call came from the app, the main frame is closed, leaving only the init
				// frame.
				if (fromApp) {
					ChannelCache.getClassSingle(ChannelIFrame.class).close();
				}
			}
		});
	}

	public void afterMainClose() {
		// Teardown happens only if ChannelCache reports a real close. Listeners are removed before
		// ChannelCache.clear because the contact helper is fetched from the cache.
		if (ChannelCache.checkAppRealClose()) {
			ChannelProcessor.removeChannelListener(this);
			ChannelCache.getClassSingle(ChannelAppModel.class).clearApp();

			ChannelProcessor.removeContactsListener(ChannelCache
					.getClassSingle(ChannelContactHelper.class));

			ChannelCache.clear();

			// shutdown lets already queued events finish. A later dataChange would create a new
			// executor.
			synchronized (this) {
				if (changeThreadPool != null) {
					changeThreadPool.shutdown();
					changeThreadPool = null;
				}
			}
		}
	}

	public void dataChange(final ChannelEvent ce) {

		final ExecutorService pool;
		// The pool is read into a local under the lock, so afterMainClose setting the field to
		// null cannot affect this call.
		synchronized (this) {
			if (changeThreadPool == null) {
				changeThreadPool = Executors.newSingleThreadExecutor();
			}
			pool = changeThreadPool;
		}

		pool.execute(new ChannelExecutor(false) {

			@Override
			public void work() {
				appModel.dataChange(ce);
			}

		});

	}
}
