/*
 * Keeps one shared registry that maps file extensions to viewer panes loaded from jars, and opens
 * a file in a read-only frame while tracking the panes that are open. getToolPane checks the
 * extension against the supported types, finds the single ToolInfo that claims it, loads its pane
 * class and registers this manager as its listener. getToolFrame wraps that pane in a ToolFrame
 * whose close hooks untrack the pane and then delete the file. setSupportTypes and addToolInfo
 * must be called first, or no pane is ever returned. A background AutoSave thread started by the
 * constructor saves registered items, and an office notified flag is cached here and stored in the
 * fw.tool_office table.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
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

public class ToolManager implements ToolListener {
	private static ToolManager instance;
	private Map<String, ToolInfo> toolInfoMap;
	/**
	 * Panes handed out by getToolPane and not yet closed, with no duplicates.
	 */
	private List<OBaseToolPane> toolPaneMap;
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private static Logger log = Logger.getLogger(ToolManager.class);
	/**
	 * Extensions accepted by getToolPane; they must be upper case, because the extension is
	 * upper-cased before the lookup.
	 */
	private List<String> types = new ArrayList<String>();
	protected static Logger logger = OriLog.getLogger(ToolManager.class);
	private boolean wordFlag = true, excelFlag = true, pptFlag = true;
	private AutoSave autoSaveThread;
	/**
	 * Cached flag; once it is true, isNotified stops querying the table.
	 */
	private boolean notified;
	private String DB_TABLE = "fw.tool_office";
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);


	/**
	 * Runs once because getToolManager creates the single instance, so only one autosave thread is
	 * ever started here.
	 */
	private ToolManager() {
		toolInfoMap = new HashMap<String, ToolInfo>();
		toolPaneMap = new ArrayList<OBaseToolPane>();
		autoSaveThread = new AutoSave();
		autoSaveThread.setName("toolmanager-autosavethread");
		log.info("toolManager start autosave thread");
		autoSaveThread.start();
	}

	public static synchronized ToolManager getToolManager() {
		if (instance == null) {
			instance = new ToolManager();
		}

		return instance;
	}

	/**
	 * Returns null on every failure instead of throwing. For example, "C:/docs/Report.docx " gives
	 * ext "DOCX" and must appear in types. Exactly one ToolInfo may list it; with none, or with
	 * two or more, the result is null.
	 */
	public OBaseToolPane getToolPane(String path) throws InstantiationException, IllegalAccessException {
		if(path.indexOf(".") < 0){
			log.log(Priority.ERROR, "file path is error!");
			return null;
		}
		String ext = path.substring(path.lastIndexOf(".") + 1);
		ext = ext.toUpperCase().trim();
		if (!types.contains(ext)) {
			log.log(Priority.ERROR, "file type is not support!");
			return null;
		}
		Collection<ToolInfo> collect = toolInfoMap.values();
		List<ToolInfo> temp = new ArrayList<ToolInfo>();
		for (ToolInfo info : collect) {
			if (info.getExtensions().contains(ext))
				temp.add(info);
		}
		if (temp.size() <= 0) {
			log.log(Priority.ERROR, "file type is not support!");
			return null;
		} else if (temp.size() == 1) {
			try {
				ToolInfo one = temp.get(0);
				String jarPath = one.getProjectJarPath();
				String panePath = one.getPaneClassPath();
				// The tool's jar is added through DordeniaUtil.addURL before Class.forName, so the
				// pane class can be resolved from that jar.
				URL url = new URL(DordeniaConstants.LOCAL_LIB_FILE_URL + jarPath);
				DordeniaUtil.addURL(url);

				Class cls = Class.forName(panePath);
				OBaseToolPane pane = (OBaseToolPane) cls.newInstance();
				// Registering the listener and tracking the pane are undone together in
				// closeToolPane.
				pane.addToolListener(this);
				addToolInstance(pane);
				return pane;

			} catch (final ClassNotFoundException e) {
				OriLog.getLogger(ToolManager.class).error("get tool editor failed", e);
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
	 * Builds the frame and calls openTool last, after the pane is already the frame's work pane.
	 * Exceptions are logged, and null is returned.
	 */
	public ONormalFrame getToolFrame(String path) {
		final String p = path;
		try {
			final OBaseToolPane pane = this.getToolPane(path);
			if (pane == null)
				return null;
			ToolFrame frame = new ToolFrame();
			OBaseFrameExecuter executer = new OBaseFrameExecuter() {

				// Untracks and closes the pane while the frame is still open.
				public void doBeforeClose() {

					ToolManager.getToolManager().closeToolPane(pane);
				}

				public void doAfterClose() {
					// The file at the given path is deleted on a separate thread once the frame
					// has closed, so the opened file is treated as a temporary copy.
					new Thread(new Runnable() {

						public void run() {
							File f = new File(p);
							if (f.exists() && f.isFile())
								f.delete();

						}
					}).start();

				}

			};
			frame.setFrameExecuter(executer);
			File f = new File(path);
			String title = f.getName();
			// Uses the name returned by OPaintTool.fetchReadStringInArea for the file name with a
			// width of 900 and the subject font's metrics.
			title = OPaintTool.fetchReadStringInArea(title, 900, frame
					.getFontMetrics(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT")));
			frame.setTitle(title+"  ("+adapter.getGlobalString("ToolManager_ReadOnly")+")");
			// The "is" extension, in any case, overrides the default ToolFrame size.
			if(path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("is")){
				frame.setSize(
						adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_WIDTH"),
						adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_HEIGHT"));
			}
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
	 * Detaches the listener and untracks the pane before telling it to close.
	 */
	public void closeToolPane(OBaseToolPane toolpane) {
		toolpane.removeToolListener(this);
		this.removeToolInstance(toolpane);
		toolpane.closeTool();

	}

	public ToolInfo getToolInfo(String toolType) {
		if (!toolInfoMap.containsKey(toolType))
			return null;
		return toolInfoMap.get(toolType);
	}

	/**
	 * The first registration for an id wins, and later ones with the same id are ignored.
	 */
	public void addToolInfo(String id, ToolInfo info) {
		if (!toolInfoMap.containsKey(id))
			toolInfoMap.put(id, info);
	}

	private void addToolInstance(OBaseToolPane pane) {
		if (!toolPaneMap.contains(pane))
			toolPaneMap.add(pane);
	}

	private void removeToolInstance(OBaseToolPane pane) {
		if (toolPaneMap.contains(pane))
			toolPaneMap.remove(pane);
	}

	public List<String> getSupportTypes() {
		return types;
	}

	/**
	 * Stores the caller's list itself, and getSupportTypes returns that same list.
	 */
	public void setSupportTypes(List<String> types) {
		this.types = types;
	}

	/**
	 * Only Zip_DecompressOver acts; the other event types are accepted and ignored.
	 */
	public void stateChanged(ToolEvent e) {
		String type = e.getToolEvent();
		if (type.equals(ToolUtility.Zip_DoubleClick)) {

		} else if (type.equals(ToolUtility.Zip_DecompressOver)) {
			String path = e.getPath();
			try {
				// The pane for the decompressed file is created, then closed again, so it is not
				// left tracked.
				OBaseToolPane pane = getToolPane(path);
				if (pane != null)
					closeToolPane(pane);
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
	 * Reads the single row with dispname 'office'; a status of 1 means notified. If the query's
	 * returncode is not 1, or the row can't be parsed, the cached value is returned unchanged. If
	 * the table has no row, one is inserted with status 0.
	 */
	public boolean isNotified() {
		if(notified)
			return notified;
		JSONObject queryRet = sqlService.query(DB_TABLE, "*", "dispname='office'", null);
		if(queryRet.optInt("returncode")==1){
			JSONArray array = queryRet.optJSONArray("result");
			if(array.length()>0){
				try {
					JSONObject obj = array.getJSONObject(0);
					int i = obj.getInt("status");
					if(i==1)
						notified = true;
					else
						notified = false;
				} catch (JSONException ex) {
					log.error("get office notified status error");
				}
				
			}else{
				insertStatus(false);
				notified = false;
			}
		}
		return notified;
	}
	
	/**
	 * tid and status are stored as the strings "1" and "0", the same layout that updateStatus
	 * writes to the row with tid=1.
	 */
	private void insertStatus(boolean notified){
		try {
			JSONObject obj = new JSONObject();
			obj.put("tid", "1");
			obj.put("dispname", "office");
			if(notified)
				obj.put("status", "1");
			else
				obj.put("status", "0");
			JSONObject result = sqlService.insert(DB_TABLE, obj);
			if(result.optInt("returncode")!=1){
				log.error("insert tool_office error!");
			}
		} catch (JSONException ex) {
			log.error("office insert status error!",ex);
		}
	}
	
	private void updateStatus(boolean notified){
		try {
			JSONObject obj = new JSONObject();
			obj.put("tid", "1");
			obj.put("dispname", "office");
			if(notified)
				obj.put("status", "1");
			else
				obj.put("status", "0");
			JSONObject result = sqlService.update(DB_TABLE, obj, "tid=1");
			if(result.optInt("returncode")!=1){
				log.error("update tool_office error!");
			}
		} catch (JSONException ex) {
			log.error("office update status error!",ex);
		}
	}

	/**
	 * The field is set even when the database update fails, since updateStatus only logs failures.
	 */
	public void setNotified(boolean notified) {
		updateStatus(notified);
		this.notified = notified;
	}
	
	/**
	 * Default frame for getToolFrame; the "Open" title is replaced there with the file name and a
	 * read-only note.
	 */
	class ToolFrame extends ONormalFrame {
		public ToolFrame() {
			super("Open", "", false, new boolean[3]);
			setSize(adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_WIDTH"),
					adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_DEFAULT_HEIGHT"));
			setIconifiable(false);
		}
	}
	
	public void addAutoSave(AutoSaveSupport ass){
		autoSaveThread.addAutoSave(ass);
	}
	
	public void removeAutoSave(AutoSaveSupport ass){
		autoSaveThread.removeAutoSave(ass);
	}
	
	public void closeAutoSaveThread(){
		autoSaveThread.closeAutoSaveThread();
	}
	
	/**
	 * Every 3 minutes (180000 ms), calls autoSave on each registered item that reports support.
	 * With an empty list it waits on the lock until addAutoSave notifies. Exceptions, including
	 * interruption, are swallowed and the loop continues. An exception from one item is logged
	 * and the rest of that round continues.
	 */
	class AutoSave extends Thread{
		
		List<AutoSaveSupport> lists = new ArrayList<AutoSaveSupport>();
		private volatile boolean start = true;
		private final Object lock = new Object();
		
		/**
		 * The start flag is checked only at the top of the loop, so a thread woken from its sleep
		 * after closeAutoSaveThread still runs that round. After wait returns, continue goes back
		 * to the sleep, so a new item is first saved at least 3 minutes after it was added.
		 */
		public void run(){
			while(start){
				try{
					Thread.sleep(3*60*1000); // 3 minute
					synchronized(lock){
						if(lists.isEmpty()){
							if(start)
								lock.wait();
							continue;
						}
						for(AutoSaveSupport ass:lists){
							try{
								if(ass.isAutoSaveSupport())
									ass.autoSave();
							}catch(Exception ex){
								log.error("autosave failed", ex);
							}
						}
					}
				}catch(Exception ex){
					
				}
			}
		}
		
		/**
		 * The duplicate check runs before the lock is taken, and notify wakes a thread waiting on
		 * an empty list.
		 */
		public void addAutoSave(AutoSaveSupport ass){
			if(lists.contains(ass))
				return;
			synchronized(lock){
				lists.add(ass);
				lock.notify();
			}
		}
		
		public void removeAutoSave(AutoSaveSupport ass){
			synchronized(lock){
				lists.remove(ass);
			}
		}
		
		/**
		 * Clears the flag and notifies under the lock, so a thread waiting on an empty list wakes
		 * and leaves the loop.
		 */
		public void closeAutoSaveThread(){
			synchronized(lock){
				start = false;
				lock.notify();
			}
		}
		
	}

}
