/*
 * Coordinates message traffic for channel accounts. A poller per account schedules fetches on a
 * shared Timer and runs them on a thread pool. Outgoing messages are sent directly or through a
 * queue drained by a dedicated send thread. Incoming notifications are queued and handled by a
 * dedicated receive thread, which saves messages and raises channel events. Each queued
 * notification increments its account poller's notifySum and handling decrements it; a poll skips
 * the fetch while that count is nonzero, so an account is not fetched again until earlier results
 * are handled. autoPollTimer is created only in initPollers, and pollers with a positive interval
 * schedule on it.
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

/**
 * 消息发送接收管理
 */
public class MessageTransManager implements ChannelPipeHandler
{
    private Logger logger = OriLog.getLogger(MessageTransManager.class);

    /**
     * Singleton created lazily by getInstance; the constructor starts both worker threads.
     */
    private static MessageTransManager inst;

    /**
     * Fetch state for one account; accountPollers holds one per account added through initPollers
     * or addPoller.
     */
    private class AccountPoller {
        private UserAccount account;
        /**
         * Milliseconds between the end of one fetch and the next timer run, or -1 when auto
         * receive is off, in which case nothing is ever scheduled.
         */
        private long pollInterval;
        /**
         * Set only inside the pool task; volatile so cancel and isRunning can read it without the
         * lock.
         */
        private volatile boolean polling;
        private TimerTask timerTask;
        /**
         * Count of this account's notifications queued in notifyList but not yet handled, changed
         * under the poller's monitor by receiveNotify and handleReceiveFromList.
         */
        public volatile int notifySum;
        /**
         * Once true, poll returns early and a finishing fetch does not reschedule.
         */
        private boolean willDel; //即将被移除

        public AccountPoller(UserAccount account) {
            this.account = account;
            this.pollInterval = getPollInterval(account);
            if(pollInterval > 0) {
            	// The first run waits the interval plus a random 0–10 s so accounts loaded
            	// together do not fetch at once, e.g. 300000 ms + 3200 ms gives the first fetch at
            	// 303.2 s.
            	addTaskToTimer((long) (Math.random() * 10*1000));//获取一个随机值
            }
            willDel = false;
        }

