/*
 * Keeps an OContactEditor's relation blocks in step with contact events. An update renames the
 * matching block, a deletion unlinks it, and the editor is refreshed only when a block exists for
 * the contact's id; other event IDs are ignored.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.RelationContactChangeHandler;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;

public class DefaultRelationContactChangeHandler implements RelationContactChangeHandler {

	@Override
	public void contactChanged(ContactsEvent ce, OContactEditor contactEditor) {

		int  eventID = ce.getEventID();
		String contactId = "";
		// 联系人已更新
		if(eventID == 4) {
			ContactsContact contact = null;
			if(ce.getData() != null) {
				// In the update branch the payload is cast to ContactsContact, so any other
				// payload type throws ClassCastException.
				contact = (ContactsContact)ce.getData();
				contactId = ((ContactsContact)ce.getData()).getId();
				OContactInnerBlock relationBlock = contactEditor.getModel().getRelationBlock(contactId);
				if(relationBlock != null) {
					if(contact.getName() != null && !contact.getName().isEmpty()) {
						relationBlock.setName(contact.getName());
					} else if(contact.getGoodsName() != null && !contact.getGoodsName().isEmpty()) {
						relationBlock.setName(contact.getGoodsName());
					}
					contactEditor.refresh();
				}
			}
		// 联系人已删除
		} else if(eventID == 5) {

			if(ce.getData() != null) {
				// In the deletion branch the payload's string form is used as the contact id.
				contactId = ce.getData().toString();
				OContactInnerBlock relationBlock = contactEditor.getModel().getRelationBlock(contactId);
				if(relationBlock != null) {
					relationBlock.setContactId(null);
					relationBlock.setContact(null);
					contactEditor.refresh();
				}
			}
		}
	}
	
}
