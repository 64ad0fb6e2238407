/*
 * Keeps PIM contacts and vcards in step with explorer info snippets in both directions. The "to
 * info" methods convert a local entity with ContactsInfoConverter and create, update or delete its
 * snippet through ContactsExplorerAccess. The "from info" methods convert a snippet back and
 * persist it through ContactsContactManager or ContactsVcardManager, with contact fields cut down
 * to those its ContactsType defines. Vcards that share a name are told apart by a "version" or
 * "serialno" entry in the snippet's mainstruct. Contacts soft-deleted from the explorer are held
 * in memory so a later add for the same info id reuses the old contact.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.data.converter.JDataConverter;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.toexplorer.ContactsExplorerAccess;
import com.dordenia.app.contacts.toexplorer.ContactsExplorerListener;
import com.dordenia.app.contacts.toexplorer.ContactsInfoConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PIM通讯录与explorer互联的管理器
 */
public class Contacts2ExplorerManager {

	private static Contacts2ExplorerManager inst;

	/**
	 * Single converter shared by every direction of conversion in this class.
	 */
	private ContactsInfoConverter converter;

	/**
	 * In-memory buffer filled by deleteContactFromInfo on soft delete and drained by
	 * addContactFromInfo; entries leave only when an add with a matching info id consumes them.
	 */
	private List<ContactsContact> deletedContacts;

	private Contacts2ExplorerManager() {
		// The listener is registered once because the constructor runs only through the singleton
		// getInstance.
		ContactsExplorerAccess.getInstance().addExplorerListener(new ContactsExplorerListener());
		converter = new ContactsInfoConverter();
		deletedContacts = new ArrayList<ContactsContact>();
	}

	/**
	 * 获取Contacts2ExplorerManager的单一实例
	 *
	 * @return Contacts2ExplorerManager
	 */
	public synchronized static Contacts2ExplorerManager getInstance() {
		if (inst == null) {
			inst = new Contacts2ExplorerManager();
		}
		return inst;
	}


	/**
	 * 获取可用的explorer节点
	 *
	 * @return List<Percnode>
	 */
	public List<Percnode> getAbleNodes() {
		List<Percnode> nodes = new ArrayList<Percnode>();
		// Node "1580" itself is offered, but for "2002" only its children are; a missing node is
		// skipped.
		Percnode percNode = ContactsExplorerAccess.getInstance().getPercNode("1580");
		if (percNode != null) nodes.add(percNode);
		percNode = ContactsExplorerAccess.getInstance().getPercNode("2002");
		if (percNode != null) nodes.addAll(percNode.getChildren());
		return nodes;
	}

	/**
	 * The snippet is placed under the first non-user-defined child of the contact's type node,
	 * found by getDefaultChild.
	 */
	public String addContactToInfo(ContactsContact contact) {
		String nodeId = getDefaultChild(contact.getType());
		InfoSnippet initInfoSnippet = ContactsExplorerAccess.getInstance().initInfoSnippet(nodeId);
		initInfoSnippet = converter.contactToInfoSnippet(contact, initInfoSnippet);
		return ContactsExplorerAccess.getInstance().createInfoSnippet(initInfoSnippet);
	}

