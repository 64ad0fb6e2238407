/*
 * Versions and reshapes TimeFlow sync payloads. A data kind is picked by the dataType string and,
 * for "1", by an infocategory of 1, 3 or 5; each kind has a current and a minimum version and a
 * list of known field names. checkMinSupport compares an incoming minimum version with the local
 * one. handleReceiveData splits an incoming body into its known fields plus a "morefields" object
 * holding the rest, and handleSendData reverses that split while wrapping the data with a version
 * object.
 */
package com.dordenia.app.timeflow.datasync.cloud;

import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Iterator;

public class DataVersionHandler {

	/** 当前版本号。 有数据发生变动时应增加 */
	public static final int VERSION_CUR = 1;

	/** 版本向下兼容最小值 */
	public static final int VERSION_MIN = 1;
	
	/** 当前版本号 (ToDoDataSetModel) 有数据发生变动时应增加 */
	public static final int TODO_VERSION_CUR = 2;

	/** 版本向下兼容最小值 (ToDoDataSetModel) */
	public static final int TODO_VERSION_MIN = 2;
	
	/** 当前版本号 (LessonDataSetModel) 有数据发生变动时应增加 */
	private static final int LESSON_VER_CUR = 2;
	
	/** 版本向下兼容最小值 (LessonDataSetModel) */
	private static final int LESSON_VER_MIN = 2;

	/** 当前版本号 (SettingModel of ColorList) 有数据发生变动时应增加 */
	private static final int COLOR_VER_CUR = 1;
	
	/** 版本向下兼容最小值 (SettingModel of ColorList) */
	private static final int COLOR_VER_MIN = 1;

	/** 云端字段差异列表的固定字段名 */
	public static final String MOREFIELDS = "morefields";

	/** 事，典差异字段列表 */
	public static final String[] memorialFields = new String[] {
		"id",  "type",  "localtitle",  "commemortime",  "calendartype",  "remindtime",
		"affipersonal",  "destpersonname",  "eventname",  "procname",  
		"createdtime", "infocategory",  "comment",  "source",  "colors",  "cycle", 
		"origin",  "presrc",  "createtime",  "updatetime" }; 

	/** 月视图事件差异字段列表 */
	public static final String[] toDoFields = new String[] {
		"id",  "start",  "starttimetype",  "end",  "endtimetype",  "title",
		"tripname",  "type",  "createby",  "destpersonname", 
		"connectby", "connectphone",  "remindtime",  "endremindtime",  "location",  
		"comment",  "ispastanchor",  "infocategory",  "source",  "cycle",  "origin", "presrc", 
		"completed", "colors",  "deleted",  "createtime",  "updatetime" }; 

	/** 课差异字段列表 */
	public static final String[] lessonFields = new String[] {
		"id", "infoid",  "type",  "ispastanchor",  "infocategory", 
		"source",  "completed",  "colors" }; 

	/** 人物色差异字段列表 */
	public static final String[] colorFields = new String[] {
		"id",  "dispname",  "status",  "updatetime" }; 

	/** UseRecord 字段列表 */
	public static final String[] localUseRecordFields = new String[] { "dataid",
		"type", "cardid", "isid", "personname", "labeltime", "useformat",
		"applyevent", "applyproc", "destorganization", "syscall" };

	/** UseRecord 字段列表 */
	public static final String[] importUseRecordFields = new String[] {
		"dataid", "type", "cardid", "isid", "personname", "labeltime",
		"sharechannel", "syscall", "shareformat", "applyevent", "applyproc", "destorganization" };
	
	
	/**
	 * 由差异字段构成，低于此版本号的客户端无法处理此数据
	 * @param dataType
	 * @param minVer
	 * @param type	infocategory (1: 典, 3: 事, 5: 课)
	 * @return
	 */
	public static boolean checkMinSupport(String dataType, int minVer, int type){
		// The incoming minimum is compared with the local minimum, not the current version.
		// Example: dataType "1", type 5, minVer 3 gives 3 <= 2, false, so the data is not
		// supported; minVer 2 gives true. For dataType "1", infocategory 1 falls to the final
		// branch.
		if ("1".equals(dataType) && type == 5) {
			// 从app云端服务器接收到的课数据版本不能大于当前服务器支持的版本
			return minVer <= DataVersionHandler.LESSON_VER_MIN;
		} else if ("1".equals(dataType) && type == 3) {
			// 从app云端服务器接收到的事数据版本不能大于当前服务器支持的版本
			return minVer <= DataVersionHandler.TODO_VERSION_MIN;
		} else if ("8".equals(dataType)) {
			// 从app云端服务器接收到的设定版本不能大于当前服务器支持的版本
			return minVer <= DataVersionHandler.COLOR_VER_MIN;
		} else {
			// 从app云端服务器接收到的其他数据版本不能大于当前服务器支持的版本
			return minVer <= DataVersionHandler.VERSION_MIN;
		}
	}

