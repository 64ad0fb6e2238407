/*
 * Sends GET, POST, PUT and DELETE requests to a local server through one shared PipsClient and
 * turns each reply into a PipsResponse. Each public method calls a doX method, which builds the
 * request with createHttpMethod, executes it and parses the reply. On a non-200 status or an
 * exception, doX hands off to retryMethod. That method checks the database and server processes,
 * starts or restarts them when needed, and may resend once with the current token in place of the
 * old one. The shared concurrency flag decides whether requests pass one at a time through
 * threadLock.
 */
package com.dordenia.framework.pips.access;

import com.dordenia.framework.datastore.constants.DataStoreConstants;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.constants.PipsConstants;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.pips.util.PipsUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * @Description Dordenia PipsServer http客户端的真实实现类
 */
public class PipsClientUtil {
	private static Logger log = OriLog.getLogger(PipsClientUtil.class);

	private static PipsClient httpClient = new PipsClient();

	/**
	 * Each doX records its elapsed time here, and that time includes any retry it triggered.
	 */
	private static PerformLogger performLogger = new PerformLogger();

	// when false, requests are serialized through threadLock
	private static AtomicBoolean concurrency = new AtomicBoolean(true);
	/**
	 * It is held for the whole doX call, including a retry with its process restarts and
	 * one-second pause, so while concurrency is off one slow request blocks every other caller.
	 */
	private static Object threadLock = new Object();

	// <--- GET ********************

	public static PipsResponse get(String url) {
		PipsResponse response = null;
		// The flag is read on each call, so a change made through concurrency() applies to the
		// next request.
		if (!concurrency.get()) {
			synchronized (threadLock) {
				response = doGet(url);
			}
		} else {
			response = doGet(url);
		}
		return response;
	}

