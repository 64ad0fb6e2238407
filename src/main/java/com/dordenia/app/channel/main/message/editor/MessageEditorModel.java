/*
 * Keeps the working state of an email being composed from a source message and an edit mode (edit,
 * reply, reply all or forward), and writes that state back into a message for saving or sending.
 * The constructor runs a fixed chain of steps. initMessage prepares the working message and its
 * first channel property and mail meta. initSender picks the account and signature. initReceivers
 * builds the To and Cc contact items. initContent sets the subject and the quoted body.
 * initAttachments caches attachment files locally and points image sources at them. The order
 * matters: the reply and forward bodies embed the signature, and the attachment scan reads the
 * finished body. The editor then changes the body, contacts, account and attachment items through
 * the public methods. requireMessageData copies all of it back into the message and turns local
 * image sources into cid: references.
 */
package com.dordenia.app.channel.main.message.editor;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.constant.ChannelAppConstant.MsgEditType;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.model.ChannelContactHelper;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * One instance serves one editor session; fields are filled by the constructor chain and read back
 * by requireMessageData.
 */
public class MessageEditorModel {
    /**
     * Message the edit started from; only read, except in EDIT mode when it has no id and becomes
     * the working message itself.
     */
    private ComMessage srcMessage;
    private MsgEditType editType;
    /**
     * Working message that the editor changes and requireMessageData finalizes.
     */
    private ComMessage message;
    /**
     * First channel property of the working message; sender account ids and the mail meta live
     * here.
     */
    private MsgChnlProperty msgChnlProperty;
    /**
     * Same object as message.getContent(), so body changes made through it reach the message.
     */
    private MessageContent content;
    /**
     * Email meta of msgChnlProperty; its From, To and Cc lists are rebuilt from the editor state
     * on save.
     */
    private EMailMeta mail;
    private UserAccount sender;
    private ChannelAppModel appModel;
    /**
     * Signature HTML already wrapped by getSignatureArea, or the raw config value when that value
     * is null or blank.
     */
    private String signature;
    
    /**
     * Regular (non-inline) file attachments shown in the editor; requireAttachments rebuilds the
     * message's "attachment" entries from this list only.
     */
    private List<FileAttachURIItem> attachItems;
    
    //下面是联系人输入框
    private List<OContactItem> toContactItems;
    /**
     * Cc counterpart of toContactItems, filled by initReceivers and turned back into address
     * strings by requireMessageData.
     */
    private List<OContactItem> ccContactItems;
    
    //缓存附件信息
    private List<String> tempFiles;
    /**
     * Resolves a bare address to an existing contact item in createContactItem.
     */
    private ChannelContactHelper contactHelper;
    
    /**
     * Point sizes for HTML font sizes 1 to 7, used by changeForEdit when it converts size
     * attributes to CSS.
     */
    static final int[] sizeMapDefault ={8,10,12,14,18,24,36};
    /**
     * Decrements the size first, so size 1 maps to index 0; size 3 gives index 2, which is 12pt.
     * Sizes of 0 or less clamp to 8 and sizes above 7 clamp to 36.
     */
    static float getPointSize(int size) {
    	if((--size)<0){
    		return sizeMapDefault[0];
    	} if(size>sizeMapDefault.length-1){
    		return sizeMapDefault[sizeMapDefault.length-1];
    	}else{
    		return sizeMapDefault[size];
    	}
		
	}
    
    /**
     * The init calls must stay in this order: each one reads fields set by the ones before it.
     */
    public MessageEditorModel(ComMessage srcMessage, MsgEditType editType) {
        this.srcMessage = srcMessage;
        this.editType = editType;
        
        // Both singletons must exist in ChannelCache before construction, because initSender and
        // createContactItem use them right away.
        appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
        contactHelper = ChannelCache.getClassSingle(ChannelContactHelper.class);
        initMessage();
        initSender();
        initReceivers();
        initContent();
        initAttachments();
    }

    public ComMessage getSrcMessage() {
        return srcMessage;
    }
    
    public ComMessage getMessage() {
        return message;
    }
    
