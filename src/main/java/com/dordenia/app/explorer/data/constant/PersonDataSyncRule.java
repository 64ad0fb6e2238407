/*
 * Defines how person data is synced (default, none or all fields), each rule with a code, a name
 * and a Chinese description.
 */
package com.dordenia.app.explorer.data.constant;

public enum  PersonDataSyncRule {
    DEFAULT(0, "default", "修改时同步姓名，删除时去掉id"),
    NOSYNC(1, "nosync", "所有字段都不同步"),
    ALLSYNC(2, "allsync", "所有字段都同步");

    private int code;
    private String name;
    private String desc;

    PersonDataSyncRule(int code, String name, String desc) {
        this.code = code;
        this.name = name;
        this.desc = desc;
    }

    /**
     * Unknown codes fall back to DEFAULT; for example, getRuleByCode(9) gives DEFAULT.
     */
    public static PersonDataSyncRule getRuleByCode(int code) {
        switch (code) {
            case 0: return DEFAULT;
            case 1: return NOSYNC;
            case 2: return ALLSYNC;
            default:return DEFAULT;
        }
    }

    public static PersonDataSyncRule getRuleByName(String name) {
        // Only "default" and "nosync" are checked. Every other string, including "allsync" and
        // unknown text such as "foo", returns ALLSYNC, and null throws NullPointerException.
        if (name.equals("default")) {
            return DEFAULT;
        } else if (name.equals("nosync")) {
            return NOSYNC;
        }
        return ALLSYNC;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