	/**
	 * 接收到云端数据Json包后调用，
	 * 对比差异字段 (备用)
	 * @param body
	 * @param dataType
	 */
	public static JSONObject handleReceiveData( JSONObject body, String dataType) {
		
		// If an exception is thrown partway through, this partly filled object is still returned
		// after logging.
		JSONObject bodyNew = new JSONObject();

		// 增加的差异字段list
		JSONObject more = new JSONObject(); 
		try {
			String[] fields = null;
			if ("1".equals(dataType)) {
				// 事 or 课 or memorial
				int type = body.optInt("infocategory") ;
				if (type == 1) {
					fields = DataVersionHandler.memorialFields;
				} else if (type == 3) {
					fields = DataVersionHandler.toDoFields;
				} else if (type == 5) {
					fields = DataVersionHandler.lessonFields;
				} else {
					// The caller's body is returned unchanged and has no morefields key.
					return body;	// 此数据没有差异字段
				}

			} else if ("8".equals(dataType)) {
				// 设定
				fields = DataVersionHandler.colorFields;
			} else {
				return body;	// 此数据没有差异字段
			}

			// 比较差异字段
			if (fields != null) {
				for (String field : fields) {
					// remove changes the caller's body, so after the loop it holds only the
					// unknown fields. Fields that are absent are skipped.
					Object value = body.remove(field);
					if (value != null) {
						bodyNew.put(field, value);
					}
				}
				// Example: a type 3 body {id, title, foo} yields {id, title, morefields: {foo}}.
				// If nothing remains, morefields is an empty object. When fields do remain,
				// morefields is the caller's own body object.
				if (body.length() > 0) {
					// 客户端新增差异字段
					more = body;
				} 
				bodyNew.put(MOREFIELDS, more);
			}

		} catch (Exception e) {
			OriLog.getLogger(DataVersionHandler.class).error(
					OriLog.logStack(e));
		}

		return bodyNew;
		
	}

	/**
	 * 客户端发送数据包调用，
	 * 对比差异字段 (备用)
	 * @param data
	 * @param dataType
	 * @param type	infocategory (1: 典, 3: 事, 5: 课)
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject handleSendData( JSONObject data, String dataType, int type) {

		JSONObject dataNew = new JSONObject();
		try {

			JSONObject version = new JSONObject();

			// type only matters when dataType is "1". Infocategory 1 falls through to the general
			// version, even though receiving uses its own field list for it.
			if ("1".equals(dataType) && type == 5) {
				// 课的版本
				version.put("cur", DataVersionHandler.LESSON_VER_CUR);
				version.put("min", DataVersionHandler.LESSON_VER_MIN);
			} else if ("1".equals(dataType) && type == 3) {
				// 事的版本
				version.put("cur", DataVersionHandler.TODO_VERSION_CUR);
				version.put("min", DataVersionHandler.TODO_VERSION_MIN);
			} else if ("8".equals(dataType)) {
				// 设定的版本
				version.put("cur", DataVersionHandler.COLOR_VER_CUR);
				version.put("min", DataVersionHandler.COLOR_VER_MIN);
			} else {
				// 典等其他数据的版本
				version.put("cur", DataVersionHandler.VERSION_CUR);
				version.put("min", DataVersionHandler.VERSION_MIN);
			}

			dataNew.put("version", version);

			// Extra fields are moved back to the top level of data, so a key in morefields
			// overwrites a top-level key with the same name. If morefields is not a JSONObject,
			// the cast throws, and dataNew is returned holding only its version.
			if (!data.isNull(MOREFIELDS)) {
				// 有差异字段数据
				JSONObject more = (JSONObject) data.remove(MOREFIELDS);
				for (Iterator<String> iter = more.keys(); iter.hasNext();) {
					String key = iter.next();
					data.put(key, more.opt(key));
				}
			}

			// data is the caller's object, now without its morefields key.
			dataNew.put("data", data);

		} catch (Exception e) {
			OriLog.getLogger(DataVersionHandler.class).error(
					OriLog.logStack(e));
		}

		return dataNew;

	}


}
