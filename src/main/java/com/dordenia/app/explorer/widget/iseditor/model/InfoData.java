/*
 * Holds the editor state of one opened info snippet: its node, the snippet, the frame title built
 * from it, dirty flags for structured and unstructured data, load states for unstructured and
 * relation data, and save flags. setInfo marks the snippet active and rebuilds the title.
 * getFrameTitle therefore reflects the snippet only after setInfo or updateFrameTitle has run.
 * getMapPercpath and getPathSementicNames derive their values from percnode on every call, and
 * give an empty map or null while it is unset.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;

/**
 * 信息对象封装类
 */
public class InfoData {

	public static enum UnstrucDataState {
		NULL, // 非结构化数据为空
		LOADING, // 非结构化数据正在加载
		LOADED, // 非结构化数据已加载
		INITING, // template对象，init正在初始化
		INITED;// template对象，init已初始化
	}

	public static enum RelationDataState {
		NULL, // 关联数据为空
		LOADING, // 关联数据正在加载
		LOADED; // 关联数据已加载
	}

	private Percnode percnode;
	private InfoSnippet info;
	private String frameTitle; // 框架显示的标题
	private boolean isCurActiveAndCurInfo; // 是否是当前活动frame并且是当前info的
	private boolean dirtyStrucData; // 结构化数据是否被修改过
	private boolean dirtyUnstrucData; // 非结构化数据是否被修改过
	
	/**
	 * The constructor does not assign this, so it is null, not UnstrucDataState.NULL, until
	 * setStateUnstrucData runs.
	 */
	private UnstrucDataState stateUnstrucData;
	private boolean init = false; // 是否初始化

	private boolean canSave = true; // 是否能够保存，默认为保存
	private boolean savelock; // 保存锁

	private String switchPath; // 路径切换
	private String tpid;

	/**
	 * Field initializers run before this body, including saveAuto = false declared further down.
	 * stateRelationData starts at RelationDataState.NULL.
	 */
	public InfoData() {
		this.savelock = false;
		this.abilitySend = false;
		this.stateRelationData = RelationDataState.NULL;
	}

	public boolean isDirtyStrucData() {
		return dirtyStrucData;
	}

	public void setDirtyStrucData(boolean dirtyStrucData) {
		this.dirtyStrucData = dirtyStrucData;
	}

	public boolean isDirtyUnstrucData() {
		return dirtyUnstrucData;
	}

	public void setDirtyUnstrucData(boolean dirtyUnstrucData) {
		this.dirtyUnstrucData = dirtyUnstrucData;
	}

	public Percnode getPercnode() {
		return percnode;
	}

	public void setPercnode(Percnode percnode) {
		this.percnode = percnode;
	}

	public InfoSnippet getInfo() {
		return info;
	}

	public void setInfo(InfoSnippet info) {
		this.info = info;
		this.isCurActiveAndCurInfo = true; // 第一次为活动info,故赋值为true
		updateFrameTitle();
	}

	/**
	 * Builds the title from the local title, then "_" plus the serial number when it is non-null
	 * and non-zero, then "_" plus the version when it is non-empty. For example, title Notes with
	 * serial 3 and version 2 gives Notes_3_2, and serial 0 with no version gives Notes. Any value
	 * set earlier through setFrameTitle is replaced.
	 */
	public void updateFrameTitle() {

		this.frameTitle = InfoSnippetHelper.getLocalTitleByInfo(info);
		// 增加特征数字
		Integer serialnoByInfo = info.getSerialNo();
		if (serialnoByInfo != null && serialnoByInfo != 0) {
			this.frameTitle += "_" + serialnoByInfo;
		}

		// 拼接版本号，如果情报没有版本号就不必拼接了，就是在情报名称以后拼接"_"+"版本号"
		String versionByInfo = InfoSnippetHelper.getVersionByInfo(info);
		if (versionByInfo != null && !versionByInfo.isEmpty()) {
			this.frameTitle += "_" + versionByInfo;
		}
	}

	public boolean isCurActiveAndCurInfo() {
		return isCurActiveAndCurInfo;
	}

	public void setCurActiveAndCurInfo(boolean isCurActiveAndCurInfo) {
		this.isCurActiveAndCurInfo = isCurActiveAndCurInfo;
	}

	public String getIsid() {
		return isid;
	}

	public void setIsid(String isid) {
		this.isid = isid;
	}

	public UnstrucDataState getStateUnstrucData() {
		return stateUnstrucData;
	}

	public void setStateUnstrucData(UnstrucDataState stateUnstrucData) {
		this.stateUnstrucData = stateUnstrucData;
	}

	public String getSwitchPath() {
		return switchPath;
	}

	public void setSwitchPath(String switchPath) {
		this.switchPath = switchPath;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getFrameTitle() {
		return frameTitle;
	}

	public void setFrameTitle(String frameTitle) {
		this.frameTitle = frameTitle;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public boolean isCanSave() {
		return canSave;
	}

	public void setCanSave(boolean canSave) {
		this.canSave = canSave;
	}

	public boolean isSavelock() {
		return savelock;
	}

	public void setSavelock(boolean savelock) {
		this.savelock = savelock;
	}

	public boolean isSaveAuto() {
		return saveAuto;
	}

	public void setSaveAuto(boolean saveAuto) {
		this.saveAuto = saveAuto;
	}

	public boolean isAbilitySend() {
		return abilitySend;
	}

	public void setAbilitySend(boolean abilitySend) {
		this.abilitySend = abilitySend;
	}

	public RelationDataState getStateRelationData() {
		return stateRelationData;
	}

	public void setStateRelationData(RelationDataState stateRelationData) {
		this.stateRelationData = stateRelationData;
	}

	private boolean saveAuto = false; // 在关闭时是否自动保存 值为true时，表示自动保存
	private String isid;
	private boolean abilitySend; // 是否有传递能力
	private RelationDataState stateRelationData; // 关联数据加载状态

	/**
	 * 信息所在节点的语义路径名（与生活轨迹、信息分类路径并列的第三条路径）
	 */
	public String getPathSementicNames() {
		return percnode == null ? null : percnode.getSemanticName();
	}

	/**
	 * 节点路径显示名到路径：生活轨迹名到生活路径，信息分类名到分类路径
	 */
	public java.util.Map<String, String> getMapPercpath() {
		// A new map is built on each call and stays empty when percnode is null.
		java.util.Map<String, String> map = new java.util.HashMap<String, String>();
		if (percnode != null) {
			// Both entries come from the same full path list. If the two display names are equal,
			// the info-category entry written second replaces the life-path entry.
			map.put(percnode.getInhertitleName(), com.dordenia.app.explorer.data.helper.PercNodeHelper.getLifePath(percnode.getFullPathList()));
			map.put(percnode.getInfocatName(), com.dordenia.app.explorer.data.helper.PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));
		}
		return map;
	}
}
