package com.dordenia.app.channel.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 消息UTIL
 */
public class ChannelMessageUtil {
    /**
     * Script and style blocks go first, so their inner text is not left behind once the tags are
     * stripped. Entities are unescaped only after tags are removed, so "&lt;b&gt;" survives as the
     * text "<b>".
     */
    public static String html2Text(String inputString, boolean nbsp, boolean slashN) {
        String htmlStr = inputString; // 含html标签的字符串
        String textStr = "";
        if (inputString == null || inputString.isEmpty())
            return "";
        try {
            String regEx_script = "<script[\\s\\S]*?script[//s]*?>"; // 定义script的正则表达式
            String regEx_style = "<style[\\s\\S]*?style[//s]*?>"; // 定义style的正则表达式
            String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
            String regEx_html1 = "<[^>]+";
            Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            Matcher m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); // 过滤script标签

            Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            Matcher m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); // 过滤style标签

            Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            Matcher m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll(""); // 过滤html标签

            // Removes a trailing tag that was never closed, e.g. "abc<img src" becomes "abc".
            Pattern p_html1 = Pattern.compile(regEx_html1, Pattern.CASE_INSENSITIVE);
            Matcher m_html1 = p_html1.matcher(htmlStr);
            htmlStr = m_html1.replaceAll(""); // 过滤html标签

            textStr = htmlStr.trim();

        } catch (Exception e) {}
        // 反编码
        textStr = StringEscapeUtils.unescapeHtml(textStr);
        if (nbsp) {
            // unescapeHtml has already turned "&nbsp;" into U+00A0, so this only strips the
            // literal text "&nbsp;", such as the text that "&amp;nbsp;" unescapes to.
            textStr = textStr.replaceAll("&nbsp;", "").replaceAll("&NBSP;", "");
        }
        if (slashN) {
            textStr = textStr.replaceAll("\n", "");
        }
        return textStr.trim();
    }

    /**
     * 消息转换
     * @param text
     * @return
     */
    public static String changeText(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Line breaks and <br> are dropped first, then every space. "<img src=...>" becomes
        // "<imgsrc=...>", which the img pattern below still matches.
        text = text.replaceAll("\r|\n|\\<BR\\>|\\<br\\>", "").trim();
        text = text.replaceAll(" ", "");

        // 图片替换为文字标记
        Pattern qq = Pattern.compile("<img.*?>");
        Matcher m_qq = qq.matcher(text);
        // The matcher keeps scanning the original string. replace swaps every identical tag on the
        // first hit, so later hits on the same tag change nothing.
        while (m_qq.find()) {
            text = text.replace(m_qq.group(), "[" + UIAdapterUtil.getInstance().getLocalString("Channel_Image") + "]");
        }
        return text;
    }
}
