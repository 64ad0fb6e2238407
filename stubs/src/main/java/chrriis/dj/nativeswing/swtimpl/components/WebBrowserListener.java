/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.util.EventListener;

public interface WebBrowserListener extends EventListener {

	void windowWillOpen(WebBrowserWindowWillOpenEvent e);

	void windowOpening(WebBrowserWindowOpeningEvent e);

	void windowClosing(WebBrowserEvent e);

	void locationChanging(WebBrowserNavigationEvent e);

	void locationChanged(WebBrowserNavigationEvent e);

	void locationChangeCanceled(WebBrowserNavigationEvent e);

	void loadingProgressChanged(WebBrowserEvent e);

	void titleChanged(WebBrowserEvent e);

	void statusChanged(WebBrowserEvent e);

	void commandReceived(WebBrowserCommandEvent e);
}
