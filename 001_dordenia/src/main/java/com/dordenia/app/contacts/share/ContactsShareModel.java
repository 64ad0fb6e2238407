/*
 * Shares a set of contact cards and contacts with recipients, either as messages on the "contact"
 * channel of the cloud service or as mail with exported files attached, and then records the
 * share. doShare is the entry point: it stores its arguments in fields, gathers the item ids and
 * runs one of the two send paths. Only when that path returns true does it write a share record
 * per item and use records for the recipients' own entries. The mail path first exports each item
 * to a temporary file, filling the title, path and snippet fields that the mail builder and the
 * share-record step then read. Recipients are strings of the form "name<id>".
 */
package com.dordenia.app.contacts.share;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsMsgUtil;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContactsShareModel {

	Logger                  log            = OriLog.getLogger(getClass());
	private UIAdapterUtil   adapter        = UIAdapterUtil.getInstance();

	/**
	 * Info ids of the items to share, with vcards first and then contacts. It is only ever
	 * appended to, so a later doShare on the same instance also sees the ids from earlier calls.
	 */
	private List<String>    listIsid        = new ArrayList<String>();
	private List<String>    listcontact;
	/**
	 * Snippets loaded during export, keyed by info id, so addShareRecord can reuse them instead of
	 * loading them again. It stays empty on the cloud path.
	 */
	private Map<String, InfoSnippet>    mapInfoSnippet;
	private String          shareNote;
	private boolean         isDordeniaCloudType;
	private List<ContactsVcard>   shareVcards;
	private List<ContactsContact> shareContacts;
	
	public ContactsShareModel(){
		mapInfoSnippet = new HashMap<String, InfoSnippet>();
		listLocaltitle = new ArrayList<String>();
		tempFilePathList = new ArrayList<String>();
		listFilepath   = new ArrayList<String>();
	}

	/**
	 * Keeps the arguments in fields because the send and record steps read them from there rather
	 * than taking parameters.
	 */
	public boolean doShare(List<String> listcontact,
			List<ContactsVcard> shareVcards, 	List<ContactsContact> shareContacts,
			String shareNote, boolean isDordeniaCloudType) {
		this.listcontact = listcontact;
		this.shareVcards  = shareVcards;
		this.shareContacts  = shareContacts;

		this.shareNote   = shareNote;
		this.isDordeniaCloudType = isDordeniaCloudType;

		for(ContactsVcard vcard: shareVcards) {
			listIsid.add(vcard.getInfoId());
		}
		for(ContactsContact contact: shareContacts) {
			listIsid.add(contact.getInfoId());
		}

		// Either failure returns false before any record is written, so share and use records
		// exist only for a send that completed.
		boolean isOK;
		if (isDordeniaCloudType) {
			isOK = this.shareByDordeniaCloud();
			if (!isOK)
				return false;
		}
		else {
			isOK = this.shareByMail();
			if (!isOK)
				return false;
		}

		log.info("ShareInfo Success");
		addShareRecord();
		addUsageRecordToContact();
		return true;
	}


	/**
	 * Builds one channel message with sender, receivers and note, then sends it once per item. Any
	 * exception, including a malformed recipient string, is logged and turned into false.
	 */
	private boolean shareByDordeniaCloud() {
		try {
			DordeniaChannelMessage message = new DordeniaChannelMessage();
			DordeniaCloudUser dordeniaCloudUser = UserCloudManageService.getInstance().getDordeniaCloudUser();

			message.setChannel("contact");
			message.setSenderId(dordeniaCloudUser.getId());
			JSONObject senderObj = new JSONObject();
			senderObj.put(dordeniaCloudUser.getId(), UserManageService.getInstance().getCurrentUser().getUserName());
			message.setSender(senderObj);
			message.setDescription(shareNote);
			// For example, ["Ann<u1>", "Bob<u2>"] gives receiverId "u1;u2" and a receiver object
			// mapping u1 to Ann and u2 to Bob.
			String receiverId = "";
			JSONObject receiverObj = new JSONObject();
			for (int i=0;i < listcontact.size(); ++i) {
				String to = listcontact.get(i);
				if (i > 0) {
					receiverId+=";";
				}
				// The name is everything before the first "<" and the id is what lies between it
				// and the first ">". An entry without these throws, and the catch below turns that
				// into false.
				String name = to.substring(0, to.indexOf("<"));
				String id = to.substring(to.indexOf("<")+1,to.indexOf(">"));
				receiverId += id;
				receiverObj.put(id, name);
			}
			message.setReceiverId(receiverId);
			message.setReceiver(receiverObj);

			// The same body and message objects are reused for every item. Each pass overwrites
			// "data", the subject and the body before sending, so each item goes out as its own
			// message.
			JSONObject body = new JSONObject();
			body.put("action", "share");
			if(!shareVcards.isEmpty()){
				for(ContactsVcard vcard: shareVcards) {
					ContactsVcard clone = (ContactsVcard) vcard.clone();
					// Each sent copy carries a freshly created global id.
					clone.setId(DataStoreUtil.createGlobalID());
					JSONObject sendJson = ContactsMsgUtil.getSendJson(clone);
					body.put("data", sendJson);

					message.setSubject(clone.getName());
					message.setBody(body);
					String sendCyChnlMessage = ContactsProcessor.sendCyChnlMessage(message);
					// The first null or empty reply stops the loop with false. Items already sent
					// by then are not taken back.
					if(sendCyChnlMessage==null || sendCyChnlMessage.isEmpty()){
						return false;
					}
				}
			}
			if(!shareContacts.isEmpty()){
				for(ContactsContact contact: shareContacts) {
					ContactsContact clone = (ContactsContact) contact.clone();
					clone.setId(DataStoreUtil.createGlobalID());
					JSONObject sendJson = ContactsMsgUtil.getSendJson(clone);
					body.put("data", sendJson);

					message.setSubject(new ContactsItem(clone).getName());
					message.setBody(body);
					String sendCyChnlMessage = ContactsProcessor.sendCyChnlMessage(message);
					if(sendCyChnlMessage==null || sendCyChnlMessage.isEmpty()){
						return false;
					}
				}
			}


		} catch (Exception ex) {
			log.error(ex);
			return false;
		}
		return true;
	}

	/**
	 * Exports first because sendMsg attaches the paths and titles that the export fills in. If the
	 * export fails, no mail is sent.
	 */
	private boolean shareByMail() {
        log.info("Export Info to local...");
		boolean exportInfoToLocal = exportInfoToLocal();
		log.info("Completed export Info to local");
		if(!exportInfoToLocal){
			return false;
		}
		return sendMsg();

	}
	
	private List<String>      listLocaltitle; 		// 本地文件标题名
	private List<String>      tempFilePathList;  	// 临时文件路径
	private List<String>     listFilepath;       	// 导出的文件路径
	/**
	 * Builds the JSON payload for OISEditorProcessor.shareInfoSnippet: recipients, a title, a
	 * localized body, attachment paths and notification texts. A JSONException is logged and gives
	 * false.
	 */
	private boolean sendMsg() {
		try {
			log.info("Start Append Mail Msg Content...");
			JSONObject mailData = new JSONObject();
        	String  loginname = UserManageService.getInstance().getCurrentUser().getUserName();

        	StringBuilder contact = new StringBuilder();
        	for(int i=0; i < listcontact.size(); i++)
        	{
        		contact.append(listcontact.get(i));
        		if(i != listcontact.size()-1)
        			contact.append(";");
        	}
        	mailData.put("destpersonname", contact.toString());
        	// For user "li" with exported titles "A" and "B", the title becomes "A，B" and
        	// localTitle becomes "li：A，B". With no exports, only "li：" remains.
        	StringBuilder title = new StringBuilder();
        	if(!listLocaltitle.isEmpty()){
	        	for(int j=0; j < listLocaltitle.size(); j++)
	        	{
	        		title.append(listLocaltitle.get(j));
	        		if(j != listLocaltitle.size()-1)
	        			title.append("，");
	        	}
        	}	
			String localTitle = loginname + "：" + title;
			mailData.put("localtitle", localTitle);

        	StringBuilder content = new StringBuilder();
        	// The localized format takes the login name and the joined titles. A non-empty note is
        	// added after two line separators.
        	content.append( String.format(adapter.getLocalString("Contacts_ShareModel_MailContent"), loginname, title.toString()));
        	if(shareNote != null && !shareNote.isEmpty())
        	{
        		content.append(System.getProperty("line.separator"));
	        	content.append(System.getProperty("line.separator"));
	        	content.append(shareNote);
        	}
        	mailData.put("dcontent", content.toString());
        	
        	// Unlike the recipient list, every path here is followed by ";", including the last
        	// one, as in "p1;p2;".
        	StringBuilder filepath = new StringBuilder();
        	if(!listFilepath.isEmpty()){
	        	for(int j=0; j < listFilepath.size(); j++)
	        	{
	        		filepath.append(listFilepath.get(j));
	        		filepath.append(";");
	        	}
        	}
        	mailData.put("filename", filepath.toString());
        	
        	// 提示消息部分
        	String notifyTitleSucc;
        	String notifyTitleError;
        	String notifyContentSucc;
        	String notifyContentError;
        	// The notification texts for success and failure are built here and passed along with
        	// the mail.
        	boolean toMsgCenter = true;
        	
        	JSONObject notifyData = new JSONObject();
        	notifyTitleSucc = adapter.getLocalString("Contacts_ShareModel_MailTitleSucc");
        	notifyTitleError = adapter.getLocalString("Contacts_ShareModel_MailTitleError");
        	// The StringBuilder of recipients is formatted through its toString, giving the same
        	// ";"-joined list as "destpersonname".
        	notifyContentSucc = String.format(adapter.getLocalString("Contacts_ShareModel_MailContentSucc"), localTitle, contact) ;
        	notifyContentError = String.format(adapter.getLocalString("Contacts_ShareModel_MailContentError"), localTitle, contact);
        	
        	notifyData.put("toMsgCenter", toMsgCenter);
        	notifyData.put("notifyTitleSucc", notifyTitleSucc);
        	notifyData.put("notifyTitleError", notifyTitleError);
        	notifyData.put("notifyContentSucc", notifyContentSucc);
        	notifyData.put("notifyContentError", notifyContentError);
        	
        	mailData.put("notifyData", notifyData);
        	
        	log.info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");
        	return OISEditorProcessor.shareInfoSnippet(mailData);
        } 
        catch (JSONException ex) 
        {
            log.error(OriLog.logStack(ex));
            return false;
        }
	}
	
	/**
	 * For each id, loads the snippet and packages it into a file under its own temporary
	 * directory. It records the snippet, a title and the file path for later steps. An id with no
	 * snippet is skipped and adds nothing. The method returns true once the loop ends.
	 */
	private boolean exportInfoToLocal(){
		for (int j=0; j<listIsid.size(); j++) {
			log.info("start export the "+j+" info...");
        	String isid = listIsid.get(j);
            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
            if(infoSnippet != null){
            	mapInfoSnippet.put(isid, infoSnippet);
            	listLocaltitle.add(OISEditorTool.createIsFileName(infoSnippet));
            	
            	StringBuilder fullPath = new StringBuilder();
            	String fileName = OISEditorTool.createExportFileName(infoSnippet, true);
				fullPath.append(Utils.TEMP_DIR);
				
				// The directory name comes from the clock in milliseconds and the item's position,
				// so two snippets exported in the same millisecond get separate directories, and
				// the contains check below keeps a path from being listed twice.
				fullPath.append("is"+String.valueOf(System.currentTimeMillis())+"_"+j);
				fullPath.append(Utils.FILE_SEPARATOR);
				File tempFile = new File(fullPath.toString());
				if(!tempFile.exists()) {
					tempFile.mkdir();
				} 
            	// Only the directory, without the file name, is kept in tempFilePathList;
            	// listFilepath gets the full file path.
            	tempFilePathList.add(fullPath.toString());
            	fullPath.append(fileName);
					
				OIsFilePackageResolver isFilePackageResolver = new  OIsFilePackageResolver();
				isFilePackageResolver.packageToFile(infoSnippet, fullPath.toString());
				// Runs after packageToFile so the resolver can remove its own intermediate files
				// once the package is written.
				isFilePackageResolver.deleteTempFiles();
            	if (!listFilepath.contains(fullPath.toString()))
            		listFilepath.add(fullPath.toString());
                log.info("completed export the "+j+" info");
            }
        }
		return true;
	}
	
	/**
	 * Writes one share record per shared item, all naming the same ";"-joined recipient list and
	 * the current time.
	 */
	private void addShareRecord() {
		StringBuilder contact = new StringBuilder();
    	for(int i=0; i < listcontact.size(); i++)
    	{
    		contact.append(listcontact.get(i));
    		if(i != listcontact.size()-1)
    			contact.append(";");
    	}

		for (String isid : listIsid) {
			// Falls back to loading the snippet when export did not cache it, as on the cloud
			// path. Ids with no snippet get no record.
			InfoSnippet info = mapInfoSnippet.get(isid);
			if (info == null)
				info = OISEditorProcessor.getInfoSnippet(isid, "", false);
			if (info == null)
				continue;
			ShareRecord record = new ShareRecord();
			record.setPersonname(contact.toString());
			record.setLabeltime(new Date());
			// The localized channel label depends on which send path was used.
			if(isDordeniaCloudType)
				record.setSharechannel(adapter.getLocalString("Contacts_ShareModel_ShareRecord_DordeniaCloud"));
			else
				record.setSharechannel(adapter.getLocalString("Contacts_ShareModel_ShareRecord_Channel"));

			// The apply event, process and destination organization are copied from the snippet's
			// properties only when present, so absent keys leave the record's fields unset.
			if (info.getProperty().get("applyevent") != null)
				record.setApplyevent((String)info.getProperty().get("applyevent"));
			if (info.getProperty().get("applyproc") != null)
				record.setApplyproc((String)info.getProperty().get("applyproc"));
			if (info.getProperty().get("destorganization") != null)
				record.setDestorganization((String) info.getProperty().get("destorganization"));
			record.setShareFormat(0);

			OISEditorProcessor.addIsShareRecord(isid, record);
		}
	}
	/**
	 * For each recipient, finds the locally stored entries for that recipient and adds a system
	 * use record naming the current user to each one. Entries with an empty name or address are
	 * skipped.
	 */
	private void addUsageRecordToContact(){
		String cydowuser = UserManageService.getInstance().getCurrentUser().getUserName();
		for(int i=0;i< listcontact.size();++i){
			List<String> infoIds = new ArrayList<String>();
			String contact = listcontact.get(i);
			String name = contact.substring(0, contact.indexOf("<"));
			if (name==null || name.isEmpty()) {
				continue;
			}
			String addr = contact.substring(contact.indexOf("<")+1,contact.indexOf(">"));
			if (addr==null || addr.isEmpty()) {
				continue;
			}

			// On the cloud path, looks up contacts whose name and cloud id match the recipient and
			// uses their info ids.
			if(isDordeniaCloudType){
				ContactsContact selective = new ContactsContact();
				selective.getBasicInfo().setName(name);
				selective.getBasicInfo().setDordeniaId(addr);
				List<ContactsContact> contacts = (List) ContactsProcessor.getSelectiveOnes(selective);
				if (contacts!=null && !contacts.isEmpty()) {
					for (ContactsContact c : contacts) {
						infoIds.add(c.getInfoId());
					}
				}
			}
			else {
				// On the mail path, the recipient's name and address select the matching info
				// snippets directly.
				List<InfoSnippet> infoByContact = ContactsProcessor.getInfoByContact(name, addr);
				if (!infoByContact.isEmpty()) {
					for (InfoSnippet c : infoByContact) {
						infoIds.add(c.getId());
					}
				}
			}

			if (!infoIds.isEmpty()) {
				for (int j=0;j<infoIds.size();++j) {
					String infoId = infoIds.get(j);
					UseRecord userecord = new UseRecord();
					userecord.setDestpersonname(cydowuser);
					userecord.setSyscall(AssignType.SYSTEM);
					userecord.setLabeltime(new Date());

					userecord.setUseFormat(0);

					OISEditorProcessor.addIsLocalRecord(infoId, userecord);
				}
			}
		}
	}
	
}
