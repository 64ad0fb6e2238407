/*
 * Holds the shared look and state of an owner-drawn list of items: border and background styling
 * for each item state, spacing, overall size, and a Swing change-listener registry. Construction
 * runs init, which fetches the UIAdapterUtil singleton, creates the listener list and then calls
 * the subclass's loadRes, so styling is filled in before the object is returned. Subclasses change
 * their own state and call fireStateChanged so registered listeners hear about it. The plain
 * setters here only store values and notify no one. MouseProbeType names the kinds of pointer
 * interaction a subclass can test its items against.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 该类负责列表视图，当然事件的触发逻辑.
 * 
 */
public abstract class OBasicItemListModel {
	/**
	 * Gap in pixels between items; setSpace stores it without notifying listeners.
	 */
	int space;
	UIAdapterUtil uiAdapterUtil;
	/**
	 * One event object is shared by every notification and created lazily in fireStateChanged. It
	 * is transient, so serialization leaves it out; because it is rebuilt on demand, null is
	 * always a valid value here.
	 */
	transient ChangeEvent changeEvent;
	EventListenerList listenerList;
	int borderCornerSize;
	/**
	 * Each group of four fields that follows gives one item state its border color, border width,
	 * background color and background transparency. The groups are independent, so changing the
	 * hover styling leaves the others as loadRes set them.
	 */
	Color itemHoverBorderColor;
	int itemHoverBorderSize;
	Color itemHoverBgColor;
	int itemHoverBgTransparency;
	Color itemNormalBorderColor;
	int itemNormalBorderSize;
	Color itemNormalBgColor;
	int itemNormalBgTransparency;
	Color itemSelectedBorderColor;
	int itemSelectedBorderSize;
	Color itemSelectedBgColor;
	int itemSelectedBgTransparency;
	Color itemPressedBorderColor;
	int itemPressedBorderSize;
	Color itemPressedBgColor;
	int itemPressedBgTransparency;
	/**
	 * Overall model size; setSize writes both values at once and, like the other setters, fires no
	 * change.
	 */
	int width;
	int height;
	int compHeight;

	/**
	 * Kinds of pointer interaction a subclass hit test can be asked about; this class itself
	 * handles none of them.
	 */
	public enum MouseProbeType {
		HOVER, PRESSED, SELECTED, CLEAR, CLICKCHECKBOX, DOUBLECLICK, CLICK, RIGHTCLICK
	}

	/**
	 * loadRes runs inside this constructor, before any subclass field initializers and constructor
	 * body execute. A subclass field with an explicit initializer would therefore be reset after
	 * loadRes assigns it.
	 */
	public OBasicItemListModel() {
		init();
	}

	private void init() {
		uiAdapterUtil = UIAdapterUtil.getInstance();
		changeEvent = null;
		listenerList = new EventListenerList();
		// Called last, so uiAdapterUtil and listenerList already exist when the subclass loads its
		// resources.
		loadRes();
	}

	/**
	 * Must assign the styling fields; it is invoked once from the constructor, on a subclass
	 * instance that is not yet fully constructed.
	 */
	protected abstract void loadRes();

