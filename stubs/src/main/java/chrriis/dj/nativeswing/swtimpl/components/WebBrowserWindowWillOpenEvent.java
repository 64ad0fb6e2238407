/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing.swtimpl.components;

/** A page asks for a new window; a listener that consumes it keeps the window from opening. */
public class WebBrowserWindowWillOpenEvent extends WebBrowserEvent {

	private boolean consumed;

	public WebBrowserWindowWillOpenEvent(JWebBrowser webBrowser) {
		super(webBrowser);
	}

	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
