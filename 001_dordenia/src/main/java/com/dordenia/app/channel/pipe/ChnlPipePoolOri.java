/*
 * Keeps a single shared pool of channel clients and their monitor threads. Each is keyed by
 * account name, "_" and the channel type value, next to the registered accounts and one default
 * account per channel type. startMonitorChnlPipe(s) builds a client through the factory, wraps it
 * in a ChnlPipeMonitor and files all three maps under the same key. sendMessage, quickReply and
 * the batch send then reuse those pooled clients. Batch methods read task rows by task number
 * through DistDatabaseImpl: sends run inline, while polls get fresh clients handed to a
 * ChnlPipeBatchMonitor thread.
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
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.wh.definition.DefinitionResolver;

/** 
 * <pre>
 * 功能说明 : 管理通道连接客户端及其监控线程的线程池
 * </pre>
 */
public class ChnlPipePoolOri extends Thread {
	/**通道连接客户端*/
	private Map<String, ChnlPipeClient> clients = new HashMap<String, ChnlPipeClient>();
	/**每个通道连接客户端对应一个线程：如果默认策略为自动接收则表示该通道连接是常用的；否则非常用可定时或者手动唤起*/
	private Map<String, ChnlPipeMonitor> threads = new HashMap<String, ChnlPipeMonitor>();
	
	/**
	 * Registered accounts under the same account-name-plus-type key as clients and threads, so
	 * quickReply can map a name back to the account and its client.
	 */
	private Map<String, ChannelAccount> accounts = new HashMap<String, ChannelAccount>();
	/**默认的通道渠道帐号:一种渠道类型只能对应一个渠道帐号*/
	private EnumMap<ChannelType, ChannelAccount> defaultaccount = new EnumMap<ChannelType, ChannelAccount>(ChannelType.class);
	
	/**
	 * Builds a client for an account and user; it may return null, which every caller treats as
	 * "no pipe for this account".
	 */
	private ChnlPipeClientFactory factory = null;
	
	/**
	 * The single instance handed out by getInstance; it is created once and never reset here.
	 */
	private static ChnlPipePoolOri _inst = null;
	/**
	 * 线程池状态：false活跃，true关闭
	 */
	private volatile boolean shuttingDown;
	
	/**
	 * User the pool was created for; passed to every factory and DistDatabase call.
	 */
	private String userId;
	
	/**获取数据的分配式数据库接口实现*/
	private DistDatabase ddb = null;
	/**
	 * <pre>
	 * 方法说明	: 构造方法
	 * </pre>
	 */
	protected ChnlPipePoolOri(String userId){
		this.userId = userId;
		
		// The pool starts as not running; only startService turns the flag off so the idle loop in
		// run can proceed.
		shuttingDown = true;	//--启动时关闭
		factory = new ChnlPipeClientFactory();
		ddb = new DistDatabaseImpl();
		
		// The weibo plugin is registered once per resolver; the isPluginRegistered check keeps a
		// second pool construction from registering it again.
		registerPlugin();
	}
	
	/** 
	 * <pre>
	 * 方法说明 :获取线程池实例，本质是一个单例模式
	 * </pre>
	 * @return
	 */
	public static synchronized ChnlPipePoolOri getInstance(String userId){
		// Only the first call uses its userId; later calls return the existing instance even when
		// a different userId is passed.
		if(_inst == null){
			_inst = new ChnlPipePoolOri(userId);
			
		}
		return _inst;
	}
	/** 
	 * <pre>
	 * 方法说明 :注册插件
	 * 返回类型 :void
	 * </pre>
	 */
	private void registerPlugin(){
		if(!DefinitionResolver.getInst().isPluginRegistered("com.dordenia.app.channel.pipe.sns.weibo.SinaProcAssilPlugin")){
			DefinitionResolver.getInst().registerPlugin(SinaProcAssilPlugin.class);
		}
	}
	
