/*
 * Subscription duration units that Jackson writes as ints: DAY to YEAR as 1 to 4 and PERMANENT as
 * 99. byValue returns null for an unmatched int and throws NullPointerException from intValue when
 * given null.
 */
package com.dordenia.framework.user.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SbpDurationType {
    DAY(1), WEEK(2), MONTH(3), YEAR(4), PERMANENT(99);
    private int value;

    private SbpDurationType(int value) {
        this.value = value;
    }

    @JsonValue
    public Integer getValue() {
        return this.value;
    }

    @JsonCreator
    public static SbpDurationType byValue(Integer value) {
        for (SbpDurationType type : values()) {
            if (type.value == value.intValue()) {
                return type;
            }
        }
        return null;
    }
}
