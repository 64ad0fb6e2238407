/*
 * Shared VIP constants: the system message type root, the module and frame class id, the app id,
 * and the VIP counter web roots.
 */
package com.dordenia.app.vip.constants;

/**
 * 
 * Vip常量.
 * <p>
 * 
 */
public interface VipConstants {
    String APP_ID = "YOUR_APP_ID";
    int SYS_MESSAGE_TYPE_ROOT = 1001000; // 系统消息中心消息类型
    String MSGCENTER_MODULEID = "OriVip";
    String FRAME_CLASS = "OriVip";

    // vip服务窗口的线上地址
    String VIP_WEB_ROOT = "https://web.vendor.example/vip-counter/";
    String VIP_WEB_ROOT_DEBUG = "https://dev.vendor.example/vip-counter/";

}
