/*
 * Holds five string fields of one type node: its id and name, the id of its default node, a full
 * path list and a template, each read and written through a plain getter and setter.
 */
package com.dordenia.app.timeflow.data.entity;

/**
 * A TimeFlow item type: a category node with its default child node and editor template.
 */
public class TimeFlowType {

	private String nodeId;
	private String nodeName;
	private String defaultNodeId;
	private String fullPathList;
	/**
	 * Kept as a raw string; nothing here parses or checks it.
	 */
	private String template;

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
	public String getDefaultNodeId() {
		return defaultNodeId;
	}
	public void setDefaultNodeId(String defaultNodeId) {
		this.defaultNodeId = defaultNodeId;
	}
	public String getFullPathList() {
		return fullPathList;
	}
	public void setFullPathList(String fullPathList) {
		this.fullPathList = fullPathList;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
}
