/*
 * Holds the shared state of an info-snippet editor panel: the snippet or snippets being edited,
 * their template, layout sizes read from the UI adapter, a result code and message, and the
 * temporary files made while editing. Views register ISEditorModelChangeListener objects and are
 * told of changes through fireISEditorModelChanged. Once infoSnippet and fileType are set,
 * startInitUnstrucData either fires event 4 at once or starts InitUnstrucDataThread. That thread
 * prepares a working document, stores it as unstructData and in listTempFiles, then fires event 4.
 * deleteTempFile later removes each recorded path that still exists.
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
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * panel editor model的基类
 */
public class OISEditorPanelModel  {
	/**
	 * Size state of the editor frame; the constructor starts every model in RESET.
	 */
	public enum FrameState{
		MAX,RESET;
	}
	
	/**
	 * Built from getClass(), so an instance of a subclass such as OISEditorFreeModel logs under
	 * the subclass name rather than this one.
	 */
	Logger	log            = OriLog.getLogger(getClass());
	
	/********************************************
	 * 和infosnippet相关的属性
	 ********************************************/
	/**
	 * 初始定义传进来的业务数据,编辑单条记录内容的主roleid
	 */
	String						isid;
	/**
	 * 模版id
	 */
	String						tpid;
	/**
	 * 编辑单条记录的主主题
	 */
	String						topic;
	/**
	 * 编辑单条记录的参考infosnippet路径
	 * 如果多条记录，将不使用
	 */
	String						path;
	/**
	 * 编辑单条记录/pdf的参考infosnippet
	 * 此infosnippet既有isajig模式，也有单纯pdf模式
	 */
	InfoSnippet				infoSnippet;
	/**
	 * 编辑多条记录的参考infosnippet信息列表
	 */
	List<String>		listIsid;
	/**
	 * 编辑多条记录的参考infosnippet列表
	 */
	List<InfoSnippet>			listInfoSnippet;
	/**
	 * 编辑多条记录的参考infosnippet列表，key为isid
	 */
	Map<String,InfoSnippet>			mapInfoSnippet;
	/**
	 * 编辑多条记录的参考infosnippet列表，key为isid,value为tpid
	 */
	Map<String,String>		mapTpids;
	/**
	 * 编辑单条记录的参考template
	 */
	Istemplate					isTempLate;
	/**
	 *  绑定的percnode
	 */
	Percnode					percnode;	
	/**
	 * 当前的编辑器类型
	 */
	OISEditorFactory.OISEditorType 				editorType;
	/**
	 * 编辑器的标题
	 */
	String 						frameTitle;
	/**
	 * 编辑框的路径
	 */
	String                        switchPath;
	
	/**********************************************
	 * 和切换panel编辑器相关的变量
	 **********************************************/
	
	/**
	 * 切换的文件类型
	 */
	String 						fileType;
	/**
	 * 非结构化数据文件对象
	 */
	UnstruData 				unstructData;//最多同时只存在一个
	/**
	 * 非结构化数据文件的全路径
	 */
	String 						unstructFilePath;
	
	/*********************************************
	 * 和尺寸相关的变量
	 ********************************************/
	/**
	 * 程序启动后内部面板宽度
	 */
	int						widthWorkPanel;
	/**
	 * 程序启动后内部面板高度
	 */
	int						heightWorkPanel;
	/**
	 * 界面的空格
	 */
	int                       space;
	/**
	 * 界面里面组件的高度
	 */
	int                      heightComp;
	/**
	 * 功能按钮区域的高度
	 */
	int           heightFuncPanel;
	
	int               widthFunButton;
	/**
	 * Paths of the working documents created by InitUnstrucDataThread; deleteTempFile walks this
	 * list, and nothing in this class removes entries from it.
	 */
	List<String> listTempFiles;
	/**
	 * 返回值代码
	 * <br>1:成功
	 * <br>-1:初始化底层错误
	 */
	int							returncode;
	/**
	 * 返回值信息
	 */
	String						returnmsg;
	
	/**
	 * Current MAX or RESET state of the frame; the constructor sets RESET.
	 */
	FrameState frameState;
	/**
	 * 是否可编辑
	 * true 可编辑
	 * false 不可编辑
	 */
	boolean editable;
	
	/**
	 * 由model绑定监听器，当model中的值改变时，通过此属性集合进行同步
	 */
	List<ISEditorModelChangeListener> editorModelChangeListeners;
	
	/**
	 * ui工具
	 */
	UIAdapterUtil adapter;

