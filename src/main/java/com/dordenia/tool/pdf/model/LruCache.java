/*
 * Bounds a key-value map by entry count and evicts the least recently used entries first. Each map
 * read or write locks the cache object. entryRemoved always runs after that lock is released, both
 * for a put that replaces a different value and for each eviction. put and resize trim after every
 * change.
 */
package com.dordenia.tool.pdf.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用缓存：超出容量时移出最久未用的项，每移出或替换一项调用 entryRemoved
 */
public class LruCache<K, V> {

	/**
	 * Access order true: get and put move an entry to the end, so iteration starts at the least
	 * recently used one. The containsKey call in hasKey does not reorder.
	 */
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);
	private int maxSize;

	public LruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
	}

	/**
	 * 项被移出（evicted 为 true）或被 put 替换（newValue 为新值）时调用
	 */
	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized boolean hasKey(K key) {
		return map.containsKey(key);
	}

	public V put(K key, V value) {
		V previous;
		synchronized (this) {
			previous = map.put(key, value);
		}
		// Putting the same instance again is not a replacement and gives no callback; a null
		// previous means the key was new or held null.
		if (previous != null && previous != value) {
			entryRemoved(false, key, previous, value);
		}
		trimToSize(maxSize);
		return previous;
	}

	public void resize(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		synchronized (this) {
			this.maxSize = maxSize;
		}
		trimToSize(maxSize);
	}

	/**
	 * 移出最久未用的项，直到剩余项数不超过 maxSize（-1 移出全部）
	 */
	public void trimToSize(int maxSize) {
		while (true) {
			K key;
			V value;
			synchronized (this) {
				// Example: evictAll passes -1, which no size ever satisfies, so entries are
				// removed until isEmpty ends the loop.
				if (map.size() <= maxSize || map.isEmpty()) {
					return;
				}
				Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
				Map.Entry<K, V> eldest = it.next();
				key = eldest.getKey();
				value = eldest.getValue();
				it.remove();
			}
			entryRemoved(true, key, value, null);
		}
	}

	public void evictAll() {
		trimToSize(-1);
	}
}
