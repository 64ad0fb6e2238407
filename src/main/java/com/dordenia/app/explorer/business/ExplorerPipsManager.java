/*
 * Runs explorer operations through one lazily created singleton, against a remote service reached
 * through PipsClientUtil, a local SQL store and DbAccess. Info snippets, their attachments,
 * annotations, relations, use, share and travel records, perception nodes, shortcuts and path
 * usage records are created, read, changed and removed here. Write methods usually call the
 * service first with the current user's token. Only when it answers with code 200 or a non-empty
 * body do they update ExplorerDataCache, record the change with ExplorerSyncManager and fire a
 * numbered ExplorerEvent through ExplorerListenerManager. getInstance must run before any method
 * that uses the static db or pipsDao fields.
 */
package com.dordenia.app.explorer.business;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.pips.PipsDao;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.util.ExplorerBusUtil;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.framework.datastore.service.SQLStorageServiceUser;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import java.net.URLEncoder;
import java.util.logging.Level;
import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.recyclebin.RecycleBinManager;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.util.OldDataUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import java.io.File;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.sysplat.common.tool.winshell.WinShellTool;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import java.util.Collections;
import java.util.Comparator;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.platform.util.Utils;
import java.util.Iterator;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExplorerPipsManager
{
    
    /**
     * Reads JSON from the service or the local store into entities; the three-argument form also
     * receives a template part (the mainstruct or property template) that the conversion uses.
     */
    private static JDataConverter jConverter = new JDataConverter();
    
    /**
     * Turns entities into the JSON sent in request parts or query strings; used for every outgoing
     * snippet, record and node.
     */
    private static LDataConverter lConverter = new LDataConverter();
    
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
    
    /**
     * Created once inside getInstance; the private constructor keeps other code from making a
     * second instance.
     */
    private static ExplorerPipsManager inst = null;
    
    /**
     * Local data access for shortcuts, path usage records, node configs and node update times. It
     * is static but assigned only in getInstance, so it stays null until the first getInstance
     * call.
     */
    private static DbAccess db;
    
    /**
     * Relation persistence goes through this DAO; like db it is assigned only when getInstance
     * first builds the singleton.
     */
    private static PipsDao pipsDao;
    
    /**
     * 
     * @return 单例对象
     */
    public synchronized static ExplorerPipsManager getInstance()
    {
        // The method is synchronized, so concurrent first calls build inst, db and pipsDao exactly
        // once; later calls return the same instance without touching the fields.
        if (inst == null)
        {
            inst = new ExplorerPipsManager();
            db = new DbAccess();
            pipsDao = new PipsDao();
        }
        return inst;
    }
    
    private ExplorerPipsManager()
    {
    	
    }
    
    /**
     * 
     * Description: 根据节点ID初始化信息片
     * @param nodeid
     * @return InfoSnippet
     */
    public InfoSnippet initInfoSnippet(String nodeid)
    {
        // Asks the service to create main data for a node and wraps it in a new snippet with the
        // node's template and a MainStruct built from the reply; the rule engine then adjusts it
        // for the node. Any failure, empty body or non-200 code yields null.
        StringBuilder url = new StringBuilder();
        url.append("/proc/createIsMainData");
        url.append("?token=");
        url.append(PipsUserManageService.getInstance().getToken());
        url.append("&nodeid=");
        // The id is normalized by PipsUtil.getNodeId before it goes into the URL, and the
        // normalized value is also used for the template lookup and the rule engine, so all three
        // see the same id.
        nodeid = PipsUtil.getNodeId(nodeid);
        url.append(nodeid);
        Istemplate infoSnippetFormat = null;
        try
        {
            PipsResponse response = PipsClientUtil.get(url.toString());
            // An empty or missing body skips both branches silently and reaches the final null
            // without an error log.
            if (PipsUtil.isBodyNotEmpty(response))
            {
                String result = response.getBody();
                if (response.getReturnCode() == 200 && !result.isEmpty())
                {
                    // The template is looked up only after a successful reply; its mainstruct
                    // template tells the converter how to build the MainStruct from the returned
                    // JSON.
                    infoSnippetFormat = ExplorerTemplateManager.getInstance()
                            .getInfoSnippetFormat(nodeid);
                    JSONObject json = new JSONObject(result);
                    MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(
                            json, MainStruct.class, infoSnippetFormat.getMainstructtpl());
                    InfoSnippet info = new InfoSnippet();
                    info.setIstemplate(infoSnippetFormat);
                    info.setMainstruct(mainstruct);
                    
                    // Rules run after the mainstruct is attached, so they can read and adjust its
                    // fields for this node.
                    ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
                    ruleEngine.handleInitInfoSnippet(nodeid, info);
                    ruleEngine = null;
                    return info;
                }
                else
                {
                    log.error("createIsMainData error:" + response.getReturnMsg());
                }
            }
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
            String msg = "initInfoSnippet error, nodeid:" + nodeid;
            // The template may still be null when the failure happened before or during its
            // lookup, so its id is added to the log message only when known.
            if (infoSnippetFormat != null)
            {
                msg += " ,templateid: " + infoSnippetFormat.getId();
            }
            log.error(msg);
        }
        return null;
    }
    
    /**
     * 
     * Description: 创建用户发起的信息片，回写更新人员，缓存，群区域
     * @param infosnippet
     * @param source
     * @return String
     */
    public String createInfoSnippet(InfoSnippet infosnippet,
            Object source)
    {
        // Saves a new snippet in two phases: its attachment first, then the main data through
        // saveInfoMaindata. Returns the snippet id on success and null when the attachment save or
        // the main save fails; any exception is logged and also gives null.
        try
        {
            log.info("createInfoSnippet start:" + source);
            
                String isid = "";
                // A caller-supplied id is kept; otherwise a fresh global id is generated and
                // written back into the snippet, so the attachment, the URL and the follow-up
                // records all use it.
                if (infosnippet.getId() != null && !infosnippet.getId().isEmpty())
                {
                    isid = infosnippet.getId();
                }
                else
                {
                    isid = DataStoreUtil.createGlobalID();
                    infosnippet.setId(isid);
                }
                // The attachment is stored before the main data; if saveUnstruData fails nothing
                // is posted and null is returned. Its modify date is taken from mainstruct
                // updatedtime, which must be a Date or the cast throws and the outer catch returns
                // null.
                if (infosnippet.getUnstruData() != null)
                {
                    infosnippet.getUnstruData().setInfoId(isid);
                    infosnippet.getUnstruData().setModifyDate(
                            (Date) infosnippet.getMainstruct().get("updatedtime"));
                    boolean saveUdata = saveUnstruData(infosnippet.getUnstruData(),
                            infosnippet.getNodeid());
                    if (!saveUdata)
                    {
                        log.error("createInfoSnippet:save UnstructData error");
                        return null;
                    }
                    
                }
                
                
                // hasId is always false on this path, even when the caller supplied an id.
                // saveInfoMaindata therefore always adds one generated travel record: built with
                // create=false next to supplied records, or with create=true when none were
                // supplied.
                boolean hasId = false;
                boolean saveInfoMaindata = saveInfoMaindata(infosnippet, source, hasId);
				return saveInfoMaindata?isid:null;
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
            return null;
        }
	}    
    
	/**
     * 
     * @param infosnippet
     * @param source      
     * @param hasId
     * @return
     * @throws JSONException
     */
	private boolean saveInfoMaindata(InfoSnippet infosnippet, Object source, boolean hasId)
			throws JSONException {
		// Posts the snippet to /info/{id}. When the reply has a body it fans out, in this order,
		// to the cache, relations, use/share/travel records, groups, persons, lexicon, semantic
		// data, node times, sync log and listeners. Returns false when the body is empty;
		// conversion errors propagate as JSONException to the caller.
		String isid = infosnippet.getId();
		log.info("createInfoSnippet saveInfoMaindata isid:" + isid);
		ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
		// The rule engine runs before serialization so any values it sets end up in the posted
		// JSON.
		ruleEngine.handleCreateInfoSnippet(infosnippet);
		
		JSONObject requestdata = lConverter.EntityToJson(infosnippet);
		// Only the extra map's entries are copied into a flat JSON object; a null or empty map
		// still sends an empty object in the extra part.
		Map<String, String> extra = infosnippet.getExtra();
		JSONObject jsonExtra = new JSONObject();
		if (extra != null && !extra.isEmpty())
		{
		    Set<Map.Entry<String, String>> entrySet = extra.entrySet();
		    for (Map.Entry<String, String> entry : entrySet)
		    {
		        jsonExtra.put(entry.getKey(), entry.getValue());
		    }
		}
		StringBuilder url = new StringBuilder();
		url.append("/info/");
		url.append(infosnippet.getId());
		
		// Three multipart fields are sent: the token, the snippet JSON after
		// DataStoreUtil.sqlEscapeSingleQuote, and the extra JSON.
		Part[] parts = 
        {
			new StringPart("token", PipsUserManageService.getInstance().getToken()),
            new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())), 
            new StringPart("extra", jsonExtra.toString()) 
        };
        
        PipsResponse response = PipsClientUtil.post(url.toString(), parts);
        
        
        // Success here is judged by a non-empty body alone; the return code is not inspected on
        // this path.
        if (PipsUtil.isBodyNotEmpty(response))
        {
            //放入信息缓存
            ExplorerDataCache.getInstance().putOrUpdateInfoToCache(
                    infosnippet,
                    true);
            
            // The submitted snippet was put into the cache just above, before relations are saved.
            // saveRelation reads both ends' fullpathlist from the cache for its event, so the new
            // info is already present when that lookup runs.
            List<Relation> relationsNew = infosnippet.getRelationsNew();
                if (relationsNew != null && !relationsNew.isEmpty())
                {
                    for (int i = 0; i < relationsNew.size(); i++)
                    {
                        // Relations that arrive without a source get this snippet's id as their
                        // source before being saved.
                        if (relationsNew.get(i).getSrcInfoId() == null)
                        {
                            relationsNew.get(i).setSrcInfoId(isid);
                        }
                        if (relationsNew.get(i).getSrcInfoId() == null)
                        {
                            relationsNew.get(i).setSrcInfoId(isid);
                        }
                        // Each saveRelation call persists one relation and, on success, fires its
                        // own event; a failed save is not reported back to this method.
                        saveRelation(relationsNew.get(i), true);
                    }
                    
                }
            // Removals use the relations as given, without filling in a source id.
            List<Relation> relationsDel = infosnippet.getRelationsDel();
                if (relationsDel != null && !relationsDel.isEmpty())
                {
                    for (int i = 0; i < relationsDel.size(); i++)
                    {
                        removeRelation(relationsDel.get(i), true);
                    }
                    
                }
            List<UseRecord> userecords = infosnippet.getUserecords();
                if (userecords != null && !userecords.isEmpty())
                {
                    for (int i = 0; i < userecords.size(); i++)
                    {
                        // Only records without an id are sent; those with an id are treated as
                        // already stored.
                        if (userecords.get(i).getId() == null
                                || userecords.get(i).getId().isEmpty())
                        {
                            addIsLocalRecord(isid, userecords.get(i));
                        }
                    }
                }
            List<ShareRecord> sharerecords = infosnippet.getSharerecords();
                if (sharerecords != null && !sharerecords.isEmpty())
                {
                    for (int i = 0; i < sharerecords.size(); i++)
                    {
                        if (sharerecords.get(i).getId() == null
                                || sharerecords.get(i).getId().isEmpty())
                        {
                            addIsShareRecord(isid, sharerecords.get(i));
                        }
                    }
                }
            // Supplied travel records lose their ids so addIsTravelRecord assigns fresh ones. When
            // hasId is false one more record built with create=false is added; with no supplied
            // records, one record built with create=true is added instead.
            List<TravelRecord> travelrecords = infosnippet.getTravelrecords();
				if (travelrecords != null && travelrecords.size() > 0)
				{
					for (int i = 0; i < travelrecords.size(); i++)
					{
						travelrecords.get(i).setId(null);
						addIsTravelRecord(isid,travelrecords.get(i));
					}
					if (!hasId)
					{
						TravelRecord createTravelRecord = createTravelRecord(false,infosnippet);
						addIsTravelRecord(isid,createTravelRecord);
					}
					
				}
				else
				{
					// 默认增加一个Travel
					TravelRecord createTravelRecord = createTravelRecord(true,infosnippet);
					addIsTravelRecord(isid,createTravelRecord);
					
				}
            infosnippet.setId(isid);
            // Group membership is updated from the submitted snippet before it is reloaded from
            // the service.
            ExplorerInfoGroupManager.getInstance().addInfoToGroup(infosnippet);
            // The snippet is read back from the service to get its stored form with property and
            // template attached. The caller's persons are copied onto it because savePersons below
            // has not written them yet.
            InfoSnippet is = getInfoSnippet(isid, "", false);
            is.setPersons(infosnippet.getPersons());
            // The reloaded snippet replaces the cache entry, this time with flag false, unlike the
            // first put above.
            ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, false);
            
            // savePersons clears any persons stored for this id and stores those tied to
            // mainstruct fields, with scene ids rebased onto this snippet.
            savePersons(isid, infosnippet.getPersons());
            
            ExplorerBusUtil.addAnnoToUserLexicon(is);
            //重新加载语义词库
            ExplorerDataCache.getInstance().reloadSemantic();
            // Each node on the snippet's full path gets its info update time raised to the
            // snippet's modify date, or to now if that date is null.
            updateNodeInfoUpdTime(is,is.getModifyDate() );
            
            // The event carries the reloaded snippet, its id and four of its property values:
            // timeperiod under tpid, plus inhertitle, infocat and semantic.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tpid",is.getProperty().get("timeperiod"));
            params.put("inhertitle",is.getProperty().get("inhertitle"));
            params.put("infocat",is.getProperty().get("infocat"));
            params.put("semantic",is.getProperty().get("semantic"));
            params.put("isid",isid);
            params.put("info", is);
            params.put("recordtime", infosnippet.getModifyDate());
            
            // The sync log entry is written before listeners run, using the caller's modify date
            // as the record time.
            ExplorerSyncManager.getInstance().recordInfoAdd(is, infosnippet.getModifyDate());
            ExplorerListenerManager.getInstance().execute(
                    new ExplorerEvent(source, 21,
                            params));
            log.info("fire ExplorerEvent.INFOSNIPPET_CREATE over");    
            log.info("createInfoSnippet success,isid:" + isid);
            return true;
        }
        else
        {
            log.error("createInfoSnippet error:" + response.getReturnMsg());
        }
        return false;
	}
    
    /**
     * 
     * 批量新建信息片
     * 
     * @param infoList
     * @param mapErrRet
     * @param source
     * @return List<String>
     */
    public List<String> createInfoSnippet(List<InfoSnippet> infoList,
    		Map<Integer,String> mapErrRet,
            Object source) {
        // Batch form of the create path. Items are processed one by one with the same steps as
        // saveInfoMaindata, but semantic reload, node update times, sync records and a single
        // event 20 run once after the loop for all created snippets. The returned list has one
        // entry per input index: the new id, or an empty string for skipped or failed items. Any
        // exception aborts the batch and returns null.
        long beforeTimeMillis, currentTimeMillis, usetime;
        // These timestamps only feed the debug logs that measure each step.
        long lastTimeMillis = System.currentTimeMillis();
        InfoSnippet infosnippet;
        List<InfoSnippet> ret = new ArrayList<InfoSnippet>();
        List<String> retIds = new ArrayList<String>();
        boolean hasId = false;
        List<String> fullPaths = new ArrayList<String>();
        try
        {
            beforeTimeMillis = System.currentTimeMillis();
            lastTimeMillis = beforeTimeMillis;
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            // 1.总结规则组
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            infosnippet = null;
            String isid;
            // mapErrRet marks input positions the caller already rejected; those and null entries
            // get an empty id so positions in the result still line up with infoList. The single
            // rule engine created above serves every item.
            for(int k=0;k<infoList.size();k++){
            	//如果map中有对应下标k,则表示有错误不执行
            	if(mapErrRet != null && mapErrRet.containsKey(k)){
            		retIds.add("");
            		continue;
            	}
            	
            	infosnippet = infoList.get(k);
            	if(infosnippet==null){
            		retIds.add("");
            		continue;
            	}
            	isid = "";
                hasId = false;
                // Here hasId reflects a caller-supplied id; it decides below whether an extra
                // generated travel record is added.
                if (infosnippet.getId() != null && !infosnippet.getId().isEmpty())
                {
                    hasId = true;
                    isid = infosnippet.getId();
                }
                else
                {
                    isid = DataStoreUtil.createGlobalID();
                    infosnippet.setId(isid);
                }
                // A failed attachment save skips just this item with an empty id; the batch
                // continues with the next one.
                if (infosnippet.getUnstruData() != null)
                {
                    infosnippet.getUnstruData().setInfoId(isid);
                    infosnippet.getUnstruData().setModifyDate(
                            (Date) infosnippet.getMainstruct().get("updatedtime"));
                    boolean saveUdata = saveUnstruData(infosnippet.getUnstruData(),
                            infosnippet.getNodeid());
                    if (!saveUdata)
                    {
                        log.error("batch createInfoSnippet:save UnstructData error");
                        retIds.add("");
                        continue;
                    }
                    
                }
                
                // Rules run before serialization so their changes are part of the posted JSON.
                ruleEngine.handleCreateInfoSnippet(infosnippet);
                
                // 2.创建信息片（含pips)
                JSONObject requestdata = lConverter.EntityToJson(infosnippet);
	            Map<String, String> extra = infosnippet.getExtra();
	            JSONObject jsonExtra = new JSONObject();
	            if (extra != null && !extra.isEmpty())
	            {
	                Set<Map.Entry<String, String>> entrySet = extra.entrySet();
	                for (Map.Entry<String, String> entry : entrySet)
	                {
	                    jsonExtra.put(entry.getKey(), entry.getValue());
	                }
	            }
	            
				StringBuilder url = new StringBuilder();
				url.append("/info/");
				url.append(infosnippet.getId());
				
				Part[] parts = 
		        {
					new StringPart("token", PipsUserManageService.getInstance().getToken()),
		            new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())), 
		            new StringPart("extra", jsonExtra.toString()) 
		        };
		        
		        PipsResponse response = PipsClientUtil.post(url.toString(), parts);
	            currentTimeMillis = System.currentTimeMillis();
	            usetime = currentTimeMillis - lastTimeMillis;
	            log.debug("1 createInfoSnippet post info usetime:"+usetime+" ms.");
	            lastTimeMillis = currentTimeMillis;
	            // As in the single path, a non-empty body counts as success.
	            if (PipsUtil.isBodyNotEmpty(response))
	            {
	                    //放入信息缓存
                        ExplorerDataCache.getInstance().putOrUpdateInfoToCache(
                                infosnippet, true);
                      
	                    List<Relation> relationsNew = infosnippet.getRelationsNew();
                        if (relationsNew != null && !relationsNew.isEmpty())
                        {
                            for (int i = 0; i < relationsNew.size(); i++)
                            {
                                if (relationsNew.get(i).getSrcInfoId() == null)
                                {
                                    relationsNew.get(i).setSrcInfoId(isid);
                                }
                                if (relationsNew.get(i).getSrcInfoId() == null)
                                {
                                    relationsNew.get(i).setSrcInfoId(isid);
                                }
                                saveRelation(relationsNew.get(i), true);
                            }
                            
                        }
                        List<Relation> relationsDel = infosnippet.getRelationsDel();
                        if (relationsDel != null && !relationsDel.isEmpty())
                        {
                            for (int i = 0; i < relationsDel.size(); i++)
                            {
                                removeRelation(relationsDel.get(i), true);
                            }
                            
                        }
                        currentTimeMillis = System.currentTimeMillis();
                        usetime = currentTimeMillis - lastTimeMillis;
                        log.debug("4 createInfoSnippet addOrDelRelation usetime:"+usetime+" ms.");
                        lastTimeMillis = currentTimeMillis;
                        
                        List<UseRecord> userecords = infosnippet.getUserecords();
                        if (userecords != null && !userecords.isEmpty())
                        {
                            for (int i = 0; i < userecords.size(); i++)
                            {
                                if (userecords.get(i).getId() == null
                                        || userecords.get(i).getId().isEmpty())
                                {
                                    addIsLocalRecord(isid, userecords.get(i));
                                }
                            }
                        }
                        currentTimeMillis = System.currentTimeMillis();
                        usetime = currentTimeMillis - lastTimeMillis;
                        log.debug("5 createInfoSnippet addIsLocalRecord usetime:"+usetime+" ms.");
                        lastTimeMillis = currentTimeMillis;
                        
                        List<ShareRecord> sharerecords = infosnippet.getSharerecords();
                        if (sharerecords != null && !sharerecords.isEmpty())
                        {
                            for (int i = 0; i < sharerecords.size(); i++)
                            {
                                if (sharerecords.get(i).getId() == null
                                        || sharerecords.get(i).getId().isEmpty())
                                {
                                    addIsShareRecord(isid, sharerecords.get(i));
                                }
                            }
                        }
                        currentTimeMillis = System.currentTimeMillis();
                        usetime = currentTimeMillis - lastTimeMillis;
                        log.debug("6 createInfoSnippet addIsShareRecord usetime:"+usetime+" ms.");
                        lastTimeMillis = currentTimeMillis;
                        
                        // Same travel rule as the single path: supplied records get fresh ids, an
                        // extra create=false record is added only when the item had no caller id,
                        // and a create=true record is added when none were supplied.
                        List<TravelRecord> travelrecords = infosnippet.getTravelrecords();
						if (travelrecords != null && travelrecords.size() > 0)
						{
							for (int i = 0; i < travelrecords.size(); i++)
							{
								travelrecords.get(i).setId(null);
								addIsTravelRecord(isid,travelrecords.get(i));
							}
							if (!hasId)
							{
								TravelRecord createTravelRecord = createTravelRecord(false,infosnippet);
								addIsTravelRecord(isid,createTravelRecord);
							}
							
						}
						else
						{
							// 默认增加一个Travel
							TravelRecord createTravelRecord = createTravelRecord(true,infosnippet);
							addIsTravelRecord(isid,createTravelRecord);
							
						}
						currentTimeMillis = System.currentTimeMillis();
                        usetime = currentTimeMillis - lastTimeMillis;
                        log.debug("7 createInfoSnippet addIsTravelRecord usetime:"+usetime+" ms.");
                        lastTimeMillis = currentTimeMillis;
						infosnippet.setId(isid);
						
						ExplorerInfoGroupManager.getInstance().addInfoToGroup(infosnippet);
						
						// The snippet is reloaded from the service; the caller's persons are
						// copied onto it before savePersons stores them.
						InfoSnippet is = getInfoSnippet(isid, "",false);
			            
						is.setPersons(infosnippet.getPersons());
						ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, false);
						savePersons(isid, infosnippet.getPersons());
						currentTimeMillis = System.currentTimeMillis();
						usetime = currentTimeMillis - lastTimeMillis;
						log.debug("9 createInfoSnippet getInfoSnippet usetime:"+usetime+" ms.");
						lastTimeMillis = currentTimeMillis;
						ExplorerBusUtil.addAnnoToUserLexicon(is);
						currentTimeMillis = System.currentTimeMillis();
						usetime = currentTimeMillis - lastTimeMillis;
						log.debug("10 createInfoSnippet ExplorerBusUtil.addAnnoToUserLexicon usetime:"+usetime+" ms.");
						lastTimeMillis = currentTimeMillis;
						// The full path is kept so node update times can be raised once for the
						// whole batch after the loop.
						fullPaths.add(is.getFullpathList());
						currentTimeMillis = System.currentTimeMillis();
						usetime = currentTimeMillis - lastTimeMillis;
						log.debug("11 createInfoSnippet ExplorerBusUtil.createNodeUpdatedTime usetime:"+usetime+" ms.");
						
						// Only reloaded snippets of successful items go into ret, which feeds the
						// sync records and the event.
						ret.add(is);
		                retIds.add(is.getId());
	            }
            	else{
            		// A failed post leaves an empty id at this index and does not stop the batch.
            		retIds.add("");
            		log.error("createInfoSnippet error:" + response.getReturnMsg());
            	}
            }
            
            lastTimeMillis = currentTimeMillis;
            //重新加载语义词库
            ExplorerDataCache.getInstance().reloadSemantic();
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.debug("13 createInfoSnippet reloadSemantic() usetime:"+usetime+" ms.");
            lastTimeMillis = currentTimeMillis;
            // Unlike the single create, node times are raised to the current time rather than to
            // each snippet's modify date.
            updatePathInfoUpdTime(fullPaths,new Date());
            currentTimeMillis = System.currentTimeMillis();
			usetime = currentTimeMillis - lastTimeMillis;
			log.debug("11 createInfoSnippet ExplorerBusUtil.createNodeUpdatedTime usetime:"+usetime+" ms.");
			lastTimeMillis = currentTimeMillis;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("infos", ret);
			// Each created snippet is recorded for sync with its own modify date.
			for (InfoSnippet is : ret) {
				ExplorerSyncManager.getInstance().recordInfoAdd(is, is.getModifyDate());
			}
			// One event of type 20 carries all created snippets under infos; it fires even when no
			// item succeeded.
			ExplorerListenerManager.getInstance().execute(
						new ExplorerEvent(source, 20,
								params));
			log.info("fire ExplorerEvent.INFOSNIPPET_CREATE over");     
			currentTimeMillis = System.currentTimeMillis();
			usetime = currentTimeMillis - lastTimeMillis;
			log.debug("15 createInfoSnippet fire ExplorerEvent.INFOSNIPPET_CREATE usetime:"+usetime+" ms.");
            usetime = currentTimeMillis - beforeTimeMillis;
            log.debug("16 createInfoSnippetBatch usetime:"+usetime+" ms.");
            return retIds;
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
            // An exception discards the ids gathered so far, even for items already posted to the
            // service.
            return null;
        }
        
    }
    
    /**
     * 
     * Description: 为信息片生成一条流转记录
     * @param create 无归档类型时，true 记为创建，false 记为接收
     * @param info
     * @return TravelRecord
     */
    public TravelRecord createTravelRecord(boolean create,InfoSnippet info)
	{
		// Builds a new record with a fresh global id, this device's id and the current time as
		// archived time.
		TravelRecord record = new TravelRecord();
		record.setId(DataStoreUtil.createGlobalID());
		//设备ID
		// 信息发送终端编号;
		
		record.setArticlecode(DeviceUtils.getDeviceId());
		record.setArchivedtime(new Date());
		//发送\接收状态
		if (info.getArchivedType() == null)
		{
			// The snippet's own archived type wins; only when it is null does the create flag
			// choose between CREATE and RECEIVE.
			if (create)
			{
				record.setArchivedstatus(ArchivedType.CREATE);
			}
			else
			{
				record.setArchivedstatus(ArchivedType.RECEIVE);
			}
		}
		else
		{
			record.setArchivedstatus(info.getArchivedType());
		}
		//发送或接收时所采用的通信通道;
		record.setArchivedchannel(PipsUtil.getChannel(info.getArchivedChannelType(), info.getArchivedChannelAccount()));
		// The mailbox is the default channel account when one is marked default; an empty or null
		// answer falls back to the current user's mail address.
		String defaultEMailAccount = getDefaultEMailAccount();
		PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
		if (defaultEMailAccount != null && !defaultEMailAccount.isEmpty())
		{
			record.setEmailbox(defaultEMailAccount);
		}
		else
		{
			record.setEmailbox(pipsUser.getMailAdd());
		}
		// The person name always comes from the current user, whichever mailbox was chosen.
		record.setPersonname(pipsUser.getFullName());
		record.setUpdatemark(false);
		// The cloud user id is set only when a cloud user is signed in; otherwise it stays unset.
		DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
		if (currentUser != null)
		{
			record.setUserid(currentUser.getUserId());
		}
		return record;
	}
    


    /**
     * Returns the default account, "" if none is marked default, or null if there are no accounts or on error.
     */
    public static String getDefaultEMailAccount() {
        // Calls the channel service over the Service bus with an empty JSON request and scans the
        // accounts in order; the first one flagged default wins.
        try {
            JSONObject Info = new JSONObject();
            List<UserAccount> accounts = (List) Service.execute("OriChannelService.getAccounts", Info, true);
            if (accounts != null && !accounts.isEmpty()) {
                for (int i = 0; i < accounts.size(); i++) {
                    Boolean aDefault = accounts.get(i).getIsDefault();
                    // The Boolean flag is unboxed here, so an account with a null flag throws and
                    // the catch returns null.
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
    
    /**
     * Fetches the annotations of one info from the service; ret stays null on an empty body or a
     * parse error, so callers get null rather than an empty list.
     */
    private List<Annotation> getAnnotations(String isid){
        List<Annotation> ret = null;
        StringBuilder url = new StringBuilder();
        url.append("/proc/getIsAnnotations");
        url.append("?infoid=");
        url.append(isid);
        url.append("&token=");
        url.append(PipsUserManageService.getInstance().getToken());
        PipsResponse response = PipsClientUtil.get(url.toString());
        if (PipsUtil.isBodyNotEmpty(response)) {
            String body = response.getBody();
            try {
                JSONObject json = new JSONObject(body);
                ret = (List) jConverter.JsonToEntity(json, Annotation.class);
            } catch (JSONException ex) {
                // Parse failures are logged through java.util.logging rather than the class
                // logger.
                java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            log.error("getAnnotations error:" + response.getReturnMsg());
        }
        return ret;
    }
    
    
    /**
     * Removes one annotation identified by info id, text and the annotation name's code. Only
     * return code 200 counts as success, which also records an annotation update for sync at the
     * current time; other codes and exceptions give false.
     */
    public boolean delAnnotation(String infoid, Annotation anno){
        try {
          
            StringBuilder url = new StringBuilder();
            url.append("/proc/removeIsAnnotation");
            url.append("?infoid=");
            url.append(infoid);
            url.append("&annotext=");
            // The text is URL-encoded as UTF-8 because it travels in the query string; the info id
            // and type code are appended as they are.
            String text = URLEncoder.encode(anno.getText(), "utf-8");
            url.append(text);
            url.append("&annotype=");
            url.append(anno.getName().getCode());
            url.append("&token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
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
    
    
    /**
     * Mirror of delAnnotation against the add endpoint, with the same encoding, the same 200 check
     * and the same sync record.
     */
    public boolean addAnnotation(String infoid, Annotation anno){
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
    
    
    /**
     * Loads an info's relations from the service as a JSON array and keeps only those whose target
     * info is present in the data cache. An empty body gives an empty list; an exception gives
     * null.
     */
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
                            relation = jConverter.JsonToEntity(json, Relation.class);
                            // Relations pointing at infos missing from the cache are dropped, so
                            // the result only references cached targets.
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
            return null;
        }

    }
    
     /**
      * Reads relations from the local relationrecordview where the info is source or target and
      * the type is '0' or '1'. As above, only relations whose target is in the cache are kept. A
      * non-1 return code yields an empty list, an exception yields null.
      */
     public List<Relation> getIsRelationsByUser(String infoid) {
        List<Relation> ret = new ArrayList<Relation>();
        try {
            
            String escapedInfoid = DataStoreUtil.sqlEscapeSingleQuote(infoid);
            StringBuilder cond = new StringBuilder();
            // The id is quote-escaped once and reused for both sides of the OR.
            cond.append("(srcinfoid='").append(escapedInfoid).append("' or tgtinfoid='").append(escapedInfoid).append("') and (type='0' or type='1')");
            JSONObject query = SQLStorageServiceUser.getInstance().query("pips.relationrecordview", "*", cond.toString(), "");
            if (query.optInt("returncode") == 1) {
                JSONArray array = query.optJSONArray("result");
                JSONObject json = null;
                Relation relation = null;
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        if (json != null) {
                            relation = jConverter.JsonToEntity(json, Relation.class);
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
    
    /**
     * Deletes one relation through the DAO; on success fires event 27 with both ids, the type and
     * each side's fullpathlist read from the cache.
     */
    public boolean removeRelation(Relation relation, boolean removeAnotherUserDefine){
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
    
    /**
     * Removes each relation, ignoring the DAO result, and fires event 27 once per distinct source
     * id using the first relation seen for that source. Example: A→B, A→C, D→B fires two events,
     * for A with target B and for D. Always returns true.
     */
    public boolean removeRelationBatch(List<Relation>  relations, boolean removeAnotherUserDefine){
        Relation relation = null;
        List<String > firedInfoidList = new ArrayList<String > () ;
        for(int i=0;i<relations.size();i++){
            relation = relations.get(i);
            pipsDao.removeRelation(relation, removeAnotherUserDefine);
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
    
    /**
     * A null or empty list returns true at once. Otherwise all relations go to the DAO in one
     * call, whose result is ignored, and event 26 fires once per distinct source id as in
     * removeRelationBatch.
     */
    public boolean saveRelationBatch(List<Relation> relations, boolean addAnotherUserDefine) {

        if (relations == null || relations.isEmpty()) {
            return true;
        }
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
    
    /**
     * Saves one relation; only a successful DAO save fires event 26, with the same parameters as
     * the removal event.
     */
    public boolean saveRelation(Relation relation, boolean addAnotherUserDefine){
        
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

    
    /**
     * Gives every use and share record without an id a fresh dataid; a null snippet or null lists
     * are passed over.
     */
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
     * Adds a use record without firing the record event.
     */
    public boolean addIsLocalRecord(String infoid, UseRecord userecord) {
       return this.addIsLocalRecord(infoid, userecord,false);
    }
    
    /**
     * Posts a use record for an info and returns true only on code 200, after logging it for sync
     * with the record's label time and, when fireEvent is set, firing event 28 with the info's
     * fullpathlist.
     */
    public boolean addIsLocalRecord(String infoid, UseRecord userecord,boolean fireEvent) {
        boolean ret = false;
        try {
            // Any id is cleared before sending so the stored record gets its own; a missing dataid
            // is generated, while an existing dataid is kept.
            if(userecord.getId()!=null && !userecord.getId().isEmpty()){
                userecord.setId(null);
            }
            if(userecord.getDataid()==null || userecord.getDataid().isEmpty()){
                userecord.setDataid(DataStoreUtil.createGlobalID());
            }
            
            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsLocalRecord");
           
            JSONObject json = lConverter.EntityToJson(userecord);
            
            // Token, escaped record JSON and info id go as multipart fields to
            // /proc/addIsLocalRecord.
            Part[] parts = new Part[]{new StringPart("token", PipsUserManageService.getInstance().getToken()), new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(json.toString())), new StringPart("infoid", infoid)};
            PipsResponse response = PipsClientUtil.post(url.toString(),parts);
            // The id is cleared again after the call whatever the outcome, so the caller's object
            // never carries a stored id.
            userecord.setId(null);
            if (response.getReturnCode() == 200) {
                ExplorerSyncManager.getInstance().recordUseRecordAdd(infoid,userecord,userecord.getLabeltime());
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
      * Adds a share record without firing the record event.
      */
     public boolean addIsShareRecord(String infoid, ShareRecord sharerecord) {
       return this.addIsShareRecord(infoid, sharerecord,false);
    }
     
    /**
     * Same flow as addIsLocalRecord for share records: id cleared, dataid ensured, multipart post,
     * 200 check, sync record with label time and optional event 28.
     */
    public boolean addIsShareRecord(String infoid, ShareRecord sharerecord,boolean fireEvent) {
        boolean ret = false;
        try {
              if(sharerecord.getId()!=null &&  !sharerecord.getId().isEmpty()){
                sharerecord.setId(null);
            }
            if(sharerecord.getDataid()==null || sharerecord.getDataid().isEmpty()){
                sharerecord.setDataid(DataStoreUtil.createGlobalID());
            }            
            StringBuilder url = new StringBuilder();
            url.append("/proc/addIsShareRecord");

       
            JSONObject json = lConverter.EntityToJson(sharerecord);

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

    /**
     * Reads the use records of an info from the localrecord array of the service reply. Never
     * returns null: an empty body, a missing array or an exception leaves the list empty or partly
     * filled.
     */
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
    
     /**
      * Uses the same endpoint as getIsLocalRecord but reads the sharerecord array, so each call
      * makes its own request; failures also give an empty or partial list.
      */
     public List<ShareRecord> getIsShareRecord(String infoid) {
      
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
    
    /**
     * Adds a travel record by GET, with the record JSON URL-encoded in the json query parameter. A
     * missing id is generated and written into the caller's record. Returns true only on code 200.
     */
    public boolean addIsTravelRecord(String infoid, TravelRecord travelrecord) {
        boolean ret = false;
        try {
            if(travelrecord.getId() == null || travelrecord.getId().isEmpty()){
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
      * Asks the service to remove all travel records of an info; true only on code 200.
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
     
     
     /**
      * The travel reply is a bare JSON array, unlike the use-record reply; failures give an empty
      * or partial list.
      */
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


	/**
	 * PUTs the snippet to /info/{id} with an empty extra object, without the rule engine,
	 * attachment handling, cache, sync or events that updateInfoSnippet runs. True only on code
	 * 200.
	 */
	public boolean updateInfoMainstructOnly(InfoSnippet infoSnippet){
		boolean ret=false;
		try {
			JSONObject requestdata=lConverter.EntityToJson(infoSnippet);
			
			StringBuilder url=new StringBuilder();
			url.append("/info/");
			url.append(infoSnippet.getId());
			
			JSONObject jsonExtra=new JSONObject();

			Part[] parts={new StringPart("token",PipsUserManageService.getInstance().getToken()),
						new StringPart("json",DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())),
						new StringPart("extra", jsonExtra.toString())
					 };
			PipsResponse response=PipsClientUtil.put(url.toString(), parts);
			if(response.getReturnCode()==200){
				ret=true;
			}else{
				log.error("info put error:"+response.getReturnMsg());
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	public boolean updateInfoSnippet(InfoSnippet infoSnippet,Object source) {
		// Default update: no attachment deletion, and any UnstruData carried by the snippet is
		// saved.
		return updateInfoSnippet(infoSnippet,source,false,true);
	}
	
	/**
	 * Updates a snippet: optional attachment delete or save, rules, PUT to /info/{id}, then on
	 * code 200 cache, relations, records, groups, persons, lexicon, semantic reload, node times,
	 * sync entry and event 22. Failure before or during the PUT gives false; an exception after it
	 * also gives false even though the server copy has already changed.
	 */
	public boolean updateInfoSnippet(InfoSnippet infoSnippet,Object source,boolean deleteUnstruData,boolean updateUnstruData) {		
		long lastTimeMillis=System.currentTimeMillis();
	
		try {			
			// Deleting the attachment takes precedence: when deleteUnstruData is true the
			// updateUnstruData flag is not looked at.
			if(deleteUnstruData){
				boolean delete=deleteUnstruData(infoSnippet.getId(),true);
				if(!delete){
					return false;
				}
			}else if(updateUnstruData && infoSnippet.getUnstruData()!=null){
				// As on create, the attachment is bound to this info and dated with mainstruct
				// updatedtime before upload.
				infoSnippet.getUnstruData().setInfoId(infoSnippet.getId());
				infoSnippet.getUnstruData().setModifyDate((Date)infoSnippet.getMainstruct().get("updatedtime"));
				boolean saveUdata=saveUnstruData(infoSnippet.getUnstruData(),infoSnippet.getNodeid());
				if(!saveUdata){
					log.error("updateInfoSnippet fail:saveUnstauctData error");
					return false;
				}
			}
			
			ExplorerRuleEngine ruleEngine=new ExplorerRuleEngine();
			ruleEngine.handleUpdateInfoSnippet(infoSnippet);
			
			JSONObject requestdata=lConverter.EntityToJson(infoSnippet);
			
			StringBuilder url=new StringBuilder();
			url.append("/info/");
			url.append(infoSnippet.getId());
			
			Map<String, String> extra=infoSnippet.getExtra();
			
			JSONObject jsonExtra=new JSONObject();
			if(extra!=null && !extra.isEmpty()){
				Set<Map.Entry<String, String>> entrySet = extra.entrySet();
			    for (Map.Entry<String, String> entry : entrySet) {
			    	jsonExtra.put(entry.getKey(), entry.getValue());
			    }
			}			 	
		    
			Part[] parts={new StringPart("token",PipsUserManageService.getInstance().getToken()),
						new StringPart("json",DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())),
						new StringPart("extra", jsonExtra.toString())
					 };
			 PipsResponse response=PipsClientUtil.put(url.toString(), parts);
			 
			 long currentTimeMillis=System.currentTimeMillis();
		     long usetime = currentTimeMillis-lastTimeMillis;
		     log.debug("1 updateInfoSnippet put info usetime:"+usetime+" ms.");
		     lastTimeMillis=currentTimeMillis;
			 
			 if(response.getReturnCode()==200){
				 // The old cache entry is read before the cache is overwritten; its node id drives
				 // the group move, the person cleanup and the old-node values in the event.
				 InfoSelect oldInfoSelect=ExplorerDataCache.getInstance().getInfoSelectById(infoSnippet.getId());
				 
				 ExplorerDataCache.getInstance().putOrUpdateInfoToCache(infoSnippet,false);
				 String isid=infoSnippet.getId();
				 
			     lastTimeMillis=currentTimeMillis;
				 
				 // Unlike create, new relations are saved as given, with no source id filled in.
				 List<Relation> relationsNew=infoSnippet.getRelationsNew();
				 if(relationsNew!=null && !relationsNew.isEmpty()){
					 for(int i=0;i<relationsNew.size();i++){
						 saveRelation(relationsNew.get(i),true);
					 }
				 }
				 List<Relation> relationsDel=infoSnippet.getRelationsDel();
				 if(relationsDel!=null && !relationsDel.isEmpty()){
					 for(int i=0;i<relationsDel.size();i++){
						 removeRelation(relationsDel.get(i),true);
					 }
				 }
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("3 updateInfoSnippet addOrDelRelation usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 List<UseRecord> userecords=infoSnippet.getUserecords();
				 if(userecords!=null && !userecords.isEmpty()){
					 for(int i=0;i<userecords.size();i++){
						 // Only records without an id are sent, as on create.
						 if(userecords.get(i).getId()==null || userecords.get(i).getId().isEmpty()){
							 addIsLocalRecord(isid,userecords.get(i));
						 }		 
					 }
				 }
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("4 updateInfoSnippet addIsLocalRecord usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 List<ShareRecord> sharerecords=infoSnippet.getSharerecords();
				 if(sharerecords!=null && !sharerecords.isEmpty()){
					 for(int i=0;i<sharerecords.size();i++){
						if(sharerecords.get(i).getId()==null || sharerecords.get(i).getId().isEmpty()){
							addIsShareRecord(isid,sharerecords.get(i));
						}		
					 }
				 }
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("5 updateInfoSnippet addIsShareRecord usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 // Travel records: with the clear flag set every record is posted, otherwise only
				 // those without an id. addIsTravelRecord writes generated ids back into the
				 // records it posts.
				 List<TravelRecord> travelrecords=infoSnippet.getTravelrecords();
				 if(travelrecords!=null && !travelrecords.isEmpty()){
					 if(infoSnippet.isClearTravelRecord()){
						 
						 for(int i=0;i<travelrecords.size();i++){
							 addIsTravelRecord(isid,travelrecords.get(i));
						 }
						 
					 }else{
		
						 for(int i=0;i<travelrecords.size();i++){
								if(travelrecords.get(i).getId()==null || travelrecords.get(i).getId().isEmpty()){
									addIsTravelRecord(isid,travelrecords.get(i));
								}		
							 }
						 
					 }
					 for(int i=0;i<travelrecords.size();i++){
							if(travelrecords.get(i).getId()==null || travelrecords.get(i).getId().isEmpty()){
								addIsTravelRecord(isid,travelrecords.get(i));
							}		
						 }
				 }
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("6 updateInfoSnippet addIsTravelRecord usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("7 updateInfoSnippet saveUnstruData usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 // Group membership is moved from the old cached selection to the updated snippet.
				 ExplorerInfoGroupManager.getInstance().updateInfoToGroup(oldInfoSelect,infoSnippet);
				 
				 // The snippet is reloaded from the service and given the caller's persons, as on
				 // create.
				 InfoSnippet is=getInfoSnippet(isid,"",false);		
				 is.setPersons(infoSnippet.getPersons());			 
				 ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is,false);
				 
				 // When the info moved to another node and no persons were supplied, the persons
				 // stored for it are deleted.
				 if(!oldInfoSelect.getNodeid().equals(is.getNodeid())){
					 if(infoSnippet.getPersons()==null || infoSnippet.getPersons().isEmpty()){
						 deletePersons(isid);
					 }					
				 }
				 
				 // Supplied persons, even an empty list, replace the stored ones. A null list
				 // takes the rebuild branch instead: for each person of the reloaded snippet bound
				 // to a mainstruct field, the field value is split into names and matched against
				 // that person's items, and the result is saved.
				 if(infoSnippet.getPersons()!=null){
					 savePersons(isid,infoSnippet.getPersons());
				 }else{
					 List<Person> personsOld=is.getPersons();
					 if(personsOld!=null && !personsOld.isEmpty()){
						 for(int i=0;i<personsOld.size();i++){
							 Person person=personsOld.get(i);
							 List<PersonItem> personItemsSave=new ArrayList<PersonItem>();
							 String sceneId=person.getSceneId();
							 if(sceneId.contains("mainstruct")){
								 // The field name is the part of the scene id after 'mainstruct.';
								 // its value is read from the reloaded snippet.
								 Object fieldData=InfoSnippetHelper.getFieldData(sceneId.substring(sceneId.indexOf("mainstruct.")+"mainstruct.".length(), sceneId.length()), is); 
								 if(fieldData!=null && !fieldData.toString().isEmpty()){
									 // Names are split on ASCII or full-width commas and
									 // semicolons and on the full-width full stop. Example:
									 // 'A,B；C' yields A, B and C.
									 String[] names=fieldData.toString().split(",|，|;|；|。");
									 List<PersonItem> personItems = person.getData();
									 for(int j=0;j<names.length;j++){
										PersonItem existPerson=this.existPerson(names[j],personItems);
										// An existing item with the same name is reused once; a
										// repeated name, or one not found, gets a new item.
										// Example: 'A,A' with A stored gives the stored A and then
										// a new A.
										if(existPerson!=null && !personItemsSave.contains(existPerson)){
											personItemsSave.add(existPerson);
										}else{
											PersonItem item=new PersonItem();
											item.setName(names[j]);
											personItemsSave.add(item);
										}
									 }
								 }else{
									 // An empty field clears the person's relation ids and leaves
									 // the person with no items.
									 person.setRelationContactIds("");
									 person.setRelationGroupIds("");
									 person.setRelationInfoIds("");
								 }
								 person.setData(personItemsSave);
							 }
						 }
						 this.savePersons(isid, personsOld);
					 }
				 }
				 

				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("8 updateInfoSnippet getInfoSnippet usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 ExplorerBusUtil.addAnnoToUserLexicon(is);
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("9 updateInfoSnippet ExplorerBusUtil.addAnnoToUserLexicon usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 ExplorerDataCache.getInstance().reloadSemantic();
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("10 updateInfoSnippet reloadSemantic usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 updateNodeInfoUpdTime(is,is.getModifyDate());
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("11 updateInfoSnippet updateNodeUpdatedTime usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 Date date=new Date();
				 
				 HashMap<String,Object> params=new HashMap<String,Object>();
				 params.put("tpid", is.getProperty().get("timeperiod"));
				 params.put("inhertitle", is.getProperty().get("inhertitle"));
				 params.put("infocat", is.getProperty().get("infocat"));
				 params.put("semantic", is.getProperty().get("semantic"));
				 params.put("isid", isid);
				 params.put("info", is);
				 params.put("oldNode", oldInfoSelect.getNodeid());
				 // The old inhertitle and infocat paths are derived from the old node id through
				 // the cache.
				 params.put("oldInhertitle", ExplorerDataCache.getInstance().getNodeInhertitlePath(oldInfoSelect.getNodeid()));
				 params.put("oldInfocat", ExplorerDataCache.getInstance().getNodeInfoCatPath(oldInfoSelect.getNodeid()));
				 params.put("recordtime", date);
				 // The last argument is true when updateUnstruData was set and the snippet carries
				 // UnstruData.
				 ExplorerSyncManager.getInstance().recordInfoUpd(is,oldInfoSelect.getNodeid(),null,date,updateUnstruData && infoSnippet.getUnstruData()!=null?true:false);
				 ExplorerListenerManager.getInstance().execute(new ExplorerEvent(source,22,params));
				 
				 currentTimeMillis=System.currentTimeMillis();
			     usetime = currentTimeMillis-lastTimeMillis;
			     log.debug("14 updateInfoSnippet fire ExplorerEvent.INFOSNIPPET_UPDATE usetime:"+usetime+" ms.");
			     lastTimeMillis=currentTimeMillis;
				 
				 
				 return true; 
			 }else{
				 log.error("info put error:"+response.getReturnMsg());
			 }

		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}		
		return false;
	}
	
	/**
	 * Returns the first item whose name equals the given one, or null for a null or empty list or
	 * no match.
	 */
	private PersonItem existPerson(String name, List<PersonItem> personItems) {
		if(personItems!=null && !personItems.isEmpty()){
			for(int i=0;i<personItems.size();i++){
				String nameExist=personItems.get(i).getName();		
				if(nameExist.equals(name)){
					return personItems.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the persons of an info. A null list changes nothing; otherwise persons stored under
	 * this id are deleted first, so an empty list clears them. Only persons with data and a scene
	 * id containing 'mainstruct' are stored, with the scene id rebased: 'old.mainstruct.author'
	 * under info X becomes 'X.mainstruct.author'.
	 */
	public void savePersons(String infoid, List<Person> persons){
		if(persons==null){
			return;
		}
		if(infoid!=null && !infoid.isEmpty()){
			this.deletePersons(infoid);
		}
		
		if(persons.isEmpty()){
			return;
		}
		
		for(int i=0;i<persons.size();i++){
			Person person = persons.get(i);
			String sceneId=person.getSceneId();
			
			if(person.getData()!=null && !person.getData().isEmpty() && sceneId.contains("mainstruct")){
				String fieldname=sceneId.substring(sceneId.indexOf("mainstruct."), sceneId.length());
				sceneId=infoid+"."+fieldname;
				person.setSceneId(sceneId);
				ExplorerPersonManager.getInstance().addPerson(person);
			}
		}
	}
	
	/**
	 * Deletes persons whose scene id starts with the info id followed by '.mainstruct.', the form
	 * savePersons writes; single quotes in the id are escaped.
	 */
	public void deletePersons(String infoid) {
		String condition="sceneId like '"+DataStoreUtil.sqlEscapeSingleQuote(infoid)+".mainstruct.%'";
		ExplorerPersonManager.getInstance().deletePerson(condition);
	}
	
	/**
	 * Asks the service to update the info's travel record; true only on code 200.
	 */
	public boolean updateIsTravelRecord(String infoid){
		try {
			StringBuilder url=new StringBuilder();
			url.append("/proc/updateIsTravelRecord");
			url.append("?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			url.append("&infoid=");
			url.append(infoid);
			
		    
			 PipsResponse response=PipsClientUtil.get(url.toString());
			 if(response.getReturnCode()==200){
				 return true; 
			 }else{
				 log.error("updateIsTravelRecord error:"+response.getReturnMsg());
			 }

		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		
		return false;
	}
	
	/**
	 * Checks the local infopiece row of an info: true only when the first row's deleteflag is 1.
	 * No row, another flag value or a failed query gives false.
	 */
	public boolean infoIsTrashedDelete(String infoid){
		boolean ret=false;
		
		SQLStorageService storageService=SQLStorageFactory.getService(DataBaseType.USER);
		
		JSONObject query=storageService.query("pips.infopiece","infoid,deleteflag","infoid='"+DataStoreUtil.sqlEscapeSingleQuote(infoid)+"'","");
		
		if(query.optInt("returncode")==1){
			JSONArray results=query.optJSONArray("result");
			if(results!=null && results.length()>0){
				JSONObject jsondata=results.optJSONObject(0);				
				if(jsondata.optInt("deleteflag")==1){
					ret=true;
				}
			}
		}else{
			log.error("lookGlobalAnnotations error:"+query.optString("returnmsg"));
		}
		
		return ret;
	}
	
	/**
	 * Deletes an info, hard when isTrueDel is set and otherwise in soft form. A missing info
	 * counts as already deleted and returns true. On code 200 the group, cache, sync log, recycle
	 * bin, thumbnail cache, semantic data and, for soft deletes, node times are updated, then
	 * event 23 (soft) or 24 (hard) fires.
	 */
	public boolean deleteInfoSnippet(String isid,boolean isTrueDel,Object source,boolean byNode,String operid) {
		InfoSnippet is=null;
		try {
			is=getInfoSnippet(isid,"",false);
			
			if(is==null){
				log.error("deleteInfoSnippet error,info not exist:"+isid);
				return true;
			}
			
			if(isTrueDel){
				boolean needRecord=true;
				if(is.isDelete()){
					needRecord=false;//削除済みの場合、削除記録は不要
				}
				// The attachment is deleted before the server call; if that fails the info itself
				// is left untouched and false is returned.
				boolean deleteUnstruData=deleteUnstruData(isid,needRecord);
				if(!deleteUnstruData){
					return false;
				}
				
				// Persons are removed only on hard deletes.
				deletePersons(isid);
			}
			
			StringBuilder url=new StringBuilder();
			url.append("/info/");
			url.append(isid);
			url.append("?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			// Without the flag the service deletes for good; fakedelete=1 requests the soft form.
			if(!isTrueDel){
				url.append("&fakedelete=");
				url.append("1");
			}
		    
			 PipsResponse response=PipsClientUtil.delete(url.toString());
			 log.debug("1 deleteInfoSnippet call /info over.");
			 if(response.getReturnCode()==200){
				Date recordTime=null;
				// When the deletion comes from a node operation the info's own modify date is the
				// record time, otherwise now.
				if(byNode){
					recordTime=is.getModifyDate();
				}else{
					recordTime=new Date();
				}
				
				//一括削除の場合にRollback可能用に記録する
				if(operid!=null && !operid.isEmpty()){
					// For serial or version group members, the group's member ids are stored once
					// per group and operation id. A later deletion in the same operation finds the
					// snapshot and leaves it, so it still lists members removed earlier in that
					// operation.
					if(is.getInfoType().equals(InfoType.GROUP_SERIAL)){
						if(ExplorerDataCache.getInstance().getLastDeletedGroupInfoids(is.getSerialGroupId(),operid)==null){
							SerialGroup serialGroup=ExplorerInfoGroupManager.getInstance().getSerialGroup(is.getSerialGroupId());
							if(serialGroup!=null){
								ExplorerDataCache.getInstance().putLastDeletedGroupInfoids(is.getSerialGroupId(), operid, serialGroup.getInfoids());
							}
						}
					}else if(is.getInfoType().equals(InfoType.GROUP_VERSION)){
						if(ExplorerDataCache.getInstance().getLastDeletedGroupInfoids(is.getVersionGroupId(),operid)==null){
							VersionGroup versionGroup=ExplorerInfoGroupManager.getInstance().getVersionGroup(is.getVersionGroupId());
							if(versionGroup!=null){
								ExplorerDataCache.getInstance().putLastDeletedGroupInfoids(is.getVersionGroupId(), operid, versionGroup.getInfoids());
							}
						}
					}
				}
				
				// Group removal runs before the cache entry is dropped; sync and recycle bin then
				// receive the snippet as loaded above.
				ExplorerInfoGroupManager.getInstance().deleteInfoFromGroup(is,recordTime);
				
			    ExplorerDataCache.getInstance().removeInfo(isid,isTrueDel);
			    
			    ExplorerSyncManager.getInstance().recordInfoDel(is,isTrueDel,recordTime);
			    
			    RecycleBinManager.getInstance().recordInfoDel(is,isTrueDel,null,operid);
			    
			    ThumbImageCache.removeObjFromCache(isid);
			    log.debug("2 deleteInfoSnippet deleteThumbImage over.");
			    
			    ExplorerDataCache.getInstance().reloadSemantic();
			    log.debug("3 deleteInfoSnippet reloadSemantic over");
			    
			    // Only soft deletes raise node update times, using the same record time.
			    if(!isTrueDel){
			    	updateNodeInfoUpdTime(is,recordTime);			    	
			    }
			    log.debug("4 deleteInfoSnippet updateNodeUpdatedTime over.");
			    
			    HashMap<String,Object> params=new HashMap<String,Object>();
			    params.put("tpid", is.getProperty().get("timeperiod"));
			    params.put("inhertitle", is.getProperty().get("inhertitle"));
			    params.put("infocat", is.getProperty().get("infocat"));
			    params.put("semantic", is.getProperty().get("semantic"));
			    params.put("isid", isid);
			    params.put("info", is);
			    params.put("recordtime", recordTime);
			    params.put("istruedel", isTrueDel);
				int eventType=23;
				if(isTrueDel){
					eventType=24;
				}
			    ExplorerListenerManager.getInstance().execute(new ExplorerEvent(source,eventType,params));
			    log.debug("6 deleteInfoSnippet fire ExplorerEvent.INFOSNIPPET_DELETE over.");
				 
				return true; 
			 }else{
				 log.error("info delete error:"+response.getReturnMsg());
			 }

		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		
		return false;
	}


    /**
     * Tells the service to run its post-save step for an info; true only on code 200.
     */
    public boolean postSaveIsData(String infoid)
    {
        try
        {
            log.info("execute postSaveIsInfo : " + infoid);
            StringBuilder url = new StringBuilder();
            url.append("/proc/postSaveIsInfo");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&infoid=");
            url.append(infoid);
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200)
            {
                return true;
            }
            else
            {
                log.error("postSaveIsData error:" + response.getReturnMsg());
            }
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Resumes the service's background scheduler; true only on code 200.
     */
    public boolean startscheduler() {
        try
        {
            log.info("execute resumeScheduler:启动后台定时任务的执行！");
            StringBuilder url = new StringBuilder();
            url.append("/proc/resumeScheduler");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200)
            {
                log.info("execute resumeScheduler:true");
                return true;
            }
            else
            {
                log.error("resumeScheduler error:" + response.getReturnMsg());
            }
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Pauses the service's background scheduler; true only on code 200.
     */
    public boolean stopscheduler() {
        try
        {
            log.info("execute pauseScheduler:暂停后台定时任务的执行！");
            StringBuilder url = new StringBuilder();
            url.append("/proc/pauseScheduler");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() == 200)
            {
                log.info("execute pauseScheduler:true");
                return true;
            }
            else
            {
                log.error("pauseScheduler error:" + response.getReturnMsg());
            }
        }
        catch (Exception ex)
        {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * 恢复信息
     */
    public boolean restoreInfoSnippet(String infoid) {
        // Restores a soft-deleted info. An unknown info gives false and a non-deleted one true,
        // without a call. The service is asked with fakedelete=3; on code 200 node times are
        // raised, group fields reset, the info cached and re-grouped, the restore recorded in the
        // recycle bin, records re-posted, then a sync entry and event 25 follow.
        InfoSnippet is = getInfoSnippet(infoid, "");
        if (is == null) return false;
        if (is.isDelete() == false) return true;
        try {
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoid);
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&fakedelete=");
            url.append("3");
            PipsResponse response = PipsClientUtil.delete(url.toString());
            if (response.getReturnCode() == 200) {
                Date recordTime = new Date();
                updateNodeInfoUpdTime(is, recordTime);
                // Serial and version group ids, serial number and version name are reset before
                // caching, so addInfoToGroup sees an ungrouped info.
                is.setSerialGroupId("");
                is.setVersionGroupId("");
                is.setSerialNo(0);
                is.setVersionName("");
                ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, true);
                ExplorerInfoGroupManager.getInstance().addInfoToGroup(is);
                RecycleBinManager.getInstance().recordDataRestore(infoid);
                if ((is.getUserecords() != null && is.getUserecords().isEmpty() == false) || (is.getSharerecords() != null && is.getSharerecords().isEmpty() == false)) {
                    // When the info has use or share records, the local userecord column is
                    // cleared and each record posted again; addIsLocalRecord and addIsShareRecord
                    // drop the ids, so they are stored as new entries.
                    SQLStorageServiceUser.getInstance().executeSQL("update pips.infopiece set userecord = null where infoid = '" + infoid.replace("'", "''") + "'");
                    if (is.getUserecords() != null && is.getUserecords().isEmpty() == false) {
                        for (UseRecord useRecord : is.getUserecords()) {
                            // getInstance is static, so this reaches the same singleton.
                            this.getInstance().addIsLocalRecord(infoid, useRecord);
                        }
                    }
                    if (is.getSharerecords() != null && is.getSharerecords().isEmpty() == false) {
                        for (ShareRecord shareRecord : is.getSharerecords()) {
                            this.getInstance().addIsShareRecord(infoid, shareRecord);
                        }
                    }
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("tpid", is.getProperty().get("timeperiod"));
                params.put("inhertitle", is.getProperty().get("inhertitle"));
                params.put("infocat", is.getProperty().get("infocat"));
                params.put("semantic", is.getProperty().get("semantic"));
                params.put("isid", infoid);
                params.put("info", is);
                ExplorerSyncManager.getInstance().recordInfoRestore(is, recordTime);
                // The event source is the fixed string OriExplorer rather than a caller object.
                ExplorerListenerManager.getInstance().execute(new ExplorerEvent("OriExplorer", 25, params));
                return true;
            } else {
                log.error("restoreInfoSnippet error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Reads an info without the old zip check.
     */
    public InfoSnippet getInfoSnippet(String infoid, String tpid) {
        return getInfoSnippet(infoid, tpid, false);
    }

    /**
     * Loads one info from the service and assembles it: entity fields, node id fallback, template,
     * MainStruct, persons, Property, rules and, on request, the old zip fix. Returns null on an
     * empty body, an empty array, a failed conversion, a missing template or any exception.
     */
    public InfoSnippet getInfoSnippet(String infoid, String tpid, boolean checkOldZipTodo) {
        long lastTimeMillis = System.currentTimeMillis();
        try {
            StringBuilder url = new StringBuilder();
            url.append("/info/");
            url.append(infoid);
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            PipsResponse response = PipsClientUtil.get(url.toString());
            long currentTimeMillis = System.currentTimeMillis();
            long usetime = currentTimeMillis - lastTimeMillis;
            log.debug("getInfoSnippet get info usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;
            if (PipsUtil.isBodyNotEmpty(response) == true) {
                String jsonret = response.getBody();
                JSONArray array = new JSONArray(jsonret);
                if (array.length() > 0) {
                    // Only the first element of the reply array is used.
                    JSONObject json = (JSONObject) array.get(0);
                    InfoSnippet info = null;
                    info = jConverter.JsonToEntity(json, InfoSnippet.class);
                    if (info == null) return null;


                    // A missing node id is recovered from the first segment of fullpathlist and
                    // also stored as a one-element list '[id]'; an empty fullpathlist gives an
                    // empty id, which is still stored.
                    if (info.getNodeid() == null || info.getNodeid().isEmpty()) {
                        log.debug("info.getNodeid() == null " + info.toString());
                        String nodeidByFullpathlist = getNodeidByFullpathlist(info.getFullpathList());
                        if (nodeidByFullpathlist != null) {
                            info.setNodeid(nodeidByFullpathlist);
                            info.setNodeIdList("[" + nodeidByFullpathlist + "]");
                        }
                    }


                    Istemplate istemplate = null;
                    // A deleted info takes the template id recorded in its recycle-bin entry;
                    // without such an entry the template stays null and null is returned. A live
                    // info uses its node's template.
                    if (info.isDelete() == true) {
                        DeleteRecord recordDel = RecycleBinManager.getInstance().getRecordByDataid(info.getId());
                        if (recordDel != null && recordDel.getTemplateid() != null && recordDel.getTemplateid().isEmpty() == false) {
                            istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormatByTemplateId(recordDel.getTemplateid());
                        }
                    } else {
                        istemplate = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(info.getNodeid());
                    }
                    if (istemplate == null) return null;
                    info.setIstemplate(istemplate);


                    // Structured data arrives as a JSON string in structeddata and is parsed with
                    // the template's mainstruct definition.
                    JSONObject jsonMain = new JSONObject(json.optString("structeddata"));
                    MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(jsonMain, MainStruct.class, istemplate.getMainstructtpl());
                    info.setMainstruct(mainstruct);


                    // Persons are read from the person store by scene ids starting with the info
                    // id, single quotes doubled; for infos whose infocat is a to-do node, PipsUtil
                    // adjusts the destination person name.
                    JSONObject queryPerson = ExplorerPersonManager.getInstance().queryPerson("sceneid like '" + info.getId().replace("'", "''") + "%'");
                    if (queryPerson.optInt("returncode") == 1) {
                        JSONArray optJSONArray = queryPerson.optJSONArray("result");
                        if (null != optJSONArray) {
                            List<JSONObject> list = optJSONArray.getList();
                            if (null != list) {
                                info.setPersons((ArrayList) list);
                                if (PercNodeHelper.isToDoNode(mainstruct.get("infocat").toString())) {//todo数据
                                    PipsUtil.handleTodoDestPersonname(info);
                                }
                            }
                        }
                    }

                    String propertyStr = json.optString("property");
                    // The stored property is used only when its text contains the mainstruct
                    // updatedtime value; otherwise getProperty polls the local table for a newer
                    // one.
                    if (propertyStr == null || propertyStr.isEmpty() || propertyStr.contains(jsonMain.optString("updatedtime")) == false) {
                        propertyStr = getProperty(infoid, jsonMain);
                    }


                    JSONObject jsonPro = new JSONObject(propertyStr);
                    Property property = (Property) jConverter.JsonToEntity(jsonPro, Property.class, istemplate.getPropertytpl());
                    info.setProperty(property);
                    ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
                    ruleEngine.handleGetInfoSnippet(tpid, info);

                    if (checkOldZipTodo == true) {
                        handleOldZipTodo(info);
                    }
                    return info;
                }

            } else {
                log.error("info get error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Fixes the attachment format of older to-do infos stored as zip; only to-do infos with
     * dformat 'zip' are handled. A size of 0 clears dformat. For older infos the zip is
     * downloaded: an image list sets dformat 'imglist', a failed download clears it. Each path
     * that reaches the end saves the info with updateInfoSnippet.
     */
    public void handleOldZipTodo(InfoSnippet info) {
        if (PercNodeHelper.isToDoNode(info.getMainstruct().get("infocat").toString()) == false) return;//不是todo
        String dformat = (String) info.getMainstruct().get("dformat");
        if (dformat == null || dformat.isEmpty()) return;//没有附件
        if ("zip".equals(dformat) == false) return;//不是zip
        // dsize may be absent, a number or numeric text; getInfoUnstruDataSize turns it into a
        // long.
        long dsize = getInfoUnstruDataSize(info.getMainstruct().get("dsize"));
        log.info("handleOldZipTodo dsize=" + dsize + ", infoid:" + info.getId());
        // The age test uses the first travel record's archived time when present, else the create
        // date.
        Date createDate = info.getCreateDate();
        List<TravelRecord> travelrecords = info.getTravelrecords();
        if (travelrecords != null && travelrecords.isEmpty() == false) {
            if (travelrecords.get(0).getArchivedtime() != null) {
                createDate = travelrecords.get(0).getArchivedtime();
            }
        }
        if (dsize == 0) {//原数据被删除或dsize错误
            info.getProperty().put("dformat", "");
            info.getMainstruct().put("dformat", "");
        } else {//原数据存在
            if (OldDataUtil.isOldTodoInfo(createDate) == false) {//以前不存在这种错误数据，所以不用处理
                log.info("handleOldZipTodo: not need update dformat, infoid:" + info.getId());
                return;
            }
            //step1. download zip file
            String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "handle-" + String.valueOf(System.currentTimeMillis()) + "." + dformat;
            // The zip is written to a temp file named handle-<current millis>.zip inside the temp
            // data directory.
            boolean loadUnstruData = loadUnstruData(info.getId(), filepath);
            if (loadUnstruData == true) {
                //setp2. check zip file
                if (OldDataUtil.zipIsImglist(filepath) == false) {
                    // A zip that is not an image list is left as it is, with no update.
                    log.info("handleOldZipTodo zip Not IsImglist," + info.getId());
                    return;
                }
                //step3. update info dformat=imglist
                log.info("handleOldZipTodo zipIsImglist," + info.getId());
                info.getProperty().put("dformat", "imglist");
                info.getMainstruct().put("dformat", "imglist");
                // A format change is recorded as an attachment update for sync, with the info's
                // modify date.
                ExplorerSyncManager.getInstance().recordUnstructUpd(info.getId(), info.getNodeid(), info.getModifyDate());
            } else {
                log.info("handleOldZipTodo loadUnstruData fail," + info.getId());
                info.getProperty().put("dformat", "");
                info.getMainstruct().put("dformat", "");
            }
        }
        log.info("handleOldZipTodo ,start updateInfoSnippet " + info.getId());
        // The fixed info is saved through the normal update path with source OriExplorer, which
        // runs rules, cache, events and sync again.
        updateInfoSnippet(info, "OriExplorer");
    }


    /**
     * Parses the value's string form: null gives 0, 2048 or '2048' gives 2048, and non-numeric
     * text throws NumberFormatException.
     */
    public static long getInfoUnstruDataSize(Object dsize) {
        long ret = 0;
        if (dsize != null)
            ret = Long.parseLong(String.valueOf(dsize));
        return ret;
    }

    private String getNodeidByFullpathlist(String fullpathlist) {

        // A null or empty list yields an empty id. Otherwise '{x}{y}' yields 'x', which
        // PercNodeHelper maps from path to node id; a list without '}' makes substring throw.
        if (fullpathlist == null || fullpathlist.isEmpty()) {
            return "";
        } else {
            // text between the first character and the first '}'
            fullpathlist = fullpathlist.substring(1, fullpathlist.indexOf('}'));
            return PercNodeHelper.getNodeidByPath(fullpathlist);
        }
    }

    /**
     * Polls the local infopiece table for a property whose text contains the mainstruct
     * updatedtime. Up to 20 attempts: 10 ms before the first, 100 ms after each stale result, none
     * after an exception, so the worst case is about 10 + 20 × 100 = 2010 ms plus query time. The
     * last value read is returned even if still stale; an empty one becomes '{}'.
     */
    private String getProperty(String infoid, JSONObject jsonMain) {
        int count = 0;
        String propertyStr = "{}";
        while (count < 20) {
            try {
                if (++count == 1) Thread.sleep(10);
                JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select infoid,property from pips.infopiece where infoid='" + infoid.replace("'", "''") + "'");
                // The first result row is used; a missing row throws, which is logged and followed
                // by another attempt.
                JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
                propertyStr = jsonInfoid.optString("property");
                if (propertyStr.isEmpty() || propertyStr.contains(jsonMain.optString("updatedtime")) == false) {
                    log.info("retry getProperty " + count + " times,failed");
                    Thread.sleep(100);
                    continue;
                } else {
                    log.info("retry getProperty " + count + " times,success");
                    break;
                }
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        if (propertyStr.isEmpty()) propertyStr = "{}";
        return propertyStr;
    }

    /**
     * Uploads an info's attachment file. Null data gives false. An empty path means removal: the
     * attachment is deleted and true returned whatever the delete reports. Otherwise the file must
     * exist, may be swapped for a backup copy, is posted with its directory, name and modify date,
     * and on code 200 the thumbnail and sync log are updated.
     */
    public boolean saveUnstruData(UnstruData data, String nodeId) {
        long lastTimeMillis = 0;
        long currentTimeMillis = 0;
        long usetime = 0;
        try {
            if (data == null) {
                return false;
            }
            if (data.getPath() == null || data.getPath().isEmpty()) {//删除附件
                if (data.getInfoId() != null && data.getInfoId().isEmpty() == false) {
                    deleteUnstruData(data.getInfoId(), true);
                    return true;
                }
                return true;
            }
            File file = new File(data.getPath());
            log.info("start saveUnstruData,filepath:" + data.getPath() + " ,filesize:" + OFileTool.getFileSize(file));
            if (file.exists() == false) {
                log.error("before backup,saveUnstruData error,file not exist:" + data.getPath());
                return false;
            }

            // Backup depends only on the extension: types in the tool manager's unable-new list
            // are uploaded from their original path.
            boolean needBackup = needBackup(data.getPath());
            if (needBackup) {
                lastTimeMillis = System.currentTimeMillis();
                // When backup succeeds the upload uses the copy in the backup directory; a failed
                // backup falls back to the original path.
                String backupFilepath = backupUnstruData(data.getInfoId(), data.getPath());
                if (backupFilepath != null && backupFilepath.isEmpty() == false) {//备份成功
                    log.info("backupUnstruData success,infoid:" + data.getInfoId());
                    file = new File(backupFilepath);
                    data.setPath(backupFilepath);
                } else {
                    log.error("backupUnstruData failed,infoid:" + data.getInfoId());
                }
                currentTimeMillis = System.currentTimeMillis();
                usetime = currentTimeMillis - lastTimeMillis;
                log.debug("0 saveUnstruData backupUnstruData usetime:" + usetime + " ms.");
            }

            // This second existence check also covers the swapped backup path.
            if (file.exists() == false) {
                log.error("before savetopips,saveUnstruData error,file not exist:" + data.getPath());
                return false;
            }

            lastTimeMillis = System.currentTimeMillis();
            // A missing modify date is set to now and written into the data object.
            if (data.getModifyDate() == null) {
                data.setModifyDate(new Date());
            }
            // Original path and name come from the file actually uploaded, so after a backup they
            // name the backup copy; the path part is sent with a trailing separator.
            data.setOrignalFilePath(file.getParent());
            data.setOrignalFileName(file.getName());
            StringBuilder url = new StringBuilder();
            url.append("/data/");
            url.append(data.getInfoId());
            String filepat = data.getOrignalFilePath() + File.separator;
            // updateudata=1 is sent with every upload; postBigBinary carries the file transfer.
            Part[] parts = {new StringPart("token", PipsUserManageService.getInstance().getToken()), new StringPart("originalfilepath", filepat), new StringPart("originalfilename", data.getOrignalFileName()), new StringPart("modifydate", DataStoreUtil.getStringFromDate(data.getModifyDate())), new StringPart("updateudata", "1")};
            PipsResponse response = PipsClientUtil.postBigBinary(url.toString(), parts);
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.debug("1 saveUnstruData saveToPips usetime:" + usetime + " ms.");
            lastTimeMillis = currentTimeMillis;
            if (response.getReturnCode() == 200) {
                // The thumbnail is refreshed before the sync entry; an exception inside
                // updateThumbImage reaches the catch, so the method then returns false after the
                // upload.
                updateThumbImage(data);
                ExplorerSyncManager.getInstance().recordUnstructUpd(data.getInfoId(), nodeId, data.getModifyDate());
                log.info("complete saveUnstruData");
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
     * Example: 'report.DOCX' is checked as 'docx'; a path without extension gives false. Any
     * extension not in the list gives true, including when the list is null or empty.
     */
    public boolean needBackup(String filePath) {
        String extensionName = OFileTool.getExtensionName(filePath);
        if (extensionName == null || extensionName.isEmpty()) {//错误的文件路径
            log.info("error filePath when check needBackup :" + filePath);
            return false;
        }
        List<String> unableNewTypes = ToolManager.getToolManager().getUnableNewExtensions();
        if (unableNewTypes != null && unableNewTypes.isEmpty() == false) {//不能版本管理的格式
            if (unableNewTypes.contains(extensionName.toLowerCase())) {//不能版本管理的格式
                log.info("filetype " + extensionName + " does not need backup.");
                return false;
            }
        }
        return true;
    }

	// 数据转换器

	// 日志

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote, e.g. a'b becomes a''b; null becomes the text 'null' through
		// String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}


	/**
	 * 更新/保存缩略图信息到数据库
	 * 
	 * @param unstruData
	 */
	private void updateThumbImage(UnstruData unstruData) throws Exception {
		// 判断文件类型，看是否需要生成缩略图
		String path = unstruData.getPath();
		// The thumbnail and icon calls are given the path with the platform's separator
		// ("C:/a/b.jpg" becomes "C:\a\b.jpg" on Windows; with a backslash here the file was not found).
		path = path.replace("/", File.separator);
		
		// Makes a thumbnail for supported files and stores it per info id. HEIC images are scaled
		// to 256 by 256; others, or a HEIC scale that returns null, use the largest shell icon.
		// The row id comes from the thumbnail cache, else from a store query; a new row is created
		// when none exists, otherwise the row is updated, and the cache is refreshed only when the
		// store returns a non-empty result.
		if (!WinShellTool.isEnableThumbnail(path)) {
			return;
		}
		long tSta = System.currentTimeMillis();

		//生成缩略图：大小：256*256
		File file = new File(path);
		BufferedImage img = null;
		if (ImageUtils.isHeicFormat(file)) {
			img = ImageUtils.thumbnailImage(file, 256, 256, false);
		}
		if (img == null) {
			img = FileIconUtil.getMaxIcon(path, false);
		}
		if (img != null) {
			//获取缩略图数据
			ThumbImage thumbImage = new ThumbImage();
			thumbImage.setIsid(unstruData.getInfoId());
			byte[] imgData = OFileTool.imageToBytes(img);
			thumbImage.setThumbImage(imgData);

			//数据缓存中获取ThumbImage对象,用于更新id
			Object objFromCache = ThumbImageCache.getObjFromCache(unstruData.getInfoId());
			if (objFromCache == null) {
				// 查询数据库中是否存在
				String condition = "isid ='" + escapeSqlLiteral(unstruData.getInfoId()) + "'";
				JSONObject resQuery = ExplorerThumbImageManager.getInstance().queryThumbImage(condition);
				// Without a cached entry the store is queried by isid; a null result or a null
				// first element counts as no row.
				JSONArray resultObjects = null;
				Object objResult = resQuery.get("result");
				if (objResult != null) {
					resultObjects = (JSONArray) objResult;
				}
				//判断是否存在
				if (resultObjects == null || resultObjects.isNull(0)) {
					// 插入数据库
					JSONObject resthmb = ExplorerThumbImageManager.getInstance().createThumbImage(thumbImage);
					// The create call's result is the new row id; only a non-empty one is set on
					// the object and cached.
					String id = resthmb.optString("result");
					if (!id.isEmpty()) { // 创建成功时,更新到缓存
						// 设置id
						thumbImage.setId(id);
						//缓存
						ThumbImageCache.putObjToCache(unstruData.getInfoId(), thumbImage);
					}
				} else { //存在
					// The first existing row supplies the id, so the update overwrites that row.
					List<ThumbImage> thframes = resultObjects.getList();
					if (thframes != null && !thframes.isEmpty()) {
						thumbImage.setId(thframes.get(0).getId());
					}
					// 更新到数据库
					JSONObject resthmb = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
					String id = resthmb.optString("result");
					if (!id.isEmpty()) { // 更新成功时,更新到缓存
						ThumbImageCache.putObjToCache(unstruData.getInfoId(), thumbImage);
					}
				}
			} else { // 存在
				ThumbImage thframe = (ThumbImage) objFromCache;
				// A cached entry supplies the id directly, skipping the query.
				thumbImage.setId(thframe.getId());

				// 更新到数据库
				JSONObject resthmb = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
				String id = resthmb.optString("result");
				if (!id.isEmpty()) { // 更新成功时,更新到缓存
					ThumbImageCache.putObjToCache(unstruData.getInfoId(), thumbImage);
				}
			}
		
		}		
		long tFi = System.currentTimeMillis();
		long tCost= tFi-tSta;
		log.debug("2 saveUnstruData updateThumbImage usetime:"+tCost+" ms.");
	}

	/**
	 * 删除数据文件实体
	 * 
	 * @param infoid
	 * @return
	 */
	public boolean deleteUnstruData(String infoid,  boolean isrecord) {
		// Deletes an info's attachment on the service and locally. An info that is neither cached
		// nor trashed, or has no attachment row, counts as done and gives true. On a non-200 reply
		// nothing local changes and false is returned; otherwise backup files, the optional sync
		// record and the thumbnail cache entry and row are removed.
		try {
			// 检查是否已被删除
			ExplorerDataCache cache = ExplorerDataCache.getInstance();
			Object objCache = cache.getInfoSelectById(infoid);
			if (objCache == null) {
				if (!cache.isTrashed(infoid)) {
					return true;
				}
			}
			// 检查数据是否存在
			if (!existUnstruData(infoid)) {
				return true;
			}
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append("/data?token=");
			sbUrl.append(PipsUserManageService.getInstance().getToken());
			sbUrl.append("&infoid=");
			sbUrl.append(infoid);

			// 提交数据删除
			PipsResponse responseSave = PipsClientUtil.deleteBigBinary(sbUrl
					.toString());
			if (responseSave.getReturnCode() != 200) {
				log.error("data delete error:" + responseSave.getReturnMsg());
				return false;
			}
			//删除备份数据文件
			this.deleteBackupUnstruData(infoid);
			//记录删除
			if(isrecord){
				ExplorerSyncManager.getInstance().recordUnstructDel(infoid,new Date());
			}
			//清除缩略图
			ThumbImageCache.removeObjFromCache(infoid);
			String condition = "isid ='" + escapeSqlLiteral(infoid) + "'";
			ExplorerThumbImageManager.getInstance().deleteThumbImage(condition);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return false;
		}
		return true;
	}

	/**
	 * 是否存在数据文件
	 * 
	 * @param infoid
	 * @return
	 */
	public boolean existUnstruData(String infoid) {
		// Looks for an unstructeddata row of the info; a failed query and no rows both give false,
		// the first also logging an error.
		JSONObject results = SQLStorageFactory.getService(DataBaseType.USER).query("pips.unstructeddata",
						"sno", "infoid='" + escapeSqlLiteral(infoid) + "'", "");
        Integer retCode = results.optInt("returncode");
        if(retCode != 1){
            log.error("data get error:" + results.optString("returnmsg"));
            return false;
        }
        JSONArray result = results.optJSONArray("result");
		if (result == null || result.length()<1) {
			log.info("data not exist in db,infoid="+infoid);
			return false;
		}
		return true;
	}
	/**
	 * 获取，数据文件实体
	 * 
	 * @param infoid
	 * @return
	 */
	public UnstruData getUnstruData(String infoid) {
		// Reads the first unstructeddata row of the info into an UnstruData; null on a failed
		// query, no row or a failed conversion.
		JSONObject results = SQLStorageFactory.getService(DataBaseType.USER).query("pips.unstructeddata",
				"sno,infoid,originalfilename,originalfilepath,modifydate,datasize", "infoid='" + escapeSqlLiteral(infoid) + "'", "");
		Integer retCode = results.optInt("returncode");
		if(retCode != 1){
			log.error("getUnstruData error:" + results.optString("returnmsg"));
			return null;
		}
		JSONArray result = results.optJSONArray("result");
		if (result == null || result.length()<1) {
			log.info("data not exist in db,infoid="+infoid);
			return null;
		}
		JSONObject json = result.optJSONObject(0);
		Object obj = jConverter.JsonToEntity(json, UnstruData.class);
		if(obj != null){
			return (UnstruData)obj;
		}
		return null;
	}

	/**
	 * 下载数据文件，保存到本地文件
	 * 
	 * @param infoid 数据实体id
	 * @param filepath 本地文件路径
	 * 
	 */
	public boolean loadUnstruData(String infoid,  String filepath) {
		// Fetches an info's attachment to filepath. Without an attachment row the local backup is
		// tried instead. The service call passes the target directory and name; afterwards the
		// file at filepath is checked, and a zero-length file is replaced from a non-empty backup
		// when one exists.
		try {
			if(infoid == null || infoid.isEmpty()){
				return false;
			}
			if(filepath == null || filepath.isEmpty()){
				return false;
			}
			File file = new File(filepath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// 检查数据是否存在
			if (!this.existUnstruData(infoid)) { 
				//检查备份文件是否存在
				boolean loadBackup = this.loadBackupUnstruData(infoid,filepath);
				if(loadBackup){
					log.info("loadBackupUnstruData success in local backup dir,infoid="+infoid);
					return true;
				}else{
					log.info("data not exist in local backup dir,infoid="+infoid);
					return false;
				}
			}
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append("/data?token=");
			sbUrl.append(PipsUserManageService.getInstance().getToken());
			sbUrl.append("&infoid=");
			sbUrl.append(infoid);
			
			sbUrl.append("&originalfilepath=");
			sbUrl.append(URLEncoder.encode(file.getParent(),"utf-8"));
			
			// The separator is appended after the encoded directory, matching the trailing
			// separator saveUnstruData sends.
			sbUrl.append(URLEncoder.encode(File.separator,"utf-8"));
			sbUrl.append("&originalfilename=");
			sbUrl.append(URLEncoder.encode(file.getName(),"utf-8"));
				
			PipsResponse response = PipsClientUtil.getBigBinary(sbUrl.toString());

			if (response.getReturnCode() != 200) {
				log.error("data get error:" + response.getReturnMsg());
				return false;
			}
			// A zero-length result with no usable backup is still returned as true.
			if( file.exists() && file.length() ==0){
				//文件或数据实体可能有错误！
				log.info("loadUnstruData filesize is 0,infoid="+infoid);
				//检查备份文件是否存在，并尝试还原
				String extname = OFileTool.getExtensionName(filepath);
				// The backup name is the info id plus the target's extension, e.g. id.pdf, the
				// same form backupUnstruData writes.
				String filenameBackup = DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA	+ infoid + "." + extname;
				File fileBak = new File(filenameBackup);
				if (fileBak.exists() && fileBak.length() > 0) { 
					log.info("filesie is 0,backup filesize is "+fileBak.length());
					boolean loadBackup = this.loadBackupUnstruData(infoid,filepath);
					if(loadBackup){
						log.info("filesie is 0,loadBackupUnstruData success in local backup dir");
						return true;
					}else{
						log.error("filesie is 0,loadBackupUnstruData failed");
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return false;
		}
	}

	/**
	 * 备份数据文件：仅文件备份，不进行网络上传
	 * 
	 * @param filepathSrc 数据文件实体路径
	 * 
	 */
	public String backupUnstruData(String infoid, String filepathSrc) {
		// Copies the file to the backup directory as <infoid>.<ext>, using the same name each time
		// for that id and extension, and returns the new path. No extension or a copy failure
		// gives null.
		InputStream input = null;
		try {
			File file = new File(filepathSrc);
			String extname = OFileTool.getExtensionName(filepathSrc);
			if(extname == null || extname.isEmpty()){
				return null;//不存在文件格式后缀，不进行备份
			}
			String filenameBackup = DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA	+ infoid + "." + extname;
			File filedirBackup = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
			if (!filedirBackup.exists()) {
				filedirBackup.mkdirs();
			}
			//备份文件：直接文件复制
			OFileTool.copyFile(file, new File(filenameBackup));
			
			return filenameBackup;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				log.error(OriLog.logStack(e));
			}
		}
	}
	
	/**
	 * 还原数据文件：从备份文件中获得还原文件，并复制该备份文件为新的还原数据文件
	 * 
	 * @param filepathDest 还原后的数据文件路径
	 * 
	 */
	public boolean loadBackupUnstruData(String infoid, String filepathDest) {
		// Copies the first file in the backup directory whose name contains the info id to
		// filepathDest. File order from listFiles is not defined, so with several backups of one
		// id any of them may be picked. A null or empty id, or no match, gives false.
		InputStream input = null;
		boolean ret = false;
		if(infoid == null || infoid.isEmpty() ){
			//ret参数错误
			return ret;
		}
		File dirdata = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
		if (!dirdata.exists()) {
			dirdata.mkdirs();
		}
		File fileNew = new File(filepathDest);
		if (!fileNew.getParentFile().exists()) {
			fileNew.getParentFile().mkdirs();
		}
		File[] listFiles = dirdata.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].getName().contains(infoid)) {
				try {
					if (listFiles[i].isFile()) {
						//直接文件复制
						OFileTool.copyFile(listFiles[i], fileNew);
						ret = true;
						return ret;
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
					ret = false;
					return ret;
				} finally {
					try {
						if (input != null) {
							input.close();
						}
					} catch (IOException e) {
						log.error(OriLog.logStack(e));
					}
				}
			}
		}
		return ret;
	}
	/**
	 * 删除备份数据文件：
	 * 
	 * @param infoid 数据实体id
	 * 
	 */
	public boolean deleteBackupUnstruData(String infoid) {
		// Deletes every backup file whose name contains the info id. The result reflects only the
		// last deletion tried: two matches where the second fails give false, and no match gives
		// false.
		boolean ret = false;
		if(infoid == null || infoid.isEmpty() ){
			//ret参数错误
			return ret;
		}
		File dirdata = new File(DordeniaDataUtils.DIR_DORDENIA_BACKUP_ISDATA);
		if (!dirdata.exists()) {
			dirdata.mkdirs();
		}
		File fileDel = null;
		File[] listFiles = dirdata.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].getName().contains(infoid)) {
				fileDel = listFiles[i];
				if (fileDel != null && fileDel.exists()) {
					ret = fileDel.delete();
				}
			}
		}
		return ret;
	}

	/**
	 * 获取某节点下的所有信息实体
	 * 
	 * @param nodeid
	 * @return
	 */
	public List<InfoSnippet> getInfoByNode( String nodeid ) {
		// Loads all infos of a node from the service, attaching template, MainStruct and Property
		// to each. Unlike getInfoSnippet it does not check property freshness, load persons or run
		// rules. An empty body, an empty array or an exception gives null.
		try {
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append("/infobynode/");
			sbUrl.append("?token=");
			sbUrl.append(PipsUserManageService.getInstance().getToken());
			sbUrl.append("&nodeid=");
			sbUrl.append(nodeid);
			PipsResponse response = PipsClientUtil.get(sbUrl.toString());
			if (!PipsUtil.isBodyNotEmpty(response)) {
				log.error("infobynode error:" + response.getReturnMsg());
				return null;
			}
			String jsonret = response.getBody();
			JSONArray arjson = new JSONArray(jsonret);
			if(arjson.length()<=0){
				return null;
			}
			JSONObject json = null;
			InfoSnippet info = null;
			JSONObject jsonMain = null;
			JSONObject jsonPro = null;
			List<InfoSnippet> listinfo = new ArrayList<InfoSnippet>();
			for (int i = 0; i < arjson.length(); i++) {
				//信息判断是否添加
				json = (JSONObject) arjson.get(i);
				info = jConverter.JsonToEntity(json,
						InfoSnippet.class);
				if (info != null) {
					// 获取信息模板
					Istemplate istemplate = ExplorerTemplateManager
							.getInstance()
							.getInfoSnippetFormat(info.getNodeid());
					info.setIstemplate(istemplate);

					// 结构化数据转换为MainStruct
					jsonMain = new JSONObject(json.optString("structeddata"));
					MainStruct mainstruct = (MainStruct) jConverter
							.JsonToEntity(jsonMain, MainStruct.class,
									istemplate.getMainstructtpl());
					info.setMainstruct(mainstruct);

					// json属性转换为Property
					jsonPro = new JSONObject(json.optString("property"));
					Property property = (Property) jConverter.JsonToEntity(
							jsonPro, Property.class, istemplate.getPropertytpl());
					info.setProperty(property);
					listinfo.add(info);
				}
			}
			return listinfo;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		}
	}
	
	/**
	 * 信息片段查询
	 * 
	 * @param fieldlists
	 *            查询字段列表
	 * @param condition
	 *            查询条件
	 * @param tpid
	 * @param loadPerson
	 *            是否加载相关人员
	 * @return
	 */
	public List<InfoSnippet> lookInfosnippets(String fieldlists, String condition,
			String tpid, boolean loadPerson) {
		// Queries the local infopiece table and builds snippets row by row; a failed query or no
		// rows gives null. Each row gets its node's template, MainStruct and Property, the latter
		// re-read through getProperty when stale, so a stale row can add about two seconds.
		// Persons are loaded when asked; rules run last. A row that throws is logged and left out.
		JSONObject results = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", fieldlists, condition, "");
		Integer retCode = results.optInt("returncode");
		if (retCode != 1) {
			return null;
		}
		try {	
			JSONArray resultObjects = results.optJSONArray("result");
			if(resultObjects.length()<=0){
				return null;
			}
			InfoSnippet infosnippet = null;
			JSONObject json = null;
			JSONObject jsonMain = null;
			JSONObject jsonPro = null;
			List<InfoSnippet> listinfo = new ArrayList<InfoSnippet>();
			for (int i = 0; i < resultObjects.length(); i++) {
					try {

					// 信息判断是否添加
					json = (JSONObject) resultObjects.get(i);
					infosnippet = jConverter.JsonToEntity(json,
							InfoSnippet.class);
					if (infosnippet != null) {
						// 获取信息模板
						Istemplate istemplate = ExplorerTemplateManager
								.getInstance().getInfoSnippetFormat(
										infosnippet.getNodeid());
						infosnippet.setIstemplate(istemplate);
						// 结构化数据转换为MainStruct
						jsonMain = new JSONObject(
								json.optString("structeddata"));
						MainStruct mainstruct = (MainStruct) jConverter
								.JsonToEntity(jsonMain, MainStruct.class,
										istemplate.getMainstructtpl());
						infosnippet.setMainstruct(mainstruct);
						// json属性转换为Property
						String propertyStr = json.optString("property");
						if (propertyStr == null || propertyStr.isEmpty()
								|| !propertyStr.contains(jsonMain.optString("updatedtime"))) {
							propertyStr = this.getProperty(infosnippet.getId(), jsonMain);
						}
						jsonPro = new JSONObject(propertyStr);

						Property property = (Property) jConverter.JsonToEntity(
								jsonPro, Property.class,
								istemplate.getPropertytpl());
						infosnippet.setProperty(property);

						// 加载相关人员
						if(loadPerson){
							JSONObject jsonquery = ExplorerPersonManager.getInstance().queryPerson("sceneid like '"+escapeSqlLiteral(infosnippet.getId())+"%'");
							if(jsonquery.optInt("returncode") == 1){//获取人员列表
								JSONArray optJSONArray = jsonquery.optJSONArray("result");
								if(optJSONArray != null){
									ArrayList list = optJSONArray.getList();
									if(list != null){//加入infoid对应的人员信息
										infosnippet.setPersons(list);
										if(PercNodeHelper.isToDoNode(mainstruct.get("infocat").toString())){
											PipsUtil.handleTodoDestPersonname(infosnippet);
										}
									}
								}
							}
						}
						//规则处理			
						ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
						ruleEngine.handleGetInfoSnippet(tpid,infosnippet);
						ruleEngine = null;
						// 添加到结果集合
						listinfo.add(infosnippet);
					}
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			}
			return listinfo;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		}
	}
	/**
	 * 信息查询：信息条目列表查询
	 * 
	 * @param condition
	 *            查询条件
	 * @param tpid
	 * @param page
	 *            页次
	 * @param nPerpage
	 *            每页条数
	 * @return
	 */
	public List<IsView> lookISLists(String condition, String tpid, Integer page,
			Integer nPerpage) {
		// Lists infos as IsView rows for a condition, defaulting to '1=1'. Paging appends limit
		// and offset to the condition when both values are non-zero: page 3 with 20 per page gives
		// 'limit 20 offset 40'. Failures give an empty list, never null.
		List<IsView> list = new ArrayList<IsView>();
		try {	
			if (condition == null || condition.isEmpty()) {
				condition = "1=1";
			}
			if(page != 0 && nPerpage != 0){ //分页
				condition = condition.concat(" limit "+nPerpage+" offset "+(page-1)*nPerpage);
			}
			
			// 查询条目list
			List<InfoSnippet> infosnippets = this.lookInfosnippets("*", condition, tpid, false);
			
			if (infosnippets == null || infosnippets.isEmpty()) {
				return list;
			}
			IsView isview = null;
			InfoSnippet info = null;
			for (int i = 0; i < infosnippets.size(); i++) {
				info = infosnippets.get(i);
				// 创建left entity
				isview = this.transformInfoSnippet(info);
				if (isview != null) {
					// 添加到结果集合
					list.add(isview);
				}
			}

			return list;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return list;
		}
	}
	/**
	 * 转换InfoSnippet对象为IsView对象
	 * @param info
	 * @return
	 */
	public IsView transformInfoSnippet(InfoSnippet info){
		// Builds the flat view of an info used in lists: ids, paths, title, group data, serial
		// numbers, life and category paths, creator and selected properties. Any exception gives
		// null.
		IsView isview = null;
		try {
			// 创建left entity
			isview = new IsView();
			isview.setId(info.getId());
			isview.put("id",info.getId());
			isview.put("nodeid", info.getNodeid());
			isview.put("fullpathlist", info.getFullpathList());
			isview.put("localtitle", info.getLocaltitle());
			// timeperiod is always 1 and infotype starts at 0; a version group sets 2, a serial
			// group sets 1, and since the serial check runs last it wins when both ids are set.
			isview.put("timeperiod", 1);
			isview.put("infotype", 0); //默认:普通信息
			//信息类型判断
			if (info.getVersionGroupId() != null
					&& !info.getVersionGroupId().isEmpty()) { //版本组成员
				isview.put("versiongroupid", info.getVersionGroupId());
				isview.put("infotype", 2);
				isview.setIsViewType(IsView.IsViewType.VERSION_MEMBER);
			} 
			if (info.getSerialGroupId() != null
					&& !info.getSerialGroupId().isEmpty()) { //系列信息成员
				isview.put("serialgroupid", info.getSerialGroupId());
				isview.put("infotype", 1);
				isview.setIsViewType(IsView.IsViewType.SERIAL_MEMBER);
			}
			isview.put("serialno", info.getSerialNo());
			isview.put("sortnum", info.getSortnum());
			//原串行号
			Object objSer = info.getMainstruct().get("serialno");
			// oriserialno is the mainstruct serialno parsed as an int; non-numeric text throws and
			// the whole view becomes null.
			if(objSer!=null){
				isview.put("oriserialno", Integer.parseInt(objSer.toString()));
			}
			isview.put("version", info.getVersionName());
			//生命轨迹和业务性质
			String fullpathList = info.getFullpathList();
			// life path from node
			List<String> listLifePath = PercNodeHelper.parseNodePathList(fullpathList,
					"}");
			// The full path is split at '}' into node paths, from which the life path and category
			// path are derived.
			if(listLifePath != null){
				isview.put("inhertitle",PercNodeHelper.getLifePath(listLifePath));
				isview.put("infocat",PercNodeHelper.getInfoCatPath(listLifePath));
			}		
			isview.put("creator", info.getCreator());
			if(info.getProperty() != null){
				isview.put("archivedtime", info.getProperty().get("archivedtime"));
				isview.put("createdtime", info.getProperty().get("createdtime"));
				isview.put("updatedtime", info.getProperty().get("updatedtime"));
				// dformat and dsize are copied only when both are present; otherwise the view
				// shows no attachment with size 0.
				if (info.getProperty().get("dformat") != null
						&& info.getProperty().get("dsize") != null) {
					//文件格式为html的预览按照网页显示,所以设置为:htmlx,在前端判断时特殊处理。
					if(info.getProperty().get("dformat").equals("html")){
						isview.put("dformat","htmlx");
					}else{
						isview.put("dformat", info.getProperty().get("dformat"));
					}
					isview.put("dsize", info.getProperty().get("dsize"));
				} else {
					//没有附件
					isview.put("dformat","");
					isview.put("dsize",Long.valueOf("0"));
				}
				
				if(info.getProperty().get("affipersonal")!=null){
					isview.put("affipersonal", info.getProperty().get("affipersonal"));
				}
			}
			
			return isview;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return null;
		}
	}


	/**
	 * Counts annotation values matching val among non-deleted infos, optionally for one annotation
	 * name, ordered by count then value. pageNum is used directly as the row offset: pageNum 20
	 * with numPerPage 10 returns rows 21 to 30. A failed query gives null; no rows or an exception
	 * give an empty list.
	 */
	public List<GlobalAnnotation> likeSelectAnnotations(String name, String val, int pageNum, int numPerPage) {
		SQLStorageService service = SQLStorageFactory.getService(DataBaseType.USER);
		List<GlobalAnnotation> annos = new ArrayList<GlobalAnnotation>();
		try {
			JSONObject query = null;
			StringBuilder sql = new StringBuilder();
			sql.append("select name,val,count(val) resultcount from (");
			sql.append("select a.* from pips.annotationrecordview a where infoid in (select infoid from pips.infopiece i where i.deleteflag=0)");
			sql.append(") t1 where ");
			if(name != null && !name.isEmpty()){
				sql.append("name='");
				sql.append(name.replace("'", "''"));
				sql.append("' and ");
			}
			sql.append("val like '%");
			sql.append(DataStoreUtil.sqlEscapeLikeSelect(val));
			sql.append("%'");
			// val is escaped by sqlEscapeLikeSelect and the LIKE declares '/' as its escape
			// character.
			sql.append(" escape '/' ");
			sql.append(" group by name,val order by resultcount desc,val asc");
			// Paging is added when either value is non-zero, so numPerPage 0 with a non-zero
			// pageNum gives limit 0.
			if (pageNum != 0 || numPerPage != 0) {
				sql.append(" limit ").append(numPerPage);
				sql.append(" offset ").append(pageNum);
			}
			query = service.executeSQL(sql.toString());
			if (query.optInt("returncode") == 1) {
				JSONArray results = query.optJSONArray("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						GlobalAnnotation JsonToEntity = jConverter.JsonToEntity(results.getJSONObject(i), GlobalAnnotation.class);
						if(JsonToEntity != null){
							annos.add(JsonToEntity);
						}
					}
					return annos;
				}
			} else {
				log.error("likeSelectAnnotations error:"
						+ query.optString("returnmsg"));
				return null;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return annos;
		}

		return annos;
	}

	/**
	 * Reads annotationrecordview rows for a raw condition; null on a failed query, an empty list
	 * on no rows or an exception.
	 */
	public List<GlobalAnnotation> lookGlobalAnnotations(String cond, String tpid) {
		SQLStorageService service = SQLStorageFactory.getService(DataBaseType.USER);
		List<GlobalAnnotation> annos = new ArrayList<GlobalAnnotation>();
		try {
			JSONObject query = service.query("pips.annotationrecordview", "*",
					cond, "");
			if (query.optInt("returncode") == 1) {
				JSONArray results = query.optJSONArray("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						GlobalAnnotation JsonToEntity = jConverter.JsonToEntity(results.getJSONObject(i), GlobalAnnotation.class);
						if(JsonToEntity != null){
							annos.add(JsonToEntity);
						}				
					}
					return annos;
				}
			} else {
				log.error("lookGlobalAnnotations error:"
						+ query.optString("returnmsg"));
				return null;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return annos;
		}

		return annos;
	}

	/**
	 * Collects up to numPerPage distinct event types containing val from non-deleted infos whose
	 * fullpathlist contains the literal [1101]. Rows with both eventtype and eventtime in their
	 * structured data are gathered, sorted by event time newest first, then filtered. numPerPage 0
	 * gives an empty list; a negative value sets no cap.
	 */
	public List<String> fetchSocialRecordEventType(String val, int numPerPage) {
		SQLStorageService service = SQLStorageFactory
				.getService(DataBaseType.USER);
		List<String> list = new ArrayList<String>();
		try {
			JSONObject resultObject = null;
			StringBuilder cond = new StringBuilder();
			cond.append("deleteflag=0");
			cond.append(" and fullpathlist like '%[1101]%'");
			cond.append(" order by modifydate desc");
			resultObject = service.query("pips.infopiece",
					"infoid,localtitle,nodeid,structeddata", cond.toString(),
					"");
			if (resultObject.optInt("returncode") == 1) {
				JSONArray results = resultObject.optJSONArray("result");
				if (results != null && results.length() > 0) {
					List<JSONObject> hasEventtypeList = new ArrayList<JSONObject>();
					// list is still empty while this loop runs, so its size test only stops the
					// loop when numPerPage is 0.
					for (int i = 0; i < results.length()
							&& list.size() != numPerPage; i++) {
						JSONObject jsonInfo = results.getJSONObject(i);
						JSONObject jsonMain = new JSONObject(
								jsonInfo.optString("structeddata"));
						String eventtype = jsonMain.optString("eventtype");
						String eventtime = jsonMain.optString("eventtime");
						if (!eventtype.isEmpty() && !eventtime.isEmpty()) {
							JSONObject json = new JSONObject();
							json.put("eventtype", eventtype);
							json.put("sortTime",
									DataStoreUtil.getDateFromString(eventtime));
							hasEventtypeList.add(json);
						}
					}
					Collections.sort(hasEventtypeList,
							new Comparator<JSONObject>() {
								@Override
								public int compare(JSONObject o1, JSONObject o2) {
									try {
										Date date1 = (Date) o1.get("sortTime");
										Date date2 = (Date) o2.get("sortTime");
										// The reversed comparison puts the newest first; an
										// exception treats the pair as equal.
										return date2.compareTo(date1);
									} catch (Exception ex) {
										log.error(OriLog.logStack(ex));
										return 0;
									}
								}
							});
					for (int i = 0; i < hasEventtypeList.size()
							&& list.size() != numPerPage; i++) {
						JSONObject jsonInfo = hasEventtypeList.get(i);
						String eventtype = jsonInfo.optString("eventtype");
						if (eventtype.contains(val) && !list.contains(eventtype)) {
							list.add(eventtype);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Failures are logged and whatever was gathered so far is returned.
			log.error(ex);
		}

		return list;
	}

	/**
	 * Returns up to numPerPage distinct values of one mainstruct field that contain val, from
	 * non-deleted infos whose structured data contains val and whose fullpathlist contains the
	 * given fragment, most recently modified first.
	 */
	public List<String> fetchMainstructField(String fullpathlistLike,
			String fieldname, String val, int numPerPage) {
		SQLStorageService service = SQLStorageFactory
				.getService(DataBaseType.USER);
		List<String> list = new ArrayList<String>();
		try {
			JSONObject resultObject = null;
			StringBuilder cond = new StringBuilder();
			cond.append("deleteflag=0");
			cond.append(" and structeddata like '%")
					.append(DataStoreUtil.sqlEscapeLikeSelect(val))
					.append("%'");
			cond.append(" and fullpathlist like '%")
					.append(fullpathlistLike.replace("'", "''"))
					.append("%'");
			cond.append(" order by modifydate desc");
			resultObject = service.query(
					"pips.infopiece",
					"infoid,localtitle,nodeid,structeddata,modifydate",
					cond.toString(), "");
			if (resultObject.optInt("returncode") == 1) {
				JSONArray results = resultObject.optJSONArray("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length()
							&& list.size() != numPerPage; i++) {
						JSONObject jsonInfo = results.getJSONObject(i);
						JSONObject jsonMain = new JSONObject(
								jsonInfo.optString("structeddata"));
						String eventtype = jsonMain.optString(fieldname);
						// A row counts only when the field itself contains val, not just some
						// other part of the structured data.
						if (!eventtype.isEmpty() && eventtype.contains(val)
								&& !list.contains(eventtype)) {
							list.add(eventtype);
						}
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex);
		}

		return list;
	}

	/**
	 * Suggests words matching val. With an empty name or 'localtitle' it groups non-deleted info
	 * titles by count and latest modify date, optionally limited to the node's life or category
	 * branch; otherwise it groups values of the named annotation by count. Paging uses pageNum as
	 * a raw offset, as in likeSelectAnnotations. Failures give the list gathered so far.
	 */
	public List<AssociationWord> fetchAssociateWords(String val, String name,
			String tpid, String nodeid, int pageNum, int numPerPage) {
		SQLStorageService service = SQLStorageFactory
				.getService(DataBaseType.USER);
		List<AssociationWord> list = new ArrayList<AssociationWord>();
		try {
			if (tpid == null || tpid.isEmpty()) {
				tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
			}
			JSONObject resultObject = null;
			StringBuilder cond = new StringBuilder();
			val = DataStoreUtil.sqlEscapeLikeSelect(val);
			if (name.length() == 0 || name.equals("localtitle")) {
				cond.append("localtitle like '%");
				cond.append(val);
				cond.append("%'");
				cond.append(" escape '/' ");
				cond.append("and deleteflag=0");
				if (nodeid != null && !nodeid.isEmpty()) {
					Percnode node = ExplorerDataCache.getInstance().getNodeOwn(
							nodeid);
					if (node != null) {
						String lifepath = PercNodeHelper.getLifePath(node
								.getFullPathList());
						String infocatpath = PercNodeHelper
								.getInfoCatPath(node.getFullPathList());
						// Both paths are cut to level 2, so any info under either branch
						// containing the node matches, not just infos of the node itself.
						String lifepathLevel1 = PercNodeHelper.cutPathByLevel(
								lifepath, 2);
						String infocatpathLevel1 = PercNodeHelper
								.cutPathByLevel(infocatpath, 2);
						cond.append("and (fullpathlist like '%")
								.append(lifepathLevel1).append("%'")
								.append(" or fullpathlist like '%")
								.append(infocatpathLevel1).append("%'")
								.append(")");
					}
				}
				cond.append(" group by localtitle order by resultcount desc,maxModifydate desc");
				if (pageNum != 0 || numPerPage != 0) {
					cond.append(" limit ").append(numPerPage);
					cond.append(" offset ").append(pageNum);
				}
				resultObject = service
						.query("pips.infopiece",
								"localtitle,"
										+ "max(modifydate) maxModifydate,"
										+ "count(localtitle) resultcount",
								cond.toString(), "");

			} else {
				cond.append("name='");
				cond.append(name.replace("'", "''"));
				cond.append("' and ");
				cond.append("val like '%");
				cond.append(val);
				cond.append("%'");
				cond.append(" escape '/' ");
				cond.append(" group by val order by resultcount desc");
				if (pageNum != 0 || numPerPage != 0) {
					cond.append(" limit ").append(numPerPage);
					cond.append(" offset ").append(pageNum);
				}
				resultObject = service.query("pips.annotationrecordview",
						"val,count(val) resultcount", cond.toString(), "");

			}
			if (resultObject.optInt("returncode") == 1) {
				JSONArray results = resultObject.optJSONArray("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						AssociationWord word = jConverter
								.JsonToEntity(results.getJSONObject(i),
										AssociationWord.class);
						list.add(word);
					}
					return list;
				}
			}
		} catch (Exception ex) {
			log.error(ex);
		}

		return list;
	}

	/**
	 * Reads one node, with its id normalized by PipsUtil.getNodeId, or all nodes when no id is
	 * given, optionally for a tpid. Returns the converted list, or null on an empty body or an
	 * exception.
	 */
	public List<Percnode> getPercNode(String tpid, String nodeid) {
		List<Percnode> nodeList = null;
		try {
			StringBuilder url = new StringBuilder();
			url.append("/node");
			if (nodeid != null && !nodeid.isEmpty()) {
				url.append("/");
				url.append(PipsUtil.getNodeId(nodeid));
				url.append("?");
			} else {
				url.append("?");
			}
			url.append("token=").append(
					PipsUserManageService.getInstance().getToken());
			if (tpid != null && !tpid.isEmpty()) {
				url.append("&tpid=").append(tpid);
			}
			PipsResponse response = PipsClientUtil.get(url.toString());
			if (PipsUtil.isBodyNotEmpty(response)) {
				nodeList = new ArrayList<Percnode>();
				JSONArray array = new JSONArray(response.getBody());
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					Percnode percnode = jConverter.JsonToEntity(obj,
							Percnode.class);
					if (percnode != null) {
						nodeList.add(percnode);
					}
				}
				return nodeList;
			}
			log.error("node get error:" + response.getReturnMsg());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return null;
	}

	// 先提交到pips,再进行本地cache，再处理其他的对象
	public boolean addPercNode(Percnode percnode) {
		// Creates a node on the service first, then caches it, records it for sync, adds it to its
		// parent's template and fires event 11 with locate true. The reply body is the new sno,
		// parsed as an int and put into the node JSON before caching; a non-numeric body throws
		// and gives false.
		try {
			// 新建的时候，创建时间和更新时间相同
			percnode.setCreatedTime(new Date());
			// Created and updated times are the same instant.
			percnode.setUpdatedTime(percnode.getCreatedTime());
			StringBuilder url = new StringBuilder();
			url.append("/node");
			JSONObject obj = lConverter.EntityToJson(percnode);
			if (obj == null) {
				return false;
			}

			StringPart token = new StringPart("token", PipsUserManageService
					.getInstance().getToken());
			StringPart json = new StringPart("json", obj.toString());
			PipsResponse response = PipsClientUtil.post(url.toString(),
					new Part[] { token, json });
			// 添加返回的表示成功的sno
			if (PipsUtil.isBodyNotEmpty(response)) {
				String sno = response.getBody();
				obj.put("sno", Integer.parseInt(sno));

				ExplorerDataCache.getInstance().putOrUpdateNodeToCache(obj);
				// 记录修改操作，以及时间
				ExplorerSyncManager.getInstance().recordPercNodeAdd(
						percnode.getId(), percnode.getUpdatedTime());

				// 更新到模板缓存当中
				String parentid = percnode.getParentIdList().get(0);
				// The first parent id selects the template that the new node is added to.
				Istemplate istpl = ExplorerTemplateManager.getInstance()
						.getInfoSnippetFormat(parentid);
				ExplorerTemplateManager.getInstance().addNode(istpl.getId(),
						percnode.getId());

				// 触发pip添加成功的事件
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node",
						ExplorerDataCache.getInstance().getNodeOwn(
								percnode.getId()));
				params.put("locate", true);
				ExplorerListenerManager.getInstance().execute(
						new ExplorerEvent("", 11,
								params));
				return true;
			}
			log.error("node post error:" + response.getReturnMsg());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 只更新dispname,additionalinfo和updatedtime
	 */
	public boolean updatePercNode(Percnode percnode) {
		// Sends a partial update holding only display name, additional info, node id and updated
		// time. On code 200 the cache, shortcut, sync log and, for changed annotations on height-4
		// nodes, the node's infos are updated, then event 12 fires.
		try {
			String nodeId = percnode.getId();
			if (nodeId == null || nodeId.isEmpty())
				return false;

			Percnode nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(
					nodeId);
			StringBuilder url = new StringBuilder();
			url.append("/node/");
			url.append(nodeId);

			JSONObject updateJson = new JSONObject();
			// 这里需要处理displayname ，additionalinfo 等为null的情况
			if (percnode.getDispName() != null) {
				// 如果用户自定义的节点，那么更新时，需要把name也更新
				boolean needUpdDefName = nodeOwn.getHeight() == 4
						&& nodeOwn.isIsUserDefined();
				// nodename follows dispname only for user-defined nodes of height 4.
				if (needUpdDefName) {
					updateJson.put("nodename", percnode.getDispName());
				}
				updateJson.put("dispname", percnode.getDispName());
			}
			updateJson.put("nodeid", percnode.getId());
			// 如果存在注释，且更新
			boolean nodeAnnoChanged = true;
			// nodeAnnoChanged stays true unless both the new and the cached additional info are
			// empty strings; a null new value also counts as changed. Example: new '' and cached
			// '' gives false, new '' and cached 'x' gives true.
			if (percnode.getAdditionalInfo() != null) {
				updateJson.put("additionalinfo", percnode.getAdditionalInfo());
				// 新旧注释都为空时，视为注释未改变
				if (nodeOwn.getAdditionalInfo() != null
						&& percnode.getAdditionalInfo().isEmpty()
						&& nodeOwn.getAdditionalInfo().isEmpty()) {
					nodeAnnoChanged = false;
				}
			}
			// updatedtime comes from the passed node as it is; no current time is filled in.
			updateJson.put("updatedtime", percnode.getUpdatedTime());

			StringPart token = new StringPart("token", PipsUserManageService
					.getInstance().getToken());
			// 上传修改的json
			StringPart json = new StringPart("json", updateJson.toString());
			PipsResponse response = PipsClientUtil.put(url.toString(),
					new Part[] { token, json });

			if (response.getReturnCode() == 200) {
				// 更新cache中的属性
				ExplorerDataCache.getInstance().putOrUpdateNodeToCache(
						updateJson);
				// The node is read back from the cache so the shortcut, sync entry and event use
				// the merged values.
				nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(nodeId);
				// 更新节点的快捷方式
				updateNodeShortcut(nodeOwn);
				// 记录修改操作，以及时间
				ExplorerSyncManager.getInstance().recordPercNodeUpdate(nodeId, nodeOwn.getUpdatedTime());

				// 如果节点注释存在改变，且是信息节点，则更新节点下的信息
				if (nodeAnnoChanged && nodeOwn.getHeight() == 4) {
					updateNodeInfos(nodeId);
				}

				// 触发pip修改成功的事件
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node", nodeOwn);
				ExplorerListenerManager.getInstance().execute(
						new ExplorerEvent("",
								12, params));
				return true;
			}

			log.error("node put error:" + response.getReturnMsg());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 删除节点，成功后从缓存和模板中移除该节点
	 * 
	 * @param nodeId
	 *            需要删除的节点id
	 * @return 删除失败或出错时返回false
	 */
	public boolean deletePercNode(String nodeId) {
		// Deletes a node on the service; on code 200 records the deletion for sync, removes the
		// node from cache and templates and fires event 13 with the node as cached before removal.
		try {
			StringBuilder url = new StringBuilder();
			url.append("/node");
			if (nodeId != null && !nodeId.isEmpty()) {
				url.append("/");
				url.append(nodeId);
				url.append("?");
			}
			url.append("token=").append(
					PipsUserManageService.getInstance().getToken());
			PipsResponse response = PipsClientUtil.delete(url.toString());

			if (response.getReturnCode() == 200) {
				// 记录修改操作，以及时间
				ExplorerSyncManager.getInstance().recordPercNodeDel(nodeId,
						new Date());
				
				// Read before removeNode so the event can still carry the node.
				Percnode nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(nodeId);
				ExplorerDataCache.getInstance().removeNode(nodeId);
				// 更新到模板缓存当中，将当前删除的节点从其他依赖的模板中删除
				ExplorerTemplateManager.getInstance().deleteNode(nodeId);
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node", nodeOwn);
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("",
						13, params));
				
				return true;
			}
			log.error("node delete error:" + response.getReturnMsg());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 修改节点的显示名称
	 */
	public synchronized boolean updateNodeDispName(String nodeId, String dispName) {
		// Renames a node in the local sensestru table rather than on the service. Null or empty
		// arguments give false, an unchanged name gives true with no write. The node id is then
		// added to the JSON to update the cache, followed by shortcut, sync entry, info refresh
		// for height-4 nodes and event 12. Being synchronized, renames never interleave.
		try {
			if (nodeId == null || nodeId.isEmpty())
				return false;
			if (dispName == null || dispName.isEmpty())
				return false;

			// The same timestamp string goes to the table and the cache.
			String updatedTime = DataStoreUtil.getStringFromDate(new Date());
			Percnode nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(
					nodeId);
			if (nodeOwn.getDispName().equals(dispName))
				return true;

			//计算用户自定义的name是否需要更新
			boolean needUpdDefName = nodeOwn.getHeight() == 4
					&& nodeOwn.isIsUserDefined();
			JSONObject updateJson = new JSONObject();
			if (needUpdDefName) {
				updateJson.put("nodename", dispName);
			}
			updateJson.put("dispname", dispName);
			updateJson.put("updatedtime",updatedTime);
			
			// quotedNodeId doubles single quotes for the update condition.
			String quotedNodeId = nodeId.replace("'", "''");
			StringBuilder sqlBuilder = new StringBuilder("update pips.sensestruset set");
			sqlBuilder.append(" dispname = '").append(dispName.replace("'", "''")).append("'");
			if (needUpdDefName) {
				sqlBuilder.append(", nodename = '").append(dispName.replace("'", "''")).append("'");
			}
			sqlBuilder.append(", updatedtime = '").append(updatedTime).append("'");
			sqlBuilder.append(" where nodeid= '").append(quotedNodeId).append("'");

			SQLStorageService storageService = SQLStorageFactory.getService(DataBaseType.USER);
			JSONObject ret = storageService.update("pips.sensestru", updateJson, "nodeid = '"+quotedNodeId+"'");
			if (ret.getInt("returncode") != 1)
				return false;
			//更新缓存
			updateJson.put("nodeid",nodeId);
			ExplorerDataCache.getInstance().putOrUpdateNodeToCache(
					updateJson);
			nodeOwn = ExplorerDataCache.getInstance().getNodeOwn(nodeId);
			// 更新节点的快捷方式
			updateNodeShortcut(nodeOwn);
			// 记录修改操作，以及时间
			ExplorerSyncManager.getInstance().recordPercNodeUpdate(nodeId, nodeOwn.getUpdatedTime());

			// 如果是信息节点，则更新节点下的信息
			if (nodeOwn.getHeight() == 4) {
				updateNodeInfos(nodeId);
			}

			// 触发pip修改成功的事件
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("node", nodeOwn);
			ExplorerListenerManager.getInstance().execute(
					new ExplorerEvent("", 12,
							params));

			return true;
		} catch (Exception ex) {
			log.error(ex);
		}
		return false;
	}

	/**
	 * 按显示名称模糊查询信息节点，排除父节点列表中含有指定节点的节点
	 */
	public List<Percnode> queryPercnodeByNameLike(String keyword, String excludeParentNodeid) {
		// Base condition: height 4 and rootid not '3'. An optional LIKE on dispname uses the
		// escaped keyword; the exclusion drops nodes whose parentidlist contains [id]. Results are
		// newest updated first.
		StringBuilder sql = new StringBuilder("height=4 and rootid!='3'");
		if (keyword != null && !keyword.trim().isEmpty()) {
			sql.append(" and dispname like '%");
			sql.append(DataStoreUtil.sqlEscapeLikeSelect(keyword));
			sql.append("%'");
		}
		if (excludeParentNodeid != null && !excludeParentNodeid.isEmpty()) {
			sql.append(" and parentidlist not like '%[").append(excludeParentNodeid.replace("'", "''"))
					.append("]%'");
		}
		return queryPercnode("nodeid", sql.toString(), "updatedtime desc");
	}

	
	// pips 转换工具
	
	// 本地数据库访问
	
	/**
	 * 查询满足条件的感知节点，返回缓存中对应的节点
	 * @param fields
	 * @param cond
	 * @param orderby
	 * @return
	 */
	public List<Percnode> queryPercnode(String fields,String cond,String orderby) {
		// Queries the local sensestru table and returns the cached node for each nodeid found.
		// Nodes missing from the cache are logged and skipped; a failed query or an exception
		// gives an empty or partial list.
		List<Percnode> list = new ArrayList<Percnode>();
		try {
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).query("pips.sensestru",fields,cond,orderby);
			if (ret.getInt("returncode") != 1) {
				return list;
			} else {
				JSONArray array = ret.optJSONArray("result");
				int len = array.length();
				if (len < 1) {
					return list;
				}
				Percnode node = null;
				String nodeid = "";
				JSONObject pn = null;
				for (int i = 0; i < len; i++) {
					pn = array.optJSONObject(i);
					nodeid = pn.optString("nodeid");
					node = ExplorerDataCache.getInstance().getNodeOwn(nodeid);
					if(node == null){
						log.error("queryPercnodeByNameLike node not in cache " + nodeid);
						continue;
					}
					list.add(node);
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return list;
	}
	
	/**
	 * Calls the service's updateNodeInfos step for a node through getBigBinary and, on code 200,
	 * runs the cache's updateNodeInfos for the same node.
	 */
	public boolean updateNodeInfos(String nodeid){
		try{
			StringBuilder url = new StringBuilder();
			url.append("/proc/updateNodeInfos?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			url.append("&nodeid=");
			url.append(nodeid);
			PipsResponse response = PipsClientUtil.getBigBinary(url.toString());
			if(response.getReturnCode() == 200) {
				ExplorerDataCache.getInstance().updateNodeInfos(nodeid);
				return true;
			}else {
				log.error("calcnodes error:" + response.getReturnMsg());
				return false;
			}
		}catch(Exception ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * Only height-2 nodes under root '2' have a stored shortcut to rename; the first shortcut
	 * found for the node gets the display name. Always returns true, also when nothing was found.
	 */
	public boolean updateNodeShortcut(Percnode node){
		//如果是自建知识空间下的二级节点需要更新数据库
		if(node.getHeight() == 2 && node.getRootId().equals("2")){
			//通过pips的nodeid查询数据库中的捷径记录，获取捷径id
			List<ExplorerShortcut> queryExplorerShortcut = queryExplorerShortcut("nodeid = '"+node.getId()+"'");
			if(queryExplorerShortcut == null || queryExplorerShortcut.isEmpty()){
				return true;
			}
			ExplorerShortcut shortcut = queryExplorerShortcut.get(0);
			
			//更新捷径名称
			shortcut.setNodeName(node.getDispName());
			db.updateExplorerShortcut(shortcut);
		}
		return true;
	}
	
	/**
	 * 从云端获取节点集合
	 * @param tpid
	 * @return
	 */
	public List<Percnode> getNodeSet(String tpid){
		// Reads the node set from the service, optionally for a tpid. Code 200 with a body gives
		// the converted list; otherwise null is returned after logging.
		List<Percnode> nodeList = null;
		try{
			StringBuilder url = new StringBuilder();
			url.append("/nodeset");
			url.append("?");
			url.append("token=");
			url.append(PipsUserManageService.getInstance().getToken());
			if(tpid != null && !tpid.isEmpty()) {
				url.append("&tpid=");
				url.append(tpid);
			}
			PipsResponse response = PipsClientUtil.get(url.toString());
			if(response.getReturnCode() == 200 && !response.getBody().isEmpty()){
				nodeList = new ArrayList<Percnode>();
				JSONArray array = new JSONArray(response.getBody());
				for(int i=0;i<array.length();i++) {
					JSONObject obj = (JSONObject) array.get(i);
					Percnode percnode = jConverter.JsonToEntity(obj, Percnode.class);
					if(percnode != null) {
						nodeList.add(percnode);
					}
				}
			}else{
				log.error("nodeset get error:" + response.getReturnMsg());
			}
			return nodeList;
		}catch(Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Asks the service to run calcnodes; true only on code 200.
	 */
	public boolean calPercNode() {
		try{
			StringBuilder url = new StringBuilder();
			url.append("/proc/calcnodes?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			PipsResponse response = PipsClientUtil.get(url.toString());
			if(response.getReturnCode() == 200) {
				return true;
			}else {
				log.error("calcnodes error:" + response.getReturnMsg());
				return false;
			}
		}catch(Exception ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * 创建感知路径使用记录数据
	 * @param record
	 * @return
	 */
	public JSONObject createPathUsageRecord(PathUsageRecord record) {
		// Validates the record field by field, stopping at the first failure with returncode -3
		// and a message: node id, path, full name, first and last use times, path type, then a
		// non-zero usage count, so negative counts pass. A valid record is added through db, whose
		// returned id goes under result; a null id gives -3.
		OriLog.getLogger(this.getClass()).debug("createPathUsageRecord==========>");
		JSONObject result = new JSONObject();
		try {
			result.put("returncode", 1);
			if(record.getNodeid() == null || record.getNodeid().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "顶点id不能为空！");
				return result;
			}
			if(record.getPath() == null || record.getPath().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "感知路径不能为空！");
				return result;
			}
			if(record.getFullname() == null || record.getFullname().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "感知路径全名不能为空！");
				return result;
			}
			if(record.getFirstUseTime() == null){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的第一次使用时间不能为空！");
				return result;
			}
			if(record.getLastUseTime() == null){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的最近一次使用时间不能为空！");
				return result;
			}
			if(record.getPathType() == null || record.getPathType().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的类型不能为空！");
				return result;
			}
			if(record.getUsageCount() == null || record.getUsageCount() == 0){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的累计使用次数要大于0！");
				return result;
			}
			String ret = db.addPathUsageRecord(record);
			if(ret == null){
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
	 * 更新感知路径使用记录数据
	 * @param record
	 * @return
	 */
	public JSONObject updatePathUsageRecord(PathUsageRecord record) {
		// Same validation as createPathUsageRecord, then db updates the record; its returned value
		// is placed under result, and null gives -3.
		OriLog.getLogger(this.getClass()).debug("updatePathUsageRecord==========>");
		JSONObject result = new JSONObject();
		try {
			result.put("returncode", 1);
			if(record.getNodeid() == null || record.getNodeid().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "顶点id不能为空！");
				return result;
			}
			if(record.getPath() == null || record.getPath().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "感知路径不能为空！");
				return result;
			}
			if(record.getFullname() == null || record.getFullname().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "感知路径全名不能为空！");
				return result;
			}
			if(record.getFirstUseTime() == null){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的第一次使用时间不能为空！");
				return result;
			}
			if(record.getLastUseTime() == null){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的最近一次使用时间不能为空！");
				return result;
			}
			if(record.getPathType() == null || record.getPathType().isEmpty()){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的类型不能为空！");
				return result;
			}
			if(record.getUsageCount() == null || record.getUsageCount() == 0){
				result.put("returncode", -3);
				result.put("returnmsg", "路径的累计使用次数要大于0！");
				return result;
			}
			String ret = db.updatePathUsageRecord(record);
			if(ret == null){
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
	 * 删除感知路径使用记录数据
	 * @param condition
	 * @return
	 */
	public JSONObject deletePathUsageRecord(String condition) {
		// Deletes records by a raw condition; false from db gives -3, success puts true under
		// result.
		JSONObject result = new JSONObject();
		try {
			result.put("returncode", 1);
			boolean ret = db.deletePathUsageRecord(condition);
			if(!ret){
				result.put("returncode", -3);
				result.put("returnmsg", "删除感知路径使用记录失败！");
				return result;
			}
			result.put("result", ret);
			
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return result;
	}
	
	/**
	 * 查詢感知路径使用记录数据
	 * @param condition
	 * @return
	 */
	public JSONObject queryPathUsageRecord(String condition) {
		// Returns db records under result; a null list gives -3, while an empty list counts as
		// success.
		JSONObject result = new JSONObject();
		try {
			result.put("returncode", 1);
			List<PathUsageRecord> records = db.queryPathUsageRecord(condition);
			if(records == null){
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
	 * 更新节点全路径上各顶点的信息更新时间
	 * @param nodeId 节点id
	 * @param current 更新时间
	 */
	public synchronized void updateNodeInfoUpdTime(String nodeId,Date current) {
		// Raises the info update time of every node on a node's full path to current. Nodes
		// without a stored time are inserted, nodes whose stored time sorts before the new time
		// string are updated, later or equal ones are left alone. An empty id or a node unknown to
		// the cache does nothing.
		if(nodeId == null || nodeId.isEmpty()){
			return;
		}
		if(ExplorerDataCache.getInstance().getNodeJson(nodeId) == null){
			return;
		}
		List<String> needAdds = new ArrayList<String>();
		List<String> needUpdates = new ArrayList<String>();
		//顶点id排序后的全路径
		List<String> fullPathNodeIds = ExplorerDataCache.getInstance().getFullPathNodeIds(nodeId);
		String oneNodeId,nodeInfoUpdTime;
		String timeStr = DataStoreUtil.getStringFromDate(current);
		for(Iterator<String> ite = fullPathNodeIds.iterator();ite.hasNext();){
			oneNodeId = ite.next();
			// A node id appearing twice in the path is handled only once.
			if(needAdds.contains(oneNodeId) || needUpdates.contains(oneNodeId)) {
				//已包括
				continue;
			}
			nodeInfoUpdTime = ExplorerDataCache.getInstance().getNodeInfoUpdTime(oneNodeId);
			if(nodeInfoUpdTime == null || nodeInfoUpdTime.isEmpty()) {
				//增加
				needAdds.add(oneNodeId);
				continue;
			}
			// Times are compared as the strings DataStoreUtil.getStringFromDate produces, so
			// ordering follows that string form.
			if(nodeInfoUpdTime.compareTo(timeStr) < 0) {
				//修改
				needUpdates.add(oneNodeId);
			}
		}
		updateNodesInfoUpdTime(needAdds,needUpdates, timeStr);
		return;
	}
	
	/**
	 * 更新路径感知更新
	 * @param fullPathLists 路径
	 * @param current 当前时间
	 */
	public synchronized void updatePathInfoUpdTime(List<String> fullPathLists,Date current) {
		// Same add-or-raise rule as the node variant, but nodes come from fullpathlist strings.
		// Each is split at ']' and the text after the first '[' of every piece but the last is a
		// node id: '{[1][5][12]}' splits into '{[1', '[5', '[12', '}' and yields 1, 5 and 12.
		if(fullPathLists == null || fullPathLists.isEmpty()){
			return;
		}
		List<String> needAdds = new ArrayList<String>();
		List<String> needUpdates = new ArrayList<String>();
		String oneNodeId,nodeInfoUpdTime;
		String timeStr = DataStoreUtil.getStringFromDate(current);
		String[] split;
		for(String fullPathList : fullPathLists) {
			split = fullPathList.split("]");
			String str;
			for(int i = 0;i < split.length -1;i++) {
				str = split[i];
				oneNodeId = str.substring(str.indexOf('[') + 1);
				if(needAdds.contains(oneNodeId) || needUpdates.contains(oneNodeId)) {
					continue;
				}
				nodeInfoUpdTime = ExplorerDataCache.getInstance().getNodeInfoUpdTime(oneNodeId);
				if(nodeInfoUpdTime == null || nodeInfoUpdTime.isEmpty()) {
					//增加
					needAdds.add(oneNodeId);
				}else {
					if(nodeInfoUpdTime.compareTo(timeStr) < 0) {
						//修改
						needUpdates.add(oneNodeId);
					}
				}
			}
		}
		updateNodesInfoUpdTime(needAdds,needUpdates, timeStr);
		return;
	}
	
	/**
	 * 根据需要更新的写入本地库,如果需要
	 * @param needAdds 需要新增的顶点
	 * @param needUpdates 需要修改的顶点
	 * @param timeStr 修改时间
	 */
	private synchronized void updateNodesInfoUpdTime(List<String> needAdds,List<String> needUpdates, String timeStr) {
		// Inserts one row per new node and updates all raised nodes in one statement, writing the
		// same time string into the cache for each.
		if(!needAdds.isEmpty()) {
			for(String addNodeId : needAdds){
				//insert
				db.addNodeUpdatedTime(addNodeId, timeStr);
				ExplorerDataCache.getInstance().setNodeInfoUpdTime(addNodeId, timeStr);
			}
		}
		if(!needUpdates.isEmpty()) {
			//update
			String condition = "nodeid in(" + Utils.changeListToString(needUpdates, "'", ",") + ")"; 
			db.updateNodeUpdatedTime(condition, timeStr);
			for(String updateNodeId : needUpdates){
				ExplorerDataCache.getInstance().setNodeInfoUpdTime(updateNodeId, timeStr);
			}
		}
	}
	
	
	/**
	 * 根据感知信息的全路径更新各顶点的信息更新时间
	 * 如果没有指定时间，则按照当前时间更新
	 * @param is 感知信息
	 */
	private synchronized void updateNodeInfoUpdTime(InfoSnippet is,Date recordTime) {
		// A null record time means now; a null info changes nothing. The info's single
		// fullpathlist goes through updatePathInfoUpdTime.
		if(recordTime == null){
			recordTime = new Date();
		}
		if(is != null) {
			List<String> fullPathLists = new ArrayList<String>();
			fullPathLists.add(is.getFullpathList());
			updatePathInfoUpdTime(fullPathLists, recordTime);
		}
	}
	
	/**
	 * 激活或禁用顶点
	 * 
	 * @param tpid
	 * @param setEnableList
	 * @param setDisableList
	 * @param recordTime
	 * @param fromLocal 是否来源于本地黑板或者客户端自主操作
	 * @return
	 */
	public boolean updateNodeEnable(String tpid,List<String> setEnableList,List<String> setDisableList, Date recordTime,boolean fromLocal) {
		//具体需要操作的激活、禁用的顶点集合
		List<String> needEnableList = new ArrayList<String>();
		// Enables and disables nodes in the local sensestru table, then updates cache, sync flags,
		// sync log and listeners. Enabling covers every node on the path from each leaf under a
		// requested node, except '1' and '2'; disabling covers the whole subtree. The enable step
		// runs first, and a failed enable update returns false before any disabling. Event 10
		// fires at the end.
		List<String> needDisableList = new ArrayList<String>();
		List<String> leafNodeIdsInTree,fullPathNodeIds;
		String wantEnable,leafNodeId;
		String oneNodeId;

		if (setEnableList != null && !setEnableList.isEmpty()) {
			for (Iterator<String> iterator = setEnableList.iterator(); iterator.hasNext();) {
				wantEnable = iterator.next();
				//获取需激活节点的所有叶子节点,之后获取这些叶子节点到根的坐标并且去除已经启用的，放入需要激活的列表中
				leafNodeIdsInTree = ExplorerDataCache.getInstance().getLeafNodeIdsInTree(wantEnable);
				for(Iterator<String> ite = leafNodeIdsInTree.iterator();ite.hasNext();) {
					leafNodeId = ite.next();
					//顶点id排序后的全路径
					fullPathNodeIds = ExplorerDataCache.getInstance().getFullPathNodeIds(leafNodeId);
					for(Iterator<String> oneNodeIdIt = fullPathNodeIds.iterator();oneNodeIdIt.hasNext();) {
						oneNodeId = oneNodeIdIt.next();
						if (oneNodeId.equals("1")
								|| oneNodeId.equals("2")) {
							continue;
						}
						//本地操作时全部激活，否则只激活当前处于禁用状态的顶点
						if ((fromLocal || ExplorerDataCache.getInstance().isDisabled(oneNodeId)) && !needEnableList.contains(oneNodeId)) {
							// A local request enables the path nodes whatever their state;
							// otherwise only nodes now disabled are taken. Duplicates are skipped.
							needEnableList.add(oneNodeId);
						}
					}
				}
			}
		}
		// 获取所有需要禁用的顶点分支
		if (setDisableList != null && !setDisableList.isEmpty()) {
			for (Iterator<String> iterator = setDisableList.iterator(); iterator.hasNext();) {
				String wantDisable = iterator.next();
				//获取需禁用节点的所有节点,如果已经是禁用的就不放入禁用列表
				List<String> nodeInTree = ExplorerDataCache.getInstance().getAllNodeIdsInTree(wantDisable);
				for(Iterator<String> ite = nodeInTree.iterator();ite.hasNext();) {
					String child = ite.next();
					if(needDisableList.contains(child)) {
						continue;
					}
					// Nodes already disabled are left out, so only real changes are written and
					// announced.
					if (ExplorerDataCache.getInstance().isDisabled(child)) {
						continue;
					}
					needDisableList.add(child);
				}
			}
		}
		
		// 所有激活顶点改库，并放入本地缓存
		if (!needEnableList.isEmpty()) {
			String sql = "update pips.sensestru set isdisabled = 0 where nodeid in (" + Utils.changeListToString(needEnableList, "'", ",") + ")";
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			ExplorerDataCache.getInstance().setNodeDisabled(needEnableList, false);
			
			//激活的顶点如果属于默认同步顶点，则同时开启同步
			List<String> mustSyncNodes = new ArrayList<String>();
			// Enabled nodes that belong to the default sync set also get enablesync 1 and their
			// need-sync flag turned on.
			List<String> allDefaultSyncNodes = ExplorerDataCache.getInstance().getDefaultSyncNodeIds();
			for(String nodeId : needEnableList){
				if(allDefaultSyncNodes.contains(nodeId)){
					mustSyncNodes.add(nodeId);
				}
			}
			
			if(!mustSyncNodes.isEmpty()){
				// 所有激活的需同步顶点改库,放入本地缓存
				sql = "update pips.sensestru set enablesync = 1 where nodeid in ("+ Utils.changeListToString(mustSyncNodes, "'", ",") + ")";
				ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
				updateNeedSyncByNodes(mustSyncNodes,true);
				ExplorerDataCache.getInstance().setNodeEnableSync(mustSyncNodes, true);
			}
			
			// Sync log entries are written for all enabled nodes, and separately for those whose
			// sync was turned on.
			ExplorerSyncManager.getInstance().recordPercNodeEnable(needEnableList, recordTime,fromLocal);
			if(!mustSyncNodes.isEmpty()){
				ExplorerSyncManager.getInstance().recordPercNodeSync(mustSyncNodes, recordTime,fromLocal);
			}
			
			for (Iterator<String> iterator = needEnableList.iterator(); iterator.hasNext();) {
				String nodeId = iterator.next();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node", ExplorerDataCache.getInstance().getNodeOwn(nodeId));
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 14, params));
			}
		}
		
		// 所有需要禁用的顶点改库，并放入本地缓存
		if (!needDisableList.isEmpty()) {
			// 收集需要停止同步的顶点
			List<String> syncNodes = new ArrayList<String>();
			// Nodes with sync on are collected before the update clears enablesync, since
			// afterwards the table no longer shows which had it.
			for(String nodeId : needDisableList){
				if(ExplorerDataCache.getInstance().isEnabledSyncNode(nodeId)){
					syncNodes.add(nodeId);
				}
			}
			
			String ids = Utils.changeListToString(needDisableList, "'", ",");
			String sql = "update pips.sensestru set isdisabled = 1, enablesync = 0 where nodeid in (" + ids + ")";
			JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if (ret.optInt("returncode") != 1) {
				return false;
			}
			
			// 所有禁用的停止同步,放入本地缓存
			if(!syncNodes.isEmpty()){
				updateNeedSyncByNodes(syncNodes,false);
			}
			ExplorerDataCache.getInstance().setNodeDisabled(needDisableList, true);
			ExplorerDataCache.getInstance().setNodeEnableSync(needDisableList, false);
			
			ExplorerSyncManager.getInstance().recordPercNodeEnable(needDisableList, recordTime,fromLocal);
			if(!syncNodes.isEmpty()){
				ExplorerSyncManager.getInstance().recordPercNodeSync(syncNodes, recordTime,fromLocal);
			}
			// 将禁用顶点的捷径从数据库删除
			deleteExplorerShortcut("nodeid in (" + ids + ")");
			// 清除与禁用顶点相关的信息和信息组
			clearForNodeDisabled(needDisableList);
			
			// Event 15 fires per disabled node after its shortcuts, infos and groups were cleared.
			for (Iterator<String> iterator = needDisableList.iterator(); iterator.hasNext();) {
				String nodeId = iterator.next();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("node", ExplorerDataCache.getInstance().getNodeOwn(nodeId));
				ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 15, params));
			}
			
		}
	
		//通知语义树已修改
		firePercnodeSensestruChanged();
		
		return true;
	}
	
	/**
	 * 删除禁用顶点下的全部信息和组
	 * @param disabledNodeIds
	 * @return
	 */
	public boolean clearForNodeDisabled(List<String> disabledNodeIds) {
		//删除顶点下的所有感知信息
		List<String> infoIdsInNodes = ExplorerDataCache.getInstance().getInfoIdsInNodes(disabledNodeIds);
		// Soft-deletes every info in the given nodes under one shared operation id, with byNode
		// set so each info's own modify date is the record time. Each group id is then passed to
		// both the serial and the version delete, after which the cache drops the nodes' infos and
		// groups and reloads semantic data. Always returns true.
		String operid = DataStoreUtil.createGlobalID();
		for(String infoId : infoIdsInNodes){
			deleteInfoSnippet(infoId,false,"OriExplorer",true,operid);
		}
		//删除顶点下的所有信息组
		List<String> groupIdsInNodes = ExplorerDataCache.getInstance().getGroupIdsInNodes(disabledNodeIds);
		for(String groupId : groupIdsInNodes){
			ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupId, true, false, operid);
			ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupId, true, false,operid);
		}
		//从缓存中清除所有相关的顶点信息和组信息	
		ExplorerDataCache.getInstance().clearInfoAndGroupInNodes(disabledNodeIds);
		ExplorerDataCache.getInstance().reloadSemantic();
		return true;
	}


  
  /**
   * Same clearing as clearForNodeDisabled for a single deleted node.
   */
  public boolean clearForNodeDel(String delNodeId) {
    List<String> delNodeIds = new ArrayList<String>();
    delNodeIds.add(delNodeId);

    List<String> infoIdsInNodes = ExplorerDataCache.getInstance().getInfoIdsInNodes(delNodeIds);
    String operid = DataStoreUtil.createGlobalID();
    for (String infoId : infoIdsInNodes) {
      deleteInfoSnippet(infoId, false, "OriExplorer", true, operid);
    }

    List<String> groupIdsInNodes = ExplorerDataCache.getInstance().getGroupIdsInNodes(delNodeIds);
    for (String groupId : groupIdsInNodes) {
      ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupId, true, false, operid);
      ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupId, true, false, operid);
    }

    ExplorerDataCache.getInstance().clearInfoAndGroupInNodes(delNodeIds);
    ExplorerDataCache.getInstance().reloadSemantic();

    return true;
  }

  
  /**
   * Turns node ids into fullpath prefixes and sets the need-sync flag for matching data. A
   * height-3 node gives '[id]['; a height-4 node gives the prefix of the third id on its full
   * path, e.g. path 1, 2, 7, 15 gives '[7]['. Other heights are ignored and duplicate prefixes
   * dropped.
   */
  public void updateNeedSyncByNodes(List<String> nodeIds, boolean needSync) {
    List<String> pathLikes = new ArrayList<String>();

    for (String nodeId : nodeIds) {
      if (ExplorerDataCache.getInstance().getNodeHeight(nodeId) == 3) {
        String pathLike = "[" + nodeId + "][";
        if (!pathLikes.contains(pathLike)) {
          pathLikes.add(pathLike);
        }
      } else if (ExplorerDataCache.getInstance().getNodeHeight(nodeId) == 4) {
        String secondNodeId = ExplorerDataCache.getInstance().getFullPathNodeIds(nodeId).get(2);
        String pathLike = "[" + secondNodeId + "][";
        if (!pathLikes.contains(pathLike)) {
          pathLikes.add(pathLike);
        }
      }
    }

    if (!pathLikes.isEmpty()) {
      SyncBaseService.updateNeedSyncByFullPath(pathLikes, needSync);
    }
  }

  
  /**
   * Turns sync off for enabled nodes of height 2 and 3 that are not default sync nodes, plus node
   * '3', with tpid '1', no record time and fromLocal set. Any exception is swallowed.
   */
  public void initDisableNodesSync() {
    try {
      List<String> defaultSyncNodeIds = ExplorerDataCache.getInstance().getDefaultSyncNodeIds();

      JSONObject selectJson = new JSONObject();
      selectJson.put("height", 2);
      selectJson.put("isdisabled", 0);
      List<String> needCheckNodes = ExplorerDataCache.getInstance().getNodeIdsBySelective(selectJson);

      selectJson = new JSONObject();
      selectJson.put("height", 3);
      selectJson.put("isdisabled", 0);
      needCheckNodes.addAll(ExplorerDataCache.getInstance().getNodeIdsBySelective(selectJson));

      needCheckNodes.removeAll(defaultSyncNodeIds);
      // Node '3' is always added, so the list is never empty when the check below runs.
      needCheckNodes.add("3"); 

      if (!needCheckNodes.isEmpty()) {
        this.updateNodeEnableSync("1", null, needCheckNodes, null, true);
      }
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Switches the enablesync flag the way updateNodeEnable switches isdisabled. Enabling covers
   * path nodes from every leaf under each request, except '1' and '2', that are not disabled and,
   * unless fromLocal, not already syncing. Disabling covers subtree nodes syncing now. Each step
   * updates table, cache, need-sync flags and sync log and fires event 16 or 17 per node; a failed
   * enable update returns before disabling. Event 10 ends the call.
   */
  public boolean updateNodeEnableSync(String tpid, List<String> setEnableList, List<String> setDisableList,
      Date recordTime, boolean fromLocal) {
    List<String> needEnableList = new ArrayList<String>();
    List<String> needDisableList = new ArrayList<String>();

    if (setEnableList != null && !setEnableList.isEmpty()) {
      if (setEnableList != null && !setEnableList.isEmpty()) {
        for (String wantEnable : setEnableList) {
          List<String> leafNodeIdsInTree = ExplorerDataCache.getInstance().getLeafNodeIdsInTree(wantEnable);

          for (String leafNodeId : leafNodeIdsInTree) {
            for (String oneNodeId : ExplorerDataCache.getInstance().getFullPathNodeIds(leafNodeId)) {
              if (oneNodeId.equals("1") || oneNodeId.equals("2")) {
                continue;
              }

              if ((!needEnableList.contains(oneNodeId))
                  && (fromLocal || (!ExplorerDataCache.getInstance().isEnabledSyncNode(oneNodeId)))
                  && (!ExplorerDataCache.getInstance().isDisabled(oneNodeId))) {
                needEnableList.add(oneNodeId);
              }
            }
          }
        }
      }
    }

    if (setDisableList != null && !setDisableList.isEmpty()) {
      for (String wantDisable : setDisableList) {
        List<String> nodeInTree = ExplorerDataCache.getInstance().getAllNodeIdsInTree(wantDisable);
        for (String child : nodeInTree) {
          if (needDisableList.contains(child)) {
            continue;
          }

          if (!ExplorerDataCache.getInstance().isEnabledSyncNode(child)) {
            continue;
          }

          needDisableList.add(child);
        }
      }
    }

    if (!needEnableList.isEmpty()) {
      String sql = "update pips.sensestru set enablesync = 1 where nodeid in ("
          + toQuotedSqlList(needEnableList) + ")";
      JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
      if (ret.optInt("returncode") != 1) {
        return false;
      }

      ExplorerDataCache.getInstance().setNodeEnableSync(needEnableList, true);
      this.updateNeedSyncByNodes(needEnableList, true);
      ExplorerSyncManager.getInstance().recordPercNodeSync(needEnableList, recordTime, fromLocal);

      for (String nodeId : needEnableList) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("node", ExplorerDataCache.getInstance().getNodeOwn(nodeId));

        ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 16, params));
      }
    }

    if (!needDisableList.isEmpty()) {
      String sql = "update pips.sensestru set enablesync = 0 where nodeid in ("
          + toQuotedSqlList(needDisableList) + ")";
      JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
      if (ret.optInt("returncode") != 1) {
        return false;
      }

      ExplorerDataCache.getInstance().setNodeEnableSync(needDisableList, false);
      this.updateNeedSyncByNodes(needDisableList, false);
      ExplorerSyncManager.getInstance().recordPercNodeSync(needDisableList, recordTime, fromLocal);

      for (String nodeId : needDisableList) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("node", ExplorerDataCache.getInstance().getNodeOwn(nodeId));

        ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 17, params));
      }
    }

    firePercnodeSensestruChanged();

    return true;
  }

  /**
   * Quotes each value and doubles inner quotes: a and b'c become 'a','b''c'. A null value becomes
   * 'null'; an empty list gives an empty string, and callers only pass non-empty lists.
   */
  private static String toQuotedSqlList(List<String> values) {
    StringBuilder sb = new StringBuilder();
    for (String value : values) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
    }
    return sb.toString();
  }

  /**
   * Fires event 10 with empty params and an empty source.
   */
  private void firePercnodeSensestruChanged() {
    HashMap<String, Object> params = new HashMap<String, Object>();
    ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 10, params));
  }

  /**
   * 信息片摘录搜索
   * 
   * @param keywordOri  查询关键字内容
   * @param type        类型idenify 笔记(annotation) 多媒体对象(UnstructData)
   *                    便签(localtitle) 用户记录(userecord) 关联(relation)
   * @param annopattern 批注标签名字
   * @param usepattern  模板使用方式
   * @param npage       所选页数
   * @param nperpage    每页数量
   * @param tpid        请求单位id
   * @return
   */
  public JSONObject searchInfoSnippets(String keywordOri, String type, String annopattern, String usepattern, int npage,
      int nperpage, String tpid) {
    // Searches infos by keyword across content types and returns matching IsView rows. With no
    // type and no keyword it pages through non-deleted infos. Otherwise each type runs its own
    // SQL, paged separately; matched info ids are merged without duplicates, size is their count,
    // and the views are loaded unpaged. Errors give returncode -3 with the message.
    JSONObject result = new JSONObject();
    try {
      result.put("returncode", 1);
      if (type.isEmpty() && keywordOri.isEmpty()) {
        List<IsView> isviews = lookISLists("deleteflag=0", tpid, npage, nperpage);
        if (isviews == null) {
          isviews = new ArrayList<IsView>();
        }
        result.put("result", isviews);
        return result;
      }

      // The escaped keyword feeds the SQL conditions; the raw keyword is kept for the in-memory
      // sender filter.
      String keyword = DataStoreUtil.sqlEscapeLikeSelect(keywordOri);

      // 查询以下各种类型信息
      ArrayList<String> types = new ArrayList<String>();
      // An empty type searches five types; otherwise the string is split by
      // Utils.changeStringToList.
      if (type.length() == 0) {
        types.add("localtitle"); // 便签
        types.add("UnstructData"); // 多媒体对象
        types.add("annotation"); // 笔记
        types.add("userecord"); // 用户记录
        types.add("relation"); // 关联
      } else {
        types = (ArrayList<String>) Utils.changeStringToList(type);
      }

      JSONArray searchids = new JSONArray();
      for (int i = 0; i < types.size(); i++) {
        String val = types.get(i);
        if (val.equalsIgnoreCase("localtitle")) { // 便签
          // PipsUtil.getCondition builds the keyword clause; an empty one means every non-deleted
          // info matches.
          String condition = PipsUtil.getCondition(val, keyword);
          String fieldlists = "infoid";
          String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from pips.infopiece where ";
          if (condition.length() > 0) {
            sql += condition;
            sql += " and deleteflag=0";
          } else {
            sql += " deleteflag=0";
          }
          // Paging uses (npage - 1) × nperpage as offset, e.g. page 2 of 10 skips 10 rows; a zero
          // on either side turns paging off.
          if (npage != 0 && nperpage != 0) {
            sql += " limit " + nperpage + " offset " + (npage - 1) * nperpage;
          }
          JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
          JSONArray rets = ret.optJSONArray("result");
          if (rets != null) {
            searchids.put(rets);
          }
        } else if (val.equalsIgnoreCase("UnstructData")) { // 多媒体对象
          // TODO 多媒体内容搜索未开发
        } else if (val.equalsIgnoreCase("annotation")) { // 笔记
          String condition = PipsUtil.getCondition("val", keyword);
          if (condition.length() <= 0) {
            condition = " 1=1"; // 没有关键字就搜所有笔记
          }
          // An annotation name narrows the match; usage 'system' selects type 2 and any other
          // non-empty value type 1.
          if (annopattern.length() > 0) {
            condition = condition.concat(" and name='" + annopattern.replace("'", "''") + "'");
          }
          if (usepattern.length() > 0) {
            if (usepattern.equals("system")) {
              condition = condition.concat(" and type=2");
            } else {
              condition = condition.concat(" and type=1");
            }
          }
          String fieldlists = "infoid";
          String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from pips.annotationrecordview";
          sql += " where " + condition;
          if (npage != 0 && nperpage != 0) {
            sql += " limit " + nperpage + " offset " + (npage - 1) * nperpage;
          }
          JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
          JSONArray rets = ret.optJSONArray("result");
          if (rets != null) {
            searchids.put(rets);
          }
        } else if (val.equalsIgnoreCase("userecord")) { // 用户记录
          // 搜索 fromPerson 人名
          String condition = PipsUtil.getCondition("fromPerson", keyword);
          if (condition.isEmpty()) { // 没有关键字, 查出所有
            condition = "1=1";
          }
          // Only type 2 use records count, and two named share channels are excluded.
          condition = condition.concat(" and type=2 and sharechannel!='微信' and sharechannel!='QQ'");
          String fieldlists = "infoid,fromperson";
          String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from pips.userecordview";
          sql += " where " + condition;
          if (npage != 0 && nperpage != 0) {
            sql += " limit " + nperpage + " offset " + (npage - 1) * nperpage;
          }
          JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
          JSONArray rets = ret.optJSONArray("result");
          if (rets != null && rets.length() > 0) {
            JSONObject jsonUserecord = null;
            JSONArray retFilters = new JSONArray();
            // Rows are walked from last to first, so kept records come out in reverse order; each
            // must have a sender name containing the raw keyword.
            for (int j = rets.length() - 1; j >= 0; j--) {
              jsonUserecord = rets.optJSONObject(j);
              String fromperson = jsonUserecord.optString("fromperson");
              boolean filterFromperson = filterFromperson(fromperson, keywordOri);
              if (filterFromperson) {
                retFilters.put(jsonUserecord);
              }
            }
            searchids.put(retFilters);
          }
        } else if (val.equalsIgnoreCase("relation")) { // 关联
        }
      }

      ArrayList<String> isids = new ArrayList<String>();
      int count = 0;
      for (int i = 0; i < searchids.length(); i++) {
        JSONArray ids = searchids.optJSONArray(i);
        // Per-type result arrays are merged; rows without infoid are ignored, and an id found by
        // several types is counted once.
        for (int j = 0; j < ids.length(); j++) {
          JSONObject obj = ids.getJSONObject(j);
          String id = "";
          if (obj.has("infoid")) {
            id = obj.optString("infoid");
            if (!isids.contains(id)) {
              isids.add(id);
              count++;
            }
          }
        }
      }

      // size counts distinct ids before deleted or unconvertible infos are removed by the view
      // query, so it can exceed the number of views returned.
      result.put("size", count);
      List<IsView> isviews = null;
      if (!isids.isEmpty()) {
        String newids = Utils.changeListToString(isids);
        String condition = "infoid  in (" + newids + ") and deleteflag=0";
        isviews = lookISLists(condition, tpid, 0, 0);
      }
      if (isviews == null) { // 防止客户端nullPointerException
        isviews = new ArrayList<IsView>();
      }
      result.put("result", isviews);

    } catch (Exception ex) {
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
   * 用户记录 出处 信息片,模糊查询 根据 <>或; 拆分出人名,邮箱等字段, 检查是否有符合搜索关键字的人名
   * 
   * @param person
   * @param keyword
   * @return
   */
  private boolean filterFromperson(String person, String keyword) {
    // Matches a sender string against a keyword. With angle brackets present it splits on ';' and
    // checks the name part of each piece from getPersonName; without them it checks the whole
    // string. Example: 'A <x>;B <y>' with keyword B matches the second piece.
    if (person.contains("<") || person.contains(">")) {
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
    } else {
      if (person.contains(keyword)) {
        return true;
      }
    }

    return false;
  }

  /**
   * 使用正则表达式提取姓名
   * 
   * @param person
   * @return
   */
  private static String getPersonName(String person) {
    // Returns the text before '<' when the bracketed part fits the pattern's address or nine-digit
    // form, including any trailing space; otherwise the whole string. The pattern is compiled on
    // every call.
    final String EMAIL_PATTERN = "([^<]*)<(\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*|[0-9]{9})>";
    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    Matcher matcher = pattern.matcher(person);
    if (matcher.find()) {
      return matcher.group(1);
    } else {
      return person;
    }
  }

  /**
   * Asks the service for the next free node id; an exception, a non-200 code or an empty body
   * gives an empty string.
   */
  public String nextAvailableNodeId() {
    try {
      StringBuilder url = new StringBuilder();
      url.append("/proc/nextAvailableNodeId");
      url.append("?token=");
      url.append(PipsUserManageService.getInstance().getToken());
      PipsResponse response = PipsClientUtil.get(url.toString());
      String result = response.getBody();
      if (response.getReturnCode() != 200 || result.isEmpty()) {
        return "";
      } else {
        return result;
      }

    } catch (Exception ex) {
      log.error(OriLog.logStack(ex));
      return "";
    }
  }

  /**
   * 获取目录树默认字段以及数值信息
   * 
   * @param nodeid
   * @return
   */
  public List<ISInitFieldValue> getISInitFieldValue(String nodeid) {
    // Reads the default field values of a node from the local initfieldvalue table, ordered by sno
    // through the condition string. A null node id is searched as 'null'; failures give an empty
    // or partial list.
    List<ISInitFieldValue> listvalue = new ArrayList<ISInitFieldValue>();
    try {
      JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).query("explorer.initfieldvalue", "*",
          "nodeid='" + String.valueOf(nodeid).replace("'", "''") + "' order by sno asc", "");
      if (ret.optInt("returncode") == 1) {
        JSONArray array = ret.optJSONArray("result");
        if (array != null && array.length() > 0) {
          for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ISInitFieldValue value = jConverter.JsonToEntity(json, ISInitFieldValue.class);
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
   * 修改默认字段信息
   * 
   * @param id
   * @param fieldvalue
   * @return
   */
  public boolean updateISInitFieldValue(String id, String fieldvalue) {
    // Sets fieldvalue of one initfieldvalue row by id; true only when the store reports returncode
    // 1.
    boolean ret = false;
    try {
      JSONObject data = new JSONObject();
      data.put("fieldvalue", fieldvalue);
      JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("explorer.initfieldvalue", data,
          "id='" + String.valueOf(id).replace("'", "''") + "'");
      if (update.optInt("returncode") != 1) {
        return ret;
      }
      ret = true;
    } catch (Exception e) {
      log.error(OriLog.logStack(e));
    }

    return ret;
  }

  /**
   * 查询用户记录视图
   * 
   * @param fields
   * @param condition
   * @return
   */
  public List<UseRecordView> lookUserecords(String fields, String condition) {
    // Queries the local userecordview with the given fields, '*' when empty. A failed query or an
    // exception gives null, no rows an empty list; rows that fail conversion are skipped.
    try {
      if (fields == null || fields.isEmpty()) {
        fields = "*";
      }
      JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.userecordview", fields, condition, "");
      if (query.optInt("returncode") != 1)
        return null;
      List<UseRecordView> ret = new ArrayList<UseRecordView>();
      JSONArray array = query.optJSONArray("result");
      if (array.length() < 1) {
        return ret;
      }
      Object JsonToEntity = null;
      for (int i = 0; i < array.length(); i++) {
        JsonToEntity = jConverter.JsonToEntity(array.getJSONObject(i), UseRecordView.class);
        if (JsonToEntity != null) {
          ret.add((UseRecordView) JsonToEntity);
        }
      }
      return ret;
    } catch (Exception ex) {
      log.error(OriLog.logStack(ex));
    }
    return null;
  }

  // 查询节点配置
  public JSONObject queryNodeConfigs(String condition) {
    // Returns node configs from db under result; a null list gives -3.
    JSONObject result = new JSONObject();
    try {
      result.put("returncode", 1);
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

  // 添加快捷方式
  public JSONObject addExplorerShortcut(ExplorerShortcut shortcut) {
    // Checks node id, name, path and a non-zero sort number in that order, stopping at the first
    // failure with -3; negative sort numbers pass. db decides the final outcome.
    OriLog.getLogger(getClass()).debug("addExplorerShortcut==========>");
    JSONObject result = new JSONObject();
    try {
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
  public void deleteNodeShortcut(String nodeId) {
	  // Deletes the node's shortcuts by id with single quotes doubled; a null id is matched as
	  // 'null'.
	  deleteExplorerShortcut("nodeid = '" + String.valueOf(nodeId).replace("'", "''") + "'");
  }
  // 删除快捷方式
  public JSONObject deleteExplorerShortcut(String condition) {
    // Deletes shortcuts by a raw condition; false from db gives -3 with a message.
    JSONObject result = new JSONObject();
    try {
      result.put("returncode", 1);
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

  // 查询快捷方式
  public List<ExplorerShortcut> queryExplorerShortcut(String condition) {
    // Passes the condition straight to db and returns its list as it is.
    return db.queryExplorerShortcut(condition);
  }
}
