/*
 * Menu that keeps its children in a popup it creates itself: getPopupMenu builds that popup on
 * first use through the overridable createPopupMenu. Every add, insert, remove and lookup override
 * goes through getPopupMenu, so all children live in that one popup.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * 菜单基类：子菜单的弹出菜单由createPopupMenu创建，子类可换成自己的弹出菜单(如OPopupMenu)
 */
public class OBasicMenu extends JMenu {

	/**
	 * Null until first requested; after that, the same popup is reused for the menu's lifetime.
	 */
	private JPopupMenu popup;

	public OBasicMenu() {
		super();
	}

	public OBasicMenu(String text) {
		super(text);
	}

	/**
	 * 创建子菜单所用的弹出菜单
	 */
	protected JPopupMenu createPopupMenu() {
		return new JPopupMenu();
	}

	@Override
	public JPopupMenu getPopupMenu() {
		if (popup == null) {
			popup = createPopupMenu();
			// Sets this menu as the invoker and fills the inherited popupListener field for the
			// new popup.
			popup.setInvoker(this);
			popupListener = createWinListener(popup);
		}
		return popup;
	}

	@Override
	public boolean isPopupMenuVisible() {
		// Checks the field directly, so asking about visibility does not create the popup.
		return popup != null && popup.isVisible();
	}

	@Override
	public JMenuItem add(JMenuItem menuItem) {
		return getPopupMenu().add(menuItem);
	}

	@Override
	public Component add(Component c) {
		getPopupMenu().add(c);
		return c;
	}

	@Override
	public Component add(Component c, int index) {
		getPopupMenu().add(c, index);
		return c;
	}

	@Override
	public void addSeparator() {
		getPopupMenu().addSeparator();
	}

	@Override
	public void remove(JMenuItem item) {
		getPopupMenu().remove(item);
	}

	@Override
	public void remove(Component c) {
		getPopupMenu().remove(c);
	}

	@Override
	public void remove(int pos) {
		getPopupMenu().remove(pos);
	}

	@Override
	public void insert(String s, int pos) {
		getPopupMenu().insert(new JMenuItem(s), pos);
	}

	@Override
	public JMenuItem insert(JMenuItem mi, int pos) {
		getPopupMenu().insert(mi, pos);
		return mi;
	}

	@Override
	public JMenuItem insert(Action a, int pos) {
		JMenuItem mi = new JMenuItem(a);
		// Places the text after the icon, centred vertically.
		mi.setHorizontalTextPosition(TRAILING);
		mi.setVerticalTextPosition(CENTER);
		getPopupMenu().insert(mi, pos);
		return mi;
	}

	@Override
	public void insertSeparator(int index) {
		getPopupMenu().insert(new JPopupMenu.Separator(), index);
	}

	@Override
	public void removeAll() {
		getPopupMenu().removeAll();
	}

	@Override
	public int getMenuComponentCount() {
		return getPopupMenu().getComponentCount();
	}

	@Override
	public Component getMenuComponent(int n) {
		return getPopupMenu().getComponent(n);
	}

	@Override
	public Component[] getMenuComponents() {
		return getPopupMenu().getComponents();
	}

	@Override
	public int getItemCount() {
		// Counts every popup component, separators included.
		return getMenuComponentCount();
	}

	@Override
	public JMenuItem getItem(int pos) {
		Component c = getMenuComponent(pos);
		// Returns null for a separator or any other non-item component; an index out of range
		// throws from getComponent.
		return c instanceof JMenuItem ? (JMenuItem) c : null;
	}

	@Override
	public MenuElement[] getSubElements() {
		// Always creates the popup, since it is the only sub-element.
		return new MenuElement[] { getPopupMenu() };
	}
}
