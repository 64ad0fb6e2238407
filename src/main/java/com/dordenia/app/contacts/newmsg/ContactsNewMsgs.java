/*
 * Shows one received contact message in a single frame instance kept in a static field and reached
 * through the static openMessage. openMessage does lookups and status changes on the calling
 * thread and posts UI work to the Swing event thread. It skips repeat requests, alerts on a
 * deleted message, a cloud status of 2 or 3, a server error or no network, and marks unread
 * messages read. It then launches OriContacts and builds or activates the frame in a callable
 * given to loadDefaultData. A glass pane masks input while loading, and close() clears the static
 * instance so the next open builds a new frame.
 */
package com.dordenia.app.contacts.newmsg;

import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.main.ContactsIFrame;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * 新消息通知窗口：
 *
 * 单例窗口，使用静态方法获取窗口实例
 *
 * 下部按钮面板中的按钮右对齐。
 *
 */
public class ContactsNewMsgs extends ONormalFrame {

    private static Logger logger = OriLog.getLogger(ContactsNewMsgs.class);
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private ContactsNewMsgsPane msgsPane;
    private JScrollPane scrollPane;

    private OWaiting waiting;

    private ContactsMsgController controller;
    /**
     * The single shared instance: null when no frame exists or after close(), and read by the
     * event-thread runnables at the moment they run, not when they are posted.
     */
    private static ContactsNewMsgs newMsgs;
    /**
     * The status alert opened by openMessage, kept only until that alert's doAfterClose runs.
     */
    private static OConfirmFrame alertFrame;

    /**
     * The content pane captured at the end of the constructor, so showMessageContentPane can put
     * it back after showTipPane has replaced it.
     */
    private Container messageContentPane;
    private JLabel tipPane;
    /**
     * The global SPACING size, used as the unit for button gaps and offsets in ButtonPaneLayout.
     */
    private int space;

    private JPanel buttonPane;
    private OButtonEx saveToLocalBtn;
    private OButtonEx giveUpBtn;
    private OButtonEx lookDetailBtn;

