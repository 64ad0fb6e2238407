/*
 * Keeps one shared registry of VIP status listeners, reached through getInstance; components
 * register and unregister themselves, and refreshVipStatus calls each registered listener's
 * refreshVipStatus in registration order.
 */
package com.dordenia.app.explorer.widget.basic.cache;

import com.dordenia.app.explorer.widget.basic.event.VipStatusChangeListener;

import java.util.ArrayList;
import java.util.List;

public class VipFrameCache {
    private List<VipStatusChangeListener> frameList = new ArrayList<VipStatusChangeListener>();
	private static VipFrameCache inst = null;

	private VipFrameCache() {
	};

	/**
	 * Creates the single instance lazily on the first call; synchronized so two concurrent first
	 * calls cannot each create one.
	 */
	public static synchronized VipFrameCache getInstance() {
		if (inst == null) {
			inst = new VipFrameCache();
		}
		return inst;
	}

	public void addVipStatusChangeListener(VipStatusChangeListener l) {
		frameList.add(l);
	}

	public void removeVipStatusChangeListener(VipStatusChangeListener l) {
		// ArrayList.remove drops only the first equal entry, so a listener added twice stays
		// registered once.
		frameList.remove(l);
	}
	
	public void refreshVipStatus(){
		frameList.forEach(l->l.refreshVipStatus());
	}
}
