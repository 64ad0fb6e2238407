/*
 * Embedded browser pane that hosts a web page and links it to the desktop shell. At construction
 * it registers as a push listener and forwards each push event into the page, until destroy
 * unregisters it. Script requests of type "window" can open a URL in a new frame that hosts
 * another pane of this kind, resize or retitle the enclosing frame, or close it. Browser popups
 * become CloudSpaceFrame instances held in a static map keyed by target URL and shared across all
 * panes, so a repeated popup reactivates the open frame.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.push.event.PushEvent;
import com.dordenia.framework.push.event.PushListener;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.user.view.controller.UserWebBrowserHandler;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.MixWebExplorer;
import com.dordenia.framework.widget.basic.controller.WebBrowserHandler;
import com.dordenia.framework.widget.basic.data.WebJSChanged;
import com.dordenia.framework.widget.basic.data.WebJSRequest;
import com.dordenia.framework.widget.basic.data.WebJSResponse;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang.StringUtils;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public class AddRefereeWebPane extends MixWebExplorer implements PushListener{
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * The map is read and written only inside invokeLater tasks, so access stays on the event
	 * thread; each entry is removed after its frame closes.
	 */
	private static final Map<String, CloudSpaceFrame> innerFrameMap = new HashMap<>();
	private Object payId;
	public AddRefereeWebPane() {
		// The custom handler routes "window" requests and popups to the code below; other requests
		// go to UserWebBrowserHandler.
		this.webBrowserHandler = this.createUserWebBrowserHandler();

		PushService pushService = PushService.getInstance();
		pushService.addPushListener(this);
	}

	static class PayRequestData {
		public enum PayRequestFunc{
			setPayId,cancelAutoRenew
		}

		private PayRequestFunc func;
		private Map<String,Object> params;

		public PayRequestFunc getFunc() {
			return func;
		}

		public void setFunc(PayRequestFunc func) {
			this.func = func;
		}

		public Map<String, Object> getParams() {
			return params;
		}

		public void setParams(Map<String, Object> params) {
			this.params = params;
		}
	}

	/**
	 * Target of objectMapper.convertValue for "window" requests: func must match an enum constant
	 * name, and params carries keys such as url and windowOptions.
	 */
	static class WindowRequestData {
		public enum WindowRequestFunc{
			openUrl,showAlert,resetWindow,close
		}

		private WindowRequestFunc func;
		private Map<String,Object> params;

		public WindowRequestFunc getFunc() {
			return func;
		}

		public void setFunc(WindowRequestFunc func) {
			this.func = func;
		}

		public Map<String, Object> getParams() {
			return params;
		}

		public void setParams(Map<String, Object> params) {
			this.params = params;
		}
	}

	/**
	 * Each option is cast directly, so a value of the wrong type throws ClassCastException. Title,
	 * width and height fall back to the parent frame. Width and height must come either from
	 * options or from a parent, because setSize unboxes them.
	 */
	private ONormalFrame createFrame(Map<String, Object> options, OBaseFrame parentFrame) {

		String title = null;
		Integer width = null,height = null;
		Boolean iconifiable = null,maximizable = null,lockSystem = null,closeParent = null;
		Integer autoClose = null;
		String iconPath = "/setting/content/setting.png";
		if(options != null && !options.isEmpty()) {
			title = (String)options.get("title");
			width = (Integer)options.get("width");
			height  = (Integer)options.get("height");
			iconifiable = (Boolean)options.get("iconifiable");
			maximizable = (Boolean)options.get("maximizable");
			lockSystem  =(Boolean)options.get("lockSystem");
			closeParent = (Boolean)options.get("closeParent");
			autoClose = (Integer)options.get("autoClose");
			// containsKey is used, so any iconPath entry in options replaces the default icon.
			if(options.containsKey("iconPath")) {
				iconPath = (String) options.get("iconPath");
			}
		}

		if(parentFrame != null) {
			if(title == null) title = parentFrame.getTitle();
			if(width == null) width = parentFrame.getWidth();
			if(height == null) height  = parentFrame.getHeight();
		}

		final boolean closeParentThenOpen = parentFrame != null && (closeParent != null && closeParent);
		ONormalFrame frame = new ONormalFrame(title,"CloudSpace",false, new boolean[3]) {
			@Override
			public void open() {
				// The parent close is queued, so it runs after this frame has finished opening.
				if(closeParentThenOpen) SwingUtilities.invokeLater(()->parentFrame.close());
				super.open();
			};

		};
		frame.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage(iconPath)));
		frame.setSize(width,height);

		if (iconifiable != null) frame.setIconifiable(iconifiable);
		if (maximizable != null) frame.setMaximizable(maximizable);
		if (lockSystem  != null) frame.setLockSystem(lockSystem);

		// The Swing Timer delay is in milliseconds and the countdown starts here, before the frame
		// opens; autoClose 3000 closes the frame about three seconds after creation, and the timer
		// stops itself so it fires only once.
		if(autoClose != null  && autoClose > 0) {
			Timer timer = new Timer(autoClose,(e)->{
				((Timer)e.getSource()).stop();
				frame.close();
			});
			timer.start();
		}
		return frame;
	}

	/**
	 * Runs on the event thread and applies options to the frame that encloses this pane, which
	 * must exist. Absent keys leave the current value unchanged.
	 */
	private void resetFrame(Map<String, Object> options) {
		String title = null;
		Integer width = null,height = null;
		Boolean iconifiable = null,maximizable = null,lockParent = null,lockSystem = null,closeParent = null;
		Integer autoClose = null;
		if(options != null && !options.isEmpty()) {
			title = (String)options.get("title");
			width = (Integer)options.get("width");
			height  = (Integer)options.get("height");
			iconifiable = (Boolean)options.get("iconifiable");
			maximizable = (Boolean)options.get("maximizable");
			lockParent = (Boolean)options.get("lockParent");
			lockSystem  =(Boolean)options.get("lockSystem");
			closeParent = (Boolean)options.get("closeParent");
			autoClose = (Integer)options.get("autoClose");
		}

		OBaseFrame frame = FrameUtil.getParentFrame(this);
		if(title != null) frame.setTitle(title);
		if(width == null) width = frame.getWidth();
		if(height == null) height = frame.getHeight();
		Dimension oldSize =  frame.getSize();
		Point oldLocation = frame.getLocation();
		frame.setSize(width,height);
		// The frame is resized around its old center: if a 400x300 frame at (100,100) becomes
		// 600x300, x becomes 100+(400-600)/2=0 and y stays 100.
		frame.setLocation(oldLocation.x+(oldSize.width - width)/2, oldLocation.y+(oldSize.height - height)/2);

		if (iconifiable != null) frame.setIconifiable(iconifiable);
		if (maximizable != null) frame.setMaximizable(maximizable);
		if (lockSystem  != null) frame.setLockSystem(lockSystem);

		if(autoClose != null  && autoClose > 0) {
			Timer timer = new Timer(autoClose,(e)->{
				((Timer)e.getSource()).stop();
				frame.close();
			});
			timer.start();
		}

		frame.revalidate();;
		frame.repaint();
	}

	private WebBrowserHandler createUserWebBrowserHandler() {
		return new UserWebBrowserHandler() {

			@Override
			protected WebJSResponse handleOtherRequest(WebJSRequest request) throws Exception {
				// A request with no type, or with any type other than "window", goes to the
				// inherited handler.
				if (null == request.getType())
					return super.handleOtherRequest(request);

				switch (request.getType()) {
					case "window":
						WindowRequestData requestData  = objectMapper.convertValue(request.getData(), WindowRequestData.class);
						// A "window" request without a func fails here, before any case runs.
						if(null == requestData.getFunc()) {
							throw new Exception("window request, with not support func.");
						}

						switch (requestData.getFunc()) {
							case openUrl:{
								String url = (String)requestData.getParams().get("url");
								// An empty url breaks out of the switch and reaches the
								// pre-purchase tip below.
								if(!StringUtils.isEmpty(url)) {
									final OBaseFrame parentFrame =  FrameUtil.getParentFrame(AddRefereeWebPane.this);
									Map<String, Object> options = (Map<String, Object>) requestData.getParams().get("windowOptions");
									ONormalFrame frame = createFrame(options,parentFrame);
									if(null != frame) {
										// The new pane registers for pushes itself and is
										// destroyed after its own frame closes.
										AddRefereeWebPane cloudSpaceWebPane =  new AddRefereeWebPane();
										// The child pane registered itself for pushes, so this
										// executer calls destroy on it after its frame closes.
										frame.setFrameExecuter(new OBaseFrameExecuter() {

											@Override
											public void doBeforeClose() {
											}

											@Override
											public void doAfterClose() {
												cloudSpaceWebPane.destroy();
											}
										});
										frame.setWorkPane(cloudSpaceWebPane);
										cloudSpaceWebPane.loadUrl(url);
										// The frame opens in a later event-thread turn; only then,
										// and only when windowOptions sets lockParent to true, is
										// the parent locked by the new frame.
										SwingUtilities.invokeLater(()->{
											frame.open();
											boolean lockParent = false;
											if(options != null && !options.isEmpty()) {
												lockParent = Boolean.TRUE.equals(options.get("lockParent"));
											}
											if(parentFrame != null && lockParent) {
												frame.lockFrame(parentFrame);
											}
										});
										// Code 0 with an empty message is the success reply the
										// page receives.
										return new WebJSResponse(0, "");
									}
								}
								break;
							}
							case showAlert:
								break;
							// The new options are applied in a later event-thread turn, so the
							// reply is sent before the frame changes; missing windowOptions is
							// rejected.
							case resetWindow:{
								final Map<String, Object> frameOptions = (Map<String, Object>) requestData.getParams().get("windowOptions");
								if(frameOptions != null) {
									SwingUtilities.invokeLater(()->resetFrame(frameOptions));
									return new WebJSResponse(0, "");
								}
								throw new Exception("window request, with not support func.");
							}
							// With no enclosing frame there is no break, so control falls into
							// default and throws.
							case close:{
								OBaseFrame parentFrame =  FrameUtil.getParentFrame(AddRefereeWebPane.this);
								if(parentFrame != null) {
									parentFrame.close();
									return new WebJSResponse(0, "");
								}
							}
							default:
								throw new Exception("window request, with not support func.");
						}
						// Shows the pre-purchase tip and blocks until a result is signalled on the lock
						Map<String, Object> windowOptions = (Map<String, Object>) requestData.getParams().get("windowOptions");
						CloudSpaceUtils.showPrePurchaseTip(windowOptions);
						// wait must be called while holding the monitor of the same object; the
						// request thread stays blocked until another thread notifies resultLock,
						// and the lock's string form becomes the reply message.
						synchronized (CloudSpaceUtils.resultLock) {
							CloudSpaceUtils.resultLock.wait();
						}
						return new WebJSResponse(0,CloudSpaceUtils.resultLock.toString());
					default:
						break;
				}
				return super.handleOtherRequest(request);
			}


			// Returning true cancels the browser's own popup. target_url serves only as the map
			// key, and the frame shows whatever CloudSpaceFrame loads in its constructor.
			public boolean onBeforePopup(CefBrowser browser, CefFrame frame, final String target_url, String target_frame_name) {
				SwingUtilities.invokeLater(()->{
					CloudSpaceFrame innerFrame = AddRefereeWebPane.innerFrameMap.get(target_url);
					if (innerFrame == null) {
						innerFrame = new CloudSpaceFrame();
						innerFrame.setFrameExecuter(new OBaseFrameExecuter() {

							@Override
							public void doBeforeClose() {
							}

							@Override
							public void doAfterClose() {
								// Removing the entry after close means the next popup for the same
								// URL creates a new frame.
								AddRefereeWebPane.innerFrameMap.remove(target_url);
							}
						});
						AddRefereeWebPane.innerFrameMap.put(target_url, innerFrame);
						// The owner is set before open, using the frame that encloses this pane.
						innerFrame.setFrameOwner(FrameUtil.getParentFrame(AddRefereeWebPane.this));
						innerFrame.open();
					}else {
						innerFrame.active();
					}
					getProperLocation(innerFrame);
				});

				return true;
			}



		};
	}

	/**
	 * Cascades a CloudSpaceFrame: each other CloudSpaceFrame at the same screen point shifts it by
	 * that frame's title pane height on both axes. For example, with a height of 30, a frame at
	 * (200,150) moves to (230,180). The check uses the already-shifted point, so the result
	 * depends on the order in which frames are visited.
	 */
	private void getProperLocation(CloudSpaceFrame currentFrame) {
		SwingUtilities.invokeLater(()->{
			Point currentlocation = currentFrame.getLocationOnScreen();

			FrameManager.getInstance().getAllFrames().forEach(frame ->{
				if (!frame.equals(currentFrame) && (frame instanceof CloudSpaceFrame)) {
					Point oldLocation = frame.getLocationOnScreen();
					if (oldLocation.equals(currentlocation)) {
						currentlocation.x = currentlocation.x + ((CloudSpaceFrame) frame).getTitlepaneh();
						currentlocation.y = currentlocation.y + ((CloudSpaceFrame) frame).getTitlepaneh();
					}
				}
			});
			// setLocation is called only when some shift happened.
			if(!currentlocation.equals(currentFrame.getLocationOnScreen())) {
				currentFrame.setLocation(currentlocation);
			}
		});
	}



	@Override
	public void loadUrl(String url) {
		// Loading is queued on the event thread, so callers on any thread can call it right after
		// construction.
		SwingUtilities.invokeLater(()->super.loadUrl(url));
	}

	/**
	 * Owning frames call this on close, and it only removes the push listener.
	 */
	public void destroy() {
		PushService pushService = PushService.getInstance();
		pushService.removePushListener(this);

	}

	@Override
	public void pushReceived(PushEvent event) {
		// Each push is handed to the page as a "pushReceived" change on the "push" channel.
		webBrowserHandler.dordeniaJsFireChanged(new WebJSChanged("push",new WebJSChanged.WebJSChangedEvent("pushReceived", event)));	
		
	}
}
