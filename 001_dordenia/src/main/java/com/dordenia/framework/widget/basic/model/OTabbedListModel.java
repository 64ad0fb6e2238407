/*
 * Keeps the layout and look of a horizontal strip of tab items: a list of TabbedItem, spacing
 * values, colors, a font and the selected index. calcItemAreas lays the items out from left to
 * right, starting at leftSpace, with widths set by the item type. It also decides whether move
 * buttons are shown and where the add and set buttons go. setSize, addTabbedItem, removeTabItem
 * and updateTabItems re-run the layout and then fire a state change. The setters for sizes,
 * spacing, type and flags do neither, so call updateTabItems after them. Selection is held twice,
 * in selectedIndex and in each item's selected flag.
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

public class OTabbedListModel extends OBaseModel {

    /**
     * calcItemAreas reads this per item: FIXED_WIDTH uses itemWidth, COMPLETE_DISPLAY measures the
     * label text, and AUTOMATIC_STRETCH shares the available width equally and hides the move
     * buttons.
     */
    public enum TabbedItemType {
        FIXED_WIDTH,
        COMPLETE_DISPLAY,
        AUTOMATIC_STRETCH;
    }

    /**
     * Only stored and returned here; none of the layout code in this class reads it.
     */
    public enum InnerButtonType {
        LEFT,
        RIGHT,
        BOTH
    }
    
    /**
     * With UP, calcItemAreas uses bottomSpace as the top offset and extends the add-button area
     * upward rather than downward.
     */
    public enum ItemDirectionType {
        DOWN,
        UP
    }

    // 所有子项
    List<TabbedItem> items = new ArrayList<>();
    // 所有按钮间距，默认为全局SPACING
    int space;
    // 子项宽度
    private int itemWidth;
    // 移动按钮宽度 20
    int moveBtnWidth;
    // 选中项索引 -1
    int selectedIndex;
    // 内间距 上
    int headerSpace;
    // 内边距 下
    private int bottomSpace;
    // 内边距 左
    int leftSpace;
    // 文字左偏移
    int txtLeftOffset;
    // 选中项背景色
    Color itemSelectedBackColor;
    // 悬浮项背景色
    Color itemHoverBackColor;
    // 按下项背景色
    Color itemPressedBackColor;
    // 未选中项背景色
    Color itemNoSelectedBackColor;
    // 默认背景
    Color backGroundColor;
    // 选中项边框
    Color borderColor;
    // 未选中项边框
    private Color noSelectBorderColor;
    // 文字颜色
    Color txtColor;
    // 选中文字颜色
    private Color itemSelectedTxtColor;
    // 文字字体
    Font txtFont;
    // 是否显示移动按钮
    Boolean showMoveBtn;
    // 子项宽度类型
    private TabbedItemType itemType;
    // 位于2端的按钮类型
    private InnerButtonType innerType;
    // tabbed方向
    private ItemDirectionType itemDirectionType;
    //是否有加减按钮
    private boolean hasAddBtn;
    //加减按钮区域
    private Rectangle rectAddBtn;
    //加减按钮宽度
    private int widthAddBtn;
    //圆形的大小
    private int roundSize;
    //增加按钮的图片路径
    private String imageAddBtn;
    // 子项间距
    int itemSpace;
    // 外观管理器
    UIAdapterUtil uiAdapterUtil;
    //图片名字
    private String imageSetBtnNormal; //平常状态
    private String imageSetBtnHover;  //悬浮状态
    private String imageSetBtnPressed;//点击状态
    /**
     * When true, calcItemAreas places rectSetBtn over the selected item; when false, rectSetBtn
     * keeps whatever value it last had.
     */
    private boolean showSetBtn;
    //设置按钮
    private Rectangle rectSetBtn;
    // 设置按钮宽度
    private int setBtnWidth;
    // 设置按钮高度
    private int setBtnHeight;

    /**
     * 构造函数，初始化面板参数
     */
    public OTabbedListModel() {
        // -1 means nothing is selected, and getSelectedItem returns null for it.
        selectedIndex = -1;
        showMoveBtn = false;
        // Must be assigned before the lines below, which read the global font, sizes and colors
        // through it.
        uiAdapterUtil = UIAdapterUtil.getInstance();
        this.txtFont = uiAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        this.space = uiAdapterUtil.getGlobalBaseSize("SPACING");
        this.itemWidth = uiAdapterUtil.getGlobalBaseSize("TAB_WIDTH");
        // There is no setter for this; non-stretch layouts reserve twice this width at the right
        // edge.
        this.moveBtnWidth = 20;
        // The header, bottom and left paddings, and itemSpace set further down, all start equal to
        // the global SPACING.
        this.headerSpace = this.space;
        this.bottomSpace = this.space;
        this.leftSpace = this.space;
        this.backGroundColor = uiAdapterUtil.getGlobalColor("WHITE");
        this.itemSelectedBackColor = uiAdapterUtil.getGlobalColor("WHITE");
        this.itemHoverBackColor = new Color(138, 138, 138);
        this.itemPressedBackColor = new Color(168, 168, 168);
        this.itemNoSelectedBackColor = new Color(227, 227, 227);
        this.borderColor = new Color(210, 210, 210);
        this.noSelectBorderColor = new Color(210, 210, 210);
        this.txtColor = Color.BLACK;
        this.itemSelectedTxtColor = uiAdapterUtil.getGlobalColor("DEEP_BLUE");
        this.itemType = TabbedItemType.FIXED_WIDTH;
        this.innerType = InnerButtonType.RIGHT;
        this.itemDirectionType = ItemDirectionType.DOWN;
        this.hasAddBtn = false;
        // There is no setter for this width; it is reserved at the right edge whenever hasAddBtn
        // is true.
        this.widthAddBtn = 40;
        this.roundSize = 30;
        this.imageAddBtn = "/basic/widget/addtab.png";
        this.itemSpace = this.space;
        this.imageSetBtnNormal = "basic/widget/set_normal.png";
        this.imageSetBtnHover = "basic/widget/set_hover.png";
        this.imageSetBtnPressed = "basic/widget/set_pressed.png";
        this.showSetBtn = false;
        this.setBtnWidth = 20;
        this.setBtnHeight = 20;
    }

    @Override
    public void setSize(int w, int h) {
        // The superclass is updated first so that getWidth and getHeight return the new size when
        // calcItemAreas reads them; a zero or negative size skips both the layout and the event.
        super.setSize(w, h);
        if (w <= 0 || h <= 0) {
            return;
        }
        calcItemAreas();
        this.fireStateChanged();
    }

    /**
     * 获取悬停背景色
     *
     * @return 背景色
     */
    public Color getItemHoverBackColor() {
        return itemHoverBackColor;
    }

    /**
     * 获取按下背景色
     *
     * @return 背景色
     */
    public Color getItemPressedBackColor() {
        return itemPressedBackColor;
    }

    /**
     * 获取未选中背景色
     *
     * @return 背景色
     */
    public Color getItemNoSelectedBackColor() {
        return itemNoSelectedBackColor;
    }

    /**
     * 获取选中背景色
     *
     * @return 背景色
     */
    public Color getItemSelectedBackColor() {
        return itemSelectedBackColor;
    }

    public Color getItemSelectedTxtColor() {
        return itemSelectedTxtColor;
    }

    public void setItemSelectedTxtColor(Color itemSelectedTxtColor) {
        this.itemSelectedTxtColor = itemSelectedTxtColor;
    }

    /**
     * 获取主体背景
     *
     * @return 颜色
     */
    public Color getBackGroundColor() {
        return backGroundColor;
    }

    /**
     * 设置主背景色
     *
     * @param backGroundColor 颜色
     */
    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    /**
     * 设置边框颜色
     *
     * @param borderColor 颜色
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * 设置悬停背景色
     *
     * @param itemHoverBackColor 颜色
     */
    public void setItemHoverBackColor(Color itemHoverBackColor) {
        this.itemHoverBackColor = itemHoverBackColor;
    }

    /**
     * 设置未选中背景色
     *
     * @param itemNoSelectedBackColor 颜色
     */
    public void setItemNoSelectedBackColor(Color itemNoSelectedBackColor) {
        this.itemNoSelectedBackColor = itemNoSelectedBackColor;
    }

    /**
     * 设置压下背景色
     *
     * @param itemPressedBackColor 颜色
     */
    public void setItemPressedBackColor(Color itemPressedBackColor) {
        this.itemPressedBackColor = itemPressedBackColor;
    }

    /**
     * 设置选中背景色
     *
     * @param itemSelectedBackColor 颜色
     */
    public void setItemSelectedBackColor(Color itemSelectedBackColor) {
        this.itemSelectedBackColor = itemSelectedBackColor;
    }

    /**
     * 设置文字颜色
     *
     * @param txtColor 颜色
     */
    public void setTxtColor(Color txtColor) {
        this.txtColor = txtColor;
    }

    /**
     * 设置文字字体
     *
     * @param txtFont 字体
     */
    public void setTxtFont(Font txtFont) {
        this.txtFont = txtFont;
    }

    /**
     * 获得子项间距
     *
     * @return 间距
     */
    public int getItemSpace() {
        return itemSpace;
    }

    /**
     * 设置子项间距
     *
     * @param itemSpace 间距
     */
    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    /**
     * 获取边框颜色
     *
     * @return 颜色
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * 获取字体
     *
     * @return 选项字体
     */
    public Font getTxtFont() {
        return txtFont;
    }

    /**
     * 获取文字颜色
     *
     * @return 文字颜色
     */
    public Color getTxtColor() {
        return txtColor;
    }

    /**
     * 获取移动按钮宽度
     *
     * @return 宽度
     */
    public int getMoveBtnWidth() {
        return moveBtnWidth;
    }

    /**
     * 获取头部边间距
     *
     * @return 间距
     */
    public int getHeaderSpace() {
        return headerSpace;
    }

    /**
     * 设置头部的边间距，如果是向下的，表示上面，向上的表示底部
     *
     * @param headerSpace 头部边间距
     */
    public void setHeaderSpace(int headerSpace) {
        this.headerSpace = headerSpace;
    }

    /**
     * 获取底部边间距
     *
     * @return 间距
     */
    public int getBottomSpace() {
        return bottomSpace;
    }

    /**
     * 获取所有按钮间距
     *
     * @return 间距
     */
    public int getSpace() {
        return space;
    }

    /**
     * 获取项宽
     *
     * @return 宽度
     */
    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * 获取文字左偏移
     *
     * @return 偏移量
     */
    public int getTextLeftOffset() {
        return txtLeftOffset;
    }

    /**
     * 是否需要显示移动按钮
     *
     * @return 是或否
     */
    public Boolean isMoveBtnShow() {
        return showMoveBtn;
    }

    /**
     * 获取圆形的大小
     */
    public int getRoundSize() {
        return roundSize;
    }

    /**
     * 设置圆形的大小
     */
    public void setRoundSize(int roundSize) {
        this.roundSize = roundSize;
    }

    /**
     * 获取增加按钮的图片路径
     */
    public String getImageAddBtn() {
        return imageAddBtn;
    }

    /**
     * 设置增加按钮的图片路径
     */
    public void setImageAddBtn(String imageAddBtn) {
        this.imageAddBtn = imageAddBtn;
    }

    /**
     * 设置选中项
     *
     * @param index 选中索引
     */
    public void setSelectedIndex(int index) {
        // An empty list or an out-of-range index leaves the current selection unchanged; this
        // method fires no state change.
        if (items == null || items.isEmpty()) {
            return;
        }

        if (index < 0 || index >= items.size()) {
            return;
        }

        // Every flag is rewritten, so exactly one item ends up selected, whatever the flags held
        // before.
        for (int i = 0; i < items.size(); i++) {
            if (i == index) {
                items.get(i).setSelected(true);
            } else {
                items.get(i).setSelected(false);
            }
        }
        this.selectedIndex = index;
    }

    /**
     * 设置选中项
     *
     * @param item 选中子项
     * @return 当前子项索引
     */
    public int selectItem(TabbedItem item) {
        // 先把之前选中的去掉
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            // Only the item at the old index is cleared, whereas setSelectedIndex resets every
            // item.
            items.get(selectedIndex).setSelected(false);
        }
        // 当前选中的设置为选中
        item.setSelected(true);
        // 更新选中索引
        this.selectedIndex = items.indexOf(item);
        // indexOf returns -1 for an item that is not in the list, so selectedIndex then reports no
        // selection.
        return selectedIndex;
    }

    /**
     * 获取选中子项
     *
     * @return 子项
     */
    public TabbedItem getSelectedItem() {
        // Returns null for an empty list or an index of -1, so callers must handle the case of no
        // selection.
        if (items == null || items.isEmpty()) {
            return null;
        }

        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return items.get(selectedIndex);
    }

    /**
     * 获取选中子项索引
     *
     * @return 索引 -1的时候，表示没选中
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 获取所有子项目
     *
     * @return 子项列表
     */
    public List<TabbedItem> getItems() {
        // Returns the backing list itself; changes made through it are not laid out until
        // updateTabItems is called.
        return items;
    }

    /**
     * 增加新的子项
     *
     * @param sname 标签
     * @param data  关联数据
     */
    public void addTabbedItem(String sname, Object data) {
        // The new item is appended at the end without being selected, and duplicate labels are
        // accepted.
        items.add(new TabbedItem(sname, data));
        calcItemAreas();
        this.fireStateChanged();
    }

    /**
     * 删除子项
     *
     * @param sname 标签
     */
    public void removeTabItem(String sname) {
        // Removes the first item with this label. For an unknown label, getItemBySname gives null,
        // remove(null) leaves the list as it was, and the layout is redone anyway.
        items.remove(this.getItemBySname(sname));
        calcItemAreas();
        this.fireStateChanged();
    }

    /**
     * 更新所有的子项
     */
    public void updateTabItems() {
        // Call this after changing widths, spacing, the item type or the add-button flag, or after
        // editing the list from getItems.
        calcItemAreas();
        this.fireStateChanged();
    }

    /**
     * 获取子项
     *
     * @param name 名称
     * @return 返回名称的子项
     */
    public TabbedItem getItemBySname(String name) {
        // 先判断查询名称
        if (name == null || name.isEmpty()) {
            // A null or empty name returns null without scanning the list.
            return null;
        }

        // 遍历子项比较
        for (int i = 0; i < items.size(); i++) {
            TabbedItem item = items.get(i);
            // The first match in list order wins, so when labels repeat, the later items cannot be
            // found by name.
            if (item.getSname().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 设置子项目标签
     *
     * @param index 索引
     * @param sname 标签
     */
    public void setTabbedItemSName(int index, String sname) {
        if (index >= 0 && index < items.size()) {
            // Fires a change but does not re-run calcItemAreas, so in COMPLETE_DISPLAY the item
            // keeps the width measured from its old label until the next layout.
            items.get(index).setSname(sname);
            this.fireStateChanged();
        }
    }

    /**
     * 设置子项数据
     *
     * @param index 子项索引
     * @param data  子项关联数据
     */
    public void setTabbedItemData(int index, Object data) {
        if (index >= 0 && index < items.size()) {
            // Changes no layout and fires no event.
            items.get(index).setData(data);
        }
    }

    /**
     * 获取指定索引的标签位置
     *
     * @param index 子项索引
     * @param width 宽度
     * @return X位置
     */
    public int getTabLocationByIndex(int index, int width) {
        // Starts at leftSpace and adds the widths of the earlier items, with space between them.
        // For example, with leftSpace 10, space 5 and widths 80 and 80, index 2 gives 10+80+80+5 =
        // 175. Index 0 gives leftSpace, and an out-of-range index gives 0.
        if (index >= 0 && index < items.size()) {
            // 获取X位置
            int ret = leftSpace;
            for (int i = 0; i < index; i++) {
                TabbedItem item = items.get(i);
                ret += item.getArea().width;
                // No gap is added after the first item; each later item adds its width plus space.
                if (i > 0) {
                    ret += space;
                }
            }

            return ret;
        } else {
            return 0;
        }
    }

    /**
     * 计算项目区域
     */
    protected void calcItemAreas() {
        // 先判定起始点
        int offsetx = leftSpace;
        // In stretch mode this holds the shared width for every item; the other modes set it per
        // item inside the loop.
        int itemW = 0;
        // Width reserved at the right edge: the add button plus itemSpace when present, plus two
        // move buttons outside stretch mode. It is used both to detect overflow and to place the
        // add and set buttons.
        int rightW = 0;
        if (hasAddBtn) { //如果有加减按钮，则需要在最右侧精心留出自己的空间
            rightW += widthAddBtn;
            rightW += itemSpace;
        }
        // Worked example: width 400, leftSpace 10, itemSpace 10, three items and no add button
        // give (400-20)/3 = 126, then 126-10 = 116 each. With an add button it is (400-40-10)/3 =
        // 116, then 106, and leftSpace is not subtracted in that case.
        if (itemType.equals(TabbedItemType.AUTOMATIC_STRETCH)) {
            // Stretched items always fit, so move buttons are never shown in this mode.
            showMoveBtn = false;
            // 判定有效性
            if (items.size() < 1) {
                // Returning here avoids dividing by items.size() when it is zero, but it also
                // leaves rectAddBtn and rectSetBtn as they were.
                return;
            }
            // 计算每个项的宽度
            if (hasAddBtn) {
                itemW = (this.getWidth() - widthAddBtn - itemSpace) / items.size();
            } else {
                itemW = (this.getWidth() - leftSpace * 2) / items.size();
            }
            // itemSpace is taken out of each share so that an item plus its following gap fits
            // into that share.
            itemW -= itemSpace;
        } else {
            // Two move-button widths, 40 pixels with the default of 20, are held back for
            // FIXED_WIDTH and COMPLETE_DISPLAY.
            rightW += moveBtnWidth * 2;
        }
        // Y偏移
        int offsety = headerSpace;
        // Both paddings are subtracted from the height, so the item height is the same in either
        // direction; only the top offset changes.
        if (itemDirectionType.equals(ItemDirectionType.UP)) {
            offsety = bottomSpace;
        }
        // 计算高度
        int height = this.getHeight() - headerSpace - bottomSpace;
        // 遍历所有子项
        for (TabbedItem item : items) {
            // 计算宽度
            if (itemType.equals(TabbedItemType.FIXED_WIDTH)) {
                // In stretch mode neither branch runs, so every item gets the shared width
                // computed above.
                itemW = itemWidth;
            } else if (itemType.equals(TabbedItemType.COMPLETE_DISPLAY)) {
                // The width is the label's pixel width in txtFont plus four spaces; for example, a
                // 48-pixel label with space 5 gives 68.
                itemW = uiAdapterUtil.getStringW(txtFont, item.getSname());
                itemW += space * 4;
            }
            // setBounds changes the existing rectangle in place, so references obtained from
            // getArea see the new bounds.
            item.setArea(offsetx, offsety, itemW, height);
            if (item.getSelected() && showSetBtn) { //选中的同时，需要绘制设置按钮
                // The set-button area starts at the middle of the selected item and is rightW/2
                // wide; for example, an item at x 10 with width 80 and rightW 40 gives x 50 and
                // width 20.
                rectSetBtn = new Rectangle(offsetx + itemW / 2, offsety, rightW / 2, height);
            }
            offsetx += itemW;
            // After the loop, offsetx is the right edge of the last item plus one trailing
            // itemSpace; the overflow checks below compare against it.
            offsetx += itemSpace;
        }

        // 这里需要设置移动按钮
        // 如果是完整显示
        if (itemType.equals(TabbedItemType.COMPLETE_DISPLAY)) {

            // The items overflow when their extent passes the width minus the space reserved on
            // the right.
            if (offsetx > this.getWidth() - rightW) {
                showMoveBtn = true;
            } else {
                showMoveBtn = false;
            }
            // 固定长度
        } else if (itemType.equals(TabbedItemType.FIXED_WIDTH)) {

            // Fixed-width mode decides from itemWidth and the item count instead of from offsetx.
            checkMoveBtnRequired();
        } 

        //有加减按钮时计算其区域
        if (hasAddBtn) {
            // On overflow the add button is pinned at width minus rightW; otherwise it follows the
            // last item and is widthAddBtn+itemSpace wide. For example, width 400 and rightW
            // 40+10+40 = 90 with offsetx 350 put it at x 310.
            if (offsetx > this.getWidth() - rightW) {
                rectAddBtn = new Rectangle(this.getWidth() - rightW, offsety, widthAddBtn, height);
            } else {
                rectAddBtn = new Rectangle(offsetx, offsety, widthAddBtn + itemSpace, height);
            }
            // The area is made 4 pixels taller. In UP mode it also moves up by 4, which keeps its
            // bottom edge where it was and grows it toward the top.
            rectAddBtn.height += 4;
            if (itemDirectionType.equals(ItemDirectionType.UP)) {
                rectAddBtn.y -= 4;
            }
        }
    }

    /**
     * 计算是否需要移动按钮
     */
    private void checkMoveBtnRequired() {
        // 计算总宽度
        int requiredWidth = space;

        // requiredWidth is space + (itemWidth+itemSpace)*count + 2*leftSpace. For example, 5 +
        // 105*4 + 10 = 435 exceeds a width of 400, so the move buttons are shown. rightW is not
        // part of this sum.
        requiredWidth += (itemWidth + itemSpace) * items.size();
        // 添加左右空白
        requiredWidth += leftSpace * 2;
        // 判断显示项大小
        if (requiredWidth > this.getWidth()) {
            this.showMoveBtn = true;
        } else {
            this.showMoveBtn = false;
        }
    }

    /**
     * 根据切点，获取当前的子项
     *
     * @param pt 指定点
     * @return 子项
     */
    public TabbedItem probeItemByPoint(Point pt) {
        // 全局搜索每一项
        TabbedItem ret = null;
        // Every item's hover and pressed flags are cleared on each probe; the caller sets the
        // state on the returned item. The last item containing the point is returned, or null if
        // none does.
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
     * 设置所有的按钮状态为平常状态
     */
    public void resetHoverItems() {
        // 全局搜索每一项
        for (TabbedItem item : items) {
            // The selected flags are left untouched.
            item.hover = false;
            item.pressed = false;
        }
    }

    /**
     * tab内部子项
     */
    public class TabbedItem {

        // 显示名称
        String sname;
        // 关联数据
        Object data;
        // 子项区域
        Rectangle area = new Rectangle(0, 0, 0, 0);
        // 悬停状态
        Boolean hover = false;
        // 压下状态
        Boolean pressed = false;
        // 选中状态
        Boolean selected = false;

        /**
         * 构造函数
         */
        public TabbedItem() {
            this(null, null);
        }

        /**
         * 构造函数
         *
         * @param sname Link标签
         * @param data  数据
         */
        public TabbedItem(String sname, Object data) {
            this.sname = sname;
            this.data = data;
        }

        /**
         * 获取子项区域
         *
         * @return 矩形区域
         */
        public Rectangle getArea() {
            // Returns the live rectangle that calcItemAreas rewrites, not a snapshot.
            return area;
        }

        /**
         * 设置子项区域
         *
         * @param x 点X坐标
         * @param y 点Y坐标
         * @param w 宽度
         * @param h 高度
         */
        public void setArea(int x, int y, int w, int h) {
            area.setBounds(x, y, w, h);
        }

        /**
         * 获取子项相连数据
         *
         * @return 数据
         */
        public Object getData() {
            return data;
        }

        /**
         * 设置子项关联数据
         *
         * @param data 数据
         */
        public void setData(Object data) {
            this.data = data;
        }

        /**
         * 获取悬停状态
         *
         * @return 悬停状态
         */
        public Boolean getHover() {
            return hover;
        }

        /**
         * 设置悬停状态
         *
         * @param hover 悬停状态
         */
        public void setHover(Boolean hover) {
            this.hover = hover;
        }

        /**
         * 获取压下状态
         *
         * @return 压下状态
         */
        public Boolean getPressed() {
            return pressed;
        }

        /**
         * 设置压下状态
         *
         * @param pressed 压下状态
         */
        public void setPressed(Boolean pressed) {
            this.pressed = pressed;
        }

        /**
         * 获取选中状态
         *
         * @return 选中状态
         */
        public Boolean getSelected() {
            return selected;
        }

        /**
         * 设置选中状态
         *
         * @param selected 选中状态
         */
        public void setSelected(Boolean selected) {
            // Changing only this flag does not update the model's selectedIndex; setSelectedIndex
            // and selectItem keep the two in step.
            this.selected = selected;
        }

        /**
         * 获取标签
         *
         * @return 名称
         */
        public String getSname() {
            return sname;
        }

        /**
         * 设置标签
         *
         * @param sname 名称
         */
        public void setSname(String sname) {
            // Neither re-runs the layout nor fires an event; setTabbedItemSName on the model at
            // least fires a change.
            this.sname = sname;
        }
    }

    /**
     * 获取未选中时边框的颜色
     */
    public Color getNoSelectBorderColor() {
        return noSelectBorderColor;
    }

    /**
     * 设置未选中时边框的颜色
     */
    public void setNoSelectBorderColor(Color noSelectBorderColor) {
        this.noSelectBorderColor = noSelectBorderColor;
    }

    /**
     * 根据图片的名称来获取图片
     */
    public Image getImageById(String id) {
        // Looks the image up through the shared adapter by the given id.
        return uiAdapterUtil.getGlobalImage(id);
    }

    /**
     * 获取"增加"按钮的宽度
     */
    public int getWidthAddBtn() {
        return widthAddBtn;
    }

    /**
     * 是否有”加“ ”减“的按钮
     */
    public boolean isHasAddBtn() {
        return hasAddBtn;
    }

    /**
     * 设置加减按钮是否有按钮
     *
     * @param hasAddBtn 是否加减
     */
    public void setHasAddBtn(boolean hasAddBtn) {
        // The layout is not redone here, so rectAddBtn stays null until calcItemAreas runs with
        // the flag on, and it keeps its old value after the flag is turned off.
        this.hasAddBtn = hasAddBtn;
    }

    /**
     * 获取位于两端的按钮类型
     */
    public InnerButtonType getInnerType() {
        return innerType;
    }

    /**
     * 设置位于两端的按钮类型
     */
    public void setInnerType(InnerButtonType innerType) {
        this.innerType = innerType;
    }

    /**
     * 获取子项类别
     *
     * @return 类别
     */
    public TabbedItemType getItemType() {
        return itemType;
    }

    /**
     * 设置子项宽度类别
     *
     * @param itemType 类别
     */
    public void setItemType(TabbedItemType itemType) {
        // Takes effect only at the next calcItemAreas, for example through updateTabItems or
        // setSize.
        this.itemType = itemType;
    }

    /**
     * 获取加减按钮的位置
     */
    public Rectangle getRectAddBtn() {
        return rectAddBtn;
    }

    /**
     * 设置加减按钮的位置
     */
    public void setRectAddBtn(Rectangle rectAddBtn) {
        // It is overwritten at the next layout whenever hasAddBtn is true.
        this.rectAddBtn = rectAddBtn;
    }

    /**
     * 获取左边间距
     *
     * @return 间距
     */
    public int getLeftSpace() {
        return leftSpace;
    }

    /**
     * 设置左边间距
     *
     * @param leftSpace 间距
     */
    public void setLeftSpace(int leftSpace) {
        // Besides being the x where the first item starts, it also enters the stretch width and
        // the fixed-width overflow check, but only after the layout is redone.
        this.leftSpace = leftSpace;
    }

    /**
     * It is read only in FIXED_WIDTH layout and by checkMoveBtnRequired.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setBottomSpace(int bottomSpace) {
        // In UP mode this is also the top offset of the items.
        this.bottomSpace = bottomSpace;
    }

    public ItemDirectionType getItemDirectionType() {
        return itemDirectionType;
    }

    public void setItemDirectionType(ItemDirectionType itemDirectionType) {
        this.itemDirectionType = itemDirectionType;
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

    /**
     * It is replaced at the next layout when showSetBtn is true and an item is selected.
     */
    public void setRectSetBtn(Rectangle rectSetBtn) {
        this.rectSetBtn = rectSetBtn;
    }

    public int getSetBtnWidth() {
        return setBtnWidth;
    }

    /**
     * calcItemAreas does not read this; it sizes rectSetBtn from rightW and the item height
     * instead.
     */
    public void setSetBtnWidth(int setBtnWidth) {
        this.setBtnWidth = setBtnWidth;
    }

    public int getSetBtnHeight() {
        return setBtnHeight;
    }

    public void setSetBtnHeight(int setBtnHeight) {
        this.setBtnHeight = setBtnHeight;
    }

    public String getImageSetBtnNormal() {
        return imageSetBtnNormal;
    }

    /**
     * The set-button image names are only stored and returned here.
     */
    public void setImageSetBtnNormal(String imageSetBtnNormal) {
        this.imageSetBtnNormal = imageSetBtnNormal;
    }

    public String getImageSetBtnHover() {
        return imageSetBtnHover;
    }

    public void setImageSetBtnHover(String imageSetBtnHover) {
        this.imageSetBtnHover = imageSetBtnHover;
    }

    public String getImageSetBtnPressed() {
        return imageSetBtnPressed;
    }

    public void setImageSetBtnPressed(String imageSetBtnPressed) {
        this.imageSetBtnPressed = imageSetBtnPressed;
    }
}
