/*
 * Holds one dropdown entry: the text shown, a number to submit, and flags. The renderer and the
 * controller read the flags to decide whether the entry is a separator, whether it can be picked,
 * and which colors it gets. Hover is the only flag the shown code changes at runtime.
 */
package com.dordenia.framework.widget.basic.datetime;

/**
 * 日期时间选择编辑器Item.
 *
 */
public class DateTimeItemListCell implements LineEnable, SelectEnable {

    /**
     * .
     */
    private int number;

    /**
     * .
     */
    private String showText;

    /**
     * .
     */
    private boolean isSelectEnabled = true;

    /**
     * .
     */
    private boolean isLineEnabled = false;

    /**
     * .
     */
    private boolean isHover;

    /**
     * .
     */
    private boolean isSelected = false;

    /**
     * 创建Item.
     *
     * @param showText 显示字符串
     */
    public DateTimeItemListCell(final String showText) {
        // number stays 0 with this constructor.
        this.showText = showText;
    }

    /**
     * 创建Item.
     *
     * @param showText 显示的字符串
     * @param number   提交后台的数字
     */
    public DateTimeItemListCell(final String showText, final int number) {
        this.showText = showText;
        this.number = number;
    }

    /**
     * 设置是否设置为横线.
     *
     * @param isLineEnable 是否设置为横线
     */
    public void setLineEnabled(final boolean isLineEnable) {
        // A line cell is drawn as a separator, and the renderer's mousePressed rejects it whatever
        // its select flag says.
        this.isLineEnabled = isLineEnable;
    }

    /**
     * 是否为横线.
     *
     * @return .
     */
    public boolean isLineEnabled() {
        return isLineEnabled;
    }

    /**
     * 设置item对象是否可选.
     *
     * @param isSelectEnable 是否可选
     */
    public void setSelectEnabled(final boolean isSelectEnable) {
        // When false, the renderer paints disabled colors, a press restores the previous pick, and
        // the controller neither copies the text nor closes the list.
        this.isSelectEnabled = isSelectEnable;
    }

    /**
     * 是否可选.
     *
     * @return .
     */
    public boolean isSelectEnabled() {
        return isSelectEnabled;
    }

    /**
     * 获取显示的字符串.
     *
     * @return .
     */
    public String getShowText() {
        return showText;
    }

    /**
     * 设置显示的字符串.
     *
     * @param showText .
     */
    public void setShowText(final String showText) {
        this.showText = showText;
    }

    /**
     * 获取提交后台的数字.
     *
     * @return .
     */
    public int getNumber() {
        return number;
    }

    /**
     * 设置提交后台的数字.
     *
     * @param number .
     */
    public void setNumber(final int number) {
        this.number = number;
    }

    /**
     * 是否为经过状态.
     *
     * @return .
     */
    public boolean isIsHover() {
        return isHover;
    }

    /**
     * 设置是否为经过状态.
     *
     * @param isHover .
     */
    public void setIsHover(final boolean isHover) {
        // Set and cleared by the renderer's mouseMoved. In the renderer's color choice hover wins
        // over selected but not over disabled.
        this.isHover = isHover;
    }

    /**
     * 是否选中.
     *
     * @return .
     */
    public boolean isIsSelected() {
        return isSelected;
    }

    /**
     * 是否选中.
     *
     * @param isSelected .
     */
    public void setIsSelected(final boolean isSelected) {
        // Selected colors apply only when the cell is enabled and not hovered.
        this.isSelected = isSelected;
    }
}
