/*
 * Adapts a QQ web account to the generic pipe client interface, and also serves as the context its
 * modules read. The constructor builds login, logout, receive and send modules around one shared
 * HttpClientManager. It then stores the account, user id and a fresh session, and runs init so
 * each service and module is bound to this object. Every public operation gates on the session
 * state: connect runs the login module unless the state is already LOGIN, and disconnect runs the
 * logout module only when it is. Send, quickReply and poll do nothing unless the state is LOGIN.
 * The connected flag mirrors the last successful connect or disconnect, while the session state is
 * what the modules themselves set.
 */
package com.dordenia.app.channel.pipe.im.qq;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.ChnlPipeClient;
import com.dordenia.app.channel.pipe.ChnlPipeException;
import com.dordenia.app.channel.pipe.core.ChnlPipeContext;
import com.dordenia.app.channel.pipe.core.ChnlPipeModule;
import com.dordenia.app.channel.pipe.core.ChnlPipeService;
import com.dordenia.app.channel.pipe.core.ChnlPipeSession;
import com.dordenia.app.channel.pipe.core.DistDatabase;
import com.dordenia.app.channel.pipe.core.DistFileSystem;
import com.dordenia.app.channel.pipe.email.EmailClient;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.im.qq.module.QQLoginModule;
import com.dordenia.app.channel.pipe.im.qq.module.QQLogoutModule;
import com.dordenia.app.channel.pipe.im.qq.module.QQPollModule;
import com.dordenia.app.channel.pipe.im.qq.module.QQSendModule;
import com.dordenia.app.channel.pipe.service.HttpService;
import com.dordenia.app.channel.pipe.storage.DistDatabaseImpl;
import com.dordenia.app.channel.pipe.storage.DistFileSystemImpl;

import java.util.EnumMap;

import org.apache.log4j.Logger;
import org.wh.runtime.web.HttpClientManager;

/**
 * QQ通道客户端，处理流程如下：
 * 登录--＞获取Cookie--＞登录QQ网络--＞获取登录的Connect请求--＞发布固定检测请求--＞接收消息--＞发送消息
 * 该客户端的构造函数主要完成各处理模块的初始化
 *
 * @description TencentQQClient
 */
public class TencentQQClient implements ChnlPipeClient, ChnlPipeContext {

    private static final Logger LOG = Logger.getLogger(EmailClient.class);

    /**
     * Services keyed by type; EnumMap iterates in enum declaration order, which fixes the order of
     * init and destroy. getSerivce returns null for a type that has no entry.
     */
    private EnumMap<ChnlPipeService.Type, ChnlPipeService> services = new EnumMap<ChnlPipeService.Type, ChnlPipeService>(
            ChnlPipeService.Type.class);
    /**
     * Modules keyed by type, filled once in the constructor; getModule returns null for a type not
     * put here.
     */
    private EnumMap<ChnlPipeModule.Type, ChnlPipeModule> modules = new EnumMap<ChnlPipeModule.Type, ChnlPipeModule>(
            ChnlPipeModule.Type.class);
    private ChannelAccount account;
    private String userId;
    private ChnlPipeSession session;
    /**
     * Kept apart from the session state: set only by connect and disconnect, and read by
     * isConnect.
     */
    private Boolean connected = false;
    private DistFileSystem dfs = null;
    private DistDatabase ddb = null;

    private HttpClientManager webclient = null;

    /**
     * 构造函数，创建登录、登出、收件、发送模块并完成初始化
     *
     * @param account 在收发件管理中心填写的qq的账户
     * @param userId  当前登录用户的账号
     */
    public TencentQQClient(ChannelAccount account, String userId) {

        // The same HttpClientManager instance is handed to all four modules, so they work through
        // one client object.
        webclient = new HttpClientManager();
        modules.put(ChnlPipeModule.Type.LOGIN, new QQLoginModule(webclient));
        modules.put(ChnlPipeModule.Type.LOGOUT, new QQLogoutModule(webclient));
        modules.put(ChnlPipeModule.Type.RECIEVE, new QQPollModule(webclient));
        modules.put(ChnlPipeModule.Type.SEND, new QQSendModule(webclient));
        dfs = new DistFileSystemImpl();
        ddb = new DistDatabaseImpl();
        this.account = account;
        this.userId = userId;
        this.session = new ChnlPipeSession();
        // init runs last so that account, userId and session are already set when each service and
        // module is handed this object.
        init();
    }

    /**
     * Binds services first, then modules. Both loops sit inside one try, so a ChnlPipeException
     * from any init skips every later one and is only logged; the constructor still completes.
     */
    private void init() {
        try {
            for (ChnlPipeService.Type type : services.keySet()) {
                ChnlPipeService service = services.get(type);
                service.init(this);
            }

            for (ChnlPipeModule.Type type : modules.keySet()) {
                ChnlPipeModule module = modules.get(type);
                module.init(this);
            }

        } catch (ChnlPipeException e) {
            LOG.warn("init error:", e);
        }

    }

