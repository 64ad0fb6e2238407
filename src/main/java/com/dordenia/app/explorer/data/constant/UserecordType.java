/*
 * Tells use records from share records by Chinese label and by code 1 or 2.
 */
package com.dordenia.app.explorer.data.constant;

public enum  UserecordType {
    USED("使用", 1),
    SHARED("共享", 2);
    String type;
    int code;
    UserecordType(String type, int code) {
        this.type = type;
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    /**
     * Changes the shared constant's code; getType(int) still matches the fixed literals 1 and 2.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The two lookups differ on misses: an unknown code returns null, while an unknown label
     * returns USED.
     */
    public static UserecordType getType(int code) {
        if (code == 1) {
            return USED;
        } else if (code == 2) {
            return SHARED;
        }
        return null;
    }

    public static UserecordType getType(String name) {
        if (name.equals("使用")) {
            return USED;
        } else if (name.equals("共享")) {
            return SHARED;
        }
        return USED;
    }
}
