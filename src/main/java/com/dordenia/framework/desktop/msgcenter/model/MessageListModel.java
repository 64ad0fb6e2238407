/*
 * Keeps the message center's messages twice: by id in one map, and grouped by formatted creation
 * date in another, with each group sorted newest first. addMessages builds a view for each message
 * from its module accessor and moves a replaced id between date groups. clearMessage and
 * deleteMessage remove entries and keep the groups in step, and loadMessages empties both maps
 * first. Mutators that change data notify the single listener, passing null for bulk changes and a
 * DataChangeEvent for delete and check. Readers get a copied group map, never the live one.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 消息中心消息列表model类
 * 
 */
public class MessageListModel {
    /**
     * 消息map
     */
    private Map<String, MessageView> messageMap;
    /**
     * 按时间分组后的消息map
     */
    private Map<String, List<MessageView>> groupMap;
    /**
     * 时间转化格式
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(UIAdapterUtil.getInstance()
                    .getGlobalString("MessageCenter_Date_Format"));
    /**
     * 排序比较器
     */
    private Comparator<MessageView> comparator;
    /**
     * 监听器
     */
    private ChangeListener listener;

    public MessageListModel() {
        super();
        // Keyed by message id; only messages that had a module accessor and a non-null display
        // parameter end up here.
        messageMap = Collections.synchronizedMap(new HashMap<String, MessageView>());

        // Keyed by creation time formatted with the global date pattern; LinkedHashMap keeps group
        // insertion order, though getGroupMap returns a HashMap copy without it.
        groupMap = Collections.synchronizedMap(new LinkedHashMap<String, List<MessageView>>());

        comparator = new Comparator<MessageView>() {

            @Override
            public int compare(MessageView o1, MessageView o2) {
                // The arguments are reversed so later creation times sort first.
                return o2.getMessage().getCreatetime().compareTo(o1.getMessage().getCreatetime());
            }
        };
    }

    /**
     * 加载所有消息
     * 
     * @param message
     *            包含消息的list
     */
    public synchronized void loadMessages(List<Message> message) {
        // 清理数据
        groupMap.clear();
        // Both maps are emptied before adding, so if no given message qualifies, the data is
        // cleared but the listener is not told.
        messageMap.clear();

        addMessages(message);
    }

    /**
     * 清除可删除消息
     * 
     */
    public synchronized void clearMessage() {
        boolean fireChange = false;

        if (!groupMap.isEmpty() || !messageMap.isEmpty()) {
            // 删除可删除消息
            Iterator<Map.Entry<String, MessageView>> it = messageMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, MessageView> item = it.next();

                if (item.getValue().getMessage().isDeletable()) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // walking the entry set.
                    it.remove();

                    fireChange = true;
                }
            }

            // 删除后重新分组消息
            groupMap.clear();
            // Groups are rebuilt from the remaining messages, not edited in place, so group order
            // follows the HashMap's iteration order, and the rebuild runs even when nothing was
            // deletable.
            if (!messageMap.isEmpty()) {
                for (Map.Entry<String, MessageView> entry : messageMap.entrySet()) {
                    String dateStr = dateFormat.format(entry.getValue().getMessage().getCreatetime());

                    List<MessageView> list = groupMap.get(dateStr);
                    if (list != null) {
                        list.add(entry.getValue());
                    }
                    else {
                        list = new ArrayList<MessageView>();
                        list.add(entry.getValue());

                        groupMap.put(dateStr, list);
                    }
                }

                for (Map.Entry<String, List<MessageView>> entry : groupMap.entrySet()) {
                    Collections.sort(entry.getValue(), comparator);
                }
            }

