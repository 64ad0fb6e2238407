/*
 * Keeps one shared cache of circle-cropped avatar images at two sizes, one for messages and one
 * for member cells, keyed by id. Images are cropped when stored, so getMsg and getMemb return
 * ready-sized images, or null on a miss, in which case callers can use the matching default. Both
 * defaults are cropped from one shared head image when the single instance is first created.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AvatarCache {
	private static final UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private static Logger logger = OriLog.getLogger(AvatarCache.class);
	private static int msgSize = adapter.getLocalBaseSize("COMMU_AVATAR_SIZE");
	private static int membSize = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
	private static BufferedImage msgDefault;
	private static BufferedImage membDefault;
	private Map<String, BufferedImage> msgImages;
	private Map<String, BufferedImage> membImages;
	private static AvatarCache instance;

	/**
	 * Synchronized maps let lookups and stores come from different threads; the static defaults
	 * are only filled here, so they stay null until getInstance has run once.
	 */
	private AvatarCache() {
		msgImages = Collections.synchronizedMap(new HashMap<String, BufferedImage>());
		membImages =  Collections.synchronizedMap(new HashMap<String, BufferedImage>());
		BufferedImage defaultImage = (BufferedImage) adapter.getGlobalImage("basic/head/head.png");
		msgDefault = TimeFlowUtils.cutCycleImage(defaultImage, msgSize);
		membDefault = TimeFlowUtils.cutCycleImage(defaultImage, membSize);
	}
	
	/**
	 * Lazy creation under the class lock, so concurrent first calls still build only one instance.
	 */
	public static synchronized AvatarCache getInstance() {
		if ( instance == null ) {
			instance = new AvatarCache();
		}
		return instance;
	}
	
	public void putMsg(String id, BufferedImage img) {
		// Stores the cropped copy rather than the given image.
		BufferedImage scaleImg = TimeFlowUtils.cutCycleImage(img, msgSize);
		msgImages.put(id, scaleImg);
	}
	
	public BufferedImage getMsg(String id) {
		return msgImages.get(id);
	}
	
	public void putMemb(String id, BufferedImage img) {
		BufferedImage membImg = TimeFlowUtils.cutCycleImage(img, membSize);
		membImages.put(id, membImg);
	}
	
	public BufferedImage getMemb(String id) {
		return membImages.get(id);
	}
	
	public BufferedImage getMsgDefault() {
		return msgDefault;
	}
	
	public BufferedImage getMembDefault() {
		return membDefault;
	}
	
	public void clearCache() {
		membImages.clear();
		msgImages.clear();
	}
}
