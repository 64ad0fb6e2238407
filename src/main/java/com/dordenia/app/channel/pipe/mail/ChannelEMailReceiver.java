/*
 * Fetches new mail for a user account over IMAP or POP3 and reports progress through a
 * ChannelPipeHandler. poll picks the protocol from the account config, connects, opens INBOX and
 * binary-searches the folder for messages dated after the account's last received date. It then
 * parses each of those messages into a ComMessage, sending START, END, CANCEL or EXCEPTION
 * notifies along the way. cancelPoll, called from another thread, marks the account id and closes
 * the live store and folder held in the static maps. The poll checks the mark between steps, and
 * its finally block clears all per-account state.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.pipe.ChannelPipeHandler;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.sun.mail.imap.IMAPFolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class ChannelEMailReceiver {
    private Logger logger = OriLog.getLogger(ChannelEMailReceiver.class);
    private ChannelPipeHandler pipeHandler;
    /**
     * Per-instance set of account ids whose poll should stop. cancelPoll on another instance still
     * closes the shared store and folder but does not mark the id here, so the running poll treats
     * the resulting exception as an error.
     */
    private Set<String> cancelAccountIds;
    /**
     * Static and created once, so all instances share the same maps. Keyed by account id so
     * cancelPoll can close the live store and folder of a running poll.
     */
    private static Map<String, Store> curStore = Collections.synchronizedMap(new HashMap<String, Store>());
    private static Map<String, Folder> curFolder = Collections.synchronizedMap(new HashMap<String, Folder>());

    public ChannelEMailReceiver(ChannelPipeHandler receiveHandler) {
        this.pipeHandler = receiveHandler;
        this.cancelAccountIds = Collections.synchronizedSet(new HashSet<String>());
    }

    public void poll(UserAccount account) {
        // Locks on the interned id string, which is one object per distinct value across the JVM,
        // so polls of the same account run one at a time even across instances. cancelPoll takes
        // no lock, so it can interrupt a poll in progress.
        synchronized (account.getId().intern()) {
            String type = (String) account.getConfig().get("Mail_Received_Type");
            if (type != null && type.equals("IMAP")) {
                this.poll_IMAP(account);
            } else {
                this.poll_POP(account);
            }
            // Sent after every poll that returns normally, so a handler may get it after a CANCEL
            // or EXCEPTION notify, or a second time after the one sent for an empty mailbox.
            if (pipeHandler != null) {
                ReceiveNotify receiveNotify = new ReceiveNotify(account, 0, 0, null, ReceiveNotify.NOTIFY_TYPE_END);
                pipeHandler.receiveNotify(receiveNotify);
            }
        }
    }

    public boolean cancelPoll(UserAccount account) {
        if (!cancelAccountIds.contains(account.getId())) {
            cancelAccountIds.add(account.getId());
        }
        // close current store and folder
        try {
            // Closing from this thread makes a blocked connect, open or fetch in the polling
            // thread throw; that poll then finds the id marked and logs the exception instead of
            // reporting it. Close failures are ignored and the result is always true.
            if (curStore.get(account.getId()) != null) {
                curStore.get(account.getId()).close();
            }
            if (curFolder.get(account.getId()) != null) {
                curFolder.get(account.getId()).close(false);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Start date used when the account has no stored last received date. Config values 1, 3 and 6
     * go back that many months from now, a missing value counts as 1, 0 parses a fixed date
     * string, and any other value returns null.
     */
    private Date getLastReceivedDateByConfig(UserAccount account) {
        String month = (String) account.getConfig().get("CHANNELACCOUNT_POLL_HIS_MONTH");
        if (month == null) {
            month = "1";
        }
        Date lastReceivedDate = null;
        if (month.equals("1")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -1);
            lastReceivedDate = cal.getTime();
        }
        if (month.equals("3")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -3);
            lastReceivedDate = cal.getTime();
        }
        if (month.equals("6")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -6);
            lastReceivedDate = cal.getTime();
        }
        if (month.equals("0")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                lastReceivedDate = sdf.parse("1946-2-14 00:00:00.0");
            } catch (ParseException e) {
            }
        }
        return lastReceivedDate;

    }

    private void poll_IMAP(UserAccount account) {
        Properties props = EmailServerUtil.getProperties4Incoming(account);
        Session session = Session.getInstance(props, null);
        // Credentials go in the URLName and the session gets no authenticator. Receive_Port must
        // be an Integer in the config; a wrong type or a missing Receive_Server throws here,
        // before the try, so no EXCEPTION notify is sent.
        URLName urln = new URLName("IMAP".toLowerCase(), account.getConfig().get("Receive_Server").toString()
                , (Integer) account.getConfig().get("Receive_Port")
                , null, account.getAccount(), account.getPassword());

        IMAPFolder folder = null;
        Store store = null;
        try {
            logger.info("Poll mail IMAP start......");
            store = session.getStore(urln);
            // Registered before connect so that cancelPoll can close a store that is still
            // connecting.
            curStore.put(account.getId(), store);
            store.connect();
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }
            logger.info("Poll mail IMAP connect success!");
            folder = (IMAPFolder) store.getFolder("INBOX");
            curFolder.put(account.getId(), folder);
            // IMAP opens INBOX read-write and POP read-only; parse reopens a closed folder
            // read-write in either case.
            folder.open(Folder.READ_WRITE);
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }
            logger.info("Poll mail IMAP getFolder success!");
            Message[] messages = null;
            Date lastReceivedDate = account.getLastReceivedDate();
            if (lastReceivedDate == null) {
                lastReceivedDate = getLastReceivedDateByConfig(account);
            }
            // Adds 100 ms, so a message must be dated more than 100 ms after the stored date to
            // count as new: a stored 10:00:00.000 gives a cutoff of 10:00:00.100, and a message at
            // 10:00:00.050 is skipped.
            lastReceivedDate = new Date(lastReceivedDate.getTime() + 100);

            List<Message> lookMessages = lookMessages(folder, account, lastReceivedDate);
            messages = lookMessages.toArray(new Message[lookMessages.size()]);
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }
            // No new mail: the handler gets an END with zero counts and no message, and poll then
            // sends its own END.
            if (messages == null || messages.length <= 0) {
                if (pipeHandler != null) {
                    ReceiveNotify receiveNotify = new ReceiveNotify(account, 0, 0, null, ReceiveNotify.NOTIFY_TYPE_END);
                    pipeHandler.receiveNotify(receiveNotify);
                }
                return;
            }
            logger.info("Poll mail IMAP parse start!");
            parse(messages, folder, account);
            logger.info("Poll mail IMAP parse end!");

            return;
        } catch (Exception e) {
            // Once cancelled, exceptions caused by closing are expected, so they are logged at
            // info level and not reported.
            if (cancelAccountIds.contains(account.getId())) {
                logger.info(e);
                return;
            }
            logger.error(OriLog.logStack(e));
            notifyErr(account, e);
            return;
        } finally {
            // Runs on every exit, including the early cancel returns. It clears the cancel mark
            // and the shared map entries before closing whatever is still open, so the next poll
            // of this account starts unmarked.
            cancelAccountIds.remove(account.getId());
            curStore.remove(account.getId());
            curFolder.remove(account.getId());
            closeConn(folder, store);
            logger.info("Poll mail IMAP end!");
        }
    }

    /**
     * Closes the folder before the store, each only while still open or connected, so a second
     * call after an earlier close does nothing. Close errors are logged, not thrown.
     */
    private void closeConn(Folder folder, Store store) {
        if (folder != null && folder.isOpen()) {
            try {
                folder.close(false);
                folder = null;
            } catch (MessagingException ex) {
                logger.error(ex);
            }
        }
        if (store != null && store.isConnected()) {
            try {
                store.close();
                store = null;
            } catch (MessagingException ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * Same flow as poll_IMAP but over POP3, with INBOX opened read-only.
     */
    private void poll_POP(UserAccount account) {
        Properties props = EmailServerUtil.getProperties4Incoming(account);
        Session session = Session.getInstance(props, null);
        URLName urln = new URLName("POP3".toLowerCase(), account.getConfig().get("Receive_Server").toString()
                , (Integer) account.getConfig().get("Receive_Port")
                , null, account.getAccount(), account.getPassword());
        Store store = null;
        Folder folder = null;

        try {
            logger.info("Poll mail POP start......");
            store = session.getStore(urln);
            curStore.put(account.getId(), store);
            store.connect();
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }
            logger.info("Poll mail POP connect success!");
            folder = store.getFolder("INBOX");
            curFolder.put(account.getId(), folder);
            folder.open(Folder.READ_ONLY);
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }
            logger.info("Poll mail POP getFolder success!");
            Date lastReceivedDate = account.getLastReceivedDate();
            if (lastReceivedDate == null) {
                lastReceivedDate = getLastReceivedDateByConfig(account);
            }
            lastReceivedDate = new Date(lastReceivedDate.getTime() + 100);
            List<Message> lookMessages = lookMessages(folder, account, lastReceivedDate);
            Message[] messages = lookMessages.toArray(new Message[lookMessages.size()]);
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }

            if (messages == null || messages.length <= 0) {
                if (pipeHandler != null) {
                    ReceiveNotify receiveNotify = new ReceiveNotify(account, 0, 0, null, ReceiveNotify.NOTIFY_TYPE_END);
                    pipeHandler.receiveNotify(receiveNotify);
                }
                return;
            }
            logger.info("Poll mail POP parse start!");
            parse(messages, folder, account);
            logger.info("Poll mail POP parse end!");

            return;
        } catch (Exception e) {
            if (cancelAccountIds.contains(account.getId())) {
                logger.info(e);
                return;
            }
            logger.error(OriLog.logStack(e));
            notifyErr(account, e);
            return;
        } finally {
            cancelAccountIds.remove(account.getId());
            curStore.remove(account.getId());
            curFolder.remove(account.getId());
            closeConn(folder, store);
            logger.info("Poll mail POP end!");
        }
    }

    /**
     * Returns the messages dated after lastReceivedDate by binary-searching the folder for the
     * first new one. Positions run from 1 to messageCount. When the folder looks newest-first
     * (desc), position p maps to array index messageCount - p, otherwise to p - 1. The list is
     * empty when the folder is empty, nothing is new, or the account is cancelled.
     */
    private List<Message> lookMessages(Folder folder, UserAccount account, Date lastReceivedDate)
            throws MessagingException {
        int messageCount = folder.getMessageCount();
        Message[] allMsgs = folder.getMessages();
        logger.info(account.getAccount() + " lastReceivedDate: " + lastReceivedDate);
        logger.info(account.getAccount() + " has msgs: " + messageCount);
        if (messageCount > 0) {
            boolean desc = false;
            // Guesses the folder's order from sample dates. With two messages their dates are
            // compared directly. With more, the first, middle and last are compared, falling back
            // to any pair that has dates. Without a usable pair the folder is taken as
            // oldest-first.
            if (messageCount == 2) {
                Date d1 = EmailParser.getReceivedDate((MimeMessage) allMsgs[0]);
                Date d2 = EmailParser.getReceivedDate((MimeMessage) allMsgs[1]);
                if (d1 != null && d2 != null) {
                    desc = d1.after(d2);
                }
            } else if (messageCount > 2) {
                Date d1 = EmailParser.getReceivedDate((MimeMessage) allMsgs[0]);
                // The middle index for 5 messages is (5 + 1) / 2 - 1 = 2, the third message; for 4
                // it is 1, the second.
                Date d2 = EmailParser.getReceivedDate((MimeMessage) allMsgs[(messageCount + 1) / 2 - 1]);
                Date d3 = EmailParser.getReceivedDate((MimeMessage) allMsgs[messageCount - 1]);

                if (d1 != null && d2 != null && d3 != null && d1.after(d2) && d2.after(d3)) {
                    desc = true;
                } else if (d1 != null && d3 != null) {
                    desc = d1.after(d3);
                } else if (d1 != null && d2 != null) {
                    desc = d1.after(d2);
                } else if (d2 != null && d3 != null) {
                    desc = d2.after(d3);
                }
            }
            // Holds the latest probed position found newer than the cutoff; -1 means none yet.
            int resultPosition = -1;
            int first = 1;
            int last = messageCount;
            while (first <= last) {
                if (cancelAccountIds.contains(account.getId())) {
                    break;
                }
                int mid = (first + last) / 2;
                Message message = allMsgs[(desc ? messageCount + 1 - mid : mid) - 1];
                Date receivedDate = EmailParser.getReceivedDate((MimeMessage) message);
                if (receivedDate != null && receivedDate.after(lastReceivedDate)) {
                    resultPosition = mid;
                }
                // A message without a date cannot be compared, so the lower bound moves up by one
                // and the search goes on.
                if (receivedDate == null) {
                    first++;
                    continue;
                }
                // Bounds move to mid itself, not past it, so the window shrinks only until first
                // and last are adjacent or equal, and the check below then ends the loop. Take 5
                // oldest-first messages with the cutoff between the 2nd and 3rd: mid 3 is newer,
                // so result is 3 and last is 3. Next, mid 2 is older, so first is 2. Now first + 1
                // == last, so positions 3 to 5 are returned.
                if (receivedDate.before(lastReceivedDate)) {
                    first = mid;
                }
                if (receivedDate.after(lastReceivedDate) || receivedDate.equals(lastReceivedDate)) {
                    last = mid;
                }
                // At the end, position last is taken if nothing was found yet and it is newer.
                // Position 1 wins when first never moved and the oldest message is already newer,
                // so a mailbox holding only new mail returns everything.
                if (first + 1 == last || first == last || first > last) {
                    receivedDate = EmailParser
                            .getReceivedDate((MimeMessage) allMsgs[(desc ? messageCount + 1 - last : last) - 1]);
                    if (resultPosition == -1 && receivedDate != null && receivedDate.after(lastReceivedDate)) {
                        resultPosition = last;
                    }
                    receivedDate = EmailParser
                            .getReceivedDate((MimeMessage) allMsgs[desc ? messageCount - 1 : 0]);
                    if (first == 1 && receivedDate != null && receivedDate.after(lastReceivedDate)) {
                        resultPosition = 1;
                    }
                    break;
                }
            }
            // A cancel during the search or the copy yields an empty list rather than a partial
            // one.
            if (cancelAccountIds.contains(account.getId())) {
                return new ArrayList<Message>();
            }
            if (resultPosition >= 0) {
                logger.info(account.getAccount() + " new msg index:" + resultPosition);
                List<Message> messages = new ArrayList<Message>();
                for (int j = resultPosition; j <= messageCount; j++) {
                    if (cancelAccountIds.contains(account.getId())) {
                        return new ArrayList<Message>();
                    }
                    Message message = allMsgs[(desc ? messageCount + 1 - j : j) - 1];
                    messages.add(message);
                }
                return messages;
            }
        }
        return new ArrayList<Message>();
    }

    /**
     * Each call that finds the mark sends a CANCEL notify with -1 counts, and callers return on
     * true. The mark stays until the poll's finally removes it.
     */
    private boolean checkAndCancel(UserAccount account) {
        if (cancelAccountIds.contains(account.getId())) {
            logger.info("Poll mail cancel!");
            // notify result show msg
            if (pipeHandler != null) {
                ReceiveNotify receiveNotify = new ReceiveNotify(account, -1, -1, null, ReceiveNotify.NOTIFY_TYPE_CANCEL);
                pipeHandler.receiveNotify(receiveNotify);
            }
            return true;
        }
        return false;
    }

    /**
     * Turns each message into a ComMessage and reports it: START before parsing, with the total
     * and a 1-based counter, and END only when EmailParser.parseMessage returns true. A cancel
     * found between steps returns quietly. Any other error, apart from a malformed multipart body,
     * sends one EXCEPTION notify and stops the remaining messages.
     */
    private void parse(Message[] msgs, Folder folder, UserAccount account) {
        int i;
        Integer currentNum = 0;
        if (msgs != null && msgs.length > 0) {
            for (i = 0; i < msgs.length; i++) {
                Integer toal = msgs.length;
                try {
                    ComMessage message;
                    if (checkAndCancel(account)) {
                        return;
                    }

                    message = createMessage();
                    List<String> userAccIds = new ArrayList<String>();
                    userAccIds.add(account.getId());
                    message.getMsgChnlProperties().get(0).setUserAccIds(userAccIds);
                    message.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_RECEIVE);

                    // The folder may have been closed, for example by a dropped connection, so it
                    // is reconnected and reopened read-write before the message is read.
                    if (!msgs[i].getFolder().isOpen()) {
                        if (!msgs[i].getFolder().getStore().isConnected()) {
                            msgs[i].getFolder().getStore().connect();
                        }
                        msgs[i].getFolder().open(Folder.READ_WRITE);
                    }

                    if (checkAndCancel(account)) {
                        return;
                    }
                    currentNum++;
                    if (pipeHandler != null) {
                        ReceiveNotify receiveNotify = new ReceiveNotify(account, toal, currentNum, message,
                                ReceiveNotify.NOTIFY_TYPE_START);
                        pipeHandler.receiveNotify(receiveNotify);
                    }
                    boolean eofRetry = false;
                    try {
                        boolean parse = EmailParser.parseMessage((MimeMessage) msgs[i], folder.getName(), message,
                                account);
                        if (parse && pipeHandler != null) {
                            ReceiveNotify receiveNotify = new ReceiveNotify(account, toal, currentNum, message,
                                    ReceiveNotify.NOTIFY_TYPE_END);
                            pipeHandler.receiveNotify(receiveNotify);
                        }
                    } catch (Exception e) {
                        String emsg = e.toString();
                        logger.error("load message failed: " + emsg + ", just retry once.");
                        // Only connection drops, recognised by the exception text, get one retry
                        // after reconnecting. If the retry also fails, its exception leaves this
                        // catch and the outer catch handles it like any other error.
                        if (emsg.contains("EOFException") || emsg.contains("SocketException")) {
                            if (!eofRetry) {
                                eofRetry = true;

                                if (!msgs[i].getFolder().getStore().isConnected()) {
                                    msgs[i].getFolder().getStore().connect();
                                }
                                if (!msgs[i].getFolder().isOpen()) {
                                    msgs[i].getFolder().open(Folder.READ_WRITE);
                                }
                                boolean parse = EmailParser.parseMessage((MimeMessage) msgs[i], folder.getName(),
                                        message, account);
                                if (parse && pipeHandler != null) {
                                    ReceiveNotify receiveNotify = new ReceiveNotify(account, toal, currentNum, message,
                                            ReceiveNotify.NOTIFY_TYPE_END);
                                    pipeHandler.receiveNotify(receiveNotify);
                                }
                                eofRetry = false;
                            } else {
                                throw e;
                            }
                        } else {
                            throw e;
                        }
                    }
                } catch (Exception exp) {
                    // skip messages with a malformed multipart body
                    if (exp.toString().contains("Missing start boundary")) {
                        continue;
                    }
                    // check cancel
                    if (cancelAccountIds.contains(account.getId())) {
                        // After a cancel, failures from the closed connection are expected.
                        // Continuing lets the next iteration's checkAndCancel send the CANCEL
                        // notify and return.
                        logger.info("Fetch mail canceled!");
                        continue;
                    }
                    if (pipeHandler != null) {
                        notifyErr(account, exp);
                    }
                    logger.error(OriLog.logStack(exp));
                    // Any other failure ends the batch, so later messages are not parsed in this
                    // poll.
                    return;
                }
            }
        }
    }

    /**
     * Builds an empty received, non-draft message with exactly one email channel property holding
     * a fresh EMailMeta, so parse can safely use index 0.
     */
    public ComMessage createMessage() {
        ComMessage message = new ComMessage();
        message.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_RECEIVE);
        message.setDraft(false);

        List<MsgChnlProperty> msgChnlProperties = new ArrayList<MsgChnlProperty>();
        MsgChnlProperty msgChnlProperty = new MsgChnlProperty();
        msgChnlProperty.setChannelType(ChannelType.EMAIL);
        msgChnlProperty.setChannelMeta(new EMailMeta());
        msgChnlProperties.add(msgChnlProperty);
        message.setMsgChnlProperties(msgChnlProperties);
        return message;
    }

    /**
     * EXCEPTION notifies carry -1 counts and no message, with the cause attached through
     * setException.
     */
    public void notifyErr(UserAccount account, Exception exception) {
        if (pipeHandler != null) {
            ReceiveNotify receiveNotify = new ReceiveNotify(account, -1, -1, null, ReceiveNotify.NOTIFY_TYPE_EXCEPTION);
            receiveNotify.setException(exception);
            pipeHandler.receiveNotify(receiveNotify);
        }
    }
}
