package com.dordenia.app.explorer.widget.anno.util;

/**
 * Text helpers of the tagging: spaces, Chinese and digits, and the dictionary's order.
 */
public class NlpString {

    /** The text without any white space (full-width spaces included). */
    public static String removeSpace(String text) {
        return text == null ? null : text.replaceAll("[\\s\\u3000]", "");
    }

    /** The text trimmed of white space and full-width spaces at both ends. */
    public static String trimEx(String text) {
        return text == null ? null : text.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
    }

    public static boolean isAllChinese(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (char c : text.toCharArray()) {
            if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllNumber(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (char c : text.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /** The dictionary's order of two words (by character code), nulls first. */
    public static int compareTo(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }
}