        //pollInterval              -> 下次Poller提交到线程池的附加延时
        private void addTaskToTimer(long pollInterval) {
            logger.info("add poll task to timer: " + account.getAccount());
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    poll(true);
                }
            };
            autoPollTimer.schedule(timerTask, this.pollInterval + pollInterval);
        }

        public UserAccount getAccount() {
            return account;
        }

        /**
         * Returns -1 for a null account or when "Receive-Auto" is "0"; otherwise
         * "Receive-Auto-Interval" minutes, default 1 and raised to 1 if not positive, e.g. "5"
         * gives 300000 ms. The config value must be a String holding an integer, or the cast or
         * Integer.valueOf throws.
         */
        private Long getPollInterval(UserAccount account) {
            Integer pi = 1;
            if(account != null
                    && (account.getConfig().get("Receive-Auto") == null || !account.getConfig().get("Receive-Auto").equals("0"))) {
                Object pi_config = account.getConfig().get("Receive-Auto-Interval");
                if(pi_config != null) pi = Integer.valueOf((String)pi_config);
                if(pi <= 0) pi = 1;
                return pi * 1000 * 60L; // convert min to millisecond
            } else {
                return -1l;
            }
        }

        /*
        auto                        true - 自动引发 false - 手动引发
        */
        public synchronized void poll(boolean auto) {
            if(polling) return;
            if(willDel) return;
            if(!auto) {
                if(timerTask != null) {
                    timerTask.cancel();
                }
            }
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Several runnables may be queued before any sets polling, so this
                    // check-and-set under the poller's monitor lets only one of them fetch.
                    synchronized (AccountPoller.this) {
                        if(polling) return;
                        polling = true;
                    }
                    // While earlier notifications for this account are still queued the fetch is
                    // skipped, but the next timer run is still scheduled below.
                    if(notifySum == 0) {
                        try {
                        	logger.info("start a poll task: " + account.getAccount());
                            ChannelManager.getInstance().getPipeService(account.getChannelType()).poll(account);
                        } catch (Exception ex) {
                            // Exceptions are only logged, so polling is reset and the next run
                            // scheduled even after a failed fetch.
                            logger.error(ex);
                        }
                    }
                    polling = false;
                    // Extra delay 0, so the next run starts exactly pollInterval after this fetch
                    // ended.
                    if(!willDel && pollInterval > 0) addTaskToTimer(0);
                }
            });
        }

        /**
         * With a fetch running, asks the pipe service to stop it; otherwise cancels the timer task
         * only when deleting. forDel false also clears willDel.
         */
        public void cancel(boolean forDel) {
            willDel = forDel;
            if(polling) {
                try {
                    ChannelManager.getInstance().getPipeService(account.getChannelType()).cancelPoll(account);
                } catch (Exception ex) {
                    logger.error(ex);
                }
            } else {  // 自动获取模式，从Timer中删除任务
                if(forDel && timerTask != null) {
                    timerTask.cancel();
                }
            }
        }

        /**
         * delPoller waits until this is false, so removal follows both the fetch and the handling
         * of its queued notifications.
         */
        public boolean isRunning() {
            return polling || notifySum > 0;
        }
    }

    /**
     * Synchronized list; the receive thread iterates it while holding its lock.
     */
    private List<AccountPoller> accountPollers = Collections.synchronizedList(new ArrayList<>());
    private Timer autoPollTimer;

    /**
     * Manual fetch for the poller whose account id matches; nothing happens if none matches.
     */
    public void poll(UserAccount account) {
        for(AccountPoller accountPoller : accountPollers) {
            if(accountPoller.getAccount().getId().equals(account.getId())) {
                accountPoller.poll(false);
                break;
            }
        }
    }

    /**
     * Stops a running fetch but keeps the poller and its schedule.
     */
    public void cancelPoll(UserAccount account) {
        for(AccountPoller accountPoller : accountPollers) {
            if(accountPoller.getAccount().getId().equals(account.getId())) {
                accountPoller.cancel(false);
                break;
            }
        }
    }

    public static synchronized MessageTransManager getInstance() {
        if(inst == null) inst = new MessageTransManager();
        return inst;
    }

    /**
     * Receive queue, read from the head by saveThread; its size is capped at 10 by receiveNotify.
     */
    private CopyOnWriteArrayList<ReceiveNotify> notifyList;
    /**
     * saveThread waits on this while notifyList is empty; receiveNotify notifies it after each
     * add.
     */
    private final Object receiveNotifyWaitLock;
    private Thread saveThread;
    /**
     * Set true in the constructor; handleReceiveFromList loops while it stays true.
     */
    private boolean saveLoop;

    //初始化机器人
    public void initPollers() {
        // Runs on the pool, so the pollers may not exist yet when this returns; the timer is
        // created before any poller can schedule on it.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                autoPollTimer = new Timer();
                List<UserAccount> accounts = UserAccountManager.getInstance().getAccounts();
                for(UserAccount userAccount : accounts) {
                    AccountPoller accountPoller = new AccountPoller(userAccount);
                    accountPollers.add(accountPoller);
                }
            }
        });
    }

    //添加机器人
    public void addPoller(UserAccount account) {
        AccountPoller accountPoller = new AccountPoller(account);
        accountPollers.add(accountPoller);
    }

    //删除机器人
    public synchronized void delPoller(UserAccount account) {
        for(Iterator<AccountPoller> it = accountPollers.iterator();it.hasNext();) {
            AccountPoller accountPoller = it.next();
            if(accountPoller.getAccount().getId().equals(account.getId())) {
                accountPoller.cancel(true);
                while(accountPoller.isRunning()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        logger.error(ex);
                    }
                }
                synchronized (accountPollers) {
                    it.remove();
                }
            }
        }
    }

    private MessageTransManager() {
        notifyList = new CopyOnWriteArrayList<>();
        receiveNotifyWaitLock = new Object();
        addWaitLock = new Object();

        saveLoop = true;
        // saveThread and sendThread are started at the end of the constructor, so the first
        // getInstance call spawns both.
        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handleReceiveFromList();
            }
        });
        saveThread.setName("Channel-ReceiveHandleThread");

        sendList = new CopyOnWriteArrayList<>();
        sendWaitLock = new Object();
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handleSendFromList();
            }
        });
        sendThread.setName("Channel-AsyncSendThread");
        // Ids of messages whose send results must not raise MSG_SEND events; see sendNotify.
        ingonreSendResult = Collections.synchronizedSet(new HashSet<>());
        startThreads();
    }

    //启动线程，一个消息发送线程‐sendThread,一个接收消息处理线程‐saveThread
    private void startThreads() {
        saveThread.start();
        sendThread.start();
    }

    private final Object addWaitLock;

    /**
     * A message with an id has its stored copy deleted and is saved again, reported as MSG_UPDATE;
     * one without an id is reported as MSG_ADD. Save exceptions are logged and give false, no
     * event is raised then, and the delete is not undone.
     */
    public boolean backOutMessage(ComMessage message) {
        boolean update = false;
        if(message.getMessageId() != null) {
            List<String> ids = new ArrayList<>();
            ids.add(message.getMessageId());
            MessageManager.getInstance().delMessageByIds(ids);
            update = true;
        }
        boolean saved = false;
        try {
            saved = MessageManager.getInstance().saveMessage(message);
        } catch (Exception e) {
            logger.error(e);
        }
        if(saved) ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(update ? ChannelEvent.MSG_UPDATE : ChannelEvent.MSG_ADD,message));
        return saved;
    }
    private CopyOnWriteArrayList<ComMessage> sendList;
    private final Object sendWaitLock;
    private Thread sendThread;
    private Set<String> ingonreSendResult;
    /**
     * Synchronous sends return doSend's result. Asynchronous sends queue the message unless an
     * equal one is already queued, wake the send thread and return true before any outcome is
     * known.
     */
    public boolean sendMessage(ComMessage message, boolean sync) {
        if(sync) {
            return doSend(message);
        } else {
            if(!sendList.contains(message)) {
                sendList.add(message);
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
     * The emptiness check and wait share sendWaitLock with the notify in sendMessage, so a message
     * added before the wait is seen and not missed. Messages go in order from the head and are
     * removed after each attempt whether it succeeded or threw, so failed messages are not
     * retried.
     */
    private void handleSendFromList() {
        for(;;) {
            try {
                synchronized (sendWaitLock) {
                    if (sendList.isEmpty()) sendWaitLock.wait();
                }
                while(!sendList.isEmpty()) {
                    ComMessage message = sendList.get(0);
                    try {
                        doSend(message);
                        sendList.remove(message);
                    } catch (Exception ex) {
                        logger.error(ex);
                    } finally {
                        sendList.remove(message);
                    }
                }
            } catch (Throwable ex) {
                logger.error(ex);
            }
        }
    }

    /*
    message                     要发送的消息
    ---
    boolean                     最后一个通道的发送结果
    */
    public boolean doSend(ComMessage message) {
        boolean send = false;
        if(message.getHasAttachments()) {
            String sendPath = ChannelFileUtil.getSendPath();
            for (MessageAttachment att : message.getAttachments()) {
                File file = new File(sendPath + att.getAttachId());
                if (!file.exists()) {
                    MessageManager.getInstance().loadAttachmentFile(att, sendPath + att.getAttachId());
                }
            }
        }
        try {
            for(MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
                if(msgChnlProperty.getUserAccIds() == null || msgChnlProperty.getUserAccIds().isEmpty()) {
                    continue;
                }
                ChannelPipeService pipeService = ChannelManager.getInstance().getPipeService(msgChnlProperty.getChannelType());
                UserAccount account = UserAccountManager.getInstance().getAccountById(msgChnlProperty.getUserAccIds().get(0));
                // Only the first account id of each property is used, and each iteration
                // overwrites send.
                send = pipeService.send(account, message);
            }
        } finally {
            if(message.getHasAttachments()) {
                String sendPath = ChannelFileUtil.getSendPath();
                for(MessageAttachment att : message.getAttachments()) {
                    OFileTool.deleteFile(sendPath + att.getAttachId());
                }
            }
        }
        return send;
    }

    /*
    message                     要取消发送的消息
    */
    public void cancelSend(ComMessage message) {
        for(MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
            if(msgChnlProperty.getUserAccIds() == null || msgChnlProperty.getUserAccIds().isEmpty()) {
                continue;
            }
            ChannelPipeService pipeService = ChannelManager.getInstance().getPipeService(msgChnlProperty.getChannelType());
            pipeService.cancelSend(message);
        }
    }

    /*
    无序消息处理，处理消息通知中的收到的消息，此方法为单线程，由Save线程调用。
     */
    private void handleReceiveFromList() {
        while(saveLoop) {
            try {
                synchronized (receiveNotifyWaitLock) {
                    if(notifyList.isEmpty()) receiveNotifyWaitLock.wait();
                }

                while(!notifyList.isEmpty()) {
                    ReceiveNotify notify = notifyList.get(0);
                    try {
                        boolean needNotify = true;
                        if (notify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_END)
                        {
                            ComMessage message = notifyList.get(0).getMsg();
                            if(message != null)
                            {
                                boolean saveMessage = MessageManager.getInstance().saveMessage(message);
                                // The date only moves forward: with a stored 10:00, a message
                                // received at 09:55 leaves it at 10:00; an unset date is always
                                // replaced.
                                if(saveMessage && (notify.getAccount().getLastReceivedDate() == null
                                        ||(notify.getMsg() != null && notify.getMsg().getReceivedDate().after(notify.getAccount().getLastReceivedDate()))
                                        ))
                                {
                                    notify.getAccount().setLastReceivedDate(notify.getMsg().getReceivedDate());
                                    UserAccountManager.getInstance().updateAccLastRcvDate(notify.getAccount());
                                }

                                if (message.getHasAttachments())
                                {
                                    for (MessageAttachment att : message.getAttachments())
                                    {
                                        OFileTool.deleteFile(att.getFilePath());
                                    }
                                }

                                if(saveMessage) {
                                    ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_RECEIVE, notify));
                                    // Cleared so MSG_RECEIVE is not raised a second time below.
                                    needNotify = false;
                                    ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_ADD, message));

                                    //自动触发保存至信息库
                                    boolean checkAndSave = ChnlInfoAutoSaver.checkAndSave(message, notify.getAccount());
                                    if (checkAndSave)//判断需要自动保存
                                    {
                                        ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_UPDATE, message));
                                        // Auto-save changed the message, so an update event
                                        // follows the add event.
                                        ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_AUTOSAVE, notify));
                                    }

                                    // 自动回复
                                    MessageAutoReplyer.checkAndReply(message, notify.getAccount());
                                }
                            }
                        }

                        if (needNotify) {
                            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_RECEIVE, notify));
                        }
                    } catch (Exception ex) {
                         logger.error(ex);
                    } finally {
                        // Runs even when handling throws, so producers waiting on the cap and
                        // delPoller waiting on notifySum are released.
                        notifyList.remove(notify);
                        if(saveLoop) {
                            synchronized (addWaitLock) {
                                // 10 matches the cap receiveNotify waits on.
                                if(notifyList.size() < 10) {
                                    addWaitLock.notify();
                                }
                            }
                        }
                        synchronized (accountPollers) {
                            for(AccountPoller accountPoller : accountPollers) {
                                // Pollers are matched here by account equality, while poll,
                                // cancelPoll and delPoller match by id.
                                if(accountPoller.getAccount().equals(notify.getAccount())) {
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
                logger.error(ex);
            }
        }
    }

    /*
    在通知类的始末通知时引发，加入处理队列之中。如果队列超过一定数量，会进行等待，避免爆内存和IO。
    receiveNotify - 为无序的消息通知
    */
    public void receiveNotify(ReceiveNotify receiveNotify) {
        synchronized (addWaitLock) {
            try {
                while(notifyList.size() >= 10) addWaitLock.wait();
            } catch (Exception ex) {
                // An exception from wait passes the wake-up on to another waiter, and this
                // notification is then added even if the queue is full.
                addWaitLock.notify();
                logger.error(ex);
            }
        }

        if(!notifyList.contains(receiveNotify)) {
            notifyList.add(receiveNotify);
            synchronized (accountPollers) {
                for(AccountPoller accountPoller : accountPollers) {
                    if(accountPoller.getAccount().equals(receiveNotify.getAccount())) {
                        synchronized (accountPoller) {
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

    /**
     * On SUCCESS the stored message and this object are marked not draft and MSG_UPDATE is raised;
     * info use is recorded unless the id is ignored. Ignored ids raise no MSG_SEND and are dropped
     * at the first notification that is not TRANSPORTING; others raise MSG_SEND for every
     * notification.
     */
    public void sendNotify(SendNotify sendNotify) {
        if(sendNotify.getNotifyType() == SendNotify.SUCCESS) { // 以事件形式提供
            ComMessage msg = sendNotify.getMsg();
            List<String> ids = new ArrayList<>();
            ids.add(msg.getMessageId());
            // sSet carries only the draft flag, so the update changes only that field.
            ComMessage sSet = new ComMessage();
            sSet.setDraft(false);
            MessageManager.getInstance().updateMessageByIds(ids,sSet,null);
            msg.setDraft(false);
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_UPDATE,msg));
            if(!ingonreSendResult.contains(sendNotify.getMsg().getMessageId())) {
                ChnlInfoUseHelper.addInfoUseRecord(sendNotify.getMsg());
            }
        }
        if(ingonreSendResult.contains(sendNotify.getMsg().getMessageId())) {
            if(sendNotify.getNotifyType() != SendNotify.TRANSPORTING) ingonreSendResult.remove(sendNotify.getMsg().getMessageId());
        } else {
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.MSG_SEND,sendNotify));
        }
    }

    /**
     * Suppresses MSG_SEND events and info-use records for this id until a result that is not
     * TRANSPORTING arrives.
     */
    public void addIngoreResult(String messageid) {
        ingonreSendResult.add(messageid);
    }


}
