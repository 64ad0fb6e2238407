/*
 * String constants naming the focus owner keys and the two focus owner types, awt and office.
 */
package com.dordenia.framework.rt.common;

public class RuntimeConstants {

    /**
     * 焦点持有类型
     */
    public static final String FOCUSOWNER = "focusowner";
    public static final String FOCUSOWNER_BEFORE_SAVE = "focusowner_before_save";

    public static final String FOCUSOWNER_TYPE_AWT = "awt";
    public static final String FOCUSOWNER_TYPE_OFFICE = "office";
}
