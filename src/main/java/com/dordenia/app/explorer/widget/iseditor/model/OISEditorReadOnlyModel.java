/*
 * Holds the state of a read-only editor window. The constructor records the starting and
 * screen-bound window sizes, reads the file type, path and title from an init map, and sets
 * returncode/returnmsg to say whether the file can be opened. startLoadFile then resolves the file
 * on a new thread, checks its properties, and builds the one InfoData entry that becomes current.
 * Listeners follow progress through model change events: -1 when loading starts and 1 when it
 * ends, after which returncode is 1 on success or -1 on failure. The layout methods derive panel
 * sizes from the work panel size.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 只读编辑器模型
 */
public class OISEditorReadOnlyModel extends OISEditorPanelModel {

	/**
	 * Shared UI helper that supplies screen and taskbar sizes and localized message strings.
	 */
	private UIAdapterUtil adapter;

	// 窗口普通状起时宽
	private int widthReset;
	// 窗口普通状起时高
	private int heightReset;

	// 窗口最大宽
	private int widthMax;
	// 窗口最大高
	private int heightMax;
	// 左侧面板宽
	private int widthLeft;
	// 编辑面板高
	private int heightCompEditor;

	// 工具栏按钮宽
	private int widthToolbarBtn;
	// 组列表高
	private int groupListH;

	// 元素编辑面板对应的数据
	private Map<String, InfoData> mapInfoData;
	// 当前的面板数据
	private InfoData curInfoData;

	// 按钮朝向
	private boolean right;
	/**
	 * Both button directions start as true in the constructor.
	 */
	private boolean down;

	// 是否需要显示组列表
	private boolean needShowGroup;
	// 关闭编辑器
	private boolean needClose;

	// 当前打开的是否是ISfile文件
	private boolean isISFile;
	/**
	 * Set only by startLoadFile and stays null until that thread has resolved the file.
	 */
	private IsFileResolverData fileResolver;
	// 百分点的类别名称
	private String inhertitleName;
	// 百分点的种类名称
	private String infocatName;

	// 是否显示左侧树结构面板
	private boolean showStruct = true;
	// 编辑器面板是否处于最大化状态
	private boolean maxEditor = false;

	public OISEditorReadOnlyModel(
			OISEditorFactory.OISEditorType editorType,
			Map<String, Object> initdata, 
			int widthWorkPanel, 
			int heightWorkPanel) {
		// The adapter must be fetched first, because the screen sizes below and the messages in
		// startLoadFile read from it.
		adapter = UIAdapterUtil.getInstance();
		// 编辑器类型
		this.editorType = editorType;
		// 窗口的宽高
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		// The starting size is copied so that the normal window state can be restored after
		// maximizing.
		this.widthReset = this.widthWorkPanel;
		this.heightReset = this.heightWorkPanel;
		// 设置全屏时编辑器窗口大小
		this.widthMax = adapter.getScreenWidth();
		// Leaves room for the taskbar at both top and bottom: a 1080 screen with a 40 taskbar
		// gives 1000.
		this.heightMax = adapter.getScreenHeight() - 2 * adapter.getTaskBarHeight();

		// A null map, or a missing key, leaves the field it would set unchanged.
		if (null != initdata) {
			Object objFiletype = initdata.get("filetype");
			if (objFiletype != null) {
				fileType = objFiletype.toString();
			}
			Object objFilepath = initdata.get("filepath");
			if (objFilepath != null) {
				unstructFilePath = objFilepath.toString();
			}
			Object objFrameTitle = initdata.get("containerTitle");
			if (objFrameTitle != null) {
				this.setFrameTitle(objFrameTitle.toString());
			}
		}
		isISFile = false;
		needShowGroup = false;
		right = true;
		down = true;
		// An empty path is reported before the disk is checked, so the file-exists test only runs
		// on a real path.
		if (null == unstructFilePath || unstructFilePath.isEmpty()) {
			returncode = -1;
			returnmsg = "文件不存在！";
		} else {
			File file = new File(unstructFilePath);
			if(!file.exists()){
				returncode = -1;
				returnmsg = "没有需要打开的文件！";
			}
			else{
				returncode = 1;
				returnmsg = "正在打开文件...";
				// The extension is lower-cased, so both "doc.IS" and "doc.is" set isISFile.
				String fileExt = OFileTool.getExtensionName(unstructFilePath).toLowerCase();
				if (fileExt.equals("is")) {
					isISFile = true;
				}
			}
		}
	}

