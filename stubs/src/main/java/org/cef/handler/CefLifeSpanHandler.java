/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLifeSpanHandler {

	boolean onBeforePopup(CefBrowser browser, CefFrame frame, String target_url, String target_frame_name);

	void onAfterCreated(CefBrowser browser);

	void onAfterParentChanged(CefBrowser browser);

	boolean doClose(CefBrowser browser);

	void onBeforeClose(CefBrowser browser);
}
