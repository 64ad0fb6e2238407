/*
 * Connects the contacts module to the mobile data synchronizer, acting as the listener it calls
 * for progress, outgoing data and incoming data. notifyStateChanged drives a progress window on
 * the Swing thread. getBusinessDatas turns requested ids into JSON payloads for contacts (type
 * "2"), non-secret contacts (type "3") and use or share records ("6", "7"). handleBusinessData
 * applies received payloads to local storage and reports which update records were handled. Use
 * and share records are tied to their owning card through its id, which travels as "taskid" in
 * both directions, and the progress window field is created by the start event and reused by every
 * later event.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.converter.JDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsMsgUtil;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * In getBusinessDatas and handleBusinessData each item is processed in its own try block, and a
 * failure is logged and skipped, so one failing entry does not stop the rest of the batch.
 */
public class ContactsDataSyncListener implements DataSyncListener {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Receives the stack traces of the per-item failures that the callbacks catch and do not
     * rethrow.
     */
    protected Logger log = OriLog.getLogger(ContactsDataSyncListener.class);

    /**
     * Frame whose QR code dialog is closed on each state change and which is passed to the
     * progress window while a sync runs.
     */
    private ContactsIFrame mainFrame;
    private MobileDataSynchronizer dataSynchronizer;
    /**
     * Created anew by each start event (type 0) and null until the first such event arrives.
     */
    private DataSyncProgressFrame dataSyncProFrame;

    /**
     * Keeps both references; the synchronizer is used only to build each progress window.
     */
    public ContactsDataSyncListener(ContactsIFrame mainFrame, MobileDataSynchronizer dataSynchronizer) {
        this.mainFrame = mainFrame;
        this.dataSynchronizer = dataSynchronizer;
    }

