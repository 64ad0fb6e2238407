/*
 * Enumerates system call kinds, each with an int code, a type string of the form "system" or
 * "system_N", and a Chinese description. Two getType overloads resolve a code or a type string
 * back to a constant and fall back to SYSTEM.
 */
package com.dordenia.app.explorer.data.constant;

public enum  SysCallType {
    SYSTEM(0, "system", "慧影调用"),
    SYSTEM_1_EMAIL_SHARE_INFO(1, "system_1", "邮件分享信息调用"),
    SYSTEM_2_CLOUD_SHARE_INFO(2, "system_2", "云端分享信息调用"),
    SYSTEM_3_CREATE_WORKPROGRAM(3, "system_3", "生成周报调用"),
    SYSTEM_4_SEND_EMAIL(4, "system_4", "发送邮件调用"),
    SYSTEM_5_EXPORT_INFO(5, "system_5", "导出信息调用"),
    SYSTEM_6_EXPORT_TODO(6, "system_6", "待办导出调用");

    int code;
    String type;
    String content;

    SysCallType(int code, String type, String content) {
        this.code = code;
        this.type = type;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * Replaces the description on the enum constant itself, which is a single shared instance, so
     * the new text is seen wherever that constant is used.
     */
    public void setContent(String content) {
        this.content = content;
    }


    public static SysCallType getType(int code) {
        // Codes 0 to 6 map one-to-one to the constants; any other code, such as -1 or 7, returns
        // SYSTEM.
        switch (code) {
            case 0 : return SYSTEM;
            case 1 : return SYSTEM_1_EMAIL_SHARE_INFO;
            case 2 : return SYSTEM_2_CLOUD_SHARE_INFO;
            case 3 : return SYSTEM_3_CREATE_WORKPROGRAM;
            case 4 : return SYSTEM_4_SEND_EMAIL;
            case 5 : return SYSTEM_5_EXPORT_INFO;
            case 6 : return SYSTEM_6_EXPORT_TODO;
            default:return SYSTEM;
        }
    }

    public static SysCallType getType(String type) {
        // Comparison is exact and case-sensitive: "SYSTEM_1" or an unknown string returns SYSTEM,
        // and null throws NullPointerException.
        if (type.equals("system")) {
            return SYSTEM;
        } else if (type.equals("system_1")) {
            return SYSTEM_1_EMAIL_SHARE_INFO;
        } else if (type.equals("system_2")) {
            return SYSTEM_2_CLOUD_SHARE_INFO;
        }
        else if (type.equals("system_3")) {
            return SYSTEM_3_CREATE_WORKPROGRAM;
        }
        else if (type.equals("system_4")) {
            return SYSTEM_4_SEND_EMAIL;
        }
        else if (type.equals("system_5")) {
            return SYSTEM_5_EXPORT_INFO;
        }
        else if (type.equals("system_6")) {
            return SYSTEM_6_EXPORT_TODO;
        }
        return SYSTEM;
    }
}
