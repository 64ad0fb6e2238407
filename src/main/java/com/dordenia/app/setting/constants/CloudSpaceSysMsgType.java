package com.dordenia.app.setting.constants;

/**
 * Values run from 1002001 to 1002006, that is SYS_MESSAGE_TYPE_ROOT plus 1 to 6.
 */
public enum CloudSpaceSysMsgType {
    // Space App Purchase Success Msg
    SPACE_BUY_SUCCESS(1002001),
    // Space App Will Expired Msg
    SPACE_WILL_EXPIRE(1002002),
    // Space App Expired Msg
    SPACE_EXPIRED(1002003),
    // Space App Auto-Renew Failed Msg
    SPACE_AUTO_RENEW_FAILED(1002004),
    // Space App Will Clear Msg
    SPACE_WILL_CLEAR(1002005),
    // Space App Cleared Msg
    SPACE_CLEARED(1002006);

    private int value;
    private CloudSpaceSysMsgType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Returns null for a value that is not listed. A null argument throws NullPointerException
     * when it is unboxed for the comparison.
     */
    public static CloudSpaceSysMsgType byValue(Integer value) {
        for(CloudSpaceSysMsgType t : CloudSpaceSysMsgType.values()) {
            if (t.value == value)
                return t;
        }

        return null;
    }
}
