/*
 * Acts as a single client for the pips service and the local SQL store. It builds request URLs or
 * multipart parts that carry the current user token, sends them through PipsClientUtil, converts
 * JSON bodies into entities with jConverter, and serialises entities for requests with lConverter.
 * Creating, updating or deleting an info snippet runs a fixed chain: rule engine, remote write,
 * relations, use, share and travel records, unstructured file, reload, node update times, semantic
 * cache reload, enable query, and finally a listener event. Reads rebuild an InfoSnippet by
 * attaching its node's template and decoding structured data and property against it. Version
 * groups, serial groups, init field values, sense structure flags and use-record views go straight
 * to SQLStorageService tables, while path usage and node update time rows go through the DbAccess
 * that getInstance assigns. Most failures are logged and surface as null, false, an empty string
 * or returncode -3, not as exceptions.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.pips.ExplorerEnableEngine;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.util.ExplorerBusUtil;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.PipsClientUtil;
import com.dordenia.framework.pips.PipsResponse;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;
import com.dordenia.sysplat.common.tool.winshell.WinShellTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * ExplorerPipsManager pips服务管理器，提供对数据的管理功能
 */
public class ExplorerPipsManager {
    /**
     * Shared by every read path: JsonToEntity maps a response JSON object onto an entity class,
     * and the three-argument form also takes a template part, such as getMainstructtpl() or
     * getPropertytpl(), that decides how the JSON is shaped.
     */
    private static JDataConverter jConverter = new JDataConverter();
    /**
     * Used in the opposite direction: EntityToJson turns snippets, records, groups and nodes into
     * the JSONObject that is posted as a part or URL-encoded into a query parameter.
     */
    private static LDataConverter lConverter = new LDataConverter();
    /**
     * A log4j logger shared by all methods; getAnnotations is the one place that logs JSON errors
     * through java.util.logging instead.
     */
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
    /**
     * Created lazily by getInstance; because the constructor is private, this field holds the only
     * instance the class hands out.
     */
    private static ExplorerPipsManager inst = null;
    
    /**
     * Static, but assigned only inside getInstance. The path usage and node update time methods
     * read it, and since they are instance methods they can only run after getInstance has created
     * both the instance and this DbAccess.
     */
    private static DbAccess db;         // 数据库接口层

    /**
     * 获取ExplorerPipsManager的实例
     *
     * @return 单例ExplorerPipsManager的实例
     */
    public synchronized static ExplorerPipsManager getInstance() {
        // Synchronized on the class so two threads making the first call at once cannot each build
        // an instance and a separate DbAccess; later calls just return the existing pair.
        if (inst == null) {
            inst = new ExplorerPipsManager();
            db = new DbAccess();
        }
        return inst;
    }

    /**
     * ExplorerPipsManager的构造函数
     */
    private ExplorerPipsManager() {
    }

