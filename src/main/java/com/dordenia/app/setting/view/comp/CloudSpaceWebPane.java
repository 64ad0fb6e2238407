/*
 * Embeds a web page whose JavaScript asks Java, through a custom browser handler, to record a pay
 * id, cancel auto-renewal, open further pages in new internal frames, show a blocking pre-purchase
 * alert, resize or close the enclosing frame. Popups from the page open as internal frames cached
 * in a shared map keyed by target URL and staggered so they don't stack. Each instance also
 * registers as a push listener and forwards every push event to the page. Frame and page work is
 * queued to the Swing event thread, while JS requests are answered on the caller's thread.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.framework.cloud.push.CloudPushManager;
import com.dordenia.framework.cloud.push.event.CloudPushListener;
import com.dordenia.framework.cloud.push.event.PushEvent;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.user.service.CloudUserManageService;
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

/**
 * 权益管理 - 我的产品页面
 */
public class CloudSpaceWebPane extends MixWebExplorer implements CloudPushListener {

	/* 弹出层 */
	private static final Map<String, CloudSpaceFrame> innerFrameMap = new HashMap<String, CloudSpaceFrame>();

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Set from the "id" param of a JS "setPayId" request; not otherwise read here.
	 */
	private Object payId;

	/**
	 * Registration with the push manager lasts until destroy() is called, so every pane, including
	 * those created by openUrl, needs a matching destroy().
	 */
	public CloudSpaceWebPane() {
		super();
		// 特殊处理JS调用Java
		webBrowserHandler = createUserWebBrowserHandler();
		// 推送监听
		CloudPushManager.getInstance().addPushListener(this);
	}

	/**
	 * Explicit options win, the parent frame fills in a missing title, width or height, and flags
	 * left unset keep the frame's defaults. A value of the wrong type in options raises
	 * ClassCastException, and with no width or height from either source setSize throws on
	 * unboxing.
	 */
	private ONormalFrame createFrame(Map<String, Object> options, OBaseFrame parentFrame) {
		String title = null;
		Integer width = null;
		Integer height = null;
		Boolean iconifiable = null;
		Boolean maximizable = null;
		Boolean lockSystem = null;
		Boolean closeParent = null;
		Integer autoClose = null;

		if (options != null && !options.isEmpty()) {
			title = (String) options.get("title");
			width = (Integer) options.get("width");
			height = (Integer) options.get("height");
			iconifiable = (Boolean) options.get("iconifiable");
			maximizable = (Boolean) options.get("maximizable");
			lockSystem = (Boolean) options.get("lockSystem");
			closeParent = (Boolean) options.get("closeParent");
			autoClose = (Integer) options.get("autoClose");
		}

		if (parentFrame != null) {
			if (title == null)
				title = parentFrame.getTitle();
			if (width == null)
				width = parentFrame.getWidth();
			if (height == null)
				height = parentFrame.getHeight();
		}

		// True only when a parent exists and closeParent is Boolean TRUE; null or false keep the
		// parent open.
		final boolean closeParentThenOpen = parentFrame !=null && closeParent !=null && closeParent?true:false;

		ONormalFrame frame = new ONormalFrame(title, "CloudSpace", false, new boolean[3]) {
			public void open() {
				if(closeParentThenOpen) {
					// The parent close is queued, so the new frame finishes opening before its
					// parent goes away.
					SwingUtilities.invokeLater(() -> parentFrame.close());
				}
				super.open();
			}
		};

		frame.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/setting/content/cloudspace.png")));
		frame.setSize(width, height);
		if (iconifiable != null)
			frame.setIconifiable(iconifiable);
		if (maximizable != null)
			frame.setMaximizable(maximizable);
		if (lockSystem != null)
			frame.setLockSystem(lockSystem);

		// autoClose is a Swing Timer delay in milliseconds; the timer stops itself on the first
		// tick, so the frame is closed once. Zero, negative or null disables it.
		if (autoClose != null && autoClose > 0) {
			new Timer(autoClose, e -> {
				((Timer) e.getSource()).stop();
				frame.close();
			}).start();
		}

		return frame;
	}

