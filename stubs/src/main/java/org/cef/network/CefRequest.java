/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef.network;

public interface CefRequest {

	enum TransitionType {
		TT_LINK, TT_EXPLICIT, TT_AUTO_SUBFRAME, TT_MANUAL_SUBFRAME, TT_FORM_SUBMIT, TT_RELOAD
	}
}
