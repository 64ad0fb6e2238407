package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.UserecordType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.data.DataSyncCache;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * TimeFlow client data sync listener.
 */
public class TimeFlowDataSyncListener implements DataSyncListener {

    /**
     * Looks up TimeFlow records by id for addIS, updateIS and handleBusinessData; it gets its
     * value only when getBusinessDatas runs.
     */
    private TimeFlowBusiness mTimeFlowBusiness;
    /**
     * Progress window created on event type 0; it stays null until then, so notifyStateChanged
     * checks it before forwarding events.
     */
    private DataSyncProgressFrame dataSyncProFrame;
    /**
     * Supplies localized strings, both for the error text shown in the UI and for the category
     * labels that pathChange compares against.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Must be set through setmMainView before an event of type 0 or 3 arrives, because run()
     * dereferences it in both of those cases.
     */
    private TimeFlowView mMainView;
    /**
     * Handed to each new progress frame on event type 0, and replaced by a fresh binding from
     * DataSyncService on event type 3 while the IPQC frame is open.
     */
    private MSICDataSynchronizer dataSynchronizer;
    protected Logger log = OriLog.getLogger(TimeFlowDataSyncListener.class);
    /**
     * Used only by getBusinessDatas, to find every timecard that points at a given isid.
     */
    TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();
    /**
     * Temporary files and folders to remove once a sync ends. handleBusinessData,
     * resolveUnstructDataField, unZipUnstructData and JSONArrayToFile add to it, and
     * notifyStateChanged empties it.
     */
    private List<File> templateFiles = new ArrayList<>();

