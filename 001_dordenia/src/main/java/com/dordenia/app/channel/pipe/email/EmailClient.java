/*
 * Ties one channel account and user to a set of e-mail services (server validation, sending,
 * receiving, parsing) and serves as their shared context. The constructor registers the services,
 * builds file storage, database access and a session, then calls init so each service receives
 * this object and can reach the account, storage and sibling services through it. Send, poll and
 * test calls are forwarded to the service looked up by type. Connection state is a flag toggled by
 * connect and disconnect, and destroy tears down modules before services.
 */
package com.dordenia.app.channel.pipe.email;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.ChnlPipeClient;
import com.dordenia.app.channel.pipe.ChnlPipeException;
import com.dordenia.app.channel.pipe.ChnlPipePool;
import com.dordenia.app.channel.pipe.core.ChnlPipeContext;
import com.dordenia.app.channel.pipe.core.ChnlPipeModule;
import com.dordenia.app.channel.pipe.core.ChnlPipeService;
import com.dordenia.app.channel.pipe.core.ChnlPipeSession;
import com.dordenia.app.channel.pipe.core.DistDatabase;
import com.dordenia.app.channel.pipe.core.DistFileSystem;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.service.EMailParsing;
import com.dordenia.app.channel.pipe.service.EMailReceiving;
import com.dordenia.app.channel.pipe.service.EMailSending;
import com.dordenia.app.channel.pipe.service.EMailSrvValidating;
import com.dordenia.app.channel.pipe.service.MsgPoolCache;
import com.dordenia.app.channel.pipe.storage.DistDatabaseImpl;
import com.dordenia.app.channel.pipe.storage.DistFileSystemImpl;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;

import java.util.EnumMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * show the class for email client
 */
