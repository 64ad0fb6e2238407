/*
 * Turns contacts entities into JSONObject records and is the counterpart of JDataConverter, using
 * the same keys except sno, which it never writes. entityToJson picks a private writer by
 * instanceof, and each writer copies fields one key at a time. Date fields go through
 * DataStoreUtil.getStringFromDate and boolean flags through getIntFromBoolean, each only when
 * non-null. The renew flag decides whether missing values get defaults. With renew set, strings
 * default to "", calendartype to "0", flags to 0 and create and update times to the current time,
 * so every key is present. Without it, null fields get no default. Any exception is logged and
 * yields null.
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

import java.util.Date;

import org.apache.log4j.Logger;

public class LDataConverter {

  /**
   * Protected and static, unlike JDataConverter's private logger; each writer's catch block
   * reports through it.
   */
  protected static Logger log = OriLog.getLogger(LDataConverter.class);
  
  /**
   * Sole instance, created on the first getInstance call.
   */
  private static LDataConverter inst;
  
  /**
   * Synchronized so that concurrent first calls still produce one instance; the writers keep no
   * state between calls.
   */
  public static synchronized LDataConverter getInstance() {
    if (inst == null) {
      inst = new LDataConverter();
    }
    return inst;
  }
  
  private LDataConverter() {
    
  }
  
  /**
   * The instanceof tests run in a fixed order, so an entity that matched more than one would go to
   * the first writer that applies. A null entity, an unknown type and a failed conversion all
   * return null. Example: a ContactsGroup with id "g1", a null name and null times, converted with
   * renew true, gives id "g1", name "" and createtime and updatetime set to the current time as
   * strings.
   */
  public JSONObject entityToJson(Object entity, boolean renew) {
    if (entity == null) {
      return null;
    }
    if (entity instanceof ContactsVcard) {
      return transContactsVcard(entity, renew);
    }
    if (entity instanceof ContactsContact) {
      return transContactsContact(entity, renew);
    }
    if (entity instanceof ContactsProperty) {
      return transContactsProperty(entity, renew);
    }
    if (entity instanceof ContactsGroup) {
      return transContactsGroup(entity, renew);
    }
    if (entity instanceof ContactsGroupRelation) {
      return transGroupRelation(entity, renew);
    }
    if (entity instanceof SearchRecord) {
      return transSearchRecord(entity, renew);
    }
    return null;
  }
  
  private JSONObject transContactsVcard(Object entity, boolean renew) {
    try {
      ContactsVcard vcard = (ContactsVcard)entity;
      JSONObject j = new JSONObject();
      // Each value is put first and then read back with isNull, so one check covers both a null
      // getter result and whatever put does with a null value; the default is only written when
      // renew asks for it.
      j.put("id", vcard.getId());
      if (j.isNull("id") && renew) {
        j.put("id", "");
      }
      j.put("infoid", vcard.getInfoId());
      if (j.isNull("infoid") && renew) {
        j.put("infoid", "");
      }
      j.put("name", vcard.getName());
      if (j.isNull("name") && renew) {
        j.put("name", "");
      }
      j.put("gender", vcard.getGender());
      if (j.isNull("gender") && renew) {
        j.put("gender", "");
      }
      // The raw byte array is stored as is, and JDataConverter casts it back. The "" default under
      // renew is the value JDataConverter's isEmpty check skips.
      j.put("headportrait", vcard.getHeadPortrait());
      if (j.isNull("headportrait") && renew) {
        j.put("headportrait", "");
      }
      j.put("company", vcard.getCompany());
      if (j.isNull("company") && renew) {
        j.put("company", "");
      }
      j.put("department", vcard.getDepartment());
      if (j.isNull("department") && renew) {
        j.put("department", "");
      }
      j.put("position", vcard.getPosition());
      if (j.isNull("position") && renew) {
        j.put("position", "");
      }
      j.put("website", vcard.getWebsite());
      if (j.isNull("website") && renew) {
        j.put("website", "");
      }
      // Dates are formatted only when non-null, so getStringFromDate is never handed a null Date.
      if (vcard.getBirthday() != null) {
        j.put("birthday", DataStoreUtil.getStringFromDate(vcard.getBirthday()));
      }
      // Birthday defaults to "" under renew, not the current time like createtime, because a
      // made-up birthday would be stored as real data.
      if (j.isNull("birthday") && renew) {
        j.put("birthday", "");
      }
      j.put("calendartype", vcard.getCalendarType());
      if (j.isNull("calendartype") && renew) {
        // calendartype defaults to the string "0", not the int 0 used for the flags below.
        j.put("calendartype", "0");
      }
      j.put("remarks", vcard.getRemarks());
      if (j.isNull("remarks") && renew) {
        j.put("remarks", "");
      }
      if (vcard.getStartTime() != null) {
        j.put("starttime", DataStoreUtil.getStringFromDate(vcard.getStartTime()));
      }
      if (j.isNull("starttime") && renew) {
        j.put("starttime", "");
      }
      if (vcard.getEndTime() != null) {
        j.put("endtime", DataStoreUtil.getStringFromDate(vcard.getEndTime()));
      }
      if (j.isNull("endtime") && renew) {
        j.put("endtime", "");
      }
      if (vcard.getCreateTime() != null) {
        j.put("createtime", DataStoreUtil.getStringFromDate(vcard.getCreateTime()));
      }
      if (j.isNull("createtime") && renew) {
        // createtime and updatetime each call new Date() separately, so under renew the two
        // defaults can differ by a few milliseconds.
        j.put("createtime", DataStoreUtil.getStringFromDate(new Date()));
      }
      if (vcard.getUpdateTime() != null) {
        j.put("updatetime", DataStoreUtil.getStringFromDate(vcard.getUpdateTime()));
      }
      if (j.isNull("updatetime") && renew) {
        j.put("updatetime", DataStoreUtil.getStringFromDate(new Date()));
      }
      if (vcard.getDeleted() != null) {
        // Stored as an int from getIntFromBoolean; the default of 0 matches what JDataConverter's
        // optInt reads back for this key.
        j.put("deleted", DataStoreUtil.getIntFromBoolean(vcard.getDeleted()));
      }
      if (j.isNull("deleted") && renew) {
        j.put("deleted", 0);
      }
      if (vcard.getDefaultflag() != null) {
        j.put("defaultflag", DataStoreUtil.getIntFromBoolean(vcard.getDefaultflag()));
      }
      if (j.isNull("defaultflag") && renew) {
        // defaultflag exists only on vcards and follows the same int encoding and 0 default as
        // deleted.
        j.put("defaultflag", 0);
      }
      return j;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }
  
  /**
   * Follows the vcard pattern over the contact's own key set: type, goodsname, comwebsite,
   * nativeplace, edubackground, degree, interests and meetoccasion. It has no starttime, endtime
   * or defaultflag.
   */
  private JSONObject transContactsContact(Object entity, boolean renew) {
    try {
      ContactsContact contact = (ContactsContact)entity;
      JSONObject j = new JSONObject();
      j.put("id", contact.getId());
      if (j.isNull("id") && renew) {
        j.put("id", "");
      }
      j.put("infoid", contact.getInfoId());
      if (j.isNull("infoid") && renew) {
        j.put("infoid", "");
      }
      j.put("type", contact.getType());
      if (j.isNull("type") && renew) {
        j.put("type", "");
      }
      // Uses the same raw byte array and "" default as the vcard portrait, so JDataConverter's
      // contact builder handles both cases.
      j.put("headportrait", contact.getHeadPortrait());
      if (j.isNull("headportrait") && renew) {
        j.put("headportrait", "");
      }
      j.put("goodsname", contact.getGoodsName());
      if (j.isNull("goodsname") && renew) {
        j.put("goodsname", "");
      }
      j.put("name", contact.getName());
      if (j.isNull("name") && renew) {
        j.put("name", "");
      }
      j.put("gender", contact.getGender());
      if (j.isNull("gender") && renew) {
        j.put("gender", "");
      }
      if (contact.getBirthday() != null) {
        j.put("birthday", DataStoreUtil.getStringFromDate(contact.getBirthday()));
      }
      if (j.isNull("birthday") && renew) {
        j.put("birthday", "");
      }
      j.put("calendartype", contact.getCalendarType());
      if (j.isNull("calendartype") && renew) {
        // Same "0" string default as on vcards, so both entity types read back alike.
        j.put("calendartype", "0");
      }
      j.put("company", contact.getCompany());
      if (j.isNull("company") && renew) {
        j.put("company", "");
      }
      j.put("department", contact.getDepartment());
      if (j.isNull("department") && renew) {
        j.put("department", "");
      }
      j.put("position", contact.getPosition());
      if (j.isNull("position") && renew) {
        j.put("position", "");
      }
      j.put("comwebsite", contact.getComWebsite());
      if (j.isNull("comwebsite") && renew) {
        j.put("comwebsite", "");
      }
      j.put("nativeplace", contact.getNativePlace());
      if (j.isNull("nativeplace") && renew) {
        j.put("nativeplace", "");
      }
      j.put("edubackground", contact.getEduBackground());
      if (j.isNull("edubackground") && renew) {
        j.put("edubackground", "");
      }
      j.put("degree", contact.getDegree());
      if (j.isNull("degree") && renew) {
        j.put("degree", "");
      }
      j.put("interests", contact.getInterests());
      if (j.isNull("interests") && renew) {
        j.put("interests", "");
      }
      j.put("meetoccasion", contact.getMeetOccasion());
      if (j.isNull("meetoccasion") && renew) {
        j.put("meetoccasion", "");
      }
      j.put("remarks", contact.getRemarks());
      if (j.isNull("remarks") && renew) {
        j.put("remarks", "");
      }
      if (contact.getCreateTime() != null) {
        j.put("createtime", DataStoreUtil.getStringFromDate(contact.getCreateTime()));
      }
      if (j.isNull("createtime") && renew) {
        // The create and update times default to now under renew; the birthday above defaults to
        // "".
        j.put("createtime", DataStoreUtil.getStringFromDate(new Date()));
      }
      if (contact.getUpdateTime() != null) {
        j.put("updatetime", DataStoreUtil.getStringFromDate(contact.getUpdateTime()));
      }
      if (j.isNull("updatetime") && renew) {
        j.put("updatetime", DataStoreUtil.getStringFromDate(new Date()));
      }
      if (contact.getDeleted() != null) {
        // A null deleted is skipped here so that getIntFromBoolean only ever receives a real
        // Boolean.
        j.put("deleted", DataStoreUtil.getIntFromBoolean(contact.getDeleted()));
      }
      if (j.isNull("deleted") && renew) {
        j.put("deleted", 0);
      }
      return j;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }
  
  /**
   * Properties write id, type, value and deleted only. sno, which JDataConverter reads, is not
   * written, so a round trip loses it.
   */
  private JSONObject transContactsProperty(Object entity, boolean renew) {
    try {
      ContactsProperty property = (ContactsProperty)entity;
      JSONObject j = new JSONObject();
      j.put("id", property.getId());
      if (j.isNull("id") && renew) {
        j.put("id", "");
      }
      j.put("type", property.getType());
      if (j.isNull("type") && renew) {
        j.put("type", "");
      }
      j.put("value", property.getValue());
      if (j.isNull("value") && renew) {
        j.put("value", "");
      }
      if (property.getDeleted() != null) {
        j.put("deleted", DataStoreUtil.getIntFromBoolean(property.getDeleted()));
      }
      if (j.isNull("deleted") && renew) {
        j.put("deleted", 0);
      }
      return j;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }
  
  /**
   * Groups have no flag key; only name and the two timestamps get defaults besides id.
   */
  private JSONObject transContactsGroup(Object entity, boolean renew) {
    try {
      ContactsGroup group = (ContactsGroup)entity;
      JSONObject j = new JSONObject();
      j.put("id", group.getId());
      if (j.isNull("id") && renew) {
        j.put("id", "");
      }
      j.put("name", group.getName());
      if (j.isNull("name") && renew) {
        j.put("name", "");
      }
      if (group.getCreateTime() != null) {
        j.put("createtime", DataStoreUtil.getStringFromDate(group.getCreateTime()));
      }
      if (j.isNull("createtime") && renew) {
        j.put("createtime", DataStoreUtil.getStringFromDate(new Date()));
      }
      if (group.getUpdateTime() != null) {
        j.put("updatetime", DataStoreUtil.getStringFromDate(group.getUpdateTime()));
      }
      if (j.isNull("updatetime") && renew) {
        j.put("updatetime", DataStoreUtil.getStringFromDate(new Date()));
      }
      return j;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }
  
  /**
   * The relation's flag is written under removed, matching the key JDataConverter reads for
   * relations.
   */
  private JSONObject transGroupRelation(Object entity, boolean renew) {
    try {
      ContactsGroupRelation relation = (ContactsGroupRelation)entity;
      JSONObject j = new JSONObject();
      j.put("id", relation.getId());
      if (j.isNull("id") && renew) {
        j.put("id", "");
      }
      j.put("groupid", relation.getGroupId());
      if (j.isNull("groupid") && renew) {
        j.put("groupid", "");
      }
      j.put("contactid", relation.getContactId());
      if (j.isNull("contactid") && renew) {
        j.put("contactid", "");
      }
      if (relation.getUpdateTime() != null) {
        j.put("updatetime", DataStoreUtil.getStringFromDate(relation.getUpdateTime()));
      }
      if (j.isNull("updatetime") && renew) {
        // The update time defaults to now under renew; relations have no createtime key.
        j.put("updatetime", DataStoreUtil.getStringFromDate(new Date()));
      }
      if (relation.getRemoved() != null) {
        j.put("removed", DataStoreUtil.getIntFromBoolean(relation.getRemoved()));
      }
      if (j.isNull("removed") && renew) {
        j.put("removed", 0);
      }
      return j;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }
  
  /**
   * recordtime defaults to "" under renew rather than the current time, so an untimed record stays
   * untimed after a round trip.
   */
  private JSONObject transSearchRecord(Object entity, boolean renew) {
    try {
      SearchRecord record = (SearchRecord)entity;
      JSONObject j = new JSONObject();
      j.put("id", record.getId());
      if (j.isNull("id") && renew) {
        j.put("id", "");
      }
      j.put("content", record.getContent());
      if (j.isNull("content") && renew) {
        j.put("content", "");
      }
      if (record.getRecordtime() != null) {
        j.put("recordtime", DataStoreUtil.getStringFromDate(record.getRecordtime()));
      }
      if (j.isNull("recordtime") && renew) {
        j.put("recordtime", "");
      }
      return j;
    } catch (Exception e) {
      // Failures here are logged without a stack trace, the same as every writer in this class.
      log.error(e);
      return null;
    }
  }
}
