/*
 * Enumerates three info kinds, each carrying an integer code that getInfoTypeByCode maps back to
 * its constant.
 */
package com.dordenia.app.explorer.data.constant;

public enum InfoType {
    SINGLE(0),
    GROUP_SERIAL(1),
    GROUP_VERSION(2),
    ;

    private int code;
    InfoType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static InfoType getInfoTypeByCode(int code) {
        if (code == 0) {
            return SINGLE;
        } else if (code == 1) {
            return GROUP_SERIAL;
        } else if (code == 2) {
            return GROUP_VERSION;
        }
        // Unknown codes, such as 7 or -1, fall back to SINGLE.
        return SINGLE;
    }
}
