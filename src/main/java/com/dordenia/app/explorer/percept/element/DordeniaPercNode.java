/*
 * Mutable holder for one node's display values, filled and read only through plain setters and
 * getters with no checks. Until set, the strings and updatedtime are null, childCount and iscount
 * are 0, and both flags are false.
 */
package com.dordenia.app.explorer.percept.element;

import java.util.Date;

/** 感知环上显示的一个节点：路径、名称、维度标识、子节点数、信息数、更新时间及同步标记 */
public class DordeniaPercNode {

	private String nodeId;
	private String path;
	private String name;
	private String sname;
	private String addition;
	/**
	 * Both counts are plain ints with no range check, so a setter can store a negative value.
	 */
	private int childCount;
	/**
	 * The Date reference is stored and returned as is, so changing the caller's Date object later
	 * also changes what getUpdatedtime returns.
	 */
	private Date updatedtime;
	private int iscount;
	private boolean needReadInitInfo;
	private boolean enableSync;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getAddition() {
		return addition;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public Date getUpdatedtime() {
		return updatedtime;
	}

	public void setUpdatedtime(Date updatedtime) {
		this.updatedtime = updatedtime;
	}

	public int getIscount() {
		return iscount;
	}

	public void setIscount(int iscount) {
		this.iscount = iscount;
	}

	public boolean isNeedReadInitInfo() {
		return needReadInitInfo;
	}

	public void setNeedReadInitInfo(boolean needReadInitInfo) {
		this.needReadInitInfo = needReadInitInfo;
	}

	public boolean isEnableSync() {
		return enableSync;
	}

	public void setEnableSync(boolean enableSync) {
		this.enableSync = enableSync;
	}
}
