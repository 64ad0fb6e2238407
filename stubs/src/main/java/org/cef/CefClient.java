/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;

public interface CefClient {

	void addMessageRouter(CefMessageRouter messageRouter);

	CefClient addLoadHandler(CefLoadHandler handler);

	CefClient addDisplayHandler(CefDisplayHandler handler);

	CefClient addLifeSpanHandler(CefLifeSpanHandler handler);

	CefClient addContextMenuHandler(CefContextMenuHandler handler);

	CefBrowser createBrowser(String url, boolean isOffscreenRendered, boolean isTransparent);
}
