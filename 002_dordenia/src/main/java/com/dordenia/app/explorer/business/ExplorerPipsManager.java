package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.PercNodeCache;
import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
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
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.pips.ExplorerEnableEngine;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.util.ExplorerBusUtil;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;
import com.dordenia.sysplat.common.tool.winshell.WinShellTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * The constructor is private, so the only instance comes from getInstance. That call also creates
 * the DbAccess used by the path-usage, node-config, shortcut and node-timestamp methods.
 */
public class ExplorerPipsManager {

    /**
     * Used only in the JSON-to-entity direction through JsonToEntity. The three-argument form also
     * takes a template, which the MainStruct and Property fields need for their mapping.
     */
    private static JDataConverter jConverter = new JDataConverter();
    /**
     * Used only in the entity-to-JSON direction through EntityToJson, for request bodies, record
     * query parameters and local inserts and updates.
     */
    private static LDataConverter lConverter = new LDataConverter();

    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
    /**
     * Both fields are static and are set together on the first getInstance call. No other method
     * reassigns them.
     */
    private static ExplorerPipsManager inst = null;
    /**
     * Stays null until getInstance has run. Any method that calls db before then throws a
     * NullPointerException, and only some of those methods catch it.
     */
    private static DbAccess db;

    /**
     * The class lock covers the null check and both assignments, so concurrent first calls get one
     * instance and one DbAccess. Later calls return the same object and leave db alone.
     */
    public static synchronized ExplorerPipsManager getInstance() {
        if (inst == null) {
            inst = new ExplorerPipsManager();
            db = new DbAccess();
        }
        return inst;
    }

    /**
     * Kept empty and private. db is created in getInstance instead, so a second instance cannot
     * replace it.
     */
    private ExplorerPipsManager() {

    }

