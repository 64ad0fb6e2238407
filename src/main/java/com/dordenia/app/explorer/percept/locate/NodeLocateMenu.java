/*
 * Builds and lays out a popup menu of node-locate results and locate history. refreshLocate fills
 * it with three dimension sections from NodeLocateModel, and refreshHistory fills it with keyword
 * and located-path history. Every JMenuItem made through getMenuItem reports to the shared
 * controller. LocateMenuLayout and getNeedHeight walk the components by the same rules, so show
 * can size the popup before layout: items in historyKeyItems flow side by side and wrap, and every
 * other component takes a full row. selectItem, commitItem and escapeItem let outside key handling
 * move the highlight, choose an item or close the menu.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

public class NodeLocateMenu extends OPopupMenu {
	
	private NodeLocateModel model;
	
	private NodeLocateController controller;
	
	private UIAdapterUtil adapterUtil;
	
	/**
	 * Base spacing from the global UI sizes. Blank rows are space wide and four times space tall,
	 * and the more submenu's icon gap is three times space.
	 */
	private int space;

	/**
	 * Keyword items, in the order they were added. The layout and getNeedHeight check membership
	 * here to flow them side by side, so it is cleared whenever the components are removed.
	 */
	private List<JMenuItem> historyKeyItems;
	
	public NodeLocateMenu(NodeLocateModel model, NodeLocateController controller) {
		this.model = model;
		this.controller = controller;
		this.adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		historyKeyItems = new ArrayList<JMenuItem>();
		// Replaces the popup's default layout, so all component bounds come from LocateMenuLayout.
		setLayout(new LocateMenuLayout());
	}
	
	@Override
	public boolean isFocusTraversable() {
		
		// Returning false makes focus traversal skip the menu.
		return false;
	}

	private JComponent getMenuItem(String text,int itemType){
		JComponent menuItem = LocateMenuItemFactory.getLocateMenuItem(text, itemType);
		// Only JMenuItem results get the controller as a listener; other factory components are
		// added without one.
		if (menuItem instanceof JMenuItem) {
			((JMenuItem)menuItem).addActionListener(controller);
		}
		return menuItem;
	}
	
	private void addBlank() {
		// An empty anonymous component used only as a spacer between sections.
		JComponent blank = new JComponent() {};
		blank.setPreferredSize(new Dimension(space, space * 4));
		add(blank);
	}

	@Override
	public void addSeparator() {
		// Replaces the default separator with one tinted in the disabled-border color.
		JPopupMenu.Separator separator = new JPopupMenu.Separator();
		separator.setForeground(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		add(separator);
	}
	
	// With more than five items, everything from the fifth on goes into a "more" submenu
	public void addLocateItems(List<NodeLocateItem> locateItems){
			
		ODordeniaMenu moreMenu = null;
		if (!locateItems.isEmpty()) {
			if (locateItems.size() > 5) {
				// Factory type 3 must yield an ODordeniaMenu, or this cast fails.
				moreMenu = (ODordeniaMenu) getMenuItem(adapterUtil.getLocalString("Pips_Locate_Menu_More"), 3);
				moreMenu.setIconTextGap(space * 3);
			}
			for (int i = 0; i < locateItems.size(); i++) {
				NodeLocateItem item = locateItems.get(i);
				JComponent normalItem = getMenuItem(item.getShowName(), 2);
				// The node path is stored as the component name, whether the item lands in the
				// menu or in the submenu.
				normalItem.setName(item.getPath());
				// Example: seven items put indices 0 to 3 on the menu, then the more entry, then
				// indices 4, 5 and 6 inside it. Exactly five items stay flat because moreMenu
				// stays null.
				if (i == 4 && moreMenu != null) {
					add(moreMenu);
				}
				if (i < 4 || moreMenu == null) {
					add(normalItem);
				} else {
					moreMenu.add(normalItem);
				}
			}
		}else{
			// An empty list shows one type-7 entry instead of a section with no rows.
			JComponent emptyItem = getMenuItem(adapterUtil.getLocalString("Pips_Locate_Menu_Empty"), 7);
			add(emptyItem);
		}
	}
	/**
	 * Rebuilds the menu as three sections and orders the parts so that the current path's
	 * dimension comes first. For example, an info-cat path gives part ids 2, 1, 3.
	 */
	public synchronized void refreshLocate(){
		// Cleared together with the components, so the layout stops flowing stale keyword items.
		historyKeyItems.clear();
		removeAll();
		String[] parts=null;
		String[] partNames=null;
		if (PercNodeHelper.isLifeDimension(PerceptFrame.getPerceptFrame().getModel().getCurPath())) {
			parts = new String[]{"1","2","3"};
			partNames = new String[]{"Inhertitle","Infocat","Semantic"}; 
		}else if (PercNodeHelper.isInfoCatDimension(PerceptFrame.getPerceptFrame().getModel().getCurPath())) {
			parts = new String[]{"2","1","3"};
			partNames = new String[]{"Infocat","Inhertitle","Semantic"};
		}else{
			parts = new String[]{"3","1","2"};
			partNames = new String[]{"Semantic","Inhertitle","Infocat"};
		}
		// The cache is emptied before any section is fetched. The first part 1 or 2 fetched below
		// refills it, and later sorts reuse that order.
		model.cleatSortCache();
		for (int i = 0; i < partNames.length; i++) {
			// The header's text key is built from the part name, for example
			// Pips_Locate_Menu_Semantic.
			JComponent partItem = getMenuItem(adapterUtil.getLocalString("Pips_Locate_Menu_"+partNames[i]), 0);
			add(partItem);
			addLocateItems(model.getNodeLocateItems(parts[i]));
			addBlank();
		}
		// The components were replaced, so the menu is laid out and painted again.
		revalidate();
		repaint();
		
	}
	/**
	 * Rebuilds the menu as two history sections, keywords and then located paths, split by a
	 * separator. A section's header type is negated when that section is empty, so 5 becomes -5.
	 */
	public void refreshHistory(){
		historyKeyItems.clear();
		removeAll();
		JComponent partItem = getMenuItem(adapterUtil.getLocalString("Pips_Locate_Menu_History_Key"), 
				model.getHistoryKeywords().isEmpty() ? -5 : 5);
		add(partItem);
		if (!model.getHistoryKeywords().isEmpty()) {
			for (String keyword : model.getHistoryKeywords()) {
				// Type 8 must yield a JMenuItem. Recording the item in historyKeyItems makes it
				// flow inline instead of taking a full row.
				JMenuItem normalItem =(JMenuItem)getMenuItem(keyword, 8);
				normalItem.setName(keyword);
				add(normalItem);
				historyKeyItems.add(normalItem);
			}
		}else{
			partItem = getMenuItem(adapterUtil.getLocalString("Pips_Locate_Menu_History_Empty"), 7);
			add(partItem);
		}
		addSeparator();
		List<NodeLocateItem> historyLocateItems = model.getHistoryLocateItems();
		partItem = getMenuItem(adapterUtil.getLocalString("Pips_Locate_Menu_History_Locate"), 
				historyLocateItems.isEmpty() ? -6 : 6);
		add(partItem);
		if (!historyLocateItems.isEmpty()) {
			for (NodeLocateItem item : historyLocateItems) {
				// Shows the history name but keeps the path as the component name.
				JComponent normalItem = getMenuItem(item.getHistoryName(), 9);
				normalItem.setName(item.getPath());
				add(normalItem);
			}
		}else{
			partItem = getMenuItem(adapterUtil.getLocalString("Pips_Locate_Menu_History_Empty"), 7);
			add(partItem);
		}
	}

	/** The menu's items that can be chosen, top to bottom. */
	private java.util.List<JMenuItem> choosableItems() {
		java.util.List<JMenuItem> items = new java.util.ArrayList<JMenuItem>();
		for (Component c : getComponents()) {
			// Components that are disabled, hidden or not JMenuItems are skipped, so navigation
			// never stops on them.
			if (c instanceof JMenuItem && c.isEnabled() && c.isVisible()) {
				items.add((JMenuItem) c);
			}
		}
		return items;
	}

	/** Moves the highlight one item up (VK_UP) or down (VK_DOWN), wrapping round. */
	public void selectItem(java.awt.event.KeyEvent e) {
		java.util.List<JMenuItem> items = choosableItems();
		if (items.isEmpty()) {
			return;
		}
		// cur ends on the last armed item. Every item is disarmed along the way, so exactly one is
		// armed afterwards.
		int cur = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isArmed()) {
				cur = i;
			}
			items.get(i).setArmed(false);
		}
		// Any key other than VK_UP moves down. Example with four items: with none armed (cur -1),
		// up goes to index 3 and down goes to 0; down from index 3 wraps to 0.
		int next = e.getKeyCode() == java.awt.event.KeyEvent.VK_UP
				? (cur <= 0 ? items.size() - 1 : cur - 1) : (cur + 1) % items.size();
		items.get(next).setArmed(true);
	}

	/** Chooses the highlighted item. */
	public void commitItem() {
		// Clicks only the first armed choosable item; with none armed, nothing happens.
		for (JMenuItem item : choosableItems()) {
			if (item.isArmed()) {
				item.doClick();
				return;
			}
		}
	}

	/** Closes the menu without choosing. */
	public void escapeItem() {
		setVisible(false);
	}

	@Override
	public void show(Component invoker, int x, int y) {
		// Sizes the popup to the invoker's width and to the height the layout will need, before it
		// is shown.
		setPopupSize(invoker.getWidth(), getNeedHeight(invoker.getWidth()));
			if (!isVisible()) {
				super.show(invoker, x, y);
			}else{
				revalidate();
				MenuSelectionManager.defaultManager()
				.setSelectedPath(new MenuElement[]{this});
			}
			requestFocus();
	}
	
	/**
	 * Mirrors LocateMenuLayout.layoutContainer without setting bounds, and returns the last row's
	 * bottom plus the bottom inset. The two must stay in step, or the popup is sized wrong.
	 */
	private int getNeedHeight(int width) {
		Insets in = getInsets();
        width -= (in.left + in.right);
        int offsetX = in.left;
        int offsetY = in.top;
        boolean isSmall = false;
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            // Leaving a run of keyword items moves down by the previous item's height, which
            // closes the last wrapped row.
            if (isSmall 
            		&& (!(c instanceof JMenuItem) || !historyKeyItems.contains((JMenuItem)c))){
				isSmall = false;
				offsetX = in.left;
				offsetY += getComponent(i - 1).getPreferredSize().height;						
			}else if (!isSmall 
            		&& c instanceof JMenuItem && historyKeyItems.contains((JMenuItem)c)) {
				isSmall = true;
			}
            if (isSmall) {
            	int keyItemWidth = Math.min(c.getPreferredSize().width, width);
				// Example with zero insets and width 200: items 80 wide sit at x 0 and 80. A third
				// would reach 240, past 200, so it starts a new row at x 0.
				if (offsetX + keyItemWidth > width + in.right) {
					offsetY += c.getPreferredSize().height;
					offsetX = in.left;
				}
				offsetX += keyItemWidth;
			}else{
				offsetY += c.getPreferredSize().height;
			}
        }
        return offsetY+in.bottom;
	}
	
	/**
	 * @desc 流式布局
	 * @desc history_key中的itemList可按宽度自动换行，其余为一行一个
	 */
	private class LocateMenuLayout implements LayoutManager {

		/**
		 * No constraints are kept, and both sizes are reported as zero, because show sets the
		 * popup size from getNeedHeight.
		 */
		@Override
		public void addLayoutComponent(String name, Component comp) {}

		@Override
		public void removeLayoutComponent(Component comp) {}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		@Override
		public void layoutContainer(Container target) {
            // Keyword items keep their preferred width, capped at the inner width. Every other
            // component spans the full inner width.
            Dimension alloc = target.getSize();
            Insets in = target.getInsets();
            alloc.width -= (in.left + in.right);
            alloc.height -= (in.top + in.bottom);
            int offsetX = in.left;
            int offsetY = in.top;
            boolean isSmall = false;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (isSmall 
                		&& (!(c instanceof JMenuItem) || !historyKeyItems.contains((JMenuItem)c))){
    				isSmall = false;
    				offsetX = in.left;
    				offsetY += target.getComponent(i - 1).getPreferredSize().height;						
    			}else if (!isSmall 
                		&& c instanceof JMenuItem && historyKeyItems.contains((JMenuItem)c)) {
    				isSmall = true;
    			}
                if (isSmall) {
                	int keyItemWidth = Math.min(c.getPreferredSize().width, alloc.width);
					if (offsetX + keyItemWidth > alloc.width + in.right) {
						offsetY += c.getPreferredSize().height;
						offsetX = in.left;
					}
					c.setBounds(offsetX, offsetY, keyItemWidth, c.getPreferredSize().height);
					offsetX += keyItemWidth;
				}else{
					c.setBounds(in.left, offsetY, alloc.width, c.getPreferredSize().height);
					offsetY += c.getPreferredSize().height;
				}
             }
		}
		
	}
}
