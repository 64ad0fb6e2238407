/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing.swtimpl.components;

/** A command a page sent to the program. */
public class WebBrowserCommandEvent extends WebBrowserEvent {

	public WebBrowserCommandEvent(JWebBrowser webBrowser) {
		super(webBrowser);
	}
}
