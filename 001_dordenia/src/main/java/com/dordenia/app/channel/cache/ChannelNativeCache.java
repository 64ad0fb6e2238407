/*
 * Holds the channel window's shared state in static maps keyed by fixed strings, so any class can
 * reach it without passing references around. Each setter overwrites the value under its key, and
 * each getter casts what it finds, returning null when nothing was set. Swing components go in one
 * map and session data in another, and clearCache empties both. The setting page sits in a third
 * map that clearCache never touches, so it survives while everything else is reset. The
 * message-creation glass pane is built on first request.
 */
package com.dordenia.app.channel.cache;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.view.channel.ChannelContactListPane;
import com.dordenia.app.channel.view.channel.ChannelDesktopBar;
import com.dordenia.app.channel.view.channel.ChannelDesktopPane;
import com.dordenia.app.channel.view.create.CreateMsgGlassPane;
import com.dordenia.app.channel.view.setting.ChannelSettingPage;
import com.dordenia.framework.widget.basic.ODialogGlassPane;

import java.awt.Image;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class ChannelNativeCache {

	/**
	 * Components such as the desktop pane, desktop bar, new-channel dialog, tool bar and cached
	 * frame are kept here, and all of them are dropped by clearCache.
	 */
	private static Map<String, JComponent> cache = new HashMap<String, JComponent>();

	/**
	 * Non-component data is kept here: the current account, channel type, contacts, user head
	 * image, the send and receive notify lists, the default account map and the contact list pane.
	 */
	private static Map<String, Object> otherCache = new HashMap<String, Object>();
	// 用于存放聊天设置界面，不随clearCache清除
	private static Map<String, JComponent> cacheNoDel=new HashMap<String, JComponent>();
	
	/**
	 * Returns null before setDesktop runs and again after clearCache, and checkChnlIFrameRunning
	 * reads exactly that.
	 */
	public static ChannelDesktopPane getDesktop() {
		return (ChannelDesktopPane) cache.get("ChannelDesktopPane");
	}

	public static ChannelContactListPane getChannelContactListPane() {
		return (ChannelContactListPane) otherCache.get("ChannelContactListPane");
	}

	public static HashMap<String, ChannelAccount> getChannelDefAccountMap() {
		return (HashMap<String, ChannelAccount>) otherCache.get("ChannelDefAccountMap");
	}

	public static ODialogGlassPane getNewChannel() {
		return (ODialogGlassPane) cache.get("Channel_NEW");
	}

	public static ChannelDesktopBar getChnlDesktopBar() {
		return (ChannelDesktopBar) cache.get("ChannelDesktopBar");
	}

	public static JComponent getAppDesktopPane() {
		return cache.get("ODesktopPane");
	}

	public static void setToolBar(JComponent comp) {
		cache.put("ChannelToolBar", comp);
	}

	public static void setDesktop(JComponent comp) {
		cache.put("ChannelDesktopPane", comp);
	}

	/**
	 * The parameter is Object, but getChannelContactListPane casts to ChannelContactListPane, so
	 * storing any other type makes that getter throw ClassCastException.
	 */
	public static void setChannelContactListPane(Object comp) {
		otherCache.put("ChannelContactListPane", comp);
	}

	public static void setChannelDefAccountMap(HashMap<String, ChannelAccount> channelAccountMap) {
		otherCache.put("ChannelDefAccountMap", channelAccountMap);
	}

	public static void setNewChannel(ODialogGlassPane panel) {
		cache.put("Channel_NEW", panel);
	}

	public static void setChnlDesktopBar(ChannelDesktopBar chnlBar) {
		cache.put("ChannelDesktopBar", chnlBar);
	}

	public static void setAppDesktopPane(JComponent desktopPane) {
		cache.put("ODesktopPane", desktopPane);
	}

	/**
	 * Only the two main maps are emptied, so getChannelSettingPage still returns its page
	 * afterwards, while getCreateMsgGlassPane builds a new pane on its next call.
	 */
	public static void clearCache() {
		cache.clear();
		otherCache.clear();
	}

	public static void cacheChannelIFrame(ChannelIFrame chnlFrame) {
		cache.put("ChannelIFrame", chnlFrame);
	}

	public static ChannelIFrame getChannelIFrame() {
		return (ChannelIFrame) cache.get("ChannelIFrame");
	}

	/**
	 * Tests only the desktop pane entry and ignores the cached ChannelIFrame, so a frame set
	 * without a desktop still reports false.
	 */
	public static boolean checkChnlIFrameRunning() {
		return getDesktop() != null;
	}

	public static ChannelAccount getCurChannelAccount() {
		return (ChannelAccount) otherCache.get("CurChannelAccount");
	}

	public static void setCurChannelAccount(ChannelAccount acc) {
		otherCache.put("CurChannelAccount", acc);
	}

	public static String getCurChannelType() {
		return (String) otherCache.get("CurChannelType");
	}

	public static void setCurChannelType(String type) {
		otherCache.put("CurChannelType", type);
	}

	public static List<ChannelContact> getCurContacts() {
		return (List<ChannelContact>) otherCache.get("CurContacts");
	}

	public static void setCurContacts(List<ChannelContact> contacts) {
		otherCache.put("CurContacts", contacts);
	}

	/**
	 * Lazy creation means the first caller builds and stores the pane, and every later call gets
	 * that same instance until clearCache removes it.
	 */
	public static CreateMsgGlassPane getCreateMsgGlassPane() {
		CreateMsgGlassPane glasspane = (CreateMsgGlassPane) cache.get("CreateMsgGlassPane");
		if (glasspane == null) {
			glasspane = new CreateMsgGlassPane();
			setCreateMsgGlassPane(glasspane);
		}
		return glasspane;
	}

	public static void setCreateMsgGlassPane(CreateMsgGlassPane glasspane) {
		cache.put("CreateMsgGlassPane", glasspane);
	}

	public static Image getCurUserHeadImage() {
		return (Image) otherCache.get("CurUserHeadImage");
	}

	public static void setCurUserHeadImage(Image userHeadImage) {
		otherCache.put("CurUserHeadImage", userHeadImage);
	}
	
	/**
	 * The setter accepts any JComponent, but this getter casts to ChannelSettingPage, so only that
	 * type may be stored.
	 */
	public static ChannelSettingPage getChannelSettingPage() {
		return (ChannelSettingPage)cacheNoDel.get("ChannelSettingPage");
	}
	
	public static void setChannelSettingPage(JComponent comp) {
		cacheNoDel.put("ChannelSettingPage",comp);
	}

	public static List<String> getRecvNotifyMsgs() {
		return (List<String>) otherCache.get("CurRecvNotify");
	}

	public static void setRecvNotifyMsgs(List<String> notifyMsgs) {
		otherCache.put("CurRecvNotify", notifyMsgs);
	}
	
	public static List<String> getSendNotifyMsgs() {
		return (List<String>) otherCache.get("CurSendNotify");
	}
	
	public static void setSendNotifyMsgs(List<String> notifyMsgs) {
		otherCache.put("CurSendNotify", notifyMsgs);
	}

}
