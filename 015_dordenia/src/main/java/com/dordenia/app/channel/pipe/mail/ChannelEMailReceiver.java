/*
 * Polls one mail account's inbox over IMAP or POP3 and turns each message in a date window into a
 * ComMessage through EmailParser. Progress, end, cancel and error events go to a
 * ChannelPipeHandler as ReceiveNotify objects. poll picks the protocol from the account config,
 * opens the store and INBOX, and computes the window from the last received date. It then narrows
 * the messages, either by server search plus a local re-check or by a halving search over message
 * numbers, and hands them to parse. Open stores and folders sit in static maps keyed by account
 * id, and cancel requests sit in a per-instance set, so cancelPoll on another thread can close a
 * running poll's connections; the poll checks that set between steps and clears its own entries in
 * a finally block.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.pipe.ChannelPipeHandler;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.sun.mail.imap.IMAPFolder;

import java.io.EOFException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import javax.mail.search.AndTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

import org.apache.log4j.Logger;

public class ChannelEMailReceiver {
    private Logger logger = OriLog.getLogger(ChannelEMailReceiver.class);

    /**
     * Receives every ReceiveNotify; it may be null, and each send in this class is guarded by a
     * null check, so polling still runs without it.
     */
    private ChannelPipeHandler pipeHandler;

    /**
     * Ids of accounts whose poll should stop, wrapped synchronized so cancelPoll can run on a
     * different thread from poll; it belongs to this instance, so a cancel only reaches polls run
     * through the same receiver.
     */
    private Set<String> cancelAccountIds;

    /**
     * Store of the poll in progress for each account id, shared by all receivers; a poll puts it
     * right after getStore and removes it in its finally block.
     */
    private static Map<String, Store> curStore;

    /**
     * Open INBOX of the poll in progress for each account id; a poll puts it right after getFolder
     * and removes it in its finally block, like the store map.
     */
    private static Map<String, Folder> curFolder;


    public ChannelEMailReceiver(ChannelPipeHandler receiveHandler) {
        this.pipeHandler = receiveHandler;
        cancelAccountIds = Collections.synchronizedSet(new HashSet<String>());
        // These maps are static and shared by all instances, so they are created only once.
        synchronized (ChannelEMailReceiver.class) {
            if (curStore == null) {
                curStore = Collections
                        .synchronizedMap(new HashMap<String, Store>());
            }
            if (curFolder == null) {
                curFolder = Collections
                        .synchronizedMap(new HashMap<String, Folder>());
            }
        }
    }

    /**
     * Runs one poll on the calling thread; any config value other than "IMAP", including a missing
     * one, selects POP3.
     */
    public void poll(UserAccount account) {
        String type = (String) account.getConfig().get("Mail_Received_Type");
        if ((type != null) && (type.equals("IMAP"))) {
            poll_IMAP(account);
        } else {
            poll_POP(account);
        }
        //拉取结束
        if (pipeHandler != null) {
            // Sent once the protocol method returns, also after a cancel or failure, because both
            // methods catch their own exceptions; an empty result has already produced one END
            // inside them.
            ReceiveNotify receiveNotify = new ReceiveNotify(account, 0, 0, null, ReceiveNotify.NOTIFY_TYPE_END);
            pipeHandler.receiveNotify(receiveNotify);
        }
    }

    /**
     * Marks the account as cancelled, then closes its current store and folder so a blocked poll
     * stops. Any exception the poll hits afterwards is logged at info level instead of reported,
     * because the id is in the cancel set. Close errors are swallowed, and the method returns true
     * whenever it returns.
     */
    public boolean cancelPoll(UserAccount account) {
        if (!cancelAccountIds.contains(account.getId())) {
            cancelAccountIds.add(account.getId());
        }

        try {
            Store store = curStore.get(account.getId());
            if (store != null) {
                curStore.get(account.getId()).closeNow();
            }

            Folder folder = curFolder.get(account.getId());
            if (folder != null) {
                curFolder.get(account.getId()).closeNow();
            }
        } catch (Exception localException) {
            //关闭连接失败时忽略
        }

        return true;
    }

    /**
     * Maps the history setting to a cut-off date: "1", "3" and "6" go that many months back from
     * now, and "0" gives a fixed early date that covers all history. Any other value returns null,
     * and the caller's getTime() then throws, so the poll reports an error.
     */
    private Date getLastReceivedDateByConfig(UserAccount account) {
        String month = (String) account.getConfig().get("CHANNELACCOUNT_POLL_HIS_MONTH");
        if (month == null) {
            month = "1";
        }
        Date lastReceivedDate = null;
        if (month.equals("1")) {
            Calendar cal = Calendar.getInstance();
            // Calendar field 2 is MONTH, so a call on 31 March lands on the last day of February.
            cal.add(2, -1);
            lastReceivedDate = cal.getTime();
        }
        if (month.equals("3")) {
            Calendar cal = Calendar.getInstance();
            cal.add(2, -3);
            lastReceivedDate = cal.getTime();
        }
        if (month.equals("6")) {
            Calendar cal = Calendar.getInstance();
            cal.add(2, -6);
            lastReceivedDate = cal.getTime();
        }
        //"0" 使用一个很早的日期，即拉取全部历史邮件
        if (month.equals("0")) {
            try {
                // A parse failure is ignored and leaves the result null.
                lastReceivedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("1946-2-14 00:00:00.0");
            } catch (ParseException ex) {
            }
        }
        return lastReceivedDate;
    }

    /**
     * Connects to INBOX over IMAP, selects messages sent between the cut-off and one day from now,
     * and parses them. A cancel seen at any checkpoint sends one CANCEL notify and returns early;
     * the finally block still clears this account's entries and closes the connection.
     */
    private void poll_IMAP(UserAccount account) {
        Properties props = EmailServerUtil.getProperties4Incoming(account);

        Session session = Session.getInstance(props, null);

        URLName urln = new URLName("IMAP".toLowerCase(),
                account.getConfig().get("Receive_Server").toString(),
                (Integer) account.getConfig().get("Receive_Port"),
                null, account.getAccount(), account.getPassword());

        IMAPFolder folder = null;
        Store store = null;
        try {
            logger.info("Poll mail IMAP start......");
            store = session.getStore(urln);
            // Registered before connect, so a cancel that arrives while connecting already finds
            // the store to close.
            curStore.put(account.getId(), store);
            store.connect();
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }
            logger.info("Poll mail IMAP connect success!");
            folder = (IMAPFolder) store.getFolder("INBOX");
            curFolder.put(account.getId(), folder);
            // Mode 2 is Folder.READ_WRITE.
            folder.open(2);
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }
            logger.info("Poll mail IMAP getFolder success!");
            SearchTerm term = null;
            Message[] messages = null;

            Date lastReceivedDate = account.getLastReceivedDate();
            if (lastReceivedDate == null) {
                lastReceivedDate = getLastReceivedDateByConfig(account);
            }

            // Moves the lower bound 100 ms past the stored date, so a message sent exactly at that
            // instant is not fetched again: 10:00:00.000 becomes 10:00:00.100.
            lastReceivedDate = new Date(lastReceivedDate.getTime() + 100L);

            Calendar c = Calendar.getInstance();

            // Field 5 is Calendar.DATE, so the upper bound is this time tomorrow.
            c.add(5, 1);

            // Comparison 2 is ComparisonTerm.LT, meaning sent strictly before the upper bound.
            SentDateTerm endDateTerm = new SentDateTerm(2, c.getTime());

            // Comparison 6 is ComparisonTerm.GE, meaning sent at or after the lower bound.
            SentDateTerm startDateTerm = new SentDateTerm(6, lastReceivedDate);

            term = new AndTerm(startDateTerm, endDateTerm);
            // For hosts containing this text the server search is skipped, and the halving search
            // over message numbers is used instead.
            if (!urln.getHost().contains("qq.com")) {
                messages = folder.search(term);
                List<Message> lookMessages = Arrays.asList(messages);
                // Arrays.asList is fixed size, so it is copied into an ArrayList before
                // it.remove() is used.
                lookMessages = new ArrayList<Message>(lookMessages);
                Iterator<Message> it = lookMessages.iterator();
                while (it.hasNext()) {
                    if (checkAndCancel(account)) {
                        closeConn(folder, store);
                        return;
                    }
                    Message message = it.next();
                    // Re-checks each server hit locally against the same term, dropping those
                    // whose sent date falls outside the window.
                    if (!term.match(message)) {
                        it.remove();
                    }
                }
                messages = lookMessages.toArray(new Message[lookMessages.size()]);
            } else {
                List<Message> lookMessages = lookMessages(folder, term, account, lastReceivedDate);
                messages = lookMessages.toArray(new Message[lookMessages.size()]);
            }
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }

            if ((messages != null) && (messages.length > 0)) {
                logger.info("Poll mail IMAP parse start!");
                parse(messages, folder, account);
                logger.info("Poll mail IMAP parse end!");
            } else if (pipeHandler != null) {

                ReceiveNotify receiveNotify = new ReceiveNotify(account, 0, 0, null, ReceiveNotify.NOTIFY_TYPE_END);
                pipeHandler.receiveNotify(receiveNotify);
            }
        } catch (Exception e) {
            // During a cancel, failures from closed connections are expected and only logged;
            // otherwise the error goes to the handler as an EXCEPTION notify.
            if (cancelAccountIds.contains(account.getId())) {
                logger.info(e);
            } else {
                logger.error(OriLog.logStack(e));
                notifyErr(account, e);
            }
        } finally {
            cancelAccountIds.remove(account.getId());
            curStore.remove(account.getId());
            curFolder.remove(account.getId());
            closeConn(folder, store);
            logger.info("Poll mail IMAP end!");
        }

    }

    /**
     * Closes the folder without expunging, then the store. A second call does nothing, because
     * each step first checks isOpen or isConnected; close errors are logged, not thrown.
     */
    private void closeConn(Folder folder, Store store) {
        if ((folder != null) && (folder.isOpen())) {
            try {
                folder.close(false);
                folder = null;
            } catch (MessagingException ex) {
                logger.error(ex);
            }
        }
        if ((store != null) && (store.isConnected())) {
            try {
                store.close();
                store = null;
            } catch (MessagingException ex) {
                logger.error(ex);
            }
        }
    }

    /**
     * Same flow as poll_IMAP, except that the folder opens with mode 1 (Folder.READ_ONLY) and
     * messages are always selected by lookMessages.
     */
    private void poll_POP(UserAccount account) {
        Properties props = EmailServerUtil.getProperties4Incoming(account);

        Session session = Session.getInstance(props, null);

        URLName urln = new URLName("POP3".toLowerCase(),
                account.getConfig().get("Receive_Server").toString(),
                (Integer) account.getConfig().get("Receive_Port"),
                null, account.getAccount(), account.getPassword());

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
            folder.open(1);
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }
            logger.info("Poll mail POP getFolder success!");
            Date lastReceivedDate = account.getLastReceivedDate();

            if (lastReceivedDate == null) {
                lastReceivedDate = getLastReceivedDateByConfig(account);
            }

            lastReceivedDate = new Date(lastReceivedDate.getTime() + 100L);

            Calendar c = Calendar.getInstance();

            c.add(5, 1);

            SentDateTerm endDateTerm = new SentDateTerm(2, c.getTime());

            SentDateTerm startDateTerm = new SentDateTerm(6, lastReceivedDate);

            SearchTerm dateTerm = new AndTerm(startDateTerm, endDateTerm);


            List<Message> lookMessages = lookMessages(folder, dateTerm, account, lastReceivedDate);
            Message[] messages = lookMessages.toArray(new Message[lookMessages.size()]);
            if (checkAndCancel(account)) {
                closeConn(folder, store);
                return;
            }

            if ((messages != null) && (messages.length > 0)) {
                logger.info("Poll mail POP parse start!");
                parse(messages, folder, account);
                logger.info("Poll mail POP parse end!");
            } else if (this.pipeHandler != null) {
                ReceiveNotify receiveNotify = new ReceiveNotify(account, 0, 0, null, ReceiveNotify.NOTIFY_TYPE_END);
                pipeHandler.receiveNotify(receiveNotify);
            }
        } catch (Exception e) {
            if (this.cancelAccountIds.contains(account.getId())) {
                logger.info(e);
            } else {
                logger.error(OriLog.logStack(e));
                notifyErr(account, e);
            }
        } finally {
            this.cancelAccountIds.remove(account.getId());
            curStore.remove(account.getId());
            curFolder.remove(account.getId());
            closeConn(folder, store);
            logger.info("Poll mail POP end!");
        }
    }

    /**
     * Finds the lowest message number that matches the date term by halving the range 1..count,
     * then returns every message from there to the end without filtering again. The halving only
     * finds the boundary when sent dates rise with message number. Example with 10 messages where
     * the cut-off falls between 4 and 5: mid 5 is after, so last=5 and result=5; mid 3 is before,
     * so first=3; mid 4 is before, so first=4; now first+1==last, the loop stops, and messages
     * 5..10 are returned.
     */
    private List<Message> lookMessages(Folder folder, SearchTerm dateTerm, UserAccount account, Date lastReceivedDate)
            throws MessagingException {
        int messageCount = folder.getMessageCount();
        if (messageCount > 0) {
            int resultPosition = -1;
            int first = 1;
            int last = messageCount;
            // The cancel set is checked on every pass, so a cancel ends the search early.
            while ((first <= last) && (!this.cancelAccountIds.contains(account.getId()))) {
                int mid = (first + last) / 2;
                Message message = folder.getMessage(mid);
                if (message.match(dateTerm)) {
                    resultPosition = mid;
                }
                Date sentDate = message.getSentDate();
                // A message without a sent date cannot be compared, so only the lower end moves up
                // by one and the midpoint is recomputed.
                if (sentDate == null) {
                    first++;
                    continue;
                } else {
                    if (sentDate.before(lastReceivedDate)) {
                        // The bounds move to mid itself, not mid±1, so the loop needs the
                        // adjacency test below to end.
                        first = mid;
                    }
                    if ((sentDate.after(lastReceivedDate)) || (sentDate.equals(lastReceivedDate))) {
                        last = mid;
                    }
                    // Halving goes on until first and last are equal, adjacent or crossed.
                    if ((first + 1 != last) && (first != last) && (first <= last)) {
                        continue;
                    }
                    // When no probed midpoint matched, the upper boundary message is checked
                    // directly.
                    if ((resultPosition == -1) && (folder.getMessage(last).match(dateTerm))) {
                        resultPosition = last;
                    }
                    // When the range never moved off the first message, message 1 itself may be
                    // the earliest match.
                    if ((first == 1) && (folder.getMessage(1).match(dateTerm))) {
                        resultPosition = 1;
                    }
                }
                //跳出循环
                break;
            }
            //拉取被取消时返回空结果
            if (this.cancelAccountIds.contains(account.getId())) {
                // A cancelled poll yields an empty list, so nothing is parsed.
                return new ArrayList<Message>();
            }
            if (resultPosition >= 0) {
                List<Message> messages = new ArrayList<Message>();
                for (int j = resultPosition; j <= messageCount; j++) {
                    if (this.cancelAccountIds.contains(account.getId())) {
                        return new ArrayList<Message>();
                    }
                    Message message = folder.getMessage(j);

                    messages.add(message);
                }
                return messages;
            }
        }
        return new ArrayList<Message>();
    }

    /**
     * Returns true when the account is cancelled, sending a CANCEL notify with counts of -1 first;
     * callers must then stop and close their connection.
     */
    private boolean checkAndCancel(UserAccount account) {
        if (this.cancelAccountIds.contains(account.getId())) {
            logger.info("Poll mail cancel!");
            if (pipeHandler != null) {
                ReceiveNotify receiveNotify = new ReceiveNotify(account, -1, -1, null, ReceiveNotify.NOTIFY_TYPE_CANCEL);
                pipeHandler.receiveNotify(receiveNotify);
            }
            return true;
        }
        return false;
    }

    /**
     * Parses messages in order and sends START then END for each, with the total and a 1-based
     * index, e.g. 3 messages give START(3,1), END(3,1) ... END(3,3). An error containing "Missing
     * start boundary" skips that message. Errors during a cancel are logged, and the loop keeps
     * going until the next cancel check. Any other error sends an EXCEPTION notify and stops the
     * remaining messages.
     */
    private void parse(Message[] msgs, Folder folder, UserAccount account) {
        Integer currentNum = Integer.valueOf(0);
        if ((msgs == null) || (msgs.length <= 0)) {
            return;
        }

        Integer toal = Integer.valueOf(msgs.length);
        for (int i = 0; i < msgs.length; i++) {
            try {
                if (checkAndCancel(account))
                    return;
                ComMessage message = createMessage();
                List<String> userAccIds = new ArrayList<String>();
                userAccIds.add(account.getId());
                ((MsgChnlProperty) message.getMsgChnlProperties().get(0)).setUserAccIds(userAccIds);
                // Each message goes to the first channel property, which createMessage always
                // supplies.
                message.setTransType(1);

                // The message's folder is closed and reopened read-write before every message.
                msgs[i].getFolder().close(false);
                if (!msgs[i].getFolder().isOpen()) {
                    msgs[i].getFolder().open(2);
                }
                if (checkAndCancel(account)) {
                    return;
                }
                currentNum = Integer.valueOf(currentNum.intValue() + 1);
                if (pipeHandler != null) {

                    // START carries the still-empty ComMessage; it is filled by parseMessage
                    // before END is sent.
                    ReceiveNotify receiveNotify = new ReceiveNotify(account, toal, currentNum, message, ReceiveNotify.NOTIFY_TYPE_START);
                    pipeHandler.receiveNotify(receiveNotify);
                }

                // Gives one retry after an EOFException, reopening the folder first if needed; a
                // second EOFException propagates from the catch block to the outer handler.
                boolean eofRetry = false;
                try {
                    EmailParser.parseMessage((MimeMessage) msgs[i], folder.getName(), message, account);

                    if (pipeHandler != null) {

                        ReceiveNotify receiveNotify = new ReceiveNotify(account, toal, currentNum, message, ReceiveNotify.NOTIFY_TYPE_END);
                        pipeHandler.receiveNotify(receiveNotify);
                    }
                } catch (EOFException e) {
                    if (eofRetry) {
                        throw e;
                    }
                    eofRetry = true;
                    if (!msgs[i].getFolder().isOpen()) {
                        msgs[i].getFolder().open(2);
                    }
                    EmailParser.parseMessage((MimeMessage) msgs[i], folder.getName(), message, account);

                    if (pipeHandler != null) {
                        ReceiveNotify receiveNotify = new ReceiveNotify(account, toal, currentNum, message, ReceiveNotify.NOTIFY_TYPE_END);
                        pipeHandler.receiveNotify(receiveNotify);
                    }
                }
            } catch (Exception exp) {
                // Messages failing with this MIME error are skipped, and parsing goes on with the
                // next one.
                if (!exp.toString().contains("Missing start boundary")) {
                    if (this.cancelAccountIds.contains(account.getId())) {
                        logger.info("Fetch mail canceled!");
                    } else {
                        if (pipeHandler != null) {
                            notifyErr(account, exp);
                        }

                        logger.error(OriLog.logStack(exp));
                        // Returns after the first non-cancel error, so later messages stay
                        // unparsed.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds an incoming (transType 1), non-draft message with exactly one EMAIL channel property
     * holding an empty EMailMeta, which parse and EmailParser fill in.
     */
    public ComMessage createMessage() {
        ComMessage message = new ComMessage();

        message.setTransType(1);
        message.setDraft(false);

        List<MsgChnlProperty> msgChnlProperties = new ArrayList<MsgChnlProperty>();

        MsgChnlProperty msgChnlProperty = new MsgChnlProperty();
        msgChnlProperty.setChannelType(ChannelType.EMAIL);
        EMailMeta eMailMeta = new EMailMeta();
        msgChnlProperty.setChannelMeta(eMailMeta);
        msgChnlProperties.add(msgChnlProperty);
        message.setMsgChnlProperties(msgChnlProperties);

        return message;
    }

    /**
     * Reports a failure as an EXCEPTION notify with counts of -1 and the exception attached;
     * nothing is sent when there is no handler.
     */
    public void notifyErr(UserAccount account, Exception exception) {
        if (pipeHandler != null) {
            ReceiveNotify receiveNotify = new ReceiveNotify(account, -1, -1, null, ReceiveNotify.NOTIFY_TYPE_EXCEPTION);
            receiveNotify.setException(exception);
            pipeHandler.receiveNotify(receiveNotify);
        }
    }
}
