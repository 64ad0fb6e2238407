/*
 * Backs a share panel that sends information snippets to contacts, either as cloud messages or by
 * email. The constructor reads options from a params map, normalizes ids, may load default
 * recipients, and then init prepares the per-run lists. startShareThread runs ShareInfoThread. On
 * the cloud path it checks that mobile contacts have cloud accounts, exports each view (or one
 * group) to a temp file, and sends it as an attachment. On the email path it exports every snippet
 * locally, checks their total size, then mails them in one batch or once per contact. Results
 * collect in sucList, failList and two title strings, share and usage records are written, and
 * completeShare deletes temp files; the volatile stop flag lets stopShareThread end loops early
 * from another thread.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.ExplorerConstants;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.constant.SocialRecordEventType;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OISEditorShareModel extends OISEditorPanelModel {

	/**
	 * Chooses the path in ShareInfoThread.run: true takes the cloud path, false the email path.
	 */
	private boolean shareByDordenia;
	/**
	 * True exports the full format through exportInfoSnippet; false exports the original file
	 * format. It also sets share record format 0 or 1. The constructor forces it true for cloud
	 * sharing.
	 */
	private boolean isComplete;
	/**
	 * When true, all views go out as one group export and one message. run resets it when there
	 * are fewer than two views, and exportAndShareByDordenia overwrites it for each view it loads
	 * itself.
	 */
	private boolean inOneGroup = false;
	/**
	 * When true, exportInfoToLocal makes no files and only collects titles. The constructor sets
	 * it false.
	 */
	private boolean isShowStructInText;


	private List<String> listContactAccount;
	/**
	 * Recipients read by the share thread. On the cloud path, checkNoDordeniaAccountContacts may
	 * rewrite an item's account from a mobile number to a cloud user id in place.
	 */
	private List<OContactItem> listContact;


	/**
	 * Maps a contact account, as it appears in the semicolon-joined receiver string, to an info
	 * id. addUsageRecordToContact writes records only for accounts found here with a non-empty id.
	 */
	private Map<String, String> mapContactInfoid;

	/**
	 * Email attachment paths. addFilepath keeps them unique, and filePathToInfoIdMap links each
	 * path to the snippet it came from.
	 */
	private List<String> listFilepath;
	private Map<String, String> filePathToInfoIdMap;
	/**
	 * Titles without the in-content flag, joined into the mail subject and the result titles. The
	 * list below holds the in-content variants, which are joined into the mail body.
	 */
	private List<String> listLocaltitle;
	private List<String> listLocaltitleInContent;
	/**
	 * Each entry is appended to the mail body followed by a newline.
	 */
	private List<String> listContent;

	private ShareInfoThread threadShareInfo;
	/**
	 * Every export path, including the converted .txt and .xmind siblings, so that deleteTempFiles
	 * can remove them after a run.
	 */
	private List<String> tempFilePathList;

	/**
	 * Written by stopShareThread and read by the share thread between steps. volatile makes the
	 * write visible across threads without locking.
	 */
	private volatile boolean stop;
	/**
	 * Set once a run passes the account check and cleared at the end of completeShare. isStart
	 * exposes it.
	 */
	private volatile boolean start;
	/**
	 * Optional note. It becomes the cloud message description, or is appended to the mail body
	 * after two line separators.
	 */
	private String shareNote;
	/**
	 * True sends one mail to all recipients. False sends one mail per contact and stops at the
	 * first send that returns false.
	 */
	private boolean batchSend = true;

	//对外输出，默认为原始格式True/压缩格式False
	private boolean expByOri;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Platform line separator, used to put a blank line before the note in mail bodies.
	 */
	private String lineSeparator;
	/**
	 * Initial recipients, taken from params or, for a single target info, derived from that
	 * snippet's destination person.
	 */
	private List<OContactItem> listContactItemInit;

	//分享成功的信息的标题集合
	private String successTitle;
	//分享失败的信息的标题集合
	private String failTitle;

	public OISEditorShareModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> params, int widthWorkPanel, int heightWorkPanel) {
		this.editorType = editorType;
		// The "isid" option may be a list or a single string; values of any other type are
		// ignored. Either form is then replaced by transferIsids' result, so an entry like "a,b"
		// becomes two ids.
		Object objIsids = params.get("isid");
		if (objIsids != null) {
			if(objIsids instanceof ArrayList){
				this.listIsid = (List<String>) objIsids;
			}else if(objIsids instanceof String){
				this.listIsid.add(objIsids.toString());
			}
			this.listIsid = transferIsids(this.listIsid);
		}

		Object objIsViews = params.get("isviews");
		if (objIsViews != null) {
			this.listIsViews = (List<IsView>) objIsViews;
		}else{
			this.listIsViews = new ArrayList<IsView>();
		}

		log.info("ShareInfo Init" + this.listIsid.toString());

		Object objTpids = params.get("tpid");
		if (objTpids != null) {
			mapTpids = (HashMap) objTpids;
		}

		// Defaults when a key is absent: share_by_dordenia and in_one_group are false,
		// completeexport is true.
		Object objShareByDordenia = params.get("share_by_dordenia");
		if (objShareByDordenia != null) {
			shareByDordenia = (Boolean) objShareByDordenia;
		} else {
			shareByDordenia = false;
		}

		Object objInOneGroup = params.get("in_one_group");
		if (objInOneGroup != null) {
			inOneGroup = (Boolean) objInOneGroup;
		} else {
			inOneGroup = false;
		}

		Object objComplete = params.get("completeexport");
		if (objComplete != null) {
			isComplete = (Boolean) objComplete;
		} else {
			isComplete = true;
		}

		//云分享统一以全格式进行分享
		if (shareByDordenia) {
			isComplete = true;
		}
        
		// ExpByOri defaults to true, meaning original format.
		Object objExpByOri = params.get("ExpByOri");
		if (objExpByOri != null) {
			expByOri = (Boolean) objExpByOri;
		} else {
			expByOri = true;
		}

		isShowStructInText = false;

		Object objListContact = params.get("init_contactitem");
		if (objListContact != null) {
			listContactItemInit = (List<OContactItem>) objListContact;
		}

		// Derives default recipients only when the caller passes no init_contactitem key and
		// exactly one info is targeted. That means one id, or no ids and one non-group view. For
		// ids [x] this looks up infoid='x'. The snippet found stays in infoSnippet, and
		// exportInfoToLocal reuses it for the first id.
		if (!params.containsKey("init_contactitem") && (this.listIsid.size() == 1 || (this.listIsViews
				.size() == 1 && !this.listIsViews.get(0).isGroup()))) {
			List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", "infoid='"
					+ (this.listIsid.isEmpty() ? this.listIsViews.get(0).getId() : this.listIsid.get(0)) + "'", tpid, true);
			if (lookInfosnippets != null && lookInfosnippets.size() > 0) {
				infoSnippet = lookInfosnippets.get(0);

				// Mail contacts for email sharing, cloud-or-mobile contacts for cloud sharing.
				OContactChannelType channelType = OContactChannelType.MAIL;
				if (shareByDordenia) {
					channelType = OContactChannelType.CYDOWCLOUD_OR_MOBILE;
				}
				listContactItemInit = OISEditorTool.getContactItemOfDestPerson(infoSnippet,
						channelType);
			}
		}

		Object noteObj = params.get("init_note");
		if (noteObj != null) {
			shareNote = (String) noteObj;
		}

		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;

		// These collections are created here, before init, because the share thread and the
		// getters use them on both paths.
		mapContactInfoid = new HashMap<String,String>();
		rightContacts = new ArrayList<>();
		noDordeniaAccountContacts = new ArrayList<>();
		failList = new ArrayList<IsView>();
		sucList = new ArrayList<IsView>();
		continueShare = false;

		init();
	}

	/**
	 * Sets returncode and returnmsg from listIsid only. For example, a model built from isviews
	 * with no isid gets returncode -1 and the no-share-info message.
	 */
	private void init() {
		lineSeparator = System.getProperty("line.separator");
		frameTitle = adapter.getLocalString("Pips_Label_Share");

		listContactAccount = new ArrayList<String>();
		listContact = new ArrayList<OContactItem>();
		listFilepath = new ArrayList<String>();
		filePathToInfoIdMap = new HashMap<String,String>();
		listLocaltitle = new ArrayList<String>();
		listLocaltitleInContent = new ArrayList<String>();
		listContent = new ArrayList<String>();
		tempFilePathList = new ArrayList<String>();

		// Views lacking a sortnum sort after numbered ones and compare equal to each other, so
		// Collections.sort, which is stable, keeps their relative order.
		groupComparator = new Comparator<IsView>() {
			@Override
			public int compare(IsView o1, IsView o2) {
				Integer sortnum1 = (Integer) o1.get("sortnum");
				Integer sortnum2 = (Integer) o2.get("sortnum");

				if (sortnum1 != null && sortnum2 != null) {
					return sortnum1.compareTo(sortnum2);
				} else if (sortnum1 != null || sortnum2 != null) {
					// For sortnum1 null and sortnum2 3 this returns 1, so o1 sorts after o2.
					// Sortnums 2, null, 1 end up ordered as 1, 2, null.
					return sortnum1 == null ? 1 : -1;
				} else {
					return 0;
				}
			}
		};

		if (listIsid.isEmpty()) {
			this.returncode = -1;
			this.returnmsg = adapter.getLocalString("ISEditor_ShareModel_NoShareInfo");
		} else {
			this.returncode = 1;
			this.returnmsg = "";
			stop = false;
			start = false;
		}

	}

	/**
	 * Splits comma-joined ids and removes duplicates, keeping the order of first appearance. For
	 * example, ["a,b", "b,c", " "] gives [a, b, c]. Pieces are trimmed, so "a, b" yields "a" and
	 * "b". Null or empty input is returned as is.
	 */
	public List<String> transferIsids(List<String> isids){
		if(isids == null || isids.isEmpty())return isids;
		List<String> ret = new ArrayList<String>();
		for(int i = 0; i < isids.size(); i ++ ){
			String indexId = isids.get(i);
			if(indexId == null || indexId.trim().isEmpty())continue;
			indexId = indexId.trim();
			String[] splitIds = indexId.split(",");
			for(int j = 0; j < splitIds.length; j ++){
				if(splitIds[j] != null && !splitIds[j].trim().isEmpty()){
					// ret.contains is a linear scan, so the cost of removing duplicates grows with
					// the square of the id count.
					if(!ret.contains(splitIds[j].trim())){
						ret.add(splitIds[j].trim());
					}

				}
			}
		}

		return ret;
	}

	/**
	 * 通过infoId,获取infoSnippet对象
	 */
	private InfoSnippet queryInfo(String infoid) {
		return OISEditorProcessor.getInfoSnippet(infoid, "", false);
	}

	/**
	 * 获取编辑器所需的所有信息
	 */
	private void queryAllInfo() {
		// Loads snippets in listIsViews order and skips views whose lookup returns null. The group
		// cloud path sorts the views first, so the snippets follow sortnum order.
		for (int i = 0; i < listIsViews.size(); i++) {
			IsView view = listIsViews.get(i);
			infoSnippet = queryInfo(view.getId());


			if(infoSnippet != null){
				listInfoSnippet.add(infoSnippet);
				mapInfoSnippet.put(view.getId(), infoSnippet);
			}
		}
	}

	/**
	 * Exports one view (or the prepared group) and sends it by cloud message. With queryAllInfo
	 * true it loads the snippets itself: the children of a group view, sorted, or the single view.
	 * With queryAllInfo false it uses listInfoSnippet as the caller filled it, and isView is null.
	 * It returns false when there is nothing to send, a single snippet is missing, the group file
	 * is missing, or a send fails. Otherwise it returns true, with export failures recorded only
	 * in failList.
	 */
	private boolean exportAndShareByDordenia(boolean queryAllInfo, JSONObject receiver, StringBuilder receiverId, String shareRecordDestName, IsView isView) {
		boolean suc = true;
		if (queryAllInfo) {
			if (isView.isGroup()) {
				inOneGroup = true;
				List<IsView> subList = isView.getIsViews();
				// Sorts the group's own child list in place.
				Collections.sort(subList, groupComparator);


				for(int i=0;i<subList.size();i++){
					IsView view = subList.get(i);
					infoSnippet = queryInfo(view.getId());
					if(infoSnippet != null){
						listInfoSnippet.add(infoSnippet);
						mapInfoSnippet.put(view.getId(), infoSnippet);
					}
				}
			} else {
				inOneGroup = false;
				isid = isView.getId();
				infoSnippet = queryInfo(isid);
				if (infoSnippet != null) {
					listInfoSnippet.add(infoSnippet);
					mapInfoSnippet.put(isid, infoSnippet);
				}else{
					addToFailList(isView);
					return false;
				}
			}
		}

		// For example, a group whose children all fail to load returns here without adding the
		// group to failList.
		if (listInfoSnippet.isEmpty()) {
			return false;
		}

		String groupid = null;

		DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
		for (int j = 0; j < listInfoSnippet.size() && !stop; j++) {
			OriLog.getLogger(getClass()).info("start export the " + j + " info...");

			infoSnippet = listInfoSnippet.get(j);

			// Each snippet is stamped with the cloud channel and the current user's id before it
			// is exported.
			infoSnippet.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
			infoSnippet.setDeliveryChannelAccount(dordeniaCloudUser.getUserId());

			// In group mode nothing is exported per snippet. The loop only takes the group id from
			// the first serial or version group member, and that id is used later only when isView
			// is null.
			if (inOneGroup) {
				if (groupid == null) {
					if (infoSnippet.getInfoType().equals(InfoType.GROUP_SERIAL)) {
						groupid = infoSnippet.getSerialGroupId();
					} else if (infoSnippet.getInfoType().equals(InfoType.GROUP_VERSION)) {
						groupid = infoSnippet.getVersionGroupId();
					}
				}
			} else {
				String fullpath = InfoDataTransUtil.getExportFilepath(OISEditorTool.createExportFileName(infoSnippet, true));
				// The path is registered before the export so that even a partial file is deleted.
				// After a stop, the view is marked failed and skipped.
				tempFilePathList.add(fullpath);
				if (stop) {
					addToFailList(isView);
					continue;
				}
				boolean ret = false;
				ret = OISEditorProcessor.exportInfoSnippet(infoSnippet, fullpath);

				File tempFile = new File(fullpath);
				// Success needs both the export result and the file existing on disk.
				if (ret && tempFile.exists()) {
			
					List<TransMessageAttachment> listAtts = new ArrayList<TransMessageAttachment>();
					TransMessageAttachment att = new TransMessageAttachment(null, infoSnippet.getId(), infoSnippet.getLocaltitle(), tempFile.length(), fullpath);
					listAtts.add(att);
					addFilepath(fullpath);

					OriLog.getLogger(getClass()).info("completed export the " + j + " info");

					// A failed send returns at once, so this view gets no social or share records.
					// Callers clear listInfoSnippet before each single-view call, so the view is
					// added to sucList once.
					boolean send = sendMsgByCloud(infoSnippet, receiver, receiverId, listAtts);
					if(!send){
						addToFailList(isView);
						return false;
					}
					
					sucList.add(isView);
				} else {
					
					addToFailList(isView);
				}
			}
		}


		if (inOneGroup) {
			IsView groupView = isView;
			// When the caller passes null, the group view is looked up by the group id taken from
			// the snippets. If none is found, the method returns false.
			if (isView == null && groupid != null) {
				List<IsView> groupViews = OISEditorProcessor
						.getGroupIsViews(Arrays.asList(groupid));
				if (groupViews != null && !groupViews.isEmpty()) {
					groupView = groupViews.get(0);
				}

			}

			if (groupView == null) {
				return false;
			}

			String fileName = OISEditorTool.createInfoGroupExportFileName(groupView.get("localtitle")
					.toString());
			String fullpath = InfoDataTransUtil.getExportFilepath(fileName);
			tempFilePathList.add(fullpath);
			
			if (isView == null) {
				// For a looked-up group, the selected views are appended to its child list before
				// the group export.
				groupView.getIsViews().addAll(listIsViews);
			}

			// The export's return value is not used; whether the file exists decides success.
			OISEditorProcessor.exportGroupInfoSnippets(groupView, listInfoSnippet, fullpath);
			File tempFile = new File(fullpath);
			if (!tempFile.exists()) {
				addToFailList(groupView);
				return false;
			}
			List<TransMessageAttachment> listAtts = new ArrayList<TransMessageAttachment>();
			TransMessageAttachment att = new TransMessageAttachment(null, groupView.getId(), groupView
					.get("localtitle").toString(), tempFile.length(), fullpath);
			listAtts.add(att);
			addFilepath(fullpath);

			boolean send = sendMsgByCloud(groupView, receiver, receiverId, listAtts);
			if(!send){
				addToFailList(groupView);
				return false;
			}

			sucList.add(groupView);
		}

		// Clears the flag only when this call set it from a group view, so the caller's next view
		// starts fresh.
		if (inOneGroup && queryAllInfo) {
			inOneGroup = false;
		}
		// The social record and a share record for every loaded snippet are written even if some
		// exports failed. isid is set first because addShareRecord keys the record by that field.
		String socialRecordId = addSocialRecordByDordeniaCloud();
		TimePeriod tp = null;
		for (int j = 0; j < listInfoSnippet.size(); j++) {
			isid = listInfoSnippet.get(j).getId();
			log.info("Add ShareRecordByDordenia to info,isid:" + isid);
			addShareRecord(listInfoSnippet.get(j), shareRecordDestName, ChannelType.CYDOWCLOUD, socialRecordId);
			log.info("Completed Add ShareRecordByDordenia to info,isid:" + isid);

		}

		return suc;
	}

	
	/**
	 * Ignores null and views already present, as judged by equals.
	 */
	private void addToFailList(IsView isview) {
		if (isview != null && !failList.contains(isview)) {
			failList.add(isview);
		}
	}
	
	/**
	 * Prepares the email share: it loads the snippets for listIsid, checks their summed "dsize"
	 * against the email size limit, then exports each one and registers its attachment path. For
	 * the first id it reuses infoSnippet when already set. With sizes 3 and 4 and a limit of 5 it
	 * returns false before any export, without touching returnmsg.
	 */
	private boolean exportInfoToLocal() {
		long totalSize = 0;
		for (int i = 0; i < listIsid.size() && !stop; i++) {
			isid = listIsid.get(i);
			if (i != 0 || infoSnippet == null) {
				infoSnippet = queryInfo(isid);
			}
			if (infoSnippet != null) {
				Object objSize = infoSnippet.getMainstruct().get("dsize");
				if (objSize != null) {
					totalSize = totalSize + Long.parseLong(objSize.toString());
				}
				listInfoSnippet.add(infoSnippet);
				mapInfoSnippet.put(isid, infoSnippet);
			}
		}

		ChannelType channelType = ChannelType.EMAIL;
        long maxSize = InfoDataTransUtil.getShareMaxSize(channelType);
		if (totalSize > maxSize) {
			return false;
		}

		// 分享数据准备
		for (int j = 0; j < listInfoSnippet.size() && !stop; j++) {
			OriLog.getLogger(getClass()).info("start export the " + j + " info...");

			infoSnippet = listInfoSnippet.get(j);
			// Two titles per snippet: the false-flag one feeds the subject and the true-flag one
			// feeds the body.
			listLocaltitle.add(OISEditorTool.createIsFileName(infoSnippet, false));
			listLocaltitleInContent.add(OISEditorTool.createIsFileName(infoSnippet, true));

			if (!isShowStructInText) {
				String fileName = OISEditorTool.createExportFileName(infoSnippet, isComplete);
				String fullpath = InfoDataTransUtil.getExportFilepath(fileName);
				tempFilePathList.add(fullpath);
				if (stop) {
					continue;
				}
				boolean ret = false;
				// Both branches set returnmsg on failure. The full-format message names the IS
				// format; the original-format message names the file type derived from the
				// "dformat" property, or from an empty string when that property is absent.
				if (isComplete) {
					infoSnippet.setDeliveryChannelType(ChannelType.EMAIL);
					infoSnippet.setDeliveryChannelAccount(OISEditorProcessor
							.getDefaultEMailAccount());
					ret = OISEditorProcessor.exportInfoSnippet(infoSnippet, fullpath);
					if (!ret) {
						returnmsg = adapter.getLocalString("ISEditor_Tip_ExportISError");
						returnmsg = String.format(returnmsg, InfoSnippetHelper
								.getLocalTitleByInfo(infoSnippet), adapter
								.getLocalString("ISEditor_ExportFormat_IS"));
					}
				} else {
					ret = OISEditorTool.exportIsByOriginalFormat(infoSnippet, fullpath);
					if (!ret) {
						Property property = infoSnippet.getProperty();
						String dformat = "";
						if (property != null && property.get("dformat") != null) {
							dformat = property.get("dformat").toString();
						}
                   
						String filetype = OISEditorTool.getFileTypeByName(dformat);
						String showTextByFiletype = OISEditorTool.getShowTextByFiletype(filetype);
						returnmsg = adapter.getLocalString("ISEditor_Tip_ISNoUnstrucData");
						returnmsg = String.format(returnmsg, InfoSnippetHelper
								.getLocalTitleByInfo(infoSnippet), showTextByFiletype);
					}
				}

				if (ret) {
					// For these two formats the attached path is the sibling with another
					// extension, for example "/tmp/a.htmlx" gives "/tmp/a.txt". That path is added
					// to the temp list too.
					if(fileName.endsWith(".htmlx")){
						  String htmlFilepath = fullpath.substring(0, fullpath.lastIndexOf("."))+".txt";
						  addFilepath(htmlFilepath, infoSnippet.getId());
						  tempFilePathList.add(htmlFilepath);
				    }else if(fileName.endsWith(".cymind")){
					      String htmlFilepath = fullpath.substring(0, fullpath.lastIndexOf("."))+".xmind";
						  addFilepath(htmlFilepath, infoSnippet.getId());
						  tempFilePathList.add(htmlFilepath);
					}else{
						addFilepath(fullpath, infoSnippet.getId());
					}
				} else {
					// The first failed export ends the preparation with returncode -1 and the
					// message set above.
					returncode = -1;
					return false;
				}
			}
			OriLog.getLogger(getClass()).info("completed export the " + j + " info");
		}
		return true;

	}

	private List<OContactItem> rightContacts;
	/**
	 * Filled by checkNoDordeniaAccountContacts and readable through its getter after event 17.
	 */
	private List<OContactItem> noDordeniaAccountContacts;
	/**
	 * When true, the next run skips the account check. It is set through setContinueShare.
	 */
	private boolean continueShare;

	private Comparator<IsView> groupComparator;
	private List<IsView> listIsViews;
	/**
	 * Both lists are cleared at the start of each run and stay filled after completeShare, so
	 * listeners can read the results.
	 */
	private List<IsView> failList;
	private List<IsView> sucList;

	/**
	 * 获取该联系人对象
	 */
	private OContactItem getContactItemByMobile(String mobile, List<OContactItem> items) {
		// Returns the first item whose account equals the number, or null.
		for (OContactItem item : items) {
			if (item.getContactAccount().equals(mobile)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Returns true when no contact needs a cloud account or every mobile contact has one.
	 * Otherwise it fills noDordeniaAccountContacts and fires event 17. Contacts that are not mobile
	 * are never flagged.
	 */
	public boolean checkNoDordeniaAccountContacts(List<OContactItem> items) {
		noDordeniaAccountContacts.clear();
		List<OContactItem> mobileContacts = OContactEditorUtil.getMobileContacts(items);
		if (mobileContacts.isEmpty()) {
			return true;
		}

		List<SocialUser> cloudUsers = OContactEditorUtil.queryUsersFromCloudByContacts(mobileContacts);
		if(cloudUsers.isEmpty()){
			noDordeniaAccountContacts.addAll(mobileContacts);
			fireISEditorModelChanged(new ISEditorModelChangeEvent(17, this));
			return false;
		}

		// errContacts are the mobile contacts whose number is not among the cloud users' mobiles.
		List<String> hasIdMobiles = cloudUsers.stream().map(SocialUser::getMobile).collect(Collectors.toList());
		List<OContactItem> errContacts = OContactEditorUtil.getNoDordeniaAccountContacts(mobileContacts, hasIdMobiles);

		// Rewrites matching accounts from mobile numbers to cloud user ids in place, even when the
		// check fails, so the receiver map built later is keyed by user id.
		for (SocialUser user : cloudUsers) {
			OContactItem item = getContactItemByMobile(user.getMobile(), items);
			if (item != null) {
				item.setContactAccount(user.getUserId());
			}
		}

		if (errContacts.isEmpty()) {
			return true;
		} else {
			noDordeniaAccountContacts.addAll(errContacts);
			fireISEditorModelChanged(new ISEditorModelChangeEvent(17, this));
			return false;
		}
	}

	public void startShareThread() {
		// Resets stop so that an earlier cancel does not end the new run at once.
		stop = false;
		threadShareInfo = new ShareInfoThread();
		threadShareInfo.setName("ShareInfoThread");
		threadShareInfo.start();
	}

	/**
	 * 分享线程
	 */
	class ShareInfoThread extends Thread {
		@Override
		public void run() {
			OriLog.getLogger(getClass()).info("Start ShareInfoThread...");
			setReturnmsg(adapter.getLocalString("ISEditor_ShareModel_Sending"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorShareModel.this));
			failList.clear();
			sucList.clear();

			StringBuilder receiverId = new StringBuilder();

			if (shareByDordenia) {
				if (!continueShare) {
					boolean checkRet = checkNoDordeniaAccountContacts(listContact);
					OriLog.getLogger(getClass()).info("checkNoDordeniaAccountContacts over");
					if (!checkRet) {
						OriLog.getLogger(getClass()).info("Has NoDordeniaAccountContacts");
						return;
					}
				}

				start = true;
		
				JSONObject receiverObj = new JSONObject();
				StringBuilder contact = new StringBuilder();
				try {
					for (int i = 0; i < listContact.size(); i++) {
						OContactItem to = listContact.get(i);

						// An empty name falls back to the account.
						if (to.getName() == null || to.getName().isEmpty()) {
							to.setName(to.getContactAccount());
						}
						String name= to.getName();
						String id = to.getContactAccount();
						// isNull is true for an id not yet present, so duplicate accounts are
						// added once. For example, accounts u1, u2, u1 give receiverId "u1;u2". A
						// JSON error is logged and the receivers built so far are kept.
						if(receiverObj.isNull(id)){
							if(receiverId.length() > 0){
								 receiverId.append(";");
								 contact.append(";");
							}
							receiverId.append(id);
							 receiverObj.put(id, name);            
							contact.append(InfoDataTransUtil.appendCloudNameAndAddress(listContact.get(i)));
						}
						
					}
				}catch(Exception e){
					log.error(OriLog.logStack(e));
				}
				
				    // A group needs at least two views; otherwise each view is sent separately.
				    if(inOneGroup && listIsViews.size()<2){
				    	inOneGroup = false;
				    }
				
					if (inOneGroup) {
						Collections.sort(listIsViews, groupComparator);
						queryAllInfo();
					    exportAndShareByDordenia(false, receiverObj, receiverId, contact.toString(), null);
					 
					}else{
						// listInfoSnippet is cleared before each call so that each call handles
						// only that view's snippets. A stop ends the loop before the next view.
						IsView isView = null;
						for (int i = 0; i < listIsViews.size() && !stop ; i++) {
							 isView = listIsViews.get(i);
							 listInfoSnippet.clear();
							 exportAndShareByDordenia(true, receiverObj, receiverId, contact.toString(), isView);
						}
					}

			
				// Usage records are written only if at least one send succeeded.
				if (!sucList.isEmpty()) {
					addUsageRecordToContact(receiverId.toString(), ChannelType.CYDOWCLOUD);
				}

				// Replaces the title set by sendMsgByCloud. With no failures every view's title
				// goes to successTitle; otherwise the failed titles go to failTitle and
				// successTitle keeps its last value.
				listLocaltitle.clear();
				if (failList.isEmpty()) {
					for(int i=0;i<listIsViews.size();i++){
						listLocaltitle.add(listIsViews.get(i).get("localtitle").toString());
					}
					successTitle = Utils.changeListToString(listLocaltitle, "", ",");
				} else {
					for(int i=0;i<failList.size();i++){
						listLocaltitle.add(failList.get(i).get("localtitle").toString());
					}
					failTitle = Utils.changeListToString(listLocaltitle, "", ",");
				}

			} else {

				start = true;

				OriLog.getLogger(getClass()).info("Export Info to local...");

				boolean exportInfoToLocal = exportInfoToLocal();
				OriLog.getLogger(getClass()).info("Completed export Info to local");

				// A stop or a failed preparation still runs completeShare so temp files are
				// deleted and listeners are told.
				if (stop || !exportInfoToLocal) {
					completeShare();
					return;
				}

				if (batchSend) {// 批量发送
					StringBuilder contact = new StringBuilder();
					// Joins accounts and display entries with ";" and no trailing separator. For
					// example, accounts x@a and y@b give "x@a;y@b".
					for (int i = 0; i < listContact.size(); i++) {
						OContactItem to = listContact.get(i);
						String id = to.getContactAccount();
						receiverId.append(id);
						contact.append(InfoDataTransUtil.appendEmailNameAndAddress(listContact.get(i)));
						if(i < listContact.size()-1){
							contact.append(";");
							receiverId.append(";");
						}
					}
					
					sendMsgByEmail(contact.toString(), receiverId.toString());
				} else {
					// null contacts are skipped, and the loop breaks when a send returns false.
					for (int i = 0; i < listContact.size() && !stop; i++) {
						OContactItem contact = listContact.get(i);
						if (contact != null) {
							boolean sendMsg = sendMsgByEmail(InfoDataTransUtil.appendEmailNameAndAddress(contact), contact.getContactAccount());
							if(!sendMsg)break;
						}
					}
				}
			}
			completeShare();
		}

	}

	/**
	 * Deletes temp files and clears the per-run lists, then fires event code 1, and only then
	 * clears start. Listeners therefore see isStart true while the event is handled. listContact,
	 * failList, sucList and the title strings are left as they are.
	 */
	private void completeShare() {
		// 删除临时文件
		log.info("Start delete temp file...");
		deleteTempFiles();
		listLocaltitle.clear();
		listLocaltitleInContent.clear();
		listContent.clear();
		listInfoSnippet.clear();
		listFilepath.clear();
		filePathToInfoIdMap.clear();
		log.info("delete temp file over");

		log.info("CompleteShare and fire page ISEditorModelChangeEvent.COMPLETED...");
		fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
		start = false;
	
	}

	/**
	 * 通过Cydow分享
	 */
	private boolean sendMsgByCloud(Object sendObj, JSONObject receiver, StringBuilder receiverId,
			List<TransMessageAttachment> attachments) {
		// Both titles are reset so that they describe only this send.
		successTitle = null;
		failTitle = null;
		try {
			log.info("Start Append Dordenia TransMsg Content...");

			// 创建推送消息
			TransMessage message = new TransMessage();

			DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
			message.setSubject(InfoDataTransUtil.getShareDataSubject(sendObj));
			message.setChannel("explorer");
			message.setSenderId(dordeniaCloudUser.getUserId());
			// 发送人信息
			JSONObject senderObj = new JSONObject();
			// The sender is sent as a one-entry map from the user id to the full name.
			senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
			message.setSender(senderObj);
			message.setMsgVersion("0.4");
			message.setReceiverId(receiverId.toString());
			message.setReceiver(receiver);
			if (getShareNote() != null && !getShareNote().isEmpty()) {
				message.setDescription(getShareNote());// 留言
			}

			JSONObject body = InfoDataTransUtil.getShareDataBody(sendObj);
			message.setBody(body);
			message.setAttachments(attachments);
			message.setExtra(InfoDataTransUtil.getShareDataExtra(sendObj));
            
			// The stop check comes after the message is built and before it is sent, so a cancel
			// here skips the network call.
			if (stop) {
				return false;
			}

			log.info("Begin ShareInfo by dordenia");
			String messageId = TransmitService.getInstance().sendMessage(message);

			if (messageId != null && !messageId.isEmpty()) {
				log.info("ShareInfoByDordenia Success");
			} else {
				log.error("ShareInfoByDordenia Failed");
			}
			
			StringBuilder titles = new StringBuilder();
			if (!listLocaltitle.isEmpty()) {
				for (int j = 0; j < listLocaltitle.size(); j++) {
					titles.append(listLocaltitle.get(j));
					if (j != listLocaltitle.size() - 1) {
						titles.append(",");
					}
						
				}
			}

			// An empty or null message id counts as failure. The titles are joined with commas.
			if (messageId == null ||  messageId.isEmpty()) {
				failTitle = titles.toString();
				return false;
			}else{
				successTitle = titles.toString();
			}
			
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
		log.info("Completed ShareInfoByDordenia");
		return true;
	}

	/**
	 * Sends one mail through OISEditorProcessor.shareInfoSnippet. On success it marks every view
	 * succeeded, writes the social record, share records and usage records; on failure it marks
	 * every view failed. It returns false only when stop is set before sending; a send failure or
	 * a JSON error still returns true.
	 */
	private boolean sendMsgByEmail(String contact, String receiverId) {
		successTitle = null;
		failTitle = null;
		try {
			log.info("Start Append Mail Msg Content...");
			JSONObject mailData = new JSONObject();
			String loginname = PipsUserManageService.getInstance().getCurrentUser().getFullName();
			mailData.put("destpersonname", contact);
			setReturnmsg(adapter.getLocalString("ISEditor_ShareModel_Sending"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-5, this));

			StringBuilder title = new StringBuilder();
			if (!listLocaltitle.isEmpty()) {
				for (int j = 0; j < listLocaltitle.size(); j++) {
					title.append(listLocaltitle.get(j));
					if (j != listLocaltitle.size() - 1) {
						title.append("，");
					}
				}
			}
			// Subject form is "<sender>：<titles>", with the titles joined by a fullwidth comma.
			String localTitle = loginname + "：" + title;
			mailData.put("localtitle", localTitle);

			StringBuilder content = new StringBuilder();
			// The builder is reused for the body titles, so it is emptied first.
			title.delete(0, title.length());
			if (!listLocaltitleInContent.isEmpty()) {
				for (int j = 0; j < listLocaltitleInContent.size(); j++) {
					title.append(listLocaltitleInContent.get(j));
					if (j != listLocaltitleInContent.size() - 1) {
						title.append("，");
					}
				}
			}
			content.append(String.format(adapter.getLocalString("ISEditor_ShareModel_MailContent"),
					loginname, title.toString()));
			if (getShareNote() != null && !getShareNote().isEmpty()) {// 留言
				content.append(lineSeparator);
				content.append(lineSeparator);
				content.append(getShareNote());// 留言
			}

			if (!listContent.isEmpty()) {
				for (int j = 0; j < listContent.size(); j++) {
					content.append(listContent.get(j));
					content.append("\n");
				}
			}
			mailData.put("dcontent", content.toString());

			if (!listFilepath.isEmpty()) {
				// The file list is a new copy, so clearing listFilepath in completeShare leaves it
				// unchanged; the path map is passed as the same object.
				mailData.put("filelist", new ArrayList<String>(listFilepath));
				mailData.put("filetoinfomap", filePathToInfoIdMap);
			}

			if (stop) {
				return false;
			}

			log.info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");

			boolean shareInfo = OISEditorProcessor.shareInfoSnippet(mailData);

		
			
			if (shareInfo) {
				log.info("ShareInfo Success");
				for (IsView view : listIsViews) {
					if (!sucList.contains(view)) {
						sucList.add(view);
					}
				}
				boolean addInfoViews = sucList.isEmpty();
				String socialRecordId = addSocialRecordByEmail();
				TimePeriod tp = null;
				for (int j = 0; j < listInfoSnippet.size(); j++) {
					isid = listInfoSnippet.get(j).getId();
					log.info("Add ShareRecord to info,isid:" + isid);
					// In per-contact mode this block runs once per contact, so each snippet gets
					// one share record per contact.
					addShareRecord(listInfoSnippet.get(j), contact, ChannelType.EMAIL, socialRecordId);
					log.info("Completed Add ShareRecord to info,isid:" + isid);
					
					// The fallback only applies when there are no views; then every snippet is
					// added once.
					if(addInfoViews){
						sucList.add(OISEditorProcessor.transformInfoSnippet(listInfoSnippet.get(j)));
					}
				}
				addUsageRecordToContact(receiverId, ChannelType.EMAIL);
			} else {
				log.error("ShareInfo Failed");
				for (IsView view : listIsViews) {
					addToFailList(view);
				}
				// When there are no views, each snippet is converted to a view and added once,
				// matching the success branch.
				boolean addInfoViews = failList.isEmpty();
				for (int j = 0; j < listInfoSnippet.size(); j++) {	
					if(addInfoViews){
						failList.add(OISEditorProcessor.transformInfoSnippet(listInfoSnippet.get(j)));
					}
			
				}
			}
            
			StringBuilder titles = new StringBuilder();
			if (!listLocaltitle.isEmpty()) {
				for (int j = 0; j < listLocaltitle.size(); j++) {
					titles.append(listLocaltitle.get(j));
					if (j != listLocaltitle.size() - 1) {
						titles.append(",");
					}
						
				}
			}
			if (shareInfo) {
				successTitle = titles.toString();
			} else {
				failTitle = titles.toString();
			}
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		log.info("Completed ShareInfo");
		return true;
	}

	public String getSuccessTitle() {
		return successTitle;
	}

	public String getFailTitle() {
		return failTitle;
	}

	/**
	 * Posts a text notification to the message center. It carries the titles, the receivers and
	 * code 0 for success or -1 for failure, and a command naming the OriChannel app with params
	 * [false]. Any exception is logged and swallowed.
	 */
	public void notifyShareResult(String titles, String receivers, boolean isSuc) {
		try {
			Message message = new Message();
			message.setModuleId("OriExplorer");
			message.setGroupId(3);
			message.setBizType(ExplorerConstants.MSGCENTER_BTYPE_SHARE);
			message.setSource("OriExplorer");
			message.setDestination("System");
			message.setDataType(0);// Text
			message.getBroadcastPolicy().setType(0);// 不广播到整个平台
			message.getNotifyUserPolicy().setType(2);// 到指定用户
			// 设置数据内容
			JSONObject content = new JSONObject();
			content.put("titles", titles);
			content.put("receivers", receivers);
			content.put("code", isSuc ? 0 : -1);
			message.setTitle(isSuc ? "success" : "fail");
			message.setContent(content.toString());

			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			params.put(Boolean.FALSE);
			command.put("appname", "OriChannel");
			command.put("params", params);
			command.put("action", "");
			command.put("openflag", true);
			message.setCommand(command.toString());

			MessageCenter.getInstance().sendMessage(message);

		} catch (Exception ex) {
			OriLog.getLogger(OISEditorShareModel.class).error(ex);
		}
	}

	/**
	 * 记录cydow云分享活动
	 */
	private String addSocialRecordByDordeniaCloud() {
		// Requires a non-empty listInfoSnippet because of get(0); exportAndShareByDordenia checks for
		// this before calling.
		StringBuilder localtitle = new StringBuilder(String.format(
				adapter.getGlobalString("SocialRecord_ShareByCloud_Title"), listInfoSnippet.get(0)
						.getLocaltitle()));
		// More than one snippet appends a suffix. For example, three snippets give the first title
		// plus the appended text.
		if (listInfoSnippet.size() > 1) {
			localtitle.append(adapter.getGlobalString("SocialRecord_ShareByCloud_TitleAppend"));
		}

		return SocialRecordManager.getInstance().createSocialRecordInfo(
				localtitle.toString(), SocialRecordEventType.SHARE_INFO, null, listContact, "", "");
	}

	/**
	 * 记录邮箱分享信息的活动
	 */
	private String addSocialRecordByEmail() {
		// Uses only the first snippet's title and adds no suffix for more items. It is reached
		// only after a successful mail.
		StringBuilder localtitle = new StringBuilder(String.format(
				adapter.getGlobalString("SocialRecord_ShareByEmail_Title"), listInfoSnippet.get(0)
						.getLocaltitle()));
		return SocialRecordManager.getInstance().createSocialRecordInfo(
				localtitle.toString(), SocialRecordEventType.EMAIL, null, listContact, "", "");
	}

	/**
	 * 记录基础分享记录
	 */
	private void addShareRecord(InfoSnippet info, String contact, ChannelType channelType, String socialRecordId) {
		// The record is stored under the isid field, not info.getId(), so callers set isid first.
		// A channel other than email or cloud leaves the share channel unset. The three properties
		// are copied only when present.
		ShareRecord record = new ShareRecord();
		record.setPersonname(contact);
		record.setLabeltime(new Date());
		if (channelType.equals(ChannelType.EMAIL)) {
			record.setSharechannel(adapter.getLocalString("ISEditor_ChannelType_Email"));
		} else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
			record.setSharechannel(adapter.getLocalString("ISEditor_Channel_DordeniaCloud"));
		}
		if (info.getProperty().get("applyevent") != null) {
			record.setApplyevent((String) info.getProperty().get("applyevent"));
		}
		if (info.getProperty().get("applyproc") != null) {
			record.setApplyproc((String) info.getProperty().get("applyproc"));
		}
		if (info.getProperty().get("destorganization") != null) {
			record.setDestorganization((String) info.getProperty().get("destorganization"));
		}
		if (isComplete) {
			record.setShareFormat(0);
		} else {
			record.setShareFormat(1);
		}

		OISEditorProcessor.addIsShareRecord(isid, record);

		if (socialRecordId != null && !socialRecordId.isEmpty()) {
			SocialRecordManager.getInstance().addPrimarySlaveryRelation(socialRecordId, isid);
		}
	}

	/**
	 * 记录联系人分享信息的活动
	 */
	private void addUsageRecordToContact(String contactAccount, ChannelType channelType) {
		// Splits the ";" list and writes one record per account that maps to a non-empty info id.
		// For example, "u1;u2" with only u2 mapped writes one record.
		if (contactAccount == null || contactAccount.isEmpty()) {
			return;
		}
		String[] contacts = contactAccount.split(";");

		// The properties come from the current infoSnippet field, the last one processed, and are
		// the same for every contact.
		InfoSnippet curInfoSnippet = infoSnippet;

		String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
		for (int i = 0; i < contacts.length; i++) {
			if (mapContactInfoid.containsKey(contacts[i])) {
				String infoid = mapContactInfoid.get(contacts[i]);
				if (infoid == null || infoid.isEmpty()) {
					continue;
				}

				UseRecord userecord = new UseRecord();
				userecord.setDestpersonname(cydowuser);
				if (channelType.equals(ChannelType.EMAIL)) {
					userecord.setSyscall(SysCallType.SYSTEM_1_EMAIL_SHARE_INFO);
				} else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
					userecord.setSyscall(SysCallType.SYSTEM_2_CLOUD_SHARE_INFO);
				}

				userecord.setIsid(infoid);
				userecord.setLabeltime(new Date());
				if (curInfoSnippet != null) {
					if (curInfoSnippet.getProperty().get("applyevent") != null) {
						userecord.setApplyevent((String) curInfoSnippet.getProperty().get(
								"applyevent"));
					}
					if (curInfoSnippet.getProperty().get("applyproc") != null) {
						userecord.setApplyproc((String) curInfoSnippet.getProperty().get("applyproc"));
					}
					if (curInfoSnippet.getProperty().get("destorganization") != null) {
						userecord.setDestorganization((String) curInfoSnippet.getProperty().get(
								"destorganization"));
					}
				}
				userecord.setUseFormat(0);
				OISEditorProcessor.addIsLocalRecord(infoid, userecord);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static List<InfoSnippet> getInfoByContact(String name, String addr) {
		List<InfoSnippet> infos = new ArrayList<>();
		try {
			String condition = "localtitle = '" + DataStoreUtil.sqlEscapeSingleQuote(name)
					+ "' and property like '%" + DataStoreUtil.sqlEscapeSingleQuote(addr)
					+ "%' and fullpathlist like '%[2002]%' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			Info.put("fieldlists", "*");
			Info.put("tpid", "");
			JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets",
					Info, true);
			for (int i = 0; i < infoList.length(); i++) {
				InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
				Property property = infoSnippet.getProperty();
				if (property != null && property.containsKey("emailbox")) {
					String emailbox = property.get("emailbox").toString();
					if (emailbox != null && !emailbox.isEmpty() && emailbox.contains(addr)) {
						infos.add(infoSnippet);
					}
				}
			}
		} catch (Exception e) {

		}
		return infos;
	}

	/**
	 * 停止分享
	 */
	public void stopShareThread() {
		// The message and event are fired before stop is set. The flag takes effect only at the
		// share thread's next check, so a send already in progress finishes.
		setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
		fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorShareModel.class));

		stop = true;
	}

	private void deleteTempFiles() {
		// Directories are deleted recursively and files one by one with the result logged; missing
		// paths are skipped. The list is emptied afterwards.
		for (int i = 0; i < tempFilePathList.size(); i++) {
			File file = new File(tempFilePathList.get(i));
			if (file.isDirectory()) {
				OFileTool.deleteDirectory(tempFilePathList.get(i));
			} else if (file.exists()) {
				boolean delete = file.delete();
				OriLog.getLogger(getClass()).info(
						"delete temp file:" + file.getPath() + ",status:" + delete);
			}
		}
		tempFilePathList.clear();
	}

	public boolean isStart() {
		return start;
	}

	private void addFilepath(String path) {
		addFilepath(path, null);
	}

	/**
	 * A duplicate path is ignored and keeps its first info id. A null info id, as on the cloud
	 * path, adds no map entry.
	 */
	private void addFilepath(String path, String infoId) {
		if (!listFilepath.contains(path)) {
			listFilepath.add(path);
			if (infoId != null) {
				filePathToInfoIdMap.put(path, infoId);
			}
		}
	}

	/**
	 * Returns the live list, which is cleared at the next account check.
	 */
	public List<OContactItem> getNoDordeniaAccountContacts() {
		return noDordeniaAccountContacts;
	}

	public boolean isContinueShare() {
		return continueShare;
	}

	public void setContinueShare(boolean continueShare) {
		this.continueShare = continueShare;
	}

	public boolean isComplete() {
		return isComplete;
	}

	/**
	 * Changes both the export format and the share record format. Unlike the constructor, it does
	 * not force true for cloud sharing.
	 */
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public Map<String, String> getMapContactInfoid() {
		return mapContactInfoid;
	}

	/**
	 * Replaces the map addUsageRecordToContact reads; it should be set before the run that needs
	 * it.
	 */
	public void setMapContactInfoid(Map<String, String> mapContactInfoid) {
		this.mapContactInfoid = mapContactInfoid;
	}

	public List<String> getListContactAccount() {
		return listContactAccount;
	}

	public boolean isShareByDordenia() {
		return shareByDordenia;
	}

	/**
	 * Picks the path for the next run; isComplete is not recomputed.
	 */
	public void setShareByDordenia(boolean shareByDordenia) {
		this.shareByDordenia = shareByDordenia;
	}

	public List<OContactItem> getListContact() {
		return listContact;
	}

	/**
	 * The share thread reads this list, so it should be replaced before startShareThread.
	 */
	public void setListContact(List<OContactItem> listContact) {
		this.listContact = listContact;
	}
	
	public List<IsView> getFailList() {
		return failList;
	}

	public List<IsView> getSucList() {
		return sucList;
	}

	public List<IsView> getListIsViews() {
		return listIsViews;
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
