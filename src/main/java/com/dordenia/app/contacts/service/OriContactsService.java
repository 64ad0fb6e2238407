/*
 * Handles contact, vCard, group, search-record and person requests arriving on the service bus.
 * Each public handler reads its parameters from the "request" object inside Info, hands them to a
 * singleton manager from the core package or to DataAccess, and writes "result" with "returncode"
 * 1 into RetPackage. Any exception is logged and answered with returncode -3 and the stack text in
 * "returnmsg". The earlier handlers repeat that try/catch inline; the later ones go through the
 * request, ok and fail helpers, and wrap lists or maps with array or object where the caller reads
 * JSON types. Several search handlers merge lookups here, deduplicating contacts by id through
 * addNew.
 */
package com.dordenia.app.contacts.service;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.core.Contacts2ExplorerManager;
import com.dordenia.app.contacts.core.ContactsContactManager;
import com.dordenia.app.contacts.core.ContactsCydowidManager;
import com.dordenia.app.contacts.core.ContactsDataUpgrader;
import com.dordenia.app.contacts.core.ContactsGroupManager;
import com.dordenia.app.contacts.core.ContactsListenerManager;
import com.dordenia.app.contacts.core.ContactsSearchManager;
import com.dordenia.app.contacts.core.ContactsTypeManager;
import com.dordenia.app.contacts.core.ContactsVcardManager;
import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.contacts.core.ContactLatestPersonManager;
import com.dordenia.app.contacts.core.ContactsInitVcardManager;
import com.dordenia.app.contacts.core.ContactsPersonManager;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcardSharePerson;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
* Description: 联系人服务管理
 */
public class OriContactsService extends ServiceListenerBase {
    //如果需要打印日志，请统一使用logger
	private Logger logger = OriLog.getLogger(OriContactsService.class);
	
	public OriContactsService() {
		// Registers the service on the bus with its name and a description string.
		// Contacts2ExplorerManager.getInstance() is then called with its result discarded, so that
		// instance exists before the first request is handled.
		super("OriContactsService","\u8054\u7cfb\u4eba\u670d\u52a1\u7ba1\u7406");
		//初始化Service内的控制管理器
		Contacts2ExplorerManager.getInstance();
	} 
	

