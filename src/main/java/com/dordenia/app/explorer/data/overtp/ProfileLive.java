/*
 * Mutable holder of a marriage value and a child count, with no checks on either.
 */
package com.dordenia.app.explorer.data.overtp;

public class ProfileLive {

	private String marriage;//否是结婚 否、是、离婚
	private int childsize;//子女 0.1.2
	
	public String getMarriage() {
		return marriage;
	}
	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}
	public int getChildsize() {
		return childsize;
	}
	public void setChildsize(int childsize) {
		this.childsize = childsize;
	}
	
	
}
