/*
 * Mirrors channel accounts into pips info snippets through OriExplorerService calls on the service
 * bus. sync2InfoDB updates the snippet named by the account's cid, or adds one when the cid is
 * empty. The add searches for a snippet matching the username and account name: a match only gets
 * its password and facilitator refreshed, otherwise a new snippet is initialised under a fixed
 * node, filled and created. Both add branches return the snippet id, which becomes the cid.
 * Service failures are logged and yield null ids instead of exceptions.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

public class ChnlAccountPipsManager {

    /**
     * 同步帐号到pips，添加和更新
     */
    public void sync2InfoDB(ChannelAccount account) throws Exception {
        // The cid is set only when a non-empty id comes back, so a failed add leaves it empty and
        // the next sync attempts an add again.
        if (account == null) return;

        try {
            if (account.getCid() != null && !account.getCid().isEmpty()) {
                updateISInfoSnippet(account);
            } else {
                String isid = addISInfoSnippet(account);
                if (isid != null && !isid.isEmpty()) {
                    account.setCid(isid);
                }
            }
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * 添加实例到pips
     */
    private String addISInfoSnippet(ChannelAccount account) {
        String isid = null;
        InfoSnippet info = searchPipsITAcc(account.getUsername(), account.getAccountname());
        //账户不存在,插入新的账户
        if (info == null) {
            try {
                JSONObject Info = new JSONObject();
                Info.put("nodeid", "[1][1001][1039][1309]");
                info = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        } else {
            //账户存在，修改账户的密码
            MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd",info.getMainstruct());
            pwd.put("pwd" , account.getPassword());
            MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator",info.getMainstruct());
            facilitator.put("facilitator" , account.getVendor());
            try {
                //在pips上更新该账户
                JSONObject Info = new JSONObject();
                Info.put("infosnippet",info);
                isid = (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
            return  isid;
        }
        // info stays null when initialisation failed, and null is then returned without a create
        // call.
        if (info != null) {
            MainStruct localtitle = InfoSnippetHelper.getMainStruct("localtitle",info.getMainstruct());
            // Writes username to localtitle, account name to lname, the password to pwd and the
            // vendor to facilitator.
            localtitle.put("localtitle" , account.getUsername());
            MainStruct lname = InfoSnippetHelper.getMainStruct("lname",info.getMainstruct());
            lname.put("lname" , account.getAccountname());
            MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd",info.getMainstruct());
            pwd.put("pwd" , account.getPassword());
            MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator",info.getMainstruct());
            facilitator.put("facilitator" , account.getVendor());
            try {
                //在pips上创建该账户
                JSONObject Info = new JSONObject();
                Info.put("infosnippet",info);
                isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
        return isid;
    }

    /**
     * 查询用户名和邮箱地址是否已经存在cims文档中
     */
    private InfoSnippet searchPipsITAcc(String userName , String addr){
        InfoSnippet ret = null;
        try {

            String path = "[1][1001][1039]";
            // The title must match exactly, and lname must equal addr. Only
            // non-deleted snippets count.
            String condition = "fullPathList like '%" + path + "%'  and  localTitle = '" + escapeSql(userName) + "'  and   structedData like '%lname\":\"" + escapeSql(addr) + "\"%' and deleteFlag=0 ";

            JSONObject Info = new JSONObject();

            Info.put("fieldlists", "*");
            Info.put("condition", condition);
            Info.put("tpid","");
            JSONArray infoList=null;
            try {
                infoList = (JSONArray)Service.execute("OriExplorerService.lookInfosnippets",  Info, true);
            } catch (Exception e) {
                return ret;
            }
            if(infoList==null || infoList.length()==0)
                return ret;
            ret = (InfoSnippet)infoList.getList().get(0);
            return ret;
        } catch (Exception ex) {
            OriLog.getLogger(ChnlAccountPipsManager.class.getName()).error(OriLog.logStack(ex));
            return ret;
        }

    }

    //转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 更新pips文档数据
     */
    private String updateISInfoSnippet(ChannelAccount account) {
        String isid = null;
        InfoSnippet info = null;
        //从pips接口读取该pips账户
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", account.getCid());
            Info.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
            Info.put("fetchfile", false);
            info = (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        if(info!=null && !info.isDelete() ) {
            MainStruct localtitle = InfoSnippetHelper.getMainStruct("localtitle",info.getMainstruct());
            localtitle.put("localtitle" , account.getUsername());
            MainStruct lname = InfoSnippetHelper.getMainStruct("lname",info.getMainstruct());
            lname.put("lname" , account.getAccountname());
            MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd",info.getMainstruct());
            pwd.put("pwd" , account.getPassword());
            MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator",info.getMainstruct());
            facilitator.put("facilitator" , account.getVendor());
            try {
                //在pips上更新该账户
                JSONObject Info = new JSONObject();
                Info.put("infosnippet",info);
                isid = (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }

        return isid;
    }

    /**
     * 从pips删除实例
     */
    public void syncRm2InfoDB(ChannelAccount account) throws Exception {
        if(account.getCid()==null || account.getCid().isEmpty()) return;

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", account.getCid());
            Info.put("isTrueDel", true);
            boolean isTrueDel = (Boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }
}
