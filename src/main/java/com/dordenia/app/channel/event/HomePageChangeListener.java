/*
 * Callback receiving HomePageChangeEvent, a page type plus a component, through pageChange.
 */
package com.dordenia.app.channel.event;

import java.util.EventListener;

public interface HomePageChangeListener extends EventListener{

	public void pageChange(HomePageChangeEvent e);
}
