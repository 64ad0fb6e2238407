/*
 * Reads and writes the locally stored cloud user and that user's device list through an
 * SQLStorageService bound to the USER database. The user is kept as one row. Core fields have
 * their own columns, while province, city, avatar, flags, birthday, calendar type and gender are
 * packed into one JSON string in the otherinfo column and unpacked on read. The device table is
 * always rewritten whole: every row is deleted, then all given devices are inserted in one
 * multi-row statement. Each public method catches every exception, logs it and reports failure
 * through a null id, an error return code, an empty list or a plain return.
 */
package com.dordenia.framework.user.db;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.UserDevice;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Each storage call returns a JSON object whose returncode is 1 on success, and every method here
 * treats any other code as failure.
 */
public class CloudUserManageDbAccessor {

	private Logger logger = OriLog.getLogger(this.getClass());
	// 本地数据库操作接口
	private SQLStorageService sqlService = SQLStorageFactory
			.getService(DataBaseType.USER);
			
	/**
	 * Returns the user's id once the insert reports returncode 1, otherwise null, so the caller
	 * cannot tell a rejected insert from an exception.
	 */
	public String addDordeniaCloudUserToLocal(DordeniaCloudUser user){
		String rid=null;
		try{
			//公共字段
			JSONObject data=new JSONObject();
			data.put("id",user.getUserId());
			data.put("username",user.getUserName());
			data.put("password",user.getPassword());
			data.put("mobile",user.getMobile());
			data.put("fullname",user.getFullName());
			data.put("email", user.getEmail());
			data.put("status",user.getStatus());
			data.put("userrole",user.getUserRole());
			
			//其它字段
			JSONObject otherInfo=new JSONObject();
			otherInfo.put("province", user.getProvince());
			otherInfo.put("city",user.getCity());
			// The avatar bytes become a string with Utils.binaryToString so they fit in JSON text;
			// changeJsonToDordeniaCloudUserFromLocal reverses this with Utils.stringToBinary.
			otherInfo.put("userhead",Utils.binaryToString(user.getUserhead()));
			otherInfo.put("joinuserexpeprogram",user.getJoinUserExpeProgram());
		    otherInfo.put("vcardcreated",user.getvCardCreated());
		    // A null birthday or calendar type leaves its key out of otherinfo, and the reader's
		    // isNull checks then skip it, so the user's field keeps its default.
		    if(user.getBirthday()!=null) otherInfo.put("birthday", DataStoreUtil.getStringFromDate(user.getBirthday()));
		    if(user.getCalendarType()!=null) otherInfo.put("calendartype", user.getCalendarType());
		    otherInfo.put("gender",user.getGender());
			// otherinfo is stored as JSON text, not as a nested object, so the reader has to parse
			// it again.
			data.put("otherinfo",otherInfo.toString());
			
			String table=CloudUserManageConstants.DB_TABLE_CYDOWCLOUDUSER;
			JSONObject ret=sqlService.insert(table, data);
			int rc=ret.getInt("returncode");
			if(rc==1){
				rid=user.getUserId();
				logger.info("addcydowcloudusertolocal execute success："+rid);
			}else{
				logger.error("addcydowcloudusertolocal execute failed："+ret.optString("returnmsg"));
			}
		}catch(Exception ex){
			rid=null;
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}
	
	/**
	 * Builds the same payload as addDordeniaCloudUserToLocal. Keep both in step, or updated rows will
	 * lose fields.
	 */
	public String updateDordeniaCloudUserToLocal(DordeniaCloudUser user){
		String rid=null;
		try{
			//公共字段
			JSONObject data=new JSONObject();
			data.put("id",user.getUserId());
			data.put("username",user.getUserName());
			data.put("password",user.getPassword());
			data.put("mobile",user.getMobile());
			data.put("fullname",user.getFullName());
			data.put("email", user.getEmail());
			data.put("status",user.getStatus());
			data.put("userrole",user.getUserRole());
			
			//其它字段
			JSONObject otherInfo=new JSONObject();
			otherInfo.put("province", user.getProvince());
			otherInfo.put("city",user.getCity());
			otherInfo.put("userhead",Utils.binaryToString(user.getUserhead()));
			otherInfo.put("joinuserexpeprogram",user.getJoinUserExpeProgram());
		    otherInfo.put("vcardcreated",user.getvCardCreated());
		    if(user.getBirthday()!=null) otherInfo.put("birthday", DataStoreUtil.getStringFromDate(user.getBirthday()));
		    if(user.getCalendarType()!=null) otherInfo.put("calendartype", user.getCalendarType());
		    otherInfo.put("gender",user.getGender());
			data.put("otherinfo",otherInfo.toString());
			
			String table=CloudUserManageConstants.DB_TABLE_CYDOWCLOUDUSER;
			// The id goes into a quoted SQL literal after escapeSql doubles its single quotes, so
			// an id of ab'c yields the condition id='ab''c'.
			String condition = "id='" + escapeSql(user.getUserId()) + "'";
			
			// Every column in data, id included, is rewritten on the rows that match the
			// condition.
			JSONObject ret=sqlService.update(table, data, condition);
			int rc=ret.getInt("returncode");
			String rm=ret.optString("returnmsg");
			if(rc==1){
				rid=user.getUserId();
				logger.info("updatecydowcloudusertolocal execute success："+rid);
			}else{
				logger.error("updatecydowcloudusertolocal execute failed："+rc+" "+rm);
			}
		}catch(Exception ex){
			rid=null;
			logger.error(OriLog.logStack(ex));
		}
		return rid;
	}
	
	/**
	 * Always sets returncode. On 1, result is put with the first row converted to a user, or with
	 * null when the table has no rows. On any other code, returnmsg is copied. An exception sets
	 * -3.
	 */
	public JSONObject getDordeniaCloudUserFromLocal(){
		JSONObject retUserObj=new JSONObject();
		DordeniaCloudUser user=null;
		try{
			String table=CloudUserManageConstants.DB_TABLE_CYDOWCLOUDUSER;
			
			// Empty condition and order arguments read every row, and only the first row becomes
			// the user; any further rows are ignored.
			JSONObject retObj=sqlService.query(table, "*", "", "");
			int retCode=retObj.optInt("returncode");
			String retMsg=retObj.optString("returnmsg");
			
			retUserObj.put("returncode", retCode);
			if(retCode==1){
				JSONArray dataArray=retObj.optJSONArray("result");
				if(dataArray!=null && dataArray.length()>0){
					JSONObject jsonUser=dataArray.optJSONObject(0);
					if(jsonUser!=null){
						user=changeJsonToDordeniaCloudUserFromLocal(jsonUser);
					}
				}
				retUserObj.put("result", user);
			}else{
				retUserObj.put("returnmsg", retMsg);
			}
		}catch(Exception ex){
			// The inner catch swallows errors from building the error object, so the outer handler
			// still reaches the log call.
			try {
				retUserObj.put("returncode", -3);
				retUserObj.put("returnmsg", "get cydowclouduser from local meet exception");
			} catch (Exception e) {
			}
			logger.error(OriLog.logStack(ex));
		}
		return retUserObj;
	}
	
	private DordeniaCloudUser changeJsonToDordeniaCloudUserFromLocal(JSONObject obj) {
		DordeniaCloudUser user = new DordeniaCloudUser();
		user.setUserId(obj.optString("id"));
		user.setUserName(obj.optString("username"));
		//空需处理
		String  fullName=obj.optString("fullname");
		// fullname is skipped when its text reads null, so a stored null does not become the
		// literal name null.
		if(!fullName.equals("null")) 	user.setFullName(obj.optString("fullname"));
		
		user.setPassword(obj.optString("password"));
		user.setEmail(obj.optString("email"));
		user.setMobile(obj.optString("mobile"));
		user.setStatus(obj.optInt("status"));
		user.setUserRole(obj.optInt("userrole"));
		//其它字段
		String otherStr=obj.optString("otherinfo").trim();
		// A blank otherinfo leaves every extra field unset. A malformed one is logged, any fields
		// set before the failing step stay set, and the user built from the core columns is still
		// returned.
		if (!otherStr.isEmpty()) {
			try {
				JSONObject otherObj = new JSONObject(otherStr);
				user.setProvince(otherObj.optString("province"));
				user.setCity(otherObj.optString("city"));
				user.setUserhead(Utils.stringToBinary(otherObj.optString("userhead")));
				// The flags are set only when their key is present and not null, so a missing flag
				// keeps the user's default rather than optBoolean's false.
				if(!otherObj.isNull("joinuserexpeprogram")) user.setJoinUserExpeProgram(otherObj.optBoolean("joinuserexpeprogram"));
				if(!otherObj.isNull("vcardcreated")) user.setvCardCreated(otherObj.optBoolean("vcardcreated"));
				if(!otherObj.isNull("birthday")) user.setBirthday(DataStoreUtil.getDateFromString(otherObj.optString("birthday")));
				if(!otherObj.isNull("calendartype")) user.setCalendarType(otherObj.optString("calendartype"));
				user.setGender(otherObj.optString("gender"));
			} catch (Exception ex) {
				logger.error("changejsontocydowclouduserfromlocal execute failed");
				logger.error(OriLog.logStack(ex));
			}
		}
		return user;
	}

	/**
	 * The delete and the insert run as two separate statements. If the delete fails, nothing is
	 * inserted. If the insert then fails, the table is left with no rows.
	 */
	public void replaceAllDevices(List<UserDevice> deviceList) {
		try{
			String table=CloudUserManageConstants.DB_TABLE_USERDEVICE;
			//1.先将全部设备信息删除
			String del_sql="delete from " + table;
			JSONObject exeRet=sqlService.executeSQL(del_sql);
			int retCode=exeRet.getInt("returncode");
			if(retCode!=1){
				logger.error("executedelsql failed："+table+" "+exeRet.optString("returnmsg"));
				return ;
			}
			
			//2.添加入新设备信息
			if(deviceList.isEmpty()) return;
			StringBuilder builder=new StringBuilder();
			for(int i=0;i<deviceList.size();i++){
				UserDevice device=deviceList.get(i);
				// Every string is escaped before quoting. Id, type and OS are always wrapped in
				// quotes, so a null there is written as the text 'null'. Model, name and first
				// login time are written as unquoted SQL null when they are null.
				String deviceId=escapeSql(device.getDeviceId());
				String deviceType=escapeSql(device.getDeviceType());
				String deviceOs=escapeSql(device.getDeviceOs());
				String deviceModel=escapeSql(device.getDeviceModel());
				String deviceName=escapeSql(device.getDeviceName());
				String firstloginTime=null;
				if(device.getFirstloginTime()!=null){
					firstloginTime=DataStoreUtil.getStringFromDate(device.getFirstloginTime());
				}
				String lastloginTime=DataStoreUtil.getStringFromDate(device.getLastloginTime());
				// ismaster is stored as an int from getIntFromBoolean and read back with
				// getBooleanFromInt in changeJsonToDeviceList.
				int master=DataStoreUtil.getIntFromBoolean(device.isMaster());
				
				builder.append("(");
				
				builder.append("'").append(deviceId).append("',");
				builder.append("'").append(deviceType).append("',");
				builder.append("'").append(deviceOs).append("',");
				if(deviceModel==null) builder.append("null").append(",");
				else builder.append("'").append(deviceModel).append("',");
				if(deviceName==null) builder.append("null").append(",");
				else builder.append("'").append(deviceName).append("',");
				if(firstloginTime==null) builder.append("null").append(",");
				else builder.append("'").append(firstloginTime).append("',");
				builder.append("'").append(lastloginTime).append("',");
				builder.append(master);
				
				builder.append(")");
				// A comma follows every tuple except the last, so two devices produce
				// values(...),(...).
				if(i!=deviceList.size()-1) builder.append(",");
			}
			// The column order here must match the order in which each tuple's values are appended
			// above.
			String deviceTableItem="deviceid,devicetype,deviceos,devicemodel,devicename,firstlogintime,lastlogintime,ismaster";

			exeRet=sqlService.executeSQL("insert into " + table + " (" + deviceTableItem + ") values"+ builder.toString());
			retCode=exeRet.getInt("returncode");
			String retMsg=exeRet.optString("returnmsg");
			if(retCode==1){
				return ;
			}else{
				logger.error("insert failed："+table+" "+retMsg);
				return ;
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Returns an empty list, never null, when the query fails, finds no rows or throws.
	 */
	public List<UserDevice> getAllDevices(){
		List<UserDevice> list=new ArrayList<UserDevice>();
		try{
			String table=CloudUserManageConstants.DB_TABLE_USERDEVICE;
			JSONObject retObj=sqlService.query(table, "*", "", "");
			int retCode=retObj.optInt("returncode");
			if(retCode==1){
				JSONArray dataArray=retObj.optJSONArray("result");
				if(dataArray!=null && dataArray.length()>0){
					list=changeJsonToDeviceList(dataArray);
				}
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return list;
	}

	private List<UserDevice> changeJsonToDeviceList(JSONArray array) {
		List<UserDevice> list=new ArrayList<UserDevice>();
		for(int i=0;i<array.length();i++){
			JSONObject obj=array.optJSONObject(i);
			UserDevice device=new UserDevice();
			device.setDeviceId(obj.optString("deviceid"));
			device.setDeviceType(obj.optString("devicetype"));
			device.setDeviceOs(obj.optString("deviceos"));
			// Nullable columns are compared with JSONObject.NULL so that a stored null leaves the
			// field unset.
			if(!JSONObject.NULL.equals(obj.opt("devicemodel"))) device.setDeviceModel(obj.optString("devicemodel"));
			if(!JSONObject.NULL.equals(obj.opt("devicename"))) device.setDeviceName(obj.optString("devicename"));
			if(!JSONObject.NULL.equals(obj.opt("firstlogintime"))) device.setFirstloginTime(DataStoreUtil.getDateFromString(obj.optString("firstlogintime")));
			// lastlogintime and ismaster are read without a null check, matching the insert, which
			// always writes them.
			device.setLastloginTime(DataStoreUtil.getDateFromString(obj.optString("lastlogintime")));
			device.setMaster(DataStoreUtil.getBooleanFromInt(obj.optInt("ismaster")));
			list.add(device);
		}
		return list;
	}

	//转义SQL字符串字面量中的单引号，null原样返回
	private static String escapeSql(String value){
		// Doubling each quote keeps the value inside a single SQL string literal: it's becomes
		// it''s.
		return value==null ? null : value.replace("'", "''");
	}
}
