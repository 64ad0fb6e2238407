/*
 * Runs the main contacts window. On construction it takes the shared app model, listens to its
 * events and registers itself in the cache manager. It loads data and handles messages on pool
 * threads, and reacts to model events by updating open editors on the Swing event thread. Closing
 * happens in two phases: doBeforeClose refuses to close while the frame still owns other frames
 * and shows an alert instead. doAfterClose then unregisters sync and clears the frame and
 * controller entries, and tears down the model and cache only once no editor or selector remains
 * open.
 */
package com.dordenia.app.contacts.controller;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.constants.ContactsGUIConstants;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.datasync.DataSyncController;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ContactsEditor;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.msgs.ContactsNewMsgs;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ContactsAppController extends OBaseFrameExecuter implements ContactsAppModelListener {

    /**
     * This is the shared instance from the cache manager, so editors and selectors that outlive
     * this window keep using the same model.
     */
    private ContactsAppModel appModel;

    private ContactsIFrame frame;

    /**
     * Stays null unless setSyncController is called, which is why doAfterClose checks it before
     * unregistering.
     */
    private DataSyncController syncController;

    /**
     * Created once per controller and reused by each openMsgs and handleMsg call.
     */
    private ContactsNewMsgs newMsgs;

    public ContactsAppController(ContactsIFrame frame) {
        this.frame = frame;
        // The model must be obtained before the listener is added, and the controller publishes
        // itself only after it is wired to that model.
        this.appModel = ContactsCacheManager.getAppModel();

        this.appModel.addContactsAppModelListener(this);

        ContactsCacheManager.setAppController(this);

        newMsgs = new ContactsNewMsgs();
    }

    @Override
    public void doBeforeClose() {
        if(frame.getOwnedFrameList() == null || frame.getOwnedFrameList().isEmpty()) {
            setDoBeforeCloseEnabled(false);//不再执行该方法,直接调用doAfterClose方法
            this.frame.setCloseEnabled(true);//允许最后关闭主窗口
            this.frame.close();
        } else {
            this.frame.setCloseEnabled(false);//禁止关闭主窗口
            ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_CLOSE_FRAMES, frame);//通知用户需要先关闭所有的对话框
        }
    }

    @Override
    public void doAfterClose() {
        if(syncController != null)
            syncController.unRegister();
        // These two entries are cleared in every case, so getAppFrame and getAppController return
        // null even when the model is kept alive for open editors or selectors.
        ContactsCacheManager.setAppFrame(null);
        ContactsCacheManager.setAppController(null);

        //如果没有任何的联系人编辑器(以及选择器)才可以调用ModelDoAfterClose
        if(ContactsCacheManager.getSelectors().isEmpty()
                && ContactsCacheManager.getEditors().isEmpty()){
            appModel.doAfterClose();

            // clear() also drops the model entry, so a later getAppModel call starts from a new
            // ContactsAppModel.
            ContactsCacheManager.clear();

            System.gc();
        }
    }

    public void setSyncController(DataSyncController syncController) {
        this.syncController = syncController;
    }

    @Override
    public void appModelChanged(ContactsAppModelEvent event) {
        if(event.getEventID() ==5
                || event.getEventID() ==4) {
            // The event data is copied into a final local so the runnable can capture it.
            final String id = (String)event.getData();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ContactsEditorFactory.closeEditor(id);
                }
            });
        } else if(event.getEventID() == 10
                || event.getEventID() == 11) {
            final ContactsGroup group = (ContactsGroup) event.getData();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Every open contact editor refreshes the changed group, not only editors tied
                    // to that group.
                    Map<String, ContactsEditor> editors = ContactsCacheManager.getEditors();
                    Iterator<ContactsEditor> me = editors.values().iterator();
                    while (me.hasNext()) {
                        ContactsEditor editor = me.next();
                        editor.getEditorPanel().refreshGroup(group);
                    }
                }
            });
        } else if(event.getEventID() == 12) {
            final String id = (String)event.getData();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    //打开的编辑器处理
                    Map<String, ContactsEditor> editors = ContactsCacheManager.getEditors();
                    Iterator<ContactsEditor> me = editors.values().iterator();
                    while (me.hasNext()) {
                        ContactsEditor editor = me.next();
                        editor.getEditorPanel().refreshGroupsField();
                    }

                    //处理打开的与该分组相对应的分组编辑器
                    ContactsEditorFactory.closeGroupEditor(id);
                }
            });
                
        }
    }

    /**
     * The model's checkAndLoad runs off the event thread. The two lists are rebuilt on the event
     * thread, and only when checkAndLoad returns true. The waiting indicator is hidden from the
     * pool thread whatever checkAndLoad returns.
     */
    public void loadData(final boolean openMsgFrame) {
        frame.showWaiting(true);

                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        boolean checkAndLoad = ContactsCacheManager.getAppModel().checkAndLoad();
                        if (checkAndLoad){

                            //加载数据
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    frame.getContactList().showForHome();//生成全部联系人列表
                                    frame.getVcardList().showAll();//生成全部商品名片列表
                                }
                            });
                        }

                        //检查联系人中的电话号码与CydowId
                        FixedThreadPool.getInstance().execute(new Runnable() {
                            public void run() {
                                ContactsProcessor.checkPhoneAndDordeniaID();
                            }
                        });

                        if(openMsgFrame)
                            openMsgs();

                        frame.showWaiting(false);

                    }
                });
    }


    /**
     * The model receives the selected ids first and then the removal request, both on a pool
     * thread; the indicator is hidden once both calls return.
     */
    public void removeGroupMembers(String groupId, List<String> contactIds) {
        frame.showWaiting(true);

        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                appModel.setSelectedContactIds(contactIds);

                appModel.removeGroupMembers(groupId, contactIds);

                frame.showWaiting(false);

            }
        });
    }



    /**
     * The contact is added only when the model reports that the message was handled and a contact
     * was supplied. A null contact skips the add but still hides the indicator.
     */
    public void handleMsg(final DordeniaChannelMessage message, final ContactsContact contact) {
        newMsgs.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                if(appModel.handleMsg(message)
                        && contact != null)
                    appModel.addContact(contact);

                newMsgs.showWaiting(false);
            }
        });
    }

    /**
     * Runs on the event thread. With no messages it shows the no-message alert with a null parent
     * and stops. Otherwise it opens the window if it is not selected, restores it if it is
     * iconified or hidden, and then shows the newest message.
     */
    public void openMsgs() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if(appModel.getMessages().isEmpty()) {
                    ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_NOMSG, null);
                    return;
                }
                if(!newMsgs.isSelected())
                    newMsgs.open();

                //如果最小化了或者没有显示，就显示出来
                if(newMsgs.isIcon() || !newMsgs.isVisible()) {
                    newMsgs.active();
                }

                newMsgs.getMsgsPane().openNewest();
            }
        });
    }


}
