/*
 * Builds the list of contact types from the explorer nodes returned by Contacts2ExplorerManager,
 * giving each node one of four fixed field templates and property-type lists. The templates are
 * set up once in the constructor. getTypes builds a type for every node, then keeps only listed
 * node ids in a fixed order. It caches the result in types until a reload is asked for or the list
 * is empty.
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
	/**
	 * Returned directly by getTypes and refilled in place on reload, so a list a caller got
	 * earlier changes with it.
	 */
	private List<ContactsType> types;

	public synchronized static ContactsTypeManager getInstance() {
		if (inst == null) {
			inst = new ContactsTypeManager();
		}
		return inst;
	}

	/**
	 * Template code to entity field names, held as fixed-size Arrays.asList lists that throw on
	 * add or remove.
	 */
	private Map<String, List<String>> templates = new HashMap<String, List<String>>();// key=id,<attr>
	/**
	 * Template code to property keys of the form kind.subkind; templates "01" and "04" have the
	 * same entries.
	 */
	private Map<String, List<String>> propertyTypes = new HashMap<String, List<String>>();// key=id,<attr.key>

	private ContactsTypeManager() {
		String[] tpl01 = {"id","infoid","headportrait","name","gender","company","department","position","website","birthday","calendartype","remarks","starttime","endtime","createtime","updatetime","deleted","defaultflag"};
		templates.put("01", Arrays.asList(tpl01));
		String[] tpl01ProTypes = {"phone.mobile","phone.work","phone.home","cydowid.default","email.work","email.personal","address.work","address.home","fax.default"};
		propertyTypes.put("01", Arrays.asList(tpl01ProTypes));
		
		String[] tpl02 = {"id","infoid","type","headportrait","goodsname","name","gender","company","department","position","comwebsite","city","district","interests","meetoccasion","remarks","createtime","updatetime","deleted","origin","presrc"};
		templates.put("02", Arrays.asList(tpl02));
		String[] tpl02ProTypes = {"phone.mobile","phone.work","cydowid.default","email.work","address.work","fax.default"};
		propertyTypes.put("02", Arrays.asList(tpl02ProTypes));
		
		String[] tpl03 = {"id","infoid","type","headportrait","goodsname","name","gender","company","department","birthday","calendartype","city","district","interests","meetoccasion","remarks","createtime","updatetime","deleted","origin","presrc"};
		templates.put("03", Arrays.asList(tpl03));
		String[] tpl03ProTypes = {"phone.mobile","phone.home","cydowid.default","address.home"};
		propertyTypes.put("03", Arrays.asList(tpl03ProTypes));
		
		String[] tpl04 = {"id","infoid","type","headportrait","goodsname","name","gender","company","department","position","comwebsite","birthday","calendartype","nativeplace","edubackground","degree","city","district","interests","meetoccasion","remarks","createtime","updatetime","deleted","origin","presrc"};
		templates.put("04", Arrays.asList(tpl04));
		String[] tpl04ProTypes = {"phone.mobile","phone.work","phone.home","cydowid.default","email.work","email.personal","address.work","address.home","fax.default"};
		propertyTypes.put("04", Arrays.asList(tpl04ProTypes));
		
		types = new ArrayList<ContactsType>();
	}

	/**
	 * A cached non-empty list is returned unless reLoad is true; an empty result is rebuilt on
	 * every call.
	 */
	public List<ContactsType> getTypes(boolean reLoad) {
		if (!reLoad && !types.isEmpty()) {
			return types;
		}
		types.clear();
		List<Percnode> ableNodes = Contacts2ExplorerManager.getInstance().getAllNodes();
		List<ContactsType> allTypes = new ArrayList<ContactsType>();
		for (Percnode node : ableNodes) {
			ContactsType type = new ContactsType();
			// Node "1580" gets template 01, "1025" gets 02, "1151" gets 03 and any other node gets
			// 04; enabled is the inverse of the node's disabled flag.
			if (node.getId().equals("1580")) {
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("01");
				type.setFields(templates.get("01"));
				type.setPropertyTypes(propertyTypes.get("01"));
				type.setEnabled(!node.isIsDisabled());
				allTypes.add(type);
			}else if (node.getId().equals("1025")) {
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("02");
				type.setFields(templates.get("02"));
				type.setPropertyTypes(propertyTypes.get("02"));
				type.setEnabled(!node.isIsDisabled());
				allTypes.add(type);
			}else if (node.getId().equals("1151")) {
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
		// Only nodes whose id is in this array end up in types, in array order, and each id takes
		// its first match. Example: nodes 1025, 9999, 1580 give 1580 (template 01) then 1025
		// (template 02); 9999 is dropped.
		String[] nodeIds = {"1580","1136","1088","1166","1193","1222","1250","1150","1104","1114","1151","1025"};
		for (String nodeId : nodeIds) {
			for (ContactsType ct : allTypes) {
				if (ct.getNodeId().equals(nodeId)) {
					types.add(ct);
					break;
				}
			}
		}
		allTypes=null;
		return types;
	}

}