	/**
	 * Reads the spacing and size constants from the shared UIAdapterUtil by key and creates empty
	 * collections, so the list and map getters return non-null values until a setter replaces
	 * them; new models start editable.
	 */
	public OISEditorPanelModel(){
		adapter = UIAdapterUtil.getInstance();
		editorModelChangeListeners=new ArrayList<ISEditorModelChangeListener>();
		space = adapter.getGlobalBaseSize("SPACING");
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        heightFuncPanel = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        widthFunButton = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        frameState=FrameState.RESET;
        listIsid=new ArrayList<>();
        listInfoSnippet=new ArrayList<>();
        mapInfoSnippet=new HashMap<>();
        mapTpids=new HashMap<>();
        listTempFiles=new ArrayList<String>();
        editable = true;
    }
	
	/*************************************
	 *编辑日志信息发生改变对外事件处理
	 *************************************/
	
	/**
	 * 添加编辑器事件监听器
	 * @param listener 编辑器事件监听器
	 */
	public void addISEditorModelChangeListener(ISEditorModelChangeListener listener){
		// The list allows duplicates, so a listener added twice is notified twice per event.
		editorModelChangeListeners.add(listener);
	}
	/**
	 * 删除编辑器事件监听器
	 * @param listener 编辑器事件监听器
	 */
	public void removeISEditorModelChangeListener(ISEditorModelChangeListener listener){
		// Removes only the first entry equal to the listener, so one added twice still gets events
		// after one removal.
		editorModelChangeListeners.remove(listener);
	}
	/**
	 * 删除所有编辑器事件监听器
	 */
	public void removeAllISEditorModelChangeListener(){
		editorModelChangeListeners.clear();
	}
	
	/**
	 *  按添加的逆序通知当前编辑器所添加的模型变化监听器
	 * @param event 模型变化事件
	 */
	public void fireISEditorModelChanged(ISEditorModelChangeEvent event){
		// Walks backwards, so the listener added last hears first; a listener that removes itself
		// during its call does not shift any index the loop has still to visit.
		for(int i=editorModelChangeListeners.size()-1;i>=0;i--){
			editorModelChangeListeners.get(i).fireISEditorModelChanged(event);
		}
	}
	
	
	/**
	 * 
	 * 开始初始化非结构化数据类信息
	 * <br>模板不支持非结构化数据时直接通知重绘，否则在线程中初始化
	 */
	public void startInitUnstrucData()
	{
		// infoSnippet must already be set, since its template is read here; when that template
		// does not enable unstructured data no thread starts and listeners get event 4 on the
		// caller's thread.
		if(!InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())){
			fireISEditorModelChanged(new ISEditorModelChangeEvent(4, this));
			return;
		}
			
