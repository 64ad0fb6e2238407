/*
 * Builds the JSON body, subject and extra block of a cloud share message from either a single
 * InfoSnippet or a group IsView. It also gives the size limit per channel and display addresses
 * for contacts. getShareDataBody dispatches on type: a snippet becomes one info entry, and a group
 * becomes a header with a summed size and an array of entries built by the same single-snippet
 * method. Any other type yields a body without data, an empty subject and push type 0.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.List;

/**
 * Describe: 信息数据互传公共类
 * 
 */
public class InfoDataTransUtil {
	/**
	 * Describe: 信息快照方式分享json
	 * 
	 * @param infoSnippet
	 * @throws JSONException
	 */
	private static JSONObject getShareInfoJson(InfoSnippet infoSnippet) throws JSONException {
		// Datatype 0 marks a single snippet. The node found by nodeid supplies the inherited title
		// path, with the life root name stripped. The unstruct block with format and size is added
		// only when isEnableUnstrucData accepts the snippet's istemplate value.
		JSONObject ret = new JSONObject();
		// 取出单条数据的标题、分类、路径等，转换成json对象
		ret.put("datatype", 0);
		ret.put("infoid", infoSnippet.getId());
		ret.put("infocat", InfoSnippetHelper.getPathInfocat(infoSnippet));
		ret.put("localtitle", infoSnippet.getLocaltitle());
		String nodeid = infoSnippet.getNodeid();
		Percnode node = OISEditorProcessor.getPercNode("", nodeid, false, false);
		ret.put("fullpathname", ToolImportUtil.loseLifeRootName(node.getInhertitleName()));
        if(InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())){
        	JSONObject unstrudata = new JSONObject();
        	unstrudata.put("dformat", infoSnippet.getMainstruct().get("dformat"));
        	unstrudata.put("dsize", infoSnippet.getMainstruct().get("dsize"));
        	ret.put("unstruct", unstrudata);
        }
		return ret;
	}

	private static JSONObject getShareGroupJson(IsView groupView) throws JSONException {
		// Datatype is 1 for a serial group and 2 otherwise. iscount counts every member view,
		// including those whose snippet lookup below returns null and is left out of infos.
		JSONObject ret = new JSONObject();
		// 取出成组数据的标题、分类、路径及组内各条信息，转换成json对象
		ret.put("datatype", groupView.isSerialGroup() ? 1 : 2);
		ret.put("groupid", groupView.getId());
		ret.put("iscount", groupView.getIsViews().size());
		String nodeid = groupView.get("nodeid").toString();
		Percnode node = OISEditorProcessor.getPercNode("", nodeid, false, false);
		String infocat = PercNodeHelper.getInfoCatPath(node.getFullPathList());
		ret.put("infocat", infocat);
		ret.put("inhertitle", PercNodeHelper.getLifePath(node.getFullPathList()));
		String localtitle = groupView.get("localtitle").toString();
		ret.put("localtitle", localtitle);
		ret.put("fullpathname", ToolImportUtil.loseLifeRootName(node.getInhertitleName()));
		JSONObject unstrudata = new JSONObject();
		// The group size is the sum of the members' dsize values, not a value read from the group.
		unstrudata.put("dsize", getTotalSize(groupView.getIsViews()));
		ret.put("unstruct", unstrudata);
		JSONArray infos = new JSONArray();
		for (int i = 0; i < groupView.getIsViews().size(); i++) {
			InfoSnippet info = OISEditorProcessor.getInfoSnippet(groupView.getIsViews().get(i).getId(), "", false);
			if (info != null) {
				infos.put(getShareInfoJson(info));
			}
		}
		ret.put("infos", infos);
		return ret;
	}

	private static long getTotalSize(List<IsView> list) {
		long ret = 0;
		for (int i = 0; i < list.size(); i++) {
			Object dsize = list.get(i).get("dsize");
			// Only Long values are added. For example, members holding 100L, null and the Integer
			// 50 total 100.
			if (dsize != null && dsize instanceof Long) {
				ret += (Long) dsize;
			}
		}
		return ret;
	}

	/**
	 * Describe: DordeniaCloud分享消息体
	 * 
	 * @param sendObj
	 * @throws JSONException
	 */
	public static JSONObject getShareDataBody(Object sendObj) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("action", "share");
		body.put("transcode", "1");
		if (sendObj instanceof InfoSnippet) {
			body.put("data", getShareInfoJson((InfoSnippet) sendObj));
		} else if (sendObj instanceof IsView) {
			body.put("data", getShareGroupJson((IsView) sendObj));
		}
		// Both branches set cur and min to 1. For any other type the version object stays empty.
		JSONObject version = new JSONObject();
		if (sendObj instanceof InfoSnippet) {
			version.put("cur", 1);
			version.put("min", 1);
		} else if (sendObj instanceof IsView) {
			version.put("cur", 1);
			version.put("min", 1);
		}
		body.put("version", version);
		return body;
	}

	/**
	 * Describe: DordeniaCloud分享消息主题
	 * 
	 * @param sendObj
	 */
	public static String getShareDataSubject(Object sendObj) {
		String ret = "";
		if (sendObj instanceof InfoSnippet) {
			ret = ((InfoSnippet) sendObj).getLocaltitle();
		} else if (sendObj instanceof IsView) {
			ret = ((IsView) sendObj).get("localtitle").toString();
		}
		return ret;
	}

	/**
	 * Describe: DordeniaCloud分享消息属性
	 * 
	 * @param sendObj
	 * @throws JSONException
	 */
	public static JSONObject getShareDataExtra(Object sendObj) throws JSONException {
		// Sent as extra.push.type: 8 for a snippet, 9 for a group, 0 otherwise.
		Integer pushType = 0;
		if (sendObj instanceof InfoSnippet) {
			pushType = 8;
		} else if (sendObj instanceof IsView) {
			pushType = 9;
		}
		JSONObject extra = new JSONObject();
		JSONObject push = new JSONObject();
		extra.put("push", push);
		push.put("type", pushType);
		return extra;
	}

	/**
	 * Describe: 计算最大分享的容量
	 * 
	 * @param channelType 分享类型
	 */
	public static long getShareMaxSize(ChannelType channelType) {
		// The limit is in megabytes: 10 by default, 50 for email, and TransmitService's value for
		// the cloud channel. If that call throws, the error is logged and 10 is kept. The long
		// factors convert to bytes without int overflow, e.g. 50 gives 52,428,800.
		int maxSendSize = 10;// 默认最大为10MB
		try {
			if (ChannelType.EMAIL.equals(channelType)) {
				maxSendSize = 50;
			} else if (ChannelType.CYDOWCLOUD.equals(channelType)) {
				maxSendSize = TransmitService.getInstance().getMaxSendSize();
			}
		} catch (Exception e) {
			OriLog.getLogger(InfoDataTransUtil.class).error(OriLog.logStack(e));
		}
		return maxSendSize * 1024L * 1024L;
	}

	/**
	 * Describe: 构建含有名称的email地址
	 * 
	 * @param contactItem 朋友信息
	 */
	public static String appendEmailNameAndAddress(OContactItem contactItem) {
		StringBuilder builder = new StringBuilder();
		String name = contactItem.getName();
		String account = contactItem.getContactAccount();
		if (null == name || name.isEmpty()) {
			name = account;
			if (name.indexOf("@") > 0) {
				name = name.substring(0, name.indexOf("@"));
			}
		}
		builder.append(name).append("<").append(account).append(">");
		return builder.toString();
	}

	/**
	 * Describe: 构建含有名称的CydowCloud号
	 * 
	 * @param contactItem 朋友信息
	 */
	public static String appendCloudNameAndAddress(OContactItem contactItem) {
		StringBuilder builder = new StringBuilder();
		String name = contactItem.getName();
		String account = contactItem.getContactAccount();
		// Unlike the email form, a missing or empty name returns the bare account without angle
		// brackets.
		if (null == name || name.isEmpty()) {
			return account;
		}
		builder.append(name).append("<").append(account).append(">");
		return builder.toString();
	}
}
