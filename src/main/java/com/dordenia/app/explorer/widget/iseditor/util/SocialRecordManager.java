/*
 * Builds and opens social-record info snippets, which are all created from the template code
 * "1379" and hold a "protagonist" person list in their main structure. createSocialRecordInfo
 * fills a snippet through initSocialRecordInfo, runs the save conflict check and then stores it;
 * the createSocialRecordNewEditor overloads and the two createFirst methods instead hand a
 * prefilled snippet, a template code or an info id to OISEditorFactory to get an editor frame.
 * addPrimarySlaveryRelation links a stored social record to another info in both directions. The
 * class keeps no state except its lazily created single instance.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.constant.SocialRecordEventType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 交往记录的特有的处理机制
 */
public class SocialRecordManager {
    /**
     * Created on the first getInstance call and returned by every later call, since the
     * constructor is private.
     */
    private static SocialRecordManager ince;

    private SocialRecordManager() {
    }

    public static SocialRecordManager getInstance() {
        if (ince == null) {
            ince = new SocialRecordManager();
        }
        return ince;
    }

    /**
     * 提供给外部接口快速创建关联的交往记录
     */
    public String createSocialRecordInfo(String localtitle, SocialRecordEventType eventtype, Date eventtime,
                                         List<OContactItem> personList, String location, String note) {

        // The snippet is fully populated in memory first, so the conflict check below can compare
        // its final field values.
        InfoSnippet info = initSocialRecordInfo(localtitle, eventtype, eventtime, personList, location, note);

        // When startCheck reports a conflict, the new record is merged into the existing group
        // instead of prompting the user; otherwise it is created as is.
        InfoSaveChecker infoSaveChecker = OISEditorProcessor.getInfoSaveChecker(info, info.getNodeid(), null);
        if (infoSaveChecker.startCheck()) {
            infoSaveChecker.resolutionConflict(InfoResolutionType.MERGE2GROUP);
        }

        // The result is whatever string OISEditorProcessor.createInfoSnippet returns for the
        // stored snippet.
        return OISEditorProcessor.createInfoSnippet(info);

    }


    /**
     * 初始化社交记录数据
     */
    public InfoSnippet initSocialRecordInfo(String localtitle, SocialRecordEventType eventtype, Date eventtime,
                                            List<OContactItem> personList, String location, String note) {

        // Every builder here starts from this same template code, so a change must be made in each
        // of them.
        InfoSnippet info = OISEditorProcessor.initInfoSnippet("1379");
        // A missing event time falls back to the current moment before it is turned into the
        // stored date string.
        if (eventtime == null) {
            eventtime = new Date();
        }

        MainStruct mainstruct = info.getMainstruct();
        mainstruct.put("localtitle", localtitle);

        // With a null event type the "eventtype" key is simply not written.
        if (eventtype != null)
            mainstruct.put("eventtype", eventtype.getType());

        mainstruct.put("eventtime", DataStoreUtil.getStringFromDate(eventtime));
        // Contacts without a display name are renamed in place, which changes the caller's items
        // as well; the account text before the first "@" is used, so "lee@host" becomes "lee", and
        // an account whose "@" sits at index 0 or has none is used whole.
        if (personList != null){
            for (int i = 0;i < personList.size(); i++){
                OContactItem to = personList.get(i);
                if (to.getName() == null || to.getName().isEmpty()){
                    String name = to.getContactAccount();
                    if (name.indexOf("@") > 0)
                        name = name.substring(0,name.indexOf("@"));
                    to.setName(name);
                }
            }
        }
        // The same person list is written twice: once as the saved protagonist value in the main
        // structure and once as the snippet's person entries, and the two must stay in step.
        mainstruct.put("protagonist", OISEditorTool.transferContactItemToMainstructSave(personList));

        mainstruct.put("labeladdress", location);
        mainstruct.put("note", note);

        OISEditorTool.addPerson(info, "protagonist", personList);

        return info;

    }

    /**
     * 快速进入创建交往记录的收件人
     */
    public ONormalFrame createSocialRecordNewEditor(ContactsContact contact){
        // Wraps one contact as a single-type item carrying all its channel accounts, then reuses
        // the list-based overload.
        List<OContactItem> personList = new ArrayList<OContactItem>();
        OContactItem contactItem = new OContactItem();
        contactItem.setName(contact.getShowName());
        contactItem.setContactId(contact.getId());
        contactItem.setContact(contact);
        contactItem.setContactType(OContactType.SINGLE);
        contactItem.setAccounts(OContactEditorUtil.getAllChannelAccounts(contact));
        personList.add(contactItem);
        return createSocialRecordNewEditor(personList);
    }

    /**
     * 快速进入创建交往记录编辑页面
     */
    public ONormalFrame createSocialRecordNewEditor(List<OContactItem> personList) {

        // Only the event time and the protagonists are prefilled; title, location and note stay
        // empty for the user to enter.
        InfoSnippet info = OISEditorProcessor.initInfoSnippet("1379");
        Date eventtime = new Date();
        MainStruct mainstruct = info.getMainstruct();
        mainstruct.put("eventtime", DataStoreUtil.getStringFromDate(eventtime));

        mainstruct.put("protagonist", OISEditorTool.transferContactItemToMainstructSave(personList));

        OISEditorTool.addPerson(info, "protagonist", personList);

        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        initdata.put("infosnippet", info);
        // WHOLE_CREATE opens a creation editor around the prefilled snippet passed under
        // "infosnippet".
        return factory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
    }

