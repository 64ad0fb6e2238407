/*
 * Hosts a web-based rich text editor page inside a browser pane and connects it to an
 * HtmlQuillModel in both directions. Java pushes events to the page through javaInvokeJs, which
 * wraps a name, an event type and a payload into a WebJSChanged and fires it through the browser
 * handler. The pane uses this to report its size on the first layout and on every resize. Requests
 * from the page arrive at the inner handler's handleRequest, which routes them by request type and
 * then by the JSON "func" field, reads or writes the model, and answers through the CEF query
 * callback with a JSON body whose status is 0 on success. Images are read from a "resources"
 * folder next to the model's HTML file and returned as base64 data URLs together with their pixel
 * size.
 */
package com.dordenia.tool.note;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.widget.basic.MixWebExplorer;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.controller.DefaultWebBrowserHandler;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.WebJSChanged;
import com.dordenia.framework.widget.basic.data.WebJSRequest;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.cef.browser.CefBrowser;
import org.cef.callback.CefQueryCallback;

/**
 * Browser pane that owns the model shared with its handler and keeps the page told of its current
 * size.
 */
public class HtmlQuillWebPane extends MixWebExplorer {
    private Logger logger = OriLog.getLogger(HtmlQuillWebPane.class);
    /**
     * Shared by every request branch in the handler: page content, attachments, the dirty, saving
     * and load-finished state, and the location of the HTML file.
     */
    private HtmlQuillModel model;
    /**
     * True until the first setBounds call, so the initial size is pushed to the page exactly once.
     */
    private boolean init;

