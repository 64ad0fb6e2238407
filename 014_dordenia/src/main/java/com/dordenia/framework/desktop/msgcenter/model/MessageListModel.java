/*
 * Keeps the message center's messages as display views, keyed by message id in messageMap and
 * mirrored in sortList, which is ordered newest first by creation time. Each mutating method is
 * synchronized on the model. It updates the map first, then rebuilds or patches sortList so that
 * both hold the same views, and finally notifies the single registered ChangeListener. Display
 * parameters come from the accessor that MessageModuleManager returns for a message's module id,
 * and messages without an accessor or parameters are left out. Events are either null or a
 * DataChangeEvent typed "delete" or "checked".
 */
package com.dordenia.framework.desktop.msgcenter.model;

import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.core.MessageModuleManager;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * 消息列表模型
 */
public class MessageListModel {

	/**
	 * Views by message id; because this is a LinkedHashMap, values() keeps insertion order, and
	 * putting an existing id again replaces its view without moving it.
	 */
	private Map<String, MessageView> messageMap;
	
	/**
	 * Holds the same views as messageMap, sorted by comparator; callers only ever receive copies
	 * of it through getSortList.
	 */
	private List<MessageView> sortList;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat( UIAdapterUtil.getInstance().getGlobalString("MessageCenter_Date_Format"));
	
	/**
	 * Sorts by creation time descending: for createtimes 10 and 20 the compare runs o2 against o1,
	 * so 20 comes first.
	 */
	private Comparator<MessageView> comparator;
	
	/**
	 * Only one listener is held, so addChangeListener replaces any earlier one.
	 */
	private ChangeListener listener;
	
	public MessageListModel() {
		messageMap = Collections.synchronizedMap(new LinkedHashMap<String, MessageView>());
		sortList = Collections.synchronizedList(new ArrayList<MessageView>());
		comparator = new Comparator<MessageView>(){
			@Override
			public int compare(MessageView o1, MessageView o2) {
				return o2.getMessage().getCreatetime().compareTo(o1.getMessage().getCreatetime());
			}
		};
	}
	
	/**
	 * 加载消息
	 */
	public synchronized void loadMessages(List<Message> message) {
		// Both collections are emptied before adding, so the change event comes only from
		// addMessages and fires only if at least one message yields a view.
		messageMap.clear();
		sortList.clear();
		addMessages(message);
	}