	public void addChangeListener(final ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(final ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public ChangeListener[] getChangeListeners() {
		return listenerList.getListeners(ChangeListener.class);
	}

	/**
	 * EventListenerList keeps class and listener pairs in a flat array, so the loop steps by two
	 * from the last pair and notifies the most recently added listener first. With A added before
	 * B, the array is [ChangeListener.class, A, ChangeListener.class, B], so B is called at i = 2
	 * and A at i = 0.
	 */
	protected void fireStateChanged() {
		final Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// Created only when at least one ChangeListener exists, then reused for every
				// later firing.
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	public int getBorderCornerSize() {
		return borderCornerSize;
	}

	public void setBorderCornerSize(final int borderCornerSize) {
		this.borderCornerSize = borderCornerSize;
	}

	public Color getItemHoverBgColor() {
		return itemHoverBgColor;
	}

	public void setItemHoverBgColor(final Color itemHoverBgColor) {
		this.itemHoverBgColor = itemHoverBgColor;
	}

	public int getItemHoverBgTransparency() {
		return itemHoverBgTransparency;
	}

	public void setItemHoverBgTransparency(final int itemHoverBgTransparency) {
		this.itemHoverBgTransparency = itemHoverBgTransparency;
	}

	public Color getItemHoverBorderColor() {
		return itemHoverBorderColor;
	}

	public void setItemHoverBorderColor(final Color itemHoverBorderColor) {
		this.itemHoverBorderColor = itemHoverBorderColor;
	}

	public int getItemHoverBorderSize() {
		return itemHoverBorderSize;
	}

	public void setItemHoverBorderSize(final int itemHoverBorderSize) {
		this.itemHoverBorderSize = itemHoverBorderSize;
	}

	public Color getItemNormalBgColor() {
		return itemNormalBgColor;
	}

	public void setItemNormalBgColor(final Color itemNormalBgColor) {
		this.itemNormalBgColor = itemNormalBgColor;
	}

	public int getItemNormalBgTransparency() {
		return itemNormalBgTransparency;
	}

	public void setItemNormalBgTransparency(final int itemNormalBgTransparency) {
		this.itemNormalBgTransparency = itemNormalBgTransparency;
	}

	public Color getItemNormalBorderColor() {
		return itemNormalBorderColor;
	}

	public void setItemNormalBorderColor(final Color itemNormalBorderColor) {
		this.itemNormalBorderColor = itemNormalBorderColor;
	}

	public int getItemNormalBorderSize() {
		return itemNormalBorderSize;
	}

	public void setItemNormalBorderSize(final int itemNormalBorderSize) {
		this.itemNormalBorderSize = itemNormalBorderSize;
	}

	public Color getItemPressedBgColor() {
		return itemPressedBgColor;
	}

	public void setItemPressedBgColor(final Color itemPressedBgColor) {
		this.itemPressedBgColor = itemPressedBgColor;
	}

	public int getItemPressedBgTransparency() {
		return itemPressedBgTransparency;
	}

	public void setItemPressedBgTransparency(final int itemPressedBgTransparency) {
		this.itemPressedBgTransparency = itemPressedBgTransparency;
	}

	public Color getItemPressedBorderColor() {
		return itemPressedBorderColor;
	}

	public void setItemPressedBorderColor(final Color itemPressedBorderColor) {
		this.itemPressedBorderColor = itemPressedBorderColor;
	}

	public int getItemPressedBorderSize() {
		return itemPressedBorderSize;
	}

	public void setItemPressedBorderSize(final int itemPressedBorderSize) {
		this.itemPressedBorderSize = itemPressedBorderSize;
	}

	public Color getItemSelectedBgColor() {
		return itemSelectedBgColor;
	}

	public void setItemSelectedBgColor(final Color itemSelectedBgColor) {
		this.itemSelectedBgColor = itemSelectedBgColor;
	}

	public int getItemSelectedBgTransparency() {
		return itemSelectedBgTransparency;
	}

	public void setItemSelectedBgTransparency(
			final int itemSelectedBgTransparency) {
		this.itemSelectedBgTransparency = itemSelectedBgTransparency;
	}

	public Color getItemSelectedBorderColor() {
		return itemSelectedBorderColor;
	}

	public void setItemSelectedBorderColor(final Color itemSelectedBorderColor) {
		this.itemSelectedBorderColor = itemSelectedBorderColor;
	}

	public int getItemSelectedBorderSize() {
		return itemSelectedBorderSize;
	}

	public void setItemSelectedBorderSize(final int itemSelectedBorderSize) {
		this.itemSelectedBorderSize = itemSelectedBorderSize;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(final int space) {
		this.space = space;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

}
