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

public class ExplorerPipsManager
{
    
    private static JDataConverter jConverter = new JDataConverter();
    
    private static LDataConverter lConverter = new LDataConverter();
    
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
    
    private static ExplorerPipsManager inst = null;
    
    private static DbAccess db;
    
    private static PipsDao pipsDao;
    
    /**
     * 
     * @return 单例对象
     */
    public synchronized static ExplorerPipsManager getInstance()
    {
        // Synchronized lazy creation. db and pipsDao are set only together with the first
        // instance, so they stay null until getInstance has been called once.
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
        StringBuilder url = new StringBuilder();
        url.append("/proc/createIsMainData");
        url.append("?token=");
        url.append(PipsUserManageService.getInstance().getToken());
        url.append("&nodeid=");
        // The node id is normalised before it is sent and before the template is looked up. The
        // error message below also reports the normalised id.
        nodeid = PipsUtil.getNodeId(nodeid);
        url.append(nodeid);
        Istemplate infoSnippetFormat = null;
        try
        {
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (PipsUtil.isBodyNotEmpty(response))
            {
                String result = response.getBody();
                // Both a 200 code and a non-empty body are required. Any other reply is logged and
                // the method returns null.
                if (response.getReturnCode() == 200 && !result.isEmpty())
                {
                    // The template is fetched only after the server call succeeds. Its
                    // main-structure template drives how the reply JSON maps onto MainStruct.
                    infoSnippetFormat = ExplorerTemplateManager.getInstance()
                            .getInfoSnippetFormat(nodeid);
                    JSONObject json = new JSONObject(result);
                    MainStruct mainstruct = (MainStruct) jConverter.JsonToEntity(
                            json, MainStruct.class, infoSnippetFormat.getMainstructtpl());
                    InfoSnippet info = new InfoSnippet();
                    info.setIstemplate(infoSnippetFormat);
                    info.setMainstruct(mainstruct);
                    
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
            // The template id is added only when the failure happened after the template lookup.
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
        try
        {
            log.info("createInfoSnippet start:" + source);
            
                // A caller-supplied id is kept. Otherwise a new global id is generated and written
                // back into the snippet, so the caller can see it afterwards.
                String isid = "";
                if (infosnippet.getId() != null && !infosnippet.getId().isEmpty())
                {
                    isid = infosnippet.getId();
                }
                else
                {
                    isid = DataStoreUtil.createGlobalID();
                    infosnippet.setId(isid);
                }
                // Unstructured data is saved before the main data is posted and carries the
                // snippet id. If this save fails, nothing is posted and null is returned.
                if (infosnippet.getUnstruData() != null)
                {
                    infosnippet.getUnstruData().setInfoId(isid);
                    // Expects mainstruct "updatedtime" to hold a Date. Any other type throws
                    // ClassCastException, which is caught below and yields null.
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
                
                
                boolean hasId = false;
                boolean saveInfoMaindata = saveInfoMaindata(infosnippet, source, hasId);
				// Returns the snippet id only when the main data was accepted, otherwise null.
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
		String isid = infosnippet.getId();
		log.info("createInfoSnippet saveInfoMaindata isid:" + isid);
		ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
		ruleEngine.handleCreateInfoSnippet(infosnippet);
		
		// Conversion runs after handleCreateInfoSnippet, so any changes the rule engine makes to
		// the snippet are part of the posted JSON.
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
		
		// The JSON payload has single quotes escaped before it is sent. The extra map goes as its
		// own JSON object built from the snippet's string entries, and is "{}" when extra is null
		// or empty.
		Part[] parts = 
        {
			new StringPart("token", PipsUserManageService.getInstance().getToken()),
            new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(requestdata.toString())), 
            new StringPart("extra", jsonExtra.toString()) 
        };
        
        PipsResponse response = PipsClientUtil.post(url.toString(), parts);
        
        
        // Success here depends only on a non-empty response body. The return code is not checked,
        // unlike initInfoSnippet, which also requires 200.
        if (PipsUtil.isBodyNotEmpty(response))
        {
            //放入信息缓存
            ExplorerDataCache.getInstance().putOrUpdateInfoToCache(
                    infosnippet,
                    true);
            
            List<Relation> relationsNew = infosnippet.getRelationsNew();
                if (relationsNew != null && !relationsNew.isEmpty())
                {
                    for (int i = 0; i < relationsNew.size(); i++)
                    {
                        // Relations without a source get this snippet's id. Relations that already
                        // name a source are saved unchanged.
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
            List<UseRecord> userecords = infosnippet.getUserecords();
                if (userecords != null && !userecords.isEmpty())
                {
                    for (int i = 0; i < userecords.size(); i++)
                    {
                        // Only use records without an id are added, and the same rule applies to
                        // share records below. Records that already have an id are treated as
                        // existing.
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
            List<TravelRecord> travelrecords = infosnippet.getTravelrecords();
				if (travelrecords != null && travelrecords.size() > 0)
				{
					// Ids are cleared so every caller-supplied travel record is stored as a new
					// record under this snippet.
					for (int i = 0; i < travelrecords.size(); i++)
					{
						travelrecords.get(i).setId(null);
						addIsTravelRecord(isid,travelrecords.get(i));
					}
					// hasId is always false when called from the single-item createInfoSnippet, so
					// that path always appends this extra RECEIVE-style record after the caller's
					// travel records. The batch path skips it when the caller supplied the id.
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
            ExplorerInfoGroupManager.getInstance().addInfoToGroup(infosnippet);
            // The snippet is read back after all child records are written, so the cached copy,
            // the lexicon update and the event all see the stored state. The reloaded copy takes
            // its persons from the submitted snippet.
            InfoSnippet is = getInfoSnippet(isid, "", false);
            is.setPersons(infosnippet.getPersons());
            ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is, false);
            
            savePersons(isid, infosnippet.getPersons());
            
            ExplorerBusUtil.addAnnoToUserLexicon(is);
            //重新加载语义词库
            ExplorerDataCache.getInstance().reloadSemantic();
            updateNodeInfoUpdTime(is,is.getModifyDate() );
            
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tpid",is.getProperty().get("timeperiod"));
            params.put("inhertitle",is.getProperty().get("inhertitle"));
            params.put("infocat",is.getProperty().get("infocat"));
            params.put("semantic",is.getProperty().get("semantic"));
            params.put("isid",isid);
            params.put("info", is);
            params.put("recordtime", infosnippet.getModifyDate());
            
            // Listeners get event type 21 with the reloaded snippet and its timeperiod,
            // inhertitle, infocat and semantic properties. The recordtime is the submitted
            // snippet's modify date.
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
        long beforeTimeMillis, currentTimeMillis, usetime;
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
                // hasId records whether the caller supplied the id. It decides whether the extra
                // travel record is added below.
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
                        continue;
                    }
                    
                }
                
                // One rule engine instance is shared by every item in the batch.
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
	            // As in the single path, a non-empty body counts as success regardless of return
	            // code.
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
						// The path is collected so update times can be written once for the whole
						// batch after the loop.
						fullPaths.add(is.getFullpathList());
						currentTimeMillis = System.currentTimeMillis();
						usetime = currentTimeMillis - lastTimeMillis;
						log.debug("11 createInfoSnippet ExplorerBusUtil.createNodeUpdatedTime usetime:"+usetime+" ms.");
						
						ret.add(is);
		                retIds.add(is.getId());
	            }
            	else{
            		retIds.add("");
            		log.error("createInfoSnippet error:" + response.getReturnMsg());
            	}
            }
            
            // Semantic reload, path time update, sync records and the event happen once per batch
            // rather than per item. The event is type 20 and carries every created snippet under
            // "infos".
            lastTimeMillis = currentTimeMillis;
            //重新加载语义词库
            ExplorerDataCache.getInstance().reloadSemantic();
            currentTimeMillis = System.currentTimeMillis();
            usetime = currentTimeMillis - lastTimeMillis;
            log.debug("13 createInfoSnippet reloadSemantic() usetime:"+usetime+" ms.");
            lastTimeMillis = currentTimeMillis;
            // fullPaths holds one entry per snippet created in this batch. All of them get the
            // same current time.
            updatePathInfoUpdTime(fullPaths,new Date());
            currentTimeMillis = System.currentTimeMillis();
			usetime = currentTimeMillis - lastTimeMillis;
			log.debug("11 createInfoSnippet ExplorerBusUtil.createNodeUpdatedTime usetime:"+usetime+" ms.");
			lastTimeMillis = currentTimeMillis;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("infos", ret);
			for (InfoSnippet is : ret) {
				ExplorerSyncManager.getInstance().recordInfoAdd(is, is.getModifyDate());
			}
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
            // An exception stops the whole batch and returns null. Snippets already posted before
            // the failure are not reported back to the caller.
            log.error(OriLog.logStack(ex));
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
		TravelRecord record = new TravelRecord();
		record.setId(DataStoreUtil.createGlobalID());
		//设备ID
		// 信息发送终端编号;
		
		record.setArticlecode(DeviceUtils.getDeviceId());
		record.setArchivedtime(new Date());
		//发送\接收状态
		if (info.getArchivedType() == null)
		{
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
		String defaultEMailAccount = getDefaultEMailAccount();
		PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
		// The default e-mail account is preferred. The PIPS user's mail address is used only when
		// that account is null or empty.
		if (defaultEMailAccount != null && !defaultEMailAccount.isEmpty())
		{
			record.setEmailbox(defaultEMailAccount);
		}
		else
		{
			record.setEmailbox(pipsUser.getMailAdd());
		}
		record.setPersonname(pipsUser.getFullName());
		record.setUpdatemark(false);
		DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
		// The user id is set only when a cloud user is logged in. Otherwise it is left unset.
		if (currentUser != null)
		{
			record.setUserid(currentUser.getUserId());
		}
		return record;
	}
    
}
