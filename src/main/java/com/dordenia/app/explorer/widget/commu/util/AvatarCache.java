/*
 * Caches round avatar images at two sizes, one for message rows and one for member lists, each in
 * its own synchronized map keyed by id. Each image is cropped on put, so a get returns the cut
 * image, or null for an unknown id, and callers can then use the matching default. The single
 * instance is created lazily under the class lock. Its constructor also builds both default
 * avatars from the global head image.
 */
package com.dordenia.app.explorer.widget.commu.util;

import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 如需缓存头像， 则以该类为入口
 */
public class AvatarCache {
	private final static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private static Logger logger = OriLog.getLogger(AvatarCache.class);
	/**
	 * Both sizes are read once when the class loads, so later changes to the base sizes are not
	 * picked up.
	 */
	private static int msgSize = adapter.getLocalBaseSize("COMMU_AVATAR_SIZE");
	private static int membSize = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
	private static BufferedImage msgDefault;
	private static BufferedImage membDefault;

	/**
	 * Single put, get and remove calls are atomic, but a sequence of calls is not.
	 */
	private Map<String, BufferedImage> msgImages = Collections.synchronizedMap(new HashMap<String, BufferedImage>());
	private Map<String, BufferedImage> membImages = Collections.synchronizedMap(new HashMap<String, BufferedImage>());

	private static AvatarCache instance;

	/**
	 * The static defaults are set here, and this constructor is called only from getInstance,
	 * once.
	 */
	private AvatarCache() {
		BufferedImage defaultImage = (BufferedImage) adapter.getGlobalImage("basic/head/head.png");
		msgDefault = ImageUtils.cutCycleImage(defaultImage, msgSize);
		membDefault = ImageUtils.cutCycleImage(defaultImage, membSize);
	}

	public static synchronized AvatarCache getInstance() {
		if (instance == null)
			instance = new AvatarCache();
		return instance;
	}

	/**
	 * 设置图像，将图像按照msgSize剪裁圆形
	 */
	public void putMsg(String id, BufferedImage img) {
		// A second put for the same id replaces the earlier image.
		BufferedImage scaleImg = ImageUtils.cutCycleImage(img, msgSize);
		msgImages.put(id, scaleImg);
	}

	/**
	 * 获取缓存的消息栏图像
	 * 
	 * @return 如果无该图片，则返回null
	 */
	public BufferedImage getMsg(String id) {
		return msgImages.get(id);
	}

	/**
	 * 清除当前别名的图片缓存, 缓存中图片会被删除
	 */
	public BufferedImage removeMsg(String id) {
		return msgImages.remove(id);
	}

	/**
	 * 设置图像，将图像按照membSize剪裁圆形
	 */
	public void putMemb(String id, BufferedImage img) {
		BufferedImage membImg = ImageUtils.cutCycleImage(img, membSize);
		membImages.put(id, membImg);
	}

	/**
	 * 获取缓存的成员列表图像
	 * 
	 * @return 如果无该图片，则返回null
	 */
	public BufferedImage getMemb(String id) {
		return membImages.get(id);
	}

	/**
	 * 清除当前别名的图片缓存, 缓存中图片会被删除
	 */
	public BufferedImage removeMemb(String id) {
		return membImages.remove(id);
	}

	/**
	 * 获取对话消息栏的默认图片
	 */
	public BufferedImage getMsgDefault() {
		return msgDefault;
	}

	/**
	 * 获取成员列表界面的默认图片
	 */
	public BufferedImage getMembDefault() {
		return membDefault;
	}

	/**
	 * 清除所有缓存
	 */
	public void clearCache() {
		// The two default images are kept.
		membImages.clear();
		msgImages.clear();
	}

}
