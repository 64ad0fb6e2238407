/*
 * A list item wrapping an arbitrary object with a title, icon and size; its equality and hash
 * depend on the wrapped object alone.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;

/**
 * 信息组列表中的一项：对应的信息对象、标题、图标与大小
 */
public class ISViewItem extends BaseItem {

	private Object object;
	private String title;
	private Image icon;
	private long size;

	public ISViewItem() {
		super();
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * 对应同一信息对象的两项相等
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An item whose object is null equals only itself. Because the test is instanceof, a
		// subclass instance can also be equal.
		if (!(obj instanceof ISViewItem) || object == null) {
			return false;
		}
		return object.equals(((ISViewItem) obj).object);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null object hashes to 0. Changing object while the item is in
		// a hash set makes it unfindable there.
		return object == null ? 0 : object.hashCode();
	}
}
