/*
 * Opens a URL in a new browser tab. It activates the cached WebBrowserFrame or, if none exists,
 * launches the application with isOpenDefaultPage false, then stores objs[0] as the URL and sets
 * the new-tab action.
 */
package com.dordenia.app.webbrowser;

import com.dordenia.app.webbrowser.util.WebBrowserCache;
import com.dordenia.framework.desktop.appmanager.OAppManager;

public class WebBrowserAction {

	public void visitPage(Object[] objs){
		WebBrowserFrame frame = WebBrowserCache.getWebBrowserFrame();
		if (frame == null) {
			OAppManager.getInstance().execApplication("OriWebBrowser", new Object[] { false });
			// the new frame registers itself in the cache while it is built
			frame = WebBrowserCache.getWebBrowserFrame();
		} else {
			frame.active();
		}

		if (frame == null || objs == null || objs.length < 1) 
			return;
		frame.getModel().setUrlText(objs[0].toString());
		frame.getModel().setActionType("action_openwithnewtab");
	}

}
