/*
 * Keeps one CEF app and client for the whole process and routes every browser's callbacks to the
 * WebBrowserHandler registered for it. createBrowser builds the client on first use, and
 * customActive installs the message-router, load, display, life-span and context-menu handlers
 * once. Callers then pass the returned browser to registerHandler. The handler map is the only
 * state shared between registration and the callbacks: each callback looks its browser up at call
 * time, and onBeforeClose removes the entry. Any callback that arrives before registration, or for
 * a browser never registered, gets this class's fallback instead.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefAppHandler;
import org.cef.handler.CefAppHandlerAdapter;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefMessageRouterHandler;
import org.cef.network.CefRequest;

/**
 * Process-wide holder of the single CefApp and CefClient. All browsers share the client, so each
 * callback looks up the WebBrowserHandler registered for its browser and falls back to the
 * defaults here when none exists.
 */
public class WebClientManager {
    /**
     * Used for logging initialization failures and the console output of browsers without a
     * handler.
     */
    private final Logger logger = OriLog.getLogger(WebClientManager.class);
    /**
     * Assigned once by getInstance and never cleared, so every caller shares the same client and
     * handler map.
     */
    private static WebClientManager inst;
    /**
     * Kept with the client, but in this class it is only used to create the client.
     */
    private CefApp app;
    /**
     * Null means setup has not run yet or the last attempt threw; both initClient and
     * createBrowser test this to decide whether to retry.
     */
    private CefClient client;
    /**
     * Written by registerHandler and cleared by onBeforeClose. It is read by every callback below,
     * so a browser's entry controls all of its event handling.
     */
    private final Map<CefBrowser, WebBrowserHandler> browerHandlerMap = new HashMap<>();

    /**
     * Lazy singleton. Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized WebClientManager getInstance() {
        // The null test runs under the class lock, so two threads calling first at the same moment
        // cannot each build an instance.
        if (inst == null) {
            inst = new WebClientManager();
        }
        return inst;
    }

    /**
     * Private so that instances can only come from getInstance.
     */
    private WebClientManager() {
    }

    /**
     * Runs setup only while client is null. Any Throwable is logged and client reset to null, so a
     * later createBrowser retries.
     */
    public synchronized void initClient() {
        // Once setup has succeeded, later calls do nothing, so calling it repeatedly costs only
        // the lock.
        if (this.client == null) {
            try {
                // GPU rendering and compositing are switched off for CEF. The app handler has to
                // be added before CefApp.getInstance creates the app.
                CefAppHandler cefAppHandler = new CefAppHandlerAdapter(new String[]{"--disable-gpu", "--disable-gpu-compositing"}) {
                };
                CefApp.addAppHandler(cefAppHandler);
                CefSettings settings = new CefSettings();
                // Browsers are windowed, which fits createBrowser passing false for offscreen
                // rendering.
                settings.windowless_rendering_enabled = false;
                settings.background_color = settings.new ColorType(255, 0, 0, 255);
                // The browser cache lives in the application's temp directory.
                settings.cache_path = DordeniaDataUtils.DIR_DORDENIA_TEMP + "jcef_cache";
                app = CefApp.getInstance(settings);
                // The client is assigned before customActive runs. If handler setup then throws,
                // the catch clears it again, so createBrowser never hands out browsers from a
                // half-configured client.
                client = app.createClient();
                customActive(client);
            } catch (Throwable e) {
                logger.error("initClient failed.", e);
                client = null;
            }
        }
    }

