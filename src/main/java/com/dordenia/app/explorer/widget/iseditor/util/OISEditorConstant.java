/*
 * Holds the string keys that other classes use to put and read values in shared property and cache
 * maps, plus date patterns and one editor icon. The strings are compile-time constants, so Java
 * inlines them into every class that uses them, and a changed value takes effect only in callers
 * that are recompiled. ICON_OISEDITOR is not a constant expression: the first read of it
 * initializes the interface and loads the image through UIAdapterUtil, so the adapter must be
 * usable by then. OISEditorCache uses NEW_IS_COUNT as the key under which it seeds its starting
 * count.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 定义常量用
 *
 */
public interface OISEditorConstant
{
	/**
	 * Frame类
	 */
	public static final String EXPLORERFRAMECLASS = "OriExplorerFrame";
	/**
	 * 新的信息主体的时候
	 */
	public static final String NEW_IS_COUNT = "newISCount";
	/**
	 * 逗号作为分隔符的时候
	 */
	public static final String SUBCHAR = ",";

	/**
	 * 用于表示标题-本地对应的键
	 */
	public static final String INFOSNIPPET = "infosnippet";

	/**
	 * 用于表示路径-本地对应的键
	 */
	public static final String PERC_PATH = "percpath";

	/**
	 * 用于表示文件类型-本地对应的键
	 */
	public static final String FILE_TYPE = "filetype";

	/**
	 * 用于表示信息公式id-本地对应的键
	 */
	public static final String ISID = "isid";

	/**
	 * 用于表示信息唯一标识
	 */
	public static final String TPID = "tpid";

	/**
	 * 用于标记资源
	 */
	public static final String LOCALTITLE = "localtitle";

	/**
	 * 文件路径
	 */
	public static final String FILE_PATH = "filepath";

	/**
	 * 通讯打开IS的标题
	 */
	public static final String COMMU_SUBJECT_INFO="commusubjectinfo";

	/**
	 * 通讯信息的扩展
	 */
	public static final String COMMUINFO_EXTENSIONS = "commuinfo_extensions";

	/**
	 * 用于存放来源infoid
	 */
	public static final String INFOID_SRC = "src_infoid";

	/**
	 * 用于存放联系人id
	 */
	public static final String CONTACTID = "contactid";

	/**
	 * 用于存放来源infoid
	 */
	public static final String ADD_SOCIALRECORD_SOURCE_INFOID = "addSocialRecordSourceInfoid";

	/**
	 * 编辑区高度
	 */
	public static final String HEIGHT_WORKPANE = "workheight";

	/**
	 * 编辑区宽度
	 */
	public static final String WIDTH_WORKPANE = "workwidth";

	/**
	 * 信息主体的常量 点击信息公式界面，点击后弹出的窗口中的信息主体
	 */
	public static final String OISEDITOR_TYPE = "oiseditortypr";

	/**
	 * 状态常量
	 */
	public static final String FRAME_STATE = "framestate";

	/**
	 * key键：非结构化工具对应的数据
	 */
	public static final String UNSTRUC_DATA = "unstrucdata";

	/**
	 * key键：主结构工具对应的数据
	 */
	public static final String MAINSTRUCT_DATA = "mainstrucdata";

	/**
	 * 全文摘要
	 */
	public static final String INFOSNIPPETS = "infosnippets";

	/**
	 * 归档来源-渠道类型
	 */
	public static final String ARCHIVED_CHANNEL_TYPE = "archivedchanneltype";

	/**
	 * 归档来源-渠道账户
	 */
	public static final String ARCHIVED_CHANNEL_ACCOUNT = "archivedchannelaccount";

	/**
	 * 是否显示跳过按钮
	 */
	public static final String PARAM_SHOWCONTINUEBUTTON = "param_showcontinuebutton";

	/**
	 * 标题发生变化
	 */
	public static final String INFOSNIPPET_CHANGED = "infosnippetChanged";

	/**
	 * 是序列化批量导入的
	 */
	public static final String SEQUENCE_IMPORT = "sequenceimport";

