/*
 * Holds one search's state: type, key, total match count and the loaded page of messages sorted by
 * date. search fetches the first 20 matches and the total across the app model's statuses.
 * loadMoreSearchResult appends the next 20 after what is held. Other methods patch loaded messages
 * in place when the controller reports removals, updates, seen changes or saved info ids. Adding
 * to or removing from the list does not change count; only search, updateCount, clear, clearSearch
 * and updateMessage set it.
 */
package com.dordenia.app.channel.main.message.search;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.constant.ChannelConstants.SearchType;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.MessageSorter;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.MessageHelper;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchListModel {
	/**
	 * 数据模型引用
	 */
	private ChannelAppModel appModel;
	
	/**
	 * 搜索类型
	 */
	private SearchType searchType;
	
	/**
	 * 搜索关键字
	 */
	private String searchKey;
	
	/**
	 * 搜索出的邮件列表
	 */
	private CopyOnWriteArrayList<ComMessage> messages;
	
	/**
	 * 搜索出的邮件个数
	 */
	private int count;

	public SearchListModel() {
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		messages = new CopyOnWriteArrayList<ComMessage>();
	}
	
	public void search(SearchType searchType, String key) {
		this.searchType = searchType;
		this.searchKey = key;
		messages.clear();
		
		List<MessageStatus> msgStatuses = appModel.getStatusesForAccounts();
		count = ChannelProcessor.countSearchMessage(msgStatuses, this.searchType, this.searchKey);
		// The first page starts at 0 with 20 rows; sorting afterwards means row order is by date,
		// not fetch order.
		messages.addAll(ChannelProcessor.searchMessage(msgStatuses, this.searchType, this.searchKey, 0, 20));
		MessageSorter.sortByDate(messages);
	}
	
	public synchronized void loadMoreSearchResult() {
		List<MessageStatus> msgStatuses = appModel.getStatusesForAccounts();
		// The current size is passed where search passes 0, so with 20 held the next request
		// continues after those 20.
		messages.addAll(ChannelProcessor.searchMessage(msgStatuses, this.searchType, this.searchKey, messages.size(), 20));
		MessageSorter.sortByDate(messages);
	}
	
	public boolean hasMoreSearchResult() {
		// With count 45 and 20 loaded this is true; once all 45 are held it turns false.
		return count > messages.size();
	}

	public CopyOnWriteArrayList<ComMessage> getMessages() {
		return messages;
	}

	public int getCount() {
		return count;
	}

	public void clearSearch() {
		messages.clear();
		count = 0;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void updateCount() {
		List<MessageStatus> msgStatuses = appModel.getStatusesForAccounts();
		count = ChannelProcessor.countSearchMessage(msgStatuses, this.searchType, this.searchKey);
	}

	public void removeMessages(List<String> msgIds) {
		if (!messages.isEmpty()) {
			Iterator<ComMessage> it = messages.iterator();
			while (it.hasNext()) {
				ComMessage comMessage = it.next();
				if (msgIds.contains(comMessage.getMessageId())) {
					// Removal goes through the list because a copy-on-write iterator does not
					// support remove; the snapshot keeps the loop valid.
					messages.remove(comMessage);
				}
			}
		}
		// Tops the page back up when removals leave fewer than 20 rows and more matches remain.
		if (messages.size() < 20 && hasMoreSearchResult()) {
			loadMoreSearchResult();
		}
	}

	public void clear() {
		this.messages.clear();
		this.count = 0;
	}

	public void seenMessages(List<String> msgIds, boolean seen) {
		if (!messages.isEmpty()) {
			for (ComMessage comMessage : messages) {
				if (msgIds.contains(comMessage.getMessageId())) {
					comMessage.setSeen(seen);
				}
			}
		}
		
	}

	public void seenAll(boolean seen) {
		if (!messages.isEmpty()) {
			for (ComMessage comMessage : messages) {
				// Sent messages keep their seen flag.
				if (!MessageHelper.isSent(comMessage)) {
					comMessage.setSeen(seen);
				}
			}
		}
	}

	/**
	 * An id match swaps in the new object. Count drops by one and returns if the message still
	 * belongs to the current view, so 30 stays 30, or becomes 29 when it no longer belongs.
	 * Unknown ids change nothing.
	 */
	public void updateMessage(ComMessage message) {
		Iterator<ComMessage> it = messages.iterator();
		boolean has = false;
		while (it.hasNext()) {
			ComMessage comMessage = it.next();
			if (message.getMessageId().equals(comMessage.getMessageId())) {
				messages.remove(comMessage);
				has = true;
				--count;
				break;
			}
		}
		if (appModel.belongCur(message) && has) {
			messages.add(message);
			MessageSorter.sortByDate(messages);
			++count;
		}
	}

	public boolean updateContentInfoIds(MessageContent content) {
		boolean hasMatch = false;
		for (ComMessage comMessage : messages) {
			// Messages without content are skipped, and every matching message gets the new ids.
			if (comMessage.getContent() != null && comMessage.getContent().getMsgContentId().equals(content.getMsgContentId())) {
				comMessage.getContent().setSavedInfoIds(content.getSavedInfoIds());
				hasMatch = true;
			}
		}
		return hasMatch;
	}

	public boolean updateAttachmentInfoIds(MessageAttachment attachment) {
		boolean hasMatch = false;
		for (ComMessage comMessage : messages) {
			if (comMessage.getAttachments() != null && !comMessage.getAttachments().isEmpty()) {
				for (MessageAttachment messageAttachment : comMessage.getAttachments()) {
					// Every attachment with this id, across all loaded messages, takes the new
					// saved ids.
					if (messageAttachment.getAttachId().equals(attachment.getAttachId())) {
						messageAttachment.setSavedInfoIds(attachment.getSavedInfoIds());
						hasMatch = true;
					}
				}
			}
		}
		return hasMatch;
	}
}
