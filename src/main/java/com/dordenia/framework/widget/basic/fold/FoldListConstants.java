/*
 * Holds the sizes, colours, icons and fonts used to draw a foldable list, each looked up by key
 * through the UIAdapterUtil singleton as the class loads, in declaration order. The selected
 * background and the border share one colour key. The bold font is the normal font passed through
 * deriveFont(Font.BOLD), which keeps its family and size. Both icons are cast to BufferedImage, so
 * each lookup must yield that type or class initialisation fails with a ClassCastException.
 */
package com.dordenia.framework.widget.basic.fold;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

/**
 * Every value is read once at class initialisation, so later changes to the global settings are
 * not picked up; the fields are public and not final.
 */
public class FoldListConstants {
    /**
     * Item heights for the three list sizes come from separate keys; nothing here checks that
     * small is below normal or that normal is below large.
     */
    public static int smallHeight = UIAdapterUtil.getInstance().getGlobalBaseSize("FOLDLIST_LISTITEM_SMALL_HEIGHT");
    public static int normalHeight = UIAdapterUtil.getInstance().getGlobalBaseSize("FOLDLIST_LISTITEM_NORMAL_HEIGHT");
    public static int largeHeight = UIAdapterUtil.getInstance().getGlobalBaseSize("FOLDLIST_LISTITEM_LARGE_HEIGHT");
    /**
     * These two keys lack the FOLDLIST prefix, so they come from general component settings rather
     * than list-specific ones.
     */
    public static int compHeight = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
    public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
    /**
     * 初始颜色
     */
    public static Color bgColor = UIAdapterUtil.getInstance().getGlobalColor("FOLDLIST_MAIN_LIGHT");
    /**
     * 悬浮
     */
    public static Color hoverBgColor = UIAdapterUtil.getInstance().getGlobalColor("FOLDLIST_MAIN_NORMAL");
    /**
     * 被选择时
     */
    public static Color selectedBgColor = UIAdapterUtil.getInstance().getGlobalColor("FOLDLIST_MAIN_DEEP");
    /**
     * 外框
     */
    public static Color borderColor = UIAdapterUtil.getInstance().getGlobalColor("FOLDLIST_MAIN_DEEP");
    /**
     * 分隔
     */
    public static Color separatorColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
    /**
     * 文字
     */
    public static Color highlightBgColor = UIAdapterUtil.getInstance().getGlobalColor("FOLDLIST_HIGHLIGHT_BG");
    /**
     * 展开、折叠按钮的图标：0 展开，1 折叠
     */
    public static BufferedImage[] foldButtonIcons = {(BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("basic/widget/expanded.png"), (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("basic/widget/folded.png")};
    /**
     * Read from its own key, separate from the light, normal and deep background shades.
     */
    public static Color whiteColor = UIAdapterUtil.getInstance().getGlobalColor("FOLDLIST_MAIN_WHITE");
    /**
     * 普通字体
     */
    public static Font basicFont = UIAdapterUtil.getInstance().getGlobalFont("FOLDLIST_FONT_NORMAL");
    /**
     * 普通字体加粗
     */
    public static Font basicBoldFont = UIAdapterUtil.getInstance().getGlobalFont("FOLDLIST_FONT_NORMAL").deriveFont(
            Font.BOLD);
    /**
     * 小字体
     */
    public static Font smallFont = UIAdapterUtil.getInstance().getGlobalFont("FOLDLIST_FONT_SMALL");
}
