/*
 * Holds one annotation record: an id, an isid, a tpid, a string value, an AnnotationType name and
 * an AssignType type, each with a plain getter and setter.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;

public class GlobalAnnotation {
	private String id;
	private String isid;		
	private String val;	
	private String tpid;	
	
	public String getTpid() {
		return tpid;
	}
	public void setTpid(String tpid) {
		this.tpid = tpid;
	}
	/**
	 * Unlike val, name is an AnnotationType and type an AssignType, the enum that InfoSnippet
	 * tests against SYSTEM when it merges annotations.
	 */
	private AnnotationType name;	
	private AssignType type;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIsid() {
		return isid;
	}
	public void setIsid(String isid) {
		this.isid = isid;
	}
	public AnnotationType getName() {
		return name;
	}
	public void setName(AnnotationType name) {
		this.name = name;
	}
	public AssignType getType() {
		return type;
	}
	public void setType(AssignType type) {
		this.type = type;
	}
	public String getVal() {
		return val;
	}
	public void setVal(String val) {
		this.val = val;
	}
}
