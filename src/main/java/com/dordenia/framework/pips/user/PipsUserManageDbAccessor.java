/*
 * Wraps user-management calls to the PIPS HTTP service through PipsClientUtil and turns each
 * response into a JSONObject with returncode, returnmsg and, on success, result. Every method has
 * the same shape. On HTTP 200 with an acceptable body, result holds the body (parsed as a
 * JSONArray in userList and getUser, the raw string elsewhere) and returncode holds the status. On
 * 200 with an unacceptable body, returncode is -3 with "invalidate results". Any other status is
 * copied with its message, and any Throwable becomes -3 with the exception text. No method throws,
 * so callers must check returncode.
 */
package com.dordenia.framework.pips.user;

import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.net.URLEncoder;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.log4j.Logger;

public class PipsUserManageDbAccessor {
	private Logger logger = OriLog.getLogger(this.getClass());
	
	public JSONObject userList() {
		JSONObject retObj = new JSONObject();
		JSONArray array = null;
		try {
			PipsResponse response = PipsClientUtil.get("/userlist");
			//处理返回结果
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				// Both a null body and an empty one count as invalid here; if body is non-empty
				// but parsing throws, the catch reports -3 instead.
				if(body!=null&&body.length()>0){
					array = new JSONArray(body);
					retObj.put("result",array);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }

	public JSONObject auth(String userName,String password) {
		JSONObject retObj = new JSONObject();
		try {
			// URLEncoder form-encodes, so "a b&c" becomes "a+b%26c" and stays one query value. A
			// null userName makes encode throw, which the catch turns into -3.
			userName = URLEncoder.encode(userName,"utf-8");
			// Only a non-null password is encoded; a null one is concatenated as the text "null".
			if(password!=null)
				password = URLEncoder.encode(password,"utf-8");
			PipsResponse response = PipsClientUtil.get("/auth?username="+userName+"&password="+password);
			
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				// The raw body is kept as the result string, and an empty body is rejected.
				if(body!=null&&body.length()>0){
					//token 值
					retObj.put("result",body);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }

	public JSONObject logout(String token) {
		JSONObject retObj = new JSONObject();
		try {
			// The token is concatenated without encoding, so it must already be safe in a query
			// string.
			PipsResponse response = PipsClientUtil.get("/logout?token="+token);
			
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				// Only null is rejected, so an empty body still succeeds with result "". The
				// methods from logout down to updateUser, except getUser and digest, share this
				// rule.
				if(body!=null){
					retObj.put("result",body);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }
	
	public JSONObject addUser(Part[] parts) {
		JSONObject retObj = new JSONObject();
		try {
			// Sends the multipart parts as a POST to "/user/" with a trailing slash; no token is
			// added to the request.
			PipsResponse response = PipsClientUtil.post("/user/",parts);
			
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				if(body!=null){
					retObj.put("result",body);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }
	
	public JSONObject createUserFile(String userId,String token) {
		JSONObject retObj = new JSONObject();
		try {
			// Uses getBigBinary rather than get; the body is still stored as a string result.
			PipsResponse response = PipsClientUtil.getBigBinary("/proc/createuserfile?token="+token+"&userid="+userId);
			
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				if(body!=null){
					retObj.put("result",body);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }

	public JSONObject deleteUser(String userId,String token) {
		JSONObject retObj = new JSONObject();
		try {
			// userId and token go raw into the path and query, so callers must pass URL-safe
			// values; for example, a "/" in userId would change the path.
			PipsResponse response = PipsClientUtil.delete("/user/"+userId+"?token="+token);
			
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				if(body!=null){
					retObj.put("result",body);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }
	
	public JSONObject getUser(String userId,String token) {
		JSONObject retObj = new JSONObject();
		JSONArray array = null;
		try {
			PipsResponse response = PipsClientUtil.get("/user/"+userId+"?token="+token);
			//处理返回结果
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				// Same parsing rule as userList: the body must be non-empty, and its array form
				// becomes the result.
				if(body!=null&&body.length()>0){
					array = new JSONArray(body);
					retObj.put("result",array);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }
	
	public JSONObject digest(String password,String token) {
		JSONObject retObj = new JSONObject();
		JSONArray array = null;
		try {
			// The password is encoded before it is used as a path segment, so / ? # and % stay
			// part of it. A space becomes %20, because + is literal in a path.
			if(password!=null)
				password = URLEncoder.encode(password,"utf-8").replace("+","%20");
			PipsResponse response = PipsClientUtil.get("/digest/"+password+"?token="+token);
			//处理返回结果
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				// Unlike the null-only check in updateUser, an empty digest body is rejected here.
				if(body!=null&&body.length()>0){
					retObj.put("result",body);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }
	
	public JSONObject updateUser(String userId,Part[] parts){
		JSONObject retObj = new JSONObject();
		try {
			// Sends the parts as a multipart PUT to "/user/{userId}" with no token, and userId is
			// not encoded.
			PipsResponse response = PipsClientUtil.put("/user/"+userId,parts);
			
			int code = response.getReturnCode();
			String msg = response.getReturnMsg();
			String body = response.getBody();
			if(code == 200) {
				if(body!=null){
					retObj.put("result",body);
					retObj.put("returncode",code);
					retObj.put("returnmsg",msg);
				}else{
					retObj.put("returncode",-3);
					retObj.put("returnmsg","invalidate results");
				}
			}else{
				retObj.put("returncode",code);
				retObj.put("returnmsg",msg);
			}
		} catch (Throwable ex) {
			try{
				retObj.put("returncode",-3);
				retObj.put("returnmsg",ex.toString());
				logger.error(OriLog.logStack(ex));
			}catch(Exception e){
				logger.error(OriLog.logStack(e));
			}
		}
		return retObj;
    }
}
