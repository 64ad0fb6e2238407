/*
 * Mirrors channel user accounts into information snippets held by the explorer service.
 * addISInfoSnippet first checks that a fixed node exists and is enabled, then looks for a snippet
 * whose stored login name equals the account. It either creates one from the node's template or
 * updates the one found. updateISInfoSnippet instead rewrites the snippet already linked to the
 * account by id. Creation and updateISInfoSnippet fill title, login name, password and vendor, an
 * update of a found snippet refreshes only password and vendor, and service failures are logged
 * and turn into a null id.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.ChannelManager;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;

public class ChnlSyncToInfo {
    /**
     * Fetches an owned node by time period and id; a null result, a result that is not a Percnode,
     * and any exception all give null.
     */
    public static Percnode getPercNode(String tpid, String nodeid, boolean containsDeleted, boolean containsDisabled) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("nodeid", nodeid);
            Info.put("containsDeleted", containsDeleted);
            Info.put("containsDisabled", containsDisabled);
            Info.put("own", true);
            Object result = Service.execute("OriExplorerService.getPercNode", Info, true);
            if (result == null || !(result instanceof Percnode)) {
                return null;
            }
            return (Percnode) result;
        } catch (Exception ex) {
            OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
            return null;
        }
    }

    public static String addISInfoSnippet(UserAccount account) {
        // Returns an empty string when node 1309 of period 1 is missing or disabled, which callers
        // can tell apart from the null returned when creation or update fails.
        Percnode percNode = getPercNode("1", "1309", false, false);
        if (percNode == null || percNode.isIsDisabled()) {
            return "";
        }
        String isid = null;
        InfoSnippet info = searchPipsITAcc(account.getAccount());
        if (info == null) {
            try {
                JSONObject Info = new JSONObject();
                // The template is initialised for the same node checked above, given as its full
                // path.
                Info.put("nodeid", "[1][1001][1039][1309]");
                info = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
            }
            if (info != null) {
                MainStruct localtitle = null;
                MainStruct lname = null;
                MainStruct pwd = null;
                MainStruct facilitator = null;
                // Each value is put into the main-structure entry found by its key; the title
                // comes from the account name and the login name from the account string.
                localtitle = InfoSnippetHelper.getMainStruct("localtitle", info.getMainstruct());
                localtitle.put("localtitle", account.getName());
                lname = InfoSnippetHelper.getMainStruct("lname", info.getMainstruct());
                lname.put("lname", account.getAccount());
                pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
                pwd.put("pwd", account.getPassword());
                facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
                // The vendor is written only when a channel definition is found; otherwise the
                // template's value stays.
                ChannelDef channelDef = ChannelManager.getInstance().getChannelDef(account);
                if (channelDef != null) {
                    facilitator.put("facilitator", channelDef.getVendor());
                }
                try {
                    JSONObject Info = new JSONObject();
                    Info.put("infosnippet", info);
                    isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
                } catch (Exception ex) {
                    OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
                }
            }
        } else {
            // A found snippet keeps its title and login name, and only its password and vendor are
            // refreshed.
            MainStruct pwd = null;
            MainStruct facilitator = null;
            pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
            pwd.put("pwd", account.getPassword());
            facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
            ChannelDef channelDef = ChannelManager.getInstance().getChannelDef(account);
            if (channelDef != null) {
                facilitator.put("facilitator", channelDef.getVendor());
            }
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

    public static String updateISInfoSnippet(UserAccount account) {
        String isid = null;
        InfoSnippet info = null;
        // Without a linked snippet id there is nothing to update, so null is returned.
        if (account.getInfoId() == null || account.getInfoId().isEmpty()) {
            return isid;
        } else {
            try {
                JSONObject Info = new JSONObject();
                Info.put("isid", account.getInfoId());
                // The snippet is read in the current time period, whereas the node check in
                // addISInfoSnippet uses the fixed period 1.
                Info.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
                Info.put("fetchfile", false);
                info = (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
            }
        }
        // A missing or deleted snippet is not written back; null is returned and no new snippet is
        // created.
        if (info == null || info.isDelete()) {
            return isid;
        } else {
            MainStruct localtitle = null;
            MainStruct lname = null;
            MainStruct pwd = null;
            MainStruct facilitator = null;
            localtitle = InfoSnippetHelper.getMainStruct("localtitle", info.getMainstruct());
            localtitle.put("localtitle", account.getName());
            lname = InfoSnippetHelper.getMainStruct("lname", info.getMainstruct());
            lname.put("lname", account.getAccount());
            pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
            pwd.put("pwd", account.getPassword());
            facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
            ChannelDef channelDef = ChannelManager.getInstance().getChannelDef(account);
            if (channelDef != null) {
                facilitator.put("facilitator", channelDef.getVendor());
            }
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
     * Looks up a snippet by account string under the parent path and returns the first match, or
     * null when there is none or the lookup fails.
     */
    private static InfoSnippet searchPipsITAcc(String addr) {
        InfoSnippet ret = null;
        try {
            String path = "[1][1001][1039]";
            // quotes are doubled so the account cannot break out of the SQL literal, and LIKE
            // wildcards are escaped so they match only themselves
            String safeAddr = addr == null ? null
                : addr.replace("'", "''").replace("!", "!!").replace("%", "!%").replace("_", "!_");
            // The stored lname must equal the account, and fullPathList only has to
            // contain the path. Any snippet below that path can match.
            String condition = "fullPathList like '%" + path + "%'"
                + "  and   structedData like '%lname\":\"" + safeAddr + "\"%' escape '!' "
                + "and deleteFlag=0 ";
            // For example the account o'neil_x becomes o''neil!_x in the condition, with '!'
            // declared as the LIKE escape character.
            JSONObject Info = new JSONObject();
            Info.put("fieldlists", "*");
            Info.put("condition", condition);
            Info.put("tpid", "");
            JSONArray infoList = null;
            try {
                // A failing lookup returns null at once without logging, unlike other failures
                // here, which the outer catch logs.
                infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            } catch (Exception e) {
                return ret;
            }
            // When several snippets match, the first in the order the service returns them is
            // used.
            if (infoList != null && infoList.length() != 0) {
                ret = (InfoSnippet) infoList.getList().get(0);
            }
        } catch (Exception ex) {
            OriLog.getLogger(ChnlSyncToInfo.class).error(OriLog.logStack(ex));
        }
        return ret;
    }
}
