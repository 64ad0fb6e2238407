/*
 * Shared string keys for the setting module. The page ids identify menu entries, name cache
 * entries in SettingCache and are passed to OSettingManager to create pages. FRAMECLASS_SETTING is
 * the frame class name passed to OAppFrame.
 */
package com.dordenia.app.setting.util;

public interface SettingConstants {

	/**
	 * This id is selected when the frame opens, so it must match an entry in the model's list.
	 */
	public static final String GENERAL_PAGE_ID = "OriSetting.GeneralSettingPage";

	public static final String CYDOWACCOUNT_PAGE_ID = "OriSetting.DordeniaAccountSettingPage";

	public static final String ACCOUNT_PAGE_ID = "OriSetting.AccountSettingPage";

	public static final String CHANNEL_PAGE_ID = "OriChannel.ChannelSettingPage";

	public static final String BROWSER_PAGE_ID = "OriWebBrowser.BrowserSettingPage";

	public static final String PIPSSETTING_PAGE_ID = "OriExplorer.PipsSettingPage";

	public static final String ABOUT_PAGE_ID = "OriSetting.AboutPage";

	public static final String VERSION_PAGE_ID = "OriSetting.VersionUpdatePage";

	public static final String PIPSOPERATION_PAGE_ID = "OriSetting.PipsOperationSettingPage";

	public static final String TOOL_PAGE_ID = "OriOffice.ToolSettingPage";

	public static final String TIMEFLOW_PAGE_ID="OriExplorer.ISInitFieldValueSettingPage";

	public static final String NODESHORTCUT_PAGE_ID="OriExplorer.NodeShortcutSettingPage";

	public static final String PAGE_BUTTON_SAVE="save";

	/**
	 * The same name is used as the UserLogger key in SettingFrame.
	 */
	public static final String FRAMECLASS_SETTING="OriSetting";

	public static final String COPYRIGHT = "Copyright©" + " 2019" + " Examplesoft. All Rights Reserved.";
}
