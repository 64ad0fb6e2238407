/*
 * Plain data holder for an associated word, made of an id, its value and a count.
 */
package com.dordenia.app.explorer.data.entity;

/** 关联字词 */
public class AssociationWord {

	private String id;
	private String val;
	/**
	 * The count is a double, so it can hold fractional weights as well as whole counts.
	 */
	private double count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}
}
