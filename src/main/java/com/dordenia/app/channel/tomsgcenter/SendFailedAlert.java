/*
 * Shows a dialog after a message failed to send, explaining the failure and letting the user
 * resend it from another account. A caller passes the failure in with setSendNotify, then calls
 * refresh to fill the text and the account list before the dialog is shown. Yes runs reSend on a
 * pool thread: it copies the message, restores missing attachment files, sets the sender and
 * dates, opens a progress window on the Swing thread, and sends the copy. No only closes the
 * dialog.
 */
package com.dordenia.app.channel.tomsgcenter;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.SendNotify;
import com.dordenia.app.channel.main.message.send.MessageSendProgress;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class SendFailedAlert extends ONormalFrame {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Base spacing unit; the layout doubles it for every inset and gap.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");


    /**
     * The failure being reported: its message, the account that failed and the exception. refresh
     * and reSend both dereference it, so it must be set before either runs.
     */
    private SendNotify notify;

    private JLabel tip;

    private OComboBox accounts;

    /**
     * Account snapshot taken by refresh; reSend resolves the combo's selected address against this
     * list, so refresh has to run before Yes is pressed.
     */
    private List<UserAccount> userAccounts;

    /**
     * newMessage and sender are fields rather than locals so the invokeLater runnable in reSend
     * can read what the pool thread built.
     */
    private ComMessage newMessage;

    private UserAccount sender;

    public SendFailedAlert(){
        super("", null, true, new boolean[]{true, true, false});
        setTitle(adapterUtil.getLocalString("Channel_Alert_Title"));
        setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        createComps();
    }

    private void createComps(){
        // One full-width column and two rows: the tip takes 60% and sits at its bottom, the
        // account row takes 40% and sits at its top, with a gap of twice the spacing between them.
        getWorkpane().setLayout(new MigLayout("insets 0 " + (space * 2) + " 0 " + (space * 2), "[100%]", "[60%, bottom]" + (space * 2) + "[40%, top]"));
        tip = new JLabel();
        tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        getWorkpane().add(tip, "wrap, gapleft " + (space * 2) + ", gapright " + (space * 2));

        Box box = Box.createHorizontalBox();
        JLabel label = new JLabel(adapterUtil.getLocalString("Channel_SendMsg_Failed_Change_Label1"));
        label.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        box.add(label);
        box.add(Box.createHorizontalStrut(space));
        accounts = new OComboBox();
        box.add(accounts);
        box.add(Box.createHorizontalStrut(space));
        label = new JLabel(adapterUtil.getLocalString("Channel_SendMsg_Failed_Change_Label2"));
        label.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        box.add(label);
        getWorkpane().add(box, "gapleft " + (space * 2) + ", gapright " + (space * 2));

        // The resend is handed to a pool thread and the dialog closes at once, without waiting for
        // the send.
        getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reSend();
                close();
            }
        });

         getBtnNo().addActionListener(new ActionListener() {
             @Override
             public void actionPerformed(ActionEvent e) {
                 close();
             }
         });
    }

    public void setSendNotify(SendNotify notify) {
        this.notify = notify;
    }

    /**
     * Builds the tip text and the account choices from notify.
     */
    public void refresh(){
        String subject = notify.getMsg().getSubject();
        if (subject==null || subject.isEmpty()){
            subject = adapterUtil.getLocalString("Channel_Msg_NoSubject");
        }
        // Long subjects are cut, e.g. a 40-character subject becomes its first 30 characters plus
        // "...", 33 in all.
        if (subject.length()>30){
            subject = subject.substring(0, 30) + "...";
        }
        String msgType = "";
        if (ChannelToMsgCenter.checkIsFeedback(notify.getMsg())){
            msgType = adapterUtil.getLocalString("Channel_SendMsg_Type_Feedback");
        } else {
            msgType = adapterUtil.getLocalString("Channel_SendMsg_Type_Normal");
        }
        // The format string takes four values in order: message type, subject, the failed
        // account's address and the exception text.
        String content = String.format(adapterUtil.getLocalString("Channel_SendMsg_Failed_Change"), msgType, subject, notify.getAccount().getAccount(), ChannelToMsgCenter.getExceptionStr(notify.getException()));
        tip.setText(content);
        // Cleared first so repeated refresh calls don't pile up duplicate addresses.
        accounts.removeAllItems();

        userAccounts = ChannelProcessor.getAccounts();
        for (UserAccount userAccount : userAccounts) {
            accounts.addItem(userAccount.getAccount());
        }

        // Preselects the first account whose id differs from the failed one, offering another
        // account by default.
        for (UserAccount userAccount : userAccounts) {
            if (!userAccount.getId().equals(notify.getAccount().getId())){
                accounts.setSelectedItem(userAccount.getAccount());
                break;
            }
        }
    }

    private void reSend() {

        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Edits go to a clone, so the failed message itself is left unchanged.
                newMessage = notify.getMsg().clone();

                // Attachments whose file is missing on disk are loaded back to the path their
                // record names before sending.
                if (newMessage.getAttachments() != null && !newMessage.getAttachments().isEmpty()) {
                    for (MessageAttachment messageAttachment : newMessage.getAttachments()) {
                        File openFile = new File(messageAttachment.getFilePath());
                        if (!openFile.exists()) {
                            ChannelProcessor.loadAttachmentFile(messageAttachment, openFile.getAbsolutePath());
                        }
                    }
                }


                sender = notify.getAccount();
                // Accounts are matched by address string; only a different choice rewrites the
                // sender.
                if (!accounts.getSelectedItem().equals(notify.getAccount().getAccount())){
                    sender = null;
                    for (UserAccount userAccount : userAccounts) {
                        if (accounts.getSelectedItem().equals(userAccount.getAccount())){
                            sender = userAccount;
                            break;
                        }
                    }
                    // Only the first channel property is read, and its meta is cast to EMailMeta;
                    // its From list is replaced by a single "name<address>" entry.
                    EMailMeta mail = (EMailMeta) newMessage.getMsgChnlProperties().get(0).getChannelMeta();
                    List<String> buffer = new ArrayList<String>();
                    buffer.add(sender.getName() + "<" + sender.getAccount()+ ">");
                    if (mail.getFroms() == null){
                        mail.setFroms(new ArrayList<String>());
                    } else {
                        mail.getFroms().clear();
                    }
                    mail.getFroms().addAll(buffer);
                    // Both branches stamp the copy with the current time as sent date and the same
                    // time as received date.
                    newMessage.setSentDate(new Date());
                    newMessage.setReceivedDate(newMessage.getSentDate());
                }else {
                    newMessage.setSentDate(new Date());
                    newMessage.setReceivedDate(newMessage.getSentDate());
                }

                // Swing components must be built on the event thread, so the progress window is
                // opened via invokeLater; its third argument is true only for non-feedback
                // messages.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        new MessageSendProgress(sender, newMessage, !ChannelToMsgCenter.checkIsFeedback(newMessage), false).open();
                    }
                });

                // The copy's id is registered as a resend before it is backed out and sent again.
                ChannelToMsgCenter.addResend(newMessage.getMessageId());
                ChannelProcessor.backOutMessage(newMessage);
                ChannelProcessor.sendMessage(newMessage, true);

            }
        });

    }

}
