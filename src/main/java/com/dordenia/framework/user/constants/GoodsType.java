/*
 * Maps goods kinds to the ints 1 and 2 for Jackson. getValue writes the int and byValue reads it
 * back. byValue returns null for an unknown value and throws NullPointerException on null because
 * it unboxes the argument.
 */
package com.dordenia.framework.user.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum GoodsType {

    VIP(1),
    SPACE(2);

    private int value;

    private GoodsType(int value) {
        this.value = value;
    }

    @JsonValue
    public Integer getValue() {
        return this.value;
    }

    @JsonCreator
    public static GoodsType byValue(Integer value) {
        for (GoodsType type : values()) {
            if (type.value==value) {
                return type;
            }
        }
        return null;
    }

}
