/*
 * A singleton that supplies the contacts menu's data: four item names taken from localized
 * strings, the default item list, the default selection, an icon pair for each item, and which
 * items need login. MenuItem maps a name back to its constant by comparing localized text, so
 * lookups only work with names exactly as getName returns them. getDefaultData and
 * getDefaultSelectedData build their values lazily on first call and return the same instances
 * afterwards.
 */
package com.dordenia.app.contacts.main.leftmenu;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link ContactsLeftMenu}辅助类
 *
 */
public class ContactsLeftMenuHelper {
	/**
	 * Each name is looked up once, when the enum class initializes, and stays fixed from then on.
	 */
	public static enum MenuItem {
		CONTACTS(UIAdapterUtil.getInstance().getLocalString("Contacts_LeftMenu_Item_Contacts")), 
		TODO(UIAdapterUtil.getInstance().getLocalString("Contacts_LeftMenu_Item_Todo")),
		RECORD(UIAdapterUtil.getInstance().getLocalString("Contacts_LeftMenu_Item_Record")), 
		FILE(UIAdapterUtil.getInstance().getLocalString("Contacts_LeftMenu_Item_File"));

		private String name;

		private MenuItem(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
		
		/**
		 * Compares in declaration order, so if two localized names were equal the earlier constant
		 * would be returned; a null or unknown name gives null.
		 */
		public static MenuItem getMenuItem(String name){
			if(CONTACTS.getName().equals(name)){
				return CONTACTS;
			} else if(TODO.getName().equals(name)){
				return TODO;
			} else if(RECORD.getName().equals(name)){
				return RECORD;
			} else if(FILE.getName().equals(name)){
				return FILE;
			}
			
			return null;
		}
	}

	private static UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();

	private List<String> data;
	private String selectedData;

	private static ContactsLeftMenuHelper inst;

	private ContactsLeftMenuHelper() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ContactsLeftMenuHelper getInstance() {
		if (inst == null) {
			inst = new ContactsLeftMenuHelper();
		}
		return inst;
	}

	/**
	 * 
	 * @return 返回默认的数据源
	 */
	public List<String> getDefaultData() {
		// Every call returns the same list object, so a change made by one caller is seen by all
		// later callers.
		if (this.data == null) {
			this.data = new ArrayList<String>();
			this.data.add(MenuItem.CONTACTS.getName());
			this.data.add(MenuItem.TODO.getName());
			this.data.add(MenuItem.RECORD.getName());
			this.data.add(MenuItem.FILE.getName());
		}
		return this.data;
	}

	/**
	 * 
	 * @return 返回默认的选中项
	 */
	public String getDefaultSelectedData() {
		if (this.selectedData == null) {
			this.selectedData = MenuItem.CONTACTS.getName();
		}
		return this.selectedData;
	}

	/**
	 * 获取菜单项的图标
	 * 
	 * @param name
	 * @return
	 */
	public BufferedImage[] getMenuIcon(String name) {
		// Returns null for names that are not menu items, and a two-element array otherwise;
		// ContactsLeftMenu depends on that length.
		BufferedImage[] icons = null;
		
		MenuItem mi = MenuItem.getMenuItem(name);
		if(mi != null){
			switch (mi) {
			case CONTACTS:
				icons = new BufferedImage[2];
				icons[0] = (BufferedImage) uiAdapter.getLocalImage("/contacts/widget/contacts.png");
				icons[1] = (BufferedImage) uiAdapter.getLocalImage("/contacts/widget/contacts_checked.png");
				break;
			case TODO:
				icons = new BufferedImage[2];
				icons[0] = (BufferedImage) uiAdapter.getLocalImage("/contacts/widget/todo.png");
				icons[1] = (BufferedImage) uiAdapter.getLocalImage("/contacts/widget/todo_checked.png");
				break;
			case RECORD:
				icons = new BufferedImage[2];
				icons[0] = (BufferedImage) uiAdapter.getLocalImage("/contacts/widget/record.png");
				icons[1] = (BufferedImage) uiAdapter.getLocalImage("/contacts/widget/record_checked.png");
				break;
			case FILE:
				icons = new BufferedImage[2];
				icons[0] = (BufferedImage) uiAdapter.getLocalImage("/contacts/widget/file.png");
				icons[1] = (BufferedImage) uiAdapter.getLocalImage("/contacts/widget/file_checked.png");
				break;
			default:
				break;
			}
		}
		
		return icons;
	}
	/**
	 * 判断某项是否需要登录
	 * @param option
	 * @return
	 */
	public static boolean needLogin(String option){
		// CONTACTS, unknown names and null need no login, so the default CONTACTS item stays
		// reachable while logged out, which the menu's revert to the default relies on.
		return MenuItem.TODO.getName().equals(option) || MenuItem.RECORD.getName().equals(option) || MenuItem.FILE.getName().equals(option);
	}
}
