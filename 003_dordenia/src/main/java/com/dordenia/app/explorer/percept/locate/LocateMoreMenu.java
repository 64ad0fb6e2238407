/*
 * Provides a popup menu whose items scroll inside a capped height instead of growing past it. A
 * custom layout stacks the JMenuItem children top to bottom and shifts them by an offset taken
 * from a vertical scroll bar treated as a percentage from 0 to 100. As items are added, the layout
 * sums their heights and turns the scroll bar on once they overflow. The scroll bar moves by mouse
 * wheel, or when keyboard selection on the shared MenuSelectionManager lands on an item outside
 * the view, and each change of its value triggers a relayout.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 定位帮助 更多子菜单
 */
@SuppressWarnings("serial")
public class LocateMoreMenu extends OPopupMenu {

	/**
	 * Sum of the preferred heights of the menu items added so far; the scroll bar itself is never
	 * counted.
	 */
	private int countHeight;

	/**
	 * Height cap of two thirds of the screen height, fixed when the menu is built.
	 */
	private int maxHeight = Toolkit.getDefaultToolkit().getScreenSize().height * 2 / 3;

	private OScrollBar scrollBar;

	private ChangeListener selectionListener;

	public LocateMoreMenu() {
		createLayout();
		createScrollBar();
	}

	private void createLayout() {
		setLayout(new LayoutManager2() {

			@Override
			public Dimension maximumLayoutSize(Container target) {
				return new Dimension(0, 0);
			}

			@Override
			public float getLayoutAlignmentX(Container target) {
				return 0;
			}

			@Override
			public float getLayoutAlignmentY(Container target) {
				return 0;
			}

			@Override
			public void invalidateLayout(Container target) {

			}

			@Override
			public void addLayoutComponent(String name, Component comp) {

			}

			@Override
			public void removeLayoutComponent(Component comp) {

			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(0, 0);
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension(0, 0);
			}

			@Override
			public void layoutContainer(Container parent) {
				Dimension alloc = parent.getSize();
				Insets in = parent.getInsets();
				alloc.width -= in.left + in.right;
				alloc.height -= in.top + in.bottom;
				// Scrolls by the overflow times the value over the value range. Example: 1000 px
				// of items, a 600 px view, extent 60 and value 20 give top − 400×20/40 = top −
				// 200; at value 40 the last item ends at the bottom edge.
				int offsetY = in.top
						- (countHeight - alloc.height) * scrollBar.getValue() / (100 - scrollBar.getModel().getExtent());
				// Only a visible scroll bar takes width from the items, docked at the right edge
				// across the inner height.
				if (scrollBar.isVisible()) {
					int width = scrollBar.getModel().getWidth();
					scrollBar.setBounds(in.left + alloc.width - width, in.top, width, alloc.height);
					alloc.width -= width;
				}
				for (int i = 0; i < parent.getComponentCount(); i++) {
					Component c = parent.getComponent(i);
					if (c instanceof JMenuItem) {
						c.setBounds(in.left, offsetY, alloc.width, c.getPreferredSize().height);
						offsetY += c.getPreferredSize().height;
					}
				}
			}

			@Override
			public void addLayoutComponent(Component comp, Object constraints) {
				// Skips the scroll bar itself and anything added while it is still null, so only
				// menu items count toward the height.
				if (scrollBar == null || comp.equals(scrollBar)) {
					return;
				}
				countHeight += comp.getPreferredSize().height;
				if (countHeight > maxHeight - getInsets().top - getInsets().bottom) {
					scrollBar.setVisible(true);
					// Extent is the visible share in percent, e.g. a 600 px cap over 1000 px of
					// items gives 60; an extent of 100 would make the layout's divisor 100 −
					// extent zero, hence 99.
					scrollBar.getModel().setExtent(maxHeight * 100 / countHeight);
					if (scrollBar.getModel().getExtent() == 100) {
						scrollBar.getModel().setExtent(99);
					}
				}
			}

		});
	}

	/**
	 * Must run after createLayout, since adding the scroll bar here goes through the layout's
	 * addLayoutComponent, which recognises and skips it.
	 */
	private void createScrollBar() {
		scrollBar = new OScrollBar(1);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Each scroll bar change relays out the items, and layoutContainer reads the new
				// value.
				revalidate();
			}
		});
		scrollBar.setVisible(false);
		add(scrollBar);
		selectionListener = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// The listener is on the shared MenuSelectionManager while this popup is displayable,
				// so changes for other menus arrive too. They are ignored while this popup is not showing.
				if (!isShowing()) {
					return;
				}
				for (int i = 0; i < LocateMoreMenu.this.getComponentCount(); i++) {
					Component component = LocateMoreMenu.this.getComponent(i);
					MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
					// 0,1 都应该是ODordeniaMenu. 3是OMenuItem, 如果是曾经进入更多菜单，2是该菜单的popup
					if (path.length < 4 || !path[3].equals(component)) {
						continue;
					}
					// Pixels outside the view are turned into scroll units by the inverse of the
					// layout ratio, plus one unit in the direction of the move, truncated to int
					// by +=. Example: an item 50 px above the top with extent 60, 1000 px of items
					// and a 600 px view gives −50×40/400 − 1 = −6.
					int changeValue = 0;
					int viewHeight = getHeight() - getInsets().top - getInsets().bottom;
					if (component.getY() < getInsets().top) {
						changeValue += (component.getY() - getInsets().top) * (100.0F - scrollBar.getModel().getExtent())
								/ (countHeight - viewHeight) - 1.0F;
					} else if (component.getY() + component.getHeight() > getHeight() - getInsets().bottom) {
						changeValue += (component.getY() + component.getHeight() - (getHeight() - getInsets().bottom))
								* (100.0F - scrollBar.getModel().getExtent()) / (countHeight - viewHeight) + 1.0F;
					}
					if (changeValue != 0) {
						scrollBar.setValue(scrollBar.getValue() + changeValue);
						break;
					}
				}
			}
		};

		addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Consumed so the wheel does not reach parent components; each notch moves one
				// unit, clamped to 0–100.
				e.consume();
				if (scrollBar.isVisible()) {
					scrollBar.setValue(scrollBar.getValue() + e.getWheelRotation());
					if (scrollBar.getValue() > 100) {
						scrollBar.setValue(100);
					} else if (scrollBar.getValue() < 0) {
						scrollBar.setValue(0);
					}
				}

			}
		});
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Registered only while the popup is displayable and removed in removeNotify, so the
		// shared manager drops the listener once the popup is gone.
		MenuSelectionManager.defaultManager().addChangeListener(selectionListener);
	}

	@Override
	public void removeNotify() {
		MenuSelectionManager.defaultManager().removeChangeListener(selectionListener);
		super.removeNotify();
	}

	@Override
	protected void paintChildren(Graphics g) {
		Dimension size = this.getSize();
		Insets in = this.getInsets();
		// Clips to the inner area so items scrolled past the top or bottom do not paint over the
		// border; the clip is cleared afterwards.
		g.setClip(new Rectangle(in.left, in.top, size.width - in.left - in.right, size.height - in.top - in.bottom));
		super.paintChildren(g);
		g.setClip(null);
	}

	public int getNeedHeight() {
		// Height the popup needs: items plus insets, capped at maxHeight.
		return Math.min(maxHeight, getInsets().top + countHeight + getInsets().bottom);
	}

}
