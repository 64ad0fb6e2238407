package com.dordenia.app.explorer.business;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.pips.PipsDao;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.service.SQLStorageServiceUser;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class ExplorerPipsManager {

    /**
     * The converters are shared static instances used by every manager instance.
     */
    private static JDataConverter jConverter = new JDataConverter();
    private static LDataConverter lConverter = new LDataConverter();
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
    private static PipsDao pipsDao;

    /**
     * Returns the default account, "" if none is marked default, or null if there are no accounts or on error.
     */
    public static String getDefaultEMailAccount() {
        try {
            JSONObject Info = new JSONObject();
            List<UserAccount> accounts = (List) Service.execute("OriChannelService.getAccounts", Info, true);
            if (accounts != null && !accounts.isEmpty()) {
                for (int i = 0; i < accounts.size(); i++) {
                    Boolean aDefault = accounts.get(i).getIsDefault();
                    // Unboxing a null flag throws. The catch then returns null for the whole
                    // lookup, not "".
                    if (aDefault) {
                        return accounts.get(i).getAccount();
                    }
                }
                return "";
            }
            return null;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }
    
    private List<Annotation> getAnnotations(String isid){
        List<Annotation> ret = null;
        StringBuilder url = new StringBuilder();
        url.append("/proc/getIsAnnotations");
        url.append("?infoid=");
        url.append(isid);
        url.append("&token=");
        url.append(PipsUserManageService.getInstance().getToken());
        PipsResponse response = PipsClientUtil.get(url.toString());
        // The result stays null when the body is empty or cannot be parsed, so callers must not
        // assume a list.
        if (PipsUtil.isBodyNotEmpty(response)) {
            String body = response.getBody();
            try {
                JSONObject json = new JSONObject(body);
                // The converter is given the whole reply object, not an array.
                ret = (List) jConverter.JsonToEntity(json, Annotation.class);
            } catch (JSONException ex) {
                java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            log.error("getAnnotations error:" + response.getReturnMsg());
        }
        return ret;
    }
    
    
    public boolean delAnnotation(String infoid, Annotation anno){
        try {
          
            StringBuilder url = new StringBuilder();
            url.append("/proc/removeIsAnnotation");
            url.append("?infoid=");
            url.append(infoid);
            url.append("&annotext=");
            // The text is URL-encoded as UTF-8. A null text throws and the method returns false.
            String text = URLEncoder.encode(anno.getText(), "utf-8");
            url.append(text);
            url.append("&annotype=");
            url.append(anno.getName().getCode());
            url.append("&token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            // Only a 200 counts as success. Only then is the annotation update time recorded for
            // sync.
            if (response.getReturnCode() == 200) {
                ExplorerSyncManager.getInstance().recordAnnotationUpd(infoid, new Date());
                return true;
            } else {
                log.error("removeIsAnnotation error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    
    public boolean addAnnotation(String infoid, Annotation anno){
        try {
            
            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsAnnotation");
            // The parameter order differs from delAnnotation, but the same four parameters are
            // sent.
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            url.append("&annotext=");
            String text = URLEncoder.encode(anno.getText(), "utf-8");
            url.append(text);
            url.append("&annotype=");
            url.append(anno.getName().getCode());
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                ExplorerSyncManager.getInstance().recordAnnotationUpd(infoid, new Date());
                return true;
            } else {
                log.error("addIsAnnotation error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    
    public List<Relation> getIsRelations(String infoid){
        List<Relation> ret = new ArrayList<Relation>();
        try {
            
            StringBuilder url = new StringBuilder();
            url.append("/proc/loadIsRelations");
            url.append("?infoid=");
            url.append(infoid);
            url.append("&token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (PipsUtil.isBodyNotEmpty(response)) {
                String body = response.getBody();
                JSONArray array = new JSONArray(body);
                JSONObject json = null;
                Relation relation = null;
                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        if (json != null) {
                            relation = (Relation) jConverter.JsonToEntity(json, Relation.class);
                            // Relations whose target info is not in the local cache are dropped,
                            // so the result can be shorter than the reply.
                            if(ExplorerDataCache.getInstance().existInfo(relation.getTgtInfoId())){
                                ret.add(relation);
                            }                            
                        }

                    }
                }

            }
            return ret;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            // Callers must handle both cases: an empty list when the body is empty, and null when
            // a request or parse error occurs.
            return null;
        }

    }
    
     public List<Relation> getIsRelationsByUser(String infoid) {
        List<Relation> ret = new ArrayList<Relation>();
        try {
            
            // The id is placed inside single-quoted SQL literals, so quotes are escaped first.
            // Example: o'k becomes the escaped form the store expects.
            String escapedInfoid = DataStoreUtil.sqlEscapeSingleQuote(infoid);
            StringBuilder cond = new StringBuilder();
            // This matches the info at either end of the relation, limited to types '0' and '1'.
            cond.append("(srcinfoid='").append(escapedInfoid).append("' or tgtinfoid='").append(escapedInfoid).append("') and (type='0' or type='1')");
            JSONObject query = SQLStorageServiceUser.getInstance().query("pips.relationrecordview", "*", cond.toString(), "");
            // The store reports success as returncode 1, not 200. Any other code returns an empty
            // list, and an exception returns null.
            if (query.optInt("returncode") == 1) {
                JSONArray array = query.optJSONArray("result");
                JSONObject json = null;
                Relation relation = null;
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        if (json != null) {
                            relation = (Relation) jConverter.JsonToEntity(json, Relation.class);
                            if(ExplorerDataCache.getInstance().existInfo(relation.getTgtInfoId())){
                                ret.add(relation);
                            }                            
                        }

                    }
                }
            }
            return ret;
        } catch (Exception ex) {
             log.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    public boolean removeRelation(Relation relation, boolean removeAnotherUserDefine){
        // Event 27 fires only when the DAO reports success. Both endpoints' full path lists come
        // from the cache.
        boolean ret = pipsDao.removeRelation(relation, removeAnotherUserDefine);
        if(ret){
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("srcinfoid", relation.getSrcInfoId());
            params.put("tgtinfoid", relation.getTgtInfoId());
            params.put("type", relation.getType());
            String fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(relation.getSrcInfoId()).optString("fullpathlist");
            params.put("srcFullpathlist", fullpathlist);
            fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(relation.getTgtInfoId()).optString("fullpathlist");
            params.put("tgtFullpathlist", fullpathlist);
            ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 27, params));
        }
        return ret;
    }
    
    public boolean removeRelationBatch(List<Relation>  relations, boolean removeAnotherUserDefine){
        Relation relation = null;
        List<String > firedInfoidList = new ArrayList<String > () ;
        for(int i=0;i<relations.size();i++){
            relation = relations.get(i);
            // The per-relation DAO result is not checked.
            pipsDao.removeRelation(relation, removeAnotherUserDefine);
            // One event per distinct source id. For a source with several relations, the event
            // carries the target and type of the first one seen, e.g. A->B and A->C give one event
            // naming B.
            if( !firedInfoidList.contains(relation.getSrcInfoId())){
                firedInfoidList.add(relation.getSrcInfoId());
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("srcinfoid", relation.getSrcInfoId());
                params.put("tgtinfoid", relation.getTgtInfoId());
                params.put("type", relation.getType());
                String fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(relation.getSrcInfoId()).optString("fullpathlist");
                params.put("srcFullpathlist", fullpathlist);
                fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(relation.getTgtInfoId()).optString("fullpathlist");
                params.put("tgtFullpathlist", fullpathlist);
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 27, params));
            }
        }
        return true;
    }
    
    public boolean saveRelationBatch(List<Relation> relations, boolean addAnotherUserDefine) {

        // A null or empty list returns true without calling the DAO or firing events.
        if (relations == null || relations.isEmpty()) {
            return true;
        }
        // The whole batch is saved before any event fires. Events use code 26 and follow the same
        // one-per-source rule as removeRelationBatch.
        pipsDao.saveRelationBatch(relations, addAnotherUserDefine);
        List<String > firedInfoidList = new ArrayList<String > () ;
        Relation relation = null;
        for(int i=0;i<relations.size();i++){
            relation = relations.get(i);
            if( !firedInfoidList.contains(relation.getSrcInfoId())){
                firedInfoidList.add(relation.getSrcInfoId());
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("srcinfoid", relation.getSrcInfoId());
                params.put("tgtinfoid", relation.getTgtInfoId());
                params.put("type", relation.getType());
                String fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(relation.getSrcInfoId()).optString("fullpathlist");
                params.put("srcFullpathlist", fullpathlist);
                fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(relation.getTgtInfoId()).optString("fullpathlist");
                params.put("tgtFullpathlist", fullpathlist);
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 26, params));
            }
        }
        return true;

    }
    
    public boolean saveRelation(Relation relation, boolean addAnotherUserDefine){
        
        // Event 26 fires only when the DAO reports the save succeeded.
        boolean ret = pipsDao.saveRelation(relation, addAnotherUserDefine);
        if(ret){
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("srcinfoid", relation.getSrcInfoId());
            params.put("tgtinfoid", relation.getTgtInfoId());
            params.put("type", relation.getType());
            String fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(relation.getSrcInfoId()).optString("fullpathlist");
            params.put("srcFullpathlist", fullpathlist);
            fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(relation.getTgtInfoId()).optString("fullpathlist");
            params.put("tgtFullpathlist", fullpathlist);
            ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 26, params));
        }
        return ret;
    }

    
    private void addDataid2Userecord(InfoSnippet is){
        if(is==null){
            return;
        }
        List<UseRecord> userecords =  is.getUserecords();
        if(userecords!=null){
            UseRecord record = null;
            for(int i=0;i<userecords.size();i++){
                record = userecords.get(i);
                if(record.getId()==null || record.getId().isEmpty()){
                    record.setDataid(DataStoreUtil.createGlobalID());
                }
            }
        }
          List<ShareRecord> sharerecords =  is.getSharerecords();
        if(sharerecords!=null){
            ShareRecord record = null;
            for(int i=0;i<sharerecords.size();i++){
                record = sharerecords.get(i);
                if(record.getId()==null || record.getId().isEmpty()){
                    record.setDataid(DataStoreUtil.createGlobalID());
                }
            }
        }
    }
    
    /**
     * This overload never fires the listener event; only the sync log is updated on success.
     */
    public boolean addIsLocalRecord(String infoid, UseRecord userecord) {
       return this.addIsLocalRecord(infoid, userecord,false);
    }
    
    public boolean addIsLocalRecord(String infoid, UseRecord userecord,boolean fireEvent) {
        boolean ret = false;
        try {
            // Any incoming id is dropped so the posted JSON carries none, while the dataid below
            // is kept or generated, so every posted use record has a dataid.
            if(userecord.getId()!=null && !userecord.getId().isEmpty()){
                userecord.setId(null);
            }
            if(userecord.getDataid()==null || userecord.getDataid().isEmpty()){
                userecord.setDataid(DataStoreUtil.createGlobalID());
            }
            
            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsLocalRecord");
           
            JSONObject json = lConverter.EntityToJson(userecord);
            
            // The JSON goes in a multipart POST body rather than the query string, with single
            // quotes escaped first. The token, json and infoid part names are the request
            // contract.
            Part[] parts = new Part[]{new StringPart("token", PipsUserManageService.getInstance().getToken()), new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(json.toString())), new StringPart("infoid", infoid)};
            PipsResponse response = PipsClientUtil.post(url.toString(),parts);
            // The id is cleared again after the call whatever the response, so the caller's record
            // never keeps one.
            userecord.setId(null);
            if (response.getReturnCode() == 200) {
                // The sync log is written only after a 200 reply and is stamped with the record's
                // own label time, not the current time.
                ExplorerSyncManager.getInstance().recordUseRecordAdd(infoid,userecord,userecord.getLabeltime());
                // Event 28 carries the info id and its cached full path list. The two-argument
                // overload never fires it.
                if(fireEvent){
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("infoid", infoid);
                    String fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(infoid).optString("fullpathlist");
                    params.put("fullpathlist", fullpathlist);
                    ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 28, params));
                }
                return true;
            } else {
                log.error("addIsLocalRecord error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }

    
  
     /**
      * This overload never fires the listener event; only the sync log is updated on success.
      */
     public boolean addIsShareRecord(String infoid, ShareRecord sharerecord) {
       return this.addIsShareRecord(infoid, sharerecord,false);
    }
     
    public boolean addIsShareRecord(String infoid, ShareRecord sharerecord,boolean fireEvent) {
        boolean ret = false;
        try {
              // Same rule as use records: drop the id, keep or generate the dataid.
              if(sharerecord.getId()!=null &&  !sharerecord.getId().isEmpty()){
                sharerecord.setId(null);
            }
            if(sharerecord.getDataid()==null || sharerecord.getDataid().isEmpty()){
                sharerecord.setDataid(DataStoreUtil.createGlobalID());
            }            
            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsShareRecord");

       
            JSONObject json = lConverter.EntityToJson(sharerecord);

            // Same multipart layout and quote escaping as addIsLocalRecord.
            Part[] parts = new Part[]{new StringPart("token", PipsUserManageService.getInstance().getToken()), new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(json.toString())), new StringPart("infoid", infoid)};
            PipsResponse response = PipsClientUtil.post(url.toString(),parts);
            sharerecord.setId(null);
            if (response.getReturnCode() == 200) {
                 ExplorerSyncManager.getInstance().recordShareRecordAdd(infoid,sharerecord,sharerecord.getLabeltime());
                if(fireEvent){
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("infoid", infoid);
                    String fullpathlist =  ExplorerDataCache.getInstance().getInfoSelectJson(infoid).optString("fullpathlist");
                    params.put("fullpathlist", fullpathlist);
                    ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 28, params));
                }
                return true;
            } else {
                log.error("addIsShareRecord error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }

    public List<UseRecord> getIsLocalRecord(String infoid) {
        
        List<UseRecord> ret = new ArrayList<UseRecord>();
        try {

            StringBuilder url = new StringBuilder();
            url.append("/proc/loadIsUseRecords");

            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            PipsResponse response = PipsClientUtil.get(url.toString());

            if (!PipsUtil.isBodyNotEmpty(response)) {
                return ret;
            }

            String body = response.getBody();
            JSONObject jsonobj = new JSONObject(body);
            JSONArray jsonarray = jsonobj.optJSONArray("localrecord");
            if (jsonarray != null) {
                UseRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    // getJSONObject throws on a non-object element. The catch then returns the
                    // records parsed up to that point rather than an empty list.
                    Object obj = jConverter.JsonToEntity(jsonarray.getJSONObject(i), UseRecord.class);
                    if (obj != null) {
                           userecord  = (UseRecord) obj;
                        ret.add(userecord);
                    }
                }
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        
  
        return ret;
    }
    
     public List<ShareRecord> getIsShareRecord(String infoid) {
      
        List<ShareRecord> ret = new ArrayList<ShareRecord>();
        try {

            StringBuilder url = new StringBuilder();
            // This uses the same endpoint as getIsLocalRecord. The reply object holds both lists,
            // and only the "sharerecord" array is read here.
            url.append("/proc/loadIsUseRecords");

            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            PipsResponse response = PipsClientUtil.get(url.toString());

            if (!PipsUtil.isBodyNotEmpty(response)) {
                return ret;
            }

            String body = response.getBody();
            JSONObject jsonobj = new JSONObject(body);
            JSONArray jsonarray = jsonobj.optJSONArray("sharerecord");
            if (jsonarray != null) {
                ShareRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    Object obj = jConverter.JsonToEntity(jsonarray.getJSONObject(i), ShareRecord.class);
                    if (obj != null) {
                        userecord = (ShareRecord) obj;
                        ret.add(userecord);
                    }
                }
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        
        return ret;
    }
    
    public boolean addIsTravelRecord(String infoid, TravelRecord travelrecord) {
        boolean ret = false;
        try {
            // Unlike use and share records, an existing id is kept and one is generated only when
            // missing.
            if(travelrecord.getId() == null || travelrecord.getId().isEmpty()){
                travelrecord.setId(DataStoreUtil.createGlobalID());
            }
            
            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsTravelRecord");

            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            // The whole record travels URL-encoded in the query string of a GET. A 200 reply
            // writes no sync entry and fires no event.
            url.append("&json=");

            JSONObject json = lConverter.EntityToJson(travelrecord);
            
            String text = URLEncoder.encode(json.toString(), "utf-8");
            url.append(text);
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("addIsTravelRecord error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }
    
    
     /**
      * Success is a 200 reply. Any other code or an exception returns false.
      */
     public boolean clearIsTravelRecords(String infoid) {
        boolean ret = false;
        try {        
            StringBuilder url = new StringBuilder();
            url.append("/proc/clearIsTravelRecords");

            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
           
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("clearIsTravelRecords error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }
     
     
     public  List<TravelRecord> getIsTravelRecord(String infoid) {
        
        List<TravelRecord> ret = new ArrayList<TravelRecord>();
        try {

            StringBuilder url = new StringBuilder();
            url.append("/proc/loadIsTravelRecords");

            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.get(url.toString());

            if (PipsUtil.isBodyNotEmpty(response)) {
                String body = response.getBody();
                // This reply is a bare JSON array, unlike the object wrapping use and share
                // records. An empty body or any error yields the list built so far.
                JSONArray jsonarray = new JSONArray(body);
                TravelRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    Object obj = jConverter.JsonToEntity(jsonarray.getJSONObject(i), TravelRecord.class);
                    if (obj != null) {
                           userecord  = (TravelRecord) obj;
                        ret.add(userecord);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return ret;
    }
 
}
