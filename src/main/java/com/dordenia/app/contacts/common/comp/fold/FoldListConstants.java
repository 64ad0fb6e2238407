/*
 * Holds shared sizes, colors, icons and fonts for the fold list, all read from the UI adapter when
 * the class is first initialized. Field initializers run in declaration order, and the static
 * block then derives the bold and small fonts. Values are read once, at class load. Because the
 * fields are public and not final, any code can replace them afterwards.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

public class FoldListConstants {
    /**
     * Declared first because the smallHeight initializer reads it, and static initializers run top
     * to bottom.
     */
    public static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    // 列表项小高度
    public static int smallHeight = adapterUtil.getLocalBaseSize("CONTACTS_LISTITEM_SMALL_HEIGHT");

    // 列表项正常高度
    public static int normalHeight = UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_LISTITEM_NORMAL_HEIGHT");

    // 列表项大高度
    public static int largeHeight = UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_LISTITEM_LARGE_HEIGHT");

    // 组件高度
    public static int compHeight = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");

    // 列表间距
    public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");

    // 列表背景色
    public static Color bgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_LIGHT");

    // 列表悬停背景颜色
    public static Color hoverBgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_NORMAL");

    // 选中背景色
    public static Color selectedBgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_DEEP");

    // 边框颜色
    public static Color borderColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_DEEP");

    public static Color separatorColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");

    // 白色
    public static Color whiteColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_WHITE");

    // 高亮背景色
    public static Color highlightBgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_HIGHLIGHT_BG");

    /**
     * Index 0 is the expanded icon and 1 the folded one. Each loaded image must be a
     * BufferedImage, or the cast fails and class initialization fails with it.
     */
    public static BufferedImage[] foldButtonIcons = {(BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/expanded.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/folded.png")};

    /**
     * Index 0 is the unchecked box and 1 the checked one.
     */
    public static BufferedImage[] checkIcons = {(BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/list/ck_normal.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/list/ck_select.png")};

    public static BufferedImage moreImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/contacts/widget/more.png");

    public static BufferedImage[] addButtonIcons = {(BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/add.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/add_hovered.png")};

    /**
     * Four states in order: uncompleted, uncompleted hovered, completed, completed hovered.
     */
    public static BufferedImage[] completedIcons = {(BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/uncompleted.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/uncompleted_hovered.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/completed.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/completed_hovered.png")};

    public static BufferedImage[] cycleIcons = {(BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/cycletodo.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("contacts/widget/cycletodo_hovered.png")};

    public static Font basicFont = UIAdapterUtil.getInstance().getLocalFont("CONTACT_FONT_NORMAL");

    public static Font basicBoldFont;

    public static Font smallFont;

    public static Font smallBoldFont;

    static {
        // deriveFont with an int argument changes the style, and 1 is Font.BOLD, so these are bold
        // copies of the normal and small fonts.
        basicBoldFont = UIAdapterUtil.getInstance().getLocalFont("CONTACT_FONT_NORMAL").deriveFont(1);
        smallFont = UIAdapterUtil.getInstance().getLocalFont("CONTACT_FONT_SMALL");
        smallBoldFont = UIAdapterUtil.getInstance().getLocalFont("CONTACT_FONT_SMALL").deriveFont(1);
    }
}
