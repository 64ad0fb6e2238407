/*
 * Turns each contact's head bytes into an image scaled to a square of the configured icon width,
 * and memoises it by contact id in a static map. The contact overload decodes and fills the cache.
 * The id overload only reads the cache, so it returns null for ids that were never decoded.
 * clearContactHeadCache empties the map so heads are decoded again.
 */
package com.dordenia.app.channel.cache;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

public class ChannelContactHeadCache {
	private static Map<String, Image> imageCache = new HashMap<String, Image>();

	private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Read once at class load from the local base size and used for both width and height, so
	 * every cached head is square.
	 */
	private static final int headIconWidth;

	static {
		StringBuilder buf = new StringBuilder();
		buf.append("basesize:SPACING,COMP_HEIGHT,CHANNEL_DEFAULT_HEADICON_WIDTH;");

		headIconWidth = adapterUtil.getLocalBaseSize("CHANNEL_DEFAULT_HEADICON_WIDTH");
	}

	public static Image getContactHead(ChannelContact contact) {
		Image contactHead = null;
		// A null contact, null id, or head array shorter than two bytes returns null, and nothing
		// is cached for it.
		if (contact == null || contact.getContactId() == null || contact.getContactHead() == null || contact.getContactHead().length <= 1) {
			return contactHead;
		}
		try {
			// Keyed by id alone, so new head bytes for the same id are not decoded again until the
			// cache is cleared.
			if (imageCache.containsKey(contact.getContactId())) {
				contactHead = imageCache.get(contact.getContactId());
			} else {
				// cache the img
				contactHead = ChannelUtil.transImage(contact.getContactHead());
				if (contactHead != null) {
					contactHead = contactHead.getScaledInstance(headIconWidth, headIconWidth,
							Image.SCALE_SMOOTH);
				}
				// A null decode result is stored too, so later calls for that id return null
				// straight from the cache.
				imageCache.put(contact.getContactId(), contactHead);
			}
		} catch (Exception exp) {
			// After logging, whatever contactHead holds is returned, which is null if decoding
			// threw.
			OriLog.getLogger(ChannelContactHeadCache.class).error(OriLog.logStack(exp));
		}
		return contactHead;
	}

	public static Image getContactHead(String contactID) {
		if (contactID == null) {
			return null;
		}
		return imageCache.get(contactID);
	}

	public static void clearContactHeadCache() {
		if (imageCache != null && !imageCache.isEmpty()) {
			imageCache.clear();
		}
	}
}
