/*
 * Shows one foldable row per person that has file info, and rebuilds the rows on each load while
 * reusing existing rows whose id matches. loadAllFiles saves the current rows into oldItemList and
 * empties the list. It then builds a ContactsItem for every person from the cache model and gets
 * or creates a FileListItem for each through getOrCreateFoldListItem. Every row gets the shared
 * Handler, which passes row clicks on as the list's own action events. After the rebuild the list
 * fires a refreshdetail or removedetail event depending on what is selected.
 */
package com.dordenia.app.contacts.file.fold;

import com.dordenia.app.contacts.common.comp.fold.FoldList;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FileList extends FoldList {

    private Logger logger = OriLog.getLogger(getClass());

    private Handler handler;

    /**
     * Rows present before the current reload; it is filled and emptied inside loadAllFiles, so it
     * is empty between loads.
     */
    private List<FoldListItem> oldItemList;

    /**
     * Records whether any row was selected before the reload; it is compared with the rebuilt rows
     * to decide on removedetail.
     */
    private boolean existedSelectedItem;

    private int count;

    public FileList(){
        setOpaque(false);
        setGap(0, 0);
        setRoundStrategy(FoldListItemsPane.RoundStrategy.AUTO_SINGLE);

        handler = new Handler();
        oldItemList = new ArrayList<>();

    }

    public int loadAllFiles(){
        count = 0;

        try{
            Component[] componentArray = getItemsPane().getComponents();
            oldItemList.clear();
            existedSelectedItem = false;
            for (Component component : componentArray){
                FoldListItem listItem = (FoldListItem)component;
                // Listeners are removed before reuse because every row, old or new, gets the
                // handler added again below.
                listItem.clearActionListener();
                if (listItem.isSelected()){
                    existedSelectedItem = true;
                }
                oldItemList.add(listItem);
            }

            // The list is emptied first. Rows with a matching id come back as the same objects
            // from oldItemList, so a reused row keeps its own state, such as selection.
            clear();

            try {
                List<ContactPerson> allHasInfoPersons = ContactsCacheManager.getAppModel().getAllPersonsForFile();
                if (!allHasInfoPersons.isEmpty()) {
                    count = allHasInfoPersons.size();

                    List<ContactsItem> allItemList = new ArrayList<>();

                    for (ContactPerson person : allHasInfoPersons){
                        // A person with a contact id is paired with the cached contact. A person
                        // without one gets a row built from the person alone, with no contact.
                        if (!StringUtils.isEmpty(person.getContactId())) {
                            ContactsItem contactsItem = new ContactsItem(ContactsCacheManager.getAppModel().getContact(person.getContactId()));
                            contactsItem.setPerson(person);
                            allItemList.add(contactsItem);
                        } else {
                            allItemList.add(new ContactsItem(person));
                        }
                    }

                    allItemList.forEach(contactsItem -> {
                        ContactsContact contact = contactsItem.getContact();
                        String itemId = null;
                        if (contact == null) {
                            // Ids decide which old row is reused: a contact row is keyed by
                            // contact id, and a contactless row by person name after the
                            // FileListItem_ prefix. Each old row is reused at most once, so a
                            // second entry with the same id gets a new row.
                            itemId = "FileListItem_" + contactsItem.getPerson().getName(); // 没有本地联系人信息的情况
                        } else {
                            itemId = "FileListItem_" + contact.getId();
                        }
                        FileListItem fileListItem = (FileListItem) getOrCreateFoldListItem(itemId, FileListItem.class);
                        fileListItem.setContactItem(contactsItem);
                        fileListItem.setFileCount(String.valueOf(contactsItem.getPerson().getRelInfoList().size()));
                        fileListItem.addActionListener(handler);
                        addItem(fileListItem);

                    });
                }
                // Rows are scanned again after the rebuild. The first selected row becomes the
                // source of a refreshdetail event, and the scan stops there.
                componentArray = getItemsPane().getComponents();
                boolean hasSelectedItem = false;
                for (Component component : componentArray){
                    if (((FoldListItem)component).isSelected()){
                        hasSelectedItem = true;
                        ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "refreshdetail");
                        fireActionEvent(event);
                        break;
                    }
                }

                if (existedSelectedItem && !hasSelectedItem){
                    // 原来选中的列表项已不存在，移除详情
                    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "removedetail");
                    fireActionEvent(event);
                }
            }catch (Exception ex){
                // A failure while loading reports zero files, and the rows added before the
                // failure stay in the list.
                count = 0;
                logger.error(OriLog.logStack(ex));
            }

            // Old rows that matched no id are dropped here.
            oldItemList.clear();
        } catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }

        return count;
    }

    public int getFileCount() {
        return count;
    }

    /**
     * Takes the old row with this id out of oldItemList so it cannot be reused twice; the break
     * right after remove keeps the for-each from touching the changed list. With no match, it
     * builds a new row when itemClass is FileListItem, and it applies the id either way.
     */
    private FoldListItem getOrCreateFoldListItem(String itemId, Class itemClass) {
        FoldListItem foldListItem = null;
        for (FoldListItem listItem : oldItemList) {
            if (!StringUtils.isEmpty(listItem.getId()) && listItem.getId().equals(itemId)) {
                foldListItem = listItem;
                oldItemList.remove(listItem);
                break;
            }
        }
        if (foldListItem == null) {
            if (itemClass == FileListItem.class) {
                foldListItem = new FileListItem();
            }
        }
        foldListItem.setId(itemId);
        return foldListItem;
    }

    /**
     * Passes each row's event on unchanged, so list listeners receive it with the row as its
     * source.
     */
    class Handler implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {
            fireActionEvent(e);
        }
    }
}
