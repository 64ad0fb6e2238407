/*
 * Keeps an information snippet in step with a user's channel account. addISInfoSnippet looks the
 * account up through searchPipsITAcc. If nothing is found, it initialises a new snippet, fills its
 * title, login name, password and vendor fields, and creates it. Otherwise it refreshes only the
 * password and vendor and updates the snippet. updateISInfoSnippet loads the snippet by the
 * account's stored info id and refreshes all four fields. Both return the id given back by the
 * create or update service, or null when a lookup or call fails, since exceptions are logged
 * rather than thrown.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.ChannelManager;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;

public class ChnlSyncToInfo {

	/**
	 * 首次增加客户端综合信息
	 * 
	 * @param account
	 */
	public static String addISInfoSnippet(UserAccount account) {
		String isid = null;
		InfoSnippet info = searchPipsITAcc(account.getAccount());// 这里的逻辑是以 账号为关键字
		/**
		 * 1. 检查是否存在账户，不存在，继续执行。 2. 根据关键字段，搜索综合信息，不存在，新建综合信息。 3. 修改综合信息客户端。
		 */
		if (info == null) {
			try {
				JSONObject Info = new JSONObject();
				// This node path begins with the path that searchPipsITAcc filters on.
				Info.put("nodeid", "[1][1001][1039][1309]");
				info = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
			} catch (Exception ex) {
				OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
			}
			if (info == null)
				return isid;
			// 新增信息填充
			MainStruct localtitle = InfoSnippetHelper.getMainStruct("localtitle", info.getMainstruct());
			localtitle.put("localtitle", account.getName());
			MainStruct lname = InfoSnippetHelper.getMainStruct("lname", info.getMainstruct());
			lname.put("lname", account.getAccount());
			MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
			pwd.put("pwd", account.getPassword());
			MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
			// Without a channel definition the facilitator value is left as it was.
			ChannelDef channelDef = ChannelManager.getInstance().getChannelDef(account);
			if (channelDef != null)
				facilitator.put("facilitator", channelDef.getVendor());
			try {
				JSONObject Info = new JSONObject();
				Info.put("infosnippet", info);
				isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
			} catch (Exception ex) {
				OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
			}
		} else {
			// 直接进入了更新阶段
			MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
			pwd.put("pwd", account.getPassword());
			MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
			ChannelDef channelDef = ChannelManager.getInstance().getChannelDef(account);
			if (channelDef != null)
				facilitator.put("facilitator", channelDef.getVendor());

			try {
				JSONObject Info = new JSONObject();
				Info.put("infosnippet", info);
				isid = (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
			} catch (Exception ex) {
				OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
			}
		}
		return isid;
	}

	/**
	 * 更新综合信息客户端.
	 * 
	 * @param account
	 */
	public static String updateISInfoSnippet(UserAccount account) {
		String isid = null;
		InfoSnippet info = null;

		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", account.getInfoId());
			Info.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
			Info.put("fetchfile", false);
			info = (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
		} catch (Exception ex) {
			OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
		}
		// A deleted snippet is treated like a missing one: nothing is written and null is
		// returned.
		if (info == null || info.isDelete())
			return isid;

		MainStruct localtitle = InfoSnippetHelper.getMainStruct("localtitle", info.getMainstruct());
		localtitle.put("localtitle", account.getName());
		MainStruct lname = InfoSnippetHelper.getMainStruct("lname", info.getMainstruct());
		lname.put("lname", account.getAccount());
		MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
		pwd.put("pwd", account.getPassword());
		MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
		ChannelDef channelDef = ChannelManager.getInstance().getChannelDef(account);
		if (channelDef != null)
			facilitator.put("facilitator", channelDef.getVendor());

		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", info);
			isid = (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
		} catch (Exception ex) {
			OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
		}
		return isid;
	}

	/**
	 * 按账号在节点 [1][1001][1039] 下搜索未删除的综合信息，返回第一条
	 */
	private static InfoSnippet searchPipsITAcc(String addr) {
		// The condition matches a stored lname equal to the account text, and only the first row
		// returned is used.
		InfoSnippet ret = null;

		try {
			// The replacements run in a fixed order. Quotes are doubled first, then '!' is doubled
			// before it is used to escape '%' and '_', so the escapes added later are not doubled
			// again. Example: a_b'c becomes a!_b''c.
			String path = "[1][1001][1039]";
			// 单引号转义，防止拼入查询条件；LIKE 通配符转义，只匹配其本身
			String safeAddr = addr == null ? null
					: addr.replace("'", "''").replace("!", "!!").replace("%", "!%").replace("_", "!_");
			// 按照默认规则展开搜索
			String condition = "fullPathList like '%" + path + "%'  and   structedData like '%lname\":\""
					+ safeAddr + "\"%' escape '!' and deleteFlag=0 ";

			JSONObject Info = new JSONObject();
			Info.put("fieldlists", "*");
			Info.put("condition", condition);
			Info.put("tpid", "");
			JSONArray infoList = null;
			// A failed lookup returns null here without being logged, unlike the outer catch.
			try {
				infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
			} catch (Exception e) {
				return ret;
			}

			if (infoList == null || infoList.length() == 0)
				return ret;
			// Only the first row is used; a row that is not an InfoSnippet fails the cast, is
			// logged by the outer catch, and leaves the result null.
			ret = (InfoSnippet) infoList.getList().get(0);
		} catch (Exception ex) {
			OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
		}

		return ret;
	}
}
