/*
 * Internal frame that lists notified messages from MessageCenter, 15 per page, grouped by creation
 * day into folders of an ODrawerFolderPane. showMessageList queries one page plus one extra row,
 * steps back to an earlier page if the current one is empty, lets updatePageState set the paging
 * buttons and drop the extra row, then builds one ODrawerItemList per day and shows the pane in
 * the work pane. actionPerformed routes the four buttons by action command. Delete-all removes
 * messages on a background thread while the UI switches at once to the no-message panel.
 * stateChanged reacts to events from the pane and item lists registered during listing.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.msgcenter.controller.NotificationController;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MessageListFrame extends ONormalFrame implements ChangeListener, ActionListener {
    /**
     * 国际化配置工具类
     */
    public static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * 查看消息列表上一页按钮
     */
    private OButtonEx previous;
    /**
     * 查看消息列表下一页按钮
     */
    private OButtonEx next;

    /**
     * 查看消息列表删除全部
     */
    private OButtonEx deleteAll;

    /**
     * 关闭按钮
     */
    private OButtonEx close;
    /**
     * 获取消息中心
     */
    private MessageCenter center = MessageCenter.getInstance();

    /**
     * Receives unread counts from this frame and read events from each item list built in
     * showMessageList.
     */
    private NotificationController controller;
    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * 每页显示条数
     */
    private int pageCount = 15;
    /**
     * 处理中显示的等待
     */
    private OWaiting waiting;


    /**
     * Buttons are placed with absolute bounds: previous at x=10 and next 10px after it, while
     * delete-all and close are right-aligned. For example, width 800, closeW 60 and deleteAllW 80
     * put close at 695 and delete-all at 605 to 685, leaving a 10px gap.
     */
    public MessageListFrame(int width, int height, NotificationController controller) {
        super(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Notification"), "MessageListFrame", true, new boolean[]{false, false, false});
        this.controller = controller;
        this.setSize(width, height);
        this.setIconifiable(false);
        this.setMaximizable(false);

        previous = new OButtonEx(adapterUtil.getGlobalString("Desktop_MessageCenter_MsgList_Btn_Last"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        next = new OButtonEx(adapterUtil.getGlobalString("Desktop_MessageCenter_MsgList_Btn_Next"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        deleteAll = new OButtonEx(adapterUtil.getGlobalString("Global_Button_DelAll"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        close = new OButtonEx(adapterUtil.getGlobalString("Global_Button_Close"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // All four buttons share the global minimum function-button height; only the widths come
        // from each button's font and text.
        int buttonh = adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        int previousW = adapterUtil.getButtonW("FUNCTION", previous.getFont(), previous.getText());
        int deleteAllW = adapterUtil.getButtonW("FUNCTION", deleteAll.getFont(), deleteAll.getText());
        int closeW = adapterUtil.getButtonW("FUNCTION", close.getFont(), close.getText());

        previous.setBounds(10, 10, previousW, buttonh);
        previous.setActionCommand("previous");
        previous.addActionListener(this);

        next.setBounds(20 + previousW, 10, adapterUtil.getButtonW("FUNCTION", next.getFont(), next.getText()), buttonh);
        next.setActionCommand("next");
        next.addActionListener(this);

        deleteAll.setBounds(width - 20 - closeW - deleteAllW - 35, 10, deleteAllW, buttonh);
        deleteAll.setActionCommand("deleteAll");
        deleteAll.addActionListener(this);

        close.setBounds(width - closeW - 10 - 35, 10, closeW, buttonh);
        close.setActionCommand("close");
        close.addActionListener(this);

        this.getFuncpane().add(previous);
        this.getFuncpane().add(next);
        this.getFuncpane().add(deleteAll);
        this.getFuncpane().add(close);

        // The waiting panel is the glass pane and stays hidden until a delete-all is running.
        waiting = new OWaiting(adapterUtil.getGlobalString("Global_Wait_Loading"));
        waiting.setVisible(false);
        this.setGlassPane(waiting);

    }

    /**
     * An event from the folder pane swaps in the no-message panel and disables delete-all; an
     * event from an item list rebuilds the current page from the store.
     */
    public void stateChanged(ChangeEvent ce) {
        if (ce.getSource() instanceof ODrawerFolderPane) {
            JPanel panel = noMessagePanel();
            getWorkpane().removeAll();
            setWorkPane(panel);
            deleteAll.setEnabled(false);
            this.revalidate();
        } else if (ce.getSource() instanceof ODrawerItemList) {
            showMessageList();
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * 功能：没有消息提示界面
     */
    public JPanel noMessagePanel() {
        // Null layout with fixed positions, so the icon and text do not move when the frame is
        // resized.
        JPanel p = new JPanel();
        p.setLayout(null);
        Image img = adapterUtil.getGlobalImage("basic/dialog/warning.png");
        JLabel imagelabel = new JLabel(new ImageIcon(img));
        JLabel label = new JLabel();
        label.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
        label.setForeground(new Color(0x22, 0x22, 0x22));
        label.setText(adapterUtil.getGlobalString("Desktop_MessageCenter_No_Message"));

        imagelabel.setBounds(180, 250, 50, 50);
        label.setBounds(260, 250, 400, 50);
        p.add(imagelabel);
        p.add(label);
        p.setBackground(adapterUtil.getGlobalColor("WHITE"));
        p.setBorder(null);
        return p;
    }

    /**
     * 功能：取消息列表上一页的按钮
     *
     * @return 上一页按钮
     */
    public OButtonEx getPrevious() {
        return previous;
    }

    /**
     * 功能：取消息列表下一页的按钮
     *
     * @return 下一页按钮
     */
    public OButtonEx getNext() {
        return next;
    }

    /**
     * 功能：取消息列表删除全部的按钮
     *
     * @return 删除全部按钮
     */
    public OButtonEx getDeleteAll() {
        return deleteAll;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The unread count is set to 0 before the deletion starts, so the controller shows no
        // unread messages even while the thread runs.
        if ("deleteAll".equals(e.getActionCommand())) {
            controller.setUnReadNum(0);
            waiting.setVisible(true);
            Thread deleteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same notified = 1 condition as the listing query, so it removes
                    // every message the list can show; a failure is only logged.
                    boolean bool = center.deleteMessageByCondition("notified = 1");
                    if (!bool) {
                        OriLog.getLogger(NotificationController.class).error(" delete all messages error!");
                    }
                    // The waiting panel is hidden on the event dispatch thread, because Swing
                    // components must only be changed there.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            waiting.setVisible(false);
                        }
                    });
                }
            });
            deleteThread.setName("messagecenter-deleteall");
            deleteThread.start();
            // The work pane and buttons change right away without waiting for the thread, so the
            // list looks empty before the deletion has finished.
            getWorkpane().removeAll();
            setWorkPane(this.noMessagePanel());
            deleteAll.setEnabled(false);
            previous.setEnabled(false);
            next.setEnabled(false);
            this.revalidate();
            this.repaint();
        } else if ("previous".equals(e.getActionCommand())) {
            // Page 1 never goes lower here because updatePageState disables previous when page is
            // 1.
            page--;
            this.showMessageList();
        } else if ("next".equals(e.getActionCommand())) {
            page++;
            this.showMessageList();
        } else if ("close".equals(e.getActionCommand())) {
            this.close();
        }
    }

    /**
     * 功能：创建消息并添加到列表中
     */
    private void createItemToList(Message msg, ODrawerFolderPane pane, ODrawerItemList itemlist) {
        // The content is cast to String, so a message with any other content type throws
        // ClassCastException here.
        String item_id = msg.getId();
        String item_title = msg.getTitle();
        String item_content = (String) msg.getContent();
        boolean item_checked = msg.isChecked();
        Date item_date = msg.getCreatetime();
        List<String> itemContent = new ArrayList<String>();
        itemContent.add(item_title);
        itemContent.add(item_content);
        // The id is recorded in the pane's list and the item is added with null as its second
        // argument.
        pane.getLists().add(msg.getId());
        itemlist.addItem(item_id, null, itemContent, item_checked, item_date);
    }

    /**
     * 功能：读取信息并列表显示
     */
    public void showMessageList() {
        ODrawerFolderPane pane = new ODrawerFolderPane();
        pane.setAnimated(true);
        // The offset skips earlier pages and the limit is pageCount + 1. For example, page 3
        // queries offset 30, limit 16, so a 16th row shows that a page 4 exists.
        int start = (page - 1) * pageCount;
        int end = pageCount + 1;
        List<Message> msglist = center.queryMessage("notified = 1 order by createtime desc limit " + end + " offset " + start);
        // If the page is empty, for example after its last messages were deleted, it steps back
        // one page at a time until it finds rows or reaches page 1.
        while (msglist == null || msglist.isEmpty()) {
            if (page > 1) {
                page--;
                start = (page - 1) * pageCount;
                end = pageCount + 1;
                msglist = center.queryMessage("notified = 1 order by createtime desc limit " + end + " offset " + start);
            } else {
                break;
            }
        }
        // A null result on page 1 becomes an empty list, so updatePageState and the loop below can
        // run.
        if (msglist == null) {
            msglist = new ArrayList<Message>();
        }
        this.updatePageState(msglist);

        // now starts at midnight today; messages created after it are grouped under the Today
        // caption.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);

        String capName = adapterUtil.getGlobalString("Desktop_MessageCenter_Today");
        ODrawerItemList itemlist = new ODrawerItemList();
        itemlist.getModel().addChangeListener(pane);
        itemlist.getModel().addSelectionListener(pane);
        // Messages come newest first. While they fall after now they go into the current list. An
        // older message closes the current list as a folder, starts a new list (except for the
        // first message, which reuses the empty one), sets a Y/M/D caption, and moves now to that
        // day's midnight. For example, two messages from today and one from an earlier day give
        // Today(2) and a dated folder with count 1.
        for (int x = 0; x < msglist.size(); x++) {
            Calendar tmp = Calendar.getInstance();
            tmp.setTime(msglist.get(x).getCreatetime());
            if (now.before(tmp)) {
                createItemToList(msglist.get(x), pane, itemlist);
                // On the last message the open list must be closed here, because no later message
                // would trigger the else branch.
                if (x == msglist.size() - 1) {
                    int sum = itemlist.getItems().size();
                    if (sum > 0) {
                        itemlist.addContactFolderUpdateListener(pane);
                        itemlist.setSize(itemlist.getCompWidth(), itemlist.getComHeight());
                        itemlist.addReadListener(controller);
                        itemlist.addChangeListener(this);
                        pane.addFolder(capName + "(" + sum + ")", itemlist);
                    }
                }
            } else {
                int sum = itemlist.getItems().size();
                if (sum > 0) {
                    itemlist.addContactFolderUpdateListener(pane);
                    itemlist.setSize(itemlist.getCompWidth(), itemlist.getComHeight());
                    itemlist.addReadListener(controller);
                    itemlist.addChangeListener(this);
                    pane.addFolder(capName + "(" + sum + ")", itemlist);
                }
                if (x != 0) {
                    itemlist = null;
                    itemlist = new ODrawerItemList();
                    itemlist.getModel().addChangeListener(pane);
                    itemlist.getModel().addSelectionListener(pane);
                }
                // Calendar.MONTH counts from 0, so 1 is added for the caption.
                int month = tmp.get(Calendar.MONTH) + 1;
                capName = tmp.get(Calendar.YEAR) + "/" + month + "/" + tmp.get(Calendar.DATE);
                createItemToList(msglist.get(x), pane, itemlist);

                if (x == msglist.size() - 1) {
                    int count = itemlist.getItems().size();
                    if (count > 0) {
                        itemlist.addContactFolderUpdateListener(pane);
                        itemlist.setSize(itemlist.getCompWidth(), itemlist.getComHeight());
                        itemlist.addReadListener(controller);
                        itemlist.addChangeListener(this);
                        pane.addFolder(capName + "(" + count + ")", itemlist);
                    }
                }
                tmp.set(Calendar.HOUR_OF_DAY, 0);
                tmp.set(Calendar.MINUTE, 0);
                tmp.set(Calendar.SECOND, 0);
                now = tmp;
            }
        }
        // The unread count covers all notified, unchecked messages in the store, not just this
        // page.
        int i = center.countMessage("notified = 1 and checked = 0");
        controller.setUnReadNum(i);
        JScrollPane jsp = null;
        // With no folders the no-message panel is shown and all paging buttons are disabled,
        // overriding what updatePageState set.
        if (pane.getTabs().isEmpty()) {
            this.getDeleteAll().setEnabled(false);
            previous.setEnabled(false);
            next.setEnabled(false);
            setWorkPane(this.noMessagePanel());
        } else {
            pane.addChangeListener(this);
            this.getDeleteAll().setEnabled(true);
            jsp = new JScrollPane(pane);
            OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
            OScrollBar hBar = new OScrollBar(JScrollBar.HORIZONTAL, Color.GRAY);
            jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            jsp.setVerticalScrollBar(vBar);
            jsp.setHorizontalScrollBar(hBar);
            jsp.setBorder(null);
            // The old content is removed before the scroll pane is set, so two lists are never
            // shown together.
            if (getWorkpane() != null) {
                getWorkpane().removeAll();
            }
            setWorkPane(jsp);
        }
        this.updateUI();
    }


    /**
     * 功能：更新翻页按钮状态
     */
    private void updatePageState(List<Message> msglist) {
        // Previous is enabled only past page 1.
        if (page > 1) {
            previous.setEnabled(true);
        } else {
            previous.setEnabled(false);
        }

        // This changes the caller's list: with 16 rows next is enabled and the row at index 15 is
        // removed, leaving 15; with 9 rows next is disabled and nothing is removed.
        int size = msglist.size();

        // One extra row is queried to tell whether a next page exists; drop it before display
        if (size > pageCount) {
            next.setEnabled(true);
            msglist.remove(pageCount);
        } else {
            next.setEnabled(false);
        }
    }
}
