/*
 * Names how an update is applied, through an installer or directly, and maps the text form back.
 */
package com.dordenia.framework.sysupd.data;

public enum UpdateType {

    INSTALL("install"), //安装包方式
    DIRECT("direct"); //直接更新

    private String desc;

    /**
     * 构造函数
     *
     * @param desc String
     */
    UpdateType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Only the exact lowercase strings match; anything else, including null or empty, yields null,
     * which callers must handle.
     */
    public static UpdateType getUpdateType(String desc) {
        if (desc != null && !desc.isEmpty()) {
            if (desc.equals("install")) {
                return INSTALL;
            } else if (desc.equals("direct")) {
                return DIRECT;
            }
            return null;
        } else {
            return null;
        }
    }
}
