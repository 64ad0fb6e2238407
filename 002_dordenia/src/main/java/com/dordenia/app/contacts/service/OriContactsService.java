package com.dordenia.app.contacts.service;

import com.dordenia.app.contacts.core.Contacts2ExplorerManager;
import com.dordenia.app.contacts.core.ContactsContactManager;
import com.dordenia.app.contacts.core.ContactsCydowidManager;
import com.dordenia.app.contacts.core.ContactsDataUpgrader;
import com.dordenia.app.contacts.core.ContactsGroupManager;
import com.dordenia.app.contacts.core.ContactsListenerManager;
import com.dordenia.app.contacts.core.ContactsSearchManager;
import com.dordenia.app.contacts.core.ContactsTypeManager;
import com.dordenia.app.contacts.core.ContactsVcardManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
* Description: 联系人服务管理
 */
public class OriContactsService extends ServiceListenerBase {
    //如果需要打印日志，请统一使用logger
	private Logger logger = OriLog.getLogger(OriContactsService.class);
	
	public OriContactsService() {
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
		// Every handler follows one reply contract: returncode 1 with the value under result, or
		// returncode -3 with the stack trace text under returnmsg when anything throws. Info must
		// hold a JSONObject under request; otherwise the cast or a later call throws and the reply
		// is -3.
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object one = requestdata.opt("one");
			boolean forSync=requestdata.optBoolean("forSync", false); 
			String id = null;
			// These are separate ifs, not else-if. If one matches none of the three types, or is
			// null, id stays null but returncode is still 1, so callers must check result rather
			// than returncode. forSync reaches only the vcard save.
			if(one instanceof ContactsVcard) id=ContactsVcardManager.getInstance().saveVcard((ContactsVcard) one, forSync);
			if(one instanceof ContactsContact) id=ContactsContactManager.getInstance().saveContact((ContactsContact) one);
			if(one instanceof ContactsGroup) id=ContactsGroupManager.getInstance().saveGroup((ContactsGroup) one);
			RetPackage.put("result", id);
			RetPackage.put("returncode",1);
		}catch (Exception e) {
			logger.error(OriLog.logStack(e));
			// Writing the error reply can itself throw, so it has its own catch; in that case only
			// the log records the failure.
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
			// The list is assigned unchecked. Because of erasure, elements of another type are not
			// caught here, only where the manager uses them.
			List<ContactsContact> contacts=requestdata.optJSONArray("contacts").getList();
			boolean saveContacts=ContactsContactManager.getInstance().saveContacts(contacts);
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
			// As with saveContacts, element types are not checked at this point.
			List<ContactsGroupRelation> relations=requestdata.optJSONArray("relations").getList();
			boolean result=ContactsGroupManager.getInstance().saveGroupRelations(relations,true);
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
			List<String> ids=requestdata.optJSONArray("ids").getList();
			boolean forSync=requestdata.optBoolean("forSync",false);
			Class clazz=(Class)requestdata.opt("clazz");
			boolean isTrueDel=requestdata.optBoolean("isTrueDel", false);
			Boolean result = false;
			// clazz is compared with equals, so only these exact classes match, not subclasses. A
			// null clazz throws here and yields -3. Any other class leaves result false with
			// returncode 1.
			if(clazz.equals(ContactsVcard.class)) result=ContactsVcardManager.getInstance().delVcards(ids,isTrueDel, forSync);
			if(clazz.equals(ContactsContact.class)) result=ContactsContactManager.getInstance().delContacts(ids,isTrueDel);
			// Groups and relations take neither isTrueDel nor forSync. isTrueDel goes to vcards
			// and contacts only, and forSync goes to vcards only.
			if(clazz.equals(ContactsGroup.class)) result=ContactsGroupManager.getInstance().delGroups(ids);
			if(clazz.equals(ContactsGroupRelation.class)) result=ContactsGroupManager.getInstance().delGroupRelations(ids);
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
			Boolean result = false;
			// As in saveOne, a value of none of the three types leaves result false with
			// returncode 1.
			if(one instanceof ContactsVcard) result=ContactsVcardManager.getInstance().updateVcard((ContactsVcard) one,true,forSync);
			if(one instanceof ContactsContact) {
				// changeType and infoSnippet matter only for contacts. With changeType set,
				// updateContactType runs instead of updateContact, and infoSnippet is passed only
				// on that path.
				if(changeType){//修改联系人类型
					result=ContactsContactManager.getInstance().updateContactType((ContactsContact)one, infoSnippet);
				}else{
					result=ContactsContactManager.getInstance().updateContact((ContactsContact) one,true);
				}
			}
			if(one instanceof ContactsGroup) result=ContactsGroupManager.getInstance().updateGroup((ContactsGroup) one);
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
			if(selective instanceof ContactsGroup) reslut=ContactsGroupManager.getInstance().getGroups((ContactsGroup)selective);
			// Relations can be matched exactly here, though searchOnes gives them no branch.
			if(selective instanceof ContactsGroupRelation) reslut=ContactsGroupManager.getInstance().getGroupRelations((ContactsGroupRelation)selective);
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
			// reLoad defaults to true, so a request without it reloads the types on every call.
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
			Boolean conditionAnd=requestdata.optBoolean("conditionAnd", false);
			Object reslut = null;
			// conditionAnd defaults to false, so conditions are ORed unless the caller asks for
			// AND. Any other type of like, including a relation, gives a null result with
			// returncode 1.
			if(like instanceof ContactsContact) reslut=ContactsContactManager.getInstance().searchContacts((ContactsContact)like,conditionAnd);
			if(like instanceof ContactsGroup) reslut=ContactsGroupManager.getInstance().searchGroups((ContactsGroup) like, conditionAnd); 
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
	        // Only ContactsContact is handled. Any other clazz gives a null result, and a null
	        // clazz throws here and gives -3.
	        if(clazz.equals(ContactsContact.class)) reslut=ContactsContactManager.getInstance().searchAllFields(searchKey);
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
	        String groupid=requestdata.optString("groupid");
	        List<ContactsContact> groupContacts = ContactsGroupManager.getInstance().getGroupContacts(groupid);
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
			// fromCloud defaults to false, so a cloud lookup has to be asked for explicitly.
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
			// A value that is not a ContactsListener fails the cast and gives -3. result reports
			// what the listener manager returns.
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
			// The object to remove is read the same way it is read for adding.
			ContactsListener listener=(ContactsListener) requestdata.opt("listener");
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
			// No request data is read. The reply is true whenever the check returns without
			// throwing.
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
            // These values are cast rather than read with optString, so a value that is not a
            // String throws ClassCastException and the reply is -3.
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
			// Unlike the other handlers, result here is a nested object, so callers read
			// result.result, e.g. {"result":{"result":true},"returncode":1}.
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
            // Info is not read. A true result only means the call did not throw.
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
			// limit is passed on without a range check. How zero or a negative value is treated is
			// left to getRecords.
			int limit = requestdata.optInt("limit");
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
			// A value that is not a SearchRecord throws ClassCastException here and gives -3.
			SearchRecord record = (SearchRecord) requestdata.opt("record");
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
			// The same cast rule as saveRecord applies. The variable holds the delete outcome.
			SearchRecord record = (SearchRecord) requestdata.opt("record");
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
			// Info is not read. result carries whatever delAllRecord returns.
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
}
