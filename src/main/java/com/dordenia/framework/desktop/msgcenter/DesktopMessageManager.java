package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.msgcenter.comp.MessageListFrame;
import com.dordenia.framework.desktop.msgcenter.comp.MessagePop;
import com.dordenia.framework.desktop.taskbar.widget.view.ONotificationButton;
import com.dordenia.framework.desktop.utils.DesktopHandler;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.BroadcastPolicy;
import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.core.MessageModuleManager;
import com.dordenia.framework.msgcenter.core.NotifyUserPolicy;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.listener.MessageChangeEvent;
import com.dordenia.framework.msgcenter.listener.MessageChangeListener;
import com.dordenia.framework.msgcenter.listener.MessageNotifyEvent;
import com.dordenia.framework.msgcenter.listener.MessageNotifyListener;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 系统通知管理类
 */
public class DesktopMessageManager implements MessageNotifyListener, MessageChangeListener, ActionListener, UserChangedListener {

    private MessageCenter messageCenter;

    private ONotificationButton notifyBtn;

    private MessagePop messagePop;
    /**
     * 通知消息列表
     */
    private MessageListFrame listFrame;
    /**
     * 未读消息数量
     */
    private int uncheckCount = 0;

    private OBaseFrame loginFrame;

    private OBaseFrame unregisterAlertFrame;

    private OBaseDesktopFrame desktopFrame;

    /**
     * Last user message that arrived while the desktop frame was minimized. On restore it picks
     * which group the message list opens on, and it is then cleared. A later message overwrites an
     * earlier one.
     */
    private Message iconifiedMessage;

    private ONativeFunctions nativeFunc;

    /**
     * Registers with the MessageCenter singleton at once. The button must be non-null because init
     * uses it straight away.
     */
    public DesktopMessageManager(ONotificationButton btn) {
        this.messageCenter = MessageCenter.getInstance();

        this.notifyBtn = btn;

        this.init();
    }