    //初始化邮件对象
    private void initMessage() {
        // A draft without a message id is edited in place; a stored message is cloned, so the
        // source object is not changed by the edit. Every other mode starts from an empty message.
        if (editType.equals(MsgEditType.EDIT)) {
            if (srcMessage.getMessageId() == null) {
                message = srcMessage;
            } else {
                message = srcMessage.clone();
            }
        } else {
            message = new ComMessage();
        }
        
        // Whatever the mode, the working message is always an outgoing, seen, non-trashed draft.
        message.setSeen(true);
        message.setDraft(true);
        message.setTrashed(false);
        message.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_SEND);
        // Gives the message one EMAIL channel property when it has none; from here on, only the
        // first property is used.
        if (message.getMsgChnlProperties() == null || message.getMsgChnlProperties().isEmpty()) {
            msgChnlProperty = new MsgChnlProperty();
            msgChnlProperty.setChannelType(ChannelType.EMAIL);
            message.setMsgChnlProperties(new ArrayList<MsgChnlProperty>());
            message.getMsgChnlProperties().add(msgChnlProperty);
        }
        msgChnlProperty = message.getMsgChnlProperties().get(0);
        // The cast requires that the first property's meta, if present, is an EMailMeta; any other
        // meta type throws ClassCastException.
        mail = (EMailMeta) msgChnlProperty.getChannelMeta();
        if (mail == null) {
            mail = new EMailMeta();
            msgChnlProperty.setChannelMeta(mail);
        }
    }
    
    //更新邮件账号以及签名信息
    private void initSender() {
        // A null id list is replaced with an empty one so the adds and clears below can run.
        if (msgChnlProperty.getUserAccIds() == null) {
            msgChnlProperty.setUserAccIds(new ArrayList<String>());
        }
        
        //回复或回复全部，根据被回复邮件的账号来设置当前邮件账号
        if (editType.equals(ChannelAppConstant.MsgEditType.REPLY) || editType.equals(ChannelAppConstant.MsgEditType.REPLYALL)) {
            // A reply sends from the first account of the replied-to message, so the source must
            // carry at least one account id.
            msgChnlProperty.getUserAccIds().add(srcMessage.getMsgChnlProperties().get(0).getUserAccIds().get(0));
        }
        
        // Matches the stored ids against the known accounts; if several match, the last one in the
        // loop wins.
        for (UserAccount account : appModel.getUserAccounts()) {
            if (msgChnlProperty.getUserAccIds().contains(account.getId())) {
                sender = account;
            }
        }
        
        // Fallback when no stored id matches a known account. With one loaded account, that
        // account is used. Otherwise the last account flagged as default is used, so at least one
        // default account must exist before sender.getId() is called.
        if (sender == null) {
            //如果只有一个收件箱，则将其设置成默认收件箱
            if (appModel.getLoadAccounts().size() == 1) {
                sender = appModel.getLoadAccounts().get(0);
            } else {
                //获取默认发件箱
                for (UserAccount account : appModel.getUserAccounts()) {
                    if (account.getIsDefault()) {
                        sender = account;
                    }
                }
            }
            // Replaces any unmatched ids so the message holds only the chosen sender.
            msgChnlProperty.getUserAccIds().clear();
            msgChnlProperty.getUserAccIds().add(sender.getId());
        }
        
        // Must run before initContent, which puts the signature into new bodies.
        updateSignature();
    }
    
    public UserAccount getSender() {
        return sender;
    }
    
    //填充联系人
    private void initReceivers() {
        // Read before the mode check, so the source message needs a first channel property in
        // every mode.
        EMailMeta srcMail = (EMailMeta) srcMessage.getMsgChnlProperties().get(0).getChannelMeta();
        if (editType.equals(ChannelAppConstant.MsgEditType.REPLY)) {
            // A reply addresses only the source's From list.
            mail.setTos(new ArrayList<String>());
            mail.getTos().addAll(srcMail.getFroms());
        } else if (editType.equals(ChannelAppConstant.MsgEditType.REPLYALL)) {
            // Reply all puts everything into To: the source's From, plus its To and Cc entries
            // whose extracted address differs from the sender's account. For example, From x, To
            // me and y, Cc z gives To = x, y, z when "me" is the sender. Cc stays as it was.
            mail.setTos(new ArrayList<String>());
            mail.getTos().addAll(srcMail.getFroms());
            for (String to : srcMail.getTos()) {
                if (!ChannelMailUtil.extractAddress(to).equals(sender.getAccount())) {
                    mail.getTos().add(to);
                }
            }
            
            for (String cc : srcMail.getCcs()) {
                if (!ChannelMailUtil.extractAddress(cc).equals(sender.getAccount())) {
                    mail.getTos().add(cc);
                }
            }
        }
        
        // Editor contact items come from the mail lists; blank addresses are dropped because
        // createContactItem returns null for them.
        toContactItems = new ArrayList<OContactItem>();
        if (mail.getTos() != null && !mail.getTos().isEmpty()) {
            for (String addr : mail.getTos()) {
                OContactItem createContactItem = createContactItem(addr);
                if(createContactItem != null) {
                	toContactItems.add(createContactItem);
                }
            }
        }
        
        ccContactItems = new ArrayList<OContactItem>();
        if (mail.getCcs() != null && !mail.getCcs().isEmpty()) {
            for (String addr : mail.getCcs()) {
                OContactItem createContactItem = createContactItem(addr);
                if(createContactItem != null) {
                	ccContactItems.add(createContactItem);
                }
            }
        }
    }
    
    public List<OContactItem> getToContactItems() {
        return toContactItems;
    }
    
    public void setToContactItems(List<OContactItem> toContactItems) {
        this.toContactItems = toContactItems;
    }
    
    public List<OContactItem> getCcContactItems() {
        return ccContactItems;
    }
    
    public void setCcContactItems(List<OContactItem> ccContactItems) {
        this.ccContactItems = ccContactItems;
    }
    
    //邮件内容填充
    private void initContent() {
        // Subject prefix depends on the sender's "Re-Fw-Type" setting. "0" gives a literal "Re: "
        // or "Fw: ", so "Budget" becomes "Re: Budget"; any other value uses a localized prefix.
        // The setting must be present, because equals is called on it.
        if (this.editType.equals(ChannelAppConstant.MsgEditType.REPLY) || this.editType.equals(ChannelAppConstant.MsgEditType.REPLYALL)) {
        	if ( sender.getConfig().get("Re-Fw-Type").equals("0") ){
        		message.setSubject("Re: " + srcMessage.getSubject());
            } else {
            	message.setSubject(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_Reply") + srcMessage.getSubject());
            }
        } else if (this.editType.equals(ChannelAppConstant.MsgEditType.FORWARD)) {
        	if ( sender.getConfig().get("Re-Fw-Type").equals("0") ){
            	message.setSubject("Fw: " + srcMessage.getSubject());
            } else {
            	message.setSubject(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_Forward") + srcMessage.getSubject());
            }
        }
        
        // Existing content, as when editing a draft, is kept untouched. Only a message without
        // content gets a new HTML body, with a quote for reply and forward.
        content = message.getContent();
        if (content == null) {
            content = new MessageContent();
            content.setContentType("text/html");
            message.setContent(content);
            
            if (this.editType.equals(ChannelAppConstant.MsgEditType.REPLY) || this.editType.equals(ChannelAppConstant.MsgEditType.REPLYALL)) {
                content.setBody(getReplyBody());
            } else if (this.editType.equals(ChannelAppConstant.MsgEditType.FORWARD)) {
                content.setBody(getForwardBody());
            }
        }
        // An empty body becomes six empty paragraphs followed by the signature, if there is one,
        // giving the user room to type above it.
        if(content.getBody() == null || content.getBody().isEmpty()){//正文不存在或这空，保存空白邮件
        	//添加6行空行
        	content.setBody("<div><p style='margin-top: 0'><p style='margin-top: 0'><p style='margin-top: 0'><p style='margin-top: 0'><p style='margin-top: 0'><p style='margin-top: 0'></div>"+(signature == null ? "" : signature));
        }
    }
    
    public String getBody() {
        return content.getBody();
    }
    
    /**
     * Cleans the body in a fixed order before storing it: special characters first, then font
     * tags, then style nodes.
     */
    public void setBody(String body) {
    	//处理掉body中的特殊字符
    	body = ContentUtil.replaceSpecialChar(body);
    	//将font标签去除
    	body = ContentUtil.replaceHtmlFontTag(body);
    	//删掉style标签
    	body = ContentUtil.cutHtmlNode(body, "style");
        content.setBody(body);
    }

    /**
     * Returns null for a null or blank address. Otherwise it returns the known contact that
     * matches the bare address, or a new single mail contact named by the name part of the
     * original string.
     */
    public OContactItem createContactItem(String addr){
        if (addr == null || "".equals(addr.trim()))
            return null;
    	
    	String add = ChannelMailUtil.extractAddress(addr);
    	
    	OContactItem item = contactHelper.getItmeFromContacts(add);
    	if(item != null) {
    		return item;
    	}
    	
    	OContactItem citem = new OContactItem(null,OContactType.SINGLE,
        		                              ChannelMailUtil.extractName(addr),
        		                              OContactChannelType.MAIL,add);
    	return citem;
    }
    
    /**
     * For forward and reply, picks which source attachments to carry over. In every mode, it then
     * copies each carried attachment into the local save directory and rewrites image sources in
     * the body to local file URIs so the editor can display them.
     */
    private void initAttachments() {
        attachItems = new ArrayList<FileAttachURIItem>(); 
        // Any failure is logged and ends the method. Attachment items added before the failure
        // stay in place.
        try {
            //搜索附件，正文在initContent方法后执行，因此可以根据正文进行判断
            if (editType.equals(ChannelAppConstant.MsgEditType.FORWARD)) {
                // With "Re-Fw-Attach" set to "1", a forward carries all source attachments, taken
                // from a clone. Otherwise it carries only the inline ones and those the body
                // refers to.
                if(sender.getConfig().get("Re-Fw-Attach").equals("1")){
                    message.setAttachments(srcMessage.clone().getAttachments());
                } else { //判断是否有正文中图片
                	if(!(srcMessage.getAttachments() == null || srcMessage.getAttachments().isEmpty())) {
                		message.setAttachments(new ArrayList<MessageAttachment>());
                		for (MessageAttachment att : srcMessage.getAttachments()) {
                			if(att.getContentType().equals("inline")){
                				message.getAttachments().add(att.clone());
                				continue;
                			}
                			// By Java precedence, the content-id test needs a non-empty id and
                			// applies on its own; the two file-path tests are alternatives to it.
                			// Any hit is cloned and changed to inline, since it belongs to the
                			// body rather than the attachment list.
                			if(att.getContentId() != null && !att.getContentId().isEmpty() && message.getContent().getBody().contains(att.getContentId())
                					|| message.getContent().getBody().contains(att.getFilePath())||
                					message.getContent().getBody().contains(new File(att.getFilePath()).toString())){
                				MessageAttachment newAttachment = att.clone();
                				newAttachment.setContentType("inline");
                				message.getAttachments().add(newAttachment);
                			}
                				
                		}
                	}
                }
            } else if (editType.equals(ChannelAppConstant.MsgEditType.REPLY) || editType.equals(ChannelAppConstant.MsgEditType.REPLYALL)) {
                //回复或回复全部，不带有附件
                message.setAttachments(new ArrayList<MessageAttachment>());

                //判断是否有正文中图片
                if(!(srcMessage.getAttachments() == null || srcMessage.getAttachments().isEmpty())) {
                	// Same filter as the forward branch. A reply keeps inline images and
                	// attachments the quoted body refers to, and drops plain attachments.
                	for (MessageAttachment att : srcMessage.getAttachments()) {
                		if(att.getContentType().equals("inline")){
                			message.getAttachments().add(att.clone());
                			continue;
                		}
                			
                		if(att.getContentId() != null && !att.getContentId().isEmpty() && message.getContent().getBody().contains(att.getContentId())
                				|| message.getContent().getBody().contains(att.getFilePath())||
                				message.getContent().getBody().contains(new File(att.getFilePath()).toString())){
                			MessageAttachment newAttachment = att.clone();
                			newAttachment.setContentType("inline");
                			message.getAttachments().add(newAttachment);
                		}
                	}
                }
            } 

            // Each attachment gets a path in the save directory named after its file. It is loaded
            // from storage only when that file is missing, and its filePath is then set to the
            // local absolute path.
            if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
                String tempFile;
                tempFiles = new ArrayList<String>();
                //将已经缓存的附件添加到邮件中
                for (MessageAttachment att : message.getAttachments()) {
                    tempFile = getSaveFilePath(att.getFileName());
                    tempFiles.add(tempFile);
                    File editFile = new File(tempFile);
                    if (!editFile.exists()) {
                        ChannelProcessor.loadAttachmentFile(att, editFile.getAbsolutePath());
                    }
                    att.setFilePath(editFile.getAbsolutePath());
                    // Only "attachment" entries become editor items. In EDIT mode they keep their
                    // attach id and source info, so a re-saved draft refers to the same
                    // attachments. Other modes use a null id and empty strings, so they are saved
                    // as new attachments.
                    if ("attachment".equals(att.getContentType())) {
                    	if(!editType.equals(MsgEditType.EDIT)){
                    		attachItems.add(new FileAttachURIItem(null, new File(tempFile).toURI().toString(), att.getFileName(),
                            		att.getFileSize().intValue(),false,"",""));
                    	} else {
                    		attachItems.add(new FileAttachURIItem(att.getAttachId(), new File(tempFile).toURI().toString(), att.getFileName(),
                            		att.getFileSize().intValue(),false,att.getSrcInfoId(),att.getSrcComplete()));
                    	}
                        
                    }
                 }
                 // Parses the body and looks at each img src. An attachment matches when the src
                 // contains its content id, its attach id, its file path or its file URI.
                 try {
                     HtmlCleaner cleaner = new HtmlCleaner();
                     TagNode node = cleaner.clean(new StringReader(content.getBody()));
                     TagNode[] imgs = node.getElementsByName("img", true);
                     // With no images there is nothing to rewrite; the return ends the method
                     // because no later statement applies in this branch.
                     if(imgs.length == 0)
                         return ;
                     TagNode imgNode;
                     String cid;
                     for (int i = 0; i < imgs.length; i++) {
                         imgNode = imgs[i];
                         cid = imgNode.getAttributeByName("src");
                         if (cid == null)
                             continue;
                         for (MessageAttachment att : message.getAttachments()) {
                             if((att.getContentId() != null && !att.getContentId().isEmpty() && cid.contains(att.getContentId()))
                             || (att.getAttachId() != null && !att.getAttachId().isEmpty() && cid.contains(att.getAttachId()))
                             || cid.contains(att.getFilePath())
                             || cid.contains(new File(att.getFilePath()).toURI().toString()) ){
                            	 // A nameless attachment gets a generated id as its file name, so
                            	 // it still gets its own cache file.
                            	 if(att.getFileName() == null || att.getFileName().isEmpty()){
                            		 att.setFileName(DataStoreUtil.createGlobalID());
                            	 }
                            	 // Every match gets a fresh content id; requireAttachments later
                            	 // writes this id into the src as "cid:".
                            	 att.setContentId(DataStoreUtil.createGlobalID());
                            	 tempFile = getSaveFilePath(att.getFileName());
                                 tempFiles.add(tempFile);
                                 File editFile = new File(tempFile);
                                 if (!editFile.exists()) {
                                     ChannelProcessor.loadAttachmentFile(att, editFile.getAbsolutePath());
                                 }
                                 att.setFilePath(editFile.getAbsolutePath());
                                 //将正文中所有出现的该src替换为本地文件地址
                                 if(content.getBody().contains(cid)){
                                    // String.replace changes every occurrence of the old src in
                                    // the body, not only this tag.
                                    content.setBody(content.getBody().replace(cid, editFile.toURI().toString()));
                                 }
                             }
                         }
                     }
                 } catch (Exception e){
                     OriLog.getLogger(getClass()).error(OriLog.logStack(e));
                 }
            } else if (message.getAttachments() == null){
                message.setAttachments(new ArrayList<MessageAttachment>());
            }
        } catch (Exception e) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
    }
    

    //附件在缓存目录中的路径，只取文件名部分
    private static String getSaveFilePath(String fileName) {
        // Keeps only the text after the last '/' or '\', so "a/b\c.pdf" becomes "c.pdf". An empty
        // result, ".", or ".." is replaced with a generated id, so the name cannot point to a
        // directory.
        String name = fileName;
        if (name != null) {
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                name = DataStoreUtil.createGlobalID();
            }
        }
        return ChannelAppFileUtil.getSavePath() + name;
    }

    //设置邮件账号和签名信息
	public void setAccountName(String accountName) {
    	// The first account whose address equals accountName becomes the sender; with no match
    	// nothing changes. The body is not touched, so a signature already in the body stays as it
    	// was.
    	for(UserAccount account : appModel.getUserAccounts()){
    		if(account.getAccount().equals(accountName)){
    			sender = account;
    			msgChnlProperty.getUserAccIds().clear();
                msgChnlProperty.getUserAccIds().add(sender.getId());
                updateSignature();
    			break;
    		}
    	}
	}
	private void updateSignature(){
	    // A null or blank setting returns early and leaves the raw value in signature. Otherwise
	    // newlines become <br> and the text is wrapped, so "Bob\nSales" becomes <div
	    // class="channel_signature">Bob<br>Sales<br></div>.
	    signature = (String)sender.getConfig().get("New-Mail-Signature");
        if( signature == null || signature.isEmpty() ||"".equals(signature.trim())  ){
            return ;
        }
        signature = signature.replace("\n", "<br>");
        signature = String.format(getSignatureArea(), signature);
    }
	
	public String getSignature(){
		return this.signature;
	}
	
	/**
	 * The channel_signature class is the marker that checkNeedSave's pattern removes before it
	 * checks for user text.
	 */
	public String getSignatureArea(){
		return "<div class=\"channel_signature\">%s<br></div>";
	}
	
    //检测邮件的附件是否超过信封大小限制
    public boolean checkAttachSize(long add) {
        boolean ret = true;
        long attachTotalSize = add;
        for (FileAttachURIItem fileAttachURIItem : attachItems) {
            attachTotalSize += fileAttachURIItem.getFileSize();
        }
        String size = ChannelAppFileUtil.byteCountToDisplaySize(attachTotalSize);
        if (size.lastIndexOf("GB") != -1 
                || size.lastIndexOf("TB") != -1
                || size.lastIndexOf("PB") != -1
                || size.lastIndexOf("EB") != -1) {
            ret = false;
        } else if (size.lastIndexOf("MB") != -1) {
            if (Integer.parseInt(size.replace("MB", "").trim()) >= 50)
                ret =  false;
        }
        return ret;
    }
    
    //向邮件中添加附件
    public void addAttachItems(List<FileAttachURIItem> items) {
        attachItems.addAll(items); 
    }
    //邮件中的附件
    public List<FileAttachURIItem> getAttachItems() {
        return attachItems;
    }
    //邮件中删除附件
    public void removeAttachItem(FileAttachURIItem item) {
        attachItems.remove(item); 
    }
    
    /**
     * Call before saving or sending. It resets the sender id, rebuilds From as "Name<account>" and
     * rebuilds To and Cc from the contact items. Items that fail the format check are skipped. It
     * then stamps sent and received time with the same moment, and finally normalizes the body and
     * attachments.
     */
    public void requireMessageData() {
        msgChnlProperty.getUserAccIds().clear();
        msgChnlProperty.getUserAccIds().add(sender.getId());
        List<String> buffer = new ArrayList<String>();
        buffer.add(sender.getName() + "<" + sender.getAccount() +">");
        if(mail.getFroms() == null){
            mail.setFroms(new ArrayList<String>());
        } else {
            mail.getFroms().clear();
        }
        mail.getFroms().addAll(buffer);
        if(mail.getTos() == null){
            mail.setTos(new ArrayList<String>());
        } else {
            mail.getTos().clear();
        }
        String addr;
        for (OContactItem item : toContactItems) {
        	addr = getAddr(item);
        	if(addr != null)
        		mail.getTos().add(addr);
        }
        if(mail.getCcs() == null){
            mail.setCcs(new ArrayList<String>());
        } else {
            mail.getCcs().clear();
        }
        for (OContactItem item : ccContactItems) {
        	addr = getAddr(item);
        	if(addr != null)
        		mail.getCcs().add(addr);
        }
        
        message.setSentDate(new Date());
        message.setReceivedDate(message.getSentDate());
        
        handleBodyText();
        requireAttachments();
    }
    
    public String getAddr(OContactItem item){
    	String addr = null;
    	if(item == null || !item.isFormatCheck())
    		return null;
    	if(item.getName() != null && !item.getName().isEmpty()){
    		addr = (item.getName())+"<"+item.getContactAccount()+">";
    	} else {
    		addr = (ChannelMailUtil.extractName(item.getContactAccount()))+"<"+item.getContactAccount()+">";
    	}
    	return addr;
    }
    
    /**
     * Replaces the em dash, middle dot, full-width question mark and the ︿ sign with plain ASCII
     * characters before the message is stored.
     */
    private void handleBodyText() {
        //替换一些奇怪的字符
        String bodyText = content.getBody();
        //替换Em dash
        bodyText = bodyText.replaceAll("\u2014", "-");
        //替换'·'
        bodyText = bodyText.replaceAll("\u00b7", "`");
        //替换全角'？'
        bodyText = bodyText.replaceAll("\uFF1F", "?");
        //替换'︿'
        bodyText = bodyText.replaceAll("\ufe3f", "^");
        
        content.setBody(bodyText);
        
    }
    
    /**
     * The editor list is the only source of regular attachments. All "attachment" entries are
     * dropped and rebuilt from attachItems. Inline ones stay, but lose their attach id.
     */
    private void requireAttachments() {
        MessageAttachment attachment = null;
        //清理不在编辑器中附件列表中的附件
        if (!message.getAttachments().isEmpty()) {
            for(Iterator<MessageAttachment> it = message.getAttachments().iterator();it.hasNext();) {
                MessageAttachment att = it.next();
                if(att.getContentType().equals("attachment")){
                    it.remove();
                }else{
                    att.setAttachId(null);  //当被内联到body中时，当前附件不是普通附件，设置附件id为null                
                }
            }
        }
        //添加文件附件
        if (!attachItems.isEmpty()) {
            for (FileAttachURIItem item : attachItems) {
                // createAttachment returns null for http paths, missing files or errors, and those
                // items are left out.
                attachment = createAttachment(item.getAttachId(), item.getUri(), item.getFileName(),false, item.isNeedDel(), item.getIsAttchID(), item.getIsAttchComplete());
                if (attachment != null)
                    this.message.getAttachments().add(attachment);
            }
        }
        //处理cid
        try {
            HtmlCleaner cleaner = new HtmlCleaner();
            TagNode node = cleaner.clean(new StringReader(content.getBody()));
            TagNode[] imgs = node.getElementsByName("img", true);
            if(imgs.length != 0) {
                TagNode imgNode;
                String cid;
                
                //遍历附件列表
                for(Iterator<MessageAttachment> it = message.getAttachments().iterator();it.hasNext();) {
                    MessageAttachment att = it.next();
                    boolean delInline = !att.getContentType().equals("attachment"); //将不存在于正文中的内联附件移除
    	            for (int i = 0; i < imgs.length; i++) {
    	                imgNode = imgs[i];
    	                cid = imgNode.getAttributeByName("src");
    	                if (cid == null)
    	                    continue;
    	                if((att.getContentId() != null && !att.getContentId().isEmpty() && cid.contains(att.getContentId()))
    	                || (att.getAttachId() != null && !att.getAttachId().isEmpty() && cid.contains(att.getAttachId()))
    	                || cid.contains(att.getFilePath())
    	                || cid.contains(new File(att.getFilePath()).toURI().toString())){
    	                    imgNode.removeAttribute("src");
    	                    //src属性中写attach的contentId
    	                    imgNode.addAttribute("src", "cid:" + att.getContentId());
    	                    delInline = false;
    	                }
    	            }
    	            if(delInline){
    	            	it.remove();
    	            }
                }
                content.setBody(ContentUtil.getPrettyXmlAsString(cleaner.getInnerHtml(node)));
            }
        } catch (Exception e) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
        // The flag counts both regular attachments and the inline images that are still
        // referenced.
        message.setHasAttachments(!message.getAttachments().isEmpty());
    }
    
    /**
     * A file: URI is converted to a File, and an http path yields null. A missing file yields
     * null, as does any exception, which is logged. The stored name keeps the part after the last
     * backslash, or else after the last slash. The size is cast to int, and the file type is the
     * text after the last dot, so "report.final.pdf" gives "pdf" and "README" gives "".
     */
    private MessageAttachment createAttachment(String attachId,String filepath, String filename, boolean isInline, boolean isDelSrcFile, String isAttchID, String isAttchComplete) {
        MessageAttachment attachment = null;        
        File file = null;
        try {
            if (filepath.startsWith("file:")) {
                file = new File(new URI(filepath));
            } else if (filepath.startsWith("http")){
                return attachment;
            } else {
                file = new File(filepath);
            }
            if (file == null || !file.exists())
                return attachment;
            String sFileName = null;
            if(filename.contains("\\")){
                sFileName = filename.substring(filename.lastIndexOf("\\")+1);
            }else if(filename.contains("/")){
                sFileName = filename.substring(filename.lastIndexOf("/")+1);
            }else{
                sFileName = filename;
            }
            attachment = new MessageAttachment();
            attachment.setAttachId(attachId);
            attachment.setFileName(sFileName);
            attachment.setFilePath(file.getAbsolutePath());
            attachment.setFileSize((int)file.length());
            attachment.setSrcInfoId(isAttchID);
            attachment.setSrcComplete(isAttchComplete);
            if (isInline == true) {
                //内联附件，将正文中的路径换成file URI
                while(content.getBody().contains(filepath)){
                    content.setBody(content.getBody().replace(filepath, file.toURI().toString()));
                }
                
                attachment.setContentType("inline");
            } else {
                //其他附件
                attachment.setContentType("attachment");
            }
            
            int suffix = (attachment.getFileName() == null) ? -1 : attachment.getFileName().lastIndexOf(".");
            attachment.setFileType(suffix==-1?"":attachment.getFileName().substring(suffix + 1));
        } catch (Exception ex) {
        	OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        	return null;
        }
        return attachment;
    }

    /**
     * Layout: six empty paragraphs, then the signature, then a localized line with the source's
     * send time ("yyyy-MM-dd HH:mm") and sender, then the converted source body inside a
     * blockquote.
     */
    private String getReplyBody() {
        StringBuilder replayBody = new StringBuilder(1024);
        replayBody.append(getMailReplyArea());
        replayBody.append("<br>");
        if (signature != null)
            replayBody.append(signature);
        replayBody.append("<br>");
        //接收时间为xxxx-xx-xx xx:xx, 发件人xxxx说：
        replayBody.append("<div class=\"pre\">");
        replayBody.append(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_Aite"));
        replayBody.append(" ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        replayBody.append(sdf.format(srcMessage.getSentDate()));
        replayBody.append(", ");
        EMailMeta srcMail = (EMailMeta) srcMessage.getMsgChnlProperties().get(0).getChannelMeta();
        // Only the first From entry is quoted, so the source needs at least one.
        String addr = srcMail.getFroms().get(0);
        replayBody.append(ContentUtil.leaText(ChannelMailUtil.extractName(addr) 
                + "<" + ChannelMailUtil.extractAddress(addr) + ">"));
        replayBody.append(" ");
        replayBody.append(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_Say"));
        replayBody.append("<br></div>");
        replayBody.append("<blockquote id=\"dordenia-channel-reply\">");
        // The source body goes through changeForEdit, so its meta, style and script tags move into
        // the head and font sizes become point styles.
        replayBody.append(changeForEdit(ContentUtil.parseContent(srcMessage.getContent().getBody())));
        replayBody.append("</blockquote><br>");
        return replayBody.toString();
    }

    /**
     * Six empty paragraphs that give the cursor room above the signature and the quoted text.
     */
    public String getMailReplyArea() {
        return "<p style=\"margin-top: 0\"></p><p style=\"margin-top: 0\"></p><p style=\"margin-top: 0\"></p><p style=\"margin-top: 0\"></p><p style=\"margin-top: 0\"></p><p style=\"margin-top: 0\"></p>";
    }

    /**
     * Like the reply body, but with a header block holding the source's subject, senders, To, Cc
     * and formatted time before the converted source body.
     */
    private String getForwardBody() {
        String timeStr = "";
        timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(srcMessage.getSentDate());
        StringBuilder forwardBody = new StringBuilder(1024);
        forwardBody.append(getMailReplyArea());
        forwardBody.append("<br>");
        if (signature != null)
            forwardBody.append(signature);
        forwardBody.append("<br><br>");
        forwardBody.append("<div class=\"dordenia-channel-forward\"><br><br>");
        forwardBody.append("-------- Original Message --------");
        forwardBody.append("<br>");
        EMailMeta srcMail = (EMailMeta) srcMessage.getMsgChnlProperties().get(0).getChannelMeta();
        //原邮件的主题、发件人、收件人、抄送人和时间
        forwardBody.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_Sub") + "</b>" + srcMessage.getSubject() + "</p>");
        forwardBody.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_Contacts_Sender") + "</b>" + addrsToString(srcMail.getFroms())+ "</p>");
        forwardBody.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_Contacts_Receiver") + "</b>" + addrsToString(srcMail.getTos())+ "</p>");
        forwardBody.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_Contacts_Ccer") + "</b>" + addrsToString(srcMail.getCcs())+ "</p>");
        forwardBody.append("<p><b>" + UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_Time") + "</b>" + timeStr + "</p>");
        forwardBody.append("<br><br>");
        
        forwardBody.append(changeForEdit(ContentUtil.parseContent(srcMessage.getContent().getBody())));
        
        forwardBody.append("<br></div><br>");
        return forwardBody.toString();
    }
    /** 1.将 <meta> <style> <script> 标签移到 <head></head> 中
     * 2.<font size="-1"></font>  转成 <font style="font-size:xxpt">
     * @param html
     * @return 处理后的html，出错时返回原html
     */
    public static String changeForEdit(String html){
    	// Any exception, such as a size that is not a number, returns the input unchanged.
    	try {
    		HtmlCleaner cleaner = new HtmlCleaner();
    		TagNode node = cleaner.clean(new StringReader(html));
    		TagNode[] allElements = node.getAllElements(true);
    		if(allElements.length>0){
	    		TagNode head = node.findElementByName("head", true);
	    		// Walks a snapshot array of elements, so moving a node into the head does not
	    		// affect which elements are visited.
	    		for(TagNode element:allElements){
	    			if(element.getName().equalsIgnoreCase("meta")
	    					||element.getName().equalsIgnoreCase("style")
	    					||element.getName().equalsIgnoreCase("script")){
	    				element.getParent().removeChild(element);
	    				head.addChild(element);
	    			}
	    			//处理font size
	    			if(element.getName().equalsIgnoreCase("font")){
	    				if(element.getAttributeByName("size")==null  || element.getAttributeByName("size").isEmpty()){
	    					continue;
	    				} else {
	    					String style = element.getAttributeByName("style");
	    					if(style==null || style.isEmpty()){
	    						style ="";
	    					}
	    					// Appends to any existing style. getPointSize returns a float, so
	    					// size="5" adds "font-size:18.0pt;" and size="-1" clamps to
	    					// "font-size:8.0pt;".
	    					style = style + "font-size:"+getPointSize(new Integer(element.getAttributeByName("size")))+"pt;";
	    					element.removeAttribute("size");
	    					element.removeAttribute("style");
	    					element.addAttribute("style", style);
	    				}
	    			}
	    		}
    		}
    		
    		return cleaner.getInnerHtml(node);
    	} catch (Exception e) {
    		return html;
    	}
    }
    
    /**
     * Joins addresses with ';' and drops the leading separator, so [a, b] gives "a;b". A null or
     * empty list gives "".
     */
    private String addrsToString(List<String> addrs) {
        String addrsString = "";
        if (addrs == null || addrs.isEmpty()) {
            return addrsString;
        }
        for (String addr : addrs) {
            addrsString += ";" + addr;
        }
        if (addrsString.length() > 0) {
            addrsString = addrsString.substring(1);
        }
        return ContentUtil.leaText(addrsString);
    }

    //获取格式错误的邮件地址
    public String getErrAddr(){
        String errorStr = "";
        
        if(toContactItems != null && !toContactItems.isEmpty()){
            List<OContactItem> errorList = new ArrayList<OContactItem>();
            for(OContactItem item : toContactItems){
                if(!item.isFormatCheck()){
                    errorList.add(item);
                }
            }
            
            if(!errorList.isEmpty()){
                for(OContactItem item : errorList){
                    errorStr += "," + (item.getName() != null?item.getName():item.getContactAccount());
                }
            }
        }
        
        if(ccContactItems != null && !ccContactItems.isEmpty()){
            List<OContactItem> errorList = new ArrayList<OContactItem>();
            for(OContactItem item : ccContactItems){
                if(!item.isFormatCheck()){
                    errorList.add(item);
                }
            }
            
            if(!errorList.isEmpty()){
                for(OContactItem item : errorList){
                    errorStr += "," + (item.getName() != null?item.getName():item.getContactAccount());
                }
            }
        }
        errorStr = errorStr.replaceFirst(",", "");
        return errorStr;
    }
    
    //检查正文中是否提到附件但尚未添加附件
    public boolean checkInputInAttach(){
        //判断附件列表中是否已有附件
        boolean ret = false;
        List<MessageAttachment> attachments = message.getAttachments();
        if(attachments != null && !attachments.isEmpty()){
            for (MessageAttachment att : attachments) {
                if("attachment".equals(att.getContentType())){
                    return ret;
                    
                }
            }
        }
        
        String body = content.getBody();
        // A missing body, sender or signature makes the check return false.
        if(body == null || body.trim().isEmpty() || sender == null || signature == null || signature.trim().isEmpty() ){
            return ret;
        }
        //将新建的正文拿出来
        int replaceStart = body.indexOf(signature);
        if(replaceStart != -1){
            String body_temp=body.substring(0, body.indexOf(signature));
            if(body_temp.contains(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_BodyAttach"))
                    || moreCheckAttach(body_temp)){
                ret = true;
            }
        }else{
            if(body.contains(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_BodyAttach"))
                    || moreCheckAttach(body)){
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * Counts "attachment" without regard to case, minus the matches that are really
     * "background-attachment". "See attachment" plus one CSS background-attachment gives 2 against
     * 1, so true; the CSS alone gives 1 against 1, so false.
     */
    private boolean moreCheckAttach(String body){
        boolean ret = false;
        body = body.toLowerCase();
        Pattern attach = Pattern.compile("attachment");
        int attachNum = 0;
        Matcher matcher = attach.matcher(body);
        while(matcher.find()){
            attachNum++;
        }
        attach = Pattern.compile("background-attachment");
        int battachNum = 0;
        matcher = attach.matcher(body);
        while(matcher.find()){
            battachNum++;
        }
        if(attachNum > battachNum){
            ret = true;
        }
        return ret;
    }
    
    /**
     * True when there is any recipient, a non-blank subject, user text outside the signature, or
     * any attachment, including inline images. Otherwise the draft holds nothing worth saving.
     */
    public boolean checkNeedSave() {
        if(!(this.toContactItems.isEmpty() && this.ccContactItems.isEmpty())){
            return true;
        } else if (!this.message.getSubject().trim().isEmpty()) {
            return true;
        } else {
            String body = ContentUtil.tidy(this.content.getBody());
            //将div中的签名内容从body拿出来，只判断正文
            Pattern pattern = Pattern.compile("<div class=\"channel_signature\"[^>]*?>[\\s\\S]*?<\\/div>");
            Matcher matcher = pattern.matcher(body);
            if(matcher.find()){
                String text = matcher.group();
                body = body.replace(text, "");
                ContentUtil.getSimpleBody(body).trim();
                if(!ContentUtil.getSimpleBody(body).trim().isEmpty()){
                    return true;
                }
            } else {
                if (!ContentUtil.getSimpleBody(this.content.getBody()).trim().isEmpty()) {
                    return true;
                }
            }
            //其他附件或者是内联图片
            if (!this.message.getAttachments().isEmpty()) {
                return true;
            }
            return false;
        }
    }
}
