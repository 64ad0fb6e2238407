/*
 * Two sync task kinds with integer codes, NODE as 1 and OTHERS as 2.
 */
package com.dordenia.app.explorer.sync.model;

public enum SyncTaskType {
    NODE(1), OTHERS(2);
    private int value;

    private SyncTaskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns the constant with the matching code, or null for any other value, such as 0 or 3.
     */
    public static SyncTaskType getByValue(int value) {
        for (SyncTaskType dataType : SyncTaskType.values()) {
            if (dataType.value == value) {
                return dataType;
            }
        }
        return null;
    }
}
