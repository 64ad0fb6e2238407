/*
 * Keeps one shared registry that maps file extensions to registered tool descriptions and turns a
 * file path into a read-only frame showing the matching tool pane. getToolFrame calls getToolPane,
 * which picks the single ToolInfo listing the path's uppercase extension, adds its jar URL,
 * instantiates its pane class and tracks the pane. The frame's executer later calls closeToolPane
 * and deletes the file. The manager listens to each pane it creates and reacts in stateChanged,
 * and it caches a first-use notice flag stored as a row of the user.tool_office table.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * 工具Jar扫描，管理，调度，退出，等操作
 */
public class ToolManager implements ToolListener {

	/**
	 * Created lazily by the synchronized getToolManager; the frame executer in getToolFrame
	 * reaches the manager through this field.
	 */
	private static ToolManager instance;
	private Map<String, ToolInfo> toolInfoMap;
	private List<OBaseToolPane> toolPaneMap;
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private static Logger log = Logger.getLogger(ToolManager.class);
	//支持的文件格式
	private List<String> types = new ArrayList<String>();
	private boolean wordFlag = true;
	private boolean excelFlag = true;
	private boolean pptFlag = true;
	
	/**
	 * 第一次使用文件预览工具提示用户
	 */
	private boolean notified;
	
	/**
	 * 获取数据库工具
	 */
	private static SQLStorageService service;

	/**
	 * Also assigns the static service, which isNotified and the status writers depend on.
	 */
	private ToolManager() {
		toolInfoMap = new HashMap<String, ToolInfo>();
		toolPaneMap = new ArrayList<OBaseToolPane>();
		service = SQLStorageService.getInstance();
	}

	public static synchronized ToolManager getToolManager() {
		if (instance == null) {
			instance = new ToolManager();
		}
		return instance;
	}

