package com.dordenia.app.channel.data.util;

import java.util.List;

/**
 * Carries a list through the service bus as one value, like ChannelMapAdapter does for a map.
 * Keeps the caller's list itself, not a copy.
 */
public class ChannelListAdapter<T> {
	private List<T> innerList;

	public ChannelListAdapter(List<T> innerList) {
		this.innerList = innerList;
	}

	public List<T> getInnerList() {
		return this.innerList;
	}

	public void setInnerList(List<T> innerList) {
		this.innerList = innerList;
	}
}