		// A new thread is started on each call, and the listeners it notifies are called on that
		// thread, not on the caller's.
		InitUnstrucDataThread initUnstrucData = new InitUnstrucDataThread();
		initUnstrucData.setName("InitUnstrucDataWholeCreateThread");
		initUnstrucData.start();
	}
	
	/**
	 * 初始化非结构化数据
	 */
	class InitUnstrucDataThread extends Thread{
		
		/**
		 * Each path through this method that returns normally fires event 4 exactly once, whether
		 * a document was created, loaded or skipped.
		 */
		public void run() {
			log.info("Start InitUnstrucDataWholeCreateThread");
			// File types outside the tool manager's enabled edit types skip all preparation and go
			// straight to the final event.
			if(ToolManager.getToolManager().getEnableEditTypes().contains(fileType)){
				// An image list gets no working document; only the event is fired.
				if(fileType.equals("imglist")){
					fireISEditorModelChanged(new ISEditorModelChangeEvent(4, OISEditorPanelModel.this));
					return;
				}
				
				String defaultpath=DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA;
				File folder=new File(defaultpath);
				// Created on demand because the template resource is copied into this folder
				// further down.
				if(!folder.exists())
					folder.mkdirs();
				
				TemplateResource templateResource = infoSnippet.getIstemplate().getTemplateResource();
				// With no template resource, or one without a preset resource, a blank document of
				// fileType is created instead.
				if(templateResource == null || !templateResource.isHasPreResource()){
					UnstruData unstrudata=new UnstruData();						
					log.info("Create a empty Document,filetype:"+fileType);
					unstrudata.setPath(OISEditorTool.createNewDocument(fileType));
					// The new document is attached both to the snippet and to this model, and its
					// path is recorded so deleteTempFile can remove it later.
					infoSnippet.setUnstruData(unstrudata);
					
					setUnstructData(unstrudata);
					
					listTempFiles.add(unstrudata.getPath());
					
					fireISEditorModelChanged(new ISEditorModelChangeEvent(4, OISEditorPanelModel.this));
					return;
				}
				
				String path = templateResource.getComment();
				// The resource's file type comes from the extension of the name kept in its
				// comment; the resource is used only when that type equals fileType.
				String type = FileHelper.getFileTypeByName(OFileTool.getExtensionName(path));
				// 模板资源的类型与当前文件类型不一致时，新建空文档
				if(type == null || !type.equals(fileType)){
					UnstruData unstrudata=new UnstruData();						
					log.info("Create a empty Document,filetype:"+fileType);
					unstrudata.setPath(OISEditorTool.createNewDocument(fileType));
					infoSnippet.setUnstruData(unstrudata);
					
					setUnstructData(unstrudata);
					
					listTempFiles.add(unstrudata.getPath());
					
					fireISEditorModelChanged(new ISEditorModelChangeEvent(4, OISEditorPanelModel.this));
					return;
					
				}
				
				// Names the copy by the current time in milliseconds plus the resource type, e.g.
				// 123456 and "docx" give the temp folder path followed by "123456.docx".
				String file_path = defaultpath + String.valueOf(System.currentTimeMillis()) + "." + templateResource.getResorceType();
				
				UnstruData unstrudata=new UnstruData();						
				boolean success=OISEditorProcessor.loadTemplateResource(infoSnippet.getIstemplate().getId(), file_path);
				if(success){
					log.info("Create templateResource document success,filetype:"+fileType);
					unstrudata.setPath(file_path);
				}else{
					log.info("Create a empty Document,filetype:"+fileType.toString());
					unstrudata.setPath(OISEditorTool.createNewDocument(fileType.toString()));	
				}
									
				infoSnippet.setUnstruData(unstrudata);
				
				setUnstructData(unstrudata);
				
				listTempFiles.add(unstrudata.getPath());
				
			}
			
			log.info("Completed InitUnstrucDataWholeCreateThread,fire page paint");
			//fire page paint
			fireISEditorModelChanged(new ISEditorModelChangeEvent(4, OISEditorPanelModel.this));
		}
		
	}
	
	/******************************************
	 * 和get和set相关的属性
	 *******************************************/
	public FrameState getFrameState() {
		return frameState;
	}

	public void setFrameState(FrameState frameState) {
		this.frameState = frameState;
	}
	/**
	 * 获得内部面板高度
	 */
	public int getHeightWorkPanel() {
		return heightWorkPanel;
	}

	/**
	 * 设置内部面板高度
	 */
	public void setHeightWorkPanel(int heightWorkPanel) {
		this.heightWorkPanel = heightWorkPanel;
	}

	/**
	 * 获取返回码
	 */
	public int getReturncode() {
		return returncode;
	}

	/**
	 * 设置返回码
	 */
	public void setReturncode(int returncode) {
		this.returncode = returncode;
	}

	/**
	 * 获取返回信息
	 */
	public String getReturnmsg() {
		return returnmsg;
	}

	/**
	 * 设置返回信息
	 */
	public void setReturnmsg(String returnmsg) {
		this.returnmsg = returnmsg;
	}

	/** 
	 * 当前的infosnippet
	 */
	public InfoSnippet getInfoSnippet() {
		return infoSnippet;
	}

	public void setInfoSnippet(InfoSnippet infoSnippet) {
		this.infoSnippet = infoSnippet;
	}
	
	/**
	 * 当前绑定的percnode
	 */
	public Percnode getPercnode() {
		return percnode;
	}

	public void setPercnode(Percnode percnode) {
		this.percnode = percnode;
	}
	
	public Map<String,InfoSnippet> getMapInfoSnippet() {
		return mapInfoSnippet;
	}

	public void setMapInfoSnippet(Map<String,InfoSnippet> mapInfoSnippet) {
		this.mapInfoSnippet = mapInfoSnippet;
	}
	
	public List<String> getListIsid() {
		return listIsid;
	}

	public void setListIsid(List<String> listIsid) {
		this.listIsid = listIsid;
	}
	
	public Map<String,String> getMapTpids() {
		return mapTpids;
	}

	public void setMapTpids(Map<String,String> mapTpids) {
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
	 * 删除记录的临时文件和目录
	 */
	public void deleteTempFile(){
		// A null or empty list does nothing; blank entries and paths that no longer exist are
		// skipped, so a second call finds nothing to delete for entries already removed.
		if(listTempFiles != null && !listTempFiles.isEmpty()){
			boolean delete = false;
		    for(int i=0;i<listTempFiles.size();i++){
			    String tempfilepath = listTempFiles.get(i);
			    if(tempfilepath == null || tempfilepath.isEmpty()){
				   continue;
			    }
			    File tempfile = new File(tempfilepath);
			    if(tempfile == null || !tempfile.exists()){
				   continue;
			    }

			    delete = false;
			    // Directories and plain files need different delete calls; each result is only
			    // logged, and a failed delete does not stop the loop.
			    if(tempfile.isDirectory())
			    	delete = OFileTool.deleteDirectory(tempfilepath);
			    else
				    delete = OFileTool.deleteFile(tempfilepath);
			    log.info("Before Close OISEditor Delete temp file:"+tempfilepath+",isDeleted:"+delete);
		    }
		}
	}
}
