/*
 * Fetches and acknowledges "Is-Enable" events through the PIPS remote service, keeping no state
 * between calls. Each request is a GET to a /proc path carrying the current user token from
 * PipsUserManageService. loadAllIsEnableEventsUnRead calls the per-consumer loader twice, for
 * timeflow and then channel, and merges the results into one array. markIsEnableEvent reports
 * success only from the response return code.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * ExplorerEnable object management
 *
 */
public class ExplorerEnableManager {
	
	protected static Logger log = OriLog.getLogger(ExplorerEnableManager.class);
	
	private static ExplorerEnableManager inst = null;
	private static JDataConverter jConverter = new JDataConverter();
	private static LDataConverter lConverter = new LDataConverter();
	
	public static synchronized ExplorerEnableManager getInstance() {
		if(inst == null){
			inst = new ExplorerEnableManager();
		}
		return inst;
	}
	
	/**
	 * Nothing to initialise; the singleton only gives callers a shared access point.
	 */
	private ExplorerEnableManager(){
		
	}
	
	/**
	 *载入所有Enable
	 */
	public JSONArray loadAllIsEnableEventsUnRead(){
		// Timeflow events come first, then channel events; a null from either call adds nothing,
		// so the result is never null, only empty.
		JSONArray ret = new JSONArray();
		JSONArray timeflowEvents = this.loadIsEnableEventsUnRead("timeflow");
		if(timeflowEvents != null && timeflowEvents.length()>0){
			for(int i=0;i<timeflowEvents.length();i++){
				// optJSONObject returns null for an entry that is not a JSON object.
				ret.put(timeflowEvents.optJSONObject(i));
			}
		}
		JSONArray channelEvents = this.loadIsEnableEventsUnRead("channel");
		if(channelEvents != null && channelEvents.length()>0){
			for(int i=0;i<channelEvents.length();i++){
				ret.put(channelEvents.optJSONObject(i));
			}
		}
		return ret;
	}
	
	/**
	 * 查询Is-Enable数据
	 * @param consumer	-- timeflow/channel
	 */
	public JSONArray loadIsEnableEventsUnRead(String consumer){
		//1. 准备URL
		StringBuilder url = new StringBuilder();
		url.append("/proc/loadIsEnableEventsUnRead");
		url.append("?token=");
		// The token is read again on every call, so a token change takes effect on the next
		// request.
		url.append(PipsUserManageService.getInstance().getToken());
		url.append("&consumer=");	//事件类型：时间流、通道
		// The consumer is appended as given, so callers pass "timeflow" or "channel" as the doc
		// comment says.
		url.append(consumer);
		//2. rfc access
		PipsResponse response = PipsClientUtil.get(url.toString());
		//parse result
		if(PipsUtil.isBodyNotEmpty(response)){
			String body = response.getBody();
			try {
				JSONArray events = new JSONArray(body);
				// An empty array is turned into null, so callers get null for no events, an empty
				// body and unparsable JSON alike.
				if(events != null && events.length()>0){
					return events;
				}
			} catch (JSONException e) {
				// Parse errors are logged rather than thrown, so the method still falls through to
				// return null.
				log.error(OriLog.logStack(e));
			}
		}
		
		return null;
	}
	
	/**
	 * 标记为：已处理
	 */
	public boolean markIsEnableEvent(String SNO, String done){
		//1. 准备URL
		StringBuilder url = new StringBuilder();
		url.append("/proc/markIsEnableEvent");
		url.append("?token=");
		url.append(PipsUserManageService.getInstance().getToken());
		url.append("&sno=");	//事件编号
		url.append(SNO);
		url.append("&done=");
		// The done flag is passed through exactly as the caller wrote it.
		url.append(done);
		//2. rfc access
		PipsResponse response = PipsClientUtil.get(url.toString());
		// A null response or any return code other than 200 counts as failure; the body is not
		// inspected.
		if(response != null && response.getReturnCode() == 200){
			return true;
		}
		return false;
	}
	
}