    private void init() {
        // 注册监听器
        this.messageCenter.registerMessageNotifyListener(this);
        this.messageCenter.registerMessageChangeListener(this);
        CloudUserManageService.getInstance().addUserChangedListener(this);
        // 获取未读消息数量
        this.uncheckCount = messageCenter.countMessage("notified = 1 and checked = 0");
        // 提示未读消息
        this.notifyBtn.actionNotification(this.uncheckCount, ONotificationButton.NOTIFICATION_DATA_UPDATE);

        desktopFrame = DesktopHandler.getInstance().getDeskTopModel().getDesktopFrame();
        desktopFrame.addWindowStateListener(new WindowStateListener() {

            @Override
            public void windowStateChanged(WindowEvent e) {
                // Only a restore from minimized to normal opens the list. Other state changes
                // leave the pending message in place.
                if (e.getOldState() == JFrame.ICONIFIED && e.getNewState() == JFrame.NORMAL) {
                    if (iconifiedMessage != null) {
                        if (iconifiedMessage != null) {
                            showMessageList();
                        }
                    }
                    iconifiedMessage = null;
                }
            }
        });

        this.notifyBtn.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                showMessageList();
            }
        });

        this.messagePop = MessagePop.getInstance();
        this.messagePop.getNoticePane().addActionListener(this);
    }

    /**
     * 如何处理MessageNotifyEvent事件
     *
     * @param mne
     */
    @Override
    public void notifyMessage(MessageNotifyEvent mne) {
        // Only broadcast type 0 is handled and all other types are ignored. Notify-user type 0
        // means a service command, and any other type is shown to the user.
        Message message = mne.getMessage();
        NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
        int notifyUserType = npolicy.getType();
        BroadcastPolicy bpolicy = message.getBroadcastPolicy();
        int broadcastType = bpolicy.getType();

        switch (broadcastType) {
            case 0:
                if (notifyUserType == NotifyUserPolicy.NOTIFYUSERPOLICY_NO) {
                    // 系统相关通知
                    this.notifyService(message);
                } else {
                    // 通知用户
                    this.notifyUser(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通知用户
     *
     * @param message
     */
    private void notifyUser(Message message) {
        // 添加到消息列表中

        this.addMessageToList(message);


        // The stored unread count is raised by one for every user message, even for type
        // combinations below that show nothing more.
        NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
        int notifyUserType = npolicy.getType();
        int dataType = message.getDataType();

        // 是否收起
        boolean iconified = desktopFrame.getState() == JFrame.ICONIFIED;
        // 更新通知按钮的数量
        this.updateNotifyBtnState(this.uncheckCount + 1);

        // 闪烁或者提示框提示
        if (notifyUserType == NotifyUserPolicy.NOTIFYUSERPOLICY_DIALOG && dataType == 0) {
            // 收起则通知屏幕
            if (iconified) {
                notifyDesktopFrame();
                // Stored after flashing so that restoring the window opens the list on this
                // message's group.
                iconifiedMessage = message;
            }

            // 通知按钮使未读消息加一

            this.notifyBtn.actionNotification(1, ONotificationButton.NOTIFICATION_DATA_INSERT);
        } else if (notifyUserType == NotifyUserPolicy.NOTIFYUSERPOLICY_DIALOG && dataType == 4) {
            // 内容为窗口时，已收起则通知桌面
            if (message.getContent() instanceof OBaseFrame) {
                if (iconified) {
                    notifyDesktopFrame();
                    iconifiedMessage = message;
                } else { // 如果不是最小化，直接打开窗口
                    OBaseFrame frame = (OBaseFrame) message.getContent();
                    frame.open(2);
                }
                // 通知按钮使未读消息加一
                notifyBtn.actionNotification(1, ONotificationButton.NOTIFICATION_DATA_INSERT);
            }
        } else if (notifyUserType == NotifyUserPolicy.NOTIFYUSERPOLICY_MENU && dataType == 0) { // 弹出菜单通知
            if (iconified) { // 收起则通知桌面
                notifyDesktopFrame();
                iconifiedMessage = message;
            } else { // 如果不是最小化，直接弹出提示
                // Final copy so the Runnable can capture it. The popup and the badge insert both
                // run later on the event thread.
                final Message msg = message;
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        showPopupMenu(msg);
                        // 通知按钮使未读消息加一
                        notifyBtn.actionNotification(1, ONotificationButton.NOTIFICATION_DATA_INSERT);
                    }
                });
            }
        }
    }

    /**
     * 通知service
     *
     * @param message
     */
    private void notifyService(Message message) {
        // CloudUserManage commands are ignored while the "session" pane is current.
        if (message.getSource().equals("CloudUserManage")) {
            if (FrameManager.getInstance().getCurDesktopPaneKey().equals("session"))
                return;
            if (message.getCommand().equals("reenter_password")) {
                showReenterPasswordDialog();
            } else if (message.getCommand().equals("cydowuser_unregistered")) {
                showUserUnRegisteredDialog();
            } else if (message.getCommand().equals("update_userinfo")) {
                DesktopHandler.getInstance().updateUserInfo();
            }

        } else if (message.getSource().equals("PipsUserManage")) {
            if (message.getCommand().equals("update_userinfo")) {
                // A PipsUserManage update only refreshes user info when no cloud user is logged
                // in.
                if (CloudUserManageService.getInstance().getCurrentUser() == null)
                    DesktopHandler.getInstance().updateUserInfo();
            }
        }
    }

    /**
     * 添加消息到列表
     *
     * @param message
     */
    private void addMessageToList(Message message) {
        // The list is only updated while it is open, and it gets a clone rather than the notified
        // instance.
        if (this.listFrame != null && !this.listFrame.isClosed()) {
            // 添加到消息列表
            Message newMsg = message.clone();
            this.listFrame.addMessage(newMsg);
        }
    }

    /**
     * 更新通知按钮状态
     *
     * @param uncheckCount
     */
    public void updateNotifyBtnState(int uncheckCount) {
        // The button only gets 0 or 1, sent when the count crosses zero. A count of zero or below
        // is treated as none. For example, 3→5 sends nothing, 0→2 sends 1, and 2→0 sends 0.
        if (uncheckCount == this.uncheckCount) {
            return;
        }
        // 更新通知按钮的内容
        if (this.uncheckCount > 0 && uncheckCount <= 0) {
            this.notifyBtn.actionNotification(0, ONotificationButton.NOTIFICATION_DATA_UPDATE);
        } else if (this.uncheckCount <= 0 && uncheckCount > 0) {
            this.notifyBtn.actionNotification(1, ONotificationButton.NOTIFICATION_DATA_UPDATE);
        }
        this.uncheckCount = uncheckCount;
    }

    /**
     * 添加消息
     *
     * @param mce
     */
    @Override
    public void addMessage(MessageChangeEvent mce) {
        List<String> ids = mce.getMessageIds();
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids) {
                // 转义单引号，防止拼接查询条件时被注入
                String safeId = id == null ? null : id.replace("'", "''");
                // Each id is looked up separately, and only the first match is added to the open
                // list.
                List<Message> msgList = this.messageCenter.queryMessage("id = '" + safeId + "'");
                if (msgList != null && !msgList.isEmpty()) {
                    if (this.listFrame != null && !this.listFrame.isClosed()) {
                        this.listFrame.addMessage(msgList.get(0));
                    }
                }
            }
        }
    }

    /**
     * 删除消息
     *
     * @param mce
     */
    @Override
    public void deleteMessage(MessageChangeEvent mce) {
        // 更新通知按钮状态
        int count = this.messageCenter.countMessage("notified = 1 and checked = 0");
        // The count is requeried from the store instead of adjusted, so it matches the unread rows
        // left after the deletion.
        if (this.uncheckCount != count) {
            this.updateNotifyBtnState(count);
        }
        // 从通知列表中删除
        if (this.listFrame != null && !this.listFrame.isClosed()) {
            if (mce.getMessageIds() != null) {
                for (String messageId : mce.getMessageIds()) {
                    this.listFrame.deleteMessage(messageId);
                }
            }
        }
    }

    /**
     * 修改通知
     *
     * @param mce
     */
    @Override
    public void updateMessage(MessageChangeEvent mce) {
    }

    /**
     * 展示通知列表
     */
    public void showMessageList() {
        // An open list is reused and brought forward rather than recreated. Either way it first
        // switches to the group of the message received while minimized.
        if (this.listFrame != null && !this.listFrame.isClosed()) {
            if (iconifiedMessage != null) {
                this.listFrame.switchModule(iconifiedMessage.getGroupId());
            }
            this.listFrame.active();

        } else {
            // 创建通知列表
            this.listFrame = new MessageListFrame();
            if (iconifiedMessage != null) {
                this.listFrame.switchModule(iconifiedMessage.getGroupId());
            }
            // Lets the list's "readfromlist" and "deleteallfromlist" commands reach
            // actionPerformed.
            this.listFrame.addActionListener(this);
            // 打开通知列表
            this.listFrame.open();

        }
        // Cleared on both paths so a later restore does not switch groups again.
        iconifiedMessage = null;
    }

    /**
     * 展示弹出菜单
     *
     * @param message
     */
    public void showPopupMenu(Message message) {
        // A popup needs both a module accessor and display parameters. Otherwise nothing is shown.
        IMessageModuleAccessor accessor = MessageModuleManager.getInstance().getAccessor(message.getModuleId());
        if (accessor != null) {
            MenuDispParam menuDispParam = accessor.getMenuDispParam(message);
            if (menuDispParam != null) {
                this.messagePop.getNoticePane().setMessage(message, menuDispParam);
                // An already visible popup gets the new message and delayAnimation instead of
                // being shown again. A new popup only appears on the "desktop" pane.
                if (this.messagePop.isVisible()) {
                    this.messagePop.delayAnimation();
                } else {
                    if (FrameManager.getInstance().getCurDesktopPaneKey().equals("desktop"))
                        this.messagePop.showPopPane();
                }
            }

        }
    }

    private void notifyDesktopFrame() {
        // Created on first use.
        if (this.nativeFunc == null) {
            this.nativeFunc = new ONativeFunctions();
        }
        this.nativeFunc.flashWindow(UIAdapterUtil.getInstance().getGlobalString("System_Name"), Integer.MAX_VALUE);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        Object source = e.getSource();

        // Marks the message checked in the open list as well as in the store. Read commands lower
        // the count locally by one rather than requerying.
        if ("readfrommenu".equals(cmd)) {
            if (source != null && source instanceof Message) {
                Message message = (Message) source;
                // 更新通知信息列表
                if (this.listFrame != null && !this.listFrame.isClosed()) {
                    this.listFrame.checkedMessage(message);
                }
                // 更新通知信息属性
                this.messageCenter.updateMessage(message);
            }
            // 更新通知按钮的通知数量
            this.updateNotifyBtnState(this.uncheckCount - 1);
        } else if ("readfromlist".equals(cmd)) {
            if (source != null && source instanceof Message) {
                Message message = (Message) source;
                // 更新通知信息属性
                this.messageCenter.updateMessage(message);
            }
            // 更新通知按钮的通知数量
            this.updateNotifyBtnState(this.uncheckCount - 1);
        } else if ("deleteallfromlist".equals(cmd)) {
            // 更新通知状态
            int count = messageCenter.countMessage("notified = 1 and checked = 0");
            // Deleting everything from the list requeries the unread count.
            if (this.uncheckCount != count) {
                this.updateNotifyBtnState(count);
            }
        }
    }

    private void showReenterPasswordDialog() {
        // The ticket is checked here and again on the event thread after the frame is built, so
        // the frame is not opened if a login happened in between.
        String ticket = CloudUserManageService.getInstance().getAccessTicket();
        if (ticket == null || ticket.isEmpty()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // One relogin frame is created and reopened once it has been closed. An open
                    // frame is left as it is. It locks the system while shown.
                    if (loginFrame == null) {
                        boolean iconified = desktopFrame.getState() == JFrame.ICONIFIED;
                        if (iconified) {
                            notifyDesktopFrame();
                        }
                        loginFrame = UserCloudFrameFactory.createReLoginCloudUserFrame();
                        String ticketNow = CloudUserManageService.getInstance().getAccessTicket();
                        if (ticketNow == null || ticketNow.isEmpty()) {
                            loginFrame.setLockSystem(true);
                            loginFrame.open();
                        }
                    } else if (loginFrame.isClosed()) {
                        String ticketNow = CloudUserManageService.getInstance().getAccessTicket();
                        if (ticketNow == null || ticketNow.isEmpty()) {
                            loginFrame.setLockSystem(true);
                            loginFrame.open();
                        }
                    }
                }
            });

        }
    }

    /**
     * Same flow as the relogin dialog, using its own frame.
     */
    private void showUserUnRegisteredDialog() {
        String ticket = CloudUserManageService.getInstance().getAccessTicket();
        if (ticket == null || ticket.isEmpty()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (unregisterAlertFrame == null) {
                        boolean iconified = desktopFrame.getState() == JFrame.ICONIFIED;
                        if (iconified) {
                            notifyDesktopFrame();
                        }

                        unregisterAlertFrame = UserCloudFrameFactory.createCheckedUserUnRegisteredFrame();
                        String ticketNow = CloudUserManageService.getInstance().getAccessTicket();
                        if (ticketNow == null || ticketNow.isEmpty()) {
                            unregisterAlertFrame.setLockSystem(true);
                            unregisterAlertFrame.open();
                        }
                    } else if (unregisterAlertFrame.isClosed()) {
                        String ticketNow = CloudUserManageService.getInstance().getAccessTicket();
                        if (ticketNow == null || ticketNow.isEmpty()) {
                            unregisterAlertFrame.setLockSystem(true);
                            unregisterAlertFrame.open();
                        }
                    }
                }
            });

        }
    }

    /**
     * 跳转到app的某个功能处理任务
     */
    public static void skipToApp(Message message) {
        // 带执行命令的，执行相关命令
        String jsonStr = message.getCommand();
        // The command is JSON with "params", "appname", "action" and "openflag". The message id is
        // appended as the last param. For example, params [1] with a blank action becomes [1, id]
        // passed to execApplication. A non-blank action calls execAction instead. Parse errors are
        // logged and the message is otherwise ignored.
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray jsonArr = json.getJSONArray("params");
                jsonArr.put(message.getId());
                Object[] params = jsonArr.getList().toArray();
                String appname = json.getString("appname");
                String active = json.getString("action");
                Boolean openflag = json.getBoolean("openflag");
                if (active != null && !active.trim().equals(""))// 根据是否包含action来执行app的方法还是打开界面
                    OAppManager.getInstance().execAction(appname, active, params, openflag);
                else
                    OAppManager.getInstance().execApplication(appname, params);
            } catch (JSONException ex) {
                OriLog.getLogger(DesktopMessageManager.class).error(OriLog.logStack(ex));
            }
        }

    }

    @Override
    public void userStateChanged(UserChangedEvent event) {
        // 用户信息变更（登录、改名、换头像）后刷新桌面头像和名称
        if (event.getId() == 1) {
            DesktopHandler.getInstance().updateUserInfo();
        }
    }
}
