/*
 * Holds the state of a horizontal tab strip: an ordered list of TabbedItem entries with a single
 * selection, plus the colors, fonts, images and spacing used to draw it, and it computes each
 * item's rectangle. Every call that changes the item count or the size (addTabbedItem,
 * removeTabItem, setSize, updateTabItems) runs calcItemAreas and then fireStateChanged, so
 * listeners always see laid-out rectangles. Most default sizes are multiples of the global
 * "SPACING" value read through UIAdapterUtil in the constructor. The layout setters (item type,
 * spacing, widths, add button, direction) do not recompute anything, so updateTabItems or setSize
 * must follow them. Hover and pressed flags live on each item and are cleared by probeItemByPoint
 * and resetHoverItems.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab标签的model, 使用示例 model.addTabbedItem("片名1","片名1");
 * model.addTabbedItem("片名2","片名2"); model.addTabbedItem("片名3","片名3");
 * model.addTabbedItem("片名4","片名4"); model.addTabbedItem("片名5","片名5");
 * model.addTabbedItem("片名6","片名6");
 *
 */
public class OTabbedListModel extends OBaseModel {
    /**
     * Tab标签内部各项显示方式：
     * FIXED_WIDTH 固定宽度：标签的每一项使用固定值设定的宽度
     * COMPLETE_DISPLAY 完全显示：标签按固定边距将全部内容显示出来，超过范围显示移动按钮
     * AUTOMATIC_STRETCH 自动填充：标签按总长度自动除以标签内项数来确定每项的长度
     */
    public enum TabbedItemType {
        /**
         * calcItemAreas branches on these: FIXED_WIDTH gives every item itemWidth,
         * COMPLETE_DISPLAY measures each name and adds four spaces, and AUTOMATIC_STRETCH computes
         * one shared width from the strip width and forces showMoveBtn off.
         */
        FIXED_WIDTH, COMPLETE_DISPLAY, AUTOMATIC_STRETCH
    }

    /**
     * 标签与tab添加按钮的内部组合关系：
     * LEFT 按钮在Tab左侧；
     * RIGHT 按钮在Tab右侧；
     * BOTH 按钮在两侧都有;
     */
    public enum InnerButtonType {
        LEFT, RIGHT, BOTH
    }

    /**
     * Tab标签和圆角的方向关系：
     * DOWN 正常模式，标签在下；圆角在上；
     * UP	反转模式，标签在上；圆角在下；
     */
    public enum ItemDirectionType {
        /**
         * In calcItemAreas, UP starts the items at bottomSpace instead of headerSpace and moves
         * the enlarged add button up by 4 pixels.
         */
        DOWN, UP
    }

    // hasAddBtn表示是否有选项增加的功能或显示
    private boolean hasAddBtn;// 是否有tab增加按钮
    private TabbedItemType itemType;// 标签各项的显示方式
    private InnerButtonType innerType;// tab 和按钮的内部组合关系
    private ItemDirectionType itemDirectionType;// 标签和圆角的方向模式有正常模式和反转模式

    /**
     * List order is display order, and selectedIndex indexes into it; getItems returns this same
     * list, so changes made through it skip the layout and selection bookkeeping done by the add
     * and remove methods.
     */
    List<TabbedItem> items = new ArrayList<TabbedItem>();
    /**
     * -1 means no selection; the insert and remove methods shift it so that it keeps pointing at
     * the same item.
     */
    int selectedIndex;
    /**
     * Base unit read from the global "SPACING" size; moveBtnWidth, widthAddBtn, roundSize, the set
     * button size and the header, bottom, left and item spacing all start as multiples of it.
     */
    int space;// 距离窗口上左右标签的首/尾标签项之间的距离
    private int widthAddBtn;// 选项增加按钮的宽度
    private int itemWidth;// 标签固定宽度
    int moveBtnWidth;// 移动按钮的宽

    int itemSpace;// 选项之间的间距
    int headerSpace;// 标签与窗口顶边的距离
    private int bottomSpace;// 底部空余部分的长度(底部圆角部分的高度)
    int leftSpace;// 首选项距离窗口边界的距离,也是末选项距离添加btn的距离

