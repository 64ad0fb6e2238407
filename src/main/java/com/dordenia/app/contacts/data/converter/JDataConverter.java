/*
 * Builds contacts entities from JSONObject records and is the reverse of LDataConverter, which
 * writes the same keys. Callers get the single lazily created instance and call jsonToEntity with
 * the target class, which passes the object to one private builder per entity type. Each builder
 * reads keys with optString and optInt. Dates are parsed with DataStoreUtil.getDateFromString only
 * when the key holds a non-empty value. Int flags become booleans through getBooleanFromInt. Any
 * exception inside a builder is logged and turns the whole result into null, so a caller cannot
 * tell a bad record from an unsupported class.
 */
package com.dordenia.app.contacts.data.converter;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class JDataConverter {

  /**
   * Static logger used by every builder's catch block; it is the only place conversion failures
   * are reported.
   */
  private static Logger log = OriLog.getLogger(JDataConverter.class);
  
  /**
   * Sole instance, created on the first getInstance call and never replaced afterwards.
   */
  private static JDataConverter inst;
  
  /**
   * Synchronized so that two threads making the first call concurrently cannot each create an
   * instance; the converter holds no per-call state, so sharing one instance is enough.
   */
  public static synchronized JDataConverter getInstance() {
    if (inst == null) {
      inst = new JDataConverter();
    }
    return inst;
  }
  
  /**
   * Private so that instances can only come from getInstance.
   */
  private JDataConverter() {
    
  }
  
  /**
   * Matches the exact class with equals, so a subclass of an entity falls through to null. A null
   * object returns null before clazz is touched, but a null clazz with a non-null object throws
   * NullPointerException at the first equals. Example: jsonToEntity(json, ContactsGroup.class)
   * reaches the fourth test and returns toContactsGroup(json).
   */
  public Object jsonToEntity(JSONObject object, @SuppressWarnings("rawtypes") Class clazz) {
    if (object == null) {
      return null;
    }
    if (clazz.equals(ContactsVcard.class)) {
      return toContactsVcard(object);
    }
    if (clazz.equals(ContactsContact.class)) {
      return toContactsContact(object);
    }
    if (clazz.equals(ContactsProperty.class)) {
      return toContactsProperty(object);
    }
    if (clazz.equals(ContactsGroup.class)) {
      return toContactsGroup(object);
    }
    if (clazz.equals(ContactsGroupRelation.class)) {
      return toGroupRelation(object);
    }
    if (clazz.equals(SearchRecord.class)) {
      return toSearchRecord(object);
    }
    return null;
  }
  
  private ContactsVcard toContactsVcard(JSONObject object) {
    try {
      ContactsVcard vcard = new ContactsVcard();
      // Passing null as the default keeps a field without a value unset instead of filling it with
      // an empty string.
      vcard.setId(object.optString("id", null));
      vcard.setInfoId(object.optString("infoid", null));
      vcard.setName(object.optString("name", null));
      vcard.setGender(object.optString("gender", null));
      // LDataConverter writes "" for a missing portrait when renew is set, so the isEmpty test
      // treats that the same as null. Any other value is cast straight to byte[]; a value of
      // another type throws ClassCastException, which the catch below turns into a null vcard.
      if (object.isNull("headportrait") || object.optString("headportrait").isEmpty()) {
        // ignore
      } else {
        vcard.setHeadPortrait((byte[])object.opt("headportrait"));
      }
      vcard.setCompany(object.optString("company", null));
      vcard.setPosition(object.optString("position", null));
      vcard.setDepartment(object.optString("department", null));
      vcard.setWebsite(object.optString("website", null));
      // Empty strings are also written by LDataConverter under renew for birthday, starttime and
      // endtime, so the guard must reject them before getDateFromString sees them. A value that
      // does not parse raises an exception and loses the whole record.
      if (object.isNull("birthday") || object.optString("birthday").isEmpty()) {
        // ignore
      } else {
        vcard.setBirthday(DataStoreUtil.getDateFromString(object.optString("birthday")));
      }
      vcard.setCalendarType(object.optString("calendartype", null));
      vcard.setRemarks(object.optString("remarks", null));
      if (object.isNull("starttime") || object.optString("starttime").isEmpty()) {
        // ignore
      } else {
        vcard.setStartTime(DataStoreUtil.getDateFromString(object.optString("starttime")));
      }
      if (object.isNull("endtime") || object.optString("endtime").isEmpty()) {
        // ignore
      } else {
        vcard.setEndTime(DataStoreUtil.getDateFromString(object.optString("endtime")));
      }
      if (object.isNull("createtime") || object.optString("createtime").isEmpty()) {
        // ignore
      } else {
        vcard.setCreateTime(DataStoreUtil.getDateFromString(object.optString("createtime")));
      }
      if (object.isNull("updatetime") || object.optString("updatetime").isEmpty()) {
        // ignore
      } else {
        vcard.setUpdateTime(DataStoreUtil.getDateFromString(object.optString("updatetime")));
      }
      // Flags arrive as ints written by getIntFromBoolean on the other side; getBooleanFromInt
      // maps them back.
      vcard.setDeleted(DataStoreUtil.getBooleanFromInt(object.optInt("deleted")));
      vcard.setDefaultflag(DataStoreUtil.getBooleanFromInt(object.optInt("defaultflag")));
      return vcard;
    } catch (Exception e) {
      // Unlike the other builders, this one logs the full stack through OriLog.logStack rather
      // than the exception object.
      log.error(OriLog.logStack(e));
      return null;
    }
  }
  
  /**
   * Declared outside the try so the finished object can be returned after the block; the catch
   * returns null first, so a half-filled contact never leaves this method.
   */
  private ContactsContact toContactsContact(JSONObject object) {
    ContactsContact contact;
    try {
      contact = new ContactsContact();
      contact.setId(object.optString("id", null));
      contact.setInfoId(object.optString("infoid", null));
      contact.setType(object.optString("type", null));
      // Uses the same skip-if-null-or-empty rule as the vcard portrait, with the same
      // ClassCastException path for a value that is not a byte array.
      if (object.isNull("headportrait") || object.optString("headportrait").isEmpty()) {
        // ignore
      } else {
        contact.setHeadPortrait((byte[])object.opt("headportrait"));
      }
      contact.setGoodsName(object.optString("goodsname", null));
      contact.setName(object.optString("name", null));
      contact.setGender(object.optString("gender", null));
      if (object.isNull("birthday") || object.optString("birthday").isEmpty()) {
        // ignore
      } else {
        contact.setBirthday(DataStoreUtil.getDateFromString(object.optString("birthday")));
      }
      contact.setCalendarType(object.optString("calendartype", null));
      contact.setCompany(object.optString("company", null));
      contact.setPosition(object.optString("position", null));
      contact.setDepartment(object.optString("department", null));
      contact.setComWebsite(object.optString("comwebsite", null));
      contact.setNativePlace(object.optString("nativeplace", null));
      contact.setEduBackground(object.optString("edubackground", null));
      contact.setDegree(object.optString("degree", null));
      contact.setInterests(object.optString("interests", null));
      contact.setMeetOccasion(object.optString("meetoccasion", null));
      contact.setRemarks(object.optString("remarks", null));
      if (object.isNull("createtime") || object.optString("createtime").isEmpty()) {
        // ignore
      } else {
        contact.setCreateTime(DataStoreUtil.getDateFromString(object.optString("createtime")));
      }
      if (object.isNull("updatetime") || object.optString("updatetime").isEmpty()) {
        // ignore
      } else {
        contact.setUpdateTime(DataStoreUtil.getDateFromString(object.optString("updatetime")));
      }
      // Contacts carry only the deleted flag; unlike vcards there is no defaultflag to read.
      contact.setDeleted(DataStoreUtil.getBooleanFromInt(object.optInt("deleted")));
    } catch (Exception e) {
      log.error(e);
      return null;
    }
    return contact;
  }
  
  /**
   * Uses optString without a null default, unlike the vcard and contact builders. The sno key read
   * here is never written by LDataConverter, so JSON built there leaves sno at optString's result
   * for a missing key.
   */
  private ContactsProperty toContactsProperty(JSONObject object) {
    try {
      ContactsProperty property = new ContactsProperty();
      property.setSNO(object.optString("sno"));
      property.setId(object.optString("id"));
      property.setType(object.optString("type"));
      property.setValue(object.optString("value"));
      // The deleted flag is read as an int and mapped to a boolean like the other flags.
      property.setDeleted(DataStoreUtil.getBooleanFromInt(object.optInt("deleted")));
      return property;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }
  
  /**
   * Groups read sno, id, name and two timestamps and have no flag; timestamps use the same
   * null-or-empty guard before parsing.
   */
  private ContactsGroup toContactsGroup(JSONObject object) {
    try {
      ContactsGroup group = new ContactsGroup();
      group.setSNO(object.optString("sno"));
      group.setId(object.optString("id"));
      group.setName(object.optString("name"));
      if (object.isNull("createtime") || object.optString("createtime").isEmpty()) {
        // ignore
      } else {
        group.setCreateTime(DataStoreUtil.getDateFromString(object.optString("createtime")));
      }
      if (object.isNull("updatetime") || object.optString("updatetime").isEmpty()) {
        // ignore
      } else {
        group.setUpdateTime(DataStoreUtil.getDateFromString(object.optString("updatetime")));
      }
      return group;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }
  
  /**
   * Relations link a group id to a contact id, and their flag key is removed rather than deleted.
   */
  private ContactsGroupRelation toGroupRelation(JSONObject object) {
    try {
      ContactsGroupRelation relation = new ContactsGroupRelation();
      relation.setSNO(object.optString("sno"));
      relation.setId(object.optString("id"));
      relation.setGroupId(object.optString("groupid"));
      relation.setContactId(object.optString("contactid"));
      if (object.isNull("updatetime") || object.optString("updatetime").isEmpty()) {
        // ignore
      } else {
        relation.setUpdateTime(DataStoreUtil.getDateFromString(object.optString("updatetime")));
      }
      // optInt on removed mirrors the 0 that LDataConverter writes under renew when the flag is
      // null.
      relation.setRemoved(DataStoreUtil.getBooleanFromInt(object.optInt("removed")));
      return relation;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }
  
  /**
   * Search records carry only sno, id, content and a recordtime.
   */
  private SearchRecord toSearchRecord(JSONObject object) {
    try {
      SearchRecord record = new SearchRecord();
      record.setSNO(object.optString("sno"));
      record.setId(object.optString("id"));
      record.setContent(object.optString("content"));
      // LDataConverter writes "" for a missing recordtime under renew, so the isEmpty test keeps
      // that from being parsed as a date.
      if (object.isNull("recordtime") || object.optString("recordtime").isEmpty()) {
        // ignore
      } else {
        record.setRecordtime(DataStoreUtil.getDateFromString(object.optString("recordtime")));
      }
      return record;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }

}
