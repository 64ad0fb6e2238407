package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.http.WeiboParser;
import com.dordenia.app.channel.business.util.Utilies;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.pipe.service.ChannelTodoController;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ContactItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ChnlMessageManager {
	
	private static final Logger logger=OriLog.getLogger(ChnlMessageManager.class.getName());
	
	/**
	 * Created on first use by getInstance; the synchronized getter keeps threads from building two
	 * instances.
	 */
	private static ChnlMessageManager inst = null;
	
	
	public synchronized static ChnlMessageManager getInstance(){
		if(inst==null) inst = new ChnlMessageManager();
		return inst;
	}
	
	/**
	 * Protected so subclasses can extend the manager; other callers use getInstance.
	 */
	protected ChnlMessageManager(){
		
	}

	/**
	 * Returns the new global id once the message is stored. It returns null for a null message or
	 * messageID, for a messageID that already exists, when the save fails, and when anything
	 * throws; exceptions are logged, not rethrown. totalNum, currentNum and accountName are only
	 * passed on to the poll notice.
	 */
	public String saveMessage(ChannelMessage chMsg,boolean needNotifyPoll,Integer totalNum,Integer currentNum,String accountName){
		String ret = null;
		if(chMsg==null||chMsg.getMessageID()==null) return ret;
		try{
			// msgExist also returns null when its lookup throws, so a failed lookup counts as a
			// new message.
			String mid = msgExist(chMsg);
			if(mid==null){
				// Must run before saveEntity so the stored fromAddr, toAddr and CC hold contact
				// ids instead of raw address strings.
				updateChannelContact(chMsg);//update the fromaddr to contactid and update the contact info
				chMsg.setId(DataStoreUtil.createGlobalID());
				// check if has attach
				if (chMsg.getAttachments() != null && !chMsg.getAttachments().isEmpty()){
					chMsg.setHasattach(true);
				}
				// saveAttachments runs even when this save fails; only the steps inside the
				// msgSaved branch depend on the result.
				Boolean msgSaved = DataAccessor.getInstance().saveEntity(chMsg);
				// save attachments
				saveAttachments(chMsg);
				if (msgSaved) {
					ret = chMsg.getId();
					updateChnlAccLastReceDate(chMsg);//update the account last receive date
					addDataToStatis(chMsg);
					// 新邮件的事务解析，我的待办
					if(chMsg!=null)
						ChannelTodoController.getInstance().parseTodoMsg(chMsg);
					// Event code 0 marks saved data; the delete paths pass 1 and
					// updateMessageFlags passes 2.
					ChnlEventManager.getInstance().notifyDataChange(chMsg,0);
					if(needNotifyPoll)
						ChnlPollRecvEventManager.getInstance().notifyChnlMsgPollRecv(totalNum,currentNum,accountName);//通知新邮件
				}				
			}
		}
		catch(Exception exp){
			logger.error(OriLog.logStack(exp));
		}
		return ret;
	}
	
	/**
	 * Only moves the account's lastReceivedDate forward. If the stored time is T and the message
	 * was sent before T, T stays, but the account is still written back. A null sent date or an
	 * unknown account skips the update.
	 */
	private void updateChnlAccLastReceDate(ChannelMessage chMsg) throws Exception{
		Date sendDate = chMsg.getSentDate();
		if(sendDate==null) return;
		ChannelAccount ca = DataAccessor.getInstance().getEntityByID(ChannelAccount.class, chMsg.getAccountId());
		if(ca==null) return;
		if(ca.getLastReceivedDate()==null)
			ca.setLastReceivedDate(sendDate);
		else{
			if(ca.getLastReceivedDate().before(sendDate))
				ca.setLastReceivedDate(sendDate);
		}
		DataAccessor.getInstance().updateEntity(ca, ca.getId());
	}
	
	public Boolean addDataToStatis(ChannelMessage chMsg){
		return true;
	}
	
	/**
	 * Saves a local copy of an outgoing message for the given account, marked type "send", after
	 * its recipients are turned into contact ids. The action "Draft" (any case) removes the copy
	 * stored under the old messageID, gives the message a new millis$UUID id and flags it drafted.
	 * Any other action adds a suffix to the id with preSendProcess, removes the old copy and
	 * saves. Returns the id from realBackupMessage, or null for a reply to a weibo message.
	 */
	public String backOutMessage(String action,ChannelMessage msg,ChannelAccount account)throws Exception{
		
		msg.setType("send");
		msg.setAccountId(account.getId());
		updateChannelContact(msg);
		if(action.equalsIgnoreCase("Draft")){
			if(msg.getMessageID()!=null){
				deleteMessageLocal(msg);
			}
			msg.setMessageID(getRandomMessageID());
			msg.setDrafted(true);
			return realBackupMessage(msg,action);
		}else{
			String oldMessageID = msg.getMessageID();
			preSendProcess(action,msg);
			// "quick reply" must match exactly, while "reply" matches in any case. For weibo
			// messages this returns before the old copy is removed or a new one saved, though
			// preSendProcess has already changed msg's messageID.
			if((action.equals("quick reply")||action.equalsIgnoreCase("reply"))){
				if(msg.isWeibo()){
					return null;//回复微博时不在本地备份
				}				
			}
			// The old id goes back on the message for a moment because deleteMessageLocal looks up
			// by msg.getMessageID(). For example, "abc" becomes "abc$<uuid>" in preSendProcess;
			// the row stored under "abc" is removed, and the new id is restored so the backup is
			// saved under "abc$<uuid>".
			if(oldMessageID!=null){
				String newMessageID = msg.getMessageID();
				msg.setMessageID(oldMessageID);
				deleteMessageLocal(msg);
				msg.setMessageID(newMessageID);
			}
			msg.setType("send");
			msg.setProcessed(true);
			return realBackupMessage(msg,action);
		}
	}
	
	/**
	 * Picks a renderer by the prefix of the channel name: "email" goes to Utilies.parseMail, "im"
	 * to a styled HTML div around the short text, "sns" to WeiboParser. An unknown msgid or any
	 * other prefix gives null.
	 */
	public String parseMessage(String msgid,Boolean ignoreImg)throws Exception{
		ChannelMessage msg = getMessageByID(msgid);
		if(msg==null) return null;
		String chName=msg.getChannelName();
		if(chName.startsWith("email")){
			return Utilies.parseMail(msg);
		}else if(chName.startsWith("im")){
			StringBuilder content = new StringBuilder("<div style=\"font-size:14px;font-family:微软雅黑;color:#000000;background:#efefef;padding:10px 10px 10px 10px;\">");
			// escapeHtml makes the message text show as text instead of being read as markup.
			content.append(StringEscapeUtils.escapeHtml(msg.getShortMsg())).append("</div>");			
			return content.toString();
		}else if(chName.startsWith("sns")){
			return WeiboParser.parse(msg);
		}
		return null;
	}
	
	/**
	 * Removes the stored copy that has msg's messageID, together with its attachments, and fires
	 * event 1. Unlike deleteMessage it writes nothing to the barathrum store. If no stored message
	 * has the id, nothing happens.
	 */
	protected void deleteMessageLocal(ChannelMessage msg)throws Exception{
		ChannelMessage oldmsg = getMessageByID(msg.getMessageID());
		if(oldmsg==null) return;
		// 删除附件
		delAttachments(msg.getMessageID());
		DataAccessor.getInstance().deleteEntityByID(ChannelMessage.class,oldmsg.getId());
		ChnlEventManager.getInstance().notifyDataChange(oldmsg,1);
	}
	
	/**
	 * Looks the message up by messageID and then applies kvs as column updates on its global id;
	 * returns false when no message matches.
	 */
	public Boolean amendMessage(String msgid,HashMap<String,Object> kvs)throws Exception{
		ChannelMessage msg = getMessageByID(msgid);
		if(msg!=null)        
			return DataAccessor.getInstance().updateEntity(ChannelMessage.class, msg.getId(), kvs);
		return false;
	}
	
	/**
	 * 邮件恢复
	 * @param msgId  邮件id
	 * @return
	 * @throws Exception
	 */
	public Boolean restoreMessage(String msgId) throws Exception{
		Boolean ret = false;
		
		HashMap<String,Object> kvs=new HashMap<String,Object>();
		// Clears only the TRASHED flag and leaves the others as they are; the result is false when
		// no message has msgId.
		kvs.put("flags_TRASHED", ChannelMessage.INT_FLALSE);
		ret = amendMessage(msgId, kvs);
		return ret;
	}
	/**
	 * The first call on a message not in the trash sets TRASHED=1 and keeps the row; a call on a
	 * message already trashed deletes it for good. Returns false only when no message has msgId,
	 * and true otherwise.
	 */
	public Boolean delMessage(String msgId)throws Exception{
		Boolean ret = false;
		ChannelMessage msg = getMessageByID(msgId);
		if(msg==null) return ret;
		// A null flags map, or a missing TRASHED entry, counts as not trashed.
		Integer trashFlag = msg.getFlags()!=null? msg.getFlags().get("TRASHED"):null;
		Integer draftFlag = msg.getFlags()!=null? msg.getFlags().get("DRAFT"):null;
		if(trashFlag!=null&&trashFlag.equals(ChannelMessage.INT_TRUE)){
			deleteMessage(msg);
		}else{// 放入客户端的垃圾桶文件夹，但没有删除数据库里面的记录。
			updateMessageFlags(msg,new String[]{"TRASHED"},new Integer[]{1});
		}
		ret = true;
		return ret;
	}
	
	/**
	 * 删除消息及其附件，并记录到已删除消息中
	 * @param msg
	 * @throws Exception
	 */
	protected void deleteMessage(ChannelMessage msg)throws Exception{
		DataAccessor.getInstance().deleteEntityByID(ChannelMessage.class,msg.getId());
		// 删除附件
		delAttachments(msg.getMessageID());
		// Records the removed messageID in the barathrum store through
		// ChannelMessageBarathrumMger, a step deleteMessageLocal does not take.
		ChannelMessageBarathrumMger.getInstance().addChnlMsgBarathrum(new ChannelMessageBarathrum(msg.getMessageID()));
		ChnlEventManager.getInstance().notifyDataChange(msg,1);
	}
	
	/**
	 * 批量删除消息
	 * @param filters 查询参数，flags_TRASHED为0时将匹配的消息移入垃圾文件夹，否则彻底删除匹配的消息
	 * @return
	 * @throws Exception
	 */
	public Boolean delBatchMgs(HashMap<String,Object> filters) throws Exception{
		Boolean ret = false;
		// filters must hold flags_TRASHED, or this line throws NullPointerException. The value is
		// compared with an Integer 0 by equals, so a Long 0 or the string "0" takes the
		// permanent-delete branch.
		if(filters.get("flags_TRASHED").equals(new Integer(0))){
			HashMap<String, Object> kvs = new HashMap<String, Object>();
			kvs.put("flags_TRASHED", 1);
			// Moves every matching row to the trash in one bulk update; no notifyDataChange event
			// fires on this path.
			ret = DataAccessor.getInstance().updateEntitys(ChannelMessage.class, kvs, filters);
		}else{
			// Each matching message goes through deleteMessage, so attachments, barathrum records
			// and delete events are handled one message at a time.
			List<ChannelMessage> msgs = DataAccessor.getInstance().queryEntitys(ChannelMessage.class, filters);
			for(ChannelMessage msg:msgs){
				deleteMessage(msg);
			}
			ret = true;
		}
		return ret;
	}
	public void updateMessageFlag(ChannelMessage msg,String key,Integer newValue)throws Exception{
	    updateMessageFlags(msg,new String[]{key},new Integer[]{newValue});
	}
	
	/**
	 * Pairs keys[i] with newValues[i] up to the shorter array; for example, keys
	 * {"SEEN","FLAGGED"} with values {1} sets only SEEN=1. Pairs are merged into the existing
	 * flags map, so other flags stay. Null arguments, a null messageID or zero pairs return at
	 * once. The whole entity is then written and event 2 fires.
	 */
	protected void updateMessageFlags(ChannelMessage msg,String[] keys,Integer[] newValues) throws Exception{
		if(keys==null||newValues==null||msg==null) return;
		String msgId = msg.getMessageID();
		if(msgId==null) return;
		int size = Math.min(keys.length, newValues.length);
		if(size<1) return;
		HashMap<String,Integer> flags=msg.getFlags()==null?new HashMap<String,Integer>():msg.getFlags();
		for(int i=0;i<size;i++)
			flags.put(keys[i], newValues[i]);
		msg.setFlags(flags);
		DataAccessor.getInstance().updateEntity(msg, msg.getId());	
		ChnlEventManager.getInstance().notifyDataChange(msg,2);
	}
	
	/**
	 * Finds the message by its messageID column, not its global id, and loads its attachments when
	 * it has any.
	 */
	protected ChannelMessage getMessageByID(String msgId) throws Exception{
		HashMap<String,Object> query = new HashMap<String,Object>();
		query.put("messageID", msgId);
		ChannelMessage chnlmsg = DataAccessor.getInstance().get(ChannelMessage.class,query);
		if (chnlmsg != null){
			chnlmsg.setAttachments(queryAttachments(chnlmsg));
		}
		return chnlmsg;
	}
	
	/**
	 * Adds "$" and a random UUID to an existing messageID, so the outgoing copy no longer matches
	 * the stored one; a null id stays null.
	 */
	protected void preSendProcess(String action,ChannelMessage msg){
		String msgId = msg.getMessageID();
		if (msgId != null){
			UUID idOne = UUID.randomUUID();
			msg.setMessageID(msgId+'$'+idOne);
		}		
	}
	
	/**
	 * Keeps an existing global id and creates one only when the id is null or empty. hasattach is
	 * set for any non-null attachment list, even an empty one, while saveMessage requires at least
	 * one entry. Attachments are saved after the message, and event 0 fires.
	 */
	protected String realBackupMessage(ChannelMessage chMsg,String action)throws Exception{
		String ret = chMsg.getId();
		if (chMsg.getId() == null || ret.isEmpty()){
			ret = DataStoreUtil.createGlobalID();
			chMsg.setId(ret);
		}
		if (chMsg.getAttachments() != null){
			chMsg.setHasattach(Boolean.TRUE);
		}
		DataAccessor.getInstance().saveEntity(chMsg);
		saveAttachments(chMsg);
		ChnlEventManager.getInstance().notifyDataChange(chMsg,0);
		return chMsg.getId();
	}
	
	/**
	 * Builds an id of the form "<current millis>$<random UUID>".
	 */
	private String getRandomMessageID(){
		long millis = System.currentTimeMillis(); 
		UUID idOne = UUID.randomUUID();
		return millis+"$" + idOne;
 	}
	
	/**
	 * Returns the stored messageID when a message with chMsg's messageID exists. It returns null
	 * when there is none or when the lookup fails; errors are logged, not thrown.
	 */
	protected String msgExist(ChannelMessage chMsg)throws Exception{
		String ret = null;
		try{
			ChannelMessage msg = getMessageByID(chMsg.getMessageID());
			if(msg!=null) ret = msg.getMessageID();
		}
		catch(Exception exp){
			logger.error(OriLog.logStack(exp));
		}
		return ret;
	}
	
	/**
	 * 收件的时候将发件人更新为联系人id，发件的时候，将所有的收件人更新为联系人id
	 * @param chMsg
	 * @throws Exception
	 */
	protected void updateChannelContact(ChannelMessage chMsg)throws Exception{
		String contactID=null;
		// A received message has only fromAddr replaced. Otherwise each non-blank To and CC entry
		// is split into address and display prefix and replaced by a contact id; blank entries are
		// dropped, so the lists can shrink.
		if(chMsg.isReceived()){
			String fromAddr = ChannelMessage.extractAddress(chMsg.getFromAddr());
			String fromAddrName = ChannelMessage.extractPrefix(chMsg.getFromAddr());
			contactID = updateChannelContact(fromAddr,fromAddrName,chMsg.getClazz());
			chMsg.setFromAddr(contactID);
		}else{
			List<String> tocontactids = null;
			// A null or empty list is left as it is.
			if(chMsg.getToAddr()!=null&&!chMsg.getToAddr().isEmpty()){
				tocontactids = new ArrayList<String>();
				for(String addr:chMsg.getToAddr()){
					if(addr==null||addr.trim().isEmpty()) continue;
					String newaddr = ChannelMessage.extractAddress(addr);
					String newaddrname = ChannelMessage.extractPrefix(addr);
					tocontactids.add(updateChannelContact(newaddr,newaddrname,chMsg.getClazz()));
				}			
				chMsg.setToAddr(tocontactids);
			}
			if(chMsg.getCC()!=null&&!chMsg.getCC().isEmpty()){
				List<String> cccontactids = new ArrayList<String>();
				for(String addr:chMsg.getCC()){
					if(addr==null||addr.trim().isEmpty()) continue;
					String newaddr = ChannelMessage.extractAddress(addr);
					String newaddrname = ChannelMessage.extractPrefix(addr);
					cccontactids.add(updateChannelContact(newaddr,newaddrname,chMsg.getClazz()));
				}
				chMsg.setCC(cccontactids);
			}
		}
	}
	
	/**
	 * 更新联系人
	 * @param addr
	 * @param addrname
	 * @param clazz
	 * @return 联系人id
	 * @throws Exception
	 */
	private String updateChannelContact(String addr,String addrname,String clazz)throws Exception{
		String contactID="";
		HashMap<String,Object> data=new HashMap<String, Object>();
		data.put("contactAddr", addr);
		data.put("contactType", clazz);
		// Contacts are keyed by address together with contact type, so one address under two
		// classes gives two separate contacts.
		ChannelContact contact  = DataAccessor.getInstance().get(ChannelContact.class, data);
		if(contact!=null){
			contactID=contact.getContactId();
			// For a linked contact, the name and head are refreshed from the linked record when
			// its chlanchor contains this address. If not, the code tries to link again by
			// address, and failing that it unlinks the contact and falls back to addrname.
			if(contact.getHasLinkPipsContact() && contact.getPipsContactid() != null){//已经绑定行业知识库
				ContactItem pipsContact	= getPipsContactByISID(contact.getPipsContactid());
				// contains is a substring match on the chlanchor string, not a test for an exact
				// address.
				if(pipsContact != null && pipsContact.getChlanchor() != null && pipsContact.getChlanchor().contains(contact.getContactAddr())){
					contact.setContactName(pipsContact.getName());
					// The head is replaced only with a non-empty byte array, so an empty photo
					// keeps the current head.
					if(pipsContact.getHead()!=null&&pipsContact.getHead().length>0)
						contact.setContactHead(pipsContact.getHead());
				}else{
					pipsContact = getPipsContactByAddr(contact.getContactAddr());
					if(pipsContact != null){
						contact.setPipsContactid(pipsContact.getId());
						contact.setContactName(pipsContact.getName());
						if(pipsContact.getHead()!=null&&pipsContact.getHead().length>0)
							contact.setContactHead(pipsContact.getHead());
					}else{
						// Unlinking also clears the head. The name changes only when addrname is
						// not null and differs from the stored name.
						contact.setHasLinkPipsContact(false);
						contact.setPipsContactid(null);
						contact.setContactHead(null);
						if(addrname!=null&&!addrname.equals(contact.getContactName()))
							contact.setContactName(addrname);
					}
				}
			}else{
				ContactItem pipsContact = getPipsContactByAddr(contact.getContactAddr());
				if(pipsContact != null){
					contact.setHasLinkPipsContact(true);
					contact.setPipsContactid(pipsContact.getId());
					contact.setContactName(pipsContact.getName());
					if(pipsContact.getHead()!=null&&pipsContact.getHead().length>0)
						contact.setContactHead(pipsContact.getHead());
				}else{
					if(addrname!=null&&!addrname.equals(contact.getContactName()))
						contact.setContactName(addrname);
				}
			}
			// An existing contact is written back on every call, even when nothing changed.
			DataAccessor.getInstance().updateEntity(contact, contact.getId());
		}else{//新建联系人
			contact=new ChannelContact();
			contact.setId(DataStoreUtil.createGlobalID());
			contact.setContactType(clazz);
			contact.setContactName(addrname);
			contact.setContactAddr(addr);
			// contactId is computed from getContactAnchor() once type, name and address are set.
			contact.setContactId(contact.generateContactId(contact.getContactAnchor()));
			ContactItem pipsContact = getPipsContactByAddr(contact.getContactAddr());
			if(pipsContact != null){
				contact.setHasLinkPipsContact(true);
				contact.setPipsContactid(pipsContact.getId());
				contact.setContactName(pipsContact.getName());
				if(pipsContact.getHead()!=null&&pipsContact.getHead().length>0)
					contact.setContactHead(pipsContact.getHead());
			}else{
				contact.setHasLinkPipsContact(false);
				// A new contact with no link stores "" as its pips id, while unlinking an existing
				// contact stores null.
				contact.setPipsContactid("");
			}
			DataAccessor.getInstance().saveEntity(contact);			
			contactID=contact.getContactId();
		}
		return contactID;
	}
	
	public ContactItem getPipsContactByAddr(String contactAddr) throws Exception{
		ContactItem contact = null;	
		if(contactAddr==null||contactAddr.isEmpty()) return contact;
		return contact;
	}
	
	/**
	 * Builds a ContactItem only when the lookup result holds ISID; NAME, EMAIL and USERHEAD are
	 * copied only when present. An exception is logged, and whatever was built so far is returned.
	 */
	public ContactItem getPipsContactByISID(String isid){
		ContactItem contact = null;	
		if(isid==null||isid.isEmpty()) return contact;
		try {
			JSONObject ret = this.queryPipsContactByISID(isid);
			if(ret!=null&&!ret.isNull("ISID")){
				contact = new ContactItem();
				contact.setId(isid);
				if(!ret.isNull("NAME"))
					contact.setName(ret.getString("NAME"));
				if(!ret.isNull("EMAIL"))
					contact.setChlanchor(ret.getString("EMAIL"));
				if(!ret.isNull("USERHEAD"))
					contact.setHead((byte[])ret.get("USERHEAD"));
			}
		} catch (Exception exp) {
			logger.error(OriLog.logStack(exp));
		}
		
		return contact;
	}
	
	/**
	 * Calls OriExplorerService.getInfoSnippet on the service bus with the isid, the current
	 * time-period id and fetchfile false. It maps protagonist to NAME, personphoto to USERHEAD and
	 * the emailbox struct's personal value to EMAIL. A missing or deleted snippet, or a failed
	 * call, leaves the result empty without ISID, which getPipsContactByISID reads as no contact.
	 */
	private JSONObject queryPipsContactByISID(String isid){
		JSONObject ret=new JSONObject();
		InfoSnippet info = null;
		try{
			
			JSONObject Info = new JSONObject();
			Info.put("isid",isid);
			Info.put("tpid",DordeniaSystem.getInstance().getCurTimeperiodId());
			Info.put("fetchfile",false);
			info = (InfoSnippet)Service.execute("OriExplorerService.getInfoSnippet",Info,true);	
			if(info!=null&&!info.isDelete()){
				ret.put("ISID", isid);
				ret.put("NAME", info.getMainstruct().get("protagonist"));
				if(info.getMainstruct().get("personphoto")!=null){
					byte[] head = (byte[])info.getMainstruct().get("personphoto");
					ret.put("USERHEAD", head);
				}
				if(info.getMainstruct().get("emailbox")!=null){
					MainStruct subsStruct = (MainStruct) info.getMainstruct().get("emailbox");
					ret.put("EMAIL", subsStruct.get("personal"));
				}
			}
		}catch(Exception ex){
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		return ret;
	}
	

	/**
	 * Runs the filter map, then loads attachments for each message; each message that has
	 * attachments costs one more query.
	 */
	public List<ChannelMessage> queryMessage(HashMap<String,Object> query)throws Exception{
		List<ChannelMessage> chnlmsgs = DataAccessor.getInstance().queryEntitys(ChannelMessage.class, query);
		if (chnlmsgs != null && !chnlmsgs.isEmpty()){
			for (ChannelMessage msg : chnlmsgs){
				msg.setAttachments(queryAttachments(msg));
			}
		}
		return chnlmsgs;
	}

	/**
	 * Returns null, not an empty list, when the message has no attachments; otherwise returns
	 * every attachment row with the same messageID.
	 */
	public List<Attachment> queryAttachments(ChannelMessage msg)throws Exception{
		if(!msg.hasAttachments()) return null;
		HashMap<String,Object> query = new HashMap<String,Object>();
		query.put("messageID", msg.getMessageID());
		return DataAccessor.getInstance().queryEntitys(Attachment.class,query);
	}

	/**
	 * Deletes by messageID, so attachments of any row that shares the id are removed as well.
	 */
	public boolean delAttachments(String messageID)throws Exception{
		HashMap<String,Object> query = new HashMap<String,Object>();
		query.put("messageID", messageID);
		return DataAccessor.getInstance().deleteEntitys(Attachment.class,query);
	}

	/**
	 * Gives each attachment an id if it lacks one, links it to the messageID, saves the row and
	 * then stores the file from getFilePath. The loop stops at the first failure, and attachments
	 * saved before it stay stored. The result is true only when the last attempt succeeded; it is
	 * false for an empty list, a failure or an exception.
	 */
	public boolean saveAttachments(ChannelMessage chMsg){
		boolean attachSaved = false;
		try{
			if(chMsg.getAttachments()==null||chMsg.getAttachments().isEmpty()) return attachSaved;
			for(Attachment attach:chMsg.getAttachments()){
				if(attach.getId()==null)	attach.setId(DataStoreUtil.createGlobalID());
				attach.setMessageID(chMsg.getMessageID());
				attachSaved = DataAccessor.getInstance().saveEntity(attach);	
				if(attachSaved)
				    attachSaved = DataAccessor.getInstance().setFileToDB(Attachment.class,attach.getFilePath(),attach.getId());
				else break;	
				if(!attachSaved) {
					OriLog.getLogger(this.getClass()).error("save attachment failed");  
					break;
				}
					
			}
		}catch(Exception ex){
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		return attachSaved;
	}
	/**
	 * First unlinks every stored attachment of this messageID by setting its messageID to null. It
	 * then links each listed attachment again: those with no id are inserted with their file
	 * content, and those with an id are updated. Stored attachments missing from the list stay
	 * unlinked. An empty list returns false after the unlink has already run.
	 */
	public boolean updateAttachments(ChannelMessage chMsg) throws Exception{
		boolean attachSaved = false;
		HashMap<String,Object> kvs = new HashMap<String,Object>();
		kvs.put("messageID", null);
		HashMap<String,Object> query = new HashMap<String,Object>();
		query.put("messageID", chMsg.getMessageID());
		// detach the attachments currently linked to this message
		DataAccessor.getInstance().updateEntitys(Attachment.class, kvs, query);
		if(chMsg.getAttachments()==null||chMsg.getAttachments().isEmpty()) return attachSaved;
		for(Attachment attach:chMsg.getAttachments()){
			attach.setMessageID(chMsg.getMessageID());
			if(attach.getId()==null){
				attach.setId(DataStoreUtil.createGlobalID());
				attachSaved = DataAccessor.getInstance().saveEntity(attach);
				if(attachSaved)
					attachSaved = DataAccessor.getInstance().setFileToDB(Attachment.class,attach.getFilePath(),attach.getId());
			}else{
				attachSaved = DataAccessor.getInstance().updateEntity(attach, attach.getId());
			}
			if(!attachSaved) break;
		}
		return attachSaved;
	}


	/**
	 * Works like the filter-map query, but passes info to DataAccessor.queryEntitys as it is.
	 */
	public List<ChannelMessage> queryMessage(HashMap<String, Object> query,
			HashMap<String, Object> info) throws Exception {
		List<ChannelMessage> chnlmsgs = DataAccessor.getInstance().queryEntitys(ChannelMessage.class, query,info);
		if (chnlmsgs != null && !chnlmsgs.isEmpty()){
			if (chnlmsgs != null && !chnlmsgs.isEmpty()){
				for (ChannelMessage msg : chnlmsgs){
					msg.setAttachments(queryAttachments(msg));
				}
			}
		}
		return chnlmsgs;
	}
	
	/**
	 * The condition text is passed to DataAccessor as given.
	 */
	public List<ChannelMessage> queryMessage(String sqlcondition)throws Exception{
		List<ChannelMessage> chnlmsgs = DataAccessor.getInstance().queryEntitys(ChannelMessage.class, sqlcondition);
		if (chnlmsgs != null && !chnlmsgs.isEmpty()){
			if (chnlmsgs != null && !chnlmsgs.isEmpty()){
				for (ChannelMessage msg : chnlmsgs){
					msg.setAttachments(queryAttachments(msg));
				}
			}
		}
		return chnlmsgs;
	}
	
	// doubles single quotes so the value can be embedded in an SQL string literal
	private static String escapeSql(String value){
		return value==null?null:value.replace("'", "''");
	}
	
	/**
	 * Flags clause: when DRAFT and TRASHED are both given, both are used; when only TRASHED is
	 * given, only it is used; in every other case both default to 0. So {flags_DRAFT:1} alone
	 * gives "flags_DRAFT=0 and flags_TRASHED=0". The newest match by receivedDate is returned, or
	 * null when there is none.
	 */
	public ChannelMessage queryNewestMessage(HashMap<String,Object> query) throws Exception{
		String flagsSql=""; 
		Integer draft = (Integer)query.get("flags_DRAFT");
		Integer trashed = (Integer)query.get("flags_TRASHED");
		if(draft!=null&&trashed!=null){
			// The values are cast to Integer and joined into the SQL as numbers; a value of
			// another type throws ClassCastException.
			flagsSql=" flags_DRAFT="+draft+" and flags_TRASHED="+trashed+" ";
		}
		else if(draft==null&&trashed!=null){
			flagsSql=" flags_TRASHED="+trashed+" ";
		}
		else{
			flagsSql=" flags_DRAFT=0 and flags_TRASHED=0 ";
		}
		String accountID = escapeSql((String)query.get("accountID"));
		String contactID = escapeSql((String)query.get("contactID"));
		StringBuilder sbu = new StringBuilder();
		String beginSql="select * from "+DataAccessor.getInstance().getTableName(ChannelMessage.class)+" where ";		
		sbu.append(beginSql);
		sbu.append(flagsSql);
		if(accountID!=null && !accountID.isEmpty()){
			sbu.append(" and accountId='");
			sbu.append(accountID);
			sbu.append("' ");
		}
		if(contactID!=null && !contactID.isEmpty()){
			// Matches messages from the contact, or whose toAddr or extensions text contains the
			// contact id as a substring.
			sbu.append(" and (fromAddr='");
			sbu.append(contactID);
			sbu.append("' or  toAddr like '%");
			sbu.append(contactID);
			sbu.append("%' or extensions like '%");
			sbu.append(contactID);
			sbu.append("%') ");
		}
		else{
			// With no contactID, only messages with no toAddr and without "CC" in their extensions
			// text (or with null extensions) are considered.
			sbu.append(" and  toAddr is null and (extensions not like '%\"CC\"%' or extensions is null) ");			
		}
		sbu.append("order by receivedDate desc");
		List<ChannelMessage> entitys = DataAccessor.getInstance().selectExecute(ChannelMessage.class, sbu.toString(), 1, 1);
		if(entitys!=null && !entitys.isEmpty()){
			return entitys.get(0);
		}
		return null;
	}
	
	/**
	 * Counts received messages with flags_SEEN=0 from the given contact, using the same
	 * flags-clause rules as queryNewestMessage; the account filter is optional. A null count gives
	 * 0.
	 */
	public Integer queryMessageUnreadNum(HashMap<String,Object> query) throws Exception{
		String flagsSql=""; 
		Integer draft = (Integer)query.get("flags_DRAFT");
		Integer trashed = (Integer)query.get("flags_TRASHED");
		if(draft!=null&&trashed!=null){
			flagsSql=" flags_DRAFT="+draft+" and flags_TRASHED="+trashed+" ";
		}
		else if(draft==null&&trashed!=null){
			flagsSql=" flags_TRASHED="+trashed+" ";
		}
		else{
			flagsSql=" flags_DRAFT=0 and flags_TRASHED=0 ";
		}
		String accountID = escapeSql((String)query.get("accountID"));
		String contactID = escapeSql((String)query.get("contactID"));
		StringBuilder sbu = new StringBuilder();
		String beginSql="select count(*) from "+DataAccessor.getInstance().getTableName(ChannelMessage.class)+" where type='received' and ";		
		sbu.append(beginSql);
		sbu.append(flagsSql);
		sbu.append(" and flags_SEEN=");
		sbu.append(0);
		if(accountID!=null && !accountID.isEmpty()){
			sbu.append(" and accountId='");
			sbu.append(accountID);
			sbu.append("' ");
		}
		sbu.append(" and fromAddr='");
		sbu.append(contactID);
		sbu.append("' ");
		Object retObj = DataAccessor.getInstance().selectCountExecute(ChannelMessage.class, sbu.toString());
		if(retObj!=null) 
			return (Integer)retObj;
		return 0;
	}
	
	/**
	 * 查询邮箱内邮件数量
	 * @param query
	 * @return
	 */
	public Integer queryMessageNum(HashMap<String,Object> query) throws Exception{
		// Counts messages of any type that are neither draft nor trashed, for one account when
		// accountID is not empty and for all accounts otherwise.
		String accountID = escapeSql((String)query.get("accountID"));
		StringBuilder sbu = new StringBuilder();
		String beginSql="select count(*) from "+DataAccessor.getInstance().getTableName(ChannelMessage.class)+" where ";		
		sbu.append(beginSql);
		sbu.append("flags_DRAFT=0 ");
		sbu.append(" and flags_TRASHED=0");
		if(accountID!=null && !accountID.isEmpty()){
			sbu.append(" and accountId='");
			sbu.append(accountID);
			sbu.append("' ");
		}
		Object retObj = DataAccessor.getInstance().selectCountExecute(ChannelMessage.class, sbu.toString());
		if(retObj!=null) 
			return (Integer)retObj;
		return 0;
	}

	/**
	 * Writes the message row and then links its attachments again through updateAttachments.
	 */
	public void updateMessage(ChannelMessage msg) throws  Exception{
		DataAccessor.getInstance().updateEntity(msg, msg.getId());
		updateAttachments(msg);
	}
	
	/**
	 * 将账户下未放入垃圾桶的收件批量标记为已读或未读
	 * @param accountID
	 * @param read
	 * @return
	 * @throws Exception
	 */
	public Boolean updateMessageReadFlags(String accountID,String read) throws Exception{
		Boolean ret = false;
		// A blank account or read value returns false. read "1" marks messages as read, and any
		// other value marks them unread. Only received, non-trashed rows in the opposite state are
		// changed; for example, read="1" sets flags_SEEN=1 where it was 0.
		if(StringUtils.isEmpty(accountID) || StringUtils.isEmpty(read)) return ret;
		HashMap<String,Object> kvs = new HashMap<String,Object>();
		kvs.put("flags_SEEN", read.equals("1") ? 1:0);
		HashMap<String,Object> filters = new HashMap<String,Object>();
		filters.put("accountId", accountID);
		filters.put("flags_SEEN", read.equals("1") ? 0:1);
		filters.put("type", "received");
		filters.put("flags_TRASHED", 0);
		ret = DataAccessor.getInstance().updateEntitys(ChannelMessage.class, kvs, filters);
		return ret;
	}
	
	/**
	 * 更新收件的标记
	 * @param messageID
	 * @param kvs
	 * @throws Exception
	 */
	public Boolean markMessage(String messageID,HashMap<String,Object> kvs) throws Exception{
		// Applies kvs only to received rows with this messageID; sent copies that share the id are
		// left as they are.
		HashMap<String,Object> filters = new HashMap<String,Object>();
		filters.put("messageID", messageID);
		filters.put("type", "received");
		return DataAccessor.getInstance().updateEntitys(ChannelMessage.class, kvs, filters);
	}
}
