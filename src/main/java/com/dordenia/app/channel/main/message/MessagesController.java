/*
 * Turns model load and refresh events into screen changes for the message area. Each event is
 * acted on only at its END status, and the UI work is queued onto the Swing event thread with
 * invokeLater. The controller creates the contact message list, search result, maximized message
 * and create-message panes when they are first needed, refreshes them, and decides which pane the
 * work pane shows on its stack. It registers itself as the cached single instance so other panes,
 * such as the search result pane's back button, can reach it to close or switch views. When no
 * contact is selected, clear() empties every created pane and the work pane's stack.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelEvent.EventStatus;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.main.message.card.MessageCard;
import com.dordenia.app.channel.main.message.editor.MessageEditorPane;
import com.dordenia.app.channel.model.ChannelAppModel;

import javax.swing.SwingUtilities;

public class MessagesController implements AppModelListener{
	private ChannelAppModel appModel;
	private MessagesWorkPane workPane;
	
	/**
	 * Panes are created on first need and kept afterwards; later events refresh the same instance
	 * instead of building a new one.
	 */
	private ContactMessagesPane contactMessages;
	private MaxMessagePane maxMessagePane;
	private SearchResultPane searchResultPane;
	private CreateMessagePane createMessagePane;
	
	
	/**
	 * Reads the model from the cache, so ChannelAppModel must already be cached before the work
	 * pane builds this controller; the controller then caches itself for lookups by class.
	 */
	public MessagesController(MessagesWorkPane workPane) {
		this.workPane = workPane;
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		appModel.addAppModelListener(this);
		ChannelCache.setClassSingle(this);
	}

	@Override
	public void appModelChange(AppModelEvent event) {
		if(event.getId() == AppModelEvent.LOAD_FOR_APP || event.getId() == AppModelEvent.LOAD_FOR_ACCOUNT ||
				event.getId() == AppModelEvent.LOAD_FOR_MSGTYPE){
			if(event.getEventStatus().equals(EventStatus.END)) {
				// Loads for app, account or message type rebuild the contact list and bring it to
				// the front, replacing any search or maximized view.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						if(appModel.getCurContactItem() != null){
							if(contactMessages == null) {
								contactMessages = new ContactMessagesPane();
							}
							contactMessages.refresh();
							workPane.showComp(contactMessages);
						}else {
							clear();
						}
					}
				});
			}
		}else if(event.getId() == AppModelEvent.LOAD_FOR_CONTACT) {
			//列表结束加载时再添加
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						if(appModel.getCurContactItem() != null){
							//每次都重新刷新下二级联系人列表
							if(contactMessages == null) {
								contactMessages = new ContactMessagesPane();
							}
							contactMessages.refresh();
							// A contact load switches to the list only when nothing is shown or
							// the maximized view is up, so an open search result stays in front
							// while the list refreshes underneath.
							if( workPane.getCurComponent() == null || (maxMessagePane != null && workPane.getCurComponent().equals(maxMessagePane))){
								workPane.showComp(contactMessages);
							}

						}else {
							clear();
						}
						
					}
				});
			}
		}else if(event.getId() == AppModelEvent.CONTACT_REFRESH
				|| event.getId() == AppModelEvent.CONTACTLIST_REFRESH) {
			
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// Contact changes only repaint headers and contact data in panes that
						// already exist; nothing is created or shown here.
						if(appModel.getCurContactItem() != null){
							if(contactMessages != null) {
								contactMessages.refreshHead();
								contactMessages.refreshForContacts();
							}
							if(searchResultPane!=null){
								searchResultPane.refreshForContacts();
							}
						}else {
							clear();
						}
						
					}
				});
			}
			
		}else if(event.getId() == AppModelEvent.MSGLIST_REFRESH) {
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						if(appModel.getCurContactItem() != null){
							// A newly created pane needs a full refresh, while an existing one
							// only re-lists its messages.
							if(contactMessages == null) {
								contactMessages = new ContactMessagesPane();
								contactMessages.refresh();
							}else {
								contactMessages.refreshList();
							}
							if(workPane.getCurComponent() == null){
								workPane.showComp(contactMessages);
							}
							// getCurComponent() cannot be null here, because the step above pushes
							// the list pane whenever the stack was empty.
							if(maxMessagePane!=null && workPane.getCurComponent().equals(maxMessagePane)){
								//最大化显示中，有可能需要刷新
								maxMessagePane.getMessageCard().refresh();
							}
						}else {
							clear();
						}
						
					}
				});
			}
			
		}else if(event.getId() == AppModelEvent.MSGLIST_LOADMORE) {
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// Expects contactMessages to have been created by an earlier load event.
						contactMessages.refreshList();
						
					}
				});
			}
		}else if(event.getId() == AppModelEvent.CHECKED_REFRESH){
			//刷新选中项
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						if(contactMessages!=null){
							contactMessages.refreshChecked();
						}
						if(searchResultPane!=null){
							searchResultPane.refreshChecked();
						}
					}
				});
			}

		}else if(event.getId() == AppModelEvent.LOAD_SEARCH) {
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// On the first search the pane is created and pushed. Later searches reuse
						// it and push it only if another view is on top, since showComp would
						// otherwise detach and re-add the same component.
						if(searchResultPane==null){
							searchResultPane = new SearchResultPane();
							searchResultPane.refresh();
							workPane.showComp(searchResultPane);
						}else {
							searchResultPane.refresh();
							if(!searchResultPane.equals(workPane.getCurComponent())){
								workPane.showComp(searchResultPane);
							}
						}
					}
				});
			}
		}else if(event.getId() == AppModelEvent.SEARCH_LOADMORE) {
			//列表结束加载时添加
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// Expects searchResultPane to exist from an earlier LOAD_SEARCH event.
						searchResultPane.refreshList();
					}
				});
			}
		}else if(event.getId() == AppModelEvent.SEARCH_REFRESH) {
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						if(searchResultPane!=null){
							searchResultPane.refreshList();
						}
						if(maxMessagePane!=null && maxMessagePane.equals(workPane.getCurComponent())){
							//最大化显示中，有可能需要刷新
							maxMessagePane.getMessageCard().refresh();
						}
					}
				});
			}
		}else if(event.getId() == AppModelEvent.EIDT_REFRESH) {
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {

						// The editor pane is created and placed in the work pane's top layer only
						// once; later events just make it re-check its editors.
						if(createMessagePane == null){
							
							createMessagePane = new CreateMessagePane();
							workPane.showCompInTop(createMessagePane);
						}
						createMessagePane.checkEditors();
					}
				});
			}
		}else if(event.getId() == AppModelEvent.ACCOUNTLIST_REFRESH){
			if(event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						if(createMessagePane != null){
							// New account lists are passed to every open editor; nothing happens
							// until the editor pane has been created.
							for(MessageEditorPane editorPane : createMessagePane.getEditePanes()){
								editorPane.updateAccounts();
							}
						}
					}
				});
			}
		}
	}


	
	public void closeMaxShow(ComMessage comMessage) {
		// Returns to the previous view only when the maximized pane is on top, then removes the
		// message from that pane even when the pane is hidden.
		if(maxMessagePane != null){
			if(workPane.getCurComponent() != null && workPane.getCurComponent().equals(maxMessagePane)){
				workPane.showPreviousPane();
			}
			maxMessagePane.removeMessage(comMessage);
		}
	}
	
	public void closeSearchResult() {
		if(searchResultPane != null){
			// Pops the stack only when the search pane is its top; the pane itself is kept for the
			// next search.
			if(workPane.getCurComponent().equals(searchResultPane)){
				workPane.showPreviousPane();
			}
		}
	}
	
	public void openMaxShow(MessageCard srcMessageCard) {
		// The single maximized pane is reused for each card and pushed onto the work pane's stack.
		if(maxMessagePane == null){
			maxMessagePane = new MaxMessagePane();
		}
		maxMessagePane.showMessage(srcMessageCard);
		workPane.showComp(maxMessagePane);
	}
	
	public void shrinkFromMax(MessageCard messageCard){
		// Ignores the call unless the given card is the one currently maximized.
		if(maxMessagePane == null || maxMessagePane.getMessageCard() == null || !maxMessagePane.getMessageCard().equals(messageCard)){
			return ;
		}
		if(workPane.getCurComponent().equals(maxMessagePane)){//当前正在显示他，将上一级显示
			workPane.showPreviousPane();
		}
		//在初始列表中收起
		maxMessagePane.getSrcMessageCard().getModel().setExpanded(false);
		maxMessagePane.getSrcMessageCard().expand();
	}

	public void clear() {
		// Empties the panes' contents but keeps the instances for reuse, then empties the work
		// pane's stack; the create-message pane in the top layer is left untouched.
		if(contactMessages != null){
			contactMessages.clear();
		}
		if(searchResultPane!=null){
			searchResultPane.clear();
		}
		if(maxMessagePane!=null){
			maxMessagePane.clear();
		}
		workPane.clear();
	}

}
