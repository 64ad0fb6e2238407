/*
 * Holds the text, kind, font, colors, icon resource paths, channel and display flags of one
 * dropdown menu item, alongside the pressed, rollover and selected state that DefaultButtonModel
 * already keeps. The constructor fills every appearance field with fixed defaults and the global
 * "SMALL_FONT", and each setter replaces one field with no checks, so whatever draws the item
 * reads these values back through the getters.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.DefaultButtonModel;

public class ODropdownMenuItemModel extends DefaultButtonModel {

    /**
     * Two item kinds; the constructor sets the value, and setMenutype can change it later.
     */
    public static enum MENUTYPE {
        NORMENUITEM,
        SUBMENUITEM
    }

    /**
     * 菜单文字
     */
    private String menutext;

    /**
     * 菜单类型
     */
    private MENUTYPE menutype;

    /**
     * 按钮上的文字字体
     */
    private Font font;

    /**
     * Plain background, the color used on mouse movement, and the image background; the
     * constructor sets them to white, RGB 90,90,90 and RGB 230,250,250.
     */
    private Color backGroundColor,
            mouseMovedColor,
            imgBgColor;

    /**
     * 资源
     */
    private String arrowIcon,
            mailIcon,
            qqIcon,
            weiboIcon;

    /**
     * 此菜单对应于的渠道（如果非渠道相关的菜单，则为None）
     */
    private ChannelType chnltype;

    /**
     * 是否显示上方分界线、图标、箭头图标
     */
    private boolean topLine, showIcon, showArrowIcon;

    /**
     * Only the text and the kind come from the caller; every other field gets a default here, and
     * chnltype is left null rather than set to any ChannelType value.
     */
    public ODropdownMenuItemModel(final String menutext, final MENUTYPE menutype) {
        super();
        this.menutext = menutext;
        this.menutype = menutype;

        // The font is read once from UIAdapterUtil's global font table under the "SMALL_FONT" key.
        this.font = UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");
        this.backGroundColor = Color.WHITE;
        this.mouseMovedColor = new Color(90, 90, 90);
        this.imgBgColor = new Color(230, 250, 250);
        // Icon locations are kept only as path strings beginning with "/"; this class never loads
        // them.
        this.arrowIcon = "/basic/widget/arrow/right_enabled.png";
        this.mailIcon = "/basic/widget/email_enabled.png";
        this.qqIcon = "/basic/widget/qq_enabled.png";
        this.weiboIcon = "/basic/widget/weibo_enabled.png";

        // Defaults: draw the top dividing line and the arrow icon, and hide the item icon.
        this.topLine = true;
        this.showIcon = false;
        this.showArrowIcon = true;
    }

    public String getMenutext() {
        return menutext;
    }

    public void setMenutext(final String menutext) {
        this.menutext = menutext;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(final Font font) {
        this.font = font;
    }


    public Color getImgBgColor() {
        return imgBgColor;
    }

    public void setImgBgColor(final Color imgBgColor) {
        this.imgBgColor = imgBgColor;
    }

    public Color getMouseMovedColor() {
        return mouseMovedColor;
    }

    public void setMouseMovedColor(final Color mouseMovedColor) {
        this.mouseMovedColor = mouseMovedColor;
    }

    public Color getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(final Color backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public String getArrowIcon() {
        return arrowIcon;
    }

    public void setArrowIcon(final String arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    public String getMailIcon() {
        return mailIcon;
    }

    public void setMailIcon(final String mailIcon) {
        this.mailIcon = mailIcon;
    }

    public String getQqIcon() {
        return qqIcon;
    }

    public void setQqIcon(final String qqIcon) {
        this.qqIcon = qqIcon;
    }

    public String getWeiboIcon() {
        return weiboIcon;
    }

    public void setWeiboIcon(final String weiboIcon) {
        this.weiboIcon = weiboIcon;
    }

    /**
     * Null until setChnltype is called, because the constructor does not assign it.
     */
    public ChannelType getChnltype() {
        return chnltype;
    }

    public void setChnltype(final ChannelType chnltype) {
        this.chnltype = chnltype;
    }

    public MENUTYPE getMenutype() {
        return menutype;
    }

    public void setMenutype(final MENUTYPE menutype) {
        this.menutype = menutype;
    }

    public boolean isTopLine() {
        return topLine;
    }

    public void setTopLine(final boolean topLine) {
        this.topLine = topLine;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(final boolean showIcon) {
        this.showIcon = showIcon;
    }

    public boolean isShowArrowIcon() {
        return showArrowIcon;
    }

    public void setShowArrowIcon(final boolean showArrowIcon) {
        this.showArrowIcon = showArrowIcon;
    }

}
