/*
 * Model behind a read-only info snippet editor. It opens either a local file (READONLY type) or an
 * IsView from initdata, which may be a serial or version group (OPEN_DELETED type). The
 * constructor stores layout sizes and checks the input, leaving the outcome in
 * returncode/returnmsg. startLoadFile then loads on a background thread, fills mapInfoData keyed
 * by isid, points curInfoData at the entry to show, and fires model-change events. After that,
 * setIsid switches between entries, and startLoadUnstrucData lazily loads each entry's
 * unstructured data, tracking its state through NULL, LOADING and LOADED.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息片段只读数据模型类：缩小了范围，在 {@link OISEditorPanelModel} 的基础上进行拓展， 封装了 InfoSnippet
 * 只读编辑器模型数据。以及组窗特有的布局、状态、组数据等属性信息。
 */
public class OISEditorReadOnlyModel extends OISEditorPanelModel {

	/**
	 * Shared UIAdapterUtil instance; it supplies frame and taskbar sizes and every localized
	 * message used below.
	 */
	private UIAdapterUtil adapter;

	/**
	 * The reset sizes keep the work panel size passed to the constructor; the max sizes come from
	 * the frame.
	 */
	private int widthReset;
	private int heightReset;
	private int widthMax;
	private int heightMax;
	// 功能面板当前的宽度 = workpanel 的宽度 - connect 的宽度
	private int widthLeft;
	// 功能面板当前的高度 = workpanel 的高度 - 功能面板高度
	private int heightCompEditor;
	// 工具条按钮宽度
	private int widthToolbarBtn;

	// 选组Textarea高度
	private int groupListH;

	// 所有待打开的 isid 都Map
	private Map<String, InfoData> mapInfoData;
	// 当前操作的 isid 对于的 InfoData
	private InfoData curInfoData;

	/**
	 * Both start true in the constructor; in this class only their accessors read or change them.
	 */
	private boolean right;
	private boolean down;

	// 判断是否需要显示选组面板
	private boolean needShowGroup;
	/**
	 * Set only by loadIsView, when no current entry can be resolved after loading.
	 */
	private boolean needClose;

	// 判断要打开的文件是否isFile文件
	private boolean isISFile;

	// IS文件解析结果
	private IsFileResolverData fileResolver;
	/**
	 * Filled from initdata in OPEN_DELETED mode, or from the file's property map in loadIsFile;
	 * each load copies them into a new Percnode.
	 */
	private String inhertitleName;
	private String infocatName;

	/**
	 * Defaults to true; only its accessors touch it here.
	 */
	private boolean showStruct = true;

	// 判断editor是否是最大化显示
	private boolean maxEditor = false;

	/**
	 * Assigned only from the initdata key "isviews" in OPEN_DELETED mode; loadIsView and
	 * getGroupMemberIsView read it.
	 */
	private IsView isView;

	/**
	 * The constructor seeds this list with the single entry "image"; the getter hands out the live
	 * list.
	 */
	private List<String> imageTypeList;

	// 标识是由UData编辑器包起来的
	private boolean byUDataEditor = false;

