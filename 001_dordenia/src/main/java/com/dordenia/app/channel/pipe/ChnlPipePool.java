/*
 * Keeps one process-wide pool that maps each channel account to a delegate owning that account's
 * client, a periodic poll thread and at most one fetch worker thread. Callers register accounts
 * (addMonitorChnlPipe then runMonitorChnlPipe, or startMonitorChnlPipe in one step) before
 * sending, replying or fetching through them. Sends and quick replies go through the delegate's
 * client under a per-delegate lock. Batch fetch tasks run on a single background executor that
 * waits on a CountDownLatch before marking the task number handled on the Swing event thread.
 * Batch send tasks are written back to the shared DistDatabase as each send reports its result. A
 * default account per channel type is cached alongside.
 */
package com.dordenia.app.channel.pipe;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.core.ChnlPipeService;
import com.dordenia.app.channel.pipe.core.DistDatabase;
import com.dordenia.app.channel.pipe.email.EmailClient;
import com.dordenia.app.channel.pipe.service.EMailReceiving;
import com.dordenia.app.channel.pipe.service.MsgPoolCache;
import com.dordenia.app.channel.pipe.sns.weibo.SinaProcAssilPlugin;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.channel.pipe.storage.DistDatabaseImpl;
import com.dordenia.app.channel.pipe.util.MsgCache;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.wh.definition.DefinitionResolver;

/**
 * 渠道消息管道池实现类。
 * <p>
 * 缓存用户账号信息和处理账号消息所需要的资源（网络）。不会缓存消息数据。
 */
public class ChnlPipePool {

    /**
     * Double-checked lazy creation: only the first call's userID is used, so later calls with
     * another userID get the instance bound to the first user.
     */
    public static ChnlPipePool getInstance(String userID) {
        if (INSTANCE != null)
            return INSTANCE;
        synchronized (ChnlPipePool.class) {
            if (INSTANCE == null) {
                INSTANCE = new ChnlPipePool(userID);
            }
        }
        return INSTANCE;
    }

    /**
     * Must be volatile so the unsynchronized first check in getInstance never sees a partly
     * constructed pool.
     */
    private static volatile ChnlPipePool INSTANCE;

    private final String userId;

    /**
     * Keyed by getAccountKey, i.e. account name plus "_" plus the channel type's getType(); a
     * plain HashMap, so lookups and updates synchronize on the map object itself.
     */
    private volatile Map<String, ChnlPipePoolDelegate> delegates = new HashMap<String, ChnlPipePoolDelegate>();
    /**
     * At most one cached default account per channel type; a later put for the same type replaces
     * the earlier one.
     */
    private final ConcurrentMap<ChannelType, ChannelAccount> defaultAccount = new ConcurrentHashMap<ChannelType, ChannelAccount>();
    /**
     * One database instance, passed to every delegate and used for task, message and account
     * lookups.
     */
    private final DistDatabase database = new DistDatabaseImpl();
    /**
     * Single thread, so batch fetches from handelBatchPool run one after another: the next batch
     * starts only after the previous one's latch wait ends.
     */
    private final Executor poolExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set only by startService and stopService; removeMonitorChnlPipe detaches delegates only
     * while it is true.
     */
    private volatile boolean running;
    private static final Logger logger = OriLog.getLogger("ChnlPipePool");

    private ChnlPipePool(String userID) {
        this.userId = userID;
        // The registration check uses the fully qualified name of the same class that is
        // registered, so the plugin is registered once per pool.
        String samplePlugin = "com.dordenia.app.channel.pipe.sns.weibo.SinaProcAssilPlugin";
        if (!DefinitionResolver.getInst().isPluginRegistered(samplePlugin)) {
            DefinitionResolver.getInst().registerPlugin(SinaProcAssilPlugin.class);
        }
    }

    /**
     * 开始运行渠道账号连接监视服务
     */
    public void startService() {
        // Only raises the flag; no thread is started here, poll threads start per account via
        // runMonitorChnlPipe or startMonitorChnlPipe.
        this.running = true;
    }

