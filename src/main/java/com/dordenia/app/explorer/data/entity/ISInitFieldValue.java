/*
 * Plain data holder for one field's initial value under a node: which node, which field, the
 * field's type and the value. All of them are kept as strings.
 */
package com.dordenia.app.explorer.data.entity;

/** 节点下新建信息时字段的初始值（explorer.initfieldvalue） */
public class ISInitFieldValue {

	/**
	 * This is held as a String, so if it is ordered as text, "10" sorts before "9".
	 */
	private String sno;
	private String id;
	private String nodeid;
	private String fieldname;
	private String fieldtype;
	/**
	 * The value stays as text whatever fieldtype says, and nothing here converts it to that type.
	 */
	private String fieldvalue;

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getFieldtype() {
		return fieldtype;
	}

	public void setFieldtype(String fieldtype) {
		this.fieldtype = fieldtype;
	}

	public String getFieldvalue() {
		return fieldvalue;
	}

	public void setFieldvalue(String fieldvalue) {
		this.fieldvalue = fieldvalue;
	}
}
