/*
 * Shared browser constants: URL prefixes and defaults, the history and favorite file names with
 * the "##" record separator, command and action strings, settings radio-button and save keys, and
 * localized labels. The localized strings are looked up once through the UI adapter when this
 * interface is initialized, so being static final they keep the language in effect at that moment.
 */
package com.dordenia.app.webbrowser.util;

import com.dordenia.framework.utils.UIAdapterUtil;

public interface WebBrowserConstants {

    // 基础资源文件类
    public static final UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public static final String HTTP_URL = "http://";

    /**
     * DEFAULT_URL holds this same value, so a default page opens blank.
     */
    public static final String ABOUT_BLANK = "about:blank";

    /**
     * Unlike the labels below, this title is a fixed string and is not localized.
     */
    public static final String SCREENSHOT_TITLE = "ScreenShot";

    // 默认URL
    public static final String DEFAULT_URL = "about:blank";

    // 程式名
    public static final String APP_TITLE = adapter.getGlobalString("Global_Topic_Browser");
    // 图标路径
    public static final String APP_ICON_PATH = "/webbrowser/content/browser.png";

    // 开始浏览
    public static final String START_APP = adapter.getLocalString("WebBrowser_Start_Browser");
    // 停止浏览
    public static final String SHUTDOWN_APP = adapter.getLocalString("WebBrowser_Stop_Browser");
    //记录浏览记录的文件名
    public static final String HISTORY_FILE = "history.tmp";
    //记录收藏的文件名
    public static final String FAVORITE_FILE = "favorite.tmp";
    // 读取文件后，解析用的符号
    public static final String RECORD_SPLIT_SYMBOL = "##";
    // 收藏夹标题显示
    public static final String FAVORITE_TITLE
            = adapter.getLocalString("WebBrowser_Add_Favorite");
    // 网址描述
    public static final String LABEL_URL_DESCRIPTION
            = adapter.getLocalString("WebBrowser_URL_Description");
    // 网址标签
    public static final String LABEL_URL_TAGS
            = adapter.getLocalString("WebBrowser_URL_Tages");
    // 无添加记录
    public static final String FAVORITE_NONE
            = adapter.getLocalString("WebBrowser_No_page_Added_Favorites");
    // 显示编辑面板
    public static final String WB_CMD_SHOW_EDIT_PANEL = "SHOW_EDIT_PANEL";
    // 显示最近浏览记录
    public static final String WB_CMD_SHOW_HISTORY = "SHOW_HISTORY";
    // 添加或删除收藏编辑
    public static final String WB_CMD_SHOW_FAVORITE_EDIT = "SHOW_FAVORITE_EDIT";

    // 读取
    public static final String ACTION_LOAD = "action_load";
    // 回退
    public static final String ACTION_BACK = "action_back";
    // 前进
    public static final String ACTION_FORWARD = "action_forward";
    // 刷新
    public static final String ACTION_REFRESH = "action_refresh";
    // 新标签打开
    public static final String ACTION_OPENWITHNEWTAB = "action_openwithnewtab";
    // 显示收藏夹
    public static final String ACTION_SHOWFAVORITE = "action_showfavorite";
    // 添加收藏夹
    public static final String ACTION_ADDFAVORITE = "action_addfavorite";
    // 显示记录
    public static final String ACTION_LOADHISTORY = "action_loadhistory";

    /** 浏览器设置 **/
    // 默认值
    public static final String BROWSER_PAGE_RADIOBUTTON_DEFAULT = "default";

    // 空页面
    public static final String BROWSER_PAGE_RADIOBUTTON_BLANK = "blank";

    // 自定义
    public static final String BROWSER_PAGE_RADIOBUTTON_CUSTOMER = "customer";

    // 选择保存
    public static final String PAGE_BUTTON_SAVE = "save";
    // 窗口类名
    public static final String FRAME_CLASS = "WebBrowser";
}
