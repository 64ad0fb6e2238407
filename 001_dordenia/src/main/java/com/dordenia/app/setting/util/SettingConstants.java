/*
 * Holds the shared string keys for the settings module: the page IDs, the save button ID, and the
 * settings frame class name. The page IDs use a "Prefix.PageName" form, and their prefixes differ
 * (OriSetting, OriChannel, OriWebBrowser, OriExplorer, OriOffice). AboutPage declares its own ID
 * with the same value as ABOUT_PAGE_ID, so the two must be edited together.
 */
package com.dordenia.app.setting.util;

public interface SettingConstants {
    /**
     * General page ID
     */
    public static final String GENERAL_PAGE_ID = "OriSetting.GeneralSettingPage";
    /**
     * Account page ID
     */
    public static final String ACCOUNT_PAGE_ID = "OriSetting.AccountSettingPage";
    public static final String CHANNEL_PAGE_ID = "OriChannel.ChannelSettingPage";
    /**
     * Browser page ID
     */
    public static final String BROWSER_PAGE_ID = "OriWebBrowser.BrowserSettingPage";
    /**
     * Pips explorer page ID
     */
    public static final String PIPSSETTING_PAGE_ID = "OriExplorer.PipsSettingPage";
    /**
     * About page ID
     */
    public static final String ABOUT_PAGE_ID = "OriSetting.AboutPage";
    /**
     * Version update page ID
     */
    public static final String VERSION_PAGE_ID = "OriSetting.VersionUpdatePage";

    public static final String PIPSOPERATION_PAGE_ID = "OriSetting.PipsOperationSettingPage";

    public static final String TOOL_PAGE_ID = "OriOffice.ToolSettingPage";

    public static final String TIMEFLOW_PAGE_ID = "OriExplorer.ISInitFieldValueSettingPage";

    /**
     * Save button ID
     */
    public static final String PAGE_BUTTON_SAVE = "save";

    /**
     * Same literal that SettingShortCutController passes to execApplication and that
     * LayoutUtil.alert reaches through getFrameClass.
     */
    public static final String FRAMECLASS_SETTING = "OriSetting";
}
