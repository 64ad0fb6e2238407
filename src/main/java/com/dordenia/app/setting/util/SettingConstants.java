/*
 * Holds shared string constants for the settings module. The page ids are written as module name,
 * a dot and page name, and they identify setting pages. FRAMECLASS_SETTING is the frame class name
 * of the settings window. The APPID values are opaque application ids compared as plain strings.
 */
package com.dordenia.app.setting.util;

public interface SettingConstants {
	
	// HomePage ID
	public static final String GENERAL_PAGE_ID = "OriSetting.GeneralSettingPage";
	public static final String CYDOWACCOUNT_PAGE_ID = "OriSetting.DordeniaAccountSettingPage";
	public static final String VIP_PAGE_ID = "OriVip.SettingPage";

	public static final String ACCOUNT_PAGE_ID = "OriSetting.AccountSettingPage";
	public static final String CHANNEL_PAGE_ID = "OriChannel.ChannelSettingPage";
	public static final String BROWSER_PAGE_ID = "OriWebBrowser.BrowserSettingPage";
	public static final String PIPSSETTING_PAGE_ID = "OriExplorer.PipsSettingPage";
	public static final String ABOUT_PAGE_ID = "OriSetting.AboutPage";
	public static final String VERSION_PAGE_ID = "OriSetting.VersionUpdatePage";
	public static final String PIPSOPERATION_PAGE_ID = "OriSetting.PipsOperationSettingPage";
	public static final String TOOL_PAGE_ID = "OriOffice.ToolSettingPage";
	public static final String TIMEFLOW_PAGE_ID = "OriExplorer.ISInitFieldValueSettingPage";
	public static final String NODESHORTCUT_PAGE_ID = "OriExplorer.NodeShortcutSettingPage";
	public static final String GARBAGECLEAN_PAGE_ID = "OriSetting.GarbageCleanPage";
	public static final String SYNC_PAGE_ID = "OriSetting.SyncSettingPage";
	
	// ID
	public static final String PAGE_BUTTON_SAVE = "save";

	public static final String FRAMECLASS_SETTING = "OriSetting";
	public static final String COPYRIGHT = "Copyright© 2022 Example Vendor. All Rights Reserved.";
	
	public static final String APPID_TF = "a3447940-3682-1350-c354-47e751052";
	public static final String APPID_CP = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
	public static final String APPID_IE = "a3447940-3682-1350-c354-47e751050";
}
