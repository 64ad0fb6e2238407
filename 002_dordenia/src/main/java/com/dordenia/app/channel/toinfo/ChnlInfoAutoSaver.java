package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.MessageManager;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * <p>Title: ChnlInfoAutoSaver</p>
 * <p>Description:  邮件自动入库工具类</p>
 */
public class ChnlInfoAutoSaver {

	private static Logger logger = OriLog.getLogger(ChnlInfoAutoSaver.class);

	/**
	 * 允许的主题
	 */
	private static volatile List<String> todoNodeNames;

	private static synchronized void initPaths() {
		if (todoNodeNames == null) {
			Percnode percNode = getPercNode("2005");
			if (percNode == null) {
				return;
			}
			List<String> names = new ArrayList<String>();
			for (Percnode child : percNode.getChildren()) {
				names.add(child.getName());
			}
			todoNodeNames = names;
		}
	}
	
	/**
	 * Asks the explorer service for the node, including disabled but not deleted children. Any
	 * failure is logged and returns null, which initPaths treats as not loaded.
	 */
	protected static Percnode getPercNode(String nodeid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			Info.put("containsDeleted", false);
			Info.put("containsDisabled", true);
			return (Percnode) Service.execute("OriExplorerService.getPercNode", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}


	/**
	 * Returns true when either path took the mail. Example: subject "A-B-C_x" passes the
	 * underscore and hyphen check. A subject starting with one of the reply or forward prefixes
	 * (with a full-width colon) is rejected.
	 */
	public static boolean checkAndSave(ComMessage message, UserAccount account) {
		if (todoNodeNames == null) {
			initPaths();
		}
		// initPaths may leave the list null, so no mail is handled until the node lookup succeeds.
		if (todoNodeNames == null) {
			return false;
		}
		String subject = message.getSubject();
		if (subject == null || subject.trim().isEmpty()) {
			return false;
		}
		if (!(subject.contains("_") && subject.contains("-"))) {
			return false;
		}
		if (subject.startsWith("Re：") || subject.startsWith("Fw：") || subject.startsWith("回复：") || subject.startsWith("转发：")) {
			return false;
		}
		// The share path runs only on false. checkEnableMessage returns true once it reaches its
		// backend save, even if that save threw.
		if (checkEnableMessage(message, account)) {
			return true;
		}else{
			return checkShareMessage(message, account);
		}
	}

	/**
	 * The part before the first underscore needs at least three hyphen-separated fields, and the
	 * second must be a known child name. "A-B-C_x" gives A, B, C and checks B.
	 */
	private static boolean checkEnableMessage(ComMessage message, UserAccount account) {
		String subject = message.getSubject();
		subject = subject.substring(0, subject.indexOf("_"));
		String[] ts = subject.split("-");
		if (ts.length < 3) {
			return false;
		}
		if (!todoNodeNames.contains(ts[1])) {
			return false;
		}
		// Only a mail with exactly one attachment goes on to saveIS; with more, this path rejects
		// it.
		if (message.getHasAttachments()) {
			if (message.getAttachments().size() == 1) {
				return saveIS(message, account);
			}else{
				return false;
			}
		}else{
			if (message.getContent().getBody() == null) {
				return false;
			}
			String body = StringEscapeUtils.unescapeHtml(message.getContent().getBody()).trim().replace("\t", "");
			if (!(body.contains("类别名称") && body.contains("事项名称") && body.contains("待办创建人") && body.contains("待办联系人")
					&& body.contains("待办联系人电话") && body.contains("待办接收人") && body.contains("开始时间") && body.contains("结束时间")
					&& body.contains("地点") && body.contains("开始提前提醒时长") && body.contains("备注")
					&& body.contains("创建人") && body.contains("创建时间")
			)) {
				return false;
			}
			body = ContentUtil.cutHtmlNode(body, "p");
			body = ContentUtil.getBody(body);
			body = body.replaceAll("&nbsp;", "").replaceAll("\n", "");
			List<String> kvs = new ArrayList<String>();
			Map<String, String> kvmaps = new HashMap<String, String>();
			// Each "<br />"-separated line becomes one key/value pair split on colons.
			kvs.addAll(Arrays.asList(body.split("<br />")));
			if (kvs.isEmpty()) {
				return false;
			}
			String[] k_v;
			for (String kv : kvs) {
				k_v = kv.split(":");
				// A line without a colon is stored as a key with an empty value.
				if (k_v.length == 1) {
					kvmaps.put(k_v[0].trim(), "");
				} else if (k_v.length == 2) {
					kvmaps.put(k_v[0].trim(), k_v[1].trim());
				} else if (k_v.length > 2) {
					// When the value itself holds colons, the key text is cut out and the first
					// remaining colon dropped, so "K:a:b" stores "a:b" under K. The replace
					// removes every occurrence of the key text in the line.
					kv = kv.replace(k_v[0].trim(), "");
					kv = kv.replaceFirst(":", "");
					kvmaps.put(k_v[0].trim(), kv.trim());
				}
			}
			String fullpath = null;
			// The target path is the account setting SAVE_AUTO_TODO_PATH, or the built-in path
			// when unset; saveIS uses the same rule.
			if (account.getConfig().get("SAVE_AUTO_TODO_PATH") != null) {
				fullpath = account.getConfig().get("SAVE_AUTO_TODO_PATH").toString();
			}else{
				fullpath = "[1][1007][1138][1416]";
			}
			// 请求后台保存
			try {
				String localtitle = kvmaps.get("事项名称")==null?"":kvmaps.get("事项名称");
				JSONObject Info = new JSONObject();
				Info.put("nodeid", fullpath);
				InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
				is.getMainstruct().put("localtitle", localtitle);
				// Must follow the localtitle put, because the serial lookup matches on that title.
				requireInfoSnippetNo(is, fullpath);
				is.getMainstruct().put("affipersonal", kvmaps.get("待办创建人"));
				is.getMainstruct().put("labelpersonname", kvmaps.get("待办联系人"));
				is.getMainstruct().put("phoneno", kvmaps.get("待办联系人电话"));
				is.getMainstruct().put("destpersonname", kvmaps.get("待办接收人"));
				String startDateStr = kvmaps.get("开始时间");
				if (startDateStr != null) {
					// The pattern separates date and time with a non-breaking space, which is what
					// unescapeHtml turns &nbsp; into. A value in another shape throws and ends in
					// the catch below.
					Date startDate = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss")
							.parse(startDateStr);
					is.getMainstruct().put("procstarttime", startDate);
				}
				String endDateStr = kvmaps.get("结束时间");
				if (endDateStr != null) {
					Date endDate = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss")
							.parse(endDateStr);
					is.getMainstruct().put("procendtime", endDate);
				}
				is.getMainstruct().put("labeladdress", kvmaps.get("地点"));
				is.getMainstruct().put("processmark", true);
				is.getMainstruct().put("beforetimelen", kvmaps.get("开始提前提醒时长"));
				is.getMainstruct().put("cycle_type", "1");
				is.getMainstruct().put("cycle_endtime", null);
				is.getMainstruct().put("note", kvmaps.get("备注"));
				is.getMainstruct().put("dformat", "zip");
				is.getMainstruct().put("dsize", 0);
				// Records the mail id with kind 0, while saveIS records the attachment id with
				// kind 3.
				InfoSource source = new InfoSource(message.getMessageId(),
						"OriChannel", 0);
				is.setSource(source);
				Info = new JSONObject();
				Info.put("infosnippet", is);
				String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
				if (isid != null && !isid.trim().isEmpty()) {
					// Ids are appended, so repeated saves keep every created id. The content
					// record is updated only when an id came back.
					if (message.getContent().getSavedInfoIds() == null) {
						message.getContent().setSavedInfoIds(new ArrayList<String>());
					}
					message.getContent().getSavedInfoIds().add(isid);
					// 更新邮件入库信息
					MessageManager.getInstance().updateContentInfoIds(
							message.getContent());
				}
				return true;
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				// Also reached on a failed create or parse; the exception is only logged.
				return true;
			}
		}
	}

	/**
	 * Accepts mails whose subject holds a full-width colon and whose body carries the share-notice
	 * phrases and a full stop. Every attachment must be named in the subject (without extension),
	 * have file type "is" and content type "attachment"; one mismatch rejects the whole mail.
	 */
	private static boolean checkShareMessage(ComMessage message, UserAccount account) {
		String subject = message.getSubject();
		if(subject.split("：").length < 2){
			return false;
		}
		String body = message.getContent().getBody();
		if(body == null || body.trim().isEmpty()){
			return false;
		}
		body = StringEscapeUtils.unescapeHtml(body).trim();
		if(!(body.contains("收到来自") && (body.contains("由慧影产品（dordenia）共享的信息") || body.contains("由慧影共享的信息")) && body.contains("。"))){
			return false;
		}
		if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
			for (MessageAttachment at : message.getAttachments()) {
				if (at.getFileName() == null || at.getFileName().isEmpty() || !subject.contains(OFileTool.getFileNameNoEx(at.getFileName())) || at.getFileType() == null || !at.getFileType().equals("is") || !"attachment".equals(at.getContentType())) {
					return false;
				}
			}
			return saveIS(message, account);
		}else{
			return false;
		}
	}


