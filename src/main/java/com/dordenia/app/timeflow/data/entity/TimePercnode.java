/*
 * Describes one category node by id, name, path list and deleted, disabled and user-defined flags;
 * equality and hash code depend on nodeId alone, so nodes sharing an id count as one in sets and
 * maps even when other fields differ.
 */
package com.dordenia.app.timeflow.data.entity;

/**
 * A category node of the TimeFlow types, taken from the explorer's Percnode.
 */
public class TimePercnode {

	private String nodeId;
	private String nodeName;
	private boolean deleted;
	private boolean disabled;
	private boolean isUserDefined;
	private String fullPathList;

	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	public boolean isUserDefined() {
		return isUserDefined;
	}
	public void setIsUserDefined(boolean isUserDefined) {
		this.isUserDefined = isUserDefined;
	}
	public String getFullPathList() {
		return fullPathList;
	}
	public void setFullPathList(String fullPathList) {
		this.fullPathList = fullPathList;
	}

	@Override
	public boolean equals(Object obj) {
		// A null or different-type argument gives false, while two nodes with null ids are equal.
		if (!(obj instanceof TimePercnode)) {
			return false;
		}
		String other = ((TimePercnode) obj).nodeId;
		return nodeId == null ? other == null : nodeId.equals(other);
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id; changing nodeId while the node is in a hash set or map strands
		// it under the old hash.
		return nodeId == null ? 0 : nodeId.hashCode();
	}
}
