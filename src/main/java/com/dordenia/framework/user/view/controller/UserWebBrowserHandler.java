/*
 * Answers JavaScript queries from an embedded CEF browser page for the cloud-user feature.
 * handleRequest routes each request by its type. "http" requests become cloud GET or POST calls.
 * "user" requests open the login dialog, return the current user's profile, or subscribe this
 * handler to user changes. Any other type goes to the overridable handleOtherRequest. Results are
 * serialized with the inherited objectMapper and passed to the callback, and exceptions become
 * failures with code 1. Once subscribed, user change events push fresh profile data back to the
 * page, and destroy removes the subscription.
 */
package com.dordenia.framework.user.view.controller;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.cloud.CloudResponse;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.widget.basic.controller.DefaultWebBrowserHandler;
import com.dordenia.framework.widget.basic.data.WebJSChanged;
import com.dordenia.framework.widget.basic.data.WebJSRequest;
import com.dordenia.framework.widget.basic.data.WebJSResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.lang.StringUtils;
import org.cef.browser.CefBrowser;
import org.cef.callback.CefQueryCallback;

public class UserWebBrowserHandler extends DefaultWebBrowserHandler
		implements UserChangedListener {
	/**
	 * Set by the listenChanged user func; destroy checks it, so the handler unregisters only if it
	 * registered.
	 */
	private boolean listenUserChanged = false;

	@Override
	public void destroy() {
		if (listenUserChanged) {
			CloudUserManageService.getInstance()
					.removeUserChangedListener(this);
		}
	}

	@Override
	public void userStateChanged(UserChangedEvent event) {
		// Only event ids 1 and 2 trigger a push. The page receives a "setUserInfo" event on the
		// "user" channel, carrying the same map getUserInfo returns, which may be empty.
		if (event.getId() == 2
				|| event.getId() == 1) {
			WebJSChanged jsChanged = new WebJSChanged("user",
					new WebJSChanged.WebJSChangedEvent("setUserInfo", getUserInfo()));
			dordeniaJsFireChanged(jsChanged);
		}
	}

	/**
	 * Shape of the data in a "user" request, filled by objectMapper.convertValue; func names one
	 * of the enum constants.
	 */
	static class UserRequestData {
		private Func func;
		private Map<String, Object> params;

		public enum Func {
			login, getUserInfo, listenChanged
		}

		public Func getFunc() {
			return func;
		}

		public void setFunc(Func func) {
			this.func = func;
		}

		public Map<String, Object> getParams() {
			return params;
		}

		public void setParams(Map<String, Object> params) {
			this.params = params;
		}
	}

	/**
	 * Shape of the data in an "http" request; handleHttpRequest reads only method, url, params,
	 * auth and body.
	 */
	static class HttpRequestData {
		private Method method;
		private String url;
		private Map<String, Object> params;
		private boolean sign;
		private boolean auth;
		private Long timeout;
		private Map<String, Object> headers;
		private String body;
		private String func;
		private Map<String, Object> funcParams;

		public enum Method {
			GET, POST, PUT, PATCH, DELETE
		}

		public Method getMethod() {
			return method;
		}

		public void setMethod(Method method) {
			this.method = method;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Map<String, Object> getParams() {
			return params;
		}

		public void setParams(Map<String, Object> params) {
			this.params = params;
		}

		public boolean isSign() {
			return sign;
		}

		public void setSign(boolean sign) {
			this.sign = sign;
		}

		public boolean isAuth() {
			return auth;
		}

		public void setAuth(boolean auth) {
			this.auth = auth;
		}

		public Long getTimeout() {
			return timeout;
		}

		public void setTimeout(Long timeout) {
			this.timeout = timeout;
		}

		public Map<String, Object> getHeaders() {
			return headers;
		}

		public void setHeaders(Map<String, Object> headers) {
			this.headers = headers;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String getFunc() {
			return func;
		}

		public void setFunc(String func) {
			this.func = func;
		}

		public Map<String, Object> getFuncParams() {
			return funcParams;
		}

		public void setFuncParams(Map<String, Object> funcParams) {
			this.funcParams = funcParams;
		}
	}

	/**
	 * Result sent back to the page for an "http" request, wrapped in a WebJSResponse.
	 */
	static class HttpResponse {
		private int status;
		private String contentType;
		private Map<String, Object> headers;
		private String body;
		private String msg;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public Map<String, Object> getHeaders() {
			return headers;
		}

		public void setHeaders(Map<String, Object> headers) {
			this.headers = headers;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	@Override
	public void handleRequest(CefBrowser browser, WebJSRequest request,
			CefQueryCallback callback) throws Exception {
		// Null requests and blank types are rejected before dispatch. Type matching is
		// case-sensitive, so "HTTP" falls through to handleOtherRequest.
		if (request == null) {
			callback.failure(1, "request is null.");
		} else if (StringUtils.isEmpty(request.getType())) {
			callback.failure(1, "request type is empty.");
		} else if (request.getType().equals("http")) {
			try {
				callback.success(objectMapper
						.writeValueAsString(handleHttpRequest(request)));
			} catch (Exception e) {
				callback.failure(1, e.getMessage());
			}
		} else if (request.getType().equals("user")) {
			try {
				callback.success(objectMapper
						.writeValueAsString(handleUserRequest(browser, request)));
			} catch (Exception e) {
				callback.failure(1, e.getMessage());
			}
		} else {
			try {
				WebJSResponse response = handleOtherRequest(request);
				callback.success(objectMapper.writeValueAsString(response));
			} catch (Exception e) {
				callback.failure(1, e.getMessage());
			}
		}
	}

	private WebJSResponse handleHttpRequest(WebJSRequest request)
			throws Exception {
		HttpRequestData requestData = objectMapper.convertValue(
				request.getData(), HttpRequestData.class);
		CloudResponse oRes = null;
		// Params become a URL-encoded query string appended after "?", in the map's iteration
		// order. For example, {q: "a b", n: 2} gives url + "?q=a+b&n=2", with the final "&"
		// removed. Null or empty params leave the URL unchanged.
		if (requestData.getParams() != null && !requestData.getParams().isEmpty()) {
			StringBuilder queryStrBuilder = new StringBuilder();
			requestData.getParams().forEach((key, value) -> {
				queryStrBuilder.append(encodeQueryPart(key)).append("=")
						.append(encodeQueryPart(value)).append("&");
			});
			queryStrBuilder.deleteCharAt(queryStrBuilder.length() - 1);
			requestData.setUrl(requestData.getUrl() + "?" + queryStrBuilder.toString());
		}
		// Only GET and POST are sent; a null method or any other constant throws, and
		// handleRequest reports it as a failure.
		if (null == requestData.getMethod()) {
			throw new Exception("user request, with not support method.");
		}
		switch (requestData.getMethod()) {
		case GET:
			// With auth set, the current access ticket from CloudUserManageService goes with the
			// call; otherwise the call is made without it.
			if (requestData.isAuth()) {
				oRes = CloudClientUtil.get(requestData.getUrl(),
						CloudUserManageService.getInstance()
								.getAccessTicket());
			} else {
				oRes = CloudClientUtil.get(requestData.getUrl());
			}
			break;
		case POST:
			// POST sends body as given; any params have already been moved into the URL above.
			if (requestData.isAuth()) {
				oRes = CloudClientUtil.postJson(requestData.getUrl(),
						requestData.getBody(),
						CloudUserManageService.getInstance()
								.getAccessTicket());
			} else {
				oRes = CloudClientUtil.postJson(requestData.getUrl(),
						requestData.getBody());
			}
			break;
		default:
			throw new Exception("user request, with not support method.");
		}
		if (oRes != null) {
			HttpResponse httpResponse = new HttpResponse();
			httpResponse.setStatus(oRes.getReturnCode());
			// Headers are copied into a name-to-value map, so for a repeated name the last value
			// wins. With no headers, the headers field stays null.
			if (oRes.getHeaders() != null) {
				HashMap<String, Object> headers = new HashMap<>();
				httpResponse.setHeaders(headers);
				for (Header header : oRes.getHeaders()) {
					headers.put(header.getName(), header.getValue());
				}
			}
			httpResponse.setBody(oRes.getBody());
			httpResponse.setMsg(oRes.getReturnMsg());
			// The HTTP status is passed through unchecked, so an error status still reaches the
			// page through callback.success.
			return new WebJSResponse(0,
					httpResponse);
		} else {
			throw new Exception("CloudResponse is null");
		}
	}

	/**
	 * Turns any value into text with String.valueOf, so null becomes "null", then form-encodes it
	 * as UTF-8 with spaces as "+". Java always supports UTF-8, so the catch is not expected to
	 * run.
	 */
	private static String encodeQueryPart(Object part) {
		try {
			return URLEncoder.encode(String.valueOf(part), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private WebJSResponse handleUserRequest(CefBrowser browser,
											WebJSRequest request) throws Exception {
		UserRequestData requestData = objectMapper.convertValue(
				request.getData(), UserRequestData.class);
		if (null == requestData.getFunc()) {
			throw new Exception("user request, with not support func.");
		}
		switch (requestData.getFunc()) {
		case login:
			// Opens a login/register dialog that takes the class and icon of the frame holding
			// this browser, then locks that frame. The reply is sent at once, before the user logs
			// in.
			LoginRegisterFrame frame = new LoginRegisterFrame();
			OBaseFrame lockFrame = FrameUtil.getParentFrame(browser.getUIComponent());
			frame.setFrameClass(lockFrame.getFrameClass());
			frame.setFrameIcon(lockFrame.getFrameIcon());
			frame.open();
			frame.lockFrame(lockFrame);
			return new WebJSResponse(0,
					"");
		case getUserInfo:
			return new WebJSResponse(0,
					getUserInfo());
		case listenChanged:
			// Registers this handler for user change events and sets the flag that destroy reads.
			CloudUserManageService.getInstance()
					.addUserChangedListener(this);
			listenUserChanged = true;
			return new WebJSResponse(0,
					"");
		default:
			throw new Exception("user request, with not support func.");
		}
	}

	/**
	 * Returns the profile of the cloud user if one is current, else that of the user from
	 * PipsUserManageService, else an empty map.
	 */
	private static Map<String, Object> getUserInfo() {
		Map<String, Object> resData = new HashMap<>();
		DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
		if (currentUser != null) {
			resData.put("userid", currentUser.getUserId());
			resData.put("username", currentUser.getUserName());
			resData.put("mobile", currentUser.getMobile());
			resData.put("email", currentUser.getEmail());
			resData.put("fullname", currentUser.getFullName());
			// Avatar bytes are sent as a Base64 string, and only when they are present and
			// non-empty.
			if (currentUser.getUserhead() != null
					&& currentUser.getUserhead().length > 0) {
				resData.put("avatar",
						new String(Base64.encodeBase64(currentUser.getUserhead())));
			}
			resData.put("vipinfo", CloudUserManageService.getInstance().getUserVipState());
		} else {
			// This fallback has no userid, mobile or vipinfo entries, and it fills "email" from
			// the mail address.
			PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
			if (pipsUser != null) {
				resData.put("username", pipsUser.getUserName());
				resData.put("email", pipsUser.getMailAdd());
				resData.put("fullname", pipsUser.getFullName());
				if (pipsUser.getUserhead() != null
						&& pipsUser.getUserhead().length > 0) {
					resData.put("avatar",
							new String(Base64.encodeBase64(pipsUser.getUserhead())));
				}
			}
		}
		return resData;
	}

	/**
	 * Hook for subclasses to serve further request types, and its result is serialized like the
	 * others. The default throws, so handleRequest reports failure code 1.
	 */
	protected WebJSResponse handleOtherRequest(WebJSRequest request)
			throws Exception {
		throw new Exception("not support request.");
	}
}