	//===============================================名片、联系人和组 -- 公共接口=========================================
	/**
	 * 保存一条名片、联系人或组数据
	 * @param one 要保存的名片、联系人或组
	 * <p>   只能是 ContactsVcard或ContactsContact或ContactsGroup对象，不能是其他类对象
	 * @param forSync 是否为同步过来的名片信息
	 * <p>result 为保存成功的id
	 */
	public void saveOne(JSONObject RetPackage, JSONObject Info) {
		// The type tests are separate ifs. If one is none of the three types, id stays null and
		// the reply still carries returncode 1, so callers must check result for null rather than
		// rely on the code. The vcard and contact saves receive forSync and archivedInfo; the
		// group save receives only forSync.
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object one = requestdata.opt("one");
			boolean forSync=requestdata.optBoolean("forSync", false); 
			JSONObject archivedInfo=requestdata.optJSONObject("archivedInfo");
			String id = null;
			if(one instanceof ContactsVcard) id=ContactsVcardManager.getInstance().saveVcard((ContactsVcard) one, forSync, archivedInfo, false, null);
			if(one instanceof ContactsContact) id=ContactsContactManager.getInstance().saveContact((ContactsContact) one, forSync, archivedInfo, false, null);
			if(one instanceof ContactsGroup) id=ContactsGroupManager.getInstance().saveGroup((ContactsGroup) one, forSync);
			RetPackage.put("result", id);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			// The inner try covers a put that itself throws; that second exception is only logged,
			// and RetPackage may then lack the -3 code.
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 批量保存联系人
	 * @param RetPackage
	 * contacts:批量保存的联系人
	 * @param Info
	 */
	public void saveContacts(JSONObject RetPackage,JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// getList gives an unchecked list whose entries are handed on as ContactsContact
			// without checking; the boolean from saveContacts goes back as result.
			List<ContactsContact> contacts=requestdata.optJSONArray("contacts").getList();
			boolean saveContacts=ContactsContactManager.getInstance().saveContacts(contacts, requestdata.optBoolean("forSync", false),
					requestdata.optJSONObject("archivedInfo"), false, null);
			RetPackage.put("result", saveContacts);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 批量保存组关系
	 * @param RetPackage
	 * @param Info
	 * <p>relations 要保存的组关系
	 */
	public void saveGroupRelations(JSONObject RetPackage,JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			List<ContactsGroupRelation> relations=requestdata.optJSONArray("relations").getList();
			// The second argument to saveGroupRelations is a literal true, while forSync comes
			// from the request and defaults to false.
			boolean result=ContactsGroupManager.getInstance().saveGroupRelations(relations,true,requestdata.optBoolean("forSync", false));
			RetPackage.put("result", result);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 通过id删除名片、联系人、组或组关系(根据传进来的clazz判断类型)
	 * @param RetPackage
	 * @param Info
	 * <p>ids 要删除的id<br>
	 * forSync 是否为同步回来的数据
	 * clazz 要删除的名片、联系人、组或组关系对应的类类型
	 * isTrueDel
	 */
	public void delByIds(JSONObject RetPackage,JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// An absent clazz makes the equals calls throw, and the caller gets -3. A class
			// matching none of the four leaves result false with returncode 1. isTrueDel reaches
			// only the group-relation branch; removeGroupRelations further down passes false in
			// that place.
			List<String> ids=requestdata.optJSONArray("ids").getList();
			boolean forSync=requestdata.optBoolean("forSync",false);
			Class clazz=(Class)requestdata.opt("clazz");
			boolean isTrueDel=requestdata.optBoolean("isTrueDel", false);
			Boolean result = false;
			if(clazz.equals(ContactsVcard.class)) result=ContactsVcardManager.getInstance().delVcards(ids, forSync, false, null);
			if(clazz.equals(ContactsContact.class)) result=ContactsContactManager.getInstance().delContacts(ids, forSync, false, null);
			if(clazz.equals(ContactsGroup.class)) result=ContactsGroupManager.getInstance().delGroups(ids, forSync);
			if(clazz.equals(ContactsGroupRelation.class)) result=ContactsGroupManager.getInstance().delGroupRelations(ids, isTrueDel, forSync);
			RetPackage.put("result", result);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	/**
	 * 修改一条名片、联系人或组数据
	 * @param one 要修改的名片、联系人或组
	 * <p>   只能是 ContactsVcard或ContactsContact或ContactsGroup对象，不能是其他类对象
	 * @param forSync 是否为同步过来的名片信息
	 * <p>changeType 是否只修改联系人类型
	 * infoSnippet 联系人所属的信息片
	 * <p>result 为是否修改成功
	 */
	public void updateOne(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object one = requestdata.opt("one");
			boolean forSync=requestdata.optBoolean("forSync", false); 
			boolean changeType=requestdata.optBoolean("changeType", false);
			InfoSnippet infoSnippet=(InfoSnippet) requestdata.opt("infoSnippet");
			// toIs is the negation of onlyupdatefield, so an absent flag gives true; for example
			// onlyupdatefield=true sends false to updateVcard or updateContact. changeType and
			// infoSnippet matter only for contacts, where changeType switches to
			// updateContactType, which does not take toIs. Group updates use neither flag.
			boolean toIs=!requestdata.optBoolean("onlyupdatefield", false);
			Boolean result = false;
			if(one instanceof ContactsVcard) result=ContactsVcardManager.getInstance().updateVcard((ContactsVcard) one,toIs,forSync,false,null);
			if(one instanceof ContactsContact) {
				if(changeType){//修改联系人类型
					result=ContactsContactManager.getInstance().updateContactType((ContactsContact)one, infoSnippet, forSync, false, null);
				}else{
					result=ContactsContactManager.getInstance().updateContact((ContactsContact) one,toIs,forSync,false,null);
				}
			}
			if(one instanceof ContactsGroup) result=ContactsGroupManager.getInstance().updateGroup((ContactsGroup) one, forSync);
			RetPackage.put("result", result);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	//======================================================================================
	/**
	 * 筛选式的精确查找，通过提供的实例查询出满足条件的数据集合
	 * @param selective 筛选查找的名片、联系人、组或组关系
	 * <p>   只能是 ContactsVcard或ContactsContact或ContactsGroup或ContactsGroupRelation对象，不能是其他类对象
	 */
	@SuppressWarnings("unchecked")
	public void getSelectiveOnes(JSONObject RetPackage,JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object selective=requestdata.opt("selective");
			Object reslut=null;
			if(selective instanceof ContactsVcard) reslut=ContactsVcardManager.getInstance().getVcards((ContactsVcard)selective);
			if(selective instanceof ContactsContact) reslut=ContactsContactManager.getInstance().getContacts((ContactsContact)selective);
			// Groups skip a manager and go straight to DataAccess.get, with the sample group
			// turned into a field map by JsonUtil.entityToJson. A selective of any other type
			// leaves reslut null with returncode 1.
			if(selective instanceof ContactsGroup) reslut=DataAccess.getInstance().get(ContactsGroup.class, JsonUtil.entityToJson(selective, false, true).getMap(), null);
			if(selective instanceof ContactsGroupRelation) reslut=ContactsGroupManager.getInstance().getGroupRelationBySelective((ContactsGroupRelation)selective);
			RetPackage.put("result", reslut);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	//======================================================================================
	/**
	 * 获取联系人类型列表
	 * @param RetPackage
	 * <p>reLoad 是否重新加载，默认为true
	 * @param Info
	 */
	public void getTypes(JSONObject RetPackage,JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// reLoad defaults to true here, so a request without the flag asks getTypes to reload.
			boolean reLoad=requestdata.optBoolean("reLoad",true);
			List<ContactsType> types = ContactsTypeManager.getInstance().getTypes(reLoad);
			RetPackage.put("result", types);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	
	//=========================================搜索 接口(=模糊搜索)==================================================
	/**
	 * 模糊搜索，把满足条件的数据集合查询出来 <br>
	 * @param like 模糊搜索的联系人或组
	 * <p>   只能是 ContactsContact或ContactsGroup 对象，不能是其他类对象
	 * @param conditionAnd 模糊搜索的方式(true，表示搜索条件且操作；否则为或操作)
	 */
	@SuppressWarnings("unchecked")
	public void searchOnes(JSONObject RetPackage,JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object like = requestdata.opt("like");
			// With conditionAnd absent it is false, so the sample entity's fields are combined
			// with OR. Both branches pass null for the last two search arguments. Anything other
			// than a contact or group, including a group relation, returns null.
			Boolean conditionAnd=requestdata.optBoolean("conditionAnd", false);
			Object reslut = null;
			if(like instanceof ContactsContact) reslut=DataAccess.getInstance().search(ContactsContact.class, JsonUtil.entityToJson(like, false, true).getMap(), conditionAnd, null, null);
			if(like instanceof ContactsGroup) reslut=DataAccess.getInstance().search(ContactsGroup.class, JsonUtil.entityToJson(like, false, true).getMap(), conditionAnd, null, null); 
			//ContactsGroupRelation: 组关系不能进行模糊搜索；如果想要搜索模糊的组信息，请用ContactsGroup
			RetPackage.put("result", reslut);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

    /**
     * 搜索联系人，模糊匹配所有字段
     * @param RetPackage
     * @param Info
     * <p>searchKey 搜索关键字
     * <p>clazz为搜索的类型(ContactsContact)
     */
	@SuppressWarnings("unchecked")
    public void searchAllFields(JSONObject RetPackage,JSONObject Info){
	    try {
			JSONObject requestdata = (JSONObject) Info.get("request");
	        String searchKey=requestdata.optString("searchKey");
	        Class clazz=(Class)requestdata.opt("clazz");
	        Object reslut = null;
	        // Only ContactsContact is served, through lookNameOrAccounts below, so the key is
	        // matched against names, e-mails, cydowids and phone numbers, with duplicates dropped
	        // by id. Other classes give null, and an absent clazz throws into the -3 path.
	        if(clazz.equals(ContactsContact.class)) reslut=lookNameOrAccounts(searchKey);
	        RetPackage.put("result", reslut);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
    
    /**
     * 获取组联系人
     * @param RetPackage
     * @param Info
     * <p>groupid 组id
     */
    public void getGroupContacts(JSONObject RetPackage,JSONObject Info){
    	try {
			JSONObject requestdata = (JSONObject) Info.get("request");
	        // The camel-case key groupId wins, and groupid is read only as its fallback. The group
	        // manager supplies the member contact ids, which the contact manager then resolves
	        // into contacts.
	        String groupid=requestdata.optString("groupId", requestdata.optString("groupid"));
	        List<ContactsContact> groupContacts = ContactsContactManager.getInstance().getContactsById(ContactsGroupManager.getInstance().getGroupContactIds(groupid));
	        RetPackage.put("result", groupContacts);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
    }


    /**
     * 根据提供的手机号获取对应的CydowID
     * @param phone 手机号
     * @param fromCloud 是否从云获取，默认为false
     */
    public void getDordeniaIdByPhone(JSONObject RetPackage,JSONObject Info){
        try {
			JSONObject requestdata = (JSONObject) Info.get("request");
	        String phone=requestdata.optString("phone");
			// fromCloud defaults to false, so the manager is asked with false unless the caller
			// sets the flag.
			Boolean fromCloud=requestdata.optBoolean("fromCloud",false);
	        String cydowid=ContactsCydowidManager.getInstance().getDordeniaIdByPhone(phone,fromCloud);
	        RetPackage.put("result", cydowid);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
    }
    /**
	 * 添加联系人监听器
	 * @param listener 监听器
	 * @param RetPackage
	 * @param Info
	 */
	public void addContactsListener(JSONObject RetPackage,JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The listener is taken from the request object as it is and cast; a value of another
			// type throws ClassCastException and gives -3. The manager's boolean is returned
			// unchanged.
			ContactsListener listener=(ContactsListener) requestdata.opt("listener");
			boolean reslut = ContactsListenerManager.getInstance().addContactsListener(listener);
			RetPackage.put("result", reslut);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
	/**
	 * 移除监听器
	 */
	public void removeContactsListener(JSONObject RetPackage,JSONObject Info){
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ContactsListener listener=(ContactsListener) requestdata.opt("listener");
			// Mirrors addContactsListener: the same cast, and the manager's boolean for the
			// removal is the result.
			boolean reslut = ContactsListenerManager.getInstance().removeContactsListener(listener);
			RetPackage.put("result", reslut);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}
    
    //======================================================================================

	   /**
     * 注册后，需要添加CydowID到用户名片中，关联起来
     */
    public void addDordeniaIDToVcard(JSONObject RetPackage,JSONObject Info){
		try{
			// No request fields are read. The result is true whenever the manager call returns
			// without throwing.
			ContactsCydowidManager.getInstance().checkDordeniaIDForRegister();
			RetPackage.put("result", true);
			RetPackage.put("returncode", 1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}



    /**
     * 添加手机号和CydowID到名片中，关联起来
     */
    public void addPhoneCydowid(JSONObject RetPackage, JSONObject Info) {
        try {
            JSONObject requestdata = (JSONObject) Info.get("request");
            // Both values are cast to String, so a non-string value throws ClassCastException and
            // the reply gets -3 instead of result true.
            String phone = (String) requestdata.opt("phone");
            String cydowid = (String) requestdata.opt("cydowid");
            ContactsCydowidManager.getInstance().addPhoneCydowid(phone, cydowid);
            RetPackage.put("result", true);
            RetPackage.put("returncode", 1);
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception e1) {
                logger.error(OriLog.logStack(e1));
            }
        }
	}


	/**
	 * 根据数据版本号刷新联系人数据
	 * @param RetPackage
	 * @param Info
	 */
	public void dataUpgrade(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// 数据版本号
			String versionNo = requestdata.optString("DORDENIA_VESION_NO");
			// 补丁版本号
			String patchNo = requestdata.optString("DORDENIA_PATCH_NO");

			// Unlike the other handlers, result here is a nested JSONObject holding result=true,
			// so callers read RetPackage.result.result.
			JSONObject result = new JSONObject();
			// DORDENIA_VESION_NO takes precedence over DORDENIA_PATCH_NO; the patch number is used only
			// when the version number is empty. With both empty no upgrade runs, yet the reply
			// still reports success. The key strings must match the sender exactly as spelled.
			if (versionNo != null && !versionNo.isEmpty()) {
				ContactsDataUpgrader.getInstance().dataUpgrade(versionNo);
			} else if (patchNo != null && !patchNo.isEmpty()) {
				ContactsDataUpgrader.getInstance().dataUpgrade(patchNo);
			}
			result.put("result", true);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}



    /**
     * 清理手机号和CydowID异常关联信息
     */
    public void checkPhoneAndDordeniaID(JSONObject RetPackage,JSONObject Info){
        try{
            // Takes no request fields, and like addDordeniaIDToVcard reports true whenever the
            // manager call does not throw.
            ContactsCydowidManager.getInstance().checkPhoneAndDordeniaID();
            RetPackage.put("result", true);
            RetPackage.put("returncode", 1);
        }catch (Exception e) {
            logger.error(OriLog.logStack(e));
            try {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            } catch (Exception e1) {
                logger.error(OriLog.logStack(e1));
            }
        }
	}

	/**
	 * 获取搜索记录
	 * @param RetPackage
	 * limit 获取的搜索记录条数
	 * @param Info
	 */
	@SuppressWarnings("unchecked")
	public void getRecords(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject)Info.get("request");
			int limit = requestdata.optInt("limit");
			// The limit read by optInt reaches getRecords unchanged, and the records go back in
			// the form the manager returns.
			Object records =  ContactsSearchManager.getInstance().getRecords(limit);
			RetPackage.put("result", records);
			RetPackage.put("returncode", 1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 保存搜索关键字
	 * @param RetPackage
	 * record 需要保存的数据
	 * @param Info
	 */
	public void saveRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			SearchRecord record = (SearchRecord) requestdata.opt("record");
			// The record is cast from the request, so a wrong type gives -3; the manager's boolean
			// is the result.
			boolean saveRecord = ContactsSearchManager.getInstance().saveRecord(record);
			RetPackage.put("result", saveRecord);
			RetPackage.put("returncode", 1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 删除某条搜索关键字
	 * @param RetPackage
	 * @param Info
	 * record 将要删除的搜索关键字
	 */
	public void delRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			SearchRecord record = (SearchRecord) requestdata.opt("record");
			// The variable saveRecord holds the outcome of the delete here.
			boolean saveRecord = ContactsSearchManager.getInstance().delRecord(record);
			RetPackage.put("result", saveRecord);
			RetPackage.put("returncode", 1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	/**
	 * 清除搜索关键字
	 * @param RetPackage
	 * @param Info
	 */
	public void delAllRecord(JSONObject RetPackage, JSONObject Info) {
		try {
			// No request data is read; the manager's boolean from delAllRecord becomes the result.
			boolean saveRecord = ContactsSearchManager.getInstance().delAllRecord();
			RetPackage.put("result", saveRecord);
			RetPackage.put("returncode", 1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception e1) {
				logger.error(OriLog.logStack(e1));
			}
		}
	}

	//=============================================== the 4.x operations (ContactsProcessor, OISEditorProcessor) ==========

	private static JSONObject request(JSONObject Info) {
		// Casts instead of using optJSONObject, so a request value that is not a JSONObject makes
		// the calling handler throw into fail and reply -3.
		return (JSONObject) Info.get("request");
	}

	/** returncode 1 with the value as it is: a list reaches the caller as a list. */
	private static void ok(JSONObject RetPackage, Object result) {
		RetPackage.put("result", result);
		RetPackage.put("returncode", 1);
	}

	private void fail(JSONObject RetPackage, Exception e) {
		// Gives the same reply shape as the inline catch blocks above: the stack text is logged
		// and returned. There is no nested try, so an exception from put leaves the handler.
		logger.error(OriLog.logStack(e));
		RetPackage.put("returncode", -3);
		RetPackage.put("returnmsg", OriLog.logStack(e));
	}

	/** A list the caller reads as a JSONArray. */
	private static JSONArray array(List<?> list) {
		// A null list becomes an empty JSONArray, so handlers using array reply [] rather than
		// null; for example queryLatestContacts with no people answers an empty array.
		return new JSONArray(list == null ? new ArrayList<Object>() : list);
	}

	/** A map the caller reads through JSONObject.getMap(), its values kept as they are. */
	private static JSONObject object(Map<String, ?> map) {
		// Copies the entries one by one into a fresh JSONObject. A null map gives an empty object,
		// so the three handlers using object never reply with a null result.
		JSONObject ret = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, ?> e : map.entrySet()) {
				ret.put(e.getKey(), (Object) e.getValue());
			}
		}
		return ret;
	}

	/**
	 * Appends each contact from `from` whose id is not yet in `to`. The order is kept: `to`'s
	 * contacts first, then the new ones in `from`'s order. Because `to` grows as it goes, a repeat
	 * inside `from` is also skipped. Ids are compared with equals, so every contact in `to` needs
	 * a non-null id. Example: to=[A,B], from=[B,C,C] leaves [A,B,C] after n×m id comparisons.
	 */
	private static void addNew(List<ContactsContact> to, List<ContactsContact> from) {
		for (ContactsContact c : from) {
			boolean has = false;
			for (ContactsContact t : to) {
				if (t.getId().equals(c.getId())) {
					has = true;
					break;
				}
			}
			if (!has) {
				to.add(c);
			}
		}
	}

	/** Contacts with a phone number containing the keyword (every contact for an empty one). */
	private static List<ContactsContact> lookPhone(String keyword) {
		// Walks every contact from getAllContacts rather than asking a manager to search. An empty
		// keyword adds each contact without looking at phones. Otherwise a contact is added once,
		// at its first phone containing the keyword as a plain substring: "123" matches "0551234"
		// but not "1-23", since nothing is normalised.
		List<ContactsContact> ret = new ArrayList<ContactsContact>();
		for (ContactsContact contact : ContactsContactManager.getInstance().getAllContacts()) {
			if (keyword == null || keyword.isEmpty()) {
				ret.add(contact);
				continue;
			}
			for (String phone : contact.getProperties(ContactsProperty.PHONE)) {
				if (phone != null && phone.contains(keyword)) {
					ret.add(contact);
					break;
				}
			}
		}
		return ret;
	}

	/** Name, e-mail, cydowid or phone number containing the keyword. */
	private static List<ContactsContact> lookNameOrAccounts(String keyword) {
		ContactsContactManager manager = ContactsContactManager.getInstance();
		// Name matches come first in their own order. E-mail, cydowid and phone matches follow,
		// each only when its id is not already present. Because lookPhone returns all contacts for
		// an empty keyword, an empty keyword yields every contact here too.
		List<ContactsContact> ret = new ArrayList<ContactsContact>(manager.lookNameContacts(keyword));
		addNew(ret, manager.lookEmailContacts(keyword));
		addNew(ret, manager.lookCydowidContacts(keyword));
		addNew(ret, lookPhone(keyword));
		return ret;
	}

	public void getAllContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			// The list goes back as it is through ok, not wrapped in a JSONArray, unlike the query
			// handlers that use array.
			ok(RetPackage, ContactsContactManager.getInstance().getAllContacts());
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getContactById(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsContactManager.getInstance().getContactById(request(Info).optString("id")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	@SuppressWarnings("unchecked")
	public void getContactsById(JSONObject RetPackage, JSONObject Info) {
		try {
			// The ids array is handed to the manager as a raw list, with no check on its entries.
			ok(RetPackage, ContactsContactManager.getInstance().getContactsById(request(Info).optJSONArray("ids").getList()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getContactByInfod(JSONObject RetPackage, JSONObject Info) {
		try {
			// The request key read here is infoid.
			ok(RetPackage, ContactsContactManager.getInstance().getContactByInfod(request(Info).optString("infoid")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getAllVcards(JSONObject RetPackage, JSONObject Info) {
		try {
			// Served by ContactsVcardManager.getAllContacts, the same method setDefaultVcard
			// iterates over.
			ok(RetPackage, ContactsVcardManager.getInstance().getAllContacts());
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getVcardById(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsVcardManager.getInstance().getVcardById(request(Info).optString("id")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	@SuppressWarnings("unchecked")
	public void getVcardsById(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsVcardManager.getInstance().getVcardsById(request(Info).optJSONArray("ids").getList()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getVcardByInfod(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsVcardManager.getInstance().getVcardByInfod(request(Info).optString("infoid")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	/**
	 * Makes the vcard the default one: every other default vcard loses its flag.
	 */
	public void setDefaultVcard(JSONObject RetPackage, JSONObject Info) {
		try {
			// Each other vcard whose flag is exactly Boolean.TRUE is cleared and given the
			// target's update time; vcards with a null flag are left alone. ret uses &=, which
			// does not short-circuit, so every update runs after a failure. With two other
			// defaults and one failed update, both are attempted, the target is still flagged, and
			// the reply is false. Updates are separate calls, so flags cleared before an exception
			// stay cleared. A missing vcard throws NullPointerException and gives -3.
			ContactsVcard vcard = (ContactsVcard) request(Info).opt("vcard");
			ContactsVcardManager manager = ContactsVcardManager.getInstance();
			boolean ret = true;
			for (ContactsVcard other : manager.getAllContacts()) {
				if (!other.getId().equals(vcard.getId()) && Boolean.TRUE.equals(other.getDefaultflag())) {
					other.setDefaultflag(false);
					other.setUpdateTime(vcard.getUpdateTime());
					ret &= manager.updateVcard(other, false, false, false, null);
				}
			}
			vcard.setDefaultflag(true);
			ret &= manager.updateVcard(vcard, false, false, false, null);
			ok(RetPackage, ret);
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getAllGroups(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsGroupManager.getInstance().getAllGroups());
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getGroupById(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsGroupManager.getInstance().getGroupById(request(Info).optString("id")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getGroupRelationBySelective(JSONObject RetPackage, JSONObject Info) {
		try {
			// Makes the same manager call as the ContactsGroupRelation branch of getSelectiveOnes,
			// but replies through ok and fail.
			ok(RetPackage, ContactsGroupManager.getInstance().getGroupRelationBySelective(
					(ContactsGroupRelation) request(Info).opt("selective")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	/** Takes contacts out of groups: the relations are marked removed, not deleted. */
	@SuppressWarnings("unchecked")
	public void removeGroupRelations(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = request(Info);
			// The second argument of delGroupRelations is fixed to false here, whereas delByIds
			// reads it from isTrueDel; forSync still comes from the request.
			ok(RetPackage, ContactsGroupManager.getInstance().delGroupRelations(requestdata.optJSONArray("ids").getList(),
					false, requestdata.optBoolean("forSync", false)));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void lookNameGroups(JSONObject RetPackage, JSONObject Info) {
		try {
			// The keyword is passed unchanged, and the manager's result goes back unwrapped.
			ok(RetPackage, ContactsGroupManager.getInstance().lookNameGroups(request(Info).optString("keyword")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getAllInitVcards(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsInitVcardManager.getInstance().getAllInitVcards());
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getInitVcardById(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsInitVcardManager.getInstance().getInitVcardById(request(Info).optString("id")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getInitVcardIdByContactId(JSONObject RetPackage, JSONObject Info) {
		try {
			// getInitVcardIdByContactId is called on the class itself rather than through
			// getInstance, and the reply is the id, not the init vcard.
			ok(RetPackage, ContactsInitVcardManager.getInitVcardIdByContactId(request(Info).optString("contactid")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	/** The first vCard of the contact whose first interaction record is this info. */
	public void getInitVcardIdByInitRecordId(JSONObject RetPackage, JSONObject Info) {
		try {
			// An empty initrecordid matches no contact, so ret stays null. Otherwise the first
			// contact whose getInitialrecordid equals it wins and the loop stops; its init vcard
			// id is looked up by contact id and then resolved to the init vcard. No match gives
			// result null with returncode 1.
			String recordId = request(Info).optString("initrecordid");
			ContactsInitVcard ret = null;
			for (ContactsContact contact : ContactsContactManager.getInstance().getAllContacts()) {
				if (!recordId.isEmpty() && recordId.equals(contact.getInitialrecordid())) {
					ret = ContactsInitVcardManager.getInstance().getInitVcardById(
							ContactsInitVcardManager.getInitVcardIdByContactId(contact.getId()));
					break;
				}
			}
			ok(RetPackage, ret);
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void addOrUpdateInitVcard(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = request(Info);
			// forSync defaults to false for the init vcard write. The person add, update and
			// delete handlers below use the same default.
			ok(RetPackage, ContactsInitVcardManager.getInstance().addOrUpdateInitVcard(
					(ContactsInitVcard) requestdata.opt("initvcard"), requestdata.optBoolean("forSync", false)));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void addOrUpdateContactPerson(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = request(Info);
			// The same "person" key carries a ContactsLatestPerson here and a
			// ContactsVcardSharePerson in the next handler; sending the wrong type fails the cast
			// and gives -3.
			ok(RetPackage, ContactLatestPersonManager.getInstance().addOrUpdateContactPerson(
					(ContactsLatestPerson) requestdata.opt("person"), requestdata.optBoolean("forSync", false)));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void addOrUpdateVcardSharePerson(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = request(Info);
			ok(RetPackage, ContactLatestPersonManager.getInstance().addOrUpdateVcardSharePerson(
					(ContactsVcardSharePerson) requestdata.opt("person"), requestdata.optBoolean("forSync", false)));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getLatestContactPersonById(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactLatestPersonManager.getInstance().getLatestContactPersonById(request(Info).optString("id")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getVcardSharePersonById(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactLatestPersonManager.getInstance().getVcardSharePersonById(request(Info).optString("id")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void deleteLatestContactPerson(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = request(Info);
			// The id and forSync go to the manager, and its result is returned unwrapped.
			ok(RetPackage, ContactLatestPersonManager.getInstance().deleteLatestContactPerson(requestdata.optString("id"),
					requestdata.optBoolean("forSync", false)));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void deleteVcardSharePerson(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = request(Info);
			ok(RetPackage, ContactLatestPersonManager.getInstance().deleteVcardSharePerson(requestdata.optString("id"),
					requestdata.optBoolean("forSync", false)));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void queryLatestContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			// Served by ContactLatestPersonManager, while queryLatestContactPerson below uses
			// ContactsPersonManager; both wrap their list with array, so null becomes an empty
			// array.
			ok(RetPackage, array(ContactLatestPersonManager.getInstance().getAllLatestContactPerson()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void queryLatestContactPerson(JSONObject RetPackage, JSONObject Info) {
		try {
			// The limit read by optInt reaches the manager unchanged.
			ok(RetPackage, array(ContactsPersonManager.getInstance().queryLatestContactPerson(request(Info).optInt("limit"))));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	@SuppressWarnings("unchecked")
	public void queryLatestContactPersonHasFile(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = request(Info);
			// A missing allHasFilePersons array passes null to the manager instead of calling
			// getList on it. The entries are cast to ContactPerson without checking.
			JSONArray persons = requestdata.optJSONArray("allHasFilePersons");
			ok(RetPackage, array(ContactsPersonManager.getInstance().queryLatestContactPersonHasFile(requestdata.optInt("limit"),
					persons == null ? null : (List<ContactPerson>) persons.getList())));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void queryAllHasInfoPersons(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, array(ContactsPersonManager.getInstance().queryAllHasInfoPersons()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void queryAllHasPersonInfos(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, array(ContactsPersonManager.getInstance().queryAllHasPersonInfos()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void queryAllHasPersonSocialRecords(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, array(ContactsPersonManager.getInstance().queryAllHasPersonSocialRecords()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	@SuppressWarnings("unchecked")
	public void queryPersonsByInfoidList(JSONObject RetPackage, JSONObject Info) {
		try {
			// The manager's map is copied into a JSONObject by object, so the caller reads it
			// through getMap. infoidList has no null guard here, unlike allHasFilePersons above.
			ok(RetPackage, object(ContactsPersonManager.getInstance().queryPersonsByInfoidList(
					request(Info).optJSONArray("infoidList").getList())));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	@SuppressWarnings("unchecked")
	public void queryShareFromPersonsByInfoidList(JSONObject RetPackage, JSONObject Info) {
		try {
			// Same shape as queryPersonsByInfoidList: the same request key, and a map copied by
			// object.
			ok(RetPackage, object(ContactsPersonManager.getInstance().queryShareFromPersonsByInfoidList(
					request(Info).optJSONArray("infoidList").getList())));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void querySocialRecordsByContactid(JSONObject RetPackage, JSONObject Info) {
		try {
			// The contactid key feeds the manager, and its list is wrapped with array.
			ok(RetPackage, array(ContactsPersonManager.getInstance().querySocialRecordsByContactid(request(Info).optString("contactid"))));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void queryTodoInfoidsByContactid(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, array(ContactsPersonManager.getInstance().queryTodoInfoidsByContactid(request(Info).optString("contactid"))));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void querySharetoPersonsOfTodo(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, array(ContactsPersonManager.getInstance().querySharetoPersonsOfTodo()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void querySharefromPersonsOfTodo(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, array(ContactsPersonManager.getInstance().querySharefromPersonsOfTodo()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	@SuppressWarnings("unchecked")
	public void queryOneContactByContactWays(JSONObject RetPackage, JSONObject Info) {
		try {
			// The contactWays list is passed raw, and the single result goes back unwrapped.
			ok(RetPackage, ContactsPersonManager.getInstance().queryOneContactByContactWays(
					request(Info).optJSONArray("contactWays").getList()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	/** The companies of the contacts that contain the keyword, each once. */
	public void lookCompany(JSONObject RetPackage, JSONObject Info) {
		try {
			// The keyword is lowercased once and each company is compared in lower case, but the
			// duplicate check uses the company as stored. So "Acme" and "ACME" both appear, while
			// a second "Acme" does not. Companies keep their first-seen order, and an empty
			// keyword matches every non-empty company, since any string contains "".
			String keyword = request(Info).optString("keyword").toLowerCase();
			List<String> ret = new ArrayList<String>();
			for (ContactsContact contact : ContactsContactManager.getInstance().getAllContacts()) {
				String company = contact.getCompany();
				if (company != null && !company.isEmpty() && company.toLowerCase().contains(keyword) && !ret.contains(company)) {
					ret.add(company);
				}
			}
			ok(RetPackage, ret);
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void lookNameContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			// The keyword goes straight to the contact manager; the phone variant below uses the
			// local lookPhone instead.
			ok(RetPackage, ContactsContactManager.getInstance().lookNameContacts(request(Info).optString("keyword")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void lookEmailContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsContactManager.getInstance().lookEmailContacts(request(Info).optString("keyword")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void lookCydowidContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsContactManager.getInstance().lookCydowidContacts(request(Info).optString("keyword")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void lookPhoneContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			// Phone matching is done in this class by lookPhone rather than by a manager method,
			// so an empty keyword returns every contact.
			ok(RetPackage, lookPhone(request(Info).optString("keyword")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void lookCydowidOrPhoneContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			String keyword = request(Info).optString("keyword");
			// Cydowid matches come first, then phone matches not already present. With an empty
			// keyword the phone pass adds every remaining contact.
			List<ContactsContact> ret = new ArrayList<ContactsContact>(ContactsContactManager.getInstance().lookCydowidContacts(keyword));
			addNew(ret, lookPhone(keyword));
			ok(RetPackage, ret);
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void lookNameOrAccountsContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			// Uses the same merge as searchAllFields, but reads the keyword key and needs no
			// clazz.
			ok(RetPackage, lookNameOrAccounts(request(Info).optString("keyword")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getContactsByName(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsContactManager.getInstance().getContactsByName(request(Info).optString("name")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getContactsByAnotherName(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsContactManager.getInstance().getContactsByAnotherName(request(Info).optString("name")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getContactsByNameOrAnotherName(JSONObject RetPackage, JSONObject Info) {
		try {
			// Served by ContactsPersonManager.getContactsByNameAndAnotherName rather than by the
			// contact manager used by the two handlers above.
			ok(RetPackage, ContactsPersonManager.getInstance().getContactsByNameAndAnotherName(request(Info).optString("name")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getContactsByEmail(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsContactManager.getInstance().getContactsByEmail(request(Info).optString("email")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getContactsByCydowid(JSONObject RetPackage, JSONObject Info) {
		try {
			ok(RetPackage, ContactsContactManager.getInstance().getContactsByCydowid(request(Info).optString("cydowid")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	/** The contact's accounts by channel: phone numbers, e-mail addresses and cydowids. */
	public void getAllChannelAccounts(JSONObject RetPackage, JSONObject Info) {
		try {
			// An unknown id gives result null, not an empty map. A found contact always yields all
			// three keys, each filled from getProperties, so a contact without e-mail still has an
			// EMAIL entry. The map goes back unwrapped, unlike getAllPhoneCydowidRel below, which
			// goes through object.
			ContactsContact contact = ContactsContactManager.getInstance().getContactById(request(Info).optString("id"));
			Map<ChannelType, List<String>> ret = null;
			if (contact != null) {
				ret = new HashMap<ChannelType, List<String>>();
				ret.put(ChannelType.MOBILE, contact.getProperties(ContactsProperty.PHONE));
				ret.put(ChannelType.EMAIL, contact.getProperties(ContactsProperty.EMAIL));
				ret.put(ChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
			}
			ok(RetPackage, ret);
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getPhoneByDordeniaId(JSONObject RetPackage, JSONObject Info) {
		try {
			// Looks up in the opposite direction to getDordeniaIdByPhone and takes no fromCloud
			// flag.
			ok(RetPackage, ContactsCydowidManager.getInstance().getPhoneByDordeniaId(request(Info).optString("cydowid")));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}

	public void getAllPhoneCydowidRel(JSONObject RetPackage, JSONObject Info) {
		try {
			// The relation map is copied into a JSONObject by object, so a null map from the
			// manager replies with an empty object.
			ok(RetPackage, object(ContactsCydowidManager.getInstance().getAllPhoneCydowidRel()));
		} catch (Exception e) {
			fail(RetPackage, e);
		}
	}
}