	/**
	 * 添加一个vcard接到explorer
	 *
	 * @param vcard
	 * @return String
	 */
	public String addVcardToInfo(ContactsVcard vcard) {
		InfoSnippet initInfoSnippet = ContactsExplorerAccess.getInstance().initInfoSnippet("1580");
		initInfoSnippet = converter.vcardToInfoSnippet(vcard, initInfoSnippet);
		ContactsVcard selective = new ContactsVcard();
		selective.setDeleted(false);
		selective.setName(vcard.getName());
		// Collects non-deleted vcards with the same name to pick a distinguishing number for the
		// new snippet.
		List<ContactsVcard> vcards = ContactsVcardManager.getInstance().getVcards(selective);
		if (!vcards.isEmpty()) {
			int size = vcards.size();
			List<Integer> serialnos = new ArrayList<Integer>();
			List<String> versions = new ArrayList<String>();
			// The starting number is the count of same-name vcards; with two existing "A" vcards
			// the new one starts as version "A2".
			initInfoSnippet.getMainstruct().put("version", vcard.getName() + size);
			for (ContactsVcard contactsVcard : vcards) {
				InfoSnippet infoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(contactsVcard.getInfoId());
				// An existing vcard with a positive serialno switches numbering to serialno: size
				// is raised past every serialno seen so far, so existing serialnos 1 and 2 with
				// size 2 give 2 and then 3.
				if (infoSnippet.getMainstruct().get("serialno") != null && (Integer) infoSnippet.getMainstruct().get("serialno") > 0) {
					initInfoSnippet.getMainstruct().remove("version");
					serialnos.add((Integer) infoSnippet.getMainstruct().get("serialno"));
					while (serialnos.contains(size)) {
						size++;
					}
					initInfoSnippet.getMainstruct().put("serialno", size);
					continue;
				}
				// Otherwise size is raised until name plus size is unused among versions seen so
				// far; existing "A2" and "A3" with size 2 give "A3" and then "A4". Both branches
				// share size, and a later version branch can re-add the "version" key removed
				// earlier.
				if (infoSnippet.getMainstruct().get("version") != null) {
					versions.add((String) infoSnippet.getMainstruct().get("version"));
					while (versions.contains(vcard.getName() + size)) {
						size++;
					}
					initInfoSnippet.getMainstruct().put("version", vcard.getName() + size);
				}
			}
		}

		return ContactsExplorerAccess.getInstance().createInfoSnippet(initInfoSnippet);
	}

	/**
	 * Reloads the vcard's current snippet by info id, so the vcard must already be linked to a
	 * snippet.
	 */
	public String updateVcardToInfo(ContactsVcard vcard) {

		InfoSnippet initInfoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(vcard.getInfoId());
		initInfoSnippet = converter.vcardToInfoSnippet(vcard, initInfoSnippet);
		ContactsVcard selective = new ContactsVcard();
		selective.setName(vcard.getName());
		// The name counts as unchanged when the vcard's own id is among the vcards carrying that
		// name; then no renumbering takes place.
		boolean nameChange = true;
		List<ContactsVcard> vcards = ContactsVcardManager.getInstance().getVcards(selective);
		for (ContactsVcard contactsVcard : vcards) {
			if (contactsVcard.getId().equals(vcard.getId())) {
				nameChange = false;
			}
		}
		// Renumbering runs only for a new name that other vcards already use, with the same rules
		// as addVcardToInfo; unlike there, the lookup does not exclude deleted vcards.
		if (nameChange && !vcards.isEmpty()) {
			int size = vcards.size();
			List<Integer> serialnos = new ArrayList<Integer>();
			List<String> versions = new ArrayList<String>();
			initInfoSnippet.getMainstruct().put("version", vcard.getName() + size);
			for (ContactsVcard contactsVcard : vcards) {
				InfoSnippet infoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(contactsVcard.getInfoId());
				if (infoSnippet.getMainstruct().get("serialno") != null && (Integer) infoSnippet.getMainstruct().get("serialno") > 0) {
					initInfoSnippet.getMainstruct().remove("version");
					serialnos.add((Integer) infoSnippet.getMainstruct().get("serialno"));
					while (serialnos.contains(size)) {
						size++;
					}
					initInfoSnippet.getMainstruct().put("serialno", size);
					continue;
				}
				if (infoSnippet.getMainstruct().get("version") != null) {
					versions.add((String) infoSnippet.getMainstruct().get("version"));
					while (versions.contains(vcard.getName() + size)) {
						size++;
					}
					initInfoSnippet.getMainstruct().put("version", vcard.getName() + size);
				}
			}
		}

		return ContactsExplorerAccess.getInstance().updateInfoSnippet(initInfoSnippet);
	}

