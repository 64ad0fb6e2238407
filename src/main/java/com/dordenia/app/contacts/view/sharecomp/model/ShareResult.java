/*
 * Carries one share outcome back to the controller and its listeners. It holds the share model
 * that can retry the operation, the succeeded and failed items, contacts without an account, an
 * optional list of other contacts, and a receiver-check flag. The one-argument constructor leaves
 * every list null, while the longer one fills all lists except rightContacts.
 */
package com.dordenia.app.contacts.view.sharecomp.model;

import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.share.ContactsShareModel;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;

import java.util.List;

public class ShareResult {
	/**
	 * The controller's RETRY command calls retryShare on this, so it must be set for retries to
	 * work.
	 */
	private ContactsShareModel contactsShareModel;
	private List<ContactsItem> sucList;
	private List<ContactsItem> failList;
	/**
	 * Starts true in both constructors. Only setCheckReciverSuc can make it false.
	 */
	private boolean checkReciverSuc;
	private List<OContactItem> noDordeniaAccountContacts;
	/**
	 * No constructor fills this list. It stays null until setRightContacts is called.
	 */
	private List<OContactItem> rightContacts;
	/**
	 * Leaves sucList, failList and noDordeniaAccountContacts null, so readers must handle null
	 * lists.
	 */
	public ShareResult(ContactsShareModel contactsShareModel){
		this.contactsShareModel = contactsShareModel;
		this.checkReciverSuc = true;
	}
	
	/**
	 * The given lists are stored as they are, not copied.
	 */
	public ShareResult(ContactsShareModel contactsShareModel, 
			List<ContactsItem> sucList,
			List<ContactsItem> failList,
			List<OContactItem> noDordeniaAccountContacts){
		this.contactsShareModel = contactsShareModel;
		this.sucList = sucList;
		this.failList = failList;
		this.noDordeniaAccountContacts = noDordeniaAccountContacts;
		this.checkReciverSuc = true;
	}

	public boolean isCheckReciverSuc() {
		return checkReciverSuc;
	}

	public void setCheckReciverSuc(boolean checkReciverSuc) {
		this.checkReciverSuc = checkReciverSuc;
	}

	public List<ContactsItem> getFailList() {
		return failList;
	}

	public void setFailList(List<ContactsItem> failList) {
		this.failList = failList;
	}

	public List<ContactsItem> getSucList() {
		return sucList;
	}

	public void setSucList(List<ContactsItem> sucList) {
		this.sucList = sucList;
	}

	public List<OContactItem> getRightContacts() {
		return rightContacts;
	}

	public void setRightContacts(List<OContactItem> rightContacts) {
		this.rightContacts = rightContacts;
	}

	public List<OContactItem> getNoDordeniaAccountContacts() {
		return noDordeniaAccountContacts;
	}

	public void setNoDordeniaAccountContacts(
			List<OContactItem> noDordeniaAccountContacts) {
		this.noDordeniaAccountContacts = noDordeniaAccountContacts;
	}

	public ContactsShareModel getContactsShareModel() {
		return contactsShareModel;
	}

	public void setContactsShareModel(ContactsShareModel contactsShareModel) {
		this.contactsShareModel = contactsShareModel;
	}
	
}
