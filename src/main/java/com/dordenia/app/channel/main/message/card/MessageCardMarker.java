/*
 * Static helpers used by card buttons: a shared popup menu that toggles a message's read state,
 * and a shared to-do frame. showMarkMenu stores the message in a static field, creates the menu
 * and its single listener the first time, rebuilds the one menu item from the read state, and
 * shows the menu at the click point. The listener passes that stored message to seenMessage on a
 * pool thread and then clears the field.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * 消息卡片上按钮事件管理类
 */
public class MessageCardMarker {
    /**
     * Shared by every card. Each showMarkMenu call sets it, and the pool task reads it when the
     * task runs, then sets it back to null.
     */
    private static ComMessage curMessage;

    /**
     * Created on first use and reused; its items are rebuilt on every show.
     */
    private static OPopupMenu markMenu;
    private static ActionListener actionListener;

    private static MessageToDoFrame toDoFrame;

    // 标记消息
    public static void showMarkMenu(ComMessage message, MouseEvent e) {
        curMessage = message;
        if (markMenu == null) {
            markMenu = new OPopupMenu();
        }
        if (actionListener == null) {
            createActionListener();
        }
        refreshMarkMenuItems();
        markMenu.show(e.getComponent(), e.getPoint().x, e.getPoint().y);
    }

    private static void refreshMarkMenuItems() {
        // Clearing first keeps exactly one item in the menu on every show.
        markMenu.removeAll();
        JMenuItem item = null;
        // An unseen message offers "mark read", and a seen one offers "mark unread"; all three
        // icons of the item use the same image.
        if (!MessageHelper.isSeen(curMessage)) {
            item = new OMenuItem(UIAdapterUtil.getInstance().getLocalString(
                    "Channel_Msg_Mark_Read"), new ImageIcon(
                    UIAdapterUtil.getInstance().getLocalImage(
                            "channel/list/message/menu_unread_blue.png")),
                    new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
                            "channel/list/message/menu_unread_blue.png")),
                    new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
                            "channel/list/message/menu_unread_blue.png")));
            item.setOpaque(false);
            // These command strings must match the ones tested in createActionListener, or the
            // click does nothing.
            item.setActionCommand("mark_read");
            item.addActionListener(actionListener);
            markMenu.add(item);
        } else {
            item = new OMenuItem(UIAdapterUtil.getInstance().getLocalString(
                    "Channel_Msg_Mark_Unread"), new ImageIcon(
                    UIAdapterUtil.getInstance().getLocalImage(
                            "channel/list/message/menu_unread_blue.png")),
                    new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
                            "channel/list/message/menu_unread_blue.png")),
                    new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
                            "channel/list/message/menu_unread_blue.png")));
            item.setOpaque(false);
            item.setActionCommand("mark_unread");
            item.addActionListener(actionListener);
            markMenu.add(item);
        }
    }

    private static void createActionListener() {
        actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Commands other than the two known ones are ignored.
                if (e.getActionCommand().equals("mark_read")) {
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            ChannelCache.getClassSingle(ChannelAppModel.class)
                                    .seenMessage(curMessage, true);
                            curMessage = null;
                        }
                    });

                } else if (e.getActionCommand().equals("mark_unread")) {
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            ChannelCache.getClassSingle(ChannelAppModel.class)
                                    .seenMessage(curMessage, false);
                            curMessage = null;
                        }
                    });
                }
            }
        };
    }

    // 待办事项提醒
    public static void showTodo(ComMessage message) {
        // One frame is reused for every message; refresh loads the new message before the frame is
        // shown.
        if (toDoFrame == null) {
            toDoFrame = new MessageToDoFrame();
        }
        toDoFrame.refresh(message);
        ChannelShowUtil.showFrameInApp(toDoFrame);
    }
}
