/*
 * Hosts an embedded web page for VIP frames and answers the page's JavaScript requests with
 * desktop actions. The handler built in the constructor sends "pay" requests to storing a payment
 * id or starting auto-renew cancellation. It sends "window" requests to opening a child frame with
 * its own VipWebPane, resizing the enclosing frame, or closing it. Browser popups open in
 * CounterFrame windows kept in a static map keyed by URL, so a repeated link re-activates its
 * window instead of opening another. Cloud push events are forwarded to the page until destroy
 * unregisters the listener added in the constructor.
 */
package com.dordenia.app.vip.view;

import com.dordenia.app.vip.action.VipActionProvider;
import com.dordenia.app.vip.constants.VipConstants;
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

public class VipWebPane extends MixWebExplorer implements VipConstants, CloudPushListener {

    /**
     * Target of the handler's objectMapper.convertValue for "pay" requests: func selects the
     * action and params carries its arguments, such as "id" for setPayId.
     */
    static class PayRequestData {

        public enum PayRequestFunc {
            setPayId, cancelAutoRenew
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

    /**
     * Same shape as PayRequestData, for "window" requests; params carries "url" and
     * "windowOptions" for openUrl, and "windowOptions" for resetWindow.
     */
    static class WindowRequestData {

        public enum WindowRequestFunc {
            openUrl, resetWindow, close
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
     * Popup frames currently open, keyed by target URL; static, so every VipWebPane shares it, and
     * an entry is removed once its frame has closed.
     */
    private static final Map<String, CounterFrame> innerFrameMap = new HashMap<>();

    private UIAdapterUtil adapterUtil;

    /**
     * Last value the page sent as params "id" with a pay/setPayId request, stored as sent; null
     * until then.
     */
    private Object payId;

    /**
     * The handler is installed before registering for pushes, since pushReceived sends through
     * webBrowserHandler. Each instance must later be paired with destroy() to unregister.
     */
    public VipWebPane() {
        adapterUtil = UIAdapterUtil.getInstance();
        this.webBrowserHandler = createUserWebBrowserHandler();

        CloudPushManager.getInstance().addPushListener(this);
    }

    /**
     * Builds, but does not open, a child frame from page-supplied windowOptions. Values are cast
     * directly, so width, height and autoClose must arrive as Integer and the flags as Boolean. A
     * missing title, width or height is taken from the parent frame; iconifiable, maximizable and
     * lockSystem are applied only when present. Example: options {width: 600} with an 800x500
     * parent titled "VIP" give a 600x500 frame titled "VIP".
     */
    private ONormalFrame createFrame(Map<String, Object> options, OBaseFrame parentFrame) {

        // 设置默认值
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
            if (title == null) {
                title = parentFrame.getTitle();
            }
            if (width == null) {
                width = parentFrame.getWidth();
            }
            if (height == null) {
                height = parentFrame.getHeight();
            }
        }

        // Closing the parent is tied to open() rather than to creation, so a frame that is never
        // opened leaves its parent alone.
        final boolean closeParentThenOpen = parentFrame != null && closeParent != null && closeParent;
        ONormalFrame frame = new ONormalFrame(title, "OriVip", false, new boolean[3]) {

            @Override
            public void open() {
                if (closeParentThenOpen) {
                    // The parent close is queued, so it runs after this frame's open has finished
                    // in the current event.
                    SwingUtilities.invokeLater(() -> parentFrame.close());
                }
                super.open();
            }

        };
        frame.setFrameIcon(new ImageIcon(adapterUtil.getGlobalImage("/vip/vip_frame.png")));
        frame.setSize(width, height);
        if (iconifiable != null) {
            frame.setIconifiable(iconifiable);
        }
        if (maximizable != null) {
            frame.setMaximizable(maximizable);
        }
        if (lockSystem != null) {
            frame.setLockSystem(lockSystem);
        }

        // autoClose is the Swing Timer delay in milliseconds. The timer stops itself on its first
        // tick, so it fires once. It starts here, at creation, so 5000 closes the frame about five
        // seconds after it is built, not after it opens.
        if (autoClose != null && autoClose > 0) {
            new javax.swing.Timer(autoClose, e -> {
                ((javax.swing.Timer) e.getSource()).stop();
                frame.close();
            }).start();
        }

        return frame;
    }