    public Boolean isRunning() {
        return running;
    }

    /**
     * 判断所有账号池线程是否都已经被启动
     */
    public Boolean isThreadRunning() {

        // A delegate starts with shutdown true until startPoolThread runs, so with three delegates
        // of which two were started this returns false; with no delegates it also returns false.
        Boolean run = true;
        synchronized (delegates) {
            if (this.delegates.values().isEmpty()) {
                run = false;
                return run;
            }
            for (ChnlPipePoolDelegate delegate : this.delegates.values()) {
                if (delegate.shutdown) {
                    run = false;
                    break;
                }
            }
        }
        return run;
    }

    /**
     * 停止渠道账号连接监视服务， 删除所有账号池，并启动回收。
     */
    public void stopService() {
        // Cancels running fetches first, then stops each poll thread; the clear sits in finally so
        // the map empties even if a stopPoolThread call throws.
        stopBatchPool(null);
        this.running = false;
        this.defaultAccount.clear();

        synchronized (delegates) {
            try {
                for (ChnlPipePoolDelegate delegate : delegates.values()) {
                    delegate.stopPoolThread();
                }
            } finally {
                delegates.clear();
            }
        }
    }

    /**
     * Same effect as stopService.
     */
    public void shutdown() {
        stopService();
    }

    /**
     * 新增一个监视的账号. 根据账号连接信息创建一个资源池。会缓存默认账号。
     *
     * @param account 全局账号信息类
     */
    public void addMonitorChnlPipe(ChannelAccount account) {

        // The default is cached before the duplicate check, so re-adding an existing default
        // account still replaces the cached default for its type.
        if (account.getIsdefault()) {
            defaultAccount.put(account.getChannelType(), account);
        }
        String accountKey = getAccountKey(account);
        synchronized (delegates) {
            if (delegates.containsKey(accountKey)) {
                return;
            }
            // The client is created while holding the map lock, but no poll thread starts; the
            // delegate stays shut down until runMonitorChnlPipe is called for the same key.
            final ChnlPipePoolDelegate delegate = new ChnlPipePoolDelegate(userId, database);
            delegate.createChnlPipeClient(account);
            delegates.put(accountKey, delegate);
        }
    }

    /**
     * 增加批量渠道账户，等待启动
     *
     * @param accounts
     */
    public void addMonitorChnlPipes(List<ChannelAccount> accounts) {

        for (ChannelAccount account : accounts) {
            addMonitorChnlPipe(account);
        }
    }

    /**
     * 运行连接检测账号
     * 
     * @param account
     */
    public void runMonitorChnlPipe(ChannelAccount account) {
        // Expects the account to have been added with addMonitorChnlPipe first, since the delegate
        // is looked up and used directly.
        String accountKey = getAccountKey(account);
        ChnlPipePoolDelegate de = delegates.get(accountKey);
        de.startPoolThread(account);
    }

    /**
     * 运行检测的账号
     * 
     * @param accounts
     */
    public void runMonitorChnlPipes(List<ChannelAccount> accounts) {
        for (ChannelAccount account : accounts) {
            this.runMonitorChnlPipe(account);
        }
    }

    /**
     * 加入一个账号连接监视。会创建账号连接、创建并且启动监视线程 如果已经有该账号监视，不做任何处理
     *
     * @param account
     */
    public void startMonitorChnlPipe(ChannelAccount account) {
        // Unlike addMonitorChnlPipe, no client is built under the lock; startPoolThread creates it
        // when missing. An existing key returns early, so an already monitored account is not
        // restarted.
        if (account.getIsdefault()) {
            defaultAccount.put(account.getChannelType(), account);
        }
        String accountKey = getAccountKey(account);
        synchronized (delegates) {
            if (delegates.containsKey(accountKey)) {
                return;
            }
            final ChnlPipePoolDelegate delegate = new ChnlPipePoolDelegate(userId, database);
            delegates.put(accountKey, delegate);
        }
        ChnlPipePoolDelegate de = delegates.get(accountKey);
        de.startPoolThread(account);
    }

