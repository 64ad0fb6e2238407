/*
 * Turns a nested initialization map into typed settings for the main content area. The constructor
 * calls parseDataMap only for a non-null map; otherwise every field keeps its Java default of
 * false or null. parseDataMap requires the sub-maps "pips", "layout", "component", "scenario" and
 * "listener", dereferencing each without a null check, so a missing one throws
 * NullPointerException. Each value is cast to its expected type, so a wrong type throws
 * ClassCastException. Boolean flags get explicit defaults when absent: false for most, true for
 * needUnstruc and isUp.
 */
package com.dordenia.app.explorer.widget.mainstruct.model;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

/**
 * 类说明：主内容体的数据模型，由初始化参数解析而来
 */
public class MainContentModel {

    /* 编辑状态 */
    private EditorPane.EditorState editorState;
    /* 模板名称 */
    private String tplName;
    /* 是否显示非结构化数据 */
    private boolean showUnstrus;
    /* 是否显示版本 */
    private boolean showVersion;
    /* 版本内容 */
    private String version;
    /* 是否显示本期序号 */
    private boolean showSerialno;
    /* 本期序号 */
    private String serialno;
    /**
     * Read from layout key "showOrititle"; false when absent.
     */
    private boolean showOrititle;
    /**
     * Read from layout key "topicKey"; stays null when absent.
     */
    private String topicKey;
    /* 公共面板 */
    private OAnnotationPane annoPane;
    /* 标注类型筛选 */
    private List<AnnotationType> annotypes;
    /* 是否维护标注 */
    private boolean isAddAnnotation;
    /* 是否打开模式 */
    private boolean open;
    /* 布局配置 */
    private Map layoutParams;
    /* 监听配置，key为容器名称 */
    private Map<String, List<Map<String, Object>>> listenerMap;
    /* 主内容体的模板数据 */
    private List<Mainstructtpl> maincontTplList;
    /**
     * Read from the "pips" sub-map with no default, so it may be null.
     */
    private Istemplate istemplate;
    /* 存放已有的标注信息 */
    private List<AnnoPair> annosExist;
    /* 是否塌陷 */
    private boolean isUp;
    
    // 是否另存为zip包
    private boolean zipSaveas;
    
    /**
     * Taken from pips key "infosnippet"; MainContCompFactory reads its id for the initialrecord
     * editor.
     */
    private InfoSnippet info;
    /**
     * 设置事件监听，如果没有事件监听就传null 
     */
    private ActionListener actionListener;
    /**
     * Taken from listener key "folderListener"; left null when absent.
     */
    private VerticalFolderListener folderListener; 
    
    
    public MainContentModel(Map<String, Object> initDataMap) {
		super();
		if (initDataMap != null) {
			parseDataMap(initDataMap);
		}
	}

