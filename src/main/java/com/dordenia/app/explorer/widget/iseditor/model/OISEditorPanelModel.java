/*
 * Holds the state behind an info-snippet editor panel: the snippet and its template ids, the
 * layout sizes, the frame state, the editable flag and the temp files it creates. Listeners
 * registered here are told of changes through fireISEditorModelChanged. startInitUnstrucData
 * prepares the unstructured document on a worker thread, either copied from the template resource
 * or created empty. It stores the document on both the snippet and this model, records its path as
 * a temp file, and fires an event with code 4. Before it is called, infoSnippet and fileType must
 * be set. deleteTempFile later removes the recorded files and makes addTempFile delete any path
 * that arrives afterwards.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.TemplateResource;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OISEditorPanelModel {

	public enum FrameState {
		MAX, RESET
	}

	/**
	 * Must be non-null before startInitUnstrucData runs, because the worker reads its template and
	 * writes its unstruData.
	 */
	InfoSnippet infoSnippet;
	Map<String, InfoSnippet> mapInfoSnippet;
	Istemplate isTempLate;
	String isid;
	String tpid;
	List<String> listIsid;
	List<InfoSnippet> listInfoSnippet;
	Map<String, String> mapTpids;
	String topic;

	OISEditorFactory.OISEditorType editorType;
	String path;
	Percnode percnode;
	String switchPath;

	String fileType;
	UnstruData unstructData;// 非结构数据
	String unstructFilePath;// 非结构数据文件位置
	int returncode;
	String returnmsg;
	String frameTitle;

	int widthWorkPanel;
	int heightWorkPanel;
	int space;
	int heightComp;
	int heightFuncPanel;
	int widthFunButton;

	List<String> listTempFiles;// 每次创建的临时文件

	/**
	 * Set by deleteTempFile and never reset here; once it is true, addTempFile deletes new paths
	 * instead of recording them.
	 */
	boolean tempFilesDeleted;

	boolean editable;

	FrameState frameState;

	UIAdapterUtil adapter;

	Logger log = OriLog.getLogger(this.getClass());

	/**
	 * Notified by fireISEditorModelChanged, which can run on the worker thread started by
	 * startInitUnstrucData.
	 */
	List<ISEditorModelChangeListener> editorModelChangeListeners;

	/**
	 * Reads four sizes from the adapter by key. The work panel width and height stay 0 until their
	 * setters are called, the frame starts in RESET, and the panel starts editable.
	 */
	public OISEditorPanelModel() {
		super();
		adapter = UIAdapterUtil.getInstance();
		this.editorModelChangeListeners = new ArrayList<ISEditorModelChangeListener>();
		space = adapter.getGlobalBaseSize("SPACING");
		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		heightFuncPanel = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
		widthFunButton = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		this.frameState = FrameState.RESET;
		this.listIsid = new ArrayList<String>();
		this.listInfoSnippet = new ArrayList<InfoSnippet>();
		this.mapInfoSnippet = new HashMap<String, InfoSnippet>();
		this.mapTpids = new HashMap<String, String>();
		this.listTempFiles = new ArrayList<String>();
		editable = true;
	}

	public void addISEditorModelChangeListener(ISEditorModelChangeListener listener) {
		editorModelChangeListeners.add(listener);
	}

	public void removeISEditorModelChangeListener(ISEditorModelChangeListener listener) {
		editorModelChangeListeners.remove(listener);
	}

	public void removeAllISEditorModelChangeListener() {
		editorModelChangeListeners.clear();
	}

	/**
	 * Walks the list from last to first, so listeners run in reverse order of registration. A
	 * listener that removes itself during dispatch does not shift the ones still to be called.
	 */
	public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {
		int i = editorModelChangeListeners.size();
		while (--i >= 0) {
			(editorModelChangeListeners.get(i)).fireISEditorModelChanged(e);
		}
	}

	/**
	 * When the template disables unstructured data, event 4 fires at once on the caller's thread.
	 * Otherwise the same event fires later from the worker thread, so callers must handle both
	 * cases.
	 */
	public void startInitUnstrucData() {
		boolean isenable = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
		if (!isenable) {
			fireISEditorModelChanged(new ISEditorModelChangeEvent(4, this));
			return;
		}
		InitUnstrucDataThread initUnstrucData = new InitUnstrucDataThread();
		initUnstrucData.setName("InitUnstrucDataWholeCreateThread");
		initUnstrucData.start();
	}

	/**
	 * Reads fileType and infoSnippet from the enclosing model, and writes to it, without locking.
	 */
	class InitUnstrucDataThread extends Thread {

		@Override
		public void run() {
			log.info("Start InitUnstrucDataWholeCreateThread");
			// A substring test against the comma-separated list. Other file types skip document
			// preparation but still reach the final event.
			if ("html,word,excel,ppt".contains(fileType.toString())) {
				// The temp directory must exist before a template resource can be copied into it.
				File dir = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
				if (!dir.exists())
					dir.mkdirs();
				TemplateResource templateResource = infoSnippet.getIstemplate().getTemplateResource();
				// With no resource, or one that has no pre-resource, the editor starts from a new
				// empty document.
				if (templateResource == null || !templateResource.isHasPreResource()) {
					UnstruData unstrudata = new UnstruData();
					log.info("Create a empty Document,filetype:" + fileType.toString());
					unstrudata.setPath(OISEditorTool.createNewDocument(fileType.toString()));
					infoSnippet.setUnstruData(unstrudata);
					setUnstructData(unstrudata);
					// Recording the path lets deleteTempFile remove the document when the editor
					// closes.
					addTempFile(unstrudata.getPath());
					// Returns early to avoid the second event fired at the end of run.
					fireISEditorModelChanged(new ISEditorModelChangeEvent(4, OISEditorPanelModel.this));
					return;
				}
				String resourceName = templateResource.getComment();
				// The extension of the resource comment is mapped to a file type name, which is
				// then compared with the editor's fileType.
				String fileTypeByName = FileHelper.getFileTypeByName(OFileTool.getExtensionName(resourceName));
				// the template resource does not match the editor's file type: start from an empty document
				if (fileTypeByName == null || !fileTypeByName.equals(fileType.toString())) {
					UnstruData unstrudata = new UnstruData();
					log.info("Create a empty Document,filetype:" + fileType.toString());
					unstrudata.setPath(OISEditorTool.createNewDocument(fileType.toString()));
					infoSnippet.setUnstruData(unstrudata);
					setUnstructData(unstrudata);
					addTempFile(unstrudata.getPath());
					fireISEditorModelChanged(new ISEditorModelChangeEvent(4, OISEditorPanelModel.this));
					return;
				}
				// The name is the current millisecond count plus the resource type, so 12345 and
				// "doc" give the temp directory followed by "12345.doc".
				String temFilepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis()) + "." + templateResource.getResorceType();
				UnstruData unstrudata = new UnstruData();
				boolean success = OISEditorProcessor.loadTemplateResource(infoSnippet.getIstemplate().getId(), temFilepath);
				if (success) {
					log.info("Create templateResource document success,filetype:" + fileType.toString());
					unstrudata.setPath(temFilepath);
				} else {
					log.info("Create a empty Document,filetype:" + fileType.toString());
					unstrudata.setPath(OISEditorTool.createNewDocument(fileType.toString()));
				}
				infoSnippet.setUnstruData(unstrudata);
				setUnstructData(unstrudata);
				// Both the copied resource and the fallback are temp files, whichever path was
				// taken.
				addTempFile(unstrudata.getPath());
			}
			log.info("Completed InitUnstrucDataWholeCreateThread,fire page paint");
			// Fires once for the template-resource branch and once for file types outside the
			// list.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(4, OISEditorPanelModel.this));
		}
	}

	public FrameState getFrameState() {
		return frameState;
	}

	public void setFrameState(FrameState frameState) {
		this.frameState = frameState;
	}

	public int getHeightWorkPanel() {
		return heightWorkPanel;
	}

	public void setHeightWorkPanel(int heightWorkPanel) {
		this.heightWorkPanel = heightWorkPanel;
	}

	public int getReturncode() {
		return returncode;
	}

	public void setReturncode(int returncode) {
		this.returncode = returncode;
	}

	public String getReturnmsg() {
		return returnmsg;
	}

	public void setReturnmsg(String returnmsg) {
		this.returnmsg = returnmsg;
	}

	public InfoSnippet getInfoSnippet() {
		return infoSnippet;
	}

	public void setInfoSnippet(InfoSnippet infoSnippet) {
		this.infoSnippet = infoSnippet;
	}

	public Percnode getPercnode() {
		return percnode;
	}

	public void setPercnode(Percnode percnode) {
		this.percnode = percnode;
	}

	public Map<String, InfoSnippet> getMapInfoSnippet() {
		return mapInfoSnippet;
	}

	public void setMapInfoSnippet(Map<String, InfoSnippet> mapInfoSnippet) {
		this.mapInfoSnippet = mapInfoSnippet;
	}

	public List<String> getListIsid() {
		return listIsid;
	}

	public void setListIsid(List<String> listIsid) {
		this.listIsid = listIsid;
	}

	public Map<String, String> getMapTpids() {
		return mapTpids;
	}

	public void setMapTpids(Map<String, String> mapTpids) {
		this.mapTpids = mapTpids;
	}

	public Istemplate getIsTempLate() {
		return isTempLate;
	}

	public void setIsTempLate(Istemplate isTempLate) {
		this.isTempLate = isTempLate;
	}

	public int getWidthWorkPanel() {
		return widthWorkPanel;
	}

	public void setWidthWorkPanel(int widthWorkPanel) {
		this.widthWorkPanel = widthWorkPanel;
	}

	public String getIsid() {
		return isid;
	}

	public void setIsid(String isid) {
		this.isid = isid;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getFrameTitle() {
		return frameTitle;
	}

	public void setFrameTitle(String frameTitle) {
		this.frameTitle = frameTitle;
	}

	public OISEditorFactory.OISEditorType getEditorType() {
		return editorType;
	}

	public void setEditorType(OISEditorFactory.OISEditorType editorType) {
		this.editorType = editorType;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public UnstruData getUnstructData() {
		return unstructData;
	}

	public void setUnstructData(UnstruData unstructData) {
		this.unstructData = unstructData;
	}

	public String getUnstructFilePath() {
		return unstructFilePath;
	}

	public void setUnstructFilePath(String unstructFilePath) {
		this.unstructFilePath = unstructFilePath;
	}

	public int getHeightComp() {
		return heightComp;
	}

	public void setHeightComp(int heightComp) {
		this.heightComp = heightComp;
	}

	public int getHeightFuncPanel() {
		return heightFuncPanel;
	}

	public void setHeightFuncPanel(int heightFuncPanel) {
		this.heightFuncPanel = heightFuncPanel;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getWidthFunButton() {
		return widthFunButton;
	}

	public void setWidthFunButton(int widthFunButton) {
		this.widthFunButton = widthFunButton;
	}

	public List<String> getListTempFiles() {
		return listTempFiles;
	}

	public void setListTempFiles(List<String> listTempFiles) {
		this.listTempFiles = listTempFiles;
	}

	public String getSwitchPath() {
		return switchPath;
	}

	public void setSwitchPath(String switchPath) {
		this.switchPath = switchPath;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * 用从地址中提取的地市替换当前信息的地市和区县
	 */
	public void replaceCity(JSONObject cityObj) {
		// Overwrites the "city" and "district" entries of the snippet's main structure with the
		// values from cityObj.
		getInfoSnippet().getMainstruct().put("city", cityObj.optString("city"));
		getInfoSnippet().getMainstruct().put("district", cityObj.optString("district"));
	}

	/**
	 * 在线程池中删除临时文件，不阻塞界面
	 */
	public void deleteTempFileAsync() {
		// Runs the synchronized deleteTempFile on the shared pool, so the caller does not wait on
		// file I/O.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
			    deleteTempFile();
			}
		});
	}

	/**
	 * The flag check and the list add happen under the same lock as deleteTempFile. So each path
	 * is either recorded before cleanup runs, or deleted here.
	 */
	void addTempFile(String tempfilepath) {
		synchronized (this) {
			if (!tempFilesDeleted) {
				listTempFiles.add(tempfilepath);
				return;
			}
		}
		// The deletion happens outside the lock. A worker that finishes after the editor was
		// cleaned up still removes its own file.
		if (tempfilepath != null && new File(tempfilepath).exists())
			OFileTool.deleteFile(tempfilepath);
	}

	public synchronized void deleteTempFile() {
		// The flag is set before the empty check, so later paths are deleted directly even when
		// nothing had been recorded yet.
		tempFilesDeleted = true;
		if (listTempFiles == null || listTempFiles.isEmpty())
			return;
		boolean delete = false;
		// The list is not cleared. A second call visits the same paths, but the existence check
		// skips those already removed.
		for (int i = 0; i < listTempFiles.size(); i++) {
			String tempfilepath = listTempFiles.get(i);
			if (tempfilepath != null && !tempfilepath.isEmpty()) {
				File tempfile = new File(tempfilepath);
				// Entries that are already gone are skipped without logging.
				if (tempfile == null || !tempfile.exists()) {
					continue;
				}
				delete = false;
				// A directory entry is removed as a whole, while a plain file is deleted on its
				// own, and the result of each is logged.
				if (tempfile.isDirectory()) {
					delete = OFileTool.deleteDirectory(tempfilepath);
				} else {
					delete = OFileTool.deleteFile(tempfilepath);
				}
				log.info("Before Close OISEditor Delete temp file:" + tempfilepath + ",isDeleted:" + delete);
			}
		}
	}
}
