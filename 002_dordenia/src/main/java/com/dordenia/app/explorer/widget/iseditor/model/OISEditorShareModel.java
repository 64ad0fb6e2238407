/*
 * Shares one or more stored info snippets with contacts through a mail-style share service,
 * running the work on a background thread. The constructor reads options from a parameter map and
 * normalises the ids. startShareThread then exports each snippet to temporary files, builds one
 * JSON payload per send and passes it to OISEditorProcessor.shareInfoSnippet. After a successful
 * send it stores a share record on each snippet and a usage record for each known contact. The
 * worker and the UI share the start, stop, returnmsg and returncode fields plus model-change
 * events, and stopShareThread sets the volatile stop flag that the export and send loops check
 * between steps.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OISEditorShareModel extends OISEditorPanelModel {
	/**
	 * True sends a single message to all contacts joined with ";"; false sends one message per
	 * contact.
	 */
	private boolean batchSend = true;
	/**
	 * Chooses a full export (share format 0) or an export in the original format (share format 1);
	 * defaults to true when "completeexport" is absent.
	 */
	private boolean isComplete;
	/**
	 * When true, exportInfoToLocal creates no temporary files, so the message goes out with an
	 * empty attachment list; read from "sequenceimport", default false.
	 */
	private boolean isShowStructInText;
	private boolean expByOri;
	/**
	 * Maps a contact string to the info id under which that contact's usage record is stored;
	 * contacts without a non-empty entry get no usage record.
	 */
	private Map<String, String> mapContactInfoid;
	/** 所有联系人列表 */
	private List<String> listContact;
	
	/** 所有需要分享信息导出的文件名列表 */
	private List<String> listFilepath;
	/** 邮件正文附加的内容列表 */
	private List<String> listContent;
	/** 所有需要分享的信息名标题列表（邮件正文需要包含该信息） */
	private List<String> listLocaltitle;

	/**
	 * True from the start of ShareInfoThread.run until completeShare resets it.
	 */
	private boolean start;
	/**
	 * Volatile so a stop requested from another thread is seen by the running share thread.
	 */
	private volatile boolean stop;
	private ShareInfoThread share;
	private String shareNote;
	/**
	 * Directories and files removed by deleteTempFiles once sharing ends; the shared "is" root is
	 * added once per exported snippet.
	 */
	private List<String> tempFilePathList;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * Platform line separator, used only to set the share note apart from the generated mail body.
	 */
	private String lineSeparator;
	/** 初始化的分享联系人列表 */
	private List<OContactItem> listContactItemInit;
	
	/**
	 * 将要分享的信息，通过邮件等的方式发送出去
	 */
	public OISEditorShareModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> params, int widthWorkPanel, int heightWorkPanel) {
		this.editorType = editorType;
		// "isid" may be an ArrayList or a single String; other List types are ignored, and either
		// form then passes through transferIsids to split comma-joined ids.
		Object objIsids = params.get("isid");
		if(objIsids != null){
			if(objIsids instanceof ArrayList<?>){
				this.listIsid = (List<String>)objIsids;
			}else if(objIsids instanceof String){
				this.listIsid.add(objIsids.toString());
			}
			this.listIsid = transferIsids(this.listIsid);
		}
		log.info("ShareInfo Init" + this.listIsid.toString());
		// Expected to be a HashMap from isid to time-period id; it is used to look up each snippet
		// during export and when adding share records.
		Object objTpids = params.get("tpid");
		if(objTpids != null){
			this.mapTpids = (HashMap<String, String>)objTpids;
		}
		Object objComplete = params.get("completeexport");
		if(objComplete != null){
			this.isComplete = (Boolean)objComplete;
		}else{
			this.isComplete = true;
		}
		Object objExpByOri = params.get("ExpByOri");
		if(objExpByOri != null){
			this.expByOri = (Boolean)objExpByOri;
		}else{
			this.expByOri = true;
		}
		Object objShowStructInText = params.get("sequenceimport");
		if(objShowStructInText != null){
			this.isShowStructInText = (Boolean)objShowStructInText;
		}else{
			this.isShowStructInText = false;
		}
		Object objListContact = params.get("init_contactitem");
		if(objListContact != null){
			this.listContactItemInit = (List<OContactItem>)objListContact;
		}
		//看是否有必要提前读取初始化分享人列表
		if (!params.containsKey("init_contactitem") && this.listIsid.size() == 1) {
			List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*",
					"infoid='" + DataStoreUtil.sqlEscapeSingleQuote(this.listIsid.get(0)) + "'", tpid, true);
			if (null != lookInfosnippets && lookInfosnippets.size() > 0) {
				infoSnippet = lookInfosnippets.get(0);
				this.listContactItemInit = OISEditorTool.getContactItemOfDestPerson(infoSnippet);
			}
		}
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		this.mapContactInfoid = new HashMap<String, String>();
		// Must run after listIsid is set, because init derives returncode and returnmsg from
		// whether any ids remain.
		init();
	}
	

	private void init(){
		lineSeparator = System.getProperty("line.separator");
		frameTitle = adapter.getLocalString("Pips_Label_Share");
		listContact = new ArrayList<String>();
		listFilepath = new ArrayList<String>();
		listLocaltitle = new ArrayList<String>();
		listContent = new ArrayList<String>();
		tempFilePathList = new ArrayList<String>();
		// An empty id list gives returncode -1 with a "nothing to share" message; otherwise
		// returncode is 1 and both thread flags are cleared.
		if(this.listIsid.isEmpty()){
			this.returncode = -1;
			this.returnmsg = adapter.getLocalString("ISEditor_ShareModel_NoShareInfo");
		}else{
			this.returncode = 1;
			this.returnmsg = "";
			this.stop = false;
			this.start = false;
		}
	}
	
	/**
	 * Trims each entry, splits it on commas, drops blank pieces and keeps the first occurrence of
	 * each piece in order. For example, ["a,b", " b ", "c"] gives [a, b, c]. Split pieces are not
	 * trimmed, so "a, b" yields "a" and " b". A null or empty input is returned as is.
	 */
	public List<String> transferIsids(List<String> isids){
		if(isids == null || isids.isEmpty()){
			return isids;
		}
		List<String> ret = new ArrayList<String>();
		for(int i= 0; i < isids.size(); i++){
			String indexId = isids.get(i);
			if(indexId == null || indexId.trim().isEmpty())
				continue;
			indexId = indexId.trim();
			String[] splitIds = indexId.split(",");
			for(int j=0; j < splitIds.length; j++){
				if(splitIds[j] == null || splitIds[j].trim().isEmpty())
					continue;
				if(!ret.contains(splitIds[j])){
					ret.add(splitIds[j]);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Each call creates and starts a new worker thread.
	 */
	public void startShareThread(){
		share = new ShareInfoThread();
		share.setName("ShareInfoThread");
		share.start();
	}
	
	/**
	 * Worker flow: it marks the model as started, fires event -1, and exports every snippet. If
	 * the export succeeds and no stop was requested, it sends. completeShare runs on every path,
	 * so temporary files are always removed and the completion event is fired.
	 */
	class ShareInfoThread extends Thread {
		@Override
		public void run() {
			OriLog.getLogger(this.getClass()).info("Start ShareInfoThread...");
			start = true;
			setReturnmsg(adapter.getLocalString("ISEditor_ShareModel_LoadingInfo"));
			OriLog.getLogger(this.getClass()).error("Notice page for waiting share...”");
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorShareModel.this));
			OriLog.getLogger(this.getClass()).error("Export Info to local...");
			boolean exportInfoToLocal = exportInfoToLocal();
			OriLog.getLogger(this.getClass()).error("Completed export Info to local");
			if(!stop && exportInfoToLocal){
				if(batchSend){
					// Batch mode joins all contacts, e.g. ["p@x", "q@y"] becomes "p@x;q@y"; blank
					// entries are not skipped here.
					StringBuilder contact = new StringBuilder();
					for (int i = 0; i < listContact.size(); i++) {
						contact.append(listContact.get(i));
						if (i < listContact.size() - 1) {
							contact.append(";");
						}
					}
					sendMsg(contact.toString());
				}else{
					// Per-contact mode skips null or empty contacts and stops on a stop request or
					// when sendMsg returns false.
					for (int i = 0; i < listContact.size() && !stop; i++) {
						String contact = listContact.get(i);
						if (contact == null || contact.isEmpty()){
							continue;
						}
						boolean sendMsg = sendMsg(contact);
						if(!sendMsg){
							break;
						}
					}
				}
				completeShare();
				// Returning here keeps completeShare from running a second time.
				return;
			}
			completeShare();
		}
	}

	/**
	 * Deletes the temporary files first, then fires event 1, then clears start.
	 */
	private void completeShare(){
		// 发消息完成后（成功或者失败），删除所有生成的临时文件
		log.info("Start delete temp file...");
		deleteTempFiles();
		log.info("delete temp file over");
		log.info("CompleteShare and fire page ISEditorModelChangeEvent.COMPLETED...");
		fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
		start = false;
	}
	
	/**
	 * Builds the mailData payload (destpersonname, localtitle, dcontent, filename, notifyData)
	 * from the lists filled during export. Returns false only when stop is set before the service
	 * call. It returns true after a successful send, after a reported failure and after a
	 * JSONException, so a failed send does not end the per-contact loop.
	 */
	private boolean sendMsg(String contact){
		try {
			log.info("Start Append Mail Msg Content...");
			JSONObject mailData = new JSONObject();
			String loginname = PipsUserManageService.getInstance().getCurrentUser().getFullName();
			mailData.put("destpersonname", contact);
			setReturnmsg(adapter.getLocalString("ISEditor_ShareModel_Sending"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
			// 需要分享的信息标题
			StringBuilder title = new StringBuilder();
			// Titles are joined with a full-width comma. For example, user "U" with titles "A" and
			// "B" gives localtitle "U：A，B".
			if (!listLocaltitle.isEmpty()) {
				for (int j = 0; j < listLocaltitle.size(); j++) {
					title.append(listLocaltitle.get(j));
					if (j != listLocaltitle.size() - 1) {
						title.append("，");
					}
				}
			}
			String localTitle  = loginname + "：" + title;
			mailData.put("localtitle",  localTitle);
			// 邮件正文
			StringBuilder content = new StringBuilder();
			// The localized body template receives the user's full name first and the joined
			// titles second.
			content.append(String.format(adapter
					.getLocalString("ISEditor_ShareModel_MailContent"),loginname, title.toString()));
			if(this.getShareNote() != null && !this.getShareNote().isEmpty()){
				content.append(lineSeparator);
				content.append(lineSeparator);
				content.append(this.getShareNote());
			}
			// Extra content lines are each followed by "\n", not by lineSeparator.
			if (!listContent.isEmpty()) {
				for (int j = 0; j < listContent.size(); j++) {
					content.append(listContent.get(j));
					content.append("\n");
				}
			}
			mailData.put("dcontent", content.toString());
			// Every path gets a trailing ";", including the last one, e.g. "p1;p2;".
			StringBuilder filepath = new StringBuilder();
			if (!listFilepath.isEmpty()) {
				for (int j = 0; j < listFilepath.size(); j++) {
					filepath.append(listFilepath.get(j));
					filepath.append(";");
				}
			}
			mailData.put("filename", filepath.toString());
			// Success and error notification texts are both prepared up front and formatted with
			// the same localTitle and contact, so the service can report either outcome.
			JSONObject notifyData = new JSONObject();
			boolean toMsgCenter = true;
			String notifyTitleSucc = adapter.getLocalString("ISEditor_ShareModel_MailTitleSucc");
			String notifyTitleError = adapter.getLocalString("ISEditor_ShareModel_MailTitleError");
			String notifyContentSucc = String.format(adapter.getLocalString("ISEditor_ShareModel_MailContentSucc"), 
					localTitle, contact);
			String notifyContentError = String.format(adapter.getLocalString("ISEditor_ShareModel_MailContentError"), 
					localTitle, contact);
			notifyData.put("toMsgCenter", toMsgCenter);
			notifyData.put("notifyTitleSucc", notifyTitleSucc);
			notifyData.put("notifyTitleError", notifyTitleError);
			notifyData.put("notifyContentSucc", notifyContentSucc);
			notifyData.put("notifyContentError", notifyContentError);
			mailData.put("notifyData", notifyData);
			// This is the last stop check before the service call, so a cancel made while the
			// payload was being built prevents the send.
			if(stop){
				return false;
			}
			log.error("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");
			boolean shareInfo = OISEditorProcessor.shareInfoSnippet(mailData);
			if (shareInfo) {
				log.error("ShareInfo Success");
				TimePeriod tp = null;
				// The isid field is reassigned on each pass, and addUsageRecordToContact reads
				// that field to find the cached snippet, so the assignment must come before
				// addShareRecord.
				for(int j = 0; j < listIsid.size(); j++){
					String curtpid = mapTpids.get(isid);
					if(curtpid == null || curtpid.isEmpty()){
						curtpid = tpid;
					}
					tp = OISEditorProcessor.getTimeperiodById(curtpid);
					isid = listIsid.get(j);
					log.info("Add ShareRecord to info,isid:" + isid);
					// In batch mode, contact is the whole ";"-joined string, so one share record
					// names all recipients.
					addShareRecord(isid, contact);
					log.info("Completed Add ShareRecord to info,isid:" + isid);
				}
				setReturnmsg(String.format(adapter.getLocalString("ISEditor_ShareModel_ShareSucc"), contact));
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
			}else{
				log.error("ShareInfo Failed");
				setReturnmsg(String.format(adapter.getLocalString("ISEditor_ShareModel_ShareError"), contact));
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
			}
			
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		log.info("Completed ShareInfo");
		return true;
	}
	
	
	/** 把本次分享记录加入到该被分享信息中，并为联系人添加使用记录 */
	private void addShareRecord(String isid, String contact) {
		// 本地记录
		InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid,
				mapTpids.get(isid), false);
		// Returns without any share or usage record when the snippet cannot be loaded for the time
		// period mapped to this id.
		if (info == null)
			return;
		// 被分享记录
		ShareRecord record = new ShareRecord();
		record.setPersonname(contact);
		record.setLabeltime(new Date());
		record.setSharechannel(adapter.getLocalString("ISEditor_ShareModel_ShareRecord_Channel"));
		// Copies applyevent, applyproc and destorganization from the snippet's properties only
		// when they are present.
		if (info.getProperty().get("applyevent") != null)
			record.setApplyevent((String) info.getProperty().get("applyevent"));
		if (info.getProperty().get("applyproc") != null)
			record.setApplyproc((String) info.getProperty().get("applyproc"));
		if (info.getProperty().get("destorganization") != null)
			record.setDestorganization((String) info.getProperty().get(
					"destorganization"));
		if (isComplete) {
			record.setShareFormat(0);
		} else {
			record.setShareFormat(1);
		}
		// 加入一条被分享记录
		OISEditorProcessor.addIsShareRecord(isid, record);
		// 为联系人添加使用记录
		addUsageRecordToContact(contact);
	}
	
	/**
	 * Splits the contact string on ";" so both batch and single sends are handled. It adds a usage
	 * record only for contacts that have a non-empty id in mapContactInfoid. The record names the
	 * current user and takes the isid field and the properties of the snippet cached under it in
	 * mapInfoSnippet during export.
	 */
	private void addUsageRecordToContact(String contact) {
		if (contact == null || contact.isEmpty()) {
			return;
		}
		String[] contacts = contact.split(";");

		String name = "";
		String addr = "";
		InfoSnippet info = null;

		InfoSnippet curInfoSnippet = mapInfoSnippet.get(isid);

		List<InfoSnippet> infoByContact = null;
		String cydowuser = PipsUserManageService.getInstance().getCurrentUser()
				.getFullName();
		for (int i = 0; i < contacts.length; i++) {
			if (mapContactInfoid.containsKey(contacts[i])) {
				String infoid = mapContactInfoid.get(contacts[i]);
				if (infoid == null || infoid.isEmpty())
					continue;
				UseRecord userecord = new UseRecord();
				userecord.setDestpersonname(cydowuser);
				userecord.setSyscall(AssignType.SYSTEM);
				userecord.setIsid(isid);
				userecord.setLabeltime(new Date());
				if (curInfoSnippet.getProperty().get("applyevent") != null)
					userecord.setApplyevent((String) curInfoSnippet
							.getProperty().get("applyevent"));
				if (curInfoSnippet.getProperty().get("applyproc") != null)
					userecord.setApplyproc((String) curInfoSnippet
							.getProperty().get("applyproc"));
				if (curInfoSnippet.getProperty().get("destorganization") != null)
					userecord.setDestorganization((String) curInfoSnippet
							.getProperty().get("destorganization"));
				userecord.setUseFormat(0);
				// 在联系人信息下加入一条使用记录
				OISEditorProcessor.addIsLocalRecord(infoid, userecord);
			}
		}
	}

	/**
	 * Queries non-deleted snippets whose localtitle equals name, whose property text contains addr
	 * and whose fullpathlist contains a fixed path marker. It then keeps only those with an
	 * "emailbox" property containing addr. Both values are escaped for single quotes. Any
	 * exception is caught and the list collected so far is returned.
	 */
	public static List<InfoSnippet> getInfoByContact(String name, String addr) {
		List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
		try {
			String condition = "localtitle = '"
					+ DataStoreUtil.sqlEscapeSingleQuote(name) + "'" + " and "
					+ "property like '%" + DataStoreUtil.sqlEscapeSingleQuote(addr) + "%'" + " and "
					+ "fullpathlist like '%[2002]%'" + " and "
					+ "deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			Info.put("fieldlists", "*");
			Info.put("tpid", "");
			JSONArray infoList = (JSONArray) Service.execute(
					"OriExplorerService.lookInfosnippets", Info, true);
			for (int i = 0; i < infoList.length(); i++) {
				InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(
						i);
				Property property = infoSnippet.getProperty();
				if (property != null && property.containsKey("emailbox")) {
					String emailbox = property.get("emailbox").toString();
					if (emailbox != null && !emailbox.isEmpty()
							&& emailbox.contains(addr)) {
						infos.add(infoSnippet);
					}
				}
			}
		} catch (Exception ex) {
		}
		return infos;
	}
	
	/**
	 * 分享时，将每条 isid 导出到本地路径下
	 */
	private boolean exportInfoToLocal(){
		// The loop ends early on stop but still returns true; run then checks stop itself before
		// sending.
		for( int j = 0; j < listIsid.size() && !stop; j++){
			OriLog.getLogger(this.getClass()).error("start export the " + j + " info...");
			isid = listIsid.get(j);
			// Index 0 reuses the snippet preloaded by the constructor when one exists; every other
			// index is read from the local store.
			if(j != 0 || infoSnippet == null){
				//从本地数据库读取
				List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets(
						"*", "infoid='" + DataStoreUtil.sqlEscapeSingleQuote(isid) + "'", mapTpids.get(isid));
				
				infoSnippet = (lookInfosnippets != null && !lookInfosnippets.isEmpty())
						? lookInfosnippets.get(0) : null;
			}
			// Ids with no stored snippet are skipped without error and add no title or attachment.
			if(infoSnippet == null) continue;
			// tpid is overwritten with each snippet's own time period as export proceeds.
			tpid = infoSnippet.getProperty().get("timeperiod").toString();
			mapInfoSnippet.put(isid, infoSnippet);
			listLocaltitle.add(OISEditorTool.createIsFileName(infoSnippet));
			// 生成分享用的临时文件，并将其路径加入分享文件列表
			if (!isShowStructInText) {
				// Path layout is temp-dir + "is" + separator + current millis + separator + export
				// file name; the millisecond folder keeps separate runs apart.
				StringBuilder fullPath = new StringBuilder();
				String fileName = OISEditorTool.createExportFileName(infoSnippet, isComplete);
				fullPath.append(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
				fullPath.append("is");
				fullPath.append(DordeniaDataUtils.FILE_SEPARATOR);
				fullPath.append(String.valueOf(System.currentTimeMillis()));
				fullPath.append(DordeniaDataUtils.FILE_SEPARATOR);
				File tempFile = new File(fullPath.toString());
				if(!tempFile.exists()){
					tempFile.mkdirs();
				}
				// Both the shared "is" root and the per-run folder are recorded; deleteTempFiles
				// removes directories recursively.
				tempFilePathList.add(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "is");
				tempFilePathList.add(fullPath.toString());
				fullPath.append(fileName);
				
				if(stop){
					return false;
				}
				boolean ret = false;
				// On export failure, returnmsg names the snippet and the format, and returncode
				// becomes -1, so sending is skipped.
				if (isComplete) {
					ret = OISEditorProcessor.exportInfoSnippet(infoSnippet,
							fullPath.toString());
					if (!ret) {
						returnmsg = adapter.getLocalString("ISEditor_Tip_ExportISError");
						returnmsg = String.format(returnmsg, InfoSnippetHelper
								.getLocalTitleByInfo(infoSnippet),
								adapter.getLocalString("ISEditor_ExportFormat_IS"));
					}
				} else {
					ret = OISEditorTool.exportIsByOriginalFormat(infoSnippet,
							fullPath.toString());
					if (!ret) {
						String showTextByFiletype = OISEditorTool
								.getShowTextByFiletype(infoSnippet.getProperty()
										.get("dformat").toString());
						
						returnmsg = adapter.getLocalString("ISEditor_Tip_ISNoUnstrucData");
						returnmsg = String.format(returnmsg,
								InfoSnippetHelper
								.getLocalTitleByInfo(infoSnippet),
								showTextByFiletype);
					}
				}
				if (!ret) {
					returncode = -1;
					return false;
				}
				// For ".htmlx" names, the attachment is the same path with its last extension
				// replaced by ".txt", e.g. ".../r.htmlx" becomes ".../r.txt". That file is also
				// recorded for deletion.
				if (fileName.endsWith(".htmlx")) {
					String htmlFilepath = fullPath
							.toString().substring(
									0,
									fullPath.toString()
											.lastIndexOf("."))
							+ ".txt";
					this.addFilepath(htmlFilepath);
					tempFilePathList.add(htmlFilepath);
				} else {
					this.addFilepath(fullPath.toString());
				}
			}
			OriLog.getLogger(this.getClass()).error("completed export the " + j + " info");
		}
		return true;
	}
	
	//中止分享线程
	public void stopShareThread(){
		setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
		fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorShareModel.class));
		stop = true;
	}
	
	/**
	 * Directories are deleted recursively; existing files are deleted one by one with the result
	 * logged; missing paths are ignored. The list is cleared afterwards.
	 */
	private void deleteTempFiles(){
		for(int i = 0; i < tempFilePathList.size(); i++){
			File file = new File(tempFilePathList.get(i));
			if(file.isDirectory()){
				OFileTool.deleteDirectory(tempFilePathList.get(i));
			}else if(file.exists()){
				boolean delete = file.delete();
				OriLog.getLogger(this.getClass()).info("delete temp file:" + file.getPath() + ",status:" + delete);
			}
		}
		tempFilePathList.clear();
	}

	public boolean isStart() {
		return start;
	}
	

	/**
	 * Skips duplicate paths so the same file is not attached twice.
	 */
	private void addFilepath(String path){
		if(!listFilepath.contains(path)){
			listFilepath.add(path);
		}
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public Map<String, String> getMapContactInfoid() {
		return mapContactInfoid;
	}

	public void setMapContactInfoid(Map<String, String> mapContactInfoid) {
		this.mapContactInfoid = mapContactInfoid;
	}
	
	/**
	 * Returns the live list that the worker reads, so recipients must be added to it before
	 * startShareThread.
	 */
	public List<String> getListContact() {
		return listContact;
	}

	public List<String> getListContent() {
		return listContent;
	}

	public List<String> getListFilepath() {
		return listFilepath;
	}


	public List<String> getListLocaltitle() {
		return listLocaltitle;
	}


	public boolean isShowStructInText() {
		return isShowStructInText;
	}

	public void setShowStructInText(boolean isShowStructInText) {
		this.isShowStructInText = isShowStructInText;
	}

	public String getShareNote() {
		return shareNote;
	}


	public void setShareNote(String shareNote) {
		this.shareNote = shareNote;
	}

	public boolean isBatchSend() {
		return batchSend;
	}


	public void setBatchSend(boolean batchSend) {
		this.batchSend = batchSend;
	}


	public boolean isExpByOri() {
		return expByOri;
	}


	public void setExpByOri(boolean expByOri) {
		this.expByOri = expByOri;
	}

	public List<OContactItem> getListContactItemInit() {
		return listContactItemInit;
	}

	public void setListContactItemInit(List<OContactItem> listContactItemInit) {
		this.listContactItemInit = listContactItemInit;
	}
}
