package com.dordenia.sysplat.common.tool.io;

/**
 * Tells which number type a text holds.
 */
public class ODataFormatTool {

    /** Whether the text is a whole number within the int range. */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Whether the text is a whole number within the long range. */
    public static boolean isLong(String text) {
        try {
            Long.parseLong(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Whether the text is a decimal number such as 3.14 or -0.5 (a whole number is not). */
    public static boolean isFloat(String text) {
        return text != null && text.trim().matches("[+-]?(\\d+\\.\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    }
}
