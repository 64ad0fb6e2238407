/*
 * Marks info as single, serial group or version group by codes 0, 1 and 2.
 */
package com.dordenia.app.explorer.data.constant;

public enum InfoType {
    SINGLE(0),
    GROUP_SERIAL(1),
    GROUP_VERSION(2);

    private int code;
    InfoType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static InfoType getInfoTypeByCode(int code) {
        // Any code other than 0, 1 or 2 returns null.
        if (code == 0) {
            return SINGLE;
        } else if (code == 1) {
            return GROUP_SERIAL;
        } else if (code == 2) {
            return GROUP_VERSION;
        }
        return null;
    }
}
