/*
 * Keeps one shared instance that holds four fixed templates, "01" to "04", each a list of field
 * names plus a list of property type keys. getTypes(true) asks Contacts2ExplorerManager for the
 * available nodes and builds one ContactsType per node, choosing a template by node id. It then
 * refills the cached list in a fixed node order. Before the first getTypes(true), getTypes(false)
 * returns the empty list made in the constructor.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.explorer.data.entity.Percnode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片本类型管理器
 * 
 */
public class ContactsTypeManager {

	/**
	 * Created lazily by getInstance, which is synchronized so that two threads cannot each build
	 * an instance.
	 */
	private static ContactsTypeManager inst;
	/**
	 * The same list object is cleared and refilled on each reload, so a caller still holding an
	 * earlier result sees the new contents.
	 */
	private List<ContactsType> types;
	/**
	 * Each value comes from Arrays.asList, so it is fixed-size: adding to it or removing from it
	 * throws UnsupportedOperationException.
	 */
	private Map<String, List<String>> templates = new HashMap<String, List<String>>();
	/**
	 * Keys of the form "kind.subkind", such as "phone.work", for each template code.
	 */
	private Map<String, List<String>> propertyTypes = new HashMap<String, List<String>>();

	public static synchronized ContactsTypeManager getInstance() {
		if (inst == null) {
			inst = new ContactsTypeManager();
		}
		return inst;
	}

	private ContactsTypeManager() {
		String[] tpl01 = new String[] { "id", "infoid", "headportrait", "name",
				"gender", "company", "department", "position", "website",
				"starttime", "endtime", "createtime", "updatetime", "deleted" };
		templates.put("01", Arrays.asList(tpl01));

		String[] tpl01ProTypes = new String[] { "phone.mobile", "phone.work",
				"cydowid.default", "email.work", "address.work", "fax.default" };
		propertyTypes.put("01", Arrays.asList(tpl01ProTypes));

		String[] tpl02 = new String[] { "id", "infoid", "type", "headportrait",
				"goodsname", "name", "gender", "company", "department",
				"position", "comwebsite", "interests", "meetoccasion",
				"remarks", "createtime", "updatetime", "deleted" };
		templates.put("02", Arrays.asList(tpl02));

		String[] tpl02ProTypes = new String[] { "phone.mobile", "phone.work",
				"cydowid.default", "email.work", "address.work", "fax.default" };
		propertyTypes.put("02", Arrays.asList(tpl02ProTypes));

		String[] tpl03 = new String[] { "id", "infoid", "type", "headportrait",
				"goodsname", "name", "gender", "company", "department",
				"birthday", "calendartype", "interests", "meetoccasion",
				"remarks", "createtime", "updatetime", "deleted" };
		templates.put("03", Arrays.asList(tpl03));

		String[] tpl03ProTypes = new String[] { "phone.mobile", "phone.home",
				"cydowid.default", "address.home" };
		propertyTypes.put("03", Arrays.asList(tpl03ProTypes));

		String[] tpl04 = new String[] { "id", "infoid", "type", "headportrait",
				"goodsname", "name", "gender", "company", "department",
				"position", "comwebsite", "birthday", "calendartype",
				"nativeplace", "edubackground", "degree", "interests",
				"meetoccasion", "remarks", "createtime", "updatetime",
				"deleted" };
		templates.put("04", Arrays.asList(tpl04));

		String[] tpl04ProTypes = new String[] { "phone.mobile", "phone.work",
				"phone.home", "cydowid.default", "email.work",
				"email.personal", "address.work", "address.home", "fax.default" };
		propertyTypes.put("04", Arrays.asList(tpl04ProTypes));

		types = new ArrayList<ContactsType>();
	}

	/**
	 * With reLoad false this returns the cached list as it stands, even when it is still empty.
	 */
	public List<ContactsType> getTypes(boolean reLoad) {
		if (!reLoad) {
			return types;
		}
		// 加载所有
		types.clear();
		List<Percnode> ableNodes = Contacts2ExplorerManager.getInstance()
				.getAbleNodes();
		List<ContactsType> allTypes = new ArrayList<>();
		for (Percnode node : ableNodes) {
			ContactsType type = new ContactsType();
			// Ids "1580", "1025" and "1151" get templates 01, 02 and 03; each branch ends with
			// continue, so a node matches at most one case.
			if (node.getId().equals("1580")) {
				// 个人名片
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("01");
				type.setFields(templates.get("01"));
				type.setPropertyTypes(propertyTypes.get("01"));
				allTypes.add(type);
				continue;
			}
			if (node.getId().equals("1025")) {
				// 网络名片
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("02");
				type.setFields(templates.get("02"));
				type.setPropertyTypes(propertyTypes.get("02"));
				allTypes.add(type);
				continue;
			}
			if (node.getId().equals("1151")) {
				type.setNodeId(node.getId());
				type.setName(node.getDispName());
				type.setTemplate("03");
				type.setFields(templates.get("03"));
				type.setPropertyTypes(propertyTypes.get("03"));
				allTypes.add(type);
				continue;
			}
			// Every other node id falls through to template 04, the one with the most fields.
			type.setNodeId(node.getId());
			type.setName(node.getDispName());
			type.setTemplate("04");
			type.setFields(templates.get("04"));
			type.setPropertyTypes(propertyTypes.get("04"));
			allTypes.add(type);
		}
		// 按固定节点顺序排序
		String[] nodeIds = new String[] { "1580", "1136", "1088", "1166",
				"1193", "1222", "1250", "1150", "1104", "1114", "1151", "1025" };
		// Output order follows nodeIds, not the order of the nodes. A node with an id outside this
		// list, for example "9999", is built with template 04 but dropped here. If two nodes share
		// an id, the break keeps only the first.
		for (String nodeId : nodeIds) {
			for (ContactsType type : allTypes) {
				if (type.getNodeId().equals(nodeId)) {
					types.add(type);
					break;
				}
			}
		}
		allTypes = null;
		return types;
	}

}
