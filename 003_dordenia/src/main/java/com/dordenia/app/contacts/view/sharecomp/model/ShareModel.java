/*
 * Holds the state of one share dialog: the selected vCard and contact ids, the share type, the
 * contacts, the note, a status message and the result, plus layout sizes read from UIAdapterUtil.
 * Registered listeners are notified only when fireShareModelChanged is called; none of the setters
 * notify.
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
	 * Both id lists stay null until set. The controller treats a null list like an empty one,
	 * meaning nothing is selected.
	 */
	private List<String> vcardIds;
	private List<String> contactIds;
	private boolean isDordeniaCloudType;
	private int widthWorkPanel;		// 当前工作面板的宽度
	private int heightWorkPanel;	// 当前工作面板的高度
	/**
	 * space and heightComp are filled in the constructor from the global "SPACING" and
	 * "COMP_HEIGHT" sizes; the panel width and height stay 0 until set.
	 */
	private int space;				// 不定的间隔
	private int heightComp;			// 组件的标准高度
	private List<OContactItem> listContact;
	private String shareNote;
	private String returnmsg;		// 存放某些操作后返回的信息
	private UIAdapterUtil adapter;
	
	/**
	 * Package-private, so code in this package can reach the list directly. Duplicates are kept,
	 * so a listener added twice is notified twice.
	 */
	List<ShareModelChangeListener> modelChangeListeners;
	
	private String []result;
	
	public ShareModel() {
		// Starts with isDordeniaCloudType false, which the controller treats as e-mail sharing.
		this(false);
	}
	
	public ShareModel(boolean isDordeniaCloudType) {
		this.isDordeniaCloudType = isDordeniaCloudType;
		this.modelChangeListeners = new ArrayList<ShareModelChangeListener>();
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		
		// Starts as an empty list, so getListContact returns null only after setListContact(null).
		this.listContact = new ArrayList<OContactItem>();
	}
	
	public void addShareModelChangeListener(ShareModelChangeListener listener) {
		modelChangeListeners.add(listener);
	}

	public void removeShareModelChangeListener(ShareModelChangeListener listener) {
		// Removes only the first matching registration of the listener.
		modelChangeListeners.remove(listener);
	}

	public void removeAllShareModelChangeListener() {
		modelChangeListeners.clear();
	}

	public void fireShareModelChanged(ShareModelChangeEvent e) {
		// Notifies from the last-registered listener to the first. Walking downward also means a
		// listener that removes itself during the call does not cause another to be skipped.
		for (int i = modelChangeListeners.size() - 1; i >= 0; i--) {
			ShareModelChangeListener listener = modelChangeListeners
					.get(i);
			listener.fireShareModelChanged(e);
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


	public String[] getResult() {
		return result;
	}

	public void setResult(String []result) {
		this.result = result;
	}

}