	/**
	 * 是版本化批量导入的
	 */
	public static final String VERSION_IMPORT = "versionimport";

	/**
	 * 是单条导入的
	 */
	public static final String SINGLE_IMPORT = "singleimport";

	/**
	 * 批量处理时，如果当前信息公式已经被展示则不必再添加分组信息<br>
	 * 0不添加；1添加;<br>
	 * 默认为0;<br>
	 */
	public static final String ADD_GROUP_INFO = "addgroupinfo";

	/**
	 * 序列化分组id
	 */
	public static final String GROUPID_SERIAL = "sergroupid";

	/**
	 * 版本化分组id
	 */
	public static final String GROUPID_VERSION = "vergroupid";

	/**
	 * 序列化分组名称
	 */
	public static final String GROUPNAME_SERIAL = "sergroupname";

	/**
	 * 版本化分组名称
	 */
	public static final String GROUPNAME_VERSION = "vergroupname";

	/**
	 * 加载时是否需要初始化用于分享的联系人 0不需要；1需要；
	 */
	public static final String SHARE_INIT_CONTACT = "init_contactitem";

	/**
	 * 初始分享备注<br>
	 */
	public static final String SHARE_INIT_NOTE = "init_note";

	/**
	 * 是否由平台主动分享信息
	 */
	public static final String SHARE_BY_DORDENIA = "share_by_dordenia";

	/**
	 * 个人热搜snippet中分到一组时
	 */
	public static final String IN_ONE_GROUP = "in_one_group";

	/**
	 * Only the string value matters to a map lookup, so no two keys here may share a value, or
	 * they would read and write the same entry.
	 */
	public static final String COMPLETE_EXPORT = "completeexport";

	/**
	 * 共享主空间用于指定切换的location
	 */
	public static final String SWITCH_PATH = "switchpath";

	/**
	 * 控制是否展示isid
	 */
	public static final String ISID_SHOW = "showisid";
	
	/**
	 * 当是共享到个人主空间或是机构分类的时候需要的来源
	 */
	public static final String SOURCE = "source";
	
	/**
	 * 人员
	 */
	public static final String PERSONS = "persons";
	
	/**
	 * 标志是直接启动了信息公式工具非点击label按钮的形式启动
	 */
	public static final String OPEN_EXPLORERAPP = "openExplorerApp";
	
	/**
	 * iseditor设置标题
	 */
	public static final String CONTAINER_TITLE = "containerTitle";
	
	/**
	 * isedito类类名
	 */
	public static final String FRAMECLASS_EDITOR = "OISEditor";
	
	/**
	 * 从已打开的组中加载isview
	 */
	public static final String ISVIEWS = "isviews";
	
	/**
	 * 已加载的信息公式
	 */
	public static final String LOADED_IS = "loadedIs";

	/**
	 * 已加载的序列
	 */
	public static final String LOADED_SERIAL_GROUP = "loadedSerialGroup";

	/**
	 * 已加载的版本
	 */
	public static final String LOADED_VERSION_GROUP = "loadedVersionGroup";

	/**
	 * 已加载的归属到分组的信息
	 */
	public static final String LOADED_MAP_GROUPID_ISIDS = "loadedMapGroupidIsids";
	
	/**
	 * 从外面带入是否是导入分享信息
	 */
	public static final String IMPORT_SHARE_INFO = "import_share_info";

	/**
	 * 从外面带入是否是导入通讯信息
	 */
	public static final String IMPORT_COMMU_INFO = "import_commu_info";
	
	/**
	 *主空间explorer的类名
	 */
	public static final String APP_EXPLORER = "OriExplorer";



	/**
	 * IsToolImport启动的时候的属性，在这个属性下检测所有的gridcomp是不是非空，非空就给创建信息过去
	 */
	public static final String ProKey_IsToolImportStarted = "istoolimportstarted";

	/**
	 * One of the ProKey_ property keys that sit beside ProKey_IsToolImportStarted; like every key
	 * here it is matched case-sensitively by its exact string.
	 */
	public static final String ProKey_IsToolImportStartSave = "istoolimportstartsave";

