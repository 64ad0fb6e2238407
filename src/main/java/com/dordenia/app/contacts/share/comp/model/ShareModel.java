/*
 * Holds the state of one share operation: the work panel's layout sizes, whether the share is of
 * the Dordenia cloud type, the selected contacts, the note, the id lists, the returned message,
 * the result and a continue flag. Spacing and component height are read once from the shared
 * UIAdapterUtil when the object is built. The panel width and height stay 0 until a caller sets
 * them. Registered listeners are called only when a caller passes a ready-built event to
 * fireShareModelChanged; the setters only assign and never notify anyone.
 */
package com.dordenia.app.contacts.share.comp.model;

import com.dordenia.app.contacts.share.comp.controller.ShareModelChangeEvent;
import com.dordenia.app.contacts.share.comp.controller.ShareModelChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享模型
 * 
 */
public class ShareModel {
	
	private UIAdapterUtil adapter;
	
	/**
	 * 工作区的宽度
	 */
	private int widthWorkPanel;
	
	/**
	 * 工作区的高度
	 */
	private int heightWorkPanel;
	
	/**
	 * 控件高度
	 */
	private int heightComp;
	
	/**
	 * 控件间距
	 */
	private int space;
	
	/**
	 * 是否是cydow类型(包括：联系卡片，联系人，群组)
	 */
	private boolean isDordeniaCloudType;
	
	/**
	 * 选择的联系人项目
	 */
	private List<OContactItem> listContact;
	
	/**
	 * 分享说明
	 */
	private String shareNote;
	
	/**
	 * 分享之后的返回信息
	 */
	private String returnmsg;
	
	/**
	 * vcardId列表
	 */
	private List<String> vcardIds;
	
	/**
	 * 联系人Id列表
	 */
	private List<String> contactIds;
	
	/**
	 * 监听器容器
	 */
	List<ShareModelChangeListener> modelChangeListeners;
	
	/**
	 * 分享结果
	 */
	private ShareResult result;
	
	/**
	 * 是否继续
	 */
	private boolean continueShare;
	
	
	/**
	 * Defaults to a share that is not of the Dordenia type.
	 */
	public ShareModel() {
		this(false);
	}
	
	/**
	 * Starts with an empty listener list, an empty contact list and continueShare false. The note,
	 * return message, id lists and result stay null until their setters are called.
	 */
	public ShareModel(boolean isDordeniaCloudType) {
		this.isDordeniaCloudType = isDordeniaCloudType;
		
		modelChangeListeners = new ArrayList<ShareModelChangeListener>();
		
		adapter = UIAdapterUtil.getInstance();
		// Both sizes come from global base sizes keyed by these strings; setSpace and
		// setHeightComp can override them later.
		space = adapter.getGlobalBaseSize("SPACING");
		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		
		listContact = new ArrayList<>();
		
		 this.continueShare = false;
	}
	
	/**
	 * 卡片模型监听器 add
	 * @param listener
	 */
	public void addShareModelChangeListener(ShareModelChangeListener listener) {
		modelChangeListeners.add(listener);
	}
	
	/**
	 * 卡片模型监听器 remove
	 * @param listener
	 */
	public void removeShareModelChangeListener(ShareModelChangeListener listener) {
		modelChangeListeners.remove(listener);
	}

	public void removeAllShareModelChangeListener() {
		modelChangeListeners.clear();
	}
	
	/**
	 * 创建模型变化事件，并且触发
	 */
	public void fireShareModelChanged(ShareModelChangeEvent e) {
		// Walks the listeners by index from the last added to the first, not with an iterator. A
		// listener that removes itself during its callback therefore neither makes the loop skip
		// the next one nor throws ConcurrentModificationException.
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

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getListContact.
	 */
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
