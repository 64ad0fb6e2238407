/*
 * Holds the contacts app's action entry points, each taking an Object[] params. Most actions hand
 * work to the fixed thread pool, wait for data through the app controller's loadData callable or
 * the app model's checkAndLoad, and then switch to the Swing event thread for UI work. The editor
 * action takes a Map with "data", "lockFrame" and "callback" keys. It routes through
 * showContactDetail, addContact or its own inner-block branch into openContact, which obtains an
 * editor from ContactsEditorFactory. openContact then either brings an already-shown editor
 * forward or attaches it to the lock frame, depending on whether each runs in its own window.
 * autoCreateVcard builds a first vcard from the current cloud user when none exist yet.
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
import com.dordenia.app.contacts.view.msgs.ContactsNewMsgs;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.app.contacts.datasync.view.SyncFailedShower;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class ContactsActionProvider {

    /**
     * params[0] is read as the message id and params[1] as the notice id, each only when it is a
     * String; the message opens only if the id is non-empty.
     */
    public void openNewCyChnlMessage(Object[] params) {
    	String mid = null;
        String nid = null;
        if (params != null && params.length > 0 && params[0] instanceof String) {
        	mid = (String)params[0];
        }
        if (params != null && params.length > 1 && params[1] instanceof String) {
        	nid = (String)params[1];
        }
        // Final copies let the anonymous Runnable and Callable capture the ids.
        final String msgId = mid;
        final String noticeId = nid;
        FixedThreadPool.getInstance().execute(new Runnable() {
        	
            @Override
            public void run() {
                // The opening step is handed to loadData as a Callable rather than run directly,
                // so it happens only when loadData invokes it.
                ContactsCacheManager.getAppController().loadData(new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {
                        if (StringUtils.isNotEmpty(msgId)) {
                            ContactsNewMsgs.openMessage(msgId, noticeId);
                        }
                        return null;
                    }
                });
            }
        });
        
    }
    
    /*
     * sync failed detail action
     * */
    public void openSyncFailedDetail(Object[] params) {
    	FixedThreadPool.getInstance().execute(new Runnable() {
    		@Override
            public void run() {
                ContactsCacheManager.getAppController().loadData(new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {
                    	// The callable may run off the event thread, so the failure detail is
                    	// shown through invokeLater.
                    	SwingUtilities.invokeLater(new Runnable(){
                    		@Override
                            public void run() {
                    			SyncFailedShower.showFailedDetail();
                    		}
                    	});
                        return null;
                    }
                });
            }
    	});
    }
    
    /*
     * sync data action
     * */
    public void startDataSync(Object[] params) {
    	FixedThreadPool.getInstance().execute(new Runnable() {
    		@Override
            public void run() {
                ContactsCacheManager.getAppController().loadData(new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {
                    	SwingUtilities.invokeLater(new Runnable(){
                    		@Override
                            public void run() {
                    			// Same pattern: load data first, then start the sync on the event
                    			// thread.
                    			ContactsCacheManager.getAppController().startSyncFromAction();
                    		}
                    	});
                        return null;
                    }
                });
            }
    	});
    }
    
    /*
	 * contacts selector
	 * */
    public void openContactsSelector(Object[] params) {
    	// params must be non-null; the Map supplies a "callback" OContactEditor.CallBack and an
    	// optional "lockFrame" OBaseFrame.
    	if (params.length > 0 && params[0] != null && params[0] instanceof Map) {
            final Map<String, Object> obj = (Map<String, Object>) params[0];
            ContactsSelector contactsSelector = new ContactsSelector();
            contactsSelector.getController().setCallBack((OContactEditor.CallBack)obj.get("callback"));
            if (obj.get("lockFrame") != null) {
            	OBaseFrame lockFrame = (OBaseFrame)obj.get("lockFrame");
            	// The selector takes on the lock frame's separate-window mode before being locked
            	// to it.
            	if (lockFrame.isShowInWindow()) {
            		contactsSelector.setShowInWindow(true);
            	}
            	contactsSelector.lockFrame(lockFrame);
            }
            contactsSelector.open();
            
        }
    	 
    }
    /*
   	 * contacts editor
   	 * */
    public void openContactsEditor(Object[] params) {
    	// The type of "data" picks the path: a ContactsContact with an id opens that contact, one
    	// without an id opens it as new, an OContactInnerBlock builds or finds the contact, and
    	// any other type does nothing.
    	if (params.length > 0 && params[0] != null && params[0] instanceof Map) {
            final Map<String, Object> obj = (Map<String, Object>) params[0];
        	if (obj.get("data") instanceof ContactsContact) {
        		final ContactsContact contact = (ContactsContact)obj.get("data");
        		FixedThreadPool.getInstance().execute(new Runnable() {
        			@Override
        			public void run() {
        				// checkAndLoad runs on a pool thread so loading does not block the event
        				// thread; the editor opens afterwards via invokeLater.
        				ContactsCacheManager.getAppModel().checkAndLoad();
        				SwingUtilities.invokeLater(new Runnable() {
        					@Override
        					public void run() {
        						if (contact.getId() != null) {
        							showContactDetail(contact, (OBaseFrame)obj.get("lockFrame"), (OContactEditor.CallBack)obj.get("callback"));
        	            		} else {
        	            			addContact(contact, (OBaseFrame)obj.get("lockFrame"), (OContactEditor.CallBack)obj.get("callback"));
        	            		}
        					}
        				});
        			}
        		});
        	} else if (obj.get("data") instanceof OContactInnerBlock) {
        		FixedThreadPool.getInstance().execute(new Runnable() {
        			@Override
        			public void run() {
        				ContactsCacheManager.getAppModel().checkAndLoad();
        				SwingUtilities.invokeLater(new Runnable() {
        					@Override
        					public void run() {
        						OContactInnerBlock innerBlock = (OContactInnerBlock)obj.get("data");
                        		ContactsContact editContact = null;
                        		// A relation contact is looked up in the cache by id; the last
                        		// match wins, and with no match editContact stays null and the
                        		// method returns before opening anything.
                        		if (innerBlock.isRelationContact()) {
                        			List<ContactsContact> contacts = ContactsCacheManager.getAppModel().getContacts();
                        			for (ContactsContact contact : contacts) {
                        				if (contact.getId().equals(innerBlock.getContactId())) {
                        					editContact = contact;
                        				}
                        			}
                        		} else {
                        			// Otherwise an unsaved contact is assembled from the block's
                        			// name and account.
                        			editContact = new ContactsContact();
                        			editContact.setName(innerBlock.getName());
                        			if (innerBlock.getContactAccount() != null && !innerBlock.getContactAccount().isEmpty()) {
                            			// The account is tested separately for each channel type:
                            			// a mail address adds a personal email and, if the name is
                            			// empty, a name taken from the address; a cloud id adds an
                            			// id property and uses the account itself as the name.
                            			if (OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.MAIL)) {
                            				editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_PERSONAL, innerBlock.getContactAccount()));
                            				if (editContact.getName() == null || editContact.getName().isEmpty()) {
                            					editContact.setName(ChannelMailUtil.extractName(innerBlock.getContactAccount()));
                            				}
                            			}
                            			if (OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.CYDOWCLOUD)) {
                            				editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID_DEFAULT, innerBlock.getContactAccount()));
                            				if (editContact.getName() == null || editContact.getName().isEmpty()) {
                            					editContact.setName(innerBlock.getContactAccount());
                            				}
                            			}
                            		} else {
                            			// Without an account the name itself is tested; a match
                            			// also sets the block's channel type, and if both types
                            			// match, the later CYDOWCLOUD overwrites MAIL.
                            			if (OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.MAIL)) {
                            				editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_PERSONAL, innerBlock.getName()));
                            				editContact.setName(ChannelMailUtil.extractName(innerBlock.getName()));
                            				innerBlock.setContactChannelType(OContactChannelType.MAIL);
                            			}
                            			if (OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.CYDOWCLOUD)) {
                            				editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID_DEFAULT, innerBlock.getName()));
                            				innerBlock.setContactChannelType(OContactChannelType.CYDOWCLOUD);
                            			}
                            		}
                        			// Last fallback for the name is the account, which here may
                        			// itself be null or empty.
                        			if (editContact.getName() == null || editContact.getName().isEmpty()) {
                        				editContact.setName(innerBlock.getContactAccount());
                        			}
                        			
                        		}
                        		if (editContact == null) {
                        			return;
                        		}
                        		OBaseFrame lockFrame = (OBaseFrame)obj.get("lockFrame");
                        		ContactsEditor contactEditor = openContact(editContact, lockFrame);
                                // The inner block is passed with the callback so the editor's
                                // controller receives both.
                                contactEditor.getEditorPanel().getController().setCallBack((OContactEditor.CallBack)obj.get("callback"),
                    					innerBlock);
        					}
        				});
        			}
        		});
        	}
        }
    }
    
    /**
     * If the editor is already shown and its window mode differs from lockFrame's, it is only
     * brought forward and returned without relocking; this branch dereferences lockFrame, so it
     * must be non-null whenever the editor has an anti-select frame.
     */
    private ContactsEditor openContact(ContactsContact editContact, OBaseFrame lockFrame) {
    	ContactsEditor contactEditor = ContactsEditorFactory.getContactEditor(editContact,
                ContactsEditorFactory.FROM_OTHER, true);
    	contactEditor.getEditorPanel().setCanShare(false);
        if (contactEditor.getAntiSelectFrame() != null) {
            // Editor in its own window, lock frame on the desktop: raise the editor's window.
            if (contactEditor.isShowInWindow() && !lockFrame.isShowInWindow()) {
                contactEditor.getOwnerWindow().toFront();
                return contactEditor;
            } else if (!contactEditor.isShowInWindow() && lockFrame.isShowInWindow()) {
                // Editor on the desktop, lock frame in a window: maximise the main desktop frame
                // and activate the editor there.
                OBaseDesktopFrame.frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
                OBaseDesktopFrame.frame.toFront();
                if (!contactEditor.isSelected()) {
                    contactEditor.active();
                }
                return contactEditor;
            }
        }
        if (editContact.getId() == null) { // new contact
        	// A contact without an id is flagged as changed so the editor treats it as unsaved
        	// data.
        	contactEditor.getEditorPanel().getModel().setDataChange(true);
        }
        // With a null lockFrame none of the attach steps run and the editor is returned as the
        // factory gave it.
        if (lockFrame != null) {
            if (!lockFrame.isShowInWindow() && !contactEditor.isShowInWindow()) {
            	if (contactEditor.getFrameOwner() != null) {
            		// The editor is removed from its previous owner's list before relocking, so it
            		// is not held by two owners.
            		contactEditor.getFrameOwner().getOwnedFrameList().remove(contactEditor);
            		contactEditor.setFrameOwner(null);
            		contactEditor.lockFrame(lockFrame);
                    contactEditor.active();
            	} else if (contactEditor.getLockFrame() != null) {
            		// The previous lock frame's locking and anti-select link are cleared before
            		// the editor moves to the new frame.
            		contactEditor.getLockFrame().setFrameLocking(false);
            		contactEditor.getLockFrame().setAntiSelectFrame(null);
            		contactEditor.lockFrame(lockFrame);
                    contactEditor.active();
                } else {
                	contactEditor.lockFrame(lockFrame);
            		contactEditor.open();
            	} 
            } else {
            	if (contactEditor.getLockFrame() != null || contactEditor.getFrameOwner() != null){
            		// When window modes differ, the editor is closed from its current host first,
            		// then reopened in lockFrame's mode.
            		contactEditor.closeForChangeWindow();
            	}
            	contactEditor.setShowInWindow(lockFrame.isShowInWindow());
            	contactEditor.lockFrame(lockFrame);
        		contactEditor.open();
            }
        	
        }
        return contactEditor;
    }
    
    public void autoCreateVcard(Object[] params) {
    	FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ContactsVcard> allVcards = ContactsProcessor.getAllVcards();
                // Runs only when no vcard exists, so an existing vcard is never duplicated.
                if (allVcards == null || allVcards.isEmpty()) {
                	try {
                		DordeniaCloudUser user = CloudUserManageService.getInstance().getCurrentUser();
    					ContactsVcard vcard = new ContactsVcard();
    					vcard.setDefaultflag(false);
                    	Date start = new Date();
                    	vcard.setStartTime(start);
                    	vcard.setEndTime(OriDate.dateAdd(start, 1, 10));
                    	vcard.setName(user.getFullName());
                    	// transGender converts the user's "0"/"1" code, e.g. "1" becomes "男".
                    	vcard.setGender(transGender(user.getGender()));
                    	vcard.setHeadPortrait(user.getUserhead());
                    	if (!StringUtils.isEmpty(user.getMobile())) {
                    		vcard.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, user.getMobile())); 
                    	}
                    	if (!StringUtils.isEmpty(user.getEmail())) {
                    		vcard.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_WORK, user.getEmail()));
                    	}
                    	// The birthday is copied only when it lies after the epoch, so a zero or
                    	// negative time leaves it unset.
                    	if (user.getBirthday() != null && user.getBirthday().getTime() > 0) {
                    		vcard.setBirthday(user.getBirthday());
                    	}
                    	vcard.setCalendarType(user.getCalendarType());
                    	// saveOne returns the new vcard's id; an empty result is treated as a
                    	// failed save.
                    	String saveOne = ContactsProcessor.saveOne(vcard, false, null);
                    	if (!StringUtils.isEmpty(saveOne)) {
                    		OriLog.getLogger(ContactsActionProvider.class).info("create default vcard success");
	                    	// 加入手机号与采邑id的映射
	                    	ContactsProcessor.addPhoneCydowid(user.getMobile(), user.getUserId());
	                    	// The saved vcard is reread by id; if it is missing, the thrown
	                    	// exception is caught below, logged, and no frame opens.
	                    	final ContactsVcard show = ContactsProcessor.getVcardById(saveOne);
	                    	if (show == null) {
	                    		throw new Exception("auto created vcard not found");
	                    	}
	        				SwingUtilities.invokeLater(new Runnable() {
	                            @Override
	                            public void run() {
	                            	new AutoCreateVcardFrame(show).open();
	                            }
	                        });
                    	} else {
                    		OriLog.getLogger(ContactsActionProvider.class).error("create default vcard failed");
                    	}
    				} catch (Exception ex) {
    					// Any failure, including one from reading the current user, is logged and
    					// not rethrown.
    					OriLog.getLogger(ContactsActionProvider.class).error(OriLog.logStack(ex));
    				}
                }
            }
        });
    }
    /*
     * 转换0,1与男女
     * */
    public String transGender(String gender) {
    	// Maps in both directions: "0" to "女", "1" to "男", and back, e.g. "女" gives "0"; null or
    	// any other value gives an empty string.
    	if (gender == null) {
    		return "";
    	} else {
    		if (gender.equals("0")) {
    			return "女";
    		} else if (gender.equals("1")) {
    			return "男";
    		} else if (gender.equals("女")) {
    			return "0";
    		} else if (gender.equals("男")) {
    			return "1";
    		} else {
    			return "";
    		}
    	}
    }
    
    /**
     * Opens the cached contact with the same id, not the object passed in; with no match nothing
     * opens, and every cached contact needs a non-null id for the comparison.
     */
    public void showContactDetail(ContactsContact contact, OBaseFrame lockFrame, OContactEditor.CallBack callBack) {
    	List<ContactsContact> contacts = ContactsCacheManager.getAppModel().getContacts();
        for (ContactsContact one : contacts) {
            if (one.getId().equals(contact.getId())) {
            	ContactsEditor contactEditor = openContact(one, lockFrame);
            	contactEditor.getEditorPanel().getController().setCallBack(callBack,
    					new OContactInnerBlock());
            	break;
            }
        }
        
    }
    
    /**
     * Opens the passed contact directly; when its id is null, openContact marks it as changed.
     */
    public void addContact (ContactsContact contact, OBaseFrame lockFrame, OContactEditor.CallBack callBack) {
    	ContactsEditor contactEditor = openContact(contact, lockFrame);
    	contactEditor.getEditorPanel().getController().setCallBack(callBack,
				new OContactInnerBlock());
    }
}
