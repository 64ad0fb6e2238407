/*
 * Holds the string keys and values the ISEditor shares with other modules. They cover keys for
 * parsing editor content, keys passed when the editor is woken, markers for tool import and its
 * completion, and flag keys that track each stage of import and save. It also loads the editor
 * icon once, when the interface is first initialised. Callers compare these strings exactly, so
 * changing a value breaks any code or stored data that still uses the old one.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * ISEditor参数配置项
 */
public interface OISEditorConstant {
	public static final String NEW_IS_COUNT = "newISCount";
	// 下面是ISEditor工具类用来解析内容的一些参数key
	public static final String SUBCHAR = ",";
	public static final String INFOSNIPPET = "infosnippet";
	public static final String PERC_PATH = "percpath";
	public static final String FILE_TYPE = "filetype";
	public static final String ISID = "isid";
	public static final String TPID = "tpid";
	public static final String LOCALTITLE = "localtitle";
	public static final String FILE_PATH = "filepath";

	// ISEditor唤醒参数时的key
	public static final String HEIGHT_WORKPANE = "workheight";
	public static final String WIDTH_WORKPANE = "workwidth";
	public static final String OISEDITOR_TYPE = "oiseditortypr";
	public static final String FRAME_STATE = "framestate";

	public static final String UNSTRUC_DATA = "unstrucdata";
	public static final String MAINSTRUCT_DATA = "mainstrucdata";

	/**
	 * A separate key from INFOSNIPPET; the two strings differ only by the trailing s, so mixing
	 * them up still compiles.
	 */
	public static final String INFOSNIPPETS = "infosnippets";

	public static final String INFOSNIPPET_IMPORT = "infosnippet_import";
	public static final String PARAM_SHOWCONTINUEBUTTON = "param_showcontinuebutton";// 多项工具导入后带的参数

	public static final String INFOSNIPPET_CHANGED = "infosnippetChanged";

	public static final String SEQUENCE_IMPORT = "sequenceimport";

	public static final String SHARE_INIT_CONTACT = "init_contactitem";

	/** ISEditor工具导入完成后的标志 */
	public static final String COMPLETE_EXPORT = "completeexport";

	/** ISEditor唤醒app时候，工具导入菜单在菜单区的路径*/
	public static final String SWITCH_PATH = "switchpath";

	/** ISEditor唤醒app时候，source参数，例如source=email表示由EMAIL模块打开ISEditor*/
	public static final String SOURCE = "source";

	public static final String PERSON_NAME = "personName";

	/** 打开主应用值的key */
	public static final String OPEN_EXPLORERAPP = "openExplorerApp";

	/** 容器标题的key */
	public static final String CONTAINER_TITLE = "containerTitle";

	/** frame Class Editor */
	public static final String FRAMECLASS_EDITOR = "OISEditor";

	/**
	 * Its value is mixed case, unlike most keys here, so exact-case comparison matters.
	 */
	public static final String ISVIEWS="IsViews";
	public static final String APP_EXPLORER = "OriExplorer";

	// ISEditor图标
	public static final Icon ICON_OISEDITOR = new ImageIcon(
			UIAdapterUtil.getInstance().getLocalImage(
					"/isEditor/content/insp.png"));

	// --------------------以下是ISEditor工作过程的相关标志----------
	/**
	 * ISEditor内部flag，工具导入是否开始，source参数或者第一属性的参数 <br>
	 * true表示已开始，false结束
	 */
	public static final String ProKey_IsToolImportStarted = "istoolimportstarted";
	/**
	 * 工具导入完成后，开始保存ISdesc flag，source参数或者第一属性的参数 <br>
	 * true表示已保存，false为没保存
	 */
	public static final String ProKey_IsToolImportStartSave = "istoolimportstartsave";
	/**
	 * 开始保存（is保存，包括percnode百分点和tp保存），source参数或者第一属性的参数 <br>
	 * true表示isdesc过程完成，false为没完成
	 */
	public static final String ProKey_IsToolImportSaving = "istoolimportsaving";
	/**
	 * ISEditor内部flag，是否在保存infosnippet，source参数或者第一属性的参数 <br>
	 * true表示进行，false没有进行
	 */
	public static final String ProKey_IsInfoSnippetSaving = "isinfosnippetsaving";
	/** 百分点目录同步过程标志 true 进行中 */
	public static final String ProKey_IsPercnodeUpdating = "ispercnodeupdating";
}
