/*
 * Implements the mail channel's pipe service by delegating to a validator, a receiver and a
 * sender. Each is created lazily on first use and shares the handler given to the constructor.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.pipe.ChannelPipeHandler;
import com.dordenia.app.channel.pipe.ChannelPipeService;
import com.dordenia.platform.json.JSONObject;

import java.util.Map;

public class ChannelEMailService implements ChannelPipeService {
	/**
	 * 消息管道处理句柄
	 */
	private ChannelPipeHandler receiveHandler;
	
	/**
	 * 账户校验类
	 */
	private ChannelEmailValidater validater;
	
	/**
	 * 消息接收类
	 */
	private ChannelEMailReceiver receiver;
	
	/**
	 * 消息发送类
	 */
	private ChannelEMailSender sender;
	
	/**
	 * 默认构造方法
	 * @param receiveHandler
	 */
	public ChannelEMailService(ChannelPipeHandler receiveHandler) {
		this.receiveHandler = receiveHandler;
	}

	@Override
	public JSONObject connectTest(UserAccount account) {
	
		if (validater == null) {
			validater = new ChannelEmailValidater();
		}		
		Map<String, String> connectTest = validater.connectTest(account);
		return new JSONObject(connectTest);
	}

	@Override
	public boolean poll(UserAccount account) {
		// The receiver is created inside a lock so that concurrent first polls build only one.
		synchronized (this) {
			if (receiver == null) {
				receiver = new ChannelEMailReceiver(receiveHandler);
			}
		}
		receiver.poll(account);
		return true;
	}

	@Override
	public boolean cancelPoll(UserAccount account) {
		if(receiver!=null){
			receiver.cancelPoll(account);
		}
		return true;
	}

	@Override
	public boolean send(UserAccount account, ComMessage message) {
		if (sender == null) {
			sender = new ChannelEMailSender(receiveHandler);
		}
		return sender.send(message, account);
	}

	@Override
	public boolean cancelSend(ComMessage message) {
		// A cancel that arrives before any send has created a sender returns false.
		if(sender != null){
			return sender.cancelSend(message);
		}else{
			return false;
		}
	}

}
