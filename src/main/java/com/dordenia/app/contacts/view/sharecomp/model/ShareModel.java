/*
 * Holds the state that the share controller and its view share: selected ids, share type, chosen
 * contacts, note, status message, result, layout sizes and a listener list. The controller writes
 * fields and then calls fireShareModelChanged, and listeners read the values back through the
 * getters. Layout spacing and component height are fixed from the global UI sizes when the model
 * is created.
 */
package com.dordenia.app.contacts.view.sharecomp.model;

import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeEvent;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareModel {
	/**
	 * Null until set. The controller treats null the same as an empty list.
	 */
	private List<String> vcardIds;
	private List<String> contactIds;
	private boolean isDordeniaCloudType;
	/**
	 * Not set by the constructors, so both stay 0 until their setters run.
	 */
	private int widthWorkPanel;
	private int heightWorkPanel;
	private int space;
	private int heightComp;
	/**
	 * Starts as an empty list, so the controller can read it before any contact is chosen.
	 */
	private List<OContactItem> listContact;
	private String shareNote;
	/**
	 * Status text for listeners. The controller sets the waiting message before firing event -1.
	 */
	private String returnmsg;
	private UIAdapterUtil adapter;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach the list
	 * directly.
	 */
	List<ShareModelChangeListener> modelChangeListeners ;
	private ShareResult result;
	/**
	 * False by default. The controller passes it unchanged to doShare.
	 */
	private boolean continueShare;
	public ShareModel() {
		// Defaults to the e-mail path. The controller sets the real type before building the share
		// frame.
		this(false);		
	}
	
	public ShareModel(boolean isDordeniaCloudType) {
		this.isDordeniaCloudType = isDordeniaCloudType;
		modelChangeListeners  = new ArrayList<ShareModelChangeListener>();
		adapter = UIAdapterUtil.getInstance();
		// Read once here. Later changes to the global sizes do not reach an existing model.
		space = adapter.getGlobalBaseSize("SPACING");
		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		listContact = new ArrayList<OContactItem>();
		continueShare = false;
	}
	
	public void addShareModelChangeListener(ShareModelChangeListener listener) {
		modelChangeListeners.add(listener);
	}
	
	public void removeShareModelChangeListener(ShareModelChangeListener listener) {
		modelChangeListeners.remove(listener);
	}
	
	public void removeAllShareModelChangeListener(){
		modelChangeListeners.clear();
	}
	
	/**
	 * Walks from the last listener down. A listener that removes itself during the call shifts
	 * only indices already visited, so no other listener is skipped. The newest registered
	 * listener hears the event first.
	 */
	public void fireShareModelChanged(ShareModelChangeEvent e) {
		for (int i = modelChangeListeners.size() - 1; i >= 0; i--) {
			modelChangeListeners.get(i).fireShareModelChanged(e);
		}
	}
	
	public int getWidthWorkPanel() {
		return widthWorkPanel;
	}
	public void setWidthWorkPanel(int widthWorkPanel) {
		this.widthWorkPanel = widthWorkPanel;
	}
	public int getHeightWorkPanel() {
		return heightWorkPanel;
	}
	public void setHeightWorkPanel(int heightWorkPanel) {
		this.heightWorkPanel = heightWorkPanel;
	}
	public int getSpace() {
		return space;
	}
	public void setSpace(int space) {
		this.space = space;
	}
	public int getHeightComp() {
		return heightComp;
	}
	public void setHeightComp(int heightComp) {
		this.heightComp = heightComp;
	}
	public boolean isIsDordeniaCloudType() {
		return isDordeniaCloudType;
	}
	public void setIsDordeniaCloudType(boolean isDordeniaCloudType) {
		this.isDordeniaCloudType = isDordeniaCloudType;
	}
	public List<OContactItem> getListContact() {
		return listContact;
	}
	public void setListContact(List<OContactItem> listContact) {
		this.listContact = listContact;
	}
	public String getShareNote() {
		return shareNote;
	}
	public void setShareNote(String shareNote) {
		this.shareNote = shareNote;
	}
	public String getReturnmsg() {
		return returnmsg;
	}

	public void setReturnmsg(String returnmsg) {
		this.returnmsg = returnmsg;
	}

	public List<String> getVcardIds() {
		return vcardIds;
	}

	public void setVcardIds(List<String> vcardIds) {
		this.vcardIds = vcardIds;
	}

	public List<String> getContactIds() {
		return contactIds;
	}

	public void setContactIds(List<String> contactIds) {
		this.contactIds = contactIds;
	}

	public ShareResult getResult() {
		return result;
	}

	public void setResult(ShareResult result) {
		this.result = result;
	}

	public boolean isContinueShare() {
		return continueShare;
	}

	public void setContinueShare(boolean continueShare) {
		this.continueShare = continueShare;
	}
	
}