    /**
     * 加入批量监视任务
     *
     * @param accounts
     */
    public void startMonitorChnlPipes(List<ChannelAccount> accounts) {
        for (ChannelAccount account : accounts) {
            startMonitorChnlPipe(account);
        }
    }

    /**
     * 停止一个账号连接的监视
     *
     * @param account
     */
    public void stopMonitorChnlPipe(ChannelAccount account) {
        // The delegate stays in the map, so a later add or start for this account returns early;
        // runMonitorChnlPipe can restart its poll thread.
        ChnlPipePoolDelegate delegate = getDelegate(account);
        if (delegate != null) {
            delegate.stopPoolThread();
        }
    }

    /**
     * 从容器池中删除某个账号
     *
     * @param account
     */
    public void removeMonitorChnlPipe(ChannelAccount account) {

        // Delegate removal happens only while the service runs; the message cache entries below
        // are cleared in either case.
        if (isRunning()) {
            String accountKey = getAccountKey(account);
            ChnlPipePoolDelegate delegate = null;
            synchronized (delegates) {
                delegate = delegates.remove(accountKey);
            }
            if (delegate != null) {
                delegate.stopPoolThread();
            }

            if (account.getIsdefault()) {
                defaultAccount.remove(account.getChannelType());
                // After dropping a default, the local service is asked for another active default
                // email account; if one exists it is cached under its own type, which is always
                // EMAIL.
                ChannelAccount defaultAcc = getMailDefaultChnlAccount();
                if (defaultAcc != null && defaultAcc.getIsdefault()) {
                    // 如果还存在默认账户，更换默认账户
                    defaultAccount.put(defaultAcc.getChannelType(), defaultAcc);
                }
            }
        }

        // Cached messages and the account's timestamp are removed even when the pool is not
        // running or holds no delegate for the account.
        if (MsgPoolCache.getInstance() != null) {
            MsgPoolCache.getInstance().remove(account);
        }

        MsgCache.getInstance().removeAccountTimeStamp(account);

    }

    /**
     * 更新Pool中的账号信息
     *
     * @param account 把Pool中存在的账号信息更新为参数account类中的内容。
     */
    public void updateMonitorChnlPipe(ChannelAccount account) {
        // The delegate rebuilds its client and restarts its poll thread; the default is cached
        // even when no delegate exists for this account.
        ChnlPipePoolDelegate delegate = getDelegate(account);
        if (delegate != null) {
            delegate.updateChannelAccount(account);
        }
        if (account.getIsdefault()) {
            defaultAccount.put(account.getChannelType(), account);
        }
    }

