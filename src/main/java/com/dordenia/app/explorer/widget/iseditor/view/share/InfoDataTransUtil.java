/*
 * Builds the JSON payloads and the TransMessage used to share an info snippet or a group view, and
 * offers to add a message's sender as a contact. getShareDataBody, getShareDataSubject and
 * getShareDataExtra each branch on whether the object is an InfoSnippet or an IsView, and the
 * group payload reuses the single-snippet JSON for each member it can load.
 * getInfoShareMsgByDordeniaCloud exports a snippet into a fresh folder from getExportFilepath and
 * records that path in the caller's list. It then passes the file as the only attachment to
 * getTransMessageByDordeniaCloud, which fills the message from the three share builders.
 * showAddContactsConfirm asks for confirmation first, and only its Yes button leads to
 * handleAddContacts, which opens the contacts editor through OAppManager.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds only static helpers; the logger below is the only state.
 */
public class InfoDataTransUtil {
	/**
	 * Used by the export and message-building methods; getShareMaxSize and getExportInfoPersons
	 * fetch their own logger instead.
	 */
	private static Logger logger = OriLog.getLogger(InfoDataTransUtil.class);
	
	/**
	 * Describes one snippet with datatype 0. The "unstruct" block is added only when four checks
	 * pass: the template enables unstructured data, the format is non-empty, the parsed size is
	 * above zero, and OISEditorProcessor reports stored data for this id.
	 */
	private static JSONObject getShareInfoJson(InfoSnippet infoSnippet) throws JSONException{
		JSONObject ret = new JSONObject();
		ret.put("datatype", 0);
		ret.put("infoid", infoSnippet.getId());
		ret.put("infocat", InfoSnippetHelper.getPathInfocat(infoSnippet));
		ret.put("localtitle", infoSnippet.getLocaltitle());
		// Get fullpath
		String nodeid = infoSnippet.getNodeid();
		Percnode node = OISEditorProcessor.getPercNode("", nodeid, false, false);
		// fullpathname is the node's inherited title name after it passes through
		// ToolImportUtil.loseLifeRootName.
		ret.put("fullpathname", ToolImportUtil.loseLifeRootName(node.getInhertitleName()));
		// Unstructure data
		if(InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())){
			String dformat = (String) infoSnippet.getMainstruct().get("dformat");
			// The parsed size is used only for the check; the JSON gets the raw "dsize" value from
			// mainstruct.
			long dsize = OISEditorTool.getInfoUnstruDataSize(infoSnippet.getMainstruct().get("dsize"));
			if(!StringUtils.isEmpty(dformat) && dsize > 0 && OISEditorProcessor.existUnstruData(infoSnippet.getId())){
				JSONObject unstrudata = new JSONObject();
				unstrudata.put("dformat", dformat);
				unstrudata.put("dsize", infoSnippet.getMainstruct().get("dsize"));
				ret.put("unstruct", unstrudata);
			}
		}
		return ret;
	}
	
	private static JSONObject getShareGroupJson(IsView groupView) throws JSONException{
		JSONObject ret = new JSONObject();
		// Serial groups get datatype 1 and all other groups 2, so a receiver can tell them apart
		// from a single snippet, which uses 0.
		ret.put("datatype", groupView.isSerialGroup() ? 1 : 2);
		ret.put("groupid", groupView.getId());
		// iscount counts every member view, so it can exceed the length of "infos" when a member's
		// snippet cannot be loaded.
		ret.put("iscount", groupView.getIsViews().size());
		// Get fullpath
		String nodeid = groupView.get("nodeid").toString();
		Percnode node = OISEditorProcessor.getPercNode("", nodeid, false, false);
		// The infocat and life paths both come from the node's full path list, while fullpathname
		// uses its inherited title name.
		String infocat = PercNodeHelper.getInfoCatPath(node.getFullPathList());
		ret.put("infocat", infocat);
		String lifetitle = PercNodeHelper.getLifePath(node.getFullPathList());
		ret.put("inhertitle", lifetitle);
		String localtitle = groupView.get("localtitle").toString();
		ret.put("localtitle", localtitle);
		// Get fullpath
		ret.put("fullpathname", ToolImportUtil.loseLifeRootName(node.getInhertitleName()));		
		// Unstructure data
			JSONObject unstrudata = new JSONObject();
			unstrudata.put("dsize", getTotalSize(groupView.getIsViews()));
			ret.put("unstruct", unstrudata);
			
		// Infos
		JSONArray infos = new JSONArray();
		for(int i = 0; i < groupView.getIsViews().size(); i++){
			// preparing info
			InfoSnippet info = OISEditorProcessor.getInfoSnippet(groupView.getIsViews().get(i).getId(), "", false);
			if(info != null){
				JSONObject infojson = getShareInfoJson(info);
				infos.put(infojson);
			}
		}
		ret.put("infos", infos);
		return ret;
	}
	
	/**
	 * Sums each view's "dsize" after getInfoUnstruDataSize converts it; for example, members of
	 * 300 and 700 give 1000, and an empty list gives 0.
	 */
	private static long getTotalSize(List<IsView> list){
		long ret = 0;
		for(int i = 0 ; i < list.size(); i++){
			ret += OISEditorTool.getInfoUnstruDataSize(list.get(i).get("dsize"));
		}
		return ret;
	}

	/**
	 * Wraps the data in an envelope with action "share", transcode as the string "1", and a
	 * version. An object of any other type gets no "data" key and an empty version object.
	 */
	public static JSONObject getShareDataBody(Object sendObj) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("action", "share");
		body.put("transcode", "1");
		if(sendObj instanceof InfoSnippet){
			body.put("data", getShareInfoJson((InfoSnippet)sendObj));
		}else if(sendObj instanceof IsView){
			body.put("data", getShareGroupJson((IsView)sendObj));
		}
		JSONObject version = new JSONObject();
		// Both known types currently declare cur 1 and min 1.
		if(sendObj instanceof InfoSnippet){
			version.put("cur", 1);
			version.put("min", 1);
		}else if(sendObj instanceof IsView){
			version.put("cur", 1);
			version.put("min", 1);
		}
		
		body.put("version", version);
		return body;
	}
	
	/**
	 * Returns an empty string for objects that are neither type.
	 */
	public static String getShareDataSubject(Object sendObj){
		String ret = "";
		if(sendObj instanceof InfoSnippet){
			ret = ((InfoSnippet) sendObj).getLocaltitle();
		}else if(sendObj instanceof IsView){
			ret = ((IsView) sendObj).get("localtitle").toString();
		}
		return ret;
	}
		
	/**
	 * The push type is 8 for a snippet, 9 for a group, and 0 for anything else, nested as
	 * extra.push.type.
	 */
	public static JSONObject getShareDataExtra(Object sendObj) throws JSONException{
		Integer pushType = 0;
		if(sendObj instanceof InfoSnippet){
			pushType = 8;
		}else if(sendObj instanceof IsView){
			pushType = 9;
		}
		JSONObject extra = new JSONObject();
		JSONObject push = new JSONObject();
		extra.put("push", push);
		push.put("type", pushType);
		return extra;
	}	
	
	/**
	 * Returns the limit in bytes. The default is 10 MB, email allows 50 MB, and cloud uses the
	 * transmit service's value; for example, 50 gives 50 × 1024 × 1024 = 52,428,800.
	 */
	public static long getShareMaxSize(ChannelType channelType){
		int maxSendSize = 10;//MB
		try{
			if(ChannelType.EMAIL.equals(channelType)){
				maxSendSize = 50;
			}else if(ChannelType.CYDOWCLOUD.equals(channelType)){
				maxSendSize = TransmitService.getInstance().getMaxSendSize();
			}
		}catch(Exception e){
			// If the service call throws, the error is logged and the 10 MB default is still
			// returned.
			OriLog.getLogger(InfoDataTransUtil.class).error(OriLog.logStack(e));
		}
		
		return maxSendSize * 1024L * 1024L;
	}	
	
    /**
     * Produces "name<account>", followed by "<contactid:id>" when the item has a non-empty contact
     * id.
     */
    public static String appendEmailNameAndAddress(OContactItem contactItem) {
        StringBuilder builder = new StringBuilder();
        String name = contactItem.getName();
        String account = contactItem.getContactAccount();
        if (name == null || name.isEmpty()) {
            name = account;
            // With no name, the account stands in for it, cut before the first "@". When "@" is
            // the first character or absent, the whole account is kept.
            if (name.indexOf("@") > 0) {
                name = name.substring(0, name.indexOf("@"));
            }
        }
        builder.append(name).append("<").append(account).append(">");
        if (contactItem.getContactId() != null && !contactItem.getContactId().isEmpty()) {
            builder.append("<contactid:").append(contactItem.getContactId()).append(">");
        }
        return builder.toString();
    }
        
    /**
     * Unlike the email form, an item without a name yields just the bare account, and its contact
     * id is dropped.
     */
    public static String appendCloudNameAndAddress(OContactItem contactItem) {
        StringBuilder builder = new StringBuilder();
        String name = contactItem.getName();
        String account = contactItem.getContactAccount();
        if (name != null && !name.isEmpty()) {
            builder.append(name).append("<").append(account).append(">");
            if (contactItem.getContactId() != null && !contactItem.getContactId().isEmpty()) {
                builder.append("<contactid:").append(contactItem.getContactId()).append(">");
            }
            return builder.toString();
        } else {
            return account;
        }
    }
    
    /**
     * True when at least one contact lists the key as its cydow id; a null or empty lookup result
     * gives false.
     */
    public static boolean isContactsExist(String key) {
        List<ContactsContact> contacts = OISEditorProcessor.getContactsByCydowid(key);
        if (contacts == null || contacts.isEmpty()) {
            return false;
        } 
        return true;
    }
    
    public static void showAddContactsConfirm(OBaseFrame frame, TransMessage message, boolean saveAndCloseEditor) {
        UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
        // The dialog appears only for a non-null message whose sender id matches no existing
        // contact.
        final boolean hasContacts = message != null && isContactsExist(message.getSenderId());
        if (message != null && !hasContacts) {
            String alertMsg = adapterUtil.getLocalString("ISEditor_Share_AddContacts_Confirm");
            // The sender JSON maps the sender id to a display name, the shape
            // getTransMessageByDordeniaCloud writes.
            String senderName = message.getSender().optString(message.getSenderId(), "");
            String text = String.format(alertMsg, senderName);
            boolean[] icons = {true,true,false};
            final OConfirmFrame confirmFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), frame.getFrameClass(), text, OConfirmFrame.ConfirmType.CONFIRM,icons);
            confirmFrame.getBtnYes().setText(adapterUtil.getLocalString("ISEditor_Share_AddContacts_BtnYes"));
            confirmFrame.getBtnNo().setText(adapterUtil.getLocalString("ISEditor_Share_AddContacts_BtnNo"));
            confirmFrame.open();                            
            // Only the Yes button gets a listener, attached after open(). It closes the dialog
            // before opening the contacts editor.
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();
                    handleAddContacts(frame, message, saveAndCloseEditor);
                }
            });
        }
    }
    
    private static void handleAddContacts(OBaseFrame frame, TransMessage curMessage, boolean saveAndCloseEditor) {
        // addItems does nothing. updateBlock closes the contacts editor for the saved contact, but
        // only when the caller asked to save and close and the block carries a contact id.
        OContactEditor.CallBack callback = new OContactEditor.CallBack() {
            @Override
            public void addItems(List<OContactItem> items) {
            }

            @Override
            public void updateBlock(OContactInnerBlock block) {
                if (block.getContactId() != null && saveAndCloseEditor) {
                    Map<String, Object> obj = new HashMap<String, Object>();
                    obj.put("id", block.getContactId());
                    OAppManager.getInstance().execAction("OriContacts", "closeContactsEditor",new Object[] {obj}, false);
                }
            }
        };
        // A locally known social user supplies the avatar; when none is found, an empty SocialUser
        // is used, so the avatar comes from that new object.
        SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(curMessage.getSenderId());
        if (socialUser == null) {
            socialUser = new SocialUser();
        }
        // The name and id always come from the message, overriding whatever the local record held.
        socialUser.setFullName(curMessage.getSender().optString(curMessage.getSenderId(), ""));
        socialUser.setUserId(curMessage.getSenderId());
        Map<String, Object> obj = new HashMap<String, Object>();
        ContactsContact contact = new ContactsContact();
        contact.setName(socialUser.getFullName());
        contact.setHeadPortrait(socialUser.getAvatar());
        // The sender id is stored as a CYDOWID property, which is the key isContactsExist later
        // searches by.
        contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));
        obj.put("data", contact);
        obj.put("callback", callback);
        // These flags and the callback travel in one map to the "openContactsEditor" action of
        // "OriContacts".
        obj.put("showInApp", false);
        obj.put("canShare", false);
        OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[]{obj}, false);
    }
    
    /**
     * Appends one ContactWay per channel. Entries with a null channel or a null or empty account
     * list are skipped, and existing entries in contactWays are kept.
     */
    private static void addContactWays(Map<ChannelType, List<String>> allChannelAccounts, List<ContactWay> contactWays) throws JSONException {
        for(Map.Entry<ChannelType, List<String>> entry : allChannelAccounts.entrySet()) {
            ChannelType channelType = entry.getKey();
            List<String> accounts = entry.getValue();
            if(channelType == null || accounts == null || accounts.isEmpty()) {
                continue;
            }
            ContactWay wayObj = new ContactWay();
            wayObj.setChannelType(channelType);
            wayObj.setAccounts(accounts);
            contactWays.add(wayObj);
        }            
    }
    
    /**
     * Returns null for null or empty input and when any exception is thrown during conversion, so
     * callers cannot tell those cases apart.
     */
    public static JSONArray getExportInfoPersons(List<Person> persons) {
        if(persons == null || persons.isEmpty()) {
            return null;
        }
        JSONArray arrayPerson = new JSONArray();
        try {
            LDataConverter ldataConverter = new LDataConverter();
            for(int i = 0; i < persons.size(); i++) {
                    Person person = persons.get(i);
                    List<PersonItem> data = person.getData();
                    List<ContactWay> contactWays = new ArrayList<ContactWay>();
                    PersonItem item = null;
                    // Channel accounts are looked up only for items that reference a non-empty
                    // contact id.
                    for (int j = 0; j < data.size(); j++) {
                        item = data.get(j);
                        if(item.getContactId() != null && !item.getContactId().isEmpty()) {
                            Map<ChannelType, List<String>> allChannelAccounts = OISEditorProcessor.getAllChannelAccounts(item.getContactId());
                            if(allChannelAccounts != null && !allChannelAccounts.isEmpty()) {
                                addContactWays(allChannelAccounts, contactWays);
                            }
                        }
                        
                    }
                    // Each person is converted by LDataConverter and added to the array's backing
                    // list; null conversions are left out.
                    JSONObject jsonPerson = ldataConverter.EntityToJson(person); 
                    if(jsonPerson != null) {         
                        arrayPerson.getList().add(jsonPerson);
                    }
                }
                return arrayPerson;
            } catch (Exception ex) {
                OriLog.getLogger(InfoDataTransUtil.class).error(OriLog.logStack(ex));
            }
        return null;
    }
    
    /**
     * Delegates unchanged to OISEditorProcessor.
     */
    public static JSONArray getExportTravelRecords(List<TravelRecord> records, ChannelType channeltype, String account) {
        return OISEditorProcessor.getExportTravelRecords(records, channeltype, account);
    }
    
    /**
     * Builds the ISData temp directory followed by "is", a separator, the current millisecond time
     * and another separator, creates that folder if needed, and appends fileName. Two calls in the
     * same millisecond share a folder.
     */
    public static String getExportFilepath(String fileName) {
        StringBuilder fullPath = new StringBuilder();
        fullPath.append(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
        fullPath.append("is");
        fullPath.append(DordeniaDataUtils.FILE_SEPARATOR);
        fullPath.append(String.valueOf(System.currentTimeMillis()));
        fullPath.append(DordeniaDataUtils.FILE_SEPARATOR);
        File tempFile = new File(fullPath.toString());
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        fullPath.append(fileName);
        return fullPath.toString();       
    }
    public static TransMessage getInfoShareMsgByDordeniaCloud(String infoid, JSONObject receiver, StringBuilder receiverId, String note,List<String> tempFilePathList) {
        // Requires a current cloud user and a snippet found for infoid.
        DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(infoid, "", false);
        // The snippet is marked with the cloud channel and the current user's id before it is
        // exported.
        infoSnippet.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
        infoSnippet.setDeliveryChannelAccount(dordeniaCloudUser.getUserId());
        String fullpath = getExportFilepath(OISEditorTool.createExportFileName(infoSnippet, true));
        // The path is recorded before the export runs, so it stays in the caller's list even when
        // the export fails.
        tempFilePathList.add(fullpath);			
        boolean ret = false;
        ret = OISEditorProcessor.exportInfoSnippet(infoSnippet, fullpath);
        File tempFile = new File(fullpath);
        // Returns null unless the export reports success and the file exists on disk.
        if (ret && tempFile.exists()) {
            List<TransMessageAttachment> listAtts = new ArrayList<TransMessageAttachment>();
            // The attachment's size is the exported file's length in bytes, and it uses the
            // snippet's id and title.
            TransMessageAttachment att = new TransMessageAttachment(null, infoSnippet.getId(), infoSnippet.getLocaltitle(), tempFile.length(), fullpath);
            listAtts.add(att);
            return getTransMessageByDordeniaCloud(infoSnippet, receiver, receiverId, note, listAtts);
        }
        logger.error("getInfoShareMsgByDordeniaCloud exportInfoSnippet failed.");
        return null;
    }
    
    /**
     * Any exception is logged and the partly filled message is still returned, so this never
     * returns null.
     */
    private static TransMessage getTransMessageByDordeniaCloud(InfoSnippet sendObj, JSONObject receiver, StringBuilder receiverId, String note, List<TransMessageAttachment> attachments) {
        TransMessage message = new TransMessage();
        try {
            DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
            message.setSubject(InfoDataTransUtil.getShareDataSubject(sendObj));
            message.setChannel("explorer");
            message.setSenderId(dordeniaCloudUser.getUserId());
            JSONObject senderObj = new JSONObject();
            // The sender is a JSON object mapping the user id to the full name, which
            // showAddContactsConfirm reads back with optString(senderId).
            senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
            message.setSender(senderObj);
            message.setMsgVersion("0.4");
            // The receiver id is copied from the builder as-is; the caller supplies both the
            // receiver id and the receiver JSON.
            message.setReceiverId(receiverId.toString());
            message.setReceiver(receiver);
            
            // A description is set only for a non-empty note.
            if(!StringUtils.isEmpty(note))
            {
            	message.setDescription(note);
            }
            JSONObject body = InfoDataTransUtil.getShareDataBody(sendObj);
            message.setBody(body);            
            
            message.setAttachments(attachments);

            message.setExtra(InfoDataTransUtil.getShareDataExtra(sendObj));
            
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return message;       
    }
}
