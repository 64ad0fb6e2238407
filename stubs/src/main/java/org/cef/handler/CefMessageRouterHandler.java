/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;

public interface CefMessageRouterHandler {

	void setNativeRef(String identifer, long nativeRef);

	long getNativeRef(String identifer);

	boolean onQuery(CefBrowser browser, CefFrame frame, long query_id, String request, boolean persistent, CefQueryCallback callback);

	void onQueryCanceled(CefBrowser browser, CefFrame frame, long query_id);
}
