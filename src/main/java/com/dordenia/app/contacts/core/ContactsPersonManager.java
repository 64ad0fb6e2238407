/*
 * Resolves people attached to explorer records against the local address book and collapses
 * duplicates so that each local contact appears once. The explorer access supplies people,
 * relation infos and per-info person maps. A person with a stored contact id is checked against
 * the contact manager first. Other people are matched through their accounts (cloud id, then
 * mobile, then email) and then through their name or another name. A matched person takes the
 * local contact's id and show name and is merged by contact id. An unmatched person stays keyed by
 * account or by name. The lazily created singleton keeps three singleton managers for all of this
 * work, and its recent-contact queries read the latest-person manager.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.toexplorer.ContactsExplorerAccess;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * <p>Description: 联系人集成ContactPerson等模型</p>
 */
public class ContactsPersonManager {
   /**
    * Only queryAllHasPersonInfos writes to this logger, when merging relation infos fails.
    */
   private Logger logger = OriLog.getLogger(ContactsPersonManager.class);
   /**
    * Created on the first getInstance call and reused after that.
    */
   private static ContactsPersonManager inst = null;
   private ContactsExplorerAccess explorerAccess;
   private ContactsContactManager contactManager;
   /**
    * Supplies the recent-contact records that the two queryLatestContactPerson methods walk in the
    * order it returns them.
    */
   private ContactLatestPersonManager latestContactManager;
   // 按sortTime降序排列
   @SuppressWarnings("rawtypes")
   private Comparator sortByTimeDesc = new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
         // A null element compares as equal to anything, so it keeps its relative position.
         if (o1 == null || o2 == null) {
            return 0;
         }
         ContactPerson person1 = (ContactPerson) o1;
         ContactPerson person2 = (ContactPerson) o2;
         long thisTime = person1.getSortTime().getTime();
         long anotherTime = person2.getSortTime().getTime();
         return (thisTime < anotherTime) ? 1 : ((thisTime == anotherTime) ? 0 : -1);
      }
   };

   /**
    * Collaborators are looked up once here; every method below uses these fields rather than
    * looking the managers up again.
    */
   private ContactsPersonManager() {
      this.explorerAccess = ContactsExplorerAccess.getInstance();
      this.contactManager = ContactsContactManager.getInstance();
      this.latestContactManager = ContactLatestPersonManager.getInstance();
   }

   /**
    * The method is synchronized so that concurrent first calls build a single instance.
    */
   public synchronized static ContactsPersonManager getInstance() {
      if (inst == null) {
         inst = new ContactsPersonManager();
      }
      return inst;
   }

   /**
    * 
    * <p>Description:判断字符串是否为空</p>
    * @param src
    * @return
    */
   public boolean isStringEmpty(String src) {
      // Whitespace-only strings count as empty, so "  " returns true, just as null does.
      return (src == null || src.trim().isEmpty());
   }

   /**
    * 
    * <p>Description:添加或合并ContactPerson(有contactid的处理)</p>
    * @param person
    * @param personList
    */
   public void addOrMergeByContactIdToPersonList(ContactPerson person, List<ContactPerson> personList) {
      boolean exist = false;
      // The size is read once; this is correct because the list only grows after the loop ends.
      int size = personList.size();
      for (int i = 0; i < size; i++) {
         ContactPerson existPerson = personList.get(i);
         if (existPerson.equalsByContactId(person)) {
            exist = true;
            existPerson.mergePerson(person);
            break;
         }
      }
      if (!exist) {
         personList.add(person);
      }
   }

   /**
    * 
    * <p>Description:添加或合并ContactPerson(by account)</p>
    * @param person
    * @param personList
    */
   public void addOrMergeByAccountToPersonList(ContactPerson person, List<ContactPerson> personList) {
      boolean exist = false;
      int size = personList.size();
      for (int i = 0; i < size; i++) {
         ContactPerson existPerson = personList.get(i);
         if (existPerson.equalsByAccount(person)) {
            exist = true;
            existPerson.mergePerson(person);
            break;
         }
      }
      if (!exist) {
         personList.add(person);
      }
   }

   /**
    * 
    * <p>Description:添加或合并ContactPerson(by name)</p>
    * @param person
    * @param personList
    */
   public void addOrMergeByNameToPersonList(ContactPerson person, List<ContactPerson> personList) {
      boolean exist = false;
      int size = personList.size();
      for (int i = 0; i < size; i++) {
         ContactPerson existPerson = personList.get(i);
         if (existPerson.equalsByName(person)) {
            exist = true;
            existPerson.mergePerson(person);
            break;
         }
      }
      if (!exist) {
         personList.add(person);
      }
   }

   /**
    * 
    * <p>Description:查询所有有记录的联系人</p>
    * @return
    * @throws Exception
    */
   public List<ContactPerson> queryAllHasInfoPersons() throws Exception {
      // Returns null, not an empty list, when the explorer has no persons, so callers must check
      // for null.
      List<ContactPerson> allPersonList = explorerAccess.queryAllHasInfoPersons();
      if (allPersonList == null || allPersonList.isEmpty()) {
         return null;
      }
      return mergeAndRelationToLocalContact(allPersonList);
   }

   /**
    * 
    * <p>Description:合并ContactPerson并关联到本地联系人</p>
    * @param allPersonList
    * @return
    */
   private List<ContactPerson> mergeAndRelationToLocalContact(List<ContactPerson> allPersonList) {
      // Sorts people into three buckets. The result list holds people tied to a local contact,
      // merged by contact id. A second list holds people with accounts but no contact, merged by
      // account. A third holds people with only a name, merged by name. The account pass then
      // resolves the second bucket and pushes its misses into the name bucket. The name pass moves
      // everything remaining into the result, so no input person is dropped.
      List<ContactPerson> ret = new ArrayList<>();
      List<ContactPerson> hasAccountList = new ArrayList<>();
      List<ContactPerson> onlyHasNameList = new ArrayList<>();
      int size = allPersonList.size();
      for (int i = 0; i < size; i++) {
         ContactPerson person = allPersonList.get(i);
         if (isStringEmpty(person.getContactId())) {// 无localContact
            if (person.isContactAccountEmpty()) {
               this.addOrMergeByNameToPersonList(person, onlyHasNameList);
            } else {
               this.addOrMergeByAccountToPersonList(person, hasAccountList);
            }
         } else { // 有localContact
            // A stored id may be a contact id or the item id of a contact's info, so the code
            // tries the id lookup first and then the info-id lookup.
            ContactsContact localContact = contactManager.getContactById(person.getContactId());
            if (localContact == null) { // a relation hands on the contact's item id
               localContact = contactManager.getContactByInfod(person.getContactId());
            }
            if (localContact != null) {
               // Overwriting the id with the local contact's own id lets a person found through an
               // info id merge with a person found through the contact id.
               person.setContactId(localContact.getId());
               person.setName(localContact.getShowName());
               this.addOrMergeByContactIdToPersonList(person, ret);
            } else {
               // The stale id is cleared so that this person is bucketed exactly like one that
               // never had an id.
               person.setContactId(null);
               if (person.isContactAccountEmpty()) {
                  this.addOrMergeByNameToPersonList(person, onlyHasNameList);
               } else {
                  this.addOrMergeByAccountToPersonList(person, hasAccountList);
               }
            }
         }
      }
      // The order matters. The account pass appends its unmatched people to onlyHasNameList, and
      // only the name pass that follows drains that list into ret. Running the name pass first
      // would leave those people out of the result.
      this.relationPersonToLocalContactByAccounts(hasAccountList, onlyHasNameList, ret);
      this.relationPersonToLocalContactByName(onlyHasNameList, ret);
      // Sorts by ContactPerson's natural ordering, so ContactPerson must be Comparable.
      Collections.sort(ret);
      return ret;
   }

   /**
    * 
    * <p>Description:relationPersonToLocalContactByAccounts</p>
    * @param hasAccountList
    * @param onlyHasNameList
    * @param ret
    */
   public void relationPersonToLocalContactByAccounts(List<ContactPerson> hasAccountList, List<ContactPerson> onlyHasNameList, List<ContactPerson> ret) {
      int size = hasAccountList.size();
      for (int i = 0; i < size; i++) {
         ContactPerson existPerson = hasAccountList.get(i);
         List<ContactsContact> contactList = this.queryContactByAllAccounts(existPerson.getContactWays());
         if (contactList == null || contactList.isEmpty()) {
            this.addOrMergeByNameToPersonList(existPerson, onlyHasNameList); // move to onlyHasNameList
         } else {
            // 该Person已在localContact中，但name可能不同，进行合并
            for (int j = 0; j < contactList.size(); j++) {
               ContactsContact localContact = contactList.get(j);
               // A full copy per contact is needed. Setting the id and name on existPerson itself
               // would make every contact after the first overwrite the same object.
               ContactPerson contactPerson = existPerson.copyFull();
               contactPerson.setContactId(localContact.getId());
               contactPerson.setName(localContact.getShowName()); // 设置名称
               this.addOrMergeByContactIdToPersonList(contactPerson, ret);
            }
         }
      }
   }

   /**
    * 
    * <p>Description:查找同名者</p>
    * @param onlyHasNameList
    * @param ret
    */
   public void relationPersonToLocalContactByName(List<ContactPerson> onlyHasNameList, List<ContactPerson> ret) {
      int size = onlyHasNameList.size();
      for (int i = 0; i < size; i++) {
         ContactPerson existPerson = onlyHasNameList.get(i);
         this.findLocalContactByName(existPerson, onlyHasNameList, ret, true);
      }
   }

   /**
    * 
    * <p>Description:根据name查找联系人以及其通讯录</p>
    * @param existPerson：既有名称也有别名ContactPerson会拆解为多个个体
    * @param ret
    */
   private void findLocalContactByName(ContactPerson existPerson, List<ContactPerson> onlyHasNameList, List<ContactPerson> ret, boolean appendAnotherName) {
      List<ContactsContact> contactList = getContactsByNameAndAnotherName(existPerson.getName());
      if (contactList == null || contactList.isEmpty()) {
         this.addOrMergeByNameToPersonList(existPerson, ret);
         if (appendAnotherName && existPerson.getAnotherNameList() != null && !existPerson.getAnotherNameList().isEmpty()) {
            for (int j = 0; j < existPerson.getAnotherNameList().size(); j++) {
               ContactPerson copyFull = existPerson.copyFull();
               copyFull.setName(existPerson.getAnotherNameList().get(j));
               // Passing false stops the recursion, so an alias copy never expands its own alias
               // list again.
               this.findLocalContactByName(copyFull, onlyHasNameList, ret, false);
            }
         }
      } else {
         // 该Person已在localContact中，但name可能不同，进行合并
         for (int j = 0; j < contactList.size(); j++) {
            ContactsContact localContact = contactList.get(j);
            ContactPerson contactPerson = existPerson.copyFull();
            contactPerson.setContactId(localContact.getId());
            contactPerson.setName(localContact.getShowName()); // 设置名称
            this.addOrMergeByContactIdToPersonList(contactPerson, ret);
         }
      }
   }

   /**
    * 
    * <p>Description:先按照name/anothername进行查找</p>
    * @param name
    * @return
    */
   public List<ContactsContact> getContactsByNameAndAnotherName(String name) {
      // Alias matches are consulted only when the exact-name lookup returns null or an empty list.
      // Any name match therefore hides contacts that match only by alias.
      List<ContactsContact> contactList = contactManager.getContactsByName(name);
      if (contactList == null || contactList.isEmpty()) {
         contactList = contactManager.getContactsByAnotherName(name);
      }
      return contactList;
   }

   /**
    * 
    * <p>Description:获取ContactWay中的accounts(根据channelType)</p>
    * @param channelTypeFind
    * @param contactWays
    * @return
    */
   private List<String> getChannelAccounts(ChannelType channelTypeFind, List<ContactWay> contactWays) {
      // Returns the accounts of the first ContactWay with the requested channel type; later ways
      // of the same type are ignored. Returns null when no way has that type.
      if (contactWays == null || contactWays.isEmpty()) {
         return null;
      }
      for (int i = 0; i < contactWays.size(); i++) {
         ContactWay contactWay = contactWays.get(i);
         ChannelType channelType = contactWay.getChannelType();
         if (channelType != null && channelType.equals(channelTypeFind)) {
            return contactWay.getAccounts();
         }
      }
      return null;
   }

   /**
    * 
    * <p>Description:添加到ret中(判断重复)</p>
    * @param contactList
    * @param ret
    */
   private void addToContactList(List<ContactsContact> contactList, List<ContactsContact> ret) {
      // contactList must not be null. Duplicates are detected through ret.contains, that is
      // through ContactsContact.equals, at a cost of one scan of ret per contact.
      if (!contactList.isEmpty()) {
         contactList.forEach(contact -> {
            if (!ret.contains(contact)) {
               ret.add(contact);
            }
         });
      }
   }

   /**
    * 
    * @param contactWays
    * @return
    */
   public List<ContactsContact> queryContactByAllAccounts(List<ContactWay> contactWays) {
      // The result is the union of contacts found by every cloud id, then every mobile number,
      // then every email, with duplicates removed and first-found order kept. Null or empty ways
      // give null, while ways with no match give an empty list, so callers check for both.
      if (contactWays == null || contactWays.isEmpty()) {
         return null;
      }
      List<ContactsContact> ret = new ArrayList<>();
      // cydowid
      List<String> accounts = this.getChannelAccounts(ChannelType.CYDOWCLOUD, contactWays);
      if (accounts != null && !accounts.isEmpty()) {
         for (int j = 0; j < accounts.size(); j++) {
            String cydowid = accounts.get(j);
            List<ContactsContact> contactList = contactManager.getContactsByCydowid(cydowid);
            this.addToContactList(contactList, ret);
         }
      }
      // 手机号码
      accounts = this.getChannelAccounts(ChannelType.MOBILE, contactWays);
      if (accounts != null && !accounts.isEmpty()) {
         for (int j = 0; j < accounts.size(); j++) {
            String phoneno = accounts.get(j);
            List<ContactsContact> contactList = contactManager.getContactsByPhone(phoneno);
            this.addToContactList(contactList, ret);
          }
      }
      // 邮箱地址
      accounts = this.getChannelAccounts(ChannelType.EMAIL, contactWays);
      if (accounts != null && !accounts.isEmpty()) {
         for (int j = 0; j < accounts.size(); j++) {
            String email = accounts.get(j);
            List<ContactsContact> contactList = contactManager.getContactsByEmail(email);
            this.addToContactList(contactList, ret);
         }
      }
      return ret;
   }

   /**
    * 
    * <p>Description:按账号依次查询，返回第一个匹配账号的ContactsContact列表</p>
    * @param contactWays
    * @return
    */
   public List<ContactsContact> queryContactByOneAccount(List<ContactWay> contactWays) {
      // Searches channels in a fixed priority and stops at the first single account that yields
      // any contact. For example, if a phone number matches two contacts and an email matches one,
      // only the two phone matches come back. Each lookup result must be non-null, because isEmpty
      // is called on it directly.
      if (contactWays == null || contactWays.isEmpty()) {
         return null;
      }
      List<ContactsContact> contactList = null;
      // cydowid
      List<String> accounts = this.getChannelAccounts(ChannelType.CYDOWCLOUD, contactWays);
      if (accounts != null && !accounts.isEmpty()) {
         for (int j = 0; j < accounts.size(); j++) {
            String cydowid = accounts.get(j);
            contactList = contactManager.getContactsByCydowid(cydowid);
            if (!contactList.isEmpty()) {
               return contactList;
            }
         }
      }
      // 手机号码
      accounts = this.getChannelAccounts(ChannelType.MOBILE, contactWays);
      if (accounts != null && !accounts.isEmpty()) {
         for (int j = 0; j < accounts.size(); j++) {
            String phoneno = accounts.get(j);
            contactList = contactManager.getContactsByPhone(phoneno);
            if (!contactList.isEmpty()) {
               return contactList;
            }
         }
      }
      // 邮箱地址
      accounts = this.getChannelAccounts(ChannelType.EMAIL, contactWays);
      if (accounts != null && !accounts.isEmpty()) {
         for (int j = 0; j < accounts.size(); j++) {
            String email = accounts.get(j);
            contactList = contactManager.getContactsByEmail(email);
            if (!contactList.isEmpty()) {
               return contactList;
            }
         }
      }
      // This is reached only when nothing matched. It returns the last list looked up, which is
      // empty, or null when the ways carry no cloud, mobile or email accounts.
      return contactList;
   }

   /**
    * 
    * <p>Description:queryContactsContactByContactWays</p>
    * @param contactWays
    * @return
    */
   public ContactsContact queryOneContactByContactWays(List<ContactWay> contactWays) {
      // Picks the contact with the newest updateTime among the matches for the first matching
      // account, and returns null when there is no match.
      List<ContactsContact> contactList = this.queryContactByOneAccount(contactWays);
      if (contactList != null && !contactList.isEmpty()) {
         ContactsContact localContact = null;
         for (int j = 0; j < contactList.size(); j++) {
            ContactsContact contact = contactList.get(j);
            if (localContact == null) {
               localContact = contact;
            } else {
               // The comparison uses a strict after, so ties keep the earlier contact. With update
               // times 5, 9 and 9, the first contact with 9 wins.
               if (contact.getUpdateTime().after(localContact.getUpdateTime())) {
                  localContact = contact;
               }
            }
         }
         return localContact;
      }
      return null;
   }

   /**
    * 
    * <p>Description:根据账号等渠道方式，查找localContact(有最新的优先)</p>
    * @param person
    */
   public void matchLocalContactByAccount(ContactPerson person) {
      // When the accounts find no contact, the name or another name is tried instead. A hit
      // overwrites the person's id and name in place; a miss on both leaves the person as it was.
      ContactsContact localContact = this.queryOneContactByContactWays(person.getContactWays());
      if (localContact == null) {
         this.matchLocalContactByName(person);
      } else {
         person.setContactId(localContact.getId());
         person.setName(localContact.getShowName());
      }
   }

   private void matchLocalContactOnlyAccount(ContactPerson person) {
      // Uses the same account lookup as matchLocalContactByAccount, but without the name fallback,
      // so an unmatched person keeps its own name and no id.
      ContactsContact localContact = this.queryOneContactByContactWays(person.getContactWays());
      if (localContact != null) {
         person.setContactId(localContact.getId());
         person.setName(localContact.getShowName());
      }
   }

   /**
    * 
    * <p>Description:根据全名/或别名，查找localContact(有最新的优先)</p>
    * @param person
    */
   public void matchLocalContactByName(ContactPerson person) {
      // Among contacts matched by name, or by alias when no name matches, the most recently
      // updated one is chosen, with ties keeping the earlier one.
      List<ContactsContact> contactList = this.getContactsByNameAndAnotherName(person.getName());
      if (contactList != null && !contactList.isEmpty()) {
         ContactsContact localContact = null;
         for (int j = 0; j < contactList.size(); j++) {
            ContactsContact contact = contactList.get(j);
            if (localContact == null) {
               localContact = contact;
            } else {
               if (contact.getUpdateTime().after(localContact.getUpdateTime())) {
                  localContact = contact;
               }
            }
         }
         person.setContactId(localContact.getId());
         person.setName(localContact.getShowName());
      }
   }

   /**
    * 
    * <p>Description:根据账号等渠道方式，查找localContact(提产使用联系人名称显示)</p>
    * @param personList
    * @return
    */
   public List<ContactPerson> matchLocalContactByAccountOrName(List<ContactPerson> personList) {
      // Resolves each person in place and then filters duplicates, using one map for both names
      // and contact ids. A person tied to a contact is kept only for the first occurrence of that
      // contact id. An unmatched person without accounts is kept only for the first occurrence of
      // its name. An unmatched person with accounts is always kept. For example, with P1 resolving
      // to c1, P2 resolving to c1, and two unmatched name-only people both called N, the result is
      // P1 and the first N.
      List<ContactPerson> ret = new ArrayList<>();
      Map<String, Boolean> mapExistPerson = new HashMap<>();
      int size = personList.size();
      for (int i = 0; i < size; i++) {
         ContactPerson person = personList.get(i);
         if (this.isStringEmpty(person.getContactId())) {
            // 根据accounts查找有无localContact
            if (person.isContactAccountEmpty()) {
               this.matchLocalContactByName(person);
            } else {
               this.matchLocalContactByAccount(person);
            }
         } else {
            // 有localContact则更新名称
            ContactsContact localContact = contactManager.getContactById(person.getContactId());
            if (localContact != null) {
               person.setName(localContact.getShowName());
            } else {
               // 原localContact不存在了，抹去
               person.setContactId(null);
               if (person.isContactAccountEmpty()) {
                  this.matchLocalContactByName(person);
               } else {
                  this.matchLocalContactByAccount(person);
               }
            }
         }
         if (this.isStringEmpty(person.getContactId())) {
            // 按照无localContact处理，再分为有accounts or no accounts
            if (person.isContactAccountEmpty()) {
               // The name is the duplicate key here, so two unmatched people with the same name
               // collapse into the first one.
               if (!mapExistPerson.containsKey(person.getName())) {
                  ret.add(person);
                  mapExistPerson.put(person.getName(), true);
               }
            } else {
               // Unmatched people that have accounts bypass the map, so duplicates among them
               // remain.
               ret.add(person);
            }
         } else {
            // 有localContact要看重复性
            if (!mapExistPerson.containsKey(person.getContactId())) {
               ret.add(person);
               mapExistPerson.put(person.getContactId(), true);
            }
         }
      }
      return ret;
   }

   /**
    * 
    * <p>Description:matchLocalContactOnlyByAccount(仅使用联系人账号显示不用别名)</p>
    * @param personList
    * @return
    */
   public List<ContactPerson> matchLocalContactOnlyByAccount(List<ContactPerson> personList) {
      // Mirrors matchLocalContactByAccountOrName with the same filtering rules, but never matches
      // by name or alias. A person without a stored id and without accounts keeps its original
      // name.
      List<ContactPerson> ret = new ArrayList<>();
      Map<String, Boolean> mapExistPerson = new HashMap<>();
      int size = personList.size();
      for (int i = 0; i < size; i++) {
         ContactPerson person = personList.get(i);
         if (this.isStringEmpty(person.getContactId())) {
            // 根据accounts查找有无localContact，不按照名称/别名去匹配
            if (!person.isContactAccountEmpty()) {
               // A person with accounts but no account match keeps its own name and no contact id.
               // Persons without any account skip local matching entirely.
               this.matchLocalContactOnlyAccount(person);
            }
         } else {
            // 有localContact则更新名称
            ContactsContact localContact = contactManager.getContactById(person.getContactId());
            if (localContact != null) {
               person.setName(localContact.getShowName());
            } else {
               // 原localContact不存在了，抹去
               person.setContactId(null);
               if (!person.isContactAccountEmpty()) {
                  this.matchLocalContactOnlyAccount(person);
               }
            }
         }
         if (this.isStringEmpty(person.getContactId())) {
            // 按照无localContact处理，再分为有accounts or no accounts
            if (person.isContactAccountEmpty()) {
               if (!mapExistPerson.containsKey(person.getName())) {
                  ret.add(person);
                  mapExistPerson.put(person.getName(), true);
               }
            } else {
               ret.add(person);
            }
         } else {
            // 有localContact要看重复性
            if (!mapExistPerson.containsKey(person.getContactId())) {
               ret.add(person);
               mapExistPerson.put(person.getContactId(), true);
            }
         }
      }
      return ret;
   }

   /**
    * 
    * <p>Description:判断person是否为当前登录用户本人</p>
    * @param person
    * @param allNames
    * @return
    */
   private boolean isUserSelf(ContactPerson person, List<String> allNames) {
      // When any contact way carries accounts, the decision rests only on whether one of those
      // accounts equals the current user id, and names are ignored. The trimmed name is compared
      // against allNames only when the person has no contact ways, or when none of its ways has
      // accounts.
      boolean ret = false;
      List<ContactWay> contactWays = person.getContactWays();
      if (contactWays != null && !contactWays.isEmpty()) {
         String userid = null;
         DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
         if (currentUser != null) {
            userid = currentUser.getUserId();
         }
         // Without a logged-in user id, a person with contact ways is never taken as the user. A
         // person with no contact ways skips this check and still goes to the name comparison.
         if (userid == null) {
            return false;
         }
         boolean hasAccount = false;
         for (int i = 0; i < contactWays.size(); i++) {
            ContactWay contactWay = contactWays.get(i);
            if (contactWay.getAccounts() != null && !contactWay.getAccounts().isEmpty()) {
               hasAccount = true;
               if (contactWay.getAccounts().contains(userid)) {
                  return true;
               }
            }
         }
         if (hasAccount) {
            // 有账号，但不含当前用户id，不从姓名判断
            return false;
         }
      }
      String name = person.getName();
      if (name != null && !name.trim().isEmpty()) {
         name = name.trim();
         if (allNames.contains(name)) {
            ret = true;
         }
      }
      return ret;
   }

   /**
    * 
    * <p>Description:获取当前用户的所有名称等</p>
    * @return
    */
   private List<String> getAllUserSelfNames() {
      // Gathers the names that identify the current user. It starts from the vCard names and
      // appends the user's full name, when that is non-empty, and the names of local contacts
      // linked to the user's cloud id. Without a current user, only the vCard names remain. The
      // list may contain duplicates, which the contains check in isUserSelf tolerates.
      DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
      List<String> allNames = ContactsVcardManager.getInstance().getAllVcardNames();
      if (currentUser != null) {
         if (currentUser.getFullName() != null && !currentUser.getFullName().isEmpty()) {
            allNames.add(currentUser.getFullName());
         }
         List<String> contactNamesByCydowid = ContactsContactManager.getInstance().getContactNamesByCydowid(currentUser.getUserId());
         allNames.addAll(contactNamesByCydowid);
      }
      return allNames;
   }

   /**
    * 
    * <p>Description:取得联系人名称连起来</p>
    * @param personList
    * @return
    */
   private String getPersonNames(List<ContactPerson> personList) {
      if (personList == null || personList.isEmpty()) {
         return "";
      }
      // Joins the names with a full-width comma and no trailing separator, so A, B and C give
      // "A，B，C". A null name is concatenated as the text "null".
      String name = "";
      int size = personList.size();
      for (int i = 0; i < size; i++) {
         name += personList.get(i).getName();
         if (i != size - 1) {
            name += "，";
         }
      }
      return name;
   }

   /**
    * 
    * <p>Description:queryAllHasPersonSocialRecords</p>
    * @return
    * @throws Exception
    */
   public List<ContactRelationInfo> queryAllHasPersonSocialRecords() throws Exception {
      // For each relation info with people, builds a display list in the info detail from copies
      // matched by account only. The info's own person list is then replaced with its
      // account-or-name match, and the stored personal-affiliation record is rebuilt from current
      // contacts. A null or empty explorer result is returned unchanged, not converted to null.
      List<ContactRelationInfo> ret = explorerAccess.queryAllHasPersonSocialRecords();
      if (ret == null || ret.isEmpty()) {
         return ret;
      }
      // The current user's names are computed once, before the loop, and reused for every record's
      // self check.
      List<String> allNames = this.getAllUserSelfNames();
      String keyPersonAffi = "person_affipersonal";
      List<ContactPerson> personListDetailShow = null;
      // 关联联系人
      int size = ret.size();
      for (int i = 0; i < size; i++) {
         ContactRelationInfo relInfo = ret.get(i);
         List<ContactPerson> personList = relInfo.getPersonList();
         if (personList != null && !personList.isEmpty()) {
            JSONObject infoDetail = relInfo.getInfoDetail();
            // Both matching passes change people in place, so the display list works on copies.
            // Without the copies, account-only matching would alter the people that the next
            // account-or-name pass reads.
            personListDetailShow = new ArrayList<>();
            for (int j = 0; j < personList.size(); j++) {
               personListDetailShow.add(personList.get(j).copyFull());
            }
            personListDetailShow = this.matchLocalContactOnlyByAccount(personListDetailShow);
            infoDetail.put("personListDetailShow", personListDetailShow);

            // 联系人按照账号或名称匹配
            relInfo.setPersonList(this.matchLocalContactByAccountOrName(personList));

            // The flag defaults to false. One affiliated person shows it only when that person is
            // not the current user, while several people always show it. For example, a record
            // naming just the user leaves it false.
            infoDetail.put("showAffipersonal", false);
            if (!infoDetail.isNull(keyPersonAffi)) {
               // 重新按照现在ContactsContact来更新
               JSONArray recordPersonArray = (JSONArray) infoDetail.opt(keyPersonAffi);
               if (recordPersonArray != null && recordPersonArray.length() > 0) {
                  List<ContactPerson> recordPersonList = recordPersonArray.getList();
                  recordPersonList = this.matchLocalContactOnlyByAccount(recordPersonList);
                  // The raw record is replaced with the matched people, and "affipersonal" gets
                  // their names joined for display.
                  infoDetail.put(keyPersonAffi, recordPersonList);
                  infoDetail.put("affipersonal", getPersonNames(recordPersonList));
                  if (recordPersonList.size() == 1) {
                     if (!this.isUserSelf(recordPersonList.get(0), allNames)) {
                        infoDetail.put("showAffipersonal", true);
                     }
                  } else {
                     infoDetail.put("showAffipersonal", true);
                  }
               }
            }
         }
      }
      return ret;
   }

   /**
    * 
    * <p>Description:queryAllHasPersonInfos(社会关系)</p>
    * @return
    * @throws Exception
    */
   public List<ContactRelationInfo> queryAllHasPersonInfos() throws Exception {
      // Returns null when the explorer has no infos. Otherwise each info's people are resolved and
      // infos sharing an infoid are merged. An exception stops the loop and is logged, and the
      // infos merged so far are still sorted and returned.
      List<ContactRelationInfo> allHasPersonInfos = explorerAccess.queryAllHasPersonInfos();
      if (allHasPersonInfos == null || allHasPersonInfos.isEmpty()) {
         return null;
      }
      List<ContactRelationInfo> ret = new ArrayList<ContactRelationInfo>();
      try {
         // 合并InfoList+ContactPerson关联
         int size = allHasPersonInfos.size();
         for (int i = 0; i < size; i++) {
            ContactRelationInfo relInfo = allHasPersonInfos.get(i);
            this.addOrMergeToInfoList(relInfo, ret);
         }
      } catch (Exception ex) {
         this.logger.error(OriLog.logStack(ex));
      }
      Collections.sort(ret);
      return ret;
   }

   /**
    * 
    * <p>Description:合并socialRelationInfo</p>
    * @param relInfo
    * @param ret
    */
   public void addOrMergeToInfoList(ContactRelationInfo relInfo, List<ContactRelationInfo> ret) {
      List<ContactPerson> personList = relInfo.getPersonList();
      // The people are resolved before the duplicate check, so a merged info combines person lists
      // that have already been linked to local contacts.
      personList = this.mergeAndRelationToLocalContact(personList);
      relInfo.setPersonList(personList);
      boolean exist = false;
      int size = ret.size();
      for (int i = 0; i < size; i++) {
         ContactRelationInfo relInfoExist = ret.get(i);
         // relInfo's infoid must be non-null, because equals is called on it.
         if (relInfo.getInfoid().equals(relInfoExist.getInfoid())) { // 有键的关联记录
            exist = true;
            relInfoExist.mergeInfo(relInfo);
            break;
         }
      }
      if (!exist) {// 无键的关联记录
         ret.add(relInfo);
      }
   }

   /**
    * 
    * <p>Description:查询infoid关联的ContactPersons(by personid)</p>
    * @param infoidList
    * @return
    */
   public Map<String, List<ContactPerson>> queryPersonsByInfoidList(List<String> infoidList) {
      // Replaces each non-empty person list with its account-or-name match. Only the values of
      // existing keys are written while iterating, so the key set never changes. Null or empty
      // lists stay as they are, and a null map from the explorer gives null.
      Map<String, List<ContactPerson>> infoidToPersonMapObj = this.explorerAccess.queryPersonsByInfoidList(infoidList);
      if (infoidToPersonMapObj == null) {
         return null;
      }
      Set<Map.Entry<String, List<ContactPerson>>> entrySet = infoidToPersonMapObj.entrySet();
      for (Map.Entry<String, List<ContactPerson>> entry : entrySet) {
         List<ContactPerson> personList = entry.getValue();
         if (personList != null && !personList.isEmpty()) {
            infoidToPersonMapObj.put(entry.getKey(), this.matchLocalContactByAccountOrName(personList));
         }
      }
      return infoidToPersonMapObj;
   }

   /**
    * 
    * <p>Description:收到的分享是谁分享给我的</p>
    * @param infoidList
    * @return
    */
   public Map<String, List<ContactPerson>> queryShareFromPersonsByInfoidList(List<String> infoidList) {
      // Same resolution as queryPersonsByInfoidList, applied to the people who shared each info
      // with the current user.
      Map<String, List<ContactPerson>> infoidToPersonMapObj = this.explorerAccess.queryShareFromPersonsByInfoidList(infoidList);
      if (infoidToPersonMapObj == null) {
         return null;
      }
      Set<Map.Entry<String, List<ContactPerson>>> entrySet = infoidToPersonMapObj.entrySet();
      for (Map.Entry<String, List<ContactPerson>> entry : entrySet) {
         List<ContactPerson> personList = entry.getValue();
         if (personList != null && !personList.isEmpty()) {
            infoidToPersonMapObj.put(entry.getKey(), this.matchLocalContactByAccountOrName(personList));
         }
      }
      return infoidToPersonMapObj;
   }

   /**
    * 
    * <p>Description:查询关联社会关系</p>
    * @param contactId
    * @return
    */
   public List<ContactRelationInfo> querySocialRecordsByContactid(String contactId) {
      return this.explorerAccess.querySocialRecordsByContactid(contactId);
   }

   /**
    * 
    * <p>Description:根据关联人员查询日程</p>
    * @param contactId
    * @return
    */
   public List<String> queryTodoInfoidsByContactid(String contactId) {
      return this.explorerAccess.queryTodoInfoidsByContactid(contactId);
   }

   /**
    * 
    * <p>Description:查询分享给他人的event所属的人员清单(且去重)</p>
    * @return
    */
   public List<ContactPerson> querySharetoPersonsOfTodo() {
      // Returns null when there are no share targets. Otherwise the people are resolved and merged
      // so that each local contact appears once, then sorted.
      List<ContactPerson> querySharetoPersonsOfTodo = this.explorerAccess.querySharetoPersonsOfTodo();
      if (querySharetoPersonsOfTodo == null || querySharetoPersonsOfTodo.isEmpty()) {
         return null;
      }
      return this.mergeAndRelationToLocalContact(querySharetoPersonsOfTodo);
   }

   /**
    * 
    * <p>Description:查询他人分享给我的event所属的人员清单(且去重)</p>
    * @return
    */
   public List<ContactPerson> querySharefromPersonsOfTodo() {
      // Works like querySharetoPersonsOfTodo, but for the people who shared events with the
      // current user.
      List<ContactPerson> querySharefromPersonsOfTodo = this.explorerAccess.querySharefromPersonsOfTodo();
      if (querySharefromPersonsOfTodo == null || querySharefromPersonsOfTodo.isEmpty()) {
         return null;
      }
      return this.mergeAndRelationToLocalContact(querySharefromPersonsOfTodo);
   }

   /**
    * 
    * <p>Description:根据contactId找到有文件的ContactPerson</p>
    * @param contactId
    * @param allHasFilePersons
    * @return
    */
   private ContactPerson getContactPersonByContactId(String contactId, List<ContactPerson> allHasFilePersons) {
      // Returns the first person whose non-empty contact id equals contactId, or null if there is
      // none. contactId must not be null.
      int size = allHasFilePersons.size();
      for (int i = 0; i < size; i++) {
         ContactPerson person = allHasFilePersons.get(i);
         if (!isStringEmpty(person.getContactId()) && contactId.equals(person.getContactId())) {
            return person;
         }
      }
      return null;
   }

   /**
    * 
    * <p>Description:添加到结果集</p>
    * @param contactId
    * @param latestRecord
    * @param ret
    * @param allHasFilePersons
    */
   private void addToContactPersonResultList(String contactId, ContactsLatestPerson latestRecord, List<ContactPerson> ret,
         List<ContactPerson> allHasFilePersons) {
      // 如果结果集中存在，则不再处理
      boolean exist = ret.stream().anyMatch(record -> {
         // Every entry in ret has a non-empty contact id, because both branches below add only
         // such people, so this equals call cannot hit a null id.
         return record.getContactId().equals(contactId);
      });
      // The first recent record for a contact wins; later records for the same contact are
      // skipped.
      if (exist) {
         return;
      }
      // With no file list, a new person is built from the local contact, and its sortTime is set
      // to the record's event time. With a file list, only contacts present in it are added, and
      // the existing person object is reused without changing its sortTime.
      if (allHasFilePersons == null) {
         ContactsContact contact = contactManager.getContactById(contactId);
         if (contact != null) {
            ContactPerson contactPerson = new ContactPerson(contact.getShowName(), contactId);
            contactPerson.setSortTime(latestRecord.getEventTime());
            ret.add(contactPerson);
         }
      } else { // 需要判断联系人是否有文件
         // 如果没有文件不参考加入
         ContactPerson existPerson = this.getContactPersonByContactId(contactId, allHasFilePersons);
         if (existPerson != null) {
            ret.add(existPerson);
         }
      }
   }

   /**
    * 
    * @param channelType
    * @param channelAccount
    * @return
    */
   private ContactsContact matchOneLocalContactByChannelAccount(ChannelType channelType, String channelAccount) {
      // Wraps one account in a single ContactWay for the first-match lookup. Only cloud, mobile
      // and email channels are searched there, so any other channel type yields null.
      ContactWay contactWay = new ContactWay();
      contactWay.setChannelType(channelType);
      List<String> accounts = new ArrayList<>();
      accounts.add(channelAccount);
      contactWay.setAccounts(accounts);
      return this.queryOneContactByContactWays(Arrays.asList(contactWay));
   }

   /**
    * 
    * <p>Description:查询最近的联系人</p>
    * @param limit
    * @return
    */
   public List<ContactPerson> queryLatestContactPerson(int limit) {
      // Walks the recent records in the manager's order and returns at most limit people. A stored
      // contact id that still exists is used directly. A missing or stale id falls back to
      // matching the record's channel account, except for LOCAL_INFO records, which are skipped.
      // The manager must return a non-null list.
      List<ContactsLatestPerson> latestContactList = latestContactManager.getAllLatestContactPerson();
      List<ContactPerson> ret = new ArrayList<>();
      if (latestContactList.isEmpty()) {
         return ret;
      }
      int size = latestContactList.size();
      for (int i = 0; i < size; i++) {
         ContactsLatestPerson record = latestContactList.get(i);
         if (!this.isStringEmpty(record.getLocalContactid())) {
            if (this.contactManager.isExistContact(record.getLocalContactid())) {
               this.addToContactPersonResultList(record.getLocalContactid(), record, ret, null);
            } else if (!record.getChannelType().equals(ChannelType.LOCAL_INFO)) {
               // 从最新的人员的消息可以查询到最新的普通联系人Id
               ContactsContact localContact = this.matchOneLocalContactByChannelAccount(record.getChannelType(), record.getChannelAccount());
               if (localContact != null) {
                  this.addToContactPersonResultList(localContact.getId(), record, ret, null);
               }
            }
         } else { // 人员没有找到联系人id
            if (!record.getChannelType().equals(ChannelType.LOCAL_INFO)) {
               ContactsContact localContact = this.matchOneLocalContactByChannelAccount(record.getChannelType(), record.getChannelAccount());
               if (localContact != null) {
                  this.addToContactPersonResultList(localContact.getId(), record, ret, null);
               }
            }
         }
         // 不再加入超出数量的
         if (ret.size() == limit) {
            break;
         }
      }
      return ret;
   }

   /**
    * 
    * <p>Description:queryLatestContactPersonHasFile</p>
    * @param limit
    * @param allHasFilePersons
    * @return
    */
   public List<ContactPerson> queryLatestContactPersonHasFile(int limit, List<ContactPerson> allHasFilePersons) {
      List<ContactPerson> ret = new ArrayList<>();
      // This returns before reading any recent records, so an absent file list always gives an
      // empty result.
      if (allHasFilePersons == null || allHasFilePersons.isEmpty()) {
         return ret;
      }
      List<ContactsLatestPerson> latestContactList = latestContactManager.getAllLatestContactPerson();
      // Follows the same record walk and limit rule as queryLatestContactPerson, but adds only
      // contacts that appear in allHasFilePersons, returning those same person objects.
      int size = latestContactList.size();
      for (int i = 0; i < size; i++) {
         ContactsLatestPerson record = latestContactList.get(i);
         if (!this.isStringEmpty(record.getLocalContactid())) {
            if (this.contactManager.isExistContact(record.getLocalContactid())) {
               this.addToContactPersonResultList(record.getLocalContactid(), record, ret, allHasFilePersons);
            } else if (!record.getChannelType().equals(ChannelType.LOCAL_INFO)) {
               // 从最新的人员的消息可以查询到最新的普通联系人Id
               ContactsContact localContact = this.matchOneLocalContactByChannelAccount(record.getChannelType(), record.getChannelAccount());
               if (localContact != null) {
                  this.addToContactPersonResultList(localContact.getId(), record, ret, allHasFilePersons);
               }
            }
         } else { // 人员没有找到联系人id
            if (!record.getChannelType().equals(ChannelType.LOCAL_INFO)) {
               ContactsContact localContact = this.matchOneLocalContactByChannelAccount(record.getChannelType(), record.getChannelAccount());
               if (localContact != null) {
                  this.addToContactPersonResultList(localContact.getId(), record, ret, allHasFilePersons);
               }
            }
         }
         // 不再加入超出数量的
         if (ret.size() == limit) {
            break;
         }
      }
      return ret;
   }
}
