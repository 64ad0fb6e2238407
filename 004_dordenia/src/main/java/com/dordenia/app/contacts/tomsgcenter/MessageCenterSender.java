/*
 * Builds contacts entries for the message center and sends them: a card share result, a received
 * cloud channel message, and a sync report. Each method fills a Message with the same source,
 * destination, data type and policy types. Display data goes into the content as a JSON string,
 * and the click command goes in as a JSON string with appname, params, action and openflag. The
 * bizType (1 share, 2 card, 3 sync, 4 other) and the content keys must match what
 * MessageCenterAccessor reads when it renders the entry. Every method catches and logs its
 * exceptions, so callers get no failure signal.
 */
package com.dordenia.app.contacts.tomsgcenter;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.commons.lang.StringUtils;

public class MessageCenterSender {
	
	/**
	 * 分享名片后  发送消息
	 * @param sharetext	被分享的人名称
	 * @param receivers 发送给的人
	 * @param sucflag	是否成功
	 * @param shareotherflag 为true时打开通讯录，否则打开频道
	 */
	public static void notifyShareResult(String sharetext,String receivers,boolean sucflag,boolean shareotherflag){
		try{
			//初始化消息参数
			Message msg = new Message();
			
			//应用标识
			msg.setModuleId("OriContacts");
			
			//消息类型：信息  0异常(不可点击)   1警告(不可点击)  2信息(可点击)
			msg.setGroupId(2);
			
			//业务标识 1分享结果 2收到名片 3同步 4收到其他消息
			msg.setBizType(1);
			
			msg.setSource("OriContacts");
			msg.setDestination("System");
			msg.setDataType(0);
			msg.getBroadcastPolicy().setType(0);
			msg.getNotifyUserPolicy().setType(2);
			
			//消息内容
			JSONObject json = new JSONObject();
			json.put("titles", sharetext);
			json.put("receivers", receivers);
			// The code is 0 on success and -1 otherwise. MessageCenterAccessor reads only titles
			// and receivers from this JSON; it decides success or failure from the title instead.
			json.put("code", sucflag?0:-1);
			//标题用于判断成功失败
			msg.setTitle(sucflag?"success":"fail");
			msg.setContent(json.toString());
			
			//命令
			JSONObject cmd = new JSONObject();
			JSONArray pArr = new JSONArray();
			// The params array holds a single false, the same as in the sync message below.
			pArr.put(Boolean.FALSE);
			cmd.put("appname", shareotherflag?"OriContacts":"OriChannel");//应用标识
			cmd.put("params", pArr);//消息需要传入的参数，是一个数组
			cmd.put("action", "");//打开消息需要执行的动作
			cmd.put("openflag",true);//当前点击事件是否要打开
			msg.setCommand(cmd.toString());
			MessageCenter.getInstance().sendMessage(msg);
		}catch(Exception e){
			OriLog.getLogger(MessageCenterSender.class.getName()).error(e);
		}
	}
	
	/**
	 * 收到云频道消息后  发送消息
	 * @param msg
	 */
	public static void notifyRecvMsg(TransMessage msg){
		try {
			//初始化消息参数
			Message message = new Message();
			
			//使用云频道消息中的收到时间
			message.setCreatetime(msg.getReceiveTime());
			//生成新的全局消息id
			message.setId(DataStoreUtil.createGlobalID());
			
			//应用标识
			message.setModuleId("OriContacts");
			
			//消息类型：信息  0异常(不可点击)   1警告(不可点击)  2信息(可点击)
			message.setGroupId(2);
			
			message.setSource("OriContacts");
			message.setDestination("System");
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			
			//消息分类   2名片   4其他消息
			if(ContactsMsgUtil.checkMessageSupport(msg)){
				message.setBizType(2);
				//消息内容
				message.setTitle(ContactsMsgUtil.getSenderName(msg));
				// The card is parsed from the body and wrapped in a ContactsItem to read name,
				// phone and ID. These keys match the ones MessageCenterAccessor reads for bizType
				// 2.
				ContactsContact contact = ContactsMsgUtil.getContactFromShare(msg.getBody());
				ContactsItem item = new ContactsItem(contact);
				JSONObject json = new JSONObject();
				json.put("name", item.getName());
				json.put("phone", item.getPhone());
				json.put("cydowid", item.getDordeniaId());

				message.setContent(json.toString());
			}else{
				message.setBizType(4);
				//消息内容
				message.setTitle(ContactsMsgUtil.getSenderName(msg));
				JSONObject json = new JSONObject();
				JSONObject body = msg.getBody();
				// Body fields are copied as they are. The accessor uses a localized default when
				// typedispname is absent.
				json.put("localtitle", body.opt("localtitle"));
				json.put("typedispname", body.opt("typedispname"));
				message.setContent(json.toString());
			}
			
			//命令
			JSONObject cmd = new JSONObject();
			JSONArray pArr = new JSONArray();
			// Both ids are passed to the click action: first the channel message id, then the new
			// entry id, so the action can relate the two.
			pArr.put(msg.getMsgid());
			pArr.put(message.getId());
			cmd.put("appname", "OriContacts");//应用标识
			cmd.put("params", pArr);//消息需要传入的参数，是一个数组
			cmd.put("action", "openNewCyChnlMessage");//打开消息需要执行的动作
			cmd.put("openflag",false);//当前点击事件是否要打开
			message.setCommand(cmd.toString());
			//通讯录消息不可删除
			message.setDeletable(false);
			
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception e) {
			OriLog.getLogger(MessageCenterSender.class.getName()).error(e);
		}
	}
	
	/**
	 * 同步在消息中心主动发送给用户的消息
	 * @param id 消息id
	 * @param failedCount 失败数量
	 * @param action 点击时执行的动作
	 */
	public static void notifySyncMsgCenter(String id,int failedCount,String action){
		// The caller supplies the message id. MessageCenterAccessor compares it against two
		// literal ids to choose the line text, so any other id produces an entry with empty
		// content.
		try{
			Message msg = new Message();
			
			//应用标识
			msg.setModuleId("OriContacts");
			
			//消息类型
			msg.setGroupId(5);
						
			//业务标识 1分享结果 2收到名片 3同步 4收到其他消息
			msg.setBizType(3);
			
			msg.setSource("OriContacts");
			msg.setDestination("System");
			msg.setDataType(0);
			msg.getBroadcastPolicy().setType(0);
			msg.getNotifyUserPolicy().setType(2);
			
			msg.setId(id);
			msg.setTitle("sync");
			
			//消息内容
			JSONObject json = new JSONObject();
			json.put("failedCount", failedCount);
			msg.setContent(json.toString());
			
			JSONObject command = new JSONObject();
			command.put("appname", "OriContacts");
			JSONArray pArr = new JSONArray();
			pArr.put(Boolean.FALSE);
			command.put("params", pArr);
			// A null or empty action becomes an empty string.
			command.put("action", StringUtils.isEmpty(action)?"":action);
			command.put("openflag",false);
			msg.setCommand(command.toString());
			MessageCenter.getInstance().sendMessage(msg);
		}catch(Exception e){
			// Unlike the other two methods, this one logs the formatted stack from
			// OriLog.logStack.
			OriLog.getLogger(MessageCenterSender.class).error(OriLog.logStack(e));
		}
	}
}
