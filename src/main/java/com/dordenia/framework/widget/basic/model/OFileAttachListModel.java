/*
 * Keeps an ordered list of FileAttachItem entries built from file path strings, with a HashSet of
 * those paths that blocks duplicate adds, plus layout and selection state for drawing the list
 * below a title block. Adding, removing, clearing and setSize all go through reLayoutItems, which
 * recomputes each item's rectangle, the count, the total size and whether a scroll bar is needed,
 * then fires a state change. Layout reads space, itemheight and titleBlockHeight, which loadRes
 * sets, so loadRes has to run before layout produces real sizes. curselitem is the anchor that
 * keyboard navigation moves from.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.FileAttachItem;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OFileAttachListModel extends OBaseListModel {

    // 逻辑信息, 文件项目表
    List<FileAttachItem> items = new ArrayList<FileAttachItem>();

    // 逻辑信息，缓存
    Set<String> cache = new HashSet<String>();

    // UI信息，标题区域高度
    int titleBlockHeight;
    // UI信息，标题区域颜色
    Color titleBlockBgColor, titleBlockLineColor;
    // UI信息，滚动条相关信息
    int scrollBarWidth = 13;
    /**
     * Written only by detectScrollBarNeed during layout.
     */
    Boolean needScrollBar = false;
    /**
     * setScrollPos stores yscrollpos as given, with no clamping.
     */
    int yscrollpos, scrollArea;
    // UI信息，附件大小
    long totalsize = 0;
    // UI信息，附件数量
    int count = 0;
    // UI信息，当前选择的项目
    FileAttachItem curselitem;

    /**
     * 功 能：构造方法
     */
    public OFileAttachListModel() {
        super();

        this.yscrollpos = 0;
    }

    /**
     * 功 能：设置窗口大小
     */
    @Override
    public void setSize(final int width, final int height) {
        // The new height is stored before relayout because the scroll bar decision compares
        // against getHeight().
        super.setHeight(height);
        super.setWidth(width);
        // 重新布局
        reLayoutItems();
    }


    /**
     * 功 能：添加文件
     */
    public void addItem(final String sFile) {
        // A duplicate path or a null item from createItem leaves the layout untouched and fires no
        // event.
        final Boolean flag = doAddItem(sFile);
        if (flag) {
            // 重新布局
            reLayoutItems();
        }
    }


    /**
     * 功 能：添加文件
     */
    public void addItems(final List<String> files) {
        // The whole batch triggers at most one relayout and one event.
        Boolean flag = false;
        for (final String sFile : files) {
            final Boolean result = doAddItem(sFile);
            if (result) {
                flag = true;
            }
        }
        if (flag) {
            // 重新布局
            reLayoutItems();
        }
    }

    /**
     * 功 能：添加文件（带标题）
     */
    public void addItems(final List<String> files, final List<String> titles) {
        Boolean flag = false;
        // titles is read in step with files, so it needs at least files.size() entries or get
        // throws IndexOutOfBoundsException; extra titles are ignored.
        for (int i = 0; i < files.size(); i++) {
            final Boolean result = doAddItem(files.get(i), titles.get(i));
            if (result) {
                flag = true;
            }
        }
        if (flag) {
            // 重新布局
            reLayoutItems();
        }
    }

    /**
     * 功 能：删除一组项目
     */
    public void removeItem(final Integer[] index) {
        final Set<Integer> removedIndexs = new HashSet<Integer>();
        removedIndexs.addAll(Arrays.asList(index));
        final int size = items.size();
        // Walking from the end keeps the positions still to be checked valid after each removal;
        // removing {1, 3} from five items deletes index 3 first, then index 1, both by their
        // original positions. Indexes out of range are simply never matched.
        for (int i = size - 1; i >= 0; i--) {
            if (removedIndexs.contains(i)) {
                final FileAttachItem item = items.get(i);
                cache.remove(item.getPath());
                items.remove(i);
            }
        }
        // 重新布局
        reLayoutItems();
    }


    /**
     * 功 能：删除选择的项目
     */
    public void removeSelectedItems() {
        Boolean flag = false;
        final int size = items.size();
        // Reverse order for the same index-shift reason as removeItem.
        for (int i = size - 1; i >= 0; i--) {
            final FileAttachItem item = items.get(i);
            if (item.getSelected()) {
                cache.remove(item.getPath());
                items.remove(i);
                flag = true;
            }
        }
        if (flag) {
            // 重新布局
            reLayoutItems();
        }
    }

    /**
     * 功 能：选择所有的项目
     */
    public void selectAllItems() {
        // Neither curselitem nor the layout changes, and no event is fired.
        for (final FileAttachItem item : items) {
            item.setSelected(true);
        }
    }


    /**
     * 功 能：清理所有的节点
     */
    public void clearItems() {
        // 清理数据
        items.clear();
        // The path cache is cleared together with the items so that the same paths can be added
        // again.
        cache.clear();
        // 重新布局
        reLayoutItems();
    }

    /**
     * 功 能：按方向选择上一个或下一个项目
     */
    public void selectItem(final ItemNaviType type, final Boolean operflag) {
        // With no current item, NEXT starts at index 0 and the other direction at the last index;
        // with three items that gives 0 or 2. At either end the index stays put instead of
        // wrapping.
        int index = -1;
        if (curselitem == null) {
            if (items.size() > 0) {
                if (type.equals(ItemNaviType.NEXT)) {
                    index = 0;
                } else {
                    index = items.size() - 1;
                }
            }
        } else {
            // If curselitem has been removed from items, indexOf gives -1: NEXT then moves to 0,
            // while the other direction keeps -1 and selects nothing.
            index = items.indexOf(curselitem);
            if (type.equals(ItemNaviType.NEXT)) {
                if (items.size() - 1 > index) {
                    index++;
                }
            } else {
                if (index > 0) {
                    index--;
                }
            }
        }
        // 选择
        if (index != -1) {
            final FileAttachItem item = items.get(index);
            // operflag true keeps the existing selections; false clears them first.
            selectItem(item, !operflag);
        }
    }


    /**
     * 功 能：获取所有节点的文件路径
     */
    public List<String> getOItems() {
        final List<String> ret = new ArrayList<String>();
        for (final FileAttachItem item : items) {
            ret.add(item.getPath());
        }
        return ret;
    }


    /**
     * 功 能：获取所有节点数据
     */
    public List<FileAttachItem> getItems() {
        // The live list is returned, so changes made through it skip the path cache and the
        // relayout.
        return items;
    }

    /**
     * 功 能：根据位置探测并选择节点
     */
    public Boolean probeItemByPoint(final Point pt, final MouseProbeType type, final Boolean operflag) {
        Boolean ret = false;
        for (final FileAttachItem item : items) {

            // Every item's hover and pressed flags are reset before testing, so items the point
            // has left lose their old state.
            item.setPressed(false);
            item.setHover(false);

            if (item.getArea().contains(pt)) {
                if (type.equals(MouseProbeType.HOVER)) {
                    item.setHover(true);
                } else if (type.equals(MouseProbeType.PRESSED)) {
                    // Only a PRESSED probe changes the selection; a HOVER probe only sets the
                    // hover flag.
                    item.setPressed(true);
                    selectItem(item, !operflag);
                }
                ret = true;
            }
        }
        return ret;
    }


    /**
     * 功 能：获取标题栏高度
     */
    public int getTitleBarHeight() {
        return titleBlockHeight;
    }


    /**
     * 功 能：获取列表视图高度
     */
    public int getScrollViewHeight() {
        final int size = items.size();
        // The result equals the layout's content height without the title: with itemheight 24,
        // space 8 and three items it is 3 * 24 + (4 * 8) / 2 = 88.
        return size * itemheight + (size + 1) * space / 2;
    }


    /**
     * 功 能：是否显示滚动条
     */
    public Boolean needScrollBar() {
        return needScrollBar;
    }

    public void setScrollPos(final int scrollpos) {
        this.yscrollpos = scrollpos;
    }


    /**
     * 功 能：获取滚动条当前位置
     */
    public int getScrollPos() {
        return yscrollpos;
    }

    public int getCount() {
        return count;
    }

    public long getTotalsize() {
        return totalsize;
    }

    public Color getTitleBlockBgColor() {
        return titleBlockBgColor;
    }

    public Color getTitleBlockLineColor() {
        return titleBlockLineColor;
    }


    @Override
    public void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();

        font = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        itemTextNormalColor = uIAdapterUtil.getGlobalColor("BLACK");
        itemTextHoverColor = uIAdapterUtil.getGlobalColor("BLACK");
        itemTextPressedColor = uIAdapterUtil.getGlobalColor("BLACK");
        itemTextSelectedColor = uIAdapterUtil.getGlobalColor("BLACK");

        itemTextSoftNormalColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
        itemTextSoftHoverColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
        itemTextSoftPressedColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
        itemTextSoftSelectedColor = uIAdapterUtil.getGlobalColor("BLACK_PER");

        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        itemheight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        // The title block is one item height plus a space above and below, e.g. 24 + 2 * 8 = 40.
        titleBlockHeight = itemheight + space * 2;
        titleBlockBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        titleBlockLineColor = uIAdapterUtil.getGlobalColor("BLACK_PER");

        itemBorderCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        // The border width is fixed at 1 rather than read from the globals.
        itemBorderSize = 1;
        itemHoverBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
        itemNormalBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
        itemPressedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
        itemSelectedBorderColor = uIAdapterUtil.getGlobalColor("BLACK_PER");

        itemHoverBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        itemNormalBgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        itemPressedBgColor = uIAdapterUtil.getGlobalColor("BLACK_PER");
        itemSelectedBgColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
    }

    /**
     * 功 能：添加一个子节点
     */
    private Boolean doAddItem(final String sFile) {
        // Duplicates are detected by exact path string, so two spellings of the same file are both
        // accepted. When createItem returns null, the path is not cached, so a later retry can
        // succeed.
        final Boolean ret = true;
        // 如果缓存中已经存在
        if (cache.contains(sFile)) {
            return false;
        }
        // 创建文件项目
        final FileAttachItem item = FileAttachItem.createItem(sFile);
        if (item == null) {
            return false;
        }
        // 添加到数据中
        items.add(item);
        // 添加到缓存
        cache.add(sFile);
        return ret;
    }

    /**
     * 功 能：添加一个带标题的子节点
     */
    private Boolean doAddItem(final String sFile, final String title) {
        // The title plays no part in the duplicate check; the same path with a different title is
        // rejected.
        final Boolean ret = true;
        // 如果缓存中已经存在
        if (cache.contains(sFile)) {
            return false;
        }
        // 创建文件项目
        final FileAttachItem item = FileAttachItem.createItem(sFile, title);
        if (item == null) {
            return false;
        }
        // 添加到数据中
        items.add(item);
        // 添加到缓存
        cache.add(sFile);
        return ret;
    }

    /**
     * 功 能：重新布局
     */
    private void reLayoutItems() {
        // Areas are computed before the event fires so listeners read the new layout.
        calcItemLocations();
        fireStateChanged();
    }

    /**
     * 功 能：计算子节点的位置
     */
    private void calcItemLocations() {

        // Layout trace with space 8, itemheight 24, title 40 and width 300 without a scroll bar:
        // the first item gets (4, 44, 292, 24), and the second starts at y = 44 + 24 + 4 = 72.
        int offsetx = space / 2;
        int offsety = space / 2 + titleBlockHeight;

        count = items.size();
        // The count and the total size are rebuilt from scratch on every layout.
        totalsize = 0;

        // 检测需要不需要滚动条
        detectScrollBarNeed();

        // 计算区域大小
        int width = getWidth() - space;
        // The scroll bar decision has to come first because the width depends on it; with a scroll
        // bar, the 300 wide example shrinks to 300 - 8 - 13 - 4 = 275.
        if (needScrollBar) {
            width -= scrollBarWidth;
            width -= space / 2;
        }
        for (final FileAttachItem item : items) {
            item.setArea(offsetx, offsety, width, itemheight);
            offsety += itemheight;
            offsety += space / 2;

            // 附件总大小
            totalsize += item.getSize();
        }
    }

    /**
     * 功 能：测试是否需要滚动条
     */
    private void detectScrollBarNeed() {
        final int size = items.size();
        // This is getScrollViewHeight plus the title: three items need 88 + 40 = 128, so a height
        // of 120 needs a scroll bar, while exactly 128 does not.
        int needHeight = size * itemheight + (size + 1) * space / 2;
        needHeight += titleBlockHeight;
        final int haveHeight = getHeight();
        if (needHeight > haveHeight) {
            needScrollBar = true;
        } else {
            needScrollBar = false;
        }
    }

    /**
     * 功 能：选择项目
     */
    private void selectItem(final FileAttachItem item, final Boolean clearother) {
        // The chosen item becomes curselitem, the anchor for the next NEXT or PREVIOUS move.
        if (clearother) {
            for (final FileAttachItem subitem : items) {
                subitem.setSelected(false);
            }
        }
        item.setSelected(true);
        curselitem = item;
    }
}
