/*
 * Builds the cached list of contact types from explorer nodes. The constructor fixes four
 * templates keyed 01 to 04, each a list of field names plus a list of property type names.
 * getTypes(true) rebuilds the list from Contacts2ExplorerManager's nodes, giving template 01, 02
 * or 03 to nodes 1580, 1025 and 1151 and template 04 to every other node, then keeps and orders
 * them by a fixed node id list; getTypes(false) returns the cached list, which is empty until the
 * first reload. The same list object is always returned, so a reload changes what earlier callers
 * hold.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.explorer.data.entity.Percnode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsTypeManager {
	private static ContactsTypeManager inst;
	private List<ContactsType> types;
	/**
	 * Template key to field names.
	 */
	private Map<String,List<String>> templates=new HashMap<String, List<String>>();
	/**
	 * Template key to property type names.
	 */
	private Map<String,List<String>> propertyTypes=new HashMap<String, List<String>>();
	public synchronized static ContactsTypeManager getInstance(){
		if(inst==null){
			inst=new ContactsTypeManager();
		}
		return inst;
	}
	private ContactsTypeManager() {
		String[] tpl01=new String[]{
				"id", "infoid", "headportrait", "name", "gender","company",
				"department", "position", "website", "birthday", "calendartype", 
				"remarks", "starttime", "endtime", "createtime", "updatetime",
				"deleted", "defaultflag"
		};
		// Arrays.asList gives fixed-size lists backed by these arrays.
		templates.put("01", Arrays.asList(tpl01));
		String[] tpl01ProTypes=new String[]{
				"phone.mobile","phone.work","phone.home","cydowid.default","email.work",
				"email.personal","address.work","address.home","fax.default"
		};
		propertyTypes.put("01", Arrays.asList(tpl01ProTypes));
		
		String[] tpl02=new String[]{
				"id", "infoid", "type", "headportrait","goodsname", "name", "gender", 
				"company", "department", "position", "comwebsite", "interests", 
				"meetoccasion", "remarks",  "createtime", "updatetime", "deleted"
		};
		templates.put("02", Arrays.asList(tpl02));
		String[] tpl02ProTypes=new String[]{
				"phone.mobile","phone.work","cydowid.default","email.work",
				"address.work","fax.default"
		};
		propertyTypes.put("02", Arrays.asList(tpl02ProTypes));
		
		String[] tpl03=new String[]{
				"id", "infoid","type", "headportrait", "goodsname", "name", "gender", 
				"company", "department",  "birthday", "calendartype", 
				"interests", "meetoccasion", "remarks",    "createtime", 
				"updatetime", "deleted"
		};
		templates.put("03", Arrays.asList(tpl03));
		String[] tpl03ProTypes=new String[]{
				"phone.mobile","phone.home","cydowid.default","address.home"
		};
		propertyTypes.put("03", Arrays.asList(tpl03ProTypes));
		
		String[] tpl04=new String[]{
				"id", "infoid","type", "headportrait", "goodsname", "name", "gender", 
				"company", "department", "position", "comwebsite", 
				"birthday", "calendartype", "nativeplace", "edubackground", "degree", 
				"interests", "meetoccasion", "remarks",  "createtime", 
				"updatetime", "deleted"
		};
		templates.put("04", Arrays.asList(tpl04));
		String[] tpl04ProTypes=new String[]{
				"phone.mobile","phone.work","phone.home","cydowid.default","email.work",
				"email.personal","address.work","address.home","fax.default"
		};
		propertyTypes.put("04", Arrays.asList(tpl04ProTypes));
		
		
		types=new ArrayList<ContactsType>();
	}
	public List<ContactsType> getTypes(boolean reLoad){
		if(!reLoad){
			return types;
		}
		// The shared list is cleared in place instead of being replaced.
		types.clear();
		List<Percnode> ableNodes = Contacts2ExplorerManager.getInstance().getAllNodes();
		List<ContactsType> allTypes=new ArrayList<ContactsType>();
		for(Percnode node:ableNodes){
			ContactsType type= new ContactsType();
			if(node.getId().equals("1580")){
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("01");
				type.setFields(templates.get("01"));
				type.setPropertyTypes(propertyTypes.get("01"));
				// A type is enabled exactly when its node is not disabled.
				type.setEnabled(!node.isIsDisabled());
				allTypes.add(type);
			}else if(node.getId().equals("1025")){
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("02");
				type.setFields(templates.get("02"));
				type.setPropertyTypes(propertyTypes.get("02"));
				type.setEnabled(!node.isIsDisabled());
				allTypes.add(type);
			}else if(node.getId().equals("1151")){
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("03");
				type.setFields(templates.get("03"));
				type.setPropertyTypes(propertyTypes.get("03"));
				type.setEnabled(!node.isIsDisabled());
				allTypes.add(type);
			}else{
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("04");
				type.setFields(templates.get("04"));
				type.setPropertyTypes(propertyTypes.get("04"));
				type.setEnabled(!node.isIsDisabled());
				allTypes.add(type);
			}
		}
		// Only nodes whose id appears here end up in types, in this order, the first match per id;
		// for example, nodes 1025, 1580 and 9999 give 1580 (template 01) then 1025 (template 02),
		// and 9999 is dropped.
		String[] nodeIds=new String[]{
					"1580","1136","1088","1166","1193","1222","1250","1150","1104","1114","1151","1025" 
		};
		for(String nodeId:nodeIds){
			for(ContactsType type:allTypes){
				if(type.getNodeId().equals(nodeId)){
					types.add(type);
					break;
				}
			}
		}
		allTypes=null;
		return types;
	}
}
