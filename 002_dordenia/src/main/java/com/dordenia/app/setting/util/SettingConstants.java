package com.dordenia.app.setting.util;

/**
 * Page ids take the form frame class, dot, page name. The setting pages share FRAMECLASS_SETTING
 * as their prefix.
 */
public interface SettingConstants {
	String GENERAL_PAGE_ID = "OriSetting.GeneralSettingPage";
	String CYDOWACCOUNT_PAGE_ID = "OriSetting.DordeniaAccountSettingPage";
	String ACCOUNT_PAGE_ID = "OriSetting.AccountSettingPage";
	String CHANNEL_PAGE_ID = "OriChannel.ChannelSettingPage";
	String BROWSER_PAGE_ID = "OriWebBrowser.BrowserSettingPage";
	String PIPSSETTING_PAGE_ID = "OriExplorer.PipsSettingPage";
	String ABOUT_PAGE_ID = "OriSetting.AboutPage";
	String VERSION_PAGE_ID = "OriSetting.VersionUpdatePage";
	String PIPSOPERATION_PAGE_ID = "OriSetting.PipsOperationSettingPage";
	String TOOL_PAGE_ID = "OriOffice.ToolSettingPage";
	String TIMEFLOW_PAGE_ID = "OriExplorer.ISInitFieldValueSettingPage";
	String NODESHORTCUT_PAGE_ID = "OriExplorer.NodeShortcutSettingPage";
	String GARBAGECLEAN_PAGE_ID = "OriSetting.GarbageCleanPage";

	String PAGE_BUTTON_SAVE = "save";

	String FRAMECLASS_SETTING = "OriSetting";
	
	String COPYRIGHT="Copyright\u00A9 2019 Examplesoft. All Rights Reserved.";
}
