/*
 * Maps the referencetype XML type to four constants, each written and read under its constant
 * name.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "referencetype")
@XmlEnum
public enum Referencetype {
    LEFTTOP,
    LEFTBOTTOM,
    RIGHTTOP,
    RIGHTBOTTOM;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive: unknown text throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static Referencetype fromValue(String v) {
        return valueOf(v);
    }
}
