/*
 * Measures and shortens strings against a pixel width with a caller-supplied FontMetrics, for
 * painting text in components. The older methods grow a prefix one character at a time and compare
 * its stringWidth to the width. Each has its own rule for which side of the limit the boundary
 * character lands on. These methods are the ellipsis cut, the "\n" wrap, wrap height and row
 * count, HTML row cutting and chunk splitting. The newer cutTextForWidth and wrapTextForWidth
 * overloads instead shrink a prefix from the full length, and their shorter overloads pass
 * defaults to the longest one. Every method is static and no state is shared.
 */
package com.dordenia.sysplat.common.paint;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

/**
 * 控件绘制工具
 *
 *
 */
public class OPaintTool {
    /**
     * 如果文字超过长度采用省略号绘制
     *
     * @param sText
     * @param width
     * @param fmt
     * @return
     */
    public static String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
        // Negative width and null or empty text come back unchanged; a width of 0 goes on to the
        // cutting below.
        if (width < 0 || sText == null || sText.isEmpty()) {
            return sText;
        }
        int needWidth = fmt.stringWidth(sText);
        // The comparison is strict, so text exactly as wide as width is still cut.
        if (needWidth < width) {
            return sText;
        } else {
            // The starting guess comes from the average character width and is then halved, so the
            // loop below usually grows it: text 200 px wide over 20 chars in width 100 gives
            // avgwidth 10, scount 10, then 5.
            int avgwidth = needWidth / sText.length();
            int scount = width / avgwidth;
            String sTmp = null;
            scount = scount / 2;
            // This is the room left once "..." is reserved.
            int leftWidth = (width - fmt.stringWidth("..."));
            sTmp = sText.substring(0, scount);
            // A guess already at or past leftWidth is kept as is. Otherwise the prefix grows one
            // char at a time and steps back one char at the first prefix reaching leftWidth; if
            // none reaches it, sTmp ends as the text minus its last char.
            if (fmt.stringWidth(sTmp) < leftWidth) {
                for (int i = scount + 1; i < sText.length(); i++) {
                    sTmp = sText.substring(0, i);
                    if (fmt.stringWidth(sTmp) >= leftWidth) {
                        sTmp = sText.substring(0, i - 1);
                        break;
                    }
                }
            }
            sTmp = sTmp.concat("...");
            return sTmp;
        }
    }

    /**
     * 文字自动换行，
     *
     * @param sText
     * @param width
     * @param fmt
     * @return 含 \n,换行标识
     */
    public static String getWrapString(String sText, int width, FontMetrics fmt) {
        StringBuilder ret = new StringBuilder();
        int needWidth = fmt.stringWidth(sText);
        // Text narrower than width comes back unchanged. Otherwise a "\n" goes before each char
        // that would push the current line past width, and that char starts the next line: with 10
        // px chars and width 25, "abcde" becomes "ab\ncd\ne".
        if (needWidth < width) {
            return sText;
        } else {
            StringBuilder apps = new StringBuilder(1024);
            char[] chs = sText.toCharArray();
            for (char ch : chs) {
                apps.append(ch);
                if (fmt.stringWidth(apps.toString()) > width) {
                    ret.append("\n");
                    apps = new StringBuilder(1024);
                    apps.append(ch);
                }
                ret.append(ch);
            }
        }
        return ret.toString();
    }

    /**
     * 文字自动换行，返回总行高度
     *
     * @param sText
     * @param width
     * @param fmt
     * @return 总行高度
     */
    public static int getWrapStringHeight(String sText, int width, FontMetrics fmt) {
        int lineHeight = fmt.getHeight();
        int needWidth = fmt.stringWidth(sText);
        if (needWidth < width) {
            return lineHeight;
        } else {
            // Rows are counted with the same break rule as getWrapString and multiplied by
            // fmt.getHeight(), so "abcde" at 10 px per char in width 25 gives 3 rows; keep the two
            // rules in step if either changes.
            int row = 1;
            StringBuilder apps = new StringBuilder(1024);
            char[] chs = sText.toCharArray();
            for (char ch : chs) {
                apps.append(ch);
                if (fmt.stringWidth(apps.toString()) > width) {
                    row++;
                    apps = new StringBuilder(1024);
                    apps.append(ch);
                }
            }

            return row * lineHeight;
        }
    }

    /**
     * 获取需要换行数
     *
     * @param sText
     * @param width
     * @param fmt
     * @return 行数
     */
    public static int getWrapStringRow(String sText, int width, FontMetrics fmt) {
        int needWidth = fmt.stringWidth(sText);
        if (needWidth < width) {
            return 1;
        } else {
            // This is the same row count as getWrapStringHeight, without the line height.
            int row = 1;
            StringBuilder apps = new StringBuilder(1024);
            char[] chs = sText.toCharArray();
            for (char ch : chs) {
                apps.append(ch);
                if (fmt.stringWidth(apps.toString()) > width) {
                    row++;
                    apps = new StringBuilder(1024);
                    apps.append(ch);
                }
            }

            return row;
        }
    }

    /**
     * @param sText       text to be cut
     * @param compWidth   component width to show text
     * @param compHeight  component height to show text
     * @param fmt         font to show text
     * @return <html />+ <p />+ text + <p />+ <html />,cuted text
     */
    public static String cutShowText(String sText, int compWidth, int compHeight, FontMetrics fmt) {
        // Without metrics nothing can be measured, so the global "Widget_Wait_Loading" string from
        // UIAdapterUtil is returned instead.
        if (fmt == null) {
            return UIAdapterUtil.getInstance().getGlobalString("Widget_Wait_Loading");
        }

        // The width of one "A" is taken off the component width as a margin.
        int width = compWidth - fmt.stringWidth("A");
        int height = compHeight;
        // This is how many rows fit the height, capped at 3. A height below one line gives 0 rows,
        // the row loop is skipped, and text too wide for one line comes back as "<html></html>".
        int rows = (height / fmt.getHeight());

        if (rows > 3) {
            rows = 3;
        }

        // The outer html wrapper is dropped first and then every remaining tag, so widths are
        // measured on plain text.
        if (sText.startsWith("<html>")) {
            sText = sText.substring(6);
        }

        if (sText.endsWith("</html>")) {
            sText = sText.substring(0, sText.length() - 7);
        }

        // 去除所有HTML代码
        sText = sText.replaceAll("</?[^<]+>", "");

        // 字符串长度小于width,不用截取，直接返回
        if (fmt.stringWidth(sText) - width < 0) {
            return sText;
        }

        String[] cutTexts = new String[rows];
        int[] counts = new int[rows];
        String cutTextNow = "";
        String cutTextLast = "";

        char[] texts = sText.toCharArray();
        int index = 0;
        // Each pass fills one row from the text not yet used. Characters are added until the row
        // reaches width, and then the last two are dropped.
        for (int cutIndex = 0; cutIndex < cutTexts.length; cutIndex++) {
            int i = 0;
            while (i < texts.length && fmt.stringWidth(cutTextNow) < width) {
                cutTextNow += texts[i];
                i++;
            }

            if (fmt.stringWidth(cutTextNow) >= width) {
                cutTextNow = cutTextNow.substring(0, Math.max(0, cutTextNow.length() - 2));
            }

            cutTexts[cutIndex] = cutTextNow;
            counts[cutIndex] = cutTextNow.length();

            // The row lengths are summed, with unfilled rows counting 0, to give the offset of the
            // unused text in sText.
            index = 0;
            for (int j = 0; j < cutTexts.length; j++) {
                index = index + counts[j];
            }

            cutTextLast = sText.substring(index, sText.length());

            // The loop stops once the text is used up; cutTextLast then stays empty, so no
            // ellipsis is added below.
            if (cutTextLast.length() == 0 || cutTextLast == null || cutTextLast.equals("")) {
                break;
            }

            texts = cutTextLast.toCharArray();
            cutTextNow = "";
        }

        // When text is left after the last row, that row is cut again to the first row's width
        // minus "……" and ends with "……". A cut ending in an ASCII or full-width colon is kept
        // without it.
        if (cutTextLast.length() > 0) {
            int leftWidth = (fmt.stringWidth(cutTexts[0]) - fmt.stringWidth("……"));
            String sTmp = "";
            char[] contents = cutTexts[rows - 1].toCharArray();
            int i = 0;
            while (i < contents.length && fmt.stringWidth(sTmp) < leftWidth) {
                sTmp += contents[i];
                i++;
            }

            if (fmt.stringWidth(sTmp) > leftWidth) {
                sTmp = sTmp.substring(0, Math.max(0, sTmp.length() - 2));
            }

            if (sTmp.endsWith(":") || sTmp.endsWith("：")) {
                cutTexts[rows - 1] = sTmp;
            } else {
                cutTexts[rows - 1] = sTmp.concat("……");
            }
        }

        // Each row becomes an html paragraph; rows left null because the text ran out are skipped.
        sText = "<html>";
        for (int cutI = 0; cutI < cutTexts.length; cutI++) {
            if (cutTexts[cutI] == null)
                continue;
            sText += "<p>" + cutTexts[cutI] + "</p>";
        }
        sText += "</html>";

        return sText;
    }

    /**
     * 将Text按组件的宽截成小段Text
     *
     * @return 截取后的各段Text
     */
    public static List<String> cutText(String sText, int width, FontMetrics fmt) {
        List<String> list = new ArrayList<String>();

        // Unlike getWrapString, the char that reaches width stays in the current piece, so a piece
        // can be wider than width: 10 px chars in width 25 split "abcde" into "abc" and "de". Text
        // narrower than width comes back as one piece.
        int needWidth = fmt.stringWidth(sText);
        if (needWidth < width) {
            list.add(sText);
        } else {
            StringBuilder apps = new StringBuilder();
            char[] chs = sText.toCharArray();
            for (char ch : chs) {
                apps.append(ch);
                if (fmt.stringWidth(apps.toString()) >= width) {
                    list.add(apps.toString());
                    apps = new StringBuilder();
                }
            }

            if (apps.length() > 0) {
                // 末尾字符
                list.add(apps.toString());
            }
        }

        return list;
    }

    /** The text cut with "..." to fit width. */
    public static String cutTextForWidth(String sText, int width, FontMetrics fmt) {
        return cutTextForWidth(sText, width, fmt, true);
    }

    /** As much of the text as fits width, followed by "..." (when needEllipsis) if some was cut. */
    public static String cutTextForWidth(String sText, int width, FontMetrics fmt, boolean needEllipsis) {
        return cutTextForWidth(sText, width, fmt, needEllipsis, null);
    }

    /**
     * The text cut to fit width, keeping the suffix it ends with whole: "张三、李四、王五等3人" cut before "等3人"
     * as "张三、李...等3人".
     */
    public static String cutTextForWidth(String sText, int width, FontMetrics fmt, boolean needEllipsis, String suffix) {
        // Null text, or text no wider than width, comes back unchanged; here equal width counts as
        // fitting.
        if (sText == null || fmt.stringWidth(sText) <= width) {
            return sText;
        }
        // The suffix is kept only when the text really ends with it; otherwise the whole text is
        // body.
        String end = suffix != null && sText.endsWith(suffix) ? suffix : "";
        String body = sText.substring(0, sText.length() - end.length());
        String tail = (needEllipsis ? "..." : "") + end;
        int room = width - fmt.stringWidth(tail);
        int n = body.length();
        // The body shrinks from its end until it fits beside tail: 10 px chars, "abcdefgh" in
        // width 50 and "..." measuring 15 leave room 35, so "abc..." results. If tail alone is
        // wider than width, n reaches 0 and only tail comes back.
        while (n > 0 && fmt.stringWidth(body.substring(0, n)) > room) {
            n--;
        }
        return body.substring(0, n) + tail;
    }

    public static List<String> wrapTextForWidth(String sText, int width, FontMetrics fmt) {
        // There is no line limit and no ellipsis, and lines may break inside a word.
        return wrapTextForWidth(sText, width, fmt, 0, false, false);
    }

    public static List<String> wrapTextForWidth(String sText, int width, FontMetrics fmt, int maxLine, boolean needEllipsis) {
        return wrapTextForWidth(sText, width, fmt, maxLine, needEllipsis, false);
    }

    /**
     * The text broken into lines no wider than width (and at its own line breaks); byWord breaks after the last
     * space of a line where there is one. With maxLine above 0 at most that many lines come back, the last one ending
     * with "..." (when needEllipsis) if text was left over.
     */
    public static List<String> wrapTextForWidth(String sText, int width, FontMetrics fmt, int maxLine,
            boolean needEllipsis, boolean byWord) {
        List<String> lines = new ArrayList<String>();
        if (sText == null) {
            return lines;
        }
        boolean paraBreak = false;
        // The text is split on \n or \r\n, and the -1 limit keeps trailing empty paragraphs. The
        // do-while gives each paragraph at least one line, even an empty one.
        for (String para : sText.split("\r?\n", -1)) {
            // This becomes true when a paragraph starts just as maxLine lines are filled, meaning
            // the first line past the limit opens a new paragraph rather than continuing the last
            // kept one.
            paraBreak |= lines.size() == maxLine;
            String rest = para;
            do {
                int n = rest.length();
                // This finds the longest prefix that fits but never goes under one char, so a char
                // wider than width takes a line of its own and the loop still moves on.
                while (n > 1 && fmt.stringWidth(rest.substring(0, n)) > width) {
                    n--;
                }
                if (byWord && n < rest.length()) {
                    // The search runs back from n and includes the char at n itself. The space
                    // stays at the end of this line, and a space found only at index 0 leaves the
                    // cut where it was.
                    int space = rest.lastIndexOf(' ', n);
                    if (space > 0) {
                        n = space + 1;
                    }
                }
                lines.add(rest.substring(0, n));
                rest = rest.substring(n);
            } while (rest.length() > 0);
        }
        // When the limit is exceeded and the overflow continues the same paragraph, the last kept
        // line is joined with the next line and cut again. A paragraph break instead gets "..."
        // forced onto its end, but only if some leftover line is non-empty. "ab\n" with maxLine 1
        // gives lines "ab" and "", so just "ab" comes back.
        if (maxLine > 0 && lines.size() > maxLine) {
            String last = lines.get(maxLine - 1);
            // A next line that starts a paragraph is not joined; "..." still marks the text left.
            if (!paraBreak) {
                last = cutTextForWidth(last + lines.get(maxLine), width, fmt, needEllipsis);
            } else if (needEllipsis && !String.join("", lines.subList(maxLine, lines.size())).isEmpty()) {
                last = cutTextForWidth(last + "...", width, fmt, false, "...");
            }
            // The sublist is copied into a new list before the last line is replaced.
            lines = new ArrayList<String>(lines.subList(0, maxLine));
            lines.set(maxLine - 1, last);
        }
        return lines;
    }

    /** How many lines wrapTextForWidth breaks the text into. */
    public static int getWrapTextLineCount(String sText, int width, FontMetrics fmt) {
        // Every line is counted, empty paragraphs included, with no limit; null text gives 0.
        return wrapTextForWidth(sText, width, fmt).size();
    }
}
