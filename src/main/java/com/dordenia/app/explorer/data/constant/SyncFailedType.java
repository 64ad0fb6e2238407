/*
 * Lists sync failure kinds with their int codes.
 */
package com.dordenia.app.explorer.data.constant;

public enum SyncFailedType {
    INFONODEISDELETED(1001),
    UNKNOWN(2),
    UNVERSION(3);

    private int code;

    SyncFailedType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SyncFailedType getByCode(int code) {
        // Scans all constants in turn; an unmatched code such as 1 returns null, while 1001 gives
        // INFONODEISDELETED.
        for (SyncFailedType status : SyncFailedType.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }

        return null;
    }
}
