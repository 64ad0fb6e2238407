/*
 * Wraps a FoldListItemsPane in a vertically scrolling pane and forwards most item operations to
 * that pane. Construction replaces the vertical scroll bar with an OScrollBar colored from global
 * settings and turns horizontal scrolling off. checkAllItems and hasItemChecked walk the item list
 * and one level of children, whereas getCheckedItems and getItemById walk only the pane's direct
 * components and cast each one to FoldListItem. Action listeners are kept in a list and called in
 * registration order by fireActionEvent.
 */
package com.dordenia.framework.widget.basic.fold;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

public class FoldList extends JScrollPane {
    protected UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Both sizes are read by key from the shared adapter once, when the list is constructed.
     */
    protected int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
    protected int space = adapterUtil.getGlobalBaseSize("SPACING");
    /**
     * 列表项目Panel
     */
    private FoldListItemsPane itemsPane;
    /**
     * 事件监听介质
     */
    private List<ActionListener> listeners;

    public FoldList() {
        createComps();
    }

    /**
     * The listener list and the items pane are created here, so nothing can be added or listened
     * to before the constructor has run.
     */
    private void createComps() {
        this.setBorder(null);
        this.listeners = new ArrayList<ActionListener>();
        this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.setBorder(BorderFactory.createEmptyBorder());
        // Leaves a 2-pixel empty strip on the right edge of the viewport.
        this.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        this.itemsPane = new FoldListItemsPane();
        this.itemsPane.setOpaque(false);
        this.getViewport().setView(itemsPane);
        // The scroll bar's own background and its track are colored separately, from two global
        // color keys.
        OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getGlobalColor("FOLDLIST_SCROLLBAR_BGCOLOR"));
        scrollBar.getModel().setTrackColor(adapterUtil.getGlobalColor("FOLDLIST_SCROLLBAR_TRACKCOLOR"));
        this.setVerticalScrollBar(scrollBar);
    }

    @Override
    public void setBackground(Color bg) {
        // The viewport paints its own area, so it must receive the color as well, or the list
        // behind the items would keep the old background.
        super.setBackground(bg);
        this.getViewport().setBackground(bg);
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        // The viewport must match, otherwise an opaque viewport would still hide whatever lies
        // behind the pane.
        super.setOpaque(isOpaque);
        this.getViewport().setOpaque(isOpaque);
    }

    public FoldListItemsPane.RoundStrategy getRoundStrategy() {
        return itemsPane.getRoundStrategy();
    }

    public void setRoundStrategy(FoldListItemsPane.RoundStrategy roundStrategy) {
        itemsPane.setRoundStrategy(roundStrategy);
    }

    public List<FoldListItem> getItems() {
        return this.itemsPane.getItems();
    }

    public void setItems(List<FoldListItem> items) {
        this.itemsPane.setItems(items);
    }

    public void addItem(FoldListItem item) {
        this.itemsPane.addItem(item);
    }

    public void addItem(int index, FoldListItem item) {
        this.itemsPane.addItem(index, item);
    }

    public void removeItem(FoldListItem item) {
        this.itemsPane.removeItem(item);
    }

    public void clear() {
        this.itemsPane.getItems().clear();
        // Empties both the item list and the pane's components, so getItems and getCheckedItems
        // both return empty lists afterwards.
        this.itemsPane.removeAll();
        this.revalidate();
    }

    /**
     * 选择所有的列表项目
     *
     * @param check 是否选择
     */
    public void checkAllItems(boolean check) {
        // Sets each top-level item and, for parent items, each direct child; deeper levels are not
        // visited. A single repaint follows the loop.
        this.getItems().forEach((item) -> {
            item.setChecked(check);
            if (item.isParentItem()) {
                item.getChildren().forEach((childItem) -> {
                    childItem.setChecked(check);
                });
            }
        });
        this.repaint();
    }

    /**
     * Returns true at the first checked top-level item or child; children are examined only when
     * their parent is unchecked, and an empty list gives false.
     */
    public boolean hasItemChecked() {
        List<FoldListItem> itemList = itemsPane.getItems();
        for (FoldListItem item : itemList) {
            if (item.isChecked()) {
                return true;
            } else {
                if (item.isParentItem()) {
                    for (FoldListItem childItem : item.getChildren()) {
                        if (childItem.isChecked()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 取得被选择的列表项目集合
     *
     * @return 被选择的列表项目集合
     */
    public List<FoldListItem> getCheckedItems() {
        // Reads the pane's components rather than getItems and skips getChildren, so a checked
        // child item is reported only if it is itself a direct component.
        List<FoldListItem> checkedList = new ArrayList<FoldListItem>();
        Component[] componentArray = this.getItemsPane().getComponents();
        for (Component component : componentArray) {
            FoldListItem listItem = (FoldListItem) component;
            if (listItem.isChecked()) {
                checkedList.add(listItem);
            }
        }
        return checkedList;
    }

    /**
     * reLayout.
     */
    public void reLayout() {
        // Rebuilds the pane's items first, then revalidates so the layout is recomputed for the
        // new content.
        itemsPane.refreshItems();
        itemsPane.revalidate();
    }

    public void setGap(int topGap, int childGap) {
        itemsPane.setGap(topGap, childGap);
    }

    public OScrollBar getScrollBar() {
        // The cast relies on createComps having installed an OScrollBar; after
        // setVerticalScrollBar is called with another type, it throws ClassCastException.
        return (OScrollBar) this.getVerticalScrollBar();
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice, and each removal takes out
     * one occurrence.
     */
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    protected void fireActionEvent(ActionEvent ae) {
        // Listeners run on the calling thread in the order they were added; adding or removing a
        // listener during this loop makes the ArrayList iterator throw
        // ConcurrentModificationException.
        for (ActionListener l : listeners) {
            l.actionPerformed(ae);
        }
    }

    /**
     * 取得列表Panel
     *
     * @return 列表Panel
     */
    public FoldListItemsPane getItemsPane() {
        return itemsPane;
    }

    /**
     * 根据项目ID查找项目
     *
     * @param itemId 项目ID
     * @return 找到的项目，没有时为null
     */
    public FoldListItem getItemById(String itemId) {
        Component[] componentArray = this.getItemsPane().getComponents();
        for (Component component : componentArray) {
            FoldListItem listItem = (FoldListItem) component;
            // A match needs both ids non-empty, so a null or empty itemId always yields null. The
            // first matching direct component is returned.
            if (!StringUtils.isEmpty(listItem.getId())
                    && !StringUtils.isEmpty(itemId)
                    && listItem.getId().equals(itemId)) {
                return listItem;
            }
        }
        return null;
    }
}
