/*
 * Wraps a Sina Weibo account as a pipe client. The constructor registers login, logout, poll, send
 * and comment modules that all share one HttpClientManager, and init then hands this object to
 * each service and module as their context. connect and disconnect drive the shared
 * ChnlPipeSession state and run the login or logout module. send, quickReply and poll first check
 * that the state is LOGIN and only then delegate to their module. destroy tears down modules
 * before services, the reverse of init.
 */
package com.dordenia.app.channel.pipe.sns.weibore;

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

public class SinaWeiboClientRe implements ChnlPipeClient, ChnlPipeContext{
		private final static Logger LOG = Logger.getLogger(SinaWeiboClientRe.class);
		/**
		 * Services and modules are keyed by enum type, and EnumMap iterates in the enums'
		 * declaration order, which fixes the order that init and destroy visit them.
		 */
		private EnumMap<ChnlPipeService.Type, ChnlPipeService> services = new EnumMap<ChnlPipeService.Type, ChnlPipeService>(
				ChnlPipeService.Type.class);
		private EnumMap<ChnlPipeModule.Type, ChnlPipeModule> modules = new EnumMap<ChnlPipeModule.Type, ChnlPipeModule>(
				ChnlPipeModule.Type.class);
		
		private ChannelAccount account;
		private String userId;
		private ChnlPipeSession session;
		/**
		 * Updated only in connect and disconnect, so it reflects their last result rather than the
		 * current session state.
		 */
		private Boolean connected = false;
		private DistFileSystem dfs = null;
		private DistDatabase ddb = null;
		private HttpClientManager webclient = null;
		
		public SinaWeiboClientRe(ChannelAccount account, String userId) {
			// The same HttpClientManager instance goes to every module, so login, polling and
			// sending all go through one client.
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
			
			// init runs last so that account, userId, session and the storage objects are already
			// set when each module receives this object as its context.
			init();
		}
		
		private void init(){
			// One try covers both loops, so a ChnlPipeException from any service or module skips
			// every one after it and is only logged; the constructor still completes.
			try{
				for(ChnlPipeService.Type type : services.keySet()){
					ChnlPipeService service = services.get(type);
					service.init(this);
				}
				
				for(ChnlPipeModule.Type type : modules.keySet()){
					ChnlPipeModule module = modules.get(type);
					module.init(this);
				}
			}catch (ChnlPipeException e) {
				LOG.warn("init error:", e);
			}
		}
		
		public void destroy() {
			// Modules are destroyed before services; as in init, the first failure stops the rest
			// and is only logged.
			try{
				for(ChnlPipeModule.Type type : modules.keySet()){
					ChnlPipeModule module = modules.get(type);
					module.destroy();
				}
				
				for(ChnlPipeService.Type type : services.keySet()){
					ChnlPipeService service = services.get(type);
					service.destroy();
				}
			}catch (ChnlPipeException e) {
				LOG.warn("destroy error:", e);
			}
		}
		public void setHttpProxy(HttpService.ProxyType proxyType,
				String proxyHost, int proxyPort, String proxyAuthUser,
				String proxyAuthPassword) {
			
			// Proxy settings are forwarded to whatever object the services map holds under HTTP,
			// cast to HttpService.
			HttpService http = (HttpService)getSerivce(ChnlPipeService.Type.HTTP);
			http.setHttpProxy(proxyType,proxyHost,proxyPort,proxyAuthUser,proxyAuthPassword);
		}

		public ChannelAccount getAccount() {
			return this.account;
		}

		/**
		 * The cast is unchecked and the caller's target type decides it, so asking for a type
		 * registered with another class fails with ClassCastException at the call site, and an
		 * unregistered type yields null.
		 */
		@SuppressWarnings("unchecked")
		public <T extends ChnlPipeModule> T getModule(ChnlPipeModule.Type type) {
			return (T)modules.get(type);
		}

		@SuppressWarnings("unchecked")
		public <T extends ChnlPipeService> T getSerivce(ChnlPipeService.Type type) {
			return(T)services.get(type);
		}

		public ChnlPipeSession getSession() {
			return this.session;
		}

		public Boolean connect(ChnlPipeActionListener listener) throws ChnlPipeException {
			// An existing LOGIN session counts as success without running the login module; only
			// the flag is set.
			if(getSession().getState() == ChnlPipeSession.State.LOGIN){
				connected = true;
				return true;
			}
			// The state moves to LOGINING before the login module runs; this method never sets
			// LOGIN itself, so later sends and polls depend on the state the module leaves.
			getSession().setState(ChnlPipeSession.State.LOGINING);
			
			SinaLoginModule procModule = getModule(ChnlPipeModule.Type.LOGIN);

			Boolean res = procModule.Login(listener);
			
			// connected changes only on success; a false result leaves it as it was.
			if (res)
				connected = true;
			return res;
		}

		public Boolean disconnect(ChnlPipeActionListener listener) throws ChnlPipeException {
			// Any state other than LOGIN, including LOGINING, is treated as already disconnected
			// and returns true without running the logout module.
			if(getSession().getState() != ChnlPipeSession.State.LOGIN){
				connected = false;
				return true;
			}
			
			getSession().setState(ChnlPipeSession.State.LOGINING);
			
			SinaLogoutModule procModule = getModule(ChnlPipeModule.Type.LOGOUT);
			Boolean res=procModule.logout(listener);
			if (res)
				connected = false;
			return res;
		}
		
		/**
		 * Exceptions from either call are swallowed and the result reflects connect only: if
		 * connect returns true and disconnect then throws, test still returns true.
		 */
		public Boolean test() {
			Boolean ret = false;
			try {
				ret = this.connect(null);
				if (ret) {
					this.disconnect(null);
				}
			} catch (ChnlPipeException ex) {
				
			} catch (Throwable e) {
				
			}
			return ret;					
		}
		
		public Boolean send(ChannelMessage msg, ChnlPipeActionListener listener) throws ChnlPipeException {
			// Without a LOGIN session the message is not sent, the module and listener are not
			// called, and false is returned.
			if(getSession().getState() != ChnlPipeSession.State.LOGIN){
				return false;
			}
			
			SinaSendModule procModule = getModule(ChnlPipeModule.Type.SEND);
			return procModule.send(msg, listener);
		}
		public Boolean quickReply(ChannelMessage msg, ChnlPipeActionListener listener)
			throws ChnlPipeException {
			if(getSession().getState() != ChnlPipeSession.State.LOGIN){
				return false;
			}
			
			SinaCommentModule procModule = getModule(ChnlPipeModule.Type.QUICKREPLY);
			return procModule.send(msg, listener);
		}

		public void poll(ChnlPipeActionListener listener) {
			// Polling outside LOGIN does nothing and reports nothing.
			if(getSession().getState() != ChnlPipeSession.State.LOGIN){
				return;
			}
			
			SinaPollModule procModule = getModule(ChnlPipeModule.Type.RECIEVE);
			procModule.poll(listener);
		}

		public Long getPollInterval() {
			// The 1L operand makes the product with MINUTES a long multiplication.
			return 1L*MINUTES;
		}

		public Boolean isConnect() {			
			return this.connected;
		}

		public String getUserId() {
			return userId;
		}
		
		public DistFileSystem getDistFileSystem () {
			return this.dfs;
		}
		
		public DistDatabase getDistDatabase () {
			return this.ddb;
		}
}