	/**
	 * 清除所有可删除消息
	 */
	public synchronized void clearMessage() {
		boolean fireChange = false;// 是否触发界面变化
		if (!messageMap.isEmpty()) {
			// Removal goes through the iterator so the map can be changed while it is being
			// walked.
			Iterator<Map.Entry<String, MessageView>> it = messageMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, MessageView> item = it.next();
				if (item.getValue().getMessage().isDeletable()) {
					it.remove();
					fireChange = true;
				}
			}
			if (fireChange) {
				// Removal from the map leaves sortList stale, so it is rebuilt from the remaining
				// map values and sorted again. Listeners must accept a null event here.
				sortList.clear();
				sortList.addAll(messageMap.values());
				Collections.sort(sortList, comparator);
				fireChangeEvent(null);
			}
		}
	}

	/**
	 * 添加消息（插件接受到消息时触发model改变）
	 */
	public synchronized void addMessages(List<Message> messages) {
		boolean fireChange = false;// 是否触发界面变化
		List<Message> addMsgs = new ArrayList<>();
		if (messages == null || messages.isEmpty()) {
			// 防空处理
		} else {
			// 构建完成后进行添加
			List<MessageView> tmpList = new ArrayList<>();
			for (Message msg : messages) {
				if (msg != null) {
					// A message is skipped if it is null, if no accessor exists for its module id,
					// or if its accessor returns no display parameters.
					IMessageModuleAccessor accessor = MessageModuleManager.getInstance().getAccessor(msg.getModuleId());
					if (accessor != null) {
						// 获取对应构造器并获取需要展示的参数
						ListDispParam param = accessor.getListDispParam(msg, false);
						if (param != null) {
							tmpList.add(new MessageView(msg, param));
						} 
					}
				}
			}

			// Views are fully built before any put, so the map only ever receives complete views;
			// a repeated id overwrites the earlier view.
			for (MessageView view : tmpList) {
				// 按照ID放入，更新内部的排序，刷新界面
				messageMap.put(view.getMessage().getId(), view);
				addMsgs.add(view.getMessage());
				fireChange = true;
			}
			
			// sortList is rebuilt from all map values rather than merged, which keeps it
			// consistent when entries were replaced.
			sortList.clear();
			sortList.addAll(messageMap.values());
			Collections.sort(sortList, comparator);
		}
		if (fireChange) {
			fireChangeEvent(null);
		}
	}
	
	/**
	 * list删除
	 * @param list
	 * @param view
	 */
	private void remove(List<MessageView> list,MessageView view){
		Iterator<MessageView> it = list.iterator();
		while(it.hasNext()){
			MessageView mv = it.next();
			// Matching is by message id, not object identity; the loop breaks right after
			// list.remove so the iterator is never advanced over the changed list.
			if(mv.getMessage().getId().equals(view.getMessage().getId())){
				list.remove(mv);
				break;
			}
		}
	}

	/**
	 * 删除单条消息
	 */
	public synchronized void deleteMessage(String key) {
		boolean fireChange = false;// 是否触发界面变化
		List<Message> deleteList = new ArrayList<>();
		if (key == null || key.isEmpty()) {
			// 防空处理
		} else {
			// Only a key present in the map produces a delete event, and that event carries a
			// one-element list holding the removed message.
			MessageView view = messageMap.remove(key);
			if (view != null) {
				deleteList.add(view.getMessage());
				remove(sortList, view);
				fireChange = true;
			}
		}
		if (fireChange) {
			fireChangeEvent(new DataChangeEvent(this, "delete", deleteList));
		}
	}

	/**
	 * 获取消息数量
	 * 
	 * @return 消息数
	 */
	public synchronized int countMessage() {
		return messageMap.size();
	}

	/**
	 * 消息阅读(单个)
	 */
	public synchronized void checkedMessage(String key) {
		if (key == null || key.isEmpty()) {
			// 防空处理
		} else {
			MessageView view = messageMap.get(key);
			if (view != null) {
				view.getMessage().setUnReadCount(0);
				view.getParam().setUnreadCount(0);
			}
		}
		// The event fires even when the key is null, empty or not found.
		fireChangeEvent(new DataChangeEvent(this, "checked", null));
	}
	
	/**
	 * 刷新当前消息
	 */
	public synchronized void refresh(){
		// Asks each view's accessor again for display parameters; a view keeps its old parameters
		// when no accessor or no parameters are returned, and the null event fires in every case.
		if(sortList != null && !sortList.isEmpty()){
			ListDispParam param = null;
			for(MessageView mv : sortList){
				if (mv != null) {
					Message msg = mv.getMessage();
					IMessageModuleAccessor accessor = MessageModuleManager.getInstance()
							.getAccessor(msg.getModuleId());
					if (accessor != null) {
						param = accessor.getListDispParam(msg, false);
						if (param != null) {
							mv.setParam(param);
						}
					}
				}
			}
		}
		fireChangeEvent(null);
	}

	/**
	 * 所有阅读(所有)
	 */
	public synchronized void checkedAll() {
		boolean fireChange = false;
		if(sortList != null && !sortList.isEmpty()){
			for(MessageView view : sortList){
				// Only views that are still unread are reset, so a second call with nothing unread
				// fires no event.
				if (view.getMessage().getUnReadCount() > 0) {
					view.getMessage().setUnReadCount(0);
					view.getParam().setUnreadCount(0);
					fireChange = true;
				}
			}
		}
		if(fireChange){
			fireChangeEvent(new DataChangeEvent(this, "checked", null));
		}
	}

	public void addChangeListener(ChangeListener l){
		this.listener = l;
	}
	
	public void removeChangeListener(){
		this.listener = null;
	}
	
	
	/**
	 * The event may be null, and it reaches the listener unchanged.
	 */
	private void fireChangeEvent(ChangeEvent e){
		if(listener != null){
			listener.stateChanged(e);
		}
	}
	
	/**
	 * Returns a new ArrayList snapshot, so callers can iterate over it or modify it without
	 * touching the model's list.
	 */
	public synchronized List getSortList(){
		List<MessageView> list = new ArrayList<>();
		list.addAll(sortList);
		return list;
	}
}
