/*
 * Holds the state of an info-sharing panel and runs one share on a background thread, sending the
 * chosen infos either through the cloud transmit service or by email. The constructor reads the
 * caller's parameter map into flags and id lists and then calls init, which creates the working
 * lists and sets returncode to 1, or to -1 when no info id was given. startShareThread launches
 * ShareInfoThread, whose run method picks a path from shareByDordenia. The cloud path checks
 * recipients, then exports each item or one group file to a temporary folder and sends it as a
 * message. The email path exports everything first and then sends one mail to all contacts or one
 * mail per contact. Both paths fill sucList and failList and report progress through
 * fireISEditorModelChanged, while the volatile stop flag, set by stopShareThread from another
 * thread, is polled between steps.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.InfoType;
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
import com.dordenia.framework.utils.DordeniaDataUtils;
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

/**
 * Inherited fields such as listIsid, mapTpids, tpid, infoSnippet, listInfoSnippet, mapInfoSnippet,
 * isid, returncode and returnmsg serve as working state shared between the constructor and the
 * share thread.
 */
public class OISEditorShareModel extends OISEditorPanelModel {

	/**
	 * Chooses the cloud path in ShareInfoThread when true and the email path when false; when
	 * true, the constructor also forces isComplete to true.
	 */
	private boolean shareByDordenia;
	/**
	 * True exports the full info format and false the original-format file; addShareRecord stores
	 * it as share format 0 or 1.
	 */
	private boolean isComplete;
	/**
	 * When true, the infos are exported together as one group file instead of one file each. The
	 * cloud path resets it to false for fewer than two selected views, and
	 * exportAndShareByDordenia sets it for each view it loads.
	 */
	private boolean inOneGroup = false;
	/**
	 * The constructor sets it to false. While it is false, exportInfoToLocal writes export files
	 * to attach; when it is set true through the setter, file export is skipped entirely.
	 */
	private boolean isShowStructInText;

	private List<String> listContactAccount;// 要接收的联系人Account
	private List<OContactItem> listContact;// 要接收的联系人
	/**
	 * addUsageRecordToContact looks up each account from the ;-joined receiver list here; an
	 * account that is missing from the map or maps to an empty id gets no usage record.
	 */
	private Map<String, String> mapContactInfoid;// 传阅时联系人与infoid的对应关系
	/**
	 * Filled only through addFilepath, so each path appears once; it becomes the mail attachment
	 * list.
	 */
	private List<String> listFilepath; // 要发送出去的文件路径
	/**
	 * The email path fills it with one file name per info. The cloud path clears it after sending
	 * and refills it with view titles for successTitle or failTitle.
	 */
	private List<String> listLocaltitle;// 发送出去的文件名称
	/**
	 * Holds the names built with the true flag of createIsFileName; they are joined into the mail
	 * body rather than the subject.
	 */
	private List<String> listLocaltitleInContent;// 发送出去的文件名称
	/**
	 * Each entry is appended to the mail body followed by a newline.
	 */
	private List<String> listContent;// 要发送出去的内容

	private ShareInfoThread threadShareInfo;
	/**
	 * Every folder and extra file created for export. deleteTempFiles removes each entry and then
	 * clears the list.
	 */
	private List<String> tempFilePathList;
	/**
	 * Volatile because stopShareThread sets it from the caller's thread while the share thread
	 * polls it between exports and before each send; only init resets it to false.
	 */
	private volatile boolean stop;
	/**
	 * Set true once a run is past its recipient check; completeShare sets it back to false.
	 */
	private boolean start;
	private String shareNote;
	/**
	 * Only the email path reads this; the cloud path sends each item to all receivers at once.
	 */
	private boolean batchSend = true; // 是否一次性发送给所有接收人,默认一次性发送(false 需要每个接收人单独发送)
	/**
	 * Parsed from the ExpByOri parameter and exposed by a getter and a setter; the export steps
	 * here choose their format from isComplete, not from this flag.
	 */
	private boolean expByOri = true; // 导出信息文件时是否导出原始格式文件

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * Platform line separator, read in init; two of them separate the note from the mail's opening
	 * sentence.
	 */
	private String lineSeparator;

	// 初始化需要传阅的数据
	private List<OContactItem> listContactItemInit;

	/**
	 * Comma-joined titles left by the last send. Both send methods reset this and failTitle to
	 * null on entry, and the cloud path overwrites one of them at the end of run.
	 */
	private String successTitle;
	private String failTitle;

	/**
	 * Never null after the constructor, because an empty list replaces a missing isviews
	 * parameter.
	 */
	private List<IsView> listIsViews;// 要分享的信息或组

	/**
	 * Views that were sent, cleared at the start of each run; a successful email send adds every
	 * selected view.
	 */
	private List<IsView> sucList;
	private List<OContactItem> rightContacts;
	/**
	 * Mobile contacts without a cloud account found by the last check; each call of
	 * checkNoDordeniaAccountContacts clears and refills it.
	 */
	private List<OContactItem> noDordeniaAccountContacts;
	/**
	 * When set true through the setter, the cloud path skips the cloud-account check on its next
	 * run.
	 */
	private boolean continueShare;
	/**
	 * Orders views by their sortnum value; built in init.
	 */
	private Comparator<IsView> groupComparator;

