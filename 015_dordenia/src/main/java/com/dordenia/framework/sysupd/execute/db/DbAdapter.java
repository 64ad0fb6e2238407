/*
 * Reads and writes rows of the fw_upd_execute table through the shared SQLStorageService, mapping
 * each row's id, code, datestr, exetime and updtype columns to and from a LocalEntity.
 * queryLocalEntities returns every row that matches an optional where clause. getNewLocalEntity
 * returns the row with the greatest datestr, and addLocalEntity inserts one row under a newly
 * generated id. Each method catches and logs its own exceptions, so callers see a failure only as
 * an empty list, a blank entity or a null id.
 */
package com.dordenia.framework.sysupd.execute.db;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.sysupd.execute.data.LocalEntity;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAdapter {
	
	protected static Logger logger = OriLog.getLogger(DbAdapter.class);
	
	private SQLStorageService sqlservice = null;
	
	public DbAdapter(){
		// The service is looked up once per adapter and reused by all three methods.
		this.sqlservice = SQLStorageService.getInstance();
	}
	
	public List<LocalEntity> queryLocalEntities(String condition){
		List<LocalEntity> list = new ArrayList<LocalEntity>();
		try {
			String db = "user";
			String col = "fw_upd_execute";
			// A null or empty condition selects every row. Otherwise the text is appended after "
			// where " as given, so "code='x'" yields "select * from fw_upd_execute where
			// code='x'".
			if(!(condition!=null && condition.length()>0)){
				condition = "";
			}else{
				condition = " where " + condition;
			}
			String sql = "select * from " + col + condition;
			JSONObject ret = this.sqlservice.executeSQL(sql);
			// Only returncode 1 counts as success. Any other value logs returnmsg and leaves the
			// list empty.
			if(ret.getInt("returncode")==1){
				JSONArray dataArray = ret.getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject data = dataArray.getJSONObject(i);
						LocalEntity entity = new LocalEntity();
						entity.setId(data.optString("id"));
						entity.setCode(data.optString("code"));
						entity.setDateStr(data.optString("datestr"));
						// exetime is stored as text, so it is converted back to a Date through
						// DataStoreUtil.
						entity.setExetime(DataStoreUtil.getDateFromString(data
								.optString("exetime")));
						entity.setType(data.optString("updtype"));
						list.add(entity);
					}
				}
			}else{
				logger.error("querylocalentities execute failed："+ret.optString("returnmsg"));
			}
			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return list;
	}
	
	public LocalEntity getNewLocalEntity(){
		LocalEntity entity = new LocalEntity();
		try {
			String db = "user";
			String col = "fw_upd_execute";
			// The rows are sorted newest datestr first, so only element 0 is read.
			String sql = "select * from " + col + " order by datestr desc";
			JSONObject ret = this.sqlservice.executeSQL(sql);
			if(ret.getInt("returncode")==1){
				JSONArray dataArray = ret.getJSONArray("result");
				// With no rows, the returned entity is the fresh LocalEntity created above with
				// nothing set, not null.
				if(dataArray!=null && dataArray.length()>0){
					JSONObject data = dataArray.getJSONObject(0);					
					entity.setId(data.optString("id"));
					entity.setCode(data.optString("code"));
					entity.setDateStr(data.optString("datestr"));
					entity.setExetime(DataStoreUtil.getDateFromString(data
							.optString("exetime")));
					entity.setType(data.optString("updtype"));
				}
			}else{
				logger.error("getnewlocalentity execute failed："+ret.optString("returnmsg"));
			}			
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		
		return entity;
	}
	
	public String addLocalEntity(LocalEntity localEntity){
		String id = null;
		try {
			JSONObject obj = new JSONObject();
			// The id is generated before the insert so that it can be returned, but only when the
			// insert reports success.
			String tmpId = DataStoreUtil.createGlobalID();
			obj.put("id", tmpId);
			obj.put("code", localEntity.getCode());
			obj.put("datestr", localEntity.getDateStr());
			obj.put("updtype", localEntity.getType());
			// exetime goes through DataStoreUtil.getStringFromDate, the counterpart of the
			// getDateFromString used when reading.
			obj.put("exetime", DataStoreUtil.getStringFromDate(localEntity.getExetime()));

			String db = "user";
			String col = "fw_upd_execute";
			// The insert names the table as "user.fw_upd_execute", while the two selects above use
			// the bare table name.
			JSONObject ret = this.sqlservice.insert(db+"."+col, obj);
			if(ret.getInt("returncode")==1){
				id = tmpId;
			}else{
				logger.error("addlocalentity execute failed："+ret.optString("returnmsg"));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		// This is null unless the insert returned returncode 1, whether it failed or threw.
		return id;
	}
}
