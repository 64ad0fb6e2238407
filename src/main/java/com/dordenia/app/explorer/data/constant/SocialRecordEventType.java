/*
 * Lists kinds of social record events, each holding a Chinese display label returned by getType.
 */
package com.dordenia.app.explorer.data.constant;

public enum SocialRecordEventType {
    METTING("开会"),
    PHONE("电话"),
    EMAIL("邮件"),
    DINING("吃饭"),
    COFFEE("喝咖啡"),
    SHARE_INFO("分享");

    String type;
    SocialRecordEventType(String type){
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
