/*
 * Manages contact groups and the relations that tie contacts to them through the DataAccess
 * singleton, recording each change with DataSyncService and announcing it through
 * ContactsListenerManager. Group writes also touch relations: saveGroup stamps and stores the
 * group's relations through saveGroupRelations, delGroups deletes relation rows by group id, and
 * getGroups, searchGroups and updateGroup attach the non-removed relations through
 * requireRelations. saveGroupRelations replaces stored rows that have the same group and contact
 * pair and reuses their ids, while delGroupRelations only flags rows as removed. The class is a
 * lazily created singleton.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 群组管理类
 */
public class ContactsGroupManager {
	private Logger logger=OriLog.getLogger(ContactsGroupManager.class);
	private static ContactsGroupManager inst;
	/**
	 * Static but assigned in the private constructor; instances come only from getInstance, so it
	 * is set before any method that records sync updates runs.
	 */
	private static DataSyncService syncService;
	
	private ContactsGroupManager(){
		syncService=DataSyncService.getInstance();
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public synchronized static  ContactsGroupManager getInstance(){
		if(inst==null){
			inst = new ContactsGroupManager();
		}
		return inst;
	} 
	
	/**
	 * 新增一个群组,如group中的id属性为空,则自动生成id;若id已存在则添加失败
	 * @param contactGroup
	 * @return 添加成功返回群组ID；添加失败返回null.
	 */
	public String saveGroup(ContactsGroup contactGroup){
		final String rt_id;
		String id=contactGroup.getId();
		// A null or empty id gets a generated id and skips the duplicate check below.
		if(id==null||id.isEmpty()){
			rt_id=DataStoreUtil.createGlobalID();
			contactGroup.setId(rt_id);
		}else{
			// A fresh group carrying only this id is the count filter, so any stored match makes
			// the save fail with null.
			ContactsGroup groupIns=new ContactsGroup();
			groupIns.setId(contactGroup.getId());
			int count=count(groupIns);
			if(count>0){
				logger.error("group id is repeated :"+contactGroup.getId());
				return null;
			}
			rt_id=id;
		}
		// Times are filled only when null, so times set by the caller are kept.
		if(contactGroup.getCreateTime()==null){
			contactGroup.setCreateTime(new Date());
		}
		if(contactGroup.getUpdateTime()==null){
			contactGroup.setUpdateTime(new Date());
		} 
		// Relations are written only after the group row is saved; if that save fails, nothing is
		// recorded or fired and null is returned.
		if(DataAccess.getInstance().saveEntity(contactGroup)){
			
			// Each relation is pointed at this group's id, which matters when the id was generated
			// above.
			for(ContactsGroupRelation groupref:contactGroup.getGroupRelations()){
				groupref.setGroupId(contactGroup.getId());
				if(groupref.getUpdateTime()==null){
					groupref.setUpdateTime(new Date());
				}
			}
			// needNotify is false, so only the group event below fires, not the relation events.
			saveGroupRelations(contactGroup.getGroupRelations(),false);
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 1,rt_id, "4");
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(6,contactGroup));
			logger.info("add group success name:"+contactGroup.getName());
			return rt_id;
		}
		return null;
	}
	/**
	 * 删除群组信息
	 * <p>
	 * 同时也删掉群组中的成员信息
	 * @param groupIds 指定群组ID
	 * @return 群组数据删除成功或未指定群组时返回true，否则返回false
	 */
	public boolean delGroups(List<String> groupIds){
		if(groupIds==null||groupIds.isEmpty()){
			return true;
		}  
		HashMap<String, Object> filter=new HashMap<String, Object>();
		filter.put("id", groupIds);
		//先删群组信息
		if(DataAccess.getInstance().delEntity(ContactsGroup.class,filter)){
			// Relation rows are deleted only after the group delete succeeds, and the result of
			// the relation delete is ignored.
			filter.clear();
			//删群组成员信息
			filter.put("groupid", groupIds);
			DataAccess.getInstance().delEntity(ContactsGroupRelation.class,filter);
			// One sync record and one event per requested id, even for ids that matched no row.
			for(String id:groupIds){
				syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 3,id, "4");
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(8,id));
			}
			logger.info("del groups success");
			return true;
		} 
		return false;
	}
	/**
	 * 修改群组信息
	 * <p>group.getId()不能为空</p>
	 * @param group
	 * @return 总是返回true
	 */
	public boolean updateGroup(ContactsGroup group){
		// A supplied update time is kept only if strictly after the stored one; for example,
		// stored 10:00 and supplied 10:00 is not after, so it becomes now.
		if(group.getUpdateTime()==null){
			group.setUpdateTime(new Date());
		}else{
			try{
				ContactsGroup insjson = new ContactsGroup();
				insjson.setId(group.getId());
				ContactsGroup old_group=getGroups(insjson).get(0);
				if(!(group.getUpdateTime().after(old_group.getUpdateTime()))){
					group.setUpdateTime(new Date());
				}
			}catch(Exception ex){
				group.setUpdateTime(new Date());
			}
		}
		HashMap<String, Object> filter=new HashMap<String, Object>();
		filter.put("id", group.getId());
		if(DataAccess.getInstance().updateEntity(group,filter)){
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,group.getId(), "4");
			// Relations on the passed group are discarded and reloaded from the store, so relation
			// changes made on the group are not saved here and the event carries the stored ones.
			group.getGroupRelations().clear();
			List<ContactsGroup> groups=new ArrayList<ContactsGroup>();
			groups.add(group);
			requireRelations(groups);
			ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(7,group));
		}
		return true;
	}
	/**
	 * 获取群组数量
	 * @param entity
	 */
	public int count(ContactsGroup entity) {
		HashMap<String, Object> filter=LDataConverter.getInstance().entityToJson(entity,false).getMap();
		return DataAccess.getInstance().count(ContactsGroup.class,filter);
	}
	/**
	 * 获取群组列表对象
	 * @param instance 条件实例
	 */
	public List<ContactsGroup> getGroups(ContactsGroup instance){
		HashMap<String, Object> filter=LDataConverter.getInstance().entityToJson(instance,false).getMap();
		List<ContactsGroup> groups=DataAccess.getInstance().get(ContactsGroup.class,filter,null);
		// Relations for the whole list are fetched in one query.
		requireRelations(groups);
		return groups;
	}
	/**
	 * 获取群组与联系人的关联关系
	 * @param instance
	 */
	public List<ContactsGroupRelation> getGroupRelations(ContactsGroupRelation instance){
		HashMap<String, Object> filter=LDataConverter.getInstance().entityToJson(instance,false).getMap();
		List<ContactsGroupRelation> relations=DataAccess.getInstance().get(ContactsGroupRelation.class,filter,null);
		return relations;
	}
	/**
	 * 查找群组的关联关系，并赋值给对应群组
	 * @param groups
	 */
	private void requireRelations(List<ContactsGroup> groups){
		if (groups==null||groups.isEmpty()) {
			return;
		}
		HashMap<String, Object> filter=new HashMap<String, Object>();
		List<String> ids=new ArrayList<String>();
		for(ContactsGroup group:groups){
			ids.add(group.getId());
		}
		// One query for all groups: the list value matches any of the ids, and only rows with
		// removed=0 are loaded.
		filter.put("groupid", ids);
		filter.put("removed", 0);
		List<ContactsGroupRelation> relations=DataAccess.getInstance().get(ContactsGroupRelation.class,filter,null);
		// Each relation is appended to the first group with its id; relations are added, not
		// replaced, so a caller reusing a group must clear them first.
		for(ContactsGroupRelation relation:relations){
			for(ContactsGroup group:groups){
				if(group.getId().equals(relation.getGroupId())){
					group.getGroupRelations().add(relation);
					break;
				}
			}
		}
	}
	/**
	 * 添加群组成员，已有的直接更新
	 * <p>
	 * 注意:给群组中添加成员，那么成员id不能为空，否则会忽略该成员的关联关系，且该群组不为空
	 * </p>
	 * 群组关联关系有三个字段会自动赋值:<br/>
	 * 1.id 新加的为自动产生,已有的沿用原id
	 * <br/>
	 * 2.removed 为空时设置为false<br/>
	 * 3.update_time 为空时设置为当前系统时间<br/>
	 * @param relations
	 * @param needNotify 是否触发联系人关联关系变化事件
	 * @return true 总是成功
	 */
	public boolean saveGroupRelations(List<ContactsGroupRelation> relations,boolean needNotify){
		HashMap<String,Object> filter=new HashMap<String, Object>();
		List<String> groupIds=new ArrayList<String>();
		List<String> contactIds=new ArrayList<String>();
		// Distinct group and contact ids are gathered to load every stored relation that could
		// match an input pair.
		for(ContactsGroupRelation r:relations){
			if(!groupIds.contains(r.getGroupId())){
				groupIds.add(r.getGroupId());
			}
			if(!contactIds.contains(r.getContactId())){
				contactIds.add(r.getContactId());
			}
		}
		filter.put("groupid", groupIds);
		filter.put("contactid", contactIds);
		// The query matches any combination of the collected group and contact ids and includes
		// removed rows; the pair check below keeps only exact matches.
		List<ContactsGroupRelation> deledRelations=DataAccess
				.getInstance().get(
						ContactsGroupRelation.class,
						filter, null);
		List<String> deletedIds=new ArrayList<String>();
		Iterator<ContactsGroupRelation> it=relations.iterator();
		while(it.hasNext()){
			ContactsGroupRelation r=it.next();
			// Entries missing a group or contact id are removed from the caller's own list, so
			// they are neither saved nor recorded.
			if(r.getGroupId()==null||r.getContactId()==null){
				it.remove();
			   continue;
			}  
			// A stored row with the same pair lends its id and is scheduled for deletion; for
			// example, stored R1 for (G1,C1) makes the input (G1,C1) take id R1 and replace it.
			for(ContactsGroupRelation deledRelation:deledRelations){
				if(deledRelation.getGroupId().equals(r.getGroupId())&&
						deledRelation.getContactId().equals(r.getContactId())){
					deletedIds.add(deledRelation.getId());
					r.setId(deledRelation.getId());
					break;
				}
			} 
			// An id supplied by the caller is kept when no stored pair matched; otherwise a new
			// one is generated.
			if(r.getId()==null){
				r.setId(DataStoreUtil.createGlobalID());
			}
			if(r.getUpdateTime()==null){
				r.setUpdateTime(new Date());
			}
			if(r.getRemoved()==null){
				r.setRemoved(false);
			}
		}
		
		//删除已存在的关联关系
		filter.clear();
		filter.put("id", deletedIds);
		DataAccess.getInstance().delEntity(ContactsGroupRelation.class,filter);
		DataAccess.getInstance().saveEntities(relations);
		
		for(ContactsGroupRelation r:relations){
			// Rows whose id was reused are recorded with code 2, new rows with 1.
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", deletedIds.contains(r.getId())?2:1,r.getId(), "5");
		}
		
		// Relations flagged removed are announced by id with event 10, the rest as objects with
		// event 9; each event fires only when its list is non-empty.
		if(needNotify){
			List<ContactsGroupRelation> adds=new ArrayList<ContactsGroupRelation>();
			List<String> dels=new ArrayList<String>();
			for(ContactsGroupRelation r:relations){
				if(r.getRemoved()!=null&&r.getRemoved()){
					dels.add(r.getId());
				}else{
					adds.add(r);
				}
			}
			if(!adds.isEmpty()){
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(9,adds));
			} 
			if(!dels.isEmpty()){
				ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(10,dels));
			}
		}
		return true;
	} 
	/**
	 * 根据群组关联关系ID批量逻辑删除群组关系
	 * @param ids 群组关联关系ID
	 * @return true 总是返回成功
	 */
	public boolean delGroupRelations(List<String> ids){
		if(ids==null||ids.isEmpty()){
			return true;
		}
		HashMap<String,Object> filter=new HashMap<String, Object>();
		filter.put("id", ids);
		//逻辑删除
		ContactsGroupRelation relation=new ContactsGroupRelation();
		relation.setRemoved(true);
		relation.setUpdateTime(new Date());
		DataAccess.getInstance().updateEntities(relation, filter);
		
		for(String id:ids){
			syncService.recordUpdate("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", 2,id, "5");
		}
		// A single event carries the whole id list, while sync records go one per id.
		ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(10,ids));
		return true;
	}
       /**
        * 搜索群组，根据对象中的字段信息以及修饰符
        * @param like 条件实例
        * @param conditionAnd true：多条件多重且关系；false：多重或关系
        * @return 群组列表
        */ 
	public List<ContactsGroup> searchGroups(ContactsGroup like,
			boolean conditionAnd) {
		HashMap<String, Object> filter=LDataConverter.getInstance().entityToJson(like,false).getMap();
		List<ContactsGroup> groups=DataAccess.getInstance().search(ContactsGroup.class,filter,conditionAnd,null, null);
		requireRelations(groups);
		return groups;
	}
	
	/**
	 * 获取群组中的所有联系人
	 * @param groupId
	 */
	public List<ContactsContact> getGroupContacts(String groupId){
		// A null id returns null rather than an empty list.
		if(groupId==null){
			return null;
		}
		// Selects contacts whose id appears in non-removed relation rows of the group; single
		// quotes are doubled so the id stays inside the literal, e.g. a'b becomes 'a''b'.
		String conditon="id in (select contactid from "+DataAccess.getInstance().getTableName(ContactsGroupRelation.class)+" where groupid='"+groupId.replace("'", "''")+"' and removed=0)";
		List<ContactsContact> contacts=DataAccess.getInstance().get(ContactsContact.class,  "*", conditon, null);
		// Properties of each contact are filled in by ContactsContactManager before returning.
		ContactsContactManager.getInstance().requireProperties(contacts);
		return contacts;
	}
}