    /**
     * 从本地服务中获取默认邮件账户
     *
     * @return 默认邮件账户或者null
     */
    public ChannelAccount getMailDefaultChnlAccount() {
        try {

            // Filter asks for active accounts flagged default; the first result whose channel type
            // is EMAIL wins, and any exception from the service call is logged and yields null.
            HashMap<String, Object> filter = new HashMap<String, Object>();
            filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
            filter.put("isdefault", true);
            @SuppressWarnings("unchecked")
            List<ChannelAccount> result = (List<ChannelAccount>) CallServiceUtil.getInstance().callService(
                    "queryChnlAccount", "QUERY", new ChannelMapAdapter(filter));
            if (result != null && !result.isEmpty()) {
                for (ChannelAccount a : result) {

                    if (a.getChannelType().equals(ChannelType.EMAIL)) {
                        return a;
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
        return null;
    }

    /**
     * 获取当前已监控的某渠道的默认账号
     *
     * @param type 某渠道
     * @return 对应渠道的默认账号
     */
    public ChannelAccount getDefaultChnlAccount(ChannelType type) {
        // Reads only the local cache; null when no default of that type was added or it was
        // removed.
        return defaultAccount.get(type);
    }

    /**
     * 通过指定的账号发送消息到渠道。
     *
     * @param message          发送的消息
     * @param account          发送用的账号
     * @param type             消息类型，在批量发送时需要
     * @param isBatchMode      传给邮件客户端的发送模式标志
     * @return 发送成功/失败。
     */
    public boolean sendMessage(ChannelMessage message, ChannelAccount account, ChannelType type, boolean isBatchMode) {
        // The type argument is not used for routing; false means no delegate exists for the
        // account's key or the delegate's send failed.
        ChnlPipePoolDelegate delegate = getDelegate(account);
        if (delegate != null) {
            return delegate.sendMessage(message, isBatchMode);
        }
        return false;
    }

    /**
     * 通过指定的账号发送消息到渠道。
     *
     * @param message          发送的消息
     * @param account          发送用的账号
     * @param type             消息类型，在批量发送时需要
     * @param isBatchMode      传给邮件客户端的发送模式标志
     * @param sendCallBackImpl 自定义回调方法接口
     * @return 发送成功/失败。
     */
    public boolean sendMessage(ChannelMessage message, ChannelAccount account, ChannelType type, boolean isBatchMode, SendCallBack sendCallBackImpl) {
        ChnlPipePoolDelegate delegate = getDelegate(account);
        if (delegate != null) {
            return delegate.sendMessage(message, isBatchMode, sendCallBackImpl);
        }
        return false;
    }

    /**
     * 通过指定的账号给发件人回复消息。 message中的chnlaccount与参数中的chnlAccount属性值不一致时，以参数中的值为准。
     *
     * @param message     带有接收方的消息
     * @param accountName 账号的名称
     * @param type        消息类型
     * @return 回复 是否成功
     */
    public boolean quickReply(ChannelMessage message, String accountName, ChannelType type) {
        // Builds the same key format as getAccountKey from the name and type, so the account name
        // must match the one used when the account was added.
        ChnlPipePoolDelegate delegate = getDelegate(accountName, type);
        if (delegate != null) {
            return delegate.quickReply(message);
        }
        return false;
    }

    /**
     * 在后台线程中处理（执行）一批渠道任务，抓取消息。
     *
     * @param taskNo 任务号
     */
    public void handelBatchPool(final String taskNo) {

        // Only AccountPoll tasks are used; accounts without a delegate are skipped, so a batch
        // whose accounts are all unknown schedules nothing and the task number is not marked
        // handled.
        final List<Object[]> list = new ArrayList<Object[]>();
        List<ChannelHandleTask> tasks = findTasks(taskNo, ChannelHandleTask.TaskType.AccountPoll);
        for (ChannelHandleTask task : tasks) {
            ChannelAccount account = database.queryChannelAccount(task.getAccountID(), userId);
            ChnlPipePoolDelegate delegate = getDelegate(account);
            if (delegate != null) {
                list.add(new Object[]{taskNo, delegate});
            }
        }
        if (!list.isEmpty()) {
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Latch starts at the number of collected entries; each delegate's fetch
                    // worker, or an immediate countdown when the delegate has no client, releases
                    // it. Example: three tasks of which two have delegates gives a count of 2.
                    final CountDownLatch countDownLatch = new CountDownLatch(list.size());
                    for (Object[] objects : list) {
                        ChnlPipePoolDelegate delegate = (ChnlPipePoolDelegate) objects[1];
                        delegate.pool((String) objects[0], countDownLatch);
                    }
                    try {
                        // Blocking here holds the single executor thread, which is what keeps
                        // batches from overlapping.
                        countDownLatch.await();
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag; the task number is still marked handled
                        // afterwards.
                        Thread.currentThread().interrupt();
                    }
                    // The database update is posted to the Swing event thread rather than run on
                    // the executor thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateChnlTaskHandeled(taskNo);
                        }
                    });

                }
            });

        }
    }

    /**
     * 停止批量池操作（抓取消息）
     *
     * @param accounts
     */
    public void stopBatchPool(List<ChannelAccount> accounts) {
        // A null or empty list means cancel the fetch on every delegate.
        if (accounts == null || accounts.isEmpty()) {
            synchronized (delegates) {
                for (ChnlPipePoolDelegate delegate : delegates.values()) {
                    delegate.stopPool();
                }
            }
            return;
        }
        for (ChannelAccount channelAccount : accounts) {
            getDelegate(channelAccount).stopPool();
        }

    }

    /**
     * 判断某个账号是否在抓取消息
     *
     * @param account
     *
     * @return
     */
    public boolean checkIsPooling(ChannelAccount account) {
        // Fetching means the delegate's current worker thread is still alive.
        ChnlPipePoolDelegate delegate = getDelegate(account);
        if (delegate == null) {
            return false;
        }
        return delegate.isPooling();

    }

    /**
     * 为删除某个账号时先停掉其运行中的线程
     *
     * @param account
     */
    public void stopPoolForDel(ChannelAccount account) {

        // Stops periodic polling, then cancels the running fetch; the delegate itself stays in the
        // map.
        ChnlPipePoolDelegate delegate = getDelegate(account);
        if (delegate != null) {
            delegate.stopPoolThread();
            delegate.stopPool();
        }

    }

    /**
     * 根据任务编号处理相对应的任务发送。
     *
     * @param taskNo 任务号
     */
    public void handelBatchSend(final String taskNo) {

        // Runs on the caller's thread and handles only MessageSend tasks still in ADD status, so
        // re-running a task number skips tasks already handled or failed.
        final List<ChannelHandleTask> tasks = findTasks(taskNo, ChannelHandleTask.TaskType.MessageSend);
        for (final ChannelHandleTask task : tasks) {
            if (!task.getHandleStatus().equals(ChannelHandleTask.HandleStatus.ADD)) {
                continue;
            }
            final ChannelMessage msg = database.queryChannelMsg(task.getMessageID(), userId);
            final ChannelAccount account = database.queryChannelAccount(task.getAccountID(), userId);
            // A missing message or account marks the task ERROR with a completion time and
            // persists it without attempting a send.
            if (msg == null || account == null) {
                task.setCompleteTime(new Date());
                task.setHandleStatus(ChannelHandleTask.HandleStatus.ERROR);
                task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelPipe_ChnlPipePool_BatchSend_InfoError"));
                database.amendChannelTask(task, userId);
                continue;
            }
            // HANDLING is persisted before the send so the stored status shows the task in
            // progress while an asynchronous send is pending.
            task.setHandleStatus(ChannelHandleTask.HandleStatus.HANDLING);
            database.amendChannelTask(task, userId);
            // Guards the callback so its body runs at most once per task: if a client invokes it
            // and sendMessage then returns false, the extra execute(false) below is ignored.
            final AtomicBoolean completed = new AtomicBoolean(false);
            SendCallBack callBack = new SendCallBack() {
                @Override
                public void execute(boolean retSend) {
                    if (!completed.compareAndSet(false, true)) {
                        return;
                    }
                    if (retSend) {
                        task.setHandleStatus(ChannelHandleTask.HandleStatus.HANDLED);
                        task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelPipe_ChnlPipePool_BatchSend_SendSuccess"));
                        HashMap<String, Object> kvs = new HashMap<String, Object>();
                        // On success the stored message loses its draft flag and is added to the
                        // statistics.
                        kvs.put("flags_DRAFT", 0);
                        database.amendMessage(msg.getMessageID(), kvs, userId);
                        database.addDataToStatis(msg, userId);
                    } else {
                        task.setHandleStatus(ChannelHandleTask.HandleStatus.ERROR);
                        task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelPipe_ChnlPipePool_BatchSend_SendError"));
                    }
                    task.setCompleteTime(new Date());
                    database.amendChannelTask(task, userId);
                    // Runs after each task's result, not once per batch.
                    updateChnlTaskHandeled(taskNo);
                }
            };
            // A false return, from no delegate or a failed synchronous send, records the task as
            // ERROR through the same callback.
            if (!sendMessage(msg, account, task.getType(), true, callBack)) {
                callBack.execute(false);
            }

        }
    }

    /**
     * 回调接口方法
     */
    public interface SendCallBack {
        /**
         * Called with the send result; handelBatchSend's implementation ignores every call after
         * the first.
         */
        public void execute(boolean isSuccess);
    }

    /**
     * 渠道任务处理完成后回调
     *
     * @param taskNo 任务编号
     */
    public void updateChnlTaskHandeled(String taskNo) {
        database.updateChnlTaskHandeled(taskNo, userId);
    }

    /**
     * 根据任务号和操作类型(是批量发送还是批量抓取)，返回相同操作类型的任务执行。
     *
     * @param taskNo   任务号
     * @param taskType 任务类型
     * @return 任务列表
     */
    private List<ChannelHandleTask> findTasks(String taskNo, ChannelHandleTask.TaskType taskType) {
        // A blank task number or no stored tasks gives an immutable empty list; otherwise the list
        // is copied only when it is not an ArrayList, so its iterator supports remove.
        if (StringUtils.isBlank(taskNo)) {
            return Collections.emptyList();
        }
        List<ChannelHandleTask> tasks = database.queryChannelTask(taskNo, userId);
        if (tasks.isEmpty()) {
            return Collections.emptyList();
        }
        List<ChannelHandleTask> retTasks = tasks;
        if (!(tasks instanceof ArrayList)) {
            retTasks = new ArrayList<ChannelHandleTask>(tasks);
        }

        Iterator<ChannelHandleTask> it = retTasks.iterator();
        // Removes tasks of other types in place; when the database returned an ArrayList, that
        // list itself is filtered.
        while (it.hasNext()) {
            ChannelHandleTask t = it.next();
            if (!taskType.equals(t.getTaskType())) {
                it.remove();
            }
        }
        return retTasks;
    }

    private ChnlPipePoolDelegate getDelegate(String accountName, ChannelType type) {

        synchronized (delegates) {
            // Same key format as getAccountKey.
            return delegates.get(accountName + "_" + type.getType());
        }
    }

    private ChnlPipePoolDelegate getDelegate(ChannelAccount account) {
        String accountKey = getAccountKey(account);
        // A null account yields a null key, so no delegate is returned.
        if (accountKey == null) {
            return null;
        }
        synchronized (delegates) {
            return delegates.get(accountKey);
        }
    }

    private static String getAccountKey(ChannelAccount account) {
        // Example: name "a" with getType() returning "x" gives the key "a_x".
        return account != null ? (account.getAccountname() + "_" + account.getChannelType().getType()) : null;
    }

    /**
     * Per-account holder of one client, an optional periodic PoolThread and at most one fetch
     * worker at a time.
     */
    private static class ChnlPipePoolDelegate {

        /**
         * Serializes send and quickReply on this delegate; pool does not take it.
         */
        private final Lock sendLock = new ReentrantLock();
        private final ChnlPipeClientFactory factory = new ChnlPipeClientFactory();
        private final String userId;
        private final DistDatabase database;
        private PoolThread poolThread;
        /**
         * True until startPoolThread; read by PoolThread's loop and by isThreadRunning.
         */
        private volatile boolean shutdown = true;
        private volatile ChnlPipeClient client;
        /**
         * curWorker, curLatch and workerDone are changed under this delegate's monitor, in pool
         * and in the worker's finally block.
         */
        private Thread curWorker;
        private CountDownLatch curLatch;
        private boolean workerDone;

        public ChnlPipePoolDelegate(String userId, DistDatabase database) {
            this.userId = userId;
            this.database = database;
        }

        /**
         * The running fetch is cancelled only when no batch latch is attached, so a pending batch
         * still gets its countdown; a worker already running keeps its old client.
         */
        public void updateChannelAccount(ChannelAccount channelAccount) {
            if (this.curLatch == null) {
                stopPool();
            }
            stopPoolThread();
            client = factory.createChnlPipeClient(channelAccount, userId);
            startPoolThread(channelAccount);
        }

        public void createChnlPipeClient(ChannelAccount channelAccount) {
            client = factory.createChnlPipeClient(channelAccount, userId);
        }

        /**
         * A second call while the thread exists only clears shutdown; the existing thread keeps
         * running.
         */
        public void startPoolThread(ChannelAccount channelAccount) {
            if (client == null) {
                client = factory.createChnlPipeClient(channelAccount, userId);
            }
            synchronized (this) {
                shutdown = false;
                if (poolThread == null) {
                    poolThread = new PoolThread();
                    poolThread.setPriority(Thread.MIN_PRIORITY);
                    poolThread.start();
                }
            }
        }

        /**
         * The thread is not interrupted; it leaves its loop after its current sleep. Clearing the
         * reference lets a later startPoolThread create a fresh thread.
         */
        public void stopPoolThread() {
            synchronized (this) {
                shutdown = true;
                if (poolThread != null) {
                    poolThread.setStop(true);
                    poolThread = null;
                }
            }
        }

        public boolean sendMessage(ChannelMessage message, boolean isBatchMode) {
            // Reads the volatile client once so a concurrent replacement cannot switch clients
            // mid-send.
            ChnlPipeClient localClient = client;
            if (localClient == null) {
                return false;
            }
            sendLock.lock();
            try {
                // Only EmailClient receives the batch flag; other clients are given null as the
                // second argument.
                if (localClient instanceof EmailClient) {
                    return ((EmailClient) localClient).send(message, isBatchMode);
                } else {
                    return localClient.send(message, null);
                }
            } catch (ChnlPipeException ex) {
                logger.error(OriLog.logStack(ex));
                return false;
            } finally {
                sendLock.unlock();
            }
        }

        public boolean sendMessage(ChannelMessage message, boolean isBatchMode, SendCallBack sendCallBackImpl) {
            ChnlPipeClient localClient = client;
            if (localClient == null) {
                return false;
            }
            sendLock.lock();
            try {
                if (localClient instanceof EmailClient) {
                    // EmailClient receives the callback and is left to invoke it itself.
                    return ((EmailClient) localClient).send(message, isBatchMode, sendCallBackImpl);
                } else {
                    // Clients other than EmailClient get no batch flag; they send at once, so a
                    // successful send runs the callback here.
                    boolean ret = localClient.send(message, null);
                    if (ret) {
                        sendCallBackImpl.execute(true);
                    }
                    return ret;
                }
            } catch (ChnlPipeException ex) {
                logger.error(OriLog.logStack(ex));
                return false;
            } finally {
                sendLock.unlock();
            }
        }

        public boolean quickReply(ChannelMessage message) {
            ChnlPipeClient localClient = client;
            if (localClient == null) {
                return false;
            }
            sendLock.lock();
            try {

                return localClient.quickReply(message, null);
            } catch (ChnlPipeException ex) {
                logger.error(OriLog.logStack(ex));
                return false;
            } finally {
                sendLock.unlock();
            }
        }

        /**
         * Synchronized so worker start and latch attachment do not race with the worker's finish;
         * PoolThread calls it with a null latch.
         */
        public synchronized void pool(String taskNo, CountDownLatch countDownLatch) {
            final ChnlPipeClient localClient = client;
            if (localClient == null) {
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                return;
            }

            if (localClient instanceof EmailClient) {
                EmailClient emailClient = (EmailClient) localClient;
                EMailReceiving eMailReceiving = (EMailReceiving) emailClient
                        .getSerivce(ChnlPipeService.Type.EMAIL_RECEIVE);

                // Receiving is told to notify only for batch fetches, i.e. when a latch was
                // supplied.
                eMailReceiving.setNeedNotifyPoll(countDownLatch != null);
            }
            // A batch arriving while a worker is still running attaches its latch to that worker
            // instead of starting another; that worker's finish counts it down.
            if (curWorker != null && curWorker.isAlive() && !workerDone && countDownLatch != null) {
                this.curLatch = countDownLatch;
            }
            // Only one worker per delegate runs at a time; a call made while one is still working
            // starts nothing new.
            if (curWorker == null || !curWorker.isAlive() || workerDone) {
                // New worker: connect when needed, then poll; connect and poll exceptions are
                // swallowed.
                this.curLatch = countDownLatch;
                workerDone = false;
                curWorker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isConnect = localClient.isConnect();
                            if (!isConnect) {
                                try {
                                    isConnect = localClient.connect(null);
                                } catch (Exception ex) {
                                    isConnect = false;
                                }
                            }
                            if (isConnect) {
                                try {
                                    if (localClient instanceof EmailClient) {
                                        EmailClient emailClient = (EmailClient) localClient;
                                        // curLatch is read when the worker runs, so a latch
                                        // attached later by a batch changes the second argument
                                        // passed to poll.
                                        emailClient.poll(null, curLatch == null);
                                    } else {
                                        localClient.poll(null);
                                    }
                                } catch (Exception ex) {
                                    // Ignore here.
                                }
                            }
                        } finally {
                            // workerDone and the countdown happen in finally under the delegate's
                            // monitor, so a waiting batch is released even when connect or poll
                            // fails.
                            synchronized (ChnlPipePoolDelegate.this) {
                                workerDone = true;
                                if (curLatch != null) {
                                    curLatch.countDown();
                                }
                            }
                        }
                    }
                });
                curWorker.start();
            }
        }

        /**
         * Only asks an EmailClient's receiving service to cancel; other clients are left alone,
         * and nothing waits for the worker to end.
         */
        public void stopPool() {
            if (curWorker != null && client != null) {

                if (curWorker.isAlive()) {

                    if (client instanceof EmailClient) {
                        EmailClient emailClient = (EmailClient) client;
                        EMailReceiving eMailReceiving = (EMailReceiving) emailClient
                                .getSerivce(ChnlPipeService.Type.EMAIL_RECEIVE);
                        eMailReceiving.setCancelReceive(true);
                    }
                }
            }
        }

        /**
         * False before any fetch has been started.
         */
        public boolean isPooling() {
            if (this.curWorker == null) {
                return false;
            }
            return curWorker.isAlive();

        }

        private class PoolThread extends Thread {

            /**
             * Set by stopPoolThread and on interrupt.
             */
            boolean stop = false;

            public void setStop(boolean isStop) {
                this.stop = isStop;
            }

            @Override
            public void run() {
                // The interval is read once when the thread starts, defaulting to 60000 ms without
                // a client; -1 disables the loop, and a changed interval needs a new thread, as
                // updateChannelAccount does.
                ChnlPipeClient localClient = client;
                long poolInterval = 0L;
                if (localClient == null) {
                    poolInterval = 60 * 1000;
                } else {
                    poolInterval = localClient.getPollInterval();
                }
                while (!shutdown && !stop && poolInterval != -1) {

                    // Fetches at once when no worker has ever run, instead of waiting for the
                    // first interval.
                    if (curWorker == null) {
                        // 如果初始化时没有走到这一步，则默认执行
                        pool(null, null);
                    }
                    try {
                        Thread.sleep(poolInterval);
                    } catch (InterruptedException ex) {
                        // An interrupt ends the loop at the next check and restores the flag.
                        stop = true;
                        Thread.currentThread().interrupt();
                    }
                    // Fetches never overlap: with a 300000 ms interval and a fetch lasting 400000
                    // ms, the check at 300000 ms skips and the next fetch starts near 600000 ms.
                    if (curWorker.isAlive() || stop) {
                        continue;
                    }
                    pool(null, null);
                }
            }
        }
    }
}
