/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT and no page renderer on this machine, and
 * no page is fetched: the browser keeps the location it is sent to and its own back and forward
 * lists, takes the location as the page's title, shows the location, and fires the navigation
 * and title events on the Swing event thread a moment after the call, once the tasks already queued
 * there have run, as the native browser does when its page has loaded.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import chrriis.dj.nativeswing.NSOption;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class JWebBrowser extends JPanel {

	private final List<WebBrowserListener> listeners = new CopyOnWriteArrayList<>();
	private final Deque<String> back = new ArrayDeque<>();
	private final Deque<String> forward = new ArrayDeque<>();
	private final JLabel page = new JLabel("", SwingConstants.CENTER);
	private String location = "about:blank";
	private boolean barsVisible = true;
	private boolean defaultPopupMenuRegistered = true;

	public JWebBrowser(NSOption... options) {
		super(new BorderLayout());
		add(page, BorderLayout.CENTER);
	}

	public static NSOption proxyComponentHierarchy() {
		return new NSOption();
	}

	public void setBarsVisible(boolean barsVisible) {
		this.barsVisible = barsVisible;
	}

	public void setDefaultPopupMenuRegistered(boolean registered) {
		this.defaultPopupMenuRegistered = registered;
	}

	public Component getNativeComponent() {
		return page;
	}

	public void addWebBrowserListener(WebBrowserListener listener) {
		listeners.add(listener);
	}

	public void removeWebBrowserListener(WebBrowserListener listener) {
		listeners.remove(listener);
	}

	/** A location without a scheme is taken as http, an empty one as the blank page. */
	public boolean navigate(String resourceLocation) {
		String url = resourceLocation == null || resourceLocation.trim().isEmpty() ? "about:blank" : resourceLocation.trim();
		if (!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			url = "http://" + url;
		}
		if (!url.equals(location)) {
			back.push(location);
			forward.clear();
		}
		show(url);
		return true;
	}

	public void navigateBack() {
		if (!back.isEmpty()) {
			forward.push(location);
			show(back.pop());
		}
	}

	public void navigateForward() {
		if (!forward.isEmpty()) {
			back.push(location);
			show(forward.pop());
		}
	}

	public boolean isBackNavigationEnabled() {
		return !back.isEmpty();
	}

	public boolean isForwardNavigationEnabled() {
		return !forward.isEmpty();
	}

	public String getResourceLocation() {
		return location;
	}

	public String getPageTitle() {
		return location;
	}

	/** No page, so no link under the pointer. */
	public String getStatusText() {
		return "";
	}

	/** No script engine. */
	public Object executeJavascriptWithResult(String javascript) {
		return null;
	}

	private void show(final String url) {
		location = url;
		page.setText(url);
		// as with a page loaded over the network, the events come a while after the call
		Timer loaded = new Timer(500, done -> {
			WebBrowserNavigationEvent nav = new WebBrowserNavigationEvent(this, url);
			for (WebBrowserListener l : listeners) {
				l.locationChanging(nav);
			}
			for (WebBrowserListener l : listeners) {
				l.locationChanged(nav);
			}
			WebBrowserEvent e = new WebBrowserEvent(this);
			for (WebBrowserListener l : listeners) {
				l.loadingProgressChanged(e);
				l.titleChanged(e);
			}
		});
		loaded.setRepeats(false);
		loaded.start();
	}
}