	/**
	 * Stores each attachment as its own snippet. For each one it repeats the attachment checks and
	 * parses the file-name prefix like a subject ("A-B-C_x.is" checks B). It then downloads the
	 * file into the channel save path if absent, lets the explorer service resolve it into a
	 * snippet, and creates that snippet. Returns false at the first attachment that fails a check
	 * or download, otherwise true, even when a create threw and was only logged.
	 */
	private static boolean saveIS(ComMessage message, UserAccount account) {
		String subject = message.getSubject();
		for (MessageAttachment at : message.getAttachments()) {
			if (at.getFileName() == null || at.getFileName().isEmpty() || !subject.contains(OFileTool.getFileNameNoEx(at.getFileName())) || at.getFileType() == null || !at.getFileType().equals("is") || !"attachment".equals(at.getContentType())) {
				return false;
			}
			String fullpath = null;
			if (account.getConfig().get("SAVE_AUTO_TODO_PATH") != null) {
				fullpath = account.getConfig().get("SAVE_AUTO_TODO_PATH").toString();
			}else{
				fullpath = "[1][1007][1138][1416]";
			}
			if (at.getFileName().indexOf("_") < 0) {
				return false;
			}
			String path = at.getFileName().substring(0, at.getFileName().indexOf("_"));
			String[] substrs = path.split("-");
			if (substrs.length < 3) {
				return false;
			}
			if (!todoNodeNames.contains(substrs[1])) {
				return false;
			}

			IsFileResolverData isFileResolverData = null;
			String tempFile = null;
			boolean saved = false;
			// 请求后台保存
			try {
				//下载附件
				String savePath = ChannelFileUtil.getSavePath();
				String attachmentPath = savePath + at.getFileName();
				// Rejects file names whose canonical path leaves the save directory, such as one
				// containing "../".
				if (!isInsideSavePath(savePath, attachmentPath)) {
					return false;
				}
				tempFile = attachmentPath;
				// A file already present at that path is reused instead of downloaded again.
				if (!new File(tempFile).exists()) {
					MessageManager.getInstance().loadAttachmentFile(at, tempFile);
					if (!new File(tempFile).exists()) {
						return false;
					}
				}
				isFileResolverData = resolveToInfoSnippetByNodeid(fullpath, tempFile);
				InfoSnippet infoSnippet = isFileResolverData.getInfo();
				String localtitle = infoSnippet.getMainstruct().get("localtitle") == null ? "" : (String) infoSnippet.getMainstruct().get("localtitle");
				infoSnippet.getMainstruct().put("localtitle", localtitle);
				requireInfoSnippetNo(infoSnippet, fullpath);
				//id设置为空
				infoSnippet.setId(null);
				InfoSource source = new InfoSource(at.getAttachId(), "OriChannel", 3);
				infoSnippet.setSource(source);
				JSONObject info = new JSONObject();
				info.put("infosnippet", infoSnippet);
				String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", info, true);
				if (isid != null && !isid.trim().isEmpty()) {
					if (at.getSavedInfoIds() == null) {
						at.setSavedInfoIds(new ArrayList<String>());
					}
					at.getSavedInfoIds().add(isid);
					saved = true;
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			} finally{
				// After a successful create, every attachment of the mail is written back, not
				// only the current one.
				if (saved) {
					for (MessageAttachment messageAttachment : message.getAttachments()) {
						// 更新附件实施保存信息
						MessageManager.getInstance().updateAttachmentInfoIds(messageAttachment);
					}
				}
				//销毁文件
                if (isFileResolverData != null) {
                    // The resolver's temporary files and the downloaded attachment are both
                    // removed whether or not the save worked.
                    isFileResolverData.deleteTempFiles();
                }
                if (tempFile != null) {
					File tempfile = new File(tempFile);
					if (tempfile.exists()) {
						tempfile.delete();
					}
				}
			}
		}
		return true;
	}

	/**
	 * Compares canonical paths. The separator is appended so that a base ending in "save" does not
	 * accept a file under "saveX", whose text starts with the base.
	 */
	private static boolean isInsideSavePath(String savePath, String filePath) throws IOException {
		String base = new File(savePath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Gives the new snippet a serial number unused among non-deleted snippets that have the same
	 * title, a full path containing the given path, and a matching node id. Missing or zero
	 * serials count as 1. The candidate only grows and skips taken values, ending at the smallest
	 * free one: existing serials 2 then 1 give 1, then 3. If the lookup fails or finds nothing,
	 * serialno is left unset.
	 */
	private static void requireInfoSnippetNo(InfoSnippet initInfoSnippet,String path) {
		try{
			String fieldLists = "*";
			// 转义单引号，避免标题破坏查询条件
			String localtitleValue = String.valueOf(initInfoSnippet.getMainstruct().get("localtitle")).replace("'", "''");
			String condition = "fullPathList like '%"+path+"%' and localtitle = '"+localtitleValue+"'  and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("fieldlists", fieldLists);
			Info.put("condition", condition);
			Info.put("tpid", "");
			JSONArray infoList = null;
			try {
				infoList = (JSONArray)Service.execute("OriExplorerService.lookInfosnippets", Info, true);
			} catch (Exception e) {
				return;
			}
			if (infoList == null || infoList.length() == 0) {
				return;
			}
			//变量定义
			int size = 1;
			List<String> serialnos = new ArrayList<String>();
			// Starts at 1, so a result holding only other nodes still yields serial 1.
			initInfoSnippet.getMainstruct().put("serialno", size);
			for (Object object3 : infoList.getList()) {
				InfoSnippet infoSnippet = (InfoSnippet) object3;
				if (!infoSnippet.getNodeid().equals(initInfoSnippet.getNodeid())) {
					continue;
				}
				int no = 1;
				if (infoSnippet.getMainstruct().get("serialno") != null) {
					no = (Integer)infoSnippet.getMainstruct().get("serialno");
				}
				if (no == 0) {
					no = 1;
				}
				serialnos.add(String.valueOf(no));
				while (serialnos.contains(String.valueOf(size))) {
					size++;
				}
				initInfoSnippet.getMainstruct().put("serialno", size);
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Returns null after logging if the service call fails.
	 */
	public static IsFileResolverData resolveToInfoSnippetByNodeid(String nodeid,String filepath){
		try{
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			Info.put("filepath", filepath);
			IsFileResolverData ret = (IsFileResolverData) Service.execute("OriExplorerService.resolveToInfoSnippetByNodeid", Info, true);
			return ret;
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

}
