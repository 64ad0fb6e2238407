/*
 * Serves two roles for channel contacts. As a contacts listener, changed queues distinct events,
 * and a background thread started in the constructor drains them in order, applying additions,
 * updates and deletions to ChannelAppModel. As a data loader, it returns person-contact matches
 * for a key plus email accounts from channel storage that those matches do not already cover. The
 * constructor registers the instance in ChannelCache.
 */
package com.dordenia.app.channel.model;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDataLoader;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 相关联系人数据加载器
 */ 
public class ChannelContactHelper implements ContactsListener,DataLoader<OContactItem> {
    private Logger logger =OriLog.getLogger(ChannelContactHelper.class);
    private CopyOnWriteArrayList<ContactsEvent> eventList;
    /**
     * Monitor used only for the wait/notify handshake between changed and the handler thread.
     */
    private Object waitLock;
    private Thread handleThread;
    /**
     * Volatile so that stop, called on another thread, is seen by the handler loop.
     */
    private volatile boolean loop;
    private PersonDataLoader pipsDataLoader;

    public ChannelContactHelper(){
        pipsDataLoader=new PersonDataLoader();
        pipsDataLoader.setContactEditorMode(OContactEditorMode.ACCOUNT_EMAIL);
        eventList=new CopyOnWriteArrayList<>();
        waitLock=new Object();
        loop=true;
        handleThread=new Thread(new Runnable() {
            public void run() {
                handleContactsEvent();
            }
        });
        handleThread.setName("ChannelContactsListenerThread");
        handleThread.start();
        ChannelCache.setClassSingle(this);
    }

    private void handleContactsEvent(){
        while(loop){
            try {
                synchronized (waitLock){
                    // The emptiness check and the wait share one lock, and changed must take that
                    // lock to notify. An event added after the check therefore cannot be missed,
                    // because its notify waits until wait releases the lock.
                    if(eventList.isEmpty()){
                        waitLock.wait();
                    }
                }
                // Drains every queued event before blocking again.
                while(!eventList.isEmpty()){
                    // The head is removed only after handling, so a repeat of the event being
                    // handled is still rejected as a duplicate by changed.
                    ContactsEvent event=eventList.get(0);
                    try {
                        Object data=event.getData();
                        if(data instanceof ContactsContact){
                            ContactsContact contact=(ContactsContact) data;
                            // 3: contact added, 4: contact updated
                            if(event.getEventID()==3){
                                ChannelCache.refreshHead(contact);
                                ChannelCache.getClassSingle(ChannelAppModel.class).mergeNewContactsContact(contact);
                            }else if(event.getEventID()==4){
                                ChannelCache.refreshHead(contact);
                                ChannelCache.getClassSingle(ChannelAppModel.class).mergeNewContactsContact(contact);
                            }
                        }
                        if(data instanceof String){
                            String id=(String)data;
                            // 5: contact deleted
                            if(event.getEventID()==5){
                                ChannelCache.getClassSingle(ChannelAppModel.class).delContactsContact(id);
                            }
                        }
                    }catch (Exception e){
                        // A failing event is logged and dropped, so it cannot block the queue by
                        // being retried forever.
                        logger.error(OriLog.logStack(e));
                        eventList.remove(0);
                        continue;
                    }
                    eventList.remove(0);
                }
            }catch (Throwable ex){
                logger.error(ex);
            }
        }
    }

    public void stop(){
        loop=false;
        // The interrupt wakes the thread if it is blocked in wait.
        handleThread.interrupt();
    }


    @Override
    public void changed(ContactsEvent event) {
        // Duplicates are detected through the event's equals, then logged and dropped.
        if(!eventList.contains(event)){
            eventList.add(event);
            synchronized (waitLock){
                waitLock.notify();
            }
        }else{
            logger.error("event has been added");
        }
    }



    @Override
    public List<OContactItem> queryDatas(String key) {
       return queryDatas(key,true);
    }

    /**
     * Example: the person loader returns an item for account A, and the channel search returns A
     * and B. A is removed as already covered, and B becomes a new MAIL item for each contact whose
     * id matches B's contact id. An account whose contact is not returned adds nothing.
     */
    private List<OContactItem> queryDatas(String key,boolean full){
        List<OContactItem> retDatas=pipsDataLoader.queryDatas(key);

        if(full) {
            // Collects the accounts already present in the person results, for de-duplication.
            Set<String> tempData = new HashSet<>();
            for (OContactItem item : retDatas) {
                tempData.add(item.getContactAccount());
            }
            ContactAccount mobileConAccount;
            List<ContactAccount> searchContactAccount = ChannelProcessor.searchContactAccount(key, ChannelType.EMAIL);
            Iterator<ContactAccount> iterator = searchContactAccount.iterator();
            while (iterator.hasNext()) {
                mobileConAccount = iterator.next();
                if (tempData.contains(mobileConAccount.getConAccount())) {
                    iterator.remove();
                }
            }
            if (!searchContactAccount.isEmpty()) {
                List<Contact> contactByAccs = ChannelProcessor.getContactByAccs(searchContactAccount);
                for (Contact contact : contactByAccs) {
                    for (ContactAccount contactAccount : searchContactAccount) {
                        if (contact.getContactId().equals(contactAccount.getContactId())) {
                            retDatas.add(new OContactItem("", OContactType.SINGLE, contact.getContactName(), OContactChannelType.MAIL, contactAccount.getConAccount()));
                        }
                    }
                }
            }
        }
        return retDatas;
    }
    /**
     * 方法描述：根据电子邮件获取联系人
     */
    public OContactItem getItmeFromContacts(String key) {
    	// Returns the first person match whose EMAIL properties contain the exact key, after
    	// setting its account to the key. Returns null if none matches.
    	List<OContactItem> retDatas = pipsDataLoader.queryDatas(key);
    	for(OContactItem contactItem : retDatas){
    		if(contactItem.getContact().getProperties(ContactsProperty.EMAIL).contains(key)){
    			contactItem.setContactAccount(key);
    			return contactItem;
    		}
    	}
        return null;
    }
    
    /**
     * 方法描述：根据电子邮件获取联系人
     */
    public OContactItem getItmeFromALl(String key) {
    	// Searches the merged results in two passes. The first prefers items backed by a person
    	// contact that lists the key as an email. The second falls back to items with no contact
    	// whose account equals the key. Returns null if neither pass matches.
    	List<OContactItem> retDatas = queryDatas(key);
    	for(OContactItem contactItem : retDatas){
    		if(contactItem.getContact()!=null && contactItem.getContact().getProperties(ContactsProperty.EMAIL).contains(key)){
    			contactItem.setContactAccount(key);
    			return contactItem;
    		}
    	}
    	for(OContactItem contactItem : retDatas){
    		if(contactItem.getContact()==null && contactItem.getContactAccount().equals(key)){
    			return contactItem;
    		}
    	}
        return null;
    }
}
