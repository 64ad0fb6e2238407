/*
 * Static text helpers for annotation: separator tests, sentence splitting, trimming to the text
 * after the last separator, and mapping segmenter type codes to AnnotationType. extractAnnos is
 * the entry point into KeyPhraseCalc; makeAnnoPair is called back by it for each extracted word.
 */
package com.dordenia.app.explorer.widget.anno.util;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.anno.AnnoPair;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NLP 分析工具
 */
public class NlpUtils {

    private static final int MAX_WORD_LENGTH = 12;

    /**
     * 检测是否分割
     */
    public static Boolean isSeperator(String input) {
        // Compares the whole string, so "." matches but ".." does not; null returns false.
        Boolean ret = false;

        String[] seps = new String[]{
                ".", ",", ";", "!",
                "。", "，", "；", "！", "？", "?"};
        Set<String> set = new HashSet<String>();
        set.addAll(Arrays.asList(seps));

        if (set.contains(input)) ret = true;

        seps = null;
        set = null;

        return ret;
    }

    /**
     * 根据句号逗号等分割成句子
     */
    public static String[] splitTxt2Sentence(String txt) {
        String reg = "[\\.。,，!！?？;；]";
        // String.split drops trailing empty strings but keeps inner ones, e.g. "a。。b" gives ["a",
        // "", "b"].
        return txt.split(reg);
    }

    /**
     * 提取关键词
     */
    public static List<AnnoPair> extractAnnos(String sInput) {
        // Uses the no-argument constructor each call and the default limit of 20 phrases.
        KeyPhraseCalc calc = new KeyPhraseCalc();
        return calc.fetchKeyPhrase(sInput);
    }

    /**
     * 根据特征词封装类型
     */
    public static AnnoPair makeAnnoPair(String word, String pos) {
        AnnoPair ret = null;
        // Codes are powers of two; any other code, such as "3", returns null. pos must be
        // non-null.
        if (pos.equals("0")) {
            ret = new AnnoPair(word, AnnotationType.NONE);
        } else if (pos.equals("1")) {
            ret = new AnnoPair(word, AnnotationType.PERSON);
        } else if (pos.equals("2")) {
            ret = new AnnoPair(word, AnnotationType.LOCATION);
        } else if (pos.equals("4")) {
            ret = new AnnoPair(word, AnnotationType.ORGANIZATION);
        } else if (pos.equals("8")) {
            ret = new AnnoPair(word, AnnotationType.ITEM);
        } else if (pos.equals("16")) {
            ret = new AnnoPair(word, AnnotationType.EVENT);
        } else if (pos.equals("32")) {
            ret = new AnnoPair(word, AnnotationType.PROCESS);
        } else if (pos.equals("64")) {
            ret = new AnnoPair(word, AnnotationType.RECIPE);
        } else if (pos.equals("128")) {
            ret = new AnnoPair(word, AnnotationType.TERMINOLOGY);
        } else if (pos.equals("256")) {
            ret = new AnnoPair(word, AnnotationType.WORKS);
        }

        return ret;
    }

    private static String trimLeftWithSeparators(String input, String separator) {

        // Scans backward from the last char toward index 1 and returns the text after the last
        // separator. Example: "ab,cd" stops at index 2 and returns "cd". Index 0 is never tested,
        // so ",ab" is returned whole. A trailing separator returns "". Input must be non-empty.
        int start = input.length() - 1;
        char ch;
        do {
            ch = input.charAt(start);
            if (separator.indexOf(ch) != -1)
                break;
            start--;
        } while (start > 0);

        if (start > 0)
            return input.substring(start + 1);
        return input.substring(0);
    }

    public static String trimLeft4Anno(String input) {
        // Splits on both ASCII and full-width sentence marks.
        String sSep = ".,;!?。，；！？";
        return trimLeftWithSeparators(input, sSep);
    }

    public static String tranAnnoType(AnnotationType type) {
        return type.getShowName();
    }
}
