/*
 * Keeps an ordered cache of channel messages and lays out one cached ChannelMessagePane per
 * message ID in a vertical stack with absolute positions. Every init, add, delete or contact
 * filter change rebuilds the stack through reLayoutSubPages, which sets the panel height to the
 * stacked height so an enclosing scroll pane can scroll it. Panes are created lazily by
 * getMsgPaneCache and reused across layouts, so the search key and type only reach a pane if they
 * are set before it is first created. Check events from the panes are summarised here and passed
 * on to the registered listeners.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.ChannelCheckUpdateEvent;
import com.dordenia.app.channel.event.ChannelCheckUpdateListener;
import com.dordenia.app.channel.view.element.ChannelMessagePane;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

/**
 * 通道消息分页组件
 */
public class ChannelMessageListPanel extends JPanel implements ChannelCheckUpdateListener {
	
	//原始数据缓存
	private List<ChannelMessage> msgCaches;	
	
	private UIAdapterUtil adapterUtil;
	private int space;
	
	//分页组件缓存
	private Map<String, ChannelMessagePane> msgPanesCache;
	
	private String searchKey;
	private ChannelMessageSearchPane.SearchType searchType;
	
	private List<ChannelCheckUpdateListener> checkListeners;	

	/**
	 * Contact used to filter the layout; null shows every cached message.
	 */
	private ChannelContact showContact;
	
	public ChannelMessageListPanel(){
		loadRes();
		setOpaque(false);
		setLayout(null);
		msgCaches = new ArrayList<ChannelMessage>();
		// The wrapper synchronizes each single call on the list.
		msgCaches = Collections.synchronizedList(msgCaches);
		msgPanesCache = new HashMap<String, ChannelMessagePane>();
	}
	
	public void initChnlMsgs(List<ChannelMessage> msgs){
		msgCaches.addAll(msgs);
		reLayoutSubPages();
	}	

	public void addChnlMessage(ChannelMessage msg){
		// Index 0 puts a newly added message at the top of the stack.
		msgCaches.add(0, msg);
		reLayoutSubPages();
	}
	
	public void delChnlMessage(ChannelMessage delMsg){
		msgCaches.remove(delMsg);
		// remove takes out the first element equal to delMsg, but the pane is dropped only when no
		// remaining message shares its ID, since messages with the same ID share one pane.
		if(!existChnlMessage(delMsg)){
			msgPanesCache.remove(delMsg.getMessageID());
		}
		reLayoutSubPages();
	}

	/**
	 * Only received messages whose IDs are in msgIds change; read==1 marks them read and any other
	 * value marks them unread. A matching message without a pane gets one created here.
	 */
	public void markChnlMessage(List<String> msgIds, int read){
		if(msgCaches!=null && !msgCaches.isEmpty()){
			for(ChannelMessage m : msgCaches){
				if(!msgIds.contains(m.getMessageID())){
					continue;
				}
				if(!m.isReceived()){
					continue;
				}
				m.setRead(read==1);
				getMsgPaneCache(m).repaint();
			}
		}
	}
	
	public boolean existChnlMessage(ChannelMessage msg){
		boolean exist = false;
		if(msgCaches!=null && !msgCaches.isEmpty()){
			for(ChannelMessage m : msgCaches){
				if(m.getMessageID().equals(msg.getMessageID())){
					exist = true;
					break;
				}
			}
		}
		return exist;
	}
	
	public void reLayoutSubPages(){
		// removeAll detaches every pane, so the getParent check below treats each one as unplaced
		// again.
		if(getComponents().length != 0){
			removeAll();
			validate();
		}
		int x=0;
		// Example with space 5 and panes 100 and 80 high: the first pane goes at y 20, the second
		// at 140, the loop ends at 240 and the final height is 245.
		int y=space*4;
		for(int i=0; i<msgCaches.size(); i++){
			if (showContact != null) {
				// A message passes the contact filter when the contact ID equals its sender or is
				// contained in its to or CC value.
				if (!((msgCaches.get(i).getFromAddr()!=null && msgCaches.get(i).getFromAddr().equals(showContact.getContactId()))
						|| (msgCaches.get(i).getToAddr()!=null && msgCaches.get(i).getToAddr().contains(showContact.getContactId()))
						|| (msgCaches.get(i).getCC()!=null && msgCaches.get(i).getCC().contains(showContact.getContactId())) )) {
					continue;
				}
			}
			ChannelMessagePane msgPane = getMsgPaneCache(msgCaches.get(i));
			// Messages sharing an ID map to one pane, so a later duplicate finds it already added
			// and is skipped without advancing y.
			if(msgPane.getParent()==null){
				msgPane.setBounds(x, y, msgPane.getWidth(), msgPane.getHeight());
				msgPane.addChannelCheckUpdateListener(this);
				add(msgPane);
				y += msgPane.getHeight();
				y += space*4;
			}		
		}		
		y += space;
		// Width is kept; only the height follows the content.
		setSize(getWidth(), y);
		setPreferredSize(new Dimension(getWidth(), y));
		repaint();
	}
	
