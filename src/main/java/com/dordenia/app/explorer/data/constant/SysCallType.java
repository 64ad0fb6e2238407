/*
 * Enumerates system call origins, each with an int code, a "system_N" type key and a Chinese
 * description; the two getType overloads look a constant up by code or by key.
 */
package com.dordenia.app.explorer.data.constant;

public enum SysCallType {
    SYSTEM(0,"system","慧影调用"),
    SYSTEM_1_EMAIL_SHARE_INFO(1,"system_1","邮件分享信息调用"),
    SYSTEM_2_CLOUD_SHARE_INFO(2,"system_2","云端分享信息调用"),
    SYSTEM_3_CREATE_WORKPROGRAM(3,"system_3","生成周报调用"),
    SYSTEM_4_SEND_EMAIL(4,"system_4","发送邮件调用"),
    SYSTEM_5_EXPORT_INFO(5,"system_5","导出信息调用"),
    SYSTEM_6_EXPORT_TODO(6,"system_6","待办导出调用"),
    SYSTEM_7_COMMU_INFO(7,"system_7","信息讨论调用");//信息讨论的调用

    int code;
    String type;
    String content;

    SysCallType(int code,String type, String content) {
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
     * Enum constants are single shared instances, so a change here is seen by every later
     * getContent caller on that constant.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public static SysCallType getType(int code){
        for(SysCallType typeSysCall: SysCallType.values()){
            if(typeSysCall.getCode()==code){
                return typeSysCall;
            }
        }
        // Unmatched codes fall back to SYSTEM, e.g. getType(9) returns SYSTEM, the same as
        // getType(0).
        return SYSTEM;
    }

    public static SysCallType getType(String type){
        for(SysCallType typeSysCall: SysCallType.values()){
            if(typeSysCall.getType().equals(type)){
                return typeSysCall;
            }
        }
        // A null or unknown key also returns SYSTEM, because equals(null) is false for every
        // constant.
        return SYSTEM;
    }

}
