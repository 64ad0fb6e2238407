/*
 * Carries the outcome of a share: whether the receiver check succeeded, the contacts that likely
 * succeeded or failed, the contacts without a Dordenia account, the contacts actually used for the
 * share, and the ContactsShareModel it belongs to. Both constructors set the receiver check to
 * true, so a failed check has to be recorded through setCheckReciverSuc.
 */
package com.dordenia.app.contacts.share.comp.model;

import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.share.ContactsShareModel;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;

import java.util.List;

/**
 * Outcome of a share. It splits the selected contacts into likely successes, likely failures and
 * contacts without a Dordenia account.
 */
public class ShareResult {
	/**
	 * 检查接收人是否成功
	 */
	private boolean checkReciverSuc;
	
	/**
	 * 可能成功列表
	 */
	private List<ContactsItem> sucList;
	
	/**
	 * 可能失败列表
	 */
	private List<ContactsItem> failList;
	
	/**
	 * 未开通Cydow帐号的联系人
	 */
	private List<OContactItem> noDordeniaAccountContacts;
	
	/**
	 * 真正用于Cydow分享的联系人
	 */
	private List<OContactItem> rightContacts;
	
	private ContactsShareModel contactsShareModel;
	
	/**
	 * Leaves every contact list null; they are filled in later through the setters.
	 */
	public ShareResult(ContactsShareModel contactsShareModel) {
		this.contactsShareModel = contactsShareModel;
		this.checkReciverSuc = true;
	}
	
	/**
	 * Stores the given lists as they are, without copying. rightContacts is not taken here and
	 * stays null until setRightContacts is called.
	 */
	public ShareResult(ContactsShareModel contactsShareModel, List<ContactsItem> sucList, List<ContactsItem> failList, List<OContactItem> noDordeniaAccountContacts) {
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

	public void setNoDordeniaAccountContacts(List<OContactItem> noDordeniaAccountContacts) {
		this.noDordeniaAccountContacts = noDordeniaAccountContacts;
	}

	public ContactsShareModel getContactsShareModel() {
		return contactsShareModel;
	}

	public void setContactsShareModel(ContactsShareModel contactsShareModel) {
		this.contactsShareModel = contactsShareModel;
	}
	
}