	/**
	 * 通过路径获取ToolPane
	 * 
	 * @param path
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public OBaseToolPane getToolPane(String path) throws InstantiationException, IllegalAccessException {

		// A path with no dot at all has no extension and yields null.
		if (path.indexOf(".") < 0) { //文件路径有问题
			log.log(Priority.ERROR, "file path is error!");
			return null;
		}
		// Only the text after the last dot counts. "C:/tmp/a.doc " gives "DOC" after uppercasing
		// and trimming, while "dir.v1/readme" gives "V1/README" and fails the type check.
		String ext = path.substring(path.lastIndexOf(".") + 1);

		ext = ext.toUpperCase().trim();
		if (!types.contains(ext)) { //扩展名不支持
			log.log(Priority.ERROR, "file type is not support!");
			return null;
		}

		// A tool is chosen only when exactly one registered ToolInfo lists the extension; zero or
		// several matches both end in null.
		Collection<ToolInfo> collect = toolInfoMap.values();
		List<ToolInfo> temp = new ArrayList<ToolInfo>();
		for (ToolInfo info : collect) {
			if (info.getExtensions().contains(ext)) {
				temp.add(info);
			}
		}
		
		if (temp.size() <= 0) { //没有对应的扩展名
			log.log(Priority.ERROR, "file type is not support!");
			return null;
		}

		if (temp.size() == 1) {
			try {
				ToolInfo one = temp.get(0);
				String jarPath = one.getProjectJarPath();
				String panePath = one.getPaneClassPath();
				//先将工具Jar加入类路径，再加载面板类
				URL url = new URL(DordeniaConstants.LOCAL_LIB_FILE_URL + jarPath);
				DordeniaUtil.addURL(url);
				Class cls = Class.forName(panePath);
				// newInstance needs an accessible no-argument constructor. InstantiationException
				// and IllegalAccessException propagate to the caller, and a class that is not an
				// OBaseToolPane throws ClassCastException. The caught lookup and URL failures are
				// logged and fall through to null.
				OBaseToolPane pane = (OBaseToolPane) cls.newInstance();
				pane.addToolListener(this);
				addToolInstance(pane);
				return pane;
			} catch (ClassNotFoundException ex) {
				OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
			} catch (MalformedURLException ex) {
				OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
			} catch (IOException ex) {
				OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
			}
		} else if (temp.size() > 1) {
		}
		return null;
	}

	/**
	 * 通过path路径获取到toolpane展示窗口
	 * 
	 * @param path
	 * @return
	 */
	public ONormalFrame getToolFrame(final String path) {
		// Final copies are needed because the anonymous executer and thread read the path after
		// this method returns.
		final String filePath = path;
		try {
			final OBaseToolPane pane = this.getToolPane(path);
			if (pane == null) {
				return null;
			}
			final ToolFrame frame = new ToolFrame();
			OBaseFrameExecuter executer = new OBaseFrameExecuter() {

				public void doBeforeClose() {
					ToolManager.instance.closeToolPane(pane);
				}

				public void doAfterClose() {
					//在Frame被销毁时，删除临时生成的文件
					new Thread(new Runnable() {
						public void run() {
							File f = new File(filePath);
							if (f.exists() && f.isFile()) {
								f.delete();
							}
						}
					}).start();
					;
				}
			};

			frame.setFrameExecuter(executer);
			File f = new File(path);
			String title = f.getName();
			title = OPaintTool.fetchReadStringInArea(title, 900, frame.getFontMetrics(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT")));
			frame.setTitle(title + "  (" + adapter.getGlobalString("ToolManager_ReadOnly") + ")");
			// Only files whose last extension is "is", in any case, get the dedicated size; all
			// others keep the default set in ToolFrame.
			if (path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("is")) {
				frame.setSize(adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_WIDTH"), adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_HEIGHT"));
			}
			// The pane is placed in the frame before openTool runs, so content openTool shows
			// through the pane's show methods goes into a panel already inside the frame.
			frame.setWorkPane(pane);
			pane.openTool(path);
			return frame;
		} catch (InstantiationException ex) {
			OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
		} catch (IllegalAccessException ex) {
			OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
		}
		return null;
	}

	/**
	 * The manager stops listening and untracks the pane before closeTool runs, so events the pane
	 * fires while closing no longer reach stateChanged.
	 */
	public void closeToolPane(OBaseToolPane toolpane) {
		toolpane.removeToolListener(this);
		removeToolInstance(toolpane);
		toolpane.closeTool();
	}

	public ToolInfo getToolInfo(String toolType) {
		if (!toolInfoMap.containsKey(toolType)) {
			return null;
		}
		return toolInfoMap.get(toolType);
	}

	/**
	 * The first ToolInfo registered under an id wins; later calls with the same id are ignored.
	 */
	public void addToolInfo(String id, ToolInfo info) {
		if (!toolInfoMap.containsKey(id)) {
			toolInfoMap.put(id, info);
		}
	}

	private void addToolInstance(OBaseToolPane pane) {
		if (!this.toolPaneMap.contains(pane))
			this.toolPaneMap.add(pane);
	}

	private void removeToolInstance(OBaseToolPane pane) {
		if (this.toolPaneMap.contains(pane))
			this.toolPaneMap.remove(pane);
	}

	/**
	 * Inner frame sized from the default tool dialog dimensions and not iconifiable; getToolFrame
	 * replaces its "Open" title.
	 */
	class ToolFrame extends ONormalFrame {
		public ToolFrame() {
			super("Open", "", false, new boolean[] { false, false, false });
			setSize(adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_WIDTH"), adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_HEIGHT"));
			setIconifiable(false);
		}
	}

