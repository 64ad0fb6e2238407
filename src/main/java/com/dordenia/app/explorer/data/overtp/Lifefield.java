/*
 * Plain mutable holder of one entry's display name, flags, node id, path and count, filled through
 * setters with no checks or links between fields.
 */
package com.dordenia.app.explorer.data.overtp;

public class Lifefield {
	private String showName;
	private boolean active;
	private String nodeid;
	private String path;
	private boolean enableSync;

	private int infoCount;
	
	/**
	 * Leaves strings null, both flags false and infoCount zero until setters run.
	 */
	public Lifefield() {
		
	}
	
	/**
	 * Sets only the name and active flag; the rest keep their defaults.
	 */
	public Lifefield(String showName, boolean active) {
		this.showName=showName;
		this.active=active;
	}

	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setEnableSync(boolean enableSync) {
		this.enableSync = enableSync;
	}

	public boolean isEnableSync() {
		return enableSync;
	}

	public int getInfoCount() {
		return infoCount;
	}

	public void setInfoCount(int infoCount) {
		this.infoCount = infoCount;
	}
}
