/*
 * Hosts a web-based mind-map editor in a browser pane and connects it to a MindMapModel in both
 * directions. Java pushes calls into the page through javaInvokeJs, which sends the window size
 * and newly inserted images. The page sends requests to the inner handler's handleRequest, which
 * routes them by request type ("file", "sys", "window") and then by the "func" field of the JSON
 * data. Successful replies are JSON objects with status 0 and a data field, and failures use code
 * 1. Picked images are copied into a "resources" folder under the model's temp folder and later
 * served back by name as base64 data URLs.
 */
package com.dordenia.tool.mindmap;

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
 * 思维导图webKit
 *
 */
public class MindMapWebPane extends MixWebExplorer {
	private Logger logger = OriLog.getLogger(MindMapWebPane.class);
	private MindMapModel model;
	/**
	 * Starts true and is cleared by the first setBounds call, so that call is the only one that
	 * pushes the size.
	 */
	private boolean init;

	public MindMapWebPane(MindMapModel model) {
		this.model = model;
		init = true;
		// Assigned to the inherited handler field, so both javaInvokeJs and the page's queries go
		// through this instance.
		webBrowserHandler = new MindMapWebBrowserHandler();
		// On every resize, sends the current size to the page's window.setWindowSize, for example
		// {"width":800,"height":600}; if building the JSON fails, the error is logged and whatever
		// was built is still sent.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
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

	// 在事件分发线程中加载url
	@Override
	public void loadUrl(String url) {
		// Defers the inherited load to the event dispatch thread, so this returns before loading
		// starts.
		SwingUtilities.invokeLater(() -> super.loadUrl(url));
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Later size changes reach the page only through the componentResized listener.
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
	 * java调用web窗口内js的方法
	 *
	 * @param name
	 *            调用的web窗口名
	 * @param type
	 *            调用的js方法名
	 * @param data
	 *            方法接受的参数
	 */
	public void javaInvokeJs(String name, String type, Object data) {
		// Errors are logged and not rethrown, so callers cannot tell whether the page received the
		// call.
		try {
			webBrowserHandler.dordeniaJsFireChanged(new WebJSChanged(name, new WebJSChanged.WebJSChangedEvent(type, data))); // 触发js的回调
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	class MindMapWebBrowserHandler extends DefaultWebBrowserHandler {

		public MindMapWebBrowserHandler() {

		}

		/**
		 * Rejects a null request, an empty type, or data whose string form is blank before any
		 * dispatch. Exceptions in the "sys" and "window" branches propagate to the caller, while
		 * the "file" branch turns them into a failure reply carrying the message.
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

			// 文件请求
			if (request.getType().equals("file")) {
				try {
					Object reqData = request.getData();
					// The data's string form must parse as a JSON object with a "func" name and an
					// optional "params" object.
					JSONObject json = new JSONObject(reqData.toString());
					String func = json.optString("func", "");
					JSONObject params = json.optJSONObject("params");
					if ("getFilePath".equals(func)) {
						String data = model.getTempFolder().getAbsolutePath();
						JSONObject obj = new JSONObject();
						obj.put("status", 0);
						obj.put("data", data);
						callback.success(obj.toString());
					} else if ("loadData".equals(func)) {
						String data = model.getData().toString();
						JSONObject obj = new JSONObject();
						obj.put("status", 0);
						// Model data is sent Base64-encoded, and saveData expects content in the
						// same encoding.
						obj.put("data", Base64.encode(data));
						callback.success(obj.toString());
					} else if ("saveData".equals(func)) {
						// isNull is true both when "content" is absent and when it is JSON null.
						if (params == null || params.isNull("content")) {
							callback.failure(1, "request 'saveData' has wrong params.");
							return;
						}
						String content = params.optString("content");
						// The decoded content must itself parse as a JSON object, otherwise the
						// catch sends a failure and the model is left unchanged.
						model.setData(new JSONObject(Base64.decode(content)));
						model.setSaving(false, true);
						JSONObject obj = new JSONObject();
						obj.put("status", 0);
						obj.put("data", "");
						callback.success(obj.toString());
					} else if ("chooseImage".equals(func)) {
						// Returns once the chooser is open, so success is sent before the user
						// picks anything; the chosen image reaches the page later through
						// user.insertImage.
						chooseImageFile();
						JSONObject obj = new JSONObject();
						obj.put("status", 0);
						obj.put("data", "");
						callback.success(obj.toString());
					} else if ("getImage".equals(func)) {
						if (params == null || params.isNull("src")) {
							callback.failure(1, "request 'getImage' has wrong params.");
							return;
						}
						String imageName = params.optString("src");
						// Null means the name resolved outside the resources folder or the image
						// could not be read.
						JSONObject imageData = getImageData(imageName);
						if (imageData != null) {
							JSONObject obj = new JSONObject();
							obj.put("status", 0);
							obj.put("data", imageData.toString());
							callback.success(obj.toString());
						} else {
							callback.failure(1, "request 'getImage' data is null.");
						}
					} else {
						callback.failure(1, "request is not recognized.");
						return;
					}
				} catch (Exception e) {
					callback.failure(1, e.getMessage());
					return;
				}
			}
			// 系统命令
			else if (request.getType().equals("sys")) {
				Object reqData = request.getData();
				JSONObject json = new JSONObject(reqData.toString());
				String func = json.optString("func", "");
				JSONObject params = json.optJSONObject("params");
				if ("setDirtyStatus".equals(func)) {
					if (params == null || !params.has("isDirty")) {
						callback.failure(1, "request 'setDirtyStatus' has wrong params.");
						return;
					}
					// A missing key fails above; a present but non-boolean value is read as false.
					boolean dirty = params.optBoolean("isDirty", false);
					model.setDirty(dirty, true);
					JSONObject obj = new JSONObject();
					obj.put("status", 0);
					obj.put("data", "");
					callback.success(obj.toString());
				} else if ("loadFinished".equals(func)) {
					// The flag is set before the notify so that a woken waiter sees it; notify
					// wakes only one thread waiting on the lock.
					model.setLoadFinished(true);
					synchronized (model.getLoadLock()) {
						model.getLoadLock().notify();
					}
					JSONObject obj = new JSONObject();
					obj.put("status", 0);
					obj.put("data", "");
					callback.success(obj.toString());
				} else {
					callback.failure(1, "request is not recognized.");
					return;
				}
			}
			// window命令
			else if (request.getType().equals("window")) {
				Object reqData = request.getData();
				JSONObject json = new JSONObject(reqData.toString());
				String func = json.optString("func", "");
				json.optJSONObject("params");
				if ("getWindowSize".equals(func)) {
					// Reports the parent container's size, not this pane's.
					int width = MindMapWebPane.this.getParent().getWidth();
					int height = MindMapWebPane.this.getParent().getHeight();
					JSONObject data = new JSONObject();
					data.put("width", width);
					data.put("height", height);
					JSONObject obj = new JSONObject();
					obj.put("status", 0);
					obj.put("data", data.toString());
					callback.success(obj.toString());
				} else {
					callback.failure(1, "request is not recognized.");
					return;
				}
			}
		}

		private void chooseImageFile() {
			// Opens a single-file chooser, filtered to the extensions ToolManager lists for
			// "image", and locks the parent frame while it is open.
			OBaseFrame parentFrame = FrameUtil.getParentFrame(MindMapWebPane.this);
			OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow("选择图片");
			chooseFrame.setFrameClass(parentFrame.getFrameClass());
			chooseFrame.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
			chooseFrame.setMultipleChoice(false);
			OFileListTableFileFilter filter = new OFileListTableFileFilter();
			List<String> extensions = ToolManager.getToolManager().getExtension("image");
			filter.setDformat(extensions);
			chooseFrame.getTablePane().getModel().addFilter(filter);
			chooseFrame.naviToDefaultPath();
			chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {
				@Override
				public void actionCompleted(OLocalSelectFilesWindowEvent e) {
					try {
						List<FileItem> files = e.getFiles();
						// Only the first selected file is used, since multiple choice is off.
						File imageFile = files.get(0).getFile();
						String format = OFileTool.getExtensionName(imageFile.getName()).toLowerCase();
						// A timestamp plus the lowercased extension gives the stored name, for
						// example a picked "photo.PNG" at millis 1234567890123 becomes
						// "1234567890123.png".
						String resImageName = System.currentTimeMillis() + "." + format;
						File resDir = new File(model.getTempFolder().getAbsolutePath() + File.separator + "resources");
						if (!resDir.exists())
							resDir.mkdirs();
						File resImageFile = new File(resDir.getAbsolutePath() + File.separator + resImageName);
						OFileTool.copyFile(imageFile, resImageFile);
						// The copy is decoded and re-encoded in its own format, and the width and
						// height come from the decoded image.
						BufferedImage image = ImageIO.read(resImageFile);
						JSONObject data = new JSONObject();
						data.put("width", image.getWidth());
						data.put("height", image.getHeight());
						String imageStr = new String(Base64.encode(OFileTool.imageToBytes(image, format)));
						String srcStr = "data:image/" + format + ";base64," + imageStr;
						data.put("src", srcStr);
						// The page sends this name back as "src" in getImage to reload the image.
						data.put("name", resImageName);
						javaInvokeJs("user", "insertImage", data.toString());
					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			});

			chooseFrame.setFrameIcon(parentFrame.getFrameIcon());
			chooseFrame.open();
			chooseFrame.lockFrame(parentFrame);
		}

		private JSONObject getImageData(String imageName) {
			try {
				File resDir = new File(model.getTempFolder().getAbsolutePath() + File.separator + "resources");
				File resImageFile = new File(resDir.getAbsolutePath() + File.separator + imageName);
				// Keeps only names whose canonical path lies strictly inside the resources folder;
				// "../a.png" resolves outside, and an empty name resolves to the folder itself, so
				// both return null.
				if (!resImageFile.getCanonicalPath().startsWith(resDir.getCanonicalPath() + File.separator)) {
					return null;
				}
				String format = OFileTool.getExtensionName(resImageFile.getName()).toLowerCase();
				// ImageIO.read returns null for formats it cannot decode, and the following
				// getWidth then throws into the catch, which returns null.
				BufferedImage image = ImageIO.read(resImageFile);
				JSONObject data = new JSONObject();
				data.put("width", image.getWidth());
				data.put("height", image.getHeight());
				String imageStr = new String(Base64.encode(OFileTool.imageToBytes(image, format)));
				String srcStr = "data:image/" + format + ";base64," + imageStr;
				data.put("src", srcStr);
				data.put("name", imageName);
				return data;
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				return null;
			}
		}
	}
}
