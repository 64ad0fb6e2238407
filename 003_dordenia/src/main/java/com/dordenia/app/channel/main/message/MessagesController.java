/*
 * Routes app model events to the messages work pane and decides which pane is shown: contact
 * messages, maximized message, search results or message editor. It registers itself as a listener
 * on the shared ChannelAppModel and stores itself in ChannelCache, so other code can reach
 * openMaxShow, closeMaxShow and shrinkFromMax. Most handlers act only on an event's END phase and
 * defer the pane switch with SwingUtilities.invokeLater, so it runs later on the event dispatch
 * thread. Sort type "sort_msg_time" selects the maximized single-message view; any other sort type
 * uses the contact messages view.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.main.message.card.MessageCard;
import com.dordenia.app.channel.main.message.contactmsgs.ContactMessagesPane;
import com.dordenia.app.channel.main.message.edit.CreateMessagePane;
import com.dordenia.app.channel.main.message.search.SearchResultPane;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.util.MessageHelper;

import javax.swing.SwingUtilities;

public class MessagesController implements AppModelListener {

	private ChannelAppModel appModel;

	private MessagesWorkPane workPane;

	private ContactMessagesPane contactMessages;

	private MaxMessagePane maxMessagePane;

	private SearchResultPane searchResultPane;

	private CreateMessagePane createMessagePane;

	/**
	 * MessagesWorkPane's constructor builds this controller before its own component list exists,
	 * so this constructor must not call workPane methods.
	 */
	public MessagesController(MessagesWorkPane workPane) {
		this.workPane = workPane;
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		appModel.addAppModelListener(this);

		contactMessages = new ContactMessagesPane();
		maxMessagePane = new MaxMessagePane();
		searchResultPane = new SearchResultPane();
		createMessagePane = new CreateMessagePane();

		// Registers this instance under its class so other code can fetch the controller from
		// ChannelCache.
		ChannelCache.setClassSingle(this);
	}

	@Override
	public void appModelChange(AppModelEvent event) {
		if (event.getId() == AppModelEvent.CHANGE_CUR_CONTACT) {
			// 按消息时间分组时如果联系人组中的消息未被读取无条件认为消息列表中不应该出现已被读取的消息
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)
					&& appModel.getSortType().equals("sort_msg_time")
					&& appModel.getCurContactItem() != null) {
				ComMessage message = appModel.getCurContactItem().getNewestMessage();
				// The condition above ensures a current contact exists; only that contact's newest
				// message is checked and marked seen.
				if (!MessageHelper.isSeen(message)) {
					appModel.seenMessage(message, true);
				}
			} else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				// The pane changes for a contact switch run later on the event dispatch thread,
				// after the model has finished its END phase.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (appModel.isNoMessages()) {
							// Whether search results were on top is recorded before clearing,
							// because workPane.clear empties the stack and getCurComponent would
							// then return null.
							boolean search = workPane.getCurComponent() != null
									&& workPane.getCurComponent().equals(searchResultPane);

							maxMessagePane.clear();
							workPane.clear();

							if (search) {
								// 保留搜索列表
								workPane.showComp(searchResultPane);
							}
						}
						// Example: with contact messages on top, the max pane replaces them and
						// then shows the newest message. With search results on top, they stay,
						// and only the max pane's content is updated.
						if (appModel.getSortType().equals("sort_msg_time")) {
							// 何时出现最大消息窗口？
							if (appModel.getCurContactItem() != null) {
								if (workPane.getCurComponent() == null
										|| workPane.getCurComponent().equals(contactMessages)) {
									workPane.showComp(maxMessagePane);
								}
								maxMessagePane.showMessage(appModel.getCurContactItem().getNewestMessage());
							}

						} else {
							// 何时出现会话消息窗口？
							if (appModel.getCurContactItem() != null) {
								// The contact messages pane replaces the max pane or fills an
								// empty work pane; search results on top are left in place.
								if (workPane.getCurComponent() == null
										|| workPane.getCurComponent().equals(maxMessagePane)) {
									workPane.showComp(contactMessages);
								}
							}
						}
					}
				});

			}
		} else if (event.getId() == AppModelEvent.LOCATE_MESSAGE) {
			// A START with a sort other than message time does nothing; only the END branch
			// changes panes.
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)
					&& !appModel.getSortType().equals("sort_msg_time")) {

			} else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// After a message is located, search results are popped so the pane below
						// them shows again.
						if (appModel.getCurContactItem() != null && workPane.getCurComponent() != null
								&& workPane.getCurComponent().equals(searchResultPane)) {
							workPane.showPreviousPane();
						}
					}
				});
			}
		} else if (event.getId() == AppModelEvent.EDIT_REFRESH) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Exactly one edit message lifts the editor into the modal layer, and an
						// empty list hides it. Two or more leave it unchanged.
						if (appModel.getEditMessages().size() == 1) {
							workPane.showCompInTop(createMessagePane);
						} else if (appModel.getEditMessages().isEmpty()) {
							createMessagePane.setVisible(false);
						}
					}
				});

			}

		} else if (event.getId() == AppModelEvent.SEARCH_CHANGE) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Search results are pushed only if they are not already on top.
						if (workPane.getCurComponent() == null
								|| !workPane.getCurComponent().equals(searchResultPane)) {
							workPane.showComp(searchResultPane);
						}
					}
				});
			}
		} else if (event.getId() == AppModelEvent.SEARCH_CLOSE || event.getId() == AppModelEvent.CHANGE_CUR_ACCOUNT
				|| event.getId() == AppModelEvent.CHANGE_CUR_MSGTYPE) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Closing the search or switching account or message type pops the search
						// results if they are showing.
						if (workPane.getCurComponent() != null && workPane.getCurComponent().equals(searchResultPane)) {
							workPane.showPreviousPane();
						}
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CONTENT_INFOID_UPDATE
				|| event.getId() == AppModelEvent.ATTACHMENT_INFOID_UPDATE) {
			// Content and attachment id updates refresh only the enlarged card, if there is one,
			// and this runs directly without invokeLater.
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)
					&& maxMessagePane.getMessageCard() != null) {
				maxMessagePane.getMessageCard().refresh();
			}
		} else if (event.getId() == AppModelEvent.CLEAR_APP) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				// Runs immediately on the calling thread, not deferred like the other handlers.
				maxMessagePane.clear();
				createMessagePane.clear();
			}
		}

	}

	/**
	 * 关闭最大化窗口，如果最大化窗口仍然开启，返回之前的窗口
	 */
	public void closeMaxShow(ComMessage message) {
		if (maxMessagePane != null) {
			// The pane is emptied whenever it holds this message, but the previous pane is
			// restored only if the max pane is also on top.
			boolean removeMessage = maxMessagePane.removeMessage(message.getMessageId());
			if (removeMessage && workPane.getCurComponent() != null
					&& workPane.getCurComponent().equals(maxMessagePane)) {
				workPane.showPreviousPane();
			}
		}
	}

	/**
	 * 以最大化的形式展示一条消息
	 */
	public void openMaxShow(MessageCard messageCard) {
		if (maxMessagePane == null) {
			maxMessagePane = new MaxMessagePane();
		}
		// Re-showing the same source card leaves the pane's content as is, but showComp still
		// moves the max pane to the top of the stack.
		maxMessagePane.showMessage(messageCard);
		workPane.showComp(maxMessagePane);
	}

	public void openMaxShow(ComMessage message) {
		if (maxMessagePane == null) {
			maxMessagePane = new MaxMessagePane();
		}
		maxMessagePane.showMessage(message);
		workPane.showComp(maxMessagePane);
	}

	/**
	 * 从最大化消息窗口切换回上一个窗口
	 */
	public void shrinkFromMax(MessageCard messageCard) {
		// Acts only when the given card is the enlarged copy currently shown.
		if (maxMessagePane != null && maxMessagePane.getMessageCard() != null
				&& maxMessagePane.getMessageCard().equals(messageCard)) {
			if (workPane.getCurComponent().equals(maxMessagePane)) {
				workPane.showPreviousPane();
			}
			// The original source card, not the enlarged copy, is collapsed and resized so its
			// entry shrinks back in its list.
			maxMessagePane.getSrcMessageCard().getModel().setExpanded(false);
			maxMessagePane.getSrcMessageCard().refreshSize();
		}
	}
}