	/**
	 * Absent keys fall back to the defaults set here. Present values are cast directly, so a value
	 * of the wrong type throws ClassCastException.
	 */
	public OISEditorShareModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> params, int widthWorkPanel,
			int heightWorkPanel) {
		this.editorType = editorType;

		// isid may be a list or a single string; in both cases transferIsids splits comma-joined
		// entries and drops blanks and repeats, e.g. ["a,b", "b"] becomes [a, b].
		Object objIsids = params.get("isid");// 获取解析参数:infoid，多个infoid用,分隔
		if (objIsids != null) {
			if (objIsids instanceof ArrayList) {
				// 分享
				listIsid = (List) objIsids;
			} else if (objIsids instanceof String) {
				listIsid.add(objIsids.toString());
			}
			listIsid = transferIsids(listIsid);
		}

		Object objIsViews = params.get("isviews");// 所选的需要分享的图标区域的对象
		if (objIsViews != null) {
			listIsViews = (List<IsView>) objIsViews;
		} else {
			listIsViews = new ArrayList<IsView>();
		}
		log.info("ShareInfo Init" + listIsid.toString());
		Object objTpids = params.get("tpid");// 解析参数:tpid
		if (objTpids != null) {
			// Maps each info id to its tpid; queryInfo looks up every id in it.
			mapTpids = (HashMap) objTpids;
		}

		Object objShareByDordenia = params.get("share_by_dordenia");
		if (objShareByDordenia != null) {
			shareByDordenia = (boolean) objShareByDordenia;
		} else {
			shareByDordenia = false;
		}

		Object objInOneGroup = params.get("in_one_group");
		if (objInOneGroup != null) {
			inOneGroup = (boolean) objInOneGroup;
		} else {
			inOneGroup = false;
		}

		// Full export is the default when completeexport is missing.
		Object objComplete = params.get("completeexport");
		if (objComplete != null) {
			isComplete = (boolean) objComplete;
		} else {
			isComplete = true;
		}

		// 传阅时只能默认导出完整的Is格式
		if (shareByDordenia) {
			isComplete = true;
		}

		Object objExpByOri = params.get("ExpByOri");// 是否需要包含导出原始格式文件
		if (objExpByOri != null) {
			expByOri = (boolean) objExpByOri;
		} else {
			expByOri = true;
		}
		this.isShowStructInText = false;// 正文中不显示隐藏的结构化信息和URL

		// A supplied contact list takes priority; otherwise a single selected info supplies its
		// own destination contacts below.
		Object objListContact = params.get("init_contactitem");
		if (objListContact != null) {
			listContactItemInit = (List<OContactItem>) objListContact;
		}
		// Runs only when the init_contactitem key is absent and exactly one info id or one
		// non-group view is selected. In both cases the lookup uses listIsid.get(0) with the
		// inherited tpid.
		if (!params.containsKey("init_contactitem")
				&& (listIsid.size() == 1 || (listIsViews.size() == 1 && !listIsViews.get(0).isGroup()))) {

			List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", "infoid='" + listIsid.get(0)
					+ "'", tpid, true);
			// The found info stays in infoSnippet, and exportInfoToLocal reuses it for the first
			// id instead of querying again.
			if (lookInfosnippets != null && lookInfosnippets.size() > 0) {
				infoSnippet = lookInfosnippets.get(0);

				// Mail contacts are proposed for email sharing and cloud-or-mobile contacts for
				// cloud sharing.
				OContactChannelType channelType = OContactChannelType.MAIL;
				if (shareByDordenia) {
					channelType = OContactChannelType.CYDOWCLOUD_OR_MOBILE;
				}

				listContactItemInit = OISEditorTool.getContactItemOfDestPerson(infoSnippet, channelType);
			}
		}

		Object noteObj = params.get("init_note");
		if (noteObj != null) {
			shareNote = (String) noteObj;
		}

		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;

		// These collections, together with those made in init, exist before any share thread can
		// use them.
		mapContactInfoid = new HashMap<String, String>();
		rightContacts = new ArrayList<OContactItem>();
		noDordeniaAccountContacts = new ArrayList<OContactItem>();

		failList = new ArrayList<IsView>();
		sucList = new ArrayList<IsView>();

		// By default the cloud-account check runs.
		continueShare = false;

		init();
	}

	/**
	 * Creates the per-share lists and sets the initial result. With no ids, returncode is -1 with
	 * a localized no-info message; otherwise returncode is 1, the message is empty, and stop and
	 * start are both false.
	 */
	private void init() {
		lineSeparator = System.getProperty("line.separator");

		frameTitle = adapter.getLocalString("Pips_Label_Share");

		listContactAccount = new ArrayList<String>();
		listContact = new ArrayList<OContactItem>();

		listFilepath = new ArrayList<String>();
		listLocaltitle = new ArrayList<String>();
		listLocaltitleInContent = new ArrayList<String>();
		listContent = new ArrayList<String>();
		tempFilePathList = new ArrayList<String>();

		groupComparator = new Comparator<IsView>() {

			@Override
			public int compare(IsView o1, IsView o2) {
				Integer sortnum1 = (Integer) o1.get("sortnum");
				Integer sortnum2 = (Integer) o2.get("sortnum");

				// A view without a sortnum compares as equal to any other view.
				if (sortnum1 == null || sortnum2 == null) {
					return 0;
				}
				return sortnum1.compareTo(sortnum2);
			}
		};

		if (listIsid.isEmpty()) {
			returncode = -1;
			returnmsg = adapter.getLocalString("ISEditor_ShareModel_NoShareInfo");
		} else {
			returncode = 1;
			returnmsg = "";
			stop = false;
			start = false;
		}
	}

	/**
	 * Returns the input itself when it is null or empty, otherwise a new list. Each entry is
	 * trimmed and split on commas, blank pieces are dropped and later repeats are skipped, keeping
	 * the order of first appearance. Pieces are added untrimmed, so "a, b" yields "a" and " b".
	 */
	public List<String> transferIsids(List<String> isids) {
		if (isids == null || isids.isEmpty()) {
			return isids;
		}
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < isids.size(); i++) {
			String indexId = isids.get(i);
			if (indexId == null || indexId.trim().isEmpty()) {
				continue;
			}
			indexId = indexId.trim();
			String[] splitIds = indexId.split(",");
			for (int j = 0; j < splitIds.length; j++) {
				// Blank pieces fall through this empty branch and are skipped.
				if (splitIds[j] == null || splitIds[j].trim().isEmpty()) {

				} else if (!ret.contains(splitIds[j])) {
					ret.add(splitIds[j]);
				}
			}
		}

		return ret;
	}

	/**
	 * Looks up one info by id using the tpid mapped to that id, and returns the first match or
	 * null when nothing is found.
	 */
	private InfoSnippet queryInfo(String infoid) {
		List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", "infoid='" + infoid + "'",
				mapTpids.get(infoid));
		if (lookInfosnippets == null || lookInfosnippets.isEmpty()) {
			return null;
		}

		InfoSnippet info = lookInfosnippets.get(0);
		return info;
	}

	/**
	 * Creates a fresh folder, named by the current time in milliseconds, under the is subfolder of
	 * the temp data folder, and returns the given file name inside it. The is folder is listed
	 * once and each new folder every time, so completeShare deletes them. Two calls in the same
	 * millisecond share one folder, and that path is then listed twice.
	 */
	private String getExportFilepath(String fileName) {
		StringBuilder fullPath = new StringBuilder();
		fullPath.append(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
		fullPath.append("is");
		fullPath.append(DordeniaDataUtils.FILE_SEPARATOR);
		fullPath.append(String.valueOf(System.currentTimeMillis()));
		fullPath.append(DordeniaDataUtils.FILE_SEPARATOR);
		File tempFile = new File(fullPath.toString());
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		if (!tempFilePathList.contains(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "is")) {
			tempFilePathList.add(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "is");
		}
		tempFilePathList.add(fullPath.toString());
		fullPath.append(fileName);
		return fullPath.toString();
	}

	/**
	 * Fills listInfoSnippet and mapInfoSnippet with the info behind each selected view, in list
	 * order. Views whose info is not found are skipped without being marked failed, and
	 * infoSnippet is left at the last lookup, which may be null.
	 */
	private void queryAllInfo() {
		for (int i = 0; i < listIsViews.size(); i++) {
			IsView view = listIsViews.get(i);
			infoSnippet = queryInfo(view.getId());
			if (infoSnippet != null) {
				listInfoSnippet.add(infoSnippet);
				mapInfoSnippet.put(view.getId(), infoSnippet);
			}
		}
	}

	/**
	 * With queryAllInfo true it first loads the infos for one view: a group view loads its sorted
	 * children and switches to group mode, and a single view loads its one info or fails at once.
	 * In single mode each info is exported to its own file and sent as its own cloud message; in
	 * group mode all loaded infos go into one group file and one message. It returns false when
	 * nothing was loaded, when a send fails, or when the group file cannot be built.
	 */
	private boolean exportAndShareByDordenia(boolean queryAllInfo, JSONObject receiver, StringBuilder receiverId,
			String shareRecordDestName, IsView isView) {
		boolean suc = true;
		if (queryAllInfo) {
			if (isView.isGroup()) {
				// The flag is shared with run, so the end of this method turns it off again after
				// a group view.
				inOneGroup = true;

				List<IsView> subList = isView.getIsViews();
				// Sorts the group's own child list in place by sortnum, so the export follows that
				// order.
				Collections.sort(subList, groupComparator);
				for (int i = 0; i < subList.size(); i++) {
					IsView view = subList.get(i);
					infoSnippet = queryInfo(view.getId());
					if (infoSnippet != null) {
						listInfoSnippet.add(infoSnippet);
						mapInfoSnippet.put(view.getId(), infoSnippet);
					}
				}
			} else {
				inOneGroup = false;

				isid = isView.getId();
				infoSnippet = queryInfo(isid);
				if (infoSnippet == null) {
					addToFailList(isView);
					return false;
				}
				listInfoSnippet.add(infoSnippet);
				mapInfoSnippet.put(isid, infoSnippet);
			}
		}

		// Returns false with no failList entry when no info was found, e.g. a group whose children
		// all failed to load.
		if (listInfoSnippet.isEmpty()) {
			return false;
		}

		String groupid = null;

		// 获取当前登录的云平台用户
		DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();

		// Stops early when stop is set. Each info is stamped with the cloud channel and the
		// current user id before it is exported.
		for (int j = 0; j < listInfoSnippet.size() && !stop; j++) {
			OriLog.getLogger(getClass()).info("start export the " + j + " info...");
			infoSnippet = listInfoSnippet.get(j);

			infoSnippet.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
			infoSnippet.setDeliveryChannelAccount(dordeniaCloudUser.getUserId());

			// In group mode the loop only records the group id from the first info whose type is
			// serial group or version group; nothing is exported for each info.
			if (inOneGroup) {
				if (groupid == null) {
					if (infoSnippet.getInfoType().equals(InfoType.GROUP_SERIAL)) {
						groupid = infoSnippet.getSerialGroupId();
					} else if (infoSnippet.getInfoType().equals(InfoType.GROUP_VERSION)) {
						groupid = infoSnippet.getVersionGroupId();
					}
				}
			} else {
				// Single mode: each info gets its own folder and file, and that file is attached
				// to a separate message.
				String fileName = OISEditorTool.createExportFileName(infoSnippet, true);
				String fullpath = getExportFilepath(fileName);
				// If stop was set between naming the file and exporting it, the view is marked
				// failed and the export is skipped.
				if (stop) {
					addToFailList(isView);
				} else {
					boolean ret = false;

					ret = OISEditorProcessor.exportInfoSnippet(infoSnippet, fullpath);
					File tempFile = new File(fullpath);
					// The send happens only when the export reported success and the file exists;
					// otherwise the view is marked failed and the loop moves on.
					if (ret && tempFile.exists()) {
						// 将导出的is文件作为传阅附件
						List<TransMessageAttachment> listAtts = new ArrayList<TransMessageAttachment>();
						TransMessageAttachment att = new TransMessageAttachment(null, infoSnippet.getId(),
								infoSnippet.getLocaltitle(), tempFile.length(), fullpath);
						listAtts.add(att);

						addFilepath(fullpath);

						OriLog.getLogger(getClass()).info("completed export the " + j + " info");

						// 发送消息到云平台
						boolean send = sendMsgByCloud(infoSnippet, receiver, receiverId, listAtts);
						// A failed send returns at once, so no share record is written for this
						// view.
						if (!send) {
							addToFailList(isView);
							return false;
						} else {
							sucList.add(isView);
						}
					} else {
						addToFailList(isView);
					}
				}
			}
		}

		if (inOneGroup) {
			IsView groupView = isView;
			// isView is null when run calls this in group mode for several views. The group is
			// then looked up from the id collected above, and if none is found the method returns
			// false.
			if (isView == null && groupid != null) {
				// 根据组id 查询组
				List<IsView> groupViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(groupid));
				if (groupViews != null && !groupViews.isEmpty()) {
					groupView = groupViews.get(0);
				}
			}
			if (groupView == null) {
				return false;
			}

			// The group file is named from the group's localtitle plus .isg; e.g. the title Plans
			// gives Plans.isg.
			String fileName = groupView.get("localtitle").toString() + ".isg";
			String fullpath = getExportFilepath(fileName);

			// 未指定组时,将所选的is加入查询到的组中一起导出
			if (isView == null) {
				groupView.getIsViews().addAll(listIsViews);
			}

			// Success is judged by whether the file exists afterwards.
			OISEditorProcessor.exportGroupInfoSnippets(groupView, listInfoSnippet, fullpath);

			File tempFile = new File(fullpath);
			if (tempFile.exists()) {
				// 将导出的组文件作为传阅附件
				List<TransMessageAttachment> listAtts = new ArrayList<TransMessageAttachment>();
				TransMessageAttachment att = new TransMessageAttachment(null, groupView.getId(),
						groupView.get("localtitle").toString(), tempFile.length(), fullpath);
				listAtts.add(att);

				addFilepath(fullpath);

				// 发送消息到云平台
				boolean send = sendMsgByCloud(groupView, receiver, receiverId, listAtts);
				if (!send) {
					addToFailList(groupView);

					return false;// 发送消息失败
				} else {
					sucList.add(groupView);
				}
			} else {
				addToFailList(groupView);

				return false;// 导出组文件失败
			}
		}

		// The flag is reset only when this call set it from a group view; the several-view group
		// call keeps the value run gave it.
		if (inOneGroup && queryAllInfo) {
			inOneGroup = false;
		}

		// 记录分享记录
		TimePeriod tp = null;
		// Writes one share record per loaded info, with the joined receiver names as the person.
		// isid is set first because addShareRecord files the record under that field, not under
		// its info argument.
		for (int j = 0; j < listInfoSnippet.size(); j++) {
			isid = listInfoSnippet.get(j).getId();

			log.info("Add ShareRecordByDordenia to info,isid:" + isid);
			addShareRecord(listInfoSnippet.get(j), shareRecordDestName, ChannelType.CYDOWCLOUD);
			log.info("Completed Add ShareRecordByDordenia to info,isid:" + isid);
		}

		return suc;
	}

	/**
	 * Ignores null and views already listed, so a view appears once even when several steps fail
	 * for it.
	 */
	private void addToFailList(IsView isview) {
		if (isview != null && !failList.contains(isview)) {
			failList.add(isview);
		}
	}

	/**
	 * Email-path export: loads every selected id, refuses when the summed dsize exceeds the email
	 * share limit, then exports each info to its own folder and collects the paths to attach. It
	 * returns false on the size limit, or on the first failed export, which also sets returncode
	 * -1 and a localized returnmsg. Infos that cannot be found are skipped.
	 */
	private boolean exportInfoToLocal() {
		long totalSize = 0;
		for (int i = 0; i < listIsid.size() && !stop; i++) {
			isid = listIsid.get(i);
			// The first id reuses the info the constructor already loaded, if there is one.
			if (i != 0 || infoSnippet == null) {
				infoSnippet = queryInfo(isid);
			}
			if (infoSnippet == null) {
				continue;
			}

			// dsize from the main struct is summed as a long; e.g. sizes 300 and 700 give 1000 to
			// compare with the limit. A missing dsize adds nothing.
			Object objSize = infoSnippet.getMainstruct().get("dsize");
			if (objSize != null) {
				totalSize += Long.parseLong(objSize.toString());
			}
			listInfoSnippet.add(infoSnippet);
			mapInfoSnippet.put(isid, infoSnippet);
		}

		ChannelType channelType = ChannelType.EMAIL;
		long maxSize = InfoDataTransUtil.getShareMaxSize(channelType);

		// Returns false without setting returncode or returnmsg.
		if (totalSize > maxSize) {
			return false;
		}

		for (int j = 0; j < listInfoSnippet.size() && !stop; j++) {
			OriLog.getLogger(getClass()).info("start export the " + j + " info...");
			infoSnippet = listInfoSnippet.get(j);

			// Both title lists get one entry per info, even when the export below is skipped.
			listLocaltitle.add(OISEditorTool.createIsFileName(infoSnippet, false));
			listLocaltitleInContent.add(OISEditorTool.createIsFileName(infoSnippet, true));

			// With isShowStructInText true, no file is exported or attached.
			if (!isShowStructInText) {
				String fileName = OISEditorTool.createExportFileName(infoSnippet, isComplete);
				String fullpath = getExportFilepath(fileName);

				if (stop) {
					continue;
				} else {
					boolean ret = false;
					// A full export stamps the email channel and the default mail account on the
					// info first. An original-format export has its own error message, which names
					// the file type taken from dformat.
					if (isComplete) {
						infoSnippet.setDeliveryChannelType(ChannelType.EMAIL);
						infoSnippet.setDeliveryChannelAccount(OISEditorProcessor.getDefaultEMailAccount());

						ret = OISEditorProcessor.exportInfoSnippet(infoSnippet, fullpath);

						if (!ret) {
							returnmsg = String.format(adapter.getLocalString("ISEditor_Tip_ExportISError"),
									InfoSnippetHelper.getLocalTitleByInfo(infoSnippet),
									adapter.getLocalString("ISEditor_ExportFormat_IS"));
						}
					} else {
						ret = OISEditorTool.exportIsByOriginalFormat(infoSnippet, fullpath);
						if (!ret) {
							Property property = infoSnippet.getProperty();
							String dformat = "";
							if (property != null && property.get("dformat") != null) {
								dformat = property.get("dformat").toString();
							}
							String showTextByFiletype = OISEditorTool.getShowTextByFiletype(dformat);

							returnmsg = String.format(adapter.getLocalString("ISEditor_Tip_ISNoUnstrucData"),
									InfoSnippetHelper.getLocalTitleByInfo(infoSnippet), showTextByFiletype);
						}
					}

					// The first failure ends the whole export; files already written stay in the
					// temp folders for completeShare to delete.
					if (!ret) {
						returncode = -1;// 导出失败
						return false;
					} else {
						// For these two endings the attached file is a sibling with another
						// extension, e.g. a/b.htmlx attaches a/b.txt and a/b.cymind attaches
						// a/b.xmind; that path is also listed for deletion.
						if (fileName.endsWith(".htmlx")) {
							String htmlFilepath = fullpath.substring(0, fullpath.lastIndexOf(".")).concat(".txt");

							addFilepath(htmlFilepath);

							tempFilePathList.add(htmlFilepath);
						} else if (fileName.endsWith(".cymind")) {
							String htmlFilepath = fullpath.substring(0, fullpath.lastIndexOf(".")).concat(".xmind");

							addFilepath(htmlFilepath);

							tempFilePathList.add(htmlFilepath);
						} else {
							addFilepath(fullpath);
						}
					}

				}

			}

			OriLog.getLogger(getClass()).info("completed export the " + j + " info");
		}

		return true;
	}

	/**
	 * Returns the first item whose contact account equals the given mobile, or null when none
	 * matches.
	 */
	private OContactItem getContactItemByMobile(String mobile, List<OContactItem> items) {
		for (OContactItem item : items) {
			if (item.getContactAccount().equals(mobile)) {
				return item;
			}
		}

		return null;
	}

	public boolean checkNoDordeniaAccountContacts(List<OContactItem> items) {
		// Only mobile contacts are checked. When some of them have no cloud account, they are
		// stored in noDordeniaAccountContacts, event 17 is fired and false is returned. True means
		// there were no mobile contacts or all of them were found.
		noDordeniaAccountContacts.clear();

		List<OContactItem> mobileContacts = OContactEditorUtil.getMobileContacts(items);
		if (mobileContacts.isEmpty()) {
			return true;
		}

		List<SocialUser> cloudUsers = OContactEditorUtil.queryUsersFromCloudByContacts(mobileContacts);
		if (cloudUsers.isEmpty()) {
			noDordeniaAccountContacts.addAll(mobileContacts);

			fireISEditorModelChanged(new ISEditorModelChangeEvent(17, this));

			return false;
		} else {
			// Mobiles that map to a cloud user; a mobile contact whose number is not among them
			// has no account.
			List<String> hasIdMobiles = cloudUsers.stream().map(SocialUser::getMobile).collect(Collectors.toList());
			List<OContactItem> errContacts = OContactEditorUtil
					.getNoDordeniaAccountContacts(mobileContacts, hasIdMobiles);
			// Each matched contact in items has its account replaced by the cloud user id, so
			// receiver ids built later are cloud ids.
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

	}

	/**
	 * Starts a new ShareInfoThread on each call and returns at once; progress and the end of the
	 * run are reported through model change events.
	 */
	public void startShareThread() {
		threadShareInfo = new ShareInfoThread();
		threadShareInfo.setName("ShareInfoThread");
		threadShareInfo.start();
	}

	/**
	 * Runs one share on its own thread, taking the cloud or email path from shareByDordenia.
	 */
	class ShareInfoThread extends Thread {
		@Override
		public void run() {
			OriLog.getLogger(getClass()).info("Start ShareInfoThread...");
			setReturnmsg(adapter.getLocalString("ISEditor_ShareModel_Sending"));
			// Event -1 fires with the sending message before any work is done.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorShareModel.this));

			// The result lists are cleared for each run, so they describe only the latest share.
			failList.clear();
			sucList.clear();

			// 构建传阅的接收分享对象
			StringBuilder receiverId = new StringBuilder();
			if (shareByDordenia) {
				// 通过云平台传阅,传阅的对象必须为云平台用户,
				// 若选取的联系人中存在未开通云平台账号的,则通知界面并停止传阅
				if (!continueShare) {
					// When the check fails, it has already stored the missing contacts and fired
					// event 17. The run then returns without completeShare, so no completion event
					// fires and start stays false.
					boolean checkRet = checkNoDordeniaAccountContacts(listContact);
					OriLog.getLogger(getClass()).info("checkNoDordeniaAccountContacts over");
					if (!checkRet) {
						// 存在非云平台用户无法传阅
						OriLog.getLogger(getClass()).info("Has NoDordeniaAccountContacts");

						return;
					}
				}

				start = true;

				// receiverObj maps each account to a display name and also acts as the duplicate
				// check, so a repeated account is skipped; receiverId and contact become ;-joined
				// lists, e.g. accounts u1 and u2 give u1;u2.
				JSONObject receiverObj = new JSONObject();
				StringBuilder contact = new StringBuilder();
				try {
					for (int i = 0; i < listContact.size(); i++) {
						OContactItem to = listContact.get(i);
						// A contact without a name takes its account as its name, which changes
						// the item itself.
						if (to.getName() == null || to.getName().isEmpty()) {
							to.setName(to.getContactAccount());
						}
						String name = to.getName();

						String id = to.getContactAccount();

						if (receiverObj.isNull(id)) {
							receiverId.append(id);
							receiverObj.put(id, name);
							contact.append(InfoDataTransUtil.appendCloudNameAndAddress(listContact.get(i)));
							if (i < listContact.size() - 1) {
								receiverId.append(";");
								contact.append(";");
							}
						}
					}
				} catch (Exception e) {
					// An exception ends the list building at that contact and is only logged;
					// sending goes on with what was built.
					log.error(OriLog.logStack(e));
				}

				// A single selected view, even a group, goes through the per-view path, which
				// handles groups itself.
				if (inOneGroup && listIsViews.size() < 2) {// 复选整组或单个的情况
					inOneGroup = false;
				}
				// Several views shared as one group are sorted, loaded and sent as one group
				// message, whose group is looked up from the infos' ids.
				if (inOneGroup) {
					Collections.sort(listIsViews, groupComparator);
					queryAllInfo();

					exportAndShareByDordenia(false, receiverObj, receiverId, contact.toString(), null);
				} else {
					IsView isView = null;
					// Each view is loaded, exported and sent on its own. listInfoSnippet is
					// cleared first because exportAndShareByDordenia appends to it.
					for (int i = 0; i < listIsViews.size() && !stop; i++) {
						isView = listIsViews.get(i);

						listInfoSnippet.clear();
						exportAndShareByDordenia(true, receiverObj, receiverId, contact.toString(), isView);
					}
				}

				// 添加接收人联系人记录
				if (!sucList.isEmpty()) {
					// Usage records are added only when at least one item was sent.
					addUsageRecordToContact(receiverId.toString(), ChannelType.CYDOWCLOUD);
				}

				// 云传阅成功和失败的标题,逗号间隔
				listLocaltitle.clear();

				// When nothing failed, successTitle gets all selected view titles; otherwise
				// failTitle gets the failed titles, and the other field keeps what the last send
				// left.
				if (failList.isEmpty()) {
					for (int i = 0; i < listIsViews.size(); i++) {
						listLocaltitle.add(listIsViews.get(i).get("localtitle").toString());
					}
					successTitle = Utils.changeListToString(listLocaltitle, "", ",");
				} else {
					for (int i = 0; i < failList.size(); i++) {
						listLocaltitle.add(failList.get(i).get("localtitle").toString());
					}
					failTitle = Utils.changeListToString(listLocaltitle, "", ",");
				}

			} else {
				start = true;

				OriLog.getLogger(getClass()).info("Export Info to local...");
				boolean exportInfoToLocal = exportInfoToLocal();
				OriLog.getLogger(getClass()).info("Completed export Info to local");

				// A stop or a failed export ends the run here with cleanup and the completion
				// event, and nothing is sent.
				if (stop || !exportInfoToLocal) {
					// 若终止传阅重置传阅状态
					completeShare();
					return;
				}

				// Batch mode sends one mail to all contacts, e.g. accounts a and b give the
				// receiver id a;b.
				if (batchSend) {
					StringBuilder contact = new StringBuilder();
					for (int i = 0; i < listContact.size(); i++) {
						OContactItem to = listContact.get(i);
						String id = to.getContactAccount();
						receiverId.append(id);

						contact.append(InfoDataTransUtil.appendEmailNameAndAddress(listContact.get(i)));
						if (i < listContact.size() - 1) {
							contact.append(";");
							receiverId.append(";");
						}
					}

					sendMsgByEmail(contact.toString(), receiverId.toString());

				} else {
					// Per-contact mode sends one mail each and stops at the first send that
					// returns false, which happens only when stop is set.
					for (int i = 0; i < listContact.size() && !stop; i++) {
						OContactItem contact = listContact.get(i);
						if (contact != null) {
							boolean sendMsg = sendMsgByEmail(InfoDataTransUtil.appendEmailNameAndAddress(contact),
									contact.getContactAccount());
							if (!sendMsg) {
								break;
							}
						}
					}
				}
			}

			completeShare();
		}
	}

	/**
	 * Deletes every listed temporary file and folder, fires event 1, and only then sets start back
	 * to false.
	 */
	private void completeShare() {
		log.info("Start delete temp file...");
		deleteTempFiles();
		log.info("delete temp file over");

		log.info("CompleteShare and fire page ISEditorModelChangeEvent.COMPLETED...");
		fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
		start = false;
	}

	/**
	 * Builds one cloud transmit message for an info or a group view and returns whether the
	 * service gave back a message id. It clears both title fields first; a JSONException is logged
	 * and the method returns true.
	 */
	private boolean sendMsgByCloud(Object sendObj, JSONObject receiver, StringBuilder receiverId,
			List<TransMessageAttachment> attachments) {

		successTitle = null;
		failTitle = null;

		// 分享消息到云平台
		try {
			log.info("Start Append Dordenia TransMsg Content...");
			// 封装传阅消息
			TransMessage message = new TransMessage();

			DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
			message.setSubject(InfoDataTransUtil.getShareDataSubject(sendObj));
			message.setChannel("explorer");
			message.setSenderId(dordeniaCloudUser.getUserId());// 用户Id
			JSONObject senderObj = new JSONObject();
			senderObj.put(dordeniaCloudUser.getUserId(), dordeniaCloudUser.getFullName());
			message.setSender(senderObj);
			message.setMsgVersion("0.4");
			message.setReceiverId(receiverId.toString());
			message.setReceiver(receiver);
			if (getShareNote() != null && !getShareNote().isEmpty()) {
				message.setDescription(getShareNote());
			}

			JSONObject body = InfoDataTransUtil.getShareDataBody(sendObj);
			message.setBody(body);
			message.setAttachments(attachments);
			message.setExtra(InfoDataTransUtil.getShareDataExtra(sendObj));

			// The stop check comes after the message is built, so a stop during building still
			// prevents the send.
			if (stop) { // 终止传阅发送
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

			if (messageId == null || messageId.isEmpty()) {
				failTitle = titles.toString();
				return false;
			} else {
				successTitle = titles.toString();
			}
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}

		log.info("Completed ShareInfoByDordenia");

		return true;
	}

	/**
	 * Builds the mail data from the current lists and hands it to shareInfoSnippet. The subject is
	 * the sender's full name, a full-width colon, and the titles joined with full-width commas.
	 * The body is the localized opening with the in-content titles, then the note, then each
	 * listContent entry. It returns false only when stop is set before sending; after a failed
	 * send it fills failList and failTitle and still returns true.
	 */
	private boolean sendMsgByEmail(String contact, String receiverId) {
		successTitle = null;
		failTitle = null;

		// 分享至邮箱的内容
		try {
			log.info("Start Append Mail Msg Content...");
			// 需要通过邮件发送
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

			String localTitle = loginname + "：" + title;
			mailData.put("localtitle", localTitle);

			StringBuilder content = new StringBuilder();
			title = new StringBuilder();
			if (!listLocaltitleInContent.isEmpty()) {
				for (int j = 0; j < listLocaltitleInContent.size(); j++) {
					title.append(listLocaltitleInContent.get(j));
					if (j != listLocaltitleInContent.size() - 1) {
						title.append("，");
					}
				}
			}

			content.append(String.format(adapter.getLocalString("ISEditor_ShareModel_MailContent"), loginname, title
					.toString()));

			// 邮件内容:说明+信息
			if (getShareNote() != null && !getShareNote().isEmpty()) {
				content.append(lineSeparator).append(lineSeparator);
				content.append(getShareNote());
			}

			if (!listContent.isEmpty()) {
				for (int j = 0; j < listContent.size(); j++) {
					content.append(listContent.get(j)).append("\n");
				}
			}

			mailData.put("dcontent", content.toString());

			if (!listFilepath.isEmpty()) {
				// The attachment list is a copy, so later additions to listFilepath do not change
				// mail data already built.
				mailData.put("filelist", new ArrayList<String>(listFilepath));
			}

			if (stop) { // 终止传阅发送
				return false;
			}

			log.info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");
			boolean shareInfo = OISEditorProcessor.shareInfoSnippet(mailData);

			if (shareInfo) {
				log.info("ShareInfo Success");

				// 记录传阅
				for (IsView view : listIsViews) {
					if (!sucList.contains(view)) {
						sucList.add(view);
					}
				}
				boolean addInfoViews = sucList.isEmpty();

				TimePeriod tp = null;
				for (int j = 0; j < listInfoSnippet.size(); j++) {
					isid = listInfoSnippet.get(j).getId();

					log.info("Add ShareRecord to info,isid:" + isid);
					addShareRecord(listInfoSnippet.get(j), contact, ChannelType.EMAIL);
					log.info("Completed Add ShareRecord to info,isid:" + isid);

					if (addInfoViews) {
						sucList.add(OISEditorProcessor.transformInfoSnippet(listInfoSnippet.get(j)));
					}
				}

				// 添加接收人联系人记录
				addUsageRecordToContact(receiverId, ChannelType.EMAIL);
			} else {
				log.error("ShareInfo Failed");

				// On failure the selected views are marked failed; when failList is still empty
				// afterwards, the converted infos are marked failed instead.
				for (IsView view : listIsViews) {
					addToFailList(view);
				}
				boolean addInfoViews = failList.isEmpty();
				for (int j = 0; j < listInfoSnippet.size(); j++) {
					if (addInfoViews) {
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

	/**
	 * Returns whatever the last send or the end of the cloud run left, possibly null.
	 */
	public String getSuccessTitle() {
		return successTitle;
	}

	public String getFailTitle() {
		return failTitle;
	}

	/**
	 * 
	 * @param titles
	 * @param receivers
	 * @param isSuc  分享成功标志 true:成功  false:失败
	 */
	public void notifyShareResult(String titles, String receivers, boolean isSuc) {
		// Posts a bubble message through the message center carrying the titles, the receivers and
		// code 0 for success or -1 for failure, with the title success or fail. Any exception is
		// logged and not passed on to the caller.
		try {
			Message message = new Message();
			message.setModuleId("OriExplorer");// 创建该消息的ModuleId
			message.setGroupId(3);// 创建该消息的分组ID
			message.setBizType(2);// 创建该消息的分组内业务类型
			message.setSource("OriExplorer");// 创建该消息的SOURCE
			message.setDestination("System");// 消息接收目标,具体如频道名称
			message.setDataType(0);// 设置消息的状态类型,包括启动、停止、进行中、异常等,具体类型可以参见定义文档,注意：不同的模块可以自定义一些特殊的状态用于自己提的特殊操作和功能
			message.getBroadcastPolicy().setType(0); // 在线推送
			message.getNotifyUserPolicy().setType(2);// 气泡消息
			JSONObject content = new JSONObject();
			content.put("titles", titles);
			content.put("receivers", receivers);
			content.put("code", isSuc ? 0 : -1);
			message.setTitle(isSuc ? "success" : "fail");// 设置消息的标题
			message.setContent(content.toString());// 设置消息的内容, 可以是明文字符串, 也可以是base64字符串
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			params.put(Boolean.FALSE); // 是否单例打开应用（一个窗口或标签页）
			command.put("appname", "OriChannel"); // 消息接收应用
			command.put("params", params);// 参数
			command.put("action", ""); // 应用内部类的动作执行
			command.put("openflag", true); // 打开标志
			message.setCommand(command.toString()); // 设置消息的命令内容, 可以用JSONUtil转换为json字符串
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception ex) {
			OriLog.getLogger(OISEditorShareModel.class).error(ex);
		}
	}

	/**
	 * 记录分享记录
	 * 
	 * @param info
	 * @param contact
	 * @param channelType
	 */
	private void addShareRecord(InfoSnippet info, String contact, ChannelType channelType) {

		// The record is filed under the isid field rather than under info's own id, so callers set
		// isid to that id first.
		ShareRecord record = new ShareRecord();
		record.setPersonname(contact);
		record.setLabeltime(new Date());

		// A channel other than email or cloud leaves the share channel unset.
		if (channelType.equals(ChannelType.EMAIL)) {
			record.setSharechannel(adapter.getLocalString("ISEditor_ChannelType_Email"));
		} else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
			record.setSharechannel(adapter.getLocalString("ISEditor_Channel_DordeniaCloud"));
		}

		// 放入记录的扩展字段
		if (info.getProperty().get("applyevent") != null) {
			record.setApplyevent((String) info.getProperty().get("applyevent"));
		}
		if (info.getProperty().get("applyproc") != null) {
			record.setApplyproc((String) info.getProperty().get("applyproc"));
		}
		if (info.getProperty().get("destorganization") != null) {
			record.setDestorganization((String) info.getProperty().get("destorganization"));
		}

		// Share format 0 marks a full export and 1 an original-format export.
		if (isComplete) {
			record.setShareFormat(0);
		} else {
			record.setShareFormat(1);
		}

		// 向信息的扩展数据中添加记录
		OISEditorProcessor.addIsShareRecord(isid, record);
	}

	/**
	 * 记录联系人使用记录
	 * 
	 * @param contactAccount
	 * @param channelType
	 */
	private void addUsageRecordToContact(String contactAccount, ChannelType channelType) {
		// Nothing is recorded for a null or empty receiver list.
		if (contactAccount == null || contactAccount.isEmpty()) {
			return;
		}

		// Accounts are split on ; and each one mapped to a non-empty info id gets a usage record
		// on that info; e.g. a;b with only a mapped to id x adds one record to x.
		String[] contacts = contactAccount.split(";");
		// The optional properties are copied from whatever info the field last held, i.e. the one
		// exported or loaded most recently.
		InfoSnippet curInfoSnippet = infoSnippet;
		String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
		for (int i = 0; i < contacts.length; i++) {
			if (mapContactInfoid.containsKey(contacts[i])) {
				String infoid = mapContactInfoid.get(contacts[i]);
				if (infoid == null || infoid.isEmpty()) {// 传阅的联系人不是来源于本地信息的联系人
					continue;
				} else {
					// 添加相应的联系人映射使用记录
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
							userecord.setApplyproc((String) curInfoSnippet.getProperty().get(
									"applyproc"));
						}
						if (curInfoSnippet.getProperty().get("destorganization") != null) {
							userecord.setDestorganization((String) curInfoSnippet.getProperty().get(
									"destorganization"));
						}
					}
					userecord.setUseFormat(0);

					// 向联系人原始信息的扩展属性中添加使用记录
					OISEditorProcessor.addIsLocalRecord(infoid, userecord);
				}
			}
		}

	}

	/**
	 * Queries contact infos whose title equals the name and whose property text contains the
	 * address, under the fixed path filter and with deleteflag 0; both values are escaped for
	 * single quotes. Of these it keeps only infos with a non-empty emailbox property that contains
	 * the address. Any exception returns the list built so far, which may be empty.
	 */
	public static List<InfoSnippet> getInfoByContact(String name, String addr) {
		List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
		try {

			String condition = "localtitle = '" + DataStoreUtil.sqlEscapeSingleQuote(name)
					+ "' and property like '%" + DataStoreUtil.sqlEscapeSingleQuote(addr)
					+ "%' and fullpathlist like '%[2002]%' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			Info.put("fieldlists", "*");
			Info.put("tpid", "");
			JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);

			for (int i = 0; i < infoList.length(); i++) {
				InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
				Property property = infoSnippet.getProperty();
				if (property != null && property.containsKey("emailbox")) {
					String emailbox = property.get("emailbox").toString();
					if (emailbox != null && !emailbox.isEmpty()) {
						// 姓名一致且邮箱包含该地址 认为是同一个人
						if (!emailbox.contains(addr)) {
							continue;
						}
						infos.add(infoSnippet);
					}
				}
			}
		} catch (Exception e) {

		}

		return infos;
	}

	/**
	 * Only sets the flag, so the thread stops at its next check and a send already in progress
	 * finishes. Event 0 is fired with the class object as its source.
	 */
	public void stopShareThread() {
		setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
		fireISEditorModelChanged(new ISEditorModelChangeEvent(0,
				OISEditorShareModel.class));

		stop = true;
	}

	/**
	 * Folders are removed together with their contents and plain files one by one; entries already
	 * gone are skipped. The list is cleared afterwards, so a later run starts empty.
	 */
	private void deleteTempFiles() {
		for (int i = 0; i < tempFilePathList.size(); i++) {
			File file = new File(tempFilePathList.get(i));
			if (file.isDirectory()) {
				OFileTool.deleteDirectory(tempFilePathList.get(i));
			} else {
				if (file.exists()) {
					boolean delete = file.delete();
					OriLog.getLogger(getClass()).info(
							"delete temp file:" + file.getPath() + ",status:" + delete);
				}
			}

		}

		tempFilePathList.clear();
	}

	public boolean isStart() {
		return start;
	}

	private void addFilepath(String path) {
		if (!listFilepath.contains(path)) {
			listFilepath.add(path);
		}
	}

	/**
	 * Returns the live list, which the next check clears and refills.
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
	 * Overrides the value the constructor forced for cloud sharing.
	 */
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public Map<String, String> getMapContactInfoid() {
		return mapContactInfoid;
	}

	public void setMapContactInfoid(Map<String, String> mapContactInfoid) {
		this.mapContactInfoid = mapContactInfoid;
	}

	public List<String> getListContactAccount() {
		return listContactAccount;
	}

	public boolean isShareByDordenia() {
		return shareByDordenia;
	}

	public void setShareByDordenia(boolean shareByDordenia) {
		this.shareByDordenia = shareByDordenia;
	}

	public List<OContactItem> getListContact() {
		return listContact;
	}

	/**
	 * The share thread reads this list and, for cloud sharing, changes its items in place.
	 */
	public void setListContact(List<OContactItem> listContact) {
		this.listContact = listContact;
	}

	public List<IsView> getFailList() {
		return failList;
	}

	/**
	 * Created in the constructor and cleared at the start of each run.
	 */
	private List<IsView> failList;// 分享失败的项, 错误对话框的显示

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

	/**
	 * A non-empty note becomes the cloud message description, or follows the opening sentence of
	 * the mail.
	 */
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

	/**
	 * Starting recipients for the panel; the constructor may fill this from the selected info's
	 * destination contacts.
	 */
	public void setListContactItemInit(List<OContactItem> listContactItemInit) {
		this.listContactItemInit = listContactItemInit;
	}

}
