package com.dordenia.app.vip.constants;

/**
 * Interface fields are implicitly public static final, so implementing classes such as
 * VipActionProvider use FRAME_CLASS unqualified.
 */
public interface VipConstants {
	public final String APP_ID = "YOUR_APP_ID";
	public final int SYS_MESSAGE_TYPE_ROOT = 1001000;
	public static final String MSGCENTER_MODULEID = "OriVip";
	// appManager 中 vip 应用的 appName
	public static final String FRAME_CLASS = "OriVip";
    // vip 会员续费 web 入口url前缀
    String VIP_WEB_ROOT = "https://web.vendor.example/vip-counter/";
    String VIP_WEB_ROOT_DEBUG = "https://dev.vendor.example/vip-counter";
}
