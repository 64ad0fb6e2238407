/*
 * Maps the aligny text to three constants, each written and read under its own name.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "aligny")
@XmlEnum
public enum Aligny {

    TOP,
    MIDDLE,
    BOTTOM;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive: unknown text throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static Aligny fromValue(String v) {
        return valueOf(v);
    }

}
