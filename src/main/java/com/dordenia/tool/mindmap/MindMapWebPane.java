/*
 * Hosts the mind-map web page in an embedded JCEF browser panel and links it to a MindMapModel in
 * both directions. Java pushes events to the page through javaInvokeJs. Here that means reporting
 * the panel's size once on the first layout and again on every resize. Queries from the page
 * arrive at the inner handler. It routes each one by request type and function name to read or
 * write the model, and answers through the query callback with a JSON reply.
 */
package com.dordenia.tool.mindmap;

import com.dordenia.framework.widget.basic.MixWebExplorer;
import com.dordenia.framework.widget.basic.controller.DefaultWebBrowserHandler;
import com.dordenia.framework.widget.basic.data.WebJSChanged;
import com.dordenia.framework.widget.basic.data.WebJSRequest;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.cef.browser.CefBrowser;
import org.cef.callback.CefQueryCallback;

/**
 * The inner handler shares the model and reads or updates it when the page sends a request.
 */
public class MindMapWebPane extends MixWebExplorer {

    private Logger logger = OriLog.getLogger(MindMapWebPane.class);
    /**
     * Supplies the temp folder path and map data returned to the page, and receives the save and
     * dirty-state updates the page sends.
     */
    private MindMapModel model;

    /**
     * Stays true until the first setBounds call sends the initial size; the resize listener
     * reports any later changes.
     */
    private boolean init;

    public MindMapWebPane(MindMapModel model) {
        this.model = model;
        this.init = true;
        // Replaces the inherited handler so page queries reach this model; javaInvokeJs also fires
        // its events through this handler.
        this.webBrowserHandler = new MindMapWebBrowserHandler();
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // For an 800x600 panel this sends a JSON string with width 800 and height 600 as a
                // setWindowSize event on the window channel. A JSONException is only logged, so
                // the event may then carry an incomplete object.
                JSONObject invokeData = new JSONObject();
                try {
                    invokeData.put("width", getSize().width);
                    invokeData.put("height", getSize().height);
                } catch (JSONException ex) {
                    logger.error(OriLog.logStack(ex));
                }
                javaInvokeJs("window", "setWindowSize", invokeData.toString());
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // Defers loading to the Swing event thread, so this call returns before the page starts
        // loading.
        SwingUtilities.invokeLater(() -> {
            super.loadUrl(url);
        });
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Sends the size only on the first call, so the page learns its starting dimensions even
        // if no resize event follows.
        if (init) {
            JSONObject invokeData = new JSONObject();
            try {
                invokeData.put("width", getSize().width);
                invokeData.put("height", getSize().height);
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }
            javaInvokeJs("window", "setWindowSize", invokeData.toString());
            init = false;
        }
    }

    /**
     * Wraps the channel name, event type and payload in a WebJSChanged and fires it through the
     * handler. Any exception is logged and not rethrown, so callers never see a failure.
     */
    public void javaInvokeJs(String name, String type, Object data) {
        try {
            webBrowserHandler.dordeniaJsFireChanged(new WebJSChanged(name, new WebJSChanged.WebJSChangedEvent(type, data)));
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    class MindMapWebBrowserHandler extends DefaultWebBrowserHandler {

        /**
         * Replies either with failure code 1 and a message, or with success and a JSON string
         * whose status is 0 and whose data field holds the result. Checks run in this order: null
         * request, empty type, then a blank data string.
         */
        public void handleRequest(CefBrowser browser, WebJSRequest request, CefQueryCallback callback) throws Exception {
            if (request == null) {
                callback.failure(1, "request is null.");
                return;
            }
            if (StringUtils.isEmpty(request.getType())) {
                callback.failure(1, "request type is empty.");
                return;
            }
            if (request.getData() == null || request.getData().toString().trim().isEmpty()) {
                callback.failure(1, "request data is empty.");
                return;
            }
            // Any exception inside this branch, including malformed JSON, becomes a failure reply
            // that carries the exception message.
            if (request.getType().equals("file")) {
                try {
                    Object reqData = request.getData();
                    JSONObject json = new JSONObject(reqData.toString());
                    String func = json.optString("func", "");
                    JSONObject params = json.optJSONObject("params");
                    if ("getFilePath".equals(func)) {
                        // Returns the absolute path of the model's temp folder as the data string.
                        String data = model.getTempFolder().getAbsolutePath();
                        JSONObject obj = new JSONObject();
                        obj.put("status", 0);
                        obj.put("data", data);
                        callback.success(obj.toString());
                        return;
                    } else if ("loadData".equals(func)) {
                        String data = model.getData().toString();
                        JSONObject obj = new JSONObject();
                        obj.put("status", 0);
                        obj.put("data", data);
                        callback.success(obj.toString());
                        return;
                    } else if ("saveData".equals(func)) {
                        // saveData needs params.content to be a JSON object; a missing value or
                        // any other kind, such as a string, is rejected.
                        if (params == null) {
                            callback.failure(1, "request 'saveData' has wrong params.");
                            return;
                        }
                        if (params.optJSONObject("content") == null) {
                            callback.failure(1, "request 'saveData' has wrong params.");
                            return;
                        }
                        JSONObject content = params.optJSONObject("content");
                        // Stores the content before updating the saving state, then acknowledges
                        // with empty data.
                        model.setData(content);
                        model.setSaving(false, true);
                        JSONObject obj = new JSONObject();
                        obj.put("status", 0);
                        obj.put("data", "");
                        callback.success(obj.toString());
                        return;
                    }
                    callback.failure(1, "request is not recognized.");
                    return;
                } catch (Exception e) {
                    callback.failure(1, e.getMessage());
                    return;
                }
            }
            // This branch and the window branch parse outside a try block, so malformed JSON is
            // thrown out of handleRequest instead of producing a failure reply.
            if (request.getType().equals("sys")) {
                Object reqData = request.getData();
                JSONObject json = new JSONObject(reqData.toString());
                String func = json.optString("func", "");
                JSONObject params = json.optJSONObject("params");
                if ("setDirtyStatus".equals(func)) {
                    if (params == null) {
                        callback.failure(1, "request 'setDirtyStatus' has wrong params.");
                        return;
                    }
                    // isDirty must be present; a value that is present but not boolean is read as
                    // false by optBoolean.
                    if (!params.has("isDirty")) {
                        callback.failure(1, "request 'setDirtyStatus' has wrong params.");
                        return;
                    }
                    boolean dirty = params.optBoolean("isDirty", false);
                    model.setDirty(dirty, true);
                    JSONObject obj = new JSONObject();
                    obj.put("status", 0);
                    obj.put("data", "");
                    callback.success(obj.toString());
                    return;
                }
                callback.failure(1, "request is not recognized.");
                return;
            }
            if (request.getType().equals("window")) {
                Object reqData = request.getData();
                JSONObject json = new JSONObject(reqData.toString());
                String func = json.optString("func", "");
                JSONObject params = json.optJSONObject("params");
                if ("getWindowSize".equals(func)) {
                    // Reports the parent container's size, not this panel's own size used by the
                    // setWindowSize pushes. The size object is nested inside data as a string.
                    int width = MindMapWebPane.this.getParent().getWidth();
                    int height = MindMapWebPane.this.getParent().getHeight();
                    JSONObject data = new JSONObject();
                    data.put("width", width);
                    data.put("height", height);
                    JSONObject obj = new JSONObject();
                    obj.put("status", 0);
                    obj.put("data", data.toString());
                    callback.success(obj.toString());
                    return;
                }
                callback.failure(1, "request is not recognized.");
                return;
            }
        }

    }

}