	/**
	 * A separate key from the start-save one above; the two strings differ only by their suffix,
	 * so edit them with care.
	 */
	public static final String ProKey_IsToolImportSaving = "istoolimportsaving";

	/**
	 * A property key for the info snippet; its value is distinct from the import keys above.
	 */
	public static final String ProKey_IsInfoSnippetSaving = "isinfosnippetsaving";

	/**
	 * A property key for perc nodes; its value is distinct from the other ProKey_ strings.
	 */
	public static final String ProKey_IsPercnodeUpdating = "ispercnodeupdating";
	
	/**
	 * 公式信息的时间格式
	 */
	public static final String DATEFORMAT_PATTERN_DATE = "yyyy-MM-dd";
	/**
	 * This pattern puts two literal spaces between date and time and shows 24-hour time with
	 * seconds.
	 */
	public static final String DATEFORMAT_PATTERN_DATETIME = "yyyy-MM-dd  HH:mm:ss";
	/**
	 * The same two-space layout as the pattern above, cut to minute precision.
	 */
	public static final String DATEFORMAT_PATTERN_DATETIME_WITHOUT_SS = "yyyy-MM-dd  HH:mm";
	/**
	 * Uses slashes in the date and a single space before the time, at minute precision, unlike the
	 * two hyphenated patterns above.
	 */
	public static final String DATEFORMAT_PATTERN_DATETIME_SLASH = "yyyy/MM/dd HH:mm";
	
	/**
	 * A node key alongside NODE_INFOCAT_NAME below; like that one, it is only a string used to
	 * look up a node value.
	 */
	public static final String NODE_INHERTITLE_NAME = "inhertitle_name";
	
	/**
	 * 不展示，但是需要用于保存当前信息被输入到哪个目录下
	 */
	public static final String NODE_INFOCAT_NAME = "infocat_name";

	/**
	 * 打开信息公式编辑器并进行社交操作
	 */
	public static final String OPEN_AND_COMMU = "openAndCommu";

	/**
	 * 打开信息公式编辑器并进行新建讨论操作
	 */
	public static final String OPEN_AND_CREATECOMMU = "openAndCreateCommu";

	/**
	 * 打开信息公式编辑器并进行查看讨论操作
	 */
	public static final String OPEN_AND_LOOKCOMMU = "openAndLookCommu";

	/**
	 * 关联信息公式并某个讨论室并进行查看讨论操作
	 */
	public static final String OPEN_AND_LOOK_THATCOMMU = "openAndLookThatCommuRoom";

	/**
	 * 打开信息公式编辑器并进行新建邀请讨论操作
	 */
	public static final String OPEN_AND_INVITECOMMU = "openAndInviteCommu";

	/**
	 * 打开信息公式编辑器并进行新建分享联系人操作
	 */
	public static final String OPEN_AND_ADDCONTACT = "openAndAddContact";

	/**
	 * 讨论信息
	 */
	public static final String COMMU_ROOM = "CommuRoom";

	/**
	 * 要显示哪些讨论室在打开社交过程中
	 */
	public static final String SHOW_COMMU_ROOMS = "showCommuRooms";

	/**
	 * 联系人
	 */
	public static final String CONTACTS = "contacts";

	/**
	 * 讨论交易信息
	 */
	public static final String TRANS_MESSAGE = "TransMessage";
	/**
	 * hook 关键字之 页面创建之后
	 */
	public static final String EVENT_AFTER_INIT = "eventAfterInit";

	/**
	 * hook 关键字之 保存之后
	 */
	public static final String EVENT_AFTER_SAVE = "eventAfterSave";

	/**
	 * 禁用属性true 禁用；false 不禁用
	 */
	public static final String DISABLE_COMP_KEYS = "disableCompKeys";

	/**
	 * 添加初始化记录到倒退记录中
	 */
	public static final String ADD_INITIAL_RECORD = "addInitialRecord";

	//编辑器图标
	public static final Icon ICON_OISEDITOR = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/isEditor/content/insp.png"));
}