public class EmailClient implements ChnlPipeClient,
        ChnlPipeContext {

    private static final Logger LOG = Logger.getLogger(EmailClient.class);

    /**
     * Services keyed by type; an EnumMap iterates in enum declaration order (send, receive, parse,
     * validate), not insertion order, and that sets the order of the init and destroy calls.
     */
    private EnumMap<ChnlPipeService.Type, ChnlPipeService> services = new EnumMap<ChnlPipeService.Type, ChnlPipeService>(ChnlPipeService.Type.class);

    /**
     * Modules keyed by type, looked up through getModule; init and destroy walk this map the same
     * way they walk services.
     */
    private EnumMap<ChnlPipeModule.Type, ChnlPipeModule> modules = new EnumMap<ChnlPipeModule.Type, ChnlPipeModule>(ChnlPipeModule.Type.class);

    private ChannelAccount account;

    private String userId;

    private ChnlPipeSession session;

    /**
     * Set by connect, cleared by disconnect and read by isConnect.
     */
    private Boolean connected = false;

    // 附件、内嵌资源的存取
    private DistFileSystem dfs = null;

    // 数据库操作类
    private DistDatabase ddb = null;

    public EmailClient(ChannelAccount account, String userId) {

        // Services have to be in the map before init runs, because init only initialises what the
        // map already holds.
        services.put(ChnlPipeService.Type.EMAIL_SRVVALIDATE, new EMailSrvValidating());
        services.put(ChnlPipeService.Type.EMAIL_SEND, new EMailSending());
        services.put(ChnlPipeService.Type.EMAIL_RECEIVE, new EMailReceiving());
        services.put(ChnlPipeService.Type.EMAIL_PARSE, new EMailParsing());

        // 关于渠道文件存取
        this.dfs = new DistFileSystemImpl();

        // 数据库操作类
        this.ddb = new DistDatabaseImpl();

        // Account, user id, storage and session are assigned before init so that a service's
        // init(this) can read them through the context getters.
        this.account = account;

        this.userId = userId;

        this.session = new ChnlPipeSession();

        init();
    }

    private void init() {
        // A ChnlPipeException from any init stops the remaining inits and is only logged as a
        // warning, so the constructor still returns a client whose later services may not be
        // initialised.
        try {
            // service
            for (ChnlPipeService.Type type : services.keySet()) {
                ChnlPipeService service = services.get(type);
                service.init(this);
            }
            // module
            for (ChnlPipeModule.Type type : modules.keySet()) {
                ChnlPipeModule module = modules.get(type);
                module.init(this);
            }
        } catch (ChnlPipeException e) {
            LOG.warn("init error:", e);
        }
    }

    public void destroy() {
        // Modules are destroyed before services; as in init, the first failure skips the rest and
        // is only logged.
        try {
            // module
            for (ChnlPipeModule.Type type : modules.keySet()) {
                ChnlPipeModule module = modules.get(type);
                module.destroy();
            }
            // service
            for (ChnlPipeService.Type type : services.keySet()) {
                ChnlPipeService service = services.get(type);
                service.destroy();
            }

        } catch (ChnlPipeException e) {
            LOG.warn("destroy error:", e);
        }
    }

    public Boolean connect(ChnlPipeActionListener listener)
            throws ChnlPipeException {
        // Only records the state and reports success; no service is contacted.
        connected = true;
        return true;
    }

    public Boolean disconnect(ChnlPipeActionListener listener) throws ChnlPipeException {
        connected = false;
        return true;
    }

    public Boolean test() {
        EMailSrvValidating procService = (EMailSrvValidating) getSerivce(ChnlPipeService.Type.EMAIL_SRVVALIDATE);
        return (procService).test();
    }

    public Map<String, String> testEmailAcc() {
        EMailSrvValidating procService = (EMailSrvValidating) getSerivce(ChnlPipeService.Type.EMAIL_SRVVALIDATE);
        return procService.testEmailAcc();
    }

    /**
     * Always asks the send service for asynchronous delivery, whatever listener is given.
     */
    public Boolean send(ChannelMessage message, ChnlPipeActionListener listener) throws ChnlPipeException {
        EMailSending procService = (EMailSending) getSerivce(ChnlPipeService.Type.EMAIL_SEND);
        return procService.send(message, true);
    }

    public Boolean send(ChannelMessage message, boolean async) {
        EMailSending procService = (EMailSending) getSerivce(ChnlPipeService.Type.EMAIL_SEND);
        return procService.send(message, async);
    }

    public Boolean send(ChannelMessage message, boolean async, ChnlPipePool.SendCallBack callback) {
        EMailSending procService = (EMailSending) getSerivce(ChnlPipeService.Type.EMAIL_SEND);
        return procService.send(message, async, callback);
    }

    /**
     * Follows the same path as the listener form of send: an asynchronous send of the message.
     */
    public Boolean quickReply(ChannelMessage message, ChnlPipeActionListener listener) throws ChnlPipeException {
        EMailSending procService = (EMailSending) getSerivce(ChnlPipeService.Type.EMAIL_SEND);
        return procService.send(message, true);
    }

    public void poll(ChnlPipeActionListener listener) {
        EMailReceiving procService = (EMailReceiving) getSerivce(ChnlPipeService.Type.EMAIL_RECEIVE);
        // Sets up the user's message pool cache before the receive service starts polling.
        MsgPoolCache.createInstance(userId); // 建立邮件消息队列容器
        procService.poll();
    }

    public void poll(ChnlPipeActionListener listener, boolean checkNetWork) {

        // When the check is requested and the internet is unreachable, returns without polling and
        // gives the caller no signal.
        if (checkNetWork && (!NetWorkUtils.isInternetReachable())) {
            return;
        }
        poll(listener);
    }

    public ChannelAccount getAccount() {
        return account;
    }

    @SuppressWarnings("unchecked")
    public <T extends ChnlPipeModule> T getModule(ChnlPipeModule.Type type) {
        // Unchecked cast: an unregistered type gives null, and a wrong T fails with
        // ClassCastException at the caller's assignment.
        T m = (T) modules.get(type);
        return m;
    }

    @SuppressWarnings("unchecked")
    public <T extends ChnlPipeService> T getSerivce(ChnlPipeService.Type type) {
        T s = (T) services.get(type);
        return s;
    }

    @Override
    public ChnlPipeSession getSession() {
        return session;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public DistFileSystem getDistFileSystem() {
        return this.dfs;
    }

    @Override
    public DistDatabase getDistDatabase() {
        return this.ddb;
    }

    /**
     * Returns the delay between automatic receives, or -1 when automatic receiving is off.
     * Example: Receive-Auto "1" with Receive-Auto-Interval "5" gives 5 * MINUTES; an interval of
     * "0" or "-2" is raised to 1; with no interval policy the default of 1 stays.
     */
    public Long getPollInterval() {

        Integer interval = 1;// 默认一分钟

        // A missing or deleted account turns polling off.
        if ((account == null) || account.isDelete()) return -1L;

        if ((account.getPolicyByKey("Receive-Auto") != null) && (account.getPolicyByKey("Receive-Auto").equals("0"))) //0关闭自动收取邮件,1自动收取邮件
            return -1L;

        if (account.getPolicyByKey("Receive-Auto-Interval") != null) {
            // A non-numeric policy value throws NumberFormatException out of this method.
            interval = Integer.valueOf(account.getPolicyByKey("Receive-Auto-Interval"));
        }

        if (interval <= 0) interval = 1;

        return interval * MINUTES;
    }

    @Override
    public Boolean isConnect() {
        return this.connected;
    }
}