	/**
	 * Applies JS-supplied options to the frame that already holds this pane, keeping it centred on
	 * its old middle.
	 */
	private void resetFrame(Map<String, Object> options) {
		String title = null;
		Integer width = null;
		Integer height = null;
		Boolean iconifiable = null;
		Boolean maximizable = null;
		Boolean lockParent = null;
		Boolean lockSystem = null;
		Boolean closeParent = null;
		Integer autoClose = null;

		if (options != null && !options.isEmpty()) {
			title = (String) options.get("title");
			width = (Integer) options.get("width");
			height = (Integer) options.get("height");
			iconifiable = (Boolean) options.get("iconifiable");
			maximizable = (Boolean) options.get("maximizable");
			lockParent = (Boolean) options.get("lockParent");
			lockSystem = (Boolean) options.get("lockSystem");
			closeParent = (Boolean) options.get("closeParent");
			autoClose = (Integer) options.get("autoClose");
		}

		OBaseFrame frame = FrameUtil.getParentFrame(this);
		frame.getLockFrame();
		if (title != null)
			frame.setTitle(title);
		if (width == null)
			width = frame.getWidth();
		if (height == null)
			height = frame.getHeight();

		Dimension oldSize = frame.getSize();
		Point oldLocation = frame.getLocation();

		frame.setSize(width, height);
		// Shifts by half the size change, e.g. 800x600 at (100,100) resized to 400x300 moves to
		// (300,250).
		frame.setLocation(
				oldLocation.x + (oldSize.width - width) / 2,
				oldLocation.y + (oldSize.height - height) / 2);
		if (iconifiable != null)
			frame.setIconifiable(iconifiable);
		if (maximizable != null)
			frame.setMaximizable(maximizable);
		if (lockSystem != null)
			frame.setLockSystem(lockSystem);

		if (autoClose !=null && autoClose > 0) {
			new Timer(autoClose, e -> {
				((Timer) e.getSource()).stop();
				frame.close();
			}).start();
		}

		frame.revalidate();
		frame.repaint();
	}

