/*
 * Reports a CEF browser's page-load progress to a MixWebExplorer and runs JavaScript queries on a
 * thread pool. onLoadStart clears an error flag and shows LOADING. onLoadError sets the flag and
 * shows FAILED after one second. onLoadEnd reports OK or FAILED from the HTTP status only while no
 * error is flagged since the last start. Status updates run on the Swing event thread, and their
 * exceptions are logged.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.widget.basic.MixWebExplorer;
import com.dordenia.framework.widget.basic.data.WebJSRequest;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefLoadHandler;
import org.cef.network.CefRequest;

public class DefaultWebBrowserHandler extends WebBrowserHandler {

    private final Logger logger = OriLog.getLogger(DefaultWebBrowserHandler.class);

    protected MixWebExplorer mixWebExplorer;

    /**
     * Keeps onLoadEnd from reporting a load that already failed as OK.
     */
    private boolean hasLoadError = false;

    @Override
    public void setWebExplorer(MixWebExplorer mixWebExplorer){
        this.mixWebExplorer = mixWebExplorer;
    }

    @Override
    public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
        hasLoadError = false;
        if (mixWebExplorer != null) {
            // invokeLater moves the status update onto the Swing event thread.
            SwingUtilities.invokeLater(() -> {
                try {
                    mixWebExplorer.refreshStatus(MixWebExplorer.LoadStatus.LOADING);
                } catch (Exception e) {
                    logger.error("onLoadStart then refreshStatus failed.", e);
                }
            });
        }
    }

    @Override
    public void onLoadError(CefBrowser browser, CefFrame frame,
                            CefLoadHandler.ErrorCode errorCode, String errorText,
                            String failedUrl) {
        hasLoadError = true;
        if (mixWebExplorer != null) {
            // A Swing Timer fires on the event thread after 1000 ms and stops itself on the first
            // firing, so FAILED is reported once.
            new Timer(1000, e -> {
                ((Timer)e.getSource()).stop();
                try {
                    mixWebExplorer.refreshStatus(MixWebExplorer.LoadStatus.FAILED);
                } catch (Exception ex) {
                    logger.error("onLoadError then refreshStatus failed.", ex);
                }
            }).start();
        }
    }

    @Override
    public void onLoadEnd(CefBrowser browser, CefFrame frame,
                          int httpStatusCode) {
        if (mixWebExplorer != null && !hasLoadError) {
            SwingUtilities.invokeLater(() -> {
                try {
                    // Status 0 or 200 counts as OK; any other code, such as 404, reports FAILED.
                    mixWebExplorer.refreshStatus(httpStatusCode == 0 || httpStatusCode == 200
                        ? MixWebExplorer.LoadStatus.OK
                        : MixWebExplorer.LoadStatus.FAILED);
                } catch (Exception e) {
                    logger.error("onLoadEnd then refreshStatus failed.", e);
                }
            });
        }
    }

    @Override
    public void handleRequest(CefBrowser browser, WebJSRequest request, CefQueryCallback callback) throws Exception{

    }

    @Override
    public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent,
                           CefQueryCallback callback){
        // Parsing and handling run on a pool thread. Any exception, including a JSON parse failure
        // via the inherited objectMapper, is sent back through callback.failure with code 1.
        FixedThreadPool.getInstance().execute(() ->{
            try {
                WebJSRequest jsRequest = objectMapper.readValue(request, WebJSRequest.class);
                handleRequest(browser, jsRequest, callback);
            }catch (Exception e){
                callback.failure(1, e.getMessage());
            }
        });
        // Returning true tells CEF the query is taken; the callback is answered later from the
        // pool thread.
        return true;
    }

    @Override
    public void destroy(){
    }
}
