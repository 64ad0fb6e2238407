package com.dordenia.framework.init.view.widget.model;

/**
 * <p>
 * Description: [初始化时可选的节点]
 * </p>
 */
public class PercNodeParam {

	private String nodeId;

	private String nodeName;

	private boolean enabled;

	private boolean required;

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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
