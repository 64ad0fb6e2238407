/*
 * Two-state flag with fixed integer codes, CHECK as 1 and NO_CHECK as 2.
 */
package com.dordenia.app.explorer.sync.model;

public enum CheckSpaceType {
    CHECK(1), NO_CHECK(2);
    private int value;

    CheckSpaceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Searches the constants in order; any code other than 1 or 2 returns null, so callers must
     * handle a missing match.
     */
    public static CheckSpaceType getByValue(int value) {
        for (CheckSpaceType dataType : CheckSpaceType.values()) {
            if (dataType.value == value) {
                return dataType;
            }
        }
        return null;
    }
}
