/*
 * Loads one time window on a background daemon thread. It asks the model's cache manager for the
 * nodes between the slide start and end at the given granularity, then passes the list to
 * doRealDataPreparing.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TAINDataLoaderWrapper extends Thread{

	private Logger logger = Logger.getLogger(TAINDataLoaderWrapper.class);
	
	private TAINDataLoader loader;

	private Date dtSlideStart;

	private Date dtSlideEnd;
	private OTimeAreaContentPanelModel model;

	private int timeGranular;

	private boolean force;

	public TAINDataLoaderWrapper(TAINDataLoader loader, Date dtSlideStart, Date dtSlideEnd, OTimeAreaContentPanelModel model, int timeGranular, boolean force) {
		this.loader = loader;
		this.dtSlideStart = dtSlideStart;
		this.dtSlideEnd = dtSlideEnd;
		this.model = model;
		this.timeGranular = timeGranular;
		this.force = force;
		// As a daemon, a pending load does not keep the JVM running.
		setDaemon(true);
	}

	@Override
	public void run() {
		// With no loader, the thread ends without touching the model.
		if (loader == null) {
			return;
		}
		List<OTimeAreaINode> data = model.getCacheManager().getTimeCardCache(dtSlideStart, dtSlideEnd, timeGranular, loader, force);
		this.model.doRealDataPreparing(data);
	}
}
