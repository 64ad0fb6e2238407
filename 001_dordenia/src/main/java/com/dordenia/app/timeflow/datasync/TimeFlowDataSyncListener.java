/*
 * Bridges a mobile data synchronizer and the local TimeFlow store of info snippets.
 * getBusinessDatas turns requested ids into JSON payloads: time cards (datatype "1") come from
 * their snippet's main struct, and use or share records (sent as datatype "6" or "7") come from
 * the explorer service. handleBusinessData goes the other way: it applies incoming update records
 * by creating, updating or deleting snippets through addIS, updateIS and the snippet processor,
 * and it attaches use or share records to their time card's snippet. notifyStateChanged drives a
 * progress frame on the Swing event thread. mTimeFlowBusiness is created only in getBusinessDatas,
 * while handleBusinessData, addIS and updateIS read it, so getBusinessDatas must run first on an
 * instance.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TimeFlowDataSyncListener implements DataSyncListener {

    /**
     * Assigned only by getBusinessDatas, which replaces it with a new instance on each call;
     * handleBusinessData, addIS and updateIS read it without creating it.
     */
    private TimeFlowBusiness mTimeFlowBusiness ;
    /**
     * Created anew when a sync-start event (type 0) arrives, then reused for every later progress
     * event until the next start.
     */
    private DataSyncProgressFrame dataSyncProFrame;
	private QRCodeFrame qrCodeFrame;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private TimeFlowView mMainView;
    /**
     * Passed to each new progress frame, so setDataSynchronizer must be called before a sync
     * starts.
     */
    private MobileDataSynchronizer dataSynchronizer;
    String concact = UserManageService.getInstance().getCurrentUser().getUserName();
	protected Logger log = OriLog.getLogger(TimeFlowDataSyncListener.class);
	
	/**
	 * Singleton used in getBusinessDatas to find the time cards that point at a given snippet id.
	 */
	TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();

    /**
     * The work runs through SwingUtilities.invokeLater, so the frame calls happen on the Swing
     * event thread whichever thread reports the event. mMainView must be set through setmMainView
     * before the first event, because the runnable calls it on every event.
     */
    @Override
    public void notifyStateChanged(final DataSyncEvent event) {
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				mMainView.isQCFrameOpen();
				
				// event type 0: sync started, open and lock the progress frame
				if(event.getEventType() == 0){
 					// A start event always builds a fresh frame, so nothing from an earlier sync's
 					// frame carries over.
 					dataSyncProFrame = new DataSyncProgressFrame(dataSynchronizer);
                    dataSyncProFrame.open();
					dataSyncProFrame.lockFrame(mMainView);
				}
				
				// Every event, the start event included, is forwarded to the current frame; only
				// the type-0 branch assigns that frame, so a start event has to arrive first.
				dataSyncProFrame.dataSyncProgress(event);
				
			}
		});
    }

    public void setQrCodeFrame(QRCodeFrame qrCodeFrame) {
		this.qrCodeFrame = qrCodeFrame;
	}
    /**
     * Main view that the progress frame locks and that is queried on each event.
     */
    public void setmMainView(TimeFlowView mMainView) {
    	this.mMainView = mMainView;
    }
    /**
     * Builds one response entry per request item it can resolve. Items are left out when their
     * time card, snippet or use record is not found, or when they throw, so the result can be
     * shorter than jsona. Each entry carries a "datatype" and a "databody" object.
     */
    @Override
    public JSONArray getBusinessDatas(JSONArray jsona) {
    	 // A fresh business object per call; later handleBusinessData calls on this listener use
    	 // this same instance.
    	 mTimeFlowBusiness = new TimeFlowBusiness();
    	JSONArray array =  new JSONArray();
    	JSONObject jsobj = null;
    	JSONObject returnJSObj = null;
    	String dataId = null;
    	String dataType = null;
    	for (int j = 0; j < jsona.length(); j++) {
    		jsobj = jsona.optJSONObject(j);
    		dataType =  jsobj.optString("datatype");
    		dataId = jsobj.optString("dataid");
    		// Only "1" is handled as a time card; every other datatype goes to the use/share
    		// record branch.
    		if(dataType.equals("1")) {
    			try {
    				returnJSObj = new JSONObject();
    				returnJSObj.put("datatype", "1");
    				
    				TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(dataId);
    				InfoSnippet is = null;
    				if(tis!=null)
    					is = getISById(tis.getISID());
    				// continue skips the item before returnJSObj is added, so nothing partial is
    				// sent for a time card whose snippet is missing.
    				if(tis==null||is==null) continue;
    				MainStruct mainstruct = (MainStruct) is.getMainstruct();
    				Percnode pcnode = OISEditorProcessor.getPercNode("",is.getNodeid(), false,false);
    				String type = pcnode.getInfocatName();;
    				if(!"".equals(type)) {
    					// Keeps the third dash-separated segment, e.g. "a-b-c-d" gives "c"; a
    					// non-empty name with fewer than two dashes throws here, and the catch
    					// below drops the item.
    					type = type.split("-")[2];
    				}
    				jsobj = new JSONObject();
    				// TYPE 1 fills the commemoration fields from the main struct; any other TYPE
    				// is sent as a to-do with start, end, contact and location fields.
    				if(tis.getTYPE() == 1) {//纪念日
    					jsobj.put("id", dataId);
    					jsobj.put("type",  type);
    					jsobj.put("localtitle", tis.getTITLE());
    					// Dates are sent as epoch milliseconds; a null date leaves the key out
    					// instead of sending null.
    					Date commemortime = (Date)mainstruct.get("commemortime");
    					if(commemortime!=null)
    						jsobj.put("commemortime", commemortime.getTime());
    					jsobj.put("remindtime", (Object)mainstruct.get("beforetimelen"));
    					jsobj.put("affipersonal", (Object)mainstruct.get("affipersonal"));
    					jsobj.put("destpersonname", (Object)mainstruct.get("destpersonname"));
    					jsobj.put("eventname", (Object)mainstruct.get("eventname"));
    					jsobj.put("procname", (Object)mainstruct.get("procname"));
    					Date createdtime = (Date)mainstruct.get("createdtime");
						if(createdtime!=null)
    						jsobj.put("createdtime", createdtime.getTime());
    					jsobj.put("infocategory", tis.getTYPE());
    				}else {//待办
    					jsobj.put("id", dataId);
    					// Unlike the commemoration branch, start and end are read without null
    					// checks, so a null time throws and the catch drops the item.
    					jsobj.put("start", tis.getSTARTTIME().getTime());
    					jsobj.put("end", tis.getENDTIME().getTime());
    					jsobj.put("title", tis.getTITLE());
    					jsobj.put("infocategory", tis.getTYPE());
    					jsobj.put("type", type);
    					jsobj.put("createby", (Object)mainstruct.get("affipersonal"));
    					jsobj.put("destpersonname", (Object)mainstruct.get("destpersonname"));
    					jsobj.put("connectby", (Object)mainstruct.get("labelpersonname"));
    					jsobj.put("connectphone", (Object)mainstruct.get("phoneno"));
    					jsobj.put("remindtime", (Object)mainstruct.get("beforetimelen"));
    					jsobj.put("location", tis.getLabeladdress());
    					jsobj.put("comment", (Object)mainstruct.get("note"));
    					jsobj.put("isPastAnchor", tis.isPastAnchor());
    				}
    				returnJSObj.put("databody", jsobj);
    				array.put(returnJSObj);
    			} catch (Exception ex) {
    				log.error(OriLog.logStack(ex));
    			}
    		}else {
    			// For non-time-card items, the id is looked up as a use record, and that record's
    			// type decides whether it goes out as a use ("6") or a share ("7") entry.
    			try {
    				returnJSObj = new JSONObject();
    				JSONObject requestdata = new JSONObject();
    				// Single quotes are doubled so the id stays inside the quoted literal, e.g.
    				// o'k becomes o''k.
    				requestdata.put("condition", "dataid ='"+dataId.replace("'", "''")+"'");
    				JSONArray recordArray = (JSONArray) Service.execute("OriExplorerService.lookUserecords",requestdata, true);
    				// Only the first matching record is used; when none match, the item is
    				// skipped.
    				if(recordArray.length()>0) {
						JSONObject resultdata = (JSONObject) recordArray.optJSONObject(0);
						String timecardId= "";
						// The record's infoid is a snippet id, and the time card sent along is one
						// that points at that snippet.
						List<TimeFlowIS> tfis_list = mTimeFlowDB.getTimeFlowISByISID(resultdata.optString("infoid"));
						if(tfis_list!=null && !tfis_list.isEmpty()) {
							// With one card, that card is used directly. With several, the one
							// flagged as main card is taken, and the last flagged card wins if
							// more than one is flagged. If none is flagged, timecardId stays "".
							if(tfis_list.size() == 1) {
								timecardId = tfis_list.get(0).getID();
							}else {
								for(int i = 0; i < tfis_list.size(); i++) {
									if(tfis_list.get(i).isMainCard()){
										timecardId = tfis_list.get(i).getID();
									}
								}
							}
							jsobj = new JSONObject();
							String type = resultdata.optString("type");
							// Type "1" is sent as datatype "6" (use) with the to-side person and
							// organization; any other type goes out as "7" (share).
							if(type.equals("1")) {
								returnJSObj.put("datatype", "6");
								jsobj.put("dataid", dataId);
								jsobj.put("type", "use");
								jsobj.put("timecardId", timecardId);
								jsobj.put("isid", resultdata.optString("infoid"));
								jsobj.put("personname", resultdata.optString("toperson"));
								Date labeltime;
								// labeltime is parsed with the shared format from Utils; a parse
								// failure throws and drops the item.
								labeltime = Utils.getSDF().parse(resultdata.optString("labeltime"));
								jsobj.put("labeltime", labeltime.getTime());
								jsobj.put("useformat", resultdata.optString("useformat"));
								jsobj.put("applyevent", resultdata.optString("applyevent"));
								jsobj.put("applyproc", resultdata.optString("applyproc"));
								jsobj.put("destorganization", resultdata.optString("toorganization"));
								// An empty or "0" syscall is sent as "system", and any other value
								// as "user".
								String syscall = resultdata.optString("syscall");
								if("".equals(syscall)) {
									syscall = "system";
									jsobj.put("syscall", syscall);
								}else if(syscall.equals("0")) {
									jsobj.put("syscall", "system");
								}else {
									jsobj.put("syscall", "user");
								}
								returnJSObj.put("databody", jsobj);
								 
							}else {
								returnJSObj.put("datatype", "7");
								jsobj.put("dataid", dataId);
								jsobj.put("type", "share");
								jsobj.put("timecardId", timecardId);
								jsobj.put("isid", resultdata.optString("infoid"));
								// The share branch reads fromperson and fromorganization where the
								// use branch reads toperson and toorganization.
								jsobj.put("personname", resultdata.optString("fromperson"));
								Date labeltime = Utils.getSDF().parse(resultdata.optString("labeltime"));
								if(labeltime!=null)
									jsobj.put("labeltime", labeltime.getTime());
								jsobj.put("sharechannel", resultdata.optString("sharechannel"));
								
								String syscall = resultdata.optString("syscall");
								if("".equals(syscall)) {
									syscall = "system";
									jsobj.put("syscall", syscall);
								}else if(syscall.equals("0")) {
									jsobj.put("syscall", "system");
								}else {
									jsobj.put("syscall", "user");
								}
								jsobj.put("shareformat", resultdata.optString("shareformat"));
								jsobj.put("applyevent", resultdata.optString("applyevent"));
								jsobj.put("applyproc", resultdata.optString("applyproc"));
								jsobj.put("destorganization", resultdata.optString("fromorganization"));
								returnJSObj.put("databody", jsobj);
								
							}
							// Added only when at least one time card points at the snippet; a
							// record whose snippet has no time card is not sent.
							array.put(returnJSObj);
						}
    				}
    			}catch (Exception ex) {
    				log.error(OriLog.logStack(ex));
    			}
    		}
    		
    	}		
    	
    	
    	return array;
    }
    /**
     * Must be set before a start event, since each new progress frame is built with it.
     */
    public void setDataSynchronizer(MobileDataSynchronizer dataSynchronizer) {
        this.dataSynchronizer = dataSynchronizer;
    }
    /**
     * Applies each update record against jsona and returns {"save_results": records applied,
     * "save_ignore": deletes skipped}. A record lands in save_results when its change succeeded
     * or, for deletes, when there was no local time card to delete. An exception outside the
     * per-record try blocks leaves the returned object without these keys.
     */
    @Override
    public JSONObject handleBusinessData(JSONArray jsona, List<UpdateRecord> list) {
    		// Must run first: moving datatype 6 and 7 records to the end lets their time cards be
    		// created earlier in this loop and recorded in hs.
    		resortUpdateRecordList(list);
    		// Maps a mobile time card id to the snippet id created or updated for it in this call,
    		// for use/share records whose card mTimeFlowBusiness cannot find.
    		HashMap hs = new HashMap();
    		JSONObject jsobj = new JSONObject();
    		List<UpdateRecord> resultList =  new ArrayList<UpdateRecord>() ;
    		int ignoreSum = 0;
    		try {
    			JSONObject obj = null;
    			UpdateRecord record  = null;
    			String dataId = null;
    			String dataType = null;
    			for(int i=0;i<list.size();i++) {
    				record = list.get(i);
    				dataId = record.getDataId();
    				dataType = record.getDataType();
    				// Records with an empty datatype are neither applied nor reported.
    				if(dataType.equals("")) {
    					continue;
    				}
    				if(dataType.equals("1")){
    					// Record type 3 deletes, 1 adds and 2 updates a time card; any other value
    					// is ignored.
    					if(record.getRecordType()==3) {
    						try {
    							TimeFlowIS is = mTimeFlowBusiness.getTimeFlowByID(dataId);
    							InfoSnippet infoS = null;
    							if(is!=null) {
    								infoS = getISById(is.getISID());
    								if(infoS!=null) {
    									// The record is reported only when the processor confirms
    									// the delete.
    									boolean ret = OISEditorProcessor.deleteInfoSnippet(infoS.getId(),true);
    									if(ret){
    										resultList.add(record);
    									}
    								}else
    									log.error("getISById(dataId) return null");
    							}else {
    								ignoreSum++;
									resultList.add(record);
    							}
    						} catch (Exception e) {
    							log.error(OriLog.logStack(e));
    						}
    					}else if(record.getRecordType()==1){
    						try {
    							for (int j = 0; j < jsona.length(); j++) {
    								JSONObject jstemp = jsona.getJSONObject(j);
    								String datatypeTemp =  jstemp.optString("datatype");
    								obj = jstemp.optJSONObject("databody");
    								// Time card payloads are matched on datatype and databody
    								// "id"; the first match is applied and the search stops
    								// whether or not the change succeeded.
    								if(datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
    									String isid = addIS(obj);
    									if(isid!=null && !isid.isEmpty()) {
    										// The mapping lets a later use/share record in this
    										// batch resolve its card.
    										hs.put(obj.optString("id") , isid);
    										resultList.add(record);
    									}
    									break;
    								}
    							}
    						}catch (Exception e) {
    							log.error(OriLog.logStack(e));
    						}
    					}else if(record.getRecordType()==2){
    						try {
    							for (int j = 0; j < jsona.length(); j++) {
    								JSONObject jstemp = jsona.getJSONObject(j);
    								String datatypeTemp =  jstemp.optString("datatype");
    								obj = jstemp.optJSONObject("databody");
    								if(datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
    									// updateIS itself falls back to addIS when the card is not
    									// found, so an update for an unknown card creates it.
    									String isid = updateIS(obj);
    									if(isid!=null && !isid.isEmpty()) {
    										hs.put(obj.optString("id") , isid);
    										resultList.add(record);
    									}
    									break;
    								}
    							}
    						}catch (Exception e) {
    							log.error(OriLog.logStack(e));
    						}
    					}
    					
    				}else {
    					// For use and share records only adds are applied; updates and deletes of
    					// these types are neither applied nor reported.
    					if(record.getRecordType()==1) {
    						try {
    							for (int j = 0; j < jsona.length(); j++) {
    								JSONObject jstemp = jsona.getJSONObject(j);
    								String datatypeTemp =  jstemp.optString("datatype");
    								obj = jstemp.optJSONObject("databody");
    								// These payloads carry their id as "dataid", where time cards
    								// use "id".
    								if(datatypeTemp.equals(dataType) && dataId.equals(obj.optString("dataid"))) {
    									String infoId = null;
    									TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(obj.optString("timecardId"));
    									if(tis!=null) {
    										infoId = tis.getISID();
    									}else {
											// the time card may have been created earlier in this same batch
											Iterator iter = hs.entrySet().iterator();
											while (iter.hasNext()) {
												Map.Entry entry = (Map.Entry) iter.next();
												Object key = entry.getKey();
												if(key.equals(obj.optString("timecardId"))) {
													infoId = (String) entry.getValue();
													break;
												}
											}
    									}
    									boolean ret = false;
    									// Without a snippet id the record is not saved; datatype
    									// "6" adds a use record and anything else adds a share
    									// record.
    									if(infoId!=null && !infoId.isEmpty()) {
	    									if(datatypeTemp.equals("6")) {
	    										ret =  addUseRecord(infoId, obj);
	    									}else {
	    										ret =  addShareRecord(infoId, obj);
	    									}
    									}else
    										ret = false;
    									
    									if(ret) {
											resultList.add(record);
										}
    									break;
    								}
    							}
    						}catch (Exception e) {
    							log.error(OriLog.logStack(e));
    						}
    					} 
    					
    				}
    			}
    			
    			// resultList holds the same UpdateRecord objects that came in through list.
    			jsobj.put("save_results", resultList);
    			jsobj.put("save_ignore", ignoreSum);
    		} catch (Exception e) {
    			log.error(OriLog.logStack(e));
    		}
    	return jsobj;
    }
    // moves use/share records (types 6 and 7) behind the others so their time cards exist first
    private void resortUpdateRecordList(List<UpdateRecord> list) {
	    	// A null or empty list is left as it is.
	    	if (null == list || list.isEmpty()) {
	    		return;
	    	}
	    	List<UpdateRecord> tmpList = new ArrayList<UpdateRecord>();
	    	for (int i = 0; i < list.size(); i++) {
	    		if (list.get(i).getDataType().equals("6") || list.get(i).getDataType().equals("7")) {
	    			UpdateRecord record = (UpdateRecord) list.remove(i);
	    			tmpList.add(record);
	    			// remove shifts the following items left, so i is stepped back to check the
	    			// item that moved into this index.
	    			i--;
	    		}

		}
		// The list is changed in place, e.g. data types [1, 6, 1, 7] become [1, 1, 6, 7], and both
		// groups keep their relative order.
		for (int i = 0; i < tmpList.size(); i++) {
			list.add(tmpList.get(i));
		}
    }
	/**
	 * Adds a share record to the snippet with id dataId through the explorer service and returns
	 * its Boolean result; an exception gives false.
	 */
	private boolean addShareRecord(String dataId, JSONObject obj) {
		boolean ret = true;
		try {
			InfoSnippet info = getISById(dataId);
			// With no snippet for dataId it returns true without calling the service, so
			// handleBusinessData reports the record as saved.
			if(info==null) {
				return ret;
			}
			ShareRecord record = new ShareRecord();
			record.setDataid(obj.optString("dataid"));
			record.setPersonname(obj.optString("personname"));
			record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
			record.setSharechannel(obj.optString("sharechannel"));
			record.setShareFormat(obj.optInt("shareformat"));
			record.setApplyevent(obj.optString("applyevent"));
			record.setApplyproc(obj.optString("applyproc"));
			record.setDestorganization(obj.optString("destorganization"));

			JSONObject requestdata = new JSONObject();
			requestdata.put("infoid",dataId);
			requestdata.put("sharerecord",record);
			ret = (Boolean) Service.execute("OriExplorerService.addIsShareRecord", requestdata,true);
			log.info("add sharerecord ret : "+ret);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			ret = false;
		}
		return ret;
	}

	/**
	 * Follows the addShareRecord pattern but builds a UseRecord and calls addIsLocalRecord. The
	 * caller passes the snippet id resolved from the time card, while the payload's own isid is
	 * stored on the record.
	 */
	private boolean addUseRecord(String dataId, JSONObject obj) {
		boolean ret = true;
		try {
			InfoSnippet info = getISById(dataId);
			// Returns true without calling the service when the snippet is not found, as
			// addShareRecord does.
			if(info==null) {
				return ret;
			}
			UseRecord record = new UseRecord();
			record.setApplyevent(obj.optString("applyevent"));
			record.setApplyproc(obj.optString("applyproc"));
			record.setDataid(obj.optString("dataid"));
			record.setDestorganization(obj.optString("destorganization"));
			record.setDestpersonname(obj.optString("personname"));
			record.setIsid(obj.optString("isid"));
			record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
			// ret is still true at this point, so processmark is always set to true.
			record.setProcessmark(ret);
			record.setSharechannel(obj.optString("sharechannel"));
			// syscall and type are fixed constants here; the payload's syscall value is not read.
			record.setSyscall(AssignType.SYSTEM);
			record.setType(UserecordType.USED);
			record.setUseFormat(obj.optInt("useformat"));
			
			JSONObject requestdata = new JSONObject();
			// The request targets the resolved local infoId that the existence check above used.
			requestdata.put("infoid",dataId);
			requestdata.put("userecord",record);
			ret = (Boolean) Service.execute("OriExplorerService.addIsLocalRecord", requestdata,true);
			log.info("add userecord ret : "+ret);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			ret = false;
		}
		return ret;
	}

	/**
	 * Looks up snippets by infoid and returns the first one, or null when there is none.
	 */
	public InfoSnippet getISById(String srcId) {
		// String.valueOf turns a null id into the text "null" instead of throwing; quotes are
		// doubled as in getBusinessDatas.
		String condition = String.format("infoid='%s'", String.valueOf(srcId).replace("'", "''"));
		List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
		if(lookInfosnippets!=null && !lookInfosnippets.isEmpty()) {
			return lookInfosnippets.get(0);
		}
    	return null;
    }
    /**
     * Creates a snippet for a mobile time card payload and returns its id, or "" on failure. If a
     * local card already exists for the payload id, it updates that card through updateIS instead.
     */
    public String addIS(JSONObject obj) {
    	String isid = "";
    	TimeFlowIS tis = null;
    	try {
    		tis = mTimeFlowBusiness.getTimeFlowByID(obj.optString("id"));
    		if(tis==null) {
    			String path =  obj.optString("type");
        		// The payload's category label and infocategory pick the snippet path; pathChange
        		// returns "" for an unknown label, and that is passed on as it is.
        		path = pathChange(path, obj.optInt("infocategory"));
	    		InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(path);
	    		MainStruct mainstruct = (MainStruct) infoSnippet.getMainstruct();
	    		// infocategory 1 maps the commemoration fields and any other value maps the to-do
	    		// fields. The keys mirror those getBusinessDatas writes, e.g. title goes to
	    		// localtitle and createby to affipersonal.
	    		if(obj.optInt("infocategory")==1) {
	    			mainstruct.put("localtitle", obj.optString("localtitle"));
		    		mainstruct.put("destpersonname", obj.optString("destpersonname"));
		    		mainstruct.put("procname", obj.optString("procname"));
		    		mainstruct.put("affipersonal", obj.optString("affipersonal"));
		    		mainstruct.put("processmark", true);
	    			mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
	    			mainstruct.put("beforetimelen", obj.optInt("remindtime"));
	    			mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createdtime")));
	    			mainstruct.put("eventname", obj.optString("eventname"));
	    		}else {
	    			mainstruct.put("localtitle", obj.optString("title"));
		    		mainstruct.put("affipersonal", obj.optString("createby"));
		    		mainstruct.put("destpersonname", obj.optString("destpersonname"));
	    			mainstruct.put("procstarttime",  OriDate.getDate(obj.optLong("start")));
	    			mainstruct.put("procendtime",  OriDate.getDate(obj.optLong("end")));
	    			mainstruct.put("labelpersonname", obj.optString("connectby"));
	    			mainstruct.put("phoneno", obj.optString("connectphone"));
	    			mainstruct.put("beforetimelen", obj.optInt("remindtime"));
	    			mainstruct.put("labeladdress", obj.optString("location"));
	    			mainstruct.put("note", obj.optString("comment"));
	    			mainstruct.put("processmark", true);
	    		}
	    		// The source records the mobile id, the channel and srcType 2, with isPastAnchor
	    		// from the payload kept in srcData.
	    		InfoSource source = new InfoSource();
	    		source.setSrcId(obj.optString("id"));
	    		source.setSrcChannel("OriTimeFlow");
	    		source.setSrcType(2);
	    		Map srcData = new HashMap();
	    		srcData.put("isPastAnchor", obj.optBoolean("isPastAnchor"));
	    		source.setSrcData(srcData);
	    		infoSnippet.setSource(source);
	    		// The processor's value is returned as it is when it is null or empty, so callers
	    		// check both cases.
	    		isid = OISEditorProcessor.createInfoSnippet(infoSnippet);
	    		if(isid!=null && !isid.isEmpty()) {
	    			log.info("success,isid:"+isid);
	    			return isid;
	    		}else {
	    			log.info("fail,isid:"+isid);
	    		}
    		}else {
    			isid = updateIS(obj);
    		}
    	} catch (Exception e) {
    		log.error(OriLog.logStack(e));
    	}
    	
    	return isid;
    }
    /**
     * Rewrites the snippet of an existing time card from the payload and returns the processor's
     * result; when no card is found it delegates to addIS. Exceptions are logged and give "".
     */
    public String updateIS(JSONObject obj) {
    	String isid = "";
    	boolean tfisoperet = false;
    	try {
    		TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(obj.optString("id"));	
    		if(tis==null) {
    			isid = addIS(obj);
    			return isid;
    		}else {
    			InfoSnippet infoSnippet = null;
    			infoSnippet = getISById(tis.getISID());
    			
    			MainStruct mainstruct = (MainStruct) infoSnippet.getMainstruct();
    			if(obj.optInt("infocategory")==1) {
	    			mainstruct.put("localtitle", obj.optString("localtitle"));
	    			mainstruct.put("destpersonname", obj.optString("destpersonname"));
	    			mainstruct.put("procname", obj.optString("procname"));
	    			mainstruct.put("affipersonal", obj.optString("affipersonal"));
	    			// l is the time stored now; the loop below retries until the new value differs
	    			// from it.
	    			Long l = ((Date)mainstruct.get("commemortime")).getTime();
	    			// add a random 100-999 ms offset so the stored time always differs from the old one
	    			Date commemortime=null;
	    			while(true) {
	    				// The offset is Math.random()*900+100 truncated, so 100 to 999 ms. For
	    				// example, a payload time of 1,000,000 is stored as a value from 1,000,100
	    				// to 1,000,999, so the stored value also never equals the payload's own
	    				// time.
	    				commemortime = OriDate.getDate(obj.optLong("commemortime") + (int) (Math.random() * (999 - 100 + 1) + 100));
	    				if(commemortime.getTime()!=l)
	    					break;
	    			}
	    			mainstruct.put("beforetimelen", obj.optInt("remindtime"));
	    			mainstruct.put("commemortime", commemortime);
	    			mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createdtime")));
	    			mainstruct.put("eventname", obj.optString("eventname"));
	    			mainstruct.put("processmark", true);
		    	}else {
	    			mainstruct.put("localtitle", obj.optString("title"));
		    		mainstruct.put("affipersonal", obj.optString("createby"));
		    		mainstruct.put("destpersonname", obj.optString("destpersonname"));
		    		mainstruct.put("procstarttime",  OriDate.getDate(obj.optLong("start")));
	    			// The to-do branch applies the same 100 to 999 ms offset to the end time only;
	    			// the start is stored exactly as sent.
	    			long l = ((Date)mainstruct.get("procendtime")).getTime();
	    			Date endDate;
	    			while(true) {
	    				endDate = OriDate.getDate(obj.optLong("end") +  (int) (Math.random() * (999 - 100 + 1) + 100));
	    				if(endDate.getTime()!=l)
	    					break;
	    			}
	    			mainstruct.put("procendtime", endDate);
		    		mainstruct.put("labelpersonname", obj.optString("connectby"));
		    		mainstruct.put("phoneno", obj.optString("connectphone"));
		    		mainstruct.put("beforetimelen", obj.optInt("remindtime"));
		    		mainstruct.put("labeladdress", obj.optString("location"));
		    		mainstruct.put("note", obj.optString("comment"));
		    		mainstruct.put("processmark", true);
		    	}
    			// An existing source object is reused with its id, channel and type overwritten;
    			// srcData is replaced, not merged.
    			InfoSource source = infoSnippet.getSource();
    			if(source==null)
    				source = new InfoSource();
	    		source.setSrcId(obj.optString("id"));
	    		source.setSrcChannel("OriTimeFlow");
	    		source.setSrcType(2);
	    		Map srcData = new HashMap();
	    		srcData.put("isPastAnchor", obj.optBoolean("isPastAnchor"));
	    		source.setSrcData(srcData);
	    		infoSnippet.setSource(source);
    			// Both outcomes return the processor's value as it is, null included.
    			isid = OISEditorProcessor.updateInfoSnippet(infoSnippet);
    			if(isid!=null && !isid.isEmpty()) {
	    			log.info("update success,isid:"+isid);
	    			return isid;
	    		}else {
	    			return isid;
	    		}
    		}
    	} catch (Exception e) {
    		log.error(OriLog.logStack(e));
    	}
    	return isid;
    }

    /**
     * Maps a localized category label to a bracketed node path for initInfoSnippet. Category 1
     * uses the commemoration labels and any other category the to-do labels, and the two lists
     * give different codes for similarly named labels. A label that matches none returns "".
     */
    private String pathChange(String path, int category) {
    	String path_ = "";
    	if(category==1) {
			// Labels are compared with the adapter's strings for the current locale, so a label
			// written in another locale matches nothing.
			if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Person")))
        	{
        		path_ = "[1316]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Relatives")))
        	{
        		path_ = "[1443]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Out")))
        	{
        		path_ = "[1556]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Campus")))
        	{
        		path_ = "[1521]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Team")))
        	{
        		path_ = "[1489]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Social")))
        	{
        		path_ = "[1373]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Work")))
        	{
        		path_ = "[1340]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Parttime")))
        	{
        		path_ = "[1454]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Raising")))
        	{
        		path_ = "[1425]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Family")))
        	{
        		path_ = "[1289]";
        	}
    	}else {
    		// The to-do list has its own codes plus labels (Prepare, Common) that the
    		// commemoration list lacks.
    		if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Person")))
        	{
        		path_ = "[1317]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Relatives")))
        	{
        		path_ = "[1444]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Out")))
        	{
        		path_ = "[1552]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Campus")))
        	{
        		path_ = "[1522]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Team")))
        	{
        		path_ = "[1490]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Prepare")))
        	{
        		path_ = "[1550]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Common")))
        	{
        		path_ = "[1416]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Social")))
        	{
        		path_ = "[1377]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Work")))
        	{
        		path_ = "[1341]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Parttime")))
        	{
        		path_ = "[1455]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Raising")))
        	{
        		path_ = "[1427]";
        	}else if(path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Family")))
        	{
        		path_ = "[1290]";
        	}
    	}
		return path_;
	}
}
