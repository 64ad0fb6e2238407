/*
 * Adapts one Weibo account to the channel pipe interfaces and acts as the context for its modules.
 * It builds login, logout, poll, send and comment modules that share a single HttpClientManager,
 * and routes each connect, disconnect, send, quick-reply and poll call to the matching module.
 * Every operation except connect and disconnect first checks that the session state is LOGIN, and
 * otherwise does nothing. The connected flag records the last successful connect or disconnect,
 * while the session holds the state those checks read. Modules receive this client during init and
 * are released by destroy.
 */
package com.dordenia.app.channel.pipe.sns.weibo;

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
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.service.HttpService;
import com.dordenia.app.channel.pipe.sns.weibo.module.SinaCommentModule;
import com.dordenia.app.channel.pipe.sns.weibo.module.SinaLoginModule;
import com.dordenia.app.channel.pipe.sns.weibo.module.SinaLogoutModule;
import com.dordenia.app.channel.pipe.sns.weibo.module.SinaPollModule;
import com.dordenia.app.channel.pipe.sns.weibo.module.SinaSendModule;
import com.dordenia.app.channel.pipe.storage.DistDatabaseImpl;
import com.dordenia.app.channel.pipe.storage.DistFileSystemImpl;

import java.util.EnumMap;

import org.apache.log4j.Logger;
import org.wh.runtime.web.HttpClientManager;

public class SinaWeiboClient implements ChnlPipeClient, ChnlPipeContext {
	private static final Logger LOG = Logger.getLogger(SinaWeiboClient.class);

	/**
	 * Keyed by enum type, so each type holds at most one service or module, and iteration follows
	 * the enum's declaration order.
	 */
	private EnumMap<ChnlPipeService.Type, ChnlPipeService> services = new EnumMap<ChnlPipeService.Type, ChnlPipeService>(ChnlPipeService.Type.class);
	private EnumMap<ChnlPipeModule.Type, ChnlPipeModule> modules = new EnumMap<ChnlPipeModule.Type, ChnlPipeModule>(ChnlPipeModule.Type.class);

	private ChannelAccount account;
	private String userId;
	private ChnlPipeSession session;
	/**
	 * Boxed flag reported by isConnect; in this class only connect and disconnect change it.
	 */
	private Boolean connected = false;

	private DistFileSystem dfs = null;
	private DistDatabase ddb = null;
	private HttpClientManager webclient = null;
	
	public SinaWeiboClient(ChannelAccount account, String userId) {
		// One HttpClientManager is handed to every module, so any cookies or connection state it
		// keeps after login are also seen by polling, sending and replying.
		webclient = new HttpClientManager();
		modules.put(ChnlPipeModule.Type.LOGIN, new SinaLoginModule(webclient));
		modules.put(ChnlPipeModule.Type.LOGOUT, new SinaLogoutModule(webclient));
		modules.put(ChnlPipeModule.Type.RECIEVE, new SinaPollModule(webclient));
		modules.put(ChnlPipeModule.Type.SEND, new SinaSendModule(webclient));
		modules.put(ChnlPipeModule.Type.QUICKREPLY, new SinaCommentModule(webclient));
		
		dfs = new DistFileSystemImpl();
		ddb = new DistDatabaseImpl();
		
		this.account = account;
		this.userId = userId;
		this.session = new ChnlPipeSession();
		// Runs last because service and module init receive this client as context and may read
		// the account, user id and session assigned above.
		init();
	}

	/**
	 * Services are initialised before modules. The first ChnlPipeException stops the remaining
	 * inits and is only logged, so the constructor still returns normally.
	 */
	private void init() {
		try {
			for (ChnlPipeService.Type type : services.keySet()) {
				ChnlPipeService service = (ChnlPipeService) services.get(type);
				service.init(this);
			}
			for (ChnlPipeModule.Type type : modules.keySet()) {
				ChnlPipeModule module = (ChnlPipeModule) modules.get(type);
				module.init(this);
			}
		} catch (ChnlPipeException e) {
			LOG.warn("init error:", e);
		}
	}

	/**
	 * Modules are torn down before services, the reverse of init. As in init, one failure skips
	 * the rest and is only logged.
	 */
	public void destroy() {
		try {
			for (ChnlPipeModule.Type type : modules.keySet()) {
				ChnlPipeModule module = (ChnlPipeModule) modules.get(type);
				module.destroy();
			}
			for (ChnlPipeService.Type type : services.keySet()) {
				ChnlPipeService service = (ChnlPipeService) services.get(type);
				service.destroy();
			}
		} catch (ChnlPipeException e) {
			LOG.warn("destroy error:", e);
		}
	}

