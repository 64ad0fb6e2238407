/*
 * Gives JCEF browser handlers a common base that answers the load, message-router, life-span,
 * context-menu and display callbacks with fixed defaults, leaving handleRequest and destroy to
 * subclasses. setBrowser stores the browser and registers this handler with the WebClientManager
 * singleton, and dordeniaJsFireChanged then uses that browser to push serialized change objects
 * into the page. The defaults block popups, empty the context menu and route page console output
 * into the application log.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.MixWebExplorer;
import com.dordenia.framework.widget.basic.data.WebJSChanged;
import com.dordenia.framework.widget.basic.data.WebJSRequest;
import com.dordenia.platform.util.log.OriLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import org.apache.log4j.Logger;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefMessageRouterHandler;
import org.cef.network.CefRequest;

public abstract class WebBrowserHandler implements CefLoadHandler,
        CefMessageRouterHandler,
        CefLifeSpanHandler,
        CefContextMenuHandler,
        CefDisplayHandler {
    private final Logger logger = OriLog.getLogger(WebBrowserHandler.class);
    /**
     * Java camelCase property names map to snake_case JSON keys (fooBar becomes foo_bar), and
     * unknown JSON properties are ignored when reading instead of failing; the field is protected,
     * so subclasses can reuse these settings.
     */
    protected final ObjectMapper objectMapper = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    protected CefBrowser browser;
    public void setBrowser(CefBrowser browser) {
        this.browser = browser;
        WebClientManager.getInstance().registerHandler(browser, this);
    }

    public abstract void handleRequest(CefBrowser browser, WebJSRequest request, CefQueryCallback callback) throws Exception;

    public abstract void destroy();

    /**
     * Calls window.dordeniaJsFire('changed', <json>) in the page, with the serialized object inlined
     * as a literal argument. Does nothing before setBrowser. A serialization failure is logged and
     * nothing is sent.
     */
    public void dordeniaJsFireChanged(WebJSChanged jsChanged) {
        try {
            if (this.browser != null) {
                this.browser.executeJavaScript("window.dordeniaJsFire('changed', " + this.objectMapper.writeValueAsString(jsChanged) + ")", this.browser.getURL(), 0);
            }
        } catch (JsonProcessingException e) {
            logger.error("", e);
        }
    }

    /**
     * Returning true cancels each popup, so links that target a new window do not open one.
     */
    public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String target_url, String target_frame_name) {
        return true;
    }

    @Override
    public void onAfterCreated(CefBrowser browser) {
    }


    @Override
    public void onAfterParentChanged(CefBrowser browser) {

    }

    @Override
    public boolean doClose(CefBrowser browser) {
        // false lets the close proceed normally.
        return false;
    }

    @Override
    public void onBeforeClose(CefBrowser browser) {

    }

    @Override
    public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id, String request, boolean persistent, CefQueryCallback callback) {
        // Reports each query as handled and leaves the callback untouched; this class does not
        // call handleRequest itself.
        return true;
    }

    @Override
    public void onQueryCanceled(CefBrowser browser, CefFrame frame, long query_id) {

    }

    @Override
    public long getNativeRef(String identifer) {
        // No native reference is kept: the getter always returns 0 and setNativeRef discards its
        // value.
        return 0;
    }

    @Override
    public void setNativeRef(String identifer, long nativeRef) {

    }

    @Override
    public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model) {
        // Clearing the menu model leaves no items, so no context menu is shown.
        model.clear();
    }

    @Override
    public boolean onContextMenuCommand(CefBrowser browser, CefFrame frame, CefContextMenuParams params, int commandId, int eventFlags) {
        // true marks each command as handled, so CEF runs no default action for it.
        return true;
    }

    @Override
    public void onContextMenuDismissed(CefBrowser browser, CefFrame frame) {

    }

    @Override
    public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {

    }

    @Override
    public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {

    }

    @Override
    public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {

    }

    @Override
    public void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl) {

    }

    @Override
    public void onAddressChange(CefBrowser browser, CefFrame frame, String url) {

    }

    @Override
    public void onTitleChange(CefBrowser browser, String title) {

    }

    @Override
    public boolean onTooltip(CefBrowser browser, String text) {
        return false;
    }

    @Override
    public void onStatusMessage(CefBrowser browser, String value) {

    }

    @Override
    public boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level, String message, String source, int line) {
        // Error and warning levels go to the logger's error and warn; every other level is logged
        // at info, with the source and line appended after a line break.
        switch (level) {
            case LOGSEVERITY_ERROR:
                logger.error("console message: " + message + "\n" + source + ":" + line);
                break;
            case LOGSEVERITY_WARNING:
                logger.warn("console message: " + message + "\n" + source + ":" + line);
                break;
            default:
                logger.info("console message: " + message + "\n" + source + ":" + line);
                break;
        }
        // Returning true stops CEF from also writing the message to its own console output.
        return true;
    }

    @Override
    public boolean onCursorChange(CefBrowser cb, int cursorType) {
        // true reports the cursor change as handled, so CEF does not apply the cursor itself.
        return true;
    }

    /**
     * Accepts the explorer and ignores it.
     */
    public void setWebExplorer(MixWebExplorer webExplorer) {
    }
}
