/*
 * Keeps the search result list in step with the shared ChannelAppModel and turns the result pane's
 * back command into closing the search. appModelChange reacts to events that come as START/END
 * pairs. START work changes SearchListModel on the calling thread. END work queues a pane refresh
 * onto the Swing event thread. loadMore fetches the next page on a pool thread, then schedules
 * refreshList, which re-enables the list that the pane's scroll listener disabled.
 */
package com.dordenia.app.channel.main.message.search;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.constant.ChannelConstants.SearchType;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelEvent.EventStatus;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.SwingUtilities;

public class SearchController implements AppModelListener, ActionListener {
	/**
	 * 搜索结果面板
	 */
	private SearchResultPane resultPane;
	
	/**
	 * 搜索结果数据模型
	 */
	private SearchListModel listModel;
	
	/**
	 * 数据模型引用
	 */
	private ChannelAppModel appModel;
	
	/**
	 * Registers itself with the app model singleton at once, so events can arrive as soon as
	 * construction ends; the pane and model passed in must already exist by then.
	 */
	public SearchController(SearchResultPane resultPane, SearchListModel listModel) {
		this.resultPane = resultPane;
		this.listModel = listModel;
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		appModel.addAppModelListener(this);
	}

	/**
	 * START branches mutate the search model directly, while END branches only wrap view work in
	 * invokeLater so Swing components are touched on the event thread.
	 */
	@Override
	public void appModelChange(AppModelEvent event) {
		if (event.getId() == AppModelEvent.SEARCH_CHANGE) {
			if (event.getEventStatus().equals(EventStatus.START)) {
				// For SEARCH_CHANGE the data is an Object array holding the search type at index 0
				// and the key at index 1.
				SearchType searchType = (SearchType) ((Object[])event.getData())[0];
				String key = (String) ((Object[])event.getData())[1];
				listModel.search(searchType, key);
			} else if (event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						resultPane.refresh();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CHANGE_CUR_ACCOUNT
				|| event.getId() == AppModelEvent.CHANGE_CUR_MSGTYPE
				|| (event.getId() == AppModelEvent.CHANGE_CUR_MSGTYPE && !appModel.getSortType().equals("sort_msg_time"))) {
			// Changing account or message type invalidates the results; clearing is skipped when
			// the model already reports no matches.
			if (event.getEventStatus().equals(EventStatus.END) && listModel.getCount() > 0) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						listModel.clear();
						resultPane.refresh();
					}
				});
			}
		}  
		else if (event.getId() == AppModelEvent.MSG_CHANGE_REMOVE_MANY) {
			if (event.getEventStatus().equals(EventStatus.START)) {
				List<String> msgIds = (List<String>) event.getData();
				// The count is refreshed before removal because removeMessages compares count with
				// the list size to decide whether to fetch more, and a stale count could make it
				// load rows that are already gone.
				listModel.updateCount();
				listModel.removeMessages(msgIds);
			} else if (event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						resultPane.refreshList();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_REMOVE_ALL) {
			if (event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						listModel.clear();
						resultPane.refresh();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_SEEN_MANY) {
			if (event.getEventStatus().equals(EventStatus.END)) {
				// Data is an Object array with the id list at index 0 and the seen flag at index
				// 1, copied into finals so the Runnable can use them.
				final List<String> msgIds = (List<String>) ((Object[])event.getData())[0];
				final boolean seen = (boolean) ((Object[])event.getData())[1];
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						listModel.seenMessages(msgIds, seen);
						resultPane.repaint();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_SEEN_ALL) {
			if (event.getEventStatus().equals(EventStatus.END)) {
				final boolean seen = (boolean) event.getData();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						listModel.seenAll(seen);
						resultPane.repaint();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.VIEW_CHANGE_SELECT) {
			if (event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						resultPane.refreshSelected();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_ADD) {
			// 新增邮件不影响搜索结果
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_UPDATE) {
			if (event.getEventStatus().equals(EventStatus.START)) {
				// Under the sort_msg_time sort type updates are ignored at both START and END, so
				// listed entries stay as they are.
				if (!appModel.getSortType().equals("sort_msg_time")) {
					ComMessage message = (ComMessage) event.getData();
					listModel.updateMessage(message);
				}
			} else if (event.getEventStatus().equals(EventStatus.END)) {
				if (appModel.getSortType().equals("sort_msg_time")) {
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						resultPane.refreshList();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CONTACTS_CHANGE
				|| event.getId() == AppModelEvent.CONTACTS_DEL) {
			if (event.getEventStatus().equals(EventStatus.START)) {
				// Contact changes refresh the list's contact data at START on the calling thread;
				// END only repaints.
				resultPane.getMsgList().refreshContact();
			}
			else if (event.getEventStatus().equals(EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						resultPane.repaint();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CONTENT_INFOID_UPDATE) {
			if (event.getEventStatus().equals(EventStatus.END)) {
				MessageContent content = (MessageContent) event.getData();
				// The list is redrawn only when some listed message held that content id.
				if (listModel.updateContentInfoIds(content)) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							resultPane.refreshList();
						}
					});
				}
			}
		} else if (event.getId() == AppModelEvent.ATTACHMENT_INFOID_UPDATE) {
			if (event.getEventStatus().equals(EventStatus.END)) {
				MessageAttachment attachment = (MessageAttachment) event.getData();
				if (listModel.updateAttachmentInfoIds(attachment)) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							resultPane.refreshList();
						}
					});
				}
			}
		}
		
	}

	public void loadMore() {
		// Loading runs on the shared pool; the lock on this controller keeps loadMore tasks one at
		// a time, covering the mouse release, the fetch and the refresh scheduling.
		FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {
			@SuppressWarnings("deprecation")
			@Override
			public void work() {
				synchronized (SearchController.this) {
					try {
						// 释放在滚动条上按住的鼠标左键
						Point p = resultPane.getMsgList().getScrollBar().getLocationOnScreen();
						// getMousePosition is relative to the scroll bar and null when the pointer
						// is off it, so a release is sent only over the bar; adding the bar's
						// screen origin gives the absolute point, e.g. bar at (400,100) and
						// pointer at (5,30) moves to (405,130).
						Point mousePosition = resultPane.getMsgList().getScrollBar().getMousePosition();
						if (mousePosition != null) {
							Robot robot;
							robot = new Robot();
							robot.delay(20);
							robot.mouseMove(p.x+mousePosition.x, p.y+mousePosition.y);
							robot.delay(20);
							robot.mouseRelease(InputEvent.BUTTON1_MASK);
						}
					} catch (Exception e) {}
					
					// Any failure in the mouse release is ignored so the page still loads; the
					// refreshList that follows re-enables the list.
					listModel.loadMoreSearchResult();
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							resultPane.refreshList();
						}
					});
				}
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The pane's back button sends this command; local results are dropped before the app
		// model is told to close the search.
		if (e.getActionCommand().equals("back")) {
			listModel.clearSearch();
			appModel.closeSearch();
		}
	}

}
