package com.dordenia.app.explorer.widget.iseditor.view.comp;

import java.awt.Image;

/**
 * Plain state holder for an arrow's level, rollover and click flags, and its icon. It has no
 * painting or event logic.
 */
public class Arrow {

    /**
     * 
     * 当前层级<br>
     * 
     */
    private int level;

    /**
     * 
     * 是否是鼠标悬停状态<br>
     * 
     */
    private boolean rollover;

    /**
     * 
     * 是否是鼠标点击状态<br>
     * 
     */
    private boolean click;

    /**
     * 
     * 当前图标<br>
     * 
     */
    private Image icon;

    /**
     * Rollover and click start false, and the icon stays null until setIcon is called.
     */
    public Arrow(int level) {
        this.level = level;
    }

    /**
     * 
     * 获取当前层级<br>
     * 
     * @return 返回当前的level
     */
    public int getLevel() {
        return level;
    }

    /**
     * 
     * 设置当前层级<br>
     * 
     * @param level
     *            设置当前层级
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 
     * 获取是否是鼠标悬停状态<br>
     * 
     * @return 是否是鼠标悬停状态
     */
    public boolean isRollover() {
        return rollover;
    }

    /**
     * 
     * 设置是否是鼠标悬停状态<br>
     * 
     * @param rollover
     *            是否是鼠标悬停状态
     */
    public void setRollover(boolean rollover) {
        this.rollover = rollover;
    }

    /**
     * 
     * 获取是否是鼠标点击状态<br>
     * 
     * @return 是否是鼠标点击状态
     */
    public boolean isClick() {
        return click;
    }

    /**
     * 
     * 设置是否是鼠标点击状态<br>
     * 
     * @param click
     *            是否是鼠标点击状态
     */
    public void setClick(boolean click) {
        this.click = click;
    }

    /**
     * 
     * 获取当前图标<br>
     * 
     * @return 当前图标
     */
    public Image getIcon() {
        return icon;
    }

    /**
     * 
     * 设置当前图标<br>
     * 
     * @param icon
     *            当前图标
     */
    public void setIcon(Image icon) {
        this.icon = icon;
    }
}
