/*
 * Abstract holder for a notice's display content: optional pre-title, title and post-title, each a
 * one-line StyleText, plus an ordered list of two-cell content rows. Default fonts and colors are
 * read from UIAdapterUtil's global settings when the class loads. One-argument title setters apply
 * those defaults, while three-argument ones take explicit style. Every setter ignores null text
 * and leaves any earlier value in place, so a title cannot be cleared through them.
 */
package com.dordenia.framework.msgcenter.entity;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * 公告显示参数，包含 预标题、标题、(列表)内容字段、后标题。
 */
public abstract class DispParam {

    //标题显示格式字体尺寸大小、字体样式
    public static final Font D_TITLEFONT = UIAdapterUtil.getInstance().getGlobalFont("CONTENT_HEAD_FONT");
    public static final Font D_TITLEFONT_BOLD = UIAdapterUtil.getInstance().getGlobalFont("CONTENT_HEAD_FONT_BOLD");

    //标题显示颜色，前、后标题使用浅色
    public static final Color D_TITLECOLOR = UIAdapterUtil.getInstance().getGlobalColor("BLACK");
    public static final Color D_TITLECOLOR_LIGHT = UIAdapterUtil.getInstance().getGlobalColor("TEXT_DEEP_GRAY");

    //(列表)内容默认字体尺寸大小、字体样式
    public static final Font D_CONTENTFONT = UIAdapterUtil.getInstance().getGlobalFont("CONTENT_BODY_FONT");
    /**
     * The big content font is the same Font as titles, so large content text matches title size
     * and style.
     */
    public static final Font D_CONTENTFONT_BIG = D_TITLEFONT;
    public static final Font D_CONTENTFONT_SMALL = UIAdapterUtil.getInstance().getGlobalFont("MIN_FONT");

    //用户名显示颜色
    public static final Color D_USERNAMECOLOR = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");

    //详细内容显示颜色
    public static final Color D_CONTENTCOLOR = D_TITLECOLOR;
    /**
     * Light content text shares the pre/post-title gray.
     */
    public static final Color D_CONTENTCOLOR_LIGHT = D_TITLECOLOR_LIGHT;

    //标题前标识
    private StyleText preTitle;
    private StyleText title;
    private StyleText posTitle;

    /**
     * Rows keep insertion order; the getter hands out this live list, so callers' changes to it
     * show up here.
     */
    private List<StyleText[]> contents = new ArrayList<StyleText[]>();

    /**
     * 每行内容为长度为2的数组，[0]为左侧文本，[1]为右侧文本（可为null）
     */
    public List<StyleText[]> getContents() {
        return contents;
    }

    /**
     * 添加左对齐的文本内容
     *
     * @param text1   String
     * @param color1  Color
     * @param font1   Font
     * @param maxline int
     */
    public void setLineContent(String text1, Color color1, Font font1, int maxline) {
        // Each row is always a two-element array; a null text1 still adds a row, e.g.
        // setLineContent(null, ...) appends [null, null].
        StyleText[] s = new StyleText[2];
        if (text1 != null) {
            s[0] = new StyleText(text1, color1, font1, maxline);
        }
        contents.add(s);
    }

    /**
     * 添加左右对齐的文本内容
     *
     * @param text1   左侧文本
     * @param color1  左侧文本颜色
     * @param font1   左侧文本字体
     * @param maxline 左侧文本行
     * @param text2   右侧文本
     * @param color2  右侧文本颜色
     * @param font2   右侧文本字体
     * @param maxline2 右侧文本行
     */
    public void setLineContent(String text1, Color color1, Font font1, int maxline, String text2, Color color2, Font font2, int maxline2) {
        // Either side can be null independently; the row is added either way.
        StyleText[] s = new StyleText[2];
        if (text1 != null) {
            s[0] = new StyleText(text1, color1, font1, maxline);
        }
        if (text2 != null) {
            s[1] = new StyleText(text2, color2, font2, maxline2);
        }
        contents.add(s);
    }

    public StyleText getPosTitle() {
        return posTitle;
    }

    public void setPosTitle(String posTitle) {
        if (posTitle != null) {
            // Default post-title style: light gray, title font, one line.
            this.posTitle = new StyleText(posTitle, D_TITLECOLOR_LIGHT, D_TITLEFONT, 1);
        }
    }

    public void setPosTitle(String posTitle, Color posTitleColor, Font posTitleFont) {
        if (posTitle != null) {
            this.posTitle = new StyleText(posTitle, posTitleColor, posTitleFont, 1);
        }
    }

    public StyleText getPreTitle() {
        return preTitle;
    }

    public void setPreTitle(String preTitle) {
        if (preTitle != null) {
            // Pre-title defaults match the post-title: light gray, title font, one line.
            this.preTitle = new StyleText(preTitle, D_TITLECOLOR_LIGHT, D_TITLEFONT, 1);
        }
    }

    public void setPreTitle(String preTitle, Color preTitleColor, Font preTitleFont) {
        if (preTitle != null) {
            this.preTitle = new StyleText(preTitle, preTitleColor, preTitleFont, 1);
        }
    }

    public StyleText getTitle() {
        return title;
    }

    public void setTitle(String title) {
        if (title != null) {
            // Unlike pre- and post-titles, the default title uses the dark title color.
            this.title = new StyleText(title, D_TITLECOLOR, D_TITLEFONT, 1);
        }
    }

    public void setTitle(String title, Color titleColor, Font titleFont) {
        if (title != null) {
            this.title = new StyleText(title, titleColor, titleFont, 1);
        }
    }


}
