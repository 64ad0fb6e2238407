/*
 * VIP status codes 0 to 2 that Jackson writes through getValue and parses through byValue. byValue
 * returns null for any other int and throws NullPointerException from intValue on null.
 * UserVipState treats INCOMPLETE as having no records.
 */
package com.dordenia.framework.user.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum UserVipStatus {
    INCOMPLETE(0), EFFECTIVE(1), EXPIRED(2);

    private int value;

    private UserVipStatus(int value) {
        this.value = value;
    }

    @JsonValue
    public Integer getValue() {
        return this.value;
    }

    @JsonCreator
    public static UserVipStatus byValue(Integer value) {
        for (UserVipStatus type : values()) {
            if (type.value == value.intValue()) {
                return type;
            }
        }
        return null;
    }
}
