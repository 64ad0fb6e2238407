/*
 * Stores the shortcut menu's geometry, colors and item list, all read from UIAdapterUtil at
 * construction. Its height is the frame height minus the task bar. OShortcutMenuUI sizes the
 * visible menu box from the item count through getNecMenuHeight and getNecMenuWidth. OShortcutMenu
 * adds items here, and the glass pane finds them by text.
 */
package com.dordenia.framework.desktop.widget.model;

import com.dordenia.framework.desktop.widget.view.OShortcutMenuItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 *  快捷菜单Model
 */
public class OShortcutMenuModel {
    private Color backColor;//背景色
    private Color sepDeepColor,sepSoftColor;//分隔线颜色

    private int width, height;//宽与高
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    List<OShortcutMenuItem> menuitems;//快捷菜单项

    private int menuWidth = adapter.getGlobalBaseSize("VERTICAL_MENU_WIDTH");//总宽度
    private int menuItemHeight;//快捷菜单项的高
    private int taskbarHeight = adapter.getTaskBarHeight();//任务栏高
    private int space;//间距

    public OShortcutMenuModel(){
        menuItemHeight = adapter.getGlobalBaseSize("MENU_ITEM_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
        // Example: a 768-pixel frame with a 40-pixel task bar gives 728, the area in which the
        // menu is anchored to the bottom.
        height = adapter.getFrameHeight()-taskbarHeight;
        width = menuWidth;
        backColor = adapter.getGlobalColor("DEEP_BLUE");
        sepDeepColor = adapter.getGlobalColor("BLACK_PER");
        sepSoftColor = adapter.getGlobalColor("WHITE_PER");
        menuitems = new ArrayList<OShortcutMenuItem>();
    }

    public int getValidHeight() {
        return height;
    }

    public int getSpace() {
        return space;
    }

    public int getMenuWidth() {
        return menuWidth;
    }

    public int getMenuItemHeight() {
        return menuItemHeight;
    }

    public int getNecMenuHeight(){
        //分隔空间为空格的2倍
        return (menuItemHeight+1)*getMeunSize() + space*2;
    }

    public int getNecMenuWidth(){
        // Adds one space on each side of the stored width.
        return getWidth() + space*2;
    }

    public List<OShortcutMenuItem> getMenuitems() {
        return menuitems;
    }

    public void setMenuitems(List<OShortcutMenuItem> menuitems) {
        // Replaces the list only; components already added to the menu panel stay where they are.
        this.menuitems = menuitems;
    }

    public void addOShortutMenuItem(OShortcutMenuItem omi){
        menuitems.add(omi);
    }

    /**
     * 菜单项目数
     * @return
     */
    public int getMeunSize(){
        return menuitems.size();
    }

    public Color getBackColor() {
        return backColor;
    }

    public Color getSepDeepColor() {
        return sepDeepColor;
    }

    public Color getSepSoftColor() {
        return sepSoftColor;
    }

    /**
     * 背景色
     * @param backColor
     */
    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    /**
     * 菜单窗口的高
     * @return
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 宽
     * @return
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 根据文字获取快捷菜单项
     * @param text
     * @return
     */
    public OShortcutMenuItem getShortcutMenuItemByText(String text){
        // Linear scan that returns the first item whose text equals the argument, or null when
        // none matches.
        for(int i=0;i<getMeunSize();i++) {
            if(this.getMenuitems().get(i).getText().equals(text)) {
                return this.getMenuitems().get(i);
            }
        }
        return null;
    }
}
