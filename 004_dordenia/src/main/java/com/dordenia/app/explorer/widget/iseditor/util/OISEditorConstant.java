/*
 * Shared names for the IS editor: string keys under which values are put into and read from
 * parameter maps and progress properties, import and share flags, an app and frame name, date
 * patterns, file-tree node types and one editor icon. Interface fields are implicitly public
 * static final, so any class can read them, or implement the interface to use them unqualified.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Every String field here is a compile-time constant, so reading one does not initialise the
 * interface. ICON_OISEDITOR is not a constant: its image is loaded through UIAdapterUtil when the
 * interface is first initialised, for example when that icon is first read.
 */
public interface OISEditorConstant {
    String NEW_IS_COUNT = "newISCount";
    String SUBCHAR = ",";
    // key of parameters
    String INFOSNIPPET = "infosnippet";
    String PERC_PATH = "percpath";
    String FILE_TYPE = "filetype";

    String ISID = "isid";//global id
    String TPID ="tpid";
    String LOCALTITLE = "localtitle";

    String FILE_PATH = "filepath";
    String HEIGHT_WORKPANE = "workheight";
    String WIDTH_WORKPANE = "workwidth";
    String OISEDITOR_TYPE = "oiseditortypr";
    String FRAME_STATE = "framestate";
    String UNSTRUC_DATA = "unstrucdata";
    String MAINSTRUCT_DATA = "mainstrucdata";
    String INFOSNIPPETS = "infosnippets";

    String ARCHIVED_CHANNEL_TYPE = "archivedchanneltype";
    String ARCHIVED_CHANNEL_ACCOUNT = "archivedchannelaccount";
    String PARAM_SHOWCONTINUEBUTTON = "param_showcontinuebutton";
    //import params
    String INFOSNIPPET_CHANGED = "infosnippetChanged";
    String SEQUENCE_IMPORT = "sequenceimport";//编年史导入标记
    String VERSION_IMPORT = "versionimport";//历次版本导入标记
    String SINGLE_IMPORT = "singleimport";//单个导入标记
    String ADD_GROUP_INFO = "addgroupinfo";
    String GROUPID_SERIAL = "sergroupid";
    String GROUPID_VERSION = "vergroupid";
    String GROUPNAME_SERIAL = "sergroupname";
    String GROUPNAME_VERSION = "vergroupname";
    String SHARE_INIT_CONTACT = "init_contactitem";//邀请加入时的联系人
    String SHARE_INIT_NOTE = "init_note";//初始留言
    String SHARE_BY_DORDENIA = "share_by_dordenia";//分享
    String IN_ONE_GROUP = "in_one_group";//已存在一个组，而非导入时新建
    String COMPLETE_EXPORT = "completeexport";//是否全信息导出(默认仅导出信息文件)
    String SWITCH_PATH = "switchpath";//导入切换路径(从import userdata切换到import sharedata)
    String ISID_SHOW = "showisid";//是否显示ISID
    String SOURCE = "source";//信息来源.
    String PERSONS = "persons";//相关人列表

    String OPEN_EXPLORERAPP = "openExplorerApp";
    String CONTAINER_TITLE = "containerTitle";

    /** openIS时传入参数 */
    String FRAMECLASS_EDITOR = "OISEditor";
    String ISVIEWS = "isviews";//IS查看栏(IS比较时) List<OISEditorVO>
    String LOADED_IS = "loadedIs";//已经合并的ISVO  OISEditorVO
    String LOADED_SERIAL_GROUP = "loadedSerialGroup";//已经合并的时间序列 String
    String LOADED_VERSION_GROUP = "loadedVersionGroup";//已经合并的版本序列 String
    String LOADED_MAP_GROUPID_ISIDS = "loadedMapGroupidIsids";//已经合并的组组id对应isid Map<String,List<String>>

    //import share info
    String IMPORT_SHARE_INFO = "import_share_info";


    //APP
    String APP_EXPLORER = "OriExplorer";

    //ICON
    Icon ICON_OISEDITOR = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/isEditor/content/insp.png"));

    /** 中间传参用*/
    //IS工具导入开始
    String ProKey_IsToolImportStarted = "istoolimportstarted";
    //IS工具导入开始保存
    String ProKey_IsToolImportStartSave = "istoolimportstartsave";
    //IS工具导入正在保存
    String ProKey_IsToolImportSaving = "istoolimportsaving";
    //IS正在保存精选句段
    String ProKey_IsInfoSnippetSaving = "isinfosnippetsaving";
    //IS正在数据库里面更新percnode（导入到percnode表过程中）
    String ProKey_IsPercnodeUpdating = "ispercnodeupdating";

    //时间格式
    String DATEFORMAT_PATTERN_DATE = "yyyy-MM-dd";
    /**
     * Both datetime patterns put two spaces between the date and the time, so values formatted
     * with either carry that double space, and text meant for parsing with them needs the same
     * layout.
     */
    String DATEFORMAT_PATTERN_DATETIME = "yyyy-MM-dd  HH:mm:ss";
    String DATEFORMAT_PATTERN_DATETIME_WITHOUT_SS = "yyyy-MM-dd  HH:mm";

    //文件树结点类型
    String NODE_INHERTITLE_NAME = "inhertitle_name";
    String NODE_INFOCAT_NAME = "infocat_name";
}
