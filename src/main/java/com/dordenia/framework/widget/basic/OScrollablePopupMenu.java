/*
 * A popup menu whose items sit in a DefaultListModel, shown by a JList inside a scroll pane with
 * an OScrollBar, so a long list scrolls instead of growing the menu. A click on a row selects it
 * and sends a ChoiceSelectionEvent with the row's value to each listener. selectPrevious and
 * selectNext move the selection with wrap-around but notify no one.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionEvent;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionListener;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * 可滚动的弹出菜单：菜单项放在带OScrollBar的列表中
 */
public class OScrollablePopupMenu extends JPopupMenu {

	private DefaultListModel listModel;
	private JList list;
	private JScrollPane scrollPane;
	private List<ChoiceSelectionListener> selectionListeners = new ArrayList<ChoiceSelectionListener>();

	public OScrollablePopupMenu() {
		listModel = new DefaultListModel();
		list = new JList(listModel);
		// With neither the list nor the menu focusable, keyboard focus stays where it was while
		// the menu is shown.
		list.setFocusable(false);
		scrollPane = new JScrollPane(list);
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL, UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY")));
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		setFocusable(false);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// JList returns the nearest row, so a click below the last item picks that item;
				// it returns -1 only for an empty list.
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0) {
					list.setSelectedIndex(index);
					ChoiceSelectionEvent event = new ChoiceSelectionEvent(OScrollablePopupMenu.this, list.getSelectedValue());
					// Iterating over a copy lets a listener add listeners during dispatch without
					// a ConcurrentModificationException.
					for (ChoiceSelectionListener l : new ArrayList<ChoiceSelectionListener>(selectionListeners)) {
						l.choiceSelectChange(event);
					}
				}
			}
		});
	}

	/** Told of the item clicked in the menu. */
	public void addSelectionListener(ChoiceSelectionListener l) {
		selectionListeners.add(l);
	}

	/** Selects the item above the selected one (keyboard up), the last one from the top. */
	public void selectPrevious() {
		int size = listModel.getSize();
		if (size > 0) {
			// Example with size 5: no selection (-1) or index 0 wraps to 4, and index 3 moves to
			// 2.
			int index = list.getSelectedIndex() <= 0 ? size - 1 : list.getSelectedIndex() - 1;
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
		}
	}

	/** Selects the item below the selected one (keyboard down), the first one from the bottom. */
	public void selectNext() {
		int size = listModel.getSize();
		if (size > 0) {
			// Example with size 5: no selection (-1) becomes 0, and index 4 wraps to 0.
			int index = (list.getSelectedIndex() + 1) % size;
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
		}
	}

	public JList getList() {
		return list;
	}

	public void addMenuItem(Object item) {
		listModel.addElement(item);
	}

	public void clearMenuItems() {
		listModel.clear();
	}
}
