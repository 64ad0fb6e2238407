/*
 * Moves messages between user accounts and their channel pipe services: it schedules per-account
 * polls on a shared timer, queues outgoing messages for a send thread, and hands received
 * notifications to a receive thread that saves them and fires change events. As the pipe handler
 * it gets receive and send notifications from pipe services, and receiveNotify blocks producers
 * while ten or more are queued. Each poller's notifySum counts its account's queued notifications;
 * receiveNotify raises it, the receive thread lowers it, and a poll is skipped while it is
 * non-zero.
 */
package com.dordenia.app.channel.core;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.data.event.SendNotify;
import com.dordenia.app.channel.notify.ChannelNotifyManager;
import com.dordenia.app.channel.pipe.ChannelPipeHandler;
import com.dordenia.app.channel.pipe.ChannelPipeService;
import com.dordenia.app.channel.toinfo.ChnlInfoAutoSaver;
import com.dordenia.app.channel.toinfo.ChnlInfoUseHelper;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class MessageTransManager implements ChannelPipeHandler {

    private Logger logger = OriLog.getLogger(MessageTransManager.class);

    private static MessageTransManager inst;

    /**
     * Lazily creates the single instance under the class lock; the first call also starts the send
     * and receive threads.
     */
    public synchronized static MessageTransManager getInstance() {
        if (inst == null) {
            inst = new MessageTransManager();
        }
        return inst;
    }

    /**
     * Queue of receive notifications, filled by receiveNotify and drained head-first by the
     * receive thread; receiveNotify waits while it holds ten or more and rejects equal duplicates.
     */
    private CopyOnWriteArrayList<ReceiveNotify> notifyList;
    /**
     * Monitor the receive thread waits on while the queue is empty and that receiveNotify notifies
     * after adding.
     */
    private final Object receiveNotifyWaitLock;

    /**
     * Synchronized list; the receive thread and receiveNotify hold its monitor while iterating it.
     */
    private List<AccountPoller> accountPollers = Collections.synchronizedList(new ArrayList<AccountPoller>());
    /**
     * Shared by all pollers for their one-shot poll tasks; it is created in initPollers.
     */
    private Timer autoPollTimer;

    private Thread saveThread;
    /**
     * Loop flag for the receive thread; it also gates waking blocked producers after each removal.
     */
    private boolean saveLoop;

    /**
     * Outgoing messages for asynchronous sends; the send thread removes each one after a single
     * attempt.
     */
    private CopyOnWriteArrayList<ComMessage> sendList;
    private final Object sendWaitLock;

    private Thread sendThread;

    /**
     * Message ids whose send results are kept from upper layers; see sendNotify.
     */
    private Set<String> ingonreSendResult;

    private MessageTransManager() {
        notifyList = new CopyOnWriteArrayList<ReceiveNotify>();
        receiveNotifyWaitLock = new Object();

        saveLoop = true;
        saveThread = new Thread(new Runnable() {
            public void run() {
                handleReceiveFromList();
            }
        });
        saveThread.setName("Channel-ReceiveHandleThread");

        sendList = new CopyOnWriteArrayList<ComMessage>();
        sendWaitLock = new Object();

        sendThread = new Thread(new Runnable() {
            public void run() {
                handleSendFromList();
            }
        });
        sendThread.setName("Channel-AsyncSendThread");

        ingonreSendResult = Collections.synchronizedSet(new HashSet<String>());

        // Threads start last, after every queue and lock they use has been assigned.
        startThreads();
    }

    private void startThreads() {
        saveThread.start();
        sendThread.start();
    }

    /**
     * Runs on the thread pool, so it returns before the timer and pollers exist. Each account gets
     * a poller, and pollers with a positive interval schedule their first poll.
     */
    public void initPollers() {
        FixedThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                autoPollTimer = new Timer();
                List<UserAccount> accs = UserAccountManager.getInstance().getAccounts();
                for (UserAccount acc : accs) {
                    AccountPoller accountPoller = new AccountPoller(acc);
                    accountPollers.add(accountPoller);
                }
            }

        });
    }

    /**
     * Builds a poller, which schedules itself at once if auto receive is on for the account, so
     * the timer from initPollers must already exist.
     */
    public void addPoller(UserAccount acc) {
        AccountPoller accPoller = new AccountPoller(acc);
        accountPollers.add(accPoller);
    }

    /**
     * Matches by account id. The poller is marked for deletion and cancelled, then waited on for
     * up to 20 × 100 ms = 2 s until it is neither polling nor has queued notifications; it is
     * removed either way, with a warning if still running. An interrupted sleep is logged and the
     * wait goes on.
     */
    public synchronized void delPoller(UserAccount acc) {
        Iterator<AccountPoller> iterator = accountPollers.iterator();
        while (iterator.hasNext()) {
            AccountPoller accountPoller = iterator.next();
            if (accountPoller.getAccount().getId().equals(acc.getId())) {
                accountPoller.cancel(true);

                for (int i = 0; i < 20; i++) {
                    if (accountPoller.isRunning()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            logger.error(OriLog.logStack(ex));
                        }
                    } else {
                        break;
                    }
                }
                if (accountPoller.isRunning()) {
                    logger.warn("Account poller was removed but is running: " + acc.getAccount());
                }

                // Removal goes through the iterator under the list monitor, the same monitor the
                // receive thread holds while iterating.
                synchronized (accountPollers) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Schedules and runs polls for one account. Polls are one-shot timer tasks, and each finished
     * poll schedules the next one pollInterval later unless the poller is marked for deletion.
     */
    private class AccountPoller {

        private UserAccount account;
        private long pollInterval;
        private volatile boolean polling;
        private TimerTask timerTask;
        /**
         * Number of this account's receive notifications still queued; changed under this poller's
         * monitor by receiveNotify and the receive thread.
         */
        public volatile int notifySum;
        /**
         * Set by cancel(true); once set, poll returns at once and no further task is scheduled.
         */
        private boolean willDel;

        public AccountPoller(UserAccount acc) {
            account = acc;
            pollInterval = getPollInterval(acc);
            // A non-positive interval means auto receive is off, so nothing is scheduled. The
            // first run waits the interval plus up to 10 s of random delay, spreading accounts
            // that start together.
            if (pollInterval > 0) {
                addTaskToTimer((long) (Math.random() * 10000));
            }

            willDel = false;
        }

        /**
         * Replaces timerTask with a fresh one-shot task firing after pollInterval + delay ms; a 5
         * minute interval with delay 0 fires after 300000 ms.
         */
        private void addTaskToTimer(long delay) {
            logger.info("add poll task to timer: " + account.getAccount());
            timerTask = new TimerTask() {
                public void run() {
                    poll(true);
                }
            };
            autoPollTimer.schedule(timerTask, pollInterval + delay);
        }
        public UserAccount getAccount() {
            return account;
        }

        /**
         * Returns milliseconds, or -1 when acc is null or its Receive-Auto config equals "0".
         * Receive-Auto-Interval is read in minutes and defaults to 1, and values of 0 or below
         * also become 1: "5" gives 5 × 1000 × 60 = 300000, "-3" gives 60000. A non-numeric
         * interval makes Integer.valueOf throw.
         */
        private Long getPollInterval(UserAccount acc) {
            Integer autoInterval = 1;
            if (acc == null) {
                return (long) -1;
            }
            if (acc.getConfig().get("Receive-Auto") == null || !acc.getConfig().get("Receive-Auto").equals("0")) {
                if (acc.getConfig().get("Receive-Auto-Interval") != null) {
                    autoInterval = Integer.valueOf(acc.getConfig().get("Receive-Auto-Interval").toString());
                }
            } else {
                return (long) -1;
            }

            if (autoInterval <= 0) {
                autoInterval = 1;
            }

            return autoInterval * 1000 * 60L;
        }

        /**
         * Synchronized on the poller so two callers cannot both start a poll. A manual poll (auto
         * false) cancels the pending timer task so it cannot fire alongside, and the run below
         * schedules a fresh one. The pipe call runs on the thread pool, so this returns at once.
         */
        public synchronized void poll(boolean auto) {
            if (polling) {
                return;
            }
            if (willDel) {
                return;
            }
            if (!auto && timerTask != null) {
                timerTask.cancel();
            }
            polling = true;
            FixedThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // The poll is skipped while this account still has queued notifications, but
                    // rescheduling below still happens. Only timer-driven polls check
                    // reachability; manual polls go to the pipe service regardless.
                    if (notifySum == 0) {
                        try {
                            logger.info("start a poll task: " + account.getAccount());
                            if (auto && !NetWorkManager.isInternetReachable()) {
                                logger.warn("poll failed, network is unreachable.");
                            } else {
                                ChannelManager.getInstance().getPipeService(account.getChannelType()).poll(account);
                            }

                        } catch (Throwable e) {
                            // Errors are caught so polling is cleared and the next poll still gets
                            // scheduled.
                            logger.error(OriLog.logStack(e));
                        }
                    }

                    polling = false;

                    if (!willDel) {
                        if (pollInterval > 0) {
                            addTaskToTimer(0);
                        }
                    }
                }

            });
        }

        /**
         * forDel overwrites willDel, so cancel(false) clears an earlier deletion mark. While a
         * poll runs, only the pipe service is asked to stop it; that run then sees willDel and
         * skips rescheduling when deleting. When idle, the pending task is cancelled only for
         * deletion, so a plain cancel of an idle poller keeps its schedule.
         */
        public void cancel(boolean forDel) {
            willDel = forDel;
            if (polling) {
                try {
                    ChannelManager.getInstance().getPipeService(account.getChannelType()).cancelPoll(account);
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
            } else {
                if (forDel) {
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                }
            }
        }

        /**
         * True while a poll is in flight or the account still has queued notifications; delPoller
         * waits on it.
         */
        public boolean isRunning() {
            return (polling || notifySum > 0);
        }
    }

    /**
     * Starts a manual poll on the first poller whose account id matches; does nothing when none
     * matches.
     */
    public void poll(UserAccount acc) {
        for (AccountPoller accountPoller : accountPollers) {
            if (accountPoller.getAccount().getId().equals(acc.getId())) {
                accountPoller.poll(false);
                break;
            }
        }
    }
    /**
     * Cancels without deleting, on the first poller matching by id.
     */
    public void cancelPoll(UserAccount acc) {
        for (AccountPoller accountPoller : accountPollers) {
            if (accountPoller.getAccount().getId().equals(acc.getId())) {
                accountPoller.cancel(false);
                break;
            }
        }
    }

    /**
     * A message that already has an id has its stored record deleted and is saved again, and
     * listeners get MSG_UPDATE; otherwise it is saved as new with MSG_ADD. The deletion happens
     * before the save and stands even if the save fails or throws, in which case no event fires
     * and false is returned.
     */
    public boolean backOutMessage(ComMessage msg) {

        boolean update = false;
        if (msg.getMessageId() != null) {
            List<String> ids = new ArrayList<String>();
            ids.add(msg.getMessageId());
            MessageManager.getInstance().delMessageByIds(ids);
            update = true;
        }

        boolean saved = false;
        try {
            saved = MessageManager.getInstance().saveMessage(msg);
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        if (saved) {
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(update ? ChannelEvent.MSG_UPDATE : ChannelEvent.MSG_ADD, msg));
        }

        return saved;
    }

    /**
     * With sync the send runs on the caller's thread and doSend's result is returned. Otherwise
     * the message is queued unless an equal one is already queued, the send thread is woken, and
     * true is returned in both cases, so the result says nothing about delivery.
     */
    public boolean sendMessage(ComMessage msg, boolean sync) {
        if (sync) {
            return doSend(msg);
        } else {

            if (!sendList.contains(msg)) {
                sendList.add(msg);

                // Notified under the lock the send thread checks emptiness in, so a wake-up
                // between its check and its wait cannot be lost.
                synchronized (sendWaitLock) {
                    sendWaitLock.notify();
                }
            } else {
                logger.error("msg has been added");
            }

            return true;
        }
    }

    /**
     * Runs for the life of the send thread, draining the queue head-first. Each message is removed
     * in finally after one attempt, so a failing message is not retried and does not block those
     * behind it; doSend's result is discarded.
     */
    private void handleSendFromList() {
        while (true) {
            try {
                synchronized (sendWaitLock) {
                    if (sendList.isEmpty()) {
                        sendWaitLock.wait();
                    }
                }

                while (!sendList.isEmpty()) {
                    ComMessage msg = sendList.get(0);

                    try {
                        doSend(msg);
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    } finally {
                        sendList.remove(msg);
                    }
                }
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Stages each attachment into the send directory under its attachment id when missing, then
     * sends through the pipe service of each channel property that lists account ids. The returned
     * flag comes from the last such property and is false when none has ids. Staged files are
     * deleted in finally, even when a send throws.
     */
    public boolean doSend(ComMessage msg) {
        boolean send = false;
        if (msg.getHasAttachments()) {
            String sendPath = ChannelFileUtil.getSendPath();
            for (MessageAttachment att : msg.getAttachments()) {
                File file = new File(sendPath + att.getAttachId());
                if (!file.exists()) {
                    MessageManager.getInstance().loadAttachmentFile(att, sendPath + att.getAttachId());
                }
            }
        }

        List<MsgChnlProperty> msgChnlProperties = msg.getMsgChnlProperties();
        try {
            for (MsgChnlProperty prop : msgChnlProperties) {
                if (prop.getUserAccIds() != null && !prop.getUserAccIds().isEmpty()) {
                    ChannelPipeService pipeService = ChannelManager.getInstance().getPipeService(prop.getChannelType());

                    // Only the first account id of a property is used; getAccountById returns null
                    // when that id is no longer cached.
                    UserAccount acc = UserAccountManager.getInstance().getAccountById(prop.getUserAccIds().get(0));
                    send = pipeService.send(acc, msg);
                }
            }
        } finally {
            if (msg.getHasAttachments()) {
                String sendPath = ChannelFileUtil.getSendPath();
                for (MessageAttachment att : msg.getAttachments()) {
                    OFileTool.deleteFile(sendPath + att.getAttachId());
                }
            }
        }

        return send;
    }

    /**
     * Asks the pipe service of each channel with account ids to cancel; sendList is not touched,
     * so a still-queued message stays queued.
     */
    public void cancelSend(ComMessage msg) {
        List<MsgChnlProperty> msgChnlProperties = msg.getMsgChnlProperties();
        for (MsgChnlProperty prop : msgChnlProperties) {
            if (prop.getUserAccIds() != null && !prop.getUserAccIds().isEmpty()) {
                ChannelPipeService pipeService = ChannelManager.getInstance().getPipeService(prop.getChannelType());

                pipeService.cancelSend(msg);
            }
        }
    }

    /**
     * Monitor producers in receiveNotify wait on while ten or more notifications are queued; the
     * receive thread notifies it after each removal that leaves fewer than ten.
     */
    private final Object addWaitLock = new Object();

    /**
     * Consumer loop of the receive thread. Only END notifications carrying a message are saved and
     * followed up; the rest are passed on as MSG_RECEIVE. The head entry is removed in finally
     * whatever happens, which also releases one blocked producer and lowers the account's
     * notifySum.
     */
    private void handleReceiveFromList() {
        while (saveLoop) {
            try {
                synchronized (receiveNotifyWaitLock) {
                    if (notifyList.isEmpty()) {
                        receiveNotifyWaitLock.wait();
                    }
                }

                while (notifyList.isEmpty() == false) {
                    ReceiveNotify receiveNotify = notifyList.get(0);

                    try {
                        boolean needNotify = true;
                        if (receiveNotify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_END) {
                            ComMessage msg = notifyList.get(0).getMsg();

                            if (msg != null) {
                                boolean saveMessage = MessageManager.getInstance().saveMessage(msg);

                                if (saveMessage) {
                                    // The account's last received date moves forward only when
                                    // none is set yet or this message is newer, and is stored at
                                    // once.
                                    if ((receiveNotify.getAccount().getLastReceivedDate() == null)
                                            || (receiveNotify.getMsg() != null && receiveNotify.getMsg().getReceivedDate().after(receiveNotify.getAccount().getLastReceivedDate()))) {
                                        receiveNotify.getAccount().setLastReceivedDate(receiveNotify.getMsg().getReceivedDate());
                                        UserAccountManager.getInstance().updateAccLastRcvDate(receiveNotify.getAccount());
                                    }
                                }

                                //删除接收到的临时附件
                                if (msg.getHasAttachments()) {
                                    // Runs whether or not the save succeeded, so a failed save
                                    // leaves no temporary files behind.
                                    for (MessageAttachment att : msg.getAttachments()) {
                                        OFileTool.deleteFile(att.getFilePath());
                                    }
                                }

                                if (saveMessage) {
                                    ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_RECEIVE, receiveNotify));
                                    // MSG_RECEIVE is fired here, before MSG_ADD and the auto-save
                                    // and auto-reply steps, and clearing the flag keeps it from
                                    // firing a second time below.
                                    needNotify = false;

                                    //消息行添加通知
                                    ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_ADD, msg));

                                    //处理自动保存信息
                                    boolean saved = ChnlInfoAutoSaver.checkAndSave(msg, receiveNotify.getAccount());
                                    // A successful auto-save changes the message, so listeners get
                                    // MSG_UPDATE and then MSG_AUTOSAVE.
                                    if (saved) {
                                        ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_UPDATE, msg));
                                        ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_AUTOSAVE, receiveNotify));
                                    }

                                    //自动回复
                                    MessageAutoReplyer.checkAndReply(msg, receiveNotify.getAccount());
                                }
                            }
                        }

                        if (needNotify) {
                            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_RECEIVE, receiveNotify));
                        }
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    } finally {
                        notifyList.remove(receiveNotify);

                        if (saveLoop) {
                            synchronized (addWaitLock) {
                                // One waiting producer is woken per removal.
                                if (notifyList.size() < 10) {
                                    addWaitLock.notify();
                                }
                            }
                        }

                        synchronized (accountPollers) {
                            for (AccountPoller accountPoller : accountPollers) {
                                // Matched by account equality, while delPoller and poll match by
                                // id.
                                if (accountPoller.getAccount().equals(receiveNotify.getAccount())) {
                                    synchronized (accountPoller) {
                                        accountPoller.notifySum--;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

            } catch (Throwable ex) {
                // Catching here keeps the receive thread alive after any error.
                logger.error(OriLog.logStack(ex));
            }
        }

    }

    @Override
    public void receiveNotify(ReceiveNotify receiveNotify) {
        boolean added;
        synchronized (addWaitLock) {
            try {
                while (notifyList.size() >= 10) {
                    addWaitLock.wait();
                }
            } catch (Exception ex) {
                addWaitLock.notify();
                logger.error(OriLog.logStack(ex));
            }
            // Added under the lock, so two producers cannot both pass the bound of 10.
            added = notifyList.addIfAbsent(receiveNotify);
        }
        if (added) {
            synchronized (accountPollers) {
                for (AccountPoller accountPoller : accountPollers) {
                    if (accountPoller.getAccount().equals(receiveNotify.getAccount())) {
                        synchronized (accountPoller) {
                            // The count keeps the poller from starting a new poll until the
                            // receive thread has handled this notification.
                            accountPoller.notifySum++;
                        }
                        break;
                    }
                }
            }

            synchronized (receiveNotifyWaitLock) {
                receiveNotifyWaitLock.notify();
            }
        } else {
            logger.error("msg has been added");
        }
    }

    @Override
    public void sendNotify(SendNotify sendNotify) {

        if (sendNotify.getNotifyType() == SendNotify.SUCCESS) {
            ComMessage msg = sendNotify.getMsg();
            MessageManager.getInstance().updateMsgForSent(msg);
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_UPDATE, msg));

            if (!ingonreSendResult.contains(sendNotify.getMsg().getMessageId())) {
                ChnlInfoUseHelper.addInfoUseRecord(sendNotify.getMsg());
            }
        }

        if (ingonreSendResult.contains(sendNotify.getMsg().getMessageId())) {
            if (sendNotify.getNotifyType() != SendNotify.TRANSPORTING) {
                ingonreSendResult.remove(sendNotify.getMsg().getMessageId());
            }
        } else {
            //向上层发出发送进度变化事件
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_SEND, sendNotify));
        }
    }

    /**
     * The id has to be added before its first send notification arrives for that notification to
     * be hidden.
     */
    public void addIngoreResult(String messageid) {
        ingonreSendResult.add(messageid);
    }
}