    /**
     * 用来完成对程序的资源释放
     */
    public void destroy() {
        // Releases modules before services, the reverse of init's order; as in init, the first
        // ChnlPipeException stops the remaining destroys and is only logged.
        try {
            for (ChnlPipeModule.Type type : modules.keySet()) {
                ChnlPipeModule module = modules.get(type);
                module.destroy();
            }

            for (ChnlPipeService.Type type : services.keySet()) {
                ChnlPipeService service = services.get(type);
                service.destroy();
            }

        } catch (ChnlPipeException e) {
            LOG.warn("destroy error:", e);
        }
    }

    public void setHttpProxy(HttpService.ProxyType proxyType, String proxyHost,
                             int proxyPort, String proxyAuthUser, String proxyAuthPassword) {
        // Looks the HTTP service up by type; the cast and the call both need an HTTP entry in
        // services.
        HttpService http = (HttpService) getSerivce(ChnlPipeService.Type.HTTP);
        http.setHttpProxy(proxyType, proxyHost, proxyPort, proxyAuthUser,
                proxyAuthPassword);
    }

    public ChannelAccount getAccount() {
        return account;
    }

    /**
     * Unchecked cast: the caller's target type decides T, so asking for the wrong module class
     * fails with ClassCastException at the call site, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends ChnlPipeModule> T getModule(ChnlPipeModule.Type type) {
        return (T) modules.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T extends ChnlPipeService> T getSerivce(ChnlPipeService.Type type) {
        return (T) services.get(type);
    }

    public ChnlPipeSession getSession() {
        return session;
    }

    /**
     * When the state is already LOGIN, only the flag is set and no request is made. Otherwise the
     * login module decides, and it is that module, not this method, that moves the state to LOGIN
     * on success.
     */
    public Boolean connect(ChnlPipeActionListener listener)
            throws ChnlPipeException {
        if (this.session.getState() == ChnlPipeSession.State.LOGIN) {
            this.connected = true;
            return true;
        }

        // If Login returns false the state stays LOGINING and the flag keeps its old value.
        getSession().setState(ChnlPipeSession.State.LOGINING);
        QQLoginModule procModule = (QQLoginModule) getModule(ChnlPipeModule.Type.LOGIN);
        Boolean res = procModule.Login(listener);
        if (res) {
            this.connected = true;
        }
        return res;
    }

    public Boolean disconnect(ChnlPipeActionListener listener)
            throws ChnlPipeException {
        // Not being logged in counts as already disconnected: the flag is cleared and true
        // returned without calling the logout module.
        if (this.session.getState() != ChnlPipeSession.State.LOGIN) {
            this.connected = false;
            return true;
        }

        // The logout module replaces this LOGINING value with OFFLINE.
        getSession().setState(ChnlPipeSession.State.LOGINING);
        QQLogoutModule procModule = (QQLogoutModule) getModule(ChnlPipeModule.Type.LOGOUT);
        Boolean res = procModule.logout(listener);
        if (res) {
            this.connected = false;
        }
        return res;
    }

    /**
     * Probes the account with a full connect then disconnect, passing no listener. Any exception
     * or error from connect yields false; if connect succeeded, true is returned even when
     * disconnect throws, since ret already holds true when the catch runs.
     */
    public Boolean test() {
        Boolean ret = false;

        try {
            ret = connect(null);

            if (ret) {
                disconnect(null);
                return ret;
            }
        } catch (ChnlPipeException ex) {
            return ret;
        } catch (Throwable e) {
            return ret;
        }
        // Reached only when connect returned false without throwing.
        ret = false;
        return ret;
    }

    public Boolean send(ChannelMessage msg, ChnlPipeActionListener listener)
            throws ChnlPipeException {
        // A message sent before login is refused with false rather than an exception.
        if (this.session.getState() != ChnlPipeSession.State.LOGIN) {
            return false;
        }

        QQSendModule procModule = (QQSendModule) getModule(ChnlPipeModule.Type.SEND);
        return procModule.send(msg,listener);
    }

    /**
     * Same path as send: both hand the message and listener to the send module unchanged.
     */
    public Boolean quickReply(ChannelMessage msg,
                              ChnlPipeActionListener listener) throws ChnlPipeException {
        if (this.session.getState() != ChnlPipeSession.State.LOGIN) {
            return false;
        }

        QQSendModule procModule = (QQSendModule) getModule(ChnlPipeModule.Type.SEND);
        return procModule.send(msg,listener);

    }

    /**
     * Polling is skipped silently while not logged in; otherwise the receive module is handed the
     * listener.
     */
    public void poll(ChnlPipeActionListener listener) {
        if (this.session.getState() != ChnlPipeSession.State.LOGIN) {
            return;
        }

        QQPollModule procModule = (QQPollModule) getModule(ChnlPipeModule.Type.RECIEVE);
        procModule.poll(listener);
    }

    public Long getPollInterval() {
        // One 120th of the MINUTES unit, computed with long integer division, so any remainder is
        // dropped.
        return 1L * MINUTES / 120L;
    }

    /**
     * 用来判断客户端是否处于连接状态
     *
     * @return 客户端已经连接，返回true;否则返回false;
     */
    public Boolean isConnect() {
        return this.connected;
    }

    public String getUserId() {
        return this.userId;
    }

    public DistFileSystem getDistFileSystem() {
        return this.dfs;
    }

    public DistDatabase getDistDatabase() {
        return this.ddb;
    }

}