	@Override
	public void setHttpProxy(HttpService.ProxyType proxyType, String proxyHost, int proxyPort, String proxyAuthUser, String proxyAuthPassword) {
		HttpService http = (HttpService) getSerivce(ChnlPipeService.Type.HTTP);
		http.setHttpProxy(proxyType, proxyHost, proxyPort, proxyAuthUser, proxyAuthPassword);
	}

	@Override
	public ChannelAccount getAccount() {
		return account;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ChnlPipeModule> T getModule(ChnlPipeModule.Type type) {
		return (T) modules.get(type);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends ChnlPipeService> T getSerivce(ChnlPipeService.Type type) {
		return (T) services.get(type);
	}

	@Override
	public ChnlPipeSession getSession() {
		return this.session;
	}

	@Override
	public Boolean connect(ChnlPipeActionListener listener) throws ChnlPipeException {
		// When already logged in, this reports success without calling the login module.
		if (this.session.getState() == ChnlPipeSession.State.LOGIN) {
			connected = true;
			return true;
		}
		// State moves to LOGINING before the login module runs; this method does not set the final
		// state itself.
		this.getSession().setState(ChnlPipeSession.State.LOGINING);
		SinaLoginModule procModule = (SinaLoginModule) this.getModule(ChnlPipeModule.Type.LOGIN);
		Boolean res = procModule.Login(listener);
		if (res) {
			connected = true;
		}
		return res;
	}

	@Override
	public Boolean disconnect(ChnlPipeActionListener listener) throws ChnlPipeException {
		// Any state other than LOGIN counts as already disconnected and returns true without
		// calling logout.
		if (this.session.getState() != ChnlPipeSession.State.LOGIN) {
			connected = false;
			return true;
		}
		this.getSession().setState(ChnlPipeSession.State.LOGINING);
		SinaLogoutModule procModule = (SinaLogoutModule) this.getModule(ChnlPipeModule.Type.LOGOUT);
		Boolean res = procModule.logout(listener);
		if (res) {
			connected = false;
		}
		return res;
	}

	/**
	 * Probes the account by logging in and then straight out. Every exception, including unchecked
	 * Throwables, is swallowed, so a failure shows only as false. The result of disconnect is
	 * ignored, so a failed logout still reports true.
	 */
	@Override
	public Boolean test() {
		Boolean ret = false;
		try {
			ret = this.connect(null);
			if (ret) {
				this.disconnect(null);
				return ret;
			}			
		} catch (ChnlPipeException ex) {
		} catch (Throwable e) {
		}
		return ret;
	}

	@Override
	public Boolean send(ChannelMessage msg, ChnlPipeActionListener listener) throws ChnlPipeException {
		// Returns false rather than throwing when not logged in, so callers cannot tell this case
		// from a send the module rejected.
		if (this.session.getState() != ChnlPipeSession.State.LOGIN) {
			return false;
		}
		SinaSendModule procModule = (SinaSendModule) this.getModule(ChnlPipeModule.Type.SEND);
		return procModule.send(msg, listener);
	}

	@Override
	public Boolean quickReply(ChannelMessage msg, ChnlPipeActionListener listener) throws ChnlPipeException {		
		if (this.session.getState() != ChnlPipeSession.State.LOGIN) {
			return false;
		}
		// Quick replies go through the comment module's send, not through the send module.
		SinaCommentModule procModule = (SinaCommentModule) this.getModule(ChnlPipeModule.Type.QUICKREPLY);
		return procModule.send(msg, listener);		
	}

	@Override
	public void poll(ChnlPipeActionListener listener) {
		// Skipped while not logged in, and the listener is not notified.
		if (this.session.getState() != ChnlPipeSession.State.LOGIN) {
			return;
		}
		SinaPollModule procModule = (SinaPollModule) this.getModule(ChnlPipeModule.Type.RECIEVE);
		procModule.poll(listener);
	}

	@Override
	public Long getPollInterval() {
		return 1L * MINUTES;
	}
	
	@Override	
	public Boolean isConnect() {
		return connected;
	 }

	@Override
	public String getUserId() {
		return this.userId;
	}

	@Override
	public DistFileSystem getDistFileSystem() {
		return dfs;		
	}

	@Override
	public DistDatabase getDistDatabase() {
		return ddb;
	}
	
	
}
