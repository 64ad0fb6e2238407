/*
 * A scroll pane whose view is an AnimateListItemsPane. It scrolls vertically only, with an
 * OScrollBar, and forwards item and separator calls to that pane. Background and opacity are also
 * applied to the viewport, which paints the area behind the items.
 */
package com.dordenia.app.channel.component.animatelist;

import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class AnimateList extends JScrollPane {

	private AnimateListItemsPane itemsPane;
	public AnimateList() {
		super();
		createComps();
	}

	private void createComps() {
		setBorder(null);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		itemsPane = new AnimateListItemsPane();
		getViewport().setView(itemsPane);
		setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
	}

	public void setBackground(Color bg) {
		super.setBackground(bg);
		getViewport().setBackground(bg);
	}

	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		getViewport().setOpaque(isOpaque);
	}

	public List<AnimateListItem> getItems() {
		return itemsPane.getItems();
	}

	public void setItems(List<AnimateListItem> items) {
		itemsPane.setItems(items);
	}

	public void addItem(AnimateListItem item) {
		itemsPane.addItem(item);
	}

	public void addItem(int index, AnimateListItem item) {
		itemsPane.addItem(index, item);
	}

	public void removeItem(AnimateListItem item) {
		itemsPane.removeItem(item);
	}

	/**
	 * Empties the item list and removes every component, then revalidates so the scroll pane picks
	 * up the now empty view.
	 */
	public void clear() {
		itemsPane.getItems().clear();
		itemsPane.removeAll();
		revalidate();
	}

	/**
	 * Rebuilds the pane's components from its item list, then relays them out.
	 */
	public void reLayout() {
		itemsPane.refreshItems();
		itemsPane.revalidate();
	}

	public void setSeparator(int separatorHeight, Color separatorColor,
			boolean separatorFull) {
		itemsPane.setSeparator(separatorHeight, separatorColor, separatorFull);
	}

	/**
	 * The cast holds only while the vertical scroll bar is the OScrollBar set in createComps.
	 */
	public OScrollBar getScrollBar() {
		return (OScrollBar) getVerticalScrollBar();
	}
}
