/*
 * Maps the alignx text to three constants, each written and read under its own name.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "alignx")
@XmlEnum
public enum Alignx {

    LEFT,
    CENTER,
    RIGHT;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive: unknown text throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static Alignx fromValue(String v) {
        return valueOf(v);
    }

}
