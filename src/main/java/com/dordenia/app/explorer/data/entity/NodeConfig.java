/*
 * Holds a node's configuration: its id, name and comment, the ids of its templates, and the ids of
 * the children it enables. Both id lists start empty and are handed out by reference.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.ArrayList;
import java.util.List;

/** 节点配置（explorer.nodeconfig）：模板与可用子节点 */
public class NodeConfig {

	private String nodeId;
	private String nodeName;
	private String comment;
	/**
	 * The getter returns this list itself, so adding ids through it changes the config directly.
	 */
	private List<String> tpIdList = new ArrayList<String>();
	private List<String> enableChildrenIdList = new ArrayList<String>();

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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<String> getTpIdList() {
		return tpIdList;
	}

	public void setTpIdList(List<String> tpIdList) {
		// The given list is swapped in as is. Passing null makes the getter return null instead of
		// an empty list.
		this.tpIdList = tpIdList;
	}

	public List<String> getEnableChildrenIdList() {
		return enableChildrenIdList;
	}

	public void setEnableChildrenIdList(List<String> enableChildrenIdList) {
		this.enableChildrenIdList = enableChildrenIdList;
	}
}
