/*
 * Action entry points that each take an Object[] argument and drive the contacts app from other
 * modules. openNewCyChnlMessage reloads contact data in the background when the app frame is open.
 * openContactsSelector and openContactsEditor read a Map in obj[0] with the keys "callback",
 * "lockFrame" and (for the editor) "data", then open the matching view locked to the given frame.
 * The editor path either finds a cached contact or builds an unsaved one from the inner block,
 * then handles a mismatch between window mode and full-screen mode. autoCreateVcard builds a
 * default vcard from the current cloud user on a pool thread when none exists yet.
 */
package com.dordenia.app.contacts.action;

import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.view.alert.AutoCreateVcardFrame;
import com.dordenia.app.contacts.view.editor.ContactsEditor;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Frame;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ContactsActionProvider {
	
	public void openNewCyChnlMessage(final Object[] obj) {

		// Runs on a pool thread; the reload happens only if the app frame was created and is
		// currently visible.
		FixedThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				if (ContactsCacheManager.getAppFrame() != null
						&& ContactsCacheManager.getAppFrame().isVisible()) {
					ContactsCacheManager.getAppController().loadData(true);
				}
			}
		});
	}
	
	/**
	 * 联系人选择器
	 * @param obj
	 */
	public void openContactsSelector(final Object[] obj){
		// obj must be non-null; an empty array, a null first element or a non-Map first element
		// does nothing.
		if(obj.length > 0){
			if(obj[0]==null) return;
			if(obj[0] instanceof Map){
				Map<String,Object> map = (Map<String,Object>)obj[0];
				
				ContactsSelector contactsSelector = new ContactsSelector();
				//回调
				contactsSelector.getController().setCallBack((OContactEditor.CallBack)map.get("callback"));
				//窗口锁定,不指定窗口将在独立窗口中显示
				if(map.get("lockFrame") != null ){
					// Window mode is copied only when the lock frame uses it; otherwise the
					// selector keeps its default.
					OBaseFrame lockFrame=(OBaseFrame)map.get("lockFrame");
					if(lockFrame.isShowInWindow()){
						contactsSelector.setShowInWindow(true);
					}
					contactsSelector.lockFrame(lockFrame);
				}
				contactsSelector.open();
			}
		}
	}
	
	/**
	 * 联系人编辑器
	 * @param obj
	 */
	public void openContactsEditor(final Object[] obj){
		if(obj.length > 0){
			if(obj[0]==null) return;
			if(obj[0] instanceof Map){
				Map<String,Object> map = (Map<String,Object>)obj[0];
				
				// Any other type under "data", including null, opens nothing.
				if(map.get("data") instanceof OContactInnerBlock){
					OContactInnerBlock innerBlock =(OContactInnerBlock)map.get("data");
					
					ContactsContact editContact = null;
					// 加载最新的联系人数据
					ContactsCacheManager.getAppModel().checkAndLoad();

					if (innerBlock.isRelationContact()) {// 关联到联系人
						List<ContactsContact> contacts = ContactsCacheManager
								.getAppModel().getContacts();
						// The loop does not stop at a match, so the last contact with the id wins.
						// If none matches, no editor is opened.
						for (ContactsContact c : contacts) {
							if (c.getId().equals(innerBlock.getContactId())) {
								editContact = c;
							}
						}
						if (editContact == null) {
							return;
						}
					} else {
						
						// A new contact has a null id, which later marks it as unsaved.
						editContact = new ContactsContact();
						editContact.setName(innerBlock.getName());
						
						// With a non-empty account, the mail check and the cloud-id check are
						// independent. If both match, the contact gets two properties, and the
						// name extracted from the mail wins.
						if(innerBlock.getContactAccount()!=null&&!innerBlock.getContactAccount().isEmpty()){
							if(OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.MAIL)){
								editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_PERSONAL, innerBlock.getContactAccount()));
								if(editContact.getName()==null||editContact.getName().isEmpty()){
									editContact.setName(ChannelMailUtil.extractName(innerBlock.getContactAccount()));
								}
							}
							if(OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.CYDOWCLOUD)){
								editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID_DEFAULT, innerBlock.getContactAccount()));
								if(editContact.getName()==null||editContact.getName().isEmpty()){
									editContact.setName(innerBlock.getContactAccount());
								}
							}
						}else{
							// Without an account, the name itself is tested. A cloud-id match sets
							// the channel type after a mail match, so CYDOWCLOUD wins when both
							// hold.
							if(OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.MAIL)){//邮件
								editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_PERSONAL, innerBlock.getName()));
								editContact.setName(ChannelMailUtil.extractName(innerBlock.getName()));
								innerBlock.setContactChannelType(OContactChannelType.MAIL);
							}
							if(OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.CYDOWCLOUD)){//云道云
								editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID_DEFAULT, innerBlock.getName()));
								innerBlock.setContactChannelType(OContactChannelType.CYDOWCLOUD);
							}
						}
						
						// Final name fallback; in the no-account branch the account is null or
						// empty, so the name may stay unset.
						if(editContact.getName()==null||editContact.getName().isEmpty()){
							editContact.setName(innerBlock.getContactAccount());
						}

					}
					
					//联系人编辑控制器
					ContactsEditor contactEditor = ContactsEditorFactory.getContactEditor(editContact,ContactsEditorFactory.FROM_OTHER,true);
					contactEditor.getEditorPanel().setCanShare(false);
					
					// Read once here and shared by the mode check and the locking logic below.
					OBaseFrame lockFrame=(OBaseFrame)map.get("lockFrame");
					// If the editor already holds a lock, a mode mismatch only brings the existing
					// editor forward and returns. In that case the new callback is never attached.
					// For example, an editor shown in a window with a full-screen lock frame just
					// has its window raised.
					if(contactEditor.getAntiSelectFrame()!=null){//窗口锁定中的，不能进行不同模式切换
						if(contactEditor.isShowInWindow()&&!lockFrame.isShowInWindow()){//窗口模式切换到全屏模式
							contactEditor.getOwnerWindow().toFront();	
							return;//窗口暂时不支持模式切换							
						}else if(!contactEditor.isShowInWindow()&&lockFrame.isShowInWindow()){//全屏模式切换到窗口模式
							// For a full-screen editor requested from a windowed frame, the main
							// desktop frame is maximized and raised, and the editor is activated
							// if not selected.
							OBaseDesktopFrame.frame.setExtendedState(Frame.MAXIMIZED_BOTH);
							OBaseDesktopFrame.frame.toFront();	
							if(!contactEditor.isSelected()){
								contactEditor.active();
							}
							return;
						}
					}
					
					contactEditor.getEditorPanel().getController().setCallBack((OContactEditor.CallBack)map.get("callback"),innerBlock);
					
					if(editContact.getId() ==null){//未保存联系人,新建
						// Marks an unsaved contact as changed, so it can be saved even without
						// edits.
						contactEditor.getEditorPanel().getModel().setDataChange(true);
					}
					//窗口锁定,不指定窗口将在独立窗口中显示
					if(map.get("lockFrame") != null ){
						// Both sides are full-screen, so there are three cases. An owned editor is
						// removed from its owner's list and re-locked. An editor locked elsewhere
						// has that frame's locking and anti-select cleared first. A fresh editor
						// is locked and opened.
						if(!lockFrame.isShowInWindow() && !contactEditor.isShowInWindow()){//全屏锁定模式
							if(contactEditor.getFrameOwner() != null){
								contactEditor.getFrameOwner().getOwnedFrameList().remove(contactEditor);
								contactEditor.setFrameOwner(null);

								contactEditor.lockFrame(lockFrame);
								contactEditor.active();									
							}else if(contactEditor.getLockFrame() != null){
								contactEditor.getLockFrame().setFrameLocking(false);
								contactEditor.getLockFrame().setAntiSelectFrame(null);
								
								contactEditor.lockFrame(lockFrame);
								contactEditor.active();									
							}else{
								contactEditor.lockFrame(lockFrame);
								contactEditor.open();									
							}
						}else{
							// For any windowed side, the current lock or owner is closed first,
							// then the editor adopts lockFrame's mode and reopens.
							if(contactEditor.getLockFrame() != null || contactEditor.getFrameOwner() != null){
								contactEditor.closeForChangeWindow();								
							}


							contactEditor.setShowInWindow(lockFrame.isShowInWindow());
							contactEditor.lockFrame(lockFrame);
							
							contactEditor.open();
						}
					}
				}
			}
		}
	}

	public void autoCreateVcard(Object[] obj) {
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Only proceeds when no vcard exists yet, so repeated calls create at most one
				// default card while the query stays empty.
				if(((List<ContactsVcard>)ContactsProcessor.getSelectiveOnes(new ContactsVcard()))
						.isEmpty()){
					
					try {
						DordeniaCloudUser user = CloudUserManageService.getInstance().getCurrentUser();
						
						// 创建默认名片（默认名片模板id）
						InfoSnippet vcardInfoSnippet = OISEditorProcessor.initInfoSnippet("1580");
						// The current user's profile fields fill the template's main struct; the
						// email goes into the nested "emailbox" struct under "work".
						vcardInfoSnippet.getMainstruct().put("protagonist", user.getFullName());
						vcardInfoSnippet.getMainstruct().put("gender" , user.getGender());
						vcardInfoSnippet.getMainstruct().put("personphoto" , user.getUserhead());
						vcardInfoSnippet.getMainstruct().put("mobilephoneno" , user.getMobile());					
						((MainStruct)(vcardInfoSnippet.getMainstruct().get("emailbox"))).put("work", user.getEmail());
						
						vcardInfoSnippet.getMainstruct().put("birthday" , user.getBirthday());
						vcardInfoSnippet.getMainstruct().put("calendartype" , user.getCalendarType());
						
						// Expire time is derived from this same effect time, so both dates share
						// one instant.
						Date effectTime = new Date();
						
						//生效日
						vcardInfoSnippet.getMainstruct().put("effecttime" , effectTime);
						// 有效期
						vcardInfoSnippet.getMainstruct().put("expiretime" , DateUtils.dateAdd(effectTime, 1, 10));
						//版本号
						vcardInfoSnippet.getMainstruct().put("version", "");
						// 顺序号
						vcardInfoSnippet.getMainstruct().put("serialno", 0);

						String snippetId = OISEditorProcessor.createInfoSnippet(vcardInfoSnippet);

						// A non-null, non-empty snippet id counts as success; any other result is
						// only logged.
						if(snippetId != null && !snippetId.isEmpty()){
							OriLog.getLogger(ContactsActionProvider.class).info("create default vcard success");
							
							// Links the user's mobile number to the user id before the new vcard
							// is read back.
							ContactsProcessor.addPhoneCydowid(user.getMobile(), user.getUserId());
							
							// Re-queries and takes the first vcard, which is expected to be the
							// one just created.
							final ContactsVcard vcard = ((List<ContactsVcard>)ContactsProcessor.getSelectiveOnes(new ContactsVcard())).get(0);
							SwingUtilities.invokeLater(new Runnable() {
								
								@Override
								public void run() {
									new AutoCreateVcardFrame(vcard).open();									
								}
							});
						}else{
							
							OriLog.getLogger(ContactsActionProvider.class).error("create default vcard failed");
						}
						
					} catch (Exception e) {
						// Any exception, including a missing current user, is only logged with its
						// stack trace, and no frame is shown.
						OriLog.getLogger(ContactsActionProvider.class).error(OriLog.logStack(e));
					}

				}
				
			}
		});
	}
}
