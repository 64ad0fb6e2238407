/*
 * Holds total and used space as longs, both 0 until set; nothing here checks that used is at most
 * total.
 */
package com.dordenia.framework.user.data;

/**
 * <p>
 * Description: [云空间状态(云端JSON, snake_case)]
 * </p>
 */
public class CloudSpaceState {

	private long totalSpace;

	private long usedSpace;

	public long getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(long totalSpace) {
		this.totalSpace = totalSpace;
	}

	public long getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(long usedSpace) {
		this.usedSpace = usedSpace;
	}
}
