/*
 * Holds one messaging channel account: login credentials, an account name, the channel definition
 * that supplies type and vendor, an active or paused status, and two string maps for policy
 * settings and free-form extensions. Every constructor runs the no-argument one, which builds the
 * default policy. Building that policy asks the platform service bus for a default save folder, so
 * creating an account makes a service call. genQueryToken and needCustom read the type from the
 * channel definition and only act once that type is EMAIL.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.Date;
import java.util.HashMap;

public class ChannelAccount {
	public static final String LINE_SEPARATOR = "\r\n"; //换行符
	
	private String id = null;
	private String username;
	private String password;
	/**
	 * Reference to a stored channel definition; needCustom reads a null value on an email account
	 * as needing custom settings.
	 */
	private String chnldefref;
	private ChannelDef chnldef;
	private ChnlAccountStatus status;
	private String cid = null;
	
	/**
	 * Boxed flag that starts false in the no-argument constructor.
	 */
	private Boolean isdefault;
	
	//账号名称
	private String accountname;
	
	//最近收取消息的日期时间
	private Date lastReceivedDate;
		
	//账户策略值
	private HashMap<String, String> policy ;
	
	/**
	 * Deletion flag read by isDelete; new accounts start false.
	 */
	private boolean delete;
	
    /**
     * Open key/value store; the poll-history month is kept here under a fixed key.
     */
    private HashMap<String, String> extensions;
    /**
     * Account status with a Chinese label and an integer code: ACTIVE is 0 and DISACTIVE is 1.
     * Lookups by code or by label scan values() and return null when nothing matches.
     */
    public enum ChnlAccountStatus {
        ACTIVE("启用",0), DISACTIVE("暂停",1);

        private String name;
        private Integer code;

        private ChnlAccountStatus(String name, Integer code) {
            this.name = name;
            this.code = code;
        }
        public static String getName(Integer code) {
            for (ChnlAccountStatus c : ChnlAccountStatus.values()) {
                if (c.getCode() == code) {
                    return c.name;
                }
            }
            return null;
        }

        public static ChnlAccountStatus getStatusByCode(Integer code) {
            for (ChnlAccountStatus c : ChnlAccountStatus.values()) {
                if (c.getCode() == code) {
                    return c;
                }
            }
            return null;
        }
        /**
         * getName().equals is called on each constant, so a null name matches nothing and the
         * lookup returns null.
         */
        public static ChnlAccountStatus getStatusByName(String name) {
            for (ChnlAccountStatus c : ChnlAccountStatus.values()) {
                if (c.getName().equals(name) ) {
                    return c;
                }
            }
            return null;
        }
        public static Integer getCodeByStatusName(String name) {
            for (ChnlAccountStatus c : ChnlAccountStatus.values()) {
                if (c.getName().equals(name) ) {
                    return c.getCode();
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants are single shared instances, so these setters change the label or code
         * seen by every reference to that constant and by all later lookups.
         */
        public void setName(String name) {
            this.name = name;
        }

        public Integer getCode() {
            return code;
        }

        public void setCode(Integer code) {
            this.code = code;
        }
    }



	/**
	 * Starts every account active, not default and not deleted, with an empty ChannelDef and empty
	 * maps; initPolicy must run after policy is created because it writes into that map.
	 */
	public ChannelAccount() {
		this.username = null;  
		this.chnldefref = null;
		this.isdefault = false;
		this.chnldef = new ChannelDef();
		this.status = ChnlAccountStatus.ACTIVE;
		this.accountname = null;
		this.delete = false;
		this.policy = new HashMap<String,String>();	
		this.extensions = new HashMap<String,String>();
		initPolicy();
	}
	/**
	 * Fills policy with the default settings; keys already present are overwritten and any other
	 * keys are kept, so recoverPolicy clears the map first for a full reset.
	 */
	private void initPolicy(){
		this.policy.put("Receive-Auto", "1");//POP3收取邮件：1为立即收取  0为定时收取
		this.policy.put("Receive-Auto-Interval", "1");//收取邮件间隔分钟
		this.policy.put("Receive-Alert", "1");//新邮件到达提醒:1为提醒  0为不提醒
		this.policy.put("Receive-Auto-Receipt", "0");//新邮件自动回执：1为自动回执  0为不自动回执
		this.policy.put("Receive-Auto-Receipt-Content", "");//自动回执的内容
		this.policy.put("Re-Fw-Type", "1");  //回复和转发的格式: 1--包含原始文  0--不包含原文
		this.policy.put("Re-Fw-Attach", "1");    //转发时，是否将附件包含到邮件中，1--包含附件，0--不包含附件
		this.policy.put("New-Mail-Font", "0"); //新邮件使用的字体, 与个人信息中的字体对应，0---国标简体，1---BIG5繁体，2---韩文，3---韩文组匣形式，4--日文，5--英文，7--泰文，8--法文
		this.policy.put("New-Mail-Signature", ""); //邮件签名版
		// Fetched once and used for both folders, so they start equal and the service is called
		// once per policy build.
		String defaultPercPath = getDefaultSavePath();
		this.policy.put("Save-Mail-Content-Path", defaultPercPath); //保存邮件的默认文件夹
		this.policy.put("Save-Mail-Attach--Path", defaultPercPath); //保存邮件附件的默认文件夹
	
		
		this.policy.put("SAVE_AUTO_TODO", "1"); //执行待办时自动保存到默认路径
		this.policy.put("SAVE_AUTO_TODO_PATH", "[1][1007][1138][1416]");//自动保存到默认路径
		
	
		// SMTP 验证同POP3帐户验证
		this.policy.put("SMTP_AUTH", "1");
		this.policy.put("SMTP_AUTH_SAMEINFO_POP", "1");
		this.policy.put("SMTP_AUTH_ACCOUNTNAME", "");
		this.policy.put("SMTP_AUTH_PASSWORD", "");
	
		
		
		this.policy.put("Mail_Received_Type", "POP3");//收取邮件的类型:POP3和IMAP，默认邮件的收件方式
	}
	
	/**
	 * Asks the service bus for the default folder; a null, blank or failing result keeps the
	 * built-in fallback string, and a failure is only logged, so account creation goes on.
	 */
	public static String getDefaultSavePath(){
		String defaultPath = "[1][1007][1139][1417]";
		try {
			String path = (String) Service.execute("OriExplorerService.getDefaultPercPath", new JSONObject(), true);
			if ( path != null && !path.trim().isEmpty() ) {
				defaultPath = path;
			}
		} catch(Exception ex){
			OriLog.getLogger(ChannelAccount.class.getName()).error(OriLog.logStack(ex));
		}
		return defaultPath;
	}
	/**
	 * 账户
	 * @param username
	 * @param password
	 */
	public ChannelAccount(String username,String password) {
		// this() runs first, so the default policy and both maps exist before the credentials are
		// set.
		this();
		this.username = username;
		this.password = password;
	}
	
	public ChannelAccount(String accountname,String username,String password) {
		this();
		this.accountname = accountname;
		this.username = username;
		this.password = password;
	}
	
	private void init(){  
		
	}

	
	public HashMap<String, String> getPolicy() {
		return policy;
	}
	public void setPolicy(HashMap<String, String> policy) {
		this.policy = policy;
	}
	
	/**
	 * Drops custom keys and rebuilds the defaults; a null or already empty policy is left as it
	 * is, so an emptied map stays empty.
	 */
	public void recoverPolicy() {
		// 恢复默认,将账户策略值保持原初状态
		if (null != this.policy && !this.policy.isEmpty()) {
			this.policy.clear();
			initPolicy();
		}
	}
	
	public String getPolicyByKey(String policyKey ) {
		if ( this.policy == null ) 
			return null;
		else 
			return this.policy.get(policyKey);
	}
	/**
	 * Creates the map on demand, so a policy set to null through setPolicy can be written to
	 * again.
	 */
	public void setPolicyByKey(String policyKey, String policyValue) {
		if ( this.policy == null ) {
			policy = new HashMap<String, String>();
		}
		this.policy.put(policyKey, policyValue);
	}
	public Date getLastReceivedDate() {
		return lastReceivedDate;
	}
	public void setLastReceivedDate(Date lastReceivedDate) {
		this.lastReceivedDate = lastReceivedDate;
	}
	
	/**
	 * Type and vendor live on the ChannelDef, so replacing it with setChnldef also replaces these
	 * values.
	 */
	public void setChannelType(ChannelType type) {
		this.chnldef.setType(type);
	}
	public ChannelType getChannelType() {
		return this.chnldef.getType(); 
	}
	public void setVendor(String vendor) {
		this.chnldef.setVendor(vendor);
	}
	public String getVendor() {
		return this.chnldef.getVendor();
	}
	
	public Boolean getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(Boolean isdefault) {
		this.isdefault = isdefault;
	}
	
	/**
	 * 
	 * @return  返回邮箱账号的域名
	 */
	public String genQueryToken(){
		// Returns null unless the type is EMAIL and accountname is not blank. The text after the
		// last '@' is returned: "ab@cd" gives "cd", and a name with no '@' gives lastIndexOf -1,
		// so substring(0) returns the whole name.
		if ( chnldef.getType() == null ) { return null; }
		if ( ! chnldef.getType().equals(ChannelType.EMAIL) ) { return null; }
		if ( accountname == null || accountname.trim().isEmpty() ) { return null; }
		Integer ind = accountname.lastIndexOf( (int)'@' );
		return accountname.substring(ind+1);
	}
	
	public Boolean needCustom(){
		// True only for an email account with no chnldefref; a null type or any other type gives
		// false.
		if ( chnldef.getType() == null ) { return false; }
		if ( ! chnldef.getType().equals(ChannelType.EMAIL) ) { return false; }
		if ( chnldefref == null ) {  return true; }
		return false;
	}
	public String getChnldefref() {
		return chnldefref;
	}
	public void setChnldefref(String chnldefref) {
		this.chnldefref = chnldefref;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	public ChannelDef getChnldef() {
		return chnldef;
	}

	public void setChnldef(ChannelDef chnldef) {
		this.chnldef = chnldef;
	}

	public ChnlAccountStatus getStatus() {
		return status;
	}

	public void setStatus(ChnlAccountStatus status) {
		this.status = status;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}
	
	public HashMap<String, String> getExtensions() {
		return extensions;
	}
	
	public void setExtensions(HashMap<String, String> extensions) {
		this.extensions = extensions;
	}
	
	public void setExtension(String key, String value) {
		this.extensions.put(key, value);
	}
	
	public String getExtension(String key) {
		return this.extensions.get(key);
	}
	
	public String getAccPollHisMonth(){
		return extensions.get("CHANNELACCOUNT_POLL_HIS_MONTH");
	}
	
	public void setAccPollHisMonth(String month){
		// A null or blank month is stored as "1", so this setter never writes a blank value.
		if ( month == null || month.trim().isEmpty() )  month = "1";
		extensions.put("CHANNELACCOUNT_POLL_HIS_MONTH", month);
	}
	
	/**
	 * The display name is the login username, not accountname.
	 */
	public String getDisplyname(){
		return username;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
