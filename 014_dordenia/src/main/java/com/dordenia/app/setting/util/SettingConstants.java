/*
 * Shared string keys for the settings module: setting page ids written as a prefix, a dot and a
 * page name (those owned here use the prefix held in FRAMECLASS_SETTING), the save button id and
 * three app id strings. As interface constants, any implementing class can use them unqualified.
 */
package com.dordenia.app.setting.util;

/**
 * Settings
 *
 */
public interface SettingConstants {
	// 通用设置页面id
	public static final String GENERAL_PAGE_ID = "OriSetting.GeneralSettingPage";

	// 云账户设置页面ID
	public static final String CYDOWACCOUNT_PAGE_ID = "OriSetting.DordeniaAccountSettingPage";

	// VIP会员页面id
	public static final String VIP_PAGE_ID = "OriVip.SettingPage";
	// 账户设置页面id
	public static final String ACCOUNT_PAGE_ID = "OriSetting.AccountSettingPage";

	// 通道设置页面id
	public static final String CHANNEL_PAGE_ID = "OriChannel.ChannelSettingPage";

	// 浏览器设置页面id
	public static final String BROWSER_PAGE_ID = "OriWebBrowser.BrowserSettingPage";
	// 浏览器设置PIPS参数页面
	public static final String PIPSSETTING_PAGE_ID = "OriExplorer.PipsSettingPage";

	// 关于cydow页面id
	public static final String ABOUT_PAGE_ID = "OriSetting.AboutPage";
	// 版本更新页面id
	public static final String VERSION_PAGE_ID = "OriSetting.VersionUpdatePage";

	// PIPS管理页面id
	public static final String PIPSOPERATION_PAGE_ID = "OriSetting.PipsOperationSettingPage";

	// 工具设置页面
	public static final String TOOL_PAGE_ID = "OriOffice.ToolSettingPage";

	// 时间流相关的页面
	public static final String TIMEFLOW_PAGE_ID = "OriExplorer.ISInitFieldValueSettingPage"; // 时间流相关的参数设置

	/**
	 * This page id uses the OriExplorer prefix, not OriSetting.
	 */
	public static final String NODESHORTCUT_PAGE_ID = "OriExplorer.NodeShortcutSettingPage"; // 节点快捷方式页面

	public static final String GARBAGECLEAN_PAGE_ID = "OriSetting.GarbageCleanPage";

	// 数据同步页面id
	public static final String SYNC_PAGE_ID = "OriSetting.SyncSettingPage";

	// 保存按钮id
	public static final String PAGE_BUTTON_SAVE = "save";

	/**
	 * Same value as the prefix of the OriSetting.* page ids above.
	 */
	public static final String FRAMECLASS_SETTING = "OriSetting";

	/**
	 * Opaque app id strings. APPID_TF and APPID_IE differ only in their last character, so they
	 * must be compared in full.
	 */
	public static final String APPID_TF = "a3447940-3682-1350-c354-47e751052";

	public static final String APPID_CP = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";

	public static final String APPID_IE = "a3447940-3682-1350-c354-47e751050";

}
