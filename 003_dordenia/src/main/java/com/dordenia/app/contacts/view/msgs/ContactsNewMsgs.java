/*
 * Shows one incoming contact message in a single shared internal frame, with a glass-pane waiting
 * overlay and Save and Give-up buttons whose actions go to a ContactsMsgController. The static
 * openMessage is the entry point. It first queues a UI task that closes any pending alert and
 * shows the overlay. It then fetches the channel message and its cloud view, and on the UI thread
 * either opens or activates the frame and passes the message on, or closes the frame and raises an
 * alert. The static fields newMsgs and alertFrame are the state that all calls share; close and
 * the alert's after-close hook reset them to null.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.entity.DordeniaMsgView;
import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ContactsNewMsgs extends ONormalFrame {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private ContactsNewMsgsPane msgsPane;
    private JScrollPane scrollPane;
    private OWaiting waiting;
    private ContactsMsgController controller;
    /**
     * The one open frame; openMessage creates it and close clears it, so null means no message
     * frame exists.
     */
    private static ContactsNewMsgs newMsgs;
    /**
     * Most recent expiry alert; the next openMessage closes it and its after-close hook clears
     * this field.
     */
    private static OConfirmFrame alertFrame;

    /**
     * Captured at the end of the constructor so showMessageContentPane can restore it after
     * showTipPane has swapped in the label.
     */
    private Container messageContentPane;
    private JLabel tipPane;

    public ContactsNewMsgs() {
        super("", "ContactsIFrame", true, new boolean[]{true, true, false});
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        setTitle(adapterUtil.getLocalString("Contacts_Msg_Title"));
        setSize(adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_HEIGHT"));
        controller = new ContactsMsgController(this);
        msgsPane = new ContactsNewMsgsPane(controller);
        scrollPane = new JScrollPane(msgsPane);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // 1 = vertical orientation
        OScrollBar scrollBar = new OScrollBar(1);
        scrollPane.setVerticalScrollBar(scrollBar);
        setWorkPane(scrollPane);
        setMaximizable(false);
        setIconifiable(false);
        isClosed = true;
        waiting = new OWaiting(adapterUtil.getLocalString("Contacts_Waiting_Tip_Load"));
        waiting.setVisible(false);
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // A grid of 30%, 40% and 30% columns and rows puts the waiting indicator, added to cell 1
        // 1, in the centre of the frame.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // swallow input while the waiting glass pane is shown
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // With traversal keys disabled, Tab reaches the empty key listener as a plain key event
        // instead of moving focus to controls under the overlay.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                // Called on the enclosing frame, so the frame takes focus whenever the overlay
                // becomes visible.
                requestFocusInWindow();
            }
        });
        setGlassPane(glassPane);
        // Must run after the controller is built, because both buttons register it as their action
        // listener.
        creatFunctionPane();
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
        super.open();
        ContactsIFrame frame = ContactsCacheManager.getAppFrame();
        // After opening, the contacts app frame from the cache is locked via lockFrame.
        lockFrame(frame);
    }

    @Override
    public void close() {
        super.close();
        // A visible overlay is hidden before the shared reference is dropped, so the next
        // openMessage builds a fresh frame.
        if (waiting.isVisible()) {
            showWaiting(false);
        }
        newMsgs = null;
    }

    public void showWaiting(boolean show) {
        // The glass pane and the indicator are toggled together, so input is blocked exactly while
        // the indicator shows.
        getGlassPane().setVisible(show);
        waiting.setVisible(show);
    }

    public void showMessageContentPane() {
        setContentPane(messageContentPane);
    }

    public void showTipPane() {
        // Built on first use and then reused for later calls.
        if (tipPane == null) {
            tipPane = new JLabel(adapterUtil.getLocalString("Contacts_Msg_Tip_Unversion"));
            tipPane.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            tipPane.setHorizontalAlignment(SwingConstants.CENTER);
        }
        setContentPane(tipPane);
    }

    private void creatFunctionPane() {
        getBtnYes().setText(adapterUtil.getLocalString("Contacts_Msg_Save"));
        getBtnYes().setActionCommand("Save");
        getBtnYes().addActionListener(controller);
        getBtnNo().setText(adapterUtil.getLocalString("Contacts_Msg_Giveup"));
        getBtnNo().setActionCommand("Giveup");
        getBtnNo().addActionListener(controller);
    }

    /**
     * Runs on the UI thread and rechecks newMsgs, because the frame may have closed before the
     * task runs.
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
     * Static and synchronized on the class; the cloud lookup runs on the calling thread, and every
     * frame or alert change is queued to the UI thread.
     */
    public static synchronized void openMessage(final String msgid, final String noticeId) {
        // When the frame is locked it is only brought forward; otherwise the overlay appears
        // unless this msgid is already the one shown.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (ContactsNewMsgs.alertFrame != null) {
                    ContactsNewMsgs.alertFrame.close();
                }
                if (ContactsNewMsgs.newMsgs != null && ContactsNewMsgs.newMsgs.isFrameLocking()) {
                    ContactsNewMsgs.newMsgs.active();
                    return;
                }

                if (ContactsNewMsgs.newMsgs != null && !ContactsNewMsgs.newMsgs.controller.isShowingMsg(msgid)) {
                    ContactsNewMsgs.newMsgs.showWaiting(true);
                }
            }
        });

        final ContactsNewMsgs current = newMsgs;
        // A locked frame, or one already showing msgid, needs no fetch, so the method returns
        // here.
        if (current != null && (current.isFrameLocking() || current.controller.isShowingMsg(msgid))) {
            return;
        }
        // Loaded before the cloud lookup so it can still be marked if the view turns out to be
        // missing or expired.
        final DordeniaChannelMessage channelMessage = ContactsProcessor.getNewMsg(msgid);
        try {
            final DordeniaMsgView msgView = ContactsProcessor.getMsgViewFromCloudCache(msgid);
            // A missing view and an expired view lead to different alerts (see below); in both
            // cases the notice is deleted and no frame is opened.
            if (msgView == null || msgView.isExpired()) {
                if (channelMessage != null) {
                    channelMessage.setHandleState(3);
                    //消息过期
                    ContactsProcessor.updateCyChnlMessageFromLocal(channelMessage, true);
                }
                MessageCenter.getInstance().deleteMessageById(noticeId, true);
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        if (ContactsNewMsgs.newMsgs != null) {
                            ContactsNewMsgs.newMsgs.close();
                        }
                        // A null view picks one alert kind and an expired view picks the other.
                        alertFrame = ContactsAlertFactoty.alert(
                                msgView == null ? 27 : 28,
                                ContactsCacheManager.getAppFrame());
                        alertFrame.setFrameExecuter(new OBaseFrameExecuter() {
                            @Override
                            public void doBeforeClose() {

                            }

                            @Override
                            public void doAfterClose() {
                                // Clearing the field stops the next openMessage from closing an
                                // alert that is already gone.
                                alertFrame = null;
                            }
                        });
                    }
                });

                return;
            }

        } catch (final Exception e) {
            try {
                // The exception message is parsed as JSON; if parsing fails, both exceptions are
                // logged and the overlay is hidden instead.
                final JSONObject errJson = new JSONObject(e.getMessage());
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // Only a message with a non-null returncode closes the frame and raises an
                        // alert; without one, this task does nothing.
                        if (!errJson.isNull("returncode")) {
                            if (ContactsNewMsgs.newMsgs != null) {
                                ContactsNewMsgs.newMsgs.close();
                            }
                            // A returncode of 106 selects one alert, and any other code selects
                            // the other.
                            if (errJson.optInt("returncode") == 106) {
                                ContactsAlertFactoty.alert(29,
                                        ContactsCacheManager.getAppFrame());
                            } else {
                                ContactsAlertFactoty.alert(30,
                                        ContactsCacheManager.getAppFrame());
                            }
                        }
                    }
                });
            } catch (Exception e1) {
                OriLog.getLogger(ContactsNewMsgs.class).error(OriLog.logStack(e));
                OriLog.getLogger(ContactsNewMsgs.class).error(OriLog.logStack(e1));
                hideWaitingLater();
            }
            return;
        }
        // The view is valid but no local channel message exists, so only the overlay is cleared.
        if (channelMessage == null) {
            hideWaitingLater();
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (newMsgs == null) {
                    newMsgs = new ContactsNewMsgs();
                    newMsgs.open();
                } else {
                    newMsgs.active();
                }
                // A newly opened or reactivated frame gets the message unless it is locked.
                if (!newMsgs.isFrameLocking()) {
                    newMsgs.controller.openMessage(channelMessage, noticeId);
                }
            }
        });
    }
}
