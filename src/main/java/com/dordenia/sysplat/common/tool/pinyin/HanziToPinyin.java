package com.dordenia.sysplat.common.tool.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j does the lookup): lower case, no tones, ü written as v.
 */
public class HanziToPinyin {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** One entry per character: the pinyin of a Chinese character (its first reading), any other character as it is. */
    public static String[] getPinyin(String src) {
        if (src == null) {
            return new String[0];
        }
        String[] ret = new String[src.length()];
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                readings = null;
            }
            ret[i] = readings != null && readings.length > 0 ? readings[0] : String.valueOf(c);
        }
        return ret;
    }

    /** The pinyin of the text run together, e.g. "北京" gives "beijing". */
    public static String getPinyinText(String src) {
        StringBuilder sb = new StringBuilder();
        for (String s : getPinyin(src)) {
            sb.append(s);
        }
        return sb.toString();
    }
}
