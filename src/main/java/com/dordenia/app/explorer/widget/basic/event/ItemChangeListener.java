/*
 * Has a single abstract method, so a lambda can implement it.
 */
package com.dordenia.app.explorer.widget.basic.event;

/**
 * 值变化监听器
 *
 */
public interface ItemChangeListener {

	public void itemChanged(ItemChangeEvent event);
}