	private ChannelMessagePane getMsgPaneCache(ChannelMessage msg){
		if(msgPanesCache.containsKey(msg.getMessageID())){
			return msgPanesCache.get(msg.getMessageID());
		}else{
			ChannelMessagePane msgPane = new ChannelMessagePane(this, msg);
			// The key reaches the pane only for title, body and attachment-name searches, and only
			// when it has non-blank text.
			if(searchType!=null && (searchType.equals(ChannelMessageSearchPane.SearchType.STYPE_TITLE)
					|| searchType.equals(ChannelMessageSearchPane.SearchType.STYPE_BODY)
					|| searchType.equals(ChannelMessageSearchPane.SearchType.STYPE_ATTACH_NAME) )){
				if(searchKey!=null && !searchKey.trim().isEmpty()){
					msgPane.setSearchKey(searchKey);
				}
			}			
			msgPanesCache.put(msg.getMessageID(), msgPane);
			return msgPane;
		}
	} 
	
	public void clearPage() {
		// Nothing is reset when the cache is already empty, including the contact filter and the
		// search settings.
		if(!msgCaches.isEmpty()){
			msgCaches.clear();
			msgPanesCache.clear();
			showContact=null;
			searchKey = "";
			searchType = null;
			reLayoutSubPages();
		}
	}
	
	private void loadRes() {
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");						
	}

	/**
	 * @return the searchKey
	 */
	public String getSearchKey() {
		return searchKey;
	}

	/**
	 * @param searchKey
	 *            the searchKey to set
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
	
	/**
	 * @param searchType the searchType to set
	 */
	public void setSearchType(ChannelMessageSearchPane.SearchType searchType) {
		this.searchType = searchType;
	}

	/**
	 * 滚动列表时，日期信息变换需与滚动条位置对应
	 * @param scrollpos
	 * @return
	 */
	public Date getListCurrentDate(int scrollpos) {
		// Walks only the panes that reLayoutSubPages placed, once per message ID. It uses the
		// same 4*space spacing as reLayoutSubPages. Each band includes the gap after its pane, and
		// the bounds are inclusive, so a position on a boundary maps to the earlier message.
		// Returns null when no band matches.
		Date listCurrentDate = null;
		ChannelMessage currentMsg = null;
		int y=space*4;
		Set<String> placedIds = new HashSet<String>();
		for(int i=0; i<msgCaches.size(); i++){
			ChannelMessagePane msgPane = msgPanesCache.get(msgCaches.get(i).getMessageID());
			if(msgPane==null || msgPane.getParent()!=this || !placedIds.add(msgCaches.get(i).getMessageID())){
				continue;
			}
			if(y<=scrollpos && scrollpos<=(y+msgPane.getHeight()+space*4)){
				currentMsg = msgCaches.get(i);
				break;
			}
			y += msgPane.getHeight();
			y += space*4;
		}
		if(currentMsg!=null){
			if(currentMsg.isSent()){
				listCurrentDate = currentMsg.getSentDate();
			}else{
				listCurrentDate = currentMsg.getReceivedDate();
			}
		}
		return listCurrentDate;
	}

	public void checkAll(boolean checked){
		// Also reaches cached panes that the contact filter currently hides.
		for (ChannelMessagePane channelMessagePane : msgPanesCache.values()) {
			channelMessagePane.checkOneself(checked);
		}
	}
	
	/**
	 * @param listener
	 *            the listener to add
	 */
	public void addChannelCheckUpdateListener(ChannelCheckUpdateListener listener) {
		if (checkListeners == null) {
			checkListeners = new ArrayList<ChannelCheckUpdateListener>();
		}
		checkListeners.add(listener);
	}

	/**
	 * @param listener
	 *            the listener to remove
	 */
	public void removeChannelCheckUpdateListener(ChannelCheckUpdateListener listener) {
		checkListeners.remove(listener);
	}

	private void fireChannelCheckUpdateEvent(ChannelCheckUpdateEvent event) {
		for (ChannelCheckUpdateListener l : checkListeners) {
			l.checkUpdated(event);
		}
	}
	
	@Override
	public void checkUpdated(ChannelCheckUpdateEvent event) {
		// All-checked ends up true only when this event is a check and every cached pane, shown or
		// filtered out, is checked.
		event.setCheckedAll(event.isChecked());
		if(event.isChecked()){
			for (ChannelMessagePane channelMessagePane : msgPanesCache.values()) {
				if(!channelMessagePane.checked){
					event.setCheckedAll(false);
					break;
				}
			}
		}
		fireChannelCheckUpdateEvent(event);
	}
	
	/**
	 * 根据选定的联系人，过滤显示信件
	 * 
	 * @param contact
	 */
	public void updateShow(final ChannelContact contact) {
		// Passing null removes the filter and shows every cached message again.
		showContact = contact;
		reLayoutSubPages();
	}
	
}
