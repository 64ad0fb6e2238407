/*
 * Shows a tree of AnimateListItem as one flat set of components. Every item and every descendant
 * is added directly to this pane and stacked top to bottom at full width, with separatorHeight
 * between rows. One walk, layoutItems, both measures the preferred and minimum sizes and sets
 * bounds, so the size and the placement always agree. An item's getClose value above zero takes
 * away that multiple of its children's total height. paintComponent draws separators under the
 * components.
 */
package com.dordenia.app.channel.component.animatelist;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class AnimateListItemsPane extends JComponent {

	private List<AnimateListItem> items = new ArrayList<AnimateListItem>();
	private int separatorHeight = 0;
	private Color separatorColor;
	private boolean separatorFull;

	public AnimateListItemsPane() {
		super();
		setLayout(new ChannelLayoutAdapter() {
			@Override
			public Dimension preferredLayoutSize(Container parent) {
				Dimension dimension = new Dimension(0, 0);
				layoutItems(false, dimension);
				return dimension;
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				Dimension dimension = new Dimension(0, 0);
				layoutItems(false, dimension);
				return dimension;
			}

			@Override
			public void layoutContainer(Container parent) {
				// Bounds use the pane's real width; the height is rebuilt from zero by
				// layoutItems.
				layoutItems(true, new Dimension(getWidth(), 0));
			}
		});
	}

	/**
	 * Example with separatorHeight 2, separatorFull false, and leaves of height 30 and 20: 0, then
	 * 32, then 54, and finally 52 because the last separator is removed. With separatorFull, it
	 * starts at 2, so the first item sits at y=2.
	 */
	private void layoutItems(boolean needSet, Dimension dimension) {
		dimension.height = separatorFull ? separatorHeight : 0;
		if (items == null || items.isEmpty()) {
			return;
		}
		Iterator<AnimateListItem> iterator = items.iterator();
		AnimateListItem item;
		while (iterator.hasNext()) {
			item = iterator.next();
			layoutItem(needSet, item, dimension);
		}
		if (!separatorFull) {
			dimension.height -= separatorHeight;
		}
	}

	private void layoutItem(boolean needSet, AnimateListItem item,
			Dimension dimension) {
		int nodeHeight;
		// A row's height is the larger of its preferred and minimum heights.
		nodeHeight = Math.max(item.getPreferredSize().height, item
				.getMinimumSize().height);
		if (needSet) {
			item.setBounds(0, dimension.height, getWidth(), nodeHeight);
		}
		dimension.height += nodeHeight + separatorHeight;
		if (item.getChildren() == null || item.getChildren().isEmpty()) {
			return;
		}
		int childrenHeight;
		if (item.getClose() > 0) {
			childrenHeight = 0;
			for (AnimateListItem child : item.getChildren()) {
				nodeHeight = Math.max(child.getPreferredSize().height, child
						.getMinimumSize().height);
				childrenHeight += nodeHeight + separatorHeight;
			}
			// Example with close 1 and two children of height 20 and separator 0: 40 is taken
			// away, and laying out the children adds it back. The next item then starts right
			// below the parent, and the children overlap the rows above it.
			dimension.height -= childrenHeight * item.getClose();
		}
		for (AnimateListItem child : item.getChildren()) {
			layoutItem(needSet, child, dimension);
		}
	}

	public void setSeparator(int separatorHeight, Color separatorColor,
			boolean separatorFull) {
		// A negative height is ignored and the previous settings stay.
		if (separatorHeight < 0) {
			return;
		}
		this.separatorHeight = separatorHeight;
		this.separatorColor = separatorColor;
		this.separatorFull = separatorFull;
	}

	public List<AnimateListItem> getItems() {
		return items;
	}

	public void setItems(List<AnimateListItem> items) {
		// The list is kept by reference, so later changes the caller makes show up on the next
		// refreshItems.
		this.items = items;
		refreshItems();
	}

	public void addItem(AnimateListItem item) {
		if (items == null) {
			items = new ArrayList<AnimateListItem>();
		}
		items.add(item);
		addComp(item);
	}

	public void addItem(int index, AnimateListItem item) {
		if (items == null) {
			items = new ArrayList<AnimateListItem>();
		}
		items.add(index, item);
		// Inserting requires a full rebuild so the component order follows the list order, which
		// paintComponent uses.
		refreshItems();
	}

	public void removeItem(AnimateListItem item) {
		if (items == null) {
			return;
		}
		items.remove(item);
		removeComp(item);
	}

	public void refreshItems() {
		removeAll();
		for (AnimateListItem item : items) {
			addComp(item);
		}
	}

	private void addComp(AnimateListItem item) {
		// Re-adding an existing child would move it to the end of the component order, so it is
		// skipped.
		if (item.getParent() == null || item.getParent() != this) {
			add(item);
		}
		if (item.getChildren() != null) {
			for (AnimateListItem child : item.getChildren()) {
				addComp(child);
			}
		}
	}

	private void removeComp(AnimateListItem item) {
		if (item.getParent() != null && item.getParent().equals(this)) {
			remove(item);
		}
		if (item.getChildren() != null) {
			for (AnimateListItem child : item.getChildren()) {
				removeComp(child);
			}
		}
	}

	protected void paintComponent(Graphics g) {
		if (separatorColor != null && separatorHeight >= 0) {
			int componentCount = getComponentCount();
			if (componentCount < 0) {
				return;
			}
			g.setColor(separatorColor);
			int nCount = componentCount;
			// In full mode a separator is drawn at the top and below every component. Otherwise
			// the last component gets none, unless it is the only one.
			if (separatorFull) {
				g.drawRect(0, 0, getWidth(), separatorHeight);
			} else {
				if (componentCount > 1) {
					nCount--;
				}
			}

			for (int i = 0; i < nCount; i++) {
				Component component = getComponent(i);
				g.drawRect(0, component.getY() + component.getHeight(),
						getWidth(), separatorHeight);
			}
		}
	}
}
