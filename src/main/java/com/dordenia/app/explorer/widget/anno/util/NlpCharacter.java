/*
 * Classifies single UTF-16 chars by Unicode block ranges and fixed punctuation lists.
 * isNotCharacter combines the punctuation, symbol and ASCII-symbol tests.
 */
package com.dordenia.app.explorer.widget.anno.util;

public class NlpCharacter {

    public static boolean isChineseCharacter(char ch) {
        // Covers CJK Unified Ideographs from U+4E00 up to U+9FA5 only.
        return (ch >= 0x4E00 && ch <= 0x9FA5);
    }

    public static boolean isArrows(char ch) {
        return (ch >= 0x2190 && ch <= 0x21FF);
    }

    public static boolean isMathOperators(char ch) {
        return (ch >= 0x2200 && ch <= 0x22FF);
    }

    public static boolean isAlphanumbers(char ch) {
        return (ch >= 0x2460 && ch <= 0x24FF);
    }

    public static boolean isBoxDrawing(char ch) {
        return (ch >= 0x2500 && ch <= 0x257F);
    }

    public static boolean isElements(char ch) {
        return (ch >= 0x2580 && ch <= 0x259F);
    }

    public static boolean isGeoShapes(char ch) {
        return (ch >= 0x25A0 && ch <= 0x25FF);
    }

    public static boolean isMiscSymbols(char ch) {
        return (ch >= 0x2600 && ch <= 0x26FF);
    }

    public static boolean isDingbats(char ch) {
        return (ch >= 0x2700 && ch <= 0x27BF);
    }

    public static boolean isFullwidthForms(char ch) {
        return (ch >= 0xFF00 && ch <= 0xFFEF);
    }

    public static boolean isCJKPunctionSymbols(char ch) {
        return (ch >= 0x3000 && ch <= 0x303F);
    }

    public static boolean isCJKCompaForms(char ch) {
        return (ch >= 0xFE30 && ch <= 0xFE4F);
    }

    public static boolean isSymbol(char ch) {
        // CJK ideographs are never symbols. The result is true when the char falls in any listed
        // block but is not in the isPunction list. Full-width '，' (U+FF0C) and '。' (U+3002) lie
        // inside the Fullwidth Forms and CJK Symbols and Punctuation blocks but are listed as
        // punctuation, so they return false.
        if (isChineseCharacter(ch))
            return false;

        return (isArrows(ch) || isMathOperators(ch) || isAlphanumbers(ch) || isBoxDrawing(ch) ||
                isElements(ch) || isGeoShapes(ch) ||
                isMiscSymbols(ch) || isDingbats(ch) || isFullwidthForms(ch) || isCJKPunctionSymbols(ch) ||
                isCJKCompaForms(ch)) && !isPunction(ch);
    }

    public static boolean isEnSymbol(char ch) {
        // Symbols in ASCII
        return (ch >= 0x21 && ch <= 0x2F) ||
                (ch >= 0x3A && ch <= 0x40) ||
                (ch >= 0x5B && ch <= 0x60) ||
                (ch >= 0x7B && ch <= 0x7E);
    }

    public static boolean isPunction(char ch) {
        // Mixes full-width Chinese marks with ASCII ones; membership is a plain char lookup in
        // this string.
        String sPunction = "，。；：‘“’”、？！·～-.,:;\"'`~!?";

        return sPunction.indexOf(ch) != -1;
    }

    public static boolean isNotCharacter(char ch) {
        return (isPunction(ch) || isSymbol(ch) || isEnSymbol(ch));
    }

}