	/**
	 * 信息片段只读数据模型构造方法，通过初始参数，以及编辑器类型和基本布局，初始化当前数据模型实例。 需要注意有些属性并没有初始化。
	 * 
	 * @param editorType
	 *            编辑器类型 {@link OISEditorFactory.OISEditorType}
	 * @param initdata
	 *            初始化数据Map（可能包含：filetype、filepath、containerTitle、isviews、inhertitle_name、infocat_name）
	 * @param widthWorkPanel
	 *            编辑器宽
	 * @param heightWorkPanel
	 *            编辑器高
	 */
	public OISEditorReadOnlyModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata,
			int widthWorkPanel, int heightWorkPanel) {
		super();

		adapter = UIAdapterUtil.getInstance();

		this.editorType = editorType;
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;

		// The initial size is kept so the layout can return to it after resizing.
		widthReset = this.widthWorkPanel;
		heightReset = this.heightWorkPanel;

		widthMax = adapter.getFrameWidth();
		// Two taskbar heights are removed from the usable height, e.g. a 1080 frame with a 40
		// taskbar gives 1080 - 80 = 1000.
		heightMax = adapter.getFrameHeight() - 2 * adapter.getTaskBarHeight();

		// When initdata is null, fileType, unstructFilePath and the frame title keep whatever the
		// superclass set.
		if (initdata != null) {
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
				setFrameTitle(objFrameTitle.toString());
			}
		}

		// These defaults are set after initdata is read, so initdata never overrides them.
		isISFile = false;
		needShowGroup = false;
		right = true;
		down = true;

		// 判读是否是打开ISFile格式文件
		if (this.editorType.equals(OISEditorFactory.OISEditorType.READONLY)) {
			if (unstructFilePath != null && !unstructFilePath.isEmpty()) {
				File file = new File(unstructFilePath);
				if (!file.exists()) {
					returncode = -1;
					returnmsg = "没有需要打开的文件！";
				} else {
					returncode = 1;
					returnmsg = "正在打开文件...";
					// Only the file's extension is lowercased before the equals test; the constant
					// is compared as it stands.
					if (OFileTool.getExtensionName(unstructFilePath).toLowerCase().equals(ToolUtility.LOCAL_DFORMAT)) {
						isISFile = true;
					}
				}
			} else {
				returncode = -1;
				returnmsg = "文件不存在！";
			}
		} else if (this.editorType.equals(OISEditorFactory.OISEditorType.OPEN_DELETED)) {// 通过isview读取
			// The value under "isviews" is cast to IsView; when the key is missing, isView stays
			// null and the model reports an error.
			Object objIsView = initdata.get("isviews");
			if (objIsView != null) {
				isView = (IsView) objIsView;
			}
			if (isView == null) {
				returncode = -1;
				returnmsg = "没有需要打开的信息！";
			} else {
				returncode = 1;
				returnmsg = "正在打开...";
			}

			// Both names are stored whether or not an IsView was found.
			Object objInhertitle = initdata.get("inhertitle_name");
			if (objInhertitle != null) {
				inhertitleName = objInhertitle.toString();
			}

			Object objInfocat = initdata.get("infocat_name");
			if (objInfocat != null) {
				infocatName = objInfocat.toString();
			}
		}

		imageTypeList = new ArrayList<String>();
		imageTypeList.add("image");
	}

	/**
	 * 开始加载打开文件，通过编辑器类型，调用不同的加载方法
	 */
	public void startLoadFile() {

		// Loading runs off the caller's thread, so every event below is fired from this worker.
		// The event with code -1 always goes out first; for any other editor type it is the only
		// event.
		Thread t = new Thread() {
			@Override
			public void run() {

				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorReadOnlyModel.this));
				if (editorType.equals(OISEditorFactory.OISEditorType.READONLY)) {
					loadIsFile();
				} else if (editorType.equals(OISEditorFactory.OISEditorType.OPEN_DELETED)) {
					loadIsView();
				}
			}
		};
		t.setName("OISEditorReadOnlyPanel");
		t.start();
	}

	/**
	 * 加载IS文件
	 */
	private void loadIsFile() {
		try {
			// A null result from resolveToInfoSnippet aborts the load with the generic open error.
			fileResolver = OISEditorProcessor.resolveToInfoSnippet(unstructFilePath);
			if (fileResolver == null) {
				returncode = -1;
				returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
				return;
			}
			infoSnippet = fileResolver.getInfo();

			boolean nodeExist = false;
			String percpath = "";
			String[] paths = null;
			// The snippet's property map must hold "inhertitle". A missing "infocat" throws
			// NullPointerException there, and the catch below turns that into the generic error.
			if (infoSnippet.getProperty() != null && infoSnippet.getProperty().get("inhertitle") != null) {
				percpath = infoSnippet.getProperty().get("inhertitle").toString();
				infocatName = infoSnippet.getProperty().get("infocat").toString();
				inhertitleName = percpath;

				// The inherited title must split on "-" into at least three parts: "a-b-c" passes,
				// "a-b" is rejected. The second part, e.g. "b", is named in the later error
				// message.
				paths = percpath.split("-");

				if (paths.length <= 2) {
					returncode = -1;
					returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
					fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
					return;
				}

				// 根据模板是否存在判断percnode
				if (infoSnippet.getIstemplate() != null) {
					nodeExist = true;
				}

			} else {
				returncode = -1;
				returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
				return;
			}

			if (!nodeExist) {
				returncode = -1;
				// The ISEditor_Tip_OpenISErrorPerc message is formatted with paths[1], the second
				// segment of the inherited title.
				returnmsg = String.format(adapter.getLocalString("ISEditor_Tip_OpenISErrorPerc"), paths[1]);
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
				return;
			}

			// A fresh Percnode that carries only the two names taken from the file.
			percnode = new Percnode();

			percnode.setInhertitleName(this.inhertitleName);
			percnode.setInfocatName(this.infocatName);

			// For a file, the map holds exactly one entry, under the snippet's own id.
			mapInfoData = new HashMap<String, InfoData>();
			InfoData infoData = new InfoData();

			isid = infoSnippet.getId();
			infoData.setIsid(isid);
			infoData.setInfo(infoSnippet);
			// A switchPath that is already set is kept; otherwise the snippet's node id is used.
			if (switchPath != null && !switchPath.isEmpty())
				infoData.setSwitchPath(switchPath);
			else
				infoData.setSwitchPath(infoSnippet.getNodeid());
			// The entry is marked LOADED at once.
			infoData.setStateUnstrucData(InfoData.UnstrucDataState.LOADED);

			curInfoData = infoData;
			mapInfoData.put(isid, infoData);

			// On success returnmsg keeps the message set by the constructor.
			returncode = 1;
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			returncode = -1;
			returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
		}
		// Reached after success or after a caught exception; each early return above fires its own
		// event instead.
		fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
	}

	/**
	 * 加载 isview 组信息
	 */
	private void loadIsView() {
		// This guards the case where the constructor found no IsView.
		if (isView == null) {
			returncode = -1;
			returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
			fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
			return;
		}
		// A group contributes its children's ids in list order; a single view contributes only its
		// own id. The ids are appended to the inherited listIsid.
		if (isView.isGroup()) {
			if (isView.getIsViews() == null || isView.getIsViews().isEmpty()) {
				returncode = -1;
				returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
				return;
			}
			List<IsView> isViewsChild = isView.getIsViews();
			int size = isViewsChild.size();
			for (int i = 0; i < size; i++) {
				listIsid.add(isViewsChild.get(i).getId());
			}
		} else {
			isid = isView.getId();
			listIsid.add(isid);
		}

		percnode = new Percnode();
		percnode.setInhertitleName(this.inhertitleName);
		percnode.setInfocatName(this.infocatName);

		// A LinkedHashMap keeps the entries in the same order as listIsid.
		mapInfoData = new LinkedHashMap<String, InfoData>();
		// This may drop ids from listIsid whose snippet could not be fetched.
		openAllSerialAndVersionInfo();

		// 设置当前的isid
		if (!listIsid.isEmpty() && this.isView.isSerialGroup()) {
			isid = listIsid.get(0);
		} else if (!listIsid.isEmpty() && this.isView.isVersionGroup()) {
			int index = listIsid.size() - 1;
			isid = listIsid.get(index);
		}
		// 更新当前infoData
		curInfoData = mapInfoData.get(isid);
		// The chosen entry is copied into the inherited fields the editor reads, and editable is
		// set to true.
		if (curInfoData != null) {
			path = curInfoData.getInfo().getNodeid();
			tpid = curInfoData.getTpid();
			infoSnippet = curInfoData.getInfo();
			percnode = curInfoData.getPercnode();
			switchPath = curInfoData.getSwitchPath();
			frameTitle = curInfoData.getFrameTitle();
			editable = true;

			returncode = 1;
			returnmsg = "";

			// The group list is shown only when more than one entry loaded.
			if (listIsid.size() > 1)
				needShowGroup = true;
			else
				needShowGroup = false;
			fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
		} else {
			// On this path only needClose is set; no event is fired.
			needClose = true;
		}
	}

	/**
	 * Linear search of the group's children by id. Returns null when the view is not a group, has
	 * no children, or no child id equals infoid.
	 */
	private IsView getGroupMemberIsView(String infoid) {
		if (!isView.isGroup())
			return null;

		if (isView.getIsViews() == null || isView.getIsViews().isEmpty())
			return null;

		List<IsView> isViewsChild = isView.getIsViews();
		int size = isViewsChild.size();
		IsView ret = null;
		for (int i = 0; i < size; i++) {
			ret = isViewsChild.get(i);
			if (ret.getId().equals(infoid))
				return ret;
		}
		return null;
	}

	/**
	 * 打开多个信息片段（按版本/序列进行打开信息）
	 */
	private void openAllSerialAndVersionInfo() {
		// Failed ids are collected and removed after the loop, so positions in listIsid do not
		// shift while it is being walked.
		List<String> listErr = new ArrayList<String>();

		String infoid = "";
		for (int i = 0; i < listIsid.size(); i++) {
			infoid = listIsid.get(i);

			InfoSnippet tempInfoSnippet = OISEditorProcessor.getInfoSnippet(infoid, "", false);
			if (tempInfoSnippet != null) {
				IsView groupMemberIsView = getGroupMemberIsView(infoid);
				if (groupMemberIsView != null) {
					if (groupMemberIsView.getIsViewType().equals(IsView.IsViewType.SERIAL_MEMBER)) {
						tempInfoSnippet.setSerialGroupId(isView.getId());
						// The serial number is the 1-based position in listIsid (i = 0 gives 1).
						// It is written to the snippet field, the mainstruct map and the property
						// map.
						int ser = i + 1;
						tempInfoSnippet.setSerialNo(ser);
						tempInfoSnippet.getMainstruct().put("serialno", ser);
						tempInfoSnippet.getProperty().put("serialno", ser);
					} else if (groupMemberIsView.getIsViewType().equals(IsView.IsViewType.VERSION_MEMBER)
							&& groupMemberIsView.get("version") != null) {
						tempInfoSnippet.setVersionGroupId(isView.getId());
						String version = groupMemberIsView.get("version").toString();
						tempInfoSnippet.setVersionName(version);
						tempInfoSnippet.getMainstruct().put("version", version);
						tempInfoSnippet.getProperty().put("version", version);
					}
				}

				// Each entry shares the same percnode, gets an empty tpid, and starts in state
				// NULL so its unstructured data is loaded later.
				InfoData infoData = new InfoData();
				infoData.setIsid(tempInfoSnippet.getId());
				infoData.setTpid("");

				infoData.setInfo(tempInfoSnippet);
				infoData.setPercnode(percnode);
				infoData.setStateUnstrucData(InfoData.UnstrucDataState.NULL);

				mapInfoData.put(tempInfoSnippet.getId(), infoData);
			} else {
				listErr.add(infoid);
			}
		}

		// removeAll drops every occurrence of each failed id.
		listIsid.removeAll(listErr);
	}

	/**
	 * 开始加载非结构化数据
	 * 
	 * @param info
	 *            InfoSnippet
	 */
	public void startLoadUnstrucData(InfoSnippet info) {
		// mapInfoData must already hold an entry for info's id. A snippet that already has a
		// non-empty data path, or whose template does not enable unstructured data, is marked
		// LOADED and fires event 4 with the id. An entry already LOADING returns without a second
		// thread; otherwise a loader thread is started.
		if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {
			if (info.getUnstruData() != null && info.getUnstruData().getPath() != null
					&& !info.getUnstruData().getPath().isEmpty()) {
				mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
				fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
				return;
			}

			if (mapInfoData.get(info.getId()).getStateUnstrucData().equals(InfoData.UnstrucDataState.LOADING))
				return;

			mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADING);
			LoadUnstrucDataThread threadLoadUnstruc = new LoadUnstrucDataThread();
			threadLoadUnstruc.setName("LoadDelUnstrucDataThread");
			threadLoadUnstruc.setInfo(info);
			threadLoadUnstruc.start();
		} else {
			mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
			fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
		}
	}

	/**
	 * 加载非结构化数据线程类
	 */
	class LoadUnstrucDataThread extends Thread {
		private InfoSnippet info;

		@Override
		public void run() {
			log.info("Start LoadUnstrucData,isid:" + info.getId());
			// The state is already LOADING before the thread is started.
			mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADING);
			// The extension is taken from the mainstruct key "dformat" and names a temp file
			// "open-<current millis>.<extension>" in the temp directory.
			String extension = (String) info.getMainstruct().get("dformat");

			String filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "open-" + String.valueOf(System.currentTimeMillis()) + "."
					+ extension;// 临时目录

			// The tpid passed on is looked up in the inherited mapTpids by the snippet's id.
			boolean isSuccessed = OISEditorProcessor.loadUnstruData(info.getId(), filepath,
					mapTpids.get(info.getId()));

			log.info("LoadUnstrucData isSuccessed:" + isSuccessed + "," + isid + ":" + info.getId());

			UnstruData data = new UnstruData();
			data.setFormat(extension);

			// Only on success is the temp path recorded in listTempFiles and the UnstruData
			// attached to info. On failure the state still becomes LOADED and the event still
			// fires, so a listener has to check info.getUnstruData().
			if (isSuccessed) {
				listTempFiles.add(filepath);
				data.setPath(filepath);
				data.setSize(OFileTool.getFileSize(filepath));
				info.setUnstruData(data);
			}

			mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
			fireISEditorModelChanged(new ISEditorModelChangeEvent(4, info.getId()));
		}

		public InfoSnippet getInfo() {
			return info;
		}

		public void setInfo(InfoSnippet info) {
			this.info = info;
		}
	}

	public IsView getIsView() {
		return isView;
	}

	/**
	 * @param isid
	 *            要设置的 isid
	 */
	@Override
	public void setIsid(String isid) {
		// The superclass sets this.isid. The new id must already be a key in mapInfoData, because
		// its entry is dereferenced right away; then event 8 is fired.
		super.setIsid(isid);

		curInfoData = mapInfoData.get(this.isid);
		infoSnippet = curInfoData.getInfo();
		path = infoSnippet.getNodeid();
		switchPath = curInfoData.getSwitchPath();
		frameTitle = curInfoData.getFrameTitle();

		fireISEditorModelChanged(new ISEditorModelChangeEvent(8, this));
	}

	@Override
	public void setFrameState(FrameState frameState) {
		// widthLeft is recomputed with the same formula calculParams uses.
		this.frameState = frameState;
		setWidthLeft(widthWorkPanel - LayoutUtil.getConnectWidth());
	}

	public String getInfocatName() {
		return infocatName;
	}

	public void setInfocatName(String infocatName) {
		this.infocatName = infocatName;
	}

	public String getInhertitleName() {
		return inhertitleName;
	}

	public void setInhertitleName(String inhertitleName) {
		this.inhertitleName = inhertitleName;
	}

	/**
	 * 计算 左，中间内容部分的宽度和页面的高度
	 */
	public void calculParams() {
		// Example: widthWorkPanel 1000 with a connect width of 20 gives 980; heightWorkPanel 700
		// with heightFuncPanel 100 gives 600.
		widthLeft = widthWorkPanel - (LayoutUtil.getConnectWidth());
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
		return mapInfoData;
	}

	/**
	 * Replacing the map changes what setIsid and startLoadUnstrucData look up.
	 */
	public void setMapInfoData(Map<String, InfoData> mapInfoData) {
		this.mapInfoData = mapInfoData;
	}

	public InfoData getCurInfoData() {
		return curInfoData;
	}

	/**
	 * Unlike setIsid, this does not refresh infoSnippet, path, switchPath or frameTitle, and fires
	 * no event.
	 */
	public void setCurInfoData(InfoData curInfoData) {
		this.curInfoData = curInfoData;
	}

	public boolean isNeedClose() {
		return needClose;
	}

	public void setNeedClose(boolean needClose) {
		this.needClose = needClose;
	}

	public boolean isNeedShowGroup() {
		return needShowGroup;
	}

	public void setNeedShowGroup(boolean needShowGroup) {
		this.needShowGroup = needShowGroup;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	public int getHeightCompEditor() {
		return heightCompEditor;
	}

	public void setHeightCompEditor(int heightCompEditor) {
		this.heightCompEditor = heightCompEditor;
	}

	public int getHeightMax() {
		return heightMax;
	}

	public void setHeightMax(int heightMax) {
		this.heightMax = heightMax;
	}

	public int getHeightReset() {
		return heightReset;
	}

	public void setHeightReset(int heightReset) {
		this.heightReset = heightReset;
	}

	public int getWidthLeft() {
		return widthLeft;
	}

	public void setWidthLeft(int widthLeft) {
		this.widthLeft = widthLeft;
	}

	public int getWidthMax() {
		return widthMax;
	}

	public void setWidthMax(int widthMax) {
		this.widthMax = widthMax;
	}

	public int getWidthReset() {
		return widthReset;
	}

	public void setWidthReset(int widthReset) {
		this.widthReset = widthReset;
	}

	public int getWidthToolbarBtn() {
		return widthToolbarBtn;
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

	public List<String> getImageTypeList() {
		return imageTypeList;
	}

	public void setImageTypeList(List<String> imageTypeList) {
		this.imageTypeList = imageTypeList;
	}

	public boolean isByUDataEditor() {
		return byUDataEditor;
	}

	public void setByUDataEditor(boolean byUDataEditor) {
		this.byUDataEditor = byUDataEditor;
	}
}