    /**
     * Installs handlers that hold no per-browser state and look up the map on every call. A
     * handler registered after the browser exists is therefore picked up from its next event
     * onward.
     */
    private void customActive(CefClient client) {

        // Page scripts call dordeniaJsRequest to send a query and dordeniaJsRequestCancel to cancel one,
        // so renaming these breaks the page side.
        CefMessageRouter.CefMessageRouterConfig cmrc = new CefMessageRouter.CefMessageRouterConfig("dordeniaJsRequest", "dordeniaJsRequestCancel");
        CefMessageRouter cmr = CefMessageRouter.create(cmrc);
        // true places this handler first in the router's handler list.
        cmr.addHandler(new CefMessageRouterHandler() {
            // Native reference bookkeeping is not kept: the setter ignores its input and the
            // getter always returns 0.
            @Override
            public void setNativeRef(String identifer, long nativeRef) {
            }

            @Override
            public long getNativeRef(String identifer) {
                return 0;
            }

            // Cancellations from dordeniaJsRequestCancel are not forwarded to any
            // WebBrowserHandler; they are accepted and dropped.
            @Override
            public void onQueryCanceled(CefBrowser browser, CefFrame frame, long query_id) {

            }

            @Override
            public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id, String request, boolean persistent, CefQueryCallback callback) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    // The registered handler's return value decides whether the router treats the
                    // query as handled. The handler is also responsible for calling success or
                    // failure on the callback.
                    return requestHandler.onQuery(browser, frame, query_id, request, persistent, callback);
                } else {
                    // Queries from a browser with no registered handler fail with code 1 and are
                    // still reported as handled.
                    callback.failure(1, "not support");
                }
                return true;
            }
        }, true);
        // Attached at client level, so the router serves every browser this client creates.
        client.addMessageRouter(cmr);

        // Load events for a browser with no registered handler are dropped silently; none of these
        // four methods has a fallback.
        client.addLoadHandler(new CefLoadHandler() {
            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    requestHandler.onLoadEnd(browser, frame, httpStatusCode);
                }
            }

            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    requestHandler.onLoadingStateChange(browser, isLoading, canGoBack, canGoForward);
                }
            }

            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    requestHandler.onLoadStart(browser, frame, transitionType);
                }
            }

            @Override
            public void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    requestHandler.onLoadError(browser, frame, errorCode, errorText, failedUrl);
                }

            }
        });
        // As with loading, address, title and status changes are only forwarded. The tooltip and
        // console methods are the ones that supply a default result.
        client.addDisplayHandler(new CefDisplayHandler() {
            @Override
            public void onAddressChange(CefBrowser browser, CefFrame frame, String url) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    requestHandler.onAddressChange(browser, frame, url);
                }
            }

            @Override
            public void onTitleChange(CefBrowser browser, String title) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    requestHandler.onTitleChange(browser, title);
                }
            }

            @Override
            public boolean onTooltip(CefBrowser browser, String text) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    return requestHandler.onTooltip(browser, text);
                }
                // Without a registered handler, returning true suppresses the tooltip.
                return true;
            }

            @Override
            public void onStatusMessage(CefBrowser browser, String value) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    requestHandler.onStatusMessage(browser, value);
                }
            }

            @Override
            public boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level, String message, String source, int line) {
                WebBrowserHandler requestHandler = browerHandlerMap.get(browser);
                if (requestHandler != null) {
                    return requestHandler.onConsoleMessage(browser, level, message, source, line);
                } else {
                    // Unregistered browsers get their console output logged with the same level
                    // mapping as WebBrowserHandler.
                    switch (level) {
                        case LOGSEVERITY_ERROR:
                            // Each line carries the message, then on a new line the script source
                            // and line number, e.g. "console message: x is undefined" followed by
                            // "app.js:12".
                            logger.error("console message: " + message + "\n" + source + ":" + line);
                            break;
                        case LOGSEVERITY_WARNING:
                            logger.warn("console message: " + message + "\n" + source + ":" + line);
                            break;
                        default:
                            logger.info("console message: " + message + "\n" + source + ":" + line);
                            break;
                    }
                    // Returning true marks the message as handled for unregistered browsers.
                    return true;
                }
            }

            // Cursor changes are reported as handled for every browser, and registered handlers
            // are never consulted for them.
            @Override
            public boolean onCursorChange(CefBrowser cb, int cursorType) {
                return true;
            }
        });
        client.addLifeSpanHandler(new CefLifeSpanHandler() {
            @Override
            public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String target_url, String target_frame_name) {
                // Popups are cancelled unless a registered handler allows them.
                WebBrowserHandler handler = browerHandlerMap.get(browser);
                if (handler != null) {
                    return handler.onBeforePopup(browser, frame, target_url, target_frame_name);
                } else {
                    return true;
                }
            }

            @Override
            public void onAfterCreated(CefBrowser browser) {
                // If a browser reports creation before registerHandler has been called for it,
                // this lookup finds nothing and the event is lost.
                WebBrowserHandler handler = browerHandlerMap.get(browser);
                if (handler != null) {
                    handler.onAfterCreated(browser);
                }
            }

            @Override
            public void onAfterParentChanged(CefBrowser browser) {
                WebBrowserHandler handler = browerHandlerMap.get(browser);
                if (handler != null) {
                    handler.onAfterParentChanged(browser);
                }
            }

            @Override
            public boolean doClose(CefBrowser browser) {
                // false lets the close proceed; only a registered handler can return something
                // else.
                WebBrowserHandler handler = browerHandlerMap.get(browser);
                if (handler != null) {
                    return handler.doClose(browser);
                } else {
                    browerHandlerMap.remove(browser);
                }
                return false;
            }

            @Override
            public void onBeforeClose(CefBrowser browser) {
                // remove both fetches and unregisters the handler in one step. After the handler's
                // onBeforeClose runs, later callbacks for this browser fall back to the defaults.
                WebBrowserHandler handler = browerHandlerMap.remove(browser);
                if (handler != null) {
                    handler.onBeforeClose(browser);
                }
            }
        });

        client.addContextMenuHandler(new CefContextMenuHandler() {
            @Override
            public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model) {
                WebBrowserHandler handler = browerHandlerMap.get(browser);
                if (handler != null) {
                    handler.onBeforeContextMenu(browser, frame, params, model);
                } else {
                    // Unregistered browsers also get no context menu.
                    model.clear();
                }
            }

            @Override
            public boolean onContextMenuCommand(CefBrowser browser, CefFrame frame, CefContextMenuParams params, int commandId, int eventFlags) {
                WebBrowserHandler handler = browerHandlerMap.get(browser);
                // The handler's return value is passed back unchanged, so it decides whether the
                // command counts as handled.
                if (handler != null) {
                    return handler.onContextMenuCommand(browser, frame, params, commandId, eventFlags);
                }
                // Reporting true for unregistered browsers means no command is carried out on
                // their behalf.
                return true;
            }

            @Override
            public void onContextMenuDismissed(CefBrowser browser, CefFrame frame) {
                // Dismissal has no fallback; without a handler it is ignored.
                WebBrowserHandler handler = browerHandlerMap.get(browser);
                if (handler != null) {
                    handler.onContextMenuDismissed(browser, frame);
                }
            }
        });
    }

    /**
     * Initializes the client on first use and returns null if initialization failed. The browser
     * is windowed and not transparent, matching windowless_rendering_enabled = false.
     */
    public CefBrowser createBrowser(String url) {
        // This check runs without the lock, but initClient checks client again under its own lock,
        // so racing callers still initialize once.
        if (client == null)
            initClient();

        CefBrowser cefBrowser = null;
        // After a failed initialization client is still null, so this skip is what makes the
        // method return null.
        if (client != null) {
            cefBrowser = client.createBrowser(url, false, false);
        }
        // Events fired for this browser before the caller passes it to registerHandler are handled
        // by the fallbacks above.
        return cefBrowser;
    }

    public void registerHandler(CefBrowser browser, WebBrowserHandler handler) {
        // Keyed by browser instance; registering the same browser again replaces the earlier
        // handler.
        browerHandlerMap.put(browser, handler);
    }
}