    @Override
    public void notifyStateChanged(final DataSyncEvent event) {
        // All handling is posted to the Swing event dispatch thread, so the frames below are
        // created and updated there; the event is captured through the final parameter.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
			public void run() {
                // Event type 3 while the IPQC frame is showing takes this branch alone: the
                // synchronizer is rebound and a network error tip is shown. The progress frame is
                // not updated and templateFiles is kept in this case.
                if (event.getEventType() == 3
                        && (mMainView.getIpqcFrame() != null)) {
                	dataSynchronizer = (MSICDataSynchronizer) DataSyncService
                			.getInstance().bindDataSynchronizer(
                					"YOUR_APPLY_UID",
                					"mobile-server-internet-clouddatachannel");
                    mMainView.getIpqcFrame().updateFailTipContent(
                            adapter.getLocalString("TimeFlow_Warn_DataSync_NetErr"));
                } else {
                    // Event type 0 starts a new run: any showing QC frame is closed, and a new
                    // progress frame bound to the current synchronizer is opened and locked over
                    // the main view.
                    if (event.getEventType() == 0) {
                        mMainView.closeQCFrameIfShowing();
                        dataSyncProFrame = new DataSyncProgressFrame(dataSynchronizer);
                        dataSyncProFrame.open();
                        dataSyncProFrame.lockFrame(mMainView);
                    }

                    // Every event that reaches this branch, type 0 included, is passed to the
                    // progress frame once one exists.
                    if (dataSyncProFrame != null)
                        dataSyncProFrame.dataSyncProgress(event);

                    // Event types 2 and 3 delete every collected temporary path and empty the
                    // list.
                    if (event.getEventType() == 2
                            || event.getEventType() == 3) {
                        // Each pass removes index i and then steps i back, so the head is always
                        // taken. With three entries, i goes 0, -1→0, -1→0 and removes three times,
                        // and the loop ends when size reaches 0.
                        for (int i = 0; i < templateFiles.size(); i++) {
                            File f = templateFiles.get(i);
                            deleteDirectory(f);
                            templateFiles.remove(i);
                            i--;
                        }
                    }
                }
            }
        });
    }

    /**
     * Has to be called before the first sync event, because notifyStateChanged reads mMainView
     * without a null check.
     */
    public void setmMainView(TimeFlowView mMainView) {
        this.mMainView = mMainView;
    }

    /**
     * Sets the synchronizer that the next event type 0 hands to its progress frame.
     */
    public void setDataSynchronizer(MSICDataSynchronizer dataSynchronizer) {
        this.dataSynchronizer = dataSynchronizer;
    }

    /**
     * 对增量标注记录进行排序，查阅与分享记录移到末尾。
     * 
     * @param list
     */
    private void resortUpdateRecordList(List<UpdateRecord> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<UpdateRecord> tmpList = new ArrayList<UpdateRecord>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDataType().equals("6")//查阅
                    || list.get(i).getDataType().equals("7")) {
                // remove shifts the next element into slot i, so i is stepped back so that element
                // is checked as well.
                UpdateRecord record = list.remove(i);
                tmpList.add(record);
                i--;
            }
        }
        // The pulled records are appended after all the others, in the order they were found.
        for (int i = 0; i < tmpList.size(); i++) {
            list.add(tmpList.get(i));
        }
    }

    /**
     * Returns true without saving anything when no info snippet has infoid dataId, so the caller
     * counts that record as done. Otherwise it builds a ShareRecord from the JSON body and returns
     * the service's Boolean reply. Any exception is logged, and ret keeps whatever it held at that
     * point, which is true if the service never answered.
     */
    private boolean addShareRecord(String dataId, JSONObject obj) {
        boolean ret = true;
        try {
            InfoSnippet info = getISById(dataId);
            if (info == null)
                return ret;

            ShareRecord record = new ShareRecord();
            record.setDataid(obj.optString("dataid"));
            record.setPersonname(obj.optString("personname"));
            // labeltime arrives as epoch milliseconds; when the key is absent optLong yields 0,
            // which is converted like any other value.
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            record.setSharechannel(obj.optString("sharechannel"));
            record.setShareFormat(obj.optInt("shareformat"));
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDestorganization(obj.optString("destorganization"));

            JSONObject requestdata = new JSONObject();
            requestdata.put("infoid", dataId);
            // The share record is attached to the snippet named by the dataId argument, the isid
            // that handleBusinessData resolved.
            requestdata.put("sharerecord", record);
            // The service reply is cast to boolean. A reply that is not a Boolean goes to the
            // catch below, and true is still returned.
            ret = (boolean) Service.execute("OriExplorerService.addIsShareRecord", requestdata,
                    true);
            log.info("add sharerecord ret : " + ret);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return ret;
    }

    /**
     * Follows the same pattern as addShareRecord. dataId is only used to check that the snippet
     * exists; the record is stored under the body's "isid" field. A missing snippet or an
     * exception before the service answers both return true.
     */
    private boolean addUseRecord(String dataId, JSONObject obj) {
        boolean ret = true;
        try {
            InfoSnippet info = getISById(dataId);
            if (info == null)
                return ret;

            UseRecord record = new UseRecord();
            record.setApplyevent(obj.optString("applyevent"));
            record.setApplyproc(obj.optString("applyproc"));
            record.setDataid(obj.optString("dataid"));
            record.setDestorganization(obj.optString("destorganization"));
            record.setDestpersonname(obj.optString("personname"));
            record.setIsid(obj.optString("isid"));
            record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
            // ret is always true at this point, so every use record is stored with processmark
            // set.
            record.setProcessmark(ret);
            record.setSharechannel(obj.optString("sharechannel"));
            // Use records created by sync are marked as system-assigned and of type USED, whatever
            // "syscall" the sender put in the body.
            record.setSyscall(AssignType.SYSTEM);
            record.setType(UserecordType.USED);
            record.setUseFormat(obj.optInt("useformat"));

            JSONObject requestdata = new JSONObject();
            // The target snippet comes from the JSON body's isid and not from the dataId argument.
            requestdata.put("infoid", obj.optString("isid"));
            requestdata.put("userecord", record);
            ret = (boolean) Service.execute("OriExplorerService.addIsLocalRecord", requestdata,
                    true);
            log.info("add userecord ret : " + ret);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return ret;
    }

    /**
     * 转义SQL条件中的单引号
     * 
     * @param value
     * @return 转义后的值
     */
    private static String escapeSql(String value) {
        // Doubles every single quote so the value can sit inside a single-quoted SQL literal. For
        // example O'Hara becomes O''Hara, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    public InfoSnippet getISById(String srcId) {
        // The escaped id is wrapped as infoid='…'; a null id is formatted as the text null.
        String condition = String.format("infoid='%s'", escapeSql(srcId));
        // Asks for all columns with an empty third argument; when several rows match, only the
        // first is used.
        List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
        if (lookInfosnippets == null || lookInfosnippets.isEmpty()) {
            return null;
        }
        return lookInfosnippets.get(0);
    }

    /**
     * add is
     * 
     * @param obj
     *            data body
     * @param files
     * @return isid
     */
    public String addIS(JSONObject obj, List<File> files) {
        String isid = "";
        TimeFlowIS tis = null;
        try {
            tis = mTimeFlowBusiness.getTimeFlowByID(obj.optString("id"));
            if (tis == null) {
                // "type" carries the localized category label, which pathChange turns into a
                // bracketed node path. An unknown label gives "", and getPercNode then decides
                // whether a node exists.
                String path = obj.optString("type");
                path = pathChange(path, obj.optInt("infocategory"));

                Percnode node = OISEditorProcessor.getPercNode(null, path, false, false);
                // Without a node nothing is created and "" is returned, so handleBusinessData does
                // not count the record.
                if (node == null) {
                    log.info("The path of PercNode: " + path + " is not enabled!");
                    return isid;
                }

                InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(path);
                MainStruct mainstruct = infoSnippet.getMainstruct();
                String filePath = null;
                if (obj.optInt("infocategory") == 1) {// 纪念日
                    mainstruct.put("localtitle", obj.optString("localtitle"));
                    mainstruct.put("destpersonname", obj.optString("destpersonname"));
                    mainstruct.put("procname", obj.optString("procname"));
                    mainstruct.put("affipersonal", obj.optString("affipersonal"));
                    mainstruct.put("processmark", true);
                    // Times in the body are epoch milliseconds and are stored as Date objects.
                    mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
                    // calendartype is written only when it is non-blank; otherwise the value set
                    // by initInfoSnippet stays.
                    if (obj.optString("calendartype") != null
                            && !obj.optString("calendartype").trim().equals("")) {
                        mainstruct.put("calendartype", obj.optString("calendartype"));
                    }
                    // The body's remindtime is stored under the snippet field beforetimelen.
                    mainstruct.put("beforetimelen", obj.optInt("remindtime"));
                    mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createdtime")));
                    mainstruct.put("eventname", obj.optString("eventname"));
                } else {// todo
                    mainstruct.put("localtitle", obj.optString("title"));
                    mainstruct.put("affipersonal", obj.optString("createby"));
                    mainstruct.put("destpersonname", obj.optString("destpersonname"));
                    mainstruct.put("procstarttime", OriDate.getDate(obj.optLong("start")));
                    mainstruct.put("procendtime", OriDate.getDate(obj.optLong("end")));
                    mainstruct.put("labelpersonname", obj.optString("connectby"));
                    mainstruct.put("phoneno", obj.optString("connectphone"));
                    mainstruct.put("beforetimelen", obj.optInt("remindtime"));
                    mainstruct.put("labeladdress", obj.optString("location"));
                    mainstruct.put("note", obj.optString("comment"));
                    mainstruct.put("processmark", true);
                    if (obj.getString("cycletype") != null
                            && !obj.getString("cycletype").trim().isEmpty()) {
                        mainstruct.put("cycle_type", obj.getString("cycletype"));
                        long cycleendtime = obj.optLong("cycleendtime");
                        // A cycle end time of 0 or less, including an absent key, is stored as
                        // null rather than as a Date.
                        if (cycleendtime <= 0) {
                            mainstruct.put("cycle_endtime", null);
                        } else {
                            mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
                        }
                    }
                    JSONArray unstructdata = obj.getJSONArray("unstructdata");
                    log.info("-------recieve--------- addIS unstructdata :"
                            + unstructdata.toString());
                    if (unstructdata != null) {
                        UnstruData unstruData = new UnstruData();

                        // Renames the received image files listed in the array and zips them; the
                        // returned zip path becomes the snippet's attachment.
                        filePath = resolveUnstructDataField(unstructdata, files);
                        if (filePath != null && !filePath.isEmpty()) {

                            log.info("-------recieve--------- addIS unstruData=" + filePath);
                            String exname = OFileTool.getExtensionName(filePath).toLowerCase();

                            unstruData.setFormat(exname);
                            unstruData.setSize(OFileTool.getFileSize(filePath));
                            unstruData.setPath(filePath);
                        } else{
                            log.info("-------recieve--------- addIS unstruData is null");
                            unstruData.setFormat("zip");
                            unstruData.setSize(0l);
                        }
                        infoSnippet.setUnstruData(unstruData);
                    }
                }
                // Every snippet created by sync gets a new source carrying the TimeFlow id,
                // channel "OriTimeFlow", source type 2 and the body's isPastAnchor flag.
                InfoSource source = new InfoSource();
                source.setSrcId(obj.optString("id"));
                source.setSrcChannel("OriTimeFlow");
                source.setSrcType(2);
                Map srcData = new HashMap();
                srcData.put("isPastAnchor", obj.optBoolean("isPastAnchor"));
                source.setSrcData(srcData);
                // 配置InfoSnippet信息
                infoSnippet.setSource(source);
                // 调用新增接口
                isid = TfExplorerProcessor.addInfoSnippet(infoSnippet);

                // The zip built for the attachment is deleted once the add call returns, whether
                // or not the add produced an isid.
                if (filePath != null && !filePath.trim().equals("")) {
                    // 删除组装的非结构化数据
                    new File(filePath).delete();
                }

                // 若返回的isId不为null且不为""则表明新增成功
                if (isid == null || isid.isEmpty()) {
                    log.info("fail,isid:" + isid);
                } else {
                    log.info("success,isid:" + isid);
                }
            } else {
            	isid = updateIS(obj, files);
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return isid;
    }

	public String updateIS(JSONObject obj, List<File> files) {
		String isid = "";
		boolean tfisoperet = false;
		try {
			TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(obj
					.optString("id"));
			if (tis == null) {
				isid = addIS(obj, files);
				return isid;
			}
			// get the old InfoSnippet
			InfoSnippet oldInfoSnippet = getISById(tis.getISID());
			String path = obj.optString("type");
			path = pathChange(path, obj.optInt("infocategory"));
			Percnode node = OISEditorProcessor.getPercNode(
					null, path, false, false);
			if (node == null) {
				log.info("The path of PercNode: " + path
						+ " is not enabled!");
				return isid;
			}
			// 初始化一个InfoSnippet
			InfoSnippet infoSnippet = OISEditorProcessor
					.initInfoSnippet(path);
			MainStruct mainstruct = infoSnippet.getMainstruct();
			String filePath = null;
			// infocategory 1 means memorial, the same split that addIS uses.
			if (obj.optInt("infocategory") == 1) {// 纪念日
				mainstruct.put("localtitle", obj.optString("localtitle"));
				mainstruct.put("destpersonname",
						obj.optString("destpersonname"));
				mainstruct.put("procname", obj.optString("procname"));
				mainstruct.put("affipersonal", obj.optString("affipersonal"));
				// The stored commemortime must be a Date; it is what the new value is compared
				// with.
				long newTime = obj.optLong("commemortime");
				long oldTime = ((Date)oldInfoSnippet.getMainstruct().get("commemortime")).getTime();
				// 加随机偏移，使纪念日时间与原值不同
				do{
					// (int)(Math.random() * 900) lies in 0..899, and adding 100 gives 100..999 ms.
					newTime = newTime + (int) (Math.random() * 900)+ 100;
				}while(newTime==oldTime);
				mainstruct.put("beforetimelen", obj.optInt("remindtime"));
				if (obj.optString("calendartype") != null
						&& !obj.optString("calendartype").trim().equals("")) {
					mainstruct.put("calendartype",obj.optString("calendartype"));
				}
				// The offset time is stored instead of the raw body value, so the stored memorial
				// time is always 100 ms or more past the incoming one.
				mainstruct.put("commemortime", OriDate.getDate(newTime));
				mainstruct.put("createdtime",
						OriDate.getDate(obj.optLong("createdtime")));
				mainstruct.put("eventname", obj.optString("eventname"));
				mainstruct.put("processmark", true);
			} else {// todo
				mainstruct.put("localtitle", obj.optString("title"));
				mainstruct.put("affipersonal", obj.optString("createby"));
				mainstruct.put("destpersonname",
						obj.optString("destpersonname"));
				mainstruct.put("procstarttime",
						OriDate.getDate(obj.optLong("start")));
				// The old snippet must hold a Date in procendtime; it is the value the new end
				// time has to differ from.
				Long l = ((Date)oldInfoSnippet.getMainstruct().get("procendtime")).getTime();
				Date endDate = null;
				// 加随机偏移，使事项的结束时间与原值不同
				do{
					endDate = OriDate.getDate(obj.optLong("end")
							+ (int) (Math.random() * 900) + 100);
				}while(endDate.getTime() == l.longValue());
				mainstruct.put("procendtime", endDate);

				mainstruct.put("labelpersonname", obj.optString("connectby"));
				mainstruct.put("phoneno", obj.optString("connectphone"));
				mainstruct.put("beforetimelen", obj.optInt("remindtime"));
				mainstruct.put("labeladdress", obj.optString("location"));
				mainstruct.put("note", obj.optString("comment"));
				mainstruct.put("processmark", true);
				// The same rule as addIS applies: a missing "cycletype" key throws here and the
				// whole update returns "".
				if (obj.getString("cycletype") != null
						&& !obj.getString("cycletype").trim().isEmpty()) {
					mainstruct.put("cycle_type", obj.getString("cycletype"));
					long cycleendtime = obj.optLong("cycleendtime");
					if (cycleendtime <= 0) {
						mainstruct.put("cycle_endtime", null);
					} else {
						mainstruct.put("cycle_endtime",
								OriDate.getDate(cycleendtime));
					}
				}
				// Attachment handling matches addIS: the files are renamed and zipped, or an empty
				// zip entry is made when there is no path.
				JSONArray unstructdata = obj.getJSONArray("unstructdata");
				log.info("-------recieve--------- updateIS unstructdata :"
						+ unstructdata.toString());
				if (unstructdata != null) {
					UnstruData unstruData = new UnstruData();
					filePath = resolveUnstructDataField(unstructdata, files);
					if (filePath != null && !filePath.isEmpty()) {
						log.info("-------recieve--------- updateIS unstruData="
								+ filePath);
						String exname = OFileTool.getExtensionName(filePath)
								.toLowerCase();
						unstruData.setFormat(exname);
						unstruData.setSize(OFileTool.getFileSize(filePath));
						unstruData.setPath(filePath);
					} else {
						log.info("-------recieve--------- updateIS unstruData is null");
						unstruData.setFormat("zip");
						unstruData.setSize(0l);
					}
					infoSnippet.setUnstruData(unstruData);
				}
			}
			// Keeps the source object that initInfoSnippet provided, if any, and overwrites its
			// fields; otherwise a new one is made.
			InfoSource source = infoSnippet.getSource();
			if (source == null) {
				source = new InfoSource();
			}
			source.setSrcId(obj.optString("id"));
			source.setSrcChannel("OriTimeFlow");
			source.setSrcType(2);
			Map srcData = new HashMap();
			srcData.put("isPastAnchor", obj.optBoolean("isPastAnchor"));
			source.setSrcData(srcData);
			// 配置InfoSnippet信息
			infoSnippet.setSource(source);
			// 调用修改接口
			isid = TfExplorerProcessor.updateInfoSnippet(oldInfoSnippet,
					infoSnippet);

			// The temporary attachment zip is removed after the update call, successful or not.
			if (filePath != null && !filePath.trim().equals("")) {
				// 删除组装的非结构化数据
				new File(filePath).delete();
			}

			// 若返回的isId不为null且不为""则表明修改成功
			if (isid != null && !isid.isEmpty()) {
				log.info("update success,isid:" + isid);
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return isid;
	}
    /**
     * get the path of InfoSnippet
     * 
     * @param path
     * @param infocategory
     * @return
     */
    private String pathChange(String path, int infocategory) {
        String path_ = "";
        if (infocategory == 1) {// 纪念日
            // Each label is fetched through the adapter, so the incoming "type" must match the
            // local language's text exactly.
            if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Person"))) {
                path_ = "[1316]";// 个人类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Relatives"))) {
                path_ = "[1443]";// 亲戚类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Out"))) {
                path_ = "[1556]";// 外出类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Campus"))) {
                path_ = "[1521]";// 校园类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Team"))) {
                path_ = "[1489]";// 部门类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Social"))) {
                path_ = "[1373]";// 社交类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Work"))) {
                path_ = "[1340]";// 工作类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Parttime"))) {
                path_ = "[1454]";// 兼职类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Raising"))) {
                path_ = "[1425]";// 学业特长类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Memorial_Category_Family"))) {
                path_ = "[1289]";// 家事类
            }
        } else {// 除去纪念日
            if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Person"))) {
                path_ = "[1317]";// 个人类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Relatives"))) {
                path_ = "[1444]";// 亲戚类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Out"))) {
                path_ = "[1552]";// 外出类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Campus"))) {
                path_ = "[1522]";// 校园类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Team"))) {
                path_ = "[1490]";// 部门类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Prepare"))) {
                path_ = "[1550]";// 储备类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Common"))) {
                path_ = "[1416]";// 基础事务类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Social"))) {
                path_ = "[1377]";// 社交类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Work"))) {
            	path_ = "[1341]";// 工作类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Parttime"))) {
                path_ = "[1455]";// 兼职类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Raising"))) {
                path_ = "[1427]";// 学业特长类
            } else if (path.equals(adapter.getLocalString("TimeFlow_Todo_Category_Family"))) {
                path_ = "[1290]";// 家事类
            }
        }
        return path_;
    }

    /**
     * handle the received update records.
     * datatype "1": add (1), update (2) or delete (3) the infosnippet of a todo or memorial
     * datatype "6": add use records
     * datatype "7": add share records
     * 
     * @param files
     * @param list
     * @return saveResult JSONObject, or null when there is no "srcdata.struct" file
     */
    @Override
    public JSONObject handleBusinessData(List<File> files, List<UpdateRecord> list) {
        // Every received file, srcdata.struct included, is queued for deletion when the sync ends.
        templateFiles.addAll(files);
        resortUpdateRecordList(list);
        HashMap hs = new HashMap();
        JSONObject jsobj = new JSONObject();
        //保存成功结果
        List<UpdateRecord> resultList = new ArrayList<UpdateRecord>();
        //忽略数量
        int ignoreSum = 0;
        File structfile = null;
        // Only the first file named srcdata.struct, compared without regard to case, is read.
        for (File f : files) {
            if (f.getName().equalsIgnoreCase("srcdata.struct")) {
                structfile = f;
                break;
            }
        }
        // Without that file the caller gets null instead of a result object, and no record is
        // handled.
        if (structfile == null){
            return null;
        }
        // If the file cannot be read or parsed, jsona is null. Add, update, use and share records
        // then fail inside their own try blocks and are not counted, while deletes still run.
        JSONArray jsona = fileToJSONArray(structfile);
        try {
            JSONObject obj = null;
            UpdateRecord record = null;
            String dataId = null;
            String dataType = null;
            for (int i = 0; i < list.size(); i++) {
                record = list.get(i);
                dataId = record.getDataId();
                dataType = record.getDataType();
                // A record with a blank datatype is skipped and counted neither as saved nor as
                // ignored.
                if(dataType.equals(""))
                    continue;
                // 待办以及纪念日相关操作
                if (dataType.equals("1")) {
                    // 执行删除操作，只需要dataId即可，不需要读取struct文件
                	if (record.getRecordType() == 3) {
                		try {
                			// 待办事项被删除，对应信息片也随之删除
                			TimeFlowIS is=mTimeFlowBusiness.getTimeFlowByID(dataId);
                			InfoSnippet infoS=null;
                			boolean ret=false;
                			if(is!=null){
                				infoS=getISById(is.getISID());
                				if(infoS!=null){
                					// Only a delete that reports success puts the record in the
                					// results. A missing snippet is logged and leaves the record
                					// uncounted.
                					ret = OISEditorProcessor.deleteInfoSnippet(infoS.getId(), true);
       
                					if (ret) {
                						resultList.add(record);
                					}
                				}else{
                					log.error("getISById(dataId) return null");
                				}
                			}else{
                				// A delete for a TimeFlow id with no local record counts as both
                				// ignored and saved, because there is nothing to remove.
                				ignoreSum=ignoreSum+1;
                				resultList.add(record);
                			}
                		} catch (Exception e) {
                			log.error(OriLog.logStack(e));
                		}
                		continue;
                	}
                    else if(record.getRecordType() == 1) {
                        // 新增与修改操作，需要解析struct文件
                        try {
                            // Searches the struct array for the entry with the same datatype and a
                            // databody "id" equal to dataId. Only the first match is used, and
                            // without a match the record is not counted.
                            for (int j = 0; j < jsona.length(); j++) {
                                JSONObject jstemp = jsona.getJSONObject(j);
                                String datatypeTemp = jstemp.optString("datatype");
                                obj = jstemp.optJSONObject("databody");
                                if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
                                    // 缓存增量标注库中待办或纪念日资源来源增量标注
                                    DataSyncCache.getSourceCache().put(obj.optString("id"),
                                    		obj.optString("source", "0"));
                                    // addIS itself switches to updateIS when the TimeFlow record
                                    // already exists, so a repeated add becomes an update.
                                    String isid = addIS(obj, files);
                                    if (isid != null && !isid.isEmpty()) {
                                        // The new isid is kept under the TimeFlow id for use and
                                        // share records later in this batch.
                                        hs.put(obj.optString("id"), isid);
                                        resultList.add(record);
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            log.error(OriLog.logStack(e));
                        }
                        continue;
                    }
                    // 修改待办内容
                    else if (record.getRecordType() == 2) {
                        try {
                            for (int j = 0; j < jsona.length(); j++) {
                                JSONObject jstemp = jsona.getJSONObject(j);
                                String datatypeTemp = jstemp.optString("datatype");
                                obj = jstemp.optJSONObject("databody");
                                if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
                                    // 缓存增量标注库中待办或纪念日资源来源增量标注
                                    DataSyncCache.getSourceCache().put(obj.optString("id"),
                                    		obj.optString("source", "0"));
                                    // updateIS in turn falls back to addIS when the TimeFlow
                                    // record does not exist yet.
                                    String isid = updateIS(obj, files);
                                    if (isid != null && !isid.isEmpty()) {
                                        hs.put(obj.optString("id"), isid);
                                        resultList.add(record);
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            log.error(OriLog.logStack(e));
                        }
                        continue;
                    }
                }
                // 查阅、分享记录
                else {
                    // 只需要新增操作
                    if (record.getRecordType() == 1) {
                        // 需要解析struct文件
                        try {
                            for (int j = 0; j < jsona.length(); j++) {
                                JSONObject jstemp = jsona.getJSONObject(j);
                                String datatypeTemp = jstemp.optString("datatype");
                                obj = jstemp.optJSONObject("databody");
                                // Use and share bodies are matched on their "dataid" field, not on
                                // "id".
                                if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("dataid"))) {
                                    // 根据记录信息查询该标注记录所关联的待办
                                    String infoId = null;
                                    // 若查询不到待办isid，则看是不是已经保存过
                                    TimeFlowIS tis = mTimeFlowBusiness.
                                            getTimeFlowByID(obj.optString("timecardId"));
                                    if (tis == null) {
                                        // The scan compares each key with the timecardId and is
                                        // equivalent to a plain lookup in hs.
                                        Iterator iter = hs.entrySet().iterator();
                                        while (iter.hasNext()) {
                                            Map.Entry entry = (Map.Entry) iter.next();
                                            Object key = entry.getKey();
                                            if (key.equals(obj.optString("timecardId"))) {
                                                infoId = (String) entry.getValue();
                                                break;
                                            }
                                        }
                                    } else {
                                        infoId = tis.getISID();
                                    }
                                    // 保存用户标签
                                    boolean ret = false;
                                    // With no isid from either source the record is not saved and
                                    // is left out of the results.
                                    if (infoId == null || infoId.isEmpty()) {
                                        ret = false;
                                    } else {
                                        // Datatype "6" becomes a use record; any other value
                                        // becomes a share record.
                                        if (datatypeTemp.equals("6")) {
                                            ret = addUseRecord(infoId, obj);
                                        } else {
                                            ret = addShareRecord(infoId, obj);
                                        }
                                    }
                                    if (ret) {
                                        // 将保存成功的记录计入
                                        resultList.add(record);
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            log.error(OriLog.logStack(e));
                        }
                        continue;
                    }
                }
            }
            // The reply holds "save_results", the records taken as saved, and "save_ignore", the
            // number of deletes that had nothing to remove. An exception before this point leaves
            // the object without these keys.
            jsobj.put("save_results", resultList);
            jsobj.put("save_ignore", ignoreSum);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        // 返回保存结果
        return jsobj;
    }

    /**
     * The key of JSONObject named "datatype":
     * "1" indicates timeflow; the todo or memorial is added as JSONObject to the file named
     * "srcdata.struct", and the images of its unstructdata are added as separate files.
     * 
     * Otherwise the useRecord or shareRecord is added as JSONObject.
     * 
     * Finally "srcdata.struct" is put in the returned list with the others.
     * 
     * @param jsona the requested records
     * @return files List<File>
     */
    public List<File> getBusinessDatas(JSONArray jsona) {
        List<File> ret = new ArrayList<File>();
        // This is the only place mTimeFlowBusiness is set; the receive methods use the instance
        // set here.
        mTimeFlowBusiness = TimeFlowBusiness.getInstance();
        JSONArray array = new JSONArray();
        JSONObject jsobj = null;
        JSONObject returnJSObj = null;
        String dataId = null;
        String dataType = null;
        for (int j = 0; j < jsona.length(); j++) {
            jsobj = jsona.optJSONObject(j);
            dataType = jsobj.optString("datatype");
            dataId = jsobj.optString("dataid");
            if (dataType.equals("1")) {
                try {
                    returnJSObj = new JSONObject();
                    returnJSObj.put("datatype", "1");
                    TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(dataId);
                    InfoSnippet is = null;
                    if (tis != null) {
                        is = getISById(tis.getISID());
                    }
                    // Both the TimeFlow record and its snippet must exist; otherwise no entry is
                    // sent for this request.
                    if (tis != null && is != null) {
                        // 获取该待办路径信息（待办分类）
                        MainStruct mainstruct = is.getMainstruct();
                        Percnode pcnode = OISEditorProcessor.getPercNode("", is.getNodeid(), false, false);
                        // The node's category name is split on "-" and the third part is sent as
                        // "type". For example A-B-C sends C; a name with fewer than three parts
                        // throws, and the request is skipped.
                        String type = pcnode.getInfocatName();
                        if (!"".equals(type)) {
                            type = type.split("-")[2];
                        }
                        jsobj = new JSONObject();
                        // A null source is sent as "", while the receive side keeps "0" as its
                        // default.
                        if (tis.getSource() != null) {
                        	jsobj.put("source", tis.getSource());
                        } else {
                        	jsobj.put("source", "");
                        }
                        // 纪念日
                        if (tis.getTYPE() == 1) {
                            jsobj.put("id", dataId);
                            jsobj.put("type", type);
                            jsobj.put("localtitle", tis.getTITLE());
                            Date commemortime = (Date) mainstruct.get("commemortime");
                            if (commemortime != null) {
                                jsobj.put("commemortime", commemortime.getTime());
                            }
                            jsobj.put("calendartype", mainstruct.get("calendartype"));
                            jsobj.put("remindtime", mainstruct.get("beforetimelen"));
                            if (mainstruct.get("affipersonal") != null) {
                                jsobj.put("affipersonal", mainstruct.get("affipersonal"));
                            } else {
                                jsobj.put("affipersonal", "");
                            }
                            if (mainstruct.get("destpersonname") != null) {
                                jsobj.put("destpersonname", mainstruct.get("destpersonname"));
                            } else {
                                jsobj.put("destpersonname", "");
                            }
                            if (mainstruct.get("eventname") != null) {
                                jsobj.put("eventname", mainstruct.get("eventname"));
                            } else {
                                jsobj.put("eventname", "");
                            }
                            if (mainstruct.get("procname") != null) {
                                jsobj.put("procname", mainstruct.get("procname"));
                            } else {
                                jsobj.put("procname", "");
                            }
                            Date createdtime = (Date) mainstruct.get("createdtime");
                            if (createdtime != null) {
                                jsobj.put("createdtime", createdtime.getTime());
                            }
                            jsobj.put("infocategory", tis.getTYPE());
                        }
                        // 除了纪念日
                        else {
                            jsobj.put("id", dataId);
                            jsobj.put("start", tis.getSTARTTIME().getTime());
                            jsobj.put("end", tis.getENDTIME().getTime());
                            jsobj.put("title", tis.getTITLE());
                            jsobj.put("infocategory", tis.getTYPE());
                            jsobj.put("type", type);
                            jsobj.put("calendartype", mainstruct.get("calendartype"));

                            if (mainstruct.get("affipersonal") != null) {
                                jsobj.put("createby", mainstruct.get("affipersonal"));
                            } else {
                                jsobj.put("createby", "");
                            }
                            if (mainstruct.get("destpersonname") != null) {
                                jsobj.put("destpersonname", mainstruct.get("destpersonname"));
                            } else {
                                jsobj.put("destpersonname", "");
                            }
                            if (mainstruct.get("labelpersonname") != null) {
                                jsobj.put("connectby", mainstruct.get("labelpersonname"));
                            } else {
                                jsobj.put("connectby", "");
                            }
                            if (mainstruct.get("phoneno") != null) {
                                jsobj.put("connectphone", mainstruct.get("phoneno"));
                            } else {
                                jsobj.put("connectphone", "");
                            }
                            jsobj.put("remindtime", mainstruct.get("beforetimelen"));
                            if (tis.getLabeladdress() != null) {
                                jsobj.put("location", tis.getLabeladdress());
                            } else {
                                jsobj.put("location", "");
                            }
                            if (mainstruct.get("note") != null) {
                                jsobj.put("comment", mainstruct.get("note"));
                            } else {
                                jsobj.put("comment", "");
                            }
                            // With no cycle_type stored, cycletype "1" and cycleendtime 0 are
                            // sent. The receiver turns a cycleendtime of 0 or less back into null.
                            if (mainstruct.get("cycle_type") != null) {
                                jsobj.put("cycletype", mainstruct.get("cycle_type"));
                                Date cycleendtime = (Date) mainstruct.get("cycle_endtime");
                                if (cycleendtime != null) {
                                    jsobj.put("cycleendtime", cycleendtime.getTime());
                                } else {
                                    jsobj.put("cycleendtime", 0);
                                }
                            } else {
                                jsobj.put("cycletype", "1");
                                jsobj.put("cycleendtime", 0);
                            }
                            jsobj.put("isPastAnchor", tis.isPastAnchor());
                            // Attachment images are unzipped and renamed, added to the returned
                            // files, and their names listed in "unstructdata" so the receiver's
                            // resolveUnstructDataField can match them by name.
                            List<File> fs = unZipUnstructData(is);
                            ret.addAll(fs);
                            JSONArray arr = createUnstructDataField(fs);
                            log.info("-------send--------- getBusinessDatas unstructdata:"
                                    + arr.toString());
                            // 打印日志查看文件列表
                            for (File f : fs) {
                                log.info("-------send--------- getBusinessDatas file:" + f.getName());
                            }
                            jsobj.put("unstructdata", arr);
                        }
                        returnJSObj.put("databody", jsobj);
                        array.put(returnJSObj);
                    }
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            } else {
                // Other datatypes are looked up as use records by dataid through the explorer
                // service, and only the first row is used; with no row, nothing is sent.
                try {
                    returnJSObj = new JSONObject();
                    // 获取查阅记录
                    JSONObject requestdata = new JSONObject();
                    requestdata.put("condition", "dataid ='" + escapeSql(dataId) + "'");
                    JSONArray recordArray = (JSONArray) Service.execute(
                            "OriExplorerService.lookUserecords", requestdata, true);
                    if (recordArray.length() > 0) {
                        JSONObject resultdata = recordArray.optJSONObject(0);
                        String timecardId = "";
                        // Finds the timecards linked to the record's isid. One card gives its id.
                        // With several, the last main card wins, because the loop does not stop,
                        // and with no main card the first is used. For example, [A, B main, C
                        // main] gives C.
                        List<TimeFlowIS> tfis_list = mTimeFlowDB.getTimeFlowISASCByID("isid",
                                resultdata.optString("infoid"));
                        if (tfis_list != null && !tfis_list.isEmpty()) {
                            if (tfis_list.size() == 1) {
                                timecardId = tfis_list.get(0).getID();
                            } else {
                                for (int i = 0; i < tfis_list.size(); i++) {
                                    if (tfis_list.get(i).isMainCard()) {
                                        timecardId = tfis_list.get(i).getID();
                                    }
                                }
                                if (timecardId.equals("") && tfis_list.size() >= 1) {
                                    timecardId = tfis_list.get(0).getID();
                                }
                            }
                            jsobj = new JSONObject();
                            String type = resultdata.optString("type");
                            // Row type "1" is sent as datatype "6" with the person from
                            // "toperson"; any other type is sent as datatype "7" with
                            // "fromperson".
                            if (type.equals("1")) {// 查阅
                                returnJSObj.put("datatype", "6");
                                jsobj.put("dataid", dataId);
                                jsobj.put("type", "use");
                                jsobj.put("timecardId", timecardId);
                                jsobj.put("isid", resultdata.optString("infoid"));
                                jsobj.put("personname", resultdata.optString("toperson"));
                                // 显示的标注时间应该是查阅或者分享的时间
                                Date labeltime = Utils.getSDF().parse(resultdata.optString("labeltime"));
                                jsobj.put("labeltime", labeltime.getTime());
                                jsobj.put("useformat", resultdata.optString("useformat"));
                                jsobj.put("applyevent", resultdata.optString("applyevent"));
                                jsobj.put("applyproc", resultdata.optString("applyproc"));
                                jsobj.put("destorganization", resultdata.optString("toorganization"));
                                // 判断查阅记录是否为系统自动生成
                                String syscall = resultdata.optString("syscall");
                                // A syscall of "" or "0" is sent as "system", and any other value
                                // as "user".
                                if ("".equals(syscall)) {
                                    syscall = "system";
                                    jsobj.put("syscall", syscall);
                                } else if (syscall.equals("0")) {
                                    jsobj.put("syscall", "system");
                                } else {
                                    jsobj.put("syscall", "user");
                                }
                                returnJSObj.put("databody", jsobj);
                            } else {// 分享
                                returnJSObj.put("datatype", "7");
                                jsobj.put("dataid", dataId);
                                jsobj.put("type", "share");
                                jsobj.put("timecardId", timecardId);
                                jsobj.put("isid", resultdata.optString("infoid"));
                                jsobj.put("personname", resultdata.optString("fromperson"));
                                // 显示的标注时间应该是查阅或者分享的时间
                                Date labeltime = Utils.getSDF().parse(resultdata.optString("labeltime"));
                                if (labeltime != null) {
                                    jsobj.put("labeltime", labeltime.getTime());
                                }
                                jsobj.put("sharechannel", resultdata.optString("sharechannel"));
                                // 判断分享记录是否为系统自动生成
                                String syscall = resultdata.optString("syscall");
                                if ("".equals(syscall)) {
                                    syscall = "system";
                                    jsobj.put("syscall", syscall);
                                } else if (syscall.equals("0")) {
                                    jsobj.put("syscall", "system");
                                } else {
                                    jsobj.put("syscall", "user");
                                }
                                jsobj.put("shareformat", resultdata.optString("shareformat"));
                                jsobj.put("applyevent", resultdata.optString("applyevent"));
                                jsobj.put("applyproc", resultdata.optString("applyproc"));
                                jsobj.put("destorganization", resultdata.optString("fromorganization"));
                                returnJSObj.put("databody", jsobj);
                            }
                            array.put(returnJSObj);
                        }
                    }
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
        }

        // The struct file is written even when no entry resolved, so the list always holds at
        // least this file.
        File structdata = JSONArrayToFile(array);
        ret.add(structdata);

        return ret;
    }

    /**
     * 将info的非结构化数据解压缩，获取到其中的图片文件列表
     * 
     * @param info
     * @return 该非结构化文件中的图片文件列表（最多9个，已重命名）
     */
    private List<File> unZipUnstructData(InfoSnippet info) {
        // Writes the snippet's attachment to "open-<millis>.zip", unzips it into the folder of the
        // same name, keeps up to nine images sorted by name, and renames each to
        // "<name>@@<stamp><ext>.image". It returns the renamed files, or an empty list when the
        // attachment cannot be written out.
        List<File> files = new ArrayList<File>();

        String folderpath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA
                + File.separator + "open-" + new Date().getTime();
        String filepath = folderpath + ".zip";
        // Creates only the parent temp directory; the zip file itself is written by
        // loadUnstruData.
        checkTempDir(filepath);

        // 将非结构化数据生成指定文件
        boolean flag = OISEditorProcessor.loadUnstruData(info.getId(), filepath, info.getTpid());
        // 生成失败就提早返回
        if (!flag)
            return files;

        // Created before unzipping so the extraction target exists.
        File folder = new File(folderpath);
        if (!folder.exists())
            folder.mkdirs();

        // 解压缩
        File zip = new File(filepath);
        try{
            // An unzip failure is logged and the method goes on with no images, but it still
            // deletes the zip and registers the folder.
            File[] fs = Zip4jUtils.unzip(filepath, folderpath, null);

            // 只保留解压缩的文件中的图片文件
            if (fs != null && fs.length > 0) {
                for (int i = 0; i < fs.length; i++) {
                    // 有扩展名
                    if (fs[i].getName().contains(".")) {
                        // The text after the last dot is compared, trimmed and lower-cased, with
                        // jpeg, png, jpg, gif and bmp.
                        String ext = fs[i].getName().substring(fs[i].getName().lastIndexOf(".") + 1);
                        // 如果是jpeg,png,jpg,gif,bmp就加入list
                        if (ext != null && Arrays.asList("jpeg", "png", "jpg", "gif", "bmp").contains(ext.trim().toLowerCase())) {
                            files.add(fs[i]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.info("the zip file "+ filepath +" cant be compress!");
        }

        // String compareTo sorts by character code, so upper-case names come before lower-case
        // ones when the first nine are kept.
        Collections.sort(files, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // 只保留9个图片
        if (files.size() > 9) {
            files = files.subList(0, 9);
        }

        // 重新生成文件名称
        List<File> renamefiles = new ArrayList<File>();
        // The stamp goes up by one for each file, so names stay unique. For example a.png and
        // b.png at t become a@@t.png.image and b@@t+1.png.image.
        long timestamp = new Date().getTime();
        for (File f : files) {
            StringBuilder builder = new StringBuilder(f.getName());
            String name = "";
            String ext = "";
            // 清理文件名中的"~"和连续的"."
            if (builder.lastIndexOf(".") != -1) {
                ext = builder.substring(builder.lastIndexOf("."));
                name = builder.substring(0, builder.lastIndexOf("."));
                // Removes every "~" and every run of two or more dots from the base name; for
                // example photo~1..v.png has base photo~1..v, which becomes photo1v.
                name = name.replaceAll("~", "").replaceAll("\\.{2,}", "");
                if (name.endsWith(".")) {
                    name = name.substring(0, name.length() - 1);
                }
            } else {
                name = builder.toString().replaceAll("~", "")
                        .replaceAll("\\.{2,}", "");
            }
            File rename = new File(f.getParent() + File.separator + name + "@@" + timestamp + ext + ".image");
            timestamp++;
            // A file that cannot be renamed is left out of the result.
            if (f.renameTo(rename)) {
                renamefiles.add(rename);
            }
        }

        // 删除中间生成的临时压缩包
        zip.delete();

        // 记住解压缩的路径（需要在同步结束之后删除）
        templateFiles.add(folder);

        return renamefiles;
    }

    /**
     * 将传入的文件列表中的所有文件名称放入JSONArray中，并且返回JSONArray
     * 
     * @param files
     * @return JSONArray
     */
    private JSONArray createUnstructDataField(List<File> files) {
        // Only bare file names are listed, in the order given, so the receiver has to match them
        // against file names.
        JSONArray arr = new JSONArray();
        for (File f : files) {
            arr.put(f.getName());
        }
        return arr;
    }

    /**
     * 从包含文件名列表的unstructdata中获取非结构化数据压缩包然后返回压缩包路径
     * 
     * @param unstructdata
     *            包含文件名称列表
     * @param files
     *            提供的文件列表
     * @return 返回压缩包文件路径
     * @throws JSONException 
     */
    private String resolveUnstructDataField(JSONArray unstructdata, List<File> files) throws JSONException {
        // Matches each listed name with the first received file of exactly that name and renames
        // it back. Names ending in ".image" lose that suffix; other names get ".png" appended. The
        // renamed files are zipped into a new "open-<millis>.zip", whose path is returned for use
        // as the snippet attachment.
        List<File> fs = new ArrayList<File>();
        for (int i = 0; i < unstructdata.length(); i++) {
            for (int j = 0; j < files.size(); j++) {
                // get(i) returns an Object, and equals matches only when it is the same String;
                // names with no matching file are skipped.
                if (files.get(j).getName().equals(unstructdata.get(i))) {
                    String fp = files.get(j).getAbsolutePath();
                    File rename = null;
                    if (fp.lastIndexOf(".image") != -1) {
                        // 去掉".image"后缀以及文件名中"@@"后的时间戳
                        String filepath = fp.substring(0, fp.lastIndexOf(".image"));
                        int index1 = filepath.lastIndexOf("@@");
                        int index2 = filepath.lastIndexOf(".");
                        if (index1 != -1 && index2 != -1 && index1 > index2) {
                            filepath = filepath.substring(0, index1) + filepath.substring(index2);
                        }
                        rename = new File(filepath);
                    } else {
                        rename = new File(fp + ".png");
                    }
                    // Only files that were renamed go into the zip; a failed rename drops that
                    // image.
                    if (files.get(j).renameTo(rename)) {
                        fs.add(rename);
                    }
                    break;
                }
            }
        }

        // 所有的文件都已经正常获得 , 开始压缩
        List<String> filepaths = new ArrayList<String>();
        // Named by the current time in milliseconds, in the same temp directory that
        // unZipUnstructData uses.
        String tmp_path = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA
                + File.separator
                + "open-"
                + new Date().getTime()
                + ".zip";
        for (File f : fs) {
            filepaths.add(f.getAbsolutePath());
            log.info("-------recieve--------- file:" + f.getName());
        }

        checkTempDir(tmp_path);
        String filePath = Zip4jUtils.zip(filepaths, tmp_path, true, null);

        // The renamed images are queued for deletion at the end of the sync; addIS or updateIS
        // deletes the zip once it is used.
        templateFiles.addAll(fs);

        return filePath;
    }

    /**
     * 将JSONArray转换为File（srcdata.struct）保存
     * 
     * @param arr
     * @return
     */
    private File JSONArrayToFile(JSONArray arr) {
        // Writes the array to a new folder named by the current milliseconds and queues that
        // folder for deletion at the end of the sync. If the file already exists or cannot be
        // created, the error is printed and the File is returned anyway.
        String jsonArr = arr.toString();
        String str = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + File.separator + new Date().getTime()
                + File.separator + "srcdata.struct";
        File structData = new File(str);
        if (!structData.getParentFile().exists()) {
            structData.getParentFile().mkdirs();
        }
        BufferedWriter writer = null;
        try {
            // createNewFile returns false when the file already exists, for example when two calls
            // fall in the same millisecond. That path throws and is printed, and the existing
            // content is left as it was.
            boolean result = structData.createNewFile();
            if (result) {
                writer = new BufferedWriter(new FileWriter(structData));
                writer.write(jsonArr);
                writer.close();
            } else {
                throw new Exception("create srcdata.struct failure!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        templateFiles.add(structData.getParentFile());
        return structData;
    }

    /**
     * file内容转换为JSONArray
     * 
     * @param file
     * @return
     */
    private JSONArray fileToJSONArray(File file) {
        // Reads the whole file in 1 MiB chunks with the platform default charset and parses it as
        // one JSON array. Any read or parse error is printed and null is returned, which
        // handleBusinessData has to tolerate.
        JSONArray arr = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder sBuffer = new StringBuilder();
            char[] buffer = new char[1024 * 1024];

            int i = 0;
            while ((i = reader.read(buffer, 0, buffer.length)) != -1) {
                sBuffer.append(buffer, 0, i);
            }
            arr = new JSONArray(sBuffer.toString());
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arr;
    }

    /**
     * 递归删除文件及文件夹
     * 
     * @param file
     */
    private void deleteDirectory(File file) {
        // Deletes depth first: children go before their folder, because File.delete cannot remove
        // a folder that still has entries. A null or missing path does nothing.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else {
            String[] childFilePaths = file.list();
            for (String childFilePath : childFilePaths) {
                File childFile = new File(file.getAbsolutePath() + File.separator + childFilePath);
                deleteDirectory(childFile);
            }
            file.delete();
        }
    }

    /**
     * 如果没有该模板缓存文件夹目录，就创建
     * 
     * @param path 传入path路径，如果path所指的文件夹不存在就创建
     */
    private void checkTempDir(String path) {
        // Creates the missing parent directories of path, not path itself, so that a file can then
        // be written there.
        File tmp = new File(path);
        if (!tmp.getParentFile().exists()) {
            tmp.getParentFile().mkdirs();
        }
    }
}
