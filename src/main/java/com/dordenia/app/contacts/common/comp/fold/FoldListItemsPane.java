/*
 * Stacks fold-list rows vertically in a Swing panel, each top-level item followed by its children,
 * with configurable gaps and optional rounded corners. The custom layout calls layoutItems both
 * for size queries and for placement, so the preferred size and the real bounds come from the same
 * walk. After placing the items, it applies the round strategy. The items list and the panel's
 * components are kept in step by addItem, removeItem and refreshItems, which register each item
 * and its descendants as components, parent before children.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.app.contacts.common.ContactsLayoutAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class FoldListItemsPane extends JPanel {

    /**
     * setRoundForItems applies the chosen strategy at the end of every layoutContainer pass;
     * CUSTOM leaves every corner flag as callers set it.
     */
    public enum RoundStrategy {
        CUSTOM, // 由调用方自行设置圆角
        AUTO_MULTIPLE, // 普通多行，圆角显示
        AUTO_SINGLE // 显示为一整块的圆角
    }

    private List<FoldListItem> items = new ArrayList<>(); // 一级项
    private int topGap; // 上下元素之间的间隔
    private int childGap; // 子元素之间的间隔
    private RoundStrategy roundStrategy = RoundStrategy.CUSTOM;

    public FoldListItemsPane() {
        // Default spacing is 8 between top-level items and 3 before each child.
        topGap = 8;
        childGap = 3;
        setLayout(new ContactsLayoutAdapter() {

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                // Only height is accumulated, so the preferred width is always 0 and the pane's
                // width comes from its parent; the minimum size is computed the same way.
                Dimension d = new Dimension(0, 0);
                layoutItems(false, d);
                return d;
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                Dimension d = new Dimension(0, 0);
                layoutItems(false, d);
                return d;
            }

            @Override
            public void layoutContainer(Container parent) {
                // Placement starts at y 0 with the current width, and corner flags are recomputed
                // after every layout so they follow the current expand state.
                layoutItems(true, new Dimension(getWidth(), 0));
                setRoundForItems();
            }
        });

    }

    /**
     * 计算所有item, 绝对布局和preferredSize共用
     *
     * @param needSet 是否同时需要给item布局
     * @param d 所有item的大小，从(0,0)到(d.width,d.height)
     */
    private void layoutItems(boolean needSet, Dimension d) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // topGap goes only between top-level items, never above the first: two childless items of
        // height 40 with gap 8 give a total height of 88.
        for (int i = 0; i < items.size(); i++) {
            FoldListItem item = items.get(i);
            if (i > 0) {
                d.height += topGap;
            }
            layoutItem(needSet, item, d);
        }
    }

    /**
     * 布局单个item,在d.height处开始布局
     *
     * @param needSet 是否需要设置给item布局
     * @param item 要布局的item
     * @param d 要布局的区域大小
     */
    private void layoutItem(boolean needSet, FoldListItem item, Dimension d) {
        // 父item高度
        int h = Math.max(item.getPreferredSize().height, item.getMinimumSize().height);
        // Each row gets the full pane width and the larger of its preferred and minimum heights.
        if (needSet) {
            item.setBounds(0, d.height, this.getWidth(), h);
        }
        d.height += h;
        if (!item.hasChildren()) {
            return;
        }
        // Collapsed children are still laid out so they keep bounds. They are pulled back over the
        // parent, and the parent, added before them, is drawn above them. Example: parent 40, two
        // children of 30, childGap 3: 40-66 = -26, then children span -23..7 and 10..40, ending at
        // the parent's bottom. Collapsed children are also hidden so they neither paint nor take
        // mouse events.
        if (!item.isExpanded()) {
            // 折叠时先减去子项占用的高度，子项仍按顺序布局
            Dimension childrenSize = new Dimension(0, 0);
            // Measures the collapsed block with the same recursion but without setting bounds, so
            // nested children also count toward the height that is subtracted.
            for (FoldListItem subItem : item.getChildren()) {
                childrenSize.height += childGap;
                layoutItem(false, subItem, childrenSize);
            }
            d.height -= childrenSize.height;
        }
        // childGap is added before every child, the first included, so it also separates a parent
        // from its first child: an expanded parent of 40 with two children of 30 and gap 3 places
        // them at 43..73 and 76..106.
        for (FoldListItem subItem : item.getChildren()) {
            d.height += childGap;
            if (needSet) {
                // Visibility is set before recursing, so a child hidden here reports isVisible
                // false to its own children and a collapsed ancestor hides every descendant.
                subItem.setVisible(item.isExpanded() && item.isVisible());
            }
            layoutItem(needSet, subItem, d);
        }
    }

    private void setRoundForItems() {
        if (items == null || items.isEmpty()) {
            return;
        }

        // Both automatic strategies first clear both corner flags on every component, children
        // included, so only the rules below decide which corners are round.
        if (roundStrategy == RoundStrategy.AUTO_MULTIPLE || roundStrategy == RoundStrategy.AUTO_SINGLE) {
            for (Component comp : getComponents()) {
                // The cast expects every component to be a FoldListItem, as addComp adds them.
                FoldListItem item = (FoldListItem) comp;
                item.setRoundUp(false);
                item.setRoundDown(false);
            }
        }

        // Rounds each parent group on its own: an expanded parent gets its top corners and its
        // last child the bottom ones, a collapsed parent gets both, and items without children
        // stay square.
        if (roundStrategy == RoundStrategy.AUTO_MULTIPLE) {
            for (FoldListItem item : items) {
                if (item.hasChildren()) {
                    if (item.isExpanded()) {
                        item.setRoundUp(true);
                        item.setRoundDown(false);
                        int childSize = item.getChildren().size();
                        item.getChildren().get(childSize - 1).setRoundDown(true);
                    } else {
                        item.setRoundUp(true);
                        item.setRoundDown(true);
                    }
                }
            }
        } else if (roundStrategy == RoundStrategy.AUTO_SINGLE) {
            // Rounds the list as one block: the top of the first item and the bottom of whatever
            // ends the list, which is the last item's last child when that item is expanded; a
            // single childless item gets both.
            int size = items.size();
            items.get(0).setRoundUp(true);

            FoldListItem item = items.get(size - 1);

            if (item.hasChildren()) {
                if (item.isExpanded()) {
                    int childSize = item.getChildren().size();
                    item.getChildren().get(childSize - 1).setRoundDown(true);
                } else {
                    item.setRoundDown(true);
                }
            } else {
                item.setRoundDown(true);
            }
        }
    }

    /**
     * No relayout is requested; the new gaps take effect at the next layout pass.
     */
    public void setGap(int topGap, int childGap) {
        this.topGap = topGap;
        this.childGap = childGap;
    }

    /**
     * Returns the live list; editing it directly adds or removes no components until refreshItems
     * runs.
     */
    public List<FoldListItem> getItems() {
        return items;
    }

    public void setItems(List<FoldListItem> items) {
        this.items = items;
        refreshItems();
    }

    /**
     * None of the add or remove methods revalidate or repaint; callers trigger that.
     */
    public void addItem(FoldListItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        addComp(item);
    }

    public void addItem(int index, FoldListItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // The item takes the given list position, but its components are appended at the end of
        // the container.
        items.add(index, item);
        addComp(item);
    }

    public void removeItem(FoldListItem item) {
        if (items == null) {
            return;
        }
        // The components are detached even when the item was not in the list.
        items.remove(item);
        removeComp(item);
    }

    public void refreshItems() {
        // Drops every component, then re-adds each item and its descendants in list order.
        removeAll();
        for (FoldListItem item : items) {
            addComp(item);
        }
    }

    private void addComp(FoldListItem item) {
        // Skips an item already in this pane so repeated calls add no duplicates; AWT's add first
        // moves a component out of any other parent. Children are added after their parent, as the
        // collapsed layout expects.
        if (item.getParent() == null || item.getParent() != this) {
            add(item);
        }
        if (item.getChildren() != null) {
            for (FoldListItem child : item.getChildren()) {
                addComp(child);
            }
        }
    }

    private void removeComp(FoldListItem item) {
        // Only components owned by this pane are removed, but descendants are walked even when the
        // item itself was not here.
        if (item.getParent() != null && item.getParent().equals(this)) {
            remove(item);
        }
        if (item.getChildren() != null) {
            for (FoldListItem child : item.getChildren()) {
                removeComp(child);
            }
        }
    }

    class Handler extends MouseAdapter {
    }

    public RoundStrategy getRoundStrategy() {
        return roundStrategy;
    }

    /**
     * Takes effect at the next layout pass.
     */
    public void setRoundStrategy(RoundStrategy roundStrategy) {
        this.roundStrategy = roundStrategy;
    }
}
