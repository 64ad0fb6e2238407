/*
 * Sends HTTP GET, POST, PUT and DELETE requests with Apache HttpClient 3 and turns each reply into
 * a PipsResponse. Each public method serializes the call on threadLock unless the concurrency flag
 * is set, then delegates to a do* method. The do* method builds the request through
 * createHttpMethod, executes it on the single shared PipsClient and parses the reply with
 * parseResponse. A non-200 status or an exception goes to retryMethod, which retries only for
 * certain error texts: it may restart a local server process, log in again, swap in a fresh token
 * and rebuild the request. Every call records its total time, retries included, through
 * performLogger.
 */
package com.dordenia.framework.pips.access;

import com.dordenia.framework.common.process.ProcessUtils;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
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

public class PipsClientUtil {
	protected static Logger log = OriLog.getLogger(PipsClientUtil.class); // 日志实例对象
	/**
	 * One client instance is shared by every request and every thread, including retries.
	 */
	private static PipsClient httpClient = new PipsClient();
	private static PerformLogger performLogger = new PerformLogger();
	/**
	 * While false, which is the starting value, each public request method runs inside threadLock,
	 * so only one request is in flight at a time. Once it is set through concurrency(), callers
	 * run in parallel, but retryMethod is still synchronized on the class.
	 */
	private static AtomicBoolean concurrency = new AtomicBoolean(false);
	private static Object threadLock = new Object();