    /**
     * 初次调用信息片段生成主体数据,首先将生成一个空的信息片段模板,如是新增的模板，则通过规则计算将进行属性的赋值
     *
     * @param nodeid 顶点id
     */
    public InfoSnippet initInfoSnippet(String nodeid) {
        // Builds a GET for the createIsMainData procedure, which returns the main structure for a
        // new, unsaved snippet under the given node.
        StringBuilder url = new StringBuilder();
        url.append("/proc/createIsMainData");
        url.append("?token=");
        url.append(UserManageService.getInstance().getToken());
        url.append("&nodeid=");
        // The parameter is reassigned to the id normalised by PipsUtil.getNodeId, so the request,
        // the template lookup and the rule engine all see the same value.
        nodeid = PipsUtil.getNodeId(nodeid);
        url.append(nodeid);

        try {
            PipsResponse response = PipsClientUtil.get(url.toString());

            // isBodyNotEmpty screens out both failed codes and empty bodies, so a null here means
            // the service gave nothing usable; nothing is logged on this path.
            if (!PipsUtil.isBodyNotEmpty(response)) { // 返回200以外
                return null;
            }

            String result = response.getBody();
            // Rechecks code 200 and a non-empty body; any other combination is logged with the
            // service message and falls through to the final null.
            if (response.getReturnCode() == 200 && !result.isEmpty()) {// 正确返回
                // The node's template supplies the main structure layout that JsonToEntity uses to
                // turn the returned JSON into a MainStruct, and the same template is attached to
                // the snippet for later rule and property handling.
                Istemplate infoSnippetFormat = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
                JSONObject json = new JSONObject(result);
                MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(json, MainStruct.class, infoSnippetFormat.getMainstructtpl());
                InfoSnippet info = new InfoSnippet();
                info.setIstemplate(infoSnippetFormat);
                info.setMainstruct(mainstruct);

                // The rule engine fills in property values for the fresh snippet before it is
                // returned; a new engine is made per call and the reference is dropped afterwards.
                ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
                ruleEngine.handleInitInfoSnippet(nodeid, info);
                ruleEngine = null;

                return info;
            } else {
                log.error("createIsMainData error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            // Any exception, such as a missing template or malformed JSON, is logged and the
            // method returns null like the other failure paths.
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 新增信息片段
     *
     * @param infosnippet 信息片段对象
     * @param source 事件触发对象
     * @return 新增的信息片段id，失败返回null
     */
    public String createInfoSnippet(InfoSnippet infosnippet, Object source) {
        // lastTimeMillis and currentTimeMillis bracket each stage so the numbered log lines report
        // that stage's duration; a post that starts at 1000 ms and returns at 1250 ms logs usetime
        // 250, and the next stage is then timed from 1250.
        long lastTimeMillis = System.currentTimeMillis();
        long currentTimeMillis = lastTimeMillis;
        long usetime = 0;
        try {
            // Rules run before serialisation so any values they set on the snippet are part of the
            // posted JSON.
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            ruleEngine.handleCreateInfoSnippet(infosnippet);

            // Serialises the whole snippet; relations, records and unstructured data are sent
            // separately below once the service has assigned an infoid.
            JSONObject requestdata = lConverter.EntityToJson(infosnippet);

            // Copies the optional extra map into a JSON object entry by entry; a null or empty map
            // still sends an empty object in the extra part.
            Map<String, String> extra = infosnippet.getExtra();
            JSONObject jsonExtra = new JSONObject();
            if (extra != null && !extra.isEmpty()) {
                Set<Map.Entry<String, String>> entrySet = extra.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    jsonExtra.put(entry.getKey(), entry.getValue());
                }
            }

            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infosnippet.getId());
            // Posted as multipart string parts to /info/ plus the snippet's id; the JSON payload
            // passes through sqlEscapeSingleQuote before being sent.
            Part[] parts = {
                new StringPart("token", UserManageService.getInstance().getToken()),
                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())),
                new StringPart("extra", jsonExtra.toString())};

            // Everything after this point needs the id the service assigns, so the post must
            // succeed before any dependent records are written.
            PipsResponse response = PipsClientUtil.post(url.toString(), parts);
            
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 createInfoSnippet post info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            // A non-empty body is taken as the serial number of the new row; the infoid that all
            // later steps use is then read from the local infopiece table by that number.
            if (PipsUtil.isBodyNotEmpty(response)) {
                String sno = response.getBody();

                // The serial number is concatenated into the SQL as a bare value; only index 0 of
                // the result is read, so an empty result throws, is caught below, and the method
                // returns null.
                SQLStorageService sqlservice = SQLStorageService.getInstance();
                JSONObject query = sqlservice.executeSQL("select infoid from infopiece where SNO=" + sno);
                JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
                String isid = jsonInfoid.optString("infoid");
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("2 createInfoSnippet select infoid usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 新增或删除关系
                List<Relation> relationsNew = infosnippet.getRelationsNew();
                // Relations to add are saved before those to remove are deleted; each call's
                // boolean is ignored, so one failing relation does not stop the others or the rest
                // of the chain.
                if (relationsNew != null && !relationsNew.isEmpty()) {
                    for (int i = 0; i < relationsNew.size(); i++) {
                        saveRelation(relationsNew.get(i));
                    }
                }
                List<Relation> relationsDel = infosnippet.getRelationsDel();
                if (relationsDel != null && !relationsDel.isEmpty()) {
                    for (int i = 0; i < relationsDel.size(); i++) {
                        removeRelation(relationsDel.get(i));
                    }
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("4 createInfoSnippet addOrDelRelation usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 新增获取片段记录
                List<UseRecord> userecords = infosnippet.getUserecords();
                // Each use record is handed to addIsLocalRecord with infocat null, which makes
                // that method look up the snippet's fullpathlist to key the sync record.
                if (userecords != null && !userecords.isEmpty()) {
                    for (int i = 0; i < userecords.size(); i++) {
                        // Only records without an id are sent; those that already have an id are
                        // taken to be stored already and are skipped.
                        if (userecords.get(i).getId() == null || userecords.get(i).getId().isEmpty()) {
                            addIsLocalRecord(isid, userecords.get(i), null);
                        }
                    }
                }

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("5 createInfoSnippet addIsLocalRecord usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                // 新增分享片段记录
                List<ShareRecord> sharerecords = infosnippet.getSharerecords();
                // Share records follow the same rule as use records: only those lacking an id are
                // sent, again with infocat null.
                if (sharerecords != null && !sharerecords.isEmpty()) {
                    for (int i = 0; i < sharerecords.size(); i++) {
                        if (sharerecords.get(i).getId() == null || sharerecords.get(i).getId().isEmpty()) {
                            addIsShareRecord(isid, sharerecords.get(i), null);
                        }
                    }
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("6 createInfoSnippet addIsShareRecord usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                //新增在途片段记录
                List<TravelRecord> travelrecords = infosnippet.getTravelrecords();
                // Incoming travel records are re-sent with their id cleared so addIsTravelRecord
                // gives each a new global id, then one RECEIVE record for this machine is
                // appended; with no incoming records a single CREATE record for this machine is
                // added instead.
                if (travelrecords != null && travelrecords.size() > 0) {
                    for (int i = 0; i < travelrecords.size(); i++) {
                        travelrecords.get(i).setId(null);
                        addIsTravelRecord(isid, travelrecords.get(i));
                    }
                    // false selects RECEIVE in createTravelRecord, marking that this machine
                    // received a snippet that already had travel history.
                    TravelRecord createTravelRecord = createTravelRecord(false);
                    addIsTravelRecord(isid, createTravelRecord);
                } else {
                    TravelRecord createTravelRecord = createTravelRecord(true);
                    addIsTravelRecord(isid, createTravelRecord);
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("7 createInfoSnippet addIsTravelRecord usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 存在非结构化数据，则添加当前数据
                if (infosnippet.getUnstruData() != null) {
                    // The unstructured data is given the new infoid first, because saveUnstruData
                    // builds its /data/ URL and thumbnail key from it; a failed upload is ignored
                    // here.
                    infosnippet.getUnstruData().setInfoId(isid);
                    saveUnstruData(infosnippet.getUnstruData());
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("8 createInfoSnippet saveUnstruData usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                // Reloads the stored snippet with tpid "1" so the lexicon, update time and event
                // steps work from the service's view, including the property the rules and service
                // produced.
                InfoSnippet is = getInfoSnippet(isid, "1");
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("9 createInfoSnippet getInfoSnippet usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                //保存批注内容到用户词库中
                ExplorerBusUtil.addAnnoToUserLexicon(is);
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("10 createInfoSnippet ExplorerBusUtil.addAnnoToUserLexicon usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                // 更新nodeupdatedtime表信息
                updateNodeUpdatedTime(is);
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("11 createInfoSnippet ExplorerBusUtil.createNodeUpdatedTime usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                // 刷新语义缓存
                ExplorerPercNodeCacheManager.getInstance().reloadSemantic();
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("13 createInfoSnippet reloadSemantic()（刷新语义） usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                //派发使能
                ExplorerEnableEngine.getInstance().startQueryEnableEvent();
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("14 createInfoSnippet QueryEnableEvent()（派发使能） usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 发送信息片段新增成功事件
                ExplorerListenerManager manager = ExplorerListenerManager.getInstance();
                // The event carries timeperiod, inhertitle, infocat and semantic from the reloaded
                // property, plus the id and the snippet itself, so listeners do not need a further
                // fetch.
                HashMap<String, Object> params = new HashMap();
                params.put("tpid", is.getProperty().get("timeperiod"));
                params.put("inhertitle", is.getProperty().get("inhertitle"));
                params.put("infocat", is.getProperty().get("infocat"));
                params.put("semantic", is.getProperty().get("semantic"));
                params.put("isid", isid);
                params.put("info", is);
                // Type code 0 here distinguishes this event from code 1 sent by updateInfoSnippet
                // and code 2 sent by deleteInfoSnippet.
                manager.execute(new ExplorerEvent(source, 0, params));
                log.info("fire ExplorerEvent.INFOSNIPPET_CREATE over");
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("15 createInfoSnippet fire ExplorerEvent.INFOSNIPPET_CREATE usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // Returns the infoid read back from infopiece, not the id the caller set on the
                // snippet before posting.
                return isid;
            } else {
                // A failed post or empty body is logged with the service message, and the method
                // falls through to null without running any later step.
                log.error("createInfoSnippet error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return null;
    }
    
    
    
    /**
     * 创建一条当前电脑的在途记录
     * @param create true为创建状态，false为接收状态
     * @return 新增的一个在途记录
     */
    private TravelRecord createTravelRecord(boolean create) {
        // Every field comes from this machine and the current user at the moment of the call, so
        // the record describes where the snippet is now.
        TravelRecord record = new TravelRecord();
        // The id is the MAC address from NetWorkUtils, while articlecode comes from Utils.getMac;
        // addIsTravelRecord keeps any non-empty id, so this record is sent with that address as
        // its id.
        record.setId(NetWorkUtils.getMacAddress());
        record.setArticlecode(Utils.getMac());
        record.setArchivedtime(new Date());
        // true gives CREATE, used when a new snippet arrives with no travel history; false gives
        // RECEIVE, appended after copied records.
        if (create) {
            record.setArchivedstatus(ArchivedType.CREATE);
        } else {
            record.setArchivedstatus(ArchivedType.RECEIVE);
        }
        record.setArchivedchannel(OsTool.getOsVersion());
        // getCurrentUser is dereferenced directly for mail address and user name, so a logged-in
        // user is required before calling.
        record.setEmailbox(UserManageService.getInstance().getCurrentUser().getMailAdd());
        record.setPersonname(UserManageService.getInstance().getCurrentUser().getUserName());
        record.setUpdatemark(false);
        return record;
    }

    /**
     * 为没有id的获取记录和分享记录生成dataid
     *
     * @param is 信息片段对象
     */
    private void addDataid2Userecord(InfoSnippet is) {
        // A null snippet is a no-op.
        if (is == null) {
            return;
        }
        List<UseRecord> userecords = is.getUserecords();
        UseRecord record = null;
        if (userecords != null) {
            // Only records without an id get a fresh global dataid, and that dataid replaces any
            // they already carried; records with an id are left untouched.
            for (int i = 0; i < userecords.size(); i++) {
                record = userecords.get(i);
                if (record.getId() == null || record.getId().isEmpty()) {
                    record.setDataid(DataStoreUtil.createGlobalID());
                }
            }
        }
        List<ShareRecord> sharerecords = is.getSharerecords();
        ShareRecord record1 = null;
        if (sharerecords != null) {
            // The same rule is applied to share records, using a separate loop variable of the
            // share type.
            for (int i = 0; i < sharerecords.size(); i++) {
                record1 = sharerecords.get(i);
                if (record1.getId() == null || record1.getId().isEmpty()) {
                    record1.setDataid(DataStoreUtil.createGlobalID());
                }
            }
        }
    }

    /**
     * 获取对应的批注
     *
     * @param isid 信息片段id
     * @return 批注列表
     */
    private List<Annotation> getAnnotations(String isid) {
        List<Annotation> ret = null;
        // Requests the snippet's annotations from the getIsAnnotations procedure by infoid and
        // token.
        StringBuilder url = new StringBuilder();
        url.append("/proc/getIsAnnotations");
        url.append("?infoid=");
        url.append(isid);
        url.append("&token=");
        url.append(UserManageService.getInstance().getToken());

        JSONObject json = null;
        PipsResponse response = PipsClientUtil.get(url.toString());

        // On a failed or empty response ret stays null and the service message is logged.
        if (PipsUtil.isBodyNotEmpty(response)) {
            String body = response.getBody();

            try {
                json = new JSONObject(body);
                // The body is parsed as a JSON object and the converter's result is cast to a raw
                // list of Annotation.
                ret = (List) jConverter.JsonToEntity(json, Annotation.class);
            } catch (JSONException ex) {
                // Parse errors go to java.util.logging instead of the class logger, and the method
                // returns null.
                java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            log.error("getAnnotations error:" + response.getReturnMsg());
        }

        return ret;
    }

    /**
     * 删除一个批注对象
     *
     * @param infoid 信息片段id
     * @param anno 批注对象
     * @return true/false
     */
    public boolean delAnnotation(String infoid, Annotation anno) {
        StringBuilder url;
        try {
            url = new StringBuilder();
            url.append("/proc/removeIsAnnotation");
            url.append("?infoid=");
            url.append(infoid);
            url.append("&annotext=");
            // The annotation text is URL-encoded as UTF-8 because it sits in a query string; the
            // type is sent as the code of the annotation's name, which is how the service
            // identifies which annotation to remove.
            String text = URLEncoder.encode(anno.getText(), "utf-8");
            url.append(text);
            url.append("&annotype=");
            url.append(anno.getName().getCode());
            url.append("&token=");
            url.append(UserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());

            // Only the return code is checked and the body ignored; since only
            // UnsupportedEncodingException is caught, other runtime exceptions, such as from a
            // null annotation, reach the caller.
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("removeIsAnnotation error:" + response.getReturnMsg());
            }
        } catch (UnsupportedEncodingException ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 添加一个批注对象
     *
     * @param infoid 信息片段id
     * @param anno 批注对象
     * @return true/false
     */
    public boolean addAnnotation(String infoid, Annotation anno) {
        StringBuilder url;
        try {
            url = new StringBuilder();
            url.append("/proc/addIsAnnotation");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            url.append("&annotext=");
            // Same request shape as delAnnotation but aimed at addIsAnnotation, with the token
            // first; here every exception is caught and turned into false.
            String text = URLEncoder.encode(anno.getText(), "utf-8");
            url.append(text);
            url.append("&annotype=");
            url.append(anno.getName().getCode());

            PipsResponse response = PipsClientUtil.get(url.toString());

            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("addIsAnnotation error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 取得信息片段的关系信息
     *
     * @param infoid 信息片段id
     * @return 获取到关系列表
     */
    public List<Relation> getIsRelations(String infoid) {
        // Starts from an empty list so that failures, empty responses and parse errors all return
        // an empty list rather than null.
        List<Relation> ret = new ArrayList<Relation>();
        StringBuilder url = new StringBuilder();
        url.append("/proc/loadIsRelations");
        url.append("?infoid=");
        url.append(infoid);
        url.append("&token=");
        url.append(UserManageService.getInstance().getToken());

        PipsResponse response = PipsClientUtil.get(url.toString());

        // A failed response is not logged here, unlike most other reads in this class.
        if (PipsUtil.isBodyNotEmpty(response)) {
            String body = response.getBody();
            JSONArray array;
            try {
                // The body is a JSON array; entries that are not JSON objects come back null from
                // optJSONObject and are skipped.
                array = new JSONArray(body);
                JSONObject json = null;
                Relation relation = null;

                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        if (json != null) {
                            relation = (Relation) jConverter.JsonToEntity(json, Relation.class);
                            ret.add(relation);
                        }
                    }
                }
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        return ret;
    }

    /**
     * 根据对象移除一个关系
     *
     * @param relation 一个关系对象
     * @return true/false
     */
    public boolean removeRelation(Relation relation) {
        // Identifies the relation by source id, target id and type code only; the relation text
        // and degree that saveRelation sends are not part of the removal key.
        StringBuilder url = new StringBuilder();
        url.append("/proc/removeRelation");
        url.append("?srcinfoid=");
        url.append(relation.getSrcInfoId());
        url.append("&tgtinfoid=");
        url.append(relation.getTgtInfoId());
        url.append("&relationtype=");
        url.append(relation.getType().getCode());
        url.append("&token=");
        url.append(UserManageService.getInstance().getToken());
        PipsResponse response = PipsClientUtil.get(url.toString());

        // There is no try block, so an exception from building the URL or sending the request
        // propagates to the caller instead of giving false.
        if (response.getReturnCode() == 200) {
            return true;
        } else {
            log.error("removeRelation error:" + response.getReturnMsg());
        }

        return false;
    }

    /**
     * 根据对象保存一个关系对象
     *
     * @param relation 一个关系对象
     * @return true/false
     */
    public boolean saveRelation(Relation relation) {
        StringBuilder url;
        try {
            url = new StringBuilder();
            // Sends source, target, type code and degree as query parameters of a GET to
            // saveRelation.
            url.append("/proc/saveRelation");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&srcinfoid=");
            url.append(relation.getSrcInfoId());
            url.append("&tgtinfoid=");
            url.append(relation.getTgtInfoId());
            url.append("&relationtype=");
            url.append(relation.getType().getCode());
            // The relation text is appended only when non-empty and is URL-encoded as UTF-8;
            // degree is appended in every case from getGrade.
            if (relation.getRelation() != null && !relation.getRelation().isEmpty()) {
                url.append("&relation=");
                String text = URLEncoder.encode(relation.getRelation(), "utf-8");
                url.append(text);
            }
            url.append("&degree=");
            url.append(relation.getGrade());

            PipsResponse response = PipsClientUtil.get(url.toString());

            // Success is code 200 alone; the body is not read.
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("saveRelation error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 根据对象保存一个本地获取片段
     *
     * @param infoid 信息片段id
     * @param userecord pips库对象
     * @param infocat 信息归类
     * @return true/false
     */
    public boolean addIsLocalRecord(String infoid, UseRecord userecord, String infocat) {
        boolean ret = false;
        StringBuilder url;

        try {
            // Any id is cleared before sending, so the service treats the record as new and does
            // not match it against a stored one.
            if (userecord.getId() != null && !userecord.getId().isEmpty()) {
                userecord.setId(null);
            }
            // An existing dataid is kept and a missing one generated; the dataid is what
            // ExplorerDataSyncManager is told about after the service accepts the record.
            if (userecord.getDataid() == null || userecord.getDataid().isEmpty()) {
                userecord.setDataid(DataStoreUtil.createGlobalID());
            }
            url = new StringBuilder();
            url.append("/proc/addIsLocalRecord");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            url.append("&json=");
            // The record is serialised and URL-encoded into the json query parameter of a GET
            // request.
            JSONObject json = lConverter.EntityToJson(userecord);
            String text = URLEncoder.encode(json.toString(), "utf-8");
            url.append(text);

            PipsResponse response = PipsClientUtil.get(url.toString());
            // The id is cleared again after the call whatever the outcome, so the caller's object
            // never keeps an id from this request.
            userecord.setId(null);

            if (response.getReturnCode() == 200) {
                // With an infocat the sync record is keyed by it and the method returns at once;
                // without one, the snippet's fullpathlist is read from infopiece and used as the
                // key instead.
                if (infocat != null && !infocat.isEmpty()) {
                    ExplorerDataSyncManager.getInstance().addUseUpdateRecord(infocat, userecord.getDataid());
                    return true;
                }
                // A new SQLStorageService is built here rather than the shared instance; the
                // infoid is escaped for the quoted SQL literal.
                SQLStorageService sqlservice = new SQLStorageService();
                JSONObject query = sqlservice.executeSQL("select fullpathlist from infopiece where infoid='" + DataStoreUtil.sqlEscapeSingleQuote(infoid) + "'");
                // returncode 1 is the store's success value; on any other code the store message
                // is logged but the method still returns true, because the remote add had already
                // succeeded.
                if (query.optInt("returncode") == 1) {
                    JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
                    String fullpathlist = jsonInfoid.optString("fullpathlist");
                    ExplorerDataSyncManager.getInstance().addUseUpdateRecord(fullpathlist, userecord.getDataid());
                } else {
                    log.error("select infopiece error:" + query.optString("returnmsg"));
                }
                return true;
            } else {
                // A non-200 response is logged and the method returns the initial false.
                log.error("addIsLocalRecord error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * 根据对象保存一个分享获取片段
     *
     * @param infoid 信息片段id
     * @param sharerecord 分享获取对象
     * @param infocat 信息归类
     * @return true/false
     */
    public boolean addIsShareRecord(String infoid, ShareRecord sharerecord, String infocat) {
        boolean ret = false;
        StringBuilder url;

        try {
            // Follows addIsLocalRecord step for step, but posts to addIsShareRecord and reports
            // the dataid through addShareUpdateRecord.
            if (sharerecord.getId() != null && !sharerecord.getId().isEmpty()) {
                sharerecord.setId(null);
            }
            if (sharerecord.getDataid() == null || sharerecord.getDataid().isEmpty()) {
                sharerecord.setDataid(DataStoreUtil.createGlobalID());
            }
            url = new StringBuilder();
            url.append("/proc/addIsShareRecord");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            url.append("&json=");
            JSONObject json = lConverter.EntityToJson(sharerecord);
            String text = URLEncoder.encode(json.toString(), "utf-8");
            url.append(text);

            // The id is cleared after the call in the same way as for use records.
            PipsResponse response = PipsClientUtil.get(url.toString());
            sharerecord.setId(null);

            if (response.getReturnCode() == 200) {
                if (infocat != null && !infocat.isEmpty()) {
                    ExplorerDataSyncManager.getInstance().addShareUpdateRecord(infocat, sharerecord.getDataid());
                    return true;
                }
                // Without an infocat, the fullpathlist of the snippet is read from infopiece and
                // used as the sync key, as for use records.
                SQLStorageService sqlservice = new SQLStorageService();
                JSONObject query = sqlservice.executeSQL("select fullpathlist from infopiece where infoid='" + DataStoreUtil.sqlEscapeSingleQuote(infoid) + "'");
                if (query.optInt("returncode") == 1) {
                    JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
                    String fullpathlist = jsonInfoid.optString("fullpathlist");
                    ExplorerDataSyncManager.getInstance().addShareUpdateRecord(fullpathlist, sharerecord.getDataid());
                } else {
                    log.error("select infopiece error:" + query.optString("returnmsg"));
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

    /**
     * 获取本地获取记录
     *
     * @param infoid 信息片段id
     * @return 获取记录列表
     */
    public List<UseRecord> getIsLocalRecord(String infoid) {
        // Reads loadIsUseRecords, whose body is a JSON object; the localrecord array holds the use
        // records, and getIsShareRecord calls the same procedure to read sharerecord instead.
        List<UseRecord> ret = new ArrayList<UseRecord>();
        StringBuilder url;

        try {
            url = new StringBuilder();
            url.append("/proc/loadIsUseRecords");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.get(url.toString());
            // A failed or empty response returns the empty list, not null.
            if (!PipsUtil.isBodyNotEmpty(response)) {
                return ret;
            }

            String body = response.getBody();
            JSONObject handle = new JSONObject(body);
            JSONArray jsonarray = handle.optJSONArray("localrecord");
            if (jsonarray != null) {
                Object JsonToEntity = null;
                UseRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    JsonToEntity = jConverter.JsonToEntity(jsonarray.getJSONObject(i), UseRecord.class);
                    // Entries the converter cannot map come back null and are dropped; an
                    // exception part way returns the records gathered before it.
                    if (JsonToEntity != null) {
                        userecord = (UseRecord) JsonToEntity;
                        ret.add(userecord);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 获取分享获取记录
     *
     * @param infoid 信息片段id
     * @return 分享获取记录列表
     */
    public List<ShareRecord> getIsShareRecord(String infoid) {
        List<ShareRecord> ret = new ArrayList<ShareRecord>();
        StringBuilder url;

        try {
            url = new StringBuilder();
            // Same procedure and URL as getIsLocalRecord; only the array key read from the
            // response differs.
            url.append("/proc/loadIsUseRecords");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (!PipsUtil.isBodyNotEmpty(response)) {
                return ret;
            }

            String body = response.getBody();
            JSONObject handle = new JSONObject(body);
            JSONArray jsonarray = handle.optJSONArray("sharerecord");
            if (jsonarray != null) {
                Object JsonToEntity = null;
                ShareRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    JsonToEntity = jConverter.JsonToEntity(jsonarray.getJSONObject(i), ShareRecord.class);
                    if (JsonToEntity != null) {
                        userecord = (ShareRecord) JsonToEntity;
                        ret.add(userecord);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 根据对象保存一个在途信息对象
     *
     * @param infoid 信息片段id
     * @param travelrecord 在途信息对象
     * @return true/false
     */
    public boolean addIsTravelRecord(String infoid, TravelRecord travelrecord) {
        boolean ret = false;

        try {
            // Unlike use and share records, an existing id is kept and only a missing one is
            // replaced with a new global id, so records from createTravelRecord are sent with the
            // MAC address as id.
            if (travelrecord.getId() == null || travelrecord.getId().isEmpty()) {
                travelrecord.setId(DataStoreUtil.createGlobalID());
            }
            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsTravelRecord");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            url.append("&json=");
            JSONObject json = lConverter.EntityToJson(travelrecord);
            String text = URLEncoder.encode(json.toString(), "utf-8");
            url.append(text);

            // The record travels URL-encoded in the json query parameter; success is code 200
            // alone.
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
     * 获取对应的在途信息
     *
     * @param infoid 信息片段id
     * @return 在途信息列表
     */
    public List<TravelRecord> getIsTravelRecord(String infoid) {
        List<TravelRecord> ret = new ArrayList<TravelRecord>();

        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/loadIsTravelRecords");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.get(url.toString());

            if (PipsUtil.isBodyNotEmpty(response)) {
                String body = response.getBody();
                // Here the body is a JSON array directly, not an object with a named array as for
                // use records; a non-object entry throws from getJSONObject and the records
                // gathered so far are returned.
                JSONArray jsonarray = new JSONArray(body);
                Object JsonToEntity = null;
                TravelRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    JsonToEntity = jConverter.JsonToEntity(jsonarray.getJSONObject(i), TravelRecord.class);
                    if (JsonToEntity != null) {
                        userecord = (TravelRecord) JsonToEntity;
                        ret.add(userecord);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * 保存一个信息片段对象(添加修改对象同步处理)
     *
     * @param infoSnippet 信息片段对象
     * @param source 事件触发对象
     * @return true/false
     */
    public boolean updateInfoSnippet(InfoSnippet infoSnippet, Object source) {
        // Times each stage in the same way as createInfoSnippet; the logged stage numbers run 1, 3
        // to 10, 12 to 14.
        long lastTimeMillis = System.currentTimeMillis();
        long currentTimeMillis = lastTimeMillis;
        long usetime = 0;
        try {
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            // Rules run before serialisation so their changes are included in the PUT body.
            ruleEngine.handleUpdateInfoSnippet(infoSnippet);

            JSONObject requestdata = lConverter.EntityToJson(infoSnippet);
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoSnippet.getId());

            // Extra entries are copied into a JSON object as in createInfoSnippet; an empty map
            // sends an empty object.
            Map<String, String> extra = infoSnippet.getExtra();
            JSONObject jsonExtra = new JSONObject();
            if (extra != null && !extra.isEmpty()) {
                Set<Map.Entry<String, String>> entrySet = extra.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    jsonExtra.put(entry.getKey(), entry.getValue());
                }
            }
            Part[] parts = {
                new StringPart("token", UserManageService.getInstance().getToken()),
                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())),
                new StringPart("extra", jsonExtra.toString())
            };

            // Sent as a PUT to /info/ plus the existing id; success is judged by code 200 alone,
            // as no new id has to be read back.
            PipsResponse response = PipsClientUtil.put(url.toString(), parts);
            
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 updateInfoSnippet put info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            if (response.getReturnCode() == 200) {
                // The caller's id is used throughout, because an update does not change the
                // snippet's infoid.
                String isid = infoSnippet.getId();
                
                lastTimeMillis = currentTimeMillis;

                // 新增或删除关系
                List<Relation> relationsNew = infoSnippet.getRelationsNew();
                // New relations are saved before removed ones are deleted, with their results
                // ignored, as in createInfoSnippet.
                if (relationsNew != null && !relationsNew.isEmpty()) {
                    for (int i = 0; i < relationsNew.size(); i++) {
                        saveRelation(relationsNew.get(i));
                    }
                }
                List<Relation> relationsDel = infoSnippet.getRelationsDel();
                if (relationsDel != null && !relationsDel.isEmpty()) {
                    for (int i = 0; i < relationsDel.size(); i++) {
                        removeRelation(relationsDel.get(i));
                    }
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("3 updateInfoSnippet addOrDelRelation usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 新增获取片段记录
                List<UseRecord> userecords = infoSnippet.getUserecords();
                if (userecords != null && !userecords.isEmpty()) {
                    for (int i = 0; i < userecords.size(); i++) {
                        if (userecords.get(i).getId() == null || userecords.get(i).getId().isEmpty()) {
                            // The snippet's infocat is passed so addIsLocalRecord keys its sync
                            // record by it; a missing infocat becomes null, which makes that
                            // method read fullpathlist instead.
                            addIsLocalRecord(isid, userecords.get(i), infoSnippet.getProperty().get("infocat") == null ? null : infoSnippet.getProperty().get("infocat").toString());
                        }
                    }
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("4 updateInfoSnippet addIsLocalRecord usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 新增分享片段记录
                List<ShareRecord> sharerecords = infoSnippet.getSharerecords();
                if (sharerecords != null && !sharerecords.isEmpty()) {
                    for (int i = 0; i < sharerecords.size(); i++) {
                        if (sharerecords.get(i).getId() == null || sharerecords.get(i).getId().isEmpty()) {
                            addIsShareRecord(isid, sharerecords.get(i), infoSnippet.getProperty().get("infocat").toString());
                        }
                    }
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("5 updateInfoSnippet addIsShareRecord usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 新增在途片段记录
                List<TravelRecord> travelrecords = infoSnippet.getTravelrecords();
                if (travelrecords != null && !travelrecords.isEmpty()) {
                    for (int i = 0; i < travelrecords.size(); i++) {
                        // Only travel records without an id are added; unlike creation, no record
                        // for this machine is appended on update.
                        if (travelrecords.get(i).getId() == null || travelrecords.get(i).getId().isEmpty()) {
                            addIsTravelRecord(isid, travelrecords.get(i));
                        }
                    }
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("6 updateInfoSnippet addIsTravelRecord usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 存在非结构化数据，则添加当前数据
                if (infoSnippet.getUnstruData() != null) {
                    // The unstructured data is pointed at this snippet's id before upload, and a
                    // failed upload does not stop the update.
                    infoSnippet.getUnstruData().setInfoId(isid);
                    saveUnstruData(infoSnippet.getUnstruData());
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("7 updateInfoSnippet saveUnstruData usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                // Reloads with an empty tpid, unlike the "1" used after creation, before feeding
                // the lexicon, update time table and event.
                InfoSnippet is = getInfoSnippet(isid, "");
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("8 updateInfoSnippet getInfoSnippet usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                ExplorerBusUtil.addAnnoToUserLexicon(is);
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("9 updateInfoSnippet ExplorerBusUtil.addAnnoToUserLexicon usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                // 更新nodeupdatedtime表信息
                updateNodeUpdatedTime(is);
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("10 updateInfoSnippet updateNodeUpdatedTime usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                // 刷新语义缓存
                ExplorerPercNodeCacheManager.getInstance().reloadSemantic();
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("12 updateInfoSnippet reloadSemantic usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                //派发使能
                ExplorerEnableEngine.getInstance().startQueryEnableEvent();
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("13 updateInfoSnippet QueryEnableEvent usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                ExplorerListenerManager manager = ExplorerListenerManager.getInstance();
                // The event parameters mirror those of the create event, taken from the reloaded
                // snippet's property.
                HashMap<String, Object> params = new HashMap();
                params.put("tpid", is.getProperty().get("timeperiod"));
                params.put("inhertitle", is.getProperty().get("inhertitle"));
                params.put("infocat", is.getProperty().get("infocat"));
                params.put("semantic", is.getProperty().get("semantic"));
                params.put("isid", isid);
                params.put("info", is);
                // Type code 1 marks this as the update event for listeners.
                manager.execute(new ExplorerEvent(source, 1, params));
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("14 updateInfoSnippet fire ExplorerEvent.INFOSNIPPET_UPDATE usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                return true;
            } else {
                log.error("info put error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 更新对应的在途信息（将在途变为发放或接收，根据实际情况进行操作）
     *
     * @param infoid 信息片段id
     * @return true/false
     */
    public boolean updateIsTravelRecord(String infoid) {
        StringBuilder url;

        try {
            url = new StringBuilder();
            // Asks the service to update the travel records of a snippet by infoid alone; no
            // record data is sent from here.
            url.append("/proc/updateIsTravelRecord");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("updateIsTravelRecord error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 删除一个信息片段对象
     *
     * @param isid 信息片段id
     * @param isTrueDel 是否真删除
     * @param source 事件触发对象
     * @return true/false
     */
    public boolean deleteInfoSnippet(String isid, boolean isTrueDel, Object source) {
        long lastTimeMillis = System.currentTimeMillis();
        long currentTimeMillis = lastTimeMillis;
        long usetime = 0;
        // The snippet is read first so its template and property are still available for thumbnail
        // cleanup, update times and the event after the service deletes it; a missing snippet
        // returns false without any request.
        InfoSnippet is = getInfoSnippet(isid, "");
        if (is == null) {
            return false;
        }
        // A true delete of a snippet not yet marked deleted first runs a soft delete through this
        // same method, so the soft delete's side effects and event happen before the true delete
        // request is sent.
        if(isTrueDel && !is.isDelete()){
            deleteInfoSnippet(isid, false, source);
        }
        try {
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(isid);
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&fakedelete=");
            // fakedelete is 2 for a true delete and 1 for a soft delete; restoreInfoSnippet sends
            // 3 to the same endpoint.
            if (isTrueDel) {
                url.append("2");
            } else {
                url.append("1");
            }
            
            // Sent as an HTTP DELETE to /info/ plus the id; only code 200 counts as success.
            PipsResponse response = PipsClientUtil.delete(url.toString());
            
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 deleteInfoSnippet delete info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            if (response.getReturnCode() == 200) {
                // Thumbnails exist only for templates that enable unstructured data, so only then
                // are the stored thumbnail rows for this isid deleted and the cache entry removed.
                if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                    String condition = "isid ='" + DataStoreUtil.sqlEscapeSingleQuote(isid) + "'";
                    ExplorerThumbImageManager.getInstance().deleteThumbImage(condition);
                    ThumbImageCache.removeObjFromCache(isid);
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("2 deleteInfoSnippet deleteThumbImage usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                
                // Update times are refreshed from the snippet as it was read before deletion.
                updateNodeUpdatedTime(is);
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("3 deleteInfoSnippet updateNodeUpdatedTime usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 刷新语义缓存
                ExplorerPercNodeCacheManager.getInstance().reloadSemantic();
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("4 deleteInfoSnippet reloadSemantic usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // 重新派发使能
                ExplorerEnableEngine.getInstance().startQueryEnableEvent();
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("5 deleteInfoSnippet startQueryEnableEvent usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                ExplorerListenerManager manager = ExplorerListenerManager.getInstance();
                HashMap<String, Object> params = new HashMap();
                params.put("tpid", is.getProperty().get("timeperiod"));
                params.put("inhertitle", is.getProperty().get("inhertitle"));
                params.put("infocat", is.getProperty().get("infocat"));
                params.put("semantic", is.getProperty().get("semantic"));
                params.put("isid", isid);
                params.put("info", is);
                // istruedel is added only to delete events, letting listeners tell a soft delete
                // from a true one.
                params.put("istruedel",isTrueDel);
                // Type code 2 marks the delete event; a true delete of an undeleted snippet
                // therefore sends two such events, the first with istruedel false and the second
                // with true.
                manager.execute(new ExplorerEvent(source, 2, params));
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("6 deleteInfoSnippet fire ExplorerEvent.INFOSNIPPET_DELETE usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                return true;
            } else {
                log.error("info delete error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * post cmd 保存信息片段的数据
     *
     * @param infoid 信息片段id
     * @return true/false
     */
    public boolean postSaveIsData(String infoid) {
        StringBuilder url;
        try {
            // Triggers the postSaveIsInfo procedure for one snippet; getProperty calls this before
            // each attempt to read a property the service has not yet written.
            log.info("execute postSaveIsInfo : " + infoid);
            url = new StringBuilder();
            url.append("/proc/postSaveIsInfo");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.get(url.toString());
            // Success is code 200 alone; a failure is logged with the service message.
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("postSaveIsData error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 启动后台定时任务的执行！
     *
     * @return true/false
     */
    public boolean startscheduler() {
        StringBuilder url;
        try {
            // resumeScheduler takes only the token and reports success purely by code 200, logging
            // the outcome either way.
            log.info("execute resumeScheduler:启动后台定时任务的执行！");
            url = new StringBuilder();
            url.append("/proc/resumeScheduler");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                log.info("execute resumeScheduler:true");
                return true;
            } else {
                log.error("resumeScheduler error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 暂停后台定时任务的执行！
     *
     * @return true/false
     */
    public boolean stopscheduler() {
        StringBuilder url;
        try {
            // pauseScheduler mirrors startscheduler with the opposite procedure; failures are
            // logged and give false.
            log.info("execute pauseScheduler:暂停后台定时任务的执行！");
            url = new StringBuilder();
            url.append("/proc/pauseScheduler");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                log.info("execute pauseScheduler:true");
                return true;
            } else {
                log.error("pauseScheduler error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 恢复一个信息片段对象
     *
     * @param infoid 信息片段id
     * @return true/false
     */
    public boolean restoreInfoSnippet(String infoid) {
        // A missing snippet gives false, while one that is not marked deleted counts as already
        // restored and returns true without any request.
        InfoSnippet is = getInfoSnippet(infoid, "");
        if (is == null) {
            return false;
        }
        if(!is.isDelete()){
            return true;
        }
        try {
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoid);
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&fakedelete=");
            // fakedelete 3 on the DELETE endpoint is what this class sends to restore a
            // soft-deleted snippet.
            url.append("3");

            PipsResponse response = PipsClientUtil.delete(url.toString());
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("info delete(3) error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 获取一个信息片段对象
     *
     * @param infoid 信息片段id
     * @param tpid 时间段id
     * @return 一个信息片段对象
     */
    public InfoSnippet getInfoSnippet(String infoid, String tpid) {
        long lastTimeMillis = System.currentTimeMillis();
        long currentTimeMillis = lastTimeMillis;
        long usetime = 0;
        try {
            // Fetches the snippet by GET on /info/ plus id; the body is a JSON array and only its
            // first element is used.
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoid);
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());
            
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 getInfoSnippet get info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            if (PipsUtil.isBodyNotEmpty(response)) {
                String jsonret = response.getBody();
                JSONArray array = new JSONArray(jsonret);
                // An empty array means no such snippet and gives null.
                if (array.length() <= 0) {
                    return null;
                }
                JSONObject json = (JSONObject) array.get(0);
                InfoSnippet info = null;
                info = (InfoSnippet) jConverter.JsonToEntity(json, InfoSnippet.class);
                if (info == null) {
                    return null;
                }

                // The template is looked up by the node id of the converted snippet, and that
                // template then drives the decoding of both the main structure and the property.
                Istemplate istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(info.getNodeid());
                info.setIstemplate(istemplate);
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("2 getInfoSnippet getInfoSnippetFormat usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // structeddata is a JSON string inside the row and is parsed again before
                // conversion to MainStruct.
                JSONObject jsonMain = new JSONObject(json.optString("structeddata"));
                MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(jsonMain, MainStruct.class, istemplate.getMainstructtpl());
                info.setMainstruct(mainstruct);

                String propertyStr = json.optString("property");
                // When the row has no property yet, getProperty asks the service to save it and
                // polls the local table for up to five attempts.
                if (propertyStr == null || propertyStr.isEmpty()) {
                    propertyStr = getProperty(infoid);
                }
                JSONObject jsonPro = new JSONObject(propertyStr);
                // The property is decoded against the template's property layout, so keys such as
                // infocat or semantic exist only as far as that template defines them.
                Property property = (Property) jConverter.JsonToEntity(jsonPro, Property.class, istemplate.getPropertytpl());
                info.setProperty(property);

                // 获取关系
                List<Relation> relations = getIsRelations(infoid);
                // Relations come from a separate request; a failure there leaves an empty list
                // rather than failing the whole read.
                info.setRelations(relations);
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("3 getInfoSnippet getIsRelations usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
                // tpid is passed only to the rule engine; callers in this class pass "1" after
                // creation and an empty string elsewhere.
                ruleEngine.handleGetInfoSnippet(tpid, info);
                ruleEngine = null;
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("4 getInfoSnippet handleGetInfoSnippet usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                return info;
            } else {
                log.error("info get error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return null;
    }
    
    /**
     * 触发后台保存信息片段数据后读取其属性，最多重试5次
     *
     * @param infoid 信息片段id
     * @return 属性的json字符串，失败时为空串
     */
    private String getProperty(String infoid) {
        // Tries at most five times: each attempt first calls postSaveIsData, then reads property
        // from infopiece. A failed save or empty property sleeps 500 ms before the next attempt,
        // and an exception retries without sleeping. If the save fails twice and the third read
        // finds a value, the loop ends at count 3 after about 1000 ms of waiting.
        int count = 0;
        String propertyStr = "";
        while (count < 5) {
            try {
                count++;
                // count is incremented before any work, so an attempt that throws still uses up
                // one of the five.
                boolean postSaveIsData = postSaveIsData(infoid);
                if (!postSaveIsData) {
                    Thread.sleep(500);
                    continue;
                }
                
                SQLStorageService sqlservice = SQLStorageService.getInstance();
                // The infoid is escaped for the quoted literal; an empty result throws at index 0
                // and counts as one used attempt.
                JSONObject query = sqlservice.executeSQL("select infoid,property from infopiece where infoid='" + DataStoreUtil.sqlEscapeSingleQuote(infoid) + "'");
                JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
                propertyStr = jsonInfoid.optString("property");
                if (propertyStr.isEmpty()) {
                    log.info("retry getProperty " + count + " times,failed");
                    Thread.sleep(500);
                    continue;
                }
                // A non-empty property ends the loop at once.
                log.info("retry getProperty " + count + " times,success");
                break;
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
                continue;
            }
        }
        // After five misses the empty string is returned.
        return propertyStr;
    }

    /**
     * 保存一个非结构化数据对象
     *
     * @param data 非结构化数据对象
     * @return true/false
     */
    public boolean saveUnstruData(UnstruData data) {
        long lastTimeMillis = System.currentTimeMillis();
        long currentTimeMillis = lastTimeMillis;
        long usetime = 0;
        try {
            // Returns false without any request when the data, its path, or the file at that path
            // is missing.
            if (data == null || data.getPath() == null || data.getPath().isEmpty()) {
                return false;
            }
            File file = new File(data.getPath());
            if (!file.exists()) {
                return false;
            }
            // The parent directory and file name are stored on the data object and sent as parts;
            // the directory gets a trailing separator, so C:\docs\a.pdf becomes originalfilepath
            // C:\docs\ and originalfilename a.pdf.
            data.setOrignalFilePath(file.getParent());
            data.setOrignalFileName(file.getName());

            StringBuilder url = new StringBuilder();
            url.append("/data/");
            url.append(data.getInfoId());
            String filepat = data.getOrignalFilePath() + File.separator;
            // Only the token, path, name and the updateudata flag 1 are passed as parts to
            // postBigBinary at /data/ plus the infoid.
            Part[] parts = {
                new StringPart("token", UserManageService.getInstance().getToken()),
                new StringPart("originalfilepath", filepat),
                new StringPart("originalfilename", data.getOrignalFileName()),
                new StringPart("updateudata", "1")
            };

            PipsResponse response = PipsClientUtil.postBigBinary(url.toString(), parts);
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 saveUnstruData post usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;
            
            if (response.getReturnCode() == 200) {
                long currentTimeMillisNew = System.currentTimeMillis();
                log.info("-1保存信息片段非结构数据实际用时："  + (currentTimeMillisNew - currentTimeMillis) + " ms");
                String path = data.getPath();
                // Forward slashes become backslashes before the Windows shell calls, so
                // C:/docs/a.pdf is passed as C:\docs\a.pdf.
                path = path.replaceAll("/", "\\\\");
                    // A thumbnail is made only when the shell reports one is possible and actually
                    // returns an image; the image is stored as JPEG bytes keyed by the snippet id.
                    if (WinShellTool.isEnableThumbnail(path)) {
                        BufferedImage image = WinShellTool.createThumbnail(path);
                        if (image != null) {
                            ThumbImage thumbImage = new ThumbImage();
                            thumbImage.setIsid(data.getInfoId());
                            thumbImage.setThumbImage(OFileTool.imageToBytes(image, "jpg"));
                            // The cache is consulted first: a cached ThumbImage supplies the id
                            // for an update, otherwise the stored rows for this isid decide
                            // between create and update.
                            Object cacheObj = ThumbImageCache.getObjFromCache(data.getInfoId());
                            if (cacheObj == null) {
                                String condition = "isid ='" + DataStoreUtil.sqlEscapeSingleQuote(data.getInfoId()) + "'";
                                JSONObject images = ExplorerThumbImageManager.getInstance().queryThumbImage(condition);
                                Object queryResult = images.get("result");
                                JSONArray array = null;
                                if (queryResult != null) {
                                    array = (JSONArray) queryResult;
                                }
                                // No result array, or no first element, means no stored thumbnail,
                                // so a new one is created; the cache is filled only when the store
                                // returns a non-empty id.
                                if (array == null || array.isNull(0)) {
                                    JSONObject ret = ExplorerThumbImageManager.getInstance().createThumbImage(thumbImage);
                                    String id = ret.optString("result");
                                    if (!id.isEmpty()) {
                                        thumbImage.setId(id);
                                        ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
                                    }
                                } else {
                                    // An existing row's id is copied onto the new image so
                                    // updateThumbImage overwrites that row; the cache is refreshed
                                    // only when the update returns a non-empty result.
                                    List<ThumbImage> list = array.getList();
                                    if (list != null && !list.isEmpty()) {
                                        thumbImage.setId(list.get(0).getId());
                                    }
                                    JSONObject ret = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
                                    String id = ret.optString("result");
                                    if (!id.isEmpty()) {
                                        ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
                                    }
                                }
                            } else {
                                // With a cached image, its id is reused directly and no query is
                                // made against the stored thumbnails.
                                ThumbImage cacheImage = (ThumbImage) cacheObj;
                                thumbImage.setId(cacheImage.getId());
                                JSONObject ret = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
                                String id = ret.optString("result");
                                if (!id.isEmpty()) {
                                    ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
                                }
                            }
                    }
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("2 saveUnstruData updateThumbImage:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                // Success is reported once the upload returned 200, whether or not a thumbnail was
                // produced or stored.
                return true;
            } else {
                log.error("saveUnstruData error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 删除一个非结构数据
     *
     * @param infoid 信息片段id
     * @return true/false
     */
    public boolean deleteUnstruData(String infoid) {
        try {
            StringBuilder url = new StringBuilder();
            // A DELETE on /data with infoid as a query parameter, unlike saveUnstruData which puts
            // the id in the path.
            url.append("/data?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.delete(url.toString());
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("data delete error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 下载一个非结构化数据对象
     *
     * @param infoid 信息片段id
     * @param filepath 指定下载位置
     * @return true/false
     */
    public boolean loadUnstruData(String infoid, String filepath) {
        try {
            // Creates the target's parent directory when missing; a filepath with no parent makes
            // getParentFile null, which is caught and reported as false.
            File file = new File(filepath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // The local unstructeddata table must hold a row for this infoid before the service is
            // asked; a store error or no row returns false with a log line.
            JSONObject query = SQLStorageService.getInstance().query("user.unstructeddata", "sno", "infoid='" + DataStoreUtil.sqlEscapeSingleQuote(infoid) + "'", "");
            if (query.optInt("returncode") != 1) {
                log.error("data get error:" + query.optString("returnmsg"));
                return false;
            }
            JSONArray array = query.optJSONArray("result");
            if (array == null || array.length() < 1) {
                log.error("data not exist,infoid=" + infoid);
                return false;
            }

            StringBuilder url = new StringBuilder();
            url.append("/data?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            // The destination is passed as originalfilepath and originalfilename, each
            // URL-encoded, with the encoded separator appended to the directory, so C:\out\b.pdf
            // becomes directory C:\out\ and name b.pdf.
            url.append("&originalfilepath=");
            url.append(URLEncoder.encode(file.getParent(), "utf-8"));
            url.append(URLEncoder.encode(File.separator, "utf-8"));
            url.append("&originalfilename=");
            url.append(URLEncoder.encode(file.getName(), "utf-8"));

            // getBigBinary performs the fetch; only its return code is checked.
            PipsResponse response = PipsClientUtil.getBigBinary(url.toString());
            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("data get error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 新增一个版本组
     *
     * @param group 版本组对象
     * @return 新增的版本组id
     */
    public String createVersionGroup(VersionGroup group) {
        // The id and create date are set locally before insert, so on success the returned value
        // is this generated id; the store's result is only checked for being non-empty.
        group.setId(DataStoreUtil.createGlobalID());
        group.setCreateDate(new Date());
        JSONObject json = lConverter.EntityToJson(group);
        JSONObject ret = SQLStorageService.getInstance().insert("user.versionGroup", json);
        // A failed insert or an empty store result gives an empty string rather than null.
        if (ret.optInt("returncode") != 1) {
            return "";
        }
        String id = ret.optString("result");
        if (id == null || id.isEmpty()) {
            return "";
        }
        return group.getId();
    }

    /**
     * 获取一个版本组
     *
     * @param id 版本组的id
     * @return 一个版本组对象
     */
    public VersionGroup getVersionGroup(String id) {
        try {
            // The id is placed straight into the condition; only the first row of the result is
            // converted to a VersionGroup.
            JSONObject ret = SQLStorageService.getInstance().query("user.versionGroup", "*", "versionGroupId=" + id, "");
            if (ret.optInt("returncode") != 1) {
                return null;
            }
            VersionGroup group = (VersionGroup) jConverter.JsonToEntity(ret.optJSONArray("result").getJSONObject(0), VersionGroup.class);
            return group;
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * 更新一个版本组
     *
     * @param group 版本组对象
     * @return true/false
     */
    public boolean updateVersionGroup(VersionGroup group) {
        JSONObject json = lConverter.EntityToJson(group);
        // The whole entity is written to the row matching its id; returncode 1 is the only
        // success.
        JSONObject ret = SQLStorageService.getInstance().update("user.versionGroup", json, "versionGroupId=" + group.getId());
        if (ret.optInt("returncode") != 1) {
            return false;
        }
        return true;
    }

    /**
     * 删除一个版本组
     *
     * @param id 版本组id
     * @return true/false
     */
    public boolean deleteVersionGroup(String id) {
        // Deletes rows matching the id and reports the store's returncode 1 as true.
        JSONObject ret = SQLStorageService.getInstance().delete("user.versionGroup", "versionGroupId=" + id);
        if (ret.optInt("returncode") != 1) {
            return false;
        }
        return true;
    }

    /**
     * 新增一个序列组
     *
     * @param group 序列组对象
     * @return 新增的id
     */
    public String createSerialGroup(SerialGroup group) {
        // Same steps as createVersionGroup against the serialGroup table: local id and date,
        // insert, then return the local id.
        group.setId(DataStoreUtil.createGlobalID());
        group.setCreateDate(new Date());
        JSONObject json = lConverter.EntityToJson(group);
        JSONObject ret = SQLStorageService.getInstance().insert("user.serialGroup", json);
        if (ret.optInt("returncode") != 1) {
            return "";
        }
        String id = ret.optString("result");
        if (id == null || id.isEmpty()) {
            return "";
        }
        return group.getId();
    }

    /**
     * 获取一个序列组
     *
     * @param id id
     * @return 序列组对象
     */
    public SerialGroup getSerialGroup(String id) {
        try {
            // Unlike getVersionGroup, every exception is caught here and turned into null.
            JSONObject ret = SQLStorageService.getInstance().query("user.serialGroup", "*", "serialGroupId=" + id, "");
            if (ret.optInt("returncode") != 1) {
                return null;
            }
            SerialGroup group = (SerialGroup) jConverter.JsonToEntity(ret.optJSONArray("result").getJSONObject(0), SerialGroup.class);
            return group;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * 更新一个序列组
     *
     * @param group 序列组对象
     * @return true/false
     */
    public boolean updateSerialGroup(SerialGroup group) {
        JSONObject json = lConverter.EntityToJson(group);
        // Writes the whole entity to the row matching its id; returncode 1 is success.
        JSONObject ret = SQLStorageService.getInstance().update("user.serialGroup", json, "serialGroupId=" + group.getId());
        if (ret.optInt("returncode") != 1) {
            return false;
        }
        return true;
    }

    /**
     * 删除一个序列组
     *
     * @param id 序列组id
     * @return true/false
     */
    public boolean deleteSerialGroup(String id) {
        // Deletes rows matching the id; returncode 1 is success.
        JSONObject ret = SQLStorageService.getInstance().delete("user.serialGroup", "serialGroupId=" + id);
        if (ret.optInt("returncode") != 1) {
            return false;
        }
        return true;
    }

    /**
     * 查询一个顶点归属的所有信息片段
     *
     * @param nodeid 顶点id
     * @return 信息片段列表
     */
    public List<InfoSnippet> getInfoByNode(String nodeid) {
        try {
            StringBuilder url = new StringBuilder();
            // Lists the snippets under a node from /infobynode/ with the node id as a query
            // parameter.
            url.append("/infobynode/");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());
            url.append("&nodeid=");
            url.append(nodeid);

            PipsResponse response = PipsClientUtil.get(url.toString());
            // An error response and an empty array both give null.
            if (!PipsUtil.isBodyNotEmpty(response)) {
                log.error("infobynode error:" + response.getReturnMsg());
                return null;
            }

            String jsonret = response.getBody();

            JSONArray array = new JSONArray(jsonret);
            if (array.length() <= 0) {
                return null;
            }
            JSONObject json = null;
            InfoSnippet info = null;
            List<InfoSnippet> listinfo = new ArrayList<InfoSnippet>();
            for (int i = 0; i < array.length(); i++) {
                json = (JSONObject) array.get(i);
                // Each entry is rebuilt as in getInfoSnippet, except that property is parsed as it
                // stands without a getProperty fallback, and no relations or rules are applied.
                info = (InfoSnippet) jConverter.JsonToEntity(json, InfoSnippet.class);
                if (info != null) {
                    Istemplate istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(info.getNodeid());
                    info.setIstemplate(istemplate);

                    JSONObject jsonMain = new JSONObject(json.optString("structeddata"));
                    MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(jsonMain, MainStruct.class, istemplate.getMainstructtpl());
                    info.setMainstruct(mainstruct);

                    // property is read straight from the row; any conversion failure aborts the
                    // whole list, logged and returned as null.
                    JSONObject jsonPro = new JSONObject(json.optString("property"));
                    Property property = (Property) jConverter.JsonToEntity(jsonPro, Property.class, istemplate.getPropertytpl());
                    info.setProperty(property);

                    listinfo.add(info);
                }
            }
            return listinfo;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 按条件查询信息片段列表
     *
     * @param fieldlists 查询字段
     * @param condition 查询条件
     * @param tpid 时间段id
     * @return 列表信息片段
     */
    public List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid) {
        // Queries user.infopiece through the local store with the caller's field list and
        // condition; a store error or an empty result gives null.
        JSONObject query = SQLStorageService.getInstance().query("user.infopiece", fieldlists, condition, "");
        if (query.optInt("returncode") != 1) {
            return null;
        }

        try {
            JSONArray array = query.optJSONArray("result");

            if (array.length() <= 0) {
                return null;
            }
            InfoSnippet info = null;

            JSONObject jsonInfo = null;
            List<InfoSnippet> listinfo = new ArrayList<InfoSnippet>();
            for (int i = 0; i < array.length(); i++) {
                // A failure on one row is logged and that row skipped, so the rest of the list is
                // still returned.
                try {

                    jsonInfo = (JSONObject) array.get(i);
                    info = (InfoSnippet) jConverter.JsonToEntity(jsonInfo, InfoSnippet.class);
                    if (info != null) {
                        Istemplate istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(info.getNodeid());
                        info.setIstemplate(istemplate);

                        JSONObject jsonMain = new JSONObject(jsonInfo.optString("structeddata"));
                        MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(jsonMain, MainStruct.class, istemplate.getMainstructtpl());
                        info.setMainstruct(mainstruct);

                        // A missing property triggers getProperty for this snippet, which can wait
                        // through up to five attempts per row.
                        String propertyStr = jsonInfo.optString("property");
                        if (propertyStr == null || propertyStr.isEmpty()) {
                            propertyStr = getProperty(info.getId());
                        }
                        JSONObject jsonPro = new JSONObject(propertyStr);
                        Property property = (Property) jConverter.JsonToEntity(jsonPro, Property.class, istemplate.getPropertytpl());
                        info.setProperty(property);

                        listinfo.add(info);
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }

            }
            return listinfo;

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Loads every infopiece row matching condition, converts each through transformInfoSnippet,
     * and drops rows whose conversion gives null; a failed or empty lookup yields an empty list
     * rather than null.
     */
    public List<IsView> lookISLists(String condition, String tpid, Integer page, Integer nPerpage) {
        List<IsView> list = new ArrayList<IsView>();
        try {
            
            List<InfoSnippet> infosnippets = lookInfosnippets("*", condition, tpid);
            // 对数据进行转化
            if (infosnippets == null || infosnippets.isEmpty()) {
                return list;
            }

            IsView isview = null;
            InfoSnippet info = null;
            for (int i = 0; i < infosnippets.size(); i++) {
                info = infosnippets.get(i);
                isview = transformInfoSnippet(info);
                if (isview != null) {
                    list.add(isview);
                }
            }
            return list;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return list;
    }

    /**
     * Flattens a snippet into an IsView keyed by column-like names; any exception during the
     * mapping, such as from a null snippet, is logged and gives null.
     */
    public IsView transformInfoSnippet(InfoSnippet info) {
        IsView isview = null;
        try {
            isview = new IsView();
            isview.setId(info.getId());

            isview.put("id", info.getId());
            isview.put("nodeid", info.getNodeid());
            isview.put("localtitle", info.getLocaltitle());
            // timeperiod is put as the constant 1 rather than read from the snippet.
            isview.put("timeperiod", 1);
            // Version and serial group ids are added only when non-empty, while serial number and
            // version name are put in every case.
            if (info.getVersionGroupId() != null && !info.getVersionGroupId().isEmpty()) {
                isview.put("versiongroupid", info.getVersionGroupId());
            }
            if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()) {
                isview.put("serialgroupid", info.getSerialGroupId());
            }
            isview.put("serialno", info.getSerialNo());
            isview.put("version", info.getVersionName());

            String fullpathList = info.getFullpathList();
            // fullpathList is split on "}" into node paths, from which PercNodeHelper derives the
            // inhertitle and infocat values; a null split adds neither key.
            List<String> parseNodePathList = PercNodeHelper.parseNodePathList(fullpathList, "}");
            if (parseNodePathList != null) {
                isview.put("inhertitle", PercNodeHelper.getLifePath(parseNodePathList));
                isview.put("infocat", PercNodeHelper.getInfoCatPath(parseNodePathList));
            }

            isview.put("creator", info.getCreator());
            isview.put("createdtime", info.getCreateDate());
            isview.put("updatedtime", info.getModifyDate());
            if (info.getProperty() != null) {
                isview.put("archivedtime", info.getProperty().get("archivedtime"));
                // dformat and dsize are copied only when both are present, otherwise the defaults
                // html and 0 are used; with no property at all, none of archivedtime, dformat or
                // dsize is set.
                if (info.getProperty().get("dformat") != null && info.getProperty().get("dsize") != null) {
                    isview.put("dformat", info.getProperty().get("dformat"));
                    isview.put("dsize", info.getProperty().get("dsize"));
                    
                } else {
                    isview.put("dformat", "html");
                    isview.put("dsize", Long.valueOf("0"));
                }
            }
            return isview;

        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return null;
    }

    /**
     * 通过cond获取分系统的全局批注
     *
     * @param cond 查询条件
     * @param tpid 时间段id
     * @return 批注列表
     */
    public List<GlobalAnnotation> lookGlobalAnnotations(String cond, String tpid) {
        SQLStorageService storageService = SQLStorageService.getInstance();

        List<GlobalAnnotation> annos = new ArrayList<GlobalAnnotation>();
        try {
            // Reads the annotationrecordview view with the caller's condition; a store error gives
            // null, an empty result an empty list, and an exception the list built so far.
            JSONObject query = storageService.query("user.annotationrecordview", "*", cond, "");
            if (query.optInt("returncode") == 1) {
                JSONArray results = query.optJSONArray("result");
                if (results == null || results.length() <= 0) {
                    return annos;
                }
                Object JsonToEntity = null;
                for (int i = 0; i < results.length(); i++) {
                    JsonToEntity = jConverter.JsonToEntity(results.getJSONObject(i), GlobalAnnotation.class);
                    if (JsonToEntity != null) {
                        annos.add((GlobalAnnotation) JsonToEntity);
                    }
                }
            } else {
                log.error("lookGlobalAnnotations error:" + query.optString("returnmsg"));
                return null;
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return annos;
    }

    /**
     * 根据关键字查询联想词
     *
     * @param val 关键字
     * @param name 联想词来源：为空时按标题查询，否则为批注名称
     * @param tpid 时间段id
     * @return 联想词列表
     */
    public List<AssociationWord> fetchAssociateWords(String val, String name, String tpid) {
        JSONObject resultObject = null;
        SQLStorageService storageService = SQLStorageService.getInstance();
        List<AssociationWord> list = new ArrayList<AssociationWord>();
        try {
            // A missing tpid falls back to the system's current time period id.
            if (tpid == null || tpid.isEmpty()) {
                tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
            }
            String cond = "";
            // The keyword is escaped for LIKE before it sits between % wildcards, and
            // DataStoreUtil.SQL_ESCAPE follows the pattern directly.
            val = DataStoreUtil.sqlEscapeLikeSelect(val);
            // An empty name searches snippet titles in the time period, grouped by title and
            // ordered by frequency; otherwise annotation values of that name are searched and
            // grouped the same way. Titles a, a and ab matching a give a with count 2, then ab
            // with count 1. A null name throws and returns the empty list through the catch.
            if (name.length() == 0) {
                cond = "localtitle like '%" + val + "%'" + DataStoreUtil.SQL_ESCAPE + "and tpId=" + tpid + " group by localtitle order by resultcount desc";
                resultObject = storageService.query("user.infopiece", "sno,localtitle,count(localtitle) resultcount", cond, "");
            } else {
                cond = "name='" + DataStoreUtil.sqlEscapeSingleQuote(name) + "' and val like '%" + val + "%'" + DataStoreUtil.SQL_ESCAPE + "group by val order by resultcount desc";
                resultObject = storageService.query("user.annotationrecordview", "sno,val,count(val) resultcount", cond, "");
            }

            // A store error gives the empty list rather than null.
            if (resultObject.optInt("returncode") != 1) {
                return list;
            }
            JSONArray results = resultObject.optJSONArray("result");
            if (results == null || results.length() <= 0) {
                return list;
            }
            AssociationWord word;
            for (int i = 0; i < results.length(); i++) {
                word = (AssociationWord) jConverter.JsonToEntity(results.getJSONObject(i), AssociationWord.class);
                list.add(word);
            }
            return list;
        } catch (Exception ex) {
            log.error(ex);
            return list;
        }
    }

    /**
     * 获取顶点
     *
     * @param tpid 时间段id
     * @param nodeid 顶点id
     * @return 顶点列表
     */
    public List<Percnode> getPercNode(String tpid, String nodeid) {
        List<Percnode> nodeList = null;
        try {
            StringBuilder url = new StringBuilder();
            url.append("/node");
            // With a node id the URL is /node/ plus the normalised id and then ?token=; without
            // one it is /node?token=. tpid is appended only when given.
            if (nodeid != null && !nodeid.isEmpty()) {
                url.append("/");
                url.append(PipsUtil.getNodeId(nodeid));
                url.append("?");
            } else {
                url.append("?");
            }
            url.append("token=");
            url.append(UserManageService.getInstance().getToken());
            if (tpid != null && !tpid.isEmpty()) {
                url.append("&tpid=");
                url.append(tpid);
            }

            PipsResponse response = PipsClientUtil.get(url.toString());

            // A successful body is a JSON array of nodes; unconvertible entries are dropped, while
            // failure or an exception returns null, not an empty list.
            if (PipsUtil.isBodyNotEmpty(response)) {
                nodeList = new ArrayList<Percnode>();
                Percnode percnode;
                JSONObject obj;
                JSONArray array = new JSONArray(response.getBody());
                for (int i = 0; i < array.length(); i++) {
                    obj = (JSONObject) array.get(i);
                    percnode = (Percnode) jConverter.JsonToEntity(obj, Percnode.class);
                    if (percnode != null) {
                        nodeList.add(percnode);
                    }
                }

                return nodeList;
            } else {
                log.error("node get error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 添加顶点
     *
     * @param percnode 顶点对象
     * @return true/false
     */
    public boolean addPercNode(Percnode percnode) {
        try {
            StringBuilder url = new StringBuilder();
            url.append("/node");
            // A null JSON from the converter stops before any request.
            JSONObject obj = lConverter.EntityToJson(percnode);
            if (obj == null) {
                return false;
            }

            StringPart token = new StringPart("token", UserManageService.getInstance().getToken());
            StringPart json = new StringPart("json", obj.toString());
            PipsResponse response = PipsClientUtil.post(url.toString(), new Part[]{token, json});

            // After the service accepts the node, it is registered under the template of its first
            // parent, so getParentIdList must hold at least one entry.
            if (PipsUtil.isBodyNotEmpty(response)) {
                String parentid = (String) percnode.getParentIdList().get(0);
                Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(parentid);
                ExplorerTemplateManager.getInstance().addNode(istpl.getId(), percnode.getId());
                return true;
            } else {
                log.error("node post error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 删除顶点
     *
     * @param nodeid 顶点id
     * @return true/false
     */
    public boolean deletePercNode(String nodeid) {
        try {
            StringBuilder url = new StringBuilder();
            url.append("/node");
            if (nodeid != null && !nodeid.isEmpty()) {
                url.append("/");
                url.append(nodeid);
                url.append("?");
            }
            url.append("token=");
            url.append(UserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.delete(url.toString());

            // The template manager drops the node only after the service confirms the delete with
            // code 200.
            if (response.getReturnCode() == 200) {
                ExplorerTemplateManager.getInstance().deleteNode(nodeid);
                return true;
            } else {
                log.error("node delete error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return false;
    }

    /**
     * 修改顶点
     *
     * @param percnode 顶点对象
     * @return true/false
     */
    public boolean updatePercNode(Percnode percnode) {
        try {
            StringBuilder url = new StringBuilder();
            url.append("/node");
            String nodeid;
            nodeid = percnode.getId();
            // A node without an id cannot be addressed as /node/ plus id, so false is returned
            // before any request.
            if (nodeid == null || nodeid.equals("")) {
                return false;
            }

            JSONObject obj = lConverter.EntityToJson(percnode);
            if (obj == null) {
                return false;
            }
            url.append("/");
            url.append(nodeid);

            Part[] parts = {
                new StringPart("token", UserManageService.getInstance().getToken()),
                new StringPart("json", obj.toString())};

            // Sent as a PUT with token and JSON parts; unlike addPercNode, the template manager is
            // not touched.
            PipsResponse response = PipsClientUtil.put(url.toString(), parts);

            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("node put error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 获取nodeset
     *
     * @param tpid 时间段id
     * @return 顶点列表
     */
    public List<Percnode> getNodeSet(String tpid) {
        List<Percnode> nodeList = null;
        try {
            StringBuilder url = new StringBuilder();
            url.append("/nodeset");
            url.append("?");
            url.append("token=");
            url.append(UserManageService.getInstance().getToken());
            if (tpid != null && !tpid.isEmpty()) {
                url.append("&tpid=");
                url.append(tpid);
            }

            PipsResponse response = PipsClientUtil.get(url.toString());

            // Checks the code and body directly instead of isBodyNotEmpty; a 200 with an empty
            // body is logged as an error and gives null.
            if (response.getReturnCode() == 200 && !response.getBody().isEmpty()) {
                nodeList = new ArrayList<Percnode>();
                Percnode percnode;
                JSONObject obj;
                JSONArray array = new JSONArray(response.getBody());
                for (int i = 0; i < array.length(); i++) {
                    obj = (JSONObject) array.get(i);
                    percnode = (Percnode) jConverter.JsonToEntity(obj, Percnode.class);
                    if (percnode != null) {
                        nodeList.add(percnode);
                    }
                }
                return nodeList;
            }
            log.error("nodeset get error:" + response.getReturnMsg());
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Asks the service to run its calcnodes procedure and reports success purely by code 200;
     * failures are logged and give false.
     */
    public boolean calPercNode() {
        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/calcnodes?token=");
            url.append(UserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200) {
                return true;
            }
            log.error("calcnodes error:" + response.getReturnMsg());
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 创建感知路径的使用记录
     *
     * @param record 路径使用记录对象
     * @return 新增后的返回结果
     */
    public JSONObject createPathUsageRecord(PathUsageRecord record) {
        // Validates the record field by field, stopping at the first problem with returncode -3
        // and a message; when all pass, returncode stays 1 and result holds what
        // db.addPathUsageRecord returned.
        OriLog.getLogger(getClass()).debug("createPathUsageRecord==========>");
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            if (record.getNodeid() == null || record.getNodeid().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "顶点id不能为空！");
                return result;
            }
            if (record.getPath() == null || record.getPath().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "感知路径不能为空！");
                return result;
            }
            if (record.getFullname() == null || record.getFullname().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "感知路径全名不能为空！");
                return result;
            }
            if (record.getFirstUseTime() == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的第一次使用时间不能为空！");
                return result;
            }
            if (record.getLastUseTime() == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的最近一次使用时间不能为空！");
                return result;
            }
            if (record.getPathType() == null || record.getPathType().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的类型不能为空！");
                return result;
            }
            // A usageCount that is null or zero is rejected.
            if (record.getUsageCount() == null || record.getUsageCount() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的累计使用次数要大于0！");
                return result;
            }

            // As an instance method this runs only after getInstance, which also assigned db; a
            // null return from db is reported as -3.
            String ret = db.addPathUsageRecord(record);
            if (ret == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "创建感知路径使用记录失败！");
                return result;
            }
            result.put("result", ret);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 更新感知路径的使用记录
     *
     * @param record 路径使用记录对象
     * @return 更新后返回结果
     */
    public JSONObject updatePathUsageRecord(PathUsageRecord record) {
        // Runs the same checks in the same order as createPathUsageRecord before delegating to
        // db.updatePathUsageRecord.
        OriLog.getLogger(getClass()).debug("updatePathUsageRecord==========>");
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            if (record.getNodeid() == null || record.getNodeid().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "顶点id不能为空！");
                return result;
            }
            if (record.getPath() == null || record.getPath().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "感知路径不能为空！");
                return result;
            }
            if (record.getFullname() == null || record.getFullname().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "感知路径全名不能为空！");
                return result;
            }
            if (record.getFirstUseTime() == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的第一次使用时间不能为空！");
                return result;
            }
            if (record.getLastUseTime() == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的最近一次使用时间不能为空！");
                return result;
            }
            if (record.getPathType() == null || record.getPathType().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的类型不能为空！");
                return result;
            }
            if (record.getUsageCount() == null || record.getUsageCount() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的累计使用次数要大于0！");
                return result;
            }

            String ret = db.updatePathUsageRecord(record);
            if (ret == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "更新感知路径使用记录失败！");
                return result;
            }
            result.put("result", ret);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 删除感知路径的使用记录
     *
     * @param condition 查询条件
     * @return 删除后返回结果
     */
    public JSONObject deletePathUsageRecord(String condition) {
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            // The condition is passed to db as given; false gives returncode -3, and on success
            // result is the boolean true.
            boolean ret = db.deletePathUsageRecord(condition);
            if (ret == false) {
                result.put("returncode", -3);
                result.put("returnmsg", "更新感知路径使用记录失败！");
                return result;
            }
            result.put("result", ret);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 查询感知路径的使用记录
     *
     * @param condition 查询条件
     * @return 感知路径的使用记录对象
     */
    public JSONObject queryPathUsageRecord(String condition) {
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            // A null list from db is reported as -3, while an empty list is still a success with
            // an empty result.
            List<PathUsageRecord> records = db.queryPathUsageRecord(condition);
            if (records == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "查询结果为空！");
                return result;
            }
            result.put("result", records);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 更新数据库nodeupdatedtime表信息
     *
     * @param is 信息片段对象
     */
    private synchronized void updateNodeUpdatedTime(InfoSnippet is) {
        // One timestamp is shared by every row written in this call; the method is synchronized so
        // concurrent create, update and delete calls do not interleave their delete-then-add of
        // semantic rows.
        Date current = new Date();
        if(is != null){
            // 获取inhertitle中的顶点三级
            String inhertitle = (String) is.getProperty().get("inhertitle");
            // 获取infocat中的顶点2级
            String infocat = (String) is.getProperty().get("infocat");
            List<String> path = null;
            String ids = "";
            // 如果生命周期有值，则求出其三级顶点
            if (inhertitle != null && !inhertitle.isEmpty()) {
                // Only the first inhertitle path is used, cut to three levels; the infocat path
                // below is likewise cut to two.
                path = PercNodeHelper.parseNodePathList(inhertitle, "}");
                if (path != null && !path.isEmpty()) {
                    inhertitle = PercNodeHelper.cutPathByLevel(path.get(0), 3);
                }
            }
            // getNodeidString runs even when inhertitle is empty; the infocat ids are appended
            // after a comma only if ids already holds something.
            ids = PercNodeHelper.getNodeidString(inhertitle, ",");
            // 如果业务分类有值，则求出其2级顶点
            if (infocat != null && !infocat.isEmpty()) {
                path = PercNodeHelper.parseNodePathList(infocat, "}");
                if (path != null && !path.isEmpty()) {
                    infocat = PercNodeHelper.cutPathByLevel(path.get(0), 2);
                }
                ids += ((ids == null || ids.isEmpty() ? "" : ",") + PercNodeHelper.getNodeidString(infocat, ","));
            }
            // All collected ids go into one IN clause, and those nodes get the current time as
            // their update time.
            String condition = "nodeid in(" + ids + ")";
            db.updateNodeUpdatedTime(condition, current);
            Object obj = is.getProperty().get("semantic");
            // JSONObject.NULL is checked as well as null because the property can hold the JSON
            // null marker.
            if (obj != null && obj != JSONObject.NULL) {
                String semanticobj = obj.toString();
                if (semanticobj != null && semanticobj.length() > 0) {
                    String nodeid = "";
                    path = PercNodeHelper.parseNodePathList(semanticobj, "}");
                    if (path != null && !path.isEmpty()) {
                        List temp = new ArrayList();
                        for (int i = 0; i < path.size(); i++) {
                            String semanticPath = path.get(i);
                            // Each semantic path is split again on "]" and all resulting ids
                            // merged; the HashSet drops duplicates, so an id found in two paths is
                            // written once, in no fixed order.
                            List<String> semanticlist = PercNodeHelper.parseNodePathList(semanticPath, "]");
                            temp.addAll(semanticlist);
                        }
                        List<String> idlist = new ArrayList(new HashSet(temp));
                        ids = "";
                        StringBuilder builder = new StringBuilder();
                        for (String id : idlist) {
                            builder.append(id);
                            builder.append(",");
                        }
                        ids = builder.toString();
                        // The trailing comma is removed before the IN clause; existing rows for
                        // these nodes are deleted and then re-added one by one with the shared
                        // timestamp.
                        ids = ids.substring(0, ids.lastIndexOf(","));
                        condition = "nodeid in(" + ids + ")";
                        // 删除nodeupdatedtime表中所有语义信息的顶点信息
                        db.deleteNodeUpdatedTime(condition);
                        // 添加nodeupdatedtime表中所有语义信息的顶点信息
                        for (String id : idlist) {
                            nodeid = id;
                            db.addNodeUpdatedTime(nodeid, current);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 更新知觉结构的启用情况
     * @param tpid 时间段id
     * @param setEnableList 需启用的顶点id列表
     * @param setDisableList 需停用的顶点id列表
     * @return 更新结果
     */
    public JSONObject updateSensestru(String tpid, List<String> setEnableList, List<String> setDisableList) {
        // Resolves each id through the node cache for the given tpid and collects the nodes; the
        // flags below apply to these nodes plus two further levels of descendants.
        List<Percnode> setEnableNodes = new ArrayList<Percnode>();
        List<Percnode> setDisableNodes = new ArrayList<Percnode>();
        
        Percnode node = null;
        String nodeid = null;
        for (Iterator it = setEnableList.iterator(); it.hasNext();) {
            nodeid = (String)it.next();
            node = ExplorerPercNodeCacheManager.getInstance().getPercnode(nodeid, tpid, true, true);
            setEnableNodes.add(node);
        }
        
        for (Iterator it = setDisableList.iterator(); it.hasNext();) {
            nodeid = (String)it.next();
            node = ExplorerPercNodeCacheManager.getInstance().getPercnode(nodeid, tpid, true, true);
            setDisableNodes.add(node);
        }
        
        
        List<Percnode> children = null;
        // enableIndex marks the last listed node: the first loop appends their children, and the
        // second walks only that newly added range to append grandchildren. One listed node with
        // two children, each having one child, grows the list from 1 to 3 to 5 nodes.
        int enableIndex = setEnableNodes.size()-1;
        int disableIndex = setDisableNodes.size()-1;
        for (int i = 0; i < enableIndex+1; i++) {
            node = setEnableNodes.get(i);
            children = node.getChildren();
            setEnableNodes.addAll(children);
        }
        
        for (int i = 0; i < disableIndex+1; i++) {
            node = setDisableNodes.get(i);
            children = node.getChildren();
            setDisableNodes.addAll(children);
        }
        
        // The ends are captured before the second pass, so grandchildren appended during it are
        // not walked again.
        int enableIndexEnd = setEnableNodes.size()-1;
        int disableIndexEnd = setDisableNodes.size()-1;
        for (int i = enableIndex+1; i < enableIndexEnd+1; i++) {
            node = setEnableNodes.get(i);
            children = node.getChildren();
            setEnableNodes.addAll(children);
        }
        
        for (int i = disableIndex+1; i < disableIndexEnd+1; i++) {
            node = setDisableNodes.get(i);
            children = node.getChildren();
            setDisableNodes.addAll(children);
        }
        
        JSONObject ret = new JSONObject();
        try {
            ret.put("returncode", 1);
            ret.put("result", true);
            // No nodes on either side means nothing to write, and success is returned.
            if (setEnableNodes.isEmpty() && setDisableNodes.isEmpty()) {
                return ret;
            }
            
            // Enable runs first; if it fails its result is returned and the disable step never
            // runs, and when both succeed the disable result is what the caller sees.
            if (!setEnableNodes.isEmpty()) {
                JSONObject updateEnable = updateIsDisabled(setEnableNodes, false);
                if (updateEnable.getInt("returncode") == 1) {
                    ret = updateEnable;
                } else {
                    return updateEnable;
                }
               
            }
            
            if (setDisableNodes.isEmpty()) {
                return ret;
            }
            
            JSONObject updateDisable = updateIsDisabled(setDisableNodes, true);
            if (updateDisable.getInt("returncode") == 1) {
                ret = updateDisable;
            } else {
                return updateDisable;
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        
        return ret;
    }
    
    /**
     * Writes isDisabled 1 or 0 to every sensestru row whose nodeId is among the given nodes in a
     * single update, and turns the store's outcome into this class's 1 or -3 result.
     */
    private JSONObject updateIsDisabled(List<Percnode> nodes,boolean isDisabled) {
        JSONObject ret = new JSONObject();
        
        try {
            StringBuffer enableBuffer = new StringBuffer();
            Percnode node = null;
            for (Iterator<Percnode> it = nodes.iterator(); it.hasNext();) {
                node = it.next();
                enableBuffer.append(node.getId());
                enableBuffer.append(",");
            }
            String enableString = enableBuffer.toString();
            // The trailing comma is cut off, so nodes a and b become the condition nodeId IN
            // (a,b).
            enableString = enableString.substring(0, enableString.lastIndexOf(","));
            JSONObject obj = new JSONObject();
            if (isDisabled) {
                obj.put("isDisabled", 1);
            } else {
                obj.put("isDisabled", 0);
            }
            // returncode 1 from the store maps to 1 with result true; anything else maps to -3
            // with result false.
            JSONObject updateEnable = SQLStorageService.getInstance().update("user.sensestru", obj, "nodeId IN (" + enableString + ")");
            if (updateEnable.getInt("returncode") == 1) {
                ret.put("returncode", 1);
                ret.put("result", true);
                ret.put("returnmsg", "更新顶点启用状态成功");
            } else {
                ret.put("returncode", -3);
                ret.put("result", false);
                ret.put("returnmsg", "更新顶点启用状态失败");
            }
           
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }
    
    /**
 * 查询信息片段
 * @param keyword keyword
 * @param type type
 * @param annopattern annopattern
 * @param usepattern usepattern
 * @param npage 页码
 * @param nperpage 每页条数
 * @param tpid 时间段
 * @return 查询到的信息片段列表
 */
    public JSONObject searchInfoSnippets(String keyword,
            String type,
            String annopattern,
            String usepattern,
            int npage,
            int nperpage,
            String tpid) {
        JSONObject result = new JSONObject();
            try {
        // returncode starts at 1 and is switched to -3 with the exception message if anything
        // below throws.
        result.put("returncode", 1);
        // An empty keyword returns null rather than a result object.
        if (keyword.length() == 0) {
            return null;
        }
        keyword = DataStoreUtil.sqlEscapeLikeSelect(keyword);
        // A zero page or page size falls back to page 1 with 100 rows per page.
        if (npage == 0) {
            npage = 1;
        }
        if (nperpage == 0) {
            nperpage = 100;
        }
        ArrayList<String> types = new ArrayList<String>();
        // An empty type searches all five kinds; otherwise type is split into a list by
        // Utils.changeStringToList.
        if (type.length() == 0) {
            types.add("localtitle");
            types.add("UnstructData");
            types.add("annotation");
            types.add("userecord");
            types.add("relation");
        } else {
            types = ((ArrayList<String>) (Utils.changeStringToList(type)));
        }

        int total = 0;
        JSONArray searchids = new JSONArray();
        for (int i = 0; i < types.size(); i++) {
            String val = types.get(i);
            if (val.equalsIgnoreCase("localtitle")) {
                String condition = "";
                // Titles are matched with getCondition and joined with deleteflag 0, so snippets
                // marked deleted are not found.
                GroupObject condobj = getCondition(val, keyword);
                condobj.setJoin(DataStoreUtil.SQL_ESCAPE + "and");
                condobj.addRule(new RuleObject("deleteflag", 0));

                condition = condobj.toSQLCondition();
                String fieldlists = "infoid";

                // A non-empty condition follows where; otherwise deleted rows are excluded with
                // deleteflag != 1.
                String sql = "select " + ((fieldlists.length() == 0) ? "*"
                        : fieldlists) + " from infopiece where ";
                if (condition.length() > 0) {
                    sql += condition;
                } else {
                    sql += " deleteflag != 1";
                }
                JSONObject ret = SQLStorageService.getInstance().executeSQL(
                        sql);
                // total sums the store's counts over every searched kind, so a snippet found by
                // both title and annotation counts twice.
                total += ret.optInt("total");

                JSONArray rets = ret.optJSONArray("result");
                if (rets != null) {
                    // Each kind's rows are kept as one nested array so paging can walk them in the
                    // order the kinds were searched.
                    searchids.put(rets);
                }
            } else if (val.equalsIgnoreCase("UnstructData")) {
            } else if (val.equalsIgnoreCase("annotation")) {
                String condition = "";
                GroupObject condobj = new GroupObject();
                // With an annotation name, each keyword term is matched against val and the name
                // is required as an extra rule; without one, a single LIKE on the whole escaped
                // keyword is used.
                if (annopattern.length() > 0) {
                    condobj = getCondition("val", keyword);
                    condobj.setJoin(DataStoreUtil.SQL_ESCAPE + " " + "and");
                    condobj.addRule(new RuleObject("name", annopattern));
                    condition = condobj.toSQLCondition();
                } else {
                    condition = "val like '%" + keyword + "%' "
                            + DataStoreUtil.SQL_ESCAPE;
                }

                String fieldlists = "infoid";
                String sql = "select " + ((fieldlists.length() == 0) ? "*"
                        : fieldlists) + " from annotationrecordview";
                if (condition.length() > 0) {
                    sql += " where " + condition;
                } else {
                    sql += " where val ='" + keyword + "'";
                }
                JSONObject ret = SQLStorageService.getInstance().executeSQL(
                        sql);
                total += ret.optInt("total");

                JSONArray rets = ret.optJSONArray("result");
                if (rets != null) {
                    searchids.put(rets);
                }
            } else if (val.equalsIgnoreCase("userecord")) {

            } else if (val.equalsIgnoreCase("relation")) {

            }
        }
        ArrayList<String> isids = new ArrayList<String>();
        result.put("total", total);
        // Paging skips the first begin rows across all nested arrays and collects ids until end;
        // with page 2 and 100 per page, rows 0 to 99 are skipped and rows 100 to 199 taken.
        int begin = (npage - 1) * nperpage;
        int end = begin + nperpage;
        int count = 0;
        for (int i = 0; i < searchids.length(); i++) {
            JSONArray ids = searchids.optJSONArray(i);
            for (int j = 0; j < ids.length(); j++) {
                JSONObject obj = ids.getJSONObject(j);
                if (count < begin) {
                    ++count;
                    continue;
                } else if (count < end) {
                    String id = "";
                    // Rows without infoid are passed over without counting while ids are being
                    // taken.
                    if (obj.has("infoid")) {
                        id = obj.optString("infoid");
                        isids.add(id);
                        ++count;
                    }
                } else {
                    break;
                }

            }
            // Once end is reached the outer loop stops too, so later kinds are not walked.
            if (count >= end) {
                break;
            }
        }
        // size is the number of ids picked for this page, while total is the count over all
        // matches.
        result.put("size", isids.size());

        List<IsView> isviews = null;
        // The chosen ids are joined into an IN list and reloaded as views through lookISLists.
        if (!isids.isEmpty()) {
            String newids = Utils.changeListToString(isids);
            String condition = "infoid " + " in (" + newids + ") and deleteflag == 0";
            isviews = lookISLists(condition, tpid, npage, nperpage);
        }
        if (isviews == null) {
            isviews = new ArrayList<IsView>();
        }
        result.put("result", isviews);

        return result;
            } catch (Exception ex) {
                // Any failure keeps the result object but sets returncode -3 and the exception
                // message.
                try {
                    result.put("returncode", -3);
                    result.put("returnmsg", ex.getMessage());
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                } catch (Exception e) {
                    log.error(OriLog.logStack(ex));
                }
            }
            return result;
    }
    
    /**
     * Splits keyword on whitespace into terms, each a string rule on name. Plain terms are
     * contains rules joined by or, but any term starting with + or - switches the whole group to
     * and, adding contains for + and not for -. red blue gives red or blue, while red -blue gives
     * red and not blue; a lone + or - adds no rule.
     */
    private GroupObject getCondition(String name, String keyword) {
        GroupObject cond = new GroupObject();
        cond.setJoin("or");
        List<String> keys = Utils.changeStringToList(keyword, "\\s+");
        for (String key : keys) {
            if (!key.startsWith("+") && !key.startsWith("-")) {
                cond.addRule(new RuleObject(name, key, "contains", "string"));
                continue;
            }
            cond.setJoin("and");
            boolean isadd = key.startsWith("+");
            key = key.substring(1);
            if (key.length() > 0) {
                cond.addRule(new RuleObject(name, key, (isadd ? "contains" : "not"), "string"));
            }
        }
        return cond;
    }
    
    /**
     * Asks the service for the next unused node id and returns its body on code 200 with a
     * non-empty body; any other outcome, including an exception, gives an empty string.
     */
    public String nextAvailableNodeId() {
        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/nextAvailableNodeId");
            url.append("?token=");
            url.append(UserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());
            String result = response.getBody();
            if (response.getReturnCode() == 200 && !result.isEmpty()) {// 正确返回
                return result;
            } else {
                return "";
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return "";
    }
    
    /**
	 * 根据顶点id获取字段的默认值集合
	 * @param nodeid 顶点id
	 * @return 字段默认值列表
	 */
    public List<ISInitFieldValue> getISInitFieldValue(String nodeid) {
        List<ISInitFieldValue> listvalue = new ArrayList<ISInitFieldValue>();
        try {
            // Reads every default field value row for the node from explorer_initfieldvalue, with
            // the node id escaped for the quoted literal; errors leave the list empty.
            JSONObject ret = SQLStorageService.getInstance().query("user.explorer_initfieldvalue", "*", "nodeid='" + DataStoreUtil.sqlEscapeSingleQuote(nodeid) + "'", "");
            if (ret.optInt("returncode") == 1) {
                JSONArray array = ret.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    ISInitFieldValue value;
                    JSONObject json;
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        value = (ISInitFieldValue) jConverter.JsonToEntity(json, ISInitFieldValue.class);
                        listvalue.add(value);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return listvalue;
    }
    
    /**
	 * 更新一个字段默认值
	 * @param id 字段默认值记录id
	 * @param fieldvalue 新的默认值
	 * @return true/false
	 */
    public boolean updateISInitFieldValue(String id, String fieldvalue) {
        boolean ret = false;
        try {
            JSONObject data = new JSONObject();
            // Only the fieldvalue column of the row with this id is changed; returncode 1 is
            // success.
            data.put("fieldvalue", fieldvalue);
            JSONObject update = SQLStorageService.getInstance().update("user.explorer_initfieldvalue", data, "id='" + DataStoreUtil.sqlEscapeSingleQuote(id) + "'");
            if (update.optInt("returncode") != 1) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return ret;
    }
    
    /**
     * Returns the raw result array from the userecordview view for the condition, or null when the
     * store reports failure; no entity conversion is done.
     */
    public JSONArray lookUserecords(String condition) {
        JSONObject query = SQLStorageService.getInstance().query("user.userecordview", "*", condition, "");
        JSONArray array = new JSONArray();
        if (query.optInt("returncode") != 1) {
            return null;
        }
        try {
            array = query.optJSONArray("result");
            return array;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return array;
    }
}
