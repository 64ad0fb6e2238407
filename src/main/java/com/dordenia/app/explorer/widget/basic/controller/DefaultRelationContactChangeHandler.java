/*
 * Keeps an editor's contact-linked blocks in step with contact events. Event 4 carries a contact
 * and renames its linked block, preferring the name over the goods name and keeping the old name
 * if both are empty. Event 5 carries an id and clears the block's contact id and contact. The
 * editor refreshes only when a matching block exists; other ids and null data change nothing.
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
		int eventID = ce.getEventID();
		String contactId = "";
		if (eventID == 4) {
			// 同步关联块的显示名称
			ContactsContact contact = null;
			if (ce.getData() != null) {
				contact = (ContactsContact) ce.getData();
				contactId = ((ContactsContact) ce.getData()).getId();
				OContactInnerBlock relationBlock = contactEditor.getModel().getRelationBlock(contactId);
				if (relationBlock != null) {
					if(contact.getName() != null && !contact.getName().isEmpty()){
						relationBlock.setName(contact.getName());
					}else if(contact.getGoodsName() != null && !contact.getGoodsName().isEmpty()){
						relationBlock.setName(contact.getGoodsName());
					}
					contactEditor.refresh();
				}
			}
		}else if (eventID == 5) {
			// 解除关联块与联系人的关联
			if (ce.getData() != null) {
				// The id is taken from the payload's string form rather than from a cast.
				contactId = ce.getData().toString();
				OContactInnerBlock relationBlock = contactEditor.getModel().getRelationBlock(contactId);
				if(relationBlock != null){
					relationBlock.setContactId(null);
					relationBlock.setContact(null);
					contactEditor.refresh();
				}
			}
		}
	}

}