    @Override
    public void notifyStateChanged(DataSyncEvent event) {
        // Posted to the Swing event thread so that closing dialogs and opening the progress window
        // happen there, whichever thread raises the event.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                //同步状态变化时，关闭已经打开的二维码对话框
                mainFrame.closeQRCodeFrame();

                //同步开始时打开进度窗口
                if (event.getEventType() == 0) {
                    dataSyncProFrame = new DataSyncProgressFrame(dataSynchronizer);
                    dataSyncProFrame.open();
                    dataSyncProFrame.lockFrame(mainFrame);
                }
                // Every event, the start event included, is forwarded to the current window.
                dataSyncProFrame.dataSyncProgress(event);
            }
        });
    }

    /**
     * Builds one {"datatype", "databody"} object per condition that still has local data.
     * Conditions whose data cannot be found, or whose type is not 2, 3, 6 or 7, add nothing, so
     * the result can be shorter than the input: three conditions of types "2", "9" and "6", where
     * the contact, the use record and its owning card exist, give two entries.
     */
    @Override
    public JSONArray getBusinessDatas(JSONArray conditions) {
        JSONArray retArray = new JSONArray();
        JSONObject retObj = null;
        String dataId = null;
        String dataType = null;

        JSONObject condObj = null;
        for (int j = 0; j < conditions.length(); j++) {
            try {
                condObj = conditions.optJSONObject(j);     //获得数据描述对象
                // optString yields an empty string for a missing key, so a condition without
                // "datatype" matches none of the branches and is passed over.
                dataType = condObj.optString("datatype");       //数据类型
                dataId = condObj.optString("dataid");           //数据关键标识（通常为标签标识）

                //如果业务数据类型为联系人（2）
                if (dataType.equals("2")) {
                    retObj = new JSONObject();                  //构建返回对象
                    retObj.put("datatype", dataType);           //数据类型加入返回对象

                    JSONObject dataBody = new JSONObject();     //构建返回对象中的数据描述对象
                    ContactsContact selectiveContact = new ContactsContact();    //构建条件实体
                    // The contact is looked up by its id alone, with no deleted filter.
                    selectiveContact.setId(dataId);             //基础信息服务ID（标签ID）
                    List<ContactsContact> getContacts = ContactsProcessor.getSelectiveOnes(selectiveContact);  //获取返回集合
                    if (getContacts == null || getContacts.isEmpty()) {
                        continue;     //如果返回列表为空，表示数据已被删除
                    }
                    // Only the first matching contact is converted; any further matches for the
                    // same id are not sent.
                    dataBody = ContactsMsgUtil.getSendJson(getContacts.get(0));  //数据转化为消息
                    retObj.put("databody", dataBody);          //添加数据描述到返回对象
                    retArray.put(retObj);
                    //如果业务数据类型为非密联系人（3）
                } else if (dataType.equals("3")) {
                    retObj = new JSONObject();                  //构建返回对象
                    retObj.put("datatype", dataType);           //数据类型加入返回对象

                    JSONObject dataBody = new JSONObject();     //构建返回对象中的数据描述对象
                    ContactsVcard selectiveVcard = new ContactsVcard();    //构建条件实体
                    selectiveVcard.setId(dataId);               //基础信息服务ID（标签ID）
                    // Here logically deleted vcards are filtered out, so a deleted one yields no
                    // entry.
                    selectiveVcard.setDeleted(false);
                    List<ContactsVcard> getVcards = ContactsProcessor.getSelectiveOnes(selectiveVcard);  //获取返回集合
                    if (getVcards == null || getVcards.isEmpty()) {
                        continue;      //如果返回列表为空，表示数据已被删除
                    }
                    dataBody = ContactsMsgUtil.getSendJson(getVcards.get(0));  //数据转化为消息
                    retObj.put("databody", dataBody);        //添加数据描述到返回对象
                    retArray.put(retObj);
                    //如果业务数据类型为使用记录（6）或分享记录（7）
                } else if (dataType.equals("6") ||
                        dataType.equals("7")) {
                    retObj = new JSONObject();                  //构建返回对象
                    retObj.put("datatype", dataType);           //数据类型加入返回对象

                    JSONObject dataBody = new JSONObject();     //构建返回对象中的数据描述对象

                    //通过数据标识去本地查询对应的使用记录
                    JSONObject requestdata = new JSONObject();
                    // Single quotes are doubled so the id stays inside the SQL string literal; an
                    // id of a'b gives the condition dataid ='a''b'.
                    requestdata.put("condition", "dataid ='" + dataId.replace("'", "''") + "'");
                    // The explorer service returns the matching use and share records as a JSON
                    // array; only the first one is used below, through its "infoid".
                    JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords", requestdata, true);
                    if (recordArray.length() < 1) {
                        continue;     //如果返回列表为空，表示数据已被删除
                    }

                    JSONObject record = (JSONObject) recordArray.optJSONObject(0);
                    // infoid links the record to the information snippet behind a contact or
                    // vcard, which is how the owning card is found next.
                    String infoId = record.optString("infoid");
                    //获得联系人表的条件对象
                    ContactsContact selectiveContact = new ContactsContact();
                    selectiveContact.setInfoId(infoId);
                    selectiveContact.setDeleted(false);
                    List<ContactsContact> getContacts = ContactsProcessor.getSelectiveOnes(selectiveContact);  //获取返回集合

                    //建立客户端需要的日志对象
                    if (getContacts != null && !getContacts.isEmpty()) {
                        dataBody = transUserecordToMobile(record, dataId, getContacts.get(0).getId());
                        // A null body means the record could not be converted, for example because
                        // its labeltime did not parse, so the entry is dropped.
                        if (dataBody == null) {
                            continue;
                        }
                    } else {
                        //获取非密联系人表的条件对象
                        ContactsVcard selectiveVcard = new ContactsVcard();
                        selectiveVcard.setInfoId(infoId);
                        // This vcard lookup by infoId has no deleted filter.
                        List<ContactsVcard> getVcards = ContactsProcessor.getSelectiveOnes(selectiveVcard);  //获取返回集合
                        if (getVcards != null && !getVcards.isEmpty()) {
                            dataBody = transUserecordToMobile(record, dataId, getVcards.get(0).getId());
                            if (dataBody == null) {
                                continue;
                            }
                        } else {
                            continue;	//如果联系人列表、非密联系人都为空，不返回该记录
                        }
                    }
                    retObj.put("databody", dataBody);        //添加数据描述到返回对象
                    retArray.put(retObj);
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }

        return retArray;
    }

    /**
     * Maps a stored use or share record to the mobile field set. Type "1" becomes "use" with
     * "toperson" and "toorganization"; any other type becomes "share" with "fromperson" and
     * "fromorganization". Any exception, such as a labeltime that does not parse, makes it return
     * null, which getBusinessDatas treats as skip.
     */
    private JSONObject transUserecordToMobile(JSONObject record, String dataId, String cardId) {
        try {
            JSONObject mobileRecord = new JSONObject();

            String type = record.optString("type");
            if (type.equals("1")) {
                mobileRecord.put("dataid", dataId);
                mobileRecord.put("type", "use");
                mobileRecord.put("taskid", cardId);
                mobileRecord.put("isid", record.optString("infoid"));
                mobileRecord.put("personname", record.optString("toperson"));
                // labeltime is parsed with the shared date format from Utils and sent as epoch
                // milliseconds; addUseRecord and addShareRecord turn it back into a Date with
                // OriDate.getDate.
                Date labeltime = Utils.getSDF().parse(record.optString("labeltime"));
                mobileRecord.put("labeltime", labeltime.getTime());
                mobileRecord.put("useformat", record.optString("useformat"));
                mobileRecord.put("applyevent", record.optString("applyevent"));
                mobileRecord.put("applyproc", record.optString("applyproc"));
                mobileRecord.put("destorganization", record.optString("toorganization"));
                // syscall is mapped to a word: empty or "0" gives "system", any other value gives
                // "user", so "1" and "2" both become "user".
                String syscall = record.optString("syscall");
                if ("".equals(syscall)) {
                    syscall = "system";
                    mobileRecord.put("syscall", syscall);
                } else {
                    if (syscall.equals("0")) {
                        mobileRecord.put("syscall", "system");
                    } else {
                        mobileRecord.put("syscall", "user");
                    }
                }
            } else {
                mobileRecord.put("dataid", dataId);
                mobileRecord.put("type", "share");
                mobileRecord.put("taskid", cardId);
                mobileRecord.put("isid", record.optString("infoid"));
                mobileRecord.put("personname", record.optString("fromperson"));
                Date labeltime = Utils.getSDF().parse(record.optString("labeltime"));
                // When the parse yields null, the share record is sent without a labeltime field.
                if (labeltime != null) {
                    mobileRecord.put("labeltime", labeltime.getTime());
                }
                mobileRecord.put("sharechannel", record.optString("sharechannel"));
                String syscall = record.optString("syscall");
                if ("".equals(syscall)) {
                    syscall = "system";
                    mobileRecord.put("syscall", syscall);
                } else {
                    if (syscall.equals("0")) {
                        mobileRecord.put("syscall", "system");
                    } else {
                        mobileRecord.put("syscall", "user");
                    }
                }
                // shareformat is sent as the stored string; addShareRecord reads it back on
                // receipt with optInt.
                mobileRecord.put("shareformat", record.optString("shareformat"));
                mobileRecord.put("applyevent", record.optString("applyevent"));
                mobileRecord.put("applyproc", record.optString("applyproc"));
                mobileRecord.put("destorganization", record.optString("fromorganization"));
            }

            return mobileRecord;
        } catch (Exception e) {
            //转换失败时返回空
        }
        return null;
    }

    /**
     * Applies a batch received from the front service. recordList says what to do with each item
     * (record type 3 deletes, 1 or 2 adds or modifies) and dataArray carries the bodies, matched
     * by datatype and id. The result holds "save_results", the records that were handled, and
     * "save_ignore", how many of those needed no change. A record left out of save_results because
     * of a failure, a conflict or no matching body stays unhandled.
     */
    @Override
    public JSONObject handleBusinessData(JSONArray dataArray, List<UpdateRecord> recordList) {
        JSONObject retObj = new JSONObject();
        List<UpdateRecord> retList = new ArrayList<UpdateRecord>();
        // Every increment is paired with adding the record to retList, so this count never exceeds
        // the number of handled records.
        int ignoreSum = 0; // 忽略的数据总数

        UpdateRecord record = null;
        String dataId = null;                  //数据标识
        String dataType = null;                //数据分类标记

        //处理基础信息服务业务数据，遍历要处理的数据列表，更新掉存储本地的数据
        for (int i = 0; i < recordList.size(); i++) {
            try {
                record = recordList.get(i);     //获得记录描述对象
                dataId = record.getDataId();              //数据关键标识（通常为标签标识）
                dataType = record.getDataType();            //同步数据业务类别标识

                //如果业务数据类型为联系人（2）
                if (dataType.equals("2")) {
                    ContactsContact selectiveContact = new ContactsContact();    //构建条件实体
                    selectiveContact.setId(dataId);             //基础信息服务ID（标签ID）
                    List<ContactsContact> getContacts = ContactsProcessor.getSelectiveOnes(selectiveContact);  //获取返回集合

                    //记录类型为删除记录
                    if (record.getRecordType() == 3) {
                        if (getContacts == null || getContacts.isEmpty()) {
                            /* 对已经处理完成的数据，可以标记为已处理 */
                            ignoreSum++;
                            retList.add(record);     //如果要处理的记录类型为删除且本身已经为空，标记为已处理
                            continue;
                        }
                        //如果存在同一标签ID的联系人，则更新数据，标记为已删除
                        if (getContacts.get(0).getDeleted() || ContactsProcessor.delById(dataId,
                                ContactsContact.class, false)) {
                            retList.add(record);
                        }
                        //记录类型为新增或修改
                    } else if (record.getRecordType() == 1 || record.getRecordType() == 2) {
                        // Linear search of dataArray for the body whose datatype and databody "id"
                        // match this record; an update record with no matching body is left
                        // unhandled.
                        for (int j = 0; j < dataArray.length(); j++) {			//遍历前置服务对象集合，找出待处理的业务数据
                            JSONObject jstemp = (JSONObject) dataArray.getJSONObject(j);
                            String datatypeTemp = jstemp.optString("datatype");
                            JSONObject obj = jstemp.optJSONObject("databody");
                            //数据类型和ID都与前置服务对象匹配
                            if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
                                String nodeId = obj.optString("type");
                                // break leaves the record out of retList, so it stays pending, and
                                // nothing is written locally.
                                if (ContactsCacheManager.getAppModel().getContactType(nodeId) == null)    //数据分类ID在基础数据框架中没有对应节点，不接收
                                    break;
                                JSONObject receiveJson = ContactsMsgUtil.getReceiveJson(obj);
                                // The body is first converted from the message format by
                                // getReceiveJson, and then turned into a ContactsContact.
                                ContactsContact contact = (ContactsContact) JDataConverter.getInstance().jsonToEntity(receiveJson, ContactsContact.class);
                                ContactsContact conflictContact = ContactsProcessor.getConflictContact(contact); //获取冲突列表
                                // A conflicting local contact also leaves the record unhandled,
                                // with nothing written.
                                if (conflictContact != null) {       //数据冲突
                                    break;
                                }
                                if (getContacts == null || getContacts.isEmpty()) {     //本地不存在相同ID的联系人，则将服务对象数据实体化，作为新联系人存入本地
                                    contact.setInfoId(null);     //本地存储的ID置空，本地保存时重新生成
                                    String saveOne = ContactsProcessor.saveOne(contact);
                                    // The record is acknowledged only when saveOne returns a
                                    // non-empty string.
                                    if (saveOne != null && !saveOne.isEmpty()) {
                                        retList.add(record);
                                    }
                                    //本地已存在相同ID的联系人，则将服务对象数据实体化，替换掉本地的联系人记录
                                } else if (getContacts.get(0).getDeleted()) { //如果本地联系人已被逻辑删除，则将服务对象数据实体化，作为新联系人存入本地
                                    // The deleted local row must first be removed with
                                    // delById(..., true); only if that succeeds is the incoming
                                    // contact saved with a cleared infoId.
                                    if (ContactsProcessor.delById(dataId, ContactsContact.class, true)) {
                                        contact.setInfoId(null);
                                        String saveOne = ContactsProcessor.saveOne(contact);
                                        if (saveOne != null && !saveOne.isEmpty()) {
                                            retList.add(record);
                                        }
                                    }
                                    //本地存在联系人，并且未标记删除，执行更新操作
                                } else {
                                    // Keeping the local infoId and creation time makes the update
                                    // target the existing local row and preserves its original
                                    // creation time.
                                    contact.setInfoId(getContacts.get(0).getInfoId());  //使用本地标签的ID
                                    contact.setCreateTime(getContacts.get(0).getCreateTime()); //创建时间跟随本地联系人
                                    // Either way, the record is acknowledged only when the update
                                    // call returns true.
                                    if (!(contact.getType().equals(getContacts.get(0).getType()))) { //如果数据分类变化，则移动相关的附件及其InfoID
                                        InfoSnippet infoSnippet = ContactsCacheManager.getAppModel().getMovedInfoSnippet(contact);
                                        if (ContactsProcessor.updateContactType(contact, infoSnippet)) {
                                            retList.add(record);
                                        }
                                    } else {
                                        if (ContactsProcessor.updateOne(contact)) {  //如果数据分类没有变化，则更新联系人
                                            retList.add(record);
                                        }
                                    }


                                }
                                // Only the first matching body is applied; later entries with the
                                // same type and id are ignored.
                                break;
                            }
                        }
                    }
                    //如果业务数据类型为非密联系人（3）
                } else if (dataType.equals("3")) {
                    ContactsVcard selectiveVcard = new ContactsVcard();    //构建条件实体
                    selectiveVcard.setId(dataId);    //基础信息服务ID（标签ID）
                    // Deleted vcards are excluded from this lookup. A delete for an already
                    // deleted vcard is therefore acknowledged as ignored, and an add for one is
                    // saved as a new vcard.
                    selectiveVcard.setDeleted(false);
                    List<ContactsVcard> getVcards = ContactsProcessor.getSelectiveOnes(selectiveVcard);  //获取返回集合

                    //记录类型为删除记录
                    if (record.getRecordType() == 3) {
                        if (getVcards == null || getVcards.isEmpty()) {
                            /* 对已经处理完成的数据，可以标记为已处理 */
                            ignoreSum++;
                            retList.add(record);     //如果要处理的记录类型为删除且本身已经为空，标记为已处理
                            continue;
                        }
                        //如果存在同一标签ID的非密联系人，则更新数据，标记为已删除
                        if (ContactsProcessor.delById(dataId, ContactsVcard.class, false)) {
                            retList.add(record);
                        }
                        //记录类型为新增或修改
                    } else if (record.getRecordType() == 1 || record.getRecordType() == 2) {
                        for (int j = 0; j < dataArray.length(); j++) {			//遍历前置服务对象集合，找出待处理的业务数据
                            JSONObject jstemp = (JSONObject) dataArray.getJSONObject(j);
                            String datatypeTemp = jstemp.optString("datatype");
                            JSONObject obj = jstemp.optJSONObject("databody");
                            //数据类型和ID都与前置服务对象匹配
                            if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
                                // Unlike contacts, vcards go through no type-node or conflict
                                // check before being stored.
                                JSONObject receiveJson = ContactsMsgUtil.getReceiveJson(obj);
                                ContactsVcard vcard = (ContactsVcard) JDataConverter.getInstance().jsonToEntity(receiveJson, ContactsVcard.class);
                                //本地不存在相同ID的非密联系人，则将服务对象数据实体化，作为新非密联系人存入本地
                                if (getVcards == null || getVcards.isEmpty()) {
                                    vcard.setInfoId(null);     //本地存储的ID置空，本地保存时重新生成
                                    String saveOne = ContactsProcessor.saveOne(vcard);
                                    if (saveOne != null && !saveOne.isEmpty()) {
                                        retList.add(record);
                                    }
                                    //本地已存在相同ID的联系人，则将服务对象数据实体化，替换掉本地的联系人记录
                                } else {
                                    vcard.setInfoId(getVcards.get(0).getInfoId());  //使用本地标签的ID
                                    vcard.setCreateTime(getVcards.get(0).getCreateTime()); //创建时间跟随本地联系人
                                    if (ContactsProcessor.updateOne(vcard)) {  //更新非密联系人
                                        retList.add(record);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }

        //处理使用记录与分享记录数据，遍历要处理的数据列表，更新掉存储本地的数据
        for (int i = 0; i < recordList.size(); i++) {
            try {
                record = recordList.get(i);     //获得记录描述对象
                dataId = record.getDataId();              //数据关键标识（通常为标签标识）
                dataType = record.getDataType();            //同步数据业务类别标识

                //如果业务数据类型为使用记录（6）或分享记录（7）
                if (dataType.equals("6") ||
                        dataType.equals("7")) {
                    for (int j = 0; j < dataArray.length(); j++) {        //遍历前置服务对象集合，找出待处理的业务数据
                        JSONObject jstemp = (JSONObject) dataArray.getJSONObject(j);
                        String datatypeTemp = jstemp.optString("datatype");
                        JSONObject obj = jstemp.optJSONObject("databody");
                        //数据类型和ID都与前置服务对象匹配
                        if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("dataid"))) {
                            //通过数据标识去本地查询对应的使用记录
                            JSONObject requestdata = new JSONObject();
                            requestdata.put("condition", "dataid ='" + dataId.replace("'", "''") + "'");
                            JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords", requestdata, true);
                            // An existing local record with this dataid is acknowledged and
                            // counted as ignored, so a replayed record is not added twice.
                            if (recordArray.length() > 0) {
                                ignoreSum++;
                                retList.add(record);
                                break;   //使用记录或分享记录已经存在，忽略本条
                            }
                            // taskid is the id of the contact or vcard that owns the record, as
                            // set by transUserecordToMobile; live contacts are tried first.
                            String taskid = obj.optString("taskid");
                            //获得联系人表的条件对象
                            ContactsContact selectiveContact = new ContactsContact();
                            selectiveContact.setId(taskid);
                            selectiveContact.setDeleted(false);
                            List<ContactsContact> getContacts = ContactsProcessor.getSelectiveOnes(selectiveContact);  //获取返回集合
                            if (getContacts != null && !getContacts.isEmpty()) {
                                // Type "6" goes to addUseRecord and "7" to addShareRecord, each
                                // keyed by the card's local infoId; the record is acknowledged
                                // only on a true result.
                                if (dataType.equals("6")) {
                                    if (addUseRecord(getContacts.get(0).getInfoId(), obj))
                                        retList.add(record);
                                }
                                if (dataType.equals("7")) {
                                    if (addShareRecord(getContacts.get(0).getInfoId(), obj))
                                        retList.add(record);
                                }
                                // Once a contact matches, the vcard table is not consulted, even
                                // when adding the record failed.
                                break;
                            }
                            //获取非密联系人表的条件对象
                            ContactsVcard selectiveVcard = new ContactsVcard();
                            selectiveVcard.setId(taskid);
                            selectiveVcard.setDeleted(false);
                            List<ContactsVcard> getVcards = ContactsProcessor.getSelectiveOnes(selectiveVcard);  //获取返回集合
                            if (getVcards != null && !getVcards.isEmpty()) {
                                if (dataType.equals("6")) {
                                    if (addUseRecord(getVcards.get(0).getInfoId(), obj))
                                        retList.add(record);
                                }
                                if (dataType.equals("7")) {
                                    if (addShareRecord(getVcards.get(0).getInfoId(), obj))
                                        retList.add(record);
                                }
                            }
                            // Reached after the vcard attempt whether or not a card was found;
                            // with no owning card the record is left unhandled.
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }


        try {
            //返回处理结果和被忽略的记录总数
            retObj.put("save_results", retList);   //具体处理的记录
            retObj.put("save_ignore", ignoreSum);  //被忽略的数据
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }

        return retObj;
    }

    /**
     * Builds a ShareRecord from the mobile body and asks the explorer service to attach it to the
     * snippet with this infoId. It returns false when the snippet is missing or when anything
     * throws, so the caller leaves the record unhandled.
     */
    private boolean addShareRecord(String infoId, JSONObject obj) {
        try {
            InfoSnippet info = getISById(infoId);
            if (info == null) {
                return false;
            }

            ShareRecord record = new ShareRecord();
            record.setDataid(obj.optString("dataid"));
            record.setPersonname(obj.optString("personname"));
            // labeltime arrives as epoch milliseconds, in the form produced by
            // transUserecordToMobile.
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            record.setSharechannel(obj.optString("sharechannel"));
            record.setShareFormat(obj.optInt("shareformat"));
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDestorganization(obj.optString("destorganization"));

            JSONObject requestdata = new JSONObject();
            requestdata.put("infoid", infoId);
            requestdata.put("sharerecord", record);
            //添加信息片段分享记录
            return (Boolean) Service.execute("OriExplorerService.addIsShareRecord", requestdata, true);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }

        return false;
    }

    /**
     * Builds a UseRecord from the mobile body and stores it through the explorer service as a
     * local record. When no snippet has this infoId, ret stays true, so the caller acknowledges
     * the record without adding anything; a thrown exception gives false.
     */
    private boolean addUseRecord(String infoId, JSONObject obj) {
        boolean ret = true;
        try {
            InfoSnippet info = getISById(infoId);
            if (info == null) {
                return ret;
            }

            //建立记录对象
            UseRecord record = new UseRecord();
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDataid(obj.optString("dataid"));
            record.setDestorganization(obj.optString("destorganization"));
            record.setDestpersonname(obj.optString("personname"));
            record.setIsid(infoId);
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            // Received use records are stored with fixed values: processmark true, syscall SYSTEM
            // and type USED, whatever the body's "syscall" field says.
            record.setProcessmark(true);
            record.setSharechannel(obj.optString("sharechannel"));
            record.setSyscall(AssignType.SYSTEM);
            record.setType(UserecordType.USED);
            // useformat is read with optInt, which gives 0 for a missing or non-numeric value.
            record.setUseFormat(obj.optInt("useformat"));

            //向前置服务请求数据
            JSONObject requestdata = new JSONObject();
            // The service gets the local infoId used for the snippet lookup above, not the
            // payload's "isid".
            requestdata.put("infoid", infoId);
            requestdata.put("userecord", record);
            //添加信息片段使用记录（本地的）

            ret = (Boolean) Service.execute("OriExplorerService.addIsLocalRecord", requestdata, true);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
            ret = false;
        }

        return ret;
    }

    //根据InfoID查询本地信息片段实体
    public InfoSnippet getISById(String srcId) {
        // Returns the first snippet whose infoid equals srcId, or null when the lookup finds none
        // or returns null.
        InfoSnippet info = null;
        // String.valueOf turns a null id into the text "null", and doubling quotes keeps the id
        // inside the literal, so a'b queries infoid='a''b'.
        String condition = String.format("infoid='%s'", String.valueOf(srcId).replace("'", "''"));

        // Selects all columns ("*") with the condition built above; only the first row of the
        // result is used.
        List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
        if (null != lookInfosnippets && !lookInfosnippets.isEmpty()) {
            info = lookInfosnippets.get(0);
        }

        return info;
    }


}
