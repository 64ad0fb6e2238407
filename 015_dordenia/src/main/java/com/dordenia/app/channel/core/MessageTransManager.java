/*
 * Queues outgoing and incoming channel messages and schedules automatic polling for each account.
 * Asynchronous sends go into a list that a dedicated send thread drains. Receive notifications
 * from pipe services are buffered, up to 100 at a time, and a second thread handles them: it saves
 * each message, advances the account's last received date, runs the auto-save and auto-reply
 * checks and raises channel events. Each account has an AccountPoller whose timer task asks the
 * account's pipe service to poll. Its notifySum counter goes up in receiveNotify and down after
 * each notification is handled, and a poll is skipped while that counter is above zero. Both
 * worker threads start when getInstance first builds the singleton, and every poller schedules its
 * tasks on the timer that initPollers creates.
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

public class MessageTransManager implements ChannelPipeHandler{

	private Logger logger = OriLog.getLogger(MessageTransManager.class);
	
	/**
	 * Builds the lists and lock objects before starting the threads, because both worker loops
	 * read them as soon as they run.
	 */
	private MessageTransManager()
	{
		this.notifyList = new CopyOnWriteArrayList<ReceiveNotify>();
		this.receiveNotifyWaitLock = new Object();
		this.addWaitLock = new Object();
		
		saveThread = new Thread(new Runnable(){
			public void run() {
				handleReceiveFromList();
				
			}
		});
		
		saveThread.setName("Channel-ReceiveHandleThread");
		
		this.sendList = new CopyOnWriteArrayList<ComMessage>();
		this.sendWaitLock = new Object();
		
		sendThread = new Thread(new Runnable(){
			public void run() {
				handleSendFromList();
				
			}
		});
		
		sendThread.setName("Channel-AsyncSendThread");
		
		// Holds message ids whose next send result sendNotify should not report; addIngoreResult
		// adds to it and sendNotify removes from it.
		this.ingonreSendResult = Collections.synchronizedSet(new HashSet<String>());
		
		startThreads();
	}
	
	private static MessageTransManager inst;
	
	/**
	 * Synchronized so that two concurrent first calls cannot build two instances, which would
	 * start two pairs of worker threads.
	 */
	public static synchronized MessageTransManager getInstance()
	{
		if(inst == null)
			inst = new MessageTransManager();
		
		return inst;
	}
	
	
	
	private void startThreads()
	{
		saveThread.start();
		sendThread.start();
	}
	
	private List<AccountPoller> accountPollers = Collections.synchronizedList(new ArrayList<AccountPoller>());
	/**
	 * Polls one account with a one-shot TimerTask that schedules the next one after each poll
	 * ends, so the interval is counted from the end of the previous poll.
	 */
	private class AccountPoller
	{
		private UserAccount account;
		private long pollInterval;
		private TimerTask timerTask;
		private volatile boolean polling;
		
		public AccountPoller(UserAccount account)
		{
			this.account = account;
			this.pollInterval = this.getPollInterval(account);
			// A non-positive interval (auto receive off or no account) schedules nothing; the
			// account can still be polled on demand through MessageTransManager.poll.
			if(pollInterval > 0)
			{
				//random initial delay
				startTask((long)(Math.random()*10000));
			}
		}

		private void startTask(long sleep)
		{
			this.timerTask = new TimerTask() {
				@Override
				public void run() {
					poll();
				}
			};
			
			// The first call adds a random delay of up to 10 s, for example 300000 + 3200 ms, so
			// that accounts loaded together do not all poll at once; later calls pass 0.
			autoPollTimer.schedule(timerTask, pollInterval+sleep);
		}
		
		public UserAccount getAccount()
		{
			return account;
		}
		
		/**
		 * Returns -1 when there is no account or Receive-Auto is "0". Otherwise it reads
		 * Receive-Auto-Interval as minutes, defaulting to 1 and raising values of 0 or less to 1,
		 * and converts them to milliseconds: "5" gives 5*1000*60 = 300000.
		 */
		private Long getPollInterval(UserAccount account)
		{
			if(account == null || (account.getConfig().get("Receive-Auto") !=null && account.getConfig().get("Receive-Auto").equals("0")))
			{
				return -1l;
			}
			
			Integer autoReceiveTime = 1;
			
			if(account.getConfig().get("Receive-Auto-Interval") != null)
			{
				autoReceiveTime = Integer.valueOf(account.getConfig().get("Receive-Auto-Interval"));
			}
			
			if(autoReceiveTime <= 0)
			{
				autoReceiveTime = 1;
			}
			
			return autoReceiveTime*1000*60l;
		}
		
		/**
		 * The polling flag makes a second call return at once while a poll is in flight. The
		 * pending timer task is cancelled so that a manual poll and a scheduled one do not both
		 * run. On the pool thread, the pipe poll is skipped while this account still has queued
		 * notifications (notifySum > 0). The next task is scheduled only if timerTask was not
		 * cleared by cancel(true) and the interval is positive.
		 */
		public synchronized void poll()
		{
			if(this.polling)
			{
				return;
			}
			this.polling = true;
			
			//cancel old
			if(timerTask != null)
				timerTask.cancel();
			
			FixedThreadPool.getInstance().execute(new Runnable(){
				@Override
				public void run() {
					if(notifySum == 0)
					{
						//start polling
						try{
							ChannelManager.getInstance().getPipeService(account.getChannelType()).poll(account);
						}catch(Exception e){
							logger.error(e);
						}
					}
					polling = false;
					if(timerTask != null && pollInterval > 0)
					{
						//next
						startTask(0);
					}
				}
				
			});
		}
		
		/**
		 * Handles three cases. If a poll is in flight, it asks the pipe service to cancel that
		 * poll, and with delClose it also clears timerTask so the poll does not reschedule. If the
		 * poller is idle and delClose is set, it cancels and drops the task. If the poller is idle
		 * and delClose is not set, it waits until nothing is pending and then restarts the
		 * countdown from now.
		 */
		public void cancel(boolean delClose)
		{
			if(polling)
			{
				if(delClose)
					this.timerTask = null;
				try{
					ChannelManager.getInstance().getPipeService(account.getChannelType()).cancelPoll(account);
				}catch(Exception e){
					logger.error(e);
				}
				
			}else if(this.timerTask != null && delClose){
				this.timerTask.cancel();
				this.timerTask = null;
			}
			else if(this.timerTask != null && this.pollInterval > 0)
			{
				// Checks every 100 ms until the poll and this account's queued notifications are
				// finished; the restarted task then counts a full interval from this point.
				while(this.isRunning())
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						logger.error(ex);
					}
				}
				if(this.timerTask != null)
					this.timerTask.cancel();
				//next
				startTask(0);
			}
		}
		
		/**
		 * Stays true while a poll is in flight or any of this account's notifications are still
		 * queued; delPoller waits on it before removing the poller.
		 */
		public boolean isRunning()
		{
			return this.polling || this.notifySum>0;
		}
		
		/**
		 * Number of this account's notifications in notifyList. receiveNotify increments it and
		 * the receive thread decrements it, both while holding this poller's monitor.
		 */
		public volatile int notifySum;
	}
	
	/**
	 * Timer shared by all pollers. It stays null until initPollers runs, and
	 * AccountPoller.startTask schedules on it.
	 */
	private Timer autoPollTimer;
	/**
	 * Runs on the thread pool and returns before any poller exists. It creates the timer and then
	 * one poller for each account that UserAccountManager returns.
	 */
	public void initPollers()
	{
		FixedThreadPool.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				autoPollTimer = new Timer();
				List<UserAccount> accounts = UserAccountManager.getInstance().getAccounts();
				for(UserAccount userAccount : accounts)
				{
					AccountPoller accountPoller = new AccountPoller(userAccount);
					accountPollers.add(accountPoller);
				}
			}
		});
	}
	
	public void addPoller(UserAccount account)
	{
		AccountPoller accountPoller = new AccountPoller(account);
		accountPollers.add(accountPoller);
	}
	
	/**
	 * Matches pollers by account id and removes every match. Each match is cancelled with delClose
	 * set and then waited on until isRunning is false, so the receive thread can still find it to
	 * decrement notifySum for notifications that are already queued.
	 */
	public synchronized void delPoller(UserAccount account)
	{
		Iterator<AccountPoller> it = accountPollers.iterator();
		while(it.hasNext())
		{
			AccountPoller accountPoller = it.next();
			if(accountPoller.getAccount().getId().equals(account.getId()))
			{
				accountPoller.cancel(true);
				while(accountPoller.isRunning())
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						logger.error(ex);
					}
				}
				it.remove();
			}
		}
	}
	
	/**
	 * Triggers only the first poller whose account id matches; does nothing when there is no
	 * match.
	 */
	public void poll(UserAccount account)
	{
		Iterator<AccountPoller> it =accountPollers.iterator();
		while(it.hasNext())
		{
			AccountPoller accountPoller = it.next();
			if(accountPoller.getAccount().getId().equals(account.getId()))
			{
				accountPoller.poll();
				break;
			}
		}
	}
	
	/**
	 * Uses cancel(false): a poll in flight is asked to stop but keeps its timer, and an idle
	 * poller restarts its countdown.
	 */
	public void cancelPoll(UserAccount account)
	{
		Iterator<AccountPoller> it = accountPollers.iterator();
		while(it.hasNext())
		{
			AccountPoller accountPoller = it.next();
			if(accountPoller.getAccount().getId().equals(account.getId()))
			{
				accountPoller.cancel(false);
				break;
			}
		}
	}
	/**
	 * back out message
	 */
	public boolean backOutMessage(ComMessage message)
	{
		// When the message already has an id, its stored copy is deleted and the message is saved
		// again, which raises MSG_UPDATE; otherwise the save raises MSG_ADD. No event is raised if
		// saving fails or throws.
		boolean update = false;
		if(message.getMessageId() != null)
		{
			List<String> ids = new ArrayList<String>();
			ids.add(message.getMessageId());
			MessageManager.getInstance().delMessageByIds(ids);
			update = true;
		}

		boolean saved = false;
		
		try{
			saved = MessageManager.getInstance().saveMessage(message);
		}catch(Exception e){
			logger.error(e);
		}
		
		if(saved)
		{
			ChannelEvent channelEvent = new ChannelEvent(update ? ChannelEvent.MSG_UPDATE:ChannelEvent.MSG_ADD, message);
			ChannelNotifyManager.getInstance().notifyChange(channelEvent);
		}
		
		return saved;
	}
	
	private CopyOnWriteArrayList<ComMessage> sendList;
	private final Object sendWaitLock;
	
	private Thread sendThread;
	
	/**
	 * A sync call sends on the caller's thread and returns the pipe result. An async call queues
	 * the message unless an equal one is already queued, wakes the send thread and always returns
	 * true; the outcome arrives later through sendNotify.
	 */
	public boolean sendMessage(ComMessage message, boolean sync)
	{
		if(sync)
			return doSend(message);
		else
		{
			if(!sendList.contains(message))
			{
				sendList.add(message);
				synchronized (sendWaitLock) {
					sendWaitLock.notify();
				}
			}
			else
			{
				logger.error("msg has been added");
			}
			return true;
		}
	}
	
	/**
	 * The emptiness check and the wait happen under the same lock that sendMessage notifies on, so
	 * a message added in between still wakes this thread. Messages are sent in queue order, and
	 * each one leaves the list whether doSend returns or throws, so it is not retried. Throwable
	 * is caught so the loop keeps running.
	 */
	private void handleSendFromList()
	{
		while(true)
		{
			try {
				synchronized (sendWaitLock) {
					if(sendList.isEmpty())
						sendWaitLock.wait();
				}
				
				while(!sendList.isEmpty())
				{
					ComMessage message = sendList.get(0);
					try{
						doSend(message);
						sendList.remove(message);
					}catch(Exception e){
						logger.error(e);
					}finally{
						sendList.remove(message);
					}
				}
				
			} catch (Throwable ex) {
				logger.error(ex);
			}
		}
	}
	
	/**
	 * Downloads any attachment files missing from the send path, named by attachId. It then sends
	 * through every channel property that lists account ids and deletes the attachment files
	 * afterwards. It returns the result of the last pipe send, or false when no property has
	 * accounts.
	 */
	public boolean doSend(ComMessage message)
	{
		boolean send = false;
		
		if(message.getHasAttachments())
		{
			//load all files
			String filePath = ChannelFileUtil.getSendPath();
			List<MessageAttachment> atts = message.getAttachments();
			for(MessageAttachment att : atts)
			{
				File file = new File(filePath+att.getAttachId());
				if(!file.exists())
					MessageManager.getInstance().loadAttachmentFile(att, filePath+att.getAttachId());
			}
		}
		
		for(MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties())
		{
			if(msgChnlProperty.getUserAccIds() != null && !msgChnlProperty.getUserAccIds().isEmpty())
			{
				ChannelPipeService pipeService = ChannelManager.getInstance().getPipeService(msgChnlProperty.getChannelType());
				// Only the first account id of each property is used for the send.
				UserAccount account = UserAccountManager.getInstance().getAccountById(msgChnlProperty.getUserAccIds().get(0));
				send = pipeService.send(account, message);
			}
		}
		
		if(message.getHasAttachments())
		{
			//delete all files
			String filePath = ChannelFileUtil.getSendPath();
			List<MessageAttachment> atts = message.getAttachments();
			for(MessageAttachment att : atts)
			{
				OFileTool.deleteFile(filePath+att.getAttachId());
			}
		}
		
		return send;
	}
	
	public void cancelSend(ComMessage message)
	{
		for(MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties())
		{
			if(msgChnlProperty.getUserAccIds() != null && !msgChnlProperty.getUserAccIds().isEmpty())
			{
				ChannelPipeService pipeService = ChannelManager.getInstance().getPipeService(msgChnlProperty.getChannelType());
				pipeService.cancelSend(message);
			}
		}
	}
	
	/**
	 * Pending receive notifications, kept to at most 100 by making receiveNotify wait on
	 * addWaitLock.
	 */
	private CopyOnWriteArrayList<ReceiveNotify> notifyList;
	private final Object receiveNotifyWaitLock;
	private final Object addWaitLock;
	
	private Thread saveThread;
	private boolean saveLoop = true;
	/**
	 * Waits under receiveNotifyWaitLock the same way the send loop does, then handles
	 * notifications in arrival order until the list is empty.
	 */
	private void handleReceiveFromList()
	{
		while(saveLoop)
		{
			try {
				synchronized (receiveNotifyWaitLock) {
					if(notifyList.isEmpty())
						receiveNotifyWaitLock.wait();
				}

				
				while(!notifyList.isEmpty())
				{
					//process msg
					ReceiveNotify notify = notifyList.get(0);
					try{
						// Only an END notification carries a finished message to store;
						// notifications of every type still raise MSG_RECEIVE below.
						if(notify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_END)
						{
							ComMessage message = notifyList.get(0).getMsg();
							if(message != null)
							{
								boolean saveMessage = MessageManager.getInstance().saveMessage(message);
								
								if(saveMessage)
								{	
									//save received date
									if(notify.getAccount().getLastReceivedDate() == null||
											((notify.getMsg() != null && notify.getMsg().getSentDate().after(notify.getAccount().getLastReceivedDate()))))
									{
										// The last received date only moves forward: it is set
										// when the account has none yet or when this message's
										// sent date is later, and is then persisted through
										// updateAccLastRcvDate.
										notify.getAccount().setLastReceivedDate(notify.getMsg().getSentDate());
										UserAccountManager.getInstance().updateAccLastRcvDate(notify.getAccount());
									}
								}
								
								// The received attachment files are deleted whether or not the
								// save succeeded.
								if(message.getHasAttachments())
								{
									for(MessageAttachment att : message.getAttachments())
									{
										OFileTool.deleteFile(att.getFilePath());
									}
								}

								if(saveMessage)
								{
									ChannelEvent channelEvent = new ChannelEvent(ChannelEvent.MSG_ADD, message);
									ChannelNotifyManager.getInstance().notifyChange(channelEvent);
									// When auto-save stores something, MSG_UPDATE for the message
									// is raised first and then MSG_AUTOSAVE carrying the
									// notification.
									boolean checkAndSave = ChnlInfoAutoSaver.checkAndSave(message, notify.getAccount());
									
									if(checkAndSave)
									{
										ChannelEvent channelEvent2 = new ChannelEvent(ChannelEvent.MSG_UPDATE, message);
										ChannelNotifyManager.getInstance().notifyChange(channelEvent2);
										ChannelEvent channelEvent3 = new ChannelEvent(ChannelEvent.MSG_AUTOSAVE, notify);
										ChannelNotifyManager.getInstance().notifyChange(channelEvent3);
									}
									
									//process auto reply
									MessageAutoReplyer.checkAndReply(message, notify.getAccount());
								}
							}

						}

						ChannelEvent channelEvent = new ChannelEvent(ChannelEvent.MSG_RECEIVE, notify);
						ChannelNotifyManager.getInstance().notifyChange(channelEvent); 
					}catch(Exception e){
						logger.error(e);
					}finally{
						// Always runs. It drops the notification, wakes one producer blocked in
						// receiveNotify once the list is below 100, and decrements notifySum of
						// the first poller whose account equals the notification's account.
						notifyList.remove(notify);

						if(saveLoop)
						{
							synchronized (addWaitLock) {
								if(notifyList.size() < 100)
									addWaitLock.notify();
							}
						}
						
						
						Iterator<AccountPoller> it = accountPollers.iterator();
						while(it.hasNext())
						{
							AccountPoller accountPoller = it.next();
							if(accountPoller.getAccount().equals(notify.getAccount()))
							{
								synchronized (accountPoller) {
									accountPoller.notifySum--;
								}
								break;
							}
						}
					}

				}
				
			} catch (Throwable ex) {
				logger.error(ex);
			}
		}
	}
	
	/**
	 * Blocks the caller while the list holds exactly 100 entries. A single wake lets it continue,
	 * and on an exception it wakes one other waiter and continues adding. A duplicate is logged
	 * and dropped. The poller counter is incremented before the receive thread is woken, so a poll
	 * stays blocked from the moment the notification is queued.
	 */
	public void receiveNotify(ReceiveNotify receiveNotify)
	{
		synchronized (addWaitLock) {
			try {
				if(notifyList.size() == 100)
					addWaitLock.wait();
			} catch (Exception ex) {
				addWaitLock.notify();
				logger.error(ex);
			}
		}

		if(!notifyList.contains(receiveNotify))
		{
			notifyList.add(receiveNotify);
			Iterator<AccountPoller> it =accountPollers.iterator();
			while(it.hasNext())
			{
				AccountPoller accountPoller = it.next();
				if(accountPoller.getAccount().equals(receiveNotify.getAccount()))
				{
					synchronized (accountPoller) {
						accountPoller.notifySum++;
					}
					break;
				}
			}
			
			synchronized (receiveNotifyWaitLock) {
				receiveNotifyWaitLock.notify();
			}
		}
		else
		{
			logger.error("msg has been added");
		}
	}
	
	/**
	 * A SUCCESS result clears the draft flag both in the store and on the in-memory message and
	 * raises MSG_UPDATE. This runs even when the id is in the ignore set, which only suppresses
	 * the MSG_SEND event and the info use record.
	 */
	public void sendNotify(SendNotify sendNotify)
	{
		if(sendNotify.getNotifyType() == SendNotify.SUCCESS)
		{
			ComMessage msg = sendNotify.getMsg();
			List<String> ids = new ArrayList<String>();
			ids.add(msg.getMessageId());
			// An otherwise empty entity carrying draft=false is used as the set of field values to
			// write for the given ids.
			ComMessage set = new ComMessage();
			set.setDraft(false);
			MessageManager.getInstance().updateMessageByIds(ids, set, null);
			msg.setDraft(false);
			ChannelEvent channelEvent = new ChannelEvent(ChannelEvent.MSG_UPDATE, msg);
			ChannelNotifyManager.getInstance().notifyChange(channelEvent);
		}
		
		if(ingonreSendResult.contains(sendNotify.getMsg().getMessageId()))
		{
			ingonreSendResult.remove(sendNotify.getMsg().getMessageId());
			return;
		}
		
		ChannelEvent channelEvent = new ChannelEvent(ChannelEvent.MSG_SEND, sendNotify);
		ChannelNotifyManager.getInstance().notifyChange(channelEvent);
		ChnlInfoUseHelper.addInfoUseRecord(sendNotify.getMsg());
	}
	
	private Set<String> ingonreSendResult;
	/**
	 * Each call suppresses one later send result for this id, because sendNotify removes the id
	 * when it skips.
	 */
	public void addIngoreResult(String messageid)
	{
		this.ingonreSendResult.add(messageid);
	}
}