	/**
     * 将传入参数进行分类
     */
    private void parseDataMap(Map<String, Object> initDataMap) {
    	
		// The first of the sub-maps that must be present; a null here fails on the next line.
		Map pipsParams = (Map) initDataMap.get("pips");

		istemplate = (Istemplate) pipsParams.get("istemplate");

		// 设置info
		Object objInfo = pipsParams.get("infosnippet");
		if (objInfo != null) {
			info = (InfoSnippet) objInfo;
		}

		// 布局配置
		layoutParams = (Map) initDataMap.get("layout");
		// 获取名称,如果模板名称为null，取默认名称
		Object tplNameObj = layoutParams.get("name");
		// Falls back to a localized default name when the layout gives no "name".
		if(tplNameObj != null) {
			tplName = (String) tplNameObj;
		}else{
			tplName= UIAdapterUtil.getInstance().getLocalString("ISEditor_MainContentModel_NullTpl");
		}
		
		// 是否显示版本
		Object versionObj = layoutParams.get("showVersion");
		if (versionObj != null) {
			setShowVersion((Boolean) versionObj);
		} else {
			setShowVersion(false);
		}
		
		Object orititleObj = layoutParams.get("showOrititle");
		if (orititleObj != null) {
			setShowOrititle((Boolean) orititleObj);
		} else {
			setShowOrititle(false);
		}
		
		// 是否显示本期序号
		Object serialnoObj = layoutParams.get("showSerialno");
		if (serialnoObj != null) {
			setShowSerialno((Boolean) serialnoObj);
		} else {
			setShowSerialno(false);
		}
		
		
		// 是否显示非结构化数据，默认值为true
		Object unstruc = layoutParams.get("needUnstruc");
		// The only layout flag besides isUp that defaults to true when absent.
		if (unstruc != null) {
			setShowUnstrus((Boolean) unstruc);
		} else {
			setShowUnstrus(true);
		}
		
		// topicKey
		Object topic = layoutParams.get("topicKey");
		if (topic != null) {
			setTopicKey((String) topic);
		}
		
		// Is up ,默认值为true;
		Object upObj = layoutParams.get("isUp");
		if (upObj != null) {
			setIsUp((Boolean) upObj);
		} else {
			setIsUp(true);
		}

		// 组件相关
		Map compParams = (Map) initDataMap.get("component");
		// 获取编辑状态
		Object editorstate = compParams.get("editorState");
		// Defaults to EditorState.INIT, so editors built by the factory always receive a non-null
		// state after parsing.
		if (editorstate != null) {
			setEditorState((EditorPane.EditorState) editorstate);
		} else {
			setEditorState(EditorPane.EditorState.INIT);
		}
		// 获取标注类型筛选
		Object annoTypes = compParams.get("annoTypesFilter");
		if (annoTypes != null) {
			setAnnotypes((List<AnnotationType>) annoTypes);
		}
		// 获取格式
		Object formatObj = compParams.get("format");
		if (formatObj != null) {
			// format has no default and stays null unless the component map supplies it.
			setFormat((String) formatObj);
		}
		// 是否维护标注
		Object addAnnoObj = compParams.get("isAddAnnotation");
		if (addAnnoObj != null) {
			setAddAnnotation((Boolean) addAnnoObj);
		} else {
			setAddAnnotation(false);
		}
		// 注解相关数据
		Object annosObj = compParams.get("annosExist");
		if (annosObj != null) {
			annosExist = (List<AnnoPair>) annosObj;
		}

		// 获取公共面板
		Object annopaneObj = compParams.get("annoPane");
		if (annopaneObj != null) {
			annoPane = (OAnnotationPane) annopaneObj;
		}

		// 模式,open模式还是滚动模式
		Map<String, Object> scenarioParams = (Map<String, Object>) initDataMap.get("scenario");
		Object openObj = scenarioParams.get("editorType");
		if (openObj != null) {
			// Open mode is chosen only when the value's toString is exactly "OPEN",
			// case-sensitive; "open" or "SCROLL" both give false.
			setOpen((openObj.toString().equals("OPEN")) ? true : false);
		} else {
			setOpen(false);
		}

		Object zipSaveasObj = scenarioParams.get("zipSaveas");
		if (zipSaveasObj != null) {
			setZipSaveas((Boolean) zipSaveasObj);
		} else {
			setZipSaveas(false);
		}
		
		// 获取监听
		Map listenerParams = (Map) initDataMap.get("listener");
		// Stores the same listener map whose actionListener and folderListener entries are read
		// below. getListeners later looks up per-container lists by name in this map.
		listenerMap = (Map) initDataMap.get("listener");
		Object action = listenerParams.get("actionListener");
		if (action != null) {
			setActionListener((ActionListener) action);
		}
		Object actionFolder = listenerParams.get("folderListener");
		if (actionFolder != null) {
			setFolderListener((VerticalFolderListener) actionFolder);
		}
		
		// 版本内容
		Object versionValObj = initDataMap.get("version");;
		if (versionValObj != null) {
			setVersion((String) versionValObj);
		}
		
		// 本期序号
		Object serialnoValObj = initDataMap.get("serialno");
		if (serialnoValObj != null) {
			setSerialno((String) serialnoValObj);
		}

		// 获取主体建模模板
		Object maincontTpl = initDataMap.get("maincontentTpl");
		if (maincontTpl != null) {
			// The template list is optional; it stays null when "maincontentTpl" is absent.
			setMaincontTplList((List<Mainstructtpl>) maincontTpl);
		}
		
	}

