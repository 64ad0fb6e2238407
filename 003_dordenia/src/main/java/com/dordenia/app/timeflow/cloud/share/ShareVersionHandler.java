/*
 * Converts shared records between the wire form, where all fields sit at top level beside a
 * version object, and a local form. In the local form, fields outside a fixed version-1 list for
 * the record's kind are grouped under morefields. Both conversions edit the JSON passed in, and
 * they log any exception instead of throwing it.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.datasync.cloud.DataVersionHandler;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Iterator;

public class ShareVersionHandler {
	public final static int VERSION_CUR = 1;
	public final static int VERSION_MIN = 1;
	
	public final static String MOREFIELDS = "morefields";
	//版本1时记忆的完整字段集
	public final static String[] memorialFields = {"id","type","localtitle","commemortime","calendartype","remindtime","affipersonal",
		"destpersonname","eventname","procname","createdtime","origin","presrc","createtime","updatetime"};
	//版本1时计划的完整字段集
	public final static String[] toDoFields = {"id","type","procname","title","start","end","createby","destpersonname","connectby",
		"connectphone","remindtime","location","comment","origin","cycle","presrc","starttimetype","endtimetype","endremindtime","createtime","updatetime"};
	
	/**
	 * True when the sender's minimum required version is at most 1; a record requiring 2 is
	 * refused.
	 */
	public static boolean checkMinSupport(int minVer){
		return minVer <= VERSION_MIN;
	}
	
	/** 处理版本完整版本数据
	 * @param body  {"type":1..,"createdtime":..,"cycle",..}
	 * @return {"id":1,"type":1,...,"createdtime",...,"createtime":...}
	 */
	public static JSONObject handleReceiveData(JSONObject body){
		// Each listed field is removed from body, not copied, so only the extra keys remain. The
		// remaining keys become morefields as the body object itself, and an empty remainder gives
		// a new empty object. For example, id, title and color on a record isTodo accepts give id
		// and title at top level and morefields {color}.
		JSONObject handledData = new JSONObject();
		JSONObject moreFields = new JSONObject();
		
		String type = body.optString("type");
		try {
			String[] fields = CloudUtils.isTodo(type) ? toDoFields:memorialFields;
			for (String key : fields) {
				Object obj = body.remove(key);
				
				if(obj != null)
					handledData.put(key, obj);
			}
			
			if(body.length() > 0){
				moreFields = body;
			}
			handledData.put(MOREFIELDS, moreFields);
		} catch (Exception ex) {
			OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
		}
		
		return handledData;
	}
	
	/** 分享时给数据压上版本信息
	 * @param data {"id":1,"type":1,...,"createdtime":..,"cycle",..,"morefields":{"starttimetype":1,...}}
	 * @return  {"data":{"id":1,"type":1,...,"createdtime":..,"cycle",...,"starttimetype":1,...}, "version":{"cur":1,"min":1}}
	 */
	public static JSONObject handleSendData(JSONObject data){
		JSONObject handledData = new JSONObject();
		try {
			JSONObject version = new JSONObject();
			version.put("cur",VERSION_CUR);
			version.put("min",VERSION_MIN);
			handledData.put("version", version);

			// morefields is removed and its keys merged into data's top level, overwriting
			// same-named keys; if it is not an object the cast throws, and the result then carries
			// only version.
			if (!data.isNull(MOREFIELDS)) {
				JSONObject moreFields = (JSONObject) data.remove(MOREFIELDS);
				Iterator<String> it = moreFields.keys();
				while (it.hasNext()){
					String next = it.next();
					data.put(next, moreFields.opt(next));
				}
			}
			handledData.put("data", data);
		} catch (Exception ex) {
			OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
		}

		return handledData;
	}
}
