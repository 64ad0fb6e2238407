/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef.browser;

import java.util.ArrayList;
import java.util.List;

import org.cef.handler.CefMessageRouterHandler;

public class CefMessageRouter {

	public static class CefMessageRouterConfig {
		public String jsQueryFunction;
		public String jsCancelFunction;

		public CefMessageRouterConfig(String queryFunction, String cancelFunction) {
			jsQueryFunction = queryFunction;
			jsCancelFunction = cancelFunction;
		}
	}

	private final CefMessageRouterConfig config;

	private final List<CefMessageRouterHandler> handlers = new ArrayList<>();

	private CefMessageRouter(CefMessageRouterConfig config) {
		this.config = config;
	}

	public static CefMessageRouter create(CefMessageRouterConfig config) {
		return new CefMessageRouter(config);
	}

	public boolean addHandler(CefMessageRouterHandler handler, boolean first) {
		if (handlers.contains(handler)) {
			return false;
		}
		handlers.add(first ? 0 : handlers.size(), handler);
		return true;
	}
}