	private WebBrowserHandler createUserWebBrowserHandler() {
		return new UserWebBrowserHandler() {
			// Handles JS requests of type "pay" and "window"; a null type or any other type goes
			// to the base handler, and an unknown or null func throws.
			protected WebJSResponse handleOtherRequest(final WebJSRequest request) throws Exception {
				if (null == request.getType()) {
					return super.handleOtherRequest(request);
				}
				switch (request.getType()) {
				case "pay":
					PayRequestData requestData = objectMapper.convertValue(request.getData(), PayRequestData.class);
					if (null == requestData.getFunc()) {
						throw new Exception("pay request, with not support func.");
					}
					switch (requestData.getFunc()) {
					// Takes the "id" param as given, with no type check.
					case setPayId:
						payId = (Object) requestData.getParams().get("id");
						return new WebJSResponse(0, "");
					case cancelAutoRenew:
						// Cancelling is queued on the event thread and the JS call is answered
						// right away, before it has run.
						SwingUtilities.invokeLater(() -> {
							CloudSpaceUtils.cancelAutoRenew();
						});
						return new WebJSResponse(0, "");
					default:
						throw new Exception("pay request, with not support func.");
					}
				case "window":
					WindowRequestData requestData_ = objectMapper.convertValue(request.getData(),
							WindowRequestData.class);
					if (null == requestData_.getFunc()) {
						throw new Exception("window request, with not support func.");
					}
					switch (requestData_.getFunc()) {
					case openUrl:
						String url = (String) requestData_.getParams().get("url");
						// Pages not ending in ".html" get the client id and display level appended
						// with '&', e.g. "page?a=1" becomes
						// "page?a=1&client_id=<id>&display_level=<level>".
						if(!url.endsWith(".html")) {
							String clientId = CloudUserManageService.getInstance().getClientId();
							url = url + "&client_id=" + clientId + "&display_level=" + adapterUtil.getLevel();
						}

						if (StringUtils.isEmpty(url) == false) {
							OBaseFrame parentFrame = FrameUtil.getParentFrame(CloudSpaceWebPane.this);
							Map<String, Object> options = (Map<String, Object>) requestData_.getParams()
									.get("windowOptions");
							ONormalFrame frame = CloudSpaceWebPane.this.createFrame(options, parentFrame);
							if (frame != null) {
								// The new frame hosts its own pane and handler, so JS in the
								// opened page can issue the same requests.
								CloudSpaceWebPane cloudSpaceWebPane = new CloudSpaceWebPane();
								frame.setWorkPane(cloudSpaceWebPane);
								cloudSpaceWebPane.loadUrl(url);
								// Opening and the optional lock are queued together so the lock is
								// applied only after the frame is open; the JS caller gets its
								// reply before either happens.
								SwingUtilities.invokeLater(() -> {
									frame.open();
									boolean lockParent = false;
									if (options != null && !options.isEmpty()) {
										lockParent = Boolean.TRUE.equals(options.get("lockParent"));
									}
									if (parentFrame != null && lockParent) {
										frame.lockFrame(parentFrame);
									}
								});

								return new WebJSResponse(0, "");
							}
						}
					case showAlert:
						Map<String, Object> windowOptions= (Map<String, Object>) requestData_.getParams().get("windowOptions");
						CloudSpaceUtils.showPrePurchaseTip(windowOptions);
						// Blocks the request thread until something notifies resultLock, then
						// returns the lock's string form as the reply.
						synchronized (CloudSpaceUtils.resultLock){
							CloudSpaceUtils.resultLock.wait();
						}
						return new WebJSResponse(0, CloudSpaceUtils.resultLock.toString());
					case resetWindow:
						Map frameOptions = (Map<String, Object>) requestData_.getParams()
								.get("windowOptions");
						// Without windowOptions the request is rejected rather than resetting to
						// current values.
						if(frameOptions != null) {
							SwingUtilities.invokeLater(() -> {
								CloudSpaceWebPane.this.resetFrame(frameOptions);
							});
							return new WebJSResponse(0, "");
						}
						throw new Exception("window request, with not support func.");
					// Closes the frame holding this pane; with no parent frame control reaches
					// default and the request throws.
					case close:
						OBaseFrame parentFrame = FrameUtil.getParentFrame(CloudSpaceWebPane.this);
						if(parentFrame != null) {
							parentFrame.close();
							return new WebJSResponse(0, "");
						}
					default:
						throw new Exception("window request, with not support func.");
					}
				default:
					return super.handleOtherRequest(request);
				}

			}

			// Popups are not left to the browser: each target URL maps to at most one frame in the
			// static innerFrameMap shared by all panes, and a repeat request re-activates the
			// existing frame. The method returns true for every popup.
			public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String target_url, String target_frame_name) {
				SwingUtilities.invokeLater(() -> {
					CloudSpaceFrame spaceFrame = innerFrameMap.get(target_url);
					if (spaceFrame == null) {
						spaceFrame = new CloudSpaceFrame();
						spaceFrame.setFrameExecuter(new OBaseFrameExecuter() {
							@Override
							public void doBeforeClose() {

							}

							@Override
							public void doAfterClose() {
								// Removing the entry on close lets the next popup for this URL
								// build a new frame.
								innerFrameMap.remove(target_url);
							}
						});
						innerFrameMap.put(target_url, spaceFrame);
						spaceFrame.setFrameOwner(FrameUtil.getParentFrame(CloudSpaceWebPane.this));
						spaceFrame.open();
					} else {
						spaceFrame.active();
					}
					// Runs for new and reused frames alike, so a re-activated frame can also be
					// moved off a frame it overlaps.
					CloudSpaceWebPane.this.getProperLocation(spaceFrame);
				});
				return true;
			}
		};
	}

	/**
	 * Staggers the frame away from other cloud frames at the same screen point, one title-bar
	 * height per overlap.
	 */
	private void getProperLocation(CloudSpaceFrame frame) {
		SwingUtilities.invokeLater(()  -> {
			Point location = frame.getLocationOnScreen();
			// location is updated inside the loop, so later frames are compared with the shifted
			// point; e.g. with 30-pixel title bars, a frame at the shifted point pushes it another
			// 30, the result depending on iteration order.
			FrameManager.getInstance().getAllFrames().forEach(f -> {
				if(!f.equals(frame)){
					if(f instanceof CloudSpaceFrame){
						if(f.getLocationOnScreen().equals(location)){
							location.x = location.x + ((CloudSpaceFrame)f).getTitlepaneh();
							location.y = location.y + ((CloudSpaceFrame)f).getTitlepaneh();
						}
					}
				}
			});
			// Moves the frame only when an overlap was found.
			if(!location.equals(frame.getLocationOnScreen())){
				frame.setLocation(location);
			}
		});
	}

	/**
	 * Deferring to the event thread lets callers such as openUrl load a page right after
	 * construction from any thread.
	 */
	public void loadUrl(String url) {
		SwingUtilities.invokeLater(() -> {
			super.loadUrl(url);
		});
	}

	/**
	 * Must be called when the pane is discarded, or the push manager keeps calling it.
	 */
	public void destroy() {
		// 停止推送监听
		CloudPushManager.getInstance().removePushListener(this);
	}

	/**
	 * Each push is sent to the page as a "push" change named "pushReceived" carrying the raw
	 * event.
	 */
	@Override
	public void pushReceived(PushEvent event) {
		// 发现消息推送，转发js
		webBrowserHandler
		.dordeniaJsFireChanged(new WebJSChanged("push", new WebJSChanged.WebJSChangedEvent("pushReceived", event)));
	}

	/**
	 * Target for converting a "window" request's data; func must name a WindowRequestFunc, and
	 * params carries url or windowOptions.
	 */
	static class WindowRequestData {
		public enum WindowRequestFunc {
			openUrl, showAlert, resetWindow, close;
		}

		private WindowRequestFunc func;
		private Map<String, Object> params;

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
	 * Target for converting a "pay" request's data; func must name a PayRequestFunc, and params
	 * carries values such as id.
	 */
	static class PayRequestData {
		public enum PayRequestFunc {
			setPayId, cancelAutoRenew;
		}

		private PayRequestFunc func;
		private Map<String, Object> params;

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

}