    int txtLeftOffset;// 标签文字距离左侧标签边界的距离

    /**
     * Changed only by its setter and the increase/decrease methods; calcItemAreas never reads it,
     * so item areas stay in unscrolled coordinates.
     */
    private int scrollX;
    private int maxTabWidth;

    Font txtFont;

    Color itemSelectedBackColor;// 选中项的背景颜色
    Color itemHoverBackColor;// 鼠标停留时项的背景颜色
    Color itemPressedBackColor;// 鼠标点击时的背景颜色
    Color itemNoSelectedBackColor;// 未选中项背景颜色
    Color backGroundColor;// 整个tab的背景颜色
    Color borderColor;// 边框颜色
    private Color noSelectBorderColor;// 非选中tab边框颜色
    Color txtColor;// 文字的颜色

    Color selectedLineColor;// 选中item下方线的颜色
    private Color itemSelectedTxtColor;// 选中标签的颜色
    private Color itemHoverTxtColor;// hover标签文字颜色
    UIAdapterUtil uiAdapterUtil;

    private Font selectedFont;// 选中tab文字字体样式

    /**
     * Recomputed by calcItemAreas on each layout pass, depending on the item type and the
     * available width.
     */
    Boolean showMoveBtn;// 是否显示左右移动按钮
    /**
     * Stays null until calcItemAreas runs with hasAddBtn set to true.
     */
    private Rectangle rectAddBtn;// 用于显示添加tab按钮按钮的矩形框边界
    private int roundSize;// 标签圆角的大小
    private Image imageAddBtn;// 添加tab按钮的图片

    private boolean showSetBtn;
    /**
     * Assigned only inside calcItemAreas, when the selected item is laid out while showSetBtn is
     * true.
     */
    private Rectangle rectSetBtn;// 用于显示设置按钮的矩形框边界
    private int setBtnWidth;// 选项设置按钮的宽度
    private int setBtnHeight;// 选项设置按钮的高度
    private Image imageSetBtnNormal;
    private Image imageSetBtnHover;
    private Image imageSetBtnPressed;

    /**
     * 构造函数，设置基本值
     */
    public OTabbedListModel() {
        super();
        // -1 marks that nothing is selected yet; the list is still empty and no layout has run.
        selectedIndex = -1;
        showMoveBtn = false;
        // Must be assigned before the font, size, color and image lookups below, which all go
        // through it.
        uiAdapterUtil = UIAdapterUtil.getInstance();
        txtFont = uiAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        space = uiAdapterUtil.getGlobalBaseSize("SPACING");
        itemWidth = uiAdapterUtil.getGlobalBaseSize("TAB_WIDTH");
        // Derived sizes use integer arithmetic; with space 6: moveBtnWidth 20, widthAddBtn 40,
        // roundSize 30, setBtnWidth and setBtnHeight 20; with space 4 the move button is 13 wide.
        moveBtnWidth = space * 10 / 3;
        headerSpace = space;
        bottomSpace = space;
        leftSpace = space;

        // 配置画笔相关的颜色显示
        backGroundColor = uiAdapterUtil.getGlobalColor("WHITE");
        itemSelectedBackColor = uiAdapterUtil.getGlobalColor("WHITE");
        itemHoverBackColor = new Color(0x8a8a8a);
        itemPressedBackColor = new Color(0xa8a8a8);
        itemNoSelectedBackColor = new Color(0xe3e3e3);
        borderColor = new Color(0xd2d2d2);
        noSelectBorderColor = new Color(0xd2d2d2);
        txtColor = Color.BLACK;
        itemSelectedTxtColor = uiAdapterUtil.getGlobalColor("DEEP_BLUE");
        itemType = TabbedItemType.FIXED_WIDTH;
        innerType = InnerButtonType.RIGHT;
        itemDirectionType = ItemDirectionType.DOWN;
        hasAddBtn = false;
        widthAddBtn = space * 20 / 3;
        roundSize = space * 10 / 2;

        // 添加按钮的图片
        imageAddBtn = getImageById("/basic/widget/addtab.png");

        // 设置按钮相关的图片信息
        itemSpace = space;
        // getImageById delegates to uiAdapterUtil, so the images come from the global image store.
        imageSetBtnNormal = getImageById("basic/widget/set_normal.png");
        imageSetBtnHover = getImageById("basic/widget/set_hover.png");
        imageSetBtnPressed = getImageById("basic/widget/set_pressed.png");
        showSetBtn = false;
        setBtnWidth = space * 10 / 3;
        setBtnHeight = space * 10 / 3;

        // 配置滚动及边框最大
        scrollX = 0;
        maxTabWidth = 0;

    }

