package com.dordenia.app.explorer.business;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.recyclebin.RecycleBinManager;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.util.ExplorerBusUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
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

/**
 * Pushes info snippet changes to the server and keeps the local cache, groups, persons, sync
 * records and listeners in step. Every public method returns false, or logs, on a non-200 response
 * or any exception instead of throwing.
 */
public class ExplorerPipsManager {
	/**
	 * One converter instance is shared by every manager instance.
	 */
	private static LDataConverter lConverter=new LDataConverter();
	protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);

	/**
	 * Sends only the entity JSON with an empty extra object. Unlike updateInfoSnippet, it touches
	 * no cache, relation, record, person or event.
	 */
	public boolean updateInfoMainstructOnly(InfoSnippet infoSnippet){
		boolean ret=false;
		try {
			JSONObject requestdata=lConverter.EntityToJson(infoSnippet);
			
			StringBuilder url=new StringBuilder();
			url.append("/info/");
			url.append(infoSnippet.getId());
			
			JSONObject jsonExtra=new JSONObject();

			// The JSON text has its single quotes escaped before it is sent as a form part.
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
	
	/**
	 * Keeps the unstructured data and saves it when the snippet carries any.
	 */
	public boolean updateInfoSnippet(InfoSnippet infoSnippet,Object source) {
		return updateInfoSnippet(infoSnippet,source,false,true);
	}
	
	/**
	 * Unstructured data is deleted or saved before the PUT, so a failure there returns false
	 * before anything reaches the server. An exception after a 200 response still returns false,
	 * although the server already holds the update and nothing is rolled back.
	 */
	public boolean updateInfoSnippet(InfoSnippet infoSnippet,Object source,boolean deleteUnstruData,boolean updateUnstruData) {		
		long lastTimeMillis=System.currentTimeMillis();
	
		try {			
			if(deleteUnstruData){
				boolean delete=deleteUnstruData(infoSnippet.getId(),true);
				if(!delete){
					return false;
				}
			}else if(updateUnstruData && infoSnippet.getUnstruData()!=null){
				infoSnippet.getUnstruData().setInfoId(infoSnippet.getId());
				// The cast throws if updatedtime is not a Date. The catch below turns that into a
				// false return.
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
				 // Read the old selection before the cache is overwritten on the next line. Its
				 // node id is needed later for the group move, the node-change check and the old
				 // paths in the event.
				 InfoSelect oldInfoSelect=ExplorerDataCache.getInstance().getInfoSelectById(infoSnippet.getId());
				 
				 ExplorerDataCache.getInstance().putOrUpdateInfoToCache(infoSnippet,false);
				 String isid=infoSnippet.getId();
				 
			     lastTimeMillis=currentTimeMillis;
				 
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
						 // Only records without an id are new and get posted. Records that already
						 // have an id are skipped.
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
				 
				 List<TravelRecord> travelrecords=infoSnippet.getTravelrecords();
				 if(travelrecords!=null && !travelrecords.isEmpty()){
					 // When the travel records are to be cleared, every record is posted whatever
					 // its id.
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
				 
				 ExplorerInfoGroupManager.getInstance().updateInfoToGroup(oldInfoSelect,infoSnippet);
				 
				 // Reread the snippet after the update and carry the caller's persons over before
				 // caching the reread copy.
				 InfoSnippet is=getInfoSnippet(isid,"",false);		
				 is.setPersons(infoSnippet.getPersons());			 
				 ExplorerDataCache.getInstance().putOrUpdateInfoToCache(is,false);
				 
				 // After a move to another node, a snippet sent without persons loses its stored
				 // persons.
				 if(!oldInfoSelect.getNodeid().equals(is.getNodeid())){
					 if(infoSnippet.getPersons()==null || infoSnippet.getPersons().isEmpty()){
						 deletePersons(isid);
					 }					
				 }
				 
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
								 // Take the field name after "mainstruct.". For example,
								 // "a.mainstruct.author" reads field "author".
								 Object fieldData=InfoSnippetHelper.getFieldData(sceneId.substring(sceneId.indexOf("mainstruct.")+"mainstruct.".length(), sceneId.length()), is); 
								 if(fieldData!=null && !fieldData.toString().isEmpty()){
									 // Splits on ASCII and full-width commas and semicolons and on
									 // the ideographic full stop. "A，B;C" gives A, B and C.
									 String[] names=fieldData.toString().split(",|，|;|；|。");
									 List<PersonItem> personItems = person.getData();
									 for(int j=0;j<names.length;j++){
										// An existing item with the same name keeps its stored
										// data. Any other name becomes a bare new item.
										PersonItem existPerson=this.existPerson(names[j],personItems);
										if(existPerson!=null && !personItemsSave.contains(existPerson)){
											personItemsSave.add(existPerson);
										}else{
											PersonItem item=new PersonItem();
											item.setName(names[j]);
											personItemsSave.add(item);
										}
									 }
								 }else{
									 // With an empty field the data list stays empty. savePersons
									 // then deletes this person and does not re-add it.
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
				 params.put("oldInhertitle", ExplorerDataCache.getInstance().getNodeInhertitlePath(oldInfoSelect.getNodeid()));
				 params.put("oldInfocat", ExplorerDataCache.getInstance().getNodeInfoCatPath(oldInfoSelect.getNodeid()));
				 params.put("recordtime", date);
				 // The last flag is true only when updateUnstruData was requested and the snippet
				 // carries unstructured data.
				 ExplorerSyncManager.getInstance().recordInfoUpd(is,oldInfoSelect.getNodeid(),null,date,updateUnstruData && infoSnippet.getUnstruData()!=null?true:false);
				 // Event type 22 goes with an update. Listeners receive the old node and its
				 // inherited title and category paths in params.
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
	 * Returns the first item whose name matches exactly, or null for a null or empty list.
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
	 * A null list is a no-op and leaves the stored persons alone. An empty list deletes them all
	 * and adds nothing.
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
			
			// Only persons with data that are bound to a mainstruct field are stored. Their scene
			// id is rewritten to "<infoid>.mainstruct.<field>", e.g. "x.mainstruct.author" becomes
			// "42.mainstruct.author", which is the prefix deletePersons matches.
			if(person.getData()!=null && !person.getData().isEmpty() && sceneId.contains("mainstruct")){
				String fieldname=sceneId.substring(sceneId.indexOf("mainstruct."), sceneId.length());
				sceneId=infoid+"."+fieldname;
				person.setSceneId(sceneId);
				ExplorerPersonManager.getInstance().addPerson(person);
			}
		}
	}
	
	public void deletePersons(String infoid) {
		// Matches every person whose scene id starts with "<infoid>.mainstruct.".
		String condition="sceneId like '"+DataStoreUtil.sqlEscapeSingleQuote(infoid)+".mainstruct.%'";
		ExplorerPersonManager.getInstance().deletePerson(condition);
	}
	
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
	 * True only when the query succeeds with return code 1 and the first row has deleteflag 1. A
	 * missing row or a failed query gives false.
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
	 * isTrueDel removes the info for good. Otherwise the server is asked for a soft delete through
	 * fakedelete=1. byNode takes the info's modify date as the record time instead of now.
	 */
	public boolean deleteInfoSnippet(String isid,boolean isTrueDel,Object source,boolean byNode,String operid) {
		InfoSnippet is=null;
		try {
			is=getInfoSnippet(isid,"",false);
			
			// An info that no longer exists counts as already deleted.
			if(is==null){
				log.error("deleteInfoSnippet error,info not exist:"+isid);
				return true;
			}
			
			if(isTrueDel){
				boolean needRecord=true;
				if(is.isDelete()){
					needRecord=false;//削除済みの場合、削除記録は不要
				}
				// Unstructured data and persons are removed only on a true delete and before the
				// server call. A failure there stops the delete.
				boolean deleteUnstruData=deleteUnstruData(isid,needRecord);
				if(!deleteUnstruData){
					return false;
				}
				
				deletePersons(isid);
			}
			
			StringBuilder url=new StringBuilder();
			url.append("/info/");
			url.append(isid);
			url.append("?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			if(!isTrueDel){
				url.append("&fakedelete=");
				url.append("1");
			}
		    
			 PipsResponse response=PipsClientUtil.delete(url.toString());
			 log.debug("1 deleteInfoSnippet call /info over.");
			 if(response.getReturnCode()==200){
				Date recordTime=null;
				// A node-driven delete reuses the info's own modify date, so every info deleted
				// with the node shares its timestamp.
				if(byNode){
					recordTime=is.getModifyDate();
				}else{
					recordTime=new Date();
				}
				
				//一括削除の場合にRollback可能用に記録する
				if(operid!=null && !operid.isEmpty()){
					if(is.getInfoType().equals(InfoType.GROUP_SERIAL)){
						// The group's member list is stored only once per group and operation.
						// When several members go in one bulk delete, the list captured before the
						// first deletion is the one kept.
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
				
				ExplorerInfoGroupManager.getInstance().deleteInfoFromGroup(is,recordTime);
				
			    ExplorerDataCache.getInstance().removeInfo(isid,isTrueDel);
			    
			    ExplorerSyncManager.getInstance().recordInfoDel(is,isTrueDel,recordTime);
			    
			    RecycleBinManager.getInstance().recordInfoDel(is,isTrueDel,null,operid);
			    
			    ThumbImageCache.removeObjFromCache(isid);
			    log.debug("2 deleteInfoSnippet deleteThumbImage over.");
			    
			    ExplorerDataCache.getInstance().reloadSemantic();
			    log.debug("3 deleteInfoSnippet reloadSemantic over");
			    
			    // Node update time is refreshed only for a soft delete.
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
				// Event 23 signals a soft delete and 24 a true delete.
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
}
