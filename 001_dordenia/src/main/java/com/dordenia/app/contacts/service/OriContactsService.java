/*
 * Exposes contact and vcard operations as bus service methods. Each public method reads its
 * arguments from the "request" object inside Info, hands them to a core manager singleton, and
 * writes the outcome into RetPackage. Methods that accept either a ContactsVcard or a
 * ContactsContact choose the manager with instanceof or Class checks. A value of neither type
 * leaves the result null or false while still reporting success. Success is returncode 1 with the
 * value under "result"; any exception is logged and becomes returncode -3 with the stack text
 * under "returnmsg".
 */
package com.dordenia.app.contacts.service;

import com.dordenia.app.contacts.core.Contacts2ExplorerManager;
import com.dordenia.app.contacts.core.ContactsContactManager;
import com.dordenia.app.contacts.core.ContactsDataUpgrader;
import com.dordenia.app.contacts.core.ContactsListenerManager;
import com.dordenia.app.contacts.core.ContactsTypeManager;
import com.dordenia.app.contacts.core.ContactsVcardManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class OriContactsService extends ServiceListenerBase {

	private Logger logger = OriLog.getLogger(OriContactsService.class);

	public OriContactsService() {
		super("OriContactsService", "联系人服务管理");
		// Obtains the Contacts2ExplorerManager singleton once while the service is built, so it
		// exists before any request method runs.
		Contacts2ExplorerManager.getInstance();
	}

	/**
	 * 名片和联系人新增
	 * {"request":{"one":ContactsVcard/ContactsContact}}
	 */
	public void saveOne(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// The request carries Java objects rather than JSON text, so the entity is taken as is
			// and its runtime type decides which manager saves it.
			Object one = requestdata.opt("one");
			String id = null;
			if (one instanceof ContactsVcard) {
				id = ContactsVcardManager.getInstance().saveVcard((ContactsVcard) one);
			}
			if (one instanceof ContactsContact) {
				id = ContactsContactManager.getInstance().saveContact((ContactsContact) one);
			}
			// id stays null when one is neither a ContactsVcard nor a ContactsContact, yet
			// returncode is still 1.
			RetPackage.put("result", id);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			// put can itself throw, and the nested catch only logs, so RetPackage may then lack
			// the -3 code. Every method below repeats this two-level handling.
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 删除名片 and 联系人
	 * {"request":{"ids":[], "clazz":Class, "isTrueDel":false}}
	 */
	public void delByIds(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			List<String> ids = requestdata.optJSONArray("ids").getList();
			// The request must hold a Class object, not a class name, because it is cast directly.
			Class clazz = (Class) requestdata.opt("clazz");
			// isTrueDel defaults to false when the key is absent and is passed unchanged to
			// whichever manager handles the ids.
			boolean isTrueDel = requestdata.optBoolean("isTrueDel", false);
			Boolean result = false;
			// clazz is compared with equals, so a null clazz throws and is reported as -3. Any
			// other class leaves result false with returncode 1.
			if (clazz.equals(ContactsVcard.class)) {
				result = ContactsVcardManager.getInstance().delVcards(ids, isTrueDel);
			}
			if (clazz.equals(ContactsContact.class)) {
				result = ContactsContactManager.getInstance().delContacts(ids, isTrueDel);
			}
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 名片和联系人修改
	 * {"request":{"one":ContactsVcard/ContactsContact, "changeType":false, "infoSnippet":InfoSnippet}}
	 */
	public void updateOne(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object one = requestdata.opt("one");
			// changeType matters only for contacts. Vcards always go through updateVcard.
			boolean changeType = requestdata.optBoolean("changeType", false);
			// The snippet may be absent; a null cast is allowed and is passed on only in the
			// changeType branch.
			InfoSnippet infoSnippet = (InfoSnippet) requestdata.opt("infoSnippet");
			Boolean result = false;
			if (one instanceof ContactsVcard) {
				result = ContactsVcardManager.getInstance().updateVcard((ContactsVcard)one, true);
			}
			if (one instanceof ContactsContact) {
				// With changeType true the contact is moved to a new type using infoSnippet.
				// Otherwise it is updated in place with the flag true, the same flag the vcard
				// branch passes.
				if (changeType) {
					result = ContactsContactManager.getInstance().updateContactType((ContactsContact)one, infoSnippet);
				} else {
					result = ContactsContactManager.getInstance().updateContact((ContactsContact)one, true);
				}
			}
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		} 
	}
	
	/**
	 * 按条件查询名片或者联系人
	 * {"request":{"selective":ContactsVcard/ContactsContact}}
	 */
	public void getSelectiveOnes(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object selective = requestdata.opt("selective");
			// Stays null, and is returned as the result, when selective is neither entity type.
			Object reslut = null;
			if (selective instanceof ContactsVcard) {
				reslut = ContactsVcardManager.getInstance().getVcards((ContactsVcard)selective);
			}
			if (selective instanceof ContactsContact) {
				reslut = ContactsContactManager.getInstance().getContacts((ContactsContact)selective);
			}
			RetPackage.put("result", reslut);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		} 
	}
	
	/**
	 * 查询联系人类型
	 */
	public void getTypes(JSONObject RetPackage, JSONObject Info) {
		try {
			// Info is not read; every call asks the manager for the types with the flag true.
			List<ContactsType> types = ContactsTypeManager.getInstance().getTypes(true);
			RetPackage.put("result", types);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 搜索名片和联系人----仅仅支持联系人
	 * {"request":{"like":ContactsVcard/ContactsContact}}
	 */
	public void searchOnes(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			Object like = requestdata.opt("like");
			Object reslut = null;
			// Only contacts are searched. A ContactsVcard, or any other value, yields a null
			// result with returncode 1.
			if (like instanceof ContactsContact) {
				reslut = ContactsContactManager.getInstance().searchContacts((ContactsContact)like);
			}
			RetPackage.put("result", reslut);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		} 
	}
	
	/**
	 * 按字段列表和条件查询联系人
	 * {"request":{"fieldlists":"", "condition":""}}
	 */
	public void lookContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String fieldlists = requestdata.optString("fieldlists");
			String condition = requestdata.optString("condition");
			// fieldlists and condition go to the manager exactly as received.
			List<ContactsContact> lookContacts = ContactsContactManager.getInstance().lookContacts(fieldlists, condition);
			RetPackage.put("result", lookContacts);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 在联系人的所有字段中搜索关键字
	 * {"request":{"searchKey":"", "clazz":Class}}
	 */
	public void searchAllFields(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String searchKey = requestdata.optString("searchKey");
			Class clazz = (Class)requestdata.opt("clazz");
			Object reslut = null;
			// Only ContactsContact is searched; any other non-null class returns null, and a null
			// clazz throws and gives -3.
			if (clazz.equals(ContactsContact.class)) {
				reslut = ContactsContactManager.getInstance().searchAllFields(searchKey);
			}
			RetPackage.put("result", reslut);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 如果有相同名字的联系人，在替换相同名字的联系人时,查询联系人原有数据
	 * {"request":{"conflict":ContactsContact}}
	 */
	public void getConflictContacts(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// A value that is not a ContactsContact fails this cast and is reported as -3. A
			// missing value passes through as null.
			ContactsContact conflict = (ContactsContact)requestdata.opt("conflict");
			ContactsContact conflictContact = ContactsContactManager.getInstance().getConflictContacts(conflict);
			RetPackage.put("result", conflictContact);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 注册联系人事件监听者
	 * {"request":{"listener":ContactsListener}}
	 */
	public void addContactsListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ContactsListener listener = (ContactsListener)requestdata.opt("listener");
			// The boolean comes from the listener manager and is returned as the result unchanged.
			boolean reslut = ContactsListenerManager.getInstance().addContactsListenerManager(listener);
			RetPackage.put("result", reslut);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 移除联系人事件监听者
	 * {"request":{"listener":ContactsListener}}
	 */
	public void removeContactsListener(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			ContactsListener listener = (ContactsListener)requestdata.opt("listener");
			boolean reslut = ContactsListenerManager.getInstance().removeContactsListenerManager(listener);
			RetPackage.put("result", reslut);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	
	/**
	 * 为所有未删除的名片设置cydowID
	 * {"request":{"cydowid":"xxx"}}
	 */
	public void addDordeniaIDToVcard(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			// A non-string value fails the cast and gives -3. A missing value passes null on as
			// the new id.
			String cydowid = (String)requestdata.opt("cydowid");
			//批量更新实体
			ContactsVcard condition = new ContactsVcard();
			condition.setDeleted(false);
			ContactsVcard set = new ContactsVcard();
			set.setDordeniaId(cydowid);
			boolean reslut = ContactsVcardManager.getInstance().updateVcards(condition, set);
			RetPackage.put("result", reslut);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * 补丁or版本升级
	 * {"request":{"DORDENIA_VESION_NO":"", "DORDENIA_PATCH_NO":""}}
	 */
	public void dataUpgrade(JSONObject RetPackage, JSONObject Info) {
		try {
			JSONObject requestdata = (JSONObject) Info.get("request");
			String versionNo = requestdata.optString("DORDENIA_VESION_NO");
			String patchNo = requestdata.optString("DORDENIA_PATCH_NO");
			JSONObject result = new JSONObject();
			// The version number takes precedence. For example, with version "2" and patch "5",
			// only "2" is applied. With both empty, nothing runs, yet the result is still true.
			if (versionNo != null && !versionNo.isEmpty()) {
				ContactsDataUpgrader.getInstance().dataUpgrade(versionNo);
			} else if (patchNo != null && !patchNo.isEmpty()) {
				ContactsDataUpgrader.getInstance().dataUpgrade(patchNo);
			}
			// Unlike the other methods, the result is a nested object {"result": true} rather than
			// a bare value.
			result.put("result", true);
			RetPackage.put("result", result);
			RetPackage.put("returncode", 1);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
			try {
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
}