    public HtmlQuillWebPane(HtmlQuillModel model) {
        super();
        this.model = model;
        init = true;

        // Installed before anything else runs, because both javaInvokeJs and all page requests go
        // through this inherited handler field.
        webBrowserHandler = new HtmlQuillWebBrowserHandler();
        // Each resize sends the pane's own width and height to the page as a
        // "window"/"setWindowSize" event, so the editor can follow later size changes.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                JSONObject invokeData = new JSONObject();
                try {
                    invokeData.put("width", getSize().width);
                    invokeData.put("height", getSize().height);
                } catch (JSONException e1) {
                    logger.error(OriLog.logStack(e1));
                }
                javaInvokeJs("window", "setWindowSize", invokeData.toString());
            }
        });
    }

    public void loadUrl(final String url) {
        // The load is deferred to the Swing event thread, so callers may use any thread and the
        // call returns before loading starts. The qualified super is needed because a plain super
        // inside the lambda would not reach the overridden MixWebExplorer method.
        SwingUtilities.invokeLater(() -> HtmlQuillWebPane.super.loadUrl(url));
    }


    @Override
    public void setBounds(int x, int y, int width, int height) {
        // send the initial size to the page on the first layout
        super.setBounds(x, y, width, height);
        // Only the first layout pushes the size from here; every later change is reported by the
        // resize listener.
        if (init) {
            JSONObject invokeData = new JSONObject();
            try {
                invokeData.put("width", getSize().width);
                invokeData.put("height", getSize().height);
            } catch (JSONException e) {
                logger.error(OriLog.logStack(e));
            }
            javaInvokeJs("window", "setWindowSize", invokeData.toString());
            // Cleared after the send so that repeated layouts do not resend the same size.
            init = false;
        }
    }

    /**
     * Gives the editing page the keyboard focus (HtmlQuillPane.handleFocus, when its editor is
     * shown again).
     */
    public void handleFocus() {
        requestFocusInWindow();
    }

    /**
     * The data object is handed over unchanged, and callers here pass JSON strings. Any exception
     * raised while firing is logged and swallowed, so the caller never learns that the page did
     * not get the event.
     */
    public void javaInvokeJs(String name, String type, Object data) {
        try {
            webBrowserHandler.dordeniaJsFireChanged(
                    new WebJSChanged(name, new WebJSChanged.WebJSChangedEvent(type, data)));
        } catch (Exception e1) {
            logger.error(OriLog.logStack(e1));
        }
    }

    /**
     * Answers page queries. Every reply is a JSON object whose "status" is 0 and whose "data"
     * holds the payload; errors go through callback.failure with code 1.
     */
    class HtmlQuillWebBrowserHandler extends DefaultWebBrowserHandler {
        public HtmlQuillWebBrowserHandler() {
        }

        @Override
        public void handleRequest(CefBrowser browser, WebJSRequest request, CefQueryCallback callback) throws Exception {
            // The checks run in this order: null request, empty type, then null or whitespace-only
            // data. Each rejects the request before any JSON parsing happens.
            if (request == null) {
                callback.failure(1, "request is null.");
            } else if (StringUtils.isEmpty(request.getType())) {
                callback.failure(1, "request type is empty.");
            } else if (request.getData() == null || request.getData().toString().trim().isEmpty()) {
                callback.failure(1, "request data is empty.");
            } else {
                // The whole "file" branch sits inside a try block, so malformed JSON, a missing
                // HTML file or a model error becomes a failure carrying the exception's message
                // instead of propagating.
                if (request.getType().equals("file")) {
                    try {
                        final Object reqData = request.getData();
                        final JSONObject json = new JSONObject(reqData.toString());
                        // A missing "func" becomes "", which matches no branch and ends in
                        // "request is not recognized". "params" may be null, so each function
                        // checks it before use.
                        String func = json.optString("func", "");
                        JSONObject params = json.optJSONObject("params");
                        if ("getFilePath".equals(func)) {
                            // The page receives the folder that holds the HTML file, not the file
                            // itself.
                            String data = model.getHtmlFile().getParentFile().getAbsolutePath();
                            JSONObject obj = new JSONObject();
                            obj.put("status", 0);
                            obj.put("data", data);
                            callback.success(obj.toString());
                        } else if ("loadData".equals(func)) {
                            String data = model.getData();
                            JSONObject obj = new JSONObject();
                            obj.put("status", 0);
                            // The content is base64-encoded so arbitrary HTML travels safely
                            // inside a JSON string; saveData decodes it the same way in the other
                            // direction.
                            obj.put("data", Base64.encode(data));
                            callback.success(obj.toString());
                        } else if ("loadAttachments".equals(func)) {
                            // isNull is true both when the key is absent and when it holds JSON
                            // null.
                            if (params == null || params.isNull("attachmentIds")) {
                                callback.failure(1,
                                        "request 'loadAttachments' has wrong params.");
                            } else {
                                JSONArray attachmentIds = params
                                        .optJSONArray("attachmentIds");
                                if (attachmentIds != null) {
                                    JSONObject attachs = new JSONObject();
                                    for (int i = 0; i < attachmentIds.length(); i++) {
                                        String attachId = attachmentIds.optString(i);

                                        String attachData = model.getAttachmentData(attachId);
                                        // Ids whose data is null or empty are left out of the
                                        // reply. For example, ids ["a","b"] where only "a" has
                                        // data give {"a": …}. A repeated id simply rewrites the
                                        // same key.
                                        if (!StringUtils.isEmpty(attachData)) {
                                            attachs.put(attachId, attachData);
                                        }
                                    }
                                    JSONObject obj = new JSONObject();
                                    obj.put("status", 0);
                                    obj.put("data", attachs);
                                    callback.success(obj.toString());
                                }
                            }
                        } else if ("saveData".equals(func)) {
                            logger.info("start notify getdata");
                            // Both "content" and "attachments" must be present. If either is
                            // missing, nothing is written to the model.
                            if (params == null || params.isNull("content")
                                    || params.isNull("attachments")) {
                                callback.failure(1,
                                        "request 'saveData' has wrong params.");
                                logger.info("notify getdata failed");
                            } else {
                                String htmlContent = Base64.decode(params.optString("content"));
                                JSONObject attachDatas = params
                                        .optJSONObject("attachments");
                                model.setData(htmlContent);
                                model.setAttachment(attachDatas);
                                // setSaving is called only after both the content and the
                                // attachments have been stored in the model.
                                model.setSaving(false, true);
                                JSONObject obj = new JSONObject();
                                obj.put("status", 0);
                                obj.put("data", "");
                                callback.success(obj.toString());
                                logger.info("notify getdata success");
                            }
                        } else if ("chooseImage".equals(func)) {
                            JSONObject obj = new JSONObject();
                            obj.put("status", 0);
                            obj.put("data", "");
                            callback.success(obj.toString());
                        } else if ("getImage".equals(func)) {
                            if (params == null || params.isNull("src")) {
                                callback.failure(1,
                                        "request 'getImage' has wrong params.");
                            } else {
                                // "src" is a file name taken relative to the resources folder
                                // beside the HTML file.
                                String imageName = params.optString("src");
                                JSONObject imageData = getImageData(imageName);
                                // A null result covers unreadable files, unsupported formats and
                                // names that resolve outside the resources folder.
                                if (imageData != null) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("status", 0);
                                    // The image object is nested as a string rather than an
                                    // object, so the page has to parse "data" a second time.
                                    obj.put("data", imageData.toString());
                                    callback.success(obj.toString());
                                } else {
                                    callback.failure(1,
                                            "request 'getImage' data is null.");
                                }
                            }
                        } else {
                            callback.failure(1, "request is not recognized.");
                        }
                    } catch (Exception e) {
                        callback.failure(1, e.getMessage());
                        logger.error(OriLog.logStack(e));
                    }
                    return;
                } else if (request.getType().equals("sys")) {
                    final Object reqData = request.getData();
                    final JSONObject json = new JSONObject(reqData.toString());
                    String func = json.optString("func", "");
                    JSONObject params = json.optJSONObject("params");
                    if ("setDirtyStatus".equals(func)) {
                        // Only the presence of the key is checked. A value that is not a boolean
                        // falls back to false through optBoolean.
                        if (params == null || !params.has("isDirty")) {
                            callback.failure(1,
                                    "request 'setDirtyStatus' has wrong params.");
                        } else {
                            boolean dirty = params.optBoolean("isDirty", false);
                            model.setDirty(dirty, true);
                            JSONObject obj = new JSONObject();
                            obj.put("status", 0);
                            obj.put("data", "");
                            callback.success(obj.toString());
                        }
                        return;
                    } else if ("loadFinished".equals(func)) {
                        // The flag is set before the notify, and the notify happens while holding
                        // the lock, so a thread waiting on the lock that then checks the flag sees
                        // true. notify wakes a single waiter.
                        model.setLoadFinished(true);
                        synchronized (model.getLoadLock()) {
                            model.getLoadLock().notify();
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("status", 0);
                        obj.put("data", "");
                        callback.success(obj.toString());
                        return;
                    } else {
                        callback.failure(1,
                                "request is not recognized.");
                    }
                } else if (request.getType().equals("window")) {
                    final Object reqData = request.getData();
                    final JSONObject json = new JSONObject(reqData.toString());
                    String func = json.optString("func", "");
                    json.optJSONObject("params");
                    // The size reported here is the parent container's, whereas setWindowSize
                    // events carry the pane's own size.
                    if ("getWindowSize".equals(func)) {
                        int width = getParent().getWidth();
                        int height = getParent().getHeight();
                        JSONObject data = new JSONObject();
                        data.put("width", width);
                        data.put("height", height);
                        JSONObject obj = new JSONObject();
                        obj.put("status", 0);
                        // As with getImage, the size object is sent as a string inside "data".
                        obj.put("data", data.toString());
                        callback.success(obj.toString());
                    } else {
                        callback.failure(1,
                                "request is not recognized.");
                    }
                }
            }
        }

        private void chooseImageFile() {
            OBaseFrame parentFrame = FrameUtil.getParentFrame(HtmlQuillWebPane.this);
            OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(
                    "选择图片");
            chooseFrame.setFrameClass(parentFrame.getFrameClass());

            chooseFrame.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
            chooseFrame.setMultipleChoice(false);
            OFileListTableFileFilter filter = new OFileListTableFileFilter();
            List<String> extensions = ToolManager.getToolManager().getExtension("image");
            filter.setDformat(String.join(",", extensions));
            chooseFrame.getTablePane().getModel().addFilter(filter);
            chooseFrame.naviToDefaultPath();
            chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {
                @Override
                public void actionCompleted(OLocalSelectFilesWindowEvent e) {
                    // copy the chosen image into the resources folder and insert it into the page
                    try {
                        List<FileItem> files = e.getFiles();
                        File imageFile = files.get(0).getFile();
                        String format = OFileTool.getExtensionName(imageFile.getName()).toLowerCase();
                        String resImageName = System.currentTimeMillis() + "." + format;
                        File resDir = new File(model.getHtmlFile().getParentFile().getAbsolutePath() + File.separator + "resources");
                        if (!resDir.exists()) {
                            resDir.mkdirs();
                        }
                        File resImageFile = new File(resDir.getAbsolutePath() + File.separator + resImageName);
                        OFileTool.copyFile(imageFile, resImageFile);
                        BufferedImage image = ImageIO.read(resImageFile);
                        JSONObject data = new JSONObject();
                        data.put("width", image.getWidth());
                        data.put("height", image.getHeight());
                        String imageStr = new String(Base64.encode(OFileTool.imageToBytes(image, format)));
                        String srcStr = "data:image/" + format + ";base64," + imageStr;
                        data.put("src", srcStr);
                        data.put("name", resImageName);
                        javaInvokeJs("user", "insertImage", data.toString());
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            });
            chooseFrame.setFrameIcon(parentFrame
                    .getFrameIcon());
            chooseFrame.open();
            chooseFrame.lockFrame(parentFrame);
        }

        /**
         * Builds the image reply: width, height, a data URL of the re-encoded image, and the
         * original name. It returns null on any failure.
         */
        private JSONObject getImageData(String imageName) {
            try {
                File resDir = new File(model.getHtmlFile().getParentFile().getAbsolutePath() + File.separator + "resources");
                File resImageFile = new File(resDir.getAbsolutePath() + File.separator + imageName);
                // The canonical file must lie strictly inside the resources folder. "../x.png"
                // resolves to its parent folder, and an empty name resolves to the folder itself;
                // both fail the prefix test, which includes the separator, and return null.
                if (!resImageFile.getCanonicalPath().startsWith(resDir.getCanonicalPath() + File.separator)) {
                    return null;
                }
                // The lowercased extension serves as both the re-encoding format and the MIME
                // subtype. For example, "a.PNG" gives "png" and "data:image/png;base64,…".
                String format = OFileTool.getExtensionName(resImageFile.getName()).toLowerCase();
                // ImageIO.read returns null for missing or unsupported files, so the getWidth call
                // below then throws, and the catch block turns that into a null result.
                BufferedImage image = ImageIO.read(resImageFile);
                JSONObject data = new JSONObject();
                data.put("width", image.getWidth());
                data.put("height", image.getHeight());
                // The decoded image is encoded again in the extension's format rather than copying
                // the raw file bytes.
                String imageStr = new String(Base64.encode(OFileTool.imageToBytes(image, format)));
                String srcStr = "data:image/" + format + ";base64," + imageStr;
                data.put("src", srcStr);
                data.put("name", imageName);
                return data;
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
                return null;
            }
        }
    }

}
