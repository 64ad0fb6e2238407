/*
 * Wraps a panel of fold list items in a scroll pane that scrolls vertically only and uses a themed
 * scroll bar. Item management, rounding and gaps are delegated to the FoldListItemsPane built in
 * createComps, so the other methods rely on that pane existing. Check-state helpers walk the items
 * and one level of their children. Registered action listeners receive events fired through
 * fireActionEvent.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.app.contacts.view.list.comp.plaf.ContactsScrollBarUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

public class FoldList  extends JScrollPane {
    protected UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    protected int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
    protected int space = adapterUtil.getGlobalBaseSize("SPACING");
    private FoldListItemsPane itemsPane;
    private List<ActionListener> listeners;

    public FoldList() {
        this.createComps();
    }

    private void createComps() {
        this.setBorder(null);
        this.listeners = new ArrayList();
        this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.setBorder(BorderFactory.createEmptyBorder());
        // Leaves a 2-pixel empty strip on the right edge of the viewport.
        this.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        this.itemsPane = new FoldListItemsPane();
        this.itemsPane.setOpaque(false);
        // The pane is made transparent before it becomes the view, so the viewport background set
        // through setBackground shows behind the items.
        this.getViewport().setView(this.itemsPane);
        OScrollBar scrollBar = new OScrollBar(1, adapterUtil.getLocalColor("CONTACTS_SCROLLBAR_BGCOLOR"));
        scrollBar.getModel().setTrackColor(adapterUtil.getLocalColor("CONTACTS_SCROLLBAR_TRACKCOLOR"));
        scrollBar.setUI((OScrollBarUI)ContactsScrollBarUI.createUI(scrollBar));
        this.setVerticalScrollBar(scrollBar);
    }

    public void setBackground(Color bg) {
        super.setBackground(bg);
        // Also colors the viewport, because the viewport fills the scroll pane and would otherwise
        // hide this background.
        this.getViewport().setBackground(bg);
    }

    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        this.getViewport().setOpaque(isOpaque);
    }

    public FoldListItemsPane.RoundStrategy getRoundStrategy() {
        return this.itemsPane.getRoundStrategy();
    }

    public void setRoundStrategy(FoldListItemsPane.RoundStrategy roundStrategy) {
        this.itemsPane.setRoundStrategy(roundStrategy);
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

    /**
     * Clears the list returned by getItems and removes all pane components, then revalidates so
     * the scroll extent shrinks.
     */
    public void clear() {
        this.itemsPane.getItems().clear();
        this.itemsPane.removeAll();
        this.revalidate();
    }

    /**
     * Sets the flag on each top-level item and its direct children only; deeper descendants keep
     * their state. One repaint covers all the changes.
     */
    public void checkAllItems(boolean check) {
        this.getItems().forEach((item) -> {
            item.setChecked(check);
            if (item.hasChildren()) {
                item.getChildren().forEach((childItem) -> {
                    childItem.setChecked(check);
                });
            }
        });
        this.repaint();
    }

    public boolean hasItemChecked() {
        List<FoldListItem> itemList = this.itemsPane.getItems();

        // Returns on the first checked item, looking at a parent before its direct children; an
        // empty list gives false.
        for (FoldListItem item : itemList) {
            if (item.isChecked()) {
                return true;
            }
            if (item.hasChildren()) {
                for (FoldListItem childItem : item.getChildren()) {
                    if (childItem.isChecked()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public List<FoldListItem> getCheckedItems() {
        List<FoldListItem> checkedList = new ArrayList();
        // Unlike hasItemChecked, this reads the pane's current components rather than the item
        // list and ignores children. Every component must be a FoldListItem, or the cast throws
        // ClassCastException.
        Component[] componentArray = this.getItemsPane().getComponents();

        for (Component component : componentArray) {
            FoldListItem listItem = (FoldListItem)component;
            if (listItem.isChecked()) {
                checkedList.add(listItem);
            }
        }

        return checkedList;
    }

    public void reLayout() {
        this.itemsPane.refreshItems();
        this.itemsPane.revalidate();
    }

    public void setGap(int topGap, int childGap) {
        this.itemsPane.setGap(topGap, childGap);
    }

    public OScrollBar getScrollBar() {
        // The cast holds while the scroll bar installed in createComps is in place; setting
        // another kind of vertical scroll bar makes it throw.
        return (OScrollBar)this.getVerticalScrollBar();
    }

    public void addActionListener(ActionListener l) {
        // Listeners are kept in an ArrayList, so adding one twice makes it fire twice, and remove
        // drops only one copy.
        this.listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        this.listeners.remove(l);
    }

    protected void fireActionEvent(ActionEvent ae) {
        // Calls listeners in the order they were added, on the caller's thread.
        for (ActionListener l : this.listeners) {
            l.actionPerformed(ae);
        }
    }

    public FoldListItemsPane getItemsPane() {
        return this.itemsPane;
    }

    public FoldListItem getItemById(String itemId) {
        Component[] componentArray = this.getItemsPane().getComponents();

        for (Component component : componentArray) {
            FoldListItem listItem = (FoldListItem) component;
            // StringUtils.isEmpty treats null and empty alike, so an empty or null id on either
            // side never matches and an empty itemId yields null. The first component with an
            // equal id wins.
            if (!StringUtils.isEmpty(listItem.getId()) && !StringUtils.isEmpty(itemId) && listItem.getId().equals(itemId)) {
                return listItem;
            }
        }

        return null;
    }
}
