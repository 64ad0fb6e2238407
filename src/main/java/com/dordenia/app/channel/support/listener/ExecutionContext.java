package com.dordenia.app.channel.support.listener;

import java.util.Set;

/**
 * Used to share data between the controller and its methods.
 *
 */
public interface ExecutionContext {
	/**
	 * Get the shared data from this context.
	 *
	 * @param key Key for the shared data.
	 * @return Shared data.
	 */
	public Object get(String key);

	/**
	 * Put some data into this context, shared by the controller and its
	 * methods.
	 *
	 * @param key Key to index the shared data.
	 * @param value Shared data.
	 */
	public void put(String key, Object value);

	/**
	 * Get all the keys this context uses.
	 *
	 * @return All the keys this context uses.
	 */
	public Set<String> keys();
}