    public ContactsNewMsgs() {
        super("", "ContactsIFrame", true, new boolean[] { true, true, false });
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        setTitle(adapterUtil.getLocalString("Contacts_Msg_Title"));
        setSize(adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_HEIGHT"));
        space = adapterUtil.getGlobalBaseSize("SPACING");
        controller = new ContactsMsgController(this);
        msgsPane = new ContactsNewMsgsPane(controller);
        scrollPane = new JScrollPane(msgsPane);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        OScrollBar scrollBar = new OScrollBar(OScrollBar.VERTICAL);
        scrollPane.setVerticalScrollBar(scrollBar);
        setWorkPane(scrollPane);

        setMaximizable(false);
        setIconifiable(false);

        isClosed = true;

        // The inherited function pane is emptied and given ButtonPaneLayout, which places the
        // three buttons itself by absolute bounds.
        buttonPane = getFuncpane();
        buttonPane.removeAll();
        buttonPane.setLayout(new ButtonPaneLayout());

        saveToLocalBtn = new OButtonEx(adapterUtil.getLocalString("Contacts_Msg_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToLocalBtn.setActionCommand("Save");
        // All three buttons share the controller as listener and are told apart by their action
        // commands.
        saveToLocalBtn.addActionListener(controller);

        lookDetailBtn = new OButtonEx(adapterUtil.getLocalString("Contacts_Msg_LookDetail"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        lookDetailBtn.setActionCommand("LookDetail");
        lookDetailBtn.addActionListener(controller);

        giveUpBtn = new OButtonEx(adapterUtil.getLocalString("Contacts_Msg_Giveup"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        giveUpBtn.setActionCommand("Giveup");
        giveUpBtn.addActionListener(controller);

        buttonPane.add(saveToLocalBtn);
        buttonPane.add(lookDetailBtn);
        buttonPane.add(giveUpBtn);
        // 等待框
        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
        waiting.setVisible(false);
        // The glass pane centres the waiting box in the middle cell of a 30/40/30 grid and covers
        // the whole frame when showWaiting makes it visible.
        final JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // The empty mouse, motion and key listeners make the glass pane consume those events, so
        // the frame underneath takes no clicks or keys while the mask is up.
        glassPane.addMouseListener(new MouseAdapter() {
            // 遮罩
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // Disabling focus traversal keys keeps Tab from moving focus off the mask to the controls
        // beneath it.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                // 遮罩显示时由遮罩获取焦点
                evt.getComponent().requestFocusInWindow();
            }
        });
        setGlassPane(glassPane);
        messageContentPane = getContentPane();
    }

    public ContactsNewMsgsPane getMsgsPane() {
        return msgsPane;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public void open() {
        // After the base open, the frame is locked to the contacts main frame taken from
        // ContactsCacheManager.
        super.open();
        ContactsIFrame frame = ContactsCacheManager.getAppFrame();
        lockFrame(frame);
    }

    @Override
    public void close() {
        // Hides the mask if it is still up and drops the static instance, so a later openMessage
        // creates a new frame rather than reusing this one.
        super.close();
        if (waiting.isVisible()) {
            showWaiting(false);
        }
        newMsgs = null;
    }

    public void showWaiting(boolean show) {
        // Both the glass pane and the waiting box are toggled, because the box sits inside the
        // glass pane and shows only when both are visible.
        getGlassPane().setVisible(show);
        waiting.setVisible(show);
    }

    public void showMessageContentPane(TransMessage transMessage) {
        // A message without business data gets Save and Give up, and a message with data gets only
        // Look detail.
        boolean isBizDataNull = transMessage.getBizData() == null;
        handleFunctionButton(isBizDataNull);
        // Restores the pane saved in the constructor, which undoes an earlier showTipPane.
        setContentPane(messageContentPane);
    }

    public void showTipPane() {
        // The tip label is built on first use and then reused.
        if (tipPane == null) {
            tipPane = new JLabel(adapterUtil.getLocalString("Contacts_Msg_Tip_Unversion"));
            tipPane.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            tipPane.setHorizontalAlignment(SwingConstants.CENTER);
        }
        setContentPane(tipPane);
    }

    private void handleFunctionButton(boolean isBizDataNull) {
        saveToLocalBtn.setVisible(isBizDataNull);
        giveUpBtn.setVisible(isBizDataNull);
        lookDetailBtn.setVisible(!isBizDataNull);
    }

    /**
     * The runnable checks newMsgs when it runs, since the frame may be closed and the field
     * cleared before then.
     */
    private static void hideWaitingLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (newMsgs != null) {
                    newMsgs.showWaiting(false);
                }
            }
        });
    }

    /**
     * Synchronized on the class, so calls from several threads pass the checks one at a time; the
     * posted runnables still run later on the event thread, outside that lock.
     */
    public static synchronized void openMessage(final String msgId, final String noticeId, final OBaseFrame callFrame) {
        // While an open frame exists, a locked frame is only brought forward, and a request for a
        // message it is not already showing puts up the loading mask.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if ((newMsgs != null && !newMsgs.isClosed())) {
                    if (newMsgs.isFrameLocking()) {
                        newMsgs.active();
                        return;
                    }
                    if (!newMsgs.controller.isShowingMsg(msgId)) {
                        newMsgs.showWaiting(true);
                    }
                }
            }
        });
        // The field is read once so both tests see the same instance; a locked frame, or one
        // already showing msgId, ends the call here.
        final ContactsNewMsgs current = newMsgs;
        if (current != null && !current.isClosed()
                && (current.isFrameLocking() || current.controller.isShowingMsg(msgId))) {
            return;
        }
        // A closed leftover is dropped so the callable below creates a fresh frame.
        if (newMsgs != null && newMsgs.isClosed()) {
            newMsgs = null;
        }
        final TransMessage transMessage = ContactsProcessor.getTransMessage(msgId);
        // A null lookup means the message is gone: the mask is hidden and a warning alert opens
        // over callFrame.
        if (transMessage == null) {
            hideWaitingLater();
            String alertMessage = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Deleted");
            OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
            showAlertFrame(alertMessage, confirmType, callFrame);
            return;
        }
        JSONObject bizData = transMessage.getBizData();
        // Only messages without business data query the cloud status.
        if (bizData == null) {
            try {
                final int cloudStatus = ContactsProcessor.getTransMessageStatus(msgId);
                // Status 2 or 3 is copied locally, its notice is removed from the message center
                // and alert 27 or 28 is shown, which ends the open; any other status falls through
                // to the normal path.
                if (cloudStatus == 2 || cloudStatus == 3) {
                    ContactsProcessor.changeTransMessageStatusToLocal(transMessage.getMsgid(), cloudStatus);
                    // 从消息中心删除对应通知
                    MessageCenter.getInstance().deleteMessageById(noticeId, true);
                    hideWaitingLater();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The alert stays in the static field until its doAfterClose clears
                            // it.
                            alertFrame = ContactsAlertFactoty.alert(cloudStatus == 2 ? 27 : 28, callFrame);
                            alertFrame.setFrameExecuter(new OBaseFrameExecuter() {
                                @Override
                                public void doBeforeClose() {
                                }

                                @Override
                                public void doAfterClose() {
                                    alertFrame = null;
                                }
                            });
                        }
                    });
                    return;
                }
            } catch (final Exception e) {
                try {
                    // The exception message is parsed as JSON. If it is not JSON, this throws; then, or
                    // without a returncode, the error is logged and the mask hidden.
                    final JSONObject errJson = new JSONObject(e.getMessage());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // 提示错误原因
                            if (!errJson.isNull("returncode")) {
                                // When a returncode is present the frame is closed first; code 106
                                // gives alert 29 and any other code gives alert 30.
                                if (newMsgs != null) {
                                    newMsgs.close();
                                }
                                if (errJson.optInt("returncode") == 106) {
                                    ContactsAlertFactoty.alert(29, callFrame);
                                } else {
                                    ContactsAlertFactoty.alert(30, callFrame);
                                }
                            } else {
                                OriLog.getLogger(ContactsNewMsgs.class).error(OriLog.logStack(e));
                                hideWaitingLater();
                            }
                        }
                    });
                } catch (Exception f) {
                    // Both the original exception and the parse failure are logged.
                    OriLog.getLogger(ContactsNewMsgs.class).error(OriLog.logStack(e));
                    OriLog.getLogger(ContactsNewMsgs.class).error(OriLog.logStack(f));
                    hideWaitingLater();
                }
                // Any failure of the status query ends the open here.
                return;
            }
        }
        // The message is marked read (state 1) before the network check, so an attempt that stops
        // for lack of network still leaves it read.
        if (transMessage.getHandleState() == 0) {
            // 将信息状态变更为已读
            ContactsProcessor.changeTransMessageStatus(transMessage.getMsgid(), 1);
        }
        // Without Internet access the mask is hidden and a warning alert opens instead of the
        // frame.
        boolean connect = NetWorkManager.isInternetReachable();
        if (!connect) {
            hideWaitingLater();
            String alertMessage = UIAdapterUtil.getInstance().getGlobalString("Global_Tip_NoNetwork");
            OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
            showAlertFrame(alertMessage, confirmType, callFrame);
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The callable creates and opens the frame if none exists, or otherwise brings it
                // forward, and loads the message only when the frame is not locked; it is handed
                // to loadDefaultData after the OriContacts application is launched.
                Callable<Boolean> callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        if (newMsgs == null) {
                            newMsgs = new ContactsNewMsgs();
                            newMsgs.open();
                        } else {
                            newMsgs.active();
                        }
                        if (!newMsgs.isFrameLocking()) {
                            newMsgs.controller.openMessage(transMessage, noticeId);
                        }
                        return true;
                    }
                };
                OAppManager.getInstance().execApplication("OriContacts", null);
                ContactsCacheManager.getAppController().loadDefaultData(callable);
            }
        });
    }

    private static void showAlertFrame(String msg, OConfirmFrame.ConfirmType type, OBaseFrame parentFrame) {
        OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "ContactsIFrame", msg, type);
        alertdialog.open();
        // The alert is locked to parentFrame only when one is given; with null it opens
        // unattached.
        if (parentFrame != null) {
            alertdialog.lockFrame(parentFrame);
        }
    }

    /**
     * Places the buttons by absolute bounds against the right edge; preferred and minimum sizes
     * are zero, so the bar's size comes from the frame and not from the buttons.
     */
    public class ButtonPaneLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int btnSaveToLocalW = 0;
            int lookDetailBtnW = 0;
            int btnGiveupW = 0;
            int index = 1;
            // 开始布局
            int btnoffsety = space * 2;
            // 保存信息,放弃信息可以同时出现
            if (giveUpBtn.isVisible()) {
                // 放弃信息按钮
                if (giveUpBtn != null && giveUpBtn.isVisible()) {
                    btnGiveupW = adapterUtil.getButtonW("FUNCTION", giveUpBtn.getFont(), giveUpBtn.getText());
                    // Example: with width 400, space 5 and Give up 60 wide, x = 400 - 10 - 60 =
                    // 330, and index then becomes 2.
                    giveUpBtn.setBounds(width - 2 * space * index - btnGiveupW, btnoffsety, btnGiveupW, getButtonh());
                    index++;
                }
                // 保存信息按钮
                if (saveToLocalBtn != null && saveToLocalBtn.isVisible()) {
                    btnSaveToLocalW = adapterUtil.getButtonW("FUNCTION", saveToLocalBtn.getFont(), saveToLocalBtn.getText());
                    // Save ends to the left of Give up: with Save 80 wide, x = 400 - 20 - 80 - 60
                    // = 240, which leaves a 10-pixel gap before Give up at 330.
                    saveToLocalBtn.setBounds(width - 2 * space * index - btnSaveToLocalW - btnGiveupW, btnoffsety, btnSaveToLocalW, getButtonh());
                }
            } else {
                // 查看详情按钮
                if (lookDetailBtn.isVisible()) {
                    // Look detail is widened by 1.35 and right-aligned on its own: a width of 80
                    // becomes 108, so x = 400 - 10 - 108 = 282.
                    lookDetailBtnW = (int) (adapterUtil.getButtonW("FUNCTION", lookDetailBtn.getFont(), lookDetailBtn.getText()) * 1.35);
                    lookDetailBtn.setBounds(width - 2 * space * index - lookDetailBtnW, btnoffsety, lookDetailBtnW, getButtonh());
                }
            }
        }
    }
}
