/*
 * Manages channel accounts stored through DataAccessor: adding, amending, updating, soft-deleting
 * and querying them. addChnlAccount first resolves the channel definition through syncChnlDef. It
 * then either revives a soft-deleted account with the same account name and definition reference,
 * or saves a new one under a fresh global id. Both paths push the account to pips through
 * ChnlAccountPipsManager before the database write, so the cid that call sets is stored in the
 * same write. Setting an account as default first clears isdefault for every account of that
 * channel type with an SQL update. Queries skip deleted rows and attach the named channel
 * definition to each result.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 功能：渠道账户的增删改查等管理。
 */
public class ChnlAccountManager {

    /**
     * Lazily created singleton; getInstance is synchronized so that concurrent first calls still
     * produce a single instance.
     */
    private static ChnlAccountManager inst = null;

    public static synchronized ChnlAccountManager getInstance() {
        if (inst == null) {
            inst = new ChnlAccountManager();
        }
        return inst;
    }

    protected static Logger logger = OriLog.getLogger(DataAccessor.class);

    /**
     * Mirrors accounts into the pips store; its sync2InfoDB may set the account's cid, which later
     * writes persist.
     */
    private ChnlAccountPipsManager accountPipsManager = new ChnlAccountPipsManager();

    //通过域匹配获取渠道定义
    public void preAddChnlAccount(ChannelAccount account) {
        // Uses the account's query token as the domain and looks up a definition for that domain
        // and the account's type; on a match the account keeps the definition and its name as its
        // reference. A null token leaves the account untouched, and lookup failures are only
        // logged.
        String token = account.genQueryToken();
        if (token == null) {
            return;
        }
        String domain = token;
        String type = account.getChannelType().getType();
        try {
            ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByDomain(domain, type);
            if (chnldef != null) {
                account.setChnldef(chnldef);
                account.setChnldefref(chnldef.getName());
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
    }

    //新增渠道账号
    public String addChnlAccount(ChannelAccount account) throws Exception {

        String ret = null;
        ChannelAccount delAcc;

        // syncChnlDef must run first because both duplicate checks below filter on chnldefref; an
        // account still without a reference returns null and nothing is stored.
        syncChnlDef(account);
        if (account.getChnldefref() == null ||
                account.getChnldefref().trim().isEmpty()) {
            return ret;
        }

        //被删除的相同账户名、渠道定义引用的账号
        delAcc = accountHasDelete(account);
        // A soft-deleted row with the same account name and reference is reused instead of adding
        // a second row; its policies are reset to their originals, then selected values are taken
        // from the incoming account.
        if (delAcc != null) {
            delAcc.setDelete(false); //重新设置delete的值
            delAcc.recoverPolicy();//恢复策略原始数据
            delAcc.setPolicyByKey("Mail_Received_Type", account.getPolicyByKey("Mail_Received_Type"));

            // The signature is a dashed rule, a newline, then the revived account's name.
            StringBuilder signatureSb = new StringBuilder(1024);
            signatureSb.append("--------------------------------------------------------------------");
            signatureSb.append("\n");
            signatureSb.append(delAcc.getAccountname());
            delAcc.setPolicyByKey("New-Mail-Signature", signatureSb.toString());
            delAcc.setPolicyByKey("Receive-Auto-Receipt-Content", UIAdapterUtil.getInstance().getLocalString("Channel_Receive_Auto_Receipt_Content"));
            String pollHisMonth = account.getAccPollHisMonth();
            delAcc.setAccPollHisMonth(pollHisMonth);

            Calendar cal = Calendar.getInstance();
            // pollHisMonth counts months back as a decimal string: "3" on 15 May sets the last
            // received date to 15 Feb, while "0" sets a fixed date parsed from the literal. On
            // this revive path a non-numeric value makes Integer.parseInt throw out of the method.
            if (!"0".equals(pollHisMonth)) {
                cal.add(Calendar.MONTH, -1 * Integer.parseInt(pollHisMonth));
                delAcc.setLastReceivedDate(cal.getTime());
            } else if ("0".equals(pollHisMonth)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date date = format.parse("1946-2-14 00:00:00.0");
                delAcc.setLastReceivedDate(date);
            } else {
                cal.add(Calendar.MONTH, -1);
                delAcc.setLastReceivedDate(cal.getTime());
            }

            // Clearing the type's defaults before setting this one keeps at most one default per
            // channel type.
            if (account.getIsdefault()) {
                clearIsDefault(account.getChannelType().getType());
                delAcc.setIsdefault(Boolean.TRUE);
            }

            if (!delAcc.getPassword().equals(account.getPassword())) {
                delAcc.setPassword(account.getPassword());
            }

            delAcc.setStatus(ChannelAccount.ChnlAccountStatus.ACTIVE);
            delAcc.setUsername(account.getUsername());
            // Pips sync runs before the update so that a cid assigned by the pips add is written
            // along with the other fields.
            sync2InfoDB(delAcc);
            DataAccessor.getInstance().updateEntity(delAcc, delAcc.getId());
            ret = delAcc.getId();
            return ret;
        }

        // A live account with the same name and reference already exists, so null is returned and
        // nothing is written.
        if (accountExisting(account)) return ret;

        try {

            // The id is assigned before the pips sync and save, so both see the final id.
            account.setId(DataStoreUtil.createGlobalID());
            sync2InfoDB(account);

            if (account.getIsdefault()) {
                clearIsDefault(account.getChannelType().getType()); //默认帐号和id无关，只和类型有关
            }

            //如果账户是新增初始推送默认条目数设置为0和初始推送非默认条目数设置为一个月的情况，账户上次收件箱接收时间的位置。
            String pollHisMonth = account.getAccPollHisMonth(); // 配置以前n个月的推送信息

            Calendar cal = Calendar.getInstance();
            // Same month arithmetic as the revive path; here a parse failure is caught below,
            // logged, and the method returns null.
            if (!"0".equals(pollHisMonth)) {
                cal.add(Calendar.MONTH, -1 * Integer.parseInt(pollHisMonth));
                account.setLastReceivedDate(cal.getTime());
            } else if ("0".equals(pollHisMonth)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date date = format.parse("1946-2-14 00:00:00.0");
                account.setLastReceivedDate(date);
            } else {
                cal.add(Calendar.MONTH, -1);
                account.setLastReceivedDate(cal.getTime());
            }
            // Any exception in this block is logged and the finally clause returns the id set so
            // far, which is null until the save succeeds.
            DataAccessor.getInstance().saveEntity(account);
            ret = account.getId();
            return ret;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        } finally {
            return ret;
        }
    }

    /**
     * For email accounts, the definition is looked up by the domain of the account's own
     * definition, which must therefore be set. If none is stored, the account's definition is
     * saved under "<type>_<domain>" (type "t" and domain "d.com" give "t_d.com") and referenced
     * only when the save returns an id. Otherwise its protocols are merged into the stored
     * definition, which is saved only if something changed. IM and SNS accounts always get fixed
     * references.
     */
    private void syncChnlDef(ChannelAccount account) throws Exception {

        if (account.getChannelType().equals(ChannelType.EMAIL)) {
            ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByDomain(
                    account.getChnldef().getDomain(),
                    account.getChannelType().getType());
            if (chnldef == null) {
                String name = String.format("%s_%s", account.getChannelType().getType(), account.getChnldef().getDomain());
                account.getChnldef().setName(name);
                String chnlid = ChannelManager.getInstance().setChannelDefine(account.getChnldef());
                //设置渠道定义的引用
                if (chnlid != null) {
                    account.setChnldefref(name);
                }
            } else {
                boolean isSync = syncChnlDefEntity(chnldef, account.getChnldef());
                if (isSync) {
                    ChannelManager.getInstance().setChannelDefine(chnldef);
                }
                account.setChnldef(chnldef);
                account.setChnldefref(chnldef.getName());
            }
        }

        //CIMS对于IM的渠道只需要设置渠道定义的引用
        if (account.getChannelType().equals(ChannelType.IM)) {
            account.setChnldefref("im_qq");
        } else if (account.getChannelType().equals(ChannelType.SNS)) {
            account.setChnldefref("sns_weibo");
        }
    }

    /**
     * 将ori实例的数据同步到des实例
     */
    private boolean syncChnlDefEntity(ChannelDef des, ChannelDef ori) {
        boolean ret = false;

        if (des == null || ori == null) return ret;

        //同步协议
        if (ori.getProtocols() == null || ori.getProtocols().isEmpty()) return ret;

        if (des.getProtocols() == null || des.getProtocols().isEmpty()) {
            des.setProtocols(ori.getProtocols());
            ret = true;
        }

        for (ChannelProtocol oriP : ori.getProtocols()) {
            ChannelProtocol desP = matchProtocol(oriP.getName(), des.getProtocols());
            if (desP == null) {
                des.getProtocols().add(oriP);
                ret = true;
            } else {
                if (oriP.getServer() != null && !oriP.getServer().equals(desP.getServer())) {
                    desP.setServer(oriP.getServer());
                    ret = true;
                }

                if (oriP.getPort() != null && !oriP.getPort().equals(desP.getPort())) {
                    desP.setPort(oriP.getPort());
                    ret = true;
                }

                if (oriP.getAuth() != null && !oriP.getAuth().equals(desP.getAuth())) {
                    desP.setAuth(oriP.getAuth());
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * 获得指定名称的协议
     */
    private ChannelProtocol matchProtocol(String proName, List<ChannelProtocol> list) {
        ChannelProtocol ret = null;
        if (proName == null || proName.trim().isEmpty()) return ret;
        if (list == null || list.isEmpty()) return ret;

        for (ChannelProtocol p : list) {
            if (p.getName().equals(proName)) {
                ret = p;
                break;
            }
        }
        return ret;
    }


    /**
     * Zeroes isdefault on every row of the given type in the account table, deleted rows included,
     * in one statement.
     */
    private void clearIsDefault(String channelType) throws Exception {
        String sSql = String.format("update %s set isdefault=0 where type='%s'",
                DataAccessor.getInstance().getTableName(ChannelAccount.class), channelType);
        DataAccessor.getInstance().execute(sSql);
    }

    /**
     * Returns the first soft-deleted row that matches the name and reference, with its definition
     * attached by name when one is found, or null when none matches.
     */
    private ChannelAccount accountHasDelete(ChannelAccount account) throws Exception {
        ChannelAccount ret = null;
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("accountname", account.getAccountname());
        filters.put("chnldefref", account.getChnldefref());
        filters.put("isdelete", true);
        List<ChannelAccount> list = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, filters);
        if (list.size() > 0) {
            ret = list.get(0);
            ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByName(ret.getChnldefref());
            if (chnldef != null) {
                ret.setChnldef(chnldef);
            }
        }
        return ret;
    }

    /**
     * True when any row matches the name and reference; addChnlAccount calls it only after the
     * revive path has found no deleted match.
     */
    private Boolean accountExisting(ChannelAccount account) throws Exception {
        Boolean ret = false;
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("accountname", account.getAccountname());
        filters.put("chnldefref", account.getChnldefref());
        List<ChannelAccount> list = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, filters);
        if (list.size() > 0) {
            ret = true;
        }
        return ret;
    }

    private void sync2InfoDB(ChannelAccount account) throws Exception {
        accountPipsManager.sync2InfoDB(account);
    }

    /**
     * Clears the type's defaults inline when this account is default, then updates by id without a
     * pips sync; returns the update result, or false after logging an exception.
     */
    public Boolean amendChnlAccount(ChannelAccount account) {
        Boolean ret = true;
        try {
            if (account.getIsdefault()) {
                String sSql = String.format("update %s set isdefault=0 where type='%s'",
                        DataAccessor.getInstance().getTableName(ChannelAccount.class), account.getChannelType().getType());
                DataAccessor.getInstance().execute(sSql);
            }
            ret = DataAccessor.getInstance().updateEntity(account, account.getId());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = false;
        }
        return ret;
    }

    /**
     * Full edit path: resolve the definition, sync to pips, then write; unlike amendChnlAccount,
     * exceptions propagate to the caller.
     */
    public void updateChannelAccount(ChannelAccount account) throws Exception {
        syncChnlDef(account);
        sync2InfoDB(account);
        DataAccessor.getInstance().updateEntity(account, account.getId());
    }

    /**
     * Plain update by id with no default or pips handling, used to store the receive date; returns
     * false on exception.
     */
    public Boolean amendChnlAccReceDate(ChannelAccount account) {
        Boolean ret = true;
        try {
            ret = DataAccessor.getInstance().updateEntity(account, account.getId());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = false;
        }
        return ret;
    }


    /**
     * Messages go first; if their deletion fails, the account is left as it was and false is
     * returned. The account is then soft-deleted with its default flag and pips cid cleared. Other
     * exceptions are logged and give false.
     */
    public Boolean delChnlAccount(ChannelAccount account) {
        Boolean ret = true;
        try {
            boolean deleteMsgByAccountID = deleteMsgByAccountID(account.getId());
            if (!deleteMsgByAccountID) {
                ret = false;
                return ret;
            }
            boolean isDefault = account.getIsdefault();  //保存以前的默认值
            account.setDelete(true);
            account.setIsdefault(false);
            //清除关联的pips文档id
            account.setCid("");
            DataAccessor.getInstance().updateEntity(account, account.getId());

            // Queried after the update so the just-deleted account is excluded; when it had been
            // default, the first remaining account becomes default through amendChnlAccount.
            List<ChannelAccount> accounts = queryChnlAccount(new HashMap<String, Object>());
            if (isDefault && accounts != null && !accounts.isEmpty()) { //设置默认账户
                ChannelAccount accdb = accounts.get(0);
                accdb.setIsdefault(true);
                amendChnlAccount(accdb);
            }

            //若无账户了，则删除初始化完成的标记
            if (accounts != null && accounts.isEmpty()) {
                HashMap<String, Object> filters = new HashMap<String, Object>();
                filters.put("infoName", "ChannelAppInit");
                filters.put("infoStatus", ChannelAppInfo.InfoStatus.COMPLETEED.toString());
                DataAccessor.getInstance().deleteEntitys(ChannelAppInfo.class, filters);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = false;
        } finally {
            return ret;
        }
    }

    /**
     * 删除账户下的渠道消息及其附件，供delChnlAccount调用。
     */
    public boolean deleteMsgByAccountID(String accountID) {
        boolean ret = false;
        try {
            if (accountID == null || accountID.isEmpty()) return ret;

            HashMap<String, Object> filters = new HashMap<String, Object>();
            filters.put("accountId", accountID);

            //删除邮件附件
            String tableName = DataAccessor.getInstance().getTableName(ChannelMessage.class);
            ret = DataAccessor.getInstance().deleteEntitys(Attachment.class, "messageID in" +
                    "(select messageID from " + tableName + " where accountId='" + escapeSql(accountID) + "')");
            //删除邮件消息
            if (ret) {
                ret = DataAccessor.getInstance().deleteEntitys(ChannelMessage.class, filters);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = false;
        }
        return ret;
    }

    //转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Hara
        // becomes O''Hara.
        return value == null ? null : value.replace("'", "''");
    }

    private void syncRm2InfoDB(ChannelAccount account) throws Exception {
        accountPipsManager.syncRm2InfoDB(account);
    }

    /**
     * Adds the isdelete filter into the caller's map, so the map is changed. A null map is passed
     * on as is, without that filter. Each result gets its definition attached by reference name
     * when one is found.
     */
    public List<ChannelAccount> queryChnlAccount(HashMap<String, Object> query) throws Exception {
        List<ChannelAccount> ret = new ArrayList<ChannelAccount>();
        if (query != null) {
            query.put("isdelete", 0);
        }
        List<ChannelAccount> accounts = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, query);
        if (!accounts.isEmpty()) {
            for (ChannelAccount acc : accounts) {
                ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByName(acc.getChnldefref());
                if (chnldef != null) {
                    acc.setChnldef(chnldef);
                }
                ret.add(acc);
            }
        }
        return ret;
    }

    /**
     * Same as the single-map query, but also passes the extra info map to queryEntitys.
     */
    public List<ChannelAccount> queryChnlAccount(HashMap<String, Object> query, HashMap<String, Object> info) throws Exception {
        List<ChannelAccount> ret = new ArrayList<ChannelAccount>();
        if (query != null) {
            query.put("isdelete", Boolean.FALSE);
        }
        List<ChannelAccount> accounts = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, query, info);
        if (!accounts.isEmpty()) {
            for (ChannelAccount acc : accounts) {
                ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByName(acc.getChnldefref());
                if (chnldef != null) {
                    acc.setChnldef(chnldef);
                }
                ret.add(acc);
            }
        }
        return ret;
    }



    /**
     * Formats with the millisecond pattern; a null date gives an empty string.
     */
    private String dateToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        if (date != null) {
            return format.format(date);
        } else {
            return "";
        }
    }

}
