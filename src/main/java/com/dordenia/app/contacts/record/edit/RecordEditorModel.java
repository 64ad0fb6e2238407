/*
 * Holds the state one record editor works on: the InfoSnippet being edited, its id, the form
 * template path, the first-record and locate flags, and a cached copy of the initial vcard data.
 * Each constructor records one source of the snippet, then init() fills in what is missing by
 * loading the snippet by id or starting a fresh one.
 */
package com.dordenia.app.contacts.record.edit;

import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class RecordEditorModel {

    private String id;
    private InfoSnippet info;
    private String tplPath;
    private boolean dataChange;
    private boolean firstRecord;
    private String sourceInfoid;
    private OInitialRecordEditor.OInitialRecordEditorCallBack callback;
    private HashMap initVcardData;
    private boolean locateToContact;

    public RecordEditorModel() {
        init();
    }

    public RecordEditorModel(String id) {
        this.id = id;
        init();

    }

    public RecordEditorModel(InfoSnippet info) {
        this.info = info;
        init();

    }

    /**
     * init() resets firstRecord and dataChange to false, so flag setters must run after
     * construction, as the factory does.
     */
    private void init() {
        this.tplPath = String.format("layout/contacts/%s.xml", "21509");
        firstRecord = false;
        dataChange = false;

        if (info == null) {
            if (!StringUtils.isEmpty(id)) {
                info = OISEditorProcessor.getInfoSnippet(id, "", false);
            } else {
                info = OISEditorProcessor.initInfoSnippet("1379");
            }
        }

    }

    /**
     * Returns a separate copy of the cached vcard data when that data is non-empty. Otherwise it
     * looks the data up by the snippet id and caches a copy. It returns null when info is null or
     * the lookup yields null, and then nothing is cached, so the next call looks up again.
     */
    public HashMap getInitVcardMap() {

        HashMap map = null;
        if(initVcardData != null && !initVcardData.isEmpty()) {
            map = new HashMap();
            map.putAll(initVcardData);
        }else {
            if(info != null) {
                ContactsInitVcard initVcard = ContactsProcessor.getInitVcardIdByInitRecordId(info.getId());
                map = ContactsDataTransUtil.getInitVcardMap(initVcard);
                this.setInitVcardMap(map);
            }
        }
        return map;
    }

    /**
     * Null is ignored, so this cannot clear the cache. Otherwise the stored map keeps its instance
     * and only its entries are replaced. Unlike setInitVcardData, this copies the caller's map
     * instead of keeping it.
     */
    public void setInitVcardMap(HashMap initVcardMap) {
        if(initVcardMap != null) {
            if(this.initVcardData == null) {
                this.initVcardData = new HashMap();
            }
            this.initVcardData.clear();
            this.initVcardData.putAll(initVcardMap);

        }
    }

    /**
     * The id is resolved once and then kept. An explicit id wins, then the snippet's id, and
     * failing both the current time in milliseconds as a decimal string. A kept id does not follow
     * later changes to the snippet's id unless setId is called.
     */
    public String getId() {
        if(id!=null && !id.isEmpty()){
            return id;
        }
        if(info != null) {
            this.id = info.getId();
        }
        if (this.id == null || this.id.isEmpty()) {
            this.id = (System.currentTimeMillis()) + "";
        }
        return this.id;
    }

    /**
     * Judged only from the snippet's own id, so the time-based id from getId does not make a new
     * record count as existing.
     */
    public boolean isCreate() {
        boolean ret = true;
        if (info != null) {
            if (info.getId() != null && !info.getId().isEmpty()) {
                ret = false;
            }
        }
        return ret;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InfoSnippet getInfo() {
        return info;
    }

    public void setInfo(InfoSnippet info) {
        this.info = info;
    }

    public String getTplPath() {
        return tplPath;
    }

    public void setTplPath(String tplPath) {
        this.tplPath = tplPath;
    }

    public boolean isDataChange() {
        return dataChange;
    }

    public void setDataChange(boolean dataChange) {
        this.dataChange = dataChange;
    }

    public String getSourceInfoid() {
        return sourceInfoid;
    }

    public void setSourceInfoid(String sourceInfoid) {
        this.sourceInfoid = sourceInfoid;
    }

    public boolean isFirstRecord() {
        return firstRecord;
    }

    public void setFirstRecord(boolean firstRecord) {
        this.firstRecord = firstRecord;
    }

    public OInitialRecordEditor.OInitialRecordEditorCallBack getCallback() {
        return callback;
    }

    public void setCallback(OInitialRecordEditor.OInitialRecordEditorCallBack callback) {
        this.callback = callback;
    }

    public HashMap getInitVcardData() {
        return initVcardData;
    }

    public void setInitVcardData(HashMap initVcardData) {
        this.initVcardData = initVcardData;
    }

    public boolean isLocateToContact() {
        return locateToContact;
    }

    public void setLocateToContact(boolean locateToContact) {
        this.locateToContact = locateToContact;
    }
}
