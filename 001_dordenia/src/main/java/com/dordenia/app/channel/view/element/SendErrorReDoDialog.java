/*
 * Shows a prompt after a channel message fails to send and lets the user resend it from a chosen
 * active account. showDialog sizes a frame and builds the panel, whose constructor loads the
 * active accounts into a name-keyed map and the combo box. With more than one account the panel is
 * shown; with fewer, an informational alert with the same kind of formatted text appears instead.
 * On confirm, errorReSend resolves recipient ids to addresses, rewrites the sender, dates and
 * account on the message in place, and passes it to NewMsgUtil.sendMsg.
 */
package com.dordenia.app.channel.view.element;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.view.create.NewMsgUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public final class SendErrorReDoDialog extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = -6773426696500565958L;
	
    private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private final int space;

    private final Font font = adapterUtil.getGlobalFont("DESCRIPTION_FONT");

    private final ChannelMessage channelMessage;

    private final ChannelAccount channelAcc;

    /**
     * Frame hosting this panel; its width sizes the text area and both buttons close it.
     */
    private ONormalFrame palertdialog;

    /**
     * Created inside createContentPane, so the constructor must build the content pane before
     * updateAccountMenu touches it.
     */
    private OComboBox cmbAccount;

    /**
     * Account name to account; a repeated name overwrites the earlier entry while the combo still
     * lists both items.
     */
    private Map<String, ChannelAccount> accountsCaches;
    
    private SendErrorReDoDialog(ChannelMessage channelMessage, ONormalFrame dialog) {
        this.channelMessage = channelMessage;
        // Account the failed message was sent from; may be null, and later code checks for that.
        this.channelAcc = ChannelProcessor.queryChnlAccount(this.channelMessage.getAccountId());
        this.palertdialog = dialog;
        this.space = adapterUtil.getGlobalBaseSize("SPACING");
        this.setBackground(Color.WHITE);
        // Insets leave 45px above the content; the row spec puts 45px before the separator line
        // and 20px before the buttons.
        this.setLayout(new MigLayout("fillx, insets 45 0 0 0", "[]", "[]45[]20[]"));
        add(createContentPane(), "gapleft 10, wrap");
        add(createLine(), "growx, wrap");
        add(createButtonPanel(), "gapright 22, right");
        // Must run after createContentPane has assigned cmbAccount.
        updateAccountMenu();
    }

    /**
     * Rebuilds the map and combo from every ACTIVE account returned by the service. Each account
     * that is not the failed one (name and channel type both matching) is selected as it is added,
     * so the last such account wins. For example, with A (failed), B, C the combo ends on C. If
     * only the failed account exists, no explicit selection is made.
     */
    public void updateAccountMenu()  {
        accountsCaches = new HashMap<String, ChannelAccount>();
        cmbAccount.removeAllItems();
        HashMap<String, Object> filter = new HashMap<String, Object>();
        filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
        List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance().callService("queryChnlAccount", "QUERY",
            new ChannelMapAdapter(filter));
        // A null or empty result leaves the map empty and the combo cleared, which showDialog
        // treats as the no-choice case.
        if (accounts != null && !accounts.isEmpty()) {
            for (ChannelAccount acc : accounts) {
                String accName = acc.getAccountname();
                accountsCaches.put(accName, acc);
                cmbAccount.addItem(accName);
                if ((channelAcc != null && channelAcc.getAccountname().equals(acc.getAccountname())
                    && channelAcc.getChannelType().equals(acc.getChannelType()))) {
                    continue;
                } else {
                	cmbAccount.setSelectedItem(accName);
                }
            }
        }
        // Refreshes the combo after its items were replaced.
        cmbAccount.validate();
        cmbAccount.repaint();
    }

    private JPanel createContentPane() {
        JPanel accountPanel = new JPanel(new MigLayout("fillx, , insets 0 0 0 0"));
        accountPanel.setOpaque(false);
        String accText = "";
        if (channelAcc != null) {
            accText = channelAcc.getAccountname();
        }
        // The two localized parts are joined around the account name and then used as a format
        // pattern, so together they must hold two placeholders, filled with the subject and then
        // the failure reason.
        String rowText = adapterUtil.getLocalString("Channel_Message_Send_Error_ReSend_Lable1") + accText
            + adapterUtil.getLocalString("Channel_Message_Send_Error_ReSend_Lable2");
        String notify = "";
        // Reads the first cached failure reason without clearing it; showDialog clears the cache
        // after construction.
        List<String> sendNotifyMsgs = ChannelNativeCache.getSendNotifyMsgs();
        if (sendNotifyMsgs != null && !sendNotifyMsgs.isEmpty()) {
            notify = sendNotifyMsgs.get(0);
        } else {
            notify = adapterUtil.getLocalString("Channel_Send_Error_Content");
        }
        String subject = channelMessage.getSubject() == null ? "" : channelMessage.getSubject();
        // Caps the subject at 30 characters plus an ellipsis; a 45-character subject becomes 33
        // characters.
        if (subject.length() > 30) {
            subject = subject.substring(0, 30) + "...";
        }
        rowText = String.format(rowText, subject, notify);
        JTextArea textArea = new JTextArea(rowText);
        textArea.setRows(2);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setFont(font);
        // Fixes the text width to the frame width minus 50, so the frame must already be sized; a
        // 400px frame gives 350px.
        int width = palertdialog.getWidth() - 50;
        accountPanel.add(textArea, "gapleft 10, w " + width + "!, wrap");
        Box box = Box.createHorizontalBox();
        JLabel label = new JLabel(adapterUtil.getLocalString("Channel_Message_Send_Error_ReSend_Lable3"));
        label.setFont(font);
        box.add(label);
        box.add(Box.createHorizontalStrut(space));
        cmbAccount = new OComboBox();
        box.add(cmbAccount);
        box.add(Box.createHorizontalStrut(space));
        label = new JLabel(adapterUtil.getLocalString("Channel_Message_Send_Error_ReSend_Lable4"));
        label.setFont(font);
        box.add(label);
        accountPanel.add(box, "gapleft 10");
        return accountPanel;
    }

    /**
     * One-pixel separator drawn along the top edge across the full width, stretched by the growx
     * constraint.
     */
    private JComponent createLine() {
        return new JComponent() {
			private static final long serialVersionUID = 1297045166818250624L;

			@Override
            protected void paintComponent(Graphics g) {
                g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
                g.drawLine(0, 0, this.getWidth(), 0);
            }
        };
    }

    /**
     * Confirm and cancel share confirm's default size so the two buttons match.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, space, 0));
        panel.setOpaque(false);
        OButtonEx confirmBtn = new OButtonEx();
        confirmBtn.setText(adapterUtil.getLocalString("Channel_Save_Sure"));
        confirmBtn.setPreferredSize(confirmBtn.getDefaultSize());
        // Action commands are matched by string in actionPerformed.
        confirmBtn.setActionCommand("confirm");
        confirmBtn.addActionListener(this);
        panel.add(confirmBtn);
        OButtonEx cancelBtn = new OButtonEx();
        cancelBtn.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        cancelBtn.setPreferredSize(confirmBtn.getDefaultSize());
        cancelBtn.setActionCommand("cancel");
        cancelBtn.addActionListener(this);
        panel.add(cancelBtn);
        return panel;
    }

    public Map<String, ChannelAccount> getAccountsCaches() {
        return accountsCaches;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The frame closes after confirm even when errorReSend did nothing because the channel
        // frame was not running.
        if ("confirm".equals(e.getActionCommand())) {
            errorReSend();
            palertdialog.close();
        } else if ("cancel".equals(e.getActionCommand())) {
            palertdialog.close();
        }
    }

    /**
     * Resends only while the channel frame is running. The message object itself is modified:
     * recipients become addresses, sent and received dates become now, and channel, account id and
     * sender come from the selected account. The sender takes the form username<accountname>.
     */
    private void errorReSend() {
        if (ChannelNativeCache.checkChnlIFrameRunning()) {
            ChannelAccount acc = accountsCaches.get(cmbAccount.getSelectedItem().toString());
            List<String> to = queryAddrByIds(channelMessage.getToAddr());
            List<String> ccTo = queryAddrByIds(channelMessage.getCC());
            // Replaces the contact ids with the resolved addresses before the message is posted.
            channelMessage.setToAddr(to);
            channelMessage.setCC(ccTo);
            channelMessage.setSentDate(new Date());
            // Received and sent dates share one Date instance.
            channelMessage.setReceivedDate(channelMessage.getSentDate());
            channelMessage.setChannelName(acc.getChannelType().getType());
            channelMessage.setAccountId(acc.getId());
            channelMessage.setFromAddr(acc.getUsername() + "<" + acc.getAccountname() + ">");
            // Creates the extension map when absent so the resend-tip flag can be stored.
            if (channelMessage.getExtensions() == null) {
                channelMessage.setExtensions(new HashMap<>());
            }
            channelMessage.getExtensions().put("EXT_EMAIL_ReSendSuccTips", "1");
            // Sent with the POST action, using this panel as the component argument.
            NewMsgUtil.sendMsg(this, "POST", channelMessage, acc);
        }
    }

    /**
     * Maps each id to the contact's full address, or keeps the raw string when no contact is
     * found, preserving order and duplicates. Null or empty input gives a new empty list.
     */
    private List<String> queryAddrByIds(List<String> addrids) {
        List<String> addrStr = new ArrayList<String>();
        if (addrids == null || addrids.isEmpty()) {
            return addrStr;
        }
        for (String contactid : addrids) {
            ChannelContact contact = ChannelProcessor.queryChannelContact(contactid);
            if (contact != null) {
                addrStr.add(contact.getFullContactAddr());
            } else {
                addrStr.add(contactid);
            }
        }
        return addrStr;
    }

    /**
     * Builds the frame and panel, then chooses between the selectable resend panel and a plain
     * alert, depending on how many active accounts the panel loaded.
     */
    public static void showDialog(ChannelMessage channelMessage) {
        int width = UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_MAILSENDERROR_RODO_DIALOG_WIDTH");
        int height = UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_MAILSENDERROR_RODO_DIALOG_HEIGHT");
        String title = UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Tips");
        ONormalFrame baseDialog = new ONormalFrame(title, "ChannelIFrame", false, new boolean[3]);
        baseDialog.setSize(width, height);
        baseDialog.setMaximizable(false);
        baseDialog.setIconifiable(false);
        baseDialog.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
        // The frame size is set before construction because createContentPane reads the frame
        // width.
        SendErrorReDoDialog sendErrorReDoDialog = new SendErrorReDoDialog(channelMessage, baseDialog);
        baseDialog.setWorkPane(sendErrorReDoDialog);
        // Only with at least two accounts is there anything to choose; zero or one falls through
        // to the alert.
        if (sendErrorReDoDialog.getAccountsCaches().size() > 1) {
            // The constructor has already read the cached reason, so it is cleared here before the
            // panel is shown.
            ChannelNativeCache.setSendNotifyMsgs(null);
            baseDialog.setFrameOwner(ChannelNativeCache.getChannelIFrame());
            // The panel appears only while the channel frame is running; otherwise nothing is
            // displayed.
            if (ChannelNativeCache.checkChnlIFrameRunning()) {
                ChannelUtil.showDialogInApp(baseDialog);
            }
        } else {
            boolean isFeedbackSend = false;
            // Treats the failure as a feedback send when the subject contains the feedback tip and
            // the first recipient's contact address contains the feedback address.
            if (!channelMessage.getToAddr().isEmpty() && channelMessage.getSubject() != null && !channelMessage.getSubject().isEmpty()) {
                ChannelContact feedcontact = ChannelProcessor.queryChannelContact(channelMessage.getToAddr().get(0));
                if ((feedcontact != null)
                    && (channelMessage.getSubject().contains(GUIConstants.FeedbackTip) && feedcontact.getContactAddr().contains(
                        NewMsgUtil.getFeedBackAddr()))) {
                    isFeedbackSend = true;
                }
            }
            String notifyContent = "";
            if (isFeedbackSend) {
                notifyContent = UIAdapterUtil.getInstance().getLocalString("Channel_Message_Send_Error_ReSend_Lable7");
            } else {
                notifyContent = UIAdapterUtil.getInstance().getLocalString("Channel_Message_Send_Error_ReSend_Lable1");
            }
            // Uses the only account in the map, or no name when the map is empty.
            notifyContent = notifyContent + (sendErrorReDoDialog.getAccountsCaches().isEmpty() ? ""
                : sendErrorReDoDialog.getAccountsCaches().values().iterator().next().getAccountname());
            // The pattern is the chosen lead text, the account name and a closing text, and it is
            // filled with the subject and reason at the format call below.
            notifyContent = notifyContent + UIAdapterUtil.getInstance().getLocalString("Channel_Message_Send_Error_ReSend_Lable8");
            String notify = "";
            List<String> sendNotifyMsgs = ChannelNativeCache.getSendNotifyMsgs();
            if (sendNotifyMsgs != null && !sendNotifyMsgs.isEmpty()) {
                notify = sendNotifyMsgs.get(0);
                // Clears the cached reason after taking it, so a later failure without a new
                // reason falls back to the default text.
                ChannelNativeCache.setSendNotifyMsgs(null);
            } else {
                notify = UIAdapterUtil.getInstance().getLocalString("Channel_Send_Error_Content");
            }
            String subject = channelMessage.getSubject() == null ? "" : channelMessage.getSubject();
            if (subject.length() > 30) {
                subject = subject.substring(0, 30) + "...";
            }
            notifyContent = String.format(notifyContent, subject, notify);
            // Informational alert only; this path offers no resend.
            OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                "ChannelIFrame", notifyContent, OConfirmFrame.ConfirmType.INFORMATION);
            ChannelUtil.showDialogInApp(alertdialog);
        }
    }
}
