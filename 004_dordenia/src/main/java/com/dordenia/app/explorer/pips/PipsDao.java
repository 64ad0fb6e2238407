/*
 * Creates and deletes relations between two info ids through the remote procedure service, and
 * keeps the explorer sync records and listeners in step. saveRelation first looks for an existing
 * row in the relation view and calls /proc/saveRelation only when none is found; removeRelation
 * calls /proc/removeRelation directly. For user-defined relations, either call can repeat the same
 * operation on the reversed pair. It does this with a clone whose source and target are swapped,
 * and it clears the flag so the mirroring stops after one step.
 */
package com.dordenia.app.explorer.pips;

import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.framework.datastore.service.SQLStorageServiceUser;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class PipsDao {
	protected static Logger log=OriLog.getLogger(PipsDao.class);

	/**
	 * Returns true when the relation already exists or the remote save answers 200. A failed
	 * existence query, a non-200 answer or any exception gives false; exceptions are logged, not
	 * thrown, so a null relation also yields false.
	 */
	public boolean saveRelation(Relation relation,boolean addAnotherUserDefine){
		String re ="";
		try{
			//condition
			StringBuilder condition=new StringBuilder();
			condition.append("srcinfoid=");
			condition.append("'");
			// Single quotes are doubled before the ids go into the SQL condition, so an id of a'b
			// becomes srcinfoid='a''b'.
			condition.append(String.valueOf(relation.getSrcInfoId()).replace("'", "''"));
			condition.append("'");
			condition.append(" and tgtinfoid=");
			condition.append("'");
			condition.append(String.valueOf(relation.getTgtInfoId()).replace("'", "''"));
			condition.append("'");
			condition.append(" and type=");
			condition.append("'");
			condition.append(relation.getType().getCode());
			condition.append("'");
			
			JSONObject jsonObject = SQLStorageServiceUser.getInstance().query("pips.relationrecordview", "sno", condition.toString(), "");
			// A returncode of 1 with an empty result falls through to the remote save; any other
			// returncode stops before the save is tried.
			if(jsonObject.optInt("returncode")==1)
			{
				JSONArray array=jsonObject.optJSONArray("result");
				if(array.length()>0)
				{
					//check whether needs to save Another Relation
					if(addAnotherUserDefine)
					{
						// Even when nothing new is stored here, the reversed relation is still
						// checked and saved, so an existing one-way user-defined relation gets its
						// mirror.
						saveAnotherRelation(relation);
					}					
					return true;
				}
			}
			else
			{
				log.error("before saveRelation check error "+jsonObject.toString());
				return false;
			}
			
			
			//url
			StringBuilder url=new StringBuilder();
			url.append("/proc");
			url.append("/");
			url.append("saveRelation");
			url.append("?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			url.append("&srcinfoid="); 
			url.append(relation.getSrcInfoId());
			url.append("&tgtinfoid="); 
			url.append(relation.getTgtInfoId());
			url.append("&relationtype=");
			url.append(relation.getType().getCode());
			// The relation text is optional; when present it is URL-encoded as UTF-8, while the
			// ids, type code and grade are appended as they are.
			if(relation.getRelation()!=null && !relation.getRelation().isEmpty())
			{
				url.append("&relation=");
				String text = URLEncoder.encode(relation.getRelation(), "utf-8");
				url.append(text);
			}
			
			url.append("&degree=");
			url.append(relation.getGrade());
			
			
			
			PipsResponse get = PipsClientUtil.get(url.toString());
			// Only a 200 answer counts as saved. The sync record is written first and the mirror
			// save follows; the mirror's own result does not change this method's return value.
			if(get.getReturnCode()==200){
				
				//record
				ExplorerSyncManager.getInstance().recordRelationAdd(relation.getSrcInfoId(), relation.getTgtInfoId(), new Date());
				
				//check whether needs to save Another Relation
				if(addAnotherUserDefine)
				{
					saveAnotherRelation(relation);
				}
				
				return true;
			}
			else
			{
				re = get.getReturnMsg();
				log.error("saveRelation error:"+re);
			}
			
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;
	}
	
	/**
	 * Only USER_DEFINED relations are mirrored; other types and null are ignored. The mirror is
	 * saved with the flag false, so it is not mirrored back again.
	 */
	public void saveAnotherRelation(Relation relation)
	{
		if(relation==null)
		{
			return;
		}
		
		if(relation.getType().equals(RelationType.USER_DEFINED))
		{
			Relation createAnotherWayRelation = createAnotherWayRelation(relation);
			if(createAnotherWayRelation!=null)
			{
				saveRelation(createAnotherWayRelation,false);
			}
		}
	}
	
	/**
	 * Returns a clone with source and target swapped, so A to B becomes B to A, with every other
	 * field taken from the clone. If cloning is refused it returns null, which callers treat as
	 * nothing to mirror.
	 */
	private Relation createAnotherWayRelation(Relation relation)
	{
		try {
			Relation newRel = (Relation) relation.clone();
			String srcInfoid = relation.getSrcInfoId();
			String tgtInfoid = relation.getTgtInfoId();
			newRel.setSrcInfoId(tgtInfoid);
			newRel.setTgtInfoId(srcInfoid);
			
			return newRel;
		} catch (CloneNotSupportedException e) {
			log.error(OriLog.logStack(e));
			return null;
		}
	}
	
	/**
	 * Removal counterpart of saveAnotherRelation: only USER_DEFINED relations are mirrored, and
	 * the flag false stops any further mirroring.
	 */
	public void removeAnotherRelation(Relation relation)
	{
		if(relation==null)
		{
			return;
		}
		
		if(relation.getType().equals(RelationType.USER_DEFINED))
		{
			Relation createAnotherWayRelation = createAnotherWayRelation(relation);
			if(createAnotherWayRelation!=null)
			{
				removeRelation(createAnotherWayRelation,false);
			}
		}
	}
	
	/**
	 * Unlike saveRelation, no existence check is made before the remote call. Returns true only on
	 * a 200 answer, after the sync record, the optional mirror removal and the listener events.
	 */
	public boolean removeRelation(Relation relation,boolean removeAnotherUserDefine){
		String re ="";
		try{
			//url
			StringBuilder url=new StringBuilder();
			url.append("/proc/removeRelation");
			url.append("?srcinfoid="); 
			url.append(relation.getSrcInfoId());
			url.append("&tgtinfoid=");
			url.append(relation.getTgtInfoId());
			url.append("&relationtype=");
			url.append(relation.getType().getCode());
			url.append("&token=");
			url.append(PipsUserManageService.getInstance().getToken());
			
			PipsResponse get = PipsClientUtil.get(url.toString());
			if(get.getReturnCode()==200){
				
				//record
				ExplorerSyncManager.getInstance().recordRelationDel(relation.getSrcInfoId(), relation.getTgtInfoId(), new Date());
				
				//check whether needs to remove Another Relation
				if(removeAnotherUserDefine)
				{
					removeAnotherRelation(relation);
				}
				
				//special for primary relation
				if(relation.getType().equals(RelationType.PRIMARY_SLAVERY))
				{
					// The reversed pair is also recorded as deleted and announced to listeners
					// before the forward pair, without a second remote call.
					ExplorerSyncManager.getInstance().recordRelationDel(relation.getTgtInfoId(), relation.getSrcInfoId(), new Date());

					HashMap<String,Object> map=new HashMap<String,Object>();
					map.put("srcinfoid", relation.getTgtInfoId());
					map.put("tgtinfoid", relation.getSrcInfoId());
					map.put("type", relation.getType());
					
					//notify listeners of the removed relation
					ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 31, map));
				}
				
				{
					// Every successful removal sends this event for the pair as given, with the
					// same event code and map keys as the reversed event above.
					HashMap<String,Object> map=new HashMap<String,Object>();
					map.put("srcinfoid", relation.getSrcInfoId());
					map.put("tgtinfoid", relation.getTgtInfoId());
					map.put("type", relation.getType());
					
					//notify listeners of the removed relation
					ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 31, map));
				}
				
				return true;
			}
			else
			{
				re = get.getReturnMsg();
				log.error("removeRelation error:"+re);
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return false;

	}
}
