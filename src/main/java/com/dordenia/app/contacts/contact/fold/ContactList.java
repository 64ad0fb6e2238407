/*
 * Builds and rebuilds a foldable contact list. loadData fetches contacts from
 * ContactsCacheManager's app model and may narrow them by search keys. Outside search modes it
 * lays them out as a recent-contacts group followed by groups keyed on the uppercase pinyin
 * initial; in search modes it shows one flat run of results. Item components are cached in
 * oldItemMap by id and reused across reloads, so selection and check flags carry over, and
 * getOrCreateFoldListItem resets each reused item first. The inner Handler takes every item's
 * action events, toggles check state on all copies of a contact or records the selected item, and
 * refires events to the list's own listeners.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.fold.FoldList;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.common.comp.fold.TextListItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.platform.util.log.OriLog;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContactList extends FoldList {
    private Logger logger = OriLog.getLogger(this.getClass());
    /**
     * One shared listener instance; it is added again to each contact item every time
     * createContactListItem places it, because reuse clears item listeners.
     */
    private ContactList.Handler handler;
    private SceneMode sceneMode;
    /**
     * Zero means not selecting, as isSelect shows; any other value loads the unfiltered contact
     * list, and 4 additionally hides checkboxes.
     */
    private int selectorMode;
    /**
     * Cleared on every loadData but not filled here; callers reach it through getItemYMap.
     */
    private Map<String, List<Integer>> itemYMap;
    /**
     * Cache of every item component ever created, keyed by item id: a contact id, a group-prefixed
     * contact id, or "TextListItem_" plus a header text. Entries are added but never removed here,
     * so check and selection state survives filtering and reloads.
     */
    private HashMap<String, FoldListItem> oldItemMap;
    /**
     * Last item selected by a plain click or return, or by refreshData; refreshSelectListItem
     * re-selects it by identity.
     */
    private FoldListItem selectedListItem;
    /**
     * Filled by ContactsSearchHelper during loadData and read per contact in createContactListItem
     * to pass hit details to the item.
     */
    private Map<ContactsContact, Map> hitValueMap;
    private List<String> searchKeys;


    public ContactList(SceneMode sceneMode) {
        // The mode is read on every loadData and on every handler call, so setSceneMode takes
        // effect at the next reload.
        this.sceneMode = sceneMode;
        this.setOpaque(false);
        this.setGap(0, 0);
        // Corner rounding is then driven by the setRoundUp/setRoundDown flags that buildStructure
        // sets on each item.
        this.setRoundStrategy(FoldListItemsPane.RoundStrategy.CUSTOM);
        this.handler = this.new Handler();
        this.itemYMap = new HashMap<>();
        this.oldItemMap = new HashMap<>();
        this.hitValueMap = new HashMap<>();
    }

    /**
     * Rebuilds the pane from scratch and returns the number of contacts laid out, not counting
     * recent-group copies or headers; it stays 0 if an exception is caught before buildStructure
     * returns.
     */
    public int loadData(List<String> searchKeys) {
        boolean needLoadData = true;
        // In a search mode, going from non-empty keys to empty keys shows no results rather than
        // every contact: keys ["wa"] followed by [""] leaves contacts empty and returns 0.
        if (isSearch(sceneMode) && !this.isEmptyKeys(this.searchKeys) && this.isEmptyKeys(searchKeys)) {
            needLoadData = false;
        }
        // Stored before building because createContactListItem hands this.searchKeys to each item
        // in search modes.
        this.searchKeys = searchKeys;

        int count = 0;
        try {
            Component[] componentArray = this.getItemsPane().getComponents();

            // Harvests the components shown now into the cache and drops their listeners, so
            // reused items do not keep the old handler registration; ids already cached keep their
            // existing entry.
            for (Component component : componentArray) {
                FoldListItem listItem = (FoldListItem) component;
                listItem.clearActionListener();
                if (!oldItemMap.containsKey(listItem.getId())) {
                    oldItemMap.put(listItem.getId(), listItem);
                }
            }

            // The pane and both maps are emptied before the rebuild; hitValueMap must be empty
            // before the search refills it.
            this.clear();
            this.itemYMap.clear();
            this.hitValueMap.clear();
            List<ContactsContact> contacts = new ArrayList<>();
            List<ContactsContact> noSearchContact = new ArrayList<>();
            boolean needFilter = true;
            boolean needSearch = false;
            if (this.isSelect(selectorMode)) {
                needFilter = false;
            }
            if (this.isSearch(sceneMode)) {
                needSearch = true;
            }

            // Outside selector mode the model's filtered list is used; a selector gets the full
            // list.
            if (needFilter) {
                contacts = ContactsCacheManager.getAppModel().getContactsByFilter();
            } else {
                contacts = ContactsCacheManager.getAppModel().getContacts();
            }
          // Holds every candidate contact before the search narrows contacts; both the uncheck
          // pass and the cache refresh use this full list.
          noSearchContact.addAll(contacts);

            boolean clearCheck = false;
            // In the delete and share modes every reload starts with nothing checked.
            if (sceneMode == sceneMode.DELETE || sceneMode == sceneMode.SEARCH_DELETE || sceneMode == sceneMode.SEARCH_SHARE) {
                clearCheck = true;
            }

            boolean existedSelectedItem = false;
            // Walks the whole cache, not just the old pane, so existedSelectedItem also sees items
            // that an earlier search hid.
            for (Map.Entry<String, FoldListItem> entry : oldItemMap.entrySet()) {
                FoldListItem listItem = entry.getValue();

                if (clearCheck) {
                    listItem.setChecked(false);
                }

                if (listItem.isSelected()) {
                    existedSelectedItem = true;
                }
                if (listItem instanceof ContactListItem) {
                    ContactListItem contactListItem = (ContactListItem) listItem;
                    // A checked item whose contact is no longer among the candidates is unchecked,
                    // so a removed contact cannot stay checked.
                    if (contactListItem.isCheck() && !this.contain(contactListItem.getContactItem().getId(), noSearchContact)) {
                        contactListItem.setChecked(false);
                    }
                }
            }

            // Refreshes cached items for every candidate, even ones the search will hide, without
            // adding them to the pane; recent-group copies take the check state of the plain copy.
            this.createContactListItem(noSearchContact);

            if (needSearch) {
                if (needLoadData) {
                    // Narrows contacts to the hits and records per-contact hit values in
                    // hitValueMap.
                    contacts = ContactsSearchHelper.doSearchInContact(searchKeys, contacts, hitValueMap);
                } else {
                    contacts = new ArrayList<>();
                }
            }

            // Adds headers and items to the pane in display order.
            count = buildStructure(contacts);

            boolean hasSelectedItem = false;
            // Selection flags survive on reused components, so an item selected before the reload
            // can still be selected here.
            for (Component component : this.getItemsPane().getComponents()) {
                FoldListItem listItem = (FoldListItem) component;
                if (listItem.isSelected()) {
                    hasSelectedItem = true;
                    // 1001 is ActionEvent.ACTION_PERFORMED. Only an item of the rebuilt pane is
                    // reported, the first selected one: a deleted contact's cached item is not.
                    ActionEvent event = new ActionEvent(listItem, 1001, "refreshitem");
                    this.fireActionEvent(event);
                    break;
                }
            }

            // Outside selector mode, if some cached item was selected but no item in the new pane
            // is, listeners are told to drop the detail. An example is a selected contact filtered
            // out by a search. The source is a new, empty ContactListItem.
            if (!this.isSelect(selectorMode) && existedSelectedItem && !hasSelectedItem) {
                ActionEvent event = new ActionEvent(new ContactListItem(), 1001, "removedetail");
                this.fireActionEvent(event);
            }


        } catch (Exception ex) {
            // Failures are only logged; the pane may be left partly built.
            logger.error(OriLog.logStack(ex));
        }
        return count;
    }

    /**
     * Creates or updates cached components without adding any to the pane. Outside search modes it
     * also prepares the recent-group copies, with id "<label>_<contactId>", and checks a copy when
     * the plain item with id <contactId> is checked, copying its check timestamp as well.
     */
    private void createContactListItem(List<ContactsContact> contacts) {
        boolean hasRecentContact = false;
        if (!isSearch(sceneMode)) {
            hasRecentContact = true;
        }

        if (hasRecentContact) {
            List<ContactsContact> latestContacts = this.getLatestData(contacts);
            if (!latestContacts.isEmpty()) {
                String groupKey = adapterUtil.getLocalString("Contacts_Contact_Label_RecentContact");

                for (int i = 0; i < latestContacts.size(); ++i) {
                    ContactsItem contactsItem = new ContactsItem(latestContacts.get(i));
                    String itemId = groupKey + "_" + contactsItem.getContact().getId();
                    ContactListItem listItem = (ContactListItem) this.getOrCreateFoldListItem(itemId, ContactListItem.class);
                    listItem.setContactItem(contactsItem);
                    FoldListItem item = oldItemMap.get(contactsItem.getContact().getId());
                    if (null != item && item.isChecked()) {
                        listItem.setChecked(hasRecentContact);
                        listItem.setCheckTimestamp(item.getCheckTimestamp());
                    }
                }
            }
        }

        List<ContactsItem> items;
        if (null != contacts) {
            items = new ArrayList<>();
            Iterator iterator = contacts.iterator();
            while (iterator.hasNext()) {
                ContactsContact contact = (ContactsContact) iterator.next();
                items.add(new ContactsItem(contact));
            }

            LinkedHashMap<String, List<ContactsItem>> sortMap = this.sortContacts(items);
            Iterator iterator1 = sortMap.entrySet().iterator();

            while (iterator1.hasNext()) {
                Map.Entry<String, List<ContactsItem>> entry = (Map.Entry) iterator1.next();
                String key = entry.getKey();
                List<ContactsItem> value = (List) entry.getValue();

                for (int i = 0; i < value.size(); ++i) {
                    String itemId = value.get(i).getContact().getId();
                    ContactListItem listItem = (ContactListItem) this.getOrCreateFoldListItem(itemId, ContactListItem.class);
                    listItem.setContactItem(value.get(i));
                }
            }
        }
    }


    /**
     * Lays out the pane. Outside search modes, a recent group comes first under a zero-height
     * header, then one header and run per letter key. In search modes there are no headers and
     * only the first and last result round. For a letter group of three items, the first rounds
     * up, the third rounds down and the middle rounds neither; a single item rounds both ways.
     */
    private int buildStructure(List<ContactsContact> contacts) {
        int count = 0;
        boolean hasRecentContact = false;
        if (!isSearch(sceneMode)) {
            hasRecentContact = true;
        }

        if (hasRecentContact) {
            List<ContactsContact> latestContacts = this.getLatestData(contacts);
            // With no recent contacts the flag is cleared, so the first letter header takes the
            // zero height instead.
            if (latestContacts.isEmpty()) {
                hasRecentContact = false;
            } else {
                String text = adapterUtil.getLocalString("Contacts_Contact_Label_RecentContact");
                String itemId = "TextListItem_" + text;
                TextListItem textListItem = (TextListItem) getOrCreateFoldListItem(itemId, TextListItem.class);
                textListItem.setText(text);
                String groupKey = text;
                // The recent-group header is given zero preferred and minimum height.
                textListItem.setPreferredSize(new Dimension(10, 0));
                textListItem.setMinimumSize(textListItem.getPreferredSize());
                this.addItem(textListItem);

                for (int i = 0; i < latestContacts.size(); ++i) {
                    ContactsItem contactsItem = new ContactsItem(latestContacts.get(i));
                    // The group label prefixes the id, so the same contact in the recent group and
                    // in its letter group are two distinct components.
                    ContactListItem listItem = this.createContactListItem(groupKey, contactsItem);
                    listItem.setOwner(textListItem);
                    listItem.setRoundUp(false);
                    listItem.setRoundDown(false);
                    if (i == 0) {
                        listItem.setRoundUp(true);
                    }

                    if (i == latestContacts.size() - 1) {
                        listItem.setRoundDown(true);
                    }
                }
            }
        }

        List<ContactsItem> items;
        Iterator iterator;
        if (null != contacts) {
            // The count covers only contacts in the letter groups.
            count = contacts.size();
            int index;
            index = 0;
            items = new ArrayList<>();

            ContactsContact contact;
            // The loop body is empty; each contact is wrapped in the update clause after the cast
            // in the body.
            for (iterator = contacts.iterator(); iterator.hasNext(); items.add(new ContactsItem(contact))) {
                contact = (ContactsContact) iterator.next();
            }

            index = 0;
            String itemId = null;
            TextListItem textListItem = null;
            LinkedHashMap<String, List<ContactsItem>> sortMap = this.sortContacts(items);
            Iterator iterator1 = sortMap.entrySet().iterator();

            while (iterator1.hasNext()) {
                Map.Entry<String, List<ContactsItem>> entry = (Map.Entry) iterator1.next();
                String key = entry.getKey();
                List<ContactsItem> value = (List) entry.getValue();
                if (!isSearch(sceneMode)) {
                    itemId = "TextListItem_" + key;
                    textListItem = (TextListItem) this.getOrCreateFoldListItem(itemId, TextListItem.class);
                    textListItem.setPreferredSize(new Dimension(10, textListItem.getPreferredHeight()));
                    textListItem.setText(key);
                    // The header of the first group is collapsed to zero height when no recent
                    // group precedes it.
                    if (!hasRecentContact && index == 0) {
                        textListItem.setPreferredSize(new Dimension(10, 0));
                        textListItem.setMinimumSize(textListItem.getPreferredSize());
                    }
                    this.addItem(textListItem);
                }

                for (int i = 0; i < value.size(); ++i) {
                    ContactListItem listItem = this.createContactListItem(null, value.get(i));
                    listItem.setRoundUp(false);
                    listItem.setRoundDown(false);
                    if (!isSearch(sceneMode)) {
                        listItem.setOwner(textListItem);
                        if (i == 0) {
                            listItem.setRoundUp(true);
                        }

                        if (i == value.size() - 1) {
                            listItem.setRoundDown(true);
                        }
                    } else {
                        // Search mode has no headers or owners, so rounding spans all groups as
                        // one run: only the very first and very last results round.
                        if (index == 0 && i == 0) {
                            listItem.setRoundUp(true);
                        }
                        if (index == sortMap.size() - 1 && i == value.size() - 1) {
                            listItem.setRoundDown(true);
                        }
                    }
                }
                index++;
            }
        }

        return count;
    }

    /**
     * Linear search by contact id; false for an empty list.
     */
    private boolean contain(String id, List<ContactsContact> contacts) {
        Iterator iterator = contacts.iterator();

        ContactsContact contact;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            contact = (ContactsContact) iterator.next();
        } while (!contact.getId().equals(id));

        return true;
    }

    /**
     * Re-selects the stored item if it is still in the pane and the mode is not delete or share.
     * When asked, it replays a "return" command through the handler, carrying the modifiers of the
     * AWT event being dispatched if that is an input or action event. The event may then toggle a
     * check instead of selecting if the item supports checks.
     */
    public void refreshSelectListItem(boolean fireEvent) {
        if (this.selectedListItem != null) {
            Component[] componentArray = this.getItemsPane().getComponents();
            Component[] components = componentArray;
            int length = componentArray.length;

            for (int i = 0; i < length; ++i) {
                Component component = components[i];
                FoldListItem listItem = (FoldListItem) component;
                if (sceneMode != sceneMode.DELETE && sceneMode != sceneMode.SEARCH_DELETE && sceneMode != sceneMode.SEARCH_SHARE && listItem == this.selectedListItem) {
                    listItem.setSelected(true);
                    if (fireEvent) {
                        int modifiers = 0;
                        AWTEvent currentEvent = EventQueue.getCurrentEvent();
                        if (currentEvent instanceof InputEvent) {
                            modifiers = ((InputEvent) currentEvent).getModifiers();
                        } else if (currentEvent instanceof ActionEvent) {
                            modifiers = ((ActionEvent) currentEvent).getModifiers();
                        }

                        ActionEvent e = new ActionEvent(listItem, 1001, "return", EventQueue.getMostRecentEventTime(), modifiers);
                        this.handler.actionPerformed(e);
                    }
                }
            }
        }
    }

    /**
     * Selects the first pane item for the given contact and fires "clickitem" with event id 0.
     * Recent-group items are added before letter groups, so outside search modes a recent copy
     * wins over the letter-group copy.
     */
    public void refreshData(ContactsContact contact) {
        ContactListItem listItem = null;
        Component[] componentArray = this.getItemsPane().getComponents();
        Component[] components = componentArray;
        int length = componentArray.length;

        for (int i = 0; i < length; ++i) {
            Component comp = components[i];
            if (listItem == null && comp instanceof ContactListItem) {
                ContactListItem item = (ContactListItem) comp;
                if (item.getContactItem().getContact().getId().equals(contact.getId())) {
                    listItem = item;
                    break;
                }
            }
        }

        if (listItem != null) {
            listItem.setSelected(true);
            this.selectedListItem = listItem;
            ActionEvent event = new ActionEvent(listItem, 0, "clickitem");
            this.fireActionEvent(event);
        }
    }


    /**
     * Returns the text of the first header, which is the recent-group label when that group
     * exists, or "" when there are no headers, as in search modes.
     */
    public String getFirstListItemText() {
        String text = "";
        List<FoldListItem> itemList = getItems();
        for (FoldListItem item : itemList) {
            if (item instanceof TextListItem) {
                text = ((TextListItem) item).getText();
                break;
            }
        }
        return text;
    }

    /**
     * Looks up the cache by id and creates and caches a new item of the requested class on a miss.
     * Cached or new, the item loses its children, listeners and owner and gets the id, so callers
     * must re-add a listener and owner.
     */
    private FoldListItem getOrCreateFoldListItem(String itemId, Class itemClass) {
        FoldListItem foldListItem = this.oldItemMap.get(itemId);
        if (foldListItem == null) {
            if (itemClass == TextListItem.class) {
                foldListItem = new TextListItem();
            } else if (itemClass == ContactListItem.class) {
                foldListItem = new ContactListItem();
            }

            this.oldItemMap.put(itemId, foldListItem);
        }

        foldListItem.clearChilds();
        foldListItem.clearActionListener();
        foldListItem.setOwner(null);
        foldListItem.setId(itemId);
        return foldListItem;
    }

    /**
     * Builds the id, resets the item, sets checkbox and search display for the scene mode, then
     * attaches the shared handler and appends the item to the pane.
     */
    private ContactListItem createContactListItem(String groupKey, ContactsItem contactsItem) {
        String itemId = contactsItem.getContact().getId();
        if (groupKey != null && !groupKey.isEmpty()) {
            itemId = groupKey + "_" + itemId;
        }

        ContactListItem listItem = (ContactListItem) this.getOrCreateFoldListItem(itemId, ContactListItem.class);
        // Checkboxes appear only in the delete, share and select modes, and not even there when
        // selectorMode is 4.
        if (sceneMode != SceneMode.DELETE && sceneMode != SceneMode.SEARCH_DELETE && sceneMode != SceneMode.SEARCH_SHARE &&
            sceneMode != SceneMode.SELECT && sceneMode != SceneMode.SELECT_SEARCH) {
            listItem.showCheckBox(false);
        } else {
            if (this.selectorMode == 4) {
                listItem.showCheckBox(false);
            } else {
                listItem.showCheckBox(true);
            }
        }

        if (sceneMode != SceneMode.SEARCH && sceneMode != SceneMode.SEARCH_DELETE && sceneMode != SceneMode.SEARCH_SHARE && sceneMode != SceneMode.SELECT_SEARCH) {
            listItem.setSearchMode(false);
            listItem.setSearchKeys(null);
            listItem.setHitValue(null);
        } else {
            listItem.setSearchMode(true);
            listItem.setSearchKeys(this.searchKeys);
            // Hit values are looked up by the contact object, the same key that the search used
            // when filling the map.
            Map hitValue = this.hitValueMap.get(contactsItem.getContact());
            listItem.setHitValue(hitValue);
        }

        listItem.setContactItem(contactsItem);
        listItem.addActionListener(this.handler);
        this.addItem(listItem);
        return listItem;
    }

    /**
     * Keeps the model's recent-person order and returns only people whose contact id appears in
     * allContact; a contact already added is not added again.
     */
    private List<ContactsContact> getLatestData(List<ContactsContact> allContact) {
        List<ContactPerson> latestPersons = ContactsCacheManager.getAppModel().getLatestContactPersons();
        List<ContactsContact> latestContacts = new ArrayList<>();

        for (ContactPerson person : latestPersons) {
            String contactId = person.getContactId();

            for (ContactsContact contact : allContact) {
                if (contact.getId().equals(contactId) && !latestContacts.contains(contact)) {
                    latestContacts.add(contact);
                    break;
                }
            }
        }

        return latestContacts;
    }

    /**
     * Sorts items in place by pinyin with case-sensitive String.compareTo and groups them by
     * uppercase first letter. The map keeps keys in first-seen order, and non-letter initials go
     * to a "#" group placed last. For pinyins "Liu", "Ma", "li" the sort gives Liu, Ma, li, and li
     * joins the existing L list, giving {L:[Liu, li], M:[Ma]}.
     */
    private LinkedHashMap<String, List<ContactsItem>> sortContacts(List<ContactsItem> items) {
        LinkedHashMap<String, List<ContactsItem>> result = new LinkedHashMap<>();
        Collections.sort(items, (o1, o2) -> {
            return o1.getPinyin().compareTo(o2.getPinyin());
        });

        Iterator iterator;
        String key = null;
        String otherKey = "#";
        List<ContactsItem> otherList = new ArrayList<>();

        for (iterator = items.iterator(); iterator.hasNext(); ) {
            ContactsItem contact = (ContactsItem) iterator.next();
            String pinyin = contact.getPinyin();
            // The current key is kept while the uppercased pinyin still starts with it; otherwise
            // it becomes the pinyin's first character, uppercased.
            if (key == null || !pinyin.toUpperCase().startsWith(key)) {
                key = pinyin.substring(0, 1).toUpperCase();
            }

            char charKey = key.charAt(0);
            // Any initial outside A to Z, digits included, is filed under "#".
            if (charKey < 'A' || charKey > 'Z') {
                key = otherKey;
            }

            if (otherKey.equals(key)) {
                otherList.add(contact);
            } else {
                List<ContactsItem> list = (List) result.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    result.put(key, list);
                }

                ((List) list).add(contact);
            }
        }

        if (!otherList.isEmpty()) {
            result.put(otherKey, otherList);
        }

        return result;
    }

    class Handler implements ActionListener {

        /**
         * Ignores sources that are not contact items. Click, double click and return either toggle
         * the check, for items that support checks, or record the selection and forward the
         * original event to the list's listeners. "clickcheckrect" always toggles, and any other
         * command is dropped.
         */
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String cmd = e.getActionCommand();
            if (source instanceof ContactListItem) {
                ContactListItem listItem = (ContactListItem) source;
                if (!"return".equals(cmd) && !"clickitem".equals(cmd) && !"doubleclickitem".equals(cmd)) {
                    if ("clickcheckrect".equals(cmd)) {
                        this.handleCheckItem(e, listItem);
                    }
                } else if (listItem.isSupportCheck()) {
                    this.handleCheckItem(e, listItem);
                } else {
                    selectedListItem = listItem;
                    ContactList.this.fireActionEvent(e);
                }
            }

        }


        /**
         * The new state is the opposite of the clicked item's state and is applied to every pane
         * item with the same contact id; the lambda's return only skips to the next item. In
         * select modes the cached items get it too, so copies hidden by a search keep the choice.
         * Listeners then get "checkitem".
         */
        private void handleCheckItem(ActionEvent e, ContactListItem listItem) {
            List<FoldListItem> itemList = ContactList.this.getItems();
            boolean checked = !listItem.isChecked();
            itemList.forEach((item)->{
                if (item instanceof ContactListItem) {
                    ContactListItem contactListItem = (ContactListItem) item;
                    if (contactListItem.getContactItem().getContact().getId().equals(listItem.getContactItem().getContact().getId())) {
                        item.setChecked(checked);
                        return;
                    }
                }
            });
            if (sceneMode == SceneMode.SELECT || sceneMode == SceneMode.SELECT_SEARCH) {
                ContactList.this.getOldItemMap().forEach((k, oldItem)->{
                    if (oldItem instanceof ContactListItem) {
                        ContactListItem contactListItem = (ContactListItem) oldItem;
                        if (contactListItem.getContactItem().getContact().getId().equals(listItem.getContactItem().getContact().getId())) {
                            oldItem.setChecked(checked);
                            return;
                        }
                    }
                });
            }
            ContactList.this.repaint();
            ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "checkitem");
            ContactList.this.fireActionEvent(event);
        }
    }



    public Map<String, List<Integer>> getItemYMap() {
        return this.itemYMap;
    }

    /**
     * Exposes the live cache, which the handler also updates; changes made by callers affect later
     * reloads.
     */
    public HashMap<String, FoldListItem> getOldItemMap() {
        return this.oldItemMap;
    }

    public void setSceneMode(SceneMode sceneMode) {
        this.sceneMode = sceneMode;
    }

    /**
     * Takes effect on the next loadData, which chooses between the filtered and full contact
     * lists.
     */
    public void setSelectorMode(int selectorMode) {
        this.selectorMode = selectorMode;
    }

    /**
     * True for null, for an empty list or when every key is null or empty: ["", null] gives true
     * and ["", "a"] gives false.
     */
    private boolean isEmptyKeys(List<String> searchKeys) {
        if (searchKeys != null) {
            Iterator iterator = searchKeys.iterator();

            String key;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                key = (String) iterator.next();
            } while (StringUtils.isEmpty(key));

            return false;
        } else {
            return true;
        }
    }

    /**
     * The four search scene modes; they hide headers and the recent group and turn on search
     * display in items.
     */
    private boolean isSearch(SceneMode sceneMode) {
        if (sceneMode == SceneMode.SEARCH || sceneMode == SceneMode.SEARCH_DELETE
                || sceneMode == SceneMode.SEARCH_SHARE || sceneMode == SceneMode.SELECT_SEARCH) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isSelect(int selectorMode) {
        return selectorMode == 0 ? false : true;
    }

    /**
     * Returns the keys from the latest loadData call, which may be null.
     */
    public List<String> getSearchKeys() {
        return this.searchKeys;
    }
}