	private static PipsResponse doGet(String url) {
		// A null or empty url returns null before any timing, logging or retry, so callers must
		// handle a null response.
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		GetMethod getMethod = null;
		try {
			// The type constant decides the subclass createHttpMethod builds, which is why this
			// cast to GetMethod holds.
			getMethod = (GetMethod) createHttpMethod(url, PipsConstants.METHOD_GET/* get */, null);
			httpClient.executeMethod(getMethod);

			PipsResponse response = parseResponse(getMethod);

			// Only status 200 counts as success, so other 2xx codes also go to retryMethod. For
			// example, status 404 with text "Not Found" becomes errorMsg "404 Not Found".
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("get meet " + errorMsg + " error");
				// The server's reply is passed on, so that if retryMethod decides not to resend,
				// the caller still gets that reply rather than an empty response.
				return retryMethod(url, errorMsg, PipsConstants.METHOD_GET, null, response);
			}
			return response;

		} catch (Exception ex) {
			// The full stack trace text is what retryMethod searches for the connection error
			// phrases that allow a direct resend.
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			// No raw response exists here, so if retryMethod does not resend, the caller gets an
			// empty PipsResponse.
			return retryMethod(url, exMsg, PipsConstants.METHOD_GET, null, null);
		} finally {
			// This runs only after retryMethod has returned, so the first connection is still held
			// during the retry and its pause.
			if (getMethod != null) {
				getMethod.releaseConnection();
				getMethod = null;
			}
			long end = System.currentTimeMillis();
			performLogger.record("execute getmethod ===》 " + (end - start)
					+ " ms , " + url);
		}
	}

	public static PipsResponse getBigBinary(String url) {
		PipsResponse response = null;
		if (!concurrency.get()) {
			synchronized (threadLock) {
				response = doGetBigBinary(url);
			}
		} else {
			response = doGetBigBinary(url);
		}
		return response;
	}

	/**
	 * Same flow as doGet, but the request is built with no socket read timeout, so large downloads
	 * are not cut off.
	 */
	private static PipsResponse doGetBigBinary(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		GetMethod getMethod = null;
		try {
			getMethod = (GetMethod) createHttpMethod(url, PipsConstants.METHOD_GET_BIGBIN/* getbigbinary */,
					null);
			httpClient.executeMethod(getMethod);

			PipsResponse response = parseResponse(getMethod);

			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("getbigbinary meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, PipsConstants.METHOD_GET_BIGBIN, null, response);
			}
			return response;

		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, PipsConstants.METHOD_GET_BIGBIN, null, null);
		} finally {
			if (getMethod != null) {
				getMethod.getParams().setParameter(
						HttpMethodParams.RETRY_HANDLER, null);
				getMethod.releaseConnection();
				getMethod = null;
			}
			long end = System.currentTimeMillis();
			performLogger.record("execute getBigBinary ===》 " + (end - start)
					+ " ms , " + url);
		}
	}

	// --- ***********************>

	// <--- POST ********************

	public static PipsResponse post(String url, Part[] parts) {
		PipsResponse response = null;
		if (!concurrency.get()) {
			synchronized (threadLock) {
				response = doPost(url, parts);
			}
		} else {
			response = doPost(url, parts);
		}
		return response;
	}

	/**
	 * The parts are passed to retryMethod as well, so that a resend can rebuild the multipart
	 * body.
	 */
	private static PipsResponse doPost(String url, Part[] parts) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		PostMethod postMethod = null;
		try {
			postMethod = (PostMethod) createHttpMethod(url, PipsConstants.METHOD_POST/* post */, parts);
			httpClient.executeMethod(postMethod);

			PipsResponse response = parseResponse(postMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("post meet " + errorMsg + " error");

				return retryMethod(url, errorMsg, PipsConstants.METHOD_POST, parts, response);
			}

			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, PipsConstants.METHOD_POST, parts, null);
		} finally {
			if (postMethod != null) {
				postMethod.getParams().setParameter(
						HttpMethodParams.RETRY_HANDLER, null);
				postMethod.releaseConnection();
				postMethod = null;
			}
			long end = System.currentTimeMillis();
			performLogger.record("execute postmethod ===》 " + (end - start)
					+ " ms , " + url);
		}
	}

	public static PipsResponse postBigBinary(String url, Part[] parts) {
		PipsResponse response = null;
		if (!concurrency.get()) {
			synchronized (threadLock) {
				response = doPostBigBinary(url, parts);
			}
		} else {
			response = doPostBigBinary(url, parts);
		}
		return response;
	}

	/**
	 * This method is public, unlike doPost, so calling it directly skips the concurrency gate in
	 * postBigBinary.
	 */
	public static PipsResponse doPostBigBinary(String url, Part[] parts) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		PostMethod postMethod = null;
		try {
			postMethod = (PostMethod) createHttpMethod(url, PipsConstants.METHOD_POST_BIGBIN/*
															 * postbigbinary
															 */, parts);
			httpClient.executeMethod(postMethod);
			PipsResponse response = parseResponse(postMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("postbigbinary meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, PipsConstants.METHOD_POST_BIGBIN, parts, response);
			}

			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, PipsConstants.METHOD_POST_BIGBIN, parts, null);
		} finally {
			if (postMethod != null) {
				postMethod.getParams().setParameter(
						HttpMethodParams.RETRY_HANDLER, null);
				postMethod.releaseConnection();
				postMethod = null;
			}
			long end = System.currentTimeMillis();
			performLogger.record("execute postBigBinary ===》 " + (end - start)
					+ " ms , " + url);
		}
	}

	// --- ***********************>

	// <--- PUT ********************

	public static PipsResponse put(String url, Part[] parts) {
		PipsResponse response = null;
		if (!concurrency.get()) {
			synchronized (threadLock) {
				response = doPut(url, parts);
			}
		} else {
			response = doPut(url, parts);
		}
		return response;
	}

	/**
	 * This method is public, so calling it directly skips the concurrency gate in put.
	 */
	public static PipsResponse doPut(String url, Part[] parts) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		PutMethod putMethod = null;
		try {
			putMethod = (PutMethod) createHttpMethod(url, PipsConstants.METHOD_PUT /* put */, parts);
			httpClient.executeMethod(putMethod);
			PipsResponse response = parseResponse(putMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("put meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, PipsConstants.METHOD_PUT, parts, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, PipsConstants.METHOD_PUT, parts, null);
		} finally {
			if (putMethod != null) {
				putMethod.getParams().setParameter(
						HttpMethodParams.RETRY_HANDLER, null);
				putMethod.releaseConnection();
				putMethod = null;
			}
			long end = System.currentTimeMillis();
			performLogger.record("execute putmethod ===》 " + (end - start)
					+ " ms , " + url);
		}
	}

	// --- ***********************>

	// <--- DELETE ********************

	public static PipsResponse delete(String url) {
		PipsResponse response = null;
		if (!concurrency.get()) {
			synchronized (threadLock) {
				response = doDelete(url);
			}
		} else {
			response = doDelete(url);
		}
		return response;
	}

	/**
	 * DELETE requests send no body, so null parts are passed both to createHttpMethod and to
	 * retryMethod.
	 */
	private static PipsResponse doDelete(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		DeleteMethod deleteMethod = null;
		try {
			deleteMethod = (DeleteMethod) createHttpMethod(url,
					PipsConstants.METHOD_DELETE/* delete */, null);
			httpClient.executeMethod(deleteMethod);
			PipsResponse response = parseResponse(deleteMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("delete meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, PipsConstants.METHOD_DELETE, null, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, PipsConstants.METHOD_DELETE, null, null);
		} finally {
			if (deleteMethod != null) {
				deleteMethod.getParams().setParameter(
						HttpMethodParams.RETRY_HANDLER, null);
				deleteMethod.releaseConnection();
				deleteMethod = null;
			}
			long end = System.currentTimeMillis();
			performLogger.record("execute deletemethod ===》 " + (end - start)
					+ " ms , " + url);
		}
	}

	public static PipsResponse deleteBigBinary(String url) {
		PipsResponse response = null;
		if (!concurrency.get()) {
			synchronized (threadLock) {
				response = doDeleteBigBinary(url);
			}
		} else {
			response = doDeleteBigBinary(url);
		}
		return response;
	}

	/**
	 * Same flow as doDelete, but with the read timeout disabled through METHOD_DELETE_BIGBIN.
	 */
	private static PipsResponse doDeleteBigBinary(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		DeleteMethod deleteMethod = null;
		try {
			deleteMethod = (DeleteMethod) createHttpMethod(url, PipsConstants.METHOD_DELETE_BIGBIN/*
																 * deletebyte
																 * array
																 */, null);
			httpClient.executeMethod(deleteMethod);
			PipsResponse response = parseResponse(deleteMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("deletebigbinary meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, PipsConstants.METHOD_DELETE_BIGBIN, null, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, PipsConstants.METHOD_DELETE_BIGBIN, null, null);
		} finally {
			if (deleteMethod != null) {
				deleteMethod.getParams().setParameter(
						HttpMethodParams.RETRY_HANDLER, null);
				deleteMethod.releaseConnection();
				deleteMethod = null;
			}
			long end = System.currentTimeMillis();
			performLogger
					.record("execute deletebigbinarymethod ===》 " + (end - start)
							+ " ms , " + url);
		}
	}

	// --- ***********************>

	// <--- HTTP METHOD TOOL ********************

	private static HttpMethod createHttpMethod(String url, int methodType,
			Part[] parts) {
		// An unknown methodType matches no branch, and null is returned.
		HttpMethod method = null;
		if (methodType == PipsConstants.METHOD_GET /* get */|| methodType == PipsConstants.METHOD_GET_BIGBIN/* get byte array */) {
			GetMethod getMethod = new GetMethod(url);
			// In HttpClient a SO_TIMEOUT of 0 means an infinite read timeout, so the big-binary
			// variants wait as long as the stream takes.
			if (methodType == PipsConstants.METHOD_GET_BIGBIN) {
				// get big stream
				getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
						0);
			}
			method = getMethod;
		} else if (methodType == PipsConstants.METHOD_POST /* post */|| methodType == PipsConstants.METHOD_POST_BIGBIN/*
																 * post
																 * inputstream
																 */) {
			PostMethod postMethod = new PostMethod(url);
			// This sets the charset used to encode the request body.
			postMethod.getParams().setParameter("http.protocol.content-charset",
					"UTF-8");
			// With no parts, no request entity is set and the request goes out without a body.
			if (parts == null || parts.length == 0) {
				// not part
			} else {
				for (int i = 0; i < parts.length; i++) {
					// These are the caller's own Part objects, and their charset is changed in
					// place.
					if (parts[i] instanceof StringPart) {
						((StringPart) parts[i]).setCharSet("UTF-8");
					}
				}
				postMethod.setRequestEntity(new MultipartRequestEntity(parts,
						postMethod.getParams()));
			}

			if (methodType == PipsConstants.METHOD_POST_BIGBIN) {
				// post big stream
				postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
						0);
			}
			method = postMethod;
		} else if (methodType == PipsConstants.METHOD_PUT /* put */) {
			// PUT has no big-binary variant, so it keeps the default read timeout.
			PutMethod putMethod = new PutMethod(url);
			putMethod.getParams().setParameter("http.protocol.content-charset",
					"UTF-8");
			if (parts == null || parts.length == 0) {
				// not part
			} else {
				for (int i = 0; i < parts.length; i++) {
					if (parts[i] instanceof StringPart) {
						((StringPart) parts[i]).setCharSet("UTF-8");
					}
				}
				putMethod.setRequestEntity(new MultipartRequestEntity(parts,
						putMethod.getParams()));
			}
			method = putMethod;
		} else if (methodType == PipsConstants.METHOD_DELETE /* delete */|| methodType == PipsConstants.METHOD_DELETE_BIGBIN/*
																 * delete big
																 * stream
																 */) {
			DeleteMethod deleteMethod = new DeleteMethod(url);
			if (methodType == PipsConstants.METHOD_DELETE_BIGBIN) {
				deleteMethod.getParams().setParameter(
						HttpMethodParams.SO_TIMEOUT, 0);
			}
			method = deleteMethod;
		}
		return method;
	}

	/**
	 * 检查数据库和pips进程，必要时重启；需要重试时，用当前token替换旧token后按原url再访问一次
	 */
	private static synchronized PipsResponse retryMethod(String url,
			String exMsg, int methodType, Part[] parts, PipsResponse rawResponse) {
		// Because the method is static synchronized, only one retry runs at a time across all
		// threads. Inside it, DataStoreConstants.Clock is also held, and that lock is shared with
		// the datastore code.
		log.info("pips : start retry");
		PipsResponse response = new PipsResponse();
		boolean needRetry = false;
		// The token is read before any restart, so that if it has changed by the time of the
		// resend, createRetryHttpMethod can swap the old value for the new one.
		String oldToken = PipsUserManageService.getInstance().getToken();
		synchronized (DataStoreConstants.Clock) {
			log.info("pips : enter the sync clock");
			// 先检测数据库是否启动
			if (DataStoreUtil.isDbProcessRunning()) {
				log.info("pips : db process is running");
				if (isDbAccessible()) {
					log.info("pips : db process is accessible");
					// pips是否启动
					if (!PipsUtil.isPipsProcessRunning()) {
						log.info("pips : pips process is not running");
						PipsUtil.restartPips();
						needRetry = true;
					} else {
						// 判断是否需要重试
						if (exMsg.contains("Connection refused: connect")
								|| exMsg.contains("Connection reset")
								|| exMsg.contains("Software caused connection abort: recv failed")
								|| exMsg.contains("Read timed out")
								|| exMsg.contains("259")
								|| exMsg.contains("261")) {
							log.info("pips : pips process is running, directly retry");
							needRetry = true;
						}
					}
				} else {
					log.info("pips : db process is not accessible");
					DataStoreUtil.restartDbAndPips();
					needRetry = true;
				}
			} else {
				log.info("pips : db process is not running");
				DataStoreUtil.startDbAndPips();
				needRetry = true;
			}
		}

		if (needRetry) {
			HttpMethod method = null;
			try {
				// The token is read after the checks and restarts, so it reflects any new login
				// they caused.
				String nowToken = PipsUserManageService.getInstance().getToken();
				Thread.sleep(1000);// 暂停一下
				method = createRetryHttpMethod(url, methodType, parts, oldToken,
						nowToken);
				// There is exactly one resend. Its reply is returned as it is, even if the status
				// is not 200, and no further retry follows.
				httpClient.executeMethod(method);
				response = parseResponse(method);
				log.error("response " + response);
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
				// If the resend throws, the caller gets return code -3 with the exception message.
				response.setReturnCode(-3);
				response.setReturnMsg(ex.getMessage());
			} finally {
				if (method != null) {
					method.getParams().setParameter(
							HttpMethodParams.RETRY_HANDLER, null);
					method.releaseConnection();
					method = null;
				}
			}
		} else {
			// Without a resend, the caller gets the original reply when there is one; otherwise an
			// empty PipsResponse from the start of this method.
			if (rawResponse != null) {
				response = rawResponse;
			}
		}
		// This runs after every retry attempt, whether or not a resend happened.
		copyErrorLog();
		return response;
	}

	/**
	 * The method returns true only if the query on the SYS database reports returncode 1 and
	 * yields at least one row. An empty table, or any exception, counts as not accessible, and
	 * retryMethod then restarts both the database and the server.
	 */
	private static boolean isDbAccessible() {
		boolean ret = false;
		try {
			SQLStorageService service = SQLStorageFactory
					.getService(DataBaseType.SYS);
			JSONObject retObj = service
					.executeSQL("SELECT userid FROM public.cydowuser");
			if (retObj.getInt("returncode") == 1) {
				JSONArray dataArray = retObj.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					ret = true;
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}

	private static HttpMethod createRetryHttpMethod(String url,
			int methodType, Part[] parts, String oldToken, String nowToken) {
		HttpMethod method = null;
		if (methodType == PipsConstants.METHOD_GET /* get */|| methodType == PipsConstants.METHOD_GET_BIGBIN/* get stream */) {
			// For GET and DELETE the token sits in the URL, and every occurrence of the old token
			// string is replaced. This happens only when both tokens are non-null and differ.
			if (oldToken != null && nowToken != null
					&& !oldToken.equals(nowToken)) {
				url = url.replace(oldToken, nowToken);// 替换token
			}
			GetMethod getMethod = new GetMethod(url);
			if (methodType == PipsConstants.METHOD_GET_BIGBIN) {
				// get big stream
				getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
						0);
			}
			method = getMethod;
		} else if (methodType == PipsConstants.METHOD_POST /* post */|| methodType == PipsConstants.METHOD_POST_BIGBIN/*
																 * post stream
																 */) {
			// For POST the URL is left as it is; the token is swapped in the multipart part named
			// "token" instead.
			PostMethod postMethod = new PostMethod(url);
			postMethod.getParams().setParameter("http.protocol.content-charset",
					"UTF-8");
			if (parts == null || parts.length == 0) {
				// not part
			} else {
				// A new array is built, so the caller's array keeps its original token part. Other
				// StringParts are still the caller's objects, and their charset is set in place.
				Part[] newParts = new Part[parts.length];
				for (int i = 0; i < parts.length; i++) {
					if (parts[i] instanceof StringPart) {
						StringPart stringPart = (StringPart) parts[i];
						// The token part is replaced whenever its name is "token", even if the
						// token has not changed.
						if (stringPart.getName().equals("token")) {
							stringPart = new StringPart("token", nowToken);
						}
						stringPart.setCharSet("UTF-8");
						newParts[i] = stringPart;
					} else {
						// Non-string parts are reused as they are in the rebuilt body.
						newParts[i] = parts[i];
					}
				}
				postMethod.setRequestEntity(new MultipartRequestEntity(newParts,
						postMethod.getParams()));
			}

			if (methodType == PipsConstants.METHOD_POST_BIGBIN) {
				// post big stream
				postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
						0);
			}
			method = postMethod;
		} else if (methodType == PipsConstants.METHOD_PUT /* put */) {
			PutMethod putMethod = new PutMethod(url);
			putMethod.getParams().setParameter("http.protocol.content-charset",
					"UTF-8");
			if (parts == null || parts.length == 0) {
				// not part
			} else {
				// Same token swap as for POST, because PUT also carries its token in a part rather
				// than in the URL.
				Part[] newParts = new Part[parts.length];
				for (int i = 0; i < parts.length; i++) {
					if (parts[i] instanceof StringPart) {
						StringPart stringPart = (StringPart) parts[i];
						if (stringPart.getName().equals("token")) {
							stringPart = new StringPart("token", nowToken);
						}
						stringPart.setCharSet("UTF-8");
						newParts[i] = stringPart;
					} else {
						newParts[i] = parts[i];
					}
				}
				putMethod.setRequestEntity(new MultipartRequestEntity(newParts,
						putMethod.getParams()));
			}
			method = putMethod;
		} else if (methodType == PipsConstants.METHOD_DELETE /* delete */|| methodType == PipsConstants.METHOD_DELETE_BIGBIN /* delete big stream */) {
			// Same URL token replacement as for GET, since DELETE sends no parts.
			if (oldToken != null && nowToken != null
					&& !oldToken.equals(nowToken)) {
				url = url.replace(oldToken, nowToken);// 替换token
			}
			DeleteMethod deleteMethod = new DeleteMethod(url);
			if (methodType == PipsConstants.METHOD_DELETE_BIGBIN) {
				deleteMethod.getParams().setParameter(
						HttpMethodParams.SO_TIMEOUT, 0);
			}
			method = deleteMethod;
		}
		return method;
	}

	/**
	 * A null method yields null. If reading fails partway, the error is logged and a partly filled
	 * response is returned with return code -3, so a status 200 without its body is no success.
	 */
	private static PipsResponse parseResponse(HttpMethod httpMethod) {
		if (httpMethod == null) {
			log.error("httpMethod is null");
			return null;
		}
		PipsResponse response = new PipsResponse();
		try {
			// The status code is set first, so if reading the body then fails, the -3 below
			// overwrites it.
			response.setReturnCode(httpMethod.getStatusCode());
			response.setReturnMsg(httpMethod.getStatusText());
			response.setBody(httpMethod.getResponseBodyAsString());
			response.setBodyAsBytes(httpMethod.getResponseBody());
			response.setHeaders(httpMethod.getResponseHeaders());
			response.setInputstream(httpMethod.getResponseBodyAsStream());
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			response.setReturnCode(-3);
		}
		return response;
	}

	private static void copyErrorLog() {
		try {
			// Relative paths are resolved from the working directory. Only dordeniaServer.log is
			// copied, to one file per day, so later retries on the same day overwrite that copy.
			File pipsDir = new File("pips\\log");
			File[] pipsLogFiles;
			// If the directory is missing, the method returns silently and nothing is copied.
			if (pipsDir.exists()) {
				pipsLogFiles = pipsDir.listFiles();
			} else {
				return;
			}
			// The loop stops at the first file with the matching name; any other files in the
			// directory are never copied.
			for (int i = 0; i < pipsLogFiles.length; i++) {
				File pipsLog = pipsLogFiles[i];
				if (pipsLog.getName().equals("dordeniaServer.log")) {
					Date now = new Date();
					// The destination name ends with the current day formatted as yyyyMMdd, so
					// each day gets one copy.
					String nowStr = OriDate.formatDate(now, "yyyyMMdd");
					File destFile = new File("logs\\cydowServer" + nowStr
							+ ".log");
					// The old copy is deleted first, so the new copy replaces it.
					if (destFile.exists()) {
						destFile.delete();
					}
					FileUtils.copyFile(pipsLog, destFile);
					break;
				}
			}
		} catch (Exception ex) {
			// A failure here is only logged, so the response that retryMethod returns is
			// unaffected.
			log.error(OriLog.logStack(ex));
			// 不需要抛出异常
		}
	}

	/**
	 * This returns the live AtomicBoolean rather than a copy. Calling set(false) on it serializes
	 * every later request from all threads, while a request already inside its doX method is not
	 * affected.
	 */
	public static AtomicBoolean concurrency() {
		return concurrency;
	}

	// --- ***********************>
}