    /**
     * 根据顶点nodeid获取InfoSnippet的格式和模板
     *
     * @param nodeid
     * @return 返回InfoSnippet的格式和模板
     */
    public InfoSnippet initInfoSnippet(String nodeid) {

        // The server is asked for the initial main-struct JSON of the node. The token is added
        // before the node id, and the node id is normalised below before it is appended.
        StringBuilder url = new StringBuilder();
        url.append("/proc/createIsMainData");
        url.append("?token=");
        url.append(PipsUserManageService.getInstance().getToken());
        url.append("&nodeid=");

        // nodeid is replaced by PipsUtil.getNodeId's result here. The URL, the template lookup and
        // the rule engine below therefore all work on the same normalised id.
        nodeid = PipsUtil.getNodeId(nodeid);
        url.append(nodeid);

        try {
            PipsResponse response = PipsClientUtil.get(url.toString());
            
            // An empty or failed response returns null here without logging. Only a response with
            // a body reaches the return-code check below.
            if (!PipsUtil.isBodyNotEmpty(response)) {
                return null;
            }
            
            String result = response.getBody();
            // Both a 200 code and a non-empty body are needed. Any other code logs the server
            // message and falls through to return null.
            if (response.getReturnCode() == 200 && !result.isEmpty()) {

                // The template tells the converter how to map the JSON fields into MainStruct. If
                // the node has no template, the next dereference throws and the catch returns
                // null.
                Istemplate infoSnippetFormat = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);

                JSONObject json = new JSONObject(result);
                
                // The main-struct template of the format drives the mapping. Fields that are not
                // in the template are left to the converter's own handling.
                MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(json,
                        MainStruct.class, infoSnippetFormat.getMainstructtpl());

                InfoSnippet info = new InfoSnippet();
                info.setIstemplate(infoSnippetFormat);
                info.setMainstruct(mainstruct);

                // A fresh rule engine per call may adjust the new snippet using the normalised
                // node id before it is handed back.
                ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
                ruleEngine.handleInitInfoSnippet(nodeid, info);
                ruleEngine = null;
                return info;
            } else {
                log.error("createIsMainData error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            // Any parse, conversion or rule-engine error ends up here, and the method returns
            // null.
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 创建原型信息切片
     *
     * @param infosnippet 原型信息片段
     * @param source 事件源
     * @return 结构化的信息切片id
     */
    public String createInfoSnippet(InfoSnippet infosnippet, Object source) {

        // lastTimeMillis moves forward after each step, so each log shows only that step's time,
        // while beforeTimeMillis is kept for the total. For example, start at 1000 and POST done
        // at 1120 logs 120 ms. The step numbers in the messages skip 3 and 12.
        long beforeTimeMillis = System.currentTimeMillis();
        long lastTimeMillis = beforeTimeMillis;
        try {

            // 先调用规则引擎
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            // The rule engine runs before serialisation, so whatever it changes is part of the
            // JSON sent to the server.
            ruleEngine.handleCreateInfoSnippet(infosnippet);

            // 存到pips的数据
            JSONObject requestdata = lConverter.EntityToJson(infosnippet);

            // Extra string pairs are copied into a flat JSON object. A null or empty map gives an
            // empty object, which is still sent as the extra part.
            Map<String, String> extra = infosnippet.getExtra();
            JSONObject jsonExtra = new JSONObject();
            if (extra != null && !extra.isEmpty()) {
                Set<Entry<String, String>> entrySet = extra.entrySet();
                for (Entry<String, String> entry : entrySet) {
                    jsonExtra.put(entry.getKey(), entry.getValue());
                }
            }
            // The snippet's current id goes into the path of the POST. The id used from here on
            // comes from the local table, not from this value.
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infosnippet.getId());

            // A three-part multipart body. The JSON text passes through sqlEscapeSingleQuote
            // before it is sent, so single quotes reach the server in that escaped form.
            Part[] parts = {new StringPart("token", PipsUserManageService.getInstance().getToken()),
                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())),
                new StringPart("extra", jsonExtra.toString())};
            PipsResponse response = PipsClientUtil.post(url.toString(), parts);

            long currentTimeMillis = System.currentTimeMillis();
            long usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 createInfoSnippet post info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            
            // Unlike the update path, success here means a non-empty body rather than only a 200
            // code. An empty body logs and returns null before any secondary data is written.
            if (!PipsUtil.isBodyNotEmpty(response)) {
                log.error("createInfoSnippet error:" + response.getReturnMsg());
                return null;
            }
            
            // The body is a serial number. It is placed unquoted into the query below to find the
            // id the stored snippet was given.
            String sno = response.getBody();

            //根据后台返回的唯一流水号查询原型信息片段id
            SQLStorageService sqlservice = SQLStorageService.getInstance();
            // The row must already be in the local infopiece table when the POST returns. The
            // lookup uses the shared SQLStorageService instance.
            JSONObject query = sqlservice.executeSQL("select infoid from infopiece where SNO=" + sno);

            // An empty result array makes get(0) throw. The catch then returns null, even though
            // the POST itself succeeded.
            JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
            String isid = jsonInfoid.optString("infoid");

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("2 createInfoSnippet select infoid usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            //保存新增的关联
            List<Relation> relationsNew = infosnippet.getRelationsNew();
            // New relations are saved one request each, in list order, and before the removals
            // below. A false return from saveRelation is ignored.
            if (relationsNew != null && !relationsNew.isEmpty()) {
                for (int i = 0; i < relationsNew.size(); i++) {
                    saveRelation(relationsNew.get(i));
                }
            }

            //删除关联
            List<Relation> relationsDel = infosnippet.getRelationsDel();
            // Removals run after additions. A relation in both lists is therefore added and then
            // removed.
            if (relationsDel != null && !relationsDel.isEmpty()) {
                for (int i = 0; i < relationsDel.size(); i++) {
                    removeRelation(relationsDel.get(i));
                }
            }

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("4 createInfoSnippet addOrDelRelation usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            //保存新增的本地使用记录
            List<UseRecord> userecords = infosnippet.getUserecords();
            if (userecords != null && !userecords.isEmpty()) {
                for (int i = 0; i < userecords.size(); i++) {
                    // Only records with no id count as new. Passing a null infocat makes
                    // addIsLocalRecord look up the full path list of the new id itself.
                    if (userecords.get(i).getId() == null || userecords.get(i).getId().isEmpty()) {
                        addIsLocalRecord(isid, userecords.get(i), null);
                    }
                }
            }

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("5 createInfoSnippet addIsLocalRecord usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            //保存新增的转发使用记录
            List<ShareRecord> sharerecords = infosnippet.getSharerecords();
            if (sharerecords != null && !sharerecords.isEmpty()) {
                for (int i = 0; i < sharerecords.size(); i++) {
                    // Same rule as for use records. Share records that already have an id are not
                    // sent again.
                    if (sharerecords.get(i).getId() == null || sharerecords.get(i).getId().isEmpty()) {
                        addIsShareRecord(isid, sharerecords.get(i), null);
                    }
                }
            }

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("6 createInfoSnippet addIsShareRecord usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            //添加流转记录
            List<TravelRecord> travelrecords = infosnippet.getTravelrecords();
            // When the snippet arrives with travel records, each one's id is cleared so
            // addIsTravelRecord gives it a fresh global id. One RECEIVE record is then added. For
            // example, two incoming records lead to three posts. With none, a single CREATE record
            // is posted.
            if (travelrecords != null && travelrecords.size() > 0) {
                for (int i = 0; i < travelrecords.size(); i++) {
                    travelrecords.get(i).setId(null);
                    addIsTravelRecord(isid, travelrecords.get(i));
                }

                // The record from createTravelRecord already has an id, so addIsTravelRecord keeps
                // it and does not generate one.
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

            //非结构数据
            if (infosnippet.getUnstruData() != null) {
                // The file record is pointed at the id just read from the local table, because
                // saveUnstruData posts to /data/{infoId} and names the backup after it.
                infosnippet.getUnstruData().setInfoId(isid);

                saveUnstruData(infosnippet.getUnstruData());
            }

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("8 createInfoSnippet saveUnstruData usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            // The snippet is re-read from the server, so the cache, the events and the timestamps
            // use server-filled fields such as the property map. An empty tpid is passed to the
            // rule engine. If the re-read gives null, the next line throws and the catch returns
            // null.
            InfoSnippet is = getInfoSnippet(isid, "");

            // The cache is keyed by the node id of the re-read snippet, so the new snippet shows
            // under its node without a reload.
            PercNodeCache.putOrUpdateInfoToCache(is.getNodeid(), is);

            // The persons come from the caller's snippet, not the re-read one. savePersons
            // rewrites their scene ids to start with the new id.
            savePersons(isid, infosnippet.getPersons());

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("9 createInfoSnippet getInfoSnippet usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            // The lexicon update uses the re-read snippet, so the annotations the server stored
            // are the ones added.
            ExplorerBusUtil.addAnnoToUserLexicon(is);

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("10 createInfoSnippet ExplorerBusUtil.addAnnoToUserLexicon usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            //添加各个top level & 类型节点的更新时间
            updateNodeUpdatedTime(is);
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("11 createInfoSnippet ExplorerBusUtil.createNodeUpdatedTime usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            //由于创建了信息，更新感知路径的使用状态
            ExplorerPercNodeCacheManager.getInstance().reloadSemantic();

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("13 createInfoSnippet reloadSemantic() usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            //更新应当启用的顶点集合
            ExplorerEnableEngine.getInstance().startQueryEnableEvent();

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("14 createInfoSnippet QueryEnableEvent() usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;


            // The event values come from the re-read snippet's property map. Keys that are absent
            // there end up in the map as null. Listeners also get the new id and the full snippet.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tpid", is.getProperty().get("timeperiod"));//进入的时间段
            params.put("inhertitle", is.getProperty().get("inhertitle"));//创建的信息节点
            params.put("infocat", is.getProperty().get("infocat"));//创建的信息分类
            params.put("semantic", is.getProperty().get("semantic"));//创建的语义路径
            params.put("isid", isid);
            params.put("info", is);


            // Event code 0 is fired with the caller's source object. Listeners run inside this
            // call, before the id is returned.
            ExplorerListenerManager.getInstance().execute(new ExplorerEvent(source, 0, params));
            log.info("fire ExplorerEvent.INFOSNIPPET_CREATE over");

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("15 createInfoSnippet fire ExplorerEvent.INFOSNIPPET_CREATE usetime:" + usetime + " ms.");

            usetime = currentTimeMillis - beforeTimeMillis;
            log.info("16 createInfoSnippet usetime:" + usetime + " ms.");

            // The id returned is the one read from the local table by serial number, which can
            // differ from the id the caller's snippet carried.
            return isid;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Creates each snippet in list order with one shared rule engine, using the same per-item
     * steps as the single version. The semantic reload, the enable query and the event run once
     * after the loop. A failed post adds "" at that position, so the ids line up with infoList.
     * Any exception abandons the rest and returns null, including for items already stored.
     */
    public List<String> createInfoSnippet(List<InfoSnippet> infoList, Object source) {
        
        long beforeTimeMillis = System.currentTimeMillis();
        long lastTimeMillis = beforeTimeMillis;
        // These are declared before the loop because the code after the loop keeps using the last
        // values measured inside it.
        long currentTimeMillis = System.currentTimeMillis();
        long usetime = currentTimeMillis - lastTimeMillis;
        // ret holds only the snippets that were stored and re-read. It becomes the "infos" value
        // of the single event fired after the loop.
        List<InfoSnippet> ret = new ArrayList<InfoSnippet>();
        List<String> retIds = new ArrayList<String>();
        
        try {
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            InfoSnippet infosnippet = null;
        
            // An empty list skips the loop, yet the reload, the enable query and the event still
            // run, and an empty id list is returned.
            for (int k = 0; k < infoList.size(); k++) {
                infosnippet = infoList.get(k);
                // The rule engine instance is reused for each item, so anything it keeps between
                // calls carries over from one snippet to the next.
                ruleEngine.handleCreateInfoSnippet(infosnippet);

                // 存到pips的数据
                JSONObject requestdata = lConverter.EntityToJson(infosnippet);

                Map<String, String> extra = infosnippet.getExtra();
                JSONObject jsonExtra = new JSONObject();
                if (extra != null && !extra.isEmpty()) {
                    Set<Entry<String, String>> entrySet = extra.entrySet();
                    for (Entry<String, String> entry : entrySet) {
                        jsonExtra.put(entry.getKey(), entry.getValue());
                    }
                }
                StringBuilder url = new StringBuilder();
                url.append("/info/");
                url.append(infosnippet.getId());

                Part[] parts = {new StringPart("token", PipsUserManageService.getInstance().getToken()),
                    new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())),
                    new StringPart("extra", jsonExtra.toString())};
                PipsResponse response = PipsClientUtil.post(url.toString(), parts);

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("1 createInfoSnippet post info usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // A non-empty body means stored. An empty one adds "" to the ids and carries on
                // with the next item instead of stopping.
                if (PipsUtil.isBodyNotEmpty(response)) {
                    String sno = response.getBody();

                    //根据后台返回的唯一流水号查询原型信息片段id
                    SQLStorageService sqlservice = SQLStorageService.getInstance();
                    // As in the single version, the serial number is placed unquoted into the
                    // query. An empty result throws, and the catch ends the whole batch.
                    JSONObject query = sqlservice.executeSQL("select infoid from infopiece where SNO=" + sno);

                    JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
                    String isid = jsonInfoid.optString("infoid");

                    //保存新增的关联
                    List<Relation> relationsNew = infosnippet.getRelationsNew();
                    if (relationsNew != null && !relationsNew.isEmpty()) {
                        for (int i = 0; i < relationsNew.size(); i++) {
                            saveRelation(relationsNew.get(i));
                        }
                    }

                    //删除关联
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

                    //保存新增的本地使用记录
                    List<UseRecord> userecords = infosnippet.getUserecords();
                    if (userecords != null && !userecords.isEmpty()) {
                        for (int i = 0; i < userecords.size(); i++) {
                            if (userecords.get(i).getId() == null || userecords.get(i).getId().isEmpty()) {
                                addIsLocalRecord(isid, userecords.get(i), null);
                            }
                        }
                    }

                    currentTimeMillis = System.currentTimeMillis();
                    usetime = currentTimeMillis - lastTimeMillis;
                    log.info("5 createInfoSnippet addIsLocalRecord usetime:" + usetime + " ms.");
                    lastTimeMillis = currentTimeMillis;

                    //保存新增的转发使用记录
                    List<ShareRecord> sharerecords = infosnippet.getSharerecords();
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

                    //添加流转记录
                    List<TravelRecord> travelrecords = infosnippet.getTravelrecords();
                    // Same travel record rule as the single create: existing records get fresh
                    // ids, followed by one RECEIVE record, or a single CREATE record when there
                    // are none.
                    if (travelrecords != null && travelrecords.size() > 0) {
                        for (int i = 0; i < travelrecords.size(); i++) {
                            travelrecords.get(i).setId(null);
                            addIsTravelRecord(isid, travelrecords.get(i));
                        }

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

                    //非结构数据
                    if (infosnippet.getUnstruData() != null) {
                        infosnippet.getUnstruData().setInfoId(isid);

                        saveUnstruData(infosnippet.getUnstruData());
                    }

                    currentTimeMillis = System.currentTimeMillis();
                    usetime = currentTimeMillis - lastTimeMillis;
                    log.info("8 createInfoSnippet saveUnstruData usetime:" + usetime + " ms.");
                    lastTimeMillis = currentTimeMillis;

                    // The re-read drives the lexicon, the timestamps, the cache and the returned
                    // id. If it is null, the next dereference aborts the whole batch.
                    InfoSnippet is = getInfoSnippet(isid, "");

                    savePersons(isid, infosnippet.getPersons());

                    currentTimeMillis = System.currentTimeMillis();
                    usetime = currentTimeMillis - lastTimeMillis;
                    log.info("9 createInfoSnippet getInfoSnippet usetime:" + usetime + " ms.");
                    lastTimeMillis = currentTimeMillis;

                    ExplorerBusUtil.addAnnoToUserLexicon(is);

                    currentTimeMillis = System.currentTimeMillis();
                    usetime = currentTimeMillis - lastTimeMillis;
                    log.info("10 createInfoSnippet ExplorerBusUtil.addAnnoToUserLexicon usetime:" + usetime + " ms.");
                    lastTimeMillis = currentTimeMillis;

                    //添加各个top level & 类型节点的更新时间
                    updateNodeUpdatedTime(is);
                    currentTimeMillis = System.currentTimeMillis();
                    usetime = currentTimeMillis - lastTimeMillis;
                    log.info("11 createInfoSnippet ExplorerBusUtil.createNodeUpdatedTime usetime:" + usetime + " ms.");
               
                    // The id added is the re-read snippet's id. For a successful item it equals
                    // the id from the local lookup.
                    ret.add(is);
                    retIds.add(is.getId());
                    
                    // Unlike the single version, the cache is updated only after the lexicon and
                    // timestamp steps for this item.
                    PercNodeCache.putOrUpdateInfoToCache(is.getNodeid(), is);
                    
                } else {
                    // The empty-string placeholder keeps each returned position matched to the
                    // input position.
                    retIds.add("");
                    log.error("createInfoSnippet error:" + response.getReturnMsg());
                    
                }
                
            }
            
            //由于创建了信息，更新感知路径的使用状态
            lastTimeMillis = currentTimeMillis;
            // One reload after the loop covers all items, instead of one per snippet.
            ExplorerPercNodeCacheManager.getInstance().reloadSemantic();

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("13 createInfoSnippet reloadSemantic() usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            //更新应当启用的顶点集合
            ExplorerEnableEngine.getInstance().startQueryEnableEvent();

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("14 createInfoSnippet QueryEnableEvent() usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;


            // Only the list of stored snippets is passed. The per-item tpid, path and id keys of
            // the single event are not included.
            HashMap<String, Object> params = new HashMap<String, Object>();            
            params.put("infos", ret);

            // Event code 11 carries the whole batch in one event. The single create fires code 0
            // for each snippet.
            ExplorerListenerManager.getInstance().execute(new ExplorerEvent(source, 11, params));
            log.info("fire ExplorerEvent.INFOSNIPPET_CREATE over");

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("15 createInfoSnippet fire ExplorerEvent.INFOSNIPPET_CREATE usetime:" + usetime + " ms.");

            usetime = currentTimeMillis - beforeTimeMillis;
            log.info("16 createInfoSnippet usetime:" + usetime + " ms.");

            // retIds has one entry per input: the stored id, or "" where the post failed.
            return retIds;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 创建、接收流转记录
     *
     * @param create
     * @return
     */
    private TravelRecord createTravelRecord(boolean create) {
        // A new travel record describes this machine and the current user. createInfoSnippet calls
        // it to add a create or receive entry.
        TravelRecord record = new TravelRecord();
        // The id is the MAC address returned here. addIsTravelRecord only fills an empty id, so
        // this value is the id that gets sent.
        record.setId(NetWorkUtils.getMacAddress());//获取mac地址
        record.setArticlecode(Utils.getMac());//获取mac地址
        record.setArchivedtime(new Date());
        // true marks the snippet as made here (CREATE). false marks it as received with existing
        // travel history (RECEIVE).
        if (create) {
            record.setArchivedstatus(ArchivedType.CREATE);
        } else {
            record.setArchivedstatus(ArchivedType.RECEIVE);
        }
        // The archive channel is the OS version string from OsTool.
        record.setArchivedchannel(OsTool.getOsVersion());

        //根据系统用户获取用户
        record.setEmailbox(PipsUserManageService.getInstance().getCurrentUser().getMailAdd());
        // getCurrentUser is dereferenced twice with no null check. Without a logged-in user this
        // throws into the caller's catch.
        record.setPersonname(PipsUserManageService.getInstance().getCurrentUser().getFullName());
        // New records start with updatemark false.
        record.setUpdatemark(false);

        return record;
    }

    /**
     * 添加dataid
     *
     * @param is
     */
    private void addDataid2Userecord(InfoSnippet is) {
        // A null snippet is ignored. Otherwise each use and share record with no id gets a new
        // global dataid, and records that already have an id keep their dataid.
        if (is == null) {
            return;
        }
        // A null list is skipped. An empty list runs the loop zero times.
        List<UseRecord> userecords = is.getUserecords();
        if (userecords != null) {
            UseRecord record = null;
            for (int i = 0; i < userecords.size(); i++) {
                record = userecords.get(i);
                if (record.getId() == null || record.getId().isEmpty()) {
                    record.setDataid(DataStoreUtil.createGlobalID());
                }
            }
        }


        // The same rule applies to share records. Their dataid is the key that later sync calls
        // use.
        List<ShareRecord> sharerecords = is.getSharerecords();
        if (sharerecords != null) {
            ShareRecord record = null;
            for (int i = 0; i < sharerecords.size(); i++) {
                record = sharerecords.get(i);
                if (record.getId() == null || record.getId().isEmpty()) {
                    record.setDataid(DataStoreUtil.createGlobalID());
                }
            }
        }
    }

    /**
     * 根据信息id获取所有相关的标注
     *
     * @param isid 信息id
     * @return
     */
    private List<Annotation> getAnnotations(String isid) {
        // Stays null when the body is empty or the JSON cannot be parsed. Callers cannot tell
        // those cases apart from a missing snippet.
        List<Annotation> ret = null;
        StringBuilder url = new StringBuilder();
        url.append("/proc/getIsAnnotations");
        url.append("?infoid=");
        url.append(isid);
        url.append("&token=");
        url.append(PipsUserManageService.getInstance().getToken());

        PipsResponse response = PipsClientUtil.get(url.toString());

        // The info id is sent before the token here. The order does not matter to the query
        // string, only the names do.
        if (PipsUtil.isBodyNotEmpty(response)) {
            String body = response.getBody();
            try {
                JSONObject json = new JSONObject(body);
                // The converter's result for Annotation.class is cast straight to a list with no
                // check. A single object from the converter would fail only when the caller reads
                // an element.
                ret = (List<Annotation>) jConverter.JsonToEntity(json, Annotation.class);
            } catch (JSONException ex) {
                // Parse errors go to java.util.logging rather than the log4j logger used
                // elsewhere, so they appear in a different log.
                java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            log.error("getAnnotations error:" + response.getReturnMsg());
        }
        return ret;
    }

    /**
     * 删除标注
     *
     * @param infoid 原型信息片段id
     * @param anno 标注对象
     * @return
     */
    public boolean delAnnotation(String infoid, Annotation anno) {
        // The annotation is identified by its URL-encoded UTF-8 text together with its type code,
        // so two annotations with equal text and type cannot be told apart.
        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/removeIsAnnotation");
            url.append("?infoid=");
            url.append(infoid);
            url.append("&annotext=");
            // Only UnsupportedEncodingException is caught below. A runtime error such as a null
            // text or name reaches the caller, whereas addAnnotation catches every exception.
            String text = URLEncoder.encode(anno.getText(), "utf-8");
            url.append(text);
            url.append("&annotype=");
            url.append(anno.getName().getCode());
            url.append("&token=");
            url.append(PipsUserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());

            // Success is judged by the 200 code alone, and the body is not read.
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
     * 添加标注
     *
     * @param infoid 原型信息片段id
     * @param anno 标注对象
     * @return
     */
    public boolean addAnnotation(String infoid, Annotation anno) {

        // Same parameters as delAnnotation with the token first. Any exception, including a null
        // text or name, is logged and gives false.
        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsAnnotation");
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

            // A 200 code counts as added. The server's body, if any, is ignored.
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
     * 查询关联关系
     *
     * @param infoid
     * @return
     */
    public List<Relation> getIsRelations(String infoid) {

        // Returns an empty list when the body is empty, and null only when the body cannot be
        // parsed as an array. Callers must handle both.
        List<Relation> ret = new ArrayList<Relation>();

        StringBuilder url = new StringBuilder();
        url.append("/proc/loadIsRelations");
        url.append("?infoid=");
        url.append(infoid);
        url.append("&token=");
        url.append(PipsUserManageService.getInstance().getToken());


        PipsResponse response = PipsClientUtil.get(url.toString());

        // A failed response is not logged here, unlike most other readers in this class.
        if (PipsUtil.isBodyNotEmpty(response)) {
            String body = response.getBody();

            try {
                // The body is read as a top-level JSON array of relation objects.
                JSONArray array = new JSONArray(body);
                JSONObject json = null;
                Relation relation = null;
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        // Elements that are not JSON objects are skipped. A converter result of
                        // null would be added to the list as null.
                        if (json != null) {
                            relation = (Relation) jConverter.JsonToEntity(json, Relation.class);
                            ret.add(relation);
                        }
                    }
                }

            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
                // This null differs from the empty list returned for an empty body. getInfoSnippet
                // stores whichever it gets.
                return null;
            }
        }
        return ret;
    }

    /**
     * 移除关联关系
     *
     * @param relation
     * @return
     */
    public boolean removeRelation(Relation relation) {
        // Both ids go into the query unencoded, while the type code identifies which relation
        // between them to remove. There is no try block, so a null type throws to the caller.
        StringBuilder url = new StringBuilder();
        url.append("/proc/removeRelation");
        url.append("?srcinfoid=");
        url.append(relation.getSrcInfoId());
        url.append("&tgtinfoid=");
        url.append(relation.getTgtInfoId());
        url.append("&relationtype=");
        url.append(relation.getType().getCode());
        url.append("&token=");
        url.append(PipsUserManageService.getInstance().getToken());

        PipsResponse response = PipsClientUtil.get(url.toString());

        // A 200 code means removed. createInfoSnippet and updateInfoSnippet ignore the boolean.
        if (response.getReturnCode() == 200) {
            return true;
        } else {
            log.error("removeRelation error:" + response.getReturnMsg());
            return false;
        }
    }

    /**
     * 保存关联关系
     *
     * @param relation
     * @return
     */
    public boolean saveRelation(Relation relation) {

        // The relation is saved with GET parameters. Only the optional relation text is
        // URL-encoded, while the ids, type code and degree are appended as they are.
        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/saveRelation");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&srcinfoid=");
            url.append(relation.getSrcInfoId());
            url.append("&tgtinfoid=");
            url.append(relation.getTgtInfoId());
            url.append("&relationtype=");
            url.append(relation.getType().getCode());
            // The text is sent only when non-empty, so the server gets no relation parameter at
            // all for a blank label.
            if (relation.getRelation() != null && !relation.getRelation().isEmpty()) {
                url.append("&relation=");
                String text = URLEncoder.encode(relation.getRelation(), "utf-8");
                url.append(text);
            }
            // The grade is appended by string conversion whatever its value, so the degree
            // parameter is always present.
            url.append("&degree=");
            url.append(relation.getGrade());

            PipsResponse response = PipsClientUtil.get(url.toString());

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
     * 添加本地使用记录
     *
     * @param infoid 原型信息片段id
     * @param userecord 本地使用对象
     * @return
     */
    public boolean addIsLocalRecord(String infoid, UseRecord userecord, String infocat) {
        // Becomes true only through the returns below. false means the request was not accepted or
        // an exception occurred.
        boolean ret = false;
        try {

            // Any existing id is cleared so the server treats the record as new. create and update
            // pass only records without an id, so this matters for direct callers.
            if (userecord.getId() != null && !userecord.getId().isEmpty()) {
                userecord.setId(null);
            }
            // The dataid is generated once and kept on the caller's object. The sync record added
            // below refers to that same value.
            if (userecord.getDataid() == null || userecord.getDataid().isEmpty()) {
                userecord.setDataid(DataStoreUtil.createGlobalID());
            }


            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsLocalRecord");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            // The record's JSON is URL-encoded into the query string of a GET, so a large record
            // makes a long URL.
            url.append("&json=");

            JSONObject json = lConverter.EntityToJson(userecord);

            String text = URLEncoder.encode(json.toString(), "utf-8");
            url.append(text);

            PipsResponse response = PipsClientUtil.get(url.toString());
            // The id is cleared again after the request whatever the outcome, so the caller's
            // object never keeps an id from this call.
            userecord.setId(null);

            if (response.getReturnCode() == 200) {
                // When the caller knows the category path, the sync entry is keyed by it and the
                // local lookup is skipped. updateInfoSnippet passes the property's infocat, while
                // create passes null.
                if (infocat != null && !infocat.isEmpty()) {
                    ExplorerDataSyncManager.getInstance().addUseUpdateRecord(infocat, userecord.getDataid());
                    return true;
                }

                //根据信息id查询完整路径列表
                SQLStorageService sqlservice = new SQLStorageService();
                // Without a category, the snippet's full path list is read from the local
                // infopiece table and used as the sync key instead.
                JSONObject query = sqlservice.executeSQL("select fullpathlist from infopiece where infoid='" + infoid + "'");

                int returncode = query.optInt("returncode");
                // returncode 1 is the store's success code. Only then is the first result row
                // read. An empty result makes get(0) throw, and the catch gives false.
                if (returncode == 1) {

                    JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);

                    String fullpathlist = jsonInfoid.optString("fullpathlist");

                    ExplorerDataSyncManager.getInstance().addUseUpdateRecord(fullpathlist, userecord.getDataid());

                    return true;
                } else {
                    log.error("select infopiece error:" + query.optString("returnmsg"));
                    // A failed lookup still returns true, because the server already accepted the
                    // record. Only the sync entry is missing.
                    return true;
                }


            } else {
                // A non-200 response leaves ret false. No sync entry is added.
                log.error("addIsLocalRecord error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        // Reached only after a non-200 response or an exception, so the value is always false
        // here.
        return ret;
    }

    /**
     * 添加转发使用记录
     *
     * @param infoid 原型信息片段id
     * @param sharerecord 转发使用对象
     * @return
     */
    public boolean addIsShareRecord(String infoid, ShareRecord sharerecord, String infocat) {
        // Mirrors addIsLocalRecord step for step, but posts to the share endpoint and records the
        // sync entry with addShareUpdateRecord.
        boolean ret = false;
        try {

            // Same id rule as local records: the server assigns the id, and the dataid below is
            // the stable key.
            if (sharerecord.getId() != null && !sharerecord.getId().isEmpty()) {
                sharerecord.setId(null);
            }
            if (sharerecord.getDataid() == null || sharerecord.getDataid().isEmpty()) {
                sharerecord.setDataid(DataStoreUtil.createGlobalID());
            }

            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsShareRecord");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            url.append("&json=");

            JSONObject json = lConverter.EntityToJson(sharerecord);
            String text = URLEncoder.encode(json.toString(), "utf-8");
            url.append(text);

            PipsResponse response = PipsClientUtil.get(url.toString());
            // The id is cleared after the request whatever the result, as for local records.
            sharerecord.setId(null);

            if (response.getReturnCode() == 200) {
                // The category key is used directly when given. Otherwise the full path list is
                // looked up in the local table by info id.
                if (infocat != null && !infocat.isEmpty()) {
                    ExplorerDataSyncManager.getInstance().addShareUpdateRecord(infocat, sharerecord.getDataid());

                    return true;
                }
                //根据信息id查询完整路径列表
                SQLStorageService sqlservice = new SQLStorageService();
                // As for local records, this runs only when no category was passed. Its result
                // decides only the sync key.
                JSONObject query = sqlservice.executeSQL("select fullpathlist from infopiece where infoid='" + infoid + "'");

                int returncode = query.optInt("returncode");
                if (returncode == 1) {

                    JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);

                    String fullpathlist = jsonInfoid.optString("fullpathlist");
                    ExplorerDataSyncManager.getInstance().addShareUpdateRecord(fullpathlist, sharerecord.getDataid());

                    return true;
                } else {
                    log.error("select infopiece error:" + query.optString("returnmsg"));
                    // The record is already stored on the server, so a failed path lookup still
                    // reports true.
                    return true;
                }
            } else {
                log.error("addIsShareRecord error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * 查询原型信息的本地使用记录
     *
     * @param infoid
     * @return
     */
    public List<UseRecord> getIsLocalRecord(String infoid) {
        // Empty list on an empty body or on any error, so callers cannot tell failure from no
        // records.
        List<UseRecord> ret = new ArrayList<UseRecord>();
        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/loadIsUseRecords");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.get(url.toString());
            
            // The same endpoint also returns share records. This method reads only the local part
            // of the response.
            if (!PipsUtil.isBodyNotEmpty(response)) {
                return ret;
            }
            
            String body = response.getBody();

            JSONObject jsonobj = new JSONObject(body);

            // Records live under "localrecord" in the response object. A missing key leaves the
            // list empty.
            JSONArray jsonarray = jsonobj.optJSONArray("localrecord");
            if (jsonarray != null) {
                Object entity = null;
                UseRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    entity = jConverter.JsonToEntity(jsonarray.getJSONObject(i), UseRecord.class);
                    if (entity != null) {
                        userecord = (UseRecord) entity;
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
     * 查询原型信息的转发使用记录
     *
     * @param infoid
     * @return
     */
    public List<ShareRecord> getIsShareRecord(String infoid) {
        // Uses the same loadIsUseRecords request as getIsLocalRecord. Reading both kinds therefore
        // costs two identical requests.
        List<ShareRecord> ret = new ArrayList<ShareRecord>();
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

            // Share records are read from the "sharerecord" key of the shared response. Null
            // converter results are skipped.
            JSONArray jsonarray = jsonobj.optJSONArray("sharerecord");
            if (jsonarray != null) {
                Object entity = null;
                ShareRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    entity = jConverter.JsonToEntity(jsonarray.getJSONObject(i), ShareRecord.class);
                    if (entity != null) {
                        userecord = (ShareRecord) entity;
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
     * 添加流转记录
     *
     * @param infoid
     * @param travelrecord
     * @return
     */
    public boolean addIsTravelRecord(String infoid, TravelRecord travelrecord) {
        // Stays false unless the server answers 200.
        boolean ret = false;
        try {
            // A global id is generated only when the record has none. Records from
            // createTravelRecord already hold the MAC address and keep it.
            if (travelrecord.getId() == null || travelrecord.getId().isEmpty()) {
                travelrecord.setId(DataStoreUtil.createGlobalID());
            }

            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsTravelRecord");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            url.append("&json=");

            JSONObject json = lConverter.EntityToJson(travelrecord);
            String text = URLEncoder.encode(json.toString(), "utf-8");
            url.append(text);

            PipsResponse response = PipsClientUtil.get(url.toString());
            

            // Success depends on the 200 code only. The record keeps the id it was sent with.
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
     * 查询原型信息的流转记录
     *
     * @param infoid
     * @return
     */
    public List<TravelRecord> getIsTravelRecord(String infoid) {
        // Empty list on an empty body or on any error.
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

                // Unlike the use records, the travel body is a top-level JSON array of record
                // objects.
                JSONArray jsonarray = new JSONArray(body);
                Object entity = null;
                TravelRecord userecord = null;
                for (int i = 0; i < jsonarray.length(); i++) {
                    entity = jConverter.JsonToEntity(jsonarray.getJSONObject(i), TravelRecord.class);
                    if (entity != null) {
                        userecord = (TravelRecord) entity;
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
     * 更新InfoSnippet
     *
     * @param infoSnippet
     * @param source 事件源
     * @return
     */
    public boolean updateInfoSnippet(InfoSnippet infoSnippet, Object source) {


        // Timing works as in createInfoSnippet. The step numbers in these logs skip 2 and 11.
        long lastTimeMillis = System.currentTimeMillis();
        try {
            // 先调用规则引擎
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            // The rule engine may change the snippet before it is serialised, as in create.
            ruleEngine.handleUpdateInfoSnippet(infoSnippet);

            // Serialised after the rule engine, so its changes are part of the PUT.
            JSONObject requestdata = lConverter.EntityToJson(infoSnippet);
            
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoSnippet.getId());


            Map<String, String> extra = infoSnippet.getExtra();
            JSONObject jsonExtra = new JSONObject();
            if (extra != null && !extra.isEmpty()) {
                Set<Entry<String, String>> entrySet = extra.entrySet();
                for (Entry<String, String> entry : entrySet) {
                    jsonExtra.put(entry.getKey(), entry.getValue());
                }
            }
            Part[] parts = {new StringPart("token", PipsUserManageService.getInstance().getToken()),
                new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())),
                new StringPart("extra", jsonExtra.toString())};
            // The full snippet replaces the server copy at /info/{id} with PUT. The extra map is
            // rebuilt the same way as for create.
            PipsResponse response = PipsClientUtil.put(url.toString(), parts);

            long currentTimeMillis = System.currentTimeMillis();
            long usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 updateInfoSnippet put info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            // Only a 200 code leads to the secondary writes. Any other code logs and returns false
            // with nothing else written.
            if (response.getReturnCode() == 200) {


                // The id comes from the caller's snippet. Unlike create, there is no serial number
                // lookup.
                String isid = infoSnippet.getId();

                // Resets the step timer to the time after the PUT, so step 3 measures only the
                // relation requests.
                lastTimeMillis = currentTimeMillis;
                //保存新增的关联
                List<Relation> relationsNew = infoSnippet.getRelationsNew();
                if (relationsNew != null && !relationsNew.isEmpty()) {
                    for (int i = 0; i < relationsNew.size(); i++) {
                        saveRelation(relationsNew.get(i));
                    }
                }

                //删除关联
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

                //保存新增的本地使用记录
                List<UseRecord> userecords = infoSnippet.getUserecords();
                if (userecords != null && !userecords.isEmpty()) {
                    for (int i = 0; i < userecords.size(); i++) {
                        if (userecords.get(i).getId() == null || userecords.get(i).getId().isEmpty()) {
                            // The category is read from the caller's property map and converted
                            // with toString. If infocat is missing, this throws and the method
                            // returns false, even though the PUT already succeeded.
                            addIsLocalRecord(isid, userecords.get(i), infoSnippet.getProperty().get("infocat").toString());
                        }
                    }
                }

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("4 updateInfoSnippet addIsLocalRecord usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                //保存新增的转发使用记录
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

                //新增流转记录
                List<TravelRecord> travelrecords = infoSnippet.getTravelrecords();
                // Unlike create, only travel records without an id are posted, and no automatic
                // CREATE or RECEIVE record is added.
                if (travelrecords != null && !travelrecords.isEmpty()) {
                    for (int i = 0; i < travelrecords.size(); i++) {
                        if (travelrecords.get(i).getId() == null || travelrecords.get(i).getId().isEmpty()) {
                            addIsTravelRecord(isid, travelrecords.get(i));
                        }
                    }
                }

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("6 updateInfoSnippet addIsTravelRecord usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                //非结构数据
                if (infoSnippet.getUnstruData() != null) {
                    // The file record is tied to the snippet id, so saveUnstruData uploads under
                    // this id or deletes the stored data if its path is empty.
                    infoSnippet.getUnstruData().setInfoId(isid);

                    saveUnstruData(infoSnippet.getUnstruData());
                }

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("7 updateInfoSnippet saveUnstruData usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                // The server copy is re-read so the cache, the persons rebuild and the event see
                // the saved state.
                InfoSnippet is = getInfoSnippet(isid, "");
                
                PercNodeCache.putOrUpdateInfoToCache(is.getNodeid(), is);
                
                // Persons supplied by the caller win. When the caller sends none, persons linked
                // to main-struct fields are rebuilt from the updated field values.
                if (infoSnippet.getPersons() != null) {
                    savePersons(isid, infoSnippet.getPersons());
                } else {
                    // 更改主结构化，相应人员相关信息也需要更改
                    List<Person> personsOld = is.getPersons();
                    // The persons come from the re-read snippet, which getInfoSnippet fills by
                    // scene id prefix.
                    if (personsOld != null && !personsOld.isEmpty()) {
                        for (int i = 0; i < personsOld.size(); i++) {
                            Person person = personsOld.get(i);
                            List<PersonItem> personItemsSave = new ArrayList<PersonItem>();
                            String sceneId = person.getSceneId();
                            // Only persons bound to a main-struct field are rebuilt. Others are
                            // passed on to savePersons unchanged, and it skips them too.
                            if (sceneId.contains("mainstruct")) {
                                // The offset 11 is the length of "mainstruct.". For example, scene
                                // id "X.mainstruct.author" reads field "author" of the re-read
                                // snippet.
                                Object fieldData = InfoSnippetHelper.getFieldData(sceneId.substring(sceneId.indexOf("mainstruct.") + 11, sceneId.length()), is);
                                if (fieldData != null && !fieldData.toString().isEmpty()) {
                                    // Names are split on ASCII or full-width commas and semicolons
                                    // and on the full-width full stop. For example, "A，B;C" gives
                                    // A, B and C.
                                    String[] names = fieldData.toString().split(",|，|;|；|。");
                                    List<PersonItem> personItems = person.getData();
                                    for (int j = 0; j < names.length; j++) {
                                        // An existing item with the same name is reused, so its
                                        // stored details survive the rebuild.
                                        PersonItem existPerson = existPerson(names[j], personItems);
                                        // If that item is already in the new list, a fresh item
                                        // with the same name is added instead. A name repeated in
                                        // the field value therefore appears twice.
                                        if (existPerson != null && !personItemsSave.contains(existPerson)) {
                                            personItemsSave.add(existPerson);
                                        } else {
                                            // Names not found among the old items become new items
                                            // that carry only the name.
                                            PersonItem item = new PersonItem();
                                            item.setName(names[j]);
                                            personItemsSave.add(item);
                                        }
                                    }
                                } else {
                                    // An empty field clears the person's three relation id
                                    // strings, and the data list below is set to empty.
                                    person.setRelationContactIds("");
                                    person.setRelationGroupIds("");
                                    person.setRelationInfoIds("");
                                }
                                // The person's items are replaced by the list built from the
                                // current field value, in field order.
                                person.setData(personItemsSave);
                            }
                        }
                        // All persons, rebuilt or not, are saved once after the loop.
                        savePersons(isid, personsOld);
                    }
                }
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("8 updateInfoSnippet getInfoSnippet usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                ExplorerBusUtil.addAnnoToUserLexicon(is);

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("9 updateInfoSnippet ExplorerBusUtil.addAnnoToUserLexicon usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                //添加各个top level & 类型节点的更新时间
                updateNodeUpdatedTime(is);
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("10 updateInfoSnippet updateNodeUpdatedTime usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                //由于更新了信息，更新感知路径的使用状态
                ExplorerPercNodeCacheManager.getInstance().reloadSemantic();

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("12 updateInfoSnippet reloadSemantic usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                //更新应当启用的顶点集合
                ExplorerEnableEngine.getInstance().startQueryEnableEvent();

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("13 updateInfoSnippet QueryEnableEvent usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;


                // The event reports the re-read snippet's time period, paths and category under
                // the same keys as the create event.
                HashMap<String, Object> params = new HashMap<String, Object>();

                params.put("tpid", is.getProperty().get("timeperiod"));//进入的时间段
                params.put("inhertitle", is.getProperty().get("inhertitle"));//修改的信息生活节点
                params.put("infocat", is.getProperty().get("infocat"));//修改的信息分类
                params.put("semantic", is.getProperty().get("semantic"));//修改的语义路径
                params.put("isid", isid);
                params.put("info", is);

                // Event code 1 fires only after every secondary write and cache refresh above has
                // finished.
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent(source, 1, params));

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("14 updateInfoSnippet fire ExplorerEvent.INFOSNIPPET_UPDATE usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;


                // true means the PUT returned 200 and nothing after it threw. Failures in relation
                // or record calls are not reflected here.
                return true;
            } else {
                log.error("info put error:" + response.getReturnMsg());

            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        // Reached on a non-200 PUT or any exception. Writes made before the exception are not
        // undone.
        return false;
    }

    /**
     * Returns the first item whose name equals the given name exactly. It returns null for a null
     * or empty list or when nothing matches.
     */
    private PersonItem existPerson(String name, List<PersonItem> personItems) {
        if (personItems == null || personItems.isEmpty()) {
            return null;
        }
        for (int i = 0; i < personItems.size(); i++) {
            String nameExist = personItems.get(i).getName();
            // An item with a null name throws here, because the stored name is the receiver of
            // equals.
            if (nameExist.equals(name)) {
                return personItems.get(i);
            }
        }
        return null;
    }

    /**
     * 保存人员信息
     *
     * @param infoid
     * @param persons
     */
    public void savePersons(String infoid, List<Person> persons) {
        // A null or empty list does nothing. Otherwise only persons whose scene id contains
        // "mainstruct" are saved.
        if (persons == null || persons.isEmpty()) {
            return;
        }
        for (int i = 0; i < persons.size(); i++) {
            Person person = persons.get(i);
            String sceneId = person.getSceneId();
            if (sceneId.contains("mainstruct")) {
                // Keeps everything from "mainstruct." onward. For example, "old.mainstruct.author"
                // with infoid "X" becomes "X.mainstruct.author". A second run gives the same
                // value.
                String fieldname = sceneId.substring(sceneId.indexOf("mainstruct."), sceneId.length());
                sceneId = infoid + "." + fieldname;
                person.setSceneId(sceneId);
                // The rewritten scene id is stored back on the caller's person object and then
                // used to look for an existing row.
                JSONObject queryPerson = ExplorerPersonManager.getInstance().queryPerson("sceneId='" + sceneId + "'");
                JSONArray opt = queryPerson.optJSONArray("result");
                List<Person> listperson = null;
                if (opt != null) {
                    listperson = opt.getList();
                }
                // No existing row means insert, otherwise update. The scene id therefore works as
                // the person's key.
                if (listperson == null || listperson.isEmpty()) {
                    ExplorerPersonManager.getInstance().addPerson(person);
                } else {
                    ExplorerPersonManager.getInstance().updatePerson(person);
                }
            }
        }
    }

    /**
     * 删除person
     *
     * @param infoid
     */
    public void deletePersons(String infoid) {
        // Deletes every person whose scene id starts with the info id, which is the prefix
        // savePersons writes.
        String condition = "sceneId like '" + infoid + "%'";

        ExplorerPersonManager.getInstance().deletePerson(condition);
    }

    /**
     * 更新流转记录
     *
     * @param infoid 信息id
     * @return
     */
    public boolean updateIsTravelRecord(String infoid) {
        // Asks the server to update the snippet's travel records. Success is judged by the 200
        // code only.
        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/updateIsTravelRecord");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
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
     * 删除InfoSnippet
     *
     * @param isid 信息id
     * @param isTrueDel true直接删除，false表示放入isbin
     * @param source 事件源
     * @return
     */
    public boolean deleteInfoSnippet(String isid, boolean isTrueDel, Object source) {
        
        // Timing works as in create. Steps are logged only after a successful delete.
        long lastTimeMillis = System.currentTimeMillis();
        InfoSnippet is = null;
        try {
            is = getInfoSnippet(isid, "");
            // The snippet is read before deleting, because the cache key, the template check, the
            // timestamps and the event values all need it. A missing snippet stops with false
            // before any request.
            if (is == null) {
                log.error("deleteInfoSnippet error,info not exist:" + isid);
                return false;
            }
            
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(isid);
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());

            // Without a hard delete, fakedelete=1 is added. Per the method's doc, that moves the
            // snippet to the bin rather than removing it.
            if (!isTrueDel) {
                url.append("&fakedelete=");
                url.append("1");
            }

            // The delete is an HTTP DELETE on the same /info/{id} path used for GET and PUT.
            PipsResponse response = PipsClientUtil.delete(url.toString());

            long currentTimeMillis = System.currentTimeMillis();
            long usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 deleteInfoSnippet delete info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;
            
            // Only a 200 answer leads to the local cleanup below. Any other code logs and returns
            // false with caches untouched.
            if (response.getReturnCode() == 200) {
                
                // The snippet is dropped from the node cache for both hard and soft deletes.
                PercNodeCache.removeInfoFromCache(is.getNodeid(), isid);

                // The stored file and its local backup are removed only on a hard delete. A soft
                // delete leaves both in place, while persons are removed in both cases.
                if (isTrueDel) {
                    // 彻底删除
                    deleteUnstruData(isid);
                }

                // 删除person信息
                deletePersons(isid);
                
                // Thumbnails are removed, both the stored row and the cache entry, only when the
                // snippet's template has unstructured data enabled.
                if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                    String condition = "isid ='" + isid + "'";
                    ExplorerThumbImageManager.getInstance().deleteThumbImage(condition);
                    ThumbImageCache.removeObjFromCache(isid);
                }
                
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("2 deleteInfoSnippet deleteThumbImage usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                //添加各个top level & 类型节点的更新时间
                updateNodeUpdatedTime(is);
                
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("3 deleteInfoSnippet updateNodeUpdatedTime usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;

                //由于删除了信息，更新感知路径的使用状态
                ExplorerPercNodeCacheManager.getInstance().reloadSemantic();

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("4 deleteInfoSnippet reloadSemantic usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;


                //更新应当启用的顶点集合
                ExplorerEnableEngine.getInstance().startQueryEnableEvent();

                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.info("5 deleteInfoSnippet startQueryEnableEvent usetime:" + usetime + " ms.");
                lastTimeMillis = currentTimeMillis;
                
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("tpid", is.getProperty().get("timeperiod"));//原删除的时间段
                params.put("inhertitle", is.getProperty().get("inhertitle"));//原删除的信息生活节点
                params.put("infocat", is.getProperty().get("infocat"));//原删除的信息分类
                params.put("semantic", is.getProperty().get("semantic"));//原删除的语义路径
                params.put("isid", isid);
                params.put("info", is);
                // istruedel lets listeners tell a hard delete from a move to the bin.
                params.put("istruedel", isTrueDel);

                // Event code 2 is fired with the snippet as it was before the delete.
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent(source, 2, params));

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
     * 填入使用类型
     *
     * @param infoid 信息id
     * @return
     */
    public boolean postSaveIsData(String infoid) {
        // Triggers the server's post-save processing for one snippet. getProperty calls it before
        // each attempt to read the property column.
        try {
            log.info("execute postSaveIsInfo : " + infoid);
            StringBuilder url = new StringBuilder();
            url.append("/proc/postSaveIsInfo");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            PipsResponse response = PipsClientUtil.get(url.toString());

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
     * Asks the server to resume its scheduled tasks. true only on a 200 answer.
     */
    public boolean startscheduler() {
        try {
            log.info("execute resumeScheduler:启动后台定时任务的执行！");
            StringBuilder url = new StringBuilder();
            url.append("/proc/resumeScheduler");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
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
     * Asks the server to pause its scheduled tasks. true only on a 200 answer.
     */
    public boolean stopscheduler() {
        try {
            log.info("execute pauseScheduler:暂停后台定时任务的执行！");
            StringBuilder url = new StringBuilder();
            url.append("/proc/pauseScheduler");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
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
     * 还原InfoSnippet
     *
     * @param infoid 信息id
     * @return
     */
    public boolean restoreInfoSnippet(String infoid) {
        // The read happens outside the try, so a null result throws to the caller instead of
        // returning false.
        InfoSnippet is = getInfoSnippet(infoid, "");
        // A snippet that is not marked deleted counts as restored, and no request is sent.
        if (!is.isDelete()) {
            return true;
        }

        try {
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoid);
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            // Restore reuses the DELETE request with fakedelete=3 rather than a separate endpoint.
            url.append("&fakedelete=");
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
     * 根据信息id获取InfoSnippet
     *
     * @param infoid 信息id
     * @param tpid 时间段id
     * @return
     */
    public InfoSnippet getInfoSnippet(String infoid, String tpid) {

        // Builds a full snippet from the server record plus template, main struct, persons,
        // property and relations, then applies the rule engine for tpid.
        long lastTimeMillis = System.currentTimeMillis();
        try {

            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoid);
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());

            // A GET on /info/{id} with the token as the only query parameter.
            PipsResponse response = PipsClientUtil.get(url.toString());

            long currentTimeMillis = System.currentTimeMillis();
            long usetime = currentTimeMillis - lastTimeMillis;
            log.info("getInfoSnippet get info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;

            // An empty or failed response logs the server message and returns null.
            if (!PipsUtil.isBodyNotEmpty(response)) {
                log.error("info get error:" + response.getReturnMsg());
                return null;
            }

            String jsonret = response.getBody();

            // The body is an array. An empty array means no such snippet and returns null, and
            // only the first element is used.
            JSONArray array = new JSONArray(jsonret);
            if (array.length() <= 0) {
                return null;
            }
            JSONObject json = (JSONObject) array.get(0);

            InfoSnippet info = null;

            info = (InfoSnippet) jConverter.JsonToEntity(json, InfoSnippet.class);
            if (info == null) {
                return null;
            }
            // The template is looked up by the snippet's node id. It supplies both the main-struct
            // and the property mapping below.
            Istemplate istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(info.getNodeid());
            info.setIstemplate(istemplate);

            // structeddata is a JSON string inside the record, so it is parsed a second time
            // before conversion.
            JSONObject jsonMain = new JSONObject(json.optString("structeddata"));
            MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(jsonMain, MainStruct.class, istemplate.getMainstructtpl());
            info.setMainstruct(mainstruct);

            // Persons are matched by a LIKE on the scene id prefix, the same prefix savePersons
            // writes. The list is set only when the store reports success.
            JSONObject queryPerson = ExplorerPersonManager.getInstance().queryPerson("sceneid like '" + info.getId() + "%'");
            int returncode = queryPerson.optInt("returncode");
            if (returncode == 1) {
                JSONArray optJSONArray = queryPerson.optJSONArray("result");
                if (optJSONArray != null) {
                    ArrayList list = optJSONArray.getList();
                    if (list != null) {
                        info.setPersons(list);
                    }
                }
            }

            // If the record has no property yet, getProperty may retry for a few seconds. If it
            // still returns "", parsing it throws and this method returns null.
            String propertyStr = json.optString("property");
            if (propertyStr == null || propertyStr.isEmpty()) {
                propertyStr = getProperty(infoid);
            }
            JSONObject jsonPro = new JSONObject(propertyStr);

            Property property = (Property) jConverter.JsonToEntity(jsonPro, Property.class, istemplate.getPropertytpl());
            info.setProperty(property);

            // Relations need a separate request. A parse failure there stores null rather than an
            // empty list.
            List<Relation> relations = getIsRelations(infoid);
            info.setRelations(relations);

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("getInfoSnippet getIsRelations usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;
            
            // The rule engine sees the fully built snippet and the time period id, which is ""
            // when called from the write methods.
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            ruleEngine.handleGetInfoSnippet(tpid, info);
            ruleEngine = null;

            return info;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Waits for the server to fill a snippet's property column. It makes up to five attempts, each
     * triggering post-save processing and then reading the local row, and returns "" if all fail.
     */
    private String getProperty(String infoid) {
        int count = 0;
        String propertyStr = "";
        // Five attempts with up to 500 ms sleep after each failed one give about 2.5 s of sleeping
        // at most, plus request time.
        while (count < 5) {
            try {
                // The counter is raised first, so an attempt that throws still counts toward the
                // limit.
                ++count;
                boolean postSaveIsData = postSaveIsData(infoid);

                // If the trigger request fails, the method sleeps and retries without reading the
                // table.
                if (!postSaveIsData) {
                    Thread.sleep(500l);
                    continue;
                }

                SQLStorageService sqlservice = SQLStorageService.getInstance();
                // Reads only the id and property of the snippet from the local infopiece table. An
                // empty result makes get(0) throw into the catch below.
                JSONObject query = sqlservice.executeSQL("select infoid,property from infopiece where infoid='" + infoid + "'");

                JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
                propertyStr = jsonInfoid.optString("property");
                // An empty property means processing has not finished yet. The loop sleeps and
                // tries again, and breaks as soon as a value appears.
                if (propertyStr.isEmpty()) {
                    log.info("retry getProperty "+count+" times,failed");
                    Thread.sleep(500l);
                } else {
                    log.info("retry getProperty "+count+" times,success");
                    break;
                }
            } catch (Exception ex) {
                // Exceptions are logged and the loop goes on to the next attempt without sleeping.
                log.error(OriLog.logStack(ex));
            }
        }
        // Either the first non-empty property found or "" after five failed attempts.
        return propertyStr;
    }

    /////////////////////////////////////////////////////////////////////////
    //////////////////////////非结构数据存储和获取///////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    /**
     * 存储非结构数据
     *
     * @param data 非结构数据
     * @return
     */
    public boolean saveUnstruData(UnstruData data) {
        
        // Timing logs start at step 0 for the backup.
        long lastTimeMillis = System.currentTimeMillis();
        try {
            
            // A null record means nothing to save and returns false.
            if (data == null) {
                return false;
            }
            
            // An empty path with an id means the attachment was removed. The stored data is
            // deleted and true is returned whatever the delete result. Without an id, false.
            if (data.getPath() == null || data.getPath().isEmpty()) {
                if (data.getInfoId() != null && !data.getInfoId().isEmpty()) {
                    deleteUnstruData(data.getInfoId());
                    return true;
                }
                return false;
            }
            
            // The path is expected to point at a local file. Its size is logged before the
            // existence check.
            File file = new File(data.getPath());
            log.info("start saveUnstruData,filepath:" + data.getPath() + " ,filesize:" + OFileTool.getFileSize(file));

            if (!file.exists()) {
                log.info("saveUnstruData error,file not exist:" + data.getPath());
                return false;
            }
            // A local backup copy is made before the upload. A failed or skipped backup is only
            // logged and does not stop the upload.
            boolean backupUnstruData = backupUnstruData(data.getInfoId(), data.getPath());
            if (backupUnstruData) {
                log.info("backupUnstruData success,infoid:" + data.getInfoId());
            } else {
                log.error("backupUnstruData failed,infoid:" + data.getInfoId());
            }

            long currentTimeMillis = System.currentTimeMillis();
            long usetime = currentTimeMillis - lastTimeMillis;
            lastTimeMillis = currentTimeMillis;
            log.info("0 backupUnstruData  usetime:" + usetime + " ms.");
            // The file's parent directory and name are stored on the record and then sent as
            // separate parts.
            data.setOrignalFilePath(file.getParent());
            data.setOrignalFileName(file.getName());

            StringBuilder url = new StringBuilder();
            url.append("/data/");
            url.append(data.getInfoId());
            
            // A separator is appended so the directory part ends with one. For example, parent
            // "C:\docs" is sent as "C:\docs\".
            String filePath = data.getOrignalFilePath()+File.separator;

            Part[] parts = {new StringPart("token", PipsUserManageService.getInstance().getToken()),
                new StringPart("originalfilepath", filePath),
                new StringPart("originalfilename", data.getOrignalFileName()),
                new StringPart("updateudata", "1")
                };
            // postBigBinary sends the location and name parts to /data/{infoId}. updateudata is
            // always "1" here.
            PipsResponse response = PipsClientUtil.postBigBinary(url.toString(), parts);

            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.info("1 saveUnstruData post usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;


            // The thumbnail work below happens only after a 200 answer. Any other code logs and
            // returns false.
            if (response.getReturnCode() == 200) {

                String path = data.getPath();
                // Forward slashes become backslashes before the shell thumbnail calls. For
                // example, "C:/a/b.doc" becomes "C:\a\b.doc".
                path = path.replaceAll("/", "\\\\");

                // Thumbnails are made only for files the shell tool supports. A null image skips
                // the store but the method still returns true.
                if (WinShellTool.isEnableThumbnail(path)) {
                    BufferedImage image = WinShellTool.createThumbnail(path);
                    if (image != null) {
                        ThumbImage thumbImage = new ThumbImage();
                        thumbImage.setIsid(data.getInfoId());
                        thumbImage.setThumbImage(OFileTool.imageToBytes(image, "jpg"));
                        // The cache is checked first, and a hit already holds the row id needed
                        // for an update.
                        Object cacheObj = ThumbImageCache.getObjFromCache(data.getInfoId());
                        if (cacheObj == null) {

                            String condition = "isid ='" + data.getInfoId() + "'";

                            // On a cache miss, the thumbnail table is queried by snippet id to
                            // choose between insert and update.
                            JSONObject images = ExplorerThumbImageManager.getInstance().queryThumbImage(condition);

                            Object queryResult = images.get("result");
                            JSONArray array = null;
                            if (queryResult != null) {
                                array = (JSONArray) queryResult;
                            }

                            // A missing or empty result means no stored thumbnail, so a new row is
                            // created and cached when the store returns an id.
                            if (array == null || array.isNull(0)) {

                                JSONObject ret = ExplorerThumbImageManager.getInstance().createThumbImage(thumbImage);
                                String id = ret.optString("result");
                                if (!id.isEmpty()) {
                                    thumbImage.setId(id);
                                    ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
                                }

                            } else {

                                // An existing row's id is copied onto the new thumbnail, so the
                                // update replaces that row. It is cached only when the store
                                // returns a result.
                                List<ThumbImage> list = (List<ThumbImage>) array.getList();
                                if (list != null && !list.isEmpty()) {
                                    thumbImage.setId(((ThumbImage) list.get(0)).getId());
                                }
                                JSONObject ret = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
                                String id = ret.optString("result");
                                if (!id.isEmpty()) {
                                    ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
                                }
                            }
                        } else {
                            // On a cache hit, the cached row id is reused and the row updated
                            // without a query.
                            ThumbImage cacheImage = (ThumbImage) cacheObj;
                            thumbImage.setId(cacheImage.getId());

                            JSONObject ret = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
                            String id = ret.optString("result");
                            if (!id.isEmpty()) {
                                ThumbImageCache.putObjToCache(data.getInfoId(), thumbImage);
                            }
                        }
                    }

                    currentTimeMillis = System.currentTimeMillis();
                    usetime = currentTimeMillis - lastTimeMillis;
                    log.info("2 saveUnstruData updateThumbImage:" + usetime + " ms.");
                    lastTimeMillis = currentTimeMillis;
                }

                
                log.info("complete saveUnstruData");
                // true is returned once the upload succeeds, even if the thumbnail step stored
                // nothing.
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
     * 删除非结构数据
     *
     * @param infoid 信息id
     * @return
     */
    public boolean deleteUnstruData(String infoid) {
        // DELETE on /data with the snippet id as a query parameter, unlike the /data/{id} path
        // used for uploads.
        try {
            StringBuilder url = new StringBuilder();
            url.append("/data?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);

            PipsResponse response = PipsClientUtil.delete(url.toString());

            if (response.getReturnCode() == 200) {
                // The local backup is removed only after the server confirms the delete.
                deleteBackupUnstruData(infoid);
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
     * 拉取非结构数据
     *
     * @param infoid 信息id
     * @param filepath 文件名称
     * @return
     */
    public boolean loadUnstruData(String infoid, String filepath) {
        try {
            // Empty or null id or path gives false before any file or network work.
            if (infoid == null || infoid.isEmpty()) {
                return false;
            }
            if (filepath == null || filepath.isEmpty()) {
                return false;
            }
            File file = new File(filepath);
            // The destination's parent directory is created if needed. A bare file name has no
            // parent, so this throws and the catch gives false.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // The local unstructured-data table is checked first for a row with this snippet id.
            JSONObject query = SQLStorageService.getInstance().query("user.unstructeddata",
                                                                     "sno",
                                                                     "infoid='"+infoid+"'",
                                                                     "");
            
            if (query.optInt("returncode") != 1) {
                log.error("data get error:" + query.optString("returnmsg"));
                return false;
            }
            
            JSONArray array = query.optJSONArray("result");
            // With no local row, the file is restored from the local backup directory instead of
            // the server.
            if (array == null || array.length() <1) {
                log.error("data not exist in db,infoid=" + infoid);
                
                // The backup copy is written straight to the requested path. Its result decides
                // the return value.
                boolean loadBackupUnstruData = loadBackupUnstruData(infoid, filepath);
                if (loadBackupUnstruData) {
                    log.error("loadBackupUnstruData success in local backup dir,infoid=" + infoid);
                    return true;
                } else {
                    log.error("data not exist in local backup dir,infoid=" + infoid);
                    return false;
                }
                
            }
            
            StringBuilder url = new StringBuilder();
            url.append("/data?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            url.append("&originalfilepath=");
            // The target directory, a trailing separator and the file name are each URL-encoded
            // into the query. For example, "C:\out\a.doc" sends "C:\out" followed by an encoded
            // "\" and "a.doc".
            url.append(URLEncoder.encode(file.getParent(),"utf-8"));
            url.append(URLEncoder.encode(File.separator,"utf-8"));
            url.append("&originalfilename=");
            url.append(URLEncoder.encode(file.getName(),"utf-8"));
            
            // getBigBinary carries out the download for the given target. A 200 code counts as
            // success.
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
    
    ///////////////////////////////////
    // 非结构化数据 - 本地备份
    ///////////////////////////////////
    /**
     * 本地备份非结构数据
     *
     * @param infoid
     * @param filepathSrc
     * @return
     */
    public boolean backupUnstruData(String infoid, String filepathSrc) {
        InputStream input = null;
        boolean ret = false;
        try {
            
            File file = new File(filepathSrc);
            // The extension taken from the source path names the backup file and decides whether
            // to skip it.
            String extensionName = OFileTool.getExtensionName(filepathSrc);
            List<String> unableNewTypes = FileTypeUtil.getInstance().getUnableNewTypes();
            if (unableNewTypes != null && !unableNewTypes.isEmpty()) {
                // Extensions in the unable-new list are compared in lower case, so "PDF" and "pdf"
                // match the same entry. Such files are not backed up and the method returns false.
                if (unableNewTypes.contains(extensionName.toLowerCase())) {
                    log.info("unsupported filetype:" + extensionName + ",donot need backup.");
                    return false;
                }
            }
            
            // The backup name is the directory constant plus infoid plus "." plus the extension,
            // joined directly. For example, id "X1" and "a.Doc" give "X1.Doc" under that
            // directory.
            String backupFilepath = DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA + infoid + "." + extensionName;
            File backupDir = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
            // The directory is created above if missing before the copy. ret becomes true only
            // when the copy does not throw.
            OFileTool.copyFile(file, new File(backupFilepath));
            ret = true;
            
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        return ret;
    }

    /**
     * 下载本地备份非结构数据
     *
     * @param infoid
     * @param filepathDest
     * @return
     */
    public boolean loadBackupUnstruData(String infoid, String filepathDest) {
        boolean ret = false;
        // An empty or null id gives false before the directory is touched.
        if (infoid == null || infoid.isEmpty()) {
            return ret;
        }

        // The backup directory is created if missing, so listFiles below has a directory to read.
        File dirdata = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
        if (!dirdata.exists()) {
            dirdata.mkdirs();
        }
        
        File destFile = new File(filepathDest);
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        
        // Files are checked in whatever order listFiles returns. The first match is used.
        File[] listFiles = dirdata.listFiles();
        for (int i = 0; i < listFiles.length; i++) {
            // The match is by substring, so an id contained in another id's backup name also
            // matches that file.
            if (listFiles[i].getName().contains(infoid)) {
                InputStream input = null;
                try {
                    if (listFiles[i].isFile()) {
                        OFileTool.copyFile(listFiles[i], destFile);
                        ret = true;
                        break;
                    }
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                    // A copy error stops the scan instead of trying further matches, and false is
                    // returned.
                    break;
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException ex) {
                        log.error(OriLog.logStack(ex));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 删除本地备份非结构数据
     *
     * @param infoid
     * @return
     */
    public boolean deleteBackupUnstruData(String infoid) {
        // Deletes at most one backup: the first file whose name contains the id.
        boolean ret = false;
        if (infoid == null || infoid.isEmpty()) {
            return ret;
        }
        File dirdata = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
        if (!dirdata.exists()) {
            dirdata.mkdirs();
        }
        File fileDel = null;
        // Same substring matching as loadBackupUnstruData, so the first file listed with the id
        // anywhere in its name is the one removed.
        File[] listFiles = dirdata.listFiles();
        for (int i = 0; i < listFiles.length; i++) {
            if (listFiles[i].getName().contains(infoid)) {
                fileDel = listFiles[i];
                break;
            }
        }

        if (fileDel!= null) {
            // The result of File.delete is returned. No match gives false.
            ret = fileDel.delete();
        }
        return ret;
    }

    ///////////////////////////////////
    // 版本分组
    ///////////////////////////////////
    /**
     * 创建版本分组
     *
     * @param group 版本分组对象
     * @return 版本分组id
     */
    public String createVersionGroup(VersionGroup group) {

        // The id and creation date are set on the caller's object before the insert, so the object
        // carries them even when the insert fails.
        group.setId(DataStoreUtil.createGlobalID());
        group.setCreateDate(new java.util.Date());

        JSONObject json = lConverter.EntityToJson(group);

        JSONObject ret = SQLStorageService.getInstance().insert("user.versionGroup", json);

        // Success needs returncode 1 and a non-empty result. Either failure gives "".
        if (ret.optInt("returncode") != 1) {
            return "";
        }

        String id = ret.optString("result");
        if (id == null || id.isEmpty()) {
            return "";
        }
        // The id generated above is returned, not the store's result value.
        return group.getId();

    }

    /**
     * Reads the first row for the id. null when the query fails or parsing throws, and only
     * JSONException is caught here.
     */
    public VersionGroup getVersionGroup(String id) {
        try {
            JSONObject ret = SQLStorageService.getInstance().query("user.versionGroup", "*", "versionGroupId='" + id + "'", "");
            if (ret.optInt("returncode") != 1) {
                return null;
            }

            // Only the first row is converted. An id that matches several rows gives the first.
            VersionGroup group = (VersionGroup) jConverter.JsonToEntity(ret.optJSONArray("result").getJSONObject(0), VersionGroup.class);
            return group;
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * 更新版本分组
     *
     * @param group 版本分组对象
     * @return true表示更新成功，false表示更新失败
     */
    public boolean updateVersionGroup(VersionGroup group) {
        // The whole group is serialised and written to the row whose versionGroupId equals the
        // group's id.
        JSONObject json = lConverter.EntityToJson(group);

        JSONObject ret = SQLStorageService.getInstance().update("user.versionGroup", json, "versionGroupId='" + group.getId() + "'");

        if (ret.optInt("returncode") != 1) {
            return false;
        }
        return true;
    }

    /**
     * 删除版本分组
     *
     * @param id 版本分组id
     * @return true表示删除成功，false表示删除失败
     */
    public boolean deleteVersionGroup(String id) {
        // true only when the store reports returncode 1. The number of rows deleted is not
        // checked.
        JSONObject ret = SQLStorageService.getInstance().delete("user.versionGroup", "versionGroupId='" + id + "'");

        if (ret.optInt("returncode") != 1) {
            return false;
        }

        return true;
    }

    ///////////////////////////////////
    // 序列分组
    ///////////////////////////////////
    /**
     * 创建序列分组
     *
     * @param group 序列分组对象
     * @return 创建成功返回序列组id，创建失败返回空字符串
     */
    public String createSerialGroup(SerialGroup group) {

        // Same pattern as createVersionGroup. The id and date are set on the caller's object
        // before the insert.
        group.setId(DataStoreUtil.createGlobalID());
        group.setCreateDate(new java.util.Date());

        JSONObject json = lConverter.EntityToJson(group);

        JSONObject ret = SQLStorageService.getInstance().insert("user.serialGroup", json);

        if (ret.optInt("returncode") != 1) {
            return "";
        }
        String id = ret.optString("result");
        if (id == null || id.isEmpty()) {
            return "";
        }
        // The returned id is the one generated here. "" means the insert failed.
        return group.getId();
    }

    /**
     * 根据id查询序列组
     *
     * @param id 序列组id
     * @return
     */
    public SerialGroup getSerialGroup(String id) {
        // Like getVersionGroup, but every exception is caught, so a missing row also gives null.
        try {
            JSONObject ret = SQLStorageService.getInstance().query("user.serialGroup", "*", "serialGroupId='" + id + "'", "");
            if (ret.optInt("returncode") != 1) {
                return null;
            }

            SerialGroup group = (SerialGroup) jConverter.JsonToEntity(ret.optJSONArray("result").getJSONObject(0), SerialGroup.class);
            return group;
        } catch (Exception ex) {
            // Any exception, including an empty result, gives null.
            log.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * 更新序列组
     *
     * @param group 序列分组对象
     * @return true表示更新成功，false表示更新失败
     */
    public boolean updateSerialGroup(SerialGroup group) {
        // The whole group overwrites the row with the same serialGroupId.
        JSONObject json = lConverter.EntityToJson(group);

        JSONObject ret = SQLStorageService.getInstance().update("user.serialGroup", json, "serialGroupId='" + group.getId() + "'");

        if (ret.optInt("returncode") != 1) {
            return false;
        }
        return true;
    }

    /**
     * 删除序列组
     *
     * @param id 序列组id
     * @return true表示删除成功，false表示删除失败
     */
    public boolean deleteSerialGroup(String id) {
        // Deletes by id. true when the store reports success.
        JSONObject ret = SQLStorageService.getInstance().delete("user.serialGroup", "serialGroupId='" + id + "'");

        if (ret.optInt("returncode") != 1) {
            return false;
        }

        return true;
    }



    ///////////////////////////////////
    // view相关接口
    ///////////////////////////////////
    /**
     * 根据生活节点nodeid查询其下面的信息集合
     *
     * @param nodeid 生活节点id
     * @return
     */
    public List<InfoSnippet> getInfoByNode(String nodeid) {
        // A lighter reader than getInfoSnippet: template, main struct and property for each
        // snippet under the node. No persons, relations, property retry or rule engine.
        try {

            StringBuilder url = new StringBuilder();
            url.append("/infobynode/");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&nodeid=");
            url.append(nodeid);

            PipsResponse response = PipsClientUtil.get(url.toString());

            if (!PipsUtil.isBodyNotEmpty(response)) {
                log.error("infobynode error:" + response.getReturnMsg());
                return null;
            }
            
            String jsonret = response.getBody();

            JSONArray array = new JSONArray(jsonret);
            // An empty array gives null rather than an empty list.
            if (array.length() <= 0) {
                return null;
            }

            JSONObject json = null;
            InfoSnippet info = null;
            List<InfoSnippet> listinfo = new ArrayList<InfoSnippet>();

            for (int i = 0; i < array.length(); i++) {
                json = (JSONObject) array.get(i);

                // Records the converter cannot map are skipped. The rest keep the server's order.
                info = (InfoSnippet) jConverter.JsonToEntity(json, InfoSnippet.class);
                if (info == null) {
                    continue;
                }

                Istemplate istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(info.getNodeid());
                info.setIstemplate(istemplate);

                JSONObject jsonMain = new JSONObject(json.optString("structeddata"));
                MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(jsonMain, MainStruct.class, istemplate.getMainstructtpl());
                info.setMainstruct(mainstruct);

                // An empty property string is parsed as is. The parse throws, and the catch
                // discards the whole list and returns null.
                JSONObject jsonPro = new JSONObject(json.optString("property"));

                Property property = (Property) jConverter.JsonToEntity(jsonPro, Property.class, istemplate.getPropertytpl());
                info.setProperty(property);

                listinfo.add(info);
            }
            return listinfo;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;

    }
    
    /**
     * 查询条件
     *
     * @param fieldlists 字段名称，如果多个请用逗号分隔
     * @param condition conds
     */
    public List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid, boolean loadPerson) {
        // Builds snippets from local infopiece rows picked by a raw condition. Each row gets its
        // template, main struct, property and rule engine pass, and persons when asked.
        SQLStorageService sqlservice = SQLStorageService.getInstance();
        
        // fieldlists picks the columns, but the conversions below need nodeid, structeddata and
        // property. lookISLists passes "*".
        JSONObject query = sqlservice.query("user.infopiece", fieldlists, condition, "");
        if (query.optInt("returncode") != 1) {
            return null;
        }
        try {
            JSONArray array = query.optJSONArray("result");
            // A failed query or zero rows gives null, not an empty list.
            if (array.length() <= 0) {
                return null;
            }

            InfoSnippet info = null;
            JSONObject jsonInfo = null;
            List<InfoSnippet> listinfo = new ArrayList<InfoSnippet>();

            for (int i = 0; i < array.length(); i++) {
                // Each row has its own try, so one bad row is logged and skipped without losing
                // the others.
                try {
                    jsonInfo = (JSONObject) array.get(i);

                    info = (InfoSnippet) jConverter.JsonToEntity(jsonInfo, InfoSnippet.class);
                    if (info == null) {
                        continue;
                    }

                    Istemplate istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(info.getNodeid());
                    info.setIstemplate(istemplate);

                    JSONObject jsonMain = new JSONObject(jsonInfo.optString("structeddata"));
                    MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(jsonMain, MainStruct.class, istemplate.getMainstructtpl());
                    info.setMainstruct(mainstruct);

                    // An empty property triggers getProperty, which can take a few seconds per
                    // row.
                    String propertyStr = jsonInfo.optString("property");
                    if (propertyStr == null || propertyStr.isEmpty()) {
                        propertyStr = getProperty(info.getId());
                    }
                    JSONObject jsonPro = new JSONObject(propertyStr);

                    Property property = (Property) jConverter.JsonToEntity(jsonPro, Property.class, istemplate.getPropertytpl());
                    info.setProperty(property);


                    // Persons are loaded only when asked. lookISLists passes false to avoid one
                    // query per row.
                    if (loadPerson) {
                        JSONObject queryPerson = ExplorerPersonManager.getInstance().queryPerson("sceneid like '" + info.getId() + "%'");
                        int returncode = queryPerson.optInt("returncode");
                        if (returncode == 1) {
                            JSONArray optJSONArray = queryPerson.optJSONArray("result");
                            if (optJSONArray != null) {
                                ArrayList list = optJSONArray.getList();
                                if (list != null) {
                                    info.setPersons(list);
                                }
                            }
                        }
                    }

                    ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
                    ruleEngine.handleGetInfoSnippet(tpid, info);
                    ruleEngine = null;

                    listinfo.add(info);
                } catch (Exception e) {
                    // The failing row is dropped and the loop goes on to the next row.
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
     * 查询IS列表
     *
     * @param condition
     * @return
     */
    public List<IsView> lookISLists(String condition, String tpid, Integer page, Integer nPerpage) {
        List<IsView> list = new ArrayList<IsView>();

        try {
            // An empty condition becomes "1=1" so the paging suffix still has a valid predicate in
            // front of it.
            if (condition == null || condition.isEmpty()) {
                condition = "1=1";
            }
            // Paging is added only when both values are non-zero. For example, page 3 with 20 per
            // page adds " limit 20 offset 40". A null Integer throws and an empty list is
            // returned.
            if (page != 0 && nPerpage != 0) {
                condition = condition.concat(" limit " + nPerpage + " offset " + (page - 1) * nPerpage);
            }

            // Persons are not loaded, because the view does not use them.
            List<InfoSnippet> infosnippets = lookInfosnippets("*", condition, tpid, false);
            if (infosnippets == null || infosnippets.isEmpty()) {
                return list;
            }

            IsView isview = null;
            InfoSnippet info = null;
            for (int i = 0; i < infosnippets.size(); i++) {
                info = infosnippets.get(i);
                isview = transformInfoSnippet(info);
                // A snippet that fails to convert gives a null view and is left out.
                if (isview != null) {
                    list.add(isview);
                }
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return list;
    }

    /**
     * 转换成view
     *
     * @param info
     * @return
     */
    public IsView transformInfoSnippet(InfoSnippet info) {
        IsView isview = null;
        try {
            isview = new IsView();
            // The id is set on the view object and also stored as the "id" entry.
            isview.setId(info.getId());
            isview.put("id", info.getId());
            isview.put("nodeid", info.getNodeid());
            isview.put("localtitle", info.getLocaltitle());
            // timeperiod is always 1 in the view, whatever the snippet's own period.
            isview.put("timeperiod", 1);//修改时间段
            if (info.getVersionGroupId() != null && !info.getVersionGroupId().isEmpty()) {
                isview.put("versiongroupid", info.getVersionGroupId());
            }
            if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()) {
                isview.put("serialgroupid", info.getSerialGroupId());
            }
            isview.put("serialno", info.getSerialNo());
            // The main-struct serial number is parsed as an int. A non-numeric value throws, so
            // this snippet gives no view.
            Object objSer = info.getMainstruct().get("serialno");
            if (objSer != null) {
                isview.put("oriserialno", Integer.parseInt(objSer.toString()));
            }
            isview.put("version", info.getVersionName());
            String fullpathList = info.getFullpathList();
            
            // The full path list is split on "}". The life path and category path are both derived
            // from it.
            List<String> parseNodePathList = PercNodeHelper.parseNodePathList(fullpathList, "}");
            if (parseNodePathList != null) {
                isview.put("inhertitle", PercNodeHelper.getLifePath(parseNodePathList));
                isview.put("infocat", PercNodeHelper.getInfoCatPath(parseNodePathList));
            }
            
            isview.put("creator", info.getCreator());
            // The property map is dereferenced here. A snippet with no property throws, and the
            // method returns null.
            isview.put("archivedtime", info.getProperty().get("archivedtime"));
            isview.put("createdtime", info.getCreateDate());
            isview.put("updatedtime", info.getModifyDate());
            if (info.getProperty() != null) {
                // Both format and size must be present. Otherwise they default to "html" and size
                // 0.
                if (info.getProperty().get("dformat") != null && info.getProperty().get("dsize") != null) {
                    isview.put("dformat", info.getProperty().get("dformat"));
                    isview.put("dsize", info.getProperty().get("dsize"));
                } else {
                    isview.put("dformat", "html");//非结构化数据格式
                    isview.put("dsize", Long.valueOf("0"));//非结构化数据大小
                }
            }
            return isview;
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return null;
    }

    /**
     * Reads global annotations from the local annotation view. It returns a possibly empty list on
     * success, null on a store error, and whatever was gathered so far when an exception occurs.
     */
    public List<GlobalAnnotation> lookGlobalAnnotations(String cond, String tpid) {
        SQLStorageService storageService = SQLStorageService.getInstance();

        List<GlobalAnnotation> annos = new ArrayList<GlobalAnnotation>();

        try {

            JSONObject query = storageService.query("user.annotationrecordview", "*", cond, "");

            int returnCode = query.optInt("returncode");
            if (returnCode == 1) {
                JSONArray results = query.optJSONArray("result");
                if (results != null && results.length() > 0) {
                    Object entity = null;
                    for (int i = 0; i < results.length(); i++) {
                        entity = jConverter.JsonToEntity(results.getJSONObject(i), GlobalAnnotation.class);
                        if (entity != null) {
                            annos.add((GlobalAnnotation) entity);
                        }
                    }
                }
                // Rows the converter cannot map are skipped. The list may be empty.
                return annos;
            } else {
                log.error("lookGlobalAnnotations error:" + query.optString("returnmsg"));
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
            // On an exception the list is returned with whatever was gathered, not null.
            return annos;
        }
        // Reached only when the store reports failure, which callers see as null.
        return null;
    }

    /**
     * 查询联想词
     *
     * @param val 联想词
     * @param name 标注名称
     * @param tpid 时间段id
     * @return
     */
    public List<AssociationWord> fetchAssociateWords(String val, String name, String tpid) {

        SQLStorageService storageService = SQLStorageService.getInstance();
        List<AssociationWord> list = new ArrayList<AssociationWord>();

        try {

            // A missing period id falls back to the system's current period. It is used only in
            // the title query.
            if (tpid == null || tpid.isEmpty()) {
                tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
            }
            JSONObject resultObject = null;
            String cond = "";
            // The typed text is escaped for LIKE here. The DataStoreUtil escape suffix is added
            // after each pattern below.
            val = DataStoreUtil.sqlEscapeLikeSelect(val);
            // An empty annotation name searches snippet titles. Otherwise it searches values of
            // that annotation. A null name throws, and the catch returns the empty list.
            if (name.length() == 0) {


                // Titles containing the text in the period are grouped, and the most frequent come
                // first. The period id is placed unquoted in the condition.
                cond = "localtitle like '%" + val + "%'" + DataStoreUtil.SQL_ESCAPE + "and tpId=" + tpid + " group by localtitle order by resultcount desc";
                resultObject = storageService.query("user.infopiece", "sno,localtitle,count(localtitle) resultcount", cond, "");

            } else {

                // For an annotation, values containing the text under that exact name are grouped
                // and ordered by count, highest first.
                cond = "name='" + DataStoreUtil.sqlEscapeSingleQuote(name) + "' and val like '%" + val + "%'" + DataStoreUtil.SQL_ESCAPE + "group by val order by resultcount desc";
                resultObject = storageService.query("user.annotationrecordview", "sno,val,count(val) resultcount", cond, "");

            }

            int returnCode = resultObject.optInt("returncode");
            if (returnCode == 1) {
                JSONArray results = resultObject.optJSONArray("result");
                if (results != null && results.length() > 0) {
                    AssociationWord word = null;
                    for (int i = 0; i < results.length(); i++) {
                        word = (AssociationWord) jConverter.JsonToEntity(results.getJSONObject(i), AssociationWord.class);
                        list.add(word);
                    }
                }
                // A list is returned in every case: filled on success, empty on a store error.
                return list;
            } else {
                return list;
            }

        } catch (Exception ex) {
            // The exception object itself is logged rather than its stack text, and an empty list
            // is returned.
            log.error(ex);
            return list;
        }

    }

    ///////////////////////////////////
    // 生活节点相关接口
    ///////////////////////////////////
    /**
     * 根据nodeid查询Percnode的信息
     *
     * @param tpid 时间段id
     * @param nodeid 生活节点id
     * @return
     */
    public List<Percnode> getPercNode(String tpid, String nodeid) {

        List<Percnode> nodeList = null;
        try {

            // With a node id the path is /node/{normalised id}, otherwise /node. The token is
            // always the first query parameter and tpid is optional.
            StringBuilder url = new StringBuilder();
            url.append("/node");
            if (nodeid != null && !nodeid.isEmpty()) {
                url.append("/");
                url.append(PipsUtil.getNodeId(nodeid));
                url.append("?");
            } else {
                url.append("?");
            }
            url.append("token=");
            url.append(PipsUserManageService.getInstance().getToken());
            if (tpid != null && !tpid.isEmpty()) {
                url.append("&tpid=");
                url.append(tpid);
            }

            PipsResponse response = PipsClientUtil.get(url.toString());

            // A non-empty body is parsed as an array of nodes. An empty one is logged and gives
            // null.
            if (PipsUtil.isBodyNotEmpty(response)) {

                nodeList = new ArrayList<Percnode>();
                JSONArray array = new JSONArray(response.getBody());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    Percnode percnode = (Percnode) jConverter.JsonToEntity(obj, Percnode.class);
                    if (percnode != null) {
                        nodeList.add(percnode);
                    }
                }
                // Elements the converter cannot map are left out, so the list can be shorter than
                // the array.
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
     * 在pips服务器创建节点
     *
     * @param percnode 顶点对象
     * @return true表示创建成功，false表示创建失败
     */
    public boolean addPercNode(Percnode percnode) {

        try {


            StringBuilder url = new StringBuilder();
            url.append("/node");


            // A node that cannot be serialised returns false before any request.
            JSONObject obj = lConverter.EntityToJson(percnode);
            if (obj == null) {
                return false;
            }

            StringPart token = new StringPart("token", PipsUserManageService.getInstance().getToken());
            StringPart json = new StringPart("json", obj.toString());
            // The node is created with a two-part multipart POST: token and JSON.
            PipsResponse response = PipsClientUtil.post(url.toString(), new Part[]{token, json});

            if (PipsUtil.isBodyNotEmpty(response)) {
                // The first parent id must exist. Its template is the one the new node is
                // registered under.
                String parentid = (String) percnode.getParentIdList().get(0);

                Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(parentid);

                // The node is added to the parent's template locally, so later template lookups by
                // the new id succeed without a reload.
                ExplorerTemplateManager.getInstance().addNode(istpl.getId(), percnode.getId());

                HashMap<String, Object> params = new HashMap<String, Object>();

                // Event code 3 has an empty source and no values. If the parent list is empty, the
                // step above throws and false is returned although the server already created the
                // node.
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 3, params));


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
     * 根据id删除Percnode
     *
     * @param nodeid 生活节点id
     * @return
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
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.delete(url.toString());


            if (response.getReturnCode() == 200) {
                // The node is dropped from the template manager only after the server confirms the
                // delete. Event code 5 follows.
                ExplorerTemplateManager.getInstance().deleteNode(nodeid);
                HashMap<String, Object> params = new HashMap<String, Object>();
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 5, params));
                return true;
            } else {
                log.error("node delete error:" + response.getReturnMsg());
            }
            return false;
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 根据id更新Percnode
     *
     * @param percnode 顶点对象
     * @return
     */
    public boolean updatePercNode(Percnode percnode) {

        try {


            StringBuilder url = new StringBuilder();
            url.append("/node");

            String nodeid = percnode.getId();

            // A node without an id gives false, because the PUT path needs it.
            if (nodeid == null || nodeid.equals("")) {
                return false;
            }
            JSONObject obj = lConverter.EntityToJson(percnode);
            if (obj == null) {
                return false;
            }

            url.append("/");
            url.append(nodeid);

            Part[] parts = {new StringPart("token", PipsUserManageService.getInstance().getToken()),
                new StringPart("json", obj.toString())};
            // The whole node replaces the server copy at /node/{id}.
            PipsResponse response = PipsClientUtil.put(url.toString(), parts);


            if (response.getReturnCode() == 200) {


                HashMap<String, Object> params = new HashMap<String, Object>();

                // Event code 4 has an empty source and no values, and fires only after a 200
                // answer.
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 4, params));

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
     * Sets the display name on local sensestru rows picked by a raw condition. synchronized keeps
     * two renames on this instance from overlapping.
     */
    public synchronized boolean updateNodeDispName(String condition, String dispName) {
        try {
            if (condition == null || condition.isEmpty()) {
                return false;
            }

            if (dispName == null || dispName.isEmpty()) {
                return false;
            }

            String col = "sensestru";
            // The name is escaped for single quotes, while the condition is inserted as the caller
            // wrote it.
            JSONObject ret = SQLStorageService.getInstance().executeSQL(
                    "update " + col + " set dispname ='" + DataStoreUtil.sqlEscapeSingleQuote(dispName) + "'" + " where " + condition + ";");
            // getInt is used, so a missing returncode throws, and the catch gives false.
            if (ret.getInt("returncode") != 1) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            log.error(ex);
        }
        return false;
    }

    /**
     * 获取顶点集合
     *
     * @param tpid 时间段id
     * @return
     */
    public List<Percnode> getNodeSet(String tpid) {

        List<Percnode> nodeList = null;
        try {


            // The period id is added only when non-empty. The token always follows the "?".
            StringBuilder url = new StringBuilder();
            url.append("/nodeset");

            url.append("?");

            url.append("token=");
            url.append(PipsUserManageService.getInstance().getToken());
            if (tpid != null && !tpid.isEmpty()) {
                url.append("&tpid=");
                url.append(tpid);
            }

            PipsResponse response = PipsClientUtil.get(url.toString());

            // Requires a 200 code and a non-empty body. Any other case logs and returns null.
            if (response.getReturnCode() == 200 && !response.getBody().isEmpty()) {

                nodeList = new ArrayList<Percnode>();
                JSONArray array = new JSONArray(response.getBody());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    Percnode percnode = (Percnode) jConverter.JsonToEntity(obj, Percnode.class);
                    if (percnode != null) {
                        nodeList.add(percnode);
                    }
                }
                return nodeList;

            } else {
                log.error("nodeset get error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * 更新顶点类型
     *
     * @return
     */
    public boolean calPercNode() {
        try {

            StringBuilder url = new StringBuilder();
            // Asks the server to recompute node types. true only on a 200 answer.
            url.append("/proc/calcnodes?token=");
            url.append(PipsUserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());

            if (response.getReturnCode() == 200) {
                return true;
            } else {
                log.error("calcnodes error:" + response.getReturnMsg());
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }


    /**
     * 创建感知路径使用记录
     *
     * @param record
     * @return
     */
    public JSONObject createPathUsageRecord(PathUsageRecord record) {
        OriLog.getLogger(this.getClass()).debug("createPathUsageRecord==========>");
        JSONObject result = new JSONObject();
        try {
            // Starts as success. The first failing check below overwrites the code with -3 and a
            // message and returns at once.
            result.put("returncode", 1);

            // The checks run in a fixed order: node id, path, full name, first use, last use,
            // type, count. Only the first missing field is reported.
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

            // A null or zero count is rejected. Negative counts pass this check.
            if (record.getUsageCount() == null || record.getUsageCount() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的累计使用次数要大于0！");
                return result;
            }




            //创建数据
            String ret = db.addPathUsageRecord(record);
            // The DbAccess insert returns the new record's id, or null on failure. db must have
            // been set by getInstance.
            if (ret == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "创建感知路径使用记录失败！");
                return result;
            }

            // On success, the result holds the id string from the insert.
            result.put("result", ret);

        } catch (JSONException ex) {
            // A JSON error leaves whatever was already written in the object, which is then
            // returned.
            log.error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 更新感知路径使用记录
     *
     * @param record
     * @return
     */
    public JSONObject updatePathUsageRecord(PathUsageRecord record) {
        OriLog.getLogger(this.getClass()).debug("updatePathUsageRecord==========>");
        JSONObject result = new JSONObject();
        try {
            // The same seven checks, in the same order, as createPathUsageRecord.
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

            // The same count rule as create: zero or null rejected.
            if (record.getUsageCount() == null || record.getUsageCount() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的累计使用次数要大于0！");
                return result;
            }



           
            //更新数据
            String ret = db.updatePathUsageRecord(record);
            // null from the update means it failed. Otherwise the returned string becomes the
            // result.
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
     * 删除感知路径使用记录
     *
     * @param condition
     * @return
     */
    public JSONObject deletePathUsageRecord(String condition) {
        
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            
            // The condition is passed straight to DbAccess. No input checks are made here.
            boolean ret = db.deletePathUsageRecord(condition);
            if (!ret) {
                result.put("returncode", -3);
                result.put("returnmsg", "删除感知路径使用记录失败！");
                return result;
            }
        
            // On success the result is the boolean true.
            result.put("result", ret);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }

        return result;
    }
    
     /**
     * 查询感知路径使用记录
     *
     * @param condition
     * @return
     */
    public JSONObject queryPathUsageRecord(String condition) {
        
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);

            // null from DbAccess is reported as an empty result with code -3. An empty list counts
            // as success.
            List<PathUsageRecord> records = db.queryPathUsageRecord(condition);
            if (records == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "查询结果为空！");
                return result;
            }

            // The list of records is put into the JSON object as it is.
            result.put("result", records);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }

        return result;
    }
    
    /**
     * 添加顶点的更新时间
     * @param is 
     */
    private synchronized void updateNodeUpdatedTime(InfoSnippet is) {
        // Stamps the current time on the nodes along a snippet's life and category paths, then
        // replaces the stamps of its semantic-path nodes, and mirrors the time onto cached nodes.
        // synchronized keeps two calls on this instance from overlapping.
        Date current = new Date();
        
        if (is != null) {
            
            // Both property values are cast to String. A non-string value throws
            // ClassCastException to the caller.
            String inhertitle = (String)is.getProperty().get("inhertitle"); //生活路径
            String infocat = (String)is.getProperty().get("infocat"); //分类路径
            
            List<String> path = null;
            if (inhertitle != null && !inhertitle.isEmpty()) {
                path = PercNodeHelper.parseNodePathList(inhertitle, "}");
                // Only the first life path is used, cut to level 3, and its node ids are joined
                // with commas.
                if (path != null && !path.isEmpty()) {
                    // 取 inhertitle 到 subject nodeid
                    inhertitle = PercNodeHelper.cutPathByLevel(path.get(0), 3);
                }
            }
            // The ids are taken from the cut path, or from the raw value when there is no life
            // path.
            String ids = PercNodeHelper.getNodeidString(inhertitle, ",");
            
            // The first category path is cut to level 2 and its ids are added after a comma.
            // Without a category, only the life path ids are stamped.
            if (infocat != null && !infocat.isEmpty()) {
                path = PercNodeHelper.parseNodePathList(infocat, "}");
                if (path != null && !path.isEmpty()) {
                    // 取 subject nodeid
                    infocat = PercNodeHelper.cutPathByLevel(path.get(0), 2);
                }
                // The two id strings are joined with "," and no dedupe, so a node on both paths
                // appears twice.
                ids = ids + "," + PercNodeHelper.getNodeidString(infocat, ",");
            }
            
            // The ids are placed unquoted in the IN list used for the update.
            String condition = "nodeid in(" + ids + ")";
            // Returns which of the ids already have a timestamp row. That decides update or
            // insert.
            List<String> selectNodeUpdatedTime = db.selectNodeUpdatedTime(ids);
            // If none exist, every id gets a new row with the current time.
            if (selectNodeUpdatedTime == null || selectNodeUpdatedTime.isEmpty()) {
                db.addNodeUpdatedTime(ids, current);
            } else {
                // Ids without a row are collected so they can be inserted after the update.
                List<String> newIds = new ArrayList<String>();
                String[] updateIds = ids.split(",");
                for (int i=0; i< updateIds.length; i++) {
                    if (!selectNodeUpdatedTime.contains(updateIds[i])) {
                        newIds.add(updateIds[i]);
                    }
                }
                
                // Existing rows get the current time. Rows are added only for the missing ids,
                // joined with commas.
                db.updateNodeUpdatedTime(condition, current);
                if (!newIds.isEmpty()) {
                    db.addNodeUpdatedTime(Utils.changeListToString(newIds, "", ","), current);
                }
                
            }
            

            // Cached nodes get the same time, so the tree shows the change without reloading from
            // the store.
            String[] arrayID = ids.split(",");
            for (int i=0; i<arrayID.length; i++) {
                Percnode percnode = PercNodeCache.getInstance().getPercnode(arrayID[i]);
                if (percnode != null) {
                    percnode.setUpdatetime(current);
                }
            }

            // Without a semantic value the method ends after stamping the life and category nodes.
            Object obj = is.getProperty().get("semantic");
            if (obj == null || obj == JSONObject.NULL) {
                return;
            } else {
                String semanticobj = obj.toString();
                if (semanticobj == null || semanticobj.length() <= 0) {
                    return;
                }
                String nodeid = "";
                // Semantic paths are split on "}" and each path on "]". Every node on every path
                // is collected.
                List<String> list = PercNodeHelper.parseNodePathList(semanticobj, "}");
                if (list == null || list.isEmpty()) {
                    return;
                }
                
                // temp gathers ids from all paths, repeats included, before the dedupe below.
                List<String> temp = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    String semanticPath = list.get(i);
                    temp.addAll(PercNodeHelper.parseNodePathList(semanticPath, "]"));
                }
                
                // A HashSet drops repeats and does not keep order. For example, ids a, b, b, c
                // become a set of a, b and c.
                List<String> idlist = new ArrayList<String>(new HashSet(temp));
                ids = "";
                StringBuilder builder = new StringBuilder();
                for (String id : idlist) {
                    builder.append(id);
                    builder.append(",");
                }
                ids = builder.toString();
                // The trailing comma is removed.
                ids = ids.substring(0, ids.lastIndexOf(","));
                
                condition = "nodeid in(" + ids + ")";
                // Semantic nodes' old rows are deleted first and then re-added one by one, rather
                // than updated.
                db.deleteNodeUpdatedTime(condition);
                
                // Each id is inserted on its own. The cached node is stamped only when its insert
                // succeeds.
                for (String id : idlist) {
                    nodeid = id;
                    boolean addNodeUpdatedTime = db.addNodeUpdatedTime(nodeid, current);
                    if (addNodeUpdatedTime) {
                        Percnode percnode = PercNodeCache.getInstance().getPercnode(nodeid);
                        if (percnode != null) {
                            percnode.setUpdatetime(current);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 更新sensestru中的启用与禁用状态
     * @param setEnableList
     * @param setDisableList
     * @return JSONObject对象
     */
    public JSONObject updateSensestru(String tpid, List<String> setEnableList, List<String> setDisableList) {

        // Enables and disables nodes together with their children and grandchildren, writes the
        // flag to sensestru and fires event code 6. The enable write runs first, and its failure
        // stops the disable write.
        List<Percnode> setEnableNodes = new ArrayList<Percnode>();
        List<Percnode> setDisableNodes = new ArrayList<Percnode>();

        Percnode node = null;
        String nodeid = null;

        // Each id is resolved through the node cache for the given period. A null node is added
        // too and throws when its children are read below, outside the try.
        for (Iterator<String> it = setEnableList.iterator(); it.hasNext();) {
            nodeid = it.next();
            // Both flags are passed as true for every lookup.
            node = ExplorerPercNodeCacheManager.getInstance().getPercnode(nodeid, tpid, true, true);
            setEnableNodes.add(node);
        }

        for (Iterator<String> it = setDisableList.iterator(); it.hasNext();) {
            nodeid = it.next();
            node = ExplorerPercNodeCacheManager.getInstance().getPercnode(nodeid, tpid, true, true);
            setDisableNodes.add(node);
        }

        List<Percnode> children = null;
        // The last index of the original nodes, so the first expansion loop visits only them and
        // not the children it appends.
        int enableIndex = setEnableNodes.size() - 1;
        int disableIndex = setDisableNodes.size() - 1;

        //获得每个启用顶点的子顶点.    
        for (int i = 0; i < enableIndex + 1; i++) {

            node = setEnableNodes.get(i);
            children = node.getChildren();
            setEnableNodes.addAll(children);

        }

        //获得每个禁用顶点的子顶点
        for (int i = 0; i < disableIndex + 1; i++) {

            node = setDisableNodes.get(i);
            children = node.getChildren();
            setDisableNodes.addAll(children);

        }

        // The end index after adding children. The second loop visits only that appended range and
        // adds grandchildren. For example, one node with two children of three each gives 1 + 2 +
        // 6 = 9 nodes, and deeper levels are not reached.
        int enableIndexEnd = setEnableNodes.size() - 1;
        int disableIndexEnd = setDisableNodes.size() - 1;

        //获得每个启用顶点的子顶点的子顶点
        for (int i = enableIndex + 1; i < enableIndexEnd + 1; i++) {

            // This pass reads only the children appended by the first pass, so its own additions
            // are not expanded.
            node = setEnableNodes.get(i);
            children = node.getChildren();
            setEnableNodes.addAll(children);

        }

        for (int i = disableIndex + 1; i < disableIndexEnd + 1; i++) {

            node = setDisableNodes.get(i);
            children = node.getChildren();
            setDisableNodes.addAll(children);

        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("returncode", 1);
            ret.put("result", true);

            HashMap<String, Object> params = new HashMap<String, Object>();

            // With nothing to change, the event still fires and success is returned without
            // touching the store.
            if (setEnableNodes.isEmpty() && setDisableNodes.isEmpty()) {

                ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 6, params));

                return ret;
            }

            // One id list is shared. It is filled for enabling and then cleared and refilled for
            // disabling.
            List<String> nodeIdList = new ArrayList<String>();

            //更新启用顶点的状态
            if (!setEnableNodes.isEmpty()) {

                Iterator<Percnode> it = setEnableNodes.iterator();
                while (it.hasNext()) {
                    node = it.next();
                    if (node != null) {
                        nodeIdList.add(node.getId());
                    }
                }

                // Enabled nodes are written with isDisabled false. Null nodes are skipped when ids
                // are collected.
                JSONObject updateEnable = updateNodeIsDisabled(nodeIdList, false);
                // A failed enable returns its result at once. The disable write and the event are
                // skipped.
                if (updateEnable.getInt("returncode") != 1) {
                    return updateEnable;
                }
                ret = updateEnable;
            }

            //更新禁用顶点的状态
            if (!setDisableNodes.isEmpty()) {
                // The enable ids are cleared so only the disable ids are written below.
                nodeIdList.clear();
                Iterator<Percnode> it = setDisableNodes.iterator();
                while (it.hasNext()) {
                    node = it.next();
                    if (node != null) {
                        nodeIdList.add(node.getId());
                    }
                }

                JSONObject updateDisable = updateNodeIsDisabled(nodeIdList, true);

                // The disable result replaces the returned object whether it succeeded or not. The
                // event still fires.
                ret = updateDisable;
            }

            // Event code 6 fires after both writes, with an empty source and no values.
            ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 6, params));
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return ret;
    }

    /**
     * Sets isDisabled to 1 or 0 for the given node ids in one local update. It returns code 1 or
     * -3 with a message.
     */
    public JSONObject updateNodeIsDisabled(List<String> nodeIdList, boolean isDisabled) {

        JSONObject ret = new JSONObject();
        try {

            // Ids are joined with a trailing comma, which is trimmed below. They go into the IN
            // list unquoted.
            StringBuffer enableBuffer = new StringBuffer();
            String nodeid = null;
            for (Iterator<String> it = nodeIdList.iterator(); it.hasNext();) {
                nodeid = it.next();
                enableBuffer.append(nodeid);
                enableBuffer.append(",");
            }

            String enableString = enableBuffer.toString();
            // An empty id list makes lastIndexOf return -1 and substring throw. The catch then
            // returns an object with no returncode.
            enableString = enableString.substring(0, enableString.lastIndexOf(","));
            JSONObject obj = new JSONObject();
            // The flag is written as 1 for disabled and 0 for enabled.
            if (isDisabled) {
                obj.put("isDisabled", 1);
            } else {
                obj.put("isDisabled", 0);
            }
            //更新sensestru中顶点的isDisabled状态
            JSONObject updateEnable = SQLStorageService.getInstance().update("user.sensestru", obj, "nodeId IN (" + enableString + ")");

            // The store's code 1 is mapped to code 1 with true, and anything else to -3 with
            // false.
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
     * 查询
     *
     * @param keywordOri 输入框中的字符串
     * @param type 查询类型
     * @param annopattern 标注名称
     * @param usepattern 标注类型
     * @param npage 第几页
     * @param nperpage 每页大小
     * @param tpid 时间段id
     * @return 结果的json对象
     */
    public JSONObject searchInfoSnippets(String keywordOri, String type, String annopattern, String usepattern, int npage, int nperpage, String tpid) {
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);

            // With no type and no keyword, it lists every non-deleted snippet, paged, and leaves
            // out the size field.
            if (type.isEmpty() && keywordOri.isEmpty()) {
                List<IsView> isviews = lookISLists("deleteflag=0", tpid, npage, nperpage);
                if (isviews == null) {
                    isviews = new ArrayList<IsView>();
                }

                result.put("result", isviews);

                return result;
            }

            // The keyword is escaped for LIKE. The unescaped original is kept for the person-name
            // filter below.
            String keyword = DataStoreUtil.sqlEscapeLikeSelect(keywordOri);

            ArrayList<String> types = new ArrayList<String>();
            // An empty type string searches every source in this fixed order. Otherwise the
            // caller's comma-style list is used as given.
            if (type.length() == 0) {
                types.add("localtitle");
                types.add("UnstructData");
                types.add("annotation");
                types.add("userecord");
                types.add("relation");
            } else {
                // The list from Utils.changeStringToList is cast to ArrayList. Any other list type
                // would throw into the catch.
                types = (ArrayList<String>) Utils.changeStringToList(type);
            }

            // Holds one array of id rows per source. Ids are merged and deduplicated afterwards.
            JSONArray searchids = new JSONArray();

            for (int i = 0; i < types.size(); i++) {

                String val = types.get(i);
                // Type names are compared ignoring case. Names that match no branch are skipped.
                if (val.equalsIgnoreCase("localtitle")) {
                    String condition = getCondition(val, keyword);
                    String fieldlists = "infoid";
                    String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from infopiece where ";
                    // Without a keyword, the title search falls back to non-deleted snippets only.
                    // The final view query also filters deleted ones.
                    if (condition.length() > 0) {
                        sql += condition;
                    } else {
                        sql += " deleteflag=0";
                    }

                    // Paging applies to each source's query separately, not to the merged result.
                    // For example, page 2 with 10 per page skips the first 10 rows of each source.
                    if (npage != 0 && nperpage != 0) {
                        sql += " limit " + nperpage + " offset " + (npage - 1) * nperpage;
                    }

                    JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);

                    JSONArray rets = ret.optJSONArray("result");
                    if (rets != null) {
                        searchids.put(rets);
                    }

                } else if (val.equalsIgnoreCase("UnstructData")) {
                    // This source type is accepted but adds no ids.
                    continue;
                } else if (val.equalsIgnoreCase("annotation")) {
                    // The annotation value column is matched with the same OR-ed keyword terms, or
                    // everything when there is no keyword.
                    String condition = getCondition("val", keyword);

                    if (condition.length() <= 0) {
                        condition = " 1=1";
                    }
                    // A non-empty annotation name restricts the match to that name. It is escaped
                    // for single quotes.
                    if (annopattern.length() > 0) {
                        condition = condition.concat(" and name='" + DataStoreUtil.sqlEscapeSingleQuote(annopattern) + "'");
                    }
                    // "system" selects type 2. Any other non-empty value selects type 1.
                    if (usepattern.length() > 0) {

                        if (usepattern.equals("system")) {
                            condition = condition.concat(" and type=2");
                        } else {
                            condition = condition.concat(" and type=1");
                        }
                    }

                    String fieldlists = "infoid";
                    String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from annotationrecordview";
                    sql += " where " + condition;

                    if (npage != 0 && nperpage != 0) {
                        sql += " limit " + nperpage + " offset " + (npage - 1) * nperpage;
                    }

                    JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);

                    JSONArray rets = ret.optJSONArray("result");
                    if (rets != null) {
                        searchids.put(rets);
                    }
                } else if (val.equalsIgnoreCase("userecord")) {

                    // The keyword is matched against fromPerson, then type 2 is required and two
                    // named share channels are excluded.
                    String condition = getCondition("fromPerson", keyword);
                    if (condition.isEmpty()) {
                        condition = "1=1";
                    }
                    // Rows from this query are then narrowed below by matching display names with
                    // the unescaped keyword.
                    condition = condition.concat(" and type=2 and sharechannel!='微信' and sharechannel!='QQ'");


                    String fieldlists = "infoid,fromperson";

                    String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from userecordview";
                    sql += " where " + condition;

                    if (npage != 0 && nperpage != 0) {
                        sql += " limit " + nperpage + " offset " + (npage - 1) * nperpage;
                    }
                    JSONObject ret = SQLStorageService.getInstance().executeSQL(sql);

                    JSONArray rets = ret.optJSONArray("result");
                    if (rets != null && rets.length() > 0) {

                        JSONObject jsonUserecord = null;
                        JSONArray retFilters = new JSONArray();

                        // Rows are scanned from last to first, so the kept rows are in reverse
                        // query order.
                        for (int j = rets.length() - 1; j >= 0; j--) {
                            jsonUserecord = rets.optJSONObject(j);
                            String fromperson = jsonUserecord.optString("fromperson");
                            boolean filterFromperson = filterFromperson(fromperson, keywordOri);
                            if (filterFromperson) {
                                retFilters.put(jsonUserecord);
                            }
                        }

                        // Only the rows whose sender name matched are added. An empty filter
                        // result still adds an empty array.
                        searchids.put(retFilters);
                    }
                } else if (val.equalsIgnoreCase("relation")) {
                }
            }

            // Ids keep first-seen order across sources, and a repeat is counted once. contains
            // makes this a linear scan per id.
            ArrayList<String> isids = new ArrayList<String>();
            int count = 0;
            for (int i = 0; i < searchids.length(); i++) {
                JSONArray ids = searchids.optJSONArray(i);
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject obj = ids.getJSONObject(j);

                    String id = "";
                    if (obj.has("infoid")) {
                        id = obj.optString("infoid");
                        // Rows without an infoid key are ignored.
                        if (!isids.contains(id)) {
                            isids.add(id);
                            count++;
                        }
                    }
                }
            }


            // size is the number of distinct ids found. It can exceed the number of views
            // returned, because deleted snippets are filtered out below.
            result.put("size", count);

            List<IsView> isviews = null;
            if (!isids.isEmpty()) {
                String newids = Utils.changeListToString(isids);
                // All found ids are loaded in one query, with deleted snippets removed and no
                // paging.
                String condition = "infoid  in (" + newids + ") and deleteflag=0";
                isviews = lookISLists(condition, tpid, 0, 0);
            }

            if (isviews == null) {
                isviews = new ArrayList<IsView>();
            }
            result.put("result", isviews);
        } catch (Exception ex) {
            // Any error sets code -3 with the exception message. If even that fails, the stack is
            // logged on the class logger.
            try {
                result.put("returncode", -3);
                result.put("returnmsg", ex.getMessage());
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            } catch (Exception e) {
                log.error(OriLog.logStack(ex));
                
            }
        }
        return result;

    }

    /**
     * Tells whether a sender string matches the keyword. Plain strings are tested as a whole, and
     * strings with angle brackets are tested per entry on the display name only.
     */
    private boolean filterFromperson(String person, String keyword) {
        // Without < or >, a plain substring test is used. An empty keyword matches every sender.
        if (!person.contains("<") && !person.contains(">")) {
            if (person.contains(keyword)) {
                return true;
            } else {
                return false;
            }
        }
        // Entries are split on ";". The first entry whose display name contains the keyword gives
        // true.
        if (person.contains(";")) {
            String[] names = person.split(";");
            for (int i = 0; i < names.length; i++) {
                String personName = getPersonName(names[i]);
                if (personName.contains(keyword)) {
                    return true;
                }
            }
        } else {
            String personName = getPersonName(person);
            if (personName.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text before "<" when the string holds a bracketed mail-style address or nine
     * digits, otherwise the whole string. The pattern is compiled on each call.
     */
    private static String getPersonName(String person) {

        // Group 1 is everything before the "<". The bracket must hold either an address-like token
        // or exactly nine digits for the pattern to match.
        String EMAIL_PATTERN
                = "([^<]*)<(\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*|[0-9]{9})>";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(person);
        // find searches anywhere in the string, and group 1 of the first match is returned with
        // any surrounding spaces kept.
        if (matcher.find()) {
            return matcher.group(1);
        }
        return person;
    }

    /**
     * 获得sql语句 条件
     *
     * @param name 关键字段名称
     * @param keyword 关键词（可以是多个)
     * @return
     */
    private String getCondition(String name, String keyword) {
        // A null or empty keyword gives "", which callers treat as no filter.
        if (keyword == null || keyword.isEmpty()) {
            return "";
        }

        StringBuilder cond = new StringBuilder();
        // The keyword is split on runs of whitespace, and each word becomes a LIKE term.
        List<String> keys = Utils.changeStringToList(keyword, "\\s+");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);

            // Terms are OR-ed inside one pair of parentheses. For example, name "val" and keyword
            // "a b" give " (val like '%a%'… or val like '%b%'…)", with the escape suffix after
            // each term.
            if (i == 0) {
                cond.append(" (");
            } else {
                cond.append(" ");
            }
            cond.append(name).append(" like '%").append(key).append("%'");
            // The escape suffix follows every term, matching the escaping that sqlEscapeLikeSelect
            // applied to the keyword.
            cond.append(DataStoreUtil.SQL_ESCAPE);
            if (i < keys.size() - 1) {
                cond.append(" or");
            }
            if (i == keys.size() - 1) {
                cond.append(")");
            }
        }

        return cond.toString();
    }

    /**
     * 获取下一个可利用的生活节点编号
     *
     * @return 下一个可利用的生活节点编号，失败返回空字符串
     */
    public String nextAvailableNodeId() {
        // Asks the server for the next free node id. It returns the body as sent, or "" on
        // failure.
        try {

            StringBuilder url = new StringBuilder();
            url.append("/proc/nextAvailableNodeId");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());


            PipsResponse response = PipsClientUtil.get(url.toString());
            String result = response.getBody();
            // A 200 code and a non-empty body are both needed. Otherwise "" is returned.
            if (response.getReturnCode() == 200 && !result.isEmpty()) {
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
     * Reads the initial field values stored for a node from the local table. It returns an empty
     * list on failure.
     */
    public List<ISInitFieldValue> getISInitFieldValue(String nodeid) {
        List<ISInitFieldValue> listvalue = new ArrayList<ISInitFieldValue>();
        try {
            JSONObject ret = SQLStorageService.getInstance().query("user.explorer_initfieldvalue", "*",
                                             "nodeid='" + nodeid + "'", "");
            if (ret.optInt("returncode") == 1) {
                JSONArray array = ret.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        // Converter results are added even if null. Callers may find null entries.
                        ISInitFieldValue value = (ISInitFieldValue) jConverter.JsonToEntity(json, ISInitFieldValue.class);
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
     * Replaces the fieldvalue column of the row with the given id. true only when the store
     * reports success.
     */
    public boolean updateISInitFieldValue(String id, String fieldvalue) {
        boolean ret = false;
        try {
            JSONObject data = new JSONObject();
            data.put("fieldvalue", fieldvalue);
            JSONObject update = SQLStorageService.getInstance().update("user.explorer_initfieldvalue", data, "id='"+id+"'");
            if (update.optInt("returncode") != 1) {
                return ret;
            }
            return true;
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return ret;
    }


    /**
     * Reads use-record view rows with an optional column list. It returns null on a store error
     * and an empty list when no rows match.
     */
    public List<UseRecordView> lookUserecords(String fields, String condition) {
        try {
            // A null or empty column list selects every column.
            if (fields == null || fields.isEmpty()) {
                fields = "*";
            }
            JSONObject query = SQLStorageService.getInstance().query("user.userecordview", fields, condition, "");
            if (query.optInt("returncode") != 1) {
                return null;
            }
            List<UseRecordView> ret = new ArrayList<UseRecordView>();
            JSONArray array = query.optJSONArray("result");
            // A missing result array makes length() throw, and the method returns null.
            if (array.length() < 1) {
                return ret;
            }

            Object entity = null;
            for (int i = 0; i < array.length(); i++) {
                entity = jConverter.JsonToEntity(array.getJSONObject(i), UseRecordView.class);
                if (entity != null) {
                    ret.add((UseRecordView) entity);
                }
            }
            return ret;

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }



    /**
     * 查询顶点配置信息
     *
     * @param condition
     * @return
     */
    public JSONObject queryNodeConfigs(String condition) {

        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);


            // The condition is passed straight to DbAccess. null from it is reported as code -3,
            // while an empty list counts as success.
            List<NodeConfig> records = db.queryNodeConfigs(condition);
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
    * 新增快捷方式
    * @param shortcut
    * @return 
    */
    public JSONObject addExplorerShortcut(ExplorerShortcut shortcut) {
        
        OriLog.getLogger(this.getClass()).debug("addExplorerShortcut==========>");
        JSONObject result = new JSONObject();
        try {
            // Starts as success. The checks below stop at the first missing value.
            result.put("returncode", 1);

            if (shortcut.getNodeId() == null || shortcut.getNodeId().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "顶点id不能为空！");
                return result;
            }
            
            if (shortcut.getNodeName() == null || shortcut.getNodeName().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "顶点名不能为空！");
                return result;
            }
            
            if (shortcut.getPath() == null || shortcut.getPath().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "顶点路径不能为空！");
                return result;
            }
            
            // A sort number of 0 is rejected. Negative numbers pass this check.
            if (shortcut.getSortNo() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "排序标识不能为0");
                return result;
            }

            // The insert is done through DbAccess. false is reported as code -3 with a message.
            boolean ret = db.addExplorerShortcut(shortcut);
            if (!ret) {
                result.put("returncode", -3);
                result.put("returnmsg", "新增快捷方式失败！");
                return result;
            }
             
            result.put("result", ret);

        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }

        return result;
        
    }
    
    /**
    * 更新快捷方式
    * @param shortcut
    * @return 
    */
    public JSONObject updateExplorerShortcut(ExplorerShortcut shortcut) {
        
        OriLog.getLogger(this.getClass()).debug("updateExplorerShortcut==========>");
        JSONObject result = new JSONObject();
        try {
            // The same four checks, in the same order, as addExplorerShortcut.
            result.put("returncode", 1);

            if (shortcut.getNodeId() == null || shortcut.getNodeId().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "顶点id不能为空！");
                return result;
            }
            
            if (shortcut.getNodeName() == null || shortcut.getNodeName().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "顶点名不能为空！");
                return result;
            }
            
            if (shortcut.getPath() == null || shortcut.getPath().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "顶点路径不能为空！");
                return result;
            }
            
            if (shortcut.getSortNo() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "排序标识不能为0");
                return result;
            }

            // The stored shortcut is updated through DbAccess. Only a true return counts as
            // success.
            boolean ret = db.updateExplorerShortcut(shortcut);
            if (!ret) {
                result.put("returncode", -3);
                result.put("returnmsg", "更新快捷方式失败！");
                return result;
            }
             
            result.put("result", ret);

        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }

        return result;
        
    }
    
    /**
    * 删除快捷方式
    * @param condition
    * @return 
    */
    public JSONObject deleteExplorerShortcut(String condition) {
        
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);

            // Deletes by a raw condition through DbAccess. true becomes the result on success.
            boolean ret = db.deleteExplorerShortcut(condition);
            if (!ret) {
                result.put("returncode", -3);
                result.put("returnmsg", "删除快捷方式失败！");
                return result;
            }
             
            result.put("result", ret);

        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }

        return result;
        
    }
    
    /**
     * 查询快捷方式
     * @param condition
     * @return 
     */
    public JSONObject queryExplorerShortcut(String condition) {
        
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);

            // null from DbAccess is reported as code -3. An empty list is returned as a successful
            // empty result.
            List<ExplorerShortcut> records = db.queryExplorerShortcut(condition);
            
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

}