    /**
     * Applies page-supplied windowOptions to the frame that already holds this pane, keeping its
     * center fixed. A missing width or height keeps the current value; the title and flags change
     * only when given.
     */
    private void resetFrame(Map<String, Object> options) {
        // 设置默认值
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

        // Found through the component hierarchy, so this pane must already sit inside a frame.
        OBaseFrame frame = FrameUtil.getParentFrame(this);
        OBaseFrame parentFrame = frame.getLockFrame();
        if (title != null) {
            frame.setTitle(title);
        }
        if (width == null) {
            width = frame.getWidth();
        }
        if (height == null) {
            height = frame.getHeight();
        }
        Dimension oldSize = frame.getSize();
        Point oldLocation = frame.getLocation();
        frame.setSize(width, height);
        // Shifts the origin by half the size change to keep the center: an 800x600 frame at
        // (100,100) resized to 400x300 moves to (300,250); growing gives negative offsets and
        // moves it up and left.
        frame.setLocation(oldLocation.x + (oldSize.width - width) / 2,
                oldLocation.y + (oldSize.height - height) / 2);
        if (iconifiable != null) {
            frame.setIconifiable(iconifiable);
        }
        if (maximizable != null) {
            frame.setMaximizable(maximizable);
        }
        if (lockSystem != null) {
            frame.setLockSystem(lockSystem);
        }
        // Same one-shot close timer as in createFrame, counted from the moment of the reset.
        if (autoClose != null && autoClose > 0) {
            new javax.swing.Timer(autoClose, e -> {
                ((javax.swing.Timer) e.getSource()).stop();
                frame.close();
            }).start();
        }
        frame.revalidate();
        frame.repaint();
    }