    /**
     * 快速进入创建交往记录编辑页面
     */
    public ONormalFrame createSocialRecordNewEditor(InfoSnippet info){
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        initdata.put("infosnippet", info);
        return factory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
    }

    /***
     * 快速进入创建关联交往记录的编辑页面
     */
    public ONormalFrame createSocialRecordNewEditor(InfoSnippet info, String sourceInfoid) {
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        initdata.put("infosnippet", info);
        // The extra "addSocialRecordSourceInfoid" entry passes the info the new record should be
        // linked to, which is the only difference from the single-argument overload.
        initdata.put("addSocialRecordSourceInfoid", sourceInfoid);
        return factory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
    }

    public ONormalFrame createSocialRecordNewEditor(){
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        // No snippet is built here; the factory gets only the template code under "percpath".
        initdata.put("percpath", "1379");
        return factory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
    }

    /**
     * 进入编辑模式
     */
    public ONormalFrame createSocialRecordEditEditor(String infoid) {
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        // OPEN mode loads an existing snippet by its id given under "isid", rather than taking a
        // prebuilt one.
        initdata.put("isid", infoid);
        return factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN, initdata);
    }

    /**
     * 为首次交往记录创建定制的编辑入口页面
     */
    public ONormalFrame createFirstSocialRecordEditEditor(String infoid) {
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        initdata.put("isid", infoid);
        // Listing "protagonist" in "disableCompKeys" keeps the person field locked in the editor.
        List<String> disableCompKeys = new ArrayList<>();
        disableCompKeys.add("protagonist");
        initdata.put("disableCompKeys", disableCompKeys);
        return factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN, initdata);
    }

    /**
     * 为首次交往记录创建定制的编辑页面
     */
    public ONormalFrame createFirstSocialRecordNewEditor(ContactsContact contact){
        InfoSnippet info = OISEditorProcessor.initInfoSnippet("1379");
        Date eventtime = new Date();
        MainStruct mainstruct = info.getMainstruct();
        mainstruct.put("eventtime", DataStoreUtil.getStringFromDate(eventtime));

        List<OContactItem> personList = new ArrayList<OContactItem>();
        OContactItem contactItem = new OContactItem();
        contactItem.setName(contact.getShowName());
        contactItem.setContactId(contact.getId());
        contactItem.setContact(contact);
        contactItem.setContactType(OContactType.SINGLE);
        contactItem.setAccounts(OContactEditorUtil.getAllChannelAccounts(contact));
        personList.add(contactItem);

        mainstruct.put("protagonist", OISEditorTool.transferContactItemToMainstructSave(personList));

        OISEditorTool.addPerson(info, "protagonist", personList);

        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        initdata.put("infosnippet",info);
        // Besides locking the protagonist, this passes the contact id and the "addInitialRecord"
        // flag so the editor treats the record as the contact's first one.
        initdata.put("contactid",contact.getId());
        List<String> disableCompKeys = new ArrayList<>();
        disableCompKeys.add("protagonist");
        initdata.put("disableCompKeys", disableCompKeys);
        initdata.put("addInitialRecord", true);
        return factory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE,initdata);
    }

    /**
     * Builds the JSON payload of one relation side: the linked id, the time period, a label and
     * the vtype flag.
     */
    private JSONObject createRelationShip(String id, String tpid, String relationship, Integer vtype) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("id", id);
            ret.put("timeperiod", tpid);
            ret.put("relationship", relationship);
            ret.put("vtype", vtype);
        } catch (JSONException ex) {
            // On a JSON error the failure is only logged and the object is returned with whatever
            // keys were set before it.
            OriLog.getLogger(SocialRecordManager.class).error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 设定社交记录的主支关联关系
     */
    public void addPrimarySlaveryRelation(String socialRecordId, String infoid) {
        // First side: the other info points to the social record, with the record id in its
        // payload and vtype 1.
        Relation rel = new Relation();
        rel.setSrcInfoId(infoid);
        rel.setTgtInfoId(socialRecordId);
        rel.setType(RelationType.PRIMARY_SLAVERY);
        rel.setGrade(1);
        String relationShip = "交往记录";
        // Both sides share time period "1" and grade 1.
        String tpid = "1";
        rel.setRelation(createRelationShip(socialRecordId, tpid, relationShip, 1).toString());
        OISEditorProcessor.saveRelation(rel);
        // Second side reverses source and target, carries the other info's id and vtype 0, so each
        // info can reach the other.
        Relation relMain = new Relation();
        relMain.setSrcInfoId(socialRecordId);
        relMain.setTgtInfoId(infoid);
        relMain.setType(RelationType.PRIMARY_SLAVERY);
        relMain.setGrade(1);
        relationShip = "交往信息";
        relMain.setRelation(createRelationShip(infoid, tpid, relationShip, 0).toString());
        OISEditorProcessor.saveRelation(relMain);
    }

}
