/*
 * Hosts a cloud space web page in an internal frame and answers its JavaScript requests. The page
 * sends "pay" and "window" requests, which can store a pay id, cancel auto-renew, open a URL in a
 * new frame, show a purchase tip and wait for its result, resize or close the surrounding frame.
 * Other request types go to the inherited handler. Browser popups open as CloudSpaceFrame windows,
 * kept one per URL in a map shared by all panes. Each pane also forwards push events to its page,
 * from construction until destroy is called.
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

public class CloudSpaceWebPane extends MixWebExplorer implements PushListener {

    /**
     * Static, so every pane shares it: maps a popup's target URL to its open frame. Entries are
     * added and removed only inside invokeLater tasks.
     */
    private final static Map<String, CloudSpaceFrame> innerFrameMap = new HashMap<>();
    /**
     * Holds whatever value the page sent as params.id with pay/setPayId, stored as received.
     */
    private Object payId;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Replaces the inherited webBrowserHandler with the one that knows the pay and window
     * requests, then registers for push events. The pane stays registered until destroy is called.
     */
    public CloudSpaceWebPane() {
        super();
        webBrowserHandler = createUserWebBrowserHandler();

        PushService.getInstance().addPushListener(this);
    }

    /**
     * Defers the load to the event dispatch thread, so it may be called from any thread. In
     * openUrl the load is queued before the frame's open task, so it starts first.
     */
    @Override
    public void loadUrl(String url) {
        SwingUtilities.invokeLater(() -> super.loadUrl(url));
    }

    public void destroy() {
        PushService.getInstance().removePushListener(this);
    }

    /**
     * Target of objectMapper.convertValue for "window" requests: func must match an enum constant
     * by name. If func is absent it stays null and the handler rejects the request.
     */
    static class WindowRequestData {
        public enum WindowRequestFunc {
            openUrl, showAlert, resetWindow, close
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
     * Same shape as WindowRequestData, for "pay" requests.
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
     * Builds a new frame from the page's windowOptions. A missing title, width or height is taken
     * from parentFrame, and the icon has a default. For example, options {width: 400} with an
     * 800x600 parent give a 400x600 frame with the parent's title. lockParent is read by the
     * caller, not here.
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
        String iconPath = "/setting/content/cloudspace_frame.png";
        if (null != options && !options.isEmpty()) {
            title = (String) options.get("title");
            width = (Integer) options.get("width");
            height = (Integer) options.get("height");

            iconifiable = (Boolean) options.get("iconifiable");
            maximizable = (Boolean) options.get("maximizable");
            lockSystem = (Boolean) options.get("lockSystem");

            closeParent = (Boolean) options.get("closeParent");
            autoClose = (Integer) options.get("autoClose");

            if (options.containsKey("iconPath")) {
                iconPath = (String) options.get("iconPath");
            }
        }
        if (parentFrame != null) {
            if (null == title) {
                title = parentFrame.getTitle();
            }
            if (null == width) {
                width = parentFrame.getWidth();
            }
            if (null == height) {
                height = parentFrame.getHeight();
            }
        }
        // Computed once so the anonymous subclass below can capture it. When true, the parent's
        // close is queued on the event thread and the new frame opens first.
        boolean closeParentThenOpen = (parentFrame != null && closeParent != null && closeParent);

        ONormalFrame frame = new ONormalFrame(title, "CloudSpace", false) {
            @Override
            public void open() {
                if (closeParentThenOpen) {
                    SwingUtilities.invokeLater(() -> parentFrame.close());
                }
                super.open();
            }
        };
        frame.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage(iconPath)));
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
        // Swing Timer delays are in milliseconds, and stopping the timer on its first tick makes
        // it fire once. autoClose 3000 closes the frame about three seconds after this call. Zero
        // or negative values start no timer.
        if (autoClose != null && autoClose > 0) {
            new Timer(autoClose, (e) -> {
                ((Timer) e.getSource()).stop();
                frame.close();
            }).start();
        }
        return frame;
    }

    /**
     * 按配置参数重置当前所在的Frame
     * @param options 配置参数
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
        if (null != options && !options.isEmpty()) {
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
        // Works on the frame that contains this pane, not on a new one. Callers reach it through
        // invokeLater, so it runs on the event thread.
        OBaseFrame frame = FrameUtil.getParentFrame(this);
        if (null != title) {
            frame.setTitle(title);
        }
        if (null == width) {
            width = frame.getWidth();
        }
        if (null == height) {
            height = frame.getHeight();
        }
        // Worked example: an 800x600 frame at (100,100) resized to 400x300 moves to (100+200,
        // 100+150) = (300,250). Integer division drops the half pixel when the size difference is
        // odd.
        Dimension oldSize = frame.getSize();
        Point oldLocation = frame.getLocation();
        frame.setSize(width, height);
        // 保持中心位置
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

        if (autoClose != null && autoClose > 0) {
            new Timer(autoClose, (e) -> {
                ((Timer) e.getSource()).stop();
                frame.close();
            }).start();
        }
        // Lays out and redraws the frame so its contents follow the new size.
        frame.revalidate();
        frame.repaint();
    }

    /**
     * Answers the page's "pay" and "window" requests. A null or other type goes to the inherited
     * handling. An unknown func throws, and the inherited handler receives the exception.
     */
    private WebBrowserHandler createUserWebBrowserHandler() {
        return new UserWebBrowserHandler() {
            @Override
            protected WebJSResponse handleOtherRequest(WebJSRequest request) throws Exception {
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
                            case setPayId:
                                // Stored without type checks; only this pane sees it.
                                payId = requestData.getParams().get("id");
                                return new WebJSResponse(0, "");
                            case cancelAutoRenew:
                                // Queued on the event thread, so the success response is returned
                                // before the cancellation runs.
                                SwingUtilities.invokeLater(() -> CloudSpaceUtils.cancelAutoRenew());
                                return new WebJSResponse(0, "");
                            default:
                                throw new Exception("pay request, with not support func.");
                        }
                    case "window":
                        WindowRequestData windowRequestData = objectMapper.convertValue(request.getData(), WindowRequestData.class);
                        if (null == windowRequestData.getFunc()) {
                            throw new Exception("window request, with not support func.");
                        }
                        switch (windowRequestData.getFunc()) {
                            case openUrl:
                                // With an empty or absent url, control falls through to showAlert,
                                // using the same windowOptions.
                                String url = (String) windowRequestData.getParams().get("url");
                                // 打开route 地址
                                if (!StringUtils.isEmpty(url)) {
                                    OBaseFrame parentFrame = FrameUtil.getParentFrame(CloudSpaceWebPane.this);
                                    Map<String, Object> options = (Map) windowRequestData.getParams().get("windowOptions");
                                    ONormalFrame frame = createFrame(options, parentFrame);
                                    if (frame != null) {
                                        // The nested pane gets its own handler and push
                                        // registration, so the page in the new frame can send
                                        // these requests too.
                                        CloudSpaceWebPane cloudSpaceWebPane = new CloudSpaceWebPane();
                                        frame.setWorkPane(cloudSpaceWebPane);
                                        cloudSpaceWebPane.loadUrl(url);
                                        // Opening and locking run together on the event thread.
                                        // lockParent counts only when the option is exactly
                                        // Boolean.TRUE and a parent frame exists.
                                        SwingUtilities.invokeLater(() -> {
                                            frame.open();
                                            boolean lockParent = false;
                                            if (null != options && !options.isEmpty()) {
                                                lockParent = Boolean.TRUE.equals(options.get("lockParent"));
                                            }
                                            if (parentFrame != null && lockParent) {
                                                frame.lockFrame(parentFrame);
                                            }
                                        });
                                        return new WebJSResponse(0, "");
                                    }
                                }
                                // 未能打开时继续执行 showAlert 的处理
                            case showAlert:
                                // 弹出购买提示并等待结果
                                Map params = (Map)(windowRequestData.getParams().get("windowOptions"));
                                // wait() blocks the thread that handles this request until code
                                // elsewhere calls notify on resultLock, or until a spurious
                                // wakeup. The response text is whatever resultLock.toString()
                                // returns at that point.
                                CloudSpaceUtils.showPrePurchaseTip(params);
                                synchronized (CloudSpaceUtils.resultLock){
                                    CloudSpaceUtils.resultLock.wait();
                                }
                                return new WebJSResponse(0, CloudSpaceUtils.resultLock.toString());
                            case resetWindow:
                                // Raw Map from the request. It is passed to resetFrame on the
                                // event thread, and the response does not wait for the resize.
                                Map frameOptions = (Map) windowRequestData.getParams().get("windowOptions");
                                if (frameOptions != null) {
                                    SwingUtilities.invokeLater(() -> resetFrame(frameOptions));
                                    return new WebJSResponse(0, "");
                                }
                                // 无配置参数时继续执行 close 的处理
                            case close:
                                // Closes the containing frame directly on the current thread,
                                // unlike the queued actions above.
                                OBaseFrame parentFrame = FrameUtil.getParentFrame(CloudSpaceWebPane.this);
                                if (parentFrame != null) {
                                    parentFrame.close();
                                    return new WebJSResponse(0, "");
                                }
                                // 无父窗口时按不支持处理
                            default:
                                throw new Exception("window request, with not support func.");
                        }
                    default:
                        return super.handleOtherRequest(request);
                }
            }

            // In JCEF, returning true cancels the browser's own popup window. The target URL opens
            // in an internal CloudSpaceFrame instead.
            @Override
            public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String target_url, String target_frame_name) {

                SwingUtilities.invokeLater(() -> {
                    // If a frame for this URL is already open, it is brought to the front and no
                    // second one is created.
                    CloudSpaceFrame spaceFrame = innerFrameMap.get(target_url);
                    if (spaceFrame == null) {
                        spaceFrame = new CloudSpaceFrame();
                        spaceFrame.setFrameExecuter(new OBaseFrameExecuter() {
                            @Override
                            public void doBeforeClose() {

                            }

                            @Override
                            public void doAfterClose() {
                                // Dropping the entry on close lets the next popup for this URL
                                // create a fresh frame.
                                innerFrameMap.remove(target_url);
                            }
                        });
                        innerFrameMap.put(target_url, spaceFrame);
                        // The owner is the frame that holds this pane, which may be null if the
                        // pane has no parent frame.
                        spaceFrame.setFrameOwner(FrameUtil.getParentFrame(CloudSpaceWebPane.this));
                        spaceFrame.open();

                    } else {
                        spaceFrame.active();
                    }
                    getProperLocation(spaceFrame);
                });
                return true;
            }
        };
    }

    /**
     * Cascades the frame so it does not sit exactly on another CloudSpaceFrame. The check is
     * queued again so it runs after open has placed the frame. Location changes as the loop runs,
     * so later frames are compared against the shifted point. If getTitlepaneh returns h, frame A
     * is at (200,100) and frame B is at (200+h,100+h), and A is visited before B, the new frame
     * ends at (200+2h,100+2h). With the opposite order it ends at (200+h,100+h).
     */
    private void getProperLocation(CloudSpaceFrame frame) {
        SwingUtilities.invokeLater(() -> {
            Point location = frame.getLocationOnScreen();
            FrameManager.getInstance().getAllFrames().forEach(f -> {
                if (!f.equals(frame) && f instanceof CloudSpaceFrame && f.getLocationOnScreen().equals(location)) {
                    location.x += ((CloudSpaceFrame) f).getTitlepaneh();
                    location.y += ((CloudSpaceFrame) f).getTitlepaneh();
                }
            });
            // Only moves the frame when some shift was applied.
            if (!location.equals(frame.getLocationOnScreen())) {
                frame.setLocation(location);
            }
        });
    }

    /**
     * Passes each push event to the page as a "push" change named "pushReceived", with the event
     * as its payload.
     */
    @Override
    public void pushReceived(PushEvent event) {
        webBrowserHandler.dordeniaJsFireChanged(new WebJSChanged("push",
                new WebJSChanged.WebJSChangedEvent("pushReceived", event)));
    }
}
