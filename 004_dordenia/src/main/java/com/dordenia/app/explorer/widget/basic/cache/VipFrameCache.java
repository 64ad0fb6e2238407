/*
 * Keeps one process-wide list of registered frames so that a VIP-status change can reach them.
 * Frames join and leave through addVipFrame and removeVipFrame, and refreshVipStatus walks the
 * list.
 */
package com.dordenia.app.explorer.widget.basic.cache;

import com.dordenia.app.explorer.widget.iseditor.view.share.ChooseShareTypeFrame;
import com.dordenia.framework.internalframe.OBaseFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享框缓存
 *
 */
public class VipFrameCache {

	/**
	 * Holds strong references until removeVipFrame is called; duplicates are allowed, and remove
	 * drops only the first match.
	 */
	private List<OBaseFrame> frameList = new ArrayList<OBaseFrame>();
	
	private VipFrameCache(){
		
	}
	
	private static VipFrameCache inst = null;
	
	/**
	 * The lock guards only the lazy creation; the list itself is not synchronized.
	 */
	public synchronized static VipFrameCache getInstance() {
		if(inst == null) {
			inst = new VipFrameCache();
		}
		return inst;
	}
	
	/**
	 * 添加VIP Frame
	 * 
	 * @param obj 待添加的VIP Frame
	 */
	public void addVipFrame(OBaseFrame obj) {
		this.frameList.add(obj);
	}
	
	/**
	 * 移除VIP Frame
	 *
	 * @param obj 待移除的VIP Frame
	 */
	public void removeVipFrame(OBaseFrame obj) {
		this.frameList.remove(obj);
	}
	
	public void refreshVipStatus() {
		// Entries that are not ChooseShareTypeFrame are skipped silently.
		frameList.forEach(obj -> {
			if(obj instanceof ChooseShareTypeFrame) {
				ChooseShareTypeFrame frame = (ChooseShareTypeFrame) obj;
				frame.refreshVipStatus();
			}
		});
	}
	
}
