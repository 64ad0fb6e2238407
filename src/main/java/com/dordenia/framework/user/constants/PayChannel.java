/*
 * Pay channels that Jackson writes as the ints 1 to 3 through getValue and reads back through
 * byValue. byValue returns null when no constant matches the argument.
 */
package com.dordenia.framework.user.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PayChannel {

    WEIXIN(1), ALIPAY(2), APPLE(3);

    private Integer value;

    private PayChannel(Integer value) {
        this.value = value;
    }

    @JsonValue
    public Integer getValue() {
        return this.value;
    }

    @JsonCreator
    public static PayChannel byValue(Integer value) {
        for (PayChannel type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
