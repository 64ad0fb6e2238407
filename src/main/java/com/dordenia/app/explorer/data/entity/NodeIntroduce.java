/*
 * Plain data holder for a node's introduction: a sequence number, the node id, its full name,
 * detail text and a list of labels.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.ArrayList;
import java.util.List;

/** 节点介绍（explorer.nodeintroduce） */
public class NodeIntroduce {

	private int SNO;
	private String nodeid;
	private String fullname;
	private String detail;
	/**
	 * The list starts empty and is returned by reference, so labels added through the getter stay
	 * on this object. The setter may replace it with null.
	 */
	private List<String> label = new ArrayList<String>();

	public int getSNO() {
		return SNO;
	}

	public void setSNO(int SNO) {
		this.SNO = SNO;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<String> getLabel() {
		return label;
	}

	public void setLabel(List<String> label) {
		this.label = label;
	}
}