	public String updateContactToInfo(ContactsContact contact) {
		InfoSnippet initInfoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(contact.getInfoId());
		initInfoSnippet = converter.contactToInfoSnippet(contact, initInfoSnippet);
		return ContactsExplorerAccess.getInstance().updateInfoSnippet(initInfoSnippet);
	}

	/**
	 * Moves a contact's snippet to a new type by hard-deleting it and creating it again from the
	 * same snippet object.
	 */
	public String updateContactTypeToInfo(ContactsContact contact, InfoSnippet infoSnippet) {
		ContactsExplorerAccess.getInstance().deleteInfoSnippet(infoSnippet.getId(), true);
		ContactsExplorerAccess.getInstance().createInfoSnippet(infoSnippet);
		// The snippet is read back by its old id after re-creation, then refilled from the contact
		// and updated.
		infoSnippet = ContactsExplorerAccess.getInstance().getInfoSnippet(infoSnippet.getId());
		infoSnippet = converter.contactToInfoSnippet(contact, infoSnippet);
		return ContactsExplorerAccess.getInstance().updateInfoSnippet(infoSnippet);
	}

	/**
	 * 删除explorer中的信息
	 *
	 * @param infoid
	 * @param isTrueDel
	 * @return boolean
	 */
	public boolean deleteToInfo(String infoid, boolean isTrueDel) {

		return ContactsExplorerAccess.getInstance().deleteInfoSnippet(infoid, isTrueDel);
	}

	public String addContactFromInfo(InfoSnippet infoSnippet) {
		ContactsContact contact = new ContactsContact();
		// Reuses a contact buffered by an earlier soft delete when its info id matches, removing
		// it so it is reused only once.
		Iterator<ContactsContact> iterator = deletedContacts.iterator();
		while (iterator.hasNext()) {
			ContactsContact oldContact = iterator.next();
			if (oldContact.getInfoId().equals(infoSnippet.getId())) {
				contact = oldContact;
				iterator.remove();
				break;
			}
		}
		ContactsContact newContact = converter.infoSnippetToContact(infoSnippet, contact);
		// The snippet's path must contain the node id of some type, because type is dereferenced
		// below and getTypeByFullpathList returns null when nothing matches.
		ContactsType type = getTypeByFullpathList(infoSnippet.getFullpathList());
		newContact = verifyFields(newContact, type);
		// Set after verifyFields, so the type is stored even when the type's field list does not
		// name it.
		newContact.setType(type.getNodeId());
		String id = ContactsContactManager.getInstance().saveContact(newContact);
		return id;
	}

	public String addVcardFromInfo(InfoSnippet infoSnippet) {
		ContactsVcard vcard = new ContactsVcard();
		vcard = converter.infoSnippetToVcard(infoSnippet, vcard);
		String id = ContactsVcardManager.getInstance().saveVcard(vcard);
		return id;
	}

	public boolean updateVcardFromInfo(InfoSnippet infoSnippet) {
		ContactsVcard vcard = new ContactsVcard();
		vcard.setInfoId(infoSnippet.getId());
		List<ContactsVcard> vcards = ContactsVcardManager.getInstance().getVcards(vcard);
		// The first contact stored under this info id is updated; with no match the conversion
		// starts from a fresh vcard holding only the info id.
		if (vcards != null && !vcards.isEmpty()) {
			vcard = vcards.get(0);
		}

		vcard = converter.infoSnippetToVcard(infoSnippet, vcard);
		boolean ret = ContactsVcardManager.getInstance().updateVcard(vcard, false);
		return ret;
	}

