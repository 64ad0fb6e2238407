/*
 * Calls a pips service through PipsClientUtil to list users, authenticate, log out, create, update
 * and delete accounts, create per-user files and fetch password digests. Each HTTP reply is turned
 * into a new JSONObject with returncode and returnmsg. Success keeps the HTTP code, so a good
 * reply carries returncode 200, and a non-200 reply carries no result field. Anything thrown,
 * including URL encoding and JSON parsing errors, becomes returncode -3 with the exception text.
 * Values placed in URLs pass through the two private encoders, which differ in how they write
 * spaces.
 */
package com.dordenia.framework.user.db;

import com.dordenia.framework.pips.PipsClientUtil;
import com.dordenia.framework.pips.PipsResponse;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.log4j.Logger;

public class UserManageDbAccessor
{
	private Logger logger = OriLog.getLogger(getClass());

	/**
	 * Fetches every user with a plain GET and no token. The body must parse as a JSON array, so a
	 * 200 body that is an object or other text throws and is reported as -3.
	 */
	public JSONObject userList() 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		JSONArray array = null;

		try {
			// request pips data
			PipsResponse response = PipsClientUtil.get("/userlist");

			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();

			if (code == 200) 
			{
				if ((body != null) && (body.length() > 0)) 
				{
					array = new JSONArray(body);

					retObj.put("result", array);
					// The HTTP code, 200, is returned here, not 1 as in the cloud accessor.
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}

			} 
			else 
			{
				// A failed reply drops its body, so only the code and message reach the caller.
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try 
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} 
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * Sends the credentials as query parameters of a GET. userName is always encoded, so a null
	 * name makes URLEncoder throw and the call ends as -3, while password is encoded only when it
	 * is non-null. A non-empty 200 body is returned as text under result.
	 */
	public JSONObject auth(String userName, String password) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;

		try 
		{
			userName = URLEncoder.encode(userName,"utf-8");
			if (password != null)
			{
				password = URLEncoder.encode(password, "utf-8");
			}
			
			// request pips data
			PipsResponse response = PipsClientUtil.get("/auth?username="+ userName +"&password="+ password);
			
			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200) 
			{
				if ((body != null) && (body.length() > 0))
				{
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex)
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} 
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * Puts the token into the query string through encodeQueryValue, where a space becomes + and &
	 * becomes %26, so the token cannot split into extra parameters. Any non-null body, even an
	 * empty one, counts as success.
	 */
	public JSONObject logout(String token) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;

		try {
			// request pips data
			PipsResponse response = PipsClientUtil
					.get("/logout?token=" + encodeQueryValue(token));

			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} catch (Throwable ex) {
			try 
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * Posts the multipart parts to /user/ as given, without adding a token itself. Any non-null
	 * 200 body counts as success.
	 */
	public JSONObject addUser(Part[] parts) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;

		try {
			// post pips data
			PipsResponse response = PipsClientUtil.post("/user/", parts);

			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();

			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
				
			} else {
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try 
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} 
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * Asks the service by GET to create a file for userId, sending both token and userId as
	 * encoded query values.
	 */
	public JSONObject createUserFile(String userId, String token) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;

		try 
		{
			// request pips data
			PipsResponse response = PipsClientUtil.get("/proc/createuserfile?token=" + encodeQueryValue(token) + "&userid="+ encodeQueryValue(userId));

			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();

			if (code == 200) 
			{
				if (body != null) 
				{
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try 
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * Deletes by id in the path: userId "a b" gives /user/a%20b?token=.... The path encoder is
	 * used here so a space is not sent as +.
	 */
	public JSONObject deleteUser(String userId, String token) {
		JSONObject retObj = new JSONObject();
		String msg = null;

		try {
			// delete pips data
			PipsResponse response = PipsClientUtil.delete("/user/" + encodePathSegment(userId)
					+ "?token=" + encodeQueryValue(token));

			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();

			if (code == 200) {
				if (body != null) {
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} else {
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} else {
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} catch (Throwable ex) {
			try 
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} 
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * The body must itself be a JSON array and is stored as parsed. This differs from the cloud
	 * accessor's getUser, which wraps a single object.
	 */
	public JSONObject getUser(String userId, String token) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		JSONArray array = null;

		try {
			// request pips data
			PipsResponse response = PipsClientUtil.get("/user/" + encodePathSegment(userId) + "?token=" + encodeQueryValue(token));

			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200) 
			{
				if ((body != null) && (body.length() > 0))
				{
					array = new JSONArray(body);

					retObj.put("result", array);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try 
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			}
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * Puts password into the URL path encoded as a segment, so a / becomes %2F and cannot add path
	 * levels. A non-empty 200 reply comes back as unparsed text under result.
	 */
	public JSONObject digest(String password, String token) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;
		JSONArray array = null;

		try {
			// request pips data
			PipsResponse response = PipsClientUtil.get("/digest/" + encodePathSegment(password) + "?token=" + encodeQueryValue(token));

			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();
			
			if (code == 200)
			{
				if ((body != null) && (body.length() > 0))
				{
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} 
				else 
				{
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} 
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * Sends the parts by PUT to /user/ followed by the path-encoded userId; the parts go
	 * unchanged.
	 */
	public JSONObject updateUser(String userId, Part[] parts) 
	{
		JSONObject retObj = new JSONObject();
		String msg = null;

		try 
		{
			// put pips data
			PipsResponse response = PipsClientUtil.put("/user/" + encodePathSegment(userId), parts);

			int code = response.getReturnCode();
			msg = response.getReturnMsg();
			String body = response.getBody();

			if (code == 200) 
			{
				if (body != null) 
				{
					retObj.put("result", body);
					retObj.put("returncode", code);
					retObj.put("returnmsg", msg);
				} 
				else {
					retObj.put("returncode", -3);
					retObj.put("returnmsg", "invalidate results");
				}
			} 
			else 
			{
				retObj.put("returncode", code);
				retObj.put("returnmsg", msg);
			}
		} 
		catch (Throwable ex) 
		{
			try 
			{
				retObj.put("returncode", -3);
				retObj.put("returnmsg", ex.toString());
				logger.error(OriLog.logStack(ex));
			} 
			catch (Exception e2) 
			{
				logger.error(OriLog.logStack(e2));
			}
		}

		return retObj;
	}

	/**
	 * Form-encodes a query value in UTF-8, so "a b&c" becomes "a+b%26c". A null value passes
	 * through as null instead of throwing.
	 */
	private static String encodeQueryValue(String value) throws UnsupportedEncodingException
	{
		return (value == null) ? null : URLEncoder.encode(value, "utf-8");
	}

	/**
	 * Form encoding writes a space as +, so each + is then turned into %20 for use in a path. A
	 * literal plus is already %2B before the replace and survives it: "a b+c" becomes "a+b%2Bc"
	 * and then "a%20b%2Bc".
	 */
	private static String encodePathSegment(String value) throws UnsupportedEncodingException
	{
		return (value == null) ? null : URLEncoder.encode(value, "utf-8").replace("+", "%20");
	}
}
