/*
 * Drives a vertical menu of MenuBean items kept in an OMenuModel and reports clicks on them to
 * MenuItemListeners. createMenu appends beans to the list returned by getMenuList and hands that
 * list to the model. componentResized calls setMenuItemArea, the only place in this class that
 * lays out each item's hit rectangle at the top, middle or bottom. Mouse movement sets hovered
 * flags and the cursor by testing those rectangles. A left click clears every selection, selects
 * the hit item and fires a type 0 MenuItemEvent.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.MenuItemEvent;
import com.dordenia.framework.widget.basic.event.MenuItemListener;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.framework.widget.basic.model.OMenuModel.MenuAlign;
import com.dordenia.framework.widget.basic.model.OMenuModel.MenuBean;
import com.dordenia.framework.widget.basic.plaf.OMenuUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OMenu extends OComponent implements MouseListener,
		MouseMotionListener, ComponentListener {
	private static final String uiClassID = "OMenuUI";
	private static final long serialVersionUID = -6497888280847098839L;

	private OMenuModel model;
	/**
	 * Listeners are called in the order they were added; fireElementStateChanged iterates this
	 * list directly, so a listener must not add or remove listeners while being notified.
	 */
	private List<MenuItemListener> menuListener;
	/**
	 * createMenu only appends to this list, so a second createMenu call adds items after the
	 * earlier ones instead of replacing them.
	 */
	private List<MenuBean> menuList;

	public OMenu() {
		init();
	}

	public void init() {
		model = new OMenuModel();
		// The UI delegate is registered on this first model only; setModel just replaces the field
		// and adds no listener.
		model.addChangeListener(getUI());
		menuListener = new ArrayList<MenuItemListener>();
		menuList = new ArrayList<MenuBean>();
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(this);
		setModel(model);
		setOpaque(false);
	}

	public void setModel(OMenuModel model) {
		this.model = model;
	}

	public OMenuModel getModel() {
		return model;
	}

	public void setUI(OMenuUI ui) {
		super.setUI(ui);
	}

	public OMenuUI getUI() {
		return (OMenuUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public void setMenuBeanList(List<MenuBean> menuItemNameList) {
		model.setMenuBeanList(menuItemNameList);
	}

	public void setMenuBackGroundColor(Color menuBackGroundColor) {
		model.setMenuBackGroundColor(menuBackGroundColor);
	}

	public void setMenuDefaultColor(Color menuDefaultColor) {
		model.setMenuDefaultColor(menuDefaultColor);
	}

	public void setMenuSlideColor(Color menuSlideColor) {
		model.setMenuSlideColor(menuSlideColor);
	}

	public void setMenuItemNameColor(Color menuItemNameColor) {
		model.setMenuItemNameColor(menuItemNameColor);
	}

	public void setMenuItemCountColor(Color menuItemCountColor) {
		model.setMenuSelItemCountColor(menuItemCountColor);
	}

	public void setMenuAlign(MenuAlign menuAlign) {
		model.setMenuAlign(menuAlign);
	}

	public void setBackGroundImage(BufferedImage backGroundImage) {
		model.setBackGroundImage(backGroundImage);
	}

	public void setMenuSpiltLine(BufferedImage menuSpiltLine) {
		model.setMenuSpiltLine(menuSpiltLine);
	}

	/**
	 * The bean is selected and reported as if clicked, whether or not it is in the model's list.
	 */
	public void setSelectMenuItem(MenuBean menuBean) {
		resetMenuBackground();
		menuBean.setIsSelected(true);
		fireElementStateChanged(new MenuItemEvent(menuBean, 0));
	}

	public void setSelectMenuItem(Object obj) {
		List<MenuBean> menuBeans = model.getMenuBeanList();
		for (int i = 0; i < menuBeans.size(); i++) {
			MenuBean menuBean = menuBeans.get(i);
			// Beans are matched by equals on their attached object, so obj must not be null. Each
			// match clears the earlier selections before selecting itself. With two matches, only
			// the last stays selected, but listeners are told of both.
			if (obj.equals(menuBean.getAttachedObject())) {
				resetMenuBackground();
				menuBean.setIsSelected(true);
				fireElementStateChanged(new MenuItemEvent(menuBean, 0));
			}
		}
	}

	public void setMenuItemShowNewTip(Object obj, boolean flag) {
		List<MenuBean> menuBeans = model.getMenuBeanList();
		for (int i = 0; i < menuBeans.size(); i++) {
			MenuBean menuBean = menuBeans.get(i);
			if (obj.equals(menuBean.getAttachedObject())) {
				// A shown "new" tip is stored as an item-count flag of false; mouseClicked sets
				// the flag back to true.
				menuBean.setIsMenuItemCount(!flag);
			}
		}
	}

	public MenuBean createMenuBean() {
		return model.createMenuBean();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		/**
		 * 忽略右键点击
		 */
		if (e.isMetaDown()) {
			return;
		}
		List<MenuBean> menuBeans = model.getMenuBeanList();
		for (int i = 0; i < menuBeans.size(); i++) {
			MenuBean menuBean = menuBeans.get(i);
			// The click point is tested in component coordinates against the rectangles built by
			// setMenuItemArea.
			if (menuBean.getMenuItemArea().contains(e.getPoint())) {
				resetMenuBackground();
				menuBean.setIsSelected(true);
				// Clicking an item undoes setMenuItemShowNewTip(obj, true) for it.
				if (!menuBean.isIsMenuItemCount()) {
					menuBean.setIsMenuItemCount(true);
				}
				fireElementStateChanged(new MenuItemEvent(menuBean, 0));
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		List<MenuBean> menuBeans = model.getMenuBeanList();
		for (int i = 0; i < menuBeans.size(); i++) {
			MenuBean menuBean = menuBeans.get(i);
			// Leaving the component clears hover on every item, while selection is kept.
			menuBean.setHovered(false);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		List<MenuBean> menuBeans = model.getMenuBeanList();
		boolean isIn = false;
		// The cursor is reset to default first and becomes the hand only if some item's rectangle
		// contains the point.
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		for (int i = 0; i < menuBeans.size(); i++) {
			MenuBean menuBean = menuBeans.get(i);
			if (menuBean.getMenuItemArea().contains(e.getPoint())) {
				isIn = true;
				menuBean.setHovered(true);
			} else {
				menuBean.setHovered(false);
			}
		}
		if (isIn) {
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}

	}

	/**
	 * 根据图标、名称和计数创建菜单项，第一项默认选中；
	 * 
	 * @param menuIcon
	 * @param menuName
	 * @param menuCount
	 * @param menuTotal
	 */
	@Deprecated
	public void createMenu(Image[] menuIcon, String[] menuName,
			String[] menuCount, int menuTotal) {
		// This variant marks the model as normal; the attached-objects variant leaves that flag as
		// it is.
		model.setIsNormal(true);
		if (menuTotal > 0) {
			int flag = 0;
			for (int i = 0; i < menuTotal; i++) {
				MenuBean bean = createMenuBean();
				// An empty array skips that property for every item; a non-empty one must hold at
				// least menuTotal entries.
				if (menuIcon.length > 0) {
					bean.setMenuItemIcon(menuIcon[i]);
				}
				if (menuName.length > 0) {
					bean.setMenuItemName(menuName[i]);
				}
				if (menuCount.length > 0) {
					bean.setMenuItemCount(menuCount[i]);
				}
				// Only the first bean created by this call is selected.
				if (flag == 0) {
					bean.setIsSelected(true);
					flag++;
				}
				getMenuList().add(bean);
			}
			// The whole accumulated list is passed, including beans from earlier calls.
			setMenuBeanList(getMenuList());
		}
	}

	/**
	 * 根据图标、名称和计数创建菜单项，并为每项附带对象；
	 * 
	 * @param menuIcon
	 * @param menuName
	 * @param menuCount
	 * @param menuTotal
	 * @param attachedObjects
	 */
	public void createMenu(Image[] menuIcon, String[] menuName,
			String[] menuCount, int menuTotal, Object[] attachedObjects) {
		if (menuTotal > 0) {
			int flag = 0;
			for (int i = 0; i < menuTotal; i++) {
				MenuBean bean = createMenuBean();
				if (menuIcon.length > 0) {
					bean.setMenuItemIcon(menuIcon[i]);
				}
				if (menuName.length > 0) {
					bean.setMenuItemName(menuName[i]);
				}
				if (menuCount.length > 0) {
					bean.setMenuItemCount(menuCount[i]);
				}
				if (attachedObjects.length > 0) {
					bean.setAttachedObject(attachedObjects[i]);
				}
				if (flag == 0) {
					bean.setIsSelected(true);
					flag++;
				}
				getMenuList().add(bean);
			}
			setMenuBeanList(getMenuList());
		}
	}

	/**
	 * 根据图标、名称、circle标记和分隔线设置创建菜单项，并为每项附带对象；
	 * 
	 * @param menuIcon
	 * @param menuName
	 * @param isMenuItemCircle
	 * @param isDrawLine
	 * @param menuTotal
	 * @param attachedObjects
	 */
	public void createMenu(Image[] menuIcon, String[] menuName,
			Boolean[] isMenuItemCircle,Boolean[] isDrawLine, int menuTotal, Object[] attachedObjects) {
		model.setIsNormal(false);
		if (menuTotal > 0) {
			int flag = 0;
			for (int i = 0; i < menuTotal; i++) {
				MenuBean bean = createMenuBean();
				if (menuIcon.length > 0) {
					bean.setMenuItemIcon(menuIcon[i]);
				}
				if (menuName.length > 0) {
					bean.setMenuItemName(menuName[i]);
				}
				if (isMenuItemCircle.length > 0) {
					// The circle flag is stored inverted: true becomes an item-count flag of
					// false.
					bean.setIsMenuItemCount(!isMenuItemCircle[i]);
				}
				if (isDrawLine.length > 0) {
					bean.setDrawLine(isDrawLine[i]);
				}
				if (attachedObjects.length > 0) {
					bean.setAttachedObject(attachedObjects[i]);
				}
				if (flag == 0) {
					bean.setIsSelected(true);
					flag++;
				}
				getMenuList().add(bean);
			}
			setMenuBeanList(getMenuList());
		}
	}

	/**
	 * Only the selection flags are cleared; hover flags are left as they are.
	 */
	public void resetMenuBackground() {
		List<MenuBean> menuBeans = model.getMenuBeanList();
		for (int i = 0; i < menuBeans.size(); i++) {
			MenuBean menuBean = menuBeans.get(i);
			menuBean.setIsSelected(false);
		}
	}

	public void fireElementStateChanged(MenuItemEvent event) {
		Iterator<MenuItemListener> iter = menuListener.iterator();
		while (iter.hasNext()) {
			MenuItemListener listener = iter.next();
			// Only type 0 events reach listeners, with the source cast to MenuBean; events of any
			// other type are dropped.
			if (event.getType() == 0) {
				MenuBean menuBean = (MenuBean) event.getSource();
				listener.clickMenuItem(menuBean);
			}
		}
	}

	public void addMenuItemListener(MenuItemListener l) {
		menuListener.add(l);
	}

	public void removeMenuItemListener(MenuItemListener l) {
		menuListener.remove(l);
	}

	public List<MenuBean> getMenuList() {
		return menuList;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Item rectangles depend on the component's size, so they are rebuilt on every resize.
		setMenuItemArea();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Each item spans the full width and is getMenuItemHight tall. TOP stacks items from y 0.
	 * MIDDLE centers them: height 300 with 4 items of 50 starts at (300 - 200) / 2 = 50. Any other
	 * alignment ends at the bottom edge, so that case starts at 100. If the items are taller than
	 * the component, the middle and bottom start y is negative.
	 */
	private void setMenuItemArea() {
		Rectangle rect = getBounds();
		List<MenuBean> menuBeans = model.getMenuBeanList();
		for (int i = 0; i < menuBeans.size(); i++) {
			MenuBean bean = menuBeans.get(i);
			if (model.getMenuAlign().equals(MenuAlign.TOP)) {
				bean.setMenuItemArea(0, i * model.getMenuItemHight(),
						rect.width, model.getMenuItemHight());
			} else if (model.getMenuAlign().equals(MenuAlign.MIDDLE)) {
				int menuItemY = (rect.height - menuBeans.size()
						* model.getMenuItemHight()) / 2;
				bean.setMenuItemArea(0, menuItemY + i * model.getMenuItemHight(),
						rect.width, model.getMenuItemHight());
			} else {
				int menuItemY = rect.height - menuBeans.size()
						* model.getMenuItemHight();
				bean.setMenuItemArea(0, menuItemY + i * model.getMenuItemHight(),
						rect.width, model.getMenuItemHight());
			}
		}
	}
}
