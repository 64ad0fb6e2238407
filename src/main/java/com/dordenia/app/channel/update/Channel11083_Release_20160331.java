/*
 * A one-time data migration that does all its work from its constructor. It loads the channel
 * definitions from the database and from the channel.json config, plus all accounts. It then
 * replaces stored email channel definitions with their domain-suffixed config versions and reloads
 * the channel manager. Accounts then have their channel reference renamed through the same mapping
 * and their mail receive policy set to POP3.
 */
package com.dordenia.app.channel.update;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.core.ChannelManager;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.util.JDataConverter;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Channel11083_Release_20160331 {

	private Logger log = OriLog.getLogger(Channel11083_Release_20160331.class);

	/**
	 * Maps a stored definition name to the config definition that replaces it. Self-mapped names
	 * still cause the stored row to be swapped for the config copy.
	 */
	private Map<String, String> channelNameChangeList = new HashMap<String, String>();

	private List<ChannelDef> dbChannels;

	private List<ChannelDef> textChannels;

	private List<ChannelAccount> dbAccounts;

	public Channel11083_Release_20160331() {
		this.channelNameChangeList.put("email_gmail", "email_gmail.com");
		this.channelNameChangeList.put("email_hotmail", "email_hotmail.com");
		this.channelNameChangeList.put("email_livecn", "email_live.cn");
		this.channelNameChangeList.put("email_126", "email_126.com");
		this.channelNameChangeList.put("email_163", "email_163.com");
		this.channelNameChangeList.put("email_189", "email_189.cn");
		this.channelNameChangeList.put("email_dordenia.com", "email_dordenia.com");
		this.channelNameChangeList.put("email_tsinghua.org.cn", "email_tsinghua.org.cn");
		this.channelNameChangeList.put("email_yeah", "email_yeah.net");
		this.channelNameChangeList.put("email_sina", "email_sina.com");
		this.channelNameChangeList.put("email_sohu", "email_sohu.com");
		this.channelNameChangeList.put("email_qq", "email_qq.com");
		this.channelNameChangeList.put("email_yahoo", "email_yahoo.com");
		this.channelNameChangeList.put("email_21cn", "email_21cn.com");
		this.channelNameChangeList.put("email_tom", "email_tom.com");
		this.channelNameChangeList.put("email_sogou", "email_sogou.com");
		this.channelNameChangeList.put("email_139", "email_139.com");

		// init must run first because every sync step reads the lists it fills. If it returns
		// early on an empty config, dbAccounts stays null, and the account step fails inside its
		// try and only logs the error.
		this.init();
		this.executeUpdate();

	}

	private synchronized void init(){
		try {
			this.dbChannels = DataAccessor.getInstance().queryEntitys(ChannelDef.class, "");
			this.textChannels = new ArrayList<ChannelDef>();
			String initdata = FileUtils.getConfigData("channel.json");
			if (initdata == null || initdata.length() == 0) {
				this.log.error("cannot fetch channel data from config file!");
				return;
			}
			// Each item becomes a JSON object and is converted into a ChannelDef that is kept only
			// in memory until a sync step saves it.
			List<String> initdatas = ObjectUtils.parseJsonItemsFile(initdata);
			for (String txt : initdatas) {
				JSONObject txtObject = new JSONObject(txt);
				ChannelDef txtDef = (ChannelDef) JDataConverter.getInstance().jsonToEntity(txtObject, ChannelDef.class);
				this.textChannels.add(txtDef);
			}
			this.dbAccounts = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, "");

		}
		catch (Exception ex) {
			this.log.error(OriLog.logStack(ex));
		}
	}

	private synchronized void executeUpdate() {

		this.syncChannelData();
		
		this.syncChannelAccData();
		
		this.syncChannelTableData();
	}
	
	private void syncChannelData(){
		try{
			// remove the old channel definition that has no domain suffix
			ChannelDef def_dordenia = this.getChnlDefByName(dbChannels, "email_dordenia");
			if (def_dordenia != null) {
				DataAccessor.getInstance().deleteEntityByID(ChannelDef.class, def_dordenia.getId());
				// Dropped from the list here, before the loop, because removing from the list
				// while iterating it with for-each would throw.
				this.dbChannels.remove(def_dordenia);
			}
			
			for (ChannelDef db_def : this.dbChannels) {
				String temp_txt_name = channelNameChangeList.get(db_def.getName());
				if (temp_txt_name != null) {
					// A stored name with no config counterpart is left untouched in the database.
					ChannelDef txt_def = this.getChnlDefByName(this.textChannels, temp_txt_name);
					if (txt_def != null) {
						DataAccessor.getInstance().deleteEntityByID(ChannelDef.class, db_def.getId());
						// The config copy gets a fresh global ID rather than reusing the deleted
						// row's ID, and this changes the object held in textChannels.
						txt_def.setId(DataStoreUtil.createGlobalID());
						DataAccessor.getInstance().saveEntity(txt_def);
						
					}
				}
			}
			// Reloaded so the manager sees the replaced definitions before accounts are repointed
			// to them.
			ChannelManager.getInstance().reloadFromDB();
		}
		catch(Exception ex){
			this.log.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Returns the first entry whose name matches exactly, or null for a null or empty list or a
	 * blank name.
	 */
	private ChannelDef getChnlDefByName(List<ChannelDef> cdList, String name){
		if(cdList==null || cdList.isEmpty() || name==null || name.trim().isEmpty()){
			return null;
		}
		for(ChannelDef def:cdList){
			if(def.getName().equals(name)){
				return def;
			}
		}
		return null;
	}
	
	private void syncChannelAccData(){
		try{
			// Accounts use their own map: "email_dordenia" is added, and the two self-mapped names
			// are dropped because they would leave the reference unchanged.
			Map<String, String> channelNameChangeList_Acc = new HashMap<String, String>();
			channelNameChangeList_Acc.putAll(this.channelNameChangeList);
			channelNameChangeList_Acc.put("email_dordenia", "email_dordenia.com");
			channelNameChangeList_Acc.remove("email_dordenia.com");
			channelNameChangeList_Acc.remove("email_tsinghua.org.cn");
			
			// Every account is saved, even when its reference is unchanged, because the POP3
			// policy is set on all of them. Example: reference "email_qq" becomes "email_qq.com",
			// and "email_dordenia" becomes "email_dordenia.com".
			for(ChannelAccount dbAcc:this.dbAccounts){
				String temp_txt_name = channelNameChangeList_Acc.get(dbAcc.getChnldefref());
				if (temp_txt_name != null) {
					dbAcc.setChnldefref(temp_txt_name);
				}
				
				dbAcc.setPolicyByKey("Mail_Received_Type", "POP3");
				DataAccessor.getInstance().updateEntity(dbAcc, dbAcc.getId());
			}
			
		}
		catch(Exception ex){
			this.log.error(OriLog.logStack(ex));
		}
	}
	
	private void syncChannelTableData(){
		
	}

}
