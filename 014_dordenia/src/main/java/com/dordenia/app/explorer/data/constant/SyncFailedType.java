/*
 * Maps integer sync-failure codes to enum constants and back.
 */
package com.dordenia.app.explorer.data.constant;

public enum SyncFailedType {

    UNKNOWN(2), // 未知失败
    UNVERSION(3); // 版本低

    private int code;

    private SyncFailedType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() in order, so an unmatched code such as 4 returns null.
     */
    public static SyncFailedType getByCode(int code) {
        for (SyncFailedType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

}
