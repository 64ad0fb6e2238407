/*
 * Lists the kinds of channel, each mapped to the lowercase text used to name it in configuration.
 */
package com.dordenia.sysplat.common.data;

/**
 * <p/>
 * Description:
 * 通道类型
 */
public enum ChannelType {
    EMAIL("email"),
    SNS("sns"),
    IM("im"),
    CYDOWCLOUD("cydowcloud"),
    // 手机号码
    MOBILE("mobile"),
    // 云端信息沟通
    CYDOWCLOUD_INFOCOMMU("cydowcloudinfocommu"),
    // 本机信息
    LOCAL_INFO("localinfo"),
    // 本机电脑
    LOCAL_PC("localpc"),
    // 云端数据同步
    CYDOWCLOUD_DATASYNC("cydowclouddatasync"),
    // 微信
    WECHAT("wechat");

    private String type;

    private ChannelType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Linear scan with exact, case-sensitive equals, so "wechat" gives WECHAT, while "WeChat", an
     * unknown text or null gives null.
     */
    public static ChannelType getEnumByValue(String value) {
        ChannelType type = null;
        for (ChannelType t : ChannelType.values()) {
            if (t.getType().equals(value)) {
                type = t;
                break;
            }
        }
        return type;
    }
}
