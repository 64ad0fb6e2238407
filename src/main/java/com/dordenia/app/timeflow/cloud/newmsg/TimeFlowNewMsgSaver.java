/*
 * Saves the first attachment of a received message as an info snippet. saveInfo does its checks on
 * a pool thread, and each failure is thrown as a SaverException with a type, or as any other
 * exception. handleSaverExcetion runs on the Swing event thread and maps the failure to an alert
 * or confirm dialog. A detected conflict opens a resolution dialog instead, and its callback saves
 * on the pool again. Every successful path closes msgFrame. createInfoSnippet reads srcInfoId,
 * which saveInfo sets first.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.constant.SocialRecordEventType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.cloud.util.InfoShareUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TimeFlowNewMsgSaver {
	private Logger log = OriLog.getLogger(TimeFlowNewMsgSaver.class);
	private TransMessage message;
	private ONormalFrame msgFrame;
	private String noticeId;
	/**
	 * When true, a successful save also marks the message handled, stores the new info id, adds a
	 * social record and sends a receipt.
	 */
	private boolean thenGiveupMessage;
	private UIAdapterUtil adapterUtil;
	private String srcInfoId;
	
	/**
	 * Selects the dialog that handleSaverExcetion shows.
	 */
	private enum SaverErrType{
		UNSUPPORTED,
		NODEDISABLED,
		NOATTACHMENTS,
		LOADFAILED,
		CREATEFAILED
	}
	
	private class SaverException extends Exception {
		SaverErrType errType;
		/**
		 * Only NODEDISABLED sets data: a String array of node id, the middle part of the inherited
		 * title, and the type display name.
		 */
		Object data;
		public SaverException(SaverErrType errType, String message){
			this(errType, message, null);
		}
		public SaverException(SaverErrType errType, String message, Object data) {
			super(message);
			this.errType = errType;
			this.data = data;
		}
	}
	
	public TimeFlowNewMsgSaver(TransMessage message, ONormalFrame msgFrame, String noticeId,
			boolean thenGiveupMessage) {
		this.message = message;
		this.msgFrame = msgFrame;
		this.noticeId = noticeId;
		this.thenGiveupMessage = thenGiveupMessage;
		this.adapterUtil = UIAdapterUtil.getInstance();
	}

	/**
	 * Only a TimeFlowSingleNewMsgFrame has a waiting indicator; for other frames this does
	 * nothing.
	 */
	private void showWaiting(boolean show){
		if (msgFrame instanceof TimeFlowSingleNewMsgFrame) {
			((TimeFlowSingleNewMsgFrame) msgFrame).showWaiting(show);
		}
	}
	
	// Saves the message attachment as an info snippet on a background thread.
	public void saveInfo() {
		showWaiting(true);

		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
		        	// Stored in a field because createInfoSnippet uses it as the source id,
		        	// including in calls from the conflict callback.
		        	srcInfoId = message.getBody().optJSONObject("data").optString("infoid");

					String infocat = message.getBody().optJSONObject("data").optString("infocat");
					
					// Only infocat 1583 is supported.
					if(!infocat.contains("[1583]"))
						throw new SaverException(SaverErrType.UNSUPPORTED, "Unsupported infocat : " + infocat);
					
					// 从infocat中获取nodeid
					String needCheckNode = PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(infocat));
					
					Percnode percNode = OISEditorProcessor.getPercNode("", "1584", false, true);
					if (percNode == null)
						throw new SaverException(SaverErrType.CREATEFAILED, "Get Percnode failed : " + needCheckNode);
					String nodeName = percNode.getName();
					// The computed display name is the default; a "typedispname" in the body
					// replaces it.
					String typeDispName = InfoShareUtils.getShareInfoTypeDispname(percNode, message);
					try {
						typeDispName = message.getBody().optString("typedispname", typeDispName);
					} catch (Exception e) {
					}
					// Check if node is active.
					if (percNode == null) {
						throw new SaverException(SaverErrType.CREATEFAILED, "Get Percnode failed : " + needCheckNode);
					} else if (percNode.isIsDisabled()) {
						String inhertitleName = percNode.getInhertitleName();
						// For an inherited title "a-b-c" the middle part is "b". Without a hyphen,
						// substring(0, -1) throws, and the outer catch reports it as a generic
						// failure.
						throw new SaverException(SaverErrType.NODEDISABLED, "Node is disabled : " + needCheckNode, new String[] { needCheckNode,
								inhertitleName.substring(inhertitleName.indexOf("-") + 1,
								inhertitleName.lastIndexOf("-")), typeDispName});
					} 

					// Check if has attachment.
					if (message.getAttachments() == null || message.getAttachments().isEmpty())
						throw new SaverException(SaverErrType.NOATTACHMENTS, "DordeniaChannelMessage attachments is empty : "
								+ message.getMsgid());

					// Load attachment.
					String attachmentPath = CloudUtils.loadTransMessageAttachment(message.getMsgid(), message
							.getAttachments().get(0).getAttachId(), null);
					// A null or empty path means the download gave nothing usable.
					if(attachmentPath == null || attachmentPath.isEmpty()){
						throw new SaverException(SaverErrType.LOADFAILED,
								"Attachment load failed : " + message.getMsgid());
					}

					// Resolve to info.
					IsFileResolverData isFileResolverData = OISEditorProcessor.resolveToInfoSnippetByNodeid(
							"1584", attachmentPath);

					// Conflict check.
					InfoSnippet willSaveInfo = isFileResolverData.getInfo();
					final InfoSaveChecker infoSaveChecker = OISEditorProcessor.getInfoSaveChecker(willSaveInfo,
							willSaveInfo.getNodeid(), null);
					// startCheck returning true means a conflict exists. The dialog path then owns
					// hiding the waiting indicator and the later save.
					if (infoSaveChecker.startCheck()) {
						showConflict(isFileResolverData.getInfo(), infoSaveChecker, nodeName,
								typeDispName);
					} else {
						if(!createInfoSnippet(willSaveInfo))
							throw new SaverException(SaverErrType.CREATEFAILED,
									"CreateInfoSnippet failed : " + message.getMsgid());
						// 关闭窗口
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								// Closing is posted to the event thread because this code runs on
								// the pool thread.
								msgFrame.close();
							}
						});
					}
				} catch (final Exception e) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							handleSaverExcetion(e);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Used from pool threads so that dialogs are created on the event thread.
	 */
	private void handleSaverExcetionLater(final Exception e){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				handleSaverExcetion(e);
			}
		});
	}
	
	/**
	 * Must run on the event thread. Every branch ends by hiding the waiting indicator, either at
	 * the end or just before the early return.
	 */
	private void handleSaverExcetion(Exception e){
		if(e instanceof SaverException){
			switch(((SaverException) e).errType){
				case UNSUPPORTED:
					// 弹窗提示
					showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_UnsupportInfocat"),
							ConfirmType.WARN);
					break;
				case NODEDISABLED:
					// The cast relies on the array layout built where NODEDISABLED is thrown.
					final String[] data = ((String[])((SaverException) e).data);

					// 弹窗提示
					OConfirmFrame confirmFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
							"TimeFlowFrame", String.format(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_NodeDisabled"),
									data[1], data[2]),
							ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
						@Override
						public void btnOkClick() {
							super.btnOkClick();
							HashMap<String, Object> msg = new HashMap<String, Object>();
							msg.put("itemid", "OriExplorer.PipsSettingPage");
							Percnode percNode = OISEditorProcessor.getPercNode("1", data[0], false, true);
							for (String pId : percNode.getParentIdList()) {
								if (!pId.startsWith("1"))
									continue;
								HashMap<String, Object> refreshData = new HashMap<String, Object>();
								refreshData.put("contentType", 4);
								refreshData.put("parentId", pId);
								msg.put("refreshPage", refreshData);
								break;
							}
							OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",
									new Object[] { msg }, true);
						}
					};
					// The Yes button is relabelled as skip; its behaviour is unchanged.
					confirmFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Btn_Skip"));
					confirmFrame.open();
					confirmFrame.lockFrame(msgFrame);
					break;
				default:
					// 弹窗提示
					showAlertFrame(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Cloud_NewMsg_Tip_SaveInfoFailed"),
							ConfirmType.WARN);
					break;
			}
			// Typed failures log only their message; other exceptions log the full stack below.
			log.error(e.getMessage());
		} else {
			try{
				// Handles exceptions whose message is a JSON error. A returncode of 106 shows the
				// load-failed alert, and a message that does not parse as JSON falls through to
				// the generic alert.
				JSONObject errJson = new JSONObject(e.getMessage());
				if(!errJson.isNull("returncode") && errJson.optInt("returncode") == 106){
					// 弹窗提示
					showAlertFrame(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Cloud_NewMsg_Tip_LoadFailed"), ConfirmType.WARN);
					// Needed here because the return skips the final showWaiting call.
					showWaiting(false);
					return;
				}
			} catch (Exception e2){
			}
			
			// 弹窗提示
			showAlertFrame(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Cloud_NewMsg_Tip_SaveInfoFailed"),
					ConfirmType.WARN);
			log.error(OriLog.logStack(e));
		}
		showWaiting(false);
	}
	
	private void showAlertFrame(String msg, ConfirmType type){
		OAlertFrame alertdialog = new OAlertFrame(
				UIAdapterUtil.getInstance().getGlobalString(
						"Global_Title_Alert"), "TimeFlowFrame", msg, type);
		alertdialog.open();
		// Locking to msgFrame ties the alert to the message window.
		alertdialog.lockFrame(msgFrame);
	}

	private void showConflict(final InfoSnippet willSaveInfo, final InfoSaveChecker infoSaveChecker, final String nodeName,
			final String typeDispName) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					showWaiting(false);
					// The dialog gets a clone, so edits made in it do not change willSaveInfo.
					// Choice 0 keeps the original and resolves it automatically.
					ConflictResolveDialogForInfo dialog = new ConflictResolveDialogForInfo(
							(InfoSnippet) willSaveInfo.clone(), nodeName, typeDispName, 
							new ConflictResolveDialogForInfo.ConflictCallBack() {
									@Override
									public void excute(final InfoSnippet newInfo, final int resolveType) {

									// Resolution and saving run on the pool, and UI updates go back
									// to the event thread.
									FixedThreadPool.getInstance().execute(new Runnable(){

										@Override
										public void run() {
											SwingUtilities.invokeLater(new Runnable(){
												@Override
												public void run() {
													// Posted asynchronously, so the indicator may appear
													// after the save work has started.
													showWaiting(true);
												}
											});
											boolean ret = false;
											// Choice 0 applies MERGE2GROUP when the checker allows
											// it, otherwise VERSION when allowed, then saves the
											// original snippet. Choice 1 saves the dialog's edited
											// snippet. Choice 2 is reported as a failure. Any
											// other value leaves ret false and is reported as a
											// create failure.
											if (resolveType == 0) {
												Boolean merge = infoSaveChecker.getMapResolutionType().get(InfoResolutionType.MERGE2GROUP);
												if(merge != null && merge){
													infoSaveChecker.resolutionConflict(InfoResolutionType.MERGE2GROUP);
												} else {
													merge = infoSaveChecker.getMapResolutionType().get(InfoResolutionType.VERSION);
													if(merge != null && merge){
														infoSaveChecker.resolutionConflict(InfoResolutionType.VERSION);
													}
												}
												ret = createInfoSnippet(willSaveInfo);
											} else if (resolveType == 1) {
												ret = createInfoSnippet(newInfo);
											} else if (resolveType == 2) {
												handleSaverExcetionLater(new SaverException(SaverErrType.CREATEFAILED,
														"ConflictResolve failed : " + message.getMsgid()));
												return;
											}
											if (!ret) {
												handleSaverExcetionLater(new SaverException(SaverErrType.CREATEFAILED,
														"CreateInfoSnippet failed : " + message.getMsgid()));
												return;
											}
											SwingUtilities.invokeLater(new Runnable(){

												@Override
												public void run() {
													msgFrame.close();
												}
												
											});
										}
									});
								}
							});
					dialog.open();
					dialog.lockFrame(msgFrame);
				} catch (CloneNotSupportedException e) {
					// Already on the event thread, so the handler is called directly.
					handleSaverExcetion(e);
				} 
			}
		});
	}

	/**
	 * Stamps the snippet with a source built from srcInfoId and with the sender as the archive
	 * account, then creates it. The return value depends only on whether a non-empty id came back.
	 */
	private boolean createInfoSnippet(InfoSnippet infoSnippet) {
		// Create info.
		InfoSource source = new InfoSource(srcInfoId, "OriTimeFlow", 3);
		infoSnippet.setSource(source);
		infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD);
		infoSnippet.setArchivedChannelAccount(message.getSenderId());
		String infoId = OISEditorProcessor.createInfoSnippet(infoSnippet);
		// Returns true when an id came back. The message is marked handled, recorded and
		// receipted only when thenGiveupMessage is set.
		if (infoId != null && !infoId.isEmpty() && thenGiveupMessage) {
			// Mark message as handled
			CloudUtils.setTransMessageHandled(message.getMsgid());
			try {
				JSONObject bizData = new JSONObject();
				bizData.put("infoid", infoId);
				// A JSON error here is only logged; the save still counts as a success.
				CloudUtils.updateMessageBizData(message.getMsgid(), bizData);
			} catch (JSONException e) {
				log.error(OriLog.logStack(e));
			}
			// 增加情况记录
			addSocialRecord(infoSnippet, infoId);
			// Send receipt
			TransMessage receiptMessage = CloudUtils.createReceiptMessage(message);
			// A null receipt is skipped without error.
			if (receiptMessage != null) {
				CloudUtils.sendTransMessage(receiptMessage);
			}

			return true;
		}
		return infoId != null && !infoId.isEmpty();
	}

	// 增加情况记录
	private void addSocialRecord(InfoSnippet infoSnippet, String infoid) {
		JSONObject sender = message.getSender();
		String senderid = message.getSenderId();

		StringBuilder localtitle = new StringBuilder(String.format(adapterUtil
				.getGlobalString("SocialRecord_Save_ShareInfo_Title"), infoSnippet.getLocaltitle()));

		List<OContactItem> personList = new ArrayList<OContactItem>();
		OContactItem contactItem = new OContactItem();
		// The contact name is read from the sender object using the sender id as the key.
		contactItem.setName(sender.optString(senderid));
		contactItem.setContactId("");
		contactItem.setContact(null);
		contactItem.setContactType(OContactType.SINGLE);
		contactItem.setContactAccount(senderid);
		contactItem.addContactAccount(OContactChannelType.CYDOWCLOUD, senderid);
		personList.add(contactItem);

		String socialRecordId = SocialRecordManager.getInstance().createSocialRecordInfo(localtitle.toString(),
				SocialRecordEventType.SHARE_INFO, new Date(), personList, "", "");

		if (socialRecordId != null && !socialRecordId.isEmpty())
			SocialRecordManager.getInstance().addPrimarySlaveryRelation(socialRecordId, infoid);
	}

}
