/*
 * Converts synced JSON records into TimeInfo objects and TimeInfo objects into TimeFlowISNode view
 * nodes. jsonToInfoSnippet replaces the record's type with a default child node from
 * getDefaultChild, seeds an InfoSnippet from it, copies fields into its mainstruct by one of two
 * layouts chosen by infocategory, and attaches source data. infoSnippetToTimeFlowISNode reads
 * those mainstruct keys and the source back into a node. resolveUnstructDataField renames matched
 * attachment files and zips them into the time-flow temp folder, creating its parent directory
 * first through checkTempDir.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.datasync.cloud.util.DataSyncUtil;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimeFlowDataSyncUtil {
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * 将Json数据转化成TimeInfo
	 * 
	 * @param jsonObj
	 *            Json数据
	 * @param files
	 *            非结构化数据文件列表
	 * @param unstruDataPath
	 *            非结构化数据文件夹路径
	 * @return TimeInfo
	 * 
	 * @throws JSONException
	 */
	public static TimeInfo jsonToInfoSnippet(JSONObject jsonObj, List<File> files, String unstruDataPath)
			throws JSONException {
		// Stays null, and is returned as null, when jsonObj is null or has no "data" object.
		TimeInfo timeInfo = null;
		InfoSnippet infoSnippet = null;
		if (jsonObj != null) {
			JSONObject obj = jsonObj.optJSONObject("data");
			if (obj != null) {
				String path = obj.optString("type");
				int infocategory = obj.optInt("infocategory");
				// The record's "type" is replaced by the id of its first non-user-defined child
				// node, which becomes the template for the new InfoSnippet.
				path = getDefaultChild(path, true);

				infoSnippet = OISEditorProcessor.initInfoSnippet(path);
				
				MainStruct mainstruct = infoSnippet.getMainstruct();
				String filePath = null;
				// Timestamps are copied only when their keys are present, so a missing key leaves
				// whatever initInfoSnippet put there.
				if (obj.has("createtime")) {
					mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createtime")));
				}
				if (obj.has("updatetime")) {
					mainstruct.put("updatedtime", OriDate.getDate(obj.optLong("updatetime")));
				}

				if (obj.optInt("infocategory") == 1) {
					mainstruct.put("localtitle", obj.optString("localtitle"));
					mainstruct.put("destpersonname", obj.optString("destpersonname"));
					mainstruct.put("procname", obj.optString("procname"));
					mainstruct.put("affipersonal", obj.optString("affipersonal"));
					mainstruct.put("note", obj.optString("comment"));
					mainstruct.put("processmark", true);
					mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
					// Calendar type is written only when non-blank, so a blank value never
					// replaces the template's entry.
					if (obj.optString("calendartype") != null && !obj.optString("calendartype").trim().equals("")) {
						mainstruct.put("calendartype", obj.optString("calendartype"));
					}
					mainstruct.put("beforetimelen", obj.optInt("remindtime"));
					mainstruct.put("labeltime", OriDate.getDate(obj.optLong("createdtime")));
					mainstruct.put("eventname", obj.optString("eventname"));
				} else {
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

					mainstruct.put("procstarttime_datetimetype", obj.optInt("starttimetype", 0));
					mainstruct.put("procendtime_datetimetype", obj.optInt("endtimetype", 0));

					if (obj.optJSONObject("cycle") != null) {
						JSONObject cycleJson = obj.optJSONObject("cycle");
						int cycleid = cycleJson.optInt("cycleid");
						long cycleendtime = cycleJson.optLong("cycleendtime", 0L);
						// A missing or non-positive cycleendtime stores an explicit null under
						// cycle_endtime.
						if (cycleendtime <= 0) {
							mainstruct.put("cycle_endtime", null);
						} else {
							mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
						}
						JSONObject subJson = cycleJson.optJSONObject("cycletype");
						int type = 0;
						int frequency = 0;
						String selection = null;
						// Without a cycletype object, type and frequency stay 0 and selection
						// stays null, which the checks below treat like an empty selection.
						if (subJson != null) {
							type = subJson.optInt("type", 0);
							frequency = subJson.optInt("frequency", 0);
							selection = subJson.optString("selection", "");
						}
						// 周期11需额外保存周期单位和频率
						if (cycleid == 11) {

							if (selection != null && !selection.isEmpty()) {
								// For example cycleid 11 with selection "3" gives "11-3", and with
								// an empty selection just "11".
								mainstruct.put("cycle_type", cycleid + "-" + selection);
							} else {
								mainstruct.put("cycle_type", cycleid + "");
							}
							mainstruct.put("cycle_unit", type);
							mainstruct.put("cycle_frequency", frequency);
						} else {
							// An explicit selection wins; otherwise one is derived from the start
							// time, e.g. cycleid 2 with a derived "5" gives "2-5", and with
							// nothing derived just "2".
							if (selection != null && !selection.isEmpty()) {
								mainstruct.put("cycle_type", cycleid + "-" + selection);
							} else {
								String defaultSelection = TimeFlowUtil.calcDefaultSelection(
										OriDate.getDate(obj.optLong("start")), cycleid);
								if (defaultSelection != null && !defaultSelection.isEmpty()) {
									mainstruct.put("cycle_type", cycleid + "-" + defaultSelection);
								} else {
									mainstruct.put("cycle_type", cycleid + "");
								}
							}
						}
					}
					UnstruData unstruData = new UnstruData();
					// SyncFailedShower passes null files, so its records take the else branch: no
					// format and size 0.
					if(files != null && !files.isEmpty()){
						File unstructFile = DataSyncUtil.createUnstructdData(infocategory, files, unstruDataPath);
						// The format is the lowercased extension, e.g. "PHOTO.JPG" gives "jpg".
						String exname = OFileTool.getExtensionName(unstructFile.getAbsolutePath()).toLowerCase();
						unstruData.setFormat(exname);
						unstruData.setSize(OFileTool.getFileSize(unstructFile));
						unstruData.setPath(unstructFile.getAbsolutePath());
					} else {
						unstruData.setFormat(null);
						unstruData.setSize(0L);
					}
					infoSnippet.setUnstruData(unstruData);
				}
				// Category 1 records get no UnstruData; both layouts get this InfoSource, whose
				// srcData carries the ispastanchor flag that infoSnippetToTimeFlowISNode reads
				// back.
				InfoSource source = new InfoSource();
				source.setSrcId(obj.optString("id"));
				source.setSrcChannel("OriTimeFlow");
				source.setSrcType(2);
				Map srcData = new HashMap();
				srcData.put("isPastAnchor", obj.optBoolean("ispastanchor"));
				source.setSrcData(srcData);
				timeInfo = new TimeInfo();
				
				infoSnippet.setSource(source);
				timeInfo.setInfoSnippet(infoSnippet);
				/**
				 * 保存结束时间提前提醒时长
				 */
				if (obj.optInt("infocategory") != 1) {
					timeInfo.setAfterTimeLen(obj.optInt("endremindtime", -1));
				}
				timeInfo.setAnchor(obj.optBoolean("ispastanchor"));
				timeInfo.setMainCardID(obj.optString("id"));
				/**
				 * 保存接收数据中的source
				 */
				timeInfo.setSource(obj.optString("source", "0"));
			}
		}

		return timeInfo;
	}
	
	/**
	 * Returns the id of the first child that is not user-defined, e.g. children [user-defined A,
	 * B, C] give B's id; returns null when there are no children, all are user-defined, or any
	 * exception occurs, such as a null node.
	 */
	public static String getDefaultChild(String nodeId, boolean containsDisabled) {
		try {
			Percnode percNode = OISEditorProcessor.getPercNode("", nodeId, false, containsDisabled);

			List<Percnode> children = percNode.getChildren();
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				Percnode p = (Percnode) iterator.next();
				if (p.isIsUserDefined()) {
					continue;
				}
				return p.getId();
			}
			return null;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * infoSnippet转换成timeflowinfo_is
	 * @param timeInfo
	 * @param timeCardId
	 * @return
	 */
	public static TimeFlowISNode infoSnippetToTimeFlowISNode(TimeInfo timeInfo, String timeCardId) {
		// Returns null when the TimeInfo has no InfoSnippet.
		InfoSnippet info = timeInfo.getInfoSnippet();
		if (info != null) {
			String isid = info.getId();
			MainStruct mainstruct = info.getMainstruct();
			TimeFlowISNode node = new TimeFlowISNode();
			node.setId(isid);
			node.setTfId(timeCardId);
			// A fresh global id is made on every call, so converting the same TimeInfo twice gives
			// nodes with different pipsid values.
			node.setPipsid(DataStoreUtil.createGlobalID());
			node.setCid(info.getTpid());
			if (mainstruct.containsKey("localtitle")) {
				node.setTitle((String) mainstruct.get("localtitle"));
			}
			if (mainstruct.containsKey("procstarttime")) {
				node.setStartDate((Date) mainstruct.get("procstarttime"));
			}
			//开始时间类型
			if(mainstruct.containsKey("starttype")){
				node.setStartType((Integer) mainstruct.get("starttype"));
			}
			if (mainstruct.containsKey("procendtime")) {
				node.setEndDate((Date) mainstruct.get("procendtime"));
			}
			//结束时间类型
			if(mainstruct.containsKey("endtype")){
				node.setEndType((Integer) mainstruct.get("endtype"));
			}
			// Later keys override the start date: with both procstarttime and commemortime,
			// commemortime wins, and birthday and effecttime override both; expiretime likewise
			// overrides procendtime.
			if (mainstruct.containsKey("commemortime")) {
				node.setStartDate((Date) mainstruct.get("commemortime"));
			}
			if (mainstruct.containsKey("birthday")) {
				node.setStartDate((Date) mainstruct.get("birthday"));
			}
			if (mainstruct.containsKey("effecttime")) {
				node.setStartDate((Date) mainstruct.get("effecttime"));
			}
			if (mainstruct.containsKey("expiretime")) {
				node.setEndDate((Date) mainstruct.get("expiretime"));
			}
			node.setPriority("1");
			if (mainstruct.containsKey("infocat")) {
				node.setCategories((String) mainstruct.get("infocat"));
			}
			if (mainstruct.containsKey("labeladdress")) {
				node.setAddress((String) mainstruct.get("labeladdress"));
			}
			if (info.getSource() != null) {
				InfoSource infosource = info.getSource();
				node.setSrcType(infosource.getSrcType());
				node.setSrcChannel(infosource.getSrcChannel());

				// A null or blank source, e.g. "  ", becomes "0".
				String source = timeInfo.getSource();
				if (source == null || source.trim().isEmpty()) {
					node.setSource("0");
				} else {
					node.setSource(source);
				}

				// When srcData is null, no calendar type is set at all. Otherwise calendartype is
				// read from the mainstruct first, then from srcData, and "0" is used without either.
				if (infosource.getSrcData() != null) {
					if (infosource.getSrcData().containsKey("isPastAnchor")) {
						node.setAnchor(
								(Boolean) infosource.getSrcData().get("isPastAnchor"));
					}
					if (mainstruct.containsKey("calendartype")) {
						node.setCalendarType((String) mainstruct.get("calendartype"));
					} else if (infosource.getSrcData().containsKey("calendartype")) {
						node.setCalendarType((String) infosource.getSrcData().get("calendartype"));
					} else {
						node.setCalendarType("0");
					}
				}
			}
			int type = 0;
			if (info.getFullpathList().contains("2005")) {
				type = 3;
			} else {
				type = 1;
			}
			node.setTfisType(type);
			node.setDraggable(false);
			// The casts expect Date values, as jsonToInfoSnippet stores them; a missing key gives
			// null.
			node.setCreateTime((Date) mainstruct.get("createdtime"));
			node.setUpdateTime((Date) mainstruct.get("updatedtime"));
			return node;
		}
		return null;
	}
	
	/**
	 * 处理非结构化数据
	 * 
	 * @param unstructdata
	 *            非结构化数据文件名JsonArray
	 * @param files
	 *            候选文件列表
	 * @return 压缩包文件路径
	 * @throws JSONException
	 */
	private static String resolveUnstructDataField(JSONArray unstructdata, List<File> files) throws JSONException {
		String filePath;
		List<File> fs = new ArrayList<File>();
		// Each name is matched to the first regular file with exactly that name, and the break
		// stops the search there even if its rename then fails.
		for (int i = 0; i < unstructdata.length(); i++) {
			for (int j = 0; j < files.size(); j++) {
				if (files.get(j).isFile()) {
					if (files.get(j).getName().equals(unstructdata.get(i))) {

						String fp = files.get(j).getAbsolutePath();
						File rename = null;
						// Paths containing ".image" are cut at its last occurrence, and an "@@"
						// segment before the last dot is removed, e.g. "/t/pic@@x1.jpg.image"
						// becomes "/t/pic.jpg"; other files get ".png" appended, e.g. "/t/a"
						// becomes "/t/a.png".
						if (fp.lastIndexOf(".image") != -1) {

							String filepath = fp.substring(0, fp.lastIndexOf(".image"));
							int index1 = filepath.lastIndexOf("@@");
							int index2 = filepath.lastIndexOf(".");
							if (index1 != -1 && index2 != -1 && index1 < index2)
								filepath = filepath.substring(0, index1) + filepath.substring(index2);
							rename = new File(filepath);

						} else {
							rename = new File(fp + ".png");
						}

						// Only files whose rename succeeds are zipped; a failed rename leaves the
						// file out of the archive.
						if (files.get(j).renameTo(rename)) {
							fs.add(rename);
						}
						break;
					}
				}
			}
		}

		List<String> filepaths = new ArrayList<String>();

		// The archive name carries the current time in milliseconds, so each call writes a new zip
		// in the time-flow temp folder.
		String tmpPath = TimeFlowClientConstants.TIMEFLOW_TEMP + "open-" + new java.util.Date().getTime() + ".zip";

		for (File f : fs) {
			filepaths.add(f.getAbsolutePath());
		}
		checkTempDir(tmpPath);
		filePath = Zip4jUtils.zip(filepaths, tmpPath, true, null);
		return filePath;
	}

	/**
	 * 确保临时文件的上级目录存在
	 *
	 * @param path
	 */
	private static void checkTempDir(String path) {
		// Creates every missing parent directory of path; an existing directory is left as it is.
		File tmp = new File(path);
		if (!tmp.getParentFile().exists()) {
			tmp.getParentFile().mkdirs();
		}
	}
}
