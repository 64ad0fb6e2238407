/*
 * Saves and removes relations between infos through PIPS "/proc" endpoints, sending the current
 * PIPS user token with each request. After a successful save or single removal, the change is
 * reported to ExplorerSyncManager. Reverse relations are built by cloning a relation and swapping
 * its source and target ids. Public methods catch every exception, log it and return false. The
 * only shared state is the static logger and converters.
 */
package com.dordenia.app.explorer.pips;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.framework.datastore.service.SQLStorageServiceUser;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * PIPS 相关操作类
 *
 */
public class PipsDao {

	protected static Logger log = OriLog.getLogger(PipsDao.class);
	private static JDataConverter jConverter = new JDataConverter();
	private static LDataConverter lConverter = new LDataConverter();
	
	/**
	 * 保存一组关系
	 * @param relations 关系集合
	 * @param addAnotherUserDefine 添加反向关系
	 */
	public boolean saveRelationBatch(List<Relation> relations,boolean addAnotherUserDefine) {
		// Relations with an empty source or target id are skipped. When addAnotherUserDefine is
		// set, a reversed copy of each accepted relation is also sent, whatever its type.
		try {
			JSONArray array = new JSONArray();
			List<Relation> relationsAnother = new ArrayList<Relation>();
			for(int i = 0; i < relations.size(); i++){
				Relation relation = relations.get(i);
				if (isEmpty(relation.getSrcInfoId()) || isEmpty(relation.getTgtInfoId())) {
					log.error("saveRelationBatch error:srcinfoid and tgtinfoid can not be empty.");
					continue;
				}
				JSONObject json = lConverter.EntityToJson(relation);
				// A relation the converter cannot turn into JSON is skipped along with its
				// reverse.
				if(json==null) continue;
				array.put(json);
				if(addAnotherUserDefine){
					Relation newRel = createAnotherWayRelation(relation);
					relationsAnother.add(newRel);
					json = lConverter.EntityToJson(newRel);
					array.put(json);
				}
			}

			// With nothing to send, it returns false without any HTTP call.
			if(array.length()==0) return false;
			StringBuilder url = new StringBuilder();
			url.append("/proc/batchAddRelations");
			Part[] parts = {
	    	           new StringPart("token", PipsUserManageService.getInstance().getToken()),
	    	           new StringPart("json", DataStoreUtil.sqlEscapeSingleQuote(array.toString()))
	    	        };
			PipsResponse response = PipsClientUtil.post(url.toString(), parts);
			// Sync records are written only on HTTP 200. This loop applies the same empty-id
			// filter as the send loop.
			if (response.getReturnCode() == 200){
				for(int i = 0; i < relations.size(); i++){
					Relation relation = relations.get(i);
					if (isEmpty(relation.getSrcInfoId()) || isEmpty(relation.getTgtInfoId())) continue;
					ExplorerSyncManager.getInstance().recordRelationAdd(relation.getSrcInfoId(), relation.getTgtInfoId(),relation.getCreatetime());
				}
				if(addAnotherUserDefine){
					for(int i = 0; i < relationsAnother.size(); i++){
						Relation relation = relationsAnother.get(i);
						ExplorerSyncManager.getInstance().recordRelationAdd(relation.getSrcInfoId(), relation.getTgtInfoId(),relation.getCreatetime());
					}
				}
				return true;
			}else {
				log.error("saveRelation error:"+response.getReturnMsg());
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}
	/**
	 * True for null or "".
	 */
	public boolean isEmpty(String str){
		return str == null || str.isEmpty();
	}
	/**
	 * 保存一条关系
	 * @param relation 关系实体类
	 * @param addAnotherUserDefine 添加反向关系
	 */
	public boolean saveRelation(Relation relation,boolean addAnotherUserDefine) {
		try {
			// Empty ids are logged, and the method falls through to return false.
			if (isEmpty(relation.getSrcInfoId()) || isEmpty(relation.getTgtInfoId())) {
				log.error("saveRelation error:srcinfoid and tgtinfoid can not be empty.");
			}else {
				
				StringBuilder cond = new StringBuilder();
				cond.append("srcinfoid='");
				cond.append(DataStoreUtil.sqlEscapeSingleQuote(relation.getSrcInfoId()));
				cond.append("' and tgtinfoid='");
				cond.append(DataStoreUtil.sqlEscapeSingleQuote(relation.getTgtInfoId()));
				cond.append("' and type='");
				cond.append(relation.getType().getCode());
				cond.append("'");
				
				// Looks for an existing relation with the same source, target and type code. If
				// one exists, nothing new is saved and true is returned, though the reverse is
				// still ensured when requested.
				JSONObject query = SQLStorageServiceUser.getInstance().query("pips.relationrecordview", "sno", cond.toString(),"");
				if (query.optInt("returncode") != 1) {
					log.error("before saveRelation check error "+query.toString());
					return false;
				}else {
					JSONArray array = query.optJSONArray("result");
					if(array.length()>0){
						if(addAnotherUserDefine){
							// Recursion ends here, because saveAnotherRelation calls saveRelation
							// with false.
							saveAnotherRelation(relation);
						}
						return true;
					}
				}
				
				StringBuilder url = new StringBuilder();
				url.append("/proc/saveRelation");
				
				url.append("?token=");
				url.append(PipsUserManageService.getInstance().getToken());

				url.append("&srcinfoid=");
				url.append(relation.getSrcInfoId());

				url.append("&tgtinfoid=");
				url.append(relation.getTgtInfoId());

				url.append("&relationtype=");
				url.append(relation.getType().getCode());

				// bidi=1 is sent only for USER_DEFINED relations when a reverse is requested.
				if(addAnotherUserDefine && relation.getType().equals(RelationType.USER_DEFINED)){
					url.append("&bidi=1");
				}
				
				if(relation.getRelation() != null && !relation.getRelation().isEmpty()){
					url.append("&relation=");
					// Only the relation text is URL-encoded as UTF-8. The ids and token are
					// appended as they are.
					String text = URLEncoder.encode(relation.getRelation(), "utf-8");
					url.append(text);
				}
				
				url.append("&degree=");
				url.append(relation.getType().getGrade());

				PipsResponse response = PipsClientUtil.get(url.toString());
				if (response.getReturnCode() == 200){
					// The sync record uses the current time, not the relation's createtime.
					ExplorerSyncManager.getInstance().recordRelationAdd(relation.getSrcInfoId(), relation.getTgtInfoId(),new Date());
					return true;
				} else {
					log.error("saveRelation error:" + response.getReturnMsg());
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	/**
	 * 保存反向关系
	 * @param relation 关系实体类
	 * */
	public void saveAnotherRelation(Relation relation){
		// Only USER_DEFINED relations get a reverse here.
		if(relation == null || !relation.getType().equals(RelationType.USER_DEFINED)){
			return;
		}
		Relation newRel = createAnotherWayRelation(relation);
		if (newRel != null){
			this.saveRelation(newRel, false);
		}
	}

	/**
	 * 创建反向关系对象
	 * @param relation 关系实体类
	 * @return 返回创建的对象
	 */
	private Relation createAnotherWayRelation(Relation relation){
		try {
			// The reverse is a clone with source and target swapped. If cloning fails, null is
			// returned and callers skip it.
			Relation newRel = relation.clone();
			String srcInfoid = relation.getSrcInfoId();
			String tgtInfoid = relation.getTgtInfoId();
			newRel.setSrcInfoId(tgtInfoid);
			newRel.setTgtInfoId(srcInfoid);
			return newRel;
		} catch (CloneNotSupportedException ex) {
			log.error(OriLog.logStack(ex));
		}
		return null;
	}


	/**
	 * 移除反向关系对象
	 * @param relation 关系实体类
	 * 
	 */
	public void removeAnotherRelation(Relation relation){
		// Removes the reverse of any type, passing false so removal does not recurse.
		if(relation == null){
			return;
		}

		Relation newRel = createAnotherWayRelation(relation);
		if (newRel != null){
			this.removeRelation(newRel, false);
		}
	}
	
	/**
	 * 移除一条关系
	 * @param relation 关系实体类
	 * @param removeAnotherUserDefine 是否移除反向关系对象
	 */
	public boolean removeRelation(Relation relation,boolean removeAnotherUserDefine) {
		try {
			StringBuilder url = new StringBuilder();
			url.append("/proc/removeRelation");
			url.append("?srcinfoid=");
			url.append(relation.getSrcInfoId());
			url.append("&tgtinfoid=");
			url.append(relation.getTgtInfoId());
			url.append("&relationtype=");
			url.append(relation.getType().getCode());
			url.append("&token=");
			url.append(PipsUserManageService.getInstance().getToken());
			PipsResponse response = PipsClientUtil.get(url.toString());
			if (response.getReturnCode() == 200){
				// The removal is recorded before the reverse is removed. A failed reverse removal
				// does not change this method's true result.
				ExplorerSyncManager.getInstance().recordRelationDel(relation.getSrcInfoId(), relation.getTgtInfoId(),new Date());
				if(removeAnotherUserDefine) {
					removeAnotherRelation(relation);
				}
				return true;
			} else {
				log.error("removeRelation error:" + response.getReturnMsg());
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 移除一组关系
	 * @param relations 关系实体集合
	 * @param removeAnotherUserDefine 是否移除与该关系指向内容相反的对象
	 */
	public boolean removeRelationBatch(List<Relation> relations,boolean removeAnotherUserDefine) {
		try {
			StringBuilder url = new StringBuilder();
			url.append("/proc/batchDeleteRelations");
			// Only the token is posted. The result is true on HTTP 200, otherwise the response
			// message is logged and false is returned.
			Part[] parts = {
					new StringPart("token", PipsUserManageService.getInstance().getToken())
			};
			PipsResponse response = PipsClientUtil.post(url.toString(), parts);
			if (response.getReturnCode() == 200){
				return true;
			} else {
				log.error("removeRelation error:" + response.getReturnMsg());
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}
}