    @Override
    public void setSize(int w, int h) {
        // The superclass stores the size first, so getWidth and getHeight inside calcItemAreas
        // return the new values; a non-positive width or height skips layout and notification.
        super.setSize(w, h);
        if (w <= 0 || h <= 0) {
            return;
        }
        // 重新计算各个tabItem
        calcItemAreas();
        fireStateChanged();
    }

    /**
     * 获取鼠标停留时item的背景颜色
     */
    public Color getItemHoverBackColor() {
        return itemHoverBackColor;
    }

    /**
     * 点击时item的背景颜色
     */
    public Color getItemPressedBackColor() {
        return itemPressedBackColor;
    }

    /**
     * 未被选中的item的背景颜色
     */
    public Color getItemNoSelectedBackColor() {
        return itemNoSelectedBackColor;
    }

    /**
     * 选中的item背景颜色
     */
    public Color getItemSelectedBackColor() {

        return itemSelectedBackColor;
    }

    /**
     * 选中时的标签颜色
     */
    public Color getItemSelectedTxtColor() {

        return itemSelectedTxtColor;
    }

    public void setItemSelectedTxtColor(Color itemSelectedTxtColor) {
        this.itemSelectedTxtColor = itemSelectedTxtColor;
    }

    public Color getItemHoverTxtColor() {
        return itemHoverTxtColor;
    }

    public void setItemHoverTxtColor(Color itemHoverTxtColor) {
        this.itemHoverTxtColor = itemHoverTxtColor;
    }

    public Color getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public void setItemHoverBackColor(Color itemHoverBackColor) {
        this.itemHoverBackColor = itemHoverBackColor;
    }

    public void setItemNoSelectedBackColor(Color itemNoSelectedBackColor) {
        this.itemNoSelectedBackColor = itemNoSelectedBackColor;
    }

    /**
     * 设置点击时item的背景颜色
     *
     * @param itemPressedBackColor
     */
    public void setItemPressedBackColor(Color itemPressedBackColor) {
        this.itemPressedBackColor = itemPressedBackColor;
    }

    public void setItemSelectedBackColor(Color itemSelectedBackColor) {
        this.itemSelectedBackColor = itemSelectedBackColor;
    }

    public void setTxtColor(Color txtColor) {
        this.txtColor = txtColor;
    }

    public void setTxtFont(Font txtFont) {
        this.txtFont = txtFont;
    }

