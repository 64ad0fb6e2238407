/*
 * Holds the state of one share: the card and contact ids to send, the chosen send type, the
 * recipients, the note and the returned message, plus layout sizes read at construction. Listeners
 * registered here receive ShareModelChangeEvents through fireShareModelChanged, which the
 * controller calls when a share starts and completes.
 */
package com.dordenia.app.contacts.view.sharecomp.model;

import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeEvent;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送名片的数据模型
 * 
 */
public class ShareModel {
	/**
	 * vcardIds 需要共享的名片id集
	 */
	private List<String> vcardIds;

	/**
	 * 需要共享的联系人id集
	 */
	private List<String> contactIds;
	/**
	 * 选择的发送类型
	 */
	private boolean isDordeniaCloudType;

	/**
	 * 工作区域的宽
	 */
	private int widthWorkPanel;

	/**
	 * 工作区域的高
	 */
	private int heightWorkPanel;

	/**
	 * 工作区域控件间的间距
	 */
	private int space;

	/**
	 * 控件的高
	 */
	private int heightComp;

	/**
	 * 要发送的联系人列表
	 */
	private List<String> listContact;

	/**
	 * 留言内容
	 */
	private String shareNote;

	/**
	 * 发送名片的返回消息
	 */
	private String returnmsg;

	/**
	 * Used only in the constructor, to read the spacing and the component height.
	 */
	private UIAdapterUtil adapter;

	/**
	 * 改变ShareModel的监听器
	 */
	List<ShareModelChangeListener> modelChangeListeners;

	/**
	 * ShareModel的初始化函数
	 */
	public ShareModel() {
		// Defaults to the non-cloud type, which the controller treats as mail.
		this(false);
	}

	public ShareModel(boolean isDordeniaCloudType) {
		this.isDordeniaCloudType = isDordeniaCloudType;
		// The listener list and the recipient list start empty, while vcardIds, contactIds,
		// shareNote and returnmsg stay null and the panel width and height stay 0 until set.
		modelChangeListeners = new ArrayList<>();
		this.adapter = UIAdapterUtil.getInstance();
		// The layout sizes are read once here; afterwards only setSpace and setHeightComp change
		// them.
		this.space = adapter.getGlobalBaseSize("SPACING");
		this.heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		this.listContact = new ArrayList<>();
	}

	/**
	 * Duplicates are allowed, so a listener added twice is notified twice, and removing it drops
	 * only the first match.
	 */
	public void addShareModelChangeListener(ShareModelChangeListener listener) {
		modelChangeListeners.add(listener);
	}

	public void removeShareModelChangeListener(ShareModelChangeListener listener) {
		modelChangeListeners.remove(listener);
	}

	public void removeAllShareModelChangeListener() {
		modelChangeListeners.clear();
	}

	/**
	 * Notifies listeners from the last one added to the first; because it walks downward, a
	 * listener that removes itself during the call does not shift the ones still to be called.
	 */
	public void fireShareModelChanged(ShareModelChangeEvent e) {
		for (int i = modelChangeListeners.size() - 1; i >= 0; --i) {
			modelChangeListeners.get(i).fireShareModelChanged(e);
		}
	}

	// getters and setters;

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

	public List<String> getListContact() {
		return listContact;
	}

	public void setListContact(List<String> listContact) {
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

}
