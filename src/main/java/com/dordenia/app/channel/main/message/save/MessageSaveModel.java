/*
 * Holds the state of one save action for a message: the message, whether its body is included, and
 * the chosen attachments. There are two flows. For saving to info, checkFilesForInfo then
 * loadInfoEditData write temp files and build a parameter map, and updateMsgInfoId later stores
 * the returned ids. For local saving, checkFilesForLocal then doSaveToLocal copy each file into
 * tagPath through saveOneFile, which can block on a name conflict until notifySave is called.
 * Progress and errors reach the UI as ChangeEvents whose source is an EventType. The body, when
 * included, always sits at index 0 of tempFileNames, tempFilePaths and infoIds, shifting
 * attachments by one.
 */
package com.dordenia.app.channel.main.message.save;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ChannelContactHelper;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FileUtils;

public class MessageSaveModel {

	private ComMessage curMessage;
	/**
	 * A non-null value means the body is part of the save; every flow tests content != null.
	 */
	private MessageContent content;
	private List<MessageAttachment> attachs;
	private boolean onlyOneAtt;
	private ChangeListener listener;
	/**
	 * Display and temp file names, body first, then the attachments in the order of attachs.
	 */
	private List<String> tempFileNames;
	/**
	 * Temp files written for this save; clear() deletes every file listed here.
	 */
	private List<String> tempFilePaths;
	private Set<String> fileTypes;
	private List<String> cantSaveFiles;
	/**
	 * Target folder for the save, passed on as "percpath" and used as the directory in
	 * saveOneFile.
	 */
	private String tagPath;

	private Map<String, Object> infoEditdata;

	public static enum EventType {
		ATT_ERROR, CONTENT_ERROR, CONFLICT, LOCAL_SAVING, LOCAL_SAVE_OVER,
	}

	private List<String> infoIds;
	private String savingFileName;

	/**
	 * lock and saveNotified form the handshake between saveOneFile, which waits, and notifySave,
	 * which wakes it.
	 */
	private final Object lock = new Object();
	private boolean saveNotified;
	private String newRename;
	private ConflictResolutionEx resolutionEx;

	public MessageSaveModel() {
		attachs = new ArrayList<MessageAttachment>();
		tempFileNames = new ArrayList<String>();
		tempFilePaths = new ArrayList<String>();
		fileTypes = new HashSet<String>();
		infoIds = new ArrayList<String>();
		cantSaveFiles = new ArrayList<String>();
		infoEditdata = new HashMap<String, Object>();
	}

	/**
	 * Clears all state, including deleting earlier temp files, before binding the new message;
	 * body and attachments start unselected.
	 */
	public void resetForMessage(ComMessage message) {
		clear();
		this.curMessage = message;
	}

	/**
	 * Single-attachment mode: the given attachment is preselected and onlyOneAtt is set.
	 */
	public void resetForAttach(MessageAttachment attachment, ComMessage message) {
		clear();
		onlyOneAtt = true;
		this.curMessage = message;
		attachs.add(attachment);
	}

	public boolean isOnlyOneAtt() {
		return onlyOneAtt;
	}

	public ComMessage getCurMessage() {
		return curMessage;
	}

	public void setSaveBody(boolean saveBody) {
		if (saveBody) {
			content = curMessage.getContent();
		} else {
			content = null;
		}
	}

	public List<MessageAttachment> getAttachs() {
		return attachs;
	}