    private WebBrowserHandler createUserWebBrowserHandler() {
        return new UserWebBrowserHandler() {

            @Override
            protected WebJSResponse handleOtherRequest(WebJSRequest request) throws Exception {
                // Requests with no type, or with a type other than "pay" or "window", go to
                // UserWebBrowserHandler unchanged.
                if (null == request.getType()) {
                    return super.handleOtherRequest(request);
                }
                switch (request.getType()) {
                    case "pay": {
                        PayRequestData requestData = objectMapper.convertValue(request.getData(), PayRequestData.class);
                        if (null == requestData.getFunc()) {
                            throw new Exception("pay request, with not support func.");
                        }
                        switch (requestData.getFunc()) {
                            case setPayId: {
                                // Reads params without a null check, so setPayId needs a params
                                // object.
                                VipWebPane.this.payId = requestData.getParams().get("id");
                                return new WebJSResponse(0, "");
                            }
                            case cancelAutoRenew: {
                                // The action runs later on the event thread, so the page gets
                                // success at once, whatever the cancellation's outcome.
                                SwingUtilities.invokeLater(() -> {
                                    HashMap<String, Object> param = new HashMap<>();
                                    param.put("source", FrameUtil.getParentFrame(VipWebPane.this));
                                    param.put("lockSource", true);
                                    VipActionProvider.cancelAutoRenew(new Object[] { param });
                                });
                                return new WebJSResponse(0, "");
                            }
                            default:
                                throw new Exception("pay request, with not support func.");
                        }
                    }
                    case "window": {
                        WindowRequestData requestData = objectMapper.convertValue(request.getData(), WindowRequestData.class);
                        if (null == requestData.getFunc()) {
                            throw new Exception("window request, with not support func.");
                        }
                        switch (requestData.getFunc()) {
                            case openUrl: {
                                String url = (String) requestData.getParams().get("url");
                                // URLs not ending in .html get the client id and display level
                                // appended with "&", so they must already carry a query string:
                                // "p?a=1" becomes "p?a=1&client_id=<id>&display_level=<level>".
                                if (!url.endsWith(".html")) {
                                    String clientId = CloudUserManageService.getInstance().getClientId();
                                    url = url + "&client_id=" + clientId + "&display_level=" + VipWebPane.this.adapterUtil.getLevel();
                                }
                                if (!StringUtils.isEmpty(url)) {
                                    final OBaseFrame parentFrame = FrameUtil.getParentFrame(VipWebPane.this);
                                    Map<String, Object> options = (Map<String, Object>) requestData.getParams().get("windowOptions");
                                    final ONormalFrame frame = createFrame(options, parentFrame);
                                    if (frame != null) {
                                        // A fresh VipWebPane is made for the child frame; it
                                        // registers its own handler and push listener.
                                        final VipWebPane baseVipWebPane = new VipWebPane();
                                        frame.setWorkPane(baseVipWebPane);
                                        // loadUrl queues its load ahead of the open queued below,
                                        // so loading starts before the frame is shown; lockParent
                                        // is read from the same options and applied only after
                                        // open, and only when a parent exists.
                                        baseVipWebPane.loadUrl(url);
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
                            }
                            case resetWindow: {
                                // Without windowOptions there is nothing to apply, so the request
                                // is rejected.
                                Map<String, Object> frameOptions = (Map<String, Object>) requestData.getParams().get("windowOptions");
                                if (frameOptions != null) {
                                    SwingUtilities.invokeLater(() -> resetFrame(frameOptions));
                                    return new WebJSResponse(0, "");
                                }
                                throw new Exception("window request, with not support func.");
                            }
                            case close: {
                                // The frame holding this pane is closed on the event thread; with
                                // no such frame, control continues into default and the request
                                // fails.
                                final OBaseFrame parentFrame = FrameUtil.getParentFrame(VipWebPane.this);
                                if (parentFrame != null) {
                                    SwingUtilities.invokeLater(() -> parentFrame.close());
                                    return new WebJSResponse(0, "");
                                }
                            }
                            default:
                                throw new Exception("window request, with not support func.");
                        }
                    }
                    default:
                        return super.handleOtherRequest(request);
                }
            }

            // Returning true cancels the browser's own popup, so each popup is shown in a
            // CounterFrame instead. The lookup and insert in innerFrameMap run inside this queued
            // event-thread task.
            @Override
            public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String target_url, String target_frame_name) {
                // 同一链接复用已打开的窗口；新窗口与已有窗口位置重叠时，按标题栏高度向右下偏移。
                SwingUtilities.invokeLater(() -> {
                    CounterFrame counterFrame = innerFrameMap.get(target_url);
                    if (counterFrame == null) {
                        counterFrame = new CounterFrame(target_url, null);
                        counterFrame.setFrameExecuter(new OBaseFrameExecuter() {

                            @Override
                            public void doBeforeClose() {

                            }

                            @Override
                            public void doAfterClose() {
                                // Dropping the entry after close lets the next popup of the same
                                // URL build a new frame rather than activate a closed one.
                                innerFrameMap.remove(target_url);
                            }

                        });
                        innerFrameMap.put(target_url, counterFrame);
                        // The owner is the frame holding this pane, looked up when the popup is
                        // handled.
                        counterFrame.setFrameOwner(FrameUtil.getParentFrame(VipWebPane.this));
                        counterFrame.open();
                    } else {
                        counterFrame.active();
                    }
                    // Runs for new and reactivated frames alike, so a reactivated frame can also
                    // be moved off a sibling's spot.
                    getProperLocation(counterFrame);
                });

                return true;
            }

        };
    }

    /**
     * Cascades a popup frame away from other CounterFrames at the same screen position. It is
     * deferred to a later event, so the just-opened frame is showing when getLocationOnScreen is
     * called. Each match moves the point by getTitlepaneh on both axes, and later frames are
     * compared with the moved point. With a value of 30 and siblings at (100,100) then (130,130),
     * a frame at (100,100) ends at (160,160).
     */
    private void getProperLocation(CounterFrame frame) {
        SwingUtilities.invokeLater(() -> {
            Point location = frame.getLocationOnScreen();
            FrameManager.getInstance().getAllFrames().forEach(f -> {
                if (!f.equals(frame)) {
                    if (f instanceof CounterFrame && f.getLocationOnScreen().equals(location)) {
                        location.x += ((CounterFrame) f).getTitlepaneh();
                        location.y += ((CounterFrame) f).getTitlepaneh();
                    }
                }
            });
            // Moves the frame only when an overlap was found.
            if (!location.equals(frame.getLocationOnScreen())) {
                frame.setLocation(location);
            }
        });
    }

    /**
     * Defers loading to the event thread, so the load runs after events already queued ahead of
     * it.
     */
    @Override
    public void loadUrl(String url) {
        SwingUtilities.invokeLater(() -> {
            super.loadUrl(url);
        });
    }

    /**
     * Must be called when the pane is discarded; until then pushReceived keeps forwarding events
     * to its page.
     */
    public void destroy() {
        CloudPushManager.getInstance().removePushListener(this);
    }

    /**
     * Wraps the push event unchanged as a "pushReceived" event on the page's "push" channel.
     */
    @Override
    public void pushReceived(PushEvent event) {
        this.webBrowserHandler.dordeniaJsFireChanged(new WebJSChanged("push", new WebJSChanged.WebJSChangedEvent("pushReceived", event)));
    }
}