	/**
	 * get方式请求Pips服务，必须是Pips端定义的接口地址
	 * 
	 * @param url　Pips地址
	 * @return　Pips返回的结果
	 */
	public static PipsResponse get(String url) {
		PipsResponse response = null;
		// The flag is read once, so a flip during the call does not affect this request.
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
		// This return comes before the try block, so a null or empty URL is neither logged nor
		// timed.
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		log.debug("execute getmethod ===》" + url);
		GetMethod getMethod = null;
		try {
			// Type 0 is a plain GET that keeps the client's default socket timeout.
			getMethod = (GetMethod) createHttpMethod(url, 0, null);
			httpClient.executeMethod(getMethod);
			PipsResponse response = parseResponse(getMethod);
			// Any status but 200, redirects and 204 included, counts as a failure and goes to
			// retryMethod along with the parsed reply.
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("get meet " + errorMsg + " error");
				// The error text has the form "code message", for example "500 Internal Server
				// Error". retryMethod matches on this text, so its startsWith("265") check can
				// only match a status that begins with those digits.
				return retryMethod(url, errorMsg, 0, null, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			// The passed text is whatever OriLog.logStack produced. retryMethod searches it for
			// connection-refused and read-timeout messages.
			return retryMethod(url, exMsg, 0, null, null);
		} finally {
			// The finally block runs only after retryMethod has returned, so this connection stays
			// held through all retries. The recorded time covers them too.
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
	 * Same flow as doGet, but it uses type 5, whose socket timeout is 0, so reading a large body
	 * never times out.
	 */
	private static PipsResponse doGetBigBinary(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		log.debug("execute getBigBinary ===》" + url);
		GetMethod getMethod = null;
		try {
			getMethod = (GetMethod) createHttpMethod(url, 5, null);
			httpClient.executeMethod(getMethod);
			PipsResponse response = parseResponse(getMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("getbigbinary meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, 5, null, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, 5, null, null);
		} finally {
			if (getMethod != null) {
				// The retry handler is cleared on the method before its connection is released.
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

	/**
	 * Post方式请求Pips服务,必须是Pips端定义的接口地址
	 * 
	 * @param url
	 *            接口路径
	 * @param parts
	 *            参数
	 * @return Pips返回的结果
	 */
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
	 * Same flow as doGet, with type 1: a UTF-8 multipart POST built from parts, or a POST with no
	 * body when parts is null or empty.
	 */
	private static PipsResponse doPost(String url, Part[] parts) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		log.debug("execute postmethod ===》" + url);
		PostMethod postMethod = null;
		try {
			postMethod = (PostMethod) createHttpMethod(url, 1, parts);
			httpClient.executeMethod(postMethod);
			PipsResponse response = parseResponse(postMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("post meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, 1, parts, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, 1, parts, null);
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

	/**
	 * 发送一个http，post，请求，以大文件的方式
	 * 
	 * @param url
	 *            大文件上传的路径
	 * @param parts
	 *            参数
	 * @return
	 */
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
	 * Same flow as doPost, but with type 4, which also sets the socket timeout to 0 for long
	 * uploads.
	 */
	public static PipsResponse doPostBigBinary(String url, Part[] parts) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		log.debug("execute postBigBinary ===》" + url);
		PostMethod postMethod = null;
		try {
			postMethod = (PostMethod) createHttpMethod(url, 4, parts);
			httpClient.executeMethod(postMethod);
			PipsResponse response = parseResponse(postMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("postbigbinary meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, 4, parts, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, 4, parts, null);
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

	/**
	 * Put方式请求Pips服务,必须是Pips端定义的接口地址
	 * 
	 * @param url
	 *            接口路径
	 * @param parts
	 *            参数
	 * @return Pips返回的结果
	 */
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
	 * Same flow as doPost, with type 2: a multipart PUT. The PUT keeps the client's default
	 * timeout.
	 */
	public static PipsResponse doPut(String url, Part[] parts) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		log.debug("execute putmethod ===》" + url);
		PutMethod putMethod = null;
		try {
			putMethod = (PutMethod) createHttpMethod(url, 2, parts);
			httpClient.executeMethod(putMethod);
			PipsResponse response = parseResponse(putMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("put meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, 2, parts, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, 2, parts, null);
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

	/**
	 * delete方式请求Pips服务,必须是Pips端定义的接口地址
	 * 
	 * @param url
	 *            接口路径
	 * @return
	 */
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
	 * Same flow as doGet, with type 3. A DELETE carries no body, so any token travels only in the
	 * URL.
	 */
	public static PipsResponse doDelete(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		long start = System.currentTimeMillis();
		log.debug("execute deletemethod ===》" + url);
		DeleteMethod deleteMethod = null;
		try {
			deleteMethod = (DeleteMethod) createHttpMethod(url, 3, null);
			httpClient.executeMethod(deleteMethod);
			PipsResponse response = parseResponse(deleteMethod);
			if (response.getReturnCode() != 200) {
				String errorMsg = response.getReturnCode() + " "
						+ response.getReturnMsg();
				log.error("delete meet " + errorMsg + " error");
				return retryMethod(url, errorMsg, 3, null, response);
			}
			return response;
		} catch (Exception ex) {
			String exMsg = OriLog.logStack(ex);
			log.error(exMsg);
			return retryMethod(url, exMsg, 3, null, null);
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

	/**
	 * 通过传入的参数创建一个http请求
	 * 
	 * @param url
	 *            路径
	 * @param methodType
	 *            0:get,1:post,2:put,3:delete,4:posbigtbinary,5:getbigbinary
	 * @param parts
	 *            相关参数
	 * @return
	 */
	private static HttpMethod createHttpMethod(String url, int methodType,
			Part[] parts) {
		// The numeric codes must match those passed by the do* methods. An unknown code returns
		// null, and the caller's cast and execute then throw inside its try block.
		if (methodType == 0 || methodType == 5) {
			GetMethod getMethod = new GetMethod(url);
			if (methodType == 5) {
				// In HttpClient 3, an SO_TIMEOUT of 0 means the socket read waits without limit.
				getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
						0);// get
				// big
				// binary
			}
			return getMethod;
		} else if (methodType == 1 || methodType == 4) {
			PostMethod postMethod = new PostMethod(url);
			postMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			// Each StringPart in the caller's array has its charset set to UTF-8 in place, so the
			// caller's objects are changed.
			if (parts != null && parts.length > 0) {
				for (int i = 0; i < parts.length; i++) {
					if (parts[i] instanceof StringPart) {
						((StringPart) parts[i]).setCharSet("UTF-8");
					}
				}
				// The content charset is set before this point because the entity is built from
				// the same params object.
				postMethod.setRequestEntity(new MultipartRequestEntity(parts,
						postMethod.getParams()));
			}
			if (methodType == 4) {
				postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
						0);// post
				// big
				// binary
			}
			return postMethod;
		} else if (methodType == 2) {
			PutMethod putMethod = new PutMethod(url);
			putMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			if (parts != null && parts.length > 0) {
				for (int i = 0; i < parts.length; i++) {
					if (parts[i] instanceof StringPart) {
						((StringPart) parts[i]).setCharSet("UTF-8");
					}
				}
				putMethod.setRequestEntity(new MultipartRequestEntity(parts,
						putMethod.getParams()));
			}
			return putMethod;
		} else if (methodType == 3) {
			DeleteMethod deleteMethod = new DeleteMethod(url);
			return deleteMethod;
		} else {
			return null;
		}
	}

	/**
	 * 处理因故障而无法连接的问题
	 * 
	 * @param url
	 *            路径
	 * @param exMsg
	 *            上一次的异常信息
	 * @param rawResponse
	 *            上一次的返回值
	 * @return
	 */
	private synchronized static PipsResponse retryMethod(String url,
			String exMsg, int methodType, Part[] parts,
			PipsResponse rawResponse) {
		// With no retryable error, this empty object is returned unless the failed call produced a
		// reply.
		PipsResponse response = new PipsResponse();

		int retryMaxCount = 10; // 当重试仍然失败，则十次后结束
		// Only three kinds of error lead to a retry: a refused connection, a read timeout, or an
		// error text that begins with "265". Anything else returns at once.
		if (exMsg.contains("Connection refused: connect")
				|| exMsg.contains("Read timed out") || exMsg.startsWith("265")) {
			if (exMsg.contains("Connection refused: connect")) {
				// A refused connection gets 3 attempts. A timeout or a "265" error gets up to 10.
				retryMaxCount = 3;
			}
			int count = 0;
			HttpMethod method = null;
			// 获取原来的token
			String oldToken = PipsUserManageService.getInstance()
					.getToken();
			// Each attempt runs in order: check the server process, read the current token, wait
			// one second, copy the server log, rebuild the request, then execute it. The first 200
			// ends the loop.
			while (count < retryMaxCount) {
				count++;
				// If the process is missing, it is started minimized from the pips folder, and the
				// current user logs in again with the stored name and password. That login may
				// produce a new token.
				if (!ProcessUtils.isRunning("cyserver.exe")) {
					log.error("cyserver.exe is not running");
					ProcessUtils.executeCommand(
							"start /min /b pips\\cyserver.exe", true);
					PipsUser curUser = PipsUserManageService.getInstance()
							.getCurrentUser();
					PipsUserManageService
							.getInstance()
							.login(curUser.getUserName(),
									curUser.getUserPassword());
				}

				try {
					// The token is read on every attempt, after any relogin, and compared with
					// oldToken, which was captured before the loop.
					String nowToken = PipsUserManageService.getInstance()
							.getToken();
					// The one-second pause comes before each attempt, the first one included. Ten
					// attempts therefore wait at least ten seconds in total.
					Thread.sleep(1000);
					copyErrorLog();
					// The rebuilt request carries nowToken in place of oldToken, so a request sent
					// with an expired token can still succeed after a relogin.
					method = createRetryHttpMethod(url, exMsg, methodType,
							parts, oldToken, nowToken);
					httpClient.executeMethod(method);
					response = parseResponse(method);
					if (response.getReturnCode() == 200) {
						log.info("retry " + count + " times,success");
						return response;
					}
					log.info(response.getReturnCode() + " retry " + count
							+ " times,failed," + response.getReturnMsg());
				} catch (InterruptedException ex) {
					// The interrupt status is set again and retrying stops at once with code -3.
					Thread.currentThread().interrupt();
					response.setReturnCode(-3);
					response.setReturnMsg(ex.getMessage());
					return response;
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
					log.info("retry " + count + " times,failed");
					// Any other failure is recorded as -3 and the loop goes on. If every attempt
					// fails, the last response, either -3 or the last non-200 reply, is returned.
					response.setReturnCode(-3);
					response.setReturnMsg(ex.getMessage());
				} finally {
					// Each attempt releases its own connection before the next one starts, because
					// method is reused across iterations.
					if (method != null) {
						method.getParams().setParameter(
								HttpMethodParams.RETRY_HANDLER, null);
						method.releaseConnection();
						method = null;
					}
				}
			}
		} else {
			// For a non-retryable error, the caller gets the parsed HTTP reply when there was one.
			// After an exception it gets the empty response instead.
			if (rawResponse != null) {
				return rawResponse;
			} else {
				return response;
			}
		}
		return response;
	}

	/**
	 * 重新创建请求
	 * 
	 * @param url
	 *            路径
	 * @param exMsg
	 *            上一次的异常信息
	 * @param methodType
	 *            方式
	 * @param parts
	 *            参数
	 * @param oldToken
	 *            原来的token
	 * @param nowToken
	 *            当前的token
	 * @return
	 */
	private static HttpMethod createRetryHttpMethod(String url, String exMsg,
			int methodType, Part[] parts, String oldToken, String nowToken) {
		// For GET and DELETE the token can only be in the URL. Each occurrence of oldToken is
		// replaced with nowToken, but only when both tokens exist and differ.
		if (methodType == 0 || methodType == 5) {// get
			if (oldToken != null && nowToken != null
					&& !oldToken.equals(nowToken)) {
				url = url.replace(oldToken, nowToken);
			}
			GetMethod getMethod = new GetMethod(url);
			if (methodType == 5) {
				getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
						0);
			}
			return getMethod;
		} else if (methodType == 1 || methodType == 4) {// post
			PostMethod postMethod = new PostMethod(url);
			postMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			if (parts != null && parts.length > 0) {
				// The new array leaves the caller's parts array unchanged. Any part that is not a
				// StringPart is reused as is.
				Part[] newParts = new Part[parts.length];
				for (int i = 0; i < parts.length; i++) {
					newParts[i] = parts[i];
					if (parts[i] instanceof StringPart) {
						StringPart stringPart = (StringPart) parts[i];
						// The part named "token" is always replaced by a new StringPart holding
						// nowToken, even if the token did not change. This avoids resending the
						// stale value.
						if (stringPart.getName().equals("token")) {
							stringPart = new StringPart("token", nowToken);
						}
						// Other StringParts are the caller's own objects. Setting their charset
						// again is harmless because it was already set to UTF-8 in
						// createHttpMethod.
						stringPart.setCharSet("UTF-8");
						newParts[i] = stringPart;
					}
				}
				postMethod.setRequestEntity(new MultipartRequestEntity(
						newParts, postMethod.getParams()));
			}
			if (methodType == 4) {
				postMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,
						0);// post
				// big
				// binary
			}
			return postMethod;
		} else if (methodType == 2) {// put
			PutMethod putMethod = new PutMethod(url);
			putMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
			if (parts != null && parts.length > 0) {
				Part[] newParts = new Part[parts.length];
				for (int i = 0; i < parts.length; i++) {
					newParts[i] = parts[i];
					if (parts[i] instanceof StringPart) {
						StringPart stringPart = (StringPart) parts[i];
						if (stringPart.getName().equals("token")) {
							stringPart = new StringPart("token", nowToken);
						}
						stringPart.setCharSet("UTF-8");
						newParts[i] = stringPart;
					}
				}
				putMethod.setRequestEntity(new MultipartRequestEntity(newParts,
						putMethod.getParams()));
			}
			return putMethod;
		} else if (methodType == 3) {
			// Same URL token swap as for GET, applied to DELETE.
			if (oldToken != null && nowToken != null
					&& !oldToken.equals(nowToken)) {
				url = url.replace(oldToken, nowToken);
			}
			DeleteMethod deleteMethod = new DeleteMethod(url);
			return deleteMethod;
		}
		return null;
	}

	/**
	 * 解析返回结果
	 * 
	 * @param httpMethod
	 * @return
	 */
	private static PipsResponse parseResponse(HttpMethod httpMethod) {
		// Every do* method and retryMethod pass a non-null method here, so the null branch only
		// covers other callers.
		if (httpMethod == null) {
			log.error("httpMethod is null");
			return null;
		}
		PipsResponse response = new PipsResponse();
		try {
			// If reading the body throws, the half-filled response is still returned, with return
			// code -3 in place of the status. The body is read as a string, then as bytes,
			// then as a stream. HttpClient 3 buffers the body on the first read, so the later
			// calls return that buffered copy, and the stream stays readable after
			// releaseConnection.
			response.setReturnCode(httpMethod.getStatusCode());
			// The status text becomes the return message, which the error log texts and
			// retryMethod's pattern checks are built from.
			response.setReturnMsg(httpMethod.getStatusText());
			// 读取response的二进制流，自动关闭流，这里作为字符串返回
			response.setBody(httpMethod.getResponseBodyAsString());
			response.setBodyAsBytes(httpMethod.getResponseBody());
			response.setHeaders(httpMethod.getResponseHeaders());
            response.setInputstream(httpMethod.getResponseBodyAsStream());

		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			// The status code set earlier is overwritten, so a reply that fails mid-read reports
			// -3 and is handled as a failure.
			response.setReturnCode(-3);
		}
		return response;
	}

	/**
	 * 把日志拷贝到logs目录下，且覆盖
	 */
	private static void copyErrorLog() {
		try {
			// The paths are relative to the working directory and use Windows separators, matching
			// the command that starts the server in retryMethod.
			File pipsDir = new File("pips\\log");
			if (pipsDir.exists()) {
				File[] pipsLogFiles = pipsDir.listFiles();
				for (int i = 0; i < pipsLogFiles.length; i++) {
					File pipsLog = pipsLogFiles[i];
					if (pipsLog.getName().equals("dordeniaServer.log")) {
						Date now = new Date();
						String nowStr = OriDate.formatDate(now,
								"yyyyMMddHHmmss");
						// The formatted time has 14 digits. Dropping the last one leaves 13, so
						// all copies made within the same ten-second span share one file name, and
						// a later copy replaces the earlier one.
						nowStr = nowStr.substring(0, nowStr.length() - 1);
						File destFile = new File("logs\\cydowServer" + nowStr
								+ ".log");
						// The old copy is deleted first so the copy always reflects the current
						// server log.
						if (destFile.exists()) {
							destFile.delete();
						}
						FileUtils.copyFile(pipsLog, destFile);
						// Only the first file with that exact name is copied, and the rest of the
						// directory is skipped.
						break;
					}
				}
			}
		} catch (Exception ex) {
			// A failed copy is only logged, so it never stops a retry attempt.
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Returns the live flag itself rather than its value. Callers switch between serialized and
	 * parallel requests by calling set on it.
	 */
	public static AtomicBoolean concurrency() {
		return concurrency;
	}
}
