/*
 * Holds process-wide static state for the channel app: a map of single instances keyed by class, a
 * per-contact cache of scaled head images, and the current user's scaled head image.
 * getClassSingle returns a stored instance or, for a fixed set of controller types, builds a new
 * one without storing it, so the same object comes back only after setClassSingle. clear drops
 * most instances and all contact heads, and checkAppRealClose reports whether any cached instance
 * is still an OBaseFrame.
 */
package com.dordenia.app.channel.cache;

import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.app.channel.feedback.FeedbackController;
import com.dordenia.app.channel.main.message.card.MessageIamgeLoader;
import com.dordenia.app.channel.main.message.save.MessageSaveController;
import com.dordenia.app.channel.model.ChannelContactHelper;
import com.dordenia.app.channel.setting.SettingController;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelCache {
	private static Map<Class, Object> classSingles = Collections.synchronizedMap(new HashMap<Class,Object>());
	private static Map<String,Image> headCache = Collections.synchronizedMap(new HashMap<String,Image>());
	private static Image userHead;
	private static byte[] userHeadBytes;
	
	@SuppressWarnings("unchecked")
	public static synchronized <T> T getClassSingle(Class<T> cl){
		// When the class has no entry, the listed types get a fresh instance on each call until
		// one is stored; any other class gives null.
		T t = (T) classSingles.get(cl);
		if(t == null && cl.equals(ChannelAppController.class)){
			t = (T) new ChannelAppController();
		}else if(t == null && cl.equals(ChannelContactHelper.class)){
			t = (T) new ChannelContactHelper();
		}else if(t == null && cl.equals(FeedbackController.class)){
			t = (T) new FeedbackController();
		}else if(t == null && cl.equals(MessageSaveController.class)){
			t = (T) new MessageSaveController();
		}else if(t == null && cl.equals(MessageSaveController.class)){
			t = (T) new MessageSaveController();
		}else if(t == null && cl.equals(MessageIamgeLoader.class)){
			t = (T) new MessageIamgeLoader();
		}
		return t;
	}
	public static <T> void setClassSingle(T t){
		// Keyed by the runtime class, so an instance of a subclass is found only by that subclass,
		// not by its parent type.
		classSingles.put(t.getClass(), t);
	}
	public static <T> void removeClassSingle(Class<T> cl){
		classSingles.remove(cl);
	}
	public static void clear(){
		Iterator<Map.Entry<Class, Object>> iterator = classSingles.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<Class, Object> entry = iterator.next();
			// SettingController and FeedbackController entries survive clear; every other entry is
			// removed.
			if(entry.getKey().equals(SettingController.class) || entry.getKey().equals(FeedbackController.class)){
				continue;
			}
			iterator.remove();
		}
		headCache.clear();
	}
	public static boolean checkAppRealClose(){
		for (Object o : classSingles.values()) {
			if(o instanceof OBaseFrame){
				return false;
			}
		}
		return true;
	}
	public static Image getContactHead(ContactsContact cont){
		Image image = null;
		// A null contact, a null portrait, or one of length 0 or 1 gets the default image, which
		// is not put in headCache.
		if(cont == null || cont.getHeadPortrait() == null || cont.getHeadPortrait().length <= 1){
			image = UIAdapterUtil.getInstance().getLocalImage("channel/list/contacthead.png");
		}else{
			try {
				if(headCache.containsKey(cont.getId())){
					image = headCache.get(cont.getId());
				}else{
					// If decoding yields null, null is still cached under the id, so later calls
					// return null from the cache without decoding again.
					image = OFileTool.bytesToImage(cont.getHeadPortrait());
					if(image != null){
						int headIconWidth = UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_DEFAULT_HEADICON_WIDTH");
						// Scaled to a square whose side is CHANNEL_DEFAULT_HEADICON_WIDTH from the
						// base size settings.
						image = image.getScaledInstance(headIconWidth, headIconWidth, Image.SCALE_SMOOTH);
					}
					headCache.put(cont.getId(), image);
				}
			} catch (Exception e) {
				// On an exception the error is logged and the image is returned as it stood,
				// possibly null.
				OriLog.getLogger(ChannelCache.class).error(OriLog.logStack(e));
			}
		}
		return image;
	}
	/** 更新头像信息*/
	public static void refreshHead(ContactsContact cont) {
		// Dropping the entry forces getContactHead to decode again; its result is discarded, so
		// the call only refills the cache.
		headCache.remove(cont.getId());
		getContactHead(cont);
	}

	public static Image getUserHead(){
		// Each call compares the current user's bytes with the last ones before returning the
		// cached image.
		refreshUserHead();
		return userHead;
	}
	public static void refreshUserHead() {
		byte[] bs = PipsUserManageService.getInstance().getCurrentUser().getUserhead();
		// Skips work only when the new bytes are non-null and equal the last ones; null bytes
		// always rebuild, ending at the default image.
		if((bs != null && userHeadBytes != null && Arrays.equals(userHeadBytes, bs))){
			return;
		}
		userHead = null;
		userHeadBytes = bs;
		if( bs!= null && bs.length>0){
			BufferedImage bytesToImage = OFileTool.bytesToImage(bs);
			if(bytesToImage != null){
				int headWidth = UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_DEFAULT_HEADICON_WIDTH");
				userHead = bytesToImage.getScaledInstance(headWidth, headWidth, Image.SCALE_SMOOTH);
			}
		}
		if(userHead == null){
			userHead = UIAdapterUtil.getInstance().getLocalImage("channel/list/contacthead.png");
		}
	}
}
