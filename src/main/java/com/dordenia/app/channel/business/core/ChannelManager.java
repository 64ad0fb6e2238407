/*
 * Keeps an in-memory map of channel definitions keyed by name. It is loaded from the data store
 * when the singleton is built, and loaded again when a lookup by name misses or after a delete.
 * setChannelDefine writes to the store first, as an update reusing the cached ID when the name is
 * known and as an insert with a new global ID otherwise, and then puts the new definition in the
 * cache. Lookups by name, by domain and type, and the full listing read the cache under the
 * instance lock.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ChannelManager {
	private static ChannelManager channel = null;
	private Logger log = OriLog.getLogger(ChannelManager.class);

	private HashMap<String, ChannelDef> defines;

	public static synchronized ChannelManager getInstance() {
		if (channel != null) {
			return channel;
		}

		channel = new ChannelManager();
		return channel;
	}

	public ChannelManager() {
		defines = new HashMap<String, ChannelDef>();
		init();
	}

	/**
	 * Adds stored definitions without clearing first, so entries removed from the store stay
	 * cached until reloadFromDB; a failed query is only logged.
	 */
	private synchronized void init() {
		try {
			List<ChannelDef> dbchannels = DataAccessor.getInstance()
					.queryEntitys(ChannelDef.class, "");
			for (ChannelDef def : dbchannels) {
				defines.put(def.getName(), def);
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * 同步渠道定义信息, 将ori中的非空信息覆盖到 des中
	 * @param des
	 * @param ori
	 */
	private void syncChnlDef(ChannelDef des, ChannelDef ori){
		if (des == null || ori == null) return;
		if (ori.getId() != null)des.setId(ori.getId());
		if (ori.getName() != null)des.setName(ori.getName());
		if (ori.getVendor() != null)des.setVendor(ori.getVendor());
		if (ori.getType() != null)des.setType(ori.getType());
		if (ori.getStatus() != null)des.setStatus(ori.getStatus());
		if (ori.getDomain() != null)des.setDomain(ori.getDomain());
		if (ori.getPort() != null)des.setPort(ori.getPort());
		////ProtocolList
		if (ori.getProtocols() != null && !ori.getProtocols().isEmpty()){
			if (des.getProtocols() == null || des.getProtocols().isEmpty()) {
				des.setProtocols(ori.getProtocols());
			}
			for (ChannelProtocol oriP : ori.getProtocols()){
				ChannelProtocol desP = matchProtocol(oriP.getName(), des.getProtocols());
				if (desP == null) {
					des.getProtocols().add(oriP);
					continue;
				}
				if (oriP.getId() != null)desP.setId(oriP.getId());
				if (oriP.getName() != null)desP.setName(oriP.getName());
				if (oriP.getType() != null)desP.setType(oriP.getType());
				if (oriP.getServer() != null)desP.setServer(oriP.getServer());
				if (oriP.getPort() != null)desP.setPort(oriP.getPort());
				if (oriP.getSmtpauth() != null)desP.setSmtpauth(oriP.getSmtpauth());
				if (oriP.getAuth() != null)desP.setAuth(oriP.getAuth());
			}
		}
		if (ori.getContentType() != null)des.setContentType(ori.getContentType());
		if (ori.getActions() != null)des.setActions(ori.getActions());
		if (ori.getPolicy() != null)des.setPolicy(ori.getPolicy());
		if (ori.getExtension() != null)des.setExtension(ori.getExtension());
	}
	
	private ChannelProtocol matchProtocol(String proName, List<ChannelProtocol> list){
		ChannelProtocol ret = null;
		// Blank or null names and empty lists give null; otherwise the first protocol with an
		// exactly equal name wins.
		if (proName == null || proName.trim().isEmpty()) return ret;
		if (list == null || list.isEmpty()) return ret;
		for (ChannelProtocol p : list){
			if (p.getName().equals(proName)){
				ret = p;
				break;
			}
		}
		return ret;
	}
	
	private ChannelDef checkChannelExist(String name, List<ChannelDef> channels){
		ChannelDef ret = null;
		if (name == null ||  channels == null || channels.isEmpty())return ret;
		for (ChannelDef def : channels){
			if (def.getName().equals(name)){
				ret = def;
				break;
			}
		}
		return ret;
	}

	public String setChannelDefine(ChannelDef newdef) throws Exception {
		ChannelDef old = defines.get(newdef.getName());
		Boolean success = false;
		String id = "";
		// The stored record is updated in place only when the name is cached; a name missing from
		// the cache is inserted as a new record.
		if (old != null) {// 覆盖
			newdef.setId(old.getId());
			success = DataAccessor.getInstance().updateEntity(newdef,
					newdef.getId());
		} else {// 新增
			newdef.setId(DataStoreUtil.createGlobalID());
			success = DataAccessor.getInstance().saveEntity(newdef);
		}
		// The cache takes the new definition whatever the store write returned; only the null
		// result shows a failed write.
		defines.put(newdef.getName(), newdef);

		return success?newdef.getId():null;
	}

	public synchronized ChannelDef getChannelDefineByName(String name) {
		// A miss runs init, which re-reads the store and adds definitions saved elsewhere; a name
		// still absent returns null.
		if (defines.get(name) == null) {// 未缓存时从数据库重新加载
			init();
		}
		return defines.get(name);
	}

	public synchronized ChannelDef getChannelDefineByDomain(String domain, String type) {

		for (Map.Entry<String, ChannelDef> def : defines.entrySet()) {
			ChannelDef obj = def.getValue();
			// Domain and type both match ignoring case, and the first hit in HashMap iteration
			// order is returned when several match.
			if (obj.getDomain() != null && obj.getDomain().equalsIgnoreCase(domain)
					&& obj.getType().getType().equalsIgnoreCase(type)) {
				return obj;
			}

		}

		return null;
	}

	public synchronized List getAllChannelDefine() {
		List ret = new ArrayList();
		for (Map.Entry<String, ChannelDef> en : defines.entrySet()) {
			ret.add(en.getValue());
		}
		return ret;
	}

	public void deleteChannelDefine(String ids) throws Exception {
		// A comma list is split, and each part is trimmed and stripped of one pair of single
		// quotes, so "'a', 'b'" deletes a and b; empty parts are skipped. A single ID is passed on
		// as given, quotes included.
		if (ids.contains(",")) {
			for (String part : ids.split(",")) {
				String id = part.trim();
				if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
					id = id.substring(1, id.length() - 1);
				}
				if (!id.isEmpty()) {
					DataAccessor.getInstance().deleteEntityByID(ChannelDef.class, id);
				}
			}
		} else {
			DataAccessor.getInstance().deleteEntityByID(ChannelDef.class, ids);
		}
		reloadFromDB();
	}

	public synchronized void reloadFromDB() {
		try {
			// Clearing first drops entries deleted from the store; if the query then fails, the
			// cache stays empty.
			defines.clear();
			List<ChannelDef> channels = DataAccessor.getInstance()
					.queryEntitys(ChannelDef.class, "");
			for (ChannelDef def : channels) {
				defines.put(def.getName(), def);
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
}
