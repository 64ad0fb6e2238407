/*
 * Distinguishes system and user assignment by code 0/1 or by type "system"/"user"; both lookups
 * return SYSTEM for anything unmatched.
 */
package com.dordenia.app.explorer.data.constant;

public enum  AssignType {
    SYSTEM(0, "system"),
    USER(1, "user");

    int code;
    String type;

    AssignType(int code, String type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public static AssignType getType(int code) {
        switch (code) {
            case 0: return SYSTEM;
            case 1: return USER;
            default:return SYSTEM;
        }
    }

    /**
     * A null type throws NullPointerException, since equals is called on the argument.
     */
    public static AssignType getType(String type) {
        if (type.equals("system")) {
            return SYSTEM;
        } else if (type.equals("user")) {
            return USER;
        }
        return SYSTEM;
    }
}