	public InfoSnippet getInfo() {
		return info;
	}
	public void setInfo(InfoSnippet info) {
		this.info = info;
	}
	public boolean isAddAnnotation() {
		return isAddAnnotation;
	}
	public void setAddAnnotation(boolean isAddAnnotation) {
		this.isAddAnnotation = isAddAnnotation;
	}
	public boolean isOpen() {
		return open;
	}
	public void setOpen(boolean open) {
		this.open = open;
	}
	public ActionListener getActionListener() {
		return actionListener;
	}
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	public List<AnnotationType> getAnnotypes() {
		return annotypes;
	}
	public void setAnnotypes(List<AnnotationType> annotypes) {
		this.annotypes = annotypes;
	}
	public EditorPane.EditorState getEditorState() {
		return editorState;
	}
	public void setEditorState(EditorPane.EditorState editorState) {
		this.editorState = editorState;
	}
	/**
	 * Declared among the accessors, but filled like the other fields from the component map's
	 * "format" key.
	 */
	private String format;
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public List<Mainstructtpl> getMaincontTplList() {
		return maincontTplList;
	}
	public void setMaincontTplList(List<Mainstructtpl> maincontTplList) {
		this.maincontTplList = maincontTplList;
	}
	public boolean isShowVersion() {
		return showVersion;
	}
	public void setShowVersion(boolean showVersion) {
		this.showVersion = showVersion;
	}
	public boolean isShowOrititle() {
		return showOrititle;
	}
	public void setShowOrititle(boolean showOrititle) {
		this.showOrititle = showOrititle;
	}
	public String getTopicKey() {
		return topicKey;
	}
	public void setTopicKey(String topicKey) {
		this.topicKey = topicKey;
	}
	public boolean isShowUnstrus() {
		return showUnstrus;
	}
	public void setShowUnstrus(boolean showUnstrus) {
		this.showUnstrus = showUnstrus;
	}
	public String getSerialno() {
		return serialno;
	}
	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}
	public boolean isShowSerialno() {
		return showSerialno;
	}
	public void setShowSerialno(boolean showSerialno) {
		this.showSerialno = showSerialno;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public VerticalFolderListener getFolderListener() {
		return folderListener;
	}
	public void setFolderListener(VerticalFolderListener folderListener) {
		this.folderListener = folderListener;
	}
	public boolean isUp() {
		return isUp;
	}
	public void setIsUp(boolean isUp) {
		this.isUp = isUp;
	}
	public OAnnotationPane getAnnoPane() {
		return annoPane;
	}

	public void setAnnoPane(OAnnotationPane annoPane) {
		this.annoPane = annoPane;
	}

	// 获取监听函数
	public List<Map<String, Object>> getListeners(String tdName) {
		// Returns null both when no listener map was parsed and when the map holds no entry for
		// tdName, so callers must check for null.
		if (listenerMap == null) {
			return null;
		}
		return listenerMap.get(tdName);
	}
	/**
	 * Non-null after parsing whenever the layout name or the localized fallback is non-null; null
	 * if the constructor received no map.
	 */
	public String getTplName() {
		return tplName;
	}

	public Istemplate getIstemplate() {
		return istemplate;
	}

	public void setIstemplate(Istemplate istemplate) {
		this.istemplate = istemplate;
	}

	public List<AnnoPair> getAnnosExist() {
		return annosExist;
	}

	public void setAnnosExist(List<AnnoPair> annosExist) {
		this.annosExist = annosExist;
	}

	public boolean isZipSaveas() {
		return zipSaveas;
	}

	public void setZipSaveas(boolean zipSaveas) {
		this.zipSaveas = zipSaveas;
	}
	/**
	 * Returns the raw layout map as passed in, including keys that parseDataMap never reads.
	 */
	public Map getLayoutParams() {
		return layoutParams;
	}
}