	/**
	 * Idles in about one-second steps while the pool is active. Math.random() is below 1, so the
	 * modulo leaves it unchanged and the cast to long gives a 1000 ms sleep. The finally block
	 * sets shuttingDown again, so isRunning reports false once this thread ends, including after
	 * an interrupt.
	 */
	@Override
	public void run(){
		try{			
			while(!shuttingDown){
				sleep((long)(1000.0+Math.random()%10.0));
				//--do nothing
			}
		}
		catch (InterruptedException iex){		
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(iex));
		}
		finally{			
			shuttingDown = true;
		}
	}
	
	/**
	 * <pre>
	 * 方法说明	: 暂时关闭线程池:程序退出的时候可以调用，比如shuttingDown myapp ,因为不能在关闭销毁中创建线程池，所以此处不能通
	 * 		过getInstance()来获取，而是根据内在逻辑来停止所有线程！
	 * @throws InterruptedException
	 * </pre>
	 */
	public void shutDown() throws InterruptedException{
		// The flag is raised before the monitors are stopped so run leaves its loop; monitors stay
		// in the map and can be restarted by startMonitorChnlPipe.
		shuttingDown = true;		
		Iterator<ChnlPipeMonitor> iter = threads.values().iterator();
		while(iter.hasNext()){
			ChnlPipeMonitor monitor = iter.next();
			monitor.stop();
		}
	}
	
	/**
	 * The flag must be cleared before start, otherwise run would exit at once. Because a Thread
	 * can be started only once, this should be called at most once per instance.
	 */
	public  void startService(){
		shuttingDown = false;
		setDaemon(true);
		start();
	}
	
	/** 
	 * <pre>
	 * 方法说明 :停止线程池服务
	 * </pre>
	 */
	public void stopService(){
		try{			
			shutDown();
		}
		catch (InterruptedException ex){		
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		finally{
			// Runs even if stopping a monitor fails; unlike stopAllMonitor, this also forgets
			// accounts and default accounts.
			clients.clear();
			threads.clear();	
			accounts.clear();
			defaultaccount.clear();
		}
	}
	
	/**
	 * <pre>
	 * 方法说明	:启动其通道连接客户端，放入线程池中长期跑，实现边收信边发信
	 * @param account
	 * </pre>
	 */
	public void startMonitorChnlPipe(ChannelAccount account){
		// A known key only restarts its existing monitor when it is no longer alive; no new client
		// is built for it.
		if(threads.containsKey(account.getAccountname()+"_"+account.getChannelType().getType())){
			ChnlPipeMonitor monitor =threads.get(account.getAccountname()+"_"+account.getChannelType().getType());
			if(!monitor.isAlive()){
				monitor.start();
			}
		}else{	
			ChnlPipeClient client = factory.createChnlPipeClient(account, userId);
			// A null client leaves the maps untouched and returns before the default-account step
			// below.
			if(client == null){
				return ;
			}
		    ChnlPipeMonitor monitor = new ChnlPipeMonitor(client);		  
		   
		    clients.put(account.getAccountname()+"_"+account.getChannelType().getType(), client);
			threads.put(account.getAccountname()+"_"+account.getChannelType().getType(), monitor);			
			accounts.put(account.getAccountname()+"_"+account.getChannelType().getType(), account);
			
		    monitor.start();	
		}
		
		// Runs for both new and already-registered accounts, so the last default account started
		// for a type wins.
		if(account.getIsdefault() == true ){
			defaultaccount.put(account.getChannelType(), account);
		}
	}
	/**
	 * <pre>
	 * 方法说明 :停止正在运行的该渠道帐号的通道管道 
	 * 返回类型 ： void
	 * @param account
	 * </pre>
	 */
	public void stopMonitorChnlPipe(ChannelAccount account){
		// Accounts never started are ignored; stopping keeps the entries so the monitor can be
		// restarted later.
		if(threads.containsKey(account.getAccountname()+"_"+account.getChannelType().getType())){
			ChnlPipeMonitor monitor =threads.get(account.getAccountname()+"_"+account.getChannelType().getType());
			monitor.stop();
		} 
	}
	/**
	 * <pre>
	 * 方法说明 :彻底删除该渠道帐号的通道连接管道 ,用在删除该帐号的情况下 
	 * 返回类型 ： void
	 * @param account
	 * </pre>
	 */
	public void removeMonitorChnlPipe(ChannelAccount account){
		ChannelAccount aceount_removed = account;
	    
		stopMonitorChnlPipe(account);
		
		threads.remove(aceount_removed.getAccountname()+"_"+aceount_removed.getChannelType().getType());
		clients.remove(aceount_removed.getAccountname()+"_"+aceount_removed.getChannelType().getType());	
		accounts.remove(aceount_removed.getAccountname()+"_"+aceount_removed.getChannelType().getType());
	
		// When the removed account was a default, its slot is cleared and refilled from the stored
		// active default email account, which is filed under its own type, EMAIL.
		if(aceount_removed.getIsdefault() == true ){
			defaultaccount.remove(aceount_removed.getChannelType());	
			ChannelAccount defaultAcc = getMailDefaultChnlAccount();	
			if(defaultAcc != null && defaultAcc.getIsdefault()){
				defaultaccount.put(defaultAcc.getChannelType(), defaultAcc);		
			}
		}
		
		// Also drops the account's cached messages and its receive timestamp so nothing stale is
		// kept for a deleted account.
		if(MsgPoolCache.getInstance() != null){
			MsgPoolCache.getInstance().remove(aceount_removed);
		}
		
		MsgCache.getInstance().removeAccountTimeStamp(aceount_removed);
	}
	/**
	 * <pre>
	 * 方法说明	:提供API手段来获取系统级邮件默认通道连接帐号
	 * @return
	 * </pre>
	 */
	public ChannelAccount getMailDefaultChnlAccount(){
		try {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> filter = new HashMap<String,Object>();
			// The query asks only for active, default accounts; from them the first EMAIL-type one
			// is picked, and null is returned when there is none or the service call throws.
			filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
			filter.put("isdefault", true);
			List<ChannelAccount> accountss = (List<ChannelAccount>)CallServiceUtil.getInstance().callService("queryChnlAccount","QUERY",new ChannelMapAdapter(filter));//只获取默认的
		    
			ChannelAccount ac = null;
			if(accountss != null && !accountss.isEmpty()){
				Iterator<ChannelAccount> accountIter = accountss.iterator();
				while(accountIter.hasNext()){
					ChannelAccount account = accountIter.next();
					if(account.getChannelType().equals(ChannelType.EMAIL)){
						ac = account;
						break;
					}
				}
			}
			
			return ac;
		} catch (Exception ex) {
			OriLog.getLogger(ChnlPipePoolOri.class).error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * <pre>
	 * 方法说明	:更新已登记的渠道帐号，默认帐号同时更新为默认渠道帐号
	 * @param account
	 * </pre>
	 */
	public void updateMonitorChnlPipe(ChannelAccount account){
		// Only replaces an account already registered; the running client keeps the settings it
		// was built with.
		if(accounts.containsKey(account.getAccountname()+"_"+account.getChannelType().getType())){
			accounts.put(account.getAccountname()+"_"+account.getChannelType().getType(), account);
		} 
		
		if(account.getIsdefault() == true ){
			defaultaccount.put(account.getChannelType(), account);
		}
	}
	
	/** 
	 * <pre>
	 * 方法说明 :针对多个渠道帐号(配置加载或者新增)，启动那些默认设置为自动接收开启的通道管道进行消息接收和发送
	 * 返回类型 :void
	 * @param accounts
	 * </pre>
	 */
	public void startMonitorChnlPipes(List<ChannelAccount> accounts){
	    for(ChannelAccount account : accounts){
	    	// Only accounts whose "Receive-Auto" policy is exactly "1" are started; a missing
	    	// policy or any other value is skipped.
	    	if(account.getPolicyByKey("Receive-Auto")!=null && account.getPolicyByKey("Receive-Auto").equals("1")){
	    		startMonitorChnlPipe(account);
	    	}
	    }  
	}
	/**
	 * <pre>
	 * 方法说明	:停止所有监控线程并清空客户端及线程
	 * </pre>
	 */
	public void stopAllMonitor(){
		try{			
			shutDown();
		}
		catch (InterruptedException ex){		
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		finally{			
			// Keeps accounts and default accounts, so getDefaultChnlAccount still answers after
			// this call.
			clients.clear();
			threads.clear();
		}
	}
	/**
	 * <pre>
	 * 方法说明	:帮助前端测试相应的渠道连接帐号是否可用，不需要加入线程池
	 * @param account
	 * @return
	 * </pre>
	 */
	public Boolean test(ChannelAccount account){
		Boolean ret = false;
		// The test client is never put in the pool. The result is taken before the 3-second wait,
		// so an interrupt during the wait still returns it. Any other error is rethrown to the
		// caller.
		ChnlPipeClient client = factory.createChnlPipeClient(account, userId);
		
		if(client != null){
			try {
				ret = client.test();
			    
				Thread.sleep(3000L);
				client = null;
			} catch (InterruptedException ex) { 
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
				client = null;
			}catch(Throwable e){
				client = null;
				throw e;
			}
			
		}	
		
		return ret;
	}
	/**
	 * <pre>
	 * 方法说明	:提供获取当前渠道的默认的渠道帐号，在发送消息的时候，服务端如果没有指明指定的渠道帐号，则
	 *             都是取默认的渠道帐号(产生默认的收件人，并且默认的邮件或者微博帐号作为发信人)
	 * @param type
	 * @return
	 * </pre>
	 */
	public ChannelAccount getDefaultChnlAccount(ChannelType type){
		// Returns null when no default account has been started, updated or refilled for this
		// type.
		ChannelAccount ac = null;
		if(defaultaccount.containsKey(type)){
			ac =(ChannelAccount) defaultaccount.get(type);
		}
		
		return ac;
	}
	/**
	 * <pre>
	 * 方法说明	:提供外部API手段来发送消息，主要是用在微博那里微信里面
	 * @param message
	 * @param account 为空时不发信，直接返回false
	 * @return
	 * </pre>
	 */
	public Boolean sendMessage(ChannelMessage message,ChannelAccount account,ChannelType type){
		Boolean ret = false;
		
		ChannelAccount ac = account;
		
		// Sending needs an account whose client was started into the pool. A null account, an
		// unregistered key or any thrown error all give false.
		if(ac == null){
			return ret;
		}
		
		if(!clients.containsKey(ac.getAccountname()+"_"+ac.getChannelType().getType())){
			return ret;
		}
		
		ChnlPipeClient client =(ChnlPipeClient) clients.get(ac.getAccountname()+"_"+ac.getChannelType().getType());
		 
		try {
			ret = client.send(message, null);			 
		} catch (ChnlPipeException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}catch(Throwable e){
			// 其他异常记录日志，按发送失败处理
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
		}
		
		return ret;		
	}
	/**
	 * <pre>
	 * 方法说明	:通过帐号名称及渠道类型找到已启动的通道连接客户端进行快速回复
	 * @param message
	 * @param account
	 * @param type
	 * @return
	 * </pre>
	 */
	public Boolean quickReply(ChannelMessage message,String account,ChannelType type){
		Boolean ret = false;
		
		 // The name and type form the same key used by startMonitorChnlPipe. For example, account
		 // "sales" with type value T looks up "sales_T".
		 String token = account+"_"+type.getType();
		if(!accounts.containsKey(token)){
			return ret;
		}
		
		ChannelAccount ac =(ChannelAccount)accounts.get(token) ;		
		if(!clients.containsKey(ac.getAccountname()+"_"+ac.getChannelType().getType())){
			return ret;
		} 
		
		ChnlPipeClient client =(ChnlPipeClient) clients.get(ac.getAccountname()+"_"+ac.getChannelType().getType());
		try {
			// Errors other than ChnlPipeException are not logged and simply leave the result
			// false.
			ret = client.quickReply(message, null);						
		} catch (ChnlPipeException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}catch(Throwable e){
			// 其他异常忽略，按回复失败处理
		}
		
		return ret;		
	}
	
	/**
	 * <pre>
	 * 方法说明	:线程池是否还在运行
	 * @return
	 * </pre>
	 */
	public Boolean isRunning(){
		return !shuttingDown;
	}	
	/**
	 * <pre>
	 * 方法说明	:面向批量的任务接收处理方法，提供任务单号来进行收信相应的一些功能，
	 * 			比如邮件列表的展示给前端。
	 * @param taskNo 任务单号
	 * </pre>
	 */
	public void handelBatchPool(String taskNo){
		// A null or empty task number does nothing.
		if(taskNo == null || "".equals(taskNo)){
			return ;
		}
		
		@SuppressWarnings("unchecked")
		List<ChannelHandleTask> tasks =(List<ChannelHandleTask>) ddb.queryChannelTask(taskNo,userId);
		
		if(tasks.isEmpty()){//没有任务列表正在进行中
			return;
		}
		ChnlPipeClient client = null;
		List<ChnlPipeClient> pipeclients = new ArrayList<ChnlPipeClient>();
		for(ChannelHandleTask task:tasks){
			// Only AccountPoll tasks matter here. For three tasks where one is a send, one points
			// to a missing account and one is a valid poll, a single client is collected.
			if(!task.getTaskType().equals(ChannelHandleTask.TaskType.AccountPoll)){//只需要任务单据里面涉及带接收信件的帐号即可进行线程的启动
				continue;//不是任务类型为接收邮件则过滤
			}
			
			ChannelAccount acount =(ChannelAccount) ddb.queryChannelAccount(task.getAccountID(),userId);
		
			if(acount ==null){
				continue;
			}
			// A fresh client is built for each poll task rather than reusing a pooled one, so
			// batch polling does not touch the monitors.
			client = factory.createChnlPipeClient(acount, userId);
			if(client ==null){
				continue;
			}
			
			
			//邮件接收客户端需标记当次接收的邮件列表要通知服务端
			if(client instanceof EmailClient){
				//强制转型：ChnlPipeClient
				EmailClient ec  = (EmailClient)client;
				//强制转型：ChnlPipeService
				EMailReceiving procService =(EMailReceiving) ec.getSerivce(ChnlPipeService.Type.EMAIL_RECEIVE);
 				// Marks the email receive service so mail fetched in this run is reported to the
 				// server.
 				procService.setNeedNotifyPoll(true);
			}
			
			pipeclients.add(client);//放入处理pip中，只包括任务类型为poll
		}
		
		// The batch monitor is started even when no poll task produced a client, in which case it
		// gets an empty list.
		ChnlPipeBatchMonitor cpbm = new ChnlPipeBatchMonitor(pipeclients,taskNo,userId);
		cpbm.start();
		return;
	}
	/**
	 * <pre>
	 * 方法说明	:面向批量的任务发信处理，主要是与前端的对接，用来展示进度条
	 * @param taskNo
	 * </pre>
	 */
	public void handelBatchSend(String taskNo){
		if(taskNo == null|| "".equals(taskNo)){
			return ;
		}
		
		@SuppressWarnings("unchecked")
		List<ChannelHandleTask> tasks =(List<ChannelHandleTask>)ddb.queryChannelTask(taskNo,userId);
		
		// With no tasks the method returns before updateChnlTaskHandeled, so the batch mark is
		// left as it was.
		if(tasks.isEmpty()){
			return ;
		}
		
		for(ChannelHandleTask task:tasks){
			if(!task.getTaskType().equals(ChannelHandleTask.TaskType.MessageSend)){ 
				continue;
			}
			// Only tasks still in ADD state are sent, so tasks already marked HANDLING, HANDLED or
			// ERROR by an earlier run are not sent again.
			if(!task.getHandleStatus().equals(ChannelHandleTask.HandleStatus.ADD)){//必须是新增即未处理的才能发信
				continue;
			}
			
			ChannelMessage msg =(ChannelMessage) ddb.queryChannelMsg(task.getMessageID(),userId);
			ChannelAccount account = (ChannelAccount)ddb.queryChannelAccount(task.getAccountID(),userId);
			
			// A missing message or account ends the task as ERROR with a completion time, saved
			// once, and no send is attempted.
			if(msg ==null || account == null){
				task.setCompleteTime(new java.util.Date());//--将处理时间设置为任务已经执行的最后时间	
				task.setHandleStatus(ChannelHandleTask.HandleStatus.ERROR);//标记处理异常
				task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelPipe_ChnlPipePool_BatchSend_InfoError"));
				ddb.amendChannelTask(task,userId);
				continue;
			}
			
			// The HANDLING state is saved before sending so progress readers see the task as in
			// progress during the send.
			task.setHandleStatus(ChannelHandleTask.HandleStatus.HANDLING);//标记为正在处理
			ddb.amendChannelTask(task,userId);
			
			// Goes through sendMessage, so the account must already have a started client in the
			// pool; otherwise the task ends as ERROR.
			Boolean ret =  sendMessage(msg, account, task.getType());
			
			if(ret){
				task.setHandleStatus(ChannelHandleTask.HandleStatus.HANDLED);
				task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelPipe_ChnlPipePool_BatchSend_SendSuccess"));
				
				HashMap<String,Object> kvs = new HashMap<String,Object>();
				// On success the stored message's draft flag is cleared and the message is added
				// to the statistics.
				kvs.put("flags_DRAFT", 0);
				ddb.amendMessage(msg.getMessageID(), kvs,userId); //--清除信件的草稿标记
				
				//新增统计数
				ddb.addDataToStatis(msg, userId);

			}else{
				task.setHandleStatus(ChannelHandleTask.HandleStatus.ERROR);
				task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelPipe_ChnlPipePool_BatchSend_SendError"));
			}
			// The completion time is set for both outcomes and saved together with the final
			// status.
			task.setCompleteTime(new java.util.Date());//--将处理时间设置为任务已经执行的最后时间
			
			ddb.amendChannelTask(task,userId);			
		}		
		updateChnlTaskHandeled(taskNo);
	}
	
	/**
	 * <pre>
	 * 方法说明	:更新批任务标记
	 * @param taskNo
	 * </pre>
	 */
	public void updateChnlTaskHandeled(String taskNo){
		// Delegates the batch-level update for this task number and user to DistDatabase.
		ddb.updateChnlTaskHandeled(taskNo,userId);
	}
}