	/**
	 * Scans the message's attachments and adds each one whose id matches, so an unknown id adds
	 * nothing. curMessage must already be set.
	 */
	public void addAtt(String id) {
		for (MessageAttachment att : curMessage.getAttachments()) {
			if (att.getAttachId().equals(id)) {
				attachs.add(att);
			}
		}
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the file list for saving to info. The body becomes "<subject>.htmlx". Attachments
	 * whose type parseFile cannot map go to cantSaveFiles and are dropped from attachs, so attachs
	 * and tempFileNames stay aligned.
	 */
	public void checkFilesForInfo() {
		tempFileNames.clear();
		fileTypes.clear();
		cantSaveFiles.clear();
		if (content != null) {
			String ft = "html";
			fileTypes.add(ft);
			String tempMsgFileName = getSubject() + "." + "htmlx";
			tempFileNames.add(tempMsgFileName);
		}
		if (attachs != null && !attachs.isEmpty()) {
			// A copy is taken because attachs is rebuilt in place below.
			List<MessageAttachment> attachments = new ArrayList<MessageAttachment>();
			attachments.addAll(attachs);
			attachs.clear();
			if (attachments != null && !attachments.isEmpty()) {
				for (MessageAttachment att : attachments) {
					String ft = parseFile(att.getFileName());
					if (ft == null) {
						cantSaveFiles.add(att.getFileName());
					} else {
						attachs.add(att);
						fileTypes.add(ft);
						String tempAttFileName = att.getFileName();
						int dup = 1;
						// Repeated names get a counter prefix: two attachments named "a.doc"
						// become "a.doc" and "(1)a.doc".
						while (tempFileNames.contains(tempAttFileName)) {
							tempAttFileName = "(" + dup++ + ")" + att.getFileName();
						}
						tempFileNames.add(tempAttFileName);
					}
				}
			}
		}
		checkFileNames();
	}

	private void checkFileNames() {
		if (tempFileNames != null && !tempFileNames.isEmpty()) {
			List<String> temps = new ArrayList<String>();
			for (String filaName : tempFileNames) {
				temps.add(OFileTool.filterIllegalCharForWindows(filaName));
			}
			tempFileNames.clear();
			tempFileNames.addAll(temps);
		}
	}

	/**
	 * Names for the local save: the body becomes "<subject>.txt" and attachments keep their names.
	 * Nothing is filtered out, and the method returns true in every case.
	 */
	public boolean checkFilesForLocal() {
		tempFileNames.clear();
		fileTypes.clear();
		if (content != null) {
			String ft = "html";
			fileTypes.add(ft);
			String tempMsgFileName = getSubject() + "." + "txt";
			tempFileNames.add(tempMsgFileName);
		}
		if (attachs != null && !attachs.isEmpty()) {
			for (MessageAttachment att : attachs) {
				tempFileNames.add(att.getFileName());
			}
		}
		checkFileNames();
		return true;
	}

	private String getSubject() {
		return curMessage.getSubject() != null && !curMessage.getSubject().isEmpty() ? curMessage.getSubject() : UIAdapterUtil.getInstance().getLocalString("Channel_Msg_NoSubject");
	}

	public Set<String> getFileTypes() {
		return fileTypes;
	}

	/**
	 * Comma-joins the names: ["a","b"] gives "a,b", and an empty list gives "".
	 */
	public String getShowNames() {
		String showNames = "";
		for (String n : tempFileNames) {
			showNames += n + ",";
		}
		if (showNames.length() > 1) {
			showNames = showNames.substring(0, showNames.length() - 1);
		}
		return showNames;
	}

	/**
	 * With body only or attachments only, returns the configured path of the first account listed
	 * in any of the message's channel properties, using a different config key for each case.
	 * Otherwise it falls back to a fixed path string. Both body and attachments, or neither,
	 * always get the other fixed path.
	 */
	public String getDefaultInfoPath() {
		if (content != null && (attachs == null || attachs.isEmpty())) {
			List<UserAccount> accounts = ChannelProcessor.getAccounts();
			if(!accounts.isEmpty()) {
				for (MsgChnlProperty msgChnlProperty : curMessage.getMsgChnlProperties()) {
					for (UserAccount userAccount : accounts) {
						if(msgChnlProperty.getUserAccIds().contains(userAccount.getId())) {
							return (String) userAccount.getConfig().get("Save-Mail-Content-Path");
						}
					}
				}
			}
			return "[1][1007][1139][1417]";
		} else if (content == null && attachs != null && !attachs.isEmpty()) {
			List<UserAccount> accounts = ChannelProcessor.getAccounts();
			if(!accounts.isEmpty()) {
				for (MsgChnlProperty msgChnlProperty : curMessage.getMsgChnlProperties()) {
					for (UserAccount userAccount : accounts) {
						if(msgChnlProperty.getUserAccIds().contains(userAccount.getId())) {
							return (String) userAccount.getConfig().get("Save-Mail-Attach--Path");
						}
					}
				}
			}
			return "[1][1007][1139][1417]";
		} else {
			return "[1][1002][1043][1313]";
		}
	}

	public List<String> getCantSaveFiles() {
		return cantSaveFiles;
	}

	/**
	 * True when more than one file is to be saved.
	 */
	public boolean hasSome() {
		return tempFileNames.size() > 1;
	}

	public void setTagPath(String tagPath) {
		this.tagPath = tagPath;
	}

	/**
	 * Takes the text after the last dot as the lower-cased extension; a name with no dot uses the
	 * whole name. For example, "Report.DOCX" gives "docx". Returns LOCAL_DFORMAT directly,
	 * otherwise the first tool registered for the extension. Returns null when there is no tool,
	 * the name is null or empty, or the name ends with a dot.
	 */
	private String parseFile(String filaName) {
		String fileExt;
		String ft = null;
		if (filaName != null && !filaName.isEmpty()) {
			fileExt = filaName.substring(filaName.lastIndexOf(".") + 1);
			if (fileExt != null && !fileExt.isEmpty()) {
				fileExt = fileExt.toLowerCase();
				if (fileExt.equals(FileTypeUtil.LOCAL_DFORMAT)) {
					return FileTypeUtil.LOCAL_DFORMAT;
				}
				List<String> tools = FileTypeUtil.getInstance().getTools(fileExt);
				if (tools != null && !tools.isEmpty()) {
					return tools.get(0);
				}
				return null;
			}
		}
		return ft;
	}

	/**
	 * Writes every file into the save path under its tempFileNames entry and records each path in
	 * tempFilePaths. It then fills infoEditdata with the target folder, the paths, sequence and
	 * title flags, and the sender and recipient structure. It must follow checkFilesForInfo, which
	 * sets those names.
	 */
	public boolean loadInfoEditData() {
		tempFilePaths.clear();
		try {
			String tempSavePath = ChannelAppFileUtil.getSavePath();
			if (content != null) {
				HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
				String htmlxFilePath = htmlUtil.createHtmlxFile(ContentUtil.tidy(ContentUtil.getSaveBody(content.getBody())));
				File htmlxFile = new File(htmlxFilePath);
				if (!htmlxFile.exists() || htmlxFile.length() <= 0L) {
					listener.stateChanged(new ChangeEvent(EventType.CONTENT_ERROR));
					return false;
				} else {
					// The generated htmlx file is copied under the display name, then it and the
					// helper's temp file are deleted.
					OFileTool.createFile(OFileTool.getByte(htmlxFile), tempSavePath, tempFileNames.get(0));
					tempFilePaths.add(tempSavePath + tempFileNames.get(0));
					htmlxFile.delete();
					htmlUtil.deleteTempFile();
				}
			}
			if (attachs != null && !attachs.isEmpty()) {
				for (int i = 0; i < attachs.size(); i++) {
					MessageAttachment attach = attachs.get(i);
					// With the body present, attachment i uses name i + 1; for example, the first
					// attachment takes index 1.
					String savePath = tempSavePath + tempFileNames.get(content == null ? i : i + 1);
					File file = new File(savePath);
					if (!file.exists()) {
						ChannelProcessor.loadAttachmentFile(attach, savePath);
					}
					// A file that is empty is accepted only when the attachment's recorded size is
					// zero.
					if (!file.exists() || (attach.getFileSize().intValue() != 0 && file.length() == 0L)) {
						listener.stateChanged(new ChangeEvent(EventType.ATT_ERROR));
						return false;
					} else {
						tempFilePaths.add(savePath);
					}
				}
			}
			infoEditdata.clear();
			infoEditdata.put("percpath", tagPath);
			if (tempFilePaths.size() > 1) {
				// Title and group name are set only when several files form a sequence.
				infoEditdata.put("localtitle", getSubject());
				infoEditdata.put("sergroupname", getSubject());
			}
			infoEditdata.put("filepath", tempFilePaths);
			// a sequence needs two files at least: a single one is imported alone
			infoEditdata.put("sequenceimport", tempFilePaths.size() > 1);
			infoEditdata.put("openExplorerApp", true);
			// Sender and recipients come from the first channel property's meta, cast to
			// EMailMeta, and the first from-address.
			EMailMeta mail = (EMailMeta) curMessage.getMsgChnlProperties().get(0).getChannelMeta();
			MainStruct struct = new MainStruct();
			List<OContactItem> froms = new ArrayList<OContactItem>();
			List<OContactItem> tos = new ArrayList<OContactItem>();
			List<OContactItem> ccs = new ArrayList<OContactItem>();
			froms.add(createContactItem(mail.getFroms().get(0)));
			if (mail.getTos() != null) {
				for (String to : mail.getTos()) {
					tos.add(createContactItem(to));
				}
			}
			if (mail.getCcs() != null) {
				for (String cc : mail.getCcs()) {
					ccs.add(createContactItem(cc));
				}
			}
			struct.put("email_from", froms);
			struct.put("email_to", tos);
			struct.put("email_cc", ccs);
			infoEditdata.put("mainstrucdata", struct);
			return true;
		} catch (Exception ex) {
			OriLog.getLogger(MessageSaveModel.class).error(OriLog.logStack(ex));
			return false;
		}
	}

	public Map<String, Object> getInfoEditdata() {
		return infoEditdata;
	}

	public void setInfoIds(List<String> infoIds) {
		this.infoIds = infoIds;
	}

	/**
	 * Appends the returned ids in the same order as the saved files. For example, with the body
	 * plus two attachments, ids[0] goes to the body and ids[1] and ids[2] go to the attachments,
	 * each change being pushed to the cached app model.
	 */
	public synchronized void updateMsgInfoId() {
		if (infoIds != null && !infoIds.isEmpty()) {
			if (content != null) {
				if (content.getSavedInfoIds() == null) {
					content.setSavedInfoIds(new ArrayList<>());
				}
				content.getSavedInfoIds().add(infoIds.get(0));
				ChannelCache.getClassSingle(ChannelAppModel.class).updateContentInfoIds(curMessage.getContent());
			}
			if (attachs != null && !attachs.isEmpty()) {
				for (int i = 0; i < attachs.size(); i++) {
					MessageAttachment attach = attachs.get(i);
					if(attach.getSavedInfoIds() == null) {
						attach.setSavedInfoIds(new ArrayList<>());
					}
					attach.getSavedInfoIds().add(infoIds.get(content == null ? i : i + 1));
					ChannelCache.getClassSingle(ChannelAppModel.class).updateAttachmentInfoIds(attach);
				}
			}
		}
	}

	/**
	 * Deletes the temp files recorded in tempFilePaths. It does not touch infoIds, savingFileName,
	 * newRename or resolutionEx.
	 */
	private synchronized void clear() {
		attachs.clear();
		content = null;
		curMessage = null;
		cantSaveFiles.clear();
		fileTypes.clear();
		infoEditdata.clear();
		onlyOneAtt = false;
		tagPath = null;
		tempFileNames.clear();
		for (String f : tempFilePaths) {
			File tempfile = new File(f);
			if (tempfile != null && tempfile.exists()) {
				tempfile.delete();
			}
		}
		tempFilePaths.clear();
	}

	/**
	 * A blank address gives null. A known contact is reused with its channel type cleared;
	 * otherwise a new single contact is built from the extracted name and address.
	 */
	private OContactItem createContactItem(String addr) {
		if (addr != null && !"".equals(addr.trim())) {
			ChannelContactHelper contactHelper = ChannelCache.getClassSingle(ChannelContactHelper.class);
			String add = ChannelMailUtil.extractAddress(addr);
			OContactItem item = contactHelper.getItmeFromContacts(add);
			if (item != null) {
				item.setContactChannelType(null);
				return item;
			}
			return new OContactItem(null, OContactType.SINGLE, ChannelMailUtil.extractName(addr), null, add);
		}
		return null;
	}

	/**
	 * Each file is written to the temp save path, announced with LOCAL_SAVING so the UI can read
	 * getSavingFileName, and then copied by saveOneFile. Because saveOneFile may wait for
	 * notifySave, this must not run on the thread that answers conflicts.
	 */
	public void doSaveToLocal() {
		try {
			String tempSavePath = ChannelAppFileUtil.getSavePath();
			if (content != null) {
				String txt = ContentUtil.getHtmlText(content.getBody());
				savingFileName = getSubject() + "." + "txt";
				savingFileName = OFileTool.filterIllegalCharForWindows(savingFileName);
				listener.stateChanged(new ChangeEvent(EventType.LOCAL_SAVING));
				File temp = new File(tempSavePath + savingFileName);
				OFileTool.createFile(txt.getBytes(), tempSavePath, savingFileName);
				if (!temp.exists() || temp.length() <= 0L) {
					listener.stateChanged(new ChangeEvent(EventType.ATT_ERROR));
					return;
				} else {
					saveOneFile(tempSavePath + savingFileName);
				}
			}
			if (attachs != null && !attachs.isEmpty()) {
				for (int i = 0; i < attachs.size(); i++) {
					MessageAttachment attach = attachs.get(i);
					savingFileName = OFileTool.filterIllegalCharForWindows(attach.getFileName());
					listener.stateChanged(new ChangeEvent(EventType.LOCAL_SAVING));
					String savePath = tempSavePath + savingFileName;
					File file = new File(savePath);
					if (!file.exists()) {
						ChannelProcessor.loadAttachmentFile(attach, savePath);
					}
					// The path is recorded before the check so that clear() in the finally block
					// deletes it even on failure.
					tempFilePaths.add(savePath);
					if (!file.exists() || (attach.getFileSize().intValue() != 0 && file.length() == 0L)) {
						listener.stateChanged(new ChangeEvent(EventType.ATT_ERROR));
						return;
					} else {
						saveOneFile(savePath);
					}
					Thread.sleep(200);
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(MessageSaveModel.class).error(OriLog.logStack(ex));
		} finally {
			synchronized (lock) {
				lock.notify();
			}
			listener.stateChanged(new ChangeEvent(EventType.LOCAL_SAVE_OVER));
			clear();
		}
	}

	/**
	 * Copies the temp file into tagPath. On a name conflict it publishes the resolution, fires
	 * CONFLICT and waits on lock. The answer comes through setNewRename, then notifySave. A null
	 * name skips this file. An answer given before the wait starts is kept and not lost.
	 */
	public void saveOneFile(String tmpFileName) throws Exception {
		File tmpFile = new File(tmpFileName);
		File tagFile = new File(tagPath + File.separator + tmpFile.getName());
		Map<String, Object> mapdata = new HashMap<>();
		mapdata.put("usetype", OISEditorFactory.OISEditorType.EXPORT);
		mapdata.put("percpath", tagPath);
		String checkFilename = tmpFile.getName();
		mapdata.put("localtitle", checkFilename);
		ConflictResolutionEx resolution = new ConflictResolutionEx(mapdata);
		resolution.startcheck();
		if (resolution.isConflict()) {
			synchronized (lock) {
				saveNotified = false;
			}
			resolutionEx = resolution;
			listener.stateChanged(new ChangeEvent(EventType.CONFLICT));
			synchronized (lock) {
				while (!saveNotified) {
					lock.wait();
				}
			}
			if (newRename != null) {
				OFileTool.copyFile(tmpFile, new File(tagPath + File.separator + newRename));
				// Reset so that a later conflict does not reuse this answer.
				newRename = null;
			}
			resolutionEx = null;
		} else {
			OFileTool.copyFile(tmpFile, tagFile);
		}
	}

	public void setNewRename(String newRename) {
		this.newRename = newRename;
	}

	public String getSavingFileName() {
		return savingFileName;
	}

	public ConflictResolutionEx getResolutionEx() {
		return resolutionEx;
	}

	public void notifySave() {
		synchronized (lock) {
			saveNotified = true;
			lock.notify();
		}
	}

	/**
	 * For example, 512 gives "512 bytes", shown as "512 B", while 2048 gives "2 KB", which is left
	 * unchanged.
	 */
	public String getShowSize(long fileSize) {
		String ret = FileUtils.byteCountToDisplaySize(fileSize);
		if (ret != null && !ret.trim().isEmpty() && ret.contains("bytes")) {
			ret = ret.replace("bytes", "B");
		}
		return ret;
	}

	/**
	 * Measures the byte length of the body's plain text in the platform default charset; with no
	 * content it returns "0B".
	 */
	public String getContentSize() {
		if (curMessage.getContent() != null) {
			int length = ContentUtil.getHtmlText(curMessage.getContent().getBody()).getBytes().length;
			return getShowSize(length);
		}
		return "0B";
	}
}
