/*
 * Wraps the cloud data-sync HTTP endpoints for sessions and transfers, turning every call into a
 * JSONObject holding returncode, returnmsg and, on success, result. Each method builds its request
 * from the caller's ids plus the device id captured at construction, fetches an access ticket from
 * CloudUserManageService, and sends it through CloudClientUtil as a JSON POST, a GET with query
 * parameters, or a binary upload. Exceptions raised inside the request are caught and reported as
 * returncode -3 with the exception text. Callers must check returncode before reading result,
 * whose type differs per method: a raw string, a parsed JSON object or array, or an input stream.
 */
package com.dordenia.framework.datasync.comm;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class CloudDataChannelAccesser {
	private Logger logger = OriLog.getLogger(getClass());
	/**
	 * Read once when the instance is created, so every request from this object carries the same
	 * device id.
	 */
	private String deviceId = DeviceUtils.getDeviceId();

	public CloudDataChannelAccesser(){
	}

	/**
	 * Opens a sync session for this device; the reply body is kept unparsed as the result string.
	 */
	public JSONObject createSession() throws JSONException {
		JSONObject retObj = new JSONObject();
		try{
			JSONObject obj = new JSONObject();
			obj.put("deviceid", deviceId);
			String url = "/sync/session/create";
			// The ticket is fetched on every call rather than cached in a field, so each request
			// uses whatever ticket the user service holds at that moment.
			String token = CloudUserManageService.getInstance().getAccessTicket();

			CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			// Outcome mapping: 200 with a non-empty body gives returncode 200 and the body as
			// result; 200 with a null or empty body gives 450 and no result; any other code, such
			// as 404, is copied through with the server's message and no result.
			if(code == 200){
				if(body!=null && body.length()>0){
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
			
		}
		catch(Throwable ex){
			// put can itself throw JSONException, so this nested try logs that second failure
			// rather than letting it escape.
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
	
	/**
	 * Joins an existing session by id; unlike createSession, the body check here is length >= 0,
	 * so only a null body gives 450 and a 200 with an empty body is returned as success with
	 * result "".
	 */
	public JSONObject acceptSession(String sessionid) throws JSONException{
		JSONObject retObj = new JSONObject();
		try{
			JSONObject obj = new JSONObject();
			obj.put("sessionid", sessionid);
			obj.put("deviceid", deviceId);
			String url = "/sync/session/accept";
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				if(body!=null && body.length()>=0){
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		}
		catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	
	
	/**
	 * Same request shape and empty-body handling as acceptSession, posted to the abort endpoint.
	 */
	public JSONObject abortSession(String sessionid){
		JSONObject retObj = new JSONObject();
		try{

			JSONObject obj = new JSONObject();
			obj.put("sessionid", sessionid);
			obj.put("deviceid", deviceId);
			String url = "/sync/session/abort";
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				if(body!=null && body.length()>=0){
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		}
		catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	
	
	/**
	 * Requires a non-empty body like createSession, so a 200 with body "" is reported as 450.
	 */
	public JSONObject finishSession(String sessionid){
		JSONObject retObj = new JSONObject();
		try{
			JSONObject obj = new JSONObject();
			obj.put("sessionid", sessionid);
			obj.put("deviceid", deviceId);
			String url = "/sync/session/finish";
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				if(body!=null && body.length()>0){
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		}
		catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	
	
	public JSONObject getSession(String sessionid) throws JSONException{
		JSONObject retObj = new JSONObject();
		try{
			// Ids are joined into the query string by plain concatenation, e.g. sessionid "s1"
			// gives "...get?sessionid=s1&deviceid=" followed by this device's id.
			String url = "/sync/session/get?sessionid="+sessionid+"&deviceid="+deviceId;
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.get(url, token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				if(body!=null && body.length()>0){
					// The body is parsed as a JSON object here, so a 200 whose body is not valid
					// JSON throws, lands in the catch below and yields -3 rather than 450.
					retObj.put("result", new JSONObject(body));
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
			
		}
		catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	
	/**
	 * Lists the transfers the server reports for a session; result is a JSONArray parsed from the
	 * body.
	 */
	public JSONObject queryActiveTrans(String sessionid){
		JSONObject retObj = new JSONObject();
		try{

			String url = "/sync/trans/query?sessionid="+sessionid+"&deviceid="+deviceId;
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.get(url, token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				if(body!=null && body.length()>0){
					// A body that is a JSON object instead of an array fails this parse and is
					// reported as -3.
					retObj.put("result", new JSONArray(body));
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		}
		catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	
	/**
	 * Fetches one transfer's details, with result parsed as a JSONObject; parse failures surface
	 * as -3 the same way as in getSession.
	 */
	public JSONObject getTrans(String sessionid, String transid){
		JSONObject retObj = new JSONObject();
		try{

			String url = "/sync/trans/get?sessionid="+sessionid+"&transid="+transid+"&deviceid="+deviceId;
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.get(url, token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				if(body!=null && body.length()>0){
					retObj.put("result", new JSONObject(body));
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		}
		catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}
	
	/**
	 * Announces a new transfer in the session with its properties string, total data size and
	 * block count; the server's reply is kept as a raw string in result.
	 */
	public JSONObject startTrans(String sessionid, String props, long size, int blocks){
		JSONObject retObj = new JSONObject();
		try{
			JSONObject obj = new JSONObject();
			obj.put("sessionid", sessionid);
			obj.put("deviceid", deviceId);
			obj.put("props", props);
			obj.put("datasize", size);
			obj.put("blocks", blocks);
			String url = "/sync/trans/start";
			String token = CloudUserManageService.getInstance().getAccessTicket();
			
			CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				if(body!=null && body.length()>0){
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}			
		}
		catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());				
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	
	
	/**
	 * Uploads one block of a transfer from a local file, handing the listener to
	 * CloudClientUtil.postBinary.
	 */
	public JSONObject sendTrans(String sessionid, String transid, String sendFilePath, int block, CloudClientListener listener){
		JSONObject retObj = new JSONObject();
		try{

			JSONObject obj = new JSONObject();
			obj.put("sessionid", sessionid);
			obj.put("transid", transid);
			obj.put("deviceid", deviceId);
			obj.put("block", block);
			// File only wraps the path; nothing here checks that it exists before the upload is
			// attempted.
			File sendFile = new File(sendFilePath);
			// getName keeps the last path segment, so "/data/out/part1.bin" is sent as filename
			// "part1.bin".
			obj.put("filename", sendFile.getName());
			// The File object itself goes into the request object, which is passed to postBinary
			// as a JSONObject rather than serialized to text as the other POSTs are.
			obj.put("file", sendFile);

			String url = "/sync/trans/send";
			String token = CloudUserManageService.getInstance().getAccessTicket();
			
			CloudResponse response = CloudClientUtil.postBinary(url, obj, token, listener);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				// Only a null body yields 450 here; an empty body on 200 counts as success.
				if(body!=null && body.length()>=0){
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}			
		}	
		catch(Throwable ex){

			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	
	
	/**
	 * Downloads one block of a transfer and returns it as an InputStream under result; the stream
	 * is not read or closed here, so the caller must consume and close it.
	 */
	public JSONObject receiveTrans(String sessionid, String transid, int block, CloudClientListener listener) throws JSONException{
		JSONObject retObj = new JSONObject();		
	    try
	    {
	      String url = "/sync/trans/receive?sessionid=" + sessionid + "&transid=" + transid + "&deviceid=" + this.deviceId + "&block=" + block;
	      String token = CloudUserManageService.getInstance().getAccessTicket();

	      // The constant 3 and the listener are passed straight through to CloudClientUtil.get.
	      CloudResponse response = CloudClientUtil.get(url, token, 3, listener);
	      int code = response.getReturnCode();
	      String msg = response.getReturnMsg();
	      InputStream stream = response.getInputstream();

	      // Success is judged by whether a stream came back, not by the body string the other
	      // methods inspect.
	      if (code == 200) {
	        if (stream != null)
	        {
	          retObj.put("result", stream);
	          retObj.put("returncode", code);
	          retObj.put("returnmsg", msg);
	        }
	        else {
	          retObj.put("returncode", 450);
	          retObj.put("returnmsg", "invalidate results");
	        }
	      }
	      else
	      {
	        retObj.put("returncode", code);
	        retObj.put("returnmsg", msg);
	      }
	      // Returns from inside the try, so the final return is reached only after the catch has
	      // filled in -3.
	      return retObj;
		}	
	    catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());				
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	

	/**
	 * Posts the caller's feedback text for a transfer; as in acceptSession, a 200 with an empty
	 * body is accepted with result "".
	 */
	public JSONObject feedbackTrans(String sessionid, String transid, String feedback){
		JSONObject retObj = new JSONObject();
		try{
			JSONObject obj = new JSONObject();
			obj.put("sessionid", sessionid);
			obj.put("transid", transid);
			obj.put("deviceid", deviceId);
			obj.put("feedback", feedback);
			String url = "/sync/trans/feedback";
			String token = CloudUserManageService.getInstance().getAccessTicket();
			CloudResponse response = CloudClientUtil.postJson(url, obj.toString(), token);
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();

			if(code == 200){
				if(body!=null && body.length()>=0){
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				}
				else{
					retObj.put("returncode", 450);
					retObj.put("returnmsg", "invalidate results");
				}
			}
			else{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}			
		}
		catch(Throwable ex){
			try{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());				
				logger.error(OriLog.logStack(ex));
			}
			catch(Exception e){				
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
	}	
	
}