	/**
	 * 开始加载文件
	 */
	public void startLoadFile() {
		// Loading runs off the caller's thread, so the caller must wait for the end event before
		// reading the fields written here.
		Thread t = new Thread(){
			@Override
			public void run(){
				// The -1 event tells listeners that loading has begun.
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, 
						OISEditorReadOnlyModel.this));
				try{
					// 加载文件
					fileResolver = OISEditorProcessor.resolveToInfoSnippet(unstructFilePath);
					// A null result counts as an open error; the early return skips building any
					// InfoData.
					if(fileResolver == null){
						returncode = -1;
						returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
						fireISEditorModelChanged(new ISEditorModelChangeEvent(
								1, 
								OISEditorReadOnlyModel.this));
						return;
					}
					// 信息片段
					infoSnippet = fileResolver.getInfo();
					boolean nodeExist = false;
					
					String percpath = "";
					String[] paths = null;					
					// A snippet with no properties, or without an inhertitle entry, is rejected in
					// the else branch below.
					if(null != infoSnippet.getProperty() && infoSnippet.getProperty().get("inhertitle") != null){
						percpath = infoSnippet.getProperty().get("inhertitle").toString();
						infocatName = infoSnippet.getProperty().get("infocat").toString();
						inhertitleName = percpath;
						// "a-b-c" splits into three parts and passes the depth check, while "a-b"
						// gives two and is rejected; paths[1] is the second part, which names the
						// missing node in the error message.
						paths = percpath.split("-");
						// 检查数据结构是否存在
						// is 的 property -> inhertitle 必须大于两级
						if(paths.length <= 2){
							returncode = -1;
							returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
							fireISEditorModelChanged(new ISEditorModelChangeEvent(
									1, 
									OISEditorReadOnlyModel.this));
							return;
						}
						// The snippet's istemplate value must be present for the node to count as
						// existing.
						nodeExist = (infoSnippet.getIstemplate() != null);
						if(!nodeExist){
							returncode = -1;
							returnmsg = String.format(adapter.getLocalString("ISEditor_Tip_OpenISErrorPerc"), paths[1]);
							fireISEditorModelChanged(new ISEditorModelChangeEvent(
									1, 
									OISEditorReadOnlyModel.this));
							return;
						}
					}
					else{
						returncode = -1;
						returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
						fireISEditorModelChanged(new ISEditorModelChangeEvent(
								1, 
								OISEditorReadOnlyModel.this));
						return;						
					}
					
					// 创建数据
					percnode = new Percnode();
					percnode.setInhertitleName(inhertitleName);
					percnode.setInfocatName(infocatName);
					// 创建数据							
					mapInfoData = new HashMap<String, InfoData>();
					InfoData infoData = new InfoData();
					isid = infoSnippet.getId();
					infoData.setIsid(isid);
					infoData.setInfo(infoSnippet);
					// A switchPath already set on the model takes priority; otherwise the
					// snippet's own node id is used.
					if (null != switchPath && !switchPath.isEmpty()) {
						infoData.setSwitchPath(switchPath);
					} else {
						infoData.setSwitchPath(infoSnippet.getNodeid());
					}
					infoData.setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
					curInfoData = infoData;
					// The map is keyed by the snippet id and holds exactly this one entry after
					// loading.
					mapInfoData.put(isid, infoData);

					returncode = 1;					
				}catch(Exception e){
					// A caught exception does not return, so it falls through to the end event
					// below with returncode -1.
					log.error(OriLog.logStack(e));
					returncode = -1;
					returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
				}

				// Sent both on success and after a caught exception, so every finished load ends
				// with an event of 1.
				fireISEditorModelChanged(new ISEditorModelChangeEvent(
						1, 
						OISEditorReadOnlyModel.this));
			}
		};
		// The name labels the loader thread in logs and thread dumps.
		t.setName("OISEditorReadOnlyPanel");
		t.start();		
	}

	// 设置窗体所处的状态
	@Override
	public void setFrameState(OISEditorPanelModel.FrameState frameState) {
		this.frameState = frameState;
		// Uses the same width formula as calculParams, so the left panel width is refreshed on
		// each frame state change.
		this.setWidthLeft(widthWorkPanel - LayoutUtil.getConnectWidth());
    }
	
	// 获取种类名称
	public String getInfocatName(){
		return infocatName;
	}	
	
	// 设置种类名称
	public void setInfocatName(String infocatName){
		this.infocatName = infocatName;
	}

	public String getInhertitleName() {
		return inhertitleName;
	}

	public void setInhertitleName(String inhertitleName) {
		this.inhertitleName = inhertitleName;
	}

	// 计算各面板的长度
	public void calculParams() {
		// With widthWorkPanel 1000 and a connect width of 10, widthLeft becomes 990.
		this.widthLeft = this.widthWorkPanel - LayoutUtil.getConnectWidth();
		// The function panel height is taken off the work panel: with 800 and 100 the editor gets
		// 700.
		heightCompEditor = heightWorkPanel - heightFuncPanel;
	}

	public boolean isIsISFile() {
		return isISFile;
	}

	public IsFileResolverData getFileResolver() {
		return fileResolver;
	}

	public void setISFile(boolean isISFile) {
		this.isISFile = isISFile;
	}

	public Map<String, InfoData> getMapInfoData() {
		return this.mapInfoData;
	}

	public void setMapInfoData(Map<String, InfoData> mapInfoData) {
		// Replaces the map built by startLoadFile, including its single loaded entry.
		this.mapInfoData = mapInfoData;
	}

	public InfoData getCurInfoData() {
		return this.curInfoData;
	}

	public void setCurInfoData(InfoData curInfoData) {
		this.curInfoData = curInfoData;
	}

	public boolean isNeedClose() {
		return this.needClose;
	}

	public void setNeedClose(boolean needClose) {
		this.needClose = needClose;
	}

	public boolean isNeedShowGroup() {
		return this.needShowGroup;
	}

	public void setNeedShowGroup(boolean needShowGroup) {
		this.needShowGroup = needShowGroup;
	}

	public boolean isDown() {
		return this.down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public boolean isRight() {
		return this.right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	public int getHeightCompEditor() {
		return this.heightCompEditor;
	}

	public void setHeightCompEditor(int heightCompEditor) {
		this.heightCompEditor = heightCompEditor;
	}

	public int getHeightMax() {
		return this.heightMax;
	}

	public void setHeightMax(int heightMax) {
		this.heightMax = heightMax;
	}

	public int getHeightReset() {
		return this.heightReset;
	}

	public void setHeightReset(int heightReset) {
		this.heightReset = heightReset;
	}

	public int getWidthLeft() {
		return this.widthLeft;
	}

	public void setWidthLeft(int widthLeft) {
		this.widthLeft = widthLeft;
	}

	public int getWidthMax() {
		return this.widthMax;
	}

	public void setWidthMax(int widthMax) {
		this.widthMax = widthMax;
	}

	public int getWidthReset() {
		return this.widthReset;
	}

	public void setWidthReset(int widthReset) {
		// Overrides the size captured in the constructor that is used to restore the normal state.
		this.widthReset = widthReset;
	}

	public int getWidthToolbarBtn() {
		return this.widthToolbarBtn;
	}

	public void setWidthToolbarBtn(int widthToolbarBtn) {
		this.widthToolbarBtn = widthToolbarBtn;
	}

	public int getGroupListH() {
		return groupListH;
	}

	public void setGroupListH(int groupListH) {
		this.groupListH = groupListH;
	}

	public boolean isMaxEditor() {
		return maxEditor;
	}

	public void setMaxEditor(boolean maxEditor) {
		this.maxEditor = maxEditor;
	}

	public boolean isShowStruct() {
		return showStruct;
	}

	public void setShowStruct(boolean showStruct) {
		this.showStruct = showStruct;
	}
}