            // The listener hears of it only if at least one message was removed, and it gets a
            // null event.
            if (fireChange) {
                fireChangeEvent(null);
            }
        }

    }

    /**
     * 添加消息
     * 
     * @param messages
     *            包含待添加消息的列表
     */
    public synchronized void addMessages(List<Message> messages) {
        boolean fireChange = false;

        // Null or empty input changes nothing and fires nothing.
        if (messages != null && !messages.isEmpty()) {
            List<MessageView> tmpList = new ArrayList<MessageView>();

            for (Message msg : messages) {
                if (msg != null) {
                    // Messages whose module has no accessor, or whose accessor returns no display
                    // parameter, are skipped without notice.
                    IMessageModuleAccessor accessor = MessageModuleManager.getInstance().getAccessor(msg.getModuleId());
                    if (accessor != null) {
                        ListDispParam param = accessor.getListDispParam(msg);

                        if (param != null) {
                            MessageView view = new MessageView(msg, param);
                            tmpList.add(view);
                        }
                    }
                }
            }

            for (MessageView view : tmpList) {
                // put returns any view already stored under this id, so re-adding a message
                // replaces it instead of duplicating it.
                MessageView old = messageMap.put(view.getMessage().getId(), view);

                String dateStr = dateFormat.format(view.getMessage().getCreatetime());

                if (old != null) {
                    String oldDateStr = dateFormat.format(old.getMessage().getCreatetime());
                    List<MessageView> oldList = groupMap.get(oldDateStr);
                    // If the replaced view's date differs, for example an id moving from one day's
                    // group to another, it leaves the old group, and an emptied old group is
                    // dropped.
                    if (oldList != null && !oldDateStr.equals(dateStr)) {
                        remove(oldList, old);
                        if (oldList.isEmpty()) {
                            groupMap.remove(oldDateStr);
                        }
                    }
                }

                List<MessageView> list = groupMap.get(dateStr);
                if (list != null) {
                    // Any same-id entry is removed first so a message re-added in the same date
                    // group is not listed twice.
                    remove(list, view);

                    list.add(view);
                }
                else {
                    list = new ArrayList<MessageView>();
                    list.add(view);

                    groupMap.put(dateStr, list);
                }

                // Set for each accepted view, even one identical to the stored view.
                fireChange = true;
            }

            // All groups are re-sorted, not just the ones touched.
            for (Map.Entry<String, List<MessageView>> entry : groupMap.entrySet()) {
                Collections.sort(entry.getValue(), comparator);
            }
        }

        if (fireChange) {
            fireChangeEvent(null);
        }
    }

    /**
     * 从列表中移除指定对象
     * 
     * @param list
     * @param view
     */
    private void remove(List<MessageView> list, MessageView view) {
        // Matches by id, since a replaced view is a different object; the break avoids the
        // ConcurrentModificationException that continuing the for-each after a removal would
        // throw, and it removes only the first match.
        for (MessageView mv : list) {
            if (mv.getMessage().getId().equals(view.getMessage().getId())) {
                list.remove(mv);

                break;
            }
        }
    }

    /**
     * 删除消息
     * 
     * @param messageId
     *            待删除消息的ID
     */
    public synchronized void deleteMessage(String messageId) {
        boolean fireChange = false;

        List<Message> deleteList = new ArrayList<Message>();

        //存放修改后为空的日期列表
        List<String> dateList = new ArrayList<String>();

        // A null, empty or unknown id leaves the model and listener untouched.
        if (messageId != null && !messageId.isEmpty()) {
            MessageView view = messageMap.remove(messageId);

            if (view != null) {
                deleteList.add(view.getMessage());

                String dateStr = dateFormat.format(view.getMessage().getCreatetime());

                List<MessageView> list = groupMap.get(dateStr);
                if (list != null) {
                    remove(list, view);

                    // When a date's last message goes, the group is dropped and the date is
                    // reported in the event.
                    if (list.isEmpty()) {
                        groupMap.remove(dateStr);
                        dateList.add(dateStr);
                    }

                    // The event fires only if the message's date group was found.
                    fireChange = true;
                }
            }
        }

        if (fireChange) {
            fireChangeEvent(new DataChangeEvent(this, "delete", deleteList,dateList));
        }
    }

    /**
     * 获取消息数量
     * 
     * @return 消息数量
     */
    public synchronized int countMessage() {
        // Counts stored views, which leaves out messages skipped for lacking an accessor or
        // display parameter.
        return messageMap.size();
    }

    /**
     * 选中指定消息
     * 
     * @param messageId
     *            待选中消息的ID
     */
    public synchronized void checkedMessage(String messageId) {
        boolean fireChange = false;

        if (messageId != null && !messageId.isEmpty()) {
            MessageView view = messageMap.get(messageId);

            // Already-checked messages fire nothing, so repeated calls have no further effect.
            if (view != null && !view.getMessage().isChecked()) {
                view.getMessage().setChecked(true);

                fireChange = true;
            }
        }

        if (fireChange) {
            // A check event carries no message or date lists.
            fireChangeEvent(new DataChangeEvent(this, "checked", null,null));
        }
    }

    /**
     * 添加模型数据改变事件监听器
     * 
     * @param _listener
     *            监听器
     */
    public void addChangeListener(ChangeListener _listener) {
        // Only one listener is kept; registering another replaces the first.
        listener = _listener;
    }

    /**
     * 移除模型数据改变事件监听器
     * 
     */
    public void removeChangeListener() {
        // Takes no argument because at most one listener is held.
        listener = null;
    }

    /**
     * 模型数据改变事件通知
     * 
     * @param e
     */
    private void fireChangeEvent(ChangeEvent e) {
        // Without a listener, changes go unreported.
        if (listener != null) {
            listener.stateChanged(e);
        }
    }

    /**
     * 复制一份按时间分类的消息map列表
     * 
     * @return 按时间分类的消息map副本
     */
    public synchronized Map<String, List<MessageView>> getGroupMap() {
        Map<String, List<MessageView>> retVal = new HashMap<String, List<MessageView>>();

        for (Map.Entry<String, List<MessageView>> entry : groupMap.entrySet()) {
            // Each list is copied so callers cannot reorder the model's lists, but the MessageView
            // objects inside are shared.
            retVal.put(entry.getKey(), new ArrayList<MessageView>(entry.getValue()));
        }

        return retVal;
    }
}
