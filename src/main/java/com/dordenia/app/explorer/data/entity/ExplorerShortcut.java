/*
 * Plain data holder for a shortcut to a node, with the node id, its path, its display name and a
 * sort number.
 */
package com.dordenia.app.explorer.data.entity;

/** 节点快捷方式（explorer.shortcut） */
public class ExplorerShortcut {

	private String nodeId;
	private String path;
	private String nodeName;
	/**
	 * This is a primitive int, so a shortcut whose sort number was never set reads 0 rather than
	 * null.
	 */
	private int sortNo;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
}