    public int getItemSpace() {
        return itemSpace;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public Font getTxtFont() {
        return txtFont;
    }

    public Color getTxtColor() {
        return txtColor;
    }

    public int getMoveBtnWidth() {
        return moveBtnWidth;
    }

    /**
     * 标签距离窗口顶端的距离
     */
    public int getHeaderSpace() {
        return headerSpace;
    }

    /**
     * 设置标签距离窗口顶端的距离
     *
     * @param headerSpace
     */
    public void setHeaderSpace(int headerSpace) {
        this.headerSpace = headerSpace;
    }

    /**
     * 底部所占距离长度
     */
    public int getBottomSpace() {
        return bottomSpace;
    }

    public int getSpace() {
        return space;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getTextLeftOffset() {
        return txtLeftOffset;
    }

    public Boolean isMoveBtnShow() {
        return showMoveBtn;
    }

    public int getRoundSize() {
        return roundSize;
    }

    public void setRoundSize(int roundSize) {
        this.roundSize = roundSize;
    }

    public Image getImageAddBtn() {
        return imageAddBtn;
    }

    public void setImageAddBtn(Image imageAddBtn) {
        this.imageAddBtn = imageAddBtn;
    }

    /**
     * 设置当前选中索引项为指定索引 按照数组的key值来确定索引值项
     *
     * @param index
     */
    public void setSelectedIndex(int index) {
        // Does not fire a state change or recompute areas; an empty list or an out-of-range index
        // leaves the current selection untouched.
        if (null == items || items.isEmpty()) {
            return;
        }
        if (index < 0 || index >= items.size()) {
            return;
        }

        // 根据索引项来设置选中的item是哪一项
        for (int i = 0; i < items.size(); i++) {
            // Every item's flag is rewritten, so exactly the one at index ends up selected even if
            // several flags were set before.
            if (i == index) {
                items.get(i).setSelected(true);
            } else {
                items.get(i).setSelected(false);
            }
        }
        selectedIndex = index;
    }

    /**
     * 选中指定的item，并取消之前选中项
     *
     * @return 选中项的索引
     */
    public int selectItem(TabbedItem item) {
        // The previous item is cleared only when selectedIndex holds a position within the list.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            items.get(selectedIndex).setSelected(false);
        }
        item.setSelected(true);
        // The index comes from indexOf, so an item missing from the list leaves selectedIndex at
        // -1.
        selectedIndex = items.indexOf(item);
        return selectedIndex;
    }

    /**
     * 获取当前选中的标签项
     */
    public TabbedItem getSelectedItem() {
        if (null == items || items.isEmpty()) {
            return null;
        }

        // Returns null both when nothing is selected (-1) and when the stored index no longer fits
        // the list.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }

        return items.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<TabbedItem> getItems() {
        return items;
    }

    /**
     * 添加标签选项
     *
     * @param sname
     * @param data
     */
    public void addTabbedItem(String sname, Object data) {
        // Appends at the end, so selectedIndex needs no adjustment before the layout pass and
        // notification.
        items.add(new TabbedItem(sname, data));
        calcItemAreas();
        fireStateChanged();
    }

    /**
     * 向第index个位置添加标签
     *
     * @param sname
     * @param data
     * @param index
     */
    public void addTabbedItem(String sname, Object data, int index) {

        // ArrayList accepts an index from 0 to size inclusive, and any other index throws. Items
        // after the insert point shift, and selectedIndex follows them.
        items.add(index, new TabbedItem(sname, data));
        // Example: with item 2 selected, inserting at 1 moves the selection to 3, while inserting
        // at 3 keeps it at 2; -1 never matches, because index is at least 0.
        if (selectedIndex >= index) {
            selectedIndex++;
        }
        calcItemAreas();
        fireStateChanged();

    }

    public void removeTabItem(String sname) {
        // An unknown name gives null here, so no item is removed. selectedIndex follows the
        // removal and becomes -1 when the selected item is removed.
        int removed = items.indexOf(getItemBySname(sname));
        items.remove(getItemBySname(sname));
        // Example: with item 3 selected, removing item 1 moves the selection to 2, and removing
        // item 3 clears it to -1.
        if (removed == selectedIndex) {
            selectedIndex = -1;
        } else if (removed != -1 && removed < selectedIndex) {
            selectedIndex--;
        }
        calcItemAreas();
        fireStateChanged();
    }

    /**
     * 更新标签各项位置的接口函数
     */
    public void updateTabItems() {
        // The call to make after changing layout setters such as setItemType, setLeftSpace or
        // setItemWidth, which do not lay out by themselves.
        calcItemAreas();
        fireStateChanged();
    }

    public TabbedItem getItemBySname(String name) {
        if (null == name || name.isEmpty()) {
            return null;
        }

        // Linear scan; the first item whose name equals the argument wins, and a null or empty
        // name returns null without scanning.
        for (int i = 0; i < items.size(); i++) {
            TabbedItem item = items.get(i);
            if (item.getSname().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finding item by data id
     *
     * @param id
     * @return
     */
    public TabbedItem getItemById(String id) {
        if (null == id || id.isEmpty()) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            TabbedItem item = items.get(i);
            // Compares the id with the data's toString(), so ids are matched as text; the first
            // match is returned.
            if (id.equals(item.getData().toString())) {
                return item;
            }
        }
        return null;
    }

    public void setTabbedItemSName(int index, String sname) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Notifies listeners but does not recompute areas, so in COMPLETE_DISPLAY the width still
        // fits the old name until the next layout pass.
        items.get(index).setSname(sname);
        fireStateChanged();
    }

    public void setTabbedItemData(int index, Object data) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Changes only the payload, so no layout pass or notification follows.
        items.get(index).setData(data);
    }

    /**
     * 根据标签索引获取该标签项对应矩形数据框的x坐标值
     *
     * @param index 标签项的下标索引
     * @param width 未使用
     * @return 该标签项的X坐标值，索引越界时返回0
     */
    public int getTabLocationByIndex(int index, int width) {
        // Sums the widths of all earlier items plus one space between each adjacent pair. Example:
        // leftSpace 6, space 6, widths 80: index 0 gives 6, and index 2 gives 6 + 80 + 80 + 6 =
        // 172.
        int ret = leftSpace;// 初始值为线头的一个间距

        // 为了防止越界
        if (index < 0 || index >= items.size())
            return 0;

        for (int i = 0; i < index; i++)// 根据标签项来累加合计宽度
        {
            TabbedItem item = items.get(i);
            ret += item.getArea().width;
            if (i > 0)// 遍历各标签项的宽度和，累加每两相邻两个间距。因为没有加线头一个和末尾一个所以总共是少一个间的。
                ret += space;
        }
        return ret;
    }

    /**
     * 计算Item各项的几何区域大小
     */
    protected void calcItemAreas() {
        // 起点位置
        int offsetx = leftSpace;
        // In AUTOMATIC_STRETCH this is computed once before the loop and shared by all items; the
        // other two modes set it per item inside the loop.
        int itemW = 0;
        // 首先根据有无附加按钮情况来设置预留的右侧宽度
        int rightW = 0;

        // 1.设置Item和附加按钮的长宽最大值范围
        {
            // 如果有添加选项按钮，首先需要留出按钮位置
            if (hasAddBtn) {
                // 标签项宽度加上按钮距离标签项间距
                rightW += widthAddBtn;
                // rightW is the width kept free on the right: the add button and its gap, plus
                // both move buttons outside AUTOMATIC_STRETCH.
                rightW += itemSpace;
            }

            if (itemType.equals(TabbedItemType.AUTOMATIC_STRETCH)) {
                // 自动填充模式不需要移动按钮，而且根据平均值来确定每项的宽度
                showMoveBtn = false;

                // Returns early with no items, which avoids dividing by zero; rectAddBtn and
                // rectSetBtn keep their previous values.
                if (items.size() < 1) {
                    return;
                }
                // 按照可用宽度来确定每项标签的总长度
                if (hasAddBtn) {
                    // Example: width 600, itemSpace 6, three items: without the add button (600 -
                    // 12) / 3 - 6 = 190 when leftSpace is 6; with a 40-wide add button (600 - 40 -
                    // 6) / 3 - 6 = 178.
                    itemW = (getWidth() - widthAddBtn - itemSpace) / items.size();
                } else {
                    itemW = (getWidth() - leftSpace * 2) / items.size();
                }
                itemW -= itemSpace;
            } else {
                // 如果显示滚动按键，还要考虑增加两个按键的宽度
                rightW += moveBtnWidth * 2;
            }
        }
        // 2.遍历item来设置长度和位置
        {
            // 起点位置
            int offsety = headerSpace;
            // The direction only chooses the starting y; the height below always subtracts both
            // headerSpace and bottomSpace.
            if (itemDirectionType.equals(ItemDirectionType.UP)) {
                offsety = bottomSpace;
            }

            // 标签高度需要减掉顶部和底部需要的距离
            int height = getHeight() - headerSpace - bottomSpace;

            // All items share one height, for example 40 - 6 - 6 = 28, and are placed left to
            // right from leftSpace with itemSpace between them.
            for (TabbedItem item : items) {
                // 如果不是自动填充，需要重新计算宽度
                if (itemType.equals(TabbedItemType.FIXED_WIDTH)) {
                    itemW = itemWidth;
                } else if (itemType.equals(TabbedItemType.COMPLETE_DISPLAY)) {
                    // 完全显示：按文字宽度加上间距
                    itemW = uiAdapterUtil.getStringW(txtFont, item.getSname());
                    // Example: a name 50 pixels wide with space 6 gives an item width of 74.
                    itemW += space * 4;
                }
                // 设置Item的矩形区域
                item.setArea(offsetx, offsety, itemW, height);

                // 若Item为选定状态，则在Item上设置“设置”图标的区域
                if (item.getSelected()) {
                    // The set button rectangle starts at the selected item's midpoint and is
                    // rightW / 2 wide; with FIXED_WIDTH, add button 40, itemSpace 6 and move
                    // buttons 20, rightW is 86, so an item at x 100 and 80 wide gives x 140 and
                    // width 43.
                    if (showSetBtn) {
                        // rightW宽度包括了添加按钮在内，所以需要在结束的地方截取一半的宽度来显示按钮位置
                        rectSetBtn = new Rectangle(offsetx + itemW / 2, offsety, rightW / 2, height);
                    }
                }

                // After the loop, offsetx is the right edge of the last item plus one trailing
                // itemSpace; the overflow tests and the add button placement below use that value.
                offsetx += itemW;
                offsetx += itemSpace;
            }

            // 检查按钮出现的情况，将新的矩形按钮标签项设置新的区域
            // 如果移动区域大于了窗口剔除的重置区域，那么就显示移动滑块
            if (itemType.equals(TabbedItemType.COMPLETE_DISPLAY)) {
                // Move buttons appear once the laid-out items reach into the reserved right-hand
                // width.
                if (offsetx > getWidth() - rightW) {
                    this.showMoveBtn = true;
                } else {
                    this.showMoveBtn = false;
                }

            } else if (itemType.equals(TabbedItemType.FIXED_WIDTH)) {
                // 固定宽度检查是否需要滑动按键
                checkMoveBtnRequired();
            }

            // 重新设置添加按钮的位置
            if (hasAddBtn) {
                // 如果标签项已经超过右侧窗边(总宽度减去右侧预留宽度)，则直接设置在最右侧
                if (offsetx > getWidth() - rightW) {
                    // When the items overflow, the add button is pinned at the start of the
                    // reserved area; otherwise it follows the last item and also spans the
                    // trailing gap.
                    rectAddBtn = new Rectangle(getWidth() - rightW, offsety, widthAddBtn, height);
                } else {
                    // 如果没超过就当前位置 加上 标签项之间的间距
                    rectAddBtn = new Rectangle(offsetx, offsety, widthAddBtn + itemSpace, height);
                }

                // 按钮高度加大，反转模式下同时上移
                rectAddBtn.height += 4;
                // The add button is 4 pixels taller than the items; in UP mode it also moves up 4
                // pixels, so the extra height lies above the strip instead of below.
                if (itemDirectionType.equals(ItemDirectionType.UP)) {
                    rectAddBtn.y -= 4;
                }

            }

        }

    }

    /***
     * 根据窗口宽度确认是否需要移动滚轮按键
     */
    private void checkMoveBtnRequired() {
        // 额外的空白部分
        int requiredWidth = space;
        // 全部item所需的总空间
        requiredWidth += (itemWidth + itemSpace) * items.size();
        // 左右两侧边界缩进
        requiredWidth += leftSpace * 2;

        // 是否需要设置移动按键
        if (requiredWidth > this.getWidth()) {
            // Uses a formula instead of the laid-out offsets and leaves out the add button.
            // Example: space 6, itemWidth 100, itemSpace 6, leftSpace 6, five items: 6 + 530 + 12
            // = 548, so a 500-wide strip shows the buttons.
            showMoveBtn = true;
        } else {
            showMoveBtn = false;
        }
    }

    /**
     * 查找鼠标所在或点击的标签项
     *
     * @param pt
     * @return
     */
    public TabbedItem probeItemByPoint(Point pt) {
        // Clears hover and pressed on every item and returns the last item whose area contains pt,
        // or null; it does not set the returned item's flags, and scrollX is not applied to pt.
        TabbedItem ret = null;
        // 重置所有标签项的状态
        for (TabbedItem item : items) {
            item.hover = false;
            item.pressed = false;

            if (item.getArea().contains(pt)) {
                ret = item;
            }
        }
        return ret;

    }

    /**
     * 重置所有标签项的状态
     */
    public void resetHoverItems() {
        // Same clearing as in probeItemByPoint, without any hit test.
        for (TabbedItem item : items) {
            item.hover = false;
            item.pressed = false;

        }

    }

    /**
     * 非选中tab边框颜色
     */
    public Color getNoSelectBorderColor() {

        return noSelectBorderColor;
    }

    public void setNoSelectBorderColor(Color noSelectBorderColor) {
        this.noSelectBorderColor = noSelectBorderColor;
    }

    // 根据ID获取图片
    public Image getImageById(String id) {
        // Every image lookup in this class goes through here to uiAdapterUtil.
        return uiAdapterUtil.getGlobalImage(id);
    }

    public int getWidthAddBtn() {
        return widthAddBtn;
    }

    public boolean isHasAddBtn() {
        return hasAddBtn;
    }

    public void setHasAddBtn(boolean hasAddBtn) {
        // Only takes effect on the next layout pass, through setSize or updateTabItems.
        this.hasAddBtn = hasAddBtn;
    }

    public InnerButtonType getInnerType() {
        return innerType;
    }

    public void setInnerType(InnerButtonType innerType) {
        this.innerType = innerType;
    }

    public TabbedItemType getItemType() {
        return itemType;
    }

    public void setItemType(TabbedItemType type) {
        // Takes effect on the next calcItemAreas, which reads the type for widths and move
        // buttons.
        itemType = type;
    }

    public Rectangle getRectAddBtn() {
        return rectAddBtn;
    }

    public void setRectAddBtn(Rectangle rectAddBtn) {
        this.rectAddBtn = rectAddBtn;
    }

    /**
     * @return leftSpace
     */
    public int getLeftSpace() {
        return leftSpace;
    }

    /**
     * @param leftSpace 要设置的 leftSpace
     */
    public void setLeftSpace(int leftSpace) {
        // leftSpace is both the first item's x and the margin subtracted twice in
        // AUTOMATIC_STRETCH and in the move button check; it is not applied until the next layout
        // pass.
        this.leftSpace = leftSpace;
    }

    /**
     * @param itemWidth 要设置的 itemWidth
     */
    public void setItemWidth(int itemWidth) {
        // Used only by FIXED_WIDTH layout and the move button check, on the next layout pass.
        this.itemWidth = itemWidth;
    }

    /**
     * @param bottomSpace 要设置的 bottomSpace
     */
    public void setBottomSpace(int bottomSpace) {
        // Changes the shared item height and, in UP mode, the start y on the next layout pass.
        this.bottomSpace = bottomSpace;
    }

    public ItemDirectionType getItemDirectionType() {
        return itemDirectionType;
    }

    public void setItemDirectionType(ItemDirectionType type) {
        this.itemDirectionType = type;
    }

    public boolean isShowSetBtn() {
        return showSetBtn;
    }

    public void setShowSetBtn(boolean showSetBtn) {
        this.showSetBtn = showSetBtn;
    }

    public Rectangle getRectSetBtn() {
        return rectSetBtn;
    }

    public void setRectSetBtn(Rectangle rectSetBtn) {
        this.rectSetBtn = rectSetBtn;
    }

    public int getSetBtnWidth() {
        return setBtnWidth;
    }

    public void setSetBtnWidth(int setBtnWidth) {
        this.setBtnWidth = setBtnWidth;
    }

    public int getSetBtnHeight() {
        return setBtnHeight;
    }

    public void setSetBtnHeight(int setBtnHeight) {
        this.setBtnHeight = setBtnHeight;
    }

    public Image getImageSetBtnNormal() {
        return imageSetBtnNormal;
    }

    public void setImageSetBtnNormal(Image imageSetBtnNormal) {
        this.imageSetBtnNormal = imageSetBtnNormal;
    }

    public Image getImageSetBtnHover() {
        return imageSetBtnHover;
    }

    public void setImageSetBtnHover(Image imageSetBtnHover) {
        this.imageSetBtnHover = imageSetBtnHover;
    }

    public Image getImageSetBtnPressed() {
        return imageSetBtnPressed;
    }

    public void setImageSetBtnPressed(Image imageSetBtnPressed) {
        this.imageSetBtnPressed = imageSetBtnPressed;
    }

    public Color getSelectedLineColor() {
        return selectedLineColor;
    }

    public void setSelectedLineColor(Color selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
    }

    /**
     * Non-static inner class, so each item is tied to an enclosing model. The area Rectangle is
     * created once and changed in place, so a reference taken from getArea sees later layout
     * passes.
     */
    public class TabbedItem {
        String sname;// 标签名字
        Object data;// 标签内容
        Rectangle area;// 标签区域
        Boolean hover; // 鼠标在标签上面
        Boolean pressed; // 鼠标点击标签
        Boolean selected;// 标签的选择状态 只能单选

        public TabbedItem() {
            // Leaves both name and data null.
            this(null, null);
        }

        public TabbedItem(String sname, Object data) {
            super();
            area = new Rectangle(0, 0, 0, 0);
            hover = false;
            pressed = false;
            // The flags are Boolean objects and start false.
            selected = false;
            this.sname = sname;
            this.data = data;
        }

        public Rectangle getArea() {
            return area;
        }

        public void setArea(int x, int y, int w, int h) {
            // Updates the existing Rectangle instead of replacing it.
            area.setBounds(x, y, w, h);
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Boolean getHover() {
            return hover;
        }

        public void setHover(Boolean hover) {
            this.hover = hover;
        }

        public Boolean getPressed() {
            return pressed;
        }

        public void setPressed(Boolean pressed) {
            this.pressed = pressed;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

    }

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    // 自增含参数 滑动偏移量
    public void increaseScrollX(int offset) {
        // Adds the offset directly, with no clamping against maxTabWidth and no state
        // notification.
        this.scrollX += offset;
    }

    // 自减含参数 滑动偏移量
    public void decreaseScrollX(int offset) {
        this.scrollX -= offset;
    }

    public int getMaxTabWidth() {
        return maxTabWidth;
    }

    public void setMaxTabWidth(int maxTabWidth) {
        this.maxTabWidth = maxTabWidth;
    }

    public Font getSelectedFont() {
        return selectedFont;
    }

    public void setSelectedFont(Font selectedFont) {
        this.selectedFont = selectedFont;
    }

    // Looks the contacts' tab bars ask for (gap right of the set button, triangle under the
    // selected tab, move buttons' background and images, move buttons off).
    private int setBtnGapRight;
    /**
     * needShowMoveBtn starts true; the other flags start false and the color and images start null
     * until their setters run.
     */
    private boolean showSelectedTriangle, showBgForMoveBtn, needShowMoveBtn = true;
    private Color moveBtnBackColor;
    private Image[] moveButtonImages;

    public void setSetBtnGapRight(int setBtnGapRight) {
        this.setBtnGapRight = setBtnGapRight;
    }

    public void setShowSelectedTriangle(boolean showSelectedTriangle) {
        this.showSelectedTriangle = showSelectedTriangle;
    }

    public void setShowBgForMoveBtn(boolean showBgForMoveBtn) {
        this.showBgForMoveBtn = showBgForMoveBtn;
    }

    public void setMoveBtnBackColor(Color moveBtnBackColor) {
        this.moveBtnBackColor = moveBtnBackColor;
    }

    public void setMoveButtonImages(Image[] moveButtonImages) {
        this.moveButtonImages = moveButtonImages;
    }

    public void setNeedShowMoveBtn(boolean needShowMoveBtn) {
        this.needShowMoveBtn = needShowMoveBtn;
    }
}