	public boolean updateContactFromInfo(InfoSnippet infoSnippet) {
		ContactsContact contact = new ContactsContact();
		contact.setInfoId(infoSnippet.getId());
		List<ContactsContact> contacts = ContactsContactManager.getInstance().getContacts(contact);
		if (contacts != null && !contacts.isEmpty()) {
			contact = contacts.get(0);
		}
		contact = converter.infoSnippetToContact(infoSnippet, contact);
		ContactsType type = getTypeByFullpathList(infoSnippet.getFullpathList());
		contact = verifyFields(contact, type);
		boolean ret = ContactsContactManager.getInstance().updateContact(contact, false);
		return ret;
	}

	public boolean deleteVcardFromInfo(InfoSnippet infoSnippet, boolean isTrueDel) {
		boolean ret = ContactsVcardManager.getInstance().delVcardByInfoId(infoSnippet.getId(), isTrueDel);
		return ret;
	}

	public boolean deleteContactFromInfo(InfoSnippet infoSnippet, boolean isTrueDel) {
		// A soft delete buffers the affected contacts before they are deleted so
		// addContactFromInfo can restore them; a hard delete buffers nothing.
		if (!isTrueDel) {
			ContactsContact selective = new ContactsContact();
			selective.setInfoId(infoSnippet.getId());
			deletedContacts.addAll(ContactsContactManager.getInstance().getContacts(selective));
		}
		boolean ret = ContactsContactManager.getInstance().delContactByInfoId(infoSnippet.getId(), isTrueDel);
		return ret;
	}

	/**
	 * 根据fullpathList查找对应的联系人类型
	 *
	 * @return ContactsType
	 */
	public ContactsType getTypeByFullpathList(String fullpathList) {

		// Types from getTypes(false) are searched before those from getTypes(true).
		List<ContactsType> types = ContactsTypeManager.getInstance().getTypes(false);
		for (ContactsType contactsType : types) {
			// Matching is plain substring containment of the node id in the path string, and the
			// first match in list order wins.
			if (fullpathList.contains(contactsType.getNodeId())) {
				return contactsType;
			}
		}
		types = ContactsTypeManager.getInstance().getTypes(true);
		for (ContactsType contactsType : types) {
			if (fullpathList.contains(contactsType.getNodeId())) {
				return contactsType;
			}
		}

		return null;
	}

	public String getDefaultChild(String nodeId) {
		try {
			Percnode percNode = ContactsExplorerAccess.getInstance().getPercNode(nodeId);
			List<Percnode> children = percNode.getChildren();
			for (Percnode child : children) {
				// Returns the first child that is not user-defined; null comes back when there is
				// none or when looking up the node throws.
				if (!child.isIsUserDefined()) {//  只要不可自定义的
					return child.getId();
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return null;
	}

	public List<String> getConflictInfoIds(ContactsContact conflict) {
		List<String> ids = new ArrayList<String>();
		String localtitle = conflict.getBasicInfo().getName();
		// For type "1025" the title searched is the goods name instead of the contact's name.
		if (conflict.getType().equals("1025")) localtitle = conflict.getBasicInfo().getGoodsName();
		ids = ContactsExplorerAccess.getInstance().getInfoIds(localtitle, getDefaultChild(conflict.getType()));
		return ids;
	}

	/**
	 * 只保留类型中定义的字段
	 *
	 * @param contact
	 * @param type
	 * @return ContactsContact
	 */
	public ContactsContact verifyFields(ContactsContact contact, ContactsType type) {
		// Rebuilds the contact from only the JSON fields its type lists, so any field the type
		// does not name, including ones set before, is left out of the returned entity.
		JSONObject srcJson = LDataConverter.getInstance().entityToJson(contact, false);
		JSONObject resultJson = new JSONObject();
		List<String> fields = type.getFields();
		for (String field : fields) {
			try {
				// A listed field absent from the contact's JSON throws JSONException and is
				// skipped.
				resultJson.put(field, srcJson.get(field));
			} catch (JSONException ex) {
				continue;
			}
		}
		return (ContactsContact) JDataConverter.getInstance().jsonToEntity(resultJson, ContactsContact.class);
	}


}