	public List<String> getSupportTypes() {
		return types;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list change what getToolPane
	 * accepts.
	 */
	public void setSupportTypes(List<String> types) {
		this.types = types;
	}

	public void stateChanged(ToolEvent event) {
		// The event must carry a non-null toolEvent, since equals is called on it. Of the
		// ToolUtility names, only Zip_DecompressOver triggers any work here.
		String type = event.getToolEvent();
		if (type.equals(ToolUtility.Zip_DoubleClick)) {

		} else if (type.equals(ToolUtility.Zip_DecompressOver)) {//Zip解压完成事件，完成后尝试为文件路径里的文件打开相应的编辑器
			String path = event.getPath();
			try {
				// The pane getToolPane builds and registers for the decompressed path is closed
				// again, so it is not left tracked.
				OBaseToolPane pane = this.getToolPane(path);
				if (pane != null) {
					this.closeToolPane(pane);
				}
			} catch (InstantiationException ex) {
				OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
			} catch (IllegalAccessException ex) {
				OriLog.getLogger(ToolManager.class).error("get tool editor failed", ex);
			}
		} else if (type.equals(ToolUtility.Zip_UpdateState)) {

		} else if (type.equals(ToolUtility.Office_Unknown)) {

		} else if (type.equals(ToolUtility.Pdf_Unknown)) {

		} else if (type.equals(ToolUtility.Image_Unknown)) {

		}

	}

	public boolean isExcelFlag() {
		return excelFlag;
	}

	public void setExcelFlag(boolean excelFlag) {
		this.excelFlag = excelFlag;
	}

	public boolean isPptFlag() {
		return pptFlag;
	}

	public void setPptFlag(boolean pptFlag) {
		this.pptFlag = pptFlag;
	}

	public boolean isWordFlag() {
		return wordFlag;
	}

	public void setWordFlag(boolean wordFlag) {
		this.wordFlag = wordFlag;
	}
	
	/**
	 * A cached true is returned without a query. Otherwise the first row with dispname 'office'
	 * decides, and status 1 means the notice was already given. With no row, one with status 0 is
	 * inserted and false returned. A returncode other than 1 leaves the cached value as the
	 * result, so a false flag is re-queried on every call.
	 */
	public boolean isNotified() {
		if(this.notified){
			return notified;
		}
		JSONObject queryRet = service.query("user.tool_office", "*", "dispname='office'", null);
		if(queryRet.optInt("returncode") == 1){
			JSONArray array = queryRet.optJSONArray("result");
			if(array.length() > 0){
				try{
					JSONObject obj = array.getJSONObject(0);
					int i = obj.getInt("status");
					if(i == 1){
						this.notified = true;
					}else{
						this.notified = false;
					}
				}catch(JSONException ex){
					log.error("get office notified status error");
				}
			}else{
				//插入
				insertStatus(false);
				this.notified = false;
			}
		}
		return notified;
	}
	
	/**
	 * Writes a row with tid 1, the key updateStatus later targets, storing status as "1" or "0".
	 */
	private void insertStatus(boolean notified){
		try {
			JSONObject obj = new JSONObject();
			obj.put("tid", "1");
			obj.put("dispName", "office");
			if (notified) {
				obj.put("status", "1");
			} else {
				obj.put("status", "0");
			}
			JSONObject result = service.insert("user.tool_office", obj);
			if(result.optInt("returncode") != 1){
				log.error("insert tool_office error!");
			}
		} catch (JSONException ex) {
			log.error("office insert status error!",ex);
		}
	}
	
	private void updateStatus(boolean notified) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("tid", "1");
			obj.put("dispName", "office");
			if (notified) {
				obj.put("status", "1");
			} else {
				obj.put("status", "0");
			}
			JSONObject result = service.update("user.tool_office", obj, "tid=1");
			if (result.optInt("returncode") != 1) {
				log.error("update tool_office error!");
			}
		} catch (JSONException ex) {
			log.error("office update status error!", ex);
		}
	}

	/**
	 * The cached flag changes even when the database update fails, since updateStatus only logs
	 * that failure.
	 */
	public void setNotified(boolean notified) {
		updateStatus(notified);
		this.notified = notified;
	}
}
