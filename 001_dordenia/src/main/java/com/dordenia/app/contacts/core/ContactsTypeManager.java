/*
 * Builds the list of contact types from the nodes Contacts2ExplorerManager reports as able, giving
 * each a field template and a fixed position. Four field-name templates are built once in the
 * constructor. getTypes(true) rebuilds the cached list from them, while getTypes(false) returns
 * the cached list as is, which stays empty until the first reload.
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

	public static synchronized ContactsTypeManager getInstance() {
		if (inst == null) {
			inst = new ContactsTypeManager();
		}
		return inst;
	}

	private List<ContactsType> types;
	/**
	 * Maps a template code to the lowercase field names a type with that template uses; the lists
	 * come from Arrays.asList, so they are fixed-size.
	 */
	private Map<String, List<String>> templates;

	private ContactsTypeManager() {
		templates = new HashMap<String, List<String>>();
		String[] names_01 = { "id", "infoid", "deleted", "createtime", "updatetime", "position", "endtime", "cydowid", "headportrait", "mobilephone", "fixphone", "name", "gender", "emailaddr",
				"starttime", "website", "address", "company"};
		templates.put("01", Arrays.asList(names_01));

		String[] names_02 = {"id", "infoid", "deleted", "createtime", "updatetime", "groups", "position", "cydowid", "interests", "headportrait", "remarks", "type", "mobilephone", "comaddr",
				"fixphone", "name", "gender", "jobphone", "jobemailaddr", "meetoccasion", "goodsname", "company", "comwebsite"};
		templates.put("02", Arrays.asList(names_02));

		String[] names_03 = { "id", "infoid", "deleted", "createtime", "updatetime", "groups", "birthday", "homeaddr", "cydowid", "interests", "headportrait", "remarks", "type", "mobilephone", "fixphone",
				"name", "gender", "grade", "homephone", "meetoccasion" };
		templates.put("03", Arrays.asList(names_03));

		String[] names_04 = { "id", "infoid", "deleted", "createtime", "updatetime", "groups", "type", "fixphone", "gender", "jobphone", "edubackground", "meetoccasion", "company", "position",
				"birthday", "homeaddr", "cydowid", "interests", "headportrait", "remarks", "mobilephone", "comaddr", "name", "homephone", "jobemailaddr", "degree", "nativeplace", "ownemailaddr",
				"comwebsite" };
		templates.put("04", Arrays.asList(names_04));

		types = new ArrayList<ContactsType>();
	}

	/**
	 * The same list object is returned on every call, so a reload clears and refills any list
	 * already handed out.
	 */
	public List<ContactsType> getTypes(boolean reLoad) {
		if (!reLoad) {
			return types;
		}
		types.clear();
		List<Percnode> ableNodes = Contacts2ExplorerManager.getInstance().getAbleNodes();

		List<ContactsType> allTypes = new ArrayList<ContactsType>();
		// Nodes 1580, 1025 and 1151 get templates 01, 02 and 03; every other node falls through to
		// 04.
		for (Percnode node : ableNodes) {
			ContactsType type = new ContactsType();
			if (node.getId().equals("1580")) {
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("01");
				type.setFields(templates.get("01"));
				allTypes.add(type);
			} else if (node.getId().equals("1025")) {
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("02");
				type.setFields(templates.get("02"));
				allTypes.add(type);
			} else if (node.getId().equals("1151")) {
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("03");
				type.setFields(templates.get("03"));
				allTypes.add(type);
			} else {
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("04");
				type.setFields(templates.get("04"));
				allTypes.add(type);
			}
		}
		// Types are kept only when their node id appears in this array, and in its order: able
		// nodes 1025, 1580 and 9999 give 1580 then 1025, and 9999 is dropped. Only the first type
		// per id is taken.
		String[] typeIds = { "1580", "1136", "1088", "1193", "1250", "1166", "1222", "1104", "1150", "1114", "1151", "1025" };
		for (String id : typeIds) {
			for (ContactsType type : allTypes) {
				if (type.getNodeId().equals(id)) {
					types.add(type);
					break;
				}
			}
		}
		allTypes = null;
		return types;

	}
}
