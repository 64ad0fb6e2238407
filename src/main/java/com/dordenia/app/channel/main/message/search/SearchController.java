/*
 * Keeps the search result list and its pane in step with changes to the shared channel model, and
 * handles the pane's return button. The constructor registers this controller with the
 * ChannelAppModel singleton, and model events then arrive in appModelChange. Most events work in
 * two phases. On START the list data is updated on the calling thread. On END the UI refresh is
 * queued to the Swing event thread. loadMore runs on a pool thread, holding this controller's
 * monitor, then fetches further results and queues a list refresh. The pane turns loading back on
 * only when that refresh runs.
 */
package com.dordenia.app.channel.main.message.search;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * SearchResultPane builds this controller in a field initializer and passes in itself and its own
 * list model. Registration in the constructor therefore happens while the pane's components are
 * still null.
 */
public class SearchController implements AppModelListener, ActionListener {

    private SearchResultPane resultPane;
    private SearchListModel listModel;
    private ChannelAppModel appModel;

    public SearchController(SearchResultPane resultPane, SearchListModel listModel) {
        this.resultPane = resultPane;
        this.listModel = listModel;
        appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
        appModel.addAppModelListener(this);
    }

    @Override
    public void appModelChange(AppModelEvent event) {
        if (event.getId() == AppModelEvent.SEARCH_CHANGE) {   // 搜索数据变化
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
                // For SEARCH_CHANGE the event data is an Object[] holding the search type at index
                // 0 and the key string at index 1. The search runs before END arrives, so the
                // refresh sees the new results.
                ChannelConstants.SearchType searchType = (ChannelConstants.SearchType) ((Object[]) event.getData())[0];
                String key = (String) ((Object[]) event.getData())[1];
                listModel.search(searchType, key);
            }
            else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
                // A full refresh reloads the list and rewrites the header, because the result set
                // and count may both have changed.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        resultPane.refresh();
                    }
                });
            }
        }
        else if (event.getId() == AppModelEvent.CHANGE_CUR_ACCOUNT || event.getId() == AppModelEvent.CHANGE_CUR_MSGTYPE ||
                (event.getId() == AppModelEvent.CHANGE_CUR_MSGTYPE && appModel.getSortType().equals("sort_msg_time"))) {   // 当前账号或者消息类型发生了变化
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {   // 只在刷新结束之后处理
                // The count is checked on the event's thread, but the clear happens later on the
                // Swing thread.
                if (listModel.getCount() > 0) {   // 当前有搜索结果，则清空
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            listModel.clear();
                            resultPane.refresh();
                        }
                    });
                }
            }
        }
        else if (event.getId() == AppModelEvent.MSG_CHANGE_REMOVE_MANY) {   // 删除一些消息
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {   // 开始时先从数据里移除
                // Here the data is a bare list of message ids, unlike MSG_CHANGE_SEEN_MANY, where
                // the list comes wrapped in an Object[].
                List<String> msgIds = (List<String>) event.getData();
                listModel.updateCount();
                listModel.removeMessages(msgIds);
            }
            else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {   // 删除完毕，可以刷新ui
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        resultPane.refreshList();
                    }
                });
            }
        }
        else if (event.getId() == AppModelEvent.MSG_CHANGE_REMOVE_ALL) {
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {   // 只在刷新结束之后处理
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listModel.clear();
                        resultPane.refresh();
                    }
                });
            }
        }
        else if (event.getId() == AppModelEvent.MSG_CHANGE_SEEN_MANY) {   // 一些消息已读/未读
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {   // 结束时ui处理
                // The data is an Object[] holding the id list at index 0 and a Boolean at index 1.
                // Both are read into final locals before invokeLater so the runnable can capture
                // them. A null Boolean would throw NullPointerException when unboxed.
                final List<String> msgIds = (List<String>) ((Object[])event.getData())[0];
                final boolean seen = (Boolean) ((Object[])event.getData())[1];
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listModel.seenMessages(msgIds, seen);
                        resultPane.repaint();
                    }
                });
            }
        }
        else if (event.getId() == AppModelEvent.MSG_CHANGE_SEEN_ALL) {   // 全部消息已读/未读
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {   // 结束时ui处理
                // For SEEN_ALL the data is a bare Boolean, not an array.
                final boolean seen = (Boolean) event.getData();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        listModel.seenAll(seen);
                        resultPane.repaint();
                    }
                });
            }
        }
        else if (event.getId() == AppModelEvent.VIEW_CHANGE_SELECT) {   // 选中变化时只刷新UI，不改变数据
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        resultPane.refreshSelected();
                    }
                });
            }
        }
        else if (event.getId() == AppModelEvent.MSG_CHANGE_ADD) {
            // do nothing
        }
        else if (event.getId() == AppModelEvent.MSG_CHANGE_UPDATE) {
            // Under "sort_msg_time" ordering, START skips the data update and END returns early,
            // so an updated message leaves the search list and UI untouched.
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.START) && !appModel.getSortType().equals("sort_msg_time")) {  // 更新消息时先更新数据
                ComMessage message = (ComMessage) event.getData();
                listModel.updateMessage(message);
            }
            else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {   // 结束时ui处理
                if (appModel.getSortType().equals("sort_msg_time")) {
                    return;   // 按时间排序时不做ui更新
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        resultPane.refreshList();
                    }
                });
            }
        }
        else if (event.getId() == AppModelEvent.CONTACTS_CHANGE || event.getId() == AppModelEvent.CONTACTS_DEL) {
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
                // Contact details are refreshed at once on the event's thread. Only the repaint is
                // deferred to END.
                resultPane.getMsgList().refreshContact();
            }
            else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        resultPane.repaint();
                    }
                });
            }
        }
        else if (event.getId() == AppModelEvent.CONTENT_INFOID_UPDATE) {
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {   // 结束时ui处理
                final MessageContent content = (MessageContent) event.getData();
                // The list is refreshed only when the list model reports that one of its items was
                // affected.
                if (listModel.updateContentInfoIds(content)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            resultPane.refreshList();
                        }
                    });
                }
            }
        }
        else if (event.getId() == AppModelEvent.ATTACHMENT_INFOID_UPDATE) {
            if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {   // 结束时ui处理
                final MessageAttachment attachment = (MessageAttachment) event.getData();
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

    /**
     * Called by the pane's scroll listener, which disables the list before calling. The list stays
     * disabled until refreshList, queued at the end, enables it again.
     */
    public void loadMore() {   // 先模拟松开滚动条上的鼠标，再加载更多数据
        FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {
            @Override
            public void work() {
                // Synchronizing on the controller makes overlapping load-more tasks run one after
                // another rather than together.
                synchronized(SearchController.this) {
                    try {   // 模拟在滚动条当前位置松开鼠标左键
                        Point p = resultPane.getMsgList().getScrollBar().getLocationOnScreen();
                        // getMousePosition returns null when the pointer is not over the scroll
                        // bar. In that case no release is simulated.
                        Point mousePosition = resultPane.getMsgList().getScrollBar().getMousePosition();
                        if (mousePosition != null) {
                            Robot robot = new Robot();
                            robot.delay(20);
                            // Screen coordinates are the bar's screen origin plus the pointer's
                            // offset inside the bar. For example, a bar at (800,100) with the
                            // pointer at (5,40) moves the mouse to (805,140).
                            robot.mouseMove(p.x + mousePosition.x, p.y + mousePosition.y);
                            robot.delay(20);
                            robot.mouseRelease(MouseEvent.BUTTON1_MASK);
                        }
                    }
                    catch (Exception e) {
                        // do nothing
                    }

                    // This runs even if the simulated release failed, because any exception above,
                    // such as the bar not being on screen, is swallowed.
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
        // "back" is the action command set on the pane's return button.
        if (e.getActionCommand().equals("back")) {
            listModel.clearSearch();
            appModel.clearSearch();
        }
    }
}
